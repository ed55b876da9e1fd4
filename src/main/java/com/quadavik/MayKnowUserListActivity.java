/*
 * Shows a paged list of recommended users, fetched from one of two service endpoints chosen by
 * `useUserApi`, with both feeding the shared `launchDataListener`. `onCreate` configures the
 * screen, seeds the first page from an intent extra, then starts a background contacts check.
 * `loadData` issues the request. The callback passes the response to the inherited `appendUsers`,
 * and `parseUsers` picks a parser based on `useUserApi`. The fields `isRefresh`, `useUserApi`,
 * `specialRecommendParam` and `hasActive` carry state between a request, its response and the next
 * request.
 */
package com.quadavik;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.app.timeline.TimelineListV213Activity;
import com.quadavik.event.CardExchangeSentEvent;
import com.quadavik.event.CityUserListEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractUserListActivity;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.JsonCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class MayKnowUserListActivity extends AbstractUserListActivity implements View.OnClickListener {

    /**
     * Set by `loadData` and `loadFirstPageFromIntent`. The asynchronous callback and
     * `parseRecommendUsers` read it later to tell a first page from a following one.
     */
    private boolean isRefresh;
    /**
     * Read from `Result.hasActive` of each `parseRecommendUsers` response (default "") and sent
     * back with the next `getMayKnowUsers` request.
     */
    private String hasActive;
    /**
     * Copied from the current user in `onCreate`, with null replaced by "".
     */
    private String personIUCode;

    /**
     * Sent back with each `getSpecialRecommendUsers` request. It is reset to "{}" on refresh,
     * replaced by the trimmed "param" of each response, and copied onto every parsed bean.
     */
    private String specialRecommendParam = "";

    /**
     * True only when `getPACN()` equals the `TimelineListV213Activity` class name. It enables the
     * fallback request and the search bar, and it suppresses the `CityUserListEvent` post.
     */
    private boolean fromTimelineList = false;
    /**
     * Selects the endpoint. It starts true and is cleared by the fallback in `onFinish`; nothing
     * in this class sets it back to true.
     */
    private boolean useUserApi = true;

    private final ServiceCallback<JSONObject> launchDataListener = new JsonCallback() {

        @Override
        public void onFinish(JSONObject response, ServiceCallback.ResponseInfo info) throws Exception {
            // `size` is the count `appendUsers` returns for this response; zero or less is treated
            // as an empty page.
            int size = appendUsers(isRefresh, response);

            // 来自动态页且首页没有结果时，改用另一个接口重新加载
            if (isRefresh && size <= 0 && fromTimelineList && useUserApi) {
                // Clearing the flag first means the retried response goes through
                // `parseRecommendUsers`, and this branch cannot match again, so there is at most
                // one retry.
                useUserApi = false;

                // Retries with the same listener, so `notifyLaunchDataCompleted` is left to the
                // retry's own `onFinish`.
                getAppService().getMayKnowUsers(personIUCode, "", "", getPage(isRefresh), 0, hasActive,
                    MayKnowUserListActivity.this.launchDataListener);

            } else {
                notifyLaunchDataCompleted(isRefresh, size <= 0);
            }

            // Checked after the retry branch. When the retry fired, `fromTimelineList` is true, so
            // nothing is posted. Only a first page from the primary endpoint, opened from
            // elsewhere, is broadcast.
            if (isRefresh && !fromTimelineList && useUserApi) {
                EventBus.getDefault().post(new CityUserListEvent(4, NBSJSONObjectInstrumentation.toString(response)));
            }
        }

        @Override
        public void onError(Exception e) {
            // Errors from either endpoint take this path, and no fallback is attempted on failure.
            notifyLaunchDataFail(e);
        }

    };

    /**
     * Reads the phone contacts via `runOnBackstageThread`. When the result is empty, it posts
     * `hintRunnable` to `mHandler` instead of building the dialog on the background thread.
     */
    private void showContactsPermissionHint() {
        getAppService().runOnBackstageThread(new Runnable() {
            final Runnable hintRunnable = new Runnable() {
                @Override
                public void run() {
                    // The activity may have started finishing while the contacts were being read;
                    // the dialog is skipped then.
                    if (!isFinishing()) {
                        new MessageDialogBuilder(getMainActivity())
                            .setMessage(R.string.contacts_permission_hint)
                            .setPositiveButton(R.string.accredit, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(getActivityHelper().getPermissionSettingsIntent());
                                }
                            })
                            .setNegativeButton(R.string.text_skip, DialogClickListeners.dismiss)
                            .setButtonTextColor(getResources().getColor(R.color.light_blue_color)).show();
                    }
                }
            };

            @Override
            public void run() {
                // 读取不到通讯录时提示开启通讯录权限
                boolean flag = JSONUtils.isEmpty(getAppService().readPhoneContacts(null));

                if (flag) {
                    mHandler.post(hintRunnable);
                }
            }
        });
    }

    /**
     * Seeds the adapter from the JSON string in `extra_firstPageUserListData`. A missing or empty
     * extra, or an empty parsed object, leaves the list untouched.
     */
    final private void loadFirstPageFromIntent() {
        // 尝试从Intent里获取首页数据
        String firstPageUserlist = getIntent().getStringExtra("extra_firstPageUserListData");

        if (StringUtils.isNotEmpty(firstPageUserlist)) {
            JSONObject list = JSONUtils.newJSONObject(firstPageUserlist);

            if (JSONUtils.isNotEmpty(list)) {
                isRefresh = true;
                getPage(isRefresh);

                // Goes through `parseUsers`, so the extra must have the shape of the current
                // endpoint's response (`Result`/`data`/`userInfo` while `useUserApi` is true).
                Collection<? extends UserAdapterBean> users = parseUsers(list);

                userAdapter.addUsers(users);

                // `parseUsers` has already set the param from `Result.param`. A top-level "param"
                // in the extra overrides it; otherwise the value just parsed is kept.
                specialRecommendParam = JSONUtils.getString(list, "param", specialRecommendParam).trim();

                // 保存对象推荐参数
                for (UserAdapterBean userAdapterBean : users) {
                    // Each bean gets its own String copy of the param.
                    userAdapterBean.mSpecialRecommendParam = new String(specialRecommendParam);
                }

                // 将首页数据初始化到界面
                notifyLaunchDataCompleted(isRefresh, userAdapter.isEmpty());
            }
        }
    }

    /**
     * Primary path: beans are built only when `Result.dataSize` > 0, and an entry is kept only if
     * it is a non-empty object with a non-empty `userInfo` and the bean's `mChineseName` is
     * non-empty. Example: `dataSize` 3 with one entry lacking `userInfo` and one with an empty
     * name yields one bean; `dataSize` 0 yields an empty list even if `data` has entries.
     */
    @Override
    public Collection<? extends UserAdapterBean> parseUsers(JSONObject list) {
        Collection<? extends UserAdapterBean> users = null;

        if (!useUserApi) {
            users = parseRecommendUsers(list);

        } else {
            JSONObject result =
                JSONUtils.getJSONObject(list, "Result", JSONUtils.EMPTY_JSONOBJECT);

            // Updated before the size check, so even an empty page changes the param sent with the
            // next request.
            specialRecommendParam = JSONUtils.getString(result, "param", specialRecommendParam).trim();

            int dataSize = JSONUtils.getInt(result, "dataSize", 0);

            if (dataSize > 0) {
                JSONArray jsonArray =
                    JSONUtils.getJSONArray(result, "data", JSONUtils.EMPTY_JSONARRAY);
                ArrayList<UserAdapterBean> list2 = new ArrayList<UserAdapterBean>();
                if (jsonArray != null) {
                    for (int i = 0, L = jsonArray.length(); i < L; i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        if (JSONUtils.isNotEmpty(jsonObject)
                            && JSONUtils.isNotEmpty(JSONUtils.getJSONObject(jsonObject, "userInfo", null))) {
                            UserAdapterBean bean = new UserAdapterBean(this, jsonObject, true);

                            // `isNull` is true both when `machAuth` is absent and when it is JSON
                            // null, so only a present non-null value marks company auth.
                            if (!jsonObject.isNull("machAuth")) {
                                bean.mIsCompanyAuth = true;
                            }

                            if (StringUtils.isNotEmpty(bean.mChineseName)) {
                                list2.add(bean);
                            }
                        }
                    }
                }

                users = list2;

                // 保存对象推荐参数
                for (UserAdapterBean userAdapterBean : users) {
                    userAdapterBean.mSpecialRecommendParam = new String(specialRecommendParam);
                }
            } else {
                users = new ArrayList<UserAdapterBean>(0);
            }
        }

        return users;
    }

    /**
     * Fallback parser: it reads `Result.userArray` and stores `hasActive` for the next request. On
     * a following page, it hands the adapter's current users to `mergeWithLoadedUsers` with the
     * new ones.
     */
    public Collection<? extends UserAdapterBean> parseRecommendUsers(JSONObject response) {
        JSONObject result =
            JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);

        final JSONArray jsonArray =
            JSONUtils.getJSONArray(result, "userArray", JSONUtils.EMPTY_JSONARRAY);

        hasActive = JSONUtils.getString(result, "hasActive", "");

        // 创建适配器Bean集合
        ArrayList<UserAdapterBean> users = UserAdapterBean.createList(this, jsonArray, false);

        // 非刷新时与已加载的用户列表比对
        List loadedUsers = isRefresh ? null : (List) userAdapter.getUsers();
        UserAdapterBean.mergeWithLoadedUsers(loadedUsers, users, 0);

        return users;
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected View getDefaultEmptyView() {
        return createDefaultEmptyView(true, R.drawable.image_tuijianrenmai, true,
            R.string.not_may_know_user, false,
            -1, null);
    }

    /**
     * Records the refresh flag for the callback and calls `prepareForLaunchData` before the
     * request is sent.
     */
    @Override
    public void loadData(boolean refresh) {
        isRefresh = refresh;

        if (isRefresh) {
            // A refresh restarts the primary endpoint from an empty JSON object instead of the
            // param echoed by the last page.
            specialRecommendParam = "{}";
        }
        prepareForLaunchData(isRefresh);

        // Once the fallback has fired, every later request, refreshes included, goes to
        // `getMayKnowUsers`.
        if (useUserApi) {
            getAppService().getSpecialRecommendUsers("user", getPage(isRefresh), specialRecommendParam, launchDataListener);
        } else {
            getAppService().getMayKnowUsers(personIUCode, "", "", getPage(isRefresh), 0, hasActive, launchDataListener);
        }

    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        final int id = v.getId();

        if (id == R.id.search_layout) {
            Intent intent = new Intent(MayKnowUserListActivity.this, AdvancedPeopleOrGroupOrProductSearchActivity.class);
            // The search screen is opened with `extra_type_search` set to 2.
            intent.putExtra("extra_type_search", 2);
            startFadeActivity(intent);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is installed before `super.onCreate`, and the `findViewById` calls below rely
        // on it.
        super.setContentView(R.layout.mayknow_user_list_view);

        super.onCreate(savedInstanceState);

        fromTimelineList = TimelineListV213Activity.class.getName().equals(
            this.getPACN());

        personIUCode = getCurrentUser().personIUCode;
        if (personIUCode == null) {
            personIUCode = "";
        }

        this.getNavigationBarHelper().titleView.setText(R.string.text_recommended_contacts);
        this.getNavigationBarHelper().setupBackButton();
        this.getNavigationBarHelper().rightButtonLayout.setVisibility(View.INVISIBLE);

        View searchLayout = findViewById(R.id.search_layout);

        // The same launching-activity test as `fromTimelineList`: the search bar replaces the
        // title only when opened from the timeline list.
        if (TimelineListV213Activity.class.getName()
            .equals(this.getPACN())) {
            this.getNavigationBarHelper().titleView.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            searchLayout.setOnClickListener(this);
        } else {
            searchLayout.setVisibility(View.GONE);
        }

        // The first page is seeded before the contacts check starts.
        loadFirstPageFromIntent();

        showContactsPermissionHint();
    }

    @Override
    public void onEventMainThread(CardExchangeSentEvent event) {
        if (event != null) {
            getListView().invalidateViews();
        }
    }

}
