/*
 * Lets the user send a name-card exchange request to another user, identified by a number or an
 * email-style account, with a message and a running count of how many of 50 characters are left.
 * onCreate fills the message with a default built from the current user's company and name. Both
 * the OK button and the navigation bar button call submitExchange. submitExchange checks the
 * account and chooses the by-id or by-account service call. Both calls share resultHandler, which
 * shows progress, reads the response message and shows a dialog on the UI thread. A successful
 * send closes the activity once that dialog is confirmed.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.User;

import org.json.JSONObject;

public final class NameCardExchangeActivity extends AbstractBaseActivity {

	private EditText accountInput;
	private EditText messageInput;
	private TextView overCountText;

	private ImageButton accountClearButton;
	private Button okButton;
	
	private String defaultMessage;
	private String account;
	private String message;

	private View.OnClickListener okClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			submitExchange();
		}
	};
	
	/**
	 * One handler is reused for every submission, so success and tips keep the last response's
	 * values until the next onFinish.
	 */
	private ServiceCallback<JSONObject> resultHandler = new JsonCallback() {

		String tips;
		boolean success;
		
		final Runnable resultRunnable = new Runnable() {
			
			@Override
			public void run() {
				// On success the dialog names the account that was typed, and its OK button
				// finishes the activity. On failure the dialog uses the server's tips text, or the
				// generic failure string when tips is null or empty, and the screen stays open.
				if ( success ){
					new AlertDialog.Builder(NameCardExchangeActivity.this)
							.setMessage(getString(
									R.string.card_exchange_who_name_card_sent_ok,
									account))
							.setPositiveButton(R.string.text_ok,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											finish();
										}
									}).show();
				}else{
					new AlertDialog.Builder(NameCardExchangeActivity.this)
							.setMessage(StringUtils.isNotEmpty(tips)?tips:getString(R.string.card_exchange_sent_failure))
							.setPositiveButton(R.string.text_ok,
									DialogClickListeners.DEFAULT_LISTENER).show();
				
				}
			}
		};
		
		@Override
		public void onStart() {
			getActivityHelper().showProgressDialog(R.string.text_loading_card_exchange);
		}

		@Override
		public void onError(Exception e) {
			getActivityHelper().handleError(e);
		}

		@Override
		public void onFinish(JSONObject result, ServiceCallback.ResponseInfo responseInfo)
				throws Exception {
			getActivityHelper().dismissProgressDialog();
			this.success = responseInfo.success;
			// Message may be a plain string or an object carrying Tips. When Message is missing,
			// the default "" makes tips empty, so the generic failure text is shown.
			Object m = JSONUtils.getObject(result, "Message", "");
			if ( m instanceof String ){
				this.tips = String.valueOf(m);
			}else if ( m instanceof JSONObject ){
				this.tips = JSONUtils.getString((JSONObject)m, "Tips", null);
			}
			runOnUiThread(resultRunnable);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.namecard_exchange);
		super.onCreate(savedInstanceState);

		this.accountInput = (EditText) findViewById(R.id.input_account);
		this.messageInput = (EditText) findViewById(R.id.input_message);
		this.overCountText = (TextView) findViewById(R.id.text_over);
		this.accountClearButton = (ImageButton) findViewById(R.id.account_clear);
		this.okButton = (Button) findViewById(R.id.button_ok);
		
		// Run here as well as at submit time, but here its return value is ignored.
		getActivityHelper().checkUserCancelled(getString(R.string.text_cannel_user_date));

		User currentUser = getCurrentUser();
		String company = "";
		String name = "";
		
		if ( StringUtils.isNotEmpty(currentUser.company)){
			company = currentUser.company;
		}
		
		if ( StringUtils.isNotEmpty(currentUser.chineseName)){
			name = currentUser.chineseName;
		}
		
		// The names are joined with no separator, so "张三" and "Sam" give "张三Sam". With no company
		// or names, empty strings go into the template.
		if ( StringUtils.isNotEmpty(currentUser.englishName)){
			name = name + currentUser.englishName;
		}
		
		this.defaultMessage = getString(R.string.text_leave_my_message, company,name);
		this.messageInput.setText(this.defaultMessage);
		// The default is used both as the initial text and as the hint, so a cleared field still
		// shows it. submitExchange also falls back to it.
		this.messageInput.setHint(this.defaultMessage);
		
		this.okButton.setOnClickListener(this.okClickListener);
		this.overCountText.setText(getString(R.string.text_leave_message_input_length_less_thah_50, 50));

		DialogClickListeners.bindClearButton(this.accountInput,
				this.accountClearButton);
		
		getNavigationBarHelper().titleText.setText(R.string.text_add_to_contact);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().rightButtonContainer.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightImageButton.setImageResource(R.drawable.nav_control_letter);
		getNavigationBarHelper().rightImageButton.setOnClickListener(this.okClickListener);
		bindInputListeners();
	}

	private void bindInputListeners() {

		// Both listeners refresh the counter. onKey returns false, so the key event still reaches
		// the EditText.
		this.messageInput.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				updateLengthHint();
				return false;
			}
		});

		this.messageInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateLengthHint();
			}
		});

		// Called once up front, so the counter reflects the default message rather than a full 50.
		updateLengthHint();
	}

	/**
	 * Nothing limits the input, so the count can go negative. A 53-character message shows -3.
	 */
	private void updateLengthHint() {
		int remainLength = 50
				- messageInput.getText().length();
		this.overCountText.setText(getString(R.string.text_leave_message_input_length_less_thah_50, remainLength));
	}

	/**
	 * 提交发送请求
	 */
	private void submitExchange() {
		account = this.accountInput.getText().toString();
		message = this.messageInput.getText().toString();

		if ( getActivityHelper().checkUserCancelled(getString(R.string.text_cannel_user_date)) ){
			return;
		}
		
		if (StringUtils.isEmpty(account)) {
			Toast.makeText(getMainActivity(),
					R.string.text_input_can_not_be_empty, Toast.LENGTH_SHORT)
					.show();
		} else {
			if ( account.matches("\\d+|.*@.*\\..+") ){
				// 构造要发送的消息
				if (StringUtils.isEmpty(message)) {
					message = defaultMessage;
				}
				long id = -1;
				try{
					// parseInt fails for numbers beyond the int range, and id then stays -1, so
					// such input is sent as an account.
					id = Integer.parseInt(account);
				}catch(Exception e){}
				
				// Numbers shorter than 11 digits are treated as an id times 3, using integer
				// division. "300000" gives 100000 and is sent by id. "299997" gives 99999, which
				// is below the limit and shows the invalid-id dialog. An 11-digit number is sent
				// as an account.
				if ( account.length()<11 && id != -1 ){
					// 输入的号码是用户ID * 3
					id = id / 3;
					if ( id< 100000 ){
						new AlertDialog.Builder(getMainActivity()).setMessage(R.string.text_sorry_id_is_invalid)
						.setPositiveButton(R.string.text_ok,
								DialogClickListeners.DEFAULT_LISTENER).show();
					}else{
						getAppService().requestNameCardExchangeById(null,id, message, -1, -1, resultHandler);
					}
				}else{
					getAppService().requestNameCardExchangeByAccount(account, message, -1, -1, resultHandler);
				}
			}else{
				Toast.makeText(getMainActivity(),
						R.string.error_input_name_card_exchange_account, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}
	
}
