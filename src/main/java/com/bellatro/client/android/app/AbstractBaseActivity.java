/*
 * Provides a base ActivityGroup for the app's screens, covering shared setup, navigation,
 * third-party login callbacks and photo results. onCreate loads constant tables, registers with
 * EventBus only when the subclass itself declares an onEvent method, builds the navigation, dialog
 * and chat helpers, and creates the static image loaders once per process. onDestroy undoes the
 * EventBus registration and the lifecycle recording. The start overrides tag each intent with the
 * caller's class name and, when the activity is nested two levels deep, send result launches
 * through the parent. onActivityResult passes results to the QQ listener and the Weibo SSO
 * handler, refreshes a timeline row from the comment detail screen, and turns camera, pick and
 * crop results into calls to the processCropPhoto and processGalleryPhotos hooks.
 */
package com.bellatro.client.android.app;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.ActivityLifecycleRecorder;
import com.quadavik.AdvancedPeopleOrGroupOrProductSearchAllListActivity;
import com.quadavik.AdvancedPeopleSearchUserListActivity;
import com.quadavik.IndustryRecommendHomeListActivity;
import com.quadavik.MessageCentreService;
import com.quadavik.R;
import com.quadavik.RMTApplication;
import com.quadavik.SearchProductListActivity;
import com.quadavik.TrendCommentDetailActivity;
import com.quadavik.WelcomeActivity;
import com.quadavik.WelcomeOldUserUpgradeGuideActivity;
import com.quadavik.app.reg.RecommendUserListActivity;
import com.bellatro.android.util.BitmapUtils;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AdapterHtmlConfig;
import com.bellatro.client.android.helper.FileDiskCacheHelper;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.helper.NavigationBarHelper;
import com.bellatro.client.android.helper.QiniuUploadHelper;
import com.bellatro.client.android.helper.ShareManager;
import com.bellatro.client.android.imageloader.CompanyLogoImageLoader;
import com.bellatro.client.android.imageloader.ImageLoader;
import com.bellatro.client.android.cache.FileNameHasher;
import com.bellatro.client.android.imageloader.ImageUrls;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.entity.UpgradeInfos;
import com.bellatro.client.android.entity.connect.TencentQQConnect;
import com.bellatro.client.android.entity.connect.WeiboConnect;
import com.bellatro.client.android.entity.constant.AppConfig;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.entity.constant.MultiAppConfigInfo;
import com.bellatro.client.android.entity.constant.PersonIndustry2ProductIndustry;
import com.bellatro.client.android.entity.constant.ProductFabricAndAutoPartsConstant;
import com.bellatro.client.android.entity.constant.ProductIndustryConstantNew;
import com.bellatro.client.android.entity.constant.SearchListResultBackStatisticsBean;
import com.bellatro.client.android.entity.constant.SysConfigThirdAppKeySecretRedirectUrlConstant;
import com.bellatro.client.android.entity.constant.UserIdentityConstant;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.event.ActivityHelperEvent;
import com.bellatro.client.android.jmessage.chat.common.ChatContentChecker;
import com.bellatro.client.android.jmessage.chat.helper.JMessageChatActivityHelper;
import com.bellatro.client.android.news.service.NewsAppService;
import com.bellatro.client.android.news.service.NewsAppServiceImpl;
import com.bellatro.client.android.service.GroupInterface;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServerConfig;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.User;
import com.bellatro.client.android.message.MessageCentre;
import com.bellatro.client.android.message.MessageCentreCallback;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 具备基本功能的Activity
 */
public abstract class AbstractBaseActivity extends ActivityGroup {

    /**
     * activity结束后的动画 <br>
     * 默认：无动画 ACTIVITY_FINISH_WAY_IS_DEFAULT <br>
     * 渐变消失：ACTIVITY_FINISH_WAY_IS_FADE_OUT <br>
     * 向右滑动：ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT <br>
     * 向下滑动：ACTIVITY_FINISH_WAY_IS_SLIDE_DOWN_OUT <br>
     */
    public static final int ACTIVITY_FINISH_WAY_IS_DEFAULT = 0;
    /**
     * These codes are what getActivityFinishAnimationAction returns and what finish() switches on;
     * any other value falls to the default branch and adds no transition.
     */
    public static final int ACTIVITY_FINISH_WAY_IS_FADE_OUT = 1;
    public static final int ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT = 2;
    public static final int ACTIVITY_FINISH_WAY_IS_SLIDE_DOWN_OUT = 3;

    /**
     * The start methods below fill this key with the launching activity's class name when it is
     * absent, so a caller's own value is kept; getPACN reads it back.
     */
    public static final String EXTRA_PARENT_ACTIVITY_CLASS_NAME = "Base_Extra_ParentActivityClassName";
    public static final String EXTRA_PARENT_ACTIVITY_IS_INDEX = "Base_Extra_Is_Index";
    /**
     * Read back as a Parcelable by getParentExtraSearchListResultBackStatisticsBean.
     */
    public static final String EXTRA_PARENT_SEARCH_LIST_RESULT_BACK_STATISTICS_BEAN = "Base_Extra_ParentSearchListResultBackStatisticsBean";

    /** 通知bundle message extra key */
    public static final String EXTRA_NOTIFICATION_MESSAGE = "extra_notification_message";

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread; showToast and the integral notice post their view work through it.
     */
    public final Handler mHandler = new Handler();

