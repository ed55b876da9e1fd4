/*
 * Passes a view and url to the loader held in AbstractBaseActivity.mImageLoader, and skips the
 * call when the view or that loader is null.
 */
package com.bellatro.client.android.util;

import android.widget.ImageView;

import com.bellatro.client.android.app.AbstractBaseActivity;

/**
 * 用共用的图片加载器显示网络或本地图片
 */
public final class ImageLoadUtils {

    private ImageLoadUtils() {
    }

    public static void setImageUrl(ImageView view, String url) {
        if (view != null && AbstractBaseActivity.mImageLoader != null)
            AbstractBaseActivity.mImageLoader.displayImage(view, 0, url);
    }
}
