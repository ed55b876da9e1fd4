/*
 * Shows a two-column grid of products for one product industry, with an ad banner header, inserted
 * ads, a rolling purchase-and-bid text strip and a horizontal strip of sibling industries. When
 * started with the topic-only extra, it lists special-topic entries instead. The industry code
 * comes from initIndustryCode or a user choice and goes through updateIndustry, which relabels the
 * header and reloads; loadData then fetches pages through productCallback or specialTopicListener.
 * The callbacks parse into the productList buffer and post a Runnable to mHandler that edits
 * productAdapter. The loading, isRefresh, pageIndex, noMoreData and emptyRetryCount fields carry
 * paging state between loadData and the callbacks, and the EventBus handlers keep the industry and
 * city in step with other screens.
 */
package com.quadavik.app.mywantbuy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.AdvancedPeopleOrGroupOrProductSearchActivity;
import com.quadavik.BusinessCardEditActivity;
import com.quadavik.CityAndIndustryFilterSearchActivity;
import com.quadavik.IndustryUserListActivity;
import com.quadavik.MainActivity;
import com.quadavik.R;
import com.quadavik.RMTToolsActivity;
import com.quadavik.TabViewShoppingContainerActivity;
import com.quadavik.app.helper.FloatingButtonController;
import com.quadavik.app.industrycontrols.BusinessChooseActivity;
import com.quadavik.app.mywantbuy.popup.IndustryFilterPopup;
import com.quadavik.app.product.ProductEditActivityV2;
import com.quadavik.app.takebusiness.TakeBusinessListActivity;
import com.quadavik.app.timeline.FriendTimelineListActivity;
import com.quadavik.app.timeline.IndustryNewsTimeLineActivity;
import com.quadavik.app.timeline.IndustryTimelineActivity;
import com.quadavik.app.timeline.TimelineListV213Activity;
import com.quadavik.event.IndustryChangeEvent;
import com.quadavik.event.CityChangeEvent;
import com.quadavik.event.PersonIndustryEvent;
import com.quadavik.db.ProductFavoriteLocaleTempStore;
import com.quadavik.view.recyclerview.AbstractRecyclerViewActivity;
import com.quadavik.view.recyclerview.RecyclerItemEvents;
import com.quadavik.view.recyclerview.RecyclerListAdapter;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.adapter.IndustryTagAdapter;
import com.bellatro.client.android.adapter.BannerAdapter;
import com.bellatro.client.android.adapterbean.IndustryItemBean;
import com.bellatro.client.android.adapterbean.LoopTextBean;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.adapterbean.WaterfallNewsBean;
import com.bellatro.client.android.adapterbean.timeline.SpecialBean;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.app.ProductDetailActivity;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.IndustryUniteCodeNew;
import com.bellatro.client.android.entity.constant.PersonIndustry2ProductIndustry;
import com.bellatro.client.android.entity.constant.ProductIndustryConstantNew;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.bellatro.client.android.news.NewsActivity;
import com.bellatro.client.android.news.NewsIndustryListActivity;
import com.bellatro.client.android.pojos.MarketAdBeans;
import com.bellatro.client.android.pojos.PurchaseAndBidLoopTextBeans;
import com.bellatro.client.android.service.ServerConfig;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.view.TagView;
import com.bellatro.client.android.widget.ImageGalleryViewPagerLayout;
import com.bellatro.client.android.widget.PopupFix70Window;
import com.bellatro.client.android.widget.VerticalBannerView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductLineNewActivity extends AbstractRecyclerViewActivity {

    /**
     * Static, so it outlives this instance and is visible to every instance. In normal mode
     * loadData writes the current industry code here, and subNavSearchLayoutClick passes it to the
     * search screen.
     */
    public static String sharedIndustryCode = "";

    @ViewInject(R.id.vertical_banner_top_layout)
    private View verticalBannerLayout;
    @ViewInject(R.id.vertical_banner_top)
    private VerticalBannerView verticalBanner;
    @ViewInject(R.id.subnav_layout)
    private View subNavLayout;

    // recycler view variables
    private RecyclerView industryRecyclerView;
    /**
     * Adapter for the horizontal industry strip. Its beans' selected flags are the strip's
     * selection state, and selectIndustry and loadIndustryList keep them in step with
     * industryCode.
     */
    private IndustryTagAdapter industryAdapter;

    protected String industryCode;
    protected String cityName;
    protected IndustryUniteCodeNew currentIndustry;

    protected View publishTips;

    /**
     * Set true in productCallback.onStart and false in onComplete. While it is true, loadData and
     * the industry and city pickers return early, so a second request cannot overlap a running
     * one.
     */
    private boolean loading;
    /**
     * Mirrors the clearData argument of the latest loadData call. The callbacks read it to decide
     * whether to clear the adapter, reset ads and save the chosen industry, so it must not change
     * while a request is in flight.
     */
    protected boolean isRefresh = false;
    private ImageGalleryViewPagerLayout bannerLayout;
    private PopupWindow industryPopupWindow;
    public LinearLayout headIndustryView;
    public TextView industryHintText;
    private LinearLayout recycleLayout;
    @ViewInject(R.id.vertical_banner_top_group)
    private LinearLayout verticalBannerGroup;
    private BannerAdapter verticalBannerAdapter;
    private ViewGroup loopInfoLayout;
    private ViewGroup emptyLoopLayout;
    /**
     * Last purchase-and-bid entries from a refresh response. A later refresh without that array
     * keeps the old value, because it is only replaced and never cleared.
     */
    private PurchaseAndBidLoopTextBeans loopTextBeans;
    private int bannerMargin;
    private RecyclerListAdapter productAdapter;
    private View publishButton;
    /**
     * Per-page buffer. handleResponse clears it and refills it with the page's promoted and
     * product beans, and the posted Runnable then copies it into productAdapter. It is not the
     * full list shown on screen.
     */
    private final ArrayList<ProductAdapterBean> productList = new ArrayList<>();
    private MarketAdBeans topAdBeans;
    private MarketAdBeans insertAdBeans;
    /**
     * Read from the launch Intent in onCreate before any other setup. It switches the screen
     * between the product feed and the special-topic list, and many methods branch on it.
     */
    private boolean specialTopicOnly = false;

    private final View.OnClickListener publishListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Opens the product editor. getMainActivity supplies the context for the Intent, so
            // the editor is started from whatever getPowerMainActivity returns.
            ProductLineNewActivity.this.startActivity(new Intent(getMainActivity(), ProductEditActivityV2.class));

            // record click number of times publishing product
            AnalyticsTracker.onEvent(getMainActivity(), "MyBusiness_ProductClick_V173", "我的生意_浏览商品_点击发布商品");
        }
    };

    /**
     * True once the server stops giving new products, or once enough empty pages have come back in
     * a row. The delayed auto-loadMore in onComplete checks it so that it stops fetching.
     */
    private boolean noMoreData = false;
    /**
     * Counts consecutive pages that add nothing. A refresh resets it to 1 in onStart, and once it
     * reaches 5 noMoreData is forced true. From 1 that takes five empty results: the counts 1, 2,
     * 3 and 4 keep fetching, and at 5 the check passes.
     */
    private int emptyRetryCount = 0;

    /**
     * Server page number, 1-based. loadData resets it to 1 on a refresh, and handleResponse moves
     * it forward only when the response holds products.
     */
    int pageIndex = 1;

    /**
     * 专题回调
     */
    private final JsonCallback<ApiResponse> specialTopicListener = new JsonCallback<ApiResponse>() {

        // Holds the filtered topics between handleResponse, which fills it, and run, which
        // mHandler executes later. The callback posts itself as that Runnable.
        final ArrayList<SpecialBean> specialBeans = new ArrayList<SpecialBean>();

        public void handleResponse(final ApiResponse response, final ServiceCallback.ResponseInfo responseInfo) throws Exception {

            if (response.isSuccess()) {

                specialBeans.clear();

                List<SpecialBean> beans = SpecialBean.parseList(getMainActivity(), response.data);

                for (SpecialBean bean : beans) {

                    // Keeps only topics whose mSpecialType is 2 or 3. Every other type is skipped
                    // and never reaches the adapter.
                    if (bean.mSpecialType != 3
                            && bean.mSpecialType != 2) {
                        continue;
                    } // end if

                    specialBeans.add(bean);
                } // end for each

                // Posting this callback defers the adapter changes in run to mHandler's thread,
                // instead of making them on the network callback's thread.
                mHandler.post(this);
            } // end if
        }

        @Override
        public void onError(final Exception e) {

            // In the product feed, topic banners are an extra, so a failure there leaves the
            // product list alone. Only the topic-only mode reports the error through onLoadError.
            if (specialTopicOnly) {
                onLoadError(e);
            }
        }

        @Override
        public void onFinish(final ApiResponse response, final ServiceCallback.ResponseInfo responseInfo) throws Exception {
            handleResponse(response, responseInfo);
        }

        @Override
        public void run() {

            // In topic-only mode each response replaces the whole list. In product mode the topics
            // are merged into the products already loaded.
            if (specialTopicOnly) {
                productAdapter.clear();
            }

            for (final SpecialBean bean : specialBeans) {

                if (bean == null) {
                    continue;
                } // end if

                // Turns the server's 1-based row into a 0-based row, and leaves 0 or negative
                // values as they are. For example, mPosition 3 becomes row 2.
                int position = bean.mPosition >= 1 ? (bean.mPosition - 1) : bean.mPosition;

                if (getRecyclerView().getLayoutManager() instanceof GridLayoutManager) {

                    int specialTopicBannerSize = 0;

                    // Counts the topic items already in the adapter, so that every topic inserted
                    // earlier moves the later ones down by one slot.
                    for (final AbstractBaseAdapter.AdapterBean adBean : productAdapter.getData()) {

                        if (adBean instanceof SpecialBean) {
                            specialTopicBannerSize++;
                        } // end if
                    } // end for each

                    // Converts the row into an adapter index. With the 2-column grid, row 2 and
                    // one topic already present give 2 * 2 + 1 = 5. The result is then clamped
                    // into 0 to itemCount, so an index past the end appends.
                    int adapterPosition = ((GridLayoutManager) getRecyclerView().getLayoutManager()).getSpanCount() * position
                            + specialTopicBannerSize;
                    if (adapterPosition < 0) {
                        adapterPosition = 0;
                    } // end if
                    if (adapterPosition >= productAdapter.getItemCount()) {
                        adapterPosition = productAdapter.getItemCount();
                    } // end if
                    // Topics are inserted only when the layout manager is a GridLayoutManager,
                    // which initProductRecyclerView installs. With any other layout manager the
                    // loop adds nothing.
                    productAdapter.addItem(adapterPosition, bean);
                } // end if
            } // end for each

            notifyDataChanged();

            if (specialTopicOnly) {
                // The product path reports completion from productCallback. Topic-only mode has no
                // other callback, so it ends the load here and passes true as the second argument.
                onLoadFinished(isRefresh, true);
            }
        }

    };

    @Override
    public void setFinishOnTouchOutside(boolean finish) {

        super.setFinishOnTouchOutside(finish);
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    private ArrayList<String> industryList = new ArrayList<String>();

    /**
     * 选择行业
     */
    private final View.OnClickListener industryChooseListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {

            // check is loading data
            if (loading) {
                return;
            } // end if

            Intent intent = new Intent(getMainActivity(), BusinessChooseActivity.class);
            // The chooser gets single-choice mode and the current industry as its preselection
            // through industryList. Request code 269 is matched again in onActivityResult.
            intent.putExtra("extra_single_choose", true);
            intent.putStringArrayListExtra("extra_industry_list", industryList);
            intent.putExtra("extra_is_show_empty_product_count_industry_data", false);
            intent.putExtra("extra_type", 2);
            intent.putExtra("extra_is_need_all_industry", false);

            startActivityForResult(intent, 269);
            getMainActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);

            AnalyticsTracker.onEvent(getMainActivity(), "Buy_BrowseCommodity_SwitchClassification_v170", "买_浏览商品_切换分类");
        }
    };

    /**
     * 商品回调
     */
    final ServiceCallback<JSONObject> productCallback = new JsonCallback<JSONObject>() {

        // Entries for the rolling text strip. onComplete rebuilds this list and
        // updateBannerRunnable reads it, and both run on the same callback instance.
        final ArrayList<LoopTextBean> loopTexts = new ArrayList<LoopTextBean>();

        @Override
        public void onStart() {

            loading = true;

            // Each request starts by assuming more data exists. handleResponse or onError then
            // decides whether it ends.
            noMoreData = false;

            if (isRefresh) {
                emptyRetryCount = 1;
            } // end if
        }

        @Override
        public void onComplete() {

            loading = false;

            if (isRefresh) {

                // store select industry for next enter
                getSharedPreferences("productLastSelectIUCode__" + getCurrentUser().uid, Context.MODE_PRIVATE).edit()
                        .putString("productLastSelectIUCode", industryCode).commit();

                // On a refresh, special-topic banners for the same industry are fetched
                // afterwards, and specialTopicListener merges them into the freshly loaded
                // products.
                getAppService().loadSpecialTopicBanners(2, industryCode, specialTopicListener);
            } // end if

            // After 250 ms, a load-more page whose products were all duplicates leaves productList
            // empty. In that case the next page is fetched automatically, unless noMoreData has
            // ended the paging. The delay lets the Runnable posted in handleResponse run first.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    if (!isRefresh && !noMoreData && productList.isEmpty()) {
                        loadMore();
                    } // end if
                }

            }, 250);

            // 刷新方式为第一次或者手动刷新
            if (App20Utils.getCurrentAppId() == 0) {
                // The strip views exist only when initLoopInfoViews ran, that is in the main app
                // and outside topic-only mode. The loopInfoLayout null check keeps
                // updateBannerRunnable from touching views that were never created.
                if (isRefresh && loopTextBeans != null && loopInfoLayout != null) {

                    loopTexts.clear();
                    loopTexts.addAll(buildLoopTextItems(loopTextBeans));

                    mHandler.post(updateBannerRunnable);
                } // end if
            } // end if
        }

        @Override
        public void onError(final Exception e) {

            if (!noMoreData) {
                // Failures count as empty pages. After enough of them noMoreData turns true and
                // paging stops, and an earlier true value is kept as it is.
                noMoreData = emptyRetryCount >= 5;
                emptyRetryCount++;
            } // end if

            onLoadError(e);
        }

        @Override
        public void onFinish(final JSONObject response, final ServiceCallback.ResponseInfo responseInfo) throws Exception {
            handleResponse(response, responseInfo);
        }

        public void handleResponse(final JSONObject response, final ServiceCallback.ResponseInfo responseInfo) throws Exception {

            // Each lookup falls back to an empty object or array, so a response missing any key
            // parses as if that section were empty rather than failing.
            final JSONObject resultObject = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);

            JSONArray adBannerArray = JSONUtils.getJSONArray(resultObject, "adBannerArray", JSONUtils.EMPTY_JSONARRAY);
            JSONArray insertAdArray = JSONUtils.getJSONArray(resultObject, "insertADArray", JSONUtils.EMPTY_JSONARRAY);
            JSONArray promoteArray = JSONUtils.getJSONArray(resultObject, "promoteArray", JSONUtils.EMPTY_JSONARRAY);
            JSONArray productArray = JSONUtils.getJSONArray(resultObject, "productsArray", JSONUtils.EMPTY_JSONARRAY);
            JSONArray purchaseAndBidArray = JSONUtils.getJSONArray(resultObject, "purchaseAndBidLoopText", JSONUtils.EMPTY_JSONARRAY);

            // show tips to users for empty page
            if (productArray.length() == 0 && pageIndex > 3) {
                showToast(getString(R.string.text_list_empty), Toast.LENGTH_SHORT);
            } // end if

            productList.clear();
            if (isRefresh) {

                topAdBeans = null;
                insertAdBeans = null;

                // Top banner URLs without a query string get a width suffix sized to the screen.
                // At 1080 px wide that is "?imageView2/0/w/1080". URLs that already contain "?"
                // are left alone.
                final int screenWidth = getResources().getDisplayMetrics().widthPixels;
                // ad images
                if (JSONUtils.isNotEmpty(adBannerArray)) {

                    topAdBeans = new MarketAdBeans(adBannerArray);

                    for (MarketAdBeans.MarketAdBean topAd : topAdBeans) {

                        if (StringUtils.isNotEmpty(topAd.imgHref) && topAd.imgHref.indexOf("?") == -1) {
                            topAd.imgHref = topAd.imgHref + "?imageView2/0/w/" + screenWidth;
                        } // end if
                    } // end for each
                } // end if

                if (JSONUtils.isNotEmpty(insertAdArray)) {
                    insertAdBeans = new MarketAdBeans(insertAdArray);
                }

                // promote
                if (JSONUtils.isNotEmpty(promoteArray)) {

                    // On a refresh the promoted products go into the buffer first, so they show
                    // above the regular products of page 1.
                    final List<ProductAdapterBean> promoteBeans = ProductAdapterBean.parseList(getMainActivity(),
                            ServerConfig.getInstance().getCurrentUser().uid, promoteArray, 0);
                    productList.addAll(promoteBeans);
                } // end if

                // loop text
                if (JSONUtils.isNotEmpty(purchaseAndBidArray)) {
                    loopTextBeans = new PurchaseAndBidLoopTextBeans(purchaseAndBidArray);
                }

            } // end if

            if (JSONUtils.isNotEmpty(productArray)) {

                final List<ProductAdapterBean> beans = ProductAdapterBean.parseList(getMainActivity(),
                        ServerConfig.getInstance().getCurrentUser().uid, productArray, 0);
                productList.addAll(beans);
            } // end if

            // The page advances only when products came back, so an empty reply asks for the same
            // page again next time.
            if (JSONUtils.isNotEmpty(productArray)) {
                pageIndex++;
            } // end if

            // Computed before duplicates are removed, so it reflects what the server sent. An
            // empty product array ends the paging.
            noMoreData = productList.isEmpty() || JSONUtils.isEmpty(productArray);

            // On a refresh the adapter is about to be cleared, so nothing is compared and null is
            // passed. On load-more, beans already shown are removed from productList.
            ProductAdapterBean.removeDuplicates(isRefresh ? null : productAdapter.getData(), productList);

            // Covers the case where the server sent products but all of them were duplicates.
            // Paging continues until the retry counter reaches 5.
            if (!noMoreData && productList.isEmpty()) {

                noMoreData = emptyRetryCount >= 5;

                emptyRetryCount++;
            } // end if

            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (isRefresh) {
                        // Clearing and refilling happen together in this Runnable, so the adapter
                        // never shows the old and new refresh data mixed.
                        productAdapter.clear();
                    }

                    // adapter
                    productAdapter.addAll(productList);

                    if (isRefresh) {

                        // hot ads
                        if (insertAdBeans != null && !insertAdBeans.isEmpty()) {

                            for (MarketAdBeans.MarketAdBean insertAdItem : insertAdBeans) {

                                if (insertAdItem == null) {
                                    continue;
                                }

                                // framePosition is 1-based and counts items after the products
                                // have been added. For framePosition 3 the ad goes to index 2, and
                                // values below 1 or past the end are clamped to 0 or itemCount.
                                int adapterPosition = insertAdItem.framePosition - 1;
                                if (adapterPosition < 0) {
                                    adapterPosition = 0;
                                } // end if
                                if (adapterPosition > productAdapter.getItemCount()) {
                                    adapterPosition = productAdapter.getItemCount();
                                } // end if

                                // Only image ads are inserted. Any other insert-ad kind is skipped
                                // here.
                                if (insertAdItem.isImage()) {

                                    if (StringUtils.isNotEmpty(insertAdItem.imgHref) && insertAdItem.imgHref.indexOf("?") == -1) {
                                        // Image ads without a query get a fixed 500 by 500 size
                                        // suffix, and URLs that already contain "?" stay
                                        // unchanged.
                                        insertAdItem.imgHref = insertAdItem.imgHref + "?imageView2/1/w/500/h/500";
                                    } // end if

                                    productAdapter.addItem(adapterPosition, insertAdItem);

                                    // The flag flips from false to true after the first show log.
                                    // Later refreshes that reuse the same bean do not log it
                                    // again.
                                    if (insertAdItem != null && !insertAdItem.isSaveAdShowLog) {

                                        // log that the ad was shown
                                        getAppService().saveAdShowLog(insertAdItem.id, null);

                                        insertAdItem.isSaveAdShowLog = !insertAdItem.isSaveAdShowLog;
                                    } // end if
                                } // end if
                            } // end for each
                        } // end if
                    } // end if

                    if (isRefresh) {

                        // update top ads
                        if (topAdBeans != null && !topAdBeans.isEmpty()) {

                            // The banner is sized from the first ad's picture dimensions, so every
                            // ad in the gallery shares that aspect.
                            bannerLayout.setVisibility(View.VISIBLE);

                            bannerLayout.init((AbstractBaseActivity) getMainActivity(), topAdBeans.first().picWidth,
                                    topAdBeans.first().picHeight);
                            bannerLayout.setImageUrls(topAdBeans);
                            bannerLayout.startScroll();

                            // measure the banner when it has not been laid out yet
                            int width = bannerLayout.getWidth();
                            int height = bannerLayout.getHeight();
                            if (width <= 0 || height <= 0) {
                                // Before the first layout the width and height are 0. measure(0,
                                // 0) passes an unspecified spec on both axes, so the measured size
                                // stands in for the real one.
                                bannerLayout.measure(0, 0);
                            } // end if
                            width = width <= 0 ? bannerLayout.getMeasuredWidth() : width;
                            height = height <= 0 ? bannerLayout.getMeasuredHeight() : height;
                            headerSizeHelper.setViewSize(bannerLayout, width, height);
                        } else {
                            bannerLayout.setVisibility(View.GONE);
                        } // end if
                    } // end if

                    boolean isEmpty = productList.isEmpty();
                    if (isRefresh && isEmpty) {
                        // A refresh with no products still counts as non-empty when insert ads
                        // exist, so the empty view does not cover the ads.
                        isEmpty = insertAdBeans == null || insertAdBeans.isEmpty();
                    } // end if

                    notifyDataChanged();

                    onLoadFinished(isRefresh, isEmpty);
                }
            });
        }

        final Runnable updateBannerRunnable = new Runnable() {
            @Override
            public void run() {

                boolean loopIsNew = false;
                // The first run creates the adapter and marks the strip as new. Later runs swap in
                // the data on the same adapter.
                if (verticalBannerAdapter == null) {
                    verticalBannerAdapter = new BannerAdapter(loopTexts);
                    verticalBanner.setAdapter(verticalBannerAdapter);
                    loopIsNew = true;
                } else {
                    verticalBannerAdapter.setData(loopTexts);
                } // end if

                // The scroller is stopped before visibility changes. It is only restarted below
                // when at least two entries exist.
                verticalBanner.stop();

                final boolean isEmpty = loopTexts.isEmpty();

                verticalBannerLayout.setVisibility(isEmpty ? View.GONE : View.VISIBLE);

                emptyLoopLayout.setVisibility(isEmpty ? View.GONE : View.VISIBLE);

                // check is data empty
                if (verticalBannerAdapter.isEmpty() || verticalBannerAdapter.getCount() < 2) {
                    return;
                } // end if

                // check is first load page
                if (loopIsNew) {
                    verticalBanner.startNow();
                } else {
                    verticalBanner.start();
                } // end if
            }
        };
    };

    /**
     * 将采购和竞价的滚动文字两两合成一项
     */
    private List<LoopTextBean> buildLoopTextItems(PurchaseAndBidLoopTextBeans beans) {

        List<LoopTextBean> items = new ArrayList<>();
        // The loop advances i twice per pass, pairing entry i with entry i+1. An item is added
        // only when the second entry exists, so an odd trailing entry is dropped. Five entries
        // give two items, (0,1) and (2,3).
        for (int i = 0; i < beans.size(); i++) {

            LoopTextBean item = new LoopTextBean();
            item.setFirstType(((PurchaseAndBidLoopTextBeans.PurchaseAndBidLoopTextBean) beans.get(i)).type);
            item.setFirstContent(((PurchaseAndBidLoopTextBeans.PurchaseAndBidLoopTextBean) beans.get(i)).content);

            i++;
            if (i < beans.size()) {
                item.setSecondType(((PurchaseAndBidLoopTextBeans.PurchaseAndBidLoopTextBean) beans.get(i)).type);
                item.setSecondContent(((PurchaseAndBidLoopTextBeans.PurchaseAndBidLoopTextBean) beans.get(i)).content);
                items.add(item);
            } // end if
        } // end for

        return items;
    }

    /**
     * 选择行业
     * 
     * @param selectIndustry
     */
    private void selectIndustry(final IndustryItemBean selectIndustry) {

        int index = 0;
        // Clears every selected flag and then marks only beans whose code matches. The match is
        // also smooth-scrolled into view.
        for (final IndustryItemBean industryBean : industryAdapter.getData()) {

            industryBean.selected = false;

            if (industryBean.industry.iuCode.equals(selectIndustry.industry.iuCode)) {
                industryBean.selected = true;
                industryRecyclerView.smoothScrollToPosition(index);
            } // end if

            index++;
        } // end for each

        industryAdapter.notifyDataSetChanged();

        // Ends in updateIndustry, which relabels the header and reloads. Every tap in the strip
        // therefore fetches a fresh page 1.
        updateIndustry(selectIndustry.industry.iuCode);
    }

    /**
     * 选择行业
     * 
     * @param industryCode
     */
    private void selectIndustryByCode(final String industryCode) {

        // The strip is rebuilt around the new code's siblings first, so a code from another parent
        // group is in the list before it is searched for.
        final ArrayList<IndustryItemBean> industryBeans = getIndustryBeans(industryCode);

        // reset industry beans
        industryAdapter.setData(industryBeans);

        int index = 0;
        for (final IndustryItemBean industryBean : industryAdapter.getData()) {

            if (industryBean.industry.iuCode.equals(industryCode)) {

                industryRecyclerView.scrollToPosition(index);

                // If the code is not in the rebuilt list, no bean is selected and updateIndustry
                // is never called, so the screen keeps its old data.
                selectIndustry(industryBean);

                break;
            } // end if

            index++;
        } // end for each

        // The product code is mapped back to a person industry code. When a mapping exists, the
        // shared MainActivity code is updated and other screens are told.
        final String person2ProductIndustryCode = PersonIndustry2ProductIndustry.product2Person(industryCode);
        if (StringUtils.isNotEmpty(person2ProductIndustryCode)) {

            // sync person industry
            MainActivity.currentPersonIUCode = person2ProductIndustryCode;

            // synch change industry to other modules
            EventBus.getDefault().post(
                    new IndustryChangeEvent(ProductLineNewActivity.class.getName(), person2ProductIndustryCode, 0));
        } // end if
    }

    /**
     * 根据行业标识获取行业集合(若产品数量为0，不显示)
     * 
     * 
     * @param industryCode
     * @return ArrayList<IndustryItemBean>
     */
    private ArrayList<IndustryItemBean> getIndustryBeans(final String industryCode) {

        final ArrayList<IndustryItemBean> industryBeans = new ArrayList<IndustryItemBean>();

        // A null code is looked up as an empty string. An unknown code makes iucn null and the
        // method returns an empty list.
        final IndustryUniteCodeNew iucn = ProductIndustryConstantNew.getIndustryUniteCode(industryCode == null ? ""
                : industryCode);
        if (iucn != null) {

            // industry item
            for (final IndustryUniteCodeNew item : ProductIndustryConstantNew.getIndustryCollection(iucn.parentIUCode)) {

                int productCount = ProductIndustryConstantNew.getProductCount(item.iuCode);
                if (productCount <= 0) {
                    continue;
                } // end if

                IndustryItemBean bean = new IndustryItemBean(item);
                industryBeans.add(bean);
            } // end for each
        } // end if

        return industryBeans;
    }

    /**
     * 初始化视图
     */
    private void initViews() {

        // The views are fetched directly with findViewById, including the ones that also carry
        // @ViewInject.
        this.industryRecyclerView = (RecyclerView) this.findViewById(R.id.industry_recyclerview);

        verticalBannerGroup = (LinearLayout) findViewById(R.id.vertical_banner_top_group);
        subNavLayout = findViewById(R.id.subnav_layout);
        recycleLayout = (LinearLayout) findViewById(R.id.recycle_layout);
        headIndustryView = (LinearLayout) findViewById(R.id.item_timeline_v2_top_head_indu_view);
        industryHintText = (TextView) findViewById(R.id.text1);
        publishButton = findViewById(R.id.publish_product);
        publishTips = findViewById(R.id.publish_tips);
        if (specialTopicOnly) {

            // hide publish button & tips
            publishButton.setVisibility(View.GONE);
            publishTips.setVisibility(View.GONE);
        } // end if

        currentIndustry = null;
        cityName = getString(R.string.text_all_city);

        // A nonzero app id hides the search bar, the industry strip area and the banner group.
        if (App20Utils.getCurrentAppId() > 0) {

            subNavLayout.setVisibility(View.GONE);
            recycleLayout.setVisibility(View.GONE);
            verticalBannerGroup.setVisibility(View.GONE);
        } // end if
    }

    /**
     * 更新发布提示
     */
    private void updatePublishTips() {

        // The tips view is hidden first. Only the main app outside topic-only mode shows the guide
        // again, and every other case also hides the publish button.
        publishTips.setVisibility(View.GONE);
        if (App20Utils.getCurrentAppId() == 0 && !specialTopicOnly) {

            DialogClickListeners.showGuideTips(publishTips);
        } else {

            publishButton.setVisibility(View.GONE);
        } // end if
    }

    /**
     * Precedence: the code the screen was given (a shopping tab page's own), then the code saved
     * on the last refresh (falling back to the user's person2ProductCode), then the shared person industry if it maps to a product industry with
     * products, then the person industry's mapping, then the first product industry. Ends by
     * reloading through updateIndustry.
     */
    private void initIndustryCode() {

        // Only the main app outside topic-only mode, with no code given beforehand, consults the
        // saved choice. The user's person2ProductCode is the default when nothing is saved.
        if (App20Utils.getCurrentAppId() == 0 && !specialTopicOnly && StringUtils.isEmpty(industryCode)) {

            industryCode = getSharedPreferences("productLastSelectIUCode__" + getCurrentUser().uid, Context.MODE_PRIVATE).getString("productLastSelectIUCode",
                    getCurrentUser().person2ProductCode);

            // user person industry
            if (MainActivity.useSharedPersonIndustry) {

                final String person2ProductIndustryCode = PersonIndustry2ProductIndustry.person2Product(MainActivity.currentPersonIUCode);
                if (StringUtils.isNotEmpty(person2ProductIndustryCode)) {

                    // The shared person industry wins over the saved choice only when it maps to a
                    // product industry that has products.
                    if (ProductIndustryConstantNew.getProductCount(person2ProductIndustryCode) > 0) {
                        industryCode = person2ProductIndustryCode;
                    } // end if
                } // end if
            } // end if
        } // end if

        // use default industry code
        if (StringUtils.isEmpty(industryCode)) {

            String rootIUCode = MainActivity.currentPersonIUCode;
            if (StringUtils.isEmpty(rootIUCode)) {

                // get current user industry code
                rootIUCode = getCurrentUser().personIUCode;
            } // end if

            final String person2ProductIndustry = PersonIndustry2ProductIndustry.person2Product(rootIUCode);
            if (StringUtils.isNotEmpty(person2ProductIndustry)
                    && ProductIndustryConstantNew.getProductCount(person2ProductIndustry) > 0) {
                industryCode = person2ProductIndustry;
            } else {

                // default industry
                industryCode = ProductIndustryConstantNew.getFirstStringUniteCode();
            } // end if
        } // end if

        // A two-character code is replaced with the first entry that
        // ProductIndustryConstantNew.list returns for it. When that list is null or empty, the
        // code is kept.
        if (!StringUtils.isEmpty(industryCode) && industryCode.length() == 2) {

            IndustryUniteCodeNew[] iucns = ProductIndustryConstantNew.list(industryCode);
            if (iucns != null && iucns.length > 0) {
                industryCode = iucns[0].iuCode;
            } // end if
        } // end if

        updateIndustry(industryCode);
    }

    private final void initLoopInfoViews() {

        // Two separate containers are used: the loop view goes into the vertical banner group, and
        // the empty placeholder becomes a header of the product list.
        loopInfoLayout = new FrameLayout(this);
        emptyLoopLayout = new FrameLayout(this);

        View loopView = getLayoutInflater().inflate(R.layout.item_loop_purchase_and_bid_info, null, false);
        loopInfoLayout.addView(loopView);

        // ViewUtils.inject(this, view) resolves this activity's @ViewInject fields by searching
        // the given container. The second call comes after the loop view is inside loopInfoLayout.
        ViewUtils.inject(this, emptyLoopLayout);
        getLayoutInflater().inflate(R.layout.item_loop_purchase_and_bid_empty, emptyLoopLayout, true);

        ViewUtils.inject(this, loopInfoLayout);

        verticalBannerGroup.addView(loopInfoLayout);

        // This relies on verticalBannerGroup, which initViews sets, so initViews must run first.
        getRecyclerView().addHeaderView(emptyLoopLayout);
    }

    private final void initIndustryRecycler() {

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        industryRecyclerView.setLayoutManager(layoutManager);

        // Starts with null data. loadIndustryList fills it later, which requires this adapter to
        // exist before that call.
        industryAdapter = new IndustryTagAdapter(this, null);
        industryRecyclerView.setAdapter(industryAdapter);

        industryAdapter.setOnItemClickListener(new IndustryTagAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // The clicked bean comes from the view's tag rather than the position argument, so
                // the tag must be set under R.id.tag_bean when the item is bound.
                final IndustryItemBean bean = (IndustryItemBean) view.getTag(R.id.tag_bean);

                selectIndustry(bean);
            }
        });
    }

    private void loadIndustryList() {

        ArrayList<IndustryItemBean> industryBeans = new ArrayList<IndustryItemBean>();

        if (specialTopicOnly) {

            // Topic-only mode lists top-level industries that have at least one special topic,
            // ordered by their topic sort field.
            for (final IndustryUniteCodeNew iucn : ProductIndustryConstantNew.getFirstIndustryCollection()) {

                if (iucn.specialTopicCount > 0) {
                    industryBeans.add(new IndustryItemBean(iucn));
                }
            } // end for each

            Collections.sort(industryBeans, new Comparator<IndustryItemBean>() {

                @Override
                public int compare(IndustryItemBean item, IndustryItemBean item2) {

                    return Integer.valueOf(item.industry._flag_temp_sort_for_special_topic).compareTo(
                            Integer.valueOf(item2.industry._flag_temp_sort_for_special_topic));
                }

            });
        } else {
            industryBeans = getIndustryBeans(industryCode);
        }

        if (!industryBeans.isEmpty()) {

            // Topic-only mode skips initIndustryCode, so the code is null here and the first
            // listed industry becomes the current one.
            if (industryCode == null) {
                industryCode = industryBeans.get(0).industry.iuCode;
            }

            int index = 0;
            for (IndustryItemBean item : industryBeans) {

                // The first bean matching the current code is marked selected and scrolled to. If
                // none matches, nothing is selected.
                if (item.industry.iuCode.equals(industryCode)) {

                    item.selected = true;
                    industryRecyclerView.scrollToPosition(index);
                    break;
                } // end if

                index++;
            } // end for each
        } // end if

        industryAdapter.setData(industryBeans);
        industryAdapter.notifyDataSetChanged();
    }

    protected final void initBannerLayout() {

        // A 2 dp margin converted with the screen density, about 6 px at density 3.
        // initProductRecyclerView reuses it as negative padding.
        bannerMargin = DisplayUtil.dip2px(2, getResources().getDisplayMetrics().density);

        // init banner laoyut
        final FrameLayout bannerParentLayout = new FrameLayout(this);
        bannerLayout = new ImageGalleryViewPagerLayout(this);
        // Adding the banner to a FrameLayout without params gives it FrameLayout.LayoutParams,
        // which are MarginLayoutParams, so the cast on the next line holds.
        bannerParentLayout.addView(bannerLayout);

        ((ViewGroup.MarginLayoutParams) bannerLayout.getLayoutParams()).setMargins(bannerMargin, 0, bannerMargin, bannerMargin);

        getRecyclerView().addHeaderView(bannerParentLayout);
    }

    public void initProductRecyclerView() {

        headIndustryView.setOnClickListener(industryChooseListener);

        // The negative horizontal padding cancels the banner's side margins, pulling the grid out
        // by the same bannerMargin.
        getRecyclerView().setPadding(-bannerMargin, 0, -bannerMargin, 0);
        // Two columns. specialTopicListener multiplies its row positions by this span count.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);

        getRecyclerView().setLayoutManager(layoutManager);
        getRecyclerView().setItemAnimator(new DefaultItemAnimator());
        getRecyclerView().setItemAnimator(new DefaultItemAnimator());

        if (specialTopicOnly) {

            productAdapter = new RecyclerListAdapter(this, null, true);
        } else {

            productAdapter = new RecyclerListAdapter(this, null);
        } // end if

        setRecyclerAdapter(productAdapter);

        // The main app drives the floating publish button from this screen's own button. Hosted
        // apps use the publish view of a TabViewShoppingContainerActivity parent when there is
        // one, and topic-only mode has no floating button.
        if (App20Utils.getCurrentAppId() == 0) {

            if (!specialTopicOnly) {
                setFloatingButtonController(new FloatingButtonController(this, publishButton));
            }

        } else {

            if (!specialTopicOnly) {
                Activity parent = getParent();
                if (parent != null && parent instanceof TabViewShoppingContainerActivity) {
                    TabViewShoppingContainerActivity containerActivity = (TabViewShoppingContainerActivity) parent;
                    setFloatingButtonController(new FloatingButtonController(this, containerActivity.publishProductView));
                }
            }
        }

        productAdapter.setOnItemClickListener(new RecyclerItemEvents.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, AbstractBaseAdapter.AdapterBean adapterBean) {

                if (adapterBean == null) {
                    return;
                }

                // News cards open the news screen for the parent of the user's person industry
                // when that parent's code is a number below 15. Otherwise they open the industry
                // list to pick one.
                if (adapterBean instanceof WaterfallNewsBean) {

                    IndustryUniteCode iuc = UserIndustryConstant.getIndustryUniteCode(getCurrentUser().personIUCode);
                    if (iuc != null) {

                        IndustryUniteCode iuc2 = UserIndustryConstant.getIndustryUniteCode(iuc.parentIUCode);
                        if (StringUtils.isNotEmpty(iuc2) && Integer.valueOf(iuc2.iuCode).intValue() < 15) {

                            startActivity(new Intent(getMainActivity(), NewsActivity.class).putExtra("extra_industryId", Integer.parseInt(iuc2.iuCode)));
                            return;
                        } // end if
                    } // end if

                    // goto select industry page
                    startActivity(new Intent(getMainActivity(), NewsIndustryListActivity.class));
                } else if (adapterBean instanceof MarketAdBeans.MarketAdBean) {

                    getActivityHelper().prepareMarketAdClick();

                    final MarketAdBeans.MarketAdBean bean = (MarketAdBeans.MarketAdBean) adapterBean;
                    getActivityHelper().handleMarketAdClick(bean);
                } else if (adapterBean instanceof ProductAdapterBean) {

                    final ProductAdapterBean bean = (ProductAdapterBean) adapterBean;
                    // Products with a positive mOpType or -987 are shortcuts handled by
                    // handleOpType, not product detail pages.
                    if (bean.mOpType > 0 || bean.mOpType == -987) {

                        handleOpType(bean);

                        // 广告位点击量统计
                        AnalyticsTracker.onEvent(getMainActivity(), "AdvertisementClick", "广告位点击");

                        return;
                    } // end if

                    // Detail opens only when the product id is positive and the owner uid is not
                    // -1. Other products do nothing on tap.
                    if (bean.mId > 0 && bean.mUid != -1L) {

                        final Intent intent = new Intent();
                        intent.setClass(getMainActivity(), ProductDetailActivity.class);
                        intent.putExtra("extra_friendUid", bean.mUid);
                        intent.putExtra("extra_productId", bean.mId);
                        intent.putExtra("extra_industryUnionCode", bean.mPersonIUCode);

                        intent.putExtra("Base_Extra_ParentSearchListResultBackStatisticsBean", bean.mSearchListResultBackStatisticsBean);

                        startActivity(intent);
                    } // end if
                }

                // A separate if, not part of the chain above, so topic items reach it. Their link
                // and id are put on the view's tags for the shared topic listener to read.
                if (adapterBean instanceof SpecialBean) {

                    final SpecialBean specialBean = (SpecialBean) adapterBean;

                    view.setTag(R.id.tag_link, specialBean.mSpecialLinkUrl);
                    view.setTag(R.id.tag_id, specialBean.mId);
                    getActivityHelper().specialTopicClickListener.onClick(view);
                } // end if
            }
        });

        // add listener
        publishButton.setOnClickListener(publishListener);
    }

    protected void updateIndustry(final String industryCode) {

        // The parameter shadows the field. The field is updated only after the header text, just
        // before reload.
        currentIndustry = ProductIndustryConstantNew.getIndustryUniteCode(industryCode);

        String industryName = "";
        // An unknown code shows a fixed label, and industryList then keeps its previous single
        // entry.
        if (currentIndustry == null) {
            industryName = "全部";
        } else {
            industryName = currentIndustry.name;

            industryList.clear();
            industryList.add(currentIndustry.iuCode);
        }

        String nText = getString(R.string.text_you_visit_n_industry_product, industryName);
        SpannableString spanText = new SpannableString(nText);
        // Colors only the industry name inside the formatted hint, from the first place the name
        // occurs to its end.
        int textStartIndex = nText.indexOf(industryName);
        int textStopIndez = textStartIndex + industryName.length();
        spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.trend_name_color)), textStartIndex, textStopIndez, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        industryHintText.setText(spanText);

        this.industryCode = industryCode;

        reload();
    }

    public final void setCityName(final String city) {
        // An empty city becomes the all-cities label. A reload happens only when the normalized
        // name actually changes.
        final String newCityName = StringUtils.isEmpty(city) ? getString(R.string.text_all_city) : city;

        // update city name
        // refresh page on the condition
        if (!newCityName.equals(cityName)) {
            cityName = newCityName;
            reload();
        }
    }

    @Override
    protected boolean isEmptyViewEnabled() {

        // The empty view is suppressed on a refresh that has top ads, so the banner stays visible
        // even with no products.
        return !(isRefresh && topAdBeans != null && !topAdBeans.isEmpty()) && super.isEmptyViewEnabled();
    }

    @Override
    public void loadData(final boolean clearData) {

        // Topic-only mode feeds the current code to industryList. The product feed publishes it
        // through sharedIndustryCode for the search screen.
        if (specialTopicOnly) {

            industryList.clear();
            industryList.add(industryCode);
        } else {
            sharedIndustryCode = industryCode;
        }

        // A call made while a request is running is dropped, including its clearData value.
        if (loading) {
            return;
        }

        isRefresh = clearData;
        if (isRefresh) {
            pageIndex = 1;

            // A refresh starts again from page 1 and hides the paging footer until more pages
            // load.
            footerView.setVisibility(View.GONE);
        } // end if

        onLoadStart(isRefresh);

        if (specialTopicOnly) {

            getAppService().loadSpecialTopicList(1, 2, industryCode, specialTopicListener);
        } else {

            // Requests 20 products per page for pageIndex, using the current industry code and the
            // user's demand value. Results go to productCallback.
            ServerConfig.getInstance().loadProductList(20, pageIndex, industryCode, "", ServerConfig.getInstance().getCurrentUser().demand, false, industryCode, productCallback);
        } // end if
    }

    public void handleOpType(ProductAdapterBean adapterBean) {

        Intent toolsIntent = new Intent(getMainActivity(), RMTToolsActivity.class);

        // Op types 1 to 3 open fixed tool pages, type 4 opens the bean's own mHref, and -987 opens
        // business card editing. Any other value does nothing.
        switch (adapterBean.mOpType) {

            case 1:
                toolsIntent.putExtra("extra_url", RMTToolsActivity.URL_INDEX);
                toolsIntent.putExtra("extra_labelTitle", getString(R.string.v2_text_business_app));

                startActivity(toolsIntent);
                break;

            case 2:
                toolsIntent.putExtra("extra_url", RMTToolsActivity.URL_LOAN);
                toolsIntent.putExtra("extra_labelTitle", getString(R.string.text_loan_service));

                startActivity(toolsIntent);
                break;

            case 3:
                toolsIntent.putExtra("extra_url", RMTToolsActivity.URL_CARD);
                toolsIntent.putExtra("extra_labelTitle", getString(R.string.text_credit_card_service));

                startActivity(toolsIntent);
                break;

            case 4:
                toolsIntent.putExtra("extra_url", adapterBean.mHref);
                toolsIntent.putExtra("extra_labelTitle", getString(R.string.text_credit_card_service));

                startActivity(toolsIntent);
                break;

            case -987:

                startSlideUpActivity(new Intent(getMainActivity(), BusinessCardEditActivity.class));
                break;
        } // end switch
    }

    /**
     * 我要买-申请接标
     * 
     * @param view
     */
    @OnClick({ R.id.topbar_right_text_button, R.id.topbar_right_multi_image_button })
    public void goToTakeBusinessListClick(View view) {

        Intent goToTakeBusinessIntent = new Intent(getMainActivity(), TakeBusinessListActivity.class);
        goToTakeBusinessIntent.putExtra("extra_iu_code", industryCode);
        startActivity(goToTakeBusinessIntent);

        // 浏览商品_抢单报价入口点击
        getAppService().saveClickLog("click_toBid_in_viewProduct", "浏览商品抢单报价入口点击", 0, 0L, 0, null, null);
    }

    /**
     * 显示行业过滤
     */
    private void showFilterPopup() {

        // The filter is refused while data loads, because a selection would start an overlapping
        // reload.
        if (isLoadingData()) {

            getActivityHelper().showToastMessage(R.string.text_wait_for_data_load_complete);
            return;
        } // end if

        if (specialTopicOnly) {

            // The topic-only popup is built once and cached in industryPopupWindow. Later calls
            // only refresh its title and selected tag.
            if (industryPopupWindow == null) {

                final PopupWindow popupWindow = new PopupFix70Window(getLayoutInflater().inflate(R.layout.pop_view_special_topic_filter, null, false), ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, true);

                final TagView tagView = (TagView) popupWindow.getContentView().findViewById(R.id.tagview);

                // special topic industry list
                final ArrayList<IndustryUniteCodeNew> iucnList = new ArrayList<IndustryUniteCodeNew>();
                for (final IndustryUniteCodeNew iucn : ProductIndustryConstantNew.getFirstIndustryCollection()) {

                    if (iucn == null) {
                        continue;
                    } // end if

                    if (iucn.specialTopicCount > 0) {
                        iucnList.add(iucn);
                    } // end if
                } // end for each

                Collections.sort(iucnList, new Comparator<IndustryUniteCodeNew>() {

                    @Override
                    public int compare(IndustryUniteCodeNew iucn, IndustryUniteCodeNew iucn2) {
                        return Integer.valueOf(iucn._flag_temp_sort_for_special_topic).compareTo(Integer.valueOf(iucn2._flag_temp_sort_for_special_topic));
                    }

                });

                tagView.setProductIndustryUniteCodeDataAndOnTagItemClickListener(iucnList, industryCode, new TagView.OnTagItemClickListener() {

                    @Override
                    public void onTagItemClick(String iuCode, int position) {

                        int index = 0;
                        // The tag's code is looked up in the strip's adapter. A code that is not
                        // in the strip just closes the popup without changing the industry.
                        for (final IndustryItemBean industryBean : industryAdapter.getData()) {

                            if (industryBean.industry.iuCode.equals(iuCode)) {

                                industryRecyclerView.smoothScrollToPosition(index);

                                selectIndustry(industryBean);

                                break;
                            } // end if

                            index++;
                        } // end for each

                        industryPopupWindow.dismiss();
                    }
                });

                popupWindow.getContentView().findViewById(R.id.text_cancel).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        industryPopupWindow.dismiss();
                    }
                });

                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                // A background drawable is set together with outside-touchable, so touches outside
                // the popup can dismiss it.
                popupWindow.setBackgroundDrawable(new ColorDrawable());
                popupWindow.setAnimationStyle(R.style.popupWindowFadeAnimation);

                industryPopupWindow = popupWindow;
            } // end if

            final TextView titleView = (TextView) industryPopupWindow.getContentView().findViewById(R.id.text_title);
            titleView.setText("");

            final IndustryUniteCodeNew iucn = ProductIndustryConstantNew.getIndustryUniteCode(industryCode);
            if (iucn != null) {
                titleView.setText(iucn.name);
            }

            final TagView tagView = (TagView) industryPopupWindow.getContentView().findViewById(R.id.tagview);
            tagView.setProductOrPersonIndustryUniteCodeDataSelectUI(industryCode);

            industryPopupWindow.showAsDropDown(getNavigationBarHelper().navigationBarLayout);

        } else {

            // The product feed uses IndustryFilterPopup anchored under the search bar, preselected
            // through industryList. A choice goes through selectIndustryByCode.
            IndustryFilterPopup.Builder.with(this).setAnchorView(subNavLayout).setIndustryList(industryList).setOnIndustrySelectListener(new IndustryFilterPopup.OnIndustrySelectListener() {

                @Override
                public void onIndustrySelected(final String industryCode) {

                    selectIndustryByCode(industryCode);
                }

            }).build().show();
        }
    }

    /**
     * 选择城市
     */
    private final View.OnClickListener cityFilterListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {

            // check is loading data
            if (loading) {
                return;
            } // end if

            final Intent intent = new Intent(getMainActivity(), CityAndIndustryFilterSearchActivity.class);
            // Opens the city picker with the current city and a hot list holding only the
            // all-cities option, under request code 213.
            intent.putExtra("extra_chooseType", 1);
            intent.putExtra("extra_cityName", cityName);

            String[] optionTopHotCityArray = new String[1];
            optionTopHotCityArray[0] = getString(R.string.text_all_city);

            intent.putExtra("extra_optionTopHotCityArray", optionTopHotCityArray);

            startActivityForResult(intent, 213);
            getMainActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);

            AnalyticsTracker.onEvent(getMainActivity(), "CommodityOptionsClickcity", "商品城市选项点击");
            AnalyticsTracker.onEvent(getMainActivity(), "Buy_BrowseCommodity_SwitchCity_v170", "买_浏览商品_切换城市");
        }
    };

    @OnClick(R.id.text_popup_filter)
    public void topHeadProductIndustryPopSelectWindow(View view) {

        showFilterPopup();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {

        super.onActivityResult(requestCode, resultCode, resultIntent);

        if (App20Utils.getCurrentAppId() == 0 && requestCode == 269 && resultCode == RESULT_OK) {

            resultIntent.getStringExtra("extra_industry_code");
        }
    }

    @Override
    public Activity getMainActivity() {

        return getPowerMainActivity();
    }

    /**
     * 选择搜索的行业
     * 
     * @param industryEvent
     */
    public void onEventMainThread(IndustryChangeEvent industryEvent) {

        // Hosted apps ignore industry changes from other screens.
        if (App20Utils.getCurrentAppId() > 0) {
            return;
        } // end if

        if (industryEvent == null) {
            return;
        } // end if

        // Only changes from the timeline, news timeline and user-list screens are followed. Events
        // from elsewhere, including this class's own posts, are ignored.
        if (IndustryTimelineActivity.class.getName().equals(industryEvent.source)
                || FriendTimelineListActivity.class.getName().equals(industryEvent.source)
                || IndustryNewsTimeLineActivity.class.getName().equals(industryEvent.source)
                || IndustryUserListActivity.class.getName().equals(industryEvent.source)
                || TimelineListV213Activity.class.getName().equals(industryEvent.source)) {

            String iuCode = industryEvent.iuCode;
            if (StringUtils.isEmpty(iuCode)) {
                return;
            }

            final String person2ProductIndustryCode = PersonIndustry2ProductIndustry.person2Product(iuCode);
            if (StringUtils.isNotEmpty(person2ProductIndustryCode)) {
                // The person code must map to a product industry with products before the screen
                // switches to it.
                if (ProductIndustryConstantNew.getProductCount(person2ProductIndustryCode) > 0) {
                    selectIndustryByCode(person2ProductIndustryCode);
                }
            } // end if
        } // end if
    }

    /**
     * Person行业改变
     * 
     * @param personEvent
     */
    public void onEventMainThread(PersonIndustryEvent personEvent) {

        if (App20Utils.getCurrentAppId() > 0) {
            return;
        } // end if

        if (personEvent == null) {
            return;
        } // end if

        // The event's code only triggers the update. The industry applied comes from the current
        // user's product code.
        if (StringUtils.isNotEmpty(personEvent.iuCode)) {

            final String personIndustryCode = getCurrentUser().getProductIUCode();
            if (StringUtils.isNotEmpty(personIndustryCode)) {

                if (ProductIndustryConstantNew.getProductCount(personIndustryCode) > 0) {
                    selectIndustryByCode(personIndustryCode);
                }
            } // end if
        } // end if
    }

    /**
     * 城市变化监听
     * 
     * @param cityEvent
     */
    public void onEventMainThread(CityChangeEvent cityEvent) {

        if (App20Utils.getCurrentAppId() > 0) {
            return;
        } // end if

        // isFor(this) filters out city events aimed at other screens.
        if (cityEvent != null && cityEvent.isFor(this)) {

            setCityName(cityEvent.cityName);
            reload();
        } // end if
    }

    @Override
    protected String getEmptyHintText() {

        if (specialTopicOnly) {
            return getString(R.string.text_no_have_industry_special_topic_data);
        } else {
            return getString(R.string.text_no_have_industry_product_data);
        } // end if
    }

    @Override
    protected View createEmptyView() {

        View emptyView = null;

        // Topic-only mode builds its own empty view with topic text and an order-empty icon. The
        // feed uses the base class view.
        if (specialTopicOnly) {

            emptyView = getHintEmptyView();

            TextView emptyHintView = (TextView) emptyView.findViewById(R.id.text_hint);
            emptyHintView.setText(getEmptyHintText());

            ImageView emptyImageView = (ImageView) emptyView.findViewById(R.id.image_hint);
            emptyImageView.setImageResource(R.drawable.icon_order_empty);
        } else {

            emptyView = super.createEmptyView();
        } // end if

        return emptyView;
    }

    @OnClick(R.id.subnav_layout)
    public void subNavSearchLayoutClick(View view) {

        final Intent intent = new Intent(getMainActivity(), AdvancedPeopleOrGroupOrProductSearchActivity.class);
        intent.putExtra("extra_type_search", 3);
        // Passes the static shared code, which loadData last set in product mode.
        intent.putExtra("extra_product_line_industry_code", sharedIndustryCode);
        startFadeActivity(intent);

        AnalyticsTracker.onEvent(getMainActivity(), "IwanttobuymerchandisesearchboxClick", "我要买商品搜索框点击");
        AnalyticsTracker.onEvent(getMainActivity(), "Buy_BrowseCommodity_Search_v170", "买_浏览商品_搜索");
    }

    @Override
    protected void onPause() {

        super.onPause();

        // store favorite data
        ProductFavoriteLocaleTempStore.saveToLocal();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is set before super.onCreate, so it is already in place while the base class
        // initializes.
        super.setContentView(R.layout.product_line_activity_new);

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The topic-only flag must be read before initViews, which hides the publish views based
        // on it.
        specialTopicOnly = intent.getBooleanExtra("extra_BooleanIsSpecialTopicOnly", specialTopicOnly);

        this.initViews();

        // industry head view
        this.headIndustryView.setVisibility(View.GONE);

        // check is specail topic only
        if (!specialTopicOnly) {

            // Runs after initViews because updateIndustry writes the hint text that initViews
            // looks up.
            this.initIndustryCode();
            if (App20Utils.getCurrentAppId() == 0) {
                this.initLoopInfoViews();
            }
        } // end if

        this.initBannerLayout();
        // The industry strip adapter must exist before loadIndustryList fills it further down.
        this.initIndustryRecycler();
        this.initProductRecyclerView();

        this.updatePublishTips();

        loadIndustryList();

        // With no parent activity the screen is standalone: it shows its own title and back button
        // and hides the search bar. Inside a tab host its navigation bar is hidden instead.
        if (getParent() == null) {

            getNavigationBarHelper().titleText.setText(R.string.text_my_want_Proxy);
            getNavigationBarHelper().showBackButton();

            // hide the right button
            getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);

            subNavLayout.setVisibility(View.GONE);
        } else {

            getNavigationBarHelper().navigationBarLayout.setVisibility(View.GONE);
        } // end if
    }
}
