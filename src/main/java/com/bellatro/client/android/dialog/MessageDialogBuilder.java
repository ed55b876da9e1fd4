/*
 * Collects title, message, button, colour and cancel settings in fields, then builds one Dialog
 * from dialog_message_builder on the first show() and reuses it afterwards. Only setMessage,
 * setCancelable and setCanceledOnTouchOutside reach a dialog that already exists. Title, button
 * texts, visibility and colours are fixed when create() runs. Button listeners and autoDismiss are
 * read at click time, so changing them later still takes effect. create() fills positiveButton and
 * negativeButton, which is why getButton() returns null until the first show().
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
 * 提示对话框的构建器: a message (and optional title) with a positive and / or a negative button.
 * Every setter returns the builder; show() makes the dialog. A button click calls its listener
 * with BUTTON_POSITIVE / BUTTON_NEGATIVE and then closes the dialog, unless setAutoDismiss(false).
 * The several names of a setter (setMessage / message / withMessage ...) do the same thing.
 */
public class MessageDialogBuilder {
    /** getButton(): 1 the positive button, 2 the negative one. */
    public static final int BUTTON_POSITIVE = 1;
    /**
     * These values only select a button in getButton(). The click listeners receive
     * DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE (-1 and -2) instead.
     */
    public static final int BUTTON_NEGATIVE = 2;

    private final Context context;
    private CharSequence title;
    /**
     * True by default, but the title still shows only when it is also non-empty.
     */
    private boolean showTitle = true;
    private CharSequence message;
    private CharSequence positiveText;
    private DialogInterface.OnClickListener positiveListener;
    private CharSequence negativeText;
    private DialogInterface.OnClickListener negativeListener;
    /**
     * Set by any setPositiveButton or setNegativeButton call, even one with a null listener.
     * create() combines these flags with singleButton and cancelButtonVisible to decide which
     * buttons are visible.
     */
    private boolean hasPositive;
    private boolean hasNegative;
    private boolean singleButton;
    private boolean cancelButtonVisible = true;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    private boolean autoDismiss = true;
    /**
     * Null means the layout's colour is kept. On the positive button, positiveTextColor is applied
     * after buttonTextColor and wins over it.
     */
    private Integer buttonTextColor;
    private Integer positiveTextColor;

    /**
     * Created once by show() and kept after dismiss(), so a later show() displays the same dialog
     * again.
     */
    private Dialog dialog;
    private Button positiveButton;
    private Button negativeButton;

    public MessageDialogBuilder(Context context) {
        this.context = context;
    }

    // ---- title / message ----

    public MessageDialogBuilder setTitle(int resId) {
        return setTitle(context.getString(resId));
    }

