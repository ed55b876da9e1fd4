package com.quadavik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.news.NewsActivity;
import com.bellatro.client.android.news.NewsIndustryListActivity;
import com.bellatro.client.android.news.WebNewsActivity;
import com.bellatro.client.android.news.adapter.TopAticleGalleryAdapter;
import com.bellatro.client.android.news.adapterbean.TopAticleGalleryAdapterBean;
import com.bellatro.client.android.news.widget.GuideGallery;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现首页
 */
@NBSInstrumented
public class DiscoveryHomeActivity extends AbstractBaseActivity implements View.OnClickListener {

    /**
     * 点击无限滚动gallery
     */
    private GuideGallery gallery;
    
    /**
     * 顶部滚动文章adapter
     */
    private TopAticleGalleryAdapter galleryAdapter;

    /**
     * 点击事件标志
     */
    private boolean touching = false;

    /**
     * 自动滚动事件标志
     */
    private boolean autoScrolling = true;

    /**
     * 滚动回调触发标志
     */
    private boolean scrollThreadRunning = false;

    /**
     * 触摸事件
     */
    private MotionEvent scrollEvent;

    /**
     * 当前页面可展示的top订阅号行业Id
     */
    private int industryId;
    
    private View groupsLayout, supplyInfoLayout, productYellowPageLayout, creditCardLayout, businessNewsLayout,
            loanLayout, creditCooperationLayout, meetingGroundLayout, businessAppLayout;

    private ImageView supplyRedDot, productRedDot, newsRedDot;

    private TextView groupMessageCount;

    private TextView sdrCountText;
    private TextView productCountText;

    private RedPointState redPointState;
    
    private class RedPointState {
        long sdrClickTime, productClickTime, newsClickTime;

        public RedPointState() {
            loadRedPoints();
        }

        void loadRedPoints() {
            SharedPreferences sp = getSharedPreferences("________red_point_" + getCurrentUser().uid, Context.MODE_PRIVATE);
            sdrClickTime = sp.getLong("_1_", 0);
            productClickTime = sp.getLong("_2_", 0);
            newsClickTime = sp.getLong("_3_", 0);
        }

        void saveRedPoints() {
            getSharedPreferences("________red_point_" + getCurrentUser().uid, Context.MODE_PRIVATE)
                    .edit()
                    .putLong("_1_", sdrClickTime)
                    .putLong("_2_", productClickTime)
                    .putLong("_3_", newsClickTime)
                    .commit();
        }

        // 距上次点击超过两小时则显示红点
        public final void refreshRedDots() {
            long now = System.currentTimeMillis();
            supplyRedDot.setVisibility((now - sdrClickTime >= 7200000L) ? View.VISIBLE : View.GONE);
            productRedDot.setVisibility((now - productClickTime >= 7200000L) ? View.VISIBLE : View.GONE);
            newsRedDot.setVisibility((now - newsClickTime >= 7200000L) ? View.VISIBLE : View.GONE);
        }
    }

    private void loadTopStats() {
        getAppService().getDiscoveryCounts(new JsonCallback() {

            public void handleResult(final JSONObject jo, ServiceCallback.ResponseInfo ri) throws Exception {
                JSONObject result = JSONUtils.getJSONObject(jo, "Result", JSONUtils.EMPTY_JSONOBJECT);
                final int productCount = JSONUtils.getInt(result, "acProduct", 0);
                final int sdrCount = JSONUtils.getInt(result, "acSDR", 0);

                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        sdrCountText.setText(getString(R.string.text_sdr_count_number_text, sdrCount));
                        productCountText.setText(getString(R.string.text_product_count_number_text, productCount));

                        sdrCountText.setVisibility(sdrCount > 0 ? View.VISIBLE : View.GONE);
                        productCountText.setVisibility(productCount > 0 ? View.VISIBLE : View.GONE);
                    }
                });
            }

