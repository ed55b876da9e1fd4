/*
 * A value object for one saved article, with package-private conversion to and from the JSON that
 * CollectionService keeps in SharedPreferences.
 */
package com.bellatro.client.android.news.service;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏的一条资讯
 */
public class CollectionBean {

    /** 行业 id */
    public int mId;
    public int mSiteId;
    public int mContentId;
    public String mArticleName;
    public String mUrl;
    public String mPic;
    public int mIsTop;
    public String mPublishTime;
    public String mContent;
    public String mSiteName;
    public int mNewsId;

    /**
     * Argument order matters: the industry id comes first and is stored in mId, while mContentId
     * is the key CollectionService uses to find duplicates.
     */
    public CollectionBean(int industryId, int siteId, int contentId, String articleName, String url, String pic,
                          int isTop, String publishTime, String content, String siteName, int newsId) {
        mId = industryId;
        mSiteId = siteId;
        mContentId = contentId;
        mArticleName = articleName;
        mUrl = url;
        mPic = pic;
        mIsTop = isTop;
        mPublishTime = publishTime;
        mContent = content;
        mSiteName = siteName;
        mNewsId = newsId;
    }

    JSONObject toJson() throws JSONException {
        JSONObject o = new JSONObject();
        // JSONObject.put with a null value removes the key, so null strings are left out of the
        // stored JSON.
        o.put("id", mId).put("siteId", mSiteId).put("contentId", mContentId).put("articleName", mArticleName)
                .put("url", mUrl).put("pic", mPic).put("isTop", mIsTop).put("publishTime", mPublishTime)
                .put("content", mContent).put("siteName", mSiteName).put("newsId", mNewsId);
        return o;
    }

    static CollectionBean fromJson(JSONObject o) {
        // Keys must match toJson. Missing ints become 0 and missing strings stay null through the
        // null fallback, so a save and reload keeps nulls as null.
        return new CollectionBean(o.optInt("id"), o.optInt("siteId"), o.optInt("contentId"),
                o.optString("articleName", null), o.optString("url", null), o.optString("pic", null),
                o.optInt("isTop"), o.optString("publishTime", null), o.optString("content", null),
                o.optString("siteName", null), o.optInt("newsId"));
    }
}
