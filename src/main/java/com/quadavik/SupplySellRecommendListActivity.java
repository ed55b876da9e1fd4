package com.quadavik;

/**
 * 供求系统通知中的 "卖家推荐": 供应与当前用户的需求相符的用户. 页面同买家推荐.
 */
public class SupplySellRecommendListActivity extends SupplyBuyRecommendListActivity {

    @Override
    public void loadData(boolean refresh) {
        this.isRefresh = refresh;
        prepareForLaunchData(isRefresh);
        // The user's own demand is searched among other users' supply, all cities and industries.
        getAppService().searchSDRUsers(1, getCurrentUser().demand, "", "", "", "", dataCallback);
    }
}
