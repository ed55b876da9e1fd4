/*
 * A base callback whose defaults do nothing. It sends JSONObject results on to the
 * JsonResultHandler overloads and can hold one follower callback.
 */
package com.bellatro.client.android.service;

import android.util.Log;

import org.json.JSONObject;

/**
 * 常用的回调基类：各方法默认什么都不做，子类只覆盖需要的。
 * 结果是 JSON 对象（含 ApiResponse）时，未覆盖 onFinish(T) 的子类在 onFinish(JSONObject) 收到它。
 * 本身也是 Runnable，子类可以把自己 post 到 Handler 上。
 */
public abstract class JsonCallback<T> implements ServiceCallback<T>, JsonResultHandler, Runnable {

    /** 随后也收到同一次调用各步的回调，见 {@link #setCallback} */
    ServiceCallback<?> next;

    /**
     * 让 next 在本回调之后也收到同一次调用的各步（onStart、onFinish/onError、onComplete）。
     *
     * @return 本回调，便于直接作为调用参数
     */
    public JsonCallback<T> setCallback(ServiceCallback<?> next) {
        this.next = next;
        return this;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onCache(T result, ResponseInfo info) throws Exception {
        // A result of any other type is dropped unless a subclass overrides this method. The same
        // rule holds for onFinish below.
        if (result instanceof JSONObject) {
            onCache((JSONObject) result, info);
        }
    }

    @Override
    public void onFinish(T result, ResponseInfo info) throws Exception {
        if (result instanceof JSONObject) {
            onFinish((JSONObject) result, info);
        }
    }

    @Override
    public void onProgress(int current, int total) {
    }

    @Override
    public void onError(Exception e) {
        // A failure is logged together with its stack trace and otherwise ignored, unless a
        // subclass overrides onError.
        Log.w("JsonCallback", "call failed", e);
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void run() {
    }
}