            @Override
            public void onFinish(Object result, ServiceCallback.ResponseInfo ri) throws Exception {
                handleResult((JSONObject) result, ri);
            }
        });
    }

    private void refreshMessageCount() {
        final int unreadCount = getMessageCentre().getUnreadMessageCount();
        groupMessageCount.setText(DialogClickListeners.formatCount(unreadCount));
        groupMessageCount.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
    }

    private final ServiceCallback<Object> messageCentreListener = new JsonCallback<Object>() {

        @Override
        public void onFinish(Object result, ServiceCallback.ResponseInfo ri) throws Exception {
            mHandler.post(new Runnable() {
                public void run() {
                    refreshMessageCount();
                }
            });
        }
    };

    /**
     * 执行开始自动滚动
     */
    private final void startAutoScroll() {

        if (!scrollThreadRunning) {
            scrollThreadRunning = true;
            if (scrollEvent != null) {
                scrollEvent.recycle();
                scrollEvent = null;
            }
            scrollEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0.0f, 0.0f, 0);
            final MotionEvent event = scrollEvent;
            Thread thread = new Thread() {
                @Override
                public void run() {
                    while (autoScrolling) {
                        // 等待3秒无触摸后再滚动
                        int i = 0;
                        while (i < 30) {
                            i++;
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (touching) {
                                i = 0;
                            }
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (event != null) {
                                    gallery.onScroll(event, event, 10, 0.0f);
                                }
                                gallery.onScroll(event, event, 10, 0.0f);
                                gallery.onScroll(event, event, 10, 0.0f);
                                gallery.onScroll(event, event, 10, 0.0f);
                                gallery.onFling(null, null, 0, 0);
                            }
                        });
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            event.recycle();
                            if (scrollEvent == event) {
                                scrollEvent = null;
                            }
                            scrollThreadRunning = false;
                            if (autoScrolling && !galleryAdapter.isEmpty()) {
                                startAutoScroll();
                            }
                        }
                    });
                }

            };
            thread.start();
        }
    }

    
    /**
     * 获取当前主页的top行业新闻
     * 
     * @return 是否发起了刷新
     */
    protected boolean loadTopArticles() {
        
        boolean isRefresh = false;
        
        if (StringUtils.isEmpty(getCurrentUser().personIUCode)) {
            gallery.setVisibility(View.GONE);
            
        } else {
            int inId = -1;
            String personIUCode = getCurrentUser().personIUCode;
            try {
                inId = Integer.valueOf(personIUCode.substring(personIUCode.length() - 2));
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }

            if (inId >= 15) {
                inId = 2; // 只要行业 <15的news
            }

            if (inId <= 0) {
                industryId = inId;
                gallery.setVisibility(View.GONE);
                
            } else if (industryId != inId) {
                industryId = inId;
                mHandler.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        
                        getNewsAppService().doGetTopAticles(industryId, new JsonCallback() {
                            
                            final ArrayList<TopAticleGalleryAdapterBean> articles = new ArrayList<TopAticleGalleryAdapterBean>();
                            
                            Collection<? extends TopAticleGalleryAdapterBean> parseArticles(JSONObject jo) throws JSONException {
                                jo = JSONUtils.getJSONObject(jo, "Result", JSONUtils.EMPTY_JSONOBJECT);
                                JSONArray links = JSONUtils.getJSONArray(jo, "links", JSONUtils.EMPTY_JSONARRAY);
                                return TopAticleGalleryAdapterBean.convert(links);
                            }

                            public void handleResult(final JSONObject jo, ServiceCallback.ResponseInfo ri) throws Exception {
                                handleArticles(jo);
                            }

                            void handleArticles(final JSONObject jo) throws JSONException {
                                articles.clear();
                                articles.addAll(parseArticles(jo));

                                if (articles.size() == 1) {
                                    articles.add(articles.get(0));
                                }

                                mHandler.post(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        
                                        galleryAdapter.clear();
                                        galleryAdapter.addAll(articles);
                                        galleryAdapter.notifyDataSetChanged();
                                        
                                        if (!galleryAdapter.isEmpty()) {
                                            if (gallery.getVisibility() == View.GONE) {
                                                gallery.setVisibility(View.VISIBLE);
                                                gallery.startAnimation(AnimationUtils.loadAnimation(DiscoveryHomeActivity.this, android.R.anim.fade_in));
                                            }
                                            gallery.setSelection(1024 * 1024 * 1024 - 1);
                                            startAutoScroll();
                                        }
                                        
                                    }
                                });
                            }
                            
                            @Override
                            public void onError(Exception e) {
                                getActivityHelper().handleException(e);
                            }

                            @Override
                            public void onFinish(Object result, ServiceCallback.ResponseInfo ri) throws Exception {
                                handleResult((JSONObject) result, ri);
                            }
                        });
                    }
                }, 500);

                isRefresh = true;
            }
        }
        
        return isRefresh;
    }

    @Override
    public Activity getMainActivity() {
        return getParent();
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.gongqiuxinxi_layout: {
                AnalyticsTracker.onEvent(getMainActivity(), "TabbarDeckFunc", "发现内供求信息点击");
                startActivity(new Intent(this, SDRPlazaActivity.class));
                redPointState.sdrClickTime = System.currentTimeMillis();
                break;
            }
            case R.id.chanpinhuangye_layout: {
                AnalyticsTracker.onEvent(getMainActivity(), "TabbarDeckFunc", "发现内产品黄页点击");
                startActivity(new Intent(this, ProductYellowPageActivity.class));
                redPointState.productClickTime = System.currentTimeMillis();
                break;
            }
            case R.id.qunzu_layout: {
                AnalyticsTracker.onEvent(getMainActivity(), "TabbarDeckFunc", "发现内群组点击");
                startActivity(new Intent(this, GroupsListActivity.class));
                break;
            }
            case R.id.shangyezixun_layout: {
                IndustryUniteCode iuc = UserIndustryConstant.getIndustryUniteCode(getCurrentUser().personIUCode);
                
                AnalyticsTracker.onEvent(getMainActivity(), "TabbarDeckFunc", "发现内商业资讯点击");
                AnalyticsTracker.onEvent(getMainActivity(), "NewsClick", "商业资讯点击数");
                
                if (iuc != null) {
                    iuc = UserIndustryConstant.getIndustryUniteCode(iuc.parentIUCode);
                    if (iuc != null && StringUtils.isNotEmpty(iuc.iuCode)
                            && Integer.valueOf(iuc.iuCode) < 15) {
                        startActivity(new Intent(this, NewsActivity.class).putExtra("extra_industryId", Integer.parseInt(iuc.iuCode)));
                    } else {
                        startActivity(new Intent(this, NewsIndustryListActivity.class));
                    }
                    
                } else {
                    startActivity(new Intent(this, NewsIndustryListActivity.class));
                }
                
                redPointState.newsClickTime = System.currentTimeMillis();
                break;
            }
            case R.id.woyaodaikuan_layout: {
                AnalyticsTracker.onEvent(getMainActivity(), "TabbarDeckFunc", "发现内我要贷款点击");
                Intent intent = new Intent(getMainActivity(), RMTToolsActivity.class);
                intent.putExtra("extra_url", RMTToolsActivity.URL_LOAN);
                intent.putExtra("extra_labelTitle", getString(R.string.text_loan_service));
                startActivity(intent);
                break;
            }
            case R.id.creditcard_layout: {
                AnalyticsTracker.onEvent(getMainActivity(), "TabbarDeckFunc", "发现内申请信用卡点击");
                Intent intent = new Intent(getMainActivity(), RMTToolsActivity.class);
                intent.putExtra("extra_url", RMTToolsActivity.URL_CARD);
                intent.putExtra("extra_labelTitle", getString(R.string.text_credit_card_service));
                startActivity(intent);
                break;
            }
            case R.id.xindaihezuozhuanqu_layout: {
                AnalyticsTracker.onEvent(getMainActivity(), "TabbarDeckFunc", "发现内信贷合作专区点击");
                AnalyticsTracker.onEvent(getMainActivity(), "ClickCreditCooperation", "发现中信贷合作专区点击");
                Intent intent = new Intent(getMainActivity(), RMTToolsActivity.class);
                intent.putExtra("extra_url", RMTToolsActivity.URL_JOIN_INDEX);
                intent.putExtra("extra_labelTitle", getString(R.string.text_loan_service));
                startActivity(intent);
                break;
            }
            case R.id.zhanhuiluntan_layout: {
                AnalyticsTracker.onEvent(getMainActivity(), "TabbarDeckFunc", "发现内展会论坛点击");
                startActivity(new Intent(this, MeetingGroundActivity.class));
                break;
            }
            case R.id.shangyeyingyong_layout: {
                AnalyticsTracker.onEvent(getMainActivity(), "TabbarDeckFunc", "发现内商业应用点击");
                Intent intent = new Intent(this, RMTToolsActivity.class);
                intent.putExtra("extra_url", RMTToolsActivity.URL_INDEX);
                intent.putExtra("extra_labelTitle", getString(R.string.v2_text_business_app));
                startActivity(intent);
                break;
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.discovery_home_activity);
        
        super.onCreate(savedInstanceState);
        
        gallery = (GuideGallery) findViewById(R.id.gallery);
        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.sqt_loadingbackground);
        if (bitmap != null) {
            int width = getResources().getDisplayMetrics().widthPixels;
            float scale = (float) width * 1 / bitmap.getWidth();
            gallery.setLayoutParams(new LinearLayout.LayoutParams(width, (int) (scale * bitmap.getHeight())));
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
        }
        
        groupsLayout = findViewById(R.id.qunzu_layout);
        supplyInfoLayout = findViewById(R.id.gongqiuxinxi_layout);
        productYellowPageLayout = findViewById(R.id.chanpinhuangye_layout);
        creditCardLayout = findViewById(R.id.creditcard_layout);
        businessNewsLayout = findViewById(R.id.shangyezixun_layout);
        loanLayout = findViewById(R.id.woyaodaikuan_layout);
        creditCooperationLayout = findViewById(R.id.xindaihezuozhuanqu_layout);
        meetingGroundLayout = findViewById(R.id.zhanhuiluntan_layout);
        businessAppLayout = findViewById(R.id.shangyeyingyong_layout);
        
        supplyRedDot = (ImageView) findViewById(R.id.gongqiuxinxi_red);
        productRedDot = (ImageView) findViewById(R.id.chanpinhuangye_red);
        newsRedDot = (ImageView) findViewById(R.id.shangyezixun_red);

        groupMessageCount = (TextView) findViewById(R.id.qunzu_message_number);
        sdrCountText = (TextView) findViewById(R.id.text_sdr_count);
        productCountText = (TextView) findViewById(R.id.text_product_count);
        
        groupsLayout.setOnClickListener(this);
        supplyInfoLayout.setOnClickListener(this);
        productYellowPageLayout.setOnClickListener(this);
        creditCardLayout.setOnClickListener(this);
        businessNewsLayout.setOnClickListener(this);
        loanLayout.setOnClickListener(this);
        creditCooperationLayout.setOnClickListener(this);
        meetingGroundLayout.setOnClickListener(this);
        businessAppLayout.setOnClickListener(this);
        
        supplyRedDot.setVisibility(View.GONE);
        productRedDot.setVisibility(View.GONE);
        newsRedDot.setVisibility(View.GONE);
        groupMessageCount.setVisibility(View.GONE);
        sdrCountText.setVisibility(View.GONE);
        productCountText.setVisibility(View.GONE);

        gallery.setVisibility(View.VISIBLE);
        gallery.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        gallery.setAdapter(galleryAdapter = new TopAticleGalleryAdapter(this));
        gallery.setOnItemClickListener(itemClickListener);
        gallery.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    touching = true;
                } else if (action == MotionEvent.ACTION_UP) {
                    touching = false;
                }
                return false;
            }
        });

        touching = false;
        autoScrolling = true;
        
        redPointState = new RedPointState();

        // do refresh industru tree cache
        getNewsAppService().doGetIndustryTree(null);
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            NBSEventTraceEngine.onItemClickEnter(v, position, this);
            TopAticleGalleryAdapterBean topAticle = (TopAticleGalleryAdapterBean) parent.getItemAtPosition(position);
            if (topAticle != null) {
                Intent intent = new Intent(getMainActivity(), WebNewsActivity.class);
                intent.putExtra("extra_industyId", industryId);
                intent.putExtra("extra_siteId", topAticle.mSiteId);
                intent.putExtra("extra_plateId", 0);
                intent.putExtra("extra_newsId", topAticle.mId);
                startActivity(intent);
                AnalyticsTracker.onEvent(getMainActivity(), "TabbarDeckFunc", "发现内头条新闻点击");
                AnalyticsTracker.onEvent(getMainActivity(), "ReadNews", "商业头条点击数");
            }
            NBSEventTraceEngine.onItemClickExit();
        }
    };
    
    
    @Override
    protected void onDestroy() {
        if (galleryAdapter != null) {
            galleryAdapter.recycleResouces();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        autoScrolling = false;
        getMessageCentreCallback().removeListener(messageCentreListener);
        
        redPointState.saveRedPoints();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        getNavigationBarHelper().titleView.setText(R.string.text_find_bussiness_opportunity);
        getNavigationBarHelper().leftButton.setVisibility(View.INVISIBLE);
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
        
        boolean wasScrolling = autoScrolling;
        autoScrolling = true;
        if (!loadTopArticles() && !wasScrolling && !galleryAdapter.isEmpty()) {
            startAutoScroll();
        }
        
        redPointState.refreshRedDots();
        getMessageCentreCallback().addListener(messageCentreListener);
        refreshMessageCount();
        
        if (sdrCountText.getVisibility() == View.GONE || productCountText.getVisibility() == View.GONE) {
            loadTopStats();
        }
    }
}
