/*
 * Shows the users checked in to one meeting, with the meeting's card and a separator row added as
 * list headers above them. onCreate reads the meeting from the intent as a parcelable bean or an
 * id, drops the bean when its group id is 0 or -1, and builds the headers only if a bean is still
 * held. loadData first fetches the meeting info when no bean is held, builds the headers through
 * mHandler, and then pages the user list 20 at a time; otherwise it pages the user list straight
 * away. Ordering goes through an OrderDialog and a PayHelper that are each created on first use,
 * and payment results come back through onActivityResult and PayEvent.
 */
package com.quadavik.app.meeting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadavik.MainActivity;
import com.quadavik.R;
import com.quadavik.SchemaRMTDataCallbackActivity;
import com.quadavik.WelcomeActivity;
import com.quadavik.event.ActionEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.dialog.OrderDialog;
import com.bellatro.client.android.dialog.PayHelper;
import com.bellatro.client.android.adapter.IdentityTypeViewHelper;
import com.bellatro.client.android.adapterbean.MeetingInfoAdapterBean;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractUserListActivity;
import com.bellatro.client.android.event.PayEvent;
import com.bellatro.client.android.jmessage.chat.app.group.GroupIntroInfoActivity;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.JsonCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingCheckinUserListV213Activity extends AbstractUserListActivity {

    /**
     * Card row rendered from the meeting bean; kept so the ActionEvent handler can read its
     * CardViewHolder tag and rebind it after an order.
     */
    private View headerView;
    /**
     * Holds the flag from the last loadData call, because the user-list callback reads it after
     * loadData has returned.
     */
    private boolean refresh;
    private PayHelper payHelper;
    private OrderDialog orderDialog;
    /**
     * Taken from the bean's mId when a bean is passed, otherwise from the intent extra; 0 means no
     * meeting was given.
     */
    private int meetingId;
    private MeetingInfoAdapterBean meetingInfo;

    private void loadUserList() {
        // Requests page getPage(refresh) with 20 users per page; the callback passes
        // notifyLaunchDataCompleted whether this page added no items.
        getAppService().getMeetingCheckinUserList(meetingId, getPage(refresh), 20, new JsonCallback() {

            public void handleResponse(ApiResponse response, ServiceCallback.ResponseInfo info) throws Exception {
                int size = addLaunchData(refresh, response.json);
                notifyLaunchDataCompleted(refresh, size == 0);
            }

            @Override
            public void onError(Exception ex) {
                notifyLaunchDataFail(ex);
            }

            @Override
            public void onFinish(Object result, ServiceCallback.ResponseInfo info) throws Exception {
                handleResponse((ApiResponse) result, info);
            }

        });
    }

    /**
     * Uses the list adapter only to render the card: the bean is added as the sole item, drawn at
     * position 0, and the items are cleared again at the end, so the meeting never stays among the
     * user rows.
     */
    private void addMeetingHeaders() {
        if (meetingInfo != null) {
            adapter.addItem(meetingInfo);
            headerView = adapter.getView(0, headerView, null);
            headerView.setBackgroundColor(Color.WHITE);

            // Relies on the adapter having set a CardViewHolder as the row's tag; the status,
            // action and extra views may be absent and are hidden only when present.
            IdentityTypeViewHelper.CardViewHolder cardViewHolder = (IdentityTypeViewHelper.CardViewHolder) headerView.getTag();
            if (cardViewHolder.statusView != null) {
                cardViewHolder.statusView.setVisibility(View.GONE);
            }
            if (cardViewHolder.actionView != null) {
                cardViewHolder.actionView.setVisibility(View.GONE);
            }
            if (cardViewHolder.extraView != null) {
                cardViewHolder.extraView.setVisibility(View.GONE);
            }

            // The group-chat entry is shown only for a real group id, so an id of 0 or -1 hides
            // it.
            cardViewHolder.groupChatLayout.setVisibility(meetingInfo.mImChatGroupId != 0 && meetingInfo.mImChatGroupId != -1 ? View.VISIBLE : View.GONE);
            TextView tv = (TextView) cardViewHolder.groupChatLayout.findViewById(R.id.go_to_group_chat_text);
            // A positive member count is appended in full-width parentheses; for example, a count
            // of 12 gives the label followed by "（12）".
            if (meetingInfo.mImChatGroupMemberCount > 0) {
                tv.setText(getString(R.string.text_go_to_join_meeting_group_chat)+"（"+meetingInfo.mImChatGroupMemberCount+"）");
            } else {
                tv.setText(R.string.text_go_to_join_meeting_group_chat);
            }
            cardViewHolder.groupChatLayout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    Intent intent = new Intent(getMainActivity(), GroupIntroInfoActivity.class);
                    // The int group id is widened to long before it is put in the extra.
                    intent.putExtra("extra_intGroupId", (long)meetingInfo.mImChatGroupId);
                    startActivity(intent);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            // The card must be added as a header before the separator below it, because header
            // views appear in the order they are added.
            getListView().addHeaderView(headerView);

            adapter.clearItems();
            // 添加分隔条
            View splitView = getLayoutInflater().inflate(R.layout.include_item_fix_meeting_user_head_split, null, false);
            TextView splitTextView = (TextView) splitView.findViewById(R.id.text);
            splitTextView.setText(R.string.text_join_exhibition_users);
            getListView().addHeaderView(splitView);
        }
    }

    @Override
    public Collection<? extends UserAdapterBean> parseAdapterBeans(JSONObject jsonObject) throws JSONException {
    	// A missing "Result" object or "data" array falls back to the empty defaults, so such a
    	// response is parsed from an empty array.
    	JSONObject resultJSONObject = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
    	JSONArray array = JSONUtils.getJSONArray(resultJSONObject, "data", JSONUtils.EMPTY_JSONARRAY);
    	return UserAdapterBean.fromJSONArray(this, array, false);
    }

    /** 是否已预定该会议 */
    public final boolean hasOrder() {
        // True only when a bean is held and its mOrderId is positive; the ActionEvent handler sets
        // it to 1 after an order.
        return meetingInfo != null && meetingInfo.mOrderId > 0;
    }

    public void showOrderDialog() {
        // The dialog is built once with the meetingInfo held at that moment and is then reused on
        // later calls; a pay click reads meetingInfo's id and price, so a bean must be held by
        // then.
        if (orderDialog == null) {
            orderDialog = new OrderDialog(this, meetingInfo).setOnPayClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (payHelper == null) {
                        payHelper = new PayHelper(MeetingCheckinUserListV213Activity.this, meetingInfo.mId, meetingInfo.mBuyPrice);
                    }
                    payHelper.pay();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
        orderDialog.show();
    }

    @Override
    public void finish() {
        // When the previous activity is SchemaRMTDataCallbackActivity and its _fromWebContent flag
        // is false, closing this screen also opens MainActivity for a logged-in user or
        // WelcomeActivity otherwise.
        if (SchemaRMTDataCallbackActivity.class.getName().equals(getPACN()) && !SchemaRMTDataCallbackActivity._fromWebContent) {
            startActivity(new Intent(this, getCurrentUser().isLogin() ? MainActivity.class : WelcomeActivity.class));
        }
        // The static flag is cleared on every finish, so its value never carries over to the next
        // screen that checks it.
        SchemaRMTDataCallbackActivity._fromWebContent = false;
        super.finish();
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    public Activity getMainActivity() {
        return getPowerMainActivity();
    }

    @Override
    public void loadData(boolean refresh) {
        // Stored before any request starts, because both callbacks read the field rather than the
        // parameter.
        this.refresh = refresh;
        prepareForLaunchData(this.refresh);

        // No bean is held when none was passed or when onCreate dropped it for an invalid group
        // id, so the meeting info is fetched before the headers and the user list.
        if (meetingInfo == null) {
            getAppService().getMeetingInfo(meetingId, new JsonCallback() {

                public void handleResponse(JSONObject jsonObject, ServiceCallback.ResponseInfo info) throws Exception {
                    JSONObject resultJsonObject = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
                    JSONObject meetingInfoJsonObject = JSONUtils.getJSONObject(resultJsonObject, "MeetingInfo", JSONUtils.EMPTY_JSONOBJECT);
                    meetingInfo = new MeetingInfoAdapterBean(meetingInfoJsonObject);
                    meetingInfo.mFlagStatus = 0;
                    // The callback posts itself as the Runnable, so the headers are added and the
                    // user list is requested through mHandler after meetingInfo is set.
                    mHandler.post(this);
                }

                @Override
                public void onError(Exception ex) {
                    notifyLaunchDataFail(ex);
                }

                @Override
                public void onFinish(Object result, ServiceCallback.ResponseInfo info) throws Exception {
                    // This callback treats the result as a JSONObject, while the user-list
                    // callback treats it as an ApiResponse.
                    handleResponse((JSONObject) result, info);
                }

                @Override
                public void run() {
                    addMeetingHeaders();
                    loadUserList();
                }
            });
        } else {
            loadUserList();
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// payHelper exists only after the first pay click, so results that arrive before then are
		// passed on to the base class alone.
		if (payHelper != null) {
			payHelper.handleActivityResult(data);
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);

        // A passed bean takes precedence, because its mId overwrites the id read from the extra.
        meetingInfo = getIntent().getParcelableExtra("extra_meetingInfo");
        meetingId = getIntent().getIntExtra("extra_meetingId", 0);
        if (meetingInfo != null) {
            meetingId = meetingInfo.mId;
            // When the bean is dropped, meetingId still holds its id, so loadData can fetch fresh
            // meeting info by that id.
            if (meetingInfo.mImChatGroupId == 0 || meetingInfo.mImChatGroupId == -1) {
                // 会议的群信息无效时，使meetingInfo失效
                meetingInfo = null;
            }
        }

        // With no extras at all, meetingId stays 0 and the screen closes before the navigation bar
        // is set up.
        if (meetingInfo == null && meetingId == 0) {
            finish();
        } else {
            getNavigationBarHelper().init();
            getNavigationBarHelper().titleView.setText(R.string.text_title_meeting_info);
            getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);

            addMeetingHeaders();
        }
    }

    /**
     * Event type 13 carries a meeting id as an Integer; ids 0 and -1 are ignored, and a match with
     * the held meeting marks it ordered and rebinds the card.
     */
    public void onEventMainThread(ActionEvent event) {
        if (event != null) {
            switch (event.type) {
                case 13: {
                    int meetingId = (Integer)event.data;
                    if(meetingId == 0 || meetingId == -1) {
                        return;
                    }

                    if(meetingInfo != null && headerView != null && meetingId == meetingInfo.mId) {
                        meetingInfo.mOrderId = 1;
                        IdentityTypeViewHelper.CardViewHolder viewHolder = (IdentityTypeViewHelper.CardViewHolder)headerView.getTag();
                        viewHolder.bindMeetingInfo(meetingInfo);
                    }
                }
            }
        }
    }

    /**
     * Only a WeChat PayResp whose prepayId equals mWxPrepayId is forwarded; error codes -3 and -2
     * both become onPayResult(1), 0 becomes onPayResult(0), and any other code is dropped.
     */
    public void onEventMainThread(PayEvent event) {
        if(event != null && event.resp != null ) {
            if (payHelper != null) {
                if (event.resp instanceof PayResp) {
                    PayResp resp = (PayResp)event.resp;
                    if(mWxPrepayId != null && mWxPrepayId.equals(resp.prepayId)) {
                        switch (event.resp.errCode) {
                        case -3:
                            payHelper.onPayResult(1);
                            break;
                        case -2:
                            payHelper.onPayResult(1);
                            break;
                        case 0:
                            payHelper.onPayResult(0);
                            break;
                        }
                    }
                }
            }
        }
    }
}
