/*
 * Static converters between JSON text and flat string maps, built on org.json. toMap does the
 * per-object work for both parse methods.
 */
package com.tortanix.channel.framework;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON helpers of the channel framework. Values of any JSON type come back as text; text that
 * is not JSON gives an empty map or list.
 */
public class Utils {

    public static Map<String, String> jsonStrToMap(String json) {
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return new HashMap<>();
        }
    }

    public static List<Map<String, String>> jsonStrToListMap(String jsonArray) {
        List<Map<String, String>> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(jsonArray);
            // A bad element stops the loop, but elements already converted stay in the list; for
            // example, [{"a":1}, 5] returns one map.
            for (int i = 0; i < array.length(); i++) {
                list.add(toMap(array.getJSONObject(i)));
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static String mapToJsonStr(Map<String, String> map) {
        // Builds the object from the map's entries, so the output holds one JSON member per map
        // key.
        return new JSONObject(map).toString();
    }

    private static Map<String, String> toMap(JSONObject object) throws JSONException {
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // getString turns any value into text; for example, 1 gives "1" and a nested object
            // gives its JSON text.
            map.put(key, object.getString(key));
        }
        return map;
    }
}
