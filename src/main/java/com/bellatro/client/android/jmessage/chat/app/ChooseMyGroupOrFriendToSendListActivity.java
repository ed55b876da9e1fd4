/*
 * Lists the current user's joined groups and chat contacts so that a custom message carried in the
 * launching Intent can be sent to one of them. A refresh asks the app service for every group,
 * then reads one page of contacts from the local database when that request completes, and posts
 * the callback to mHandler to fill the adapter. A load that is not a refresh only appends the next
 * page of local contacts. Tapping a row records the target in groupId, friendUid and targetName,
 * which the confirm button of a reused dialog reads when it sends the message.
 */
package com.bellatro.client.android.jmessage.chat.app;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.quadavik.db.ChatContactDao;
import com.quadavik.event.ActionEvent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.ShareTargetListAdapter;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.image.AvatarUrls;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.event.GroupChangedEvent;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.bellatro.client.android.jmessage.chat.helper.ChatSessionInitializer;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 转发资讯，选择群和个人列表
 */
@NBSInstrumented
public class ChooseMyGroupOrFriendToSendListActivity extends AbstractListActivity implements AdapterView.OnItemClickListener {

    /**
     * Protected so the search subclass can rebuild the same list from its own filter results.
     */
    protected ShareTargetListAdapter adapter;
    /**
     * Kept as a field because the callbacks read it later, after loadData has returned.
     */
    private boolean refreshing;
    /**
     * Page from getPage; it sets the contact offset as (page - 1) * 20, so page 3 skips 40
     * contacts and reads the next 20.
     */
    private int page;
    /**
     * Created on the first row tap and reused for every tap after that.
     */
    private Dialog shareDialog;

    /**
     * Filled only by a refresh, and handed to the search screen as an Intent extra so it can
     * filter groups without asking the service again.
     */
    private final ArrayList<ImGroupBean> myGroups = new ArrayList<ImGroupBean>();
    /**
     * Holds only the page of contacts from the latest load, not the whole list.
     */
    private final ArrayList<UserAdapterBean> myContacts = new ArrayList<UserAdapterBean>();

    /**
     * Installed as the content view in onCreate; the search subclass overrides it to use a head
     * layout with a text input.
     */
    public int getHeadLayoutId() {
        return R.layout.listview_contain_item_search_layout_head_view;
    }

