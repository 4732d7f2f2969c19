/*
 * Stand-in for the ADF client, which no registry serves: written from the calls of csv2adf.
 */
package com.draledor.adf.grid.utils;

public final class ImportUtils {

    private ImportUtils() {
    }

    /**
     * @return the columns as the grid's field names: trimmed
     */
    public static String[] parseColumns(String[] columns) {
        if (columns == null) {
            return null;
        }
        String[] fields = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            fields[i] = columns[i].trim();
        }
        return fields;
    }
}
