/*
 * Builds share links of the form serverUrl/share/{type}/{channel}/{uid}[/{item}], optionally with
 * a url query parameter, and hands each one to a LinkCallback in two steps. First a new thread
 * runs the callback's background part, then a Handler runs geted with the link; the main looper's
 * handler is used when none is given. The request*, get* and fetch* methods differ only in the
 * segments and query they add and in the handler they use, and none of them contacts the server.
 * reportUserAction records an analytics event, and the get*ShareUrl methods return fixed share
 * addresses. ShareLinkHelper keeps static, process-wide state for one share flow, which
 * endTracking logs and then clears.
 */
package com.bellatro.client.android.helper;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.service.ServerConfig;

/**
 * 分享链接与行为统计：分享出去的链接带上来源（类型、渠道、用户），打开时服务端据此统计
 */
public final class StatisticsUtils {

    /**
     * deliver uses this handler when the caller passes none, so geted runs where it can touch
     * views.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StatisticsUtils() {
    }

    /** 取得分享链接后的回调：先在后台线程运行 doSomethingInBackground，再在主线程运行 geted */
    public abstract static class LinkCallback {
        public void doSomethingInBackground() {
        }

        public void geted(String link) {
        }
    }

    /** 分享链接：服务端 /share/{type}/{channel}/{uid}/{item}，来源在路径里，查询串留给使用者（如名片二维码以 AppId 开头） */
    static String buildShareLink(String type, String channel, long uid, String item) {
        // Uri.encode is applied to each segment, so a slash or space in type, channel or item
        // cannot split the path, and a null channel becomes an empty segment. Example: type
        // "card", channel null, uid 42 and item "x y" give serverUrl + "/share/card//42/x%20y".
        StringBuilder link = new StringBuilder(ServerConfig.serverUrl).append("/share/").append(Uri.encode(type));
        link.append('/').append(Uri.encode(channel == null ? "" : channel)).append('/').append(uid);
        // A null or empty item leaves the link ending at the uid.
        if (item != null && item.length() > 0)
            link.append('/').append(Uri.encode(item));
        return link.toString();
    }

    /** 先在后台运行回调的后台部分，再在主线程交给 geted */
    static void deliver(final String link, final LinkCallback callback) {
        deliver(link, callback, MAIN);
    }

