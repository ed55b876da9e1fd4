/*
 * Builds an order screen with five status tabs whose count badges are text views filled by
 * subclasses, and reads the counts back by parsing their text. Selecting a tab, by click or
 * through selectTab, highlights it and writes a hint line from its count, and the all tab sums the
 * four status counts. onCreate must run before any selection because it binds the views and the
 * tab array that selectTab uses. onResume reselects the current tab so the hint follows badge text
 * changed while away.
 */
package main.com.jiutong.order_lib.activity.account;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.quadavik.R;

/**
 * 订单中心 (买家): 按状态分的五个标签 (全部, 待付款, 待发货, 待收货, 退款), 每个状态标签上有订单数角标.
 * <p>子类填写角标数字 (noPayCountText 等) 并用 selectTab 选中标签; 卖家页另外显示 sellerHeaderLayout.
 */
public class TabOrderBuyer_Activity extends AbstractBaseActivity {

    /**
     * These indices follow the order of tabViews built in onCreate; changing one means changing
     * the array order too.
     */
    public static final int TAB_ALL = 0;
    public static final int TAB_NO_PAY = 1;
    public static final int TAB_WAIT_DELIVERY = 2;
    public static final int TAB_WAIT_RECEIPT = 3;
    public static final int TAB_REFUND = 4;

    /** 卖家页顶部的钱包余额与交易统计, 买家页隐藏. */
    protected View sellerHeaderLayout;

    protected TextView noPayCountText;
    protected TextView waitDeliveryCountText;
    protected TextView waitReceiptCountText;
    protected TextView refundCountText;

    private TextView[] tabViews;
    private TextView listHintText;

    /** 当前选中的标签. */
    protected int currentTab = -1;

    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Finds the clicked view's index by identity; that index is the matching tab constant.
            for (int i = 0; i < tabViews.length; i++) {
                if (tabViews[i] == v) {
                    selectTab(i, true);
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setting the layout before super.onCreate means the view hierarchy already exists while
        // the base class's onCreate runs.
        super.setContentView(R.layout.order_tab_center);
        super.onCreate(savedInstanceState);
        sellerHeaderLayout = findViewById(R.id.seller_header_layout);
        noPayCountText = (TextView) findViewById(R.id.order_count_no_pay);
        waitDeliveryCountText = (TextView) findViewById(R.id.order_count_wait_delivery);
        waitReceiptCountText = (TextView) findViewById(R.id.order_count_wait_receipt);
        refundCountText = (TextView) findViewById(R.id.order_count_refund);
        listHintText = (TextView) findViewById(R.id.order_list_hint);
        tabViews = new TextView[] {
                (TextView) findViewById(R.id.order_tab_all),
                (TextView) findViewById(R.id.order_tab_no_pay),
                (TextView) findViewById(R.id.order_tab_wait_delivery),
                (TextView) findViewById(R.id.order_tab_wait_receipt),
                (TextView) findViewById(R.id.order_tab_refund) };
        for (TextView tab : tabViews) {
            tab.setOnClickListener(tabClickListener);
        }
        // isSellerCenter is called during onCreate, so a subclass override takes effect at
        // creation.
        sellerHeaderLayout.setVisibility(isSellerCenter() ? View.VISIBLE : View.GONE);
    }

    /** 卖家页返回 true. */
    protected boolean isSellerCenter() {
        return false;
    }

    /**
     * 选中标签 index (0 到 4, 超出范围时取 0): 高亮该标签, 并显示该状态的订单数.
     *
     * @param manual 是否由用户点击
     */
    public void selectTab(int index, boolean manual) {
        // Example: index 7 or -1 becomes 0, the all tab, whose hint then shows the total.
        if (index < 0 || index >= tabViews.length) {
            index = TAB_ALL;
        }
        currentTab = index;
        for (int i = 0; i < tabViews.length; i++) {
            // Every tab's colour and selected state are set on each call, so the previous
            // highlight is cleared.
            tabViews[i].setTextColor(i == index ? 0xff2c8bef : 0xff333333);
            tabViews[i].setSelected(i == index);
        }
        final int count = countOfTab(index);
        // A count above zero fills the format with the count and the tab's own label; zero,
        // including an unparsable badge, shows the empty message.
        listHintText.setText(count > 0
                ? getString(R.string.screens_order_count_in_tab, count, tabViews[index].getText())
                : getString(R.string.screens_order_empty));
    }

    /** 标签角标上的订单数; "全部" 为各状态之和. */
    private int countOfTab(int index) {
        switch (index) {
        case TAB_NO_PAY:
            return countOf(noPayCountText);
        case TAB_WAIT_DELIVERY:
            return countOf(waitDeliveryCountText);
        case TAB_WAIT_RECEIPT:
            return countOf(waitReceiptCountText);
        case TAB_REFUND:
            return countOf(refundCountText);
        default:
            // Example: badges 2, blank, 1 and 0 give 2 + 0 + 1 + 0 = 3 for the all tab.
            return countOf(noPayCountText) + countOf(waitDeliveryCountText)
                    + countOf(waitReceiptCountText) + countOf(refundCountText);
        }
    }

    private static int countOf(TextView countText) {
        try {
            // The badge text is trimmed and read as an integer; blank text or text with other
            // characters counts as 0.
            return Integer.parseInt(countText.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The counts may have changed while away; the hint follows them.
        if (currentTab >= 0) {
            selectTab(currentTab, false);
        }
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }
}
