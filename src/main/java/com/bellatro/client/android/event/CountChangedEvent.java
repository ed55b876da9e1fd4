package com.bellatro.client.android.event;

/** 我的各项计数已变化 */
public class CountChangedEvent {
}
