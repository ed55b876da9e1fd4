/*
 * Starts an Alipay payment for one meeting by sending an order string with its id and price, then
 * turns the integer result into a short toast. pay() hands AlipayPayment a callback that forwards
 * the code to onPayResult, and that public method can also be called directly with a code from
 * another payment path. PayResult separately parses Alipay's raw answer string into its three
 * fields.
 */
package com.bellatro.client.android.dialog;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.quadavik.R;

/**
 * 会议预订的支付: pays the meeting's price through Alipay (on a background thread) and shows
 * the outcome. onPayResult also takes results coming back from WeChat (0 paid, 1 failed,
 * 2 cancelled).
 */
public class PayHelper {

    /** Alipay's answer: resultStatus={..};memo={..};result={..}; 9000 is paid. */
    public static class PayResult {
        private final String raw;
        private String resultStatus = "";
        private String memo = "";
        private String result = "";

        public PayResult(String raw) {
            this.raw = raw != null ? raw : "";
        }

        public void parse() {
            // Each part separated by ';' must look like key={value}. A part without '={' or a
            // closing '}' is skipped, unknown keys are ignored, and a repeated key keeps its last
            // value. For "resultStatus={9000};memo={}", the first part gives open = 12, key
            // resultStatus and value 9000 (index 14 up to the final brace). The second part sets
            // memo to "".
            for (String part : raw.split(";")) {
                int open = part.indexOf("={");
                if (open < 0 || !part.endsWith("}")) {
                    continue;
                }
                String key = part.substring(0, open);
                String value = part.substring(open + 2, part.length() - 1);
                if ("resultStatus".equals(key)) {
                    resultStatus = value;
                } else if ("memo".equals(key)) {
                    memo = value;
                } else if ("result".equals(key)) {
                    result = value;
                }
            }
        }

        public boolean isSuccess() {
            // Before parse() runs, resultStatus is still empty, so this returns false.
            return "9000".equals(resultStatus);
        }

        public String getResultStatus() {
            return resultStatus;
        }

        public String getMemo() {
            return memo;
        }

        public String getResult() {
            return result;
        }
    }

    private final Activity activity;
    private final int meetingId;
    private final double price;

    public PayHelper(Activity activity, int meetingId, double price) {
        this.activity = activity;
        this.meetingId = meetingId;
        this.price = price;
    }

    /** Pays through Alipay. */
    public void pay() {
        // The price is appended in Java's double format, so a price of 99 becomes total_fee=99.0.
        AlipayPayment.pay(activity, "subject=meeting&body=" + meetingId + "&total_fee=" + price, new AlipayPayment.Result() {
            @Override
            public void onPayResult(int code) {
                PayHelper.this.onPayResult(code);
            }
        });
    }

    /** Results of a payment app that reports through an activity result (none here). */
    public void handleActivityResult(Intent data) {
    }

    /** 0 paid, 1 failed, 2 cancelled. */
    public void onPayResult(int code) {
        // Every code other than 0 and 2, not only 1, shows the failure text.
        int message = code == 0 ? R.string.text_pay_success : code == 2 ? R.string.text_pay_cancel : R.string.text_pay_failure;
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
