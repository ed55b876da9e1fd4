package com.bellatro.client.android.dialog;

import android.content.Context;

import com.quadavik.R;

/** 精准推送的说明, shown the first time the push screen opens. */
public class AccuratePushTipDialog extends SimpleMessageDialog {

    public AccuratePushTipDialog(Context context) {
        super(context);
        showTitle(context.getString(R.string.text_accurate_push_title));
        messageView.setText(R.string.text_accurate_push_tip);
        negativeVisible(false);
    }
}
