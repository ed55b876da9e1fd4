package com.bellatro.client.android.pojos;

import com.bellatro.android.util.JSONUtils;

import java.io.Serializable;

import org.json.JSONObject;

/** 群资料 */
public class GroupIntroBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public String name = "";
    public int type;
    public String notice = "";
    public String description = "";
    public long uid;
    public String avatar = "";
    public int mIconResId;

    public GroupIntroBean(JSONObject json) {
        id = JSONUtils.getInt(json, "id", 0);
        name = JSONUtils.getString(json, "name", "").trim();
        type = JSONUtils.getInt(json, "type", 0);
        notice = JSONUtils.getString(json, "notice", "").trim();
        description = JSONUtils.getString(json, "description", "").trim();
        uid = JSONUtils.getLong(json, "uid", 0);
        avatar = JSONUtils.getString(json, "avatar", "").trim();
    }
}
