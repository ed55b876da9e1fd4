/*
 * Confirms that a reset email was sent to the current user's account address and offers two
 * actions. The address comes from getCurrentUser().account, which ForgetPasswordForEmailActivity
 * saves just before starting this screen. The OK button opens an email client for that address and
 * finishes with RESULT_OK, which also closes the calling screen; the back button also finishes
 * with RESULT_OK. Resend repeats the same verification-code request and maps the server's "back"
 * code to a toast. Unlike the first screen, it stays here whatever the code is.
 */
package com.quadavik.app.reg;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordForEmailSuccessActivity extends AbstractBaseActivity {
	
	/**
	 * Read once in onCreate and reused both for the email client and for any resend.
	 */
	private String email;
	
	private Button okButton, resendButton;
	private TextView tipsText;
	
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// One listener serves both buttons and dispatches on the view id.
			switch(v.getId()){
				case R.id.button_ok: {
					getActivityHelper().openEmailClient(email);
					
					// RESULT_OK makes ForgetPasswordForEmailActivity finish as well when it
					// receives request code 237.
					setResult(Activity.RESULT_OK);
					finish();
				} break;
				case R.id.button_resent: {
					resendVerificationCode();
				} break;
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.reg_forget_password_for_email_success);
		super.onCreate(savedInstanceState);
		
		getNavigationBarHelper().navigationBar.setBackgroundResource(R.color.white);
		getNavigationBarHelper().titleView.setText(R.string.text_get_lost_password);
		getNavigationBarHelper().titleView.setTextColor(getResources().getColor(R.color.trend_name_color));
		getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
		
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				setResult(Activity.RESULT_OK);
				finish();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		
		resendButton = (Button) findViewById(R.id.button_resent);
		okButton = (Button) findViewById(R.id.button_ok);
		tipsText = (TextView) findViewById(R.id.text_tips);
		
		email = getCurrentUser().account;
		
		// The format string takes the address as its argument, so the tip names the mailbox the
		// code went to.
		tipsText.setText(getString(R.string.text_reg_active_you_account_email_check, email));
		
		resendButton.setOnClickListener(clickListener);
		okButton.setOnClickListener(clickListener);
	}
	
	private final void resendVerificationCode(){
		JsonCallback callback = new JsonCallback() {
			// Remains null for any code other than 0, -1, 1 and 2, and a null message suppresses
			// the toast.
			String message;
			int resultCode;
			final Runnable showMessageTask = new Runnable() {
				@Override
				public void run() {
					Toast toast=Toast.makeText(ForgetPasswordForEmailSuccessActivity.this, message, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			};
			
			final void parseResultCode(JSONObject jsonObject) throws JSONException {
				// Defaults to -10 when "Result" or "back" is absent, a value that no case handles.
				resultCode = JSONUtils.getInt(JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT),
						"back", -10);
			}
			
			public void handleResponse(JSONObject jsonObject,
					ServiceCallback.ResponseInfo responseInfo) throws Exception {
				
				// Closes the progress dialog opened in onStart before any flag check, so it closes
				// even when the request fails.
				getActivityHelper().dismissProgressDialog();
				
				if (responseInfo.requestOk && responseInfo.resultOk) {
					parseResultCode(jsonObject);
					switch(resultCode){
					case 0:{
						//生成验证码失败
						message = getString(R.string.text_get_code_fail);
					} break;
					case -1:{
						//该邮箱未注册
						message = getString(R.string.text_reg_account_no_register);
					} break;
					case 2:{
						//一天内发送邮件次数过多
						message = getString(R.string.text_get_code_once_a_day_2);
					} break;
					case 1:{
						// OK
						message = getString(R.string.text_get_sent_ok_and_check_you_email);
					} break;
					}
					
					if(StringUtils.isNotEmpty(message)){
						// The toast is posted to the UI thread rather than shown directly from the
						// callback.
						runOnUiThread(showMessageTask);
					}
				}
			}
			
			@Override
			public void onStart() {
				getActivityHelper().showProgressDialog(R.string.text_sending);
			}
			
			@Override
			public void onError(Exception e) {
				getActivityHelper().handleException(e);
			}
			
			@Override
			public void onFinish(Object object, ServiceCallback.ResponseInfo responseInfo)
					throws Exception {
				handleResponse((JSONObject)object, responseInfo);
			}
		};
		
		//统计
		AnalyticsTracker.onEvent(this, "GetVerificationCode");
		//请求一个重置密码的验证码
		getAppService().requestEmailVerificationCode(email, callback);
	}
}
