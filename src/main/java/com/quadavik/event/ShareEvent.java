package com.quadavik.event;

import android.app.Activity;

/**
 * 请求分享: the class of the screen that should do the share (read as targetClass, sourceClass,
 * fromClass or activityClass).
 */
public class ShareEvent {
    public final Class<?> targetClass;
    public final Class<?> sourceClass;
    public final Class<?> fromClass;
    public final Class<?> activityClass;

    public ShareEvent(Activity activity) {
        this(activity != null ? activity.getClass() : null);
    }

    public ShareEvent(Class<?> targetClass) {
        this.targetClass = targetClass;
        this.sourceClass = targetClass;
        this.fromClass = targetClass;
        this.activityClass = targetClass;
    }
}
