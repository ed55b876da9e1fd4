package com.bellatro.client.android.event;

/** 通知各页面的 activity helper 处理其待办事件 */
public class ActivityHelperEvent {
}
