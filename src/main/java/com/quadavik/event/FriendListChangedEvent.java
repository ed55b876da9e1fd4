package com.quadavik.event;

/** 好友列表已变化 */
public class FriendListChangedEvent {
}
