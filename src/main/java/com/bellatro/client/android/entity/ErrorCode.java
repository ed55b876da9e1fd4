/*
 * Maps server message codes to user-facing Chinese texts in a static table filled once at class
 * load, and returns an empty string for unknown codes.
 */
package com.bellatro.client.android.entity;

import android.util.SparseArray;

/**
 * 服务端 messageCode 对应的提示文字；没有对应文字时返回空串，由调用方使用通用提示
 */
public final class ErrorCode {

    /**
     * A SparseArray keyed by the int code avoids boxing the keys.
     */
    private static final SparseArray<String> MESSAGES = new SparseArray<>();

    static {
        MESSAGES.put(1100005, "您的企业认证申请正在审核中，请耐心等待");
    }

    private ErrorCode() {
    }

    public static String getMessage(int messageCode) {
        String message = MESSAGES.get(messageCode);
        return message == null ? "" : message;
    }
}
