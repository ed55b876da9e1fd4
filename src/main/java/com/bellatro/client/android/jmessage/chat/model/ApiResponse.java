package com.bellatro.client.android.jmessage.chat.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * 服务端的一次应答：{"Message":{"Level":"success"|"error","Tips":"..."},"Result":...}。
 * 本身就是应答的 JSON 对象，所以按 JSONObject 读它的调用方也能直接用；
 * 另把常用的部分取出来放在字段里。
 */
public class ApiResponse extends JSONObject {

    /** 整个应答（即本对象） */
    public final JSONObject json;
    public final JSONObject jsonObject;
    public final JSONObject responseJson;
    public final JSONObject rawJson;

    /** Message.Level */
    public final String level;

    /** Message.Tips */
    public final String message;

    /** Result 原值（对象、数组、数字、字符串或 null） */
    public final Object result;

    /** Result 为对象时即它，否则为空对象 */
    public final JSONObject data;
    public final JSONObject resultJson;
    public final JSONObject resultData;

    /** Result 为数组时即它，否则为空数组 */
    public final JSONArray dataArray;
    public final JSONArray resultArray;
    public final JSONArray listData;

    public ApiResponse(JSONObject reply) {
        super();
        if (reply != null) {
            Iterator<String> keys = reply.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    put(key, reply.opt(key));
                } catch (JSONException e) {
                    // 键来自合法的 JSONObject，不会出错
                }
            }
        }
        json = this;
        jsonObject = this;
        responseJson = this;
        rawJson = this;
        JSONObject msg = optJSONObject("Message");
        level = msg != null ? msg.optString("Level", "") : "";
        message = msg != null ? msg.optString("Tips", "") : "";
        Object r = opt("Result");
        result = r == JSONObject.NULL ? null : r;
        data = result instanceof JSONObject ? (JSONObject) result : new JSONObject();
        resultJson = data;
        resultData = data;
        dataArray = result instanceof JSONArray ? (JSONArray) result : new JSONArray();
        resultArray = dataArray;
        listData = dataArray;
    }

    public ApiResponse(String replyText) throws JSONException {
        this(new JSONObject(replyText));
    }

    public boolean isSuccess() {
        return "success".equalsIgnoreCase(level);
    }
}
