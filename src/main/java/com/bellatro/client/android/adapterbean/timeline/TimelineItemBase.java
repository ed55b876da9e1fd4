/*
 * Holds the part of a timeline item that every item type shares, filled from one JSON object. The
 * parsing constructor reads ids and time, the publisher, the counters, and the praise, spread and
 * comment lists. The no-argument constructor leaves all of it at defaults for subclasses to fill.
 * Each publisher value is copied onto its alias fields right after it is read, so the aliases
 * start equal but are separate fields afterwards. The static helper builds the grey company and
 * job suffix used after a user's name in html text.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.DateFormatter;
import com.bellatro.client.android.analytics.TextValidator;
import com.bellatro.client.android.service.ServerConfig;
import com.bellatro.client.android.service.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 动态条目的公共部分: who published the item (uid, name, company, job, member level, birthday),
 * when, and its praise / spread / comment counters. Built from one entry of "UserNewsArray".
 * The publisher fields are kept under the several names the item classes read them by
 * (name / userName / mUserName, member / memberLevel / mUserVipLevel, ...).
 */
public class TimelineItemBase {

    /**
     * Null when built with the no-argument constructor; getCurrentUser passes it on as it is.
     */
    protected final Context context;

    public int id;
    public int state;
    public int priority;
    public int sourceId;
    public long createTime;
    /**
     * Formatted creation time, or empty when createTime is 0 or negative.
     */
    public String dateText = "";

    public long uid;
    public long mUserId;
    public String name = "";
    public String userName = "";
    public String mUserName = "";
    /** 名字的 html (名字、会员标识), 空表示由列表自行拼接 */
    public String nameHtml = "";
    public String company = "";
    public String userCompany = "";
    public String mUserCompany = "";
    public String job = "";
    public String userJob = "";
    public String mUserJob = "";
    public String avatar = "";
    public int vAuth;
    public int member;
    public int memberLevel;
    public int mUserVipLevel;
    public int birthMonth;
    public int birthDay;
    public boolean isBirthDay;
    public boolean isBirthday;
    /** 1: 别人的动态, 0: 自己的 */
    public int othersFlag;

    public int praiseCount;
    public int spreadCount;
    public int commentCount;
    public final ArrayList<Long> praiseUids = new ArrayList<Long>();
    public final ArrayList<String> praiseAvatarTimestamps = new ArrayList<String>();
    public final JSONList praises = new JSONList();
    public final JSONList spreads = new JSONList();
    public final ArrayList<CommentObject> comments = new ArrayList<CommentObject>();

    /** 动态的文字和第一张图片 (daily dynamic items) */
    public String content = "";
    public String image = "";

    /** 供求信息 (supply / demand items): state and the three descriptions */
    public int sdrState;
    public String supplyInfo = "";
    public String demandInfo = "";
    public String recruitInfo = "";

    /** Used by items that fill every field themselves. */
    public TimelineItemBase() {
        this.context = null;
    }

