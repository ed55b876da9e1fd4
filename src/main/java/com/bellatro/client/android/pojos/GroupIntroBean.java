/*
 * Group profile built from JSON. Building it also records the group's type and name in
 * GroupConstant under its id and takes the group's icon resource from there. The Parcelable form
 * carries every field, the icon resource ID included, in one fixed order. Rebuilding from a Parcel
 * does not record anything in GroupConstant again.
 */
package com.bellatro.client.android.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.entity.constant.GroupConstant;

import org.json.JSONObject;

/** 群资料; passed to the intro tab as extra_groupIntroInfo. */
public class GroupIntroBean implements Parcelable {

    public int id;
    public String name = "";
    public int type;
    public String notice = "";
    public String description = "";
    public long uid;
    public String avatar = "";
    /**
     * Filled from GroupConstant.getGroupIconDrawableResouce in the JSON constructor, after the
     * type and name have been recorded.
     */
    public int mIconResId;

    public GroupIntroBean(JSONObject json) {
        id = JSONUtils.getInt(json, "id", 0);
        name = JSONUtils.getString(json, "name", "").trim();
        type = JSONUtils.getInt(json, "type", 0);
        notice = JSONUtils.getString(json, "notice", "").trim();
        description = JSONUtils.getString(json, "description", "").trim();
        uid = JSONUtils.getLong(json, "uid", 0);
        avatar = JSONUtils.getString(json, "avatar", "").trim();
        // A side effect of parsing: every GroupIntroBean built from JSON updates GroupConstant's
        // type and name for this id.
        GroupConstant.putGroupTypes(id, type);
        GroupConstant.putGroupNames(id, name);
        mIconResId = GroupConstant.getGroupIconDrawableResouce(id);
    }

    /**
     * Private, so instances come from a Parcel only through CREATOR; the field order matches
     * writeToParcel.
     */
    private GroupIntroBean(Parcel in) {
        id = in.readInt();
        name = in.readString();
        type = in.readInt();
        notice = in.readString();
        description = in.readString();
        uid = in.readLong();
        avatar = in.readString();
        mIconResId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(name);
        out.writeInt(type);
        out.writeString(notice);
        out.writeString(description);
        out.writeLong(uid);
        out.writeString(avatar);
        // Resource IDs are only meaningful inside the same app build, which holds when the Parcel
        // stays within the app.
        out.writeInt(mIconResId);
    }

    public static final Parcelable.Creator<GroupIntroBean> CREATOR = new Parcelable.Creator<GroupIntroBean>() {
        @Override
        public GroupIntroBean createFromParcel(Parcel in) {
            return new GroupIntroBean(in);
        }

        @Override
        public GroupIntroBean[] newArray(int size) {
            return new GroupIntroBean[size];
        }
    };
}
