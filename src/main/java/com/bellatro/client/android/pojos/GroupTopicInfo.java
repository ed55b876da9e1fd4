/*
 * Serializable group-topic record read from one JSON object: the topic, its author with contact
 * details, and its counters. Strings are trimmed and default to "", and numbers default to 0. The
 * author name comes from the "chineseName" key. The creation time is formatted once at parse time
 * into mShowCreateTimeText.
 */
package com.bellatro.client.android.pojos;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.analytics.DateFormatter;

import java.io.Serializable;

import org.json.JSONObject;

/** 群话题详情: the topic, its author (with contact data) and counters */
public class GroupTopicInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public int groupId;
    public String subject = "";
    public long uid;
    /**
     * Read from the JSON key "chineseName", not "uName".
     */
    public String uName = "";
    public String avatar = "";
    public int vAuth;
    public int member;
    public String company = "";
    public String job = "";
    public String mobile = "";
    public String email = "";
    public int praiseCount;
    public int replyCount;
    /**
     * Flags stored as ints; a missing key gives 0.
     */
    public int isJing;
    public int isTop;
    public long createTime;
    public String mShowCreateTimeText = "";

    public GroupTopicInfo(JSONObject json) {
        id = JSONUtils.getInt(json, "id", 0);
        groupId = JSONUtils.getInt(json, "groupId", 0);
        subject = JSONUtils.getString(json, "subject", "").trim();
        uid = JSONUtils.getLong(json, "uid", 0);
        uName = JSONUtils.getString(json, "chineseName", "").trim();
        avatar = JSONUtils.getString(json, "avatar", "").trim();
        vAuth = JSONUtils.getInt(json, "vAuth", 0);
        member = JSONUtils.getInt(json, "member", 0);
        company = JSONUtils.getString(json, "company", "").trim();
        job = JSONUtils.getString(json, "job", "").trim();
        mobile = JSONUtils.getString(json, "mobile", "").trim();
        email = JSONUtils.getString(json, "email", "").trim();
        praiseCount = JSONUtils.getInt(json, "praiseCount", 0);
        replyCount = JSONUtils.getInt(json, "replyCount", 0);
        isJing = JSONUtils.getInt(json, "isJing", 0);
        isTop = JSONUtils.getInt(json, "isTop", 0);
        createTime = JSONUtils.getLong(json, "createTime", 0);
        // Only a positive createTime is formatted; 0, which is also the value when the key is
        // missing, leaves the text empty.
        mShowCreateTimeText = createTime > 0 ? DateFormatter.formatDateTime(createTime) : "";
    }
}
