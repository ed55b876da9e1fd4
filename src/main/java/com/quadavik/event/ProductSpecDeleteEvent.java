/*
 * Carries only the position, in the spec list, of the spec to remove.
 */
package com.quadavik.event;

/** 删除某个位置的产品规格 */
public class ProductSpecDeleteEvent {
    private final int index;

    public ProductSpecDeleteEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
