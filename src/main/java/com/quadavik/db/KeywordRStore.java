/*
 * Keeps search history in keyword_store, keyed by uid and search type. Saving first deletes the
 * same word, then inserts it with the current time, so a repeated search moves the word to the top
 * instead of adding a copy. Reads sort by time, newest first, with a limit. The bean-returning
 * methods wrap the same words, and both clear methods drop a type's whole history.
 */
package com.quadavik.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellatro.client.android.adapterbean.KeywordRStoreAdapterBean;

import java.util.ArrayList;
import java.util.List;

/** 搜索历史: the keywords a user searched, per search type, newest first. */
public final class KeywordRStore {

    private KeywordRStore() {
    }

    /** Records keyword (again) as the newest of its type. */
    public static void saveKeyword(long uid, int type, String keyword) {
        // Null, empty and all-whitespace keywords are ignored.
        if (keyword == null || keyword.trim().length() == 0) {
            return;
        }
        // Trimmed, so " shoes" and "shoes" are one entry. Matching in the delete is exact and
        // case-sensitive.
        String word = keyword.trim();
        SQLiteDatabase db = LocalDatabase.get();
        db.delete("keyword_store", "uid = ? AND type = ? AND word = ?",
                new String[] { String.valueOf(uid), String.valueOf(type), word });
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("type", type);
        values.put("word", word);
        // The time is in milliseconds and is the only sort key for reads.
        values.put("time", System.currentTimeMillis());
        db.insert("keyword_store", null, values);
    }

    /** The newest keywords (at most limit). */
    public static List<String> getKeywords(long uid, int type, int limit) {
        List<String> words = new ArrayList<String>();
        Cursor cursor = LocalDatabase.get().query("keyword_store", new String[] { "word" }, "uid = ? AND type = ?",
                new String[] { String.valueOf(uid), String.valueOf(type) }, null, null, "time DESC", String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                words.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return words;
    }

    public static List<KeywordRStoreAdapterBean> getRecentKeywords(long uid, int type, int limit) {
        List<KeywordRStoreAdapterBean> beans = new ArrayList<KeywordRStoreAdapterBean>();
        for (String word : getKeywords(uid, type, limit)) {
            beans.add(new KeywordRStoreAdapterBean(word));
        }
        return beans;
    }

    /**
     * Same result as getRecentKeywords.
     */
    public static List<KeywordRStoreAdapterBean> queryKeywords(long uid, int type, int limit) {
        return getRecentKeywords(uid, type, limit);
    }

    public static void clearKeywords(long uid, int type) {
        LocalDatabase.get().delete("keyword_store", "uid = ? AND type = ?",
                new String[] { String.valueOf(uid), String.valueOf(type) });
    }

    /**
     * Same as clearKeywords.
     */
    public static void deleteKeywords(long uid, int type) {
        clearKeywords(uid, type);
    }
}
