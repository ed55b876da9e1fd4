/*
 * Holds one group event row for a list adapter: the constructor reads a server JSON object,
 * parseList turns an array into beans, and createEmpty makes the placeholder row. Check-ins are
 * flattened into five fixed uid/avatar field pairs so a row can show up to five faces without a
 * nested list. eventTime and the Date mEventTime must agree, so setEventTime is the way to change
 * both. The bean is Parcelable, and writeToParcel and CREATOR must read and write fields in the
 * same order.
 */
package com.bellatro.client.android.adapterbean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/** 群活动: name, place, time, members (memberList: their uids joined with ",") and the first five who checked in */
public class GroupEventAdapterBean implements Parcelable, AbstractBaseAdapter.AdapterBean {

    /**
     * 0 for a normal event row; createEmpty sets 1 for the no-event row.
     */
    public int mViewType;
    public int id;
    public int groupId;
    public String name = "";
    public String description = "";
    public String address = "";
    public String city = "";
    public long createTime;
    public long eventTime;
    /**
     * Kept in step with eventTime by the JSON constructor and setEventTime; it is not written to
     * the parcel but rebuilt from eventTime when read back.
     */
    public Date mEventTime;
    public int memberCount;
    public String memberList = "";
    public long mCheckinUid0;
    public long mCheckinUid1;
    public long mCheckinUid2;
    public long mCheckinUid3;
    public long mCheckinUid4;
    public String mCheckinUid0Avatar = "";
    public String mCheckinUid1Avatar = "";
    public String mCheckinUid2Avatar = "";
    public String mCheckinUid3Avatar = "";
    public String mCheckinUid4Avatar = "";

    public GroupEventAdapterBean() {
    }

    public GroupEventAdapterBean(JSONObject json) {
        id = JSONUtils.getInt(json, "id", 0);
        groupId = JSONUtils.getInt(json, "groupId", 0);
        name = JSONUtils.getString(json, "name", "").trim();
        description = JSONUtils.getString(json, "description", "").trim();
        address = JSONUtils.getString(json, "address", "").trim();
        city = JSONUtils.getString(json, "city", "").trim();
        createTime = JSONUtils.getLong(json, "createTime", 0);
        eventTime = JSONUtils.getLong(json, "eventTime", 0);
        memberCount = JSONUtils.getInt(json, "memberCount", 0);
        memberList = JSONUtils.getString(json, "memberList", "").trim();
        // Built after eventTime is read; a missing "eventTime" gives 0 and so a Date at the epoch.
        mEventTime = new Date(eventTime);
        // "checkins": the first five users who checked in, as {uid, avatar}; -1 marks an empty slot.
        JSONArray checkins = JSONUtils.getJSONArray(json, "checkins", JSONUtils.EMPTY_JSONARRAY);
        // Slots start at -1 and "" so that, with fewer than five check-ins (say two), slots 2 to 4
        // stay -1/""; a check-in without "uid" gets 0, not -1.
        long[] uids = new long[] { -1, -1, -1, -1, -1 };
        String[] avatars = new String[] { "", "", "", "", "" };
        // Extra check-ins beyond the fifth are dropped, since there are only five field pairs.
        for (int i = 0; i < checkins.length() && i < 5; i++) {
            JSONObject checkin = checkins.optJSONObject(i);
            uids[i] = JSONUtils.getLong(checkin, "uid", 0);
            avatars[i] = JSONUtils.getString(checkin, "avatar", "");
        }
        mCheckinUid0 = uids[0];
        mCheckinUid1 = uids[1];
        mCheckinUid2 = uids[2];
        mCheckinUid3 = uids[3];
        mCheckinUid4 = uids[4];
        mCheckinUid0Avatar = avatars[0];
        mCheckinUid1Avatar = avatars[1];
        mCheckinUid2Avatar = avatars[2];
        mCheckinUid3Avatar = avatars[3];
        mCheckinUid4Avatar = avatars[4];
    }

    /**
     * Skips array entries that are not objects; a null array gives an empty list rather than null.
     */
    public static ArrayList<GroupEventAdapterBean> parseList(JSONArray array) {
        ArrayList<GroupEventAdapterBean> list = new ArrayList<GroupEventAdapterBean>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new GroupEventAdapterBean(item));
                }
            }
        }
        return list;
    }

    /** The row shown when a group has no event yet (view type 1). */
    public static GroupEventAdapterBean createEmpty() {
        GroupEventAdapterBean bean = new GroupEventAdapterBean();
        bean.mViewType = 1;
        return bean;
    }

    /**
     * Use this rather than assigning eventTime directly, or mEventTime would show the old time.
     */
    public void setEventTime(long time) {
        this.eventTime = time;
        this.mEventTime = new Date(time);
    }

    public void updateEventTime(long time) {
        setEventTime(time);
    }

    /** Passed to the detail screen as extra_groupEventInfoBean. */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Field order here is the wire format; createFromParcel must read in exactly this order
        // and with the same types.
        out.writeInt(mViewType);
        out.writeInt(id);
        out.writeInt(groupId);
        out.writeString(name);
        out.writeString(description);
        out.writeString(address);
        out.writeString(city);
        out.writeLong(createTime);
        out.writeLong(eventTime);
        out.writeInt(memberCount);
        out.writeString(memberList);
        // Always five entries, so createFromParcel can index 0 to 4 without checking the length.
        out.writeLongArray(new long[] {mCheckinUid0, mCheckinUid1, mCheckinUid2, mCheckinUid3, mCheckinUid4});
        out.writeStringArray(new String[] {mCheckinUid0Avatar, mCheckinUid1Avatar, mCheckinUid2Avatar,
                mCheckinUid3Avatar, mCheckinUid4Avatar});
    }

    public static final Parcelable.Creator<GroupEventAdapterBean> CREATOR = new Parcelable.Creator<GroupEventAdapterBean>() {
        @Override
        public GroupEventAdapterBean createFromParcel(Parcel in) {
            GroupEventAdapterBean bean = new GroupEventAdapterBean();
            bean.mViewType = in.readInt();
            bean.id = in.readInt();
            bean.groupId = in.readInt();
            bean.name = in.readString();
            bean.description = in.readString();
            bean.address = in.readString();
            bean.city = in.readString();
            bean.createTime = in.readLong();
            // Goes through setEventTime so mEventTime is rebuilt from the parcelled millis.
            bean.setEventTime(in.readLong());
            bean.memberCount = in.readInt();
            bean.memberList = in.readString();
            // Read in the same order they were written: the uid array before the avatar array.
            long[] uids = in.createLongArray();
            String[] avatars = in.createStringArray();
            bean.mCheckinUid0 = uids[0];
            bean.mCheckinUid1 = uids[1];
            bean.mCheckinUid2 = uids[2];
            bean.mCheckinUid3 = uids[3];
            bean.mCheckinUid4 = uids[4];
            bean.mCheckinUid0Avatar = avatars[0];
            bean.mCheckinUid1Avatar = avatars[1];
            bean.mCheckinUid2Avatar = avatars[2];
            bean.mCheckinUid3Avatar = avatars[3];
            bean.mCheckinUid4Avatar = avatars[4];
            return bean;
        }

        @Override
        public GroupEventAdapterBean[] newArray(int size) {
            return new GroupEventAdapterBean[size];
        }
    };
}
