/*
 * Asks the signed-in user to re-enter their login password before they may change the bound
 * account. The OK button stays disabled until the field has text. Pressing it sends the password
 * to the app service behind a progress dialog, and the callback parses the answer into
 * loginSuccess and posts resultRunnable to mHandler. On success it opens the email or phone change
 * screen, picked by whether the current account looks like an email, and it passes that screen's
 * RESULT_OK back to its own caller; on failure it offers password recovery.
 */
package com.quadavik.app.me.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.R;
import com.quadavik.app.reg.ForgetPasswordActivity;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.analytics.TextValidator;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import org.json.JSONObject;

/**
 * 验证手机账号/邮箱账号登陆密码
 */
public class CheckPasswordActivity extends AbstractBaseActivity {

    @ViewInject(R.id.icon_password)
    private ImageView iconPassword;

    @ViewInject(R.id.input_password)
    private EditText inputPassword;

    @ViewInject(R.id.icon_password_show)
    private ImageView iconPasswordShow;

    @ViewInject(R.id.text_tips)
    private TextView textTips;

    @ViewInject(R.id.button_ok)
    private Button buttonOk;

    /**
     * Reads the field at click time, so the password sent is whatever text is present at that
     * moment; the watcher keeps the button disabled while that text is empty.
     */
    private final View.OnClickListener okClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            checkPassword(inputPassword.getText().toString());
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    private final TextWatcher passwordTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any non-empty text enables the button, including text made only of spaces, and
            // clearing the field disables it again.
            buttonOk.setEnabled(s.toString().length() > 0);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * The progress dialog shown here is dismissed in fillData before the result runnable is
     * posted.
     */
    private void checkPassword(String password) {
        getActivityHelper().showProgressDialog(R.string.text_verifying);
        getAppService().checkLoginPassword(password, new ServiceCallback() {

            // Written by fillData and later read by resultRunnable on the same callback instance;
            // starting at false means a response without the flag is treated as a wrong password.
            boolean loginSuccess = false;

            final Runnable resultRunnable = new Runnable() {

                @Override
                public void run() {
                    if (loginSuccess) {
                        Intent intent = null;
                        // Uses the same email test as onCreate, so the tip shown on this screen
                        // and the change screen opened here always match.
                        if (TextValidator.isEmail(getCurrentUser().account)) {//已经绑定了邮箱账号
                            intent = new Intent(getMainActivity(), ChangeEmailAccountActivity.class);
                        } else {//电话登陆
                            intent = new Intent(getMainActivity(), ChangePhoneAccountActivity.class);
                        }
                        // Request code 236 must match the check in onActivityResult, or a
                        // completed change would not close this screen.
                        startActivityForResult(intent, 236);
                    } else {
                        // Failure path: the positive button opens password recovery and the
                        // negative one only dismisses, leaving the user here to try again.
                        new MessageDialogBuilder(getMainActivity()).setMessage(R.string.text_me_change_account_login_password_is_miss)
                                .setPositiveButton(R.string.text_get_lost_password, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(getMainActivity(), ForgetPasswordActivity.class);
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton(R.string.text_i_am_try, DialogClickListeners.DISMISS_LISTENER)
                                .show();
                    }
                }
            };

            public void fillData(JSONObject response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                // A missing "Result" object falls back to an empty object, so getBoolean returns
                // its default false and the failure dialog appears.
                JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
                loginSuccess = JSONUtils.getBoolean(result, "result", false);
                getActivityHelper().dismissProgressDialog();
                // The screen or dialog is started from mHandler rather than directly inside the
                // service callback.
                mHandler.post(resultRunnable);
            }

            @Override
            public void onError(Exception e) {
                getActivityHelper().showError(e);
            }

            @Override
            public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                // The service result is cast to JSONObject, and it reaches fillData only through
                // this method.
                fillData((JSONObject) result, responseInfo);
            }
        });
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the screen opened with 236 closes this one; a cancelled change
        // leaves the password screen open.
        if (236 == requestCode && RESULT_OK == resultCode) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate and ViewUtils.inject, so the injected fields and
        // the navigation bar helper find their views.
        super.setContentView(R.layout.me_change_account_check_password);
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        buttonOk.setOnClickListener(okClickListener);

        DialogClickListeners.setupPasswordVisibilityToggle(inputPassword, iconPasswordShow,
                R.drawable.reg_pwd_gone, R.drawable.reg_pwd_visible);

        DialogClickListeners.setupInputStateIcon(inputPassword, iconPassword,
                R.drawable.reg_pwd_no_enter, R.drawable.reg_pwd_enter, R.drawable.reg_pwd_finish);

        inputPassword.addTextChangedListener(passwordTextWatcher);

        // Starts disabled because the watcher only runs when the text changes, not for the initial
        // empty field.
        buttonOk.setEnabled(false);

        if (TextValidator.isEmail(getCurrentUser().account)) {//已经绑定了邮箱账号
            textTips.setText(R.string.text_me_change_account_top_email_tips);
        } else {//电话登陆
            textTips.setText(R.string.text_me_change_account_top_phone_tips);
        }
        getNavigationBarHelper().titleText.setText(R.string.text_me_change_account_password_check);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
    }
}
