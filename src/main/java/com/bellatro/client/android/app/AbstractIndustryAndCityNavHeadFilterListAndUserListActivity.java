/*
 * Puts the same industry and city filter bar on a user list. onCreate builds one
 * NavHeadFilterView, exposes it and its two text views under several fields, and wires the halves
 * to open the chooser. Unlike the plain list version, the chooser is started without waiting for a
 * result, so a new industry is applied by calling onIndustryChanged. filterChanged is a flag kept
 * for callers to set and read.
 */
package com.bellatro.client.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.quadavik.CityAndIndustryFilterSearchActivity;

/**
 * 顶部带 "行业 | 城市" 筛选条的用户列表页
 */
public abstract class AbstractIndustryAndCityNavHeadFilterListAndUserListActivity extends AbstractUserListActivity {

    /** 当前行业（null 为全部） */
    public IndustryUniteCode industryUnionCode;
    public IndustryUniteCode selectedIndustry;
    /** 当前城市（空串为全部） */
    public String currentCityName = "";
    public String selectedCityName = "";

    /** 筛选条（几个名字指同一个控件） */
    public AbstractIndustryAndCityNavHeadFilterListActivity.NavHeadFilterView filterHeaderView;
    public AbstractIndustryAndCityNavHeadFilterListActivity.NavHeadFilterView industryFilterView;
    /** 筛选条上的行业、城市按钮 */
    public View industryNavView;
    public View cityNavView;
    /** 身份筛选按钮（布局中有时由子类赋值） */
    public View identityFilterView;
    /** 筛选条上的文字：[0] 行业，[1] 城市 */
    public TextView[] navTextViews;
    public TextView[] filterTextViews;

    /** 筛选条件变了，下次显示时需要重新加载 */
    private boolean filterChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AbstractIndustryAndCityNavHeadFilterListActivity.NavHeadFilterView bar =
                new AbstractIndustryAndCityNavHeadFilterListActivity.NavHeadFilterView(this);
        filterHeaderView = industryFilterView = bar;
        industryNavView = bar.getIndustryTextView();
        cityNavView = bar.getCityTextView();
        // Both arrays are the same instance: index 0 is industry and index 1 is city.
        navTextViews = filterTextViews = new TextView[] { bar.getIndustryTextView(), bar.getCityTextView() };
        industryNavView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 2 opens the industry choice; 1 below opens the city choice.
                openFilter(2);
            }
        });
        cityNavView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilter(1);
            }
        });
        // The bar is built and wired even when isNavHeaderEnabled returns false; it is just not
        // shown as the header.
        if (isNavHeaderEnabled())
            setStickyListHeadView(bar);
    }

    /** 打开选择页：1 为城市，2 为行业 */
    protected void openFilter(int chooseType) {
        Intent intent = new Intent(this, CityAndIndustryFilterSearchActivity.class);
        intent.putExtra("extra_chooseType", chooseType);
        intent.putExtra("extra_cityName", currentCityName);
        if (industryUnionCode != null)
            intent.putExtra("extra_industryUnionCode", industryUnionCode.iuCode);
        // Launched with startActivity, so no result comes back to this activity.
        startActivity(intent);
    }

    /** 是否显示筛选条 */
    protected boolean isNavHeaderEnabled() {
        return true;
    }

    /** 筛选条上的行业文字 */
    public void setIndustryFilterText(String text) {
        if (industryFilterView != null)
            industryFilterView.setIndustryText(text);
    }

    public void setFilterChanged(boolean changed) {
        filterChanged = changed;
    }

    public boolean isFilterChanged() {
        return filterChanged;
    }

    /** 选了新的行业：显示在筛选条上并重新加载 */
    public void onIndustryChanged(String iuCode) {
        // Resolves the code, shows the industry on the bar (all industries for null) and then
        // refreshes. currentCityName and the other filter fields are left unchanged.
        industryUnionCode = com.bellatro.client.android.entity.constant.UserIndustryConstant.getIndustryUniteCode(iuCode);
        if (industryFilterView != null)
            industryFilterView.setIndustryPosition(industryUnionCode);
        postRefresh();
    }
}
