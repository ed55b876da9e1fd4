/*
 * Shows the reason for a rejected V-certification and lets the user retry by photographing a name
 * card. loadMessage fetches the review message, and the pick button launches the system camera,
 * which writes into a cache file. When the photo is saved, recognizeCard reads the file, sends it
 * for OCR, and opens UserAuthOcrInfoActivity with the parsed fields and image bytes. When that
 * screen returns RESULT_OK, this one finishes as well.
 */
package com.quadavik.app.me.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.entity.constant.MultiAppConfigInfo;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.File;

import org.json.JSONObject;

public class UserAuthReviewFaildActivity extends AbstractBaseActivity {

    /**
     * Static, so every instance shares them; takePhoto sets them, and onActivityResult and
     * recognizeCard read them.
     */
    private static File cacheFile;
    private static Uri cacheUri;

    @ViewInject(R.id.tx_message)
    private TextView messageView;

    @ViewInject(R.id.image_logo)
    private SimpleDraweeView logoView;

    @ViewInject(R.id.pick_picture)
    private Button pickPictureButton;

    /**
     * Holds the photo bytes from the read until they are passed to the info screen.
     */
    private byte[] imageData;

    private void recognizeCard() {
        // Cleared first, so a failed read cannot reuse bytes from an earlier photo.
        imageData = null;
        // 读取图片数据
        try {
            // A read that throws is only logged; the null check below then reports it.
            imageData = getActivityHelper().readImageData(cacheUri, true);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }

        // 未取到图片数据
        if (imageData == null || imageData.length <= 0) {
            // A missing or zero-length image stops here, before any OCR request.
            Toast.makeText(this, R.string.text_can_not_get_image_data,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // 显示提示
        getActivityHelper().showProgressDialog(R.string.text_orc_card_please_waiting);

        // The OCR response drives the next screen; errors go to the activity helper.
        getAppService().ocrNameCard(1, imageData, new JsonCallback() {

            public void onJsonResult(JSONObject response,
                          ServiceCallback.ResponseInfo responseInfo) throws Exception {

                // Dismissed before parsing, so the dialog closes even if the card node is absent.
                getActivityHelper().dismissProgressDialog();

                // Result节点
                JSONObject resultObj = JSONUtils.getJSONObject(response,
                        "Result", JSONUtils.EMPTY_JSONOBJECT);

                // 名片信息节点
                final JSONObject cardJson = JSONUtils.getJSONObject(resultObj,
                        "card", JSONUtils.EMPTY_JSONOBJECT);

                // 显示名片信息页
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Missing card fields become empty strings except Job, which is passed
                            // as null when absent.
                            String chineseName = JSONUtils.getString(cardJson,
                                    "chineseName", "").trim();
                            String company = JSONUtils.getString(cardJson,
                                    "Company", "").trim();
                            String job = JSONUtils.getString(cardJson, "Job",
                                    null);
                            String mobile = JSONUtils.getString(cardJson,
                                    "MobilePhone", "").trim();
                            String email = JSONUtils.getString(cardJson,
                                    "EmailAddress", "").trim();
                            // No "extra_stringPersonIuCode" extra is set, so the info screen falls
                            // back to the current user's personIUCode.
                            Intent intent = new Intent(getMainActivity(),
                                    UserAuthOcrInfoActivity.class);
                            intent.putExtra("extra_chineseName", chineseName);
                            intent.putExtra("extra_company", company);
                            intent.putExtra("extra_job", job);
                            intent.putExtra("extra_mobile", mobile);
                            intent.putExtra("extra_email", email);
                            intent.putExtra("extra_cardData", imageData);
                            // Request code 217 is matched in onActivityResult to close this screen
                            // after a successful submission.
                            startActivityForResult(intent, 217);
                        } catch (Exception e) {
                            LogUtils.printStackTrace(e);
                        }
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                getActivityHelper().handleException(e);
            }

            @Override
            public void onFinish(Object o, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                onJsonResult((JSONObject) o, responseInfo);
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        }
        // All key events, including back, go to the base dispatch.
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.me_auth_user_auth_faild);
        super.onCreate(savedInstanceState);

        ViewUtils.inject(this);

        // Views are set up only after injection, and the message load starts once they exist.
        setupViews();

        loadMessage();
    }

    public void setupViews() {
        // App id 0 uses a bundled logo drawable; any other app loads its configured icon URL
        // through Fresco.
        if (App20Utils.getCurrentAppId() == 0) {
            logoView.getHierarchy().setPlaceholderImage(getResources().getDrawable(R.drawable.snspanelrmt));
        } else {
            FrescoUtils.setImageUrl(logoView, MultiAppConfigInfo.appIcon);

        }

        getNavigationBarHelper().titleView.setText(R.string.text_v_auth);

        getNavigationBarHelper().refresh();

        // 取消
        getNavigationBarHelper().leftButton.setOnClickListener(finishListener);

        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);

        pickPictureButton.setOnClickListener(pickPictureListener);
    }

    public void loadMessage() {
        // The callback is itself posted as a Runnable; its message field carries the text from the
        // response to the UI thread.
        JsonCallback callback = new JsonCallback() {

            String message;

            public void onJsonResult(JSONObject response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                JSONObject resultObject = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);

                message = JSONUtils.getString(resultObject, "message", "");
                // Posting this object runs its run method on the handler's thread.
                mHandler.post(this);
            }

            @Override
            public void onFinish(Object o, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                onJsonResult((JSONObject) o, responseInfo);
            }

            @Override
            public void run() {
                // A missing Result or message leaves the view showing an empty string.
                messageView.setText(message);
            }
        };
        getAppService().loadAuthReviewMessage(callback);
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    // 拍照
    private final View.OnClickListener pickPictureListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            takePhoto();
            NBSEventTraceEngine.onClickEventExit();
        }

