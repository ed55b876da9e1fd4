/*
 * Shows recommended users after registration, all preselected, and lets the user toggle rows, send
 * friend requests for the chosen ones, or skip. loadData resets userCount and fetches
 * recommendations; userCount is set only in parseUserList, and the load callback reads it after
 * addResponseData to decide whether anything can be added. The submit and skip handlers read the
 * selection from chooseHelper. isFinishOnly picks between finishing back to the caller and opening
 * MainActivity. The static instance points at the live activity from onCreate until onDestroy.
 */
package com.quadavik.app.reg;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.MainActivity;
import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.app.AbstractNewUserListActivity;
import com.bellatro.client.android.common.ShareStatistics;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.JsonCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity - 加为好友界面
 */
public class RecommendUserListActivity extends AbstractNewUserListActivity {

    /**
     * Length of the raw userArray, taken before filtering, so it can be larger than the shown
     * list; loadData resets it to 0, so an empty or missing array leaves 0.
     */
    public int userCount;
    /**
     * Last refresh flag passed to loadData; parseUserList also reads it to decide whether earlier
     * choices are merged back in.
     */
    public boolean isRefresh;
    public Button finishButton;
    public TextView skipButton;
    /**
     * When true, an empty result, a successful submit and skip all finish this screen instead of
     * starting MainActivity as a new screen.
     */
    public boolean isFinishOnly = false;

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no instance has been
     * created or the last one was destroyed.
     */
    public static AbstractBaseActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so views from reg_home_listview already
        // exist when the base onCreate runs.
        super.setContentView(R.layout.reg_home_listview);

        super.onCreate(savedInstanceState);
        instance = this;

