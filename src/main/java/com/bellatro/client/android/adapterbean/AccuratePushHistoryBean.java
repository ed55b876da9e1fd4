/*
 * Parses the history of accurate push sends from a server reply into adapter rows. fromJsonArray
 * takes the reply object, reads its "list" array and builds one bean per object entry. The
 * constructor copies each field, passing 0 or empty text as the default.
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 精准推送的一条历史记录 */
public class AccuratePushHistoryBean implements AbstractBaseAdapter.AdapterBean {
    public int id;
    public int type;
    public int productId;
    public int purchaseId;
    public String content = "";
    public long createTime;
    public int sendCount;

    public AccuratePushHistoryBean(JSONObject json) {
        id = JSONUtils.getInt(json, "id", 0);
        type = JSONUtils.getInt(json, "type", 0);
        productId = JSONUtils.getInt(json, "productId", 0);
        purchaseId = JSONUtils.getInt(json, "purchaseId", 0);
        // Only content is trimmed; the numeric fields are taken as read.
        content = JSONUtils.getString(json, "content", "").trim();
        createTime = JSONUtils.getLong(json, "createTime", 0);
        sendCount = JSONUtils.getInt(json, "sendCount", 0);
    }

    public static ArrayList<AccuratePushHistoryBean> fromJsonArray(Context context, JSONObject result) {
        // The "list" key is read from the reply object rather than from a bare array, with an
        // empty array passed as the default.
        JSONArray array = JSONUtils.getJSONArray(result, "list", JSONUtils.EMPTY_JSONARRAY);
        ArrayList<AccuratePushHistoryBean> list = new ArrayList<AccuratePushHistoryBean>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so the result may be shorter than
                // the array while keeping its order.
                if (item != null) {
                    list.add(new AccuratePushHistoryBean(item));
                }
            }
        }
        return list;
    }
}
