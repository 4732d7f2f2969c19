/*
 * Stand-in for the ADF client, which no registry serves: written from the calls of csv2adf.
 */
package com.draledor.adf.grid.manager;

import com.draledor.adf.client.api.IBiz;
import com.draledor.adf.client.api.IRemoteService;

public final class RemoteServiceManager {

    private static final RemoteServiceManager INSTANCE = new RemoteServiceManager();

    private RemoteServiceManager() {
    }

    public static RemoteServiceManager getInstance() {
        return INSTANCE;
    }

    public <T> IRemoteService<T> getRemoteService(Class<T> type) {
        return IBiz.remote(type);
    }
}
