/*
 * Writes messages to the Android log under the tag BLE at info, error and debug levels;
 * String.valueOf prints a null message as "null".
 */
package com.zenvovio.ble.utils;

import android.util.Log;

/**
 * 该类功能: 日志输出
 */
public class DebugLog {
    private static final String TAG = "BLE";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
