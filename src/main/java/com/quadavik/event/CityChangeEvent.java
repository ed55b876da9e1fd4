/*
 * Carries a chosen city tagged with the asking page's class name; isFor matches the receiver's
 * exact runtime class name, so a subclass or a null receiver gets false.
 */
package com.quadavik.event;

/** 城市已选择; sourceClassName 是发起选择的页面 */
public class CityChangeEvent {
    public final String sourceClassName;
    public final String cityName;

    public CityChangeEvent(String sourceClassName, String cityName) {
        this.sourceClassName = sourceClassName;
        this.cityName = cityName;
    }

    /** 事件是否是给这个对象(按类名)的 */
    public boolean isFor(Object receiver) {
        return receiver != null && receiver.getClass().getName().equals(sourceClassName);
    }
}
