/*
 * Shows a paged timeline of posts for one industry inside a tab host, with an industry header row
 * and pull-to-refresh. loadData records whether the load is a refresh, then loadTimeline either
 * replays data cached by the welcome screen on a new thread or asks the app service for a page.
 * timelineCallback parses the page off the main thread and posts itself to mHandler to update the
 * adapter. After a refresh the chain goes on: market ads are requested and inserted, then special
 * items are requested and inserted at positions the server gives. The shared isRefreshing flag
 * decides whether results replace or extend the list, and event handlers keep the list and
 * industry in step with other screens.
 */
package com.quadavik.app.timeline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavik.CityAndIndustryFilterSearchActivity;
import com.quadavik.IndustryUserListActivity;
import com.quadavik.MainActivity;
import com.quadavik.PublishDailyDynamicActivity;
import com.quadavik.R;
import com.quadavik.TabView1Activity;
import com.quadavik.UserProfileActivity;
import com.quadavik.WelcomeActivity;
import com.quadavik.app.mywantbuy.ProductLineNewActivity;
import com.quadavik.app.share.ThirdPartSharePublishDialogHelper;
import com.quadavik.event.DynamicPublishEvent;
import com.quadavik.event.IndustryChangeEvent;
import com.quadavik.event.ActionEvent;
import com.quadavik.event.PersonIndustryEvent;
import com.quadavik.event.ShareEvent;
import com.quadavik.event.TimelineDeleteEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.dialog.PublishSuccessDialog;
import com.bellatro.client.android.dialog.PublishDialog;
import com.bellatro.client.android.adapter.FriendTimelineAdapter;
import com.bellatro.client.android.adapter.TimelineListAdapter;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.adapterbean.timeline.SpecialBean;
import com.bellatro.client.android.adapterbean.timeline.TimelineAdapterBean;
import com.bellatro.client.android.adapterbean.timeline.TimelineAdInfo;
import com.bellatro.client.android.adapterbean.timeline.ProductUpdateTrend;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.app.AbstractTabViewActivityGroup;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.MultiAppConfigInfo;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.bellatro.client.android.pojos.MarketAdBeans;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.JsonCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on AbstractListActivity for mHandler, getPage, prepareForLaunchData and
 * notifyLaunchDataCompleted, and receives bus events through its onEventMainThread handlers.
 */
public class FriendTimelineListActivity extends AbstractListActivity {
	/**
	 * Adapter
	 */
	private TimelineListAdapter timelineAdapter;

	/**
	 * Set only by loadData and read by the callbacks and parseTimelineList; true means the next
	 * result replaces the adapter contents and gets the view type 39 row at the top.
	 */
	private boolean isRefreshing;

	/**
	 * Publish view of a TabView1Activity host; it stays null under any other parent, which turns
	 * off the tab bar handling in the scroll listener.
	 */
	private View tabBarView;

	/**
	 * Sent with every timeline, market-ad and special-list request and saved to the current user
	 * on each load; it changes through changeIndustry and the multi-app fallback in onCreate.
	 */
	private String industryCode;

	/**
	 * Set to this in onCreate; the listeners test it against IndustryTimelineActivity to pick
	 * analytics events and the value of the publish extra.
	 */
	private Activity selfActivity;
	/**
	 * Copied from the last DynamicPublishEvent and reused when a ShareEvent for this class asks
	 * for a LinkedIn share.
	 */
	protected String shareTitle;
	protected int shareId;
	protected String shareUrl;

	/**
	 * Built in onCreate around the inflated list; passed with headerContainer and
	 * industryHeaderView to updateStickyHeader.
	 */
	private ViewGroup rootLayout;
    private ViewGroup headerContainer;
    private View industryHeaderView;
    private TextView industryTitleView;
    private TextView industryHintView;

