/*
 * Paged list of users who match a keyword search, filtered by city and industry, and also by user
 * identity when an app id is set. onCreate reads the keyword and tag extras, then shows its own
 * navigation bar when it runs alone, or hides it when a parent tab group hosts it. loadData sends
 * the search with the current filters and passes the JSON to addUsersFromResult. parseUsers
 * extracts the user array and stores the server's followId in a field and in
 * ServerConfig.SearchState. onResume publishes the field again, and picking an identity or
 * receiving a card-exchange event refreshes or redraws the list.
 */
package com.quadavik;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.quadavik.event.CardExchangeSentEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractIndustryAndCityNavHeadFilterListAndUserListActivity;
import com.bellatro.client.android.dialog.CityPickerDialog;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.entity.constant.UserIdentityCode;
import com.bellatro.client.android.entity.constant.UserIdentityConstant;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServerConfig;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 高级人脉搜索用户结果列表页
 */
public class AdvancedPeopleSearchUserListActivity extends AbstractIndustryAndCityNavHeadFilterListAndUserListActivity {

	/** 搜索的关键词Tag对应的标签 */
	private int keywordTagId;

	/** 当前加载是否为刷新 */
	private boolean refreshing;
	
	private String keyword;
	
	/** 身份代码 */
	private int identityCode;
	
	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both extras are read before the base onCreate. If the tag id is absent, it defaults to
		// 0.
		keyword = getIntent().getStringExtra("extra_keyword");
		keywordTagId = getIntent().getIntExtra("extra_keywordTagId", 0);
		
		super.setContentView(R.layout.search_head_listview);
		super.onCreate(savedInstanceState);
		
		// A null parent means the screen was launched on its own. Inside a tab group the parent
		// supplies the bar, so this screen hides its own.
		if (getParent() == null) {
			getNavigationBarHelper().titleView.setText(keyword);
			
			getNavigationBarHelper().showBackButton();
			
			getNavigationBarHelper().rightButtonContainer.setVisibility(View.INVISIBLE);
		} else {
			getNavigationBarHelper().navigationBar.setVisibility(View.GONE);
		}
		
		//查询用户（人脉）数据的设置用户身份点击事件
		if(App20Utils.getCurrentAppId() > 0){
			if(identityFilterView!=null){
				identityFilterView.setOnClickListener(identityClickListener);
			}
			
			filterTextViews[0].setText(R.string.text_all);
			// The codes 0 and -1 both leave the label as "all". The local variable below shadows
			// the field, so this.identityCode is the int field.
			if(identityCode != 0 && identityCode != -1){
				UserIdentityCode identityCode = UserIdentityConstant.getIdentityCode(this.identityCode);
				if(identityCode != null){
					filterTextViews[0].setText(identityCode.remark);
				}
			}
		}
		
	}
	
	/** 用户身份点击事件，唤起用户身份选择对话框  */
	private View.OnClickListener identityClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			showIdentityDialog();
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	
	/** 显示用户身份选择对话框 */
	private void showIdentityDialog() {
		CityPickerDialog pickerDialog = new CityPickerDialog(getMainActivity());
		
		//用户身份数据
		pickerDialog.setData(UserIdentityConstant.getIdentityStringArrays(), 1, null);
		
		pickerDialog.setOnOkClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String selectedText = ((CityPickerDialog)dialog).getPickerView().getSelectedText();
				// The picked text is mapped back to a code by its string. If there is no match
				// (null), the filter and the list are left unchanged.
				UserIdentityCode identityCode = UserIdentityConstant.getIdentityCode(selectedText);
				if(identityCode != null){
					AdvancedPeopleSearchUserListActivity.this.identityCode = identityCode.code;
					filterTextViews[0].setText(identityCode.remark);
					
					// Reloads the list so the new identityCode is sent with the next search.
					postRefresh();
				}
			}
		});
		
		pickerDialog.show();
	}

	@Override
	public Collection<? extends UserAdapterBean> parseUsers(JSONObject resultObject) throws JSONException {
		// A missing "Result" or "userArray" falls back to an empty object or array, giving an
		// empty page instead of an exception. A missing followId becomes "", then it is trimmed.
		JSONObject result = JSONUtils.getJSONObject(resultObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
		JSONArray userArray = JSONUtils.getJSONArray(result, "userArray", JSONUtils.EMPTY_JSONARRAY);
		followId = JSONUtils.getString(result, "followId", "").trim();
		
		ServerConfig.SearchState.followId = followId;
		
		return UserAdapterBean.fromJSONArray(this, userArray, false);
	}
	
	/**
	 * The followId from the most recent parse. onResume publishes it back to the shared search
	 * state.
	 */
	private String followId;
	
	
	
	@Override
	public void loadData(final boolean refresh) {
		// The JSON callback below reads this field, not the refresh parameter.
		this.refreshing = refresh;
		
		prepareForLaunchData(this.refreshing);
		String selectedName = selectedCityName;
		String cityName ;
		// Both "all" and "all cities" are sent as an empty city name. A null industry is sent as
		// an empty code.
		if(getString(R.string.text_all).equals(selectedName)//所有城市或所有行业
				|| getString(R.string.text_all_city).equals(selectedName)){
			cityName= "";
		}else {
			cityName = selectedName;
		}
		// The first argument is 1 when the all-results tab group hosts this list and 0 otherwise.
		// The page size is fixed at 30.
		boolean isAllTag = getParent() instanceof AdvancedPeopleOrGroupOrProductSearchAllListActivity;
		
		getAppService()
		.searchUsers((isAllTag ? 1 : 0), keyword, cityName, keywordTagId, selectedIndustry != null?selectedIndustry.iuCode:"", identityCode,getPage(this.refreshing), 30, new JsonCallback() {

			public void onJsonResult(final JSONObject resultObject,
					ServiceCallback.ResponseInfo responseInfo) throws Exception {
				int dataCount = addUsersFromResult(refreshing, resultObject);

				// The second argument is true when this response added no users.
				notifyLaunchDataCompleted(refreshing,dataCount==0);
			}
			
			@Override
			public void onError(final Exception e) {
				notifyLaunchDataFail(e);
			}

			@Override
			public void onFinish(Object result,
					ServiceCallback.ResponseInfo responseInfo) throws Exception {
				// Forwards to onJsonResult, so result must be a JSONObject; any other type throws
				// on the cast.
				onJsonResult((JSONObject) result, responseInfo);
			}
		});
	}
	
	@Override
	public Activity getMainActivity() {
		return getPowerMainActivity();
	}
	
	/**
	 * 收到事件后刷新列表显示
	 * 
	 * @param e
	 */
	public void onEventMainThread(CardExchangeSentEvent e) {
		if (e != null) {
			// Only redraws the rows that are already loaded; nothing is fetched again.
			getListView().invalidateViews();
		}
	}
	
	@Override
	protected void onResume() {
		// Runs before the base onResume. Until the first load completes, followId is null, and
		// that null is what gets published.
		ServerConfig.SearchState.followId = followId;
		
		super.onResume();
	}
}
