/*
 * Builds a three-tab supply/demand recommendation page that is opened from system notifications.
 * onCreate sets the layout, wires the three tab views, then reads the recommend ID from the
 * launching intent into recType. The base class asks for each tab through createTab1Intent to
 * createTab3Intent. Each of these logs an analytics event, then passes its list activity class to
 * createRecommendIntent. That helper copies recType into the tab intent, and it either starts the
 * tab or refreshes the copy already running.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.app.AbstractViewPagerV4StyleTabViewActivityGroup;

/**
 *
 * 供求集市主页Activity
 *
 */

@Deprecated
public class SupplyMainActivity extends
        AbstractViewPagerV4StyleTabViewActivityGroup {


    // ====================前端交互参数==============================

    /**
     * 系统通知--->供求集市自定义推荐ID
     */
    private int recType;

    // ==========================================================


    private Intent createRecommendIntent(Class<?> mClass, boolean isStartActivityRequired) {
        // The extra key "recType_value" is the same one onCreate reads and the notification list
        // writes, so the recommend ID passes from the notification through this page into each
        // tab.
        Intent intent = new Intent(this, mClass);
        intent.putExtra("recType_value", recType);

        // A tab that is not yet started is launched; one that is already started is kept and
        // refreshed in place instead.
        if (!isTabActivityStarted(intent)) {
            startTabActivity(intent);
        } else {
            // 页面已存在时直接刷新已有的列表页
            String activityId = intent.getComponent().getClassName();
            // The running tab is looked up in the local activity manager by its component class
            // name.
            AbstractListActivity activity = (AbstractListActivity)getLocalActivityManager().getActivity(activityId);
            // SupplyProductRecommendListActivity extends SupplyBuyRecommendListActivity, so this
            // check also matches the product tab, not only the buy tab.
            if(activity != null && activity instanceof SupplyBuyRecommendListActivity) {
                SupplyBuyRecommendListActivity supplyBuyActivity = (SupplyBuyRecommendListActivity)activity;
                supplyBuyActivity.refreshUserInfo();
            }

        }

        // The intent is returned in both branches, whether the tab was started or refreshed.
        return intent;
    }

    @Override
    protected Intent createTab1Intent(boolean isStartActivityRequired) {
        AnalyticsTracker.onEvent(getMainActivity(), "SupplyDemandPushBack",
                "\u5728\u4e70\u5bb6\u63a8\u8350\u9875\u9762\u70b9\u51fb\u8be6\u60c5\u6570");

        return createRecommendIntent(SupplyBuyRecommendListActivity.class, isStartActivityRequired);
    }

    @Override
    protected int getTabCount() {
        // Matches the three createTabNIntent overrides below.
        return 3;
    }

    @Override
    protected Intent createTab2Intent(boolean isStartActivityRequired) {
        AnalyticsTracker.onEvent(getMainActivity(), "SupplyDemandPushBack",
                "\u5728\u5356\u5bb6\u63a8\u8350\u9875\u9762\u70b9\u51fb\u8be6\u60c5\u6570");

        return createRecommendIntent(SupplySellRecommendListActivity.class, isStartActivityRequired);
    }

    @Override
    protected Intent createTab3Intent(boolean isStartActivityRequired) {

        AnalyticsTracker.onEvent(getMainActivity(), "SupplyDemandPushBack",
                "\u5728\u4ea7\u54c1\u63a8\u8350\u9875\u9762\u70b9\u51fb\u8be6\u60c5\u6570");

        return createRecommendIntent(SupplyProductRecommendListActivity.class, isStartActivityRequired);
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so the layout already exists when the
        // base class initialises.
        super.setContentView(R.layout.main_sys_notify_supply_demand_product_ios_style);

        super.onCreate(savedInstanceState);
        // The inherited tab view fields must be assigned before initTabViews runs.
        tab1View = findViewById(R.id.tab1);
        tab2View = findViewById(R.id.tab2);
        tab3View = findViewById(R.id.tab3);
        initTabViews();

        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent; for example, the plain supply-recommend
        // notification opens this page without the extra.
        recType = intent.getIntExtra("recType_value",
                0);
        getNavigationBarHelper().titleView.setText(getString(R.string.text_supply_sys));

        getNavigationBarHelper().init();
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
    }

}
