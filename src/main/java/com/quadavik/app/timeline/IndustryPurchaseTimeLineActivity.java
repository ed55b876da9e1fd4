/*
 * Lists purchase posts filtered by industry and city, paging by creation time. loadData resets the
 * time cursor on refresh and saves a changed industry on the current user. It then requests a page
 * and, through mHandler, either replaces or appends the adapter rows. onResume reads a per-user
 * shared preference flag. When the flag is set, it reloads the industry from the user's product
 * code, refreshes, and clears the flag.
 */
package com.quadavik.app.timeline;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.PurchaseListAdapter;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.app.AbstractIndustryAndCityNavHeadFilterListActivity;
import com.bellatro.client.android.entity.constant.ProductIndustryConstant;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 行业采购时间轴
 */
public class IndustryPurchaseTimeLineActivity extends AbstractIndustryAndCityNavHeadFilterListActivity {

	/**
	 * The industry code last saved to the user; loadData compares against it so the user is saved
	 * only on a change.
	 */
	public String industryCode;
	private PurchaseListAdapter adapter;
	/**
	 * Paging cursor: the creation time of the last row received, where 0 means start from the
	 * newest.
	 */
	private long lastCreateTime;
	/**
	 * Written on every loadData call and read by the callback. A newer call overwrites it before
	 * an older response is handled.
	 */
	private boolean isRefresh;
	
	@Override
	protected boolean isFilterVisible() {
		return false;
	}
	
	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
		return getString(R.string.text_purchase_list_empty);
	}

	@Override
	public void loadData(boolean isRefresh) {
		// Open filter lists are closed before a load starts.
		if (mIndustryFilterView.isShown()) {
			mIndustryFilterView.hideIndustryList();
		}
		if (mCityFilterView.isShown()) {
			mCityFilterView.hideCityList();
		}
		this.isRefresh = isRefresh;
		if (this.isRefresh) {
			lastCreateTime = 0;
		}
		prepareForLaunchData(this.isRefresh);
		getPage(this.isRefresh);
		
		// The "all city" label is turned into an empty city for the request.
		if (mCity.equals(getString(R.string.text_all_city))) {
			mCity = "";
		}
		
		final String iuCode ;
		// With no industry selected, the request and the saved code use an empty string.
		if (mIndustryUniteCode != null) {
			iuCode = mIndustryUniteCode.iuCode;
		} else {
			iuCode = "";
		}
		
		// After onCreate has set industryCode from the same industry, the first load saves
		// nothing. Picking a different industry stores it on the user once.
		if (!iuCode.equals(industryCode)) {
			getCurrentUser()._myProductLastestIndustryUnionCode = iuCode;
			getCurrentUser().save();
			industryCode = iuCode;
		}
		
		getAppService().getPurchaseList(mIndustryUniteCode != null ? mIndustryUniteCode.iuCode : "", mCity, lastCreateTime, new JsonCallback() {
			
			final ArrayList<PurchaseAdapterBean> items = new ArrayList<PurchaseAdapterBean>();
			
			public void handleResponse(JSONObject json,
					ServiceCallback.ResponseInfo headers)
					throws Exception {
				final JSONObject result = JSONUtils.getJSONObject(json,
						"Result",
						JSONUtils.EMPTY_JSONOBJECT);
				final JSONArray jsonArray = JSONUtils.getJSONArray(
						result,
						"PurchaseArray",
						JSONUtils.EMPTY_JSONARRAY);
				JSONUtils.getLong(result, "CurrentTime", -1);
				items.clear();
				items.addAll(PurchaseAdapterBean.parse(jsonArray, 2));
				// The cursor advances only on a non-empty page, so an empty page leaves it where
				// it was for the next call.
				if (!items.isEmpty()) {
					lastCreateTime = items.get(items.size() - 1).mCreateTime;
				}
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// On refresh, the new page replaces the old rows; otherwise it is
						// appended. The empty flag passed next tells the base class that no rows
						// arrived.
						if (IndustryPurchaseTimeLineActivity.this.isRefresh) {
							adapter.clearItems();
						}
						adapter.addItems(items);
						adapter.notifyDataSetChanged();
						notifyLaunchDataCompleted(IndustryPurchaseTimeLineActivity.this.isRefresh, items.isEmpty());
						getMessageCentre().resetUnreadCount(0);
					}
				});
			}
			
			@Override
			public void onError(Exception e) {
				notifyLaunchDataFail(e);
			}
			
			@Override
			public void onFinish(Object result, ServiceCallback.ResponseInfo headers) throws Exception {
				handleResponse((JSONObject) result, headers);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.purchase_industry);
		super.onCreate(savedInstanceState);
		
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().rightButton.setVisibility(View.GONE);
		getNavigationBarHelper().titleView.setVisibility(View.GONE);
		//获取发布产品线行业切换tab的起始值
		mIndustryUniteCode = ProductIndustryConstant.getIndustryUniteCode(getCurrentUser().person2ProductCode);
		
		// Starts with an empty city filter while the label shows the "all city" text.
		mCity = "";
		mCityNavHead.setCityName(getString(R.string.text_all_city));
		// The header and filter are preset only when the user's product code maps to a known
		// industry.
		if (mIndustryUniteCode != null) {
			industryCode = mIndustryUniteCode.iuCode;
			mIndustryNavHead.setIndustry(industryCode, mIndustryUniteCode.name);
			mIndustryFilterView.setIndustryPosition(mIndustryUniteCode);
		}
		
		adapter = new PurchaseListAdapter(this, getListView());
		setListAdapter(adapter);
		getListView().setOnItemClickListener(getActivityHelper().onPurchaseItemClickListener);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mIndustryFilterView.isShown()) {
			mIndustryFilterView.hideIndustryList();
		}
		if (mCityFilterView.isShown()) {
			mCityFilterView.hideCityList();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//记录用户最后一次使用的“联系行业”
		SharedPreferences shared = getMainActivity().getSharedPreferences("com_industry_android_" + getCurrentUser().uid, 32768);
		// The preference file is named per user id. The reload runs only when the flag is true,
		// and the flag is written back to false afterwards, so each set causes one refresh.
		if (shared.getBoolean("industrypurchasetimelineactivity_is_industry_change", false)) {
			mIndustryUniteCode = ProductIndustryConstant.getIndustryUniteCode(getCurrentUser().person2ProductCode);
			if (mIndustryUniteCode == null) {
				// Falls back to the user's default industry when the product code is unknown.
				mIndustryUniteCode = getCurrentUser().getDefaultIndustryUniteCode();
			}
			getCurrentUser()._myProductLastestIndustryUnionCode = mIndustryUniteCode.iuCode;
			getCurrentUser().save();
			if (mIndustryUniteCode != null) {
				industryCode = mIndustryUniteCode.iuCode;
				mIndustryNavHead.setIndustry(industryCode, mIndustryUniteCode.name);
				mIndustryFilterView.setIndustryPosition(mIndustryUniteCode);
			}
			// Refresh is posted after the header and filter show the new industry.
			postRefresh();
			SharedPreferences.Editor editor = shared.edit();
			editor.putBoolean("industrypurchasetimelineactivity_is_industry_change", false);
			editor.commit();
		}
	}
}
