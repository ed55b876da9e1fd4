/*
 * Lists the current user's friends from a local database table so they can be ticked and invited
 * to one group. Taps toggle uids in the adapter's selectedUids. The invite button sends those uids
 * to the app service and moves them into invitedUids, which a temp store keeps per user and group
 * and onResume reloads. The cursor is queried in onCreate unless a friend sync is running;
 * otherwise it is created when a FriendListChangedEvent arrives. The side bar jumps the list to a
 * letter using the adapter's letter index, which each refresh rebuilds.
 */
package com.quadavik;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.db.ChatContactDao;
import com.quadavik.db.TempInviteMyFriendsToMyGroupStore;
import com.quadavik.db.TempInviteMyLocalContactsToMyGroupStore;
import com.quadavik.event.FriendListChangedEvent;
import com.bellatro.client.android.adapter.InviteFriendsAdapter;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractCursorListActivity;
import com.bellatro.client.android.db.DbTableNames;
import com.bellatro.client.android.widget.PinyinSideBar;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import org.json.JSONArray;

@NBSInstrumented
public class InnerInviteMyFriendsToMyGroupActivity extends AbstractCursorListActivity {

    protected InviteFriendsAdapter adapter;

    int groupId;
    int groupState;
    String groupName;

    private PinyinSideBar sideBar;

    private Button inviteButton;

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSEventTraceEngine.onItemClickEnter(view, position, this);

            // ListView positions count the header rows, so those are subtracted to get the adapter
            // index.
            int clickPosition = position - getListView().getHeaderViewsCount();
            UserAdapterBean UserAdapterBean = adapter.getUserBean(clickPosition);
            // Friends already invited are locked and a tap on them changes nothing; a second tap
            // on a selected friend unselects it.
            if (UserAdapterBean != null && !(adapter.invitedUids.contains(UserAdapterBean.mUid))) {

                if (adapter.selectedUids.contains(UserAdapterBean.mUid)) {
                    adapter.selectedUids.remove(UserAdapterBean.mUid);
                } else {
                    adapter.selectedUids.add(UserAdapterBean.mUid);
                }

                // Redraws the visible rows so their check boxes match the new selection.
                getListView().invalidateViews();

                updateInviteButton();

            }

