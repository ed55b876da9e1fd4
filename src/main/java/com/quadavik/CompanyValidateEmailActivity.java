/*
 * Shows the email-check step of company verification: a tip naming the submitted email, a button
 * that opens that mailbox's web page in an in-app browser, and a next button that asks the app
 * service for the application's state. Verified state 2 opens the contacts list with request 218,
 * and states 1 and 3 show a completion dialog. Both paths end by returning RESULT_OK, which the
 * calling screen treats as the whole flow being done. Back and cancel log an analytics event and
 * close without a result.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import org.json.JSONObject;

/**
 * 邮箱验证提示
 */
public class CompanyValidateEmailActivity extends AbstractBaseActivity {
	/**
	 * Set once from the extra_email intent extra; it drives both the tip text and the mailbox
	 * address.
	 */
	private String email;
	
	private TextView tipsTextView;
	private Button openMailButton;
	private Button nextButton;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Logged on key release only, so one back press counts once; back handling itself is left
		// to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			AnalyticsTracker.onEvent(this, "CertificationMailCancel");
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// RESULT_OK from the contacts list is passed up so the calling screen, waiting on request
		// 509, also closes.
		if (requestCode == 218) {
			if(resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.company_request_validate_email);
		super.onCreate(savedInstanceState);
		
		tipsTextView = (TextView) findViewById(R.id.text_tips);
		openMailButton = (Button)findViewById(R.id.button_open_mail);
		nextButton = (Button)findViewById(R.id.button_next);
		
		// initial property's value
		email = getIntent().getStringExtra("extra_email");
		
		// The email is substituted into the tip string's format argument.
		tipsTextView.setText(
				getString(R.string.text_request_my_company_validate_email_tips,
						email));
		openMailButton.setOnClickListener(openMailClickListener);
		nextButton.setOnClickListener(nextClickListener);
		
		// Initial NavigationBar
		getNavigationBarHelper().titleView.setText(R.string.text_email_validate);
		getNavigationBarHelper().initNavigationBar();
		
		// Set Cancel button
		getNavigationBarHelper().leftButton.setOnClickListener(cancelClickListener);
		getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
	}
	
	final View.OnClickListener openMailClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// With no email, the button does nothing.
			if(StringUtils.isNotEmpty(email)) {
				// The host is mail. plus the text after the last '@', so a@d gives mail.d; without
				// an '@', lastIndexOf returns -1, so the whole email follows the prefix.
				String address = "http://mail." + email.substring(email.lastIndexOf('@')+1);
				// Two domains are mapped to fixed addresses instead of the derived host.
				if(email.endsWith("@gmail.com")) {
					address = "http://mail.google.com";
				}
				if(email.endsWith("@hotmail.com")) {
					address = "http://www.hotmail.com";
				}
				
				// Opens in the app's web activity with zoom enabled; startActivity is used without
				// a request code because nothing is read back.
				Intent intent = new Intent(getMainActivity(), WebContentHasAddressBarActivity.class);
				intent.putExtra("extra_labelTitle", getString(R.string.text_email_validate));
				intent.putExtra("extra_support_zoom", Boolean.TRUE);
				intent.putExtra("extra_url", address);
				startActivity(intent);
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	
	final View.OnClickListener nextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// Shown before the request and dismissed as the first step of handleResponse, whatever
			// the state.
			getActivityHelper().showLoadingDialog();
			getAppService().getCompanyValidateApplyInfo(new JsonCallback() {
				public void handleResponse(JSONObject response, ServiceCallback.ResponseInfo responseContext) throws Exception {
					getActivityHelper().dismissProgressDialog();
					JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
					final JSONObject data = JSONUtils.getJSONObject(result, "applyInfo", JSONUtils.EMPTY_JSONOBJECT);
					// An empty applyInfo, or a verified value outside 0 to 3, leaves the screen as
					// is with no message.
					if (JSONUtils.isNotEmpty(data)) {
						final int applyId = JSONUtils.getInt(data, "id", -1);
						int verified = JSONUtils.getInt(data, "verified", -1);
						if (!isFinishing()) {
							switch (verified) {
							// State 2: the email is confirmed, so the contacts list opens for this
							// application id.
							case 2:
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										Intent intent = new Intent(getMainActivity(), CompanyLocalContactsListActivity.class);
										intent.putExtra("extra_applyId", applyId);
										startActivityForResult(intent, 218);
									}
								});
								break;
							// State 0: the email is not confirmed yet; the user stays here to
							// check the mailbox and tap next again.
							case 0:
								// 邮箱尚未验证
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										new AlertDialog.Builder(getMainActivity())
										.setMessage(R.string.text_company_email_unvalidate_please_check_it)
										.setPositiveButton(R.string.text_ok, DialogClickListeners.DISMISS_LISTENER)
										.show().setCanceledOnTouchOutside(false);
									}
								});
								break;
							// States 3 and 1 both count as finished here, unlike the first step,
							// where state 1 opens this screen; confirming returns RESULT_OK.
							case 3:
							case 1:
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										new AlertDialog.Builder(getMainActivity())
										.setMessage(R.string.text_company_validate_completed_and_thanks)
										.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												setResult(RESULT_OK);
												finish();
											}
										}).show().setCanceledOnTouchOutside(false);
									}
								});
								break;
							}
						}
						
					}
				}
				
				@Override
				public void onError(Exception e) {
					// Failures go to the shared helper instead of handleResponse.
					getActivityHelper().handleException(e);
				}

				@Override
				public void onFinish(Object result, ServiceCallback.ResponseInfo responseContext) throws Exception {
					handleResponse((JSONObject) result, responseContext);
				}
				
			});
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	
	private final View.OnClickListener cancelClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// Logs the same event as the back key, then closes without a result, so the calling
			// screen stays open.
			AnalyticsTracker.onEvent(CompanyValidateEmailActivity.this, "CertificationMailCancel");
			// close current page
			finish();
			NBSEventTraceEngine.onClickEventExit();
		}
	};
}
