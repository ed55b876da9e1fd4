/*
 * Lists the promotion records of one product, whose id must arrive in the intent under
 * extraProductId. loadData fetches every record in a single request, since load-more is turned
 * off. The callback is also the Runnable posted to mHandler: it keeps the parsed records in a
 * field, and run() copies them into the adapter. A failed response shows the server message and
 * still posts the runnable, so the load is completed either way.
 */
package com.quadavik.app.product;

import android.os.Bundle;
import android.view.View;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.ProductPromotionRecordAdapter;
import com.bellatro.client.android.adapterbean.ProductPromotionBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.ArrayList;

/**
 * <p>Title: MyProductPromotionRecordListActivity</p>
 * <p>Description: “我”的帖子-推广记录列表页面</p>
 */
public class MyProductPromotionRecordListActivity extends AbstractListActivity {

	/** 《intent》启动此页面必须携带此参数(类型Integer) */
	public static String extraProductId = "extra_product_id";

	/** 参数：产品/服务ID */
	private int productId;

	/** 帖子推广记录 */
	private ProductPromotionRecordAdapter promotionRecordAdapter;
	
	/**
	 * <p>Title: initNavigationAndList</p>
	 * <p>Description: 初始化导航及列表</p>
	 */
	private void initNavigationAndList() {
		getNavigationBarHelper().initDefault();
		getNavigationBarHelper().titleText.setText(R.string.text_promotion_record);
		getNavigationBarHelper().rightLayout.setVisibility(View.INVISIBLE);
		
		// The adapter receives the list view as well as the activity.
		promotionRecordAdapter = new ProductPromotionRecordAdapter(this,getListView());
		setListAdapter(promotionRecordAdapter);

	}

	@Override
	protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
		return "暂无推广记录";
	}
	
	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	protected boolean isNeedLoadMore() {
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		
		super.onCreate(savedInstanceState);
		
		// Defaults to 0 when the extra is missing.
		productId = getIntent().getIntExtra(extraProductId, 0);
		
		initNavigationAndList();
	}
	@Override
	public void loadData(boolean isRefresh) {
		// The isRefresh argument is ignored, so every load is prepared as a refresh.
		prepareForLaunchData(true);
				
		getAppService().getProductPromotionRecords(productId, new JsonCallback() {

			ArrayList<ProductPromotionBean> promotionRecords;

			public void handleResult(ApiResponse rawJson, ServiceCallback.ResponseInfo resInfo) throws Exception {

				if(rawJson.isSuccess()){

					if (JSONUtils.isNotEmpty(rawJson.dataArray)) {

						// promotionRecords stays null when the call fails or the array is empty,
						// and run() then leaves the adapter unchanged.
						promotionRecords = ProductPromotionBean.fromJsonArray(MyProductPromotionRecordListActivity.this,rawJson.dataArray);
					}
				}else{
					getActivityHelper().showMessage(rawJson.message);
				}

				mHandler.post(this);
				
			}


			@Override
			public void onError(final Exception e) {
				notifyLaunchDataFail(e);
			}

			@Override
			public void onFinish(Object o, ServiceCallback.ResponseInfo resInfo) throws Exception {
				handleResult((ApiResponse) o, resInfo);
			}

			@Override
			public void run() {
				if (promotionRecords!=null) {
					promotionRecordAdapter.clearItems();
					promotionRecordAdapter.addItems(promotionRecords);
					promotionRecordAdapter.notifyDataSetChanged();
				}

				// Always reports a refresh with no further data, which fits load-more being off.
				notifyLaunchDataCompleted(true, true);
			}

		});

	}

}
