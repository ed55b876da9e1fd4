/*
 * Turns the server's JSON for a user who liked something into a list row. The constructor copies
 * the uid, name, avatar, authentication, member level and time, and fromJSONArray builds one row
 * per object of an array.
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 点赞的用户 */
public class PraiseAdapterBean implements AbstractBaseAdapter.AdapterBean {
    public long mUid;
    public String mName = "";
    public String mAvatar = "";
    public int mVAuth;
    public int mMember;
    public long mCreateTime;

    public PraiseAdapterBean(Context context, JSONObject json) {
        mUid = JSONUtils.getLong(json, "uid", 0);
        // Name and avatar are trimmed; each read passes JSONUtils a default of "" for text or 0
        // for numbers.
        mName = JSONUtils.getString(json, "chineseName", "").trim();
        mAvatar = JSONUtils.getString(json, "avatar", "").trim();
        mVAuth = JSONUtils.getInt(json, "vAuth", 0);
        mMember = JSONUtils.getInt(json, "member", 0);
        mCreateTime = JSONUtils.getLong(json, "createTime", 0);
    }

    public static ArrayList<PraiseAdapterBean> fromJSONArray(Context context, JSONArray array) {
        // Always returns a list, empty for a null array; entries that are not JSON objects
        // (optJSONObject gives null) are skipped, so the list can be shorter than the array.
        ArrayList<PraiseAdapterBean> list = new ArrayList<PraiseAdapterBean>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new PraiseAdapterBean(context, item));
                }
            }
        }
        return list;
    }
}
