/*
 * Lets the user prove they hold a phone number before resetting the pay password. On creation it
 * fills the phone field from the current user's account or first valid stored phone and
 * immediately requests a verification code. getCodeClick validates the number and sends the
 * request; when the server reports messageCode 2, it starts a countdown that keeps the get-code
 * button disabled. submitClick checks the typed code against mobileNumber, which only getCodeClick
 * sets, so a code request must come first. On success a dialog leads on to PasswordActivity and
 * this screen finishes with RESULT_OK; callbacks post their UI work to mHandler.
 */
package com.bellatro.client.android.app.mywallet;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.TextValidator;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import main.com.jiutong.order_lib.activity.mywallet.PasswordActivity;

import org.json.JSONObject;

/**
 * 忘记支付密码，验证手机号
 */
public class ForgetPayPasswordVerifyMobileActivity extends AbstractBaseActivity {

    /* 电话号码输入框 */
    @ViewInject(R.id.input_phone)
    private EditText phoneInput;

    @ViewInject(R.id.input_code)
    private EditText codeInput;

    @ViewInject(R.id.button_getcode)
    private Button getCodeButton;

    /* 倒计时 */
    private int countdown = 60;

    /* 手机号 */
    private String mobileNumber;

    /**
     * 开始倒计时
     */
    private void startCountdown() {
        // Each call restarts the count at 30, whatever countdown held before; the field's initial
        // 60 is never shown. The first tick runs after 1500 ms and later ticks every 1000 ms. The
        // button therefore reads 30, then 29 at 1.5 s, and so on, reaching 0 and re-enabling at
        // about 30.5 s.
        countdown = 30;
        getCodeButton.setEnabled(false);
        getCodeButton.setText(getString(R.string.text_reg_get_active_code_with_seconds, countdown));
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                countdown--;
                // The isFinishing check ends the rescheduling chain once the activity is closing,
                // so no further ticks are posted for it.
                if (countdown > 0 && !isFinishing()) {
                    getCodeButton.setEnabled(false);
                    getCodeButton.setText(getString(R.string.text_reg_get_active_code_with_seconds, countdown));
                    mHandler.postDelayed(this, 1000);
                }
                // Runs on the tick where countdown reaches 0: it restores the plain label and
                // re-enables the button, and nothing is rescheduled after it.
                if (countdown <= 0) {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(R.string.text_get_validate_code);
                }
            }
        }, 1500);
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    /**
     * 重新获取验证码
     *
     * @param view
     */
    @OnClick(value = {R.id.button_getcode})
    public void getCodeClick(View view) {
        // mobileNumber is set here before validation, so a rejected number is still stored.
        // submitClick checks the code against this value rather than the current field text, so
        // editing the field after a code is sent does not change which number is verified.
        mobileNumber = phoneInput.getText().toString().trim();
        // Writing the trimmed text back makes the field show exactly the number that is validated
        // and sent.
        phoneInput.setText(mobileNumber);
        // An empty or malformed number only shows a dismissable dialog; no request is made and the
        // countdown is not touched.
        if (StringUtils.isEmpty(mobileNumber) || !TextValidator.isPhoneNumber(mobileNumber)) {
            new MessageDialogBuilder(this).setMessage(R.string.error_must_enter_the_correct_mobile)
                    .setPositiveButton(R.string.text_ok, DialogClickListeners.dismissListener).setCancelable(true)
                    .show();
            return;
        }
        getActivityHelper().showProgressDialog();
        // The callback also serves as a Runnable. handleResponse stores messageCode and then posts
        // the callback itself to mHandler, so run shows the toast and starts the countdown from
        // that handler.
        getAppService().sendVerifyCode(4, mobileNumber, 0, new JsonCallback() {
            // -1 stands for no code read: a response without a Result object or without
            // messageCode keeps -1 and is treated as a failed send.
            int messageCode = -1;

            public void handleResponse(JSONObject response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
                messageCode = JSONUtils.getInt(result, "messageCode", -1);
                getActivityHelper().dismissProgressDialog();
                mHandler.post(this);
            }

            @Override
            public void onError(Exception e) {
                // Errors go to handleError and run is never posted, so neither a toast nor the
                // countdown follows a failed request.
                getActivityHelper().handleError(e);
            }

            @Override
            public void onFinish(Object responseObject, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                handleResponse((JSONObject) responseObject, responseInfo);
            }

            @Override
            public void run() {
                getActivityHelper().showToast(
                        (messageCode == 2 ? R.string.text_bind_send_successful : R.string.text_bind_send_fail));
                // Only messageCode 2 counts as sent. Every other value, including the -1 default,
                // shows the failure toast and does not start the countdown.
                if (messageCode == 2) {
                    startCountdown();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.mywallet_forget_password_verify_mobile);
        super.onCreate(savedInstanceState);

        getNavigationBarHelper().titleView.setText(R.string.text_mobile_phone_validate);
        getNavigationBarHelper().setDefaultLeftButton();

        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);

        // 依次取登录账号和各个电话中第一个有效的手机号
        if (TextValidator.isPhoneNumber(getCurrentUser().account)) {
            phoneInput.setText(getCurrentUser().account);
        } else if (TextValidator.isPhoneNumber(getCurrentUser().mobilePhone)) {
            phoneInput.setText(getCurrentUser().mobilePhone);
        } else if (TextValidator.isPhoneNumber(getCurrentUser().homePhone)) {
            phoneInput.setText(getCurrentUser().homePhone);
        } else if (TextValidator.isPhoneNumber(getCurrentUser().officePhone)) {
            phoneInput.setText(getCurrentUser().officePhone);
        } else if (TextValidator.isPhoneNumber(getCurrentUser().faxPhone)) {
            phoneInput.setText(getCurrentUser().faxPhone);
        } else if (TextValidator.isPhoneNumber(getCurrentUser().otherPhone1st)) {
            phoneInput.setText(getCurrentUser().otherPhone1st);
        } else if (TextValidator.isPhoneNumber(getCurrentUser().otherPhone2nd)) {
            phoneInput.setText(getCurrentUser().otherPhone2nd);
        } else if (TextValidator.isPhoneNumber(getCurrentUser().otherPhone3rd)) {
            // This is the last fallback. If none of these values passes isPhoneNumber, the field
            // is left as the layout set it, and the automatic request that follows ends in the
            // invalid-number dialog.
            phoneInput.setText(getCurrentUser().otherPhone3rd);
        }
        // 让光标显示到末尾
        phoneInput.setSelection(phoneInput.length());

        // 自动发送验证码
        getCodeClick(getCodeButton);
    }

    @OnClick(value = {R.id.button_submit})
    public void submitClick(View view) {
        // The code is trimmed, and an empty code only shows a dialog; no check request is sent.
        String code = codeInput.getText().toString().trim();
        if (StringUtils.isEmpty(code)) {
            MessageDialogBuilder messageDialogBuilder = new MessageDialogBuilder(getMainActivity());
            messageDialogBuilder.setMessage(R.string.text_bind_send_fail_pass);
            messageDialogBuilder.setPositiveButton(R.string.text_ok, DialogClickListeners.dismissListener);
            messageDialogBuilder.setCancelable(true);
            messageDialogBuilder.show();
            return;
        }

        // Unlike the send-code callback, this one shows its progress message in onStart and posts
        // a separate Runnable for each outcome.
        JsonCallback jsonCallback = new JsonCallback() {

            @Override
            public void onStart() {
                getActivityHelper().showProgressMessage(R.string.text_verifying);
            }

            @Override
            public void onError(Exception e) {
                getActivityHelper().handleError(e);
            }

            @Override
            public void onFinish(Object responseObject, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                handleResponse((JSONObject) responseObject, responseInfo);
            }

            public void handleResponse(JSONObject response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
                // As with sending, only messageCode 2 means the code matched. A missing Result or
                // messageCode gives -1 and the failure dialog.
                int messageCode = JSONUtils.getInt(result, "messageCode", -1);
                getActivityHelper().dismissProgressDialog();
                if (messageCode == 2) {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            MessageDialogBuilder messageDialogBuilder = new MessageDialogBuilder(getMainActivity());
                            messageDialogBuilder.setMessage(R.string.text_me_check_succeed_title);
                            messageDialogBuilder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming opens PasswordActivity, reports RESULT_OK to a
                                    // caller waiting for a result, and then finishes this screen,
                                    // so going back from PasswordActivity skips the verification
                                    // step.
                                    Intent intent = new Intent(ForgetPayPasswordVerifyMobileActivity.this, PasswordActivity.class);
                                    startActivity(intent);
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                            // The dialog can be cancelled with Back but not by touching outside
                            // it. Cancelling skips the OK listener, so the user stays here without
                            // reaching PasswordActivity.
                            messageDialogBuilder.setCancelable(true).setCanceledOnTouchOutside(false).show();
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            MessageDialogBuilder messageDialogBuilder = new MessageDialogBuilder(getMainActivity());
                            messageDialogBuilder.setMessage(R.string.text_verify_failure);
                            messageDialogBuilder.setPositiveButton(R.string.text_ok, DialogClickListeners.dismissListener);
                            messageDialogBuilder.setCancelable(true);
                            messageDialogBuilder.show();
                        }
                    });
                }
            }
        };
        getAppService().checkVerifyCode(mobileNumber, code, jsonCallback);
    }
}