    /**
     * Makes the head's search bar open the search screen; the subclass overrides this with an
     * empty body.
     */
    protected void initSearchView() {
        final View searchLayout = findViewById(R.id.search_layout);
        if (searchLayout != null) {
            final TextView textView = (TextView) searchLayout.findViewById(R.id.search_layout_hint_text);
            if (textView != null) {
                textView.setText(R.string.hint_search_myfriend_or_mygroup);
            }
            searchLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Taps are ignored while a load runs, because myGroups may still be half
                    // filled at that point.
                    if (!isLoading()) {
                        Intent intent = new Intent(getMainActivity(), SearchMyGroupOrFriendToSendListActivity.class);
                        // All of this screen's extras are copied, including the message body, so
                        // the search screen can send the same payload.
                        intent.putExtras(getIntent().getExtras());
                        intent.putExtra("extra_arrayListMyAllGroupsData",
                                myGroups);
                        startFadeActivity(intent);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    public void loadData(boolean refreshing) {
        this.refreshing = refreshing;
        this.page = getPage(this.refreshing);
        prepareForLaunchData(this.refreshing);
        if (this.refreshing) {
            // A page size of Integer.MAX_VALUE asks for all groups in a single page.
            final int pageSize = Integer.MAX_VALUE;
            getAppService().loadMyGroupList(page, pageSize, 1, new JsonCallback() {

                public void handleResponse(ApiResponse response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                    // 解析我的群组
                    JSONArray groups = JSONUtils.getJSONArray(response.data, "myGroupList", null);
                    // Cleared before parsing so a repeated refresh does not add the same groups
                    // twice.
                    myGroups.clear();
                    if (JSONUtils.isNotEmpty(groups)) {
                        myGroups.addAll(ImGroupBean.parseList(groups, false));

                        for (ImGroupBean entry : myGroups) {
                            entry.initWithContext(getApplicationContext());
                        }
                    }
                }

                @Override
                public void onComplete() {
                    super.onComplete();

                    myContacts.clear();
                    // Contacts are read only after the group request completes, so both sections
                    // can be added in one pass on the main thread.
                    myContacts.addAll(ChatContactDao.queryContacts(getCurrentUser().uid, (page - 1) * 20, 20, null));
                    // The callback posts itself, and its run() below does the adapter work on the
                    // main thread.
                    mHandler.post(this);
                }

                @Override
                public void onError(Exception ext) {
                    notifyLaunchDataFail(ext);
                }

                @Override
                public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                    handleResponse((ApiResponse) result, responseInfo);
                }

                @Override
                public void run() {
                    if (!myGroups.isEmpty()) {
                        // A heading row is added only when its section has entries, so an empty
                        // section shows no heading.
                        adapter.addItem(new UserAdapterBean("加入的群聊", 1));
                        adapter.addItems(myGroups);
                    }

                    if (!myContacts.isEmpty()) {
                        adapter.addItem(new UserAdapterBean("我的人脉", 1));
                        adapter.addItems(myContacts);
                    }

                    adapter.notifyDataSetChanged();

                    // The second argument depends only on the contact page; it is the same whether
                    // or not groups came back.
                    notifyLaunchDataCompleted(ChooseMyGroupOrFriendToSendListActivity.this.refreshing, myContacts.isEmpty());
                }
            });
        } else {
            // 加载本地数据
            getAppService().runOnBackstageThread(new Runnable() {

                // This is the paging path: the next 20 contacts are read off the main thread and
                // appended without a heading, so they extend the existing contact section.
                @Override
                public void run() {
                    myContacts.clear();
                    myContacts.addAll(ChatContactDao.queryContacts(getCurrentUser().uid,
                            (page - 1) * 20, 20, null));
                    // Adapter changes are posted back to the main thread.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (!myContacts.isEmpty()) {
                                adapter.addItems(myContacts);
                            }

                            adapter.notifyDataSetChanged();

                            notifyLaunchDataCompleted(ChooseMyGroupOrFriendToSendListActivity.this.refreshing, myContacts.isEmpty());
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Using getHeadLayoutId here lets the search subclass install its own layout before the
        // base onCreate runs.
        super.setContentView(getHeadLayoutId());
        super.onCreate(savedInstanceState);
        adapter = new ShareTargetListAdapter(this, getListView());
        setListAdapter(adapter);

        getListView().setOnItemClickListener(this);
        setOnScrollListener(scrollListener);
        
        // 设置列表头View-搜索视图
        initSearchView();
        
        getNavigationBarHelper().titleView.setText(R.string.text_send_to_chat_friend_or_group);
        getNavigationBarHelper().titleView.setOnClickListener(mRefreshOnClickListener);
        getNavigationBarHelper().setupNavigation();
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(myContacts != null) {
        	myContacts.clear();
        }
        if(myGroups != null) {
        	myGroups.clear();
        }
    };

    /**
     * Action 7 closes this screen. The dialog's confirm button posts it after every send, so this
     * screen and the search screen both close.
     */
    public void onEventMainThread(ActionEvent event) {
        if (event != null && event.action == 7) {
            // 关闭分享相关页面
            finish();
        }
    }

    public void onEventMainThread(GroupChangedEvent event) {
        // Ignores group ids 0 and -1 and an empty list, and only redraws the visible rows when the
        // changed group is one of myGroups; the data is not reloaded.
        if (event != null && event.groupId != 0L && event.groupId != -1 && adapter != null
                && !adapter.isEmpty()) {
            for (ImGroupBean entry : myGroups) {
                if (event.groupId == entry.mGroupId) {
                    getListView().invalidateViews();
                    break;
                }
            }
        }
    }

    /**
     * Reset on every tap and then set from the tapped row: a group row sets groupId and a contact
     * row sets friendUid.
     */
    private long groupId = 0L;
    private long friendUid = 0;
    /** The name of the group or user of the pending send. */
    private String targetName;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	NBSEventTraceEngine.onItemClickEnter(view, position, this);
        // Built once. Its listeners read groupId, friendUid and targetName when clicked, so they
        // always use the most recent tap.
        if (shareDialog == null) {
            shareDialog = new Dialog(this, R.style.Theme_Dialog_Default);
            shareDialog.setContentView(R.layout.dialog_choose_mygroup_or_friend_to_send_message);

            final LayoutParams params = shareDialog.getWindow().getAttributes();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;

            shareDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            shareDialog.getWindow().setGravity(Gravity.CENTER);

            // 取消
            shareDialog.findViewById(R.id.btn_negative).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	NBSEventTraceEngine.onClickEventEnter(v, this);
                    shareDialog.dismiss();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            // 确定
            shareDialog.findViewById(R.id.btn_positive).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	NBSEventTraceEngine.onClickEventEnter(v, this);
                    // The body comes from a string extra; if it is missing or empty, nothing is
                    // sent and the toast reports failure.
                    final JSONObject customMsgJsonBody = JSONUtils.newJSONObject(getIntent().getStringExtra(
                            "extra_stringCustomMsgJsonBodyWithNewsArticle"));
                    if (JSONUtils.isNotEmpty(customMsgJsonBody)) {
                            ChatSessionInitializer.sendCustomMessage(ChatSessionInitializer.conversationWith(friendUid, groupId, targetName),
                                    customMsgJsonBody, friendUid, groupId);
                    }

                    // Success is shown only when JMessageClient has a signed-in user and the body
                    // is not empty.
                    getActivityHelper().showToast(
                            JMessageClient.getMyInfo() != null && !JSONUtils.isEmpty(customMsgJsonBody)
                                    ? R.string.text_share_successfully : R.string.text_share_failure);

                    shareDialog.dismiss();
                    if(JMessageClient.getMyInfo() != null && JSONUtils.isNotEmpty(customMsgJsonBody)) {
                    	// 统计资讯转发成功
                    	if(groupId != 0L) {
                    		getAppService().trackEvent("click_news_sendgroup_success", "资讯发送群聊成功", 0, 0l, 0, null, null);
                    	} else if(friendUid != 0) {
                    		getAppService().trackEvent("click_news_sendfriend_success", "资讯发送好友成功", 0, 0l, 0, null, null);
                    	}
                    }
                    // Posted whatever the outcome, so the share screens close after confirm is
                    // pressed.
                    EventBus.getDefault().post(new ActionEvent(7));
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            ((TextView) shareDialog.findViewById(R.id.text_title)).setText(R.string.text_send_give_to);
        }

        final SimpleDraweeView groupIcon = (SimpleDraweeView) shareDialog.findViewById(R.id.group_icon);
        final TextView groupName = (TextView) shareDialog.findViewById(R.id.text_name);
        final TextView groupCount = (TextView) shareDialog.findViewById(R.id.text_count);

        // Without this reset, a contact tap after a group tap would still carry the old groupId.
        this.groupId = 0L;
        this.friendUid = 0;
        this.targetName = null;

        Object entry = parent.getItemAtPosition(position);
        if (entry instanceof ImGroupBean) {
            ImGroupBean groupBean = (ImGroupBean) entry;

            this.groupId = groupBean.mGroupId;
            groupIcon.getHierarchy().setPlaceholderImage(R.drawable.jmessage_chat_group_avatar_default_2x);
            // Uses the group's avatar URL when it has one; otherwise it uses the path of a cache
            // file named by getAvatarCacheKey.
            if (StringUtils.isNotEmpty(groupBean.mAvatar)) {
                FrescoUtils.setImageUrl(groupIcon, groupBean.mAvatar);
            } else {
                FrescoUtils.setImageUrl(groupIcon, getAppService().getCacheFile(groupBean.getAvatarCacheKey()).getPath());
            }
            groupName.setText(groupBean.mGroupName);
            this.targetName = groupBean.mGroupName;
            // Shows the member count in brackets, e.g. 12 members gives "(12)".
            groupCount.setText("(" + groupBean.mMemberCount + ")");
        } else if (entry instanceof UserAdapterBean) {
            UserAdapterBean userBean = (UserAdapterBean) entry;

            this.friendUid = userBean.mUid;
            groupIcon.getHierarchy().setPlaceholderImage(R.drawable.user_photo);
            FrescoUtils.setImageUrl(groupIcon, AvatarUrls.getAvatarUrl(userBean.mUid, userBean.mAvatar));
            groupName.setText(userBean.mUserName);
            this.targetName = userBean.mUserName;
            // Cleared because the dialog is reused, and a contact has no count to show.
            groupCount.setText("");
        }

        shareDialog.show();
        NBSEventTraceEngine.onItemClickExit();
    }

    /**
     * 添加滚动监听
     */
    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        // Hides the soft keyboard whenever the scroll state changes.
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 隐藏软键盘
            getActivityHelper().hideSoftInput(null);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

}
