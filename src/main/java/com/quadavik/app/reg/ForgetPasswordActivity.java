/*
 * Runs the forgot-password screen, where the user resets a password with their phone number, an
 * SMS verification code and a new password. Clicking "get code" sends a request through
 * getAppService and starts a 30-second countdown on success; clicking "next" validates the inputs
 * and submits the reset. A ContentObserver on the SMS provider copies a four-digit code from a
 * matching inbox message into the code field. Each request builds its own JsonCallback, whose
 * handleResponse maps the server's "back" value to a message and then shows it on the UI thread.
 * Separate entry points lead to customer-service calling and to an email-based reset screen.
 */
package com.quadavik.app.reg;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码的界面
 */
public class ForgetPasswordActivity extends AbstractBaseActivity {

	/**
	 * Counts every verification request actually sent, whatever its outcome; once it reaches 2,
	 * the get-code button opens the customer-service dialog instead of sending another request.
	 */
	private int requestCount = 0;
	private String phone;
	
	/**
	 * Seconds left before the get-code button is enabled again; reset to 30 by startCountdown and
	 * decremented by the posted runnable.
	 */
	private int countdownSeconds = 30;
	/**
	 * phone, code and password hold trimmed copies of the inputs and are rewritten on every
	 * keystroke and on each submit.
	 */
	private String code;
	private String password;

	private ImageView iconPhone;
	private ImageView iconVerifyCode;
	private ImageView iconPassword;
	private ImageView iconClear;
	private ImageView iconShow;
	
	private EditText phoneInput;
	private Button getCodeButton;
	private EditText codeInput;
	private EditText passwordInput;
	private Button nextButton;
    private ViewGroup contactServiceView;
    private ViewGroup forgetEmailView;

	/**
	 * Toggled by passwordToggleListener; starts false, so the password field starts in masked
	 * mode.
	 */
	private boolean passwordVisible = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy; both must stay paired, or the observer
	 * keeps firing after the activity is gone.
	 */
	private SmsObserver smsObserver;

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    // 237 is the request code this activity passes when it starts
	    // ForgetPasswordForEmailActivity, so a successful email reset also closes this screen with
	    // RESULT_OK.
	    if (requestCode == 237 && resultCode == RESULT_OK) {
	        setResult(RESULT_OK);
	        finish();
	    }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so its views already exist when the base
		// class's onCreate runs.
		setContentView(R.layout.reg_forget_password);
		super.onCreate(savedInstanceState);

		// 导航条的背景为白色
		getNavigationBarHelper().barLayout.setBackgroundResource(R.color.white);
		// 显示忘记密码的标题
		getNavigationBarHelper().titleText.setText(R.string.text_get_lost_password);
		getNavigationBarHelper().titleText.setTextColor(getResources().getColor(R.color.trend_name_color));
		
		getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
		getNavigationBarHelper().showLeftButton();
		getNavigationBarHelper().leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSEventTraceEngine.onClickEventEnter(view, this);
                // Leaving through the back button also reports RESULT_OK to the caller.
                setResult(RESULT_OK);
				finish();
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		iconPhone = (ImageView) findViewById(R.id.reg_icon_phone);
		iconVerifyCode = (ImageView) findViewById(R.id.reg_yzm_img);
		iconPassword = (ImageView) findViewById(R.id.reg_icon_pwd);
		iconClear = (ImageView) findViewById(R.id.reg_icon_clear);
		iconShow = (ImageView) findViewById(R.id.reg_icon_show);
		
		phoneInput = (EditText) findViewById(R.id.input_phone);
		codeInput = (EditText) findViewById(R.id.input_code);
		passwordInput = (EditText) findViewById(R.id.reg_input_pwd);
		
		getCodeButton = (Button) findViewById(R.id.button_getcode);
		nextButton = (Button) findViewById(R.id.button_next);
		contactServiceView = (ViewGroup) findViewById(R.id.reg_contact_service);
		forgetEmailView = (ViewGroup) findViewById(R.id.reg_forget_pwd_for_email);
		
		// Both contact views share one listener, which branches on the clicked view's id.
		nextButton.setOnClickListener(nextListener);
		getCodeButton.setOnClickListener(getCodeListener);
		iconShow.setOnClickListener(passwordToggleListener);
		contactServiceView.setOnClickListener(contactClickListener);
		forgetEmailView.setOnClickListener(contactClickListener);
		
		// All three fields share one watcher, so an edit in any of them re-evaluates whether
		// "next" is enabled.
		phoneInput.addTextChangedListener(textWatcher);
		codeInput.addTextChangedListener(textWatcher);
		passwordInput.addTextChangedListener(textWatcher);
		
