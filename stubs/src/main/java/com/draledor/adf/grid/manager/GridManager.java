/*
 * Stand-in for the ADF client, which no registry serves: written from the calls of csv2adf.
 */
package com.draledor.adf.grid.manager;

import com.gemstone.gemfire.cache.client.Pool;
import com.gemstone.gemfire.cache.client.PoolManager;

public final class GridManager {

    private static final GridManager INSTANCE = new GridManager();

    private GridManager() {
    }

    public static GridManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return the grid's client pool; the in-process grid has none (null)
     */
    public Pool getGemFirePool(String gridName) {
        return PoolManager.find(gridName);
    }
}
