/*
 * Shows one bargain bid for a product and lets the viewer see or edit the offered unit price and
 * total amount, depending on whether they placed the bid or own the product. onCreate reads the
 * bid id, wires the views and the bottom bar, then calls loadBargain. When the bid arrives,
 * loadBargain's callback builds bargainBid and posts bindDataTask to mHandler. bindDataTask fills
 * the form, chooses the editable state from the user's role and the bid state, attaches the price
 * watcher and refreshes the bottom bar. The navigation bar's text button submits through
 * submitBid, which finishes the activity with RESULT_OK when the server reports a positive result.
 */
package com.quadavik.app.product.askprice;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.BargainBidAdapterBean;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.helper.StatisticsUtils;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.json.JSONObject;

public class ProductBidActivity extends AbstractBaseActivity {
    private View contentLayout;
    private TextView productNameView, productCountView, productUnitView,
            productUnitToView, mobilePhoneView, descLabelView,
            productDescView;
    private View mobilePhoneLayout;
    /**
     * Price and total amount inputs; amountEdit is rewritten by priceTextWatcher whenever the
     * price changes, so the total follows unit price times purchase count.
     */
    private EditText priceEdit, amountEdit;

    private ProductBidBottomBar bottomBar;
    /**
     * Null until loadBargain's callback builds it; bindDataTask, the watcher, submitBid and the
     * bottom bar all read it, so none of them may run before a bid has loaded.
     */
    private BargainBidAdapterBean bargainBid;

    /**
     * Read from the "extra_bargainId" intent extra; 0 and -1 make onCreate finish at once.
     */
    private int bargainId;

    /**
     * Runs through mHandler after loadBargain has set bargainBid, and is the only place that makes
     * the content visible.
     */
    final Runnable bindDataTask = new Runnable() {

        @Override
        public void run() {
        	mobilePhoneLayout = findViewById(R.id.product_mobilephone_layout);
        	// 原始数据
            productNameView.setText(bargainBid.mProductName);
            productCountView.setText(bargainBid.mPurchaseCount);
            productUnitView.setText(bargainBid.mUnit);
            productUnitToView.setText(getString(R.string.text_china_yuan)
                    + "/" + bargainBid.mUnit);
            mobilePhoneView.setText(bargainBid.mMobilePhone);
            productDescView.setText(bargainBid.mProductDesc);
            // An empty phone number hides the whole phone row rather than showing a blank value.
            if (StringUtils.isEmpty(bargainBid.mMobilePhone)) {
            	mobilePhoneLayout.setVisibility(View.GONE);
            }
            // 报价内容
            if (Integer.valueOf(bargainBid.mPrice) > 0) {
                priceEdit.setText(bargainBid.mPrice);
                priceEdit.setSelection(bargainBid.mPrice.length());
                // 计算总金额
                int price = Integer.valueOf(bargainBid.mPrice);
                int count = Integer.valueOf(bargainBid.mPurchaseCount);
                amountEdit.setText(String.valueOf(price * count));
            }
            // mUid is the bidder and mProductOwner the seller. As the bidder, state 3 locks both
            // inputs, clears their hints, shows the "my leave message" label and makes the product
            // name clickable through the tags that productClickListener reads; other states change
            // nothing here.
            if (getCurrentUser().uid == bargainBid.mUid) {
                // 我
                switch (bargainBid.mState) {
                case 3:
                    // 不能修改报价内容
                    descLabelView
                            .setText(R.string.text_ask_price_my_leave_message);
                    priceEdit.setEnabled(false);
                    amountEdit.setEnabled(false);
                    priceEdit.setHint("");
                    amountEdit.setHint("");
                    productNameView.setTag(R.id.tag_id, bargainBid.mProductId);
                    productNameView.setTag(R.id.tag_user_uid,
                            bargainBid.mProductOwner);
                    productNameView.setOnClickListener(getActivityHelper().productClickListener);
                    break;
                default:
                    break;
                }
            } else {
                // As the product owner, state 2 reveals the navigation right button that onCreate
                // left invisible and unlocks both inputs; state 3 locks them and clears the hints,
                // then reaches the default break. A viewer who is neither party gets the form as
                // initialized.
                if (getCurrentUser().uid == bargainBid.mProductOwner) {
                    // 卖家
                    switch (bargainBid.mState) {
                    case 2:
                        getNavigationBarHelper().rightButton.setVisibility(View.VISIBLE);
                        descLabelView
                                .setText(R.string.text_ask_price_buyer_leave_message);
                        priceEdit.setEnabled(true);
                        amountEdit.setEnabled(true);
                        break;
                    case 3:
                        descLabelView
                                .setText(R.string.text_ask_price_buyer_leave_message);
                        priceEdit.setEnabled(false);
                        amountEdit.setEnabled(false);
                        priceEdit.setHint("");
                        amountEdit.setHint("");
                    default:
                        break;
                    }
                }
            }
            // The watcher is attached only after the stored price and amount have been set, so
            // filling the form from the bid does not re-run the amount calculation.
            priceEdit.addTextChangedListener(priceTextWatcher);

            // contentLayout was hidden by initViews; it fades in only once the data is bound.
            contentLayout.setVisibility(View.VISIBLE);
            contentLayout.startAnimation(AnimationUtils.loadAnimation(
                    ProductBidActivity.this, android.R.anim.fade_in));

            // Runs after the bind because updateState reads bargainBid and the current user to
            // decide which bottom buttons to show.
            bottomBar.updateState();
        }

    };

