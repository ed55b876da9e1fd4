/*
 * Lists the user's accurate push history page by page, 20 entries at a time, and when opened after
 * a submission first shows a success dialog for it. onCreate sets the title and an add button,
 * reads the push mode and other extras in handlePushMode, then wires the adapter and row taps.
 * loadData asks the service for a page with historyCallback, which fills the shared historyList
 * and then posts itself to mHandler as a Runnable that moves that list into the adapter. A
 * ProductDeletedEvent triggers a refresh.
 */
package com.quadavik.app.push;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.quadavik.R;
import com.quadavik.app.share.PublishShareHelper;
import com.quadavik.app.purchase.MyPurchaseDetailActivity;
import com.quadavik.event.ProductDeletedEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.dialog.PublishSuccessDialog;
import com.bellatro.client.android.adapterbean.AccuratePushHistoryBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.app.ProductDetailActivity;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 精准推送历史记录
 * 
 */
public class AccuratePushHistoryListActivity extends AbstractListActivity {
	
	/**
	 * Whether the current load is a refresh; set in loadData and read in historyCallback's run to
	 * decide whether to clear the adapter.
	 */
	boolean refreshing;

	AccuratePushHistoryAdapter adapter;

	/**
	 * Push mode from the launch intent, -1 when none was given; 0, 1 and 2 pick the success
	 * dialog, and any value other than -1 makes the add button finish this screen.
	 */
	int pushMode;

