/*
 * Stand-in for the ADF index service, which no registry serves: the in-process grid (see ADFClient)
 * keeps no search index, so a rebuild is only logged.
 */
package com.draledor.adf.grid.support.management.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LuceneManagerService {

    private static final Logger logger = LoggerFactory.getLogger(LuceneManagerService.class);

    public void rebuildIndex(String path) {
        logger.info("Rebuild index of region {}: the in-process grid keeps no index.", path);
    }
}
