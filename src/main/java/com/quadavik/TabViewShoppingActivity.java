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
		// A missing extra becomes "" rather than null. It is set before super.onCreate, which
		// loads the list of this code.
		industryCode = getIntent().getStringExtra("extra_stringProductIndustryCode");
		if (industryCode == null) {
			industryCode = "";
		}
		super.onCreate(savedInstanceState);
	}
}
