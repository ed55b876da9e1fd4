package com.quadavik.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.dialog.PayHelper;
import com.bellatro.client.android.service.ServiceCallback;

import org.json.JSONObject;

/**
 * 支付结果: the callback of a paid request. The server's reply decides: an error fails; a reply
 * paid from the balance (pay type 0) succeeds; otherwise its "payParams" are paid through Alipay
 * (pay type 1) or await WeChat's answer (pay type 2, via onPayResult). The result callback
 * hears onSuccess or onFailure once.
 */
public class ResultHandler implements ServiceCallback<JSONObject> {

    public interface ResultCallback {
        void onSuccess();

        void onFailure();
    }

    public static final int PAY_TYPE_BALANCE = 0;
    public static final int PAY_TYPE_ALIPAY = 1;
    public static final int PAY_TYPE_WECHAT = 2;

    private final Activity activity;
    private final int payType;
    private final ResultCallback callback;
    private final boolean share;
    private final int shareType;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean enabled;

    /** share / shareType: whether and what is shared after paying (kept with the result). */
    public ResultHandler(Activity activity, int payType, ResultCallback callback, boolean share, int shareType) {
        this.activity = activity;
        this.payType = payType;
        this.callback = callback;
        this.share = share;
        this.shareType = shareType;
    }

    /** Results are passed on only while enabled; the first one disables it. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onFinish(JSONObject reply, ResponseInfo info) throws Exception {
        JSONObject message = JSONUtils.getJSONObject(reply, "Message", JSONUtils.EMPTY_JSONOBJECT);
        if (!"success".equals(JSONUtils.getString(message, "Level", ""))) {
            post(1);
            return;
        }
        JSONObject result = JSONUtils.getJSONObject(reply, "Result", JSONUtils.EMPTY_JSONOBJECT);
        if (payType == PAY_TYPE_BALANCE) {
            post(0);
        } else if (payType == PAY_TYPE_ALIPAY) {
            PayHelper.PayResult payResult = new PayHelper.PayResult(
                    new com.alipay.sdk.app.PayTask(activity).pay(JSONUtils.getString(result, "payParams", ""), true));
            payResult.parse();
            post(payResult.isSuccess() ? 0 : 1);
        }
        // WeChat answers later through onPayResult.
    }

    @Override
    public void onError(Exception e) {
        post(1);
    }

    private void post(final int code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onPayResult(code);
            }
        });
    }

    /** 0 paid, otherwise not paid. */
    public void onPayResult(int code) {
        if (!enabled) {
            return;
        }
        enabled = false;
        if (code == 0) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }

    /** Results of a payment app that reports through an activity result (none here). */
    public void onActivityResult(Intent data) {
    }

    public void handleActivityResult(Intent data) {
        onActivityResult(data);
    }

    /** The answer of a share made after paying: 0 done, otherwise not. */
    public void handleShareResult(int code) {
        onPayResult(code);
    }
}
