/*
 * Wraps a WeChat SDK BaseResp in a distinct event class so subscribers can select it by type.
 */
package com.bellatro.client.android.event;

import com.tencent.mm.sdk.modelbase.BaseResp;

/** 微信回调的结果 */
public class WxPayResultEvent {
    public final BaseResp resp;

    public WxPayResultEvent(BaseResp resp) {
        this.resp = resp;
    }
}
