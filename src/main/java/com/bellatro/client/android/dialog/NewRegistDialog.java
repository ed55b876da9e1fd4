/*
 * Registration notice built on SimpleMessageDialog: the constructor calls negativeVisible(false),
 * and setMessageText puts caller text into messageView.
 */
package com.bellatro.client.android.dialog;

import android.content.Context;

/** 新注册用户的提示: a message and an OK button. */
public class NewRegistDialog extends SimpleMessageDialog {

    public NewRegistDialog(Context context) {
        super(context);
        negativeVisible(false);
    }

    public NewRegistDialog setMessageText(CharSequence text) {
        messageView.setText(text);
        return this;
    }
}
