/*
 * Passes every scroll change to one optional listener after ScrollView has handled it, with the
 * new and old horizontal and vertical positions; with no listener set it acts as a plain
 * ScrollView.
 */
package com.bellatro.client.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** 可监听滚动的 ScrollView. */
public class CustomScrollView extends ScrollView {
    private OnScrollChangedListener onScrollChangedListener;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.onScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
