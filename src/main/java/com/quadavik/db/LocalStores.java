/*
 * Helpers for the local database's invitation tables, which have uid, group_id and target columns.
 * addInvite inserts one row, and invites reads back the targets for a uid and group through longs,
 * a one-column select returned as longs.
 */
package com.quadavik.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/** Shared queries of the invitation stores. */
final class LocalStores {

    private LocalStores() {
    }

    /**
     * where and args go to the query unchanged, with no ORDER BY, so the list order is whatever
     * SQLite returns.
     */
    static List<Long> longs(String table, String column, String where, String... args) {
        List<Long> list = new ArrayList<Long>();
        Cursor cursor = LocalDatabase.get().query(table, new String[] { column }, where, args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                list.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** Records that target was invited into group by uid. */
    static void addInvite(String table, long uid, long groupId, long target) {
        // Nothing checks for duplicates: inviting the same target twice adds two rows, and invites
        // then lists it twice.
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("group_id", groupId);
        values.put("target", target);
        LocalDatabase.get().insert(table, null, values);
    }

    static List<Long> invites(String table, long uid, long groupId) {
        return longs(table, "target", "uid = ? AND group_id = ?", String.valueOf(uid), String.valueOf(groupId));
    }
}
