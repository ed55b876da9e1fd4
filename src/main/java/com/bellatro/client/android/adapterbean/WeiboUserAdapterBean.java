/*
 * Parses one followed Weibo account into a row bean. The UserAdapterBean constructor, called with
 * false, reads the shared user fields first. Then the Weibo id, name and latest status id are read
 * as trimmed strings, and four membership and invite flags default to false. fromJSONArray builds
 * one bean per object entry of an array.
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.service.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 微博的关注用户: the server says whether each is a user here, a friend, or already invited. */
public class WeiboUserAdapterBean extends UserAdapterBean {
    public String mWeiboId = "";
    public String mName = "";
    public String mLatestWeiboStatusId = "";
    public boolean mIsRMTUser;
    public boolean mIsRMTFriend;
    public boolean mIsRMTUserInviteSent;
    public boolean mIsThirdPartUserInviteSent;

    public WeiboUserAdapterBean(Context context, JSONObject json) {
        super(context, json, false);
        mWeiboId = JSONUtils.getString(json, "weiboId", "").trim();
        mName = JSONUtils.getString(json, "name", "").trim();
        mLatestWeiboStatusId = JSONUtils.getString(json, "latestWeiboStatusId", "").trim();
        mIsRMTUser = JSONUtils.getBoolean(json, "isRMTUser", false);
        mIsRMTFriend = JSONUtils.getBoolean(json, "isRMTFriend", false);
        mIsRMTUserInviteSent = JSONUtils.getBoolean(json, "isRMTUserInviteSent", false);
        // The third-party invite flag comes from the key "isInviteSent", which does not match the
        // field name.
        mIsThirdPartUserInviteSent = JSONUtils.getBoolean(json, "isInviteSent", false);
    }

    /** The users of array; user is the current user. */
    public static ArrayList<WeiboUserAdapterBean> fromJSONArray(Context context, User user, JSONArray array) {
        // A null array gives an empty list. Entries that are not JSON objects are skipped, so the
        // list can be shorter than the array.
        ArrayList<WeiboUserAdapterBean> list = new ArrayList<WeiboUserAdapterBean>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new WeiboUserAdapterBean(context, item));
                }
            }
        }
        return list;
    }
}
