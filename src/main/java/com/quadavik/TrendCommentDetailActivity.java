/*
 * Shows one post (a timeline item or a supply-demand entry) with its comments and lets the user
 * add a comment or a reply; in meeting mode it instead shows a plain paged comment list. On
 * refresh, loadData requests the post detail. detailCallback builds timelineBean and renders it
 * into timelineView, which sits inside the list header, and its onComplete then requests a page of
 * comments. commentsCallback merges those comments into timelineBean and re-renders the same
 * header view, while meeting pages go straight into commentAdapter. replyClickListener sets the
 * shared reply target (replyToBean, replyToReply), scrolling clears it, and sendClickListener
 * reads it to pick the endpoint. finish hands the final counts, comments, praises and spreads back
 * to the caller.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavik.event.TimelineDeleteEvent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AdapterHtmlConfig;
import com.bellatro.client.android.adapter.CommentListAdapter;
import com.bellatro.client.android.adapterbean.CommentAdapterBean;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.adapterbean.timeline.CommentObject;
import com.bellatro.client.android.adapterbean.timeline.TimelineAdapterBean;
import com.bellatro.client.android.adapterbean.timeline.TimelineItemBase;
import com.bellatro.client.android.adapterbean.timeline.TimelineSupplyDemand;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.image.AvatarUrls;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.User;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述：动态评论列表
 */
@NBSInstrumented
public class TrendCommentDetailActivity extends AbstractListActivity {

    /**
     * Cap on recent-praiser avatars drawn in the header; with 12 praise uids only the first 7 get
     * an icon.
     */
    private static final int MAX_RECENT_USERICON_SHOW_COUNT = 7;

    /** 动态id */
    int trendId;
    /** 供求标识 */
    private int sdrState;
    /**
     * Id read from extra_UID; in supply-demand mode it replaces trendId for the detail and
     * comment-list requests, and -1 (missing) makes onCreate close the screen.
     */
    private long sdrUid;
    /** 评论数 */
    private int commentCount;

    /** 当前用户名称 */
    private String currentUserName;

    /**
     * Stored by loadData because the callbacks run later and must know whether to replace or
     * append comments and which page to ask for.
     */
    private boolean isRefresh;
    /**
     * Consumed once by isDefaultLoadDataAtRefreshWithAdapterIsEmpty, so that hook answers true
     * only on its first call.
     */
    private boolean isFirstLoad = true;

    /**
     * Assigned in onCreate before initHeaderViews, which inflates the count row with it.
     */
    private LayoutInflater layoutInflater;

    /**
     * Null until a detail response with a non-empty newsInfo arrives, then rebuilt on every
     * refresh; paging, sending and finish's result extras all wait on it being non-null.
     */
    TimelineAdapterBean timelineBean;
    /** 第一列 标题*/
    AdapterHtmlConfig timelineAdapter;
    /** 标题列View */
    View timelineView;

    /** 赞数*/
    private TextView praiseCountView;
    /** 评论数*/
    TextView commentCountView;

    /**
     * Row holding the praise count, comment count and recent-praiser icons; it is inflated
     * detached and added to headerLayout only when isMeetingComments is set.
     */
    private View countView;

    /**
     * List header container; after each detail response its children are removed and rebuilt from
     * timelineView.
     */
    private LinearLayout headerLayout;

    /**
     * Carries tag_id and tag_type for the shared praiseClickListener, set after each detail
     * response.
     */
    private View praiseLayout;
    private ViewGroup userIconLayout;

    /** 评论列表 */
    CommentListAdapter commentAdapter;

    /**
     * Outside meeting mode it is made unfocusable, so tapping it forwards to the post's own reply
     * control instead of opening the keyboard.
     */
    EditText commentInput;

    private Button sendButton;

    /** 评论对象，用来判断回复，若无则评论主广播*/
    CommentAdapterBean replyToBean;

    /** 回复回复-回复对象，用来判断回复*/
    CommentAdapterBean replyToReply;

