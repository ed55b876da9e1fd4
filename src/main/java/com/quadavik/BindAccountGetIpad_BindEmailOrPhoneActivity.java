/*
 * Single input screen for binding an email (type 0) or a phone number (type 1), chosen by the
 * "extra_Type" intent extra. Any other type finishes the screen at once. The complete button trims
 * the input, saves it as pendingAccount and passes it to the activity helper's bind call. The
 * screen closes only when a BindEvent arrives whose account equals that saved value.
 */
package com.quadavik;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.quadavik.event.BindEvent;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 绑定邮箱或手机号码页面
 */
public class BindAccountGetIpad_BindEmailOrPhoneActivity extends AbstractBaseActivity {

	/** 输入编辑框  */
	@ViewInject(R.id.input)
	private AutoCompleteTextView inputView;
	
	private String pendingAccount;
	
	private int type;
	
	/** 输入完成按钮点击事件  */
	@OnClick(R.id.inputComplete_bt)
	public void inputCompleteButtonClick(View v) {
		switch (type) {
		case 0:
			// pendingAccount is saved before the bind call, so the matching BindEvent can be
			// recognised when it arrives.
			pendingAccount = inputView.getText().toString().trim();
			getActivityHelper().bindEmail(pendingAccount);
			break;
		case 1:
			pendingAccount = inputView.getText().toString().trim();
			getActivityHelper().bindMobile(pendingAccount);
			break;

		default:
			break;
		}
		
	}
	
	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.bind_account_get_ipad_bind_email);
		super.onCreate(savedInstanceState);
		type = getIntent().getIntExtra("extra_Type", 0);
		switch (type) {
		case 0:
			getActivityHelper().setupEmailAutoComplete(inputView);
			inputView.setHint(R.string.hint_input_a_email_to_bind);
			getNavigationBarHelper().titleView.setText(R.string.text_bind_email);
			break;
		case 1:
			inputView.setInputType(InputType.TYPE_CLASS_PHONE);
			inputView.setHint(R.string.hint_input_a_phone_to_bind);
			getNavigationBarHelper().titleView.setText(R.string.text_bind_mobile);
			break;

		default:
			// finish() does not end onCreate; the navigation bar setup below still runs.
			finish();
			break;
		}
		
		getNavigationBarHelper().showBackButton();
		
		getNavigationBarHelper().rightButtonContainer.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 绑定事件监听
	 * @param bindEvent
	 */
	public void onEventMainThread(BindEvent bindEvent){
		// Events for other accounts are ignored, and so is any event that arrives before a submit.
		// At that point pendingAccount is null, and equals(null) is false.
		if(bindEvent!=null && bindEvent.account!=null && bindEvent.account.equals(pendingAccount)){//关闭当前页面
			finish();
		}
	}
}
