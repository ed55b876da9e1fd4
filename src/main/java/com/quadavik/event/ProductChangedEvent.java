package com.quadavik.event;

/** 产品已修改 */
public class ProductChangedEvent {
}
