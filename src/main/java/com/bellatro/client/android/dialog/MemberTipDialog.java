package com.bellatro.client.android.dialog;

import android.content.Context;

import com.bellatro.client.android.helper.DialogClickListeners;

/** 会员提示: a message about what membership allows, with an OK button. */
public class MemberTipDialog extends SimpleMessageDialog {

    public MemberTipDialog(DialogClickListeners helper, Context context) {
        super(context);
        negativeVisible(false);
    }

    public MemberTipDialog setMessage(int resId) {
        messageView.setText(resId);
        return this;
    }
}
