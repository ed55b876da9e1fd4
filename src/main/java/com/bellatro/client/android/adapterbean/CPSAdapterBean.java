/*
 * Parses comment, praise and spread notices from a JSON array. parseList builds one bean per
 * object entry, in order. The constructor copies who acted, what they did and which timeline item
 * they acted on.
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 评论、赞、转发(CPS)通知: 谁对我的哪条动态做了什么. */
public class CPSAdapterBean implements AbstractBaseAdapter.AdapterBean {
    public int mId;
    public long mUid;
    public String mName = "";
    public String mAvatar = "";
    /** comment, praise 或 spread */
    public String mType = "";
    public String mContent = "";
    public long mTimelineId;
    public long mCreateTime;

    public CPSAdapterBean(Context context, JSONObject json) {
        mId = JSONUtils.getInt(json, "id", 0);
        mUid = JSONUtils.getLong(json, "uid", 0);
        mName = JSONUtils.getString(json, "chineseName", "").trim();
        mAvatar = JSONUtils.getString(json, "avatar", "").trim();
        // Unlike the other text fields this one is not trimmed, so the value is kept exactly as
        // sent.
        mType = JSONUtils.getString(json, "type", "");
        mContent = JSONUtils.getString(json, "content", "").trim();
        // Read from the newsId key; it identifies the timeline item the notice points to.
        mTimelineId = JSONUtils.getLong(json, "newsId", 0);
        mCreateTime = JSONUtils.getLong(json, "createTime", 0);
    }

    public static ArrayList<CPSAdapterBean> parseList(Context context, JSONArray array, boolean flag) {
        // A null array gives an empty list, and entries that are not objects are skipped.
        ArrayList<CPSAdapterBean> list = new ArrayList<CPSAdapterBean>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new CPSAdapterBean(context, item));
                }
            }
        }
        return list;
    }
}
