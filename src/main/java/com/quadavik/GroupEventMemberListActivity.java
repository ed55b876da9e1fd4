/*
 * Lists the members attending one group event, read from the event profile whose id the intent
 * supplies. loadData fetches the whole profile in a single request. parseUserList takes
 * Result.members from it, falling back to empty JSON, and turns it into user beans. There is no
 * paging, so every load is handled as a full refresh.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractUserListActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组聚会的参加成员: extra_groupEventId 为聚会 id; 成员取自聚会资料中的 "members" (Result.members).
 */
public class GroupEventMemberListActivity extends AbstractUserListActivity {

    private int eventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);
        // Falls back to -1 when the intent carries no event id.
        eventId = getIntent().getIntExtra("extra_groupEventId", -1);

        getNavigationBarHelper().titleText.setText(R.string.screens_group_event_members);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public Collection<? extends UserAdapterBean> parseUserList(JSONObject json) throws JSONException {
        final JSONObject result = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);
        final JSONArray members = JSONUtils.getJSONArray(result, "members", JSONUtils.EMPTY_JSONARRAY);
        // Unlike the company member list, no duplicates are removed here, because each answer is
        // the complete member list.
        return UserAdapterBean.fromJSONArray(this, members, false);
    }

    @Override
    public void loadData(final boolean refresh) {
        prepareForLaunchData(refresh);
        getAppService().getGroupEventProfile(eventId, new JsonCallback() {

            @Override
            public void onError(Exception e) {
                notifyLaunchDataFail(e);
            }

            @Override
            public void onFinish(JSONObject result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                // Both calls pass true whatever refresh was, so each answer is treated as a full
                // refresh and reported as complete.
                addLaunchData(true, result);
                notifyLaunchDataCompleted(true, true);
            }
        });
    }

    @Override
    protected boolean isNeedLoadMore() {
        // The event profile carries all members at once.
        return false;
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }
}
