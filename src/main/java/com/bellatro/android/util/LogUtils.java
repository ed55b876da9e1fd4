/*
 * Thin wrappers over android.util.Log: printStackTrace writes a non-null throwable with its stack
 * trace at warning level under the tag App, and the other methods log null messages as the text
 * null.
 */
package com.bellatro.android.util;

import android.util.Log;

/**
 * 日志输出
 */
public final class LogUtils {

    private static final String TAG = "App";

    private LogUtils() {
    }

    public static void printStackTrace(Throwable e) {
        if (e != null)
            Log.w(TAG, e.toString(), e);
    }

    public static void println(Object message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void v(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }
}
