/*
 * Wraps one WeChat SDK BaseResp so a callback result can be posted as an event.
 */
package com.bellatro.client.android.event;

import com.tencent.mm.sdk.modelbase.BaseResp;

/** 微信回调的结果 */
public class PayEvent {
    public final BaseResp resp;

    public PayEvent(BaseResp resp) {
        this.resp = resp;
    }
}
