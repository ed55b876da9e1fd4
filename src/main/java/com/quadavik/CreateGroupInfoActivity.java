/*
 * Collects a group name and a description and saves them as a new group through the app service.
 * The save listener checks the name, builds the JSON body, shows a progress dialog and sends the
 * request. The callback reads Result.messageCode in onFinish, then posts itself to mHandler so
 * that run() can dismiss the progress and either finish with RESULT_OK or show a failure toast.
 * The callback object's own field carries the code from onFinish to run.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;

import org.json.JSONObject;

/**
 * 创建群组: 填写群名称 (必填) 和群简介后保存; 群资料不带 id 保存即为新建, 创建者为当前用户.
 * 成功时以 RESULT_OK 结束, 群组列表随之刷新.
 */
public class CreateGroupInfoActivity extends AbstractBaseActivity {

    private EditText nameInput;
    private EditText descriptionInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.create_group_info);
        super.onCreate(savedInstanceState);
        nameInput = (EditText) findViewById(R.id.input_group_name);
        descriptionInput = (EditText) findViewById(R.id.input_group_description);

        getNavigationBarHelper().titleText.setText(R.string.label_q_create_group);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().setRightButton(getString(R.string.text_save), saveClickListener);
    }

    private final View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String name = nameInput.getText().toString().trim();
            // A name that is empty after trimming, such as three spaces, stops the save before any
            // request is made.
            if (name.length() == 0) {
                getActivityHelper().showToast(R.string.screens_group_name_required);
                return;
            }
            final JSONObject bean = new JSONObject();
            try {
                // A null industry code is sent as an empty string, so the key is always present.
                bean.put("industryCode", getCurrentUser().personIUCode == null ? "" : getCurrentUser().personIUCode);
                bean.put("name", name);
                bean.put("notice", "");
                bean.put("description", descriptionInput.getText().toString().trim());
            } catch (Exception e) {
                // If building the body fails, the error is shown and nothing is sent.
                getActivityHelper().showError(e);
                return;
            }
            getActivityHelper().showProgress(R.string.text_saving);
            getAppService().saveGroupIntro(bean, new JsonCallback() {

                // Written in onFinish and read in run(). It is -1 when the answer has no
                // messageCode.
                private int messageCode;

                @Override
                public void onFinish(JSONObject response, ServiceCallback.ResponseInfo info) throws Exception {
                    final JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
                    // 2 means saved, as on the group intro screen.
                    messageCode = JSONUtils.getInt(result, "messageCode", -1);
                    // The callback is also the Runnable posted here, so run() works on the
                    // handler's thread with the code just stored.
                    mHandler.post(this);
                }

                @Override
                public void onError(Exception e) {
                    // On error the progress is dismissed directly, without posting to the handler.
                    getActivityHelper().dismissProgress();
                    getActivityHelper().showError(e);
                }

                @Override
                public void run() {
                    getActivityHelper().dismissProgress();
                    // Any code other than 2, including the -1 default, counts as failure and
                    // leaves the screen open for another try.
                    if (messageCode == 2) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        getActivityHelper().showToast(R.string.screens_group_create_failed);
                    }
                }
            });
        }
    };

    @Override
    protected int getActivityFinishAnimationAction() {
        return 3;
    }
}
