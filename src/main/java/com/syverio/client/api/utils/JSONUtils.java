package com.syverio.client.api.utils;

import org.json.JSONObject;

public class JSONUtils {

    /**
     * @return the value of key as a string, null when the key is absent or null
     */
    public static String getString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }
}
