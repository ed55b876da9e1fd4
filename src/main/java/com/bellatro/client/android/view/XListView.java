/*
 * Adds a text header and footer to the waterfall list and drives refresh and load-more with two
 * flags. A downward pull that starts while position 0 is the first visible calls startRefresh, and
 * a footer tap calls startLoadMore; each flag blocks repeat requests until the screen calls
 * stopRefresh or stopLoadMore. The listener's onRefresh and onLoadMore are called only from these
 * start methods.
 */
package com.bellatro.client.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.client.android.waterfall.PLA_AbsListView;

/**
 * 可下拉刷新、上拉加载的瀑布流列表. Pulling down at the top asks the listener to refresh; the
 * footer asks it to load more (when enabled). The screen ends each with stopRefresh / stopLoadMore.
 */
public class XListView extends PLA_AbsListView {

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final TextView header;
    private final TextView footer;
    private XListViewListener listener;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean pullLoadEnable;
    private String refreshTime = "";
    /**
     * -1 means the current gesture did not start at the top, so it cannot trigger a refresh.
     */
    private float downY = -1;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, padding, 0, padding);
        header.setTextColor(0xFF999999);
        header.setVisibility(GONE);
        // The header starts hidden and is shown only while a refresh runs.
        addHeaderView(header, null, false);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, padding, 0, padding);
        footer.setTextColor(0xFF999999);
        // The footer text is set once and keeps the loading text; setPullLoadEnable controls
        // whether it is shown.
        footer.setText(R.string.text_loading);
        footer.setVisibility(GONE);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        this.pullLoadEnable = enable;
        footer.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setRefreshTime(String time) {
        // null is stored as the empty string so startRefresh can test its length.
        this.refreshTime = time != null ? time : "";
    }

    /** Shows the refresh header and asks the listener to refresh. */
    public void startRefresh() {
        // Calls made while a refresh runs do nothing, so the listener is asked once until
        // stopRefresh.
        if (refreshing) {
            return;
        }
        refreshing = true;
        // With a refresh time set, the header shows the loading text with the time on a second
        // line; otherwise only the loading text.
        header.setText(refreshTime.length() > 0 ? getContext().getString(R.string.text_loading) + "\n" + refreshTime
                : getContext().getString(R.string.text_loading));
        header.setVisibility(VISIBLE);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void stopRefresh() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    /** Asks the listener for the next page (when loading more is enabled). */
    public void startLoadMore() {
        // The listener is asked only when loading more is enabled and no load is running;
        // stopLoadMore must come before the next request.
        if (loadingMore || !pullLoadEnable) {
            return;
        }
        loadingMore = true;
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    public void stopLoadMore() {
        // Only resets the flag; the footer is left as it is.
        loadingMore = false;
    }

    /** Redraws the visible rows (e.g. after their data changed). */
    public void refreshVisibleViews() {
        invalidateViews();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // The start point is recorded only when position 0 is the first visible one.
            downY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
            break;
        case MotionEvent.ACTION_UP:
            float pulled = downY >= 0 ? event.getY() - downY : 0;
            downY = -1;
            // The pull must go more than 80 dp down; at density 2 that is 160 px, so down at 100
            // and up at 300 (a pull of 200) refreshes, while an upward move gives a negative pull
            // and does nothing.
            if (pulled > 80 * getResources().getDisplayMetrics().density) {
                startRefresh();
            }
            break;
        default:
            break;
        }
        // The event is always passed on, so normal list scrolling still happens.
        return super.onTouchEvent(event);
    }
}
