/*
 * Builds the "Me" tab screen: it shows the current user's profile, membership, verification
 * badges, counters and third-party account bindings, and it routes taps to the matching feature
 * screens. onCreate injects the views, wires the listeners in setupViews and renders from the
 * cached user. onResume redraws the badges and counts, asks the server for fresh user info through
 * userInfoCallback, and consumes any pending WeChat auth code. The Weibo, WeChat, QQ and LinkedIn
 * bindings share one pattern: an unbound account starts that platform's login, and a bound one
 * opens an action sheet to rebind or share. A successful login is sent to the app server, and the
 * "back" field of the reply selects the toast. Network callbacks return to the UI through mHandler
 * or runOnUiThread before they touch views.
 */
package com.quadavik.app.me.jiayi;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.BindAccountGetIpad_BindEmailOrPhoneActivity;
import com.quadavik.MainActivity;
import com.quadavik.MyProductsListActivity;
import com.quadavik.MySupplyDemandActivity;
import com.quadavik.MyVisitorListActivity;
import com.quadavik.NameCardListActivity;
import com.quadavik.R;
import com.quadavik.TabView5Activity;
import com.quadavik.UserSignatureNewsListActivity;
import com.quadavik.WebContentActivity;
import com.quadavik.app.me.MeIncomeActivity;
import com.quadavik.app.me.MePersonalInformationEditActivity;
import com.quadavik.app.me.WaitEvaluateListActivity;
import com.quadavik.app.me.auth.UserAuthActivity;
import com.quadavik.app.me.auth.UserAuthReviewFaildActivity;
import com.quadavik.app.me.auth.UserAuthReviewOrSuccessActivity;
import com.quadavik.app.me.qrcode.MeQRCodeCardActivity;
import com.quadavik.app.me.vip.VipInfoActivity;
import com.quadavik.app.product.MyFavoritedProductListActivity;
import com.quadavik.app.purchase.MyPurchaseListActivity;
import com.quadavik.event.UserInfoChangedEvent;
import com.quadavik.event.ActionEvent;
import com.quadavik.wxapi.WXEntryActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.event.MessageCountEvent;
import com.bellatro.client.android.image.AvatarUrls;
import com.bellatro.client.android.dialog.ActionSheetDialog;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.adapter.IdentityTypeAdapter;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.app.MyOrderActivity;
import com.bellatro.client.android.app.OrderRecepientListActivity;
import com.bellatro.client.android.app.SaleCenterActivity;
import com.bellatro.client.android.entity.connect.LinkedInConnect;
import com.bellatro.client.android.entity.connect.TencentQQConnect;
import com.bellatro.client.android.entity.connect.WeiXin;
import com.bellatro.client.android.entity.connect.WeiboConnect;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.entity.constant.MultiAppConfigInfo;
import com.bellatro.client.android.service.User;
import com.bellatro.client.android.service.ServerConfig;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.JsonCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import main.com.jiutong.order_lib.activity.shopping_cart.ShoppingCartListActivity;
import main.com.jiutong.order_lib.cart.ShoppingCartManager;

import org.json.JSONObject;

/**
 * 我模块主页面入口
 */
@NBSInstrumented
public class YiJiaMeActivity extends AbstractBaseActivity implements View.OnClickListener {

    /**
     * Snapshot of getCurrentUser(), taken in onCreate and replaced on each updateUserInfo call.
     * The bind listeners, click handlers, updateExperienceViews and updateUserCounts read it,
     * while several other spots call getCurrentUser() directly, so new code should refresh this
     * field before relying on it.
     */
    private User user;

    // V认证标识
    @ViewInject(R.id.ln_add_v)
    private LinearLayout addVLayout;
    // 会员区域
    @ViewInject(R.id.ln_members)
    private LinearLayout membersLayout;
    // 我的二维码名片
    @ViewInject(R.id.ln_qr_code)
    private LinearLayout qrCodeLayout;
    // 我名片夹
    @ViewInject(R.id.ln_business_card)
    private LinearLayout businessCardLayout;
    // 获取积分
    @ViewInject(R.id.ln_integral)
    private LinearLayout integralLayout;
    // 我的产品
    @ViewInject(R.id.ln_my_product)
    private LinearLayout myProductLayout;
    // 我的收藏
    @ViewInject(R.id.ln_my_collect)
    private LinearLayout myCollectLayout;
    // 编辑信息
    @ViewInject(R.id.ln_editor_info)
    private LinearLayout editorInfoLayout;
    // vip会员图片
    @ViewInject(R.id.img_member)
    private ImageView memberImage;
    /**
     * Remaining membership days label. updateUserInfo writes it only when user.member is above
     * zero, so for a non-member it keeps whatever text it had before.
     */
    @ViewInject(R.id.tx_member_day)
    private TextView memberDayText;
    /**
     * V badge next to the name. It is shown only when vAuth is 1, and it is hidden again with
     * INVISIBLE when the company badge is also showing.
     */
    @ViewInject(R.id.img_profile_v)
    private ImageView profileVImage;
    // 积分区域
    @ViewInject(R.id.tx_integral)
    private TextView integralText;
    /* 体验区域 */
    @ViewInject(R.id.ln_experience_100)
    private LinearLayout experience100Layout;
    /**
     * Of the three experience layouts (100, 60 and 10), updateExperienceViews makes at most one
     * visible per call, chosen from vAuth and countIdentityFields().
     */
    @ViewInject(R.id.ln_experience_60)
    private LinearLayout experience60Layout;
    @ViewInject(R.id.ln_experience_10)
    private LinearLayout experience10Layout;
    /**
     * The image views from here down to experience10_2Image get their widths scaled to the screen
     * in updateExperienceViews; their heights stay as the layout sets them.
     */
    @ViewInject(R.id.img_experience_100)
    private ImageView experience100Image;
    @ViewInject(R.id.img_experience_60)
    private ImageView experience60Image;
    @ViewInject(R.id.img_experience_background)
    private ImageView experienceBackgroundImage;
    @ViewInject(R.id.img_experience_10_back)
    private ImageView experience10BackImage;
    @ViewInject(R.id.img_experience_10_50)
    private ImageView experience10_50Image;
    @ViewInject(R.id.img_experience_10_1)
    private ImageView experience10_1Image;
    @ViewInject(R.id.img_experience_10_2)
    private ImageView experience10_2Image;
    // 我的访客
    @ViewInject(R.id.my_visitor)
    private View visitorView;
    // 我的动态
    @ViewInject(R.id.ln_my_dynamic)
    private View myDynamicView;
    // 我的访客红点显示
    @ViewInject(R.id.my_visitor_red)
    private View visitorRedView;
    // 卖家中心计数
    @ViewInject(R.id.text_order_center_number_pointer)
    private TextView saleCenterPointerText;
    // 我的订单计数
    @ViewInject(R.id.text_my_order_number_pointer)
    private TextView myOrderPointerText;
    /**
     * Income row. Its tap goes through onClick to MeIncomeActivity, and incomeText below shows the
     * formatted amount written by updateUserCounts.
     */
    @ViewInject(R.id.ln_me_income)
    private View incomeView;
    @ViewInject(R.id.text_me_income)
    private TextView incomeText;
    /**
     * My-purchase row, shown only when the current app id is above zero (see setupViews). Its
     * badge count comes from the message centre's purchase count, not from the user object.
     */
    @ViewInject(R.id.ln_my_purchase)
    private View myPurchaseView;
    // 我的采购计数
    @ViewInject(R.id.text_my_purchase_number_pointer)
    private TextView myPurchasePointerText;
    // 企业认证标志
    @ViewInject(R.id.image_company_auth)
    private ImageView companyAuthImage;
    /**
     * Eight grid icons. When the app id is above zero, setupViews gives each one a transparent
     * placeholder and loads its URL from MultiAppConfigInfo.MeGridIcons; otherwise they are left
     * untouched.
     */
    @ViewInject(R.id.me_grid_icon_1)
    private SimpleDraweeView gridIcon1;
    @ViewInject(R.id.me_grid_icon_2)
    private SimpleDraweeView gridIcon2;
    @ViewInject(R.id.me_grid_icon_3)
    private SimpleDraweeView gridIcon3;
    @ViewInject(R.id.me_grid_icon_4)
    private SimpleDraweeView gridIcon4;
    @ViewInject(R.id.me_grid_icon_5)
    private SimpleDraweeView gridIcon5;
    @ViewInject(R.id.me_grid_icon_6)
    private SimpleDraweeView gridIcon6;
    @ViewInject(R.id.me_grid_icon_7)
    private SimpleDraweeView gridIcon7;
    @ViewInject(R.id.me_grid_icon_8)
    private SimpleDraweeView gridIcon8;

