/*
 * Holds the current QQ access token, openid and an absolute expiry time in static fields shared by
 * the whole process. setExpiresIn turns a relative seconds text into that expiry, and getExpiresIn
 * turns it back into seconds. commit writes all three values into a preferences file named after
 * the app user id.
 */
package com.bellatro.client.android.entity.connect;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * QQ 登录凭证：内存中的当前值，按用户保存在本地
 */
public final class TencentQQConnect {

    /** QQ 互联的应用 id */
    public static final String APP_ID = "100000000";

    public static String mAccessToken;
    public static String mOpenId;
    /** 过期时间点（毫秒） */
    private static long mExpiresTime;

    private TencentQQConnect() {
    }

    /** 设置有效秒数（文本） */
    public static void setExpiresIn(String expiresIn) {
        long seconds = 0;
        try {
            // Null or unparsable text counts as zero seconds and stores expiry 0. For example,
            // "7200" given at time T stores T + 7,200,000 ms.
            seconds = Long.parseLong(expiresIn == null ? "0" : expiresIn.trim());
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        mExpiresTime = seconds > 0 ? System.currentTimeMillis() + seconds * 1000L : 0;
    }

    /** 剩余有效秒数 */
    public static long getExpiresIn() {
        // Integer division truncates, so 1,500 ms left reports 1. A past expiry, or an expiry of
        // 0, reports 0.
        long left = (mExpiresTime - System.currentTimeMillis()) / 1000L;
        return left > 0 ? left : 0;
    }

    /** 把当前凭证保存为该用户的 */
    public static void commit(Context context, long uid) {
        // The file name includes the uid, so each user's token is kept in its own private file;
        // apply writes asynchronously.
        SharedPreferences.Editor editor = context.getSharedPreferences("tencent_qq_" + uid, Context.MODE_PRIVATE).edit();
        editor.putString("access_token", mAccessToken);
        editor.putString("openid", mOpenId);
        editor.putLong("expires_time", mExpiresTime);
        editor.apply();
    }
}
