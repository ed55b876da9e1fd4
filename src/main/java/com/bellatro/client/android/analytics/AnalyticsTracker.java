/*
 * Forwards page, session and event tracking to MobclickAgent through static methods that keep its
 * errors from escaping. Any Throwable from the library clears the shared available flag, and from
 * then on the forwarding calls are skipped; event ids are still logged at verbose level either
 * way. init turns off the library's own activity duration tracking, so pages are counted through
 * onPageStart and onPageEnd. The trackEvent-style methods all end in one of the two onEvent
 * overloads.
 */
package com.bellatro.client.android.analytics;

import android.content.Context;

import com.bellatro.android.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 统计事件：交给友盟统计；统计库不可用时只写日志
 */
public final class AnalyticsTracker {

    /**
     * Starts true and is set only to false, by unavailable.
     */
    private static boolean available = true;

    private AnalyticsTracker() {
    }

    /** 初始化（友盟在 onResume 时自动开始会话，这里关闭它的默认页面统计，由 onPageStart/onPageEnd 统计页面） */
    public static void init(Context context) {
        // Called without checking available, so a failure here also marks the library unavailable
        // for the later calls.
        try {
            MobclickAgent.openActivityDurationTrack(false);
        } catch (Throwable t) {
            unavailable(t);
        }
    }

    public static void onResume(Context context) {
        try {
            if (available)
                MobclickAgent.onResume(context);
        } catch (Throwable t) {
            unavailable(t);
        }
    }

    public static void onPause(Context context) {
        try {
            if (available)
                MobclickAgent.onPause(context);
        } catch (Throwable t) {
            unavailable(t);
        }
    }

    public static void onPageStart(String pageName) {
        try {
            if (available)
                MobclickAgent.onPageStart(pageName);
        } catch (Throwable t) {
            unavailable(t);
        }
    }

    public static void onPageEnd(String pageName) {
        try {
            if (available)
                MobclickAgent.onPageEnd(pageName);
        } catch (Throwable t) {
            unavailable(t);
        }
    }

    /** 事件计数 */
    public static void onEvent(Context context, String eventId) {
        // Logged before the library call, so the event still shows in the log after the library
        // has been marked unavailable.
        LogUtils.v("Analytics", eventId);
        try {
            if (available)
                MobclickAgent.onEvent(context, eventId);
        } catch (Throwable t) {
            unavailable(t);
        }
    }

    /** 带标签的事件计数 */
    public static void onEvent(Context context, String eventId, String label) {
        LogUtils.v("Analytics", eventId + " " + label);
        try {
            if (available)
                MobclickAgent.onEvent(context, eventId, label);
        } catch (Throwable t) {
            unavailable(t);
        }
    }

    public static void onEventCount(Context context, String eventId) {
        onEvent(context, eventId);
    }

    public static void onEventWithLabel(Context context, String eventId, String label) {
        onEvent(context, eventId, label);
    }

    public static void trackEvent(Context context, String eventId) {
        onEvent(context, eventId);
    }

    public static void trackEvent(Context context, String eventId, String label) {
        onEvent(context, eventId, label);
    }

    public static void track(Context context, String eventId, String label) {
        onEvent(context, eventId, label);
    }

    public static void trackLabeledEvent(Context context, String eventId, String label) {
        onEvent(context, eventId, label);
    }

    /** 停留时长类事件的开始 */
    public static void trackStart(Context context, String eventId, String label) {
        onEvent(context, eventId, label);
    }

    /** 停留时长类事件的结束 */
    public static void trackEnd(Context context, String eventId, String label) {
        onEvent(context, eventId, label);
    }

    /**
     * Every call site catches Throwable, so Errors thrown by the library end here as well as
     * exceptions, and one failure disables all later forwarding.
     */
    private static void unavailable(Throwable t) {
        available = false;
        LogUtils.v("Analytics", "analytics unavailable: " + t);
    }
}
