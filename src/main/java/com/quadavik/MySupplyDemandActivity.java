/*
 * Shows the signed-in user's published supply, demand and recruit entries with their keyword tags,
 * a looping two-banner gallery and one market ad at a time. onCreate binds the views and listeners
 * and starts a background thread that pages the gallery, and each onResume refreshes the texts,
 * share button and keywords, then asks for ads. Ads fetched in loadMarketAds go into the marketAds
 * queue, and showAdTask displays currentAd if shouldShowAd allows it. Closing an ad, by tap or
 * countdown, records its show time in a per-user preferences file and pulls the next ad through
 * nextAdTask. The gallery thread loops until onDestroy clears galleryRunning.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavik.app.share.PublishShareHelper;
import com.quadavik.event.SdrEvent;
import com.quadavik.event.ShareEvent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.analytics.DateFormatter;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.dialog.ShareDialog;
import com.bellatro.client.android.entity.SDRMethod;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.bellatro.client.android.pojos.MarketAdBeans;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.view.TagView;
import com.bellatro.client.android.news.widget.GuideGallery;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashSet;
import java.util.Set;

/**
 * 我的供需
 */
public class MySupplyDemandActivity extends AbstractBaseActivity {

    /**
     * Read from the extra_openWithSlideFromBottom intent extra with a default of true; it picks
     * the navigation bar style in onCreate and the finish animation code.
     */
    private boolean showSlideFromBottom;
    private ViewGroup adLayout;
    private TextView supplyText;
    private TextView demandText;
    private TextView recruitText;
    private TextView recruitLabel;
    private ViewGroup supplyLayout;
    private ViewGroup demandLayout;
    private ViewGroup recruitLayout;
    /**
     * Shown by onResume only when a last publish time exists and at least one of the three entries
     * has text.
     */
    private ViewGroup lastPublishLayout;
    private TextView lastPublishTime;
    private ViewGroup adTipLayout;
    /**
     * These fields are filled from the ViewInject annotation, not by the findViewById calls in
     * onCreate.
     */
    @ViewInject(value = R.id.layout_tag_d)
    private LinearLayout demandTagContainer;
    @ViewInject(value = R.id.layout_tag_s)
    private LinearLayout supplyTagContainer;
    private View supplyTagLayout;
    private View demandTagLayout;
    private View supplyInfoLayout;
    private View demandInfoLayout;
    private TagView supplyTagView;
    private TagView demandTagView;
    @ViewInject(value = R.id.all_share)
    private ImageView shareButton;

    /**
     * 记录广告展示时间的 SharedPreferences 名称，后接当前用户标识
     */
    private String adPrefsName = "sharedpreferences_my_sdr_ads_flag_";

