/*
 * Watches each touch gesture without taking it over: it remembers where the finger went down and,
 * on release, reports a clearly vertical swipe to one listener before the ViewPager handles the
 * event as usual.
 */
package com.bellatro.client.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that also reports vertical swipes: true for a swipe up, false for a swipe down.
 */
public class MyTouchViewPager extends ViewPager {

    public interface VerticalScrollListener {
        void onVerticalScroll(boolean direction);
    }

    private VerticalScrollListener verticalScrollListener;
    private float downX;
    private float downY;

    public MyTouchViewPager(Context context) {
        super(context);
    }

    public MyTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVerticalScorllListener(VerticalScrollListener listener) {
        this.verticalScrollListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            downY = event.getY();
            break;
        case MotionEvent.ACTION_UP:
            float dx = event.getX() - downX;
            float dy = event.getY() - downY;
            // A swipe must go more than 30 dp vertically and be more vertical than horizontal; at
            // density 3 the limit is 90 px, so dy -120 with dx 40 reports true (finger moved up),
            // while dy 60 reports nothing.
            float threshold = 30 * getResources().getDisplayMetrics().density;
            if (verticalScrollListener != null && Math.abs(dy) > threshold && Math.abs(dy) > Math.abs(dx)) {
                verticalScrollListener.onVerticalScroll(dy < 0);
            }
            break;
        default:
            break;
        }
        // The event is always passed on, so paging still works and the swipe report never consumes
        // it.
        return super.dispatchTouchEvent(event);
    }
}
