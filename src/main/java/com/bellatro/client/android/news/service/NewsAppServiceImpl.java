/*
 * Implements the news service as one application-scoped instance over ServerConfig. Each server
 * call forwards a method name plus alternating parameter names and values; top articles and
 * article content go through callWithCache. The industry tree is the shared state: TreeKeeper
 * stores each successful reply's raw bytes in the cache, and getIndustryJsonObject and
 * initIndustryIcons reparse those bytes on every call, so neither sees anything until a tree reply
 * has been cached. The cache, hashing, user agent and background-thread methods pass straight
 * through.
 */
package com.bellatro.client.android.news.service;

import android.content.Context;

import com.bellatro.client.android.service.ServerConfig;
import com.bellatro.client.android.service.ServiceCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 资讯服务的实现：调用经由应用服务的通信入口，缓存用应用服务的缓存目录。
 * 行业树在每次成功取回后存入缓存 {@link #INDUSTRY_TREE_CACHE}，getIndustryJsonObject 从中查找。
 */
public class NewsAppServiceImpl implements NewsAppService {

    /**
     * The cache key for the raw reply bytes; TreeKeeper writes it and industryTree reads it.
     */
    static final String INDUSTRY_TREE_CACHE = "news/industryTree";

    private static NewsAppServiceImpl instance;

    private final Context context;
    private final ServerConfig service;

    private NewsAppServiceImpl(Context context) {
        this.context = context;
        this.service = ServerConfig.getInstance(context);
    }

    public static synchronized NewsAppService getServiceInstance(Context context) {
        if (instance == null) {
            instance = new NewsAppServiceImpl(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    @Override
    public void doGetIndustryTree(final ServiceCallback<?> callback) {
        // The callback is wrapped in TreeKeeper so that the reply is cached before the caller's
        // callback sees it.
        service.call("doGetIndustryTree", new TreeKeeper(callback));
    }

    @Override
    public void doGetTopAticles(int industryId, ServiceCallback<?> callback) {
        service.callWithCache("doGetTopAticles", callback, "industryId", industryId);
    }

    @Override
    public void doGetCommonAticles(int industryId, int siteId, int plateId, int page, ServiceCallback<?> callback) {
        // Parameter names and values alternate, so a new parameter is added as a name followed by
        // its value.
        service.call("doGetCommonAticles", callback, "industryId", industryId, "siteId", siteId,
                "plateId", plateId, "page", page);
    }

    @Override
    public void doGetSiteNews(int industryId, int siteId, int plateId, int page, ServiceCallback<?> callback) {
        service.call("doGetSiteNews", callback, "industryId", industryId, "siteId", siteId,
                "plateId", plateId, "page", page);
    }

    @Override
    public void doGetNewsContent(int industryId, int siteId, int plateId, int newsId, ServiceCallback<?> callback) {
        service.callWithCache("doGetNewsContent", callback, "industryId", industryId, "siteId", siteId,
                "plateId", plateId, "newsId", newsId);
    }

    @Override
    public void doPraiseNew(int industryId, int newsId, ServiceCallback<?> callback) {
        service.call("doPraiseNew", callback, "industryId", industryId, "newsId", newsId);
    }

    @Override
    public void doReportNewsErrorInfo(int industryId, int siteId, int newsId, String articleName,
                                      ServiceCallback<?> callback) {
        service.call("doReportNewsErrorInfo", callback, "industryId", industryId, "siteId", siteId,
                "newsId", newsId, "articleName", articleName);
    }

    @Override
    public void doSaveArticle(int industryId, int contentId, ServiceCallback<?> callback) {
        service.call("doSaveArticle", callback, "industryId", industryId, "contentId", contentId);
    }

    @Override
    public void doFeedback(String feedback, ServiceCallback<?> callback) {
        service.call("doFeedback", callback, "feedback", feedback);
    }

    @Override
    public void saveAdShowLog(Object adId, ServiceCallback<?> callback) {
        service.call("saveAdShowLog", callback, "adId", adId);
    }

    @Override
    public JSONObject getIndustryJsonObject(int industryId) {
        JSONArray tree = industryTree();
        // Returns null when no tree has been cached or the id is absent; the search also covers
        // nested children.
        return tree != null ? find(tree, industryId) : null;
    }

    @Override
    public void initIndustryIcons(Context context) {
        JSONArray tree = industryTree();
        // Only top-level industries are visited, and the loop ends at once when no tree is cached.
        for (int i = 0; tree != null && i < tree.length(); i++) {
            JSONObject industry = tree.optJSONObject(i);
            String icon = industry != null ? industry.optString("icon", "") : "";
            // The hash of the icon URL is its cache key, so an icon already on disk is not
            // downloaded again; an empty icon field is skipped.
            if (icon.length() == 0 || service.getCacheFile(service.getHash(icon)).isFile()) {
                continue;
            }
            try {
                // Downloads run one after another on the calling thread, so this method blocks and
                // must be called off the main thread, for example through runOnBackstageThread.
                HttpURLConnection conn = (HttpURLConnection) new URL(icon).openConnection();
                try {
                    // Only a 200 reply is cached. Other codes and exceptions leave the icon
                    // uncached, so a later call tries again.
                    if (conn.getResponseCode() == 200) {
                        service.putCache(service.getHash(icon), readAll(conn.getInputStream()));
                    }
                } finally {
                    conn.disconnect();
                }
            } catch (Exception e) {
                // 取不到的图标下次再取
            }
        }
    }

    @Override
    public void storeNewsState(int industryId, int siteId, int plateId, int newsId, int state) {
        // Industry 3, site 7, plate 0 and news 120 give key "3-7-0-120"; a later state for the
        // same article replaces the earlier one.
        context.getSharedPreferences("news_state", Context.MODE_PRIVATE).edit()
                .putInt(industryId + "-" + siteId + "-" + plateId + "-" + newsId, state).apply();
    }

    @Override
    public String getAppDefaultHttpUserAgent() {
        return service.getAppDefaultHttpUserAgent();
    }

    @Override
    public byte[] getCache(String key) {
        return service.getCache(key);
    }

    @Override
    public boolean putCache(String key, byte[] data) {
        return service.putCache(key, data);
    }

    @Override
    public File getCacheFile(String key) {
        return service.getCacheFile(key);
    }

    @Override
    public String getHash(String text) {
        return service.getHash(text);
    }

    @Override
    public void runOnBackstageThread(Runnable task) {
        service.runOnBackstageThread(task);
    }

    /** 缓存中的行业树（Result.industryTree） */
    private JSONArray industryTree() {
        byte[] cached = service.getCache(INDUSTRY_TREE_CACHE);
        if (cached == null) {
            return null;
        }
        try {
            // The cached bytes are the whole reply, with the tree at Result.industryTree; any
            // parse failure gives null instead of an exception.
            JSONObject reply = new JSONObject(new String(cached, "UTF-8"));
            JSONObject result = reply.optJSONObject("Result");
            return result != null ? result.optJSONArray("industryTree") : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The search is depth-first and checks each entry before its children, so in [{id:1,
     * children:[{id:5}]}, {id:5}] a search for 5 returns the child of 1.
     */
    private static JSONObject find(JSONArray tree, int id) {
        for (int i = 0; i < tree.length(); i++) {
            JSONObject o = tree.optJSONObject(i);
            if (o == null) {
                continue;
            }
            // The MIN_VALUE default keeps entries without an id from matching ordinary ids such as
            // 0.
            if (o.optInt("id", Integer.MIN_VALUE) == id) {
                return o;
            }
            JSONArray children = o.optJSONArray("children");
            JSONObject found = children != null ? find(children, id) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop; the finally block
            // closes the stream even when reading fails.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** 成功取回的行业树先存进缓存，再交给调用方的回调 */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private final class TreeKeeper implements ServiceCallback<Object> {
        // The target has a raw type so that the Object result can be passed to a callback of any
        // type parameter.
        private final ServiceCallback target;

        TreeKeeper(ServiceCallback<?> target) {
            this.target = target;
        }

        @Override
        public void onStart() {
            // Each event is forwarded only when a target was given, so the tree is still cached
            // when the callback is null.
            if (target != null) {
                target.onStart();
            }
        }

        @Override
        public void onFinish(Object result, ResponseInfo info) throws Exception {
            // Caching happens before the target runs, so the target's onFinish already finds the
            // new tree through getIndustryJsonObject. A failed reply or one without data leaves
            // the previously cached tree in place.
            if (info.isSuccess && info.data != null) {
                service.putCache(INDUSTRY_TREE_CACHE, info.data);
            }
            if (target != null) {
                target.onFinish(result, info);
            }
        }

        @Override
        public void onError(Exception e) {
            if (target != null) {
                target.onError(e);
            }
        }

        @Override
        public void onComplete() {
            if (target != null) {
                target.onComplete();
            }
        }
    }
}
