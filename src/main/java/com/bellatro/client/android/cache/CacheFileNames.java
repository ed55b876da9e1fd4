/*
 * Builds names for files in the app cache: a plain pattern for logos and name card images, and an
 * MD5 hex of the url for url-based files.
 */
package com.bellatro.client.android.cache;

/**
 * 应用缓存目录中各类文件的名字
 */
public final class CacheFileNames {

    private CacheFileNames() {
    }

    /** 公司 logo */
    public static String getCompanyLogoFileName(long companyId) {
        return "company_logo_" + companyId;
    }

    /** 某用户的一张名片图片 */
    public static String getNameCardImageFileName(long uid, long nameCardId, String picHash) {
        // For uid 12, card 3 and hash "ab" this gives "namecard_12_3_ab.jpg"; a null hash gives
        // "namecard_12_3_.jpg".
        return "namecard_" + uid + "_" + nameCardId + "_" + (picHash == null ? "" : picHash) + ".jpg";
    }

    public static String getNameCardImageName(long uid, long nameCardId, String picHash) {
        return getNameCardImageFileName(uid, nameCardId, picHash);
    }

    /** 地址对应的缓存文件名 */
    public static String toFileName(String url) {
        // Uses the same hash as CacheKeyUtils.toCacheKey, so a url's file name and its cache key
        // are equal.
        return FileNameHasher.hash(url);
    }
}
