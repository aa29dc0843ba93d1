/*
 * Writes to Logcat under one fixed tag; String.valueOf turns a null message into the text null, so
 * Log never receives null.
 */
package com.mimevan.androidbase.base.util;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "handring";

    public static void logDebug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logInfo(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
