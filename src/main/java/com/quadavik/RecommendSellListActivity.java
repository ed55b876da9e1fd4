package com.quadavik;

/**
 * 推荐的卖家: 供应与当前用户的需求相符的用户. 列表, 空状态与供求入口同推荐买家页.
 */
public class RecommendSellListActivity extends RecommendBuyListActivity {

    @Override
    public void loadData(boolean isRefreshing) {
        this.isRefreshing = isRefreshing;
        prepareForLaunchData(this.isRefreshing);
        // The user's own demand is searched among other users' supply, all cities and industries.
        getAppService().searchSDRUsers(1, getCurrentUser().demand, "", "", "", "", dataCallback);
    }
}
