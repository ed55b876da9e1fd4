/*
 * Collects a Chinese name, an industry union code and an identity code, then either registers a
 * new account and logs in or, in edit mode, updates the current user's profile. The name arrives
 * from a text field, the identity from a picker dialog, and the industry from onActivityResult or
 * an ActionEvent. Each of these paths calls updateNextButtonState, which enables Next only when
 * all three values are present. A Next click runs validateInput and then branches on
 * editIndustryMode. After a successful registration the user is saved, the session is set up, and
 * login runs; a successful login opens the contact-upload screen.
 */
package com.quadavik.app.reg;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.quadavik.MainActivity;
import com.quadavik.R;
import com.quadavik.event.ActionEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.dialog.CityPickerDialog;
import com.bellatro.client.android.analytics.AnalyticsTracker;
import com.bellatro.client.android.analytics.TextValidator;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.app.AbstractBaseActivity;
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
 * 注册完善用户信息
 */
public class ImproveRegistUserInfoActivity extends AbstractBaseActivity {
    /** 中文名字 */
    private String chineseName;
    /** 行业联盟码 */
    private IndustryUniteCode industryUniteCode;
    /** 身份代码 */
    private UserIdentityCode identityCode;
    /**是否显示人的联盟码的控件*/
    @ViewInject(R.id.personiucode_layout)
    private View personIUCodeLayout;
    /** 中文姓名图标 */
    private ImageView chineseNameImage;
    /** 中文姓名输入 */
    private EditText chineseNameInput;
    /** 选择你的行业 */
    private Button industryButton;
    /** 选择你的身份 */
    private Button identityButton;
    /** 下一步 */
    private Button nextButton;

    /** 是否是编辑行业模式 */
    private boolean editIndustryMode;
    /** 是否已经上报了完善资料的事件 */
    private boolean perfectInfoTracked = false;

    /**
     * Re-runs the Next-button gate on every text change, so the button follows the trimmed name as
     * it is typed; the other two callbacks do nothing.
     */
    private final TextWatcher chineseNameWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateNextButtonState();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Shared gate for the name watcher, the identity picker, onActivityResult and
     * onEventMainThread. It refreshes chineseName from the trimmed input and enables Next only
     * when the name passes StringUtils.isNotEmpty and both codes are set. For example, an input of
     * "  " trims to "", so Next stays disabled even after an industry and an identity are chosen.
     */
    private void updateNextButtonState() {
        chineseName = chineseNameInput.getText().toString().trim();

        nextButton.setEnabled(StringUtils.isNotEmpty(chineseName)
                && industryUniteCode != null && identityCode != null);
    }

