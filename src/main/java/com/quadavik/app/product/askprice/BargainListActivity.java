/*
 * Lists the user's price quotations and bids in pages of 20 and opens a bid detail screen when a
 * row is tapped. On the first refresh, a background task shows cached first-page data and then
 * requests the same page from the network. The response goes through dataCallback, which fills the
 * adapter on the handler's thread. Both paths stage rows in the shared bidList, and the refreshing
 * flag decides whether rows are replaced or appended. Only first-page network responses are
 * written back to the cache.
 */
package com.quadavik.app.product.askprice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.adapter.BargainBidAdapter;
import com.bellatro.client.android.adapterbean.BargainBidAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BargainListActivity extends AbstractListActivity {

    /**
     * Staging list shared by the cache path and dataCallback. Each fill clears it first, the
     * adapter receives it on the handler, and it is emptied again after use.
     */
    private final List<BargainBidAdapterBean> bidList = new ArrayList<BargainBidAdapterBean>();

    private BargainBidAdapter adapter;

    private boolean refreshing;

    /**
     * Reads root.Result.result, with an empty object and an empty array as defaults, so a missing
     * key gives an empty array to parse rather than a lookup failure. Parsing also receives the
     * current user.
     */
    final Collection<? extends BargainBidAdapterBean> parseBids(JSONObject root) throws JSONException {
        JSONArray bids = JSONUtils.getJSONArray(JSONUtils.getJSONObject(root, "Result", JSONUtils.EMPTY_JSONOBJECT), "result", JSONUtils.EMPTY_JSONARRAY);

        return BargainBidAdapterBean.parseList(this, bids, getCurrentUser());
    }

    /**
     * Does nothing unless refreshing is set. On the background thread it shows the cached first
     * page, if there is one, and then requests that same page from the network. Cached rows
     * therefore appear first and are replaced when the response arrives.
     */
    private void loadFromCache() {
        if (refreshing) {
            getAppService().runOnBackstageThread(new Runnable() {
                @Override
                public void run() {
                    bidList.clear();

                    JSONObject cacheJsonObj = getFileDiskCacheHelper().readJSONObject(".quotationorbidLists");
                    // An empty or unreadable cache posts nothing and leaves the adapter untouched.
                    if (JSONUtils.isNotEmpty(cacheJsonObj)) {
                        try {
                            bidList.addAll(parseBids(cacheJsonObj));
                        } catch (JSONException e) {
                            LogUtils.printStackTrace(e);
                        }
                    }

                    if (!bidList.isEmpty()) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.clearItems();
                                adapter.addItems(bidList);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }

                    // This request is sent even when the cache filled the list; 20 is the page
                    // size, matching the direct path in loadData.
                    getAppService().getBargainList(getPage(refreshing), 20, dataCallback);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base setup runs with the content view
        // already in place.
        super.setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);

        adapter = new BargainBidAdapter(getMainActivity(), getListView());
        setListAdapter(adapter);

        getListView().setOnItemClickListener(itemClickListener);

        getNavigationBarHelper().titleText.setText(R.string.text_ask_price);

        getNavigationBarHelper().setupBackButton();
        getNavigationBarHelper().rightLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    /**
     * Shared by both load paths. On a refresh it replaces the adapter contents; otherwise it
     * appends a page.
     */
    private final ServiceCallback<JSONObject> dataCallback = new JsonCallback() {

        final void handleBids(JSONObject jsonObject) throws JSONException {
            bidList.clear();
            bidList.addAll(parseBids(jsonObject));
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (refreshing) {
                        adapter.clearItems();
                        adapter.addItems(bidList);
                        adapter.notifyDataSetChanged();
                        // After a refresh the list is scrolled to the first data row, past any
                        // header views.
                        getListView().setSelection(getListView().getHeaderViewsCount());
                    } else {
                        adapter.addItems(bidList);
                        adapter.notifyDataSetChanged();
                    }

                    // The empty flag is read before bidList is cleared on the next line.
                    notifyLaunchDataCompleted(refreshing, bidList.isEmpty());

                    bidList.clear();
                }
            });
        }

        public void handleResponse(JSONObject jsonObject, ServiceCallback.ResponseInfo info) throws Exception {
            handleBids(jsonObject);

            // Only a refresh whose data came from the network is saved, under the same key
            // loadFromCache reads, so the cache holds page one only.
            if (refreshing && info.isNetworkResult) {
                getFileDiskCacheHelper().save(".quotationorbidLists", info.responseText);
            }
        }

        @Override
        public void onFinish(Object o, ServiceCallback.ResponseInfo info) throws Exception {
            handleResponse((JSONObject) o, info);
        }

        @Override
        public void onError(Exception e) {
            notifyLaunchDataFail(e);
        }
    };

    @Override
    public void loadData(boolean isFirstTimeLaunching) {
        refreshing = isFirstTimeLaunching;

        prepareForLaunchData(refreshing);

        // A refresh with nothing on screen goes through the cache first. Later refreshes and
        // next-page loads go straight to the network.
        if (refreshing && adapter.isEmpty()) {
            loadFromCache();
        } else {
            getAppService().getBargainList(getPage(refreshing), 20, dataCallback);
        }
    }

    @Override
    protected View getDefaultEmptyView() {
        return getLayoutInflater().inflate(R.layout.empty_tips_no_bargains, null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 当报价和竞价,消息数目改变时，更新
        if (adapter != null && !adapter.isEmpty() && getMessageCentre().getBargainUnreadCount() > 0) {
            postRefresh();
        }
    }

    /**
     * Zeroes the unread count for the tapped bargain, then opens ProductBidActivity for it with
     * request code 229 and a slide-in-from-bottom transition.
     */
    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSEventTraceEngine.onItemClickEnter(view, position, this);
            BargainBidAdapterBean selected = (BargainBidAdapterBean) parent.getItemAtPosition(position);
            if (selected != null) {
                getMessageCentre().setBargainUnreadCount(selected.mId, 0);

                Intent productBidIntent = new Intent(getMainActivity(), ProductBidActivity.class);
                productBidIntent.putExtra("extra_bargainId", selected.mId);
                startActivityForResult(productBidIntent, 229);
                getMainActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
            }
            NBSEventTraceEngine.onItemClickExit();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK returned for request code 229 reloads the list; any other result keeps
        // what is shown.
        if (requestCode == 229 && resultCode == RESULT_OK) {
            postRefresh();
        }
    }

}
