/*
 * Lets the user buy a pack of message credits. loadItems fetches the price options and
 * refreshItemViews builds one row per option; row taps set selectedIndex and the pay-way buttons
 * set payWay. payClick resolves the chosen item and asks the server for an order. The decoded
 * order then goes either to the Alipay PayTask, whose result reaches the handler as message 1111,
 * or into a WeChat pay request, whose outcome arrives as a WeiXinRespEvent. A success on either
 * path shows a dialog; once it is dismissed, the dialog posts a RechargeMessageEvent and finishes
 * the activity.
 */
package com.quadavik.app.msg.recharge;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.alipay.sdk.app.PayTask;
import com.bellatro.client.android.dialog.PayHelper;
import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.dialog.MessageDialog;
import com.bellatro.client.android.entity.connect.WeiXin;
import com.bellatro.client.android.entity.constant.MultiAppConfigInfo;
import com.bellatro.client.android.event.RechargeMessageEvent;
import com.bellatro.client.android.event.WeiXinRespEvent;
import com.bellatro.client.android.jmessage.chat.controller.ChatController;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值信息条数界面Activity
 */
public class RechargeMessageItemsActivity extends AbstractBaseActivity {
    @ViewInject(R.id.pay_way_wechat) private View wechatPayView;
    @ViewInject(R.id.icon_alipay_check) private ImageView alipayCheck;
    @ViewInject(R.id.icon_wechat_check) private ImageView wechatCheck;

    @ViewInject(R.id.content_layout) private ViewGroup contentLayout;
    @ViewInject(R.id.scroll_view) private ScrollView scrollView;
    @ViewInject(R.id.loading_layout) private View loadingLayout;

    /**
     * Sorted by item id after each load, in the same order as the rows in contentLayout, so a
     * row's child index is also its item index.
     */
    private final RechargeItemList items = new RechargeItemList();
    private final View.OnClickListener itemClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            // Walks every child, visible or hidden. The tapped one's index becomes selectedIndex
            // and all others get the unchecked icon, so at most one row shows as checked. Example:
            // with three rows, tapping the second sets selectedIndex to 1 and unchecks rows 0 and
            // 2.
            int count = contentLayout.getChildCount();
            for(int i = 0 ; i < count ; i++){
                final View itemView = contentLayout.getChildAt(i);
                if(itemView == view){
                    selectedIndex = i;
                }else{
                    final ImageView checkImageView = (ImageView)
                            itemView.findViewById(R.id.icon_check);
                    checkImageView.setImageResource(R.drawable.icon_check_n_3x);
                }
            }

