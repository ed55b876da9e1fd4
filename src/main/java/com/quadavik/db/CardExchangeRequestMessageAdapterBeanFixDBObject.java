/*
 * Reads and writes rows of card_request_store in the local database, matching one request by uid
 * and id together. The static methods fetch one user's requests within a time window, mark them
 * all read, or delete one request. An instance holds one row's values, and updateTypeOf changes
 * the state in both the object and its row.
 */
package com.quadavik.db;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 交换名片请求的本地记录: a request kept on the phone (its id, state mTypeOf, request time and
 * the request as JSON), merged into the request list by time.
 */
public class CardExchangeRequestMessageAdapterBeanFixDBObject {
    public final long uid;
    public final int id;
    /**
     * The only field that changes, and only through updateTypeOf, which also writes the new value
     * to the row.
     */
    public int typeOf;
    public final long requestTime;
    public final boolean isRead;
    /**
     * Never null: a json column that does not parse is read as an empty object.
     */
    public final JSONObject json;

    /**
     * Private, so instances come only from queryByRequestTime.
     */
    private CardExchangeRequestMessageAdapterBeanFixDBObject(long uid, int id, int typeOf, long requestTime, boolean isRead,
            JSONObject json) {
        this.uid = uid;
        this.id = id;
        this.typeOf = typeOf;
        this.requestTime = requestTime;
        this.isRead = isRead;
        this.json = json;
    }

    /** uid's records with minTime <= request time <= maxTime, newest first. */
    public static ArrayList<CardExchangeRequestMessageAdapterBeanFixDBObject> queryByRequestTime(long uid, long minTime,
            long maxTime) {
        ArrayList<CardExchangeRequestMessageAdapterBeanFixDBObject> list = new ArrayList<CardExchangeRequestMessageAdapterBeanFixDBObject>();
        // Both time bounds are inclusive. The projection order is the order of the
        // getInt/getLong/getString indices read below, so the two must change together.
        Cursor cursor = LocalDatabase.get().query("card_request_store",
                new String[] { "id", "type_of", "request_time", "is_read", "json" },
                "uid = ? AND request_time >= ? AND request_time <= ?",
                new String[] { String.valueOf(uid), String.valueOf(minTime), String.valueOf(maxTime) }, null, null,
                "request_time DESC");
        try {
            while (cursor.moveToNext()) {
                JSONObject json;
                try {
                    // A row with bad JSON is still returned, with an empty object, rather than
                    // dropped or failing the whole query.
                    json = new JSONObject(cursor.getString(4));
                } catch (JSONException e) {
                    json = new JSONObject();
                }
                list.add(new CardExchangeRequestMessageAdapterBeanFixDBObject(uid, cursor.getInt(0), cursor.getInt(1),
                        cursor.getLong(2), cursor.getInt(3) == 1, json));
            }
        } finally {
            // Closed in finally, so the cursor is released even if building a row throws.
            cursor.close();
        }
        return list;
    }

    public static void markAllAsRead(long uid) {
        ContentValues values = new ContentValues();
        // Changes only the rows; objects already built keep their isRead, since that field is
        // final.
        values.put("is_read", 1);
        LocalDatabase.get().update("card_request_store", values, "uid = ?", new String[] { String.valueOf(uid) });
    }

    public static void deleteById(long uid, int id) {
        LocalDatabase.get().delete("card_request_store", "uid = ? AND id = ?",
                new String[] { String.valueOf(uid), String.valueOf(id) });
    }

    /** Stores the request's new state. */
    public void updateTypeOf(long uid, int typeOf) {
        // The object is updated first. If no row matches uid and id, the update changes nothing,
        // but the object keeps the new state.
        this.typeOf = typeOf;
        ContentValues values = new ContentValues();
        values.put("type_of", typeOf);
        LocalDatabase.get().update("card_request_store", values, "uid = ? AND id = ?",
                new String[] { String.valueOf(uid), String.valueOf(id) });
    }
}
