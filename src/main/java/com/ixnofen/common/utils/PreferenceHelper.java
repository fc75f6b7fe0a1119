/*
 * Reads and writes strings and booleans in a named SharedPreferences file in private mode, fetched
 * again on each call. Writes use commit, which saves to disk before returning and so blocks the
 * calling thread for that time.
 */
package com.ixnofen.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写，写入用commit，下一次读取即可读到
 */
public class PreferenceHelper {

    public static String readString(Context context, String fileName, String key, String defaultValue) {
        return getPreferences(context, fileName).getString(key, defaultValue);
    }

    public static boolean readBoolean(Context context, String fileName, String key, boolean defaultValue) {
        return getPreferences(context, fileName).getBoolean(key, defaultValue);
    }

    public static void write(Context context, String fileName, String key, String value) {
        // Each write opens its own editor and commits one key, so several writes in a row mean
        // several disk saves.
        getPreferences(context, fileName).edit().putString(key, value).commit();
    }

    public static void write(Context context, String fileName, String key, boolean value) {
        getPreferences(context, fileName).edit().putBoolean(key, value).commit();
    }

    private static SharedPreferences getPreferences(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }
}
