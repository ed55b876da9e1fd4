/*
 * Answers whether praise_store holds a row for this uid, target and type.
 */
package com.quadavik.db;

import android.database.Cursor;

/** 已赞 / 已传播的记录 (type: what was praised, e.g. 2 a group topic). */
public final class PraiseOrSpreadStore {

    private PraiseOrSpreadStore() {
    }

    public static boolean hasPraised(long uid, long targetId, int type) {
        Cursor cursor = LocalDatabase.get().query("praise_store", new String[] { "uid" },
                "uid = ? AND target_id = ? AND type = ?",
                new String[] { String.valueOf(uid), String.valueOf(targetId), String.valueOf(type) }, null, null, null);
        try {
            // moveToFirst is true when at least one row matched. The value is taken before finally
            // closes the cursor.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
}
