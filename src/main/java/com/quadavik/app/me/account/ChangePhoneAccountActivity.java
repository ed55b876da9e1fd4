/*
 * Lets the signed-in user move their account to a new phone number confirmed by an SMS code. One
 * button checks the typed number locally and asks the app service to send a code; a "success"
 * reply starts a 30-second lockout tracked in secondsLeft. The other button sends the number and
 * code to bindNewPhoneNumber and, on a successful response, saves the number as account and mobile
 * phone and opens a success screen. Two text watchers and secondsLeft decide when each button is
 * enabled. While the screen exists, an SMS content observer reads the newest inbox message and
 * fills the code field from it.
 */
package com.quadavik.app.me.account;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.quadavik.R;
import com.quadavik.app.me.SuccessActivity;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.TextValidator;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 修改电话绑定页面
 */
public class ChangePhoneAccountActivity extends AbstractBaseActivity {

    /**
     * ViewUtils.inject in onCreate fills these view fields; they are null before that.
     */
    @ViewInject(R.id.icon_phone)
    private ImageView phoneIcon;
    @ViewInject(R.id.icon_code)
    private ImageView codeIcon;
    @ViewInject(R.id.icon_code_clear)
    private ImageView codeClearIcon;
    @ViewInject(R.id.input_phone)
    EditText phoneInput;
    @ViewInject(R.id.input_code)
    EditText codeInput;
    @ViewInject(R.id.button_getcode)
    private Button getCodeButton;
    @ViewInject(R.id.button_validate)
    private Button validateButton;

    /**
     * 获取验证倒计时
     */
    private int secondsLeft = 0;

