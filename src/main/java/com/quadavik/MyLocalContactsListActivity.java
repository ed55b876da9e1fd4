/*
 * Shows the signed-in user's phone contacts as a list, merged with two id maps that the app
 * service returns, and lets the user add or invite each one. loadData asks the service for the
 * maps, and handleResponse joins them with the contacts stored locally for the user's uid. The
 * adapter update is posted to mHandler. The list is flat and sorted when the adapter is in
 * sort-only mode and grouped otherwise, while allContacts always keeps a sorted flat copy. Taps on
 * a row's invite button go through contactClickListener, and a tap on the search area hands the
 * adapter's items to the search screen.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quadavik.db.LocalContact2;
import com.quadavik.db.TempSendStore;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.ContactListAdapter;
import com.bellatro.client.android.adapterbean.ContactUserAdapterBean;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.helper.StatisticsUtils;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脉-通讯录列表
 */
public class MyLocalContactsListActivity extends AbstractListActivity {

    /** 布局资源ID */
    public int getLayoutResId() {
        return R.layout.my_local_contacts;
    }

    /** 首次加载本地联系人 */
    private boolean firstLoad = true;

    /** UI开始请求加载数据 */
    @Override
    public void loadData(boolean isRefresh) {
        // Kept in a field so the Runnable posted after the response, which runs later, can read it
        // when deciding whether to drop the old items.
        refreshing = isRefresh;

        // prepareForLaunchData runs only on the first call for this instance; later calls go
        // straight to the request.
        if (firstLoad) {
            prepareForLaunchData(refreshing);
            firstLoad = false;
        }

        // The callback owns its results list: handleResponse fills it, and the Runnable posted to
        // mHandler then reads it.
        getAppService().loadContactRelations(new JsonCallback() {
            ArrayList<ContactUserAdapterBean> results = new ArrayList<ContactUserAdapterBean>();

            // Turns a JSON object with numeric-string keys into a Long-to-Long map, so {"12":34}
            // becomes 12 -> 34. An empty object gives an empty map. A non-numeric key makes
            // Long.valueOf throw NumberFormatException, and a non-numeric value makes getLong
            // throw JSONException; either one leaves handleResponse.
            HashMap<Long, Long> parseIdMap(JSONObject rawMap) throws JSONException {
                HashMap<Long, Long> idMap = new HashMap<Long, Long>(rawMap.length());
                if (JSONUtils.isNotEmpty(rawMap)) {
                    Iterator<String> keys = rawMap.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        long value = rawMap.getLong(key);
                        idMap.put(Long.valueOf(key), value);
                    }
                }
                return idMap;
            }

            @Override
            public void onError(Exception e) {
                // On a failed request the base class is told, and neither the adapter nor results
                // is touched.
                notifyLaunchDataFail(e);
            }

            @Override
            public void onFinish(Object obj, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                // The cast expects the service to pass a JSONObject; any other type throws
                // ClassCastException.
                handleResponse((JSONObject) obj, responseInfo);
            }

            public void handleResponse(JSONObject obj, ServiceCallback.ResponseInfo responseInfo) throws Exception {

                // Each missing level falls back to an empty JSONObject, so a response without
                // Result, or without either map, still goes on with empty id maps.
                JSONObject result = JSONUtils.getJSONObject(obj, "Result", JSONUtils.EMPTY_JSONOBJECT);
                JSONObject rawUsersMap = JSONUtils.getJSONObject(result, "rmtUsersArray", JSONUtils.EMPTY_JSONOBJECT);
                JSONObject rawFriendsMap = JSONUtils.getJSONObject(result, "rmtFriendsArray", JSONUtils.EMPTY_JSONOBJECT);
                HashMap<Long, Long> usersIdMap = parseIdMap(rawUsersMap);
                HashMap<Long, Long> friendsIdMap = parseIdMap(rawFriendsMap);
                // Contacts are read for the current user's uid only; both id maps go into
                // fromLocalContacts, which builds the list beans.
                List<LocalContact2> localContacts = LocalContact2.findByUid(getCurrentUser().uid);
                // results is reused across responses, so it is emptied before this response's
                // beans are added.
                results.clear();
                List<ContactUserAdapterBean> aux = ContactUserAdapterBean.fromLocalContacts(getCurrentUser(), MyLocalContactsListActivity.this, localContacts, usersIdMap, friendsIdMap);
                // Sort contacts
                if (adapter.sortOnlyMode) {
                    // In sort-only mode the flat list is shown in CONTACT_COMPARATOR order.
                    Collections.sort(aux, ContactListAdapter.CONTACT_COMPARATOR);
                    results.addAll(aux);
                } else {
                    // Otherwise the adapter gets whatever groupItems builds from the unsorted
                    // beans.
                    results.addAll(ContactListAdapter.groupItems(aux));
                }

                // Refresh all contacts cache
                allContacts.clear();
                // Sorted again because in grouped mode aux was not sorted above; in sort-only mode
                // this sort finds it already in order.
                Collections.sort(aux, ContactListAdapter.CONTACT_COMPARATOR);
                allContacts.addAll(aux);

                // The adapter and views are changed only inside this Runnable, on the thread that
                // owns mHandler.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // A refresh replaces the shown items; any other load appends the new
                        // results to what the adapter already holds.
                        if (refreshing) {
                            adapter.clearItems();
                        }
                        adapter.addItems(results);
                        adapter.notifyDataSetChanged();

                        // Runs after the adapter holds the new data, so the base class ends
                        // loading with the list already filled.
                        notifyLaunchDataCompleted(refreshing, true);

                        if (emptyView != null) {
                            // Visibility follows this response's results: shown when no contacts
                            // came back, hidden otherwise.
                            emptyView.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    }
                });
            }
        });
    }

    /** adapte listContacts container */
    protected ContactListAdapter adapter;
    /**
     * Stays null when the layout has no no_item_layout; each use checks for that.
     */
    private View emptyView;
    private Button emptyButton;

    /** 标记当前是否刷新列表 */
    private boolean refreshing;
    /** contacts cache */
    public final ArrayList<ContactUserAdapterBean> allContacts = new ArrayList<ContactUserAdapterBean>();

    /**
     * @see com.bellatro.client.android.app.AbstractListActivity#isNeedRefreshHeaderView()
     */
    @Override
    protected boolean isNeedRefreshHeaderView() {
        return false;
    }

    /**
     * @see com.bellatro.client.android.app.AbstractListActivity#isNeedLoadMore()
     */
    @Override
    protected boolean isNeedLoadMore() {
        return false;
    }

    /** 列表为空时是否显示空视图 */
    @Override
    protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
        // Turns off the base class's empty view; this screen drives emptyView itself from each
        // load result.
        return false;
    }

    /**
     * 获取当前界面所属的Activity
     * <p>
     * 查找当前界面的主Activity
     * </p>
     *
     * @return 当前界面所属的Activity
     */
    @Override
    public Activity getMainActivity() {
        // Climbs at most three parent levels, so an activity nested inside hosts reports the
        // outermost one, up to three levels out. The analytics events below use it as their
        // context.
        Activity mainActivity = this;
        if (mainActivity.getParent() != null) {
            mainActivity = mainActivity.getParent();
        }

        if (mainActivity.getParent() != null) {
            mainActivity = mainActivity.getParent();
        }

        if (mainActivity.getParent() != null) {
            mainActivity = mainActivity.getParent();
        }

        return mainActivity;
    }

    /**
     * @see com.bellatro.client.android.app.AbstractListActivity#getActivityFinishAnimationAction()
     */
    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    /**
     * Set as the adapter's invite listener; it reads the row's bean from the tag_bean tag. Taps do
     * nothing when there is no bean or mIsRMTFriend is set. For beans with mIsRMTUser, tags are
     * filled and the helper's add-friend listener is called; for the rest an SMS invite is sent
     * and the server id is stored as sent.
     */
    private final View.OnClickListener contactClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);

            final ContactUserAdapterBean bean = (ContactUserAdapterBean) v.getTag(R.id.tag_bean);
            // 神行家好友不处理
            if (bean != null && !bean.mIsRMTFriend) {
                // 神行家联系人
                if (bean.mIsRMTUser) {
                    // The helper's add-friend listener gets the view, so these tags must be in
                    // place before it is called below.
                    v.setTag(R.id.tag_user_uid, bean.mUid);
                    v.setTag(R.id.tag_user_serverid, bean.mServerId);
                    v.setTag(R.id.tag_user_account, null);
                    v.setTag(R.id.tag_notification, false);
                    // Sets the sent flag on the bean and the current user and redraws the rows;
                    // the failure callback below undoes both.
                    v.setTag(R.id.tag_callback_start, new Runnable() {

                        @Override
                        public void run() {
                            bean.mIsRMTUserInviteSent = true;
                            getCurrentUser().addInviteSentUid(bean.mUid);
                            // TODO: use cheaper way to update item.
                            getListView().invalidateViews();
                        }
                    });
                    v.setTag(R.id.tag_callback_failure, new Runnable() {

                        @Override
                        public void run() {
                            bean.mIsRMTUserInviteSent = false;
                            getCurrentUser().removeInviteSentUid(bean.mUid);
                            // TODO: use cheaper way to update item.
                            getListView().invalidateViews();
                        }
                    });
                    // The same view is passed so the listener sees the tags just set.
                    getActivityHelper().addFriendClickListener.onClick(v);

                    // 统计”点击加为人脉”次数
                    AnalyticsTracker.onEvent(getMainActivity(), "SC_MailList_Add_v1635", "\u641c\u4eba\u8109_\u901a\u8baf\u5f55_\u70b9\u51fb\u52a0\u4e3a\u4eba\u8109");
                } else {
                    // 通讯录联系人
                    inviteContact(bean);
                    if (bean != null && StringUtils.isNotEmpty(bean.mMobile)) {
                        // The type argument is 4 when the screen was opened with
                        // extra_booleanNewRegistUserInvite true, else 3.
                        getAppService().reportMobileInvite(0L, bean.mMobile.trim(), newRegistUserInvite ? 4 : 3, null);
                    }

                    /** add temps */
                    TempSendStore.addSentServerId(getCurrentUser().uid, bean.mServerId);

                    // 统计”点击加为人脉”次数
                    AnalyticsTracker.onEvent(getMainActivity(), "SC_MailList_Add_v1635", "\u641c\u4eba\u8109_\u901a\u8baf\u5f55_\u70b9\u51fb\u52a0\u4e3a\u4eba\u8109");
                }
            }

            // Pairs with the enter call at the top of onClick and runs for every tap, including
            // ones that do nothing.
            NBSEventTraceEngine.onClickEventExit();
        }
    };
    /** 搜索区域-点击事件 */
    private final View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Does nothing while a load runs, so the search screen only gets the adapter's items
            // once loading has ended.
            if (!isLoading()) {
                // Passes the adapter's items as shown, not allContacts; the raw List cast drops
                // the element type check.
                MySearchLocalContactsListActivity.setSearchResults((List) adapter.getItems());
                Intent intent = new Intent(MyLocalContactsListActivity.this, MySearchLocalContactsListActivity.class);
                startFadeActivity(intent);
                AnalyticsTracker.onEvent(MyLocalContactsListActivity.this, "SearchLocals");
                // 统计”点击通讯录搜索”次数
                AnalyticsTracker.onEvent(getMainActivity(), "SC_MailList_Search_v1635", "\u641c\u4eba\u8109_\u901a\u8baf\u5f55_\u70b9\u51fb\u901a\u8baf\u5f55\u641c\u7d22");

            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * @see com.bellatro.client.android.app.AbstractListActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView comes before super.onCreate, so the layout from getLayoutResId, which the
        // search screen overrides, is in place when the base class's onCreate runs.
        super.setContentView(getLayoutResId());
        super.onCreate(savedInstanceState);

        // Uses the field's current value, false, as the default when the extra is absent.
        newRegistUserInvite = getIntent().getBooleanExtra("extra_booleanNewRegistUserInvite", newRegistUserInvite);

        // Built before loadData below, because the load callback and both click listeners use
        // adapter.
        adapter = new ContactListAdapter(this, getListView());
        adapter.inviteClickListener = contactClickListener;
        setListAdapter(adapter);
        getListView().setOnItemClickListener(getActivityHelper().contactItemClickListener);

        View searchLayout = findViewById(R.id.search_layout);
        if (searchLayout != null) {// 绑定搜索区域-点击事件
            TextView hintTextView = (TextView) searchLayout.findViewById(R.id.search_layout_hint_text);
            if (hintTextView != null) {
                hintTextView.setText(R.string.hint_input_a_name_to_search);
            }
            searchLayout.setOnClickListener(searchClickListener);
        }

        emptyView = findViewById(R.id.no_item_layout);
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
            emptyButton = (Button) emptyView.findViewById(R.id.empty_button);
            emptyButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // The empty-state button opens the helper's import-contacts screen.
                    startActivity(getActivityHelper().getImportContactsIntent());
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        // load contacts
        loadData(true);

        // update navigation bar
        if (getParent() != null) {
            // Nested in a parent activity, this screen's own navigation bar is hidden; opened
            // alone it shows a title and back button, and INVISIBLE hides the right button while
            // keeping its space.
            getNavigationBarHelper().navigationBarLayout.setVisibility(View.GONE);
        } else {
            getNavigationBarHelper().titleView.setText(R.string.text_add_contacts_friend);
            getNavigationBarHelper().showBackButton();
            getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Set in onCreate from the intent extra; it picks the type argument of reportMobileInvite.
     */
    private boolean newRegistUserInvite = false;
    /**
     * Build invite content
     *
     * @param downloadUrl
     * @return
     */
    public String buildInviteText(String downloadUrl) {
        // Joins the Chinese and English names with no separator, then department and job with
        // spaces, a fixed message and the link. Any null field shows up as the text null, by Java
        // string concatenation.
        return getCurrentUser().chineseName + getCurrentUser().englishName + " " + getCurrentUser().department + " " + getCurrentUser().job
                + " \u9080\u8bf7\u4f60\u4f7f\u7528\u795e\u884c\u6c47\u3002\u795e\u884c\u6c47\u53ef\u4ee5\u52a9\u4f60\u62d3\u5c55\u4eba\u8109\uff0c\u83b7\u53d6\u5546\u673a\uff0c\u8fbe\u6210\u4ea4\u6613\uff0c\u4e0b\u8f7d\u5730\u5740\uff1a"
                + downloadUrl;
    }

    /** 发送邀请 */
    public final void inviteContact(final ContactUserAdapterBean bean) {
        // Without a mobile number nothing happens. Otherwise the invite link is requested first,
        // and the SMS composer opens only in the callback once the link is known; mHandler goes to
        // StatisticsUtils with the request.
        if (bean != null && StringUtils.isNotEmpty(bean.mMobile)) {
            StatisticsUtils.requestInviteLink(getActivityHelper(), "invite", "bk", getCurrentUser().uid, "bk", new StatisticsUtils.LinkCallback() {

                @Override
                public void geted(String downloadUrl) {
                    try {
                        AnalyticsTracker.onEvent(MyLocalContactsListActivity.this, "InviteFriends", "添加人脉邀请通讯录好友");
                        // An smsto: URI with ACTION_SENDTO opens an SMS compose screen for that
                        // number, with sms_body as the prefilled text.
                        Uri smsToUri = Uri.parse("smsto:" + bean.mMobile);
                        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                        sendIntent.putExtra("sms_body", buildInviteText(downloadUrl));
                        startActivity(sendIntent);
                        // Reached only if startActivity returned; if it throws, for example when
                        // no app handles the intent, the catch swallows it and the bean keeps its
                        // old flag.
                        bean.mIsLocalUserInviteSent = true;
                        // TODO: use cheaper way to update item.
                        getListView().invalidateViews();
                    } catch (Exception e) {
                        // ignored
                    }
                }
            }, mHandler);
        }
    }

    /**
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded from TempSendStore on each resume, so ids stored while this screen was hidden,
        // including taps on the search screen, which uses the same listener, show as sent.
        adapter.sentServerIds.clear();
        adapter.sentServerIds.addAll(TempSendStore.getSentServerIds(getCurrentUser().uid));
        adapter.setCurrentUser(getCurrentUser());
        // Redraws the rows with the refreshed ids and user.
        getListView().invalidateViews();
    }
}