    /**
     * These four loaders are static and shared by every instance; onCreate assigns all of them
     * together, the first time it finds mImageLoader null.
     */
    public static CompanyLogoImageLoader mCompanyLogoImageLoader;
    public static ImageUrls mProductImageLoader;
    public static FileNameHasher mNameCardImageLoader;
    public static ImageLoader mImageLoader;

    /**
     * Holds top-level activities created while the user was logged out; they stay referenced here
     * until recycleLoginStep finishes them and clears the list.
     */
    public static final ArrayList<Activity> LOGIN_STEPS_ACTIVITY_LIST = new ArrayList<>();

    /**
     * The helpers are assigned in onCreate, so their getters return null before then.
     */
    private DialogClickListeners mActivityHelper;
    private JMessageChatActivityHelper mJMessageChatActivityHelper;
    private NavigationBarHelper mNavigationBarHelper;
    private QiniuUploadHelper mQiniuUploadHelper;

    private ShareManager mThirdPartShareTools;

    private com.tencent.tauth.Tencent mTencent;
    /**
     * QQ login listener waiting for a result; onActivityResult hands it one result and then clears
     * it, so each login is delivered exactly once.
     */
    private com.tencent.tauth.IUiListener __Tencent_IUIListener = null;

    /**
     * Public so callers can assign it; while non-null, onActivityResult passes it every result
     * with a positive request code.
     */
    public com.sina.weibo.sdk.auth.sso.SsoHandler mSsoHandler;
    public com.sina.weibo.sdk.a.a_2 mWeiboAuth;

    /**
     * 文件的缓存助手
     */
    private FileDiskCacheHelper mFileDiskCacheHelper;

    public String mWxPrepayId;

    /**
     * The helper's camera or pick request code, saved when that result arrives; it is a field
     * because a crop result arrives in a later onActivityResult call and still needs it for
     * processCropPhoto.
     */
    private int temp_var_request_code_for_crop_photo;

    /**
     * Set in onCreate and checked in onDestroy, so only instances that registered with EventBus
     * unregister.
     */
    protected boolean mIsHasOnEventMethodWithEventBus = false;

    /**
     * 获取主Activity
     * @return
     */
    public Activity getMainActivity() {
        // Toasts, helper construction and start transitions all use this activity, so an override
        // changes all of them together.
        return this;
    }

    public NavigationBarHelper getNavigationBarHelper() {
        return mNavigationBarHelper;
    }

    /**
     * 获取客户端
     * @return
     */
    public final RMTApplication getRmtApplication() {
        final Application application = this.getApplication();
        // The cast throws ClassCastException if the application object is not an RMTApplication.
        return (RMTApplication) application;
    }

    /**
     * 获取腾讯Tencent对象
     * @return
     */
    public final com.tencent.tauth.Tencent getTencent() {
        // Created lazily, once per activity, with the application context instead of the activity.
        if (mTencent == null) {
            mTencent = com.tencent.tauth.Tencent.createInstance(
                    TencentQQConnect.APP_ID, getApplicationContext());
        }

        return mTencent;
    }

    /**
     * 修复QQ回调问题,把IUIListener登陆的指派到目标Activity上
     * @param callActivity
     * @param appid
     * @param listener
     */
    public final void fixCodeLoginTencent(Activity callActivity, String appid, com.tencent.tauth.IUiListener listener) {
        // The listener is stored on the activity whose onActivityResult will receive the login
        // result; callers that are not AbstractBaseActivity fall back to storing it here.
        if (callActivity instanceof AbstractBaseActivity) {
            AbstractBaseActivity willCallActivity = (AbstractBaseActivity) callActivity;
            willCallActivity.__Tencent_IUIListener = listener;
        } else {
            __Tencent_IUIListener = listener;
        }
        // The listener is stored before login starts, so it is already in place when the result
        // comes back.
        getTencent().login(callActivity, appid, listener);
    }

    /**
     * 修复QQ回调问题,把IUIListener登陆的指派到目标Activity上
     * @param listener
     */
    public void fixCodeSetTencentIUIListener(com.tencent.tauth.IUiListener listener) {
        // Climbs at most three parents and stops at the first parent that is not an
        // AbstractBaseActivity; for a child inside a group inside another group, the listener ends
        // up on the outermost group.
        AbstractBaseActivity willCallActivity = this;

        /** 向上查3层Activity */
        if (willCallActivity.getParent() != null && willCallActivity.getParent() instanceof AbstractBaseActivity) {
            willCallActivity = (AbstractBaseActivity) willCallActivity.getParent();
        }
        if (willCallActivity.getParent() != null && willCallActivity.getParent() instanceof AbstractBaseActivity) {
            willCallActivity = (AbstractBaseActivity) willCallActivity.getParent();
        }
        if (willCallActivity.getParent() != null && willCallActivity.getParent() instanceof AbstractBaseActivity) {
            willCallActivity = (AbstractBaseActivity) willCallActivity.getParent();
        }

        if (willCallActivity != null) {
            willCallActivity.__Tencent_IUIListener = listener;
        }
    }

