// Stand-in for the networkbench agent's NBSSQLiteInstrumentation: query is the SQLiteDatabase call it wraps.
package com.networkbench.agent.impl.instrumentation;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class NBSSQLiteInstrumentation {

    private NBSSQLiteInstrumentation() {
    }

    /** Same as {@link SQLiteDatabase#query(String, String[], String, String[], String, String, String)}. */
    public static Cursor query(SQLiteDatabase database, String table, String[] columns, String selection,
                               String[] selectionArgs, String groupBy, String having, String orderBy) {
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }
}
