/*
 * Shows one news article in a WebView and lets the reader step through a list of articles,
 * favourite, praise, report, spread or share them. onCreate reads the ids from the intent and
 * calls loadNewsContent, which asks the news service for the article. NewsDataCallback parses each
 * cached or network JSON result into the shared mCurrentNewsContent, then posts itself to mHandler
 * to render the HTML built by NewsContent.mixHtmlContent and refresh the bottom-bar icons. After
 * the request completes, market ads may be fetched, and the page is rendered again with an ads
 * section. Clicks on images and ads in the page come back through the JavaScript bridge registered
 * as "sqt", and most bottom-bar and share actions read mCurrentNewsContent, so they depend on a
 * parse having happened first.
 */
package com.bellatro.client.android.news;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.event.DynamicPublishEvent;
import com.bellatro.android.exception.AppException;
import com.bellatro.android.util.BitmapUtils;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.news.AbstractBaseActivity;
import com.bellatro.client.android.dialog.LoadingDialog;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.helper.StatisticsUtils;
import com.bellatro.client.android.db.Variable;
import com.bellatro.client.android.entity.connect.TencentQQConnect;
import com.bellatro.client.android.entity.connect.WeiXin;
import com.bellatro.client.android.entity.connect.WeiboConnect;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.entity.constant.MultiAppConfigInfo;
import com.bellatro.client.android.jmessage.chat.app.ChooseMyGroupOrFriendToSendListActivity;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.bellatro.client.android.news.entity.SqtConstant;
import com.bellatro.client.android.news.service.CollectionBean;
import com.bellatro.client.android.news.service.CollectionService;
import com.bellatro.client.android.news.widget.GuideGallery;
import com.bellatro.client.android.pojos.MarketAdBeans;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServerConfig;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.ServiceCallback.ResponseInfo;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;

public class WebNewsActivity extends AbstractBaseActivity {

    /**
     * Static, so every instance shares it; network and background callbacks post all their view
     * work through it.
     */
    static final Handler mHandler = new Handler();

    /**
     * Intent extra keys read in onCreate. If the industry, site or news id is missing, the
     * activity finishes; the news id may instead come from the id array at the given position.
     */
    public static final String EXTRA_INDUSTRY_ID = "extra_industyId";

    public static final String EXTRA_SITE_ID = "extra_siteId";

    /**
     * doGetMarketAds requests market ads only when this extra is present, and passes its value
     * along.
     */
    public static final String EXTRA_RMT_PERSON_IU_CODE = "extra_rmtPersonIuCode";

    public static final String EXTRA_PLATE_ID = "extra_plateId";

    public static final String EXTRA_NEWS_ID = "extra_newsId";

    // 新闻ID数组
    public static final String EXTRA_NEWS_ARRAY_IDS = "extra_newsArrayIds";

    /**
     * Index into the EXTRA_NEWS_ARRAY_IDS array; it is read as -1 when absent.
     */
    public static final String EXTRA_POSITION_AT_NEWS_ARRAY = "extra_newsPositionAtArray";

    /**
     * Content id used for the favourite and praise lookups until a parsed article provides its
     * own.
     */
    public static final String EXTRA_CONTENT_ID = "extra_contentId";

    /** 点赞记录 */
    private SharedPreferences mSharedPreferences;

    /** 已完成分享点赞的新闻ID */
    public static final ArrayList<Integer> mShareLikeNewsIdArray = new ArrayList<Integer>();

    /** 标记已点赞 */
    public static final int EXTRA_NEWS_YES_PRAISE = 1;

    /** 标记未点赞 */
    public static final int EXTRA_NEWS_NO_PRAISE = 0;

    // 标记是否收藏
    public static final int EXTRA_NEWS_YES_FAVOURITE = 1;

    // 标记是否没有收藏
    public static final int EXTRA_NEWS_NO_FAVOURITE = 0;

    /**
     * The ad gallery reduces positions modulo mADs.length; remainder 0 and 1 select the two
     * banners and the store page opened on a click, so these must match the order of mADs.
     */
    private static final int CURRENT_AD_SOCIALNET = 0;

    private static final int CURRENT_AD_BNOTE = 1;

    /**
     * Name under which NewsJavascriptEventsObject is exposed to page script; the onclick handlers
     * written by mixHtmlContent call sqt._j_inner_..., so the two must stay in step.
     */
    private static final String ADD_JAVASCRIPT_INTERFACE_NAME = "sqt";

    /** 缓存已经举报过的新闻ID */
    public static final ArrayList<Integer> mReportCaches = new ArrayList<Integer>();

    /**
     * Used for every loadDataWithBaseURL call and also as the type of the email share intent.
     */
    static final String MIMETYPE = "text/html";

    static final String ENCODING = "utf-8";

    /** 标记android 4.0以上系统 */
    private boolean M_SDK_INT_THAN_4_0 = false;

    /** 广告条目 */
    private MarketAdBeans marketAdBeans;

