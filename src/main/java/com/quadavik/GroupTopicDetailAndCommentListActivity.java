/*
 * Shows one group topic with its paged comment list, and lets the user praise, comment, reply,
 * share or contact the poster. Each comment load also returns the topic, which refills the header
 * view and recomputes the user's group rights before the adapter gets the rows. The bottom area
 * swaps between the action bar and the comment input; reply targets travel from the reply listener
 * to the send listener as tags on the input. The adapter's canComment flag gates most actions. On
 * finish the topic and first comment are posted on EventBus so other screens can sync their
 * counts.
 */
package com.quadavik;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.event.ShareEvent;
import com.quadavik.event.TopicUpdatedEvent;
import com.quadavik.db.PraiseOrSpreadStore;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.dialog.ContactPanelPresenter;
import com.bellatro.client.android.dialog.LoadingDialog;
import com.bellatro.client.android.adapter.GroupTopicCommentAdapter;
import com.bellatro.client.android.adapterbean.GroupTopicCommentAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.helper.StatisticsUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.image.AvatarUrls;
import com.bellatro.client.android.entity.constant.GroupConstant;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.pojos.GroupRoleType;
import com.bellatro.client.android.pojos.GroupTopicInfo;
import com.bellatro.client.android.service.BizResponse;
import com.bellatro.client.android.service.BizResponseHandlerAdapter;
import com.bellatro.client.android.service.GetGroupTopicListAdapterBeanParameter;
import com.bellatro.client.android.service.GetGroupTopicListResponse;
import com.bellatro.client.android.service.User;

/**
 * 该对象主要描述：群组话题详细页
 */
public class GroupTopicDetailAndCommentListActivity extends AbstractListActivity {

    /**
     * Read from the "extra_groupId" extra, -1 when absent; it feeds the role lookup in
     * updatePermissions, the share texts and the adapter.
     */
    int groupId;

    /**
     * Read from the "extra_groupTopicId" extra, -1 when absent; used as the key for loading
     * comments and posting new ones.
     */
    int groupTopicId;

    /**
     * Null until a comment load returns data, and replaced on each such load; the send, share,
     * praise and group buttons do nothing while it is null.
     */
    GroupTopicInfo topicInfo;

    /**
     * Read from the "extra_activity_name" extra, false by default; when true the title bar shows a
     * button that opens the topic's group.
     */
    private boolean showGroupNav;

    /**
     * Set, together with groupIconResId, only when groupId is positive.
     */
    String groupName;

    int groupIconResId;

    /**
     * Mode of the latest loadData or loadComments call; the async success callback reads this
     * field rather than the argument, so it sees the most recent call's mode.
     */
    boolean refreshing;

    /**
     * Inflated once in onCreate and added as the list header; hidden until loaded data shows it,
     * and hidden again whenever the adapter holds no comments.
     */
    private View headView;

    /**
     * The listeners below toggle this and inputLayout together, so one is VISIBLE while the other
     * is GONE.
     */
    private View groupActionBar;

    private View inputLayout;

    /**
     * Its tag_bean and tag_data tags hold the comment and reply being answered; both null means a
     * plain comment on the topic.
     */
    EditText commentInput;

    private Button sendButton;

    private View praiseButton;

    View talkButton;

    private View shareButton;

    private TextView praiseCountView;

    private TextView replyCountView;

    /**
     * Built in onCreate with the handler below, whose what codes 0, 1 and 2 dial, email and hide
     * the panel.
     */
    private ContactPanelPresenter commentPresenter;

    /**
     * Its canComment and canManage flags are set by updatePermissions and read by every action
     * listener here.
     */
    GroupTopicCommentAdapter commentAdapter;

    /**
     * 分享选择框Dialog
     */
    private LoadingDialog shareDialog;

    /**
     * 回复评论的监听对象
     */
    private final OnClickListener replyClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // The clicked view carries the comment in tag_bean and, when a reply under it was
            // clicked, that reply in tag_data.
            GroupTopicCommentAdapterBean bean = (GroupTopicCommentAdapterBean)view.getTag(R.id.tag_bean);
            GroupTopicCommentAdapterBean.ReplyItem data = (GroupTopicCommentAdapterBean.ReplyItem)view.getTag(R.id.tag_data);

