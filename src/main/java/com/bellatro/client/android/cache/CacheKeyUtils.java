/*
 * Maps a url to its MD5 lowercase hex through FileNameHasher.hash.
 */
package com.bellatro.client.android.cache;

/**
 * 缓存键
 */
public final class CacheKeyUtils {

    private CacheKeyUtils() {
    }

    /** 地址对应的缓存键 */
    public static String toCacheKey(String url) {
        return FileNameHasher.hash(url);
    }
}
