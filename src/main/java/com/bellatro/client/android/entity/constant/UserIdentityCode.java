/*
 * Immutable pair of an identity code and its display name. toString returns the name, so list
 * adapters that render objects by toString show the name directly.
 */
package com.bellatro.client.android.entity.constant;

/**
 * 用户身份：编号与名称
 */
public class UserIdentityCode {

    public final int code;
    public final String remark;

    public UserIdentityCode(int code, String remark) {
        this.code = code;
        this.remark = remark;
    }

    @Override
    public String toString() {
        return remark;
    }
}
