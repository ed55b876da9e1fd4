/*
 * Shows order messages fetched from the app service and opens an order's detail screen when a row
 * is tapped. Each load parses the response into the callback's own list, then posts the callback
 * to mHandler, which clears the adapter on a refresh and appends the items. On finish, when
 * getPACN returns null, it opens the chat list before clearing the service callback.
 */
package com.bellatro.client.android.jmessage.chat.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.quadavik.app.product.ddcar.adapter.OrderMessageAdapter;
import com.bellatro.client.android.adapterbean.BuySalesOrderMessageAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.event.MessageCountEvent;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

import main.com.jiutong.order_lib.activity.order.OrderDetailActivity;

/**
 * 订单消息列表
 *
 */
public class OrderMessageListActivity extends AbstractListActivity {

    /**
     * Kept so the callback can tell a refresh from a load-more after loadData has returned.
     */
    private boolean refreshing;
    private OrderMessageAdapter adapter;

    @Override
    public void finish() {
        // 跳到聊天好友列表
        if (getPACN() == null) {
            // FLAG_ACTIVITY_CLEAR_TOP brings back an existing chat list by finishing the
            // activities above it, instead of stacking a new one.
            Intent intent = new Intent(this, ChatListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        
        // 清空任务回调
        getAppService().setCallback((ServiceCallback) null);
        super.finish();
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
        return getString(R.string.text_no_more_chat_messages);
    }

    @Override
    public void loadData(boolean refreshing) {
        this.refreshing = refreshing;
        prepareForLaunchData(refreshing);
        getAppService().loadOrderMessages(new JsonCallback() {

            // One list per callback instance, cleared at the start of each response.
            final ArrayList<BuySalesOrderMessageAdapterBean> items = new ArrayList<BuySalesOrderMessageAdapterBean>();

            public void handleResponse(ApiResponse response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                items.clear();

                if (response.isSuccess()) {
                    items.addAll(BuySalesOrderMessageAdapterBean.parseList(response.listData));
                } else {
                    // On failure the error is shown, but the callback is still posted, so the load
                    // completes with nothing added.
                    getActivityHelper().showLoadError(response, R.string.text_load_failure);
                }

                // A MessageCountEvent is posted only on a refresh, and only when the order message
                // count is above zero.
                if (OrderMessageListActivity.this.refreshing && getMessageCentre().getOrderMessageCount() > 0) {
                    EventBus.getDefault().post(new MessageCountEvent());
                }

                mHandler.post(this);
            }

            @Override
            public void onError(Exception ext) {
                notifyLaunchDataFail(ext);
            }

            @Override
            public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                handleResponse((ApiResponse) result, responseInfo);
            }

            @Override
            public void run() {
                if (OrderMessageListActivity.this.refreshing) {
                    // A refresh replaces the list; otherwise new items are appended to the end.
                    adapter.clearItems();
                }

                adapter.addItems(items);
                adapter.notifyDataSetChanged();

                notifyLaunchDataCompleted(OrderMessageListActivity.this.refreshing, true);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, ahead of the getListView calls below.
        super.setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().titleView.setText(R.string.jmessage_chat_text_order_message);
        getNavigationBarHelper().setupNavigation();
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
        adapter = new OrderMessageAdapter(this, getListView());
        setListAdapter(adapter);
        getListView().setOnItemClickListener(itemClickListener);
    }
    
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            NBSEventTraceEngine.onItemClickEnter(view, position, this);
            Object item = adapterView.getItemAtPosition(position);
            if (item != null && item instanceof BuySalesOrderMessageAdapterBean) {
                BuySalesOrderMessageAdapterBean entry = (BuySalesOrderMessageAdapterBean) item;
                Intent intent = new Intent(OrderMessageListActivity.this, OrderDetailActivity.class);
                intent.putExtra("order_key", String.valueOf(entry.mOrderId));
                // buyer is true only for message types 11, 13, 15 and 17; for example, type 12
                // gives false.
                intent.putExtra("buyer", entry.mMsgType == 11
                		|| entry.mMsgType == 13
                		|| entry.mMsgType == 15
                		|| entry.mMsgType == 17);
                startActivity(intent);
            }
            NBSEventTraceEngine.onItemClickExit();
        }

    };
}