        void takePhoto() {
            // A timestamp in the file name gives each capture its own file in the service cache
            // directory.
            cacheFile = new File(getAppService().getCacheDir() + "/take_"
                    + System.currentTimeMillis() + ".jpg");
            cacheUri = Uri.fromFile(cacheFile);

            Intent systemTakePhotoIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write the full image to cacheUri and not return a
            // thumbnail.
            systemTakePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, cacheUri);
            systemTakePhotoIntent.putExtra(
                    MediaStore.EXTRA_VIDEO_QUALITY, 1);

            systemTakePhotoIntent
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 205 is matched in onActivityResult to start recognition.
            startActivityForResult(systemTakePhotoIntent, 205);

            //统计开始扫描新名片事件
            AnalyticsTracker.onEvent(UserAuthReviewFaildActivity.this, "ScanForVIP");
            AnalyticsTracker.onEventWithLabel(getMainActivity(), "Me_Certification_Scaning_v1635", "我_加V认证_点击拍摄名片");
        }
    };

    // 取消
    private final View.OnClickListener finishListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            finish();
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // 系统相机拍照
            case 205: {
                // Recognition needs both RESULT_OK and a cache file from takePhoto.
                if (resultCode == Activity.RESULT_OK && cacheFile != null) {
                    // The loop body runs exactly once; the camera can report success without
                    // writing the file, and that case shows a toast and recognition does not run.
                    do {
                        if (cacheFile.exists()) {
                            recognizeCard();
                            break;
                        } else {
                            Toast.makeText(this, R.string.error_system_camera_take_photo_no_saved, Toast.LENGTH_SHORT).show();
                        }

                    } while (false);
                }
            }
            break;
            // 名片信息提交
            case 217: {
                // Any other result, such as a cancelled info screen, keeps this screen open for
                // another attempt.
                if (resultCode == Activity.RESULT_OK)
                    finish();
            }
            break;
        }
    }
}
