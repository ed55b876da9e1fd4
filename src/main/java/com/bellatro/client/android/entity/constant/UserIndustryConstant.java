/*
 * Keeps the person industry table as a flat map from industry code to IndustryUniteCode, filled
 * from the bundled person_industry JSON. It also keeps the list of codes that app_config lists
 * under weiShangIUCodes. The tree lives in parentIUCode: top-level entries have an empty parent,
 * and each child carries its parent's code. list rebuilds one level by scanning the map, and the
 * LinkedHashMap keeps the JSON order. Lookups trim their input and synchronize on the class.
 * Before initRawIndustry runs they find nothing.
 */
package com.bellatro.client.android.entity.constant;

import android.content.Context;

import com.quadavik.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 人脉（个人）行业表，来自 res/raw/person_industry.json
 */
public final class UserIndustryConstant {

    private static final Map<String, IndustryUniteCode> CODES = new LinkedHashMap<>();
    private static final ArrayList<String> WEI_SHANG_CODES = new ArrayList<>();
    private static boolean loaded;

    private UserIndustryConstant() {
    }

    /** 读入行业表；reload 为 false 时已读过则不再读 */
    public static synchronized void initRawIndustry(Context context, boolean reload) {
        if (loaded && !reload)
            return;
        CODES.clear();
        JSONArray first = RawConfig.readArray(context, R.raw.person_industry);
        for (int i = 0; i < first.length(); i++) {
            JSONObject item = first.optJSONObject(i);
            if (item == null)
                continue;
            String code = item.optString("iuCode");
            // Top-level entries get an empty parent code. list("") matches on that empty string to
            // return the first level.
            CODES.put(code, new IndustryUniteCode(code, item.optString("name"), "", item.optInt("count")));
            JSONArray children = item.optJSONArray("children");
            for (int j = 0; children != null && j < children.length(); j++) {
                JSONObject child = children.optJSONObject(j);
                String childCode = child.optString("iuCode");
                // If a child code equals an existing key, the new entry replaces the old value but
                // keeps the first key's place in the map order.
                CODES.put(childCode, new IndustryUniteCode(childCode, child.optString("name"), code, child.optInt("count")));
            }
        }
        WEI_SHANG_CODES.clear();
        JSONArray weiShang = RawConfig.readObject(context, R.raw.app_config).optJSONArray("weiShangIUCodes");
        for (int i = 0; weiShang != null && i < weiShang.length(); i++) {
            // Codes are stored as written in the file, and optString turns a non-string element
            // into its text.
            WEI_SHANG_CODES.add(weiShang.optString(i));
        }
        loaded = true;
    }

    /** 按编码找行业，找不到返回 null */
    public static synchronized IndustryUniteCode getIndustryUniteCode(String iuCode) {
        // The code is trimmed before lookup. A null code returns null without touching the map.
        return iuCode == null ? null : CODES.get(iuCode.trim());
    }

    /** 一级行业 */
    public static synchronized IndustryUniteCode[] getFirstIndustryCollection() {
        return list("");
    }

    /** 第一个一级行业 */
    public static synchronized IndustryUniteCode getFirstIndustryUniteCode() {
        IndustryUniteCode[] first = getFirstIndustryCollection();
        // Returns null when the table is empty or not yet loaded, so callers must check before
        // using the result.
        return first.length == 0 ? null : first[0];
    }

    /** 某行业的子行业 */
    public static synchronized IndustryUniteCode[] getIndustryCollection(String parentIUCode) {
        return list(parentIUCode);
    }

    /** 父编码为 parentIUCode 的行业；空串或 null 为一级行业 */
    public static synchronized IndustryUniteCode[] list(String parentIUCode) {
        // Null and whitespace-only parents both become "", so they select the top level. For
        // example, list(" 01 ") returns every entry whose parentIUCode is exactly "01", in table
        // order.
        String parent = parentIUCode == null ? "" : parentIUCode.trim();
        ArrayList<IndustryUniteCode> result = new ArrayList<>();
        for (IndustryUniteCode code : CODES.values()) {
            if (parent.equals(code.parentIUCode))
                result.add(code);
        }
        return result.toArray(new IndustryUniteCode[result.size()]);
    }

    /** 是否为微商行业 */
    public static boolean isWeiShang(IndustryUniteCode industry) {
        // A null industry is never a weishang industry. Otherwise the check uses the same code
        // rule as the String overload.
        return industry != null && isWeiShang(industry.iuCode);
    }

    /** 是否为微商行业 */
    public static synchronized boolean isWeiShang(String personIUCode) {
        // The argument is trimmed before the lookup, so " 123 " and "123" give the same answer.
        return personIUCode != null && WEI_SHANG_CODES.contains(personIUCode.trim());
    }
}
