/*
 * Shows the current user's profile visitors, with a chart of recent visits above the list.
 * loadData asks the app service for one 20-user page of visitors. On a refresh it also calls
 * loadChartData, which reads the report cache first and goes to the network only when the cache is
 * empty. Responses pass through parseUserList, which also updates the current user's read-visitor
 * time. View changes are posted through mHandler so they run on the main thread.
 * initListHeaderViews adds both a chart header and an empty-state header, and each refresh removes
 * whichever of the two its result does not need.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.event.CardExchangeSentEvent;
import com.quadavik.event.CityUserListEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractUserListActivity;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.widget.ChartView;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVisitorListActivity extends AbstractUserListActivity {

	/** 需要刷新？ */
	private boolean refresh;
	
	/**
	 * Holds the cached chart JSON under the key "visitorChartData", so refreshes after the first
	 * can skip the chart request.
	 */
	private final ChartView.Support chartSupport = new ChartView.Support();
	private View chartHeaderView;
	private TextView chartTextView;
	private ChartView chartView;
	
	/**
	 * Added as a list header instead of being used as the adapter's empty view, which is why
	 * isNeedEmptyViewIfAdapterDataIsEmpty returns false.
	 */
	private View emptyView;
	
	/**
	 * Opens the supply/demand screen from the empty-state button and records an analytics event
	 * first.
	 */
	private final View.OnClickListener publishClickListener = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			AnalyticsTracker
					.onEvent(getMainActivity(), "NoRecentVisitorPublishedUGC", "没有最近来访发布供求点击数");
			Intent intent = new Intent(getMainActivity(),MySupplyDemandActivity.class);
			intent.putExtra("extra_openWithSlideFromBottom", false);
			startActivity(intent);
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);
		
		// 设置标题
		this.getNavigationBarHelper().titleText.setText(R.string.v2_text_visitor);
		this.getNavigationBarHelper().showBackButton();

		this.getNavigationBarHelper().rightButtonContainer.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void initListHeaderViews() {
		chartHeaderView = getLayoutInflater().inflate(R.layout.item_chart_view_container, null);
		chartTextView = (TextView) chartHeaderView.findViewById(R.id.text);
		chartView = (ChartView) chartHeaderView.findViewById(R.id.chartView);
		
		// The placeholder text stays until setVisitorCountText posts the real count, or until the
		// chart header is removed after an error.
		chartTextView.setText(R.string.text_loading);
		chartHeaderView.setVisibility(View.VISIBLE);
		getListView().addHeaderView(chartHeaderView);
		
		// 初始化空视图
		emptyView = getLayoutInflater().inflate(R.layout.empty_tips_no_my_visitor, null);
		emptyView.findViewById(R.id.publish_sdr_button).setOnClickListener(publishClickListener);
		// Stays hidden until a loaded page reports zero users.
		emptyView.setVisibility(View.GONE);
		
		getListView().addHeaderView(emptyView);
	}
	
	@Override
	public void onEventMainThread(CardExchangeSentEvent event) {
		super.onEventMainThread(event);
	}

	@Override
	protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
		return false;
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}
	
	/**
	 * Runs on the service's background thread. A non-empty cached chart is used directly.
	 * Otherwise the chart is fetched, shown and then written to the cache. If the fetch fails, the
	 * chart header is removed from the list.
	 */
	public void loadChartData() {
		getAppService().runOnBackstageThread(new Runnable() {
			
			@Override
			public void run() {
				JSONObject chartJsonData = chartSupport.getReportChartDataJsonCache("visitorChartData");
				if (JSONUtils.isNotEmpty(chartJsonData)) {
					chartView.SetInfo(chartJsonData);
					setVisitorCountText(chartTextView, R.string.text_15_days_people_read_my_profile,
							chartJsonData);
				} else {
					getAppService().getVisitorChartData(new JsonCallback() {

						@Override
						public void onError(final Exception e) {
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									// Header removal touches the ListView, so it is posted to the
									// main thread rather than run in the service callback.
									getListView().removeHeaderView(chartHeaderView);
								}
							});
							getActivityHelper().handleError(e);
						}

						@Override
						public void onFinish(JSONObject result,
								ServiceCallback.ResponseInfo responseInfo) throws Exception {
							chartView.SetInfo(result);
							setVisitorCountText(chartTextView, R.string.text_15_days_people_read_my_profile,
									result);
							chartSupport.putReportChartDataJsonCache("visitorChartData",result);
						}
					});
				}
			}
		});
	}
	
	/**
	 * Adds up vCount over Result.data to get the total. For example, entries {vCount:3},
	 * {vCount:5} and {} give 8, because a missing vCount counts as 0. The total is put into the
	 * string resource, and the last place it appears in that text is enlarged, underlined and
	 * coloured. Any exception, including setSpan rejecting -1 when the number is not found in the
	 * text, is swallowed and leaves the text as it was.
	 */
	private void setVisitorCountText(TextView chartTextView2,
			int textResId, JSONObject jsonData) {
		try {
			JSONObject resultObject = JSONUtils.getJSONObject(jsonData, "Result",
					JSONUtils.EMPTY_JSONOBJECT);
			JSONArray dayArray = JSONUtils.getJSONArray(resultObject, "data", JSONUtils.EMPTY_JSONARRAY);
			int v = 0;
			for (int i = 0; i < dayArray.length(); i++) {
				v += JSONUtils.getInt(dayArray.getJSONObject(i), "vCount", 0);
			}
			String vText = String.valueOf(v);
			String text = getString(textResId,vText);
			SpannableString spannableText = new SpannableString(text);
			// lastIndexOf marks the last occurrence, so a digit in the template text before the
			// placeholder is not styled. The span runs from idx1 to idx1 plus the length of the
			// number.
			int idx1 = text.lastIndexOf(vText);
			int idx2 = idx1 + vText.length();
			spannableText.setSpan(new RelativeSizeSpan(1.4f), idx1,idx2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//字体大小		
			spannableText.setSpan(new UnderlineSpan(), idx1, idx2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置下划线
			spannableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.trend_name_color)), idx1,idx2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置颜色
			final TextView textView = chartTextView2;
			final Spannable fSpannableText = spannableText;
			// The text is built on the calling thread, but setText is posted to mHandler so the
			// view is changed on the main thread.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					textView.setText(fSpannableText);
				}
			});
			
		} catch (Exception e) {
		}
	}

	@Override
	public Collection<? extends UserAdapterBean> parseUserList(JSONObject json)
			throws JSONException {
		JSONObject resultJson = JSONUtils.getJSONObject(json,
				"Result", JSONUtils.EMPTY_JSONOBJECT);

		JSONArray users = JSONUtils.getJSONArray(resultJson, "UserArray",
				JSONUtils.EMPTY_JSONARRAY);
		// Falls back to the stored value, so a response without ReadVisitorTime leaves the user's
		// read-visitor time unchanged.
		getCurrentUser()._readVisitorTime = JSONUtils.getLong(resultJson, "ReadVisitorTime", getCurrentUser()._readVisitorTime);
		return UserAdapterBean.fromJSONArray(this, users, false);
	}

	@Override
	public void loadData(boolean refresh) {

		// Callbacks keep the value this field has when their request starts, so a newer loadData
		// call does not change how an older response is handled.
		this.refresh = refresh;

		// On a refresh the chart is reloaded as well. A load-more only fetches the next page of
		// users.
		this.prepareForLaunchData(this.refresh);
		
		// 装载图表数据
		if(refresh)loadChartData();

		// Asks for pages of 20 users. getPage chooses the page from whether this is a refresh.
		getAppService().getMyVisitors(getPage(refresh),20,new JsonCallback() {

					// Starts at -1 and is set by addLaunchData before the posted runnable reads
					// it. A count of 0 means the page had no users.
					int count = -1;

					final boolean requestRefresh = MyVisitorListActivity.this.refresh;

					@Override
					public void onError(Exception e) {
						notifyLaunchDataFail(e);
					}

					@Override
					public void onFinish(JSONObject result,
							ServiceCallback.ResponseInfo responseInfo) throws Exception {

						count = addLaunchData(requestRefresh, result);
						
						mHandler.post(new Runnable(){

							@Override
							public void run() {
								// The header that is not needed is dropped only on a refresh. With
								// 0 users the chart header goes and the empty view shows. With 5
								// users the empty-view header goes and the chart stays.
								emptyView.setVisibility(count == 0?View.VISIBLE:View.GONE);
								if ( requestRefresh ){
									if ( count == 0 )getListView().removeHeaderView(chartHeaderView);
									if ( count > 0 )getListView().removeHeaderView(emptyView);
								}

								notifyLaunchDataCompleted(
										requestRefresh,
										count == 0);
							}
							
						});

						// Only a refresh passes the raw first-page response on to other
						// subscribers, as a CityUserListEvent with type 3.
						if (requestRefresh)
							EventBus.getDefault().post(
									new CityUserListEvent(3, result.toString()));
					}

					@Override
					public void onComplete() {
						// Runs once the request ends, after either success or failure, and resets
						// the shared visitor counter to 0.
						MainActivity.visitorNum = 0;
					}

				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Reloads the current user after the screen closes. This picks up the _readVisitorTime
		// that parseUserList may have changed.
		getCurrentUser().reloadData();
	}
	
}
