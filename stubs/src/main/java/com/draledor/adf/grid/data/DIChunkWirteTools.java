/*
 * Stand-in for the ADF client, which no registry serves: written from the calls of csv2adf.
 * Writes a chunk of JSON items into a region of the in-process grid (see ADFClient) in one putAll.
 */
package com.draledor.adf.grid.data;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.draledor.adf.client.api.JsonObject;
import com.draledor.adf.grid.manager.RegionHelper;
import com.gemstone.gemfire.cache.Region;
import com.gemstone.gemfire.pdx.JSONFormatter;
import com.gemstone.gemfire.pdx.PdxInstance;

public final class DIChunkWirteTools {

    /** The write time in milliseconds, stored beside the item's fields. */
    public static final String UPDATE_TIME = "_UPT_";

    /** A key field that the item lacks under this name gets a new UUID (the writer's keyAddUUID). */
    private static final String UUID_KEY = "UUID";

    private DIChunkWirteTools() {
    }

    /**
     * @param keys the key fields, or null for a random UUID key
     * @param columns the fields to store, or null for all
     * @param callBackArgs the putAll's callback argument
     */
    public static void writeChunk(String grid, String path, String[] keys, String[] columns, List<JsonObject> items,
            boolean trimKey, Map<String, Object> callBackArgs) {
        Map<String, PdxInstance> entries = new LinkedHashMap<String, PdxInstance>();
        for (JsonObject item : items) {
            JsonObject value = item;
            if (columns != null) {
                value = JsonObject.create();
                for (String column : columns) {
                    value.append(column, item.toMap().get(column));
                }
            }
            entries.put(key(item, keys, trimKey), toGridValue(value));
        }
        Region<String, PdxInstance> region = RegionHelper.getRegion(path);
        region.putAll(entries, callBackArgs);
    }

    private static String key(JsonObject item, String[] keys, boolean trimKey) {
        if (keys == null) {
            return UUID.randomUUID().toString();
        }
        JsonObject pk = JsonObject.create();
        for (String key : keys) {
            String value = item.getValue(key);
            if (value == null && UUID_KEY.equals(key)) {
                value = UUID.randomUUID().toString();
            }
            pk.append(key, trimKey && value != null ? value.trim() : value);
        }
        return pk.toJson();
    }

    /**
     * @return the fields and the write time as the PDX value that the grid stores
     */
    public static PdxInstance toGridValue(JsonObject fields) {
        JsonObject value = JsonObject.create();
        value.toMap().putAll(fields.toMap());
        value.append(UPDATE_TIME, System.currentTimeMillis());
        return JSONFormatter.fromJSON(value.toJson());
    }
}
