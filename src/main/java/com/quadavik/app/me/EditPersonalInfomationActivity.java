/*
 * Edits one personal-profile field, chosen by the int "extra_edit_type" from the intent.
 * configureInput sets the hint, limits and which button is shown for that type. Types 1 to 6 keep
 * the navigation-bar OK button, whose listener validates the text and hands the type and trimmed
 * text back to the caller as the activity result. Types 7 to 20 hide that button and show the
 * submit button instead; mBtnSubmit validates the text, writes it into the shared currentUser and
 * sends updateUserProfile. Types 17 and 18 open the account-change dialogs instead. On a
 * successful server reply, the response callback posts IndustryChangedEvent and finishes.
 */
package com.quadavik.app.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.quadavik.event.IndustryChangedEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.TextValidator;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.dialog.PasswordInputDialog;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.User;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import org.json.JSONObject;

/**
 * Edit Personal information activity
 */
public class EditPersonalInfomationActivity extends AbstractBaseActivity {

    /**
     * Fetched once in onCreate. mBtnSubmit writes new values straight into its fields before the
     * request is sent, and the duplicate checks compare against those same fields.
     */
    private User currentUser;

    /**
     * Stays 0 when there is no intent, which matches no case in configureInput, mBtnSubmit or the
     * confirm listener.
     */
    private int editType;

    @ViewInject(R.id.edit_basic_info)
    private EditText editText;

    @ViewInject(R.id.btn_submit)
    private Button submitButton;

    @ViewInject(R.id.img_clear)
    private ImageView clearButton;

