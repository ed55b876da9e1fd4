/*
 * Carries the new default phone number to the screens that show it.
 */
package com.quadavik.event;

/** 默认手机号已修改 */
public class DefaultPhoneChangedEvent {
    public final String phone;

    public DefaultPhoneChangedEvent(String phone) {
        this.phone = phone;
    }
}
