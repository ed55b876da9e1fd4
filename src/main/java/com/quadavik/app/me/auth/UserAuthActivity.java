/*
 * Runs certification by photographing a business card. The button launches the system camera with
 * a new cache file as output. When the camera returns OK and the file exists, the file's bytes are
 * read and sent to the app service for recognition. The recognized fields, the raw bytes and the
 * person code received in the launching intent go to UserAuthOcrInfoActivity under request code
 * 217, and a RESULT_OK from it opens the review screen and closes this one. photoFile and photoUri
 * are static fields set in takePhoto and read after the camera returns.
 */
package com.quadavik.app.me.auth;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.CityAndIndustryFilterSearchActivity;
import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;

import org.json.JSONObject;

/**
 * 用户认证
 */
@NBSInstrumented
public class UserAuthActivity extends AbstractBaseActivity {

    @ViewInject(R.id.pick_picture)
    private Button pickPictureButton;

    private final View.OnClickListener takePhotoListener = new View.OnClickListener() {

        // The file name joins the cache dir with the current time in milliseconds, so each shot
        // gets a new file.
        void takePhoto() {
            // New File
            photoFile = new File(getAppService().getCacheDir() + "/take_" + System.currentTimeMillis() + ".jpg");
            // recognizeCard later reads this same URI, so the bytes sent are those the camera
            // wrote.
            photoUri = Uri.fromFile(photoFile);

            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // EXTRA_OUTPUT has the camera save the full image to photoUri, so onActivityResult
            // checks the file and ignores the returned data intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Request code 205 is matched in onActivityResult to trigger recognition.
            startActivityForResult(intent, 205);

            AnalyticsTracker.onEvent(UserAuthActivity.this, "ScanForVIP");

            AnalyticsTracker.onEvent(getMainActivity(), "Me_Certification_Scaning_v1635",
                    "\u6211_\u52a0V\u8ba4\u8bc1_\u70b9\u51fb\u62cd\u6444\u540d\u7247");
        }

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            takePhoto();
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Static, so the value is shared by every instance of this activity in the process.
     */
    private static File photoFile;

    private static Uri photoUri;

    /**
     * Kept in a field because the UI runnable runs after the service call returns and attaches
     * these bytes to the next intent.
     */
    private byte[] cardData;

    private void recognizeCard() {
        // Reset first so that a failed read leaves null, not an earlier photo's bytes, which sends
        // control to the toast branch.
        cardData = null;
        try {
            cardData = getActivityHelper().readImageBytes(photoUri, true);
        } catch (Exception e) {
            // A read error is only logged; cardData stays null and the user sees the toast.
            LogUtils.printStackTrace(e);
        }

        if (cardData != null && cardData.length > 0) {
            getActivityHelper().showProgressDialog(R.string.text_orc_card_please_waiting);
            getAppService().recognizeCardImage(1, cardData, new ServiceCallback() {

                public void fillData(JSONObject response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                    // Dismissed before parsing, so the dialog closes even if building the intent
                    // later fails and is only logged.
                    getActivityHelper().dismissProgressDialog();
                    JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
                    // A missing "Result" or "card" falls back to empty objects, so the fields
                    // become empty strings and the info screen still opens, with blank fields.
                    final JSONObject cardObject = JSONUtils.getJSONObject(result, "card", JSONUtils.EMPTY_JSONOBJECT);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                String chineseName = JSONUtils.getString(cardObject, "chineseName", "").trim();
                                String company = JSONUtils.getString(cardObject, "Company", "").trim();
                                // Unlike the other fields, Job defaults to null and is not
                                // trimmed, so the info screen can receive a null job extra.
                                String job = JSONUtils.getString(cardObject, "Job", null);
                                String mobile = JSONUtils.getString(cardObject, "MobilePhone", "").trim();
                                String email = JSONUtils.getString(cardObject, "EmailAddress", "").trim();

                                Intent intent = new Intent(getMainActivity(), UserAuthOcrInfoActivity.class);
                                intent.putExtra("extra_chineseName", chineseName);
                                intent.putExtra("extra_company", company);
                                intent.putExtra("extra_job", job);
                                intent.putExtra("extra_mobile", mobile);
                                intent.putExtra("extra_email", email);
                                intent.putExtra("extra_cardData", cardData);
                                // Passes on the code read in onCreate; it is null if the launching
                                // intent carried no such extra.
                                intent.putExtra("extra_stringPersonIuCode", personIuCode);
                                // Request code 217 is matched in onActivityResult to open the
                                // review screen.
                                startActivityForResult(intent, 217);
                            } catch (Exception e) {
                                LogUtils.printStackTrace(e);
                            }
                        }
                    });
                }

                @Override
                public void onError(Exception e) {
                    getActivityHelper().showError(e);
                }

                @Override
                public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                    fillData((JSONObject) result, responseInfo);
                }
            });
        } else {
            // Reached when reading threw or returned no bytes; no request is sent.
            Toast.makeText(this, R.string.text_can_not_get_image_data, Toast.LENGTH_SHORT).show();
        }
    }

    private final View.OnClickListener cancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            AnalyticsTracker.onEvent(UserAuthActivity.this, "ScanCancelForVIP");
            finish();
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Logs only on ACTION_UP, so one back press records one event, and the event is still
        // passed to super so back works as usual.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            AnalyticsTracker.onEvent(this, "ScanCancelForVIP");
        }
        return super.dispatchKeyEvent(event);
    }

    private String personIuCode;

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 205:
                if (resultCode == RESULT_OK) {
                    // A RESULT_OK alone does not show that the camera wrote the output file, so
                    // its existence is checked before reading it.
                    if (photoFile != null) {
                        if (photoFile.exists()) {
                            recognizeCard();
                        } else {
                            Toast.makeText(this, R.string.error_system_camera_take_photo_no_saved, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            // As the last case it needs no break; finishing after opening the review screen
            // removes this screen from the back stack.
            case 217: {
                if (resultCode == RESULT_OK) {
                    startActivity(new Intent(getMainActivity(), UserAuthReviewOrSuccessActivity.class));
                    finish();
                }
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate and injection, so pickPictureButton and the
        // navigation bar views can be found.
        super.setContentView(R.layout.me_auth_user_auth);
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        Intent intent = getIntent();
        // Stored only to be forwarded to the info screen after recognition.
        personIuCode = intent.getStringExtra("extra_stringPersonIuCode");

        pickPictureButton.setOnClickListener(takePhotoListener);

        getNavigationBarHelper().titleText.setText(R.string.text_request_v_auth);
        getNavigationBarHelper().showBackButton();
        // When getPACN() equals the filter search activity's class name, back asks for
        // confirmation: the positive choice only dismisses the dialog, and the negative one logs
        // the cancellation and finishes.
        if (CityAndIndustryFilterSearchActivity.class.getName().equals(getPACN())) {//行业筛选页面
            getNavigationBarHelper().leftButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    new MessageDialogBuilder(UserAuthActivity.this)
                            .setMessage("\u52a0V\u8ba4\u8bc1\u901a\u8fc7\u540e\uff0c\u884c\u4e1a\u53d8\u66f4\u7acb\u5373\u751f\u6548")
                            .setPositiveButton("\u7ee7\u7eed\u8ba4\u8bc1", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("\u653e\u5f03\u8ba4\u8bc1", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    AnalyticsTracker.onEvent(UserAuthActivity.this, "ScanCancelForVIP");
                                    finish();
                                }
                            })
                            .show();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else {
            // Any other caller gets the plain cancel listener, which logs the cancellation and
            // finishes at once.
            getNavigationBarHelper().leftButton.setOnClickListener(cancelListener);
        }
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);

        TextView textTips = (TextView) findViewById(R.id.text_tips);
        SpannableString spannableString = new SpannableString(getString(R.string.text_me_auth_why_auth_reason_2));
        ImageSpan span = new ImageSpan(NBSBitmapFactoryInstrumentation.decodeResource(getResources(),
                R.drawable.more_icon_auth));
        // Locates the literal "+v" in the tip text; the span from start to start + 2 covers
        // exactly those two characters and shows the icon in their place.
        int start = spannableString.toString().indexOf("+v");
        spannableString.setSpan(span, start, start + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textTips.setText(spannableString);
    }
}
