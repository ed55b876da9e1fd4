/*
 * Registers a new account from a phone number or email plus a password, and only allows this once
 * the terms toggle is on. Text changes and agree toggles recompute whether the next button is
 * enabled. Next validates the input, then registerAccount calls the service and handles the reply
 * on mHandler. On success the account is saved and control goes to a phone info step or email
 * activation. Email activation is started with request code 242, and an OK result there closes
 * this screen. The password field only accepts characters from a resource string, through
 * DigitsPasswordFilter.
 */
package com.quadavik.app.reg;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.LoginFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.R;
import com.quadavik.WebContentActivity;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.analytics.TextValidator;
import com.bellatro.client.android.service.ServerConfig;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.JsonCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.Locale;

import org.json.JSONObject;

public class RegisterActivity extends AbstractBaseActivity {

	private ImageView userIconView;
	private ImageView pwdIconView;
	private AutoCompleteTextView accountInput;
	private EditText passwordInput;
	private ImageView clearIcon;
	private ImageView showPwdIcon;
	private ImageView agreeIcon;
	private TextView agreeLabel;
	private TextView privacyLink;
	private TextView agreeLabelTwo;
	private TextView serviceLink;
	private Button nextButton;

	/**
	 * Trimmed copies refreshed by both updateNextButtonState and checkInputAndRegister;
	 * registerAccount and its reply handler read these fields rather than the inputs.
	 */
	private String account;//账号
	private String password;//密码
	private boolean isPasswordVisible = false;//密码是否可见
	/**
	 * Starts false, but onCreate simulates one tap on agreeIcon, so the screen opens with
	 * agreement on.
	 */
	private boolean isAgreed = false;//是否同意