	/**
	 * One page of parsed history, filled by historyCallback and copied into the adapter by its run
	 * method; it is cleared at the start of each response.
	 */
	ArrayList<AccuratePushHistoryBean> historyList = new ArrayList<AccuratePushHistoryBean>();

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so the base class's setup finds the list layout
		// in place.
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);

		setupNavigationBar();

		handlePushMode();

		adapter = new AccuratePushHistoryAdapter(this, getListView());
		setListAdapter(adapter);

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NBSEventTraceEngine.onItemClickEnter(view, position, this);
				AccuratePushHistoryBean bean = (AccuratePushHistoryBean) parent.getItemAtPosition(position);
				// Type 1 rows open product detail with the current user's id as the friend uid,
				// type 2 rows open purchase detail; other types only pass through the tracing
				// calls.
				if (bean.type == 1) {
					Intent intent = new Intent(AccuratePushHistoryListActivity.this, ProductDetailActivity.class);
					intent.putExtra("extra_productId", bean.productId);
					intent.putExtra("extra_friendUid", getCurrentUser().getUserId());
					startActivity(intent);
				} else if (bean.type == 2) {
					Intent intent = new Intent(AccuratePushHistoryListActivity.this, MyPurchaseDetailActivity.class);
					intent.putExtra("extra_purchaseId", bean.purchaseId);
					startActivity(intent);
				}

				NBSEventTraceEngine.onItemClickExit();
			}
		});
	}

	private void setupNavigationBar() {
		String title = getIntent().getStringExtra("extend_accurate_title");
		// An empty or missing title extra falls back to the default push history title.
		if (TextUtils.isEmpty(title))
			getNavigationBarHelper().titleView.setText(R.string.text_push_history);
		else
			getNavigationBarHelper().titleView.setText(title);

		getNavigationBarHelper().setupLeftTextButton();
		getNavigationBarHelper().leftTextButton.setText(R.string.text_back);

		getNavigationBarHelper().setRightImageButton(R.drawable.nav_control_add, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
				startActivity(new Intent(AccuratePushHistoryListActivity.this, AccuratePushServiceActivity.class));
				// When opened after a submission, this screen closes once the service screen
				// starts, so it is not left beneath it.
				if (pushMode != -1) {
					finish();
				}
                NBSEventTraceEngine.onClickEventExit();
			}
		});
	}

	private void handlePushMode() {
		pushMode = getIntent().getIntExtra("extend_accurate_mode", -1);
		String time = getIntent().getStringExtra("extend_accurate_time");

		if (pushMode != -1) {

			// The product extra is parsed only when a mode is set; keys missing from it default
			// below to empty strings or -1.
			JSONObject jsonObject = JSONUtils.newJSONObject(getIntent().getStringExtra("extend_accurate_product_json"));

			// Mode 1 shares a published product, mode 2 a purchase, mode 0 shows a plain
			// confirmation; any other mode shows nothing.
			if (pushMode == 1) {
				String productName = JSONUtils.getString(jsonObject,
						"productName", "");
				String productSpec = JSONUtils.getString(jsonObject,
						"mProductSpec", "");
				int productID = JSONUtils.getInt(jsonObject, "productId", -1);
				String photoUrl = JSONUtils.getString(jsonObject, "pic", "");

				PublishShareHelper helper = new PublishShareHelper(this, getMainActivity());
				helper.setProductShareInfo("publish",
						productName, productSpec, productID,
						getCurrentUser().uid, photoUrl);

				// The time extra is passed as the format argument of the review hint string.
				new PublishSuccessDialog(getMainActivity())
						.setContent(getString(R.string.text_push_commit),
								getString(R.string.text_purchase_shenghe_hint_1,
										time),
								getString(R.string.text_product_share_hint_2))
						.setShareHelper(helper).show();
			} else if (pushMode == 2) {
				String purchaseName = JSONUtils.getString(jsonObject, "purchaseName", "");
				String purchaseUnit = JSONUtils.getString(jsonObject, "unit", "");
				String purchaseDescription = JSONUtils.getString(jsonObject, "purchaseDesc", "");
				String photoUrl = JSONUtils.getString(jsonObject, "pic", "");
				int purchaseID = JSONUtils.getInt(jsonObject, "purchaseID", -1);
				int purchaseCount = JSONUtils.getInt(jsonObject, "purchaseCount", -1);
                
                PublishShareHelper helper = new PublishShareHelper(this, getMainActivity());
                helper.setPurchaseShareInfo("purchase",
                		purchaseName, purchaseCount, purchaseUnit, purchaseDescription,
                		purchaseID, getCurrentUser().uid, photoUrl);
                
                new PublishSuccessDialog(getMainActivity())
                		.setContent(getString(R.string.text_push_commit),
                				getString(R.string.text_purchase_shenghe_hint_1, time),
                				getString(R.string.text_purchase_share_hint_2))
                		.setShareHelper(helper).show();
			} else if (pushMode == 0) {
				
				MessageDialogBuilder messageDialogBuilder = new MessageDialogBuilder(this)
	                    .setMessage(R.string.accurate_push_commit_success)
	                    .setPositiveButton(R.string.text_know_less, new DialogInterface.OnClickListener() {
	
	                        @Override
	                        public void onClick(DialogInterface dialog, int which) {
	                            dialog.dismiss();
	                        }
	                    })
	                    .setSingleButtonMode(true).setShowTitle(false)
	                    .setPositiveButtonTextColor(getResources().getColor(R.color.app_theme_color));
	
	            // Cancelling is turned off on the builder, leaving its one button to dismiss the
	            // dialog.
	            messageDialogBuilder.setCancelable(false);
	            messageDialogBuilder.show();

			}
		}
	}

	@Override
	public void loadData(boolean isRefresh) {
		this.refreshing = isRefresh;
		prepareForLaunchData(isRefresh);

		int startPage = getPage(isRefresh);
		// Fixed page size of 20; getPage picks the page number from the refresh flag.
		getAppService().getAccuratePushHistory(startPage, 20, historyCallback);
	}

	/**
	 * Handles one page and is also the Runnable posted to mHandler, so parsing and the adapter
	 * update share the historyList field.
	 */
	private final ServiceCallback<ApiResponse> historyCallback = new JsonCallback() {

        public void handleResponse(ApiResponse response, ServiceCallback.ResponseInfo info)
        		throws Exception {
            historyList.clear();
            if(response.isSuccess()) {
            	// Entries are parsed from response.data only when the response reports success.
            	historyList.addAll(AccuratePushHistoryBean.fromJsonArray(getMainActivity(), response.data));
            } else {
            	getActivityHelper().handleResponseError(response, R.string.text_load_failure);
            }
            // Posted on failure too, so notifyLaunchDataCompleted always runs. A failed response
            // leaves historyList empty, so no earlier page is added again.
            mHandler.post(this);
        }

        @Override
        public void onError(Exception ex) {
            notifyLaunchDataFail(ex);
        }

        @Override
        public void onFinish(Object result, ServiceCallback.ResponseInfo info) throws Exception {
            handleResponse((ApiResponse) result, info);
        }

        @Override
        public void run() {
            // A refresh clears old rows first; any other load appends this page to them.
            if(refreshing){
                adapter.clearData();
            }
            adapter.addData(historyList);
            adapter.notifyDataSetChanged();
            
            // An empty page is reported as empty, which also covers a failed response.
            notifyLaunchDataCompleted(refreshing, historyList.isEmpty());
        }
    };
    
    /**
     * 收到事件后刷新列表
     * 
     * @param event
     */
    public void onEventMainThread(ProductDeletedEvent event) {
        // Any non-null deletion event reloads the list through postRefresh.
        if(event != null){
            postRefresh();
        }
    }

}
