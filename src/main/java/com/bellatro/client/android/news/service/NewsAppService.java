/*
 * Declares the news operations that the screens use: asynchronous server calls that report through
 * a ServiceCallback, lookups in the locally cached industry tree, and raw access to a byte cache
 * keyed by string.
 */
package com.bellatro.client.android.news.service;

import android.content.Context;

import com.bellatro.client.android.service.ServiceCallback;

import org.json.JSONObject;

import java.io.File;

/**
 * 资讯服务：行业资讯的列表、正文、点赞、收藏等调用，以及资讯用的本地缓存。
 * 调用走与应用服务相同的协议（见 ServerConfig）。
 */
public interface NewsAppService {

    /**
     * In NewsAppServiceImpl a successful reply is also cached, and getIndustryJsonObject and
     * initIndustryIcons depend on that cached reply.
     */
    void doGetIndustryTree(ServiceCallback<?> callback);

    void doGetTopAticles(int industryId, ServiceCallback<?> callback);

    void doGetCommonAticles(int industryId, int siteId, int plateId, int page, ServiceCallback<?> callback);

    void doGetSiteNews(int industryId, int siteId, int plateId, int page, ServiceCallback<?> callback);

    void doGetNewsContent(int industryId, int siteId, int plateId, int newsId, ServiceCallback<?> callback);

    void doPraiseNew(int industryId, int newsId, ServiceCallback<?> callback);

    void doReportNewsErrorInfo(int industryId, int siteId, int newsId, String articleName, ServiceCallback<?> callback);

    void doSaveArticle(int industryId, int contentId, ServiceCallback<?> callback);

    void doFeedback(String feedback, ServiceCallback<?> callback);

    void saveAdShowLog(Object adId, ServiceCallback<?> callback);

    /** 行业树中 id 为 industryId 的行业（含 id、name、websits），没有同步过或找不到时为 null */
    JSONObject getIndustryJsonObject(int industryId);

    /** 把行业树里各行业的图标取到本地缓存 */
    void initIndustryIcons(Context context);

    /** 记下一条资讯的阅读状态 */
    void storeNewsState(int industryId, int siteId, int plateId, int newsId, int state);

    String getAppDefaultHttpUserAgent();

    /**
     * The implementation forms cache keys for URLs with getHash, as it does for industry icons;
     * getCacheFile gives the file behind such a key.
     */
    byte[] getCache(String key);

    boolean putCache(String key, byte[] data);

    File getCacheFile(String key);

    String getHash(String text);

    void runOnBackstageThread(Runnable task);
}
