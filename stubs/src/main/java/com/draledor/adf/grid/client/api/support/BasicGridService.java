/*
 * Stand-in for the ADF client, which no registry serves: written from the calls of csv2adf.
 * Puts into the region named by the thread's PATH (ADFServiceContext). The basic service takes JSON
 * strings and stores them as the chunk import does; the temporal one takes maps of ReservedFields names
 * and stores the origin value's fields with the valid-from and written-time fields beside them.
 */
package com.draledor.adf.grid.client.api.support;

import java.util.LinkedHashMap;
import java.util.Map;

import com.draledor.adf.client.api.JsonObject;
import com.draledor.adf.grid.data.DIChunkWirteTools;
import com.draledor.adf.grid.data.ReservedFields;
import com.draledor.adf.grid.manager.RegionHelper;
import com.gemstone.gemfire.cache.Region;
import com.gemstone.gemfire.pdx.PdxInstance;

public class BasicGridService {

    private final boolean temporal;

    public BasicGridService(boolean temporal) {
        this.temporal = temporal;
    }

    public void put(String key, Object value, Map<String, Object> callBackArgs) {
        region().put(key, toGridValue(value), callBackArgs);
    }

    public void putAll(Map<String, ?> values, Map<String, Object> callBackArgs) {
        Map<String, PdxInstance> entries = new LinkedHashMap<String, PdxInstance>();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            entries.put(entry.getKey(), toGridValue(entry.getValue()));
        }
        region().putAll(entries, callBackArgs);
    }

    private PdxInstance toGridValue(Object value) {
        if (!temporal) {
            return DIChunkWirteTools.toGridValue(JsonObject.fromJson((String) value));
        }
        Map<?, ?> fields = (Map<?, ?>) value;
        String validFrom = ReservedFields.TEMPORAL_VALID_FROM.fieldName();
        String writtenTime = ReservedFields.TEMPORAL_WRITTEN_TIME.fieldName();
        return DIChunkWirteTools.toGridValue(JsonObject
                .fromJson((String) fields.get(ReservedFields.TEMPORAL_ORIGIN_VALUE.fieldName()))
                .append(validFrom, fields.get(validFrom)).append(writtenTime, fields.get(writtenTime)));
    }

    private Region<String, PdxInstance> region() {
        return RegionHelper.getRegion((String) ADFServiceContext.getValue(ADFServiceContext.Keys.PATH));
    }
}
