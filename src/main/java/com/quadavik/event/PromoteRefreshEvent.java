package com.quadavik.event;

/** 推广信息需要刷新 */
public class PromoteRefreshEvent {
}
