/*
 * Shows one group event, and lets the user join it, add it to the device calendar, open its
 * address in a map app, or, in edit mode, change, save or delete it. onCreate builds the event in
 * one of three ways from intent extras: from a passed bean, as a blank placeholder for an id that
 * onResume then fetches through loadEvent, or as a blank new event that starts in create and edit
 * mode. The flags editMode, createMode, joining and modified, together with the user's group role
 * and the event time, drive updateViewMode and updateNavigationBar, and both must run again after
 * any of these changes. Name, description and address edits come back from a separate input screen
 * as EventFieldEditEvent on the EventBus. Server results for save, delete and join are posted to
 * the UI thread through mHandler.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.event.EventFieldEditEvent;
import com.quadavik.event.GroupEventChangedEvent;
import com.quadavik.event.GroupEventDeletedEvent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.GroupEventAdapterBean;
import com.bellatro.client.android.analytics.DateFormatter;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.dialog.DateTimePickerDialog;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.image.AvatarUrls;
import com.bellatro.client.android.pojos.GroupRoleType;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.Date;

import org.json.JSONObject;

/**
 * Every listener and callback below reads and changes the same eventInfo bean and the mode flags,
 * so a change in one handler is seen by all the others.
 */
public class GroupEventDetailActivity extends AbstractBaseActivity {
	// global
	private ViewGroup globalLayout;

	// group event infos
	private int groupId;
	/**
	 * The event being shown or edited. loadEvent replaces it with a new bean, and every other
	 * handler changes its fields in place.
	 */
	GroupEventAdapterBean eventInfo;
	/**
	 * True only when no bean was passed but a positive event id was. It is cleared after a
	 * successful fetch, so onResume does not fetch again.
	 */
	private boolean shouldLoadEvent;

	private TextView nameText;
	private TextView descriptionText;
	private TextView timeText;
	private TextView addressText;
	private ImageButton timeImage;
	private ImageButton mapImage;
	private TextView checkinCountText;
	private ViewGroup memberList;
	private SimpleDraweeView userIcon0;
	private SimpleDraweeView userIcon1;
	private SimpleDraweeView userIcon2;
	private SimpleDraweeView userIcon3;
	private SimpleDraweeView userIcon4;

	private ViewGroup joinLayout;
	private Button joinButton;
	/**
	 * Set when the user has already joined the event, or as soon as a join request starts. While
	 * true, the join bar stays hidden. joinFailed resets it.
	 */
	private boolean joining = false;

	// edit mode
	boolean editMode = false;
	private ViewGroup deleteLayout;
	private Button deleteButton;

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	/**
	 * These four arrows sit beside the four editable rows and are shown only in edit mode.
	 */
	private ImageView arrowRight1;
	private ImageView arrowRight2;
	private ImageView arrowRight3;
	private ImageView arrowRight4;
	private ViewGroup nameLayout;
	private ViewGroup descriptionLayout;
	private ViewGroup timeLayout;
	private ViewGroup addressLayout;

	/**
	 * Holds the avatars and the check-in count. It is hidden in edit mode.
	 */
	private ViewGroup memberListLayout;

