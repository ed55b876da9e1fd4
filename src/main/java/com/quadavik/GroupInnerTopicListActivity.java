/*
 * Shows a group's topic feed as a list whose header shows either the latest event card or a
 * quick-publish entry for managers and founders. loadData pages by a cursor, the lastReplyTime of
 * the last topic received, and fills topicAdapter on the UI thread; load-more clicks call it again
 * with refresh false. updateRoleViews shows the apply, publish and warning views according to the
 * current user's role, and the reply button repeats that role check. Event-bus handlers keep the
 * list current: group changes reload, topic updates patch one row in place, added topics go to the
 * top, and share events start a share with the stored share fields.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quadavik.event.GroupChangedEvent;
import com.quadavik.event.ShareEvent;
import com.quadavik.event.TopicAddedEvent;
import com.quadavik.event.TopicUpdatedEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.dialog.LoadingDialog;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.adapter.GroupEventListAdapter;
import com.bellatro.client.android.adapter.GroupTopicListAdapter;
import com.bellatro.client.android.adapterbean.GroupEventAdapterBean;
import com.bellatro.client.android.adapterbean.GroupTopicAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.pojos.GroupRoleType;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群动态-群话题动态列表
 */
public class GroupInnerTopicListActivity extends AbstractListActivity {

	
	/**
	 * Used only to build header views through getView; it is never set as the list's adapter.
	 */
	private GroupEventListAdapter eventAdapter;
	private GroupTopicListAdapter topicAdapter;
	private boolean isRefresh;
	/**
	 * 分页游标：上一页最后一条话题的最后回复时间
	 */
	private long pageCursor;
	/**
	 * Added once as a list header in onCreate; updateEventHeader empties and refills it on each
	 * call.
	 */
	private ViewGroup headerContainer; // 包含两项：活动头布局、其他快速发布布局
	/**
	 * Kept so later calls pass it back to getView as the reusable view.
	 */
	private View eventCardView;
	private View quickPublishView;
	private ViewGroup applyLayout;
	private Button applyButton;
	private View warningView;

	/**
	 * 当前群ID
	 */
	int groupId;
	
	/**
	 * 发布群话题按钮点击监听（发布：群话题）
	 */
	private final View.OnClickListener publishClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// Extras configure the generic publish screen, including a maximum input length of
			// 20000 characters.
			final Intent intent = new Intent(getMainActivity(),PublishGroupTopicActivity.class);
			intent.putExtra("extra_labelTitle", getString(R.string.text_publish_group_topic_title));
			intent.putExtra("extra_inputHit", getString(R.string.hint_publish_group_topic));
			intent.putExtra("extra_textTips", getString(R.string.text_publish_group_topic_tips));
			intent.putExtra("extra_inputMaxLength", 20000);
			intent.putExtra("extra_groupId", groupId);
			startActivity(intent);
			
			// 统计点击事件
			AnalyticsTracker.onEvent(getMainActivity(), "SC_GroupDetail_PublishTopic_v1635", 
					"\u641c\u4eba\u8109_\u7fa4\u8be6\u60c5_\u70b9\u51fb\u53d1\u5e03\u7fa4\u8bdd\u9898");
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	
	
