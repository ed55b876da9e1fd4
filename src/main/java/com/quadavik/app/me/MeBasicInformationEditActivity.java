/*
 * Lets the current user edit their basic profile (name, company, job, industry code and identity
 * type) and saves it through the app service. onCreate loads the current user, initViews wires the
 * navigation bar and fields and copies the user's identity, industry and region into working
 * fields, and fillViews shows the stored values. A new industry arrives through the two event
 * handlers and a new identity through a picker dialog. saveInfo validates the text, writes every
 * value onto the shared user object, then calls the service, whose callback reports the result and
 * closes the page. When the page is opened from registration, a guide overlay is shown and
 * finishing posts an action event.
 */
package com.quadavik.app.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.CityAndIndustryFilterSearchActivity;
import com.quadavik.R;
import com.quadavik.event.IndustryChangeEvent;
import com.quadavik.event.ActionEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.dialog.CityPickerDialog;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.constant.App20Utils;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.MultiAppConfigInfo;
import com.bellatro.client.android.entity.constant.UserIdentityCode;
import com.bellatro.client.android.entity.constant.UserIdentityConstant;
import com.bellatro.client.android.entity.constant.UserImproveCityConstant;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.analytics.TextValidator;
import com.bellatro.client.android.jmessage.chat.app.group.GroupIntroInfoActivity;
import com.bellatro.client.android.jmessage.chat.event.UserChangeEvent;
import com.bellatro.client.android.service.User;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.JsonCallback;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 编辑个人信息页面
 */
@NBSInstrumented
public class MeBasicInformationEditActivity extends AbstractBaseActivity implements View.OnClickListener {
    /**
     * Read from the intent extra; when true, a failed save also closes the page.
     */
    private boolean isRecommendUserList = false;
    /**
     * Set by saveInfo when a non-empty industry code differs from the user's stored one; the save
     * callback reads it to trigger the helper's industry-change handling after success.
     */
    boolean personIUCodeChanged;
    /**
     * 默认false—否，true—是由注册页面进入的个人资料身善界面
     **/
    private boolean isRegister = false;
    /**
     * Container for the registration guide overlay; hidden when the page is not opened from
     * registration.
     */
    private ViewGroup tipsLayout;
    /**
     * Inflated once for the registration case and set back to null when the user taps it away.
     */
    private View guideView;
    /**
     * The user object this page edits in place; saveInfo writes the new values onto it before the
     * request is sent.
     */
    private User currentUser;
    private EditText chineseNameEdit;
    private EditText companyNameEdit;
    private EditText jobNameEdit;
    public String industryUnionCode;// 存放行业得唯一码
    private TextView industryText;
    private TextView identityText;// 身份标识
    /**
     * Top-level city list, with the whole-country entry removed in onCreate.
     */
    ArrayList<String> firstCities;
    private TextView profileMesText;
    private String province, city;// 保存省，城市

    private UserIdentityCode selectedIdentityCode;// 所选择得身份
    /**
     * Starts as the user's stored type in initViews, is replaced by a confirmed dialog choice, and
     * is copied back onto the user in saveInfo.
     */
    private int identityType;// 身份类型
    /**
     * Each of these three flags is set when the user confirms the warning for a locked field; once
     * any of them is true, taps on locked fields skip the dialog.
     */
    private boolean nameChanged;
    private boolean companyChanged;
    private boolean jobChanged;
    /**
     * Injected by annotation; onCreate hides or shows it depending on how many person industry
     * codes the app config provides.
     */
    @ViewInject(R.id.personiucode_layout)
    private View personIuCodeLayout;

