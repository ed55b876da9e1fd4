/*
 * Shows the signed-in user's bids as a list, and when a load leaves the list empty it falls back
 * to a general purchase list filtered by the user's industry code, introduced by a header view.
 * loadData requests a page of bids through bidListCallback, which parses them into its own list
 * and posts the adapter update to mHandler; that update calls loadPurchaseList when the adapter
 * ends up empty. The refreshing flag set in loadData is read by both posted updates to decide
 * whether to clear the adapter first. Bid rows open a detail screen whose OK result triggers a
 * refresh. Messages from the message centre, registered in onResume and removed in onDestroy, can
 * mark a bid as reviewed.
 */
package com.quadavik.app.purchase.bid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.quadavik.R;
import com.quadavik.app.purchase.PurchaseDetailActivity;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.PurchaseListAdapter;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.event.MessageCountEvent;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class MySendBidListActivity extends AbstractListActivity {
    
    /**
     * Industry code of the current user, read once in onCreate; may be null, in which case
     * loadPurchaseList sends an empty string instead of its iuCode.
     */
    private IndustryUniteCode industryCode;
    
    private PurchaseListAdapter adapter;
    
    /**
     * Whether the load in flight is a refresh; set by loadData and read later by the posted
     * runnables of both callbacks, so it reflects the most recent loadData call.
     */
    private boolean refreshing;
    
    /**
     * Header shown above the fallback purchase list; hidden until a refresh returns no bids, and
     * removed from the list once a refresh returns bids.
     */
    private View headerView;
    
    /**
     * Header count recorded when the header was last made visible; starts at 0.
     */
    private int headerViewCount;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's setup runs with the list
        // layout already in place.
        super.setContentView(R.layout.listview);
        
        super.onCreate(savedInstanceState);
        
        getNavigationBarHelper().titleView.setText(R.string.text_my_bid_title);
        getNavigationBarHelper().setupDefaultButtons();
        getNavigationBarHelper().rightTextButton.setVisibility(View.GONE);
        
        industryCode = getCurrentUser().getIndustryUniteCode();
        
        adapter = new PurchaseListAdapter(this, getListView());
        
        getListView().setOnItemClickListener(itemClickListener);
        
        headerView = getLayoutInflater().inflate(R.layout.bid_headerview, null);
        // The header's second text line stays hidden until the fallback purchase list returns
        // items on a refresh.
        headerView.findViewById(R.id.text2).setVisibility(View.GONE);
        // The header is added before setListAdapter, since older ListView versions refuse
        // addHeaderView once an adapter is set.
        getListView().addHeaderView(headerView);
        // Attached but hidden, so the header takes list position 0 while showing nothing until the
        // empty case.
        headerView.setVisibility(View.GONE);

        setListAdapter(adapter);
    }
    
    
    @Override
    protected boolean isNeedLoadMore() {
        return false;
    }
    
    @Override
    protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
        return false;
    }
    
    /**
     * Routes a tapped row by its view type: type 2 rows open the purchase detail screen, all other
     * rows open the bid detail screen with request code 226.
     */
    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSEventTraceEngine.onItemClickEnter(view, position, this);
            final PurchaseAdapterBean bean = (PurchaseAdapterBean) parent.getItemAtPosition(position);
            // A header added with addHeaderView(View) has no data item, so getItemAtPosition
            // returns null for it and the tap is ignored.
            if (bean == null) {
                NBSEventTraceEngine.onItemClickExit();
                return;
            }
            
            if (bean.mViewType == 2) {
                // 跳转到采购详情
                if (bean.mId > 0) {
                    final Intent intent = new Intent(getMainActivity(), PurchaseDetailActivity.class);
                    intent.putExtra("extra_purchaseId", bean.mId);
                    intent.putExtra("Base_Extra_ParentSearchListResultBackStatisticsBean", bean.mSearchListResultBackStatisticsBean);
                    startActivity(intent);
                }
            } else {
                final Intent intent = new Intent(MySendBidListActivity.this, MySendBidDetailActivity.class);
                intent.putExtra("extra_bidId", bean.mId);
                // The request code 226 is the one onActivityResult checks before refreshing.
                intent.putExtra("extra_purchaseId", bean.mPurchaseId);
                startActivityForResult(intent, 226);
            }
            NBSEventTraceEngine.onItemClickExit();
        }
    };


    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the bid detail screen refreshes the list; other results leave it
        // as is.
        if(requestCode == 226 && resultCode == Activity.RESULT_OK) {
            postRefresh();
        }
    }
    
    
    @Override
    public void loadData(boolean isRefresh) {
        this.refreshing = isRefresh;
        prepareForLaunchData(isRefresh);
        
        final int startPage = getPage(isRefresh);
        getAppService().getMyBidList(startPage, bidListCallback);
    }
    
    /**
     * Handles one page of bids; its beans list belongs to this callback object and is reused
     * across loads, so it is cleared before each fill and read later by the posted runnable.
     */
    private final ServiceCallback<JSONObject> bidListCallback = new JsonCallback() {

        final ArrayList<PurchaseAdapterBean> beans = new ArrayList<PurchaseAdapterBean>();
        
        public void handleResponse(JSONObject result, ServiceCallback.ResponseInfo info) throws Exception {
            // A missing Result or BidInfoArray falls back to empty JSON, giving an empty page
            // rather than an exception.
            final JSONArray jsonArray = JSONUtils.getJSONArray(JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT), "BidInfoArray", JSONUtils.EMPTY_JSONARRAY);
            
            beans.clear();
            if(JSONUtils.isNotEmpty(jsonArray)){
                // Bids are built with argument 1, while the fallback purchases use 2, the value
                // the click handler tests on mViewType.
                beans.addAll(PurchaseAdapterBean.fromJsonArray(jsonArray, 1));
            }
            
            mHandler.post(new Runnable() {
                
                @Override
                public void run() {
                    if (refreshing) {
                        adapter.clearData();
                        
                        if(beans.isEmpty()) {
                            // With one header attached and headerViewCount at 0, the counts
                            // differ, so the header is shown and 1 is stored; a second empty
                            // refresh finds 1 equal to 1 and changes nothing.
                            if(getListView().getHeaderViewsCount() != headerViewCount) {
                                headerViewCount = getListView().getHeaderViewsCount();
                                headerView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A refresh that returns bids removes the header for the rest of this
                            // screen's life; nothing adds it back.
                            getListView().removeHeaderView(headerView);
                        }
                    }
                    
                    adapter.addData(beans);
                    adapter.notifyDataSetChanged();
                    
                    // Completion is reported here even when the fallback load follows, and that
                    // load reports completion again when its own page arrives.
                    notifyLaunchDataCompleted(refreshing, beans.isEmpty());
                    
                    // 如果没有可用的数据，则加载采购信息列表
                    if(adapter.isEmpty()) {
                        // The fallback runs whenever the adapter is empty after this page, which
                        // on a refresh means the bid page was empty; an empty later page with
                        // earlier rows kept does not start it.
                        loadPurchaseList();
                    }
                }
            });
        }
        
        @Override
        public void onError(Exception ex) {
            notifyLaunchDataFail(ex);
        }

        @Override
        public void onFinish(Object result, ServiceCallback.ResponseInfo info) throws Exception {
            handleResponse((JSONObject) result, info);
        }
    };
    
    
    /**
     * 加载可用的采购信息
     */
    public void loadPurchaseList() {
        // Requests purchases with fixed arguments and the user's industry code, or an empty string
        // when none is set; results go through a callback with its own reused beans list.
        getAppService().getPurchaseList(0L, "", industryCode != null ? industryCode.iuCode : "", "", 0, new JsonCallback() {
            final ArrayList<PurchaseAdapterBean> beans = new ArrayList<PurchaseAdapterBean>();
            
            public void handleResponse(JSONObject result, ServiceCallback.ResponseInfo info) throws Exception {
                final JSONArray jsonArray = JSONUtils.getJSONArray(JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT), "PurchaseArray", JSONUtils.EMPTY_JSONARRAY);
                
                beans.clear();
                beans.addAll(PurchaseAdapterBean.fromJsonArray(jsonArray, 2));
                
                mHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        // On a refresh the adapter is cleared again before the purchases are
                        // added, and the header's second text line is shown only if there are any.
                        if (refreshing) {
                            adapter.clearData();
                            
                            if(!beans.isEmpty()) {
                                headerView.findViewById(R.id.text2).setVisibility(View.VISIBLE);
                            }
                        }
                        
                        adapter.addData(beans);
                        adapter.notifyDataSetChanged();
                        
                        // Completion uses the same refreshing flag as the bid load that started
                        // this fallback.
                        notifyLaunchDataCompleted(refreshing, beans.isEmpty());
                    }
                });
            }
            
            @Override
            public void onError(Exception ex) {
                notifyLaunchDataFail(ex);
            }

            @Override
            public void onFinish(Object result, ServiceCallback.ResponseInfo info) throws Exception {
                handleResponse((JSONObject) result, info);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        
        getMessageCentreCallback().addCallback(messageCallback);
        
        // Rows are redrawn on every resume without fetching data from the service.
        refreshAdapter();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Unregisters the callback added in onResume, after super.onDestroy has run.
        getMessageCentreCallback().removeCallback(messageCallback);
    }
    
    private final ServiceCallback<JSONObject> messageCallback = new JsonCallback() {
        
        public void handleResponse(JSONObject result, ServiceCallback.ResponseInfo info) throws Exception {
            // A missing type or id reads as 0.
            final int messageType = JSONUtils.getInt(result, "type", 0);
            final int bid = JSONUtils.getInt(result, "id", 0);
            // The labelled block lets the break leave both the loop and the type check at the
            // first matching bid; only type 10 messages change row data.
            search: {
                if(messageType == 10) {
                    for (final PurchaseAdapterBean bean : adapter.getData()) {
                        if(bean != null && bean.mId == bid) {
                            // Marks the matching row as reviewed in place; the posted refresh then
                            // redraws it.
                            bean.mReviewStatus = 1;
                            break search;
                        }
                    }
                }
            }
            
            // The redraw is posted for every message, whatever its type, so it runs on mHandler's
            // thread.
            mHandler.post(new Runnable() {
                
                @Override
                public void run() {
                    refreshAdapter();
                }
            });
        }

        @Override
        public void onFinish(Object result, ServiceCallback.ResponseInfo info) throws Exception {
            handleResponse((JSONObject) result, info);
        }
    };
    
    /**
     * 刷新适配器
     */
    private final void refreshAdapter() {
        // Only redraws the current rows; no data is fetched.
        adapter.notifyDataSetChanged();
    }
    
    /**
     * 收到事件后刷新列表
     * 
     * @param event
     */
    public void onEventMainThread(MessageCountEvent event) {
        // Any non-null count event redraws the rows; the event's contents are not read.
        if(event != null){
            refreshAdapter();
        }
    }
}
