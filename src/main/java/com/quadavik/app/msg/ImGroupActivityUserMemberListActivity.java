/*
 * Shows one page at a time of users checked in to an activity, on top of the base user-list
 * activity. loadData records whether the call is a refresh and asks the app service for a page of
 * 20. Its callback hands the reply to addLaunchData and then reports completion. parseUserList
 * reads Result.data, turns it into user beans and drops users already listed unless the refresh
 * field says the list is being reloaded. That field is the only state shared between the request
 * and the parse step.
 */
package com.quadavik.app.msg;

import android.os.Bundle;
import android.view.View;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractUserListActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.quadavik.R;

import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动群的成员 (网页中打开): extra_longActivityId 为活动 (展会) id, 分页显示已签到的成员.
 */
public class ImGroupActivityUserMemberListActivity extends AbstractUserListActivity {

    private long activityId;
    /**
     * Mode of the latest loadData call. parseUserList reads it to decide whether to compare
     * against rows already shown.
     */
    private boolean refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, and that value is sent to the service as the id.
        activityId = getIntent().getLongExtra("extra_longActivityId", 0L);

        getNavigationBarHelper().titleText.setText(R.string.screens_activity_members);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public Collection<? extends UserAdapterBean> parseUserList(JSONObject json) throws JSONException {
        // A missing Result or data key falls back to the empty defaults passed here, so the page
        // yields no users.
        final JSONObject result = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);
        final JSONArray array = JSONUtils.getJSONArray(result, "data", JSONUtils.EMPTY_JSONARRAY);
        final List<UserAdapterBean> users = UserAdapterBean.fromJSONArray(this, array, false);
        // A refresh passes null, so no existing rows are compared. Loading more passes the
        // adapter's current rows, so users already shown can be dropped from this page.
        UserAdapterBean.removeDuplicates(refresh ? null : (List<UserAdapterBean>) mAdapter.getList(), users, 0);
        return users;
    }

    @Override
    public void loadData(boolean refresh) {
        this.refresh = refresh;
        prepareForLaunchData(refresh);
        // getPage(refresh) picks the page number, and each request asks for 20 users.
        getAppService().getMeetingCheckinUserList((int) activityId, getPage(refresh), 20, new JsonCallback() {

            @Override
            public void onError(Exception e) {
                notifyLaunchDataFail(e);
            }

            @Override
            public void onFinish(JSONObject result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                // This reads the field rather than the loadData parameter. A later loadData call
                // may change that field before this reply arrives.
                final int added = addLaunchData(ImGroupActivityUserMemberListActivity.this.refresh, result);
                // added == 0 is passed as the second flag, so a page that added no users is
                // reported as such.
                notifyLaunchDataCompleted(ImGroupActivityUserMemberListActivity.this.refresh, added == 0);
            }
        });
    }

    @Override
    protected boolean isNeedLoadMore() {
        // Paging past the first page is enabled for this list.
        return true;
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }
}
