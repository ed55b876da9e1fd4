/*
 * Shows one order. onCreate reads the order number and the viewer's role from the intent and fills
 * the header, then loadOrder asks getAppService for the detail while a progress dialog shows.
 * onFinish stores the reply as an ApiResponse and posts the callback to mHandler, so run, not
 * onFinish, dismisses the dialog and then either binds the data or reports the error. bindOrder
 * copies fields of the reply's data object into text views, and isBuyer picks whether the other
 * party shown is the seller or the buyer.
 */
package main.com.jiutong.order_lib.activity.order;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.analytics.DateFormatter;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.quadavik.R;

import main.com.jiutong.order_lib.util.MoneyUtils;

import org.json.JSONObject;

/**
 * 订单详情. extra "order_key" 为订单号 (字符串), "buyer" 为 true 时以买家身份查看 (对方显示卖家), 否则显示买家.
 */
public class OrderDetailActivity extends AbstractBaseActivity {

    /**
     * Null when the intent lacks the extra; the header then shows an empty number, but the null is
     * still passed to getOrderDetail.
     */
    private String orderId;
    private boolean isBuyer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views looked up below belong to this layout, so it must be set before any
        // findViewById call.
        super.setContentView(R.layout.order_detail);
        super.onCreate(savedInstanceState);
        orderId = getIntent().getStringExtra("order_key");
        isBuyer = getIntent().getBooleanExtra("buyer", false);

        getNavigationBarHelper().titleText.setText(R.string.screens_order_detail);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);

        ((TextView) findViewById(R.id.order_detail_id)).setText(getString(R.string.screens_order_no, orderId == null ? "" : orderId));
        ((TextView) findViewById(R.id.order_detail_other_label)).setText(isBuyer ? R.string.screens_order_seller : R.string.screens_order_buyer);
        loadOrder();
    }

    private void loadOrder() {
        getActivityHelper().showProgressDialog();
        getAppService().getOrderDetail(orderId, isBuyer, new JsonCallback<Object>() {

            // Written in onFinish just before the post and read in run, which only runs after that
            // post.
            private ApiResponse response;

            @Override
            public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                // A reply arrives either as an ApiResponse already or as a raw JSONObject, which
                // is wrapped; any other type fails the cast.
                response = result instanceof ApiResponse ? (ApiResponse) result : new ApiResponse((JSONObject) result);
                mHandler.post(this);
            }

            @Override
            public void onError(Exception e) {
                // Errors dismiss the dialog and report directly, without going through mHandler.
                getActivityHelper().dismissProgressDialog();
                getActivityHelper().showError(e);
            }

            @Override
            public void run() {
                getActivityHelper().dismissProgressDialog();
                if (response.isSuccess()) {
                    bindOrder(response.data);
                } else {
                    getActivityHelper().showResponseError(response, R.string.text_load_failure);
                }
            }
        });
    }

    /**
     * Every field has a default, so a missing key shows as empty text or 0.00. Example: price
     * 12.5, count 3 and unit kg fill screens_order_price with 12.50, 3 and kg.
     */
    final void bindOrder(JSONObject order) {
        final String unit = JSONUtils.getString(order, "unit", "");
        setText(R.id.order_detail_status, JSONUtils.getString(order, "statusText", ""));
        setText(R.id.order_detail_product, JSONUtils.getString(order, "productName", ""));
        setText(R.id.order_detail_price, getString(R.string.screens_order_price,
                MoneyUtils.formatMoney2Show(JSONUtils.getDouble(order, "price", 0)),
                JSONUtils.getInt(order, "count", 0), unit));
        setText(R.id.order_detail_total, getString(R.string.screens_order_total,
                MoneyUtils.formatMoney2Show(JSONUtils.getDouble(order, "totalPrice", 0))));
        setText(R.id.order_detail_other, JSONUtils.getString(order, isBuyer ? "sellerName" : "buyerName", ""));
        // Consignee and phone share the first line, two spaces apart, with the address on the next
        // line; if all three are missing, the text is two spaces and a line break.
        setText(R.id.order_detail_address, JSONUtils.getString(order, "consignee", "") + "  "
                + JSONUtils.getString(order, "phone", "") + "\n" + JSONUtils.getString(order, "address", ""));
        final long createTime = JSONUtils.getLong(order, "createTime", 0L);
        // A missing or non-positive createTime shows nothing instead of a formatted time.
        setText(R.id.order_detail_time, createTime > 0 ? DateFormatter.formatDateTime(createTime) : "");
    }

    private void setText(int viewId, CharSequence text) {
        ((TextView) findViewById(viewId)).setText(text);
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }
}
