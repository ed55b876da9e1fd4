/*
 * Lists users for a chosen city, or nearby users when no city name is set, on top of a shared
 * user-list base activity that parses and pages results. Loading starts in loadData, which uses a
 * first-city response passed in the Intent once, or else calls requestUserList. The
 * cityListCallback then turns the parsed state and serverInfoState, which parseUserList fills in,
 * into a "has more" flag. A shared location client is started on create and on nearby refreshes,
 * and stopped on pause or after the first accepted fix. That fix is uploaded, and the list is
 * refreshed if it is still empty. Picking a city in the filter screen comes back through
 * onActivityResult into setCityName, which refreshes the list, while the scroll listener hides or
 * shows the search header.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.quadavik.event.CardExchangeSentEvent;
import com.quadavik.event.CityUserListEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractUserListActivity;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.helper.NavigationBarHelper;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 
 * 城市联系人列表页
 * @see {@link AbstractUserListActivity}
 *
 */
@NBSInstrumented
public final class CityUserListActivity extends AbstractUserListActivity {

	private RelativeLayout headerContainer;
	private ViewGroup contentContainer;
	/**
	 * The Result.info value from the most recent parseUserList call, 0 when absent; the nearby
	 * branch combines it with the parsed state to decide whether more pages exist.
	 */
	private int serverInfoState;
	/**
	 * Only selects which analytics label is sent for the city and search clicks.
	 */
	private boolean isOutside = false;
	
	/**
	 * Intent 中是否带有首个城市的响应数据
	 */
	private boolean hasFirstCityResponse;
	public RMTApplication app;

	/**
	 * 当前城市名
	 */
	private String cityName;
	/**
	 * When true, getMainActivity climbs to a parent activity, the pull-to-refresh list layout is
	 * used, and the title becomes the city chooser.
	 */
	private boolean includeInTab2;
	private TextView locationTextView;
	
	/**
	 * A user-list response handed over in the Intent; when it is non-empty, onCreate shows it at
	 * once without a network request.
	 */
	private String cachedUserListJson;
	
	/**
	 * 搜索头部视图
	 */
	private View searchHeaderView;
	
	public LocationClient locationClient;

	// loadData 传入的是否刷新标志
	private boolean isRefresh;
	public BDLocationListener locationListener = new LocationReceiver();

