/*
 * Lets the user confirm an email address bound to the account, taking the address and its slot
 * index from the launching intent. onCreate shows a tip toast and starts a 30-second countdown
 * that keeps the resend button disabled. The OK button refreshes the current user and checks the
 * verified bit in authCode for whichever of the three stored addresses matches. The resend button
 * sends a new validation email and restarts the countdown on success; its third and later taps
 * offer a customer service call instead. The click handler, the send callback and the countdown
 * runnable share countdownSeconds, tipMessage and resendCount.
 */
package com.quadavik.app.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.analytics.TextValidator;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.json.JSONObject;

@NBSInstrumented
public class MeEmailValidationActivity extends AbstractBaseActivity implements View.OnClickListener {

    @ViewInject(R.id.button_ok)
    private Button buttonOk;

    /**
     * 重新发送按钮
     */
    @ViewInject(R.id.button_resent)
    private Button buttonResent;

    /**
     * 打开邮箱按钮
     */
    @ViewInject(R.id.button_open_mail)
    private Button buttonOpenMail;

    @ViewInject(R.id.text_tips)
    private TextView textTips;

    /**
     * 邮箱地址
     */
    private String email;

    /**
     * Counts every tap on the resend button, including taps that only show the call dialog.
     * Because it is incremented after either branch, the values 0 and 1 send an email and 2 or
     * more show the dialog.
     */
    private int resendCount = 0;

    /**
     * Seconds left on the resend button label. It starts at 30 for the countdown begun in
     * onCreate, is reset to 30 before each send, and is decremented once per tick.
     */
    int countdownSeconds = 30;

    /**
     * Slot index read from the intent, or -1 when the extra is missing; it is passed unchanged to
     * sendEmailValidation.
     */
    int emailPosition;

    /**
     * Set once in onCreate; countdownRunnable does nothing while this is empty, so it also gates
     * the countdown.
     */
    String tipMessage;

