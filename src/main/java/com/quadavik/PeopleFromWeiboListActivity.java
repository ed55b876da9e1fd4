/*
 * Lists the signed-in user's Weibo contacts and lets the user bind a Weibo account, add contacts
 * who already use the app, or invite the rest by commenting on their latest Weibo post. loadData
 * asks the app service for pages of 50 contacts only while the Weibo session is valid and a Weibo
 * id is stored. parseUserList turns a reply's Result.weiboContactsArray into adapter beans.
 * updateBindingView shows the bind layout whenever either check fails, and a successful bind posts
 * a view update and a list refresh. The WeiboConnect token and the current user's sinaWeiboId are
 * the state that the binding, loading and invite paths all read.
 */
package com.quadavik;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.IdentityTypeViewHelper;
import com.bellatro.client.android.adapter.WeiboUserListAdapter;
import com.bellatro.client.android.adapterbean.WeiboUserAdapterBean;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractUserListActivity;
import com.bellatro.client.android.entity.connect.WeiboConnect;
import com.bellatro.client.android.helper.StatisticsUtils;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博通讯录好友列表
 */
public class PeopleFromWeiboListActivity extends AbstractUserListActivity {
    /** 是否内嵌显示，true-隐藏导航条 */
    private boolean isInline = false;
    /** 空视图 */
    protected View emptyLayout;
    /** 空视图按钮 */
    protected Button emptyButton;
    
    /** 是刷新列表 */
    private boolean isRefresh;
    
    /**
     * Layout that onCreate sets as the content view before the base onCreate runs.
     */
    protected int getLayoutId() {
        return R.layout.people_from_weibo_listview;
    }
    
    @Override
    protected IdentityTypeViewHelper createAdapter() {
        // Assigns the inherited userListAdapter field as well as returning it, so onCreate and
        // onResume reach the same adapter through that field; onResume casts it back to
        // WeiboUserListAdapter.
        return userListAdapter = new WeiboUserListAdapter(this, getListView());
    }
    
