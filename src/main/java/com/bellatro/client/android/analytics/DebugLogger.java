/*
 * Writes debug messages to the verbose log under the tag Debug.
 */
package com.bellatro.client.android.analytics;

import com.bellatro.android.util.LogUtils;

/**
 * 调试日志
 */
public final class DebugLogger {

    private DebugLogger() {
    }

    public static void log(String message) {
        LogUtils.v("Debug", message);
    }
}