    /** 服务端返回的评论列表数据 */
    private ArrayList<CommentAdapterBean> commentBeans = new ArrayList<CommentAdapterBean>();
    /**
     * Buffer filled on the callback thread and drained into timelineBean on the handler thread.
     */
    private ArrayList<CommentObject> commentObjects = new ArrayList<CommentObject>();

    /**
     * Meeting mode skips the post detail and lists comments through commentAdapter rather than in
     * the header view.
     */
    boolean isMeetingComments;
    /** 是否是供求评论页面*/
    boolean isSdrComments;

    @Override
    protected boolean isNeedRefreshHeaderView() {
        return false;
    }

    @Override
    protected boolean isDefaultLoadDataAtRefreshWithAdapterIsEmpty() {
        // Plain timeline comments: the first call returns true and every later call false, e.g.
        // true, false, false; the other modes leave the answer to the base class.
        if (!isMeetingComments && !isSdrComments) {
            // 仅首次加载时返回true
            boolean firstLoad = isFirstLoad;
            isFirstLoad = false;
            return firstLoad;
        }
        return super.isDefaultLoadDataAtRefreshWithAdapterIsEmpty();
    }

    @Override
    protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
        return false;
    }

    @Override
    public void loadData(final boolean isRefresh) {
        this.isRefresh = isRefresh;
        this.prepareForLaunchData(isRefresh);
        if(isMeetingComments) {
            this.getAppService().getCommentList(getPage(isRefresh), 10,
                    trendId, "meeting", meetingCommentsCallback);
        } else {
            if(isRefresh) {
                if(isSdrComments) {
                    requestSdrDetail();
                } else {
                    requestTimelineDetail();
                }
            } else {
                if(timelineBean != null) {
                    if(isSdrComments) {
                        // Supply-demand comments are keyed by sdrUid with an empty type string,
                        // timeline comments by trendId with "cast".
                        this.getAppService().getCommentList(getPage(isRefresh), 10, sdrUid, "", commentsCallback);
                    } else {
                        this.getAppService().getCommentList(getPage(isRefresh), 10,
                                trendId, "cast", commentsCallback);
                    }
                }
            }
        }
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        this.setContentView(R.layout.trend_comment_detail);
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        // Missing extras default to -1, which the check below treats as invalid.
        this.sdrState = intent.getIntExtra("extra_sdrState", -1);
        this.trendId = intent.getIntExtra("extra_Id", -1);
        this.sdrUid = intent.getLongExtra("extra_UID", -1);
        this.isMeetingComments = intent.getBooleanExtra("extra_isMeetingComments", false);
        this.isSdrComments=intent.getBooleanExtra("extra_isSDRComments", false);

        // 获取当前用户信息
        User currentUser = getCurrentUser();
        // Display name used when the detail has no friendInfo; a chinese name " A " and English
        // name "B" give "A B".
        this.currentUserName = currentUser.chineseName.trim();
        if (StringUtils.isNotEmpty(currentUser.englishName)) {
            this.currentUserName = this.currentUserName + " " + currentUser.englishName.trim();
        }

        // && binds tighter than ||, so supply-demand mode needs sdrUid, and other modes need a
        // trendId that is neither -1 nor 0. Closing here goes through finish, which returns
        // RESULT_OK with no extras because timelineBean is still null.
        if (isSdrComments && sdrUid == -1 || !isSdrComments && (trendId == -1 || trendId == 0)) {
            this.finish();
        } else {

            layoutInflater = getLayoutInflater();


            // headerLayout must exist before it is added, and the header is added before
            // setListAdapter because older ListView versions reject addHeaderView after an adapter
            // is set.
            this.initHeaderViews();

            this.getListView().addHeaderView(this.headerLayout);
            this.getListView().setBackgroundResource(R.color.lightgrey);
            // 标题列
            timelineAdapter = new AdapterHtmlConfig(this, this.getListView());
            timelineAdapter.showDivider = true;
            timelineAdapter.sourceHelper = this.getActivityHelper().listRefresher;
            // Re-binds position 0 into the existing timelineView, so the header updates in place
            // instead of getting a new view.
            timelineAdapter.refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    if (timelineBean != null) {
                        timelineView = timelineAdapter.getView(0, timelineView, null);
                    }
                }
            };

            commentAdapter = new CommentListAdapter(this, this.getListView());
            // Comment rows call replyClickListener, which sets or toggles the reply target.
            commentAdapter.itemClickListener = replyClickListener;
            // 回调刷新Runnable
            commentAdapter.refreshRunnable = this.getActivityHelper().listRefresher;

            this.setListAdapter(commentAdapter);

            sendButton = (Button) this.findViewById(R.id.button_sent);
            commentInput = (EditText) this.findViewById(R.id.input_comment);

            // 绑定按键事件
            sendButton.setOnClickListener(sendClickListener);

            DialogClickListeners.bindEditTexts(new EditText[]{});

            if (!isMeetingComments) {
                // Forwards the tap to the adapter's click listener, tagged with timelineBean, so
                // composing a comment goes through the same path as tapping the post's reply
                // control; when the holder has no replyView, the input itself is tagged and
                // passed.
                commentInput.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 根据点击输入框触发点击评论按钮事件
                        if (timelineView != null && timelineView.getTag() != null) {
                            AdapterHtmlConfig.ViewHolder holder = (AdapterHtmlConfig.ViewHolder) timelineView.getTag();
                            if (timelineAdapter != null) {
                                if (holder.replyView != null) {
                                    holder.replyView.setTag(R.id.tag_bean, timelineBean);
                                    timelineAdapter.clickListener.onClick(holder.replyView);
                                } else {
                                    commentInput.setTag(R.id.tag_bean, timelineBean);
                                    timelineAdapter.clickListener.onClick(commentInput);
                                }
                            }
                        }
                    }
                });
                commentInput.setFocusable(false);
                commentInput.setFocusableInTouchMode(false);
                commentInput.setEnabled(true);
                commentInput.setClickable(true);
                commentInput.setLongClickable(false);
            }


            // 设置顶部布局
            this.getNavigationBarHelper().titleView.setText(isMeetingComments ? R.string.text_comment_list : R.string.text_trend_comment);

            this.getNavigationBarHelper().initBackButton();
            this.getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);

            this.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Any scroll state change drops the reply target, so a later send becomes a
                    // top-level comment.
                    replyToBean = null;
                    // 回复回复-回复对象，用来判断回复
                    replyToReply = null;
                    commentInput.setHint(R.string.hint_a_comment);
                    getActivityHelper().hideSoftInput(commentInput);
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });

        }
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks are needed because onCreate can finish before the adapters are created.
        if (commentAdapter != null) {
            commentAdapter.destroy();
        }
        if (timelineAdapter != null) {
            timelineAdapter.destroy();
        }
    }

    private void initHeaderViews() {
        // Only the empty vertical container is built here; its children are added after the detail
        // arrives.
        this.headerLayout = new LinearLayout(this);
        this.headerLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        this.headerLayout.setOrientation(LinearLayout.VERTICAL);

        // Inflated with a null parent so it stays detached until detailCallback decides whether to
        // add it.
        countView = layoutInflater.inflate(R.layout.item_zan_pl_count_view, null);
        praiseLayout = countView.findViewById(R.id.praise_layout);
        this.praiseCountView = (TextView) countView.findViewById(R.id.text_zan);
        this.commentCountView = (TextView) countView.findViewById(R.id.text_pl);
        this.userIconLayout = (ViewGroup) countView.findViewById(R.id.user_icon_layout);
    }


    /**
     * Attached to the holder's clickView after the header view is built, so taps on the post open
     * it through the activity helper.
     */
    private final View.OnClickListener timelineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getActivityHelper().onTimelineItemClick(view, timelineBean, true);
        }
    };


    final View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 回复内容
            final String commentText = commentInput.getText().toString().trim();

            // Blank input is ignored, as is any send before the detail has loaded, because every
            // endpoint below needs data from timelineBean.
            if (StringUtils.isEmpty(commentText) || timelineBean == null) {
                return;
            }

            final ServiceCallback<JSONObject> commentCallback = new JsonCallback() {
                @Override
                public void onFinish(JSONObject response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                    // Result holds just the new comment; it is wrapped in a one-element array so
                    // CommentObject.fromJsonArray can parse it.
                    JSONObject jsonObject = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
                    if (JSONUtils.isNotEmpty(jsonObject)) {
                        final ArrayList<CommentObject> tempCommentObjects = new ArrayList<CommentObject>();
                        tempCommentObjects.addAll(CommentObject.fromJsonArray(new JSONArray().put(jsonObject)));

                        // 更新UI
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Appended on the handler thread and then re-rendered into the
                                // same header view, so the new comment shows without reloading the
                                // list.
                                timelineBean.getTimelineInfo().comments.addAll(tempCommentObjects);

                                timelineAdapter.getView(0, timelineView, null);

                                commentInput.setText("");

                                getActivityHelper().hideSoftInput(commentInput);
                            }
                        });
                    }

                    // Any server message is shown whether or not a comment came back.
                    JSONObject messageJson = JSONUtils.getJSONObject(response, "Message", null);
                    if (JSONUtils.isNotEmpty(messageJson)) {
                        getActivityHelper().showMessage(messageJson);
                    }
                }

                @Override
                public void onError(final Exception e) {
                    getActivityHelper().handleException(e);
                }
            };

            // Four cases: supply-demand or timeline, crossed with a reply or a top-level comment.
            // A reply always stays under replyToBean.mCommentId, but when a nested reply was
            // tapped it is addressed to replyToReply.mUID instead of the comment author.
            // Supply-demand calls pass trendId here, not sdrUid.
            if (isSdrComments) {
                if (replyToBean != null) {
                    if (replyToReply != null) {
                        getAppService().replySupplyDemandComment(commentText, trendId, replyToBean.mCommentId,
                                replyToReply.mUID, commentCallback);
                    } else {
                        getAppService().replySupplyDemandComment(commentText, trendId, replyToBean.mCommentId,
                                replyToBean.mUID, commentCallback);
                    }
                } else {
                    getAppService().commentSupplyDemand(commentText, trendId, commentCallback);
                }
            } else {
                if (replyToBean != null) {
                    if (replyToReply != null) {
                        // Timeline replies also pass the post owner's uid from timelineBean.
                        getAppService().replyTimelineComment(commentText, replyToBean.mCommentId,
                                timelineBean.getTimelineInfo().uid, replyToReply.mUID, commentCallback);
                    } else {
                        getAppService().replyTimelineComment(commentText, replyToBean.mCommentId,
                                timelineBean.getTimelineInfo().uid, replyToBean.mUID, commentCallback);
                    }
                } else {
                    getAppService().commentTimeline(commentText, trendId, timelineBean.getTimelineInfo().uid,
                            commentCallback);
                }
            }
        }
    };

    /**
     * 回复
     */
    private View.OnClickListener replyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rows carry the comment in tag_bean and, for a tapped nested reply, that reply in
            // tag_reply.
            if (v.getTag(R.id.tag_bean) != null) {
                CommentAdapterBean bean = (CommentAdapterBean) v.getTag(R.id.tag_bean);
                final CommentAdapterBean.ReplyBean replyBean = (CommentAdapterBean.ReplyBean) v.getTag(R.id.tag_reply);
                if (bean == null) {
                    return;
                }

                // Tapping the current target again cancels it: either the same comment while no
                // nested reply is selected and none was tapped, or the same nested reply. Any
                // other tap selects the new target.
                if ((replyToBean == bean && replyToReply == null && replyBean == null) || (replyBean != null && replyToReply == replyBean)) {
                    replyToBean = null;
                    // 回复回复-回复对象，用来判断回复
                    replyToReply = null;
                    commentInput.setHint(R.string.hint_a_comment);
                    getActivityHelper().hideSoftInput(commentInput);
                } else {
                    replyToBean = bean;
                    // 回复回复-回复对象，用来判断回复
                    replyToReply = replyBean;

                    // The hint is the reply label followed by the nested reply's author if one was
                    // tapped, otherwise the comment author.
                    commentInput.setHint(new StringBuilder().append(getString(R.string.text_reply)).append(
                            replyToReply != null ? replyToReply.mUName : replyToBean.mUName).toString());
                    getActivityHelper().showSoftInput(commentInput);
                }
            }

        }
    };

    private final ServiceCallback<JSONObject> detailCallback = new JsonCallback() {

        @Override
        public void onFinish(final JSONObject response, final ServiceCallback.ResponseInfo responseInfo) throws Exception {
            // Missing parts default to empty objects, so the lookups below never see null.
            JSONObject jsonObject = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
            final JSONObject timelineJson = JSONUtils.getJSONObject(jsonObject, "newsInfo", JSONUtils.EMPTY_JSONOBJECT);
            final JSONObject userJson = JSONUtils.getJSONObject(jsonObject, "friendInfo", JSONUtils.EMPTY_JSONOBJECT);

            //返回信息
            JSONObject messageJson = JSONUtils.getJSONObject(response, "Message", null);
            if (JSONUtils.isNotEmpty(messageJson)) {
                getActivityHelper().showMessage(messageJson);
            }
            // messageCode is handled only when the key is present and not null.
            if (!jsonObject.isNull("messageCode")) {
                int messageCode = JSONUtils.getInt(jsonObject, "messageCode", -1);
                getActivityHelper().handleMessageCode(messageCode);
            }

            // Without newsInfo nothing is rebuilt and timelineBean keeps its old value (null on
            // the first load); onComplete then ends the load.
            if (JSONUtils.isNotEmpty(timelineJson)) {
                if (JSONUtils.isNotEmpty(userJson)) {
                    // friendInfo and machAuth are merged into the timeline JSON before the bean is
                    // built from it.
                    timelineJson.put("friendInfo", userJson);
                }


                // Kept so the card-exchange flag can be carried over from the previous bean.
                final TimelineAdapterBean oldBean = timelineBean;
                if (JSONUtils.isNotEmpty(timelineJson)) {
                    JSONObject machAuthInfo = JSONUtils.getJSONObject(jsonObject, "machAuth", JSONUtils.EMPTY_JSONOBJECT);
                    if(StringUtils.isNotEmpty(machAuthInfo)) {
                        timelineJson.put("machAuth", machAuthInfo);
                    }
                }
                if (isSdrComments) {
                    timelineBean = new TimelineAdapterBean(getMainActivity(), timelineJson, 7);
                } else {
                    timelineBean = new TimelineAdapterBean(getMainActivity(), timelineJson);
                }

                // The state passed in extra_sdrState overrides whatever the bean parsed.
                if (timelineBean.updateSupplyDemandInfo != null) {
                    timelineBean.updateSupplyDemandInfo.sdrState = sdrState;
                }

                int vAuth = JSONUtils.getInt(userJson, "vAuth", 0);
                timelineBean.getTimelineInfo().vAuth = vAuth;

                // 判断是否自己
                if (!getCurrentUser().isSelf(timelineBean.getTimelineInfo().uid) && timelineBean.getTimelineInfo().uid != getCurrentUser().uid) {
                    // 1 only when the post's uid matches the current user under neither check.
                    timelineBean.getTimelineInfo().othersFlag = 1;
                } else {
                    timelineBean.getTimelineInfo().othersFlag = 0;
                }

                if (isSdrComments) {
                    // Supply-demand mode makes sure the info object exists, then refreshes its
                    // fields from the JSON: markCode and bestCode keep their old values when
                    // missing, the text fields default to empty and are trimmed, and recruitType
                    // defaults to 0.
                    if (timelineBean.updateSupplyDemandInfo == null) {
                        timelineBean.updateSupplyDemandInfo = new TimelineSupplyDemand(timelineBean, getMainActivity(), timelineJson, 7);
                    }
                    timelineBean.updateSupplyDemandInfo.markCode = JSONUtils.getInt(timelineJson, "markCode", timelineBean.updateSupplyDemandInfo.markCode);
                    timelineBean.updateSupplyDemandInfo.bestCode = JSONUtils.getInt(timelineJson, "bestCode", timelineBean.updateSupplyDemandInfo.bestCode);

                    timelineBean.updateSupplyDemandInfo.supplyInfo = JSONUtils.getString(timelineJson, "supplyInfo", "").trim(); //供应描述
                    timelineBean.updateSupplyDemandInfo.demandInfo = JSONUtils.getString(timelineJson, "demandInfo", "").trim(); //求购描述

                    timelineBean.updateSupplyDemandInfo.recruitInfo = JSONUtils.getString(timelineJson, "recruitInfo", "").trim(); //招募描述
                    timelineBean.updateSupplyDemandInfo.recruitType = JSONUtils.getInt(timelineJson, "recruitType", 0); //招募标识
                }

                // A news id of -1 or 0 falls back to trendId in supply-demand mode, and to the
                // bean's own mId otherwise.
                if(timelineBean.mNewsId == -1 || timelineBean.mNewsId == 0) {
                    if(isSdrComments) {
                        timelineBean.mNewsId = trendId;
                    } else {
                        timelineBean.mNewsId = timelineBean.mId;
                    }
                }

                // With friendInfo the author comes from it. Otherwise an HTML header is built from
                // the current user (colored name, a VIP icon when member > 0, company and job when
                // the post has neither), but only when the post has no nameHtml. Any existing
                // mHtmlTextInfo is appended after it, and the result is parsed with the adapter's
                // image getter.
                if (JSONUtils.isNotEmpty(userJson)) {
                    timelineBean.mFriendInfo = new UserAdapterBean(getMainActivity(), userJson, false);
                } else {
                    // 拼接用户名称
                    String temTextColor = User.UserColors.getLevelHexOr(getCurrentUser().member, "");
                    StringBuilder textBuilder = new StringBuilder();
                    if (timelineBean.getTimelineInfo() != null && StringUtils.isEmpty(timelineBean.getTimelineInfo().nameHtml)) {
                        textBuilder.append(String.format("<font color='%s'>%s</font> ", temTextColor, currentUserName));
                        if (getCurrentUser().member > 0) {
                            textBuilder.append("<img src='ic_list_vip.png' /> ");
                        }
                        if (StringUtils.isEmpty(timelineBean.getTimelineInfo().company, timelineBean.getTimelineInfo().job)) {
                            TimelineItemBase.appendCompanyAndJob(textBuilder, getCurrentUser().company, getCurrentUser().job);
                        }
                    }

                    if (StringUtils.isNotEmpty(timelineBean.mHtmlTextInfo)) {
                        textBuilder.append(timelineBean.mHtmlTextInfo);
                    }
                    timelineBean.mHtmlTextInfo = textBuilder.toString();
                    timelineBean.mTextInfo = Html.fromHtml(timelineBean.mHtmlTextInfo, AdapterHtmlConfig.imageGetter, null);
                }

                // 供求
                if(timelineBean.mViewType == 7) {
                    // This branch falls back to the current user as author when there is no
                    // friendInfo, copies the card-exchange flag from the previous bean, and gives
                    // the adapter the chat helpers.
                    if(JSONUtils.isEmpty(userJson)) {
                        timelineBean.mFriendInfo = new UserAdapterBean(getMainActivity(), getCurrentUser().toJson(), false);
                    }
                    if(oldBean != null && oldBean.mFriendInfo != null) {
                        timelineBean.mFriendInfo.mIsCardExchage = oldBean.mFriendInfo.mIsCardExchage;
                    }

                    // 传入聊天
                    timelineAdapter.chatHelper = getActivityHelper().chatHelper;
                    timelineAdapter.chatHost = getJMessageChatActivityHelper().chatHost;
                }

                // The adapter holds at most this one bean; an invalid bean leaves timelineView
                // null, so the header stays empty and commentsCallback skips merging comments.
                timelineAdapter.clear();
                if (TimelineAdapterBean.isValid(timelineBean)) {
                    timelineAdapter.addItem(timelineBean);
                    timelineView = timelineAdapter.getView(0, null, null);
                    Object tag = timelineView.getTag();
                    if (tag != null) {
                        AdapterHtmlConfig.ViewHolder holder = (AdapterHtmlConfig.ViewHolder) tag;
                        if (holder.clickView != null) {
                            holder.clickView.setOnClickListener(timelineClickListener);
                        }
                    }
                } else {
                    timelineView = null;
                }
                // Header widgets are changed on the handler thread after the bean is ready.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 更新点赞数
                        praiseCountView.setText(getString(R.string.text_n_people_praised, timelineBean.getTimelineInfo().praiseCount));

                        headerLayout.removeAllViews();
                        if (timelineView != null) {
                            headerLayout.addView(timelineView);
                            if (isMeetingComments) {
                                headerLayout.addView(countView);
                            }
                            // 最近点赞用户
                            userIconLayout.removeAllViews();
                            // Index i reads both praiseUids and praiseAvatarTimestamps, so the
                            // timestamp list must be at least as long as the shown count.
                            if (!timelineBean.getTimelineInfo().praiseUids.isEmpty()) {
                                int count = timelineBean.getTimelineInfo().praiseUids.size();
                                if (count > MAX_RECENT_USERICON_SHOW_COUNT) {
                                    count = MAX_RECENT_USERICON_SHOW_COUNT;
                                }
                                for (int i = 0; i < count; i++) {
                                    long userId = timelineBean.getTimelineInfo().praiseUids.get(i);
                                    String avatarTimestamp = timelineBean.getTimelineInfo().praiseAvatarTimestamps.get(i);

                                    View userIconView = getLayoutInflater().inflate(R.layout.user_icon_29, userIconLayout, false);
                                    SimpleDraweeView userIcon = (SimpleDraweeView) userIconView.findViewById(R.id.user_icon);
                                    userIcon.setTag(R.id.tag_user_uid, userId);
                                    FrescoUtils.setImageUrl(userIcon, AvatarUrls.getAvatarUrl(userId, avatarTimestamp));
                                    userIconLayout.addView(userIconView);
                                }
                            }
                            // praiseClickListener reads these tags: sdrUid with type 2 for
                            // supply-demand, the post's mId with type 0 otherwise.
                            if (isSdrComments) {
                                praiseLayout.setTag(R.id.tag_id, sdrUid);
                                praiseLayout.setTag(R.id.tag_type, 2);
                            } else {
                                praiseLayout.setTag(R.id.tag_id, Long.valueOf(timelineBean.mId));
                                praiseLayout.setTag(R.id.tag_type, 0);
                            }
                            praiseLayout.setOnClickListener(getActivityHelper().praiseClickListener);
                        }

                        getListView().invalidateViews();



                        getActivityHelper().dismissLoading();
                    }
                });
            }
        }

        @Override
        public void onError(final Exception e) {
            getActivityHelper().handleException(e);
        }

        @Override
        public void onComplete() {
            // Chains the comment-page request once a bean exists, using the isRefresh stored by
            // loadData; otherwise it reports the load complete with the flag set to true.
            super.onComplete();
            if (timelineBean != null) {
                if (isSdrComments) {
                    getAppService().getCommentList(getPage(isRefresh), 10, sdrUid, "", commentsCallback);
                } else {
                    getAppService().getCommentList(getPage(isRefresh), 10, trendId, "cast", commentsCallback);
                }
            } else {
                notifyLaunchDataCompleted(isRefresh, true);
            }

        }

    };

    private final ServiceCallback<JSONObject> commentsCallback = new JsonCallback() {
        @Override
        public void onFinish(final JSONObject response, final ServiceCallback.ResponseInfo responseInfo) throws Exception {
            // A missing Result or CommentArray yields an empty array, so commentCount becomes 0
            // and nothing is merged.
            final JSONArray commentsJsonArray = JSONUtils.getJSONArray(JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT), "CommentArray", JSONUtils.EMPTY_JSONARRAY);

            commentCount = commentsJsonArray.length();

            commentObjects.clear();
            commentObjects.addAll(CommentObject.fromJsonArray(commentsJsonArray));
            // 反转评论顺序
            Collections.reverse(commentObjects);

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A post that cannot be shown leaves timelineView null, and its comments too.
                    if (timelineBean != null && timelineView != null) {
                        // A refresh replaces the bean's comments; a later page appends to them.
                        if (isRefresh) {
                            timelineBean.getTimelineInfo().comments.clear();
                        }
                        timelineBean.getTimelineInfo().comments.addAll(commentObjects);

                        timelineAdapter.getView(0, timelineView, null);
                        timelineView.setBackgroundResource(R.color.white);

                        // Cleared only inside the guard; otherwise the next response clears it
                        // before refilling.
                        commentObjects.clear();
                    }
                    // Always passes true, unlike the meeting callback, which passes true only for
                    // an empty page.
                    notifyLaunchDataCompleted(isRefresh, true);
                }
            });
        }

        @Override
        public void onError(final Exception e) {
            notifyLaunchDataFail(e);
        }

    };

    private final ServiceCallback<JSONObject> meetingCommentsCallback = new JsonCallback() {
        @Override
        public void onFinish(final JSONObject response, final ServiceCallback.ResponseInfo responseInfo) throws Exception {
            final JSONArray commentsJsonArray = JSONUtils.getJSONArray(JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT), "CommentArray", JSONUtils.EMPTY_JSONARRAY);

            commentCount = commentsJsonArray.length();
            commentBeans.clear();
            // 获取评论数据
            for (int i = 0; i < commentCount; i++) {
                CommentAdapterBean commentBean = new CommentAdapterBean(getMainActivity(), commentsJsonArray.getJSONObject(i));
                // Each row is marked with typeOf -2 before it reaches the adapter.
                commentBean.typeOf = -2;
                commentBeans.add(commentBean);
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isRefresh) {
                        // 刷新时清空列表
                        commentAdapter.clear();
                    }
                    commentAdapter.addItems(commentBeans);
                    commentAdapter.notifyDataSetChanged();
                    commentBeans.clear();
                    // The last flag is true only for an empty page, e.g. 10 comments give false
                    // and 0 give true.
                    notifyLaunchDataCompleted(isRefresh, commentCount == 0);
                }
            });
        }

        @Override
        public void onError(final Exception e) {
            notifyLaunchDataFail(e);
        }

    };

    @Override
    public void finish() {
        // Always returns RESULT_OK. The extras are added only when the post loaded, and the
        // comment count sent back is the post info's count, not the length of the last page.
        Intent intent = new Intent();
        if(timelineBean != null && timelineBean.getTimelineInfo() != null){
            intent.putExtra("result_intTimelineId", timelineBean.mId);
            intent.putExtra("result_intPraiseCount", timelineBean.getTimelineInfo().praiseCount);
            intent.putExtra("result_intSpreadCount", timelineBean.getTimelineInfo().spreadCount);
            intent.putExtra("result_intCommentCount", timelineBean.getTimelineInfo().commentCount);
            JSONArray jArray = CommentObject.toJsonArray(timelineBean.getTimelineInfo().comments);
            intent.putExtra("result_jsonStringComments", jArray.toString());
            jArray = timelineBean.getTimelineInfo().praises.toJSONArray();
            intent.putExtra("result_jsonArrayStringPraises", jArray.toString());
            jArray = timelineBean.getTimelineInfo().spreads.toJSONArray();
            intent.putExtra("result_jsonArrayStringSpreads", jArray.toString());
        }
        this.setResult(RESULT_OK, intent);
        super.finish();
    }

    private void requestTimelineDetail() {
        // Both detail requests share detailCallback; only the endpoint and ids differ.
        getAppService().getTimelineDetail(trendId, detailCallback);
    }

    private final void requestSdrDetail() {
        // Supply-demand detail needs both sdrUid and trendId.
        getAppService().getSupplyDemandDetail(sdrUid, trendId, detailCallback);
    }

    public void onEventMainThread(TimelineDeleteEvent event) {
        // Closes the screen when the deleted item has the same mId as the shown post; finish then
        // returns its last known state.
        if(event != null && event.bean != null && (timelineBean!=null && timelineBean.mId == event.bean.mId)) {
            this.finish();
        }
    }
}
