/*
 * Shows a ranking of users by income, plus a panel with the signed-in user's own rank, income and
 * profile. loadData asks the app service for the list. The response is parsed into a buffer held
 * by the callback, then posted to mHandler so that run() fills the adapter and refreshes the
 * own-rank panel. The refreshing flag is set by each loadData call and decides whether the list is
 * replaced or added to. Tapping a row opens that user's profile through the activity helper.
 */
package com.quadavik.app.product;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.client.android.adapter.TopEarningRankAdapter;
import com.bellatro.client.android.adapterbean.TopEarningRankAdapterBean;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.image.AvatarUrls;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

@NBSInstrumented
public class TopEarningRankListActivity extends AbstractListActivity implements AdapterView.OnItemClickListener {

    /**
     * Holds the flag passed to the latest loadData call; run() reads it later, when the response
     * is applied, to choose between replacing and appending rows.
     */
    private boolean refreshing;
    private TopEarningRankAdapter adapter;

    @ViewInject(R.id.text_number)
    private TextView numberText;

    @ViewInject(R.id.icon_number)
    private ImageView numberIcon;

    @ViewInject(R.id.user_icon)
    private SimpleDraweeView userIcon;
    @ViewInject(R.id.text_name)
    private TextView nameText;
    @ViewInject(R.id.text_subject)
    private TextView subjectText;
    @ViewInject(R.id.text_price)
    private TextView priceText;

    private View myRankingInfo;

    @Override
    protected boolean isNeedLoadMore() {
        // Returning false tells the base list that this screen uses no load-more paging.
        return false;
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base setup runs with the content view
        // already in place.
        setContentView(R.layout.activity_top_earning_rank);
        super.onCreate(savedInstanceState);

        myRankingInfo = findViewById(R.id.my_ranking_info);

        ViewUtils.inject(this, myRankingInfo);

        // The panel is hidden here and only shown by updateMyRankView after data arrives.
        myRankingInfo.setVisibility(View.GONE);

        adapter = new TopEarningRankAdapter(this, getListView());
        setListAdapter(adapter);

        getListView().setOnItemClickListener(this);

        getNavigationBarHelper().setupBackButton();
        getNavigationBarHelper().titleText.setText(R.string.text_earning_ranks);
        getNavigationBarHelper().rightLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void loadData(boolean isFirstTimeLaunching) {
        refreshing = isFirstTimeLaunching;

        prepareForLaunchData(refreshing);
        getPage(refreshing);

        getAppService().getTopEarningRankList(new JsonCallback() {

            // Buffer shared by the callback's methods: onStart empties it, handleResponse fills it
            // from response.data, and run() drains it into the adapter and empties it again.
            final ArrayList<TopEarningRankAdapterBean> items = new ArrayList<TopEarningRankAdapterBean>();

            @Override
            public void onStart() {
                items.clear();
            }

            public void handleResponse(ApiResponse response, ServiceCallback.ResponseInfo info) throws Exception {
                items.addAll(TopEarningRankAdapterBean.parseList(response.data));

                // The callback is also the Runnable, so posting it to mHandler moves the adapter
                // update into run() on the handler's thread.
                mHandler.post(this);
            }

            @Override
            public void onFinish(Object o, ServiceCallback.ResponseInfo info) throws Exception {
                handleResponse((ApiResponse) o, info);
            }

            @Override
            public void onError(Exception e) {
                notifyLaunchDataFail(e);
            }

            @Override
            public void run() {
                // On a refresh the old rows are dropped first; otherwise the new ranking would be
                // added after them.
                if (refreshing) {
                    adapter.clearItems();
                }
                adapter.addItems(items);
                adapter.notifyDataSetChanged();

                // The empty flag is read before items is cleared below; clearing first would
                // always report an empty result.
                notifyLaunchDataCompleted(refreshing, items.isEmpty());

                items.clear();

                // The own-rank panel is refreshed only on success; onError leaves it as it was.
                updateMyRankView();

            }
        });
    }

    /**
     * Fills the own-rank panel from getCurrentUser(). Ranks 1 to 3 show a medal image, and other
     * positive ranks show the number as text. Zero or negative ranks show a fixed grey 11sp label.
     * For example, rank 2 sets icon_2nd_2x, while rank 17 makes the icon invisible and prints
     * "17".
     */
    private void updateMyRankView() {
        myRankingInfo.setVisibility(View.VISIBLE);

        // The defaults are icon shown and text gone; the number branches below swap them.
        numberIcon.setVisibility(View.VISIBLE);
        numberText.setVisibility(View.GONE);

        if (getCurrentUser()._myIncomeRank == 1) {
            numberIcon.setImageResource(R.drawable.icon_1st_2x);
        } else if (getCurrentUser()._myIncomeRank == 2) {
            numberIcon.setImageResource(R.drawable.icon_2nd_2x);
        } else if (getCurrentUser()._myIncomeRank == 3) {
            numberIcon.setImageResource(R.drawable.icon_3rd_2x);
        } else if (getCurrentUser()._myIncomeRank > 0) {
            numberIcon.setVisibility(View.INVISIBLE);
            numberText.setVisibility(View.VISIBLE);
            numberText.setText(String.valueOf(getCurrentUser()._myIncomeRank));
        } else {
            numberIcon.setVisibility(View.INVISIBLE);
            numberText.setVisibility(View.VISIBLE);
            numberText.setText("未上榜");
            numberText.setTextColor(0xFF888888);
            numberText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        }

        FrescoUtils.setImageUri(userIcon, AvatarUrls.build(getCurrentUser().getAvatarPath(), getCurrentUser().getAvatarStyle()));
        nameText.setText(getCurrentUser().getDisplayName());
        // Company and job share one text view, on two lines.
        subjectText.setText(getCurrentUser().company + "\n" + getCurrentUser().job);
        // The income text comes from NumberUtils with a fixed unit suffix appended.
        priceText.setText(NumberUtils.toThousandSymbolString(getCurrentUser()._myIncome) + "元");

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The trace enter and exit calls bracket the whole handler, including the profile launch.
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        Object item = parent.getItemAtPosition(position);
        // Only rows whose item is a TopEarningRankAdapterBean open a profile; null or other items
        // fall through.
        if (item != null && item instanceof TopEarningRankAdapterBean) {
            TopEarningRankAdapterBean bean = (TopEarningRankAdapterBean) item;

            // The uid is stored on the clicked row view under tag_user_uid before that same view
            // is handed to the helper's profile click listener.
            view.setTag(R.id.tag_user_uid, bean.mUserUid);

            getActivityHelper().userProfileClickListener.onClick(view);
        }
        NBSEventTraceEngine.onItemClickExit();
    }
}
