/*
 * Lists purchase entries matching a keyword received from PurchaseSearchActivity under
 * "extra_keyword", and shows the keyword as the title. Paging matches the purchase plaza:
 * lastCreateTime is the cursor, reset on refresh and advanced to the last item's create time after
 * each non-empty page. The JSON callback parses the response and posts the adapter update through
 * mHandler. Unlike the plaza, it always sends industry flag 0, never saves the industry on the
 * user and leaves the new-purchase count alone.
 */
package com.quadavik.app.purchase;

import android.os.Bundle;
import android.view.View;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.PurchaseListAdapter;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.app.AbstractIndustryAndCityNavHeadFilterListActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class PurchaseSearchResultListActivity extends AbstractIndustryAndCityNavHeadFilterListActivity {

    /**
     * Paging cursor: 0 on refresh, otherwise the mCreateTime of the last item from the previous
     * non-empty page.
     */
    private long lastCreateTime;
    /**
     * Stored for the posted Runnable, which clears old rows only when this load was a refresh.
     */
    private boolean refreshing;
    private PurchaseListAdapter adapter;

    /**
     * Read from the launching intent in onCreate. It is null if the extra was absent, and it is
     * sent as-is with every request.
     */
    private String keyword;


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
        refreshing = refresh;

        if (refreshing) {
            lastCreateTime = 0;
        }

        String province = selectedCity;
        // Either "all" city label is sent as an empty province string instead of the label text.
        if(getString(R.string.text_all).equals(province) || getString(R.string.text_all_city).equals(province)){
            province = "";
        }

        prepareForLaunchData(refresh);
        // Sends the keyword, the selected industry code or "" when none is selected, the province
        // and a fixed industry flag of 0.
        getAppService().getPurchaseList(lastCreateTime, keyword, selectedIndustry == null? "" : selectedIndustry.iuCode, province,0, new JsonCallback() {

            final ArrayList<PurchaseAdapterBean> items = new ArrayList<PurchaseAdapterBean>();

            public void parseResponse(JSONObject response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                JSONObject resultObjectInfo = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
                JSONArray purchaseArray = JSONUtils.getJSONArray(resultObjectInfo, "PurchaseArray", JSONUtils.EMPTY_JSONARRAY);

                items.clear();
                // Items are built from the "PurchaseArray" under "Result". A missing key falls
                // back to an empty array and yields no items.
                items.addAll(PurchaseAdapterBean.fromJSONArray(purchaseArray, 2));
                if (!items.isEmpty()) {
                    // Example: if the last item has mCreateTime 900, the next page request uses
                    // cursor 900. An empty page keeps the old cursor.
                    lastCreateTime = items.get(items.size() - 1).mCreateTime;
                }
                
                // Adapter updates are posted through mHandler rather than run on the thread
                // delivering the response.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshing) {
                            adapter.clearItems();
                        }
                        adapter.addItems(items);
                        adapter.notifyDataSetChanged();
                        // Tells the base list whether the loaded page was empty.
                        notifyLaunchDataCompleted(refreshing, items.isEmpty());
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                // Failures are reported to the base class through notifyLaunchDataFail.
                notifyLaunchDataFail(e);
            }

            @Override
            public void onFinish(Object o, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                // The cast to JSONObject makes any other response type throw here.
                parseResponse((JSONObject) o, responseInfo);
            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is installed before super.onCreate, so the base class sees it when it
        // initialises.
        setContentView(R.layout.search_head_listview);

        super.onCreate(savedInstanceState);

        // 获得搜索关键词
        keyword = getIntent().getStringExtra("extra_keyword");

        // The adapter needs the list view, which exists only after super.onCreate.
        adapter = new PurchaseListAdapter(this, getListView());

        this.setListAdapter(adapter);
        getListView().setOnItemClickListener(getActivityHelper().purchaseItemClickListener);


        // The title shows the search keyword, the same string sent with each request.
        getNavigationBarHelper().titleText.setText(keyword);

        getNavigationBarHelper().setLeftBackButton();

        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
    }
}
