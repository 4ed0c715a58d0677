/*
 * Wraps JSONObject lookups so that a missing or wrongly typed key returns a default instead of
 * throwing. The short overloads default to null for strings and 0 for ints.
 */
package com.valvira.panda.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    public static String getString(JSONObject json, String key, String defVal) {
        try {
            return json.getString(key);
        } catch (JSONException e) {
        }
        return defVal;
    }

    public static String getString(JSONObject json, String key) {
        return getString(json, key, null);
    }

    public static int getInt(JSONObject json, String key, int defVal) {
        int result = defVal;
        try {
            result = json.getInt(key);
        } catch (JSONException e) {
        }
        return result;
    }

    public static int getInt(JSONObject json, String key) {
        return getInt(json, key, 0);
    }
}
