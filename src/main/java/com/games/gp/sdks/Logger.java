/*
 * Thin wrappers over android.util.Log, so every SDK message shares the GPSDK tag and one logcat
 * filter shows them all.
 */
package com.games.gp.sdks;

import android.util.Log;

// SDK 的日志，统一使用 GPSDK 标签
public class Logger {
    public static final String TAG = "GPSDK";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    // 商品查询相关的日志
    public static void printSku(String msg) {
        Log.d(TAG, "[sku] " + msg);
    }

    public static void printStackTrace(Throwable e) {
        // The message is empty, so only the throwable and its stack trace appear.
        Log.e(TAG, "", e);
    }
}
