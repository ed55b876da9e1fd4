/*
 * Shows the praise entries the user has received, paging them from the app service and keeping a
 * refreshed reply on disk. When loadData starts a refresh while the adapter is empty, it first
 * shows the cached copy, read on a background thread, and then makes the network request; any
 * other load goes to the network directly. dataListener parses each reply, clears the new-praise
 * counters and updates the adapter on the UI thread, replacing rows on a refresh and appending
 * them otherwise. The isRefresh field set by loadData is what both the cache path and the listener
 * read.
 */
package com.quadavik;

import android.app.Activity;
import android.os.Bundle;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.adapter.PraiseListAdapter;
import com.bellatro.client.android.adapterbean.PraiseAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我收到的赞列表
 *
 */
public class PraiseListActivity extends AbstractListActivity {
    /**
     * Set by each loadData call and read later by the background task and by the reply handling,
     * rather than being captured per request.
     */
    private boolean isRefresh;
    private PraiseListAdapter adapter;
    
    final Collection<? extends PraiseAdapterBean> parsePraiseList(JSONObject jsonObject) throws JSONException {
        // A missing Result or PraiseArray falls back to empty JSON values, so the bean factory
        // receives an empty array.
        JSONObject resultObject = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
        JSONArray jsonUserArray = JSONUtils.getJSONArray(resultObject, "PraiseArray", JSONUtils.EMPTY_JSONARRAY);

        return PraiseAdapterBean.fromJSONArray(getMainActivity(), jsonUserArray);
    }
    
    private final ServiceCallback<JSONObject> dataListener = new JsonCallback() {
        final void applyPraiseList(JSONObject jsonObject) throws JSONException {
            // Each response parses into its own list, which the UI Runnable reads later.
            final List<PraiseAdapterBean> praiseList = new ArrayList<PraiseAdapterBean>(parsePraiseList(jsonObject));

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Read when the Runnable runs: a refresh replaces all rows and scrolls to the
                    // first row after the headers, while a later page only appends.
                    if (isRefresh) {
                        adapter.clearItems();
                        adapter.addItems(praiseList);
                        adapter.notifyDataSetChanged();
                        
                        getListView().setSelection(getListView().getHeaderViewsCount());
                    } else {
                        adapter.addItems(praiseList);
                        adapter.notifyDataSetChanged();
                    }
                    
                    // The second argument is true when this reply carried no entries.
                    notifyLaunchDataCompleted(isRefresh, praiseList.isEmpty());
                }
            });
        }
        
        public void handleResponse(JSONObject jsonObject, ServiceCallback.ResponseInfo responseInfo) throws Exception {
            // Counters are reset before the list is applied, so the new-praise check in onResume
            // stays false until new counts arrive.
            getMessageCentre().setNewPraiseCount(0);
            getMessageCentre().setNewPraiseCommentCount(0);
            applyPraiseList(jsonObject);
            // Only a successful refresh reply is saved, under the same .praiseLists key that
            // loadCachedData reads.
            if (isRefresh && responseInfo.success) {
                // 缓存
                getFileDiskCacheHelper().saveCache(".praiseLists", responseInfo.rawResponse);
            }
        }
        
        @Override
        public void onError(Exception ex) {
            notifyLaunchDataFail(ex);
        }

        @Override
        public void onFinish(JSONObject jsonObject, ServiceCallback.ResponseInfo responseInfo) throws Exception {
            handleResponse(jsonObject, responseInfo);
        }
    };

    private void loadCachedData() {
        // Does nothing unless the current load is a refresh.
        if (isRefresh) {
            getAppService().runOnBackstageThread(new Runnable() {
                @Override
                public void run() {
                    final List<PraiseAdapterBean> cachedList = new ArrayList<PraiseAdapterBean>();
                    JSONObject jsonObject = getFileDiskCacheHelper().readJSONObject(".praiseLists");
                    // A missing or unparseable cache leaves cachedList empty and only logs the
                    // error, so no stale rows replace the adapter contents.
                    if (JSONUtils.isNotEmpty(jsonObject)) {
                        try {
                            cachedList.addAll(parsePraiseList(jsonObject));
                        } catch (JSONException e) {
                            LogUtils.printStackTrace(e);
                        }
                    }

                    // Cached rows are shown only when there are some; the network request below is
                    // sent from this background thread either way, and its refresh reply clears
                    // them.
                    if (!cachedList.isEmpty()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.clearItems();
                                adapter.addItems(cachedList);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                    
                    // 加载网络数据
                    getAppService().getPraiseList(getPage(isRefresh), dataListener);
                }
            });
        }
    }

    @Override
    public Activity getMainActivity() {
        // The hosting activity when embedded in another, else this one. The adapter is built
        // with this value.
        return getParent() != null ? getParent() : this;
    }

    @Override
    public void loadData(boolean isRefresh) {
        this.isRefresh = isRefresh;

        prepareForLaunchData(this.isRefresh);
        
        // Only a refresh while the adapter still has no rows goes through the disk cache;
        // prepareForLaunchData above runs for both paths.
        if (this.isRefresh && adapter.isEmpty()) {
            loadCachedData();
        } else {
            getAppService().getPraiseList(getPage(this.isRefresh), dataListener);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.pull_to_refresh_listview);
        super.onCreate(savedInstanceState);

        // The adapter is built after the base onCreate, using the hosting activity when embedded.
        adapter = new PraiseListAdapter(getMainActivity(), getListView());
        adapter.clickListener = getActivityHelper().defaultClickListener;
        setListAdapter(adapter);
        
        getListView().setOnItemClickListener(getActivityHelper().listItemClickListener);
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();

        // 如果有新的赞信息
        if (adapter != null && !adapter.isEmpty() && (getMessageCentre().getNewPraiseCount() + getMessageCentre().getNewPraiseCommentCount() > 0)) {
            // Refreshes only when rows are already shown and new praises or praise comments are
            // counted; an empty list is left to its own load.
            refresh();
        }
    }
}
