package com.bellatro.client.android.db;

import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.quadavik.db.UserStore;

/** 本地保存的用户资料 (the friends of the last sync), by uid. */
public final class UserDao {

    private UserDao() {
    }

    /** The user with this uid, or null. */
    public static UserAdapterBean findUser(long uid) {
        return UserStore.find(uid);
    }
}
