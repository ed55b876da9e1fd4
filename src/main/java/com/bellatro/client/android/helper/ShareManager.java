/*
 * Turns the current user's profile, trade info, purchase requests, posts, products, events and
 * group topics into shares for WeChat, Weibo, QQ and Qzone, LinkedIn, email and SMS, and renders
 * share cards into JPEG files. Most public methods only assemble text and choose a statistics
 * type, then hand off to one private sender per target. Each private sender first asks
 * StatisticsUtils for a tracked link and builds the platform request inside that LinkCallback.
 * Weibo and LinkedIn shares check the stored session or token first. State shared across methods
 * is the bound activity, its handler, the lazily found root activity and the path of the last
 * rendered image, which a render call sets and loadShareBitmap reads.
 */
package com.bellatro.client.android.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.R;
import com.bellatro.android.util.BitmapUtils;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.connect.LinkedInConnect;
import com.bellatro.client.android.entity.connect.WeiXin;
import com.bellatro.client.android.entity.connect.WeiboConnect;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.MultiAppConfigInfo;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.service.DataService;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServerConfig;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.User;
import com.bellatro.client.android.image.AvatarUrls;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * 分享管理器
 */
public final class ShareManager {

    /**
     * Path of the JPEG most recently written by renderSupplyCard or renderGroupTopicImage.
     * loadShareBitmap decodes it, so it stays null until one of those background tasks has run on
     * this instance.
     */
    private String imagePath;
    /**
     * Cache for getRootActivity, filled on its first call and reused afterwards, so the parent
     * chain is walked only once per ShareManager.
     */
    private AbstractBaseActivity rootActivity;
    private com.sina.weibo.sdk.api.share.c_2 weiboApi = null;
    /**
     * The activity this manager was built for. It supplies strings, resources, the loading-dialog
     * helper, the Weibo SSO handler and the share tools used for session checks.
     */
    private AbstractBaseActivity activity;
    /**
     * Copied from the activity in the constructor and passed to every StatisticsUtils link request
     * in this class. The render methods also post their completion Runnable on it.
     */
    private Handler handler;
    /**
     * WeChat holder whose iwxapi performs the install check and sends every WeChat request made
     * here.
     */
    private WeiXin weixin;

    /**
     * Needs an activity whose mHandler is already set, because the handler is copied once here and
     * never read from the activity again.
     */
    public ShareManager(AbstractBaseActivity activity) {
        super();
        this.activity = activity;
        this.handler = this.activity.mHandler;
        // 微信Api
        this.weixin = WeiXin.getInstance(this.activity);
    }