    /**
     * 询价报价输入监听器
     */
    private final TextWatcher priceTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        // Recomputes the total from the trimmed price. The price is parsed as a long, so the
        // multiplication is long arithmetic: "12" with a count of 5 gives "60". Clearing the price
        // clears the total too.
        @Override
        public void afterTextChanged(Editable s) {
            String content = s.toString().trim();
            if (StringUtils.isNotEmpty(content)) {
                long price = Long.valueOf(content);
                int count = Integer.valueOf(bargainBid.mPurchaseCount);
                amountEdit.setText(String.valueOf(price * count));
            } else {
                amountEdit.setText("");
            }
        }
    };

    /**
     * Checks before submitting: first the price must be non-empty and above zero, then the amount
     * must be too. Each failure shows its own toast and nothing is sent. The values are parsed as
     * doubles here, so "0.0" counts as zero.
     */
    private final View.OnClickListener submitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The trace enter and exit calls bracket the handler's body; the exit call sits at the
            // end and runs only when control reaches it.
            NBSEventTraceEngine.onClickEventEnter(v, this);
            String price = priceEdit.getText().toString().trim();
            String amount = amountEdit.getText().toString().trim();
            if (!(price.length() == 0 || Double.valueOf(price) <= 0)) {
                if (!(amount.length() == 0 || Double.valueOf(amount) <= 0)) {
                    // 提交报价
                    submitBid(price, amount);
                } else {
                    Toast.makeText(getMainActivity(),
                            R.string.tips_ask_price_input_price_or_amount,
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getMainActivity(),
                        R.string.hint_input_bid_number, Toast.LENGTH_SHORT)
                        .show();
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * 提交报价
     * @param price 价格
     * @param amount 金额
     */
    private void submitBid(String price, String amount) {
        // Shows a progress dialog that onSuccess dismisses. The request carries the product id,
        // bid id and bidder uid from bargainBid alongside the raw price and amount strings.
        getActivityHelper().showProgressDialog(R.string.text_publishing);
        getAppService().submitBargainBid(bargainBid.mProductId, bargainBid.mId,
                bargainBid.mUid, price, amount, new JsonCallback() {

                    // Starts at -1 and keeps that value when the response lacks Result.result,
                    // which counts as failure below. It is a field, not a local, so the posted
                    // Runnable can read the value set in onSuccess.
                    int resultCode = -1;

                    public void onSuccess(JSONObject responseObject,
                            ServiceCallback.ResponseInfo info) throws Exception {
                        getActivityHelper().dismissProgress();
                        JSONObject resultObject = JSONUtils.getJSONObject(responseObject,
                                "Result", JSONUtils.EMPTY_JSONOBJECT);
                        resultCode = JSONUtils.getInt(resultObject, "result",
                                resultCode);

                        // The UI work is posted to mHandler. Only a positive code closes the
                        // screen with RESULT_OK; zero or a negative code shows a publish failure
                        // toast and leaves the form open for another try.
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (resultCode > 0) {
                                    Toast.makeText(getMainActivity(),
                                            R.string.text_ask_price_your_bid_is_submit_successfully,
                                            Toast.LENGTH_SHORT).show();
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    Toast.makeText(getMainActivity(),
                                            R.string.text_publish_failure,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }

                    @Override
                    public void onError(Exception ex) {
                        getActivityHelper().handleException(ex);
                    }

                    @Override
                    public void onFinish(Object result,
                            ServiceCallback.ResponseInfo info) throws Exception {
                        // Casts the result to JSONObject and hands it to onSuccess, so both paths
                        // share the same parsing.
                        onSuccess((JSONObject) result, info);
                    }
                });

    }

    /**
     * Fetches the bid by bargainId; the response's "Result" object holds the bid under a lowercase
     * "result" key. An empty or missing object leaves bargainBid null and the content hidden, so
     * the screen stays blank.
     */
    private void loadBargain() {
        getActivityHelper().showLoading();
        getAppService().getBargainBid(bargainId, new JsonCallback() {

            public void onSuccess(JSONObject responseObject, ServiceCallback.ResponseInfo info)
                    throws Exception {
                getActivityHelper().dismissProgress();
                JSONObject resultObject = JSONUtils.getJSONObject(responseObject,
                        "Result", JSONUtils.EMPTY_JSONOBJECT);
                JSONObject dataObject = JSONUtils.getJSONObject(resultObject,
                        "result", JSONUtils.EMPTY_JSONOBJECT);
                if (JSONUtils.isNotEmpty(dataObject)) {
                    bargainBid = new BargainBidAdapterBean(
                            ProductBidActivity.this, dataObject);
                    mHandler.post(bindDataTask);
                }

            }

            @Override
            public void onError(Exception ex) {
                getActivityHelper().handleException(ex);
            }

            @Override
            public void onFinish(Object result, ServiceCallback.ResponseInfo info)
                    throws Exception {
                onSuccess((JSONObject) result, info);
            }
        });
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        // The layout is set before super.onCreate runs, and the navigation bar helper is used only
        // after both calls.
        super.setContentView(R.layout.product_bargain_bid);
        super.onCreate(paramBundle);

        // 导航栏
        getNavigationBarHelper().titleView.setText(R.string.text_title_bid);
        getNavigationBarHelper().showBackButton();
        // The right button stays invisible until bindDataTask finds the seller viewing a state 2
        // bid; the text button is the submit action for every viewer.
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
        getNavigationBarHelper().rightImageButton.setVisibility(View.GONE);
        getNavigationBarHelper().rightTextButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightTextButton.setText(R.string.text_ok);
        getNavigationBarHelper().rightTextButton.setOnClickListener(submitClickListener);

        // -1 is the default when the extra is missing, and it is rejected below together with 0.
        bargainId = getIntent().getIntExtra("extra_bargainId", -1);
        if (bargainId == 0 || bargainId == -1) {
            finish();
            return;
        }

        initViews();

        // Built after setContentView so its findViewById calls resolve, and before loadBargain so
        // bindDataTask can call updateState.
        bottomBar = new ProductBidBottomBar();

        loadBargain();
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 3;
    }

    /**
     * Must run after setContentView; contentLayout starts hidden so no empty form shows while the
     * bid loads.
     */
    public void initViews() {
        contentLayout = findViewById(R.id.content_layout);
        productNameView = (TextView) findViewById(com.quadavik.R.id.product_name);
        productCountView = (TextView) findViewById(com.quadavik.R.id.product_count);
        productUnitView = (TextView) findViewById(com.quadavik.R.id.product_unit);
        productUnitToView = (TextView) findViewById(R.id.product_unit_to);
        mobilePhoneView = (TextView) findViewById(com.quadavik.R.id.product_mobilephone);
        productDescView = (TextView) findViewById(com.quadavik.R.id.product_desc);
        descLabelView = (TextView) findViewById(com.quadavik.R.id.product_desc_lable);
        priceEdit = (EditText) findViewById(com.quadavik.R.id.ed_price);
        amountEdit = (EditText) findViewById(com.quadavik.R.id.ed_amount);
        contentLayout.setVisibility(View.GONE);
    }

    /**
     * Bottom action bar for calling, exchanging cards with, or messaging the product owner. It
     * listens to its own three buttons and starts hidden until updateState shows it.
     */
    @NBSInstrumented
    private class ProductBidBottomBar implements View.OnClickListener {
        View bottomLayout;
        Button telButton, cardExchangeButton, messageButton;

        /**
         * Kept so contactStateTask can dismiss the success dialog that sentSuccessTask opened.
         */
        MessageDialogBuilder sentDialog;

        /**
         * 已发送成功任务
         */
        final Runnable sentSuccessTask = new Runnable() {

            @Override
            public void run() {
                // 添加到联系人已经
                bottomBar.cardExchangeButton
                        .setText(R.string.text_add_to_contact_already);
                sentDialog = new MessageDialogBuilder(getMainActivity())
                        .setMessage(R.string.card_exchange_sent_ok)
                        .setPositiveButton(R.string.text_ok, DialogClickListeners.OK)
                        .setCancelable(true);
                sentDialog.show();
            }
        };

        /**
         * Passed as the failure callback. It resets the button text from whether a card exchange
         * to the owner was already sent, and closes the confirmation dialog if it is still
         * showing.
         */
        final Runnable contactStateTask = new Runnable() {

            @Override
            public void run() {
                if (getCurrentUser().hasSentCardExchange(bargainBid.mProductOwner)) {
                    // 名片夹已经存在，则不能添加
                    bottomBar.cardExchangeButton
                            .setText(R.string.text_add_to_contact_already);
                } else {
                    bottomBar.cardExchangeButton
                            .setText(R.string.text_add_to_contact);
                }
                if (sentDialog != null && sentDialog.isShowing()) {
                    sentDialog.dismiss();
                }
            }
        };

        /**
         * 底部操作栏
         */
        ProductBidBottomBar() {
            bottomLayout = findViewById(R.id.ln_bottom);
            telButton = (Button) bottomLayout
                    .findViewById(R.id.button_bottom_tel);
            cardExchangeButton = (Button) bottomLayout
                    .findViewById(R.id.button_bottom_cardexchange);
            messageButton = (Button) bottomLayout
                    .findViewById(R.id.button_bottom_message);

            telButton.setOnClickListener(this);
            cardExchangeButton.setOnClickListener(this);
            messageButton.setOnClickListener(this);
            bottomLayout.setVisibility(View.GONE);
        }

        /**
         * Only the bidder viewing a state 3 bid sees the bar. An existing contact gets the message
         * button, anyone else the card exchange button, whose text shows whether an exchange was
         * already sent. For the owner, every state leaves the bar hidden.
         */
        final void updateState() {
            if (getCurrentUser().uid == bargainBid.mUid) {
                // 我
                switch (bargainBid.mState) {
                case 3:
                    if (getCurrentUser().isContact(bargainBid.mProductOwner)) {
                        // 名片交互
                        cardExchangeButton.setVisibility(View.GONE);
                        // 消息
                        messageButton.setVisibility(View.VISIBLE);
                    } else {
                        // 名片交互
                        cardExchangeButton.setVisibility(View.VISIBLE);
                        // 消息
                        messageButton.setVisibility(View.GONE);
                    }
                    if (getCurrentUser().hasSentCardExchange(bargainBid.mProductOwner)) {
                        // 名片夹已经存在，则不能添加
                        cardExchangeButton
                                .setText(R.string.text_add_to_contact_already);
                    } else {
                        cardExchangeButton.setText(R.string.text_add_to_contact);
                    }
                    bottomLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
                }
            } else {
                if (getCurrentUser().uid == bargainBid.mProductOwner) {
                    // 卖家
                    switch (bargainBid.mState) {
                    case 2:
                        break;
                    case 3:
                    default:
                        break;
                    }
                }
            }
        }

        @Override
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            int id = view.getId();
            // The call goes to the product owner's phone, not the number shown in the form. It is
            // placed only after confirming in a dialog that touching outside cannot dismiss.
            if (id == R.id.button_bottom_tel) {
                // 拨打电话
                if (StringUtils.isNotEmpty(bargainBid.mProductOwnerMobilePhone)) {
                    MessageDialogBuilder messageDialogBuilder = new MessageDialogBuilder(getMainActivity());
                    messageDialogBuilder.setMessage(R.string.text_call_tel_in_rmt_way);
                    messageDialogBuilder.setNegativeButton(R.string.text_cancel, DialogClickListeners.CANCEL);
                    messageDialogBuilder.setPositiveButton(R.string.text_dial, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivityHelper().callPhone(bargainBid.mProductOwnerMobilePhone);
                        }
                    });
                    messageDialogBuilder.setCanceledOnTouchOutside(false).show();
                } else {
                    Toast.makeText(getMainActivity(),
                            R.string.text_contact_way_not_found_of_product,
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                // Card exchange and messaging both need the owner's uid; 0 or -1 means there is
                // none, so a toast replaces the action.
                if (bargainBid.mProductOwner == 0 || bargainBid.mProductOwner == -1) {
                    Toast.makeText(getMainActivity(),
                            R.string.text_user_not_found_of_product_contact,
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (id == R.id.button_bottom_cardexchange) {
                        // 名片交互
                        cardExchangeButton.setTag(R.id.tag_user_uid,
                                bargainBid.mProductOwner);
                        cardExchangeButton.setTag(R.id.tag_notification, false);
                        cardExchangeButton.setTag(R.id.tag_callback_start,
                                sentSuccessTask);
                        cardExchangeButton.setTag(R.id.tag_callback_failure,
                                contactStateTask);
                        getActivityHelper().cardExchangeClickListener.onClick(cardExchangeButton);

                        StatisticsUtils.ShareLinkHelper.recordCardExchange(bargainBid.mProductOwner);
                    } else if (id == R.id.button_bottom_message) {
                        // 对话
                        messageButton.setTag(R.id.tag_user_uid,
                                bargainBid.mProductOwner);
                        messageButton.setTag(R.id.tag_uname,
                                bargainBid.mProductOwnerName);
                        getJMessageChatActivityHelper().chatClickListener.onClick(messageButton);
                    }
                }
            }
            NBSEventTraceEngine.onClickEventExit();
        }

    }

}
