/*
 * Records which contacts, by server id, a user has sent invitations to, in the sent_store table,
 * and reads those server ids back as one list per uid.
 */
package com.quadavik.db;

import android.content.ContentValues;

import java.util.List;

/** 已发送邀请的联系人 (by server id). */
public final class TempSendStore {

    private TempSendStore() {
    }

    public static void addSentServerId(long uid, long serverId) {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("server_id", serverId);
        LocalDatabase.get().insert("sent_store", null, values);
    }

    public static List<Long> getSentServerIds(long uid) {
        return LocalStores.longs("sent_store", "server_id", "uid = ?", String.valueOf(uid));
    }
}
