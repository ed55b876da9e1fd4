/*
 * Builds per-user cache keys; uid 7, group 42 gives "/.u/7/group/42.json".
 */
package com.bellatro.client.android.service;

/**
 * 本地缓存文件的键（相对缓存目录的路径），按用户分开
 */
public final class CacheKeys {

    private CacheKeys() {
    }

    /** 群组详情的缓存 */
    public static String groupDetail(long uid, long groupId) {
        return "/.u/" + uid + "/group/" + groupId + ".json";
    }
}
