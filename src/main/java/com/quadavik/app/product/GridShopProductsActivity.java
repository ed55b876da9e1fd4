/*
 * Shows one shop's products in a two-column grid. onCreate reads the shop uid and sets up the grid
 * and a RecyclerListAdapter whose clicks open ProductDetailActivity. loadData requests the shop's
 * product list and parses the response into ProductAdapterBeans inside the callback. It then posts
 * the callback to mHandler, where run fills the adapter and reports completion. The isRefresh
 * field carries the refresh flag from loadData to run.
 */
package com.quadavik.app.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.quadavik.R;
import com.quadavik.view.recyclerview.AbstractRecyclerViewActivity;
import com.quadavik.view.recyclerview.RecyclerItemEvents;
import com.quadavik.view.recyclerview.RecyclerListAdapter;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.app.ProductDetailActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * Grid布局商家产品列表界面
 */
public class GridShopProductsActivity extends AbstractRecyclerViewActivity {

    /**
     * 商家的uid
     */
    private long shopUid;

    /**
     * 2dp in pixels, applied as negative horizontal padding on the list to take up the gaps at the
     * grid's left and right edges.
     */
    private int itemPaddingPx;

    private RecyclerListAdapter adapter;

    /**
     * 是否刷新
     */
    private boolean isRefresh;

    @Override
    protected boolean isPullDownEnabled() {
        // Pulling down does not trigger a reload on this screen.
        return false;
    }

    @Override
    public void loadData(boolean paramBoolean) {
        isRefresh = paramBoolean;

        // 1.整体需要显示
        if (isRefresh) {
            // 第一隐藏底部加载栏
            footerLoadingView.setVisibility(View.GONE);

        }

        prepareLoad(isRefresh);
        // The request takes no page argument, so each load asks for the whole list for shopUid.
        this.getAppService().getShopProductList(shopUid, new JsonCallback() {

            ArrayList<ProductAdapterBean> productBeans = new ArrayList<ProductAdapterBean>();

            public void handleResponse(JSONObject response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                // A missing "Result" or "productList" falls back to empty JSON values, so such a
                // response gives no products instead of an exception.
                JSONArray jsonArray = JSONUtils.getJSONArray(JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT), "productList", JSONUtils.EMPTY_JSONARRAY);
                productBeans.clear();
                if (JSONUtils.isNotEmpty(jsonArray)) {
                    // The last argument is 2 when the shop belongs to the current user, otherwise
                    // 1.
                    List<ProductAdapterBean> historys = ProductAdapterBean.parseList(getMainActivity(), -1, jsonArray, shopUid == getCurrentUser().uid ? 2 : 1);
                    productBeans.addAll(historys);
                }
                //赋值UID
                for (ProductAdapterBean adapterBean : productBeans) {
                    // Products without an owner uid (-1 or 0) are given shopUid, so they pass the
                    // click handler's mUid != -1 check.
                    if(adapterBean.mUid == -1 || adapterBean.mUid == 0) {
                        adapterBean.mUid = shopUid;
                    }
                }
                GridShopProductsActivity.this.mHandler.post(this);
            }

            @Override
            public void onError(Exception e) {
                GridShopProductsActivity.this.onLoadError(e);
            }

            @Override
            public void onFinish(Object response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                handleResponse((JSONObject) response, responseInfo);
            }

            @Override
            public void run() {
                // A refresh drops the old items; otherwise the new ones are appended after them.
                if (isRefresh)
                    adapter.clearItems();

                adapter.addItems(productBeans);

                getRecyclerView().getAdapter().notifyDataSetChanged();
                GridShopProductsActivity.this.onLoadComplete(isRefresh, true);

                productBeans.clear();
            }
        });

    }

    @Override
    public Activity getMainActivity() {
        // 强制使用当前类对象的Activity
        return getPowerMainActivity();
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        setContentView(R.layout.pull_to_refresh_recyclerview);

        super.onCreate(paramBundle);

        // 初始化extra参数
        shopUid = getIntent().getLongExtra("extra_longUid", 0);

        //美观消除左右边界空隙
        itemPaddingPx= DisplayUtil.dip2px(2,getResources().getDisplayMetrics().density);
        getRecyclerView().setPadding(-itemPaddingPx,0,-itemPaddingPx,0);
        //设置GridLayout
        GridLayoutManager layout = new GridLayoutManager(this, 2);
        layout.setOrientation(GridLayoutManager.VERTICAL);
        //设置item动画
        getRecyclerView().setLayoutManager(layout);
        getRecyclerView().setItemAnimator(new DefaultItemAnimator());

        adapter = new RecyclerListAdapter(this, null);
        setListAdapter(adapter);

        adapter.setOnItemClickListener(new RecyclerItemEvents.OnItemClickListener() {

            @Override
            public void onItemClick(View child, int adapterPosition, AbstractBaseAdapter.AdapterBean model) {
                // Only beans with a positive product id and a known owner open the detail screen;
                // other taps do nothing.
                if (model != null && model instanceof ProductAdapterBean) {
                    ProductAdapterBean productAdapterBean = ((ProductAdapterBean) model);
                    if (productAdapterBean.mId > 0 && productAdapterBean.mUid != -1) {
                        Intent intent = new Intent();
                        intent.setClass(getMainActivity(), ProductDetailActivity.class);
                        intent.putExtra("extra_friendUid", productAdapterBean.mUid);
                        intent.putExtra("extra_productId", productAdapterBean.mId);
                        intent.putExtra("extra_industryUnionCode", productAdapterBean.mPersonIUCode);
                        intent.putExtra("Base_Extra_ParentSearchListResultBackStatisticsBean", productAdapterBean.mSearchListResultBackStatisticsBean);
                        startActivity(intent);
                    }

                }
            }
        });


    }

}
