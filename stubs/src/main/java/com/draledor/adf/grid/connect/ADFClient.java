/*
 * Stand-in for the ADF client, which no registry serves: written from the calls of csv2adf.
 * Instead of joining a remote grid, starts once per process an in-process grid: a Geode cache with
 * no locators, whose regions and PDX types persist in a disk store named after the grid, in the folder
 * given by the system property adf.grid.dir (default: a folder named after the grid in the working
 * directory). What one job run writes is there for the next. Nothing goes over the network.
 */
package com.draledor.adf.grid.connect;

import java.io.File;

import com.gemstone.gemfire.cache.Cache;
import com.gemstone.gemfire.cache.CacheFactory;

public final class ADFClient {

    private static Cache cache;

    private ADFClient() {
    }

    public static synchronized boolean connectGridById(String gridName) {
        if (cache == null || cache.isClosed()) {
            File folder = new File(System.getProperty("adf.grid.dir", gridName));
            folder.mkdirs();
            cache = new CacheFactory().set("mcast-port", "0").set("locators", "")
                    .setPdxPersistent(true).setPdxDiskStore(gridName).create();
            cache.createDiskStoreFactory().setDiskDirs(new File[] {folder}).create(gridName);
        }
        return !cache.isClosed();
    }
}
