/*
 * Builds one list entry row in code: a vertical container holds a horizontal row of icon, title,
 * avatar strip, red count badge and arrow, with a divider under it. The constructor creates every
 * child once and the setters only change them afterwards, so a cell can be refilled with new data.
 * Sizes are given in dp and multiplied by the screen density.
 */
package com.bellatro.client.android.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.image.AvatarUrls;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 列表入口行: an icon, a title, a few user avatars, a red count and an arrow, with a divider
 * below unless it is the last row.
 */
public class CellView extends LinearLayout {
    private final ImageView iconView;
    private final TextView titleView;
    private final LinearLayout avatarsLayout;
    private final TextView numberView;
    private final View divider;

    public CellView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Converts dp to pixels; at density 2 the 12 dp padding becomes 24 px and the 32 dp icon
        // 64 px.
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (12 * density);
        row.setPadding(padding, padding, padding, padding);
        iconView = new ImageView(context);
        row.addView(iconView, new LayoutParams((int) (32 * density), (int) (32 * density)));
        titleView = new TextView(context);
        titleView.setTextSize(16);
        titleView.setTextColor(0xFF333333);
        titleView.setPadding(padding, 0, 0, 0);
        // Width 0 with weight 1 gives the title all the width left over, which pushes the avatars,
        // badge and arrow to the right end.
        row.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        avatarsLayout = new LinearLayout(context);
        avatarsLayout.setOrientation(HORIZONTAL);
        row.addView(avatarsLayout);
        numberView = new TextView(context);
        numberView.setTextColor(0xFFFFFFFF);
        numberView.setTextSize(11);
        numberView.setGravity(Gravity.CENTER);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0xFFFF3B30);
        numberView.setBackground(circle);
        // The badge stays hidden until setCellCircleNumber gets a number to show.
        numberView.setVisibility(GONE);
        row.addView(numberView, new LayoutParams((int) (18 * density), (int) (18 * density)));
        TextView arrow = new TextView(context);
        arrow.setText(">");
        arrow.setTextColor(0xFFCCCCCC);
        arrow.setPadding((int) (8 * density), 0, 0, 0);
        row.addView(arrow);
        addView(row);
        divider = new View(context);
        divider.setBackgroundColor(0xFFE5E5E5);
        // The height is a raw 1 px, not scaled by density, so the line is one pixel thick on every
        // screen.
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    public void setCellIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setCellTitle(int resId) {
        titleView.setText(resId);
    }

    /** The red count; empty or "0" hides it. */
    public void setCellCircleNumber(String number) {
        // Only null, the empty string and exactly "0" hide the badge; "00" or "12" are shown as
        // written.
        boolean show = number != null && number.length() > 0 && !"0".equals(number);
        numberView.setText(show ? number : "");
        numberView.setVisibility(show ? VISIBLE : GONE);
    }

    /** Shows the avatars of at most max users (uid -> avatar). */
    public void setAvatars(LinkedHashMap<Long, String> avatars, int max) {
        // Old avatars are removed first, so each call replaces the strip rather than adding to it.
        avatarsLayout.removeAllViews();
        if (avatars == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (28 * density);
        int count = 0;
        for (Map.Entry<Long, String> entry : avatars.entrySet()) {
            // count is compared before it is incremented, so max 3 over five entries shows the
            // first three in the map's insertion order, and a max of 0 or less shows none.
            if (count++ >= max) {
                break;
            }
            SimpleDraweeView avatar = new SimpleDraweeView(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.leftMargin = (int) (4 * density);
            avatarsLayout.addView(avatar, params);
            // Each url comes from AvatarUrls, built from the uid and the stored avatar value.
            FrescoUtils.setImageUrl(avatar, AvatarUrls.getAvatarUrl(entry.getKey(), entry.getValue()));
        }
    }

    /** The last row has no divider below it. */
    public void setLastItem(boolean last) {
        divider.setVisibility(last ? GONE : VISIBLE);
    }
}
