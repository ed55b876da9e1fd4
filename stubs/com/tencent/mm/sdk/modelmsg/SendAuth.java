// Stand-in for the WeChat SDK's SendAuth: the WeChat sign-in request.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {

        /** The rights asked for, e.g. "snsapi_userinfo". */
        public String scope;
        /** Echoed back in the response, to tie it to this request. */
        public String state;

        @Override
        public int getType() {
            return 1;
        }
    }
}
