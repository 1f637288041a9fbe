/*
 * Passes an error message with its tag to the Android log.
 */
package com.zenvono.pay.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class SmallLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
