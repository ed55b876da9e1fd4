/*
 * Shows a list of potential buyers for a product and, in choose mode, lets the user pick some and
 * spend points to push the product to them. onCreate reads the launch options from intent extras
 * and uses them to set up the bottom bar, the header and the navigation buttons. loadData sets the
 * shared isRefresh flag. It then either parses a pre-fetched first page passed in the intent or
 * calls loadUserList, and both routes end in parseUserList. Tapping rows toggles selection and
 * recomputes the cost; the confirm button checks points locally before submitPush sends the chosen
 * ids and closes the screen on success.
 */
package com.quadavik.app.product.spread;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.MyProductsListActivity;
import com.quadavik.R;
import com.quadavik.WebContentActivity;
import com.quadavik.app.share.PublishShareHelper;
import com.quadavik.app.product.ProductEditActivityV2;
import com.quadavik.event.CardExchangeSentEvent;
import com.quadavik.event.ProductDeletedEvent;
import com.quadavik.event.ShareEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.IdentityTypeViewHelper;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractUserListActivity;
import com.bellatro.client.android.dialog.ConfirmDialog;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.dialog.ShareDialog;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServerConfig;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.Collection;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list screen built on AbstractUserListActivity. It also implements
 * IdentityTypeViewHelper.Listener, and onCreate registers it with the adapter only in choose mode.
 */
public final class PotentialUserListChooseActivityV2 extends AbstractUserListActivity implements IdentityTypeViewHelper.Listener {

    /**
     * 产品id
     */
    private int productId;

    /**
     * 产品名称
     */
    private String productName;

    /**
     * 产品描述
     */
    private String productDesc;

    /**
     * Set by loadData from isLoadFromScratch. The asynchronous callbacks and parseUserList read
     * this field, so a response is treated as a refresh or an appended page according to the
     * latest load.
     */
    private boolean isRefresh;

    /**
     * True when the launch intent carries a pre-fetched first-page response. loadData clears it
     * after the first use, so later loads go to the server.
     */
    private boolean hasFirstIndustryJson;

    /**
     * Taken from extra_is_show_dialog. When true, onCreate shows the publish-success dialog, whose
     * confirm button opens the share dialog.
     */
    private boolean showPublishDialog;

    /**
     * In choose mode rows are selectable, the bottom push bar is shown and users come from a
     * keyword search; otherwise the plain potential-user list is loaded. It stays true when the
     * extra is missing.
     */
    private boolean isChoose = true;

    /**
     * 是否有商品.
     */
    private boolean hasProduct = true;

    /**
     * True when the screen opens right after a product is published. Back is then blocked, the
     * right button becomes skip, and analytics and the success toast use their post-publish
     * variants.
     */
    private boolean isReleaseProductComing = false;// 是否有新产品来

    /**
     * 消耗的积分.
     */
    private int consumeIntegral = 0;

    /**
     * 关键字
     */
    private String keyWord = "";

    /**
     * 产品图片
     */
    private String productImageUrl = "";

    /**
     * bottom layout.
     */
    private ViewGroup spreadBottomLayout;

    /**
     * Divider that is shown together with the bottom bar in choose mode.
     */
    private ViewGroup cutLineLayout;

    /**
     * 消耗的积分
     */
    private TextView integrationText;

    /**
     * 确认推送按钮.
     */
    private Button okButton;

    /**
     * 发布商品.
     */
    private Button nextButton;

    /**
     * 发布了商品.
     */
    private ViewGroup productReleaseLayout;

    /**
     * Share header built by addTopHeader. It is kept so onCreate can take it off the list outside
     * choose mode.
     */
    private View headerView;

    /**
     * The four share buttons are injected from the header by ViewUtils.inject in addTopHeader,
     * then looked up again from the same header.
     */
    @ViewInject(R.id.share_wechat_btn)
    private ImageView shareWechatBtn;

    @ViewInject(R.id.share_wechat_moment)
    private ImageView shareWechatMoment;

    @ViewInject(R.id.share_qq_btn)
    private ImageView shareQqBtn;

    @ViewInject(R.id.share_weibo_btn)
    private ImageView shareWeiboBtn;

