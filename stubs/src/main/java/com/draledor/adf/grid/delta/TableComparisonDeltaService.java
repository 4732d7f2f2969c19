/*
 * Stand-in for the ADF client, which no registry serves: written from the calls of csv2adf.
 * Compares each row of the filter with the entry under its key and writes only the new and the
 * changed ones (with a new write time); unchanged entries stay as they are.
 */
package com.draledor.adf.grid.delta;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.draledor.adf.client.api.JsonObject;
import com.draledor.adf.grid.data.DIChunkWirteTools;
import com.draledor.adf.grid.manager.RegionHelper;
import com.gemstone.gemfire.cache.Region;
import com.gemstone.gemfire.pdx.JSONFormatter;
import com.gemstone.gemfire.pdx.PdxInstance;

public class TableComparisonDeltaService {

    private final String path;

    private final Set<?> filter;

    public TableComparisonDeltaService(String path, Set<?> filter) {
        this.path = path;
        this.filter = filter;
    }

    public void execute() {
        Region<String, PdxInstance> region = RegionHelper.getRegion(path);
        Map<String, PdxInstance> delta = new LinkedHashMap<String, PdxInstance>();
        for (Object row : filter) {
            DeltaFilterObject fo = (DeltaFilterObject) row;
            JsonObject value = JsonObject.fromJson(fo.value);
            PdxInstance stored = region.get(fo.key);
            if (stored != null) {
                Map<String, Object> storedFields = JsonObject.fromJson(JSONFormatter.toJSON(stored)).toMap();
                storedFields.remove(DIChunkWirteTools.UPDATE_TIME);
                if (storedFields.equals(value.toMap())) {
                    continue;
                }
            }
            delta.put(fo.key, DIChunkWirteTools.toGridValue(value));
        }
        region.putAll(delta);
    }
}
