package com.bellatro.client.android.news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 轮播图: a gallery that moves one picture per fling. The screens turn it on a timer by calling
 * onFling / onScroll themselves.
 */
@SuppressWarnings("deprecation")
public class GuideGallery extends Gallery {

    public GuideGallery(Context context) {
        super(context);
    }

    public GuideGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A fling moves to the next (or previous) picture only, whatever its speed. It selects that picture
     * directly: the animated move posts itself until its clock runs out, which never happens on a
     * paused host clock.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        int next = getSelectedItemPosition() + (velocityX > 0 ? -1 : 1);
        if (next >= 0 && next < getCount()) {
            setSelection(next);
        }
        return true;
    }
}
