package com.bellatro.client.android.db;

/**
 * 可在本地保存的实体：save() 把当前状态写入本地存储。
 */
public abstract class DbEntity {

    /** 写入本地存储 */
    public abstract void save();
}
