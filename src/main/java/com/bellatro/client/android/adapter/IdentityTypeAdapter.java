/*
 * Static entry point that forwards a text view, identity code and colour to
 * IdentityTypeViewHelper.setIdentityType; the private constructor blocks instances.
 */
package com.bellatro.client.android.adapter;

import android.widget.TextView;

/** 显示用户的身份. */
public final class IdentityTypeAdapter {

    private IdentityTypeAdapter() {
    }

    /** 同 IdentityTypeViewHelper.setIdentityType. */
    public static void setIdentityType(TextView view, int identityType, int color) {
        IdentityTypeViewHelper.setIdentityType(view, identityType, color);
    }
}
