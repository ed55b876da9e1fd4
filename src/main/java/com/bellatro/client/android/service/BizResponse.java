/*
 * Immutable pair of one call's request parameter and its parsed reply data; data stays null when
 * no parsing happened.
 */
package com.bellatro.client.android.service;

/**
 * 一次业务调用的结果：请求参数与解析后的数据
 */
public class BizResponse<P, R> {

    private final P parameter;
    private final R data;

    public BizResponse(P parameter, R data) {
        this.parameter = parameter;
        this.data = data;
    }

    public P getParameter() {
        return parameter;
    }

    /** 解析后的数据；应答失败时为 null */
    public R getData() {
        return data;
    }
}
