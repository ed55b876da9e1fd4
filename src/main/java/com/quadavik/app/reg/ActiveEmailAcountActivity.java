/*
 * Screen shown after an email registration. It displays the account email and offers three
 * actions: check whether the account is active, resend the activation email, or open the mailbox.
 * A resend shows a progress dialog and calls the app service. On success it shows a toast and
 * disables the resend button through a 30-second countdown driven by mHandler. From the third
 * resend tap onward, a dialog offering a call to customer service appears instead of the resend. A
 * single click listener handles every button by view id.
 */
package com.quadavik.app.reg;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.R;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import org.json.JSONObject;

/**
 * 邮箱账户注册
 */
public final class ActiveEmailAcountActivity extends AbstractBaseActivity {
	/**
	 * Points to the most recently created instance; onDestroy sets it back to null.
	 */
	public static AbstractBaseActivity activeInstance;

	private Button okButton, resentButton, openMailButton;
	private TextView tipsTextView;
	private String accountEmail;
	/**
	 * Counts resend taps, including taps that open the service dialog. Values 0 and 1 send the
	 * email; 2 and above show the dialog.
	 */
	private int resentCount = 0;

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it exists when the base class's onCreate
		// runs.
		super.setContentView(R.layout.reg_active_email_account);
		super.onCreate(savedInstanceState);

		activeInstance = this;

		okButton = (Button) findViewById(R.id.button_ok);
		resentButton = (Button) findViewById(R.id.button_resent);
		openMailButton = (Button) findViewById(R.id.button_open_mail);
		tipsTextView = (TextView) findViewById(R.id.text_tips);

		okButton.setOnClickListener(clickListener);
		resentButton.setOnClickListener(clickListener);
		openMailButton.setOnClickListener(clickListener);

		// The current user's account is used as the email for verifying, resending and opening
		// mail.
		accountEmail = getCurrentUser().account;
		tipsTextView.setText(getString(R.string.text_reg_active_you_account_email_check, accountEmail));

		AnalyticsTracker.onEvent(this, "BeginActive");

		getNavigationBarHelper().barLayout.setBackgroundResource(R.color.white);
		getNavigationBarHelper().titleView.setText(R.string.text_reg_validate_and_register);
		getNavigationBarHelper().titleView.setTextColor(getResources().getColor(R.color.trend_name_color));

		// The left button is hidden and the left text shown instead; its click reaches the
		// nav_left_text case of clickListener.
		getNavigationBarHelper().leftButton.setVisibility(View.INVISIBLE);
		getNavigationBarHelper().showLeftText();
		getNavigationBarHelper().leftTextView.setOnClickListener(clickListener);
	}

	final private void verifyAccount() {
		// Sends the stored email and the current user's password; ActiveAccountCallback handles
		// the result.
		getAppService().checkAccountActive(accountEmail, getCurrentUser().password,
				new ActiveAccountCallback(this, accountEmail, getCurrentUser().password));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activeInstance = null;
	}

	final private void resendActiveEmail() {
		JsonCallback jsonCallback = new JsonCallback() {

			// The countdown state lives in each new callback, so every resend starts again from
			// 30.
			int countdownSeconds = 30;
			String message;
			Runnable countdownRunnable = new Runnable() {

				@Override
				public void run() {

					// With no message, nothing happens: no toast and no countdown. onSendSuccess
					// sets message before posting this runnable, so the countdown only follows a
					// successful send.
					if (StringUtils.isNotEmpty(message)) {
						Toast toast = Toast.makeText(getMainActivity(), message, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						return;
					}

					resentButton.setEnabled(false);
					resentButton.setText(getString(R.string.text_reg_get_active_mail_with_seconds, countdownSeconds));
					resentButton.setTextColor(getResources().getColor(R.color.gray));

					// First tick after 1 s: 30 becomes 29. Each tick reposts itself every 1000 ms
					// while the count is above 0 and the activity is not finishing. At 0 the
					// button is re-enabled with its normal text, so it stays disabled for about 30
					// seconds.
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							countdownSeconds--;
							resentButton.setEnabled(false);
							resentButton.setText(getString(R.string.text_reg_get_active_mail_with_seconds,
									countdownSeconds));
							resentButton.setTextColor(getResources().getColor(R.color.gray));

							if (countdownSeconds <= 0) {
								resentButton.setEnabled(true);
								resentButton.setText(R.string.text_reg_resent);
								resentButton.setTextColor(getResources().getColor(R.color.text_dark_color));
							}

							if (countdownSeconds > 0 && false == isFinishing()) {
								mHandler.postDelayed(this, 1000);
							}
						}
					}, 1000);
				}
			};

			public void onSendSuccess(JSONObject jsonObject, ServiceCallback.ResponseInfo responseInfo) throws Exception {
				getActivityHelper().dismissProgressDialog();
				message = getString(R.string.text_checkyou_email_to_active_you_account);
				mHandler.post(countdownRunnable);
			}

			@Override
			public void onError(Exception error) {
				getActivityHelper().handleException(error);
			}

			@Override
			public void onFinish(Object obj, ServiceCallback.ResponseInfo responseInfo) throws Exception {
				// onFinish casts the result to JSONObject and handles it as a success.
				onSendSuccess((JSONObject) obj, responseInfo);
			}
		};

		// The progress dialog is shown before the request, and onSendSuccess dismisses it.
		getActivityHelper().showProgressDialog(R.string.text_sending);
		getAppService().sendActiveEmail(accountEmail, jsonCallback);
	}

	private final View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
			switch (v.getId()) {
			case R.id.button_ok:
				verifyAccount();
				break;
			case R.id.button_resent:
				// Example: the first tap (count 0) resends and the count becomes 1; the second
				// resends and it becomes 2; the third shows the dialog and it becomes 3.
				if (resentCount >= 2) {
					// 如果两次都获取不到验证码，就给客服打电话
					MessageDialogBuilder dialogBuilder = new MessageDialogBuilder(ActiveEmailAcountActivity.this);
					dialogBuilder.setMessage(getString(R.string.text_reg_un_get_validate_code_call_customer_service));
					dialogBuilder.setPositiveButton(R.string.text_reg_call, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							getActivityHelper().callPhone(getString(R.string.text_customer_service_phone_number));
						}
					});
					dialogBuilder.setNegativeButton(R.string.text_cancel, DialogClickListeners.DISMISS);
					dialogBuilder.setCancelable(false).show();
				} else {
					resendActiveEmail();
				}

				resentCount++;
				break;
			case R.id.button_open_mail:
				getActivityHelper().openEmail(accountEmail);
				break;

			case R.id.nav_left_text:
				// Returns RESULT_OK to the caller before finishing.
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}

            NBSEventTraceEngine.onClickEventExit();
		}
	};
}