    public MessageDialogBuilder setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public MessageDialogBuilder setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
        return this;
    }

    public MessageDialogBuilder setMessage(int resId) {
        return setMessage(context.getString(resId));
    }

    public MessageDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        // Once the dialog exists, the new text is written straight into it, so the message can
        // change while the dialog is showing. Before show(), the text is only stored.
        if (dialog != null) {
            ((TextView) dialog.findViewById(R.id.message_dialog_message)).setText(message);
        }
        return this;
    }

    public MessageDialogBuilder message(int resId) {
        return setMessage(resId);
    }

    public MessageDialogBuilder message(CharSequence message) {
        return setMessage(message);
    }

    public MessageDialogBuilder withMessage(CharSequence message) {
        return setMessage(message);
    }

    public MessageDialogBuilder withMessageRes(int resId) {
        return setMessage(resId);
    }

    public MessageDialogBuilder setMessageRes(int resId) {
        return setMessage(resId);
    }

    public MessageDialogBuilder setMessageText(int resId) {
        return setMessage(resId);
    }

    public MessageDialogBuilder setMessageText(CharSequence message) {
        return setMessage(message);
    }

    // ---- buttons ----

    /** text null keeps the default text (确定). */
    public MessageDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        // The values are only stored. Once the dialog is built, a new text is not shown, but the
        // new listener is used on the next click.
        this.positiveText = text;
        this.positiveListener = listener;
        this.hasPositive = true;
        return this;
    }

    public MessageDialogBuilder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        // getString never yields null here, so the resource form always replaces the default
        // label.
        return setPositiveButton(context.getString(resId), listener);
    }

    public MessageDialogBuilder positiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return setPositiveButton(text, listener);
    }

    public MessageDialogBuilder positiveButton(int resId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(resId, listener);
    }

    public MessageDialogBuilder addPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(resId, listener);
    }

    public MessageDialogBuilder withPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(resId, listener);
    }

    public MessageDialogBuilder setPositiveButtonRes(int resId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(resId, listener);
    }

    public MessageDialogBuilder setOkButton(int resId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(resId, listener);
    }

    /** text null keeps the default text (取消). */
    public MessageDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        // Same rules as setPositiveButton: text and visibility are fixed at create(), and the
        // listener is read on each click.
        this.negativeText = text;
        this.negativeListener = listener;
        this.hasNegative = true;
        return this;
    }

    public MessageDialogBuilder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(context.getString(resId), listener);
    }

    public MessageDialogBuilder negativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return setNegativeButton(text, listener);
    }

    public MessageDialogBuilder negativeButton(int resId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(resId, listener);
    }

    public MessageDialogBuilder addNegativeButton(int resId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(resId, listener);
    }

    public MessageDialogBuilder withNegativeButton(int resId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(resId, listener);
    }

    public MessageDialogBuilder setCancelButton(int resId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(resId, listener);
    }

    /** Only the positive button is shown. */
    public MessageDialogBuilder setSingleButton(boolean singleButton) {
        // Read only in create(). It hides the negative button even when one was set. If no
        // positive button was set, the default OK button appears in its place and only closes the
        // dialog.
        this.singleButton = singleButton;
        return this;
    }

    public MessageDialogBuilder setSingleButtonMode(boolean singleButton) {
        return setSingleButton(singleButton);
    }

    /**
     * Also read only in create(). False hides the negative button, just as single-button mode
     * does.
     */
    public MessageDialogBuilder setCancelButtonVisible(boolean visible) {
        this.cancelButtonVisible = visible;
        return this;
    }

    /** Text color of both buttons. */
    public MessageDialogBuilder setButtonTextColor(int color) {
        this.buttonTextColor = color;
        return this;
    }

    public MessageDialogBuilder setPositiveTextColor(int color) {
        this.positiveTextColor = color;
        return this;
    }

    public MessageDialogBuilder setPositiveButtonTextColor(int color) {
        return setPositiveTextColor(color);
    }

    /** Whether a button click closes the dialog (default true). */
    public MessageDialogBuilder setAutoDismiss(boolean autoDismiss) {
        // Read on every click, so it can still be changed after show().
        this.autoDismiss = autoDismiss;
        return this;
    }

    // ---- behaviour ----

    public MessageDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        // Unlike the button settings, this value is passed on to a dialog that already exists.
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
        return this;
    }

    public MessageDialogBuilder cancelable(boolean cancelable) {
        return setCancelable(cancelable);
    }

    public MessageDialogBuilder withCancelable(boolean cancelable) {
        return setCancelable(cancelable);
    }

    public MessageDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancel);
        }
        return this;
    }

    public MessageDialogBuilder withCanceledOnTouchOutside(boolean cancel) {
        return setCanceledOnTouchOutside(cancel);
    }

    public MessageDialogBuilder setTouchOutsideCancelable(boolean cancel) {
        return setCanceledOnTouchOutside(cancel);
    }

    // ---- showing ----

    /** Shows an OK / cancel confirmation: cancelListener for 取消, okListener for 确定. */
    public MessageDialogBuilder showConfirm(DialogInterface.OnClickListener cancelListener,
            DialogInterface.OnClickListener okListener) {
        // Both buttons are only stored before show() runs. If the dialog was already built by an
        // earlier show(), only the two listeners change, not the labels or visibility.
        setNegativeButton(R.string.text_cancel, cancelListener);
        setPositiveButton(R.string.text_ok, okListener);
        return show();
    }

    public MessageDialogBuilder show() {
        // Built only once, so show() after dismiss() reuses the same dialog and its views.
        if (dialog == null) {
            dialog = create();
        }
        dialog.show();
        return this;
    }

    public void dismiss() {
        // Does nothing before show() or when the dialog is already closed. The dialog is kept for
        // reuse.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /** The button (BUTTON_POSITIVE / BUTTON_NEGATIVE) of the shown dialog, or null before show(). */
    public Button getButton(int which) {
        // Any other value, including DialogInterface.BUTTON_POSITIVE (-1), returns null.
        return which == BUTTON_POSITIVE ? positiveButton : which == BUTTON_NEGATIVE ? negativeButton : null;
    }

    private Dialog create() {
        final Dialog d = new Dialog(context);
        // A window feature must be requested before setContentView, hence this order.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.dialog_message_builder);
        d.setCancelable(cancelable);
        d.setCanceledOnTouchOutside(canceledOnTouchOutside);

        TextView titleView = (TextView) d.findViewById(R.id.message_dialog_title);
        // When the title is null or empty, or setShowTitle(false) was called, the title view is
        // left as the layout set it.
        if (showTitle && title != null && title.length() > 0) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        ((TextView) d.findViewById(R.id.message_dialog_message)).setText(message);

        positiveButton = (Button) d.findViewById(R.id.message_dialog_positive);
        negativeButton = (Button) d.findViewById(R.id.message_dialog_negative);
        // Null text keeps the layout's default label. The int-resource setters never pass null.
        if (positiveText != null) {
            positiveButton.setText(positiveText);
        }
        if (negativeText != null) {
            negativeButton.setText(negativeText);
        }
        if (buttonTextColor != null) {
            positiveButton.setTextColor(buttonTextColor);
            negativeButton.setTextColor(buttonTextColor);
        }
        if (positiveTextColor != null) {
            positiveButton.setTextColor(positiveTextColor);
        }
        // With no button set, an OK button that only closes the dialog is shown.
        boolean showNegative = hasNegative && !singleButton && cancelButtonVisible;
        // Cases: only a negative button gives cancel alone. No button gives OK alone. Both buttons
        // give both plus the divider. Both buttons with singleButton give OK alone, which runs the
        // positive listener.
        boolean showPositive = hasPositive || !showNegative;
        positiveButton.setVisibility(showPositive ? View.VISIBLE : View.GONE);
        negativeButton.setVisibility(showNegative ? View.VISIBLE : View.GONE);
        // The divider only appears between two visible buttons.
        d.findViewById(R.id.message_dialog_button_divider)
                .setVisibility(showPositive && showNegative ? View.VISIBLE : View.GONE);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    // The listener gets the Dialog itself, not this builder, and the framework's
                    // BUTTON_POSITIVE code rather than this class's value of 1.
                    positiveListener.onClick(d, DialogInterface.BUTTON_POSITIVE);
                }
                // isShowing() is checked because the listener may already have dismissed the
                // dialog. autoDismiss is read now, not when the dialog was built.
                if (autoDismiss && d.isShowing()) {
                    d.dismiss();
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(d, DialogInterface.BUTTON_NEGATIVE);
                }
                if (autoDismiss && d.isShowing()) {
                    d.dismiss();
                }
            }
        });
        return d;
    }
}
