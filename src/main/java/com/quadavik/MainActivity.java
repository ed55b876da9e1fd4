/*
 * Runs the app's main screen: a five-tab container whose tab contents are child activities started
 * from intents built by the create…Intent methods, with a different tab layout depending on
 * whether the current app id is above zero. onCreate measures device memory, reads push extras,
 * and for a logged-in user starts location, the message service, the version check, the profile
 * checks and syncs; otherwise it opens login and finishes. Network callbacks, event-bus handlers
 * and onResume all end in refreshBadges, which rebuilds the tab badges from message-centre counts,
 * the static visitorNum and the user's order counts. Static fields share the live instance,
 * visitor count, tab-bar height and user code with other classes.
 */
package com.quadavik;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.quadavik.app.me.ImproveTheProfileSelectIndustryAndIdentityActivity;
import com.quadavik.app.me.MeActivity;
import com.quadavik.app.me.MeBasicInformationEditActivity;
import com.quadavik.app.mywantbuy.ProductLineNewActivity;
import com.quadavik.app.product.MyProductStoreActivity;
import com.quadavik.app.purchase.MyPurchaseListActivity;
import com.quadavik.app.purchase.bid.MySendBidListActivity;
import com.quadavik.app.reg.LoginActivity;
import com.quadavik.app.reg.RecommendUserListActivity;
import com.quadavik.app.timeline.TimelineListV213Activity;
import com.quadavik.event.BadgeRefreshEvent;
import com.quadavik.event.ActionEvent;
import com.quadavik.db.ChatContactDao;
import com.quadavik.receiver.MyDownloadCompleteReceiver;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.dialog.NewRegistDialog;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.app.AbstractTabViewActivityGroup;
import com.bellatro.client.android.event.MessageCountEvent;
import com.bellatro.client.android.entity.ProgramNotice;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.entity.constant.MultiAppConfigInfo;
import com.bellatro.client.android.entity.constant.UserSharedPrefferencesConstant;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.analytics.DateFormatter;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.jmessage.chat.util.ChatNavigator;
import com.bellatro.client.android.jmessage.chat.helper.ChatSessionInitializer;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServerConfig;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Back presses never reach the tab group directly: dispatchKeyEvent turns each back key-down into
 * the leave-app confirmation, and location fixes are handled by the inner LocationReceiver.
 */
@NBSInstrumented
public final class MainActivity extends AbstractTabViewActivityGroup {

    /**
     * Created once per activity so that the very same listener object is registered in onCreate
     * and removed in onDestroy; unregistering needs this identical instance.
     */
    public BDLocationListener locationListener = new LocationReceiver();

    /**
     * Stays false until onCreate measures total memory; while false, every tab intent builder
     * calls applyTabAnimation on the intent it returns.
     */
    private boolean hasEnoughMemory = false;
    boolean isHintShowing = false;
    /**
     * Holds the day in yyyy-MM-dd form once updateLastShowHintTime has run; empty before that.
     */
    String lastHintDate = "";
    /**
     * Number shown in the business-card dialog text; reset to 5 each time the dialog is built and
     * lowered by one on every 1500 ms tick.
     */
    private int countdown = 5;

    /**
     * Static so other screens can read it; 0 until onResume first finds and measures the tab-bar
     * view.
     */
    public static int tabbarHeight = 0; // 底部tabbar的高度

