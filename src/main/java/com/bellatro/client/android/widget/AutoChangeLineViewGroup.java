/*
 * Flow layout. onMeasure and onLayout walk the visible children in the same order with the same
 * wrap rule, so the lines that are measured match the lines that are placed. A child starts a new
 * line when it is not first on its line and would pass the width inside the padding. GONE children
 * take no space, and each line is as tall as its tallest child.
 */
package com.bellatro.client.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** 自动换行的布局: children are laid out left to right and wrap to a new line when full. */
public class AutoChangeLineViewGroup extends ViewGroup {
    /** Space between children in a line, and between lines (pixels). */
    public int horizontalSpacing;
    /**
     * Both spacings default to 8 dp, set in the constructor. They are public so callers can change
     * them before the next measure.
     */
    public int verticalSpacing;

    public AutoChangeLineViewGroup(Context context) {
        this(context, null);
    }

    public AutoChangeLineViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        horizontalSpacing = (int) (8 * density);
        verticalSpacing = (int) (8 * density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With no width limit nothing wraps, and the view reports the width of its single line.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int x = 0;
        int lineHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // The x > 0 check puts a child wider than the row on its own line instead of leaving
            // an empty line before it. Example: maxWidth 100, spacing 8, children 40 and 60: the
            // first leaves x at 48, then 48 + 60 = 108 > 100, so the 60 wraps.
            if (!unbounded && x > 0 && x + w > maxWidth) {
                height += lineHeight + verticalSpacing;
                x = 0;
                lineHeight = 0;
            }
            x += w + horizontalSpacing;
            // x already includes the trailing spacing, so that spacing is subtracted to get the
            // real line width.
            widest = Math.max(widest, x - horizontalSpacing);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        // When the width is bounded, the view takes the full offered width however wide its lines
        // are.
        int width = unbounded ? widest + getPaddingLeft() + getPaddingRight() : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // This is the same test as in onMeasure but without the unbounded case, because the
            // width here is the laid-out width.
            if (x > 0 && x + w > maxWidth) {
                y += lineHeight + verticalSpacing;
                x = 0;
                lineHeight = 0;
            }
            child.layout(getPaddingLeft() + x, y, getPaddingLeft() + x + w, y + h);
            x += w + horizontalSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
