/*
 * Keeps favorites as a static in-memory set of "uid:productId" keys, filled once from
 * favorite_store on first use. Adding touches only memory. saveToLocal replaces the table's whole
 * contents with the set inside one transaction. All public methods are synchronized on the class,
 * so the set and both flags are read and changed by one thread at a time.
 */
package com.quadavik.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

/**
 * 本地收藏记录: products favorited on one screen, so the lists can show the new state without
 * reloading. Kept in memory and written out by saveToLocal(); isChanged() tells whether there
 * is news since the last check.
 */
public final class ProductFavoriteLocaleTempStore {
    private static final Set<String> favorites = new HashSet<String>();
    private static boolean loaded;
    private static boolean changed;

    private ProductFavoriteLocaleTempStore() {
    }

    /**
     * Uid 7 and product 42 give "7:42". saveToLocal splits on ':' to get the two numbers back.
     */
    private static String key(long uid, int productId) {
        return uid + ":" + productId;
    }

    private static synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        Cursor cursor = LocalDatabase.get().query("favorite_store", new String[] { "uid", "product_id" }, null, null,
                null, null, null);
        try {
            while (cursor.moveToNext()) {
                favorites.add(key(cursor.getLong(0), cursor.getInt(1)));
            }
        } finally {
            cursor.close();
        }
    }

    public static synchronized void addFavoriteIds(long uid, int[] productIds) {
        load();
        for (int id : productIds) {
            // add is false for a key already present, so only a new favorite sets changed, and an
            // empty array leaves it as it was.
            if (favorites.add(key(uid, id))) {
                changed = true;
            }
        }
    }

    public static synchronized boolean isFavorited(long uid, int productId) {
        load();
        return favorites.contains(key(uid, productId));
    }

    /** Whether favorites were added since the last call. */
    public static synchronized boolean isChanged() {
        // Reading clears the flag, so when two callers check, only the first sees true.
        boolean result = changed;
        changed = false;
        return result;
    }

    public static synchronized void saveToLocal() {
        load();
        SQLiteDatabase db = LocalDatabase.get();
        db.beginTransaction();
        try {
            // Delete and reinsert share one transaction, so an exception rolls back and keeps the
            // previous rows.
            db.delete("favorite_store", null, null);
            for (String key : favorites) {
                String[] parts = key.split(":");
                ContentValues values = new ContentValues();
                values.put("uid", Long.parseLong(parts[0]));
                values.put("product_id", Integer.parseInt(parts[1]));
                db.insert("favorite_store", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
