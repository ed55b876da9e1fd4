/*
 * Shows a paged, pull-to-refresh waterfall list of products for the current product industry and
 * chosen city. Above the list sits a header with an auto-scrolling banner gallery, purchase and
 * favorites shortcuts, and an unread-purchase badge. loadProducts asks the app service for one
 * page of 20 items, and requestCallback parses the reply into productList, adds promoted items,
 * ads and a business-card entry on a refresh, and then posts the batch into the waterfall adapter.
 * The shared fields loading, refreshing, noMoreData, pageIndex and emptyRetryCount link these
 * steps: loadProducts refuses to start while loading is set, and a refresh resets paging to page
 * 1. onResume and onActivityResult bring the industry, city, favorites, business-card entry and
 * badge back in line with outside changes.
 */
package com.quadavik.app.mywantbuy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavik.BusinessCardEditActivity;
import com.quadavik.ProductOrSDRFilterSearchActivity;
import com.quadavik.R;
import com.quadavik.RMTToolsActivity;
import com.quadavik.app.product.MyFavoritedProductListActivity;
import com.quadavik.app.purchase.MyPurchaseListActivity;
import com.quadavik.db.ProductFavoriteLocaleTempStore;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.ProductWaterfallAdapter;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.adapterbean.WaterfallNewsBean;
import com.bellatro.client.android.adapterbean.timeline.TimelineBannerAdapterBean;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.analytics.DateFormatter;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.app.ProductDetailActivity;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.ProductIndustryConstant;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.event.MessageCountEvent;
import com.bellatro.client.android.helper.NavigationBarHelper;
import com.bellatro.client.android.news.NewsActivity;
import com.bellatro.client.android.news.NewsIndustryListActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.view.XListView;
import com.bellatro.client.android.waterfall.PLA_AbsListView;
import com.bellatro.client.android.waterfall.PLA_AdapterView;
import com.bellatro.client.android.news.widget.GuideGallery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我要买-瀑布流形式显示
 */
