/*
 * Shows a paged list of purchase entries from the app service, filtered by the selected industry
 * and city, with a search box in the navigation bar that opens PurchaseSearchActivity. onCreate
 * installs the layout, preselects an industry from the current user's product code and attaches
 * the list adapter. Each loadData call sends the paging cursor lastCreateTime, the industry code,
 * the province and a flag saying whether the industry changed. The JSON callback then moves the
 * cursor to the last item's create time and posts the adapter update through mHandler. The fields
 * refreshing and lastCreateTime carry state from each request to its callback.
 */
package com.quadavik.app.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.PurchaseListAdapter;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractIndustryAndCityNavHeadFilterListActivity;
import com.bellatro.client.android.entity.constant.ProductIndustryConstant;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class PurchasePlazaActivity extends AbstractIndustryAndCityNavHeadFilterListActivity {

    /**
     * Paging cursor for getPurchaseList: reset to 0 on refresh, and after each non-empty response
     * set to the mCreateTime of the last returned item, so the next page continues from there.
     */
    private long lastCreateTime;
    /**
     * Read inside the posted Runnable to decide whether the adapter is cleared before the new page
     * is appended.
     */
    private boolean refreshing;
    /**
     * Industry code of the previous request, seeded in onCreate. loadData compares against it to
     * compute industryUnionFlag.
     */
    public String lastIndustryUnionCode;
    /**
     * 1 when the request's industry code differs from the previous one, otherwise 0. It is passed
     * straight to getPurchaseList.
     */
    int industryUnionFlag;

    private PurchaseListAdapter adapter;

    @Override
    protected boolean isNavHeadFilterEnabled() {
        return false;
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
        return getString(R.string.text_purchase_list_empty);
    }


    /**
     * 数据加载
     *
     * @param refresh
     */
    @Override
    public void loadData(boolean refresh) {
        // Stored in a field so the callback's Runnable, which runs later, knows whether this was a
        // refresh.
        refreshing = refresh;
        prepareForLaunchData(refresh);

        if (refreshing) {
            lastCreateTime = 0;
        }

        String province = selectedCity;
        // If the picked city is either "all" label, the province is sent as an empty string
        // instead of the label text.
        if(getString(R.string.text_all).equals(province) || getString(R.string.text_all_city).equals(province)){
            province = "";
        }
        // With no industry selected the code is the empty string, never null, so the equals call
        // below cannot fail.
        String iucode = selectedIndustry != null ? selectedIndustry.iuCode : "";
        // Example: if onCreate found no industry, lastIndustryUnionCode is null and the first call
        // sends flag 1 with code "". Reloading with the same code sends 0. Picking another
        // industry sends 1 and saves the code on the current user.
        if(!iucode.equals(lastIndustryUnionCode)){
            industryUnionFlag = 1;
            getCurrentUser()._myProductLastestIndustryUnionCode = iucode;
            getCurrentUser().save();
            lastIndustryUnionCode = iucode;
        }else{
            industryUnionFlag = 0;
        }

        getPage(refresh);

        // An empty keyword is passed here, unlike the search result list, which sends the user's
        // keyword.
        getAppService().getPurchaseList(lastCreateTime, "", iucode , province,industryUnionFlag, new JsonCallback() {

            // Owned by this callback instance and cleared on each parse, so only the latest page
            // is handed to the adapter.
            final ArrayList<PurchaseAdapterBean> items = new ArrayList<PurchaseAdapterBean>();

            public void parseResponse(JSONObject response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                JSONObject purchaseObjectInfo = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
                JSONArray purchaseArray = JSONUtils.getJSONArray(purchaseObjectInfo, "PurchaseArray", JSONUtils.EMPTY_JSONARRAY);
                JSONUtils.getLong(purchaseObjectInfo,"CurrentTime",-1);

                items.clear();
                items.addAll(PurchaseAdapterBean.fromJSONArray(purchaseArray, 2));
                if (!items.isEmpty()) {
                    // Example: a page whose last item has mCreateTime 1500 makes the next
                    // non-refresh call request with cursor 1500. An empty page leaves the cursor
                    // unchanged.
                    lastCreateTime = items.get(items.size() - 1).mCreateTime;
                }

                // Adapter changes are posted through mHandler instead of being made on the thread
                // that delivers the response.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshing) {
                            adapter.clearItems();
                        }
                        adapter.addItems(items);
                        adapter.notifyDataSetChanged();
                        // Reports whether this page was empty, so the base list can react to a
                        // load that returned nothing.
                        notifyLaunchDataCompleted(refreshing, items.isEmpty());

                        // Each successful load resets the message centre's new-purchase count to
                        // 0.
                        getMessageCentre().setNewPurchaseCount(0);
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                notifyLaunchDataFail(e);
            }

            @Override
            public void onFinish(Object o, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                // The response object is cast to JSONObject, so a different type makes this call
                // throw.
                parseResponse((JSONObject) o, responseInfo);
            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate already runs with
        // this content view.
        setContentView(R.layout.purchase_plaza);

        super.onCreate(savedInstanceState);

        getNavigationBarHelper().setLeftBackButton();

        // The title and right button are hidden, leaving the search box as the centre of the bar.
        getNavigationBarHelper().rightButton.setVisibility(View.GONE);
        getNavigationBarHelper().titleText.setVisibility(View.GONE);
        ((TextView) getNavigationBarHelper().centerLayout.findViewById(R.id.search_layout_hint_text)).setText(getString(R.string.hint_search_all_purchases));

        // Tapping the search box logs an analytics event and opens the search screen with a fade
        // transition.
        getNavigationBarHelper().centerLayout.findViewById(R.id.search_layout).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                AnalyticsTracker.onEvent(getMainActivity(), "Clickthesearchboxprocurementopportunities",
                        "采购机会搜索框点击");
                Intent intent = new Intent(getMainActivity(), PurchaseSearchActivity.class);
                startFadeActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // Preselects the industry matching the user's person2ProductCode. When none matches, the
        // filter bar and picker are left untouched.
        selectedIndustry = ProductIndustryConstant.getIndustryUniteCode(getCurrentUser().person2ProductCode);
        if(selectedIndustry != null){
            lastIndustryUnionCode = selectedIndustry.iuCode;

            navHeadFilterBar.setIndustry(lastIndustryUnionCode, selectedIndustry.name);
            industryPicker.setIndustryPosition(selectedIndustry);
        }

        // Created after super.onCreate because it needs the list view from the base activity.
        adapter = new PurchaseListAdapter(this, getListView());

        this.setListAdapter(adapter);
        getListView().setOnItemClickListener(getActivityHelper().purchaseItemClickListener);
    }
}
