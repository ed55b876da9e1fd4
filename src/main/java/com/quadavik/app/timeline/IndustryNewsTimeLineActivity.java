/*
 * Shows an industry news timeline whose header names the selected industry, and mixes two kinds of
 * market ads into the list. setupHeaderView builds the header and calls changeIndustry.
 * changeIndustry stores the code, rewrites the header text with the industry name coloured, and
 * posts a refresh only when the code really changed. The header click and the onEventMainThread
 * handlers all feed new codes back into changeIndustry. loadNewsAndAds fetches banner ads and,
 * once that request completes, inline ads, and applies both to mAdapter from runnables posted on
 * mHandler. mIndustryIUCode, mAdapter and mHandler are inherited state shared by all of these
 * paths.
 */
package com.quadavik.app.timeline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavik.CityAndIndustryFilterSearchActivity;
import com.quadavik.IndustryUserListActivity;
import com.quadavik.R;
import com.quadavik.app.meeting.MeetingListV213Activity;
import com.quadavik.app.mywantbuy.ProductLineNewActivity;
import com.quadavik.event.IndustryChangeEvent;
import com.quadavik.event.ActionEvent;
import com.quadavik.event.PersonIndustryEvent;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.IndustryNewsAdapterBean;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.MultiAppConfigInfo;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.bellatro.client.android.pojos.MarketAdBeans;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

public class IndustryNewsTimeLineActivity extends AbstractIndustryNewsTimeLineActivity {

	/**
	 * Kept in a field so it can be taken off the sticky list head again when there is nothing to
	 * switch between.
	 */
	private View mTimelineHeaderView;
	
	private TextView mIndustryTextView;
	
	@Override
	void setupHeaderView() {
		// Read up front but used only in the app-id branch below, to decide whether the header
		// stays.
		final ArrayList<IndustryUniteCode> personIndustries = MultiAppConfigInfo.getPersonIUCodes();
		mTimelineHeaderView = getLayoutInflater().inflate(R.layout.item_timeline_v2_top_head_indu_view, null);
		mTimelineHeaderView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		mIndustryTextView = (TextView) mTimelineHeaderView.findViewById(R.id.text1);
		// Must come after mIndustryTextView is found, since changeIndustry writes to it. Here the
		// old and new codes are the same value, so a refresh is posted only when mIndustryIUCode
		// is still null.
		changeIndustry(mIndustryIUCode);
		mTimelineHeaderView.setOnClickListener(industryClickListener);
		setStickyListHeadView(mTimelineHeaderView);
		// With a positive app id, a user with zero or one person industries has no choice to make,
		// so the header is removed. Otherwise the listener set just above is replaced by the
		// helper's industry switch listener.
		if (App20Utils.getCurrentAppId() > 0) {
			if (personIndustries.size() <= 1) {
				removeStickyListHeadView(mTimelineHeaderView);
			} else {
				mTimelineHeaderView.setOnClickListener(getActivityHelper().onIndustrySwitchClickListener);
			}
		}
	}
	
