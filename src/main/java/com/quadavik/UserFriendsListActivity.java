/*
 * Lists either the friends shared with a user (flag 1) or that user's friend list (flag 2, the
 * default) for the uid passed in the intent. Pages come from the app service into a JsonCallback,
 * and parseFriendList turns each response into list beans. It also records the total contact
 * count, which the callback uses to decide when paging ends. An optional overlay covers the list
 * when content is hidden, and friend or card-exchange events remove it. The layout and title
 * depend on whether the activity runs alone or inside a parent.
 */
package com.quadavik;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.event.CardExchangeProcessedEvent;
import com.quadavik.event.CardExchangeSentEvent;
import com.quadavik.event.FriendStateChangedEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractUserListActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人好友和共同好友列表
 */
public class UserFriendsListActivity extends AbstractUserListActivity {

    private long friendUid;
    private int friendsFlag;
    /**
     * The total from the latest response, or -1 when the field is absent. loadData compares it
     * against the loaded count to detect the last page.
     */
    private int contactCount;
    private boolean isRefreshing;

    private boolean hideContent;
    private boolean isStandalone;

    @ViewInject(R.id.hide_content)
    private View hideContentView;

    /**
     * Reads the "Result" object, falling back to an empty object. It stores "ContactCount" in the
     * contactCount field and returns beans from "ContactArray" only when that count is positive. A
     * count of 0 or -1 yields an empty array even if contacts are present.
     */
    @Override
    public Collection<? extends UserAdapterBean> parseFriendList(
            JSONObject jsonResponse) throws JSONException {
        JSONObject obj = JSONUtils.getJSONObject(jsonResponse, "Result",
                JSONUtils.EMPTY_JSONOBJECT);
        final int CC = contactCount = JSONUtils.getInt(obj, "ContactCount", -1);

        return UserAdapterBean.fromJSONArray(
                this,
                (CC > 0) ? JSONUtils.getJSONArray(obj, "ContactArray",
                        JSONUtils.EMPTY_JSONARRAY) : JSONUtils.EMPTY_JSONARRAY,
                false);
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected View getDefaultEmptyView() {
        View defaultEmptyView = getLayoutInflater().inflate(
                R.layout.common_empty_layout, null, false);
        ((ImageView) defaultEmptyView.findViewById(R.id.image_hint))
                .setImageResource(R.drawable.icon_not_friends);
        ((TextView) defaultEmptyView.findViewById(R.id.text_hint))
                .setText(getStringOfEmptyViewIfAdapterDataIsEmpty());
        ((Button) defaultEmptyView.findViewById(R.id.btn_hint))
                .setVisibility(View.GONE);

        return defaultEmptyView;
    }

    @Override
    public Activity getMainActivity() {
        return getPowerMainActivity();
    }

    @Override
    protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
        return this.getString(R.string.text_the_user_friend_list_is_empty);
    }

    /**
     * Only the user friend list (flag 2) pages further; the common-friends list loads a single
     * page.
     */
    @Override
    protected boolean isNeedLoadMore() {
        return friendsFlag == 2;
    }

    @Override
    public void loadData(boolean startFrom0) {
        // The refresh flag is kept in a field, and the callback reads it when the response
        // arrives.
        isRefreshing = startFrom0;
        prepareForLaunchData(isRefreshing);

        JsonCallback callback = new JsonCallback() {

            public void handleResponse(JSONObject jsonResponse, ServiceCallback.ResponseInfo responseInfo)
                    throws Exception {
                final int adapterCount = addUsersFromJson(
                        isRefreshing, jsonResponse);
                // Paging stops when the loaded count reaches the reported total or when it is
                // zero. For example, 40 of 40 loaded ends paging, while with a total of -1 only a
                // zero count ends it.
                boolean noMorePages = adapterCount == contactCount
                        || adapterCount == 0;

                notifyLaunchDataCompleted(isRefreshing, noMorePages);
            }

            @Override
            public void onError(Exception ex) {
                notifyLaunchDataFail(ex);
            }

            // Success results are cast to JSONObject and handled the same way as handleResponse.
            @Override
            public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo)
                    throws Exception {
                handleResponse((JSONObject) result, responseInfo);
            }
        };

        // Any flag other than 1 or 2 sends no request, so the callback never fires.
        switch (friendsFlag) {
            case 1:
                getAppService().getCommonFriendList(getPage(isRefreshing),
                        friendUid, callback);
                break;
            case 2:
                getAppService().getUserFriendList(getPage(isRefreshing),
                        friendUid, callback);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Running without a parent activity selects the standalone list layout and enables the
        // navigation title and back button set below.
        isStandalone = (getParent() == null);
        setContentView(isStandalone ? R.layout.listview
                : R.layout.activity_user_friend_list);
        super.onCreate(savedInstanceState);

        // The defaults are uid -1, flag 2 (user friend list) and content not hidden.
        friendUid = getIntent().getLongExtra("extra_friendUid", -1L);
        friendsFlag = getIntent().getIntExtra("extra_friends_flag", 2);
        hideContent = getIntent()
                .getBooleanExtra("EXTRA_HIDE_CONTENT", false);

        // The injected overlay may be absent from the chosen layout, so each use checks it for
        // null.
        if (hideContentView != null) {
            if (hideContent) {
                hideContentView.setVisibility(View.VISIBLE);
                ((ImageView) hideContentView.findViewById(R.id.image_hint))
                        .setImageResource(R.drawable.icon_not_friends);
                ((TextView) hideContentView.findViewById(R.id.text_hint))
                        .setText(R.string.text_need_add_friend_tips);
                ((Button) hideContentView.findViewById(R.id.btn_hint))
                        .setVisibility(View.GONE);
                // While the overlay is visible, it consumes every touch so the list beneath cannot
                // be used.
                hideContentView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            } else {
                hideContentView.setVisibility(View.GONE);
            }
        }

        if (isStandalone) {
            if (friendsFlag == 2) {
                getNavigationBarHelper().titleView.setText(R.string.text_concats_list);
            } else if (friendsFlag == 1) {
                getNavigationBarHelper().titleView
                        .setText(R.string.text_profile_common_users);
            }

            getNavigationBarHelper().setBackButton();
            getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * An agreed card exchange removes the overlay; a declined one leaves it in place.
     */
    public void onEventMainThread(CardExchangeProcessedEvent event) {
        if (event != null && event.isAgreed && hideContentView != null) {
            hideContentView.setVisibility(View.GONE);
        }
    }

    /**
     * The overlay is removed only when the event reports that the users are now friends.
     */
    public void onEventMainThread(FriendStateChangedEvent event) {
        if (event != null && event.isFriend && hideContentView != null) {
            hideContentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEventMainThread(CardExchangeSentEvent event) {
        super.onEventMainThread(event);
    }

    @Override
    protected void onResume() {

        // 如果是自己的联系人,更新标题
        if (isStandalone && friendUid == getCurrentUser().uid) {
            if (getNavigationBarHelper().titleView != null) {
                getNavigationBarHelper().titleView
                        .setText(R.string.text_tab_view_2_text_friends);
            }
        }

        super.onResume();
    }
}
