/*
 * Keeps the current Weibo access token, Weibo uid and absolute expiry in static fields, and moves
 * them to and from a preferences file for each app user. readAccessToken overwrites the in-memory
 * values from that file, so isSessionValid, which calls it first, replaces whatever was set in
 * memory before. clear empties both the file and memory. Each request method ends in fail, which
 * logs a message and hands a WeiboException to the listener.
 */
package com.bellatro.client.android.entity.connect;

import android.content.Context;
import android.content.SharedPreferences;

import com.bellatro.android.util.LogUtils;

/**
 * 新浪微博凭证与接口。凭证按用户保存在本地；微博开放平台在此环境不可达，接口请求都以异常回调结束
 */
public final class WeiboConnect {

    public static final String WEIBO_KEY = "1000000000";
    public static final String WEIBO_REDIRECTURL = "https://api.weibo.com/oauth2/default.html";

    private static final String UNREACHABLE = "Weibo service is not reachable";

    public static String mAccessToken;
    public static long mWeiboUid;
    /** 过期时间点（毫秒） */
    private static long mExpiresTime;

    private WeiboConnect() {
    }

    /**
     * The file name combines a fixed prefix with the app user id, giving one file per user.
     */
    private static SharedPreferences prefs(Context context, long uid) {
        return context.getSharedPreferences("sina_weibo_" + uid, Context.MODE_PRIVATE);
    }

    public static void setExpiresIn(String expiresIn) {
        long seconds;
        try {
            // Null or non-numeric text becomes 0 and stores no expiry; "3600" given at time T
            // stores T + 3,600,000 ms.
            seconds = Long.parseLong(expiresIn == null ? "0" : expiresIn.trim());
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        mExpiresTime = seconds > 0 ? System.currentTimeMillis() + seconds * 1000L : 0;
    }

    /** 保存当前凭证为该用户的 */
    public static void keepAccessToken(Context context, long uid) {
        // Writes the in-memory values as they are; call setExpiresIn and set the token fields
        // before this.
        prefs(context, uid).edit().putString("access_token", mAccessToken).putLong("weibo_uid", mWeiboUid)
                .putLong("expires_time", mExpiresTime).apply();
    }

    /** 读出该用户保存的凭证到内存 */
    public static void readAccessToken(Context context, long uid) {
        SharedPreferences prefs = prefs(context, uid);
        // Absent keys fall back to a null token, uid 0 and expiry 0, which isSessionValid treats
        // as invalid.
        mAccessToken = prefs.getString("access_token", null);
        mWeiboUid = prefs.getLong("weibo_uid", 0);
        mExpiresTime = prefs.getLong("expires_time", 0);
    }

    /** 该用户有未过期的凭证（同时读到内存） */
    public static boolean isSessionValid(Context context, long uid) {
        readAccessToken(context, uid);
        // Needs a non-empty token and an expiry strictly later than now; an expiry of 0 always
        // fails.
        return mAccessToken != null && mAccessToken.length() > 0 && mExpiresTime > System.currentTimeMillis();
    }

    /** 清除该用户的凭证 */
    public static void clear(Context context, long uid) {
        // Memory is reset whatever user it belonged to, not only the user of this file.
        prefs(context, uid).edit().clear().apply();
        mAccessToken = null;
        mWeiboUid = 0;
        mExpiresTime = 0;
    }

    /** 发一条微博 */
    public static void shareStatusesUpdate(Context context, com.sina.weibo.sdk.net.WeiboParameters params,
            com.sina.weibo.sdk.net.RequestListener listener) {
        fail(listener);
    }

    /** 评论一条微博 */
    public static void shareCreateComment(Context context, com.sina.weibo.sdk.net.WeiboParameters params,
            com.sina.weibo.sdk.net.RequestListener listener) {
        fail(listener);
    }

    /** 读取当前微博用户资料 */
    public static void getMyWeiboInfo(Context context, com.sina.weibo.sdk.net.RequestListener listener) {
        fail(listener);
    }

    private static void fail(com.sina.weibo.sdk.net.RequestListener listener) {
        LogUtils.v("WeiboConnect", UNREACHABLE);
        // A null listener only gets the log line.
        if (listener != null)
            listener.onWeiboException(new com.sina.weibo.sdk.exception.WeiboException(UNREACHABLE));
    }
}
