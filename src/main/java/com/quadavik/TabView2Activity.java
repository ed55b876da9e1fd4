/*
 * Builds and switches the child screens of a two-pane contacts tab container: an industry contact
 * list and a friend list, each run as an embedded local activity. The container works either
 * nested under a parent activity or standalone, and isOutside records which mode applies. Each
 * tab-intent builder starts its child on first use. On later use it tells the running child to
 * redraw its navigation controls and may refresh it. postNavControlsInvalidate then rebuilds the
 * shared navigation bar and search strip for currentTabIndex. Results from screens launched here
 * are routed back to whichever child is current.
 */
package com.quadavik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;

import com.quadavik.app.product.ProductEditActivityV2;
import com.quadavik.db.ChatContactDao;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.app.AbstractViewPagerIOSWhiteStyleInLableTitleTabViewActivityGroup;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.event.MessageCountEvent;
import com.bellatro.client.android.widget.PopupFix70Window;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class TabView2Activity extends AbstractViewPagerIOSWhiteStyleInLableTitleTabViewActivityGroup {

	/**
	 * Used as a plain dot, because updateRedPoint always clears its text and only toggles
	 * visibility.
	 */
	@ViewInject(R.id.text_red_point_2)
	public TextView mNewInfoHintText;

	/**
	 * Checked for null together with mSearchHintText before use, so a layout without the search
	 * strip still works.
	 */
	@ViewInject(R.id.search_layout)
	private View mSearchLayout;

	@ViewInject(R.id.search_layout_hint_text)
	private TextView mSearchHintText;

	/**
	 * Last tab id passed to onTabSelected; buildTabIntent refreshes a running child only when this
	 * equals currentTabIndex.
	 */
	private int tabIndex;

	/**
	 * True when the activity has no parent at creation; read by getMainActivity and passed to
	 * every child as "mIsOutSide".
	 */
	private boolean isOutside = false;
	/**
	 * Back arrow inflated without a parent; it is attached to the left navigation area only in
	 * standalone mode.
	 */
	private ImageView mLeftNavBackView;

	/**
	 * Starts the child for cls if it is not yet running and returns the intent in either case. An
	 * already running child is looked up under its class name, asked to redraw its own navigation
	 * controls through reflection, and refreshed when allowed.
	 */
	private Intent buildTabIntent(Class<?> cls, boolean canRefresh) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("extra_includeInTab2", true);
		intent.putExtra("extra_includeInTab2", true);
		intent.putExtra("extra_includeInTab2", true);
		intent.putExtra("extra_includeInTab2", true);
		intent.putExtra("extra_includeInTab2", true);
		intent.putExtra("mIsOutSide", isOutside);
		// getStringExtra yields null when this activity's intent lacks the key, so a null extra is
		// passed on in that case.
		intent.putExtra("extra_firstIndustryResponseJson",
				getIntent().getStringExtra("extra_firstIndustryResponseJson"));
		intent.putExtra("extra_firstCityResponseJson",
				getIntent().getStringExtra("extra_firstCityResponseJson"));
		intent.putExtra("extra_firstRecommendResponseJson",
				getIntent().getStringExtra("extra_firstRecommendResponseJson"));
		if (!isLocalActivityStarted(intent)) {
			startLocalActivity(intent);
		} else {
			String className = intent.getComponent().getClassName();
			Activity activity = getLocalActivityManager().getActivity(className);
			if (activity != null) {
				try {
					// getMethod finds only public methods; a child without a public no-argument
					// postNavControlsInvalidate throws here, and the catch just logs it, so tab
					// switching continues.
					Method method = cls.getMethod("postNavControlsInvalidate");
					method.invoke(activity);
				} catch (Exception e) {
					LogUtils.printStackTrace(e);
				}

				// Refresh needs all three conditions, e.g. canRefresh true, tabIndex 2 and
				// currentTabIndex 2, and a child that extends AbstractListActivity.
				if (canRefresh && tabIndex == currentTabIndex && activity instanceof AbstractListActivity) {
					AbstractListActivity abstractListActivity = (AbstractListActivity) activity;
					abstractListActivity.postRefresh();
				}
			}
		}
		// Runs after the child's hook in both branches, so the host's navigation bar settings are
		// applied last.
		postNavControlsInvalidate();

		return intent;
	}

	@Override
	protected Intent createIndustryTabIntent(boolean canRefresh) {
		// These events fire every time the industry tab intent is built, including when the child
		// is already running.
		AnalyticsTracker.onEvent(this, "ContactsTabPV1255", "人脉tab展现");
		AnalyticsTracker.onEvent(this, "Clickcontacts", "人脉点击");
		AnalyticsTracker.onEvent(this, "SC_TradeContactsClick_v1635", "搜人脉_点击行业人脉tab");
		return buildTabIntent(IndustryUserListActivity.class, canRefresh);
	}

	@Override
	protected Intent createFriendListIntent(boolean canRefresh) {
		return buildTabIntent(UserFriendsListActivity.class, canRefresh);
	}

	@Override
	public void onTabSelected(int tabId, boolean isFirstIndex) {
		super.onTabSelected(tabId, isFirstIndex);
		// Stored after the superclass has handled the selection.
		tabIndex = tabId;
	}

	@Override
	protected int getDefaultTab() {
		return 2;
	}

	/**
	 * 更新消息红点
	 */
	final void updateRedPoint() {
		// 未读商务消息个数
		int businessNewInfoNum = getMessageCentre().getUnreadCount();
		// With no unread business messages, the dot falls back to MainActivity.visitorNum: 0
		// unread and 3 visitors shows it, 0 and 0 hides it, and 2 unread shows it whatever the
		// visitor count.
		mNewInfoHintText.setText("");
		mNewInfoHintText.setVisibility(businessNewInfoNum > 0 ? View.VISIBLE : View.GONE);
		if (businessNewInfoNum <= 0) {
			mNewInfoHintText.setVisibility(MainActivity.visitorNum > 0 ? View.VISIBLE : View.GONE);
		}
	}

	public final void initLeftNavBack() {
		// Must run before postNavControlsInvalidate in standalone mode, since that method adds
		// this view to the navigation bar and adding a null view throws.
		mLeftNavBackView = (ImageView) getLayoutInflater().inflate(R.layout.fix_tab2_new_left_nav_back, null);
		mLeftNavBackView.setOnClickListener(getActivityHelper().backClickListener);
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	public Activity getMainActivity() {
		// Nested mode returns the parent, standalone mode returns this; dialogs, launched intents,
		// analytics and the popup anchor all use this activity.
		if (!this.isOutside) {
			return getParent();
		} else {
			return this;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Decided first, so every call that follows, including getMainActivity, sees the correct
		// mode.
		isOutside = getParent() == null;
		super.setContentView(R.layout.tab_view_2_ios_white_style_in_lable_title);
		super.onCreate(savedInstanceState);

		// The superclass fields are assigned before initTabViews runs, and the back view is
		// created afterwards.
		tabView1 = findViewById(R.id.tab1);
		tabView2 = findViewById(R.id.tab2);

		initTabViews();
		initLeftNavBack();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-applies the current tab with isFirstIndex false so the tab state is set again on
		// every resume; the dot is then recounted.
		onTabSelected(currentTabIndex, false);
		// 更新消息红点
		updateRedPoint();
	}

	public void onEventMainThread(MessageCountEvent event) {
		// Null events are ignored; any other count event recomputes the dot from the current
		// unread count.
		if (null != event) {
			updateRedPoint();
		}
	}

	public final void postNavControlsInvalidate() {
		getNavigationBarHelper().leftLayout.setVisibility(View.VISIBLE);

		// Standalone only: the back view is removed before being added so repeated calls never add
		// it twice, and the left button, left area and right area widths are set from dp values
		// with the display density.
		if (getParent() == null) {
			getNavigationBarHelper().leftLayout.removeView(mLeftNavBackView);
			getNavigationBarHelper().leftLayout.addView(mLeftNavBackView);
			RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams) getNavigationBarHelper().leftButton
					.getLayoutParams();
			logoParams.leftMargin = DisplayUtil.dip2px(50f, getResources().getDisplayMetrics().density);
			getNavigationBarHelper().leftButton.setLayoutParams(logoParams);

			RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) getNavigationBarHelper().leftLayout
					.getLayoutParams();
			leftParams.width = DisplayUtil.dip2px(100f, getResources().getDisplayMetrics().density);
			getNavigationBarHelper().leftLayout.setLayoutParams(leftParams);

			RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) getNavigationBarHelper().rightLayout
					.getLayoutParams();
			rightParams.width = DisplayUtil.dip2px(50f, getResources().getDisplayMetrics().density);
			getNavigationBarHelper().rightLayout.setLayoutParams(rightParams);
		}

		// Tabs 1 and 2 both show the search icon on the left button and differ only in which
		// search listener it gets; any other index leaves the left button as it was.
		switch (currentTabIndex) {

			case 1:
				getNavigationBarHelper().leftLayout.setVisibility(View.VISIBLE);
				getNavigationBarHelper().leftExtraView.setVisibility(View.GONE);
				getNavigationBarHelper().leftButton.setVisibility(View.VISIBLE);
				getNavigationBarHelper().leftButton.setImageResource(R.drawable.nav_control_search_2);// 搜索
				getNavigationBarHelper().leftButton.setOnClickListener(mPeopleSearchClickListener);
				break;
			case 2:
				getNavigationBarHelper().leftLayout.setVisibility(View.VISIBLE);
				getNavigationBarHelper().leftExtraView.setVisibility(View.GONE);
				getNavigationBarHelper().leftButton.setVisibility(View.VISIBLE);
				getNavigationBarHelper().leftButton.setImageResource(R.drawable.nav_control_search_2);// 搜索
				getNavigationBarHelper().leftButton.setOnClickListener(mMyFriendSearchClickListener);
				break;
			default:
				break;
		}
		if (mSearchLayout != null && mSearchHintText != null) {
			// Maps the search strip by tab: 1 opens friend search, 2 and 3 open people search, 4
			// opens group search, and other indices keep the previous listener and hint.
			switch (currentTabIndex) {
				case 1:
					mSearchLayout.setOnClickListener(mMyFriendSearchClickListener);
					mSearchHintText.setText(R.string.hint_search_of_my_friends);
					break;
				case 2:
				case 3:
					mSearchLayout.setOnClickListener(mPeopleSearchClickListener);
					mSearchHintText.setText(R.string.hint_input_a_name_or_company_name);
					break;
				case 4:
					mSearchLayout.setOnClickListener(mGroupSearchClickListener);
					mSearchHintText.setText(R.string.hint_input_group_name_or_group_no);
					break;
				default:
					break;
			}
		}
		// The add button on the right is shown with the add menu listener for every tab.
		getNavigationBarHelper().rightLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightExtraView.setVisibility(View.GONE);
		getNavigationBarHelper().rightButton.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightButton.setImageResource(R.drawable.nav_control_add_people_new_2);
		getNavigationBarHelper().rightButton.setOnClickListener(mAddMenuClickListener);
	}

	/**
	 * A single listener serves the navigation buttons and every popup cell, choosing the action by
	 * view id. Its popup is kept between clicks and set to null only when a click finds it
	 * showing.
	 */
	private final OnClickListener mAddMenuClickListener = new OnClickListener() {

		PopupWindow mPopupWindow;

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// Every click first closes an open popup, so tapping a cell both dismisses the menu
			// and performs its action.
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				mPopupWindow = null;
			}

			int viewId = v.getId();

			if (viewId == R.id.cell_add_friend || viewId == R.id.nav_right) {
				openAddContacts();
			} else if (viewId == R.id.cell_create_group) {
				openCreateGroup();
			} else if (viewId == R.id.cell_scan_card || viewId == R.id.nav_left) {
				// The preference file is keyed by the current user's uid, so the first-use flag is
				// kept separately for each user.
				final SharedPreferences sharedPreferences = getSharedPreferences(
						"tabview2_activity_sss" + getCurrentUser().uid, Context.MODE_PRIVATE);
				// The hint dialog appears only on a user's first scan click. The flag is saved
				// right after showing it, so dismissing without OK still suppresses it next time.
				if (sharedPreferences.getBoolean("isCameraClick", false)) {
					openScanCard();
				} else {
					new AlertDialog.Builder(getMainActivity()).setMessage("拍摄名片,进行识别")//$NON-NLS-1$
							.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									openScanCard();
								}
							}).show();

					Editor editor = sharedPreferences.edit();
					editor.putBoolean("isCameraClick", true);
					editor.commit();

				}
			} else if (viewId == R.id.publish_timeline) {
				openPublishTimeline();
			} else if (viewId == R.id.publish_product) {
				openPublishProduct();
			} else if (viewId == R.id.publish_purchase) {
				openPublishPurchase();
			} else if (viewId == R.id.icon_close) {
				// closing only dismisses the popup
			} else {
				// On tab 3, any id not matched above publishes a timeline post directly instead of
				// opening the menu.
				if (currentTabIndex == 3) {
					openPublishTimeline();
					NBSEventTraceEngine.onClickEventExit();
					return;
				}

				// The popup is built lazily and reused while non-null; a popup closed by an
				// outside touch is not set to null, so the next open reuses it.
				if (mPopupWindow == null) {
					if (currentTabIndex == 3) {
						LayoutInflater inflater = getLayoutInflater();
						View view = inflater.inflate(R.layout.popup_view_publish_timeline_product_purchase, null);
						mPopupWindow = new PopupFix70Window(view, ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT);

						mPopupWindow.getContentView().findViewById(R.id.publish_timeline).setOnClickListener(this);
						mPopupWindow.getContentView().findViewById(R.id.publish_product).setOnClickListener(this);
						mPopupWindow.getContentView().findViewById(R.id.publish_purchase).setOnClickListener(this);
						mPopupWindow.getContentView().findViewById(R.id.icon_close).setOnClickListener(this);
					} else {
						LayoutInflater inflater = getLayoutInflater();
						View view = inflater.inflate(R.layout.pop_view_in_tab_view2_2, null);
						mPopupWindow = new PopupFix70Window(view, ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT);

						mPopupWindow.getContentView().findViewById(R.id.cell_add_friend).setOnClickListener(this);
						mPopupWindow.getContentView().findViewById(R.id.cell_scan_card).setOnClickListener(this);
						mPopupWindow.getContentView().findViewById(R.id.cell_create_group).setOnClickListener(this);
						mPopupWindow.getContentView().findViewById(R.id.icon_close).setOnClickListener(this);

						// The menu for other tabs hides its tab3_layout section.
						mPopupWindow.getContentView().findViewById(R.id.tab3_layout).setVisibility(View.GONE);
					}

				}

				mPopupWindow.setFocusable(true);
				mPopupWindow.setOutsideTouchable(true);
				mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
				// Shown full screen and centred over the decor view of getMainActivity, so in
				// nested mode it covers the parent window.
				final View contentView = getMainActivity().getWindow().getDecorView();
				mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_white));
				mPopupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);

			}
			NBSEventTraceEngine.onClickEventExit();
		}

		void openAddContacts() {
			AnalyticsTracker.onEvent(getMainActivity(), "Click_haoyoutianjia", "添加好友点击");
			AnalyticsTracker.onEvent(getMainActivity(), "SC_AddOthersClick_v1635", "搜人脉_点击添加人脉");
			// Has no request code, so nothing comes back through onActivityResult.
			startActivity(new Intent(getMainActivity(), AddContactsActivity.class));
		}

		void openScanCard() {
			Intent intent = new Intent(getMainActivity(), NameCardListActivity.class);
			intent.putExtra("extra_takePhoto", true);
			startActivity(intent);
			AnalyticsTracker.onEvent(getMainActivity(), "SC_ScanningClick_v1635", "搜人脉_点击扫描名片");
		}

		void openCreateGroup() {
			AnalyticsTracker.onEvent(getMainActivity(), "Click_qunzu", "建立群组点击");
			Intent groupIntent = new Intent(getMainActivity(), CreateGroupInfoActivity.class);
			// Request code 222 is handled in onActivityResult, which refreshes the groups list
			// when creation returns RESULT_OK.
			startActivityForResult(groupIntent, 222);
			getMainActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
		}

		void openPublishTimeline() {
			AnalyticsTracker.onEvent(TabView2Activity.this, "ActionTimelineUGC", "发布动态");
			AnalyticsTracker.onEvent(TabView2Activity.this, "PublishedUGC", "首页发布动态");
			AnalyticsTracker.onEvent(TabView2Activity.this, "Publisheddynamicclick", "发布动态点击");
			AnalyticsTracker.onEvent(TabView2Activity.this, "HP_DynamicList_PublishDynamic_v1635", "首页_人脉动态_点击发布动态");
			Intent intent = new Intent(TabView2Activity.this, PublishDailyDynamicActivity.class);
			// CLEAR_TOP reuses an existing instance of the publish screen in the task instead of
			// stacking a second one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startSlideUpActivity(intent);
		}

		void openPublishProduct() {
			AnalyticsTracker.onEvent(TabView2Activity.this, "ActionTimelineUGC", "发布产品");
			AnalyticsTracker.onEvent(TabView2Activity.this, "PublishedUGC", "首页发布产品");
			AnalyticsTracker.onEvent(TabView2Activity.this, "HP_DynamicList_PublishGood_v1635", "首页_人脉动态_点击发布商品");
			Intent intent = new Intent(getMainActivity(), ProductEditActivityV2.class);
			intent.putExtra("extra_openWithSlideFromBottom", true);
			startActivityForResult(intent, 220);
			getMainActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
		}

		void openPublishPurchase() {
			AnalyticsTracker.onEvent(TabView2Activity.this, "ActionTimelineUGC", "发布采购");
			AnalyticsTracker.onEvent(TabView2Activity.this, "PublishedUGC", "首页发布采购");
			AnalyticsTracker.onEvent(TabView2Activity.this, "Click_fabu_caigou", "首页内发布按钮发布采购点击");
			AnalyticsTracker.onEvent(TabView2Activity.this, "HP_DynamicList_PublishBuyList_v1635", "首页_人脉动态_点击发布采购");
			// Delegates to the shared publish-purchase listener with a null view.
			getActivityHelper().publishPurchaseClickListener.onClick(null);
		}
	};

	private final OnClickListener mGroupSearchClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			Intent intent = new Intent(getMainActivity(), AdvancedPeopleOrGroupOrProductSearchActivity.class);
			// Type 1 selects group search; the people search listener starts the same screen
			// without this extra.
			intent.putExtra("extra_type_search", 1);
			startFadeActivity(intent);
			AnalyticsTracker.onEvent(getMainActivity(), "SC_GroupSearchClick_v1635", "搜人脉_点击群组搜素");
			NBSEventTraceEngine.onClickEventExit();
		}

	};

	private final OnClickListener mPeopleSearchClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			Intent intent = new Intent(getMainActivity(), AdvancedPeopleOrGroupOrProductSearchActivity.class);
			startFadeActivity(intent);
			AnalyticsTracker.onEvent(getMainActivity(), "ContactsSearch");
			// The same event id gets a different label depending on whether the container runs
			// standalone or nested.
			if (isOutside) {
				AnalyticsTracker.onEvent(getMainActivity(), "LeftSearchPeopleClick", "发现人脉中人脉搜索按钮点击数");
			} else {
				AnalyticsTracker.onEvent(getMainActivity(), "LeftSearchPeopleClick", "人脉页中人脉搜索按钮点击数");
			}
			AnalyticsTracker.onEvent(getMainActivity(), "SC_SearchClick_v1635", "搜人脉_点击人脉搜索");
			NBSEventTraceEngine.onClickEventExit();
		}

	};

	private final OnClickListener mMyFriendSearchClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// Local friend search is blocked while the contact store is still loading, and a toast
			// is shown instead.
			if (!ChatContactDao.getInstance(getMainActivity()).isLoading()) {
				startFadeActivity(new Intent(getMainActivity(), MyFriendSearchListActivity.class));
				AnalyticsTracker.onEvent(getMainActivity(), "SC_MyContacts_Search_v1635", "搜人脉_我的人脉_点击本地搜索");
			} else {
				Toast.makeText(getMainActivity(), R.string.text_wait_for_data_load_complete, Toast.LENGTH_SHORT).show();
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The superclass runs first. Each result is then delivered only if the current child is of
		// the expected type, so a result arriving after a tab switch is dropped.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 213) {// 地域
			if (resultCode == RESULT_OK) {
				String cityName = data.getStringExtra("result_cityName");
				if (getCurrentActivity() instanceof CityUserListActivity) {
					((CityUserListActivity) getCurrentActivity()).setCityName(cityName);
				} else if (getCurrentActivity() instanceof IndustryUserListActivity) {
					((IndustryUserListActivity) getCurrentActivity()).setCityName(cityName);
				}
			}
		} else if (requestCode == 212) {// 行业
			if (resultCode == RESULT_OK) {
				String unionIndustryCode = data
						.getStringExtra("result_industryUnionCode");
				// Defaults to 0 when the result carries no value.
				int addExpressIndexs = data.getIntExtra("result_upDownIndustryVal", 0);
				IndustryUniteCode industryUniteCode = UserIndustryConstant
						.getIndustryUniteCode(unionIndustryCode);
				if (getCurrentActivity() instanceof IndustryUserListActivity) {
					((IndustryUserListActivity) getCurrentActivity()).setIndustry(industryUniteCode, addExpressIndexs);
				}
			}
		} else if (requestCode == 222) {
			if (getCurrentActivity() instanceof GroupsListActivity) {
				final GroupsListActivity activity = (GroupsListActivity) getCurrentActivity();
				if (resultCode == RESULT_OK) {
					activity.postRefresh();
				}
			}
		} else if (requestCode == 224) {
			// Only the custom result code 987 refreshes the groups list; RESULT_OK alone does
			// nothing for this request.
			if (resultCode == 987) {
				if (getCurrentActivity() instanceof GroupsListActivity) {
					GroupsListActivity activity = (GroupsListActivity) getCurrentActivity();
					activity.postRefresh();
				}
			}
		} else if (requestCode == 198) {
			// Counts a return from request 198 on the current recommendation list whatever the
			// result code.
			if (getCurrentActivity() instanceof IndustryRecommendUserListActivity) {
				IndustryRecommendUserListActivity activity = (IndustryRecommendUserListActivity) getCurrentActivity();
				activity.requestCount++;
			}
		}
	}
}
