package com.bellatro.client.android.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * 可上下收起的布局: moves itself up (scrollUp / collapse) or back down (scrollDown / expand) by
 * a distance, animating its top margin, e.g. to hide a header above it.
 */
public class MReLativeLayout extends RelativeLayout {
    private int shift;
    private ValueAnimator shiftAnimator;

    public MReLativeLayout(Context context) {
        super(context);
    }

    public MReLativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Moves up by distance pixels over duration ms (once). */
    public void scrollUp(int distance, int duration) {
        animateShift(distance, duration);
    }

    /** Moves back down to where it was. */
    public void scrollDown(int distance, int duration) {
        animateShift(0, duration);
    }

    public void collapse(int distance, int duration) {
        scrollUp(distance, duration);
    }

    public void expand(int distance, int duration) {
        scrollDown(distance, duration);
    }

    private void animateShift(final int target, int duration) {
        if (shiftAnimator != null) {
            shiftAnimator.cancel();
            shiftAnimator = null;
        }
        if (target == shift || !(getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        final int baseMargin = params.topMargin + shift;
        ValueAnimator animator = ValueAnimator.ofInt(shift, target);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shift = (Integer) animation.getAnimatedValue();
                params.topMargin = baseMargin - shift;
                setLayoutParams(params);
            }
        });
        shiftAnimator = animator;
        animator.start();
    }
}
