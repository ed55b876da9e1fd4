/*
 * Carries two independent flags set by the sender; nothing here links needRefresh to changed.
 */
package com.quadavik.event;

/** 产品已保存, 店铺需要刷新 */
public class ProductRefreshEvent {
    public final boolean needRefresh;
    public final boolean changed;

    public ProductRefreshEvent(boolean needRefresh, boolean changed) {
        this.needRefresh = needRefresh;
        this.changed = changed;
    }
}
