/*
 * Two-tab results screen for an all-category keyword search. The first tab lists matching people
 * and the second matching products, and both receive the keyword read from the launching intent.
 * Building either tab's intent records a server statistics event tagged with the keyword, then
 * calls onTabIntentPrepared unconditionally. The keyword label reuses the activity helper's search
 * click listener. The left navigation button posts an ActionEvent on the EventBus before
 * finishing.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.event.ActionEvent;
import com.bellatro.client.android.app.AbstractViewPagerV213StyleTabViewActivityGroup;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 高级人脉群组产品搜索的全部搜索结果列表视图
 */
@NBSInstrumented
public class AdvancedPeopleOrGroupOrProductSearchAllListActivity extends AbstractViewPagerV213StyleTabViewActivityGroup implements View.OnClickListener {

    /** 搜索的关键词 */
    private String keyword;
    
    /** 搜索关键词展示 */
    @ViewInject(R.id.text_search_key)
    private TextView keywordTextView;
    
	@Override
	protected int getTabCount() {
		return 2;
	}

	@Override
	protected Intent createFirstTabIntent(boolean first) {
		Intent intent = new Intent(this, AdvancedPeopleSearchUserListActivity.class);
		// The key names differ: the people tab gets "extra_keyword", the product tab gets
		// "extra_searchKeyWord", and this screen reads "extra_stringKeyword".
		intent.putExtra("extra_keyword", keyword);
		
		//统计
		getAppService().addServerStatistics("home_search_all_renmai", "首页顶部全部Tab搜索后切换到人脉Tab", 0, 0L, 0,keyword, null);
		
		onTabIntentPrepared(intent);
		return intent;
	}

	@Override
	protected Intent createSecondTabIntent(boolean first) {
		Intent intent = new Intent(this, SearchProductListActivity.class);
		intent.putExtra("extra_searchKeyWord", keyword);
		
		//统计
		getAppService().addServerStatistics("home_search_all_product", "首页顶部全部Tab搜索后切换到商品Tab", 0, 0L, 0,keyword, null);
		
		onTabIntentPrepared(intent);
		return intent;
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.search_advance_all_and_product_and_people_list);
		super.onCreate(savedInstanceState);
		// The keyword is read before initTabs runs below, so both tab intents carry it. If the
		// extra is missing, null is passed on to both tabs.
		keyword = getIntent().getStringExtra("extra_stringKeyword");
		keywordTextView.setText(keyword);
		findViewById(R.id.nav_left).setOnClickListener(this);
		keywordTextView.setOnClickListener(getActivityHelper().searchClickListener);
		
		firstTabView = findViewById(R.id.tab1);
		secondTabView = findViewById(R.id.tab2);
		// Must come after the keyword and both tab views are assigned.
		initTabs();
		
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		// Only the left navigation button is handled; other clicks only pass through the trace
		// calls.
		if (v.getId() == R.id.nav_left) {
			// The event is posted before finish(), so subscribers are told while this screen is
			// still open.
			EventBus.getDefault().post(new ActionEvent(15));
			finish();
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	
}
