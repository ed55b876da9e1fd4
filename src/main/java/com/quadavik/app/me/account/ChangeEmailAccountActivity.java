/*
 * Lets the signed-in user switch their account to a new email address. The typed address must pass
 * local checks (present, well-formed, not the current account) before any of the three buttons
 * acts. One button asks the app service to send a validation link and, on a "success" reply, locks
 * itself for 30 seconds. One opens a mail client for the address. One asks the service to confirm
 * the change and, if the stored user's email then equals the typed one, saves it and opens a
 * success screen whose RESULT_OK closes this screen too.
 */
package com.quadavik.app.me.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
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

import org.json.JSONObject;

public class ChangeEmailAccountActivity extends AbstractBaseActivity {

    /**
     * ViewUtils.inject in onCreate fills all five view fields; they are null until then.
     */
    @ViewInject(R.id.icon_email)
    private ImageView iconEmail;
    @ViewInject(R.id.input_email)
    private AutoCompleteTextView inputEmail;
    @ViewInject(R.id.button_getlink)
    private Button getLinkButton;
    @ViewInject(R.id.button_ok)
    private Button okButton;
    @ViewInject(R.id.button_open_mail)
    private Button openMailButton;

    /**
     * 获取验证倒计时
     */
    private int secondsLeft = 30;

