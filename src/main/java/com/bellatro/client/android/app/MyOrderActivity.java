/*
 * Buyer's order screen built on a tabbed order activity: it fetches four order counts and shows
 * each as a badge hidden at zero. getBuyerOrderCounts stores the counts in fields, then posts
 * refreshCountViews through mHandler to draw them. onResume redraws from those cached fields, and
 * an OrderUpdateEvent triggers a fresh fetch. The navigation bar's message button opens the chat
 * list, and its unread badge is redrawn on resume and on each MessageCountEvent.
 */
package com.bellatro.client.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.event.MessageCountEvent;
import com.bellatro.client.android.jmessage.chat.app.ChatListActivity;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import main.com.jiutong.order_lib.activity.account.TabOrderBuyer_Activity;
import main.com.jiutong.order_lib.event.OrderUpdateEvent;

/**我的订单
 * **/
public class MyOrderActivity extends TabOrderBuyer_Activity {
    // 标签位置
    private int tabIndex ;
    
    /**
     * Opens the chat list on top of this screen.
     */
    private final View.OnClickListener messageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            Intent intent = new Intent(MyOrderActivity.this, ChatListActivity.class);
            startActivity(intent);
            NBSEventTraceEngine.onClickEventExit();
        }
    };
    
    /**
     * These stay 0 until the first successful fetch, so the onResume redraw before the response
     * arrives hides all four badges.
     */
    private int noPayOrderCount;			//待付款订单数
    private int payWaitDeliveryCount;		//付款等待发货订单数
    private int waitReceiptCount;			//发货等待收货订单数
    private int refundCount;				//申请退款订单数

    /** 
     * 加载总的相关订单数量
     * **/
    public void loadOrderCounts(){
        // Each key falls back to 0 when absent; a response whose isSuccess is false leaves the
        // previous counts and views as they were.
        getAppService().getBuyerOrderCounts(new JsonCallback() {
			public void onSuccess(ApiResponse t, ServiceCallback.ResponseInfo responseInfo)
					throws Exception {
				if (t.isSuccess()) {
					//待付款
                    noPayOrderCount=JSONUtils.getInt(t.data, "noPayOrderListCount", 0);
                           
                    // 付完款等待发货
                    payWaitDeliveryCount=JSONUtils.getInt(t.data, "payWaitDeliveryOrderListCount", 0);
                            
                    //等待收货
                    waitReceiptCount=JSONUtils.getInt(t.data, "waitGoodsReceiptOrderListCount", 0);
                            
                    // 申请退款总数
                    refundCount=JSONUtils.getInt(t.data, "applicationRefundOrderListCount", 0);
                    
                    // View updates are posted through mHandler rather than done inside the
                    // callback.
                    mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							refreshCountViews();
							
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
     * 刷新相关订单数量
     */
    public void refreshCountViews() {
    	// ----------------------------------
    	// 待付款 如果返回的数量大于0的时候显示数值，当数值等于0的时候隐藏起来
        int noPayOrderCountTemp = noPayOrderCount;
        // Each badge gets its text first, then is shown only for a count above 0; e.g. 3 shows
        // "3", while 0 or a negative value hides it.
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
    
    /**
     * 设置消息图标文字数字
     */
    public void refreshMessageBadge(){
        // The text comes from formatUnreadCount, and the badge shows only when the unread count is
        // above 0.
        int unReadMessageCount = getMessageCentre().getUnreadMessageCount();
        getNavigationBarHelper().unreadCountText.setText(DialogClickListeners.formatUnreadCount(unReadMessageCount));
        getNavigationBarHelper().unreadCountText.setVisibility(unReadMessageCount > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	//加载订单数量
    	loadOrderCounts();
    	
    	getNavigationBarHelper().titleText.setText(R.string.text_my_order);
        getNavigationBarHelper().showBackButton();
        //消息
        getNavigationBarHelper().setRightImageButton(R.drawable.nav_control_message_centre, messageClickListener);

        // Falls back to tab 1 when the intent carries no "extra_int_tabbar_index".
        tabIndex = getIntent().getIntExtra("extra_int_tabbar_index", 1);
        selectTab(tabIndex, false);
    }

    // 事件
    // ---------------------------------------------------
    @SuppressWarnings("unused")
    public void onEventMainThread(MessageCountEvent event) {
        if (event!=null) {
            // 刷新消息数量
            refreshMessageBadge();
        }
    }
    
    @SuppressWarnings("unused")
    public void onEventMainThread(OrderUpdateEvent event) {
        if (event!=null) {
            // 重新加载相关数量
        	loadOrderCounts();
        }
    }
    
    // ---------------------------------------------------

    @Override
    protected void onResume() {
        super.onResume();
        refreshMessageBadge();

        // The header layout belongs to the shared order screen and is hidden here; the seller
        // center shows it.
        sellerHeaderLayout.setVisibility(View.GONE);
        // 再次打开的时候刷新相关订单数量
        refreshCountViews();
    }

}
