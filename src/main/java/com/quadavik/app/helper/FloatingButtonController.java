/*
 * Hides a floating button while a RecyclerView scrolls toward later content and shows it when
 * scrolling back or stopping. show and hide can also be called directly, and both do nothing when
 * the button is null or the activity is finishing.
 */
package com.quadavik.app.helper;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 浮动按钮 (如"发布产品") 随列表滚动显隐: 向下翻时隐藏, 向上翻或停下时显示.
 * <p>作为 RecyclerView 的滚动监听使用.
 */
public class FloatingButtonController extends RecyclerView.OnScrollListener {

    private final Activity activity;
    private final View floatingButton;

    public FloatingButtonController(Activity activity, View floatingButton) {
        this.activity = activity;
        this.floatingButton = floatingButton;
    }

    public View getFloatingButton() {
        return floatingButton;
    }

    public void show() {
        if (floatingButton != null && !activity.isFinishing()) {
            floatingButton.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (floatingButton != null && !activity.isFinishing()) {
            // INVISIBLE keeps the button's layout space, so showing it again moves nothing else.
            floatingButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // A dy of 0, such as from a layout pass without scrolling, changes nothing.
        if (dy > 0) {
            hide();
        } else if (dy < 0) {
            show();
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            show();
        }
    }
}
