package com.quadavik.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库 (quadavik_local.db): the small stores of this package (search keywords, favorites,
 * sent invitations, shared news, card exchange requests, variables). Values always go in as
 * parameters. The stores are called without a Context, so the application's is used.
 */
final class LocalDatabase extends SQLiteOpenHelper {
    private static LocalDatabase instance;

    private LocalDatabase(Context context) {
        super(context, "quadavik_local.db", null, 1);
    }

    static synchronized SQLiteDatabase get() {
        if (instance == null) {
            instance = new LocalDatabase(application());
        }
        return instance.getWritableDatabase();
    }

    /** The running application (the stores' callers pass no Context). */
    static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE keyword_store (uid INTEGER, type INTEGER, word TEXT, time INTEGER)");
        db.execSQL("CREATE TABLE praise_store (uid INTEGER, target_id INTEGER, type INTEGER)");
        db.execSQL("CREATE TABLE favorite_store (uid INTEGER, product_id INTEGER)");
        db.execSQL("CREATE TABLE sent_store (uid INTEGER, server_id INTEGER)");
        db.execSQL("CREATE TABLE invite_friend_store (uid INTEGER, group_id INTEGER, target INTEGER)");
        db.execSQL("CREATE TABLE invite_contact_store (uid INTEGER, group_id INTEGER, target INTEGER)");
        db.execSQL("CREATE TABLE shared_news_store (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, group_id INTEGER, content TEXT)");
        db.execSQL("CREATE TABLE user_store (uid INTEGER PRIMARY KEY, json TEXT)");
        db.execSQL("CREATE TABLE card_request_store (uid INTEGER, id INTEGER, type_of INTEGER, request_time INTEGER, is_read INTEGER, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