    /**
     * Shared by the OK, resend and open-mail buttons, which initView wires up; it dispatches on
     * the view id.
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The enter and exit trace calls bracket the whole handler; no case returns early, so
            // the exit call is reached unless a branch throws.
            NBSEventTraceEngine.onClickEventEnter(v, this);
            switch (v.getId()) {
                case R.id.button_ok:
                    verifyEmailBinding();
                    break;

                case R.id.button_resent:
                    // Trace: first tap, count 0, sends; second tap, count 1, sends; third tap,
                    // count 2, shows the call dialog, as does every tap after that.
                    if (resendCount >= 2) {
                        final MessageDialogBuilder messageDialog = new MessageDialogBuilder(getMainActivity());
                        messageDialog.withMessage(getString(R.string.text_reg_un_get_validate_code_call_customer_service));
                        messageDialog.withPositiveButton(R.string.text_reg_call, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivityHelper().callPhone(getString(R.string.text_customer_service_phone_number));
                            }
                        });
                        messageDialog.withNegativeButton(R.string.text_cancel, DialogClickListeners.DISMISS);
                        messageDialog.withCancelable(false);
                        messageDialog.show();
                    } else {
                        sendValidationEmail();
                    }
                    // Incremented in both branches, so once the dialog threshold is reached the
                    // count keeps growing and never returns to sending.
                    resendCount++;
                    break;

                case R.id.button_open_mail:
                    // Hands the bound address to the helper so it can open a mail client for it.
                    getActivityHelper().openMailbox(email);
                    break;
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    /**
     * Refreshes the current user through the app service, then decides from getCurrentUser()
     * fields rather than from the returned JSON. A successful match shows a success dialog that
     * closes the screen with RESULT_OK; otherwise a dialog asks the user to check their mail.
     */
    private final void verifyEmailBinding() {
        final JsonCallback jsonCallback = new JsonCallback() {
            @Override
            public void onStart() {
                getActivityHelper().showProgressDialogWithText(R.string.text_activating);
            }

            public void onSuccess(JSONObject t, ServiceCallback.ResponseInfo responseInfo) throws Exception {

                getActivityHelper().dismissProgressDialog();

                // Each of the three email addresses has its own verified bit in authCode
                boolean isOk = email.equalsIgnoreCase(getCurrentUser().emailAddress) && (((getCurrentUser().authCode >> 0) % 2) == 1);
                // Bit n of authCode marks the nth address as verified. For example, authCode 5 is
                // binary 101: an address matching email2nd gives (5 >> 1) % 2 = 0, so it is not
                // verified, while one matching email3rd gives (5 >> 2) % 2 = 1.
                if (!isOk) {
                    isOk = email.equalsIgnoreCase(getCurrentUser().email2nd) && (((getCurrentUser().authCode >> 1) % 2) == 1);
                }
                if (!isOk) {
                    isOk = email.equalsIgnoreCase(getCurrentUser().email3rd) && (((getCurrentUser().authCode >> 2) % 2) == 1);
                }

                // Both outcomes build their dialogs inside runnables posted to mHandler instead of
                // directly in the service callback.
                if (isOk) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            final MessageDialogBuilder messageDialog = new MessageDialogBuilder(getMainActivity());
                            messageDialog.withMessageRes(R.string.text_bind_successful);
                            messageDialog.withPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The result is set before finish() so the caller sees
                                    // RESULT_OK.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                            messageDialog.withCancelable(false).withCanceledOnTouchOutside(true).show();
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            final MessageDialogBuilder messageDialog = new MessageDialogBuilder(getMainActivity());
                            messageDialog.withMessageRes(R.string.text_please_goto_check_auth_your_email);
                            messageDialog.withPositiveButton(R.string.text_ok, DialogClickListeners.DISMISS);
                            messageDialog.withCanceledOnTouchOutside(true);
                            messageDialog.show();
                        }
                    });
                }
            }

            @Override
            public void onError(java.lang.Exception e) {
                getActivityHelper().handleException(e);
            }

            @Override
            public void onFinish(Object o, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                // Routes the raw result into onSuccess; the cast assumes the service delivered a
                // JSONObject.
                onSuccess((JSONObject) o, responseInfo);
            }
        };
        // The progress dialog opened in onStart is dismissed only in onSuccess; onError passes the
        // exception to the helper.
        getAppService().refreshCurrentUser(jsonCallback);
    }

    /**
     * Send validation email.
     */
    private void sendValidationEmail() {
        // A missing or malformed address stops here with an error dialog, before any request is
        // made and without touching the countdown.
        if (StringUtils.isEmpty(email) || !TextValidator.isEmail(email)) {
            final MessageDialogBuilder messageDialog = new MessageDialogBuilder(this);
            messageDialog.withMessageRes(R.string.error_must_enter_the_correct_mailbox);
            messageDialog.withPositiveButton(R.string.text_ok, DialogClickListeners.DISMISS);
            messageDialog.withCanceledOnTouchOutside(true);
            messageDialog.show();
            return;
        }

        // Reset before the request so the countdown started by a successful send begins again at
        // 30.
        countdownSeconds = 30;
        getAppService().sendEmailValidation(1, email, "1", emailPosition, new JsonCallback() {

            @Override
            public void onStart() {
                getActivityHelper().showProgressDialog();
            }

            public void onSuccess(final JSONObject t, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                getActivityHelper().dismissProgressDialog();
                // A missing "Result" object falls back to an empty one, so messageCode reads as -1
                // and the send is reported as failed.
                final JSONObject realResult = JSONUtils.getJSONObject(t, "Result", JSONUtils.EMPTY_JSONOBJECT);
                int resultCode = JSONUtils.getInt(realResult, "messageCode", -1);

                getActivityHelper().dismissProgressDialog();

                // Only messageCode 2 counts as sent. It reruns countdownRunnable, which shows the
                // tip toast again and disables the resend button.
                if (resultCode == 2) {

                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            mHandler.post(countdownRunnable);
                        }
                    });

                } else {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(getMainActivity(), getString(R.string.text_bind_send_fail), Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }

            @Override
            public void onError(java.lang.Exception e) {
                getActivityHelper().handleException(e);
            }

            @Override
            public void onFinish(Object o, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                onSuccess((JSONObject) o, responseInfo);
            }
        });
    }

    /**
     * Shows the tip toast, puts the disabled resend button into its countdown state, and schedules
     * a tick runnable that reposts itself every second. Trace from 30: the first tick after one
     * second shows 29, and the thirtieth tick reaches 0, re-enables the button and stops
     * rescheduling.
     */
    Runnable countdownRunnable = new Runnable() {

        @Override
        public void run() {

            if (StringUtils.isNotEmpty(tipMessage)) {

                Toast toast = Toast.makeText(getMainActivity(), tipMessage, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                buttonResent.setEnabled(false);
                buttonResent.setText(getString(R.string.text_validation_mail_get_active_mail_with_seconds, countdownSeconds));
                buttonResent.setTextColor(getResources().getColor(R.color.gray));

                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Decrementing before redrawing is why the first tick shows 29, not 30.
                        --countdownSeconds;

                        buttonResent.setEnabled(false);
                        buttonResent.setText(getString(R.string.text_validation_mail_get_active_mail_with_seconds, countdownSeconds));
                        buttonResent.setTextColor(getResources().getColor(R.color.gray));

                        // At zero, the countdown label set just above is replaced with the plain
                        // resend text and the button is enabled again.
                        if (countdownSeconds <= 0) {
                            buttonResent.setEnabled(true);
                            buttonResent.setText(R.string.text_reg_resent);
                            buttonResent.setTextColor(getResources().getColor(R.color.text_dark_color));
                        }

                        // The chain also stops once the activity is finishing, so no ticks touch
                        // the button after the user leaves.
                        if (countdownSeconds > 0 && !isFinishing()) {
                            mHandler.postDelayed(this, 1000L);
                        }
                    }
                }, 1000L);

            }
        }
    };
    /**
     * Attached to the navigation bar's back button so it finishes the screen with RESULT_OK, like
     * the hardware back key in onKeyDown.
     */
    public final View.OnClickListener finishClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            setResult(RESULT_OK);
            finish();
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    public void initView() {
        getNavigationBarHelper().titleView.setText(R.string.text_validation_mail_title);
        getNavigationBarHelper().initBackButton();
        getNavigationBarHelper().backButton.setOnClickListener(finishClickListener);
        getNavigationBarHelper().leftLayout.setVisibility(View.VISIBLE);
        getNavigationBarHelper().rightButton.setVisibility(View.GONE);
        buttonOk.setOnClickListener(buttonClickListener);
        buttonResent.setOnClickListener(buttonClickListener);

        buttonOpenMail.setOnClickListener(buttonClickListener);
        // The tip text embeds email, so this depends on onCreate reading the extra before calling
        // initView.
        textTips.setText(getString(R.string.text_reg_active_you_account_email_check, email));
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate and injection happens after it, so the injected
        // views exist before initView.
        super.setContentView(R.layout.me_email_validation_activity);
        super.onCreate(savedInstanceState);

        ViewUtils.inject(this);
        // The address and its slot index come from the extras "extra_Content" and
        // "extra_email_position".
        email = getIntent().getStringExtra("extra_Content");
        emailPosition = getIntent().getIntExtra("extra_email_position", -1);

        initView();

        tipMessage = getString(R.string.text_checkyou_email_to_active_you_account);
        // Starts the first countdown straight away, using the initial value of 30 and the tip
        // message assigned just above.
        mHandler.post(countdownRunnable);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Intercepts the back key on key down so that leaving by back also reports RESULT_OK.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
