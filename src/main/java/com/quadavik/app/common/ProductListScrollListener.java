/*
 * Shows the publish button when the list comes to rest and makes it INVISIBLE while the list
 * scrolls. It leaves the button alone when it is null, when the activity is finishing, or when the
 * screen has set it to GONE.
 */
package com.quadavik.app.common;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;

/**
 * 列表滚动时隐藏发布按钮, 停下后再显示.
 * <p>按钮只在列表停止滚动且本身未被页面设为 GONE 时显示.
 */
public class ProductListScrollListener implements AbsListView.OnScrollListener {

    private final Activity activity;
    private final View publishButton;

    public ProductListScrollListener(Activity activity, View publishButton) {
        this.activity = activity;
        this.publishButton = publishButton;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (publishButton == null || activity.isFinishing()) {
            return;
        }
        // A button the screen has hidden with GONE (empty list, edit mode) stays hidden.
        if (publishButton.getVisibility() == View.GONE) {
            return;
        }
        // INVISIBLE, unlike GONE, keeps the button's space, and it lets the GONE check above tell
        // the screen's own hiding apart from this listener's.
        publishButton.setVisibility(scrollState == SCROLL_STATE_IDLE ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