	// create mode
	private boolean createMode = false;
	// modified mode
	private boolean modified = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.group_event_detail);
		super.onCreate(savedInstanceState);

		globalLayout = (ViewGroup) findViewById(R.id.global_layout);
		nameText = (TextView) findViewById(R.id.text_name);
		descriptionText = (TextView) findViewById(R.id.text_description);
		timeText = (TextView) findViewById(R.id.text_time);
		addressText = (TextView) findViewById(R.id.text_address);
		timeImage = (ImageButton) findViewById(R.id.time_image);
		mapImage = (ImageButton) findViewById(R.id.map_image);
		checkinCountText = (TextView) findViewById(R.id.text_checkincount);
		memberList = (ViewGroup) findViewById(R.id.member_list);
		// Each avatar slot is an included layout with the same inner id, so the inner view is
		// looked up inside each include rather than in the whole activity.
		userIcon0 = (SimpleDraweeView) findViewById(R.id.user_icon_0).findViewById(R.id.user_icon);
		userIcon1 = (SimpleDraweeView) findViewById(R.id.user_icon_1).findViewById(R.id.user_icon);
		userIcon2 = (SimpleDraweeView) findViewById(R.id.user_icon_2).findViewById(R.id.user_icon);
		userIcon3 = (SimpleDraweeView) findViewById(R.id.user_icon_3).findViewById(R.id.user_icon);
		userIcon4 = (SimpleDraweeView) findViewById(R.id.user_icon_4).findViewById(R.id.user_icon);
		joinLayout = (ViewGroup) findViewById(R.id.join_layout);
		joinButton = (Button) findViewById(R.id.button_join);
		deleteLayout = (ViewGroup) findViewById(R.id.delete_layout);
		deleteButton = (Button) findViewById(R.id.button_delete);

		arrowRight1 = (ImageView) findViewById(R.id.arrow_right_1);
		arrowRight2 = (ImageView) findViewById(R.id.arrow_right_2);
		arrowRight3 = (ImageView) findViewById(R.id.arrow_right_3);
		arrowRight4 = (ImageView) findViewById(R.id.arrow_right_4);
		nameLayout = (ViewGroup) findViewById(R.id.text_name_layout);
		descriptionLayout = (ViewGroup) findViewById(R.id.text_description_layout);
		timeLayout = (ViewGroup) findViewById(R.id.text_time_layout);
		addressLayout = (ViewGroup) findViewById(R.id.text_address_layout);
		memberListLayout = (ViewGroup) findViewById(R.id.member_list_layout);

		// Both ints default to -1 when the extra is missing, so a missing id never counts as a
		// saved event in the checks that need id > 0.
		groupId = getIntent().getIntExtra("extra_createGroupEventAtGroupId", -1);
		eventInfo = getIntent().getParcelableExtra("extra_groupEventInfoBean");
		int eventId = getIntent().getIntExtra("extra_groupEventInfoBeanId", -1);
		// A placeholder bean is still built below when a fetch is needed, so the views have
		// something to bind before the server answers.
		shouldLoadEvent = eventInfo == null && eventId > 0;
		if (eventInfo == null) {
			eventInfo = new GroupEventAdapterBean();
			eventInfo.name = "";
			eventInfo.address = "";
			eventInfo.city = "";
			// A new event starts one day ahead (86400000 ms = 24 h). This way the create-mode
			// check that the time is not in the past passes unless the user picks an earlier time.
			eventInfo.createTime = System.currentTimeMillis();
			eventInfo.description = "";
			eventInfo.eventTime = System.currentTimeMillis() + 86400000L;

			eventInfo.groupId = groupId;
			eventInfo.id = eventId;
			// A new event counts only the current user, as slot 0 and as the single entry in
			// memberList. bindMembers then shows one avatar.
			eventInfo.memberCount = 1;

			eventInfo.mCheckinUid0 = getCurrentUser().uid;
			eventInfo.memberList = String.valueOf(getCurrentUser().uid);

			// mEventTime is the Date form of eventTime. It is formatted for display and read by
			// the calendar intent and the time picker.
			eventInfo.mEventTime = new Date(eventInfo.eventTime);

			// An id of zero or less means no server record exists yet, so the screen opens ready
			// for input. With a positive id the placeholder is read-only until the fetch fills it
			// in.
			if (eventInfo.id <= 0) {
				createMode = true;
				editMode = true;
			}
		}

		// Only fills the views. Edit versus view layout is applied later in onResume by
		// updateViewMode and updateNavigationBar.
		bindEventInfo();
	}

	/**
	 * Copies eventInfo into the views and wires their listeners. It runs from onCreate and again
	 * after a fetch, so every step here must be safe to repeat. The right side of the navigation
	 * bar is hidden here, and updateNavigationBar decides later whether to show it.
	 */
	private void bindEventInfo() {
		nameText.setText(eventInfo.name);
		descriptionText.setText(eventInfo.description);
		timeText.setText(DateFormatter.formatDateTime(eventInfo.mEventTime));
		addressText.setText(eventInfo.address);
		bindMembers();

		timeImage.setOnClickListener(addToCalendarListener);
		// openUriListener reads this tag. The address becomes the query of a geo URI, so the map
		// app searches for it.
		mapImage.setTag(R.id.tag_uri, "geo:0,0?q=" + eventInfo.address);
		mapImage.setOnClickListener(getActivityHelper().openUriListener);

		memberList.setOnClickListener(memberListListener);

		// In create mode with no name yet, the title is the generic create-event string. Otherwise
		// it is the event name. The same expression is used again after save and after a name
		// edit.
		getNavigationBarHelper().titleText.setText(createMode && StringUtils.isEmpty(eventInfo.name) ? getString(R.string.text_create_group_topic_event) : eventInfo.name);

		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().backButton.setOnClickListener(backListener);
		getNavigationBarHelper().rightLayout.setVisibility(View.INVISIBLE);

		// joining is recomputed from the group interface each time the event is bound, using the
		// event id and the check-in uids.
		joining =
				getGroupInterface().hasJoinedGroupEvent(eventInfo.id, eventInfo.mCheckinUid0, eventInfo.mCheckinUid1, eventInfo.mCheckinUid2, eventInfo.mCheckinUid2, eventInfo.mCheckinUid3, eventInfo.mCheckinUid4);
	}

	/**
	 * Hides the content and shows a progress dialog while the profile is fetched. On success it
	 * replaces the bean, rebinds and reveals the content on the UI thread. An empty profile
	 * instead shows a dialog whose OK button closes the activity.
	 */
	private void loadEvent(int eventId) {
		globalLayout.setVisibility(View.GONE);
		getActivityHelper().showProgressDialog(R.string.text_loading);
		getAppService().getGroupEventProfile(eventId, new JsonCallback() {

			public void handleResult(JSONObject parseObject, ServiceCallback.ResponseInfo responseInfo) throws Exception {
				getActivityHelper().dismissProgressDialog();

				// A missing Result or profile falls back to an empty object, so a malformed reply
				// takes the same path as an event that does not exist.
				JSONObject result = JSONUtils.getJSONObject(parseObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
				JSONObject eventJson = JSONUtils.getJSONObject(result, "profile", JSONUtils.EMPTY_JSONOBJECT);
				if (JSONUtils.isEmpty(eventJson)) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							new AlertDialog.Builder(GroupEventDetailActivity.this).setMessage( //
									R.string.error_can_not_open_group_event_detail).setPositiveButton( //
									R.string.text_ok, //
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface arg0, int arg1) {
											arg0.dismiss();
											finish();
										}

									}).show();
						}

					});
				} else {
					eventInfo = new GroupEventAdapterBean(eventJson);
					shouldLoadEvent = false;

					// A loaded groupId of -1 keeps the group id from the intent. Otherwise the
					// event's own group replaces the local groupId, which is later used for bus
					// events.
					if (eventInfo.groupId != -1) {
						groupId = eventInfo.groupId;
					} else {
						eventInfo.groupId = groupId;
					}

					// The role sent with the event wins, and the cached group role is only the
					// fallback. The role is stored before the UI refresh so that
					// updateNavigationBar sees it.
					int eventRole = JSONUtils.getInt(result, "eventRole", getGroupInterface().getGroupRole(groupId));
					getGroupInterface().setGroupRole(groupId, eventRole);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							bindEventInfo();
							updateNavigationBar();

							globalLayout.setVisibility(View.VISIBLE);
						}
					});
				}
			}

			@Override
			public void onError(Exception e) {
				getActivityHelper().handleException(e);
			}

			@Override
			public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
				// onFinish only forwards to handleResult, so both success paths share one handler.
				handleResult((JSONObject) result, responseInfo);
			}
		});
	}

	/**
	 * 绑定已参团人员
	 */
	private void bindMembers() {
		// All five avatars are hidden first, and then the first memberCount slots are revealed, up
		// to five. For example, memberCount 3 shows slots 0 to 2, and memberCount 7 shows all five
		// while the count text still says 7.
		userIcon4.setVisibility(View.GONE);
		userIcon3.setVisibility(View.GONE);
		userIcon2.setVisibility(View.GONE);
		userIcon1.setVisibility(View.GONE);
		userIcon0.setVisibility(View.GONE);

		if (eventInfo.memberCount > 0) {
			FrescoUtils.setImageUrl(userIcon0, AvatarUrls.getAvatarUrl(eventInfo.mCheckinUid0, eventInfo.mCheckinUid0Avatar));
			// userProfileListener reads this uid tag to know whose profile to open.
			userIcon0.setTag(R.id.tag_user_uid, eventInfo.mCheckinUid0);
			userIcon0.setOnClickListener(getActivityHelper().userProfileListener);
			userIcon0.setVisibility(View.VISIBLE);
		}
		if (eventInfo.memberCount > 1) {
			FrescoUtils.setImageUrl(userIcon1, AvatarUrls.getAvatarUrl(eventInfo.mCheckinUid1, eventInfo.mCheckinUid1Avatar));
			userIcon1.setTag(R.id.tag_user_uid, eventInfo.mCheckinUid1);
			userIcon1.setOnClickListener(getActivityHelper().userProfileListener);
			userIcon1.setVisibility(View.VISIBLE);
		}
		if (eventInfo.memberCount > 2) {
			FrescoUtils.setImageUrl(userIcon2, AvatarUrls.getAvatarUrl(eventInfo.mCheckinUid2, eventInfo.mCheckinUid2Avatar));
			userIcon2.setTag(R.id.tag_user_uid, eventInfo.mCheckinUid2);
			userIcon2.setOnClickListener(getActivityHelper().userProfileListener);
			userIcon2.setVisibility(View.VISIBLE);
		}
		if (eventInfo.memberCount > 3) {
			FrescoUtils.setImageUrl(userIcon3, AvatarUrls.getAvatarUrl(eventInfo.mCheckinUid3, eventInfo.mCheckinUid3Avatar));
			userIcon3.setTag(R.id.tag_user_uid, eventInfo.mCheckinUid3);
			userIcon3.setOnClickListener(getActivityHelper().userProfileListener);
			userIcon3.setVisibility(View.VISIBLE);
		}
		if (eventInfo.memberCount > 4) {
			FrescoUtils.setImageUrl(userIcon4, AvatarUrls.getAvatarUrl(eventInfo.mCheckinUid4, eventInfo.mCheckinUid4Avatar));
			userIcon4.setTag(R.id.tag_user_uid, eventInfo.mCheckinUid4);
			userIcon4.setOnClickListener(getActivityHelper().userProfileListener);
			userIcon4.setVisibility(View.VISIBLE);
		}
		// The text shows the full memberCount, not only the number of visible avatars.
		checkinCountText.setText(getString(R.string.text_checkincount, eventInfo.memberCount));
	}

	/**
	 * Opens the system calendar editor with the event's fields filled in. The end time is the
	 * start plus 3600000 ms, so an event at 18:00 is entered as 18:00 to 19:00.
	 */
	final OnClickListener addToCalendarListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			Intent intent = new Intent(Intent.ACTION_EDIT);
			intent.setType("vnd.android.cursor.item/event");
			intent.putExtra("organizer", getString(R.string.app_name));
			intent.putExtra("title", eventInfo.name);
			intent.putExtra("description", eventInfo.description);
			intent.putExtra("eventLocation", eventInfo.address);
			intent.putExtra("allDay", false);
			intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, eventInfo.mEventTime.getTime());
			intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, eventInfo.mEventTime.getTime() + 3600000L);

			try {
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(getMainActivity(), getString(R.string.text_can_not_open_calendar_with_no_program), Toast.LENGTH_SHORT).show();
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	final OnClickListener memberListListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// The member list screen receives only the event id and works from there.
			Intent intent = new Intent(GroupEventDetailActivity.this, GroupEventMemberListActivity.class);
			intent.putExtra("extra_groupEventId", eventInfo.id);
			startActivity(intent);
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	/**
	 * Edit mode does the following: hides the calendar and map buttons and the member list, shows
	 * the arrows, makes the four rows open editors, offers delete only for a saved event (id > 0),
	 * and hides join. View mode reverses this. It shows the join bar only when the user has not
	 * joined, is a member, manager or founder, and the event is still in the future.
	 */
	final void updateViewMode() {
		if (editMode) {
			timeImage.setVisibility(View.GONE);
			mapImage.setVisibility(View.GONE);

			arrowRight1.setVisibility(View.VISIBLE);
			arrowRight2.setVisibility(View.VISIBLE);
			arrowRight3.setVisibility(View.VISIBLE);
			arrowRight4.setVisibility(View.VISIBLE);
			nameLayout.setOnClickListener(editFieldListener);
			descriptionLayout.setOnClickListener(editFieldListener);
			timeLayout.setOnClickListener(editFieldListener);
			addressLayout.setOnClickListener(editFieldListener);
			memberListLayout.setVisibility(View.GONE);

			if (eventInfo.id > 0) {
				deleteLayout.setVisibility(View.VISIBLE);
				deleteButton.setOnClickListener(deleteListener);
			} else {
				deleteLayout.setVisibility(View.GONE);
			}

			joinLayout.setVisibility(View.GONE);
		} else {
			timeImage.setVisibility(View.VISIBLE);
			mapImage.setVisibility(View.VISIBLE);

			arrowRight1.setVisibility(View.GONE);
			arrowRight2.setVisibility(View.GONE);
			arrowRight3.setVisibility(View.GONE);
			arrowRight4.setVisibility(View.GONE);
			// Clicks are turned off instead of removing the listeners. setOnClickListener in edit
			// mode makes the rows clickable again, so switching modes back and forth works.
			nameLayout.setClickable(false);
			descriptionLayout.setClickable(false);
			timeLayout.setClickable(false);
			addressLayout.setClickable(false);
			memberListLayout.setVisibility(View.VISIBLE);
			deleteLayout.setVisibility(View.GONE);

			if (joining) {
				joinLayout.setVisibility(View.GONE);
			} else {
				// For example, a member looking at a future event they have not joined sees the
				// join bar. The same member looking at a past event, or a non-member, does not.
				if (GroupRoleType.in(getGroupInterface().getGroupRole(eventInfo.groupId), GroupRoleType.MEMBER, GroupRoleType.MANAGER, GroupRoleType.FOUNDER)) {
					if (eventInfo.eventTime > System.currentTimeMillis()) {
						joinLayout.setVisibility(View.VISIBLE);
						joinButton.setOnClickListener(joinListener);
					} else {
						joinLayout.setVisibility(View.GONE);
					}
				} else {
					joinLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * The Edit/Save button is shown only to managers and founders, and only for events in the
	 * future. A founder viewing yesterday's event gets no button, so past events cannot be edited
	 * or deleted from this screen.
	 */
	private void updateNavigationBar() {
		int currentRole = getGroupInterface().getGroupRole(eventInfo.groupId);
		if (GroupRoleType.in(currentRole, GroupRoleType.MANAGER, GroupRoleType.FOUNDER)) {
			if (eventInfo.eventTime > System.currentTimeMillis()) {
				getNavigationBarHelper().rightLayout.setVisibility(View.VISIBLE);
				getNavigationBarHelper().rightImageButton.setVisibility(View.GONE);
				getNavigationBarHelper().rightTextButton.setVisibility(View.VISIBLE);
				// One button toggles between the two modes. Its label follows editMode, and
				// editListener acts on the same flag.
				getNavigationBarHelper().rightTextButton.setText(editMode ? R.string.text_save : R.string.text_edit);
				getNavigationBarHelper().rightTextButton.setOnClickListener(editListener);
			} else {
				getNavigationBarHelper().rightLayout.setVisibility(View.INVISIBLE);
			}
		} else {
			getNavigationBarHelper().rightLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Handles the back button. A new event that got a server id while still in create mode is
	 * announced to other screens first. Unsaved edits made in edit mode trigger a confirmation
	 * dialog. Otherwise the activity closes at once.
	 */
	final OnClickListener backListener = new OnClickListener() {

		void exitWithConfirm() {
			if (createMode && eventInfo.id > 0) {
				EventBus.getDefault().post(new GroupEventChangedEvent(groupId, eventInfo));
			}

			if (modified && editMode) {

				AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
				builder.setMessage(R.string.confirm_exit_whit_group_event_is_not_save);
				builder.setNegativeButton(R.string.text_cancel, DialogClickListeners.CANCEL);
				builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
				builder.show();
			} else {
				finish();
			}
		}

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			exitWithConfirm();
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	/**
	 * Saves in edit mode and enters edit mode otherwise. The field checks apply only in create
	 * mode, in the order name, description, time and address. The first empty or past value shows
	 * a toast and stops the save. Saves of existing events skip these checks.
	 */
	final OnClickListener editListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (editMode) {// 保存修改
				if (createMode && StringUtils.isEmpty(eventInfo.name)) {
					Toast.makeText(getMainActivity(), R.string.text_tips_input_group_event_name, Toast.LENGTH_SHORT).show();
					return;
				} else if (createMode && StringUtils.isEmpty(eventInfo.description)) {
					Toast.makeText(getMainActivity(), R.string.text_tips_input_group_event_description, Toast.LENGTH_SHORT).show();
					return;
				} else if (createMode && eventInfo.eventTime < System.currentTimeMillis()) {
					Toast.makeText(getMainActivity(), R.string.text_tips_input_group_event_time, Toast.LENGTH_SHORT).show();
					return;
				} else if (createMode && StringUtils.isEmpty(eventInfo.address)) {
					Toast.makeText(getMainActivity(), R.string.text_tips_input_group_event_address, Toast.LENGTH_SHORT).show();
					return;
				}

				getActivityHelper().showProgressDialog(R.string.text_saving);
				// eventInfo.id is sent as it is, so a new event goes out with its id of zero or
				// less and gets its real id from the reply.
				getAppService().saveGroupEvent(eventInfo.groupId, eventInfo.id, eventInfo.name, eventInfo.city, eventInfo.eventTime, eventInfo.description, eventInfo.address, new JsonCallback() {

					public void handleResult(JSONObject parseObject, ServiceCallback.ResponseInfo responseInfo) throws Exception {
						JSONObject result = JSONUtils.getJSONObject(parseObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
						int messageCode = JSONUtils.getInt(result, "messageCode", -1);

						getActivityHelper().dismissProgressDialog();

						// A messageCode of 2 is the only one treated as success. Any other code,
						// including the -1 default when the field is missing, goes to
						// handleMessageCode, and the screen stays in edit mode.
						if (messageCode == 2) {
							// The server's eventId replaces the local id. If it is missing, the id
							// becomes -1: create mode stays on, no change event is posted and
							// modified stays set.
							eventInfo.id = JSONUtils.getInt(result, "eventId", -1);
							if (eventInfo.id > 0) {
								createMode = false;
								mHandler.post(new Runnable() { public void run() { // views change on the main thread only
								getNavigationBarHelper().titleText.setText(createMode && StringUtils.isEmpty(eventInfo.name) ? getString(R.string.text_create_group_topic_event) : eventInfo.name);
								}});
								EventBus.getDefault().post(new GroupEventChangedEvent(groupId, eventInfo));
								GroupEventDetailActivity.this.modified = false;
							}

							// Edit mode ends after any successful save. The view refresh is posted
							// to the main thread because this callback runs from the service.
							editMode = false;
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									updateViewMode();
									updateNavigationBar();
								}
							});
						} else {
							getActivityHelper().handleMessageCode(messageCode);
						}
					}

					@Override
					public void onError(Exception e) {
						getActivityHelper().handleException(e);
					}

					@Override
					public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
						handleResult((JSONObject) result, responseInfo);
					}

				});
			} else {// 编辑模式
				// Entering edit mode is local only. No server call is made until Save.
				editMode = true;

				updateViewMode();
				updateNavigationBar();
			}
		}
	};

	/**
	 * Asks for confirmation, then deletes on the server. On success it posts
	 * GroupEventDeletedEvent with the group and event id, and closes the activity on the main
	 * thread. On failure the screen stays as it is.
	 */
	final OnClickListener deleteListener = new OnClickListener() {

		void deleteEvent() {
			getActivityHelper().showProgressDialog(R.string.text_deleteing);
			getAppService().deleteGroupEvent(eventInfo.groupId, eventInfo.id, new JsonCallback() {

				public void handleResult(JSONObject parseObject, ServiceCallback.ResponseInfo responseInfo) throws Exception {
					JSONObject result = JSONUtils.getJSONObject(parseObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
					int messageCode = JSONUtils.getInt(result, "messageCode", -1);
					getActivityHelper().dismissProgressDialog();

					if (messageCode == 2) {
						EventBus.getDefault().post(new GroupEventDeletedEvent(groupId, eventInfo.id));
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						});
					} else {
						getActivityHelper().handleMessageCode(messageCode);
					}
				}

				@Override
				public void onError(Exception e) {
					getActivityHelper().handleException(e);
				}

				@Override
				public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
					handleResult((JSONObject) result, responseInfo);
				}
			});
		}

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			new AlertDialog.Builder(getMainActivity()).setMessage(R.string.confirm_delete).setNegativeButton(R.string.text_cancel, DialogClickListeners.CANCEL).setPositiveButton(R.string.text_ok, new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
					deleteEvent();
				}

			}).show();
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	/**
	 * The join is optimistic. joining is set and the bar hidden before the request, so the button
	 * cannot be tapped again while the request runs. joinFailed undoes both on any refusal or
	 * error.
	 */
	final OnClickListener joinListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			joining = true;
			joinLayout.setVisibility(View.GONE);

			getActivityHelper().showProgressDialog(R.string.text_joining_group_event);
			getAppService().joinGroupEvent(eventInfo.groupId, eventInfo.id, new JsonCallback() {

				public void handleResult(JSONObject parseObject, ServiceCallback.ResponseInfo responseInfo) throws Exception {
					JSONObject result = JSONUtils.getJSONObject(parseObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
					int messageCode = JSONUtils.getInt(result, "messageCode", -1);

					getActivityHelper().dismissProgressDialog();
					if (messageCode == 2) {
						// Records the joined event id with the group interface before the local
						// bean is updated.
						getGroupInterface().addJoinedGroupEvent(eventInfo.id);
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								// A uid of -1 marks an empty avatar slot. The current user takes
								// the first empty slot, searching from slot 0 up to slot 4. If
								// every slot is taken, only slot 4's uid is replaced.
								if (eventInfo.mCheckinUid0 == -1) {
									eventInfo.mCheckinUid0 = getCurrentUser().uid;
									eventInfo.mCheckinUid0Avatar = getCurrentUser().avatar;
								} else if (eventInfo.mCheckinUid1 == -1) {
									eventInfo.mCheckinUid1 = getCurrentUser().uid;
									eventInfo.mCheckinUid1Avatar = getCurrentUser().avatar;
								} else if (eventInfo.mCheckinUid2 == -1) {
									eventInfo.mCheckinUid2 = getCurrentUser().uid;
									eventInfo.mCheckinUid2Avatar = getCurrentUser().avatar;
								} else if (eventInfo.mCheckinUid3 == -1) {
									eventInfo.mCheckinUid3 = getCurrentUser().uid;
									eventInfo.mCheckinUid3Avatar = getCurrentUser().avatar;
								} else if (eventInfo.mCheckinUid4 == -1) {
									eventInfo.mCheckinUid4 = getCurrentUser().uid;
									eventInfo.mCheckinUid4Avatar = getCurrentUser().avatar;
								} else {
									eventInfo.mCheckinUid4 = getCurrentUser().uid;
								}

								// memberCount grows on every successful join, whichever slot the
								// user took. The count text therefore rises even when all five
								// avatar slots were already full.
								eventInfo.memberCount++;
								// The uid is appended to the comma-separated memberList only when
								// it is not already one of its entries. An empty list gets the uid
								// alone, with no leading comma.
								if (!("," + eventInfo.memberList + ",").contains("," + getCurrentUser().uid + ",")) {
									if (StringUtils.isNotEmpty(eventInfo.memberList)) {
										eventInfo.memberList += "," + getCurrentUser().uid;
									} else {
										eventInfo.memberList = String.valueOf(getCurrentUser().uid);
									}
								}

								// Rebinding redraws the avatars and count from the changed slots.
								bindMembers();

								new AlertDialog.Builder(getMainActivity()).setMessage(R.string.text_join_group_event_successfully).setPositiveButton(R.string.text_ok, DialogClickListeners.DISMISS).show();
							}

						});
					} else {
						// joinFailed runs before the error message, so the join bar is queued to
						// come back whatever handleMessageCode does.
						joinFailed();
						getActivityHelper().handleMessageCode(messageCode);
					}
				}

				/** A refused or failed join brings the join bar back. */
				void joinFailed() {
					joining = false;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							updateViewMode();
						}
					});
				}

				@Override
				public void onError(Exception e) {
					joinFailed();
					getActivityHelper().handleException(e);
				}

				@Override
				public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
					handleResult((JSONObject) result, responseInfo);
				}

			});
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	/**
	 * Dispatches on the tapped row's id. Name, description and address open
	 * PublishExtraInfoActivity with flag 1, 2 or 3, and that flag returns in EventFieldEditEvent
	 * to onEventMainThread. The time is picked in a dialog on this screen.
	 */
	final OnClickListener editFieldListener = new OnClickListener() {

		// Kept as a field so the OK listener created inside editTime can read the picked time and
		// dismiss the dialog.
		DateTimePickerDialog dateTimeDialog;

		void editName() {
			Intent intent = new Intent(getMainActivity(), PublishExtraInfoActivity.class);
			intent.putExtra("extra_labelTitle", getString(R.string.text_publish_group_event_name));
			intent.putExtra("extra_inputHit", getString(R.string.hint_input_a_group_event_name));
			intent.putExtra("extra_textTips", getString(R.string.text_publish_group_event_name_tips));
			// The maximum input lengths are 30 for the name, 512 for the description and 256 for
			// the address.
			intent.putExtra("extra_inputMaxLength", 30);

			intent.putExtra("extra_inputText", eventInfo.name);
			// Flag 1 must match the name branch in onEventMainThread. Flags 2 and 3 pair with
			// description and address in the same way.
			intent.putExtra("extra_intFlagEventBus", 1);

			startActivity(intent);
		}

		void editDescription() {
			Intent intent = new Intent(getMainActivity(), PublishExtraInfoActivity.class);
			intent.putExtra("extra_labelTitle", getString(R.string.text_publish_group_event_description));
			intent.putExtra("extra_inputHit", getString(R.string.hint_input_a_group_event_description));
			intent.putExtra("extra_textTips", getString(R.string.text_publish_group_event_description_tips));
			intent.putExtra("extra_inputMaxLength", 512);

			intent.putExtra("extra_inputText", eventInfo.description);
			intent.putExtra("extra_intFlagEventBus", 2);

			startActivity(intent);
		}

		void editTime() {

			// Date.getYear counts years from 1900, so 1900 is added to get the full year. getMonth
			// is zero-based and is passed unchanged.
			dateTimeDialog = DateTimePickerDialog.create(getMainActivity())//
					.setDate(eventInfo.mEventTime.getYear() + 1900, eventInfo.mEventTime.getMonth(), eventInfo.mEventTime.getDate())//
					.setTime(eventInfo.mEventTime.getHours(), eventInfo.mEventTime.getMinutes())//
					.setOnOkClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							NBSEventTraceEngine.onClickEventEnter(v, this);
							long dateTime = dateTimeDialog.getTimeInMillis();
							// Only a time strictly after now is accepted. An earlier time shows a
							// toast and keeps the old one. The dialog closes either way.
							if (dateTime > System.currentTimeMillis()) {
								eventInfo.setEventTime(dateTime);
								timeText.setText(DateFormatter.formatDateTime(eventInfo.mEventTime));

								// Setting modified means that leaving in edit mode will ask for
								// confirmation.
								GroupEventDetailActivity.this.modified = true;
							} else {
								Toast.makeText(getMainActivity(), R.string.tips_group_event_date_can_not_be_lte_current_date, Toast.LENGTH_SHORT).show();
							}

							dateTimeDialog.dismiss();
							NBSEventTraceEngine.onClickEventExit();
						}
					});
			dateTimeDialog.show();
		}

		void editAddress() {
			Intent intent = new Intent(getMainActivity(), PublishExtraInfoActivity.class);
			intent.putExtra("extra_labelTitle", getString(R.string.text_publish_group_event_address));
			intent.putExtra("extra_inputHit", getString(R.string.hint_input_a_group_event_address));
			intent.putExtra("extra_textTips", getString(R.string.text_publish_group_event_address_tips));
			intent.putExtra("extra_inputMaxLength", 256);

			intent.putExtra("extra_inputText", eventInfo.address);
			intent.putExtra("extra_intFlagEventBus", 3);

			startActivity(intent);
		}

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			switch (v.getId()) {
				case R.id.text_name_layout:
					editName();
					break;
				case R.id.text_description_layout:
					editDescription();
					break;
				case R.id.text_time_layout:
					editTime();
					break;
				case R.id.text_address_layout:
					editAddress();
					break;
				default:
					break;
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	/**
	 * EventBus calls this on the main thread, so views are changed directly. Empty text is
	 * ignored, so a field can be replaced but never cleared from here. Unknown flags and null
	 * events do nothing.
	 */
	public void onEventMainThread(EventFieldEditEvent event) {
		if (event != null) {
			if (event.flag == 1) {
				if (StringUtils.isNotEmpty(event.text)) {
					eventInfo.name = event.text;
					// The title follows the new name, so it stops showing the generic create-event
					// string once a name exists.
					getNavigationBarHelper().titleText.setText(createMode && StringUtils.isEmpty(eventInfo.name) ? getString(R.string.text_create_group_topic_event) : eventInfo.name);
					nameText.setText(eventInfo.name);

					modified = true;
				}
			} else if (event.flag == 2) {
				if (StringUtils.isNotEmpty(event.text)) {
					eventInfo.description = event.text;
					descriptionText.setText(eventInfo.description);

					modified = true;
				}
			} else if (event.flag == 3) {
				if (StringUtils.isNotEmpty(event.text)) {
					eventInfo.address = event.text;
					addressText.setText(eventInfo.address);

					modified = true;
				}
			}
		}
	}

	/**
	 * Modes are reapplied on every resume, including the return from an input screen. The fetch
	 * starts only while shouldLoadEvent is still set.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// These must run after onCreate has set createMode and editMode. Otherwise a new event
		// would open in view mode.
		updateViewMode();
		updateNavigationBar();

		if (shouldLoadEvent) {
			loadEvent(eventInfo.id);
		}
	}
}
