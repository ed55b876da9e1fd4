/*
 * Carries only the list position of the request just sent.
 */
package com.quadavik.event;

/** 已发出交换名片请求 */
public class CardExchangeSentEvent {
    public final int position;

    public CardExchangeSentEvent(int position) {
        this.position = position;
    }
}
