/*
 * Extends ListView with a hidden text header that shows refresh status. A touch-down is remembered
 * only while list position 0 is visible. On release, a downward drag longer than 80
 * density-independent pixels starts a refresh, provided none is running and a listener is set: the
 * header shows the loading text and the last-update line, then onRefresh is called. The refreshing
 * flag blocks further pulls until the caller calls onRefreshComplete, which also hides the header.
 * Every touch event is still passed to ListView, so ordinary scrolling keeps working.
 */
package com.bellatro.client.android.news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavik.R;

/**
 * 下拉刷新的列表: pulling the list down at its top (and letting go) calls the refresh listener.
 * The header shows the state and the last update time.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Added as a non-selectable header view and kept GONE except while refreshing.
     */
    private final TextView header;
    private OnRefreshListener onRefreshListener;
    /**
     * True from prepareForRefresh until onRefreshComplete; while it is true, a new pull is
     * ignored.
     */
    private boolean refreshing;
    /**
     * -1 means the current gesture did not start at the top of the list, so it cannot trigger a
     * refresh.
     */
    private float downY = -1;
    private String lastUpdated = "";

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        // 12 dp converted to pixels, for example 24 px at density 2.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        header.setPadding(0, padding, 0, padding);
        header.setTextColor(0xFF999999);
        header.setVisibility(GONE);
        addHeaderView(header, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void setLastUpdated(String lastUpdated) {
        // Null is stored as "", so the length check in onTouchEvent never meets null.
        this.lastUpdated = lastUpdated != null ? lastUpdated : "";
    }

    /** Shows the header in its refreshing state. */
    public void prepareForRefresh() {
        // Can be called directly to show the loading state without a pull; it does not call the
        // listener.
        refreshing = true;
        header.setText(getContext().getString(R.string.text_loading));
        header.setVisibility(VISIBLE);
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    public void onRefreshComplete(String lastUpdated) {
        setLastUpdated(lastUpdated);
        onRefreshComplete();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
            break;
        case MotionEvent.ACTION_UP:
            // Example: a touch-down at y=100 and a release at y=300 on a density-2 screen gives
            // pulled=200. That exceeds the threshold of 160, so a refresh starts. An upward drag
            // gives a negative value and never triggers one.
            float pulled = downY >= 0 ? event.getY() - downY : 0;
            downY = -1;
            if (!refreshing && pulled > 80 * getResources().getDisplayMetrics().density && onRefreshListener != null) {
                prepareForRefresh();
                if (lastUpdated.length() > 0) {
                    // Overrides the plain loading text with a second line holding the last update
                    // time.
                    header.setText(getContext().getString(R.string.text_loading) + "\n" + lastUpdated);
                }
                onRefreshListener.onRefresh();
            }
            break;
        default:
            break;
        }
        return super.onTouchEvent(event);
    }
}
