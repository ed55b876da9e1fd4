/*
 * Shows the details of one meeting whose id comes from the launching intent. onCreate puts the
 * screen in a loading state and calls loadMeetingInfo. That method asks the app service for the
 * meeting and hands it a callback. On success the callback parses Result.MeetingInfo into the
 * meetingInfo field and posts itself to mHandler to fill the header and the four optional rows. On
 * error it posts a runnable that shows a tap-to-retry view. The location and date buttons read the
 * same meetingInfo field to open a geo URI or a calendar event editor, and finish can open the
 * main or welcome screen when getPACN() names SchemaRMTDataCallbackActivity.
 */
package com.quadavik.app.meeting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.MainActivity;
import com.quadavik.R;
import com.quadavik.SchemaRMTDataCallbackActivity;
import com.quadavik.WelcomeActivity;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.IdentityTypeViewHelper;
import com.bellatro.client.android.adapterbean.MeetingInfoAdapterBean;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.Date;

import org.json.JSONObject;

/**
 * 活动详情
 */
public class MeetingProfileV30Activity extends AbstractBaseActivity {

    /**
     * Holds at most one identity-type view: it is added on the first successful load and recycled
     * on later loads.
     */
    @ViewInject(R.id.meeting_head_layout) private ViewGroup headLayout;

    /**
     * Each row container is hidden whenever its field is empty, so the text view inside it is only
     * seen when it has content.
     */
    @ViewInject(R.id.textView1_layout) private View organizerLayout;
    @ViewInject(R.id.textView2_layout) private View meetingPlaceLayout;
    @ViewInject(R.id.textView3_layout) private View meetingTimesLayout;
    @ViewInject(R.id.textView4_layout) private View storyLayout;

    @ViewInject(R.id.textView1) private TextView organizerText;
    @ViewInject(R.id.textView2) private TextView meetingPlaceText;
    @ViewInject(R.id.textView3) private TextView meetingTimesText;
    @ViewInject(R.id.textView4) private TextView storyText;

    /**
     * Container for the network-error view, which is inflated into it only on the first error and
     * kept for later ones.
     */
    @ViewInject(R.id.empty_view) private ViewGroup emptyView;
    @ViewInject(R.id.loading_bar) private ProgressBar loadingBar;
    @ViewInject(R.id.scroll_view) private ScrollView scrollView;

    /**
     * Written by the callback when a response is parsed, and read by its run() and by buttonClick;
     * null until the first successful response.
     */
    private MeetingInfoAdapterBean meetingInfo;