	/**
	 * 更新UI
	 */
	public void updateRoleViews() {
		final int role = getGroupInterface().getGroupRole(groupId);

		// 是否申请加入群-布局
		if (GroupRoleType.is(role, GroupRoleType.STRANGER)) {
			applyLayout.setVisibility(View.VISIBLE);
			applyButton.setOnClickListener(getActivityHelper().new ApplyJoinGroupClickListener(applyLayout, applyButton, groupId));
		}else{
			applyLayout.setVisibility(View.GONE);
		}
		
		// Members, managers and founders get the publish button and warning; everyone else gets an
		// invisible bar and no warning.
		if (GroupRoleType.in(role, GroupRoleType.MEMBER, GroupRoleType.MANAGER, GroupRoleType.FOUNDER)) {
			// 群组成员才能发布执行动作
			getNavigationBarHelper().rightLayout.setVisibility(View.VISIBLE);
			getNavigationBarHelper().rightImageButton.setVisibility(View.GONE);
			getNavigationBarHelper().rightButton.setVisibility(View.VISIBLE);
			getNavigationBarHelper().rightButton.setText(R.string.text_publish);
			getNavigationBarHelper().rightButton.setOnClickListener(publishClickListener);
			warningView.setVisibility(View.VISIBLE);
		} else {
			getNavigationBarHelper().rightLayout.setVisibility(View.INVISIBLE);
			warningView.setVisibility(View.GONE);
		}

		// The topic adapter receives the role too, and the visible rows are redrawn so they
		// reflect it.
		topicAdapter.setGroupRole(getGroupInterface().getGroupRole(groupId));
		getListView().invalidateViews();
	}
	
	/**
	 * 刷新活动面板的内容
	 * @param data 为null时显示空布局
	 */
	public void updateEventHeader(GroupEventAdapterBean data)
	{
		// Clearing first keeps at most one child in the header after each call.
		headerContainer.removeAllViews();
		if (data != null) {
			eventAdapter.clear();
			eventAdapter.add(data);
			// The card is rendered from position 0 of the event adapter, reusing the previous card
			// view when there is one.
			eventCardView = eventAdapter.getView(0, eventCardView, null);
			eventCardView.setOnClickListener(eventsClickListener);
			headerContainer.addView(eventCardView);
		} else {
			// 查询该群最近一次活动，如果为“无活动”则提示用户可以发布活动
			eventAdapter.clear();
			// With no event an empty bean is rendered, but only managers and founders see it; for
			// others the header stays empty.
			eventAdapter.add(GroupEventAdapterBean.createEmpty());
			if(GroupRoleType.in(getGroupInterface().getGroupRole(groupId), GroupRoleType.MANAGER, GroupRoleType.FOUNDER))
			{
				quickPublishView = eventAdapter.getView(0, quickPublishView, null);
				quickPublishView.setOnClickListener(quickPublishEventsListener);
				headerContainer.addView(quickPublishView);
			}
		}
	}
	
	@Override
	public void loadData(final boolean isRefresh) {
		this.isRefresh = isRefresh;
		prepareForLaunchData(this.isRefresh);
		if (this.isRefresh) {
			// A refresh restarts paging from cursor 0.
			pageCursor = 0;
		}
		final boolean requestIsRefresh = isRefresh;
		getAppService().getGroupTopics(pageCursor, 20, groupId, new JsonCallback<JSONObject>() {

			// Each request gets its own list, so replies to different requests never share rows.
			final ArrayList<GroupTopicAdapterBean> topics = new ArrayList<GroupTopicAdapterBean>();
			
			@Override
			public void onFinish(JSONObject jo, ServiceCallback.ResponseInfo info) throws Exception {
				final JSONObject resultObject = JSONUtils.getJSONObject(jo, "Result", JSONUtils.EMPTY_JSONOBJECT);
				final JSONArray jsonArray = JSONUtils.getJSONArray(resultObject, "list", JSONUtils.EMPTY_JSONARRAY);
				topics.clear();
				topics.addAll(GroupTopicAdapterBean.fromJSONArray(jsonArray));
				// The next page starts after this page's last reply time; for example a page
				// ending with lastReplyTime 5000 makes the next load-more send 5000, while an
				// empty page resets the cursor to 0.
				pageCursor = topics.isEmpty() ? 0 : topics.get(topics.size() - 1).lastReplyTime;
				
				// The adapter and list changes are posted to the UI thread instead of being made
				// in the callback.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Uses the flag of the loadData call that issued this request.
						if (requestIsRefresh) {
							topicAdapter.clear();
						}
						topicAdapter.addAll(topics);
						topicAdapter.notifyDataSetChanged();
						
						// An empty page is reported to the base class as an empty result.
						notifyLaunchDataCompleted(requestIsRefresh, topics.isEmpty());
					}
				});
			}
			
