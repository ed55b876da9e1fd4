/*
 * Caches page data as one file per name under an app-private "page_cache" directory, with a
 * subdirectory for the current user's uid. write stores a byte array as is, or any other object as
 * the UTF-8 text of its toString, and deletes the file when given null. readText and
 * readJSONObject return null when there is no file, the file is empty, or it can't be read or
 * parsed. The other public methods only pass their arguments on to write or readJSONObject.
 */
package com.bellatro.client.android.helper;

import android.content.Context;

import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;

import org.json.JSONObject;

import java.io.File;

/**
 * 页面数据的文件缓存：按当前用户分目录保存接口应答，下次打开页面时先显示缓存
 */
public class FileDiskCacheHelper {

    /**
     * Looked up on every file access, so a change of current user switches to another directory at
     * once.
     */
    private final AbstractBaseActivity activity;

    public FileDiskCacheHelper(AbstractBaseActivity activity) {
        this.activity = activity;
    }

    /** 当前用户的缓存文件 */
    File getFile(String name) {
        // With no logged-in user, files go to directory "0".
        long uid = activity.getCurrentUser() == null ? 0 : activity.getCurrentUser().uid;
        // getDir returns the app-private directory, creating it if needed.
        File dir = new File(activity.getApplicationContext().getDir("page_cache", Context.MODE_PRIVATE), String.valueOf(uid));
        if (!dir.exists())
            dir.mkdirs();
        return new File(dir, name);
    }

    /** 保存内容（字节、文字或 JSON）；null 时删除缓存 */
    public boolean write(String name, Object content) {
        File file = getFile(name);
        // Null clears the cache entry; the result is false even when the delete succeeded.
        if (content == null) {
            file.delete();
            return false;
        }
        try {
            // A JSONObject is stored as its compact toString text; byte arrays are written
            // unchanged.
            byte[] data = content instanceof byte[] ? (byte[]) content : content.toString().getBytes("UTF-8");
            return IOUtils.writeFile(file, data);
        } catch (Exception e) {
            // Failures are logged and reported as false, not thrown.
            LogUtils.printStackTrace(e);
            return false;
        }
    }

    /** 读出文字，没有时为 null */
    public String readText(String name) {
        File file = getFile(name);
        // A missing file is a plain cache miss and is not logged.
        if (!file.isFile())
            return null;
        try {
            return new String(IOUtils.toByteArray(file), "UTF-8");
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
            return null;
        }
    }

    /** 读出 JSON 对象，没有或格式错误时为 null */
    public JSONObject readJSONObject(String name) {
        String text = readText(name);
        // An empty or whitespace-only file counts as no cache.
        if (text == null || text.trim().length() == 0)
            return null;
        try {
            // A corrupt file also yields null, so the caller's page just opens without cached
            // data.
            return new JSONObject(text);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
            return null;
        }
    }

    public boolean writeJSONObject(String name, JSONObject json) {
        return write(name, json);
    }

    public JSONObject getJSONObject(String name) {
        return readJSONObject(name);
    }

    public JSONObject readCache(String name) {
        return readJSONObject(name);
    }

    public JSONObject readJsonCache(String name) {
        return readJSONObject(name);
    }

    public boolean put(String name, Object content) {
        return write(name, content);
    }

    public boolean save(String name, Object content) {
        return write(name, content);
    }

    public boolean saveCache(String name, Object content) {
        return write(name, content);
    }

    public boolean saveToCache(String name, Object content) {
        return write(name, content);
    }

    public boolean writeCache(String name, Object content) {
        return write(name, content);
    }

    /** 某用户资料页的缓存 */
    public JSONObject getProfileCache(long uid) {
        // The viewed user's uid is part of the file name inside the current user's directory. For
        // example, current user 7 viewing user 42 uses "<page_cache>/7/.profile_42".
        return readJSONObject(".profile_" + uid);
    }

    /**
     * Uses the same name as getProfileCache, so the two pair up; null content deletes the entry.
     */
    public boolean saveProfileCache(long uid, Object content) {
        return write(".profile_" + uid, content);
    }

    public boolean saveUserProfile(long uid, Object content) {
        return saveProfileCache(uid, content);
    }
}
