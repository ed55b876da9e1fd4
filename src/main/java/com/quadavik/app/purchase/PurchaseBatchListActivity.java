/*
 * Shows the purchases of one batch, whose id comes from the "extra_data" intent extra, in a list
 * with no load-more and no empty view. loadData records whether the load is a refresh and asks the
 * service for the whole batch. The single purchaseListCallback parses Result.PurchaseInfoArray
 * into its own reused list, then posts to mHandler to clear the adapter on refresh, append the
 * items and report completion. Row taps go to the activity helper's shared purchase click
 * listener.
 */
package com.quadavik.app.purchase;

import android.os.Bundle;
import android.view.View;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.PurchaseListAdapter;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchaseBatchListActivity extends AbstractListActivity {
    /**
     * Null when the extra is missing; it is passed unchanged to getPurchaseBatchList.
     */
    private String batchId;
    /**
     * Read inside the posted runnable, so it reflects the most recent loadData call at the moment
     * that runnable runs.
     */
    private boolean refreshing;

    private PurchaseListAdapter purchaseAdapter;

    /**
     * One instance serves every loadData call, so its purchases list is shared by all responses.
     */
    private final ServiceCallback<JSONObject> purchaseListCallback = new JsonCallback() {
        final ArrayList<PurchaseAdapterBean> purchases = new ArrayList<PurchaseAdapterBean>();

        @Override
        public void onFinish(JSONObject json, ServiceCallback.ResponseInfo info)
                throws Exception {
            final JSONArray purchasesArray = JSONUtils.getJSONArray(JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT), "PurchaseInfoArray", JSONUtils.EMPTY_JSONARRAY);
            // Cleared before refilling, so a response without purchases leaves the list empty and
            // notifyLaunchDataCompleted then receives true.
            this.purchases.clear();
            if (JSONUtils.isNotEmpty(purchasesArray)) {
                this.purchases.addAll(PurchaseAdapterBean.parsePurchases(purchasesArray, 2));
            }

            // 修改UI
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // 移除所有数据
                    if (refreshing) {
                        // Only a refresh wipes the existing rows; otherwise addItems appends. For
                        // example, a refresh that returns 3 purchases shows exactly those 3, while
                        // a non-refresh load adds the 3 after the current rows.
                        purchaseAdapter.clearItems();
                    }

                    purchaseAdapter.addItems(purchases);
                    // 通知变更
                    purchaseAdapter.notifyDataSetChanged();
                    // The second argument is true when this response carried no purchases.
                    notifyLaunchDataCompleted(refreshing, purchases.isEmpty());
                }

            });
        }

        @Override
        public void onError(Exception e) {
            notifyLaunchDataFail(e);
        }
    };

    @Override
    protected boolean isNeedLoadMore() {
        // The batch comes back in one request, so no paging is offered.
        return false;
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.listview);

        super.onCreate(savedInstanceState);

        this.batchId = getIntent().getStringExtra("extra_data");

        getNavigationBarHelper().titleText.setText(R.string.text_purchase_recommend);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().rightButton.setVisibility(View.GONE);

        // 初始化采购适配器
        this.purchaseAdapter = new PurchaseListAdapter(this, getListView());

        // 设置列表项点击事件监听
        getListView().setOnItemClickListener(getActivityHelper().purchaseItemClickListener);

        // 设置适配器
        setListAdapter(purchaseAdapter);
    }

    @Override
    protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void loadData(boolean isRefreshing) {
        // 存储此时加载的类型
        this.refreshing = isRefreshing;

        // No page or offset is sent; every call asks for the whole batch.
        getAppService().getPurchaseBatchList(batchId, purchaseListCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
