/*
 * Carries one binding result; account mirrors value, so receivers can read either name.
 */
package com.quadavik.event;

/** 绑定了邮箱(type 0)或手机(type 1); value 是绑定的帐号 */
public class BindEvent {
    public final int type;
    public final String value;
    public final String account;

    public BindEvent(int type, String value) {
        this.type = type;
        this.value = value;
        this.account = value;
    }
}
