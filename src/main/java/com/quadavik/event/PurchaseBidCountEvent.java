/*
 * Carries a purchase's id together with its new total bid count, bidSum.
 */
package com.quadavik.event;

/** 某条采购的报价数已变化 */
public class PurchaseBidCountEvent {
    public final int purchaseId;
    public final int bidSum;

    public PurchaseBidCountEvent(int purchaseId, int bidSum) {
        this.purchaseId = purchaseId;
        this.bidSum = bidSum;
    }
}
