/*
 * Drives the personal-centre screen: it draws the current user's profile, counters, income,
 * membership and verification badges, and lets the user bind WeChat, QQ, Weibo, LinkedIn, phone or
 * email. onCreate injects the views and wires listeners through setupViews, then draws the cached
 * User with refreshUserInfo and updateCountsAndIncome. onResume redraws the counters, asks the
 * server for fresh user data through refreshCallback, and finishes any pending WeChat
 * authorization. The WeChat, QQ and Weibo bindings each run an SDK authorization and keep the
 * token in a static connect holder. Each then skips the server when the returned id matches the
 * one on record, or calls the matching bind service before updating the icon. The user field is
 * the snapshot that click handlers read; refreshUserInfo reassigns it, and screens are launched
 * through getMainActivity, the hosting parent activity.
 */
package com.quadavik.app.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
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
import com.quadavik.app.me.auth.UserAuthActivity;
import com.quadavik.app.me.auth.UserAuthReviewFaildActivity;
import com.quadavik.app.me.auth.UserAuthReviewOrSuccessActivity;
import com.quadavik.app.me.qrcode.MeQRCodeCardActivity;
import com.quadavik.app.me.vip.VipInfoActivity;
import com.quadavik.app.product.MyFavoritedProductListActivity;
import com.quadavik.app.purchase.MyPurchaseListActivity;
import com.quadavik.app.push.AccuratePushHistoryListActivity;
import com.quadavik.event.UserInfoChangedEvent;
import com.quadavik.event.ActionEvent;
import com.quadavik.wxapi.WXEntryActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.dialog.ActionSheetDialog;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.adapter.AvatarUserName;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.app.MyOrderActivity;
import com.bellatro.client.android.app.OrderRecepientListActivity;
import com.bellatro.client.android.app.SaleCenterActivity;
import com.bellatro.client.android.event.CountChangedEvent;
import com.bellatro.client.android.image.AvatarUrls;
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
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.tools.DraweeImageLoader;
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
import main.com.jiutong.order_lib.util.BadgeCounter;

import org.json.JSONObject;

/**
 * 我的主界面
 */
@NBSInstrumented
public class MeActivity extends AbstractBaseActivity implements View.OnClickListener {

    /**
     * 微信绑定图示
     */
    @ViewInject(R.id.tx_bind_wechat)
    private TextView wechatBindText;
    /**
     * QQ绑定图示
     */
    @ViewInject(R.id.tx_bind_qq)
    private TextView qqBindText;
    /**
     * 微博绑定图示
     */
    @ViewInject(R.id.tx_bind_weibo)
    private TextView weiboBindText;
    /**
     * LinkedIn绑定图示
     */
    @ViewInject(R.id.tx_bind_linkedin)
    private TextView linkedinBindText;
    /**
     * 手机绑定图示
     */
    @ViewInject(R.id.tx_bind_phone)
    private TextView phoneBindText;
    /**
     * 邮箱绑定图示
     */
    @ViewInject(R.id.tx_bind_email)
    private TextView emailBindText;

    /**
     * 手机绑定栏
     */
    @ViewInject(R.id.ln_bind_phone)
    private View phoneBindLayout;

    /**
     * 邮箱绑定栏
     */
    @ViewInject(R.id.ln_bind_email)
    private View emailBindLayout;

    /**
     * 领英绑定栏
     */
    @ViewInject(R.id.ln_bind_linkedin)
    private View linkedinBindLayout;

    //当前用户
    private User user;
    /**
     * 会员V。
     */
    @ViewInject(R.id.ln_add_v)
    private LinearLayout addVLayout;
    /**
     * 会员中心。
     */
    @ViewInject(R.id.ln_members)
    private LinearLayout membersLayout;
    /**
     * 我的二维码布局。
     */
    @ViewInject(R.id.ln_qr_code)
    private LinearLayout qrCodeLayout;
    /**
     * 名片夹布局。
     */
    @ViewInject(R.id.ln_business_card)
    private LinearLayout businessCardLayout;
    /**
     * 我的积分布局。
     */
    @ViewInject(R.id.ln_integral)
    private LinearLayout integralLayout;
    /**
     * 我的产品布局。
     */
    @ViewInject(R.id.ln_my_product)
    private LinearLayout myProductLayout;
    /**
     * 我的收藏布局。
     */
    @ViewInject(R.id.ln_my_collect)
    private LinearLayout myCollectLayout;
    /**
     * 编辑资料。
     */
    @ViewInject(R.id.ln_editor_info)
    private LinearLayout editInfoLayout;
    /**
     * 高级会员标识图像。
     */
    @ViewInject(R.id.img_member)
    private ImageView memberImage;
    /**
     * 高级会员到期。
     */
    @ViewInject(R.id.tx_member_day)
    private TextView memberDayText;
    /**
     * v认证标识图像。
     */
    @ViewInject(R.id.img_profile_v)
    private ImageView profileVImage;
    /**
     * 积分。
     */
    @ViewInject(R.id.tx_integral)
    private TextView integralText;
    /**
     * 经验值100。
     */
    @ViewInject(R.id.ln_experience_100)
    private LinearLayout experience100Layout;
    /**
     * 经验值60。
     */
    @ViewInject(R.id.ln_experience_60)
    private LinearLayout experience60Layout;
    /**
     * 经验值10。
     */
    @ViewInject(R.id.ln_experience_10)
    private LinearLayout experience10Layout;

    /**
     * 经验值100。
     */
    @ViewInject(R.id.img_experience_100)
    private ImageView experience100Image;
    /**
     * 经验值60。
     */
    @ViewInject(R.id.img_experience_60)
    private ImageView experience60Image;
    /**
     * 经验值背景。
     */
    @ViewInject(R.id.img_experience_background)
    private ImageView experienceBackgroundImage;
    /**
     * 经验值背景。
     */
    @ViewInject(R.id.img_experience_10_back)
    private ImageView experience10BackImage;
    /**
     * 经验值数字50。
     */
    @ViewInject(R.id.img_experience_10_50)
    private ImageView experience1050Image;
    /**
     * 经验值数字1。
     */
    @ViewInject(R.id.img_experience_10_1)
    private ImageView experience10Image1;
    /**
     * 经验值数字0。
     */
    @ViewInject(R.id.img_experience_10_2)
    private ImageView experience10Image2;
    /**
     * 我的访客信息
     */
    @ViewInject(R.id.my_visitor)
    private View myVisitorView;
    /**
     * 我的动态
     */
    @ViewInject(R.id.ln_my_dynamic)
    private View myDynamicView;
    /**
     * 我的访客信息 小红点
     */
    @ViewInject(R.id.my_visitor_red)
    private View myVisitorRedView;

    /**
     *订单中心消息
     */
    @ViewInject(R.id.text_order_center_number_pointer)
    private TextView orderCenterPointerText;
    /**
     *我的订单消息
     */
    @ViewInject(R.id.text_my_order_number_pointer)
    private TextView myOrderPointerText;
    /**
     * 我的收入布局。
     */
    @ViewInject(R.id.ln_me_income)
    private View meIncomeLayout;
    /**
     * 我的收入金额。
     */
    @ViewInject(R.id.text_me_income)
    private TextView meIncomeText;
    /**
     * 我的采购布局
     */
    @ViewInject(R.id.ln_my_purchase)
    private View myPurchaseLayout;
    /**
     * 我的采购 消息数
     */
    @ViewInject(R.id.text_my_purchase_number_pointer)
    private TextView myPurchasePointerText;

    /**
     * 我的推广记录布局。
     */
    @ViewInject(R.id.ln_my_promote_push_record_layout)
    private View promotePushRecordLayout;
    /**
     * 我的推广推送数量。
     */
    @ViewInject(R.id.text_my_promote_push_count)
    private TextView promotePushCountText;
    /**
     * 企业认证标识。
     */
    @ViewInject(R.id.image_company_auth)
    private ImageView companyAuthImage;

    /**************************
     * 金刚网布局中的8个 icon
     *************************/
    @ViewInject(R.id.me_grid_icon_1)
    private SimpleDraweeView gridIcon1;
    /**
     * The eight grid icons are only touched by setupViews when the current app id is positive:
     * they get transparent placeholders and remote images from MultiAppConfigInfo.MeGridIcons. In
     * the other branch they are left as the layout defines them.
     */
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

