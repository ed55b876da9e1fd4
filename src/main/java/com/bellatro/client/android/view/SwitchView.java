/*
 * Draws an on/off switch as a rounded track with a white knob and flips it on each finger release.
 * setOpened only changes the state and redraws, while a tap also tells the listener the new state
 * and then runs performClick, so code that sets the state directly is not echoed back to the
 * listener.
 */
package com.bellatro.client.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** 开关: a tap turns it on or off, then tells the listener (onOpened / onClosed). */
public class SwitchView extends View {

    public interface OnStateChangedListener {
        void onOpened(SwitchView view);

        void onClosed(SwitchView view);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean opened;
    private OnStateChangedListener listener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 52 by 32 dp unless the parent's spec demands another size; resolveSize honours
        // exact and at-most limits.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (32 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        rect.set(0, 0, w, h);
        paint.setColor(opened ? 0xFF4CD964 : 0xFFE5E5E5);
        // A corner radius of half the height makes the track a pill: green when open, light grey
        // when closed.
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        paint.setColor(0xFFFFFFFF);
        float r = h / 2 - 2;
        // The knob's radius is 2 px less than half the height; it sits at the right end when open
        // and at the left end when closed.
        canvas.drawCircle(opened ? w - h / 2 : h / 2, h / 2, r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setOpened(!opened);
            if (listener != null) {
                if (opened) {
                    listener.onOpened(this);
                } else {
                    listener.onClosed(this);
                }
            }
            performClick();
        }
        // Returning true claims the gesture from its first event, which is what lets the view
        // receive ACTION_UP at all.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
