/*
 * Turns the earnings ranking in a result object into list rows. parseList takes the "list" array
 * and builds one row per JSON object with the user's uid, name, avatar, earning and rank.
 */
package com.bellatro.client.android.adapterbean;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 收益排行的一行 */
public class TopEarningRankAdapterBean implements AbstractBaseAdapter.AdapterBean {
    public long mUserUid;
    public String mUserName = "";
    public String mAvatar = "";
    public double mEarning;
    public int mRank;

    public TopEarningRankAdapterBean(JSONObject json) {
        mUserUid = JSONUtils.getLong(json, "uid", 0);
        mUserName = JSONUtils.getString(json, "chineseName", "").trim();
        mAvatar = JSONUtils.getString(json, "avatar", "").trim();
        // Earning is a double, and the rank is the server's own number, not the position in the
        // list.
        mEarning = JSONUtils.getDouble(json, "earning", 0);
        mRank = JSONUtils.getInt(json, "rank", 0);
    }

    public static ArrayList<TopEarningRankAdapterBean> parseList(JSONObject result) {
        JSONArray array = JSONUtils.getJSONArray(result, "list", JSONUtils.EMPTY_JSONARRAY);
        // Items that are not objects are skipped, so list positions can differ from mRank.
        ArrayList<TopEarningRankAdapterBean> list = new ArrayList<TopEarningRankAdapterBean>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new TopEarningRankAdapterBean(item));
                }
            }
        }
        return list;
    }
}
