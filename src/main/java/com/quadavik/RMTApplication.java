/*
 * Application object that owns one lazily created location client and keeps the accurate-push tip
 * state in private shared preferences.
 */
package com.quadavik;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.location.LocationClient;

/**
 * 应用对象：持有定位客户端与少量全局状态
 */
public class RMTApplication extends Application {

    private static final String PREFS_NAME = "rmt_application";
    private static final String KEY_ACCURATE_PUSH_TIP_STATE = "accurate_push_tip_state";

    /** 定位客户端，由 initLocation / initLocationClient 创建 */
    public LocationClient locationClient;

    /** 创建定位客户端（只创建一次） */
    public void initLocation() {
        // The null check stops repeated calls, from either init method, from creating a second
        // client.
        if (locationClient == null)
            locationClient = new LocationClient(getApplicationContext());
    }

    /** 同 {@link #initLocation()} */
    public void initLocationClient() {
        initLocation();
    }

    /** 精准推送提示状态：0 为尚未提示，-1 为已提示 */
    public int getAccuratePushTipState() {
        // Returns 0 when nothing has been stored yet.
        return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(KEY_ACCURATE_PUSH_TIP_STATE, 0);
    }

    public void setAccuratePushTipState(int state) {
        SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_ACCURATE_PUSH_TIP_STATE, state);
        // apply writes to disk in the background, but a read made right after still sees the new
        // value from memory.
        editor.apply();
    }
}
