/*
 * Shows a company's members page by page, twenty per request, taking the company id from the
 * intent. loadData stores whether this is a refresh, then asks the app service for the page and
 * hands the JSON answer to addLaunchData. parseUserList turns Result.members into user beans. The
 * stored flag lets parseUserList drop users already in the adapter on later pages, while a refresh
 * compares against nothing.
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公司成员列表: extra_companyId 为公司 id, 分页 (每页 20) 显示该公司的成员.
 */
public class CompanyMemberListActivity extends AbstractUserListActivity {

    private int companyId;
    private boolean refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);
        // Falls back to -1 when the intent carries no company id, and that value is then sent to
        // the service unchanged.
        companyId = getIntent().getIntExtra("extra_companyId", -1);

        getNavigationBarHelper().titleText.setText(R.string.screens_company_members);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public Collection<? extends UserAdapterBean> parseUserList(JSONObject json) throws JSONException {
        // Missing Result or members keys fall back to empty JSON, so a malformed answer yields an
        // empty list instead of an exception.
        final JSONObject result = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);
        final JSONArray members = JSONUtils.getJSONArray(result, "members", JSONUtils.EMPTY_JSONARRAY);
        final List<UserAdapterBean> users = UserAdapterBean.fromJSONArray(this, members, false);
        // A later page drops members already listed.
        UserAdapterBean.removeDuplicates(refresh ? null : (List<UserAdapterBean>) mAdapter.getList(), users, 0);
        return users;
    }

    @Override
    public void loadData(boolean refresh) {
        // Kept in a field because parseUserList and the callback run later and read it there, not
        // from the parameter.
        this.refresh = refresh;
        prepareForLaunchData(refresh);
        getAppService().getCompanyMembers(companyId, getPage(refresh), 20, new JsonCallback() {

            @Override
            public void onError(Exception e) {
                notifyLaunchDataFail(e);
            }

            @Override
            public void onFinish(JSONObject result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                // The second argument is true exactly when this answer added no users, for example
                // an empty last page.
                final int added = addLaunchData(CompanyMemberListActivity.this.refresh, result);
                notifyLaunchDataCompleted(CompanyMemberListActivity.this.refresh, added == 0);
            }
        });
    }

    @Override
    protected boolean isNeedLoadMore() {
        // Unlike the event member screen, this list fetches further pages.
        return true;
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }
}
