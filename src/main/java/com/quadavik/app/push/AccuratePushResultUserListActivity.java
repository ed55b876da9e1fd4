/*
 * Lists the users recorded for one accurate push, 20 per page, filtered by a type taken from the
 * launch extras. loadData passes the push id and filter to the service, hands the JSON to the base
 * class's applyUserListResult, and reports an empty load when the adapter holds no rows.
 * parseUserList reads users from Result.data and blanks their supply, demand and recruit text and
 * identity code before returning them.
 */
package com.quadavik.app.push;

import android.os.Bundle;
import android.view.View;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractUserListActivity;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public class AccuratePushResultUserListActivity extends AbstractUserListActivity {
    
    /** 推送标识 */
    private int pushId;
    /**
     * Filter type from the intent, -1 when absent; -1 and 1 each set their own title, other values
     * keep the default, and the value is sent unchanged to the service.
     */
    private int specialType;
    
    private boolean refreshing;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);
        
        // A missing push id reads as 0 and is still sent to the service.
        pushId = getIntent().getIntExtra("extra_intPushId", 0);
        specialType = getIntent().getIntExtra("extra_intTypeUserSpecial", -1);
        if(specialType == -1) {
            getNavigationBarHelper().titleView.setText(R.string.text_accurate_push_all_user);
        } else if(specialType == 1) {
            getNavigationBarHelper().titleView.setText(R.string.text_accurate_push_clicked_user);
        }
        getNavigationBarHelper().setupDefaultButtons();
        // INVISIBLE hides the right container but keeps its space in the bar.
        getNavigationBarHelper().rightContainer.setVisibility(View.INVISIBLE);
    }
    
    @Override
    public void loadData(boolean isRefresh) {
        this.refreshing = isRefresh;
        prepareForLaunchData(refreshing);
        
        getAppService().getAccuratePushResultUsers(pushId, specialType, getPage(refreshing), 20, new JsonCallback() {
            
            public void handleResponse(ApiResponse response, ServiceCallback.ResponseInfo info)
                    throws Exception {
                // Applied before the success check, so the JSON of a failed response still goes
                // through the base class.
                final int adapterCount = applyUserListResult(refreshing, response.json);
                // The load counts as empty when the adapter has no rows after this page is
                // applied, not merely when this page is empty.
                notifyLaunchDataCompleted(refreshing, adapterCount == 0);
                
                if(!response.isSuccess()) {
                	getActivityHelper().handleResponseError(response, R.string.text_load_failure);
                }
            }
            
            @Override
            public void onError(Exception ex) {
                notifyLaunchDataFail(ex);
            }

            @Override
            public void onFinish(Object result, ServiceCallback.ResponseInfo info) throws Exception {
                handleResponse((ApiResponse) result, info);
            }
        });
    }


    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }


    @Override
    public Collection<? extends UserAdapterBean> parseUserList(JSONObject jsonObject)
            throws JSONException {
        // A missing Result or data falls back to empty JSON, giving an empty list rather than an
        // error.
        final ArrayList<UserAdapterBean> userList = UserAdapterBean.fromJsonArray(this, JSONUtils.getJSONArray(JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT), "data", JSONUtils.EMPTY_JSONARRAY), false);
        // Each user's supply, demand and recruit text and identity code are cleared, so these rows
        // show none of them.
        for (UserAdapterBean user : userList) {
            user.mSupplyInfo = "";
            user.mDemandInfo = "";
            user.mRecruitInfo = "";
            user.mIdentityCode = 0;
        }
        
        return userList;
    }
}
