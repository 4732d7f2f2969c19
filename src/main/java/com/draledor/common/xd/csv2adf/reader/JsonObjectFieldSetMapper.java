package com.draledor.common.xd.csv2adf.reader;

import com.draledor.adf.client.api.JsonObject;

import org.springframework.batch.item.file.mapping.FieldSetMapper;
import org.springframework.batch.item.file.transform.FieldSet;

/**
 * Map a line of the file to a Json item: every field under its column name, with its raw value as read.
 */
public class JsonObjectFieldSetMapper implements FieldSetMapper<JsonObject> {

    @Override
    public JsonObject mapFieldSet(FieldSet fieldSet) {
        JsonObject item = JsonObject.create();
        for (String name : fieldSet.getNames()) {
            // readRawString keeps surrounding spaces, so " 1" is stored as read; only the key is
            // trimmed, and only with trimKey.
            item.append(name, fieldSet.readRawString(name));
        }
        return item;
    }

}
