/*
 * Sends batches of JSON rows to a grid region in one of two ways, chosen by clientPut. batchImport
 * first records grid, path, audit and batching in ADFServiceContext. It then either hands the
 * batch to DIChunkWirteTools together with the key and column lists, or builds a key for each row
 * with findKey and writes through a BasicGridService bean. Both routes pass a callback map
 * carrying the full-load flag. The key, column and flag fields are set through the setters before
 * batchImport is called, and the service context is reset once the write returns.
 */
package com.draledor.common.xd.csv2adf.utils;

import com.draledor.adf.client.api.JsonObject;
import com.draledor.adf.grid.auth.impl.AuthSessionContextHelper;
import com.draledor.adf.grid.client.api.support.ADFServiceContext;
import com.draledor.adf.grid.client.api.support.BasicGridService;
import com.draledor.adf.grid.data.DIChunkWirteTools;
import com.draledor.adf.grid.data.ReservedFields;
import com.draledor.adf.grid.support.context.ADFContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ADFImport {

    private static final Logger logger = LoggerFactory.getLogger(ADFImport.class);

    private static final String FULL_LOAD = "FULL_LOAD";

    /**
     * When true, a client-side put wraps each row in temporal fields and uses the temporal service
     * bean; the chunk writer receives the flag as adf.import.audit.
     */
    private boolean audit;

    private boolean fullLoad;

    private String[] columns;

    private String[] keys;

    /**
     * Fetched on the first client-side batch and then reused, so the audit flag in effect at that
     * first call decides which bean every later batch uses.
     */
    private BasicGridService bgsSrv;

    private boolean trimKey;

	private boolean keyAddUUID;

	private boolean clientPut;
    /**
     * Search the primary keys from a Json object item.
     *
     * @param item
     * @return the primary keys
     */
    private String findKey(JsonObject item) {
		// Without key columns each row gets a fresh random UUID, so rows in a batch never collide
		// on a key.
		if (keys == null){
			return UUID.randomUUID().toString();
		}

        JsonObject pk = JsonObject.create();
        String value="";
        for (String key : keys) {
            value = item.getValue(key);
			// Trimming applies only to non-empty values; null and empty values are appended
			// unchanged. Example: with keys {"id"} and trimKey on, an id of " 42 " is stored as
			// "42".
			if (isTrimKey() && StringUtils.isNotEmpty(value) ){
				pk.append(key, value.trim());
			}else{
				pk.append(key, value);
			}
        }
		// An extra random UUID field makes each composite key unique even when the key column
		// values repeat.
		if (isKeyAddUUID()) pk.append("UUID", UUID.randomUUID().toString());
        return pk.toJson();
    }

    /**
     * Import the items into the given grid and path.
     *
     * @param grid
     * @param path
     * @param items
     */
    public void batchImport(String grid, String path, List<JsonObject> items) {
		ADFServiceContext.setValue(ADFServiceContext.Keys.GRID, grid);
		ADFServiceContext.setValue(ADFServiceContext.Keys.PATH, path);
		ADFServiceContext.setValue(ADFServiceContext.Keys.AUDIT, audit);
		ADFServiceContext.setValue(ADFServiceContext.Keys.BATCHING, true);
        if (isClientPut()) {
            batchCommon(items);
        }else {
            batchCommon(grid, path, items);
        }
		// Runs after either write path returns, so the context values set above do not carry over
		// to the next batch.
		ADFServiceContext.resetSession();
    }

    /**
     * Write the items in chunks through DIChunkWirteTools.
     *
     * @param grid
     * @param path
     * @param items
     */
    private void batchCommon(String grid, String path, List<JsonObject> items) {
        Map<String, Object> callBackArgs = new HashMap<String, Object>();
		if (fullLoad) {
            callBackArgs.put(FULL_LOAD, true);
        } else {
            callBackArgs.put(FULL_LOAD, false);
        }
        callBackArgs.put("adf.import.audit", audit);
		callBackArgs.put("adf.import.batching", true);
		// adf.import.userid is added only when the session has a non-empty user id.
		String userId = AuthSessionContextHelper.getUserId();
		if (StringUtils.isNotEmpty(userId)){
			callBackArgs.put("adf.import.userid", userId);
		}
        DIChunkWirteTools.writeChunk(grid, path, keys, columns, items, trimKey,callBackArgs);
    }

    /**
     * direct call the put method of BasicGridService to import data.
     *
     * @param items
     */
    private void batchCommon(List<JsonObject> items) {
        if(bgsSrv == null){
            if(audit){
                bgsSrv = ADFContext.getBean("_adf_temporal_basic", BasicGridService.class);
            }else{
                bgsSrv = ADFContext.getBean("_adf_basic", BasicGridService.class);
            }
        }


        Map<String, Object> callBackArgs = new HashMap<String, Object>();
        if (fullLoad) {
            callBackArgs.put(FULL_LOAD, true);
        } else {
            callBackArgs.put(FULL_LOAD, false);
        }

        HashMap<String, Object> map = new HashMap<String, Object>();
        for (JsonObject value : items) {
            String key=findKey(value);
            if(audit){
                Map<String, String> temporalMap = new HashMap<String, String>();
                temporalMap.put(ReservedFields.TEMPORAL_ORIGIN_VALUE.fieldName(),value.toJson());
                // Both temporal time fields get the same fixed string, while the original row JSON
                // goes under the origin-value field.
                temporalMap.put(ReservedFields.TEMPORAL_VALID_FROM.fieldName(),"01/01/1970");
                temporalMap.put(ReservedFields.TEMPORAL_WRITTEN_TIME.fieldName(),"01/01/1970");
                if(map.containsKey(key)){// duplicate key in this batch: put the earlier row directly, keep the latest for putAll
                    // Map.put returns the value it replaces, so the earlier row for this key is
                    // written at once and the newer one stays in map. Example: for rows A, B, C
                    // where A and C share a key, A is put directly when C arrives, and putAll then
                    // sends B and C.
                    bgsSrv.put(key, map.put(key, temporalMap), callBackArgs);
                }else {
                    map.put(key, temporalMap);
                }
            }else {
                if(map.containsKey(key)){// duplicate key in this batch: put the earlier row directly, keep the latest for putAll
                    bgsSrv.put(key, map.put(key, value.toJson()), callBackArgs);
                }else {
                    map.put(key, value.toJson());
                }
            }
        }

        // An empty items list leaves map empty, so putAll is not called.
        if (map.size()==0) {
            return;
        }

        bgsSrv.putAll(map, callBackArgs);
    }

    //
    // Properties
    //

    public boolean isAudit() {
        return audit;
    }

    public void setAudit(boolean audit) {
        this.audit = audit;
    }

    public String[] getColumns() {
        return columns;
    }

    public void setColumns(String[] columns) {
        this.columns = columns;
    }

    public String[] getKeys() {
        return keys;
    }

    public void setKeys(String[] keys) {
        this.keys = keys;
    }

    public boolean isFullLoad() {
        return fullLoad;
    }

    public void setFullLoad(boolean fullLoad) {
        this.fullLoad = fullLoad;
    }

    public boolean isTrimKey() {
        return trimKey;
    }

    public void setTrimKey(boolean trimKey) {
		this.trimKey = trimKey;
    }

	public boolean isKeyAddUUID() {
		return keyAddUUID;
	}

	public void setKeyAddUUID(boolean keyAddUUID) {
		this.keyAddUUID = keyAddUUID;
	}

    public boolean isClientPut() {
        return clientPut;
    }

    public void setClientPut(boolean clientPut) {
        this.clientPut = clientPut;
    }

    public BasicGridService getBgsSrv() {
        return bgsSrv;
    }

    public void setBgsSrv(BasicGridService bgsSrv) {
        this.bgsSrv = bgsSrv;
    }
}
