/*
 * Builds a full-width panel at the bottom of the screen from the dialog_share_panel layout and
 * fills its item row with one view per SharePanelItem. Taps are reported through a DialogInterface
 * listener with the item's position. setItems and setShareItems are the same call. The listener is
 * read at tap time, so it may be set before or after the items. The close button cancels the panel
 * rather than dismissing it.
 */
package com.bellatro.client.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavik.R;

/**
 * 分享面板: a row of share channels (icon and name) at the bottom of the screen. Clicking one
 * closes the panel and calls the listener with the channel's index in the order given.
 */
public class LoadingDialog extends Dialog {

    /** 一个分享渠道: its icon and its name. */
    public static class SharePanelItem {
        public final int iconResId;
        public final int textResId;

        public SharePanelItem(int iconResId, int textResId) {
            this.iconResId = iconResId;
            this.textResId = textResId;
        }
    }

    private final LinearLayout itemsLayout;
    private DialogInterface.OnClickListener onItemClickListener;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share_panel);
        Window window = getWindow();
        // getWindow() can return null, so the gravity and size are applied only when a window
        // exists.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ((TextView) findViewById(R.id.share_panel_title)).setText(R.string.text_share_to);
        itemsLayout = (LinearLayout) findViewById(R.id.share_panel_items);
        findViewById(R.id.share_panel_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    public LoadingDialog setItems(SharePanelItem... items) {
        // Clearing first makes a second call replace the row instead of appending to it. An empty
        // array leaves the row empty.
        itemsLayout.removeAllViews();
        for (int i = 0; i < items.length; i++) {
            // The loop index is copied into a final local so each listener keeps its own position.
            // For items A, B and C, a tap on B reports which = 1.
            final int which = i;
            View view = ShareDialog.createChannelView(getContext(), items[i].iconResId, items[i].textResId);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The panel is dismissed before the listener runs, so the listener starts with
                    // the panel already gone.
                    dismiss();
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(LoadingDialog.this, which);
                    }
                }
            });
            itemsLayout.addView(view);
        }
        return this;
    }

    public LoadingDialog setShareItems(SharePanelItem... items) {
        return setItems(items);
    }

    public LoadingDialog setOnItemClickListener(DialogInterface.OnClickListener listener) {
        this.onItemClickListener = listener;
        return this;
    }
}
