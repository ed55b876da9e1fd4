package com.bellatro.client.android.app;

import com.bellatro.client.android.entity.constant.IndustryUniteCode;

/**
 * 按行业、城市筛选的列表页：保存当前选择的行业与城市
 */
public abstract class AbstractIndustryAndCityNavFilterListActivity extends AbstractListActivity {

    /** 当前行业（null 为全部） */
    public IndustryUniteCode selectedIndustry;
    /** 当前城市（空串为全部） */
    public String selectedCity = "";
}
