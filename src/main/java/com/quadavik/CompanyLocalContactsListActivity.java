/*
 * Lets a user pick local contacts and send them an SMS invitation as the last step of a company
 * application. loadData fetches the device contacts, groups them by letter and shows them with a
 * pinyin side bar for jumping to a letter. Tapping a row toggles its selection, and the right
 * navigation button selects or clears every contact row. The invite button needs at least three
 * selected contacts. It then fetches a share link, and only after that opens the SMS composer
 * addressed to every selected number. When the composer returns, the application status is sent to
 * the server with the applyId from the intent. A dialog then ends the screen with RESULT_OK.
 */
package com.quadavik;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.quadavik.db.LocalContact2;
import com.bellatro.client.android.adapter.ContactListAdapter;
import com.bellatro.client.android.adapterbean.ContactUserAdapterBean;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.helper.StatisticsUtils;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.widget.PinyinSideBar;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class CompanyLocalContactsListActivity extends AbstractListActivity {

	/* 界面部件 */
	private Button inviteButton;
	private PinyinSideBar sideBar;

	private ContactListAdapter adapter;
	private boolean refreshing;
	/**
	 * Read from the extra_applyId intent extra, or -1 when absent, and sent with the status update
	 * after the SMS step.
	 */
	private int applyId;
	
	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			NBSEventTraceEngine.onItemClickEnter(view, position, this);
			ContactUserAdapterBean item = (ContactUserAdapterBean) parent
					.getItemAtPosition(position);
			if (item != null) {
				// Only the bean's flag changes; invalidateViews redraws the visible rows so they
				// show the new state without a data-set change.
				item.mIsSelected = !item.mIsSelected;
				getListView().invalidateViews();
			}
			NBSEventTraceEngine.onItemClickExit();
		}
	};

	private final View.OnClickListener selectAllListener = new View.OnClickListener() {
		// The value the next press will apply. It starts true, so the first press selects all and
		// relabels the button as cancel, and the second press clears all. Tapping single rows does
		// not change it.
		boolean selected = true;
		
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			for(int i=0; i<adapter.getCount(); i++){
				int itemType = adapter.getItemViewType(i);
				// Only rows of view type 0 are treated as contacts and read through getContact;
				// rows of other types are skipped.
				if(itemType == 0) {
					adapter.getContact(i).mIsSelected = selected;
				}
			}
			getListView().invalidateViews();
			selected = !selected;
			getNavigationBarHelper().rightTextButton.setText(selected ? R.string.text_choose_all : R.string.text_cancel);
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	private final View.OnClickListener smsInviteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// Each selected mobile is appended followed by ";". For example, three selected
			// numbers a, b, c give "smsto:a;b;c;".
			final StringBuilder s = new StringBuilder("smsto:");
			int contactCount = 0;
			for(int i=0; i<adapter.getCount(); i++) {
				int type = adapter.getItemViewType(i);
				if(type == 0) {
					if(adapter.getContact(i).mIsSelected) {
						s.append(adapter.getContact(i).mMobile).append(";");
						contactCount++;
					}
				}
			}
			
			// With fewer than three selected, for example two, only a message dialog is shown and
			// no link is fetched.
			if(contactCount<3) {
				MessageDialogBuilder messageDialogBuilder = new MessageDialogBuilder(getMainActivity());
				messageDialogBuilder.setMessage(R.string.text_please_choose_company_contacts)
						.setPositiveButton(R.string.text_ok, DialogClickListeners.dismissListener).setSingleButton(true)
						.setCancelable(false).show();
			} else {
				// The link arrives asynchronously through the callback, with mHandler passed
				// along. The recipient list in `s` is already fixed, so selection changes made
				// after the click do not affect it.
				StatisticsUtils.getShareLink(getActivityHelper(), "invite", "bk", getCurrentUser().uid,
						"bk", new StatisticsUtils.LinkCallback() { 
					
					@Override
					public void geted(String url) {
						try {
							AnalyticsTracker.onEventWithLabel(CompanyLocalContactsListActivity.this, "InviteFriends", "公司认证邀请通讯录好友");
							Uri uri = Uri.parse(s.toString());
							Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

							intent.putExtra("sms_body", buildInviteText(url));
							// Any failure building or starting this intent is shown to the user.
							startActivityForResult(intent, 219);
						} catch(Exception e) {
							Toast.makeText(CompanyLocalContactsListActivity.this,
									R.string.core_text_operation_failed, Toast.LENGTH_LONG).show();
						}
					} 
				}, mHandler);
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	private final View.OnClickListener finishCancelListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			AnalyticsTracker.onEvent(CompanyLocalContactsListActivity.this, "InviteFriendsFinishCancel");
			finish();
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP){
			AnalyticsTracker.onEvent(this, "InviteFriendsFinishCancel");
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	public String buildInviteText(String url) {
		// Concatenates the Chinese and English names with no separator between them, then the
		// department, job, fixed text, link and an ID computed in long arithmetic as 3L times uid.
		return getCurrentUser().chineseName
				+ getCurrentUser().englishName + " "
				+ getCurrentUser().department + " "
				+ getCurrentUser().job + " 邀请你使用神行汇。神行汇可以助你拓展人脉，获取商机，达成交易，下载地址："
				+ url + " 记得安装后加我神行汇ID：" + 3L*getCurrentUser().uid;
	}


	@Override
	protected boolean isNeedRefreshHeaderView() {
		// No pull-to-refresh header is used, and load-more is disabled, so the whole contact list
		// comes from a single load.
		return false;
	}

	@Override
	protected boolean isNeedLoadMore() {
		return false;
	}

	@Override
	public void loadData(boolean refresh) {
		refreshing = refresh;
		prepareForLaunchData(refreshing);
		
	    getAppService().getLocalContacts(new JsonCallback() {
			
	    	// This list belongs to this callback instance and is cleared on each response, so a
	    	// repeated delivery replaces rather than duplicates the batch.
	    	ArrayList<ContactUserAdapterBean> contacts = new ArrayList<ContactUserAdapterBean>();
	    	
	    	public void onContactsLoaded(List<LocalContact2> localContacts, ServiceCallback.ResponseInfo responseInfo) throws Exception {
				contacts.clear();
				//Build local contacts adapter bean.
				contacts.addAll(ContactListAdapter.groupByLetter(ContactUserAdapterBean.fromLocalContacts(getCurrentUser(), 
						CompanyLocalContactsListActivity.this, localContacts, null, null)));
				
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// Without a refresh, the new batch is appended to the rows already shown.
						if (refreshing) {
							adapter.clearContacts();
						}
						
						adapter.addContacts(contacts);
						adapter.notifyDataSetChanged();
						
						// The letter index is rebuilt after every change so getPositionForLetter
						// matches the current rows; with no rows the side bar stays hidden.
						if(adapter.isEmpty()) {
							sideBar.setVisibility(View.GONE);
						} else {
							adapter.buildLetterIndex();
							sideBar.setVisibility(View.VISIBLE);
						}

						// The second argument is always true here.
						notifyLaunchDataCompleted(refreshing, true);
					}
				});
			}

			@Override
			public void onError(Exception e) {
				notifyLaunchDataFail(e);
			}

			@Override
			public void onFinish(Object o, ServiceCallback.ResponseInfo responseInfo) throws Exception {
				// The result object is cast to a raw List of LocalContact2.
				onContactsLoaded((List) o, responseInfo);
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		//发送短信回调
		if(requestCode == 219) {
			//发送给服务器
			getAppService().updateCompanyApplyStatus(applyId, 3, null);
			MessageDialogBuilder messageDialogBuilder = new MessageDialogBuilder(getMainActivity());
			messageDialogBuilder.setMessage(R.string.text_company_validate_completed_and_thanks)
					.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// RESULT_OK is set only from this dialog, after the SMS step.
							setResult(RESULT_OK);
							finish();
						}
					}).setCancelable(false).setSingleButton(true).show();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.company_my_local_contacts);

		super.onCreate(savedInstanceState);

		applyId = getIntent().getIntExtra("extra_applyId", -1);
		inviteButton = (Button) findViewById(R.id.button_invite);

		adapter = new ContactListAdapter(this, getListView());
		adapter.selectable = true;
		setListAdapter(adapter);

		getListView().setOnItemClickListener(itemClickListener);

		sideBar = (PinyinSideBar) findViewById(R.id.side_bar);
		// Hidden until loaded contacts make the list non-empty.
		sideBar.setVisibility(View.GONE);
		sideBar.setOnTouchingLetterChangedListener(new PinyinSideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				int position = adapter.getPositionForLetter(s);
				// The letter's position is offset by the header count, because setSelection counts
				// header views.
				getListView().setSelection(position + getListView().getHeaderViewsCount());
			}
		});

	    inviteButton.setOnClickListener(smsInviteListener);
	    
	    getNavigationBarHelper().titleText.setText(R.string.text_add_company);
	    
	    getNavigationBarHelper().initLeftButton();
	    getNavigationBarHelper().leftButton.setOnClickListener(finishCancelListener);
	    getNavigationBarHelper().rightLayout.setVisibility(View.VISIBLE);
	    getNavigationBarHelper().rightImageButton.setVisibility(View.GONE);
	    getNavigationBarHelper().rightTextButton.setVisibility(View.VISIBLE);
	    getNavigationBarHelper().rightTextButton.setText(R.string.text_choose_all);
	    getNavigationBarHelper().rightTextButton.setOnClickListener(selectAllListener);
	}
	
	@Override
	protected void onDestroy() {
		// Logged on every destroy, including after the closing dialog finishes the screen, and in
		// addition to the cancel-button and back-key events.
		AnalyticsTracker.onEvent(this, "InviteFriendsFinishCancel");
		super.onDestroy();
	}
	
}