    /**
     * 获取微博Auth对象
     * @return
     */
    public final com.sina.weibo.sdk.a.a_2 getWeiboAuth() {
        // Created lazily, once per activity, with the main activity, the Weibo key, the redirect
        // URL and a fixed scope list.
        if (mWeiboAuth == null) {
            mWeiboAuth = new com.sina.weibo.sdk.a.a_2(getMainActivity(), WeiboConnect.WEIBO_KEY,
                    WeiboConnect.WEIBO_REDIRECTURL,
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        }

        return mWeiboAuth;
    }

    /**
     * 获取ThirdPartShareTools
     * @return
     */
    public final ShareManager getThirdPartShareTools() {
        // Created lazily and kept for this activity's lifetime.
        if (mThirdPartShareTools == null) {
            mThirdPartShareTools = new ShareManager(this);
        }

        return mThirdPartShareTools;
    }

    /**
     * 获取User业务服务
     * @return
     */
    public final ServerConfig getAppService() {
        // Every user, message-centre and group lookup in this class goes through this
        // per-application ServerConfig instance.
        return ServerConfig.getInstance(getApplicationContext());
    }

    @SuppressWarnings("ConstantConditions")
    public final NewsAppService getNewsAppService() {
        return NewsAppServiceImpl.getServiceInstance(getApplicationContext());
    }

    /**
     * 获取User模型
     * @return
     */
    public final User getCurrentUser() {
        return getAppService().getUser();
    }

    /**
     * 获取父场景的ClassName
     * @return
     */
    public final String getPACN() {
        // Returns null when the intent did not pass through the start overrides in this class, for
        // example an intent built elsewhere.
        return getIntent().getStringExtra(EXTRA_PARENT_ACTIVITY_CLASS_NAME);
    }

    /**
     * 获取父场景的SearchListResultBackStatisticsBean
     * @return
     */
    public final SearchListResultBackStatisticsBean getParentExtraSearchListResultBackStatisticsBean() {
        return getIntent().getParcelableExtra(EXTRA_PARENT_SEARCH_LIST_RESULT_BACK_STATISTICS_BEAN);
    }

    /**
     * 获取消息中心对象
     * @return
     */
    public final MessageCentre getMessageCentre() {
        return getCurrentUser().mMessageCentre;
    }

    /**
     * 获取消息中心回调
     * @return
     */
    public final MessageCentreCallback getMessageCentreCallback() {
        return getMessageCentre().getCallback();
    }

    /**
     * 获取GroupInterface对象
     * @return
     */
    public final GroupInterface getGroupInterface() {
        // getDetailInfo on the current user returns the GroupInterface.
        return getCurrentUser().getDetailInfo();
    }

    /**
     * 获取FileDiskCacheHelper
     * @return
     */
    public FileDiskCacheHelper getFileDiskCacheHelper() {
        if (mFileDiskCacheHelper == null) {
            // Created lazily and kept for this activity's lifetime.
            mFileDiskCacheHelper = new FileDiskCacheHelper(this);
        }
        return mFileDiskCacheHelper;
    }

    /**
     * 获取助手
     * @return
     */
    public DialogClickListeners getActivityHelper() {
        return mActivityHelper;
    }

    /**
     * 获取助手
     * @return
     */
    public JMessageChatActivityHelper getJMessageChatActivityHelper() {
        return mJMessageChatActivityHelper;
    }

    /**
     * 获取QiniuUploadHelper
     * @return
     */
    public final QiniuUploadHelper getQiniuUploadHelper() {
        // The account is read only on the first call, and the cached helper keeps that value
        // afterwards.
        if (mQiniuUploadHelper == null)
            mQiniuUploadHelper = new QiniuUploadHelper(this, getCurrentUser().account);

        return mQiniuUploadHelper;
    }

    /**
     * 是否有加载对话框，可根据情况返回need cancel message
     * @return
     */
    public Message getSimpleLoadDialogCancelMessage() {
        // Hook for subclasses; the base class reports no cancel message.
        return null;
    }

    /**
     * 获取该页面的finish动画<br>
     * 默认：无动画 ACTIVITY_FINISH_WAY_IS_DEFAULT <br>
     * 渐变消失：ACTIVITY_FINISH_WAY_IS_FADE_OUT <br>
     * 向右滑动：ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT <br>
     * 向下滑动：ACTIVITY_FINISH_WAY_IS_SLIDE_DOWN_OUT <br>
     * @return
     */
    protected int getActivityFinishAnimationAction() {
        // Subclasses override this to choose the transition that finish() applies.
        return ACTIVITY_FINISH_WAY_IS_DEFAULT;
    }

    @Override
    public void finish() {
        // super.finish() runs first so that overridePendingTransition applies to this finish.
        super.finish();
        switch (getActivityFinishAnimationAction()) {
            case ACTIVITY_FINISH_WAY_IS_DEFAULT:
                break;
            case ACTIVITY_FINISH_WAY_IS_FADE_OUT:
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT:
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case ACTIVITY_FINISH_WAY_IS_SLIDE_DOWN_OUT:
                overridePendingTransition(R.anim.no_anim, R.anim.out_to_bottom);
                break;
            default:
                break;
        }
    }

    /**
     * 渐变消失
     */
    public void finishWithFade() {
        // Calls super.finish() directly, skipping the switch in finish(), so the fade is used
        // whatever getActivityFinishAnimationAction returns.
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * 向右滑动消失
     */
    public void finishWithSlide() {
        // Like finishWithFade, this skips the subclass's chosen animation and always slides out to
        // the right.
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /** 从右边滑动进入 */
    public void startSlideActivity(Intent intent) {
        // Goes through the overridden startActivity, so the parent-class tag and the comment
        // detail redirect still apply.
        startActivity(intent);
        getMainActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /** 从底部滑动进入 */
    public void startSlideUpActivity(Intent intent) {
        startActivity(intent);
        getMainActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
    }

    /** 渐变出现 */
    public void startFadeActivity(Intent intent) {
        startActivity(intent);
        getMainActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /** 渐变出现 */
    public void startFadeActivityForResult(Intent intent, int requestCode) {
        // Goes through the overridden startActivityForResult, which applies its own slide
        // transition; the fade set here is the later call.
        startActivityForResult(intent, requestCode);
        getMainActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * 将该Activity的主界面嵌入到ViewGroup中
     * @param intentB
     * @param parentViewGroup
     */
    @SuppressWarnings("deprecation")
    public void startActivityInContainer(Intent intentB, ViewGroup parentViewGroup) {
        // A null intent does nothing.
        if (intentB != null) {
            // 确定代表Activity的Key的值
            if (intentB.getStringExtra(EXTRA_PARENT_ACTIVITY_CLASS_NAME) == null) {
                intentB.putExtra(EXTRA_PARENT_ACTIVITY_CLASS_NAME, getClass().getName());
            }

            // The component's class name is also used as the LocalActivityManager id, so the
            // intent must name an explicit component.
            String className = intentB.getComponent().getClassName();
            String currentId = getLocalActivityManager().getCurrentId();
            // Asking for the child that is already current returns early and leaves the container
            // untouched.
            if (currentId != null && className.equals(currentId)) {
                return;
            }

            // Activity所处位置
            parentViewGroup.removeAllViews();
            // LocalActivityManager starts the child registered under this id, or returns the one
            // it already holds, and returns its window.
            Window localActivityWindow = getLocalActivityManager().startActivity(className, intentB);
            View childView = localActivityWindow.getDecorView();

            // A decor view still attached to an earlier container must be detached first, because
            // a View can have only one parent and addView would otherwise throw.
            if (childView.getParent() != null) {
                ViewGroup childActivityGroup = (ViewGroup) childView.getParent();
                childActivityGroup.removeAllViews();
            }

            parentViewGroup.addView(childView);
        }
    }

    @Override
    public void startActivity(Intent intentB) {
        // The tag is added before the component is read, so even redirected launches carry it.
        if (intentB.getStringExtra(EXTRA_PARENT_ACTIVITY_CLASS_NAME) == null) {
            intentB.putExtra(EXTRA_PARENT_ACTIVITY_CLASS_NAME, getClass().getName());
        }

        String className = null;
        if (intentB != null && intentB.getComponent() != null) {
            className = intentB.getComponent().getClassName();
        }

        // Launches of TrendCommentDetailActivity are turned into result launches with code 255,
        // which onActivityResult uses to refresh the matching timeline row on return.
        if (className != null) {
            // 点评详情页面
            if (className.equals(TrendCommentDetailActivity.class.getName())) {
                startActivityForResult(intentB, 255);
                return;
            }

            if (className.equals(TrendCommentDetailActivity.class.getName())) {
                startActivityForResult(intentB, 255);
                return;
            }
        }

        super.startActivity(intentB);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (intent.getStringExtra(EXTRA_PARENT_ACTIVITY_CLASS_NAME) == null) {
            intent.putExtra(EXTRA_PARENT_ACTIVITY_CLASS_NAME, getClass().getName());
        }

        // Routing depends on depth. A top-level activity, or a child whose parent has no parent,
        // launches itself. A child with a grandparent asks its parent to launch, so the parent
        // receives the result.
        Activity activityGroup = getParent();
        Activity secondActivityGroup = null;
        if (activityGroup != null)
            secondActivityGroup = activityGroup.getParent();

        // 最顶层Activity
        if (secondActivityGroup == null) {
            try {
                // Any exception from the launch is caught, and the transition below still runs.
                super.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
            }
        } else {
            try {
                activityGroup.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
            }
        }
        // Runs after either branch, so every result launch slides in from the right.
        getMainActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with ActivityLifecycleRecorder.onDestroy and onResume in the matching callbacks.
        ActivityLifecycleRecorder.onCreate(this);

        // back from notification pendingIntent.
        String notificationMessage = getIntent().getStringExtra(EXTRA_NOTIFICATION_MESSAGE);
        // Removed right after reading, so later reads of this activity's intent no longer find the
        // extra.
        getIntent().removeExtra(EXTRA_NOTIFICATION_MESSAGE);
        // Only the three reminder texts below are counted; any other notification message is
        // ignored.
        if (StringUtils.isNotEmpty(notificationMessage)) {
            if (notificationMessage.equals(getString(R.string.text_tips_unstart_3_day))) {
                AnalyticsTracker.onEvent(getMainActivity(), "Push1Click_v1635",
                        "3天未启动push点击");
            } else if (notificationMessage.equals(getString(R.string.text_tips_unstart_7_day))) {
                AnalyticsTracker.onEvent(getMainActivity(), "Push2Click_v1635",
                        "7天未启动push点击");
            } else if (notificationMessage
                    .equals(getString(R.string.text_tips_new_use_3_day_profile_not_ok))) {
                AnalyticsTracker.onEvent(getMainActivity(), "Push3Click_v1635",
                        "新用户3天未完善push点击");
            }
        }

        com.lidroid.xutils.a_2.a(this);

        /** Analysis */
        AnalyticsTracker.init(this);

        // 子类声明了onEvent开头的方法才注册EventBus
        Method[] methods = getClass().getDeclaredMethods();
        // getDeclaredMethods returns only the methods of the runtime class itself, not inherited
        // ones. So the base onEventMainThread below does not trigger registration, and a subclass
        // must declare its own onEvent method to be registered.
        for (Method method : methods) {
            if (method.getName().startsWith("onEvent")) {
                mIsHasOnEventMethodWithEventBus = true;
                break;
            }
        }
        if (mIsHasOnEventMethodWithEventBus) {
            EventBus.getDefault().register(this);
        }

        // These static tables are initialised on every onCreate, each called with the flag false;
        // whether that reloads anything is decided inside those classes.
        MultiAppConfigInfo.initRawIndustry(this, false);
        UserIndustryConstant.initRawIndustry(this, false);
        ProductIndustryConstantNew.initRawIndustry(this, false);
        UserIdentityConstant.initRawIdentity(this, false);
        SysConfigThirdAppKeySecretRedirectUrlConstant.initRawData(this, false);
        ChatContentChecker.init(this, false);
        ProductFabricAndAutoPartsConstant.initRawIndustry(this, false);
        CityAreaConstant.initRawCityArea(this, false);
        PersonIndustry2ProductIndustry.initIndustryMap(this, false);
        AppConfig.initAppConfig(this, false);

        // Only top-level activities created while logged out are recorded; embedded children,
        // which have a parent, are not.
        if (!getCurrentUser().isLoggedIn() && getParent() == null) {
            LOGIN_STEPS_ACTIVITY_LIST.add(this);
        }

        // 初始化Helper
        mNavigationBarHelper = new NavigationBarHelper(this, getMainActivity());
        // The dialog helper is built before the chat helper because the chat helper's constructor
        // takes it.
        mActivityHelper = new DialogClickListeners(this, getMainActivity());
        mJMessageChatActivityHelper = new JMessageChatActivityHelper(this,
                getMainActivity(), mActivityHelper);

        // 轻量级的Image Loader
        if (mImageLoader == null) {
            // Checking only mImageLoader covers all four loaders, because they are always assigned
            // together in this block.
            mImageLoader = new ImageLoader(this, 2, R.drawable.transparent);
            mCompanyLogoImageLoader = new CompanyLogoImageLoader(this, 1, R.drawable.gsqz_com_prologo);
            mNameCardImageLoader = new FileNameHasher(this, 1, R.drawable.namecard);
            mProductImageLoader = new ImageUrls(this, 3, R.drawable.cpp_bg);
        }

        // 为马上进入聊天准备
        if (!(this instanceof WelcomeActivity) && getCurrentUser().isLoggedIn())
            getJMessageChatActivityHelper().prepareChat(false);
    }

    /** 清除阻塞的login step activity */
    public final void recycleLoginStep() {
        // Each recorded activity that is not already finishing is finished, and the list is then
        // cleared so it no longer holds them.
        for (Activity activity : LOGIN_STEPS_ACTIVITY_LIST) {
            if (activity != null && !activity.isFinishing())
                activity.finish();
        }

        LOGIN_STEPS_ACTIVITY_LIST.clear();

        // Each static instance is finished and nulled inside its own try, so an exception from one
        // screen does not stop the others from being closed.
        try {
            if (WelcomeOldUserUpgradeGuideActivity.currentActivity != null) {
                if (!WelcomeOldUserUpgradeGuideActivity.currentActivity.isFinishing())
                    WelcomeOldUserUpgradeGuideActivity.currentActivity.finish();
                WelcomeOldUserUpgradeGuideActivity.currentActivity = null;
            }
        } catch (Exception e) {
        }
        try {
            if (IndustryRecommendHomeListActivity.currentInstance != null) {
                if (!IndustryRecommendHomeListActivity.currentInstance.isFinishing())
                    IndustryRecommendHomeListActivity.currentInstance.finish();
                IndustryRecommendHomeListActivity.currentInstance = null;
            }
        } catch (Exception e) {
        }
        try {
            if (RecommendUserListActivity.instance != null) {
                if (!RecommendUserListActivity.instance.isFinishing())
                    RecommendUserListActivity.instance.finish();
                RecommendUserListActivity.instance = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy(); getActivityHelper is only non-null if onCreate got as far
        // as building the helpers.
        getActivityHelper().releaseView((android.view.View) null);
        super.onDestroy();

        // Unregisters only if onCreate registered, keeping each register paired with one
        // unregister.
        if (mIsHasOnEventMethodWithEventBus)
            EventBus.getDefault().unregister(this);

        ActivityLifecycleRecorder.onDestroy(this);
        System.gc();

        // The exit time is recorded on every destroy and also on every stop.
        getCurrentUser().recordAppEndExitTime();

        // Destroying any of these three search screens empties the shared search cache.
        if (this instanceof AdvancedPeopleSearchUserListActivity
                || this instanceof SearchProductListActivity
                || this instanceof AdvancedPeopleOrGroupOrProductSearchAllListActivity)
            ServerConfig.SearchCache.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the class name as the page key, matching onPageEnd in onPause.
        AnalyticsTracker.onPageStart(getClass().getName());
        AnalyticsTracker.onResume(this);

        fixOnResume();

        // The upgrade check runs only for a logged-in user with a positive uid.
        if (getCurrentUser().uid > 0 && getCurrentUser().isLoggedIn())
            // Checkout发布新版本Timer
            UpgradeInfos.checkUpgradeInTimer(this, null);

        ActivityLifecycleRecorder.onResume(this);
    }

    private final void fixOnResume() {
        // 清理掉全部消息栏Push
        NotificationManager notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, each time any screen resumes.
        if (notificationManager != null) {
            try {
                notificationManager.cancelAll();
            } catch (Exception e) {
            }
        }

        // Reconnects the message connection only for a logged-in user with a positive uid, and
        // only if it is currently disconnected.
        if (getCurrentUser().isLogin && getCurrentUser().uid > 0) {
            if (!getMessageCentre().getMessageConnection().isConnected())
               getMessageCentre().getMessageConnection().connect();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        AnalyticsTracker.onPageEnd(getClass().getName());
        AnalyticsTracker.onPause(this);

        fixOnPause();
    }

    private final void fixOnPause() {
        // Example: jtdy 2; chat 1 + group 0 + JMessage 3 = 4; system 5. A stored unread system
        // count of 7 is capped to 5. The total then becomes 2 + 4 + 5 = 11.
        int newJtdyMessageCount = getMessageCentre().getNewJtdyMessageCount();
        int newSystemMessageCount = getMessageCentre().getNewSystemMessageCount();
        int newChatMessageCount = getMessageCentre().getNewChatMessageCount() + getMessageCentre().getNewGroupChatMessageCount()
                + getMessageCentre().getNewJMessageChatMessageCount();

        MessageCentreService.jtdyMessageCount = newJtdyMessageCount;
        MessageCentreService.systemMessageCount = newSystemMessageCount;
        MessageCentreService.chatMessageCount = newChatMessageCount;
        // The total counts unreadSystemMessageCount, added below after capping, instead of the new
        // system count just stored.
        MessageCentreService.totalMessageCount = newJtdyMessageCount + newChatMessageCount;

        if (MessageCentreService.unreadSystemMessageCount > newSystemMessageCount) {
            MessageCentreService.unreadSystemMessageCount = newSystemMessageCount;
        }
        MessageCentreService.totalMessageCount += MessageCentreService.unreadSystemMessageCount;

        // Nested children update the counters too, but only an activity without a parent sends the
        // change notification.
        if (this.getParent() == null)
            getMessageCentreCallback().notifyMessageCountChanged(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 切换QQ连接
        if (__Tencent_IUIListener != null) {
            // Handled before super and cleared straight away, so a later result cannot reach a
            // stale listener.
            com.tencent.tauth.Tencent.onActivityResultData(requestCode, resultCode, data, __Tencent_IUIListener);
            __Tencent_IUIListener = null;
        }

        super.onActivityResult(requestCode, resultCode, data);

        // 切换微博连接
        if (mSsoHandler != null && requestCode > 0) {
            /** 这里强制处理 */
            try {
                // Exceptions from the SSO callback are caught and dropped, so the handling below
                // still runs.
                mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            } catch (Exception e) {
            }
        }

        // 从评论详情界面返回时数据的适配器的刷新处理逻辑
        if (requestCode == 255
                && resultCode == Activity.RESULT_OK) {
            // Code 255 comes from the redirect in startActivity; an id of 0 means the extra was
            // missing, and -1 means the group was deleted, so both are skipped.
            int intTimelineId = data
                    .getIntExtra(
                            "result_intTimelineId",
                            0);

            // -1圈子已删除
            if (intTimelineId != 0 && intTimelineId != -1) {
                int result_intPraiseCount = data
                        .getIntExtra(
                                "result_intPraiseCount",
                                0);
                int result_intSpreadCount = data
                        .getIntExtra(
                                "result_intSpreadCount",
                                0);
                int result_intCommentCount = data
                        .getIntExtra(
                                "result_intCommentCount",
                                0);
                String result_jsonStringComments = data
                        .getStringExtra("result_jsonStringComments");
                String result_jsonArrayStringPraises = data
                        .getStringExtra("result_jsonArrayStringPraises");
                String result_jsonArrayStringSpreads = data
                        .getStringExtra("result_jsonArrayStringSpreads");

                // 获取Activity
                AbstractListActivity activity = null;
                // Searches for the list screen in this order and uses the first match: this
                // activity, its current child, its parent, its grandparent.
                if (this instanceof AbstractListActivity)
                    activity = (AbstractListActivity) this;
                else if (getCurrentActivity() != null
                        && getCurrentActivity() instanceof AbstractListActivity)
                    activity = (AbstractListActivity) getCurrentActivity();
                else if (getParent() != null
                        && getParent() instanceof AbstractListActivity)
                    activity = (AbstractListActivity) getParent();
                else if (getParent() != null && getParent().getParent() != null
                        && getParent().getParent() instanceof AbstractListActivity)
                    activity = (AbstractListActivity) getParent().getParent();

                if (activity != null) {
                    ListAdapter listAdapter = activity.getListAdapter();

                    // Only an AdapterHtmlConfig adapter is updated, with the counts and JSON
                    // strings returned by the detail screen.
                    if (listAdapter != null && listAdapter instanceof AdapterHtmlConfig) {
                        AdapterHtmlConfig mAdapter = (AdapterHtmlConfig) listAdapter;
                        if (mAdapter != null) {
                            mAdapter.updateTimelineItem(intTimelineId, result_intPraiseCount, result_intSpreadCount, result_intCommentCount, result_jsonStringComments, result_jsonArrayStringPraises, result_jsonArrayStringSpreads);
                        }
                    }
                }
            }
        }

        // 相机/截取/描边
        DialogClickListeners mapCaptureActivityHelper = getActivityHelper();
        // When this activity is nested and its current child is an AbstractBaseActivity, the
        // child's helper is used instead, so the photo file, codes and crop size are the ones the
        // child set.
        if (getParent() != null
                && getCurrentActivity() != null
                && getCurrentActivity() instanceof AbstractBaseActivity)
            mapCaptureActivityHelper = ((AbstractBaseActivity) getCurrentActivity())
                    .getActivityHelper();

        boolean mIsSingleScanInvalidateTag = false;
        Uri pickedPhotoUri = null;

        // With code 2000 and RESULT_OK, the helper's photo file must exist. A crop size greater
        // than zero starts a crop; otherwise the flag sends the photo straight to decoding below.
        // A missing file shows a toast instead.
        if (requestCode == 2000) {
            if (resultCode == Activity.RESULT_OK) {
                if (mapCaptureActivityHelper.photoFile != null) {

                    if (mapCaptureActivityHelper.photoFile.exists()) {
                        temp_var_request_code_for_crop_photo = mapCaptureActivityHelper.cameraRequestCode;

                        if (mapCaptureActivityHelper.cropWidth > 0
                                && mapCaptureActivityHelper.cropHeight > 0) {
                            mapCaptureActivityHelper
                                    .cropPhoto(mapCaptureActivityHelper.photoUri);
                        } else {
                            mIsSingleScanInvalidateTag = true;
                        }

                    } else {
                        Toast.makeText(this,
                                R.string.error_system_camera_take_photo_no_saved,
                                android.widget.Toast.LENGTH_SHORT).show();
                    }

                }
            }
        } else if (requestCode == 2030) {
            if (resultCode == Activity.RESULT_OK) {
                // The pick code is saved the same way; without a crop size, the picked URI is kept
                // so that decoding reads that image instead of photoUri.
                temp_var_request_code_for_crop_photo = mapCaptureActivityHelper.pickRequestCode;
                if (mapCaptureActivityHelper.cropWidth > 0
                        && mapCaptureActivityHelper.cropHeight > 0) {
                    mapCaptureActivityHelper.cropPhoto(data
                            .getData());
                } else {
                    pickedPhotoUri = data.getData();
                    mIsSingleScanInvalidateTag = true;
                }
            }
        } else if (requestCode == 2040) {
            // 相册多选集合回传
            if (resultCode == Activity.RESULT_OK) {
                // Builds one flag per file, all false by default, then overlays the returned
                // array. For example, three files with flags [true] give [true, false, false].
                ArrayList<String> files = data.getStringArrayListExtra("gallery_list");
                boolean[] isArtWorks = data.getBooleanArrayExtra("gallery_list_artwork");
                final ArrayList<Boolean> multiSelectedIsArtWorkStatusArray = new ArrayList<>(files.size());
                for (int i = 0; i < files.size(); i++) {
                    multiSelectedIsArtWorkStatusArray.add(false);
                }
                if (isArtWorks != null) {
                    for (int i = 0; i < isArtWorks
                            .length; i++) {
                        multiSelectedIsArtWorkStatusArray.set(i, isArtWorks[i]);
                    }
                }
                processGalleryPhotos(mapCaptureActivityHelper.pickRequestCode, files, multiSelectedIsArtWorkStatusArray);
            }
        }

        // 起始Cropper动作已经完成，修正码
        if (requestCode == 2010 || mIsSingleScanInvalidateTag) {
            if (resultCode == Activity.RESULT_OK
                    || mIsSingleScanInvalidateTag) {
                // Prefers an inline bitmap in the "data" extra. Otherwise it decodes the picked
                // image's path (a pick without crop) or the helper's photoUri path, and an exception
                // or OutOfMemoryError there just leaves bmp null, which ends in the toast.
                Bitmap bmp = null;
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        bmp = (Bitmap) extras.getParcelable("data");
                    }
                }
                if (bmp == null) {
                    try {
                        bmp = BitmapUtils
                                .getScaleScanCardPictureBitmap(pickedPhotoUri != null
                                        ? getPickedPhotoPath(pickedPhotoUri)
                                        : mapCaptureActivityHelper.photoUri.getPath());
                    } catch (Exception e1) {
                        LogUtils.printStackTrace(e1);
                    } catch (OutOfMemoryError error1) {
                    }
                }

                if (bmp != null) {
                    // For a 2010 result, this code is still the one saved when the earlier camera
                    // or pick result arrived.
                    processCropPhoto(temp_var_request_code_for_crop_photo, bmp);
                } else {
                    Toast.makeText(this, "no crop photo.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private String getPickedPhotoPath(Uri uri) {
        // A content URI is resolved through the MediaStore DATA column; any other scheme, or a
        // query with no row, falls back to the URI's own path.
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(uri,
                        new String[] { MediaStore.Images.Media.DATA }, null, null, null);
                if (cursor != null && cursor.moveToFirst())
                    return cursor.getString(0);
            } finally {
                // The cursor is closed in the finally block, so it is also closed when the path is
                // returned from inside the try.
                if (cursor != null)
                    cursor.close();
            }
        }
        return uri.getPath();
    }

    /**
     * 处理ClopPhoto之后的数据的回调
     * @param requestCode
     * @param bmp
     */
    public void processCropPhoto(int requestCode, Bitmap bmp) {
    }

    /**
     * 处理相册多选后进来的数据
     * @param requestCode 请求码
     * @param files 文件列表
     * @param isArtWorks 是否为原图
     */
    public void processGalleryPhotos(int requestCode, ArrayList<String> files, ArrayList<Boolean> isArtWorks) {
    }

    @Override
    protected void onStop() {
        // The exit time is recorded on every stop as well as in onDestroy.
        super.onStop();

        getCurrentUser().recordAppEndExitTime();
    }

    /**
     * Declared in the base class, so it only receives events when the subclass declares an onEvent
     * method of its own and onCreate has registered the instance.
     */
    public void onEventMainThread(ActivityHelperEvent event) {
        if (event != null) {
            getActivityHelper().handleEvent();
        }
    }

    /**
     * 显示文本信息提醒单位 {@link Toast#LENGTH_SHORT}
     * @param stringResId
     * @param durationType
     */
    public final void showToast(final int stringResId, final int durationType) {
        // Resolves the string resource on the calling thread, then hands the text to the String
        // overload.
        showToast(getString(stringResId), durationType);
    }

    /**
     * 显示文本信息提醒单位 {@link Toast#LENGTH_SHORT}
     * @param message
     * @param durationType
     */
    public final void showToast(final String message, final int durationType) {
        // Posting to mHandler lets this be called from any thread, since the toast is always built
        // on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getMainActivity(), message, durationType)
                        .show();
            }
        });
    }

    /**
     * 获取PowerMainActivity
     * @return
     */
    public Activity getPowerMainActivity() {
        // Climbs up to three levels. With no parent it returns this. With parent P only, it
        // returns P. With P and grandparent G it returns G, or G's parent if one exists.
        Activity secondActivityGroup = this;

        Activity activity = getParent();
        if (activity != null)
            secondActivityGroup = activity;

        if (secondActivityGroup.getParent() != null) {
            secondActivityGroup = secondActivityGroup.getParent();
        }

        if (secondActivityGroup.getParent() != null) {
            secondActivityGroup = secondActivityGroup.getParent();
        }

        return secondActivityGroup;
    }

    /** 集成积分规则消息事件处理Helper, 统一格式<br> */
    public final ServiceCallback<JSONObject> mIntegralMessagePushNotifyCallback = new JsonCallback() {
        int integral = 0;
        String description = null;
        TextView notifyView;
        boolean viewRemoved = false;

        public void parseIntegralMessage(final JSONObject jsonObj, ServiceCallback.ResponseInfo responseInfo)
                throws Exception {
            // A missing integral value or an empty description leaves 0 or "", and then nothing is
            // shown.
            integral = JSONUtils.getInt(jsonObj, "integral", 0);
            description = JSONUtils.getString(jsonObj, "description", "").trim();

            if (integral > 0 && StringUtils.isNotEmpty(description)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // For example, description "签到" with integral 5 gives "签到, +5积分".
                        String message = description + ", +" + integral + "积分";

                        // 显示
                        showIntegralNotify(message);

                        // The notice removes itself after 2800 ms unless it is already removed.
                        // Either way it is then marked removed.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!viewRemoved) {
                                    try {
                                        getWindowManager().removeView(notifyView);
                                    } catch (Exception e) {
                                        LogUtils.printStackTrace(e);
                                    }
                                }
                                viewRemoved = true;
                            }
                        }, 2800);
                    }
                });
            }

        }

        // Called only from the runnable posted to mHandler, so it runs on the main thread.
        public final void showIntegralNotify(String message) {
            // The first call inflates the view. Later calls take the earlier notice off the window
            // if it is still attached and the activity is not finishing, then reuse the same view.
            if (notifyView == null) {
                notifyView = (TextView) getLayoutInflater().inflate(
                        R.layout.item_integral_message_notify,
                        null);
            } else {
                // clear
                if (viewRemoved || isFinishing())
                    ;
                else {
                    try {
                        getWindowManager().removeView(notifyView);
                    } catch (Exception ee) {
                        LogUtils.printStackTrace(ee);
                    }
                }

                viewRemoved = true;
            }
            notifyView.setText(message);

            // add to root layer
            WindowManager.LayoutParams wParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    5,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSPARENT);
            // Pinned to the top of the window and shifted down by the navigation bar's measured
            // height.
            wParams.gravity = Gravity.TOP;

            if (getNavigationBarHelper().navigationBar != null)
                wParams.y = getNavigationBarHelper().navigationBar.getMeasuredHeight();

            // Falls back to 44 dp, converted with the display density, when there is no bar or it
            // has not been measured yet.
            if (wParams.y <= 0)
                wParams.y = DisplayUtil.dip2px(44.0f,
                        getResources()
                        .getDisplayMetrics().density);

            try {
                // Any exception from addView is caught, and viewRemoved is set to false in either
                // case.
                getWindowManager().addView(notifyView, wParams);
            } catch (Exception ex) {
            }

            viewRemoved = false;
        }

        @Override
        public void onError(Exception ex) {
            LogUtils.printStackTrace(ex);
        }

        @Override
        public void onFinish(Object content, ServiceCallback.ResponseInfo responseInfo) throws Exception {
            // The response content is cast to JSONObject, which throws ClassCastException for any
            // other type.
            parseIntegralMessage((JSONObject) content, responseInfo);
        }
    };
}
