package com.quadavik;

/**
 * 综合搜索的 "买家" 页: 与卖家页 (SearchSupplyInnerListActivity) 相同的列表, 筛选与城市/行业选择,
 * 但关键词按用户发布的需求 (demand) 搜索.
 */
public class SearchDemandInnerListActivity extends SearchSupplyInnerListActivity {

    @Override
    public void loadData(boolean refresh) {
        this.isRefresh = refresh;
        prepareForLaunchData(isRefresh);

        String selectedCity = this.cityName;
        // Both "all" labels mean no city filter, as on the seller page.
        if (getString(R.string.text_all).equals(selectedCity)
                || getString(R.string.text_all_city).equals(selectedCity)) {
            selectedCity = "";
        }
        final String industryUnionCode = industryUniteCode != null ? industryUniteCode.iuCode : "";
        // The search keyword goes in the demand slot.
        getAppService().searchSDRUsers(getPage(isRefresh), "", keyword, "", selectedCity,
                industryUnionCode, dataCallback);
    }
}
