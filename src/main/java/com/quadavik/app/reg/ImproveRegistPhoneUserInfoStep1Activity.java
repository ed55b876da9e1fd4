/*
 * Handles the first completion step after phone registration: the user enters a Chinese name and,
 * when the launching intent asks for it, an SMS verification code, and the pair is then submitted
 * to the server. One text watcher on both inputs keeps the next button enabled only while the
 * required fields are non-empty, and it caches the trimmed texts in code and chineseName, which
 * register2 sends. The get-code button asks for a new code and then locks itself for a 60-second
 * countdown driven by mHandler. An SMS content observer, registered in onCreate and removed in
 * onDestroy, can fill the code field by itself. A successful submit saves the name on the current
 * user and opens the step-two screen.
 */
package com.quadavik.app.reg;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.quadavik.R;
import com.quadavik.observer.SmsContentObserver;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.analytics.TextValidator;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 完善手机注册用户信息：输入验证码和中文姓名。
 */
public class ImproveRegistPhoneUserInfoStep1Activity extends AbstractBaseActivity {

    private ImageView yzmImage;

    private ImageView chineseNameImage;

    private EditText inputCodeEdit;

    private EditText chineseNameEdit;

    private Button getCodeButton;

    private Button nextButton;

    /**
     * Trimmed contents of the code field, refreshed by updateNextButtonState and
     * validateChineseName; register2 sends this value, which stays empty while the code row is
     * hidden.
     */
    private String code;

    /**
     * Trimmed name from the same refreshes; after a successful submit it is also written to the
     * current user.
     */
    private String chineseName;

    private SmsContentObserver smsObserver;

    /**
     * Class name of the launching activity, read from an intent extra; onCreate compares it with
     * UserAccountActivity and RegisterActivity to decide whether the countdown starts at once.
     */
    private String parentActivityName;