    /**************************
     * 用户个人信息区域
     *************************/
    /**
     * 个人信息背景布局
     */
    @ViewInject(R.id.re_baseinfo_layout)
    private View baseInfoLayout;
    /**
     * 用户头像
     */
    @ViewInject(R.id.user_icon)
    private SimpleDraweeView userIcon;
    /**
     * 头像蒙板提示文字信息
     */
    @ViewInject(R.id.text_avatar_layer_tips)
    private TextView avatarLayerTipsText;
    /**
     * 会员icon
     */
    @ViewInject(R.id.ic_member_vip)
    private ImageView memberVipIcon;
    /**
     * 用户名
     */
    @ViewInject(R.id.text_user_name)
    private TextView userNameText;
    /**
     * 用户公司
     */
    @ViewInject(R.id.text_user_company)
    private TextView userCompanyText;
    /**
     * 用户职位
     */
    @ViewInject(R.id.text_user_job)
    private TextView userJobText;
    /**
     * 用户身份
     */
    @ViewInject(R.id.tx_identity)
    private TextView identityText;
    /**
     * 用户城市和行业
     */
    @ViewInject(R.id.text_user_city_industry)
    private TextView cityIndustryText;

    /**
     * 我的动态数量
     */
    @ViewInject(R.id.text_me_dynamic_count)
    private TextView dynamicCountText;
    /**
     * 我的联系人数量
     */
    @ViewInject(R.id.text_me_contacts_count)
    private TextView contactsCountText;
    /**
     * 我的产品数量
     */
    @ViewInject(R.id.text_me_product_count)
    private TextView productCountText;

    /****************************
     * 个人动态信息开始
     *****************************/
    /**
     * 待评价布局
     */
    @ViewInject(R.id.ln_wait_evaluate_layout)
    private View waitEvaluateLayout;
    /**
     * 待评价数量
     */
    @ViewInject(R.id.text_wait_evaluate_number)
    private TextView waitEvaluateNumberText;
    /**
     * 买卖需求布局
     */
    @ViewInject(R.id.ln_buy_sell)
    private LinearLayout buySellLayout;
    /**
     * 我的订单布局
     */
    @ViewInject(R.id.relayout_my_order)
    private RelativeLayout myOrderLayout;
    /**
     * 销售中心布局
     */
    @ViewInject(R.id.relayout_sale_center)
    private RelativeLayout saleCenterLayout;

    /**
     * 收货地址布局
     */
    @ViewInject(R.id.ln_receive_addreess)
    private LinearLayout receiveAddressLayout;

    /**
     * 微信标识
     */
    @ViewInject(R.id.img_bind_wechat)
    private ImageView wechatBindImage;
    /**
     * QQ标识
     */
    @ViewInject(R.id.img_bind_qq)
    private ImageView qqBindImage;
    /**
     * 微博标识
     */
    @ViewInject(R.id.img_bind_weibo)
    private ImageView weiboBindImage;
    /**
     * 领英标识
     */
    @ViewInject(R.id.img_bind_linkedin)
    private ImageView linkedinBindImage;
    /**
     * 手机标识
     */
    @ViewInject(R.id.img_bind_phone)
    private ImageView phoneBindImage;
    /**
     * 邮箱标识
     */
    @ViewInject(R.id.img_bind_email)
    private ImageView emailBindImage;

    /**
     * 刷新用户个人中心信息
     */
    private final ServiceCallback<JSONObject> refreshCallback = new JsonCallback() {
        // run redraws everything derived from the current user: header and binding icons, the city
        // lookup, badge counters and the count/income row. It touches views, so the callback never
        // calls it on the response path; it only posts this object to mHandler.
        @Override
        public void run() {
            // refreshUserInfo goes first because it reassigns the shared user field, and
            // updateCountsAndIncome at the end reads that field rather than calling
            // getCurrentUser.
            refreshUserInfo();
            // loadCityInfo makes a request only when the cached user has no city, so on most
            // refreshes this step does nothing.
            loadCityInfo();
            refreshCounts();
            updateCountsAndIncome();
        }

        // onComplete posts the same redraw as handleResponse, so both completion paths end with
        // the views rebuilt from getCurrentUser.
        @Override
        public void onComplete() {
            mHandler.post(this);
        }

        // Broadcasts UserInfoChangedEvent before posting the redraw; in this class
        // onEventMainThread(UserInfoChangedEvent) answers it with refreshCounts, and any other
        // subscriber receives it as well.
        public void handleResponse(JSONObject response, ResponseInfo responseInfo)throws Exception {
            // 通知用户信息已更新
            EventBus.getDefault().post(new UserInfoChangedEvent());
            mHandler.post(this);
        }

        // Casts the raw result to JSONObject and hands it to handleResponse; every JsonCallback in
        // this class uses the same onFinish adapter.
        @Override
        public void onFinish(Object result, ResponseInfo responseInfo) throws Exception {
            handleResponse((JSONObject) result, responseInfo);
        }
    };

