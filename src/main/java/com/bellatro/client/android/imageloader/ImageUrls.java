/*
 * Resolves product picture names to loadable addresses and loads them with the inherited
 * ImageLoader.
 */
package com.bellatro.client.android.imageloader;

import android.content.Context;

import com.bellatro.client.android.service.ServerConfig;

/**
 * 产品图片：图片地址的拼装与加载
 */
public class ImageUrls extends ImageLoader {

    public ImageUrls(Context context, int threadCount, int defaultResId) {
        super(context, threadCount, defaultResId);
    }

    /** 图片的完整地址：已是完整地址时不变，否则为服务端 /images/ 下的路径；空时为空串 */
    public static String getImageUrl(String pic) {
        if (pic == null || pic.trim().length() == 0)
            return "";
        String path = pic.trim();
        // Full addresses and absolute local paths stay unchanged. Any other name, such as "a.jpg",
        // becomes serverUrl + "/images/a.jpg".
        if (path.startsWith("http://") || path.startsWith("https://") || path.startsWith("file://")
                || path.startsWith("content://") || path.startsWith("/"))
            return path;
        return ServerConfig.serverUrl + "/images/" + path;
    }
}
