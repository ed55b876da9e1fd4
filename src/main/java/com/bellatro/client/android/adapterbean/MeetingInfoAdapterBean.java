/*
 * Holds a meeting shown as a row in the user lists: it extends UserAdapterBean, fills its own
 * meeting fields from JSON, and sets the inherited mViewType to 4 so the shared adapter can tell
 * it from user rows. createList accepts either the array itself or an object holding it under
 * "list", and tags each bean with the meeting type of the list it goes into.
 */
package com.bellatro.client.android.adapterbean;

import com.bellatro.android.util.JSONUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 会议 (a meeting shown as a row of the user lists, view type 4) */
public class MeetingInfoAdapterBean extends UserAdapterBean {
    public int mId;
    public int mOrderId;
    public long mImChatGroupId;
    public int mImChatGroupMemberCount;
    public double mBuyPrice;
    public int mFlagStatus;
    public String mMeetingName = "";
    public String mMeetingPlace = "";
    public long mMeetingTime;
    public long mMeetingEndTime;
    public String mShowMeetingDataTimes = "";
    public String mStory = "";
    public double mLatitude;
    public double mLongitude;
    public String mOrganizer = "";
    /**
     * Not in the JSON; only createList sets it, so a bean built directly with the constructor
     * keeps 0.
     */
    public int mMeetingType;

    /**
     * The superclass fields come from UserAdapterBean's no-argument constructor; none of them is
     * read from this JSON.
     */
    public MeetingInfoAdapterBean(JSONObject json) {
        mId = JSONUtils.getInt(json, "id", 0);
        mOrderId = JSONUtils.getInt(json, "orderId", 0);
        mImChatGroupId = JSONUtils.getLong(json, "imChatGroupId", 0);
        mImChatGroupMemberCount = JSONUtils.getInt(json, "imChatGroupMemberCount", 0);
        mBuyPrice = JSONUtils.getDouble(json, "buyPrice", 0);
        mFlagStatus = JSONUtils.getInt(json, "flagStatus", 0);
        mMeetingName = JSONUtils.getString(json, "name", "").trim();
        mMeetingPlace = JSONUtils.getString(json, "place", "").trim();
        mMeetingTime = JSONUtils.getLong(json, "meetingTime", 0);
        mMeetingEndTime = JSONUtils.getLong(json, "meetingEndTime", 0);
        mShowMeetingDataTimes = JSONUtils.getString(json, "showMeetingDataTimes", "").trim();
        mStory = JSONUtils.getString(json, "story", "").trim();
        mLatitude = JSONUtils.getDouble(json, "latitude", 0);
        mLongitude = JSONUtils.getDouble(json, "longitude", 0);
        mOrganizer = JSONUtils.getString(json, "organizer", "").trim();
        // Set after the fields so the row is always treated as a meeting, whatever the superclass
        // set.
        mViewType = 4;
    }

    public String getOrganizer() {
        return mOrganizer;
    }

    /**
     * The meetings of a list reply's Result: an array of meetings, or an object holding them
     * under "list". meetingType is kept for the list the meetings are shown in.
     */
    public static ArrayList<MeetingInfoAdapterBean> createList(Object result, int meetingType) {
        // Example: a JSONArray is used as is; {"list":[...]} gives that array; null or any other
        // type gives an empty array and so an empty list.
        JSONArray array = result instanceof JSONArray ? (JSONArray) result
                : result instanceof JSONObject ? JSONUtils.getJSONArray((JSONObject) result, "list", JSONUtils.EMPTY_JSONARRAY)
                : JSONUtils.EMPTY_JSONARRAY;
        ArrayList<MeetingInfoAdapterBean> list = new ArrayList<MeetingInfoAdapterBean>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                MeetingInfoAdapterBean bean = new MeetingInfoAdapterBean(item);
                // Tagged after construction because the type belongs to the requesting list, not
                // to the JSON.
                bean.mMeetingType = meetingType;
                list.add(bean);
            }
        }
        return list;
    }
}
