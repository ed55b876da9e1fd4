/*
 * Keeps each user's JSON in user_store, keyed by uid: save writes a batch, building a
 * UserAdapterBean from each object only to read its uid, and find rebuilds a bean from the stored
 * JSON.
 */
package com.quadavik.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellatro.client.android.adapterbean.UserAdapterBean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** Users kept on the phone (as JSON, by uid), for UserDao. */
public final class UserStore {

    private UserStore() {
    }

    public static UserAdapterBean find(long uid) {
        Cursor cursor = LocalDatabase.get().query("user_store", new String[] { "json" }, "uid = ?",
                new String[] { String.valueOf(uid) }, null, null, null);
        try {
            // A uid with no row skips this branch and ends at the null return.
            if (cursor.moveToFirst()) {
                return new UserAdapterBean(LocalDatabase.application(), new JSONObject(cursor.getString(0)), false);
            }
        } catch (JSONException e) {
            // a broken row counts as missing
        } finally {
            cursor.close();
        }
        return null;
    }

    static void save(List<JSONObject> users) {
        SQLiteDatabase db = LocalDatabase.get();
        for (JSONObject user : users) {
            UserAdapterBean bean = new UserAdapterBean(LocalDatabase.application(), user, false);
            ContentValues values = new ContentValues();
            values.put("uid", bean.mUid);
            values.put("json", user.toString());
            // Replace on conflict means saving a uid again overwrites its earlier JSON, so within
            // one list the last object for a uid wins.
            db.insertWithOnConflict("user_store", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }
}
