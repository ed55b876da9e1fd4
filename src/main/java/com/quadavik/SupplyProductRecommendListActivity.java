/*
 * Product-recommendation tab that reuses the buy-recommend list screen but swaps in a product
 * adapter and a product request. loadData stores the refresh flag, calls prepareForLaunchData, and
 * requests recommended products for the inherited recType. When the response arrives, the callback
 * parses Result.productsArray into beans off the UI thread. It then posts a Runnable to mHandler
 * that fills adapter2, switches between listLayout and applyLayout depending on whether anything
 * is shown, and reports completion to the base class.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.ProductListAdapter;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * 供求--->系统通知--->产品推荐
 *
 */

public class SupplyProductRecommendListActivity extends SupplyBuyRecommendListActivity {


    // ============================== 前端交互相关变量 =======================================================

    ProductListAdapter adapter2;


    // ========================================================================================================

    @Override
    public void loadData(boolean isRefresh) {
        // The flag is kept in the inherited field because the posted Runnable reads it later to
        // decide whether to clear the list.
        this.isRefresh = isRefresh;
        prepareForLaunchData(this.isRefresh);

        ServiceCallback<JSONObject> callback = productCallback;

        // recType is the inherited recommend ID, which SupplyMainActivity passes in through the
        // tab intent.
        getAppService().getRecommendProducts(callback, recType);
    }

    // ============================== 终端发起请求的回调相关处理 =======================================================

    final ServiceCallback<JSONObject> productCallback = new JsonCallback() {

        public void handleResult(JSONObject rootJSONObject, ServiceCallback.ResponseInfo responseInfo)
                throws Exception {
            // A missing "Result" or "productsArray" falls back to an empty object or array, so a
            // malformed reply yields an empty batch instead of an error.
            JSONObject resultJSONObject = JSONUtils.getJSONObject(rootJSONObject, "Result",
                    JSONUtils.EMPTY_JSONOBJECT);

            JSONArray productArray = JSONUtils.getJSONArray(resultJSONObject,
                    "productsArray", JSONUtils.EMPTY_JSONARRAY);

            // Each response parses into its own list, which only the Runnable below reads.
            final ArrayList<ProductAdapterBean> batch = ProductAdapterBean.parseList(SupplyProductRecommendListActivity.this.getMainActivity(),
                    -1L, productArray, 0);

            // Adapter and view changes are posted to mHandler so they run where the views are
            // owned, not in the network callback.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // On refresh the old items are cleared first; on load-more the batch is
                    // appended to what is already shown.
                    if (isRefresh) {
                        adapter2.clearItems();
                    }
                    adapter2.addItems(batch);
                    adapter2.notifyDataSetChanged();

                    // Emptiness is tested on the whole adapter after adding, so a load-more that
                    // returns nothing keeps the list visible as long as earlier items exist.
                    if (adapter2.isEmpty()) {
                        listLayout.setVisibility(View.GONE);
                        applyLayout.setVisibility(View.VISIBLE);
                    } else {
                        listLayout.setVisibility(View.VISIBLE);
                        applyLayout.setVisibility(View.GONE);
                    }
                    // The second argument is true in every case here.
                    notifyLaunchDataCompleted(isRefresh, true);
                }
            });
        }

        @Override
        public void onError(Exception ex) {
            notifyLaunchDataFail(ex);
        }

        @Override
        public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
            // onFinish casts the raw result and delegates, so parsing lives only in handleResult.
            handleResult((JSONObject) result, responseInfo);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created after super.onCreate so the list view exists; this replaces the adapter the
        // parent class installed.
        adapter2 = new ProductListAdapter(getMainActivity(), getListView());
        setListAdapter(adapter2);

        // Item taps use the shared product click listener instead of the parent's handler.
        getListView().setOnItemClickListener(getActivityHelper().productItemClickListener);
    }
}
