package com.bellatro.client.android.dialog;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.quadavik.R;
import com.quadavik.app.timeline.TopTimelineSelectActivity.TopPosition;
import com.quadavik.event.ActionEvent;
import com.quadavik.event.DynamicPublishEvent;

import cn.jpush.im.android.eventbus.EventBus;

/**
 * 动态置顶的支付: pays the chosen position and duration through Alipay. When paid, an
 * ActionEvent 14 from the paying screen carries the published item, so the lists can say so.
 */
public class PayTask {
    private final Activity activity;
    private final int newsId;
    private final String iuCode;
    private final TopPosition position;
    private final TopPosition.TopPayment payment;
    private DynamicPublishEvent publishedEvent;

    public PayTask(Activity activity, int newsId, String iuCode, TopPosition position, TopPosition.TopPayment payment) {
        this.activity = activity;
        this.newsId = newsId;
        this.iuCode = iuCode;
        this.position = position;
        this.payment = payment;
    }

    public PayTask setPublishedEvent(DynamicPublishEvent event) {
        this.publishedEvent = event;
        return this;
    }

    public void startPay() {
        String orderInfo = "subject=top&body=" + newsId + "&industry=" + iuCode + "&position="
                + (position != null ? position.position : 0) + "&total_fee=" + (payment != null ? payment.payment : 0);
        AlipayPayment.pay(activity, orderInfo, new AlipayPayment.Result() {
            @Override
            public void onPayResult(int code) {
                PayTask.this.onPayResult(code);
            }
        });
    }

    /** Results of a payment app that reports through an activity result (none here). */
    public void onActivityResult(Intent data) {
    }

    /** 0 paid, 1 failed, 2 cancelled. */
    public void onPayResult(int code) {
        if (code == 0) {
            EventBus.getDefault().post(new ActionEvent(14, activity, null, publishedEvent));
        } else {
            Toast.makeText(activity, code == 2 ? R.string.text_pay_cancel : R.string.text_pay_failure, Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