	/**
	 * 输入框输入变化监听
	 */
	public TextWatcher inputWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Every keystroke in either field recomputes the next button state.
			updateNextButtonState();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // One listener serves every clickable view and dispatches on view id; trace enter and
            // exit bracket the whole handler.
            switch (v.getId()) {
                case R.id.reg_next_step:
                    checkInputAndRegister();//注册

                    break;
                // 读取同意
                case R.id.reg_agree:
                case R.id.reg_agree_layout:
                    //同意
                    isAgreed = !isAgreed;

                    if (isAgreed) {
                        agreeLabel.setTextColor(Color.BLACK);
                        agreeLabelTwo.setTextColor(Color.BLACK);
                        agreeIcon.setImageResource(R.drawable.reg_radio_select);

                        // The button state is recomputed in both branches, so turning agreement
                        // off disables next even with both fields filled.
                        updateNextButtonState();
                    } else {
                        agreeLabel.setTextColor(Color.GRAY);
                        agreeLabelTwo.setTextColor(Color.GRAY);
                        updateNextButtonState();

                        agreeIcon.setImageResource(R.drawable.reg_radio_no_select);
                    }

                    break;
                // 读取同意隐私权条例
                case R.id.text2:
                    // 进入《隐私权协议》
                    Intent intent = new Intent(getMainActivity(), WebContentActivity.class);
                    // The page URL is built from ServerConfig.baseUrl, a fixed path and the
                    // current app id.
                    intent.putExtra(
                            "extra_url",
                            ServerConfig.baseUrl + "/assets/rmt/privacy.jsp?appId="
                                    + App20Utils.getCurrentAppId());
                    intent.putExtra("extra_labelTitle",
                            getString(R.string.text_resign_rmt));
                    startActivity(intent);

                    break;
                // 进入《服务条款》
                case R.id.text4:
                    Intent intent2 = new Intent(getMainActivity(), WebContentActivity.class);
                    intent2.putExtra("extra_url", ServerConfig.baseUrl
                            + "/assets/rmt/serviceAgreement.jsp?appId="
                            + App20Utils.getCurrentAppId());
                    intent2.putExtra("extra_labelTitle",
                            getString(R.string.text_resign_rmt2));
                    startActivity(intent2);

                    break;
                // 显示密码
                case R.id.reg_icon_show:
                    // The character filter is attached at the end of onCreate and set again here.
                    // passwordFilters[0] is filled at the end of onCreate, before any tap can
                    // arrive.
                    passwordInput.setFilters(passwordFilters);
                    // Switching between visible-password and password variations is what shows or
                    // masks the typed characters.
                    isPasswordVisible = !isPasswordVisible;
                    if (isPasswordVisible) {
                        showPwdIcon.setImageResource(R.drawable.reg_pwd_visible);
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        showPwdIcon.setImageResource(R.drawable.reg_pwd_gone);
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }

                    // The cursor is moved to the end of the text after the input type switch, but
                    // only while the field has focus.
                    if (passwordInput.hasFocus()) {
                        passwordInput.setSelection(passwordInput.getText().toString().length());
                    }
                    break;
            }
            NBSEventTraceEngine.onClickEventExit();
		}
	};
	
	/**
	 * 检查输入并开始注册
	 */
	private void checkInputAndRegister() {
		// 获取帐号
		account = accountInput.getText().toString().trim();
		// 获取密码
		password = passwordInput.getText().toString().trim();
		
		// An empty account skips the format check; next is only enabled when both fields are
		// non-empty, so this path needs a filled account.
		if (StringUtils.isNotEmpty(account)) {
			if (!TextValidator.isPhoneNumber(account)
					&& !TextValidator.isEmail(account)) {
				Toast toast = Toast.makeText(getMainActivity(),
						R.string.text_reg_account_is_miss, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
		}

		if (StringUtils.isNotEmpty(password)) {
			// The trimmed password must have at least 6 characters, e.g. "abc12" (5) shows the
			// toast and stops here.
			if (password.length()<6){
				Toast toast = Toast.makeText(getMainActivity(),
						R.string.text_reg_password_is_miss, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
		}
		
		// Reached only when neither check returned early.
		registerAccount();
	}

    /**
     * 更新下一步按钮状态(主要是同意选择时改变)
     */
    private void updateNextButtonState() {
        // 获取帐号
        account = accountInput.getText().toString().trim();
        // 获取密码
        password = passwordInput.getText().toString().trim();

        // Recomputed from the current text on each change and each agree toggle, so the button
        // follows both fields and the flag together.
        nextButton.setEnabled(StringUtils.isNotEmpty(account, password) && isAgreed);
    }

	/**
	 * 注册用户账号
	 */
	public void registerAccount() {
		getActivityHelper().showProgressDialog(
				R.string.text_register_and_please_wait);

		getAppService().register(
                account, password,
                new JsonCallback() {
					private String level;
					private String tips;

                    public void handleResponse(JSONObject response, ServiceCallback.ResponseInfo info) throws Exception {
                        getActivityHelper().dismissProgressDialog();

                        // Level and Tips default to an empty string when missing, so a reply
                        // without them falls into the failure branch.
                        JSONObject msg = JSONUtils.getJSONObject(response, "Message", null);
                        level = JSONUtils.getString(msg, "Level", "");
                        tips = JSONUtils.getString(msg, "Tips", "");

                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // Level is compared in lower case, so "SUCCESS" and "Success" both
                                // count as success.
                                if ("success".equals(level.toLowerCase(Locale.getDefault()))) {

                                    // 将账号和密码设置到当前用户数据中
                                    getCurrentUser().account = account;
                                    getCurrentUser().password = password;
                                    getCurrentUser().save();

                                    // Auto-verified accounts are marked verified, skip the
                                    // validation code, and start login services and data sync at
                                    // once.
                                    if ("autoverifysuccess".equalsIgnoreCase(tips.toLowerCase(Locale.getDefault()))) {
                                        getCurrentUser().markVerified();

                                        Intent intent = new Intent(
                                                RegisterActivity.this,
                                                ImproveRegistPhoneUserInfoStep1Activity.class);
                                        intent.putExtra("extra_useValidateCode", false);
                                        startActivity(intent);

                                        AnalyticsTracker.onEvent(RegisterActivity.this, "AutoActivateAccount");

                                        getActivityHelper().startLoginServices();
                                        getActivityHelper().startDataSync();

                                    } else {
                                        AnalyticsTracker.onEvent(RegisterActivity.this, "BeginRegist");
                                        if (TextValidator.isEmail(account)) {
                                            // 使用邮箱注册
                                            AnalyticsTracker.onEvent(RegisterActivity.this, "BeginRegisterViaEmail");
                                            Intent intent = new Intent(
                                                    RegisterActivity.this,
                                                    ActiveEmailAcountActivity.class);
                                            // Request code 242 is matched in onActivityResult to
                                            // close this screen after activation.
                                            startActivityForResult(intent, 242);

                                            // Both paths that are not auto-verified record
                                            // register step 1.
                                            getAppService().setRegisterStep(1, null);
                                        } else {
                                            // 使用手机号注册
                                            AnalyticsTracker.onEvent(RegisterActivity.this, "BeginRegisterViaMobilePhone");
                                            AnalyticsTracker.onEvent(RegisterActivity.this, "Registration", "使用手机号注册");
                                            Intent intent = new Intent(
                                                    RegisterActivity.this,
                                                    ImproveRegistPhoneUserInfoStep1Activity.class);
                                            intent.putExtra("extra_useValidateCode", true);
                                            startActivity(intent);

                                            getAppService().setRegisterStep(1, null);
                                        }
                                    }
                                } else {
                                    // A failure with empty tips shows nothing.
                                    if (StringUtils.isNotEmpty(tips)) {
                                        Toast toast = Toast.makeText(getMainActivity(),
                                                tips, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        getActivityHelper().handleException(e);
                    }

                    @Override
                    public void onFinish(Object result, ServiceCallback.ResponseInfo info) throws Exception {
                        handleResponse((JSONObject) result, info);
                    }
                }
        );
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from email activation closes this screen; a cancelled activation
        // leaves it open.
        if (requestCode == 242 && resultCode == RESULT_OK) {
            RegisterActivity.this.finish();
        }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so views exist when the base onCreate runs.
		setContentView(R.layout.reg_register);

		super.onCreate(savedInstanceState);

        getNavigationBarHelper().navigationBar.setBackgroundResource(R.color.white);
        getNavigationBarHelper().titleText.setText(R.string.text_reg_new_user_register);
        getNavigationBarHelper().titleText.setTextColor(getResources().getColor(R.color.trend_name_color));
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
        getNavigationBarHelper().applyLightStyle();

		userIconView = (ImageView) findViewById(R.id.reg_icon_user);
		pwdIconView = (ImageView) findViewById(R.id.reg_icon_pwd);
		accountInput = (AutoCompleteTextView) findViewById(R.id.reg_input_account);
		passwordInput = (EditText) findViewById(R.id.reg_input_pwd);
		nextButton = (Button) findViewById(R.id.reg_next_step);

		agreeIcon = (ImageView) findViewById(R.id.reg_agree);
		agreeLabel = (TextView) findViewById(R.id.text1);
		privacyLink = (TextView) findViewById(R.id.text2);
		agreeLabelTwo = (TextView) findViewById(R.id.text3);
		serviceLink = (TextView) findViewById(R.id.text4);

        //添加下划线
        privacyLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        serviceLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        clearIcon = (ImageView) findViewById(R.id.reg_icon_clear);
        showPwdIcon = (ImageView) findViewById(R.id.reg_icon_show);

		showPwdIcon.setOnClickListener(clickListener);
		agreeIcon.setOnClickListener(clickListener);
		findViewById(R.id.reg_agree_layout).setOnClickListener(clickListener);
		privacyLink.setOnClickListener(clickListener);
		serviceLink.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);

		// The account is prefilled before the watcher is attached, so the prefill itself does not
		// trigger updateNextButtonState.
		accountInput.setText(getIntent().getStringExtra("extra_defaultInputAccount"));
        accountInput.addTextChangedListener(inputWatcher);
		passwordInput.addTextChangedListener(inputWatcher);
		
		getActivityHelper().bindAccountInput(accountInput);

		DialogClickListeners.bindClearButton(accountInput, clearIcon);

        DialogClickListeners.bindStateIcon(
				accountInput,
				userIconView,
				R.drawable.reg_user_no_enter,
				R.drawable.reg_user_enter,
				R.drawable.reg_user_finish);

        DialogClickListeners.bindStateIcon(
				passwordInput,
				pwdIconView,
				R.drawable.reg_pwd_no_enter,
				R.drawable.reg_pwd_enter,
				R.drawable.reg_pwd_finish);

        // Next starts disabled; the simulated tap then turns isAgreed from false to true, paints
        // the labels black, selects the icon and recomputes the button, which stays disabled while
        // the password is empty.
        nextButton.setEnabled(false);
		clickListener.onClick(agreeIcon);

		// The same array object is passed to setFilters again when the visibility icon is tapped,
		// so both places install this filter.
		passwordFilters[0] = new DigitsPasswordFilter(getString(R.string.digits_password));
		passwordInput.setFilters(passwordFilters);
	}

    /**
     * Single-slot array filled at the end of onCreate; it stays empty until then.
     */
    InputFilter[] passwordFilters = new InputFilter[1];

	/**
	 * Allows only the characters contained in the given string.
	 */
	public class DigitsPasswordFilter extends LoginFilter.UsernameFilterGeneric {

		/**
		 * The allowed string is kept as given; every typed character is checked against it.
		 */
		public DigitsPasswordFilter(String allowed) {
			this.allowedChars = allowed;
		}

		@Override
		public boolean isAllowed(char c) {
			// LoginFilter drops characters for which this returns false, e.g. with allowed "abc",
			// typing 'd' gives indexOf -1 and it is removed.
			return allowedChars.indexOf(c) != -1;
		}

		/**
		 * Set once in the constructor and read by isAllowed for each character.
		 */
		private String allowedChars;
	}
}
