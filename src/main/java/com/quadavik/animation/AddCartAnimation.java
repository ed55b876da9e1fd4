/*
 * Animates an image from one view to another inside a given layout, shrinking it to 30% on the
 * way. start() converts both views' window positions into the layout's coordinates, attaches the
 * image to the layout, and runs a scale and an accelerating move together as one set. An optional
 * listener hears the start and the end. At the end, removal of the image from the layout is posted
 * rather than done at once.
 */
package com.quadavik.animation;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

/**
 * 加入购物车的动画: a picture flies from the add button to the cart button, shrinking on the way,
 * inside the given layout.
 */
public class AddCartAnimation {

    public interface AddCartAnimationListener {
        void onAnimationStart();

        void onAnimationEnd();
    }

    private final Activity activity;
    private final ViewGroup layout;
    private final ImageView image;
    private final View from;
    private final View to;
    private final int width;
    private final int height;
    private final long duration;
    /**
     * Optional. It may be set before start() or left null.
     */
    private AddCartAnimationListener listener;

    public AddCartAnimation(Activity activity, ViewGroup layout, ImageView image, View from, View to, int width,
            int height, long duration) {
        this.activity = activity;
        this.layout = layout;
        this.image = image;
        this.from = from;
        this.to = to;
        this.width = width;
        this.height = height;
        this.duration = duration;
    }

    public void setListener(AddCartAnimationListener listener) {
        this.listener = listener;
    }

    public void start() {
        int[] base = new int[2];
        int[] start = new int[2];
        int[] end = new int[2];
        layout.getLocationInWindow(base);
        from.getLocationInWindow(start);
        to.getLocationInWindow(end);
        // A view can have only one parent, so an image still attached elsewhere, for example from
        // an earlier run, is detached before addView.
        if (image.getParent() != null) {
            ((ViewGroup) image.getParent()).removeView(image);
        }
        // Added without a position of its own. The translation below supplies its place.
        layout.addView(image, new ViewGroup.LayoutParams(width, height));
        // Offsets are relative to the layout. A start at 300,500 in the window, with the layout at
        // 0,200, gives 300,300.
        float startX = start[0] - base[0];
        float startY = start[1] - base[1];
        // The end centres the image on the target. A 100 px wide target with a 40 px image adds
        // (100-40)/2 = 30 to x.
        float endX = end[0] - base[0] + (to.getWidth() - width) / 2f;
        float endY = end[1] - base[1] + (to.getHeight() - height) / 2f;
        // With false, each child keeps its own interpolator, so only the move accelerates.
        AnimationSet set = new AnimationSet(false);
        TranslateAnimation move = new TranslateAnimation(startX, endX, startY, endY);
        move.setInterpolator(new AccelerateInterpolator());
        // Shrinks to 0.3 around the image's own centre.
        set.addAnimation(new ScaleAnimation(1f, 0.3f, 1f, 0.3f, width / 2f, height / 2f));
        set.addAnimation(move);
        set.setDuration(duration);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (listener != null) {
                    listener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted so that it runs after this animation callback returns, not
                // while the frame is still being drawn.
                image.post(new Runnable() {
                    @Override
                    public void run() {
                        layout.removeView(image);
                    }
                });
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        image.startAnimation(set);
    }
}
