/*
 * Form for requesting a price quote on one product. onCreate reads the product's name, unit, ids
 * and minimum quantity from the intent extras, then initViews fills the views, so that order must
 * hold. The navigation bar's text button checks the quantity and phone number, and only valid
 * input calls submitAskPrice. submitAskPrice sends everything to the app service under a progress
 * dialog. A positive result value sets RESULT_OK and closes the screen.
 */
package com.quadavik.app.product.askprice;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.TextValidator;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import org.json.JSONObject;

public class ProductAskPriceActivity extends AbstractBaseActivity {

    private TextView productNameView, productUnitView;

    private EditText purchaseCountInput, purchaseDescInput, mobilePhoneInput;

    private Button validateButton;

    /**
     * The last three values are captured at submit time and read by submitAskPrice.
     */
    private String productName, productUnit, purchaseCount, purchaseDesc, mobilePhone;

    private int productId;

    private long productUid;

    /**
     * Minimum purchase quantity, or -1 when the extra is absent; only a positive value pre-fills
     * the count field.
     */
    private int minSupportUnit;

    /**
     * Depends on onCreate having read the extras first. For example, with minSupportUnit 50 the
     * count field starts as "50" with the cursor after it.
     */
    public void initViews() {

        productNameView = (TextView) findViewById(R.id.product_name);
        productUnitView = (TextView) findViewById(R.id.product_unit);

        purchaseCountInput = (EditText) findViewById(R.id.ed_purchasecount);
        purchaseDescInput = (EditText) findViewById(R.id.ed_purchasedesc);
        mobilePhoneInput = (EditText) findViewById(R.id.ed_mobilephone);
        validateButton = (Button) findViewById(R.id.button_validate);

        if (minSupportUnit > 0) {
            purchaseCountInput.setText(String.valueOf(minSupportUnit));
            purchaseCountInput.setSelection(purchaseCountInput.getText().length());
        }

        productNameView.setText(this.productName);
        productUnitView.setText(this.productUnit);

        getActivityHelper().setupMobileValidation(mobilePhoneInput, validateButton, true, false);
    }

    @Override
    public void finish() {
        // The keyboard is hidden through the count field on every close path, whether by success
        // or by cancel.
        getActivityHelper().hideSoftInput(purchaseCountInput);
        super.finish();
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.product_askprice);
        super.onCreate(savedInstanceState);

        getNavigationBarHelper().titleText.setText(R.string.text_title_ask_price);
        getNavigationBarHelper().setupCancelButton();
        getNavigationBarHelper().rightLayout.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightImageButton.setVisibility(View.GONE);
        getNavigationBarHelper().rightTextButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightTextButton.setText(R.string.text_ok);
        // The navigation bar's text button is the submit control; the form itself has no separate
        // send button.
        getNavigationBarHelper().rightTextButton.setOnClickListener(submitClickListener);

        productName = getIntent().getStringExtra("extra_productName");
        productUnit = getIntent().getStringExtra("extra_productSupportunit");
        // Missing numeric extras default to -1 and are sent as they are.
        productId = getIntent().getIntExtra("extra_productId", -1);
        productUid = getIntent().getLongExtra("extra_productUid", -1L);
        minSupportUnit = getIntent().getIntExtra("extra_productMinSupportunit", -1);

        initViews();
    }

    private final View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            // Trimmed values are kept in fields so that submitAskPrice sends exactly the text that
            // was checked.
            purchaseCount = purchaseCountInput.getText().toString().trim();
            purchaseDesc = purchaseDescInput.getText().toString().trim();
            mobilePhone = mobilePhoneInput.getText().toString().trim();

            // Checks run in order and stop at the first failure. The empty test comes first
            // because TextUtils.isDigitsOnly returns true for an empty string. For example, "0"
            // passes the digit test but fails the positive check, while "3a" fails the digit test.
            if (StringUtils.isEmpty(purchaseCount)) {
                Toast.makeText(ProductAskPriceActivity.this, R.string.hint_input_product_number, Toast.LENGTH_SHORT).show();
            } else if (!TextUtils.isDigitsOnly(purchaseCount) || Integer.valueOf(purchaseCount) <= 0) {
                Toast.makeText(ProductAskPriceActivity.this, R.string.tips_ask_price_please_input_real_number, Toast.LENGTH_SHORT).show();
            } else if (StringUtils.isEmpty(mobilePhone)) {
                Toast.makeText(ProductAskPriceActivity.this, R.string.hint_ask_price_input_mobile_phone, Toast.LENGTH_SHORT).show();
            } else if (!TextValidator.isPhoneNumber(mobilePhone)) {
                Toast.makeText(ProductAskPriceActivity.this, R.string.error_must_enter_the_correct_mobile, Toast.LENGTH_SHORT).show();
            } else {
                submitAskPrice();
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Shows a publishing dialog and sends the form. The reply is read from Result.result, and the
     * outcome is shown on the handler's thread.
     */
    private final void submitAskPrice() {
        getActivityHelper().showProgressDialog(R.string.text_publishing);

        getAppService().askProductPrice(productId, productUid, productName, purchaseCount, productUnit, purchaseDesc, mobilePhone, new JsonCallback() {

            // Starts at -1, so a reply without Result.result counts as a failure.
            int result = -1;

            public void handleResponse(JSONObject jsonObject, ServiceCallback.ResponseInfo info) throws Exception {
                // The dialog is closed as soon as a reply arrives, before its content is checked.
                getActivityHelper().dismissProgressDialog();

                JSONObject root = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
                result = JSONUtils.getInt(root, "result", result);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On success the result is set to RESULT_OK and the screen closes.
                        // Otherwise a failure toast appears and the form stays open for another
                        // try.
                        if (result > 0) {
                            Toast.makeText(getMainActivity(), R.string.tips_ask_price_ask_info_order_submit_successfully, Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Toast.makeText(getMainActivity(), R.string.text_submit_failure, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onFinish(Object o, ServiceCallback.ResponseInfo info) throws Exception {
                handleResponse((JSONObject) o, info);
            }

            @Override
            public void onError(Exception e) {
                // Network or parse errors are passed to the activity helper's error display.
                getActivityHelper().showError(e);
            }
        });
    }
}
