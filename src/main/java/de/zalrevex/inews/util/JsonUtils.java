/*
 * Serializes a list into a JSON array string with org.json's JSONStringer. Map entries become JSON
 * objects, with nested maps written recursively, and other entries are written as plain values.
 * fromMap and fromObj append directly to the shared stringer, so the order of their calls is the
 * order of the output.
 */
package de.zalrevex.inews.util;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class JsonUtils {

    private static JSONObject fromMap(final JSONStringer stringer, final String key, final Map<String, Object> map)
            throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        // An empty key writes an anonymous object, as an array element needs; a non-empty key
        // writes a named nested object inside the current one.
        if (key.length() > 0) {
            stringer.key(key).object();
        } else {
            stringer.object();
        }
        for (String attribute : map.keySet()) {
            final Object value = map.get(attribute);
            // Values must be non-null, as getClass is called on them. Array values must be
            // Object[] and are written as a JSON array element by element. Values that are not an
            // array, Map, String, Number or Boolean are skipped.
            if (value.getClass().isArray()) {
                final Object[] objArray = (Object[]) value;
                stringer.key(attribute).array();
                for (int i = 0; i < objArray.length; i++) {
                    stringer.value(objArray[i]);
                }
                stringer.endArray();
            } else if (value instanceof Map) {
                fromMap(stringer, attribute, (Map)value);
            } else
            if (value instanceof String) {
                fromObj(stringer, attribute, value);
            }else
            if (value instanceof Number) {
                fromObj(stringer,attribute, value);
            } else
            if (value instanceof Boolean) {
                fromObj(stringer,attribute, value);
            }
        }
        stringer.endObject();
        return jsonObject;
    }

    private static void fromObj(final JSONStringer stringer,  final String attribute, final Object value)
            throws JSONException {
        if (value instanceof String) {
            final String stringValue = (String) value;
            stringer.key(attribute).value(stringValue);
        } else
        if (value instanceof Number) {
            // Any Number subclass is written as a number.
            final Number stringValue = (Number) value;
            stringer.key(attribute).value(stringValue);
        } else
        if (value instanceof Boolean) {
            final Boolean stringValue = (Boolean) value;
            stringer.key(attribute).value(stringValue);
        }
    }

    public static String toJsonString(final List<Object> params) throws JSONException {
        final JSONStringer stringer = new JSONStringer();
        stringer.array();
        for(Object entry : params) {
            if (entry instanceof Map) {
                fromMap(stringer, "", (Map)entry);
            } else {
                // Non-map entries go through JSONStringer.value, e.g. ["a", {"k": 1}] yields
                // ["a",{"k":1}].
                stringer.value(entry);
            }
        }
        stringer.endArray();
        return stringer.toString();
    }
}
