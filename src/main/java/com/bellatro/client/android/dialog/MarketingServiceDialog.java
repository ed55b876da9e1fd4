package com.bellatro.client.android.dialog;

import android.content.Context;
import android.view.View;

import com.quadavik.R;

/** 营销服务: the product it is for as the title, and a confirm button the caller handles. */
public class MarketingServiceDialog extends SimpleMessageDialog {

    public MarketingServiceDialog(Context context) {
        super(context);
        messageView.setText(R.string.text_marketing_service_tip);
    }

    @Override
    public void setTitle(CharSequence title) {
        showTitle(title);
    }

    /** The confirm button's click; the listener closes the dialog itself. */
    public MarketingServiceDialog setConfirmListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
        return this;
    }
}
