/*
 * A message dialog with builder-style setters for the message, the positive button and whether the
 * negative button shows. Several methods are alternate names that forward to another one.
 */
package com.bellatro.client.android.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.bellatro.client.android.helper.DialogClickListeners;

/** 提示: a message and one button (the close button can be hidden). */
public class TipsDialog extends SimpleMessageDialog {

    public TipsDialog(DialogClickListeners helper, Context context) {
        super(context);
    }

    public TipsDialog setMessage(int resId) {
        messageView.setText(resId);
        return this;
    }

    public TipsDialog setMessageText(int resId) {
        return setMessage(resId);
    }

    public TipsDialog setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        // The resource is turned into text here, and the listener replaces any earlier one.
        positive(getContext().getString(resId), listener);
        return this;
    }

    public TipsDialog setButton(int resId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(resId, listener);
    }

    public TipsDialog setNegativeButtonVisible(boolean visible) {
        // The divider next to the button is hidden or shown along with it.
        negativeVisible(visible);
        return this;
    }

    public TipsDialog setCloseVisible(boolean visible) {
        return setNegativeButtonVisible(visible);
    }
}
