/*
 * Popup window whose showAsDropDown calls first cut a match-parent height down to the screen space
 * below the anchor on API 24 and later, then show the popup as usual.
 */
package com.bellatro.client.android.widget;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 弹出窗口 that shows below its anchor also on Android 7.0 and later, where a full-height popup
 * would otherwise cover the anchor: its height is cut to the space under the anchor.
 */
public class PopupFix70Window extends PopupWindow {

    public PopupFix70Window(View contentView) {
        super(contentView);
    }

    public PopupFix70Window(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public PopupFix70Window(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    @Override
    public void showAsDropDown(View anchor) {
        fitBelow(anchor);
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        fitBelow(anchor);
        super.showAsDropDown(anchor, xoff, yoff);
    }

    /**
     * fillBelow remembers that the caller asked for MATCH_PARENT, because after fitting getHeight
     * returns the fitted pixels instead. fittedHeight tells this class's own value apart from a
     * new height set by the caller.
     */
    private boolean fillBelow;
    private int fittedHeight;

    private void fitBelow(View anchor) {
        if (getHeight() == ViewGroup.LayoutParams.MATCH_PARENT) {
            fillBelow = true;
        } else if (getHeight() != fittedHeight) {
            fillBelow = false;
        }
        if (Build.VERSION.SDK_INT >= 24 && fillBelow) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;
            // Example: a screen of 1920 with the anchor bottom at 400 gives 1520. The result is
            // clamped at 0 so the height is never negative.
            fittedHeight = Math.max(0, screenHeight - rect.bottom);
            setHeight(fittedHeight);
        }
    }
}
