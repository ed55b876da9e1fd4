/*
 * Static pass-through: set hands the view, identity type and color unchanged to
 * IdentityTypeViewHelper.setIdentityType, and the class cannot be instantiated.
 */
package com.bellatro.client.android.adapter;

import android.widget.TextView;

/** 在名字旁显示用户的身份. */
public final class AvatarUserName {

    private AvatarUserName() {
    }

    /** 同 IdentityTypeViewHelper.setIdentityType. */
    public static void set(TextView view, int identityType, int color) {
        IdentityTypeViewHelper.setIdentityType(view, identityType, color);
    }
}
