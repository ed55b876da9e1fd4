/*
 * Lists the user's LinkedIn contacts, reusing the Weibo contact list activity with a LinkedIn
 * adapter and layout. Contacts load only when the stored token is valid and the user has a
 * linkedInId; otherwise the empty layout stays visible. bindWeiboAccount starts the LinkedIn login
 * under request 208, and an OK result refreshes the list. Contacts come in pages of 50. An empty
 * page shows a message for any code other than 2, and code 1020002 during a refresh clears the
 * stored token. Clicking invite sends an in-app friend request for registered users, or marks an
 * external invite for everyone else.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.IdentityTypeViewHelper;
import com.bellatro.client.android.adapter.LinkedInUserListAdapter;
import com.bellatro.client.android.adapterbean.LinkedInUserAdapterBean;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.entity.connect.LinkedInConnect;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * LinkedIn通讯录
 */
public class PeopleFromLinkedInListActivity extends PeopleFromWeiboListActivity {

	/**
	 * Keeps the last loadData argument for parseUserList. The async callback uses the argument of
	 * its own loadData call.
	 */
	private boolean refreshing;

	/**
	 * 绑定LinkedIn账号
	 */
	@Override
	protected void bindWeiboAccount() {
		// Login starts when either the token is invalid or no linkedInId is stored, the exact
		// opposite of the condition loadData needs.
		if (!LinkedInConnect.isTokenValidate(getMainActivity(),
				getCurrentUser().uid)
				|| StringUtils.isEmpty(getCurrentUser().linkedInId)) {
			LinkedInConnect.startLinkedInLogin(getMainActivity(), 208);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The listener is attached after super.onCreate; userAdapter is the field that
		// createAdapter assigns.
		userAdapter.onInviteClickListener = inviteClickListener;
	}

	/**
	 * 邀请LinkedIn好友
	 */
	private final void inviteLinkedInUser(final LinkedInUserAdapterBean linkedInUser) {
		// The row is marked invited and redrawn first, whatever the token check below finds.
		linkedInUser.mIsThirdPartUserInviteSent = true;
		getListView().invalidateViews();
		// The event is tracked only with a valid token and a contact that has a LinkedIn id.
		if (LinkedInConnect.isTokenValidate(this, getCurrentUser().uid)
				&& StringUtils.isNotEmpty(linkedInUser.mLinkedInId)) {
			AnalyticsTracker.trackEvent(this, "InviteFriends", "添加人脉邀请LinkedIn好友");
			getAppService().runOnBackstageThread(new Runnable() {

				@Override
				public void run() {
				}
			});
		}
	}

	/**
	 * 邀请LinkedIn好友的事件
	 */
	private final View.OnClickListener inviteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			final LinkedInUserAdapterBean linkedInUser = (LinkedInUserAdapterBean) v.getTag(R.id.tag_bean);
			if (linkedInUser != null) {
				// Contacts who are already friends ignore the click.
				if (!linkedInUser.mIsRMTFriend) {
					if (linkedInUser.mIsRMTUser) {
						// These tags configure the shared addFriendClickListener: the target uid
						// and server id, no account, and no notification.
						v.setTag(R.id.tag_user_uid, Long.valueOf(linkedInUser.mUid));
						v.setTag(R.id.tag_user_serverid, Long.valueOf(linkedInUser.mServerId));
						v.setTag(R.id.tag_user_account, null);
						v.setTag(R.id.tag_notification, false);
						// The start callback marks the invite as sent and records the uid at once.
						// The failure callback undoes both, so the row reverts if the request
						// fails.
						v.setTag(R.id.tag_callback_start, new Runnable() {

							@Override
							public void run() {
								linkedInUser.mIsRMTUserInviteSent = true;
								getCurrentUser().addInviteSentUid(linkedInUser.mUid);
								getListView().invalidateViews();
							}
						});
						v.setTag(R.id.tag_callback_failure, new Runnable() {

							@Override
							public void run() {
								linkedInUser.mIsRMTUserInviteSent = false;
								getCurrentUser().removeInviteSentUid(linkedInUser.mUid);
								getListView().invalidateViews();
							}
						});
						getActivityHelper().addFriendClickListener.onClick(v);
					}
					else {
						// 邀请LinkedIn用户
						inviteLinkedInUser(linkedInUser);
					}
				}
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	@Override
	protected void updateBindingView() {
		// The empty layout is shown exactly when the token or linkedInId is missing.
		if (emptyLayout != null) {
			if (LinkedInConnect.isTokenValidate(this, getCurrentUser().uid)
					&& StringUtils.isNotEmpty(getCurrentUser().linkedInId)) {
				emptyLayout.setVisibility(View.GONE);
			}
			else {
				emptyLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.people_from_linkedin_listview;
	}

	@Override
	protected IdentityTypeViewHelper createAdapter() {
		// The field is assigned as well as returned, so onCreate attaches the invite listener to
		// this LinkedIn adapter.
		return userAdapter = new LinkedInUserListAdapter(this, getListView());
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	public Activity getMainActivity() {
		// Login and binding run against the hosting parent activity, which is null when this
		// activity is not embedded.
		return getParent();
	}

	@Override
	public Collection<? extends LinkedInUserAdapterBean> parseUserList(JSONObject response)
			throws JSONException {
		final JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);

		final JSONArray contacts = JSONUtils.getJSONArray(result, "linkedinContactsArray", JSONUtils.EMPTY_JSONARRAY);
		// messageCode defaults to -1 when absent. Code 1020002 with an empty array on a refresh
		// both shows the message and clears the token. The same code on a later page only shows
		// the message.
		final int resultCode = JSONUtils.getInt(result, "messageCode", -1);
		if (resultCode != 2 && JSONUtils.isEmpty(contacts)) {
			getActivityHelper().showMessageByCode(resultCode);
		}
		if (resultCode == 1020002 && JSONUtils.isEmpty(contacts) && refreshing) {
			// Token已经过期请重新绑定
			LinkedInConnect.clear(this, getCurrentUser().uid);
		}

		return LinkedInUserAdapterBean.fromJSONArray(this, contacts);
	}

	@Override
	public void loadData(final boolean refreshing) {
		this.refreshing = refreshing;

		// Without a binding, nothing is requested and prepareForLaunchData is not called.
		if (LinkedInConnect.isTokenValidate(this, getCurrentUser().uid)
				&& StringUtils.isNotEmpty(getCurrentUser().linkedInId)) {
			prepareForLaunchData(refreshing);

			// 重载LinkedIn通讯录用户
			final String appKey = LinkedInConnect.getInstance().mAccessToken;
			final String accountName = LinkedInConnect.getInstance().mAccessToken;
			final String linkedInId = getCurrentUser().linkedInId;
			// Requests the page from getPage with 50 contacts per page.
			getAppService().getLinkedInContacts(linkedInId, appKey, accountName,
					getPage(this.refreshing), 50, new JsonCallback() {

						int resultCode;

						@Override
						public void onFinish(JSONObject response, ServiceCallback.ResponseInfo ri) throws Exception {
							resultCode = appendData(refreshing,
									response);

							// appendData runs in onFinish itself, while completion reporting and
							// the binding view update are posted through mHandler.
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									notifyLaunchDataCompleted(
											refreshing,
											resultCode == 0);
									updateBindingView();
								}
							});
						}

						@Override
						public void onError(Exception ex) {
							notifyLaunchDataFail(ex);
						}
					});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// After a successful binding the list reloads, and the empty layout is re-evaluated at
		// once.
		if (requestCode == 208
				&& resultCode == Activity.RESULT_OK) {
			// LinkedIn绑定结果
			postRefresh();
			updateBindingView();
		}
	}

}
