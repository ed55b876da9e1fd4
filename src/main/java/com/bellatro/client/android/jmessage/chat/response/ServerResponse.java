package com.bellatro.client.android.jmessage.chat.response;

import com.bellatro.android.util.JSONUtils;

import org.json.JSONObject;

/** 服务器的应答: its Message.Level and Tips, and the Result object. */
public class ServerResponse {
    public final String level;
    public final String tips;
    public final JSONObject result;

    public ServerResponse(JSONObject json) {
        JSONObject message = JSONUtils.getJSONObject(json, "Message", JSONUtils.EMPTY_JSONOBJECT);
        level = JSONUtils.getString(message, "Level", "");
        tips = JSONUtils.getString(message, "Tips", "");
        result = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);
    }

    public boolean isSuccess() {
        return "success".equals(level);
    }
}
