/*
 * Shows a refreshable, paged list of purchase requests filtered by industry codes, with a
 * horizontal row of industry tags and a collapsible header above it. Industry choices arrive from
 * three places: tapping a tag, picking from the popup, or a CategoryChangedEvent. Each one
 * rewrites selectedIuCode, rebuilds or re-highlights the tag list, and sends a code array to
 * loadPurchases. loadPurchases keeps the paging cursor in currentTime and the active filter in
 * currentCodes, which loadData reuses. Swipes on the list expand or collapse the header, and
 * adjustTopMargin keeps the bottom layout's negative margin equal to the header's height.
 */
package com.quadavik.app.takebusiness;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.MainActivity;
import com.quadavik.R;
import com.quadavik.app.common.ProductListScrollListener;
import com.quadavik.app.industrycontrols.BusinessChooseActivity;
import com.quadavik.app.mywantbuy.ProductLineNewActivity;
import com.quadavik.app.purchase.PublishPurchaseActivity;
import com.quadavik.event.CategoryChangedEvent;
import com.quadavik.event.IndustryChangeEvent;
import com.quadavik.event.PurchaseBidCountEvent;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.IndustryTagAdapter;
import com.bellatro.client.android.adapter.PurchaseListAdapter;
import com.bellatro.client.android.adapterbean.IndustryItemBean;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.event.MessageCountEvent;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.entity.constant.IndustryUniteCodeNew;
import com.bellatro.client.android.entity.constant.PersonIndustry2ProductIndustry;
import com.bellatro.client.android.entity.constant.ProductIndustryConstantNew;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServerConfig;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.User;
import com.bellatro.client.android.view.MReLativeLayout;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class TakeBusinessListActivity extends com.bellatro.client.android.app.AbstractListActivity {
    /**
     * Built in initView and then read by every network callback and by the bid-count event
     * handler, so initView must run before any load.
     */
    private PurchaseListAdapter adapter;
    /**
     * Paging cursor sent with each list request: 0 on a refresh, otherwise the value taken from
     * the previous response.
     */
    private long currentTime;
    /**
     * The flag from the latest loadPurchases call; run() reads it to decide whether to clear the
     * adapter and reset counters.
     */
    private boolean refreshing;
    @ViewInject(R.id.include_nav)
    private View includeNav;
    @ViewInject(R.id.ln_top_view)
    private View topView;
    @ViewInject(R.id.ln_layout)
    private LinearLayout bottomLayout;
    @ViewInject(R.id.re_layout_container)
    private MReLativeLayout containerLayout;
    @ViewInject(R.id.ln_main)
    private LinearLayout mainLayout;
    @ViewInject(R.id.tx_main)
    private TextView mainText;
    @ViewInject(R.id.publish_purchase)
    private View publishPurchaseView;
    @ViewInject(R.id.publish_tips)
    private View publishTipsView;

    @ViewInject(R.id.industry_recyclerview)
    private RecyclerView industryRecyclerView;
    private IndustryTagAdapter industryAdapter;
    /**
     * The industry code currently focused: taken from the launch intent, defaulted from the major
     * codes, or replaced by tag, popup and event handlers.
     */
    private String selectedIuCode;

    private void initView() {
        DialogClickListeners.initTipsView(publishTipsView);
        // The buttons are configured only when the navigation bar has a title view; the two side
        // buttons are then given the same 88dp width.
        if (getNavigationBarHelper().titleView != null) {
            getNavigationBarHelper().titleView.setText(R.string.text_take_business_and_publish_price);
            getNavigationBarHelper().initButtons();
            getNavigationBarHelper().setRightButton(getString(R.string.text_my_purchase_bid_price), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    startActivity(new Intent(getMainActivity(), MyTakeBusinessListActivity.class));
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            ViewGroup.LayoutParams leftParams = getNavigationBarHelper().leftButton.getLayoutParams();
            leftParams.width = com.bellatro.android.util.DisplayUtil.dip2px(88, getResources().getDisplayMetrics().density);
            getNavigationBarHelper().leftButton.setLayoutParams(leftParams);
            ViewGroup.LayoutParams rightParams = getNavigationBarHelper().rightButton.getLayoutParams();
            rightParams.width = DisplayUtil.dip2px(88, getResources().getDisplayMetrics().density);
            getNavigationBarHelper().rightButton.setLayoutParams(rightParams);
        }
        mainLayout.setOnClickListener(chooseClickListener);

        // The adapter must exist before the touch and scroll listeners can trigger loads that fill
        // it.
        adapter = new PurchaseListAdapter(this, getListView());
        setListAdapter(adapter);

        getListView().setOnItemClickListener(getActivityHelper().itemClickListener);
        // The touch listener only watches vertical swipes and returns false, so item clicks and
        // scrolling still reach the list.
        getListView().setOnTouchListener(touchListener);
        setOnScrollListener(new ProductListScrollListener(this, publishPurchaseView));

        publishPurchaseView.setOnClickListener(publishClickListener);

        // Read before initIndustryRecycler and loadMajorIndustries, which treat an empty value as
        // "no code passed" and may replace it with the first major code.
        selectedIuCode = getIntent().getStringExtra("extra_iu_code");
        publishTipsView.setVisibility(View.GONE);

        // 初始化标签
        initIndustryRecycler();
        // Called during onCreate, possibly before layout, so adjustTopMargin falls back to a
        // manual measure when the header height is not yet known.
        adjustTopMargin();
    }

    /**
     * Marks the given tag as the only selected one, moves it to index 1, and reloads the list with
     * the user's full major-code array rather than the tag's own code.
     */
    private void selectIndustry(IndustryItemBean industryItem) {
        // 更新标签选中状态
        int tagIndex = 0;
        for (IndustryItemBean tagItem : industryAdapter.getItems()) {
            tagItem.selected = false;
            if (tagItem.industry.iuCode.equals(industryItem.industry.iuCode)) {
                tagItem.selected = true;
                // 交换到第二的位置
                Collections.swap(industryAdapter.getItems(), 1, tagIndex);
            }
            tagIndex++;
        }
        // 刷新列表
        loadPurchases(true, getCurrentUser().getMajorBusinessArray());
        // 刷新标签滑动
        industryAdapter.notifyDataSetChanged();
        industryRecyclerView.smoothScrollToPosition(0);
    }

    /**
     * Selects one tag and reloads through saveRecentIndustry with only that tag's code. With
     * checkedOnly the tag is swapped to index 1 and the row scrolls to the start (popup path).
     * Without it, positions stay the same and the row scrolls to the tapped tag (tap path).
     */
    private void highlightIndustry(IndustryItemBean industryItem, boolean checkedOnly) {
        // 更新标签选中状态
        ArrayList<IndustryItemBean> industryItems = industryAdapter.getItems();
        int tagIndex = 0;
        for (IndustryItemBean tagItem : industryItems) {
            tagItem.selected = false;
            if (tagItem.industry.iuCode.equals(industryItem.industry.iuCode)) {
                tagItem.selected = true;
                // Example: the popup picks the tag at index 4, so it swaps with index 1, and the
                // later scroll to 0 shows it next to the leading "my major business" tag.
                if (checkedOnly) {
                    // 交换到第二的位置
                    Collections.swap(industryItems, 1, tagIndex);
                } else {
                    industryRecyclerView.smoothScrollToPosition(tagIndex);
                }
            }
            tagIndex++;
        }
        // This always passes isMajor true, so the list is filtered to this single code unless the
        // lookup fails to find it.
        saveRecentIndustry(industryItem.industry.iuCode,true);
        if (checkedOnly) {
            industryRecyclerView.smoothScrollToPosition(0);
        }
        // 刷新标签滑动
        industryAdapter.setItems(industryItems);
        industryAdapter.notifyDataSetChanged();

    }

    /**
     * 记录最近使用的行业编码并刷新列表
     * @param iuCode 行业编码
     * @param isMajor true 时只按该行业筛选，否则按主营行业筛选
     */
    private void saveRecentIndustry(String iuCode,boolean isMajor){
        // An empty or null code does nothing at all: no load and no change to the recent list.
        if(!TextUtils.isEmpty(iuCode)){
            IndustryUniteCodeNew indistry = ProductIndustryConstantNew.getIndustryUniteCode(iuCode);
            // A code that the industry table does not know falls back to a refresh with the user's
            // major codes, and it is not recorded as recent.
            if(indistry ==null){
                //如果不存在的行业编码，那么就丢弃
                loadPurchases(true, getCurrentUser().getMajorBusinessArray());
                return;
            }
            // 记录最近使用行业
            for(String item :recentCodes){
                if(item.equals(iuCode)){
                    recentCodes.remove(item);
                    break;
                }
            }
            // Newest first. Example: recent [A, B] and code B gives [B, A].
            recentCodes.add(0,iuCode);
            JSONArray recentJson = new JSONArray();
            for(int i = 0;i<recentCodes.size();i++){
                recentJson.put(recentCodes.get(i));
                // The length check runs after each put, so the JSON copy stops at six codes, not
                // five.
                if(recentJson.length()>5){
                    break;
                }
            }
            recentCodesJson = recentJson;

            // With isMajor true the filter is a one-element array holding just this code; with
            // false it is the user's full major array.
            JSONArray inputRecentJson = new JSONArray();
            inputRecentJson.put(iuCode);
            if(isMajor){
                currentCodes = inputRecentJson;
            }else{
                currentCodes = getCurrentUser().getMajorBusinessArray();
            }
            loadPurchases(true, currentCodes);
            ProductIndustryConstantNew.getIndustryUniteCodeNews(recentCodesJson);
        }
    }

    // 主营行业编码
    JSONArray majorCodes = new JSONArray();
    /**
     * Most recently used codes, newest at index 0, with no duplicates; saveRecentIndustry mirrors
     * a capped copy into recentCodesJson.
     */
    ArrayList<String> recentCodes = new ArrayList<>();
    JSONArray recentCodesJson = new JSONArray();
    /**
     * The user's major codes as strings. They are passed to the chooser screen as its preselection
     * and replaced on each type-0 CategoryChangedEvent.
     */
    ArrayList<String> selectedIndustryCodes = new ArrayList<String>();

    /**
     * The filter last sent to loadPurchases from the industry paths; loadData reuses it so paging
     * and reloads keep the same filter.
     */
    JSONArray currentCodes = new JSONArray();
    /**
     * Set by loadMajorIndustries when selectedIuCode was empty and was defaulted from the major
     * codes. It decides whether onCreate loads all major codes and whether refreshIndustryList
     * selects tag 0.
     */
    private boolean hasDefaultIndustry = false;

    private final void initIndustryRecycler(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        industryRecyclerView.setLayoutManager(layoutManager);
        industryAdapter = new IndustryTagAdapter(this, null);
        industryRecyclerView.setAdapter(industryAdapter);
        industryAdapter.setTagSelectListener(new IndustryTagAdapter.TagSelectListener() {
            @Override
            public void onTagSelected(View view, int position) {
                // The bean comes from the clicked view's tag rather than from the position
                // argument, because tags may have been swapped since binding.
                IndustryItemBean itemBean = (IndustryItemBean) view.getTag(R.id.tag_bean);
                selectedIuCode = itemBean.industry.iuCode;
                highlightIndustry(itemBean, false);
            }
        });
    }

    /**
     * Rebuilds the tags around the given code, then selects index 0, which is always the "my major
     * business" tag, so the list reloads with all major codes.
     */
    private void loadIndustry(String iuCode) {
        industryAdapter.setItems(buildIndustryList(iuCode));
        industryRecyclerView.smoothScrollToPosition(0);
        selectIndustry(industryAdapter.getItems().get(0));

        // Maps the product industry code to a personal industry code. Only a non-empty mapping
        // updates MainActivity's static code and is broadcast as an IndustryChangeEvent.
        String personIndustry = com.bellatro.client.android.entity.constant.PersonIndustry2ProductIndustry.product2Person(iuCode);
        if (StringUtils.isNotEmpty(personIndustry)) {
            MainActivity.personIuCode = personIndustry;
            EventBus.getDefault().post(new com.quadavik.event.IndustryChangeEvent(ProductLineNewActivity.class.getName(), personIndustry, 0));
        }
    }

    /**
     * Index 0 is always a fresh "my major business" tag. The rest are the siblings sharing the
     * code's parentIUCode that have a product count above zero. An unknown or null code yields
     * only the leading tag.
     */
    private ArrayList<IndustryItemBean> buildIndustryList(String iuCode) {
        ArrayList<IndustryItemBean> itemBeans = new ArrayList<>();
        String tempIuCode = iuCode == null ? "" : iuCode;
        IndustryUniteCodeNew industryUniteCode = ProductIndustryConstantNew.getIndustryUniteCode(tempIuCode);
        // 我的主营
        itemBeans.add(0, createMyBusinessItem());
        // 只限与同级目录的
        if (industryUniteCode != null) {
            // 设置新的列表
            for (IndustryUniteCodeNew iuCodeItem : ProductIndustryConstantNew.getIndustryCollection(industryUniteCode.parentIUCode)) {
                // A zero-count sibling is skipped, even when it is the code that was passed in, so
                // that code may be missing from the result.
                if (ProductIndustryConstantNew.getProductCount(iuCodeItem.iuCode) <= 0) {
                    continue;
                }
                itemBeans.add(new IndustryItemBean(iuCodeItem));
            }
        }
        return itemBeans;
    }

    // 加载最新的主营
    private void loadMajorIndustries() {
        // A null array from the user is treated as empty, so the length checks and loop below
        // always run safely.
        majorCodes = getCurrentUser().getMajorBusinessArray();
        if (majorCodes == null) majorCodes = new JSONArray();

        for (int i = 0; i < majorCodes.length(); i++) {
            String iuCode = majorCodes.optString(i);
            selectedIndustryCodes.add(iuCode);
        }
        currentCodes = majorCodes;
        // With no major codes, the label keeps whatever the layout shows; only a non-empty set is
        // written out in black.
        if (majorCodes.length() != 0) {
            mainText.setText(ProductIndustryConstantNew.getCodesName(majorCodes));
            mainText.setTextColor(Color.BLACK);
        }
        // A code passed in the intent wins. Otherwise the first major code becomes the default,
        // and hasDefaultIndustry records that choice.
        if (TextUtils.isEmpty(selectedIuCode) && selectedIndustryCodes.size() > 0) {
            // 默认选中第一个
            selectedIuCode = selectedIndustryCodes.get(0);
            hasDefaultIndustry = true;
        } else {
            hasDefaultIndustry = false;
        }
    }

    /**
     * A new instance on every call. Its code string is what tag comparisons in highlightIndustry
     * and applyIndustry match against.
     */
    private IndustryItemBean createMyBusinessItem() {
        // 我的主营
        com.bellatro.client.android.entity.constant.IndustryUniteCodeNew myBusinessItem = new com.bellatro.client.android.entity.constant.IndustryUniteCodeNew(0, "我的主营", "0000", "0000", 1, 1);
        return new IndustryItemBean(myBusinessItem);
    }

    // 刷新顶部列表
    private void refreshIndustryList() {
        // Used once from onCreate. It builds tags around selectedIuCode and only sets the
        // selection flags, without triggering a load.
        ArrayList<IndustryItemBean> industryItemBeans = buildIndustryList(selectedIuCode);
        if (!industryItemBeans.isEmpty()) {
            // 设置当前选中行业
            if (!hasDefaultIndustry) {
                for (int i = 0; i < industryItemBeans.size(); i++) {
                    IndustryItemBean industryTagItem = industryItemBeans.get(i);
                    if (industryTagItem.industry.iuCode.equals(selectedIuCode)) {
                        industryTagItem.selected = true;
                        // 交换位置
                        Collections.swap(industryItemBeans, 1, i);
                        industryRecyclerView.smoothScrollToPosition(0);
                        break;
                    }
                }
            } else if (industryItemBeans.size() > 0) {
                industryItemBeans.get(0).selected = true;
                industryRecyclerView.smoothScrollToPosition(0);
            }
        }

        industryAdapter.setItems(industryItemBeans);
        industryAdapter.notifyDataSetChanged();
    }

    private int bottomPadding = 0;
    /**
     * Tries the measured height, then the laid-out height, then a manual measure with unspecified
     * specs (0, 0), because before the first layout pass both may still be 0 or 1.
     */
    private void adjustTopMargin(){
        int height = topView.getMeasuredHeight();
        if(height<=1){
            height = topView.getHeight();
        }
        if(height<=1){
            topView.measure(0,0);
            height = topView.getMeasuredHeight();
            if(height<=1){
                height = topView.getHeight();
            }
        }

        RelativeLayout.LayoutParams layoutParams =(RelativeLayout.LayoutParams)  bottomLayout.getLayoutParams();
        // Example: a header 120 px tall gives a bottom margin of -120, and bottomPadding of 120
        // for the error view.
        layoutParams.bottomMargin = -height;
        bottomLayout.setLayoutParams(layoutParams);
        bottomPadding = height;

    }

    /**
     * Simple swipe detector. It compares the vertical distance between finger down and up against
     * a 50-pixel threshold and returns false so the list still handles the event.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {

        PointF downPoint = new PointF();
        // isExpanded starts true but wasExpanded starts false, so the first gesture that acts is
        // an upward swipe, and it expands.
        boolean isExpanded = true;
        boolean wasExpanded = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downPoint.set(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    float offset = event.getY() - downPoint.y;
                    // Example: down at y=200 and up at y=280 gives offset 80, a downward swipe,
                    // which collapses the header only if the last recorded state was expanded.
                    // Moving from 280 to 200 gives -80, which expands it if it was collapsed.
                    if (offset > 50 && wasExpanded) {
                        isExpanded = false;
                        slideTopView(isExpanded);
                    } else if (offset < -50 && !wasExpanded) {
                        isExpanded = true;
                        slideTopView(isExpanded);
                    }
                    wasExpanded = isExpanded;
                    break;
            }
            // Not consuming the event keeps scrolling, flinging and item clicks on the list
            // working.
            return false;
        }
    };

    private final View.OnClickListener publishClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            Intent intent = new Intent(getMainActivity(), com.quadavik.app.purchase.PublishPurchaseActivity.class);
            startActivity(intent);
            AnalyticsTracker.onEvent(getMainActivity(), "MyBusiness_PurchaseClick_V173", "我的生意_抢单报价_点击发布采购");
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Both directions use the header's current laid-out height, with 500 as the duration argument
     * to the container.
     */
    void slideTopView(boolean show) {
        if (show) {
            containerLayout.expand(topView.getHeight(), 500);
        } else {
            containerLayout.collapse(topView.getHeight(), 500);
        }
    }

    /**
     * Opens the multi-select industry chooser, preselected with the current major codes. It is
     * started without a request code, so no result comes back through onActivityResult.
     */
    private final View.OnClickListener chooseClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            Intent intent = new Intent(TakeBusinessListActivity.this, BusinessChooseActivity.class);
            intent.putExtra("extra_single_choose", false);
            intent.putStringArrayListExtra("extra_industry_list", selectedIndustryCodes);
            intent.putExtra("extra_type",0);
            intent.putExtra("extra_title", "选择主营分类");
            startActivity(intent);
            AnalyticsTracker.onEvent(getMainActivity(),"Sell_PurchaseList_FillBusinessScope_v170", "卖_抢单报价_填写/修改主营");
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * On a refresh it resets the cursor to 0 and collapses the header. It then requests one page
     * for the given codes. The callback parses the page off to the side and posts itself to
     * mHandler, where run() applies the page to the adapter.
     */
    public void loadPurchases(final boolean refreshing, final JSONArray industryCodes) {
        this.refreshing = refreshing;
        prepareForLaunchData(refreshing);
        if (refreshing) {
            currentTime = 0L;
            // Posted instead of called directly so the collapse runs through the handler's queue,
            // after the current call returns.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    slideTopView(false);
                }
            });
        }
        JsonCallback jsonCallback = new JsonCallback() {
            // Holds one parsed page between parseResponse and run(); run() empties it after use,
            // so the next page starts clean.
            ArrayList<PurchaseAdapterBean> purchases = new ArrayList<PurchaseAdapterBean>();

            public void parseResponse(JSONObject response, ServiceCallback.ResponseInfo info) throws Exception {
                // A missing Result or data object falls back to an empty object, which leads to an
                // empty page and a cursor of 0.
                JSONObject data = JSONUtils.getJSONObject(JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT), "data", JSONUtils.EMPTY_JSONOBJECT);
                JSONArray purchaseListJSONArray = JSONUtils.getJSONArray(data, "purchaseList", JSONUtils.EMPTY_JSONARRAY);
                currentTime = JSONUtils.getLong(data, "currentTime", 0);

                purchases.clear();
                purchases.addAll(PurchaseAdapterBean.fromJSONArray(purchaseListJSONArray,2));
                // When the server sends no currentTime, the last item's creation time becomes the
                // next page's cursor. An empty page leaves the cursor at 0.
                if (currentTime == 0 && purchases.size() > 0)
                    currentTime = purchases.get(purchases.size() - 1).mCreateTime;

                // The callback is itself the Runnable, so the adapter and views are only touched
                // in run() on mHandler's thread.
                mHandler.post(this);
            }

            @Override
            public void onError(Exception e) {
                notifyLaunchDataFail(e);
            }

            @Override
            public void onFinish(Object result, ServiceCallback.ResponseInfo info) throws Exception {
                parseResponse((JSONObject) result, info);

            }

            @Override
            public void run() {

                // Reads the activity field rather than this call's parameter, so a newer call's
                // refreshing flag decides whether old rows are cleared.
                if (TakeBusinessListActivity.this.refreshing)
                    adapter.clear();
                adapter.addAll(purchases);
                adapter.notifyDataSetChanged();
                getListView().setFocusable(false);

                // Tells the base class whether this page was a refresh and whether it was empty.
                notifyLaunchDataCompleted(TakeBusinessListActivity.this.refreshing, purchases.isEmpty());
                purchases.clear();

                if (TakeBusinessListActivity.this.refreshing) {
                    // 是否更新了主营产品
                    boolean isUpdateMajor = false;
                    // The unread counters are reset when the user has no major codes, or when the
                    // requested codes' JSON string equals the user's stored majorBusiness string
                    // exactly. A single-tag filter therefore leaves them alone.
                    if (!JSONUtils.isEmpty(getCurrentUser().getMajorBusinessArray())) {
                        isUpdateMajor = industryCodes != null ? NBSJSONArrayInstrumentation.toString(industryCodes).equals(getCurrentUser().majorBusiness) : false;
                    } else {
                        isUpdateMajor = true;
                    }
                    if (isUpdateMajor) {
                        getMessageCentre().setNewPurchaseCount(0);
                        getMessageCentre().setBidPriceCount(0);
                        EventBus.getDefault().post(new MessageCountEvent());
                    }
                    // The list content may have changed the header's measured size, so the
                    // negative margin and error padding are recomputed after every refresh.
                    adjustTopMargin();
                }
            }
        };
        ServerConfig appService = getAppService();
        appService.getPurchaseList(industryCodes, currentTime, jsonCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so it exists when the base class runs. initView
        // then reads the injected view fields.
        super.setContentView(R.layout.take_business_list);
        super.onCreate(savedInstanceState);
        initView();

        // Must run before the saveRecentIndustry call below, because it may fill selectedIuCode
        // and sets hasDefaultIndustry.
        loadMajorIndustries();//提前获取主营行业编码

        // A defaulted code loads all major codes; a code from the intent loads only that code. An
        // empty code triggers no load here.
        if (hasDefaultIndustry) {
            saveRecentIndustry(selectedIuCode, false);
        } else {
            saveRecentIndustry(selectedIuCode, true);
        }
        refreshIndustryList();
    }


    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected View getDefaultNetworkErrorEmptyView() {
        // The error view's bottom padding equals the header height from adjustTopMargin, which
        // offsets the bottom layout's negative margin.
        View emptyView = super.getDefaultNetworkErrorEmptyView();
        emptyView.setPadding(0, 0, 0, bottomPadding);
        return emptyView;
    }

    @Override
    public Activity getMainActivity() {
        return getPowerMainActivity();
    }

    @Override
    public void loadData(boolean isReload) {
        // isReload true restarts from cursor 0; false requests the next page from the stored
        // currentTime, using the same currentCodes filter.
        loadPurchases(isReload,currentCodes);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    public void onEventMainThread(com.quadavik.event.PurchaseBidCountEvent psEvent) {
        if (psEvent == null) return;

        // Updates every loaded purchase whose id matches, and redraws the list once for each match
        // so the new bid total appears.
        for (PurchaseAdapterBean item : adapter.getItems()) {
            if (item.mId == psEvent.purchaseId) {
                item.mBidSum = psEvent.bidSum;
                getListView().invalidateViews();
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Type 0 carries a new set of major codes: they are stored locally, sent to the server,
     * written to the user and used to reload the list. Type 1 carries a single recently used code,
     * which filters the list to that code.
     */
    public void onEventMainThread(com.quadavik.event.CategoryChangedEvent event){
        if(event == null)return;
        if(event.type == 0){/****主营编码****/
            selectedIndustryCodes.clear();
            selectedIndustryCodes = event.codes;
            majorCodes = new JSONArray();
            // A null or empty selection counts as "no major business" and takes the else branch.
            if(selectedIndustryCodes!= null && selectedIndustryCodes.size()>0){
               for(String code :selectedIndustryCodes){
                    majorCodes.put(code);
                }

                selectedIuCode = selectedIndustryCodes.get(0);
                loadIndustry(selectedIuCode);
                mainText.setText(ProductIndustryConstantNew.getCodesName(majorCodes));
                mainText.setTextColor(Color.BLACK);
            }else{/******填写主营******/
                mainText.setText(R.string.text_me_activity_job_not_write);
                mainText.setTextColor(Color.GRAY);
                MessageDialogBuilder builder = new MessageDialogBuilder(getMainActivity())
                        .setTitle(R.string.text_take_dialog_title).setPositiveButton(R.string.text_take_dialog_title_1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(TakeBusinessListActivity.this, BusinessChooseActivity.class);
                                intent.putExtra("extra_single_choose", false);
                                intent.putStringArrayListExtra("extra_industry_list", selectedIndustryCodes);
                                intent.putExtra("extra_type",0);
                                startActivity(intent);
                            }
                        }).setButtonTextColor(getResources().getColor(R.color.reg_trend_name_color)).setNegativeButton(R.string.text_take_dialog_title_2, DialogClickListeners.dismissClickListener);
                builder.show();
                // Buttons 1 and 2 are made unfocusable right after show().
                builder.getButton(1).setFocusable(false);
                builder.getButton(2).setFocusable(false);
                majorCodes = new JSONArray();
            }
            // Both branches continue here: the new codes are sent to the server, become the active
            // filter, are reloaded, and are copied into the local user before it reloads its data.
            getAppService().updateUserInfo(null, null, NBSJSONArrayInstrumentation.toString(majorCodes), null);
            currentCodes = majorCodes ;
            loadPurchases(true,currentCodes);
            User currentUser = getCurrentUser();
            currentUser.majorBusiness = NBSJSONArrayInstrumentation.toString(majorCodes);
            getCurrentUser().reloadData();
        }else if(event.type == 1){
            /****最常用编码***/
            saveRecentIndustry(event.iuCode,true);
        }
    }

    /**
     * Opens the industry popup under the navigation bar, preselected with the current code. The
     * chosen code becomes selectedIuCode and is applied through applyIndustry.
     */
    @OnClick(R.id.tx_product_industries)
    public void topHeadProductIndustryPopSelectWindow(View v){
        ArrayList<String> codes = new ArrayList<String>();
        codes.clear();
        // A null selectedIuCode is still added, so the popup receives a one-element list either
        // way.
        codes.add(selectedIuCode);
        com.quadavik.app.mywantbuy.popup.IndustryPopupHelper.Builder.with(this)
                .anchor(includeNav)
                .selected(codes)
                .listener(new com.quadavik.app.mywantbuy.popup.IndustryPopupHelper.IndustrySelectListener() {
                    @Override
                    public void onSelect(String iuCode) {
                        selectedIuCode = iuCode;
                        applyIndustry(iuCode);
                    }
                })
                .build()
                .show();
    }

    /**
     * Rebuilds the tags as siblings of the chosen code and highlights the match, which reloads the
     * list filtered to that code. If the code has no products it is not among the tags, so no
     * highlight and no reload happen, though the personal industry is still synced.
     */
    private void applyIndustry(String iuCode) {
        // 刷新子行业
        industryAdapter.setItems(buildIndustryList(iuCode));
        // 刷新列表
        for (IndustryItemBean itemBean : industryAdapter.getItems()) {
            // Codes are compared as strings. The leading "my major business" tag matches only a
            // code equal to its own.
            if (itemBean.industry.iuCode.equals(iuCode)) {
                // 高亮并刷新列表
                highlightIndustry(itemBean, true);
                break;
            }
        }
        String productIndustry = iuCode;
        // 同步个人中心个人行业
        String personIndustry = com.bellatro.client.android.entity.constant.PersonIndustry2ProductIndustry.product2Person(productIndustry);
        if (StringUtils.isNotEmpty(personIndustry)) {
            // 同步个人中心的缓存行业编码
            MainActivity.personIuCode = personIndustry;
            EventBus.getDefault().post(new com.quadavik.event.IndustryChangeEvent(ProductLineNewActivity.class.getName(), personIndustry, 0));
        }
    }
}
