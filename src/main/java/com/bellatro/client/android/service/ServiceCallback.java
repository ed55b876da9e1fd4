/*
 * Defines the callback contract a service call reports through, and ResponseInfo, the value
 * describing each answer. ResponseInfo fixes its flags at construction from three booleans, the
 * raw bytes, the parsed JSON and a max-age. Its many same-typed fields are aliases that copy those
 * inputs. The shared CACHE and PRELOADED instances carry no data and are not from the network, so
 * they are never cacheable.
 */
package com.bellatro.client.android.service;

import org.json.JSONObject;

/**
 * 服务调用回调。一次调用依次收到：onStart，（有缓存时）onCache，onFinish 或 onError
 * （onFinish 抛出异常时也走 onError），最后 onComplete。onStart 在发起调用的线程上，其余在后台线程上。
 */
public interface ServiceCallback<T> {

    default void onStart() {
    }

    /** 本地缓存中的上次结果，先于网络结果送达 */
    default void onCache(T result, ResponseInfo info) throws Exception {
    }

    void onFinish(T result, ResponseInfo info) throws Exception;

    default void onProgress(int current, int total) {
    }

    void onError(Exception e);

    default void onComplete() {
    }

    /**
     * 一次应答的情况：来源（网络/缓存）、是否有效、服务端是否返回 success、原始数据
     */
    final class ResponseInfo {

        /** 缓存中取出的结果 */
        public static final ResponseInfo CACHE = new ResponseInfo(false, true, true, null, null, 0);

        /** 启动时预先加载好的结果 */
        public static final ResponseInfo PRELOADED = new ResponseInfo(false, true, true, null, null, 0);

        /** 来自网络 */
        public final boolean fromNetwork;
        /**
         * Same value as fromNetwork; the constructor also copies it into isNetworkResult.
         */
        public final boolean isFromNetwork;

        /** 收到了可解析的应答（HTTP 200 且为 JSON） */
        public final boolean isValid;
        /**
         * requestOk and isNetSuccess both equal isValid.
         */
        public final boolean requestOk;
        public final boolean isNetSuccess;

        public final boolean isNetworkResult;

        /** 应答的 Message.Level 为 success */
        public final boolean isSuccess;
        /**
         * resultOk, isResultSuccess, success and ok all equal isSuccess.
         */
        public final boolean resultOk;
        public final boolean isResultSuccess;
        public final boolean success;
        public final boolean ok;

        /** 来自网络且成功，值得写入本地缓存 */
        public final boolean cacheable;
        /**
         * Always equal to cacheable.
         */
        public final boolean shouldCache;

        /** 应答带有内容 */
        public final boolean hasData;

        /** 应答原始字节，可直接写入缓存 */
        public final byte[] data;
        /**
         * content, rawBytes and rawData hold the same array reference as data, so a change made
         * through one is seen through all.
         */
        public final byte[] content;
        public final byte[] rawBytes;
        public final byte[] rawData;

        /** 应答正文文本 */
        public final String responseText;

        /** 解析后的应答 */
        public final JSONObject responseData;
        public final JSONObject rawResponse;

        /** 可缓存的秒数（应答头 Cache-Control: max-age），0 表示不缓存 */
        public final int maxAge;

        /** 网络结果与已送达的缓存结果相同 */
        boolean sameAsCache;

        /**
         * For example, new ResponseInfo(true, true, false, bytes, json, 60) gives cacheable false
         * because success is false, even though maxAge is 60.
         */
        public ResponseInfo(boolean fromNetwork, boolean valid, boolean success, byte[] data,
                            JSONObject responseData, int maxAge) {
            this.fromNetwork = fromNetwork;
            this.isFromNetwork = fromNetwork;
            this.isNetworkResult = fromNetwork;
            this.isValid = valid;
            this.requestOk = valid;
            this.isNetSuccess = valid;
            this.isSuccess = success;
            this.resultOk = success;
            this.isResultSuccess = success;
            this.success = success;
            this.ok = success;
            this.cacheable = fromNetwork && success;
            this.shouldCache = fromNetwork && success;
            this.data = data;
            this.content = data;
            this.rawBytes = data;
            this.rawData = data;
            // Always decoded as UTF-8; null data gives null text.
            this.responseText = data != null ? new String(data, java.nio.charset.StandardCharsets.UTF_8) : null;
            this.rawResponse = responseData;
            // An empty array gives hasData false even though data is non-null.
            this.hasData = data != null && data.length > 0;
            this.responseData = responseData;
            this.maxAge = maxAge;
        }

        /**
         * True for both CACHE and PRELOADED, since anything not from the network counts as cached.
         */
        public boolean isFromCache() {
            return !fromNetwork;
        }

        /**
         * The constructor never sets sameAsCache, so it stays false unless code in this package
         * assigns it.
         */
        public boolean isSameAsCache() {
            return sameAsCache;
        }
    }
}
