/*
 * An ImageLoader that shows name card images either from a url or from the current user's cached
 * card file, plus a static MD5 helper that the cache name classes use. displayImage with a card id
 * picks the source: an http or https value loads directly, and anything else is treated as a
 * picture hash whose cached file path is built from the signed-in uid, the card id and the hash.
 * The other display and load methods all forward to it.
 */
package com.bellatro.client.android.cache;

import android.content.Context;
import android.widget.ImageView;

import com.bellatro.client.android.imageloader.ImageLoader;
import com.bellatro.client.android.service.ServerConfig;

import java.io.File;
import java.security.MessageDigest;

/**
 * 名片图片的加载（本地缓存的名片图片，或图片地址），以及文件名哈希
 */
public class FileNameHasher extends ImageLoader {

    public FileNameHasher(Context context, int threadCount, int defaultResId) {
        super(context, threadCount, defaultResId);
    }

    /** 文字的 MD5（32 位小写十六进制）；null 为空串 */
    public static String hash(String text) {
        if (text == null)
            return "";
        try {
            // The text is encoded as UTF-8 so that the same string gives the same digest on every
            // device.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes negative bytes print as two digits; byte -1 becomes "ff"
                // rather than a sign-extended value.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            // If MD5 or UTF-8 is unavailable, the hex of String.hashCode is returned instead,
            // which is shorter and does not have a fixed length.
            return Integer.toHexString(text.hashCode());
        }
    }

    /**
     * 显示名片：picHashOrUrl 是图片地址时加载该地址，否则加载当前用户缓存中的该名片图片
     */
    public void displayImage(ImageView view, int defaultResId, long nameCardId, String picHashOrUrl, int width, int height) {
        if (picHashOrUrl != null && (picHashOrUrl.startsWith("http://") || picHashOrUrl.startsWith("https://"))) {
            displayImage(view, defaultResId, picHashOrUrl);
            return;
        }
        ServerConfig service = ServerConfig.getInstance(context);
        // With no signed-in user the uid is 0, so the lookup is for a file named with uid 0.
        long uid = service.getUser() == null ? 0 : service.getUser().uid;
        File file = service.getCacheFile(CacheFileNames.getNameCardImageFileName(uid, nameCardId, picHashOrUrl));
        // When getCacheFile returns null, a null path is handed to the loader.
        displayImage(view, defaultResId, file == null ? null : file.getPath());
    }

    public void displayNameCard(ImageView view, int defaultResId, long nameCardId, String picHash, int width, int height) {
        displayImage(view, defaultResId, nameCardId, picHash, width, height);
    }

    public void displayNameCardImage(ImageView view, int defaultResId, long nameCardId, String picHash, int width,
            int height) {
        displayImage(view, defaultResId, nameCardId, picHash, width, height);
    }

    public void loadNameCard(ImageView view, int defaultResId, long nameCardId, String picHash, int width, int height) {
        displayImage(view, defaultResId, nameCardId, picHash, width, height);
    }
}
