/*
 * Stand-in for the ADF client, which no registry serves: written from the calls of csv2adf.
 * A remote service of the grid, run in this process (see IBiz).
 */
package com.draledor.adf.client.api;

import java.util.Set;

import com.gemstone.gemfire.cache.client.Pool;

public interface IRemoteService<T> {

    T onServers(Pool pool);

    T onRegion(String path, Set<?> filter);
}