    /**
     * 分享至新浪微博(带监测链接)
     */
    private void shareImageToWeibo(final String itemsIdAndTypes, final String type, final String text,
                                   final String shareUrl, final Bitmap image, final String imageUrl, final long uid,
                                   final com.sina.weibo.sdk.net.RequestListener weiboCallback) {
        // The whole share is wrapped in a Runnable so it can run now when the Weibo session is
        // valid, or be handed to the session check when it is not. Inside, the order is: loading
        // dialog, tracked link request on channel wb, optional image fetch in
        // doSomethingInBackground, then the status update in geted.
        Runnable shareRunnable = new Runnable() {
            @Override
            public void run() {
                // 显示等待框
                ShareManager.this.getRootActivity().getActivityHelper().showLoadingDialogText("请稍候...");
                // 微博分享监测
                StatisticsUtils.requestShareLinkForUrl(ShareManager.this.getActivityHelper2(),
                        type, "wb", uid,
                        shareUrl, itemsIdAndTypes, new StatisticsUtils.LinkCallback() {
                            // bitmap byte array
                            ByteArrayOutputStream bos = null;

                            @Override
                            public void doSomethingInBackground() {
                                super.doSomethingInBackground();
                                // Fetches only when no Bitmap was passed and an image URL exists.
                                // The bytes are looked up under the URL's hash, downloaded on a
                                // cache miss and stored back under that same hash.
                                if (image == null && StringUtils.isNotEmpty(imageUrl)) {
                                    String weiBoKey = ShareManager.this.getDataService().getHash(imageUrl);
                                    byte[] weiboImageCache = ShareManager.this.getDataService().getCache(weiBoKey);
                                    // A null or zero-length cached array counts as a miss and
                                    // triggers a fresh download of the URL.
                                    if (weiboImageCache == null || weiboImageCache.length == 0) {
                                        // 如果从缓存中不存在重新下载
                                        weiboImageCache = IOUtils.getByteArrayData(imageUrl);
                                        ShareManager.this.getDataService().putCache(weiBoKey, weiboImageCache);
                                    }
                                    // bos is sized to the byte array and still holds the bytes
                                    // after close, because closing a ByteArrayOutputStream has no
                                    // effect. geted reads it later; if no bytes were obtained, bos
                                    // stays null.
                                    if (weiboImageCache != null && weiboImageCache.length > 0) {
                                        bos = new ByteArrayOutputStream(weiboImageCache.length);
                                        try {
                                            bos.write(weiboImageCache);
                                        } catch (IOException e) {
                                            LogUtils.printStackTrace(e);
                                        } finally {
                                            try {
                                                // close resource
                                                bos.close();
                                            } catch (IOException e) {
                                                LogUtils.printStackTrace(e);
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void geted(String linkText) {
                                // Parameters are created per share on the Weibo app key. status,
                                // pic and access_token are filled in below.
                                com.sina.weibo.sdk.net.WeiboParameters requestParam = new com.sina.weibo.sdk.net.WeiboParameters(WeiboConnect.WEIBO_KEY);
                                String shareText = text;
                                // The suffix is the tracked link formatted into a string resource.
                                // When body plus suffix exceeds 139 characters, the body is cut to
                                // 137 minus the suffix length and given three dots. Example: a
                                // 150-character body and 30-character suffix total 180, so the
                                // body becomes 107 characters plus dots (110), and the full status
                                // is 140.
                                String tempShareContent = ShareManager.this.activity.getString(
                                        R.string.text_share_to_linkedin_qq_weibo, linkText);
                                // 超出微博字数时截断正文
                                requestParam.put("status",
                                        ((shareText + tempShareContent).length() > 139
                                                ? shareText.substring(0, 137 - tempShareContent.length()) + "..."
                                                : shareText)
                                                + ShareManager.this.activity.getString(
                                                R.string.text_share_to_linkedin_qq_weibo, linkText));
                                // Image priority is the Bitmap passed in, then the bytes fetched
                                // in doSomethingInBackground decoded to a Bitmap. With neither,
                                // the pic key is removed and the update goes out as text only.
                                if (image != null) {
                                    requestParam.put("pic", image);
                                } else {
                                    if (bos != null && bos.size() > 0) {
                                        requestParam.put("pic", IOUtils.decodeBitmap(bos.toByteArray()));
                                    } else {
                                        requestParam.remove("pic");
                                    }
                                }

                                // readAccessToken is called with the app user's uid before
                                // WeiboConnect.mAccessToken is read. The token sent is therefore
                                // whatever that call leaves in the static field.
                                WeiboConnect.readAccessToken(ShareManager.this.activity,
                                        ShareManager.this.getCurrentUser().uid);
                                requestParam.put("access_token", WeiboConnect.mAccessToken);

                                // The result passes through two wrappers. WeiboCallback clears the
                                // stored Weibo connection for error codes 21301 to 21327.
                                // WeiboShareCallback then dismisses the loading dialog and
                                // forwards to the caller's listener, or toasts the outcome when
                                // the listener is null.
                                WeiboConnect.shareStatusesUpdate(ShareManager.this.activity, requestParam,
                                        new WeiboCallback(new WeiboShareCallback(weiboCallback)));
                            }
                        }, ShareManager.this.handler);
            }
        };

        // 确保weibo会话是有效的
        if (this.activity.getThirdPartShareTools().ensureWeiboSession(shareRunnable)) {
            // Runs immediately only when the session check returns true. Otherwise, running it is
            // left to the session check the Runnable was passed to.
            shareRunnable.run();
        }
    }

    /**
     * 微信朋友圈链接分享
     */
    private void shareToWechatMoments(final String transactionKey, String itemsIdAndTypes, String type,
                                      String shareUrl, final String title, final String imageUrl,
                                      final int iconId, long uid) {
        // When WeChat is missing, nothing happens beyond the toast isWechatInstalled shows.
        // Otherwise the link request goes out on channel wxq.
        if (isWechatInstalled()) {
            this.getRootActivity().getActivityHelper().showLoadingDialogText("请稍候...");
            StatisticsUtils.requestShareLinkForUrl(this.getActivityHelper2(),
                    type, "wxq", uid,
                    shareUrl, itemsIdAndTypes, new StatisticsUtils.LinkCallback() {
                        // bitmap byte array
                        ByteArrayOutputStream bos = null;

                        @Override
                        public void doSomethingInBackground() {
                            super.doSomethingInBackground();
                            // With an image URL, its bytes come from the data service cache or a
                            // download and are copied into bos for geted to turn into the
                            // thumbnail. Without a URL, bos stays null and a resource icon is
                            // used.
                            if (StringUtils.isNotEmpty(imageUrl)) {
                                String imageKey = ShareManager.this.getDataService().getHash(imageUrl);
                                byte[] imageCache = ShareManager.this.getDataService().getCache(imageUrl);
                                if (imageCache == null || imageCache.length == 0) {
                                    imageCache = IOUtils.getByteArrayData(imageUrl);
                                    ShareManager.this.getDataService().putCache(imageKey, imageCache);
                                }
                                if (imageCache != null && imageCache.length > 0) {
                                    bos = new ByteArrayOutputStream(imageCache.length);
                                    try {
                                        bos.write(imageCache);
                                    } catch (IOException e) {
                                        LogUtils.printStackTrace(e);
                                    } finally {
                                        try {
                                            bos.close();
                                        } catch (IOException e) {
                                            LogUtils.printStackTrace(e);
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void geted(String webpageUrl) {
                            WXMediaMessage msg = new WXMediaMessage();
                            msg.title = title;
                            // Thumbnail priority: the downloaded image decoded at 200 by 200 and
                            // passed through getWxThumbData; otherwise the given raw resource
                            // iconId; otherwise the current app's small icon from getAppIconResId.
                            if (bos != null && bos.size() > 0) {
                                msg.thumbData = BitmapUtils.getWxThumbData(
                                        IOUtils.decodeBitmap(bos.toByteArray(), 200, 200));
                            } else if (iconId != 0) {
                                msg.thumbData = IOUtils.readStream(
                                        ShareManager.this.activity.getResources().openRawResource(iconId));
                            } else {
                                msg.thumbData = IOUtils.readStream(ShareManager.this.activity.getResources()
                                        .openRawResource(ShareManager.this.getAppIconResId()));
                            }
                            WXWebpageObject wxObject = new WXWebpageObject();
                            wxObject.webpageUrl = webpageUrl;
                            msg.mediaObject = wxObject;

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            // Transaction ids take the form key_millis: the key, or nothing when
                            // it is empty, then an underscore and the current time in
                            // milliseconds. Repeated shares of one kind therefore get different
                            // ids.
                            req.transaction = (StringUtils.isNotEmpty(transactionKey) ? transactionKey : "") + "_"
                                    + String.valueOf(System.currentTimeMillis());
                            req.message = msg;
                            // The timeline scene posts to Moments. The loading dialog is closed
                            // before sendReq hands over to WeChat, and a false return from sendReq
                            // shows a toast.
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                            ShareManager.this.getRootActivity().getActivityHelper().dismissLoadingDialog();
                            if (!ShareManager.this.weixin.iwxapi.sendReq(req)) {
                                Toast.makeText(ShareManager.this.activity, R.string.error_do_not_open_wechat_moment,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, this.handler);
        }
    }

    /**
     * 分享至LinkedIn
     */
    private void shareToLinkedIn(String itemsIdAndTypes, String type, final String title, final String content,
                                 String shareUrl, final String imageUrl, long uid,
                                 final ServiceCallback<org.json.JSONObject> jsonCallback) {
        // When the token is invalid, ensureLinkedInToken has already started the LinkedIn login
        // and this share is dropped. The user has to start it again after logging in.
        if (this.activity.getThirdPartShareTools().ensureLinkedInToken()) {
            this.getRootActivity().getActivityHelper().showLoadingDialogText("请稍候...");
            StatisticsUtils.requestShareLinkForUrl(this.getActivityHelper2(),
                    type, "lin", uid,
                    shareUrl, itemsIdAndTypes, new StatisticsUtils.LinkCallback() {
                        @Override
                        public void geted(String url) {
                            // The tracked url replaces the caller's shareUrl as the shared link.
                            // LinkedInShareCallback closes the loading dialog first, then forwards
                            // to jsonCallback, or toasts the StatusCode result when jsonCallback
                            // is null.
                            LinkedInConnect.getInstance().shareContentToLinkedIn(ShareManager.this.activity, title, "",
                                    content, url, imageUrl,
                                    new LinkedInShareCallback<org.json.JSONObject>(jsonCallback));
                        }
                    }, this.handler);
        }
    }

    /**
     * 分享至QQ好友
     */
    private final void shareToQqFriend(String itemsIdAndTypes, String type, final String title,
                                       final String summary, final String imageUrl, String shareUrl, long uid,
                                       final com.tencent.tauth.IUiListener qqUiListener) {
        // 显示等待框
        this.getRootActivity().getActivityHelper().showLoadingDialogText("请稍候...");
        // 监测设置
        StatisticsUtils.requestShareLinkForUrl(this.getActivityHelper2(),
                type, "qq_friend", uid,
                shareUrl, itemsIdAndTypes, new StatisticsUtils.LinkCallback() {

                    // Unlike the WeChat senders, this has no install check and no image prefetch.
                    // QQ gets the image only as a URL, set through putQqImageUrl with the friend
                    // flag so a single string is stored.
                    @Override
                    public void geted(String url) {
                        // These bundle keys are shared with shareToQzone, which adds cflag and
                        // puts a list of images instead of one string.
                        Bundle bundle = new Bundle();
                        bundle.putInt("req_type", 1);
                        bundle.putString("title", title);
                        bundle.putString("summary", summary);
                        bundle.putString("targetUrl", url);
                        bundle.putString("appName", ShareManager.this.activity.getString(R.string.app_name));
                        // Note: 这里只放一张图
                        putQqImageUrl(true, ShareManager.this.activity, bundle, imageUrl);

                        // 添加activity result的监听器
                        TencentCallback tencentCallback = new TencentCallback(qqUiListener);
                        // The same TencentCallback instance is set on the root activity and then
                        // passed to shareToQQ. The root activity, not the current one, is the one
                        // shareToQQ receives; the dialog is dismissed just before.
                        ShareManager.this.getRootActivity().fixCodeSetTencentIUIListener(tencentCallback);
                        ShareManager.this.getRootActivity().getActivityHelper().dismissLoadingDialog();
                        ShareManager.this.getTencentApi().shareToQQ(ShareManager.this.getRootActivity(), bundle, tencentCallback);
                    }
                }, this.handler);
    }

    /**
     * 微信会话链接分享
     */
    private void shareToWechatSession(final String transactionKey, String itemsIdAndTypes, String type,
                                      String shareUrl, final String title, final String description,
                                      final String imageUrl, final int iconId, long uid) {
        // Same flow as the Moments sender, with channel wx, a description on the message and the
        // session scene as the target.
        if (isWechatInstalled()) {
            this.getRootActivity().getActivityHelper().showLoadingDialogText("请稍候...");
            StatisticsUtils.requestShareLinkForUrl(this.getActivityHelper2(),
                    type, "wx", uid,
                    shareUrl, itemsIdAndTypes, new StatisticsUtils.LinkCallback() {
                        // bitmap byte array
                        ByteArrayOutputStream bos = null;

                        @Override
                        public void doSomethingInBackground() {
                            super.doSomethingInBackground();
                            if (StringUtils.isNotEmpty(imageUrl)) {
                                String imageKey = ShareManager.this.getDataService().getHash(imageUrl);
                                byte[] imageCache = ShareManager.this.getDataService().getCache(imageUrl);
                                if (imageCache == null || imageCache.length == 0) {
                                    imageCache = IOUtils.getByteArrayData(imageUrl);
                                    ShareManager.this.getDataService().putCache(imageKey, imageCache);
                                }
                                if (imageCache != null && imageCache.length > 0) {
                                    bos = new ByteArrayOutputStream(imageCache.length);
                                    try {
                                        bos.write(imageCache);
                                    } catch (IOException e) {
                                        LogUtils.printStackTrace(e);
                                    } finally {
                                        try {
                                            bos.close();
                                        } catch (IOException e) {
                                            LogUtils.printStackTrace(e);
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void geted(String webpageUrl) {
                            WXMediaMessage msg = new WXMediaMessage();
                            msg.title = title;
                            // Only this session sender sets a description; the Moments sender puts
                            // everything into the title.
                            msg.description = description;
                            if (bos != null && bos.size() > 0) {
                                msg.thumbData = BitmapUtils.getWxThumbData(
                                        IOUtils.decodeBitmap(bos.toByteArray(), 200, 200));
                            } else if (iconId != 0) {
                                msg.thumbData = IOUtils.readStream(
                                        ShareManager.this.activity.getResources().openRawResource(iconId));
                            } else {
                                msg.thumbData = IOUtils.readStream(ShareManager.this.activity.getResources()
                                        .openRawResource(ShareManager.this.getAppIconResId()));
                            }
                            WXWebpageObject wxObject = new WXWebpageObject();
                            wxObject.webpageUrl = webpageUrl;
                            msg.mediaObject = wxObject;

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = (StringUtils.isNotEmpty(transactionKey) ? transactionKey : "") + "_"
                                    + String.valueOf(System.currentTimeMillis());
                            req.message = msg;
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                            ShareManager.this.getRootActivity().getActivityHelper().dismissLoadingDialog();
                            // A false return from sendReq shows the chat-specific error toast,
                            // distinct from the Moments one.
                            if (!ShareManager.this.weixin.iwxapi.sendReq(req)) {
                                Toast.makeText(ShareManager.this.activity, R.string.error_do_not_open_wx,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, this.handler);
        }
    }

    /**
     * 微信链接(网页)分享<br>
     */
    private void shareWebpageToWechat(String transactionKey, String itemsIdAndTypes, String type, String shareUrl,
                                      String title, String description, String imageUrl, long uid) {
        // Passes iconId 0, so without a downloadable image the thumbnail falls back to the app
        // icon from getAppIconResId.
        shareToWechatSession(transactionKey, itemsIdAndTypes, type, shareUrl, title, description, imageUrl, 0, uid);
    }

    /**
     * 设置QQ/QQ空间分享图片<br>
     *
     * @param isQqFriend 为true时只放一张图(QQ好友)
     */
    public final static void putQqImageUrl(boolean isQqFriend, Context context, Bundle bundle, String... imageUrl) {
        // Friend shares get one imageUrl string, the first argument when it is non-empty. Qzone
        // shares get an ArrayList of every non-empty argument. Both fall back to a single default:
        // MultiAppConfigInfo.appIcon when the current app id is positive, otherwise a string
        // resource.
        if (isQqFriend) {
            // Calling with no image arguments gives a zero-length array, which takes the fallback,
            // as does a null or empty first element.
            if (imageUrl != null && imageUrl.length > 0 && StringUtils.isNotEmpty(imageUrl[0])) {
                bundle.putString("imageUrl", imageUrl[0]);
            } else {
                int appId = App20Utils.getCurrentAppId();
                if (appId > 0) {
                    bundle.putString("imageUrl", MultiAppConfigInfo.appIcon);
                } else {
                    bundle.putString("imageUrl", context.getString(R.string.text_share_tencent_qq_qzone_images));
                }
            }
        } else {
            // Example: the arguments empty string and u2 give the list [u2]. Arguments that are
            // all null or empty give a list holding only the fallback entry.
            ArrayList<String> urls = new ArrayList<String>();
            if (imageUrl != null && imageUrl.length > 0) {
                for (String url : imageUrl) {
                    if (StringUtils.isNotEmpty(url)) {
                        urls.add(url);
                    }
                }
            }
            if (urls.isEmpty()) {
                int appId = App20Utils.getCurrentAppId();
                if (appId > 0) {
                    urls.add(MultiAppConfigInfo.appIcon);
                } else {
                    urls.add(context.getString(R.string.text_share_tencent_qq_qzone_images));
                }
            }
            bundle.putStringArrayList("imageUrl", urls);
        }
    }

    /**
     * 分享至QQ空间
     */
    private final void shareToQzone(String itemsIdAndTypes, String type, final String title,
                                    final String summary, final String imageUrl, String shareUrl, long uid,
                                    final com.tencent.tauth.IUiListener qqUiListener) {
        // Builds the same bundle as the friend share plus cflag 1 and an image list. It is still
        // sent through shareToQQ with a TencentCallback set on the root activity, unlike the
        // public Qzone methods that call the SDK's shareToQzone directly.
        this.getRootActivity().getActivityHelper().showLoadingDialogText("请稍候...");
        // 监测设置
        StatisticsUtils.requestShareLinkForUrl(this.getActivityHelper2(),
                type, "qq_qzone", uid,
                shareUrl, itemsIdAndTypes, new StatisticsUtils.LinkCallback() {

                    @Override
                    public void geted(String url) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("req_type", 1);
                        bundle.putString("title", title);
                        bundle.putString("summary", summary);
                        bundle.putString("targetUrl", url);
                        bundle.putString("appName", ShareManager.this.activity.getString(R.string.app_name));
                        bundle.putInt("cflag", 1);
                        putQqImageUrl(false, ShareManager.this.activity, bundle, imageUrl);

                        TencentCallback tencentCallback = new TencentCallback(qqUiListener);
                        ShareManager.this.getRootActivity().fixCodeSetTencentIUIListener(tencentCallback);
                        ShareManager.this.getRootActivity().getActivityHelper().dismissLoadingDialog();
                        ShareManager.this.getTencentApi().shareToQQ(ShareManager.this.getRootActivity(), bundle, tencentCallback);
                    }
                }, this.handler);
    }

    /**
     * 当前应用的小图标
     */
    private int getAppIconResId() {
        // This drawable is the result for app ids outside 1 to 18; each case replaces it with the
        // matching small launcher icon. The returned id is opened as a raw resource for WeChat
        // thumbnails.
        int resId = R.drawable.addcontactsiconrmt;
        switch (App20Utils.getCurrentAppId()) {
            case 1:
                resId = R.drawable.icon_lanucher_jiayi_1_small;
                break;
            case 2:
                resId = R.drawable.icon_lanucher_xianhuo_1_small;
                break;
            case 3:
                resId = R.drawable.icon_lanucher_haonongshi_1_small;
                break;
            case 4:
                resId = R.drawable.icon_lanucher_haojihui_1_small;
                break;
            case 5:
                resId = R.drawable.icon_lanucher_xinxinbang_1_small;
                break;
            case 6:
                resId = R.drawable.icon_lanucher_shangshangche_1_small;
                break;
            case 7:
                resId = R.drawable.icon_lanucher_haosuliao_1_small;
                break;
            case 8:
                resId = R.drawable.icon_more_app_1_small;
                break;
            case 9:
                resId = R.drawable.icon_lanucher_sanlujiu_1_small;
                break;
            case 10:
                resId = R.drawable.icon_lanucher_yaoyibang_1_small;
                break;
            case 11:
                resId = R.drawable.icon_lanucher_meiyebang_1_small;
                break;
            case 12:
                resId = R.drawable.icon_lanucher_haofangbang_1_small;
                break;
            case 13:
                resId = R.drawable.icon_lanucher_shenxinghui_1_small;
                break;
            case 14:
                resId = R.drawable.icon_lanucher_dayingheng_1_small;
                break;
            case 15:
                resId = R.drawable.icon_lanucher_xindianbang_1_small;
                break;
            case 16:
                resId = R.drawable.icon_lanucher_shanglvbao_1_small;
                break;
            case 17:
                resId = R.drawable.icon_lanucher_haogongpin_1_small;
                break;
            case 18:
                resId = R.drawable.icon_lanucher_pihuobao_1_small;
                break;
            default:
                break;
        }
        return resId;
    }

    /**
     * 从文件中加载图片
     * @return
     */
    public final Bitmap loadShareBitmap() {
        // Returns null when nothing has been rendered yet, because new File with a null path
        // throws NullPointerException, which is caught below. It also returns null when the file
        // is missing or unreadable, or when decoding fails; each exception is logged and
        // swallowed.
        Bitmap shareBitmap = null;
        try {
            shareBitmap = IOUtils.decodeBitmap(IOUtils.toByteArray(new File(imagePath)));
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        return shareBitmap;
    }

    /**
     * 分享二维码名片图片至新浪微博
     */
    public void shareBitmapToWeibo(final Bitmap bitmap, final com.sina.weibo.sdk.net.RequestListener callback) {
        // With a valid session the status is posted now. Otherwise ensureWeiboSession starts
        // authorization and, once it succeeds, reruns this method, which then finds the session
        // valid. That rerun receives the callback wrapped in a WeiboCallback.
        if (ensureWeiboSession(new Runnable() {
            @Override
            public void run() {
                ShareManager.this.shareBitmapToWeibo(bitmap, new WeiboCallback(callback));
            }
        })) {
            com.sina.weibo.sdk.net.WeiboParameters requestParam =
                    new com.sina.weibo.sdk.net.WeiboParameters(
                            WeiboConnect.WEIBO_KEY);
            // Posts the given Bitmap with a fixed status from a string resource. Unlike
            // shareImageToWeibo, no tracked link is requested and no text is truncated.
            requestParam.put("pic", bitmap);
            requestParam.put("status", activity.getString(R.string.text_me_qrcode_this_is_my_qrcode_namecard));
            this.activity.getActivityHelper().showLoadingDialogRes(R.string.text_shareing);
            WeiboConnect.shareStatusesUpdate(this.activity, requestParam,
                    new WeiboCallback(new com.sina.weibo.sdk.net.RequestListener() {
                        @Override
                        public void onComplete(final String response) {
                            // The dialog and toast are posted through runOnUiThread. The caller's
                            // listener is called directly on the thread that delivered the
                            // response, possibly before the toast appears.
                            LogUtils.println("onComplete=" + response);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.getActivityHelper().dismissLoadingDialog();
                                    long id = 0;
                                    try {
                                        // Success means a positive id field in the response JSON.
                                        // A missing id yields -1 and a parse error leaves 0, and
                                        // both are shown as failure.
                                        id = JSONUtils.getLong(NBSJSONObjectInstrumentation.init(response), "id", -1);
                                    } catch (JSONException ignored) {
                                        // ignored
                                    }
                                    Toast.makeText(
                                            activity,
                                            id > 0 ? R.string.text_share_successfully
                                                    : R.string.text_share_failure, Toast.LENGTH_SHORT).show();
                                }
                            });

                            // callback
                            if (callback != null) {
                                callback.onComplete(response);
                            }
                        }

                        @Override
                        public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException e) {
                            LogUtils.printStackTrace(e);
                            // On the error path the dialog is dismissed directly and the exception
                            // is forwarded. No toast appears unless the caller's listener shows
                            // one.
                            activity.getActivityHelper().dismissLoadingDialog();

                            // callback
                            if (callback != null) {
                                callback.onWeiboException(e);
                            }
                        }
                    }));
        }
    }

    /**
     * 生成买卖信息分享图片
     * @param onDone
     */
    public void renderSupplyCard(final Runnable onDone) {
        // Layout inflation happens on the calling thread. Filling, measuring, drawing and writing
        // the file then run on the data service background thread, and onDone is posted to the
        // handler after the JPEG is written and the dialog dismissed.
        this.getActivityHelper2().showLoadingDialog();
        final LayoutInflater factory = this.activity.getLayoutInflater();
        final View drawView = factory.inflate(R.layout.drawview_supply_layout,
                null);

        this.getDataService().runOnBackstageThread(new Runnable() {
            @Override
            public void run() {
                String currentUserName = ShareManager.this.getCurrentUser().chineseName;
                String currentUserCity = ShareManager.this.getCurrentUser().city;
                String currentUserCompany = ShareManager.this.getCurrentUser().company;
                String currentUserJob = ShareManager.this.getCurrentUser().job;
                // trim is called on supply, demand and recruit directly, so the current user must
                // have non-null values for all three before this task runs.
                String currentUserSupply = ShareManager.this.getCurrentUser().supply.trim();
                String currentUserDemand = ShareManager.this.getCurrentUser().demand.trim();
                String currentUserRecruit = ShareManager.this.getCurrentUser().recruit.trim();
                int userRecruitType = ShareManager.this.getCurrentUser().recruitType;
                String currentUserAvatar = ShareManager.this.getCurrentUser().avatar;
                DisplayUtil.dip2px(78.0F,
                        ShareManager.this.activity.getResources().getDisplayMetrics().density);
                long currentUserAvatarUid = ShareManager.this.getCurrentUser().uid;
                String currentUserAvatarHash = ShareManager.this.getCurrentUser().avatar;
                // The fixed cache name means each render replaces the previous card. The old file
                // is deleted first, and imagePath points at the new path before the file is
                // written.
                File imageFile = ShareManager.this.activity.getAppService().getCacheFile("/share/temp_share_my_sdr_image.jpg");
                if (imageFile.exists()) {
                    imageFile.delete();
                }
                ShareManager.this.imagePath = imageFile.getPath();
                RelativeLayout shareLayout = (RelativeLayout) drawView
                        .findViewById(R.id.shareLayout);

                TextView userNameTxt = (TextView) drawView
                        .findViewById(R.id.supply_user_name_txt);
                userNameTxt.setText(currentUserName);

                TextView sideTxt = (TextView) drawView
                        .findViewById(R.id.supply_user_side_txt);
                sideTxt.setText(currentUserCity);

                TextView companyTxt = (TextView) drawView
                        .findViewById(R.id.supply_user_company_txt);
                companyTxt.setText(currentUserCompany);

                TextView jobTxt = (TextView) drawView
                        .findViewById(R.id.supply_user_job_txt);
                jobTxt.setText(currentUserJob);

                TextView supplyTxt = (TextView) drawView
                        .findViewById(R.id.user_supply_txt);
                supplyTxt.setText(currentUserSupply);

                TextView demandTxt = (TextView) drawView
                        .findViewById(R.id.user_demand_txt);
                demandTxt.setText(currentUserDemand);

                TextView recruitTxt = (TextView) drawView
                        .findViewById(R.id.user_recruit_txt);
                recruitTxt.setText(currentUserRecruit);

                TextView lableRecruitTxt = (TextView) drawView.findViewById(R.id.lable_recruit);
                lableRecruitTxt.setText(userRecruitType == 1 ? R.string.text_apply_for : R.string.text_recruit);

                ImageView userSupplyImage = (ImageView) drawView
                        .findViewById(R.id.user_supply_image);
                // The avatar view gets a URI that AvatarUrls builds from the user id and the
                // avatar value.
                userSupplyImage.setImageURI(Uri.parse(AvatarUrls.getAvatarUrl(currentUserAvatarUid, currentUserAvatarHash)));

                // Both measure specs are UNSPECIFIED with size 0, which encodes as 0, so the view
                // is measured at its natural size. Layout then places it at that size from the
                // origin, which gives shareLayout a real height for the bitmap below.
                RelativeLayout.LayoutParams mSubParams = new RelativeLayout.LayoutParams(440,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                drawView.setLayoutParams(mSubParams);
                int width = View.MeasureSpec
                        .makeMeasureSpec(
                                View.MeasureSpec.UNSPECIFIED,
                                View.MeasureSpec.UNSPECIFIED);
                int height = View.MeasureSpec
                        .makeMeasureSpec(
                                View.MeasureSpec.UNSPECIFIED,
                                View.MeasureSpec.UNSPECIFIED);
                // 这个方法也非常重要，设置布局的大小。
                drawView.measure(width, height);
                // 这个方法是确定该Layout的位置
                drawView.layout(0, 0, drawView.getMeasuredWidth(), drawView.getMeasuredHeight());
                // The bitmap is 440 pixels wide whatever the measured width, and as tall as the
                // laid-out shareLayout. ARGB_4444 uses two bytes per pixel, so a card 1000 pixels
                // tall needs about 880 KB. A zero height makes createBitmap throw
                // IllegalArgumentException.
                Bitmap bitmap = Bitmap.createBitmap(440,
                        shareLayout.getHeight(),
                        Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bitmap);
                drawView.draw(canvas);

                canvas.save(Canvas.ALL_SAVE_FLAG);
                canvas.restore();

                // 存储新合成的图片
                imageFile.getParentFile().mkdirs();
                try {
                    FileOutputStream out = new FileOutputStream(imageFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The bitmap is recycled once written, so only the JPEG remains for
                // loadShareBitmap or later decoding.
                bitmap.recycle();
                System.gc();
                ShareManager.this.activity.getActivityHelper().dismissLoadingDialog();
                // onDone is posted rather than run here, so it executes on the handler's thread
                // instead of the background one.
                if (onDone != null) {
                    ShareManager.this.handler.post(onDone);
                }
            }
        });
    }

    /**
     * <p>
     * 分享名片/商圈信息至Email
     * <ul>
     * <li>分享名片</li>
     * <li>分享商圈信息</li>
     * </ul>
     * </p>
     * @param emailContent
     */
    public final void sendEmail(String emailContent) {
        // Builds an ACTION_SEND intent with empty To and CC arrays, leaving recipients to the
        // chosen mail app. The subject is the name-card string and the body is the caller's text
        // unchanged.
        final Intent emailIntent = new Intent(
                android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/html");
        String[] tos = new String[0];
        String[] ccs = new String[0];
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
        emailIntent.putExtra(android.content.Intent.EXTRA_CC, ccs);
        // ----------邮件内容
        String subject = this.activity
                .getString(R.string.text_share_name_card);
        String content = emailContent;
        // ---------------
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
        // If no app can handle the chooser, the resulting ActivityNotFoundException becomes a
        // toast.
        try {
            this.activity.startActivity(Intent.createChooser(
                    emailIntent,
                    this.activity.getString(R.string.share_to_email)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(
                    this.activity,
                    this.activity.getString(R.string.can_not_open_email), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Title text is 【name的名片】, then a space and the company when set, then the job after a
     * full-width comma if a company was added or after a space otherwise. Example: company X and
     * job Y give 【…】 X，Y. The caller's shareUrl goes into the itemsIdAndTypes slot and the profile
     * statistics URL into the shareUrl slot.
     */
    public void shareProfileToLinkedIn(String shareUrl, ServiceCallback<org.json.JSONObject> callback) {
        // ---------------
        String title = activity.getString(R.string.app_name);

        String titleText = "【" + getCurrentUser().getChineseName() + "的名片】";
        String appendDivSymbol = " ";
        if (StringUtils.isNotEmpty(getCurrentUser().company)) {
            titleText += " " + getCurrentUser().company;
            appendDivSymbol = "，";
        }
        if (StringUtils.isNotEmpty(getCurrentUser().job)) {
            titleText += appendDivSymbol + getCurrentUser().job;
        }

        String content = titleText;
        String source = StatisticsUtils.getProfileShareUrl();
        String avatar = getCurrentUser().avatar;
        long uid = getCurrentUser().uid;

        shareToLinkedIn(shareUrl, "profile", title, content, source, avatar, uid, callback);
    }

    /**
     * <p>
     * 分享名片至新浪微博<br>
     * 分享图片从服务器获取，不从本地加载
     * </p>
     */
    public void shareProfileToWeibo(String itemsIdAndTypes, com.sina.weibo.sdk.net.RequestListener weiboCallback) {
        // Builds the same title pattern as the LinkedIn profile share. The Bitmap is null, so
        // shareImageToWeibo downloads the avatar URL, or reuses its cached bytes, for the picture.
        String titleText = "【" + getCurrentUser().getChineseName() + "的名片】";
        String appendDivSymbol = " ";
        if (StringUtils.isNotEmpty(getCurrentUser().company)) {
            titleText += " " + getCurrentUser().company;
            appendDivSymbol = "，";
        }
        if (StringUtils.isNotEmpty(getCurrentUser().job)) {
            titleText += appendDivSymbol + getCurrentUser().job;
        }
        String type = "profile";
        String text = titleText;
        String shareType = StatisticsUtils.getProfileShareUrl();
        Bitmap image = null;
        // 图片远程URL
        String imageUrl = getCurrentUser().avatar;
        long uid = getCurrentUser().uid;

        shareImageToWeibo(itemsIdAndTypes, type, text, shareType, image, imageUrl, uid, weiboCallback);
    }

    /**
     * Unlike the other Qzone shares, this uses requestShareLink with type user, shows no loading
     * dialog, passes the listener unwrapped and calls the SDK's shareToQzone on the current
     * activity. No URL is given to putQqImageUrl, so the image is always the fallback.
     */
    public void shareProfileToQzone(String shareUrl, final com.tencent.tauth.IUiListener qzoneIUiListener) {
        // 监测设置
        StatisticsUtils.requestShareLink(getActivityHelper2(), "user", "qq_qzone", getCurrentUser().uid, shareUrl, new StatisticsUtils.LinkCallback() {
            @Override
            public void geted(String url) {
                String title = ShareManager.this.activity.getString(R.string.text_share_tencent_qq_qzone_title);
                String summary = ShareManager.this.activity.getString(R.string.text_share_tencent_qq_qzone_comment);
                String shareLinked = url;
                Bundle bundle = new Bundle();
                bundle.putInt("req_type", 1);
                bundle.putString("title", title);
                bundle.putString("summary", summary);
                bundle.putString("targetUrl", shareLinked);
                bundle.putString("appName", ShareManager.this.activity.getString(R.string.app_name));
                bundle.putInt("cflag", 1);
                putQqImageUrl(false, ShareManager.this.activity, bundle);
                ShareManager.this.getTencentApi().shareToQzone(ShareManager.this.activity, bundle, qzoneIUiListener);
            }
        }, handler);
    }

    /**
     * 分享求购至微博
     */
    public void shareBuyRequestToWeibo(String itemsIdAndTypes, String title, double price, String unit, int type,
                                       Bitmap image, String imageShareUrl, long uid, com.sina.weibo.sdk.net.RequestListener weiboConnectCallback) {

        // Title is 求购 + price + unit + product. Java prints a double with a decimal point, so
        // price 12, unit 吨 and title 钢材 give 求购12.0吨钢材.
        String titleText = "求购" + price + unit + title;
        shareImageToWeibo(itemsIdAndTypes, "purchase", titleText, StatisticsUtils.getPurchaseShareUrl(type),
                image, imageShareUrl, uid, weiboConnectCallback);

    }

    public void shareBuyRequestToWechat(String itemsIdAndTypes, String title, double price, String unit, int imageRes,
                                        String imageShareUrl, long uid) {
        String titleText = "求购" + price + unit + title;
        // Goes to Moments through shareToWechatMoments with iconId 0. imageRes is used only to
        // choose the purchase statistics URL.
        shareToWechatMoments("app_share_purchase_to_wechat_session",
                itemsIdAndTypes, "purchase", StatisticsUtils.getPurchaseShareUrl(imageRes), titleText, imageShareUrl, 0, uid);
    }

    public void shareBuyRequestToLinkedIn(String shareUrl, String title, double price, String unit, int imageRes,
                                          String avatar, long uid, ServiceCallback<org.json.JSONObject> callback) {

        String titleText = activity.getString(R.string.app_name);
        // LinkedIn gets the app name as title and the purchase phrase as content. The caller's
        // shareUrl fills the itemsIdAndTypes slot and the avatar becomes the image.
        String content = "求购" + price + unit + title;
        String source = StatisticsUtils.getPurchaseShareUrl(imageRes);
        shareToLinkedIn(shareUrl, "purchase", titleText, content, source, avatar, uid, callback);
    }

    /**
     * 微信会话-分享求购信息<br>
     *
     * @param itemsIdAndTypes
     * @param title 产品名称
     * @param price 产品价格
     * @param unit 产品计量单元
     * @param description 分享描述
     * @param imageSinceType 缩略图片来源形式
     * @param imageUrl 缩略图片
     */
    public void shareBuyRequestToWechatSession(String itemsIdAndTypes,
                                               String title, double price, String unit, String description,
                                               int imageSinceType, String imageUrl, long uid) {

        String titleText = "求购" + price + unit + title;
        // Session share with the same purchase phrase as title, the caller's description, and
        // imageUrl as the thumbnail source.
        shareWebpageToWechat("app_share_purchase_to_wechat_session",
                itemsIdAndTypes, "purchase", StatisticsUtils.getPurchaseShareUrl(imageSinceType), titleText, description, imageUrl, uid);
    }

    /**
     * 分享求购信息至腾讯QQ
     */
    public final void shareBuyRequestToQq(String itemsIdAndTypes,
                                          String title, double price, String unit, String summary,
                                          int imageSinceType, String imageUrl, long uid, com.tencent.tauth.IUiListener callback) {
        String titleText = "求购" + price + unit + title;
        // QQ friend share with the purchase phrase as title and the caller's summary.
        // imageSinceType only picks the statistics URL.
        shareToQqFriend(itemsIdAndTypes, "purchase", titleText, summary, imageUrl,
                StatisticsUtils.getPurchaseShareUrl(imageSinceType), uid, callback);
    }

    public void shareDynamicToWeibo(String shareUrl, String dynamicContent, int activieType, Bitmap shareImage, String avatarUrl, long uid, com.sina.weibo.sdk.net.RequestListener callback) {

        String type = "status";
        // Text is a fixed slogan, the user's industry name followed by 行业, the user's name and the
        // post content. shareImageToWeibo cuts it when it exceeds the status limit. shareUrl is
        // passed as itemsIdAndTypes.
        String text = "找人脉，寻商机，神行汇企业营销利器！分享" + getCurrentUser().getIndustryUniteName() + "行业" + getCurrentUser().chineseName + "的动态：" + dynamicContent;
        String shareType = StatisticsUtils.getStatusShareUrl(activieType);
        String imageUrl = avatarUrl;

        shareImageToWeibo(shareUrl, type, text, shareType, shareImage, imageUrl, uid, callback);

    }

    public void shareDynamicToLinkedIn(String shareUrl, String dynamicContent, int activieType,
                                       String avatar, long uid, ServiceCallback<org.json.JSONObject> callback) {
        // Content is the post formatted into a string resource. The statistics URL depends on
        // activieType, and the caller's shareUrl fills the itemsIdAndTypes slot.
        String title = activity.getString(R.string.app_name);
        String source = StatisticsUtils.getStatusShareUrl(activieType);
        String contentText = activity.getString(R.string.text_share_dynamic_style_content, dynamicContent);
        shareToLinkedIn(shareUrl, "status", title, contentText, source, avatar, uid, callback);
    }

    /**
     * 分享到微博
     * <ul>
     * <li>群组信息</li>
     * </ul>
     *
     * @param itemsIdAndTypes
     * @param groupName
     * @param summaryBitmap
     * @param uid
     * @param weiboCallback
     */
    public final void shareGroupToWeibo(final String itemsIdAndTypes,
                                        final String groupName, final Bitmap summaryBitmap, final long uid, final com.sina.weibo.sdk.net.RequestListener weiboCallback) {
        // 如果已经绑定微博应用，则开始分享
        if (ensureWeiboSession(new Runnable() {

            @Override
            public void run() {
                // Runs after authorization succeeds; the session is then valid, so the rerun
                // reaches the share below. The callback arrives wrapped in a WeiboCallback.
                shareGroupToWeibo(itemsIdAndTypes, groupName, summaryBitmap, uid, new WeiboCallback(weiboCallback));
            }
        })) {
            // Uses requestShareLink with channel sina rather than the per-URL variant. The status
            // is a resource string with the group name, followed by a space, a newline and the
            // tracked link.
            StatisticsUtils.requestShareLink(this.getActivityHelper2(),
                    "group", "sina", uid,
                    itemsIdAndTypes, new StatisticsUtils.LinkCallback() {
                        @Override
                        public void geted(String linkText) {

                            String shareText = ShareManager.this.activity.getString(R.string.text_share_weibo_txt, groupName)
                                    + " \n" + linkText;

                            com.sina.weibo.sdk.net.WeiboParameters requestParam =
                                    new com.sina.weibo.sdk.net.WeiboParameters(WeiboConnect.WEIBO_KEY);
                            // A null or recycled bitmap is left out, and the status goes without a
                            // picture.
                            if (summaryBitmap != null && !summaryBitmap.isRecycled()) {
                                requestParam.put("pic", summaryBitmap);
                            }
                            requestParam.put("status", shareText);
                            ShareManager.this.activity.getActivityHelper().showLoadingDialogRes(
                                    R.string.text_shareing);
                            WeiboConnect.shareStatusesUpdate(ShareManager.this.activity, requestParam,
                                    new WeiboCallback(new com.sina.weibo.sdk.net.RequestListener() {
                                        @Override
                                        public void onComplete(final String response) {
                                            LogUtils.println("onComplete=" + response);
                                            // Unlike shareBitmapToWeibo, the UI work is posted to
                                            // the handler. The caller's listener is then called
                                            // without waiting for it.
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    activity.getActivityHelper().dismissLoadingDialog();
                                                    long id = 0;
                                                    try {
                                                        id = JSONUtils.getLong(NBSJSONObjectInstrumentation.init(response), "id", -1);
                                                    } catch (JSONException ignored) {
                                                        LogUtils.printStackTrace(ignored);
                                                    }
                                                    Toast.makeText(
                                                            activity,
                                                            id > 0 ? R.string.text_share_successfully
                                                                    : R.string.text_share_failure, Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                            // callback
                                            if (weiboCallback != null) {
                                                weiboCallback.onComplete(response);
                                            }
                                        }

                                        @Override
                                        public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException e) {
                                            LogUtils.printStackTrace(e);
                                            // hide loading
                                            activity.getActivityHelper().dismissLoadingDialog();
                                            // callback
                                            if (weiboCallback != null) {
                                                weiboCallback.onWeiboException(e);
                                            }
                                        }
                                    }));
                        }
                    }, handler);
        }
    }

    /**
     * 分享神行汇到LinkedIn
     * @param url
     * @param type
     * @param channel
     */
    public final void shareBizbookToLinkedIn(String url, final String type, final String channel) {
        // No token check happens before the link request. After it, the token is checked on the
        // background thread; when it is invalid, the method ends silently without starting a
        // login.
        StatisticsUtils.requestShareLink(getActivityHelper2(),
                type, channel, getCurrentUser().uid,
                url, new StatisticsUtils.LinkCallback() {
                    @Override
                    public void geted(final String linkUrl) {
                        ShareManager.this.getDataService().runOnBackstageThread(new Runnable() {
                            @Override
                            public void run() {
                                AnalyticsTracker.onEvent(activity, "ShareBizbook", "分享神行汇到LinkedIn");
                                String shareTitle = activity.getString(R.string.text_share_to_sina_weibo_text_v2) + linkUrl;
                                String shareContent = activity.getString(R.string.app_name).trim();
                                String shareUrl = linkUrl;
                                if (LinkedInConnect.isTokenValidate(activity, getCurrentUser().uid)) {
                                    activity.getActivityHelper().showLoadingDialogRes(
                                            R.string.text_shareing);
                                    // The app name goes in the title slot and the resource text
                                    // plus link in the content slot. Success is a StatusCode of
                                    // 201 in the result; any other value, including the default 0
                                    // when the field is missing, shows failure.
                                    LinkedInConnect.getInstance()
                                            .shareContentToLinkedIn(activity,
                                                    shareContent, "", shareTitle,
                                                    shareUrl, "", new JsonCallback<org.json.JSONObject>() {
                                                        @Override
                                                        public void onFinish(org.json.JSONObject result,
                                                                             ServiceCallback.ResponseInfo responseInfo) throws Exception {
                                                            int status = JSONUtils.getInt(result,
                                                                    "StatusCode", 0);
                                                            ShareManager.this.activity.getActivityHelper().dismissLoadingDialog();
                                                            ShareManager.this.activity.showToast(
                                                                    ShareManager.this.activity.getString(status == 201 ? R.string.text_share_successfully : R.string.text_share_failure),
                                                                    Toast.LENGTH_SHORT);
                                                        }

                                                        @Override
                                                        public void onError(Exception error) {
                                                            ShareManager.this.activity.showToast(
                                                                    ShareManager.this.activity.getString(R.string.text_share_failure),
                                                                    Toast.LENGTH_SHORT);
                                                            ShareManager.this.activity.getActivityHelper().dismissLoadingDialog();
                                                        }
                                                    });
                                }
                            }
                        });
                    }
                }, handler);
    }

    /**
     * 分享动态信息到微信会话
     */
    public void shareDynamicToWechatSession(String itemsIdAndTypes, String dynamicContent, String mContent, int activieType, String avatarUrl, long uid) {

        // The description reads dynamicContent + 的动态： + mContent, so dynamicContent names the
        // poster, e.g. 张三的动态：hello. The title is the fixed slogan.
        String desc = dynamicContent + "的动态：" + mContent;
        String content = "找人脉，寻商机，神行汇企业营销利器！";

        String shareType = StatisticsUtils.getStatusShareUrl(activieType);
        shareWebpageToWechat("app_share_dynamic_to_wechat_session", itemsIdAndTypes, "status", shareType, content, desc, avatarUrl, uid);
    }

    /**
     * 分享动态信息到腾讯QQ
     */
    public final void shareDynamicToQq(String itemsIdAndTypes, String dynamicContent, String mContent, int activieType, String avatarUrl, long uid, com.tencent.tauth.IUiListener qqUiListener) {

        String desc = dynamicContent + "的动态：" + mContent;

        String shareType = StatisticsUtils.getStatusShareUrl(activieType);
        // The combined text is sent as the QQ title with a null summary.
        shareToQqFriend(itemsIdAndTypes, "status", desc, null, avatarUrl, shareType, uid, qqUiListener);
    }

    /**
     * 分享到LinkedIn
     * <ul>
     * <li>分享群组信息</li>
     * </ul>
     *
     * @param itemsIdAndTypes
     * @param groupTopicTitle 话题标题
     * @param groupName 群名称
     * @param uid
     */
    public final void shareGroupToLinkedIn(final String itemsIdAndTypes,
                                           final String groupTopicTitle, final String groupName, final long uid) {
        // Skipped entirely when both the topic title and the group name are empty. A null title
        // passes only when the name is set, and it then reaches the resource string as null.
        if (StringUtils.isNotEmpty(groupTopicTitle) || StringUtils.isNotEmpty(groupName)) {
            StatisticsUtils.requestShareLink(this.getActivityHelper2(),
                    "group", "lin", uid,
                    itemsIdAndTypes, new StatisticsUtils.LinkCallback() {
                        @Override
                        public void geted(final String linkText) {
                            // The dialog opens in geted and the share runs on the background
                            // thread. Both callbacks close it and toast; any onFinish counts as
                            // success, whatever the result holds.
                            ShareManager.this.getActivityHelper2().showLoadingDialogRes(
                                    R.string.text_shareing);
                            ShareManager.this.getDataService().runOnBackstageThread(new Runnable() {
                                @Override
                                public void run() {

                                    String url = linkText;
                                    String tempGroupTitle = groupTopicTitle;
                                    // 如果字数超过10个字，则截取前10个字
                                    if (tempGroupTitle != null && tempGroupTitle.length() > 10) {
                                        tempGroupTitle = tempGroupTitle.substring(0, 10) + "…";
                                    }
                                    String shareText = activity.getString(R.string.text_share_group_topic_info_to_linked_title,
                                            tempGroupTitle, groupName, url);
                                    JsonCallback<org.json.JSONObject> callback = new JsonCallback<org.json.JSONObject>() {
                                        @Override
                                        public void onFinish(
                                                org.json.JSONObject result,
                                                ServiceCallback.ResponseInfo responseInfo) throws Exception {
                                            ShareManager.this.getActivityHelper2().dismissLoadingDialog();
                                            Toast.makeText(ShareManager.this.activity, R.string.text_share_successfully, Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onError(Exception error) {
                                            ShareManager.this.getActivityHelper2().dismissLoadingDialog();
                                            Toast.makeText(ShareManager.this.activity, R.string.text_share_failure, Toast.LENGTH_SHORT).show();
                                        }
                                    };
                                    // The formatted text, link included, is the LinkedIn title.
                                    // Description and image are empty, and url is the tracked
                                    // link.
                                    LinkedInConnect.getInstance()
                                            .shareContentToLinkedIn(activity,
                                                    shareText, "", "",
                                                    url, "", callback);
                                }
                            });

                        }
                    }, handler);
        }
    }

    /**
     * 分享至新浪微博
     * <ul>
     *     <li>活动信息分享</li>
     * </ul>
     */
    public void shareActivityToWeibo(String url, String shareText,
                                     String shareUrl, Bitmap shareImg, String avatar, com.sina.weibo.sdk.net.RequestListener weiboCallback) {
        // url becomes itemsIdAndTypes and shareUrl the link to track. The current user's uid is
        // used.
        String type = "activity";
        String text = shareText;
        Bitmap image = shareImg;
        String imageUrl = avatar;
        long uid = getCurrentUser().uid;
        shareImageToWeibo(url, type, text, shareUrl, image, imageUrl, uid, weiboCallback);
    }

    /**
     * 产品库微信朋友圈分享<br>
     */
    public final void shareProductStoreToWechatMoments(String itemsIdAndType, String title,
                                                       String shareUrl, String webimageUrl) {
        // Moments share with iconId 0, so the thumbnail falls back to the app icon when
        // webimageUrl yields no image.
        shareToWechatMoments("app_share_dynamic_to_wechat_session",
                itemsIdAndType, "productStore", shareUrl, title, webimageUrl,
                0, getCurrentUser().uid);
    }

    /**
     * 分享群话题至Email
     */
    public void shareGroupToEmail(String itemsIdAndTypes, final String groupTitle, final String topicContent,
                                  final String releasedFrom, long uid) {
        // The subject uses the topic cut to ten characters plus …, while the body keeps the full
        // content. Example: a 15-character topic gives its first 10 characters and …; a null topic
        // stays null.
        final String shortTopic = topicContent != null && topicContent.length() > 10
                ? topicContent.substring(0, 10) + "…" : topicContent;
        StatisticsUtils.requestShareLink(getActivityHelper2(),
                "group", "mail", uid,
                itemsIdAndTypes, new StatisticsUtils.LinkCallback() {
                    @Override
                    public void geted(String linkText) {
                        AbstractBaseActivity context = ShareManager.this.activity;
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("text/html");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[0]);
                        emailIntent.putExtra(Intent.EXTRA_CC, new String[0]);
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                                context.getString(R.string.text_share_group_topic_info_to_email_title, groupTitle, shortTopic));
                        // The body is built in order: intro with app name and group title, a
                        // separator, the released-from line, the full topic, a closing line, and
                        // finally the tracked link.
                        emailIntent.putExtra(Intent.EXTRA_TEXT,
                                context.getString(R.string.text_share_email_txt,
                                        context.getString(R.string.app_name_trim) + groupTitle) + "\n----"
                                        + context.getString(R.string.text_share_group_topic_released_from, releasedFrom) + "\n\n"
                                        + context.getString(R.string.text_share_email_txt2, topicContent) + "\n"
                                        + context.getString(R.string.text_share_email_txt3) + "\n" + linkText);
                        try {
                            context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.share_to_email)));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(context, context.getString(R.string.can_not_open_email), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, this.handler);
    }

    /**
     * 生成群话题二维码分享图片
     */
    public void renderGroupTopicImage(String itemsIdAndTypes, final String title, final String about,
                                      final String releasedFrom, long uid, final int titleImageResId,
                                      final Runnable onDone) {
        // The dialog is shown and the layout inflated before the link request. Rendering starts
        // only in geted, on the background thread, because the QR code needs the tracked link.
        this.getActivityHelper2().showLoadingDialog();
        final View drawView = this.activity.getLayoutInflater().inflate(R.layout.drawview_layout, null);
        StatisticsUtils.requestShareLink(getActivityHelper2(),
                "qrcode", "sina", uid,
                itemsIdAndTypes, new StatisticsUtils.LinkCallback() {
                    @Override
                    public void geted(final String linkText) {
                        ShareManager.this.getDataService().runOnBackstageThread(new Runnable() {
                            @Override
                            public void run() {
                                File imageFile = ShareManager.this.activity.getAppService()
                                        .getCacheFile("/share/temp_share_group_subject_image.jpg");
                                if (imageFile.exists()) {
                                    imageFile.delete();
                                }
                                ShareManager.this.imagePath = imageFile.getPath();
                                RelativeLayout shareLayout = (RelativeLayout) drawView.findViewById(R.id.shareLayout);
                                ((TextView) drawView.findViewById(R.id.draw_titel_txt))
                                        .setText(title + "\n" + ShareManager.this.activity.getString(
                                                R.string.text_share_group_topic_released_from, releasedFrom));
                                ((TextView) drawView.findViewById(R.id.draw_about_txt)).setText(about);
                                ((ImageView) drawView.findViewById(R.id.draw_title_image)).setImageResource(titleImageResId);
                                ImageView systemImage = (ImageView) drawView.findViewById(R.id.system_image);
                                // The LayoutParams ask for 640 pixels, but measure(0, 0), the same
                                // UNSPECIFIED spec renderSupplyCard builds, measures at natural
                                // size. The bitmap is then 440 wide and as tall as shareLayout.
                                drawView.setLayoutParams(new RelativeLayout.LayoutParams(640,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT));
                                // The QR image encodes the user's QR text for the tracked link, at
                                // size 150.
                                systemImage.setImageBitmap(BitmapUtils.createQRCode(
                                        ShareManager.this.getCurrentUser().getQrCodeText(linkText), 150));
                                drawView.measure(0, 0);
                                drawView.layout(0, 0, drawView.getMeasuredWidth(), drawView.getMeasuredHeight());
                                Bitmap bitmap = Bitmap.createBitmap(440, shareLayout.getHeight(), Bitmap.Config.ARGB_4444);
                                Canvas canvas = new Canvas(bitmap);
                                drawView.draw(canvas);
                                canvas.save(Canvas.ALL_SAVE_FLAG);
                                canvas.restore();
                                imageFile.getParentFile().mkdirs();
                                try {
                                    FileOutputStream out = new FileOutputStream(imageFile);
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                    out.close();
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                bitmap.recycle();
                                System.gc();
                                ShareManager.this.activity.getActivityHelper().dismissLoadingDialog();
                                if (onDone != null) {
                                    ShareManager.this.handler.post(onDone);
                                }
                            }
                        });
                    }
                }, this.handler);
    }

    /**
     * 分享群组到微信好友|微信朋友圈
     */
    public final void shareGroupToWechat(String itemsIdAndTypes, String desc, String title,
                                         String useName, long groupId, long uid, final int resid, long objectId, final boolean isFriend) {
        // The title is the trimmed app name plus desc. The description puts the topic title, cut
        // to ten characters plus …, and the user name into a resource string.
        if (isWechatInstalled()) {
            final String groupName = activity.getString(R.string.app_name_trim) + desc;
            String shareText = title;
            // 如果字数超过10个字，则截取前10个字
            if (shareText != null && shareText.length() > 10) {
                shareText = shareText.substring(0, 10) + "…";
            }
            final String groupNickName = activity.getString(R.string.text_share_group_topic_info_to_weixin_content, shareText, useName);

            // isFriend picks both the statistics channel and the scene: true gives wx and the chat
            // session, false gives wxq and Moments.
            final String shareType = isFriend ? "wx" : "wxq";

            // Ids are Base64-encoded from their decimal text and trimmed, because Base64.DEFAULT
            // ends output with a newline. Example: groupId 12 gives 12, then MTI= plus newline,
            // then MTI=, and the URL becomes webUrl/st/MTI=/ followed by the encoded uid and a
            // slash.
            final String _groupId = Base64.encodeToString(String.valueOf(groupId).trim().getBytes(), Base64.DEFAULT).trim();
            final String userId = Base64.encodeToString(String.valueOf(uid).trim().getBytes(), Base64.DEFAULT).trim();

            final String urlShare = ServerConfig.webUrl + "/st/" + _groupId + "/" + userId + "/";
            // 监听参数添加
            StatisticsUtils.requestShareLinkForUrl(this.getActivityHelper2(),
                    "group", shareType, objectId,
                    urlShare, itemsIdAndTypes, new StatisticsUtils.LinkCallback() {

                        // Statistics are keyed to objectId. The thumbnail always comes from the
                        // given raw resource, the transaction is just the millisecond time, and
                        // the result of sendReq is not checked.
                        @Override
                        public void geted(String url) {
                            WXMediaMessage message = new WXMediaMessage();
                            message.title = groupName;
                            message.description = groupNickName;
                            message.thumbData = IOUtils.readStream(ShareManager.this.activity.getResources().openRawResource(resid));
                            WXWebpageObject wxObject = new WXWebpageObject();
                            wxObject.webpageUrl = url;
                            message.mediaObject = wxObject;

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = String.valueOf(System.currentTimeMillis());
                            req.message = message;
                            req.scene = isFriend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                            ShareManager.this.weixin.iwxapi.sendReq(req);
                        }

                    }, handler);

        }
    }

    /**
     * 分享话题到QQ空间
     * @param itemsIdAndTypes
     * @param title 群组名称
     * @param content 群话题内容
     * @param topicName 群名称
     * @param qqUiListener
     */
    public final void shareGroupToQq(String itemsIdAndTypes, final String title, final String content, final String topicName, long uid, final com.tencent.tauth.IUiListener qqUiListener) {

        // The link request uses the current user's uid with channel qq_qzone. The result goes
        // straight to the SDK's shareToQzone with the caller's listener, and no loading dialog is
        // shown.
        StatisticsUtils.requestShareLink(getActivityHelper2(),
                "group", "qq_qzone", getCurrentUser().uid,
                itemsIdAndTypes, new StatisticsUtils.LinkCallback() {
                    @Override
                    public void geted(String linkText) {
                        // The title is the topic formatted into a resource string, followed by the
                        // released-from label for topicName. The summary is the raw content.
                        String topicNameLabel = ShareManager.this.activity.getString(R.string.text_share_group_topic_released_from, topicName);
                        String shareTitle = ShareManager.this.activity.getString(R.string.text_share_group_topic_to_qq_title, title) + topicNameLabel;
                        String shareContent = content;
                        String targetUrl = linkText;

                        Bundle bundle = new Bundle();
                        bundle.putInt("req_type", 1);
                        bundle.putString("title", shareTitle);
                        bundle.putString("summary", shareContent);
                        bundle.putString("targetUrl", targetUrl);
                        bundle.putString("appName", ShareManager.this.activity.getString(R.string.app_name));
                        bundle.putInt("cflag", 1);
                        putQqImageUrl(false, ShareManager.this.activity, bundle);
                        ShareManager.this.getTencentApi().shareToQzone(ShareManager.this.activity, bundle, qqUiListener);
                    }
                }, handler);
    }

    /**
     * 分享产品库至微博
     */
    public void shareProductStoreToWeibo(String url, String shareText,
                                         String shareType, String imgUrl, com.sina.weibo.sdk.net.RequestListener weiboCallback) {
        // The Bitmap is null, so shareImageToWeibo fetches imgUrl for the picture. url becomes
        // itemsIdAndTypes and shareType the link to track.
        String type = "productStore";
        String text = shareText;
        Bitmap image = null;
        String imageUrl = imgUrl;
        long uid = getCurrentUser().uid;
        shareImageToWeibo(url, type, text, shareType, image, imageUrl, uid, weiboCallback);
    }

    /**
     * 分享产品库至微信会话
     */
    public void shareProductToWechatSession(String url, String shareTitle,
                                            String shareDesc, String shareType, String imageUrl) {

        // Session share with the dynamic-share transaction key. url fills itemsIdAndTypes and
        // shareType is the link to track.
        shareWebpageToWechat("app_share_dynamic_to_wechat_session",
                url, "productStore", shareType, shareTitle, shareDesc, imageUrl,
                getCurrentUser().uid);
    }

    /**
     * 分享产品库到LinkedIn
     */
    public void shareProductStoreToLinkedIn(String url, String shareText,
                                            String content, String shareType, String imgUrl, ServiceCallback<org.json.JSONObject> jsonCallback) {
        // Straight mapping onto shareToLinkedIn: shareText is the title, shareType the tracked
        // link and imgUrl the image.
        shareToLinkedIn(url, "productStore", shareText, content, shareType, imgUrl, getCurrentUser().uid, jsonCallback);
    }

    /**
     * 分享产品库到腾讯QQ
     */
    public final void shareProductStoreToQq(String url, String shareText,
                                            String summary, String shareType, String imgUrl, com.tencent.tauth.IUiListener qqUiListener) {
        // Maps to the QQ friend sender: shareText is the title, summary the description and
        // shareType the link to track.
        shareToQqFriend(url, "productStore", shareText, summary, imgUrl, shareType, getCurrentUser().uid, qqUiListener);
    }

    /**
     * 分享图片到微信<br>
     *
     * @param image
     * @param session
     */
    public boolean shareImageToWechat(Bitmap image, boolean session) {
        // Sends the full Bitmap as image content, with a thumbnail from getWxThumbData. There is
        // no tracked link and no dialog; the method returns sendReq's result, or false when WeChat
        // is missing.
        boolean result = false;
        if (isWechatInstalled()) {
            WXImageObject imageObject = new WXImageObject(image);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imageObject;
            msg.thumbData = BitmapUtils.getWxThumbData(image);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = session ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            // callback
            result = weixin.iwxapi.sendReq(req);
        }
        return result;
    }

    public boolean shareAppToWechat(final String url, final boolean isFriend) {

        // The title formats uid times 3 into a string resource, so uid 100 gives 300. The method
        // returns true as soon as the link request starts, before anything reaches WeChat, and
        // false only when WeChat is missing.
        final String title = activity.getString(R.string.text_share_app_info_to_wechat, Long.valueOf(getCurrentUser().uid * 3L));
        boolean success = true;
        String shareType = isFriend ? "wx" : "wxq";
        if (isWechatInstalled()) {
            this.getActivityHelper2().showLoadingDialogRes(R.string.text_shareing);
            StatisticsUtils.requestShareLink(this.getActivityHelper2(),
                    "srmt", shareType, getCurrentUser().uid,
                    url, new StatisticsUtils.LinkCallback() {
                        @Override
                        public void geted(String linkUrl) {
                            ShareManager.this.getActivityHelper2().dismissLoadingDialog();
                            // An empty tracked link ends the share silently, after the dialog has
                            // been dismissed.
                            if (!StringUtils.isEmpty(linkUrl)) {
                                WXWebpageObject wxObject = new WXWebpageObject();
                                wxObject.webpageUrl = linkUrl;
                                WXMediaMessage msg = new WXMediaMessage();
                                msg.title = title;
                                msg.mediaObject = wxObject;
                                // The thumbnail is always the launcher drawable, decoded through
                                // the instrumented bitmap factory.
                                Bitmap thumb = NBSBitmapFactoryInstrumentation.decodeResource(
                                        ShareManager.this.activity.getResources(),
                                        R.drawable.ic_launcher_2);
                                msg.thumbData = BitmapUtils.getWxThumbData(thumb);

                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = String.valueOf(System.currentTimeMillis());
                                req.message = msg;
                                req.scene = isFriend ? SendMessageToWX.Req.WXSceneSession
                                        : SendMessageToWX.Req.WXSceneTimeline;
                                ShareManager.this.weixin.iwxapi.sendReq(req);
                            }
                        }
                    }, handler);
        } else {
            success = false;
        }

        return success;
    }

    /**
     * 确认微博连接会话是否有效，无效时发起授权，授权成功后执行传入的任务
     *
     * @param args
     */
    public final boolean ensureWeiboSession(final Runnable... args) {
        // Returns true when the stored session is valid, so callers proceed at once. Otherwise it
        // starts SSO authorization and returns false; the Runnables run later only if
        // authorization completes with a non-empty token and a positive uid. Cancel and error
        // never run them.
        boolean result = WeiboConnect.isSessionValid(activity, this.getCurrentUser().uid);
        if (!result) {
            // The SSO handler is created once and kept on the activity, so later checks reuse it.
            if (this.activity.mSsoHandler == null) {
                this.activity.mSsoHandler = new com.sina.weibo.sdk.auth.sso.SsoHandler(this.activity,
                        this.activity.getWeiboAuth());
            }
            this.activity.mSsoHandler.authorize(new com.sina.weibo.sdk.auth.WeiboAuthListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onComplete(Bundle values) {
                    // Missing keys give a null token and expiry and uid 0. A uid of 0 fails the
                    // check below, so nothing is saved or run.
                    String accessToken = values.containsKey("access_token") ? values
                            .getString("access_token") : null;
                    String expires_in = values.containsKey("expires_in") ? values
                            .getString("expires_in") : null;
                    String uidString = values.containsKey("uid") ? values
                            .getString("uid") : "0";
                    long uid = Long.valueOf(uidString);

                    // 设置授权信息
                    WeiboConnect.mAccessToken = accessToken;
                    WeiboConnect.mWeiboUid = uid;
                    WeiboConnect.setExpiresIn(expires_in);

                    if (StringUtils.isNotEmpty(WeiboConnect.mAccessToken)
                            && uid > 0) {
                        // 持久化保存
                        WeiboConnect.keepAccessToken(ShareManager.this.activity, ShareManager.this.getCurrentUser().uid);
                        // Runnables run in the order given, after the token is persisted. Then, if
                        // the authorized Weibo uid differs from the user's stored one, it is
                        // updated locally and sent to the server.
                        for (Runnable callback : args) {
                            callback.run();
                        }
                        if (ShareManager.this.getCurrentUser().sinaWeiboId != uid) {
                            ShareManager.this.getCurrentUser().sinaWeiboId = uid;
                            // 更新服务器数据，将用户的weibo uid关联至服务器
                            ShareManager.this.getDataService().updateSinaWeiboId(ShareManager.this.getCurrentUser().sinaWeiboId, null);
                        }
                    }
                }

                @Override
                public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException e) {
                    LogUtils.printStackTrace(e);
                }
            });
        }
        return result;
    }

    /**
     * 当前用户
     *
     * @return
     */
    public User getCurrentUser() {
        // Each call goes back to the data service, so methods that read many fields fetch the user
        // repeatedly.
        return getDataService().getCurrentUser();
    }

    /**
     * 分享名片至微信会话
     * @param itemsIdAndTypes
     */
    public void shareCardToWechatSession(String itemsIdAndTypes) {
        // 添加监测链接
        String url = StatisticsUtils.getProfileShareUrl();
        // The summary joins the industry name, company and job with newlines, skipping empty ones.
        // Example: industry A, company X, job Y give A\nX\nY. With no matching industry, the text
        // starts with a newline before X.
        String title = getCurrentUser().getChineseName() + "的名片";
        StringBuilder shareText = new StringBuilder();
        // 获取系统行业码
        IndustryUniteCode iuc = UserIndustryConstant.getIndustryUniteCode(getCurrentUser().personIUCode);
        if (iuc != null) {
            shareText.append(iuc.name);
        }

        if (StringUtils.isNotEmpty(getCurrentUser().company)) {
            shareText.append("\n");
            shareText.append(getCurrentUser().company);
        }

        if (StringUtils.isNotEmpty(getCurrentUser().job)) {
            shareText.append("\n");
            shareText.append(getCurrentUser().job);
        }

        String shareImgUrl = getCurrentUser().avatar;
        int iconId = R.drawable.user_photo;

        shareToWechatSession("app_share_my_profile_to_wechat_session",
                itemsIdAndTypes, "profile", url, title,
                shareText.toString(), shareImgUrl, iconId, getCurrentUser().uid);
    }

    /**
     * 分享买卖信息至LinkedIn
     *
     * @param shareUrl
     * @param callback
     */
    public void shareTradeInfoToLinkedIn(String shareUrl, ServiceCallback<org.json.JSONObject> callback) {
        // Content starts with 分享买卖信息, then the bracketed name, 买：demand and 卖：supply. The recruit
        // line is added only when demand is empty and recruit is set; supply does not affect that
        // choice.
        String title = activity.getString(R.string.app_name);

        String titleText = "分享买卖信息";

        StringBuilder jsonStr = new StringBuilder(titleText);
        if (StringUtils.isNotEmpty(getCurrentUser().chineseName)) {
            jsonStr.append("【" + getCurrentUser().chineseName + "】 ");
        }
        if (StringUtils.isNotEmpty(getCurrentUser().demand)) {
            jsonStr.append("买：" + getCurrentUser().demand + "   ");
        }

        if (StringUtils.isNotEmpty(getCurrentUser().supply)) {
            jsonStr.append("卖：" + getCurrentUser().supply + "   ");
        }
        if (StringUtils.isEmpty(getCurrentUser().demand)
                && StringUtils.isEmpty(getCurrentUser().demand)
                && StringUtils.isNotEmpty(getCurrentUser().recruit)) {
            jsonStr.append(activity.getString(getCurrentUser().recruitType == 1 ? R.string.text_apply_for : R.string.text_recruit)
                    + "：" + getCurrentUser().recruit + " ");
        }

        String content = jsonStr.toString();
        String source = StatisticsUtils.getSupplyDemandShareUrl();
        String imageShareUrl = getCurrentUser().avatar;

        shareToLinkedIn(shareUrl, "sgq", title, content, source, imageShareUrl, getCurrentUser().uid, callback);
    }

    /**
     * 生成买卖信息图片后分享至新浪微博
     * @param shareUrl
     * @param callback
     */
    public void shareTradeInfoToWeibo(final String shareUrl, final com.sina.weibo.sdk.net.RequestListener callback) {
        // Renders the supply card first; the Weibo share is built only in onDone, after the JPEG
        // has been written.
        renderSupplyCard(new Runnable() {
            @Override
            public void run() {
                // The path is rebuilt from the data service cache directory, not taken from
                // imagePath. Decoding is bounded at 1280 by 1280, and a null result leads
                // shareImageToWeibo to fall back to the avatar URL.
                final Bitmap shareImage = IOUtils.decodeBitmap(
                        getDataService().getCacheDir().getAbsolutePath()
                                + "/share/temp_share_my_sdr_image.jpg", 1280, 1280);

                String text = "找人脉，寻商机，神行汇企业营销利器！分享" + getCurrentUser().chineseName + "的买卖信息";
                StringBuilder text2 = new StringBuilder(text);
                // The bracket holds 买：demand； and 卖：supply；, or the recruit line when demand is
                // empty. Example: demand 钢材 only gives the slogan text followed by 【买：钢材；】.
                text2.append("【");
                if (StringUtils.isNotEmpty(getCurrentUser().demand)) {
                    text2.append("买：" + getCurrentUser().demand + "；");
                }
                if (StringUtils.isNotEmpty(getCurrentUser().supply)) {
                    text2.append("卖：" + getCurrentUser().supply + "；");
                }
                if (StringUtils.isEmpty(getCurrentUser().demand)
                        && StringUtils.isEmpty(getCurrentUser().demand)
                        && StringUtils.isNotEmpty(getCurrentUser().recruit)) {
                    text2.append(activity.getString(getCurrentUser().recruitType == 1 ? R.string.text_apply_for : R.string.text_recruit) + "：" + getCurrentUser().recruit + "");

                }

                text2.append("】");
                String shareType = StatisticsUtils.getSupplyDemandShareUrl();
                String imageUrl = getCurrentUser().avatar;
                long uid = getCurrentUser().uid;
                shareImageToWeibo(shareUrl, "sgq", text2.toString(), shareType, shareImage, imageUrl, uid, callback);

            }
        });
    }

    /**
     * 分享名片至QQ好友
     * @param shareUrl
     * @param qqUiListener
     */
    public final void shareCardToQq(String shareUrl, com.tencent.tauth.IUiListener qqUiListener) {
        // The summary lines are the industry name, company and job, separated by newlines. The
        // title is the name plus 的名片, without brackets.
        String shareTitle = getCurrentUser().getChineseName() + "的名片";
        String shareSummary = "";

        StringBuilder shareText = new StringBuilder();
        // 获取系统行业码
        IndustryUniteCode iuc = UserIndustryConstant.getIndustryUniteCode(getCurrentUser().personIUCode);
        if (iuc != null) {
            shareText.append(iuc.name);
        }
        if (StringUtils.isNotEmpty(getCurrentUser().company)) {
            shareText.append("\n");
            shareText.append(getCurrentUser().company);
        }
        if (StringUtils.isNotEmpty(getCurrentUser().job)) {
            shareText.append("\n");
            shareText.append(getCurrentUser().job);
        }

        shareSummary = shareText.toString();
        // 添加监测链接
        String monitorUrl = StatisticsUtils.getProfileShareUrl();
        shareToQqFriend(shareUrl, "profile", shareTitle, shareSummary, getCurrentUser().avatar,
                monitorUrl, getCurrentUser().uid, qqUiListener);
    }

    /**
     * 分享求购到QQ空间<br>
     */
    public final void shareBuyRequestToQzone(String itemsIdAndTypes,
                                             String title, double price, String unit, String summary,
                                             int imageSinceType, String imageUrl, long uid, com.tencent.tauth.IUiListener qqUiListener) {
        // The Qzone sender gets the purchase phrase as title. imageSinceType only picks the
        // statistics URL.
        String titleText = "求购" + price + unit + title;
        shareToQzone(itemsIdAndTypes, "purchase", titleText, summary, imageUrl,
                StatisticsUtils.getPurchaseShareUrl(imageSinceType), uid, qqUiListener);
    }

    /**
     * 分享产品至新浪微博
     */
    public void shareProductToWeibo(String url, String shareText,
                                    int type, Bitmap image, String avatar, long uid, com.sina.weibo.sdk.net.RequestListener weiboCallback) {
        // The statistics URL is chosen by type. url fills itemsIdAndTypes, and avatar is fetched
        // when image is null.
        String shareType = StatisticsUtils.getProductShareUrl(type);
        shareImageToWeibo(url, "product", shareText, shareType, image, avatar, uid, weiboCallback);
    }

    /**
     * 分享产品至LinkedIn
     */
    public void shareProductToLinkedIn(String url, String shareText, int type, String avatar, long uid,
                                       ServiceCallback<org.json.JSONObject> jsonCallback) {
        // The app name is the title and shareText the content. The statistics URL, chosen by type,
        // is the link to track.
        shareToLinkedIn(url, "product", activity.getString(R.string.app_name), shareText,
                StatisticsUtils.getProductShareUrl(type), avatar, uid, jsonCallback);
    }

    /**
     * 分享动态信息到微信朋友圈
     */
    public void shareDynamicToWechatMoments(String itemsIdAndTypes, String dynamicContent, String mContent, int activieType, String avatarUrl, long uid) {

        // Moments messages carry only a title, so the combined poster-and-content text becomes the
        // title.
        String desc = dynamicContent + "的动态：" + mContent;

        String shareType = StatisticsUtils.getStatusShareUrl(activieType);
        shareToWechatMoments("app_share_dynamic_to_wechat_session", itemsIdAndTypes, "status", shareType, desc, avatarUrl, 0, uid);

    }

    /**
     * 分享动态到QQ空间
     */
    public final void shareDynamicToQzone(String itemsIdAndTypes, String dynamicContent, String mContent, int activieType, String avatarUrl, long uid, com.tencent.tauth.IUiListener qqUiListener) {

        // The combined text is the Qzone title with a null summary.
        String desc = dynamicContent + "的动态：" + mContent;

        String shareType = StatisticsUtils.getStatusShareUrl(activieType);
        shareToQzone(itemsIdAndTypes, "status", desc, null, avatarUrl, shareType, uid, qqUiListener);
    }

    /**
     * 现场活动微信会话分享<br>
     */
    public void shareActivityToWechatSession(String itemsIdAndTypes,
                                             String imageUrl, String title, String shareDesc, String shareUrl) {
        // Session share of an event: itemsIdAndTypes goes first and shareUrl is the link to track.
        shareWebpageToWechat("app_share_activity_to_wechat_session",
                itemsIdAndTypes, "activity", shareUrl, title, shareDesc, imageUrl,
                getCurrentUser().uid);
    }

    /**
     * 现场活动LinkedIn分享
     */
    public void shareActivityToLinkedIn(String shareUrl, String avatarUrl, String shareText, String content,
                                        String shareType, ServiceCallback<org.json.JSONObject> callback) {

        // Straight mapping: shareText is the LinkedIn title and shareType the tracked link.
        shareToLinkedIn(shareUrl, "activity", shareText, content, shareType,
                avatarUrl, getCurrentUser().uid, callback);
    }

    /**
     * 分享产品库到QQ空间
     */
    public final void shareProductStoreToQzone(String url, String shareText,
                                               String summary, String shareType, String imgUrl, com.tencent.tauth.IUiListener qqUiListener) {

        // Straight mapping onto the Qzone sender, with the current user's uid.
        shareToQzone(url, "productStore", shareText, summary, imgUrl, shareType, getCurrentUser().uid, qqUiListener);
    }

    /**
     * 分享文本内容到微信<br>
     *
     * @param message 分享信息即用户输入信息
     * @param session
     */
    public final boolean shareTextToWechat(String message, boolean session) {
        // The message is used both as description and as the text object's content. There is no
        // tracked link; the method returns sendReq's result, or false when WeChat is missing.
        boolean result = false;
        if (isWechatInstalled()) {

            WXMediaMessage msg = new WXMediaMessage();
            msg.description = message;

            WXTextObject textObject = new WXTextObject();
            textObject.text = message;
            msg.mediaObject = textObject;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = session ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            // callback
            result = weixin.iwxapi.sendReq(req);
        }
        return result;
    }

    /**
     * 数据服务
     *
     * @return
     */
    public DataService getDataService() {
        // Looked up anew from ServerConfig on each call, using the bound activity.
        return ServerConfig.getDataService(this.activity);
    }

    /**
     * 微信朋友圈分享名片
     * @param url
     */
    public void shareCardToWechatWithAvatar(String url) {

        // 添加监测链接
        String urlMonitor = StatisticsUtils.getProfileShareUrl();
        // The Moments title is 【name的名片】, then a newline and company, then the job after a
        // full-width comma, or after a newline when there is no company. Example: company X and
        // job Y give 【…】\nX，Y.
        String title = "【" + getCurrentUser().getChineseName() + "的名片】";
        String dotDiv = "\n";
        if (StringUtils.isNotEmpty(getCurrentUser().company)) {
            title += "\n" + getCurrentUser().company;
            dotDiv = "，";
        }

        String shareImgUrl = getCurrentUser().avatar;
        int iconId = R.drawable.user_photo;

        shareToWechatMoments("app_share_my_profile_to_wechat_session", url, "profile",
                urlMonitor, StringUtils.isNotEmpty(getCurrentUser().job) ? title + dotDiv + getCurrentUser().job : title,
                shareImgUrl, iconId, getCurrentUser().uid);
    }

    /**
     * 微博分享名片
     * <ul>
     *     <li>监测url加上类型</li>
     *     <li>分享描述：【我的名片】+姓名+公司+职位</li>
     *     <li>分享图片：名片头像</li>
     * </ul>
     * @param url
     * @param weiboCallback
     */
    public void shareProfileCardToWeibo(final String url, final com.sina.weibo.sdk.net.RequestListener weiboCallback) {

        // 添加监测链接
        String urlMonitor = StatisticsUtils.getProfileCardShareUrl();

        // Same title pattern as shareProfileToWeibo, but tracked under type profileCard with the
        // profile-card statistics URL.
        String title = "【" + getCurrentUser().getChineseName() + "的名片】";
        String appendDivSymbol = " ";
        if (StringUtils.isNotEmpty(getCurrentUser().company)) {
            title += " " + getCurrentUser().company;
            appendDivSymbol = "，";
        }
        if (StringUtils.isNotEmpty(getCurrentUser().job)) {
            title += appendDivSymbol + getCurrentUser().job;
        }
        Bitmap shareFile = null;
        // 图片远程URL
        String shareImgUrl = getCurrentUser().avatar;
        long uid = getCurrentUser().uid;

        shareImageToWeibo(url, "profileCard", title, urlMonitor, shareFile, shareImgUrl, uid, weiboCallback);
    }

    /**
     * 分享名片至QQ空间
     */
    public final void shareCardToQzone(String shareUrl, com.tencent.tauth.IUiListener qqUiListener) {
        // The content is company，job when both are set, otherwise whichever one exists, or empty.
        // Example: company X only gives X.
        String shareTitle = "【" + getCurrentUser().getChineseName() + "的名片】";
        String company = "";
        String dotDiv = "";
        if (StringUtils.isNotEmpty(getCurrentUser().company)) {
            company = getCurrentUser().company;
            dotDiv = "，";
        }
        String shareContent = StringUtils.isNotEmpty(getCurrentUser().job) ? company + dotDiv + getCurrentUser().job : company;
        String monitorUrl = StatisticsUtils.getProfileShareUrl();
        shareToQzone(shareUrl, "profile", shareTitle, shareContent, getCurrentUser().avatar, monitorUrl,
                getCurrentUser().uid, qqUiListener);
    }

    /**
     * 产品推广微信会话分享
     */
    public void shareProductToWechatMoments(String type, String url, String desc,
                                            int shareType, String urlParam, long uid) {
        // Goes to the chat session through shareWebpageToWechat. type fills itemsIdAndTypes, url
        // is the title, desc the description, urlParam the image, and the product statistics URL
        // the link to track.
        String shareText = StatisticsUtils.getProductShareUrl(shareType);
        shareWebpageToWechat("app_share_product_promotion_to_wechat_session",
                type, "product", shareText, url, desc, urlParam, uid);
    }

    /**
     * 分享产品到QQ好友
     */
    public final void shareProductToQq(String url, String desc,
                                       String shareText, int type, String imageUrl, long uid, com.tencent.tauth.IUiListener qqUiListener) {

        // desc becomes the QQ title and shareText the summary.
        String shareType = StatisticsUtils.getProductShareUrl(type);
        shareToQqFriend(url, "product", desc, shareText, imageUrl, shareType, uid, qqUiListener);
    }

    /**
     * 现场活动微信朋友圈分享
     */
    public void shareActivityToWechatMoments(String itemsIdAndTypes, String imageUrl, String title,
                                             String desc, String shareUrl) {
        // Title and desc are joined by a newline only when both are non-empty. Example: an empty
        // title gives just desc.
        StringBuilder shareText = new StringBuilder();
        if (StringUtils.isNotEmpty(title)) {
            shareText.append(title);
        }
        if (StringUtils.isNotEmpty(desc)) {
            if (shareText.length() > 0) {
                shareText.append("\n");
            }
            shareText.append(desc);
        }
        shareToWechatMoments("app_share_activity_to_wechat_session", itemsIdAndTypes, "activity", shareUrl,
                shareText.toString(), imageUrl, 0, getCurrentUser().uid);
    }

    /**
     * 分享现场活动到QQ好友<br>
     */
    public final void shareActivityToQq(String itemsIdAndTypes, String imageUrl,
                                        String title, String desc, String shareUrl, com.tencent.tauth.IUiListener qqUiListener) {
        // 现场活动QQ分享
        shareToQqFriend(itemsIdAndTypes, "activity", title, desc, imageUrl, shareUrl,
                getCurrentUser().uid, qqUiListener);
    }

    /**
     * The activity's own helper, as opposed to getRootActivity's, which the senders use for the
     * loading dialog.
     */
    public ActivityHelper getActivityHelper2() {
        return activity.getActivityHelper();
    }

    /**
     * 分享买卖信息至微信会话
     */
    public void shareTradeInfoToWechatSession(String itemsIdAndTypes) {
        // Session share with the slogan as title and the trade text as description. user_photo is
        // the fallback thumbnail.
        String tradeInfo = getTradeInfoText();
        String shareUrl = StatisticsUtils.getSupplyDemandShareUrl();
        String avatar = getCurrentUser().avatar;
        shareToWechatSession("app_share_my_sdr_to_wechat_session", itemsIdAndTypes, "sgq", shareUrl,
                "找人脉，寻商机，神行汇企业营销利器！",
                tradeInfo.toString(), avatar, R.drawable.user_photo, getCurrentUser().uid);
    }

    /**
     * 分享买卖信息至QQ好友
     */
    public final void shareTradeInfoToQq(String itemsIdAndTypes, com.tencent.tauth.IUiListener qqUiListener) {
        // The slogan becomes the QQ title and the trade text the summary.
        String tradeInfo = getTradeInfoText();
        String shareUrl = StatisticsUtils.getSupplyDemandShareUrl();
        String avatar = getCurrentUser().avatar;
        shareToQqFriend(itemsIdAndTypes, "sgq",
                "找人脉，寻商机，神行汇企业营销利器！".toString(), tradeInfo, avatar, shareUrl,
                getCurrentUser().uid, qqUiListener);
    }

    /**
     * 产品推广微信朋友圈分享
     */
    public void shareProductPromotionToWechatMoments(String itemsIdAndTypes, String title, String desc,
                                                     int type, String imageUrl, long uid) {
        // Title and description are joined with a newline, because Moments messages show only the
        // title.
        shareToWechatMoments("app_share_product_promotion_to_wechat_session", itemsIdAndTypes, "product",
                StatisticsUtils.getProductShareUrl(type), title + "\n" + desc, imageUrl, 0, uid);
    }

    /**
     * 分享产品到QQ空间
     */
    public final void shareProductToQzone(String url, String desc,
                                          String shareText, int type, String imgUrl, long uid, com.tencent.tauth.IUiListener qqUiListener) {

        // desc becomes the Qzone title and shareText the summary.
        String shareType = StatisticsUtils.getProductShareUrl(type);
        shareToQzone(url, "product", desc, shareText, imgUrl, shareType, uid, qqUiListener);
    }

    /**
     * 分享现场活动到QQ空间<br>
     */
    public final void shareActivityToQzone(String itemsIdAndTypes, String imageUrl,
                                           String title, String desc, String shareUrl, com.tencent.tauth.IUiListener qqUiListener) {
        // 现场活动QQ空间分享
        shareToQzone(itemsIdAndTypes, "activity", title, desc, imageUrl, shareUrl,
                getCurrentUser().uid, qqUiListener);
    }

    /**
     * 最外层的AbstractBaseActivity(最多向上查找三层)
     */
    public final AbstractBaseActivity getRootActivity() {
        // Walks up at most three parents, moving only while each parent is an
        // AbstractBaseActivity. A non-matching parent stops the climb, because the later checks
        // see that same parent again. With no parent, the result is the bound activity.
        if (rootActivity == null) {
            rootActivity = this.activity;
            if (rootActivity.getParent() != null) {
                if (rootActivity.getParent() instanceof AbstractBaseActivity) {
                    rootActivity = (AbstractBaseActivity) rootActivity
                            .getParent();
                }
            }
            if (rootActivity.getParent() != null) {
                if (rootActivity.getParent() instanceof AbstractBaseActivity) {
                    rootActivity = (AbstractBaseActivity) rootActivity
                            .getParent();
                }
            }
            if (rootActivity.getParent() != null) {
                if (rootActivity.getParent() instanceof AbstractBaseActivity) {
                    rootActivity = (AbstractBaseActivity) rootActivity
                            .getParent();
                }
            }
        }
        return rootActivity;
    }

    /**
     * 分享买卖信息至微信朋友圈
     */
    public void shareTradeInfoToWechatMoments(String itemsIdAndTypes) {
        StringBuilder shareText = new StringBuilder();
        // Each segment starts with a full-width comma and ends with a newline. Example: demand 钢材
        // gives 找人脉，做生意，分享张三的买卖信息，买：钢材 followed by a newline. Recruit is added only when demand is
        // empty.
        shareText.append("找人脉，做生意，分享" + getCurrentUser().chineseName + "的买卖信息");
        if (StringUtils.isNotEmpty(getCurrentUser().demand)) {
            shareText.append("，买：" + getCurrentUser().demand + "\n");
        }
        if (StringUtils.isNotEmpty(getCurrentUser().supply)) {
            shareText.append("，卖：" + getCurrentUser().supply + "\n");
        }
        if (StringUtils.isEmpty(getCurrentUser().demand)
                && StringUtils.isEmpty(getCurrentUser().demand)
                && StringUtils.isNotEmpty(getCurrentUser().recruit)) {
            shareText.append("，")
                    .append(activity.getString(getCurrentUser().recruitType == 1 ? R.string.text_apply_for : R.string.text_recruit)
                            + "：" + getCurrentUser().recruit + "\n");
        }
        String shareUrl = StatisticsUtils.getSupplyDemandShareUrl();
        String avatar = getCurrentUser().avatar;
        shareToWechatMoments("app_share_my_sdr_to_wechat_session", itemsIdAndTypes, "sgq", shareUrl,
                shareText.toString(), avatar, R.drawable.user_photo, getCurrentUser().uid);
    }

    /**
     * 分享买卖信息至QQ空间
     */
    public final void shareTradeInfoToQzone(String itemsIdAndTypes, com.tencent.tauth.IUiListener qqUiListener) {
        // The slogan becomes the Qzone title and getTradeInfoText the summary.
        String tradeInfo = getTradeInfoText();
        String shareUrl = StatisticsUtils.getSupplyDemandShareUrl();
        String avatar = getCurrentUser().avatar;
        shareToQzone(itemsIdAndTypes, "sgq",
                "找人脉，寻商机，神行汇企业营销利器！".toString(), tradeInfo, avatar, shareUrl,
                getCurrentUser().uid, qqUiListener);
    }

    /**
     * 产品微信会话分享
     */
    public void shareProductToWechat(String url, String desc,
                                     String shareText, int type, String imageUrl, long uid) {
        // desc becomes the session title and shareText the description.
        String shareType = StatisticsUtils.getProductShareUrl(type);

        shareWebpageToWechat("app_share_product_to_wechat_session",
                url, "product", shareType, desc, shareText, imageUrl, uid);
    }

    /**
     * Always taken from the root activity, the same one the QQ senders register their
     * TencentCallback on.
     */
    public final com.tencent.tauth.Tencent getTencentApi() {
        return this.getRootActivity().getTencent();
    }

    /**
     * 发送手机短信
     * @param url
     */
    public void sendSms(String url) {

        // 添加监测链接
        String monitorUrl = StatisticsUtils.getProfileCardShareUrl();
        // The profile-card statistics URL is the link to track, and the caller's url fills the
        // itemsIdAndTypes slot. Inside geted, the url parameter shadows this one and holds the
        // tracked link.
        long uid = getCurrentUser().uid;
        StatisticsUtils.requestShareLinkForUrl(getActivityHelper2(),
                "profileCard", "bk", uid,
                monitorUrl, url, new StatisticsUtils.LinkCallback() {
                    @Override
                    public void geted(String url) {
                        // smsto with no number opens the SMS app with only the body filled in,
                        // which formats the user's name and the tracked link.
                        Uri uri = Uri.parse("smsto:");
                        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                        intent.putExtra("sms_body", ShareManager.this.activity.getString(R.string.text_share_my_bus_card_hint,
                                ShareManager.this.getCurrentUser().chineseName, url));
                        ShareManager.this.activity.startActivity(intent);
                    }
                }, handler);
    }

    /**
     * 腾讯qq好友分享名片
     * <ul>
     *     <li>监测url加上类型</li>
     *     <li>链接标题只显示个人姓名+"的名片"</li>
     *     <li>分享描述：行业、公司、职位</li>
     *     <li>分享图片：名片头像</li>
     * </ul>
     * @param itemsIdAndTypes
     * @param tencentCallback
     */
    public final void shareProfileCardToQq(String itemsIdAndTypes, com.tencent.tauth.IUiListener tencentCallback) {
        // 添加监测链接
        String urlMonitor = StatisticsUtils.getProfileCardShareUrl();

        // The title is the name plus 的名片. The summary lines are industry, company and job; the
        // link is tracked as profileCard.
        String title = getCurrentUser().getChineseName() + "的名片";
        StringBuilder shareText = new StringBuilder();
        // 获取系统行业码
        IndustryUniteCode iuc = UserIndustryConstant.getIndustryUniteCode(getCurrentUser().personIUCode);
        if (iuc != null) {
            shareText.append(iuc.name);
        }
        if (StringUtils.isNotEmpty(getCurrentUser().company)) {
            shareText.append("\n");
            shareText.append(getCurrentUser().company);
        }
        if (StringUtils.isNotEmpty(getCurrentUser().job)) {
            shareText.append("\n");
            shareText.append(getCurrentUser().job);
        }

        String summary = shareText.toString();
        String imageUrl = getCurrentUser().avatar;

        shareToQqFriend(itemsIdAndTypes, "profileCard", title, summary, imageUrl, urlMonitor, getCurrentUser().uid, tencentCallback);
    }

    /**
     * 产品微信朋友圈分享
     */
    public void shareProductToWechatTimeline(String itemsIdAndTypes, String title, String desc,
                                             int type, String imageUrl, long uid) {
        // Moments share with title and desc joined by a newline and iconId 0.
        shareToWechatMoments("app_share_product_to_wechat_session", itemsIdAndTypes, "product",
                StatisticsUtils.getProductShareUrl(type), title + "\n" + desc, imageUrl, 0, uid);
    }

    /**
     * 微信会话分享名片
     */
    public void shareProfileCardToWechatSession(String url) {
        // Same summary building as shareCardToWechatSession, tracked under profileCard with the
        // business-card transaction key.
        String urlMonitor = StatisticsUtils.getProfileCardShareUrl();
        String title = getCurrentUser().getChineseName() + "的名片";
        StringBuilder shareText = new StringBuilder();
        // 获取系统行业码
        IndustryUniteCode iuc = UserIndustryConstant.getIndustryUniteCode(getCurrentUser().personIUCode);
        if (iuc != null) {
            shareText.append(iuc.name);
        }
        if (StringUtils.isNotEmpty(getCurrentUser().company)) {
            shareText.append("\n");
            shareText.append(getCurrentUser().company);
        }
        if (StringUtils.isNotEmpty(getCurrentUser().job)) {
            shareText.append("\n");
            shareText.append(getCurrentUser().job);
        }
        shareToWechatSession("app_share_my_buscard_to_wechat_session", url, "profileCard", urlMonitor, title,
                shareText.toString(), getCurrentUser().avatar, R.drawable.user_photo, getCurrentUser().uid);
    }

    /**
     * 腾讯qq空间分享名片
     * <li>监测url加上类型</li>
     * <li>链接标题为【姓名+"的名片"】</li>
     * <li>分享描述：公司+职位(没有职位时只放公司)</li>
     *
     * @param url
     * @param qqUiListener
     */
    public final void shareProfileCardToQzone(String url, com.tencent.tauth.IUiListener qqUiListener) {
        String shareType = StatisticsUtils.getProfileCardShareUrl();

        // The content is company，job, or just the one that is set. The profile-card statistics URL
        // is the link to track.
        String shareTitle = "【" + getCurrentUser().getChineseName() + "的名片】";
        StringBuilder shareText = new StringBuilder();
        String dotDiv = "";
        if (StringUtils.isNotEmpty(getCurrentUser().company)) {
            dotDiv = "，";
            shareText.append(getCurrentUser().company);
        }
        if (StringUtils.isNotEmpty(getCurrentUser().job)) {
            shareText.append(dotDiv);
            shareText.append(getCurrentUser().job);
        }

        String shareContent = shareText.toString();
        String shareUrl = shareType;
        String imageShareUrl = getCurrentUser().avatar;

        shareToQzone(url, "profileCard", shareTitle, shareContent, imageShareUrl, shareUrl, getCurrentUser().uid, qqUiListener);
    }

    /**
     * 检查微信应用是否已经安装
     * @return
     */
    public final boolean isWechatInstalled() {
        // Shows a toast as a side effect when WeChat is missing, so every WeChat share shows it
        // when that happens.
        boolean result = weixin.iwxapi.isWXAppInstalled();
        if (!result) {
            Toast.makeText(this.activity, "您还没有安装微信！", Toast.LENGTH_SHORT)
                    .show();
        }
        return result;
    }

    /**
     * 朋友圈分享名片
     *
     * @param url
     */
    public void shareProfileCardToWechatMoments(String url) {

        // 添加监测链接
        String urlMonitor = StatisticsUtils.getProfileCardShareUrl();

        // Same title rule as shareCardToWechatWithAvatar, tracked as profileCard with the
        // business-card transaction key.
        String title = "【" + getCurrentUser().getChineseName() + "的名片】";
        String dotDiv = "\n";
        if (StringUtils.isNotEmpty(getCurrentUser().company)) {
            title += "\n" + getCurrentUser().company;
            dotDiv = "，";
        }

        String shareImgUrl = getCurrentUser().avatar;
        int iconId = R.drawable.user_photo;

        shareToWechatMoments("app_share_my_buscard_to_wechat_session", url,
                "profileCard", urlMonitor,
                StringUtils.isNotEmpty(getCurrentUser().job) ? title + dotDiv + getCurrentUser().job : title,
                shareImgUrl, iconId, getCurrentUser().uid);
    }

    /**
     * 检查LinkedIn授权是否有效，无效时跳转登录
     */
    public final boolean ensureLinkedInToken() {
        // When the token is invalid, it starts the LinkedIn login with request code 207 and
        // returns false, so callers drop the current share.
        boolean result = LinkedInConnect.isTokenValidate(activity, getCurrentUser().uid);
        if (!result) {
            LinkedInConnect.startLinkedInLogin(activity, 207);
        }
        return result;
    }

    /**
     * 当前用户的买卖信息文本
     */
    public String getTradeInfoText() {
        // The sections are joined without separators before 买, and the result is trimmed, which
        // removes the last newline. Example: name 张三, demand 钢材, no supply give 分享张三的买卖信息买：钢材.
        // Recruit appears only when demand is empty.
        StringBuilder shareText = new StringBuilder();
        shareText.append("分享").append(getCurrentUser().chineseName).append("的买卖信息");
        if (StringUtils.isNotEmpty(getCurrentUser().demand)) {
            shareText.append("买：" + getCurrentUser().demand + "\n");
        }
        if (StringUtils.isNotEmpty(getCurrentUser().supply)) {
            shareText.append("卖：" + getCurrentUser().supply + "\n");
        }
        if (StringUtils.isEmpty(getCurrentUser().demand)
                && StringUtils.isEmpty(getCurrentUser().demand)
                && StringUtils.isNotEmpty(getCurrentUser().recruit)) {
            shareText.append(activity.getString(getCurrentUser().recruitType == 1 ? R.string.text_apply_for : R.string.text_recruit)
                    + "：" + getCurrentUser().recruit + "\n");
        }
        return shareText.toString().trim();
    }

    /**
     * LinkedIn分享回调，未传入回调时提示分享结果
     */
    private class LinkedInShareCallback<JSONObject> extends JsonCallback<JSONObject> {
        /**
         * The class's type parameter is named JSONObject, so inside it that name means the
         * parameter, not org.json.JSONObject. The default listener casts explicitly. Field
         * initializers run before the constructor body, so this default exists when a null
         * listener is replaced.
         */
        ServiceCallback<JSONObject> defaultListener = new JsonCallback<JSONObject>() {
            @Override
            public void onError(Exception error) {
                ShareManager.this.activity.getActivityHelper()
                        .showToastText(ShareManager.this.activity.getString(R.string.text_share_failure));
            }

            @Override
            public void onFinish(JSONObject result,
                                 ServiceCallback.ResponseInfo responseInfo) throws Exception {
                // A StatusCode of 201 shows success; anything else, including the default 0, shows
                // failure.
                int status = JSONUtils.getInt((org.json.JSONObject) result,
                        "StatusCode", 0);
                ShareManager.this.activity.getActivityHelper()
                        .showToastRes(
                                status == 201 ? R.string.text_share_successfully
                                        : R.string.text_share_failure);
            }
        };
        ServiceCallback<JSONObject> listener;

        /**
         * A null listener is replaced by the toast-showing default, so the result is always
         * reported somewhere.
         */
        public LinkedInShareCallback(ServiceCallback<JSONObject> _listener) {
            listener = _listener;
            if (_listener == null) {
                listener = defaultListener;
            }
        }

        /**
         * Each callback closes the root activity's loading dialog, the one the senders opened,
         * before forwarding.
         */
        @Override
        public void onComplete() {
            ShareManager.this.getRootActivity()
                    .getActivityHelper().dismissLoadingDialog();
            // callback
            if (listener != null) {
                listener.onComplete();
            }
        }

        @Override
        public void onError(Exception error) {
            ShareManager.this.getRootActivity()
                    .getActivityHelper().dismissLoadingDialog();
            // callback
            if (listener != null) {
                listener.onError(error);
            }
        }

        @Override
        public void onFinish(JSONObject result,
                             ServiceCallback.ResponseInfo responseInfo) throws Exception {
            ShareManager.this.getRootActivity()
                    .getActivityHelper().dismissLoadingDialog();
            // callback
            if (listener != null) {
                listener.onFinish(result, responseInfo);
            }
        }
    }

    /**
     * 图形类微博分享回调实体类
     */
    private class WeiboShareCallback implements com.sina.weibo.sdk.net.RequestListener {
        /**
         * Used when the caller passes no listener. A positive id in the response means success,
         * and any parse problem leaves 0 and shows failure.
         */
        com.sina.weibo.sdk.net.RequestListener defaultListener = new com.sina.weibo.sdk.net.RequestListener() {
            @Override
            public void onComplete(String response) {
                long id;
                try {
                    id = JSONUtils.getLong(NBSJSONObjectInstrumentation.init(response), "id", 0);
                } catch (JSONException e) {
                    LogUtils.printStackTrace(e);
                    id = 0;
                }
                activity.getActivityHelper()
                        .showToastText(
                                id > 0 ? activity.getString(R.string.text_share_successfully)
                                        : activity.getString(R.string.text_share_failure));
            }

            @Override
            public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException e) {
                int errorCode = 0;
                try {
                    // The error message is parsed as JSON. Codes 21314 to 21327 clear the stored
                    // Weibo connection. If parsing fails, errorCode stays 0 and the generic
                    // failure toast is shown.
                    errorCode = JSONUtils.getInt(NBSJSONObjectInstrumentation.init(e.getMessage()), "error_code", 0);
                    if (errorCode >= 21314 && errorCode <= 21327) {
                        // 认证不通过时清除连接
                        WeiboConnect.clear(getRootActivity(), activity.getCurrentUser().uid);
                    }
                } catch (JSONException e1) {
                    LogUtils.printStackTrace(e);
                }
                // Code 20019 shows a fixed message warning against repeat sharing; all other codes
                // show the generic failure string.
                if (errorCode == 20019) {
                    activity.getActivityHelper()
                            .showToastText("分享失败，你之前分享过该内容，请勿重复分享！");
                } else {
                    activity.getActivityHelper()
                            .showToastText(activity.getString(R.string.text_share_failure));
                }
            }
        };
        private com.sina.weibo.sdk.net.RequestListener listener;

        /**
         * A null listener is replaced by the default above, which toasts the result.
         */
        public WeiboShareCallback(com.sina.weibo.sdk.net.RequestListener _listener) {
            listener = _listener;
            if (_listener == null) {
                listener = defaultListener;
            }
        }

        /**
         * The dialog is dismissed before forwarding, so a listener that shows its own UI sees it
         * already closed.
         */
        @Override
        public void onComplete(String response) {
            getRootActivity().getActivityHelper()
                    .dismissLoadingDialog();

            if (listener != null) {
                listener.onComplete(response);
            }
        }

        @Override
        public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException e) {
            getRootActivity().getActivityHelper()
                    .dismissLoadingDialog();

            if (listener != null) {
                listener.onWeiboException(e);
            }
        }
    }

    /**
     * QQ分享回调，未传入回调时提示分享结果
     */
    private class TencentCallback implements com.tencent.tauth.IUiListener {
        /**
         * Wraps QQ listeners so every outcome closes the root loading dialog. Without a caller
         * listener, success and error toast while cancel stays silent.
         */
        private com.tencent.tauth.IUiListener listener = null;
        com.tencent.tauth.IUiListener defaultListener = new com.tencent.tauth.IUiListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete(Object response) {
                activity.getActivityHelper().showToastRes(R.string.text_share_successfully);
            }

            @Override
            public void onError(com.tencent.tauth.UiError error) {
                activity.getActivityHelper().showToastRes(R.string.text_share_failure);
            }
        };

        public TencentCallback(com.tencent.tauth.IUiListener _listener) {
            listener = _listener;
            if (_listener == null) {
                listener = defaultListener;
            }
        }

        /**
         * Cancel closes the dialog just like completion and error do.
         */
        @Override
        public void onCancel() {
            getRootActivity().getActivityHelper().dismissLoadingDialog();
            if (listener != null) {
                listener.onCancel();
            }
        }

        @Override
        public void onComplete(Object response) {
            getRootActivity().getActivityHelper().dismissLoadingDialog();
            if (listener != null) {
                listener.onComplete(response);
            }
        }

        @Override
        public void onError(com.tencent.tauth.UiError error) {
            getRootActivity().getActivityHelper().dismissLoadingDialog();
            if (listener != null) {
                listener.onError(error);
            }
        }
    }

    /**
     * 微博请求回调，授权失效时清除微博连接
     */
    @NBSInstrumented
    public final class WeiboCallback implements com.sina.weibo.sdk.net.RequestListener {
        /**
         * May be null, in which case responses are dropped after the error-code handling below.
         */
        com.sina.weibo.sdk.net.RequestListener listener;

        public WeiboCallback(com.sina.weibo.sdk.net.RequestListener _listener) {
            listener = _listener;
        }

        @Override
        public void onComplete(String responseText) {
            // callback
            if (listener != null) {
                listener.onComplete(responseText);
            }
        }

        @Override
        public void onWeiboException(final com.sina.weibo.sdk.exception.WeiboException e) {
            try {
                // Codes 21301 to 21327 in the message JSON clear the stored Weibo connection for
                // the current user. A non-JSON message is logged and the exception is still
                // forwarded.
                int errorCode = JSONUtils.getInt(NBSJSONObjectInstrumentation.init(e.getMessage()), "error_code", 0);
                if (errorCode >= 21301 && errorCode <= 21327) {
                    WeiboConnect.clear(activity, ShareManager.this.activity.getCurrentUser().uid);
                }
            } catch (JSONException e1) {
                LogUtils.printStackTrace(e1);
            }

            if (listener != null) {
                listener.onWeiboException(e);
            }
        }
    }

}
