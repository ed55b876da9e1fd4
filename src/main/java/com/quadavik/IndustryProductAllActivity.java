/*
 * Product list filtered by industry and city, built on GlobalProductsListActivity. onCreate takes
 * the industry code and name from the intent, looks up the name from the code when it is absent,
 * starts with no city and widens both nav slots. onResume puts the industry name in the title and
 * the city, or a select-city prompt, on the right. Tapping the city opens the city filter screen
 * with request code 213. onActivityResult sends a 213 result to setCity and a 212 result to
 * setIndustry. setCity refreshes only when the city changes, while setIndustry refreshes for any
 * non-null code. loadData sends the city, with the "all" labels blanked, and the industry code to
 * getProducts.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.ProductIndustryConstant;
import com.bellatro.client.android.helper.NavigationBarHelper;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 行业产品信息Activity
 */
public class IndustryProductAllActivity extends GlobalProductsListActivity {

	private String cityName;
	private String parentClassName;
	/**
	 * cityName holds the city label shown on the right nav text; an empty value or an "all" label
	 * means no city filter.
	 */
	private String industryCode, industryName;

	private final View.OnClickListener cityFilterClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// The filter screen is not opened while a load is in progress.
			if (!isLoading()) {
				Intent intent = new Intent(IndustryProductAllActivity.this, CityAndIndustryFilterSearchActivity.class);
				intent.putExtra("extra_chooseType", 1);
				intent.putExtra("extra_cityName", cityName);
				// The filter screen is given "all cities" as its top option; picking it comes back
				// as that label, which loadData blanks.
				intent.putExtra("extra_optionTopHotCityArray",
						new String[] { getString(R.string.text_all_city) });
				startActivityForResult(intent, 213);
				getMainActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
				// The event id is the same in both branches; only the label depends on the screen
				// that opened this one.
				if (TradeActivity.class.getName().equals(parentClassName)) {
					AnalyticsTracker.onEvent(getMainActivity(), "CityChoosecity", "交易中产品信息中城市筛选点击");
				} else {
					AnalyticsTracker.onEvent(getMainActivity(), "CityChoosecity", "发现中产品信息中城市筛选点击");
				}
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	public Activity getMainActivity() {
		// Returns this activity itself, so dialogs, intents and analytics calls that use
		// getMainActivity get this screen.
		return IndustryProductAllActivity.this;
	}

	public final void setIndustry(IndustryUniteCode industryUniteCode) {
		if (industryUniteCode != null) {
			this.industryCode = industryUniteCode.iuCode;
			this.industryName = industryUniteCode.name;

			// If the picked entry has an empty iuCode, the user's own personIUCode is used, while
			// the title still shows the picked entry's name.
			if (StringUtils.isEmpty(industryCode)) {
				industryCode = getCurrentUser().personIUCode;
			}
			NavigationBarHelper.setTitleText(getNavigationBarHelper().titleView, industryUniteCode.name);
			postRefresh();
		}
	}

	@Override
	public void loadData(boolean refresh) {
		this.isRefresh = refresh;
		if (this.isRefresh) {
			// A refresh resets lastId to 0 so paging starts over; a load-more keeps the last
			// value.
			lastId = 0;
		}
		prepareForLaunchData(this.isRefresh);
		String cityName = this.cityName;
		// The local copy shadows the field: if the field holds the text_all or text_all_city
		// label, "" is sent, while the nav text keeps showing that label.
		if (getString(R.string.text_all).equals(cityName) || getString(R.string.text_all_city).equals(cityName)) {
			cityName = "";
		}
		getAppService().getProducts(null, lastId, getPage(this.isRefresh), 20, cityName, industryCode, productsCallback);
	}

	public final void setCity(String cityName) {
		// An empty result becomes the all-city label, so choosing "all" twice compares equal and
		// triggers no second refresh.
		if (StringUtils.isEmpty(cityName)) {
			cityName = getString(R.string.text_all_city);
		}
		if (!cityName.equals(this.cityName)) {
			this.cityName = cityName;
			getNavigationBarHelper().rightNavText.setText(this.cityName);
			// 开始刷新数据
			postRefresh();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 212) {
			if (resultCode == Activity.RESULT_OK) {
				// Results are used only on RESULT_OK, so a cancelled picker leaves both filters as
				// they were.
				IndustryUniteCode item = ProductIndustryConstant.getIndustryUniteCode(data
						.getStringExtra("result_industryUnionCode"));
				setIndustry(item);
			}
		} else if (requestCode == 213) {
			if (resultCode == Activity.RESULT_OK) {
				setCity(data.getStringExtra("result_cityName"));
			}
		}
	}

	@Override
	public int getContentLayoutId() {
		return R.layout.industry_product_all;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.parentClassName = getIntent().getStringExtra("Base_Extra_ParentActivityClassName");
		this.industryCode = getIntent().getStringExtra("extra_industryCode");
		this.industryName = getIntent().getStringExtra("extra_industryName");
		if (StringUtils.isEmpty(industryName)) {
			IndustryUniteCode unitCode = ProductIndustryConstant.getIndustryUniteCode(industryCode);
			if (unitCode != null) {
				industryName = unitCode.name;
			}
		}
		this.updateTime = 0L;
		this.cityName = "";

		// 78dp is converted with the screen density; for example, density 2.0 gives about 156
		// pixels per nav slot.
		int navigationItemWidth = DisplayUtil.dip2px(78.0F, getResources().getDisplayMetrics().density);

		ViewGroup.LayoutParams layoutParams = this.getNavigationBarHelper().rightNavLayout.getLayoutParams();
		layoutParams.width = navigationItemWidth;
		this.getNavigationBarHelper().rightNavLayout.setLayoutParams(layoutParams);

		layoutParams = this.getNavigationBarHelper().leftNavLayout.getLayoutParams();
		layoutParams.width = navigationItemWidth;
		this.getNavigationBarHelper().leftNavLayout.setLayoutParams(layoutParams);

		layoutParams = this.getNavigationBarHelper().rightNavText.getLayoutParams();
		// The right text fills its widened slot so that longer city names have room.
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		this.getNavigationBarHelper().rightNavText.setLayoutParams(layoutParams);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 显示标题
		NavigationBarHelper.setTitleText(getNavigationBarHelper().titleView, industryName);
		// A tap on the title runs the activity helper's industry title listener.
		getNavigationBarHelper().titleView.setOnClickListener(getActivityHelper().industryTitleClickListener);
		getNavigationBarHelper().initNavigationBar();
		// 右导航按钮
		getNavigationBarHelper().rightNavLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightNavIcon.setVisibility(View.GONE);

		// 城市筛选
		getNavigationBarHelper().rightNavText.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightNavText.setText(StringUtils.isNotEmpty(cityName) ? cityName
				: getString(R.string.text_select_city));
		getNavigationBarHelper().rightNavText.setOnClickListener(cityFilterClickListener);
	}

}
