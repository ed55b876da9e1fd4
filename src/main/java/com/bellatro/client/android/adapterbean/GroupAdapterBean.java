/*
 * Builds group list rows from server JSON and pairs each group with its unread count. parseList
 * walks the array and passes each object entry, together with the message centre, to the JSON
 * constructor. That constructor copies the group fields and asks the centre for the count. The
 * string constructor makes a section title row. fromJSONArray and fromJsonArray return the same
 * result as parseList.
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.message.MessageCentre;
import com.bellatro.client.android.service.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群列表的一行: a group (view type 0) or a section title (1, mGroupName is the title).
 * mMessageNumber is the group's unread count from the message centre.
 */
public class GroupAdapterBean implements AbstractBaseAdapter.AdapterBean {
    public int mViewType;
    public int mGroupId;
    public String mGroupName = "";
    public String mAvatar = "";
    public String mDescription = "";
    public int mType;
    public int mMemberCount;
    /** 1: the user is in the group */
    public int mState;
    /** 1: recommended */
    public int mRecommend;
    public boolean mIsNew;
    public int mMessageNumber;

    /** A section title. */
    public GroupAdapterBean(String title) {
        this.mViewType = 1;
        this.mGroupName = title;
    }

    public GroupAdapterBean(JSONObject json, MessageCentre messageCentre) {
        // groupId is read first and passed as the default for id, so a record that carries only
        // groupId still yields its id; when both keys are present, id wins.
        mGroupId = JSONUtils.getInt(json, "id", JSONUtils.getInt(json, "groupId", 0));
        mGroupName = JSONUtils.getString(json, "name", "").trim();
        mAvatar = JSONUtils.getString(json, "avatar", "").trim();
        mDescription = JSONUtils.getString(json, "description", "").trim();
        mType = JSONUtils.getInt(json, "type", 0);
        mMemberCount = JSONUtils.getInt(json, "memberCount", 0);
        mState = JSONUtils.getInt(json, "state", 0);
        mRecommend = JSONUtils.getInt(json, "recommend", 0);
        // Only exactly 1 counts as new; 0, 2 or a missing key all give false.
        mIsNew = JSONUtils.getInt(json, "isNew", 0) == 1;
        // Looked up once, at parse time. Without a message centre the count is 0, and a later
        // change in the centre is not seen until the list is parsed again.
        mMessageNumber = messageCentre != null ? messageCentre.getGroupMessageNumber(mGroupId) : 0;
    }

    /** The groups of array; user is the current user. */
    public static ArrayList<GroupAdapterBean> parseList(Context context, User user, MessageCentre messageCentre,
            JSONArray array) {
        ArrayList<GroupAdapterBean> list = new ArrayList<GroupAdapterBean>();
        // A null array gives an empty list; entries that are not objects are skipped and the rest
        // keep their order.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new GroupAdapterBean(item, messageCentre));
                }
            }
        }
        return list;
    }

    public static ArrayList<GroupAdapterBean> fromJSONArray(Context context, User user, MessageCentre messageCentre,
            JSONArray array) {
        return parseList(context, user, messageCentre, array);
    }

    public static ArrayList<GroupAdapterBean> fromJsonArray(Context context, User user, MessageCentre messageCentre,
            JSONArray array) {
        return parseList(context, user, messageCentre, array);
    }
}
