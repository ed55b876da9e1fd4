/*
 * An image loader subclass whose only addition is a static builder for a site's logo URL.
 */
package com.bellatro.client.android.news.imageloader;

import android.content.Context;

import com.bellatro.client.android.imageloader.ImageLoader;
import com.bellatro.client.android.service.ServerConfig;

/**
 * 资讯站点导航 logo 的加载
 */
public class WebSiteNavLogoImageLoader extends ImageLoader {

    public WebSiteNavLogoImageLoader(Context context, int threadCount, int defaultResId) {
        super(context, threadCount, defaultResId);
    }

    /** 站点 logo 的地址 */
    public static String getWebSiteNavLogoUrl(int siteId) {
        // Site id 7 gives serverUrl + "/images/siteLogo/7", with serverUrl read from the static
        // field at call time.
        return ServerConfig.serverUrl + "/images/siteLogo/" + siteId;
    }
}