    private View.OnClickListener industryClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicks during a load are ignored. The filter screen gets the current code and is
			// started under request code 212. In a multi-app build with several industries,
			// onCreate swaps this listener for the shared industry switch listener.
			if (!isLoading()) {
				if(selfActivity!=null && selfActivity instanceof IndustryTimelineActivity){
					AnalyticsTracker.onEvent(getMainActivity(), "HP_tradeList_IndustryClick_v1635", "\u9996\u9875_\u884c\u4e1a\u52a8\u6001_\u70b9\u51fb\u884c\u4e1a\u5207\u6362");
				}else{
					AnalyticsTracker.onEvent(getMainActivity(), "HP_DynamicList_IndustryClick_v1635", "\u9996\u9875_\u4eba\u8109\u52a8\u6001_\u70b9\u51fb\u884c\u4e1a\u5207\u6362");
				}
				
				Intent intent = new Intent(getMainActivity(), CityAndIndustryFilterSearchActivity.class);
				intent.putExtra("extra_chooseType", 2);
				intent.putExtra("extra_industryUnionCode", industryCode);
				intent.putExtra("extra_industryType", 0);
				startActivityForResult(intent, 212);
				getMainActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
			}
		}
	};

	/**
	 * Handles one timeline page. onStart resets the buffer, onFinish parses on the calling thread,
	 * and run applies the buffer on the main thread. The same instance serves both network
	 * responses and the welcome-screen replay, so its buffer and flag are shared by both paths.
	 */
	private final ServiceCallback<JSONObject> timelineCallback = new JsonCallback() {
		private final ArrayList<TimelineAdapterBean> timelineItems = new ArrayList<TimelineAdapterBean>();
		// True when the server's UserNewsArray is empty, even if promoted items, the tip or the
		// header row were added; passed to notifyLaunchDataCompleted.
		private boolean isEmptyNews;

		// Post
		@Override
		public void run() {
			// A refresh clears first so the new page replaces the old list; a later page is
			// appended.
			if(isRefreshing) {
				timelineAdapter.clearItems();
			}
			timelineAdapter.addItems(timelineItems);
			timelineAdapter.notifyDataSetChanged();
			
			// After a refresh, load the market ads on top of the list
			if(isRefreshing){
				getAppService().getMarketAds(1, industryCode, marketAdCallback);
			}
			notifyLaunchDataCompleted(isRefreshing,isEmptyNews);
		}

		final void parseResponse(JSONObject data) throws JSONException {
			JSONObject result = JSONUtils.getJSONObject(data, "Result", JSONUtils.EMPTY_JSONOBJECT);

			JSONArray userNewsArray = JSONUtils.getJSONArray(result, "UserNewsArray", JSONUtils.EMPTY_JSONARRAY);
			isEmptyNews = userNewsArray.length() <= 0;
			
			timelineItems.clear();

			timelineItems.addAll(parseTimelineList(data));
			synchronized (timelineItems) {
				boolean hasNews = !timelineItems.isEmpty();
				
				// Empty refresh of a user without company or job: show the tip to complete the profile
				if(isRefreshing && !hasNews) {
					if (StringUtils.isEmpty(getCurrentUser().company) || StringUtils.isEmpty(getCurrentUser().job)) {
						timelineItems.add(TimelineAdapterBean.createCompleteInfoTip());
					}
				}

				// For a later page the items already in the adapter are passed together with the
				// new page; on refresh null is passed, since run clears the adapter anyway.
				TimelineAdapterBean.mergeItems(isRefreshing ? null
						: (List) timelineAdapter.getItems(), timelineItems,
						7);
			}
		}

		@Override
		public void onStart() {
			// Clears the previous request's result before super.onStart, so items from an earlier
			// page are not added again.
			isEmptyNews = false;
			timelineItems.clear();
			super.onStart();
		}

		@Override
		public void onError(Exception e) {
			// Only reports the failure; the adapter keeps the items it has.
			notifyLaunchDataFail(e);
		}

		public void handleResponse(JSONObject result, ServiceCallback.ResponseInfo responseInfo)
				throws Exception {
			parseResponse(result);
			// Parsing stays on the callback thread; only the adapter update in run goes to the
			// main thread.
			mHandler.post(this);
		}

		@Override
		public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo)
				throws Exception {
			handleResponse((JSONObject) result, responseInfo);
		}

	};
	
	/**
	 * Acts only while this screen is the visible tab of its host: it keeps the industry header
	 * sticky and drives the publish tab bar while the list scrolls.
	 */
	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		int scrollState;

		// Runs one second after scrolling stops and checks the state again, so a scroll that
		// restarted in the meantime does not trigger onScrollStopped.
		Runnable hideTabRunnable = new Runnable() {
			@Override
			public void run() {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					getActivityHelper().onScrollStopped(tabBarView);
				}
			}
		};

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			String currentClassName = "";
        	if(FriendTimelineListActivity.this!=null){
        		currentClassName = FriendTimelineListActivity.this.getClass().getName();
        	}
        	
            // Stays -1 when the parent is not an AbstractTabViewActivityGroup, so the visibility
            // test fails and the method returns.
            int currentTabIndex =-1;
            if(getParent()!=null && getParent() instanceof AbstractTabViewActivityGroup){
    		    AbstractTabViewActivityGroup activityGroup =(AbstractTabViewActivityGroup) getParent();
    		    currentTabIndex =activityGroup.currentTabIndex;
    		}
            
            // Tab 2 counts as visible only for this exact class and tab 1 only for
            // IndustryTimelineActivity; the class name is compared exactly, so a subclass on tab 2
            // counts as hidden.
            boolean isCurrentTabVisibla = (currentTabIndex==2 && currentClassName.equals(FriendTimelineListActivity.class.getName())
                    || currentTabIndex==1 && currentClassName.equals(IndustryTimelineActivity.class.getName()));

            if(!isCurrentTabVisibla){
                return;
            }
            
        	if (currentTabIndex==1 && getFeedType() == 0) {
				// The flag passed to updateStickyHeader is true while headerContainer's top is at
				// or below the list's top edge and false once it has moved above it.
				if (headerContainer.getTop() >= 0) {
					getActivityHelper().updateStickyHeader(headerContainer, rootLayout, industryHeaderView, true);
				} else {
					getActivityHelper().updateStickyHeader(headerContainer, rootLayout, industryHeaderView, false);
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			this.scrollState = scrollState;
			// The adapter gets the state as well, and on idle every visible row is redrawn so it
			// is rebuilt under the idle state.
			timelineAdapter.scrollState = scrollState;

			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				getListView().invalidateViews();
			}
			
			int tabIndex = -1;
			if(getParent()!=null && getParent() instanceof AbstractTabViewActivityGroup){
				tabIndex = ((AbstractTabViewActivityGroup)getParent()).currentTabIndex;
			}
        	
        	// Only in a TabView1Activity host. On tab 1, a touch scroll calls onScrollStarted and
        	// cancels any pending hideTabRunnable, and idle schedules it for one second later. On
        	// any other tab the bar is set to GONE at once.
        	if (tabBarView!=null && getParent() instanceof TabView1Activity) {
				if(tabIndex==1){
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						mHandler.postDelayed(hideTabRunnable, 1000l);
					} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
						getActivityHelper().onScrollStarted(tabBarView);
						mHandler.removeCallbacks(hideTabRunnable);
					}
				}else{
					if(tabBarView!=null){
						tabBarView.setVisibility(View.GONE);
					}
				}
			}
		}
	};
	
	
    public final void postNavControlsInvalidate() {
	}

	private final View.OnClickListener publishClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The extra is false when opened from IndustryTimelineActivity and true otherwise.
			// FLAG_ACTIVITY_CLEAR_TOP reuses an existing publish screen in the task instead of
			// stacking another one.
			Intent intent = new Intent(FriendTimelineListActivity.this,
					PublishDailyDynamicActivity.class);
			if(selfActivity!=null && selfActivity instanceof IndustryTimelineActivity){
				intent.putExtra("extra_is_friendtimelinelist_come", false);
			}else{
				intent.putExtra("extra_is_friendtimelinelist_come", true);
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startSlideUpActivity(intent);
			AnalyticsTracker.onEvent(getMainActivity(), "Hp_DynamicBarClick_V173", "\u9996\u9875_\u70b9\u51fb\u9876\u90e8\u53d1\u5e03\u52a8\u6001\u6761");
			if(selfActivity!=null && selfActivity instanceof IndustryTimelineActivity){
				AnalyticsTracker.onEvent(getMainActivity(), "HP_tradeList_PublishDynamic_v1635", "\u9996\u9875_\u884c\u4e1a\u52a8\u6001_\u70b9\u51fb\u53d1\u5e03\u52a8\u6001");
			}
		}
	};
	
	/**
	 * Inserts special items from getSpecialList. Special type 3 becomes view type 43 and type 2
	 * becomes 44; other types are dropped. mPosition maps to an index by subtracting one when it
	 * is at least 1, so 1 gives index 0 and 0 stays 0.
	 */
	private final JsonCallback<ApiResponse> specialCallback = new JsonCallback() {
		public void handleResponse(ApiResponse result, ServiceCallback.ResponseInfo responseInfo)
				throws Exception {
			// A response that failed or has empty data inserts nothing.
			if (result.isSuccess() && JSONUtils.isNotEmpty(result.data)) {
				ArrayList<SpecialBean> specialBeans = SpecialBean
						.parseList(getMainActivity(), result.data);
				if (specialBeans != null && specialBeans.size() > 0) {
					for (SpecialBean specialBean : specialBeans) {
						// Shift the position when an ad list takes the second row
						if (timelineAdapter.getCount() > 1
								&& (timelineAdapter.getItemViewType(1) == 40
								|| timelineAdapter.getItemViewType(1) == 41)) {
							// Example: mPosition 3 with an ad row of type 40 at index 1 becomes 4,
							// so the item goes to index 3 and keeps its place among the posts
							// below the ad.
							specialBean.mPosition++;
						}
						final int position = specialBean.mPosition >= 1 ? specialBean.mPosition - 1
								: specialBean.mPosition;
						int itemViewType = timelineAdapter.getItemViewType(position);

						// A target row that already holds view type 40 or 41 is not displaced; the
						// special item is skipped.
						if (itemViewType != 40
								&& itemViewType != 41) {
							final TimelineAdapterBean item = (specialBean.mSpecialType == 3) ? new TimelineAdapterBean(
									43,
									specialBean)
									: ((specialBean.mSpecialType == 2) ? new TimelineAdapterBean(
											44,
											specialBean)
											: null);
							if (item != null) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										// The adapter can change between parsing and this posted
										// run, so the index is checked again and the item is
										// appended when it is past the end.
										if (position < timelineAdapter.getItems().size()) {
											timelineAdapter.insertItem(position, item);
										} else {
											timelineAdapter.addItem(item);
										}
										timelineAdapter.notifyDataSetChanged();
									}
								});
							}
						}
					}
				}
			}
		}

		@Override
		public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo)
				throws Exception {
			handleResponse((ApiResponse) result, responseInfo);
		}
	};
	
	/**
	 * Second step of the refresh chain. It parses the ads off the main thread, then in run inserts
	 * them as one view type 40 row and requests the special list. The special list is requested
	 * even when no ads came back.
	 */
	private final ServiceCallback<ApiResponse> marketAdCallback = new JsonCallback() {
		MarketAdBeans marketAds = null;
		
		public void handleResponse(ApiResponse result, ServiceCallback.ResponseInfo responseInfo)
				throws Exception {
			marketAds = new MarketAdBeans(result.data);
			mHandler.post(this);
		}

		@Override
		public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo)
				throws Exception {
			handleResponse((ApiResponse) result, responseInfo);
		}

		@Override
		public void run() {
			if(marketAds!=null && !marketAds.isEmpty()){
				TimelineAdapterBean marketAdItem = new TimelineAdapterBean();
				marketAdItem.marketAdBeans = marketAds;
				marketAdItem.mViewType = 40;
				boolean inserAt0 = false;
				// Keeps the refresh row of type 39 at the top, so the ads go to index 1 below it,
				// or to index 0 when it is absent.
				if(timelineAdapter.getCount()>0 && (timelineAdapter.getItemViewType(0)==39)){
					inserAt0 = true; 
				}
				timelineAdapter.insertItem(inserAt0?1:0, marketAdItem);
				timelineAdapter.notifyDataSetChanged();
			}
			
			getAppService().getSpecialList(1,industryCode,specialCallback);
		}
	};
	
	private final void loadTimeline() {
		// For feed type 0, pending welcome-screen data is used once. The static is cleared before
		// use, so later loads go to the network, and the callback's steps are run by hand on a new
		// thread as a CACHE response. While the welcome screen is still loading and nothing is
		// cached, no request is made here; an ActionEvent with code 8 later calls this again.
		// Other feed types always request from the service.
		if (getFeedType() == 0) {
			// Use the timeline data already loaded by the welcome screen, if any
			if (WelcomeActivity.newsData != null) {
				final JSONObject welcomeData = WelcomeActivity.newsData;
				WelcomeActivity.newsData = null;
				getPage(isRefreshing);
				new Thread(new Runnable() {
					@Override
					public void run() {
						timelineCallback.onStart();
						try {
							timelineCallback.onFinish(welcomeData, ServiceCallback.ResponseInfo.CACHE);
						} catch (Exception e) {
							timelineCallback.onError(e);
						}
						timelineCallback.onComplete();
					}
				}).start();
			} else if (!WelcomeActivity.newsLoading) {
				getAppService().getTimelineList(getPage(isRefreshing),
						getFeedType(), industryCode, timelineCallback);
			}
		} else {
			getAppService().getTimelineList(getPage(isRefreshing),
					getFeedType(), industryCode, timelineCallback);
		}
	}
	
	/**
	 * A return of 0 turns on the welcome-screen cache, the industry header and the sticky header;
	 * this class returns 1, so those paths stay off unless the method is overridden.
	 */
	protected int getFeedType() {
		return 1;
	}

	/**
	 * Builds a page from Result: first the regular items from UserNewsArray, then promoted items
	 * from RecommendNewsArray, and on a refresh the header row. A missing Result or missing arrays
	 * yield an empty list rather than an exception.
	 */
	final Collection<? extends TimelineAdapterBean> parseTimelineList(
			JSONObject result) throws JSONException {
		JSONObject jsonResult = JSONUtils.getJSONObject(result, "Result",
				JSONUtils.EMPTY_JSONOBJECT);

		JSONArray timelineArray = JSONUtils.getJSONArray(jsonResult,
				"UserNewsArray", JSONUtils.EMPTY_JSONARRAY);

		JSONArray promotedArray = JSONUtils.getJSONArray(jsonResult, "RecommendNewsArray", JSONUtils.EMPTY_JSONARRAY);
		
		TimelineAdInfo adInfo = new TimelineAdInfo(jsonResult);
		ArrayList<TimelineAdapterBean> datas = new ArrayList<TimelineAdapterBean>(TimelineAdapterBean.parseList(getMainActivity(), timelineArray, adInfo, true));
		for(TimelineAdapterBean b:datas) {
			// Both -1 and 0 count as no news id; such items reuse their mId.
			if(b.mNewsId == -1 || b.mNewsId == 0) {
				b.mNewsId = b.mId;
			}
		}
		// Insert the promoted items at their given positions
		if(JSONUtils.isNotEmpty(promotedArray)) {
			for(int i=0; i<promotedArray.length(); i++) {
				JSONObject obj = promotedArray.getJSONObject(i);
				int promoteType = JSONUtils.getInt(obj, "promoteType", 0);
				int insertPostion = JSONUtils.getInt(obj, "insertPosition", 0);
				// Promote type 1 becomes a product row of view type 35 and type 2 a purchase row
				// of type 34; other types add nothing.
				switch(promoteType) {
				case 1:
					TimelineAdapterBean item1 = new TimelineAdapterBean();
					item1.releaseProductDynamic = ProductUpdateTrend.fromProduct(item1, getMainActivity(), obj);
					item1.mViewType = 35;

					// insertPosition is an index into the list built so far, so each insert shifts
					// later ones. Example: with 10 items, position 4 goes to index 4, while 0,
					// negatives or 12 put the item at index 0.
					if(insertPostion>0 && insertPostion<=datas.size()) {
						datas.add(insertPostion, item1);
					} else {
						datas.add(0,item1);
					}
					break;
				case 2:
					TimelineAdapterBean item2 = new TimelineAdapterBean();
					
					item2.mPurchaseAdapterBean = new PurchaseAdapterBean(obj, 0);
					item2.mViewType = 34;

					if(insertPostion>0 && insertPostion<=datas.size()) {
						datas.add(insertPostion, item2);
					} else {
						datas.add(0,item2);
					}
				default:
					break;
				}
			}	
		}
		
		// Added after the promotions, so it is always first on a refresh; marketAdCallback looks
		// for it at index 0.
		if(isRefreshing) {
			TimelineAdapterBean bean = new TimelineAdapterBean();
			bean.mViewType = 39;
			datas.add(0, bean);
		}
		
		return datas;
	}
	
	/**
	 * Request and result codes are ignored: any returned intent with a nonzero user id removes
	 * that user's items from the list.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if(data != null) {
			long uid = data.getLongExtra(UserProfileActivity.EXTRA_UID, 0L);
			if(uid != 0) {
				timelineAdapter.removeItemsByUid(uid);
				timelineAdapter.notifyDataSetChanged();
			}
		}
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        // Read once and used twice: for the industry fallback and to decide whether the industry
        // header stays.
        ArrayList<IndustryUniteCode> industryUnionCodes = MultiAppConfigInfo.getPersonIUCodes();
    	
    	rootLayout = new RelativeLayout(this);
    	rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
    	
		View contentView = getLayoutInflater().inflate(R.layout.pull_to_refresh_listview,
				rootLayout, false);
        rootLayout.addView(contentView);
		
		super.setContentView(rootLayout);
		super.onCreate(savedInstanceState);

        selfActivity = this;
        // Takes getListView(), so it is created after the content view is in place.
        timelineAdapter = new FriendTimelineAdapter(this, getListView());
		if (getParent() instanceof TabView1Activity) {
			tabBarView = ((TabView1Activity) getParent()).getPublishView();
		}

		industryCode = MainActivity.currentIndustryCode;
        // In a multi-app build, fall back to the first configured industry if the current one is not among them
        if(App20Utils.getCurrentAppId()>0){
            boolean hasFind = false;
            // In a multi-app build with more than one code, the current industry is kept if it is
            // listed, otherwise the first code is used. With one code, the first is always used.
            // An empty list keeps the current industry.
            if(industryUnionCodes.size()>1){
                for(IndustryUniteCode iuc : industryUnionCodes){
                    if(iuc.iuCode.equals(industryCode)){
                        hasFind = true;
                        break;
                    }
                }
                if(!hasFind){
                	industryCode = industryUnionCodes.get(0).iuCode;
                }
            }else if(!industryUnionCodes.isEmpty()){
            	industryCode = industryUnionCodes.get(0).iuCode;
            }
        }

        industryHeaderView = getLayoutInflater().inflate(R.layout.item_timeline_v2_top_head_indu_view, null);
        industryHeaderView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		industryTitleView = (TextView) industryHeaderView
				.findViewById(R.id.text1);
		industryHintView = (TextView) industryHeaderView.findViewById(R.id.text2);
		
		
        industryHeaderView.setOnClickListener(industryClickListener);
        
		// Runs after the header views are found, because it writes industryTitleView. industryCode
		// already equals the argument, so it posts a refresh only when that code is null.
		changeIndustry(industryCode);
        
        headerContainer = new RelativeLayout(this);
        headerContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        headerContainer.addView(industryHeaderView);
		// Only feed type 0 shows the industry header as a list header.
		if (getFeedType() == 0) {
			getListView().addHeaderView(headerContainer);
		}
		
		// In a multi-app build, hide the industry header when there is only one industry
		if(App20Utils.getCurrentAppId()>0){
		    if(industryUnionCodes.size()<=1){
		    	getListView().removeHeaderView(headerContainer);
		    }else{
                // With several industries the header opens the shared industry switch instead of
                // the filter screen.
                industryHeaderView.setOnClickListener(getActivityHelper().industrySwitchClickListener);
		    }
		}
		
		setListAdapter(timelineAdapter);

		getListView().setOnItemClickListener(this.getActivityHelper().timelineItemClickListener);
		
		timelineAdapter.actionListener = getActivityHelper().timelineActionListener;
		timelineAdapter.secondaryActionListener = getActivityHelper().timelineSecondaryActionListener;
		setOnScrollListener(scrollListener);
	}
    
    /**
     * Removes only the first row whose mId matches. The loop bound was read before removal, so
     * breaking right after the removal keeps the loop within the shrunk list.
     */
    public void onEventMainThread(TimelineDeleteEvent event) {
    	if(event!=null && event.bean!=null && timelineAdapter!=null){
    		int itemCount = timelineAdapter.getCount();
    		for(int i=0;i<itemCount;i++){
    			TimelineAdapterBean deleTimelineAdapterBean = timelineAdapter.getTimelineItem(i);
    			if(deleTimelineAdapterBean.mId == event.bean.mId){
            		timelineAdapter.removeItem(deleTimelineAdapterBean);
            		timelineAdapter.notifyDataSetChanged();
            		break;
    			}
    		}
    	}
    }
    
    public void onEventMainThread(ShareEvent event) {
		// Shares only when the event names this exact class, using the fields stored from the last
		// publish event.
		if (event != null && event.targetClass != null && event.targetClass == this.getClass()) {
			getThirdPartShareTools().shareDynamicToLinkedIn("publish", shareTitle,
                    shareId, shareUrl, getCurrentUser().uid, null);
		}
	}
    
    public void onEventMainThread(PersonIndustryEvent event) {
		// The event's code is only checked for being non-empty; the new code comes from the
		// current user's personIUCode.
		if (event != null
				&& StringUtils.isNotEmpty(event.industryCode)) {
			changeIndustry(getCurrentUser().personIUCode);
		}
	}
    
    
    public void onEventMainThread(final DynamicPublishEvent event) {
		// Every publish refreshes the list and stores the share data. A dialog appears only on the
		// screen named by sourceClassName: the points dialog when score or credit was added and
		// sharing is not forced, otherwise the share success dialog.
		if (event != null) {
			postRefresh();
			shareTitle = event.title;
            shareId = event.newsId;
            shareUrl = event.url;
			if (event.sourceClassName.equals(this.getClass().getName())) {
				if (!event.forceShareDialog && (event.scoreAdded || event.creditAdded)) {
					PublishDialog publishDialog = new PublishDialog(this, event);
					publishDialog.show();
				} else {
					ThirdPartSharePublishDialogHelper dialogHelper = new ThirdPartSharePublishDialogHelper(this, getMainActivity()).setShareContent("publish",
                            event.title, event.newsId, event.contentType, event.url);
					
					PublishSuccessDialog publishSuccessDialog = new PublishSuccessDialog(getMainActivity());

                    publishSuccessDialog
                            .setMessages(getString(R.string.text_timeline_publish_success),
                                    getString(R.string.text_publish_dynamic_success_hint_1),
                                    getString(R.string.text_publish_dynamic_success_hint_2)).setShareHelper(dialogHelper).show();
				}
			}
		}
	}

	/**
	 * Writes the header text with the industry name coloured, using the all-industries label when
	 * the code has no known industry. The list refreshes only when the code differs from the
	 * previous one; a null previous code always refreshes.
	 */
	public final void changeIndustry(String newIndustryCode) {
		String oldIndustruCode = industryCode;
		industryCode = newIndustryCode;
		IndustryUniteCode iuc = UserIndustryConstant
				.getIndustryUniteCode(industryCode);

		String name = iuc!=null?iuc.name:getString(R.string.text_all_industry);
		String text = getString(R.string.text_you_visit_n_industry_timeline, name);
		SpannableString string = new SpannableString(text);
		// The name is inserted into the formatted text, so indexOf finds it, and the span covers
		// its first occurrence.
		int index = text.indexOf(name);
		int index2 = index + name.length();
		ForegroundColorSpan span = new ForegroundColorSpan(getResources()
				.getColor(R.color.trend_name_color));
		string.setSpan(span, index, index2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		industryTitleView.setText(string);
		
		if(oldIndustruCode == null || !oldIndustruCode.equals(newIndustryCode)) {
			postRefresh();
		}
	}

	public void onEventMainThread(IndustryChangeEvent event) {
		// Only changes made on the listed screens are followed, and a code equal to the current
		// one is ignored, so no needless refresh is posted.
		if (event != null
				&& (IndustryTimelineActivity.class.getName().equals(event.sourceClassName)
						|| FriendTimelineListActivity.class.getName().equals(event.sourceClassName)
						|| IndustryNewsTimeLineActivity.class.getName().equals(event.sourceClassName)
						|| IndustryUserListActivity.class.getName().equals(event.sourceClassName)
						|| ProductLineNewActivity.class.getName().equals(event.sourceClassName)
						) && StringUtils.isNotEmpty(event.industryCode)) {
			if (!event.industryCode.equals(industryCode)) {
				changeIndustry(event.industryCode);
			}
		}
	}

	public void onEventMainThread(ActionEvent event) {
		if( event!=null) {
		    // Code 8 reruns loadTimeline for feed type 0, which then uses welcome-screen data if
		    // it has arrived; an event aimed at this instance carrying an IndustryUniteCode
		    // switches industry.
		    if(event.actionCode == 8 && getFeedType()==0) {
				loadTimeline();
			}
			if(event.target == this) {
				if(event.data instanceof IndustryUniteCode) {
					changeIndustry(((IndustryUniteCode)event.data).iuCode);
				}
			}
		}
	}
	
    @Override
	protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

	@Override
	public Activity getMainActivity() {
		// The grandparent when the activity sits two levels down in activity groups, else the nearest host or itself.
		return getParent() == null ? this : getParent().getParent() == null ? getParent() : getParent().getParent();
	}

	@Override
	protected boolean isNeedRefreshHeaderView() {
		return true;
	}

	@Override
	public void loadData(boolean refresh) {
		// Called by the base class for both refresh and next page. The industry is saved to the
		// user on every call, and for feed type 0 a refresh resets the sticky header to its inline
		// position.
		isRefreshing = refresh;
		getCurrentUser().dynamicIndustry = industryCode;
		getCurrentUser().save();
		
		prepareForLaunchData(isRefreshing);
		if(isRefreshing && getFeedType()==0){
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					getActivityHelper().updateStickyHeader(
							headerContainer,
							rootLayout,
							industryHeaderView, true);
				}
			});
		}
		
		// Empty list and incomplete profile: show the tip before loading
		if(isRefreshing && timelineAdapter.isEmpty() && (StringUtils.isEmpty(getCurrentUser().company) || StringUtils.isEmpty(getCurrentUser().job))){
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					timelineAdapter.clearItems();
					timelineAdapter.addItem(TimelineAdapterBean.createCompleteInfoTip());
					timelineAdapter.notifyDataSetChanged();
					
					// Posted together with the tip, so the request starts only after the tip is in
					// the adapter.
					loadTimeline();
				}
			});
		}else{
			loadTimeline();
		}
	}

	@Override
	protected boolean isNeedEmptyViewIfAdapterDataIsEmptyAndNetworkError() {
		return true;
	}
}
