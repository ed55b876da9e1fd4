/*
 * Shows a paged list of people filtered by industry (or, when the current app id is positive, by
 * identity) and by city, with header cells for same-city contacts, recommended contacts, industry
 * newcomers and meetings. loadData drives each load: on a refresh it snapshots the filters and
 * fires the four header requests, then it fetches the main list through requestIndustryUsers,
 * whose pages come back through parseUserList into the base class adapter. Filter changes from the
 * nav-bar click handlers, the city picker result and event-bus events lead to setIndustry,
 * setCityName or postRefresh, which relabel the nav controls and reload. The chosen industry, city
 * and up/down type go to instance state for recreation and to shared preferences in onDestroy.
 * Network callbacks finish off the UI thread and hand view changes over through runOnUiThread or
 * mHandler.post.
 */
package com.quadavik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import cn.jpush.im.android.eventbus.EventBus;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.quadavik.app.meeting.MeetingListV213Activity;
import com.quadavik.app.mywantbuy.ProductLineNewActivity;
import com.quadavik.app.timeline.FriendTimelineListActivity;
import com.quadavik.app.timeline.IndustryNewsTimeLineActivity;
import com.quadavik.app.timeline.IndustryTimelineActivity;
import com.quadavik.event.IndustryChangeEvent;
import com.quadavik.event.CardExchangeSentEvent;
import com.quadavik.event.ActionEvent;
import com.quadavik.event.CityUserListEvent;
import com.quadavik.event.PersonIndustryEvent;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.dialog.CityPickerDialog;
import com.bellatro.client.android.adapterbean.MeetingInfoAdapterBean;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractIndustryAndCityNavHeadFilterListAndUserListActivity;
import com.bellatro.client.android.helper.NavigationBarHelper;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIdentityCode;
import com.bellatro.client.android.entity.constant.UserIdentityConstant;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.view.CellView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public final class IndustryUserListActivity extends AbstractIndustryAndCityNavHeadFilterListAndUserListActivity {
    /**
     * Identity filter, used only when the current app id is positive; both 0 and -1 mean no
     * identity filter, in requestIndustryUsers as well as postNavControlsInvalidate.
     */
    public int identityCode;
	/**
	 * Set in onCreate to true when this activity has no parent activity; it picks the analytics
	 * label the click handlers send, and setCityName only flags a filter change when it is false.
	 */
	private boolean isRootActivity = false;

	public  RMTApplication application;
	/**
	 * Chooses the industry source when industryUnionCode is null: 1 reads the current user's up
	 * industry and identity, 2 the down ones, 0 none; postNavControlsInvalidate shows a separate
	 * label for any other value.
	 */
	public int industryUpDownType;
	public LocationClient locationClient;
	/**
	 * Registered with the location client in onCreate and unregistered in onDestroy.
	 */
	public BDLocationListener locationListener=new LocationReceiver();

	private LinearLayout rootLayout;
	private LinearLayout headerContainer;
	private CellView cityContactsCell;
	private CellView recommendCell;
	private CellView meetingCell;
	private CellView newContactsCell;
	/**
	 * Snapshot of the industry code and city taken on each refresh in loadData; requestNewContacts
	 * and the newcomers cell read these instead of the live filters, so they match the filters of
	 * the last refresh.
	 */
	private String industryCode = "";
	/**
	 * Parent code of the selected industry, or its own code when it has no parent, or empty when
	 * the code is unknown; it drives the meeting count request and the meeting screen.
	 */
	private String firstIndustryCode = "";
	private String cityName = "";

	/**
	 * Raw response JSON cached so the header cells can hand it to their detail screens as
	 * first-page data.
	 */
	private String cityUserListJson = "";
	private String newContactsJson = "";
	private String recommendJson = "";
	private String hasActiveState;
	
	/**
	 * Stays 0 when the activity is shown in a tab, since onCreate only sets it for the standalone
	 * nav bar; postNavControlsInvalidate applies it to the right text view either way.
	 */
	private int navBarWidth;

	private boolean includedInTab;
	/**
	 * True when the launching intent carries a preloaded first page; loadData consumes it once and
	 * clears the flag.
	 */
	private boolean hasFirstIndustryJson;
	/**
	 * Mode of the latest loadData call; parseUserList and the list callback read it when a
	 * response arrives, not when the request was sent.
	 */
	private boolean isRefresh;

	/**
	 * Set by onIndustryChanged and onLoadMore, cleared after a main list response; while set, a
	 * refresh in loadData skips updateRefreshState(false).
	 */
	private boolean pendingReload = false;

	private LinkedHashMap<Long, String> cityAvatarMap = new LinkedHashMap<Long, String>();

	/**
	 * Offers the identity list in a wheel dialog; on confirm the selected text is mapped back to
	 * an identity code, the first nav label shows its remark and the list reloads, while text with
	 * no matching code leaves the filter unchanged.
	 */
	private void showIdentityPicker() {
		CityPickerDialog industryPickerDialog = new CityPickerDialog(getMainActivity());
		industryPickerDialog.setItems(UserIdentityConstant.getIdentityStringArrays(), 1, null);
		industryPickerDialog.setOnConfirmListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				UserIdentityCode userIdentityCode = UserIdentityConstant.getIdentityCode(((CityPickerDialog)dialog).getWheelView().getSelectedText());
				if (userIdentityCode != null) {
					identityCode = userIdentityCode.code;
					navTextViews[0].setText(userIdentityCode.remark);
					postRefresh();
				}
			}
		});
		industryPickerDialog.show();
	}
    
	private final View.OnClickListener industryFilterClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// 如果没有加载完成或无法加载，则忽略
			if (isLoading()) {
				NBSEventTraceEngine.onClickEventExit();
				return ;
			}
			
			// With a positive app id the title opens the identity picker instead of the industry
			// filter screen.
			if (App20Utils.getCurrentAppId() > 0) {
				showIdentityPicker();
			} else {
				Intent i = new Intent(IndustryUserListActivity.this,CityAndIndustryFilterSearchActivity.class);
		        i.putExtra("extra_chooseType", 2);
		        // The current industry code, or an empty string when none is chosen, goes to the
		        // filter screen so it can preselect it.
		        i.putExtra("extra_industryUnionCode", industryUnionCode!=null?industryUnionCode.iuCode:"");
		        i.putExtra("extra_optionIsUseAllIndustry", true);
		        
		        IndustryUserListActivity.this.startActivityForResult(i,212);
		        // The transition is applied on getMainActivity(), which may be an ancestor
		        // activity when this screen sits inside a tab.
		        getMainActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
		        if (isRootActivity) {
					AnalyticsTracker.onEvent(getMainActivity(), "IndustryChooseIndustry", "发现人脉中行业人脉筛选行业");
				} else {
					AnalyticsTracker.onEvent(getMainActivity(), "IndustryChooseIndustry", "人脉中行业人脉筛选行业");
				}
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	private final View.OnClickListener cityFilterClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// 如果没有加载完成或无法加载，则忽略
			if (isLoading()) {
				NBSEventTraceEngine.onClickEventExit();
				return ;
			}
			
			Intent i = new Intent(IndustryUserListActivity.this,CityAndIndustryFilterSearchActivity.class);
			i.putExtra("extra_chooseType", 1);

			i.putExtra("extra_cityName", currentCityName);
			// The all-city label is offered as the only top hot-city option; a chosen city returns
			// through onActivityResult under request 213 and reaches setCityName.
			i.putExtra("extra_optionTopHotCityArray", new String[]{getString(R.string.text_all_city)});
			
			IndustryUserListActivity.this.startActivityForResult(i,213);
			getMainActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
			if (isRootActivity) {
				AnalyticsTracker.onEvent(getMainActivity(), "IndustryChooseCity", "发现人脉中行业人脉筛选城市");
			} else {
				AnalyticsTracker.onEvent(getMainActivity(), "IndustryChooseCity", "人脉中行业人脉筛选城市");
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	
	private final View.OnClickListener searchClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// Search is allowed even while a load is running, unlike the two filter buttons.
			startFadeActivity(new Intent(getMainActivity(), AdvancedPeopleOrGroupOrProductSearchActivity.class));
			AnalyticsTracker.onEvent(getMainActivity(),"ContactsSearch");
			if (isRootActivity) {
				AnalyticsTracker.onEvent(getMainActivity(),"LeftSearchPeopleClick","发现人脉中人脉搜索按钮点击数");
			} else {
				AnalyticsTracker.onEvent(getMainActivity(),"LeftSearchPeopleClick","人脉页中人脉搜索按钮点击数");
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	
	/**
	 * Watches vertical drags on the list between finger down and finger up and reports header
	 * visibility changes; it keeps its own state across gestures.
	 */
	private final View.OnTouchListener scrollListener = new View.OnTouchListener() {
		PointF downPoint = new PointF();
		boolean isHeaderVisible = true;
		boolean wasHeaderVisible = false;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downPoint.set(event.getX(), event.getY());
				break;

			case MotionEvent.ACTION_UP:
				// Example: down at y=300 and up at y=380 gives dy=80, above 50, so a visible
				// header is reported hidden; up at y=220 gives dy=-80 and reports a hidden header
				// visible again.
				float dy = event.getY() - downPoint.y;
				if (dy > 50f && wasHeaderVisible) {
					isHeaderVisible = false;
					updateRefreshState(isHeaderVisible);
				} else if (dy < -50 && !wasHeaderVisible) {
					isHeaderVisible = true;
					updateRefreshState(isHeaderVisible);
				}
				
				wasHeaderVisible = isHeaderVisible;
				break;

			default:
				break;
			}
			// Returning false leaves the touch unconsumed so the list still scrolls and handles
			// clicks.
			return false;
		}
	};
	
	/**
	 * Called by scrollListener, onIndustryChanged, onLoadMore and loadData with the wanted header
	 * state.
	 */
	void updateRefreshState(boolean isHeaderVisible){
		// Intentionally empty.
	}

	@Override
	public Collection<? extends UserAdapterBean> parseUserList(JSONObject json) {
		JSONObject resultJson = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);
		JSONArray userJsonArray = JSONUtils.getJSONArray(resultJson, "userArray", JSONUtils.EMPTY_JSONARRAY);
		// requestIndustryUsers sends this value with the next page request.
		hasActiveState = JSONUtils.getString(resultJson, "hasActive", "");
		List<UserAdapterBean> userArray = UserAdapterBean.parseList(this, userJsonArray, false);
		// On a next-page load, users already in the adapter are dropped from the new page; on a
		// refresh no existing list is passed, so nothing is compared.
		UserAdapterBean.removeDuplicates(isRefresh ? null : (List) userAdapter.getList(), userArray, 0);
		
		// 提升身份提示的bean，随机插入到前几项中
		if (getCurrentUser().needsIdentityUpgrade() && isRefresh && getCurrentUser()._businessCardActivityCardState == -1) {
			UserAdapterBean identityTipBean = new UserAdapterBean();
			identityTipBean.mViewType = 3;
			// The tip lands at index 1 to 4, clamped to the list end: with 2 users and a draw of 4
			// it is appended at index 2.
			int position = new Random(System.currentTimeMillis()).nextInt(4) + 1;
			userArray.add(position > userArray.size() ? userArray.size() : position, identityTipBean);
		}
		
		JSONObject meetingJson = JSONUtils.getJSONObject(resultJson, "meetingInfo", JSONUtils.EMPTY_JSONOBJECT);
		if (JSONUtils.isNotEmpty(meetingJson) && !userArray.isEmpty()) {
			MeetingInfoAdapterBean meetingInfoBean = new MeetingInfoAdapterBean(meetingJson);
			// The meeting bean goes before a random existing item, index 0 to size-1, so with 5
			// items it can take indexes 0 to 4 and is never appended last; it is only added when
			// the page has users.
			int position = new Random(System.currentTimeMillis()).nextInt(userArray.size());
			if (position >= 0 && position < userArray.size()) {
				userArray.add(position, meetingInfoBean);
			}
		}
		return userArray;
	}

	@Override
	protected boolean isNavHeaderEnabled() {
		return true;
	}

	/**
	 * Stores the industry and up/down type, relabels the nav title and always reloads, even when
	 * the industry is unchanged.
	 */
	public final void setIndustry(IndustryUniteCode industry, int upDownType) {
		this.industryUnionCode = industry;
		industryUpDownType = upDownType;
		postNavControlsInvalidate();
		
		postRefresh();
	}
	/**
	 * An empty name becomes the all-city label; a name equal to the current city does nothing,
	 * otherwise the city is stored, the nav controls relabel and the list reloads.
	 */
	public final void setCityName(String cityName) {
		if (StringUtils.isEmpty(cityName)) {
			cityName = getString(R.string.text_all_city);
		}
		
		if (!cityName.equals(currentCityName)) {
			if (!isRootActivity) {
			    setFilterChanged(true);
            }
			currentCityName = cityName;
			postNavControlsInvalidate();

            postRefresh();
		}
	}

	@Override
	public void onIndustryChanged(String iuCode) {
		pendingReload = true;
		updateRefreshState(true);
		if(StringUtils.isNotEmpty(iuCode)) {
			MainActivity.personIuCode=iuCode;
			MainActivity.isFirstLaunch=true;
			// This class accepts its own class name as an event source, so the post comes back to
			// onEventMainThread(IndustryChangeEvent), which calls setIndustry with up/down type 0.
			EventBus.getDefault().post(new IndustryChangeEvent(IndustryUserListActivity.class.getName(), iuCode, 0));
		}
	}


	/**
	 * Called by requestCityUsers' callback and for a type-1 CityUserListEvent; users without an
	 * avatar are left out, and the map is keyed by uid in response order.
	 */
	public void applyCityUsers(JSONObject json) throws JSONException{
            JSONArray cityUserJsonArray = JSONUtils.getJSONArray(JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT), "userArray", JSONUtils.EMPTY_JSONARRAY);
            List<UserAdapterBean> userArray = UserAdapterBean.parseList(this, cityUserJsonArray, false);
            // A fresh map is filled on the calling thread and handed to the UI thread, so avatars
            // from an earlier response do not remain.
            final LinkedHashMap<Long, String> avatarMap = new LinkedHashMap<Long, String>();
            for (UserAdapterBean userau : userArray) {
                if(StringUtils.isNotEmpty(userau.mAvatar)) {
                    avatarMap.put(userau.mUid, userau.mAvatar);
                }
            }
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    cityAvatarMap = avatarMap;
                    cityContactsCell.setAvatars(cityAvatarMap, 4);
                }
            });
	}
	
	/**
	 * Builds the main list request from the current filters and sends it either as a city user
	 * list request (vicinity mode) or as an industry user list request.
	 */
	public void requestIndustryUsers(boolean refresh) {
		String cityName = currentCityName;
		// Both the all label and the all-city label mean no city filter, sent as an empty string.
		if (getString(R.string.text_all).equals(cityName) || getString(R.string.text_all_city).equals(cityName)) {
			cityName = "";
		}
		int industryUpDownVal = 0;
		String userIdentity="";
		String industryCode = "";
		
		// A chosen industry wins; only without one does the up/down type pick the user's up or
		// down industry and identity.
		if (industryUnionCode != null) {
			industryCode = industryUnionCode.iuCode;
		} else if (industryUpDownType == 1) {
			industryCode = getCurrentUser().upIndustry;
			userIdentity = getCurrentUser().upIdentityType;
		} else if (industryUpDownType == 2) {
			industryCode = getCurrentUser().downIndustry;
			userIdentity = getCurrentUser().downIdentityType;
		}
		// A city name containing the vicinity label switches to nearby mode: industry filters are
		// cleared, the location client restarts on a refresh, and the city user list is requested
		// instead.
		if (StringUtils.isNotEmpty(cityName) && cityName.contains(getString(R.string.text_vicinity))) {
			industryUnionCode = null;
			industryUpDownType = 0;
			
			if (isRefresh && locationClient != null && !locationClient.isStarted()) {
				locationClient.start();
				locationClient.requestLocation();
			}
			
			cityName = "";
			industryUpDownVal = 1;
		}
		
		JsonCallback listener = new JsonCallback() {
			public void handleResponse(JSONObject json, ServiceCallback.ResponseInfo info) throws Exception {
				// The isRefresh field is read when the response arrives; the second argument tells
				// the base class whether this page parsed to zero items.
				int count = applyLaunchData(isRefresh, json);
				notifyLaunchDataCompleted(isRefresh, count == 0);
				pendingReload = false;
			}
			
			@Override
			public void onComplete() {
				mHandler.post(this);
			}
			
			@Override
			public void onError(Exception e) {
		        notifyLaunchDataFail(e);
			}

			@Override
			public void onFinish(Object o, ServiceCallback.ResponseInfo info) throws Exception {
				handleResponse((JSONObject) o, info);
			}

			@Override
			public void run() {
			}
		};
		
		// Nearby mode ignores the industry, city and identity values built above.
		if (industryUpDownVal != 0) {
			getAppService().getCityUserList(getPage(isRefresh), 0, listener);
		} else {
			// With a positive app id the industry code is always cleared; identityCode 5 sends "5"
			// as the identity, while 0 or -1 keeps any identity taken from the up/down branch.
			if(App20Utils.getCurrentAppId() > 0){
				industryCode = "";
				if (identityCode != 0 && identityCode != -1) {
					userIdentity = String.valueOf(identityCode);
					industryCode = "";
				}
			}
			getAppService().getIndustryUserList(industryCode, cityName, userIdentity, getPage(isRefresh), 0, hasActiveState, listener);
		}
	}

	@Override
	public void onLoadMore() {
		pendingReload = true;
		updateRefreshState(true);
	}

	/**
	 * Fetches page 1 of the city user list, caches its JSON for the city contacts screen and fills
	 * that cell's avatars.
	 */
	public void requestCityUsers() {
		getAppService().getCityUserList(1, 0, new JsonCallback() {

            public void handleResponse(JSONObject json, ServiceCallback.ResponseInfo info) throws Exception {
                cityUserListJson = !(json instanceof JSONObject) ? json.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) json);
                applyCityUsers(json);
            }			

			@Override
			public void onError(Exception e) {
				getActivityHelper().handleException(e);
			}

			@Override
			public void onFinish(Object o, ServiceCallback.ResponseInfo info) throws Exception {
				handleResponse((JSONObject) o, info);
			}
		});
	}
	
	/**
	 * Asks for the meeting count of firstIndustryCode; the response shows or hides the meeting
	 * cell and stores the count on the matching industry entry.
	 */
	public void refreshMeetingEntry() {
		getAppService().getIndustryMeetingCount(firstIndustryCode, new JsonCallback() {
			
			String meetingCountStr;
			int meetingCount;
			
			public void handleResponse(ApiResponse response, ServiceCallback.ResponseInfo info) throws Exception {
				if (response.isSuccess() && response.result != null) {
					meetingCountStr = String.valueOf(response.result);
					// Only an all-digit string sets meetingCount, so "5" gives 5 while any other
					// non-empty text still shows the cell with meetingCount left at 0.
					if (TextUtils.isDigitsOnly(meetingCountStr)) {
						meetingCount = NumberUtils.getInt(meetingCountStr,0);
					}
				}
				
				boolean needPullMeetingList = true;
				// The meeting list is fetched, with no callback, only when no first-level industry
				// records a related meeting count above 0.
				for (IndustryUniteCode iuc : UserIndustryConstant.getFirstIndustryCollection()) {
					if (iuc.industryRelatedMeetingCount > 0) {
						needPullMeetingList = false;
						break;
					}
				}

				if (needPullMeetingList) {
					getAppService().getMeetingList(null);
				}

				// The callback is itself a Runnable; posting it moves the view changes in run onto
				// the handler's thread.
				mHandler.post(this);
			}

			@Override
			public void onFinish(Object o, ServiceCallback.ResponseInfo info) throws Exception {
				handleResponse((ApiResponse) o, info);
			}
			
			@Override
			public void run() {
				IndustryUniteCode iuc = UserIndustryConstant.getIndustryUniteCode(firstIndustryCode);
				// A null or failed response leaves meetingCountStr null, which hides the cell and
				// makes newcomers the last cell again.
				if (StringUtils.isNotEmpty(meetingCountStr)) {
					newContactsCell.setLastItem(false);
					meetingCell.setVisibility(View.VISIBLE);
					meetingCell.setCellCircleNumber(meetingCountStr);
					if (iuc != null) {
						if (meetingCount > 0) {
							iuc.industryRelatedMeetingCount = meetingCount;
						} else if (iuc.industryRelatedMeetingCount <= 0) {
							iuc.industryRelatedMeetingCount = 1;
						}
					}
				} else {
					if (iuc != null) {
						iuc.industryRelatedMeetingCount = 0;
					}
					newContactsCell.setLastItem(true);
					meetingCell.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Fetches the system recommendation list, caches its JSON for the recommended contacts screen
	 * and shows its avatars on the recommend cell.
	 */
	public void requestRecommendUsers() {
		getAppService().getRecommendUserList("sys", 1, null, new JsonCallback() {
			
			LinkedHashMap<Long, String> avatarMap = new LinkedHashMap<Long, String>();
			
		    public void handleResponse(JSONObject json, ServiceCallback.ResponseInfo info) throws Exception {
		        recommendJson = !(json instanceof JSONObject) ? json.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) json);
		        JSONArray ja = JSONUtils.getJSONArray(JSONUtils.getJSONObject(json, "Result",null), "data",null);
				if (JSONUtils.isNotEmpty(ja)) {
					
					final int size = ja.length();
					for (int i=0; i< size; ++i) {
						JSONObject jsonTmp  = ja.optJSONObject(i);
						jsonTmp = JSONUtils.getJSONObject(jsonTmp, "userInfo",null);
						long uid=JSONUtils.getLong(jsonTmp, "uid", 0L);
						String avatar=JSONUtils.getString(jsonTmp, "avatar",null);
						// Entries whose uid is 0 or -1, or missing, are skipped; a missing avatar
						// is stored as null.
						if(uid!=0 && uid!=-1){
							avatarMap.put(uid, avatar);	
						}
					}
					// Nothing is posted for an empty or missing data array, so the cell keeps its
					// earlier avatars.
					mHandler.post(this);
				}
		    }

			@Override
			public void onFinish(Object o, ServiceCallback.ResponseInfo info) throws Exception {
				handleResponse((JSONObject) o, info);
			}

			@Override
			public void run() {
				recommendCell.setAvatars(avatarMap, 4);
			}
		});
	}

	/**
	 * Fetches industry newcomers for the snapshot filters and shows their avatars on the newcomers
	 * cell.
	 */
	public void requestNewContacts() {
		JsonCallback listener = new JsonCallback() {
			
			private LinkedHashMap<Long, String> avatarMap = new LinkedHashMap<Long, String>();
			
			public void handleResponse(JSONObject json, ServiceCallback.ResponseInfo info)
					throws Exception {
				JSONArray userJsonArray = JSONUtils.getJSONArray(JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT), "userArray", JSONUtils.EMPTY_JSONARRAY);
				 // An empty user array leaves both the cached JSON and the cell's avatars from the
				 // last non-empty response.
				 if(JSONUtils.isNotEmpty(userJsonArray)){
					 newContactsJson = !(json instanceof JSONObject) ? json.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) json);
				
					List<UserAdapterBean> userArray = UserAdapterBean.parseList(getMainActivity(), userJsonArray, false);
					avatarMap.clear();
					for (UserAdapterBean userau : userArray) {
					   if(StringUtils.isNotEmpty(userau.mAvatar)) {
			                avatarMap.put(userau.mUid, userau.mAvatar);
			            }
					}
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							newContactsCell.setAvatars(avatarMap, 4);
						}
					});
				 }
			}

			@Override
			public void onError(Exception e) {
				getActivityHelper().handleException(e);
			}

			@Override
			public void onFinish(Object o, ServiceCallback.ResponseInfo info) throws Exception {
				handleResponse((JSONObject) o, info);
			}
		};
		// Uses the industryCode and cityName fields snapshotted in loadData, not the live filters.
		getAppService().getIndustryNewUserList(industryCode, cityName,20, 1, 0, listener);
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}
	
	@Override
	protected View getDefaultNetworkErrorEmptyView() {
		return super.getDefaultNetworkErrorEmptyView();
	}
	
	@Override
	public Activity getMainActivity() {
		Activity mainActivity = this;
		if (includedInTab) {
			mainActivity = getParent();
			if (mainActivity != null) {
				mainActivity = mainActivity.getParent();
				if (mainActivity == null) {
					mainActivity = getParent();
				}
			} else {
				mainActivity = getParent();
			}
		}
		return mainActivity;
	}

	@Override
	public void loadData(final boolean isRefresh) {

		this.isRefresh = isRefresh;
		if (this.isRefresh) {
			industryCode = industryUnionCode == null ? "" : industryUnionCode.iuCode;
			cityName = StringUtils.isEmpty(currentCityName) ? "" : currentCityName;
			firstIndustryCode = "";
			// Example: an industry whose parentIUCode is P gives firstIndustryCode P; one with no
			// parent gives its own code; an unknown code leaves it empty.
			IndustryUniteCode iuc = UserIndustryConstant.getIndustryUniteCode(industryCode);
			if (iuc != null) {
				firstIndustryCode = iuc.iuCode;
				if (StringUtils.isNotEmpty(iuc.parentIUCode)) {
					firstIndustryCode = iuc.parentIUCode;
				}
			}

			requestNewContacts();
			
			// 请求当前用户所在城市可以认识的人.
			requestCityUsers();
			
			// 请求推荐人脉列表
			requestRecommendUsers();
			
			refreshMeetingEntry();

			// A pending reload keeps updateRefreshState(false) from running.
			if (!pendingReload) {
				updateRefreshState(false);
			}
		}

		// The base class is prepared before either data path starts.
		prepareForLaunchData(this.isRefresh);
		if (hasFirstIndustryJson) {
			hasFirstIndustryJson = false;
			// The preloaded JSON is parsed on a background thread and used only for the first
			// load; the flag is cleared first so later loads go to the network.
			getAppService().runOnBackstageThread(new Runnable() {

				@Override
				public void run() {
					String firstIndustryDataJson = getIntent().getStringExtra("extra_firstIndustryResponseJson");

					if (StringUtils.isNotEmpty(firstIndustryDataJson)) {
						try {
							applyLaunchData(IndustryUserListActivity.this.isRefresh, NBSJSONObjectInstrumentation.init(firstIndustryDataJson));
							getPage(IndustryUserListActivity.this.isRefresh);
							notifyLaunchDataCompleted(IndustryUserListActivity.this.isRefresh,false);
			        	} catch (Exception e) {
			        		notifyLaunchDataFail(e);
						}
					} else {
						// An empty extra falls back to a normal network request.
						requestIndustryUsers(IndustryUserListActivity.this.isRefresh);
					}
				}

			});
		} else {
			requestIndustryUsers(this.isRefresh);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
		case 213:
            if (resultCode == RESULT_OK) {
                String city = data.getStringExtra("result_cityName");
                setCityName(city);
            }
            break;
        default:
            break;
        }
	}

	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
        	// Bundle.getString with a default value exists only from API 12, so older devices skip
        	// restoring city and industry.
        	if (Build.VERSION.SDK_INT >= 12) {
        		currentCityName = savedInstanceState.getString("bundle_cityName",currentCityName);

            	String industryUnionCodeVal = savedInstanceState.getString("bundle_industryUnionCode","");
            	if (StringUtils.isNotEmpty(industryUnionCodeVal)) {
        			industryUnionCode = UserIndustryConstant.getIndustryUniteCode(industryUnionCodeVal);
            	}
			}
        	
        	savedInstanceState.getInt("bundle_listViewFirstVisiblePosition",-1);
        	
        	savedInstanceState.remove("bundle_industryUnionCode");
        	savedInstanceState.remove("bundle_cityName");
        	savedInstanceState.remove("bundle_listViewFirstVisiblePosition");
		}
        
        // getParent() is null unless this activity is embedded in a parent activity.
        isRootActivity = (getParent() == null);
        includedInTab = getIntent().getBooleanExtra("extra_includeInTab2", false);

		hasFirstIndustryJson = getIntent().hasExtra("extra_firstIndustryResponseJson");

		// Without a saved industry it starts from MainActivity.personIuCode.
		if (industryUnionCode == null) {
			industryUnionCode = UserIndustryConstant.getIndustryUniteCode(MainActivity.personIuCode);
		}

		getIntent().putExtra("extra_city", currentCityName);
		getIntent().putExtra("extra_industryUnionCode", industryUnionCode != null ? industryUnionCode.iuCode : "");

        rootLayout =  new LinearLayout(this);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
         
        // 行业城市人脉导航按钮
		headerContainer = new LinearLayout(this);
		headerContainer.setLayoutParams(new  AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        // 同城人脉
		cityContactsCell  = new CellView(this);
		cityContactsCell .setCellTitle(R.string.text_city_contacts);
		cityContactsCell .setCellIcon(R.drawable.icon_fujinrenmai_2x);
		cityContactsCell.setOnClickListener(cellClickListener);
		headerContainer.addView(cityContactsCell);
		// 推荐人脉
		recommendCell  = new CellView(this);
		recommendCell .setCellTitle(R.string.text_recommended_contacts);
		recommendCell .setCellIcon(R.drawable.icon_tuijianrenmai_2x);
		recommendCell.setOnClickListener(cellClickListener);
		headerContainer.addView(recommendCell);
		
		//行业新人
		newContactsCell = new CellView(this);
		newContactsCell .setCellTitle(R.string.text_iu_new_contacts);
		newContactsCell .setCellIcon(R.drawable.icon_hangyexinren_2x);
		newContactsCell.setOnClickListener(cellClickListener);
		// Newcomers starts as the last cell because the meeting cell below it is hidden until
		// refreshMeetingEntry finds meetings.
		newContactsCell.setLastItem(true);
		headerContainer.addView(newContactsCell);
		
		//展会人脉
		meetingCell  = new CellView(this);
		meetingCell .setCellTitle(R.string.text_exhibition_contacts);
		meetingCell .setCellIcon(R.drawable.icon_huizhanrenmai_2x);
		meetingCell.setOnClickListener(cellClickListener);
		meetingCell .setLastItem(true);
		meetingCell.setVisibility(View.GONE);
		headerContainer.addView(meetingCell);

		headerContainer.setPadding(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()));

		// In a tab the layout carries its own filter head and the header cells go into the list
		// after super.onCreate; standalone, the nav bar and header cells sit above the list.
		if (includedInTab) {
			rootLayout.addView(getLayoutInflater().inflate(R.layout.pull_to_refresh_listview_with_industry_city_filter_head, rootLayout, false));
        } else {
        	rootLayout.addView(getLayoutInflater().inflate(R.layout.include_nav, rootLayout, false));
        	rootLayout.addView(headerContainer);

        	View viewTmp = getLayoutInflater().inflate(R.layout.pull_to_refresh_listview, rootLayout, false);

        	rootLayout.addView(viewTmp);
        }
        
        super.setContentView(rootLayout);

        //必须在设置内容之后调用此方法，并且在findViewById相关方法之前调用此方法
		super.onCreate(savedInstanceState);
		
		// The search head is moved out of its inflated parent into a new wrapper so it can be used
		// as the sticky list head.
		if (includedInTab) {
			getListView().addHeaderView(headerContainer);
			
			View headView = findViewById(R.id.item_advance_people_search_head);
				
			ViewGroup viewGroup = (ViewGroup)headView.getParent();
			viewGroup.removeView(headView);
			
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setLayoutParams(new AbsListView.LayoutParams(	ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			linearLayout.addView(headView);
			setStickyListHeadView(linearLayout);
		}
		
        application=((RMTApplication)getApplication());
        application.initLocationClient();
        locationClient =application.locationClient;
        locationClient.registerLocationListener(locationListener);
        // Starting here gets a first fix; LocationReceiver stops the client after one usable fix
        // and onPause stops it too.
        if(locationClient!=null && !locationClient.isStarted()){
        	locationClient.start();
    		locationClient.requestLocation();
        }
		// Only embedded instances mirror the restored industry or up/down type into the filter
		// views.
		if (!isRootActivity) {
        	if (industryUnionCode != null) {
        		filterHeaderView.setSelectedIndustry(industryUnionCode.iuCode, industryUnionCode.name);
        		industryFilterView.setIndustryPosition(industryUnionCode);
        	} else if (industryUpDownType == 1) {
        		setIndustryFilterText(getString(R.string.text_interest_up_industry));
        	} else if (industryUpDownType == 2) {
        		setIndustryFilterText(getString(R.string.text_interest_down_industry));
        	}
        }

		getNavigationBarHelper().setup();
		
		// The standalone nav bar's left and right views are both widened to 78 dp converted with
		// the screen density.
		if (!includedInTab && getNavigationBarHelper().leftView != null && getNavigationBarHelper().rightView != null) {
			navBarWidth = DisplayUtil.dip2px(78, getResources().getDisplayMetrics().density);

			ViewGroup.LayoutParams layoutParams = getNavigationBarHelper().rightView.getLayoutParams();
			layoutParams.width = navBarWidth;
			getNavigationBarHelper().rightView.setLayoutParams(layoutParams);
			
			layoutParams = getNavigationBarHelper().leftView.getLayoutParams();
			layoutParams.width = navBarWidth;
			getNavigationBarHelper().leftView.setLayoutParams(layoutParams);
		}
		
		// The list's touch events go through scrollListener first.
		getListView().setOnTouchListener(scrollListener);
	}

	@Override
	protected void onDestroy() {
		SharedPreferences sp = getSharedPreferences("_____tab2_users_industry_and_city_val", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("mIndustryUpDownVal", industryUpDownType);
		editor.putString("mIndustryUnionCode", industryUnionCode != null ? industryUnionCode.iuCode : "");
		editor.putString("mCityName", currentCityName);
		
		editor.commit();
		
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locationListener);
		}
		
		super.onDestroy();
	}

	
	
	/**
	 * Only changes from the listed timeline, product line and this activity's own classes are
	 * applied; an unknown industry code is ignored.
	 */
	public void onEventMainThread(IndustryChangeEvent iuce) {
		if (iuce != null && (IndustryTimelineActivity.class.getName().equals(iuce.sourceClassName) || FriendTimelineListActivity.class.getName().equals(iuce.sourceClassName) || IndustryNewsTimeLineActivity.class.getName().equals(iuce.sourceClassName)
				|| IndustryUserListActivity.class.getName().equals(iuce.sourceClassName)|| ProductLineNewActivity.class.getName().equals(iuce.sourceClassName))) {
			IndustryUniteCode iuc = UserIndustryConstant.getIndustryUniteCode(iuce.iuCode);
			if (iuc != null) {
				navTextViews[0].setText(iuc.name);
				setIndustry(iuc, iuce.upDownType);
			}
		}
	}
	

	/**
	 * Redraws the visible rows so they can reflect a sent card exchange.
	 */
	public void onEventMainThread(CardExchangeSentEvent event) {
		if (event != null) {
			getListView().invalidateViews();
		}
	}
	/**
	 * Action 13 carries a meeting id; the first meeting bean with that id gets mOrderId 1 and the
	 * list redraws.
	 */
	public void onEventMainThread(ActionEvent event) {
		if (event != null && event.action == 13) {
			// The event data must be an Integer here, since the cast unboxes it.
			int meetingId = (Integer) event.data;
			if (meetingId == 0 || meetingId == -1) {
				return;
			}
			
			for (UserAdapterBean userAdapterBean : userAdapter.getList()) {
				if (userAdapterBean == null || !(userAdapterBean instanceof MeetingInfoAdapterBean)) {
					continue;
				}
				
				MeetingInfoAdapterBean meetingInfoBean = (MeetingInfoAdapterBean) userAdapterBean;
				if (meetingInfoBean.mId == meetingId) {
					meetingInfoBean.mOrderId = 1;
					getListView().invalidateViews();
					break;
				}
			}
		}
	}
	
	/**
	 * Type 1 carries city user JSON applied only when it differs from the cache, type 2 refetches
	 * newcomers and type 4 refetches recommendations; other types are ignored.
	 */
	public void onEventMainThread(CityUserListEvent event) {
		if (event != null) {
			if (event.type == 1) {
				String tempCityUserListJson = event.json;
				// Comparing with the cached JSON avoids rebuilding the avatars for an identical
				// payload.
				if (StringUtils.isNotEmpty(tempCityUserListJson) && !tempCityUserListJson.equals(cityUserListJson)) {
					cityUserListJson = tempCityUserListJson;
					try {
						applyCityUsers(NBSJSONObjectInstrumentation.init(cityUserListJson));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if (event.type == 2) {
				requestNewContacts();
			} else if (event.type == 4) {
				requestRecommendUsers();
			}
		}
	}

	/**
	 * The event code is only checked for being non-empty; the industry applied is the current
	 * user's personIUCode, with up/down type 0.
	 */
	public void onEventMainThread(PersonIndustryEvent event) {
		if (event != null && StringUtils.isNotEmpty(event.iuCode)) {
			IndustryUniteCode iuc = UserIndustryConstant.getIndustryUniteCode(getCurrentUser().personIUCode);
			if (iuc != null) {
				navTextViews[0].setText(iuc.name);
				setIndustry(iuc, 0);
			}
		}
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
        }
    }
	@Override
	protected void onResume() {
		super.onResume();
		postNavControlsInvalidate();
		removeIdentityTipBean();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
			outState.putString("bundle_industryUnionCode", industryUnionCode!=null?industryUnionCode.iuCode:"");
			outState.putString("bundle_cityName",currentCityName);
        	
        	outState.putInt("bundle_listViewFirstVisiblePosition", getListView().getFirstVisiblePosition());
        }
		
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Relabels and rewires both the standalone nav bar and, inside a tab, the industry and city
	 * nav views from the current filters.
	 */
	public final void postNavControlsInvalidate() {
		if (getNavigationBarHelper().titleView != null) {
			if (industryUnionCode != null) {
				NavigationBarHelper.setText(getNavigationBarHelper().titleView, industryUnionCode.name);
			} else if (industryUpDownType == 0) {
				NavigationBarHelper.setText(getNavigationBarHelper().titleView, getString(R.string.text_all_industry));
			} else if (industryUpDownType == 1) {
				NavigationBarHelper.setText(getNavigationBarHelper().titleView, getString(R.string.text_interest_up_industry));
			} else if (industryUpDownType == 2) {
				NavigationBarHelper.setText(getNavigationBarHelper().titleView, getString(R.string.text_interest_down_industry));
			} else {
				NavigationBarHelper.setText(getNavigationBarHelper().titleView, getString(R.string.text_industry_up_down));
			}
			getNavigationBarHelper().titleView.setOnClickListener(industryFilterClickListener);
			// Reassigns navBarWidth to the right text view every call, so 0 is applied when
			// onCreate did not set it.
			ViewGroup.LayoutParams layoutParams = getNavigationBarHelper().rightTextView.getLayoutParams();
			layoutParams.width = navBarWidth;
			
			getNavigationBarHelper().rightTextView.setLayoutParams(layoutParams);
			getNavigationBarHelper().rightView.setVisibility( View.VISIBLE);
			getNavigationBarHelper().rightButton.setVisibility( View.GONE);
			getNavigationBarHelper().rightTextView.setVisibility(View.VISIBLE);
			if (StringUtils.isEmpty(currentCityName)) {
				NavigationBarHelper.setText(getNavigationBarHelper().rightTextView, getString(R.string.text_select_city));
			} else {
				NavigationBarHelper.setText(getNavigationBarHelper().rightTextView, currentCityName);
			}
			getNavigationBarHelper().rightTextView.setOnClickListener(cityFilterClickListener);

		}
		if (includedInTab) {
			if (industryNavView != null) {
				industryNavView.setOnClickListener(industryFilterClickListener);
			}
			if (cityNavView != null) {
				cityNavView.setOnClickListener(cityFilterClickListener);
			}
			if (navTextViews != null && navTextViews.length >= 2 && navTextViews[1] != null) {
				if (StringUtils.isEmpty(currentCityName)) {
					navTextViews[1].setText(R.string.text_all_city);
				} else {
					navTextViews[1].setText(currentCityName);
				}
			}
			if (navTextViews != null && navTextViews.length >= 2 && navTextViews[0] != null) {
				// With a positive app id the first label shows the identity remark or the all
				// label; otherwise it shows the industry name or the all-industry label.
				if(App20Utils.getCurrentAppId() > 0){
					navTextViews[0].setText(R.string.text_all);
					if(identityCode != 0 && identityCode != -1){
						UserIdentityCode userIdentityCode = UserIdentityConstant.getIdentityCode(identityCode);
						if(userIdentityCode != null){
							navTextViews[0].setText(userIdentityCode.remark);
						}
					}
				}else{
					if (StringUtils.isEmpty(industryUnionCode)) {
						navTextViews[0].setText(R.string.text_all_industry);
					} else {
						navTextViews[0].setText(industryUnionCode.name);
					}
				}
			}
		}
    }
	
	/**
	 * Removes the identity tip bean from the adapter unless a load is running or an upgrade is
	 * still needed, and only while the card state is negative.
	 */
	private void removeIdentityTipBean(){
		if((isLoading() || getCurrentUser().needsIdentityUpgrade()) && getCurrentUser()._businessCardActivityCardState < 0){
			return;
		}
		
		//提升身份的bean
		try {
			UserAdapterBean identityTipBean = null;
			// The loop keeps the last tip bean found, so each call removes at most one.
			for(UserAdapterBean adapterBean : userAdapter.getList()){
				if(adapterBean.mViewType == 3){
					identityTipBean = adapterBean;
				}
			}
			
			if(identityTipBean !=null){
				userAdapter.remove(identityTipBean);
				userAdapter.notifyDataSetChanged();
			}
			
		
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}
	
	}

	/**
	 * 位置监听器
	 */
	public class LocationReceiver implements BDLocationListener {

        /**
         * Ignores null fixes and any type other than GPS or network; a usable fix stores province
         * and city on the current user, uploads the coordinates and stops the client.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {

            if (location == null || (location.getLocType() != BDLocation.TypeGpsLocation && location.getLocType() != BDLocation.TypeNetWorkLocation))
                return;

            getCurrentUser()._gpsLatestProvince = location.getProvince();
            getCurrentUser()._gpsLatestCity = location.getCity();
            String longitudeTemp = String.valueOf(location.getLongitude());
            String latitudeTemp = String.valueOf(location.getLatitude());

            getAppService().updateLocation(longitudeTemp, latitudeTemp, new JsonCallback() {

                public void handleResponse(JSONObject json, ServiceCallback.ResponseInfo info) throws Exception {
                    // After the upload, an empty list reloads, giving a first load that needed a
                    // location a second try.
                    if (userAdapter.isEmpty()) {
                        refresh();
                    }
                }

                @Override
                public void onFinish(Object o, ServiceCallback.ResponseInfo info) throws Exception {
                    handleResponse((JSONObject) o, info);
                }
            });
            if (locationClient != null && locationClient.isStarted()) {
                locationClient.stop();
            }
        }
    }


	/**
	 * Chooses the destination by identity of the clicked cell and hands over the cached JSON so
	 * each screen can show its first page at once.
	 */
	private final View.OnClickListener cellClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			if (v == cityContactsCell) {// 同城人脉
				Intent newIntent = new Intent(getMainActivity(), CityUserListActivity.class);
                newIntent.putExtra("extra_city_user_list", cityUserListJson);
                startActivityForResult(newIntent, 261);
			} else if (v == recommendCell) {// 推荐人脉
				Intent newIntent = new Intent(getMainActivity(), MayKnowUserListActivity.class);
                newIntent.putExtra("extra_firstPageUserListData", recommendJson);
                startActivity(newIntent);
                AnalyticsTracker.onEvent(getMainActivity(), "Friends_RecommendClick_V203", "人脉页面_推荐人脉tab点击");
                
			} else if (v == newContactsCell) {// 同行业新人
                
				Intent newIntent = new Intent(getMainActivity(), IndustryNewContactsListActivity.class);
                // The snapshot filters from the last refresh go along, matching the newcomers
                // shown on the cell.
                newIntent.putExtra("extra_person_industry", industryCode);
                newIntent.putExtra("extra_person_city", cityName);
                newIntent.putExtra("extra_iu_new_cotacts_list", newContactsJson);
                startActivityForResult(newIntent, 262);
			} else if (v == meetingCell) {// 展会人脉
				Intent newIntent = new Intent(getMainActivity(), MeetingListV213Activity.class);
				newIntent.putExtra("extra_stringFirstIndustryUniteCode",
						firstIndustryCode);
				newIntent.putExtra("extra_intMeetingType", 0);
				getAppService().logAction("click_industryUser_meetingUser", "展会人脉入口点击", 0, 0L, 0, null, null);
				startActivity(newIntent);
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};

}