            // Three cases: a reply under a comment, the comment itself, or neither; in each the
            // hint names the person answered and the tags are copied onto the input for
            // sendClickListener.
            if (bean != null) {
                // 回复的是评论下的某条回复
                if (data != null) {
                    commentInput.setHint(getString(R.string.text_reply) + data.replyUserName);
                    commentInput.setTag(R.id.tag_bean, bean);
                    commentInput.setTag(R.id.tag_data, data);
                } else {
                    commentInput.setHint(getString(R.string.text_reply) + bean.uName);
                    commentInput.setTag(R.id.tag_bean, bean);
                    commentInput.setTag(R.id.tag_data, null);
                }
            } else {
                commentInput.setHint(R.string.hint_a_comment);
                commentInput.setTag(R.id.tag_bean, null);
                commentInput.setTag(R.id.tag_data, null);
            }

            // Focus and keyboard are requested first; the branch below then toggles the input, so
            // a click while it is already open closes it instead.
            commentInput.requestFocus();
            getActivityHelper().showSoftInput(commentInput);

            if (inputLayout.getVisibility() == View.GONE) {
                // 显示输入框
                commentPresenter.hidePanel();
                inputLayout.setVisibility(View.VISIBLE);
                groupActionBar.setVisibility(View.GONE);
                // 置EditText可用
                commentInput.setFocusable(true);
                commentInput.setFocusableInTouchMode(true);
                commentInput.requestFocus();
                // 打开输入法面板
                getActivityHelper().getInputMethodManager().toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                // 置EditText不可用
                commentInput.setFocusable(false);
                commentInput.setFocusableInTouchMode(false);
                getActivityHelper().hideSoftInput(commentInput);
                inputLayout.setVisibility(View.GONE);
                groupActionBar.setVisibility(View.VISIBLE);
                // 关闭表情或软键盘
                commentPresenter.hidePanel();
            }
        }
    };

    /**
     * “发送”按钮的点击监听对象
     */
    private final OnClickListener sendClickListener = new View.OnClickListener () {
        @Override
        public void onClick(final View view) {
            
            // Texts shorter than 3 characters only raise a toast and send nothing; for example
            // "ok" (length 2) is rejected while "yes" is sent.
            final Editable editable = commentInput.getText();
            if (editable.length() < 3) {
                Toast.makeText(getMainActivity(), "输入五个字符以上精彩些~", Toast.LENGTH_SHORT).show();
            } else {
                // Counted only for texts that pass the length check.
                AnalyticsTracker.onEvent(getMainActivity(), "SendComment", "发表评论按钮点击数");

                final GroupTopicCommentAdapterBean data = (GroupTopicCommentAdapterBean)commentInput.getTag(R.id.tag_bean);
                final GroupTopicCommentAdapterBean.ReplyItem subData = (GroupTopicCommentAdapterBean.ReplyItem)commentInput
                        .getTag(R.id.tag_data);

                // The reply target comes from the tags the reply listener put on the input. With a
                // comment, quoteId is the comment's id, so the reply is listed under it; with one of
                // its replies too, the reply's author receives it, else the comment's author. With
                // no tags, quoteId stays -1 and the topic's author receives it, and before the
                // topic has loaded nothing is sent. For example,
                // answering user 42's reply under comment 7 sends quoteId 7 and receiveUid 42.
                long receiveUid = 0;
                String receiveUserName = "";
                long quoteId = -1;
                if (data != null) {
                    quoteId = data.id;
                    if (subData != null) {
                        receiveUid = subData.uid;
                        receiveUserName = subData.replyUserName;
                    } else {
                        receiveUid = data.uid;
                        receiveUserName = data.uName;
                    }
                } else if (GroupTopicDetailAndCommentListActivity.this.topicInfo == null) {
                    return;
                } else {
                    receiveUid = GroupTopicDetailAndCommentListActivity.this.topicInfo.uid;
                    receiveUserName = GroupTopicDetailAndCommentListActivity.this.topicInfo.uName;
                }
                // quoteId is narrowed to int here. When the server answers that the comment is
                // stored (what 1), the comments are loaded again so that it shows.
                getAppService().postGroupTopicComment(groupTopicId, (int)quoteId, null, editable.toString(), receiveUid,
                        receiveUserName, new Handler() {

                            @Override
                            public void handleMessage(Message msg) {
                                if (msg.what == 1) {
                                    loadData(true);
                                }
                            }
                        });

                // 维护无评论时，隐藏列表部分
                if (GroupTopicDetailAndCommentListActivity.this.commentAdapter.isEmpty()) {
                    // Notification is off while clearing so the list does not redraw mid-change;
                    // this block hides list and header, and the next block shows them again at
                    // once.
                    GroupTopicDetailAndCommentListActivity.this.commentAdapter.setNotifyOnChange(false);
                    GroupTopicDetailAndCommentListActivity.this.commentAdapter.clear();
                    GroupTopicDetailAndCommentListActivity.this.commentAdapter.setNotifyOnChange(true);

                    getListView().setVisibility(View.GONE);
                    GroupTopicDetailAndCommentListActivity.this.headView.setVisibility(View.GONE);

                    GroupTopicDetailAndCommentListActivity.this.replyCountView.setText(R.string.text_comment);
                }

                // After a send the list and header always end up visible, even with no comments
                // loaded yet.
                if (getListView().getVisibility() == View.GONE) {
                    getListView().setVisibility(View.VISIBLE);
                    GroupTopicDetailAndCommentListActivity.this.headView.setVisibility(View.VISIBLE);
                }

                // Collapses the input and clears both reply tags, so the next send goes to the
                // topic's author unless a reply is chosen again.
                GroupTopicDetailAndCommentListActivity.this.inputLayout.setVisibility(View.GONE);
                GroupTopicDetailAndCommentListActivity.this.groupActionBar.setVisibility(View.VISIBLE);

                GroupTopicDetailAndCommentListActivity.this.commentInput.setTag(R.id.tag_bean, null);
                GroupTopicDetailAndCommentListActivity.this.commentInput.setTag(R.id.tag_data, null);

                commentPresenter.hidePanel();
            }
        }
    };

    /**
     * “回复”按钮的点击监听对象
     */
    final OnClickListener talkClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // canComment is true only for members, managers and founders after updatePermissions;
            // other users get a toast instead of the input.
            if (GroupTopicDetailAndCommentListActivity.this.commentAdapter.canComment) {
                // 显示输入框
                inputLayout.setVisibility(View.VISIBLE);
                groupActionBar.setVisibility(View.GONE);

                // 置EditText可用
                commentInput.setFocusable(true);
                commentInput.setFocusableInTouchMode(true);
                commentInput.requestFocus();
                // Resets the hint left by any earlier reply click.
                commentInput.setHint(R.string.hint_a_comment);

                // 打开输入法面板
                getActivityHelper().getInputMethodManager().toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                Toast.makeText(getMainActivity(), R.string.error_non_group_members_non_actions, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    };

    /**
     * “分享”按钮的点击监听对象
     */
    private final OnClickListener shareClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // Nothing is shared before the topic has loaded.
            if (topicInfo == null) {
                return;
            }
            // The dialog is built once on first click and reused; later clicks only show it again.
            if (shareDialog == null) {
                // 初始化分享对象
                LoadingDialog.SharePanelItem sinaWeiboItem = new LoadingDialog.SharePanelItem(R.drawable.snspanelweibo,
                        R.string.text_sinaweibo);
                LoadingDialog.SharePanelItem qqItem = new LoadingDialog.SharePanelItem(R.drawable.snspanelqq,
                        R.string.text_tencent_qq);
                LoadingDialog.SharePanelItem wxSessionItem = new LoadingDialog.SharePanelItem(
                        R.drawable.snspanelwechatsession, R.string.text_wechat_friend);
                LoadingDialog.SharePanelItem wxTimelineItem = new LoadingDialog.SharePanelItem(
                        R.drawable.snspanelwechattimeline, R.string.text_wechat_ground);
                LoadingDialog.SharePanelItem emailItem = new LoadingDialog.SharePanelItem(R.drawable.snspanelemail,
                        R.string.text_email);
                LoadingDialog.SharePanelItem linkedInItem = new LoadingDialog.SharePanelItem(
                        R.drawable.snspanellinkedin, R.string.text_linkedin);

                shareDialog = new LoadingDialog(getMainActivity());
                // The order of these six items gives the positions 0 to 5 handled in the switch
                // below.
                shareDialog.setItems(sinaWeiboItem, qqItem, wxSessionItem, wxTimelineItem, emailItem, linkedInItem);

                shareDialog.setOnItemClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        // Read at click time, so each share uses the topic from the latest load.
                        final int groupId = GroupTopicDetailAndCommentListActivity.this.groupId;
                        final int groupTopicId = GroupTopicDetailAndCommentListActivity.this.topicInfo.id;
                        final String groupName = GroupConstant.getGroupName(groupId);
                        final String title = GroupTopicDetailAndCommentListActivity.this.topicInfo.subject;
                        final String topicName = GroupTopicDetailAndCommentListActivity.this.topicInfo.uName;
                        final long topicUid = GroupTopicDetailAndCommentListActivity.this.topicInfo.uid;
                        final int logoResId = GroupConstant.getGroupIconDrawableResouce(groupId);

                        // Case 0 hands a Runnable to the render call that loads the rendered
                        // bitmap and shares it; cases 2 and 3 differ only in the last boolean and
                        // are skipped when isWechatInstalled returns false.
                        switch (position) {
                        case 0:
                            getThirdPartShareTools().renderGroupTopicImage("grouptopicdetail", groupName, title, topicName,
                                    topicUid, logoResId, new Runnable() {
                                        @Override
                                        public void run() {
                                            Bitmap desBitmap = getThirdPartShareTools().loadShareBitmap();
                                            getThirdPartShareTools().shareGroupToWeibo("grouptopicdetail",
                                                    groupName, desBitmap, topicUid, null);
                                        }
                                    });

                            break;
                        case 1:
                            getThirdPartShareTools().shareGroupToQq("grouptopicdetail", groupName, title, topicName, topicUid,
                                    null);
                            break;
                        case 2:
                            // 微信分享
                            if (getThirdPartShareTools().isWechatInstalled()) {
                                getThirdPartShareTools().shareGroupToWechat("grouptopicdetail", groupName, title, topicName,
                                        groupId, groupTopicId, logoResId, topicUid, true);
                            }
                            break;
                        case 3:
                            // 朋友圈分享
                            if (getThirdPartShareTools().isWechatInstalled()) {
                                getThirdPartShareTools().shareGroupToWechat("grouptopicdetail", groupName, title, topicName,
                                        groupId, groupTopicId, logoResId, topicUid, false);
                            }
                            
                            break;
                        case 4:
                            getThirdPartShareTools().shareGroupToEmail("grouptopicdetail", groupName, title, topicName,
                                    topicUid);
                            break;
                        case 5:
                            // Case 5 shares only when ensureLinkedInToken returns true; otherwise
                            // nothing is sent from here.
                            if (getThirdPartShareTools().ensureLinkedInToken()) {
                                getThirdPartShareTools().shareGroupToLinkedIn("grouptopicdetail",
                                        GroupTopicDetailAndCommentListActivity.this.topicInfo.subject,
                                        GroupTopicDetailAndCommentListActivity.this.topicInfo.uName,
                                        GroupTopicDetailAndCommentListActivity.this.topicInfo.uid);
                            }
                            break;
                        default:
                            break;
                        }
                    }
                });

                // Cancelling the dialog collapses the input, as the click itself does below.
                shareDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // 置EditText不可用
                        commentInput.setFocusable(false);
                        commentInput.setFocusableInTouchMode(false);

                        getActivityHelper().hideSoftInput(commentInput);
                        inputLayout.setVisibility(View.GONE);
                        groupActionBar.setVisibility(View.VISIBLE);
                    }
                });
            }

            // The dialog is shown first, then the keyboard is hidden and the action bar restored.
            shareDialog.show();

            // 置EditText不可用
            commentInput.setFocusable(false);
            commentInput.setFocusableInTouchMode(false);

            getActivityHelper().hideSoftInput(commentInput);

            inputLayout.setVisibility(View.GONE);
            groupActionBar.setVisibility(View.VISIBLE);
        }
    };

    /**
     * 用户交互的Handler
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Codes 0 and 1 first record a direct contact with the poster's uid and then dial or
            // email; code 2 only closes the presenter's panel.
            switch (msg.what) {
            case 0: {
                // 拨打电话
                getAppService().recordDirectContact(null, GroupTopicDetailAndCommentListActivity.this.topicInfo.uid,
                        "", -1, -1, null);
                dialMobile(GroupTopicDetailAndCommentListActivity.this.topicInfo.mobile);
                break;
            }
            case 1: {
                // 发送邮件
                getAppService().recordDirectContact(null, GroupTopicDetailAndCommentListActivity.this.topicInfo.uid,
                        "", -1, -1, null);
                sendEmail(GroupTopicDetailAndCommentListActivity.this.topicInfo.email);
                break;
            }
            case 2: {
                // 隐藏键盘
                commentPresenter.hidePanel();
                break;
            }
            default:
                break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * 加载评论
     * 
     * @param refreshing 是否刷新
     */
    private void loadComments(boolean refreshing) {
        // Stored so the success callback below can tell a refresh from a first load.
        this.refreshing = refreshing;
        // 请求参数
        GetGroupTopicListAdapterBeanParameter parameter = new GetGroupTopicListAdapterBeanParameter(groupTopicId, 0,
                getPage(this.refreshing), 20);
        // 首次加载时由Activity维护EmptyView
        if (!refreshing) {
            // On the non-refresh path the loading view is turned off and the empty view on; a
            // refresh keeps the parameter's defaults.
            parameter.mShowLoadingView = false;
            parameter.mShowEmptyView = true;
        }
        // Responses go through BizResponseHandlerAdapter bound to this activity and mHandler;
        // super.onSuccess runs before this class's own handling.
        getAppService().getGroupTopicComments(groupTopicId, getPage(this.refreshing), 20,
                new BizResponseHandlerAdapter<GetGroupTopicListAdapterBeanParameter, GetGroupTopicListResponse>(this,
                        parameter, GroupTopicDetailAndCommentListActivity.this.mHandler) {

                    @Override
                    public void onSuccess(BizResponse<GetGroupTopicListAdapterBeanParameter, GetGroupTopicListResponse> response) {
                        super.onSuccess(response);

                        GetGroupTopicListResponse responseData = response.getData();

                        if (responseData != null) {
                            // 话题内容
                            topicInfo = responseData.topicInfo;
                            // The header is refilled and permissions recomputed before setBeans,
                            // so the rows are built with the current flags.
                            fillHeader();

                            // 查看我发布评论权限
                            updatePermissions();
                            commentAdapter.setBeans(responseData.list,
                                    GroupTopicDetailAndCommentListActivity.this.refreshing, responseData.count);

                            // fillHeader has just made the header visible; with zero comments it
                            // is hidden again, even though the topic loaded.
                            if (commentAdapter.isEmpty()) {
                                headView.setVisibility(View.GONE);
                            } else {
                                headView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // With no data, a refresh clears the old rows quietly, the header is
                            // hidden and commenting is switched off until updatePermissions runs
                            // again, for example in onResume.
                            if (GroupTopicDetailAndCommentListActivity.this.refreshing) {
                                commentAdapter.setNotifyOnChange(false);
                                commentAdapter.clear();
                                commentAdapter.setNotifyOnChange(true);
                            }

                            headView.setVisibility(View.GONE);

                            // 没有评论时，加载空白数据集
                            commentAdapter.setBeans(null,
                                    GroupTopicDetailAndCommentListActivity.this.refreshing, 0);
                            // 不允许评论
                            commentAdapter.canComment = false;
                        }
                    }
                });
    }

    /**
     * 填充头部内容
     */
    final void fillHeader() {
        // Does nothing while topicInfo is null; header views are looked up again on every call.
        if (topicInfo != null) {

            SimpleDraweeView ivUserIcon = (SimpleDraweeView)headView.findViewById(R.id.user_icon);
            ImageView ivICVIP = (ImageView)headView.findViewById(R.id.ic_vip);
            ImageView ivICMemberVIP = (ImageView)headView.findViewById(R.id.ic_member_vip);
            TextView tvName = (TextView)headView.findViewById(R.id.text_name);
            TextView tvCompany = (TextView)headView.findViewById(R.id.text_company);
            TextView tvJob = (TextView)headView.findViewById(R.id.text_job);

            TextView tvSubject = (TextView)headView.findViewById(R.id.text_subject);
            TextView tvTime = (TextView)headView.findViewById(R.id.text_time);

            ImageView imageJing = (ImageView)headView.findViewById(R.id.ic_marrow);
            ImageView imageTop = (ImageView)headView.findViewById(R.id.ic_top);

            // 直接联系
            View directContact = headView.findViewById(R.id.send_user_date_join_btn);

            // The direct-contact button is hidden on one's own topic, or when StringUtils.isEmpty
            // reports the mobile and email as empty.
            if (topicInfo.uid == getCurrentUser().uid
                    || StringUtils.isEmpty(topicInfo.mobile, topicInfo.email)) {
                directContact.setVisibility(View.GONE);
            } else {
                directContact.setVisibility(View.VISIBLE);
            }

            // The listener is set again on each fill; non-members get a toast, the others open the
            // contact panel whose choices reach the handler.
            directContact.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    AnalyticsTracker.onEvent(getMainActivity(), "ClickDirectContact",
                            "直接联系发帖人按钮点击数");
                    if (GroupTopicDetailAndCommentListActivity.this.commentAdapter.canComment) {
                        GroupTopicDetailAndCommentListActivity.this.commentPresenter.showContactPanel();
                    } else {
                        Toast.makeText(getMainActivity(), R.string.error_non_group_members_non_actions,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // 用户头像
            FrescoUtils.setImageUrl(ivUserIcon, AvatarUrls.getAvatarUrl(topicInfo.uid, topicInfo.avatar));
            // The uid tag goes with the shared user-icon click listener.
            ivUserIcon.setTag(R.id.tag_user_uid, topicInfo.uid);
            ivUserIcon.setOnClickListener(getActivityHelper().userIconClickListener);

            // VIP标识
            ivICVIP.setVisibility(topicInfo.vAuth == 1 ? View.VISIBLE : View.GONE);

            // 姓名
            tvName.setText(topicInfo.uName);
            // The name color follows the member level, falling back to orangeRedColor.
            tvName.setTextColor(User.UserColors.getLevelColorOr(topicInfo.member, User.UserColors.orangeRedColor));

            // 会员标识
            ivICMemberVIP.setVisibility(topicInfo.member > 0 ? View.VISIBLE : View.GONE);

            // 公司和职位
            tvCompany.setText(topicInfo.company);
            tvJob.setText(topicInfo.job);

            // 话题主题
            tvSubject.setText(topicInfo.subject);

            // 发帖时间
            tvTime.setText(topicInfo.mShowCreateTimeText);

            // 点赞数
            if (topicInfo.praiseCount <= 0) {
                // Counts of zero or below show the label text instead of a number; for example
                // praiseCount 0 shows text_praise, while 3 shows "3".
                praiseCountView.setText(R.string.text_praise);
            } else {
                praiseCountView.setText(String.valueOf(topicInfo.praiseCount));
            }

            // 评论数
            if (topicInfo.replyCount <= 0) {
                replyCountView.setText(R.string.text_comment);
            } else {
                replyCountView.setText(String.valueOf(topicInfo.replyCount));
            }

            // Only the value 1 shows each of these icons; any other value hides it.
            imageJing.setVisibility(topicInfo.isJing == 1 ? View.VISIBLE : View.GONE);
            imageTop.setVisibility(topicInfo.isTop == 1 ? View.VISIBLE : View.GONE);

            // loadComments may hide the header again right after this when the list is empty.
            headView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 拨打发帖人的手机号码
     * 
     * @param phoneNumber
     *            要拨打的手机号码
     */
    private void dialMobile(String phoneNumber) {
        // Builds a tel: URI from topicInfo.mobile and opens the dialer with it filled in; an empty
        // mobile does nothing, and any exception from starting the dialer becomes a toast.
        if (StringUtils.isNotEmpty(topicInfo.mobile)) {
            Uri uri = Uri.parse("tel:" + topicInfo.mobile);
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            try {
                getMainActivity().startActivity(intent);
            } catch (Exception localException) {
                Toast.makeText(getMainActivity(), R.string.text_can_not_open_dial, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Maps the user's role in groupId to two flags: canComment for member, manager or founder, and
     * canManage for manager or founder; every other role gets neither. It runs after each load
     * with data and in onResume.
     */
    public void updatePermissions() {
        int userAuth = getGroupInterface().getGroupRole(groupId);
        // 发表评论权限
        commentAdapter.canComment = GroupRoleType.in(userAuth, GroupRoleType.MEMBER, GroupRoleType.MANAGER,
                GroupRoleType.FOUNDER);
        commentAdapter.canManage = GroupRoleType.in(userAuth, GroupRoleType.MANAGER, GroupRoleType.FOUNDER);
    }

    /**
     * 通过编写邮件发送名片
     * 
     * @param emailStr
     */
    void sendEmail(String emailStr) {
        // Builds a text/html send intent with the given address as the only recipient, an empty CC
        // list and a fixed subject, then opens a chooser; with no mail app,
        // ActivityNotFoundException becomes a toast.
        Intent data = new Intent(Intent.ACTION_SEND);
        data.setType("text/html");
        data.putExtra(Intent.EXTRA_EMAIL, new String[] { emailStr });
        data.putExtra(Intent.EXTRA_CC, new String[] {});
        data.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.text_share_name_card));
        try {
            startActivity(Intent.createChooser(data, getString(R.string.share_to_email)));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(getMainActivity(), getString(R.string.can_not_open_email), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The event is posted before super.finish, so receivers get the latest counts, including local
     * praise increments; topicInfo may be null, and the first comment is null when the list is
     * empty.
     */
    @Override
    public void finish() {
        // 同步话题或评论的点赞或评论数
        GroupTopicCommentAdapterBean firstComment = commentAdapter.isEmpty() ? null : commentAdapter.getAdapterBean(0);
        EventBus.getDefault().post(new TopicUpdatedEvent(topicInfo, firstComment));
        super.finish();
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
        // The base class's automatic empty view is off; emptiness is shown through the header and
        // list visibility in this class.
        return false;
    }
    
    @Override
    public void loadData(boolean refreshing) {
        // prepareForLaunchData runs before the request; the send callback also calls this with
        // true to reload after a comment is stored.
        this.refreshing = refreshing;
        
        // 启动加载数据
        prepareForLaunchData(this.refreshing);

        // 加载数据
        loadComments(this.refreshing);
        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.topic_trend_comment_detail);

        super.onCreate(savedInstanceState);

        mSsoHandler = new com.sina.weibo.sdk.auth.sso.SsoHandler(this, getWeiboAuth());
        // 初始化presenter
        commentPresenter = new ContactPanelPresenter(getMainActivity(), handler);

        // 显示操作栏，隐藏输入框
        groupActionBar = findViewById(R.id.new_group);
        // Starting state: action bar shown and input hidden, the same pair the listeners toggle
        // later.
        groupActionBar.setVisibility(View.VISIBLE);

        inputLayout = findViewById(R.id.input_edit_layout);
        inputLayout.setVisibility(View.GONE);

        // 获取对应群组的Id
        groupId = getIntent().getIntExtra("extra_groupId", -1);
        // 获取对应的群组话题的Id
        groupTopicId = getIntent().getIntExtra("extra_groupTopicId", -1);
        // 是否有群组切换导航
        showGroupNav = getIntent().getBooleanExtra("extra_activity_name", false);

        // Group name and icon are looked up only for a positive id, so the -1 default leaves them
        // unset.
        if (groupId > 0) {
            groupName = GroupConstant.getGroupName(groupId);
            groupIconResId = GroupConstant.getGroupIconDrawableResouce(groupId);
        }

        commentInput = (EditText)findViewById(R.id.input_comment);
        sendButton = (Button)findViewById(R.id.button_sent);

        commentAdapter = new GroupTopicCommentAdapter(this, getListView());
        // 点击监听对象
        commentAdapter.userIconClickListener = getActivityHelper().userIconClickListener;
        commentAdapter.replyClickListener = replyClickListener;
        // 初始默认无操作权限
        commentAdapter.canComment = false;
        // No rights until updatePermissions runs, which happens in onResume right after onCreate
        // and after each load.
        commentAdapter.canManage = false;

        // 设置当前的groupId
        commentAdapter.groupId = groupId;
        commentAdapter.groupTopicId = groupTopicId;

        // 添加头部
        if (headView == null) {
            // The header is added before setListAdapter, as ListView requires on older platform
            // versions.
            headView = getLayoutInflater().inflate(R.layout.group_topic_detail_head_view, null);
            headView.setVisibility(View.GONE);
            getListView().addHeaderView(headView);
        }

        // 注入到列表中
        setListAdapter(commentAdapter);

        // 设置分隔线
        getListView().setDividerHeight(-2);

        sendButton.setOnClickListener(sendClickListener);

        sendButton.setOnClickListener(sendClickListener);

        // These count labels sit in the action bar and are filled by fillHeader and the praise
        // button.
        praiseCountView = (TextView)findViewById(R.id.new_zan_num);
        replyCountView = (TextView)findViewById(R.id.new_talk_num);

        // ListView滚动监听对象
        setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change in scroll state dismisses the share dialog and collapses the input.
                if (shareDialog != null) {
                    shareDialog.dismiss();
                }
                // 置EditText不可用
                commentInput.setFocusable(false);
                commentInput.setFocusableInTouchMode(false);

                getActivityHelper().hideSoftInput(commentInput);
                inputLayout.setVisibility(View.GONE);
                groupActionBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        praiseButton = findViewById(R.id.new_zan_button);
        praiseButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (GroupTopicDetailAndCommentListActivity.this.commentAdapter.canComment) {
                    // A praise is sent only if PraiseOrSpreadStore has no record of this user
                    // praising this topic with type 2; the count is raised locally at once without
                    // waiting for the server, and the finish event carries the new value.
                    if (topicInfo != null && !PraiseOrSpreadStore.hasPraised(getCurrentUser().uid, topicInfo.id, 2)) {
                        getAppService().praiseGroupTopic(topicInfo.id, null);
                        GroupTopicDetailAndCommentListActivity.this.topicInfo.praiseCount += 1;
                        praiseCountView.setText(String.valueOf(GroupTopicDetailAndCommentListActivity.this.topicInfo.praiseCount));
                    }
                } else {
                    Toast.makeText(getMainActivity(), R.string.error_non_group_members_non_actions, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

        // 评论
        talkButton = findViewById(R.id.new_talk_button);
        talkButton.setOnClickListener(talkClickListener);

        // 分享
        shareButton = findViewById(R.id.new_share_button);
        shareButton.setOnClickListener(shareClickListener);

        // 如果话题区域触发了点击事件，隐藏输入框
        headView.setOnClickListener(new OnClickListener() {

            // Tapping the topic header collapses the input and restores the action bar.
            @Override
            public void onClick(View v) {
                // 置EditText不可用
                commentInput.setFocusable(false);
                commentInput.setFocusableInTouchMode(false);

                getActivityHelper().hideSoftInput(commentInput);
                inputLayout.setVisibility(View.GONE);

                groupActionBar.setVisibility(View.VISIBLE);
            }
        });

        getNavigationBarHelper().titleView.setText(R.string.text_group_topic);
        getNavigationBarHelper().setupTitleBar();

        // 关闭按钮单击监听
        getNavigationBarHelper().leftButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 动态隐藏键盘
                getActivityHelper().hideSoftInput(commentInput);
                // The keyboard is hidden before finish, which then posts the update event.
                finish();
            }
        });

        // 群组导航框
        if (showGroupNav) {
            // The groups button opens GroupMainActivity for topicInfo.groupId, the id from the
            // loaded topic, not the intent extra; it does nothing before a load.
            getNavigationBarHelper().rightLayout.setVisibility(View.VISIBLE);
            getNavigationBarHelper().rightButton.setVisibility(View.GONE);

            getNavigationBarHelper().rightTextButton.setVisibility(View.VISIBLE);
            getNavigationBarHelper().rightTextButton.setText(R.string.text_groups);

            getNavigationBarHelper().rightTextButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (topicInfo != null) {
                        // 打开群组
                        Intent intent = new Intent(GroupTopicDetailAndCommentListActivity.this,
                                GroupMainActivity.class);
                        intent.putExtra("extra_groupId", topicInfo.groupId);
                        startActivity(intent);
                    }
                }
            });
        } else {
            // INVISIBLE keeps the right layout's space in the title bar, unlike GONE.
            getNavigationBarHelper().rightLayout.setVisibility(View.INVISIBLE);
        }

        DialogClickListeners.setupEditTexts(new EditText[] { commentInput });
        // 记录群组阅读行为
        StatisticsUtils.reportUserAction(this.getActivityHelper(), "group", "readMessage",
                topicInfo != null ? topicInfo.uid : getCurrentUser().uid, "group", null, mHandler);
    }

    /**
     * 分享状态
     * 
     * @param shareEvent
     */
    @SuppressWarnings("rawtypes")
    public void onEventMainThread(ShareEvent shareEvent) {
        // EventBus calls this on the main thread through its onEventMainThread naming; only events
        // whose sourceClass is this activity's class share the topic.
        if (shareEvent != null && shareEvent.sourceClass == getClass()) {
            getThirdPartShareTools().shareGroupToLinkedIn("grouptopicdetail", topicInfo.subject, topicInfo.uName,
                    topicInfo.uid);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputes the rights on every return to the screen, so a role changed elsewhere takes
        // effect; this also sets the first rights after onCreate.
        updatePermissions();
    }

}
