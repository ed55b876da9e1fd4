/*
 * Phone-number verification screen: it gets a verification code for the number passed in the
 * launching intent, then sends the code the user typed to bind the phone. It shows a hint toast
 * and starts a 30-second countdown on the get-code button as soon as it is created. The countdown
 * runs again after each successful code request. Network replies come back through JsonCallback
 * objects, which dismiss the loading indicator and post their dialogs or countdown through
 * mHandler. Every exit path, whether back key, back button or successful bind, finishes with
 * RESULT_OK.
 */
package com.quadavik.app.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.TextValidator;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.json.JSONObject;

/***********************************************************************************
 * 手机号码验证
 *
 */
@NBSInstrumented
public class MePhoneValidationActivity extends AbstractBaseActivity implements
		OnClickListener {

	/**
	 * Read once in onCreate from the "extra_Content" intent extra. It may be null, which
	 * requestValidateCode rejects.
	 */
	private String phoneNumber;

	private EditText codeInput;
	private Button okButton;
	private Button getCodeButton;
	/**
	 * Counts get-code taps across the activity's life. It is never reset, even after a successful
	 * send.
	 */
	private int getCodeClickCount = 0;

	/** 倒计时秒数 */
	int countdownSeconds = 30;

	/**
	 * The countdown only starts while this is non-empty, so it must be set before
	 * countdownRunnable is posted.
	 */
	String hintText;

	/**
	 * The activity itself is registered on no view here; the real buttons use buttonClickListener,
	 * so this switch handles no ids.
	 */
	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {

		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	private final OnClickListener buttonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			switch (v.getId()) {
			case R.id.button_ok:
				bindPhone();
				break;
			case R.id.button_getcode:
				// The first two taps (count 0 and 1) request a code. The third and later taps
				// (count 2 and up) only offer a call to customer service.
				if(getCodeClickCount >= 2) {
					//已点击2次及以上，提示拨打客服电话
					MessageDialogBuilder builder = new MessageDialogBuilder(
							getMainActivity());
					builder.setMessage(getString(R.string.text_reg_un_get_validate_code_call_customer_service));
					builder.setPositiveButton(R.string.text_reg_call, new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {
		                    	getActivityHelper().callPhone(getString(R.string.text_customer_service_phone_number));
		                    }
		                });
					builder.setNegativeButton(R.string.text_cancel, DialogClickListeners.DEFAULT_LISTENER);
					builder.setCancelable(false).show();
				} else {
					//未达到两次
					requestValidateCode();
				}
				// Incremented on both branches, so declined dialog taps still count.
				getCodeClickCount++;

				break;

			default:
				break;
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	/***************************************************************************
	 * 绑定
	 */
	private final void bindPhone() {
		// Trimmed, so input made only of spaces counts as empty and never reaches the service.
		String code = codeInput.getText().toString().trim();

		if (StringUtils.isEmpty(code)) {
			MessageDialogBuilder builder = new MessageDialogBuilder(
					getMainActivity());
			builder.setMessage(R.string.text_bind_send_fail_pass);
			builder.setPositiveButton(R.string.text_ok, DialogClickListeners.DEFAULT_LISTENER);
			builder.setAutoDismiss(true);
			builder.show();
		} else {
			JsonCallback serviceCallback = new JsonCallback() {
				public void onSuccess(JSONObject response,
						ServiceCallback.ResponseInfo info) throws Exception {
					// A reply without "Result" falls back to an empty object. messageCode is then
					// -1, which takes the failure branch.
					JSONObject result = JSONUtils.getJSONObject(response,
							"Result", JSONUtils.EMPTY_JSONOBJECT);

					int messageCode = JSONUtils.getInt(result, "messageCode",
							-1);
					getActivityHelper().dismissLoading();
					// Only messageCode 2 counts as a successful bind; any other value, including
					// the -1 default, shows the failure dialog.
					if (messageCode == 2) {

						// The user info is refreshed with no callback, so nothing waits for it
						// before the success dialog appears.
						getAppService().refreshUserInfo((ServiceCallback) null);

						mHandler.post(new Runnable() {

							@Override
							public void run() {
								MessageDialogBuilder builder = new MessageDialogBuilder(
										getMainActivity());
								builder.setMessage(R.string.text_bind_successful);
								builder.setPositiveButton(R.string.text_ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													final DialogInterface dialog,
													final int which) {
												// The result is set only when the user confirms the
												// non-cancelable success dialog, just before the
												// screen closes.
												setResult(RESULT_OK);
												finish();
											}
										});
								builder.setAutoDismiss(true).setCancelable(false).show();
							}

						});

					} else {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								MessageDialogBuilder builder = new MessageDialogBuilder(
										getMainActivity());
								builder.setMessage(R.string.text_bind_failure);
								builder.setPositiveButton(R.string.text_ok,
										DialogClickListeners.DEFAULT_LISTENER);
								builder.setAutoDismiss(true);
								builder.show();
							}
						});
					}
				}

				@Override
				public void onStart() {
					getActivityHelper().showLoadingMessage(R.string.text_activating);
				}

				@Override
				public void onError(Exception error) {
					getActivityHelper().handleException(error);
				}

				@Override
				public void onFinish(Object response,
						ServiceCallback.ResponseInfo info) throws Exception {
					// Casts the raw response to JSONObject and reuses the onSuccess handling.
					onSuccess((JSONObject) response, info);
				}
			};
			// onStart shows the activating message, and onSuccess dismisses it.
			getAppService().bindMobilePhone(phoneNumber, code, serviceCallback);
		}
	}

	private void requestValidateCode() {
		// Guards against a missing extra and malformed numbers before any network call. Either
		// case shows an error dialog instead.
		if (!StringUtils.isEmpty(phoneNumber)
				&& TextValidator.isPhoneNumber(phoneNumber)) {
			getActivityHelper().showLoading();
			// Reset before the request so that a later successful send restarts the countdown from
			// a full 30 seconds rather than from where the last run stopped.
			countdownSeconds = 30;

			getAppService().sendValidateCode(1, phoneNumber, 3,
					new JsonCallback() {
						public void onSuccess(JSONObject response,
								ServiceCallback.ResponseInfo info) throws Exception {

							JSONObject result = JSONUtils.getJSONObject(
									response, "Result", JSONUtils.EMPTY_JSONOBJECT);

							int messageCode = JSONUtils.getInt(result,
									"messageCode", -1);
							getActivityHelper().dismissLoading();
							// On messageCode 2 the countdown is started through the handler, which
							// also shows the hint toast again. Any other code shows a plain
							// failure alert.
							if (messageCode == 2) {
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										
										//验证码发送成功，开始倒计时
										mHandler.post(countdownRunnable);
									}
								});
							} else {
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										new AlertDialog.Builder(
												getMainActivity())
												.setMessage(
														R.string.text_bind_send_fail)
												.setPositiveButton(
														R.string.text_ok,
														DialogClickListeners.DEFAULT_LISTENER)
												.show();
									}
								});
							}
						}

						@Override
						public void onError(Exception error) {
							getActivityHelper().handleException(error);
						}

						@Override
						public void onFinish(Object response,
								ServiceCallback.ResponseInfo info) throws Exception {
							// Like the bind callback, this forwards the finished response to
							// onSuccess as a JSONObject.
							onSuccess((JSONObject) response, info);
						}
					});
		} else {
			MessageDialogBuilder builder = new MessageDialogBuilder(this);
			builder.setMessage(R.string.error_must_enter_the_correct_mobile)
					.setPositiveButton(R.string.text_ok, DialogClickListeners.DEFAULT_LISTENER).setAutoDismiss(true).show();
		}
	}

	/**
	 * Shows the hint toast, disables the get-code button and labels it with the current seconds.
	 * It then schedules a one-second tick chain. Each tick decrements the counter. Starting from
	 * 30, the label reads 30 at once, 29 after one second, and so on. After 30 seconds it reaches
	 * 0, and the button is re-enabled with the resend text.
	 */
	Runnable countdownRunnable = new Runnable() {

		@Override
		public void run() {
			if (StringUtils.isNotEmpty(hintText)) {
				Toast toast = Toast.makeText(getMainActivity(), hintText,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				getCodeButton.setEnabled(false);
				getCodeButton.setText(getString(
						R.string.text_validation_phone_get_active_code_with_seconds,
						countdownSeconds));
				getCodeButton
						.setTextColor(getResources().getColor(R.color.gray));

				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						countdownSeconds--;
						getCodeButton.setEnabled(false);
						getCodeButton
								.setText(getString(
										R.string.text_validation_phone_get_active_code_with_seconds,
										countdownSeconds));
						getCodeButton.setTextColor(getResources().getColor(
								R.color.gray));

						// Checked after the label update, so the label briefly gets the 0 value
						// before it is replaced by the resend text.
						if (countdownSeconds <= 0) {
							getCodeButton.setEnabled(true);
							getCodeButton.setText(R.string.text_reg_resent);
							getCodeButton.setTextColor(getResources().getColor(
									R.color.text_dark_color));
						}

						// Stops rescheduling once the count is used up, or when the activity is
						// finishing, so no ticks keep touching the button after close.
						if (countdownSeconds > 0 && !isFinishing()) {
							mHandler.postDelayed(this, 1000);
						}
					}
				}, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.me_phone_validation_activity);
		super.onCreate(savedInstanceState);

		// Read before the countdown is posted; the countdown itself does not use the number.
		phoneNumber = getIntent().getStringExtra("extra_Content");

		this.initViews();

		// Set before posting so that countdownRunnable's non-empty check passes and the first
		// countdown runs on entry, before any code was requested here.
		hintText = getString(R.string.text_checkyou_mobile_to_active_you_account);
		mHandler.post(countdownRunnable);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	/** 初始化界面UI视图 */
	public void initViews() {
		// Configures the shared navigation bar: title, left side visible, right side hidden, and
		// the back button wired to backClickListener.
		getNavigationBarHelper().titleView.setText(R.string.text_validation_phone_title);
		getNavigationBarHelper().resetViews();
		getNavigationBarHelper().backButton
				.setOnClickListener(backClickListener);
		getNavigationBarHelper().leftView.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightView.setVisibility(View.GONE);

		// 确定
		this.okButton = (Button) findViewById(R.id.button_ok);
		this.getCodeButton = (Button) findViewById(R.id.button_getcode);
		this.codeInput = (EditText) findViewById(R.id.input_code);

		// Both buttons share one listener that dispatches on view id.
		this.okButton.setOnClickListener(buttonClickListener);
		this.getCodeButton.setOnClickListener(buttonClickListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Consumes the back key, returns RESULT_OK and finishes, the same as the navigation back
		// button. The caller therefore gets RESULT_OK even when no phone was bound.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			setResult(RESULT_OK);
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/***************************************************************************
	 * 返回按钮点击事件
	 */
	public final OnClickListener backClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// Also reports RESULT_OK without checking whether binding happened.
			setResult(RESULT_OK);
			finish();
			NBSEventTraceEngine.onClickEventExit();
		}
	};

}
