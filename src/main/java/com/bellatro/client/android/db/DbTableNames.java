package com.bellatro.client.android.db;

/** 本地表名: one table per kind of row and signed-in user. */
public final class DbTableNames {

    private DbTableNames() {
    }

    /** e.g. UserAdapterBean and uid 12 give "UserAdapterBean_12". */
    public static String getTableName(Class<?> beanClass, long uid) {
        return beanClass.getSimpleName() + "_" + uid;
    }
}
