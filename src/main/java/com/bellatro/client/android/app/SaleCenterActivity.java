/*
 * Seller center screen built on a tabbed seller order activity: it fetches wallet balance,
 * finished-order count and total, and four pending-order counts in a single request. loadSaleStats
 * stores the values in fields, then posts a Runnable through mHandler that writes the money and
 * count texts and calls refreshOrderCounts for the badges. onCreate also runs a pay-password check
 * that can open a dialog leading to PasswordActivity. onResume redraws badges from the cached
 * fields, and an OrderUpdateEvent reloads the whole set; the message button and unread badge work
 * as on the buyer screen.
 */
package com.bellatro.client.android.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.event.MessageCountEvent;
import com.bellatro.client.android.jmessage.chat.app.ChatListActivity;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import main.com.jiutong.order_lib.activity.account.TabOrderSeller_Activity;
import main.com.jiutong.order_lib.activity.mywallet.PasswordActivity;
import main.com.jiutong.order_lib.event.OrderUpdateEvent;
import main.com.jiutong.order_lib.util.MoneyUtils;

/**
 * 销售中心
 */
public class SaleCenterActivity extends TabOrderSeller_Activity{
	/**
	 * Money values are doubles from the response and are shown through
	 * MoneyUtils.formatMoney2Show; all these fields stay 0 until the first successful load.
	 */
	private double balance;										//钱包余额
	private int finishedOrderCount;									//交易成功订单数	
	private double finishedOrderTotalPrice;								//交易成功总额
	private int noPayOrderCount;										//待付款订单数
	private int payWaitDeliveryCount;								//付款等待发货订单数	
	private int waitReceiptCount;										//发货等待收货订单数
	private int refundCount;											//申请退款订单数

	/**
	 * These TextViews are filled by xUtils view injection from the given IDs, not by findViewById.
	 */
	@ViewInject(R.id.text_wallet_money)
	private TextView walletMoneyView;								//钱包余额
	@ViewInject(R.id.text_success_order)
	private TextView successOrderView;								//交易成功数量
	@ViewInject(R.id.text_sell_money)
	private TextView sellMoneyView;									//交易成功总额

	/*消息图标点击事件*/
	private final View.OnClickListener messageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			Intent intent = new Intent(SaleCenterActivity.this, ChatListActivity.class);
			startActivity(intent);
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	/** 提示设置支付密码 **/
	public void showPasswordDialog() {
		// The dialog is built only when checkPayPasswordSet runs the Runnable passed here.
		getActivityHelper().checkPayPasswordSet(false, null, new Runnable() {

			@Override
			public void run() {
				MessageDialogBuilder dialog = new MessageDialogBuilder(SaleCenterActivity.this)
				.setMessageRes(R.string.setting_password_hint)
				.setPositiveButtonRes(R.string.setting, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the password settings screen and closes the prompt.
						Intent intent = new Intent(SaleCenterActivity.this, PasswordActivity.class);
						startActivity(intent);
						dialog.dismiss();
					}
				})
				.setNegativeButton(null, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setButtonTextColor(getResources().getColor(R.color.rmt_trend_name_color));

				// Outside taps do not close the dialog, so one of its two buttons must be used.
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		});
	}

	/**
	 * 设置未读消息数量图标
	 */
	public void refreshMessageBadge(){
		int unReadMessageCount = getMessageCentre().getUnreadMessageCount();
		getNavigationBarHelper().unreadCountText.setText(DialogClickListeners.formatUnreadCount(unReadMessageCount));
		getNavigationBarHelper().unreadCountText.setVisibility(unReadMessageCount > 0 ? View.VISIBLE : View.GONE);
	}


