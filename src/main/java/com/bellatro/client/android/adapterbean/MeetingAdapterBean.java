/*
 * Holds one meeting list row: the constructor reads id, name, place, time and picture from a
 * server JSON object, and fromJSONArray builds a list from an array. parseMeetings is the same as
 * fromJSONArray.
 */
package com.bellatro.client.android.adapterbean;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 会议列表的一行 */
public class MeetingAdapterBean implements AbstractBaseAdapter.AdapterBean {
    public int mMeetingId;
    public String mMeetingName = "";
    public String mMeetingPlace = "";
    /**
     * Read with getLong from "meetingTime", defaulting to 0.
     */
    public long mMeetingTime;
    public String mPic = "";

    public MeetingAdapterBean(JSONObject json) {
        mMeetingId = JSONUtils.getInt(json, "id", 0);
        mMeetingName = JSONUtils.getString(json, "name", "").trim();
        mMeetingPlace = JSONUtils.getString(json, "place", "").trim();
        mMeetingTime = JSONUtils.getLong(json, "meetingTime", 0);
        mPic = JSONUtils.getString(json, "pic", "").trim();
    }

    /**
     * Non-object entries are skipped and a null array yields an empty list.
     */
    public static ArrayList<MeetingAdapterBean> fromJSONArray(JSONArray array) {
        ArrayList<MeetingAdapterBean> list = new ArrayList<MeetingAdapterBean>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new MeetingAdapterBean(item));
                }
            }
        }
        return list;
    }

    public static ArrayList<MeetingAdapterBean> parseMeetings(JSONArray array) {
        return fromJSONArray(array);
    }
}
