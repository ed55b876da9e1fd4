/*
 * Wraps a plain Dialog built from dialog_password_input and exposes it as a DialogInterface, so
 * the OK listener receives this wrapper and can call dismiss() or cancel() on it. The title and
 * prompt views become visible only when their setters run, and the caller sets the input's type.
 * With no OK listener, the OK button just closes the dialog. With a listener, the dialog stays
 * open until the listener closes it, so the listener can reject the input and keep the dialog on
 * screen.
 */
package com.bellatro.client.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quadavik.R;

/**
 * 输入对话框 (a password, a validation code...): a title, a prompt, one input field and
 * OK / cancel. The OK listener gets this object as its DialogInterface, reads getInputText()
 * and closes the dialog itself when the input is accepted.
 */
public class PasswordInputDialog implements DialogInterface {
    private final Context context;
    private final Dialog dialog;
    private final TextView titleView;
    private final TextView promptView;
    private final EditText input;
    private final Button positiveButton;
    private DialogInterface.OnClickListener positiveListener;

    public PasswordInputDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_password_input);
        titleView = (TextView) dialog.findViewById(R.id.input_dialog_title);
        promptView = (TextView) dialog.findViewById(R.id.input_dialog_prompt);
        input = (EditText) dialog.findViewById(R.id.input_dialog_input);
        positiveButton = (Button) dialog.findViewById(R.id.input_dialog_positive);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener decides when to close, so wrong input can leave the dialog open for
                // another try.
                if (positiveListener != null) {
                    positiveListener.onClick(PasswordInputDialog.this, DialogInterface.BUTTON_POSITIVE);
                } else {
                    dismiss();
                }
            }
        });
        dialog.findViewById(R.id.input_dialog_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses cancel() rather than dismiss(), so any cancel handling on the inner Dialog
                // runs before it closes.
                cancel();
            }
        });
    }

    public PasswordInputDialog setTitle(int resId) {
        return setTitleText(context.getString(resId));
    }

    public PasswordInputDialog setTitleText(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public PasswordInputDialog title(String title) {
        return setTitleText(title);
    }

    public PasswordInputDialog setPromptText(String prompt) {
        promptView.setText(prompt);
        promptView.setVisibility(View.VISIBLE);
        return this;
    }

    public PasswordInputDialog setMessage(int resId) {
        return setPromptText(context.getString(resId));
    }

    /** android.text.InputType flags of the input field. */
    public PasswordInputDialog setInputType(int inputType) {
        // Replaces all flags at once. For a hidden numeric code, pass TYPE_CLASS_NUMBER |
        // TYPE_NUMBER_VARIATION_PASSWORD.
        input.setInputType(inputType);
        return this;
    }

    public PasswordInputDialog inputType(int inputType) {
        return setInputType(inputType);
    }

    /** text null keeps 确定. */
    public PasswordInputDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        if (text != null) {
            positiveButton.setText(text);
        }
        // The listener is replaced even when the new one is null, which brings back the
        // close-on-click behaviour.
        this.positiveListener = listener;
        return this;
    }

    public PasswordInputDialog setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        // getString always returns text here, so this form always relabels the button.
        return setPositiveButton(context.getString(resId), listener);
    }

    public PasswordInputDialog positiveButton(int resId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(resId, listener);
    }

    /** What was typed. */
    public String getInputText() {
        // Read straight from the field, so the value is current at the moment the OK listener
        // calls it.
        return input.getText().toString();
    }

    public String getPassword() {
        return getInputText();
    }

    public PasswordInputDialog show() {
        dialog.show();
        return this;
    }

    @Override
    public void cancel() {
        dialog.cancel();
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }
}
