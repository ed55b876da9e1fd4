/*
 * Turns system notices from the server into message rows. The constructor copies the notice text,
 * link, time and the ids it refers to, plus the boolean flags that say which kind of target it
 * has. parseList walks an array, makes a group-join application into an
 * ApplyGroupMemberAdapterBean and any other notice into this class, and returns both as
 * MidAdapterBean.
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 系统通知: what it is about (user, supply/demand, meeting, group, invite...) and the link it opens */
public class SysNotifyMessageAdapterBean extends MidAdapterBean {
    public int mId;
    public String mTitle = "";
    public String mContent = "";
    public String mHref = "";
    public long mSendTime;
    public long mUid;
    public int mMeetingId;
    public int mGroupId;
    public boolean mRectype;
    public int mCustomerRec_id;
    public boolean mIsUser;
    public boolean mIsSDR;
    public boolean mIsSDRRecommend;
    public boolean mIsMeeting;
    public boolean mIsGroup;
    public boolean mIsInvite;
    public boolean mIsInviteMember;

    public SysNotifyMessageAdapterBean(Context context, JSONObject json) {
        mId = JSONUtils.getInt(json, "id", 0);
        mTitle = JSONUtils.getString(json, "title", "").trim();
        mContent = JSONUtils.getString(json, "content", "").trim();
        mHref = JSONUtils.getString(json, "href", "").trim();
        mSendTime = JSONUtils.getLong(json, "sendTime", 0);
        mUid = JSONUtils.getLong(json, "uid", 0);
        mMeetingId = JSONUtils.getInt(json, "meetingId", 0);
        mGroupId = JSONUtils.getInt(json, "groupId", 0);
        // rectype is an int in the JSON; only the value 1 makes mRectype true, so 0, 2 or a
        // missing key give false.
        mRectype = JSONUtils.getInt(json, "rectype", 0) == 1;
        mCustomerRec_id = JSONUtils.getInt(json, "customerRec_id", 0);
        mIsUser = JSONUtils.getBoolean(json, "isUser", false);
        mIsSDR = JSONUtils.getBoolean(json, "isSDR", false);
        mIsSDRRecommend = JSONUtils.getBoolean(json, "isSDRRecommend", false);
        mIsMeeting = JSONUtils.getBoolean(json, "isMeeting", false);
        mIsGroup = JSONUtils.getBoolean(json, "isGroup", false);
        mIsInvite = JSONUtils.getBoolean(json, "isInvite", false);
        mIsInviteMember = JSONUtils.getBoolean(json, "isInviteMember", false);
        // mViewType is the field inherited from MidAdapterBean; here it is taken from the notice's
        // own "viewType" key.
        mViewType = JSONUtils.getInt(json, "viewType", 0);
    }

    /** The notices of array; an application to join a group ("isApply") is an ApplyGroupMemberAdapterBean. */
    public static ArrayList<MidAdapterBean> parseList(Context context, JSONArray array) {
        ArrayList<MidAdapterBean> list = new ArrayList<MidAdapterBean>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    // The "isApply" flag decides the row class per item, so one list can mix both
                    // kinds; the application row is built from the item alone, without the
                    // context.
                    list.add(JSONUtils.getBoolean(item, "isApply", false) ? new ApplyGroupMemberAdapterBean(item)
                            : new SysNotifyMessageAdapterBean(context, item));
                }
            }
        }
        return list;
    }
}
