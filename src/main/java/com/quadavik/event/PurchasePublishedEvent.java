package com.quadavik.event;

/** 采购已发布或修改 */
public class PurchasePublishedEvent {
}
