/*
 * Confirms a pending email or mobile binding for the current user. onCreate reads the address or
 * number and a check type from the intent and sets the screen up for email (0) or mobile (1), and
 * buttonClick routes the confirm and resend buttons to the matching method. Each method starts a
 * service call with an anonymous JsonCallback: its onResult records an outcome in the callback's
 * own field, hides the loading indicator and posts the callback to mHandler, where run() shows the
 * result dialog. On a successful confirmation, the dialog's OK button posts a BindEvent, sets
 * RESULT_OK and closes the activity.
 */
package com.quadavik;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.event.BindEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.analytics.TextValidator;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.ServiceCallback.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

/**
 * 绑定邮箱手机验证Activity
 */
public final class BindAccountGetIpad_CheckActivity extends AbstractBaseActivity {

    @ViewInject(R.id.text_tips)
    private TextView tipsText;

    @ViewInject(R.id.button_open_mail)
    private Button openMailButton;

    @ViewInject(R.id.input)
    private EditText inputEdit;

    /**
     * Email address or phone number being confirmed, taken from the extra_Content intent extra. It
     * is matched against the user's stored emails, passed to the services and carried in the
     * BindEvent.
     */
    private String content;
    /**
     * Selects the mode: 0 for email, 1 for mobile. A missing extra defaults to 0, and any other
     * value makes onCreate finish the activity.
     */
    private int checkType;

