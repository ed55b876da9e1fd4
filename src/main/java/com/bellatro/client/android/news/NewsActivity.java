/*
 * Shows an industry news list with pull-to-refresh and page-by-page loading. For the common-news
 * type, an auto-scrolling gallery of top articles sits above the list. launchData picks a page,
 * shows any cached copy of it at once, and asks the news service for it. NewsListDataCallback then
 * caches the reply, advances the page counter, swaps the cached rows for fresh ones on the main
 * thread and manages the load-more footer. The mDataIsLoading flag, set in launchData and cleared
 * in the callback's onComplete, keeps one list request in flight at a time, while a background
 * thread drives the gallery until onDestroy clears mTopAticleGalleryAutoScroll.
 */
package com.bellatro.client.android.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.android.exception.AppException;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.news.adapter.TopAticleGalleryAdapter;
import com.bellatro.client.android.news.adapterbean.TopAticleGalleryAdapterBean;
import com.bellatro.client.android.news.imageloader.WebSiteNavLogoImageLoader;
import com.bellatro.client.android.news.service.NewsFiveDaysNumberService;
import com.bellatro.client.android.news.widget.GuideGallery;
import com.bellatro.client.android.news.widget.NewsAdapter;
import com.bellatro.client.android.news.widget.NewsAdapter.NewsAdapterBean;
import com.bellatro.client.android.news.widget.PullToRefreshListView;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends AbstractBaseActivity {

    /**
     * Request code for the industry picker; onActivityResult acts only when this code comes back
     * with RESULT_OK.
     */
    public static final int REQUEST_CODE_FILTER_INDUSTRY = 801;

    /** 参数：行业资讯所属行业ID {@value} */
    public static final String EXTRA_INT_INDUSTRY_ID = "extra_industryId";
    /** 参数：行业资讯所属网站节点ID {@value} */
    public static final String EXTRA_INT_SITE_ID = "extra_siteId";
    /** 参数：来源类型 {@value} */
    public static final String EXTRA_INT_NEWS_TYPE = "extr_news_type";
    /**
     * @Fields TYPE_RANDOM : 类型：公有行业资讯
     */
    public static final int TYPE_NEWS_RANDOM = 0;
    /**
     * @Fields TYPE_SITE : 类型：网站行业资讯
     */
    public static final int TYPE_NEWS_SITE = 1;
    /**
     * @Fields EXTRA_PARENT_ACTIVITY_CLASS_NAME : 父activity name参数
     */
    public static final String EXTRA_PARENT_ACTIVITY_CLASS_NAME = "Base_Extra_ParentActivityClassName";

    private NewsAdapter mAdapter;
    private PullToRefreshListView mListView;
    /**
     * True while a list request is running; launchData returns early while it is set, and
     * NewsListDataCallback.onComplete clears it.
     */
    private boolean mDataIsLoading;
    /**
     * Points at the most recently created instance; onDestroy clears it only if it still refers to
     * the one being destroyed, so an older screen closing does not null out a newer one.
     */
    public static NewsActivity instance;

    private int industryId;
    private int siteId;
    private int plateId;
    /**
     * Count of top articles parsed from the response before a lone item is duplicated; the gallery
     * click handler uses it so the copy is not sent as an extra id.
     */
    private int newsArrSize;

    private GuideGallery gallery;
    private TopAticleGalleryAdapter aticleAdapter;

    private JSONObject industryJson;
    /**
     * Prefix for the pull-to-refresh "last updated" label, read from resources in onCreate; a
     * formatted timestamp is appended to it.
     */
    private String mRrefreshUpdatedText;

    /**
     * Next list page to request, counted from 1; launchData(true) resets it to 1 and
     * NewsListDataCallback.onFinish adds one after each reply.
     */
    private int page;
    /**
     * Inflated in initNewListView but attached to the list only after the first successful
     * refresh, and removed once rc items are shown.
     */
    private View mFootView;

    // 控制幻灯图片是否在滚动的开关
    private boolean mTopAticleGalleryOnTouch = false;
    /**
     * Keeps the auto-scroll thread looping; volatile because that background thread reads it while
     * onDestroy sets it false on the main thread.
     */
    private volatile boolean mTopAticleGalleryAutoScroll = true;
    /**
     * Created with the activity on the main thread, so runnables the service callbacks post here
     * touch views on that thread.
     */
    private final Handler mHandler = new Handler();

    //按页维护缓存数据源，网络数据返回后替换对应页的缓存数据
    protected final SparseArray<Collection<? extends NewsAdapterBean>> mSpareCacheAdapterDatas = new SparseArray<Collection<? extends NewsAdapterBean>>();

    /**
     * Forwards clicks to refresh(), wrapped in the trace engine's enter and exit calls like the
     * other click handlers here.
     */
    public View.OnClickListener listViewRefreshOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            refresh();
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * The pull gesture on the list takes the same path as the refresh click listener.
     */
    private PullToRefreshListView.OnRefreshListener refreshListener = new PullToRefreshListView.OnRefreshListener() {
        public void onRefresh() {
            refresh();
        }
    };

    /**
     * 资讯列表点击事件
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSEventTraceEngine.onItemClickEnter(view, position, this);
            // Builds the detail-screen intent from the tapped row's site and news id, plus the ids
            // of every row now in the adapter, so the detail screen gets the whole list and the
            // tapped row's index in it.
            NewsAdapterBean item = (NewsAdapterBean) parent.getItemAtPosition(position);

            Intent intent = new Intent(NewsActivity.this, WebNewsActivity.class);
            intent.putExtra("extra_industyId", industryId);
            intent.putExtra("extra_siteId", item.mWebSiteId);
            intent.putExtra("extra_plateId", plateId); // 加上版块的ID
            intent.putExtra("extra_newsId", item.mId);
            int count = mAdapter.getCount();
            int[] newsArrIds = new int[mAdapter.getCount()];
            System.out.print("plateId:" + plateId);
            for (int i = 0; i < count; i++) {
                newsArrIds[i] = mAdapter.getItem(i).mId;
            }
            intent.putExtra("extra_newsArrayIds", newsArrIds);
            intent.putExtra("extra_newsPositionAtArray", (int) parent.getItemIdAtPosition(position));

            // Request code 100 has no branch in onActivityResult; coming back triggers onResume,
            // which rereads each row's state.
            startActivityForResult(intent, 100);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            NBSEventTraceEngine.onItemClickExit();
        }

    };

    private View.OnClickListener siteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Records type 1 (site news) for this industry in preferences before opening the site
            // list.
            setLastIndustryNewsType(1);
            Intent intent = new Intent(NewsActivity.this, IndustryWebSitesActivity.class);
            intent.putExtra("extra_industryId", industryId);
            startActivity(intent);
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * 过滤行业
     */
    private final View.OnClickListener mLableTitleFilterIndustryOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // The industry picker gets this class's name as its parent extra; its answer comes
            // back through onActivityResult under REQUEST_CODE_FILTER_INDUSTRY.
            Intent intent = new Intent(getMainActivity(), NewsIndustryListActivity.class);
            intent.putExtra(EXTRA_PARENT_ACTIVITY_CLASS_NAME, NewsActivity.class.getName());
            startActivityForResult(intent, REQUEST_CODE_FILTER_INDUSTRY);
            AnalyticsTracker.trackEvent(NewsActivity.this, "NewsIndustryFliter", "商业资讯行业筛选点击数");
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Attached only together with the footer after the first successful refresh, and detached once
     * all rc items are listed.
     */
    private AbsListView.OnScrollListener scrollToBottomLoadMoreListener = new AbsListView.OnScrollListener() {
        int lastItem;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // One past the index of the last visible row.
            this.lastItem = firstVisibleItem + visibleItemCount;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loads the next page when scrolling stops with the last visible row within two of the
            // end, e.g. 22 rows, first visible 15, 6 visible: lastItem 21 >= 20 triggers a load;
            // launchData ignores it if one is already running.
            if (this.lastItem >= view.getCount() - 2 && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                launchData(false);
            }
        }
    };

    /**
     * One plate's id and name parsed from JSON; a missing id becomes -1 and the name is trimmed,
     * empty when missing.
     */
    public static final class WebSitePlate {
        public int id;
        public String name;

        public WebSitePlate(JSONObject json) throws JSONException {
            this.id = JSONUtils.getInt(json, "id", -1);
            this.name = JSONUtils.getString(json, "name", "").trim();
        }
    }

    /**
     * Formats epoch milliseconds as "yyyy-MM-dd HH:mm:ss" in the default time zone; a new
     * formatter per call means no SimpleDateFormat instance is shared between threads.
     */
    static String currentTimestamp(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(time));
    }

    /**
     * With refresh true, restarts at page 1 and, only if the list is empty, fills it from page 1's
     * cache and shows that cache's age. With false, shows the cached copy of the current page
     * before requesting it. The request goes to the service chosen by mNewsType, and
     * NewsListDataCallback completes the update.
     */
    private void launchData(boolean refresh) {
        if (this.mDataIsLoading) {
            return;
        }
        // Set before the cache work so a second call made meanwhile returns early; cleared in
        // NewsListDataCallback.onComplete.
        this.mDataIsLoading = true;

        // 设置回调服务
        NewsListDataCallback callback = new NewsListDataCallback(refresh);
        if (refresh) {
            this.page = 1;
            if (this.mAdapter.isEmpty()) {
                try {
                    // Returns -1 when no cache file exists, so the label is set only for a real
                    // timestamp.
                    long lastModify = callback.getCacheFileLastModified(page);
                    if (lastModify > 0) {
                        mListView.setLastUpdated(mRrefreshUpdatedText + currentTimestamp(lastModify));
                    }
                    JSONObject cache = callback.getCache(page);
                    if (cache != null) {
                        this.mAdapter.clear();
                        this.mAdapter.addAll(callback.parseNewsArray(cache));
                        this.mAdapter.notifyDataSetChanged();
                        this.mListView.invalidateViews();
                    }
                } catch (JSONException e) {
                }
            }
        } else {// 点击按钮首先显示缓存，然后再进行分页请求
            try {
                // Drops rows an earlier attempt showed from this page's cache before re-adding, so
                // a repeated load-more does not list them twice.
                this.mAdapter.removeAll(mSpareCacheAdapterDatas.get(this.page));
                Collection<? extends NewsAdapterBean> list = callback.parseNewsArray(callback.getCache(this.page));
                // Remembers these rows by page so onFinish can remove them when the network copy
                // of the page arrives.
                mSpareCacheAdapterDatas.append(this.page, list);
                this.mAdapter.addAll(list);
                this.mAdapter.notifyDataSetChanged();
                this.mListView.invalidateViews();
            } catch (JSONException e) {
            }
        }

        // 假如当前为公共行业咨询 则走这样的方式
        if (this.mNewsType == TYPE_NEWS_RANDOM) {
            // Common news passes the current plateId; the site-news call below passes 0 in its
            // place.
            getNewsAppService().doGetCommonAticles(this.industryId, this.siteId, this.plateId, this.page, callback);
        } else if (this.mNewsType == TYPE_NEWS_SITE) { // 走网站新闻的列表获取方式
            getNewsAppService().doGetSiteNews(this.industryId, this.siteId, 0, this.page, callback);
        }
    }

    // 自动滚动线程是否正在运行
    private boolean flagStartAutoScrollThreadIsRunning = false;

    /**
     * Allows one auto-scroll thread at a time: the flag is set here and cleared when that thread's
     * loop ends.
     */
    private void startAutoScroll() {
        if (flagStartAutoScrollThreadIsRunning) {
            return;
        }
        flagStartAutoScrollThreadIsRunning = true;

        // One synthetic ACTION_DOWN event at (0,0) is reused as both event arguments for every
        // simulated drag.
        final MotionEvent e1 = MotionEvent.obtain(0l, 0l, MotionEvent.ACTION_DOWN, 0f, 0f, 0);

        new Thread() {
            @Override
            public void run() {
                while (mTopAticleGalleryAutoScroll) {
                    // 等待约3秒，手指按压期间重新计时
                    int seconds = 0;
                    // Thirty 100 ms sleeps make about 3 s; while a finger is down the count
                    // restarts at 0, so the gallery moves only after 3 s without touch.
                    while (seconds < 30) {
                        seconds++;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (mTopAticleGalleryOnTouch) {
                            seconds = 0;
                        }
                    }
                    // The gallery is a view, so the four 10 px onScroll drags and the
                    // zero-velocity onFling are posted to the UI thread.
                    NewsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            gallery.onScroll(e1, e1, 10f, 0f);
                            gallery.onScroll(e1, e1, 10f, 0f);
                            gallery.onScroll(e1, e1, 10f, 0f);
                            gallery.onScroll(e1, e1, 10f, 0f);
                            gallery.onFling(null, null, 0f, 0f);
                        }
                    });
                }
                // Cleared so a later startAutoScroll call can start a new thread.
                flagStartAutoScrollThreadIsRunning = false;
            }
        }.start();
    }

    /**
     * Builds the gallery header, keeps the gallery hidden until top articles arrive and starts
     * loading them; setAdapterData later shows it and starts auto-scroll.
     */
    public View getTopAticles() {
        View top = getLayoutInflater().inflate(R.layout.sqt_industry_guidegallery, null);
        gallery = (GuideGallery) top.findViewById(R.id.gallery);

        aticleAdapter = new TopAticleGalleryAdapter(this);
        gallery.setAdapter(aticleAdapter);

        gallery.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 手指按压着屏幕
                        mTopAticleGalleryOnTouch = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        // 手指已经离开屏幕
                        mTopAticleGalleryOnTouch = false;
                        break;
                }
                // Returning false leaves the gallery's own touch handling working; the listener
                // only records whether a finger is down, which restarts the auto-scroll countdown.
                return false;
            }
        });
        gallery.setOnItemClickListener(topArticlOnItemClickListener);

        gallery.setVisibility(View.GONE);
        launchTopAticles();
        return top;
    }

    /**
     * Looks up the industry JSON for industryId and finishes if there is none. Otherwise the
     * JSON's id replaces industryId (-1 if missing), and the title shows the industry name with a
     * ▼ marker, tapping which opens the industry filter. Also rerun from onActivityResult after
     * the industry changes.
     */
    protected void init() {
        this.industryJson = getNewsAppService().getIndustryJsonObject(this.industryId);
        if (this.industryJson == null) {
            finish();
        } else {
            try {
                this.industryId = JSONUtils.getInt(this.industryJson, "id", -1);
                String industryName = JSONUtils.getString(this.industryJson, "name", "");
                mLabelTitle.setText(industryName + "▼");
            } catch (Exception ex) {
            }

            mNavLeftGroup.setVisibility(View.VISIBLE);

            mNavLeftControl.setImageResource(R.drawable.sqt_nav_control_back);
            mNavLeftControl.setOnClickListener(BACK_CLICK_LISTENER);

        }
    }

    /**
     * Wires the list and triggers the first refresh while the adapter is empty. Common news adds
     * the gallery header; site news shows the site logo and hides the right navigation controls.
     */
    public void initNewListView() {
        mAdapter = new NewsAdapter(this);
        mListView = (PullToRefreshListView) findViewById(R.id.list);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(refreshListener);

        mListView.setOnItemClickListener(itemClickListener);

        if (this.mAdapter.isEmpty()) {
            launchData(true);
        }

        mFootView = getLayoutInflater().inflate(R.layout.sqt_listview_footer, null);
        mFootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                launchData(false);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        if (mNewsType == TYPE_NEWS_RANDOM) {
            mListView.addHeaderView(getTopAticles());
        } else { // 网站行业资讯：显示网站logo
            loadNavSiteLog();
            this.mNavRightGroup.setVisibility(View.INVISIBLE);
            this.mNavRightTextControl.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Requests top articles for the current industryId; a cached reply fills the gallery first and
     * a fresh network reply replaces it.
     */
    protected void launchTopAticles() {
        getNewsAppService().doGetTopAticles(this.industryId, new JsonCallback<JSONObject>() {
            final ArrayList<TopAticleGalleryAdapterBean> topAticles = new ArrayList<TopAticleGalleryAdapterBean>();

            @Override
            public void onCache(JSONObject data, ResponseInfo info) throws Exception {
                setAdapterData(data);
            }

            @Override
            public void onFinish(JSONObject data, ResponseInfo info) throws Exception {
                // Replies served from cache are skipped here because onCache has already applied
                // them.
                if (info.fromNetwork && false == info.isFromCache()) {
                    setAdapterData(data);
                }
            }

            @Override
            public void onError(Exception e) {
                showServiceError(e);
            }

            Collection<? extends TopAticleGalleryAdapterBean> parseLinks(JSONObject data) throws JSONException {
                final JSONObject Result = JSONUtils.getJSONObject(data, "Result", JSONUtils.EMPTY_JSONOBJECT);
                final JSONArray links = JSONUtils.getJSONArray(Result, "links", JSONUtils.EMPTY_JSONARRAY);

                return TopAticleGalleryAdapterBean.convert(links);
            }

            void setAdapterData(JSONObject data) throws JSONException {
                this.topAticles.clear();
                this.topAticles.addAll(parseLinks(data));
                // Taken before the duplicate below is added.
                newsArrSize = this.topAticles.size();

                // 当轮播图只有一张图时复制一份
                if (this.topAticles.size() == 1) {
                    topAticles.add(this.topAticles.get(0));
                }

                // Parsing runs on the callback's thread; adapter and view changes are posted to
                // the UI thread.
                NewsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        aticleAdapter.clear();
                        aticleAdapter.addAll(topAticles);
                        aticleAdapter.notifyDataSetChanged();
                        if (!aticleAdapter.isEmpty()) {
                            // Fade-in and auto-scroll start only on the first non-empty load while
                            // the gallery is hidden; startAutoScroll also ignores repeat calls.
                            if (gallery.getVisibility() == View.GONE) {
                                gallery.setVisibility(View.VISIBLE);
                                gallery.startAnimation(AnimationUtils.loadAnimation(NewsActivity.this, android.R.anim.fade_in));
                                startAutoScroll();
                            }
                            // Selects index Integer.MAX_VALUE / 2, i.e. 1073741823, far from both
                            // ends of the int range.
                            gallery.setSelection(Integer.MAX_VALUE / 2);
                        }
                    }
                });

            }
        });
    }

    /**
     * 加载网站的logo图片
     */
    protected void loadNavSiteLog() {
        // A siteId of 0 or less leaves the text title showing.
        if (this.siteId > 0) {
            this.mLabelTitle.setVisibility(View.GONE);
            this.mLabelImage.setVisibility(View.VISIBLE);
            String siteLogDiaPlayUrl = WebSiteNavLogoImageLoader.getWebSiteNavLogoUrl(this.siteId);
            mWebSiteNavLogoImageLoader.displayImage(this.mLabelImage,siteLogDiaPlayUrl);
        }
    }

    /**
     * One instance per launchData call, remembering whether the load was a refresh, since the
     * start, error and finish steps differ for the two cases.
     */
    @NBSInstrumented
    private class NewsListDataCallback implements ServiceCallback<JSONObject> {

        private boolean isrefresh;
        private final List<NewsAdapterBean> newsCaches;
        /**
         * Total item count from the last parsed Result, -1 when the field is absent; onFinish
         * compares it with the adapter size.
         */
        int rc;

        public NewsListDataCallback(boolean refresh) {
            super();
            this.newsCaches = new ArrayList<NewsAdapterBean>();
            this.isrefresh = refresh;

        }

        /**
         * Key built from industry, site, plate and page, e.g. industry 3, site 1, plate 0, page 2
         * gives "content/3-1-0-2".
         */
        private String getCacheFileName(int page) {
            StringBuilder builder = new StringBuilder();
            builder.append("content/").append(NewsActivity.this.industryId);
            builder.append('-').append(NewsActivity.this.siteId);
            builder.append('-').append(NewsActivity.this.plateId);
            builder.append('-').append(page);
            return builder.toString();
        }

        /**
         * Returns null when nothing is cached or the bytes do not parse as UTF-8 JSON.
         */
        JSONObject getCache(int page) {
            String cacheFileName = getCacheFileName(page);
            byte[] bytes = NewsActivity.this.getNewsAppService().getCache(cacheFileName);
            if (bytes != null && bytes.length > 0) {
                try {
                    return NBSJSONObjectInstrumentation.init(new String(bytes, "utf-8"));
                } catch (Exception e) {
                }
            }
            return null;
        }

        long getCacheFileLastModified(int page) {
            final String cacheFileName = getCacheFileName(page);
            final File file = NewsActivity.this.getNewsAppService().getCacheFile(cacheFileName);
            return file != null ? file.lastModified() : -1;
        }

        /**
         * Cached rows are shown by launchData itself, so this callback does nothing with them.
         */
        @Override
        public void onCache(JSONObject data, ResponseInfo info) throws Exception {
        }

        @Override
        public void onComplete() {
            // Clears the in-flight flag so the next launchData call can proceed.
            NewsActivity.this.mDataIsLoading = false;
        }

        @Override
        public void onError(final Exception e) {
            // UI work is posted through mHandler; for a refresh, the pull-to-refresh header is
            // closed.
            NewsActivity.this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (NewsActivity.this != null) {
                        if (isrefresh) {
                            NewsActivity.this.mListView.onRefreshComplete();
                        }
                        if (e instanceof AppException) {
                        }
                    }
                }
            });
            LogUtils.printStackTrace(e);
        }

        @Override
        public void onFinish(JSONObject data, ResponseInfo info) throws Exception {
            // Saves under the page number before the increment, so the cache key matches the page
            // that was requested.
            saveCacheFlag(NewsActivity.this.page, info);
            // page now names the next page to request.
            NewsActivity.this.page += 1;
            newsCaches.clear();
            // Parsing here also sets rc before the posted UI step reads it.
            newsCaches.addAll(parseNewsArray(data));
            NewsActivity.this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (NewsActivity.this != null) {
                        // 清除所有缓存数据
                        if (isrefresh) {
                            // A refresh replaces the whole list, cached rows included.
                            mAdapter.clear();
                        }
                        // page - 1 is the page this reply answered; the rows shown from its cache
                        // are removed and forgotten before the fresh rows are added.
                        int mCache = NewsActivity.this.page - 1;
                        mAdapter.removeAll(mSpareCacheAdapterDatas.get(mCache));
                        mSpareCacheAdapterDatas.remove(mCache);
                        mAdapter.addAll(newsCaches);
                        mAdapter.notifyDataSetChanged();
                        mListView.onRefreshComplete(mRrefreshUpdatedText
                                + currentTimestamp(System.currentTimeMillis()));
                        if (isrefresh) {
                            // The footer and the scroll-to-load listener are attached only once,
                            // after the first successful refresh.
                            if (NewsActivity.this.mListView.getFooterViewsCount() == 0) {
                                NewsActivity.this.mListView.addFooterView(mFootView, null, true);
                                // 如果没有footviews
                                NewsActivity.this.mListView.setOnScrollListener(scrollToBottomLoadMoreListener);
                            }
                        } else {
                            // A load-more finished: hide the footer spinner and restore its "load
                            // more" prompt.
                            NewsActivity.this.mFootView.findViewById(R.id.loading_bar).setVisibility(View.GONE);
                            ((TextView) NewsActivity.this.mFootView.findViewById(R.id.ask_for_more))
                                    .setText(R.string.text_click_load_more);
                        }
                        // 当已加载的资讯数量达到总数rc时移除底部更多按钮
                        if (rc != -1 && mAdapter.getCount() >= rc
                                && NewsActivity.this.mListView.getFooterViewsCount() > 0) {
                            // E.g. rc 45 with 45 or more rows listed removes the footer and stops
                            // loading on scroll; rc -1 keeps both.
                            NewsActivity.this.mListView.removeFooterView(mFootView);
                            NewsActivity.this.mListView.setOnScrollListener(null);
                        }
                    }
                }
            });
        }

        @Override
        public void onProgress(int current, int total) {
        }

        @Override
        public void onStart() {
            NewsActivity.this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isrefresh) {
                        // A refresh shows the list's refreshing state; a load-more shows the
                        // footer spinner and loading text instead.
                        NewsActivity.this.mListView.prepareForRefresh();
                    } else {
                        NewsActivity.this.mFootView.findViewById(R.id.loading_bar).setVisibility(View.VISIBLE);
                        ((TextView) NewsActivity.this.mFootView.findViewById(R.id.ask_for_more))
                                .setText(R.string.text_loading);
                    }
                }
            });
        }

        /* package */Collection<? extends NewsAdapterBean> parseNewsArray(JSONObject data) throws JSONException {
            // Missing Result or links fall back to the empty JSON object and array constants.
            final JSONObject Result = JSONUtils.getJSONObject(data, "Result", JSONUtils.EMPTY_JSONOBJECT);
            final JSONArray links = JSONUtils.getJSONArray(Result, "links", JSONUtils.EMPTY_JSONARRAY);
            // Side effect: stores the total count in rc, including when launchData parses cached
            // data.
            rc = JSONUtils.getInt(Result, "rc", -1);
            return NewsAdapterBean.convert(NewsActivity.this.getNewsAppService(), NewsActivity.this.industryId,
                    NewsActivity.this.siteId, plateId, links);

        }

        /** 只缓存前五页的结果 */
        void saveCacheFlag(int page, ResponseInfo info) {
            if (page > 5) {
                return;
            }
            // Stores only responses that carry data and a positive maxAge.
            if (info.data != null && info.maxAge > 0) {
                String key = getCacheFileName(page);
                NewsActivity.this.getNewsAppService().putCache(key, info.data);
                // 第一页数据专门标记修改时间
                File file = NewsActivity.this.getNewsAppService().getCacheFile(key);
                if (file != null && page == 1) {
                    // This time is what getCacheFileLastModified reads back for the last-updated
                    // label.
                    file.setLastModified(System.currentTimeMillis());
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_FILTER_INDUSTRY && resultCode == Activity.RESULT_OK) {
            int id = data.getIntExtra(EXTRA_INT_INDUSTRY_ID, -1);
            // An id below 1 closes the screen; picking the current industry again changes nothing.
            if (id < 1) {
                finish();
            } else if (industryId != id) {
                // Reloads top articles, title and page 1 for the newly picked industry.
                industryId = id;
                launchTopAticles();
                init();
                launchData(true);
            }
        }
    }

    /**
     * Read from EXTRA_INT_NEWS_TYPE in onCreate; decides which service call launchData makes and
     * whether the gallery header is added.
     */
    public int mNewsType = 0; // 资讯来源类型：TYPE_NEWS_RANDOM 或 TYPE_NEWS_SITE

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.sqt_news);
        super.onCreate(savedInstanceState);

        instance = this;

        // Without extras, industryId is -1, which finishes the screen, and siteId defaults to 1.
        this.industryId = getIntent().getIntExtra(EXTRA_INT_INDUSTRY_ID, -1);
        this.siteId = getIntent().getIntExtra(EXTRA_INT_SITE_ID, 1);
        mNewsType = getIntent().getIntExtra(EXTRA_INT_NEWS_TYPE, TYPE_NEWS_RANDOM);

        // 若行业ID或网站ID小于1，自动finish返回上一个页面
        if (this.industryId < 1 || this.siteId < 1) {
            finish();
            return;
        }
        // Remembers the opened news type for this industry before any loading starts.
        setLastIndustryNewsType(mNewsType);
        this.page = 1;
        this.mDataIsLoading = false;
        this.mRrefreshUpdatedText = getString(R.string.pull_to_refresh_update);

        init();

        mTopAticleGalleryOnTouch = false;
        mTopAticleGalleryAutoScroll = true;

        mNavLeftGroup.setVisibility(View.VISIBLE);
        mNavLeftControl.setImageResource(R.drawable.sqt_nav_control_back);
        mNavLeftControl.setOnClickListener(BACK_CLICK_LISTENER);

        mNavRightControl.setVisibility(View.GONE);
        mNavRightGroup.setVisibility(View.VISIBLE);
        mNavRightTextControl.setVisibility(View.VISIBLE);
        mNavRightTextControl.setText(R.string.sqt_site);
        mNavRightTextControl.setOnClickListener(siteClickListener);

        mLabelTitle.setOnClickListener(mLableTitleFilterIndustryOnClickListener);
        initNewListView();
    }

    /**
     * Stores the type in the "industryNewsType" preferences under the industry id as a string key;
     * commit writes it synchronously.
     */
    public void setLastIndustryNewsType(int newType) {
        getSharedPreferences("industryNewsType", Context.MODE_PRIVATE).edit().putInt("" + industryId, newType)
                .commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the auto-scroll loop once its current wait ends.
        mTopAticleGalleryAutoScroll = false;
        if (instance == this) {
            instance = null;
        }
        if (aticleAdapter != null) {
            aticleAdapter.recycleResouces();
        }
        // 从五日资讯数量服务中移除该行业
        NewsFiveDaysNumberService.removeIndustry(this.industryId);
    }

    @Override
    protected void onResume() {
        // mAdapter stays null when onCreate finished early, so this is skipped then. Each row
        // rereads its state and visible rows are redrawn.
        if (mAdapter != null) {
            int count = mAdapter.getCount();
            for (int i = 0; i < count; i++) {
                mAdapter.getItem(i).reReadNewsState();
            }
            if (mListView != null) {
                mListView.invalidateViews();
            }
        }
        super.onResume();
    }

    /* package */void refresh() {
        // Ignored while a load is running; launchData checks the same flag.
        if (this.mDataIsLoading == false) {
            launchData(true);
        }
    }

    /**
     * 离线下载回调，在导航栏显示下载进度
     */
    protected final ServiceCallback<Object> mOfflineDownloadCallback = new JsonCallback<Object>() {
        // Screen width in pixels, captured in onStart and used to scale the progress bar.
        int mScreenWidth;

        @Override
        public void onStart() {
            mScreenWidth = getResources().getDisplayMetrics().widthPixels;

            // set progress image
            ViewGroup.LayoutParams lp = mNavProgress.getLayoutParams();
            // The bar starts at zero width in light blue and grows in onProgress.
            lp.width = 0;
            mNavProgress.setLayoutParams(lp);
            mNavProgress.setImageResource(R.color.lightBlue);
            mNavProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onError(Exception e) {
            // On failure the bar turns red, a toast is shown, and the bar fades out and hides 1250
            // ms later.
            mNavProgress.setImageResource(R.color.red);
            Toast.makeText(getApplicationContext(), R.string.error_offline_download, Toast.LENGTH_SHORT).show();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mNavProgress.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                            android.R.anim.fade_out));
                    mNavProgress.setVisibility(View.GONE);
                }
            }, 1250);
        }

        @Override
        public void onProgress(int progress, int max) {
            ViewGroup.LayoutParams lp = mNavProgress.getLayoutParams();
            // Multiplies before dividing, in long; e.g. width 1080, max 7, progress 3 gives
            // 1080 * 3 / 7 = 462. A max of 0 or less gives zero width.
            lp.width = max > 0 ? (int) ((long) mScreenWidth * progress / max) : 0;
            mNavProgress.setLayoutParams(lp);
        }

        @Override
        public void onComplete() {
            // The bar fills the width on success and, like the error case, fades out 1250 ms
            // later.
            ViewGroup.LayoutParams lp = mNavProgress.getLayoutParams();
            lp.width = -1;// MATCH_PARENT
            mNavProgress.setLayoutParams(lp);
            Toast.makeText(getApplicationContext(), R.string.offline_download_successfully, Toast.LENGTH_SHORT).show();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mNavProgress.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                            android.R.anim.fade_out));
                    mNavProgress.setVisibility(View.GONE);
                }
            }, 1250);
        }
    };

    /**
     * 头条幻灯图片点击事件
     */
    final AdapterView.OnItemClickListener topArticlOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSEventTraceEngine.onItemClickEnter(view, position, this);
            // Builds the detail intent from the tapped top article with plate id 0 and the ids of
            // all gallery articles.
            TopAticleGalleryAdapterBean item = (TopAticleGalleryAdapterBean) parent.getItemAtPosition(position);

            Intent intent = new Intent(NewsActivity.this, WebNewsActivity.class);
            intent.putExtra("extra_industyId", industryId);
            intent.putExtra("extra_siteId", item.mSiteId);
            intent.putExtra("extra_plateId", 0); // 加上版块的ID
            intent.putExtra("extra_newsId", item.mId);
            // Uses newsArrSize rather than the adapter count, so a single article duplicated for
            // the gallery contributes one id.
            int count = newsArrSize;
            int[] newsArrIds = new int[newsArrSize];
            for (int i = 0; i < count; i++) {
                newsArrIds[i] = aticleAdapter.getItem(i).mId;
            }
            intent.putExtra("extra_newsArrayIds", newsArrIds);
            intent.putExtra("extra_newsPositionAtArray", (int) parent.getItemIdAtPosition(position));
            startSlideActivity(intent);
            NBSEventTraceEngine.onItemClickExit();
        }

    };

}