			@Override
			public void onError(Exception e) {
				notifyLaunchDataFail(e);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.group_inner_topic_list);
		super.onCreate(savedInstanceState);
		applyLayout = (ViewGroup)findViewById(R.id.apply_layout);
		applyButton = (Button)findViewById(R.id.button_apply);
		warningView = findViewById(R.id.text_wariing_tips);
		groupId = getIntent().getIntExtra("extra_groupId", -1);
		topicAdapter = new GroupTopicListAdapter(getMainActivity(), getListView());
		topicAdapter.onUserClickListener = getActivityHelper().onUserClickListener;
		topicAdapter.onReplyClickListener = topicTagClickListener;
		// The adapter's load-more control calls loadData(false), which continues from the stored
		// cursor.
		topicAdapter.onLoadMoreClickListener = loadMoreListener;
		eventAdapter = new GroupEventListAdapter(getMainActivity(), getListView());
		// 插入一个头布局容器，然后才是活动view和话题ListView.
		headerContainer = new LinearLayout(this);
		headerContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		// The header is added before the adapter is set, which older ListView versions require.
		getListView().addHeaderView(headerContainer);
		setListAdapter(topicAdapter);
		getListView().setOnItemClickListener(topicItemClickListener);
		setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any loading dialog is dismissed whenever the scroll state changes; nothing
				// happens per scroll position.
				if(loadingDialog!=null){
					loadingDialog.dismiss();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		// These stay hidden until updateRoleViews decides them from the role.
		applyLayout.setVisibility(View.GONE);
		warningView.setVisibility(View.GONE);
		getNavigationBarHelper().rightLayout.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each adapter is destroyed only if onCreate got as far as creating it.
		if (topicAdapter != null) {
			topicAdapter.destroy();
		}
		
		if(eventAdapter != null)
		{
			eventAdapter.destroy();
		}
	};

	public void onEventMainThread(GroupChangedEvent event) {
		// Events for other groups, or with no event object, are ignored.
		if (event == null || event.groupId != groupId) {
			return;
		}

		final Activity parentActivity = getMainActivity();
		// When hosted by GroupMainActivity the group detail is reloaded first and the topic list
		// refreshes once that finishes; otherwise it refreshes at once.
		if (parentActivity != null && parentActivity instanceof GroupMainActivity) {
			((GroupMainActivity) parentActivity).loadGroupDetail(true, new JsonCallback<JSONObject>() {

				@Override
				public void onComplete() {
					postRefresh();
				}
			});
		} else {
			postRefresh();
		}
	}

	/**
	 * 群话题动态主列表的item-->更新
	 */
	public void onEventMainThread(TopicUpdatedEvent event) {
		if (event == null || event.topic == null) {
			return;
		}
		// A linear search by topic id; the first match is patched and the method returns, so at
		// most one row changes.
		for (final AbstractBaseAdapter.AdapterBean adapterBean : topicAdapter.getAdapterBeans()) {
			final GroupTopicAdapterBean bean = (GroupTopicAdapterBean) adapterBean;
			if (bean.id == event.topic.id) { // 定位更新
				bean.praiseCount = event.topic.praiseCount;
				bean.replyCount = event.topic.replyCount;
				// The last-reply fields are copied only when the event carries a comment, and
				// refreshLastReply runs after they are all set.
				if(event.comment!=null){ // 评论点赞事件传递回来的最后评论对象
					bean.lastReplyComment = event.comment.content;
					bean.lastReplyTime = event.comment.mCreateTimeMillis;
					bean.uid2 = event.comment.uid;
					bean.uName2 = event.comment.uName;
					bean.vAuth2 = event.comment.vAuth;
					bean.member2 = event.comment.member;
					bean.refreshLastReply();
				}
				getListView().invalidateViews();
				return;
			}
		}
	}

	
	