@Deprecated
public class MyWantBuyActivity extends AbstractBaseActivity implements OnClickListener,
        XListView.XListViewListener {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the
     * title-bar industry chooser uses the literal 254 instead of one of these constants.
     */
    private static final int NAVIGATION_CHOOSE_CITY_REQUESTCODE = 213;
    private static final int NAVIGATION_CHOOSE_INDUSTRY_REQUESTCODE = 212;
    private static final int NAVIGATION_CHOOSE_INDUSTRY_REQUESTCODE_2 = 220;
    private static final int PRODUCT_FAVORITE_CHANGED_REQUESTCODE = 215;

    /**
     * Staging buffer for the items of the response being handled. It is cleared at the start of
     * every handleResponse and is not the adapter's contents, which only grow through
     * adapter.addItems.
     */
    protected final ArrayList<ProductAdapterBean> productList = new ArrayList<ProductAdapterBean>();
    /* package */LinearLayout headerView;
    private XListView listView;
    private IndustryUniteCode industry;
    /* package */ArrayList<TimelineBannerAdapterBean> banners;
    /**
     * True between ACTION_DOWN and ACTION_UP on the gallery; while it is set, autoScrollRunnable
     * does not advance the banner.
     */
    private boolean bannerTouched;
    private BannerPagerAdapter bannerAdapter;
    /**
     * Banner size from the server's bannerConfigInfo, replaced on each refresh; only their ratio
     * is used, to scale the banner height to the screen width.
     */
    private int bannerWidth, bannerHeight;
    protected ProductWaterfallAdapter adapter;
    /**
     * One-based page number of the next request. It is reset to 1 on a refresh and advanced only
     * when a reply carries normal products.
     */
    int pageIndex = 1;
    int loadedCount = 0;
    /**
     * Set in requestCallback.onStart and cleared in onComplete; while it is set, loadProducts
     * returns at once and industryClickListener ignores taps.
     */
    private boolean loading;
    /**
     * Whether the request in flight is a refresh (page 1, list replaced) or a load-more (next page
     * appended); requestCallback and refreshBanners read it after the reply arrives.
     */
    protected boolean refreshing;
    /**
     * Display name of the selected city; the "all national" or "all city" strings mean no city
     * filter, and loadProducts sends "" for both.
     */
    private String cityName;
    /**
     * When true, load-more is switched off in onComplete and the scroll listener stops triggering
     * it.
     */
    private boolean noMoreData = false;
    /**
     * Counts replies that left nothing new to show; once it reaches 5 the list gives up and sets
     * noMoreData (see handleResponse and onError).
     */
    private int emptyRetryCount = 0;

    /** 头部快捷工具栏布局 */
    private LinearLayout collectionView;
    private View purchaseView;
    private TextView purchaseNumberText;
    private TextView sellerNumberText;
    private TextView productNumberText;
    private FrameLayout bannerContainer;

    private ViewGroup indicatorGroup;
    /**
     * One ImageView per banner dot, rebuilt by refreshBanners and restyled by
     * BannerPagerAdapter.getItemId to mark the current banner.
     */
    private final List<ImageView> indicatorViews = new ArrayList<ImageView>();

    private GuideGallery gallery;

    /**
     * Title-bar tap handler set by postNavControlsInvalidate: opens IndustryChooseActivity with
     * request code 254 unless a load is running, and the result is handled in the 254 branch of
     * onActivityResult.
     */
    private final OnClickListener industryClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!loading) {
                Intent intent = new Intent(MyWantBuyActivity.this, IndustryChooseActivity.class);
                startActivityForResult(intent, 254);
            }
        }
    };

    /**
     * Holds the banner ImageView of a recycled gallery cell, kept in the view's tag so getView
     * skips findViewById on reuse.
     */
    public final class BannerViewHolder {
        public ImageView bannerImage;
    }

    /**
     * Gallery adapter that makes the banners look endless: it reports Integer.MAX_VALUE items and
     * maps every position onto the real list with a modulo.
     */
    class BannerPagerAdapter extends BaseAdapter {

        ArrayList<TimelineBannerAdapterBean> banners;

        /**
         * Read once when the adapter is built; banner images are requested at this width and the
         * display height is derived from it.
         */
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        int bannerDisplayHeight;

        LayoutInflater inflater = getLayoutInflater();

        public BannerPagerAdapter() {
        }

        /**
         * Must be called before the adapter is attached, because bannerDisplayHeight is computed
         * here. Example: screen 1080 px with a 640x200 config gives (int) (1080 * 200 / 640f) =
         * 337. If the config lacks a width, bannerWidth is 0 and the float division yields NaN or
         * infinity, which the cast turns into 0 or Integer.MAX_VALUE.
         */
        public void setBanners(ArrayList<TimelineBannerAdapterBean> banners) {
            this.banners = banners;
            bannerDisplayHeight = (int) (screenWidth * bannerHeight / (float) bannerWidth);
        }

        @Override
        public int getCount() {
            // Reports an effectively endless count so the gallery can keep scrolling right; real
            // items are picked with position % banners.size().
            return Integer.MAX_VALUE;
        }

        @Override
        public Object getItem(int position) {
            return banners.get(position);
        }

        @Override
        public long getItemId(int id) {
            // No banners means no dots to update.
            if (banners.size() == 0) {
                return 0;
            }

            // Serves as a hook to restyle the indicator dots whenever the gallery asks for an item
            // id. The dot at position % size gets reg_pager_indicator and every other dot gets the
            // focused drawable, the same scheme refreshBanners uses for the first dot. Example:
            // position 7 with 3 banners marks dot 1. The method always returns 0.
            int index = id % banners.size();

            for (int i = 0; i < indicatorViews.size(); i++) {
                indicatorViews.get(index).setImageResource(R.drawable.reg_pager_indicator);
                if (index != i) {
                    indicatorViews.get(i).setImageResource(
                            R.drawable.reg_pager_indicator_focused);
                }
            }
            return 0;
        }

        @Override
        public View getView(int id, View v, ViewGroup parent) {

            BannerViewHolder viewHolder;
            // Reuse path: a recycled cell already has its holder in the tag; a new cell is
            // inflated and tagged once.
            if (v == null) {
                v = inflater.inflate(R.layout.item_banner_headerview_image, null);

                viewHolder = new BannerViewHolder();
                viewHolder.bannerImage = (ImageView) v.findViewById(R.id.viewpage_image);

                v.setTag(viewHolder);
            } else {
                viewHolder = (BannerViewHolder) v.getTag();
            }

            // 根据动态计算的高度重新设置
            viewHolder.bannerImage.setLayoutParams(new Gallery.LayoutParams(
                    LayoutParams.MATCH_PARENT, bannerDisplayHeight));

            // Wraps the endless position onto the real list, e.g. position 10 with 4 banners shows
            // banner 2.
            TimelineBannerAdapterBean bean = banners.get(id % banners.size());

            // 加载网络图片
            mImageLoader.displayImage(viewHolder.bannerImage, R.drawable.transparent,
                    bean.mBannerPic, screenWidth, bannerDisplayHeight, false);

            return v;
        }
    }

    /**
     * Wires up the header's banner area. The gallery starts with no adapter; refreshBanners
     * attaches bannerAdapter once banner data has arrived.
     */
    private final void initBannerGallery(View layout) {
        bannerContainer = (FrameLayout) layout.findViewById(R.id.topFmGallery);
        indicatorGroup = (ViewGroup) layout.findViewById(R.id.indicatorGroup);

        gallery = (GuideGallery) layout.findViewById(R.id.gallery);

        bannerAdapter = new BannerPagerAdapter();

        gallery.setAdapter(null);
        gallery.setSelection(0);

        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The endless position is reduced by modulo before lookup; tapping a banner opens
                // RMTToolsActivity on its redirect URL.
                TimelineBannerAdapterBean bean = (TimelineBannerAdapterBean) bannerAdapter
                        .getItem(position % banners.size());

                // 页面跳转
                Intent intent = new Intent(MyWantBuyActivity.this.getMainActivity(),
                        RMTToolsActivity.class);
                intent.putExtra("extra_url", bean.mRedirectUrl);
                intent.putExtra("extra_labelTitle", getString(R.string.text_loading_t));

                startActivity(intent);

            }
        });

        gallery.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only down and up are tracked to pause auto-scrolling; returning false lets the
                // gallery still handle the touch for flinging and clicks.
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    bannerTouched = true;
                } else if (action == MotionEvent.ACTION_UP) {
                    bannerTouched = false;
                }
                return false;
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the purchase-message count on the header shortcut when it is positive, and hides the
     * badge for 0 or a negative count.
     */
    private final void updateUnreadBadge() {
        final int messageCount = getMessageCentre().getPurchaseMessageCount();

        if (messageCount > 0) {
            purchaseNumberText.setVisibility(View.VISIBLE);
            purchaseNumberText.setText(String.valueOf(messageCount));
        } else {
            purchaseNumberText.setVisibility(View.GONE);
        }
    }

    @Override
    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.my_wantbuy_activity);
        super.onCreate(savedInstanceState);

        // 初始化行业id

        industry = ProductIndustryConstant.getIndustryUniteCode(getCurrentUser().person2ProductCode);

        // The city starts as the "all national" label, which loadProducts turns into an empty city
        // filter.
        cityName = getString(R.string.text_all_national);

        listView = (XListView) findViewById(R.id.list);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);

        // The header is inflated without a parent and added as a list header, so it scrolls with
        // the waterfall; the banner gallery and shortcuts are looked up inside it.
        headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.my_wantbuy_headerview,
                null);
        initBannerGallery(headerView);
        purchaseView = headerView.findViewById(R.id.ln_purchase);
        collectionView = (LinearLayout) headerView.findViewById(R.id.ln_collection);
        purchaseView.setOnClickListener(headerClickListener);
        collectionView.setOnClickListener(headerClickListener);
        purchaseNumberText = (TextView) headerView.findViewById(R.id.purchase_all_number);

        adapter = new ProductWaterfallAdapter(getMainActivity(), listView);

        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PLA_AdapterView<?> parent,
                                             View view, int position, long id) {
                // Positions 0 and 1 are ignored. The rest are mapped to adapter indexes by
                // subtracting the header view count, e.g. with two header views, position 5 is
                // item 3.
                if (position == 0 || position == 1) {
                    return;
                }
                ProductAdapterBean mProductAdapterBean = (ProductAdapterBean) adapter.getListItem(position
                        - listView.getHeaderViewsCount());
                // News items open a news screen: the user's industry is resolved, then its parent;
                // a numeric parent code below 15 opens NewsActivity for that code (e.g. 7), and
                // anything else, including no match, opens NewsIndustryListActivity.
                // Integer.valueOf throws if the parent code is not numeric.
                if (mProductAdapterBean instanceof WaterfallNewsBean) {
                    IndustryUniteCode industryUniteCode = UserIndustryConstant
                            .getIndustryUniteCode(getCurrentUser().personIUCode);
                    if (industryUniteCode != null) {
                        industryUniteCode = UserIndustryConstant
                                .getIndustryUniteCode(industryUniteCode.parentIUCode);
                        // 获取到1级分类
                        if (StringUtils.isNotEmpty(industryUniteCode)) {
                            int iuCode = Integer.valueOf(industryUniteCode.iuCode);
                            if (iuCode < 15) {// 有二级的行业，直接跳转到二级列表
                                Intent intent = new Intent(getMainActivity(),
                                        NewsActivity.class).putExtra("extra_industryId",
                                        iuCode);
                                startActivity(intent);
                                return;
                            }
                        }
                    }
                    startActivity(new Intent(getMainActivity(), NewsIndustryListActivity.class));
                } else if (mProductAdapterBean.mOpType > 0
                        || mProductAdapterBean.mOpType == -987) {
                    handleOpClick(mProductAdapterBean);
                    AnalyticsTracker.onEvent(getMainActivity(), "AdvertisementClick",
                            "广告位点击");
                } else {
                    // Plain products open the detail screen only with a positive id and a uid
                    // other than -1; the result comes back as PRODUCT_FAVORITE_CHANGED_REQUESTCODE
                    // so the favorite state can be updated.
                    if (mProductAdapterBean != null && mProductAdapterBean.mId > 0
                            && mProductAdapterBean.mUid != -1) {
                        Intent intent = new Intent(getMainActivity(),
                                ProductDetailActivity.class);
                        intent.putExtra("extra_friendUid", mProductAdapterBean.mUid);
                        intent.putExtra("extra_productId", mProductAdapterBean.mId);
                        intent.putExtra("extra_industryUnionCode",
                                mProductAdapterBean.mPersonIUCode);
                        startActivityForResult(intent,
                                MyWantBuyActivity.PRODUCT_FAVORITE_CHANGED_REQUESTCODE);
                    }
                }
            }
        });
        // The adapter is emptied before the first load, so the first page replaces anything shown
        // before it.
        if (adapter != null) {
            adapter.clearItems();
        }
        loadProducts(true);

        listView.startRefresh();

        listView.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {

            private int firstVisibleItem;

            private int visibleItemCount;

            private int totalItemCount;

            private int lastVisibleItem;

            /**
             * 遍历可见范围前后的Item，目前不做任何预加载
             */
            final void preloadItems() {
                // Walks up to four items past the last visible one and two before the first
                // visible one; the loops have empty bodies, so no item is preloaded.
                if (lastVisibleItem < totalItemCount - 2) {
                    int count = adapter.getCount();
                    for (int preloadingIndex = lastVisibleItem; preloadingIndex < count
                            && preloadingIndex != lastVisibleItem + 4; preloadingIndex++) {
                    }
                }
                if (lastVisibleItem > 0) {
                    for (int preloadingIndex = firstVisibleItem - 1; preloadingIndex >= 0
                            && preloadingIndex != firstVisibleItem - 3
                            && adapter.getCount() > 0; preloadingIndex--) {
                    }
                }
            }

            @Override
            public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
                // Gives the adapter the current scroll state; a state of 0 means scrolling has
                // stopped.
                adapter.scrollState = scrollState;

                if (scrollState == 0) {
                    listView.refreshVisibleViews();

                    // Computed only when scrolling stops. Example: first 30 + 8 visible = 38
                    // against a count of 40 including headers meets 38 >= 40 - 3, so load-more
                    // starts unless a load is running or noMoreData is set.
                    lastVisibleItem = firstVisibleItem + visibleItemCount;

                    // 滑动到底部
                    if (!loading && !noMoreData && lastVisibleItem >= view.getCount() - 3) {
                        listView.startLoadMore();
                    }

                    preloadItems();

                }
            }

            @Override
            public void onScroll(PLA_AbsListView view, int firstVisibleItem,
                                             int visibleItemCount, int totalItemCount) {
                // Only records the latest window; any decision is deferred to onScrollStateChanged
                // when scrolling stops.
                this.firstVisibleItem = firstVisibleItem;
                this.visibleItemCount = visibleItemCount;
                this.totalItemCount = totalItemCount;
            }

        });

        // 初始化头部快捷工具栏信息
        productNumberText = (TextView) findViewById(R.id.tx_industry_product_number);
        sellerNumberText = (TextView) findViewById(R.id.tx_industry_seller_number);
        findViewById(R.id.publish_purchase).setOnClickListener(getActivityHelper().publishPurchaseClickListener);
    }

    /**
     * 头部点击监听
     */
    private final OnClickListener headerClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ln_purchase: {
                    Intent intent = new Intent(getMainActivity(), MyPurchaseListActivity.class);
                    startActivity(intent);
                    AnalyticsTracker.onEvent(getMainActivity(), "Mypurchaseclick",
                            "我的采购点击");
                }
                    break;
                case R.id.ln_collection: {
                    Intent intent = new Intent(getMainActivity(), MyFavoritedProductListActivity.class);
                    startActivity(intent);
                    AnalyticsTracker.onEvent(getMainActivity(), "MyfavoritesClick",
                            "我的收藏点击");
                }
                    break;
            }
        }
    };

    /**
     * Rebuilds the banner header after a refresh reply. It does nothing unless the last load was a
     * refresh, and it must run after banners and the banner size are set. On API 14 or higher, it
     * cancels any pending auto-scroll, shows the container only when there are banners, and
     * restarts the 5 s timer. On older versions it only hides the container and stops scrolling
     * when the list is empty, and never starts the timer itself.
     */
    public void refreshBanners() {
        if (!refreshing) {
            return;
        }

        if (Build.VERSION.SDK_INT >= 14) {
            mHandler.removeCallbacks(autoScrollRunnable);

            bannerContainer.setVisibility(View.GONE);
            if (!banners.isEmpty()) {
                bannerContainer.setVisibility(View.VISIBLE);
                mHandler.postDelayed(autoScrollRunnable, 5000);
            }
        } else {
            if (banners.isEmpty()) {
                mHandler.removeCallbacks(autoScrollRunnable);
                bannerContainer.setVisibility(View.GONE);
            }
        }

        indicatorGroup.removeAllViews();
        indicatorViews.clear();

        // 只有一张banner时不显示指示器
        if (banners.size() != 1) {
            for (int i = 0; i < banners.size(); i++) {
                View view = getLayoutInflater().inflate(R.layout.image_pager_indicator, null);

                ImageView image = (ImageView) view.findViewById(R.id.image);
                image.setImageResource(R.drawable.reg_pager_indicator_focused);
                if (i == 0) {
                    image.setImageResource(R.drawable.reg_pager_indicator);
                }
                indicatorViews.add(image);
                indicatorGroup.addView(view);
            }
        }

        // The sizes must be set before attaching, because setBanners computes the display height
        // that getView uses.
        bannerAdapter.setBanners(banners);
        gallery.setAdapter(bannerAdapter);
        bannerAdapter.notifyDataSetChanged();
    }

    /**
     * Advances the gallery one banner every 5 s by sending it a d-pad-right key. It skips the step
     * while the user is touching or when there are fewer than two banners, but always reposts
     * itself, so callers must removeCallbacks before posting again to avoid running two chains.
     */
    Runnable autoScrollRunnable = new Runnable() {

        @Override
        public void run() {
            if (!bannerTouched) {
                if (banners != null && banners.size() > 1) {
                    gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                }
            }

            mHandler.postDelayed(autoScrollRunnable, 5000);

        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // A per-user preference file carries the flag that the industry was changed elsewhere.
        // After a reload the flag is reset to false with commit, which writes synchronously, so
        // the reload happens once per change.
        SharedPreferences preferences = getMainActivity().getSharedPreferences(
                "com_industry_android_" + getCurrentUser().uid, Context.MODE_APPEND);

        boolean isIndustryChange = preferences.getBoolean(
                "mywantbuyactivity_is_industry_change", false);

        if (isIndustryChange) {
            // The code from person2ProductCode is preferred; the user's product industry is the
            // fallback when the lookup returns null.
            industry = ProductIndustryConstant.getIndustryUniteCode(getCurrentUser().person2ProductCode);
            if (industry == null) {
                industry = getCurrentUser().getProductIndustryUniteCode();
            }
            onIndustryChanged(industry);

            Editor editor = preferences.edit();
            editor.putBoolean("mywantbuyactivity_is_industry_change", false);
            editor.commit();
        }

        // Compared with != (reference identity); any difference takes the user's product industry
        // and reloads page 1. If a load is already running, loadProducts only stops the refresh
        // indicator.
        if (industry != getCurrentUser().getProductIndustryUniteCode()) {
            industry = getCurrentUser().getProductIndustryUniteCode();
            listView.setPullLoadEnable(true);
            listView.startRefresh();
            loadProducts(true);
        }

        // The title is rebuilt on every resume so it reflects the current industry.
        postNavControlsInvalidate();

        syncFavoriteState();
        removeBusinessCardEntry();

        updateUnreadBadge();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ProductFavoriteLocaleTempStore.isChanged();
    }

    /**
     * 根据ProductFavoriteLocaleTempStore所记录的收藏来改变本地列表中收藏状态
     */
    public final void syncFavoriteState() {
        // Brings each loaded item in line with the favorites store, but only when the store
        // reports a change. Example: an item shown as favorited with count 3 that the store no
        // longer lists becomes unfavorited with count 2; a count of 0 is never decremented below
        // 0.
        if (ProductFavoriteLocaleTempStore.isChanged()) {
            for (ProductAdapterBean bean : (Collection<ProductAdapterBean>) (Collection) adapter.getItems()) {
                boolean isFavorite = ProductFavoriteLocaleTempStore
                        .isFavorited(getCurrentUser().uid, bean.mId);
                if (bean.mIsFavorited) {
                    if (!isFavorite) {
                        bean.mIsFavorited = false;
                        if (bean.mFavoriteCount > 0) {
                            bean.mFavoriteCount--;
                        }
                    }
                } else {
                    if (isFavorite) {
                        bean.mFavoriteCount++;
                        bean.mIsFavorited = true;
                    }
                }
            }
            listView.refreshVisibleViews();
        }
    }

    /**
     * 业务名片入口不需要显示时，从列表中移除
     */
    private void removeBusinessCardEntry() {
        // The entry is kept while the business-card state is negative or 1 and either a load is
        // running or the activity flag is open. States 0 and 2 or higher always lead to removal,
        // as does a closed activity flag when no load is running.
        if ((loading || getCurrentUser()._isBusinessCardActivityOpen)
                && getCurrentUser()._businessCardActivityCardState != 0
                && getCurrentUser()._businessCardActivityCardState < 2) {
            return;
        }

        try {
            // The scan keeps the last item with opType -987, so at most one entry is removed per
            // call; any exception is logged and the list is left as it is.
            Collection<ProductAdapterBean> items = (Collection<ProductAdapterBean>) (Collection) adapter.getItems();

            ProductAdapterBean protentialEntryAdv = null;
            for (ProductAdapterBean bean : items) {
                if (bean.mOpType == -987) {
                    protentialEntryAdv = bean;
                }
            }

            if (protentialEntryAdv != null) {
                adapter.removeItem(protentialEntryAdv);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }


    @Override
    public Activity getMainActivity() {
        // Returns the host activity that embeds this one; intents and analytics use it as their
        // context. It is null when the activity is not embedded.
        return getParent();
    }

    /**
     * Saves the new industry's code on the current user and then reloads page 1. A null industry
     * skips the save but still reloads, with the title showing the "all industry" text.
     */
    public final void onIndustryChanged(IndustryUniteCode industry) {
        this.industry = industry;

        if (this.industry != null) {
            getCurrentUser()._myProductLastestIndustryUnionCode = this.industry.iuCode;
            getCurrentUser().save();
        }

        postNavControlsInvalidate();
        listView.setPullLoadEnable(true);
        listView.startRefresh();
        loadProducts(true);
    }

    public final void onCityChanged(String newCityName) {
        // An empty name means "all cities". Choosing the city already shown does nothing, so no
        // needless reload happens.
        if (StringUtils.isEmpty(newCityName)) {
            newCityName = getString(R.string.text_all_city);
        }
        if (newCityName.equals(this.cityName)) {
            return;
        }

        this.cityName = newCityName;
        postNavControlsInvalidate();
        listView.setPullLoadEnable(true);
        listView.startRefresh();
        loadProducts(true);
    }

    /**
     * Starts one page request; the reply is handled in requestCallback. While a request is
     * running, the call is dropped, and a refresh call also stops the pull indicator so it does
     * not hang. A refresh resets pageIndex to 1 and empties both the adapter and productList
     * before asking.
     */
    public void loadProducts(boolean refreshing) {
        if (loading) {
            if (refreshing) {
                listView.stopRefresh();
            }
            return;
        }

        this.refreshing = refreshing;

        if (this.refreshing) {
            pageIndex = 1;

            if (adapter != null) {
                adapter.clearItems();
                productList.clear();
                adapter.notifyDataSetChanged();
            }
        }

        // 所有城市
        String cityName = getString(R.string.text_all_city).equals(this.cityName)
                || getString(R.string.text_all_national).equals(this.cityName) ? "" : this.cityName;

        // Page size is fixed at 20; a null industry sends an empty industry code.
        getAppService().getProductList(20, pageIndex,
                industry != null ? industry.iuCode : "", cityName, getCurrentUser().demand,
                true, "", requestCallback);
    }

    /**
     * Handles the paged product reply. Missing keys fall back to empty JSON, so a bare or failed
     * result simply yields empty arrays. UI changes are posted to mHandler rather than applied
     * inline, and loading is cleared in onComplete.
     */
    final ServiceCallback<JSONObject> requestCallback = new JsonCallback() {
        // Insert position of an opType 5 ad from the last refresh; onStart resets it to -1 for
        // every request.
        int topInsertPosition;

        public void handleResponse(JSONObject response,
                                                      ServiceCallback.ResponseInfo responseInfo) throws Exception {
            JSONObject result = JSONUtils.getJSONObject(response, "Result",
                    JSONUtils.EMPTY_JSONOBJECT);

            JSONArray recommendedProductArray = JSONUtils.getJSONArray(result,
                    "promoteArray", JSONUtils.EMPTY_JSONARRAY);
            JSONArray productArray = JSONUtils.getJSONArray(result, "productsArray",
                    JSONUtils.EMPTY_JSONARRAY);
            JSONArray topAdArray = JSONUtils.getJSONArray(result, "adArray",
                    JSONUtils.EMPTY_JSONARRAY);
            JSONArray bannerInfoArray = JSONUtils.getJSONArray(result, "bannerInfo",
                    JSONUtils.EMPTY_JSONARRAY);
            // banners and the banner size are replaced only on a refresh, the same case in
            // which refreshBanners is posted.
            if (refreshing) {
                banners = new ArrayList<TimelineBannerAdapterBean>(
                        TimelineBannerAdapterBean.parseList(bannerInfoArray));

                JSONObject bannerConfig = JSONUtils.getJSONObject(result, "bannerConfigInfo",
                        JSONUtils.EMPTY_JSONOBJECT);
                bannerWidth = JSONUtils.getInt(bannerConfig, "width", 0);
                bannerHeight = JSONUtils.getInt(bannerConfig, "height", 0);
            }

            //隐藏华为渠道中的广告
            if("huawei".equals(getString(R.string.umeng_channel))){
                topAdArray = JSONUtils.EMPTY_JSONARRAY;
            }

            // An empty page is reported with a toast only after page 3; earlier empty pages stay
            // silent.
            if (productArray.length() == 0 && pageIndex > 3) {
                showToast(getString(R.string.text_list_empty), 0);
            }

            if (refreshing) {
                mHandler.post(new Runnable() {
                    public void run() {
                        refreshBanners();
                    }
                });
            }

            // productList holds only this reply's items; earlier pages stay in the adapter.
            productList.clear();

            // 第1页，加入推荐产品
            if (refreshing && JSONUtils.isNotEmpty(recommendedProductArray)) {
                List<ProductAdapterBean> tmp = ProductAdapterBean.parseList(
                        MyWantBuyActivity.this, getCurrentUser().uid, recommendedProductArray,
                        0);
                productList.addAll(tmp);
            }

            // 加入普通产品列表
            if (JSONUtils.isNotEmpty(productArray)) {
                List<ProductAdapterBean> tmp = ProductAdapterBean.parseList(
                        MyWantBuyActivity.this, getCurrentUser().uid, productArray, 0);
                productList.addAll(tmp);
            }

            boolean noAdsInsert = true;
            // 加入广告
            if (JSONUtils.isNotEmpty(topAdArray) && refreshing) {
                List<ProductAdapterBean> tmp = ProductAdapterBean.parseList(
                        MyWantBuyActivity.this, -1, topAdArray, 0);
                if (tmp != null && tmp.size() > 0) {
                    for (ProductAdapterBean bean : tmp) {
                        if (bean.mOpType == 1
                                || bean.mOpType == 2
                                || bean.mOpType == 3
                                || bean.mOpType == 4) {
                            int insertPosition = bean.mInsertPosition;
                            if (insertPosition < 0) {
                                insertPosition = 0;
                            }
                            if (insertPosition > productList.size()) {
                                insertPosition = productList.size();
                            }
                            productList.add(insertPosition, bean);
                            noAdsInsert = false;
                        } else if (bean.mOpType == 5) {
                            topInsertPosition = bean.mInsertPosition;
                            noAdsInsert = false;
                        }
                    }
                }
            }

            // 没有插入广告时，为用户加入业务名片入口
            if (noAdsInsert && refreshing
                    && getCurrentUser()._isBusinessCardActivityOpen
                    && (getCurrentUser()._businessCardActivityCardState == -1 || getCurrentUser()._businessCardActivityCardState == 1)) {
                final JSONObject entry = new JSONObject();
                entry.put("insertPosition", 1);
                entry.put("width", "300");
                entry.put("height", "177");
                entry.put("opType", -987);

                ProductAdapterBean b = new ProductAdapterBean(MyWantBuyActivity.this, entry);
                int insertPosition = 1;
                if (insertPosition > productList.size()) {
                    insertPosition = productList.size();
                }
                productList.add(insertPosition, b);
            }

            // Paging depends on productsArray. The page advances, and more data is assumed, only
            // while normal products keep arriving.
            if (JSONUtils.isNotEmpty(productArray)) {
                pageIndex++;
            }

            noMoreData = productList.isEmpty() || JSONUtils.isEmpty(productArray);

            // On a load-more the adapter's current items are passed with the new batch; on a
            // refresh null is passed, since the adapter is cleared anyway.
            ProductAdapterBean.removeDuplicates(refreshing ? null : (List) adapter.getItems(),
                    productList);

            // Reached only when the batch was non-empty at the noMoreData step and is empty now,
            // i.e. nothing new was left after removeDuplicates. A refresh sets the counter to 1,
            // so such empty load-mores keep paging while it is 1 to 4 and stop once it reaches 5.
            if (!noMoreData && productList.isEmpty()) {
                noMoreData = emptyRetryCount < 5 ? false : true;
                emptyRetryCount++;
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The adapter is cleared again inside the posted runnable so the refreshed
                    // page replaces whatever was shown when the reply arrived.
                    if (refreshing) {
                        adapter.clearItems();
                    }

                    adapter.addItems(productList);
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onComplete() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Pull-to-load stays enabled only while more data is expected.
                    if (noMoreData) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }

                    if (refreshing) {
                        listView.stopRefresh();
                        listView.setRefreshTime(DateFormatter.getCurrentTimeText());
                        listView.stopLoadMore();
                    } else {
                        listView.stopLoadMore();
                    }

                    if (refreshing && topInsertPosition >= 0) {
                    }
                }
            });

            // loading is cleared at once, not in the posted runnable, so a new request can start
            // before the UI step runs.
            loading = false;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After 250 ms, a load-more that yielded nothing new but still expects data
                    // fetches the next page on its own; together with the retry counter this skips
                    // runs of fully duplicate pages.
                    if (!refreshing && !noMoreData && productList.isEmpty()) {
                        listView.startLoadMore();
                    }
                }
            }, 250l);
        }

        @Override
        public void onError(Exception error) {
            getActivityHelper().handleError(error);

            // A failure counts toward the same limit as empty replies: while the counter is below
            // 5 loading may continue, after that noMoreData is set.
            if (!noMoreData) {
                noMoreData = emptyRetryCount >= 5 ? true : false;
                emptyRetryCount++;
            }
        }

        @Override
        public void onFinish(Object response,
                                                ServiceCallback.ResponseInfo responseInfo) throws Exception {
            handleResponse((JSONObject) response, responseInfo);

        }

        @Override
        public void onStart() {
            // Each request clears noMoreData and the ad position. A refresh also resets the retry
            // counter to 1, giving a new page-1 run a fresh allowance.
            loading = true;
            noMoreData = false;
            if (refreshing) {
                emptyRetryCount = 1;
            }
            topInsertPosition = -1;
        }
    };

    @Override
    public void onRefresh() {
        // Pull-to-load is off during the refresh; onComplete turns it back on unless noMoreData is
        // set.
        listView.setPullLoadEnable(false);
        loadProducts(true);
    }

    @Override
    public void onLoadMore() {
        loadProducts(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The industry-chooser result opens ProductLineNewActivity without passing the chosen
        // code.
        if (requestCode == NAVIGATION_CHOOSE_INDUSTRY_REQUESTCODE) {
            if (resultCode == RESULT_OK) {
                String industryUnionCode = data.getStringExtra("result_industryUnionCode");

                ProductIndustryConstant.getIndustryUniteCode(industryUnionCode);

                Intent intent = new Intent(this, ProductLineNewActivity.class);
                startActivity(intent);
            }
        } else if (requestCode == NAVIGATION_CHOOSE_CITY_REQUESTCODE) {
            if (resultCode == RESULT_OK) {
                String cityName = data.getStringExtra("result_cityName");
                onCityChanged(cityName);
            }
        } else if (requestCode == NAVIGATION_CHOOSE_INDUSTRY_REQUESTCODE_2) {

        } else if (requestCode == PRODUCT_FAVORITE_CHANGED_REQUESTCODE) {
            if (resultCode == RESULT_OK) {
                // The detail screen returns the product id; -1 (absent) and 0 are ignored. Every
                // loaded item with that id gets its favorite flag and count adjusted to match the
                // store, and the visible rows are redrawn.
                int intExtra = data.getIntExtra("result_extraProductId", -1);
                if (intExtra != -1 && intExtra != 0) {
                    boolean isFavorite = ProductFavoriteLocaleTempStore.isFavorited(getCurrentUser().uid, intExtra);
                    for (ProductAdapterBean bean : (Collection<ProductAdapterBean>) (Collection) adapter.getItems()) {
                        if (bean.mId == intExtra) {
                            if (bean.mIsFavorited) {
                                if (!isFavorite) {
                                    bean.mIsFavorited = isFavorite;
                                    bean.mFavoriteCount--;
                                }
                            } else {
                                if (isFavorite) {
                                    bean.mIsFavorited = isFavorite;
                                    bean.mFavoriteCount++;
                                }
                            }
                            listView.refreshVisibleViews();
                        }
                    }
                }
            }
        } else if (requestCode == 254) {
            if (resultCode == RESULT_OK) {
                String industryUnionCode = data.getStringExtra("result_iu_code");

                Intent intent = new Intent(this, ProductLineNewActivity.class);
                intent.putExtra("extra_three_iu_code", industryUnionCode);
                startActivity(intent);
            }
        }

    }

    /**
     * Rebuilds the navigation bar on every call. The side containers get a fixed 100 dp width,
     * about 200 px at density 2.0, the title shows the industry name and opens the chooser, the
     * left search icon opens the filter search with a fade, and the right text opens the
     * publish-purchase flow. The right text's padding is 6 dp left and 12 dp right, keeping the
     * existing top and bottom.
     */
    public final void postNavControlsInvalidate() {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        int dropControlWidth = DisplayUtil.dip2px(100, metrics.density);

        LayoutParams param = getNavigationBarHelper().leftContainer.getLayoutParams();
        param.width = dropControlWidth;
        getNavigationBarHelper().leftContainer.setLayoutParams(param);

        LayoutParams param2 = getNavigationBarHelper().rightContainer.getLayoutParams();
        param2.width = dropControlWidth;
        getNavigationBarHelper().rightContainer.setLayoutParams(param2);

        LayoutParams param1 = getNavigationBarHelper().rightTextView.getLayoutParams();
        param1.width = LayoutParams.WRAP_CONTENT;
        getNavigationBarHelper().rightTextView.setLayoutParams(param1);

        String title = industry != null ? industry.name : getString(R.string.text_all_industry);
        NavigationBarHelper.setTitleText(
                getNavigationBarHelper().titleView, title);
        getNavigationBarHelper().titleView.setOnClickListener(industryClickListener);

        getNavigationBarHelper().leftContainer.setVisibility(View.VISIBLE);
        getNavigationBarHelper().leftTextView.setVisibility(View.GONE);

        getNavigationBarHelper().leftImageView.setVisibility(View.VISIBLE);
        getNavigationBarHelper().leftImageView.setImageResource(R.drawable.nav_control_search_2);
        getNavigationBarHelper().leftImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getMainActivity(),
                        ProductOrSDRFilterSearchActivity.class);

                intent.putExtra("extra_type", 0);
                startFadeActivity(intent);
                AnalyticsTracker.onEvent(getMainActivity(), "IwanttobuymerchandisesearchboxClick",
                        "我要买商品搜索框点击");
            }
        });

        getNavigationBarHelper().rightContainer.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightImageView.setVisibility(View.GONE);

        getNavigationBarHelper().rightTextView.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightTextView.setText(getString(R.string.text_my_purchasing_title_right));

        resources = getNavigationBarHelper().rightTextView.getResources();
        metrics = resources.getDisplayMetrics();
        int paddingLeft = DisplayUtil.dip2px(6, metrics.density);
        int paddingRight = DisplayUtil.dip2px(12, metrics.density);
        getNavigationBarHelper().rightTextView.setPadding(paddingLeft, getNavigationBarHelper().rightTextView
                .getPaddingTop(), paddingRight, getNavigationBarHelper().rightTextView
                .getPaddingBottom());
        getNavigationBarHelper().rightTextView.setOnClickListener(getActivityHelper().publishPurchaseClickListener);

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Routes special items by opType. -987 opens the business-card editor with a slide-up; 1 to 3
     * open fixed RMTToolsActivity pages with their own titles; 4 opens the item's own href under
     * the credit-card title; any other value does nothing. The shared intent is built first and
     * used only by cases 1 to 4.
     */
    public void handleOpClick(ProductAdapterBean bean) {
        Intent intent = new Intent(this, RMTToolsActivity.class);

        switch (bean.mOpType) {
            case -987:
                startSlideUpActivity(new Intent(this, BusinessCardEditActivity.class));
                break;
            case 1:
                intent.putExtra("extra_url", RMTToolsActivity.URL_INDEX);
                intent.putExtra("extra_labelTitle", getString(R.string.v2_text_business_app));
                startActivity(intent);
                break;
            case 2:
                intent.putExtra("extra_url", RMTToolsActivity.URL_LOAN);
                intent.putExtra("extra_labelTitle", getString(R.string.text_loan_service));
                startActivity(intent);
                break;
            case 3:
                intent.putExtra("extra_url", RMTToolsActivity.URL_CARD);
                intent.putExtra("extra_labelTitle", getString(R.string.text_credit_card_service));
                startActivity(intent);
                break;
            case 4:
                intent.putExtra("extra_url", bean.mHref);
                intent.putExtra("extra_labelTitle", getString(R.string.text_credit_card_service));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Refreshes the purchase badge whenever a message-count event arrives; a null event is
     * ignored.
     */
    public void onEventMainThread(MessageCountEvent e) {
        if (e != null) {
            updateUnreadBadge();
        }
    }
}
