/*
 * Stand-in for the ADF client, which no registry serves: written from the calls of csv2adf.
 * A JSON item whose fields keep their order; JSON is read and written by Jackson.
 */
package com.draledor.adf.client.api;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonObject {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final Map<String, Object> fields;

    private JsonObject(Map<String, Object> fields) {
        this.fields = fields;
    }

    public static JsonObject create() {
        return new JsonObject(new LinkedHashMap<String, Object>());
    }

    @SuppressWarnings("unchecked")
    public static JsonObject fromJson(String json) {
        try {
            return new JsonObject(MAPPER.readValue(json, LinkedHashMap.class));
        } catch (IOException e) {
            throw new IllegalArgumentException("Not a JSON object: " + json, e);
        }
    }

    public JsonObject append(String key, Object value) {
        fields.put(key, value);
        return this;
    }

    public String getValue(String key) {
        Object value = fields.get(key);
        return value == null ? null : value.toString();
    }

    public String toJson() {
        try {
            return MAPPER.writeValueAsString(fields);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public Map<String, Object> toMap() {
        return fields;
    }
}
