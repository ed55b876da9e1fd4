/*
 * Lets the user type feedback and send it with the right navigation button. The click listener
 * rejects empty text, then passes the text and a shared callback to the news app service. The
 * callback shows a loading dialog on start. When the request finishes, it reads
 * Result.updateState, dismisses the loading dialog and posts a result dialog through mHandler. If
 * updateState is 1, confirming that dialog navigates back.
 */
package com.bellatro.client.android.news;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import org.json.JSONObject;

/**
 * 意见反馈
 * 
 */
public class FeedbackActivity extends AbstractBaseActivity {
    private EditText et_feedback;

    /**
     * 发送反馈信息处理结果调用
     */
    private ServiceCallback<JSONObject> callback = new JsonCallback<JSONObject>() {

        // Stored on the callback so the posted dialog and its OK handler can read it later. It is
        // shared across sends and overwritten by each onFinish.
        int updateState = -1;

        @Override
        public void onError(Exception ex) {
            showServiceError(ex);
        }

        @Override
        public void onStart() {
            showSimpleLoadDialog("正在发送...");
        }

        @Override
        public void onFinish(JSONObject result, ResponseInfo responseInfo) throws Exception {
            // 获取请求结果：updateState的取值
            // updateState=1,表示反馈信息上传成功
            JSONObject resultObj = JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT);
            // If Result is missing, an empty object is used, so updateState falls back to -1 and
            // the failure message is shown. Only 1 counts as success; 0 or 2 also fail.
            updateState = JSONUtils.getInt(resultObj, "updateState", -1);

            dismissSimpleLoadDialog();
            // The dialog is built inside a posted Runnable rather than directly in onFinish.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    AlertDialog alertDialog = new AlertDialog.Builder(FeedbackActivity.this).setMessage((updateState == 1) ? R.string.send_feedback_success
                            : R.string.send_feedback_fail).setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // 如果发送反馈信息成功，则返回上级界面
                            if (updateState == 1) {
                                BACK_CLICK_LISTENER.onClick(mNavLeftControl);
                            }
                        }
                    }).show();
                    // The dialog cannot be dismissed by back or an outside touch, so the OK
                    // handler, and the back navigation on success, always runs.
                    alertDialog.setCancelable(false);
                    alertDialog.setCanceledOnTouchOutside(false);
                }
            });
        }

    };

    /**
     * 发送反馈信息响应动作
     */
    private View.OnClickListener mRightControlListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	NBSEventTraceEngine.onClickEventEnter(v, this);
            // Only a completely empty string is blocked; text of only spaces is still sent.
            if ("".equals(et_feedback.getText().toString())) {
                Toast.makeText(getMainActivity(), R.string.please_input_feedback, Toast.LENGTH_SHORT).show();
            } else {
                getNewsAppService().doFeedback(et_feedback.getText().toString(), callback);
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs. The inherited navigation controls are
        // configured only after it returns.
        setContentView(R.layout.sqt_feedback);
        super.onCreate(savedInstanceState);

        // 标题
        mLabelTitle.setText(R.string.feedback_title);
        // 右侧：发送按钮
        mNavRightControl.setImageResource(R.drawable.top_r_send_2x);
        // 左侧：后退按钮
        mNavLeftControl.setOnClickListener(BACK_CLICK_LISTENER);
        mNavRightControl.setOnClickListener(mRightControlListener);

        // The field is assigned after the listeners are attached; this is fine because
        // mRightControlListener reads it only when clicked.
        et_feedback = (EditText) findViewById(R.id.et_feedback);

    }
}
