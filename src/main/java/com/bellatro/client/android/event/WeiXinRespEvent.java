/*
 * Another single-field event wrapping a WeChat SDK BaseResp, distinguished from its siblings only
 * by its class.
 */
package com.bellatro.client.android.event;

import com.tencent.mm.sdk.modelbase.BaseResp;

/** 微信回调的结果 */
public class WeiXinRespEvent {
    public final BaseResp resp;

    public WeiXinRespEvent(BaseResp resp) {
        this.resp = resp;
    }
}
