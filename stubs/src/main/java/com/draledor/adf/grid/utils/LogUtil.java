/*
 * Stand-in for the ADF client, which no registry serves: written from the calls of csv2adf.
 */
package com.draledor.adf.grid.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LogUtil {

    private static final Logger MQ_SYNC_LOG = LoggerFactory.getLogger("MqSyncLog");

    private LogUtil() {
    }

    public static Logger getMqSyncLog() {
        return MQ_SYNC_LOG;
    }
}
