/*
 * Stand-in for the ADF client, which no registry serves: written from the calls of csv2adf.
 * Regions of the in-process grid (see ADFClient); a path may start with "/".
 */
package com.draledor.adf.grid.manager;

import com.gemstone.gemfire.cache.CacheFactory;
import com.gemstone.gemfire.cache.Region;
import com.gemstone.gemfire.cache.RegionShortcut;

public final class RegionHelper {

    private RegionHelper() {
    }

    public static <K, V> Region<K, V> getRegion(String path) {
        return CacheFactory.getAnyInstance().getRegion(name(path));
    }

    /**
     * No server stands behind the in-process grid, so the region is a persistent local one,
     * in the grid's disk store: it holds again what earlier runs wrote.
     */
    public static <K, V> Region<K, V> createProxyRegion(String gridName, String path) {
        return CacheFactory.getAnyInstance().<K, V>createRegionFactory(RegionShortcut.LOCAL_PERSISTENT)
                .setDiskStoreName(gridName).create(name(path));
    }

    private static String name(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }
}
