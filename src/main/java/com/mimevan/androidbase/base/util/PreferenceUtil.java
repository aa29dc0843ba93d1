/*
 * Reads and writes strings in one private SharedPreferences file. getString and putString reach it
 * through App.getInstance(), so they need App.onCreate first, while remove takes any Context.
 */
package com.mimevan.androidbase.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mimevan.androidbase.base.application.App;

/**
 * The app's one SharedPreferences store.
 */
public class PreferenceUtil {
    private static final String NAME = "handring";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return preferences(App.getInstance()).getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // commit writes synchronously, so the value is stored before the call returns.
        preferences(App.getInstance()).edit().putString(key, value).commit();
    }

    public static void remove(Context context, String key) {
        preferences(context).edit().remove(key).commit();
    }
}