	/**
	 * 话题列表适配器的点击监听
	 */
	private final View.OnClickListener loadMoreListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			loadData(false);
		}
	};
	
	/**
	 * ListView--item点击监听
	 */
	private final AdapterView.OnItemClickListener topicItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			NBSEventTraceEngine.onItemClickEnter(view, position, this);
			// Taps on the header container give a null item here, so only topic rows open the
			// detail screen.
			final GroupTopicAdapterBean bean = (GroupTopicAdapterBean) parent.getItemAtPosition(position);
			if (bean != null) {
				final Intent intent = new Intent(getMainActivity(), GroupTopicDetailAndCommentListActivity.class);
				intent.putExtra("extra_groupTopicId", bean.id);
				intent.putExtra("extra_groupId", bean.groupId);
				intent.putExtra("extra_activity_name", false);
				startActivity(intent);
				
				// 统计点击事件
				AnalyticsTracker.onEvent(getMainActivity(), "SC_GroupDynamic_DynamicDetail_v1635", 
						"\u641c\u4eba\u8109_\u7fa4\u52a8\u6001_\u67e5\u770b\u7fa4\u52a8\u6001\u8be6\u60c5");
			}
			NBSEventTraceEngine.onItemClickExit();
		}
	};
	
	/**
	 * 活动卡片点击：打开群活动列表
	 */
	private final View.OnClickListener eventsClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			final Intent intent = new Intent(getMainActivity(), GroupEventsListActivity.class);
			intent.putExtra("extra_groupId", groupId);
			startActivity(intent);
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	/**
	 * 快速发布活动的按钮
	 */
	private final View.OnClickListener quickPublishEventsListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			final Intent intent = new Intent(getMainActivity(), GroupEventsListActivity.class);
			intent.putExtra("extra_groupId", groupId);
			intent.putExtra("extra_isQuickOpenPublish", Boolean.TRUE);
			startActivity(intent);
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	/**
	 * 话题回复按钮：检查身份，群成员打开话题详情并快速评论
	 */
	private final View.OnClickListener topicTagClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// The bean comes from the tapped view's tag, so this works for any row the adapter
			// tagged.
			final GroupTopicAdapterBean bean = (GroupTopicAdapterBean) v.getTag(R.id.tag_bean);
			if (bean != null) {
				final int groupRole = getGroupInterface().getGroupRole(groupId);
				// The role is checked again at tap time; non-members get a toast instead of the
				// comment screen.
				if (GroupRoleType.in(groupRole, GroupRoleType.MEMBER, GroupRoleType.MANAGER, GroupRoleType.FOUNDER)) {
					final Intent intent = new Intent(getMainActivity(), GroupTopicDetailAndCommentListActivity.class);
					intent.putExtra("extra_groupTopicId", bean.id);
					intent.putExtra("extra_groupId", bean.groupId);
					intent.putExtra("extra_activity_name", false);
					intent.putExtra("extra_quickOpenInputAComment", true);
					startActivity(intent);
				}else{
					Toast.makeText(getMainActivity(), R.string.error_non_group_members_non_actions, Toast.LENGTH_SHORT).show();
				}
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	
	
	/**
	 * 分享的标题
	 */
	String shareTitle;
	/**
	 * 分享的描述
	 */
	String shareDesc;
	/**
	 * 分享的ID
	 */
	long shareId;
	/**
	 * 列表滚动时关闭的加载框
	 */
	LoadingDialog loadingDialog;
	
	public void onEventMainThread(ShareEvent event) {
		// Only share events aimed at this exact class trigger the share.
		if (event != null && event.targetClass == getClass()) {
			getThirdPartShareTools().shareGroupToLinkedIn("grouptopiclist", shareTitle, shareDesc, shareId);// 使用分享功能
		}
	}
	
	public void onEventMainThread(TopicAddedEvent event) {
		if (event != null && event.topic != null) {
			// The new topic goes to the top, and the selection moves to the first row after the
			// headers; with one header that is position 1.
			topicAdapter.insert(0, event.topic);
			topicAdapter.notifyDataSetChanged();
			getListView().setSelection(getListView().getHeaderViewsCount());
		}
	}
	
}
