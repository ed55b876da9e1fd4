/*
 * Carries the ad beans taken from the server's reply to the keyword save.
 */
package com.quadavik.event;

import com.bellatro.client.android.pojos.MarketAdBeans;

/** 供需关键词已保存; 带回服务器返回的广告 */
public class SdrEvent {
    public final MarketAdBeans marketAdBeans;

    public SdrEvent(MarketAdBeans marketAdBeans) {
        this.marketAdBeans = marketAdBeans;
    }
}
