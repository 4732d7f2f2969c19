/*
 * Stand-in for the ADF client, which no registry serves: written from the calls of csv2adf.
 * Removes every entry of a region; its implementation is a bean of ADFConfiguration.
 */
package com.draledor.adf.dataingestion.remoteService;

import java.util.List;

public interface IDataCleanAllService {

    /**
     * @return how many entries were removed, one count for each member of the grid
     */
    List<Integer> deleteAllData(String path);
}
