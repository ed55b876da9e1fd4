/*
 * Builds a two-tab home screen whose tabs host child activities, with the user's avatar on the
 * left of the navigation bar and a message-centre button with an unread badge on the right. Tab
 * clicks go through startTabActivity, which starts the child the first time, refreshes it when the
 * visible tab is chosen again, and then redraws the bar and badge. loadMessageCount fetches the
 * unread count, stores it in the message centre and posts a MessageCountEvent, which
 * onEventMainThread turns into a badge refresh. Results from child screens arrive in
 * onActivityResult and are forwarded to the current child.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.app.me.MeBusinessCardActivity;
import com.quadavik.app.timeline.FriendTimelineListActivity;
import com.quadavik.app.timeline.IndustryNewsTimeLineActivity;
import com.quadavik.app.timeline.IndustryTimelineActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.app.AbstractViewPagerIOSWhiteStyleInLableTitleTabViewActivityGroup;
import com.bellatro.client.android.event.MessageCountEvent;
import com.bellatro.client.android.image.AvatarUrls;
import com.bellatro.client.android.entity.UpgradeInfos;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.jmessage.chat.app.ChatListActivity;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.User;
import com.lidroid.xutils.view.annotation.ViewInject;

public class TabView1Activity extends AbstractViewPagerIOSWhiteStyleInLableTitleTabViewActivityGroup {

	private User currentUser;
	private final View.OnClickListener messageCentreClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A true result from the upgrade check ends the click here; the Runnable given to it
			// holds the same analytics and ChatListActivity launch, so keep both copies in step
			// when changing either.
			if (UpgradeInfos.checkUpgradeInMessageCentre(getMainActivity(), new Runnable() {
				
				@Override
				public void run() {
					AnalyticsTracker.onEvent(getMainActivity(), "TabbarDeckFunc", "消息点击数");
					AnalyticsTracker.onEvent(getMainActivity(), "Click_shouye_xiaoxi", "消息点击");
					AnalyticsTracker.onEvent(getMainActivity(), "HP_MessageCenterClick_v1635", "首页_点击消息中心");
					Intent intent = new Intent(getMainActivity(), ChatListActivity.class);
					startActivity(intent);
				}
			})) {
				return;
			}
			AnalyticsTracker.onEvent(getMainActivity(), "TabbarDeckFunc", "消息点击数");
			AnalyticsTracker.onEvent(getMainActivity(), "Click_shouye_xiaoxi", "消息点击");
			AnalyticsTracker.onEvent(getMainActivity(), "HP_MessageCenterClick_v1635", "首页_点击消息中心");
			Intent intent = new Intent(getMainActivity(), ChatListActivity.class);
			startActivity(intent);
		}
	};

	
	/**
	 * Starts true and is cleared the first time the publish bubble is shown, so the bubble appears
	 * at most once per instance of this activity.
	 */
	private boolean showPublishTipsView = true;
	@ViewInject(R.id.publish)
	private View publishView;
	@ViewInject(R.id.publish_tips)
	private View publishTipsView;
	
	/**
	 * 名片点击事件
	 */
	private final View.OnClickListener businessCardClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AnalyticsTracker.onEvent(getMainActivity(), "Hp_BusinessCardClick_V181", "首页动态_点击左上角名片");
			getAppService().reportEvent("click_home_profilecard", "首页左上角名片点击", 0, 0L, 0, null, null);
			
			Intent intent = new Intent(TabView1Activity.this, MeBusinessCardActivity.class);
			startActivity(intent);
		}
	};

	@ViewInject(R.id.nav_left_user_icon)
	private SimpleDraweeView userIconView;
    @ViewInject(R.id.red_point_2)
    public View redPointView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and injected fields such as redPointView are
		// used straight after that call.
		setContentView(R.layout.tab_view_1_ios_white_style_in_lable_title);
		super.onCreate(savedInstanceState);
		redPointView.setVisibility(View.VISIBLE);
		tab1View = findViewById(R.id.tab1);
		tab2View = findViewById(R.id.tab2);
		tab3View = findViewById(R.id.tab3);

		
		 setupTabs();
		currentUser = getCurrentUser();
		
		// 需要时直接打开消息中心
		if (MessageCentreService.pendingMessageType != -1) {
			// The listener ignores its View argument, so any view can be passed here to open the
			// message centre as if the button were clicked.
			messageCentreClickListener.onClick(getNavigationBarHelper().leftButton);
		}
		setupPublishButton();
		loadMessageCount();
		publishTipsView.setVisibility(View.GONE);
	}
	
	/**
	 * Receives the MessageCountEvent posted by loadMessageCount; the event carries no data, so the
	 * badge re-reads its counts from the message centre.
	 */
	public void onEventMainThread(MessageCountEvent event) {
		if (event != null) {
			refreshMessageBadge();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		postNavControlsInvalidate();
		// The LinkedIn sync runs on a background thread so onResume does not block while it works.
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
		// The left side shows the avatar layout and hides the plain button and text, so the left
		// slot only shows the user's picture.
		getNavigationBarHelper().leftLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().leftButton.setVisibility(View.GONE);
		getNavigationBarHelper().leftTextView.setVisibility(View.INVISIBLE);
		
		userIconView.setVisibility(View.VISIBLE);
		FrescoUtils.setImageUrl(userIconView, AvatarUrls.getAvatarUrl(getCurrentUser().uid, getCurrentUser().avatar));
		
		userIconView.setOnClickListener(businessCardClickListener);

		getNavigationBarHelper().rightLayout.setVisibility(View.VISIBLE);

		getNavigationBarHelper().rightButton.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightButton.setImageResource(R.drawable.nav_control_message_centre);
		getNavigationBarHelper().rightButton.setOnClickListener(messageCentreClickListener);
		
		getNavigationBarHelper().rightSecondButton.setVisibility(View.GONE);
		
		// Only page index 1 of the two tabs shows the publish button; any other page hides it.
		if (currentPage == 1) {
			publishView.setVisibility(View.VISIBLE);
			// 显示发布按钮提示气泡
			if (showPublishTipsView) {
				showPublishTipsView = showPublishTipsView ? false : true;
				DialogClickListeners.showTips(publishTipsView);
			}
		} else {
			publishView.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * 刷新消息数量
	 */
	public final void refreshMessageBadge() {
		// With 3 unread messages the count shows and the red point hides; with 0 unread and 2
		// notices the count hides and the red point shows; with both at 0 both hide.
		int unreadMsgCount = getMessageCentre().getUnreadCount();
		 
		 // 设置消息数量
		if (getNavigationBarHelper().messageCountView != null) {
			getNavigationBarHelper().messageCountView.setText(DialogClickListeners.formatCount(unreadMsgCount));
			getNavigationBarHelper().messageCountView.setVisibility(unreadMsgCount>0? View.VISIBLE : View.GONE);
			
			// 显示小红点
			if (getNavigationBarHelper().messageRedPointView != null) getNavigationBarHelper().messageRedPointView.setVisibility((getMessageCentre().getNoticeCount() <= 0 || unreadMsgCount > 0) ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	protected int getTabCount() {
		return 2;
	}

	@Override
	protected Intent createIndustryNewsIntent(boolean tabSelected) {
		// Hides the tab's red point the first time this intent is built; later calls find it
		// already gone.
		if (null != redPointView && redPointView.getVisibility() == View.VISIBLE) {
		    redPointView.setVisibility(View.GONE);
		}
		if (tabSelected) {
			AnalyticsTracker.onEvent(getMainActivity(), "Click_shouye_hangyezixun", "首页内行业资讯点击");
			AnalyticsTracker.onEvent(getMainActivity(), "HP_NewsListClick_v1635", "首页_点击行业资讯tab");
		}
		return startTabActivity(IndustryNewsTimeLineActivity.class, tabSelected);
	}

	@Override
	protected Intent createIndustryTimelineIntent(boolean tabSelected) {
		// This event is logged on every call, while the two below are logged only when the tab is
		// actually selected.
		AnalyticsTracker.onEvent(getMainActivity(), "Clickonanetworkofdynamic", "行业动态点击");
		if (tabSelected) {
			AnalyticsTracker.onEvent(getMainActivity(), "Click_renmaidongtai", "首页内行业动态点击");
			AnalyticsTracker.onEvent(getMainActivity(), "HP_DynamicListClick_v1635", "首页_点击行业动态tab");
		}
		return startTabActivity(IndustryTimelineActivity.class, tabSelected);
	}

	/**
	 * 启动Intent(用于Tab Click事件)
	 */
	private Intent startTabActivity(Class<?> clazz, boolean tabSwitch) {
		// Child activities are looked up by their class name, so each tab class has at most one
		// running instance.
		Intent intent = new Intent(this, clazz);
		if (!isActivityStarted(intent)) {
			showActivity(intent);
		} else {
			String actionId = intent.getComponent().getClassName();
			Activity activity = getLocalActivityManager().getActivity(actionId);
			// A refresh happens only on a tab switch where currentTabIndex equals currentPage and
			// the child is an AbstractListActivity; currentTabIndex is assigned only after
			// super.onTabSelected returns.
			if (tabSwitch && currentTabIndex == currentPage && activity instanceof AbstractListActivity) {
				((AbstractListActivity) activity).postRefresh();
			}
		}
		// Each tab action redraws the navigation bar and badge, so the publish button follows the
		// page now shown.
		postNavControlsInvalidate();
		refreshMessageBadge();
		return intent;
	}

	private int currentTabIndex;
	@Override
	public void onTabSelected(int index, boolean refresh) {
		super.onTabSelected(index, refresh);
		currentTabIndex = index;
	}
	private final void setupPublishButton() {
		findViewById(R.id.publish).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 AnalyticsTracker.onEvent(TabView1Activity.this, "ActionTimelineUGC","发布动态");
				 AnalyticsTracker.onEvent(TabView1Activity.this, "PublishedUGC", "首页发布动态");
				 AnalyticsTracker.onEvent(TabView1Activity.this, "Publisheddynamicclick", "发布动态点击");
				 AnalyticsTracker.onEvent(TabView1Activity.this, "HP_DynamicList_PublishDynamic_v1635", "首页_人脉动态_点击发布动态");
				
				// 发动态
				Intent intent = new Intent(TabView1Activity.this, PublishDailyDynamicActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP means an existing publish screen is brought back with
				// the ones above it cleared, rather than stacked again.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startSlideUpActivity(intent);
				// This event is logged after the launch call, unlike the four above it.
				AnalyticsTracker.onEvent(getMainActivity(), "Hp_DynamicButtonClick_V173", "首页_点击左下角发布动态按钮");
				
			}
		});
	}

	/**
	 * 获取发布按钮
	 */
	public View getPublishView() {
		return publishView;
	}
	

	
	/**
	 * 加载消息数量
	 */
	public void loadMessageCount() {
		// A failed response changes nothing, so the badge keeps its earlier count.
		getAppService().requestMessageCount(new JsonCallback() {
			public void onResult(ApiResponse result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
				if (result.isSuccess()) {
					// A missing "count" field reads as 0, which hides the count badge on the next
					// refresh.
					int count = JSONUtils.getInt(result.data, "count", 0);
					getMessageCentre().setMessageCount(count);
					// 通知更新
					EventBus.getDefault().post(new MessageCountEvent());
				}
			}

			@Override
			public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
				// The generic result is cast to ApiResponse and handled by onResult.
				onResult((ApiResponse) result, responseInfo);
			}
		});
	}

	@Override
	public Activity getMainActivity() {
		// Analytics calls across this class use this parent activity as their context.
		return getParent();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request 212 with RESULT_OK, the chosen industry code goes to the current child if it
		// is one of the two timeline types; other children ignore it.
		if (requestCode == 212) {
			if (resultCode == RESULT_OK) {
				String industryUnionCode = data.getStringExtra("result_industryUnionCode");
				
				Activity activity = this.getCurrentActivity();
				if(activity instanceof FriendTimelineListActivity){
					FriendTimelineListActivity friendTimelineListActivity = (FriendTimelineListActivity)activity;
					friendTimelineListActivity.onIndustrySelected(industryUnionCode);
				}else if(activity instanceof IndustryNewsTimeLineActivity){
					IndustryNewsTimeLineActivity industryNewsTimeLineActivity = (IndustryNewsTimeLineActivity)activity;
					industryNewsTimeLineActivity.onIndustrySelected(industryUnionCode);
				}
			}
			
		}else if(requestCode == 198){
			// For request 198 with RESULT_OK, the whole result is handed to the current child when
			// it is a FriendTimelineListActivity.
			if (resultCode == RESULT_OK) {
				Activity activity = this.getCurrentActivity();
				if(activity instanceof FriendTimelineListActivity){
					FriendTimelineListActivity friendTimelineListActivity = (FriendTimelineListActivity)getLocalActivityManager().getCurrentActivity();
					friendTimelineListActivity.handleActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}
}
