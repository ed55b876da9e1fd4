/*
 * Lets the user report either a contact (reportType 1) or a message (reportType 2), taking the
 * target and the display text from launch intent extras. onCreate fills the labels, shows the
 * first report type by default and hides the message block for contact reports. Tapping the type
 * row opens a list dialog that writes the chosen label into reportTypeText. The send button sends
 * that label as the report content through the app service. On success the screen shows a toast
 * and closes; errors go to the shared exception handler.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import org.json.JSONObject;

/**
 * 举报联系人 <br>
 *
 */
public class ReportContactActivity extends AbstractBaseActivity {

	/**举报类型*/
	private String[] reportTypes;
	
	private TextView labelText, nameText, reportTypeText, messageText;

	private Button sendButton;

	private ViewGroup reportTypeLayout, messageLayout;

	/**
	 * messageId is an int and is widened to the long target id when a message is reported.
	 */
	private int reportType, messageId;
	private long contactUid;
	private String contactName, message;

	@Override
	protected int getActivityFinishAnimationAction() {
		return 2;
	}

	private final View.OnClickListener clickListener = new View.OnClickListener() {

		void sendReport() {
			// Stays 0 for a reportType other than 1 or 2; for example, reportType 2 with messageId
			// 57 sends targetId 57.
			long targetId=0;
			// 1: 举报联系人, 2: 举报消息
			if (reportType == 1) {
				targetId = contactUid;
			} else if (reportType == 2) {
				targetId = messageId;
			}
			
			// The content sent is the visible label of the chosen type, not its index in
			// reportTypes.
			final String content = reportTypeText.getText().toString();
			AnalyticsTracker.onEvent(ReportContactActivity.this, "Report");
			
			// The dialog is dismissed in the success Runnable below; the error path goes through
			// handleException.
			getActivityHelper().showProgressDialog(R.string.text_sending);
			final JsonCallback failCallback = new JsonCallback() {
				public void onReportSent(JSONObject responseJson, ServiceCallback.ResponseInfo responseInfo) throws Exception {
					// The reply is not assumed to arrive on the UI thread, so the dismiss, the
					// toast and finish all run through runOnUiThread.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							getActivityHelper().dismissProgressDialog();
							Toast.makeText(getMainActivity(), R.string.text_report_successfully, Toast.LENGTH_SHORT).show();
							finish();
						}
					});
				}

				@Override
				public void onError(Exception ex) {
					getActivityHelper().handleException(ex);
				}

				@Override
				public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
					onReportSent((JSONObject) result, responseInfo);
				}
			};
			getAppService().report(reportType, targetId, content, null, failCallback);
		}

		void showReportTypeDialog() {
			new AlertDialog.Builder(getMainActivity()).setItems(reportTypes, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which indexes the same reportTypes array given to setItems, so it always
					// stays within range.
					reportTypeText.setText(reportTypes[which]);
					dialog.dismiss();
				}
			}).show();
		}

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			switch (v.getId()) {
				case R.id.button_sent:
					sendReport();
					break;
	
				case R.id.select_report_type:
					showReportTypeDialog();
					break;

				default:
					break;
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.report_contact);
		super.onCreate(savedInstanceState);
		reportTypes = getResources().getStringArray(R.array.report_contact_types);
		labelText = (TextView) findViewById(R.id.text_label);
		nameText = (TextView) findViewById(R.id.text_name);
		reportTypeLayout = (ViewGroup) findViewById(R.id.select_report_type);
		reportTypeText = (TextView) reportTypeLayout.findViewById(R.id.text_report);
		sendButton = (Button) findViewById(R.id.button_sent);
		messageLayout = (ViewGroup) findViewById(R.id.message_layout);
		messageText = (TextView) messageLayout.findViewById(R.id.text_message_content);
		// Missing extras default to a contact report, with contactUid -1 and messageId -1.
		reportType = getIntent().getIntExtra("extra_reportType", 1);
		contactUid =  getIntent().getLongExtra("extra_contactUid", -1L);
		contactName = getIntent().getStringExtra("extra_contactName");
		messageId = getIntent().getIntExtra("extra_messageId", -1);
		message = getIntent().getStringExtra("extra_message");

		labelText.setText(getString(R.string.text_report_contact) + ": ");
		nameText.setText(contactName);
		reportTypeText.setText(reportTypes[0]);
		messageText.setText(message);
		reportTypeLayout.setOnClickListener(clickListener);
		sendButton.setOnClickListener(clickListener);
		// Any reportType other than 1 keeps the message block visible and uses the message title.
		if (reportType == 1) {
			getNavigationBarHelper().titleText.setText(R.string.text_report_contact);
			messageLayout.setVisibility(View.GONE);
		} else {
			getNavigationBarHelper().titleText.setText(R.string.text_report_message_title);
		}
		getNavigationBarHelper().initBackButton();
		getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
	}
}