    /**
     * Weibo icon handler: an unbound account goes straight to SSO authorization. A bound one gets
     * an action sheet whose item 0 re-authorizes and item 1 shares. The NBSEventTraceEngine enter
     * and exit calls bracket the whole handler.
     */
    final View.OnClickListener weiboBindClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // sinaWeiboId is numeric, and 0 or below counts as unbound; refreshUserInfo uses the
            // same test for the Weibo icon and text colour.
            if(user.sinaWeiboId <= 0) {
                bindWeibo();
            } else {
                // The order of this array fixes the which indices handled below: index 0 is rebind
                // and index 1 is share to Weibo.
                String[] menus = {getString(R.string.text_take_rebind),getString(R.string.text_share_to_sina_weibo)};
                ActionSheetDialog wbDialog = new ActionSheetDialog(getMainActivity());
                wbDialog.setTitle(R.string.text_sinaweibo);
                wbDialog.setItems(menus, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                    case 0:
                                        bindWeibo();
                                        break;
                                    case 1:
                                        shareWeibo();
                                        break;
                                    case 2:
                                        dialog.dismiss();
                                        break;
                                    default:
                                        break;
                                    }
                                }
                            });
                wbDialog.show();
            }
            NBSEventTraceEngine.onClickEventExit();
        }
        
        // Shares to Sina Weibo through the activity helper, passing its fixed "user" and "sina"
        // tags and false unchanged.
        void shareWeibo() {
            getActivityHelper().shareToSinaWeibo(false, "user", "sina");
        }
        
        // Logs two analytics events, then builds a new SsoHandler kept in mSsoHandler so it
        // outlives this call and starts authorization. Failure shows a retry toast, and cancel
        // does nothing.
        void bindWeibo() {
            AnalyticsTracker.onEvent(getMainActivity(),"BindingOtherAccount", "绑定微博");
            AnalyticsTracker.onEvent(getMainActivity(), "Me_BindingWeibo_v1635", "我_点击绑定微博");
            mSsoHandler = new SsoHandler(MeActivity.this, getWeiboAuth());
            mSsoHandler.authorize(new WeiboAuthListener() {
                @Override
                public void onWeiboException(WeiboException e) {
                    Toast.makeText(getMainActivity(), R.string.error_sina_weibo_login_fail_please_try_again, Toast.LENGTH_SHORT).show();
                    LogUtils.printStackTrace(e);
                }
                
                @Override
                public void onComplete(Bundle values) {
                    // A missing key gives a null token or expiry and a uid string of "0", which
                    // parses to 0 and fails the guard below. Example: a bundle with access_token
                    // "t" and uid "123" but no expires_in yields token "t", a null expiry and uid
                    // 123.
                    String token = values.containsKey("access_token") ? values.getString("access_token") : null;
                    String expires_in = values.containsKey("expires_in") ? values.getString("expires_in") : null;
                    long uid = Long.valueOf(values.containsKey("uid") ? values.getString("uid") : "0");
                    // The static WeiboConnect fields are written before the token and uid are
                    // checked, so a rejected result still replaces the previous values there.
                    WeiboConnect.mAccessToken = token;
                    WeiboConnect.mWeiboUid = uid;
                    WeiboConnect.setExpiresIn(expires_in);
                    //token 不为空且 uid > 0
                    if(StringUtils.isNotEmpty(WeiboConnect.mAccessToken) && uid > 0) {
                        // Persists the accepted token under the current user's uid before any
                        // server binding is attempted.
                        WeiboConnect.keepAccessToken(getApplicationContext(), getCurrentUser().uid);
                        //绑定新账号
                        if(user.sinaWeiboId != uid) {
                            // The new uid is stored on the user before the request because
                            // weiboBindCallback.onStart reads sinaWeiboId (greater than 0 means
                            // binding) to choose its loading message and later its result toasts.
                            user.sinaWeiboId = uid;
                            getAppService().bindSinaWeibo(user.sinaWeiboId, weiboBindCallback);
                        } else {
                            //刷新
                            refreshUserInfo();
                            // The same uid as on record needs no server call: the screen is
                            // redrawn, success is toasted and the share-to-Weibo dialog is offered
                            // directly.
                            Toast.makeText(getMainActivity(), R.string.text_bind_successful, Toast.LENGTH_SHORT).show();
                            getActivityHelper().showShareToSinaWeiboDialog("user","sina");
                        }
                        //更新当前的用户信息
                        getActivityHelper().refreshCurrentUser(new Runnable() {
                            // refreshCurrentUser runs for every accepted authorization, new or
                            // repeated, and redraws the profile once the helper has reloaded the
                            // user.
                            @Override
                            public void run() {
                                refreshUserInfo();
                            }
                        });
                    }
                }               
                @Override
                public void onCancel() {
                }
            });
        }
    };
    /**
     * Handles one Weibo bind request. onStart records isBinding and shows a loading dialog.
     * handleResponse dismisses it, stores Result.back in resultCode and hands showResultTask to
     * the UI thread, which picks the toast.
     */
    final ServiceCallback<JSONObject> weiboBindCallback = new JsonCallback() {
        private boolean isBinding;
        private int resultCode;

        @Override
        public void onStart() {
            // isBinding is captured once, when the request starts, from the sinaWeiboId set just
            // before the call, and showResultTask reads this stored value later.
            isBinding = user.sinaWeiboId > 0;
            if(isBinding) {
                getActivityHelper().showLoadingDialog(R.string.text_binding_sinaweibo);
            } else {
                getActivityHelper().showLoadingDialog(R.string.text_un_binding_sinaweibo);
            }
        }

        @Override
        public void onError(Exception e) {
            // Network and parse errors go to the helper's generic handler; no result toast is
            // shown on this path.
            getActivityHelper().handleException(e);
        }
        
        public void handleResponse(JSONObject response, ResponseInfo res)
                throws Exception {
            getActivityHelper().dismissLoadingDialog();
            // A body without Result becomes an empty object and a missing back becomes -1, so an
            // unexpected response is handled as a failure.
            JSONObject resultObject = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
            resultCode = JSONUtils.getInt(resultObject, "back", -1);
            // resultCode is written on the callback path and read by showResultTask; runOnUiThread
            // moves the toasts and view updates onto the main thread.
            runOnUiThread(showResultTask);
        }

        @Override
        public void onFinish(Object result, ResponseInfo res) throws Exception {
            handleResponse((JSONObject) result, res);
        }
        
        private Runnable showResultTask = new Runnable() {
            @Override
            public void run() {
                // Codes: 1 is success. While binding, -2 selects error_weibo_account_is_binded,
                // and any other value, including the -1 default, selects text_bind_failure.
                // Example: back = -2 with isBinding true shows the already-bound message.
                if(resultCode == 1) {
                    // 重新刷新数据
                    refreshUserInfo();
                    // After a successful bind, the share-to-Weibo dialog is offered only when this
                    // was a binding rather than an unbinding.
                    Toast.makeText(getMainActivity(), isBinding ? R.string.text_bind_successful : R.string.text_un_bind_successful, Toast.LENGTH_SHORT).show();
                    if(isBinding){
                        getActivityHelper().showShareToSinaWeiboDialog("user","sina");
                    }
                } else {
                    Toast.makeText(getMainActivity(), !isBinding ? R.string.text_un_bind_failure : resultCode == -2 ? R.string.error_weibo_account_is_binded : R.string.text_bind_failure, Toast.LENGTH_SHORT).show();
                }
            }
            
        };

    };

    /**
     * QQ绑定点击
     */
    private final View.OnClickListener qqBindClickListener = new View.OnClickListener() {
        
        // QQ icon handler: an empty qqOpenId counts as unbound and starts login. Otherwise an
        // action sheet offers rebind (index 0) or share to QQ (index 1).
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            if(StringUtils.isEmpty(user.qqOpenId)) {
                bindQq();
            } else {
                String[] menus = {getString(R.string.text_take_rebind),getString(R.string.text_share_to_tencent_qq)};
                ActionSheetDialog qqDialog = new ActionSheetDialog(getMainActivity());
                qqDialog.setTitle(R.string.text_tencent_qq);
                qqDialog.setItems(menus, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                    case 0:
                                        bindQq();
                                        break;
                                    case 1:
                                        shareQq();
                                        break;
                                    case 2:
                                        dialog.dismiss();
                                        break;
                                    default:
                                        break;
                                    }
                                }
                            });
                qqDialog.show();
            }
            NBSEventTraceEngine.onClickEventExit();
        }
        
        // Logs two analytics events and opens a loading dialog that onCancel and onComplete
        // dismiss. The comma-separated permission scope string is passed unchanged to
        // fixCodeLoginTencent.
        void bindQq() {
            AnalyticsTracker.onEvent(getMainActivity(),"BindingOtherAccount", "绑定QQ");
            AnalyticsTracker.onEvent(getMainActivity(), "Me_BindingQQ_v1635", "我_点击绑定QQ");
            getActivityHelper().showLoadingDialog(R.string.text_loading);
            fixCodeLoginTencent(getMainActivity(), 
                    "get_user_info,get_simple_userinfo,add_share,add_topic,add_one_blog," 
                            + "list_album,upload_pic,list_photo,add_album,check_page_fans", new IUiListener(){
                        @Override
                        public void onCancel() {
                            getActivityHelper().dismissLoadingDialog();
                        }

                        @Override
                        public void onComplete(Object values) {
                            getActivityHelper().dismissLoadingDialog();
                            try {
                                // The SDK result is turned into text and re-parsed as JSON.
                                // getString throws when access_token, openid or expires_in is
                                // absent; the catch only logs, so bindQqAccount is skipped and
                                // nothing is bound.
                                JSONObject response = NBSJSONObjectInstrumentation.init(values.toString());
                                TencentQQConnect.mAccessToken = response.getString("access_token");
                                TencentQQConnect.mOpenId = response.getString("openid");
                                TencentQQConnect.setExpiresIn(response.getString("expires_in"));
                                // Persists the QQ token, open id and expiry under the current uid
                                // before the server binding, so the credentials are kept even if
                                // binding later fails.
                                TencentQQConnect.commit(getMainActivity(), getCurrentUser().uid);
                                bindQqAccount();
                            } catch (Exception e) {
                                LogUtils.printStackTrace(e);
                            }
                        }

                        @Override
                        public void onError(UiError error) {
                            // Shows the SDK's error text as a toast.
                            Toast.makeText(getMainActivity(), error.errorMessage, Toast.LENGTH_SHORT).show();
                        }


                    });
        }
        
        // Logs the share event and shares the profile to Qzone with the "tabme" tag and no result
        // listener.
        void shareQq(){
            //分享数据
            AnalyticsTracker.onEvent(getMainActivity(),"ShareBizbook", "分享神行汇到QQ");
            getThirdPartShareTools().shareProfileToQzone("tabme",(IUiListener) null);
        }
    };
    
    /**
     * 更新绑定QQ账号
     */
    private final void bindQqAccount() {
        //刷新当前用户信息
        final Runnable successTask = new Runnable() {
            // successTask sets the QQ icon to bound, toasts success and offers the share dialog.
            // It runs directly when the open id already matches and is posted to mHandler after a
            // successful server bind.
            @Override
            public void run() {
                qqBindImage.setBackgroundResource(R.drawable.me_ic_qq_bind_on);
                Toast.makeText(getMainActivity(), R.string.text_bind_successful, Toast.LENGTH_SHORT).show();
                //展示分享对话框
                showShareDialog();
            }
        };
        //上次绑定的也是该QQ号
        if(TencentQQConnect.mOpenId.equals(getCurrentUser().qqOpenId)) {
            // When the new open id equals the one on record, no server call is made. A null or
            // different qqOpenId goes to the else branch, because equals returns false for null.
            getCurrentUser().qqOpenId = TencentQQConnect.mOpenId;
            
            successTask.run();
        } else {
            // A different account needs the server: the loading dialog stays up until
            // handleResponse dismisses it.
            getActivityHelper().showLoadingDialog(R.string.text_binding_tencent_qq);
            getAppService().bindTencentQQ(TencentQQConnect.mOpenId, new JsonCallback() {
                
                // resultCode starts at -1 and is overwritten before failureTask is posted, so the
                // task reads the parsed value. Example: back = -2 toasts
                // error_qq_account_is_binded; back = 0 toasts text_bind_failure.
                int resultCode = -1;
                final Runnable failureTask = new Runnable() {
                    @Override
                    public void run() {
                        String errorString = resultCode == -2 ? getString(R.string.error_qq_account_is_binded) : getString(R.string.text_bind_failure);
                        Toast.makeText(getMainActivity(), errorString, Toast.LENGTH_SHORT).show();
                    }
                };

                public void handleResponse(JSONObject response, ResponseInfo res)
                        throws Exception {
                    getActivityHelper().dismissLoadingDialog();
                    JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
                    resultCode = JSONUtils.getInt(result, "back", -1);
                    if(resultCode == 1) {
                        // The local user gets the new open id only on back = 1, so the next
                        // refreshUserInfo still draws the QQ icon from the server-confirmed state.
                        getCurrentUser().qqOpenId = TencentQQConnect.mOpenId;
                        mHandler.post(successTask);
                    } else {
                        mHandler.post(failureTask);
                    }
                }
                
                @Override
                public void onError(Exception e) {
                    // Errors go to the helper's handler; neither successTask nor failureTask runs.
                    getActivityHelper().handleException(e);
                }

                @Override
                public void onFinish(Object result, ResponseInfo res) throws Exception {
                    handleResponse((JSONObject) result, res);
                }
                
            });
        }
    }
    
    /**
     * 展示分享对话框
     */
    private final void showShareDialog() {
        // Only a positive button is set here, and setCancelable(false) stops the back key and
        // outside taps from closing the dialog. Tapping share dismisses it, logs the event and
        // shares the profile to Qzone.
        new MessageDialogBuilder(getMainActivity()).setMessage(R.string.text_share_this_app).setPositiveButton(R.string.text_share, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                //分享数据
                AnalyticsTracker.onEvent(getMainActivity(),"ShareBizbook", "分享神行汇到QQ");
                getThirdPartShareTools().shareProfileToQzone("tabme",(IUiListener) null);
            }
        }).setCancelable(false).show();
    }
    
    /**
     * 设置微信绑定标识
     */
    private final void setWechatBoundIcon() {
        // Posting through mHandler lets the WeChat result callbacks in handleWechatAuthResult call
        // this, whatever thread they run on, while the icon change happens on the main thread.
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                wechatBindImage.setBackgroundResource(R.drawable.me_ic_wechat_bind_on);
            }
        });
    }
    
    //微信绑定点击
    private final View.OnClickListener wechatBindClickListener = new View.OnClickListener() {
        
        // WeChat icon handler: an empty weChatOpenId starts authorization; a bound account gets an
        // action sheet with rebind (index 0) and share (index 1).
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            if(StringUtils.isEmpty(user.weChatOpenId)) {
                bindWechat();
            } else {
                String[] menus = {getString(R.string.text_take_rebind),getString(R.string.text_share_to_wechat_sence)};
                ActionSheetDialog wcDialog = new ActionSheetDialog(getMainActivity());
                wcDialog.setTitle(R.string.text_wechat);
                wcDialog.setItems(menus, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                    case 0:
                                        bindWechat();
                                        break;
                                    case 1:
                                        shareWechat();
                                        break;
                                    case 2:
                                        dialog.dismiss();
                                        break;
                                    default:
                                        break;
                                    }
                                }
                            });
                wcDialog.show();
            }
            NBSEventTraceEngine.onClickEventExit();
        }
        
        // Sends a WeChat authorization request. The reply is not handled here: onResume later
        // reads WXEntryActivity.authCode in handleWechatAuthResult and completes the binding.
        void bindWechat() {
            AnalyticsTracker.onEvent(getMainActivity(),"BindingOtherAccount", "绑定微信");
            AnalyticsTracker.onEvent(getMainActivity(), "Me_BindingWeChat_v1635", "我_点击绑定微信");  
            IWXAPI wechatApi = WeiXin.getInstance(getMainActivity()).iwxapi;
            //发起注册登录请求
            SendAuth.Req req = new SendAuth.Req();  
            // The snsapi_userinfo scope asks WeChat for a code that doGetAccessToken later
            // exchanges for the openid.
            req.scope = "snsapi_userinfo";  
            // The chained assignment stores the same timestamped state string in
            // WeiXin.StateConstant.BIND_STATE and in the request, so the value sent to WeChat is
            // also kept in that shared field. Example: at millisecond 1000 the state is
            // "bind_state_1000".
            req.state = WeiXin.StateConstant.BIND_STATE = "bind_state_"+System.currentTimeMillis();
            // sendReq returns false when the request cannot be handed to WeChat, and the user then
            // gets a short toast instead of any authorization screen.
            boolean sendReq = wechatApi.sendReq(req);  
            if(!sendReq){
                Toast.makeText(getMainActivity(), "未安装该应用", Toast.LENGTH_SHORT).show();
            }
            LogUtils.v("rmt_weixin", "微信注册登录调用："+"sendReq = " + sendReq);
        }
        
        // Shares the app to WeChat with the "tabme" tag and false.
        void shareWechat() {
            getThirdPartShareTools().shareAppToWechat("tabme",false);
        }
    };

    //领英绑定相关
    private final View.OnClickListener linkedinBindClickListener = new View.OnClickListener() {

        // The bound test reads linkedInId from getCurrentUser() rather than the user field; an
        // empty id starts LinkedIn login.
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            if(StringUtils.isEmpty(getCurrentUser().linkedInId)) {
                bindLinkedin();
            } else {
                String[] menus = {getString(R.string.text_take_rebind),getString(R.string.text_share_to_linkedin)};
                ActionSheetDialog linkedinDialog = new ActionSheetDialog(getMainActivity());
                linkedinDialog.setTitle(R.string.text_linkedin);
                linkedinDialog.setItems(menus, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                bindLinkedin();
                                break;
                            case 1:
                                shareLinkedin();
                                break;
                            case 2:
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });
                linkedinDialog.show();
            }
            NBSEventTraceEngine.onClickEventExit();
        }

        void bindLinkedin() {
            AnalyticsTracker.onEvent(getMainActivity(),"BindingOtherAccount", "绑定LinkedIn");
            AnalyticsTracker.onEvent(getMainActivity(), "Me_BindingLinkedin_v1635", "我_点击绑定Linkedin");
            // Request code 207 must match the check in onActivityResult, which is the only place
            // the LinkedIn result is handled.
            LinkedInConnect.startLinkedInLogin(getMainActivity(), 207);
        }

        void shareLinkedin(){
            // Sharing happens only while the stored LinkedIn token is valid for this uid;
            // otherwise the tap does nothing and shows no message.
            if(LinkedInConnect.isTokenValidate(getMainActivity(), getCurrentUser().uid)) {
                getThirdPartShareTools().shareBizbookToLinkedIn("tabme", "srmt", "lin");
            }
        }
    };
    
    /**
     * 用户已通知统计
     */
    private void refreshCounts() {
        // Each counter follows one pattern: the text is the raw count and the view shows only when
        // the count is above 0. Example: waitEvaluateCount 3 shows "3"; 0 hides it.
        waitEvaluateNumberText.setText(String.valueOf(getCurrentUser().waitEvaluateCount));
        waitEvaluateNumberText.setVisibility(getCurrentUser().waitEvaluateCount > 0 ? View.VISIBLE :View.GONE);
        orderCenterPointerText.setText(String.valueOf(getCurrentUser().saleCenterListCount));
        orderCenterPointerText.setVisibility(getCurrentUser().saleCenterListCount > 0 ? View.VISIBLE :View.GONE);
        myOrderPointerText.setText(String.valueOf(getCurrentUser().myOrderListCount));
        myOrderPointerText.setVisibility(getCurrentUser().myOrderListCount > 0 ? View.VISIBLE :View.GONE);
        promotePushCountText.setText(String.valueOf(getCurrentUser().myPromotePushRecordCount));
        promotePushCountText.setVisibility(getCurrentUser().myPromotePushRecordCount > 0 ? View.VISIBLE :View.GONE);
        // For promote push records the whole row is hidden as well, not just the number, when the
        // count is 0.
        promotePushRecordLayout.setVisibility(getCurrentUser().myPromotePushRecordCount > 0 ? View.VISIBLE :View.GONE);
        // 导航栏角标数量
        getNavigationBarHelper().badgeText.setText(String.valueOf(BadgeCounter.getCount()));
        // The navigation badge mirrors BadgeCounter's global count, read once for the text and
        // once for visibility.
        getNavigationBarHelper().badgeText.setVisibility(BadgeCounter.getCount() > 0 ? View.VISIBLE : View.GONE);
        // 统计用户还未读的消息
        if(myPurchasePointerText!=null){
            // This badge shows the message centre's total unread count, and the null check skips
            // it when the view was not injected.
            int totalCount = getMessageCentre().getUnreadCount();
            myPurchasePointerText.setText(String.valueOf(totalCount));
            myPurchasePointerText.setVisibility(totalCount > 0 ? View.VISIBLE :View.GONE);
        }
    }
    
    /**
     * 加载城市信息
     */
    private void loadCityInfo() {
        //加载工作城市
        if(StringUtils.isEmpty(getCurrentUser().city)) {
            // Asks the server to load the work city only when the cached user has none. When back
            // is 1 it reloads the user info without a callback, so the new city appears on a later
            // redraw, such as the next onResume.
            getAppService().loadWorkCity(new JsonCallback() {

                public void handleResponse(JSONObject response, ResponseInfo res)throws Exception {
                    JSONObject resultObject = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
                    if(JSONUtils.getInt(resultObject, "back", -1) == 1) {
                        //刷新当前用户信息
                        getAppService().loadMyInfo((ServiceCallback)null);
                    }
                }

                @Override
                public void onFinish(Object result, ResponseInfo res) throws Exception {
                    handleResponse((JSONObject) result, res);
                }
            });
        }
    }
    
    /**
     * Called once from onCreate after injection. It configures the navigation bar (no back button,
     * a settings text button on the right), attaches click listeners and switches layout sections
     * by app id.
     */
    public void setupViews() {

        getNavigationBarHelper().titleText.setText(R.string.v3_text_me);
        getNavigationBarHelper().setup();
        getNavigationBarHelper().leftLayout.setVisibility(View.VISIBLE);
        getNavigationBarHelper().backButton.setVisibility(View.GONE);
        getNavigationBarHelper().rightButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightButton.setText(R.string.text_setting);
        // The settings text button opens TabView5Activity through settingsClickListener.
        getNavigationBarHelper().rightButton.setOnClickListener(settingsClickListener);
        // INVISIBLE rather than GONE keeps the right icon's space in the bar while hiding it.
        getNavigationBarHelper().rightIcon.setVisibility(View.INVISIBLE);

        // The wait-evaluate row starts hidden; refreshCounts changes only its number text.
        waitEvaluateLayout.setVisibility(View.GONE);

        // 买卖需求
        buySellLayout.setOnClickListener(this);
        // 会员
        memberVipIcon.setOnClickListener(this);
        // 会员v。
        addVLayout.setOnClickListener(this);
        // 编辑资料。
        editInfoLayout.setOnClickListener(this);
        // 会员中心。
        membersLayout.setOnClickListener(this);
        // 我的二维码。
        qrCodeLayout.setOnClickListener(this);
        // 名片夹。
        businessCardLayout.setOnClickListener(this);
        // 我的积分。
        integralLayout.setOnClickListener(this);
        // 我的产品。
        myProductLayout.setOnClickListener(this);
        // 我的收藏。
        myCollectLayout.setOnClickListener(this);
        // 我的访客信息
        myVisitorView.setOnClickListener(this);
        // 我的访客信息 小红点
        myVisitorRedView.setOnClickListener(this);
        // 我的动态
        myDynamicView.setOnClickListener(this);
        // 我的收入布局。
        meIncomeLayout.setOnClickListener(this);
        // 我的采购布局
        myPurchaseLayout.setOnClickListener(this);

        // 微信绑定。
        wechatBindImage.setOnClickListener(wechatBindClickListener);
        // QQ绑定。
        qqBindImage.setOnClickListener(qqBindClickListener);
        // 微博绑定。
        weiboBindImage.setOnClickListener(weiboBindClickListener);
        // 领英绑定。
        linkedinBindImage.setOnClickListener(linkedinBindClickListener);
        // 基本信息布局
        baseInfoLayout.setOnClickListener(this);
        //销售中心布局
        saleCenterLayout.setOnClickListener(this);
        //我的订单布局
        myOrderLayout.setOnClickListener(this);
        //收货地址布局
        receiveAddressLayout.setOnClickListener(this);
        // A positive current app id loads the configurable grid icons, shows the receiving-address
        // row and hides the purchase row; any other id shows purchase and hides address.
        if(App20Utils.getCurrentAppId()>0){
            // Transparent placeholders mean nothing but the loaded remote image is drawn in each
            // icon slot.
            gridIcon1.getHierarchy().setPlaceholderImage(R.drawable.transparent);
            gridIcon2.getHierarchy().setPlaceholderImage(R.drawable.transparent);
            gridIcon3.getHierarchy().setPlaceholderImage(R.drawable.transparent);
            gridIcon4.getHierarchy().setPlaceholderImage(R.drawable.transparent);
            gridIcon5.getHierarchy().setPlaceholderImage(R.drawable.transparent);
            gridIcon6.getHierarchy().setPlaceholderImage(R.drawable.transparent);
            gridIcon7.getHierarchy().setPlaceholderImage(R.drawable.transparent);
            gridIcon8.getHierarchy().setPlaceholderImage(R.drawable.transparent);

            DraweeImageLoader.load(gridIcon1, MultiAppConfigInfo.MeGridIcons.icon1);
            DraweeImageLoader.load(gridIcon2, MultiAppConfigInfo.MeGridIcons.icon2);
            DraweeImageLoader.load(gridIcon3, MultiAppConfigInfo.MeGridIcons.icon3);
            DraweeImageLoader.load(gridIcon4, MultiAppConfigInfo.MeGridIcons.icon4);
            DraweeImageLoader.load(gridIcon5, MultiAppConfigInfo.MeGridIcons.icon5);
            DraweeImageLoader.load(gridIcon6, MultiAppConfigInfo.MeGridIcons.icon6);
            DraweeImageLoader.load(gridIcon7, MultiAppConfigInfo.MeGridIcons.icon7);
            DraweeImageLoader.load(gridIcon8, MultiAppConfigInfo.MeGridIcons.icon8);

            receiveAddressLayout.setVisibility(View.VISIBLE);
            myPurchaseLayout.setVisibility(View.GONE);
        }
        else{
            receiveAddressLayout.setVisibility(View.GONE);
            myPurchaseLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新用户信息
     */
    void refreshUserInfo() {
        // Re-reads the current user into the shared field first, so every line below and every
        // click handler that reads user works from this snapshot.
        user = getCurrentUser();
        
        //用户头像
        DraweeImageLoader.load(userIcon, AvatarUrls.build(user.uid, user.avatar));
        // The hint over the avatar is shown only when the user has no avatar value.
        avatarLayerTipsText.setVisibility(StringUtils.isEmpty(user.avatar)?View.VISIBLE:View.GONE);
        //用户姓名
        userNameText.setText(user.chineseName);
        // The name colour follows the member level through User.UserColors.getLevelColor.
        userNameText.setTextColor(User.UserColors.getLevelColor(user.member));
        //用户公司
        userCompanyText.setHint(StringUtils.isEmpty(user.company) ? getString(R.string.hint_lack_company_info) : "");
        //用户职位
        userJobText.setHint(StringUtils.isEmpty(user.job) ? getString(R.string.hint_lack_job_info) : "");
        //公司和职位
        userCompanyText.setText(user.company);
        // The hints set just above appear only when the text is empty, so a missing company or job
        // shows its lack-of-info hint and a filled one shows the value.
        userJobText.setText(user.job);
        //用户的身份
        AvatarUserName.set(identityText, user.identityType, -1);
        
        //判断会员本身状态,切换会员标识
        memberVipIcon.setBackgroundResource(getCurrentUser().member > 0 ? R.drawable.ic_profile_vip_2 : R.drawable.ic_profile_vip_2_dark);
        //积分
        if(getCurrentUser().integral >= 0) {
            // A negative integral is not drawn, and the text keeps whatever it showed before.
            integralText.setText(""+user.integral);
        }
        
        // City and industry code are combined into one label by formatIndustryLabel.
        cityIndustryText.setText(getCurrentUser().formatIndustryLabel(user.city, user.personIUCode));
        //是否v认证
        profileVImage.setVisibility(user.vAuth == 1 ? View.VISIBLE : View.GONE);
        //是否是企业认证
        companyAuthImage.setVisibility(user.mIsCompanyAuth ? View.VISIBLE : View.INVISIBLE);
        // 企业认证的时候不再显示V认证
        if(user.vAuth == 1 && user.mIsCompanyAuth) {
            // With both V and company verification only the company badge shows. INVISIBLE keeps
            // the V badge's space, just as the company badge keeps its space when absent.
            profileVImage.setVisibility(View.INVISIBLE);
        }

        //会员到期
        if(user.member > 0) {
            // Members see their remaining days in the formatted string; non-members see an
            // invitation to become a member.
            memberDayText.setText(getString(R.string.text_me_activity_member_how_day, user.memRemainDay));
        } else {
            memberDayText.setText(R.string.text_me_become_vip_member);
        }
        //高级会员标识
        memberImage.setBackgroundResource(user.member > 0 ? R.drawable.me_ic_members_on : R.drawable.me_ic_members_off);
        
        //绑定微信
        wechatBindImage.setBackgroundResource(StringUtils.isNotEmpty(user.weChatOpenId) ? R.drawable.me_ic_wechat_bind_on : R.drawable.me_ic_wechat_bind_off);
        //绑定QQ
        qqBindImage.setBackgroundResource(StringUtils.isNotEmpty(user.qqOpenId) ? R.drawable.me_ic_qq_bind_on : R.drawable.me_ic_qq_bind_off);
        //绑定微博
        weiboBindImage.setBackgroundResource(user.sinaWeiboId > 0 ? R.drawable.me_ic_weibo_bind_on : R.drawable.me_ic_weibo_bind_off);
        //绑定LinkedIn
        linkedinBindImage.setBackgroundResource(StringUtils.isNotEmpty(user.linkedInId) ? R.drawable.me_ic_linkedin_bind_on : R.drawable.me_ic_linkedin_bind_off);

        // 根据绑定情况设置文字颜色。
        int darkColor = getResources().getColor(R.color.black);
        // Bound accounts get black labels and unbound ones gray, using the same bound tests as the
        // icons above.
        int lightColor = getResources().getColor(R.color.gray);
        wechatBindText.setTextColor(StringUtils.isNotEmpty(user.weChatOpenId) ? darkColor : lightColor);
        qqBindText.setTextColor(StringUtils.isNotEmpty(user.qqOpenId) ? darkColor : lightColor);
        weiboBindText.setTextColor(user.sinaWeiboId > 0 ? darkColor : lightColor);
        linkedinBindText.setTextColor(StringUtils.isNotEmpty(user.linkedInId) ? darkColor : lightColor);

        // All three rows are hidden first, then exactly one is shown, in order: phone if
        // unverified, else email if unverified, else LinkedIn. Example: a verified phone with an
        // unverified email shows only the email row.
        phoneBindLayout.setVisibility(View.GONE);
        emailBindLayout.setVisibility(View.GONE);
        linkedinBindLayout.setVisibility(View.GONE);

        if (!user.hasVerifiedPhone()) {
            phoneBindLayout.setVisibility(View.VISIBLE);
            phoneBindImage.setBackgroundResource(R.drawable.icon_phone_normal_2x);
            phoneBindText.setTextColor(lightColor);
        } else if (!user.hasVerifiedEmail()) {
            emailBindLayout.setVisibility(View.VISIBLE);
            emailBindImage.setBackgroundResource(R.drawable.icon_mail_normal_2x);
            emailBindText.setTextColor(lightColor);
        } else {
            linkedinBindLayout.setVisibility(View.VISIBLE);
        }

        // updateVipLayout reads the user field, so it must run after the reassignment at the top
        // of this method.
        updateVipLayout();

    }

    /**
     * xUtils wires these two ids to this method during ViewUtils.inject. A bound phone or email is
     * shown through the helper; otherwise the bind screen opens with extra_Type 1 for phone or 0
     * for email.
     */
    @OnClick({R.id.img_bind_phone, R.id.img_bind_email})
    public void bindPhoneOrEmailClick(View view) {
        if (view.getId() == R.id.img_bind_phone) {
            if (StringUtils.isNotEmpty(user.mobilePhone)) {
                getActivityHelper().showBoundPhone(user.mobilePhone);
            } else {
                Intent intent = new Intent(this, BindAccountGetIpad_BindEmailOrPhoneActivity.class);
                intent.putExtra("extra_Type", 1);
                startActivity(intent);
            }
        } else if (view.getId() == R.id.img_bind_email) {
            if (StringUtils.isNotEmpty(user.emailAddress)) {
                getActivityHelper().showBoundEmail(user.emailAddress);
            } else {
                Intent intent = new Intent(this, BindAccountGetIpad_BindEmailOrPhoneActivity.class);
                intent.putExtra("extra_Type", 0);
                startActivity(intent);
            }
        }
    }


    /**
     * 根据状态显示vip。
     *
     */
    public void updateVipLayout() {
        // 经验值100。
        if (user.vAuth == 1 && user.countIdentityFields() == 5) {
            // vAuth 1 with countIdentityFields exactly 5 shows the 100 block. vAuth 0 with 5 shows
            // the 60 block, and any other field count with vAuth 0 or 1 shows the 10 block. Other
            // vAuth values match no branch and leave visibility unchanged.
            experience100Layout.setVisibility(View.VISIBLE);
            experience60Layout.setVisibility(View.GONE);
            experience10Layout.setVisibility(View.GONE);
        }
        // 经验值60。
        else if (user.vAuth == 0 && user.countIdentityFields() == 5) {
            experience60Layout.setVisibility(View.VISIBLE);
            experience100Layout.setVisibility(View.GONE);
            experience10Layout.setVisibility(View.GONE);
        }
        // 经验值10。
        else if (user.vAuth == 0 && user.countIdentityFields() != 5) {
            experience10Layout.setVisibility(View.VISIBLE);
            experience100Layout.setVisibility(View.GONE);
            experience60Layout.setVisibility(View.GONE);
        }
        // 经验值10。
        else if (user.vAuth == 1 && user.countIdentityFields() != 5 ) {
            experience10Layout.setVisibility(View.VISIBLE);
            experience100Layout.setVisibility(View.GONE);
            experience60Layout.setVisibility(View.GONE);
        }
        // Image widths are fixed fractions of the screen width, with integer division truncating.
        // Example at 1080 px: 455/640 gives 767, 242/640 gives 408, 34/640 gives 57 and 12/640
        // gives 20.
        int phoneWidth = getResources().getDisplayMetrics().widthPixels;
        // 经验值100。
        android.view.ViewGroup.LayoutParams params = experience100Image.getLayoutParams();
        // The 100 bar, the background and the 10 back image share the 455/640 width, so the bars
        // line up over the background.
        params.width = phoneWidth * 455 / 640;
        experience100Image.setLayoutParams(params);
        // 经验值背景。
        android.view.ViewGroup.LayoutParams params_0 = experienceBackgroundImage.getLayoutParams();
        params_0.width = phoneWidth * 455 / 640;
        experienceBackgroundImage.setLayoutParams(params_0);
        // 经验值60。
        android.view.ViewGroup.LayoutParams params_1 = experience60Image.getLayoutParams();
        params_1.width = phoneWidth * 242 / 640;
        experience60Image.setLayoutParams(params_1);
        // 经验值10。
        android.view.ViewGroup.LayoutParams params_2 = experience10BackImage.getLayoutParams();
        params_2.width = phoneWidth * 455 / 640;
        experience10BackImage.setLayoutParams(params_2);
        // 经验值10-50。
        android.view.ViewGroup.LayoutParams params_3 = experience1050Image.getLayoutParams();
        params_3.width = phoneWidth * 242 / 640;
        experience1050Image.setLayoutParams(params_3);
        // 经验值10-1。
        android.view.ViewGroup.LayoutParams params_4 = experience10Image1.getLayoutParams();
        // The two digit images get the narrowest widths, 34/640 and 12/640 of the screen.
        params_4.width = phoneWidth * 34 / 640;
        experience10Image1.setLayoutParams(params_4);
        // 经验值10-0。
        android.view.ViewGroup.LayoutParams params_5 = experience10Image2.getLayoutParams();
        params_5.width = phoneWidth * 12 / 640;
        experience10Image2.setLayoutParams(params_5);
    }

    /**
     * 推广营销服务点击事件，统计。
     */
    @OnClick(R.id.ln_company_marketing_service)
    public void companyMarketingService(View view) {
        // Opens the promotion-service web page with a title and with the bottom bar hidden, then
        // logs the click through addActionLog.
        Intent marketingService = new Intent(getMainActivity(), WebContentActivity.class);
        // 标题。
        marketingService.putExtra("extra_labelTitle", getResources().getString(R.string.text_promote_marketing_service));
        // 底部按钮不显示。
        marketingService.putExtra("extra_botoom_view_show", false);
        getAppService();
        // The URL is built from ServerConfig.BASE_URL with the current app id and the user's snid
        // as query parameters.
        marketingService.putExtra("extra_url", ServerConfig.BASE_URL + "/user/marketingServices.do" +
                "?method=promoteServices&appId=" + App20Utils.getCurrentAppId() + "&_SNID=" + getCurrentUser().snid);
        startActivity(marketingService);
        // 统计点击推广营销服务界面。
        getAppService().addActionLog("click_promote_service", "点击推广营销服务页面", 0, 0L, 0, null, null);
    }

    private final View.OnClickListener shoppingCartClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            //购物车
            AnalyticsTracker.onEvent(getMainActivity(), "Me_ShoppingCartClick_V180", "我_点击左上角购物车");
            startActivity(new Intent(getMainActivity(), ShoppingCartListActivity.class));
            NBSEventTraceEngine.onClickEventExit();
        }
    };
    
    /**
     * Attached to the navigation bar's right button in setupViews; it logs two analytics events
     * and opens TabView5Activity.
     */
    private final View.OnClickListener settingsClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            AnalyticsTracker.onEvent(getMainActivity(),"ClickSettings", "设置点击");
            AnalyticsTracker.onEvent(getMainActivity(), "Me_SetupClick_v1635", "我_点击设置");
            startActivity(new Intent(getMainActivity(), TabView5Activity.class));
            NBSEventTraceEngine.onClickEventExit();
        }
    };
    
    /**
     * Opens the news list with the user's own uid as extra_friendUid, just like myDynamicClick and
     * the ln_my_dynamic case in onClick.
     */
    @OnClick(R.id.btn_me_dynamics)
    public void mMeDynamicOnClick(View view) {
        Intent intent = new Intent(getMainActivity(),UserSignatureNewsListActivity.class);
        intent.putExtra("extra_friendUid", getCurrentUser().uid);
        startActivity(intent);
    }
    
    /**
     * Starts no activity itself; it only posts ActionEvent(3) on the default EventBus.
     */
    @OnClick(R.id.ln_me_contacts)
    public void mMeContactsOnClick(View view) {
        //发送跳转到联系人页面的事件
        EventBus.getDefault().post(new ActionEvent(3));
    }
    
    @OnClick(R.id.btn_me_products)
    public void mMeProductOnClick(View view) {
        startActivity(new Intent(getMainActivity(), MyProductsListActivity.class));
    }
    
    @OnClick(R.id.ln_wait_evaluate_layout)
    public void mWaitEvaluateOnClick(View view) {
        startActivity(new Intent(getMainActivity(),WaitEvaluateListActivity.class));
    }

    /**
     * Returns the parent activity. Launches, dialogs, toasts and analytics in this class use it as
     * their context, so this screen works as a child embedded in a host activity.
     */
    @Override
    public Activity getMainActivity() {
        return getParent();
    }

    /**
     * Logs the wallet click, then hands the view to the helper's shared wallet listener.
     */
    @OnClick(R.id.tv_money_wallet)
    public void myWalletClick(View view) {
        AnalyticsTracker.onEvent(getMainActivity(),"Me_MyWalletClick_V180", "我_点击我的钱包");
        getActivityHelper().myWalletClickListener.onClick(view);
    }

    /**
     * 我的访客点击事件。
     *
     * @param view
     */
    @OnClick(R.id.my_visitor)
    public void myVisitorClick(View view) {
        // Uses this activity, not getMainActivity, as the launching context.
        startActivity(new Intent(this, MyVisitorListActivity.class));
    }
    
    /**
     * 我的动态点击事件。
     *
     * @param view
     */
    @OnClick(R.id.ln_my_dynamic)
    public void myDynamicClick(View view) {
        Intent intent = new Intent(getMainActivity(),UserSignatureNewsListActivity.class);
        intent.putExtra("extra_friendUid", getCurrentUser().uid);
        startActivity(intent);
    }

    /**
     * 我的推广推送记录点击事件。
     *
     * @param view
     */
    @OnClick(R.id.ln_my_promote_push_record_layout)
    public void myPromotePushRecordClick(View view) {
        // Opens the push history list with my_push_result as its title extra.
        Intent accuratePushHistoryList = new Intent(this, AccuratePushHistoryListActivity.class);
        accuratePushHistoryList.putExtra("extend_accurate_title", getString(R.string.my_push_result));
        startActivity(accuratePushHistoryList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate and before ViewUtils.inject, which looks up each
        // @ViewInject id in this view. Injection in turn must come before setupViews and
        // refreshUserInfo, which use those fields.
        this.setContentView(R.layout.me_activity);

        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // user is set before setupViews so the listeners and the first draws have a snapshot;
        // refreshUserInfo sets it again right after.
        user = getCurrentUser();
        setupViews();
        refreshUserInfo();
        updateCountsAndIncome();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onResume() {
        // The order matters: counters and income are drawn first from cached data. loadMyInfo then
        // fetches fresh data, and refreshCallback redraws when it returns.
        super.onResume();
        //更新统计信息
        refreshCounts();
        //更新卖家中心等详细数据
        updateCountsAndIncome();

        // Each resume sends a new loadMyInfo request, and every response posts a
        // UserInfoChangedEvent.
        getAppService().loadMyInfo(refreshCallback);
        // 判断是否在微信中认证成功。
        handleWechatAuthResult();

        // The visitor dot follows the static MainActivity.visitorNum, shown only when it is above
        // 0.
        if (myVisitorRedView != null) {
            // 判断访客小红点是否出现。
            myVisitorRedView.setVisibility(MainActivity.visitorNum > 0 ? View.VISIBLE : View.GONE);
        }
    }
    /**
     *更新详细数据
     */
    public void updateCountsAndIncome() {
        // Reads the user field rather than getCurrentUser, so it shows the snapshot from the last
        // onCreate or refreshUserInfo.
        dynamicCountText.setText(String.valueOf(user.dynamicCount));
        productCountText.setText(String.valueOf(user.productCount));
        contactsCountText.setText(String.valueOf(user.getFriendCount()));
        //收入金额
        String strCost = NumberUtils.toThousandString(user._myIncome) + "元";
        // The income text is the thousand-formatted amount followed by a one-character currency
        // suffix.
        SpannableString setSpanString = new SpannableString(strCost);
        // The span covers only the last character, the suffix, and sets it to 12 dip. Example: for
        // a 6-character string the span runs from index 5 to 6.
        setSpanString.setSpan(new AbsoluteSizeSpan(12, true), strCost.length() - 1, strCost.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        meIncomeText.setText(setSpanString);
    }

    /**
     * 判断是否在微信中认证成功。
     */
    public void handleWechatAuthResult() {
        // Consumes the static authorization code left in WXEntryActivity; with none, this does
        // nothing.
        if(StringUtils.isNotEmpty(WXEntryActivity.authCode)){
            final String code = WXEntryActivity.authCode;
            // The static code is cleared before the exchange, so a later onResume cannot exchange
            // the same code again.
            WXEntryActivity.authCode = null;
            WeiXin.getInstance(this).doGetAccessToken(code, new JsonCallback() {
                
                public void handleResponse(JSONObject paramJSONObject,
                        ResponseInfo paramResponseInfo) throws Exception {
                    // A missing openid defaults to "" and is trimmed. An empty result returns
                    // quietly, without a toast or dismissing anything.
                    final String openId = JSONUtils.getString(paramJSONObject, "openid", "").trim();
                    if(StringUtils.isEmpty(openId)){
                        return;
                    }
                    // The same openid as on record skips the server: success is toasted through
                    // mHandler and the icon is set on.
                    if(StringUtils.isNotEmpty(openId) && openId.equals(getCurrentUser().weChatOpenId)){
                        mHandler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                Toast.makeText(MeActivity.this, R.string.text_bind_successful, Toast.LENGTH_SHORT).show();
                            }
                        });
                        setWechatBoundIcon();
                    }else{
                        // A different openid is sent to bindWeChat behind a loading dialog that
                        // handleResponse dismisses.
                        getActivityHelper().showLoadingDialog(R.string.text_binding_wechat);
                        getAppService().bindWeChat(openId, new JsonCallback() {
                            
                            public void handleResponse(JSONObject paramJSONObject,
                                    ResponseInfo paramResponseInfo) throws Exception {
                                getActivityHelper().dismissLoadingDialog();
                                JSONObject json = JSONUtils.getJSONObject(paramJSONObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
                                // back = 1 means success; a missing Result or back gives -1, which
                                // is treated as failure.
                                final int result = JSONUtils.getInt(json, "back", -1);
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        String version = result == 1 ? getString(R.string.text_bind_successful) : getString(R.string.text_bind_failure);
                                        Toast.makeText(getMainActivity(), version, Toast.LENGTH_SHORT).show();
                                        if(result == 1){
                                            // The local user gets the openid only on success, so
                                            // the icon and later redraws match the server.
                                            getCurrentUser().weChatOpenId = openId;
                                            setWechatBoundIcon();
                                        }
                                    }
                                });
                            }
                            @Override
                            public void onError(Exception paramException) {
                                // Bind errors go to the helper's handler.
                                getActivityHelper().handleException(paramException);
                            }

                            @Override
                            public void onFinish(Object result, ResponseInfo paramResponseInfo) throws Exception {
                                handleResponse((JSONObject) result, paramResponseInfo);
                            }
                        });
                    }
                }
                
                @Override
                public void onError(Exception e) {
                    // Token-exchange errors go to the helper's handler, and no bind request is
                    // sent.
                    getActivityHelper().handleException(e);
                }

                @Override
                public void onFinish(Object result, ResponseInfo paramResponseInfo) throws Exception {
                    handleResponse((JSONObject) result, paramResponseInfo);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Matches the 207 request code sent by bindLinkedin. Only the icon and label colour change
        // here; linkedInId on the user is not set by this method.
        if (requestCode == 207 && resultCode == Activity.RESULT_OK) {
            // 领英绑定成功。
            linkedinBindImage.setBackgroundResource(R.drawable.me_ic_linkedin_bind_on);
            linkedinBindText.setTextColor(getResources().getColor(R.color.black));
        }
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        Intent go = new Intent();
        // One handler serves every view that setupViews registered with this; unknown ids, such as
        // the visitor red dot, fall to default and do nothing.
        switch (v.getId()) {
            case R.id.re_baseinfo_layout:
                // 个人信息修改。
                startActivity(new Intent(getMainActivity(), MePersonalInformationEditActivity.class));
                AnalyticsTracker.onEvent(getMainActivity(),"ClickProfile", "个人资料点击");
                AnalyticsTracker.onEvent(getMainActivity(), "Me_PersonalDataClick_v1635", "我_点击个人资料");
                break;
            // The VIP icon falls through to the member-centre case, so both open VipInfoActivity
            // and log the same three events.
            case R.id.ic_member_vip://会员VIP
            case R.id.ln_members:
                // 会员中心。
                startActivity(new Intent(getMainActivity(), VipInfoActivity.class));
                AnalyticsTracker.onEvent(getMainActivity(),"Clicktobecomeavipmembers", "成为vip会员点击");
                AnalyticsTracker.onEvent(getMainActivity(),"Membersclick", "会员点击");
                AnalyticsTracker.onEvent(getMainActivity(), "Me_VIPClick_v1635", "我_点击高级会员");
                break;
            case R.id.ln_business_card:
                // 我的名片夹。
                startActivity(new Intent(getMainActivity(), NameCardListActivity.class));
                AnalyticsTracker.onEvent(getMainActivity(),"Me_CardClick_v1635", "我的名片夹点击");
                AnalyticsTracker.onEvent(getMainActivity(),"Clickonmybusinesscardholder", "我_点击名片夹");
                break;
            case R.id.ln_qr_code:
                // 我的二维码名片。
                startActivity(new Intent(getMainActivity(), MeQRCodeCardActivity.class));
                AnalyticsTracker.onEvent(getMainActivity(),"MytwodimensionalcodecardClick", "我的二维码名片点击");
                AnalyticsTracker.onEvent(getMainActivity(), "Me_QRCodeClick_v1635", "我_点击我的二维码名片");
                break;
            case R.id.ln_integral:
                // 我的积分。
                AnalyticsTracker.onEvent(getMainActivity(),"TabbarDeckFunc","我内我的积分点击");
                AnalyticsTracker.onEvent(getMainActivity(), "Me_IntegralClick_v1635", "我_点击获取积分");
                // Points is a web page: WebContentActivity loads the integral list under BASE_URL
                // with the current app id.
                Intent myIntegralListActivity = new Intent(getMainActivity(), WebContentActivity.class);
                myIntegralListActivity.putExtra("extra_url", ServerConfig.BASE_URL + "/jsp/integrallist.jsp?appId="+App20Utils.getCurrentAppId());
                startActivity(myIntegralListActivity);
                AnalyticsTracker.onEvent(getMainActivity(),"Clicktogetpoints","获得积分点击");
                break;
            case R.id.ln_editor_info:
                //编辑信息
                startActivity(new Intent(getMainActivity(), MePersonalInformationEditActivity.class));
                break;
            case R.id.ln_add_v:
                //我要加V
                if (user.vAuthState == 0) {
                    // vAuthState picks the screen: 0 apply, 1 and 3 review-or-success, 2 review
                    // failed. Any other value opens nothing, but the two analytics events below
                    // are still logged.
                    startActivity(new Intent(getMainActivity(), UserAuthActivity.class));
                } else if (user.vAuthState == 1) {
                    startActivity(new Intent(getMainActivity(), UserAuthReviewOrSuccessActivity.class));
                } else if (user.vAuthState == 2) {
                    startActivity(new Intent(getMainActivity(), UserAuthReviewFaildActivity.class));
                } else if (user.vAuthState == 3) {
                    startActivity(new Intent(getMainActivity(), UserAuthReviewOrSuccessActivity.class));
                }
                AnalyticsTracker.onEvent(getMainActivity(),"ClicktoapplyforcertificationplusV", "申请加V认证点击");
                AnalyticsTracker.onEvent(getMainActivity(), "Me_CertificationClick_v1635", "我_点击加V认证");
                break;
            case R.id.ln_my_product:
                //我的产品列表界面
                startActivity(new Intent(getMainActivity(), MyProductsListActivity.class));
                break;
            case R.id.ln_my_collect:
                //我的收藏列表界面
                startActivity(new Intent(getMainActivity(), MyFavoritedProductListActivity.class));
                break;
            case R.id.ln_buy_sell:
                //我的买卖
                Intent intent = new Intent(getMainActivity(), MySupplyDemandActivity.class);
                // The supply-demand screen is asked not to open with a slide-from-bottom
                // animation.
                intent.putExtra("extra_openWithSlideFromBottom", false);
                startActivity(intent);
                AnalyticsTracker.onEvent(getMainActivity(), "Clicksaledemand", "买卖需求点击");
                AnalyticsTracker.onEvent(getMainActivity(), "Me_DealClick_v1635", "我_点击买卖需求");
                break;
            case R.id.relayout_my_order:
                //我的订单点击
                AnalyticsTracker.onEvent(getMainActivity(),"Me_MyOrderClick_V180", "我_点击我的订单");
                startActivity(new Intent(getMainActivity(), MyOrderActivity.class));
                break;
            case R.id.relayout_sale_center:
                //销售中心点击
                AnalyticsTracker.onEvent(getMainActivity(), "Me_SellerCenterClick_V180", "我_点击卖家中心");
                startActivity(new Intent(getMainActivity(), SaleCenterActivity.class));
                break;
            case R.id.ln_receive_addreess:
                //收货地址点击
                AnalyticsTracker.onEvent(getMainActivity(),"Me_ShippingAddressClick_V180", "我_点击收货地址");
                startActivity(new Intent(getMainActivity(), OrderRecepientListActivity.class));
                break;
            case R.id.my_visitor:
                //我的访客信息点击
                startActivity(new Intent(this,MyVisitorListActivity.class));
                break;
            case R.id.ln_my_dynamic:
                //我的动态界面
                Intent myDynamicIntent = new Intent(getMainActivity(), UserSignatureNewsListActivity.class);
                myDynamicIntent.putExtra("extra_friendUid", getCurrentUser().uid);
                startActivity(myDynamicIntent);
                break;
            // Opens the income screen; the amount itself is drawn by updateCountsAndIncome.
            case R.id.ln_me_income: //我的收入点击。
                startActivity(new Intent(getMainActivity(), MeIncomeActivity.class));
                break;
            case R.id.ln_my_purchase:
                //我的采购界面
                startActivity(new Intent(getMainActivity(), MyPurchaseListActivity.class));
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * EventBus calls this method on the main thread for each CountChangedEvent; a non-null event
     * only redraws the counters.
     */
    public void onEventMainThread(CountChangedEvent event) {
        if(event != null) {
            refreshCounts();

        }
    }

    /**用户信息已更新，各种数据也应该刷新一次*/
    public void onEventMainThread(final UserInfoChangedEvent event) {
        // Responds to the event that refreshCallback posts after each user load, but only
        // refreshCounts runs here; the full redraw comes from the posted run.
        if (event != null) {
            refreshCounts();
        }
    }
}
