package com.quadavik.event;

/** 产品(或采购)已删除, 列表需要刷新 */
public class ProductDeletedEvent {
}
