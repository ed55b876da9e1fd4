/*
 * Registration step where the user enters an account (phone number or email) and a password, then
 * submits them. A shared text watcher keeps the next button enabled only while both trimmed fields
 * are non-empty, and a toggle icon switches the password between masked and visible. Pressing next
 * validates the format and calls registAccount. The response's Message.Level and Message.Tips
 * decide the outcome: on success the credentials are stored on the current user and
 * ImproveRegistPhoneUserInfoStep1Activity opens; otherwise Tips is shown as a toast. accountName
 * and accountPassword are shared by the watcher, the validation and the response handler.
 */
package com.quadavik.app.reg;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.analytics.TextValidator;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import org.json.JSONObject;

/**
 * 设置注册用户账户信息及密码
 */
public class UserAccountActivity extends AbstractBaseActivity {

	// 界面 UI 控件
	private ImageView userIcon, passwordIcon, clearAccountIcon, passwordToggleIcon;
	private AutoCompleteTextView accountInput;
	private EditText passwordInput;
	private Button nextStepButton;

	// 变量
	private String accountName;
	/**
	 * accountName and accountPassword hold trimmed input. updateNextButtonState and
	 * checkInputAndNext overwrite them, and the success branch of submitAccount's callback copies
	 * them onto the current user.
	 */
	private String accountPassword;
	// 标识
	private boolean passwordVisible = false;

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.reg_user_account);
		super.onCreate(savedInstanceState);
		getNavigationBarHelper().barLayout.setBackgroundResource(R.color.white); // 颜色白色
		getNavigationBarHelper().titleText.setText(R.string.text_setting_you_account);
		getNavigationBarHelper().titleText.setTextColor(getResources().getColor(R.color.trend_name_color));
		// INVISIBLE hides the left navigation button but keeps its space in the bar, unlike GONE.
		getNavigationBarHelper().leftButton.setVisibility(View.INVISIBLE);
		getNavigationBarHelper().refresh();
		
		userIcon = (ImageView) findViewById(R.id.reg_icon_user);
		passwordIcon = (ImageView) findViewById(R.id.reg_icon_pwd);
		accountInput = (AutoCompleteTextView) findViewById(R.id.reg_input_account);
		passwordInput = (EditText) findViewById(R.id.reg_input_pwd);
		nextStepButton = (Button) findViewById(R.id.reg_next_step);
		clearAccountIcon = (ImageView) findViewById(R.id.reg_icon_clear);
		passwordToggleIcon = (ImageView) findViewById(R.id.reg_icon_show);
		passwordToggleIcon.setOnClickListener(toggleClickListener);
		// Both clicks share one listener, which dispatches on the view id.
		nextStepButton.setOnClickListener(toggleClickListener);
		
		// 输入框观察来启用或禁用下一步按钮
		accountInput.addTextChangedListener(inputWatcher);
		passwordInput.addTextChangedListener(inputWatcher);
		
		getActivityHelper().showSoftInput(accountInput);
		DialogClickListeners.bindClearButton(accountInput, clearAccountIcon);
		DialogClickListeners.bindStateIcon(accountInput, userIcon, R.drawable.reg_user_no_enter, R.drawable.reg_user_enter,R.drawable.reg_user_finish);
		DialogClickListeners.bindStateIcon(passwordInput, passwordIcon, R.drawable.reg_pwd_no_enter, R.drawable.reg_pwd_enter,R.drawable.reg_pwd_finish);
		// Starts disabled because no text change has fired yet for the empty fields.
		nextStepButton.setEnabled(false);
	}

	/**
	 * 输入框文本改变监听,主要用于输入后改变下一步按钮状态
	 */
	public TextWatcher inputWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			// Runs on every edit to either field, so the button tracks the input keystroke by
			// keystroke.
			updateNextButtonState();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * 点击事件监听器
	 */
	private View.OnClickListener toggleClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// This enter call and the exit call after the switch wrap every click; no branch
			// returns early, so the two always pair up.
			NBSEventTraceEngine.onClickEventEnter(v, this);
			switch (v.getId()) {
			case R.id.reg_next_step: {
				checkInputAndNext();
			}
				break;
			case R.id.reg_icon_show: {
				// 切换 flag 值
				passwordVisible = !passwordVisible;
				// 根据显示/不显示密码不同
				if (passwordVisible) {
					// 显示密码 UI
					passwordToggleIcon.setImageResource(R.drawable.reg_pwd_visible);
					// 设置密码输入框的输入类型
					passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					// 不显示密码 UI
					passwordToggleIcon.setImageResource(R.drawable.reg_pwd_gone);
					// 设置密码输入框的输入类型
					passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				// After the input type changes, the cursor is put back at the end, e.g. position 8
				// for an 8-character password, but only when the field has focus.
				if (passwordInput.hasFocus()) {
					passwordInput.setSelection(passwordInput.getText().toString().length());
				}
			}
				break;
			default:
				break;
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	
	/**
	 * 检查输入是否合法，合法时进入下一步，否则提示输入非法
	 */
	private void checkInputAndNext(){
		accountName = accountInput.getText().toString().trim();
		accountPassword = passwordInput.getText().toString().trim();
		// Each check rejects only non-empty values, which relies on the next button being enabled
		// only while both fields have text. A non-empty account must pass either the phone check
		// or the email check.
		if (StringUtils.isNotEmpty(accountName) && !TextValidator.isPhoneNumber(accountName) && !TextValidator.isEmail(accountName)) {
			Toast toast = Toast.makeText(getMainActivity(), R.string.text_reg_account_is_miss, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);// 居中显示
			toast.show();
		} else if (StringUtils.isNotEmpty(accountPassword) && accountPassword.length() < 6) {
			Toast toast = Toast.makeText(getMainActivity(), R.string.text_reg_password_is_miss, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);// 居中显示
			toast.show();
		} else {
			submitAccount();
		}
	}
	
	/**
	 * 提交用户账户信息
	 */
	private void submitAccount(){
		getActivityHelper().showProgressDialog(R.string.text_sending);
		// 提交创建用户
		getAppService().registAccount(accountName, accountPassword, new JsonCallback() {

			private String level;
			private String tips;
			
			public void parseResponse(JSONObject responseData,ServiceCallback.ResponseInfo responseInfo) throws Exception {

				getActivityHelper().dismissProgressDialog();

				// Missing Level or Tips fall back to "", so the comparisons below do not need null
				// checks.
				JSONObject messageObject = JSONUtils.getJSONObject(responseData, "Message", null);
				// 获取有关处理的信息
				level = JSONUtils.getString(messageObject, "Level", "");
				tips = JSONUtils.getString(messageObject, "Tips", "");
				// Intents, toasts and user updates are run through runOnUiThread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Level is lower-cased first, so "Success" and "SUCCESS" both count as
						// success.
						if("success".equals(level.toLowerCase())){
							getCurrentUser().account = accountName;
							getCurrentUser().password = accountPassword;
							getCurrentUser().save();
							// With an auto-verified account, the next page opens without the
							// extra, and the version check and post-activation steps run here.
							if("autoverifysuccess".equalsIgnoreCase(tips.toLowerCase())){
								// 跳转到完善注册用户信息页面
								Intent intent = new Intent(UserAccountActivity.this,ImproveRegistPhoneUserInfoStep1Activity.class);
								startActivity(intent);
								AnalyticsTracker.trackEvent(UserAccountActivity.this,"AutoActivateAccount");
								
								getActivityHelper().checkVersionUpdate();
								getActivityHelper().afterAccountActivated();
							}
							else
							{
								//以email注册的跳转
								if(TextValidator.isEmail(accountName))
								{
									//不使用验证码
									Intent intent = new Intent(UserAccountActivity.this,ImproveRegistPhoneUserInfoStep1Activity.class);
									intent.putExtra("extra_useValidateCode", false);
									startActivity(intent);
								}else{
									//使用验证码
									Intent intent = new Intent(UserAccountActivity.this,ImproveRegistPhoneUserInfoStep1Activity.class);
									intent.putExtra("extra_useValidateCode", true);
									startActivity(intent);
								}
							}
						} else if (StringUtils.isNotEmpty(tips)) {
							Toast.makeText(getMainActivity(), tips, Toast.LENGTH_SHORT).show();
							return;
						}
					}
				});
			}

			@Override
			public void onError(Exception e) {
				getActivityHelper().handleError(e);
			}

			@Override
			public void onFinish(Object data, ServiceCallback.ResponseInfo responseInfo) throws Exception {
				// The response data is cast to JSONObject and handled by parseResponse.
				parseResponse((JSONObject) data, responseInfo);
			}
		});
	}

	/**
	 * 更新下一步按钮状态,账号和密码都不为空时可点击,否则不可点击
	 */
	private void updateNextButtonState() {
		accountName = accountInput.getText().toString().trim();
		accountPassword = passwordInput.getText().toString().trim();
		// Both values are trimmed first, so input made only of spaces counts as empty and keeps
		// the button disabled.
		nextStepButton.setEnabled(StringUtils.isNotEmpty(accountName, accountPassword));
	}
}
