/*
 * Lets the user see and toggle whether private messages from one target user are blocked, and
 * opens the report screen for that user. onCreate reads the target uid and the chat record from
 * the intent, then calls loadBlockState, whose callback stores blockInfo in blockState and redraws
 * the switch. A tap flips blockState and the switch at once and sends the new value. That callback
 * shows a success or failure toast, and flips both back unless the server's "back" code is 1.
 * blockState is the state shared by the load, the toggle and both callbacks.
 */
package com.quadavik.app.msg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

/**
 * 私信设置界面
 * <p>如：屏蔽消息
 */
public class MessageSettingsActivity extends AbstractBaseActivity { 
    @ViewInject(R.id.shield_switch) private ImageView shieldSwitch;

    /** 是否展示加载窗口 */
    private boolean showLoading = true;

    /** 目标用户的uid */
    private long targetUserUid; 

    /** 屏蔽状态：1 -- 屏蔽，0 -- 不屏蔽 */
    private int blockState;

    /**
     * Chat record from "extra_stringMoreMessages"; it may be null and is only forwarded to the
     * report screen.
     */
    private String chatRecord;

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    } 

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.message_settings);
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // 0 when the extra is missing.
        targetUserUid = intent.getLongExtra("extra_longTargetUserUid", 0);
        chatRecord = intent.getStringExtra("extra_stringMoreMessages");

        // 初始化标题栏
        getNavigationBarHelper().titleText.setText(R.string.text_private_letter_settings); 
        getNavigationBarHelper().applyDefaults();
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);

        showLoading = true;

        loadBlockState();
    }

    @OnClick(R.id.report_layout)
    public void reportClick(View view) {
        // 传入targetUserUid和聊天记录
        final Intent intent = new Intent(this, ReportUserMessageActivity.class);
        // Uses the same extra keys this activity reads, so the report screen receives the uid and
        // the record unchanged.
        intent.putExtra("extra_longTargetUserUid", targetUserUid);
        intent.putExtra("extra_stringMoreMessages", chatRecord);
        startActivity(intent);
    }

    @OnClick(R.id.shield_layout)
    public void shieldClick(View view) {
        // Optimistic flip: 1 becomes 0, and any other value, 0 included, becomes 1.
        blockState = (blockState == 1 ? 0 : 1);
        shieldSwitch.setImageResource(blockState == 1 ?
                R.drawable.icon_open : R.drawable.icon_close);

        getActivityHelper().showLoadingDialog(R.string.text_setting_ing);

        final JsonCallback callback = new JsonCallback() {
            // Stays -1 on the error path, so run() counts an error as a failure and reverts the
            // switch.
            int resultCode = -1;

            @Override
            public void onError(Exception ex) {
                getActivityHelper().handleException(ex);
                // An error posts the same runnable, so the dialog still closes and the switch is
                // restored.
                mHandler.post(this);
            }

            @Override
            public void onFinish(Object jsonObject, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                applyShieldResult((JSONObject) jsonObject, responseInfo);
            }

            /**
             * 应用屏蔽或取消屏蔽消息的结果
             */
            public void applyShieldResult(JSONObject response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                final JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
                // A missing "back" key reads as -1, which counts as a failure.
                resultCode = JSONUtils.getInt(result, "back", -1);
                mHandler.post(this);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void run() {
                // 关闭载入窗口
                getActivityHelper().dismissLoadingDialog();

                // Toast提示屏蔽或取消屏蔽结果
                Toast.makeText(MessageSettingsActivity.this, resultCode == 1 ?
                        R.string.text_setting_ok : R.string.text_setting_fail, Toast.LENGTH_SHORT).show();

                // 如果屏蔽未成功，则复原屏蔽状态
                if(resultCode != 1) {
                    // Flipping again restores the value from before the tap, for example 1 sent,
                    // failure, back to 0.
                    blockState = (blockState == 1 ? 0 : 1);
                    shieldSwitch.setImageResource(blockState == 1 ?
                            R.drawable.icon_open : R.drawable.icon_close);
                }
            }
        };
        // Sends the already-flipped state; the switch shows it before the server answers.
        getAppService().setMessageBlock(targetUserUid, blockState, callback);
    }

    /**
     * 加载屏蔽状态
     */
    private void loadBlockState() {
        // The dialog is shown only while showLoading is true, and onComplete clears that flag
        // after the first load.
        if(showLoading) {
            getActivityHelper().showLoadingDialog(R.string.text_loading);
        }

        final JsonCallback callback = new JsonCallback() {
            @Override
            public void onError(Exception ex) {
                getActivityHelper().handleException(ex);
            }

            @Override
            public void onFinish(Object jsonObject, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                applyBlockInfo((JSONObject) jsonObject, responseInfo);
            }

            public void applyBlockInfo(JSONObject response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                getActivityHelper().dismissLoadingDialog();
                final JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
                // A missing "blockInfo" key reads as 0, which is shown as not blocked.
                blockState = JSONUtils.getInt(result, "blockInfo", 0);
                mHandler.post(this);
            }

            @Override
            public void onComplete() {
                showLoading = false;
            }

            @Override
            public void run() {
                // 1 shows the open icon; any other value shows the closed icon.
                shieldSwitch.setImageResource((blockState == 1) ?
                        R.drawable.icon_open : R.drawable.icon_close);
            }
        };
        getAppService().getMessageBlockInfo(targetUserUid, callback);
    }

    @Override
    public void finish() {
        super.finish();
    }

}
