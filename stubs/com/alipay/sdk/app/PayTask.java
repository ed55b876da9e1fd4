// Stand-in for the Alipay SDK's PayTask: Alipay is not reachable, so every payment answers unpaid (resultStatus 6002).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** The answer of a payment that could not reach Alipay. */
    public static final String RESULT_NOT_REACHABLE = "resultStatus={6002};memo={网络连接出错};result={}";

    public PayTask(Activity activity) {
    }

    /**
     * Pays the order and returns the outcome as
     * {@code resultStatus={..};memo={..};result={..}}; here always unpaid.
     */
    public String pay(String orderInfo, boolean showLoading) {
        return RESULT_NOT_REACHABLE;
    }
}
