/*
 * Seller version of the order screen: it shows the seller header and selects the tab from the tab
 * index extra, defaulting to the all tab.
 */
package main.com.jiutong.order_lib.activity.account;

import android.os.Bundle;

/**
 * 订单中心 (卖家): 与买家页相同的状态标签, 顶部另有钱包余额, 交易成功数和交易总额.
 */
public class TabOrderSeller_Activity extends TabOrderBuyer_Activity {

    @Override
    protected boolean isSellerCenter() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectTab(getIntent().getIntExtra("extra_int_tabbar_index", TAB_ALL), false);
    }
}
