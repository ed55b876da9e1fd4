/*
 * Searches for people, reusing the filters of SearchSupplyInnerListActivity and replacing its
 * loadData and adapter. loadData turns the area and industry filters into request values and calls
 * searchUsers with the keyword and the page from getPage. The shared dataCallback2 parses
 * Result.userArray, then posts the adapter update to mHandler, where clearing, appending and the
 * completion notice happen together.
 */
package com.quadavik;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.IdentityTypeViewHelper;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchPeopleInnerListActivity extends SearchSupplyInnerListActivity {

    protected IdentityTypeViewHelper peopleAdapter;
    
    @Override
    public void loadData(boolean refresh) {
        isRefresh = refresh;
        prepareForLaunchData(isRefresh);
        String areaObjectId = this.areaObjectId;
        // An area id equal to either localized "all" string is sent as an empty string.
        boolean isAll = getString(R.string.text_all).equals(areaObjectId) || getString(R.string.text_all_city).equals(areaObjectId);
        if(isAll) {
            areaObjectId = "";
        }

        // The search keyword is passed in the role-code position of searchUsers.
        String searchroleUniteCode = searchKeyword;
        String industryUniteCode = "";
        // With no industry chosen, an empty industry code is sent.
        if(userIndustry != null) {
            industryUniteCode = userIndustry.iuCode;
        }
        int page = getPage(isRefresh);
        getAppService().searchUsers(0, searchroleUniteCode, areaObjectId, 0,
                industryUniteCode, 0, page, 20, dataCallback2);
    }
    
    /**
     * One callback instance serves every request. isRefresh is read when the posted runnable runs,
     * not when the request was sent.
     */
    final ServiceCallback<JSONObject> dataCallback2 = new JsonCallback() {

        @Override
        public void onFinish(JSONObject jsonData, ServiceCallback.ResponseInfo responseInfo) throws Exception {
            JSONArray jsonArray = JSONUtils.getJSONArray(JSONUtils.getJSONObject(jsonData, "Result", JSONUtils.EMPTY_JSONOBJECT),
                    "userArray", JSONUtils.EMPTY_JSONARRAY);

            // Each finish fills its own list, which is read later by the posted runnable.
            final ArrayList<UserAdapterBean> users = new ArrayList<UserAdapterBean>();
            users.addAll(UserAdapterBean.parseUsers(SearchPeopleInnerListActivity.this, jsonArray, false));
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (isRefresh) {
                        // A refresh replaces the list; otherwise the new page is added to the end.
                        peopleAdapter.clearItems();
                    }
                    peopleAdapter.addItems(users);
                    peopleAdapter.notifyDataSetChanged();
                    // An empty page passes true as the second argument.
                    notifyLaunchDataCompleted(isRefresh, users.isEmpty());
                }

            });
        }

        @Override
        public void onError(Exception ex) {
            notifyLaunchDataFail(ex);
        }
        
    };
    
    @Override
    void initAdapter() {
        peopleAdapter = new IdentityTypeViewHelper(SearchPeopleInnerListActivity.this,
                getListView());
        // Row, chat and action clicks are forwarded to shared helpers; the adapter itself holds no
        // click logic.
        peopleAdapter.userClickListener = getActivityHelper().userClickListener;
        peopleAdapter.chatClickListener = getJMessageChatActivityHelper().chatClickListener;
        peopleAdapter.userActionClickListener = getActivityHelper().userActionClickListener;
        setListAdapter(peopleAdapter);
        getListView().setOnItemClickListener(getActivityHelper().userItemClickListener);
    } 
}
