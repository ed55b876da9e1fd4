/*
 * Hands a trimmed image url to FrescoUtils for a SimpleDraweeView, and does nothing when the view
 * is null or the url is null or blank.
 */
package com.bellatro.client.android.tools;

import com.bellatro.client.android.analytics.FrescoUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 在 SimpleDraweeView 上显示图片地址（空地址只显示占位图）
 */
public final class DraweeImageLoader {

    private DraweeImageLoader() {
    }

    public static void load(SimpleDraweeView view, String url) {
        if (view == null || url == null || url.trim().length() == 0)
            return;
        FrescoUtils.setImageUrl(view, url.trim());
    }
}
