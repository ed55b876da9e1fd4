/*
 * Shows a list of potential buyers and, in choosing mode, lets the user tick buyers and push a
 * product to them at an integral cost. Intent extras decide the mode. In choosing mode, row taps
 * toggle a selection and recompute the cost; otherwise the right navigation button opens the
 * product list for one-key spreading. loadData stores the refresh flag that parseUsers and the
 * request callbacks read later. It then either replays a JSON result carried in the intent on a
 * background thread or asks the server, by keyword in choosing mode. A successful push, skip, or
 * an OK result under request 247 sets RESULT_OK and closes the screen.
 */
package com.quadavik.app.product.spread;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.MyProductsListActivity;
import com.quadavik.R;
import com.quadavik.WebContentActivity;
import com.quadavik.app.product.ProductEditActivityV2;
import com.quadavik.event.CardExchangeSentEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.IdentityTypeViewHelper;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractUserListActivity;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServerConfig;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.Collection;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 潜在买家
 */
@NBSInstrumented
public final class PotentialUserListChooseActivity extends
        AbstractUserListActivity implements IdentityTypeViewHelper.Listener {

    /**
     * 是否选择用户
     */
    private boolean isChoose = true;

    /**
     * 是否有商品
     */
    private boolean hasProduct = true;

    /**
     * 是否从发布商品页面进入
     */
    private boolean isReleaseProductComing = false;

    /**
     * 当前消耗积分
     */
    private int consumeIntegration = 0;

    // region 选择潜在用户

    private ViewGroup spreadBottomLayout;
    /**
     * Shown together with the bottom bar, and only in choosing mode.
     */
    private ViewGroup cutLineLayout;
    /**
     * Hidden when extra_is_has_product is true, with the list shown instead; otherwise it keeps
     * the visibility the layout gives it.
     */
    private ViewGroup releaseLayout;
    /**
     * Shows the integral cost; updateConsumeIntegration rewrites it on every selection change and
     * after a refresh in choosing mode.
     */
    private TextView integrationText;
    private Button okButton;
    /**
     * Opens the product editor under request code 247 through publishClickListener.
     */
    private Button nextButton;
    /**
     * Assigned only in addSpreadHeader, so it stays null until that runs; the non-choosing branch
     * of onCreate checks for null before removing it.
     */
    private View headerView;

    // 关键字
    private String keyWord = "";

    /**
     * item选中点击事件
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view,
                int position, long id) {
            NBSEventTraceEngine.onItemClickEnter(view, position, this);
            UserAdapterBean user = (UserAdapterBean) parent.getItemAtPosition(position);

            // A header row yields a null item, because the header is added without data, so taps
            // on it change nothing.
            if (user != null) {
                user.mIsChoosedAtEditableOrChooseable = !user.mIsChoosedAtEditableOrChooseable;
                // The cost is recomputed from the adapter's chosen count: choosing a third buyer
                // gives 30 integral, or 24 for a member.
                updateConsumeIntegration(mAdapter.getChoosedUsers().size());
                // Redraws the visible rows so their check state follows the flipped flag.
                getListView().invalidateViews();
            }
            NBSEventTraceEngine.onItemClickExit();
        }
    };

    /**
     * 确认推送点击事件
     */
    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);

            // 判断是否可以继续推送
            if (consumeIntegration > getCurrentUser().integral) {
                MessageDialogBuilder messageDialog = new MessageDialogBuilder(
                        PotentialUserListChooseActivity.this);
                messageDialog.setMessage(getString(R.string.text_spread_product_you_integral_inadequate_dialog));
                messageDialog.setPositiveButton(R.string.text_spread_product_get,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {

                                // The positive button opens the integral list page, built from the
                                // server base URL, in the web content screen, with this screen
                                // left open beneath it.
                                Intent intent = new Intent();
                                intent.setClass(
                                        PotentialUserListChooseActivity.this,
                                        WebContentActivity.class);
                                intent.putExtra("extra_url",
                                        ServerConfig.baseUrl + "/jsp/integrallist.jsp");
                                startActivity(intent);
                            }
                        });
                messageDialog.setNegativeButton(R.string.text_cancel,
                        DialogClickListeners.cancelListener);
                // Not cancelable, so the dialog is left only through one of its two buttons.
                messageDialog.setCancelable(false).show();
            } else if (mAdapter.getChoosedUserIds().length() > 0) {
                pushProductToUsers();
                // Separate event names tell the release-flow entry apart from the other entry.
                if (isReleaseProductComing) {
                    AnalyticsTracker.track(PotentialUserListChooseActivity.this.getMainActivity(), "ClickConfirmPush1", "确认推送点击1");
                } else {
                    AnalyticsTracker.track(PotentialUserListChooseActivity.this.getMainActivity(), "ClickConfirmPush2", "确认推送点击2");
                }
            } else {
                Toast.makeText(getApplicationContext(),
                        R.string.text_spread_no_user, Toast.LENGTH_LONG).show();
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Active only when neither choosing mode nor the release flow applies, since choosing mode
     * hides the right button and the release flow rebinds it to skip. It opens the product list in
     * spreading mode under request 247, and an OK result from there closes this screen too.
     */
    View.OnClickListener oneKeyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            AnalyticsTracker.track(PotentialUserListChooseActivity.this.getMainActivity(), "Clickonakeypromotion", "一键推广点击");

            Intent intent = new Intent(PotentialUserListChooseActivity.this,
                    MyProductsListActivity.class);
            intent.putExtra("extra_isspreading", true);
            startActivityForResult(intent, 247);
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Bound to the right button only in the release flow, where Back is swallowed; it leaves
     * without pushing yet still returns RESULT_OK, like a successful push.
     */
    View.OnClickListener skipClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            if (isReleaseProductComing) {
                AnalyticsTracker.track(PotentialUserListChooseActivity.this.getMainActivity(), "Clicktoskip1",
                        "跳过点击1");
            } else {
                AnalyticsTracker.track(PotentialUserListChooseActivity.this.getMainActivity(), "Clicktoskip2",
                        "跳过点击2");
            }

            setResult(RESULT_OK);
            finish();
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * 点击发布商品
     */
    View.OnClickListener publishClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    AnalyticsTracker.track(PotentialUserListChooseActivity.this.getMainActivity(), "PublishedGoodsclick",
                            "潜在买家推送商品页发布商品点击");

                    // Request 247 is shared with the one-key list, so an OK from the editor also
                    // closes this screen in onActivityResult.
                    Intent intent = new Intent(PotentialUserListChooseActivity.this,
                            ProductEditActivityV2.class);
                    startActivityForResult(intent,
                            247);
                    NBSEventTraceEngine.onClickEventExit();
                }
            };

    /**
     * 点击说明事件
     */
    View.OnClickListener explainClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            if (isReleaseProductComing) {
                AnalyticsTracker.track(PotentialUserListChooseActivity.this.getMainActivity(), "HowtopushmytradedescriptionClick1",
                        "如何推送我的商品说明点击1");
            } else {
                AnalyticsTracker.track(PotentialUserListChooseActivity.this.getMainActivity(), "HowtopushmytradedescriptionClick2",
                        "如何推送我的商品说明点击2");
            }

            // Opens the explanation page with extra_type 1; the header's explanation text is the
            // only view bound to this listener.
            Intent intent = new Intent();
            intent.setClass(
                    PotentialUserListChooseActivity.this,
                    ExplanationWebViewActivity.class);
            intent.putExtra("extra_type", 1);
            startActivity(intent);
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    // endregion

    /**
     * 是否携带首次行业查询结果Json
     */
    private boolean hasFirstIndustryJson;

    /**
     * Product to push, read from extra_productId, and 0 when that extra is absent.
     */
    private int productId;

    /**
     * Set by each loadData call and read later by parseUsers and the request callbacks, so they
     * see the latest load's value.
     */
    private boolean isRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is installed before super.onCreate, so the base setup runs against this
        // screen's views.
        super.setContentView(R.layout.product_potential_buyers);
        super.onCreate(savedInstanceState);

        // 判断是否携带首次行业查询结果Json
        hasFirstIndustryJson = getIntent().getExtras().containsKey(
                "extra_firstIndustryResponseJson");

        // With the extras missing, choosing mode and hasProduct default to true, and the release
        // flow defaults to false.
        isChoose = getIntent().getBooleanExtra("extra_is_choose", true);
        hasProduct = getIntent().getBooleanExtra("extra_is_has_product", true);
        isReleaseProductComing = getIntent().getBooleanExtra("extra_is_release_product_coming", false);

        // Overwrites the empty default and becomes null if the extra is absent; only the
        // choosing-mode query sends it.
        keyWord = getIntent().getStringExtra("extra_key_word");

        productId = getIntent().getIntExtra("extra_productId", 0);

        spreadBottomLayout = (ViewGroup) findViewById(R.id.spread_bottom);
        cutLineLayout = (ViewGroup) findViewById(R.id.cut_line_layout);
        releaseLayout = (ViewGroup) findViewById(R.id.product_potential_release_layout);

        integrationText = (TextView) findViewById(R.id.spread_integration);
        okButton = (Button) findViewById(R.id.spread_button_ok);

        nextButton = (Button) findViewById(R.id.button_next);
        nextButton.setOnClickListener(publishClickListener);

        okButton.setOnClickListener(confirmClickListener);

        getNavigationBarHelper().init();
        getNavigationBarHelper().titleText.setText(R.string.text_product_potential_buyer);

        getNavigationBarHelper().rightButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightButton.setText(R.string.text_product_one_key_spread);
        getNavigationBarHelper().rightButton.setOnClickListener(oneKeyClickListener);

        // When hasProduct is false, neither view is touched here, so both keep the visibility the
        // layout gives them.
        if (hasProduct) {
            releaseLayout.setVisibility(View.GONE);
            getListView().setVisibility(View.VISIBLE);
        }

        // Choosing mode marks the adapter choosable, shows the cost bar starting at 0 and routes
        // row taps to itemClickListener. It also hides the right button, and INVISIBLE keeps that
        // button's space in the bar.
        if (isChoose) {
            mAdapter.mIsChooseable = true;
            spreadBottomLayout.setVisibility(View.VISIBLE);
            cutLineLayout.setVisibility(View.VISIBLE);
            getNavigationBarHelper().rightButton
                    .setVisibility(View.INVISIBLE);
            mAdapter.setListener(this);
            getListView().setOnItemClickListener(itemClickListener);
            integrationText.setText(getString(R.string.text_spread_consume_integration, 0));
        } else {
            // Outside choosing mode the spread header is taken off the list again if
            // addSpreadHeader had added it.
            if (headerView != null) {
                getListView().removeHeaderView(headerView);
            }
        }

        // Runs after the choosing-mode block, so the skip button replaces the hidden right button.
        // The back controls are hidden because dispatchKeyEvent swallows Back in this flow.
        if (isReleaseProductComing) {
            getNavigationBarHelper().backButton.setVisibility(View.INVISIBLE);
            getNavigationBarHelper().backText.setVisibility(View.INVISIBLE);
            getNavigationBarHelper().rightButton.setVisibility(View.VISIBLE);
            getNavigationBarHelper().rightButton.setText(R.string.text_product_skip);
            getNavigationBarHelper().rightButton.setOnClickListener(skipClickListener);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 判断是否攔截Back
        if (isReleaseProductComing && event != null) {
            // Only the down event of Back is swallowed, and only in the release flow, leaving skip
            // or a successful push as the ways out; every other key goes to the default dispatch.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_DOWN) {

                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected void addSpreadHeader() {
        // Inflated with no parent and given the explanation click; the spread label stays visible
        // only in the release flow.
        headerView = getLayoutInflater().inflate(
                R.layout.product_potential_buyers_top, null);
        View exTextView = headerView.findViewById(R.id.spread_mes);
        exTextView.setOnClickListener(explainClickListener);
        if (!isReleaseProductComing) {
            View spreadLabel = headerView.findViewById(R.id.spread_label);
            spreadLabel.setVisibility(View.GONE);
        }

        // Added as a plain header without data, which is why itemClickListener can receive a null
        // item.
        getListView().addHeaderView(headerView);
    }

    // region 数据处理

    @Override
    public Collection<? extends UserAdapterBean> parseUsers(JSONObject response) throws JSONException {
        // Reads Result and then result, falling back to empty objects and arrays, so a response
        // lacking either key parses to an empty list instead of throwing.
        JSONArray jsonUsers = JSONUtils.getJSONArray(
                JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT),
                "result", JSONUtils.EMPTY_JSONARRAY);

        // 构造查询结果
        List<UserAdapterBean> users = UserAdapterBean.fromJsonArray(PotentialUserListChooseActivity.this, jsonUsers, false);

        // 恢复已选中状态
        final List<UserAdapterBean> choosedUsers = isRefresh ? null : (List<UserAdapterBean>) mAdapter.getItems();
        UserAdapterBean.restoreChooseState(choosedUsers, users, 0);

        // Drops entries whose uid matches the signed-in user's, so the user is not listed as a
        // buyer of their own product.
        for (int i = 0; i < users.size(); i++) {
            UserAdapterBean u = users.get(i);
            if (u.mUid == getCurrentUser().uid) {
                users.remove(i);
            }
        }

        // 加入商务名片
        if (getCurrentUser().isBusinessCardPromotionEnabled() && isRefresh &&
                getCurrentUser()._businessCardActivityCardState == -1) {
            UserAdapterBean businessCardUser = new UserAdapterBean();
            businessCardUser.mViewType = 3;
            // nextInt(4)+1 draws 1 to 4, and the insert index is capped at the list size: with 2
            // users and a draw of 4 it goes at index 2, the end; with no users it goes at 0.
            int indexOfList = new Random(System.currentTimeMillis()).nextInt(4) + 1;
            users.add((indexOfList > users.size() ? users.size() : indexOfList), businessCardUser);
        }

        return users;
    }

    // endregion

    @Override
    public void updateConsumeIntegration(int integration) {
        // 会员按八折计算
        this.consumeIntegration = getCurrentUser().member > 0
                ? integration * 10 * 8 / 10
                : integration * 10;
        // Each chosen user costs 10 integral, or 8 for members: 3 users cost 30, or 3*10*8/10 =
        // 24. Integer arithmetic stays exact because each user adds a whole 8.
        // confirmClickListener compares the stored value with the user's integral.
        this.integrationText.setText(getString(R.string.text_spread_consume_integration, consumeIntegration));
    }

    // region 接口操作

    public void requestPotentialUsers(final boolean isRefresh) {

        // Both branches take the page from the isRefresh field that loadData set; choosing mode
        // queries by keyword and browse mode without one.
        if (isChoose) {
            getAppService().getPotentialBuyersByKeyword(keyWord, getPage(this.isRefresh),
                            new JsonCallback() {

                                public void onSuccess(JSONObject response,
                                                      ServiceCallback.ResponseInfo responseInfo)
                                        throws Exception {
                                    // Whether this returns 0 is handed to
                                    // notifyLaunchDataCompleted as its second argument.
                                    int result = PotentialUserListChooseActivity.this.appendUsersFromResponse(
                                            PotentialUserListChooseActivity.this.isRefresh, response);

                                    // 通知加载完毕
                                    notifyLaunchDataCompleted(PotentialUserListChooseActivity.this.isRefresh,
                                            result == 0);

                                    // After a refresh the cost text is reset to 0 through
                                    // mHandler, matching a page that was built without the earlier
                                    // items.
                                    if (PotentialUserListChooseActivity.this.isRefresh) {
                                        PotentialUserListChooseActivity.this.mHandler
                                                .post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        updateConsumeIntegration(0);
                                                    }
                                                });
                                    }
                                }

                                @Override
                                public void onError(Exception error) {
                                    notifyLaunchDataFail(error);
                                }

                                @Override
                                public void onFinish(Object response,
                                                     ServiceCallback.ResponseInfo responseInfo)
                                        throws Exception {
                                    // Casts the response and reuses onSuccess, so both callbacks
                                    // take the same path.
                                    onSuccess((JSONObject) response, responseInfo);
                                }

                            });
        } else {
            getAppService().getPotentialBuyers(
                            getPage(this.isRefresh),
                            new JsonCallback() {

                                public void onSuccess(JSONObject response,
                                                      ServiceCallback.ResponseInfo responseInfo)
                                        throws Exception {
                                    int result = PotentialUserListChooseActivity.this.appendUsersFromResponse(
                                            PotentialUserListChooseActivity.this.isRefresh, response);

                                    // 通知加载完毕
                                    notifyLaunchDataCompleted(PotentialUserListChooseActivity.this.isRefresh,
                                            result == 0);

                                    // 非选择模式下,无数据时禁用标题栏右侧按钮
                                    if (!isChoose) {
                                        // Posted to mHandler because it changes a view.
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {

                                                // A result of 0 disables the right button and shows
                                                // it in transparent_white_50; any other result
                                                // re-enables it in white.
                                                if (result == 0) {
                                                    getNavigationBarHelper().rightButton
                                                            .setEnabled(false);
                                                    getNavigationBarHelper().rightButton
                                                            .setTextColor(getResources().
                                                                    getColor(R.color.transparent_white_50));
                                                } else {
                                                    getNavigationBarHelper().rightButton
                                                            .setEnabled(true);
                                                    getNavigationBarHelper().rightButton
                                                            .setTextColor(Color.WHITE);
                                                }

                                            }
                                        });
                                    }

                                }

                                @Override
                                public void onError(Exception error) {
                                    notifyLaunchDataFail(error);
                                }

                                @Override
                                public void onFinish(Object response,
                                                     ServiceCallback.ResponseInfo responseInfo)
                                        throws Exception {
                                    onSuccess((JSONObject) response, responseInfo);
                                }

                            });
        }
    }

    public void pushProductToUsers() {

        // The chosen users' ids, sent as JSON text along with productId.
        final JSONArray userIds = mAdapter.getChoosedUserIds();

        getAppService().spreadProduct(
                productId,
                !(userIds instanceof JSONArray) ? userIds.toString() :
                        NBSJSONArrayInstrumentation.toString((org.json.JSONArray) userIds),
                new JsonCallback() {

                    public void onSuccess(JSONObject response,
                                          ServiceCallback.ResponseInfo responseInfo) throws Exception {
                        JSONObject jsonObject = JSONUtils.getJSONObject(response,
                                "Result",
                                JSONUtils.EMPTY_JSONOBJECT);
                        // A missing Result or result reads as 0, which matches no case below, so
                        // nothing is shown and the screen stays open.
                        int result = JSONUtils.getInt(jsonObject, "result", 0);

                        // The toasts and finish go through runOnUiThread, so they run on the main
                        // thread whichever thread delivers the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                switch (result) {
                                    // Codes -1 and -2 only show their toast and leave the screen
                                    // open for another try; 1 shows a success toast and closes the
                                    // screen.
                                    case -1:
                                        Toast.makeText(getApplicationContext(),
                                                R.string.text_spread_no_user,
                                                Toast.LENGTH_LONG)
                                                .show();
                                        break;
                                    case -2:
                                        Toast.makeText(
                                                getApplicationContext(),
                                                R.string.text_spread_integration_inadequate,
                                                Toast.LENGTH_LONG).show();
                                        break;
                                    case 1:

                                        if (isReleaseProductComing) {
                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    R.string.text_spread_success_for_release_product,
                                                    Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    R.string.text_spread_success,
                                                    Toast.LENGTH_LONG).show();

                                        }

                                        // 通知发送完毕
                                        setResult(RESULT_OK);
                                        // setResult comes before finish so the caller receives
                                        // RESULT_OK.
                                        finish();

                                        break;
                                }
                            }
                        });

                    }

                    // Failures show the error and leave the screen open, so the user can press
                    // confirm again.
                    @Override
                    public void onError(Exception error) {
                        getActivityHelper().handleException(error);
                    }

                    @Override
                    public void onFinish(Object response,
                                         ServiceCallback.ResponseInfo responseInfo) throws Exception {
                        // Casts the response and reuses onSuccess, so both callbacks parse the
                        // result the same way.
                        onSuccess((JSONObject) response, responseInfo);
                    }

                });
    }

    // endregion

    @Override
    public void loadData(boolean isRefresh) {
        // Stored first because parseUsers and the callbacks below read this field, not the
        // argument.
        this.isRefresh = isRefresh;

        prepareForLaunchData(this.isRefresh);

        getPage(this.isRefresh);

        if (hasFirstIndustryJson) {
            // Cleared before the replay, so only the first load uses the carried JSON and later
            // loads and refreshes go to the server.
            hasFirstIndustryJson = false;
            // 使用携带的首次行业查询结果
            getAppService().runOnBackstageThread(new Runnable() {
                @Override
                public void run() {
                    // Read and parsed on a background thread; an empty or missing string falls
                    // back to a normal server request.
                    String firstIndustryResponseJson = getIntent().getStringExtra(
                            "extra_firstIndustryResponseJson");
                    if (StringUtils.isNotEmpty(firstIndustryResponseJson)) {
                        try {
                            JSONObject rootJsonObject = NBSJSONObjectInstrumentation.init(
                                    firstIndustryResponseJson);
                            appendUsersFromResponse(PotentialUserListChooseActivity.this.isRefresh, rootJsonObject);

                            // 计算当前页数
                            getPage(PotentialUserListChooseActivity.this.isRefresh);

                            // Passes false as the second argument whatever the carried JSON held,
                            // while server loads pass whether appendUsersFromResponse returned 0.
                            notifyLaunchDataCompleted(
                                    PotentialUserListChooseActivity.this.isRefresh,
                                    false);
                        } catch (Exception e) {
                            // Parse and append failures are reported through notifyLaunchDataFail
                            // and go no further.
                            notifyLaunchDataFail(e);
                        }
                    } else {
                        requestPotentialUsers(PotentialUserListChooseActivity.this.isRefresh);
                    }
                }
            });

        } else {
            requestPotentialUsers(this.isRefresh);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The one-key product list and the product editor both use request 247; an OK from either
        // closes this screen with RESULT_OK, and any other result leaves it open.
        switch (requestCode) {
            case 247:

                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onEventMainThread(CardExchangeSentEvent cardExchangeSentEvent) {
        // Adds nothing to the base handling of CardExchangeSentEvent.
        super.onEventMainThread(cardExchangeSentEvent);
    }
}
