/*
 * Shows a list of daily recommended users, taking the list from a JSON intent extra at startup or
 * from a service request. Parsing drops the current user, duplicates, and users of source types 3
 * and 8, then keeps at most five and marks each as chosen. The finish button sends friend requests
 * for the chosen users, after first opening the profile editor when the profile is incomplete.
 * isFinishOnly is set in onCreate, and it makes a load that returns no users close the screen.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.quadavik.app.me.MeBasicInformationEditActivity;
import com.quadavik.app.reg.RecommendUserListActivity;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 每日推荐用户列表Activity
 */
@NBSInstrumented
@SuppressWarnings("unchecked")
public class DailyRecommendUserListActivity extends RecommendUserListActivity {
	
	@Override
	public void loadData(final boolean manualRefresh) {
		
		// userCount is reset here and set by parseUserList to the raw size of userArray, before
		// any filtering.
		this.isRefresh = manualRefresh;
		userCount = 0;

		prepareForLaunchData(isRefresh);
		getPage(isRefresh);
		
		getAppService().getDailyRecommendUsers(new JsonCallback() {

			@Override
			public void onError(final Exception e) {
				notifyLaunchDataFail(e);
			}

			public void handleResponse(final JSONObject jsonObject, final ServiceCallback.ResponseInfo responseInfo) throws Exception {
				
				processResult(isRefresh, jsonObject);
				
				// When isFinishOnly is set and the response held no users, finish is posted to
				// mHandler so it runs on the handler's thread. The completion call always gets
				// true in this branch.
				if(isFinishOnly){
					if(userCount == 0){
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								finish();
							}
						});
					}
					notifyLaunchDataCompleted(isRefresh, true);
				}else
					notifyLaunchDataCompleted(isRefresh, userCount == 0);
			}

			@Override
			public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
				// The result is cast to JSONObject, so a response of any other type throws from
				// here.
				handleResponse((JSONObject) result, responseInfo);
			}
		});
	}
	
	@Override
    protected int getActivityFinishAnimationAction() {
    	return 3;
    }
	
	@Override
	public Collection<? extends UserAdapterBean> parseUserList(final JSONObject jsonObject) {
		
		// A missing "Result" or "userArray" falls back to an empty value, which gives a userCount
		// of 0 and an empty list.
		final JSONObject resultObject = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
		JSONArray userArray = JSONUtils.getJSONArray(resultObject, "userArray", JSONUtils.EMPTY_JSONARRAY);
		userCount = userArray.length();

		List<UserAdapterBean> users = UserAdapterBean.fromJSONArray(DailyRecommendUserListActivity.this, userArray, false);
		
		// 过滤自己
		users = UserAdapterBean.excludeUser(getCurrentUser(), users);
		
		// 刷新的时候不需要与内存列表做比较
		List<? extends UserAdapterBean> queryUsers = isRefresh ? null : (List<? extends UserAdapterBean>) adapter.getItems();
		UserAdapterBean.removeDuplicates(queryUsers, users, 0);

		List<UserAdapterBean> userList = new ArrayList<UserAdapterBean>();
		// Skips source types 3 and 8 and stops adding once five are kept. For example, with eight
		// users where the second has type 3, users one and three to six are kept and the rest are
		// dropped.
		for (int i = 0; i < users.size(); i++) {
			UserAdapterBean userAdapterBean = users.get(i);
			if(userAdapterBean.mSourceType != 3
					&& userAdapterBean.mSourceType != 8
					&& userList.size() < 5) {
				userList.add(userAdapterBean);
			}
		}
		
		for(UserAdapterBean userAdapterBean : userList) {
			userAdapterBean.mIsChoosedAtEditableOrChooseable = true;
		}
		
		return userList;
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.setContentView(R.layout.reg_home_listview);
		super.onCreate(savedInstanceState);

		getNavigationBarHelper().titleView.setText(R.string.text_product_recommendation_contacts);

		// A parse failure is only logged; the adapter is replaced only when at least one user was
		// parsed.
		String json = getIntent().getStringExtra("extra_stringData");
		if(StringUtils.isNotEmpty(json)) {
			Collection<? extends UserAdapterBean> users = null;
			try {
				users = parseUserList(NBSJSONObjectInstrumentation.init(json));
			} catch (Exception e) {
				LogUtils.printStackTrace(e);
			}
			
			if (users != null && !users.isEmpty()) {
				adapter.clearItems();
				adapter.addItems(users);
				adapter.notifyDataSetChanged();
			}
		}
		
		finishButton.setOnClickListener(recommendClickListener);
		// Set after setup, so only loads that finish after onCreate see it.
		isFinishOnly = true;
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 252 is the request code used when the click listener opens the profile editor; only
		// RESULT_OK from that editor goes on to send the requests.
		if (requestCode == 252
				&& resultCode == Activity.RESULT_OK) {
			submitFriendRequests();
		}
	}
	
	/**
	 * “推荐”按钮点击监听器
	 */
	private View.OnClickListener recommendClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);

			// At least one chosen user id or contact id is required; if there is none, only a
			// toast is shown.
			if (adapter.getChosenUserIds().length() + adapter.getChosenContactIds().length() <= 0) {
				Toast.makeText(getApplicationContext(),	R.string.text_product_min_choose_contact, Toast.LENGTH_LONG).show();
			} else {
				// A profile with fewer than five items, or with best equal to -1, goes through the
				// editor first; submission then happens in onActivityResult.
				if (getCurrentUser().getProfileItemCount() < 5 || getCurrentUser().best == -1) {
					Intent intent = new Intent(DailyRecommendUserListActivity.this, MeBasicInformationEditActivity.class);
					
					intent.putExtra("extra_is_recommend_user_list", true);
					startActivityForResult(intent, 252);
				} else {
					submitFriendRequests();
				}
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};
}
