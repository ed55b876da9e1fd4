// Stand-in for the chat SDK's cn.jpush.im.android.api.JMessageClient: a working in-memory chat service (ChatStore) shared by every user of this process.
package cn.jpush.im.android.api;

import java.util.List;

import cn.jpush.im.android.api.callback.BasicCallback;
import cn.jpush.im.android.api.model.ChatStore;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

/**
 * Signs a chat user in and out, lists its conversations and sends its messages. The chat users are the app's users:
 * a user name gets its account when first signed in or written to; no password is kept here, the app's own sign-in
 * has checked the user. Callbacks are answered before the call returns.
 */
public final class JMessageClient {

    private JMessageClient() {
    }

    public static void login(String userName, String password, BasicCallback callback) {
        boolean named = userName != null && userName.length() > 0;
        if (named) {
            ChatStore.signIn(userName);
        }
        if (callback != null) {
            callback.gotResult(named ? 0 : 801003, named ? "Success" : "user name missing");
        }
    }

    public static void logout() {
        ChatStore.signOut();
    }

    /** The signed-in chat user; null while signed out. */
    public static UserInfo getMyInfo() {
        return ChatStore.me();
    }

    /** Stores the given field of info as the signed-in user's. */
    public static void updateMyInfo(UserInfo.Field field, UserInfo info, BasicCallback callback) {
        boolean done = ChatStore.updateMe(field, info);
        if (callback != null) {
            callback.gotResult(done ? 0 : ChatStore.NOT_SIGNED_IN, done ? "Success" : "not signed in");
        }
    }

    /** The signed-in user's conversations, latest first (none while signed out). */
    public static List<Conversation> getConversationList() {
        return ChatStore.conversations();
    }

    /** The signed-in user's conversation with this user, or null if it has none. */
    public static Conversation getSingleConversation(String userName) {
        return ChatStore.single(userName);
    }

    /** The signed-in user's conversation with this group, or null if it has none. */
    public static Conversation getGroupConversation(long groupId) {
        return ChatStore.group(groupId);
    }

    /** Sends a message made by Conversation.createSendMessage; its send-complete callback hears the outcome. */
    public static void sendMessage(Message message) {
        ChatStore.send(message);
    }
}
