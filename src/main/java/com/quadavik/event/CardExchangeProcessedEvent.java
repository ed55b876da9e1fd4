/*
 * Reports a handled card-exchange request; isAgreed and isMakeFriend always equal accepted, and
 * processed is always true, so receivers may read any of them.
 */
package com.quadavik.event;

/** 交换名片请求已处理; position 是请求在列表中的位置, accepted 表示是否同意 */
public class CardExchangeProcessedEvent {
    public final int position;
    public final boolean accepted;
    public final boolean isAgreed;
    public final boolean isMakeFriend;
    public final boolean processed = true;

    public CardExchangeProcessedEvent(int position, boolean accepted) {
        this.position = position;
        this.accepted = accepted;
        this.isAgreed = accepted;
        this.isMakeFriend = accepted;
    }
}