    final Object NewsJavascriptEventsObject = new Object() {
        @JavascriptInterface
        public void _j_inner_click_market_ad(final String url) {
            // Finds the loaded ad whose url equals the one the page passed and handles only the
            // first match; with no ads loaded or no match, the call does nothing.
            if(marketAdBeans != null ) {
                Iterator<MarketAdBeans.MarketAdBean> iterator = marketAdBeans.iterator();
                while (iterator.hasNext()) {
                    MarketAdBeans.MarketAdBean marketAdBean = iterator.next();
                    if(marketAdBean.url.equals(url)){
                        new DialogClickListeners(WebNewsActivity.this, getMainActivity()).onMarketAdClick(marketAdBean);
                        break;
                    }
                }
            }
        }

        @JavascriptInterface
        public void _j_inner_viewsource(final String imageUrl) {
            try {
                // An empty or null url is ignored.
                if (StringUtils.isNotEmpty(imageUrl)) {
                    final File file = getNewsAppService().getCacheFile(getWebViewImageCacheFileName(imageUrl));
                    // A cache file that is missing or zero-length means the image must be
                    // downloaded first; otherwise the else branch opens the cached file at once.
                    if (!file.exists() || file.length() == 0) {
                        showSimpleLoadDialog();
                        // The download runs on the service's background thread. The bytes are
                        // cached under the same hashed name, so a second tap on the same image
                        // takes the fast branch.
                        getNewsAppService().runOnBackstageThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    InputStream inputStream = new URL(imageUrl).openStream();
                                    byte[] byteData = IOUtils.readStream(inputStream);
                                    getNewsAppService().putCache(getWebViewImageCacheFileName(imageUrl), byteData);
                                    // Starting the viewer is posted to mHandler rather than called
                                    // from the download thread.
                                    mHandler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            File sourceFile = getNewsAppService().getCacheFile(getWebViewImageCacheFileName(imageUrl));
                                            startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(sourceFile), "image/jpeg"));
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // Runs on success and on failure, so the loading dialog shown
                                    // before the download is always dismissed.
                                    dismissSimpleLoadDialog();
                                }
                            }
                        });
                    } else {
                        // The MIME type is always image/jpeg, to match the .jpg cache name.
                        startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "image/jpeg"));
                    }
                }
            } catch (Exception e) {
                // Both Exception and Error are caught and printed, so no failure here propagates
                // back into the bridge call.
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }

        // The cache name is a hash of the url under a fixed directory, so each distinct url maps
        // to one file that repeated taps reuse.
        String getWebViewImageCacheFileName(String imageUrl) {
            return "/content/views/images/" + getNewsAppService().getHash(imageUrl) + ".jpg";
        }
    };

    private ViewGroup mBottomContainer;

    private ImageButton mPrevButton;

    private ImageButton mNextButton;

    private View mFavouriteView;

    private View mPraiseView;

    private View mShareView;

    private View mReportErrorView;

    private ImageView mImageWxTimeline;

    private ImageView mImageWxFriends;

    private ImageView mImageRMT;

    private ImageView mImageWeibo;

    private ImageView mImageQQZone;

    private ImageView mImageQQFriend;

    /**
     * Screen width in pixels; onFling ignores horizontal drags shorter than a third of it.
     */
    private int mScreenWidth;

    /**
     * Banner index last bound by the ad adapter's getView.
     */
    private int mCurrentAd;

    /**
     * The two banners cycled by the ad gallery; their order must match CURRENT_AD_SOCIALNET and
     * CURRENT_AD_BNOTE.
     */
    private int[] mADs = {R.drawable.sqt_ad_rmt_gg_2x, R.drawable.sqt_ad_yebj_gg_2x};

    private ScrollView mScrollView;

    private GuideGallery mGallery;

    /**
     * Ids that prev/next and flings step through; when null or empty, onCreate hides both buttons.
     */
    private int[] mNewsIdArrays;

    /**
     * Article currently shown. It is created on the first parse and overwritten in place by every
     * later parse, so it stays null until the first cache hit or response arrives.
     */
    private NewsContent mCurrentNewsContent;

    private int mIndustryId;

    /**
     * Starts as the intent's site id; parse then resets it to the loaded article's site id.
     */
    private int mSiteId;

    /**
     * onCreate always sets this to 0 after reading the extra.
     */
    private int mPlateId;

    /**
     * Id of the article being loaded; loadNewsContent sets it before the request starts.
     */
    private int mNewsId;

    /**
     * Content id from the intent, replaced by each parsed article's content id.
     */
    private int mContentId;

    /**
     * Current index into mNewsIdArrays, moved by the prev and next listeners.
     */
    private int mPositionAtNewsArray;

    private Animation mWebViewAnimInFromRight;

    private Animation mWebViewAnimInFromLeft;

    /**
     * Slide animation for the next render only. The render step clears it after use, so when a
     * cached copy and then the network copy are both rendered, only the first render animates.
     */
    private Animation mWebViewAnim = null;

    private WebView mWebView;

    /**
     * Praise state, EXTRA_NEWS_YES_PRAISE or EXTRA_NEWS_NO_PRAISE, set by checkColAndpra and
     * praise.
     */
    private int mPra;

    /**
     * Favourite state, EXTRA_NEWS_YES_FAVOURITE or EXTRA_NEWS_NO_FAVOURITE, set by checkColAndpra,
     * collection and unCollection.
     */
    private int mFav;

    /**
     * Called from parse through mHandler, so mCurrentNewsContent is already set here; an empty
     * site name leaves the previous title in place.
     */
    protected void loadNavControl() {
        mNavLeftGroup.setVisibility(View.VISIBLE);
        mNavLeftControl.setVisibility(View.VISIBLE);
        mNavLeftControl.setOnClickListener(BACK_CLICK_LISTENER);
        if (StringUtils.isNotEmpty(mCurrentNewsContent.mSiteName)) {
            mLabelTitle.setText(mCurrentNewsContent.mSiteName);
        }
    }

    /**
     * Opens the store page for the tapped banner. Positions map to banners modulo two, e.g.
     * position 7 gives 7 % 2 = 1, the second banner; any exception, such as no app handling
     * market: links, is swallowed.
     */
    private final AdapterView.OnItemClickListener mAdOnClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (position % mADs.length == CURRENT_AD_SOCIALNET) {
                    intent.setData(Uri.parse("market://details?id=com.quadavik"));
                } else if (position % mADs.length == CURRENT_AD_BNOTE) {
                    intent.setData(Uri.parse("market://details?id=com.bellatro.bnote"));
                }
                startActivity(intent);
                MobclickAgent.onEvent(getApplicationContext(), "AdRMTClick");
            } catch (Exception e) {
            }
        }
    };

    static class ViewHolder {
        ImageView iv_ad;
    }

    /**
     * Reports Integer.MAX_VALUE items, so the gallery can scroll a very long way while getView
     * cycles through the two banners by position modulo their count.
     */
    private class MyADSimpleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 0x7FFFFFFF;
        }

        @Override
        public Object getItem(int position) {
            return mADs[position];
        }

        @Override
        public long getItemId(int position) {
            // The item id is the banner index, not the raw position.
            return position % mADs.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each view is inflated and sized once, then reused through the ViewHolder stored in
            // its tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.sqt_ad, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.iv_ad = (ImageView) convertView.findViewById(R.id.iv_ad);

                // 根据屏幕尺寸动态设置广告图片大小
                // 图片原始尺寸 640x100
                ViewGroup.LayoutParams params = viewHolder.iv_ad.getLayoutParams();
                // Keeps the banner's 640:100 ratio at full screen width; e.g. on a 1080-pixel-wide
                // screen, 1080 / 640.0 * 100 = 168.75, truncated to 168 pixels.
                params.height = (int) (getResources().getDisplayMetrics().widthPixels / 640.0 * 100);
                viewHolder.iv_ad.setLayoutParams(params);
                convertView.setTag(viewHolder);
            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            mCurrentAd = position % mADs.length;
            viewHolder.iv_ad.setImageResource(mADs[mCurrentAd]);
            return convertView;
        }
    }

    /**
     * Receives the article JSON from the news service, both the cached copy and the network
     * response. Each copy is parsed into mCurrentNewsContent, and then this same object is posted
     * to mHandler as a Runnable to render it. A single instance serves every load, so the render
     * step always reads the latest parsed article.
     */
    final class NewsDataCallback implements ServiceCallback<JSONObject>, Runnable {

        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(int progress, int max) {
        }

        /**
         * Only an AppException shows a toast and closes the activity 250 ms later, which gives the
         * toast time to appear; any other exception is just logged, and the page stays as it is.
         */
        @Override
        public void onError(Exception e) {
            if (e instanceof AppException) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(WebNewsActivity.this, R.string.error_can_not_read_news_detail, Toast.LENGTH_SHORT).show();
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                finish();
                            }
                        }, 250);
                    }
                });
            } else {
                LogUtils.printStackTrace(e);
            }
        }

        @Override
        public void onFinish(JSONObject result, ResponseInfo responseInfo) throws Exception {
            parse(result);
            // On API 14 and up the render is posted at once; older versions wait 125 ms.
            if (M_SDK_INT_THAN_4_0) {
                mHandler.post(this);
            } else {
                mHandler.postDelayed(this, 125);
            }
        }

        /**
         * Takes the same path as onFinish, so a cached article is shown first and then replaced
         * when the network copy arrives.
         */
        @Override
        public void onCache(JSONObject result, ResponseInfo responseInfo) throws Exception {
            parse(result);
            if (M_SDK_INT_THAN_4_0) {
                mHandler.post(this);
            } else {
                mHandler.postDelayed(this, 125);
            }
        }

        @Override
        public void onComplete() {
            // Once the request is done, ads are requested; doGetMarketAds returns at once if ads
            // are already loaded or the person-code extra is absent.
            doGetMarketAds();
        }

        /**
         * Renders on the handler thread with any loaded ads, plays and clears the pending slide
         * animation, returns to the top, refreshes the favourite and praise icons for the new
         * content id, and shows the spread control in the nav bar.
         */
        @Override
        public void run() {

            String html = mCurrentNewsContent.mixHtmlContent(false, marketAdBeans);
            mWebView.loadDataWithBaseURL(null, html, WebNewsActivity.MIMETYPE, WebNewsActivity.ENCODING, "");
            if (mWebViewAnim != null) {
                mWebView.startAnimation(mWebViewAnim);
                mWebViewAnim = null;
            }
            // Without this, the enclosing scroll view would keep the previous article's scroll
            // offset.
            mScrollView.scrollTo(0, 0);
            StatisticsUtils.ShareLinkHelper.reset();

			// 检查收藏点赞情况
            checkColAndpra();

            mNavRightGroup.setVisibility(LinearLayout.VISIBLE);
            mNavRightControl.setImageResource(R.drawable.sqt_nav_control_white_spread);
            // A tap on this control reaches mBottomItemOnClickListener, which matches it by
            // identity and spreads the article.
            mNavRightControl.setOnClickListener(mBottomItemOnClickListener);

        }

        /**
         * Opens the article's original url in WebContentActivity with zoom enabled; exceptions are
         * printed.
         */
        final View.OnClickListener openViewSourceOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.putExtra("extra_url", mCurrentNewsContent.mUrl);
                    intent.putExtra("extra_support_zoom", true);
                    intent.setClass(WebNewsActivity.this, WebContentActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        /**
         * Fills mCurrentNewsContent from the Result object. Every field read passes a default of
         * -1 or an empty string. A site id of zero or less falls back to the current mSiteId, and
         * then mSiteId and mContentId are taken from the article, so later requests and favourites
         * use the parsed ids.
         */
        NewsContent parse(JSONObject result) throws JSONException {
            if (mCurrentNewsContent == null) {
                mCurrentNewsContent = new NewsContent();
            }
            JSONObject resultJsonObject = JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT);
            mCurrentNewsContent.mId = JSONUtils.getInt(resultJsonObject, "id", -1);
            mCurrentNewsContent.mSiteId = JSONUtils.getInt(resultJsonObject, "websitId", -1);
            if (mCurrentNewsContent.mSiteId <= 0) {
                mCurrentNewsContent.mSiteId = mSiteId;
            }
            mCurrentNewsContent.mContentId = JSONUtils.getInt(resultJsonObject, "contentId", -1);

            mContentId = mCurrentNewsContent.mContentId;

            mCurrentNewsContent.mArticleName = JSONUtils.getString(resultJsonObject, "articleName", "").trim();

            // 过滤标题中存在的HTML代码信息,如<bB> XX</b>
            mCurrentNewsContent.mArticleName = Html.fromHtml(mCurrentNewsContent.mArticleName).toString().replaceAll("^(\\s)*|(\\s)*$", "");
            mCurrentNewsContent.mUrl = JSONUtils.getString(resultJsonObject, "url", "").trim();
            mCurrentNewsContent.mPic = JSONUtils.getString(resultJsonObject, "pic", "").trim();
            mCurrentNewsContent.mIsTop = JSONUtils.getInt(resultJsonObject, "isTop", -1);
            mCurrentNewsContent.mPublishTime = JSONUtils.getString(resultJsonObject, "publishTime", "").trim();
            // The four-digit-year pattern is tried first and the two-digit-year pattern second,
            // each output as "yyyy/MM/dd EEE" with the weekday in the default locale; if neither
            // parses, the raw string is kept.
            if (StringUtils.isNotEmpty(mCurrentNewsContent.mPublishTime)) {
                try {
                    mCurrentNewsContent.mPublishTime = NewsContent.TIME_FORMAT_2.format(NewsContent.TIME_FORMAT_1.parse(mCurrentNewsContent.mPublishTime));
                } catch (ParseException e) {
                    try {
                        mCurrentNewsContent.mPublishTime = NewsContent.TIME_FORMAT_2.format(NewsContent.TIME_FORMAT_1_2.parse(mCurrentNewsContent.mPublishTime));
                    } catch (ParseException e2) {
                    }
                }
            }
            mCurrentNewsContent.mContent = JSONUtils.getString(resultJsonObject, "content", "");

            mCurrentNewsContent.mSiteName = JSONUtils.getString(resultJsonObject, "websitName", "").trim();
            mSiteId = mCurrentNewsContent.mSiteId; // 重置相同行业下的分站ID
            // 加载导航条
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    loadNavControl();
                }
            });
            getNewsAppService().storeNewsState(mIndustryId, mCurrentNewsContent.mSiteId, mPlateId, mNewsId, 1);
            return mCurrentNewsContent;
        }

    }

    /**
     * One callback instance is reused for every article load.
     */
    private final NewsDataCallback callback = new NewsDataCallback();

    /**
     * Sets mNewsId and starts the fetch, whose result is rendered later through callback. It also
     * logs a view event, plus a cross-reading event when the user's industry differs from the
     * article's.
     */
    void loadNewsContent(final int newsId) {
        mNewsId = newsId;

		// 如果本地有缓存,就先加载缓存,然后再请求网络来加载新闻内容
        getNewsAppService().doGetNewsContent(mIndustryId, mSiteId, mPlateId, mNewsId, callback);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("IndustryId", String.valueOf(mIndustryId));
        map.put("SiteId", String.valueOf(mSiteId));
        map.put("PlateId", String.valueOf(mPlateId));

        MobclickAgent.onEvent(this, "ViewNewsContent", map);

        int personIuCodeIndustryId = -1;
        // The user's industry comes from the last two characters of personIUCode, e.g. a code
        // ending in "07" gives 7. A null code, a code shorter than two characters or a non-digit
        // ending throws, which leaves -1; any value of zero or less then falls back to the user's
        // stored industry id.
        String iuCode = ServerConfig.getDefault().getCurrentUser().personIUCode;
        try {
            personIuCodeIndustryId = Integer.valueOf(iuCode.substring(iuCode.length() - 2));
        } catch (Exception e) {
        }
        if (personIuCodeIndustryId <= 0) {
            personIuCodeIndustryId = ServerConfig.getDefault().getCurrentUser().getIndustryId();
        }
        // Cross reading is logged only when both ids are positive and differ.
        if (personIuCodeIndustryId > 0 && mIndustryId > 0) {
            if (personIuCodeIndustryId != mIndustryId) {
                AnalyticsTracker.onEvent(this, "CrossReading");
            }
        }
    }

    /**
     * Moves one position forward, shows prev, hides next on reaching the last index, and loads
     * that id with the slide-in-from-right animation; at the last index it shows only a toast.
     */
    View.OnClickListener mNextNewsOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mPositionAtNewsArray >= mNewsIdArrays.length - 1) {
                Toast.makeText(WebNewsActivity.this, R.string.no_prev_news, Toast.LENGTH_SHORT).show();
            } else {
                mPositionAtNewsArray++;
                if (mPositionAtNewsArray > mNewsIdArrays.length - 1) {
                    mPositionAtNewsArray = mNewsIdArrays.length - 1;
                }

                mPrevButton.setVisibility(View.VISIBLE);

                if (mPositionAtNewsArray == mNewsIdArrays.length - 1) {
                    mNextButton.setVisibility(View.GONE);
                }
                int newsId = mNewsIdArrays[mPositionAtNewsArray];
                mWebViewAnim = mWebViewAnimInFromRight;
                loadNewsContent(newsId);

            }
        }
    };

    /**
     * Mirror of the next listener: moves one position back, shows next, hides prev at index 0, and
     * loads that id sliding in from the left.
     */
    View.OnClickListener mPrevNewsOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mPositionAtNewsArray <= 0) {
                Toast.makeText(WebNewsActivity.this, R.string.no_prev_news, Toast.LENGTH_SHORT).show();
            } else {
                mPositionAtNewsArray--;
                if (mPositionAtNewsArray < 0) {
                    mPositionAtNewsArray = 0;
                }

                mNextButton.setVisibility(View.VISIBLE);

                if (mPositionAtNewsArray == 0) {
                    mPrevButton.setVisibility(View.GONE);
                }

                int newsId = mNewsIdArrays[mPositionAtNewsArray];
                mWebViewAnim = mWebViewAnimInFromLeft;
                loadNewsContent(newsId);
            }
        }
    };

    /**
     * Flings switch articles. Drags shorter than a third of the screen width return false;
     * otherwise a leftward fling (negative velocityX) goes to the next article and a rightward one
     * to the previous. E.g. on a 1080-pixel screen the drag must cover at least 360 pixels.
     */
    GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (Math.abs((int) (e2.getX() - e1.getX())) < mScreenWidth / 3) {
                return false;
            }
            if (velocityX < 0) {
                mNextNewsOnClickListener.onClick(mNextButton);
            } else if (velocityX > 0) {
                mPrevNewsOnClickListener.onClick(mPrevButton);
            }
            return true;
        }
    });

    /**
     * The prev/next buttons stay invisible (alpha 0) until touched: fully opaque on press,
     * transparent again on release. Returning false lets the click listener still fire.
     */
    private final View.OnTouchListener mNextAndPrevButtonOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ((ImageView) v).setAlpha(255);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                ((ImageView) v).setAlpha(0);
            }
            return false;
        }
    };

    /**
     * Shared click handler for the bottom bar, the social icons and the nav spread control,
     * dispatched by view id; it does nothing until an article has been parsed.
     */
    private final View.OnClickListener mBottomItemOnClickListener = new View.OnClickListener() {

        // Built lazily on the first share tap and reused for later taps.
        private LoadingDialog mShareDialog;

        @Override
        public void onClick(View v) {
            if (mCurrentNewsContent != null) {
                int id = v.getId();
                if (id == R.id.rl_favourite) {
                    // Toggles on mFav: an article not yet favourited is added, a favourited one is
                    // removed.
                    if (mFav == EXTRA_NEWS_NO_FAVOURITE) {
                        collection();
                    } else if (EXTRA_NEWS_YES_FAVOURITE == mFav) {
                        unCollection();
                    }
                } else if (id == R.id.rl_praise) {
                    praise();
                } else if (id == R.id.rl_share) {
                    share();
                } else if (id == R.id.rl_report) {
                    reportError();
                }
                switch (id) {
                    case R.id.image_sns_rmt: {
                        // Builds a card JSON for the in-app friend/group chooser with the first
                        // image url, title, intro text and the ids needed to reopen the article;
                        // if a put fails, the error is logged and the fields added so far are
                        // still sent.
                        Intent intent = new Intent(WebNewsActivity.this, ChooseMyGroupOrFriendToSendListActivity.class);
                        JSONObject cardJsonObject = new JSONObject();
                        try {
                            cardJsonObject.put("cardImage", mCurrentNewsContent.simpleFirstImageLink());
                            cardJsonObject.put("cardTitle", mCurrentNewsContent.mArticleName);
                            cardJsonObject.put("cardIntro", mCurrentNewsContent.simpleContent());
                            cardJsonObject.put("industryId", mIndustryId);
                            cardJsonObject.put("siteId", mCurrentNewsContent.mSiteId);
                            cardJsonObject.put("plateId", mPlateId);
                            cardJsonObject.put("newsId", mNewsId);
                        } catch (Exception e) {
                            LogUtils.printStackTrace(e);
                        }
                        intent.putExtra("extra_stringCustomMsgJsonBodyWithNewsArticle", cardJsonObject.toString());
                        startActivity(intent);
                        break;
                    }
                    case R.id.image_sns_wx_timeline:
                        shareThisCommentToWeixin(true);
                        break;
                    case R.id.image_sns_wx_friends:
                        shareThisCommentToWeixin(false);
                        break;
                    case R.id.image_sns_qq_zone:
                        shareQQSpace(true);
                        break;
                    case R.id.image_sns_qq_friends:
                        shareQQSpace(false);
                        break;
                    case R.id.image_sns_weibo:
                        shareWeibo();
                        break;
                    default:
                        break;
                }
                // The nav spread control is matched by identity, not by id.
                if (v == mNavRightControl) {
                    AnalyticsTracker.onEventWithLabel(getMainActivity(), "Hp_News_NewsDetail_SpreadClick_181", "首页资讯_资讯详情_点击扩散");
                    ServerConfig.getInstance(getMainActivity()).saveClickLog("click_spread", "资讯扩散点击", 0, 0L, 0, null, null);
                    spreadCurrentVisibleNewsToToRMTTimeline();
                }
            }
        }

        // Praise works one way. The first tap marks the icon, tells the server and stores the
        // content id as a string key in praise_record (e.g. content id 42 gives key "42"), which
        // checkColAndpra checks later; further taps change nothing locally. Both paths end in
        // switchShareLike. mSharedPreferences must already be set by checkColAndpra, which
        // onCreate runs.
        void praise() {
            if (mPra == EXTRA_NEWS_NO_PRAISE) {
                ImageView imageView = (ImageView) mPraiseView.findViewById(R.id.iv_praise);
                imageView.setImageResource(R.drawable.sqt_contentview_bottom_yes_praise);
                getNewsAppService().doPraiseNew(mIndustryId, mNewsId, null);
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putInt("" + mCurrentNewsContent.mContentId, EXTRA_NEWS_YES_PRAISE);
                editor.commit();
                mPra = EXTRA_NEWS_YES_PRAISE;
            } else if (mPra == EXTRA_NEWS_YES_PRAISE) {
            }
            switchShareLike();
        }

        // Marks the icon and stores a CollectionBean built from the current article and ids; the
        // content id is the key that checkColAndpra and unCollection use.
        void collection() {
            ImageView imageView = (ImageView) mFavouriteView.findViewById(R.id.iv_favourite);
            imageView.setImageResource(R.drawable.sqt_contentview_bottom_yes_fav);
            if (null != mCurrentNewsContent) {
                CollectionBean newsData = new CollectionBean(mIndustryId, mSiteId, mCurrentNewsContent.mContentId, mCurrentNewsContent.mArticleName,
                        mCurrentNewsContent.mUrl, mCurrentNewsContent.mPic, mCurrentNewsContent.mIsTop, mCurrentNewsContent.mPublishTime,
                        mCurrentNewsContent.mContent, mCurrentNewsContent.mSiteName, mNewsId);
                CollectionService.getServiceInstance(getApplicationContext()).addFav(newsData);
            }
            mFav = EXTRA_NEWS_YES_FAVOURITE;
        }

        // Removes the favourite by content id, the same key checkColAndpra queries.
        void unCollection() {
            ImageView imageView = (ImageView) mFavouriteView.findViewById(R.id.iv_favourite);
            imageView.setImageResource(R.drawable.sqt_contentview_bottom_no_fav);
            if (null != mCurrentNewsContent) {
                CollectionService.getServiceInstance(getApplicationContext()).delFav(mCurrentNewsContent.mContentId);
            }
            mFav = EXTRA_NEWS_NO_FAVOURITE;
        }

        // Builds the six-item share panel once. The switch below assumes click positions follow
        // the order passed to setShareItems, so the two must change together. Every selection,
        // including one the switch ignores, logs a share statistic.
        void share() {
            if (mShareDialog == null) {
                final LoadingDialog.SharePanelItem sinaWeibo = new LoadingDialog.SharePanelItem(com.quadavik.R.drawable.snspanelweibo, R.string.text_sinaweibo);
                final LoadingDialog.SharePanelItem qq = new LoadingDialog.SharePanelItem(com.quadavik.R.drawable.snspanelqq, R.string.text_tencent_qq);
                final LoadingDialog.SharePanelItem wechat = new LoadingDialog.SharePanelItem(com.quadavik.R.drawable.snspanelwechatsession, R.string.text_wechat_friend);
                final LoadingDialog.SharePanelItem wechatMoments = new LoadingDialog.SharePanelItem(com.quadavik.R.drawable.snspanelwechattimeline, R.string.text_wechat_ground);
                final LoadingDialog.SharePanelItem linkedIn = new LoadingDialog.SharePanelItem(com.quadavik.R.drawable.snspanellinkedin, R.string.text_linkedin);
                final LoadingDialog.SharePanelItem email =      new LoadingDialog.SharePanelItem(com.quadavik.R.drawable.snspanelemail, R.string.text_email);

                mShareDialog = new LoadingDialog(getMainActivity());
                mShareDialog.setShareItems(sinaWeibo, qq, wechat, wechatMoments, linkedIn, email);
                mShareDialog.setOnItemClickListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        switch (position) {
                            case 0:
                                switchShareToWeibo();
                                break;
                            case 1:
                                switchShareToQQ(true);
                                break;
                            case 2:
                                switchShareToWx(true);
                                break;
                            case 3:
                                switchShareToWx(false);
                                break;
                            case 4:
                                switchShareToLinkedIn();
                                break;
                            case 5:
                                switchShareToEmail();
                                AnalyticsTracker.onEventWithLabel(WebNewsActivity.this, "ShareNews", "分享文章到邮件");
                                break;
                            default:
                                break;
                        }
                        StatisticsUtils.logEvent("rmtSqt", "newsShare");
                    }
                });
            }
            mShareDialog.show();
        }

        // Reports an error at most once per news id per process: mReportCaches is static, so the
        // record survives leaving the activity but not a process restart.
        void reportError() {
            if (!mReportCaches.contains((Integer) mNewsId)) {
                ImageView imageView = (ImageView) mReportErrorView.findViewById(R.id.iv_report);
                imageView.setImageResource(R.drawable.sqt_contentview_bottom_yes_warn);
                Toast.makeText(getMainActivity(), R.string.sqt_tips_report_error_ok, Toast.LENGTH_SHORT).show();
                getNewsAppService().doReportNewsErrorInfo(mIndustryId, mSiteId, mNewsId, mCurrentNewsContent.mArticleName, null);
                mReportCaches.add((Integer) mNewsId);
            }
        }

        /**
         * 执行分享点赞操作
         */
        void switchShareLike() {
            // If this article id is already in the static list, the runnable runs directly.
            // Otherwise a share report is sent, and only when the server answers messageCode 1 is
            // the id recorded and the runnable run on the UI thread, so a successful report is not
            // repeated within the process.
            if (mShareLikeNewsIdArray.contains((Integer) mCurrentNewsContent.mId)) {
                this.mShareLikeRunnable.run();
            } else {
                ServerConfig.getInstance(getMainActivity()).reportNewsShare(mCurrentNewsContent.mArticleName, mCurrentNewsContent.mId, mIndustryId, 0,
                        new JsonCallback<JSONObject>() {

                            @Override
                            public void onFinish(JSONObject jsonObject, ResponseInfo responseInfo) throws Exception {
                                JSONObject responseJsonObject = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
                                int messageCode = JSONUtils.getInt(responseJsonObject, "messageCode", -1);
                                if (messageCode == 1) {
                                    mShareLikeNewsIdArray.add((Integer) WebNewsActivity.this.mCurrentNewsContent.mId);
                                    runOnUiThread(mShareLikeRunnable);
                                }
                            }
                        });
            }
        }

        final Runnable mShareLikeRunnable = new Runnable() {

            @Override
            public void run() {
            }
        };

        // Shows the spread-success toast.
        final Runnable mShareSpreadRunnable = new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getMainActivity(), com.quadavik.R.string.tips_spread_successfully, Toast.LENGTH_SHORT).show();
            }
        };

        // Hands the article to ShareWithCommentActivity with share type 2 and the session flag.
        // The thumbnail url is the src of the first img in the rendered page; with no image,
        // first() returns null, and the caught exception leaves the url null.
        void switchShareToWx(boolean isSend2Friends) {
            Intent intent = new Intent(WebNewsActivity.this, ShareWithCommentActivity.class);
            intent.putExtra("extra_newsIndustryId", mIndustryId);
            intent.putExtra("extra_newsArticleId", mCurrentNewsContent.mId);
            intent.putExtra("extra_news_content_id", mCurrentNewsContent.mContentId);
            intent.putExtra("extra_newsTitle", mCurrentNewsContent.mArticleName);
            intent.putExtra("extra_newsDescription", mCurrentNewsContent.simpleContent());
            intent.putExtra("extra_newsOriginalUrl", getMoreAppShareUrl(mCurrentNewsContent.mUrl));
            intent.putExtra("extra_shareType", 2);

            /**
             * true，微信理解为好友，否则朋友圈
             */
            intent.putExtra("extra_share_wechat_session", isSend2Friends);
            String shareToWeixinOneImageUrl = null;
            try {
                Document doc = Jsoup.parse(mCurrentNewsContent.mixHtmlContent(false));
                Element firstElement = doc.select("img").first();
                String imgUrl = firstElement.attr("src").trim();
                shareToWeixinOneImageUrl = imgUrl;
            } catch (Exception e) {
            }
            intent.putExtra("extra_shareToWeixinOneImageUrl", shareToWeixinOneImageUrl);
            startSlideActivity(intent);
        }

        // Appends the current app id as a query parameter unless "appId" already appears anywhere
        // in the url; e.g. "news/1" with app id 3 gives "news/1?appId=3", and "news/1?x=1" gives
        // "news/1?x=1&appId=3". Null is returned unchanged.
        public String getMoreAppShareUrl(String originalUrl) {
            if (originalUrl != null && !originalUrl.contains("appId")) {
                int appId = App20Utils.getCurrentAppId();
                originalUrl += originalUrl.contains("?") ? "&" : "?";
                originalUrl += "appId=" + appId;
            }
            return originalUrl;
        }

        // Sends the title, share url and download text through a chooser with empty recipient
        // lists. The analytics event and the save-article call run only if the chooser starts;
        // ActivityNotFoundException shows a toast instead.
        void switchShareToEmail() {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType(MIMETYPE);
            i.putExtra(Intent.EXTRA_EMAIL, new String[] {});
            i.putExtra(Intent.EXTRA_CC, new String[] {});
            i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_email_title, mCurrentNewsContent.mArticleName));
            String title = mCurrentNewsContent.mArticleName;
            String url = getMoreAppShareUrl(mCurrentNewsContent.mUrl);
            String downloadUrl = getString(R.string.share_email_end_last_text) + " " + getString(R.string.link_9tong_down);
            i.putExtra(Intent.EXTRA_TEXT, title + "\n" + url + "\n\n\n" + downloadUrl);
            try {
                startActivity(Intent.createChooser(i, getString(R.string.share_to_email)));
                MobclickAgent.onEvent(WebNewsActivity.this, "ShareEmail");
                getNewsAppService().doSaveArticle(mIndustryId, mCurrentNewsContent.mContentId, null);
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(WebNewsActivity.this, getString(R.string.can_not_open_email), Toast.LENGTH_SHORT).show();
            }
        }

        // Plain-text variant of the email share, with no subject and no save-article call.
        void switchShareToMore() {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            String title = mCurrentNewsContent.mArticleName;
            String url = getMoreAppShareUrl(mCurrentNewsContent.mUrl);
            String downloadUrl = getString(R.string.share_email_end_last_text) + " " + getString(R.string.link_9tong_down);
            i.putExtra(Intent.EXTRA_TEXT, title + "\n" + url + "\n\n\n" + downloadUrl);
            try {
                startActivity(Intent.createChooser(i, getString(R.string.share_to_more)));
                MobclickAgent.onEvent(WebNewsActivity.this, "ShareViaMore");
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(WebNewsActivity.this, getString(R.string.can_not_open_email), Toast.LENGTH_SHORT).show();
            }
        }

        // Snapshot share. The WebView is reloaded with the share variant (islike true appends
        // mShareAdHtml). After 250 ms the page is drawn into a bitmap and written as a JPEG to a
        // per-article cache path. ShareWithCommentActivity is then opened with that path, and the
        // normal page is restored.
        void switchShareToWeibo() {
            mShareWebContentImagePath = getNewsAppService().getCacheFile("/share/" + mCurrentNewsContent.mId + ".jpg").getPath();
            mWebView.loadDataWithBaseURL("", mCurrentNewsContent.mixHtmlContent(true), MIMETYPE, ENCODING, "");
            mWebView.setVerticalScrollBarEnabled(false);
            showSimpleLoadDialog(R.string.text_loading);
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // 将显示内容保存为图片作为微博分享使用
                    Bitmap newBitmap = null;
                    try {
                        File file = new File(mShareWebContentImagePath);
                        file.getParentFile().mkdirs();
                        int wb = mWebView.getMeasuredWidth();
                        // Content height is in CSS pixels, so it is multiplied by the scale; e.g.
                        // a content height of 2000 at scale 1.5 gives a 3000-pixel-tall bitmap.
                        int hb = (int) (mWebView.getContentHeight() * mWebView.getScale());
                        LogUtils.println(" Create Canvas to Save Current News Content: width=" + wb + ", height=" + hb);
                        // ARGB_4444 takes two bytes per pixel, half of ARGB_8888; e.g. 1080 x 3000
                        // pixels needs about 6.5 MB instead of 13 MB.
                        newBitmap = Bitmap.createBitmap(wb, hb, Bitmap.Config.ARGB_4444);
                        // 利用bitmap生成画布
                        Canvas c = new Canvas(newBitmap);
                        // 把webview绘制到画布上
                        mWebView.draw(c);
                        c.save(Canvas.ALL_SAVE_FLAG);
                        c.restore();
                        FileOutputStream foutput = new FileOutputStream(file);
                        newBitmap.compress(Bitmap.CompressFormat.JPEG, 90, foutput);
                        foutput.close();
                    } catch (Exception e) {
                        LogUtils.printStackTrace(e);
                    } catch (OutOfMemoryError e) {
                        LogUtils.printStackTrace(e);
                    } finally {
                        if (newBitmap != null && !newBitmap.isRecycled()) {
                            newBitmap.recycle();
                        }
                    }
                    // The dialog dismissal and hand-off run whether or not the snapshot was
                    // written.
                    dismissSimpleLoadDialog();
                    Intent intent = new Intent(WebNewsActivity.this, ShareWithCommentActivity.class);
                    intent.putExtra("extra_newsArticleId", mCurrentNewsContent.mId);
                    intent.putExtra("extra_newsIndustryId", mIndustryId);
                    intent.putExtra("extra_news_content_id", mCurrentNewsContent.mContentId);
                    intent.putExtra("extra_newsTitle", mCurrentNewsContent.mArticleName);
                    String url = mCurrentNewsContent.mUrl;
                    intent.putExtra("extra_newsOriginalUrl", getMoreAppShareUrl(url));
                    intent.putExtra("extra_shareType", 1);
                    intent.putExtra("extra_shareContentImage", mShareWebContentImagePath);
                    startSlideActivity(intent);
                    // Restores the normal rendering without the share ad, but also without the
                    // market ads section, and turns the scrollbar back on.
                    mWebView.loadDataWithBaseURL(null, mCurrentNewsContent.mixHtmlContent(false), MIMETYPE, ENCODING, "");
                    mWebView.setVerticalScrollBarEnabled(true);
                }
            }, 250);
        }

        // Share type 0, carrying the title, ids and share url but no description or image.
        void switchShareToLinkedIn() {
            Intent intent = new Intent(WebNewsActivity.this, ShareWithCommentActivity.class);
            intent.putExtra("extra_newsArticleId", mCurrentNewsContent.mId);
            intent.putExtra("extra_newsIndustryId", mIndustryId);
            intent.putExtra("extra_news_content_id", mCurrentNewsContent.mContentId);
            intent.putExtra("extra_newsTitle", mCurrentNewsContent.mArticleName);
            String url = mCurrentNewsContent.mUrl;
            String moreAppShareUrl = getMoreAppShareUrl(url);
            intent.putExtra("extra_newsOriginalUrl", moreAppShareUrl);
            intent.putExtra("extra_shareType", 0);
            startSlideActivity(intent);
        }

        // Share type 3. It carries the preview text, the mPic image path, and whether the target
        // is the QQ zone.
        void switchShareToQQ(boolean isSpace) {

            Intent intent = new Intent(WebNewsActivity.this, ShareWithCommentActivity.class);
            intent.putExtra("extra_newsArticleId", mCurrentNewsContent.mId);
            intent.putExtra("extra_newsDescription", mCurrentNewsContent.simpleContent());
            intent.putExtra("extra_newsIndustryId", mIndustryId);
            intent.putExtra("extra_news_image_path", mCurrentNewsContent.mPic);
            intent.putExtra("extra_newsTitle", mCurrentNewsContent.mArticleName);
            String shareUrl = mCurrentNewsContent.mUrl;
            String moreAppShareUrl = getMoreAppShareUrl(shareUrl);
            intent.putExtra("extra_newsOriginalUrl", moreAppShareUrl);
            intent.putExtra("extra_news_content_id", mCurrentNewsContent.mContentId);
            intent.putExtra("extra_shareType", 3);
            intent.putExtra("extra_share_qq_zone", isSpace);
            startSlideActivity(intent);
        }

        // Spreads each news id once. A flag is stored in Variable under a key with the id
        // appended, e.g. flag_spread_news_to_rmt_timeline_123. On messageCode 1 the flag is set
        // and a DynamicPublishEvent is posted on EventBus. The callback is also its own Runnable
        // posted to mHandler, and messageCode is a field so run() sees the value onFinish stored.
        public final void spreadCurrentVisibleNewsToToRMTTimeline() {
            final String isSpreadKey = "flag_spread_news_to_rmt_timeline_" + mNewsId;

            // 如果已经推广过了，无须继续推广
            if ("true".equalsIgnoreCase(Variable.getValue((String) isSpreadKey, "false"))) {
                Toast.makeText(getMainActivity(), com.quadavik.R.string.text_news_is_already_spread, Toast.LENGTH_SHORT).show();
            } else {
                ServerConfig.getInstance(getMainActivity()).spreadNews(mNewsId, mIndustryId, mSiteId, mCurrentNewsContent.simpleContent(), mCurrentNewsContent.mArticleName,
                        mCurrentNewsContent.mSiteName, new JsonCallback<JSONObject>() {

                            int messageCode = -1;

                            @Override
                            public void onFinish(JSONObject jsonObject, ResponseInfo responseInfo) throws Exception {

                                JSONObject responseJsonObject = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
                                messageCode = JSONUtils.getInt(responseJsonObject, "messageCode", -1);

                                mHandler.post(this);

                                if (messageCode == 1) {
                                    Variable.setValue((String) isSpreadKey, "true");
                                    EventBus.getDefault().post(new DynamicPublishEvent());
                                }
                            }

                            @Override
                            public void run() {
                                if (messageCode == 1) {
                                    Toast.makeText(getMainActivity(), com.quadavik.R.string.text_spread_successfully, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getMainActivity(), com.quadavik.R.string.text_spread_failure, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

            }
        }
    };

    private Tencent mTencent;

    /** 微博分享时保存的新闻截图路径 */
    private String mShareWebContentImagePath;

    /** 标记是否启动自动滚动线程 */
    private boolean flagStartAutoScrollThreadIsRunning = false;

    /**
     * Thumbnail bytes written by the background step of shareThisCommentToWeixin and read by its
     * geted callback.
     */
    private byte[] mShareWeiXinOneImageData;

    /**
     * While true, the auto-scroll countdown restarts, which holds the gallery still.
     */
    private boolean mTopAticleGalleryOnTouch = false;

    /**
     * volatile because the auto-scroll thread polls it while onDestroy clears it on the main
     * thread.
     */
    private volatile boolean mTopAticleGalleryAutoScroll = true;

    /**
     * Parsed article plus helpers that turn its content, where images appear as [img src=...]
     * markers, into the page HTML the WebView shows and into short share text.
     */
    static final class NewsContent implements Serializable {

        /**
         * parse tries TIME_FORMAT_1, then TIME_FORMAT_1_2; output uses TIME_FORMAT_2. The
         * instances are static and shared by every article.
         */
        private static final SimpleDateFormat TIME_FORMAT_1 = new SimpleDateFormat("yyyyMMdd");

        private static final SimpleDateFormat TIME_FORMAT_1_2 = new SimpleDateFormat("yyMMdd");

        private static final SimpleDateFormat TIME_FORMAT_2 = new SimpleDateFormat("yyyy/MM/dd EEE");

        public int mId;

        public int mSiteId;

        public int mContentId;

        public String mArticleName;

        public String mUrl;

        public String mPic;

        public int mIsTop;

        public String mPublishTime;

        /**
         * Starts as an empty string so the text helpers have a value before any content is set.
         */
        public String mContent = "";

        public String mSiteName;

        private static final long serialVersionUID = 573801302744071893L;

        /**
         * Plain-text form: title, time and site lines, then the content with the <br> variants
         * turned into newlines and markers and simple tags removed. The greedy .* in "\[img.*\]"
         * removes everything from the first "[img" to the last "]" on the same line.
         */
        String mixShareToRMTGroupText() {
            StringBuilder builder = new StringBuilder();
            builder.append(mArticleName).append("\n"); // 标题
            builder.append(mPublishTime).append("\n"); // 发布时间
            builder.append("来源: ").append(mSiteName).append("\n"); // 行业分站名
            builder.append(mContent.replaceAll("<br>|<br/>|<br >|<br />", "\n").replaceAll("\\[img.*\\]|<[a-zA-Z /]*>", "")); // 正文
            return builder.toString();
        }

        /**
         * Makes preview text of at most 100 characters. Markers become img tags, jsoup extracts
         * the text, the first 100 characters are kept, and then spaces, tabs, line breaks, literal
         * &nbsp; and the full-width space are removed, so the result can be shorter; e.g. "A
         * <b>B</b> C" yields "ABC".
         */
        final String simpleContent() {
            String content = mContent;

            Matcher imgPatternMatcher = IMG_PATTERN.matcher(content);
            while (imgPatternMatcher.find()) {
                String imgTag = imgPatternMatcher.group();
                content = content.replace(imgTag, "<p style='text-align: center;'>" + imgTag.trim().replace("[img", "<img style='max-width: 100%;' ").replace("]", "/>") + "</p>");
            }
            String simpleContent = Jsoup.parse(content).text().trim();
            simpleContent = simpleContent.substring(0, Math.min(100, simpleContent.length())).toString().replaceAll(" |&nbsp;|<br/>|\\t|\\r|\\n|　", "").trim();
            return simpleContent;
        }

        /**
         * Returns the absolute src of the first marker, or "" when there is none. The document has
         * an empty base URI, so a relative src cannot be resolved and comes back as "".
         */
        final String simpleFirstImageLink() {
            String content = mContent;
            Matcher imgPatternMatcher = IMG_PATTERN.matcher(content);
            if (imgPatternMatcher.find()) {
                String imgTag = imgPatternMatcher.group();
                Document doc = Jsoup.parse(imgTag.trim().replace("[img", "<img style='max-width: 100%;' ").replace("]", "/>"));
                Element firstElement = doc.select("img").first();
                String imgUrl = firstElement.absUrl("src");
                return imgUrl;
            }
            return "";
        }

        /** 正文中的图片标记 [img src=...] */
        static final Pattern IMG_PATTERN = Pattern.compile("\\[img src=.*?\\]");

        /**
         * Escapes text for HTML; String.valueOf turns null into the text "null".
         */
        private static String htmlText(String s) {
            return TextUtils.htmlEncode(String.valueOf(s));
        }

        /**
         * Runs jsoup's cleaner with an empty base URI and pretty printing off, so no newlines are
         * added that the pre-line content div would display. [img src=...] markers are plain text
         * to the cleaner, so they pass through and are converted afterwards.
         */
        private static String sanitizeHtml(String html, Whitelist whitelist) {
            Document.OutputSettings outputSettings = new Document.OutputSettings().prettyPrint(false);
            return Jsoup.clean(html, "", whitelist, outputSettings);
        }

        private static String jsStringLiteral(String s) {
            StringBuilder sb = new StringBuilder("'");
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '\\': sb.append("\\\\"); break;
                    case '\'': sb.append("\\'"); break;
                    case '"': sb.append("\\\""); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '<': sb.append("\\u003C"); break;
                    case '>': sb.append("\\u003E"); break;
                    case '&': sb.append("\\u0026"); break;
                    default:
                        if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                            sb.append(String.format("\\u%04X", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            return sb.append('\'').toString();
        }

        /**
         * Builds the whole page: a head with title and viewport, a heading with title, time and
         * site name, then the cleaned content with each marker turned into a centred image that
         * calls the bridge's _j_inner_viewsource on click, then the share ad when islike is true,
         * then one clickable entry per market ad.
         */
        String mixHtmlContent(boolean islike, MarketAdBeans marketAdBeans) {
            StringBuilder builder = new StringBuilder();
            builder.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
            builder.append("<html>");
            builder.append("<head>");
            builder.append("<title>").append(htmlText(mArticleName)).append("</title>");
            builder.append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,maximum-scale=1.0,minimum-scale=1.0,user-scalable=no\"/>");
            builder.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>");
            builder.append("</head>");
            builder.append("<body>");
            builder.append("<div style=\"font-family: '微软雅黑', Arial, 'Courier New';\">");
            builder.append("<div>").append("<p style=\"font-size: 18px; text-align: left;\">").append(htmlText(mArticleName)).append("</p>").append("</div>"); // 标题
            builder.append("<div>").append("<p style=\"font-size: 14px; color: #666; text-align: left;\">").append(htmlText(mPublishTime)).append("&nbsp;&nbsp;&nbsp;来源:&nbsp;")
                    .append(htmlText(mSiteName)).append("</p>").append("</div>"); // 行业分站名称

            // 针对英文站点进行ALIGN LEFT
            if (SqtConstant.mEnglishSiteIds.contains(mSiteId)) {
                builder.append("<div style=\"text-align: left; line-height:25px; font-size: 16px; word-wrap: break-word; white-space: pre-line;\">");
            } else {
                builder.append("<div style=\"text-align: justify; text-justify: Distribute-all-lines; line-height:25px; font-size: 16px; word-wrap: break-word; white-space: pre-line;\">");
            }

            // <br> is rewritten as <br/> before cleaning; null content renders as empty. The
            // relaxed whitelist is widened to keep style on every element.
            String content = mContent == null ? "" : sanitizeHtml(mContent.replaceAll("<br>", "<br/>"), Whitelist.relaxed().addAttributes(":all", "style"));
            Matcher imgPatternMatcher = IMG_PATTERN.matcher(content);
            // The matcher scans the cleaned text as it was before any replacement. replace
            // rewrites every identical marker at once, so a later identical match finds nothing
            // left to replace.
            while (imgPatternMatcher.find()) {
                String imgTag = imgPatternMatcher.group();
                // Turns e.g. "[img src=a.jpg]" into "<img src=a.jpg/>" so jsoup can parse it as an
                // element.
                String imgHtml = imgTag.trim().replace("[img", "<img").replace("]", "/>");
                Document doc = Jsoup.parseBodyFragment(imgHtml);
                doc.outputSettings().prettyPrint(false);
                Element imgElement = doc.select("img").first();
                if (imgElement != null) {
                    String imgSrc = imgElement.attr("src");
                    ArrayList<String> eventKeys = new ArrayList<String>();
                    // Attributes whose names start with "on" in any case, such as onload or
                    // ONERROR, are collected first and removed afterwards, so the attribute list
                    // is not changed while it is being iterated.
                    for (Attribute attribute : imgElement.attributes()) {
                        if (attribute.getKey().toLowerCase(java.util.Locale.ENGLISH).startsWith("on")) {
                            eventKeys.add(attribute.getKey());
                        }
                    }
                    for (String key : eventKeys) {
                        imgElement.removeAttr(key);
                    }
                    // For src a.jpg the handler becomes sqt._j_inner_viewsource('a.jpg'); jsoup
                    // escapes the attribute value when outerHtml writes it.
                    imgElement.attr("onclick", ADD_JAVASCRIPT_INTERFACE_NAME + "._j_inner_viewsource(" + jsStringLiteral(imgSrc) + ");");
                    imgElement.attr("style", "max-width: 100%;");
                    imgHtml = imgElement.outerHtml();
                } else {
                    // When the marker yields no img element, the marker text is shown escaped
                    // instead.
                    imgHtml = TextUtils.htmlEncode(imgTag);
                }
                imgHtml = "<p style=\"text-align: center;\">" + imgHtml + "</p>";
                content = content.replace(imgTag, imgHtml);
            }
            builder.append(content);


            // The share ad is appended without cleaning; it is the asset read in onCreate and
            // appears only when islike is true and that read succeeded.
            if (islike && StringUtils.isNotEmpty(mShareAdHtml)) {
                builder.append(mShareAdHtml);
            }

            // The ads section is skipped when the list is null or empty. Each entry's onclick
            // script passes the ad url through jsStringLiteral and is then HTML-encoded because it
            // sits inside a double-quoted attribute. Images fall back to a bundled asset on load
            // error, and descriptions are cleaned with the basic whitelist.
            if (null != marketAdBeans && !marketAdBeans.isEmpty()) {
                builder.append("<div>");
                builder.append("<p style=\"font-size: 14px; font-weight: bold; color: #000; text-align: left; margin: 0; padding: 5px 0 0 0; border-top: 1px dashed #eee;\">热门推荐</p>");
                for (MarketAdBeans.MarketAdBean item : marketAdBeans) {
                    builder.append("<div onclick=\"" + TextUtils.htmlEncode(ADD_JAVASCRIPT_INTERFACE_NAME + "._j_inner_click_market_ad(" + jsStringLiteral(String.valueOf(item.url)) + ");") + "\" style=\"border-bottom: 1px solid #eee; padding: 0; margin: 10px 0; font-size: 14px; line-height:20px; \"><img width=\"20%\" style=\"float: left; margin: 0 10px 10px 0;\" src=\""
                            + htmlText(item.imgHref)
                            + "\" onerror=\"this.src='file:///android_asset/default_list_image.png'\" /><p style=\"padding: 0; margin: 0;\">"
                            + sanitizeHtml(String.valueOf(item.description), Whitelist.basic()) + "</p><br clear='all'/></div>");
                }
                builder.append("</div>");
            }

            // Closes the content div and the outer font div, so the ads section sits inside the
            // content div's styling.
            builder.append("</div>").append("</div>").append("</body></html>");

            return builder.toString();
        }

        /**
         * Static, so every article uses it; onCreate reloads it from assets each time the activity
         * is created.
         */
        static String mShareAdHtml;

        /**
         * Version without ads, used by the share snapshot, the restore after it and the thumbnail
         * lookup.
         */
        String mixHtmlContent(boolean islike) {
            return mixHtmlContent(islike, null);
        }
    }

    /** QQ分享到QQ空间配置图片分享 */
    public static final void assemblyShareToQQZoneImageUrlParam(Context context, Bundle params, String imageUrls, boolean isSpace) {
        // Splits imageUrls on ';' and keeps non-empty entries that start with "http"; e.g. of
        // "a.jpg", "" and an entry beginning with http, only the third is kept.
        ArrayList<String> images = new ArrayList<String>();
        if (StringUtils.isNotEmpty(imageUrls)) {
            String[] split = imageUrls.split(";");
            for (int i = 0; i < split.length; i++) {
                if (StringUtils.isNotEmpty(split[i]) && split[i].startsWith("http")) {
                    images.add(split[i]);
                }
            }
        }
        // With no usable url, the app icon is used when the current app id is positive; otherwise
        // an image url from string resources.
        if (images.isEmpty()) {
            int appId = App20Utils.getCurrentAppId();
            if (appId > 0) {
                images.add(MultiAppConfigInfo.appIcon);
            } else {
                images.add(context.getString(R.string.text_share_tencent_qq_qzone_images));
            }
        }
        // A zone share takes the whole list under imageUrl; a friend share takes only the first
        // entry, as a single string.
        if (isSpace) {// 分享QQ空间
            params.putStringArrayList("imageUrl", images);
        } else {// 分享QQ
            params.putString("imageUrl", images.get(0));
        }
    }

    /**
     * Receives the QQ share result. Cancel and success both run the back control's listener.
     * Success also logs analytics, saves the article and reports the share; errors are ignored.
     */
    IUiListener mIUiListener = new IUiListener() {

        @Override
        public void onCancel() {
            BACK_CLICK_LISTENER.onClick(mNavLeftControl);
        }

        @Override
        public void onComplete(Object obj) {
            // 分享到qq好友/qq空间统计友盟
            MobclickAgent.onEvent(WebNewsActivity.this, "ShareViaQQ");
            AnalyticsTracker.onEventWithLabel(WebNewsActivity.this, "ShareNews", "分享文章到QQ");

            // Uses the intent's content id when no article has been parsed.
            getNewsAppService().doSaveArticle(mIndustryId, mCurrentNewsContent == null ? mContentId : mCurrentNewsContent.mContentId, null);
            ServerConfig.getInstance(getMainActivity()).reportNewsShare(mCurrentNewsContent.mArticleName, mCurrentNewsContent.mId, mIndustryId, 4, null);
            BACK_CLICK_LISTENER.onClick(mNavLeftControl);
        }

        @Override
        public void onError(UiError error) {
        }
    };

    /**
     * Reads the ids and finishes at once if the industry, site or news id is missing; because the
     * plate id is reset to 0, that id never triggers the finish. It then wires the views,
     * configures the WebView, shows a bundled loading page and starts the first load.
     * checkColAndpra therefore runs here before any article is parsed.
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.sqt_news_detail);

        super.onCreate(savedInstanceState);

        // Picks the render delay NewsDataCallback uses: immediate on API 14 and up, 125 ms below.
        M_SDK_INT_THAN_4_0 = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH;

        mScrollView = (ScrollView) this.findViewById(R.id.scrollView);

        mGallery = (GuideGallery) findViewById(R.id.gallery);
        mGallery.setAdapter(new MyADSimpleAdapter());
        mGallery.setOnItemClickListener(mAdOnClickListener);
        if (AD_IS_SHOW) {
            mGallery.setVisibility(View.VISIBLE);
        } else {
            mGallery.setVisibility(View.GONE);
        }

        Intent intent = getIntent();
        mIndustryId = intent.getIntExtra(EXTRA_INDUSTRY_ID, -1);
        mSiteId = intent.getIntExtra(EXTRA_SITE_ID, -1);
        mPlateId = intent.getIntExtra(EXTRA_PLATE_ID, -1);

        mPlateId = 0; // mPlateId 始终为0

        mNewsId = intent.getIntExtra(EXTRA_NEWS_ID, -1);
        mNewsIdArrays = intent.getIntArrayExtra(EXTRA_NEWS_ARRAY_IDS);
        mContentId = intent.getIntExtra(EXTRA_CONTENT_ID, -1);
        mPositionAtNewsArray = intent.getIntExtra(EXTRA_POSITION_AT_NEWS_ARRAY, -1);

        // 判断执行中滑动位置（左还是右）
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;

        mWebViewAnimInFromRight = AnimationUtils.loadAnimation(this, R.anim.in_from_right);
        mWebViewAnimInFromLeft = AnimationUtils.loadAnimation(this, R.anim.in_from_left);

        // Without a news id extra, the id is taken from the array; e.g. array {5, 9, 12} and
        // position 1 give 9.
        if (mNewsId == -1 && mNewsIdArrays != null && mPositionAtNewsArray >= 0) {
            mNewsId = mNewsIdArrays[mPositionAtNewsArray];
        }

        if (mIndustryId == -1 || mSiteId == -1 || mPlateId == -1 || mNewsId == -1) {
            finish();
            return;
        }
        
        try {
            // Reads the share ad asset as UTF-8 into the static NewsContent field; if the read
            // fails, the field keeps its previous value.
            NewsContent.mShareAdHtml = new String(IOUtils.readStream(getAssets().open("share_weibo_bottom_ad.html")), ENCODING);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }

        mBottomContainer = (ViewGroup) findViewById(R.id.bottom_layout);
        mWebView = (WebView) findViewById(R.id.web);

        mPrevButton = (ImageButton) findViewById(R.id.prev);
        mNextButton = (ImageButton) findViewById(R.id.next);
        mFavouriteView = findViewById(R.id.rl_favourite);
        mPraiseView = findViewById(R.id.rl_praise);
        mShareView = findViewById(R.id.rl_share);
        mReportErrorView = findViewById(R.id.rl_report);

        mImageWxTimeline = (ImageView) findViewById(R.id.image_sns_wx_timeline);
        mImageWxFriends = (ImageView) findViewById(R.id.image_sns_wx_friends);
        mImageRMT = (ImageView) findViewById(R.id.image_sns_rmt);
        switchImageRMT();
        mImageWeibo = (ImageView) findViewById(R.id.image_sns_weibo);
        mImageQQZone = (ImageView) findViewById(R.id.image_sns_qq_zone);
        mImageQQFriend = (ImageView) findViewById(R.id.image_sns_qq_friends);
        mImageWxTimeline.setOnClickListener(mBottomItemOnClickListener);
        mImageWxFriends.setOnClickListener(mBottomItemOnClickListener);
        mImageRMT.setOnClickListener(mBottomItemOnClickListener);
        mImageWeibo.setOnClickListener(mBottomItemOnClickListener);
        mImageQQZone.setOnClickListener(mBottomItemOnClickListener);
        mImageQQFriend.setOnClickListener(mBottomItemOnClickListener);
        mFavouriteView.setOnClickListener(mBottomItemOnClickListener);
        mPraiseView.setOnClickListener(mBottomItemOnClickListener);
        mShareView.setOnClickListener(mBottomItemOnClickListener);
        mReportErrorView.setOnClickListener(mBottomItemOnClickListener);

        // Without an id array both arrows are hidden. Otherwise both start transparent, and only
        // the arrow pointing past an end is hidden; a position of -1 leaves both visible.
        if (mNewsIdArrays == null || mNewsIdArrays.length == 0) {
            mPrevButton.setVisibility(View.GONE);
            mNextButton.setVisibility(View.GONE);
        } else {
            mPrevButton.setVisibility(View.VISIBLE);
            mNextButton.setVisibility(View.VISIBLE);
            mPrevButton.setAlpha(0);
            mNextButton.setAlpha(0);
            mPrevButton.setOnTouchListener(mNextAndPrevButtonOnTouchListener);
            mNextButton.setOnTouchListener(mNextAndPrevButtonOnTouchListener);
            mNextButton.setOnClickListener(mNextNewsOnClickListener);
            mPrevButton.setOnClickListener(mPrevNewsOnClickListener);

            if (mPositionAtNewsArray != -1) {
                if (mPositionAtNewsArray == 0) {
                    mPrevButton.setVisibility(View.GONE);
                } else if (mPositionAtNewsArray == mNewsIdArrays.length - 1) {
                    mNextButton.setVisibility(View.GONE);
                }
            }
        }

        // JavaScript must be on for the injected onclick handlers to reach the sqt bridge. File
        // access lets the ads' onerror fallback load the bundled image, and the cache mode prefers
        // cached resources over the network.
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setSupportZoom(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setBuiltInZoomControls(false);

        // 友好用户代理
        String appDefaultHttpUserAgent = getNewsAppService().getAppDefaultHttpUserAgent();
        webSettings.setUserAgentString(appDefaultHttpUserAgent);

        // Registered before the first load, so every page rendered later can call the bridge.
        mWebView.addJavascriptInterface(NewsJavascriptEventsObject, ADD_JAVASCRIPT_INTERFACE_NAME);
        // Placeholder page shown until the callback renders the article.
        mWebView.loadUrl("file:///android_asset/news_loading.html");

        loadNewsContent(mNewsId);

        // No article has been parsed yet, so favourite and praise state come from the intent's
        // content id; this call also assigns mSharedPreferences.
        checkColAndpra();

        // 开始自动滚动广告条
        startAutoScroll();

        StatisticsUtils.logEvent("rmtSqt", "newsRead");
    }

    /**
     * Shows the swipe guide once. A stored firstOpen value of 0 in praise_record means it has not
     * been shown, after which 1 is stored; mSharedPreferences must already be set by
     * checkColAndpra.
     */
    public void firstOpen() {
        if (mSharedPreferences.getInt("firstOpen", 0) == 0) {
            guideDialog();
            mSharedPreferences.edit().putInt("firstOpen", 1).commit();
        }
    }

    // 首次滑动引导
    private void guideDialog() {
        // Transparent dialog that closes on a tap on its guide layout or on back.
        final Dialog dialog = new Dialog(this, R.style.Transparent);
        dialog.setContentView(R.layout.sqt_guide);
        LinearLayout llGuide = (LinearLayout) dialog.findViewById(R.id.guide_layout);
        llGuide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key toggles the bottom bar on key down and is consumed on both down and up;
        // every other key goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (mBottomContainer.getVisibility() == View.VISIBLE) {
                    mBottomContainer.setVisibility(View.GONE);
                } else {
                    mBottomContainer.setVisibility(View.VISIBLE);
                }
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /** 检查收藏和点赞情况 */
    private void checkColAndpra() {

		// 查询是否被收藏过
        ImageView imageView;

        // Uses the parsed article's content id when there is one, otherwise the intent's, for the
        // favourite lookup in CollectionService.
        int contentId = mCurrentNewsContent == null ? mContentId : mCurrentNewsContent.mContentId;
        CollectionBean cb = CollectionService.getServiceInstance(getApplicationContext()).queryOne(contentId);
        if (cb == null) {
            mFav = EXTRA_NEWS_NO_FAVOURITE;
            imageView = (ImageView) mFavouriteView.findViewById(R.id.iv_favourite);
            imageView.setImageResource(R.drawable.sqt_contentview_bottom_no_fav);
        } else {
            imageView = (ImageView) mFavouriteView.findViewById(R.id.iv_favourite);
            imageView.setImageResource(R.drawable.sqt_contentview_bottom_yes_fav);
            mFav = EXTRA_NEWS_YES_FAVOURITE;
        }

        // Assigned here, so praise and firstOpen depend on this method having run. Praise state is
        // whether the content id, as a string key, exists in praise_record.
        mSharedPreferences = getSharedPreferences("praise_record", MODE_PRIVATE);
        // 查询是否被赞过
        if (mSharedPreferences.contains(((mCurrentNewsContent == null ? mContentId : mCurrentNewsContent.mContentId) + ""))) {
            // 赞过
            imageView = (ImageView) mPraiseView.findViewById(R.id.iv_praise);
            imageView.setImageResource(R.drawable.sqt_contentview_bottom_yes_praise);
            mPra = EXTRA_NEWS_YES_PRAISE;

        } else {
            // 没有赞过
            mPra = EXTRA_NEWS_NO_PRAISE;
            imageView = (ImageView) mPraiseView.findViewById(R.id.iv_praise);
            imageView.setImageResource(R.drawable.sqt_contentview_bottom_no_praise);
        }

        // 查询是否被举报过
        imageView = (ImageView) mReportErrorView.findViewById(R.id.iv_report);
        // Report state comes from the static per-process cache, by news id.
        imageView.setImageResource(mReportCaches.contains(mNewsId) ? R.drawable.sqt_contentview_bottom_yes_warn : R.drawable.sqt_contentview_bottom_warn);
    }

    /**
     * Requests ads at most once: it skips when ads are already loaded or the intent lacks the
     * person-code extra. A successful response becomes marketAdBeans, and the callback, posted as
     * its own Runnable, renders the article again with the ads section.
     */
    private void doGetMarketAds() {
        if (this.marketAdBeans == null && getIntent().getExtras().containsKey(EXTRA_RMT_PERSON_IU_CODE)) {
            String personIuCode = getIntent().getStringExtra(EXTRA_RMT_PERSON_IU_CODE);
            ServerConfig.getDefault().getMarketAds(7, personIuCode, new JsonCallback<ApiResponse>() {
                @Override
                public void onFinish(ApiResponse response, ResponseInfo responseInfo) throws Exception {
                    if (response.isSuccess()) {
                        WebNewsActivity.this.marketAdBeans = new MarketAdBeans(response.data);
                        mHandler.post(this);
                    }
                }

                @Override
                public void run() {
                    if(mCurrentNewsContent != null) {
                        String html = mCurrentNewsContent.mixHtmlContent(false, marketAdBeans);
                        mWebView.loadDataWithBaseURL(null, html, WebNewsActivity.MIMETYPE, WebNewsActivity.ENCODING, "");
                        // Show logs are skipped while finishing. Each ad logs once, because
                        // flipping isSaveAdShowLog stops later renders from logging it again.
                        if (!isFinishing() && marketAdBeans != null && !marketAdBeans.isEmpty()) {
                            for (MarketAdBeans.MarketAdBean marketAdBean : marketAdBeans) {
                                if (marketAdBean != null && !marketAdBean.isSaveAdShowLog) {
                                    ServerConfig.getInstance(WebNewsActivity.this).saveAdShowLog(marketAdBean.id, null);
                                    marketAdBean.isSaveAdShowLog = !marketAdBean.isSaveAdShowLog;
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Shares to Weibo through the SDK. The share variant is rendered and a share link fetched for
     * the article; 250 ms later the WebView is snapshotted to the share image path as in
     * switchShareToWeibo, and a status update is posted with the title and link.
     */
    private final void shareThisCommentToWeibo() {
        mShareWebContentImagePath = getNewsAppService().getCacheFile("/share/" + mCurrentNewsContent.mId + ".jpg").getPath();
        mWebView.loadDataWithBaseURL("", mCurrentNewsContent.mixHtmlContent(true), MIMETYPE, ENCODING, "");
        mWebView.setVerticalScrollBarEnabled(false);
        showSimpleLoadDialog(R.string.text_loading);
        StatisticsUtils.ShareLinkHelper.fetchShareLink(this, "http://portal.example/sqt/industry/showNews.do?inid=" + mIndustryId + "&newsid=" + mCurrentNewsContent.mId, new StatisticsUtils.LinkCallback() {

            @Override
            public void geted(final String link) {
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // 将显示内容保存为图片作为微博分享使用
                        Bitmap newBitmap = null;
                        try {
                            File file = new File(mShareWebContentImagePath);
                            file.getParentFile().mkdirs();
                            int wb = mWebView.getMeasuredWidth();
                            int hb = (int) (mWebView.getContentHeight() * mWebView.getScale());
                            LogUtils.println(" Create Canvas to Save Current News Content: width=" + wb + ", height=" + hb);
                            newBitmap = Bitmap.createBitmap(wb, hb, Bitmap.Config.ARGB_4444);
                            // 利用bitmap生成画布
                            Canvas c = new Canvas(newBitmap);
                            // 把webview绘制到画布上
                            mWebView.draw(c);
                            c.save(Canvas.ALL_SAVE_FLAG);
                            c.restore();
                            FileOutputStream foutput = new FileOutputStream(file);
                            newBitmap.compress(Bitmap.CompressFormat.JPEG, 90, foutput);
                            foutput.close();
                        } catch (Exception e) {
                            LogUtils.printStackTrace(e);
                        } catch (OutOfMemoryError e) {
                            LogUtils.printStackTrace(e);
                        } finally {
                            if (newBitmap != null && !newBitmap.isRecycled()) {
                                newBitmap.recycle();
                            }
                        }
                        dismissSimpleLoadDialog();
                        // The bundled adweibo.jpg is copied into the cache once; whether it exists
                        // is part of the condition for attaching the picture below.
                        File file = getNewsAppService().getCacheFile("adweibo.jpg");
                        if (!file.exists()) {
                            try {
                                byte[] bytes = IOUtils.readStream(getAssets().open("adweibo.jpg"));
                                IOUtils.writeFile(file, bytes);
                            } catch (Exception e) {
                            }
                        }

                        final String appId = WeiboConnect.WEIBO_KEY;
                        WeiboParameters params = new WeiboParameters(appId);
                        String status = "分享【" + mCurrentNewsContent.mArticleName + "】" + getString(com.quadavik.R.string.text_share_to_linkedin_qq_weibo, link);

                        params.put("source", appId);
                        params.put("access_token", WeiboConnect.mAccessToken);

                        // The snapshot is attached as pic only when the cached ad image and the
                        // snapshot file both exist.
                        if (file.exists() && StringUtils.isNotEmpty(mShareWebContentImagePath) && new File(mShareWebContentImagePath).exists()) {
                            params.put("pic", mShareWebContentImagePath);
                        }

                        params.put("status", status);

                        showSimpleLoadDialog(R.string.text_shareing);

                        WeiboConnect.shareStatusesUpdate(WebNewsActivity.this, params, new RequestListener() {

                            @Override
                            public void onComplete(final String jsonObjectString) {

                                // The response is handled on mHandler: a positive id in the
                                // response JSON counts as success and triggers the analytics event
                                // and the share report; the result toast, the analytics label and
                                // the save-article call run either way.
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        dismissSimpleLoadDialog();
                                        long id = 0;
                                        try {
                                            JSONObject jsonObject = new JSONObject(jsonObjectString);
                                            id = JSONUtils.getLong(jsonObject, "id", -1);
                                        } catch (JSONException e) {
                                            /* Nothing */
                                        }

                                        String text = null;
                                        if (id > 0) {
                                            text = getString(R.string.text_share_successfully);
                                            MobclickAgent.onEvent(WebNewsActivity.this, "ShareViaWeibo");
                                            ServerConfig.getInstance(getMainActivity()).reportNewsShare(mCurrentNewsContent.mArticleName, mCurrentNewsContent.mId, mIndustryId, 1, null);
                                        } else {
                                            text = getString(R.string.text_share_failure);
                                        }
                                        Toast.makeText(WebNewsActivity.this, text, Toast.LENGTH_SHORT).show();
                                        // 分享到微博统计友盟
                                        AnalyticsTracker.onEventWithLabel(WebNewsActivity.this, "ShareNews", "分享文章到微博");

                                        // 分享回传
                                        getNewsAppService().doSaveArticle(mIndustryId, mCurrentNewsContent == null ? mContentId : mCurrentNewsContent.mContentId, null);
                                    }
                                });
                            }

                            @Override
                            public void onWeiboException(WeiboException exception) {
                                // On an SDK error the dialog is dismissed and the error logged,
                                // with no toast.
                                dismissSimpleLoadDialog();
                                LogUtils.printStackTrace(exception);
                            }

                        });
                    }
                }, 250);
            }
        }, mHandler);
    }

    /**
     * Uses the stored access token when there is one. Otherwise it runs SSO authorisation and
     * shares only when the result carries a non-empty access_token, which is kept in WeiboConnect
     * for later shares; cancel and errors do nothing.
     */
    final void shareWeibo() {
        if (StringUtils.isNotEmpty(WeiboConnect.mAccessToken)) {
            shareThisCommentToWeibo();
        } else {
            mSsoHandler = new SsoHandler(WebNewsActivity.this, getWeiboAuth());
            mSsoHandler.authorize(new WeiboAuthListener() {
                @Override
                public void onWeiboException(WeiboException exception) {
                }

                @Override
                public void onComplete(Bundle values) {
                    WeiboConnect.mAccessToken = values.containsKey("access_token") ? values.getString("access_token") : null;
                    if (StringUtils.isNotEmpty(WeiboConnect.mAccessToken)) {
                        shareThisCommentToWeibo();
                    }
                }

                @Override
                public void onCancel() {
                }
            });

        }
    }

    /**
     * Fetches a share link. Its background step downloads the article's first image and re-encodes
     * a downsampled JPEG as the thumbnail. geted then sends a webpage message with title, preview
     * text and link to the session or timeline scene.
     */
    private final void shareThisCommentToWeixin(final boolean mWxSentMessageToSession) {
        StatisticsUtils.ShareLinkHelper.fetchShareLink(this, String.format("http://portal.example/sqt/wap/%d/%d", mIndustryId, mCurrentNewsContent.mId), new StatisticsUtils.LinkCallback() {

            @Override
            public void doSomethingInBackground() {
                String imageUrl = mCurrentNewsContent.simpleFirstImageLink();
                if (StringUtils.isNotEmpty(imageUrl)) {
                    try {
                        mShareWeiXinOneImageData = IOUtils.getByteArrayData(imageUrl);
                        if (mShareWeiXinOneImageData != null && mShareWeiXinOneImageData.length > 0) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            NBSBitmapFactoryInstrumentation.decodeByteArray(mShareWeiXinOneImageData, 0, mShareWeiXinOneImageData.length, options);
                            options.inJustDecodeBounds = false;
                            // Aims at about 100 pixels of width. A 640-pixel image gives 6, which
                            // the decoder rounds down to the power of two 4, giving 160 pixels;
                            // widths under 200 give 0 or 1 and decode at full size. An undecodable
                            // image leaves a null bitmap, and the exception that follows clears
                            // the data.
                            options.inSampleSize = options.outWidth / 100;
                            Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeByteArray(mShareWeiXinOneImageData, 0, mShareWeiXinOneImageData.length, options);

                            // 压缩图片
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                            bos.close();
                            mShareWeiXinOneImageData = bos.toByteArray();
                        }
                    } catch (Exception e) {
                        mShareWeiXinOneImageData = null;
                    }
                }
            }

            @Override
            public void geted(String link) {
                String title = mCurrentNewsContent.mArticleName;

                WeiXin wePlatform = WeiXin.getInstance(WebNewsActivity.this);

                WXMediaMessage msg = new WXMediaMessage();
                msg.title = title;
                msg.description = mCurrentNewsContent.simpleContent();
                
                // The downloaded thumbnail is used only when under 32 * 1024 = 32768 bytes;
                // otherwise the launcher icon is converted through BitmapUtils.
                if (mShareWeiXinOneImageData != null && mShareWeiXinOneImageData.length > 0 && mShareWeiXinOneImageData.length < 32 * 1024) {
                    msg.thumbData = mShareWeiXinOneImageData;
                } else {
                    Bitmap thumb = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), com.quadavik.R.drawable.ic_launcher_2);
                    msg.thumbData = BitmapUtils.getWxThumbData(thumb);
                }

                WXWebpageObject webPageObj = new WXWebpageObject();
                webPageObj.webpageUrl = link;
                msg.mediaObject = webPageObj;

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = (mWxSentMessageToSession) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                // If sendReq returns false, a toast reports that the app could not be opened; on
                // success the share is logged, saved and reported.
                if (!wePlatform.iwxapi.sendReq(req)) {
                    Toast.makeText(WebNewsActivity.this, R.string.error_do_not_open_wx, Toast.LENGTH_SHORT).show();
                } else {
                    MobclickAgent.onEvent(WebNewsActivity.this, "ShareViaWechat");
                    // 分享到微信统计友盟

                    AnalyticsTracker.onEventWithLabel(WebNewsActivity.this, "ShareNews", "分享文章到微信");
                    getNewsAppService().doSaveArticle(mIndustryId, mCurrentNewsContent == null ? mContentId : mCurrentNewsContent.mContentId, null);
                    // 分享回传
                    ServerConfig.getInstance(getMainActivity()).reportNewsShare(mCurrentNewsContent.mArticleName, mCurrentNewsContent.mId, mIndustryId, 2, null);
                }
            }

        }, mHandler);
    }

    /**
     * Creates the Tencent instance each time, fetches a share link, and builds the parameters:
     * title, summary, link, app name and image urls from mPic. A zone share also sets cflag and
     * goes to shareToQzone, any other to shareToQQ, and both report to mIUiListener.
     */
    final void shareQQSpace(final boolean isSpace) {
        mTencent = Tencent.createInstance(TencentQQConnect.APP_ID, getApplicationContext());
        StatisticsUtils.ShareLinkHelper.fetchShareLink(this, "http://portal.example/sqt/industry/showNews.do?inid=" + mIndustryId + "&newsid=" + mCurrentNewsContent.mId, new StatisticsUtils.LinkCallback() {

            @Override
            public void geted(String link) {
                Bundle params = new Bundle();
                params.putInt("req_type", 1);
                params.putString("title", mCurrentNewsContent.mArticleName);
                params.putString("summary", mCurrentNewsContent.simpleContent());
                params.putString("targetUrl", link);
                params.putString("appName", getString(R.string.app_name));
                assemblyShareToQQZoneImageUrlParam(WebNewsActivity.this, params, mCurrentNewsContent.mPic, isSpace);
                if (isSpace) {
                    params.putInt("cflag", 1);
                    mTencent.shareToQzone(getMainActivity(), params, mIUiListener);

                } else {
                    mTencent.shareToQQ(getMainActivity(), params, mIUiListener);
                }
            }
        }, mHandler);
    }

    /** 切换分享行业商报的图标 */
    private void switchImageRMT() {
        // Chooses the in-app share icon by the current app id; there is no default case, so ids
        // outside 1 to 18 keep the layout's icon.
        int appId = App20Utils.getCurrentAppId();
        switch (appId) {
            case 1:
                mImageRMT.setImageResource(R.drawable.icon_jiayi);
                break;
            case 2:
                mImageRMT.setImageResource(R.drawable.icon_xianhuo);
                break;
            case 3:
                mImageRMT.setImageResource(R.drawable.icon_haonongshi);
                break;
            case 4:
                mImageRMT.setImageResource(R.drawable.icon_haojihui);
                break;
            case 5:
                mImageRMT.setImageResource(R.drawable.icon_xinxinbang);
                break;
            case 6:
                mImageRMT.setImageResource(R.drawable.icon_shanghshangche);
                break;
            case 7:
                mImageRMT.setImageResource(R.drawable.icon_haosuliao);
                break;
            case 8:
                mImageRMT.setImageResource(R.drawable.icon_caishengdao);
                break;
            case 9:
                mImageRMT.setImageResource(R.drawable.icon_sanlujiu);
                break;
            case 10:
                mImageRMT.setImageResource(R.drawable.icon_yaoyibang);
                break;
            case 11:
                mImageRMT.setImageResource(R.drawable.icon_meiyebang);
                break;
            case 12:
                mImageRMT.setImageResource(R.drawable.icon_haofangbang);
                break;
            case 13:
                mImageRMT.setImageResource(R.drawable.icon_shenxinghui);
                break;
            case 14:
                mImageRMT.setImageResource(R.drawable.icon_dayinheng);
                break;
            case 15:
                mImageRMT.setImageResource(R.drawable.icon_xindianbang);
                break;
            case 16:
                mImageRMT.setImageResource(R.drawable.icon_shanglvbao);
                break;
            case 17:
                mImageRMT.setImageResource(R.drawable.icon_haogongpin);
                break;
            case 18:
                mImageRMT.setImageResource(R.drawable.icon_pihuobao);
                break;

        }
    }

    @Override
    protected void onDestroy() {
        // After the flag is cleared, the auto-scroll thread finishes its current countdown, posts
        // one last scroll, and leaves its loop.
        mTopAticleGalleryAutoScroll = false;
        super.onDestroy();
    }

    /**
     * 启动广告条自动滚动线程
     */
    private void startAutoScroll() {
        // Starts at most one thread while the flag is set; the thread clears the flag when its
        // loop ends. Every 30 sleeps of 100 ms, about 3 seconds, it posts four 10-pixel onScroll
        // steps and a zero-velocity onFling to the gallery on the UI thread.
        if (!flagStartAutoScrollThreadIsRunning) {
            flagStartAutoScrollThreadIsRunning = true;
            // One synthetic ACTION_DOWN event is created once and reused for every scroll step.
            final MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
            new Thread() {
                @Override
                public void run() {
                    while (mTopAticleGalleryAutoScroll) {
                        int count = 0;
                        while (count++ < 30) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // A touch resets the countdown, so the gallery waits a full 3 seconds
                            // after the touch ends.
                            if (mTopAticleGalleryOnTouch) {
                                count = 0;
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mGallery.onScroll(event, event, 10, 0);
                                mGallery.onScroll(event, event, 10, 0);
                                mGallery.onScroll(event, event, 10, 0);
                                mGallery.onScroll(event, event, 10, 0);
                                mGallery.onFling(null, null, 0, 0);
                            }
                        });
                    }
                    flagStartAutoScrollThreadIsRunning = false;
                }
            }.start();
        }
    }
}
