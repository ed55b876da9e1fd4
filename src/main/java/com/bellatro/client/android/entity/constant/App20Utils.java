package com.bellatro.client.android.entity.constant;

/**
 * 当前是哪个应用：0 为综合版，大于 0 为某个行业版（配置见 res/raw/app_config.json 的 appId）
 */
public final class App20Utils {

    static int currentAppId;

    private App20Utils() {
    }

    public static int getCurrentAppId() {
        return currentAppId;
    }
}
