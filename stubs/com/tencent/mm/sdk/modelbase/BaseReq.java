// Stand-in for the WeChat SDK's BaseReq: a request sent to the WeChat app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    /** Chosen by the sender to match the response to the request. */
    public String transaction;

    /** The request's command type. */
    public abstract int getType();
}
