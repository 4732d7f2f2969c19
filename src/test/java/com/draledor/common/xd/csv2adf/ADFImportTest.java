/*
 * Checks the keys that ADFImport passes to putAll when clientPut is on. A BasicGridService
 * subclass records each key instead of storing anything. One item is imported three times, each
 * time with different key options, and the recorded keys are compared in call order.
 */
package com.draledor.common.xd.csv2adf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draledor.adf.client.api.JsonObject;
import com.draledor.adf.grid.client.api.support.BasicGridService;
import com.draledor.common.xd.csv2adf.utils.ADFImport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ADFImportTest {

    /**
     * Loose match for a UUID string: any 36 lowercase hex digits and dashes, without checking
     * where the dashes fall.
     */
    private static final String UUID = "[0-9a-f-]{36}";

    @Test
    public void clientPutKeysFollowKeysTrimKeyAndKeyAddUUID() {
        List<String> keys = new ArrayList<String>();
        ADFImport importData = new ADFImport();
        importData.setClientPut(true);
        // Overriding putAll means no region is touched, and the keys pile up in the order the
        // three imports run.
        importData.setBgsSrv(new BasicGridService(false) {
            @Override
            public void putAll(Map<String, ?> values, Map<String, Object> callBackArgs) {
                keys.addAll(values.keySet());
            }
        });
        // The leading space in the id shows whether the key was trimmed; name is not a key field
        // and must not appear in any key.
        List<JsonObject> items = Collections.singletonList(JsonObject.create().append("id", " 1").append("name", "Ann"));

        importData.setKeys(new String[] {"id"});
        importData.setTrimKey(true);
        importData.batchImport("test", "/keys", items);
        importData.setKeys(new String[] {"id", "UUID"});
        importData.setKeyAddUUID(true);
        importData.batchImport("test", "/keys", items);
        // With no key fields the whole key is expected to be a bare UUID, not a JSON object.
        importData.setKeys(null);
        importData.batchImport("test", "/keys", items);

        assertEquals("{\"id\":\"1\"}", keys.get(0));
        assertTrue(keys.get(1), keys.get(1).matches("\\{\"id\":\"1\",\"UUID\":\"" + UUID + "\"}"));
        assertTrue(keys.get(2), keys.get(2).matches(UUID));
    }
}
