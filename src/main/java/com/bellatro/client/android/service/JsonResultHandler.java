package com.bellatro.client.android.service;

import org.json.JSONObject;

/**
 * JsonCallback 按 JSON 对象接收结果的入口。放在接口里（而不是 JsonCallback 本身），
 * 这样 JsonCallback&lt;JSONObject&gt; 的子类不会继承到两个同签名的实现。
 */
public interface JsonResultHandler {

    default void onFinish(JSONObject result, ServiceCallback.ResponseInfo info) throws Exception {
    }

    default void onCache(JSONObject result, ServiceCallback.ResponseInfo info) throws Exception {
    }
}
