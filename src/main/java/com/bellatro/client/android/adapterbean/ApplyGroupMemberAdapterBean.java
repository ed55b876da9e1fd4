/*
 * Holds one pending join request for a group, copied from a JSON record with its text trimmed.
 */
package com.bellatro.client.android.adapterbean;

import com.bellatro.android.util.JSONUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 申请入群的用户 */
public class ApplyGroupMemberAdapterBean extends MidAdapterBean {
    public long uid;
    public String name = "";
    public String avatar = "";
    public String reason = "";

    public ApplyGroupMemberAdapterBean(JSONObject json) {
        uid = JSONUtils.getLong(json, "uid", 0);
        // The display name comes from the chineseName key; a missing uid leaves uid at 0.
        name = JSONUtils.getString(json, "chineseName", "").trim();
        avatar = JSONUtils.getString(json, "avatar", "").trim();
        reason = JSONUtils.getString(json, "reason", "").trim();
    }
}
