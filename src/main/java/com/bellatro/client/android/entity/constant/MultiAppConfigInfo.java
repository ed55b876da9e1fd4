/*
 * Reads appId and the multiApp block of the app_config raw resource into static fields. These
 * cover the current app id held in App20Utils, the icon, theme colour and WeChat-pay flag, the
 * allowed person and product industry codes, five main-tab texts and icons, and eight grid icons.
 * A missing object or key falls back to an empty JSON object, an empty string or the default
 * shown, so every field is assigned on each load. Until the first load, the tab and grid fields
 * are null. Person codes are resolved through UserIndustryConstant on each call, and product names
 * through ProductIndustryConstantNew.
 */
package com.bellatro.client.android.entity.constant;

import android.content.Context;
import android.graphics.Color;

import com.quadavik.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 行业版应用的配置（图标、主题色、tab、可选行业），来自 res/raw/app_config.json 的 appId 与 multiApp
 */
public final class MultiAppConfigInfo {

    /** 应用图标地址 */
    public static String appIcon = "";
    /** 主题色 */
    public static int appThemeColor = Color.parseColor("#2D8CF0");
    /** 是否开放微信支付 */
    public static boolean WXPayEnable = true;

    /**
     * Raw code strings; they are handed out only as copies or as resolved objects.
     */
    private static final ArrayList<String> PERSON_IU_CODES = new ArrayList<>();
    private static final ArrayList<String> PRODUCT_IU_CODES = new ArrayList<>();
    private static boolean loaded;

    /** 主页五个 tab 的文字与图标地址 */
    public static final class MainTabConfigInfo {
        public static String tab1Text, tab2Text, tab3Text, tab4Text, tab5Text;
        public static String tab1Default, tab2Default, tab3Default, tab4Default, tab5Default;
        public static String tab1Highlight, tab2Highlight, tab3Highlight, tab4Highlight, tab5Highlight;
    }

    /** "我" 页面八个宫格的图标地址 */
    public static final class MeGridIcons {
        public static String icon1, icon2, icon3, icon4, icon5, icon6, icon7, icon8;
    }

    private MultiAppConfigInfo() {
    }

    public static synchronized void initRawIndustry(Context context, boolean reload) {
        if (loaded && !reload)
            return;
        JSONObject config = RawConfig.readObject(context, R.raw.app_config);
        // Written into App20Utils' package-private field; it is 0 when the key is absent.
        App20Utils.currentAppId = config.optInt("appId", 0);
        JSONObject multiApp = config.optJSONObject("multiApp");
        if (multiApp == null)
            multiApp = new JSONObject();
        appIcon = multiApp.optString("appIcon", "");
        try {
            // Color.parseColor throws IllegalArgumentException on text it cannot parse; the catch
            // then restores #2D8CF0.
            appThemeColor = Color.parseColor(multiApp.optString("appThemeColor", "#2D8CF0"));
        } catch (IllegalArgumentException e) {
            appThemeColor = Color.parseColor("#2D8CF0");
        }
        WXPayEnable = multiApp.optBoolean("WXPayEnable", true);
        // readCodes clears its target first, so a reload replaces the list rather than appending
        // to it, and a missing array leaves the list empty.
        readCodes(multiApp.optJSONArray("personIUCodes"), PERSON_IU_CODES);
        readCodes(multiApp.optJSONArray("productIUCodes"), PRODUCT_IU_CODES);

        JSONObject tab = multiApp.optJSONObject("mainTab");
        if (tab == null)
            tab = new JSONObject();
        MainTabConfigInfo.tab1Text = tab.optString("tab1Text", "");
        MainTabConfigInfo.tab2Text = tab.optString("tab2Text", "");
        MainTabConfigInfo.tab3Text = tab.optString("tab3Text", "");
        MainTabConfigInfo.tab4Text = tab.optString("tab4Text", "");
        MainTabConfigInfo.tab5Text = tab.optString("tab5Text", "");
        MainTabConfigInfo.tab1Default = tab.optString("tab1Default", "");
        MainTabConfigInfo.tab2Default = tab.optString("tab2Default", "");
        MainTabConfigInfo.tab3Default = tab.optString("tab3Default", "");
        MainTabConfigInfo.tab4Default = tab.optString("tab4Default", "");
        MainTabConfigInfo.tab5Default = tab.optString("tab5Default", "");
        MainTabConfigInfo.tab1Highlight = tab.optString("tab1Highlight", "");
        MainTabConfigInfo.tab2Highlight = tab.optString("tab2Highlight", "");
        MainTabConfigInfo.tab3Highlight = tab.optString("tab3Highlight", "");
        MainTabConfigInfo.tab4Highlight = tab.optString("tab4Highlight", "");
        MainTabConfigInfo.tab5Highlight = tab.optString("tab5Highlight", "");

        JSONObject icons = multiApp.optJSONObject("meGridIcons");
        if (icons == null)
            icons = new JSONObject();
        MeGridIcons.icon1 = icons.optString("icon1", "");
        MeGridIcons.icon2 = icons.optString("icon2", "");
        MeGridIcons.icon3 = icons.optString("icon3", "");
        MeGridIcons.icon4 = icons.optString("icon4", "");
        MeGridIcons.icon5 = icons.optString("icon5", "");
        MeGridIcons.icon6 = icons.optString("icon6", "");
        MeGridIcons.icon7 = icons.optString("icon7", "");
        MeGridIcons.icon8 = icons.optString("icon8", "");
        loaded = true;
    }

    private static void readCodes(JSONArray array, ArrayList<String> into) {
        into.clear();
        for (int i = 0; array != null && i < array.length(); i++) {
            // optString stores non-string entries as their text form.
            into.add(array.optString(i));
        }
    }

    /** 本应用可选的人脉行业 */
    public static synchronized ArrayList<IndustryUniteCode> getPersonIUCodes() {
        ArrayList<IndustryUniteCode> result = new ArrayList<>();
        for (String code : PERSON_IU_CODES) {
            // Codes with no match in UserIndustryConstant are dropped, so the result can be
            // shorter than the configured list.
            IndustryUniteCode industry = UserIndustryConstant.getIndustryUniteCode(code);
            if (industry != null)
                result.add(industry);
        }
        return result;
    }

    /** 本应用的产品行业编码 */
    public static synchronized ArrayList<String> getProductIUCodeArray() {
        // Returns a copy, so callers cannot change the stored codes.
        return new ArrayList<>(PRODUCT_IU_CODES);
    }

    /** 本应用的产品行业名称 */
    public static ArrayList<String> getProductIUCodeNameArray() {
        // Names come back in configured order, and codes unknown to the product table are skipped.
        return ProductIndustryConstantNew.getProductIndustryCodeNames(getProductIUCodeArray());
    }
}
