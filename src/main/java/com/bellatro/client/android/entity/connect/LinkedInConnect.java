/*
 * Keeps one process-wide LinkedIn token and expiry and saves them per user in a linkedin_ plus uid
 * preferences file. isTokenValidate loads a user's stored pair into the singleton and checks it.
 * setExpiresIn plus keepAccessToken write the singleton's current pair back, and clear wipes both
 * copies. The URL builders and startLinkedInLogin set up the OAuth authorization-code flow, while
 * the network methods report failure through fail.
 */
package com.bellatro.client.android.entity.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.bellatro.android.exception.AppException;
import com.bellatro.client.android.service.ServiceCallback;
import com.quadavik.LinkedInLoginActivity;

/**
 * LinkedIn 凭证与接口。凭证按用户保存在本地；LinkedIn 接口在此环境不可达，请求以错误回调结束
 */
public final class LinkedInConnect {

    public static final String CLIENT_ID = "linkedin_client_id";
    public static final String REDIRECT_URL = "http://127.0.0.1/linkedin/callback";

    /**
     * Created lazily, under the class lock, by getInstance.
     */
    private static LinkedInConnect instance;

    /**
     * Shared by all users; isTokenValidate overwrites it with the pair of whichever uid was
     * checked last.
     */
    public String mAccessToken;
    /** 过期时间点（毫秒） */
    private long mExpiresTime;

    private LinkedInConnect() {
    }

    public static synchronized LinkedInConnect getInstance() {
        if (instance == null)
            instance = new LinkedInConnect();
        return instance;
    }

    public void setExpiresIn(long expiresIn) {
        // expiresIn is in seconds from now, e.g. 3600 gives now plus 3,600,000 ms. Zero or
        // negative stores 0, which isTokenValidate treats as expired.
        mExpiresTime = expiresIn > 0 ? System.currentTimeMillis() + expiresIn * 1000L : 0;
    }

    /** 授权页地址 */
    public static String getLinkedInLoginUrl() {
        // The state parameter is the current time in ms, and the redirect is URL-encoded while
        // CLIENT_ID is appended as is.
        return "https://www.linkedin.com/uas/oauth2/authorization?response_type=code&client_id=" + CLIENT_ID
                + "&state=" + System.currentTimeMillis() + "&redirect_uri=" + Uri.encode(REDIRECT_URL);
    }

    /** 用 code 换 token 的地址 */
    public static String getLinkedInTokenUrl(String code) {
        // The code is encoded so characters such as & or = cannot break the query.
        return "https://www.linkedin.com/uas/oauth2/accessToken?grant_type=authorization_code&code=" + Uri.encode(code)
                + "&redirect_uri=" + Uri.encode(REDIRECT_URL) + "&client_id=" + CLIENT_ID;
    }

    /** 打开 LinkedIn 授权页面 */
    public static void startLinkedInLogin(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, LinkedInLoginActivity.class);
        // Passes the calling activity's class name to the login screen as an extra.
        intent.putExtra("extra_stringClassNameForStart", activity.getClass().getName());
        activity.startActivityForResult(intent, requestCode);
    }

    private static SharedPreferences prefs(Context context, long uid) {
        // One preferences file per uid keeps each user's pair separate.
        return context.getSharedPreferences("linkedin_" + uid, Context.MODE_PRIVATE);
    }

    /** 该用户有未过期的 token（同时读到内存） */
    public static boolean isTokenValidate(Context context, long uid) {
        LinkedInConnect connect = getInstance();
        SharedPreferences prefs = prefs(context, uid);
        connect.mAccessToken = prefs.getString("access_token", null);
        connect.mExpiresTime = prefs.getLong("expires_time", 0);
        // Valid means a non-empty token and an expiry still in the future. A user with nothing
        // stored reads null and 0, which gives false.
        return connect.mAccessToken != null && connect.mAccessToken.length() > 0
                && connect.mExpiresTime > System.currentTimeMillis();
    }

    /** 保存当前 token 为该用户的 */
    public static void keepAccessToken(Context context, long uid) {
        LinkedInConnect connect = getInstance();
        // Writes whatever the singleton holds, so the token and setExpiresIn must be set first for
        // the saved pair to be current.
        prefs(context, uid).edit().putString("access_token", connect.mAccessToken)
                .putLong("expires_time", connect.mExpiresTime).apply();
    }

    public static void clear(Context context, long uid) {
        // Clears both the stored file and the in-memory pair, so a following isTokenValidate
        // returns false.
        prefs(context, uid).edit().clear().apply();
        getInstance().mAccessToken = null;
        getInstance().mExpiresTime = 0;
    }

    /** 用授权 code 换取 token */
    @SuppressWarnings("rawtypes")
    public void doGetLinkedInToken(Context context, String tokenUrl, ServiceCallback callback) {
        fail(callback);
    }

    /** 读取当前 LinkedIn 用户资料 */
    @SuppressWarnings("rawtypes")
    public void getMyProfileInfo(Context context, String accessToken, ServiceCallback callback) {
        fail(callback);
    }

    /** 分享一条内容 */
    @SuppressWarnings("rawtypes")
    public void shareContentToLinkedIn(Context context, String title, String comment, String description,
            String url, String imageUrl, ServiceCallback callback) {
        fail(callback);
    }

    @SuppressWarnings("rawtypes")
    private static void fail(ServiceCallback callback) {
        if (callback == null)
            return;
        // Runs onStart, onError and onComplete in that order on the caller's thread before
        // returning; a null callback is skipped.
        callback.onStart();
        callback.onError(new AppException("LinkedIn service is not reachable"));
        callback.onComplete();
    }
}
