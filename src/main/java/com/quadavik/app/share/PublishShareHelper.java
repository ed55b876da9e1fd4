/*
 * Holds what a share sends: a type, a key, a title, content, an object id, the owner uid, an image
 * and an optional explicit link. The many setters are variants for different pages. All but
 * setShareType go through set, which overwrites the common fields and clears any explicit link,
 * and the link setters assign it again afterwards. getShareUrl builds the link when none was
 * given, and getShareText joins the title, the content and the link. share calls the optional
 * click listener first, then opens the system chooser with a plain-text intent.
 */
package com.quadavik.app.share;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.ServerConfig;

/**
 * 发布成功后的分享内容: 记下分享的类型 ("publish", "product", "purchase", "profile", "mysdr", "activity" ...),
 * 标题, 描述, 对象 id, 发布者 uid 和图片, 由分享对话框 (ShareDialog, PublishSuccessDialog) 取用并发送.
 * <p>各 set 方法只是不同页面的参数写法, 最终都落到同一组字段; 链接由类型, id 和 uid 生成, 也可直接给出.
 */
public class PublishShareHelper {

    /** 分享渠道. */
    public static final int CHANNEL_WECHAT_SESSION = 0;
    /**
     * The share methods map each channel button to one of these constants.
     */
    public static final int CHANNEL_WECHAT_TIMELINE = 1;
    public static final int CHANNEL_QQ = 2;
    public static final int CHANNEL_QZONE = 3;
    public static final int CHANNEL_WEIBO = 4;
    public static final int CHANNEL_OTHER = 5;

    protected final AbstractBaseActivity activity;
    /**
     * Falls back to activity when null, so share always has an activity to start from.
     */
    protected final Activity mainActivity;

    /**
     * Fields default to empty strings, so getters never return null for them. url alone starts
     * null, which means the link is generated.
     */
    protected String shareKey = "";
    protected String shareType = "";
    protected String title = "";
    protected String content = "";
    protected long shareId;
    protected long shareUid;
    protected String imageUrl = "";
    protected String url;
    protected String extra = "";
    protected View.OnClickListener onShareClickListener;

    public PublishShareHelper(AbstractBaseActivity activity, Activity mainActivity) {
        this.activity = activity;
        this.mainActivity = mainActivity != null ? mainActivity : activity;
    }

    /** 只给出类型的分享 (个人资料 "profile", 我的供求 "mysdr"): 分享当前用户. */
    public PublishShareHelper setShareType(String shareType) {
        // Only the type and uid change. The title, content, id and any explicit url keep their
        // earlier values.
        this.shareType = nonNull(shareType);
        // With no current user, the uid is 0.
        this.shareUid = activity.getCurrentUser() == null ? 0 : activity.getCurrentUser().uid;
        return this;
    }

    /** 动态: 标题, 动态类型, 动态 id 和附加信息. */
    public PublishShareHelper setShareInfo(String key, String shareTitle, int type, int dynamicId, String shareExtra) {
        set(key, "dynamic", shareTitle, "", dynamicId, currentUid(), "");
        // A null extra becomes "".
        this.extra = nonNull(shareExtra) + "";
        // content holds the dynamic's type as a number string, for example "3". getShareText
        // leaves content out for the "dynamic" type.
        this.content = String.valueOf(type);
        return this;
    }

    /** 产品: 名称, 描述, 产品 id, 所有者 uid 和图片. */
    public PublishShareHelper setShareInfo(String key, String productName, String productDesc, int productId, long uid, String image) {
        return set(key, "product", productName, productDesc, productId, uid, image);
    }

    /**
     * Same result as the other product setters. Only the method and parameter names differ.
     */
    public PublishShareHelper setShareData(String key, String productName, String productDesc, int productId, long uid, String image) {
        return set(key, "product", productName, productDesc, productId, uid, image);
    }

    public PublishShareHelper setShareContent(String key, String productName, String productDesc, int productId, long uid, String image) {
        return set(key, "product", productName, productDesc, productId, uid, image);
    }

    public PublishShareHelper setProductShareInfo(String key, String productName, String productSpec, int productId, long uid, String image) {
        return set(key, "product", productName, productSpec, productId, uid, image);
    }

    public PublishShareHelper setProductShareContent(String key, String productName, String productDesc, int productId, long uid, String image) {
        return set(key, "product", productName, productDesc, productId, uid, image);
    }

    /** 采购: 品名, 数量, 单位, 说明, 采购 id, 发布者 uid 和图片. */
    public PublishShareHelper setShareData(String key, String productName, double count, String unit, String description, int purchaseId, long uid, String image) {
        // The content is built by purchaseText. For example, count 10.0, unit "kg" and description
        // "fresh" give "10kg fresh".
        return set(key, "purchase", productName, purchaseText(count, unit, description), purchaseId, uid, image);
    }

    public PublishShareHelper setShareContent(String key, String productName, double count, String unit, String description, int purchaseId, long uid, String image) {
        return set(key, "purchase", productName, purchaseText(count, unit, description), purchaseId, uid, image);
    }

    public PublishShareHelper setPurchaseInfo(String key, String productName, double count, String unit, String description, int purchaseId, long uid, String image) {
        return set(key, "purchase", productName, purchaseText(count, unit, description), purchaseId, uid, image);
    }

