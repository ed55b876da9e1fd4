/*
 * Collects and submits the details for a V-certification request built from a photographed name
 * card. onCreate fills the inputs from intent extras, which hold the OCR results and the card
 * image bytes, and shows the card image rotated to landscape and scaled to screen width. The
 * mobile number must count as verified before submission. It counts if it matches the account, a
 * phone whose verification bit is set in the user's authCode, or a number confirmed through the
 * SMS code dialog. Submission validates the fields in a fixed order, uploads name, company, job
 * and card bytes, and on success finishes with RESULT_OK.
 */
package com.quadavik.app.me.auth;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.quadavik.event.ActionEvent;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.analytics.TextValidator;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.dialog.PasswordInputDialog;
import com.bellatro.client.android.entity.ErrorCode;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.json.JSONObject;

/**
 * V认证信息录入界面
 */
@NBSInstrumented
public class UserAuthOcrInfoActivity extends AbstractBaseActivity {

    // 名片
    @ViewInject(R.id.card_image)
    private ImageView cardImage;

    // 中文名字
    @ViewInject(R.id.input_chinese_name)
    private EditText chineseNameInput;

    // 公司
    @ViewInject(R.id.input_company)
    private EditText companyInput;

    // 职务
    @ViewInject(R.id.input_job)
    private EditText jobInput;

    // 手机号码
    @ViewInject(R.id.input_mobile)
    private EditText mobileInput;

    // 移动验证
    @ViewInject(R.id.button_mobile_validate)
    private Button validateButton;

    // 确定提交
    @ViewInject(R.id.button_submit)
    private Button submitButton;

    /**
     * Request identifier sent with the submission; taken from the intent extra, or from the
     * current user when that extra is empty.
     */
    private String personIuCode;

    /**
     * Gate for submission, recomputed by updateMobileVerified whenever mobile changes and after a
     * successful code check.
     */
    private boolean mobileVerified = false;

    /**
     * Start as the OCR values from the intent; the submit listener replaces them with the trimmed
     * text of the inputs.
     */
    private String chineseName;
    private String company;
    private String job;
    private String mobile;
    /**
     * Raw image bytes of the card from the intent; decoded for display and uploaded unchanged on
     * submit.
     */
    private byte[] cardData;

    /**
     * The last number confirmed by an SMS code; it stays set, so editing the field away and back
     * to this number keeps it verified.
     */
    private String verifiedMobile;

    // 发送验证码
    final View.OnClickListener sendCodeListener = new View.OnClickListener() {

        // Written by the send callback and read by showErrorDialog, which carries the message from
        // the network thread to the UI thread.
        String errorMessage;

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // The progress dialog is dismissed inside the response callback, so it stays up for
            // the whole request.
            getActivityHelper().showProgressDialog(R.string.text_sending_validate_code);
            sendValidateCode();
            NBSEventTraceEngine.onClickEventExit();
        }

