/*
 * Stand-in for the ADF client, which no registry serves: written from the calls of csv2adf.
 * Remote services run in this process: onServers makes the service with no arguments,
 * onRegion with the region path and the filter.
 */
package com.draledor.adf.client.api;

import java.util.Set;

import com.gemstone.gemfire.cache.client.Pool;

public final class IBiz {

    private IBiz() {
    }

    public static <T> IRemoteService<T> remote(final Class<T> type) {
        return new IRemoteService<T>() {
            public T onServers(Pool pool) {
                return create(type, new Class<?>[0]);
            }

            public T onRegion(String path, Set<?> filter) {
                return create(type, new Class<?>[] {String.class, Set.class}, path, filter);
            }
        };
    }

    private static <T> T create(Class<T> type, Class<?>[] parameterTypes, Object... arguments) {
        try {
            return type.getConstructor(parameterTypes).newInstance(arguments);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot start remote service " + type.getName(), e);
        }
    }
}
