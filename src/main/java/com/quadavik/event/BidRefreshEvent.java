package com.quadavik.event;

/** 报价列表需要刷新 */
public class BidRefreshEvent {
}
