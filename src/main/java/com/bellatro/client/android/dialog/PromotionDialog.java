/*
 * A share-and-close message dialog whose text is built from two parts, message and tip. Each part
 * is stored non-null and recombined by update whenever either setter runs, and the setters return
 * this so calls can chain.
 */
package com.bellatro.client.android.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.quadavik.R;

/** 推广: a message and a tip, with share and close buttons. */
public class PromotionDialog extends SimpleMessageDialog {
    private String message = "";
    private String tip = "";

    /**
     * Null listeners here set only the button labels; the click setters attach listeners later.
     */
    public PromotionDialog(Context context) {
        super(context);
        positive(context.getString(R.string.text_share), null);
        negative(context.getString(R.string.text_close), null);
    }

    public PromotionDialog setMessage(String message) {
        this.message = message != null ? message : "";
        update();
        return this;
    }

    public PromotionDialog setTip(String tip) {
        this.tip = tip != null ? tip : "";
        update();
        return this;
    }

    public PromotionDialog setOnShareClickListener(DialogInterface.OnClickListener listener) {
        // A null label keeps the existing Share text and replaces only the listener.
        positive(null, listener);
        return this;
    }

    public PromotionDialog setOnCloseClickListener(DialogInterface.OnClickListener listener) {
        negative(null, listener);
        return this;
    }

    private void update() {
        // Shows only the non-empty part, or both joined by a newline: message A and tip B give A,
        // a newline, then B, and both empty give an empty text.
        messageView.setText(tip.length() == 0 ? message : message.length() == 0 ? tip : message + "\n" + tip);
    }
}
