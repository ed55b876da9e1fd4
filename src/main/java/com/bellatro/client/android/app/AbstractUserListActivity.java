/*
 * Shows a list of users parsed from server responses and sends row taps to a meeting page, a
 * profile-completion page or the user profile. onCreate runs the header hooks, builds an
 * IdentityTypeViewHelper through createAdapter, and stores it in five alias fields, with mDataList
 * set to its items. Subclasses pass each loaded page to handleUserListResult. That method parses
 * through a chain of overridable parse methods ending in parseFriendList, then posts the list
 * update to the main thread and records the resulting uid order in a process-wide cache.
 * UserSelection reads which rows are ticked when the list is used for choosing people.
 */
package com.bellatro.client.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.IdentityTypeViewHelper;
import com.bellatro.client.android.adapterbean.MeetingInfoAdapterBean;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.quadavik.app.me.ImproveTheProfileSelectIndustryAndIdentityActivity;
import com.quadavik.app.meeting.MeetingProfileV30Activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 用户列表页：列表用 {@link IdentityTypeViewHelper} 显示 {@link UserAdapterBean}，点击打开用户资料。
 * 子类在 loadData 的回调里把应答交给 {@link #handleUserListResult(boolean, JSONObject)}。
 */
public abstract class AbstractUserListActivity extends AbstractListActivity {

    /** 用户列表的适配器，onCreate 中由 {@link #createAdapter()} 创建；其余几个字段是它的别名 */
    protected IdentityTypeViewHelper mUserListAdapter;
    /**
     * All five fields get the same adapter in onCreate, so a subclass may use any of them; each
     * stays null until onCreate runs.
     */
    protected IdentityTypeViewHelper mAdapter;
    protected IdentityTypeViewHelper adapter;
    protected IdentityTypeViewHelper userAdapter;
    protected IdentityTypeViewHelper userListAdapter;

    /** 选择状态：chooseMode 为 true 时列表用于选人 */
    public class UserSelection {
        public boolean chooseMode;

        /** 列表中勾选的用户 */
        public java.util.List<UserAdapterBean> getChosenItems() {
            // A new list is built on each call, so callers can change it freely; it is empty if
            // the adapter has not been created yet or no row is ticked.
            ArrayList<UserAdapterBean> chosen = new ArrayList<UserAdapterBean>();
            if (mUserListAdapter != null) {
                for (UserAdapterBean bean : mUserListAdapter.getItems()) {
                    if (bean != null && bean.mIsChoosedAtEditableOrChooseable)
                        chosen.add(bean);
                }
            }
            return chosen;
        }
    }

    public final UserSelection userSelection = new UserSelection();

    /** 最近一次显示的用户顺序（uid 列表），加载下一页时用来保持已见过的用户的先后 */
    public static final class UserOrderCache {
        /**
         * Static, so one order is shared by every list activity in the process; all access goes
         * through the synchronized methods below.
         */
        private static final ArrayList<Long> ORDERS = new ArrayList<Long>();

        private UserOrderCache() {
        }

        public static synchronized java.util.List<Long> getOrders() {
            // Returns a copy, so callers never iterate the list while setOrders rewrites it.
            return new ArrayList<Long>(ORDERS);
        }

        static synchronized void setOrders(java.util.List<UserAdapterBean> users) {
            // The whole order is replaced each time; null beans and uids of zero or less are
            // skipped, so beans with uids 5, 0 and 9 plus a null store [5, 9].
            ORDERS.clear();
            for (UserAdapterBean bean : users) {
                if (bean != null && bean.mUid > 0)
                    ORDERS.add(bean.mUid);
            }
        }
    }

    /** 列表中的用户（适配器的数据） */
    protected java.util.List<UserAdapterBean> mDataList = new ArrayList<UserAdapterBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header hooks run before setListAdapter below, because ListView headers are meant to
        // be added before the adapter is set.
        prepareListView();
        initViews();
        IdentityTypeViewHelper created = createAdapter();
        mUserListAdapter = mAdapter = adapter = userAdapter = userListAdapter = created;
        // If an overriding createAdapter returns null, mDataList keeps its initial empty list and
        // null is passed to setListAdapter.
        if (created != null)
            mDataList = created.getItems();
        setListAdapter(created);
    }

    /** 设置适配器之前调用：默认依次调用各列表头的初始化 */
    protected void initViews() {
        // Each hook has an empty default; subclasses override the ones they use, and all of them
        // run in this fixed order.
        initHeaderView();
        initListHeaderView();
        initListHeaderViews();
        addTopHeader();
        addSpreadHeader();
    }

    protected void initHeaderView() {
    }

    protected void initListHeaderView() {
    }

    protected void initListHeaderViews() {
    }

    protected void addTopHeader() {
    }

    protected void addSpreadHeader() {
    }

    /** 选中的用户数变了（选人消耗积分的页面显示所需积分） */
    public void updateConsumeIntegral(int count) {
    }

    public void updateConsumeIntegration(int count) {
        // Forwards to updateConsumeIntegral, so overriding that one method covers calls made under
        // either name.
        updateConsumeIntegral(count);
    }

    /** 已向 event.position 处的用户发出交换名片请求：标记该行 */
    public void onEventMainThread(com.quadavik.event.CardExchangeSentEvent event) {
        if (event == null || mUserListAdapter == null)
            return;
        // Positions outside 0 to count-1 skip the marking, but the adapter is still notified
        // below.
        if (event.position >= 0 && event.position < mUserListAdapter.getCount()) {
            UserAdapterBean bean = mUserListAdapter.getItem(event.position);
            if (bean != null)
                bean.mIsCardExchage = true;
        }
        mUserListAdapter.notifyDataSetChanged();
    }

    /** 会议行打开会议详情，完善身份的提示打开完善资料页，其余的行打开用户资料 */
    @Override
    protected void onListViewCreated(ListView listView) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the ListView rather than the adapter, so the position also
                // counts any header rows.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof MeetingInfoAdapterBean) {
                    Intent intent = new Intent(getMainActivity(), MeetingProfileV30Activity.class);
                    intent.putExtra("extra_meetingId", ((MeetingInfoAdapterBean) item).mId);
                    startActivity(intent);
                } else if (item instanceof UserAdapterBean && ((UserAdapterBean) item).mViewType == 3) {
                    startActivity(new Intent(getMainActivity(), ImproveTheProfileSelectIndustryAndIdentityActivity.class));
                } else {
                    // Every other row, including header rows and any other item type, goes to the
                    // shared user-click listener from the activity helper.
                    getActivityHelper().userItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
    }

    /** 创建适配器 */
    protected IdentityTypeViewHelper createAdapter() {
        // Built with this activity and its ListView; onCreate calls this after super.onCreate and
        // the header hooks.
        return new IdentityTypeViewHelper(this, getListView());
    }

    /** 设置适配器之前调用，可加列表头 */
    protected void prepareListView() {
    }

    /** 应答 → 用户列表；默认同 {@link #parseUsers(JSONObject)} */
    public Collection<? extends UserAdapterBean> parseAdapterBeans(JSONObject response) throws JSONException {
        // This is the start of a parser chain. Each default forwards to the next one, down to
        // parseFriendList, so a subclass overrides whichever link fits its response.
        return parseUsers(response);
    }

    /** 默认同 {@link #parseUserList(JSONObject)} */
    public Collection<? extends UserAdapterBean> parseUsers(JSONObject response) throws JSONException {
        return parseUserList(response);
    }

    /** 默认同 {@link #parseMembers(JSONObject)} */
    public Collection<? extends UserAdapterBean> parseUserList(JSONObject response) throws JSONException {
        return parseMembers(response);
    }

    /** 默认同 {@link #parseUserBeans(JSONObject)} */
    public Collection<? extends UserAdapterBean> parseMembers(JSONObject response) throws JSONException {
        return parseUserBeans(response);
    }

    /** 默认同 {@link #parseFriendList(JSONObject)} */
    public Collection<? extends UserAdapterBean> parseUserBeans(JSONObject response) throws JSONException {
        return parseFriendList(response);
    }

    /** 默认读 Result 中的 data、userArray、users 或 list 数组 */
    public Collection<? extends UserAdapterBean> parseFriendList(JSONObject response) throws JSONException {
        // If Result is missing, the given default object is searched instead.
        JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
        // Keys are tried in this order, and the first one present wins even when its array is
        // empty; for example, a Result holding both users and list yields the users array. If none
        // is present, an empty list is returned.
        for (String key : new String[] { "data", "userArray", "users", "list" }) {
            JSONArray array = JSONUtils.getJSONArray(result, key, null);
            if (array != null)
                return UserAdapterBean.fromJSONArray(this, array, false);
        }
        return new ArrayList<UserAdapterBean>();
    }

    /**
     * 解析一页用户并放进列表（刷新时先清空）；可在后台线程调用，列表在主线程更新
     * @return 这一页的用户数
     */
    public int handleUserListResult(final boolean refresh, JSONObject response) throws JSONException {
        // Parsing runs on the calling thread, so a JSONException reaches the caller before
        // anything is posted.
        Collection<? extends UserAdapterBean> parsed = parseAdapterBeans(response);
        final ArrayList<UserAdapterBean> users = new ArrayList<UserAdapterBean>();
        // A null result from an overridden parser is treated as an empty page.
        if (parsed != null)
            users.addAll(parsed);
        // Adapter changes run on the main thread through mHandler, because the adapter backs a
        // visible ListView.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mUserListAdapter == null)
                    return;
                // With refresh false the page is appended. With refresh true the earlier rows are
                // cleared first, even when the new page is empty.
                if (refresh)
                    mUserListAdapter.clear();
                mUserListAdapter.addAll(users);
                mUserListAdapter.notifyDataSetChanged();
                // The cache receives the uids of the whole list after the update, not just this
                // page.
                UserOrderCache.setOrders(mUserListAdapter.getItems());
            }
        });
        // The count comes from the parsed page before the posted update runs, so callers may get
        // it before the list shows these rows; for example, a page of 3 users returns 3 whether or
        // not refresh is set.
        return users.size();
    }

    // 同 handleUserListResult 的几个名字

    public int addUsersFromResult(boolean refresh, JSONObject response) throws JSONException {
        return handleUserListResult(refresh, response);
    }

    public int addResponseData(boolean refresh, JSONObject response) throws JSONException {
        return handleUserListResult(refresh, response);
    }

    public int processResult(boolean refresh, JSONObject response) throws JSONException {
        return handleUserListResult(refresh, response);
    }

    public int handleLoadedData(boolean refresh, JSONObject response) throws JSONException {
        return handleUserListResult(refresh, response);
    }

    public int applyUserListResult(boolean refresh, JSONObject response) throws JSONException {
        return handleUserListResult(refresh, response);
    }

    public int addLaunchData(boolean refresh, JSONObject response) throws JSONException {
        return handleUserListResult(refresh, response);
    }

    public int applyLaunchData(boolean refresh, JSONObject response) throws JSONException {
        return handleUserListResult(refresh, response);
    }

    public int appendUsersFromResponse(boolean refresh, JSONObject response) throws JSONException {
        return handleUserListResult(refresh, response);
    }

    public int appendUsers(boolean refresh, JSONObject response) throws JSONException {
        return handleUserListResult(refresh, response);
    }

    public int afterUserListParsed(boolean refresh, JSONObject response) throws JSONException {
        return handleUserListResult(refresh, response);
    }

    public int addUserListFromResponse(boolean refresh, JSONObject response) throws JSONException {
        return handleUserListResult(refresh, response);
    }

    public int appendData(boolean refresh, JSONObject response) throws JSONException {
        return handleUserListResult(refresh, response);
    }

    public int addUsersFromJson(boolean refresh, JSONObject response) throws JSONException {
        return handleUserListResult(refresh, response);
    }

    /** 解析一页用户并放进列表；返回 0 表示还有下一页，1 表示这一页为空 */
    public int parseStateFromResponse(boolean refresh, JSONObject response) throws JSONException {
        // A page of 20 users gives 0, and an empty page gives 1, whether or not the list was
        // refreshed.
        return handleUserListResult(refresh, response) == 0 ? 1 : 0;
    }

    public int handleUserListResponse(Boolean refresh, JSONObject response) throws JSONException {
        // A null refresh counts as false, so the page is appended.
        return handleUserListResult(refresh != null && refresh, response);
    }
}
