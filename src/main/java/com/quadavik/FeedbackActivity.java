/*
 * Collects free-text feedback and sends it to the server once the user confirms in a dialog. The
 * submit button trims the text, rejects it if empty with a toast, and keeps it in feedbackText.
 * The dialog's OK handler shows a progress dialog and passes that text to sendFeedback. When the
 * reply arrives, the progress dialog is dismissed, and work posted through mHandler shows a
 * confirmation toast and clears the field.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;

import org.json.JSONObject;

/**
 * 意见反馈页面
 */
public final class FeedbackActivity extends AbstractBaseActivity {
	// 反馈内容
	private EditText contentEditText;
	
	/**
	 * Set on each submit tap and read later by the dialog's OK handler when the request is built.
	 */
	private String feedbackText;
	
	// 提交反馈事件监听器
	private final View.OnClickListener submitClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			feedbackText = contentEditText.getText().toString().trim();
			if (StringUtils.isEmpty(feedbackText)) {
				Toast.makeText(getMainActivity(), getString(R.string.text_feeback_can_not_be_empty), Toast.LENGTH_SHORT).show();
				return;
			}
			
			new AlertDialog.Builder(getMainActivity())
				.setMessage(R.string.confirm_sent_feedback)
				.setNegativeButton(R.string.text_cancel, DialogClickListeners.CANCEL)
				.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getActivityHelper().showProgressDialog(R.string.text_sending);
						getAppService().sendFeedback(feedbackText, new JsonCallback() {
							
							// Any reply that reaches here counts as success: the response body is
							// not inspected before the completion toast appears.
							public void handleResponse(JSONObject response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
								getActivityHelper().dismissProgressDialog();
								// The toast and the field reset touch views, so they are posted
								// through mHandler instead of running directly in the callback.
								mHandler.post(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(getMainActivity(), R.string.text_sent_feeback_completed, Toast.LENGTH_SHORT).show();
										// 清空
										contentEditText.setText("");
									}
								});
							}
							
							@Override
							public void onError(Exception e) {
								// Errors go to the base helper, and the field keeps its text so
								// the feedback can be submitted again.
								getActivityHelper().handleException(e);
							}
							
							@Override
							public void onFinish(Object response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
								handleResponse((JSONObject) response, responseInfo);
							}
						});
					}
				})
				.show();
		}
	};

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's onCreate runs with the
		// content view already in place.
		super.setContentView(R.layout.feedback);
		super.onCreate(savedInstanceState);
		
		contentEditText = (EditText)findViewById(R.id.feedback_content);
		
		getNavigationBarHelper().titleText.setText(R.string.text_feedback);
		getNavigationBarHelper().refresh();
		getNavigationBarHelper().backButton.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightIconButton.setVisibility(View.GONE);
		getNavigationBarHelper().rightTextButton.setVisibility(View.VISIBLE);
		getNavigationBarHelper().rightTextButton.setText(R.string.text_submit);
		getNavigationBarHelper().rightTextButton.setOnClickListener(submitClickListener);
	}
}