    /**
     * Submits no code. It refreshes bind status through checkBindStatus and then decides success
     * from the current user's stored data, not from the response body.
     */
    private void activateEmail() {
        // 检查邮箱是否已激活
        getActivityHelper().showLoading(R.string.text_activating);

        // 执行服务
        getAppService().checkBindStatus(new JsonCallback() {

            // Stays false unless onResult finds content among the user's confirmed emails. Both
            // run() and the OK handler read it after onResult has set it.
            boolean activated = false;

            public void onResult(final JSONObject responseObject, final ResponseInfo responseInfo)
                    throws Exception {

                // Each of the three email slots has a confirmed flag in one bit of authCode: bit 0
                // for emailAddress, bit 1 for email2nd and bit 2 for email3rd. For authCode 5
                // (binary 101), (5 >> 0) % 2 and (5 >> 2) % 2 are 1 but (5 >> 1) % 2 is 0, so only
                // the first and third slots count. Address matching ignores case.
                activated = content.equalsIgnoreCase(getCurrentUser().emailAddress)
                        && (getCurrentUser().authCode >> 0) % 2 == 1;
                // The second slot is tried only when the first did not both match and carry its
                // bit.
                if (!activated) {
                    activated = content.equalsIgnoreCase(getCurrentUser().email2nd)
                            && (getCurrentUser().authCode >> 1) % 2 == 1;
                }
                // The third slot is the last chance; if it also fails, activated stays false.
                if (!activated) {
                    activated = content.equalsIgnoreCase(getCurrentUser().email3rd)
                            && (getCurrentUser().authCode >> 2) % 2 == 1;
                }

                // 隐藏等待
                getActivityHelper().hideLoading();

                // The callback doubles as the Runnable, so posting it hands dialog building to
                // mHandler only after the flag has been set.
                mHandler.post(this);
            }

            @Override
            public void onError(final Exception ex) {
                // 显示错误
                getActivityHelper().showError(ex);
            }

            @Override
            public void onFinish(final Object result, final ResponseInfo responseInfo) throws Exception {
                // Casts the generic result to JSONObject and reuses onResult, so both delivery
                // paths go through the same outcome logic.
                onResult((JSONObject) result, responseInfo);
            }

            @Override
            public void run() {
                final MessageDialogBuilder dialogBuilder = new MessageDialogBuilder(
                        getMainActivity());
                // One dialog reports either outcome, but only a success closes the screen when OK
                // is tapped.
                dialogBuilder.setMessage(activated ? R.string.text_bind_successful : R.string.text_bind_failure)
                        .setPositiveButton(R.string.text_ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        if (activated) {
                                            // Event type 0 marks an email binding, matching
                                            // checkType 0. Subscribers on the default EventBus
                                            // receive the confirmed address.
                                            EventBus.getDefault().post(new BindEvent(0, content));
                                            setResult(Activity.RESULT_OK);
                                            finish();
                                        }

                                        // The dialog is dismissed on both outcomes, so after a
                                        // failure the user stays on this screen and can retry.
                                        dialog.dismiss();
                                    }
                                })
                        .setCancelable(false).setCanceledOnTouchOutside(true).show();
            }
        });
    }

    /**
     * Submits the code typed into inputEdit, trimmed, together with content. Only mobile mode
     * reaches this method, and that is the mode in which onCreate shows the input.
     */
    private void verifyCode() {
        // 校验验证码
        final String checkCode = inputEdit.getText().toString().trim();
        // An empty or whitespace-only code is rejected locally with a dialog, and no service call
        // is made.
        if (StringUtils.isEmpty(checkCode)) {
            MessageDialogBuilder messageDialogBuilder = new MessageDialogBuilder(getMainActivity());
            messageDialogBuilder.setMessage(R.string.text_bind_send_fail_pass);
            messageDialogBuilder.setPositiveButton(R.string.text_ok, DialogClickListeners.dismissListener);
            messageDialogBuilder.setCanceledOnTouchOutside(true);
            messageDialogBuilder.show();

        } else {

            // 激活手机
            getActivityHelper().showLoading(R.string.text_activating);

            // 执行服务
            getAppService().verifyBindCode(content, checkCode, new JsonCallback() {

                // Starts at -1, so a response with no Result object or no messageCode field is
                // reported as a failure. Only 2 counts as success.
                int messageCode = -1;

                public void onResult(final JSONObject responseObject, final ResponseInfo responseInfo)
                        throws Exception {

                    // A missing Result falls back to an empty object, so the getInt below returns
                    // its default of -1 instead of failing.
                    JSONObject jsonResult = JSONUtils.getJSONObject(responseObject, "Result",
                            JSONUtils.EMPTY_JSONOBJECT);
                    messageCode = JSONUtils.getInt(jsonResult, "messageCode", -1);

                    // 隐藏等待
                    getActivityHelper().hideLoading();

                    mHandler.post(this);
                }

                @Override
                public void onError(final Exception ex) {
                    // 显示错误
                    getActivityHelper().showError(ex);
                }

                @Override
                public void onFinish(final Object result, final ResponseInfo responseInfo) throws Exception {
                    onResult((JSONObject) result, responseInfo);
                }

                @Override
                public void run() {

                    if (messageCode == 2) {
                        // Runs only on success and before the dialog is built. The cast picks
                        // which removeCallback overload receives the null.
                        getAppService().removeCallback((ServiceCallback) null);
                    }

                    MessageDialogBuilder dialogBuilder = new MessageDialogBuilder(getMainActivity());
                    dialogBuilder.setMessage(messageCode == 2 ? R.string.text_bind_successful
                            : R.string.text_bind_failure);
                    dialogBuilder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // 如果绑定成功
                            if (messageCode == 2) {
                                // Event type 1 marks a mobile binding, matching checkType 1.
                                EventBus.getDefault().post(new BindEvent(1, content));
                                setResult(Activity.RESULT_OK);
                                finish();
                            }

                            // 关闭对话框
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.setCanceledOnTouchOutside(true).setCancelable(false).show();
                }
            });

        }
    }

    /**
     * Asks the service to send a new email verification for content. The address must be non-empty
     * and pass the email format check before any call is made.
     */
    private void sendEmailVerification() {
        // 验证邮箱地址
        if (StringUtils.isEmpty(content) || !TextValidator.isEmail(content)) {

            MessageDialogBuilder messageDialogBuilder = new MessageDialogBuilder(this);
            messageDialogBuilder.setMessage(R.string.error_must_enter_the_correct_mailbox);
            messageDialogBuilder.setPositiveButton(R.string.text_ok, DialogClickListeners.dismissListener);
            messageDialogBuilder.setCanceledOnTouchOutside(true);
            messageDialogBuilder.show();
            return;
        }

        // 发送邮件验证码
        getActivityHelper().showLoading();

        // 执行服务
        getAppService().sendEmailCode(1, content, "1", 0, new JsonCallback() {

            // Only 2 produces the sent-successfully message. The default -1 covers a response
            // without Result or messageCode.
            int messageCode = -1;

            public void onResult(final JSONObject responseObject, final ResponseInfo responseInfo)
                    throws Exception {

                JSONObject jsonResult = JSONUtils.getJSONObject(responseObject, "Result",
                        JSONUtils.EMPTY_JSONOBJECT);
                messageCode = JSONUtils.getInt(jsonResult, "messageCode", -1);

                // 隐藏等待
                getActivityHelper().hideLoading();

                // Posts the callback so run() builds the dialog through mHandler once messageCode
                // is set.
                mHandler.post(this);
            }

            @Override
            public void onError(final Exception ex) {
                // 显示错误
                getActivityHelper().showError(ex);
            }

            @Override
            public void onFinish(final Object result, final ResponseInfo responseInfo) throws Exception {
                onResult((JSONObject) result, responseInfo);
            }

            @Override
            public void run() {

                MessageDialogBuilder messageDialogBuilder = new MessageDialogBuilder(getMainActivity());
                // Only reports whether sending worked. The dialog has a plain dismiss button, and
                // the activity stays open in both cases.
                messageDialogBuilder.setMessage(messageCode == 2 ? R.string.text_bind_send_successful
                        : R.string.text_bind_send_fail);
                messageDialogBuilder.setPositiveButton(R.string.text_ok, DialogClickListeners.dismissListener);
                messageDialogBuilder.setCanceledOnTouchOutside(true);
                messageDialogBuilder.show();
            }
        });
    }

    /**
     * Follows the same flow as sendEmailVerification, but validates content as a phone number and
     * calls sendMobileCode.
     */
    private void sendMobileVerification() {
        // 验证手机号码
        if (StringUtils.isEmpty(content) || !TextValidator.isPhoneNumber(content)) {

            MessageDialogBuilder messageDialogBuilder = new MessageDialogBuilder(getMainActivity());
            messageDialogBuilder.setMessage(R.string.error_must_enter_the_correct_mobile);
            messageDialogBuilder.setPositiveButton(R.string.text_ok, DialogClickListeners.dismissListener);
            messageDialogBuilder.setCanceledOnTouchOutside(true);
            messageDialogBuilder.show();
            return;
        }

        // 发送手机验证码
        getActivityHelper().showLoading();

        // 执行服务
        getAppService().sendMobileCode(1, content, 1, new JsonCallback() {

            // Starts at -1 so a missing code reads as a failed send; only 2 counts as sent.
            int messageCode = -1;

            public void onResult(final JSONObject responseObject, final ResponseInfo responseInfo)
                    throws Exception {

                JSONObject jsonResult = JSONUtils.getJSONObject(responseObject, "Result",
                        JSONUtils.EMPTY_JSONOBJECT);
                messageCode = JSONUtils.getInt(jsonResult, "messageCode", -1);

                // 隐藏等待
                getActivityHelper().hideLoading();

                mHandler.post(this);
            }

            @Override
            public void onError(final Exception ex) {
                // 显示错误
                getActivityHelper().showError(ex);
            }

            @Override
            public void onFinish(final Object result, final ResponseInfo responseInfo) throws Exception {
                onResult((JSONObject) result, responseInfo);
            }

            @Override
            public void run() {

                MessageDialogBuilder messageDialogBuilder = new MessageDialogBuilder(getMainActivity());
                // As with email, the message shown depends only on whether messageCode equals 2.
                messageDialogBuilder.setMessage(messageCode == 2 ? R.string.text_bind_send_successful
                        : R.string.text_bind_send_fail);
                messageDialogBuilder.setPositiveButton(R.string.text_ok, DialogClickListeners.dismissListener);
                messageDialogBuilder.setCanceledOnTouchOutside(true);
                messageDialogBuilder.show();
            }
        });
    }

    /**
     * A single handler serves three buttons and dispatches on the clicked view's id.
     */
    @OnClick({
            R.id.button_ok, R.id.button_resent, R.id.button_open_mail
    })
    public void buttonClick(final View v) {
        final int viewId = v.getId();
        // Confirm: mobile mode checks the typed code, and email mode re-reads bind status. A
        // checkType other than 0 or 1 does nothing here.
        if (viewId == R.id.button_ok) {
            if (checkType == 1) {
                verifyCode();

            } else if (checkType == 0) {
                activateEmail();
            }
        } else if (viewId == R.id.button_resent) {
            // Resend uses the same checkType split to pick the mobile or email channel.
            if (checkType == 1) {
                sendMobileVerification();

            } else if (checkType == 0) {
                sendEmailVerification();
            }
        } else if (viewId == R.id.button_open_mail) {
            // onCreate hides this button in mobile mode, so it is only offered for email bindings.
            getActivityHelper().openMail(content);
        }
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The layout is set before super.onCreate. The @ViewInject fields are used right after
        // that call, so they must already be bound to this layout.
        super.setContentView(R.layout.active_phone_account);
        super.onCreate(savedInstanceState);

        // Can be null when the extra is absent. It is also formatted into the tips text below.
        content = getIntent().getStringExtra("extra_Content");
        checkType = getIntent().getIntExtra("extra_CheckType", 0);
        // Email mode shows the open-mail button and hides the code input; mobile mode does the
        // reverse.
        if (checkType == 0) {
            tipsText.setText(getString(R.string.text_active_your_bind_email_tips, content));
            getNavigationBarHelper().titleView.setText(R.string.text_bind_email);
            openMailButton.setVisibility(View.VISIBLE);
            inputEdit.setVisibility(View.GONE);
        } else if (checkType == 1) {
            tipsText.setText(getString(R.string.text_active_your_bind_phone_tips, content));
            getNavigationBarHelper().titleView.setText(R.string.text_bind_mobile);
            openMailButton.setVisibility(View.GONE);
            inputEdit.setVisibility(View.VISIBLE);
        } else {
            // finish() does not return from onCreate, so the navigation setup below still runs.
            finish();
        }
        getNavigationBarHelper().setupNavigation();
        // The back button is INVISIBLE rather than GONE, so it keeps its place in the bar but does
        // not respond to touches.
        getNavigationBarHelper().leftButton.setVisibility(View.INVISIBLE);
    }

}
