// Stand-in for the WeChat SDK's IWXAPI: the link to the WeChat app.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    /** Sends the request to the WeChat app; false when it could not be sent. */
    boolean sendReq(BaseReq req);

    boolean isWXAppInstalled();
}
