/*
 * Static helpers for string preferences: one reads a value with a default, and one writes a value
 * with commit.
 */
package com.callatix.smasterFitment.utl;

import android.content.SharedPreferences;

/**
 * SharedPreferences 读写
 */
public class SharedPreferencesUtil {

    public static String queryValue(SharedPreferences sharedPreferences, String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    public static void keepShared(SharedPreferences sharedPreferences, String key, String value) {
        // commit writes to disk before returning, unlike apply.
        sharedPreferences.edit().putString(key, value).commit();
    }
}
