/*
 * Immutable event carrying the payment method and number of messages of a completed top-up.
 */
package com.bellatro.client.android.event;

/** 短信条数已充值; payWay 是支付方式, count 是充值条数 */
public class RechargeMessageEvent {
    public final int payWay;
    public final int count;

    public RechargeMessageEvent(int payWay, int count) {
        this.payWay = payWay;
        this.count = count;
    }
}
