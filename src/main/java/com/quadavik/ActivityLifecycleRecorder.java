/*
 * Tracks the activities still alive and the one resumed most recently, through static calls that
 * lifecycle callbacks must make. onCreate adds a weak reference, onResume replaces the resumed
 * reference, and onDestroy prunes both. Every method synchronizes on the class, so the shared list
 * and the resumed reference can be used from several threads. Weak references let destroyed
 * activities be collected even if onDestroy never reaches this class.
 */
package com.quadavik;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 记录当前存活的 Activity 与最近一次恢复的 Activity
 */
public final class ActivityLifecycleRecorder {

    private static final List<WeakReference<Activity>> ACTIVITIES = new ArrayList<>();

    private static WeakReference<Activity> resumedActivity;

    private ActivityLifecycleRecorder() {
    }

    public static synchronized void onCreate(Activity activity) {
        ACTIVITIES.add(new WeakReference<>(activity));
    }

    public static synchronized void onResume(Activity activity) {
        resumedActivity = new WeakReference<>(activity);
    }

    public static synchronized void onDestroy(Activity activity) {
        for (Iterator<WeakReference<Activity>> it = ACTIVITIES.iterator(); it.hasNext();) {
            Activity a = it.next().get();
            // Cleared references are pruned here as well. getActivityCount skips them but never
            // removes them.
            if (a == null || a == activity)
                it.remove();
        }
        if (resumedActivity != null && resumedActivity.get() == activity)
            resumedActivity = null;
    }

    /** 最近一次恢复且未销毁的 Activity */
    public static synchronized Activity getResumedActivity() {
        return resumedActivity == null ? null : resumedActivity.get();
    }

    /** 存活的 Activity 数量 */
    public static synchronized int getActivityCount() {
        int count = 0;
        for (WeakReference<Activity> ref : ACTIVITIES) {
            if (ref.get() != null)
                count++;
        }
        return count;
    }
}
