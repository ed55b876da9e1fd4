package com.quadavik.event;

/** 用户资料(行业等)已修改 */
public class IndustryChangedEvent {
}
