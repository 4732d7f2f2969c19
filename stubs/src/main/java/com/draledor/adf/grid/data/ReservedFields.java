/*
 * Stand-in for the ADF client, which no registry serves: written from the calls of csv2adf.
 * Field names that the grid reserves for temporal values.
 */
package com.draledor.adf.grid.data;

public enum ReservedFields {
    TEMPORAL_ORIGIN_VALUE("_ORIGIN_VALUE_"), TEMPORAL_VALID_FROM("_VALID_FROM_"), TEMPORAL_WRITTEN_TIME("_WRITTEN_TIME_");

    private final String fieldName;

    ReservedFields(String fieldName) {
        this.fieldName = fieldName;
    }

    public String fieldName() {
        return fieldName;
    }
}