    /**
     * 购物车快捷按钮
     */
    private final View.OnClickListener shoppingCartListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each click handler in this class wraps its body between onClickEventEnter and
            // onClickEventExit, so an early return added inside a handler would leave the pair
            // unbalanced.
            NBSEventTraceEngine.onClickEventEnter(v, this);
            AnalyticsTracker.onEvent(getMainActivity(), "Me_ShoppingCartClick_V180", "我_点击左上角购物车");
            // The cart list is started with the hosting parent activity from getMainActivity() as
            // its context.
            startActivity(new Intent(getMainActivity(), ShoppingCartListActivity.class));
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * 设置按钮
     */
    private final View.OnClickListener settingsListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // One tap logs two analytics events under different event ids, and both are sent
            // before the settings screen starts.
            AnalyticsTracker.onEvent(getMainActivity(), "ClickSettings", "设置点击");
            AnalyticsTracker.onEvent(getMainActivity(), "Me_SetupClick_v1635", "我_点击设置");
            startActivity(new Intent(getMainActivity(), TabView5Activity.class));
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Receives the result of the refreshUserInfo call made in onResume. This JsonCallback also
     * acts as a Runnable: onResult and onComplete each post the object itself to mHandler, so
     * run() redraws the screen on the handler's thread instead of wherever the callback was
     * invoked.
     */
    private final ServiceCallback<JSONObject> userInfoCallback = new JsonCallback() {

        public void onResult(JSONObject response, ServiceCallback.ResponseInfo info) throws Exception {
            // 发送用户信息变化通知
            EventBus.getDefault().post(new UserInfoChangedEvent());
            mHandler.post(this);
        }

        @Override
        public void onComplete() {
            mHandler.post(this);
        }

        @Override
        public void onFinish(Object response, ServiceCallback.ResponseInfo info) throws Exception {
            // onFinish casts the raw response and passes it to onResult, so both entry points
            // share one path. A response that is not a JSONObject fails the cast with
            // ClassCastException; the other callbacks in this class follow the same pattern.
            onResult((JSONObject) response, info);
        }

        @Override
        public void run() {
            // The order matters. updateUserInfo first reloads the user field from
            // getCurrentUser(), and the later steps read that refreshed data.
            // refreshUserCityIfEmpty may start another request, and that request's success only
            // refreshes user info without a callback.
            updateUserInfo();
            // 城市信息为空时需要重新请求用户数据
            refreshUserCityIfEmpty();
            // 更新各项数量角标
            updateTipCounts();
            // 更新显示各个用户对应数据
            updateUserCounts();
        }

    };

