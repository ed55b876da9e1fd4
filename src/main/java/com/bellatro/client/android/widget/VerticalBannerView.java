/*
 * One-item banner. show replaces the child with a fresh adapter view for the current position. A
 * self-reposting main-thread task moves the position forward every INTERVAL, wrapping to the first
 * item, and slides the new item up from below. start and startNow differ only in whether the first
 * turn waits; stop and detaching cancel the task.
 */
package com.bellatro.client.android.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

/** 竖向滚动的公告: shows the adapter's items one at a time, moving up to the next every few seconds. */
public class VerticalBannerView extends FrameLayout {
    private static final long INTERVAL = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BaseAdapter adapter;
    private int position;
    private boolean running;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (running && adapter != null && adapter.getCount() > 0) {
                // Example: 4 items at position 3 wrap to 0. With no adapter or no items, the task
                // ends without reposting.
                position = (position + 1) % adapter.getCount();
                show(true);
                handler.postDelayed(this, INTERVAL);
            }
        }
    };

    public VerticalBannerView(Context context) {
        super(context);
    }

    public VerticalBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Resets to the first item and shows it without animation; a running task carries on with the
     * new adapter.
     */
    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        position = 0;
        show(false);
    }

    /** Starts turning after the first interval. */
    public void start() {
        stop();
        running = true;
        handler.postDelayed(next, INTERVAL);
    }

    /** Shows the next item at once, then keeps turning. */
    public void startNow() {
        // stop runs first so only one task is queued at a time.
        stop();
        running = true;
        handler.post(next);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(next);
    }

    private void show(boolean animate) {
        removeAllViews();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // The modulo keeps the position in range for the current count. No view is passed for
        // reuse, so each turn builds a new one.
        View view = adapter.getView(position % adapter.getCount(), null, this);
        addView(view);
        if (animate) {
            // The view starts one view height below its place and slides into it over 300 ms.
            TranslateAnimation animation = new TranslateAnimation(0, 0, getHeight(), 0);
            animation.setDuration(300);
            view.startAnimation(animation);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }
}
