/*
 * Shows a paged list of items waiting for an evaluation and routes taps to detail or evaluation
 * screens, chosen by each bean's mType. loadData records whether this is a refresh and requests a
 * page of 10. The callback parses the reply and applies it through mHandler, clearing the adapter
 * first on refresh. A BidChangedEvent removes the first matching row.
 */
package com.quadavik.app.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.quadavik.R;
import com.quadavik.app.purchase.MyPurchaseDetailActivity;
import com.quadavik.app.takebusiness.EvaluationBidActivity;
import com.quadavik.app.takebusiness.EvaluationPurActivity;
import com.quadavik.app.takebusiness.TakeBusinessDetailActivity;
import com.quadavik.app.takebusiness.TakeBusinessListActivity;
import com.quadavik.event.BidChangedEvent;
import com.bellatro.android.exception.AppException;
import com.bellatro.client.android.adapter.WaitEvaluateAdapter;
import com.bellatro.client.android.adapterbean.WaitEvaluateBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.JsonCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

public class WaitEvaluateListActivity extends AbstractListActivity{

	/**
	 * Set by loadData and read by the callback when it runs, to pick the page and decide whether
	 * to clear the list.
	 */
	private boolean isRefreshing;
	private WaitEvaluateAdapter listAdapter;
	
	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> li, View v, int pos, long id) {
			NBSEventTraceEngine.onItemClickEnter(v, pos, this);
			WaitEvaluateBean bean = (WaitEvaluateBean)li.getItemAtPosition(pos);
			// Type 0 opens the business detail by mId, type 1 the purchase detail by mPurchaseId;
			// other types open nothing.
			if (bean.mType == 0) {
				Intent intent = new Intent(getMainActivity(), TakeBusinessDetailActivity.class);
				intent.putExtra("extra_purchaseId", bean.mId);
				startActivity(intent);
			} else if (bean.mType == 1) {
				Intent intent = new Intent(getMainActivity(), MyPurchaseDetailActivity.class);
				intent.putExtra("extra_purchaseId", bean.mPurchaseId);
				startActivity(intent);
			}
			NBSEventTraceEngine.onItemClickExit();
		}
	};
	
	private void requestWaitEvaluateList(){
		getAppService().getWaitEvaluateList(getPage(isRefreshing), 10, new JsonCallback<ApiResponse>() {
			
			private ArrayList<WaitEvaluateBean> beans = new ArrayList<WaitEvaluateBean>();
			
			@Override
			public void onFinish(ApiResponse response,
					ServiceCallback.ResponseInfo info) throws Exception {
				// When the response fails, the load is marked as failed, which shows the server's
				// message, and the adapter is left as it was.
				beans.clear();
				if (response.isSuccess()) {
					beans = WaitEvaluateBean.parseList(getMainActivity(), response.data);
					// A null parse result posts nothing, leaving the list as it was; the callback
					// itself is posted as the Runnable, so run applies the beans on mHandler's
					// thread.
					if(beans != null){
						mHandler.post(this);
					}
				} else {
					notifyLaunchDataFail(new AppException(response.message));
				}
			}
			
			@Override
			public void onError(Exception e) {
				notifyLaunchDataFail(e);
			}
			
			@Override
			public void run() {
				// A refresh replaces the rows, a later page is appended, and beans.isEmpty()
				// reports whether this page had no items.
				if (isRefreshing) {
					listAdapter.clearItems();
				}
				listAdapter.addItems(beans); 
				listAdapter.notifyDataSetChanged();
				notifyLaunchDataCompleted(isRefreshing, beans.isEmpty());
			}
		});
	}
	
	public void initNavigationBar(){
		getNavigationBarHelper().setupBackButton();
		getNavigationBarHelper().titleView.setText(R.string.text_me_wait_evaluate);
		getNavigationBarHelper().rightLayout.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}
	
	@Override
	protected View getDefaultEmptyView() {
		View emptyView = getLayoutInflater().inflate(R.layout.empty_tips_no_wait_evaluate, null);
		emptyView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				startActivity(new Intent(getMainActivity(), TakeBusinessListActivity.class));
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		return emptyView;
	}
	
	@Override
	public Activity getMainActivity() {
		return this;
	}
	
	@Override
	public void loadData(boolean isRefreshing) {
		// Stored before the request because the callback reads this field, not a copy.
		this.isRefreshing = isRefreshing;
		prepareForLaunchData(this.isRefreshing);
		requestWaitEvaluateList();
	}
	
	private final View.OnClickListener evaluateClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			WaitEvaluateBean bean;
			// Views without the bean tag are ignored; the trace exit is called before returning so
			// every enter is paired with an exit.
			if (v.getTag(R.id.tag_wait_evaluate_bean) == null) {
				NBSEventTraceEngine.onClickEventExit();
				return;
			}else{
				bean = (WaitEvaluateBean)v.getTag(R.id.tag_wait_evaluate_bean);
				if(bean.mType == 0){
					Intent intent = new Intent(getMainActivity(), EvaluationPurActivity.class);
					intent.putExtra("extra_wait_evaluate", bean);
					// If the evaluation screen is already in the task, the activities above it are
					// closed.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}else if(bean.mType == 1){
					Intent intent = new Intent(getMainActivity(), EvaluationBidActivity.class);
					intent.putExtra("extra_wait_evaluate_obj", bean);
					intent.putExtra("extra_id", bean.mPurchaseId);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wait_evaluate_activity);
		super.onCreate(savedInstanceState);
		
		initNavigationBar();
		// The adapter gets evaluateClickListener so each row's evaluate button routes back here.
		listAdapter = new WaitEvaluateAdapter(getMainActivity(), getListView());
		listAdapter.onEvaluateClickListener = evaluateClickListener;
		setListAdapter(listAdapter);
		getListView().setOnItemClickListener(itemClickListener);
	}

	public void onEventMainThread(BidChangedEvent event){
		if(event == null)
			return;
		// Cast through a raw ArrayList to see the rows as beans; getItems must return an ArrayList
		// at runtime.
		ArrayList<WaitEvaluateBean> purchaseArrayList = (ArrayList<WaitEvaluateBean>) (ArrayList) listAdapter.getItems();
		for (WaitEvaluateBean bean : purchaseArrayList) {
			// A row matches on either mBidId or mId; breaking after the first removal ends the
			// loop before it steps through the changed list again.
			if(bean.mBidId == event.id || bean.mId == event.id){
				listAdapter.removeItem(bean);
				listAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
}
