/*
 * Lists every user a promoted product was pushed to, using the base user-list activity. The
 * product id and creation time come from the intent. loadData fetches the product detail in one
 * request, and the base class hands the response to parseUserList, which pulls the users array out
 * of it. Load-more is switched off because the detail response carries the whole list at once.
 */
package com.quadavik.app.product.spread;

import android.os.Bundle;
import android.view.View;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractUserListActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.quadavik.R;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推广产品的全部推广对象: extra_productId 与 extra_productCreateTime 同推广产品详情页; 用户取自详情的 "users".
 */
public class SpreadProductUserListActivity extends AbstractUserListActivity {

    private int productId;
    private long productCreateTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place when the base class's
        // onCreate runs.
        setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);
        // Missing extras default to 0 and 0L, and those values are sent as they are in the detail
        // request.
        productId = getIntent().getIntExtra("extra_productId", 0);
        productCreateTime = getIntent().getLongExtra("extra_productCreateTime", 0L);

        getNavigationBarHelper().titleText.setText(R.string.screens_spread_users);
        getNavigationBarHelper().showBackButton();
        // INVISIBLE rather than GONE keeps the button's space, so the title stays where it is.
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public Collection<? extends UserAdapterBean> parseUserList(JSONObject json) throws JSONException {
        // The empty defaults passed here stand in for a missing Result or users key, so such a
        // response parses to an empty list.
        final JSONObject result = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);
        final JSONArray users = JSONUtils.getJSONArray(result, "users", JSONUtils.EMPTY_JSONARRAY);
        return UserAdapterBean.fromJSONArray(this, users, false);
    }

    @Override
    public void loadData(boolean refresh) {
        // Each load, refresh or not, fetches the full detail again.
        prepareForLaunchData(refresh);
        getAppService().getSpreadProductDetail(productId, productCreateTime, new JsonCallback() {

            @Override
            public void onError(Exception e) {
                notifyLaunchDataFail(e);
            }

            @Override
            public void onFinish(JSONObject result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                // The result is always added as a refresh, which replaces the list rather than
                // appending a page.
                addLaunchData(true, result);
                notifyLaunchDataCompleted(true, true);
            }
        });
    }

    @Override
    protected boolean isNeedLoadMore() {
        // Paging is off because a single detail response already holds all the users.
        return false;
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }
}
