/*
 * Carries one edited field's text; text mirrors value, so receivers can read either name.
 */
package com.quadavik.event;

/** 某个字段编辑完成; flag 说明是哪个字段, value 是输入的文字 */
public class EventFieldEditEvent {
    public final int flag;
    public final String value;
    public final String text;

    public EventFieldEditEvent(int flag, String value) {
        this.flag = flag;
        this.value = value;
        this.text = value;
    }
}