	/**
	 * Opens the city and industry filter screen as choose type 2, seeded with the current code,
	 * for request code 212. Clicks do nothing while isLoading() is true.
	 */
	private View.OnClickListener industryClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			if (!isLoading()) {
				final Intent intent = new Intent(getMainActivity(), CityAndIndustryFilterSearchActivity.class);
				intent.putExtra("extra_chooseType", 2);
				intent.putExtra("extra_industryUnionCode",
						IndustryNewsTimeLineActivity.this.mIndustryIUCode);
				intent.putExtra("extra_industryType", 0);
				startActivityForResult(intent, 212);
				getMainActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
				AnalyticsTracker.onEvent(getMainActivity(), "HP_NewsList_IndustryClick_v1635", "首页_行业资讯_点击行业切换");
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	
	/**
	 * Falls back to the "all industry" string when the code is null or unknown. The coloured span
	 * runs from the first occurrence of the name in the formatted text to its end. For example, a
	 * five-letter name found at index 16 gets a span from 16 to 21.
	 */
	public final void changeIndustry(String industryIUCode) {
		String originalIndustryIUCode = mIndustryIUCode;
		mIndustryIUCode = industryIUCode;
		IndustryUniteCode industryUnitCode = UserIndustryConstant.getIndustryUniteCode(mIndustryIUCode);
		String industryName = industryUnitCode != null ? industryUnitCode.name : getString(R.string.text_all_industry);
		String mIndustryFeed = getString(R.string.text_you_visit_n_industry_newsfeed, industryName);
		final SpannableString spannableString = new SpannableString(mIndustryFeed);
		final int start = mIndustryFeed.indexOf(industryName);
		final int end = start + industryName.length();
		spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.trend_name_color)), start, end, 
				SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		mIndustryTextView.setText(spannableString);
		// A null previous code always counts as a change, so the first real call triggers a load.
		// Passing the code already shown only redraws the text.
		if (originalIndustryIUCode == null || !originalIndustryIUCode.equals(industryIUCode)) {
			postRefresh();
		}
	}

	
	/**
	 * Uses the selected industry, or the user's own industry when the selected code is unknown.
	 * The meeting list (type 1) opens only when that industry has a non-empty parent code, but the
	 * analytics event is logged either way.
	 */
	private View.OnClickListener exhibitionClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			IndustryUniteCode industryIUCode = UserIndustryConstant.getIndustryUniteCode(mIndustryIUCode);
			if (industryIUCode == null) {
				industryIUCode = UserIndustryConstant.getIndustryUniteCode(getCurrentUser().personIUCode);
			}
			if (industryIUCode != null
					&& StringUtils.isNotEmpty(industryIUCode.parentIUCode)) {
				final Intent intent = new Intent(getMainActivity(), MeetingListV213Activity.class);
				intent.putExtra("extra_stringFirstIndustryUniteCode", industryIUCode.parentIUCode);
				intent.putExtra("extra_intMeetingType", 1);
				startActivity(intent);
			}
			AnalyticsTracker.onEvent(getMainActivity(), "HP_NewsList_ExhibitionClick_v1635", "首页_行业资讯_点击最新展会");
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	
	/**
	 * Passes the current code as it is, even when it is null.
	 */
	private View.OnClickListener quoteClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			final Intent intent = new Intent(getMainActivity(), IndustryQuotedPriceTimeLineActivity.class);
			intent.putExtra("extra_person_iucode", mIndustryIUCode);
			startActivity(intent);
			AnalyticsTracker.onEvent(getMainActivity(), "HP_NewsList_QuoteClick_v1635", "首页_行业资讯_点击今日报价");
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	@Override
	public int getTimelineType() {
		return 1;
	}

	/**
	 * The requests are chained: the banner request (6) runs first, and the inline ad request (11)
	 * is started from its onComplete. Each callback object is also the Runnable it posts to
	 * mHandler, so its run() applies the results.
	 */
	@Override
	public void loadNewsAndAds() {
		getAppService().getMarketAdList(6,
				mIndustryIUCode, new JsonCallback() {
					
			// Set only when the banner response is successful and non-empty; run() inserts nothing
			// while it is null.
			IndustryNewsAdapterBean bean;
			
			public void handleResponse(ApiResponse json,
					com.bellatro.client.android.service.ServiceCallback.ResponseInfo headers)
							throws Exception {
				if (json.isSuccess()) {
					final MarketAdBeans marketAdBeans = new MarketAdBeans(json.data);
					if (marketAdBeans != null 
							&& !marketAdBeans.isEmpty()) {
						bean = new IndustryNewsAdapterBean(2);
						bean.mBannerMarketAdBeans = marketAdBeans;
						for (MarketAdBeans.MarketAdBean obj : bean.mBannerMarketAdBeans) {
							// The resize suffix is added only when the URL has no query yet. This
							// leaves existing queries alone and keeps the suffix from being
							// appended twice. At a screen width of 1080 the URL gains
							// "?imageView2/0/w/1080".
							if(StringUtils.isNotEmpty(obj.imgHref) && obj.imgHref.indexOf("?") == -1){
								obj.imgHref+="?imageView2/0/w/"+getResources().getDisplayMetrics().widthPixels;
							}
						}
						// Posting this runs run() below, which puts the banner row at position 0.
						mHandler.post(this);
					}
				}
			}
			
			@Override
			public void onComplete() {
				getAppService().getMarketAdList(
						11,
						mIndustryIUCode, new JsonCallback() {
					
					private MarketAdBeans mInsertAdBeans;
					
					public void handleResponse(ApiResponse json,
							com.bellatro.client.android.service.ServiceCallback.ResponseInfo headers)
							throws Exception {
						if (json.isSuccess()) {
							mInsertAdBeans = new MarketAdBeans(json.data);
							if (mInsertAdBeans != null 
									&& !mInsertAdBeans.isEmpty()) {
								// Posts this callback so the run() below inserts the ads through
								// mHandler.
								mHandler.post(this);
							}
						}
					}
					
					@Override
					public void onFinish(Object result, ServiceCallback.ResponseInfo headers) throws Exception {
						handleResponse((ApiResponse) result, headers);
					}
					
					@Override
					public void run() {
						if (mInsertAdBeans != null
								&& !mInsertAdBeans.isEmpty()) {
							for (MarketAdBeans.MarketAdBean mObj : mInsertAdBeans) {
								if (mObj != null) {
									int index = 0;
									// framePosition counts from 1. For example, framePosition 3
									// gives index 2, which becomes 3 when row 0 is a banner
									// (viewType 2). The result is then clamped to the range 0
									// through getCount(). Row 0 reads as a banner only if the
									// banner's run() has already executed.
									index = mObj.framePosition - 1;
									// a leading banner occupies the first slot
									if (mAdapter.getCount() > 0
											&& mAdapter.getItemBean(0).viewType == 2) {
										index += 1;
									}
									if (index < 0) {
										index = 0;
									}
									if (index > mAdapter.getCount()) {
										index = mAdapter.getCount();
									}
									// View type 3 marks an inline ad row, as 2 marks the banner.
									final IndustryNewsAdapterBean borderBean = new IndustryNewsAdapterBean(3);
									borderBean.mInsertMarketAdBean = mObj;
									mAdapter.insertItem(index, borderBean);
									//此处添加广告展示记录上报
									if (mObj != null && !mObj.isSaveAdShowLog) {
										getAppService().saveAdShowLog(mObj.id, null);
										mObj.isSaveAdShowLog = !mObj.isSaveAdShowLog;
									}
								}
							}
							// One notify after all inserts, rather than one per ad.
							mAdapter.notifyDataSetChanged();
						}
					}
					
				});
			}
			
			@Override
			public void onFinish(Object result, ServiceCallback.ResponseInfo headers) throws Exception {
				handleResponse((ApiResponse) result, headers);
			}
			
			@Override
			public void run() {
				if (bean != null) {
					mAdapter.insertItem(0, bean);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	@Override
	public Activity getMainActivity() {
		return getPowerMainActivity();
	}
	
	@Override
	public void loadData(boolean isRefresh) {
		super.loadData(isRefresh);
	}

	/**
	 * The layout is set before super.onCreate. mAdapter is used right after super.onCreate, so it
	 * must exist by the time that call returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);
		mAdapter.setOnExhibitionClickListener(exhibitionClickListener);
		mAdapter.setOnQuoteClickListener(quoteClickListener);
		// The navigation bar is configured only when the layout provides a title view.
		if (getNavigationBarHelper().titleView != null) {
			getNavigationBarHelper().titleView.setText(R.string.text_news);
			getNavigationBarHelper().showBackButton();
			getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 行业查询回调
	 * @param event
	 */
	public void onEventMainThread(IndustryChangeEvent event) {
		// Acts only on events raised by these five screens. Empty codes and the code already shown
		// are ignored, so a repeated event does not reload the list.
		if (event != null
				&& (IndustryTimelineActivity.class.getName().equals(event.sourceClassName)
						|| FriendTimelineListActivity.class.getName().equals(event.sourceClassName)
						|| IndustryNewsTimeLineActivity.class.getName().equals(event.sourceClassName)
						|| IndustryUserListActivity.class.getName().equals(event.sourceClassName)
						|| ProductLineNewActivity.class.getName().equals(event.sourceClassName))) {
			if (StringUtils.isNotEmpty(event.iuCode)
					&& !event.iuCode.equals(mIndustryIUCode)) {
				changeIndustry(event.iuCode);
			}
		}
	}
	
	/**
	 * 行业查询回调
	 * @param actionEvent
	 */
	public void onEventMainThread(ActionEvent actionEvent) {
		// Handles only events whose source is this same instance and whose data is an
		// IndustryUniteCode.
		if (actionEvent != null && actionEvent.source == this) {
			if (actionEvent.data instanceof IndustryUniteCode) {
				final IndustryUniteCode industryUniteCode = (IndustryUniteCode) actionEvent.data;
				changeIndustry(industryUniteCode.iuCode);
			}
		}
	}
	
	/**
	 * The event's code only gates the call; the code actually applied is read again from the
	 * current user.
	 */
	public void onEventMainThread(PersonIndustryEvent event) {
		if (event != null && StringUtils.isNotEmpty(event.personIUCode)) {
			changeIndustry(getCurrentUser().personIUCode);
		}
	}
}