    /**
     * Enables the three buttons exactly while the field holds at least one character, spaces
     * included, because the raw length is tested before trimming; an entry of three spaces enables
     * them, and the click handler then refuses it as empty.
     */
    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            getLinkButton.setEnabled(s.length() > 0);
            okButton.setEnabled(s.length() > 0);
            openMailButton.setEnabled(s.length() > 0);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * 点击监听
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v,this);
            // The three checks run in order and the first failure shows its toast and stops. The
            // account comparison ignores case, so a well-formed address differing from the account
            // only in letter case is refused as the same account.
            String email = inputEmail.getText().toString().trim();
            if (StringUtils.isEmpty(email)) {
                Toast.makeText(getMainActivity(), R.string.text_me_change_account_tips_please_input_email, Toast.LENGTH_SHORT).show();
            } else if (!TextValidator.isEmail(email)) {
                Toast.makeText(getMainActivity(), R.string.text_me_change_account_tips_please_input_real_email, Toast.LENGTH_SHORT).show();
            } else if (email.equalsIgnoreCase(getCurrentUser().account)) {
                Toast.makeText(getMainActivity(), R.string.text_me_change_account_tips_email_is_same_rmt_account, Toast.LENGTH_SHORT).show();
            } else {
                // Reached only after every check passes, so each branch gets a trimmed, non-empty
                // address that differs from the current account.
                switch (v.getId()) {
                    //点击获取
                    case R.id.button_getlink:
                        requestLink(email);
                        break;
                    //点击确定
                    case R.id.button_ok:
                        verifyEmail(email);
                        break;
                    //点击打开邮箱
                    case R.id.button_open_mail:
                        getActivityHelper().openEmailClient(email);
                        break;
                    default:
                        break;
                }
            }
            NBSEventTraceEngine.onClickEventExit();
        }

        /**
         * 获取链接
         * @param email
         */
        void requestLink(final String email) {
            // The dialog opened here is dismissed in onFinish, and the outcome is then decided on
            // the handler thread from the reply's result string.
            getActivityHelper().showProgressDialog(R.string.text_geting);
            getAppService().requestChangeAccountValidation(email, new JsonCallback<JSONObject>() {

                // onFinish writes this before posting resultRunnable, and only that runnable reads
                // it.
                String result;

                final Runnable resultRunnable = new Runnable() {

                    @Override
                    public void run() {
                        // Any other value, including the empty default for a missing field,
                        // matches no branch and shows nothing; only "success" starts the
                        // countdown.
                        if ("error".equalsIgnoreCase(result)) {
                            Toast.makeText(getMainActivity(), R.string.text_me_change_account_tips_please_input_real_email, Toast.LENGTH_SHORT).show();
                        } else if ("identical".equalsIgnoreCase(result)) {
                            Toast.makeText(getMainActivity(), R.string.text_me_change_account_tips_email_is_same_rmt_account, Toast.LENGTH_SHORT).show();
                        } else if ("checked".equalsIgnoreCase(result)) {
                            Toast.makeText(getMainActivity(), R.string.text_me_change_account_tips_email_is_bind_rmt_account, Toast.LENGTH_SHORT).show();
                        } else if ("success".equalsIgnoreCase(result)) {
                            startCountdown();
                        }
                    }
                };

                @Override
                public void onFinish(JSONObject jsonObject, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                    // A missing "Result" object becomes an empty one, so the lookup below yields
                    // the "" default instead of failing.
                    JSONObject resultJson = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
                    result = JSONUtils.getString(resultJson, "result", "").trim();

                    getActivityHelper().dismissProgressDialog();
                    // Posting moves the toasts and button changes onto mHandler's thread instead
                    // of running them inside the service callback.
                    mHandler.post(resultRunnable);
                }

                @Override
                public void onError(Exception e) {
                    getActivityHelper().handleException(e);
                }
            });
        }

        /**
         * 提交验证邮箱
         *
         * @param email 修改的邮箱
         */
        void verifyEmail(final String email) {
            // This call takes no address and its reply body is never read; success is judged
            // afterwards only from the locally stored user.
            getActivityHelper().showProgressDialog(R.string.text_verifying);
            getAppService().verifyChangedAccount(new JsonCallback<JSONObject>() {

                final Runnable verifyRunnable = new Runnable() {

                    @Override
                    public void run() {
                        // Case-insensitive match against the current user's emailAddress; only a
                        // match commits the change, writing the typed text into both account and
                        // emailAddress before saving.
                        if (email.equalsIgnoreCase(getCurrentUser().emailAddress)) {
                            //验证真实邮箱地址
                            getCurrentUser().account = email;
                            getCurrentUser().emailAddress = email;
                            getCurrentUser().save();

                            Intent intent = new Intent(getMainActivity(), SuccessActivity.class);
                            // Request code 264 is the value onActivityResult checks before closing
                            // this screen.
                            startActivityForResult(intent, 264);
                        } else {
                            Toast.makeText(getMainActivity(), R.string.text_me_change_account_tips_please_check_email_file_click_link, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                };


                @Override
                public void onFinish(JSONObject result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                    getActivityHelper().dismissProgressDialog();
                    mHandler.post(verifyRunnable);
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
        // Each call resets the counter to 30. The first tick comes after 1500 ms and later ones
        // every 1000 ms, so the label counts 30, 29 and so on, and the thirtieth tick, at about
        // 30.5 s, reaches 0 and restores the button.
        secondsLeft = 30;
        getLinkButton.setEnabled(false);
        getLinkButton.setText(getString(R.string.text_me_change_account_reget_with_seconds, secondsLeft));
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                secondsLeft--;
                // If the activity is finishing while time remains, the chain stops without
                // rescheduling and the button stays disabled.
                if (secondsLeft > 0 && !isFinishing()) {
                    getLinkButton.setEnabled(false);
                    getLinkButton.setText(getString(R.string.text_me_change_account_reget_with_seconds, secondsLeft));
                    mHandler.postDelayed(this, 1000);
                }
                if (secondsLeft <= 0) {
                    getLinkButton.setEnabled(true);
                    getLinkButton.setText(R.string.text_get_validate_link);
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
     * 获取Activity mainActivity
     *
     * @return Activity
     */
    @Override
    public Activity getMainActivity() {
        // The toasts and intents in this class take getMainActivity() as their context, so
        // returning this makes that the activity itself.
        return this;
    }

    /**
     * onActivityResult
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 264 ending with RESULT_OK closes this screen and reports RESULT_OK to its
        // caller; any other result leaves it open.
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
        // The layout is set first because ViewUtils.inject resolves the annotated fields from it.
        super.setContentView(R.layout.me_change_account_input_email);

        super.onCreate(savedInstanceState);

        // Every view field is null until this runs, so all listener and enabled-state setup below
        // must come after it.
        ViewUtils.inject(this);

        // 初始化输入监听清除
        DialogClickListeners.bindInputStateIcon(inputEmail, iconEmail, R.drawable.icon_input_gray_mail, R.drawable.icon_input_blue_mail, R.drawable
                .icon_input_black_mail);
        getActivityHelper().setupEmailAutoComplete(inputEmail);

        getLinkButton.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);
        openMailButton.setOnClickListener(clickListener);
        inputEmail.addTextChangedListener(textWatcher);

        okButton.setEnabled(false);
        openMailButton.setEnabled(false);
        // All three buttons start disabled, and textWatcher turns them on once the field has text.
        getLinkButton.setEnabled(false);

        getNavigationBarHelper().titleView.setText(R.string.text_me_change_email_account);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
    }
}
