/*
 * Builds a product-list row showing an article. The ProductAdapterBean constructor parses the
 * shared fields first, then the title, link and image are read with a "" fallback and trimmed.
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 瀑布流里的资讯 (a product-list row showing an article) */
public class WaterfallNewsBean extends ProductAdapterBean {
    public String mTitle = "";
    public String mUrl = "";
    public String mImage = "";

    public WaterfallNewsBean(Context context, JSONObject json) {
        super(context, json);
        mTitle = JSONUtils.getString(json, "title", "").trim();
        mUrl = JSONUtils.getString(json, "url", "").trim();
        mImage = JSONUtils.getString(json, "image", "").trim();
    }
}
