/*
 * Each getter parses the whole json string again and reads one top-level key. It returns
 * defaultValue for null or empty input, text that does not parse, a missing key, or a value that
 * cannot be converted to the requested type.
 */
package com.ixnofen.common.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON解析，json为空、格式不对或没有该key时返回默认值
 */
public class JSONUtils {

    public static String getString(String json, String key, String defaultValue) {
        if (StringUtils.isEmpty(json)) {
            return defaultValue;
        }
        try {
            // getString also turns non-string values into text, so {"n":5} gives "5".
            return new JSONObject(json).getString(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static int getInt(String json, String key, int defaultValue) {
        if (StringUtils.isEmpty(json)) {
            return defaultValue;
        }
        try {
            // getInt also accepts a number written as a string, such as "7".
            return new JSONObject(json).getInt(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static JSONArray getJSONArray(String json, String key, JSONArray defaultValue) {
        if (StringUtils.isEmpty(json)) {
            return defaultValue;
        }
        try {
            return new JSONObject(json).getJSONArray(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }
}