    /**
     * The code button needs a non-empty number and no running countdown, so typing while
     * secondsLeft is above 0 cannot re-enable it. The validate button needs both fields non-empty.
     */
    private final TextWatcher phoneWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            getCodeButton.setEnabled(s.length() > 0 && secondsLeft <= 0);
            validateButton.setEnabled(s.length() > 0 && codeInput.getText().length() > 0);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Same rule for the validate button from the other field, so clearing either field disables
     * it.
     */
    private final TextWatcher codeWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            validateButton.setEnabled(s.length() > 0 && phoneInput.getText().length() > 0);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 验证点击事件
     */
    private final View.OnClickListener validateClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v,this);
            // The code is only trimmed and gets no check of its own before being sent.
            final String phone = phoneInput.getText().toString().trim();
            final String code = codeInput.getText().toString().trim();
            // Same checks, in the same order, as the code request. The phone comparison is exact,
            // not case-insensitive.
            if (StringUtils.isEmpty(phone)) {
                Toast.makeText(getMainActivity(), R.string.text_me_change_account_please_input_a_new_phone, Toast.LENGTH_SHORT).show();
            } else if (!TextValidator.isPhoneNumber(phone)) {
                Toast.makeText(getMainActivity(), R.string.text_me_change_account_please_input_correct_phone_number, Toast.LENGTH_SHORT).show();
            } else if (phone.equals(getCurrentUser().account)) {
                Toast.makeText(getMainActivity(), R.string.text_me_change_account_phone_number_is_same_with_rmt_account, Toast.LENGTH_SHORT).show();
            } else {
                // This waiting dialog covers the bind request until onFinish dismisses a dialog or
                // onError handles the failure.
                getActivityHelper().showWaitingDialog(R.string.text_post_data_wait);
                getAppService().bindNewPhoneNumber(phone, code, new JsonCallback<JSONObject>() {

                    // This runs only when the backend accepted the code; a refused reply shows its
                    // message and changes nothing. The new number becomes the account and its mobile.
                    final Runnable resultRunnable = new Runnable() {

                        @Override
                        public void run() {
                            //验证真实手机地址
                            getCurrentUser().account = phone;
                            getCurrentUser().mobilePhone = phone;
                            getCurrentUser().save();

                            Intent intent = new Intent(getMainActivity(), SuccessActivity.class);
                            // Request code 264 is the value onActivityResult checks before closing
                            // this screen.
                            startActivityForResult(intent, 264);
                        }
                    };


                    @Override
                    public void onFinish(JSONObject result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                        getActivityHelper().dismissProgressDialog();
                        // responseInfo.isSuccess alone picks the branch, and a refused reply
                        // passes the whole result object to showMessage.
                        if (responseInfo.isSuccess) {
                            mHandler.post(resultRunnable);
                        } else {
                            getActivityHelper().showMessage(result);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        getActivityHelper().handleException(e);
                    }
                });
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * 获取验证码点击事件
     */
    private final View.OnClickListener getCodeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v,this);
            String phone = phoneInput.getText().toString().trim();
            if (StringUtils.isEmpty(phone)) {
                Toast.makeText(getMainActivity(), R.string.text_me_change_account_please_input_a_new_phone, Toast.LENGTH_SHORT).show();
            } else if (!TextValidator.isPhoneNumber(phone)) {
                Toast.makeText(getMainActivity(), R.string.text_me_change_account_please_input_correct_phone_number, Toast.LENGTH_SHORT).show();
            } else if (phone.equals(getCurrentUser().account)) {
                Toast.makeText(getMainActivity(), R.string.text_me_change_account_phone_number_is_same_with_rmt_account, Toast.LENGTH_SHORT).show();
            } else {
                // Reached only with a trimmed, well-formed number that differs from the current
                // account.
                requestCode(phone);
            }
            NBSEventTraceEngine.onClickEventExit();
        }

        /**
         * 获取验证码
         * @param phone
         */
        void requestCode(final String phone) {
            // The dialog opened here is dismissed in onFinish before the result is acted on.
            getActivityHelper().showProgressDialog(R.string.text_geting);
            getAppService().requestChangeAccountValidation(phone, new JsonCallback<JSONObject>() {

                String result;

                final Runnable resultRunnable = new Runnable() {

                    @Override
                    public void run() {
                        // The result strings map to the same three error cases as the email
                        // screen, with phone wording; unknown or missing values show nothing.
                        if ("error".equalsIgnoreCase(result)) {
                            Toast.makeText(getMainActivity(), R.string.text_me_change_account_please_input_correct_phone_number, Toast.LENGTH_SHORT).show();
                        } else if ("identical".equalsIgnoreCase(result)) {
                            Toast.makeText(getMainActivity(), R.string.text_me_change_account_phone_number_is_same_with_rmt_account, Toast.LENGTH_SHORT).show();
                        } else if ("checked".equalsIgnoreCase(result)) {
                            Toast.makeText(getMainActivity(), R.string.text_me_change_account_phone_number_is_bind_rmt_account, Toast.LENGTH_SHORT).show();
                        } else if ("success".equalsIgnoreCase(result)) {
                            startCountdown();
                        }
                    }
                };

                @Override
                public void onFinish(JSONObject jsonObject, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                    // A missing "Result" object becomes empty and the field defaults to "", which
                    // matches no branch in resultRunnable.
                    JSONObject resultJson = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
                    result = JSONUtils.getString(resultJson, "result", "").trim();

                    getActivityHelper().dismissProgressDialog();
                    // Posting runs the toasts or countdown on mHandler's thread, after result has
                    // been stored.
                    mHandler.post(resultRunnable);
                }

                @Override
                public void onError(Exception e) {
                    getActivityHelper().handleException(e);
                }
            });
        }
    };

    /**
     * 开始验证码倒计时
     */
    private void startCountdown() {
        // secondsLeft starts at 0 so the code button can be enabled at first; setting it to 30
        // here makes phoneWatcher keep the button off. Ticks come 1500 ms later and then every
        // 1000 ms, and the thirtieth, at about 30.5 s, brings it to 0.
        secondsLeft = 30;
        getCodeButton.setEnabled(false);
        getCodeButton.setText(getString(R.string.text_me_change_account_reget_with_seconds, secondsLeft));
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                secondsLeft--;
                // If the activity is finishing while time remains, the chain stops and the button
                // stays disabled.
                if (secondsLeft > 0 && !isFinishing()) {
                    getCodeButton.setEnabled(false);
                    getCodeButton.setText(getString(R.string.text_me_change_account_reget_with_seconds, secondsLeft));
                    mHandler.postDelayed(this, 1000);
                }
                // At 0 the button is enabled and relabelled, and since phoneWatcher reads
                // secondsLeft, later edits to the number may enable it again.
                if (secondsLeft <= 0) {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(R.string.text_get_validate_code);
                }
            }
        }, 1500);
    }

    /**
     * 获取Activity完成动画动作
     *
     * @return 动画动作
     */
    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    /**
     * onActivityResult
     *
     * @param requestCode  请求码
     * @param resultCode   结果码
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 264 ending with RESULT_OK closes this screen and reports RESULT_OK to its
        // caller; other results leave it open.
        if (requestCode == 264 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * onCreate
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.me_change_account_input_phone);

        super.onCreate(savedInstanceState);

        // Views are bound from the layout set above, so the navigation, icon and listener setup
        // below must follow this call.
        ViewUtils.inject(this);

        getNavigationBarHelper().titleView.setText(R.string.text_me_change_phone_account);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
        // 初始化输入监听清除
        DialogClickListeners.bindInputStateIcon(phoneInput, phoneIcon, R.drawable.icon_input_gray_phone, R.drawable.icon_input_blue_phone, R.drawable
                .icon_input_black_phone);
        DialogClickListeners.bindInputStateIcon(codeInput, codeIcon, R.drawable.reg_yzm_no_enter, R.drawable.reg_yzm_enter, R.drawable.reg_yzm_finish);
        DialogClickListeners.bindClearIcon(codeInput, codeClearIcon);

        // Only the validate button is disabled here; the code button's state is left to the layout
        // until phoneWatcher first runs.
        validateButton.setEnabled(false);
        phoneInput.addTextChangedListener(phoneWatcher);
        codeInput.addTextChangedListener(codeWatcher);
        getCodeButton.setOnClickListener(getCodeClickListener);
        validateButton.setOnClickListener(validateClickListener);

        // Registered for the whole SMS provider with descendants included, so a change to any
        // message row triggers onChange. onDestroy unregisters it through this field.
        smsObserver = new SmsObserver(mHandler, this);
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
    }

    /**
     * 验证码观察者
     */
    private SmsObserver smsObserver;

    /**
     * SmsObserver(验证码监听)
     */
    private class SmsObserver extends ContentObserver {

        /**
         * 构造监听观察
         *
         * @param handler
         */
        public SmsObserver(Handler handler, Context context) {
            // Passing the handler makes onChange run on mHandler's thread, where codeInput can be
            // set directly.
            super(handler);
        }

        /**
         * 读取收件箱最新短信，从中提取验证码填入输入框
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // Stays null if the inbox query finds no row or throws, and then nothing is filled.
            String body = null;
            // Serializes overlapping change callbacks on this observer while the cursor is read.
            synchronized (this) {
                Cursor cursor = null;
                try {
                    ContentResolver cr = getContentResolver();
                    // No sort order is passed, so the row used is the first one the provider
                    // returns for this query.
                    cursor = cr.query(Uri.parse("content://sms/inbox"), null, null, new String[]{}, null);
                    if (cursor.moveToFirst()) {
                        body = cursor.getString(cursor.getColumnIndex("body"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closing is tried whether or not reading succeeded, and errors while closing
                    // are ignored.
                    try {
                        if (cursor != null && !cursor.isClosed())
                            cursor.close();
                    } catch (Exception ex) {
                    }
                }
            }

            // Only a message containing both fixed marker phrases is used, so other texts never
            // change the code field.
            if (StringUtils.isNotEmpty(body) && body.contains("示例站") && body.contains("验证码")) {
                // Takes the first run of four or more digits. In a qualifying body reading "code
                // 482913, valid 10 minutes" it yields 482913, and "10" is too short to match.
                // Setting the text fires codeWatcher, which may enable the validate button.
                Pattern pattern = Pattern.compile("\\d{4,}");
                Matcher matcher = pattern.matcher(body);
                if (matcher.find()) {
                    String code = matcher.group();
                    if (StringUtils.isNotEmpty(code)) {
                        codeInput.setText(code);
                    }
                }
            }
        }
    }

    /**
     * onDestroy
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops SMS callbacks once the screen is destroyed; the observer was created and
        // registered in onCreate.
        getContentResolver().unregisterContentObserver(smsObserver);
    }
}
