/*
 * Shows users recommended for the current user's supply and buying needs, with shortcuts to
 * publish a supply or demand post. onCreate binds the two summary texts, the list, and the layouts
 * for the list and empty states, and reads recType from the intent. loadData passes recType to
 * getRecommendSDRUsers, and dataCallback parses Result.SDRList off the UI thread. On mHandler it
 * then updates the adapter and switches between the list layout and the apply layout. onResume
 * refreshes the supply and demand texts from the current user.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.SDRUserListAdapter;
import com.bellatro.client.android.adapterbean.SDRUserAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.entity.SDRMethod;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 供求求购给你推荐
 */
@Deprecated
public class SupplyBuyRecommendListActivity extends AbstractListActivity {

    View supplyLayout;
    View demandLayout;
    View applyLayout;
    View listLayout;
    TextView supplyText;
    TextView demandText;
    SDRUserListAdapter adapter;

    /**
     * Read once in onCreate from the recType_value extra, defaulting to 0, and sent with every
     * recommendation request.
     */
    int recType;
    boolean isRefresh;

    final View.OnClickListener layoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            final int id = v.getId();
            // Both tappable layouts share this listener: the view id picks which SDRMethod name is
            // passed as the info type, and any other id does nothing.
            if (id == R.id.supply_layout) {
                Intent intent = new Intent(SupplyBuyRecommendListActivity.this, PublishSDRInfoActivity.class);
                intent.putExtra("extra_infoType", SDRMethod.SUPPLY.name());
                startActivity(intent);
            } else if (id == R.id.demand_layout) {
                Intent intent = new Intent(SupplyBuyRecommendListActivity.this, PublishSDRInfoActivity.class);
                intent.putExtra("extra_infoType", SDRMethod.DEMAND.name());
                startActivity(intent);
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    final ServiceCallback<JSONObject> dataCallback = new JsonCallback() {

        public void handleResponse(JSONObject jsonObject, ServiceCallback.ResponseInfo tiImeline) throws Exception {
            final JSONObject resultJsonObject = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
            JSONArray jsonArray = JSONUtils.getJSONArray(resultJsonObject, "SDRList", JSONUtils.EMPTY_JSONARRAY);
            // Each response parses into its own local list, which is then read in the posted
            // Runnable.
            final ArrayList<SDRUserAdapterBean> userBeans = new ArrayList<SDRUserAdapterBean>(
                    SDRUserAdapterBean.parseList(SupplyBuyRecommendListActivity.this, jsonArray));

            final Handler mHandler = SupplyBuyRecommendListActivity.this.mHandler;
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // A refresh replaces the rows; otherwise the new ones are appended.
                    if (isRefresh) {
                        adapter.clearItems();
                    }

                    adapter.addItems(userBeans);

                    adapter.notifyDataSetChanged();

                    // The check is on the whole adapter after merging. An empty response on a load
                    // that kept earlier rows still shows the list, and the apply layout appears
                    // only when no rows remain.
                    if (adapter.isEmpty()) {
                        listLayout.setVisibility(View.GONE);
                        applyLayout.setVisibility(View.VISIBLE);
                    } else {
                        listLayout.setVisibility(View.VISIBLE);
                        applyLayout.setVisibility(View.GONE);
                    }

                    // The second argument is fixed at true rather than taken from the response.
                    notifyLaunchDataCompleted(isRefresh, true);
                }
            });
        }

        @Override
        public void onError(Exception e) {
            notifyLaunchDataFail(e);
        }

        @Override
        public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
            handleResponse((JSONObject) result, responseInfo);
        }
    };

    /**
     * 刷新当前用户信息
     */
    public final void refreshUserInfo() {
        supplyText.setText(getCurrentUser().supply);
        demandText.setText(getCurrentUser().demand);
    }

    @Override
    public Activity getMainActivity() {
        return getParent();
    }

    @Override
    protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
        // This screen uses its own apply layout for the empty case instead of the framework's
        // empty view.
        return false;
    }

    @Override
    protected boolean isNeedLoadMore() {
        return false;
    }

    @Override
    public void loadData(boolean refresh) {
        this.isRefresh = refresh;
        prepareForLaunchData(isRefresh);

        // With load-more turned off, the request carries no page number, only the callback and
        // recType.
        getAppService().getRecommendSDRUsers(dataCallback, recType);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.supply_sell_recommend_list);

        super.onCreate(savedInstanceState);

        supplyText = (TextView) findViewById(R.id.text_supply);
        demandText = (TextView) findViewById(R.id.text_demand);
        applyLayout = findViewById(R.id.apply_layout);
        listLayout = findViewById(R.id.rel_list_layout);
        supplyLayout = findViewById(R.id.supply_layout);
        demandLayout = findViewById(R.id.demand_layout);

        supplyLayout.setOnClickListener(layoutClickListener);
        demandLayout.setOnClickListener(layoutClickListener);

        // The adapter is built with the parent activity as its context, and item taps go to the
        // helper's shared SDR user listener.
        adapter = new SDRUserListAdapter(getMainActivity(), getListView(), 1);
        
        setListAdapter(adapter);
        getListView().setOnItemClickListener(getActivityHelper().sdrUserItemClickListener);
        
        // The list starts visible and the apply layout hidden until the first response decides
        // which one to show.
        listLayout.setVisibility(View.VISIBLE);
        applyLayout.setVisibility(View.GONE);

        recType = getIntent().getIntExtra("recType_value", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads the current user's supply and demand on every resume, including after returning
        // from the publish screen opened by layoutClickListener.
        refreshUserInfo();
    }
}
