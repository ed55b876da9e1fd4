/*
 * Shows a home timeline of posts for one industry code, with a header holding shortcut tabs, an ad
 * gallery, a rotating news banner and a sticky industry bar. loadData leads to loadTimelineData.
 * That method either replays JSON preloaded by WelcomeActivity or asks the app service for a page.
 * timelineLoadCallback parses the result off the main thread and posts itself to mHandler to
 * update the adapter. On a pull refresh that step chains the ad load, which in turn chains the
 * industry specials load, and it also starts the top news load. industryUniteCode is the shared
 * state behind every request; setIndustryCode changes it and refreshes the list. Event-bus
 * handlers and the scroll listener keep the list, dialogs and the floating publish button in step.
 */
package com.quadavik.app.timeline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavik.AdvancedPeopleOrGroupOrProductSearchActivity;
import com.quadavik.CityAndIndustryFilterSearchActivity;
import com.quadavik.IndustryUserListActivity;
import com.quadavik.MainActivity;
import com.quadavik.MayKnowUserListActivity;
import com.quadavik.NameCardListActivity;
import com.quadavik.PublishDailyDynamicActivity;
import com.quadavik.R;
import com.quadavik.UserProfileActivity;
import com.quadavik.WelcomeActivity;
import com.quadavik.app.me.MeBusinessCardActivity;
import com.quadavik.app.meeting.MeetingListV213Activity;
import com.quadavik.app.mywantbuy.ProductLineNewActivity;
import com.quadavik.app.product.ProductEditActivityV2;
import com.quadavik.app.purchase.PublishPurchaseActivity;
import com.quadavik.app.push.AccuratePushServiceActivity;
import com.quadavik.app.share.PublishShareHelper;
import com.quadavik.event.ActionEvent;
import com.quadavik.event.DynamicPublishEvent;
import com.quadavik.event.IndustryChangeEvent;
import com.quadavik.event.PersonIndustryEvent;
import com.quadavik.event.ShareEvent;
import com.quadavik.event.TimelineDeleteEvent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.dialog.PublishSuccessDialog;
import com.bellatro.client.android.dialog.PublishDialog;
import com.bellatro.client.android.adapter.AdapterHtmlConfig;
import com.bellatro.client.android.adapter.FriendTimelineAdapter;
import com.bellatro.client.android.adapter.TimelineTopNewsAdapter;
import com.bellatro.client.android.adapter.bean.TimelineTopNewsAdapterBean;
import com.bellatro.client.android.adapterbean.IndustryNewsAdapterBean;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.adapterbean.timeline.SpecialBean;
import com.bellatro.client.android.adapterbean.timeline.TimelineAdapterBean;
import com.bellatro.client.android.adapterbean.timeline.TimelineAdInfo;
import com.bellatro.client.android.adapterbean.timeline.ProductUpdateTrend;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.common.CommonUtils;
import com.bellatro.client.android.image.AvatarUrls;
import com.bellatro.client.android.entity.UpgradeInfos;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.IndustryUniteCodeNew;
import com.bellatro.client.android.entity.constant.MultiAppConfigInfo;
import com.bellatro.client.android.entity.constant.ProductIndustryConstantNew;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.jmessage.chat.app.ChatListActivity;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.bellatro.client.android.event.MessageCountEvent;
import com.bellatro.client.android.pojos.MarketAdBeans;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.widget.ImageGalleryViewPagerLayout;
import com.bellatro.client.android.widget.VerticalBannerView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getListType returns 0 here, which enables the preload path, the sticky industry bar and the
 * reload on ActionEvent type 8.
 */
public class TimelineListV213Activity extends AbstractListActivity {
	
	/**
	 * The injected fields below are filled by the ViewUtils.inject call in onCreate, which runs
	 * after the top header is inflated; they are null before that call.
	 */
	@ViewInject(R.id.publish_timeline)
	private View publishTimelineButton;
	@ViewInject(R.id.publish_tips)
	private View publishTipsView;
	@ViewInject(R.id.top_tab5)
	private View topTab5View;
	@ViewInject(R.id.nav_left_user_icon)
	private SimpleDraweeView navUserIcon;
	@ViewInject(R.id.top_ads_gallery)
	private ImageGalleryViewPagerLayout topAdsGallery;
	@ViewInject(R.id.top_news)
	private View topNewsView;
	@ViewInject(R.id.banner_news)
	private VerticalBannerView bannerNewsView;
	/**
	 * Created on the first top news response in topNewsLoadCallback.run; later responses only
	 * replace its data.
	 */
	private TimelineTopNewsAdapter topNewsAdapter;
	
	/**
	 * Set by loadData and read by the load callbacks when the response arrives, so the value at
	 * response time decides whether the adapter is replaced or appended to.
	 */
	private boolean isPullRefresh;
	
	private ViewGroup contentLayout;
	/**
	 * Sticky bar that shows the current industry name; its click target is chosen in onCreate.
	 */
	private View industryHeaderView;
	private TextView industryNameText;
	private TextView industryCountText;
	
	/**
	 * Header row added to the list in onCreate; it holds the top tabs, the ads gallery and the
	 * news banner.
	 */
	private View timelineTopHeadView;
	
	/**当前的行业代码名称*/
	private String industryUniteCode;
	
