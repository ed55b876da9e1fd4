/*
 * Parses topic banners from JSON. The constructor reads each field with a 0 or "" fallback and
 * trims the strings. The parseList overloads build lists from either a bare array or a result
 * object's "specialList". The object overload and parseSpecialList both end in the array overload,
 * so null handling and the skipping of non-object entries happen in one place.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 专题: a banner put into a list at a row (mPosition, from 1). Type 3 is a big banner, 2 a small
 * one; the lists show no other type.
 */
public class SpecialBean implements AbstractBaseAdapter.AdapterBean {
    public int mId;
    public int mSpecialType;
    public int mPosition;
    public String mSpecialTitle = "";
    public String mSpecialPic = "";
    public String mSpecialLinkUrl = "";
    public int mPicWidth;
    public int mPicHeight;

    public SpecialBean(JSONObject json) {
        mId = JSONUtils.getInt(json, "id", 0);
        // The JSON key "type" feeds mSpecialType, and "position" feeds mPosition.
        mSpecialType = JSONUtils.getInt(json, "type", 0);
        mPosition = JSONUtils.getInt(json, "position", 0);
        mSpecialTitle = JSONUtils.getString(json, "title", "").trim();
        mSpecialPic = JSONUtils.getString(json, "pic", "").trim();
        mSpecialLinkUrl = JSONUtils.getString(json, "url", "").trim();
        // The picture size stays 0 when the server omits it.
        mPicWidth = JSONUtils.getInt(json, "picWidth", 0);
        mPicHeight = JSONUtils.getInt(json, "picHeight", 0);
    }

    public static ArrayList<SpecialBean> parseList(Context context, JSONArray array) {
        ArrayList<SpecialBean> list = new ArrayList<SpecialBean>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Entries that are not objects are skipped, and the rest keep the array's order.
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new SpecialBean(item));
                }
            }
        }
        return list;
    }

    /** From a Result object holding the specials under "specialList". */
    public static ArrayList<SpecialBean> parseList(Context context, JSONObject result) {
        // A result without "specialList" falls back to the empty array and so yields an empty
        // list.
        return parseList(context, JSONUtils.getJSONArray(result, "specialList", JSONUtils.EMPTY_JSONARRAY));
    }

    public static ArrayList<SpecialBean> parseSpecialList(Context context, JSONObject result) {
        // Delegates to the JSONObject overload, so both names return the same lists.
        return parseList(context, result);
    }
}
