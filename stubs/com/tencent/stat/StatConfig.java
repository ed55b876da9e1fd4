// Stand-in for the Tencent stat SDK's StatConfig: the statistics service is not served, so the settings have no effect.
package com.tencent.stat;

public final class StatConfig {

    private StatConfig() {
    }

    public static void setAppKey(String key) {
    }

    public static void setInstallChannel(String channel) {
    }

    public static void setDebugEnable(boolean enable) {
    }

    public static void setEnableStatService(boolean enable) {
    }
}
