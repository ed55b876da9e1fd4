/*
 * Pay settings screen with two actions. Forgetting the pay password first asks for the login
 * password in a dialog and checks it through verifyLoginPassword; only a confirmed password opens
 * ForgetPayPasswordVerifyMobileActivity. Changing the pay password asks the server whether one
 * exists and opens PasswordActivity, adding is_edit when it does. Each request callback stores its
 * outcome in a field and posts itself to mHandler, so the follow-up screen or toast comes from
 * that handler.
 */
package com.bellatro.client.android.app.mywallet;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.dialog.PasswordInputDialog;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.view.annotation.event.OnClick;

import main.com.jiutong.order_lib.activity.mywallet.PasswordActivity;

import org.json.JSONObject;

/**
 * 支付设置
 */
public class PaySettingsActivity extends AbstractBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.mywallet_paysettings);
        super.onCreate(savedInstanceState);

        getNavigationBarHelper().titleView.setText(R.string.text_mywallet_pay_settings);
        getNavigationBarHelper().setDefaultLeftButton();
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @OnClick(value = {R.id.button_forget_paypassword})
    public void forgetPayPasswordClick(View view) {
        final PasswordInputDialog passwordVerifyDialog = new PasswordInputDialog(this);
        passwordVerifyDialog.setTitle(R.string.text_tips_please_input_login_password_to_verify);
        passwordVerifyDialog.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordVerifyDialog.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                PasswordInputDialog passwordVerifyDialog = (PasswordInputDialog) dialog;
                String plainPassword = passwordVerifyDialog.getPassword();
                // An empty password shows a toast and returns without dismissing the dialog. Only
                // a non-empty password is sent, and the dialog is dismissed right after the
                // request is issued.
                if (plainPassword.length() == 0) {
                    getActivityHelper().showToast(R.string.text_tips_please_input_login_password_to_verify);
                    return;
                }
                verifyLoginPassword(plainPassword);
                dialog.dismiss();
            }
        });
        passwordVerifyDialog.show();
    }

    @OnClick(value = {R.id.button_change_paypassword})
    public void changePayPasswordClick(View view) {
        getActivityHelper().showProgressDialog();
        getAppService().checkPayPasswordExists(new JsonCallback() {
            // Defaults to 0, and JSONObject.optInt also yields 0 when the field is absent. A
            // success response without exist therefore opens PasswordActivity without is_edit.
            int exist = 0;

            public void handleResponse(ApiResponse response, ServiceCallback.ResponseInfo responseInfo) {
                getActivityHelper().dismissProgressDialog();
                // A failed response shows the server's message and opens nothing; run is posted
                // only on success.
                if (response.isSuccess()) {
                    exist = response.data.optInt("exist");
                    mHandler.post(this);
                } else {
                    getActivityHelper().showToastMessage(response.message);
                }
            }

            @Override
            public void onError(Exception e) {
                getActivityHelper().handleError(e);
            }

            @Override
            public void onFinish(Object responseObject, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                handleResponse((ApiResponse) responseObject, responseInfo);
            }

            @Override
            public void run() {
                Intent intent = new Intent(PaySettingsActivity.this, PasswordActivity.class);
                // Only exist == 1 adds is_edit=true; 0 or any other value starts PasswordActivity
                // without that extra.
                if (exist == 1) {
                    intent.putExtra("is_edit", true);
                }
                startActivity(intent);
            }
        });
    }

    private void verifyLoginPassword(String plainTextPassword) {
        JsonCallback jsonCallback = new JsonCallback() {
            // Set by handleResponse before run is posted. It is true only when the response's
            // Message.Level equals Success, ignoring case.
            boolean success = false;

            public void handleResponse(JSONObject response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                getActivityHelper().dismissProgressDialog();
                JSONObject resultJSONObject = JSONUtils.getJSONObject(response, "Message", null);
                // equalsIgnoreCase on a null level returns false, so a response without a level
                // counts as a failed check.
                success = "Success".equalsIgnoreCase(JSONUtils.getString(resultJSONObject, "Level", null));
                mHandler.post(this);
            }

            @Override
            public void onError(Exception e) {
                // Errors go to handleError without posting run, so neither the next screen nor the
                // failure toast appears.
                getActivityHelper().handleError(e);
            }

            @Override
            public void onFinish(Object responseObject, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                handleResponse((JSONObject) responseObject, responseInfo);
            }

            @Override
            public void run() {
                if (success) {
                    startActivity(new Intent(PaySettingsActivity.this, ForgetPayPasswordVerifyMobileActivity.class));
                } else {
                    getActivityHelper().showToast(R.string.text_verify_failure);
                }
            }
        };

        // The progress message appears before the request is sent, and handleResponse dismisses it
        // before anything else.
        getActivityHelper().showProgressMessage(R.string.text_verifying);
        getAppService().checkLoginPassword(getCurrentUser().account, plainTextPassword, jsonCallback);
    }
}
