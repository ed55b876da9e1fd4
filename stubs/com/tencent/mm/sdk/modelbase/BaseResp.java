// Stand-in for the WeChat SDK's BaseResp: a response from the WeChat app (errCode 0 ok, -2 cancelled, -3 failed).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public int errCode;

    /** The command type of the request this answers. */
    public abstract int getType();
}