    public TimelineItemBase(Context context, JSONObject json) {
        this.context = context;

        id = JSONUtils.getInt(json, "id", 0);
        state = JSONUtils.getInt(json, "state", 0);
        priority = JSONUtils.getInt(json, "priority", 0);
        sourceId = JSONUtils.getInt(json, "sourceId", 0);
        createTime = JSONUtils.getLong(json, "createTime", 0);
        // A missing createTime reads as 0, which gives an empty date text instead of a formatted
        // epoch.
        dateText = createTime > 0 ? DateFormatter.formatDateTime(createTime) : "";

        uid = JSONUtils.getLong(json, "uid", 0);
        mUserId = uid;
        // Prefers chineseName and falls back to name when it is absent. Html tags are stripped
        // first and the result is then trimmed.
        name = TextValidator.stripHtml(JSONUtils.getString(json, "chineseName",
                JSONUtils.getString(json, "name", "")).trim());
        userName = name;
        mUserName = name;
        company = JSONUtils.getString(json, "company", "").trim();
        userCompany = company;
        mUserCompany = company;
        job = JSONUtils.getString(json, "job", "").trim();
        userJob = job;
        mUserJob = job;
        avatar = JSONUtils.getString(json, "avatar", "").trim();
        vAuth = JSONUtils.getInt(json, "vAuth", 0);
        member = JSONUtils.getInt(json, "member", 0);
        memberLevel = member;
        mUserVipLevel = member;
        birthMonth = JSONUtils.getInt(json, "birthMonth", 0);
        birthDay = JSONUtils.getInt(json, "birthDay", 0);
        // The server flag wins when present. Only when isBirthDay is missing is it worked out from
        // birthMonth and birthDay against today's date.
        isBirthDay = JSONUtils.getBoolean(json, "isBirthDay", DateFormatter.isBirthday(birthMonth, birthDay));
        isBirthday = isBirthDay;
        othersFlag = JSONUtils.getInt(json, "othersFlag", 0);

        // The counters come straight from the server and are not derived from the lengths of the
        // lists read below.
        praiseCount = JSONUtils.getInt(json, "praiseCount", 0);
        spreadCount = JSONUtils.getInt(json, "spreadCount", 0);
        commentCount = JSONUtils.getInt(json, "commentCount", 0);

        // praises, praiseUids and praiseAvatarTimestamps are appended together and only for object
        // entries, so index i refers to the same praise in all three. A missing uid or avatar is
        // stored as 0 or an empty string rather than dropped.
        JSONArray praiseArray = JSONUtils.getJSONArray(json, "praises", JSONUtils.EMPTY_JSONARRAY);
        for (int i = 0; i < praiseArray.length(); i++) {
            JSONObject item = praiseArray.optJSONObject(i);
            if (item == null) {
                continue;
            }
            praises.add(item);
            praiseUids.add(JSONUtils.getLong(item, "uid", 0));
            praiseAvatarTimestamps.add(JSONUtils.getString(item, "avatar", ""));
        }
        JSONArray spreadArray = JSONUtils.getJSONArray(json, "spreads", JSONUtils.EMPTY_JSONARRAY);
        for (int i = 0; i < spreadArray.length(); i++) {
            JSONObject item = spreadArray.optJSONObject(i);
            if (item != null) {
                spreads.add(item);
            }
        }
        // A missing comments key parses an empty array, which leaves comments empty.
        comments.addAll(CommentObject.fromJsonArray(JSONUtils.getJSONArray(json, "comments", JSONUtils.EMPTY_JSONARRAY)));
    }

    /** 当前登录用户 */
    public User getCurrentUser() {
        // Looks up the logged-in user through the context given at construction.
        return ServerConfig.getInstance(context).getCurrentUser();
    }

    /** Appends " company job" (whichever is not empty) in grey after a user's name. */
    public static void appendCompanyJob(StringBuilder builder, String company, String job) {
        appendCompanyAndJob(builder, company, job);
    }

    /**
     * Builds the suffix separately so it is added only when company or job is non-empty. For
     * company A and job B it appends " <font color='#999999'>A B</font>", for job B alone " <font
     * color='#999999'>B</font>", and for neither it appends nothing.
     */
    public static void appendCompanyAndJob(StringBuilder builder, String company, String job) {
        StringBuilder text = new StringBuilder();
        if (StringUtils.isNotEmpty(company)) {
            text.append(company.trim());
        }
        if (StringUtils.isNotEmpty(job)) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(job.trim());
        }
        if (text.length() > 0) {
            builder.append(" <font color='#999999'>").append(text).append("</font>");
        }
    }

    /** 点赞、传播的用户列表: the entries as the server sent them. */
    public static class JSONList extends ArrayList<JSONObject> {
        private static final long serialVersionUID = 1L;

        /**
         * Returns a new JSONArray on each call, holding the same JSONObject references in list
         * order.
         */
        public JSONArray toJSONArray() {
            JSONArray array = new JSONArray();
            for (JSONObject item : this) {
                array.put(item);
            }
            return array;
        }
    }
}
