/*
 * Shows a list of recommended users for the current user's personIUCode, plus a button that leaves
 * for MainActivity. loadData stores the refresh flag, resets itemCount and asks the app service
 * for one page of 20 users. The callback passes the JSON to afterUserListParsed and then reports
 * completion with itemCount == 0 as its second argument. parseUsers turns a response into
 * filtered, ordered beans and sets itemCount as a side effect. The static currentInstance field
 * holds the activity from onCreate until onDestroy.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.quadavik.event.CardExchangeSentEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.app.AbstractUserListActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 行业推荐用户
 * 
 */
public class IndustryRecommendHomeListActivity extends AbstractUserListActivity {

	/**
	 * Assigned in onCreate and reset to null in onDestroy.
	 */
	public static AbstractBaseActivity currentInstance;

	/**
	 * Raw length of the last userArray, taken before filtering. If the server returns 3 users and
	 * filterForUser drops all 3, itemCount is still 3 while no beans are returned.
	 */
	private int itemCount;
	private Button homeListButton;
	/**
	 * Holds the refresh flag from the latest loadData call. In parseUsers, true means cached
	 * orders are not applied.
	 */
	private boolean includeInTab;

	@Override
	public Collection<? extends UserAdapterBean> parseUsers(JSONObject rootJson) throws JSONException {
		// Empty defaults are passed for a missing Result or userArray, so an absent list is read
		// as zero users.
		JSONObject jsonObject = JSONUtils.getJSONObject(rootJson, "Result", JSONUtils.EMPTY_JSONOBJECT);
		JSONArray resultArray = JSONUtils.getJSONArray(jsonObject, "userArray", JSONUtils.EMPTY_JSONARRAY);
		itemCount = resultArray.length();
		List<UserAdapterBean> serverList = UserAdapterBean.fromJSONArray(this, resultArray, false);
		List<UserAdapterBean> beans = UserAdapterBean.filterForUser(getCurrentUser(), serverList);
		// On a refresh no order list is given (null). Otherwise the orders cached in
		// UserOrderCache are applied to the filtered beans.
		List orders = includeInTab ? null : (List) UserOrderCache.getOrders();
		UserAdapterBean.applyOrders(orders, beans, 0);
		return beans;
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
		return false;
	}

	@Override
	public void loadData(final boolean refresh) {
		// itemCount is reset here so a response that never reaches parseUsers cannot reuse the
		// count from the previous page.
		includeInTab = refresh;
		itemCount = 0;
		prepareForLaunchData(includeInTab);
		// getPage(includeInTab) supplies the page number, and the page size is 20.
		getAppService().getRecommendUsersByIUCode(getCurrentUser().personIUCode, getPage(includeInTab), 20, 0,
				new JsonCallback() {

					public void onSuccess(JSONObject jsonObject, ServiceCallback.ResponseInfo info) throws Exception {
						 afterUserListParsed(includeInTab, jsonObject);
						 notifyLaunchDataCompleted(includeInTab, itemCount == 0);
					}

					@Override
					public void onFinish(Object result, ServiceCallback.ResponseInfo info) throws Exception {
						// Forwards to onSuccess with a cast, so the result must be a JSONObject or
						// a ClassCastException is thrown.
						onSuccess((JSONObject) result, info);
					}

					@Override
					public void onError(Exception exception) {
						notifyLaunchDataFail(exception);
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate, so the layout already exists when the
		// base class's onCreate runs.
		super.setContentView(R.layout.home_listview);
		super.onCreate(savedInstanceState);
		currentInstance = this;

		getNavigationBarHelper().titleView.setText(R.string.text_index_friend_recommend);
		getNavigationBarHelper().initNavigationBar();
		getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);

		homeListButton = (Button) findViewById(R.id.home_list_button);
		homeListButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// Logs the "FinishRegistration" event. It then opens MainActivity with
				// FLAG_ACTIVITY_CLEAR_TOP, which finishes any activities above an existing
				// MainActivity in the task.
				AnalyticsTracker.onEvent(IndustryRecommendHomeListActivity.this, "FinishRegistration");
				Intent intent = new Intent(IndustryRecommendHomeListActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startFadeActivity(intent);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		currentInstance = null;
	}

    @Override
	public void onEventMainThread(CardExchangeSentEvent event) {
		super.onEventMainThread(event);
	}
}