    /**
     * The value the screen opened with. It lets an existing value be cleared: an empty entry is
     * still saved when this is non-empty.
     */
    private String initialInfo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.edit_basic_info_activity);
        super.onCreate(savedInstanceState);
        currentUser = getCurrentUser();
        initViews();
    }

    private void initViews() {
        String title = "";

        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("extra_edit_title");
            if (title == null) {
                title = "";
            }

            initialInfo = intent.getStringExtra("extar_edit_info");
            if (initialInfo == null) {
                initialInfo = "";
            }
            editText.setText(initialInfo);
            // Puts the cursor after the prefilled text.
            editText.setSelection(initialInfo.length());
            // The button is enabled when the trimmed text is non-empty, or when there was an
            // initial value to clear. For example, initialInfo "" with text "  " disables it,
            // while initialInfo "123" with text "" enables it.
            DialogClickListeners.bindClearButton(editText, clearButton, new TextWatcher[]{new DialogClickListeners.SimpleWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // 有文字可保存；原来有值时清空也可保存（删除该项）
                    submitButton.setEnabled(s.toString().trim().length() > 0 || StringUtils.isNotEmpty(initialInfo));
                }
            }});

            // Read after the field is filled, but before configureInput, which depends on it.
            editType = intent.getIntExtra("extra_edit_type", 0);
        }

        // set title
        getNavigationBarHelper().titleView.setText(title);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().rightButtonLayout.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightImageButton.setVisibility(View.GONE);
        getNavigationBarHelper().rightTextButton.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightTextButton.setText(R.string.text_ok);

        // Only reachable for types whose configureInput case leaves rightButtonLayout visible,
        // which are types 1 to 6 and 0.
        getNavigationBarHelper().rightTextButton.setOnClickListener(confirmClickListener);

        // Starts disabled and hidden. configureInput shows it for types 7 to 20, and re-enables it
        // at once only for 17 and 18. The other types wait for the text watcher.
        submitButton.setEnabled(false);
        submitButton.setVisibility(View.GONE);

        configureInput();
    }

    /**
     * Handles the server-saved types. Each case validates the trimmed text, and either returns
     * early after its own message or stores the text in one currentUser field and picks a hint.
     * The shared tail then sends the profile, or shows the hint toast when there is nothing to
     * save.
     */
    @OnClick(R.id.btn_submit)
    public void mBtnSubmit(View v) {
        String info = editText.getText().toString().trim();

        String hintInfo = "";
        switch (editType) {
            case 7:
                // The duplicate check covers all six phone fields, including the one being edited.
                // For example, resubmitting homePhone "123" unchanged for type 7 counts as a
                // duplicate: the alert is shown and nothing is saved.
                if (!isDuplicatePhone(info)) {
                    currentUser.homePhone = info;
                    hintInfo = getString(R.string.hint_input_me_activity_profile_info8);
                } else {
                    return;
                }
                break;
            case 8:
                if (!isDuplicatePhone(info)) {
                    currentUser.officePhone = info;
                    hintInfo = getString(R.string.text_me_input_office_phone_hint);
                } else {
                    return;
                }
                break;
            case 9:
                if (!isDuplicatePhone(info)) {
                    currentUser.faxPhone = info;
                    hintInfo = getString(R.string.text_me_input_office_fax_hint);
                } else {
                    return;
                }
                break;
            case 10:
                if (!isDuplicatePhone(info)) {
                    currentUser.otherPhone1st = info;
                    hintInfo = getString(R.string.hint_input_phone);
                } else {
                    return;
                }
                break;
            case 11:
                if (!isDuplicatePhone(info)) {
                    currentUser.otherPhone2nd = info;
                    hintInfo = getString(R.string.hint_input_phone);
                } else {
                    return;
                }
                break;
            case 12:
                if (!isDuplicatePhone(info)) {
                    currentUser.otherPhone3rd = info;
                    hintInfo = getString(R.string.hint_input_phone);
                } else {
                    return;
                }
                break;
            case 13:
                // Format is only checked on non-empty text, so an empty entry passes through and
                // can clear the address.
                if (StringUtils.isNotEmpty(info) && !TextValidator.isEmail(info)) {
                    Toast.makeText(getSelf(), R.string.text_me_change_account_tips_please_input_real_email, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                if (!isDuplicateEmail(info)) {
                    currentUser.emailAddress = info;
                    hintInfo = getString(R.string.hint_input_email);
                } else {
                    return;
                }
                break;
            case 14:
                if (StringUtils.isNotEmpty(info) && !TextValidator.isEmail(info)) {
                    Toast.makeText(getSelf(), R.string.text_me_change_account_tips_please_input_real_email, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                if (!isDuplicateEmail(info)) {
                    currentUser.email2nd = info;
                    hintInfo = getString(R.string.hint_input_email);
                } else {
                    return;
                }
                break;
            case 15:
                if (StringUtils.isNotEmpty(info) && !TextValidator.isEmail(info)) {
                    Toast.makeText(getSelf(), R.string.text_me_change_account_tips_please_input_real_email, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                if (!isDuplicateEmail(info)) {
                    currentUser.email3rd = info;
                    hintInfo = getString(R.string.hint_input_email);
                } else {
                    return;
                }
                break;
            case 16:
                // Mobile numbers must pass isPhoneNumber when non-empty, and are then checked
                // against the other phone fields like types 7 to 12.
                if (StringUtils.isNotEmpty(info) && !TextValidator.isPhoneNumber(info)) {
                    Toast.makeText(getSelf(), R.string.text_me_input_correct_mobile_phone, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!isDuplicatePhone(info)) {
                    currentUser.mobilePhone = info;
                    hintInfo = getString(R.string.text_me_change_account_please_input_a_phone_number);
                } else {
                    return;
                }
                break;
            case 17:
            case 18:
                // The account types never reach the save step below. They only start the dialog
                // chain.
                showChangeAccountDialog();
                return;
            // QQ and WeChat are stored without format or duplicate checks.
            case 19:
                currentUser.imQq = info;
                hintInfo = getString(R.string.text_me_input_qq);
                break;
            case 20:
                currentUser.weChat = info;
                hintInfo = getString(R.string.text_me_input_wechat);
                break;
        }

        // Nothing is sent only when both the starting value and the new value are empty. Clearing
        // a field that had a value still sends the update with the empty string.
        if (StringUtils.isEmpty(initialInfo) && StringUtils.isEmpty(info)) {
            Toast.makeText(getSelf(), hintInfo, Toast.LENGTH_SHORT).show();
        } else {
            // The chosen field is already set on currentUser at this point, so reloadData and the
            // request see the new value.
            currentUser.reloadData();
            getAppService().updateUserProfile(false, responseCallback);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result for request code 236 closes this screen too. Other results are left to the
        // base class.
        if (requestCode == 236 && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Applies the per-type hint, input filters and input type. Types 7 to 20 also hide the
     * navigation-bar button and show the labelled submit button, which decides which of the two
     * save paths a type uses.
     */
    public void configureInput() {

        switch (editType) {
            case 1:
                editText.setHint(getString(R.string.hint_input_chinese_name));
                break;
            case 2:
                // English names are capped at 15 characters. The setInputType call comes last, so
                // its text type with capitalised words is what remains set.
                InputFilter[] filters = {new InputFilter.LengthFilter(15)};
                editText.setFilters(filters);
                editText.setKeyListener(DigitsKeyListener.getInstance(""));
                editText.setHint(getString(R.string.hint_input_english_name));
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                break;
            case 3:
                // Caps: 200 characters for types 3 and 5, and 100 for type 4. Types 1 and 6 get
                // only a hint.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
                editText.setHint(getString(R.string.hint_input_me_activity_company_info1));
                break;
            case 4:
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
                editText.setHint(R.string.hint_input_me_activity_company_info2);
                break;
            case 5:
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
                editText.setHint(R.string.hint_input_me_activity_company_info9);
                break;
            case 6:
                editText.setHint(R.string.hint_input_me_activity_company_info5);
                break;
            case 7:
                // Hiding the navigation-bar button leaves the submit button as the only way to
                // save for this type.
                getNavigationBarHelper().rightButtonLayout.setVisibility(View.INVISIBLE);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setHint(R.string.hint_input_me_activity_profile_info8);

                submitButton.setText(R.string.text_save);
                submitButton.setVisibility(View.VISIBLE);
                break;
            case 8:
                getNavigationBarHelper().rightButtonLayout.setVisibility(View.INVISIBLE);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setHint(R.string.text_me_input_office_phone_hint);

                submitButton.setText(R.string.text_save);
                submitButton.setVisibility(View.VISIBLE);
                break;
            case 9:
                getNavigationBarHelper().rightButtonLayout.setVisibility(View.INVISIBLE);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setHint(R.string.text_me_input_office_fax_hint);

                submitButton.setText(R.string.text_save);
                submitButton.setVisibility(View.VISIBLE);
                break;
            case 10:
            case 11:
            case 12:
                getNavigationBarHelper().rightButtonLayout.setVisibility(View.INVISIBLE);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setHint(R.string.hint_input_phone);

                submitButton.setText(R.string.text_save);
                submitButton.setVisibility(View.VISIBLE);
                break;
            case 13:
            case 14:
            case 15:
                getNavigationBarHelper().rightButtonLayout.setVisibility(View.INVISIBLE);
                editText.setHint(R.string.hint_input_email);
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

                submitButton.setText(R.string.text_save);
                submitButton.setVisibility(View.VISIBLE);

                // Email suggestions are only attached when the injected view is an
                // AutoCompleteTextView.
                if (editText instanceof AutoCompleteTextView) {
                    getActivityHelper().setupEmailAutoComplete((AutoCompleteTextView) editText);
                }
                break;
            case 16:
                getNavigationBarHelper().rightButtonLayout.setVisibility(View.INVISIBLE);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setHint(R.string.text_me_change_account_please_input_a_phone_number);

                submitButton.setText(R.string.text_save);
                submitButton.setVisibility(View.VISIBLE);
                break;
            case 17:
            case 18:
                // 修改注册帐号
                submitButton.setEnabled(true);
                getNavigationBarHelper().rightButtonLayout.setVisibility(View.INVISIBLE);
                // The account field is display-only. It cannot take focus, touches or edits, and
                // the clear button is hidden.
                editText.setFocusable(false);
                editText.setFocusableInTouchMode(false);
                editText.setClickable(false);
                editText.setEnabled(false);
                clearButton.setVisibility(View.GONE);

                submitButton.setText(R.string.text_me_change_register_account);
                submitButton.setVisibility(View.VISIBLE);
                break;
            case 19:
                getNavigationBarHelper().rightButtonLayout.setVisibility(View.INVISIBLE);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setHint(R.string.text_me_input_qq);

                submitButton.setText(R.string.text_save);
                submitButton.setVisibility(View.VISIBLE);
                break;
            case 20:
                getNavigationBarHelper().rightButtonLayout.setVisibility(View.INVISIBLE);
                editText.setHint(R.string.text_me_input_wechat);

                submitButton.setText(R.string.text_save);
                submitButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Validates types 1 to 4 and returns the trimmed text to the caller without contacting the
     * server. Other types pass unvalidated.
     */
    private final View.OnClickListener confirmClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Every return path below calls onClickEventExit, so the enter and exit calls stay
            // paired.
            NBSEventTraceEngine.onClickEventEnter(v, this);
            String info = editText.getText().toString().trim();
            switch (editType) {
                case 3:
                case 4:
                    // Company and job text must satisfy isNameWithSymbols. Empty text goes to the
                    // validator, unlike type 2.
                    if (!TextValidator.isNameWithSymbols(info)
                            || !TextValidator.isNameWithSymbols(info)) {
                        Toast.makeText(getSelf(), R.string.error_company_or_job_input_validate_please_try_again, Toast.LENGTH_SHORT)
                                .show();
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }
                    break;
                // Chinese names are checked in order: non-empty, then isChineseName, then free of
                // keywords. Each check stops at the first failure with its own toast.
                case 1:
                    if (StringUtils.isEmpty(info)) {
                        Toast.makeText(getSelf(), R.string.hint_input_chinese_name, Toast.LENGTH_SHORT).show();
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }

                    if (!TextValidator.isChineseName(info)) {
                        Toast.makeText(getSelf(), R.string.error_chinese_name_do_not_input_any_other_words_2, Toast.LENGTH_SHORT).show();
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }

                    if (TextValidator.containsKeyword(info)) {
                        Toast.makeText(getSelf(), R.string.error_chinese_name_has_illegal_word_please_check_it, Toast.LENGTH_SHORT).show();
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }

                    break;
                case 2:
                    // The English name is optional. Only non-empty text must pass isEnglishName.
                    if (StringUtils.isNotEmpty(info) && !TextValidator.isEnglishName(info)) {
                        Toast.makeText(getSelf(), R.string.text_business_card_info23, Toast.LENGTH_SHORT).show();
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }
                    break;
            }
            // The caller gets back the same type and text keys this screen reads from its intent,
            // with the trimmed text.
            Intent intent = new Intent();
            intent.putExtra("extra_edit_type", editType);
            intent.putExtra("extar_edit_info", info);
            setResult(RESULT_OK, intent);
            finish();
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    /**
     * Drives the profile update. It shows progress on start, and onFinish passes the result to
     * handleResponse as a JSONObject. Errors go to handleException.
     */
    final ServiceCallback<JSONObject> responseCallback = new JsonCallback() {

        @Override
        public void onStart() {
            getActivityHelper().showProgressDialog(R.string.text_me_activity_profile_toast_info3);
        }

        public void handleResponse(JSONObject json, ServiceCallback.ResponseInfo info) throws Exception {
            JSONObject resultJson = JSONUtils.getJSONObject(json, "Result",
                    JSONUtils.EMPTY_JSONOBJECT);
            // A missing "Result" object or "back" value gives -2, so a reply such as {} is treated
            // as a failure. {"Result":{"back":0}} is a success.
            int back = JSONUtils.getInt(resultJson, "back", -2);
            JSONObject message = JSONUtils.getJSONObject(json, "Message", null);

            getActivityHelper().dismissProgressDialog();

            // A top-level "Message" takes precedence. Otherwise the one inside "Result" is used,
            // and it is shown only when non-empty.
            if (message == null) {
                message = JSONUtils.getJSONObject(resultJson, "Message", null);
            }
            if (JSONUtils.isNotEmpty(message)) {
                getActivityHelper().showResponseMessage(message);
            }

            // Success notifies EventBus listeners through IndustryChangedEvent, returns RESULT_OK
            // and closes. Failure keeps the screen open so the user can retry.
            if (back == 0) {
                showToast(getString(R.string.text_save_successfully), Toast.LENGTH_SHORT);
                EventBus.getDefault().post(new IndustryChangedEvent());
                setResult(RESULT_OK);
                finish();
            } else {
                showToast(getString(R.string.text_save_failure), Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onError(Exception e) {
            getActivityHelper().handleException(e);
        }

        @Override
        public void onFinish(Object result, ServiceCallback.ResponseInfo info) throws Exception {
            handleResponse((JSONObject) result, info);
        }

    };

    /**
     * Returns false without any alert for null or empty input. Otherwise it compares
     * case-insensitively against the six phone fields, stops at the first match and shows the
     * repeat alert when one is found.
     */
    public boolean isDuplicatePhone(String phone) {
        if (StringUtils.isNotEmpty(phone)) {
            boolean isDuplicatePhone = false;
            // For example, "555" with mobilePhone "555" matches here, so the later fields are
            // skipped.
            if (phone.equalsIgnoreCase(currentUser.mobilePhone)
                    || phone.equalsIgnoreCase(currentUser.homePhone)) {
                isDuplicatePhone = true;
            }

            if (!isDuplicatePhone
                    && phone.equalsIgnoreCase(currentUser.officePhone)) {
                isDuplicatePhone = true;
            }

            if (!isDuplicatePhone
                    && phone.equalsIgnoreCase(currentUser.faxPhone)) {
                isDuplicatePhone = true;
            }

            if (!isDuplicatePhone
                    && phone.equalsIgnoreCase(currentUser.otherPhone1st)) {
                isDuplicatePhone = true;
            }

            if (!isDuplicatePhone
                    && phone.equalsIgnoreCase(currentUser.otherPhone2nd)) {
                isDuplicatePhone = true;
            }

            if (!isDuplicatePhone
                    && phone.equalsIgnoreCase(currentUser.otherPhone3rd)) {
                isDuplicatePhone = true;
            }

            if (isDuplicatePhone) {
                getActivityHelper().showAlertMessage(R.string.error_add_or_edit_my_phone_repeat);
            }

            return isDuplicatePhone;
        }
        return false;
    }

    /**
     * 修改注册帐号
     */
    public void showChangeAccountDialog() {

        // A confirmation showing the current account leads to a password prompt. Only a password
        // of acceptable length is sent on to checkPassword, together with the prompt dialog.
        new MessageDialogBuilder(getSelf())
                .setMessage(getString(R.string.text_me_change_register_account_hint)
                        + currentUser.account)
                .setPositiveButton(null, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        new PasswordInputDialog(getSelf())
                                .setPromptText(getSelf()
                                        .getString(R.string.text_input_password))
                                .setPositiveButton(null, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        String password = ((PasswordInputDialog) dialog)
                                                .getInputText();
                                        if (StringUtils.isNotEmpty(password)) {
                                            // The accepted length is 6 to 32 characters inclusive:
                                            // 5 shows a toast, while 6 and 32 go to checkPassword.
                                            if (password.length() >= 6
                                                    && password.length() <= 32) {
                                                getActivityHelper().checkPassword(password, dialog);
                                            } else {
                                                getActivityHelper().showToastMessage("密码长度为6~32位");
                                            }
                                        } else {
                                            getActivityHelper().showToastMessage("");
                                        }
                                    }
                                })
                                .setInputType(InputType.TYPE_CLASS_TEXT
                                        | InputType.TYPE_TEXT_VARIATION_PASSWORD).show();
                    }
                }).show();
    }

    /**
     * Same rules as isDuplicatePhone, applied to the three email fields, and it uses the email
     * repeat alert.
     */
    public boolean isDuplicateEmail(String email) {
        if (StringUtils.isNotEmpty(email)) {
            boolean isDuplicateEmail = false;
            if (email.equalsIgnoreCase(currentUser.emailAddress)
                    || email.equalsIgnoreCase(currentUser.email2nd)) {
                isDuplicateEmail = true;
            }

            if (!isDuplicateEmail
                    && email.equalsIgnoreCase(currentUser.email3rd)) {
                isDuplicateEmail = true;
            }

            if (isDuplicateEmail) {
                getActivityHelper().showAlertMessage(R.string.error_add_or_edit_my_email_repeat);
            }

            return isDuplicateEmail;
        }
        return false;
    }

    /**
     * Gives the anonymous listeners and dialogs this activity, since inside them "this" would be
     * the inner object.
     */
    public AbstractBaseActivity getSelf() {
        return this;
    }

    /**
     * Makes this activity the main activity, for whatever uses getMainActivity as its context or
     * host.
     */
    @Override
    public Activity getMainActivity() {
        return getSelf();
    }
}
