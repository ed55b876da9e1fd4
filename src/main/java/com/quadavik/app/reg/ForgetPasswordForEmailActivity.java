/*
 * Collects an email address and asks the app service to send a password-reset verification code to
 * it, then hands off to ForgetPasswordForEmailSuccessActivity. A text watcher keeps the next
 * button enabled only while the trimmed input is non-empty. Pressing the button validates the
 * address, logs an analytics event and sends the request through a JsonCallback. The callback maps
 * the server's "back" code to a toast message. For code 1 it also stores the address as the
 * current user's account and starts the success screen with request code 237. When that screen
 * returns RESULT_OK, this one also finishes with RESULT_OK.
 */
package com.quadavik.app.reg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordForEmailActivity extends AbstractBaseActivity {
	
	private ImageView emailIcon, clearIcon;
	private AutoCompleteTextView emailInput;
	private Button nextButton;
	
	/**
	 * Trimmed address last read from the input; the text watcher and the request both write it,
	 * and the callback reads it when it saves the account.
	 */
	private String email;
	
	private View.OnClickListener nextClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			requestVerificationCode();
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	
	private final TextWatcher emailTextWatcher=new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Runs on every edit, so the button state always tracks the current text.
			updateNextButtonState();
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	private void updateNextButtonState(){
		// Trimming turns whitespace-only input such as "   " into an empty string, which leaves
		// the button disabled.
		email = emailInput.getText().toString().trim();
		
		nextButton.setEnabled(StringUtils.isNotEmpty(email));
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		
			// 237 is the request code used to start the success screen, so a RESULT_OK from it
			// closes this screen too and passes RESULT_OK on to whatever started this one.
			case 237: {
				if(resultCode == Activity.RESULT_OK){
					setResult(Activity.RESULT_OK);
					finish();
				}
			} break;
		}
		
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.reg_forget_password_for_email);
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
				// Leaving through the back button still reports RESULT_OK to the caller.
				setResult(Activity.RESULT_OK);
				finish();
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		emailIcon = (ImageView) findViewById(R.id.reg_icon_email);
		clearIcon = (ImageView) findViewById(R.id.reg_icon_clear);
		emailInput = (AutoCompleteTextView) findViewById(R.id.reg_input_email);
		nextButton = (Button) findViewById(R.id.button_next);
		
		emailInput.addTextChangedListener(emailTextWatcher);
		DialogClickListeners.bindStateIcon(emailInput,emailIcon,R.drawable.reg_email_no_enter,R.drawable.reg_email_enter, R.drawable.reg_email_finish);
		getActivityHelper().setupEmailAutoComplete(emailInput);
		DialogClickListeners.bindClearButton(emailInput, clearIcon, new TextWatcher[0]);
		
		nextButton.setOnClickListener(nextClickListener);
		// Starts disabled because the field is empty until the watcher sees input.
		nextButton.setEnabled(false);
		
	}
	
	/**
	 * 发送验证码，成功后跳转到邮件发送成功界面
	 */
	private final void requestVerificationCode(){
		
		// Writes the trimmed text back into the field, so the user sees exactly the address that
		// is sent; setText also fires the watcher, which re-evaluates the button.
		email = emailInput.getText().toString().trim();
		emailInput.setText(email);
		
		// Empty input shows the field's hint as the toast text, and an address that fails
		// TextValidator.isEmail shows the input-fail message; neither case sends a request.
		if(StringUtils.isEmpty(email)){
			Toast toast=Toast.makeText(this, emailInput.getHint(), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			
		}else if(!TextValidator.isEmail(email)){
			Toast toast=Toast.makeText(this, getString(R.string.text_reg_email_input_fail), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			
		}else{
			JsonCallback callback = new JsonCallback() {
				// Stays null unless the code matches one of the four cases below; when it stays
				// null, no toast is shown and nothing else happens.
				String message;
				int resultCode;
				
				final void parseResultCode(JSONObject jsonObject) throws JSONException {
					// A missing "Result" object or "back" field yields -10, which matches no case,
					// so the response is silently ignored.
					resultCode = JSONUtils.getInt(JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT),
							"back", -10);
				}

				public void handleResponse(JSONObject jsonObject,
						ServiceCallback.ResponseInfo responseInfo) throws Exception {
					
					// The dialog opened in onStart is dismissed before the flags are checked, so
					// it also closes when the request or result is not OK.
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
							// The toast and any navigation are posted to the UI thread instead of
							// being run directly from the callback.
							runOnUiThread(showMessageTask);
						}
					}
				}

				@Override
				public void onStart() {
					getActivityHelper().showProgressDialog(R.string.text_sending);
				}
				final Runnable showMessageTask = new Runnable() {
					@Override
					public void run() {
						Toast toast=Toast.makeText(ForgetPasswordForEmailActivity.this, message, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						
						// Only code 1 moves on. The account is saved first because the success
						// screen reads the address from getCurrentUser().account in its onCreate.
						if(resultCode == 1){
							getCurrentUser().account = email;
							getCurrentUser().save();
							
							Intent intent = new Intent(ForgetPasswordForEmailActivity.this, ForgetPasswordForEmailSuccessActivity.class);
							startActivityForResult(intent, 237);
						}
					}
				};
				@Override
				public void onError(Exception e) {
					getActivityHelper().handleException(e);
				}

				@Override
				public void onFinish(Object object, ServiceCallback.ResponseInfo responseInfo)
						throws Exception {
					// The explicit cast assumes the response body is a JSONObject; any other type
					// throws ClassCastException here.
					handleResponse((JSONObject)object, responseInfo);
				}
			};
			
			//统计
			AnalyticsTracker.onEvent(this, "GetVerificationCode");
			//请求一个重置密码的验证码
			getAppService().requestEmailVerificationCode(email, callback);
		}
		
	}

}
