/*
 * Lists new purchase demands from the app service; row taps go to the shared purchase click
 * listener from the activity helper. loadData stores the refresh flag, prepares the base list and
 * requests the messages. The callback parses Result.data into beans and posts itself to the
 * activity handler. Its run() then fills the adapter, reports completion, sets the purchase demand
 * count to zero and broadcasts a MessageCountEvent.
 */
package com.quadavik.app.msg.purchase;

import android.os.Bundle;
import android.view.View;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.PurchaseListAdapter;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.event.MessageCountEvent;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新采购需求列表页面Activity
 */
public class PurchaseDemandMessageListActivity extends AbstractListActivity {
	private PurchaseListAdapter adapter;
	private boolean refreshing;

    @Override
	protected int getActivityFinishAnimationAction() {
        return 2;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);
		
		adapter = new PurchaseListAdapter(this, getListView());
		setListAdapter(adapter);
        getListView().setOnItemClickListener(getActivityHelper().purchaseItemClickListener);

        getNavigationBarHelper().titleText.setText(R.string.text_purchase_demand);
		getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected boolean isNeedLoadMore() {
		// There is only one page, so each loadData call fetches the full list.
		return false;
	}

	@Override
	protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
		return getString(R.string.text_purchase_demand_empty);
	}

	@Override
	public void loadData(boolean refresh) {
		refreshing = refresh;

		prepareForLaunchData(refreshing);

		getAppService().getPurchaseDemandMessages(new JsonCallback() {
			final ArrayList<PurchaseAdapterBean> purchaseList = new ArrayList<PurchaseAdapterBean>();

			public void handleResponse(JSONObject response, ServiceCallback.ResponseInfo info) throws Exception {
				JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
				// Missing Result or data keys fall back to empty values, which gives an empty list
				// rather than an error.
				JSONArray jsonData = JSONUtils.getJSONArray(result, "data", JSONUtils.EMPTY_JSONARRAY);
				purchaseList.clear();
				purchaseList.addAll(PurchaseAdapterBean.fromJSONArray(jsonData, 2));

				// Posting the callback runs run() on the handler's thread, so the adapter is
				// changed there.
				mHandler.post(this);
			}

			@Override
			public void run() {
				// refreshing is read when run() executes, so it holds the flag from the latest
				// loadData call.
				if (refreshing) {
					adapter.clearItems();
				}

				adapter.addItems(purchaseList);
				adapter.notifyDataSetChanged();

                notifyLaunchDataCompleted(refreshing, true);

                purchaseList.clear();

                // The count is zeroed only after a successful load; failures go through onError
                // and leave it unchanged.
                getMessageCentre().setPurchaseDemandMessageCount(0);
                EventBus.getDefault().post(new MessageCountEvent());
			}

			@Override
			public void onFinish(Object result, ServiceCallback.ResponseInfo info) throws Exception {
				handleResponse((JSONObject) result, info);
			}

			@Override
			public void onError(Exception error) {
				notifyLaunchDataFail(error);
			}
		});
	}

}
