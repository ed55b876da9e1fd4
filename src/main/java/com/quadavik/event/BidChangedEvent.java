package com.quadavik.event;

/** 报价状态已变化(已评价), id 是报价 id */
public class BidChangedEvent {
    public final int id;

    public BidChangedEvent(int id) {
        this.id = id;
    }
}
