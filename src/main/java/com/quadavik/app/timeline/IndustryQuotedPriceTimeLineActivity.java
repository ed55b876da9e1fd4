/*
 * Gives the base timeline type 2, adds no list header, and sets the title and back button while
 * hiding the right button.
 */
package com.quadavik.app.timeline;

import android.os.Bundle;
import android.view.View;

import com.quadavik.R;

/**
 * 今日报价: 行业资讯页打开, extra_person_iucode 为行业 code; 按该行业分页显示报价资讯 (资讯类型 2).
 */
public class IndustryQuotedPriceTimeLineActivity extends AbstractIndustryNewsTimeLineActivity {

    @Override
    public int getTimelineType() {
        return 2;
    }

    @Override
    void setupHeaderView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's setup already runs on
        // R.layout.listview.
        super.setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().titleView.setText(R.string.screens_text_today_quote);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
    }
}
