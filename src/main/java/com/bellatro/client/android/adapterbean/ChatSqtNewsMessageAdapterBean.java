/*
 * Parses pushed news articles from a server reply into rows. createList reads the reply's "list"
 * array and builds one bean per object entry, copying ids, title, picture, link and send time.
 */
package com.bellatro.client.android.adapterbean;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 资讯消息: an article pushed to the user */
public class ChatSqtNewsMessageAdapterBean implements AbstractBaseAdapter.AdapterBean {
    public int mId;
    public int mInId;
    public int mSid;
    public int mWebSiteId;
    public String mTitle = "";
    public String mPic = "";
    public String mUrl = "";
    public long mSendTime;

    public ChatSqtNewsMessageAdapterBean(JSONObject json) {
        mId = JSONUtils.getInt(json, "id", 0);
        mInId = JSONUtils.getInt(json, "inId", 0);
        mSid = JSONUtils.getInt(json, "sid", 0);
        mWebSiteId = JSONUtils.getInt(json, "webSiteId", 0);
        mTitle = JSONUtils.getString(json, "title", "").trim();
        mPic = JSONUtils.getString(json, "pic", "").trim();
        // Trimmed like the other text fields, so stray spaces around the link are dropped.
        mUrl = JSONUtils.getString(json, "url", "").trim();
        mSendTime = JSONUtils.getLong(json, "sendTime", 0);
    }

    public static ArrayList<ChatSqtNewsMessageAdapterBean> createList(JSONObject result) {
        // Reads the "list" key of the reply object, passing an empty array as the default.
        JSONArray array = JSONUtils.getJSONArray(result, "list", JSONUtils.EMPTY_JSONARRAY);
        ArrayList<ChatSqtNewsMessageAdapterBean> list = new ArrayList<ChatSqtNewsMessageAdapterBean>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Entries that are not objects are skipped; the others keep their order.
                if (item != null) {
                    list.add(new ChatSqtNewsMessageAdapterBean(item));
                }
            }
        }
        return list;
    }
}
