/*
 * Shows the info screen for a group that has no content yet. It has two highlighted count lines,
 * up to five member slots, and an action button visible only when the group's uid equals the
 * current user's uid. Group id, name, uid and member count arrive as intent extras. onCreate
 * builds a MemberViews, which binds and hides the five avatar, VIP-icon and name slots, then
 * requests the first page of up to 20 members. The response callback drops the current user and
 * repeated uids, then posts MemberViews to mHandler so its run() repaints the slots and rewrites
 * the member count from the filtered list.
 */
package com.quadavik;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.image.AvatarUrls;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.service.User;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.JsonCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群信息-空状态
 */
public class MyGroupEmptyStatusActivity extends AbstractBaseActivity {
    private TextView titleView, subtitleView;
    private Button actionButton;

    /**
     * memberCount starts from the intent extra and is replaced by the filtered member count once
     * loading finishes.
     */
    private int groupId, memberCount;
    private String groupName;
    /**
     * Compared with the current user's uid to decide whether the action button is shown.
     */
    private long groupUid;

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK for request code 223 closes this screen; any other result leaves it
        // open.
        if (requestCode == 223) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.empty_tips_created_my_group);
        super.onCreate(savedInstanceState);

        titleView = (TextView) findViewById(R.id.text1);
        subtitleView = (TextView) findViewById(R.id.text2);
        actionButton = (Button) findViewById(R.id.button);

        final Intent intent = getIntent();
        groupId = intent.getIntExtra("extra_groupId", 0);
        groupName = intent.getStringExtra("extra_groupName");
        groupUid = intent.getLongExtra("extra_groupUid", 0);
        memberCount = intent.getIntExtra("extra_groupMemberCount", 0);
        
        // The tags carry the group id and name so the shared groupActionClickListener can read
        // them from the clicked view.
        actionButton.setTag(R.id.tag_id, groupId);
        actionButton.setTag(R.id.tag_name, groupName);
        actionButton.setOnClickListener(getActivityHelper().groupActionClickListener);
        actionButton.setVisibility(groupUid == getCurrentUser().uid ? View.VISIBLE : View.GONE);

        SpannableStringBuilder s1 = new SpannableStringBuilder(getString(R.string.text_created_my_group_title_1, 3));
        // The span colors indices 2 up to 2 plus the digit count, e.g. 2 to 3 for the value 3, so
        // it relies on the formatted number starting at index 2.
        s1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.trend_name_color)), 2, 2 + String.valueOf(3).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.setText(s1);

        SpannableStringBuilder s2 = new SpannableStringBuilder(getString(R.string.text_created_my_group_title_2, memberCount));
        // Same highlighting for the member count: a count of 12 has two digits, so the span covers
        // indices 2 to 4.
        s2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.trend_name_color)), 2, 2 + String.valueOf(memberCount).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        subtitleView.setText(s2);

        getNavigationBarHelper().titleText.setText(groupName);
        getNavigationBarHelper().setupBackButton();
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);

        // The instance is not stored; it stays reachable through the pending service callback and
        // later through the handler post.
        new MemberViews();
    }

    /**
     * Holds the five fixed member slots and the loaded member list. It is both the loader (via its
     * constructor) and the Runnable that repaints the slots on mHandler.
     */
    class MemberViews implements Runnable {

        SimpleDraweeView avatar0, avatar1, avatar2, avatar3, avatar4;
        ImageView vipIcon0, vipIcon1, vipIcon2, vipIcon3, vipIcon4;
        TextView nameText0, nameText1, nameText2, nameText3, nameText4;
        View surplusText;

        /**
         * Filled by the service callback and read by run(); it is cleared on every response, so a
         * repeated response replaces rather than appends.
         */
        final ArrayList<UserAdapterBean> members = new ArrayList<UserAdapterBean>();

        /**
         * The order matters: hideAllViews dereferences the fields that bindViews sets, and the
         * load starts only after the slots are hidden.
         */
        MemberViews() {
            bindViews();
            hideAllViews();
            loadMembers(groupId);
        }

        void bindViews() {
            avatar0 = (SimpleDraweeView) findViewById(R.id.user_icon_0);
            avatar1 = (SimpleDraweeView) findViewById(R.id.user_icon_1);
            avatar2 = (SimpleDraweeView) findViewById(R.id.user_icon_2);
            avatar3 = (SimpleDraweeView) findViewById(R.id.user_icon_3);
            avatar4 = (SimpleDraweeView) findViewById(R.id.user_icon_4);

            vipIcon0 = (ImageView) findViewById(R.id.ic_vip_0);
            vipIcon1 = (ImageView) findViewById(R.id.ic_vip_1);
            vipIcon2 = (ImageView) findViewById(R.id.ic_vip_2);
            vipIcon3 = (ImageView) findViewById(R.id.ic_vip_3);
            vipIcon4 = (ImageView) findViewById(R.id.ic_vip_4);

            nameText0 = (TextView) findViewById(R.id.text_name_0);
            nameText1 = (TextView) findViewById(R.id.text_name_1);
            nameText2 = (TextView) findViewById(R.id.text_name_2);
            nameText3 = (TextView) findViewById(R.id.text_name_3);
            nameText4 = (TextView) findViewById(R.id.text_name_4);

            // surplusText is not touched by hideAllViews; only showMembers sets its visibility.
            surplusText = findViewById(R.id.text_surplus);
        }

        /**
         * 加载群成员列表信息
         */
        void loadMembers(final int groupId) {
            // The request asks for page 1 with 20 entries and passes the activity's groupId field;
            // the parameter passed in holds the same value here.
            getAppService().loadGroupMembers(1, 20, MyGroupEmptyStatusActivity.this.groupId, new JsonCallback() {

                public void onResponse(JSONObject response, ServiceCallback.ResponseInfo ri) throws Exception {
                    final JSONObject resultObject = JSONUtils.getJSONObject(response,
                            "Result", JSONUtils.EMPTY_JSONOBJECT);
                    JSONArray array = JSONUtils.getJSONArray(resultObject,
                            "members", JSONUtils.EMPTY_JSONARRAY);

                    members.clear();

                    // Tracks uids already added. Example: parsed uids [self, 5, 7, 5] leave
                    // members holding the beans for 5 and 7, in server order.
                    ArrayList<Long> removeDuplicate = new ArrayList<Long>();
                    for (UserAdapterBean userAdapterBean : UserAdapterBean.parseList(getMainActivity(), array, false)) {
                        if (userAdapterBean.mUid != getCurrentUser().uid) {
                            if (!removeDuplicate.contains(userAdapterBean.mUid)) {
                                members.add(userAdapterBean);
                                removeDuplicate.add(userAdapterBean.mUid);
                            }
                        }
                    }

                    // Posting this Runnable to mHandler moves the view updates out of the callback
                    // and into run() on the handler's thread.
                    mHandler.post(MemberViews.this);
                }

                @Override
                public void onError(Exception ex) {
                    // Errors go to the shared exception handler, and the slots stay hidden as
                    // hideAllViews left them.
                    getActivityHelper().handleException(ex);
                }

                @Override
                public void onFinish(Object result, ServiceCallback.ResponseInfo ri) throws Exception {
                    // onFinish passes its result to onResponse with a cast to JSONObject, so both
                    // callbacks share one parsing path.
                    onResponse((JSONObject) result, ri);
                }
            });
        }

        /**
         * Only avatars, VIP icons and names are hidden, so run() can start from a blank row before
         * showing however many members loaded.
         */
        void hideAllViews() {
            avatar0.setVisibility(View.GONE);
            avatar1.setVisibility(View.GONE);
            avatar2.setVisibility(View.GONE);
            avatar3.setVisibility(View.GONE);
            avatar4.setVisibility(View.GONE);

            vipIcon0.setVisibility(View.GONE);
            vipIcon1.setVisibility(View.GONE);
            vipIcon2.setVisibility(View.GONE);
            vipIcon3.setVisibility(View.GONE);
            vipIcon4.setVisibility(View.GONE);

            nameText0.setVisibility(View.GONE);
            nameText1.setVisibility(View.GONE);
            nameText2.setVisibility(View.GONE);
            nameText3.setVisibility(View.GONE);
            nameText4.setVisibility(View.GONE);
        }

        /**
         * 显示群成员信息
         */
        void showMembers() {
            // Slot i is filled only when more than i members exist; with 3 members, slots 3 and 4
            // stay hidden from the preceding hideAllViews.
            if (members.size() > 0) {
                UserAdapterBean member = members.get(0);
                avatar0.setVisibility(View.VISIBLE);
                avatar0.setBackgroundColor(Color.TRANSPARENT);
                FrescoUtils.setImageUrl(avatar0, AvatarUrls.buildAvatarUrl(member.mUid, member.mAvatar));
                avatar0.setTag(R.id.tag_user_uid, member.mUid);
                avatar0.setOnClickListener(getActivityHelper().userClickListener);

                // The VIP icon shows for any mMember above 0, and the name color comes from the
                // same mMember value; an empty name hides the text view.
                vipIcon0.setVisibility(member.mMember > 0 ? View.VISIBLE : View.GONE);
                nameText0.setVisibility(StringUtils.isNotEmpty(member.mUserName) ? View.VISIBLE : View.GONE);
                nameText0.setText(member.mUserName);
                nameText0.setTextColor(User.UserColors.getLevelColor(member.mMember));
            }

            if (members.size() > 1) {
                UserAdapterBean member = members.get(1);
                avatar1.setVisibility(View.VISIBLE);
                avatar1.setBackgroundColor(Color.TRANSPARENT);
                FrescoUtils.setImageUrl(avatar1, AvatarUrls.buildAvatarUrl(member.mUid, member.mAvatar));
                avatar1.setTag(R.id.tag_user_uid, member.mUid);
                avatar1.setOnClickListener(getActivityHelper().userClickListener);

                vipIcon1.setVisibility(member.mMember > 0 ? View.VISIBLE : View.GONE);
                nameText1.setVisibility(StringUtils.isNotEmpty(member.mUserName) ? View.VISIBLE : View.GONE);
                nameText1.setText(member.mUserName);
                nameText1.setTextColor(User.UserColors.getLevelColor(member.mMember));
            }

            if (members.size() > 2) {
                UserAdapterBean member = members.get(2);
                avatar2.setVisibility(View.VISIBLE);
                avatar2.setBackgroundColor(Color.TRANSPARENT);
                FrescoUtils.setImageUrl(avatar2, AvatarUrls.buildAvatarUrl(member.mUid, member.mAvatar));
                avatar2.setTag(R.id.tag_user_uid, member.mUid);
                avatar2.setOnClickListener(getActivityHelper().userClickListener);

                vipIcon2.setVisibility(member.mMember > 0 ? View.VISIBLE : View.GONE);
                nameText2.setVisibility(StringUtils.isNotEmpty(member.mUserName) ? View.VISIBLE : View.GONE);
                nameText2.setText(member.mUserName);
                nameText2.setTextColor(User.UserColors.getLevelColor(member.mMember));
            }

            if (members.size() > 3) {
                UserAdapterBean member = members.get(3);
                avatar3.setVisibility(View.VISIBLE);
                avatar3.setBackgroundColor(Color.TRANSPARENT);
                FrescoUtils.setImageUrl(avatar3, AvatarUrls.buildAvatarUrl(member.mUid, member.mAvatar));
                avatar3.setTag(R.id.tag_user_uid, member.mUid);
                avatar3.setOnClickListener(getActivityHelper().userClickListener);

                vipIcon3.setVisibility(member.mMember > 0 ? View.VISIBLE : View.GONE);
                nameText3.setVisibility(StringUtils.isNotEmpty(member.mUserName) ? View.VISIBLE : View.GONE);
                nameText3.setText(member.mUserName);
                nameText3.setTextColor(User.UserColors.getLevelColor(member.mMember));
            }

            if (members.size() > 4) {
                UserAdapterBean member = members.get(4);
                avatar4.setVisibility(View.VISIBLE);
                avatar4.setBackgroundColor(Color.TRANSPARENT);
                FrescoUtils.setImageUrl(avatar4, AvatarUrls.buildAvatarUrl(member.mUid, member.mAvatar));
                avatar4.setTag(R.id.tag_user_uid, member.mUid);
                avatar4.setOnClickListener(getActivityHelper().userClickListener);

                vipIcon4.setVisibility(member.mMember > 0 ? View.VISIBLE : View.GONE);
                nameText4.setVisibility(StringUtils.isNotEmpty(member.mUserName) ? View.VISIBLE : View.GONE);
                nameText4.setText(member.mUserName);
                nameText4.setTextColor(User.UserColors.getLevelColor(member.mMember));
            }

            // The surplus marker appears only when more than five filtered members exist, e.g. 7
            // members fill five slots and show the marker.
            surplusText.setVisibility(members.size() > 5 ? View.VISIBLE : View.GONE);

            // This count is the filtered size of the single loaded page. It excludes the current
            // user and repeated uids, so an extra of 12 can become 11 if the user was in the
            // response.
            memberCount = members.size();
            SpannableStringBuilder s = new SpannableStringBuilder(getString(R.string.text_created_my_group_title_2, memberCount));
            s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.trend_name_color)), 2, 2 + String.valueOf(memberCount).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            subtitleView.setText(s);
        }

        @Override
        public void run() {
            hideAllViews();
            showMembers();
        }
    }
}
