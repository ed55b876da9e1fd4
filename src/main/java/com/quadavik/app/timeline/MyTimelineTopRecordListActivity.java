/*
 * Shows the current user's timeline top records and opens a record's comment detail when its row
 * is tapped. loadData sends a single request with no paging parameters. Its callback collects the
 * parsed rows, shows an error message on failure, and then posts itself to mHandler. Its run()
 * then replaces or appends the adapter rows and ends the load.
 */
package com.quadavik.app.timeline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.quadavik.R;
import com.quadavik.TrendCommentDetailActivity;
import com.bellatro.client.android.adapter.MyTimelineTopRecordAdapter;
import com.bellatro.client.android.adapterbean.MyTimelineTopRecordAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

/**
 * 动态顶帖记录
 * 
 */
@NBSInstrumented
public class MyTimelineTopRecordListActivity extends AbstractListActivity implements AdapterView.OnItemClickListener {

	private MyTimelineTopRecordAdapter adapter;
	/**
	 * Stored per call so the posted run() knows whether this load was a refresh.
	 */
	private boolean isRefresh;

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}
	
	@Override
	public Activity getMainActivity() {
		return getPowerMainActivity();
	}

	@Override
	public void loadData(boolean isRefresh) {
		this.isRefresh = isRefresh;
		prepareForLaunchData(this.isRefresh);
		getAppService().getMyTimelineTopRecords(new JsonCallback() {

			// Rows of one response, cleared in onStart before each request.
			final ArrayList<MyTimelineTopRecordAdapterBean> items = new ArrayList<MyTimelineTopRecordAdapterBean>();
			boolean succeeded;

			@Override
			public void onStart() {
				this.items.clear();
			}

			public void handleResponse(ApiResponse json,
					ServiceCallback.ResponseInfo headers)
					throws Exception {
				// A failed response shows an error but still posts run(). The load is therefore
				// closed out with no rows added, and the old rows stay because clearing needs
				// success.
				succeeded = json.isSuccess();
				if (succeeded) {
					items.addAll(MyTimelineTopRecordAdapterBean.parse(
							getMainActivity(),
							json.data));
				} else {
					getActivityHelper().showErrorMessage(
							json,
							R.string.text_load_failure);
				}
				mHandler.post(this);
			}

			@Override
			public void onFinish(Object result, ServiceCallback.ResponseInfo headers) throws Exception {
				handleResponse((ApiResponse) result, headers);
			}

			@Override
			public void run() {
				// A successful refresh replaces the rows; otherwise they are appended.
				if (MyTimelineTopRecordListActivity.this.isRefresh && succeeded) {
					adapter.clearItems();
				}
				adapter.addItems(items);
				// The second argument is always true here, whereas the purchase list passes
				// whether its page was empty. Every load is reported the same way.
				notifyLaunchDataCompleted(
						MyTimelineTopRecordListActivity.this.isRefresh,
						true);
			}
			
			@Override
			public void onError(Exception e) {
				notifyLaunchDataFail(e);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);

		adapter = new MyTimelineTopRecordAdapter(this, getListView());
		setListAdapter(adapter);
		getListView().setOnItemClickListener(this);
		getNavigationBarHelper().titleView.setText(getString(R.string.text_timeline_top_record));
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		NBSEventTraceEngine.onItemClickEnter(view, position, this);
		final Object object = parent.getItemAtPosition(position);
		// Only rows backed by a top-record bean open a detail screen; any other item is ignored.
		if (object != null
				&& object instanceof MyTimelineTopRecordAdapterBean) {
			final MyTimelineTopRecordAdapterBean bean = (MyTimelineTopRecordAdapterBean) object;
			final Intent intent = new Intent(getMainActivity(), TrendCommentDetailActivity.class);
			// The detail screen is keyed by the record's news id.
			intent.putExtra("extra_Id", bean.mNewsId);
			startActivity(intent);
		}
		NBSEventTraceEngine.onItemClickExit();
	}
}
