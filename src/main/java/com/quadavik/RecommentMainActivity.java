/*
 * Hosts two tabs, the buy and sell recommendation lists, inside a tab group and passes the
 * recommendation type from its own launch intent to each tab. onCreate reads the type and the tab
 * choice and writes the starting tab index back into the intent before the base onCreate runs. It
 * then binds both tab views and calls initTabs.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.app.AbstractViewPagerIOSWhiteStyleInLableTitleTabViewActivityGroup;

public class RecommentMainActivity extends
		AbstractViewPagerIOSWhiteStyleInLableTitleTabViewActivityGroup {

	private Intent createTabIntent(Class<?> clazs, boolean newTab) {
		final Intent intent = new Intent(this, clazs);
		intent.putExtra("recType_value", recType);
		// Each tab activity is set up only once; a later request reuses the existing instance and,
		// for the buy list, refreshes its supply and demand texts.
		if (!isTabActivityCreated(intent)) {
			setupTabIntent(intent);
		} else {
			String intentClazName = intent.getComponent().getClassName();
			final AbstractListActivity targetActivity = (AbstractListActivity) getLocalActivityManager().getActivity(
					intentClazName);
			if (targetActivity != null) {
				if (targetActivity instanceof RecommendBuyListActivity) {
					((RecommendBuyListActivity)targetActivity).updateSupplyDemandText();
				}
			}
		}
		return intent;
	}

	@Override
	protected Intent createBuyIntent(boolean newTab) {
		return createTabIntent(RecommendBuyListActivity.class, newTab);
	}

	@Override
	protected Intent createSellIntent(boolean newTab) {
		return createTabIntent(RecommendSellListActivity.class, newTab);
	}
	
	@Override
	protected int getTabCount() {
		return 2;
	}
	
	int tabType, recType ;
	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		tabType = getIntent().getIntExtra("extra_type", 0);
		recType = getIntent().getIntExtra("extra_data", 0);
		// extra_type 0 selects tab bar index 1 and any other value selects 2; it is stored before
		// super.onCreate so the base group finds it there.
		getIntent().putExtra("extra_tabbarIndex", tabType == 0 ? 1 : 2);
		super.setContentView(R.layout.tab_view_recomment_main_ios_white_style_in_lable_title);
		super.onCreate(savedInstanceState);
		tab1 = findViewById(R.id.tab1);
		tab2 = findViewById(R.id.tab2);
		initTabs();
		getNavigationBarHelper().initBackButton();
		getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
	}

}
