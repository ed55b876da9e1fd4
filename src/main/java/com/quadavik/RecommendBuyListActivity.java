/*
 * Shows recommended users for one recommendation type, fetched from the app service and bound to a
 * RecommendUserAdapter. loadData stores the refresh flag, lets the base list class prepare, then
 * requests the list with recType. The callback parses Result.SDRList and posts the adapter update
 * to mHandler. If the adapter is empty after the update, the list area is swapped for the apply
 * area; its supply and demand entries open PublishSDRInfoActivity with the matching info type. The
 * supply and demand texts come from the current user and are refreshed on resume and by the tab
 * host.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.RecommendUserAdapter;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.entity.SDRMethod;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendBuyListActivity extends AbstractListActivity {

	RecommendUserAdapter adapter;
	View listLayout, applyLayout, supplyLayout, demandLayout;
	TextView supplyText, demandText;
	
	/**
	 * Holds the flag of the latest loadData call; the posted update reads it later, so a newer
	 * load that starts before the post runs decides whether rows are cleared.
	 */
	boolean isRefreshing;
	
	//推荐类型
	int recType;
	
	/**
	 * Called from onResume, and from RecommentMainActivity when this tab already exists, so the
	 * texts follow changes to the current user's supply and demand.
	 */
	public final void updateSupplyDemandText() {
		supplyText.setText(getCurrentUser().supply);
		demandText.setText(getCurrentUser().demand);
	}

	@Override
	public Activity getMainActivity() {
		// Returns the hosting parent, which onCreate passes to the adapter as its context.
		return getParent();
	}

	@Override
	protected boolean isNeedLoadMore() {
		// loadData never passes a page number, so loading more is turned off.
		return false;
	}
	
	@Override
	protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
		// The empty case is shown by swapping listLayout for applyLayout instead.
		return false;
	}
	
	final View.OnClickListener layoutClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			final int id = v.getId();
			if (id == R.id.supply_layout) {
				Intent intent = new Intent(RecommendBuyListActivity.this, PublishSDRInfoActivity.class);
				intent.putExtra("extra_infoType", SDRMethod.SUPPLY.name());
				startActivity(intent);
			} else if (id == R.id.demand_layout) {
				Intent intent = new Intent(RecommendBuyListActivity.this, PublishSDRInfoActivity.class);
				intent.putExtra("extra_infoType", SDRMethod.DEMAND.name());
				startActivity(intent);
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	
	final ServiceCallback<JSONObject> dataCallback = new JsonCallback() {
		
		// Buffer owned by this one callback, cleared and refilled on every reply.
		final ArrayList<UserAdapterBean> items = new ArrayList<UserAdapterBean>();
		
		public void loadItems(JSONObject rootJson, ServiceCallback.ResponseInfo responseInfo) throws Exception {
			JSONObject resultJson = JSONUtils.getJSONObject(rootJson, "Result", JSONUtils.EMPTY_JSONOBJECT);
			JSONArray userJsonArr = JSONUtils.getJSONArray(resultJson, "SDRList", JSONUtils.EMPTY_JSONARRAY);
			items.clear();
			// Parsing finishes before the post, so only adapter and view changes run inside the
			// Runnable.
			items.addAll(UserAdapterBean.parseList(RecommendBuyListActivity.this, userJsonArr, false));
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// On a refresh the old rows are dropped first; otherwise rows are appended, so
					// two non-refresh replies of 5 users each show 10.
					if (isRefreshing) {
						adapter.clearItems();
					}
					adapter.addItems(items);
					adapter.notifyDataSetChanged();
					// Emptiness is checked after the merge, so an empty reply on a non-refresh
					// load keeps earlier rows and the list stays visible.
					if (adapter.isEmpty()) {
						listLayout.setVisibility(View.GONE);
						applyLayout.setVisibility(View.VISIBLE);
					} else {
						listLayout.setVisibility(View.VISIBLE);
						applyLayout.setVisibility(View.GONE);
					}
					// Passes true as the second argument on every reply, whereas SDRPlazaActivity
					// passes its computed empty flag there.
					notifyLaunchDataCompleted(isRefreshing, true);
				}
			});
		}

		@Override
		public void onError(Exception ex) {
			notifyLaunchDataFail(ex);
		}

		@Override
		public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
			loadItems((JSONObject) result, responseInfo);
		}
	};
	
	@Override
	public void loadData(boolean isRefreshing) {
		this.isRefreshing =isRefreshing;
		prepareForLaunchData(this.isRefreshing);
		getAppService().getRecommendSDRList(dataCallback, recType);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the views looked up below already exist once the base
		// class has run.
		super.setContentView(R.layout.supply_sell_recommend_list);
		super.onCreate(savedInstanceState);
		// Defaults to 0 when the tab host passes no recType_value.
		recType = getIntent().getIntExtra("recType_value", 0);
		supplyText = (TextView) findViewById(R.id.text_supply);
		demandText = (TextView) findViewById(R.id.text_demand);
		applyLayout = findViewById(R.id.apply_layout);
		listLayout = findViewById(R.id.rel_list_layout);
		supplyLayout = findViewById(R.id.supply_layout);
		demandLayout = findViewById(R.id.demand_layout);
		supplyLayout.setOnClickListener(layoutClickListener);
		demandLayout.setOnClickListener(layoutClickListener);
		adapter = new RecommendUserAdapter(getMainActivity(), getListView());
		adapter.contactClickListener = getActivityHelper().contactClickListener;
		adapter.chatClickListener = getJMessageChatActivityHelper().chatClickListener;
		adapter.followClickListener = getActivityHelper().followClickListener;
		setListAdapter(adapter);
		getListView().setOnItemClickListener(getActivityHelper().userItemClickListener);
		// Starts in the list state; loadItems switches to applyLayout once a reply leaves the
		// adapter empty.
		listLayout.setVisibility(View.VISIBLE);
		applyLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateSupplyDemandText();
	}
}
