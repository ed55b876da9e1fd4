/*
 * Shows a dialog with no title bar, built from the dialog_message_builder layout with its cancel
 * button and divider hidden, so OK is the only button left. OK just dismisses, and nothing else
 * reacts to it. The setters fill the title and message and return this for chaining.
 */
package com.bellatro.client.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quadavik.R;

/**
 * 提示对话框: a title, a message and an OK button that closes it (the cancel button is hidden).
 */
public class MessageDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;

    public MessageDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message_builder);
        titleView = (TextView) findViewById(R.id.message_dialog_title);
        messageView = (TextView) findViewById(R.id.message_dialog_message);
        // The divider is hidden too, so no lone separator appears beside the single button.
        findViewById(R.id.message_dialog_negative).setVisibility(View.GONE);
        findViewById(R.id.message_dialog_button_divider).setVisibility(View.GONE);
        Button ok = (Button) findViewById(R.id.message_dialog_positive);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public MessageDialog setTitleText(int resId) {
        titleView.setText(resId);
        // The title becomes visible only after this call. Until then, its visibility is whatever
        // the layout sets.
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public MessageDialog setMessageRes(int resId) {
        messageView.setText(resId);
        return this;
    }

    public MessageDialog setMessageText(CharSequence text) {
        messageView.setText(text);
        return this;
    }
}
