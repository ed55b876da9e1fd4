/*
 * Shows recommended users selected by five filters copied from the current user: personIUCode,
 * plus the up and down industry and identity type. loadData either replays a first response passed
 * in the Intent, on a background thread and only once, or calls loadUsers. The loadUsers callback
 * parses the result, reports completion and, on a first look past page 2, saves a preference flag
 * and shows a timed bottom popup leading to the industry settings screen. onCreate snapshots the
 * five filters and onResume compares them with the current user again, so edits made in settings
 * trigger a refresh. includeInTab, read from the Intent, picks the layout, the activity returned
 * by getMainActivity and the tab title.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quadavik.app.me.MeUpDownIndustryActivity;
import com.quadavik.event.CardExchangeSentEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractUserListActivity;
import com.bellatro.client.android.entity.constant.UserSharedPrefferencesConstant;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.widget.PopupFix70Window;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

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
public class IndustryRecommendUserListActivity extends AbstractUserListActivity {

	/**
	 * Read from the "extra_includeInTab2" Intent extra, defaulting to false.
	 */
	private boolean includeInTab;
	private boolean outSide = false;;

	/**
	 * Raw user count of the last parsed page, taken before filterForUser removes anyone.
	 */
	private int itemCount;
	/**
	 * refreshing holds the flag from the latest loadData call. hasFirstResponse stays true until
	 * the response carried in the Intent has been used.
	 */
	private boolean refreshing, hasFirstResponse;

	private UserSharedPrefferencesConstant prefs;

	/**
	 * Snapshot of the current user's values that the list was loaded with. refreshIfFilterChanged
	 * treats a null value as matching anything.
	 */
	private String personIUCodeFilter, upIndustryFilter, upIdentityTypeFilter, downIndustryFilter,
			downIdentityTypeFilter;

	@Override
	public Collection<? extends UserAdapterBean> parseUsers(JSONObject rootJson) throws JSONException {
		JSONObject jsonObject = JSONUtils.getJSONObject(rootJson, "Result", JSONUtils.EMPTY_JSONOBJECT);
		JSONArray resultArray = JSONUtils.getJSONArray(jsonObject, "userArray", JSONUtils.EMPTY_JSONARRAY);
		itemCount = resultArray.length();
		List<UserAdapterBean> serverList = UserAdapterBean.fromJSONArray(this, resultArray, false);

		List<UserAdapterBean> beans = UserAdapterBean.filterForUser(getCurrentUser(), serverList);
		// A refresh skips the cached ordering. Later pages apply the orders from UserOrderCache.
		List orders = refreshing ? null : (List) UserOrderCache.getOrders();
		UserAdapterBean.applyOrders(orders, beans, 0);
		return beans;
	}
	
	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	public Activity getMainActivity() {
		// In tab mode this returns the grandparent activity if there is one, otherwise the parent.
		// If the parent is null, the result is null. Outside a tab the activity returns itself.
		if (includeInTab) {
			Activity parent = getParent();
			if (parent != null) {
				Activity parentParent = parent.getParent();
				return parentParent != null ? parentParent : parent;
			} else {
				return getParent();
			}
		} else {
			return this;
		}
	}

	private void showInterestTip() {
		// Posted through mHandler, so the popup is built after the current callback returns.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				View view = getLayoutInflater().inflate(R.layout.recommend_user_bottom_to_set_interest_user_setting, null);
				((TextView) view.findViewById(R.id.text)).setOnClickListener(settingClickListener);
				final PopupWindow popup = new PopupFix70Window(view);
				popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
				// The popup is one title-bar height tall and is placed at the bottom with a y
				// offset of that same height, so it sits one title height above the bottom edge.
				popup.setHeight(getResources().getDimensionPixelSize(R.dimen.app_title_height));
				popup.setAnimationStyle(R.style.popupWindowFadeAnimation);
				popup.showAtLocation((ViewGroup) getListView().getParent(), Gravity.BOTTOM, 0,
						getResources().getDimensionPixelSize(R.dimen.app_title_height));

				// Dismisses the popup automatically after 11000 ms, which is 11 seconds.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						popup.dismiss();
					}
				}, 11000);
			}
		});
	}
	/**
	 * Shared by the tip popup and the empty view. It opens MeUpDownIndustryActivity, and when the
	 * user comes back, onResume checks whether the filters changed.
	 */
	private final View.OnClickListener settingClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			Intent intent = new Intent(getMainActivity(), MeUpDownIndustryActivity.class);
			startActivity(intent);
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	public void loadUsers(boolean reset) {
		// The five stored filters are sent as they stand, and getPage(reset) chooses the page.
		getAppService().getRecommendUsersByFilter(getPage(reset), personIUCodeFilter, upIndustryFilter,
				upIdentityTypeFilter, downIndustryFilter, downIdentityTypeFilter, new JsonCallback() {

					public void onSuccess(JSONObject result, ServiceCallback.ResponseInfo info) throws Exception {
                        // Uses the refreshing field rather than the reset argument, so the flag
                        // from the most recent loadData call applies.
                        afterUserListParsed(refreshing, result);
                        notifyLaunchDataCompleted(refreshing, itemCount == 0);

                        // The tip needs the current page to be above 2, no result with request
                        // code 198 to have arrived yet, and the preference flag to still be set.
                        // For example, page 3, a requestCount of 0 and a true flag show the tip.
                        // The flag is cleared and saved first, so the tip appears only once per
                        // user.
                        if (getCurrentPage() > 2 && requestCount <= 0 && prefs._m_is_first_look_recommend_users) {
                            prefs._m_is_first_look_recommend_users = false;
                            prefs.saveInstance(getMainActivity(), getCurrentUser().uid);
                            showInterestTip();
                        }
                    }

					@Override
					public void onFinish(Object result, ServiceCallback.ResponseInfo info) throws Exception {
						// The cast means a result that is not a JSONObject throws a
						// ClassCastException.
						onSuccess((JSONObject) result, info);
					}

					@Override
					public void onError(Exception exception) {
						notifyLaunchDataFail(exception);
					}
				});
	}

	/**
	 * Returns early when every stored filter is null or equals the user's current value. Otherwise
	 * all five are copied again and a refresh is posted. For example, if upIndustry changes from A
	 * to B in settings, A no longer equals B, so the list refreshes.
	 */
	public final void refreshIfFilterChanged() {
		if ((personIUCodeFilter == null || personIUCodeFilter.equals(getCurrentUser().personIUCode))
				&& (upIndustryFilter == null || upIndustryFilter.equals(getCurrentUser().upIndustry))
				&& (upIdentityTypeFilter == null || upIdentityTypeFilter.equals(getCurrentUser().upIdentityType))
				&& (downIndustryFilter == null || downIndustryFilter.equals(getCurrentUser().downIndustry))
				&& (downIdentityTypeFilter == null || downIdentityTypeFilter
						.equals(getCurrentUser().downIdentityType))) {
			return;
		}
		personIUCodeFilter = getCurrentUser().personIUCode;
		upIndustryFilter = getCurrentUser().upIndustry;
		upIdentityTypeFilter = getCurrentUser().upIdentityType;
		downIndustryFilter = getCurrentUser().downIndustry;
		downIdentityTypeFilter = getCurrentUser().downIdentityType;
		postRefresh();
	}


	
	@Override
	protected View getDefaultEmptyView() {
		// The empty view's button leads to the same settings screen as the tip.
		View emptyView = getLayoutInflater().inflate(R.layout.empty_tips_no_recommend_user, null);
		emptyView.findViewById(R.id.button).setOnClickListener(settingClickListener);
		return emptyView;
	}

	@Override
	public void loadData(final boolean refresh) {
		refreshing = refresh;
		itemCount = 0;
		prepareForLaunchData(refreshing);
		// The flag is cleared before the background run, so only the first load can use the Intent
		// JSON and every later load goes to the network.
		if (hasFirstResponse) {
			hasFirstResponse = false;
			getAppService().runOnBackstageThread(new Runnable() {

				@Override
				public void run() {
					String responseJson = getIntent().getStringExtra("extra_firstRecommendResponseJson");
					// An empty or missing extra falls back to a normal network load.
					if (!StringUtils.isNotEmpty(responseJson)) {
						loadUsers(refreshing);
						return;
					}
					try {
						JSONObject jsonObject = NBSJSONObjectInstrumentation.init(responseJson);
						afterUserListParsed(refreshing, jsonObject);
						getPage(refreshing);
						// Passes false as the completion flag whatever itemCount holds.
						notifyLaunchDataCompleted(refreshing, false);
					} catch (Exception exception) {
						notifyLaunchDataFail(exception);
					}
				}
			});
		} else {
			loadUsers(refreshing);
		}
	}
	
	/**
	 * Counts activity results that carry request code 198. Any value above zero stops the
	 * first-look tip from showing.
	 */
	public int requestCount = 0;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 198){
			requestCount = requestCount + 1;
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestCount=0;
		includeInTab = getIntent().getBooleanExtra("extra_includeInTab2", false);
		outSide = getIntent().getBooleanExtra("mIsOutSide", false);
		// True whenever the key is present, even with an empty value. In that case loadData falls
		// back to loadUsers.
		hasFirstResponse = getIntent().getExtras().containsKey("extra_firstRecommendResponseJson");
		prefs = UserSharedPrefferencesConstant.getCurrentConstant(this, getCurrentUser().uid);

		// Snapshotting the filters here means the first onResume finds no change and does not post
		// a refresh.
		personIUCodeFilter = getCurrentUser().personIUCode;
		upIndustryFilter = getCurrentUser().upIndustry;
		upIdentityTypeFilter = getCurrentUser().upIdentityType;
		downIndustryFilter = getCurrentUser().downIndustry;
		downIdentityTypeFilter = getCurrentUser().downIdentityType;

		// The layout is chosen before super.onCreate runs. Tab mode uses the pull-to-refresh list.
		super.setContentView(includeInTab ? R.layout.pull_to_refresh_listview : R.layout.listview);
		super.onCreate(savedInstanceState);

		// The title and right button may be absent from the chosen layout, hence the null checks.
		if (getNavigationBarHelper().titleView != null) {
			getNavigationBarHelper().titleView.setText(R.string.text_index_friend_recommend);
		}
		getNavigationBarHelper().initNavigationBar();
		if (getNavigationBarHelper().rightButton != null) {
			getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
		}
	}

    @Override
	public void onEventMainThread(CardExchangeSentEvent event) {
		super.onEventMainThread(event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		postNavControlsInvalidate();
		// Runs on every resume, including a return from the settings screen opened by
		// settingClickListener.
		refreshIfFilterChanged();
	}

	/**
	 * ui postion navigation control
	 */
	public final void postNavControlsInvalidate() {
		// Only in tab mode, this sets the tab title, removes any title click listener and hides
		// the right button.
		if (includeInTab) {
			if (getNavigationBarHelper().titleView != null) {
				getNavigationBarHelper().titleView.setText(R.string.text_tab_view_2_text_recommend);
				getNavigationBarHelper().titleView.setOnClickListener(null);
			}
			if (getNavigationBarHelper().rightButton != null) {
				getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
			}
		}
	}

}