    /**
     * 绑定微博帐号
     */
    protected void bindWeiboAccount() {
        // Does nothing when the session is valid and a Weibo id is stored; if either is missing,
        // the single sign-on flow starts.
        if (!WeiboConnect.isSessionValid(getApplicationContext(), getCurrentUser().uid) || getCurrentUser().sinaWeiboId <= 0) {
            AnalyticsTracker.trackEvent(getMainActivity(), "BindingOtherAccount", "绑定微博");
            // step1: 通过sso授权登录
            mSsoHandler = new SsoHandler(this, getWeiboAuth());
            // The listener below receives the outcome; cancelling does nothing, so the bind layout
            // stays as it was.
            mSsoHandler.authorize(new WeiboAuthListener() {
                
                @Override
                public void onComplete(Bundle values) {
                    // Each value falls back when its key is absent: the token and expiry become
                    // null, and a missing uid parses from "0" to 0.
                    String accessToken = values.containsKey("access_token") ? values.getString("access_token") : null;
                    String expiresIn = values.containsKey("expires_in") ? values.getString("expires_in") : null;
                    long uid = Long.valueOf(values.containsKey("uid") ? values.getString("uid") : "0");
                    // Stored in WeiboConnect's static fields, which loadData and inviteWeiboFriend
                    // later read for the token.
                    WeiboConnect.mAccessToken = accessToken;
                    WeiboConnect.mWeiboUid = uid;
                    WeiboConnect.setExpiresIn(expiresIn);
                    
                    // 保存新浪微博ID
                    getCurrentUser().sinaWeiboId = uid;
                    
                    AnalyticsTracker.trackEvent(getMainActivity(), "BindingOtherAccount", "添加人脉绑定微博");
                    
                    // Reports the new Weibo uid to the app service with no callback, so the
                    // outcome of that call is not checked here.
                    getAppService().bindSinaWeibo(uid, null);
                    
                    // 保存授权信息
                    if (StringUtils.isNotEmpty(WeiboConnect.mAccessToken)) {
                        // Persisted only when a token arrived; with no token the views are not
                        // updated and no refresh is posted, though the uid above is still stored
                        // on the user.
                        WeiboConnect.keepAccessToken(getApplicationContext(), getCurrentUser().uid);
                        
                        // 更新微博绑定相关视图
                        mHandler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                // Posted through mHandler so the view change and the refresh start
                                // run on the handler's thread rather than inside the authorize
                                // callback.
                                updateBindingView();

                                // 刷新列表
                                postRefresh();
                            }
                        });

                    }
                }
                
                @Override
                public void onCancel() {
                }
                
                @Override
                public void onWeiboException(WeiboException e) {
                    // A failed authorization only shows a short toast and logs the stack trace;
                    // the stored token and user state are left unchanged.
                    Toast.makeText(getMainActivity(), R.string.error_sina_weibo_login_fail_please_try_again, Toast.LENGTH_SHORT).show();
                    LogUtils.printStackTrace(e);
                }
            });
        }
    }
    
    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }
    
    @Override
    public Activity getMainActivity() {
        return this;
    }

    @Override
    public Collection<? extends WeiboUserAdapterBean> parseUserList(JSONObject jsonWeibo) throws JSONException {
        // Missing keys fall back to empty JSON values and messageCode to -1, so a reply without
        // Result still yields an empty list instead of throwing.
        JSONObject resultObject = JSONUtils.getJSONObject(jsonWeibo, "Result", JSONUtils.EMPTY_JSONOBJECT);
        JSONArray jsonUserArray = JSONUtils.getJSONArray(resultObject, "weiboContactsArray", JSONUtils.EMPTY_JSONARRAY);
        int messageCode = JSONUtils.getInt(resultObject, "messageCode", -1);
        // An error message is shown when the code is anything but 2 and no contacts came back;
        // code 2 with an empty array shows nothing here.
        if (messageCode != 2 && StringUtils.isEmpty(jsonUserArray)) {
            getActivityHelper().showMessageCodeError(messageCode);
        }
        
        // Only on a refresh with code 1020002 and no contacts is this user's stored Weibo login
        // cleared; a later page with the same code keeps it.
        if (messageCode == 1020002 && JSONUtils.isEmpty(jsonUserArray) && isRefresh) {
            // 这里重置微博登录信息
            WeiboConnect.clear(this, getCurrentUser().uid);
        }
        
        // Beans are built with the current user and carry the flags that the item click listener
        // branches on.
        return WeiboUserAdapterBean.fromJSONArray(getMainActivity(), getCurrentUser(), jsonUserArray);
    }
    
    @Override
    protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
        return getString(R.string.text_user_list_empty);
    }
    
    @Override
    protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
        return true;
    }

    @Override
    public void loadData(final boolean isRefresh) {

        // parseUserList reads this field, so it sees the flag from the most recent loadData call.
        // The callbacks use the argument, so each response is handled as its own request asked.
        this.isRefresh = isRefresh;
        
        final long currentUserUid = getCurrentUser().uid;
        // 判断微博API是否认证可用
        if (WeiboConnect.isSessionValid(this, currentUserUid) && getCurrentUser().sinaWeiboId > 0) {
            // Only reached with a valid session and a stored Weibo id; prepareForLaunchData gets
            // the same refresh flag that selects the page below.
            prepareForLaunchData(this.isRefresh);
            
            // Requests page getPage(isRefresh) with 50 contacts per page and passes the token held
            // in WeiboConnect.
            getAppService().getWeiboFriends(currentUserUid, getCurrentUser().sinaWeiboId, WeiboConnect.mAccessToken, getPage(this.isRefresh), 50,
                    new JsonCallback() {
                        // Holds appendUsers' return value between the network callback and the
                        // posted Runnable; a value of zero is reported to
                        // notifyLaunchDataCompleted as true.
                        int result;
                        
                        public void handleResponse(JSONObject jsonWeibo, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                            // appendUsers runs in the callback before the post, so result is
                            // already set when the Runnable reads it.
                            result = appendUsers(isRefresh, jsonWeibo);
                            
                            mHandler.post(new Runnable() {
                                
                                @Override
                                public void run() {
                                    // Runs on mHandler's thread; updateBindingView follows so the
                                    // bind layout matches the session after this load.
                                    notifyLaunchDataCompleted(isRefresh, result == 0);
                                    
                                    updateBindingView();
                                }
                            });
                        };
                        
                        @Override
                        public void onError(Exception ex) {
                            // Failures go straight to notifyLaunchDataFail without touching the
                            // bind layout.
                            notifyLaunchDataFail(ex);
                        }

                        @Override
                        public void onFinish(JSONObject jsonWeibo, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                            // onFinish only delegates, so handleResponse is the one place a
                            // completed reply is processed.
                            handleResponse(jsonWeibo, responseInfo);
                        }
                    });
        } else {
            // Without a valid session or Weibo id no request is made; a load already shown as
            // running is ended as a refresh with the empty flag set, and updateBindingView shows
            // the bind layout in this state.
            if (isLoading()) {
                notifyLaunchDataCompleted(true, true);
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs, so views looked up from then on come
        // from this layout.
        super.setContentView(getLayoutId());
        super.onCreate(savedInstanceState);

        // Inline mode is read from the launching intent; updateNavigationBar then hides the
        // navigation include.
        isInline = getIntent().getBooleanExtra("extra_is_inline", false);
        
        // 注册事件
        userListAdapter.actionClickListener = itemClickListener;
        
        // When R.id.no_item_layout is absent from the layout, no bind button is wired and
        // updateBindingView does nothing.
        emptyLayout = findViewById(R.id.no_item_layout);
        if (emptyLayout != null) {
            // Hidden at start; updateBindingView in onResume decides whether it shows.
            emptyLayout.setVisibility(View.GONE);
            emptyButton = (Button) emptyLayout.findViewById(R.id.empty_button);
            emptyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // The empty layout's button starts binding, wrapped by the click tracing enter
                    // and exit calls.
                    bindWeiboAccount();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }
    
    /**
     * 更新导航条
     */
    private void updateNavigationBar() {
        // Inline mode hides the whole navigation include; otherwise the right button is hidden but
        // keeps its space, and the title is set.
        if (isInline) {
            findViewById(R.id.include_nav).setVisibility(View.GONE);
        } else {
            getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
            getNavigationBarHelper().titleText.setText(R.string.text_add_weibo_friend);
            getNavigationBarHelper().update();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        updateNavigationBar();
        
        ((WeiboUserListAdapter) userListAdapter).setCurrentUser(getCurrentUser());
        getListView().invalidateViews();

        updateBindingView();
    }

    protected void updateBindingView() {
        // 检测是否存在绑定微博，如果不存在则显示去绑定的布局
        if (emptyLayout != null) {
            // Shows the bind layout when the Weibo session is invalid or no Weibo id is stored,
            // which is the same test bindWeiboAccount uses to decide whether to authorize.
            if (!WeiboConnect.isSessionValid(this, getCurrentUser().uid) || getCurrentUser().sinaWeiboId <= 0) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }
    
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // The bean comes from the view's R.id.tag_bean tag; a view without one, or a contact
            // already flagged mIsRMTFriend, is ignored.
            WeiboUserAdapterBean bean = (WeiboUserAdapterBean) v.getTag(R.id.tag_bean);
            // 点击某一微博好友
            if (bean != null) {
                // 过滤人脉好友
                if (!bean.mIsRMTFriend) {
                    // 邀请人脉用户
                    if (bean.mIsRMTUser) {
                        // These tags are the inputs that the shared addContactClickListener
                        // receives on the view; the account tag is cleared and the notification
                        // tag is set to false.
                        v.setTag(R.id.tag_user_uid, bean.mUid);
                        v.setTag(R.id.tag_user_serverid, bean.mServerId);
                        v.setTag(R.id.tag_user_account, null);

                        v.setTag(R.id.tag_notification, false);

                        // bean is not final, so the two Runnables below need this final copy.
                        final WeiboUserAdapterBean bean2 = bean;

                        // The start callback marks the invite as sent and records the uid on the
                        // current user before redrawing; the failure callback undoes both.
                        v.setTag(R.id.tag_callback_start, new Runnable() {
                            @Override
                            public void run() {
                                // 处理添加人脉邀请
                                bean2.mIsRMTUserInviteSent = true;
                                // 添加邀请人脉ID
                                getCurrentUser().addInvitedUid(bean2.mUid);

                                getListView().invalidateViews();
                            }
                        });
                        v.setTag(R.id.tag_callback_failure, new Runnable() {
                            @Override
                            public void run() {
                                bean2.mIsRMTUserInviteSent = false;
                                // 清除邀请人脉ID
                                getCurrentUser().removeInvitedUid(bean2.mUid);

                                getListView().invalidateViews();
                            }
                        });

                        // The view, now carrying the tags and callbacks, is handed to the shared
                        // add-contact listener.
                        getActivityHelper().addContactClickListener.onClick(v);

                        AnalyticsTracker.trackEvent(getMainActivity(), "SC_Weibo_Add_v1635", "搜人脉_微博好友_点击加为人脉");
                    } else {
                        // 邀请微博好友
                        inviteWeiboFriend(bean);
                    }
                }
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };
    
    /**
     * 邀请微博好友
     * 
     * @param bean
     */
    private void inviteWeiboFriend(final WeiboUserAdapterBean bean) {
        // 处理微博好友邀请
        bean.mIsThirdPartUserInviteSent = true;
        // The row shows the invite as sent before any network call; later branches set it back to
        // false on failure.
        getListView().invalidateViews();

        // 判断微博API是否可用
        final long currentUserUid = getCurrentUser().uid;
        // Only the session is checked here, not the stored Weibo id; with no valid session the
        // optimistic mark is undone at once.
        if (WeiboConnect.isSessionValid(this, currentUserUid)) {
            AnalyticsTracker.trackEvent(this, "InviteFriends", "添加人脉邀请微博好友");
            
            // A share link is fetched first, with mHandler passed along, and its callback runs the
            // comment request.
            StatisticsUtils.requestShareLink(getActivityHelper(), "invite", "sina", currentUserUid, "sinaweibo", new StatisticsUtils.LinkCallback() {
                @Override
                public void geted(String link) {
                    // 评论
                    WeiboParameters requestParams = new WeiboParameters(WeiboConnect.WEIBO_KEY);
                    // The invite is posted as a comment on the friend's latest status,
                    // mLatestWeiboStatusId, with the link built into the text.
                    requestParams.put("comment", buildInviteText(link));
                    requestParams.put("id", String.valueOf(bean.mLatestWeiboStatusId));
                    WeiboConnect.shareCreateComment(PeopleFromWeiboListActivity.this, requestParams, new RequestListener() {
                        
                        @Override
                        public void onComplete(String body) {
                            try {
                                // An empty body, a missing user id or a parse error leaves the
                                // optimistic mark as it is.
                                if (StringUtils.isNotEmpty(body)) {
                                    JSONObject bodyObject = NBSJSONObjectInstrumentation.init(body);
                                    JSONObject userObject = JSONUtils.getJSONObject(bodyObject, "user", JSONUtils.EMPTY_JSONOBJECT);
                                    // -1 marks a missing id; only a positive id caches the body
                                    // and posts the sent flag again.
                                    final long commentendWeiboUid = JSONUtils.getLong(userObject, "id", -1L);
                                    if (commentendWeiboUid > 0) {
                                        // 缓存评论到对方微博上的信息
                                        getAppService().putCache("/.icon/weibo/" + commentendWeiboUid + "-comment", body.getBytes("utf-8"));
                                        
                                        mHandler.post(new Runnable() {
                                            
                                            @Override
                                            public void run() {
                                                // 处理微博好友邀请
                                                bean.mIsThirdPartUserInviteSent = true;
                                                getListView().invalidateViews();
                                            }
                                        });
                                    }
                                }
                            } catch (Exception ex) {
                                LogUtils.printStackTrace(ex);
                            }
                        }
                        
                        @Override
                        public void onWeiboException(WeiboException e) {
                            // Any Weibo error reverts the sent mark on mHandler's thread.
                            mHandler.post(new Runnable() {
                                
                                @Override
                                public void run() {
                                    bean.mIsThirdPartUserInviteSent = false;
                                    getListView().invalidateViews();
                                }
                            });
                            // 如果session过期,则清除绑定微博
                            try {
                                // The exception message is parsed as JSON for error_code,
                                // defaulting to 0; codes 21314 through 21327 clear this user's
                                // stored Weibo login, and a message that is not JSON is ignored.
                                int errorCode = JSONUtils.getInt(NBSJSONObjectInstrumentation.init(e.getMessage()), "error_code", 0);
                                if (errorCode >= 21314 && errorCode <= 21327) {
                                    WeiboConnect.clear(getMainActivity(), getCurrentUser().uid);
                                }
                            } catch (JSONException e1) {
                            }
                        }
                    });
                }
            }, mHandler);
        } else {
            bean.mIsThirdPartUserInviteSent = false;
            getListView().invalidateViews();
        }
    }
    
    /**
     * 创建邀请文本
     * 
     * @param shortUrl
     * @return
     */
    public String buildInviteText(String shortUrl) {
        // Sender text: the Chinese and English names joined directly, then department and job,
        // each separated by a space.
        String oText = getCurrentUser().chineseName + getCurrentUser().englishName + " " + getCurrentUser().department + " " + getCurrentUser().job;
        String fText = " 邀请你使用神行汇。神行汇可以助你拓展人脉，获取商机，达成交易，下载地址：" + shortUrl;

        final int limit = 140;
        // Room left for the sender text after the fixed tail, within a 140-character total.
        int textLimit = limit - fText.length();
        // Keeps at most textLimit - 1 characters and adds an ellipsis only when the text is cut,
        // so the result stays within 140; for example, a 20-character link makes fText 57
        // characters and textLimit 83, so a 90-character sender text is cut to 82 characters plus
        // the ellipsis, 140 in all.
        String dtext = oText.substring(0, Math.min(oText.length(), textLimit - 1));
        dtext = (oText.length() > textLimit - 1 ? (dtext + "…") : dtext) + fText;
        
        return dtext;
    }
}
