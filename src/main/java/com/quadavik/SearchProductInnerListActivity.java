/*
 * Searches for products by keyword, area and industry, paging with both a page number and a lastId
 * cursor. loadData resets the cursor on refresh and calls searchProducts. The shared dataCallback3
 * parses Result.productsArray, takes the last item's id as the next cursor, and posts the adapter
 * update to mHandler. Picking an industry arrives as an IndustryChooseEvent, which sets
 * productIndustry and the title, then reloads. Only instances whose runtime class is exactly this
 * one let the title open IndustryChooseNewActivity.
 */
package com.quadavik;

import android.content.Intent;
import android.view.View;

import com.quadavik.app.industrycontrols.IndustryChooseNewActivity;
import com.quadavik.event.IndustryChooseEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.ProductListAdapter;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.entity.constant.ProductIndustryConstantNew;
import com.bellatro.client.android.helper.NavigationBarHelper;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchProductInnerListActivity extends SearchSupplyInnerListActivity {
    
    /**
     * Id of the last product received. It is reset to 0 on refresh and sent with each request.
     */
    protected long lastId = 0;
    
    /**
     * Holds at most one industry name, because the event handler clears it before adding. It is
     * passed to the chooser as its current selection.
     */
    private ArrayList<String> industryList = new ArrayList<>();
    
    protected ProductListAdapter productAdapter;
	@Override
	void initAdapter() {
        productAdapter = new ProductListAdapter(getMainActivity(), getListView());
        setListAdapter(productAdapter);
        getListView().setOnItemClickListener(getActivityHelper().productItemClickListener);
	}

	@Override
	public void loadData(boolean refresh) {
        isRefresh = refresh;
        if(isRefresh) {
            // The cursor is reset before the request is built, so a refresh starts from 0.
            lastId = 0;
        }
        String areaObjectId = this.areaObjectId;
        boolean isAll = getString(R.string.text_all).equals(areaObjectId) || getString(R.string.text_all_city).equals(areaObjectId);
        if(isAll) {
            areaObjectId = "";
        }
        
        prepareForLaunchData(isRefresh);

        String industryUniteCode = "";
        if(productIndustry != null) {
            industryUniteCode = productIndustry.iuCode;
        }
        getAppService().searchProducts(searchKeyword, lastId, getPage(isRefresh), 20, areaObjectId,
                industryUniteCode, dataCallback3);
	}
	
    /**
     * The products list is a single field reused for every reply. onFinish clears it before
     * filling it, and the posted runnable reads it when it runs.
     */
    final ServiceCallback<JSONObject> dataCallback3 = new JsonCallback() {

        final ArrayList<ProductAdapterBean> products = new ArrayList<ProductAdapterBean>();
        @Override
        public void onFinish(JSONObject jsonData, ServiceCallback.ResponseInfo responseInfo) throws Exception {
            JSONArray jsonArray = JSONUtils.getJSONArray(JSONUtils.getJSONObject(jsonData, "Result", JSONUtils.EMPTY_JSONOBJECT),
                    "productsArray", JSONUtils.EMPTY_JSONARRAY);

            products.clear();
            // An empty reply leaves products empty and lastId unchanged, so the next page request
            // repeats the same cursor.
            if (JSONUtils.isNotEmpty(jsonArray)) {
                List<ProductAdapterBean> adapterBeans = ProductAdapterBean.parseProducts(
                        getMainActivity(), -1L, jsonArray, 0);
                products.addAll(adapterBeans);
                // the id of the last product is the paging cursor for the next request
                JSONObject jsonObject = jsonArray.getJSONObject(jsonArray.length() - 1);
                // Example: if the last of 20 products has id 5123, the next request sends lastId
                // 5123. A missing id sets it to 0.
                lastId = JSONUtils.getInt(jsonObject, "id", 0);
            }
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (isRefresh) {
                        productAdapter.clearItems();
                    }
                    productAdapter.addItems(products);
                    productAdapter.notifyDataSetChanged();
                    notifyLaunchDataCompleted(isRefresh, products.isEmpty());
                }

            });
        }

        @Override
        public void onError(Exception ex) {
            notifyLaunchDataFail(ex);
        }
        
    };
    
	/**
	 * Only delegates to super; industry choices are not handled here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
	}
	
	public void onEventMainThread(IndustryChooseEvent event) {
		// Compares the event's target with the runtime class name, so an instance of a subclass
		// ignores events aimed at this class.
		if (event != null && getClass().getName().equals(event.targetClassName)) {
            // Only the first chosen name is used.
            if (event.industryNames.size() > 0) {
                String industryName = event.industryNames.get(0);
                industryList.clear();
                industryList.add(industryName);
                productIndustry = ProductIndustryConstantNew.getIndustryUniteCode(industryName);
                // If the name maps to no industry, productIndustry becomes null and the title is
                // left as it was, while industryList still holds the name.
                if(productIndustry != null){
                	getNavigationBarHelper().titleView.setText(productIndustry.name);
                }
            } else {
            	// An empty choice means all industries: no industry code is sent and the title
            	// shows the all-industry text.
            	industryList.clear();
            	productIndustry = null;
            	getNavigationBarHelper().titleView.setText(R.string.text_all_industry);
            }

            // Every matched event reloads from the first page, whatever was chosen.
            loadData(true);
        }
	}

	@Override
	public void postNavControlsInvalidate() {
		super.postNavControlsInvalidate();

		String industryControlTitle = productIndustry != null ? productIndustry.name : getString(R.string.text_all_industry);
		NavigationBarHelper.setTitle(getNavigationBarHelper().titleView, industryControlTitle);
		
        // An exact class-name match, so subclasses keep the title without this click handler.
        if (getClass().getName().equals(SearchProductInnerListActivity.class.getName())) {
            // 行业控件切换
            getNavigationBarHelper().titleView.setOnClickListener(industryClickListener2);
        }
	}
	
    final View.OnClickListener industryClickListener2 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Clicks made while a load is running are ignored.
            if (!isLoading()) {
                Intent intent = new Intent();
                intent.setClass(getMainActivity(), IndustryChooseNewActivity.class);
                intent.putExtra("extra_choose_mode", 0);
                intent.putExtra("extra_industry_list", industryList);
                intent.putExtra("extra_choose_empty", true);
                intent.putExtra("extra_is_show_empty_data", false);
                // Started with startActivity, so nothing comes back through onActivityResult; this
                // class handles a choice in onEventMainThread.
                startActivity(intent);
                
                AnalyticsTracker.onEvent(getMainActivity(), //
                        "HP_Search_IndustryClick_v1635", "首页_综合搜索_点击行业切换");
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };
}
