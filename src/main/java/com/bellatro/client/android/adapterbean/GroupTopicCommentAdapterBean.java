/*
 * Holds one comment on a group topic with the replies nested under it: the constructor maps the
 * comment's JSON fields and turns each object in "replies" into a ReplyItem. The replies list is
 * final and filled only in the constructor, so later changes must be made on the list itself.
 */
package com.bellatro.client.android.adapterbean;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 群话题的一条评论 (and the replies under it) */
public class GroupTopicCommentAdapterBean implements AbstractBaseAdapter.AdapterBean {
    public int mViewType;
    public int id;
    public int topicId;
    public long uid;
    public String uName = "";
    public String avatar = "";
    public int vAuth;
    public int member;
    public String content = "";
    /**
     * Epoch millis from the "createTime" key.
     */
    public long mCreateTimeMillis;
    /**
     * Final, so callers add or remove items rather than replacing the list.
     */
    public final ArrayList<ReplyItem> replies = new ArrayList<ReplyItem>();

    public GroupTopicCommentAdapterBean(JSONObject json) {
        id = JSONUtils.getInt(json, "id", 0);
        topicId = JSONUtils.getInt(json, "topicId", 0);
        uid = JSONUtils.getLong(json, "uid", 0);
        uName = JSONUtils.getString(json, "chineseName", "").trim();
        avatar = JSONUtils.getString(json, "avatar", "").trim();
        vAuth = JSONUtils.getInt(json, "vAuth", 0);
        member = JSONUtils.getInt(json, "member", 0);
        content = JSONUtils.getString(json, "content", "").trim();
        mCreateTimeMillis = JSONUtils.getLong(json, "createTime", 0);
        JSONArray replyArray = JSONUtils.getJSONArray(json, "replies", JSONUtils.EMPTY_JSONARRAY);
        // Entries of "replies" that are not objects are skipped, so replies.size() can be less
        // than the array's length.
        for (int i = 0; i < replyArray.length(); i++) {
            JSONObject reply = replyArray.optJSONObject(i);
            if (reply != null) {
                replies.add(new ReplyItem(reply));
            }
        }
    }

    /** 评论下的一条回复 */
    public static class ReplyItem {
        public int id;
        /**
         * The replier; toUid and toUserName name the user being replied to.
         */
        public long uid;
        public String replyUserName = "";
        public long toUid;
        public String toUserName = "";
        public String content = "";

        public ReplyItem(JSONObject json) {
            id = JSONUtils.getInt(json, "id", 0);
            uid = JSONUtils.getLong(json, "uid", 0);
            replyUserName = JSONUtils.getString(json, "chineseName", "").trim();
            toUid = JSONUtils.getLong(json, "toUid", 0);
            toUserName = JSONUtils.getString(json, "toName", "").trim();
            content = JSONUtils.getString(json, "content", "").trim();
        }
    }
}
