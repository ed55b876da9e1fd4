/*
 * Second completion step after phone registration: the user picks an industry and an identity
 * type, then submits them. The industry arrives from onActivityResult, from an ActionEvent aimed
 * at this activity, or is preset in onCreate. The identity comes from a picker dialog, and each
 * change calls updateNextEnabled. When the server reports success, submitInfo saves both codes on
 * the current user, then login() signs in with the stored account and password and, if that
 * succeeds, opens the contact-upload screen. The back key is swallowed and both navigation buttons
 * are hidden.
 */
package com.quadavik.app.reg;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.R;
import com.quadavik.event.ActionEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.dialog.CityPickerDialog;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.MultiAppConfigInfo;
import com.bellatro.client.android.entity.constant.UserIdentityCode;
import com.bellatro.client.android.entity.constant.UserIdentityConstant;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机注册成功，修改/完善用户信息，显示行业和类型选择。
 * 
 */
public class ImproveRegistPhoneUserInfoStep2Activity extends AbstractBaseActivity {

    private Button industryButton;

    private Button typeButton;

    private Button nextButton;

    private TextView feedbackText;

    /**
     * Row for choosing the identity; onCreate hides it when a vertical app has at most one person
     * industry code.
     */
    @ViewInject(R.id.personiucode_layout)
    private View identityLayout;

    /**
     * Selected industry; null until chosen, and read by submitInfo only after validateSelection
     * has checked it.
     */
    private IndustryUniteCode industryCode;

    /**
     * Identity type picked in the dialog; it becomes null again if a picked label has no matching
     * code.
     */
    private UserIdentityCode identityCode;

