/*
 * Shows the home feed as a list. loadData starts a feed request, and its callback parses the
 * response into timelineItems. refreshUiTask then lays those rows, header rows and three
 * recommendation sections into the shared adapter on the UI thread. The loadingMore flag set by
 * loadData picks the path: when true, the callback may add a placeholder and cache the response,
 * and the UI task rebuilds the adapter from scratch; when false, it appends to what is shown and
 * trims old rows. Top banners, the tab bar and the message badge are wired in onCreate and
 * onResume, and their visibility follows the user's profile and per-user preferences.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AdapterHtmlConfig;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.adapterbean.timeline.ProductUpdateTrend;
import com.bellatro.client.android.adapterbean.timeline.RecommendFriendsObject;
import com.bellatro.client.android.adapterbean.timeline.TimelineAdapterBean;
import com.bellatro.client.android.adapterbean.timeline.TimelineAdInfo;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.entity.constant.UserSharedPrefferencesConstant;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.jmessage.chat.app.ChatListActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FriendTrendsListActivity extends AbstractListActivity {

	/**
	 * Per-user preferences loaded in onCreate for the current uid; the banner handlers change it
	 * and save it back under the same uid, and refreshUiTask reads it.
	 */
	private UserSharedPrefferencesConstant userPrefs;
	/**
	 * Copied from loadData's argument and read by the feed callback, reloadFirstPage and
	 * refreshUiTask to choose between rebuilding the list and appending to it, so it must be set
	 * before a request starts.
	 */
	private boolean loadingMore;

	private AdapterHtmlConfig friendTrendsAdapter;
	/**
	 * Header row (view type 18) placed before the feed's first rows and again between the sections
	 * and the remaining feed; the same instance can sit in the adapter twice.
	 */
	private TimelineAdapterBean friendTrendsPromo;
	/**
	 * Each of these three headers is given to one RecommendSection and compared there by identity
	 * to pick the section type.
	 */
	private TimelineAdapterBean friendRecommendPromo;
	private TimelineAdapterBean industryRecommendPromo;
	private TimelineAdapterBean cityRecommendPromo;
	private View mainTabBar;
	private View publishDynamicTab;
	private View secondTab;
	private View publishProductTab;

	private View topBanner1;
	private View topBanner2;
	private View topBanner3;

	/**
	 * Set by the feed callback's onComplete and cleared on a fresh load; banner 1 can only appear,
	 * and completion is only reported, while it is true.
	 */
	private boolean dataLoaded = false;
	private boolean friendsSectionDone = false;
	private boolean industrySectionDone = false;
	private boolean citySectionDone = false;

	/**
	 * Records whether friendTrendsPromo was placed after the sections, so the append path adds it
	 * at most once per rebuild.
	 */
	private boolean hasSectionItems = false;

	/**
	 * Posted after the feed or a section finishes; synchronized on this runnable so runs do not
	 * overlap. The three flags keep which sections had rows at the last rebuild and are read again
	 * by the append path.
	 */
	final Runnable refreshUiTask = new Runnable() {
		boolean friendsHasItems = false;
		boolean industryHasItems = false;
		boolean cityHasItems = false;

		@Override
		public synchronized void run() {
			if (loadingMore) {
				friendsHasItems = false;
				industryHasItems = false;
				cityHasItems = false;
				hasSectionItems = false;
				friendTrendsAdapter.clearItems();
				@SuppressWarnings("unchecked")
				ArrayList<TimelineAdapterBean> timelineItems = (ArrayList<TimelineAdapterBean>) FriendTrendsListActivity.this.timelineItems.clone();
				// Company-and-job check as judged by StringUtils.isNotEmpty; with it false and no
				// leading feed rows, only the feed list is shown and the sections are skipped.
				boolean isSpecialCompleted = StringUtils
						.isNotEmpty(getCurrentUser().company, getCurrentUser().job);

				// Leading rows that are not view type 17 are taken one or two at a time: the first
				// goes after friendTrendsPromo, a second may follow, and the rest wait until after
				// the sections.
				boolean isIndexTrendsData = !timelineItems.isEmpty()
						&& timelineItems.get(0).mViewType != 17;
				boolean isPopularTrendsData;
				if (isIndexTrendsData) {
					friendTrendsAdapter.addItem(friendTrendsPromo);
					friendTrendsAdapter.addItem(timelineItems.remove(0));
					isPopularTrendsData = !timelineItems.isEmpty()
							&& timelineItems.get(0).mViewType != 17;
				} else {
					isPopularTrendsData = isIndexTrendsData;
				}

				if (isPopularTrendsData) {
					friendTrendsAdapter.addItem(timelineItems.remove(0));
					isPopularTrendsData = !timelineItems.isEmpty()
							&& timelineItems.get(0).mViewType != 17;
				}

				//未完善个人信息
				if (!isIndexTrendsData && !isSpecialCompleted) {
					friendTrendsAdapter.appendItems(timelineItems);
				} else {
					// Sections go in the order industry, city, friends; each list holds its header
					// and one type-19 row, or nothing. Example: feed [A,B,C,D] with no type 17 and
					// only industry filled gives promo, A, B, industry header, industry row,
					// promo, C, D.
					industryHasItems = !industrySection.getItems().isEmpty();
					if (industryHasItems) {
						friendTrendsAdapter.appendItems(industrySection.getItems());
					}

					cityHasItems = !citySection.getItems().isEmpty();
					if (cityHasItems) {
						friendTrendsAdapter.appendItems(citySection.getItems());
					}

					friendsHasItems = !friendsSection.getItems().isEmpty();
					if (friendsHasItems) {
						friendTrendsAdapter.appendItems(friendsSection.getItems());
					}

					if (friendsHasItems || industryHasItems || cityHasItems) {
						if (isPopularTrendsData) {
							hasSectionItems = true;
							friendTrendsAdapter.addItem(friendTrendsPromo);
						}
					}

					// When no row is left after the taken ones, or the next one is view type 17,
					// the rest of the clone is not appended in this rebuild.
					if (isPopularTrendsData) {
						friendTrendsAdapter.appendItems(timelineItems);
					}
				}

				friendTrendsAdapter.notifyDataSetChanged();

				// Needs loaded data and a completion level under 5, then stays hidden for 600 *
				// 1000 ms, ten minutes, after the time stored when the user tapped or closed it.
				topBanner1.setVisibility(dataLoaded && getCurrentUser().getCompletionLevel() < 5 ? View.VISIBLE : View.GONE);
				if (System.currentTimeMillis() - userPrefs.mFriendTrendsTopBanner1ShownedTime <= 600 * 1000) {
					topBanner1.setVisibility(View.GONE);
				}
				topBanner2.setVisibility(View.GONE);
				// Follows StringUtils.isEmpty over supply, demand and recruit; its close button
				// only hides the view, so each rebuild evaluates it again.
				topBanner3.setVisibility(StringUtils
						.isEmpty(getCurrentUser().supply, getCurrentUser().demand, getCurrentUser().recruit) ?
						View.VISIBLE : View.GONE);
				// Banner 2 takes banner 1's place only while banner 1 is hidden and banner 2's
				// close flag is not saved.
				if (topBanner1.getVisibility() == View.GONE && !userPrefs.mFriendTrensTopBanner2IsShowned) {
					topBanner2.setVisibility(View.VISIBLE);
				}
			} else {
				if (dataLoaded && getCurrentUser().getCompletionLevel() >= 5) {
					topBanner1.setVisibility(View.GONE);
				}

				int lastItem = -1;
				// Caps the list: past 800 rows the oldest 400 go and lastItem becomes the new
				// count, the index where this pass's rows start. Example: 850 rows become 450, 20
				// new rows make 470, and the list is positioned at row 450.
				if (friendTrendsAdapter.getCount() > 800) {
					for (int i = 0; i < 400; i++) {
						friendTrendsAdapter.removeItem(0);
					}
					lastItem = friendTrendsAdapter.getCount();
				}

				// Adds the header once before appended feed rows when the last rebuild found
				// section rows but had not placed it.
				if ((friendsHasItems || industryHasItems || cityHasItems)
						&& !hasSectionItems && !timelineItems.isEmpty()) {
					friendTrendsAdapter.addItem(friendTrendsPromo);
					hasSectionItems = true;
				}

				// Appends the live field, not a copy.
				friendTrendsAdapter.appendItems(timelineItems);
				friendTrendsAdapter.notifyDataSetChanged();
				if (lastItem > 0 && lastItem < friendTrendsAdapter.getCount()) {
					getListView().setSelection(lastItem);
				}
			}

			// Only reports once the feed has completed and the base class still counts as loading,
			// so sections finishing before the feed on a fresh load report nothing.
			if (dataLoaded && isLoading()) {
				notifyLaunchDataCompleted(loadingMore, !noData);
			}
		}
	};

	/**
	 * Filled by the feed callback and drained by refreshUiTask and reloadFirstPage; it holds only
	 * the latest page.
	 */
	private final ArrayList<TimelineAdapterBean> timelineItems = new ArrayList<TimelineAdapterBean>();
	private boolean noData = false;
	/**
	 * Passed to loadFeed: onStart clears state, onFinish parses and may cache, onComplete marks
	 * data loaded and posts refreshUiTask, and onError reports failure without posting it.
	 */
	private final ServiceCallback<JSONObject> feedCallback = new JsonCallback() {
		private boolean hasItems;

		@Override
		public void onStart() {
			hasItems = false;
			noData = false;
			timelineItems.clear();
		}

		final void handleResponse(JSONObject resp) throws JSONException {
			// parse timeline items
			timelineItems.clear();
			timelineItems.addAll(parseTimelineItems(resp));
			noData = !timelineItems.isEmpty();
			synchronized (timelineItems) {
				hasItems = !timelineItems.isEmpty();
				// On a fresh load with an empty page and company or job missing, one placeholder
				// row is added so the rebuilt list is not empty.
				if (loadingMore && !hasItems
						&& (StringUtils.isEmpty(getCurrentUser().company) || StringUtils
								.isEmpty(getCurrentUser().job))) {
					timelineItems.add(TimelineAdapterBean.createPlaceholder());
				}

				// On an append, the adapter's current rows are passed with the new ones; on a
				// fresh load null is passed, and refreshUiTask clears the adapter on that path.
				TimelineAdapterBean.fillList(loadingMore ? null : (List) friendTrendsAdapter.getItemList(),
						timelineItems, 7);
			}
		}

		public void handleResult(JSONObject resp, ResponseInfo responseInfo) throws Exception {
			handleResponse(resp);
			// 更新缓存
			if (loadingMore && responseInfo.cacheable) {
				// Only a fresh-load page whose response is marked cacheable is stored, and the raw
				// content is saved, not the parsed rows.
				getFileDiskCacheHelper().saveToCache(".friendTrendsList", responseInfo.content);
			}
		}

		@Override
		public void onFinish(Object result, ResponseInfo responseInfo) throws Exception {
			handleResult((JSONObject) result, responseInfo);
		}

		@Override
		public void onComplete() {
			// Set before posting so the UI task sees it when deciding banner 1 and whether to
			// report completion.
			dataLoaded = true;
			mHandler.post(refreshUiTask);
		}

		@Override
		public void onError(Exception e) {
			noData = true;
			notifyLaunchDataFail(e);
		}
	};

	public FriendTrendsListActivity() {
	}

	// ----------------------

	@Override
	protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
		return false;
	}

	@Override
	protected boolean isDefaultLoadMore() {
		return true;
	}


	/**
	 * Shows a first page at once: off the UI thread it prepares a placeholder when company or job
	 * is empty, then on the UI thread it puts that into the cleared adapter, and only then
	 * requests the page.
	 */
	private void reloadFirstPage() {
		if (!loadingMore) return;

		getAppService().runOnBackstageThread(new Runnable() {
			@Override
			public void run() {
				timelineItems.clear();
				if (timelineItems.isEmpty() && (StringUtils.isEmpty(getCurrentUser().company)
						|| StringUtils.isEmpty(getCurrentUser().job))) {
					timelineItems.add(TimelineAdapterBean.createPlaceholder());
				}
				runOnUiThread(new Runnable() {
					// 回到主线程
					@Override
					public void run() {
						// 执行UI操作
						friendTrendsAdapter.clearItems();
						friendTrendsAdapter.appendItems(timelineItems);
						// Emptied after copying into the adapter so the request's rows start from
						// an empty list.
						timelineItems.clear();
						friendTrendsAdapter.notifyDataSetChanged();
						getAppService().loadFeed(getPage(loadingMore), 1, feedCallback);
					}
				});

			}
		});
	}

	@Override
	public void loadData(boolean loadingMore) {
		// Stored first, since the callback and UI task read the field, not the argument.
		this.loadingMore = loadingMore;
		prepareForLaunchData(loadingMore);

		if (loadingMore) {
			friendsSectionDone = false;
			industrySectionDone = false;
			citySectionDone = false;
			// A fresh load hides banner 1 and defers reporting until the feed's onComplete sets
			// dataLoaded again; the three section flags end this block as true.
			dataLoaded = false;

			friendsSectionDone = true;
			industrySectionDone = true;
			citySectionDone = true;
		}

		// An empty adapter on a fresh load goes through reloadFirstPage, which shows the
		// placeholder and then requests the same page.
		if (this.loadingMore && friendTrendsAdapter.isEmpty()) {
			reloadFirstPage();
		} else {
			getAppService().loadFeed(getPage(loadingMore), 1, feedCallback);
		}
	}

	// ----------------------

	public final class RecommendSection {
		/**
		 * After a load that yields users, this holds a header followed by one type-19 row; a load
		 * with no users leaves earlier rows in place.
		 */
		private final ArrayList<TimelineAdapterBean> items = new ArrayList<TimelineAdapterBean>();
		/**
		 * Run in onComplete before the UI task; onCreate passes runnables that set the section's
		 * done flag.
		 */
		private Runnable callback;
		private TimelineAdapterBean promoBean;

		public RecommendSection(Runnable callback, TimelineAdapterBean promoBean) {
			this.callback = callback;
			this.promoBean = promoBean;
		}

		public ArrayList<TimelineAdapterBean> getItems() {
			return items;
		}

		/**
		 * Raw response of the last load, kept before the Result object is unwrapped.
		 */
		public JSONObject lastResult;
		/**
		 * JSON callback that turns a user list into this section's rows, then runs the section
		 * callback and refreshUiTask on the UI thread.
		 */
		private final ServiceCallback<JSONObject> userLoader = new JsonCallback() {
			private final ArrayList<UserAdapterBean> users = new ArrayList<UserAdapterBean>();

			public void handleResponse(JSONObject result, ResponseInfo responseInfo) throws Exception {
				lastResult = result;
				result = JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT);

				// parse users
				JSONArray userArray = JSONUtils.getJSONArray(result, "userArray", JSONUtils.EMPTY_JSONARRAY);
				users.clear();
				users.addAll(UserAdapterBean.parseUsers(FriendTrendsListActivity.this, userArray, false));
				// Users are filtered by relation to the current user and then sorted before the
				// random trim, so the removals pick from the filtered list.
				List<UserAdapterBean> filteredUsers = UserAdapterBean.filterByRelation(getCurrentUser(), users);
				users.clear();
				users.addAll(filteredUsers);
				UserAdapterBean.sortUsers(null, users, 0);
				synchronized (items) {
					// Random removals leave at most five users, one per slot of
					// RecommendFriendsObject. Example: eight users lose three at random and the
					// five left fill slots 1 to 5 in list order; two users fill only slots 1 and
					// 2.
					Random random = new Random();
					while (users.size() > 5) {
						users.remove(random.nextInt(users.size()));
					}
					if (!users.isEmpty()) {
						items.clear();
						items.add(0, promoBean);
						TimelineAdapterBean adapterBean = new TimelineAdapterBean();
						adapterBean.mViewType = 19;
						adapterBean.mRecommendFriendsObject = new RecommendFriendsObject();
						if (users.size() > 0) {
							UserAdapterBean user = users.remove(0);
							adapterBean.mRecommendFriendsObject.uid1 = user.mUid;
							adapterBean.mRecommendFriendsObject.vAuth1 = user.mVAuth;
							adapterBean.mRecommendFriendsObject.member1 = user.mMember;
							adapterBean.mRecommendFriendsObject.chineseName1 = user.mChineseName;
						}
						if (users.size() > 0) {
							UserAdapterBean user = users.remove(0);
							adapterBean.mRecommendFriendsObject.uid2 = user.mUid;
							adapterBean.mRecommendFriendsObject.vAuth2 = user.mVAuth;
							adapterBean.mRecommendFriendsObject.member2 = user.mMember;
							adapterBean.mRecommendFriendsObject.chineseName2 = user.mChineseName;
						}
						if (users.size() > 0) {
							UserAdapterBean user = users.remove(0);
							adapterBean.mRecommendFriendsObject.uid3 = user.mUid;
							adapterBean.mRecommendFriendsObject.vAuth3 = user.mVAuth;
							adapterBean.mRecommendFriendsObject.member3 = user.mMember;
							adapterBean.mRecommendFriendsObject.chineseName3 = user.mChineseName;
						}
						if (users.size() > 0) {
							UserAdapterBean user = users.remove(0);
							adapterBean.mRecommendFriendsObject.uid4 = user.mUid;
							adapterBean.mRecommendFriendsObject.vAuth4 = user.mVAuth;
							adapterBean.mRecommendFriendsObject.member4 = user.mMember;
							adapterBean.mRecommendFriendsObject.chineseName4 = user.mChineseName;
						}
						if (users.size() > 0) {
							UserAdapterBean user = users.remove(0);
							adapterBean.mRecommendFriendsObject.uid5 = user.mUid;
							adapterBean.mRecommendFriendsObject.vAuth5 = user.mVAuth;
							adapterBean.mRecommendFriendsObject.member5 = user.mMember;
							adapterBean.mRecommendFriendsObject.chineseName5 = user.mChineseName;
						}

						// sectionType comes from which header this section was built with: 0
						// friends, 1 industry, 2 city; any other header leaves it unset here.
						if (promoBean == friendRecommendPromo) {
							adapterBean.mRecommendFriendsObject.sectionType = 0;
						} else if (promoBean == industryRecommendPromo) {
							adapterBean.mRecommendFriendsObject.sectionType = 1;
						} else if (promoBean == cityRecommendPromo) {
							adapterBean.mRecommendFriendsObject.sectionType = 2;
						}
						items.add(adapterBean);
						users.clear();
					}


				}
			}

			//--------------------------------------------

			@Override
			public void onComplete() {
				if (callback != null) {
					callback.run();
				}
				// Uses runOnUiThread because this callback may finish off the UI thread, while
				// refreshUiTask touches views.
				runOnUiThread(refreshUiTask);
			}

			@Override
			public void onFinish(Object result, ResponseInfo responseInfo) throws Exception {
				handleResponse((JSONObject) result, responseInfo);
			}
		};
	}

	/**
	 * Built in onCreate with the friend, industry and city headers; each rebuild reads their
	 * items.
	 */
	public RecommendSection friendsSection;

	public RecommendSection industrySection;

	public RecommendSection citySection;

	// ----------------------

	@Override
	public Activity getMainActivity() {
		// Returns the hosting activity, or this one when it is not embedded in another.
		return getParent() != null ? getParent() : this;
	}

	public void showTabBar() {
		mainTabBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Built in onCreate on the UI thread: message 0 hides the tab bar, 1 shows it, and other
	 * values are ignored.
	 */
	private Handler tabHandler = null;

	private void initTabBar() {
		mainTabBar = findViewById(R.id.lain_main_tab);
		publishDynamicTab = findViewById(R.id.lain_main_tab1);
		secondTab = findViewById(R.id.lain_main_tab2);
		publishProductTab = findViewById(R.id.lain_main_tab3);

		// Logs two analytics events and opens the post editor with FLAG_ACTIVITY_CLEAR_TOP, so an
		// instance already on the stack is reused and those above it are finished.
		publishDynamicTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				AnalyticsTracker.trackEvent(FriendTrendsListActivity.this, "ActionTimelineUGC", "发布动态");
				AnalyticsTracker.trackEvent(FriendTrendsListActivity.this, "PublishedUGC", "首页发布动态");
				Intent intent = new Intent();
				intent.setClass(FriendTrendsListActivity.this, PublishDailyDynamicActivity.class);
				intent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startSlideUpActivity(intent);
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		secondTab.setOnClickListener(getActivityHelper().secondTabClickListener);

		publishProductTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				AnalyticsTracker.trackEvent(FriendTrendsListActivity.this, "ActionTimelineUGC", "发布产品");
				AnalyticsTracker.trackEvent(FriendTrendsListActivity.this, "PublishedUGC", "首页发布产品");
				Intent intent = new Intent(FriendTrendsListActivity.this, MyProductsListActivity.class);
				intent.putExtra("extra_quickToOpenAddProduct", true);
				// Request code 221 ties this to onActivityResult, which refreshes the feed when
				// the products screen returns RESULT_OK.
				startActivityForResult(intent, 221);
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		mainTabBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds one page from the Result object. UserNewsArray rows, with ads from TimelineAdInfo,
	 * come first. Then each RecommendNewsArray entry becomes a product row (type 35) or a purchase
	 * row (type 34), and other promoteType values are skipped.
	 */
	final Collection<? extends TimelineAdapterBean> parseTimelineItems(JSONObject resp) throws JSONException {
		resp = JSONUtils.getJSONObject(resp, "Result", JSONUtils.EMPTY_JSONOBJECT);
		// parse index trends
		JSONArray newsList = JSONUtils.getJSONArray(resp, "UserNewsArray", JSONUtils.EMPTY_JSONARRAY);
		// parse recommend news
		JSONArray recommendNewsList = JSONUtils.getJSONArray(resp, "RecommendNewsArray", JSONUtils.EMPTY_JSONARRAY);

		// 添加广告
		final TimelineAdInfo adInfo = new TimelineAdInfo(resp);
		ArrayList<TimelineAdapterBean> items = new ArrayList<TimelineAdapterBean>(TimelineAdapterBean.parseList(getMainActivity(), newsList, adInfo, true));

		if (JSONUtils.isNotEmpty(recommendNewsList)) {
			for (int i = 0; i < recommendNewsList.length(); i++) {
				JSONObject recommendNewsItem = recommendNewsList.getJSONObject(i);
				int promoteType = JSONUtils.getInt(recommendNewsItem, "promoteType", 0);//0:无，1：产品，2：求购
				int insertPosition = JSONUtils.getInt(recommendNewsItem, "insertPosition", 0);//插入位置
				switch (promoteType) {
					case 1: {
						//产品
						TimelineAdapterBean adapterBean = new TimelineAdapterBean();
						adapterBean.releaseProductDynamic = ProductUpdateTrend.fromProduct(adapterBean, getMainActivity(), recommendNewsItem);
						adapterBean.mViewType = 35;
						// A position of 0 or less, or past the end, puts the row at the top.
						// Example: with 10 rows, 3 inserts at index 3 and 12 at index 0; each
						// insertion shifts the indexes of the entries that follow.
						if (insertPosition <= 0 || insertPosition > items.size()) {
							items.add(0, adapterBean);
						} else {
							items.add(insertPosition, adapterBean);
						}
						break;
					}
					case 2: {
						//求购
						TimelineAdapterBean adapterBean = new TimelineAdapterBean();
						adapterBean.mPurchaseAdapterBean = new PurchaseAdapterBean(recommendNewsItem, 0);
						adapterBean.mViewType = 34;
						if (insertPosition <= 0 || insertPosition > items.size()) {
							items.add(0, adapterBean);
						} else {
							items.add(insertPosition, adapterBean);
						}
					}
				}
			}
		}
		return items;
	}

	/**
	 * Opens the chat list; onCreate also runs it directly when a notification is pending.
	 */
	private final OnClickListener messageClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			AnalyticsTracker.trackEvent(getMainActivity(), "TabbarDeckFunc", "消息点击数");

			Intent intent = new Intent(getMainActivity(), ChatListActivity.class);
			startActivity(intent);
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	/**
	 * Added in onResume and removed in onPause; posts the badge refresh to mHandler instead of
	 * running it on the callback's thread.
	 */
	private final ServiceCallback<Object> messageCentreListener = new JsonCallback<Object>() {
		@Override
		public void onFinish(Object result, ResponseInfo responseInfo) throws Exception {
			mHandler.post(new Runnable() {
				@Override public void run()
				{
					refreshMessageBadge();
				} });
		}
	};

	protected void initTopBanners() {
		topBanner1 = findViewById(R.id.top_banner_1);
		topBanner2 = findViewById(R.id.top_banner_2);
		topBanner3 = findViewById(R.id.top_banner_3);

		// Drawable alpha runs 0 to 255, so 200 leaves the backgrounds partly transparent.
		topBanner1.getBackground().setAlpha(200);
		topBanner2.getBackground().setAlpha(200);
		topBanner3.getBackground().setAlpha(200);

		topBanner1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				AnalyticsTracker.trackEvent(getMainActivity(), "TabbarDeckFunc", "首页banner点击");
				Intent intent = new Intent(getMainActivity(), TabView2Activity.class);
				intent.putExtra("extra_tabbarIndex", 2);
				startActivity(intent);
				// Stores the tap time, which keeps banner 1 hidden for ten minutes in
				// refreshUiTask.
				userPrefs.mFriendTrendsTopBanner1ShownedTime = System.currentTimeMillis();
				userPrefs.saveInstance(getMainActivity(), getCurrentUser().uid);
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		topBanner2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				Intent intent = new Intent(getMainActivity(), MessagePushSettingActivity.class);
				startActivity(intent);
				AnalyticsTracker.trackEvent(getMainActivity(), "NewMessageBanner", "首页点击设置新消息通知Banner");
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		topBanner3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				Activity parentActivity = getParent();
				// The tab is highlighted only when the host is a MainActivity; otherwise the tap
				// does nothing.
				if (parentActivity != null && parentActivity instanceof MainActivity) {
					((MainActivity) parentActivity).highlightTab(4, false);
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		OnClickListener hideListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				topBanner3.setVisibility(View.GONE);
				NBSEventTraceEngine.onClickEventExit();
			}
		};
		OnClickListener topBanner1ClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				topBanner1.setVisibility(View.GONE);
				userPrefs.mFriendTrendsTopBanner1ShownedTime = System.currentTimeMillis();
				userPrefs.saveInstance(getMainActivity(), getCurrentUser().uid);
				NBSEventTraceEngine.onClickEventExit();
			}
		};
		OnClickListener topBanner2ClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				topBanner2.setVisibility(View.GONE);
				// Saved for this user; refreshUiTask does not show banner 2 again while it stays
				// set.
				userPrefs.mFriendTrensTopBanner2IsShowned = true;
				userPrefs.saveInstance(getMainActivity(), getCurrentUser().uid);
				NBSEventTraceEngine.onClickEventExit();
			}
		};
		topBanner1.findViewById(R.id.ic_close).setOnClickListener(topBanner1ClickListener);
		topBanner2.findViewById(R.id.ic_close).setOnClickListener(topBanner2ClickListener);
		topBanner3.findViewById(R.id.ic_close).setOnClickListener(hideListener);
		// All three start hidden until the first rebuild decides.
		topBanner1.setVisibility(View.GONE);
		topBanner2.setVisibility(View.GONE);
		topBanner3.setVisibility(View.GONE);
	}

	final void refreshMessageBadge() {
		// Sum of seven unread counters; formatBadgeCount gives the text, and the badge hides at
		// zero.
		int msgBadgeCount = getMessageCentre().getUnreadNewsCount()
				+ getMessageCentre().getUnreadCommentCount()
				+ getMessageCentre().getUnreadAtCount()
				+ getMessageCentre().getUnreadLikeCount()
				+ getMessageCentre().getUnreadVisitCount()
				+ getMessageCentre().getUnreadOrderCount()
				+ getMessageCentre().getUnreadInviteCount();

		// messageBadge is null-checked, while extraBadge below is used without a check.
		if (getNavigationBarHelper().messageBadge != null) {
			getNavigationBarHelper().messageBadge.setText(DialogClickListeners.formatBadgeCount(msgBadgeCount));
			getNavigationBarHelper().messageBadge.setVisibility(msgBadgeCount > 0 ? View.VISIBLE : View.GONE);
		}

		getNavigationBarHelper().extraBadge.setVisibility(View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (221 == requestCode && RESULT_OK == resultCode) {
			refresh();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.friend_trends_listview);

		super.onCreate(savedInstanceState);

		// Must be loaded before the banners are wired and before any rebuild, since both read it.
		userPrefs = UserSharedPrefferencesConstant.getCurrentConstant(getMainActivity(), getCurrentUser().uid);

		initTabBar();
		tabHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						mainTabBar.setVisibility(View.GONE);
						break;
					case 1:
						mainTabBar.setVisibility(View.VISIBLE);
						break;
				}
			}
		};

		initTopBanners();

		// The four headers share view type 18 and differ only in text.
		friendTrendsPromo = new TimelineAdapterBean();
		friendTrendsPromo.mViewType = 18;
		friendTrendsPromo.mPromoText = getString(R.string.text_index_friend_trends);

		friendRecommendPromo = new TimelineAdapterBean();
		friendRecommendPromo.mViewType = 18;
		friendRecommendPromo.mPromoText = getString(R.string.text_index_friend_recommend);

		industryRecommendPromo = new TimelineAdapterBean();
		industryRecommendPromo.mViewType = 18;
		industryRecommendPromo.mPromoText = getString(R.string.text_index_friend_industry_recommend);

		cityRecommendPromo = new TimelineAdapterBean();
		cityRecommendPromo.mViewType = 18;
		cityRecommendPromo.mPromoText = getString(R.string.text_index_friend_city_recommend);

		friendTrendsAdapter = new AdapterHtmlConfig(this, getListView());
		setListAdapter(friendTrendsAdapter);
		getListView().setOnItemClickListener(getActivityHelper().itemClickListener);
		friendTrendsAdapter.userClickListener = getActivityHelper().headerClickListener;
		friendTrendsAdapter.moreClickListener = getActivityHelper().footerClickListener;

		// Any pending notification type other than -1 opens the chat list straight away through
		// the message click handler.
		if (MessageCentreService.pendingNotifyType != -1) {
			messageClickListener.onClick(getNavigationBarHelper().messageButton);
		}

		// Each section's runnable only sets its done flag; rebuilding is left to refreshUiTask.
		friendsSection = new RecommendSection(new Runnable() {
			@Override
			public void run() {
				friendsSectionDone = true;
			}
		}, friendRecommendPromo);

		industrySection = new RecommendSection(new Runnable() {
			@Override
			public void run() {
				industrySectionDone = true;
			}
		}, industryRecommendPromo);

		citySection = new RecommendSection(new Runnable() {
			@Override
			public void run() {
				citySectionDone = true;
			}
		}, cityRecommendPromo);

		getNavigationBarHelper().navigationView.findViewById(R.id.search_layout)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						// Logs the tap, then opens search with a fade transition.
						AnalyticsTracker.trackEvent(getMainActivity(), "SearchInHomepage", "首页搜索栏点击");Intent intent = new Intent(getMainActivity(), IndexSearchAllActivity.class);
						startFadeActivity(intent);
						NBSEventTraceEngine.onClickEventExit();
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the addListener in onResume so badge updates stop while paused.
		getMessageCentreCallback().removeListener(messageCentreListener);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Title and left title are shown here and hidden again below; both message buttons use
		// messageClickListener, and the right one ends up visible.
		getNavigationBarHelper().titleLabel.setText(R.string.v2_text_index_page);
		getNavigationBarHelper().leftTitle.setVisibility(View.VISIBLE);

		// 左侧消息上
		getNavigationBarHelper().leftMessageButton.setVisibility(View.VISIBLE);
		getNavigationBarHelper().leftMessageButton.setImageResource(R.drawable.nav_control_message_centre);
		getNavigationBarHelper().leftMessageButton.setOnClickListener(messageClickListener);
		// 隐藏右侧的消息入口
		getNavigationBarHelper().messageButton.setVisibility(View.GONE);
		getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
		// 隐藏顶部导航条.
		getNavigationBarHelper().titleLabel.setVisibility(View.GONE);
		getNavigationBarHelper().leftTitle.setVisibility(View.GONE);

		getNavigationBarHelper().rightButton.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightMessageButton.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightMessageButton.setImageResource(R.drawable.nav_control_message_centre);
		getNavigationBarHelper().rightMessageButton.setOnClickListener(messageClickListener);
		getNavigationBarHelper().extraView.setVisibility(View.GONE);

		// When the user's sync flag is set, user info is refreshed on a background thread.
		if (getCurrentUser().__quickBindLinkedInIdNeedSync) {
			getAppService().runOnBackstageThread(new Runnable() {
				@Override
				public void run() {
					getActivityHelper().refreshUserInfo(false);
				}
			});
		}

		showTabBar();

		// 重新进入首页时刷新动态
		if (!isLoading()
				&& (friendTrendsAdapter.isEmpty() || friendTrendsAdapter.getItemViewType(0) == 17)) {
			// Reloads only when no load is running and the list is empty or starts with a view
			// type 17 row.
			refresh();
		}

		// Badge is refreshed right away too, without waiting for the listener.
		getMessageCentreCallback().addListener(messageCentreListener);
		refreshMessageBadge();
	}

}
