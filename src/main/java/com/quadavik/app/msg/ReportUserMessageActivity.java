/*
 * Lets the user pick one report reason from a string array and submit it for one target user,
 * together with an optional note and the forwarded chat record. onCreate inflates one row per
 * reason, collects each row's radio icon and makes the activity the click listener for each row.
 * onClick clears every icon, marks the tapped row and keeps its text as selectedReason.
 * submitClick refuses to send without a reason; otherwise it builds the supplement text and calls
 * reportUser. On success, a dialog that cannot be cancelled confirms the report and closes the
 * screen.
 */
package com.quadavik.app.msg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 举报用户消息
 */
@NBSInstrumented
public class ReportUserMessageActivity extends AbstractBaseActivity implements View.OnClickListener {
    @ViewInject(R.id.reasons_layout) private ViewGroup reasonsLayout;
    @ViewInject(R.id.input) private EditText supplementInput;

    /**
     * One icon per reason row, in array order; onClick resets every one of them.
     */
    private ArrayList<ImageView> radioIcons = new ArrayList<ImageView>();

    /**
     * Null until a row is tapped; submitClick refuses to submit while it is empty.
     */
    private String selectedReason;

    /** 目标用户的uid */
    private long targetUserUid;

    /** 聊天记录 */
    private String chatRecord;

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // 将所有单选框设为未选中，选中当前单选框
        for(ImageView iconView : radioIcons) {
            // Keeps a single selection: every icon is cleared before the tapped one is marked.
            iconView.setImageResource(R.drawable.is_radio_no);
        }
        ((ImageView) v.findViewById(R.id.icon_radio)).setImageResource(R.drawable.is_radio_ok);

        // 记录当前选择的内容
        selectedReason = ((TextView) v.findViewById(R.id.text)).getText().toString().trim();
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.report_user_message);
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        targetUserUid = intent.getLongExtra("extra_longTargetUserUid", 0); 
        chatRecord = intent.getStringExtra("extra_stringMoreMessages"); 

        // 初始化选择框的内容
        final String[] reportReasons = getResources().getStringArray(R.array.report_contact_types);
        // Cleared first, so the layout holds only the rows built from the array.
        reasonsLayout.removeAllViews();
        for(String s : reportReasons) {
            View itemView = getLayoutInflater().inflate(R.layout.item_reason_in_report_user_message, null);
            radioIcons.add(((ImageView) itemView.findViewById(R.id.icon_radio)));
            ((TextView) itemView.findViewById(R.id.text)).setText(s);
            // The listener sits on R.id.item, and onClick looks up icon_radio and text inside the
            // clicked view, so both must be inside that item.
            itemView.findViewById(R.id.item).setOnClickListener(this);
            reasonsLayout.addView(itemView);
        }

        // 初始化标题栏
        getNavigationBarHelper().titleText.setText(R.string.text_report);
        getNavigationBarHelper().applyDefaults();
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
    }

    @OnClick(R.id.submit_btn)
    public void submitClick(View view) {
        // Without a chosen reason, a toast asks for one and nothing is sent.
        if(StringUtils.isEmpty(selectedReason)) {
            Toast.makeText(this, R.string.text_please_select_report_reason, Toast.LENGTH_SHORT).show();
        } else {
            String supplement = "";

            // Trace: chatRecord "hi " with note " late " gives "聊天记录：\nhi\n补充说明：\nlate"; with no
            // chat record and an empty note, the result trims to "补充说明：".
            if(StringUtils.isNotEmpty(chatRecord)) {
                supplement = "聊天记录：\n" + chatRecord.trim();
            }

            // A newline separates the two sections only when the chat-record section exists.
            supplement += (StringUtils.isNotEmpty(supplement) ? "\n" : "") + 
                    "补充说明：\n"  + supplementInput.getText().toString().trim();

            // The final trim drops the trailing newline that an empty note leaves.
            supplement = supplement.trim();

            getActivityHelper().showLoadingDialog(R.string.text_submiting);


            final JsonCallback callback = new JsonCallback() {
                @Override
                public void onError(Exception ex) {
                    getActivityHelper().handleException(ex);
                }

                @Override
                public void onFinish(Object jsonObject, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                    handleSubmitResult((JSONObject) jsonObject, responseInfo);
                }

                public void handleSubmitResult(JSONObject response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                    final JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
                    // The loading dialog closes before the confirmation dialog is posted.
                    getActivityHelper().dismissLoadingDialog();
                    mHandler.post(this);
                }

                /**
                 * {@inheritDoc}
                 */
                @Override
                public void run() {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
                    builder.setTitle(R.string.text_report_successfully);
                    builder.setMessage(R.string.text_tips_think_for_your_report);
                    builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    // Cannot be cancelled, so only the OK button closes the dialog, and that
                    // button also finishes the activity.
                    builder.setCancelable(false);
                    builder.show().setCanceledOnTouchOutside(false);
                }
            };
            // Sends the reason text as it was shown in the row, plus the built supplement, for the
            // target uid.
            getAppService().reportUser(1, targetUserUid, selectedReason, supplement, callback);
        }
    }

}
