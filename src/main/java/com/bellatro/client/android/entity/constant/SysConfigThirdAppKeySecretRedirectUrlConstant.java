/*
 * Loads the app key, secret and redirect address for each platform from the thirdApps object of
 * the bundled app_config JSON into a static map keyed by platform name. initRawData must run
 * before get, and until then get returns null for every name. Both methods are static
 * synchronized, so a reload cannot interleave with a lookup. The LinkedHashMap keeps the JSON key
 * order.
 */
package com.bellatro.client.android.entity.constant;

import android.content.Context;

import com.quadavik.R;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 第三方平台的 appKey、appSecret 与回调地址，来自 res/raw/app_config.json 的 thirdApps
 */
public final class SysConfigThirdAppKeySecretRedirectUrlConstant {

    /** 一个平台的配置 */
    public static class ThirdApp {
        public final String appKey;
        public final String appSecret;
        public final String redirectUrl;

        ThirdApp(String appKey, String appSecret, String redirectUrl) {
            this.appKey = appKey;
            this.appSecret = appSecret;
            this.redirectUrl = redirectUrl;
        }
    }

    private static final Map<String, ThirdApp> APPS = new LinkedHashMap<>();
    private static boolean loaded;

    private SysConfigThirdAppKeySecretRedirectUrlConstant() {
    }

    public static synchronized void initRawData(Context context, boolean reload) {
        // A repeat call with reload false does nothing. With reload true the map is cleared and
        // rebuilt, so entries removed from the file disappear.
        if (loaded && !reload)
            return;
        APPS.clear();
        JSONObject apps = RawConfig.readObject(context, R.raw.app_config).optJSONObject("thirdApps");
        if (apps != null) {
            for (Iterator<String> it = apps.keys(); it.hasNext();) {
                String name = it.next();
                JSONObject app = apps.optJSONObject(name);
                // Values under thirdApps that are not JSON objects are skipped. A missing string
                // field becomes an empty string through optString, never null.
                if (app != null)
                    APPS.put(name, new ThirdApp(app.optString("appKey"), app.optString("appSecret"),
                            app.optString("redirectUrl")));
            }
        }
        loaded = true;
    }

    /** 平台（qq、weibo、weixin）的配置，没有时返回 null */
    public static synchronized ThirdApp get(String name) {
        return APPS.get(name);
    }
}
