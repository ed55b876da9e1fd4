/*
 * Shows a paged list of one user's timeline entries. loadData requests a page for friendUid and
 * hands the JSON to a new TimelineCallback. The callback parses the entries and posts itself to
 * the UI thread to replace or append the adapter's items, then reports completion along with
 * whether the page had no entries.
 */
package com.quadavik.app.timeline;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AdapterHtmlConfig;
import com.bellatro.client.android.adapterbean.timeline.TimelineAdapterBean;
import com.bellatro.client.android.adapterbean.timeline.TimelineAdInfo;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.JsonCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户动态列表
 * 
 * 
 */
public class UserTimelineListActivity extends AbstractListActivity {

	protected int getLayoutId() {
		return R.layout.listview;
	}

	/** 用户id */
	public long friendUid;

	/** 标题文本 */
	private String titleText;

	/** 适配器 */
	public AdapterHtmlConfig adapter;

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	public Activity getMainActivity() {
		return getPowerMainActivity();
	}

	@Override
	public void loadData(boolean refresh) {
		prepareForLaunchData(refresh);
		getAppService().getUserTimelineList(friendUid, getPage(refresh), new TimelineCallback(refresh));
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(getLayoutId());
		super.onCreate(savedInstanceState);
		
		//获得用户id
		friendUid = getIntent().getLongExtra("extra_friendUid", -1L);
		//获得标题文本
		titleText = getIntent().getStringExtra("extra_lableTitleText");
		
		adapter = new AdapterHtmlConfig(this, getListView());
		adapter.userTimelineMode = true;
		adapter.contentClickListener = getActivityHelper().defaultClickListener;
		this.setListAdapter(adapter);
		this.getListView().setOnItemClickListener(getActivityHelper().defaultItemClickListener);

		// A missing or empty title falls back to a string resource.
		if (StringUtils.isEmpty(titleText)) {
			titleText = getString(R.string.text_friend_trend);
		}
		
		// The navigation bar is set up only when this activity is not embedded in a parent
		// activity and a title view exists.
		if (getParent() == null && getNavigationBarHelper().titleView != null) {
			getNavigationBarHelper().titleView.setText(titleText);
			getNavigationBarHelper().showLeftButton();
			getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
		}
	}

	
	/**
	 * One instance per request; refresh decides in run whether the adapter is cleared before the
	 * new page is added.
	 */
	public class TimelineCallback extends JsonCallback implements Runnable {
		boolean refresh = false;
		final List<TimelineAdapterBean> beans = new ArrayList<TimelineAdapterBean>();
		boolean empty = false;

		public TimelineCallback(boolean refresh) {
			this.refresh = refresh;
		}

		/**
		 * Replaces beans with the parsed page, posts this callback to the UI thread and returns
		 * the count.
		 */
		private final int applyTimelines(JSONObject json) throws JSONException {
			this.beans.clear();
			this.beans.addAll(parseTimelines(json));
			final int size = this.beans.size();
			mHandler.post(this);
			return size;
		}

		final Collection<? extends TimelineAdapterBean> parseTimelines(JSONObject json) throws JSONException {
			// A missing Result or UserNewsArray falls back to empty JSON, giving an empty page
			// instead of an exception.
			final JSONObject rootResponse = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);
			final JSONArray array = JSONUtils.getJSONArray(rootResponse, "UserNewsArray", JSONUtils.EMPTY_JSONARRAY);
			final TimelineAdInfo adInfo = new TimelineAdInfo(rootResponse);
			final List<TimelineAdapterBean> data = TimelineAdapterBean.fromJSONArray(UserTimelineListActivity.this, array, adInfo, false);
			// empty is judged on the raw array length, not on the parsed bean count.
			empty = array.length() <= 0;

			for (TimelineAdapterBean tab : data) {
				// Entries with no news id (-1 or 0) take their mId instead.
				if (tab.mNewsId == -1 || tab.mNewsId == 0) {
					tab.mNewsId = tab.mId;
				}
			}

			return data;
		}

		public void handleResponse(JSONObject json, ServiceCallback.ResponseInfo responseInfo) throws Exception {
			applyTimelines(json);
			notifyLaunchDataCompleted(refresh, empty);
		}

		@Override
		public void onError(Exception error) {
			notifyLaunchDataFail(error);
		}

		@Override
		public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
			handleResponse((JSONObject) result, responseInfo);
		}

		@Override
		public void run() {
			// A refresh replaces the list; otherwise the page is appended after earlier pages.
			if (refresh) {
				adapter.clearItems();
			}
			adapter.addItems(beans);
			adapter.notifyDataSetChanged();
		}
	}
}
