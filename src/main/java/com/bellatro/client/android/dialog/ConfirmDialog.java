/*
 * A titled message dialog with positive and negative buttons. Each button dismisses the dialog
 * first and then calls its listener, if one is set, with BUTTON_POSITIVE or BUTTON_NEGATIVE.
 * setTexts joins two string resources into the message and skips an empty one. The setter aliases
 * forward to setTexts or setPositiveListener.
 */
package com.bellatro.client.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quadavik.R;

/**
 * 确认对话框: a title and two hint lines (string resources; an empty one is left out) with
 * confirm and cancel buttons.
 */
public class ConfirmDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    public ConfirmDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Shares the message dialog layout; only its title, message and two buttons are used here.
        setContentView(R.layout.dialog_message_builder);
        titleView = (TextView) findViewById(R.id.message_dialog_title);
        messageView = (TextView) findViewById(R.id.message_dialog_message);
        findViewById(R.id.message_dialog_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs, so the listener sees it already
                // dismissed.
                dismiss();
                if (positiveListener != null) {
                    positiveListener.onClick(ConfirmDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        findViewById(R.id.message_dialog_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (negativeListener != null) {
                    negativeListener.onClick(ConfirmDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
    }

    public ConfirmDialog setTexts(int titleRes, int hint1Res, int hint2Res) {
        Context context = getContext();
        titleView.setText(titleRes);
        // Always made visible here, whatever visibility the layout gives the title.
        titleView.setVisibility(View.VISIBLE);
        String hint1 = context.getString(hint1Res);
        String hint2 = context.getString(hint2Res);
        // With hints "A" and "B" the message is "A\nB"; with "" and "B" it is "B"; with "A" and ""
        // it is "A".
        StringBuilder message = new StringBuilder(hint1);
        if (hint2.length() > 0) {
            if (message.length() > 0) {
                message.append('\n');
            }
            message.append(hint2);
        }
        messageView.setText(message);
        return this;
    }

    /**
     * Same as setTexts.
     */
    public ConfirmDialog setContent(int titleRes, int hint1Res, int hint2Res) {
        return setTexts(titleRes, hint1Res, hint2Res);
    }

    public ConfirmDialog setPositiveListener(DialogInterface.OnClickListener listener) {
        // A later call replaces the earlier listener; setPositiveButtonListener and
        // setOnConfirmListener also land here.
        this.positiveListener = listener;
        return this;
    }

    public ConfirmDialog setPositiveButtonListener(DialogInterface.OnClickListener listener) {
        return setPositiveListener(listener);
    }

    public ConfirmDialog setOnConfirmListener(DialogInterface.OnClickListener listener) {
        return setPositiveListener(listener);
    }

    public ConfirmDialog setNegativeListener(DialogInterface.OnClickListener listener) {
        // A later call replaces the earlier one; a null listener leaves the button to only close
        // the dialog.
        this.negativeListener = listener;
        return this;
    }
}
