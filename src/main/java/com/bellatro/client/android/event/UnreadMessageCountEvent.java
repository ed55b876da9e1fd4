package com.bellatro.client.android.event;

/** 未读消息数已变化(消息中心) */
public class UnreadMessageCountEvent {
}
