/*
 * Lets the user change their password from an old and a new password field, where the navigation
 * bar's Save button is the only trigger. The save listener checks the input locally, asks for
 * confirmation in a dialog, and only then calls the change-password service. The service callback
 * shows a progress dialog while the request runs and reads the outcome from the JSON reply. A
 * second dialog then reports success or failure, and the screen closes only on success.
 */
package com.quadavik;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import org.json.JSONObject;

/**
 * 修改密码主页
 */
public final class ChangePasswordActivity extends AbstractBaseActivity{
	
	private EditText oldPasswordInput;
	private EditText newPasswordInput;
	private ImageButton oldPasswordClearButton;
	private ImageButton newPasswordClearButton;
	
	/**
	 *  修改密码的点击事件
	 */
	private final android.view.View.OnClickListener saveClickListener = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The trace enter and exit calls bracket the handler; every validation branch falls
			// through to the exit call at the end.
			NBSEventTraceEngine.onClickEventEnter(v, this);
			final String oldPassword = oldPasswordInput.getText().toString();
			final String newPassword = newPasswordInput.getText().toString();
			// The emptiness check comes before the length check, so a blank field gets the "cannot
			// be empty" message rather than the too-short one.
			if (!StringUtils.isEmpty(oldPassword) && !StringUtils.isEmpty(newPassword))
			{
				// Both passwords must have at least 6 characters: "abc123" (6) passes, while
				// "abc12" (5) falls to the too-short toast below.
				if (oldPassword.length()>=6 && newPassword.length()>=6)	//长度够
				{
					// Nothing is sent until the user confirms; the negative button only dismisses
					// the dialog.
					new MessageDialogBuilder(getMainActivity())
					.setMessage(R.string.confirm_sent_change_password)
					.setNegativeButton(R.string.text_cancel, DialogClickListeners.dismissListener)
					.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener()
					{
						
						@Override
						public void onClick(final DialogInterface dialog, int which) {
							// Do the sent change password request.
							getAppService().changePassword(oldPassword, newPassword, new JsonCallback(){

								@Override
								public void onStart() {
									getActivityHelper().showProgressDialog(R.string.text_sending);
								}

								@Override
								public void onError(Exception error) {
									getActivityHelper().showError(error);
								}
								
								@Override
								public void onFinish(JSONObject jsonObject, ServiceCallback.ResponseInfo ri)throws Exception {
									getActivityHelper().dismissProgressDialog();
									
									// The outcome is Result.back in the reply, and only the value
									// 1 counts as success; a missing Result object or back field
									// yields -1 and is reported as failure.
									final int result = JSONUtils.getInt(JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT),
											"back", -1);
									// The result dialog is built inside runOnUiThread, so it
									// appears on the UI thread whichever thread delivers onFinish.
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
									    	new MessageDialogBuilder(getMainActivity())
									    	.setMessage(result == 1 ? R.string.text_change_password_successful : R.string.text_change_password_failure)
									    	.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													
													// On failure the screen stays open with the typed
													// passwords still in place, so the user can correct
													// them and retry.
													if (result == 1) {
														finish();
													}
													
												}
											}).setCancelable(true).setCanceledOnTouchOutside(false).show();
										}
									});

								}
								
							});
							
						}
					}).show();
					
				}
				else	//输入太短
				{
					Toast.makeText(getMainActivity(), getString(R.string.text_password_input_length_less_than_6),
							Toast.LENGTH_SHORT).show();
				}
			}
			else	//输入为空
			{
				Toast.makeText(getMainActivity(), getString(R.string.text_input_can_not_be_empty), Toast.LENGTH_SHORT).show();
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
		super.setContentView(R.layout.change_password);
		super.onCreate(savedInstanceState);
		
		oldPasswordInput = (EditText) findViewById(R.id.input_old_password);
		newPasswordInput = (EditText) findViewById(R.id.input_new_password);
		oldPasswordClearButton = (ImageButton) findViewById(R.id.old_password_clear);
		newPasswordClearButton = (ImageButton) findViewById(R.id.new_password_clear);
		
		// 初始化清除按钮
		DialogClickListeners.bindClearButton(newPasswordInput, newPasswordClearButton, new TextWatcher[0]);
		DialogClickListeners.bindClearButton(oldPasswordInput, oldPasswordClearButton, new TextWatcher[0]);
		
		getNavigationBarHelper().titleView.setText(R.string.text_modify_password);
		getNavigationBarHelper().setup();
		getNavigationBarHelper().leftButton.setVisibility(View.VISIBLE);
		// The right side uses the text button labelled Save, and the image button is hidden.
		getNavigationBarHelper().rightImageButton.setVisibility(View.GONE);
		getNavigationBarHelper().rightTextButton.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightTextButton.setText(R.string.text_save);
		getNavigationBarHelper().rightTextButton.setOnClickListener(saveClickListener);
	}
	
}