    private final View.OnClickListener nextClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v){
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Only the next button's id is handled.
            switch (v.getId()) {
                case R.id.button_next:
                    if (validateSelection()) {
                        submitInfo();
                    }
                    break;
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    private final View.OnClickListener typeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v){
            NBSEventTraceEngine.onClickEventEnter(v, this);
            showIdentityDialog();
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Enabled only while both selections are present; called after every change to either one.
     */
    private void updateNextEnabled() {
        nextButton.setEnabled(this.industryCode != null && this.identityCode != null);
    }

    /**
     * Repeats the enable check at click time and shows a centred toast when a selection is
     * missing.
     */
    private boolean validateSelection() {
        if (this.industryCode == null || this.identityCode == null) {
            Toast toast = Toast.makeText(ImproveRegistPhoneUserInfoStep2Activity.this, R.string.text_reg_please_choose_industry_and_identity, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return false;
        }

        return true;
    }

    /**
     * Signs in with the account and password kept on the current user.
     */
    private final void login() {

        // This local class shadows the imported JsonCallback name and extends the library class
        // directly, so both runnables can share the message parsed from the response.
        class JsonCallback extends com.bellatro.client.android.service.JsonCallback {

            /**
             * Tips text from the response's Message object; parseMessage sets it before either
             * runnable is posted.
             */
            private String message;

            /**
             * Shows the tips, which may be empty, notifies listeners, and starts the
             * contact-upload screen with FLAG_ACTIVITY_CLEAR_TOP through the fade transition.
             */
            private final Runnable successRunnable = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ImproveRegistPhoneUserInfoStep2Activity.this, message, Toast.LENGTH_SHORT).show();
                    getActivityHelper().notifyUserInfoChanged();
                    getActivityHelper().notifyLoginStateChanged();

                    // 完善用户信息成功 UploadMatchContactsViewActivity
                    Intent intent = new Intent(ImproveRegistPhoneUserInfoStep2Activity.this, UploadMatchContactsViewActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startFadeActivity(intent);
                }
            };

            private final Runnable failureRunnable = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ImproveRegistPhoneUserInfoStep2Activity.this, message, Toast.LENGTH_SHORT).show();
                }
            };

            @Override
            public void onStart() {
                getActivityHelper().showLoadingDialog(R.string.text_logining);
            }

            final void parseMessage(JSONObject jsonObject) throws JSONException {
                jsonObject = JSONUtils.getJSONObject(jsonObject, "Message", JSONUtils.EMPTY_JSONOBJECT);
                message = JSONUtils.getString(jsonObject, "Tips", "").trim();
            }

            @Override
            public void onError(Exception error) {
                getActivityHelper().handleException(error);
            }

            public void handleResponse(JSONObject object, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                getActivityHelper().dismissLoadingDialog();
                // An invalid response only dismisses the loading dialog. A valid but failed one
                // shows a toast only when the server sent tips text.
                if (responseInfo.isValid) {
                    parseMessage(object);
                    if (responseInfo.isSuccess) {
                        // 用户登陆成功
                        mHandler.post(successRunnable);
                    } else {
                        // 用户登陆失败
                        if (StringUtils.isNotEmpty(message)) {
                            mHandler.post(failureRunnable);
                        }
                    }
                }
            }

            @Override
            public void onFinish(Object object, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                handleResponse((JSONObject) object, responseInfo);
            }

        }
        // The JsonCallback created here is the local class above, not the imported one.
        getAppService().login(getCurrentUser().account, getCurrentUser().password, new JsonCallback());
    }

    /*
     * 设置用户身分
     */
    public void showIdentityDialog() {
        // The city picker is reused here to show the identity labels, starting at position 0.
        CityPickerDialog identityDialog = new CityPickerDialog(ImproveRegistPhoneUserInfoStep2Activity.this);
        identityDialog.setData(UserIdentityConstant.getIdentityStringArrays(), 0, null);
        identityDialog.setOnConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CityPickerDialog pickerDialog = (CityPickerDialog) dialog;

                String code = pickerDialog.getPicker().getSelectedText();
                // The chosen label is mapped back to its code. An unknown label sets identityCode
                // to null, which leaves the old button text but disables next.
                identityCode = UserIdentityConstant.getIdentityCode(code);
                if (identityCode != null) {
                    typeButton.setText(identityCode.remark);
                }
                updateNextEnabled();
            }

        });
        identityDialog.show();

    }

    /**
     * 完善注册信息：提交行业和身份
     */
    public void submitInfo() {
        getActivityHelper().showLoadingDialog(R.string.text_register_and_please_wait);
        // industryCode and identityCode are non-null here, because only a passing
        // validateSelection leads to this call.
        getAppService().improveRegisterIndustryInfo(getCurrentUser().account, industryCode.iuCode, identityCode.code, new JsonCallback() {
            private String tips;

            private String resultCode;

            @Override
            public void onError(Exception error) {
                getActivityHelper().handleException(error);
            };

            public void handleResponse(JSONObject jsonObject, ServiceCallback.ResponseInfo arg1) throws Exception {
                getActivityHelper().dismissLoadingDialog();
                tips = JSONUtils.getString(JSONUtils.getJSONObject(jsonObject, "Message", null), "Tips", "");
                // result字段
                JSONObject result = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);

                // Unlike step one, the result is neither trimmed nor matched case-insensitively,
                // so only an exact "success" counts.
                resultCode = JSONUtils.getString(result, "result", "");

                mHandler.post(new Runnable() {
                    public void run() {

                        if ("success".equals(resultCode)) {
                            // The current user keeps the account and password that login() needs,
                            // and gains the industry and identity codes before it is saved.
                            getCurrentUser().account = getCurrentUser().account;
                            getCurrentUser().password = getCurrentUser().password;
                            getCurrentUser().personIUCode = industryCode.iuCode;
                            getCurrentUser().identityType = identityCode.code;
                            getCurrentUser().save();
                            AnalyticsTracker.onEvent(ImproveRegistPhoneUserInfoStep2Activity.this, "RegistSuccess");
                            // perfectInfoTracked makes this event fire at most once per activity
                            // instance, while RegistSuccess fires on every successful submit.
                            if (!perfectInfoTracked) {
                                AnalyticsTracker.onEvent(ImproveRegistPhoneUserInfoStep2Activity.this, "PerfectRegisterInformation");
                                perfectInfoTracked = true;
                            }
                            getActivityHelper().notifyUserInfoChanged();
                            getActivityHelper().notifyLoginStateChanged();
                            // 用户登录
                            login();
                        } else {
                            // A failure with empty tips only dismisses the loading dialog.
                            if (StringUtils.isNotEmpty(tips)) {
                                Toast toast = Toast.makeText(getMainActivity(), tips, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        }
                    }
                });

            }

            @Override
            public void onFinish(Object object, ServiceCallback.ResponseInfo arg1) throws Exception {
                handleResponse((JSONObject) object, arg1);
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes the back key's down event, so back cannot leave this screen; other keys and
        // actions get the default handling.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    /**
     * Guards the PerfectRegisterInformation event in submitInfo.
     */
    private boolean perfectInfoTracked = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result of the single-choice industry picker. It is applied only with RESULT_OK and a
            // code the lookup recognises; otherwise the current selection stays.
            case 212:
                // 单选行业的结果
                if (resultCode == Activity.RESULT_OK) {
                    String iuCode = data.getStringExtra("result_industryUnionCode");
                    IndustryUniteCode industryUniteCode = UserIndustryConstant.getIndustryUniteCode(iuCode);
                    if (industryUniteCode != null) {
                        this.industryCode = industryUniteCode;
                        industryButton.setText(industryUniteCode.name);
                        industryButton.setTextColor(Color.BLACK);
                        updateNextEnabled();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.reg_improve_regist_phone_user_info_step_2);
        super.onCreate(savedInstanceState);

        getNavigationBarHelper().navigationBar.setBackgroundResource(R.color.white);
        getNavigationBarHelper().titleText.setText(R.string.text_reg_improve_user_info);
        getNavigationBarHelper().titleText.setTextColor(getResources().getColor(R.color.trend_name_color));
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
        // Both navigation buttons are hidden; together with dispatchKeyEvent this keeps the user
        // on this step.
        getNavigationBarHelper().leftButton.setVisibility(View.INVISIBLE);

        industryButton = (Button) findViewById(R.id.button_industry);
        typeButton = (Button) findViewById(R.id.button_type);
        nextButton = (Button) findViewById(R.id.button_next);
        feedbackText = (TextView) findViewById(R.id.text_feedback);

        // add listener.
        nextButton.setOnClickListener(nextClickListener);
        // For vertical apps with several person codes, this listener is replaced below by the
        // person-industry listener.
        industryButton.setOnClickListener(getActivityHelper().industryClickListener);
        typeButton.setOnClickListener(typeClickListener);
        feedbackText.setOnClickListener(getActivityHelper().feedbackClickListener);
        // Draws the feedback text underlined and anti-aliased.
        feedbackText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        // Stays disabled until updateNextEnabled sees both industry and identity set.
        nextButton.setEnabled(false);

        // 如果是垂直应用，显示人士
        if (App20Utils.getCurrentAppId() > 0) {
            // With one or no person codes there is nothing to choose: the identity row is hidden,
            // and a single code, if present, is preselected as the industry. The next button is
            // not re-checked here.
            ArrayList<IndustryUniteCode> personIUCodes = MultiAppConfigInfo.getPersonIUCodes();
            if (personIUCodes.size() <= 1) {
                identityLayout.setVisibility(View.GONE);
                feedbackText.setText(R.string.text_reg_not_found_my_identity_give_me_feedback);
                if (!personIUCodes.isEmpty()) {
                    industryCode = personIUCodes.get(0);
                }
            } else {
                identityLayout.setVisibility(View.VISIBLE);
                // With several codes, the industry button opens the person-industry picker
                // instead.
                industryButton.setOnClickListener(getActivityHelper().personIndustryClickListener);
            }
        }

    }

    /**
     * Accepts only events aimed at this activity that carry an IndustryUniteCode, and applies the
     * code the same way a picker result is applied.
     */
    public void onEventMainThread(ActionEvent event) {
        if (event != null && event.target == this) {
            if (event.data instanceof IndustryUniteCode) {
                this.industryCode = (IndustryUniteCode) event.data;
                industryButton.setText(industryCode.name);
                industryButton.setTextColor(Color.BLACK);
                updateNextEnabled();
            }
        }

    }
}