	/**
	 * Ignored while a load is running, so the code cannot change in the middle of a request; the
	 * result comes back through onActivityResult under the same request code.
	 */
	private View.OnClickListener industryClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(!isLoading()){
				AnalyticsTracker.onEvent(getMainActivity(), "HP_tradeList_IndustryClick_v1635","首页_行业动态_点击行业切换");
				Intent startCityAndIndustryFilterSearchActivityIntent = new Intent(getMainActivity(), CityAndIndustryFilterSearchActivity.class);
				startCityAndIndustryFilterSearchActivityIntent.putExtra("extra_chooseType", 2);
				startCityAndIndustryFilterSearchActivityIntent.putExtra("extra_industryUnionCode", industryUniteCode);
				startCityAndIndustryFilterSearchActivityIntent.putExtra("extra_industryType", 0);
				// 212 must match the check in onActivityResult, which passes the chosen code to
				// setIndustryCode.
				startActivityForResult(startCityAndIndustryFilterSearchActivityIntent, 212);
				getMainActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
			}
		}
	};
	
	/**
	 * Lets the publish tip fade in only once per activity instance, the first time the floating
	 * button settles after scrolling.
	 */
	private boolean isFirstScroll = true;
	
	/**消息中心点击监听器*/
	private final View.OnClickListener messageCentreClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (!UpgradeInfos.checkUpgradeInMessageCentre(getMainActivity(), new Runnable() {

				@Override
				public void run() {
					AnalyticsTracker.onEvent(getMainActivity(), "TabbarDeckFunc", "消息点击数");

					AnalyticsTracker.onEvent(getMainActivity(), "Click_shouye_xiaoxi", "消息点击");
					AnalyticsTracker.onEvent(getMainActivity(), "HP_MessageCenterClick_v1635", "首页_点击消息中心");
					Intent startChatListActivityIntent = new Intent(getMainActivity(), ChatListActivity.class);
					startActivity(startChatListActivityIntent);
				}
			})) {
				AnalyticsTracker.onEvent(getMainActivity(), "TabbarDeckFunc", "消息点击数");
				
				AnalyticsTracker.onEvent(getMainActivity(), "Click_shouye_xiaoxi", "消息点击");
				AnalyticsTracker.onEvent(getMainActivity(), "HP_MessageCenterClick_v1635", "首页_点击消息中心");
				Intent startChatListActivityIntent = new Intent(getMainActivity(), ChatListActivity.class);
				startActivity(startChatListActivityIntent);
			}
		}
	};
	
	/**
	 * Holds the FriendTimelineAdapter made in onCreate; the scroll listener writes its scrollState
	 * field.
	 */
	private AdapterHtmlConfig timelineAdapter;
	
	private final View.OnClickListener businessCardClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			AnalyticsTracker.onEvent(getMainActivity(), "Hp_BusinessCardClick_V181", "首页动态_点击左上角名片");
			getAppService().trackEvent("click_home_profilecard", "首页左上角名片点击", 0, 0, 0, null, null);
			
			Intent startMeBusinessCardActivityIntent = new Intent(TimelineListV213Activity.this, MeBusinessCardActivity.class);
			startActivity(startMeBusinessCardActivityIntent);
		}
	};
	
	/**
	 * The preload path runs only for list type 0. While WelcomeActivity.newsLoading is true and no
	 * data is ready, no request is made here; an ActionEvent of type 8 calls this method again
	 * later.
	 */
	private final void loadTimelineData(){
		if(getListType() == 0){
			if(WelcomeActivity.newsData != null){
				final JSONObject news = WelcomeActivity.newsData;
				// Cleared before use so the preloaded page is consumed once and the next load goes
				// to the service.
				WelcomeActivity.newsData = null;
				getPage(isPullRefresh);
				// Replays the preloaded JSON through the same callback on a new thread, in
				// onStart, onFinish, onComplete order with onError on failure, so
				// buildTimelineList stays off the main thread as it does for a service load.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						timelineLoadCallback.onStart();
						try {
							timelineLoadCallback.onFinish(news, ServiceCallback.ResponseInfo.PRELOADED);
						} catch (Exception e) {
							timelineLoadCallback.onError(e);
						}
						timelineLoadCallback.onComplete();
					}
				}).start();
			}else if(!WelcomeActivity.newsLoading){
				getAppService().loadTimeline(getPage(isPullRefresh), getListType(), industryUniteCode, timelineLoadCallback);
			}
		}else {
			getAppService().loadTimeline(getPage(isPullRefresh), getListType(), industryUniteCode, timelineLoadCallback);
		}
	}
	
	/**
	 * Keeps the adapter's scroll state current and decides whether the floating publish button
	 * shows, based on how far the in-header publish tab has scrolled.
	 */
	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		
		int scrollState;
		
		// Posted one second after scrolling goes idle. It acts only if the list is still idle at
		// that point: it animates the button in if it is VISIBLE, or sets it VISIBLE otherwise.
		Runnable hideRunnable = new Runnable() {
			
			@Override
			public void run() {
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					if(publishTimelineButton.getVisibility() == View.VISIBLE){
						getActivityHelper().animateShowView(publishTimelineButton);
					}else {
						publishTimelineButton.setVisibility(View.VISIBLE);
					}
					
					if(isFirstScroll){
						// Flips to false so the tip fade runs only on the first idle settle.
						isFirstScroll = !isFirstScroll;
						CommonUtils.showAndFadeOut(publishTipsView);
					}
				}
			}
		};
	
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Stored so hideRunnable can check, a second later, that the list is still idle.
			this.scrollState = scrollState;
			timelineAdapter.scrollState = scrollState;
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				// Redraws the visible rows once scrolling stops, after the adapter has been told
				// the new state.
				getListView().invalidateViews();
			}
			
			if(publishTimelineButton != null){
				int[] location = new int[2];
				topTab5View.getLocationInWindow(location);
				
				// Worked example: if the tab's top is at y=120 and the button is 150 tall, the
				// result is -30, so the button shows. At y=400 the result is 250, so it is GONE.
				location[1] = location[1] - publishTimelineButton.getHeight();
				
				publishTimelineButton.setVisibility(location[1] <= 0 ? View.VISIBLE : View.GONE);
				if(publishTimelineButton.getVisibility() == View.VISIBLE){
					if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
						// Delay in milliseconds before hideRunnable checks the idle state.
						mHandler.postDelayed(hideRunnable, 1000l);
					}else if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
						getActivityHelper().animateHideView(publishTimelineButton);
						// Touching the list again cancels a pending show, so the button stays
						// hidden while the finger is down.
						mHandler.removeCallbacks(hideRunnable);
					}
				}
			}
		}
	};
	
	protected int getListType() {
		return 0;
	}
	
	/**动态时间轴加载*/
	private final ServiceCallback<JSONObject> timelineLoadCallback = new JsonCallback() {
		
		/**动态列表*/
		private final ArrayList<TimelineAdapterBean> timelineBeans = new ArrayList<TimelineAdapterBean>();
		
		/**本页是否没有动态*/
		private boolean hasNoNews;
		
		// hasNoNews looks only at the raw UserNewsArray. A page that holds nothing but recommended
		// items therefore still reports no news to notifyLaunchDataCompleted.
		@SuppressWarnings("unchecked")
		final void buildTimelineList(JSONObject timelineObject) throws JSONException{
			
			JSONObject resultObject = JSONUtils.getJSONObject(timelineObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
			JSONArray tmpArray = JSONUtils.getJSONArray(resultObject, "UserNewsArray", JSONUtils.EMPTY_JSONARRAY);
			hasNoNews = tmpArray.length() <=0 ;
			
			timelineBeans.clear();
			timelineBeans.addAll(parseTimelineBeans(timelineObject));
			
			synchronized (timelineBeans) {
				boolean hasData = !timelineBeans.isEmpty();
				// An empty first page shows the complete-profile card when the user's company or
				// job is empty. This matches the card loadData shows before the request.
				if(isPullRefresh && !hasData && (StringUtils.isEmpty(getCurrentUser().company) || StringUtils.isEmpty(getCurrentUser().job))){
					//completeProfile
					timelineBeans.add(TimelineAdapterBean.createCompleteProfileBean());
				}
				
				// On a refresh the current items are passed as null because run clears the adapter
				// first. When paging, they are passed with the new page.
				TimelineAdapterBean.mergeList(isPullRefresh ? null : (List<TimelineAdapterBean>)timelineAdapter.getItems(), timelineBeans, 7);
			}
		}
		
		public void handleResponse(JSONObject response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
            buildTimelineList(response);
            // The callback is itself the Runnable, so the adapter is changed only on the main
            // thread.
            mHandler.post(this);
		}

		@Override
		public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
			this.handleResponse((JSONObject)result, responseInfo);
		}

		@Override
		public void onStart() {
			hasNoNews = false;
			timelineBeans.clear();
			// The reset runs before the base class's onStart, so a failed or empty load never
			// reapplies the previous page.
			super.onStart();
		}

		@Override
		public void onError(Exception e) {
			// On failure the adapter is left as it was and the base class is told the launch
			// failed.
			notifyLaunchDataFail(e);
		}

		@Override
		public void run() {
			// On a refresh the whole list is replaced; otherwise the new page is appended.
			if(isPullRefresh){
				timelineAdapter.clear();
			}
			timelineAdapter.addAll(timelineBeans);
			timelineAdapter.notifyDataSetChanged();
			
			if(isPullRefresh){
				// Ads reload only on refresh. The ad callback then loads the specials, so specials
				// are inserted after this page is already in the adapter.
				getAppService().loadMarketAds(1, industryUniteCode, adLoadCallback);
			}
			notifyLaunchDataCompleted(isPullRefresh, hasNoNews);
			
			// The news banner also reloads only on refresh, always from its first page.
			if(isPullRefresh){
				//获取第一页
				getAppService().loadIndustryNews(1, industryUniteCode, 1, topNewsLoadCallback);
			}
		}
	};
	
	/**
	 * Builds one page of beans. It parses UserNewsArray first, fills missing news ids, and then
	 * splices the recommended entries into the list at the positions the server gives.
	 */
	final Collection<? extends TimelineAdapterBean> parseTimelineBeans(JSONObject timelineObject) throws JSONException{
		//Result
		final JSONObject resultObject = JSONUtils.getJSONObject(timelineObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
		//UserNewsArray
		final JSONArray userNewsArray = JSONUtils.getJSONArray(resultObject, "UserNewsArray", JSONUtils.EMPTY_JSONARRAY);
		//RecommendNewsArray
		final JSONArray recommendNewsArray = JSONUtils.getJSONArray(resultObject, "RecommendNewsArray", JSONUtils.EMPTY_JSONARRAY);
		
		TimelineAdInfo timelineAdInfo = new TimelineAdInfo(resultObject);
		
		ArrayList<TimelineAdapterBean> timelineBeans = new ArrayList<TimelineAdapterBean>(TimelineAdapterBean.parseList(getMainActivity(), userNewsArray, timelineAdInfo, true));
		
		for(TimelineAdapterBean timelineAdapterBean : timelineBeans){
			// An id of -1 or 0 counts as missing, and the bean's own mId is used instead.
			if(timelineAdapterBean.mNewsId == -1 || timelineAdapterBean.mNewsId == 0L){
				timelineAdapterBean.mNewsId = timelineAdapterBean.mId;
			}
		}
		if(JSONUtils.isNotEmpty(recommendNewsArray)){
			TimelineAdapterBean timelineAdapterBean = null;
			JSONObject jsonObject = null;
			for(int i = 0;i < recommendNewsArray.length(); i++){
				jsonObject = recommendNewsArray.getJSONObject(i);
				// promoteType 1 becomes a product update row (view type 35) and 2 becomes a
				// purchase row (view type 34); any other type is skipped.
				int promoteType = JSONUtils.getInt(jsonObject, "promoteType", 0);
				int insertPosition = JSONUtils.getInt(jsonObject, "insertPosition", 0);
				switch (promoteType) {
				case 1:
					timelineAdapterBean = new TimelineAdapterBean();
					timelineAdapterBean.releaseProductDynamic = ProductUpdateTrend.fromProduct(timelineAdapterBean, getMainActivity(), jsonObject);
					timelineAdapterBean.mViewType = 35;
					
					// The bound uses the current size, which grows with each insert. With 5 beans,
					// insertPosition 3 inserts at index 3, and the list becomes 6 long.
					// insertPosition 0 or 9 puts the item at the front instead.
					if(insertPosition > 0 && insertPosition <= timelineBeans.size()){
						timelineBeans.add(insertPosition, timelineAdapterBean);
					}else {
						timelineBeans.add(0, timelineAdapterBean);
					}
					break;
				case 2:
					timelineAdapterBean = new TimelineAdapterBean();
					timelineAdapterBean.mPurchaseAdapterBean = new PurchaseAdapterBean(jsonObject, 0);
					timelineAdapterBean.mViewType = 34;
					
					if(insertPosition > 0 && insertPosition <= timelineBeans.size()){
						timelineBeans.add(insertPosition, timelineAdapterBean);
					}else {
						timelineBeans.add(0, timelineAdapterBean);
					}
					break;
				default:
					break;
				}
			}
		}
		
		return timelineBeans;
	}
	
	/** 广告条加载 */
	private final ServiceCallback<ApiResponse> adLoadCallback = new JsonCallback() {

		MarketAdBeans adBeans = null;
		
		public void handleResponse(ApiResponse response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
			adBeans = new MarketAdBeans(response.data);
			mHandler.post(this);
		}

		@Override
		public void run() {
			if (adBeans != null && !adBeans.isEmpty()) {
				// The gallery is sized from the first ad's picture dimensions.
				topAdsGallery.init(TimelineListV213Activity.this, adBeans.first().picWidth, adBeans.first().picHeight);
				topAdsGallery.setPlaceholderImage(R.drawable.cpp_bg2);
				topAdsGallery.setImageUrls(adBeans);
				topAdsGallery.startScroll();
				
				int width = topAdsGallery.getWidth();
				int height = topAdsGallery.getHeight();
				
				if(width <= 0 || height <= 0){
					// A measure spec of 0 means UNSPECIFIED with size 0, so the gallery reports
					// its natural size before the first layout pass.
					topAdsGallery.measure(0, 0);//先主动触发计算而不用等measure和draw后触发
				}
				
				width = width <= 0 ? topAdsGallery.getMeasuredWidth() : width;
				height = height <= 0 ? topAdsGallery.getMeasuredHeight() : height;
				
				// Registers the gallery as the pull-to-refresh top header using the sizes measured
				// above.
				mPtrFrameLayout.setTopHeader(topAdsGallery, width, height);
			} else {
				topAdsGallery.removeAllViews();
			}
			// 加载行业专题
			getAppService().loadIndustrySpecials(1, industryUniteCode, specialLoadCallback);
		}

		@Override
		public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo)
				throws Exception {
			this.handleResponse((ApiResponse)result, responseInfo);
		}
	};
	
	/**
	 * Inserts special topic rows into the list already shown. Each special's mPosition is treated
	 * as 1-based. Rows of view type 40 or 41 are never displaced.
	 */
	private final JsonCallback<ApiResponse> specialLoadCallback = new JsonCallback() {
		
		public void handleResponse(final ApiResponse response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
			if(response.isSuccess() && JSONUtils.isNotEmpty(response.data)){
				ArrayList<SpecialBean> specialBeanList = SpecialBean.parseList(getMainActivity(), response.data);
				if(specialBeanList != null && specialBeanList.size() > 0){
					for(SpecialBean special : specialBeanList){
						// When the item at index 1 is type 40 or 41, every special moves down one
						// place. For example, mPosition 3 becomes 4, which gives index 3.
						if(timelineAdapter.getCount() > 1 &&
								(timelineAdapter.getItemViewType(1) == 40 ||
								 timelineAdapter.getItemViewType(1) == 41)){
							special.mPosition = special.mPosition + 1;
						}
						// Converts to a 0-based index; an mPosition of 0 or below is used as it
						// is.
						final int position = special.mPosition >= 1 ? special.mPosition-1 : special.mPosition;
						int viewType = timelineAdapter.getItemViewType(position);
						if(viewType != 40 &&
						   viewType != 41){
							final TimelineAdapterBean item;
							// Special type 3 becomes view type 43 and type 2 becomes view type 44;
							// any other type is skipped.
							if(special.mSpecialType == 3){
								item = new TimelineAdapterBean(43, special);
							}else if(special.mSpecialType == 2){
								item = new TimelineAdapterBean(44, special);
							}else {
								continue;
							}
							// Each insert is posted on its own, so every index is worked out
							// against the adapter as it was before any insert in this batch ran.
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									// An index past the end appends the row instead of inserting
									// it.
									if(position < timelineAdapter.getItems().size()){
										timelineAdapter.insert(position, item);
									}else {
										timelineAdapter.add(item);
									}
									timelineAdapter.notifyDataSetChanged();
								}
							});
						}
					}
				}
			}
		}
		
		@Override
		public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
			this.handleResponse((ApiResponse)result, responseInfo);
		}
		
	};
	
	@Override
	public void loadData(boolean isPullRefresh) {
		// The chosen code is saved on the user as dynamicIndustry before each load.
		this.isPullRefresh = isPullRefresh;
		getCurrentUser().dynamicIndustry = industryUniteCode;
		getCurrentUser().save();
		
		if(isPullRefresh){
			// Posted because loadData may be called off the main thread.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					publishTimelineButton.setVisibility(View.GONE);
				}
			});
		}
		prepareForLaunchData(isPullRefresh);
		
		// When a refresh starts with an empty adapter and an incomplete profile, the
		// complete-profile card is shown first. The load then starts from the main thread. On
		// refresh, run clears the adapter, so the card does not appear twice.
		if(isPullRefresh && timelineAdapter.isEmpty() && (StringUtils.isEmpty(getCurrentUser().company) || StringUtils.isEmpty(getCurrentUser().job))){
			
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					timelineAdapter.clear();
					timelineAdapter.add(TimelineAdapterBean.createCompleteProfileBean());
					timelineAdapter.notifyDataSetChanged();
					
					loadTimelineData();
				}
			});
		}else {
			loadTimelineData();
		}
		
	}
	
	/**
	 * Shows the industry name, highlighted in the hint text, and refreshes only when the code
	 * really changes. A previous null counts as a change, which onCreate relies on.
	 */
	public final void setIndustryCode(String industryCode) {
		String oldCode = industryUniteCode;
		this.industryUniteCode = industryCode;
		IndustryUniteCode industryUniteCodeObj = UserIndustryConstant.getIndustryUniteCode(industryUniteCode);
		// A code that has no lookup entry shows the all-industry text.
		String industryName = industryUniteCodeObj != null ? industryUniteCodeObj.name : getString(R.string.text_all_industry);
		String industryHint = getString(R.string.text_you_visit_n_industry_timeline, industryName);
		SpannableString sHintString = new SpannableString(industryHint);
		int start = industryHint.indexOf(industryName);
		// The span covers the first place the name appears in the hint; for a name of length 2
		// found at index 4, the span is 4 to 6.
		int end = start + industryName.length();
		sHintString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.trend_name_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		industryNameText.setText(sHintString);
		
		if(oldCode == null || !oldCode.equals(industryCode)){
			postRefresh();
		}
	}
	
	/**
	 * 跳转到发布动态
	 */
	private final void openPublishDynamic() {
		AnalyticsTracker.onEvent(TimelineListV213Activity.this, "ActionTimelineUGC", "发布动态");

		AnalyticsTracker.onEvent(TimelineListV213Activity.this, "PublishedUGC", "首页发布动态");
		AnalyticsTracker.onEvent(TimelineListV213Activity.this, "Publisheddynamicclick", "发布动态点击");
		
		AnalyticsTracker.onEvent(TimelineListV213Activity.this, "HP_DynamicList_PublishDynamic_v1635", "首页_人脉动态_点击发布动态");

		Intent startPublishDailyDynamicActivity = new Intent(TimelineListV213Activity.this,	PublishDailyDynamicActivity.class);
		startPublishDailyDynamicActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startSlideUpActivity(startPublishDailyDynamicActivity);
		
		AnalyticsTracker.onEvent(getMainActivity(), "Hp_DynamicButtonClick_V173", "首页_点击左下角发布动态按钮");
	}
	
	/**
	 * 刷新消息未读角标
	 */
	public final void refreshMessageBadge() {
		int rootMessageCount = getMessageCentre().getUnreadCount();
		if (getNavigationBarHelper().messageCountText != null) {
			getNavigationBarHelper().messageCountText.setText(CommonUtils.formatBadgeCount(rootMessageCount));
			getNavigationBarHelper().messageCountText.setVisibility(rootMessageCount > 0 ? View.VISIBLE : View.GONE);
			if (getNavigationBarHelper().messageDotView != null) {
				getNavigationBarHelper().messageDotView.setVisibility(getMessageCentre().getNewNoticeCount() > 0
						&& rootMessageCount <= 0 ? View.VISIBLE : View.GONE);
			}
		}
	}
	
	@SuppressWarnings({ "unchecked" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ArrayList<IndustryUniteCode> personIUCodes = MultiAppConfigInfo.getPersonIUCodes();
		
		// The layout is set before super.onCreate, and the list adapter is built after it.
		setContentView(R.layout.activity_timeline_v213);
		
		contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
		
		super.onCreate(savedInstanceState);
		
		timelineAdapter = new FriendTimelineAdapter(this,getListView());
		
		// Starts from MainActivity's person code; the rules below may replace it.
		industryUniteCode = MainActivity.personIuCode;
		
		// With an app id above 0 the code must be one of the person market codes. With several,
		// MainActivity's code is kept if listed and the first is used otherwise. With one, that
		// code is used; with none, MainActivity's code is kept.
		if (App20Utils.getCurrentAppId() > 0) {
			if (personIUCodes.size() > 1) {
				//多市场
				boolean isExist = false;
				for (IndustryUniteCode indus : personIUCodes) {
					if (indus.iuCode.equals(industryUniteCode)) {
						isExist = true;
						break;
					}
				}
				//主页注册码不在集合内取集合的第一个
				if (!isExist) {
					industryUniteCode = personIUCodes.get(0).iuCode;
				}
			}else if(!personIUCodes.isEmpty()){
				//只有1个市场
				industryUniteCode = personIUCodes.get(0).iuCode;
			}
		}
		
		// Headers are added before setListAdapter, since older ListView versions reject
		// addHeaderView once an adapter is set.
		timelineTopHeadView = getLayoutInflater().inflate(R.layout.item_timeline_top_head_v213, null, false);
		getListView().addHeaderView(timelineTopHeadView);
		
		// Injects the annotated fields and the OnClick handlers from the header view.
		ViewUtils.inject(this, timelineTopHeadView);
		
		industryHeaderView = getLayoutInflater().inflate(R.layout.item_timeline_v2_top_head_indu_view, null);
		industryHeaderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		industryNameText = (TextView) industryHeaderView.findViewById(R.id.text1);
		industryCountText = (TextView) industryHeaderView.findViewById(R.id.text2);
		// Clearing the field first makes setIndustryCode see a change, so the first load is
		// started through postRefresh.
		String initialIndustryCode = industryUniteCode;
		industryUniteCode = null;
		setIndustryCode(initialIndustryCode);
		industryHeaderView.setOnClickListener(industryClickListener);
		
		// Only list type 0 gets the sticky industry bar.
		if(getListType() == 0){
			setStickyListHeadView(industryHeaderView);
		}
		// With a positive app id, the bar is removed when there is at most one market code. When
		// there are several, its click goes to the helper's market listener instead of the filter
		// screen.
		if (App20Utils.getCurrentAppId() > 0) {
			if (personIUCodes.size() <= 1) {
				super.removeStickyListHeadView(industryHeaderView);
			}else{
				industryHeaderView.setOnClickListener(getActivityHelper().industryMarketClickListener);
			}
		}
		setListAdapter(timelineAdapter);
		// Row, avatar and action clicks are handled by the activity helper.
		getListView().setOnItemClickListener(getActivityHelper().timelineItemClickListener);
		timelineAdapter.avatarClickListener = getActivityHelper().avatarClickListener;
		timelineAdapter.actionClickListener = getActivityHelper().actionClickListener;
		
		setOnScrollListener(scrollListener);

		// Both start hidden; the scroll listener decides when they appear.
		publishTimelineButton.setVisibility(View.GONE);
		publishTipsView.setVisibility(View.GONE);
		
		navUserIcon.setOnClickListener(businessCardClickListener);
		
		getNavigationBarHelper().leftLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightButton.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightButton.setImageResource(R.drawable.nav_control_message_centre);
		getNavigationBarHelper().rightButton.setOnClickListener(messageCentreClickListener);
		
		getNavigationBarHelper().rightSecondButton.setVisibility(View.GONE);
	}
	
	/**
	 * Opens search with type -1.
	 */
	@OnClick(2131558858)
	public void navTopSearchLayoutClick(View view){
		Intent startSearchActivityIntent = new Intent(this, AdvancedPeopleOrGroupOrProductSearchActivity.class);
		startSearchActivityIntent.putExtra("extra_type_search", -1);
		startActivity(startSearchActivityIntent);
	}
	
	/**
	 * Each case opens a screen and records a tracking event. The header publish tab and the
	 * floating button share one case.
	 */
	@OnClick({R.id.top_tab1, R.id.top_tab2, R.id.top_tab3, R.id.top_tab4,
		R.id.top_tab5, R.id.top_tab6, R.id.top_tab7, R.id.top_tab8, R.id.top_news,
		R.id.publish_timeline})
	public void topGridItemClick(View view){
		switch (view.getId()) {
		case R.id.top_tab1:
			Intent startMayKnowUserListActivityIntent = new Intent(getMainActivity(), MayKnowUserListActivity.class);
			startActivity(startMayKnowUserListActivityIntent);
			
			getAppService().trackEvent("click_home_zhaorenmai", "点击首页找人脉", 0, 0, 0, null, null);
			break;
		case R.id.top_tab2:
			Intent startPublishPurchaseActivityIntent = new Intent(getMainActivity(), PublishPurchaseActivity.class);
			startPublishPurchaseActivityIntent.putExtra("extra_BooleanIsSpecialTopicOnly", true);
			startActivity(startPublishPurchaseActivityIntent);
			
			getAppService().trackEvent("click_home_fabucaigoou", "点击首页发布采购", 0, 0, 0, null, null);
			break;
		case R.id.top_tab3:
			// Users whose company or job is empty are sent to fill in their details before posting
			// goods.
			if(StringUtils.isEmpty(getCurrentUser().company) || StringUtils.isEmpty(getCurrentUser().job)){
				Intent startWantSaleBeforeEditMyInfoActivityIntent = new Intent(getMainActivity(), WantSaleBeforeEditMyInfoActivity.class);
				startWantSaleBeforeEditMyInfoActivityIntent.putExtra("Base_Extra_Is_Index", true);
				startActivity(startWantSaleBeforeEditMyInfoActivityIntent);
			}else {
				Intent startPublishGoodsActivityIntent = new Intent(getMainActivity(), ProductEditActivityV2.class);
				startPublishGoodsActivityIntent.putExtra("Base_Extra_Is_Index", true);
				startActivity(startPublishGoodsActivityIntent);
			}
			
			getAppService().trackEvent("click_home_shangxinhuo", "点击首页上新货", 0, 0, 0, null, null);
			break;
		case R.id.top_tab4:
			boolean isHaveSpecialTopic = false;
			// Null entries in the cached industry collection are skipped; one entry with a special
			// topic count above 0 is enough.
			for(IndustryUniteCodeNew industryUniteCodeNew : ProductIndustryConstantNew.getFirstIndustryCollection()){
				if (industryUniteCodeNew != null) {
					if (industryUniteCodeNew.specialTopicCount > 0) {
						isHaveSpecialTopic = true;
						break;
					}
				}
			}
			if (isHaveSpecialTopic) {
				Intent startProductLineNewActivityIntent = new Intent(getMainActivity(), ProductLineNewActivity.class);
				startProductLineNewActivityIntent.putExtra("extra_BooleanIsSpecialTopicOnly", true);
				startActivity(startProductLineNewActivityIntent);
				getAppService().trackEvent("click_home_woyaodaili", "点击首页我要代理", 0, 0, 0, null, null);
			}else {
				// When nothing is cached, the industries are fetched and the collection is read
				// again after a successful response. If a topic is then found, the callback posts
				// itself so run opens the screen on the main thread; otherwise a message is shown.
				getAppService().loadProductIndustries(new JsonCallback() {
					
					public void handleResponse(ApiResponse response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
						if(response.isSuccess()){
							// No screen opens and no message is shown once the activity is
							// finishing.
							if(!isFinishing()){
								boolean isHaveSpecialTopic = false;
								for(IndustryUniteCodeNew industryUniteCodeNew : ProductIndustryConstantNew.getFirstIndustryCollection()){
									if (industryUniteCodeNew != null) {
										if (industryUniteCodeNew.specialTopicCount > 0) {
											isHaveSpecialTopic = true;
											break;
										}
									}
								}
								if (isHaveSpecialTopic) {
									mHandler.post(this);
								}else {
									getActivityHelper().showResponseMessage(response, "暂无代理商品，请稍后");
								}
							}
						}else {
							getActivityHelper().showResponseFailure(response, R.string.text_load_failure);
						}
					}
					
					@Override
					public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
						this.handleResponse((ApiResponse)result, responseInfo);
					}
					
					@Override
					public void run() {
						Intent startProductLineNewActivityIntent = new Intent(getMainActivity(), ProductLineNewActivity.class);
						startProductLineNewActivityIntent.putExtra("extra_BooleanIsSpecialTopicOnly", true);
						startActivity(startProductLineNewActivityIntent);
						getAppService().trackEvent("click_home_woyaodaili", "点击首页我要代理", 0, 0, 0, null, null);
					}
					
					@Override
					public void onError(Exception e) {
						getActivityHelper().handleError(e);
					}
				});
			}
			break;
		case R.id.top_news:
			Intent startIndustryNewsTimeLineActivityIntent = new Intent(getMainActivity(), IndustryNewsTimeLineActivity.class);
			startIndustryNewsTimeLineActivityIntent.putExtra("extra_person_iucode", industryUniteCode);
			startActivity(startIndustryNewsTimeLineActivityIntent);
			
			getAppService().trackEvent("click_home_zixunlunbo", "点击首页资讯轮播", 0, 0, 0, null, null);
			AnalyticsTracker.onEvent(getMainActivity(), "Click_shouye_hangyezixun", "首页内行业资讯点击");
			AnalyticsTracker.onEvent(getMainActivity(), "HP_NewsListClick_v1635", "首页_点击行业资讯tab");
			break;
		case R.id.top_tab5:
		case R.id.publish_timeline:
			openPublishDynamic();
			
			getAppService().trackEvent("click_home_fabudongtai", "点击首页发布动态", 0, 0, 0, null, null);
			break;
		case R.id.top_tab6:
			Intent startNameCardListActivityIntent = new Intent(getMainActivity(), NameCardListActivity.class);
			startActivity(startNameCardListActivityIntent);
			
			AnalyticsTracker.onEvent(getMainActivity(), "Me_CardClick_v1635", "我的名片夹点击");
			
			getAppService().trackEvent("click_home_mingpianjia", "点击首页名片夹", 0, 0, 0, null, null);
			break;
		case R.id.top_tab7:
			// Falls back to the user's own person code when the current code has no lookup entry.
			// Without a parent code no screen opens, but the event is still tracked.
			IndustryUniteCode iuCode = UserIndustryConstant.getIndustryUniteCode(industryUniteCode);
			if(iuCode == null){
				iuCode = UserIndustryConstant.getIndustryUniteCode(getCurrentUser().personIUCode);
			}
			if(iuCode != null && StringUtils.isNotEmpty(iuCode.parentIUCode)){
				Intent startMeetingListV20ActivityIntent = new Intent(getMainActivity(), MeetingListV213Activity.class);
				startMeetingListV20ActivityIntent.putExtra("extra_stringFirstIndustryUniteCode", iuCode.parentIUCode);
				startMeetingListV20ActivityIntent.putExtra("extra_intMeetingType", 0);
				startActivity(startMeetingListV20ActivityIntent);
			}
			
			getAppService().trackEvent("click_home_zhanhui", "点击首页行业展会", 0, 0, 0, null, null);
			break;
		case R.id.top_tab8:
			startActivity(new Intent(getMainActivity(),
					AccuratePushServiceActivity.class).putExtra("extend_accurate_push_type", 0));
			
			getAppService().trackEvent("click_home_tuiguang", "点击首页推广服务", 0, 0, 0, null, null);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Saved from the last DynamicPublishEvent and read later by the ShareEvent handler.
	 */
	protected String publishShareTitle, publishShareExtra;
	protected int publishShareType;
	
	/**
	 * Removes the first row whose mId equals the deleted bean's mId, then stops scanning.
	 */
	public void onEventMainThread(TimelineDeleteEvent deleteEvent){
		if(deleteEvent != null && deleteEvent.timelineBean != null && timelineAdapter != null) {
			int itemCount = timelineAdapter.getCount();
			for(int i=0; i < itemCount; i++ ){
				TimelineAdapterBean tempBean = (TimelineAdapterBean) timelineAdapter.getBean(i);
				if(tempBean.mId == deleteEvent.timelineBean.mId) {
					timelineAdapter.remove(tempBean);
					timelineAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}
	
	/**
	 * The list refreshes only when the user's person code equals the industry shown. Dialogs
	 * appear only for events raised from this class: PublishDialog when the event is not silent
	 * and needs sharing or syncing, and the success dialog otherwise.
	 */
	public void onEventMainThread(DynamicPublishEvent dynamicEvent) {
		if(dynamicEvent != null){
			if(StringUtils.isNotEmpty(getCurrentUser().personIUCode) && getCurrentUser().personIUCode.equals(industryUniteCode)){
				postRefresh();
			}

			publishShareTitle = dynamicEvent.shareTitle;
			publishShareType = dynamicEvent.shareType;
			publishShareExtra = dynamicEvent.shareExtra;
			
			if(dynamicEvent.fromClassName.equals(getClass().getName())){
				if(!dynamicEvent.isSilent && (dynamicEvent.needShareDialog || dynamicEvent.needSyncDialog)){
					new PublishDialog(this, dynamicEvent).show();
				}else {
					PublishShareHelper publishShareHelper = new PublishShareHelper(this, getMainActivity()).setShareInfo("publish",
							dynamicEvent.shareTitle,
							dynamicEvent.shareType,
							dynamicEvent.dynamicId,
							dynamicEvent.shareExtra);
					PublishSuccessDialog dialog = new PublishSuccessDialog(getMainActivity()).setMessages(
							getString(R.string.text_timeline_publish_success),
							getString(R.string.text_publish_dynamic_success_hint_1),
							getString(R.string.text_publish_dynamic_success_hint_2)).setShareHelper(publishShareHelper);
					dialog.show();
				}
			}
		}
	}
	
	/**
	 * Exact class identity is compared, so an event tagged with any other class, subclass
	 * included, is ignored.
	 */
	public void onEventMainThread(ShareEvent shareEvent) {
		if(shareEvent != null && shareEvent.fromClass != null && shareEvent.fromClass == getClass()){
			getThirdPartShareTools().shareDynamicToLinkedIn("publish", publishShareTitle, publishShareType, publishShareExtra, getCurrentUser().uid, null);
		}
	}
	
	/**
	 * The event's code is only checked to be non-empty; the user's personIUCode is what gets
	 * applied.
	 */
	public void onEventMainThread(PersonIndustryEvent personIndustryEvent){
		if(personIndustryEvent != null && StringUtils.isNotEmpty(personIndustryEvent.iuCode)){
			setIndustryCode(getCurrentUser().personIUCode);
		}
	}
	
	/**
	 * Type 8 reloads the list (list type 0 only). An IndustryUniteCode sent by this activity
	 * switches the industry. Type 14 aimed at this class shows the success dialog for putting a
	 * post on top.
	 */
	public void onEventMainThread(ActionEvent actionEvent){
		if(actionEvent != null){
			if(actionEvent.type == 8 && getListType() == 0){
				loadTimelineData();
			}
			if(actionEvent.source == this && actionEvent.data instanceof IndustryUniteCode){
				setIndustryCode(((IndustryUniteCode)actionEvent.data).iuCode);
			}
			
			if(actionEvent != null && actionEvent.type == 14){
				if(actionEvent.targetClassName != null && actionEvent.targetClassName.equals(getClass().getName())){
					if(actionEvent.data != null && actionEvent.data instanceof DynamicPublishEvent){
						DynamicPublishEvent dynamicEvent = (DynamicPublishEvent) actionEvent.data;
						PublishShareHelper publishShareHelper = new PublishShareHelper(this, getMainActivity()).setShareInfo("publish",
								dynamicEvent.shareTitle,
								dynamicEvent.shareType,
								dynamicEvent.dynamicId,
								dynamicEvent.shareExtra);
						PublishSuccessDialog dialog = new PublishSuccessDialog(getMainActivity()).setMessages(
								getString(R.string.text_timeline_publish_top_it_success),
								getString(R.string.text_publish_dynamic_success_hint_3),
								getString(R.string.text_publish_dynamic_success_hint_2)).setShareHelper(publishShareHelper);
						dialog.show();
					}
				}
			}
		}
	}
	
	public void onEventMainThread(IndustryChangeEvent industryChangeEvent) {
		// Only changes raised from these five screens are followed. Applying a different,
		// non-empty code refreshes the list through setIndustryCode.
		if (industryChangeEvent != null && (IndustryTimelineActivity.class.getName().equals(industryChangeEvent.fromClassName) || TimelineListV213Activity.class.getName().equals(industryChangeEvent.fromClassName) || IndustryNewsTimeLineActivity.class.getName().equals(industryChangeEvent.fromClassName) || IndustryUserListActivity.class.getName().equals(industryChangeEvent.fromClassName) || ProductLineNewActivity.class.getName().equals(industryChangeEvent.fromClassName))) {
			if(StringUtils.isNotEmpty(industryChangeEvent.iuCode) && !industryChangeEvent.iuCode.equals(industryUniteCode)){
				setIndustryCode(industryChangeEvent.iuCode);
			}
		}
	}
	
	/**消息刷新通知*/
	public void onEventMainThread(MessageCountEvent messageCountEvent) {
		if (messageCountEvent != null) {
			refreshMessageBadge();
		}
	}
	
    /**
     * Pairs article names two to a banner item. For example, 5 named articles give 2 items (1 with
     * 2, 3 with 4), and the fifth is dropped. Empty names are skipped without breaking the
     * pairing.
     */
    private final ServiceCallback<JSONObject> topNewsLoadCallback = new JsonCallback() {
    	
    	ArrayList<TimelineTopNewsAdapterBean> topNews = new ArrayList<TimelineTopNewsAdapterBean>();
		
		public void handleResponse(JSONObject response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
			JSONObject resultObject = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
			JSONArray topNewsArray = JSONUtils.getJSONArray(resultObject, "links", JSONUtils.EMPTY_JSONARRAY);
			
			final ArrayList<TimelineTopNewsAdapterBean> newTopNews = new ArrayList<TimelineTopNewsAdapterBean>();
			TimelineTopNewsAdapterBean bean = null;
			for(IndustryNewsAdapterBean industryNewsAdapterBean : IndustryNewsAdapterBean.parseList(topNewsArray)){
				if(StringUtils.isNotEmpty(industryNewsAdapterBean.articleName)){
					if(bean == null){
						bean = new TimelineTopNewsAdapterBean();
						bean.mText1 = industryNewsAdapterBean.articleName;
					}else {
						bean.mText2 = industryNewsAdapterBean.articleName;
						newTopNews.add(bean);
						bean = null;
					}
				}
			}
			
			// A new list is assigned instead of filling the old one, so the list already handed to
			// the adapter is not changed in place by a later response.
			topNews = newTopNews;
			mHandler.post(this);
		}

		@Override
		public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
			this.handleResponse((JSONObject)result, responseInfo);
		}

		@Override
		public void onError(Exception e) {
			// On error the banner is applied again from the last list kept.
			mHandler.post(this);
		}

		@Override
		public void run() {
			boolean isFirstLoad = false;
			if(topNewsAdapter == null){
				topNewsAdapter = new TimelineTopNewsAdapter(topNews);
				bannerNewsView.setAdapter(topNewsAdapter);
				isFirstLoad = true;
			}else {
				topNewsAdapter.setData(topNews);
			}
			
			// The banner stops before its data is applied. It rotates again only when there are at
			// least 2 entries, starting at once the first time and through start afterwards.
			bannerNewsView.stop();
			topNewsView.setVisibility(topNewsAdapter.isEmpty() ? View.GONE : View.VISIBLE);
			if(!topNewsAdapter.isEmpty() && topNewsAdapter.getCount() >= 2){
				if(isFirstLoad){
					bannerNewsView.startNow();
				}else {
					bannerNewsView.start();
				}
			}
		}
	};
	
	@Override
	public Activity getMainActivity() {
		return getPowerMainActivity();
	}
	
	@Override
	protected boolean isNeedRefreshHeaderView() {
		return true;
	}
	
	@Override
	protected boolean isNeedEmptyViewIfAdapterDataIsEmptyAndNetworkError() {
		return true;
	}
	
	@Override
	protected View getDefaultNetworkErrorEmptyView() {
		View theView = super.getDefaultNetworkErrorEmptyView();
		
		return theView;
	}
	
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Refreshes the avatar and the message badge each time the screen returns. A pending
	 * quick-bind sync runs on the service's background thread.
	 */
	protected void onResume() {
		super.onResume();
		
		postNavControlsInvalidate();
		
		if (getCurrentUser().__quickBindLinkedInIdNeedSync) {
			getAppService().runOnBackstageThread(new Runnable() {
				
				@Override
				public void run() {
					getActivityHelper().syncQuickBindLinkedIn(false);
				}
			});
		}
		
        refreshMessageBadge();
	}
	
	public final void postNavControlsInvalidate() {
		// The avatar URL is built from the user's uid and avatar value.
		FrescoUtils.setImageUrl(navUserIcon, AvatarUrls.getAvatarUrl(getCurrentUser().uid, getCurrentUser().avatar));
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result of the industry filter started by industryClickListener; a new code triggers a
		// refresh.
		if (requestCode == 212) {// 分类
			if(resultCode == Activity.RESULT_OK){
				String industryUnionCode = data.getStringExtra("result_industryUnionCode");
				setIndustryCode(industryUnionCode);
			}
		} else if (requestCode == 198 && resultCode == RESULT_OK && data != null) {
			long stuffUid = data.getLongExtra(UserProfileActivity.uidExtraKey, 0L);
			if (stuffUid != 0L) {
				timelineAdapter.removeByUid(stuffUid);
				timelineAdapter.notifyDataSetChanged();
			}
		}
	}

}
