/*
 * Loads a map from person-industry codes to product-industry codes out of the person2product
 * object of the product_industry raw resource, in the order its keys iterator gives.
 * person2Product is a direct lookup. product2Person goes the other way by prefix and returns the
 * first person code whose product code starts the given one.
 */
package com.bellatro.client.android.entity.constant;

import android.content.Context;

import com.quadavik.R;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 人脉行业与产品行业的对应，来自 res/raw/product_industry.json 的 person2product
 */
public final class PersonIndustry2ProductIndustry {

    /**
     * Insertion order matters: product2Person returns the first matching entry in this order.
     */
    private static final Map<String, String> PERSON_TO_PRODUCT = new LinkedHashMap<>();
    private static boolean loaded;

    private PersonIndustry2ProductIndustry() {
    }

    public static synchronized void initIndustryMap(Context context, boolean reload) {
        if (loaded && !reload)
            return;
        PERSON_TO_PRODUCT.clear();
        JSONObject map = RawConfig.readObject(context, R.raw.product_industry).optJSONObject("person2product");
        if (map != null) {
            for (Iterator<String> it = map.keys(); it.hasNext();) {
                String key = it.next();
                PERSON_TO_PRODUCT.put(key, map.optString(key));
            }
        }
        loaded = true;
    }

    /** 人脉行业对应的产品行业编码，没有时为空串 */
    public static synchronized String person2Product(String personIUCode) {
        // The input is trimmed before the lookup; null or unmapped codes give an empty string.
        String code = personIUCode == null ? null : PERSON_TO_PRODUCT.get(personIUCode.trim());
        return code == null ? "" : code;
    }

    /** 产品行业（或其上级）对应的第一个人脉行业编码，没有时为空串 */
    public static synchronized String product2Person(String productIUCode) {
        if (productIUCode == null)
            return "";
        String code = productIUCode.trim();
        for (Map.Entry<String, String> entry : PERSON_TO_PRODUCT.entrySet()) {
            // The prefix match lets a deeper code find the person code mapped to one of its
            // parents. For example, with "01" mapped to "1203", the code "120305" returns "01".
            // Empty values are skipped, because every code starts with the empty string.
            if (entry.getValue().length() > 0 && code.startsWith(entry.getValue()))
                return entry.getKey();
        }
        return "";
    }
}
