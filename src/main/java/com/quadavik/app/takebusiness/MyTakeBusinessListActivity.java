/*
 * Shows the signed-in user's own grabbed purchase orders as a pageable list fetched from the app
 * service. Each load replaces purchaseList with the returned page and hands it to
 * PurchaseListAdapter on the handler thread. On a refresh the adapter is cleared first; otherwise
 * the page is appended. Row buttons dial the buyer or open the evaluation screen. The evaluate
 * click records selectedPurchase so that a later PurchaseSubmittedEvent can mark that row as
 * evaluated. Tapping a row opens its detail screen.
 */
package com.quadavik.app.takebusiness;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.R;
import com.quadavik.TabView4Activity;
import com.quadavik.event.PurchaseSubmittedEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.PurchaseListAdapter;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的抢单列表
 */
public class MyTakeBusinessListActivity extends AbstractListActivity {
	
	/** 是否正在刷新中 */
	private boolean refreshing;
	/** 抢单列表 */
	final ArrayList<PurchaseAdapterBean> purchaseList = new ArrayList<PurchaseAdapterBean>();
	/** 抢单列表适配器 */
	private PurchaseListAdapter adapter;

	/** 选中的采购单 */
	private PurchaseAdapterBean selectedPurchase;

	public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long itemId) {
			// The item comes from the adapter, so it is a row that has been displayed, not
			// necessarily one in purchaseList; a null item is ignored.
			PurchaseAdapterBean purchase = (PurchaseAdapterBean)parent.getItemAtPosition(position);
			if(purchase != null) {
				Intent intent = new Intent();
				intent.setClass(MyTakeBusinessListActivity.this, TakeBusinessDetailActivity.class);
				// Only the purchase id is passed, so the detail screen must load the rest itself.
				intent.putExtra("extra_purchaseId", purchase.mId);
				startActivity(intent);
				AnalyticsTracker.trackEvent(getMainActivity(), "Sell_PurchaseList_MyOfferList_MyOfferDetails_v170", "卖_抢单报价_我的报价_我的报价详情");
			}
		}
	};
	
	private final View.OnClickListener navigateClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// When getPACN() returns the TakeBusinessListActivity class name, this screen is
			// simply finished; otherwise a new TakeBusinessListActivity is started on top.
			if(TakeBusinessListActivity.class.getName().equals(getPACN())) {
				finish();
			}else{
				startActivity(new Intent(getMainActivity(), TakeBusinessListActivity.class));
			}
		}
	};
	
	/** 打电话 */
	View.OnClickListener callClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The adapter stores the phone number as the button's tag; an empty number shows a
			// toast instead of dialing.
			String tel = (String) v.getTag();
			if (StringUtils.isEmpty(tel)) {
				String empty = getResources().getString(R.string.text_my_bid_detail_info6);
				Toast.makeText(MyTakeBusinessListActivity.this.getMainActivity(), empty, Toast.LENGTH_SHORT).show();

			} else {
				// ACTION_DIAL opens the dialer with the number filled in; the user still has to
				// place the call.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));

				AnalyticsTracker.trackEvent(MyTakeBusinessListActivity.this.getMainActivity(), "Sell_PurchaseList_MyOfferList_Call_v170",
						"卖_抢单报价_我的报价_打电话");
			}
		}
	};
	
	/** 评价 */
	View.OnClickListener evaluateClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Kept in a field because onEventMainThread uses it later to find the row to mark once
			// the evaluation is submitted.
			selectedPurchase = (PurchaseAdapterBean) v.getTag();
			Intent intent = new Intent();
			intent.setClass(getMainActivity(), EvaluationPurActivity.class);
			intent.putExtra("extra_purchase_obj", selectedPurchase);
			// With CLEAR_TOP, an EvaluationPurActivity already in the task is brought forward and
			// the activities above it are removed, instead of stacking another copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

			AnalyticsTracker.trackEvent(getMainActivity(), "Sell_PurchaseList_MyOfferList_Evaluate_v170", "卖_抢单报价_我的报价_评价");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.take_business_my_list);

		super.onCreate(savedInstanceState);
		
		//设置导航标题
		if(getPACN().equals(TabView4Activity.class.getName())){
			// Inside TabView4Activity the whole navigation bar is hidden; elsewhere a title and
			// back button are shown and both right buttons are made invisible.
			getNavigationBarHelper().navigationBar.setVisibility(View.GONE);
		}else{
			getNavigationBarHelper().titleText.setText(R.string.text_take_business_title);
			getNavigationBarHelper().showBackButton();
			getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
			getNavigationBarHelper().rightTextButton.setVisibility(View.INVISIBLE);
		}
		
		// The adapter triggers the call and evaluate listeners from row buttons, so they must be
		// attached before rows are drawn.
		adapter = new PurchaseListAdapter(this, getListView());
		adapter.callClickListener = callClickListener;
		adapter.evaluateClickListener = evaluateClickListener;
		setListAdapter(adapter);
		
		//列表点击事件监听
		getListView().setOnItemClickListener(itemClickListener);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

    @Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onEventMainThread(PurchaseSubmittedEvent event) {
		// 评价成功
		if (event != null) {
			// indexOf gives -1 if no evaluate click has happened or the selected bean is not in
			// the latest page. In that case nothing is marked, but the list is still redrawn.
			int index = purchaseList.indexOf(selectedPurchase);
			if (index >= 0) {
				purchaseList.get(index).mEvaluatePurchase = true;
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected boolean isNeedLoadMore() {
		return true;
	}

	@Override
	public void loadData(boolean isRefresh) {
        refreshing = isRefresh;
        
        prepareForLaunchData(refreshing);
        
        JsonCallback callback = new JsonCallback() {
			
			public void onResponse(JSONObject jo,
					ServiceCallback.ResponseInfo responseInfo) throws Exception {
				
				// A missing "Result" object or "data" array falls back to an empty value. The page
				// then loads as empty instead of throwing.
				JSONObject joResult = JSONUtils.getJSONObject(jo, "Result", JSONUtils.EMPTY_JSONOBJECT);
				
				JSONArray ja = JSONUtils.getJSONArray(joResult, "data", JSONUtils.EMPTY_JSONARRAY);
				
				// This runs on the callback's thread, before the post below. purchaseList ends up
				// holding only this page, while the adapter keeps earlier pages unless refreshing.
				purchaseList.clear();
				purchaseList.addAll(PurchaseAdapterBean.fromJSONArray(ja, 1));
				
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// 清理列表
						if (refreshing) {
							// Only a refresh clears old rows; a load-more call appends the new
							// page after the existing ones.
							adapter.clear();
						}

						// 填充数据
						adapter.addItems(purchaseList);
						// 通知列表改动
						adapter.notifyDataSetChanged();

						// The second argument is true when this page came back empty.
						notifyLaunchDataCompleted(refreshing, purchaseList.isEmpty());
					}
				});
			}
			
			@Override
			public void onError(Exception e) {
				notifyLaunchDataFail(e);
			}
			
			@Override
			public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
				// Forwards to onResponse, so result must be a JSONObject or the cast throws.
				onResponse((JSONObject) result, responseInfo);
			}
		};
		
		getAppService().getMyTakeBusinessList(getPage(refreshing), callback);
	}

	@Override
	protected View getDefaultEmptyView() {
		// Inflated with no parent because the base class decides where the empty view is placed.
		View view = getLayoutInflater().inflate(R.layout.common_empty_layout, null);
		
		TextView textHint = (TextView) view.findViewById(R.id.text_hint);
		textHint.setText(R.string.text_my_offer_list_empty_hint);
		
		ImageView imageHint = (ImageView) view.findViewById(R.id.image_hint);
		imageHint.setImageResource(R.drawable.offer_empty);
		
		Button btnHint = (Button) view.findViewById(R.id.btn_hint);
		btnHint.setText(R.string.text_my_offer);
		// The hint button reuses navigateClickListener, leading the user to the take-business
		// list.
		btnHint.setOnClickListener(navigateClickListener);
		
		return view;
	}

	@Override
	protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
		return getString(R.string.text_my_take_business_list_empty);
	}
}