    /**
     * Read from "extra_meetingId"; it is 0 when the extra is missing, and is passed to the service
     * as-is.
     */
    private int meetingId;

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    } 

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the injected fields such as emptyView are
        // used right after it.
        super.setContentView(R.layout.meeting_detail_v30);
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        meetingId = intent.getIntExtra("extra_meetingId", 0);

        // 初始化标题栏
        getNavigationBarHelper().titleText.setText(R.string.text_meeting_detail_info); 
        getNavigationBarHelper().applyDefaults();
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);


        // Starts in the loading state, with only the progress bar visible, until the callback
        // switches to the content or to the error view.
        emptyView.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);

        loadMeetingInfo();

    }

    /**
     * 加载活动信息
     */
    public synchronized void loadMeetingInfo() {
        // The callback is also the Runnable posted after parsing, so parsing and the view update
        // happen on one instance.
        final JsonCallback callback = new JsonCallback() {
            // Built once per callback; a retry calls loadMeetingInfo again, which creates a fresh
            // callback and a fresh runnable.
            final Runnable showErrorRunnable = new Runnable() {
                @Override
                public void run() {
                    emptyView.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                    // Stops repeated errors from stacking error views: the first inflated child
                    // stays, along with its retry listener.
                    if(emptyView.getChildCount() <= 0) {
                        View emptyOrErrorView = getLayoutInflater().inflate(R.layout.listview_empty_network_error, emptyView, false);
                        emptyView.addView(emptyOrErrorView);
                        emptyOrErrorView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSEventTraceEngine.onClickEventEnter(v, this);
                                // Retry returns to the same loading state that onCreate sets up,
                                // then reloads.
                                emptyView.setVisibility(View.GONE);
                                scrollView.setVisibility(View.GONE);
                                loadingBar.setVisibility(View.VISIBLE);
                                loadMeetingInfo();
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        });
                    }
                }
            };

            @Override
            public void onError(Exception ex) {
                // The exception goes to the helper first, and the view change is posted so it runs
                // on the handler's thread.
                getActivityHelper().handleException(ex);
                mHandler.post(showErrorRunnable);
            }

            @Override
            public void onFinish(Object jsonObject, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                parseMeetingInfo(((JSONObject) jsonObject), responseInfo);
            }

            public void parseMeetingInfo(JSONObject response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                // A missing "Result" or "MeetingInfo" key yields an empty object, so the bean is
                // still built (from an empty object) rather than failing here.
                final JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
                final JSONObject meetingInfoObject = JSONUtils.getJSONObject(result, "MeetingInfo", JSONUtils.EMPTY_JSONOBJECT);
                meetingInfo = new MeetingInfoAdapterBean(meetingInfoObject);
                meetingInfo.mFlagStatus = 1;
                // Posts this callback so that run() fills the views from the new bean.
                mHandler.post(this);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void run() {
                if(meetingInfo != null) {
                    loadingBar.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);

                    // The helper is used as a one-item adapter: getView(0, ...) receives the
                    // header's existing child as the convertView (null on the first load, because
                    // getChildAt(0) of an empty group is null), so a reload rebinds the view that
                    // is already shown.
                    IdentityTypeViewHelper viewHelper = new IdentityTypeViewHelper(getMainActivity(), null);
                    viewHelper.add(meetingInfo);
                    View identityTypeView = viewHelper.getView(0, headLayout.getChildAt(0), null);

                    // Only the first load attaches the view; after that the recycled view is
                    // already in the header, so only a redraw is requested.
                    if(headLayout.getChildCount() <= 0) {
                        headLayout.addView(identityTypeView);
                    } else {
                        identityTypeView.postInvalidate();
                    }

                    // 去掉分割线
                    View cutLineView = identityTypeView.findViewById(R.id.cut_line);
                    if(cutLineView != null) {
                        cutLineView.setVisibility(View.GONE);
                    }

                    // All four rows follow the same rule: set the text and show the row when the
                    // field is non-empty, otherwise hide the whole row, so text from an earlier
                    // load never shows for a field that is now empty.
                    if(StringUtils.isNotEmpty(meetingInfo.getOrganizer())) {
                        organizerText.setText(meetingInfo.getOrganizer());
                        organizerLayout.setVisibility(View.VISIBLE);
                    } else {
                        organizerLayout.setVisibility(View.GONE);
                    }

                    if(StringUtils.isNotEmpty(meetingInfo.mMeetingPlace)) {
                        meetingPlaceText.setText(meetingInfo.mMeetingPlace);
                        meetingPlaceLayout.setVisibility(View.VISIBLE);
                    } else {
                        meetingPlaceLayout.setVisibility(View.GONE);
                    }

                    if(StringUtils.isNotEmpty(meetingInfo.mShowMeetingDataTimes)) {
                        meetingTimesText.setText(meetingInfo.mShowMeetingDataTimes);
                        meetingTimesLayout.setVisibility(View.VISIBLE);
                    } else {
                        meetingTimesLayout.setVisibility(View.GONE);
                    }

                    if(StringUtils.isNotEmpty(meetingInfo.mStory)) {
                        storyText.setText(meetingInfo.mStory);
                        storyLayout.setVisibility(View.VISIBLE);
                    } else {
                        storyLayout.setVisibility(View.GONE);
                    }

                }
            }
        };

        // Both the success and the error outcome come back through the callback.
        getAppService().getMeetingInfo(meetingId, callback);

    }

    /**
     * 点击事件
     */
    @OnClick({R.id.btn_location, R.id.btn_date})
    public void buttonClick(View view) {
        if(view != null) {
            final int id = view.getId();

            switch(id) {
                // Builds the geo URI from the coordinates and the place and stores it on the
                // button under tag_uri, then passes the button to the helper's uri listener. % is
                // escaped first, so the % signs added by the later replacements are not escaped
                // again; for example "A&B #2" becomes "A%26B %232".
                case R.id.btn_location:
                    // 内容Uri地址：geo:纬度,经度?q=位置名称
                    view.setTag(R.id.tag_uri, "geo:" + meetingInfo.mLatitude + "," + meetingInfo.mLongitude + "?q=" + meetingInfo.mMeetingPlace.replace("%", "%25").replace("#", "%23").replace("&", "%26").replace("+", "%2B"));
                    getActivityHelper().uriClickListener.onClick(view);
                    break;
                case R.id.btn_date:
                    // An edit intent with the calendar event MIME type opens an event editor
                    // prefilled with the organizer, name, place and the begin and end times.
                    final Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setType("vnd.android.cursor.item/event");
                    intent.putExtra("organizer", meetingInfo.getOrganizer());
                    intent.putExtra("title", meetingInfo.mMeetingName);
                    intent.putExtra("eventLocation" , meetingInfo.mMeetingPlace);
                    intent.putExtra("allDay", false);
                    intent.putExtra("beginTime", new Date(meetingInfo.mMeetingTime).getTime());
                    intent.putExtra("endTime", new Date(meetingInfo.mMeetingEndTime).getTime());
                    // If no app can handle the intent, a short toast is shown instead of letting
                    // the exception escape.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getMainActivity(), getString(R.string.text_can_not_open_calendar_with_no_program), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    @Override
    public void finish() {
        // 判断是不是从URI 中过来的 SchemaRMTDataCallbackActivity
        if(SchemaRMTDataCallbackActivity.class.getName().equals(getPACN())
                && !SchemaRMTDataCallbackActivity._fromWebContent) {
            // Leaving a screen reached through the schema activity, when the entry did not come
            // from web content, opens the main screen for a logged-in user and the welcome screen
            // otherwise.
            startActivity(new Intent(this, getCurrentUser().isLoggedIn() ? MainActivity.class : WelcomeActivity.class));
        }
        // The flag is cleared on every finish, so it affects only one exit.
        SchemaRMTDataCallbackActivity._fromWebContent = false;
        super.finish();
    }

}
