package com.quadavik;

import android.os.Bundle;

import com.quadavik.app.mywantbuy.ProductLineNewActivity;

public class TabViewShoppingActivity extends ProductLineNewActivity {

	@Override
	public void loadData(boolean requestRefresh) {
		super.loadData(requestRefresh);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra becomes "" rather than null. It is set after super.onCreate, so code
		// running inside that call sees the earlier value.
		industryCode = getIntent().getStringExtra("extra_stringProductIndustryCode");
		if (industryCode == null) {
			industryCode = "";
		}
	}
}
