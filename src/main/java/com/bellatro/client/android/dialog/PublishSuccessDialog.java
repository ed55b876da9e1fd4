/*
 * Reuses the share panel layout as a publish-success notice. The constructor hides the channel row
 * and wires the close text to dismiss; setShareHelper later fills and reveals the row through
 * ShareDialog.addChannels. Any dismissal ends in the dismiss listener: the close text, a channel
 * click (which dismisses inside addChannels) or a cancel. When a callback was given, that listener
 * calls onComplete and then onClose.
 */
package com.bellatro.client.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavik.R;
import com.quadavik.app.share.PublishShareHelper;

/**
 * 发布成功: a title and two hints, with the share channels when a share helper is given. When
 * the dialog closes (shared or not) the callback hears onComplete() and onClose().
 */
public class PublishSuccessDialog extends Dialog {

    /** Told when the dialog has closed; override what you need. */
    public static abstract class SuccessCallback {
        public void onComplete() {
        }

        public void onClose() {
        }
    }

    private final TextView titleView;
    private final TextView hint1View;
    private final TextView hint2View;
    private final LinearLayout itemsLayout;

    /**
     * No callback, so no dismiss listener is installed.
     */
    public PublishSuccessDialog(Context context) {
        this(context, null);
    }

    public PublishSuccessDialog(Context context, final SuccessCallback callback) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share_panel);
        titleView = (TextView) findViewById(R.id.share_panel_title);
        hint1View = (TextView) findViewById(R.id.share_panel_hint1);
        hint2View = (TextView) findViewById(R.id.share_panel_hint2);
        itemsLayout = (LinearLayout) findViewById(R.id.share_panel_items);
        // Stays hidden until setShareHelper gets a helper, so a dialog without one shows just the
        // texts and the close control.
        itemsLayout.setVisibility(View.GONE);
        TextView close = (TextView) findViewById(R.id.share_panel_close);
        close.setText(R.string.text_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        if (callback != null) {
            // Installed only here; if a caller later calls setOnDismissListener, Dialog replaces
            // this listener and the callback no longer fires.
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Both hooks run, in this order, on every dismissal; the dialog does not tell
                    // shared apart from closed.
                    callback.onComplete();
                    callback.onClose();
                }
            });
        }
    }

    /** Title, first hint and second hint (empty ones are hidden). */
    public PublishSuccessDialog setMessages(String title, String hint1, String hint2) {
        titleView.setText(title);
        setHint(hint1View, hint1);
        setHint(hint2View, hint2);
        return this;
    }

    /**
     * setContent and setTexts both forward unchanged to setMessages.
     */
    public PublishSuccessDialog setContent(String title, String hint1, String hint2) {
        return setMessages(title, hint1, hint2);
    }

    public PublishSuccessDialog setTexts(String title, String hint1, String hint2) {
        return setMessages(title, hint1, hint2);
    }

    /** Shows the share channels for what the helper holds. */
    public PublishSuccessDialog setShareHelper(PublishShareHelper helper) {
        // addChannels removes earlier channel views first, so calling this twice does not
        // duplicate them. With a null helper the views are still built, but the row stays hidden.
        ShareDialog.addChannels(this, itemsLayout, helper);
        itemsLayout.setVisibility(helper != null ? View.VISIBLE : View.GONE);
        return this;
    }

    private static void setHint(TextView view, String text) {
        view.setText(text);
        // Null and empty both hide the view, while setMessages sets the title without changing its
        // visibility.
        view.setVisibility(text != null && text.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