    /* 获取验证码点击事件 */
    private View.OnClickListener getCodeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v){
            NBSEventTraceEngine.onClickEventEnter(v, this);
            sendCode();
            NBSEventTraceEngine.onClickEventExit();
        }

        private void sendCode() {
            // resendCount goes up as soon as a request is issued, so the first two taps each send
            // a code and every later tap shows a dialog offering a call to customer service
            // instead, whatever the earlier results were.
            if (resendCount >= 2) {
                MessageDialogBuilder builder = new MessageDialogBuilder(ImproveRegistPhoneUserInfoStep1Activity.this);
                builder.setMessage(getString(R.string.text_reg_un_get_validate_code_call_customer_service));
                builder.setPositiveButton(R.string.text_reg_call, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // 拨打客户电话
                        getActivityHelper().callPhone(getString(R.string.text_customer_service_phone_number));
                    }

                });
                builder.setNegativeButton(R.string.text_cancel, DialogClickListeners.DISMISS_LISTENER);
                builder.show();
                builder.setCanceledOnTouchOutside(false);
            } else {
                AnalyticsTracker.onEvent(ImproveRegistPhoneUserInfoStep1Activity.this, "ResendActivation");
                // The loading dialog is dismissed in handleResponse, while onError passes the
                // exception to the activity helper.
                getActivityHelper().showLoadingDialog(R.string.text_sending);
                getAppService().resendActivationCode(getCurrentUser().account, new JsonCallback() {
                    private String result;

                    @Override
                    public void onError(Exception error) {
                        getActivityHelper().handleException(error);
                    };

                    public void handleResponse(JSONObject jsonObject, ServiceCallback.ResponseInfo arg1) throws Exception {
                        getActivityHelper().dismissLoadingDialog();
                        // The status is read from Result.result with empty fallbacks, so a reply
                        // without Result yields an empty result and the sent-failure toast.
                        jsonObject = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
                        result = JSONUtils.getString(jsonObject, "result", "").trim();
                        // The countdown restarts after success and after failure alike, so a
                        // failed send still locks the button for about a minute.
                        mHandler.post(new Runnable() {
                            public void run() {
                                Toast toast = Toast.makeText(ImproveRegistPhoneUserInfoStep1Activity.this,
                                        "success".equalsIgnoreCase(result) ? R.string.text_checkyou_mobile_to_active_you_account
                                                : R.string.text_sent_failure, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                startCountdown();
                            }

                        });
                    };

                    @Override
                    public void onFinish(Object object, ServiceCallback.ResponseInfo arg1) throws Exception {
                        handleResponse((JSONObject) object, arg1);
                    }
                });
                // Counted when the request is issued, not when it succeeds, so sends that fail or
                // raise an error also use up the two allowed attempts.
                resendCount++;
            }
        }

    };

    /** 没有验证码直接通过 */
    private boolean useValidateCode = false;

    /**
     * Number of resend requests issued from this screen; it starts at zero for each activity
     * instance and is never reset.
     */
    private int resendCount = 0;

    /**
     * Called only after validateChineseName passes, which has just refreshed the cached code and
     * name that register2 sends.
     */
    private void onNextStep() {
        register2();
    }

    /**
     * Seconds left before the get-code button is enabled again; startCountdown and its tick
     * runnable both read and write it.
     */
    private int countdownSeconds = 60;

    /**
     * Each call resets the counter to 60 and disables the button. The first tick comes after 1500
     * ms and later ones every 1000 ms, and each tick subtracts one: tick k shows 60 - k, so the
     * 60th tick, about 60.5 s after the start, reaches 0 and restores the button.
     */
    private void startCountdown() {
        countdownSeconds = 60;
        getCodeButton.setEnabled(false);
        getCodeButton.setText(getString(R.string.text_reg_get_active_code_with_seconds, countdownSeconds));
        getCodeButton.setTextColor(getResources().getColor(R.color.gray));
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                countdownSeconds--;
                // Once the activity is finishing the tick is not scheduled again, so the countdown
                // stops there and the button stays disabled.
                if (countdownSeconds > 0 && !isFinishing()) {
                    getCodeButton.setEnabled(false);
                    getCodeButton.setText(getString(R.string.text_reg_get_active_code_with_seconds, countdownSeconds));
                    getCodeButton.setTextColor(getResources().getColor(R.color.gray));
                    mHandler.postDelayed(this, 1000);
                }
                // A separate check rather than an else: it runs on the tick that reaches 0, which
                // the branch above does not schedule again.
                if (countdownSeconds <= 0) {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(R.string.text_get_validate_code);
                    getCodeButton.setTextColor(getResources().getColor(R.color.trend_name_color));
                }
            }
        }, 1500);
    }

    /**
     * Shared by both inputs. Only onTextChanged acts: it re-checks the next button on every edit,
     * including text set by the SMS observer.
     */
    private final TextWatcher inputWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateNextButtonState();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void updateNextButtonState() {
        code = inputCodeEdit.getText().toString().trim();
        chineseName = chineseNameEdit.getText().toString().trim();
        // With the code row hidden only the name is required; otherwise both trimmed values must
        // be non-empty.
        if (!useValidateCode) {
            nextButton.setEnabled(StringUtils.isNotEmpty(chineseName));
        } else {
            nextButton.setEnabled(StringUtils.isNotEmpty(code, chineseName));
        }
    }

    /**
     * Re-reads both inputs so the cached values match the screen at click time. It then shows a
     * centred toast and returns false on the first rule that fails: the text is not accepted as a
     * Chinese name, or it contains a forbidden keyword.
     */
    private boolean validateChineseName() {
        code = inputCodeEdit.getText().toString().trim();
        chineseName = chineseNameEdit.getText().toString().trim();
        // 验证中文姓名
        boolean validRealName = TextValidator.isChineseName(chineseName);
        if (!validRealName) {
            Toast toast = Toast.makeText(ImproveRegistPhoneUserInfoStep1Activity.this, R.string.text_reg_please_input_2_5_chinese_name, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return false;
        }

        // 中文姓名不能包含关键字
        if (TextValidator.containsKeyword(chineseName)) {
            Toast toast = Toast.makeText(ImproveRegistPhoneUserInfoStep1Activity.this, R.string.text_reg_chinse_name_contains_illegal_word, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return false;
        }

        return true;
    }

    private final View.OnClickListener nextClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v){
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Only the next button's id is handled; any other view id does nothing.
            switch (v.getId()) {
                case R.id.button_next:
                    if (validateChineseName()) {
                        onNextStep();
                    }
                    break;
            }
            NBSEventTraceEngine.onClickEventExit();
        }

    };

    /**
     * 完善注册信息 -- 提交中文姓名和验证码并完成注册
     */
    public void register2() {
        // Sends the current user's account and stored password with the cached name and code; the
        // code may be empty when no code was required.
        getActivityHelper().showLoadingDialog(R.string.text_register_and_please_wait);
        getAppService().improveRegisterUserInfo(getCurrentUser().account, chineseName, code, getCurrentUser().password,
                new JsonCallback() {
                    private String tips;

                    private String resultCode;

                    @Override
                    public void onError(Exception error) {
                        getActivityHelper().handleException(error);
                    };

                    public void handleResponse(JSONObject jsonObject, ServiceCallback.ResponseInfo arg1) throws Exception {
                        getActivityHelper().dismissLoadingDialog();
                        // The Tips text from Message is kept for display on failure; Result.result
                        // is trimmed and then matched case-insensitively below.
                        tips = JSONUtils.getString(JSONUtils.getJSONObject(jsonObject, "Message", null), "Tips", "");
                        // result字段
                        JSONObject result = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);

                        resultCode = JSONUtils.getString(result, "result", "").trim();

                        mHandler.post(new Runnable() {
                            public void run() {

                                // On success the current user is updated and saved before the
                                // change notifications go out, so listeners see the new name. The
                                // step-two screen is started next, and syncData is requested last.
                                if ("success".equalsIgnoreCase(resultCode)) {
                                    getCurrentUser().clearCache();
                                    getCurrentUser().account = getCurrentUser().account;
                                    getCurrentUser().password = getCurrentUser().password;
                                    getCurrentUser().chineseName = chineseName;
                                    getCurrentUser().save();
                                    getActivityHelper().notifyUserInfoChanged();
                                    getActivityHelper().notifyLoginStateChanged();
                                    Intent intent = new Intent(ImproveRegistPhoneUserInfoStep1Activity.this,
                                            ImproveRegistPhoneUserInfoStep2Activity.class);
                                    startActivity(intent);
                                    getAppService().syncData(2, null);
                                } else {
                                    // A failure without tips text gives no feedback beyond the
                                    // dismissed loading dialog.
                                    if (StringUtils.isNotEmpty(tips)) {
                                        Toast toast = Toast.makeText(getMainActivity(), tips, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }
                                }
                            }
                        });

                    }

                    @Override
                    public void onFinish(Object object, ServiceCallback.ResponseInfo arg1) throws Exception {
                        handleResponse((JSONObject) object, arg1);
                    }

                });
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.reg_improve_regist_phone_user_info_step_1);
        super.onCreate(savedInstanceState);

        // Both values come from the launching intent. Without extra_useValidateCode the default
        // false holds: the code row is hidden and a name alone enables next.
        parentActivityName = getIntent().getStringExtra("Base_Extra_ParentActivityClassName");
        useValidateCode = getIntent().getBooleanExtra("extra_useValidateCode", useValidateCode);

        // navigationbar
        getNavigationBarHelper().navigationBar.setBackgroundResource(R.color.white);
        getNavigationBarHelper().titleText.setText(R.string.text_reg_validate_and_register);
        getNavigationBarHelper().titleText.setTextColor(getResources().getColor(R.color.trend_name_color));
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
        getNavigationBarHelper().refresh();
        // get view object.
        yzmImage = (ImageView) findViewById(R.id.reg_yzm_img);
        chineseNameImage = (ImageView) findViewById(R.id.reg_chinese_name_img);
        inputCodeEdit = (EditText) findViewById(R.id.input_code);
        chineseNameEdit = (EditText) findViewById(R.id.input_chinese_name);
        getCodeButton = (Button) findViewById(R.id.button_getcode);
        nextButton = (Button) findViewById(R.id.button_next);
        // GONE rather than INVISIBLE, so the hidden code row takes no space in the layout.
        findViewById(R.id.input_code_layout).setVisibility(useValidateCode ? View.VISIBLE : View.GONE);

        // add listener.
        inputCodeEdit.addTextChangedListener(inputWatcher);
        chineseNameEdit.addTextChangedListener(inputWatcher);
        nextButton.setOnClickListener(nextClickListener);
        getCodeButton.setOnClickListener(getCodeClickListener);

        // Fills the code field from a changed message that contains both marker words, using the
        // first run of four digits it finds. A message ending in "123456" therefore yields "1234".
        // Setting the text triggers inputWatcher, which may enable next.
        smsObserver = new SmsContentObserver(mHandler, this, new SmsContentObserver.OnSmsChangedListener() {
            @Override
            public void onSmsChanged(String str) {
                // 从验证码短信中提取4位验证码
                if (StringUtils.isNotEmpty(str) && str.contains("示例网") && str.contains("验证码")) {
                    String regex = "\\d{4}";
                    Pattern compile = Pattern.compile(regex);
                    Matcher matcher = compile.matcher(str);
                    if (matcher.find()) {
                        String group = matcher.group();
                        if (StringUtils.isNotEmpty(group)) {
                            inputCodeEdit.setText(group);
                        }
                    }
                }
            }
        });

        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);

        // init status of input.
        DialogClickListeners.bindInputIcon(inputCodeEdit, yzmImage, R.drawable.reg_yzm_no_enter, R.drawable.reg_yzm_enter, R.drawable.reg_yzm_finish);
        DialogClickListeners.bindInputIcon(chineseNameEdit, chineseNameImage, R.drawable.reg_user_no_enter, R.drawable.reg_user_enter, R.drawable.reg_user_finish);

        // 从账号页面或注册页面进入时开始倒计时
        if (UserAccountActivity.class.getName().equals(parentActivityName) || RegisterActivity.class.getName().equals(parentActivityName)) {
            startCountdown();
        }
        AnalyticsTracker.onEvent(this, "BeginInputRealName");
        // Starts disabled; only inputWatcher turns it on.
        nextButton.setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the SMS observer so the content resolver stops calling back into a destroyed
        // activity.
        getContentResolver().unregisterContentObserver(smsObserver);
    }

}
