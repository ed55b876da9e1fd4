/*
 * Shows the user's income records as a paged list. loadData asks the app service for a page of 20,
 * and the callback buffers the converted records in its own list. The callback then posts itself
 * to mHandler as a Runnable, which adds the buffer to the adapter (clearing it first on refresh)
 * and reports completion to the base list activity. onCreate adds an earnings-ranking button to
 * the navigation bar and widens both side layouts. A WaitingOpenIncomeEvent marks the matching
 * records with status 1 and redraws the list.
 */
package com.quadavik.app.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.quadavik.R;
import com.quadavik.app.product.TopEarningRankListActivity;
import com.quadavik.event.WaitingOpenIncomeEvent;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

import main.com.jiutong.order_lib.adapter.DealRecordAdapter;
import main.com.jiutong.order_lib.adapter.bean.DealRecordAdapterBean;

/**
 * 我的收益列表
 */
public class MeIncomeActivity extends AbstractListActivity {

    /**
     * Created in onCreate. loadData's runnable and the event handler both read and change its
     * items.
     */
    private DealRecordAdapter adapter;
    /**
     * The mode of the most recent loadData call; each callback's run() uses its own request's mode.
     */
    private boolean isRefresh;
    @ViewInject(R.id.image_wallet)
    private View walletImage;

    @Override
    protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
        return getString(R.string.text_temp_no_income_2);
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    public void loadData(final boolean refresh) {
        // Stored only for prepareForLaunchData and getPage; the runnable below uses the captured
        // refresh parameter instead.
        isRefresh = refresh;
        prepareForLaunchData(isRefresh);
        getAppService().getIncomeList(getPage(isRefresh), 20, new JsonCallback() {

            // Each request has its own buffer. It is cleared in onStart and again after run() has
            // handed its contents to the adapter.
            private final ArrayList<DealRecordAdapterBean> dealRecords = new ArrayList<DealRecordAdapterBean>();

            @Override
            public void onStart() {
                dealRecords.clear();
            }

            public void onSuccess(ApiResponse t, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                // On a failed response the error is shown but run() is still posted with an empty
                // buffer, so the base class still hears that loading completed.
                if (t.isSuccess()) {
                    dealRecords.addAll(DealRecordAdapterBean.convertData(MeIncomeActivity.this, t.data, 2));
                } else {
                    getActivityHelper().showResponseError(t, R.string.text_load_failure);
                }
                // The callback object is posted as its own Runnable, so the adapter is only
                // changed in run(), through mHandler.
                mHandler.post(this);
            }

            @Override
            public void onFinish(Object o, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                onSuccess((ApiResponse) o, responseInfo);
            }

            @Override
            public void run() {
                if (refresh) {
                    adapter.clearItems();
                }
                adapter.addItems(dealRecords);
                adapter.notifyDataSetChanged();
                // Tells the base class whether this page brought no records; for example, an empty
                // response after a refresh leaves the adapter empty.
                notifyLaunchDataCompleted(refresh, dealRecords.isEmpty());

                dealRecords.clear();
            }

            @Override
            public void onError(Exception e) {
                // No runnable is posted on error, so the adapter is left untouched and the failure
                // goes to the base class.
                notifyLaunchDataFail(e);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_my_income);
        super.onCreate(savedInstanceState);

        adapter = new DealRecordAdapter(this, getListView());
        setListAdapter(adapter);

        getNavigationBarHelper().titleView.setText(R.string.text_me_income);

        getNavigationBarHelper().initBackButton();
        getNavigationBarHelper().setRightButton(getString(R.string.text_earning_ranks), rankClickListener);

        // dip96 holds 100 dp converted with the screen density, about 300 px at density 3.0.
        int dip96 = DisplayUtil.dip2px(100.0F, getResources().getDisplayMetrics().density);

        // The left and right layouts of the navigation bar are both given this same width.
        ViewGroup.LayoutParams params = getNavigationBarHelper().rightLayout.getLayoutParams();
        params.width = dip96;
        getNavigationBarHelper().rightLayout.setLayoutParams(params);

        params = getNavigationBarHelper().leftLayout.getLayoutParams();
        params.width = dip96;
        getNavigationBarHelper().leftLayout.setLayoutParams(params);

        walletImage.setOnClickListener(getActivityHelper().walletClickListener);
    }

    public final View.OnClickListener rankClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            startActivity(new Intent(getMainActivity(), TopEarningRankListActivity.class));
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Returns early on a null event or an empty or null id list. Otherwise it checks each non-null
     * adapter item against every id, setting status to 1 on a match. invalidateViews then redraws
     * the visible rows without calling notifyDataSetChanged.
     */
    public void onEventMainThread(WaitingOpenIncomeEvent event) {
        if (event == null || event.dealRecordIds == null || event.dealRecordIds.isEmpty()) return;

        for (DealRecordAdapterBean bean : adapter.getItems()) {
            if (bean != null) {
                for (Integer second : event.dealRecordIds) {
                    if (second.intValue() == bean.id) {
                        bean.status = 1;
                    }
                }
            }
        }
        getListView().invalidateViews();
    }
}
