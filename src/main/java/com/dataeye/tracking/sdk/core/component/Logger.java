/*
 * Writes the tracking SDK's messages to the Android log under one tag, and errors with their stack
 * trace.
 */
package com.dataeye.tracking.sdk.core.component;

import android.util.Log;

public class Logger {

    private static final String TAG = "DataEye";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(String msg, Throwable throwable) {
        Log.e(TAG, msg, throwable);
    }
}