	/** 
	 * 加载销售统计相关信息
	 * **/
	public void loadSaleStats(){
		// Reads every field with a 0 fallback for missing keys; when isSuccess is false nothing is
		// stored or redrawn.
		getAppService().getSellerCenterStats(new JsonCallback() {		
			public void onSuccess(ApiResponse t, ServiceCallback.ResponseInfo responseInfo)
					throws Exception {
				if (t.isSuccess()) {
					
					//钱包余额
					balance = JSONUtils.getDouble(t.data, "balance", 0);
					//交易成功数量
					finishedOrderCount = JSONUtils.getInt(t.data, "finishedOrderCount", 0);
                    //交易成功总额
					finishedOrderTotalPrice = JSONUtils.getDouble(t.data, "finishedOrderTotalPrice", 0);
                    
					//待付款订单数
                    noPayOrderCount = JSONUtils.getInt(t.data, "noPayOrderListCount", 0);
                    
                    //付完款等待发货订单数
                    payWaitDeliveryCount = JSONUtils.getInt(t.data, "payWaitDeliveryOrderListCount", 0);
                    
                    //待收货订单数
                    waitReceiptCount = JSONUtils.getInt(t.data, "waitGoodsReceiptOrderListCount", 0);
                    
                    //申请退款总数
                    refundCount = JSONUtils.getInt(t.data, "applicationRefundOrderListCount", 0);
					
					// Texts and badges are updated inside a Runnable posted through mHandler.
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							// The wallet and sales texts are set only here, so onResume leaves
							// them as the last load drew them.
							walletMoneyView.setText(MoneyUtils.formatMoney2Show(balance));
							successOrderView.setText(String.valueOf(finishedOrderCount));
							sellMoneyView.setText(MoneyUtils.formatMoney2Show(finishedOrderTotalPrice));
							//显示待付款等订单数
	                        refreshOrderCounts();
							
						}
					});
				}
				
			}

			@Override
			public void onFinish(Object o, ServiceCallback.ResponseInfo responseInfo) throws Exception {
				onSuccess((ApiResponse) o, responseInfo);
			}
		});
	}
	
	/**
     * 刷新卖家中心订单数量
     */
    public void refreshOrderCounts() {
    	// ----------------------------------
    	// 待付款 如果返回的数量大于0的时候显示数值，当数值等于0的时候隐藏起来
        int noPayOrderCountTemp = noPayOrderCount;
        // Same badge rule as the buyer screen: text first, then shown only for a count above 0,
        // hidden for 0 or less.
        noPayCountText.setText(String.valueOf(noPayOrderCountTemp));
        if (noPayOrderCountTemp>0) {
            noPayCountText.setVisibility(View.VISIBLE);
        }else {
            noPayCountText.setVisibility(View.GONE);
        }
        // ----------------------------------
        
        // ----------------------------------
        // 付完款等待发货
        int payWaitDeliveryCountTemp = payWaitDeliveryCount;
        waitDeliveryCountText.setText(String.valueOf(payWaitDeliveryCountTemp));
        if (payWaitDeliveryCountTemp>0) {
            waitDeliveryCountText.setVisibility(View.VISIBLE);
        }else {
            waitDeliveryCountText.setVisibility(View.GONE);
        }
        // ----------------------------------
        
        // ----------------------------------
        //等待收货
        int waitReceiptCountTemp = waitReceiptCount;
        waitReceiptCountText.setText(String.valueOf(waitReceiptCountTemp));
        if (waitReceiptCountTemp>0) {
            waitReceiptCountText.setVisibility(View.VISIBLE);
        }else {
            waitReceiptCountText.setVisibility(View.GONE);
        }
    	// ----------------------------------
        
    	// ----------------------------------
    	// 申请退款总数
        int refundCountTemp = refundCount;
        refundCountText.setText(String.valueOf(refundCountTemp));
        if (refundCountTemp>0) {
            refundCountText.setVisibility(View.VISIBLE);
        }else {
            refundCountText.setVisibility(View.GONE);
        }
    	// ----------------------------------
    }


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The stats request and the pay-password check both start as soon as the base screen is
		// created.
		super.onCreate(savedInstanceState);
		//加载销售统计相关信息
		loadSaleStats();
		
		// 设置支付密码的dialog
		showPasswordDialog();

		getNavigationBarHelper().titleText.setText(R.string.text_sale_center);
		getNavigationBarHelper().showBackButton();
		//消息
		getNavigationBarHelper().setRightImageButton(R.drawable.nav_control_message_centre, messageClickListener);
	}

	// 事件
	// ---------------------------------------------------
	@SuppressWarnings("unused")
	public void onEventMainThread(MessageCountEvent event) {
		// Called by name through the event bus, so the method looks unused to the compiler.
		if (event != null) {
			// 刷新消息数字
			refreshMessageBadge();
		}
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(OrderUpdateEvent event) {
		// Any order change reloads the full stats, including balance and totals, not just the
		// badges.
		if (event!=null) {
			// 重新加载销售相关数量
			loadSaleStats();
		}
	}
	// ---------------------------------------------------

	@Override
	protected void onResume() {
		super.onResume();
		//刷新消息数量
		refreshMessageBadge();

		// Shows the seller header that the buyer screen hides, then redraws badges from cached
		// counts without a new request.
		sellerHeaderLayout.setVisibility(View.VISIBLE);
		//重新加载各个订单数量
		refreshOrderCounts();
	}
}
