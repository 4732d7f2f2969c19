/*
 * Stand-in for the ADF client, which no registry serves: written from the calls of csv2adf.
 * One row for TableComparisonDeltaService: its key and its value as JSON.
 */
package com.draledor.adf.grid.delta;

public class DeltaFilterObject {

    String key;

    Object resolver;

    String value;

    public void setKey(String key) {
        this.key = key;
    }

    public void setResolver(Object resolver) {
        this.resolver = resolver;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
