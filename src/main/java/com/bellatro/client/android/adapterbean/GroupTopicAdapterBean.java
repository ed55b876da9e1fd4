/*
 * Holds one group topic row: the constructor maps a server JSON object (author, content, counters,
 * last-reply author and comment) onto public fields, fromJSONArray builds a list of them, and
 * create makes a bean for a topic just posted by the given User. Fields ending in 2 describe the
 * last replier. lastReplyText is derived, so refreshLastReply must run whenever uName2 or
 * lastReplyComment changes.
 */
package com.bellatro.client.android.adapterbean;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.service.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 群话题: the topic, its counters and the last reply (uid2 / uName2 ... is the last replier) */
public class GroupTopicAdapterBean implements AbstractBaseAdapter.AdapterBean {
    public int mViewType;
    public int id;
    public int groupId;
    public long uid;
    public String uName = "";
    public String avatar = "";
    public int vAuth;
    public int member;
    public String content = "";
    public long createTime;
    public int praiseCount;
    public int replyCount;
    public String lastReplyComment = "";
    public long lastReplyTime;
    public long uid2;
    public String uName2 = "";
    public int vAuth2;
    public int member2;
    public String lastReplyText = "";

    public GroupTopicAdapterBean() {
    }

    public GroupTopicAdapterBean(JSONObject json) {
        id = JSONUtils.getInt(json, "id", 0);
        groupId = JSONUtils.getInt(json, "groupId", 0);
        uid = JSONUtils.getLong(json, "uid", 0);
        // The author name comes from the "chineseName" key.
        uName = JSONUtils.getString(json, "chineseName", "").trim();
        avatar = JSONUtils.getString(json, "avatar", "").trim();
        vAuth = JSONUtils.getInt(json, "vAuth", 0);
        member = JSONUtils.getInt(json, "member", 0);
        content = JSONUtils.getString(json, "content", "").trim();
        createTime = JSONUtils.getLong(json, "createTime", 0);
        praiseCount = JSONUtils.getInt(json, "praiseCount", 0);
        replyCount = JSONUtils.getInt(json, "replyCount", 0);
        lastReplyComment = JSONUtils.getString(json, "lastReplyComment", "").trim();
        lastReplyTime = JSONUtils.getLong(json, "lastReplyTime", 0);
        uid2 = JSONUtils.getLong(json, "lastReplyUid", 0);
        uName2 = JSONUtils.getString(json, "lastReplyName", "").trim();
        vAuth2 = JSONUtils.getInt(json, "lastReplyVAuth", 0);
        member2 = JSONUtils.getInt(json, "lastReplyMember", 0);
        // Must run after uName2 and lastReplyComment are read, since it builds lastReplyText from
        // them.
        refreshLastReply();
    }

    /**
     * Non-object entries are skipped; a null array yields an empty list.
     */
    public static ArrayList<GroupTopicAdapterBean> fromJSONArray(JSONArray array) {
        ArrayList<GroupTopicAdapterBean> list = new ArrayList<GroupTopicAdapterBean>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new GroupTopicAdapterBean(item));
                }
            }
        }
        return list;
    }

    /** A topic the current user has just published. */
    public static GroupTopicAdapterBean create(User user, int topicId, int groupId, String content) {
        GroupTopicAdapterBean bean = new GroupTopicAdapterBean();
        bean.id = topicId;
        bean.groupId = groupId;
        // avatar is not taken from the user, so it stays "" until set elsewhere.
        bean.uid = user.uid;
        bean.uName = user.chineseName;
        bean.vAuth = user.vAuth;
        bean.member = user.member;
        bean.content = content;
        bean.createTime = System.currentTimeMillis();
        // A new topic has no replies, so its last-reply time starts at the post time and
        // lastReplyText stays "".
        bean.lastReplyTime = bean.createTime;
        return bean;
    }

    /** Rebuilds lastReplyText ("name: comment") from the last reply fields. */
    public void refreshLastReply() {
        // Example: uName2 "Li", comment "ok" gives "Li: ok"; no name gives "ok"; an empty comment
        // gives "" even when a name is set.
        if (lastReplyComment == null || lastReplyComment.length() == 0) {
            lastReplyText = "";
        } else if (uName2 != null && uName2.length() > 0) {
            lastReplyText = uName2 + ": " + lastReplyComment;
        } else {
            lastReplyText = lastReplyComment;
        }
    }
}
