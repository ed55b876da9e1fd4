/*
 * Shows the purchase requests of another user, whose uid comes from the "EXTRA_PURCHASE_UID"
 * extra. onCreate reads the uid, sets up the title bar and adapter, and calls postRefresh.
 * loadData asks the app service for that user's list. On a successful, non-empty reply the parsed
 * items are posted to mHandler and added to the adapter; otherwise the server's message is shown.
 * Tapping a row opens TakeBusinessDetailActivity with the purchase id.
 */
package com.quadavik.app.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.quadavik.R;
import com.quadavik.app.takebusiness.TakeBusinessDetailActivity;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.PurchaseListAdapter;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.bellatro.client.android.service.JsonCallback;

import java.util.List;

public class OtherPurchaseListActivity extends AbstractListActivity {
    public PurchaseListAdapter adapter;

    /**
     * Read in onCreate; 0 means the extra was missing, and onCreate then calls finish().
     */
    public long purchaseUid;
	public final AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row is looked up in the adapter directly by its position.
			PurchaseAdapterBean item = adapter.getPurchase(position);
			if (item != null) {
				final Intent intent = new Intent(getMainActivity(), TakeBusinessDetailActivity.class);
				intent.putExtra("extra_purchaseId",
						item.mId);
				startActivity(intent);
			}
		}
	};

	
    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

	@Override
	protected boolean isNeedLoadMore() {
		return false;
	}

	@Override
	protected boolean isDefaultLoadMore() {
		return false;
	}

	@Override
	public void loadData(final boolean refresh) {
		
		prepareForLaunchData(refresh);

		getAppService().getUserPurchaseList(purchaseUid, new JsonCallback<ApiResponse>(){

			@Override
			public void onStart(){
				super.onStart();
			}

			@Override
			public void onFinish(ApiResponse response, ResponseInfo responseInfo)
					throws Exception {
				super.onFinish(response, responseInfo);
				// Only a successful reply with non-empty data is parsed; any other reply shows the
				// server's message instead.
				if(response.isSuccess() && JSONUtils.isNotEmpty(response.data)) {
					final List<PurchaseAdapterBean> list = PurchaseAdapterBean.parseList(response.data, 2);

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// A refresh clears the old rows before the new ones are added.
							if(refresh) {
								adapter.clearItems();
							}
							if (list != null && !list.isEmpty()) {
								adapter.addItems(list);
							}
							adapter.notifyDataSetChanged();
							notifyLaunchDataCompleted(refresh, list.isEmpty());

						}
					});
					
				}else{
					getActivityHelper().showMessage(response.message);
				}
			}

			@Override
			public void onError(Exception error)
			{
				super.onError(error);
				// After the base handling runs, the error is passed to the activity helper.
				getActivityHelper().handleException(error);
			}
		});
	
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_other_purchase_list);

		super.onCreate(savedInstanceState);

		purchaseUid = getIntent().getLongExtra("EXTRA_PURCHASE_UID", 0L);
		if(purchaseUid == 0){
			finish();
		}
        setupNavigationBar();
        adapter = new PurchaseListAdapter(this, getListView());
		// The adapter is set straight on the list view.
		this.getListView().setAdapter(adapter);
		this.getListView().setOnItemClickListener(itemClickListener);
		postRefresh();
	}

    private void setupNavigationBar(){
        getNavigationBarHelper().titleText.setText(R.string.text_part_purchase);
		getNavigationBarHelper().leftButton.setVisibility(View.INVISIBLE);
        getNavigationBarHelper().applyDefaults();
    }
	
}
