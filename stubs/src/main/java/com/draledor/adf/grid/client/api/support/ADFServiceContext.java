/*
 * Stand-in for the ADF client, which no registry serves: written from the calls of csv2adf.
 * Values of the current thread, read by the grid services it calls.
 */
package com.draledor.adf.grid.client.api.support;

import java.util.EnumMap;
import java.util.Map;

public final class ADFServiceContext {

    public enum Keys {
        GRID, PATH, AUDIT, BATCHING
    }

    private static final ThreadLocal<Map<Keys, Object>> VALUES = new ThreadLocal<Map<Keys, Object>>() {
        @Override
        protected Map<Keys, Object> initialValue() {
            return new EnumMap<Keys, Object>(Keys.class);
        }
    };

    private ADFServiceContext() {
    }

    public static void setValue(Keys key, Object value) {
        VALUES.get().put(key, value);
    }

    public static Object getValue(Keys key) {
        return VALUES.get().get(key);
    }

    public static void resetSession() {
        VALUES.remove();
    }
}
