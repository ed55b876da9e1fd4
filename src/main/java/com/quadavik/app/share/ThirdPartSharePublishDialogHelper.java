/*
 * A share helper for published news or articles. It adds a content type and always uses the news
 * page's own link instead of the generated share URL. The title also serves as the content, the
 * image is empty, and the uid is the current user's, or 0 when there is none.
 */
package com.quadavik.app.share;

import android.app.Activity;

import com.bellatro.client.android.app.AbstractBaseActivity;

/**
 * 时间线发布 (资讯/文章) 成功后的分享: 标题, 资讯 id, 内容类型和资讯链接.
 */
public class ThirdPartSharePublishDialogHelper extends PublishShareHelper {

    /** 资讯的内容类型 (DynamicPublishEvent.contentType). */
    protected int contentType;

    public ThirdPartSharePublishDialogHelper(AbstractBaseActivity activity, Activity mainActivity) {
        super(activity, mainActivity);
    }

    /**
     * url and contentType are set after set, because set clears url. Content equals the title, so
     * getShareText prints the title once and then the link.
     */
    public ThirdPartSharePublishDialogHelper setShareContent(String key, String newsTitle, int newsId, int newsContentType, String newsUrl) {
        set(key, "news", newsTitle, newsTitle, newsId,
                activity.getCurrentUser() == null ? 0 : activity.getCurrentUser().uid, "");
        this.contentType = newsContentType;
        this.url = newsUrl;
        return this;
    }

    /**
     * Stored separately from the share fields and not used to build the link or the text.
     */
    public int getContentType() {
        return contentType;
    }
}
