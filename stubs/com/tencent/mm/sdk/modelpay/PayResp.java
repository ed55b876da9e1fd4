// Stand-in for the WeChat SDK's PayResp: the answer to a WeChat pay request (type 5).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    /** The prepay id of the order that was paid (or not). */
    public String prepayId;

    @Override
    public int getType() {
        return 5;
    }
}
