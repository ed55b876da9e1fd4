/*
 * Lists the users checked in to the meeting whose id arrives in the `extra_meetingId` extra,
 * loading pages through `getMeetingCheckinUsers`. A navigation-bar button checks the current user
 * in and refreshes the list when the service reports success. `loadData` starts each request, and
 * its callback calls `prepareForLaunchData` on start, then `appendUsers` and
 * `notifyLaunchDataCompleted` on finish, or `notifyLaunchDataFail` on error.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quadavik.event.CardExchangeSentEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractUserListActivity;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.JsonCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingCheckinUserListActivity extends AbstractUserListActivity {

    /**
     * Read from the intent in `onCreate`; any value of 0 or less finishes the activity.
     */
    private int meetingId;

    /**
     * Kept in a field so the asynchronous callback knows whether its response replaces or extends
     * the list.
     */
    private boolean refreshing;

    /**
     * Builds beans from `Result.CheckinArray`; a missing `Result` or array falls back to an empty
     * array, which gives an empty list.
     */
    @Override
    public Collection<? extends UserAdapterBean> parseUsers(JSONObject response) throws JSONException {
        JSONObject result =
            JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);

        JSONArray CheckinArray =
            JSONUtils.getJSONArray(result, "CheckinArray", JSONUtils.EMPTY_JSONARRAY);
        ArrayList<UserAdapterBean> userList =
            UserAdapterBean.createList(this, CheckinArray, false);
        return userList;
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    public void loadData(boolean refresh) {
        refreshing = refresh;
        // `prepareForLaunchData` runs in the callback's `onStart` instead of before the call.
        getAppService().getMeetingCheckinUsers(getPage(refreshing), meetingId,
            new JsonCallback() {

                @Override
                public void onFinish(JSONObject response, ServiceCallback.ResponseInfo info) throws Exception {
                    int size = appendUsers(refreshing, response);
                    // The page counts as empty only when exactly zero users were appended.
                    notifyLaunchDataCompleted(refreshing, size == 0);
                }

                @Override
                public void onStart() {
                    prepareForLaunchData(refreshing);
                }

                @Override
                public void onError(Exception e) {
                    notifyLaunchDataFail(e);
                }

            });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.listview);

        super.onCreate(savedInstanceState);

        meetingId = getIntent().getIntExtra("extra_meetingId", 0);

        // `finish()` does not end `onCreate`, so the navigation bar below is still set up before
        // the activity closes.
        if (meetingId <= 0) {
            finish();
        }

        this.getNavigationBarHelper().titleView.setText(R.string.text_participator_list);
        this.getNavigationBarHelper().leftButtonLayout.setVisibility(View.VISIBLE);
        this.getNavigationBarHelper().leftButtonImage.setImageResource(R.drawable.nav_control_back);
        this.getNavigationBarHelper().leftButtonImage.setOnClickListener(getActivityHelper().finishActivityClickListener);

        this.getNavigationBarHelper().rightButtonLayout.setVisibility(View.VISIBLE);
        this.getNavigationBarHelper().rightButtonImage.setImageResource(R.drawable.nav_control_checkin);
        this.getNavigationBarHelper().rightButtonImage.setOnClickListener(checkinClickListener);

        Intent intent = getIntent();

        // Only hides the check-in button; its click listener stays attached.
        if (intent.getBooleanExtra("extra_hideNavRightControl", false)) {
            this.getNavigationBarHelper().rightButtonLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows a progress dialog while checking in. On finish it dismisses the dialog and refreshes
     * only when `Result.back` is 0; a missing `back` defaults to -1, which means no refresh.
     */
    private View.OnClickListener checkinClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            getAppService().checkinMeeting(meetingId, new JsonCallback() {

                @Override
                public void onFinish(JSONObject response, ServiceCallback.ResponseInfo info) throws Exception {

                    getActivityHelper().dismissProgressDialog();

                    JSONObject result =
                            JSONUtils.getJSONObject(response, "Result",
                                JSONUtils.EMPTY_JSONOBJECT);

                    int back = JSONUtils.getInt(result, "back", -1);

                    if (back == 0) {
                        // `refresh` is posted with `runOnUiThread`, so it runs on the UI thread
                        // from whichever thread delivers `onFinish`.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                refresh();
                            }
                        });
                    }
                };

                @Override
                public void onStart() {
                    getActivityHelper().showProgressDialog(R.string.text_checkining);
                }

                @Override
                public void onError(Exception e) {
                    getActivityHelper().showError(e);
                }
            });
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    @Override
    public void onEventMainThread(CardExchangeSentEvent event) {
        super.onEventMainThread(event);
    }
}
