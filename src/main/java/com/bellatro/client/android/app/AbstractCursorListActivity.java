/*
 * Base for list screens backed by a private local database, which subclasses query into cursor.
 * Both are closed when the screen is destroyed.
 */
package com.bellatro.client.android.app;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

/**
 * 数据来自本地数据库的列表页：打开 {@link #getDatabaseName()} 数据库，子类用 {@link #database} 查询并把结果放在 {@link #cursor}；
 * 页面销毁时关闭两者
 */
public abstract class AbstractCursorListActivity extends AbstractListActivity {

    protected SQLiteDatabase database;
    protected Cursor cursor;

    /** 数据库文件名 */
    public abstract String getDatabaseName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Opened before super.onCreate, so the field is already set for anything the base class's
        // creation runs.
        database = openOrCreateDatabase(getDatabaseName(), Context.MODE_PRIVATE, null);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The cursor is closed before its database, and the field is cleared so no closed cursor
        // stays reachable.
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        cursor = null;
        if (database != null && database.isOpen())
            database.close();
        super.onDestroy();
    }
}
