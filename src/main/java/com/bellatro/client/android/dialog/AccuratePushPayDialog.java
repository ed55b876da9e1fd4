/*
 * Pays for an accurate push order through Alipay. startPay sends the order with the request info
 * and receives a result on the UI thread. If the order succeeds, it saves "pushTimeString" and
 * starts the payment with "payParams". Every outcome ends in handleWxPayResult: code 0 hands the
 * saved push time to the callback, and any other code shows a toast.
 */
package com.bellatro.client.android.dialog;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.quadavik.R;
import com.quadavik.app.push.AccuratePushRequestInfo;
import com.quadavik.app.push.AccuratePushServiceActivity.PushTimeCallback;

/**
 * 精准推送的支付 (when the balance does not cover the order): submits the order paid by Alipay
 * (pay type 1), pays the "payParams" the server answers, and when paid hands the push time on.
 */
public class AccuratePushPayDialog {
    private final Activity activity;
    private final AccuratePushRequestInfo info;
    private final PushTimeCallback callback;
    private String pushTimeString = "";

    public AccuratePushPayDialog(Activity activity, AccuratePushRequestInfo info, PushTimeCallback callback) {
        this.activity = activity;
        this.info = info;
        this.callback = callback;
    }

    public void startPay() {
        // Nothing happens, with no message, unless the activity is an AbstractBaseActivity, since
        // the service comes from that class.
        if (!(activity instanceof AbstractBaseActivity)) {
            return;
        }
        // An "all" flag of 0 sends an empty string for that filter; any other value sends the
        // chosen list string.
        String industry = info.industryAll == 0 ? "" : info.industryStr;
        String province = info.provinceAll == 0 ? "" : info.provinceStr;
        ((AbstractBaseActivity) activity).getAppService().submitAccuratePushOrder(info.pushType, info.productId,
                info.purchaseId, 1, info.smsSwitch, info.emailSwitch, info.emailTitle, info.smsContent, info.smsLink,
                info.emailContent, info.emailLink, info.emailImages, industry, info.areaStr, province, info.chosenCount,
                info.chosenUids, info.excludedUids, new JsonCallback<ApiResponse>() {
                    @Override
                    public void onFinish(final ApiResponse response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                        // Both the response and error paths switch to the UI thread, because they
                        // touch the activity and show toasts.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A response that is not a success ends as code 1, the failure
                                // toast, without any payment.
                                if (!response.isSuccess()) {
                                    handleWxPayResult(1);
                                    return;
                                }
                                // Saved before paying, because handleWxPayResult(0) later reads
                                // this field and not the response.
                                pushTimeString = JSONUtils.getString(response.resultData, "pushTimeString", "");
                                AlipayPayment.pay(activity, JSONUtils.getString(response.resultData, "payParams", ""),
                                        new AlipayPayment.Result() {
                                            @Override
                                            public void onPayResult(int code) {
                                                handleWxPayResult(code);
                                            }
                                        });
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A request error is reported the same way as a failed payment.
                                handleWxPayResult(1);
                            }
                        });
                    }
                });
    }

    /** Results of a payment app that reports through an activity result (none here). */
    public void handleActivityResult(Intent data) {
    }

    /** 0 paid, 1 failed, 2 cancelled. */
    public void handleWxPayResult(int code) {
        // Within this class only 0 and 1 arrive, from the order paths or AlipayPayment; 2 gives
        // the cancel toast only when another caller passes it.
        if (code == 0) {
            callback.onPushTimeSet(pushTimeString);
        } else {
            Toast.makeText(activity, code == 2 ? R.string.text_pay_cancel : R.string.text_pay_failure, Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