    /**
     * Built on first use and then reused, so its items and starting selection come from the user's
     * identity at the time it is first opened.
     */
    private CityPickerDialog identityDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.me_personalinformation_activity);
        super.onCreate(savedInstanceState);
        // Must be loaded before initViews and fillViews, which read its fields.
        currentUser = getCurrentUser();
        // 一级城市列表（用来去掉全国选项）
        firstCities = UserImproveCityConstant.getFirstCities(getMainActivity());
        // Drops each entry whose text equals the localized whole-country label.
        for (int i = 0; i < firstCities.size(); i++) {
            if (firstCities.get(i).equals(getString(R.string.text_region_all_country))) {// 去掉全国这个项
                firstCities.remove(i);
            }
        }
        // initViews must run first because it finds the views that fillViews writes into.
        initViews();
        fillViews();
        // Only for a positive app id: with exactly one code, the industry row is hidden and that
        // code is fixed; with several, the industry click goes to the helper's listener instead of
        // this activity's onClick; with none, nothing changes.
        if (App20Utils.getCurrentAppId() > 0) {
            ArrayList<IndustryUniteCode> codes = MultiAppConfigInfo.getPersonIUCodes();
            if (codes.size() == 1) {
                personIuCodeLayout.setVisibility(View.GONE);
                industryUnionCode = codes.get(0).iuCode;
            } else if (codes.size() > 1) {
                personIuCodeLayout.setVisibility(View.VISIBLE);
                industryText.setOnClickListener(getActivityHelper().industryClickListener);
            }
        }
    }

    /**
     * 显示身份选择窗口
     */
    private final void showIdentityDialog() {
        if (identityDialog == null) {
            identityDialog = new CityPickerDialog(this);
            // Default selection when the stored identity is null or its remark is not in the list.
            int implicitIdentityIndex = 1;// 隐性身份的标识
            UserIdentityCode indentityCode = UserIdentityConstant.getIdentityCode(getCurrentUser().identityType);// 原先得身份编号
            ArrayList<String> userIdentityCodes = UserIdentityConstant.getIdentityStringArrays();// 身份编号数组
            if (!userIdentityCodes.isEmpty()) {// 判断是否为空
                if (indentityCode != null) {
                    // Scans the whole list; if several entries match the remark, the last one
                    // wins.
                    for (int i = 0; i < userIdentityCodes.size(); i++) {// 找到原先得tag
                        String identityCodes = userIdentityCodes.get(i);
                        if (indentityCode.remark.equals(identityCodes)) {
                            implicitIdentityIndex = i;
                        }
                    }
                }
                // Items and the confirm listener are set only for a non-empty list, but the dialog
                // is shown in every case.
                identityDialog.setItems(userIdentityCodes, implicitIdentityIndex, null);
                identityDialog.setOnConfirmClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CityPickerDialog industryDialog = (CityPickerDialog) dialog;
                        String tag = industryDialog.getPickerView().getSelectedText();
                        // Maps the picked text back to a code; if it does not resolve,
                        // identityType and the label keep their previous values.
                        selectedIdentityCode = UserIdentityConstant.getIdentityCode(tag);
                        if (selectedIdentityCode != null) {
                            identityType = selectedIdentityCode.code;
                            identityText.setText(selectedIdentityCode.remark);
                            identityText.setTextColor(Color.BLACK);
                        }
                    }
                });
            }
        }
        identityDialog.show();
    }

    public void initViews() {
        // The navigation bar keeps only the back button and a text Save button, which runs
        // saveInfo.
        getNavigationBarHelper().titleText.setText(R.string.text_perfect_person);
        getNavigationBarHelper().resetButtons();
        getNavigationBarHelper().leftButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightIconButton.setVisibility(View.GONE);
        getNavigationBarHelper().rightTextButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightTextButton.setText(R.string.text_save);
        getNavigationBarHelper().rightTextButton.setOnClickListener(saveClickListener);

        this.isRecommendUserList = getIntent().getBooleanExtra("extra_is_recommend_user_list", false);
        this.isRegister = getIntent().getBooleanExtra("extra_is_register", false);

        tipsLayout = (ViewGroup) findViewById(R.id.tips_layout);// 提示tip
        chineseNameEdit = (EditText) findViewById(R.id.ed_chinese_name);// 中文名
        companyNameEdit = (EditText) findViewById(R.id.ed_company_name);// 公司名称
        jobNameEdit = (EditText) findViewById(R.id.ed_job_name);// 职位
        industryText = (TextView) findViewById(R.id.tx_industry);
        identityText = (TextView) findViewById(R.id.tx_identity);
        profileMesText = (TextView) findViewById(R.id.profile_mes);

        industryText.setOnClickListener(this);
        identityText.setOnClickListener(this);

        // Working copies of identity, industry and region, so saveInfo can compare them with the
        // stored user and write them back.
        identityType = currentUser.identityType;
        industryUnionCode = currentUser.personIUCode;
        province = currentUser.province;
        city = currentUser.city;

        // A verified user (vAuth 1) always has the name locked. Company and job are locked only
        // when they are also non-empty. A locked field cannot take focus by touch, and a tap opens
        // the warning dialog. The tag 1, 2 or 3 tells editClickListener which field was tapped.
        if (currentUser.vAuth == 1) {
            chineseNameEdit.setFocusableInTouchMode(false);
            chineseNameEdit.setTag(1);
            chineseNameEdit.setOnClickListener(editClickListener);
        } else {
            chineseNameEdit.setFocusableInTouchMode(true);
        }

        if (StringUtils.isNotEmpty(currentUser.company) && currentUser.vAuth == 1) {
            companyNameEdit.setFocusableInTouchMode(false);
            companyNameEdit.setTag(2);
            companyNameEdit.setOnClickListener(editClickListener);
        } else {
            companyNameEdit.setFocusableInTouchMode(true);
        }

        if (StringUtils.isNotEmpty(currentUser.job) && currentUser.vAuth == 1) {
            jobNameEdit.setFocusableInTouchMode(false);
            jobNameEdit.setTag(3);
            jobNameEdit.setOnClickListener(editClickListener);
        } else {
            jobNameEdit.setFocusableInTouchMode(true);
        }

        // Missing company or job shows the first hint. When both are present, a best value of -1
        // shows the second hint; any other value hides the hint.
        if(StringUtils.isEmpty(currentUser.company)||StringUtils.isEmpty(currentUser.job)){
            profileMesText.setVisibility(View.VISIBLE);
            profileMesText.setText(R.string.text_product_perfect_profile_mes);
        }else {
            if(getCurrentUser().best == -1){
                profileMesText.setVisibility(View.VISIBLE);
                profileMesText.setText(R.string.text_product_perfect_profile_mes1);
            }else {
                profileMesText.setVisibility(View.GONE);
            }
        }

        // Coming from the group intro page swaps the hint text but leaves its visibility as
        // decided above.
        if(GroupIntroInfoActivity.class.getName().equals(getPACN())) {
            profileMesText.setText(R.string.jmessage_chat_text_join_group_profile_not_perfect_tips);
        }

        // In the registration case, tapping the guide removes it, hides the container and clears
        // guideView, so a later call inflates a fresh one.
        if (isRegister) {
            if (guideView == null) {
                guideView = getLayoutInflater().inflate(R.layout.tips_layer_guide_me, null);
                guideView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        tipsLayout.removeAllViews();
                        guideView = null;
                        tipsLayout.setVisibility(View.GONE);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }

            // The container is cleared before adding, so the guide is never attached twice.
            tipsLayout.removeAllViews();
            tipsLayout.addView(guideView);
            tipsLayout.setVisibility(View.VISIBLE);
        } else {
            tipsLayout.setVisibility(View.GONE);
        }
    }

    public void fillViews() {
        chineseNameEdit.setText(currentUser.chineseName);
        companyNameEdit.setText(currentUser.company);
        jobNameEdit.setText(currentUser.job);

        // The industry label is set only when the stored code resolves; otherwise the layout's
        // default text and color stay.
        IndustryUniteCode iuCode = UserIndustryConstant.getIndustryUniteCode(getCurrentUser().personIUCode);
        if (iuCode != null) {
            industryText.setText(iuCode.name);
            industryText.setTextColor(Color.BLACK);
        }

        // Shown only for a positive type; a type with no matching code gives an empty black label.
        if (getCurrentUser().identityType > 0) {
            UserIdentityCode indentityCode = UserIdentityConstant.getIdentityCode(getCurrentUser().identityType);
            String str = "";
            if (indentityCode != null) {
                str = indentityCode.remark;
            }
            identityText.setText(str);
            identityText.setTextColor(Color.BLACK);
        }
    }

    /**
     * 保存信息（姓名，公司，职位）
     **/
    public void saveInfo() {
        /** 从界面获取输入值 **/
        String companyName = companyNameEdit.getText().toString().trim();
        // Values are trimmed, so an entry of only spaces counts as empty.
        String jobName = jobNameEdit.getText().toString().trim();
        String chineseName = chineseNameEdit.getText().toString().trim();
        
        // The name checks run in order (empty, not a valid Chinese name, contains a keyword), and
        // each failure shows a toast and returns before the user object is touched.
        if(StringUtils.isEmpty(chineseName)) {
            Toast.makeText(this.getMainActivity(), R.string.hint_input_chinese_name, Toast.LENGTH_SHORT).show();
            return;
        }

        if(!TextValidator.isChineseName(chineseName)){
            Toast.makeText(this.getMainActivity(), R.string.error_chinese_name_do_not_input_any_other_words_2, Toast.LENGTH_SHORT).show();
            return;
        }

        if(TextValidator.containsKeyword(chineseName)){
            Toast.makeText(this.getMainActivity(), R.string.error_chinese_name_has_illegal_word_please_check_it, Toast.LENGTH_SHORT).show();
            return;
        }

        // Company and job must both pass the symbol-aware name check, or nothing is saved.
        boolean notValid = !TextValidator.isNameWithSymbols(companyName) || !TextValidator.isNameWithSymbols(jobName);

        if (notValid) {
            Toast.makeText(this, R.string.error_company_or_job_input_validate_please_try_again, Toast.LENGTH_SHORT).show();
            return;
        }

        // For example, a user with job "A" who saves job "B" makes changed true: vAuth drops to 0,
        // and true is passed to the service.
        boolean changed = !chineseName.equals(currentUser.chineseName) || !companyName.equals(currentUser.company) || !jobName.equals(currentUser.job);

        if (changed) {
            currentUser.vAuth = 0;
        }

        currentUser.chineseName = chineseName;
        currentUser.company = companyName;
        currentUser.job = jobName;

        // Region is written only when both parts are non-empty.
        if (StringUtils.isNotEmpty(province) && StringUtils.isNotEmpty(city)) {
            currentUser.province = province;
            currentUser.city = city;
        }

        // The flag needs a non-empty code that differs from the stored one, but the code itself is
        // assigned even when empty.
        if (StringUtils.isNotEmpty(industryUnionCode) && !currentUser.personIUCode.equals(industryUnionCode)) {
            personIUCodeChanged = true;
        }
        currentUser.personIUCode = industryUnionCode;

        if (StringUtils.isNotEmpty(Integer.valueOf(identityType))) {
            currentUser.identityType = identityType;
        }
        currentUser.reloadData();

        // The text-change flag goes to the service together with saveCallback, which handles the
        // reply.
        getAppService().updateBasicInformation(changed, saveCallback);
    }

    /**
     * onStart shows a progress dialog, errors go to the helper's exception handling, and onFinish
     * passes the JSON reply to handleResponse.
     */
    final ServiceCallback<JSONObject> saveCallback = new JsonCallback() {

        @Override
        public void onStart() {
            getActivityHelper().showProgressDialog(R.string.text_me_activity_profile_toast_info3);
        }

        @Override
        public void onError(Exception e) {
            getActivityHelper().handleException(e);
        }

        @Override
        public void onFinish(Object result, ServiceCallback.ResponseInfo info) throws Exception {
            handleResponse((JSONObject) result, info);
        }

        public void handleResponse(JSONObject response, ServiceCallback.ResponseInfo info) throws Exception {
            // A missing Result object becomes an empty object, so back falls back to -2 and the
            // reply counts as a failure.
            JSONObject dataJson = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);// 得到Result字段
            int back = JSONUtils.getInt(dataJson, "back", -2);// 得到Result字段返回的值

            // Message is taken from the top level first, then from inside Result, and is shown
            // only if non-empty.
            JSONObject message = JSONUtils.getJSONObject(response, "Message", null);
            // The progress dialog is dismissed before any message or toast is shown.
            getActivityHelper().dismissProgressDialog();

            if (message == null) {
                message = JSONUtils.getJSONObject(dataJson, "Message", null);
            }

            if (JSONUtils.isNotEmpty(message)) {
                getActivityHelper().showMessage(message);
            }
            // Only back 0 is success. On success, industry-change handling runs if the code
            // changed, the toast and RESULT_OK are skipped when registering, and chat-enabled
            // users get a UserChangeEvent.
            if (back == 0) {// 保存成功后
                if (personIUCodeChanged) {
                    getActivityHelper().onIndustryChanged();
                }

                if (!isRegister) {
                    showToast(getString(R.string.text_me_activity_profile_toast_info1), 0);
                    setResult(RESULT_OK);
                }
                
                if(getCurrentUser().hasChatAccount()) {
                    //发送用户修改事件
                    EventBus.getDefault().post(new UserChangeEvent(getCurrentUser().uid, true));
                }

                finish();

            } else {
                showToast(getString(R.string.text_me_activity_profile_toast_info2), 0);

                // On failure, the page stays open unless it was opened for the recommend user
                // list.
                if (MeBasicInformationEditActivity.this.isRecommendUserList) {
                    finish();
                }
            }
        }
    };

    private final View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            // The tag set in initViews selects both the dialog title and which flag the confirm
            // button sets.
            final int type = (Integer) view.getTag();
            String title = null;
            switch (type) {
                case 1:
                    title = getString(R.string.text_me_activity_profile_dialog_change_user_name);
                    break;
                case 2:
                    title = getString(R.string.text_me_activity_profile_dialog_change_company_name);
                    break;
                case 3:
                    title = getString(R.string.text_me_activity_profile_dialog_change_job_name);
                    break;
            }
            // After any confirmation, all three fields are already unlocked, so later taps return
            // without a dialog.
            if (nameChanged) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            } else if (companyChanged) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            } else if (jobChanged) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            } else {
                // Cancel only closes the dialog and the field stays locked; Continue sets the flag
                // and unlocks editing.
                new MessageDialogBuilder(getMainActivity()).setMessage(title).setNegativeButton(R.string.text_cancel, new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.text_continue, new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (type) {
                            case 1:
                                nameChanged = true;
                                break;
                            case 2:
                                companyChanged = true;
                                break;
                            case 3:
                                jobChanged = true;
                                break;
                        }

                        dialog.dismiss();
                        // All three fields become touch-focusable together; then the tapped field
                        // gets focus and the soft keyboard.
                        chineseNameEdit.setFocusableInTouchMode(true);
                        companyNameEdit.setFocusableInTouchMode(true);
                        jobNameEdit.setFocusableInTouchMode(true);
                        view.setFocusableInTouchMode(true);
                        view.setFocusable(true);
                        view.requestFocus();
                        getActivityHelper().showSoftInput(view);
                    }
                }).show();
                NBSEventTraceEngine.onClickEventExit();
            }
        }
    };

    private final View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Validation, the user update and the request all happen in saveInfo.
            saveInfo();
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    @Override
    public void finish() {
        // Every finish path, including the close after a failed save on the recommend list, posts
        // ActionEvent(4) when the page came from registration.
        super.finish();
        if (isRegister) {
            EventBus.getDefault().post(new ActionEvent(4));
        }
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        Intent intent;
        switch (v.getId()) {
            // Opens the search screen in choose type 2 with the current code, under request code
            // 212, sliding in from the bottom.
            case R.id.tx_industry:
                // 设置行业
                intent = new Intent(getMainActivity(), CityAndIndustryFilterSearchActivity.class);
                intent.putExtra("extra_chooseType", 2);
                intent.putExtra("extra_industryUnionCode", industryUnionCode);
                startActivityForResult(intent, 212);
                getMainActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
                break;
            case R.id.tx_identity:
                // 设置隐性身份
                showIdentityDialog();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public void onEventMainThread(IndustryChangeEvent event) {
        if (event == null) {
            return;
        }

        // Only events aimed at this activity are applied; a code that does not resolve is ignored.
        if (event.isFor(this)) {
            IndustryUniteCode code = UserIndustryConstant.getIndustryUniteCode(event.iuCode);
            if (code != null) {
                industryUnionCode = code.iuCode;
                industryText.setText(code.name);
                industryText.setTextColor(Color.BLACK);
            }
        }
    }

    public void onEventMainThread(ActionEvent event) {
        if (event == null) {
            return;
        }

        if (event.target == this) {
            // Events aimed at this activity that carry an IndustryUniteCode are applied directly,
            // without looking the code up again.
            if (event.data instanceof IndustryUniteCode) {
                IndustryUniteCode code = (IndustryUniteCode) event.data;
                industryUnionCode = code.iuCode;
                industryText.setText(code.name);
                industryText.setTextColor(Color.BLACK);
            }
        }
    }
}