    public PublishShareHelper setPurchaseShareInfo(String key, String productName, double count, String unit, String description, int purchaseId, long uid, String image) {
        return set(key, "purchase", productName, purchaseText(count, unit, description), purchaseId, uid, image);
    }

    /** 网页活动: 链接直接给出. */
    public PublishShareHelper setShareContent(String key, String shareTitle, String shareContent, String shareUrl, String image) {
        set(key, "activity", shareTitle, shareContent, 0, currentUid(), image);
        // The link is assigned after set, because set clears url.
        this.url = shareUrl;
        return this;
    }

    /** 个人动态: 内容, 动态 id, 发布者 uid 和图片. */
    public PublishShareHelper setup(String key, String dynamicContent, int dynamicId, long uid, String image) {
        // The content repeats the title. getShareText drops content equal to the title, and
        // content of any "dynamic" share, so it prints once.
        return set(key, "dynamic", dynamicContent, dynamicContent, dynamicId, uid, image);
    }

    /** 每次点击某个分享渠道时先回调. */
    public PublishShareHelper setOnShareClickListener(View.OnClickListener listener) {
        // Called with the tapped view at the start of every share.
        this.onShareClickListener = listener;
        return this;
    }

    /**
     * Every field that goes into a link or text is reset here, and url becomes null. Callers that
     * want an explicit link must assign it afterwards. type is stored as given, without the
     * null-to-empty step.
     */
    protected final PublishShareHelper set(String key, String type, String title, String content, long id, long uid, String image) {
        this.shareKey = nonNull(key);
        this.shareType = type;
        this.title = nonNull(title);
        this.content = nonNull(content);
        this.shareId = id;
        this.shareUid = uid;
        this.imageUrl = nonNull(image);
        this.url = null;
        return this;
    }

    public String getShareKey() {
        return shareKey;
    }

    public String getShareType() {
        return shareType;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getShareId() {
        return shareId;
    }

    public long getShareUid() {
        return shareUid;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /** 分享链接: 给出的链接, 否则 服务器地址/share/类型?id=..&uid=.. */
    public String getShareUrl() {
        // An explicit link always wins over the generated one.
        if (StringUtils.isNotEmpty(url)) {
            return url;
        }
        // For example, type "product", id 12 and uid 34 give serverUrl +
        // "/share/product?id=12&uid=34".
        return ServerConfig.serverUrl + "/share/" + shareType + "?id=" + shareId + "&uid=" + shareUid;
    }

    /** 分享的文字: 标题, 描述 (与标题不同时) 和链接. */
    public String getShareText() {
        final StringBuilder text = new StringBuilder(title);
        // Content is added only when it is non-empty, differs from the title, and the type is not
        // "dynamic".
        if (StringUtils.isNotEmpty(content) && !content.equals(title) && !"dynamic".equals(shareType)) {
            // The newline goes in only after existing text, so an empty title does not start the
            // text with a blank line.
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(content);
        }
        if (text.length() > 0) {
            text.append('\n');
        }
        // For example, title "Pump", content "Steel, 2kg" and a product share give "Pump\nSteel,
        // 2kg\n" followed by the link. With an empty title and content, the text is the link
        // alone.
        return text.append(getShareUrl()).toString();
    }

    /**
     * 分享到某个渠道. 第三方客户端的分享都交给系统的分享选择界面, 由装有的应用接收文字和链接.
     *
     * @param channel CHANNEL_* 之一
     * @param view 被点的按钮, 交给 setOnShareClickListener 设的监听
     */
    public void share(int channel, View view) {
        // The listener runs before the chooser opens.
        if (onShareClickListener != null) {
            onShareClickListener.onClick(view);
        }
        // The intent built here does not depend on the channel. Every channel ends at the same
        // system chooser with the title as subject and the joined text as body.
        final Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, getShareText());
        final Intent chooser = Intent.createChooser(send, title);
        // The chooser is started as a new task.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainActivity.startActivity(chooser);
    }

    public void shareToWeChat(boolean timeline, View view) {
        // true selects the timeline, false a chat session.
        share(timeline ? CHANNEL_WECHAT_TIMELINE : CHANNEL_WECHAT_SESSION, view);
    }

    public void shareToQQ(boolean qzone, View view) {
        // true selects Qzone, false QQ.
        share(qzone ? CHANNEL_QZONE : CHANNEL_QQ, view);
    }

    public void shareToWeibo(View view) {
        share(CHANNEL_WEIBO, view);
    }

    private long currentUid() {
        // 0 stands for no logged-in user.
        return activity.getCurrentUser() == null ? 0 : activity.getCurrentUser().uid;
    }

    private static String purchaseText(double count, String unit, String description) {
        final StringBuilder text = new StringBuilder();
        // A count of 0 or less leaves out both the count and the unit.
        if (count > 0) {
            // 10.0 shows as 10, 2.5 stays 2.5.
            text.append(count == Math.floor(count) ? String.valueOf((long) count) : String.valueOf(count));
            // The unit follows the count with no space, as in "10kg".
            text.append(nonNull(unit));
        }
        if (StringUtils.isNotEmpty(description)) {
            // A space separates the description only when a count was written.
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(description);
        }
        return text.toString();
    }

    private static String nonNull(String s) {
        // Maps null to "" so stored fields never hold null.
        return s == null ? "" : s;
    }
}
