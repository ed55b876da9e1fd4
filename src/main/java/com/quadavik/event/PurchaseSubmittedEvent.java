package com.quadavik.event;

/** 评价已提交 */
public class PurchaseSubmittedEvent {
}
