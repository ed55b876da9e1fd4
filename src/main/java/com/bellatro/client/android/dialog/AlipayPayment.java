/*
 * Runs an Alipay PayTask on a new thread, parses its result with PayHelper.PayResult, and posts 0
 * or 1 to a main-looper Handler.
 */
package com.bellatro.client.android.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Runs an Alipay payment off the main thread and reports 0 (paid) or 1 (not paid) on it. */
final class AlipayPayment {

    interface Result {
        void onPayResult(int code);
    }

    private AlipayPayment() {
    }

    static void pay(final Activity activity, final String orderInfo, final Result result) {
        // Created on the caller's thread but bound to the main looper, so the result always comes
        // back on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // PayTask.pay blocks until the payment flow ends, which is why it runs on its own
                // thread.
                final PayHelper.PayResult payResult = new PayHelper.PayResult(
                        new com.alipay.sdk.app.PayTask(activity).pay(orderInfo, true));
                payResult.parse();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Every result that is not a success, including a cancel, comes back as 1.
                        result.onPayResult(payResult.isSuccess() ? 0 : 1);
                    }
                });
            }
        }).start();
    }
}
