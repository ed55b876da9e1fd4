/*
 * Shows a paged list of users found by a supply, demand or recruit keyword search, titled with the
 * first non-empty keyword. onCreate reads the three keywords from the intent and wires an
 * SDRUserListAdapter to the list view. loadData, driven by the inherited list framework, sends all
 * three keywords plus the inherited city and industry filters to searchSDRUsers. Each JSON
 * response is parsed by parseUsers on the callback thread and merged into the adapter on the UI
 * thread, and tapping a row opens that user's profile.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.SDRUserListAdapter;
import com.bellatro.client.android.adapterbean.SDRUserAdapterBean;
import com.bellatro.client.android.adapterbean.timeline.TimelineAdapterBean;
import com.bellatro.client.android.app.AbstractIndustryAndCityNavHeadFilterListActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSDRListActivity extends AbstractIndustryAndCityNavHeadFilterListActivity {

    /** 供应关键词 */
    private String supplyKeyword;
    /** 需求关键词 */
    private String demandKeyword;
    /** 招聘关键词 */
    private String recruitKeyword;
    /**
     * 是否下刷新
     */
    private boolean isRefresh = false;
    private SDRUserListAdapter adapter;
    private String navTitle;
    
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.search_head_listview);
        super.onCreate(savedInstanceState);

        supplyKeyword = getIntent().getStringExtra("extra_supplyKeyword");
        demandKeyword = getIntent().getStringExtra("extra_demandKeyword");
        recruitKeyword = getIntent().getStringExtra("extra_recruitKeyword");
        
        // Priority is supply, then demand, then recruit; if all three are empty, navTitle stays
        // null.
        if (StringUtils.isNotEmpty(supplyKeyword)) {
            navTitle = supplyKeyword;
        } else if (StringUtils.isNotEmpty(demandKeyword)) {
            navTitle = demandKeyword;
        } else if (StringUtils.isNotEmpty(recruitKeyword)) {
            navTitle = recruitKeyword;
        }
        
        adapter = new SDRUserListAdapter(this, getListView(), 1);
        
        setListAdapter(adapter);
        getListView().setOnItemClickListener(itemClickListener);

        adapter.userActionListener = getActivityHelper().userActionListener;

        getNavigationBarHelper().reset();
        getNavigationBarHelper().leftButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is reapplied on every resume, not only once in onCreate, so it is restored
        // each time this screen comes back to the front.
        updateNavTitle();
    }
    
    private final void updateNavTitle() {
        getNavigationBarHelper().titleView.setText(navTitle);
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }
    
    /**
     * 当列表适配器为空时要显示的文本 重写该方法则显示指定的文本
     */
    @Override
    protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
        return getString(R.string.text_sdr_not_found);
    }

    /**
     * 列表项点击事件
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int paramInt,
                long id) {
            NBSEventTraceEngine.onItemClickEnter(view, paramInt, this);
            SDRUserAdapterBean userBean = (SDRUserAdapterBean) parent
                    .getItemAtPosition(paramInt);
            if (null != userBean) {
                // A tap on the signed-in user's own row opens their profile from this activity
                // without the search statistics extra; any other user's profile is launched
                // through getMainActivity() with the row's statistics bean attached.
                if (userBean.getUser().uid == getAppService()
                        .getCurrentUser().uid) {
                    Intent intent = new Intent(getMainActivity(),
                            UserProfileActivity.class);
                    intent.putExtra("extra_uid", getCurrentUser().uid);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getMainActivity(),
                            UserProfileActivity.class);
                    intent.putExtra("extra_uid", userBean.getUser().uid);
                    intent.putExtra("Base_Extra_ParentSearchListResultBackStatisticsBean",
                            userBean.mSearchListResultBackStatisticsBean);
                    getMainActivity().startActivity(intent);
                }
            }
            NBSEventTraceEngine.onItemClickExit();
        }
    };

    /**
     * 加载数据
     */
    @Override
    public void loadData(boolean refresh) {
        this.isRefresh = refresh;
        prepareForLaunchData(this.isRefresh);

        // With no industry chosen, an empty code is sent in its place.
        final String industyunioncode = industryUniteCode != null ? industryUniteCode.iuCode
                : "";
        // getPage(isRefresh) picks the page from the refresh flag; all three keywords go to the
        // service together, so whichever ones the intent supplied are applied at once.
        getAppService().searchSDRUsers(
                getPage(isRefresh), supplyKeyword, demandKeyword, recruitKeyword, cityName, industyunioncode,
                new JsonCallback() {

                    public void handleResponse(JSONObject rootJsonObject,
                            ServiceCallback.ResponseInfo responseInfo) throws Exception {
                        // Each response fills its own list on the callback thread, which is then
                        // read in the Runnable posted to the UI thread.
                        final ArrayList<TimelineAdapterBean> responseBeans = new ArrayList<TimelineAdapterBean>(
                                parseUsers(rootJsonObject));

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // New results are appended only on a non-refresh load whose
                                // current page is not a multiple of 20. For example, page 3
                                // appends, while a refresh or page 20 clears the adapter first and
                                // scrolls back to the first row below any header views.
                                if (!isRefresh
                                        && getCurrentPage() % 20 != 0) {
                                    adapter.addItems(responseBeans);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    adapter.clearItems();
                                    adapter.addItems(responseBeans);
                                    adapter.notifyDataSetChanged();
                                    getListView().setSelection(
                                            getListView()
                                                    .getHeaderViewsCount());
                                }

                                // The second argument reports whether this response alone was
                                // empty, not whether the whole adapter is.
                                notifyLaunchDataCompleted(isRefresh,
                                        responseBeans.isEmpty());
                            }
                        });

                    }

                    @Override
                    public void onError(Exception e) {
                        notifyLaunchDataFail(e);
                    }

                    @Override
                    public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                        handleResponse((JSONObject) result, responseInfo);
                    }
                });
    }
    
    /**
     * Reads the SDRList array inside Result, passing the empty JSON constants as defaults when
     * either key is missing, and hands the array to SDRUserAdapterBean.parseList.
     */
    Collection<? extends SDRUserAdapterBean> parseUsers(JSONObject rootJsonObject) throws JSONException {
        final JSONObject resultJsonObject = JSONUtils.getJSONObject(rootJsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
        final JSONArray contentJsonArray  = JSONUtils.getJSONArray(resultJsonObject, "SDRList", JSONUtils.EMPTY_JSONARRAY);
        return SDRUserAdapterBean.parseList(this, contentJsonArray);
    }
}
