/*
 * Shows the new bids returned by the app service and opens the purchase detail screen when a bid
 * is tapped. loadData stores the refresh flag, has the base class prepare, and sends the request.
 * The callback parses the reply, then posts itself to the activity handler. Its run() then fills
 * the adapter, reports completion, clears the new-bid count in the message centre and broadcasts a
 * MessageCountEvent.
 */
package com.quadavik.app.msg.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.quadavik.app.purchase.MyPurchaseDetailActivity;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.BidListAdapter;
import com.bellatro.client.android.adapterbean.BidAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.event.MessageCountEvent;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新投标列表页面Activity
 */
public class NewBidMessageListActivity extends AbstractListActivity {
	private BidListAdapter adapter;
	/**
	 * loadData writes this and run() reads it later, when the reply lands, so run() sees the value
	 * stored by the latest loadData call.
	 */
	private boolean refreshing;

	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			NBSEventTraceEngine.onItemClickEnter(view, position, this);
			// The item comes from the adapter the list view actually uses, so the position matches
			// even if that adapter wraps this one. A null item opens nothing.
			final BidAdapterBean bidAdapterBean = (BidAdapterBean) parent.getAdapter().getItem(position);
			if(bidAdapterBean != null){
                Intent intent = new Intent(getMainActivity(), MyPurchaseDetailActivity.class);
                intent.putExtra("extra_purchaseId", bidAdapterBean.mPurchaseId);
                startActivity(intent);
			}
			NBSEventTraceEngine.onItemClickExit();
		}
	};

    @Override
	protected int getActivityFinishAnimationAction() {
        return 2;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);
		
		adapter = new BidListAdapter(this, getListView());
		setListAdapter(adapter);
        getListView().setOnItemClickListener(itemClickListener);

        getNavigationBarHelper().titleText.setText(R.string.text_new_bid);
		getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected boolean isNeedLoadMore() {
		return false;
	}
	
	@Override
	protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
		return getString(R.string.text_new_bid_empty);
	}

	@Override
	public void loadData(boolean refresh) {
		refreshing = refresh;

		prepareForLaunchData(refreshing);
		
		getAppService().getNewBidMessages(new JsonCallback() {
			final ArrayList<BidAdapterBean> bidList = new ArrayList<BidAdapterBean>();
			
			public void handleResponse(JSONObject response, ServiceCallback.ResponseInfo info)
					throws Exception {
				// A missing Result or data key falls back to an empty object or array. That gives
				// an empty list rather than an error, and on a refresh it leaves the adapter
				// empty.
				JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
				JSONArray jsonData = JSONUtils.getJSONArray(result, "data", JSONUtils.EMPTY_JSONARRAY);
				bidList.clear();
				bidList.addAll(BidAdapterBean.fromJSONArray(NewBidMessageListActivity.this, jsonData, 2));
				
				// The callback is also the Runnable, so posting it makes run() apply the adapter
				// changes on the handler's thread.
				mHandler.post(this);
			}
			
			@Override
			public void run() {
				if(refreshing){
					adapter.clearItems();
				}

				adapter.addItems(bidList);
				adapter.notifyDataSetChanged();
				
				notifyLaunchDataCompleted(refreshing, true);

                // The count is cleared only after a successful load. The event lets bus
                // subscribers re-read their counts.
                getMessageCentre().clearNewBidMessageCount();

                EventBus.getDefault().post(new MessageCountEvent());
			}
			
			@Override
			public void onFinish(Object result, ServiceCallback.ResponseInfo info)
					throws Exception {
				handleResponse((JSONObject) result, info);
			}
			
			@Override
			public void onError(Exception error) {
				notifyLaunchDataFail(error);
			}
		});
	}

}
