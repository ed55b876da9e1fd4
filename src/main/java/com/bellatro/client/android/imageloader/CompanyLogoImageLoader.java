/*
 * Shows a company's logo through the inherited ImageLoader. It prefers a non-empty cached file
 * named for the company id and otherwise uses the server logo address.
 */
package com.bellatro.client.android.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bellatro.client.android.cache.CacheFileNames;
import com.bellatro.client.android.service.ServerConfig;

import java.io.File;

/**
 * 公司 logo：先用本地缓存中上传过的 logo，没有时从服务端取
 */
public class CompanyLogoImageLoader extends ImageLoader {

    public CompanyLogoImageLoader(Context context, int threadCount, int defaultResId) {
        super(context, threadCount, defaultResId);
    }

    /** 公司 logo 的地址 */
    public static String getLogoUrl(long companyId) {
        return ServerConfig.serverUrl + "/images/companyLogo/" + companyId;
    }

    public void displayLogo(ImageView view, int defaultResId, long companyId) {
        File local = ServerConfig.getInstance(context).getCacheFile(CacheFileNames.getCompanyLogoFileName(companyId));
        // A local path is passed as is, and ImageLoader reads it straight from disk. A missing or
        // empty file falls back to the URL, which ImageLoader saves to its disk cache after
        // downloading.
        if (local != null && local.isFile() && local.length() > 0)
            displayImage(view, defaultResId, local.getPath());
        else
            displayImage(view, defaultResId, getLogoUrl(companyId));
    }
}
