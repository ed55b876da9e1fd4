/*
 * Presents a bottom-anchored sheet of share channels built from the CHANNELS table. Its static
 * addChannels and createChannelView also fill the same panel layout for PublishSuccessDialog. Each
 * channel view, when clicked, dismisses its dialog and then asks the helper to share to that
 * channel with the clicked view. The close control first notifies an optional listener as a
 * negative click and then dismisses.
 */
package com.bellatro.client.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavik.R;
import com.quadavik.app.share.PublishShareHelper;

/**
 * 分享对话框: the share channels (WeChat friends and moments, QQ, QZone, Weibo) for the content
 * the helper holds. Clicking a channel closes the dialog and shares through the helper.
 */
public class ShareDialog extends Dialog {
    /**
     * Each row is {channel id passed to helper.share, icon drawable, label string}. Row order is
     * the on-screen order, and QQ and QZone use the same icon.
     */
    private static final int[][] CHANNELS = {
            { PublishShareHelper.CHANNEL_WECHAT_SESSION, R.drawable.snspanelwechatsession, R.string.text_wechat_friend },
            { PublishShareHelper.CHANNEL_WECHAT_TIMELINE, R.drawable.snspanelwechattimeline, R.string.text_wechat_ground },
            { PublishShareHelper.CHANNEL_QQ, R.drawable.snspanelqq, R.string.text_tencent_qq },
            { PublishShareHelper.CHANNEL_QZONE, R.drawable.snspanelqq, R.string.text_qzone },
            { PublishShareHelper.CHANNEL_WEIBO, R.drawable.snspanelweibo, R.string.text_sinaweibo } };

    /**
     * Null until setOnCloseClickListener is called; it is read at click time, so it can be set
     * after show.
     */
    private DialogInterface.OnClickListener onCloseClickListener;

    public ShareDialog(Context context, PublishShareHelper helper) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share_panel);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ((TextView) findViewById(R.id.share_panel_title)).setText(R.string.text_share_to);
        // The panel's items container is cleared and refilled with one view per CHANNELS row.
        addChannels(this, (LinearLayout) findViewById(R.id.share_panel_items), helper);
        findViewById(R.id.share_panel_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCloseClickListener != null) {
                    // Reports BUTTON_NEGATIVE before dismissing, so the listener runs while the
                    // dialog is still showing.
                    onCloseClickListener.onClick(ShareDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
                dismiss();
            }
        });
    }

    /** Called when the close button is clicked, before the dialog closes. */
    public ShareDialog setOnCloseClickListener(DialogInterface.OnClickListener listener) {
        this.onCloseClickListener = listener;
        return this;
    }

    /** Adds one view per channel to layout; a click closes dialog and shares through helper. */
    static void addChannels(final Dialog dialog, LinearLayout layout, final PublishShareHelper helper) {
        // Clearing first makes repeated calls replace the channel views instead of appending to
        // them.
        layout.removeAllViews();
        for (final int[] channel : CHANNELS) {
            // Uses the dialog's context, so sizes follow that context's density.
            View view = createChannelView(dialog.getContext(), channel[1], channel[2]);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismiss runs before the share; with a null helper the click only closes the
                    // dialog.
                    dialog.dismiss();
                    if (helper != null) {
                        // channel[0] is the PublishShareHelper channel constant, and v is the
                        // tapped view.
                        helper.share(channel[0], v);
                    }
                }
            });
            layout.addView(view);
        }
    }

    /** An icon over its name, taking an equal share of the row. */
    static View createChannelView(Context context, int iconResId, int textResId) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        // Zero width with weight 1 splits the row evenly, so five channels get a fifth each.
        item.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconResId);
        // 48dp icon; at a density of 3.0 this is 144px square.
        int size = (int) (48 * density);
        item.addView(icon, new LinearLayout.LayoutParams(size, size));
        TextView text = new TextView(context);
        text.setText(textResId);
        text.setTextSize(12);
        text.setTextColor(0xFF666666);
        text.setGravity(Gravity.CENTER);
        item.addView(text);
        return item;
    }
}
