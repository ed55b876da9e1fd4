/*
 * Turns LinkedIn contacts from JSON into list rows: the Weibo bean reads the shared fields, then
 * the trimmed "linkedInId" is added, and fromJSONArray maps a whole array.
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 领英的联系人 (shown like the Weibo list: user / friend / invited flags) */
public class LinkedInUserAdapterBean extends WeiboUserAdapterBean {
    public String mLinkedInId = "";

    public LinkedInUserAdapterBean(Context context, JSONObject json) {
        super(context, json);
        // A missing "linkedInId" leaves an empty string.
        mLinkedInId = JSONUtils.getString(json, "linkedInId", "").trim();
    }

    public static ArrayList<LinkedInUserAdapterBean> fromJSONArray(Context context, JSONArray array) {
        ArrayList<LinkedInUserAdapterBean> list = new ArrayList<LinkedInUserAdapterBean>();
        // A null array yields an empty list.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Entries that are not JSON objects are skipped.
                if (item != null) {
                    list.add(new LinkedInUserAdapterBean(context, item));
                }
            }
        }
        return list;
    }
}
