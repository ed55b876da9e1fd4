package com.quadavik.event;

import java.io.Serializable;

/**
 * 动态已发布. The publishing screen posts it with the publisher's uid, the text, the class name of
 * the screen that started the publish and the new item's id and link; the lists read the share
 * data (title, type, extra) and whether a share / pin-to-top dialog is wanted. Several lists read
 * the same values under their own names, kept here side by side.
 */
public class DynamicPublishEvent implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 分享类型: 动态 */
    public static final int SHARE_TYPE_DYNAMIC = 0;

    public long uid;
    public String content;
    public String title;
    public String shareTitle;
    public String imageUrl;
    public String url;
    public String shareExtra;
    public int newsId;
    public int dynamicId;
    public int contentType = SHARE_TYPE_DYNAMIC;
    public int shareType = SHARE_TYPE_DYNAMIC;
    public String fromClassName = "";
    public String senderClassName = "";
    public String sourceClassName = "";
    public boolean canTopIt;
    public boolean canTopItAll;
    public boolean hasTop;
    /** 不弹出任何对话框 */
    public boolean isSilent;
    public boolean shareFinished;
    public boolean forceShareDialog;
    public boolean needShareDialog;
    public boolean needSyncDialog;
    public boolean autoShareEnabled;
    public boolean syncShareEnabled;
    public boolean scoreAdded;
    public boolean creditAdded;

    /** A publish with nothing to share: receivers only refresh. */
    public DynamicPublishEvent() {
        isSilent = true;
        shareFinished = true;
    }

    public DynamicPublishEvent(long uid, String content, String fromClassName, int newsId, String url,
            boolean canTopIt, boolean canTopItAll, boolean hasTop) {
        this.uid = uid;
        this.content = content;
        this.title = content;
        this.shareTitle = content;
        this.fromClassName = fromClassName != null ? fromClassName : "";
        this.senderClassName = this.fromClassName;
        this.sourceClassName = this.fromClassName;
        this.newsId = newsId;
        this.dynamicId = newsId;
        this.url = url;
        this.shareExtra = url;
        this.canTopIt = canTopIt;
        this.canTopItAll = canTopItAll;
        this.hasTop = hasTop;
        // The dialog after publishing offers pinning the item to the top when the user may still
        // do so, and sharing it.
        this.needSyncDialog = (canTopIt || canTopItAll) && !hasTop;
        this.needShareDialog = true;
        this.autoShareEnabled = needShareDialog;
        this.syncShareEnabled = needSyncDialog;
        this.forceShareDialog = needSyncDialog;
    }
}
