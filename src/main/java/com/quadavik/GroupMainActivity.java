/*
 * Shows one group's detail as a host of three tab activities (intro, members, topic list) for the
 * group id passed in the launching intent. onCreate reads that id, clears the group's unread
 * count, wires the tabs and fills the screen from a cached server response. onResume then fetches
 * the detail from the server until one fetch has succeeded. Both paths go through
 * parseGroupDetail, which sets groupIntro, groupEvent and the user's role in the group. Each tab
 * method updates an already running inner activity and starts it only if it is not started yet.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.GroupEventAdapterBean;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractViewPagerV4StyleTabViewActivityGroup;
import com.bellatro.client.android.pojos.GroupIntroBean;
import com.bellatro.client.android.pojos.GroupRoleType;
import com.bellatro.client.android.service.CacheKeys;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class GroupMainActivity extends AbstractViewPagerV4StyleTabViewActivityGroup {
    /**
     * Read from the "extra_groupId" intent extra, -1 when absent; used for the request, the cache
     * key and the role lookup.
     */
    private int groupId;
    /**
     * Only a successful server result sets this, so data shown from the cache still leads to a
     * fetch in onResume.
     */
    private boolean dataLoaded = false;

    private GroupIntroBean groupIntro;
    /**
     * Stays null when the response has no eventInfo or an empty one.
     */
    private GroupEventAdapterBean groupEvent;

    private void loadFromCache() {
        // The key combines the current user's uid and the group id, so users on one device never
        // share an entry.
        byte[] buf = getAppService().getCache(getCacheKey());
        if (buf != null && buf.length > 0) {
            try {
                String jsonData = new String(buf, "utf-8");
                // Parsing sets groupIntro, which the title line below needs.
                parseGroupDetail(NBSJSONObjectInstrumentation.init(jsonData));
                getNavigationBarHelper().titleView.setText(groupIntro.name);
            } catch (Exception e) {
                // an unreadable cache entry is ignored, the data is loaded from the server later
            }
        }
    }

    @Override
    protected Intent getTopicListIntent(boolean recreate) {
        final Intent intent = new Intent(this, GroupInnerTopicListActivity.class);
        // The inner activity's class name serves as its id in the local activity manager, so an
        // existing tab instance can be found and refreshed.
        String id = intent.getComponent().getClassName();
        Activity inner = getLocalActivityManager().getActivity(id);
        if (inner != null && inner instanceof GroupInnerTopicListActivity) {
            ((GroupInnerTopicListActivity) inner).updateRoleViews();
            ((GroupInnerTopicListActivity) inner).updateEventHeader(groupEvent);
        }
        intent.putExtra("extra_groupId", groupId);
        // A tab that is already started is shown as it is, so its scroll and page state are kept.
        if (!isTabActivityStarted(intent))
            startTabActivity(intent);
        postNavControlsInvalidate();
        // 搜人脉_群详情_点击群动态tab
        AnalyticsTracker.trackEvent(getMainActivity(), "SC_GroupDetail_GroupDynamic_v1635", "搜人脉_群详情_点击群动态tab");
        return intent;
    }

    GroupIntroBean parseGroupDetail(JSONObject obj) throws JSONException {
        // A missing "Result" or "groupInfo" falls back to an empty object, so a GroupIntroBean is
        // always built; "eventInfo" falls back to null instead.
        JSONObject resultObj = JSONUtils.getJSONObject(obj, "Result", JSONUtils.EMPTY_JSONOBJECT);

        JSONObject groupInfoObj = JSONUtils.getJSONObject(resultObj, "groupInfo", JSONUtils.EMPTY_JSONOBJECT);
        JSONObject eventInfoObj = JSONUtils.getJSONObject(resultObj, "eventInfo", null);

        this.groupEvent =
                JSONUtils.isEmpty(eventInfoObj) ? null : new GroupEventAdapterBean(eventInfoObj);
        this.groupIntro = new GroupIntroBean(groupInfoObj);

        // With no "groupRole" the user counts as a stranger; the value is stored for this group
        // id.
        int roleValue = JSONUtils.getInt(resultObj, "groupRole", GroupRoleType.STRANGER.value);
        getGroupInterface().setGroupRole(groupId, roleValue);

        return groupIntro;
    }

    void loadGroupDetail(boolean reload,
                         ServiceCallback<JSONObject> callback) {
        // The dialog appears only when nothing is shown yet, so reloading over cached data shows
        // no dialog.
        if (groupIntro == null)
            getActivityHelper().showLoadingDialog(R.string.text_loading);
        getAppService().getGroupDetail(groupId, new JsonCallback() {
            @Override
            public void onError(Exception e) {
                getActivityHelper().handleException(e);
            }

            public void onResult(JSONObject obj,
                          ServiceCallback.ResponseInfo responseInfo) throws Exception {
                parseGroupDetail(obj);
                dataLoaded = true;
                // The UI changes are posted through mHandler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getActivityHelper().dismissLoadingDialog();
                        getNavigationBarHelper().titleView.setText(groupIntro.name);
                        // Selecting the current tab again reruns its intent method with the new
                        // data; the intro tab, for example, starts only once groupIntro exists.
                        setCurrentTab(currentTab, false);
                    }
                });
                // Caching happens after parsing succeeds, so a response that makes
                // parseGroupDetail throw is never stored.
                getAppService().putCache(getCacheKey(), responseInfo.rawBytes);
            }

            @Override
            public void onFinish(Object o, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                // Both completion paths share onResult.
                onResult((JSONObject) o, responseInfo);
            }
        }.setCallback(callback));
    }

    @Override
    protected int getTabCount() {
        return 3;
    }

    @Override
    protected Intent getMemberTabIntent(boolean recreate) {
        final Intent intent = new Intent(this, GroupInnerMemberListActivity.class);
        String id = intent.getComponent().getClassName();
        Activity inner = getLocalActivityManager().getActivity(id);
        if (inner != null && inner instanceof GroupInnerMemberListActivity) {
            ((GroupInnerMemberListActivity) inner).pageState.reload = false;
            ((GroupInnerMemberListActivity) inner).updateRoleViews();
        }
        intent.putExtra("extra_groupId", groupId);
        if (!isTabActivityStarted(intent))
            startTabActivity(intent);

        postNavControlsInvalidate();
        // 搜人脉_群详情_点击群成员tab
        AnalyticsTracker.trackEvent(getMainActivity(), "SC_GroupDetail_Member_v1635", "搜人脉_群详情_点击群成员tab");
        return intent;
    }

    @Override
    protected Intent getIntroTabIntent(boolean recreate) {
        final Intent intent = new Intent(this, GroupInnerIntroActivity.class);
        String id = intent.getComponent().getClassName();
        Activity inner = getLocalActivityManager().getActivity(id);
        if (inner != null && inner instanceof GroupInnerIntroActivity) {
            ((GroupInnerIntroActivity) inner).editing = false;
            ((GroupInnerIntroActivity) inner).updateRoleViews();
        }
        // Before the detail arrives the intro tab is not started and the bare intent is returned;
        // the setCurrentTab call after loading comes back here.
        if (groupIntro != null) {
            intent.putExtra("extra_groupIntroInfo", groupIntro);
            if (!isTabActivityStarted(intent))
                startTabActivity(intent);
        }
        postNavControlsInvalidate();
        AnalyticsTracker.trackEvent(getMainActivity(), "SC_GroupDetail_Data_v1635", "搜人脉_群详情_点击群资料tab");
        return intent;
    }

    public final String getCacheKey() {
        return CacheKeys.groupDetail(getCurrentUser().uid, groupId);
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    public Activity getMainActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.main_group_ios_style);
        super.onCreate(savedInstanceState);
        groupId = getIntent().getIntExtra("extra_groupId", -1
        );
        // Opening the group resets its unread message count to zero.
        getMessageCentre().setGroupMessageNumber(groupId, 0);
        tabView1 = findViewById(R.id.tab1);
        tabView2 = findViewById(R.id.tab2);
        tabView3 = findViewById(R.id.tab3);
        initTabViews();
        // The title stays empty until the cache or the server supplies the group name.
        getNavigationBarHelper().titleView.setText(null);

        // 导航条 刷新
        getNavigationBarHelper().refresh();

        getNavigationBarHelper().rightLayout.setVisibility(View.INVISIBLE);

        // Cached data is shown at once; dataLoaded is still false, so onResume fetches fresh data.
        loadFromCache();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (groupIntro == null || !dataLoaded)
            loadGroupDetail(true, null);
    }

    public final void postNavControlsInvalidate() {
        getNavigationBarHelper().refresh();
    }
}
