/*
 * Base for the message dialogs: it inflates dialog_message_builder, exposes its title, message and
 * two buttons to subclasses, and keeps one listener per button. Subclasses set labels and
 * listeners through positive and negative, where a null label keeps the current text. Each button
 * click dismisses first and then calls its stored listener, if any, with the matching BUTTON_
 * constant.
 */
package com.bellatro.client.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quadavik.R;

/**
 * Base of the small message dialogs: an optional title, a message and a positive and a negative
 * button (dialog_message_builder). A click closes the dialog and then calls the button's listener.
 */
abstract class SimpleMessageDialog extends Dialog {
    protected final TextView titleView;
    protected final TextView messageView;
    protected final Button positiveButton;
    protected final Button negativeButton;
    /**
     * Null means the button only closes the dialog.
     */
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    SimpleMessageDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message_builder);
        titleView = (TextView) findViewById(R.id.message_dialog_title);
        messageView = (TextView) findViewById(R.id.message_dialog_message);
        positiveButton = (Button) findViewById(R.id.message_dialog_positive);
        negativeButton = (Button) findViewById(R.id.message_dialog_negative);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal is requested before the listener runs, so the listener acts on a
                // dialog that is already closing.
                dismiss();
                if (positiveListener != null) {
                    positiveListener.onClick(SimpleMessageDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (negativeListener != null) {
                    negativeListener.onClick(SimpleMessageDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
    }

    void showTitle(CharSequence title) {
        titleView.setText(title);
        // A null or empty title hides the view, so dialogs without a title have no blank row.
        titleView.setVisibility(title != null && title.length() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * A null text leaves the label as it is, but the listener is always replaced, so passing null
     * clears it.
     */
    void positive(CharSequence text, DialogInterface.OnClickListener listener) {
        if (text != null) {
            positiveButton.setText(text);
        }
        positiveListener = listener;
    }

    void negative(CharSequence text, DialogInterface.OnClickListener listener) {
        if (text != null) {
            negativeButton.setText(text);
        }
        negativeListener = listener;
    }

    void negativeVisible(boolean visible) {
        negativeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The divider between the buttons is shown or hidden together with the negative button.
        findViewById(R.id.message_dialog_button_divider).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
