package com.quadavik.event;

/** 角标需要刷新 */
public class BadgeRefreshEvent {
}
