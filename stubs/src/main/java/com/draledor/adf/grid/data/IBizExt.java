/*
 * Stand-in for the ADF client, which no registry serves: written from the calls of csv2adf.
 * Looks up a grid service among the ADF beans.
 */
package com.draledor.adf.grid.data;

import com.draledor.adf.grid.support.context.ADFContext;

public final class IBizExt {

    private IBizExt() {
    }

    public static <T> T lookup(Class<T> type) {
        return ADFContext.getBean(type);
    }
}
