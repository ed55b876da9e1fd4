/*
 * Shows the groups that match a search keyword taken from the launching intent, in a list with no
 * load-more and no empty view. onCreate sets up the adapter and navigation bar. Each loadData call
 * asks the app service to search, parses the JSON reply on the callback's thread, and then posts
 * the adapter update to mHandler. The isRefreshing field carries the load mode from the request to
 * that posted update.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.GroupAdapter;
import com.bellatro.client.android.adapterbean.GroupAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群组搜索结果列表Activity
 */
public class GroupsSearchListActivity extends AbstractListActivity {

	/**
	 * Copied from isQuiet on each load and read later inside the posted Runnable, so it decides
	 * whether that reply replaces or extends the list.
	 */
	private boolean isRefreshing;

	/** 搜索结果的适配器. */
	private GroupAdapter searchResultAdapter;

	/** 搜索关键字. */
	private String keyword;

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	protected boolean isDefaultLoadMore() {
		return false;
	}

	@Override
	protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
		return false;
	}

	@Override
	protected boolean isNeedLoadMore() {
		return false;
	}

	@Override
	public void loadData(boolean isQuiet) {
		
		isRefreshing = isQuiet;

		prepareForLaunchData(isQuiet);

		getAppService().searchGroups(keyword, new JsonCallback() {
			
			// Buffer filled on the callback thread and cleared again once its contents are handed
			// to the adapter.
			final ArrayList<GroupAdapterBean> groups = new ArrayList<GroupAdapterBean>();

			@Override
			public void onFinish(Object o, ServiceCallback.ResponseInfo responseInfo) throws Exception {
				parseResponse((JSONObject) o, responseInfo);
			}

			public void parseResponse(JSONObject object, ServiceCallback.ResponseInfo info) throws Exception {

				// Empty defaults are passed for a missing Result or groups key, so parsing goes on
				// with an empty list.
				JSONObject result = JSONUtils.getJSONObject(object, "Result", JSONUtils.EMPTY_JSONOBJECT);
				JSONArray groupList = JSONUtils.getJSONArray(result, "groups", JSONUtils.EMPTY_JSONARRAY);
				
				groups.clear();
				groups.addAll(GroupAdapterBean.parseList(getMainActivity(), getCurrentUser(), 
				        getMessageCentre(), groupList));
				
				// The adapter change and completion notice are posted to mHandler rather than done
				// on the callback thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// On a refresh the old results are dropped first; otherwise the new groups
						// are appended.
						if (isRefreshing) {
							searchResultAdapter.clearItems();
						}
						searchResultAdapter.addItems(groups);
						groups.clear();
						notifyLaunchDataCompleted(isRefreshing, true);
					}
				});
			}

			@Override
			public void onError(Exception e) {
				notifyLaunchDataFail(e);
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The content view is set before super.onCreate, so the base class starts with the list
		// layout already in place.
		super.setContentView(R.layout.listview);

		super.onCreate(savedInstanceState);

		// Passed unchanged to searchGroups, even when the extra is absent and this is null.
		keyword = getIntent().getStringExtra("extra_keyword");

		searchResultAdapter = new GroupAdapter(this, getListView());
		setListAdapter(searchResultAdapter);
		getListView().setOnItemClickListener(getActivityHelper().groupItemClickListener);

		getNavigationBarHelper().titleView.setText(R.string.text_search);
		getNavigationBarHelper().setupBackButton();
		getNavigationBarHelper().rightControls.setVisibility(View.INVISIBLE);
	}

}
