/*
 * Loads the sales-bonus discount and two seller tip texts from the app_config raw resource into
 * static fields. It reads the file once, or again when reload is true. Missing keys give a
 * discount of 1.0 and empty texts.
 */
package com.bellatro.client.android.entity.constant;

import android.content.Context;

import com.quadavik.R;

import org.json.JSONObject;

/**
 * 业务参数（销售奖金折扣与提示文案），来自 res/raw/app_config.json
 */
public final class AppConfig {

    /** 卖家所设销售奖金实际给到推广人的比例 */
    public static double sellMoneyDiscount = 1.0;
    public static String sellMoneyTipSeller1 = "";
    public static String sellMoneyTipSeller2 = "";

    private static boolean loaded;

    private AppConfig() {
    }

    public static synchronized void initAppConfig(Context context, boolean reload) {
        // synchronized together with the loaded flag makes concurrent first calls read the file
        // only once.
        if (loaded && !reload)
            return;
        JSONObject config = RawConfig.readObject(context, R.raw.app_config);
        sellMoneyDiscount = config.optDouble("sellMoneyDiscount", 1.0);
        sellMoneyTipSeller1 = config.optString("sellMoneyTipSeller1", "");
        sellMoneyTipSeller2 = config.optString("sellMoneyTipSeller2", "");
        loaded = true;
    }
}
