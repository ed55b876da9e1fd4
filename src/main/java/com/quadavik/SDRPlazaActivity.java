/*
 * Shows a paged timeline of supply and demand posts, filtered by the selected industry and city,
 * with a search bar that opens the filter search screen. onCreate picks the user's industry, or
 * the first industry, before super.onCreate and then binds an SDRTimelineAdapter. loadData maps
 * the "all" city labels to an empty city and requests a page. The callback parses Result.SDRList,
 * groups the items with TimelineAdapterBean.prepareItems and updates the adapter on the UI thread.
 * lastRefreshTime records the latest successful reply, and onResume uses it for a timed refresh.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.SDRTimelineAdapter;
import com.bellatro.client.android.adapterbean.SDRUserAdapterBean;
import com.bellatro.client.android.adapterbean.timeline.TimelineAdapterBean;
import com.bellatro.client.android.app.AbstractIndustryAndCityNavFilterListActivity;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 供求广场<br>
 */
public final class SDRPlazaActivity extends AbstractIndustryAndCityNavFilterListActivity {


	private SDRTimelineAdapter adapter;
	
	/** 从上次刷新时间开始，超过10分钟后自动刷新 */
	private long lastRefreshTime;

	/** 是否是加载最新页 */
	private boolean isRefreshing;
	
	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	/** 搜索头 */
	private void setupSearchLayout() {
		final View searchLayout = findViewById(R.id.search_layout);
		if (searchLayout != null) {
			final TextView hintText = (TextView) searchLayout.findViewById(R.id.search_layout_hint_text);
			if (hintText != null) {
				hintText.setText(R.string.hint_search_all_supply);
			}
			searchLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					 final Intent intent =new Intent(getMainActivity(), ProductOrSDRFilterSearchActivity.class);
					 intent.putExtra("extra_type", 1);
					 startFadeActivity(intent);
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}
	}

	@Override
	public void loadData(boolean isRefreshing) {
		this.isRefreshing = isRefreshing;
		String cityName = selectedCity; 
		// Either "all" label means no city filter, so an empty string is sent instead of the label
		// text.
		if (getString(R.string.text_all).equals(cityName) || getString(R.string.text_all_city).equals(cityName)) {
			cityName = "";
		}
		prepareForLaunchData(this.isRefreshing);
		getAppService().getSDRList(getPage(this.isRefreshing), null, null, null, cityName, selectedIndustry.iuCode, new JsonCallback() {
			
			final ArrayList<TimelineAdapterBean> timelineItems=new ArrayList<TimelineAdapterBean>();
			boolean isEmptyResult = false;
			
			public void parseResponse(JSONObject rootJson, ServiceCallback.ResponseInfo responseInfo) throws Exception {
				JSONObject resultJson = JSONUtils.getJSONObject(rootJson, "Result", JSONUtils.EMPTY_JSONOBJECT);
				JSONArray sdrJsonArray = JSONUtils.getJSONArray(resultJson, "SDRList", JSONUtils.EMPTY_JSONARRAY);
				timelineItems.clear();
				timelineItems.addAll(SDRUserAdapterBean.parseList(SDRPlazaActivity.this, sdrJsonArray));
				// Emptiness comes from the raw JSON array length, not from the parsed list.
				isEmptyResult = sdrJsonArray.length() <=0;
				// A refresh, or a current page that is a multiple of 40, groups from scratch and
				// the UI step clears the adapter; otherwise new items are prepared against the
				// rows already shown. Example: page 3 without refresh appends, page 40 replaces
				// the list.
				if (SDRPlazaActivity.this.isRefreshing || getCurrentPage() % 40 == 0) {
					TimelineAdapterBean.prepareItems(null, timelineItems, 7);
				} else {
					TimelineAdapterBean.prepareItems((List) adapter.getItems(), timelineItems, 7);
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Repeats the grouping test so clearing matches how the items were
						// prepared; the flag is read again here and can differ if another load
						// started in between.
						if (SDRPlazaActivity.this.isRefreshing || getCurrentPage() % 40 == 0) {
							adapter.clearItems();
						}
						adapter.addItems(timelineItems);
						adapter.notifyDataSetChanged();
						notifyLaunchDataCompleted(SDRPlazaActivity.this.isRefreshing, isEmptyResult);
					}
				});
				// Set only after a successful parse; an exception earlier in this method leaves
				// the previous time.
				lastRefreshTime = System.currentTimeMillis();
			}

			@Override
			public void onError(Exception ex) {
				notifyLaunchDataFail(ex);
			}

			@Override
			public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
				parseResponse((JSONObject) result, responseInfo);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Industry and city are chosen before super.onCreate, so they are already set when the
		// base filter class runs.
		selectedIndustry = UserIndustryConstant.getIndustryUniteCode(getCurrentUser().personIUCode);
		if (StringUtils.isEmpty(selectedIndustry)) {
			selectedIndustry = UserIndustryConstant.getFirstIndustryUniteCode();
		}
		lastRefreshTime = 0;
		selectedCity = "";
		super.setContentView(R.layout.sdr_plaza);
		super.onCreate(savedInstanceState);

		setupSearchLayout();

		adapter = new SDRTimelineAdapter(getMainActivity(), getListView(), 0);
		setListAdapter(adapter);
		getListView().setOnItemClickListener(getActivityHelper().sdrItemClickListener);
		adapter.actionListener =  getActivityHelper().timelineActionListener;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Zero means no reply yet, so no timed refresh happens before the first load; a reply at
		// time t followed by a resume at t + 600001 ms calls postRefresh.
		if (lastRefreshTime > 0  && System.currentTimeMillis() > lastRefreshTime + 600000L) {
			postRefresh();
		}
	}
	
}