        // 设置验证码的Icon
        DialogClickListeners.setupFocusIcon(codeInput, iconVerifyCode,
                R.drawable.reg_yzm_no_enter, R.drawable.reg_yzm_enter, R.drawable.reg_yzm_finish);
        // 设置手机号的Icon
        DialogClickListeners.setupFocusIcon(phoneInput, iconPhone, R.drawable.reg_phone_no_enter,
                R.drawable.reg_phone_enter, R.drawable.reg_phone_finish);
        // 设置密码的Icon
        DialogClickListeners.setupFocusIcon(passwordInput, iconPassword,
                R.drawable.reg_pwd_no_enter, R.drawable.reg_pwd_enter, R.drawable.reg_pwd_finish);
        // 设置验证码的清除按钮
        DialogClickListeners.setupClearButton(codeInput, iconClear, new TextWatcher[0]);
        
		// The observer uses mHandler, so onChange is delivered through that handler;
		// notifyForDescendants is true, so changes under any SMS sub-URI trigger it.
		smsObserver = new SmsObserver(mHandler, this);
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, smsObserver);
		// Starts disabled because all fields are empty; updateNextButtonState enables it later.
		nextButton.setEnabled(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(smsObserver);

	}
	
	private final TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// onTextChanged also fires for programmatic setText calls, such as the SMS autofill
			// and the trimming writes in submitPasswordReset.
			updateNextButtonState();
		}
		
	};


	/**
	 * Passes the trimmed code, phone and password to StringUtils.isNotEmpty together, so "next" is
	 * enabled only when that check accepts all three; whitespace-only input counts as empty after
	 * trim.
	 */
	private void updateNextButtonState() {
		
		code = codeInput.getText().toString().trim();
		phone = phoneInput.getText().toString().trim();
		password = passwordInput.getText().toString().trim();
		
		nextButton.setEnabled(StringUtils.isNotEmpty(code, phone,
				password));
		
	}

	/**
	 * Disables the get-code button and shows the seconds left. The first tick runs after 1.5 s and
	 * each later tick after 1 s. From 30, the value reaches 0 on the 30th tick, about 30.5 s
	 * later, and the button is enabled again with its normal label. If the activity is finishing,
	 * the countdown stops reposting.
	 */
	private void startCountdown() {
		countdownSeconds = 30;
		getCodeButton.setEnabled(false);
		getCodeButton.setText(getString(R.string.text_reg_get_active_code_with_seconds, countdownSeconds));
		getCodeButton.setTextColor(getResources().getColor(R.color.gray));
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				countdownSeconds--;
				if (countdownSeconds > 0 && !isFinishing()) {
					getCodeButton.setEnabled(false);
					getCodeButton.setText(getString(R.string.text_reg_get_active_code_with_seconds, countdownSeconds));
					getCodeButton.setTextColor(getResources()
							.getColor(R.color.gray));
					mHandler.postDelayed(this, 1000L);
				}

				if (countdownSeconds <= 0) {
					getCodeButton.setEnabled(true);
					getCodeButton.setText(R.string.text_get_validate_code);
					getCodeButton.setTextColor(getResources().getColor(
							R.color.trend_name_color));
				}
			}

		}, 1500L);
	}

	/**
	 * Trims the phone and writes it back, then shows the field's hint as a toast if the phone is
	 * empty or fails TextValidator.isPhoneNumber. Otherwise it sends the request and increments
	 * requestCount.
	 */
	private final void requestVerificationCode() {

		phone = phoneInput.getText().toString().trim();
		phoneInput.setText(phone);

		if (StringUtils.isEmpty(phone)) {
			Toast toast = Toast.makeText(this, phoneInput.getHint(),
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

		else if (!TextValidator.isPhoneNumber(phone)) {
			Toast toast = Toast.makeText(this, phoneInput.getHint(),
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

		else {

			JsonCallback callback = new JsonCallback() {

				String message;
				int result;

				// Reads "back" from the "Result" object, defaulting to -10. That value matches no
				// case below, so message stays null and nothing is shown.
				final void parseResult(JSONObject json) throws JSONException {

					json = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);

					result = JSONUtils.getInt(json, "back", -10);

				}

				public void handleResponse(JSONObject json,
						ServiceCallback.ResponseInfo response) throws Exception {

					// The progress dialog is dismissed before any check, so it closes even when
					// the response is not ok or not successful.
					getActivityHelper().dismissProgressDialog();

					if (response.ok) {

						if (response.success) {

							parseResult(json);

							switch (result) {

							case -1:
								message = getString(R.string.text_reg_account_no_register);
								break;
							case 0:
								message = getString(R.string.text_get_code_fail);
								break;
							case 1:
								message = getString(R.string.text_reg_sent_ok_and_check_you_message);
								break;
							case 2:
								message = getString(R.string.text_get_code_once_a_day_2);
								break;
							}

							// Only results -1 through 2 set a message, so other values end
							// silently.
							if (StringUtils.isNotEmpty(message)) {
								runOnUiThread(showResult);
							}
						}

					}
				}

				// A result of 1 means the code was sent, so the countdown starts. A result of 0
				// uses showMessage; every other result gets a dismissible dialog.
				final Runnable showResult = new Runnable() {
					public void run() {

						if (result == 1) {
							startCountdown();
						}

						if (result == 0) {
							getActivityHelper().showMessage(message);
						} else {
							new MessageDialogBuilder(getMainActivity()).message(
									message).positiveButton(R.string.text_know_less,
									DialogClickListeners.DISMISS).cancelable(true)
									.show();
						}

					}
				};

				@Override
				public void onStart() {
					getActivityHelper().showProgressDialog(R.string.text_sending);
				}

				@Override
				public void onError(Exception error) {

					getActivityHelper().handleError(error);
				}

				@Override
				public void onFinish(Object response, ServiceCallback.ResponseInfo info)
						throws Exception {
					handleResponse((JSONObject) response, info);
				}

			};

			AnalyticsTracker.trackEvent(this, "GetVerificationCode");

			// 获取验证码
			getAppService().getVerificationCode(phone, callback);

			// Counts only requests that passed validation and were dispatched.
			requestCount++;
		}

	}

	/**
	 * Trims and writes back all three fields; each setText retriggers the watcher. It then checks,
	 * in order, phone, code, password and a minimum length of 6 (for example, "abc12" with 5
	 * characters is rejected). It stops at the first failure with that field's hint as a toast.
	 * Unlike requestVerificationCode, it does not run the phone-format check.
	 */
	private final void submitPasswordReset() {

		phone = phoneInput.getText().toString().trim();
		phoneInput.setText(phone);

		code = codeInput.getText().toString().trim();
		codeInput.setText(code);

		password = passwordInput.getText().toString().trim();
		passwordInput.setText(password);

		if (StringUtils.isEmpty(phone)) {
			Toast toast = Toast.makeText(this, phoneInput.getHint(),
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}

		if (StringUtils.isEmpty(code)) {
			Toast toast = Toast.makeText(this, codeInput.getHint(),
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}

		if (StringUtils.isEmpty(password)) {
			Toast toast = Toast.makeText(this, passwordInput.getHint(),
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}

		if (password.length() < 6) {

			Toast toast = Toast.makeText(this, passwordInput.getHint(),
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}

		JsonCallback callback = new JsonCallback() {

			String message;
			int result;

			final void parseResult(JSONObject json) throws JSONException {

				json = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);

				result = JSONUtils.getInt(json, "back", -10);

			}

			public void handleResponse(JSONObject json, ServiceCallback.ResponseInfo response)
					throws Exception {

				// As in the code request, the dialog closes before any outcome is handled.
				getActivityHelper().dismissProgressDialog();

				if (response.ok) {
					if (response.success) {

						parseResult(json);

						// -10 from parseResult and any value outside -1 to 3 leave message null,
						// so nothing is shown.
						switch (result) {

						case -1:
							message = getString(R.string.text_reg_account_no_register);
							break;
						case 0:
							message = getString(R.string.text_reset_password_fail);
							break;
						case 1:
							message = getString(R.string.text_reg_pwd_update_success);
							break;
						case 2:
							message = getString(R.string.text_reg_verify_code_input_miss);
							break;
						case 3:
							message = getString(R.string.text_check_validate_code_upper_limit);
							break;

						}

						if (StringUtils.isNotEmpty(message)) {
							runOnUiThread(showResult);
						}

					}

				}

			}

			// Always toasts the message; only a result of 1 (password updated) closes the screen,
			// without setting a result.
			final Runnable showResult = new Runnable() {
				public void run() {

					Toast toast = Toast.makeText(ForgetPasswordActivity.this,
							message, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

					if (result == 1) {
						finish();
					}

				}
			};

			@Override
			public void onStart() {
				getActivityHelper().showProgressDialog(R.string.text_sending);
			}

			@Override
			public void onError(Exception error) {

				getActivityHelper().handleError(error);

			}

			@Override
			public void onFinish(Object response, ServiceCallback.ResponseInfo info)
					throws Exception {
				handleResponse((JSONObject) response, info);
			}

		};

		AnalyticsTracker.trackEvent(this, "RetrievePassword");
		
		getAppService().retrievePassword(code, phone, password, callback);

	}

	class SmsObserver extends ContentObserver {
		/**
		 * The context argument is not used; only the handler is passed to ContentObserver.
		 */
		public SmsObserver(Handler handler, Context context) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			String smsBody = null;
			ContentResolver contentResolver = getContentResolver();
			// The query runs with no selection and no sort order, and only the first row's body is
			// read.
			synchronized (this) {
				Cursor cursor = null;
				try {
					cursor = contentResolver.query(Uri
							.parse("content://sms/inbox"), null, null,
							new String[] {}, null);
					if (cursor.moveToFirst()) {
						smsBody = cursor.getString(cursor
								.getColumnIndex("body"));
					}
				} catch (Exception e) {
					// Query failures are only printed, so smsBody stays null and autofill is
					// skipped.
					e.printStackTrace();
				} finally {
					try {
						if (cursor != null && !cursor.isClosed()) {
							cursor.close();
						}
					} catch (Exception e2) {

					}
				}
			}
			// 从最新短信中取出4位验证码并填入
			if (StringUtils.isNotEmpty(smsBody) && smsBody.contains("示例应用")
					&& smsBody.contains("验证码")) {

				// Takes the first run of four digits; for a body containing "123456" it fills in
				// "1234". The body must also contain both literal marker strings checked above.
				Pattern p = Pattern.compile("\\d{4}");
				Matcher m = p.matcher(smsBody);
				if (m.find()) {
					String codeString = m.group();

					if (StringUtils.isNotEmpty(codeString)) {
						// Setting the text triggers textWatcher, so the "next" button state
						// updates as if the user had typed the code.
						codeInput.setText(codeString);
					}
				}
			}
		}
	}

	private final View.OnClickListener getCodeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// After two dispatched requests on this screen, further clicks offer a
			// customer-service call instead of sending another code.
			if (requestCount >= 2) {
				MessageDialogBuilder builder = new MessageDialogBuilder(
						ForgetPasswordActivity.this);
				builder.message(
						getString(R.string.text_reg_un_get_validate_code_call_customer_service));
				builder.positiveButton(R.string.text_reg_call,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										getActivityHelper()
												.callPhone(
														getString(R.string.text_customer_service_phone_number));
									}
								});
				builder.negativeButton(R.string.text_cancel,
								DialogClickListeners.DISMISS);
				// Outside touches do not dismiss this dialog; it closes only through its buttons
				// or the back key.
				builder.setCanceledOnTouchOutside(false);
				builder.show();
			} else {
				requestVerificationCode();
			}
			NBSEventTraceEngine.onClickEventExit();

		}
	};

	private final View.OnClickListener nextListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			NBSEventTraceEngine.onClickEventEnter(view, this);
			submitPasswordReset();
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	private final View.OnClickListener passwordToggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			NBSEventTraceEngine.onClickEventEnter(view, this);
			// Switches between the visible-password and the masked input type and swaps the eye
			// icon to match.
			passwordVisible = !passwordVisible;
			if (passwordVisible) {
				iconShow.setImageResource(R.drawable.reg_pwd_visible);
				passwordInput
						.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				iconShow.setImageResource(R.drawable.reg_pwd_gone);
				passwordInput
						.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}

			// Changing the input type can move the caret, so when the field has focus it is put
			// back after the last character.
			if (passwordInput.hasFocus()) {

				passwordInput.setSelection(passwordInput.getText().toString()
						.length());

			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	
	private final View.OnClickListener contactClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            // contactServiceView opens the same call dialog as getCodeListener after the request
            // limit; forgetEmailView opens the email reset screen, and onActivityResult handles
            // its result under request code 237.
            switch (view.getId()) {
            case R.id.reg_contact_service:
                MessageDialogBuilder builder = new MessageDialogBuilder(ForgetPasswordActivity.this);
                builder.message(getString(R.string.text_reg_un_get_validate_code_call_customer_service));
                builder.positiveButton(R.string.text_reg_call, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                getActivityHelper().callPhone(getString(R.string.text_customer_service_phone_number));
                            }
                        });
                builder.negativeButton(R.string.text_cancel, DialogClickListeners.DISMISS);
                builder.setCanceledOnTouchOutside(false);
                builder.show();
                break;
                
            case R.id.reg_forget_pwd_for_email:
                Intent intent = new Intent(ForgetPasswordActivity.this, ForgetPasswordForEmailActivity.class);
                startActivityForResult(intent, 237);
                break;
            }
            NBSEventTraceEngine.onClickEventExit();
        }
	};
}
