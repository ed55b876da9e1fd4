package com.bellatro.client.android.event;

/** 未读消息数已变化 */
public class MessageCountEvent {
}