    /**
     * Asks the server for the visitor count since the user's stored read time. A fetched number is
     * kept only while visitorNum is not already positive; example: visitorNum 0 and the server
     * sends 3, so it becomes 3; a later answer of 5 leaves it at 3 until onDestroy resets it to 0.
     * Badges are then redrawn through mHandler.
     */
    private final void loadVisitorNum() {
        getAppService().fetchVisitorNum(getCurrentUser()._readVisitorTime, new JsonCallback() {
            @Override
            public void onFinish(Object response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                // A response without Result falls back to an empty object, so VisitorNum reads as
                // 0 and a zero visitorNum stays zero.
                JSONObject resultObj = JSONUtils.getJSONObject((JSONObject) response, "Result", JSONUtils.EMPTY_JSONOBJECT);
                int num = JSONUtils.getInt(resultObj, "VisitorNum", 0);
                if (visitorNum <= 0) {
                    visitorNum = num;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshBadges();
                    }
                });
            }
        });
    }

    /**
     * The callback is also the Runnable that is posted (post(this) needs a Runnable), and its run
     * redraws badges. onComplete and onFinish each post it, so a request that reaches both redraws
     * the badges twice.
     */
    private final void refreshProfileStatus() {
        JsonCallback callback=new JsonCallback() {

            @Override
            public void onComplete() {
                mHandler.post(this);
            }

            @Override
            public void onFinish(Object response,
                                 ServiceCallback.ResponseInfo responseInfo) throws Exception {
                mHandler.post(this);
            }

            @Override
            public void run() {
                refreshBadges();
            }
        };

        getAppService().fetchProfileStatus(callback);
    }

    /**
     * The response body is not read here; once the request completes, showBusinessCardDialog
     * decides on the main handler from user state and userPrefs. onCreate sets userPrefs before
     * calling this, which that method relies on.
     */
    private final void loadBusinessConfig(){
        getAppService().fetchBusinessConfig(new JsonCallback<JSONObject>(){
            @Override
            public void onComplete() {
                mHandler.post(new Runnable(){
                    @Override
                    public void run() {
                        showBusinessCardDialog();
                    }
                });
            }
        });
    }

    /**
     * Must run after the layout is set, since it looks up the views. For app id above zero it
     * replaces every label and default icon with the configured text and image URLs; otherwise the
     * layout's own labels and icons remain.
     */
    private void initTabbarViews() {
        tab1Layout = findViewById(R.id.tabbar1);
        tab2Layout = findViewById(R.id.tabbar2);
        tab3Layout = findViewById(R.id.tabbar3);
        tab4Layout = findViewById(R.id.tabbar4);
        tab5Layout = findViewById(R.id.tabbar5);
        tab1Icon = (SimpleDraweeView) findViewById(R.id.tabbar1_image);
        tab2Icon = (SimpleDraweeView) findViewById(R.id.tabbar2_image);
        tab3Icon = (SimpleDraweeView) findViewById(R.id.tabbar3_image);
        tab4Icon = (SimpleDraweeView) findViewById(R.id.tabbar4_image);
        tab5Icon = (SimpleDraweeView) findViewById(R.id.tabbar5_image);
        tab1Text = (TextView) findViewById(R.id.tabbar1_text);
        tab2Text = (TextView) findViewById(R.id.tabbar2_text);
        tab3Text = (TextView) findViewById(R.id.tabbar3_text);
        tab4Text = (TextView) findViewById(R.id.tabbar4_text);
        tab5Text = (TextView) findViewById(R.id.tabbar5_text);
        if (App20Utils.getCurrentAppId() > 0) {
            tab1Text.setText(MultiAppConfigInfo.MainTabConfigInfo.tab1Text);
            tab2Text.setText(MultiAppConfigInfo.MainTabConfigInfo.tab2Text);
            tab3Text.setText(MultiAppConfigInfo.MainTabConfigInfo.tab3Text);
            tab4Text.setText(MultiAppConfigInfo.MainTabConfigInfo.tab4Text);
            tab5Text.setText(MultiAppConfigInfo.MainTabConfigInfo.tab5Text);
            FrescoUtils.setImageUrl((SimpleDraweeView) tab1Icon, MultiAppConfigInfo.MainTabConfigInfo.tab1Default);
            FrescoUtils.setImageUrl((SimpleDraweeView) tab2Icon, MultiAppConfigInfo.MainTabConfigInfo.tab2Default);
            FrescoUtils.setImageUrl((SimpleDraweeView) tab3Icon, MultiAppConfigInfo.MainTabConfigInfo.tab3Default);
            FrescoUtils.setImageUrl((SimpleDraweeView) tab4Icon, MultiAppConfigInfo.MainTabConfigInfo.tab4Default);
            FrescoUtils.setImageUrl((SimpleDraweeView) tab5Icon, MultiAppConfigInfo.MainTabConfigInfo.tab5Default);
        }
    }

    /**
     * Stores today's day on the user and saves it. The previous value is read first so it can be
     * compared with the new one.
     */
    private void updateLastShowHintTime() {
        // 记录今天为最后一次提示的日期
        String lastShowHintTime = getCurrentUser()._lastShowHintTime;
        // SimpleDateFormat uses the device's default time zone, so the day changes at local
        // midnight.
        SimpleDateFormat simpleformat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(System.currentTimeMillis());
        lastHintDate = simpleformat.format(date);

        getCurrentUser()._lastShowHintTime = lastHintDate;
        getCurrentUser().save();

        if (lastShowHintTime.equals(lastHintDate)) {
            return;
        }
    }

    /**
     * Runs on a background thread. It resets the static total to 0 and then adds the cached
     * contacts and the cached failed scans; example: 12 contacts and 2 failed scans give 14. If
     * the second read throws, the catch keeps the partial total, here 12.
     */
    private void loadNameCardCount() {
        getAppService().runOnBackstageThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 获取名片数量
                    NameCardListActivity.totalCardCount = 0;

                    JSONObject resultObj = getFileDiskCacheHelper().readJsonCache(".nameCards");
                    JSONArray contactArray = JSONUtils.getJSONArray(
                            JSONUtils.getJSONObject(resultObj, "Result", JSONUtils.EMPTY_JSONOBJECT), "ContactArray",
                            JSONUtils.EMPTY_JSONARRAY);

                    // A missing cache or a missing Result or ContactArray key falls back to empty
                    // JSON, so the count becomes 0 instead of throwing.
                    NameCardListActivity.totalCardCount = contactArray.length();

                    // 获取扫描失败的名片数量
                    resultObj = getFileDiskCacheHelper().readJsonCache(".expandFailScanCardFileName");
                    JSONArray scanErrorArray = JSONUtils.getJSONArray(resultObj, "datas", JSONUtils.EMPTY_JSONARRAY);
                    NameCardListActivity.totalCardCount += scanErrorArray.length();
                } catch (Exception e) {
                    LogUtils.printStackTrace(e);
                }
            }
        });
    }

    /**
     * Logs in again in the background with the saved account and password. This happens only when
     * the user is logged in, both credentials are non-empty and the last login is more than
     * 1440000 ms (24 minutes) old. Example: 1,800,000 ms since the last login passes the check;
     * 600,000 does not. A null callback means the result is not handled here.
     */
    private final void autoLogin() {
        // 距上次登录超过一定时间且保存了账号密码时自动重新登录
        if (getCurrentUser().isLoggedIn()
                && StringUtils.isNotEmpty(getCurrentUser().account)
                && StringUtils.isNotEmpty(getCurrentUser().password)) {
            if (System.currentTimeMillis() - getCurrentUser().lastLoginTimeMillis > 1440000L) {
                if (StringUtils.isNotEmpty(getCurrentUser().account) && StringUtils.isNotEmpty(getCurrentUser().password))
                    getAppService().login(getCurrentUser().account, getCurrentUser().password, null);
            }
        }
    }

    /**
     * Shows only for a user flagged as newly registered. The dialog cannot be closed by back or by
     * an outside touch, and the flag is cleared and saved on dismiss, so it appears once per
     * registration.
     */
    private final void showNewRegistDialog() {
        if (getCurrentUser().isNewRegistUser) {
            NewRegistDialog dialog = new NewRegistDialog(this);

            String message = getString(R.string.text_tips_regist_goto_main_invite_local_friend);
            SpannableString spannableString = new SpannableString(message);
            // The phrase is colored only when it is found and ends within the message. Otherwise
            // the text shows uncolored.
            int startIndex = message.indexOf("VIP会员");
            // The phrase is five characters long, so a match at index 10 gives a span over
            // characters 10 to 15. If there is no match, indexOf returns -1 and the startIndex
            // check rejects it.
            int endIndex = startIndex + "VIP会员".length();
            if (startIndex >= 0 && startIndex < spannableString.length() && endIndex >= 0
                    && endIndex <= spannableString.length()) {
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(
                        R.color.orange));
                spannableString.setSpan(foregroundColorSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            dialog.setMessageText(spannableString);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // The listener is attached after show(). It still takes effect because the dismissal
            // can happen only on a later user action.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (getCurrentUser().isNewRegistUser) {
                        getCurrentUser().isNewRegistUser = false;
                        getCurrentUser().save();
                    }
                }
            });
        }
    }

    /**
     * Writes the version string under key "v" in a per-user preferences file named by uid;
     * checkUserProfile keeps its daily counters in the same file. commit() writes synchronously.
     */
    private final void saveAppVersion() {
        String versionName = getString(R.string.app_version);
        getSharedPreferences("__local_app_version_" + getCurrentUser().uid, Context.MODE_PRIVATE).edit()
                .putString("v", versionName).commit();
    }

    /**
     * Shown only when the user state allows it, the card state is -1 and the stored open flag is
     * 1. A chain of ticks every 1500 ms updates the text. Trace: starting at 5, the ticks show 5,
     * 4, 3, 2, 1 and lower the counter; the sixth tick sees 0, closes the dialog, stores flag 0
     * and stops reposting. That is about 9 seconds in total.
     */
    private void showBusinessCardDialog() {
        if (getCurrentUser().shouldShowBusinessCardDialog()) {
            if (getCurrentUser()._businessCardActivityCardState == -1) {
                if (userPrefs._mBusinessCardIsOpenDialog == 1) {
                    countdown = 5;
                    final Dialog dialog = new Dialog(this, R.style.BussinessCardActivityDialog);
                    dialog.setContentView(R.layout.business_card_dialog);
                    final TextView tv = (TextView) dialog.findViewById(R.id.business_card_dialog_textview);
                    View ic_close = dialog.findViewById(R.id.ic_close);
                    ic_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            dialog.dismiss();
                            // Storing 0 is what keeps the dialog from being offered again for this
                            // uid.
                            userPrefs._mBusinessCardIsOpenDialog = 0;
                            userPrefs.saveInstance(getMainActivity(), getCurrentUser().uid);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });

                    tv.setText(getString(R.string.text_business_card_info21, countdown));

                    // Tapping the text opens the card editor and closes the dialog without
                    // touching the stored flag; the countdown chain keeps running and stores flag
                    // 0 when it reaches zero.
                    tv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            Intent card = new Intent(getMainActivity(), BusinessCardEditActivity.class);
                            startSlideUpActivity(card);
                            dialog.dismiss();
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                    dialog.setCanceledOnTouchOutside(false);
                    // Back may close the dialog but an outside touch may not; either way the tick
                    // chain continues.
                    dialog.setCancelable(true);
                    dialog.show();

                    // The tick runnable reposts itself while countdown is positive, so it outlives
                    // an early close and still writes the flag at zero.
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (countdown > 0) {
                                tv.setText(getString(R.string.text_business_card_info21, countdown));
                                mHandler.postDelayed(this, 1500);
                            }
                            if (countdown == 0) {
                                if (dialog.isShowing())
                                    dialog.dismiss();
                                userPrefs._mBusinessCardIsOpenDialog = 0;
                                userPrefs.saveInstance(getMainActivity(), getCurrentUser().uid);
                            }
                            countdown--;
                        }
                    }, 1500);
                }
            }
        }
    }

    /**
     * Reads a JSON push payload from the launch intent. Type 9 sets the tab index extra to 3 and
     * opens the purchase list; type 10 sets it to 4 and opens the sent-bid list; any other type
     * does nothing. onCreate calls this before super.onCreate, so the extra is already in this
     * activity's intent at that point. Malformed JSON is caught and logged.
     */
    private final void handlePushMessage() {
        String pushEMessageContent = getIntent().getStringExtra("extra_pushEMessageContent");
        if (!StringUtils.isEmpty(pushEMessageContent)) {
            try {
                JSONObject pushObj = NBSJSONObjectInstrumentation.init(pushEMessageContent);
                int type = JSONUtils.getInt(pushObj, "type", 0);
                int associationId = JSONUtils.getInt(pushObj, "id", 0);
                String title = JSONUtils.getString(pushObj, "title", "").trim();
                String content = JSONUtils.getString(pushObj, "content", "").trim();
                switch (type) {
                    case 9: {
                        // 我的求购
                        getIntent().putExtra("extra_tabbarIndex", 3);
                        Intent intentMyPurchase = new Intent(this, MyPurchaseListActivity.class);
                        startActivity(intentMyPurchase);
                    }
                    break;
                    case 10: {
                        // 我的投标
                        getIntent().putExtra("extra_tabbarIndex", 4);
                        Intent intentMySendBid = new Intent(this, MySendBidListActivity.class);
                        startActivity(intentMySendBid);
                    }
                    break;
                }
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }
        }
    }

    @Override
    protected Intent createTimelineIntent(boolean forceRefresh) {
        AnalyticsTracker.trackEvent(this, "PeopleTabPV1255", "动态tab展现");
        AnalyticsTracker.trackEvent(this, "SearchContactsClick_v1635", "动态tab点击");

        Intent intent = new Intent(this, TimelineListV213Activity.class);

        // Asks the list screen currently shown in the tab group to refresh before the new intent
        // is returned.
        Activity childActivity = getLocalActivityManager().getCurrentActivity();
        if (childActivity != null && childActivity instanceof AbstractListActivity) {
            ((AbstractListActivity) childActivity).postRefresh();
        }

        if (!hasEnoughMemory) {
            applyTabAnimation(intent);
        }

        attachTabExtras(intent);
        return intent;
    }

    /**
     * Resets all five tabs to their unselected look, with configured URLs for app id above zero
     * and bundled drawables otherwise, plus dark text. highlightTab then recolours the single
     * selected tab.
     */
    @Override
    protected void updateTabIcons() {
        if (App20Utils.getCurrentAppId() > 0) {
            FrescoUtils.setImageUrl((SimpleDraweeView) tab1Icon, MultiAppConfigInfo.MainTabConfigInfo.tab1Default);
            FrescoUtils.setImageUrl((SimpleDraweeView) tab2Icon, MultiAppConfigInfo.MainTabConfigInfo.tab2Default);
            FrescoUtils.setImageUrl((SimpleDraweeView) tab3Icon, MultiAppConfigInfo.MainTabConfigInfo.tab3Default);
            FrescoUtils.setImageUrl((SimpleDraweeView) tab4Icon, MultiAppConfigInfo.MainTabConfigInfo.tab4Default);
            FrescoUtils.setImageUrl((SimpleDraweeView) tab5Icon, MultiAppConfigInfo.MainTabConfigInfo.tab5Default);
        } else {
            tab1Icon.setImageResource(R.drawable.tabbar_icon1_2x);
            tab2Icon.setImageResource(R.drawable.tabbar_icon2_2x);
            tab3Icon.setImageResource(R.drawable.tabbar_icon3_2x);
            tab4Icon.setImageResource(R.drawable.tabbar_icon4_2x);
            tab5Icon.setImageResource(R.drawable.tabbar_icon5_2x);
        }
        int color = getResources().getColor(R.color.text_dark_color);
        tab1Text.setTextColor(color);
        tab2Text.setTextColor(color);
        tab3Text.setTextColor(color);
        tab4Text.setTextColor(color);
        tab5Text.setTextColor(color);
    }

    /**
     * Valid indexes are 1 to 5, and a tab whose layout was not found is skipped. The highlight
     * colour is the theme colour for app id above zero. Selecting tab 3 starts the dwell-time
     * timer and any other index ends it, so leaving tab 3 closes its measurement.
     */
    @Override
    protected void highlightTab(int tabIndex) {
        int color = getResources().getColor(R.color.trend_name_color);
        if (App20Utils.getCurrentAppId() > 0) {
            color = MultiAppConfigInfo.appThemeColor;
        }
        switch (tabIndex) {
            case 1:
                // tabbar1
                if (tab1Layout != null) {
                    if (App20Utils.getCurrentAppId() > 0) {
                        FrescoUtils.setImageUrl((SimpleDraweeView) tab1Icon, MultiAppConfigInfo.MainTabConfigInfo.tab1Highlight);
                    } else {
                        tab1Icon.setImageResource(R.drawable.tabbar_click_icon1_2x);
                    }
                    tab1Text.setTextColor(color);
                }
                break;
            case 2:
                // tabbar2
                if (tab2Layout != null) {
                    if (App20Utils.getCurrentAppId() > 0) {
                        FrescoUtils.setImageUrl((SimpleDraweeView) tab2Icon, MultiAppConfigInfo.MainTabConfigInfo.tab2Highlight);
                    } else {
                        tab2Icon.setImageResource(R.drawable.tabbar_click_icon2_2x);
                    }
                    tab2Text.setTextColor(color);
                }
                break;
            case 3:
                // tabbar3
                if (tab3Layout != null) {
                    if (App20Utils.getCurrentAppId() > 0) {
                        FrescoUtils.setImageUrl((SimpleDraweeView) tab3Icon, MultiAppConfigInfo.MainTabConfigInfo.tab3Highlight);
                    } else {
                        tab3Icon.setImageResource(R.drawable.tabbar_click_icon3_2x);
                    }
                    tab3Text.setTextColor(color);
                }
                break;
            case 4:
                // tabbar4
                if (tab4Layout != null) {
                    if (App20Utils.getCurrentAppId() > 0) {
                        FrescoUtils.setImageUrl((SimpleDraweeView) tab4Icon, MultiAppConfigInfo.MainTabConfigInfo.tab4Highlight);
                    } else {
                        tab4Icon.setImageResource(R.drawable.tabbar_click_icon4_2x);
                    }
                    tab4Text.setTextColor(color);
                }
                break;
            case 5:
                // tabbar5
                if (tab5Layout != null) {
                    if (App20Utils.getCurrentAppId() > 0) {
                        FrescoUtils.setImageUrl((SimpleDraweeView) tab5Icon, MultiAppConfigInfo.MainTabConfigInfo.tab5Highlight);
                    } else {
                        tab5Icon.setImageResource(R.drawable.tabbar_click_icon5_2x);
                    }
                    tab5Text.setTextColor(color);
                }
                break;
        }
        if (tabIndex == 3) {
            AnalyticsTracker
                    .trackStart(getMainActivity(), "OpportunityResidenceTime", "找商机页面停留时间");
        } else {
            AnalyticsTracker.trackEnd(getMainActivity(), "OpportunityResidenceTime", "找商机页面停留时间");
        }
    }

    /**
     * For app id above zero, the home tab hosts the shopping container. Otherwise it hosts
     * TabView2Activity, whose inner tab comes from extra_intItemIndexAtNavTabbar2 (default 1).
     * createBuyIntent does the reverse, so TabView2Activity sits in a different tab for each
     * app-id case.
     */
    @Override
    protected Intent createHomeIntent(boolean forceRefresh) {
        Intent intent = null;
        if (App20Utils.getCurrentAppId() > 0) {
            intent = new Intent(this, TabViewShoppingContainerActivity.class);
            if (!hasEnoughMemory) {
                applyTabAnimation(intent);
            }
            attachTabExtras(intent);
        } else {
            AnalyticsTracker.trackEvent(this, "TabbarDeckFunc", "人脉点击数");
            AnalyticsTracker.trackEvent(this, "HomepageClick_v1635",
                    "人脉tab展现");
            AnalyticsTracker.trackEvent(this, "HomepageClick_v1635",
                    "人脉tab点击");

            AnalyticsTracker.trackEvent(getMainActivity(), "HomeClick", "人脉点击");

            intent = new Intent(this, TabView2Activity.class);

            intent.putExtra("extra_tabbarIndex", getIntent().getIntExtra("extra_intItemIndexAtNavTabbar2", 1));

            // The currently shown tab is itself a tab group here, so the refresh goes to its inner
            // current list activity.
            Activity tabgroup2 = getLocalActivityManager().getCurrentActivity();
            if (tabgroup2 != null && tabgroup2 instanceof TabView2Activity) {
                Activity childActivity = ((TabView2Activity) tabgroup2).getCurrentActivity();
                if (childActivity != null && childActivity instanceof AbstractListActivity) {
                    ((AbstractListActivity) childActivity).postRefresh();
                }
            }

            if (!hasEnoughMemory) {
                applyTabAnimation(intent);
            }

            attachTabExtras(intent);
        }
        return intent;
    }

    /**
     * All badges are hidden first and then switched on one rule at a time, so a badge with no
     * rule, such as tab 4, always ends up hidden. Later rules for app id above zero override
     * earlier ones for tabs 2 and 3. All ten badge views must already be bound.
     */
    final void refreshBadges() {
        redPoint1.setVisibility(View.GONE);
        redPoint2.setVisibility(View.GONE);
        redPoint3.setVisibility(View.GONE);
        redPoint4.setVisibility(View.GONE);
        redPoint5.setVisibility(View.GONE);

        tab1Number.setVisibility(View.GONE);
        tab2Number.setVisibility(View.GONE);
        tab3Number.setVisibility(View.GONE);
        tab4Number.setVisibility(View.GONE);
        tab5Number.setVisibility(View.GONE);

        // Tab 1 shows a number when there are unread messages; the plain red point shows only if
        // there are none but pending notices exist.
        int messageCount = getMessageCentre().getUnreadTotal();
        tab1Number.setText(DialogClickListeners.formatCount(messageCount));
        tab1Number.setVisibility(messageCount > 0 ? View.VISIBLE : View.GONE);
        redPoint1.setVisibility(getMessageCentre().getPendingNoticeCount() > 0 && messageCount <= 0
                ? View.VISIBLE : View.GONE);

        // The tab-2 point also reacts to visitorNum, which loadVisitorNum fills in.
        int redPointCount = getMessageCentre().getRedPointCount();
        redPoint2.setVisibility(redPointCount > 0 || visitorNum > 0 ? View.VISIBLE : View.GONE);
        if (App20Utils.getCurrentAppId() > 0) {
            tab2Number.setVisibility(View.GONE);
            redPoint2.setVisibility(View.GONE);
        }

        // messageCount is reused for tab 3 with a different source. For app id above zero the
        // number is hidden and the red point stands for either messages or visitors.
        messageCount = getMessageCentre().getMessageCount();
        tab3Number.setText(String.valueOf(messageCount));
        tab3Number.setVisibility(messageCount > 0 ? View.VISIBLE : View.GONE);

        redPoint3.setVisibility(messageCount <= 0 && getMessageCentre().getRecommendCount() > 0 ? View.VISIBLE
                : View.GONE);
        if (App20Utils.getCurrentAppId() > 0) {
            tab3Number.setVisibility(View.GONE);
            redPoint3.setVisibility(messageCount > 0 || visitorNum > 0 ? View.VISIBLE : View.GONE);
        }

        // Order badge sum; example: 2 own orders plus 1 sale-centre item plus 4 order messages
        // gives 7 when the app id is 0. For any other id the order messages are not added, so the
        // same case shows 3.
        int numberOfMineOrder = getCurrentUser().myOrderListCount + getCurrentUser().saleCenterListCount;

        if (App20Utils.getCurrentAppId() == 0) {
            numberOfMineOrder += getMessageCentre().getOrderMessageCount();
        }

        tab5Number.setText(String.valueOf(numberOfMineOrder));
        tab5Number.setVisibility(numberOfMineOrder > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Mirror of createHomeIntent: for app id above zero this tab holds TabView2Activity and
     * refreshes its inner list; otherwise it opens the product line screen.
     */
    @Override
    public Intent createBuyIntent(boolean forceRefresh) {
        Intent intent = null;
        if (App20Utils.getCurrentAppId() > 0) {
            AnalyticsTracker.trackEvent(this, "TabbarDeckFunc", "人脉点击数");
            AnalyticsTracker.trackEvent(this, "HomepageClick_v1635",
                    "人脉tab展现");
            AnalyticsTracker.trackEvent(this, "HomepageClick_v1635",
                    "人脉tab点击");

            AnalyticsTracker.trackEvent(getMainActivity(), "HomeClick", "人脉点击");

            intent = new Intent(this, TabView2Activity.class);

            intent.putExtra("extra_tabbarIndex", getIntent().getIntExtra("extra_intItemIndexAtNavTabbar2", 1));

            Activity tabgroup2 = getLocalActivityManager().getCurrentActivity();
            if (tabgroup2 != null && tabgroup2 instanceof TabView2Activity) {
                Activity childActivity = ((TabView2Activity) tabgroup2).getCurrentActivity();
                if (childActivity != null && childActivity instanceof AbstractListActivity) {
                    ((AbstractListActivity) childActivity).postRefresh();
                }
            }

            if (!hasEnoughMemory) {
                applyTabAnimation(intent);
            }

            attachTabExtras(intent);
        } else {
            AnalyticsTracker.trackEvent(this, "IwanttobuyClick", "我要买点击");
            AnalyticsTracker.trackEvent(this, "BuyClick_v1635",
                    "我要买tab点击");
            intent = new Intent(this, ProductLineNewActivity.class);
            if (!hasEnoughMemory) {
                applyTabAnimation(intent);
            }

            attachTabExtras(intent);
            AnalyticsTracker
                    .trackEvent(getMainActivity(), "TransactionClick_V173", "买卖Tab点击次数");
        }
        return intent;
    }

    /**
     * The OK button does not clear login state here. It launches the launcher home, finishes this
     * activity and fades out; Cancel only dismisses the dialog.
     */
    void confirmLogout() {
        MessageDialogBuilder dialogBuilder = new MessageDialogBuilder(this).setMessage(R.string.confrim_logout);
        dialogBuilder.addNegativeButton(R.string.text_cancel, DialogClickListeners.dismissListener);
        dialogBuilder.addPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            }
        });

        dialogBuilder.show();
    }

    /**
     * Store tab intent, built the same way as the other tabs: optional animation on low memory,
     * then the shared tab extras.
     */
    @Override
    protected Intent createStoreIntent(boolean forceRefresh) {
        Intent intent = new Intent(this, MyProductStoreActivity.class);
        if (!hasEnoughMemory) {
            applyTabAnimation(intent);
        }

        attachTabExtras(intent);
        AnalyticsTracker.trackEvent(getMainActivity(), "MyBusinessClick_V173", "我的店铺Tab点击次数");
        return intent;
    }

    /**
     * 检查应用版本更新情况，如果有新版本，打开更新对话框
     */
    public void checkVersionUpdate() {
        // One callback object serves both the first request and a possible retry, so its fields
        // carry state across them. startCount counts onStart calls. A complete answer (title,
        // description and version all non-empty) on the first request posts the check with isForce
        // true; a complete answer on the retry posts it with false. An incomplete first answer
        // triggers one retry. Unsuccessful or empty responses do nothing.
        JsonCallback callback = new JsonCallback() {
            String description = null;
            String title = null;
            String version = null;
            boolean isForce = false;
            int startCount = 0;

            @Override
            public void onStart() {
                startCount++;
            }

            @Override
            public void onFinish(Object response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                JSONObject resultObj = (JSONObject) response;
                if (responseInfo.isSuccess && responseInfo.hasData) {
                    description = JSONUtils.getString(resultObj, "d", "").trim();
                    title = JSONUtils.getString(resultObj, "t", "").trim();
                    version = JSONUtils.getString(resultObj, "v", "").trim();

                    if (StringUtils.isNotEmpty(title) && StringUtils.isNotEmpty(description)
                            && StringUtils.isNotEmpty(version)) {
                        if (startCount == 1) {
                            isForce = true;
                            mHandler.post(this);
                        }
                        if (startCount == 2) {
                            isForce = false;
                            mHandler.post(this);
                        }
                    } else {
                        // 第一次未取到版本信息时再请求一次
                        if (startCount == 1)
                            getAppService().fetchVersionInfo(true, this);
                    }
                }
            }

            // Parses the fetched version as a number and compares it with
            // ServerConfig.latestVersion; example: "2.31" against "2.3" gives 2.31 > 2.3, so the
            // dialog opens with 2.31f. A version that does not parse leaves hasNewVersion false
            // and shows nothing.
            @Override
            public void run() {
                boolean hasNewVersion = false;

                double versionCode = 0;
                try {
                    versionCode = Double.valueOf(version);
                    hasNewVersion = versionCode > Double.valueOf(ServerConfig.latestVersion);
                } catch (Exception e) {
                }

                if (hasNewVersion) {
                    getActivityHelper().showUpdateDialog((float) versionCode, description, title, isForce);
                }
            }
        };

        getAppService().fetchVersionInfo(false, callback);
    }

    /**
     * Taken from the application in onCreate for logged-in users only; it stays null otherwise, so
     * each use checks for null.
     */
    public LocationClient locationClient;

    /**
     * Handles only GPS or network fixes and records their province and city as the latest GPS
     * place. If StringUtils.isEmpty reports the country and city empty, it adopts the fix's
     * province and city. A background task then reverse-geocodes the first address for the country
     * and asks the server for the city; otherwise the coordinates are just reported. The client is
     * then stopped, so each start yields one usable fix.
     */
    public class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                if (location.getLocType() == BDLocation.TypeGpsLocation
                        || location.getLocType() == BDLocation.TypeNetWorkLocation) {
                    getCurrentUser()._gpsLatestProvince = location.getProvince();
                    getCurrentUser()._gpsLatestCity = location.getCity();

                    if (StringUtils.isEmpty(getCurrentUser().country, getCurrentUser().city)) {
                        getCurrentUser().province = location.getProvince();
                        getCurrentUser().city = location.getCity();

                        getAppService().runOnBackstageThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    // Geocoder lookups block, which is why this runs on the
                                    // background thread. A failure is printed and the server city
                                    // lookup still follows.
                                    Geocoder geoCoder = new Geocoder(MainActivity.this);
                                    List<Address> positionAddresses = geoCoder.getFromLocation(location.getLatitude(),
                                            location.getLongitude(), 1);
                                    if (positionAddresses != null && !positionAddresses.isEmpty()) {
                                        Address positionAddress = positionAddresses.get(0);
                                        if (positionAddress != null) {
                                            getCurrentUser().country = positionAddress.getCountryName();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                getAppService().fetchCityByLocation(String.valueOf(location.getLongitude()),
                                        String.valueOf(location.getLatitude()), null);
                            }
                        });
                    } else {
                        getAppService().reportLocation(String.valueOf(location.getLongitude()),
                                String.valueOf(location.getLatitude()), null);
                    }


                    // checkUserProfile starts the client again two seconds after a profile check
                    // with a filled profile.
                    if (locationClient != null && locationClient.isStarted()) {
                        locationClient.stop();
                    }
                }
            }
        }
    }

    /**
     * 按返回键时弹出退出确认对话框
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key-down is consumed; the matching key-up, a null event and every other
        // key go to the normal dispatch.
        boolean result = false;
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            confirmLogout();
            result = true;
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    /**
     * When the pending activity is the recommended-user list, the Me screen is asked to open the
     * user's profile straight away. A visitor count that is not yet positive is fetched again on
     * every visit to this tab.
     */
    @Override
    protected Intent createMeIntent(boolean forceRefresh) {
        AnalyticsTracker.trackEvent(this, "TabbarDeckFunc", "我点击数");
        Intent intent = new Intent(this, MeActivity.class);
        if (RecommendUserListActivity.class.getName().equals(pendingActivityName)) {
            intent.putExtra("extra_quickOpenMyProfile", true);
        }

        if (!hasEnoughMemory) {
            applyTabAnimation(intent);
        }

        attachTabExtras(intent);
        AnalyticsTracker.trackEvent(this, "MeTabPV1255", "我tab展现");
        AnalyticsTracker.trackEvent(getMainActivity(), "Iclicked", "我点击");
        AnalyticsTracker.trackEvent(getMainActivity(), "MeClick_v1635", "我tab点击");

        if (visitorNum <= 0) {
            loadVisitorNum();
        }
        return intent;
    }

    /**
     * Set in onCreate from getPACN(). A non-empty value resets the message service push state, and
     * a match with RecommendUserListActivity changes the Me tab intent and suppresses the daily
     * prompts.
     */
    private String pendingActivityName;

    /**
     * After the profile status is fetched, the profile counts as filled when personIUCode has at
     * least 4 characters and identityType is positive; otherwise the improve-profile screen opens.
     * For a filled profile, a per-day counter picks one prompt: the daily recommendation list at
     * 0, the basic-info editor at 1 if best is -1, or the profile tip. Location then starts two
     * seconds later.
     */
    void checkUserProfile() {
        getAppService().fetchProfileStatus(new JsonCallback() {
            @Override
            public void onFinish(Object response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                boolean hasFilledProfileInfo = false;
                // 个人身份信息是否完善
                if (StringUtils.isNotEmpty(getCurrentUser().personIUCode) && getCurrentUser().identityType > 0) {
                    try {
                        if (getCurrentUser().personIUCode.length() >= 4) {
                            hasFilledProfileInfo = true;
                        }
                    } catch (Exception e) {
                        hasFilledProfileInfo = false;
                    }
                }

                if (!hasFilledProfileInfo) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(getMainActivity(), ImproveTheProfileSelectIndustryAndIdentityActivity.class));
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                    });
                } else {
                    if (!RecommendUserListActivity.class.getName().equals(pendingActivityName)
                            && !getCurrentUser().isNewRegistUser) {
                        SharedPreferences prefs = getSharedPreferences("__local_app_version_" + getCurrentUser().uid,
                                Context.MODE_PRIVATE);

                        // The counter key is the formatted current date, so each new key starts at
                        // 0.
                        String dateKey = DateFormatter.formatDate(new Date(System.currentTimeMillis()));

                        Intent intent = new Intent();
                        int count = prefs.getInt(dateKey, 0);
                        if (count == 0) {
                            // count is always 0 in this branch, so opening the list stores 1. If
                            // the server turns the switch off, nothing is stored and the fetch
                            // repeats next time.
                            final int countFinal = count;
                            getAppService().fetchRecommendUsers(new JsonCallback() {
                                private String extraData;
                                final Runnable openRunnable = new Runnable() {

                                    @Override
                                    public void run() {
                                        prefs.edit().putInt(dateKey, countFinal + 1).commit();

                                        final Intent intentLocal = new Intent(getMainActivity(), DailyRecommendUserListActivity.class);
                                        if (StringUtils.isNotEmpty(extraData)) {
                                            intentLocal.putExtra("extra_stringData", extraData);
                                        }
                                        startSlideUpActivity(intentLocal);
                                    }
                                };

                                @Override
                                public void onFinish(Object response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                                    JSONObject jsonResponse = (JSONObject) response;
                                    if (JSONUtils.isNotEmpty(jsonResponse)) {
                                        JSONObject resultObj = JSONUtils.getJSONObject(jsonResponse, "Result", JSONUtils.EMPTY_JSONOBJECT);
                                        // A missing switch key counts as 1, so recommendations
                                        // open unless the server explicitly sends another value.
                                        int swithRecommend = JSONUtils.getInt(resultObj, "switch", 1);

                                        if (swithRecommend == 1) {
                                            // The whole response, not just Result, is serialised
                                            // and handed to the daily list screen as
                                            // extra_stringData.
                                            extraData = !(jsonResponse instanceof JSONObject) ? jsonResponse.toString()
                                                    : NBSJSONObjectInstrumentation.toString((JSONObject) jsonResponse);
                                            mHandler.post(openRunnable);
                                        }
                                    }
                                }
                            });
                        } else if (count == 1 && getCurrentUser().best == -1) {
                            // The counter moves to 2 before the editor opens, so neither the list
                            // nor the editor is offered again under the same date key.
                            prefs.edit().putInt(dateKey, count + 1).commit();
                            intent = new Intent(getMainActivity(), MeBasicInformationEditActivity.class);
                            intent.putExtra("extra_is_recommend_user_list", true);
                            MainActivity.this.startActivity(intent);
                        } else {
                            checkProfileTips();
                        }
                    }

                    // Delayed 2000 ms and skipped if the client is already running. This is
                    // reached only in the filled-profile branch.
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (locationClient != null && !locationClient.isStarted()) {
                                locationClient.start();
                                locationClient.requestLocation();
                            }
                        }
                    }, 2000);
                }
            }

            // Shows the profile-incomplete dialog when the counter is divisible by 3 and company
            // or job is empty. The counter is raised and saved only after the dialog shows;
            // example: counter 0 shows the dialog and is saved as 1.
            void checkProfileTips() {
                if (getCurrentUser().loginCountWithProfileNotPerfect % 3 == 0) {
                    if (StringUtils.isEmpty(getCurrentUser().company)
                            || StringUtils.isEmpty(getCurrentUser().job)) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MessageDialogBuilder dialogBuilder = new MessageDialogBuilder(getMainActivity());
                                dialogBuilder.setMessage(R.string.text_login_profile_not_perfect_tips);
                                dialogBuilder.addPositiveButton(R.string.text_perfect_my_profile, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(getMainActivity(), UserProfileActivity.class);
                                        intent.putExtra("extra_uid", getCurrentUser().uid);
                                        intent.putExtra("extra_quickOpenMyProfileEdit", true);
                                        startActivity(intent);
                                    }
                                });
                                dialogBuilder.setPositiveTextColor(getResources().getColor(R.color.reg_trend_name_color));
                                dialogBuilder.addNegativeButton(R.string.text_a_later_date, DialogClickListeners.dismissListener);
                                dialogBuilder.setCancelable(false);
                                dialogBuilder.show();

                                getCurrentUser().loginCountWithProfileNotPerfect += 1;
                                getCurrentUser().save();
                            }
                        }, 1250);
                    }
                }
            }
        });
    }


    /**
     * Points at the live main activity from onCreate until onDestroy clears it.
     */
    public static AbstractBaseActivity activityInstance;
    public static boolean isFirstLaunch;

    /**
     * Copied from the current user in onCreate for logged-in users; left as before otherwise.
     */
    public static String personIuCode; // 用户iuCode

    /**
     * The memory check, the pending name and the push handling run before the layout and
     * super.onCreate. The layout is set first, so its views exist during base setup.
     */
    @Override
    public void onCreate(Bundle bundle) {
        // 自动判定是否是低内存机型
        long memory = IOUtils.getTotalMemory(this);

        // Turns total bytes into a gigabyte figure. A device reporting 2147483648 bytes gives
        // 2.0, which passes the 1.5 threshold.
        double memoryGb = memory / 1024d / 1024d / 1024d;

        // Example below the threshold: 1073741824 bytes gives 1.0, so hasEnoughMemory is false and
        // tab intents get applyTabAnimation.
        hasEnoughMemory = memoryGb >= 1.5;

        pendingActivityName = getPACN();

        handlePushMessage();
        super.setContentView(R.layout.main);
        super.onCreate(bundle);

        activityInstance = this;
        getActivityHelper().init();

        tipsLayout = (ViewGroup) findViewById(R.id.tips_layout);

        // Must be set before checkUserProfile and loadBusinessConfig, which both read these
        // preferences.
        userPrefs = UserSharedPrefferencesConstant.getCurrentConstant(this, getCurrentUser().uid);
        recycleLoginStep();
        if (!StringUtils.isEmpty(pendingActivityName)) {
            MessageCentreService.pushState = -1;
        }
        // Initialised here with the application for every launch, and again with this activity
        // inside the logged-in branch.
        ChatSessionInitializer.init(getRmtApplication());

        // finish() does not end this method, so after the logged-out branch the tab views,
        // business config, profile status, hint date, download receiver and notification check
        // still run.
        if (getCurrentUser().isLoggedIn()) {
            getRmtApplication().initLocation();
            locationClient = getRmtApplication().locationClient;
            locationClient.registerLocationListener(locationListener);

            // 启动消息中心service
            startService(new Intent(this, MessageCentreService.class));

            getAppService().startBackgroundSync();

            checkVersionUpdate();

            // The profile checks wait until the tab-4 guide layer has been shown.
            if (userPrefs.mTipsLayerGuideTab4IsShowned) {
                checkUserProfile();
            }

            getAppService().syncFriends(null);

            autoLogin();

            showNewRegistDialog();

            loadNameCardCount();

            if (getCurrentUser().getVipState().isActive()) {
                getAppService().syncProfile(null);
            }

            new ProgramNotice().view(this);

            saveAppVersion();

            if (visitorNum <= 0) {
                loadVisitorNum();
            }
            // Marks the app as in the foreground and opens a connection only when none is active.
            getAppService().foreground = true;
            if (!getAppService().isConnected()) {
                getAppService().connect(false, null);
            }

            ChatContactDao.getInstance(getMainActivity()).refresh();
            if (App20Utils.getCurrentAppId() == 0) {
                ChatNavigator.open();
            }

            ChatSessionInitializer.init(this);

            // With no recommendations pending, the red-point state is set to 1.
            if (getMessageCentre().getRecommendCount() <= 0) {
                getMessageCentre().setRedPointState(1);
            }

            personIuCode = getCurrentUser().personIUCode;
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }

        initTabbarViews();

        loadBusinessConfig();
        refreshProfileStatus();
        updateLastShowHintTime();

        // Registered on every creation and unregistered in onDestroy; the two calls must stay
        // paired for each instance.
        downloadReceiver = new MyDownloadCompleteReceiver();
        registerReceiver(
                downloadReceiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // The Cancel label sits on the positive button and only dismisses. The negative button
        // opens the system notification settings built by the helper.
        if (!getActivityHelper().isNotificationEnabled(this)) {
            new MessageDialogBuilder(this)
                    .setMessage(R.string.tips_you_app_is_not_enable_notify_message_please_check_it)
                    .addPositiveButton(R.string.text_cancel, DialogClickListeners.dismissListener)
                    .addNegativeButton(R.string.text_open_enabled, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(getActivityHelper().getNotificationSettingsIntent());
                        }
                    })
                    .show();
        }

    }

    UserSharedPrefferencesConstant userPrefs;

    /**
     * Resetting visitorNum lets the next main activity fetch a fresh count, since loadVisitorNum
     * only fills a non-positive value.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        visitorNum = 0;
        activityInstance = null;
        unregisterReceiver(downloadReceiver);
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(locationListener);
        }
    }

    private MyDownloadCompleteReceiver downloadReceiver;

    /**
     * Badge-refresh events redraw every tab badge; a null event is ignored.
     */
    public void onEventMainThread(BadgeRefreshEvent event) {
        if (event != null) {
            refreshBadges();
        }
    }

    /**
     * Type 1 selects tab 3 for app id 0 and tab 2 otherwise. Type 3 selects the opposite tab and
     * then inner tab 2 of the group now shown, which must be a TabView2Activity for the cast. Type
     * 4 selects tab 5, and other types are ignored.
     */
    public void onEventMainThread(ActionEvent actionEvent) {
        if (actionEvent != null) {
            if (actionEvent.type == 1) {
                if (App20Utils.getCurrentAppId() == 0) {
                    onTabSelected(3, false);
                } else {
                    onTabSelected(2, false);
                }
            } else if (actionEvent.type == 3) {
                if (App20Utils.getCurrentAppId() == 0) {
                    onTabSelected(2, false);
                } else {
                    onTabSelected(3, false);
                }
                TabView2Activity tabgroup2 = (TabView2Activity) getCurrentActivity();
                if (tabgroup2 != null) {
                    tabgroup2.onTabSelected(2, false);
                }
            } else if (actionEvent.type == 4) {
                onTabSelected(5, false);
            }
        }
    }

    public void onEventMainThread(MessageCountEvent messageCountEvent) {
        if (messageCountEvent != null) {
            refreshBadges();
        }
    }

    /**
     * Stops location updates while the screen is not in the foreground; checkUserProfile is what
     * starts them.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
        }
    }

    private ViewGroup tipsLayout;
    /**
     * Declared as ImageView but filled with SimpleDraweeView instances, which is why the image
     * calls cast them back.
     */
    private ImageView tab1Icon;
    private ImageView tab2Icon;
    private ImageView tab3Icon;
    private ImageView tab4Icon;
    private ImageView tab5Icon;
    private TextView tab1Text;
    private TextView tab2Text;
    private TextView tab3Text;
    private TextView tab4Text;
    private TextView tab5Text;
    /**
     * Marked for xUtils view injection. refreshBadges reads all ten badge views without null
     * checks, so they must be bound before it runs.
     */
    @ViewInject(R.id.tab1_number)
    private TextView tab1Number;
    @ViewInject(R.id.red_point_1)
    private View redPoint1;
    @ViewInject(R.id.red_point_2)
    private View redPoint2;
    @ViewInject(R.id.tab2_number)
    private TextView tab2Number;
    @ViewInject(R.id.tab3_number)
    private TextView tab3Number;
    @ViewInject(R.id.red_point_3)
    private View redPoint3;
    @ViewInject(R.id.tab4_number)
    private TextView tab4Number;
    @ViewInject(R.id.red_point_4)
    private View redPoint4;
    @ViewInject(R.id.tab5_number)
    private TextView tab5Number;
    @ViewInject(R.id.red_point_5)
    private View redPoint5;

    /**
     * Shared visitor count; 0 or below means not loaded yet, which triggers loadVisitorNum from
     * onCreate and the Me tab.
     */
    public static int visitorNum;

    /**
     * Badges are redrawn on every resume. The tab-bar height is measured only once, with fallbacks
     * in order: measured height, laid-out height, an unconstrained measure(0, 0), then the
     * laid-out height again. A value of 1 or less counts as not yet known.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshBadges();
        // 计算底部tabbar的高度
        if (tabbarView == null) {
            tabbarView = findViewById(R.id.include_tabbar);
            if (tabbarView != null) {
                tabbarHeight = tabbarView.getMeasuredHeight();
                if (tabbarHeight <= 1) {
                    tabbarHeight = tabbarView.getHeight();
                }
                if (tabbarHeight <= 1) {
                    // Before the first layout both sizes are 0; measure(0, 0) asks for an
                    // unconstrained size, which yields the bar's natural height.
                    tabbarView.measure(0, 0);
                    tabbarHeight = tabbarView.getMeasuredHeight();
                    if (tabbarHeight <= 1) {
                        tabbarHeight = tabbarView.getHeight();
                    }
                }
            }
        }
    }

    /**
     * Null until onResume first finds the tab bar; after that the height is never measured again.
     */
    View tabbarView;

}