            final ImageView checkImageView = (ImageView)
                    view.findViewById(R.id.icon_check);
            checkImageView.setImageResource(R.drawable.icon_check_3x);
            NBSEventTraceEngine.onClickEventExit();
        }
    };
    /**
     * -1 means no row is chosen. payClick range-checks this against items, so an index left over
     * from a longer list selects nothing.
     */
    private int selectedIndex = -1;
    /**
     * Set only in payClick and read by the success dialog, which does nothing while it is null.
     */
    private RechargeItem selectedItem = null;
    // 0: Alipay, 1: WeChat, -1: not selected
    private int payWay = -1;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the thread that creates
     * the activity and runs its messages there.
     */
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
	            // 1111 must match the what value payClick sets when it sends the Alipay result.
	            case 1111:
	            {
	                //支付宝充值回调
	                if(msg.obj != null && msg.obj instanceof PayHelper.PayResult){
	                    PayHelper.PayResult payResult = (PayHelper.PayResult) msg.obj;
	                    // The raw result string is parsed before isSuccess is asked. An
	                    // unsuccessful result shows nothing.
	                    payResult.parse();
	                    if(payResult.isSuccess()){
	                        showRechargeSuccessDialog();
	                    }
	                }
	                break;
	            }
	        }
	        super.handleMessage(msg);
	    }
	};

    @Override
	protected int getActivityFinishAnimationAction() {
        return 2;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.recharge_messages);
        super.onCreate(savedInstanceState);

        // The WeChat option is hidden unless the app config enables it, so payWay 1 can only be
        // chosen when that flag is true.
        wechatPayView.setVisibility(MultiAppConfigInfo.WXPayEnable ? View.VISIBLE : View.GONE);

        getNavigationBarHelper().titleText.setText(R.string.text_recharge_message_count);
		getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);

        // Loading starts at once; the rows appear after the request completes.
        loadItems();
	}
	
	public void onEventMainThread(WeiXinRespEvent event) {
		// type 5 is the WeChat pay response
		if(event != null && event.resp!=null && event.resp.getType() == 5){
			// errCode 0 means success. Any other code leaves the screen unchanged.
			if(event.resp.errCode == 0){
				showRechargeSuccessDialog();
			}
		}
	}

    private final void showRechargeSuccessDialog(){
        // payClick sets selectedItem before any order is created; a pay response that arrives
        // while it is null shows nothing.
        if(selectedItem != null){
            ChatController.refresh();

            final MessageDialog dialog = new MessageDialog(this);
            dialog.setTitleText(R.string.text_recharge_successful);
            // Item id 101 gets a fixed tip text instead of one that states the count.
            if(selectedItem.itemId == 101){
                dialog.setMessageRes(R.string.text_recharge_message_max_number_tips);
            }else{
                String countString = String.valueOf(selectedItem.count);
                String formatString = getString(R.string.text_recharge_message_number_tips,
                        selectedItem.count);

                SpannableString formatSpannableString = new SpannableString(formatString);
                // indexOf finds the first place the count's digits appear in the formatted text.
                // Example: with count 500 and text "Got 500 messages", startIndex is 4 and
                // endIndex 7, so those three digits are coloured orange.
                int startIndex = formatString.indexOf(countString);
                int endIndex = startIndex + countString.length();

                // The span is applied only when the number lies inside the text.
                // Otherwise the text is shown plain.
                if (startIndex >= 0 && startIndex < formatSpannableString.length() &&
                    endIndex >= 0 && endIndex <= formatSpannableString.length()) {
                    formatSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(
                            R.color.orange)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                dialog.setMessageText(formatSpannableString);
            }

            // Back presses and outside taps cannot close the dialog. Whenever it is dismissed, the
            // listener below posts the event and finishes the activity.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    //订单支付成功后更新统一通知
                    EventBus.getDefault().post(
                            new RechargeMessageEvent(payWay, selectedItem.count));

                    finish();
                }
            });
            dialog.show();
        }
    }

    public final void refreshItemViews(){
        // The layout is emptied first, so every row is freshly inflated and appended in item
        // order.
        contentLayout.removeAllViews();
        for(int i = 0 ; i < items.size() ; i++){
            final RechargeItem item = items.get(i);
            final View itemView;
            if(contentLayout.getChildCount() > i){
                itemView = contentLayout.getChildAt(i);
            }else{
                itemView = getLayoutInflater().inflate(R.layout.include_item_recharge_messages, null, false);
                contentLayout.addView(itemView);
            }

            ((TextView)itemView.findViewById(R.id.text_title))
                    .setText(item.desc+" "+item.time);
            ((TextView)itemView.findViewById(R.id.text_price))
                    .setText("￥"+NumberUtils.toThousandString(item.price)+"元");

            // Every row shares one click listener, which finds the row's index from its position
            // among contentLayout's children.
            itemView.setOnClickListener(itemClickListener);
            itemView.setVisibility(View.VISIBLE);
        }

        for(int i = items.size() ; i < contentLayout.getChildCount() ; i++){
            contentLayout.getChildAt(i).setVisibility(View.GONE);
        }

        loadingLayout.setVisibility(View.GONE);
        // With no items the scroll view stays hidden. Otherwise it fades in only if it was not
        // already showing, so a reload over visible rows does not replay the animation.
        if(items.isEmpty()){
            scrollView.setVisibility(View.GONE);
        }else
        if(scrollView.getVisibility() != ViewGroup.VISIBLE){
            scrollView.setVisibility(View.VISIBLE);
            scrollView.startAnimation(AnimationUtils.loadAnimation(
                    RechargeMessageItemsActivity.this, android.R.anim.fade_in));
        }
    }

    public void loadItems() {
        // The full loading state appears only while no items exist; a reload keeps the current
        // rows on screen until they are replaced.
        if(items.isEmpty()){
            loadingLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }

        getAppService().getRechargeMessagePrices(new JsonCallback() {
            public void handleResponse(ApiResponse response, ServiceCallback.ResponseInfo info) throws Exception {
                getActivityHelper().dismissLoadingDialog();

                // The options sit under Result.deadLinePrice. A missing key gives an empty object
                // and so an empty list.
                JSONObject resultObject = JSONUtils.getJSONObject(response.jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
                JSONObject deadlinePriceObject = JSONUtils.getJSONObject(resultObject, "deadLinePrice", JSONUtils.EMPTY_JSONOBJECT);

                // The list is replaced, not merged, so options no longer returned disappear from
                // the screen.
                items.clear();
                items.addAll(new RechargeItemList(deadlinePriceObject));
            }

            @Override
            public void onFinish(Object result, ServiceCallback.ResponseInfo info) throws Exception {
                handleResponse((ApiResponse) result, info);
            }

            @Override
            public void onError(Exception error) {
                getActivityHelper().showError(error);
            }

            @Override
            public void onComplete() {
                // The rebuild is posted from onComplete rather than handleResponse. run() then
                // redraws the rows, or the empty state, on the handler's thread.
                mHandler.post(this);
            }

            @Override
            public void run() {
                refreshItemViews();
            }
        });
    }

    @OnClick({R.id.pay_way_alipay, R.id.pay_way_wechat})
    public void payWayClick(View view){
        switch(view.getId()){
            case R.id.pay_way_alipay:
                // 0 and 1 are the values sent with the order request and carried in
                // RechargeMessageEvent.
                payWay = 0;
                alipayCheck.setImageResource(R.drawable.icon_check_3x);
                wechatCheck.setImageResource(R.drawable.icon_check_n_3x);
                break;
            case R.id.pay_way_wechat:
                payWay = 1;
                alipayCheck.setImageResource(R.drawable.icon_check_n_3x);
                wechatCheck.setImageResource(R.drawable.icon_check_3x);
                break;
        }
    }

    @OnClick(R.id.btn_pay)
    public void payClick(View view){
        // Cleared first, so an item from an earlier tap never lingers when the current index is
        // out of range.
        selectedItem = null;
        if(selectedIndex >= 0 && selectedIndex < items.size()){
            selectedItem = items.get(selectedIndex);
        }

        if(selectedItem == null){
            getActivityHelper().showToast(R.string.please_select_recharge_message_count);
        }else
        if(payWay == -1){
            getActivityHelper().showToast(R.string.please_select_pay_way);
        }else
        if(payWay != 1 || getThirdPartShareTools().isWechatInstalled()) {
            getActivityHelper().showLoadingDialog(R.string.text_order_creating);

            // The id is read from the chosen item before the asynchronous request is sent.
            final int itemId = selectedItem.itemId;
            getAppService().createRechargeMessageOrder(payWay, itemId, new JsonCallback() {
                public void handleResponse(JSONObject response, ServiceCallback.ResponseInfo info) throws Exception {
                    getActivityHelper().dismissLoadingDialog();

                    final JSONObject resultObject = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
                    final String order = JSONUtils.getString(resultObject, "order", "");

                    // An empty or missing order string means no order came back, so a tip is shown
                    // instead.
                    if (StringUtils.isNotEmpty(order)) {
                        if (payWay == 0) {
                            //alipay
                            AnalyticsTracker.onEvent(getMainActivity(), "alipayPay", "通过淘宝支付点击数");

                            // The order arrives as Base64 text, which decodes to the UTF-8 order
                            // string handed to PayTask.
                            byte[] temps = Base64.decode(order, Base64.DEFAULT);
                            String orderInfo = new String(temps, "utf-8");

                            PayTask alipay = new PayTask(RechargeMessageItemsActivity.this);
                            // pay blocks until the payment flow ends and returns a result string.
                            // That string is wrapped in a PayResult and sent to the handler, so
                            // the dialog is shown on the handler's thread.
                            String result = alipay.pay(orderInfo, true);

                            Message message = new Message();
                            message.what = 1111;
                            message.obj = new PayHelper.PayResult(result);
                            handler.sendMessage(message);
                        }

                        if (payWay == 1) {
                            //weChat

                            //通过回调处理结果
                            AnalyticsTracker.onEvent(getMainActivity(), "weChatPay", "通过微信支付点击数");

                            // For WeChat the order is itself JSON, holding retcode and a Base64
                            // retmsg.
                            final JSONObject o = NBSJSONObjectInstrumentation.init(order);

                            String retmsgstr = JSONUtils.getString(o, "retmsg", "").trim();
                            int retcode = JSONUtils.getInt(o, "retcode", -1);
                            // A missing retcode defaults to -1 and counts as failure, like any
                            // negative code.
                            if (retcode < 0) {
                                getActivityHelper().showTip("抱歉，订单创建失败！");
                            } else {
                                byte[] temps = Base64.decode(retmsgstr, Base64.DEFAULT);
                                String rerMsg = new String(temps, "utf-8");

                                // The decoded retmsg is JSON carrying the fields of the pay
                                // request; any missing field becomes an empty string.
                                JSONObject retObject = NBSJSONObjectInstrumentation.init(rerMsg);

                                String timestamp = JSONUtils.getString(retObject, "timestamp", "").trim();
                                String noncestr = JSONUtils.getString(retObject, "noncestr", "").trim();
                                String appid = JSONUtils.getString(retObject, "appid", "").trim();
                                String partnerid = JSONUtils.getString(retObject, "partnerid", "").trim();
                                String appkey = JSONUtils.getString(retObject, "appkey", "").trim();
                                String prepayid = JSONUtils.getString(retObject, "prepayid", "").trim();
                                String sign = JSONUtils.getString(retObject, "sign", "").trim();

                                // The outcome is not known here; it arrives later through
                                // onEventMainThread.
                                WeiXin.sendWeChatPayReq(RechargeMessageItemsActivity.this, appid, appkey, noncestr, partnerid, prepayid, timestamp, sign);

                            }
                        }

                    } else {
                        getActivityHelper().showTip("出了点状况，无法创建订单!");
                    }
                }

                @Override
                public void onFinish(Object result, ServiceCallback.ResponseInfo info) throws Exception {
                    handleResponse((JSONObject) result, info);
                }

                @Override
                public void onError(Exception error) {
                    getActivityHelper().showError(error);
                }
            });
        }
    }

    /**
     * Acts as its own Comparator, so the JSON constructor can sort the list in place.
     */
    private static final class RechargeItemList extends ArrayList<RechargeItem> implements Comparator{
        public RechargeItemList(){
        }

        public RechargeItemList(JSONObject dataJSONObject) {
            // JSONObject keys have no guaranteed order, so the options are sorted by id after
            // parsing. Example: keys 103, 101, 102 become items 101, 102, 103. An empty object
            // gives an empty list.
            if(!JSONUtils.isEmpty(dataJSONObject)) {
                final JSONArray names = dataJSONObject.names();
                // Each key is an item id and its value holds that option; entries that are not
                // non-empty objects are skipped. A key that is not an integer makes
                // Integer.valueOf throw NumberFormatException.
                for (int i = 0; i < names.length(); i++) {
                    final String key = names.optString(i, "").trim();
                    final JSONObject object = dataJSONObject.optJSONObject(key);

                    if (!JSONUtils.isEmpty(object)) {
                        RechargeItem item = new RechargeItem();
                        item.itemId = Integer.valueOf(key);
                        item.desc = JSONUtils.getString(object, "desc", "").trim();
                        item.time = JSONUtils.getString(object, "time", "").trim();
                        item.price = JSONUtils.getDouble(object, "price", 0.0);
                        item.count = JSONUtils.getInt(object, "count", 0);

                        add(item);
                    }
                }

                // sort by item id, ascending
                Collections.sort(this, this);
            }
        }

        public int compareItems(RechargeItem rechargeItem1, RechargeItem rechargeItem2){
            // Compares rather than subtracts, so ids far apart with opposite signs cannot overflow
            // into the wrong order.
            return rechargeItem1.itemId < rechargeItem2.itemId ? -1 : rechargeItem1.itemId == rechargeItem2.itemId ? 0 : 1;
        }
        @Override
        public int compare(Object object1, Object object2){
            return compareItems((RechargeItem)object1, (RechargeItem)object2);
        }
    }

    /**
     * Holds one option. itemId is the sort key and the id sent with an order. count is shown in
     * the success dialog and carried in RechargeMessageEvent. desc and time form the row title,
     * and price gives the row's price text.
     */
    private static final class RechargeItem{
        public int itemId;
        public String desc;
        public String time;
        public double price;
        public int count;
    }
}
