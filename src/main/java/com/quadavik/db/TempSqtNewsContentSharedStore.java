package com.quadavik.db;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 资讯分享到群的记录: one record per text shared into a group, so the same text is not shared
 * there twice. Creating a record stores it.
 */
public class TempSqtNewsContentSharedStore {
    public final long uid;
    public final String content;
    public final long groupId;
    private long rowId;

    /** Records that uid shared content into groupId. */
    public TempSqtNewsContentSharedStore(long uid, String content, long groupId) {
        this.uid = uid;
        this.content = content;
        this.groupId = groupId;
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("group_id", groupId);
        values.put("content", content);
        rowId = LocalDatabase.get().insert("shared_news_store", null, values);
    }

    private TempSqtNewsContentSharedStore(long uid, String content, long groupId, long rowId) {
        this.uid = uid;
        this.content = content;
        this.groupId = groupId;
        this.rowId = rowId;
    }

    /** The record of uid sharing content into groupId, or null. */
    public static TempSqtNewsContentSharedStore findByContent(long uid, String content, long groupId) {
        Cursor cursor = LocalDatabase.get().query("shared_news_store", new String[] { "_id" },
                "uid = ? AND group_id = ? AND content = ?",
                new String[] { String.valueOf(uid), String.valueOf(groupId), content }, null, null, null);
        try {
            return cursor.moveToFirst() ? new TempSqtNewsContentSharedStore(uid, content, groupId, cursor.getLong(0)) : null;
        } finally {
            cursor.close();
        }
    }

    /** Drops the older records of the same share, keeping this one. */
    public void delete() {
        LocalDatabase.get().delete("shared_news_store", "uid = ? AND group_id = ? AND content = ? AND _id <> ?",
                new String[] { String.valueOf(uid), String.valueOf(groupId), content, String.valueOf(rowId) });
    }
}
