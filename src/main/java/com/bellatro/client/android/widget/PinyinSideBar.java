/*
 * Letter index bar. The letters are drawn in equal vertical cells, and a touch or drag maps its y
 * to a cell, highlights that letter and reports it to the listener once per change. Lifting or
 * cancelling the touch clears the highlight without a callback.
 */
package com.bellatro.client.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** 字母索引条: the letters A-Z and #; touching one tells the listener which. */
public class PinyinSideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
            "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    /**
     * Index of the highlighted letter, or -1 when no letter is touched.
     */
    private int touched = -1;

    public PinyinSideBar(Context context) {
        this(context, null);
    }

    public PinyinSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF666666);
        paint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == touched ? 0xFFFF7F32 : 0xFF666666);
            // The baseline sits at 80% of each cell so the letter lies inside it.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell * 0.8f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: height 540 gives 27 cells of 20 px; y 45 gives 45/540*27 = 2.25, which is index
        // 2, "C". A y past the bottom gives an index of 27 or more, which is ignored below.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // Every action is consumed, so the view keeps receiving the rest of the gesture.
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            touched = -1;
            invalidate();
            return true;
        default:
            // Only a change of letter is reported, so dragging within one cell calls the listener
            // once.
            if (index >= 0 && index < LETTERS.length && index != touched) {
                touched = index;
                if (listener != null) {
                    listener.onTouchingLetterChanged(LETTERS[index]);
                }
                invalidate();
            }
            return true;
        }
    }
}
