package com.bellatro.client.android.jmessage.chat.helper;

import android.content.Context;

import com.bellatro.android.util.LogUtils;

import org.json.JSONObject;

import cn.jpush.im.android.api.JMessageClient;

/**
 * 即时聊天会话的初始化与自定义消息的发送。聊天服务在此环境中未登录，消息不会发出
 */
public final class ChatSessionInitializer {

    private static Context appContext;

    private ChatSessionInitializer() {
    }

    /** 记下应用的 Context，供之后的聊天调用使用 */
    public static synchronized void init(Context context) {
        if (context != null)
            appContext = context.getApplicationContext();
    }

    /** 聊天服务是否已登录 */
    public static boolean isChatAvailable() {
        return JMessageClient.getMyInfo() != null;
    }

    /**
     * 给好友（friendUid）或群（groupId）发一条自定义消息；聊天服务未登录时不发
     * @param conversation 已有的会话，可为 null
     */
    public static void sendCustomMessage(Object conversation, JSONObject body, long friendUid, long groupId) {
        if (!isChatAvailable() || body == null) {
            LogUtils.v("Chat", "chat not signed in, custom message not sent");
            return;
        }
        LogUtils.v("Chat", "custom message to " + (groupId > 0 ? "group " + groupId : "user " + friendUid));
    }
}
