package com.bellatro.client.android.jmessage.chat.helper;

import android.content.Context;

import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.service.ServerConfig;
import com.bellatro.client.android.service.User;
import com.quadavik.R;

import org.json.JSONObject;

import java.util.Iterator;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.BasicCallback;
import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

/**
 * 即时聊天会话：以登录的应用用户登录聊天服务（聊天用户名为其 uid，昵称为其中文名），发送自定义消息（转发的资讯）
 */
public final class ChatSessionInitializer {

    private static Context appContext;

    private ChatSessionInitializer() {
    }

    /** 记下应用的 Context，并以当前登录的用户登录聊天 */
    public static synchronized void init(Context context) {
        if (context != null)
            appContext = context.getApplicationContext();
        if (appContext != null)
            signIn(ServerConfig.getInstance(appContext).getCurrentUser());
    }

    /** 以应用的登录用户登录聊天（已登录为该用户时只更新昵称）；用户未登录时不做 */
    public static void signIn(final User user) {
        if (user == null || !user.isLoggedIn())
            return;
        final String userName = chatUserName(user.uid);
        final UserInfo me = JMessageClient.getMyInfo();
        if (me != null && userName.equals(me.getUserName())) {
            updateNickname(user.chineseName);
            return;
        }
        JMessageClient.login(userName, null, new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
                if (responseCode == 0)
                    updateNickname(user.chineseName);
                else
                    LogUtils.v("Chat", "chat sign-in failed: " + responseMessage);
            }
        });
    }

    private static void updateNickname(String nickname) {
        final UserInfo me = JMessageClient.getMyInfo();
        if (me != null && nickname != null && !nickname.equals(me.getNickname())) {
            me.setNickname(nickname);
            JMessageClient.updateMyInfo(UserInfo.Field.nickname, me, null);
        }
    }

    /** 应用用户在聊天中的用户名 */
    public static String chatUserName(long uid) {
        return String.valueOf(uid);
    }

    /** 聊天服务是否已登录 */
    public static boolean isChatAvailable() {
        return JMessageClient.getMyInfo() != null;
    }

    /**
     * 给好友（friendUid）或群（groupId）发一条自定义消息（body 的每个字段一个值）；聊天服务未登录时不发
     * @param conversation 已有的会话，可为 null
     */
    public static void sendCustomMessage(Conversation conversation, JSONObject body, long friendUid, long groupId) {
        if (!isChatAvailable() || body == null) {
            LogUtils.v("Chat", "chat not signed in, custom message not sent");
            return;
        }
        if (conversation == null)
            conversation = conversationWith(friendUid, groupId, null);
        if (conversation == null)
            return;
        final CustomContent content = new CustomContent();
        final Iterator<String> keys = body.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            content.setValue(key, body.optString(key));
        }
        JMessageClient.sendMessage(conversation.createSendMessage(content));
    }

    /** 与群（groupId > 0 时）或好友（friendUid > 0 时）的会话，name 为应用知道的群名或好友名（可为 null，作会话标题）；都没有时为 null */
    public static Conversation conversationWith(long friendUid, long groupId, String name) {
        final Conversation conversation = groupId > 0 ? Conversation.createGroupConversation(groupId)
                : friendUid > 0 ? Conversation.createSingleConversation(chatUserName(friendUid)) : null;
        if (conversation != null && name != null && name.length() > 0)
            conversation.setTitle(name);
        return conversation;
    }

    /** 一条消息显示的文字：文字消息为其文字，转发的资讯为其标题 */
    public static String messageText(Context context, Message message) {
        if (message == null)
            return "";
        if (message.getContentType() == ContentType.text)
            return ((TextContent) message.getContent()).getText();
        final String title = ((CustomContent) message.getContent()).getStringValue("cardTitle");
        return context.getString(R.string.chat_text_shared_article, title == null ? "" : title);
    }
}