            NBSEventTraceEngine.onItemClickExit();
        }
    };

    private boolean refreshing;

    private final View.OnClickListener inviteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // The ticked friends are invited by uid and kept in the temp store, so they stay
            // marked invited after the reload in onResume.
            if (!adapter.selectedUids.isEmpty()) {
                // Each selected uid goes both into the JSON array sent to the service and into the
                // temp store under this user and group.
                JSONArray uids = new JSONArray();
                for (Long uid : adapter.selectedUids) {
                    uids.put(uid);
                    TempInviteMyFriendsToMyGroupStore.addInvite(getCurrentUser().uid, groupId, uid);
                }
                // Moving the uids from selected to invited makes those rows ignore further taps
                // and empties the selection, so the button returns to its disabled look.
                adapter.invitedUids.addAll(adapter.selectedUids);
                adapter.selectedUids.clear();
                getAppService().inviteUsersToGroup(groupId, groupName, uids, null);
                getListView().invalidateViews();
                updateInviteButton();
                // As on the local contacts tab: group state 1 gets a plain success message, any
                // other state the count of both stores.
                int count = TempInviteMyLocalContactsToMyGroupStore.getInvitedServerIds(getCurrentUser().uid, groupId).size() + TempInviteMyFriendsToMyGroupStore.getInvitedUids(getCurrentUser().uid, groupId).size();
                String tips = groupState == 1 ? getString(R.string.text_invite_successfully) : getString(R.string.tips_invited_user_to_my_group_end_message, count);
                Toast.makeText(getMainActivity(), tips, Toast.LENGTH_SHORT).show();
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Builds the letter index first, since the letter listener looks positions up in it.
     */
    private void setupSideBar() {
        adapter.buildLetterIndex();
        sideBar.setOnTouchingLetterChangedListener(new PinyinSideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {

                int position = adapter.getPositionForLetter(s);
                // The adapter position is shifted by the header count, the reverse of the shift in
                // the tap listener.
                getListView().setSelection(position + getListView().getHeaderViewsCount());

            }
        });

    }

    /**
     * Only the look changes; the button keeps its click listener, and the invite handler does
     * nothing while the selection is empty.
     */
    final void updateInviteButton() {
        if (adapter.selectedUids.isEmpty()) {
            inviteButton.setBackgroundResource(R.drawable.shape_blue_button_disable_background);
            inviteButton.setTextColor(Color.rgb(210, 210, 210));
        } else {
            inviteButton.setBackgroundResource(R.drawable.blue_button_5_background);
            inviteButton.setTextColor(Color.WHITE);
        }
    }

    private String tableName;

    /**
     * Reads the whole table for this user, ordered by upper-case first character, then lower-case
     * pinyin, then view type descending.
     */
    private final Cursor queryCursor() {
        Cursor cursor = NBSSQLiteInstrumentation.query(database, getTableName(), null, null, null, null, null,
                "mUNameUpperCaseFirstChar ASC, mUNameLowerCasePinyin ASC, mViewType DESC");
        return cursor;
    }

    @Override
    public String getDatabaseName() {
        return "myfriends.db";
    }

    public String getTableName() {
        return tableName;
    }

    public final void refreshCursor() {

        // 初始化cursor并更新列表内容
        if (null == cursor) {
            cursor = queryCursor();
            adapter.changeCursor(cursor);
        } else {
            cursor.requery();
        }

        adapter.notifyDataSetChanged();

        // 重新生成首字母索引规则
        adapter.buildLetterIndex();

    }

    @Override
    public Activity getMainActivity() {
        // The hosting tab parent serves as the main activity for the sync DAO, the toasts and the
        // loading header.
        return getParent();
    }

    @Override
    protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
        return false;
    }

    @Override
    protected boolean isNeedLoadMore() {
        return false;
    }

    @Override
    public void loadData(boolean refreshing) {
        // Kept so the later FriendListChangedEvent can report completion for the same kind of
        // load.
        this.refreshing = refreshing;
        prepareForLaunchData(this.refreshing);

        ChatContactDao.getInstance(getMainActivity()).startSync();

        // The wait text is shown only for a first sync (no last sync time) with 500 or more
        // friends, and only when the pull-to-refresh layout exists.
        if (ChatContactDao.getInstance(getMainActivity()).getLastSyncTime() == 0 && getCurrentUser().getFriendCount() >= 500
                && mPtrFrameLayout != null) {
            TextView loadingText = (TextView) mPtrFrameLayout.getHeader().findViewById(R.id.ptr_classic_header_rotate_view_header_title);
            if (loadingText != null) {
                loadingText.setText(R.string.text_loading_my_friends_wait);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The table name is built from the current user's uid and is set first because queryCursor
        // reads it.
        tableName = DbTableNames.getTableName(UserAdapterBean.class, getCurrentUser().uid);

        super.setContentView(R.layout.my_friends_invite_to_my_group);
        super.onCreate(savedInstanceState);

        // Missing extras give -1 for id and state; a state of -1 is not 1, so the invite toast
        // then shows the count message.
        groupId = getIntent().getIntExtra("extra_groupId", -1);
        groupName = getIntent().getStringExtra("extra_groupName");
        groupState = getIntent().getIntExtra("extra_groupState", -1);

        sideBar = (PinyinSideBar) findViewById(R.id.side_bar);

        inviteButton = (Button) findViewById(R.id.invite_button);

        cursor = null;

        // 好友数据不在同步中时才查询
        if (!ChatContactDao.getInstance(getMainActivity()).isSyncing()) {
            cursor = queryCursor();
        }

        adapter = new InviteFriendsAdapter(this, cursor, true);
        adapter.itemMode = 15;
        adapter.showCheckBox = true;
        adapter.actionHandler = getActivityHelper().actionHandler;
        setListAdapter(adapter);

        getListView().setOnItemClickListener(itemClickListener);

        inviteButton.setOnClickListener(inviteClickListener);

        setupSideBar();

        updateInviteButton();
    }

    public void onEventMainThread(FriendListChangedEvent event) {
        if (event == null) {
            return;
        }
        // Skips the reload when the activity is finishing or the database is missing or closed.
        if (!isFinishing() && (database != null && database.isOpen())) {
            refreshCursor();
            notifyLaunchDataCompleted(refreshing, true);
        }
    }

    @Override
    protected void onResume() {
        // Cleared and then refilled, so the set holds exactly what the store has for this user and
        // group and drops any uid not recorded there.
        adapter.invitedUids.clear();
        adapter.invitedUids.addAll(TempInviteMyFriendsToMyGroupStore.getInvitedUids(getCurrentUser().uid, groupId));
        super.onResume();
    }
}
