/*
 * Stand-in for the ADF client, which no registry serves: written from the calls of csv2adf.
 * Records the grid's addresses; the in-process grid (see ADFClient) connects to none of them.
 */
package com.draledor.adf.grid.support.system;

import java.util.EnumMap;
import java.util.Map;

public final class ADFConfigHelper {

    public enum ITEMS {
        LOCATORS, NAMING_SERVER
    }

    private static final Map<ITEMS, String> PROPERTIES = new EnumMap<ITEMS, String>(ITEMS.class);

    private ADFConfigHelper() {
    }

    public static synchronized void setProperty(ITEMS item, String value) {
        PROPERTIES.put(item, value);
    }
}
