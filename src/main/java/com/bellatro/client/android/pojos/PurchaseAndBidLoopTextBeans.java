/*
 * An ArrayList of rolling-text items built from a JSON array. Elements that are not objects are
 * skipped, and a null array gives an empty list. Each item keeps a type and a trimmed content
 * string, both final.
 */
package com.bellatro.client.android.pojos;

import com.bellatro.android.util.JSONUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 最新采购和报价的滚动文字 (from an array of {type, content}). */
public class PurchaseAndBidLoopTextBeans extends ArrayList<PurchaseAndBidLoopTextBeans.PurchaseAndBidLoopTextBean> {
    private static final long serialVersionUID = 1L;

    /** 一条: type 0 a purchase, 1 a bid, and its text. */
    public static class PurchaseAndBidLoopTextBean {
        public final int type;
        public final String content;

        public PurchaseAndBidLoopTextBean(JSONObject json) {
            // A missing type defaults to 0, so the item counts as a purchase.
            type = JSONUtils.getInt(json, "type", 0);
            content = JSONUtils.getString(json, "content", "").trim();
        }
    }

    public PurchaseAndBidLoopTextBeans(JSONArray array) {
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    add(new PurchaseAndBidLoopTextBean(item));
                }
            }
        }
    }
}