        void sendValidateCode() {
            getAppService().sendMobileValidateCode(1, mobile, new JsonCallback() {
                public void onJsonResult(JSONObject response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                    // A missing Result node becomes an empty object, so messageCode then falls
                    // back to -1 and takes the error branch.
                    JSONObject resultObject = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);

                    // 验证码发送状态码
                    int errCode = JSONUtils.getInt(resultObject, "messageCode", -1);
                    // Dismissing before the switch closes the progress dialog on both the success
                    // and the error path.
                    getActivityHelper().dismissProgressDialog();
                    // Only messageCode 2 opens the code-entry dialog; any other code, including
                    // the -1 fallback, shows an error dialog.
                    switch (errCode) {
                        // 正常发送
                        case 2:
                            runOnUiThread(showValidateDialog);
                            break;

                        // 异常
                        default:
                            errorMessage = ErrorCode.getMessage(errCode);
                            // Code 1010001 replaces the generic ErrorCode text with the
                            // wrong-mobile message.
                            if(errCode == 1010001) {
                                errorMessage = getString(R.string.error_must_enter_the_correct_mobile);
                            }
                            runOnUiThread(showErrorDialog);
                            break;
                    }
                }

                @Override
                public void onError(Exception e) {
                    getActivityHelper().handleException(e);
                }

                @Override
                public void onFinish(Object o, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                    // Results arriving through onFinish are routed into the same parsing as
                    // onJsonResult.
                    onJsonResult((JSONObject) o, responseInfo);
                }
            });
        }

        // Runs on the UI thread after a successful send and asks the user for the received code.
        final Runnable showValidateDialog = new Runnable() {

            @Override
            public void run() {
                PasswordInputDialog dialog = new PasswordInputDialog(getMainActivity());
                dialog.title(getMainActivity().getString(R.string.text_input_your_validate_code)).positiveButton(R.string.text_validate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String code = ((PasswordInputDialog) dialog).getInputText().trim();
                        // An empty or whitespace-only entry keeps the dialog open with a hint. A
                        // non-empty code starts verification under a progress dialog, and then the
                        // input dialog closes.
                        if (StringUtils.isNotEmpty(code)) {
                            getActivityHelper().showProgressDialog(R.string.text_validating);
                            verifyCode(code);
                            dialog.dismiss();
                        } else {
                            getActivityHelper().showMessage("请输入验证码");
                        }
                    }
                }).inputType(2).show();
            }
        };

        final Runnable showErrorDialog = new Runnable() {

            @Override
            public void run() {
                // Nothing is shown when ErrorCode yields an empty message for the code.
                if (StringUtils.isNotEmpty(errorMessage)) {
                    MessageDialogBuilder messageDialogBuilder = new MessageDialogBuilder(getMainActivity());
                    messageDialogBuilder.message(errorMessage)
                            .positiveButton(R.string.text_ok, DialogClickListeners.OK_LISTENER)
                            .cancelable(true).show();
                }
            }
        };

        void verifyCode(String code) {
            // Checks the entered code against the current mobile value; messageCode 2 means the
            // code matched.
            getAppService().checkMobileValidateCode(code, mobile, new JsonCallback() {
                public void onJsonResult(JSONObject response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                    JSONObject resultObject = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);

                    // 验证码校验状态码
                    int errCode = JSONUtils.getInt(resultObject, "messageCode", -1);
                    getActivityHelper().dismissProgressDialog();
                    switch (errCode) {
                        // 验证通过
                        case 2:
                            // Records the number that was current when the check succeeded, which
                            // lets updateMobileVerified accept it.
                            verifiedMobile = mobile;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // UI work is posted to the UI thread because the callback may
                                    // arrive on another thread.
                                    updateMobileVerified();
                                    refreshValidateButton();
                                }
                            });
                            break;

                        // 异常
                        default:
                            //提示验证失败
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A failed check leaves mobileVerified unchanged, so the user
                                    // can send a new code and try again.
                                    Toast.makeText(getMainActivity(), R.string.text_validate_failure_please_try_again, Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                    }
                }

                @Override
                public void onFinish(Object o, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                    onJsonResult((JSONObject) o, responseInfo);
                }
            });
        }
    };

    /**
     * Recomputes mobileVerified from the current mobile value, which must be non-null because
     * equals is called on it. The verified rules run in turn: the account itself, the last
     * SMS-confirmed number, then each stored phone whose authCode bit is set.
     */
    private void updateMobileVerified() {
        mobileVerified = mobile.equals(getCurrentUser().account) || mobile.equals(verifiedMobile);
        if (!mobileVerified) {
            // The phones map to authCode bits 3 to 6. For example, authCode 8 (binary 1000) gives
            // (8 >> 3) % 2 = 1, so only the main mobile phone counts as verified.
            if (mobile.equals(getCurrentUser().mobilePhone) && (getCurrentUser().authCode >> 3) % 2 == 1) {
                mobileVerified = true;
            } else if (mobile.equals(getCurrentUser().otherPhone1st) && (getCurrentUser().authCode >> 4) % 2 == 1) {
                mobileVerified = true;
            } else if (mobile.equals(getCurrentUser().otherPhone2nd) && (getCurrentUser().authCode >> 5) % 2 == 1) {
                mobileVerified = true;
            } else if (mobile.equals(getCurrentUser().otherPhone3rd) && (getCurrentUser().authCode >> 6) % 2 == 1) {
                mobileVerified = true;
            }
        }
    }

    // 确认提交
    final View.OnClickListener submitListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Trimming before validation means a name padded with spaces is judged, and submitted,
            // without them.
            chineseName = chineseNameInput.getText().toString().trim();
            company = companyInput.getText().toString().trim();
            job = jobInput.getText().toString().trim();
            mobile = mobileInput.getText().toString().trim();

            // Writing the trimmed text back fires the mobile TextWatcher, which recomputes
            // mobileVerified for the trimmed number before it is checked below.
            chineseNameInput.setText(chineseName);
            companyInput.setText(company);
            jobInput.setText(job);
            mobileInput.setText(mobile);

            // The checks run in order and only the first failure is reported. A name is checked
            // before verification, and verification before company and job. errMsg stays null when
            // all pass.
            String errMsg = null;
            if (StringUtils.isEmpty(chineseName)) {
                errMsg = getString(R.string.error_please_input_chinese_name_and_identical);
            } else if (!chineseName.matches("[\u4E00-\u9FA5]{2,}")) {
                errMsg = getString(R.string.error_chinese_name_do_not_input_any_other_words_2);
            } else if (TextValidator.containsKeyword(chineseName)) {
                errMsg = getString(R.string.error_chinese_name_has_illegal_word_please_check_it);
            } else if (!mobileVerified) {
                errMsg = getString(R.string.error_validate_your_application_v_user_info);
            } else if (StringUtils.isEmpty(company)) {
                errMsg = getString(R.string.error_please_input_company_and_identical);
            } else if (StringUtils.isEmpty(job)) {
                errMsg = getString(R.string.error_please_input_job_and_identical);
            } else {
                AnalyticsTracker.onEvent(UserAuthOcrInfoActivity.this, "OCRFinishForVIP");//统计OCR结束事件

                getActivityHelper().showProgressDialog(R.string.text_uploading_a_name_card);
                // Uploads the card bytes together with the trimmed fields under a progress dialog,
                // which is dismissed when the response arrives.
                getAppService().submitOcrAuthInfo(personIuCode, chineseName, company, job, cardData, new JsonCallback() {
                    public void onJsonResult(JSONObject response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                        getActivityHelper().dismissProgressDialog();
                        // With no Result node, messageCode falls back to 0, and only messageCode 1
                        // shows the success dialog.
                        JSONObject result = JSONUtils.getJSONObject(response, "Result", null);
                        int messageCode = JSONUtils.getInt(result, "messageCode", 0);
                        switch (messageCode) {
                            case 1:
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The response can arrive after the screen is closed, so
                                        // no dialog is built for a missing or finishing activity.
                                        if (getMainActivity() == null
                                                || getMainActivity().isFinishing()) {
                                            return;
                                        }
                                        MessageDialogBuilder builder = new MessageDialogBuilder(
                                                getMainActivity());
                                        builder.message(R.string.text_auth_v_upload_photo_ok_2)
                                                .positiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        // 显示V标志
                                                        getCurrentUser().vAuthState = 1;
                                                        // Marks the current user as V-authenticated and
                                                        // posts ActionEvent(11). RESULT_OK tells the
                                                        // launching screen that submission succeeded.
                                                        EventBus.getDefault().post(new ActionEvent(11));
                                                        UserAuthOcrInfoActivity.this
                                                                .setResult(Activity.RESULT_OK);
                                                        UserAuthOcrInfoActivity.this.finish();
                                                    }
                                                }).cancelable(true).show();
                                    }
                                });
                                break;
                            default:
                        }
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
            // Shown only when a validation check failed; a started submission leaves errMsg null.
            if (StringUtils.isNotEmpty(errMsg)) {
                MessageDialogBuilder messageDialogBuilder = new MessageDialogBuilder(getMainActivity());
                messageDialogBuilder.message(errMsg)
                        .positiveButton(R.string.text_ok, DialogClickListeners.OK_LISTENER)
                        .cancelable(true).show();
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * The navigation bar's left button; logs the same cancel event as the back key, then closes
     * without a result.
     */
    private final View.OnClickListener cancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            //统计OCR取消事件
            AnalyticsTracker.onEvent(UserAuthOcrInfoActivity.this, "OCRCancelForVIP");

            finish();
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // dispatchKeyEvent receives both the press and the release of the back key, so this runs
        // only for the release.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            //统计OCR取消事件
            AnalyticsTracker.onEvent(UserAuthOcrInfoActivity.this, "OCRCancelForVIP");
        }

        // Always defers to the base dispatch, so back still closes the screen after the event is
        // logged.
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.me_auth_user_auth_ocr_info);

        super.onCreate(savedInstanceState);

        // Binds the @ViewInject fields, so it must run before any of the views are used below.
        ViewUtils.inject(this);

        // Falls back to the signed-in user's personIUCode when the caller passes no identifier.
        personIuCode = getIntent().getStringExtra("extra_stringPersonIuCode");
        if (StringUtils.isEmpty(personIuCode)) {
            personIuCode = getCurrentUser().personIUCode;
        }

        chineseName = getIntent().getStringExtra("extra_chineseName");
        company = getIntent().getStringExtra("extra_company");
        job = getIntent().getStringExtra("extra_job");

        mobile = getIntent().getStringExtra("extra_mobile");

        // 名片数据
        cardData = getIntent().getByteArrayExtra("extra_cardData");

        // 显示名片
        Bitmap bitmap = getScaledCardBitmap();
        // A null bitmap from a failed decode leaves the image view empty.
        cardImage.setImageBitmap(bitmap);

        chineseNameInput.setText(chineseName);
        companyInput.setText(company);
        jobInput.setText(job);
        // The watcher is added only after this, so the initial text does not trigger it; the
        // explicit calls below compute the first state instead.
        mobileInput.setText(mobile);

        submitButton.setOnClickListener(submitListener);

        // 验证按钮
        validateButton.setOnClickListener(sendCodeListener);

        updateMobileVerified();
        refreshValidateButton();
        // Every edit trims the text into mobile and refreshes the verified state and the button,
        // so changing a verified number drops verification at once.
        mobileInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                mobile = s.toString().trim();
                updateMobileVerified();
                refreshValidateButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        getNavigationBarHelper().titleView.setText(R.string.text_request_ocr_info_auth);

        getNavigationBarHelper().refresh();

        // 取消
        getNavigationBarHelper().leftButton.setOnClickListener(cancelListener);

        // Hidden with INVISIBLE rather than GONE, so it still takes up layout space.
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
    }

    /**
     * 刷新验证按钮状态
     */
    private void refreshValidateButton() {
        // Converts 10dp to pixels for the horizontal padding of the active button.
        int dp10 = DisplayUtil.dip2px(10, getResources().getDisplayMetrics().density);

        // A verified number shows a disabled, flat label with no padding in place of a button.
        if (mobileVerified) {
            validateButton.setVisibility(View.VISIBLE);
            validateButton.setEnabled(false);
            validateButton.setBackgroundResource(R.color.transparent);
            validateButton.setText(R.string.text_already_validate);
            validateButton.setTextColor(getResources().getColor(R.color.gray_t));
            validateButton.setPadding(0, 0, 0, 0);
        } else {
            // With no number entered, the button is hidden, so no code can be requested for an
            // empty mobile.
            validateButton.setVisibility(StringUtils.isNotEmpty(mobile) ? View.VISIBLE : View.INVISIBLE);
            validateButton.setEnabled(true);
            validateButton.setBackgroundResource(R.drawable.silver_button_3_background);
            validateButton.setText(R.string.text_validate);
            validateButton.setTextColor(getResources().getColor(R.color.text_dark_color));
            validateButton.setPadding(dp10, 0, dp10, 0);
        }
    }

    /**
     * Returns the card image in landscape orientation, scaled to the screen width, or null when
     * the bytes do not decode.
     */
    private Bitmap getScaledCardBitmap() {
        // cardData must be non-null here, because its length is read.
        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeByteArray(cardData, 0, cardData.length);

        // Portrait images are turned 270 degrees. For example, a 300x540 image becomes 540x300;
        // square and landscape images are left as they are.
        if (bitmap != null && bitmap.getHeight() > bitmap.getWidth()) {
            Matrix matrix = new Matrix();
            Bitmap tempBitmap = null;
            try {
                matrix.setRotate(270, bitmap.getWidth() / 2,
                        bitmap.getHeight() / 2);
                tempBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix,
                        true);
                // 避免内存泄露
                bitmap.recycle();
                // The source is recycled only after the rotated copy exists, so the method never
                // returns a recycled bitmap.
                bitmap = tempBitmap;
            } catch (Exception e) {
                // If rotation fails, the unrotated bitmap is still scaled and returned.
                System.out.print("创建图片失败！" + e);
            }
        }

        if (bitmap != null) {
            // The factor maps the image width onto the screen width. For example, a 1080-pixel
            // screen and a 540x300 image give 2.0, producing 1080x600.
            float hCard = getResources().getDisplayMetrics().widthPixels * 1.0f / bitmap.getWidth();
            Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * hCard),
                    (int) (hCard * bitmap.getHeight()), true);
            // createScaledBitmap can return the same object when the size is unchanged, and
            // recycling it then would break the returned image.
            if (newBitmap != bitmap) {
                bitmap.recycle();
                bitmap = newBitmap;
            }
        }

        return bitmap;
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }
}
