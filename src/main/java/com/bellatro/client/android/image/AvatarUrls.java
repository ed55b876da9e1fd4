/*
 * Turns avatar values into loadable addresses. Complete addresses pass through trimmed; otherwise
 * the result is the server's per-user avatar path with the value as a version parameter.
 * build(String, Object) resolves a path against serverUrl, and the other short methods are
 * aliases.
 */
package com.bellatro.client.android.image;

import com.bellatro.client.android.service.ServerConfig;

/**
 * 头像地址：已是完整地址时不变；否则为服务端的 /images/avatar/{uid}，avatar 作为版本参数
 */
public final class AvatarUrls {

    private AvatarUrls() {
    }

    public static String getAvatarUrl(long uid, String avatar) {
        if (avatar != null) {
            String value = avatar.trim();
            if (value.startsWith("http://") || value.startsWith("https://") || value.startsWith("file://"))
                return value;
        }
        // When the value is not a full address, a uid of zero or less yields an empty string.
        if (uid <= 0)
            return "";
        String url = ServerConfig.serverUrl + "/images/avatar/" + uid;
        // Example: uid 7 with avatar " v2 " gives serverUrl + "/images/avatar/7?v=v2". A null or
        // blank avatar adds no query.
        if (avatar != null && avatar.trim().length() > 0)
            url += "?v=" + android.net.Uri.encode(avatar.trim());
        return url;
    }

    public static String buildAvatarUrl(long uid, String avatar) {
        return getAvatarUrl(uid, avatar);
    }

    public static String build(long uid, String avatar) {
        return getAvatarUrl(uid, avatar);
    }

    public static String get(long uid, String avatar) {
        return getAvatarUrl(uid, avatar);
    }

    /** 头像路径（已是完整地址或服务端相对路径）；style 为版本参数 */
    public static android.net.Uri build(String avatarPath, Object style) {
        if (avatarPath == null || avatarPath.trim().length() == 0)
            return android.net.Uri.EMPTY;
        String path = avatarPath.trim();
        // Here only http and https count as complete; any other path gets serverUrl and a single
        // joining slash.
        String url = path.startsWith("http://") || path.startsWith("https://") ? path
                : ServerConfig.serverUrl + (path.startsWith("/") ? "" : "/") + path;
        // The style is appended as s=..., joined with & when the address already has a query.
        return android.net.Uri.parse(style == null ? url : url + (url.contains("?") ? "&" : "?") + "s=" + style);
    }
}
