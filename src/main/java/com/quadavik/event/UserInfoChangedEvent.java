package com.quadavik.event;

/** 用户资料已更新 */
public class UserInfoChangedEvent {
}