    /**
     * 微博绑定按钮监听器
     */
    final View.OnClickListener weiboBindListener = new View.OnClickListener() {

        // Each bind attempt logs two events, creates a fresh SsoHandler in mSsoHandler and
        // authorizes through it, using the auth settings from getWeiboAuth(); the listener below
        // receives the outcome.
        void bind() {
            AnalyticsTracker.onEvent(getMainActivity(), "BindingOtherAccount", "绑定微博");
            AnalyticsTracker.onEvent(getMainActivity(), "Me_BindingWeibo_v1635", "我_点击绑定微博");
            mSsoHandler = new SsoHandler(YiJiaMeActivity.this, getWeiboAuth());
            mSsoHandler.authorize(new WeiboAuthListener() {

                @Override
                public void onCancel() {
                }

                @Override
                public void onComplete(Bundle values) {
                    String expiresIn = null;
                    long uid = 0;
                    // Each value is read only when its key is present, so a missing token or
                    // expiry becomes null and a missing uid becomes the string "0", parsed to uid
                    // 0. Long.valueOf throws NumberFormatException for a uid that is present but
                    // not numeric.
                    String token = values.containsKey("access_token") ? values.getString("access_token") : null;
                    expiresIn = values.containsKey("expires_in") ? values.getString("expires_in") : null;
                    uid = Long.valueOf(values.containsKey("uid") ? values.getString("uid") : "0");

                    // The token, uid and expiry are written to WeiboConnect's static fields before
                    // the validity check, so they are overwritten even when the check below
                    // rejects them.
                    WeiboConnect.mAccessToken = token;
                    WeiboConnect.mWeiboUid = uid;
                    WeiboConnect.setExpiresIn(expiresIn);
                    // Only a non-empty token with a positive uid continues. Otherwise the callback
                    // ends with nothing persisted through keepAccessToken, no toast and no redraw.
                    if (StringUtils.isNotEmpty(WeiboConnect.mAccessToken) && uid > 0) {
                        WeiboConnect.keepAccessToken(getApplicationContext(), getCurrentUser().uid);
                        // 綁定微博账号
                        if (user.sinaWeiboId != uid) {
                            user.sinaWeiboId = uid;
                            getAppService().bindSinaWeibo(user.sinaWeiboId, weiboBindCallback);
                        } else {
                            updateUserInfo();
                            Toast.makeText(getMainActivity(), R.string.text_bind_successful, Toast.LENGTH_SHORT).show();
                            getActivityHelper().showShareAppPrompt("user", "sina");
                        }

                        // This runs in both branches, right after the bind request has been
                        // started, so the profile sync and the bind request proceed independently;
                        // the sync's Runnable redraws user info when it finishes.
                        getActivityHelper().syncWeiboUserInfo(new Runnable() {

                            @Override
                            public void run() {
                                // 更新用户信息
                                updateUserInfo();
                            }
                        });
                    }
                }

                @Override
                public void onWeiboException(WeiboException e) {
                    // Authorization errors only toast and log the stack trace; neither
                    // WeiboConnect nor user is changed in this path.
                    Toast.makeText(getMainActivity(), R.string.error_sina_weibo_login_fail_please_try_again,
                            Toast.LENGTH_SHORT).show();
                    LogUtils.printStackTrace(e);
                }
            });
        }

        void share() {
            getActivityHelper().shareApp(false, "user", "sina");
        }

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // A sinaWeiboId of zero or less counts as unbound and goes straight to bind(). A bound
            // account gets an action sheet instead, where item 0 rebinds and item 1 shares,
            // matching the order of the items array.
            if (user.sinaWeiboId <= 0) {
                bind();
            } else {
                String[] items = {
                        getString(R.string.text_take_rebind), getString(R.string.text_share_to_sina_weibo)
                };
                ActionSheetDialog actionSheet = new ActionSheetDialog(getMainActivity());
                actionSheet.setTitle(R.string.text_sinaweibo);
                actionSheet.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                bind();
                                break;
                            case 1:
                                share();
                                break;
                            case 2:
                                dialog.dismiss();
                                break;
                        }
                    }
                });
                actionSheet.show();
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /***
     * 微博绑定回调
     */
    final ServiceCallback<JSONObject> weiboBindCallback = new JsonCallback() {
        // resultCode and bound are fields shared between the callback methods and resultRunnable.
        // onStart sets bound, onResult sets resultCode, and resultRunnable reads both on the UI
        // thread. One callback object therefore holds the state of only one request at a time.
        private int resultCode;
        private boolean bound;
        private Runnable resultRunnable = new Runnable() {

            @Override
            public void run() {
                // Back 1 redraws and toasts success, and adds a share prompt when binding. Back -2
                // while binding toasts the already-bound message. Any other code toasts bind or
                // unbind failure according to the bound flag. A missing Result object or back key
                // yields -1, which takes the failure path.
                if (resultCode == 1) {
                    updateUserInfo();
                    Toast.makeText(getMainActivity(), bound ? R.string.text_bind_successful
                            : R.string.text_un_bind_successful, Toast.LENGTH_SHORT).show();
                    if (bound) {
                        getActivityHelper().showShareAppPrompt("user", "sina");
                    }
                } else {
                    Toast.makeText(
                            getMainActivity(),
                            bound ? (resultCode == -2 ? R.string.error_weibo_account_is_binded
                                    : R.string.text_bind_failure) : R.string.text_un_bind_failure, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        };

        @Override
        public void onStart() {
            // bound is derived from the local id when the request starts. bind() sets
            // user.sinaWeiboId to the new uid before calling bindSinaWeibo, so a positive id marks
            // this request as a bind, and zero or less is treated as an unbind.
            bound = user.sinaWeiboId > 0;
            if (bound) {
                getActivityHelper().showLoading(R.string.text_binding_sinaweibo);
            } else {
                getActivityHelper().showLoading(R.string.text_un_binding_sinaweibo);
            }
        }

        public void onResult(JSONObject response, ServiceCallback.ResponseInfo info) throws Exception {
            // The loading indicator is dismissed from the callback before the result is parsed;
            // the toast work is then handed to runOnUiThread.
            getActivityHelper().dismissLoading();
            JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
            resultCode = JSONUtils.getInt(result, "back", -1);
            runOnUiThread(resultRunnable);
        }

        @Override
        public void onError(Exception e) {
            // Errors go only to showError. resultRunnable does not run, so no toast and no redraw
            // follow.
            getActivityHelper().showError(e);
        }

        @Override
        public void onFinish(Object response, ServiceCallback.ResponseInfo info) throws Exception {
            onResult((JSONObject) response, info);
        }

    };

    /**
     * Header block around the avatar. setupViews makes this activity its click listener, so taps
     * on it are handled in onClick.
     */
    @ViewInject(R.id.re_baseinfo_layout)
    private View baseInfoLayout;

    @ViewInject(R.id.user_icon)
    private SimpleDraweeView userIcon;

    /**
     * Hint layer on the avatar, visible only while user.avatar is empty.
     */
    @ViewInject(R.id.text_avatar_layer_tips)
    private TextView avatarTipsText;

    @ViewInject(R.id.ic_member_vip)
    private ImageView memberVipImage;

    @ViewInject(R.id.text_user_name)
    private TextView userNameText;

    @ViewInject(R.id.text_user_company)
    private TextView companyText;

    @ViewInject(R.id.text_user_job)
    private TextView jobText;

    @ViewInject(R.id.tx_identity)
    private TextView identityText;

    @ViewInject(R.id.text_user_city_industry)
    private TextView cityIndustryText;

    @ViewInject(R.id.text_me_dynamic_count)
    private TextView dynamicCountText;

    @ViewInject(R.id.text_me_contacts_count)
    private TextView contactsCountText;

    @ViewInject(R.id.text_me_product_count)
    private TextView productCountText;

    /**
     * Shown only when the app id is 0. Its count badge is waitEvaluateText, which updateTipCounts
     * keeps in sync.
     */
    @ViewInject(R.id.ln_wait_evaluate_layout)
    private View waitEvaluateLayout;

    @ViewInject(R.id.text_wait_evaluate_number)
    private TextView waitEvaluateText;

    @ViewInject(R.id.ln_buy_sell)
    private LinearLayout buySellLayout;

    @ViewInject(R.id.relayout_my_order)
    private RelativeLayout myOrderLayout;

    @ViewInject(R.id.relayout_sale_center)
    private RelativeLayout saleCenterLayout;

    @ViewInject(R.id.ln_receive_addreess)
    private LinearLayout receiveAddressLayout;

    /**
     * Each platform has an icon and a label. In updateUserInfo the icon background switches
     * between its on and off drawables, and the label switches between black and gray.
     */
    @ViewInject(R.id.img_bind_wechat)
    private ImageView wechatBindImage;
    @ViewInject(R.id.tx_bind_wechat)
    private TextView wechatBindText;

    @ViewInject(R.id.img_bind_qq)
    private ImageView qqBindImage;
    @ViewInject(R.id.tx_bind_qq)
    private TextView qqBindText;

    @ViewInject(R.id.img_bind_weibo)
    private ImageView weiboBindImage;
    @ViewInject(R.id.tx_bind_weibo)
    private TextView weiboBindText;

    @ViewInject(R.id.img_bind_linkedin)
    private ImageView linkedinBindImage;

    @ViewInject(R.id.tx_bind_linkedin)
    private TextView linkedinBindText;

    @ViewInject(R.id.img_bind_phone)
    private ImageView phoneBindImage;
    @ViewInject(R.id.tx_bind_phone)
    private TextView phoneBindText;

    @ViewInject(R.id.img_bind_email)
    private ImageView emailBindImage;
    @ViewInject(R.id.tx_bind_email)
    private TextView emailBindText;

    /**
     * At most one of the phone, email and LinkedIn rows is visible at a time. updateUserInfo
     * chooses it by which verification is still missing.
     */
    @ViewInject(R.id.ln_bind_phone)
    private View phoneBindLayout;

    @ViewInject(R.id.ln_bind_email)
    private View emailBindLayout;

    @ViewInject(R.id.ln_bind_linkedin)
    private View linkedinBindLayout;

    /*
     * 微信绑定按钮监听器
     */
    private final View.OnClickListener wechatBindListener = new View.OnClickListener() {

        // Starts WeChat OAuth with the snsapi_userinfo scope. The answer is not handled in this
        // listener; checkWeChatAuth, called from onResume, reads the auth code from
        // WXEntryActivity.authCode.
        void bind() {
            AnalyticsTracker.onEvent(getMainActivity(), "BindingOtherAccount", "绑定微信");
            AnalyticsTracker.onEvent(getMainActivity(), "Me_BindingWeChat_v1635", "我_点击绑定微信");
            IWXAPI weiXinApi = WeiXin.getInstance(getMainActivity()).iwxapi;
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The state is a fresh string for each request, built from the current time. It is
            // kept in the static BIND_STATE and also sent in the request; a request made at 1000
            // ms gets bind_state_1000.
            WeiXin.StateConstant.BIND_STATE = "bind_state_" + System.currentTimeMillis();
            req.state = WeiXin.StateConstant.BIND_STATE;
            // A false return from sendReq is reported as the app not being installed, which is the
            // only failure shown to the user in this method.
            boolean isSendAuthSuccess = weiXinApi.sendReq(req);
            if (!isSendAuthSuccess) {
                Toast.makeText(getMainActivity(), "未安装该应用", Toast.LENGTH_SHORT).show();
            }
            LogUtils.v("rmt_weixin", "微信注册登录调用：sendReq = " + isSendAuthSuccess);
        }

        void share() {
            getThirdPartShareTools().shareAppToWechat("tabme", false);
        }

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // An empty weChatOpenId means unbound and goes straight to bind(). Otherwise the sheet
            // offers rebind (item 0) or sharing to WeChat (item 1).
            if (StringUtils.isEmpty(user.weChatOpenId)) {
                bind();
            } else {
                String[] items = {
                        getString(R.string.text_take_rebind), getString(R.string.text_share_to_wechat_sence)
                };
                ActionSheetDialog actionSheet = new ActionSheetDialog(getMainActivity());
                actionSheet.setTitle(R.string.text_wechat);

                actionSheet.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                bind();
                                break;
                            case 1:
                                share();
                                break;
                            case 2:
                                dialog.dismiss();
                                break;
                        }
                    }
                });
                actionSheet.show();
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /*
     * 领英网绑定按钮监听器
     */
    private final View.OnClickListener linkedinBindListener = new View.OnClickListener() {

        // Starts the LinkedIn login with request code 207. onActivityResult matches that code and,
        // on RESULT_OK, switches the icon and label to the bound look.
        void bind() {
            AnalyticsTracker.onEvent(getMainActivity(), "BindingOtherAccount", "绑定LinkedIn");
            AnalyticsTracker.onEvent(getMainActivity(), "Me_BindingLinkedin_v1635", "我_点击绑定Linkedin");
            LinkedInConnect.startLinkedInLogin(getMainActivity(), 207);
        }

        void share() {
            // Sharing needs a valid stored token for the current uid; when the token check fails,
            // the tap does nothing and shows no message.
            if (LinkedInConnect.isTokenValidate(getMainActivity(), getCurrentUser().uid)) {
                getThirdPartShareTools().shareBizbookToLinkedIn("tabme", "srmt", "lin");
            }
        }

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Unlike the other bind listeners, this one reads getCurrentUser() instead of the
            // cached user field. An empty linkedInId means unbound.
            if (StringUtils.isEmpty(getCurrentUser().linkedInId)) {
                bind();
            } else {
                String[] items = {
                        getString(R.string.text_take_rebind), getString(R.string.text_share_to_linkedin)
                };
                ActionSheetDialog actionSheet = new ActionSheetDialog(getMainActivity());
                actionSheet.setTitle(R.string.text_linkedin);

                actionSheet.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                bind();
                                break;
                            case 1:
                                share();
                                break;
                            case 2:
                                dialog.dismiss();
                                break;
                        }
                    }
                });
                actionSheet.show();
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * 绑定手机邮箱
     *
     * @param view
     */
    @OnClick({R.id.img_bind_phone, R.id.img_bind_email})
    public void bindPhoneOrEmailClick(View view) {
        int viewId = view.getId();

        // A non-empty phone number opens the change-phone dialog with the current number, and an
        // empty one opens the bind screen with extra_Type 1. The email branch below mirrors this
        // with extra_Type 0.
        if (viewId == R.id.img_bind_phone) {
            // 点击绑定手机或更改手机号码

            if (StringUtils.isNotEmpty(user.mobilePhone)) {
                // 点击更改
                getActivityHelper().showChangePhoneDialog(user.mobilePhone);
            } else {
                Intent intent = new Intent(this, BindAccountGetIpad_BindEmailOrPhoneActivity.class);
                intent.putExtra("extra_Type", 1);
                startActivity(intent);
            }

        } else if (viewId == R.id.img_bind_email) {
            // 点击绑定邮箱或更改邮箱
            if (StringUtils.isNotEmpty(user.emailAddress)) {
                // 点击更改
                getActivityHelper().showChangeEmailDialog(user.emailAddress);
            } else {
                Intent intent = new Intent(this, BindAccountGetIpad_BindEmailOrPhoneActivity.class);
                intent.putExtra("extra_Type", 0);
                startActivity(intent);
            }

        }
    }

    /**
     * 更新各项数量角标
     */
    private void updateTipCounts() {
        // Each badge follows one rule: its text is the count, and it is VISIBLE only when the
        // count is above zero, so 0 or a negative count hides it. For example, a waitEvaluateCount
        // of 3 shows "3", and 0 leaves the badge GONE.
        waitEvaluateText.setText(String.valueOf(getCurrentUser().waitEvaluateCount));
        waitEvaluateText.setVisibility(getCurrentUser().waitEvaluateCount > 0 ? View.VISIBLE : View.GONE);

        saleCenterPointerText.setText(String.valueOf(getCurrentUser().saleCenterListCount));
        saleCenterPointerText.setVisibility(getCurrentUser().saleCenterListCount > 0 ? View.VISIBLE : View.GONE);

        myOrderPointerText.setText(String.valueOf(getCurrentUser().myOrderListCount));
        myOrderPointerText.setVisibility(getCurrentUser().myOrderListCount > 0 ? View.VISIBLE : View.GONE);
        // The cart badge sits in the navigation bar, not in this layout. Its count comes from
        // ShoppingCartManager, read once for the text and again for the visibility.
        getNavigationBarHelper().cartCountText.setText(String.valueOf(ShoppingCartManager.getCount()));
        getNavigationBarHelper().cartCountText.setVisibility(ShoppingCartManager.getCount() > 0 ? View.VISIBLE : View.GONE);

        // The purchase badge is null-checked before use. Its value is the unread purchase count
        // from the message centre, not a field of the user.
        if (myPurchasePointerText != null) {
            int unreadCount = getMessageCentre().getPurchaseCount();
            myPurchasePointerText.setText(String.valueOf(unreadCount));
            myPurchasePointerText.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 点击QQ绑定图片
     */
    private final View.OnClickListener qqBindListener = new View.OnClickListener() {

        // Shows a loading indicator, then starts the QQ login through fixCodeLoginTencent with a
        // comma-separated permission scope. Cancel and success both dismiss the indicator.
        void bind() {
            AnalyticsTracker.onEvent(getMainActivity(), "BindingOtherAccount", "绑定QQ");
            AnalyticsTracker.onEvent(getMainActivity(), "Me_BindingQQ_v1635", "我_点击绑定QQ");
            getActivityHelper().showLoading(R.string.text_loading);
            fixCodeLoginTencent(
                    getMainActivity(),
                    "get_user_info,get_simple_userinfo,add_share,add_topic,add_one_blog,list_album,upload_pic,list_photo,add_album,check_page_fans",
                    new IUiListener() {

                        @Override
                        public void onCancel() {
                            getActivityHelper().dismissLoading();
                        }

                        @Override
                        public void onComplete(Object response) {
                            getActivityHelper().dismissLoading();
                            try {
                                // The login response is parsed as JSON. getString throws if
                                // access_token, openid or expires_in is missing, and the catch
                                // below only logs, so a partial response stops before commit and
                                // bindQQAccount.
                                JSONObject json = NBSJSONObjectInstrumentation.init(response.toString());
                                TencentQQConnect.mAccessToken = json.getString("access_token");
                                TencentQQConnect.mOpenId = json.getString("openid");
                                TencentQQConnect.setExpiresIn(json.getString("expires_in"));
                                // The token is committed for the current uid before the bind
                                // request, so it stays stored even if the server later rejects the
                                // bind.
                                TencentQQConnect.commit(getMainActivity(), getCurrentUser().uid);
                                // 绑定QQ
                                bindQQAccount();
                            } catch (Exception ex) {
                                LogUtils.printStackTrace(ex);
                            }
                        }

                        @Override
                        public void onError(UiError e) {
                            Toast.makeText(getMainActivity(), e.errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    });
        }

        void share() {
            AnalyticsTracker.onEvent(getMainActivity(), "ShareBizbook", "分享神行汇到QQ");
            // Shares the profile to Qzone with a null listener, so the outcome of the share is not
            // reported here.
            getThirdPartShareTools().shareProfileToQzone("tabme", (IUiListener) null);
        }

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // An empty qqOpenId means unbound and goes straight to bind(). Otherwise the sheet
            // offers rebind (item 0) or sharing to QQ (item 1).
            if (StringUtils.isEmpty(user.qqOpenId)) {
                bind();
            } else {
                String[] items = {
                        getString(R.string.text_take_rebind), getString(R.string.text_share_to_tencent_qq)
                };
                ActionSheetDialog actionSheet = new ActionSheetDialog(getMainActivity());
                actionSheet.setTitle(R.string.text_tencent_qq);
                actionSheet.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                bind();
                                break;
                            case 1:
                                share();
                                break;
                            case 2:
                                dialog.dismiss();
                                break;
                        }
                    }
                });
                actionSheet.show();
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * 绑定QQ
     */
    private final void bindQQAccount() {
        // successRunnable lights the QQ icon, toasts success and offers the share dialog. It runs
        // directly when the open id is unchanged, and it is posted to mHandler after a successful
        // server bind.
        final Runnable successRunnable = new Runnable() {

            @Override
            public void run() {
                qqBindImage.setBackgroundResource(R.drawable.me_ic_qq_bind_on);
                Toast.makeText(getMainActivity(), R.string.text_bind_successful, Toast.LENGTH_SHORT).show();
                showShareDialog();
            }
        };
        // 已绑定相同的QQ，不需要重复进行绑定操作
        if (TencentQQConnect.mOpenId.equals(getCurrentUser().qqOpenId)) {
            getCurrentUser().qqOpenId = TencentQQConnect.mOpenId;
            successRunnable.run();
        } else {
            getActivityHelper().showLoading(R.string.text_binding_tencent_qq);
            // 绑定QQ操作
            getAppService().bindTencentQQ(TencentQQConnect.mOpenId, new JsonCallback() {

                // resultCode starts at -1 and is overwritten in onResult before either runnable is
                // posted. failRunnable reads it to show the already-bound message for -2 and the
                // generic failure text for any other value.
                int resultCode = -1;

                private final Runnable failRunnable = new Runnable() {

                    @Override
                    public void run() {
                        String message = resultCode == -2 ? getString(R.string.error_qq_account_is_binded)
                                : getString(R.string.text_bind_failure);
                        Toast.makeText(getMainActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                };

                public void onResult(JSONObject response, ServiceCallback.ResponseInfo info) throws Exception {
                    getActivityHelper().dismissLoading();
                    JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
                    resultCode = JSONUtils.getInt(result, "back", -1);
                    if (resultCode == 1) {
                        // The new open id is written to the current user only on back 1, before
                        // the success runnable is posted, so a later tap sees the account as
                        // bound.
                        getCurrentUser().qqOpenId = TencentQQConnect.mOpenId;
                        mHandler.post(successRunnable);
                    } else {
                        mHandler.post(failRunnable);
                    }
                }

                @Override
                public void onError(Exception e) {
                    getActivityHelper().showError(e);
                }

                @Override
                public void onFinish(Object response, ServiceCallback.ResponseInfo info) throws Exception {
                    onResult((JSONObject) response, info);
                }
            });
        }
    }

    /**
     * 绑定后显示分享对话框
     */
    private final void showShareDialog() {
        // The dialog is built as not cancelable. Its positive button dismisses it, then logs the
        // same analytics event as the QQ share item and shares the profile to Qzone.
        new MessageDialogBuilder(getMainActivity()).setMessage(R.string.text_share_this_app)
                .setPositiveButton(R.string.text_share, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AnalyticsTracker.onEvent(getMainActivity(), "ShareBizbook", "分享神行汇到QQ");
                        getThirdPartShareTools().shareProfileToQzone("tabme", (IUiListener) null);
                    }
                }).setCancelable(false).show();
    }

    /**
     * 显示已绑定图标
     */
    private final void showWeChatBoundIcon() {
        // Posts the icon change to mHandler so the method can be called from network callbacks,
        // such as those in checkWeChatAuth.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                wechatBindImage.setBackgroundResource(R.drawable.me_ic_wechat_bind_on);
            }
        });
    }

    /**
     * 用户城市信息为空时请求补全，成功后刷新用户信息
     */
    private void refreshUserCityIfEmpty() {
        // Only an empty city starts the update request. On back 1, user info is refreshed with a
        // null callback, so that refresh does not itself redraw this screen.
        if (StringUtils.isEmpty(getCurrentUser().city)) {
            getAppService().updateUserCity(new JsonCallback() {

                public void onResult(JSONObject response, ServiceCallback.ResponseInfo info) throws Exception {
                    JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
                    int back = JSONUtils.getInt(result, "back", -1);
                    if (back == 1) {
                        // 成功后刷新用户信息
                        getAppService().refreshUserInfo((ServiceCallback) null);
                    }
                }

                @Override
                public void onFinish(Object response, ServiceCallback.ResponseInfo info) throws Exception {
                    onResult((JSONObject) response, info);
                }

            });
        }
    }

    public void setupViews() {
        // The title is set before setup(). Then the left area is shown with its button and icon
        // hidden, and the right button becomes the settings entry, wired to settingsListener.
        getNavigationBarHelper().titleText.setText(R.string.v3_text_me);
        getNavigationBarHelper().setup();
        getNavigationBarHelper().leftLayout.setVisibility(View.VISIBLE);
        getNavigationBarHelper().leftButton.setVisibility(View.GONE);
        getNavigationBarHelper().rightButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightButton.setText(R.string.text_setting);
        getNavigationBarHelper().rightButton.setOnClickListener(settingsListener);
        getNavigationBarHelper().leftIcon.setVisibility(View.INVISIBLE);

        // App id 0 shows the wait-evaluate row; any other id hides it.
        waitEvaluateLayout.setVisibility(App20Utils.getCurrentAppId() == 0 ? View.VISIBLE : View.GONE);
        // 买卖需求
        buySellLayout.setOnClickListener(this);
        // Most rows share this activity as their listener and are told apart by view id in
        // onClick; the four bind icons get their own listeners below.
        memberVipImage.setOnClickListener(this);
        addVLayout.setOnClickListener(this);
        editorInfoLayout.setOnClickListener(this);
        membersLayout.setOnClickListener(this);
        qrCodeLayout.setOnClickListener(this);
        businessCardLayout.setOnClickListener(this);
        integralLayout.setOnClickListener(this);
        myProductLayout.setOnClickListener(this);
        myCollectLayout.setOnClickListener(this);
        // 我的访客
        visitorView.setOnClickListener(this);
        // 我的访客红点
        visitorRedView.setOnClickListener(this);
        // 我的动态
        myDynamicView.setOnClickListener(this);
        // 我的收入
        incomeView.setOnClickListener(this);
        myPurchaseView.setOnClickListener(this);

        wechatBindImage.setOnClickListener(wechatBindListener);
        qqBindImage.setOnClickListener(qqBindListener);
        weiboBindImage.setOnClickListener(weiboBindListener);
        linkedinBindImage.setOnClickListener(linkedinBindListener);

        // A view holds a single OnClickListener, and this call runs after ViewUtils.inject in
        // onCreate, so taps on the header reach onClick. The same holds for visitorView above.
        baseInfoLayout.setOnClickListener(this);

        saleCenterLayout.setOnClickListener(this);
        myOrderLayout.setOnClickListener(this);
        receiveAddressLayout.setOnClickListener(this);

        // A positive app id loads the remote grid icons over transparent placeholders, hides the
        // receiving-address row and shows my purchases. Zero or a negative id does the reverse and
        // leaves the grid icons untouched.
        if (App20Utils.getCurrentAppId() > 0) {
            gridIcon1.getHierarchy().setPlaceholderImage(R.drawable.transparent);
            gridIcon2.getHierarchy().setPlaceholderImage(R.drawable.transparent);
            gridIcon3.getHierarchy().setPlaceholderImage(R.drawable.transparent);
            gridIcon4.getHierarchy().setPlaceholderImage(R.drawable.transparent);
            gridIcon5.getHierarchy().setPlaceholderImage(R.drawable.transparent);
            gridIcon6.getHierarchy().setPlaceholderImage(R.drawable.transparent);
            gridIcon7.getHierarchy().setPlaceholderImage(R.drawable.transparent);
            gridIcon8.getHierarchy().setPlaceholderImage(R.drawable.transparent);

            FrescoUtils.setImageUrl(gridIcon1, MultiAppConfigInfo.MeGridIcons.icon1);
            FrescoUtils.setImageUrl(gridIcon2, MultiAppConfigInfo.MeGridIcons.icon2);
            FrescoUtils.setImageUrl(gridIcon3, MultiAppConfigInfo.MeGridIcons.icon3);
            FrescoUtils.setImageUrl(gridIcon4, MultiAppConfigInfo.MeGridIcons.icon4);
            FrescoUtils.setImageUrl(gridIcon5, MultiAppConfigInfo.MeGridIcons.icon5);
            FrescoUtils.setImageUrl(gridIcon6, MultiAppConfigInfo.MeGridIcons.icon6);
            FrescoUtils.setImageUrl(gridIcon7, MultiAppConfigInfo.MeGridIcons.icon7);
            FrescoUtils.setImageUrl(gridIcon8, MultiAppConfigInfo.MeGridIcons.icon8);
            receiveAddressLayout.setVisibility(View.GONE);
            myPurchaseView.setVisibility(View.VISIBLE);
        } else {
            receiveAddressLayout.setVisibility(View.VISIBLE);
            myPurchaseView.setVisibility(View.GONE);
        }
    }

    /**
     * 更新用户信息
     */
    void updateUserInfo() {
        // Reloads the user field first, and every later line reads it, so calling this method is
        // also how the cached user gets refreshed.
        user = getCurrentUser();

        FrescoUtils.setImageUrl(userIcon, AvatarUrls.getAvatarUrl(user.uid, user.avatar));
        avatarTipsText.setVisibility(StringUtils.isEmpty(user.avatar) ? View.VISIBLE : View.GONE);
        userNameText.setText(user.chineseName);
        // The name color comes from the member level. The VIP icon uses its lit variant only when
        // member is above zero.
        userNameText.setTextColor(User.UserColors.getLevelColor(user.member));
        memberVipImage.setBackgroundResource(getCurrentUser().member > 0 ? R.drawable.ic_profile_vip_2
                : R.drawable.ic_profile_vip_2_dark);

        // A negative integral leaves the label untouched; zero and above are shown as plain
        // digits.
        if (getCurrentUser().integral >= 0) {
            integralText.setText(user.integral + "");
        }

        IdentityTypeAdapter.setIdentityType(identityText, user.identityType, -1);
        // An empty company or job shows a hint instead. The hint is cleared to an empty string
        // when a value exists, and the text itself is set in either case.
        companyText.setHint(StringUtils.isEmpty(user.company) ? getString(R.string.hint_lack_company_info) : "");
        jobText.setHint(StringUtils.isEmpty(user.job) ? getString(R.string.hint_lack_job_info) : "");
        companyText.setText(user.company);
        jobText.setText(user.job);
        cityIndustryText.setText(getCurrentUser().formatIndustryLabel(user.city, user.personIUCode));
        // 判断是否通过v认证
        profileVImage.setVisibility(user.vAuth == 1 ? View.VISIBLE : View.GONE);
        companyAuthImage.setVisibility(user.mIsCompanyAuth ? View.VISIBLE : View.INVISIBLE);

        if (user.vAuth == 1 && user.mIsCompanyAuth) {
            profileVImage.setVisibility(View.INVISIBLE);
        }

        // 会员剩余天数
        if (user.member > 0) {
            memberDayText.setText(getString(R.string.text_me_activity_member_how_day, user.memRemainDay));
        }
        // 是否会员
        memberImage.setBackgroundResource(user.member > 0 ? R.drawable.me_ic_members_on : R.drawable.me_ic_members_off);
        // 微信绑定显示
        wechatBindImage.setBackgroundResource(StringUtils.isNotEmpty(user.weChatOpenId) ? R.drawable.me_ic_wechat_bind_on
                : R.drawable.me_ic_wechat_bind_off);
        // QQ绑定显示
        qqBindImage.setBackgroundResource(StringUtils.isNotEmpty(user.qqOpenId) ? R.drawable.me_ic_qq_bind_on
                : R.drawable.me_ic_qq_bind_off);
        // 微博绑定显示
        weiboBindImage.setBackgroundResource(user.sinaWeiboId > 0 ? R.drawable.me_ic_weibo_bind_on
                : R.drawable.me_ic_weibo_bind_off);
        // 领英网绑定显示
        linkedinBindImage.setBackgroundResource(StringUtils.isNotEmpty(user.linkedInId) ? R.drawable.me_ic_linkedin_bind_on
                : R.drawable.me_ic_linkedin_bind_off);

        // Label colors mirror the icon rule above: black for a bound account, gray otherwise.
        // Weibo counts as bound when sinaWeiboId is above zero, and the other platforms when their
        // id string is non-empty.
        int black = getResources().getColor(R.color.black);
        int gray = getResources().getColor(R.color.gray);
        wechatBindText.setTextColor(StringUtils.isNotEmpty(user.weChatOpenId) ? black : gray);
        qqBindText.setTextColor(StringUtils.isNotEmpty(user.qqOpenId) ? black : gray);
        weiboBindText.setTextColor(user.sinaWeiboId > 0 ? black : gray);
        linkedinBindText.setTextColor(StringUtils.isNotEmpty(user.linkedInId) ? black : gray);

        // All three rows are hidden first, so the branch below alone decides which one shows. An
        // unverified phone wins, then an unverified email, and only a user with both verified sees
        // the LinkedIn row.
        phoneBindLayout.setVisibility(View.GONE);
        emailBindLayout.setVisibility(View.GONE);
        linkedinBindLayout.setVisibility(View.GONE);

        if (!user.hasVerifiedPhone()) {
            // 手机没有验证
            phoneBindLayout.setVisibility(View.VISIBLE);
            phoneBindImage.setBackgroundResource(R.drawable.icon_phone_normal_2x);
            phoneBindText.setTextColor(gray);
        } else if (!user.hasVerifiedEmail()) {
            // 邮箱没有认证
            emailBindLayout.setVisibility(View.VISIBLE);
            emailBindImage.setBackgroundResource(R.drawable.icon_mail_normal_2x);
            emailBindText.setTextColor(gray);
        } else {
            linkedinBindLayout.setVisibility(View.VISIBLE);
        }
        // v认证体验区域
        updateExperienceViews();
    }

    /**
     * V认证体验提示
     */
    public void updateExperienceViews() {
        // vAuth 1 with all five identity fields shows the 100 layout, and vAuth 0 with all five
        // shows the 60 layout. Fewer than five fields shows the 10 layout for either vAuth value.
        // A vAuth other than 0 or 1 matches no branch and leaves the layouts as they were.
        if (user.vAuth == 1 && user.countIdentityFields() == 5) {
            experience100Layout.setVisibility(View.VISIBLE);
            experience60Layout.setVisibility(View.GONE);
            experience10Layout.setVisibility(View.GONE);
        } else if (user.vAuth == 0 && user.countIdentityFields() == 5) {
            experience60Layout.setVisibility(View.VISIBLE);
            experience100Layout.setVisibility(View.GONE);
            experience10Layout.setVisibility(View.GONE);
        } else if (user.vAuth == 0 && user.countIdentityFields() != 5) {
            experience10Layout.setVisibility(View.VISIBLE);
            experience100Layout.setVisibility(View.GONE);
            experience60Layout.setVisibility(View.GONE);
        } else if (user.vAuth == 1 && user.countIdentityFields() != 5) {
            experience10Layout.setVisibility(View.VISIBLE);
            experience100Layout.setVisibility(View.GONE);
            experience60Layout.setVisibility(View.GONE);
        }

        // Widths are scaled from a 640-pixel design: each width is screenWidth * designWidth /
        // 640, multiplied first and then divided as integers. On a 1080-pixel screen this gives
        // 1080*455/640 = 767, 1080*242/640 = 408, 1080*34/640 = 57 and 1080*12/640 = 20.
        int width = getResources().getDisplayMetrics().widthPixels;

        // 按屏幕宽度（以640为基准）调整各图片宽度
        ViewGroup.LayoutParams params = experience100Image.getLayoutParams();
        params.width = width * 455 / 640;

        experience100Image.setLayoutParams(params);

        // 背景图片调节
        ViewGroup.LayoutParams params2 = experienceBackgroundImage.getLayoutParams();
        params2.width = width * 455 / 640;

        experienceBackgroundImage.setLayoutParams(params2);

        // The 60 image and the 10_50 image use 242/640 of the screen width. The 100 image, the
        // background and the 10_back image use 455/640.
        ViewGroup.LayoutParams params3 = experience60Image.getLayoutParams();
        params3.width = width * 242 / 640;

        experience60Image.setLayoutParams(params3);

        ViewGroup.LayoutParams params4 = experience10BackImage.getLayoutParams();
        params4.width = width * 455 / 640;

        experience10BackImage.setLayoutParams(params4);
        ViewGroup.LayoutParams params5 = experience10_50Image.getLayoutParams();
        params5.width = width * 242 / 640;

        experience10_50Image.setLayoutParams(params5);

        ViewGroup.LayoutParams params6 = experience10_1Image.getLayoutParams();
        params6.width = width * 34 / 640;

        experience10_1Image.setLayoutParams(params6);

        ViewGroup.LayoutParams params7 = experience10_2Image.getLayoutParams();
        params7.width = width * 12 / 640;

        experience10_2Image.setLayoutParams(params7);
    }

    /**
     * 企业营销服务
     *
     * @param view
     */
    @OnClick(R.id.fahuo_marketingservice_layout)
    public void companyMarketingService(View view) {
        // Opens the web screen with the bottom view hidden. The URL carries the current app id and
        // the user's snid as query parameters; for example, app id 0 gives method=main&appId=0
        // followed by &_SNID= and the snid.
        Intent intent = new Intent(getMainActivity(), WebContentActivity.class);
        intent.putExtra("extra_labelTitle",
                getResources().getString(R.string.text_company_marketing_service));
        intent.putExtra("extra_botoom_view_show", false);

        intent.putExtra("extra_url",
                getAppService().serverUrl + "/user/marketingServices.do?method=main&appId=" + App20Utils.getCurrentAppId()
                        + "&_SNID=" + getCurrentUser().snid);
        startActivity(intent);
    }

    /**
     * 更新用户统计数据，动态、联系人、产品、收入
     */
    public void updateUserCounts() {
        // Reads the cached user field, so it shows whatever updateUserInfo last loaded. onResume
        // calls it before the refresh returns, and userInfoCallback calls it again afterwards.
        dynamicCountText.setText(String.valueOf(user.dynamicCount));
        productCountText.setText(String.valueOf(user.productCount));
        contactsCountText.setText(String.valueOf(user.getFriendCount()));
        // The unit character is appended and then shrunk. The span runs from rich.length() - 1 to
        // rich.length(), which is only the last character, at size 12 with dip true so it scales
        // with density. If the formatted number has 5 characters, rich has 6 and the span covers
        // index 5 to 6.
        String rich = NumberUtils.toThousandString(user._myIncome) + "元";
        SpannableString span = new SpannableString(rich);
        span.setSpan(new AbsoluteSizeSpan(12, true), rich.length() - 1, rich.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        incomeText.setText(span);
    }

    /**
     * 检查微信授权结果并绑定微信
     */
    public void checkWeChatAuth() {
        // The static auth code is consumed only once: it is copied and cleared before the token
        // request, so a later onResume with no new login does nothing.
        if (StringUtils.isNotEmpty(WXEntryActivity.authCode)) {
            String code = WXEntryActivity.authCode;
            WXEntryActivity.authCode = null;
            WeiXin.getInstance(this).doGetAccessToken(code, new JsonCallback() {

                public void onResult(JSONObject response, ServiceCallback.ResponseInfo info) throws Exception {
                    // An empty or missing openid ends the callback silently. The code has already
                    // been cleared, so it is not retried.
                    final String openId = JSONUtils.getString(response, "openid", "").trim();
                    if (StringUtils.isEmpty(openId))
                        return;
                    // An open id equal to the current user's means this account is already bound,
                    // so only a success toast and the icon update follow, with no server call.
                    if (StringUtils.isNotEmpty(openId) && openId.equals(getCurrentUser().weChatOpenId)) {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(YiJiaMeActivity.this, R.string.text_bind_successful, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
                        showWeChatBoundIcon();
                    } else {
                        getActivityHelper().showLoading(R.string.text_binding_wechat);
                        getAppService().bindWeChat(openId, new JsonCallback() {

                            public void onResult(JSONObject response, ServiceCallback.ResponseInfo info) throws Exception {
                                getActivityHelper().dismissLoading();
                                JSONObject result = JSONUtils.getJSONObject(response, "Result",
                                        JSONUtils.EMPTY_JSONOBJECT);
                                final int resultCode = JSONUtils.getInt(result, "back", -1);
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Back 1 stores the open id on the current user and lights
                                        // the icon. Any other value, including -1 for a missing
                                        // Result or back, only toasts failure.
                                        final String message = resultCode == 1 ? getString(R.string.text_bind_successful)
                                                : getString(R.string.text_bind_failure);
                                        Toast.makeText(getMainActivity(), message, Toast.LENGTH_SHORT).show();
                                        if (resultCode == 1) {
                                            getCurrentUser().weChatOpenId = openId;
                                            showWeChatBoundIcon();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onError(Exception e) {
                                getActivityHelper().showError(e);
                            }

                            @Override
                            public void onFinish(Object response, ServiceCallback.ResponseInfo info) throws Exception {
                                onResult((JSONObject) response, info);
                            }
                        });
                    }
                }

                @Override
                public void onError(Exception e) {
                    getActivityHelper().showError(e);
                }

                @Override
                public void onFinish(Object response, ServiceCallback.ResponseInfo info) throws Exception {
                    onResult((JSONObject) response, info);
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
        // getParent() returns the hosting activity when this screen is embedded as a child, and it
        // returns null otherwise. Most intents, toasts and dialogs in this class use it as their
        // context.
        return getParent();
    }

    /**
     * 点击头像
     *
     * @param view
     */
    @OnClick(R.id.re_baseinfo_layout)
    public void openUserProfile(View view) {

    }

    /**
     * 我的联系人
     *
     * @param view
     */
    @OnClick(R.id.ln_me_contacts)
    public void mMeContactsOnClick(View view) {
        // Starts no screen directly: it posts an ActionEvent with code 3 to EventBus, and the
        // response is left to that event's subscribers.
        EventBus.getDefault().post(new ActionEvent(3));
    }

    /**
     * 我的动态
     *
     * @param view
     */
    @OnClick(R.id.ln_me_dynamic)
    public void mMeDynamicOnClick(View view) {
        // Builds the same intent as myDynamicClick and the ln_my_dynamic case in onClick: the news
        // list for the user's own uid.
        Intent intent = new Intent(getMainActivity(), UserSignatureNewsListActivity.class);
        intent.putExtra("extra_friendUid", getCurrentUser().uid);
        startActivity(intent);
    }

    /**
     * 我的产品
     *
     * @param view
     */
    @OnClick(R.id.ln_me_product)
    public void mMeProductOnClick(View view) {
        startActivity(new Intent(getMainActivity(), MyProductsListActivity.class));
    }

    /**
     * 待评价
     *
     * @param view
     */
    @OnClick(R.id.ln_wait_evaluate_layout)
    public void mWaitEvaluateOnClick(View view) {
        startActivity(new Intent(getMainActivity(), WaitEvaluateListActivity.class));
    }

    /**
     * 我的动态
     *
     * @param view
     */
    @OnClick(R.id.my_dynamic)
    public void myDynamicClick(View view) {
        Intent intent = new Intent(getMainActivity(), UserSignatureNewsListActivity.class);
        intent.putExtra("extra_friendUid", getCurrentUser().uid);
        startActivity(intent);
    }

    /**
     * 我的访客
     *
     * @param view
     */
    @OnClick(R.id.my_visitor)
    public void myVisitorClick(View view) {
        // Uses this activity as the context rather than getMainActivity(). setupViews later sets
        // onClick as this view's listener, and a view keeps only one, so taps reach the my_visitor
        // case in onClick.
        startActivity(new Intent(this, MyVisitorListActivity.class));
    }

    /**
     * 我的钱包
     *
     * @param view
     */
    @OnClick(R.id.my_wallet)
    public void myWalletClick(View view) {
        AnalyticsTracker.onEvent(getMainActivity(), "Me_MyWalletClick_V180", "我_点击我的钱包");
        // Delegates to the helper's shared wallet listener, passing the tapped view through.
        getActivityHelper().myWalletClickListener.onClick(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 236 is accepted and ignored, and 207 is the LinkedIn login started in
        // linkedinBindListener.bind(). Only the icon and label are switched here; the user's
        // linkedInId is not touched, so the next updateUserInfo redraws from whatever
        // getCurrentUser() holds.
        switch (requestCode) {
            case 236:
                break;
            case 207:
                // 领英登录返回

                if (resultCode == RESULT_OK) {
                    linkedinBindImage.setBackgroundResource(R.drawable.me_ic_linkedin_bind_on);
                    linkedinBindText.setTextColor(getResources().getColor(R.color.black));
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // intent starts as an empty Intent. Each case either replaces it or starts its own intent,
        // and cases that build none leave it unused.
        Intent intent = new Intent();

        switch (v.getId()) {
            case R.id.ic_member_vip:
            case R.id.ln_members:// 高级会员信息

                intent = new Intent(getMainActivity(), VipInfoActivity.class);
                startActivity(intent);

                AnalyticsTracker.onEvent(getMainActivity(), "Clicktobecomeavipmembers", "成为vip会员点击");
                AnalyticsTracker.onEvent(getMainActivity(), "Membersclick", "会员点击");
                AnalyticsTracker.onEvent(getMainActivity(), "Me_VIPClick_v1635", "我_点击高级会员");
                break;

            case R.id.re_baseinfo_layout:// 用户信息
                startActivity(new Intent(getMainActivity(), MePersonalInformationEditActivity.class));
                AnalyticsTracker.onEvent(getMainActivity(), "ClickProfile", "个人资料点击");
                AnalyticsTracker.onEvent(getMainActivity(), "Me_PersonalDataClick_v1635", "我_点击个人资料");
                break;

            case R.id.ln_editor_info:
                startActivity(new Intent(getMainActivity(), MePersonalInformationEditActivity.class));
                break;
            case R.id.ln_add_v:// v认证状态显示
                // vAuthState picks the screen: 0 opens the application screen, 1 and 3 the
                // review-or-success screen, and 2 the failed-review screen. Any other value starts
                // nothing, but both analytics events below are still logged.
                if (user.vAuthState == 0) {
                    startActivity(new Intent(getMainActivity(), UserAuthActivity.class));
                } else if (user.vAuthState == 1) {
                    startActivity(new Intent(getMainActivity(), UserAuthReviewOrSuccessActivity.class));
                } else if (user.vAuthState == 2) {
                    startActivity(new Intent(getMainActivity(), UserAuthReviewFaildActivity.class));
                } else if (user.vAuthState == 3) {
                    startActivity(new Intent(getMainActivity(), UserAuthReviewOrSuccessActivity.class));
                }
                AnalyticsTracker.onEvent(getMainActivity(), "ClicktoapplyforcertificationplusV", "申请加V认证点击");
                AnalyticsTracker.onEvent(getMainActivity(), "Me_CertificationClick_v1635", "我_点击加V认证");
                break;

            case R.id.ln_buy_sell:// 买卖需求

                intent = new Intent(getMainActivity(), MySupplyDemandActivity.class);
                intent.putExtra("extra_openWithSlideFromBottom", false);
                startActivity(intent);
                // 点击买卖需求
                AnalyticsTracker.onEvent(getMainActivity(), "Clicksaledemand", "买卖需求点击");
                AnalyticsTracker.onEvent(getMainActivity(), "Me_DealClick_v1635", "我_点击买卖需求");
                break;

            case R.id.ln_integral: // 获取积分

                AnalyticsTracker.onEvent(getMainActivity(), "TabbarDeckFunc", "我内我的积分点击");

                AnalyticsTracker.onEvent(getMainActivity(), "Me_IntegralClick_v1635", "我_点击获取积分");
                intent = new Intent(getMainActivity(), WebContentActivity.class);
                // The points page URL is built from ServerConfig.serverUrl plus the current app
                // id; for example, app id 0 ends with integrallist.jsp?appId=0.
                intent.putExtra("extra_url", ServerConfig.serverUrl + "/jsp/integrallist.jsp?appId=" + App20Utils.getCurrentAppId());
                startActivity(intent);
                AnalyticsTracker.onEvent(getMainActivity(), "Clicktogetpoints", "获得积分点击");

                break;
            case R.id.ln_me_income:// 我的收入

                startActivity(new Intent(getMainActivity(), MeIncomeActivity.class));

                break;

            case R.id.ln_business_card:// 我的名片夹

                intent = new Intent(getMainActivity(), NameCardListActivity.class);
                startActivity(intent);

                AnalyticsTracker.onEvent(getMainActivity(), "Me_CardClick_v1635", "我的名片夹点击");
                AnalyticsTracker.onEvent(getMainActivity(), "Clickonmybusinesscardholder", "我_点击名片夹");
                break;
            case R.id.ln_qr_code:// 我的二维码名片
                intent = new Intent(getMainActivity(), MeQRCodeCardActivity.class);
                startActivity(intent);

                AnalyticsTracker.onEvent(getMainActivity(), "MytwodimensionalcodecardClick", "我的二维码名片点击");
                AnalyticsTracker.onEvent(getMainActivity(), "Me_QRCodeClick_v1635", "我_点击我的二维码名片");
                break;
            case R.id.my_visitor:// 我的访客
                // The context here is this activity, whereas most other cases use
                // getMainActivity().
                intent = new Intent(this, MyVisitorListActivity.class);
                startActivity(intent);

                break;

            case R.id.ln_my_dynamic:// 我的动态
                intent = new Intent(getMainActivity(), UserSignatureNewsListActivity.class);
                intent.putExtra("extra_friendUid", getCurrentUser().uid);
                startActivity(intent);

                break;

            case R.id.ln_my_product:// 我的产品
                intent = new Intent(getMainActivity(), MyProductsListActivity.class);
                startActivity(intent);

                break;

            case R.id.ln_my_collect:// 我的收藏，收藏的产品
                intent = new Intent(getMainActivity(), MyFavoritedProductListActivity.class);
                startActivity(intent);

                break;

            case R.id.relayout_my_order:
                AnalyticsTracker.onEvent(getMainActivity(), "Me_MyOrderClick_V180", "我_点击我的订单");
                startActivity(new Intent(getMainActivity(), MyOrderActivity.class));
                break;
            case R.id.relayout_sale_center:
                AnalyticsTracker.onEvent(getMainActivity(), "Me_SellerCenterClick_V180", "我_点击卖家中心");
                startActivity(new Intent(getMainActivity(), SaleCenterActivity.class));
                break;
            case R.id.ln_receive_addreess:
                AnalyticsTracker.onEvent(getMainActivity(), "Me_ShippingAddressClick_V180", "我_点击收货地址");
                startActivity(new Intent(getMainActivity(), OrderRecepientListActivity.class));
                break;
            case R.id.ln_my_purchase:
                startActivity(new Intent(getMainActivity(), MyPurchaseListActivity.class));
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * EventBus delivers to onEventMainThread methods on the main thread, so updateTipCounts can
     * touch views directly; a null event is ignored.
     */
    public void onEventMainThread(UserInfoChangedEvent event) {
        if (event != null) {
            // 更新显示
            updateTipCounts();
        }
    }

    public void onEventMainThread(MessageCountEvent event) {
        // A change in message counts redraws the same badges; the purchase badge reads the message
        // centre, so it follows these events.
        if (event != null) {
            // 更新消息统计
            updateTipCounts();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. ViewUtils.inject then fills every @ViewInject
        // field from it and wires the @OnClick methods, so setupViews and the update calls must
        // come after inject or they would reach null views.
        setContentView(R.layout.yijia_me_activity);

        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // user must be set before setupViews and updateUserInfo run, and updateUserCounts reads
        // the field that updateUserInfo has just reloaded.
        user = getCurrentUser();
        setupViews();
        updateUserInfo();
        updateUserCounts();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Badges and counts are first redrawn from cached data, then fresh user info is requested,
        // and userInfoCallback redraws everything when the reply arrives. checkWeChatAuth follows
        // to consume any code left by a WeChat login.
        updateTipCounts();
        // 更新用户统计数据
        updateUserCounts();
        // 重新获取用户信息
        getAppService().refreshUserInfo(userInfoCallback);
        // 检查微信授权信息
        checkWeChatAuth();
        // The visitor dot depends on the static MainActivity.visitorNum: it is visible above zero
        // and hidden otherwise.
        if (visitorRedView != null)
            visitorRedView.setVisibility(MainActivity.visitorNum > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