    /** 点击操作 */
    private final View.OnClickListener nextClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The enter and exit trace calls bracket the whole handler, including the branch where
            // validation fails.
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Validation must pass before either request is sent. editIndustryMode, read once in
            // onCreate, chooses between updating the existing profile and creating a new account.
            if (v.getId() == R.id.button_next && validateInput()) {
                if (editIndustryMode) {
                    submitUserInfo();
                } else {
                    registerUser();
                }

            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Runs the checks in a fixed order and stops at the first failure, showing a short centered
     * toast for it: first the name's form, then forbidden words, then the two codes. It returns
     * true only when all three checks pass. The input is read again here, so the submitted name is
     * what the field shows at click time.
     */
    private boolean validateInput() {
        boolean isValid = false;

        chineseName = chineseNameInput.getText().toString().trim();

        if (!TextValidator.isChineseName(chineseName)) {
            Toast toast = Toast.makeText(this,
                    R.string.text_reg_please_input_2_5_chinese_name, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (TextValidator.containsKeyword(chineseName)) {
            Toast toast = Toast.makeText(this,
                    R.string.text_reg_chinse_name_contains_illegal_word, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (industryUniteCode == null || identityCode == null) {
            Toast toast = Toast.makeText(this,
                    R.string.text_reg_please_choose_industry_and_identity, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            isValid = true;
        }

        return isValid;
    }

    /**
     * Writes the name, the personal union code and the identity code into the current user object
     * before the update call. These fields are not reset on an error or a non-zero result, so the
     * in-memory user keeps the new values either way.
     */
    private void submitUserInfo() {
        getCurrentUser().chineseName = chineseName;
        getCurrentUser().personIUCode = industryUniteCode.iuCode;
        getCurrentUser().identityType = identityCode.code;

        getAppService().updateUserInfo(false, new JsonCallback() {

            @Override
            public void onFinish(Object response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                handleResponse((JSONObject) response, responseInfo);
            }

            @Override
            public void onError(Exception e) {
                getActivityHelper().dismissProgress();
                getActivityHelper().handleException(e);
            }

            public void handleResponse(JSONObject response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                getActivityHelper().dismissProgress();
                JSONObject infoObject = JSONUtils.getJSONObject(response, "Result",
                        JSONUtils.EMPTY_JSONOBJECT);
                // A missing Result becomes an empty object, and a missing "back" defaults to -2.
                // Either way resultCode is non-zero, so the failure toast is shown.
                int resultCode = JSONUtils.getInt(infoObject, "back", -2);
                // Message is looked up at the top level first and then inside Result. When it is
                // non-empty it is shown before the result toast.
                JSONObject messageObject = JSONUtils.getJSONObject(response, "Message", null);
                if (messageObject == null) {
                    messageObject = JSONUtils.getJSONObject(infoObject, "Message", null);
                }
                if (JSONUtils.isNotEmpty(messageObject)) {
                    getActivityHelper().showMessage(messageObject);
                }

                if (resultCode == 0) {
                    getActivityHelper().showToast("登录成功");

                    // Finishes this screen before starting MainActivity. With
                    // FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the task has the
                    // activities above it removed.
                    ImproveRegistUserInfoActivity.this.finish();
                    Intent intent = new Intent(getMainActivity(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startFadeActivity(intent);
                } else {
                    getActivityHelper().showToast("保存失败");
                }
            }

            @Override
            public void onStart() {
                getActivityHelper().showProgress();
            }
        });
    }

    /**
     * Logs in with the account and password stored on the current user, and is called after
     * registration succeeds. parseTips fills the callback's tips field before either runnable is
     * posted, so both runnables read the tips from the latest response.
     */
    private final void login() {
        JsonCallback loginCallback = new JsonCallback() {

            String tips;

            final void parseTips(JSONObject response) throws JSONException {
                JSONObject messageJSONObject = JSONUtils.getJSONObject(response, "Message",
                        JSONUtils.EMPTY_JSONOBJECT);
                // A missing Message or Tips yields "". The value is trimmed, so tips made only of
                // whitespace count as empty in the failure check.
                tips = JSONUtils.getString(messageJSONObject, "Tips", "").trim();
            }

            Runnable successRunnable = new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(ImproveRegistUserInfoActivity.this, tips, Toast.LENGTH_SHORT)
                            .show();

                    Intent intent = new Intent(ImproveRegistUserInfoActivity.this, UploadMatchContactsViewActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ImproveRegistUserInfoActivity.this.startFadeActivity(intent);
                }
            };

            Runnable toastRunnable = new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(ImproveRegistUserInfoActivity.this, tips, Toast.LENGTH_SHORT)
                            .show();
                }
            };

            public void handleResponse(JSONObject response, ServiceCallback.ResponseInfo responseInfo)
                    throws Exception {
                getActivityHelper().dismissProgress();

                // When the network call fails, nothing is posted and only the progress indicator
                // is dismissed. On a result failure, a toast appears only if there are non-empty
                // tips.
                if (responseInfo.isNetSuccess) {
                    parseTips(response);

                    if (responseInfo.isResultSuccess) {
                        // On success the tips toast is shown, and UploadMatchContactsViewActivity
                        // is started with CLEAR_TOP, through mHandler rather than directly inside
                        // the callback.
                        mHandler.post(successRunnable);
                    } else if (StringUtils.isNotEmpty(tips)) {
                        mHandler.post(toastRunnable);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                getActivityHelper().handleException(e);
            }

            @Override
            public void onFinish(Object response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                handleResponse((JSONObject) response, responseInfo);
            }

            @Override
            public void onStart() {
                getActivityHelper().showProgressMessage(R.string.text_logining);
            }

        };
        getAppService().login(getCurrentUser().account,
                getCurrentUser().password, loginCallback);
    }

    private final View.OnClickListener identityClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            showIdentityDialog();
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /** 选择身份 */
    public void showIdentityDialog() {
        // Builds the picker from the identity strings returned by UserIdentityConstant.
        CityPickerDialog identityPickerDialog = new CityPickerDialog(this);
        identityPickerDialog.setItems(
                UserIdentityConstant.getIdentityStringArrays(),
                1, null);
        // On OK, the selected text is mapped back to an identity code. Text with no matching code
        // sets identityCode to null, which disables Next through updateNextButtonState even if a
        // code was chosen earlier.
        identityPickerDialog.setOnOkClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String selectedItem = ((CityPickerDialog) dialog).getPicker().getSelectedText();

                identityCode = UserIdentityConstant.getIdentityCode(selectedItem);
                if (identityCode != null) {
                    identityButton.setText(identityCode.remark);
                }

                updateNextButtonState();
            }
        });

        identityPickerDialog.show();
    }

    /** 提交 */
    public void registerUser() {
        // Progress is shown here, before the request, rather than in an onStart callback.
        // handleResponse dismisses it.
        getActivityHelper().showProgressMessage(R.string.text_register_and_please_wait); // 提示

        // Dereferences industryUniteCode and identityCode, which the Next path guarantees are
        // non-null through validateInput. The request sends the parent and own industry codes, the
        // identity code, a literal "0" and the stored password.
        getAppService().register(getCurrentUser().account, chineseName, industryUniteCode.parentIUCode,
                industryUniteCode.iuCode, identityCode.code, "0", getCurrentUser().password,
                new JsonCallback() {

                    private String tips;
                    private String resultString;

                    @Override
                    public void onFinish(Object response, ServiceCallback.ResponseInfo responseInfo)
                            throws Exception {
                        handleResponse((JSONObject) response, responseInfo);
                    }

                    @Override
                    public void onError(Exception e) {
                        getActivityHelper().handleException(e);
                    }

                    public void handleResponse(JSONObject response, ServiceCallback.ResponseInfo responseInfo)
                            throws Exception {
                        getActivityHelper().dismissProgress();

                        // Message may be absent, giving null, and Tips then defaults to "". A
                        // missing Result becomes an empty object, so resultString is "" and counts
                        // as failure.
                        JSONObject messageJSONObject = JSONUtils.getJSONObject(response, "Message",
                                null);
                        tips = JSONUtils.getString(messageJSONObject, "Tips", "");
                        JSONObject resultJSONObject = JSONUtils.getJSONObject(response, "Result",
                                JSONUtils.EMPTY_JSONOBJECT);
                        resultString = JSONUtils.getString(resultJSONObject, "result", "");

                        // The outcome is handled in a runnable posted to mHandler. Only the exact
                        // string "success" counts as success; any other result shows the tips, if
                        // there are any.
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if ("success".equals(resultString)) {
                                    getCurrentUser().account = getCurrentUser().account;
                                    getCurrentUser().password = getCurrentUser().password;
                                    getCurrentUser().chineseName = chineseName;
                                    getCurrentUser().personIUCode = industryUniteCode.iuCode;
                                    getCurrentUser().identityType = identityCode.code;
                                    // The user is saved with the new name and codes before the
                                    // session calls and before login. login reads its account and
                                    // password from this same user object.
                                    getCurrentUser().save();

                                    AnalyticsTracker.onEvent(ImproveRegistUserInfoActivity.this,
                                            "RegistSuccess");

                                    // perfectInfoTracked makes PerfectRegisterInformation fire at
                                    // most once per activity instance. RegistSuccess fires on
                                    // every successful response.
                                    if (!perfectInfoTracked) {
                                        AnalyticsTracker
                                                .onEvent(ImproveRegistUserInfoActivity.this,
                                                        "PerfectRegisterInformation");
                                        perfectInfoTracked = true;
                                    }
                                    // The session is initialized and synced before login starts
                                    // its request.
                                    getActivityHelper().initUserSession();
                                    getActivityHelper().syncUserSession();
                                    // 开始登录
                                    login();
                                } else if (StringUtils.isNotEmpty(tips)) {
                                    Toast toast = Toast.makeText(getMainActivity(), tips,
                                            Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            }
                        });
                    }
                });
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    /**
     * Consumes every back-key down event by returning true. All other events, including the
     * matching back-key up event, go to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 屏蔽返回键
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
        } else {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on request code 212 with RESULT_OK, and reads the extra from data without a
        // null check. An industry code that maps to no IndustryUniteCode is ignored, so the
        // previous choice and label stay.
        if (requestCode == 212 && resultCode == RESULT_OK) {
            String industryCode = data.getStringExtra("result_industryUnionCode");

            // 缓存行业服务联盟码
            IndustryUniteCode temp = UserIndustryConstant.getIndustryUniteCode(industryCode);
            if (temp != null) {
                industryUniteCode = temp;
                // 显示名称
                industryButton.setText(industryUniteCode.name);
                // The button text turns black once a real industry is shown.
                industryButton.setTextColor(Color.BLACK);

                updateNextButtonState();
            }
        }
    }

    /**
     * A second way to deliver an industry choice. It is applied only when the event targets this
     * instance and carries an IndustryUniteCode; the label and gate are updated just as in
     * onActivityResult.
     */
    public void onEventMainThread(ActionEvent event) {
        if (event != null && event.target == this) {
            if (event.data instanceof IndustryUniteCode) {
                industryUniteCode = (IndustryUniteCode) event.data;
                // 显示名称
                industryButton.setText(industryUniteCode.name);
                industryButton.setTextColor(Color.BLACK);

                updateNextButtonState();
            }
        }
    }

    /**
     * @see AbstractBaseActivity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. personIUCodeLayout has a ViewInject annotation
        // and no findViewById call in this class, so it depends on injection against this layout.
        setContentView(R.layout.reg_improve_regist_user_info);
        super.onCreate(savedInstanceState);
        // 顶部导航
        getNavigationBarHelper().navigationBarView.setBackgroundResource(R.color.white);
        getNavigationBarHelper().titleView.setText(R.string.text_reg_improve_user_info);
        getNavigationBarHelper().titleView.setTextColor(
                getResources().getColor(R.color.trend_name_color));
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
        // Both navigation buttons are hidden; together with the back-key handling, no navigation
        // control leaves this screen.
        getNavigationBarHelper().leftButton.setVisibility(View.INVISIBLE);

        chineseNameImage = (ImageView) findViewById(R.id.reg_chinese_name_img);
        chineseNameInput = (EditText) findViewById(R.id.input_chinese_name);
        industryButton = (Button) findViewById(R.id.button_industry);
        identityButton = (Button) findViewById(R.id.button_type);
        nextButton = (Button) findViewById(R.id.button_next);

        chineseNameInput.addTextChangedListener(chineseNameWatcher);
        nextButton.setOnClickListener(nextClickListener);
        // This listener is replaced with the person-code picker further down when the multi-app
        // config offers more than one code.
        industryButton.setOnClickListener(getActivityHelper().chooseIndustryClickListener);
        identityButton.setOnClickListener(identityClickListener);

        // Edit mode prefills only the name and identity, not the industry. Calling setText fires
        // the watcher, but Next is then forced off further down. It stays disabled until a later
        // name, identity or industry change re-runs the gate.
        editIndustryMode = getIntent().getBooleanExtra("extra_more_app_edit_industry", false);
        if (editIndustryMode) {
            getActivityHelper().requestInputFocus(chineseNameInput);
            nextButton.setText(getString(R.string.text_ok));

            // 初始化数据，如果有的话
            chineseName = getCurrentUser().chineseName;
            // An identityType with no matching code leaves identityCode null, and the identity
            // button keeps its default label.
            identityCode = UserIdentityConstant.getIdentityCode(getCurrentUser().identityType);

            if (StringUtils.isNotEmpty(chineseName)) {
                chineseNameInput.setText(chineseName);
            }
            if (identityCode != null) {
                identityButton.setText(identityCode.remark);
            }
        }

        // 输入框状态对应的图标
        DialogClickListeners.bindInputStateIcons(chineseNameInput, chineseNameImage,
                R.drawable.reg_user_no_enter, R.drawable.reg_user_enter, R.drawable.reg_user_finish);

        // Recorded on every creation of this screen, in both edit and registration modes.
        AnalyticsTracker.onEvent(ImproveRegistUserInfoActivity.this,
                "BeginInputRealName");

        // Next starts disabled regardless of any prefilled values. Only a later call to
        // updateNextButtonState can enable it.
        nextButton.setEnabled(false);

        // Runs only when the current app id is positive. With more than one personal union code,
        // the row is shown and the industry button switches to the person-code picker.
        if(App20Utils.getCurrentAppId()>0){
            ArrayList<IndustryUniteCode> lstUniteCodes = MultiAppConfigInfo.getPersonIUCodes();
            if(lstUniteCodes.size()>1){
                personIUCodeLayout.setVisibility(View.VISIBLE);
                industryButton.setOnClickListener(getActivityHelper().choosePersonIUCodeClickListener);
            }else if(lstUniteCodes.size()==1){
                //隐藏控件
                personIUCodeLayout.setVisibility(View.GONE);
                // With exactly one code there is nothing to pick, so it is selected silently. An
                // empty list keeps the row and the industry picker set earlier.
                industryUniteCode=lstUniteCodes.get(0);
            }
        }
    }
}