    /**
     * Row taps toggle a user's selection; this listener is attached only in choose mode.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            UserAdapterBean userAdapterBean = (UserAdapterBean) parent.getItemAtPosition(position);
            if (userAdapterBean != null) {
                // The bean's own flag holds the selection. Right after the toggle, the cost is
                // recomputed from the adapter's current chosen count and the rows are redrawn.
                userAdapterBean.mIsChoosedAtEditableOrChooseable = !userAdapterBean.mIsChoosedAtEditableOrChooseable;

                updateConsumeIntegral(mAdapter.getChoosedUsers().size());
                // 更新视图
                getListView().invalidateViews();
            }
        }
    };

    /**
     * 确认推送按钮.
     */
    View.OnClickListener confirmPushListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Local check against the user's points before any request is made; the server can
            // still refuse with result -2 in submitPush.
            if (consumeIntegral > getCurrentUser().integral) {
                // 积分不足，无法推送
                MessageDialogBuilder messageDialog = new MessageDialogBuilder(
                        PotentialUserListChooseActivityV2.this)
                        .setMessage(R.string.text_spread_product_you_integral_inadequate_dialog)
                        .setPositiveButton(R.string.text_spread_product_get,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        Intent i = new Intent();
                                        // The get button opens the points list page, under the
                                        // configured server base URL, in the web content screen.
                                        i = new Intent(
                                                PotentialUserListChooseActivityV2.this,
                                                WebContentActivity.class);
                                        i.putExtra(
                                                "extra_url",
                                                ServerConfig.BASE_URL
                                                        + "/jsp/integrallist.jsp");
                                        startActivity(i);
                                    }
                                })
                        .setNegativeButton(R.string.text_cancel, DialogClickListeners.DISMISS);
                // Touching outside does not dismiss the dialog, so the user must pick get or
                // cancel.
                messageDialog.setCanceledOnTouchOutside(false);
                messageDialog.show();
            } else {
                // An empty id array means nobody is selected, so a toast is shown instead of a
                // request.
                if (!(mAdapter.getChoosedUserIdsJson().length() > 0)) {
                    Toast.makeText(getApplicationContext(),
                            R.string.text_spread_no_user, Toast.LENGTH_LONG)
                            .show();
                } else {
                    submitPush();
                    // Analytics only: the event name separates an arrival after publishing from a
                    // direct visit.
                    if (isReleaseProductComing) {
                        // 发布商品后
                        AnalyticsTracker.onEvent(getMainActivity(),
                                "ClickConfirmPush1", "确认推送点击1");
                    } else {
                        // 直接点击进入
                        AnalyticsTracker.onEvent(getMainActivity(),
                                "ClickConfirmPush2", "确认推送点击2");
                    }
                }
            }
        }
    };

    /**
     * 一键推广.
     */
    View.OnClickListener keyPromotionListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AnalyticsTracker.onEvent(getMainActivity(), "Clickonakeypromotion",
                    "一键推广点击");
            Intent i = new Intent(PotentialUserListChooseActivityV2.this,
                    MyProductsListActivity.class);
            i.putExtra("extra_isspreading", true);
            // Request code 247 is shared with the publish screen. When either screen returns OK,
            // onActivityResult finishes this one with OK as well.
            startActivityForResult(i, 247);
        }
    };

    /**
     * 跳过
     */
    View.OnClickListener skipListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isReleaseProductComing) {
                AnalyticsTracker.onEvent(getMainActivity(), "Clicktoskip1",
                        "跳过点击1");
            } else {
                AnalyticsTracker.onEvent(getMainActivity(), "Clicktoskip2",
                        "跳过点击2");
            }
            // Skipping ends the flow the same way a successful push does: RESULT_OK, a
            // ProductDeletedEvent on the event bus, then finish.
            setResult(RESULT_OK);
            EventBus.getDefault().post(new ProductDeletedEvent());
            finish();
        }
    };

    /**
     * 发布商品
     */
    View.OnClickListener publishGoodsListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AnalyticsTracker.onEvent(getMainActivity(), "PublishedGoodsclick",
                    "潜在买家推送商品页发布商品点击");
            Intent i = new Intent(PotentialUserListChooseActivityV2.this,
                    ProductEditActivityV2.class);
            startActivityForResult(i, 247);
        }
    };

    /**
     * 如何推送商品说明
     */
    View.OnClickListener howToPushListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isReleaseProductComing) {
                // 发布商品后
                AnalyticsTracker.onEvent(getMainActivity(),
                        "HowtopushmytradedescriptionClick1", "如何推送我的商品说明点击1");
            } else {
                // 直接点击进入
                AnalyticsTracker.onEvent(getMainActivity(),
                        "HowtopushmytradedescriptionClick2", "如何推送我的商品说明点击2");
            }
            Intent i = new Intent();
            i.setClass(PotentialUserListChooseActivityV2.this,
                    ExplanationWebViewActivity.class);
            i.putExtra("extra_type", 1);
            startActivity(i);
        }
    };

    /**
     * 解析用户列表
     */
    @Override
    public Collection<? extends UserAdapterBean> parseUserList(
            final JSONObject userListResponseJson) throws JSONException {
        // The response is expected as {Result:{result:[users]}}. A missing level falls back to
        // empty JSON, so an odd response gives an empty list rather than failing in these lookups.
        final JSONObject resultJson = JSONUtils.getJSONObject(
                userListResponseJson, "Result", JSONUtils.EMPTY_JSONOBJECT);
        final JSONArray userListJson = JSONUtils.getJSONArray(resultJson,
                "result", JSONUtils.EMPTY_JSONARRAY);
        // The selection sync that follows receives the adapter's current data only when a page is
        // appended; on a refresh it receives null.
        List<UserAdapterBean> list = UserAdapterBean.parseList(this, userListJson, false);
        // 设置选择数据
        UserAdapterBean.syncChoosedState(isRefresh ? null : (List) mAdapter.getDataList(), list, 0);
        // 去除自己
        for (int i = 0; i < list.size(); i++) {
            // Entries whose uid matches the signed-in user are dropped, so users never see
            // themselves as push targets.
            if (list.get(i).mUid == getCurrentUser().uid) {
                list.remove(i);
            }
        }
        // 处理名片
        if (getCurrentUser().isBusinessCardActivityEnabled() & isRefresh) {
            // A business card placeholder row (view type 3) is added only on a refresh, only while
            // the card activity is enabled, and only when the user's card state is -1.
            if (getCurrentUser()._businessCardActivityCardState == -1) {
                UserAdapterBean u = new UserAdapterBean();
                u.mViewType = 3;
                // 在前几项中随机插入
                int temp = new Random(System.currentTimeMillis()).nextInt(4) + 1;
                // The position is random in 1..4, clamped to the list size. For example, a 2-item
                // list with temp 4 gets the card at index 2, which is the end.
                list.add(temp > list.size() ? list.size() : temp, u);
            }
        }
        return list;
    }

    @Override
    protected void addTopHeader() {
        // Override that builds the list header holding the share buttons; the explanation link and
        // its label are hidden further down.
        headerView = getLayoutInflater().inflate(
                R.layout.product_potential_buyers_top_v2, null);
        headerView.findViewById(R.id.spread_mes).setOnClickListener(
                howToPushListener);

        // 注入view和事件
        ViewUtils.inject(this, headerView);

        shareWechatBtn = (ImageView) headerView
                .findViewById(R.id.share_wechat_btn);
        shareWechatMoment = (ImageView) headerView
                .findViewById(R.id.share_wechat_moment);
        shareQqBtn = (ImageView) headerView.findViewById(R.id.share_qq_btn);
        shareWeiboBtn = (ImageView) headerView.findViewById(R.id.share_weibo_btn);

        // 隐藏
        headerView.findViewById(R.id.spread_mes).setVisibility(View.GONE);
        headerView.findViewById(R.id.spread_label).setVisibility(View.GONE);

        // The header is added as a list header, so it scrolls with the rows and shifts item
        // positions by one.
        getListView().addHeaderView(headerView);
    }

    /**
     * Overridden, so callers other than the row tap can also report a new chosen count.
     */
    @Override
    public void updateConsumeIntegral(int count) {
        // Each chosen user costs 10 points, and members pay 80% using integer division. For
        // example, 3 users cost 30 for a non-member and 24 for a member; 1 user costs a member 8.
        consumeIntegral = getCurrentUser().member > 0 ? (10 * count * 8) / 10
                : 10 * count;
        integrationText.setText(getString(
                R.string.text_spread_consume_integration, consumeIntegral));
    }


    /**
     * Reads the isRefresh field set by loadData, not its parameter. Choose mode searches with
     * keyWord; otherwise the plain potential-user list is fetched. Both requests use the page
     * number from getPage.
     */
    public void loadUserList(final boolean isLoadFromScratch) {
        if (isChoose) {
            getAppService().searchPotentialUsers(keyWord,
                    getPage(isRefresh), new JsonCallback() {

                        @Override
                        public void onError(Exception e) {
                            notifyLaunchDataFail(e);
                        }

                        @Override
                        public void onFinish(final JSONObject obj,
                                             final ServiceCallback.ResponseInfo responseInfo) throws Exception {
                            // The second argument to notifyLaunchDataCompleted is true only when
                            // this response added no rows.
                            final int count = addUserListFromResponse(isRefresh, obj);
                            notifyLaunchDataCompleted(isRefresh, count == 0);
                            if (isRefresh) {
                                // On a refresh, the shown cost is reset to zero on the main thread
                                // through mHandler.
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        updateConsumeIntegral(0);
                                    }
                                });
                            }
                        }
                    });
        } else {
            getAppService().getPotentialUsers(getPage(isRefresh), new JsonCallback() {

                @Override
                public void onError(Exception e) {
                    notifyLaunchDataFail(e);
                }

                @Override
                public void onFinish(final JSONObject obj,
                                     final ServiceCallback.ResponseInfo responseInfo) throws Exception {
                    final int count = addUserListFromResponse(isRefresh, obj);
                    notifyLaunchDataCompleted(isRefresh, count == 0);
                    // isChoose is false in this branch, so the posted update of the right button
                    // runs.
                    if (!isChoose) {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // With no users, the one-key promotion button is disabled and
                                // dimmed to half-transparent white. The exception is the
                                // post-publish flow, where the button is skip and must stay
                                // usable.
                                if (count == 0 && !isReleaseProductComing) {
                                    getNavigationBarHelper().rightButton
                                            .setEnabled(false);
                                    getNavigationBarHelper().rightButton
                                            .setTextColor(getResources().getColor(
                                                    R.color.transparent_white_50));
                                } else {
                                    getNavigationBarHelper().rightButton
                                            .setEnabled(true);
                                    // Opaque white restores the enabled look.
                                    getNavigationBarHelper().rightButton
                                            .setTextColor(0xFFFFFFFF);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    public void submitPush() {
        // The selected ids are sent as a JSON array string, produced through the NBS
        // instrumentation helper.
        JSONArray userIds = mAdapter.getChoosedUserIdsJson();
        String jsonstring = null;
        if (!(userIds instanceof JSONArray)) {
            jsonstring = userIds.toString();
        } else {
            jsonstring = NBSJSONArrayInstrumentation.toString((JSONArray) userIds);
        }
        getAppService().spreadProduct(productId, jsonstring, new JsonCallback() {

            @Override
            public void onError(Exception e) {
                getActivityHelper().handleException(e);
            }

            @Override
            public void onFinish(final JSONObject obj,
                                 final ServiceCallback.ResponseInfo responseInfo) throws Exception {
                final JSONObject resultJson = JSONUtils.getJSONObject(obj,
                        "Result", JSONUtils.EMPTY_JSONOBJECT);
                // A missing result field reads as 0, which matches no case below; nothing is shown
                // and the screen stays open.
                final int result = JSONUtils.getInt(resultJson, "result", 0);
                // Moved to the UI thread because the branches show toasts and may finish the
                // activity.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        switch (result) {
                            case -2:
                                // 积分不足
                                Toast.makeText(getApplicationContext(),
                                        R.string.text_spread_integration_inadequate,
                                        Toast.LENGTH_LONG).show();
                                break;
                            case -1:
                                // 没有选择用户
                                Toast.makeText(getApplicationContext(),
                                        R.string.text_spread_no_user,
                                        Toast.LENGTH_LONG).show();
                                break;
                            case 1:
                                // 推送成功
                                if (isReleaseProductComing) {
                                    Toast.makeText(getApplicationContext(),
                                            R.string.text_spread_success_for_release_product,
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getApplicationContext(),
                                            R.string.text_spread_success,
                                            Toast.LENGTH_LONG).show();
                                }
                                // Success ends the flow the same way skipping does, and the caller
                                // receives OK.
                                setResult(RESULT_OK);
                                EventBus.getDefault().post(new ProductDeletedEvent());
                                finish();
                                break;
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the down event of the back key is swallowed, and only in the post-publish flow;
        // every other key goes to the base handling.
        if (isReleaseProductComing && event != null
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 发布商品后跳转的页面禁止按返回键响应，通过点击跳过后才可离开此页
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    public void loadData(final boolean isLoadFromScratch) {
        // isRefresh must be set first, because the callbacks started below read it instead of the
        // parameter.
        isRefresh = isLoadFromScratch;
        prepareForLaunchData(isLoadFromScratch);
        getPage(isLoadFromScratch);
        // The pre-fetched first page from the intent is used once. The flag is cleared so that
        // later pages and refreshes go to the server.
        if (hasFirstIndustryJson) {
            hasFirstIndustryJson = false;
            // Parsing runs on the app service's background thread. If the extra turns out to be
            // empty, it falls back to a normal server load.
            getAppService().runOnBackstageThread(new Runnable() {

                @Override
                public void run() {
                    final String firstIndustryResponseJsonString = getIntent()
                            .getStringExtra("extra_firstIndustryResponseJson");
                    if (StringUtils.isNotEmpty(firstIndustryResponseJsonString)) {
                        try {
                            final JSONObject firstIndustryResponseJson = NBSJSONObjectInstrumentation
                                    .init(firstIndustryResponseJsonString);
                            addUserListFromResponse(isRefresh,
                                    firstIndustryResponseJson);
                            getPage(isRefresh);
                            notifyLaunchDataCompleted(isRefresh, false);
                        } catch (Exception e) {
                            // A parse failure is reported the same way as a network failure.
                            notifyLaunchDataFail(e);
                        }
                    } else {
                        loadUserList(isRefresh);
                    }
                }
            });
        } else {
            loadUserList(isRefresh);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The product list opened by one-key promotion and the publish screen both use 247. OK
        // from either closes this screen with OK, which passes the result on to its own caller.
        if (requestCode == 247 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.product_potential_buyers);
        super.onCreate(savedInstanceState);

        // getExtras() returns null for an intent with no extras, so the launcher must pass at
        // least one extra.
        hasFirstIndustryJson = getIntent().getExtras().containsKey(
                "extra_firstIndustryResponseJson");
        // 是否为选择模式
        isChoose = getIntent().getBooleanExtra(
                "extra_is_choose", true);
        hasProduct = getIntent().getBooleanExtra(
                "extra_is_has_product", true);
        isReleaseProductComing = getIntent().getBooleanExtra(
                "extra_is_release_product_coming", false);
        // When an extra is absent, keyWord and productImageUrl become null, replacing their
        // empty-string defaults.
        keyWord = getIntent().getStringExtra(
                "extra_key_word");
        productId = getIntent().getIntExtra(
                "extra_productId", 0);
        productName = getIntent().getStringExtra(
                "extra_product_name");
        productDesc = getIntent().getStringExtra(
                "extra_product_desc");
        productImageUrl = getIntent().getStringExtra(
                "extra_product_image_url");
        // 发布商品后显示对话框引导
        showPublishDialog = getIntent().getBooleanExtra(
                "extra_is_show_dialog", false);

        spreadBottomLayout = (ViewGroup) findViewById(R.id.spread_bottom);
        cutLineLayout = (ViewGroup) findViewById(R.id.cut_line_layout);
        productReleaseLayout = (ViewGroup) findViewById(R.id.product_potential_release_layout);
        integrationText = (TextView) findViewById(R.id.spread_integration);
        okButton = (Button) findViewById(R.id.spread_button_ok);
        nextButton = (Button) findViewById(R.id.button_next);
        nextButton.setOnClickListener(publishGoodsListener);
        okButton.setOnClickListener(confirmPushListener);
        getNavigationBarHelper().setup();
        getNavigationBarHelper().titleView.setText(R.string.text_publish_successful_v2);
        // The default right button is one-key promotion. Choose mode hides it, and the
        // post-publish block below turns it into skip; that block runs last, so skip wins.
        getNavigationBarHelper().rightButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightButton.setText(R.string.text_product_one_key_spread);
        getNavigationBarHelper().rightButton.setOnClickListener(keyPromotionListener);
        // 发布商品成功对话框
        if (showPublishDialog) {
            // publishSuccessDialogListener is declared lower down, but field initializers run at
            // construction, so it is already set by the time onCreate runs.
            new ConfirmDialog(getMainActivity())
                    .setContent(R.string.text_publish_success,
                            R.string.text_publish_product_success_hint_1,
                            R.string.text_publish_product_success_hint_2)
                    .setOnConfirmListener(publishSuccessDialogListener)
                    .show();
        }

        // When the intent says a product exists, the release layout is hidden and the list is
        // shown; otherwise their visibility is left as the layout defines it.
        if (hasProduct) {
            productReleaseLayout.setVisibility(View.GONE);
            getListView().setVisibility(View.VISIBLE);
        }
        // 设置为选择customer.
        if (isChoose) {
            // Choose mode wires up selection: the adapter flag, this activity as the adapter's
            // listener, row toggling and a starting cost of 0.
            mAdapter.isChooseMode = true;
            // 选择模式
            spreadBottomLayout.setVisibility(View.VISIBLE);
            cutLineLayout.setVisibility(View.VISIBLE);
            getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
            mAdapter.setListener(this);
            getListView().setOnItemClickListener(onItemClickListener);
            integrationText.setText(getString(
                    R.string.text_spread_consume_integration, 0));
        } else {
            // headerView is non-null only once addTopHeader has run. Outside choose mode, the
            // share header is removed from the list.
            if (headerView != null)
                getListView().removeHeaderView(headerView);
        }

        if (isReleaseProductComing) {
            // 发布商品后跳转
            getNavigationBarHelper().leftButton.setVisibility(View.INVISIBLE);
            getNavigationBarHelper().leftText.setVisibility(View.INVISIBLE);
            getNavigationBarHelper().rightButton.setVisibility(View.VISIBLE);
            getNavigationBarHelper().rightButton.setText(R.string.text_product_skip);
            getNavigationBarHelper().rightButton.setOnClickListener(skipListener);
        }
    }

    @Override
    public void onEventMainThread(CardExchangeSentEvent event) {
        super.onEventMainThread(event);
    }

    public void onEventMainThread(ShareEvent event) {
        // Only share events aimed at this class are handled, so share events meant for other
        // screens are ignored. The product is then shared under the publish type with the current
        // user's uid.
        if (event != null && event.targetClass != null
                && event.targetClass == getClass()) {
            getThirdPartShareTools().shareProductToLinkedIn("publish", productName, productId,
                    productImageUrl, getCurrentUser().uid, null);
        }
    }

    /**
     * 发布商品成功提示对话框监听器
     */
    private final DialogInterface.OnClickListener publishSuccessDialogListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Confirm dismisses the success dialog, then opens a share dialog filled with this
            // product's name, description, id and image, plus the current user's uid, under the
            // publish type.
            dialog.dismiss();
            final PublishShareHelper helper = new PublishShareHelper(
                    PotentialUserListChooseActivityV2.this, getMainActivity());
            helper.setShareInfo("publish", productName, productDesc,
                    productId, getCurrentUser().uid, productImageUrl);
            new ShareDialog(getMainActivity(), helper).show();
        }
    };

}
