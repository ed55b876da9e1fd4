// Stand-in for the chat SDK's cn.jpush.im.android.api.model.Conversation: the signed-in user's chat with one user or a group, with its messages.
package cn.jpush.im.android.api.model;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;

public class Conversation {

    final UserInfo owner;
    final ConversationType type;
    final String targetId;
    final List<Message> messages = new ArrayList<Message>();
    int unread;
    long lastOrder;

    Conversation(UserInfo owner, ConversationType type, String targetId) {
        this.owner = owner;
        this.type = type;
        this.targetId = targetId;
    }

    /** The signed-in user's conversation with this user (made if new); null while signed out. */
    public static Conversation createSingleConversation(String userName) {
        return ChatStore.conversation(ConversationType.single, userName, true);
    }

    /** The signed-in user's conversation with this group (made if new); null while signed out. */
    public static Conversation createGroupConversation(long groupId) {
        return ChatStore.conversation(ConversationType.group, String.valueOf(groupId), true);
    }

    public ConversationType getType() {
        return type;
    }

    /** The other user's user name, or the group's id. */
    public String getTargetId() {
        return targetId;
    }

    /**
     * The other user's nickname; while it has none (it never signed in to chat here), or for a group, the name the app
     * gave with setTitle (or its server gave the group); else the user name or the group's id.
     */
    public String getTitle() {
        return ChatStore.titleOf(this);
    }

    /** Stand-in only: the app's name for the other user or the group, kept for every user's conversation with it. */
    public void setTitle(String title) {
        ChatStore.name(this, title);
    }

    /** The messages, oldest first. */
    public List<Message> getAllMessage() {
        synchronized (ChatStore.class) {
            return new ArrayList<Message>(messages);
        }
    }

    public Message getLatestMessage() {
        synchronized (ChatStore.class) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    public int getUnReadMsgCnt() {
        synchronized (ChatStore.class) {
            return unread;
        }
    }

    public boolean resetUnreadCount() {
        synchronized (ChatStore.class) {
            unread = 0;
            return true;
        }
    }

    /** A message from the owner to this conversation's target, sent by JMessageClient.sendMessage. */
    public Message createSendMessage(MessageContent content) {
        return new Message(this, owner, content, MessageDirect.send, 0L);
    }
}
