/*
 * Shows a paged list of meetings whose type comes from getMeetingType (1 here), fetched with fixed
 * sort and filter values and an industry id. A refresh over an empty adapter first shows a
 * disk-cached copy, read on a background thread, and then requests the live data. Other loads go
 * straight to the service. Every response goes through the shared dataCallback, which appends the
 * parsed meetings and reports completion. On a successful refresh the callback writes the raw
 * response to the cache file chosen by meeting type. The refreshing field set in loadData is the
 * state the callback reads to choose refresh or append.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.adapterbean.MeetingAdapterBean;
import com.bellatro.client.android.app.AbstractMeetingListActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历届活动
 */
public class PastMeetingListActivity extends AbstractMeetingListActivity {

	/**
	 * 是否为刷新数据
	 */
	private boolean refreshing;

	/**
	 * 行业ID
	 */
	private int industryId;

	/**
	 * 缓存的活动列表
	 */
	private final List<MeetingAdapterBean> cachedMeetings = new ArrayList<MeetingAdapterBean>();

	/**
	 * 服务端数据回调
	 */
	private ServiceCallback<JSONObject> dataCallback = new JsonCallback() {

		@Override
		public void onFinish(JSONObject response, ServiceCallback.ResponseInfo ri) throws Exception {
			// appendData returns a result code, and only 0 is reported as success.
			final int resultCode = appendData(refreshing, response);

			// 回调数据装载完成事件
			notifyLaunchDataCompleted(refreshing, resultCode == 0);

			// 增加缓存处理
			if (refreshing && ri.success) {
				// Only successful refreshes overwrite the cache, so it holds the latest refreshed
				// response.
				getFileDiskCacheHelper().writeCache(getCacheFileName(), ri.content);
			}
		}

		@Override
		public void onError(Exception ex) {
			notifyLaunchDataFail(ex);
		}
	};

	@Override
	public Collection<? extends MeetingAdapterBean> parseMeetings(JSONObject response)
			throws JSONException {
		// Missing Result or MeetingArray keys fall back to empty JSON, so such a response parses
		// to no meetings.
		final JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
		final JSONArray meetings = JSONUtils.getJSONArray(result, "MeetingArray", JSONUtils.EMPTY_JSONARRAY);
		return MeetingAdapterBean.fromJSONArray(meetings);
	}

	/**
	 * Each meeting type 0, 1 and 2 gets its own cache file so lists of different types do not
	 * share cached data. Any other type yields null.
	 */
	String getCacheFileName() {
		String cacheFileName = null;
		switch (getMeetingType()) {
			case 0: {
				cacheFileName = ".recentMeetingList";
			}
			break;

			case 1: {
				cacheFileName = ".pastMeetingList";
			}
			break;

			case 2: {
				cacheFileName = ".allMeetingList";
			}
			break;

			default: {

			}
			break;
		}
		return cacheFileName;
	}

	@Override
	public void loadData(boolean refreshing) {
		this.refreshing = refreshing;

		prepareForLaunchData(refreshing);

		// The cache path is taken only for a refresh over an empty list, for example the first
		// load. A refresh over a populated list goes straight to the network.
		if (this.refreshing && meetingAdapter.isEmpty()) {
			loadCachedMeetings();
		}
		else {
			getAppService().getMeetingList(getPage(refreshing), getSortType(), getFilterType(),
					industryId, getMeetingType(), dataCallback);
		}
	}

	/**
	 * 加载列表的缓存数据并显示，之后加载在线数据
	 */
	private void loadCachedMeetings() {
		if (refreshing) {
			getAppService().runOnBackstageThread(new Runnable() {

				@Override
				public void run() {
					// cachedMeetings is filled here and read on the UI thread. A parse failure is
					// only logged, so an empty cached list is shown and the live request still
					// follows.
					cachedMeetings.clear();
					final JSONObject response = getFileDiskCacheHelper().readCache(getCacheFileName());
					if (JSONUtils.isNotEmpty(response)) {
						try {
							cachedMeetings.addAll(parseMeetings(response));
						}
						catch (Exception e) {
							LogUtils.printStackTrace(e);
						}
					}

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							meetingAdapter.clearItems();
							meetingAdapter.addItems(cachedMeetings);
							meetingAdapter.notifyDataSetChanged();
							// The buffer is emptied once the adapter holds its items.
							cachedMeetings.clear();

							// 刷新最新数据
							getAppService().getMeetingList(getPage(refreshing), getSortType(), getFilterType(),
									industryId, getMeetingType(), dataCallback);
						}
					});
				}
			});
		}
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);

		super.onCreate(savedInstanceState);

		// 行业ID加载
		industryId = getIntent().getIntExtra(
				"extra_intMeetingIndustryId", getCurrentUser().getIndustryId());

		// The title depends on the meeting type; type 2 and any other type keep the layout's
		// default title.
		switch (getMeetingType()) {
			case 0: {
				// 标题栏标题
				getNavigationBarHelper().titleView
						.setText(R.string.text_exhibition_forum);
			}
			break;

			case 1: {
				// 标题栏标题
				getNavigationBarHelper().titleView
						.setText(R.string.text_past_activity);
			}
			break;

			default: {

			}
			break;
		}
		getNavigationBarHelper().initBackButton();
		getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
		getNavigationBarHelper().rightImageButton.setImageResource(R.drawable.nav_control_meeting_filter);
		// 右上按钮
		getNavigationBarHelper().rightImageButton.setOnClickListener(createFilterClickListener(getMeetingType()));
	}

	/**
	 * Sort, filter and meeting type are constants here. Overriding getMeetingType changes the
	 * title, the cache file and the request together.
	 */
	protected int getSortType() {
		return 1;
	}

	protected int getFilterType() {
		return 0;
	}

	protected int getMeetingType() {
		return 1;
	}

}