	/**
	 * Opens the city filter with the current city, choose type 1 and the "vicinity" option on top;
	 * the pick returns to onActivityResult under request code 213.
	 */
	private final android.view.View.OnClickListener cityClickListener = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);

			Intent intent = new Intent(CityUserListActivity.this, CityAndIndustryFilterSearchActivity.class);
			intent.putExtra("extra_cityName", cityName);
			intent.putExtra("extra_chooseType", 1);
			intent.putExtra("extra_optionTopHotCityArray", new String[]{getString(R.string.text_vicinity)});
			CityUserListActivity.this.startActivityForResult(intent, 213);
			getMainActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);

			if(isOutside){
				AnalyticsTracker.trackLabeledEvent(getMainActivity(), "CityChoosecity", "发现人脉中城市人脉筛选城市");
			}else{
				AnalyticsTracker.trackLabeledEvent(getMainActivity(), "CityChoosecity", "人脉中城市人脉筛选城市");
			}
			NBSEventTraceEngine.onClickEventExit();
		}
		
	};

	/**
	 * The scroll listener of the list view.
	 */
	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		// First visible index reported by the latest onScroll.
		int currentFirstItem;
		
		// First visible index captured at the first onScroll after a touch scroll begins, used as
		// the start point of the gesture.
		int savedFirstItem;
		
		boolean shouldSaveFirstItem = false;
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
			// A new touch drag resets both indices and arms the capture, so the next onScroll
			// records where the gesture started.
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
				shouldSaveFirstItem = true;
				currentFirstItem = savedFirstItem = 0;
			} else if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING){
				// Example: the drag started at item 3 and the fling is at item 7, so 7 > 3 means
				// the list moves toward later items and the header hides; moving back toward
				// earlier items shows it again.
				if(currentFirstItem > savedFirstItem){// 如果是向上滑动，当前item的下标大于之前记录的item下标，则隐藏
					if(searchHeaderView != null && searchHeaderView.getVisibility() != View.GONE){
						searchHeaderView.setVisibility(View.GONE);
					}
				} else {
					if(searchHeaderView != null && searchHeaderView.getVisibility() != View.VISIBLE){
						searchHeaderView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
			if(shouldSaveFirstItem){
				savedFirstItem = firstVisibleItem;
				shouldSaveFirstItem = false;
			}
			currentFirstItem = firstVisibleItem;
			
			// A top of 0 or more means the header row is not scrolled above the list's top edge,
			// so the search header can be shown in place.
			if(headerContainer.getTop() >= 0){
				// 显示搜索头部视图
				getActivityHelper().switchHeaderView(headerContainer, contentContainer, searchHeaderView, true);
			} else {
				getActivityHelper().switchHeaderView(headerContainer, contentContainer, searchHeaderView, false);
			}
		}
	};

	private final ServiceCallback<JSONObject> cityListCallback = new JsonCallback() {

		@Override
		public void onError(Exception error) {
			notifyLaunchDataFail(error);
		}
		
		@Override
		public void onFinish(JSONObject jsonObject, ServiceCallback.ResponseInfo ri)
				throws Exception {
			// The base class parses the reply, and its parseUserList call updates serverInfoState
			// before the check below reads it.
			int state = parseStateFromResponse(isRefresh, jsonObject);

			// In nearby mode more pages exist unless info is 2 and the state is non-zero; in city
			// mode only state 0 counts. Example: info 2 with state 1 gives no more pages.
			boolean hasMore = serverInfoState != 2 || state == 0;
			if (StringUtils.isNotEmpty(cityName)) {
				hasMore = state == 0;
			}

			notifyLaunchDataCompleted(isRefresh, hasMore);
			
			// Only refreshes post the raw first-page JSON as a CityUserListEvent with type 1;
			// later pages post nothing.
			if(isRefresh){
				EventBus.getDefault().post(new CityUserListEvent(1, 
						jsonObject instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(jsonObject) : jsonObject.toString()));
			}
			
		}
	};
	
	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}
	
	@Override
	protected View getDefaultEmptyView() {
		android.view.View defaultEmptyView;
		// App id 0 gets a full-screen centred image on an opaque near-white background; other apps
		// keep the base empty view.
		int appId = App20Utils.getCurrentAppId();
		if(appId == 0) {
			ImageView imageView = new ImageView(this);
			defaultEmptyView = imageView;
			imageView.setLayoutParams(new android.view.ViewGroup.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setBackgroundColor(0xFFFEFEFE);
			imageView.setImageResource(R.drawable.image_city_user_empty);
		} else {
			defaultEmptyView = super.getDefaultEmptyView();
		}
	
		return defaultEmptyView;
	}

	@Override
	protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
		return getString(R.string.text_empty_tips);
	}
	
	@Override
	public Activity getMainActivity() {
		Activity results;
		// Inside the tab the grandparent activity is preferred and the parent is the fallback;
		// with no parent the result is null.
		if (includeInTab2) {
			results = getParent();
			if (results != null) {
				results = results.getParent();
				if (results == null) {
					results = getParent();
				}
			} else {
				results = getParent();
			}
		} else {
			results = this;
		}
		
		return results;
	}
	
	@Override
	public void loadData(boolean refresh) {
		// Stored in a field because requestUserList and the callbacks read isRefresh rather than
		// their own parameters.
		this.isRefresh = refresh;
		
		// Nearby mode depends on a current position, so a refresh restarts the location client if
		// it is stopped.
		if(StringUtils.isEmpty(cityName) && isRefresh){
			if (locationClient != null && !locationClient.isStarted()) {
				locationClient.start();
				locationClient.requestLocation();
			}
		}
		
		prepareForLaunchData(isRefresh);
		
		if(isRefresh){
			// Posted through mHandler so the search header is switched back into view after the
			// current work on the main thread.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					getActivityHelper().switchHeaderView(headerContainer, contentContainer, searchHeaderView, true);
				}
			});
		}
		
		// The Intent's first-city response is used for one load only; clearing the flag sends
		// every later load to the server.
		if(hasFirstCityResponse){
			hasFirstCityResponse = false;
			getAppService().runOnBackstageThread(new Runnable() {
				
				@Override
				public void run() {
					String firstCityResponseJson = getIntent().getStringExtra("extra_firstCityResponseJson"); 
					if(StringUtils.isNotEmpty(firstCityResponseJson)){
						try{
							// If parsing fails, the exception reaches notifyLaunchDataFail, just
							// as a network error would.
							parseStateFromResponse(isRefresh, NBSJSONObjectInstrumentation.init(firstCityResponseJson));
							getPage(isRefresh);
							// Reports no more pages, so the Intent data is shown as the whole
							// list.
							notifyLaunchDataCompleted(isRefresh, false);
						} catch(Exception e){
							notifyLaunchDataFail(e);
						}
					} else {
						requestUserList(isRefresh);
					}
				}
			});
		} else {
			requestUserList(isRefresh);
		}
	}
	
	/**
	 * An empty city name requests nearby users; otherwise searchUsers filters by city alone, with
	 * the other text filters left empty.
	 */
	public void requestUserList(boolean refresh){
		if(StringUtils.isEmpty(cityName)){
			getAppService().requestNearbyUsers(
					getPage(isRefresh), 0, cityListCallback);
		} else {
			getAppService().searchUsers("", cityName, "", getPage(isRefresh), 0, "", cityListCallback);
		}
	}
	
	/**
	 * Null is treated as "", and only a real change updates the title and refreshes. Example:
	 * choosing the same city twice refreshes once, while "" against an unset (null) name still
	 * counts as a change.
	 */
	public final void setCityName(String cityName){
		if(cityName == null){
			cityName = "";
		}
		
		if(!cityName.equals(this.cityName)){
			this.cityName = cityName;
			
			postNavControlsInvalidate();

			postRefresh();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 213 matches the request code used by cityClickListener; a cancelled pick leaves the city
		// unchanged.
		if(requestCode == 213 && resultCode == RESULT_OK){
			setCityName(data.getStringExtra("result_cityName"));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		includeInTab2 = getIntent().getBooleanExtra("extra_includeInTab2", false);

		isOutside = getIntent().getBooleanExtra("mIsOutSide", false);
		// The key alone sets the flag, but only a non-empty response forces nearby mode by
		// clearing the city name.
		hasFirstCityResponse = getIntent().getExtras().containsKey(
				"extra_firstCityResponseJson");

		if (hasFirstCityResponse
				&& StringUtils.isNotEmpty(getIntent().getStringExtra(
						"extra_firstCityResponseJson"))) {
			cityName = "";
		}
		
		// The list sits in a RelativeLayout built in code, and the inflated layout depends on
		// includeInTab2.
		contentContainer = new RelativeLayout(this);
		contentContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		LayoutInflater inflater = getLayoutInflater();
		View listviewContainer = inflater.inflate(includeInTab2 ? R.layout.pull_to_refresh_listview : R.layout.listview, contentContainer, false);
		contentContainer.addView(listviewContainer);
		
		// The content view is set before super.onCreate runs, so the base class finds the list
		// views when it initialises.
		super.setContentView(contentContainer);
		
		super.onCreate(savedInstanceState);
		
		// The location client is shared through the application; this listener is registered here
		// and unregistered in onDestroy.
		app = ((RMTApplication) getApplication());
		app.initLocationClient();
		locationClient = app.locationClient;
		locationClient.registerLocationListener(locationListener);
		if (locationClient != null && !locationClient.isStarted()) {
			locationClient.start();
			locationClient.requestLocation();
		}
		
		AnalyticsTracker.trackEvent(this, "OpenCityUsers");

		if(getNavigationBarHelper().titleView != null){
			getNavigationBarHelper().titleView.setText(
					R.string.text_city_contacts);
		}
		getNavigationBarHelper().setup();
		getNavigationBarHelper().leftButton.setVisibility(View.INVISIBLE);

		setOnScrollListener(scrollListener);
		
		cachedUserListJson = getIntent().getStringExtra("extra_city_user_list");
		
		// Mirrors the hasMore rule of cityListCallback, so a handed-over list pages the same way
		// as one fetched from the server.
		if(StringUtils.isNotEmpty(cachedUserListJson)){
			try{
				prepareForLaunchData(false);
				int state = parseStateFromResponse(true, NBSJSONObjectInstrumentation.init(cachedUserListJson));
				
				boolean hasMore = serverInfoState != 2 || state == 0;
				if (StringUtils.isNotEmpty(cityName)) {
					hasMore = state == 0;
				}
				
				getPage(true);

				notifyLaunchDataCompleted(true, hasMore);
			} catch(Exception e){
				notifyLaunchDataFail(e);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping on pause keeps location updates from running while the screen is in the
		// background; loadData and onCreate restart the client.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
		}
	}

	@Override
	protected void onDestroy() {
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locationListener);
		}
		super.onDestroy();
	}
	
	public class LocationReceiver implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Receive Location
			if (location != null && (location.getLocType() == 61 || location.getLocType() == 161)) {
				getCurrentUser()._gpsLatestProvince = location.getProvince();
				getCurrentUser()._gpsLatestCity = location.getCity();
				String longitude = String.valueOf(location.getLongitude());
				String latitude = String.valueOf(location.getLatitude());
				getAppService().uploadLocation(longitude, latitude, new JsonCallback() {

					@Override
					public void onFinish(JSONObject jsonObject, ServiceCallback.ResponseInfo ri)
							throws Exception {
						// The upload reply itself is ignored; it only triggers a refresh when no
						// users have been loaded yet.
						if(mDataList.isEmpty()) {
							refresh();
						}
					}
				});

				// One accepted fix is enough, so the client is stopped until the next nearby
				// refresh or create starts it again.
				if (locationClient != null && locationClient.isStarted()) {
					locationClient.stop();
				}
			}
			if (locationTextView != null) {
				if (location != null && StringUtils.isNotEmpty(location.getCity())) {
					// A refresh happens only when the label still shows the "getting location"
					// prompt, i.e. on the first city-bearing fix.
					if(getString(R.string.text_get_location).equals(locationTextView.getText())){
						postRefresh();
					}
					locationTextView.setText(location.getCity());
				} else {
					locationTextView.setText(R.string.text_can_not_get_locat_city_info);
				}
			}
		}

	}
	
	@Override
	public void onEventMainThread(CardExchangeSentEvent event){
		super.onEventMainThread(event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		postNavControlsInvalidate();
	}
	
	/**
	 * This only acts in tab mode. The title shows the chosen city, or "vicinity" when none is set,
	 * and tapping it opens the city chooser.
	 */
	public final void postNavControlsInvalidate(){
		// renew location information
		if (includeInTab2) {
			if(getNavigationBarHelper().titleView != null){
				getNavigationBarHelper().titleView.setText(R.string.text_city_contacts);
				
				if(StringUtils.isNotEmpty(cityName)){
					NavigationBarHelper.setTitle(getNavigationBarHelper().titleView, cityName);
				} else {
					NavigationBarHelper.setTitle(getNavigationBarHelper().titleView, getString(R.string.text_vicinity));
				}
				getNavigationBarHelper().titleView.setOnClickListener(cityClickListener);
			}
			getNavigationBarHelper().leftButton.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void initHeaderView(){
		// The search header lives inside headerContainer, whose top position the scroll listener
		// checks to decide when to show it.
		searchHeaderView = getLayoutInflater().inflate(R.layout.item_search_layout_head_view, null);
		
		View searchLayoutView = searchHeaderView.findViewById(R.id.search_layout);
		
		searchLayoutView.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				startFadeActivity(new Intent(getMainActivity(), AdvancedPeopleOrGroupOrProductSearchActivity.class));
				AnalyticsTracker.trackEvent(getMainActivity(), "ContactsSearch");

				if(isOutside){
					AnalyticsTracker.trackLabeledEvent(getMainActivity(), "LeftSearchPeopleClick", "发现人脉中人脉搜索按钮点击数");
				}else{
					AnalyticsTracker.trackLabeledEvent(getMainActivity(), "LeftSearchPeopleClick", "人脉页中人脉搜索按钮点击数");
				}
				AnalyticsTracker.trackLabeledEvent(getMainActivity(),"SC_SearchClick_v1635", "搜人脉_点击人脉搜索");
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		
		TextView hintTextView = (TextView) searchHeaderView.findViewById(R.id.search_layout_hint_text);
		
		hintTextView.setText(R.string.hint_input_a_name_or_company_name);
		
		headerContainer = new RelativeLayout(this);
		headerContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		headerContainer.addView(searchHeaderView, AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * 获取用户列表数据
	 */
	@Override
	public Collection<? extends UserAdapterBean> parseUserList(JSONObject jsonObject) throws JSONException {
		// A missing Result object or info field leaves serverInfoState at 0, and a missing
		// userArray yields an empty list.
		JSONObject resultJson = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
		serverInfoState = JSONUtils.getInt(resultJson, "info", 0);
		return UserAdapterBean.fromJsonArray(this, JSONUtils.getJSONArray(resultJson, "userArray", JSONUtils.EMPTY_JSONARRAY), false);
	}
}
