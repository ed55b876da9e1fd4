/*
 * Loads one FabricAndAutoPartsCode per industry, with its parameter list, from the
 * fabricAndAutoParts array of the product_industry raw resource. It loads once unless reload is
 * true. getFabricAndAutoPartsCode picks the parameter set for the first of the given codes by
 * matching its prefix against each stored industry code, in file order.
 */
package com.bellatro.client.android.entity.constant;

import android.content.Context;

import com.quadavik.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 各行业的产品动态参数表，来自 res/raw/product_industry.json 的 fabricAndAutoParts
 */
public final class ProductFabricAndAutoPartsConstant {

    private static final ArrayList<FabricAndAutoPartsCode> CODES = new ArrayList<>();
    private static boolean loaded;

    private ProductFabricAndAutoPartsConstant() {
    }

    public static synchronized void initRawIndustry(Context context, boolean reload) {
        if (loaded && !reload)
            return;
        CODES.clear();
        JSONArray items = RawConfig.readObject(context, R.raw.product_industry).optJSONArray("fabricAndAutoParts");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null)
                continue;
            FabricAndAutoPartsCode code = new FabricAndAutoPartsCode(item.optString("iuCode"));
            JSONArray params = item.optJSONArray("params");
            for (int j = 0; params != null && j < params.length(); j++) {
                JSONObject param = params.optJSONObject(j);
                // valueType defaults to "optional" when absent, so only an explicit "required"
                // marks a field as mandatory.
                code.fabricAutoparts.add(new FabricAndAutoPartsCode.FabricAndAutoParts(param.optString("paramName"),
                        param.optString("paramValue"), param.optString("valueType", "optional"),
                        param.optString("placeHolder")));
            }
            CODES.add(code);
        }
        loaded = true;
    }

    /** 第一个行业编码所属行业的动态参数，没有时返回 null */
    public static synchronized FabricAndAutoPartsCode getFabricAndAutoPartsCode(Object industryCodes) {
        // Accepts every input form that toCodeList takes, but only the first code decides. For
        // example, "120305,1301" is matched by an entry "12" and never by "13".
        ArrayList<String> codes = ProductIndustryConstantNew.toCodeList(industryCodes);
        if (codes.isEmpty())
            return null;
        for (FabricAndAutoPartsCode code : CODES) {
            // An entry with an empty iuCode matches any code, so an earlier such entry hides later
            // ones.
            if (codes.get(0).startsWith(code.iuCode))
                return code;
        }
        return null;
    }
}