    /**
     * Opens a confirm dialog and hides adTipLayout only from inside the dialog's first callback;
     * the second listener argument is null.
     */
    private final View.OnClickListener tipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every click handler in this activity wraps its body in the trace enter and exit
            // calls; a return placed before the exit call would leave them unbalanced.
            NBSEventTraceEngine.onClickEventEnter(v, this);
            getActivityHelper().showConfirmDialog(getString(R.string.text_perfect_person_info_2),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            adTipLayout.setVisibility(View.GONE);
                        }
                    }, null);
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Maps each of the three entry rows to PublishSDRInfoActivity, passing the entry kind as the
     * enum name in extra_infoType. Any other view id starts nothing. tagClickListener also calls
     * this directly with supplyLayout or demandLayout, so the row's id picks the case.
     */
    private View.OnClickListener layoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            Intent intent;
            switch (v.getId()) {
                case R.id.supply_layout:
                    intent = new Intent(MySupplyDemandActivity.this, PublishSDRInfoActivity.class);
                    intent.putExtra("extra_infoType", SDRMethod.SUPPLY.name());
                    startActivity(intent);
                    break;
                case R.id.demand_layout:
                    intent = new Intent(MySupplyDemandActivity.this, PublishSDRInfoActivity.class);
                    intent.putExtra("extra_infoType", SDRMethod.DEMAND.name());
                    startActivity(intent);
                    break;
                case R.id.recruit_layout:
                    intent = new Intent(MySupplyDemandActivity.this, PublishSDRInfoActivity.class);
                    intent.putExtra("extra_infoType", SDRMethod.RECRUIT.name());
                    startActivity(intent);
                    break;
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Builds the share dialog on the first tap and reuses it afterwards. The "mysdr" share type is
     * the same one onEventMainThread(ShareEvent) passes on.
     */
    private final View.OnClickListener shareClickListener = new View.OnClickListener() {

        // Cached across clicks, so the helper and dialog are created once per activity.
        ShareDialog shareDialog;

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            if (shareDialog == null) {
                PublishShareHelper publishShareHelper = new PublishShareHelper(MySupplyDemandActivity.this,
                        getMainActivity());
                publishShareHelper.setShareType("mysdr");
                shareDialog = new ShareDialog(getMainActivity(), publishShareHelper);
            }
            shareDialog.show();
            AnalyticsTracker.trackEvent(getMainActivity(), "ClickSharetradingdemand", "买卖需求中分享点击");
            AnalyticsTracker.trackEvent(getMainActivity(), "Me_Deal_Share_v1635", "我_买卖需求_点击分享");
            NBSEventTraceEngine.onClickEventExit();
        }
    };
    /**
     * If the user has no text for that entry yet, tapping its keyword bar goes to publishing the
     * entry instead. Otherwise it opens the keyword editor with the current keyword string.
     */
    private final View.OnClickListener tagClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            switch (v.getId()) {
                case R.id.ln_tagview_s:// 供应
                    if (StringUtils.isEmpty(getCurrentUser().supply)) {
                        // Passing supplyLayout lets layoutClickListener match R.id.supply_layout
                        // and start publishing a supply entry.
                        layoutClickListener.onClick(supplyLayout);
                    } else {
                        AnalyticsTracker.trackEvent(getMainActivity(), "KeywordBarClick", "供应关键字栏点击");
                        Intent intent = new Intent(getMainActivity(), EditorkeywordsActivity.class);
                        intent.putExtra("extra_infoType", SDRMethod.SUPPLY_KEYDOWN.name());
                        intent.putExtra("extra_keywords", getCurrentUser().supply_keywords);
                        startActivity(intent);
                    }
                    break;
                case R.id.ln_tagview_d:// 需求
                    if (StringUtils.isEmpty(getCurrentUser().demand)) {
                        layoutClickListener.onClick(demandLayout);
                    } else {
                        AnalyticsTracker.trackEvent(getMainActivity(), "KeywordBarClick", "需求关键字栏点击");
                        Intent intent = new Intent(getMainActivity(), EditorkeywordsActivity.class);
                        intent.putExtra("extra_infoType", SDRMethod.DEMAND_KEYDOWN.name());
                        intent.putExtra("extra_keywords", getCurrentUser().demand_keywords);
                        startActivity(intent);
                    }
                    break;
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * @param adMarketAdBean 记录展现事件
     */
    private final void recordAdShown(MarketAdBeans.MarketAdBean adMarketAdBean) {
        // Without an ad id there is no key to store under, so nothing is recorded.
        if (adMarketAdBean == null || StringUtils.isEmpty(adMarketAdBean.id)) {
            return;
        }
        String id = adMarketAdBean.id;

        SharedPreferences prefs = getSharedPreferences(adPrefsName, Context.MODE_PRIVATE);
        // Copies into a new set because the set returned by getStringSet must not be changed in
        // place. Writing back a fresh instance also makes the editor store the new contents.
        Set<String> logs = new HashSet<String>(prefs.getStringSet(id, new HashSet<String>()));
        // Each show adds its epoch-millisecond time as a string. Two shows in the same millisecond
        // collapse into one entry.
        logs.add(String.valueOf(System.currentTimeMillis()));
        // commit writes at once on the calling UI thread, so the next shouldShowAd call reads the
        // updated set.
        prefs.edit().putStringSet(id, logs).commit();
    }

    /**
     * @param adMarketAdBean 判断是否应该弹出广告
     */
    private final boolean shouldShowAd(MarketAdBeans.MarketAdBean adMarketAdBean) {
        // A missing ad, an ad without an id, or a finishing activity means no ad is shown.
        if (adMarketAdBean == null || StringUtils.isEmpty(adMarketAdBean.id) || isFinishing()) {
            return false;
        } else {
            String id = adMarketAdBean.id;

            SharedPreferences prefs = getSharedPreferences(adPrefsName, Context.MODE_PRIVATE);
            Set<String> logs = prefs.getStringSet(id, new HashSet<String>());

            // Times are compared as local calendar-day strings, so two timestamps count as the
            // same day when their yyyyMMdd forms match.
            String todayFlag = DateFormatter.format(System.currentTimeMillis(), "yyyyMMdd");
            int todayCount = 0;
            int recentPeriodCount = 0;
            for (String log : logs) {
                // Parses the millisecond strings written by recordAdShown.
                long timeMillis = Long.valueOf(log);
                // 今天的展示次数
                if (todayFlag.equals(DateFormatter.format(timeMillis, "yyyyMMdd"))) {
                    todayCount++;
                }
                // 最近5分钟内的展示次数
                if(timeMillis >= System.currentTimeMillis() - (5*60*1000)) {
                    recentPeriodCount++;
                }
            }
            // An ad may show only with fewer than three shows today and none in the last five
            // minutes. For example, two shows this morning and none since give 2 and 0, so it
            // returns true. After a third recorded show, todayCount is 3 and it returns false
            // until the day changes.
            return todayCount < 3 && recentPeriodCount <= 0;
        }
    }

    /**
     * Bound in setupGallery and driven both by touch and by the auto-scroll thread.
     */
    private GuideGallery guideGallery;

    private final void setupGallery() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Keeps a 640:100 banner ratio for the full screen width. For example, a 1080 px screen
        // gives 1080/640*100 = 168.75, and the cast truncates it to 168 px.
        final int height = (int) (screenWidth * 1.0f / 640.0 * 100.0);
        guideGallery = (GuideGallery) findViewById(R.id.gallery);
        guideGallery.setAdapter(new BaseAdapter() {
            // The image and color arrays are parallel: the same index gives a banner and its
            // background color.
            final int[] bannerImages = new int[]{R.drawable.banner_ywbj, R.drawable.banner_sytt};
            final int[] bannerColors = new int[]{Color.parseColor("#5EBC3D"), Color.parseColor("#DF4C45")};

            public Integer getImageRes(int pos) {
                return bannerImages[pos % bannerImages.length];
            }

            @Override
            public int getCount() {
                // A count of Integer.MAX_VALUE makes the gallery act as endless. Each position
                // maps onto the two banners by modulo.
                return Integer.MAX_VALUE;
            }

            @Override
            public Object getItem(int position) {
                return getImageRes(position);
            }

            @Override
            public long getItemId(int position) {
                // The item id is the banner index, 0 or 1, which the item click listener uses to
                // choose which banner page to open.
                return position % bannerImages.length;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Only newly created views get layout params and scaling. Recycled views just get
                // a new image and color below.
                if (convertView == null) {
                    convertView = new ImageView(getMainActivity());
                    convertView.setLayoutParams(new Gallery.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, height));
                    ((ImageView) convertView).setAdjustViewBounds(true);
                    ((ImageView) convertView).setScaleType(ImageView.ScaleType.FIT_XY);
                }
                // Indexed with bannerImages.length, which is valid because both arrays have two
                // entries.
                convertView.setBackgroundColor(bannerColors[position % bannerImages.length]);
                ((ImageView) convertView).setImageResource(bannerImages[position % bannerImages.length]);
                return convertView;
            }
        });
        // Starting in the middle lets the user swipe either way. Integer.MAX_VALUE / 2 is
        // 1073741823, which is odd, so the second banner shows first.
        guideGallery.setSelection(Integer.MAX_VALUE / 2);
        startGalleryAutoScroll();
        guideGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                // id comes from getItemId, so it is the banner index whatever the position.
                if (id == 0) {
                    getActivityHelper().openYwbjBanner();
                } else if (id == 1) {
                    getActivityHelper().openSyttBanner();
                }
                NBSEventTraceEngine.onItemClickExit();
            }
        });
    }

    /**
     * Synthetic motion event handed to the gallery's onScroll calls; created when auto-scroll
     * starts and recycled when the thread ends.
     */
    private MotionEvent scrollEvent;
    /**
     * While true, the auto-scroll thread keeps restarting its two-second wait instead of paging.
     */
    private boolean scrolling = false;
    /**
     * Volatile because onDestroy writes it on the UI thread while the background thread reads it
     * on each loop.
     */
    private volatile boolean galleryRunning = true;

    /**
     * Keeps a second call from starting another paging thread while one is still running.
     */
    private boolean autoScrollStarted = false;

    private void startGalleryAutoScroll() {
        if (autoScrollStarted)
            return;
        autoScrollStarted = true;
        if (scrollEvent != null) {
            scrollEvent.recycle();
            scrollEvent = null;
        }
        // MotionEvent.obtain takes down time, event time, action (0 is ACTION_DOWN), x, y and meta
        // state, so this is a down event at the origin with zero times.
        scrollEvent = MotionEvent.obtain(0, 0, 0, 0, 0, 0);
        new Thread() {
            @Override
            public void run() {
                // Each pass waits about two seconds, then posts one page move to the UI thread.
                while (galleryRunning) {
                    int delays = 0;

                    // 约每2秒翻页一次，滚动中则重新计时
                    while (delays < 20) {
                        // 20 steps of 100 ms give the roughly two-second delay between pages.
                        delays++;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            // An interrupt is only printed; the loop goes on sleeping.
                            e.printStackTrace();
                        }
                        // Any step that sees scrolling set restarts the count, so paging happens
                        // only after two quiet seconds.
                        if (scrolling) {
                            delays = 0;
                        }
                    }
                    // The gallery's scroll methods move views, so they are called on the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Four onScroll calls of 10 px each shift the gallery 40 px toward the
                            // next item, and the zero-velocity onFling follows as the end of the
                            // gesture.
                            if (scrollEvent != null) {
                                guideGallery.onScroll(scrollEvent,
                                        scrollEvent, 10, 0);
                            }
                            guideGallery.onScroll(scrollEvent,
                                    scrollEvent, 10, 0);
                            guideGallery.onScroll(scrollEvent,
                                    scrollEvent, 10, 0);
                            guideGallery.onScroll(scrollEvent,
                                    scrollEvent, 10, 0);
                            guideGallery.onFling(null,
                                    null, 0, 0);
                        }
                    });
                }
                // After the loop ends, a later call to startGalleryAutoScroll may start a new
                // thread, and the event object is released.
                autoScrollStarted = false;
                scrollEvent.recycle();
                scrollEvent = null;
            }

        }.start();
    }

    /**
     * Asks for ads only when no queue exists or the previous queue has been used up. The arguments
     * 9 and "" are passed to getMarketAdList as they are.
     */
    private final void loadMarketAds() {
        if (marketAds == null || marketAds.isEmpty()) {// 广告列表为空时才加载
            getAppService().getMarketAdList(9, "", new JsonCallback() {
                public void onSuccess(ApiResponse meta, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                    // Replaces the queue with the ads from this response.
                    marketAds = new MarketAdBeans(meta.data);
                    // The next-ad runnable is created once and reused. It takes the head of the
                    // queue only when no ad occupies the slot, then posts showAdTask.
                    if (nextAdTask == null) {
                        nextAdTask = new Runnable() {
                            @Override
                            public void run() {
                                if (currentAd == null && (marketAds != null && !marketAds.isEmpty())) {
                                    currentAd = marketAds.remove(0);
                                    mHandler.post(showAdTask);
                                }
                            }
                        };
                    }

                    // Shows the first ad at once if the slot is free. If an ad is already up, the
                    // new queue waits for that ad to close.
                    if (currentAd == null && !marketAds.isEmpty()) {// 当前没有正在显示的广告
                        currentAd = marketAds.remove(0);
                        // 显示广告
                        mHandler.post(showAdTask);
                    }
                }

                @Override
                public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                    // onFinish treats its result as an ApiResponse and routes it through the same
                    // handling as onSuccess.
                    onSuccess((ApiResponse) result, responseInfo);
                }
            });
        }
    }

    /**
     * Ads waiting to be shown, taken from the front with remove(0).
     */
    private MarketAdBeans marketAds;
    /**
     * The ad being shown or about to be shown; null means the slot is free, which is the only
     * state in which loadMarketAds and nextAdTask take another ad.
     */
    private MarketAdBeans.MarketAdBean currentAd = null;
    private Runnable nextAdTask = null;
    /**
     * Runs on mHandler. It either builds the ad view for currentAd, or drops currentAd and moves
     * on when shouldShowAd refuses it.
     */
    private final Runnable showAdTask = new Runnable() {
        @Override
        public void run() {
            if (currentAd != null && !isFinishing()) {
                if (shouldShowAd(currentAd)) {
                    adLayout.removeAllViews();
                    adLayout.setVisibility(View.VISIBLE);
                    View adView = getLayoutInflater().inflate(R.layout.item_market_ad_banner_sdr_with_skip_close, adLayout, false);
                    adLayout.addView(adView);
                    SimpleDraweeView imageView = ((SimpleDraweeView) adLayout.findViewById(R.id.image));
                    // Measures with spec 0 (UNSPECIFIED, size 0) to get a size before layout.
                    imageView.measure(0,0);
                    int width = imageView.getMeasuredWidth();
                    int height = imageView.getMeasuredHeight();
                    // Size fallback chain: measured size, then the current size, then layout
                    // params, then 50 dp, with the height copying the width. MATCH_PARENT (-1) and
                    // WRAP_CONTENT (-2) in the params are at most 10, so they fall through to 50
                    // dp. At density 2 that gives a 100 x 100 px request.
                    if(width == 0) {
                        width = imageView.getWidth();
                    }
                    if(height == 0) {
                        height = imageView.getHeight();
                    }

                    if(width <= 1){
                        width = imageView.getLayoutParams().width;
                    }
                    if(height <= 1) {
                        height = imageView.getLayoutParams().height;
                    }
                    if(width <= 10) {
                        width = DisplayUtil.dip2px(50f, getResources().getDisplayMetrics().density);
                    }
                    if(height <= 10) {
                        height = width;
                    }
                    // Adds width and height query parameters only when the URL has no query yet.
                    // Because it changes currentAd.imgHref itself, a later show of the same bean
                    // finds a "?" and leaves the URL unchanged.
                    if (StringUtils.isNotEmpty(currentAd.imgHref) && currentAd.imgHref.indexOf("?") == -1 && width > 0 && height > 0) {
                        currentAd.imgHref = currentAd.imgHref + "?imageView2/1/w/" + width + "/h/" + height;
                    }

                    FrescoUtils.setImageUrl(imageView, currentAd.imgHref);
                    ((TextView)adLayout.findViewById(R.id.text_title)).setText(R.string.text_title_ads_with_your_sdr_keywords);
                    ((TextView)adLayout.findViewById(R.id.text_name)).setText(currentAd.description);
                    TextView priceText = ((TextView) adLayout.findViewById(R.id.text_price));
                    priceText.setText(NumberUtils.toCommonPriceStyle(currentAd.price, null));
                    // A price of zero or less hides the price line.
                    priceText.setVisibility(currentAd.price > 0 ? View.VISIBLE : View.GONE);
                    TextView skipText = (TextView) adLayout.findViewById(R.id.text);
                    // With no countdown the button just reads close. Otherwise the remaining
                    // seconds follow the label.
                    if (currentAd.skipSeconds <= 0) {
                        skipText.setText(R.string.text_close);
                    } else {
                        skipText.setText(getString(R.string.text_close) + " " + currentAd.skipSeconds);
                    }

                    adView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            // Opens whatever currentAd is at tap time.
                            MySupplyDemandActivity.this.getActivityHelper().openMarketAd(currentAd);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                    // A manual close hides the ad, records the show, frees the slot and pulls the
                    // next queued ad.
                    skipText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            adLayout.removeAllViews();
                            adLayout.setVisibility(View.GONE);
                            recordAdShown(currentAd);
                            currentAd = null;
                            if (nextAdTask != null) {
                                nextAdTask.run();
                            }
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });

                    // Ticks every 1100 ms. For example, skipSeconds 3 shows 2, then 1, then closes
                    // at 0, about 3.3 s after the ad appeared.
                    if (currentAd.skipSeconds > 0) {
                        final MarketAdBeans.MarketAdBean countdownAd = currentAd;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                TextView skipText = (TextView) adLayout.findViewById(R.id.text);
                                // If the ad was already closed by tapping, the layout is empty or
                                // shows another ad, so the pending tick stops instead of closing
                                // and recording an ad a second time or counting down the next one.
                                if (skipText == null || currentAd != countdownAd) {
                                    return;
                                }
                                // Decrements the field on the bean itself, so the ad object keeps
                                // the reduced value.
                                currentAd.skipSeconds--;
                                skipText.setText(getString(R.string.text_close) + " " + currentAd.skipSeconds);
                                if (currentAd.skipSeconds > 0) {
                                    // Reposts this same runnable for the next tick.
                                    mHandler.postDelayed(this, 1100);
                                } else {
                                    adLayout.removeAllViews();
                                    adLayout.setVisibility(View.GONE);
                                    // Closing by countdown records the show the same way a manual
                                    // close does.
                                    recordAdShown(currentAd);
                                    currentAd = null;
                                    if (nextAdTask != null) {
                                        nextAdTask.run();
                                    }
                                }
                            }
                        }, 1100);
                    }
                    // Sends the show log once per bean; the flag is then set so later shows of the
                    // same object skip the call.
                    if (currentAd != null && !currentAd.isSaveAdShowLog) {
                        getAppService().saveAdShowLog(currentAd.id,null);
                        currentAd.isSaveAdShowLog = !currentAd.isSaveAdShowLog;
                    }
                } else {
                    // A refused ad is dropped without recording a show, and the next queued ad is
                    // tried.
                    currentAd = null;
                    if (nextAdTask != null) {
                        nextAdTask.run();
                    }
                }
            }
        }
    };

    /**
     * Passes both keyword strings to the tag views, then for each side shows either the tag bar or
     * the info placeholder. A null or "" keyword string counts as having no keywords.
     */
    public void refreshKeywords() {
        supplyTagView.addData(getCurrentUser().supply_keywords);
        demandTagView.addData(getCurrentUser().demand_keywords);
        // 是否显示关键字或者描述
        if (getCurrentUser().supply_keywords == null || getCurrentUser().supply_keywords.equals("")) {
            supplyTagView.setVisibility(View.GONE);
            supplyTagContainer.setVisibility(View.GONE);
            supplyInfoLayout.setVisibility(View.VISIBLE);
        } else {
            supplyTagView.setVisibility(View.VISIBLE);
            supplyTagContainer.setVisibility(View.VISIBLE);
            supplyInfoLayout.setVisibility(View.GONE);
        }
        if (getCurrentUser().demand_keywords == null || getCurrentUser().demand_keywords.equals("")) {
            demandTagView.setVisibility(View.GONE);
            demandTagContainer.setVisibility(View.GONE);
            demandInfoLayout.setVisibility(View.VISIBLE);
        } else {
            demandTagView.setVisibility(View.VISIBLE);
            demandTagContainer.setVisibility(View.VISIBLE);
            demandInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The share button shows when any of supply, demand or recruit has text. The back button is
     * hidden when getPACN() returns the TabView4Activity class name and shown otherwise.
     */
    protected void refreshShareVisibility() {
        // 是否显示分享按钮
        if (StringUtils.isNotEmpty(getCurrentUser().supply) || StringUtils.isNotEmpty(getCurrentUser().demand) || StringUtils.isNotEmpty(getCurrentUser().recruit)) {
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
        }
        if (getPACN().equals(TabView4Activity.class.getName()))
            getNavigationBarHelper().backButton.setVisibility(View.GONE);
        else
            getNavigationBarHelper().backButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        // 3 is returned when the screen was opened sliding from the bottom, 2 otherwise; the base
        // class uses this code for the finish animation.
        return showSlideFromBottom ? 3 : 2;
    }

    @Override
    public Activity getMainActivity() {
        // Walks up the parent chain at most three levels and returns the outermost activity found.
        // For example, an activity hosted in one parent returns that parent.
        return getParent() == null ? this : (getParent().getParent() == null ? getParent() : getParent().getParent()
                .getParent() == null ? getParent().getParent() : getParent().getParent().getParent());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so the layout already exists when the
        // base class runs.
        setContentView(R.layout.my_supply_demand);
        super.onCreate(savedInstanceState);

        // Adds the user id to the preferences name so each user's ad show counts are kept in a
        // separate file. This happens before onResume can show or record any ad.
        adPrefsName += getCurrentUser().getUid();

        showSlideFromBottom = getIntent().getBooleanExtra("extra_openWithSlideFromBottom", true);

        supplyText = (TextView) findViewById(R.id.text_supply);
        demandText = (TextView) findViewById(R.id.text_demand);
        recruitText = (TextView) findViewById(R.id.text_recruit);
        recruitLabel = (TextView) findViewById(R.id.lable_recruit);
        supplyLayout = (ViewGroup) findViewById(R.id.supply_layout);
        demandLayout = (ViewGroup) findViewById(R.id.demand_layout);
        recruitLayout = (ViewGroup) findViewById(R.id.recruit_layout);
        lastPublishLayout = (ViewGroup) findViewById(R.id.last_publish_sdr_time_layout);
        lastPublishTime = (TextView) findViewById(R.id.text_last_publish_time);

        adLayout = (ViewGroup) findViewById(R.id.ad_layout);
        // Clears any children so the ad area starts empty until showAdTask fills it.
        adLayout.removeAllViews();

        supplyLayout.setOnClickListener(layoutClickListener);
        demandLayout.setOnClickListener(layoutClickListener);
        recruitLayout.setOnClickListener(layoutClickListener);

        // 显示关键词
        supplyTagLayout = findViewById(R.id.ln_tagview_s);
        demandTagLayout = findViewById(R.id.ln_tagview_d);
        supplyTagLayout.setOnClickListener(tagClickListener);
        demandTagLayout.setOnClickListener(tagClickListener);

        supplyInfoLayout = findViewById(R.id.layout_tag_s_info);
        demandInfoLayout = findViewById(R.id.layout_tag_d_info);

        supplyTagView = (TagView) findViewById(R.id.s_tagview);
        demandTagView = (TagView) findViewById(R.id.d_tagview);

        getNavigationBarHelper().titleTextView.setText(R.string.text_my_supply_and_demand);
        if (showSlideFromBottom) {
            getNavigationBarHelper().setSlideFromBottomStyle();
        } else {
            getNavigationBarHelper().setDefaultStyle();
        }
        getNavigationBarHelper().leftView.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightButton.setVisibility(View.GONE);
        getNavigationBarHelper().rightView.setVisibility(View.INVISIBLE);

        // Also starts the auto-scroll thread, whose guard keeps it to one running thread.
        setupGallery();

        shareButton.setOnClickListener(shareClickListener);
    }

    public void onEventMainThread(SdrEvent event) {
    }

    /**
     * 处理分享事件
     */
    public void onEventMainThread(ShareEvent event) {
        // Acts only on share events aimed at this activity class.
        if (event == null || event.targetClass == null || event.targetClass != this.getClass())
            return;
        getThirdPartShareTools().shareTradeInfoToLinkedIn("mysdr", (ServiceCallback) null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume so entries edited in PublishSDRInfoActivity appear when the
        // user comes back.
        supplyText.setText(getCurrentUser().supply.trim());
        demandText.setText(getCurrentUser().demand.trim());
        recruitText.setText(getCurrentUser().recruit.trim());
        // recruitType 1 selects the apply label; any other value selects the recruit label.
        recruitLabel.setText(getCurrentUser().recruitType == 1 ? R.string.text_apply_for : R.string.text_recruit);

        // The last publish row needs both a positive time and at least one non-empty entry.
        if (getCurrentUser().lastPublishSDRInfoTime > 0
                && (StringUtils.isNotEmpty(getCurrentUser().supply) || StringUtils.isNotEmpty(getCurrentUser().demand) || StringUtils.isNotEmpty(getCurrentUser()
                .recruit))) {
            lastPublishLayout.setVisibility(View.VISIBLE);
            lastPublishTime.setText(DateFormatter.formatTime(getCurrentUser().lastPublishSDRInfoTime));
        } else {
            lastPublishLayout.setVisibility(View.GONE);
        }

        // The share button and keyword bars are refreshed before ads are requested at the end of
        // onResume.
        refreshShareVisibility();
        refreshKeywords();

        // 加载广告
        loadMarketAds();
    }

    @Override
    protected void onDestroy() {
        // Ends the paging loop; the thread exits after finishing its current wait of up to about
        // two seconds.
        galleryRunning = false;
        super.onDestroy();
    }


}
