/*
 * Shows a list of hot meetings fetched with getHotMeetings and parsed from Result.MeetingArray.
 * When a refresh starts with an empty adapter, loadData first reads the ".hotMeetingList" disk
 * cache on a background thread and shows those meetings on the UI thread, then sends the network
 * request. In every other case it requests straight away. dataCallback appends the response and
 * reports completion, and on a refresh it writes the raw response back under the same cache key
 * for the next cold open. The refreshing field is set by loadData and read later by the cache
 * loader and the callback.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.MeetingAdapterBean;
import com.bellatro.client.android.app.AbstractMeetingListActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 热门展会列表Activity
 */
public final class HotMeetingListActivity extends AbstractMeetingListActivity {

	/**
	 * refreshing holds the argument of the latest loadData call for the asynchronous code that
	 * runs afterwards; quickOpenCheckIn is read once from the launching intent.
	 */
	private boolean refreshing, quickOpenCheckIn;

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	private void loadCachedMeetings() {
		if (refreshing) {
			getAppService().runOnBackstageThread(new Runnable() {

				@Override
				public void run() {
					final List<MeetingAdapterBean> cached = new ArrayList<MeetingAdapterBean>();

					// If the cache is missing, empty or fails to parse, the failure is only logged
					// and cached stays empty, so the adapter is cleared and the network request
					// still goes out.
					JSONObject localCache = getFileDiskCacheHelper().readJSONObject(".hotMeetingList");
					if (JSONUtils.isNotEmpty(localCache)) {
						try {
							cached.addAll(parseMeetings(localCache));
						} catch (Exception e) {
							LogUtils.printStackTrace(e);
						}
					}
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// The network request is sent only after the cached items are on
							// screen, whether or not the cache held anything.
							meetingAdapter.clearItems();
							meetingAdapter.appendItems(cached);
							meetingAdapter.notifyDataSetChanged();

							getAppService().getHotMeetings(getPage(refreshing), dataCallback);
						}
					});
				}
			});
		}
	}

	@Override
	public void loadData(boolean refresh) {
		this.refreshing = refresh;
		prepareForLaunchData(this.refreshing);
		// The cache is used only on a refresh with an empty list, such as a first open; a
		// pull-to-refresh on a filled list and a load-more go straight to the network.
		if (refreshing && meetingAdapter.isEmpty()) {
			loadCachedMeetings();
		} else {
			getAppService().getHotMeetings(getPage(refreshing), dataCallback);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);
		String labelTitle = getIntent().getStringExtra("extra_labelTitle");
		quickOpenCheckIn = getIntent().getBooleanExtra("extra_quickOpenCheckInUserList", false);
		
		// This class installs a meeting click listener only when the intent asks for quick
		// check-in; a tap then opens that meeting's check-in user list with the right nav control
		// hidden.
		if (quickOpenCheckIn) {
			getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					NBSEventTraceEngine.onItemClickEnter(view, position, this);
					MeetingAdapterBean meeting = (MeetingAdapterBean) parent.getItemAtPosition(position);
					startActivity(new Intent(getMainActivity(), MeetingCheckinUserListActivity.class)
							.putExtra("extra_meetingId", meeting.mMeetingId)
							.putExtra("extra_hideNavRightControl", true));
					NBSEventTraceEngine.onItemClickExit();
				}
			});
		}
		// A missing or empty title extra falls back to the hot exhibition string.
		getNavigationBarHelper().titleView.setText(StringUtils.isEmpty(labelTitle) ? getString(R.string.text_hot_exhibition)
				: labelTitle);
		getNavigationBarHelper().initNavigationBar();
		getNavigationBarHelper().rightNavLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public Collection<? extends MeetingAdapterBean> parseMeetings(JSONObject rawString) throws JSONException {
		// A missing Result object or MeetingArray falls back to empty defaults, so an incomplete
		// response yields no meetings instead of a JSON error.
		return MeetingAdapterBean.fromJSONArray(JSONUtils.getJSONArray(JSONUtils.getJSONObject(rawString, "Result",
				JSONUtils.EMPTY_JSONOBJECT), "MeetingArray", JSONUtils.EMPTY_JSONARRAY));
	}

	private ServiceCallback<JSONObject> dataCallback = new JsonCallback() {

		@Override
		public void onError(Exception e) {
			notifyLaunchDataFail(e);
		}

		@Override
		public void onFinish(JSONObject data, ServiceCallback.ResponseInfo info) throws Exception {
			int meetingCount = appendMeetings(refreshing, data);
			notifyLaunchDataCompleted(refreshing, meetingCount == 0);

			// The cache is written only on a refresh and when the response allows caching, so
			// load-more pages never replace the stored first page.
			if (refreshing && info.shouldCache) {
				getFileDiskCacheHelper().write(".hotMeetingList", info.rawResponse);
			}
		}
	};
}
