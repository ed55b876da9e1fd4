/*
 * Shows the members of the group named by the "extra_groupId" intent extra as a paged list, and
 * lets managers and founders remove members while founders can also invite. loadData asks the app
 * service for pages of 20, parseMembers turns each reply into UserAdapterBean rows, and the
 * superclass merges them into mUserListAdapter. The navigation bar button flips the adapter's edit
 * mode and swaps the row tap listener between checking rows and the helper's user listener. The
 * remove button sends the checked uids and drops those rows at once. updateRoleViews, run on every
 * resume, sets which of these controls appear for the current role.
 */
package com.quadavik;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.quadavik.event.CardExchangeSentEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractUserListActivity;
import com.bellatro.client.android.entity.constant.GroupConstant;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.bellatro.client.android.pojos.GroupRoleType;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群成员-列表（群内部）
 */
public class GroupInnerMemberListActivity extends AbstractUserListActivity {

	/**
	 * Read from the intent in onCreate and -1 when the extra is absent; every request, role lookup
	 * and invite tag uses it.
	 */
	private int groupId;
	private Button removeButton;
	private Button inviteButton;
	private boolean isRefresh;

	@Override
	protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
		return false;
	}

	/**
	 * navigation bar--编辑/保存点击监听
	 */
	private final View.OnClickListener toggleEditClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			NBSEventTraceEngine.onClickEventEnter(view, this);
			// The same button both enters and leaves edit mode; the lines below bring the tap
			// listener, button label, remove button and visible rows in line with the new value.
			mUserListAdapter.mIsEditMode = !mUserListAdapter.mIsEditMode; // 编辑点击后的切换状态
			if(mUserListAdapter.mIsEditMode){ // 编辑状态
				// In edit mode a tap must toggle a row's check instead of opening the user, so the
				// list's listener is replaced rather than branched inside one listener.
				GroupInnerMemberListActivity.this.getListView().setOnItemClickListener(editItemClickListener);
			}else{
				GroupInnerMemberListActivity.this.getListView().setOnItemClickListener(getActivityHelper().onUserItemClickListener);
			}
			GroupInnerMemberListActivity.this.getNavigationBarHelper().rightButton.setText(mUserListAdapter.mIsEditMode ? R.string.text_save : R.string.text_edit);
			GroupInnerMemberListActivity.this.removeButton.setVisibility(mUserListAdapter.mIsEditMode ? View.VISIBLE : View.GONE);
			// Redraws the visible rows against the new mode without reloading any data.
			GroupInnerMemberListActivity.this.getListView().invalidateViews();
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	/**
	 * 移除成员监听事件，从群中移除用户~
	 */
	private final View.OnClickListener removeMembersClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			NBSEventTraceEngine.onClickEventEnter(arg0, this);
			// With nothing checked the click does nothing: no rows change and no request is sent.
			final JSONArray checkedMemberList = mUserListAdapter.getCheckedUids();
			if(JSONUtils.isNotEmpty(checkedMemberList)){
				// The beans are taken before removeBeans alters the adapter, while the uids above
				// are what the server receives.
				final ArrayList<UserAdapterBean> removeList = mUserListAdapter.getCheckedBeans();
				// Checked rows leave the list before the server call is made. When the call fails,
				// the reason is shown and the list is loaded again, so the rows come back.
				mUserListAdapter.removeBeans(removeList);
				mUserListAdapter.notifyDataSetChanged();
				getAppService().removeGroupMembers(groupId,checkedMemberList,new JsonCallback<ApiResponse>() {

					@Override
					public void onFinish(ApiResponse response, ServiceCallback.ResponseInfo info) throws Exception {
						// On success nothing else is needed because the rows were already removed
						// locally.
						if (!response.isSuccess()) {
							getActivityHelper().handleResponseError(response, R.string.core_text_operation_failed);
							postRefresh();
						}
					}

					@Override
					public void onError(Exception error) {
						getActivityHelper().handleException(error);
						postRefresh();
					}
				});
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	/**
	 * ListView--编辑Item点击监听
	 */
	private final AdapterView.OnItemClickListener editItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			NBSEventTraceEngine.onItemClickEnter(view, position, this);
			final Object item = parent.getItemAtPosition(position);
			// Only rows of view type 0 can be checked; any other item the list returns is ignored.
			if(item!=null && item instanceof UserAdapterBean){
				final UserAdapterBean aBean = (UserAdapterBean) item;
				if (aBean != null && aBean.mViewType == 0) {
					aBean.mIsChoosedAtEditableOrChooseable = !aBean.mIsChoosedAtEditableOrChooseable;
					// The current user's row is forced back to unchecked after the toggle, so
					// tapping it any number of times never adds their own uid to the removal list.
					if(aBean.mUid == getCurrentUser().uid){ // 排除当前用户~
						aBean.mIsChoosedAtEditableOrChooseable = false;
					}
					// 更新界面
					getListView().invalidateViews();
				}
			}
			NBSEventTraceEngine.onItemClickExit();
		}
	};
	
	@Override
	public void loadData(final boolean isRefresh) {
		// The flag is also kept in a field, but the callback reads the parameter, so a later
		// loadData call cannot change it for an earlier reply.
		this.isRefresh = isRefresh;
		prepareForLaunchData(this.isRefresh);
		// getPage maps the refresh flag to the page number; 20 is the page size sent with every
		// request.
		getAppService().getGroupMembers(getPage(this.isRefresh), 20, groupId, new JsonCallback<JSONObject>() {
			
			@Override
			public void onFinish(JSONObject jo, ServiceCallback.ResponseInfo info) throws Exception {
				// handleUserListResult returns how many members were handled, and a count of 0 is
				// reported to the superclass as an empty result.
				final int count = GroupInnerMemberListActivity.this.handleUserListResult(isRefresh, jo);
				notifyLaunchDataCompleted(isRefresh, count == 0);
			}
			
			@Override
			public void onError(Exception error) {
				notifyLaunchDataFail(error);
			}
		});
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so the superclass setup runs with this layout in
		// place.
		super.setContentView(R.layout.group_inner_member_list);
		super.onCreate(savedInstanceState);
		groupId = getIntent().getIntExtra("extra_groupId", -1);
		mUserListAdapter.mIsEditable = true; // 群成员列表功能：拥有编辑/保存功能并且点击item默认为选择
		removeButton = (Button) findViewById(R.id.button_remove);
		inviteButton = (Button) findViewById(R.id.button_invite);
		removeButton.setOnClickListener(removeMembersClickListener);
		// The shared invite listener reads the group id, group name and state value from these
		// tags rather than from this activity.
		inviteButton.setTag(R.id.tag_id, groupId);
		inviteButton.setTag(R.id.tag_name, GroupConstant.getGroupName(groupId));
		inviteButton.setTag(R.id.tag_state, 1);
		inviteButton.setOnClickListener(getActivityHelper().onInviteUserClickListener);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The role is read again on every resume, so the bar and buttons follow the role current
		// at that moment.
		updateRoleViews();
	}
	
	@Override
	public Activity getMainActivity() {
		// Returns the hosting activity, which is null when this activity is not embedded in
		// another.
		return getParent();
	}

	/**
	 * 独有：决定视图类型
	 */
	public final void updateRoleViews() {
		final int role = getGroupInterface().getGroupRole(groupId);
		if (GroupRoleType.in(role, GroupRoleType.MANAGER, GroupRoleType.FOUNDER)) {
			// 只有群组管理者、管理员才能管理群信息
			getNavigationBarHelper().rightLayout.setVisibility(View.VISIBLE);
			getNavigationBarHelper().rightImageButton.setVisibility(View.GONE);
			getNavigationBarHelper().rightButton.setVisibility(View.VISIBLE);
			// The label follows the current mode, so coming back while still in edit mode shows
			// Save rather than Edit.
			getNavigationBarHelper().rightButton.setText(mUserListAdapter.mIsEditMode ? R.string.text_save : R.string.text_edit);
			getNavigationBarHelper().rightButton.setOnClickListener(toggleEditClickListener);
			removeButton.setVisibility(mUserListAdapter.mIsEditMode ? View.VISIBLE : View.GONE);
		} else {
			// INVISIBLE keeps the bar's space while hiding the edit button; leaving edit mode is
			// not forced here.
			getNavigationBarHelper().rightLayout.setVisibility(View.INVISIBLE);
			removeButton.setVisibility(View.GONE);
		}
		// Only founders see the invite button, independent of the edit controls above.
		inviteButton.setVisibility(GroupRoleType.is(role, GroupRoleType.FOUNDER)?View.VISIBLE:View.GONE);
	}
	
	@Override
	public void onEventMainThread(CardExchangeSentEvent event) {
		super.onEventMainThread(event); // 父类方法
	}
	
	@Override
	public Collection<? extends UserAdapterBean> parseMembers(JSONObject jo) throws JSONException {
		// A reply without Result or without members falls back to empty defaults, so it parses as
		// an empty array instead of throwing.
		final JSONObject resultObject = JSONUtils.getJSONObject(jo, "Result", JSONUtils.EMPTY_JSONOBJECT);
		final JSONArray jsonArray = JSONUtils.getJSONArray(resultObject, "members", JSONUtils.EMPTY_JSONARRAY);
		return UserAdapterBean.fromJSONArray(GroupInnerMemberListActivity.this, jsonArray, false);
	}
	
	
}
