/*
 * Carries a WeChat SDK BaseResp under its own event type, separate from the other response events.
 */
package com.bellatro.client.android.event;

import com.tencent.mm.sdk.modelbase.BaseResp;

/** 微信回调的结果 */
public class WeiXinAuthEvent {
    public final BaseResp resp;

    public WeiXinAuthEvent(BaseResp resp) {
        this.resp = resp;
    }
}