    /** 先在后台运行回调的后台部分，再经 handler（null 为主线程）交给 geted */
    static void deliver(final String link, final LinkCallback callback, final Handler handler) {
        // Without a callback nothing is delivered and no thread is started.
        if (callback == null)
            return;
        // Each call starts its own thread. The link is already built, so only the callback's
        // background work runs here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An exception from the background part is logged and does not stop delivery:
                // geted still follows on the handler, or on MAIN when the handler is null.
                try {
                    callback.doSomethingInBackground();
                } catch (Exception e) {
                    LogUtils.printStackTrace(e);
                }
                (handler != null ? handler : MAIN).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.geted(link);
                    }
                });
            }
        }).start();
    }

    /** 分享某内容（itemsIdAndTypes 或原始地址）的链接 */
    public static void requestShareLink(ActivityHelper helper, String type, String channel, long uid, String item,
            LinkCallback callback) {
        deliver(buildShareLink(type, channel, uid, item), callback);
    }

    /** 分享某网址的链接：网址以 url 参数附上 */
    public static void requestShareLinkForUrl(ActivityHelper helper, String type, String channel, long uid, String url,
            String itemsIdAndTypes, LinkCallback callback) {
        String link = buildShareLink(type, channel, uid, itemsIdAndTypes);
        // The whole address becomes one encoded query value, so its own ? and & cannot turn into
        // parameters of the share link.
        if (url != null && url.length() > 0)
            link += "?url=" + Uri.encode(url);
        deliver(link, callback);
    }

    public static void requestShareLink(ActivityHelper helper, String type, String channel, long uid, String item,
            LinkCallback callback, Handler handler) {
        deliver(buildShareLink(type, channel, uid, item), callback, handler);
    }

    public static void requestShareLinkForUrl(ActivityHelper helper, String type, String channel, long uid, String url,
            String itemsIdAndTypes, LinkCallback callback, Handler handler) {
        String link = buildShareLink(type, channel, uid, itemsIdAndTypes);
        if (url != null && url.length() > 0)
            link += "?url=" + Uri.encode(url);
        deliver(link, callback, handler);
    }

    public static void requestInviteLink(ActivityHelper helper, String type, String channel, long uid, String source,
            LinkCallback callback, Handler handler) {
        deliver(buildShareLink(type, channel, uid, source), callback, handler);
    }

    public static void getShareLink(ActivityHelper helper, String type, String channel, long uid, String source,
            LinkCallback callback, Handler handler) {
        requestInviteLink(helper, type, channel, uid, source, callback, handler);
    }

    /** 邀请链接 */
    public static void requestInviteLink(ActivityHelper helper, String type, String channel, long uid, String source,
            LinkCallback callback) {
        deliver(buildShareLink(type, channel, uid, source), callback);
    }

    public static void getShareLink(ActivityHelper helper, String type, String channel, long uid, String source,
            LinkCallback callback) {
        requestInviteLink(helper, type, channel, uid, source, callback);
    }

    /** 记录用户行为（统计事件）；handler 可为 null */
    public static void reportUserAction(ActivityHelper helper, String type, String action, long uid, String target,
            Runnable then, Handler handler) {
        // The event is named type + "_" + action and carries target + ":" + uid. It is skipped
        // when there is no helper or activity, but then still runs.
        if (helper != null && helper.getActivity() != null)
            AnalyticsTracker.onEvent(helper.getActivity(), type + "_" + action, target + ":" + uid);
        if (then != null) {
            // With a handler, then runs later on that handler's thread; without one it runs at
            // once on the caller's thread.
            if (handler != null)
                handler.post(then);
            else
                then.run();
        }
    }

    /** 记录一条统计日志 */
    public static void logEvent(String category, String action) {
        LogUtils.v("Statistics", category + " " + action);
    }

    public static String getProductShareUrl(Object type) {
        // type is joined by its string form without encoding, so a null type gives "type=null".
        return ServerConfig.serverUrl + "/share/product?type=" + type;
    }

    public static String getPurchaseShareUrl(Object type) {
        return ServerConfig.serverUrl + "/share/purchase?type=" + type;
    }

    public static String getStatusShareUrl(Object type) {
        return ServerConfig.serverUrl + "/share/status?type=" + type;
    }

    public static String getProfileShareUrl() {
        return ServerConfig.serverUrl + "/share/profile";
    }

    public static String getProfileCardShareUrl() {
        return ServerConfig.serverUrl + "/share/profileCard";
    }

    public static String getSupplyDemandShareUrl() {
        return ServerConfig.serverUrl + "/share/sgq";
    }

    /** 一次分享流程中的计数 */
    public static class ShareLinkHelper {

        /** 本次分享成功的人数 */
        static int sharedCount;
        /** 本次交换名片的对象 */
        static Object cardExchangeTarget;
        /**
         * Either fetchShareLink overload sets this flag. Together with a positive sharedCount, it
         * decides whether endTracking logs.
         */
        static boolean tracking;

        /** 取一个网址的分享链接 */
        public static void fetchShareLink(Activity activity, String url, LinkCallback callback) {
            // The url is delivered unchanged; the flag only records that a share flow has started.
            tracking = true;
            deliver(url, callback);
        }

        public static void fetchShareLink(Activity activity, String url, LinkCallback callback, Handler handler) {
            tracking = true;
            deliver(url, callback, handler);
        }

        public static void recordCardExchange(Object target) {
            cardExchangeTarget = target;
        }

        public static void recordShareSuccess(int count) {
            // Counts add up across calls until endTracking or reset, so 2 and then 3 gives 5.
            sharedCount += count;
        }

        /** 结束本次统计 */
        public static void endTracking() {
            // Logs when a fetch started the flow or any share was counted. It then clears all
            // three fields in every case, so the next flow starts from zero.
            if (tracking || sharedCount > 0)
                LogUtils.v("Statistics", "share finished, shared " + sharedCount);
            reset();
        }

        public static void reset() {
            sharedCount = 0;
            cardExchangeTarget = null;
            tracking = false;
        }
    }
}
