/*
 * Carries the whole edited label string as one value.
 */
package com.quadavik.event;

/** 产品标签已编辑; label 是以空格分隔的标签 */
public class ProductLabelEvent {
    public final String label;

    public ProductLabelEvent(String label) {
        this.label = label;
    }
}