        getNavigationBarHelper().titleText.setText(R.string.text_reg_finish_register);
        // Both side buttons are hidden, so the navigation bar offers no way out; the user leaves
        // through finish or skip.
        getNavigationBarHelper().leftButton.setVisibility(View.INVISIBLE);
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);

        skipButton = (TextView) findViewById(R.id.home_list_button_skip);
        finishButton = (Button) findViewById(R.id.home_list_button);
        finishButton.setOnClickListener(finishClickListener);
        skipButton.setOnClickListener(skipClickListener);

        // Tapping a row toggles its chosen flag instead of opening anything.
        getListView().setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    protected boolean isNeedLoadMore() {
        return false;//不需要显示加载更多footerView
    }

    @Override
    protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
        return false;//页面不需要显示空视图
    }

    @Override
    public void loadData(final boolean isRefresh) {
        this.isRefresh = isRefresh;
        this.userCount = 0;
        // The base class is told a launch load has started before the request goes out; each path
        // in the callback then reports completion or failure.
        prepareForLaunchData(this.isRefresh);
        getAppService().getRecommendUsers(
                new JsonCallback() {
                    public void handleResponse(JSONObject response, ServiceCallback.ResponseInfo info) throws Exception {
                        addResponseData(RecommendUserListActivity.this.isRefresh, response);

                        // In finish-only mode, completion is always reported with true; otherwise
                        // the flag is userCount==0, e.g. 3 users gives false and 0 gives true.
                        if (isFinishOnly){

                            if (userCount==0) {
                                // 没有可以加好友的直接进入首页面
                                Intent intent = new Intent(RecommendUserListActivity.this, MainActivity.class);
                                // CLEAR_TOP removes activities above an existing MainActivity in
                                // the task instead of stacking a new copy over them.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startFadeActivity(intent);
                                finish();
                            }

                            // 启动数据加载完成
                            notifyLaunchDataCompleted(RecommendUserListActivity.this.isRefresh,true);
                        }else {
                            // 启动数据加载完成
                            notifyLaunchDataCompleted(RecommendUserListActivity.this.isRefresh,userCount==0);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // 启动数据加载失败
                        notifyLaunchDataFail(e);
                    }

                    @Override
                    public void onFinish(Object result, ServiceCallback.ResponseInfo info) throws Exception {
                        // The result is cast to JSONObject and passed to handleResponse; any other
                        // result type throws ClassCastException.
                        handleResponse((JSONObject) result, info);
                    }
                }
        );
    }

    @Override
    public Collection<? extends UserAdapterBean> parseUserList(JSONObject responseJSON) throws JSONException {

        // A missing Result or userArray falls back to an empty value, giving userCount 0 and an
        // empty list.
        JSONObject result = JSONUtils.getJSONObject(responseJSON, "Result", JSONUtils.EMPTY_JSONOBJECT);
        JSONArray userArray = JSONUtils.getJSONArray(result, "userArray", JSONUtils.EMPTY_JSONARRAY);

        userCount = userArray.length();

        List<UserAdapterBean> pretenders = UserAdapterBean.parseUserArray(this, userArray, false);

        // Filtering runs after counting, so if the array holds 5 entries and filterForUser drops
        // one, userCount stays 5 while 4 rows are returned.
        List<UserAdapterBean> userList = UserAdapterBean.filterForUser(getCurrentUser(), pretenders);
        // On refresh null is passed, so earlier choices are discarded; on a load that is not a
        // refresh, the users chooseHelper already holds are passed in for merging.
        UserAdapterBean.mergeChosenUsers(isRefresh?null:(List) chooseHelper.getChosenUsers(), userList, 0);

        // 默认全部选中
        int i=0,size=userList.size();
        UserAdapterBean userAdapterBean;
        // Every returned bean is marked chosen, so a fresh list starts fully selected.
        while (i<size){
            userAdapterBean = userList.get(i);
            userAdapterBean.mIsChoosedAtEditableOrChooseable = true;
            i++;
        }

        return userList;
    }

    /**
     * 加为好友监听
     */
    private View.OnClickListener finishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Chosen uids and contacts are summed; e.g. 0 + 0 shows the toast and sends nothing,
            // while 2 + 1 logs the event and submits.
            if (chooseHelper.getChosenUids().length() + chooseHelper.getChosenContacts().length() > 0) {
                AnalyticsTracker.onEvent(RecommendUserListActivity.this, "FinishRegistration");
                submitFriendRequests();
            } else {
                Toast.makeText(getApplicationContext(), R.string.text_product_min_choose_contact, Toast.LENGTH_LONG).show();
            }
            // This event is logged whether or not anything was submitted.
            AnalyticsTracker.onEvent(getMainActivity(), "ClickAddtofriends", "加为好友点击");
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * 跳过监听
     */
    private View.OnClickListener skipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Finish-only mode ends share tracking and closes; the other path opens MainActivity
            // without extra flags before finishing.
            if (isFinishOnly){
                ShareStatistics.ShareLinkHelper.endTracking();
                finish();

                AnalyticsTracker.onEvent(getMainActivity(), "Imnotinterestedskipclick", "我不感兴趣跳过点击");
            }else {
                Intent intent = new Intent(RecommendUserListActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int postion, long id) {
            NBSEventTraceEngine.onItemClickEnter(view, postion, this);
            // Positions without a bean give null and are ignored; invalidateViews redraws the
            // visible rows so the new chosen state shows.
            UserAdapterBean userAdapterBean = (UserAdapterBean) adapterView.getItemAtPosition(postion);
            if (userAdapterBean!=null) {
                userAdapterBean.mIsChoosedAtEditableOrChooseable = !userAdapterBean.mIsChoosedAtEditableOrChooseable;
                getListView().invalidateViews();
            }
            NBSEventTraceEngine.onItemClickExit();
        }
    };

    /**
     * 加为好友--request
     */
    public void submitFriendRequests() {
        getActivityHelper().showProgressDialog(R.string.text_enter_rmt);

        // The arrays are captured final, so the success count uses exactly the arrays that were
        // sent.
        final org.json.JSONArray friendIds = chooseHelper.getChosenUids();
        final org.json.JSONArray contactIds = chooseHelper.getChosenContacts();

        getAppService().addFriends(friendIds, contactIds, getCurrentUser().chineseName, new JsonCallback() {

                    private String resultText;

            public void handleResponse(JSONObject response, ServiceCallback.ResponseInfo info) throws Exception {
                getActivityHelper().dismissProgressDialog();

                // Message falls back to null when absent, and "SUCCESS".equalsIgnoreCase(null) is
                // false, so such a reply goes to the resultText branch.
                final String message = JSONUtils.getString(response, "Message", null);//反馈状态
                JSONObject msg = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
                resultText = JSONUtils.getString(msg, "Result", "");

                // UI work is posted through mHandler instead of running directly inside the
                // callback.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        if ("SUCCESS".equalsIgnoreCase(message)) {

                            //统计分享成功的个数
                            ShareStatistics.ShareLinkHelper.recordShareSuccess(friendIds.length() + contactIds.length());

                            if (isFinishOnly) {
                                finish();
                            } else {
                                Intent intent = new Intent(RecommendUserListActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }

                        }else if (StringUtils.isNotEmpty(resultText)){

                            Toast toast = Toast.makeText(getMainActivity(), resultText, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                        }

                    }
                });

            }

            @Override
            public void onError(Exception e) {
                getActivityHelper().handleException(e);
            }

            @Override
            public void onFinish(Object result, ServiceCallback.ResponseInfo info) throws Exception {
                handleResponse((JSONObject) result, info);
            }
        });
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }
}
