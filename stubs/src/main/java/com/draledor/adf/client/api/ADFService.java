/*
 * Stand-in for the ADF client, which no registry serves: written from the calls of csv2adf.
 * Runs OQL through the Geode QueryService of the in-process grid (see ADFClient).
 */
package com.draledor.adf.client.api;

import java.util.ArrayList;
import java.util.List;

import com.gemstone.gemfire.cache.CacheFactory;
import com.gemstone.gemfire.cache.query.QueryException;
import com.gemstone.gemfire.cache.query.SelectResults;

public class ADFService {

    /**
     * The in-process grid is one member that holds every region, so any path is queried here.
     */
    public ADFService onPath(String path) {
        return this;
    }

    public List<Object> queryOql(String oql) {
        try {
            SelectResults<?> results = (SelectResults<?>) CacheFactory.getAnyInstance().getQueryService()
                    .newQuery(oql).execute();
            return new ArrayList<Object>(results.asList());
        } catch (QueryException e) {
            throw new IllegalArgumentException("OQL failed: " + oql, e);
        }
    }
}
