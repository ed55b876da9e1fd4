/*
 * Keeps at most one contact menu at a time. showContactPanel first closes any panel still open,
 * then builds a fresh ActionSheetDialog from the call and email strings. The tapped item's index
 * goes to the handler as the what value of an empty message, so the order of the string array
 * fixes the codes the handler sees.
 */
package com.bellatro.client.android.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;

import com.quadavik.R;

/**
 * 直接联系面板: a menu with "call" and "send email". The choice is handed to the handler as
 * message 0 (call) or 1 (email).
 */
public class ContactPanelPresenter {
    private final Activity activity;
    private final Handler handler;
    private ActionSheetDialog panel;

    public ContactPanelPresenter(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public void showContactPanel() {
        hidePanel();
        panel = new ActionSheetDialog(activity);
        panel.setItems(new String[] { activity.getString(R.string.text_call), activity.getString(R.string.text_email) },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.sendEmptyMessage(which);
                    }
                });
        panel.show();
    }

    public void hidePanel() {
        if (panel != null && panel.isShowing()) {
            panel.dismiss();
        }
        // Cleared even when the panel was already closed, so the next call starts from nothing.
        panel = null;
    }
}
