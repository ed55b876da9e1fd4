/*
 * Lists the user's local contacts, each with an invite button, so they can be invited into a group
 * named by Intent extras; the list filters by name as the user types. An invite click adds the id
 * to the adapter's invited set and to a temporary store keyed by user and group. It then sends the
 * invite through the app service and shows a toast built from the totals in both stores. onResume
 * reloads the adapter's invited sets from those stores before super.onResume, so rows invited
 * earlier stay marked. The search button and the IME search action only hide the keyboard; the
 * filtering itself runs in the text watcher.
 */
package com.quadavik;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.db.TempInviteMyFriendsToMyGroupStore;
import com.quadavik.db.TempInviteMyLocalContactsToMyGroupStore;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.ContactUserAdapterBean;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import org.json.JSONArray;

public class InnerInviteLocalContactsToMyGroupActivity extends MyLocalContactsListActivity {

	private EditText inputEdit;
    private ImageView clearView;
    private Button searchButton;

	private String keyword;
	private InputMethodManager inputMethodManager;

	/**
	 * groupId and groupState default to -1 when the Intent lacks them.
	 */
	private int groupId;
	private String groupName;
	private int groupState;

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.my_local_contacts_invite_to_my_group;
	}

	/**
	 * Returns the hosting parent activity, which is used as the toast context.
	 */
	@Override
	public Activity getMainActivity() {
		return getParent();
	}

    private final View.OnClickListener inviteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // The row bean is stored on the button under tag_bean. A click without one does
            // nothing apart from tracing.
            ContactUserAdapterBean bean = (ContactUserAdapterBean) v.getTag(R.id.tag_bean);
            if (bean != null) {
                // When mIsRMTFriend or mIsRMTUser is set, the contact is invited by uid. Otherwise
                // it is invited by server id and mobile number.
                if(bean.mIsRMTFriend || bean.mIsRMTUser){
                    adapter.invitedUserIds.add(bean.mUid);
                    TempInviteMyFriendsToMyGroupStore.addInvite(getCurrentUser().uid, groupId, bean.mUid);
                    getAppService().inviteUsersToGroup(groupId, groupName, new JSONArray().put(bean.mUid), null);
                    // Redraws the visible rows so the clicked row shows its new invited state.
                    getListView().invalidateViews();
                }else{
                    adapter.invitedContactIds.add(bean.mServerId);
                    TempInviteMyLocalContactsToMyGroupStore.addInvite(getCurrentUser().uid, groupId, bean.mServerId);
                    getAppService().inviteMobileToGroup((long) groupId, bean.mMobile, 2, (ServiceCallback) null);
                    getListView().invalidateViews();
                    inviteContact(bean);
                }
                // Sums both stores for this user and group. For example, 2 contacts and 1 friend
                // give 3.
                int count = TempInviteMyLocalContactsToMyGroupStore.getInvitedServerIds(getCurrentUser().uid, groupId).size() + TempInviteMyFriendsToMyGroupStore.getInvitedUids(getCurrentUser().uid, groupId).size();
                // When groupState is 1, a plain success message is shown. Otherwise the message
                // includes the count.
                String tips = groupState == 1 ? getString(R.string.text_invite_successfully) : getString(R.string.tips_invited_user_to_my_group_end_message, count);
                Toast.makeText(getMainActivity(), tips, Toast.LENGTH_SHORT).show();
            }
            NBSEventTraceEngine.onClickEventExit();
        }

    };

    private void initViews() {
        inputEdit = (EditText) findViewById(R.id.input);
        clearView = (ImageView) findViewById(R.id.clear);
        searchButton = (Button) findViewById(R.id.button_search);

        DialogClickListeners.bindClearButton(inputEdit, clearView);
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        inputEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        inputEdit.setHint(R.string.hint_input_a_name_to_search);
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Returning true consumes the search action after the keyboard is hidden.
                    inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        inputEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Matching is a case-sensitive substring test on mName, so "Li" matches "Li Wei"
                // but not "li wei". An empty keyword restores every contact.
                keyword = s.toString().trim();
                // The adapter is cleared first so results from the previous keystroke do not pile
                // up.
                adapter.clearItems();
                if (StringUtils.isNotEmpty(keyword)) {
                    for (ContactUserAdapterBean bean : allContacts) {
                        if (bean.mName.contains(keyword)) {
                            adapter.addItem(bean);
                        }
                    }
                } else {
                    adapter.addItems(allContacts);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
        // listview interact input method visibility
        getListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard on any drag. Returning false lets the list still scroll.
                if (event != null && event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (inputMethodManager.isActive()) {
                        inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                    }
                }
                return false;
            }
        });
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate runs first because the adapter and the list view are used right after.
		super.onCreate(savedInstanceState);
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		groupId = getIntent().getIntExtra("extra_groupId", -1);
		groupName = getIntent().getStringExtra("extra_groupName");
		groupState = getIntent().getIntExtra("extra_groupState", -1);
		// Enables the per-row invite button and routes its clicks to inviteClickListener.
		adapter.showInviteButton = true;
		adapter.onInviteClickListener = inviteClickListener;
		initViews();
	}

    @Override
    protected void onResume() {
        // The invited sets are rebuilt from the stores before super.onResume, so the list is drawn
        // with the current invite state.
        adapter.invitedContactIds.clear();
        adapter.invitedContactIds.addAll(TempInviteMyLocalContactsToMyGroupStore.getInvitedServerIds(getCurrentUser().uid, groupId));
        adapter.invitedUserIds.clear();
        adapter.invitedUserIds.addAll(TempInviteMyFriendsToMyGroupStore.getInvitedUids(getCurrentUser().uid, groupId));
        super.onResume();
    }

    @Override
    public String buildInviteText(String inviteStoreUrl) {
        // Builds the Chinese invite message: the sender's names, which are joined with no
        // separator, then company, department and job, then a line saying they created the quoted
        // group, with its group number and a request to join, and finally the download link.
        return getCurrentUser().chineseName + getCurrentUser().englishName + " " + getCurrentUser().company + " "
                + getCurrentUser().department + " " + getCurrentUser().job + " " + "在商务圈创建了群组\"" + groupName + "\"，群号为 "
                + groupId + "，邀请你加入。商务圈可以助你拓展人脉，获取商机，下载地址：" + inviteStoreUrl;
    }
}
