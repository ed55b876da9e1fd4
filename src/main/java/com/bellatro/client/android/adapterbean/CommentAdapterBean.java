/*
 * Parses comments with their replies from JSON. Each comment's constructor reads its "replies"
 * array and builds a ReplyBean for each object entry. Because ReplyBean runs the same constructor,
 * a reply's own "replies" array is parsed too. fromJSONArray builds the comment list and can drop
 * the replies afterwards.
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 会议/动态的一条评论 (typeOf: the list it is shown in) */
public class CommentAdapterBean implements AbstractBaseAdapter.AdapterBean {
    /**
     * Neither this field nor typeOf is set by parsing; both stay 0 unless the caller assigns them.
     */
    public int mViewType;
    public int typeOf;
    public int mCommentId;
    public long mUID;
    public String mUName = "";
    public String mAvatar = "";
    public int mVAuth;
    public int mMember;
    public String mContent = "";
    public long mCreateTime;
    /** 回复 (from "replies") */
    public final ArrayList<ReplyBean> mReplies = new ArrayList<ReplyBean>();

    public CommentAdapterBean(Context context, JSONObject json) {
        mCommentId = JSONUtils.getInt(json, "id", 0);
        mUID = JSONUtils.getLong(json, "uid", 0);
        mUName = JSONUtils.getString(json, "chineseName", "").trim();
        mAvatar = JSONUtils.getString(json, "avatar", "").trim();
        mVAuth = JSONUtils.getInt(json, "vAuth", 0);
        mMember = JSONUtils.getInt(json, "member", 0);
        mContent = JSONUtils.getString(json, "content", "").trim();
        mCreateTime = JSONUtils.getLong(json, "createTime", 0);
        // Replies are parsed before fromJSONArray decides whether to keep them, so they are built
        // even when they are later cleared.
        JSONArray replyArray = JSONUtils.getJSONArray(json, "replies", JSONUtils.EMPTY_JSONARRAY);
        for (int i = 0; i < replyArray.length(); i++) {
            JSONObject reply = replyArray.optJSONObject(i);
            if (reply != null) {
                mReplies.add(new ReplyBean(context, reply));
            }
        }
    }

    /** withReplies false leaves the replies out. */
    public static ArrayList<CommentAdapterBean> fromJSONArray(Context context, JSONArray array, boolean withReplies) {
        ArrayList<CommentAdapterBean> list = new ArrayList<CommentAdapterBean>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    CommentAdapterBean bean = new CommentAdapterBean(context, item);
                    if (!withReplies) {
                        // The list is final, so it is emptied in place rather than replaced.
                        bean.mReplies.clear();
                    }
                    list.add(bean);
                }
            }
        }
        return list;
    }

    /** 评论下的一条回复; mUID / mUName are the replier. */
    public static class ReplyBean extends CommentAdapterBean {
        public long mToUID;
        public String mToUName = "";

        /**
         * The superclass constructor fills the shared fields and the reply's own replies; the
         * target user comes from toUid and toName.
         */
        public ReplyBean(Context context, JSONObject json) {
            super(context, json);
            mToUID = JSONUtils.getLong(json, "toUid", 0);
            mToUName = JSONUtils.getString(json, "toName", "").trim();
        }
    }
}
