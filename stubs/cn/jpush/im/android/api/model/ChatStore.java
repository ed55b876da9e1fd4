// Part of the stand-in for the chat SDK (no SDK class): the in-memory chat server behind JMessageClient, one for every user of this process.
package cn.jpush.im.android.api.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;

/**
 * Chat users by user name, each user's conversations, and the members of each group (as the app's server tells them,
 * keeping its groups and the chat's in step). A message sent is kept in the sender's conversation and delivered,
 * unread, to the other user's (or every other member's) conversation with the sender (or the group); one who is not
 * a member of a group cannot write into it.
 */
public final class ChatStore {

    public static final int NOT_SIGNED_IN = 871300;
    public static final int ALREADY_SENT = 871310;
    public static final int NOT_A_MEMBER = 871320;

    private static final Map<String, UserInfo> USERS = new HashMap<String, UserInfo>();
    private static final Map<String, Map<String, Conversation>> CONVERSATIONS = new HashMap<String, Map<String, Conversation>>();
    private static final Map<String, Set<String>> GROUP_MEMBERS = new HashMap<String, Set<String>>();
    /** The names the app (or, for a group, its server) gave the other users and groups of its conversations, by "type:targetId". */
    private static final Map<String, String> NAMES = new HashMap<String, String>();
    private static UserInfo me;
    private static long order;

    private ChatStore() {
    }

    private static UserInfo user(String userName) {
        UserInfo user = USERS.get(userName);
        if (user == null) {
            user = new UserInfo(userName);
            USERS.put(userName, user);
        }
        return user;
    }

    private static Conversation conversationOf(UserInfo owner, ConversationType type, String targetId, boolean create) {
        Map<String, Conversation> own = CONVERSATIONS.get(owner.getUserName());
        if (own == null) {
            own = new LinkedHashMap<String, Conversation>();
            CONVERSATIONS.put(owner.getUserName(), own);
        }
        String key = type + ":" + targetId;
        Conversation conversation = own.get(key);
        if (conversation == null && create) {
            conversation = new Conversation(owner, type, targetId);
            conversation.lastOrder = ++order;
            own.put(key, conversation);
        }
        return conversation;
    }

    private static Set<String> members(String groupId) {
        Set<String> members = GROUP_MEMBERS.get(groupId);
        if (members == null) {
            members = new LinkedHashSet<String>();
            GROUP_MEMBERS.put(groupId, members);
        }
        return members;
    }

    /** The app's server's word on a group: its name and its members' user names, which replace those known before. */
    public static synchronized void keepGroup(String groupId, String name, Collection<String> userNames) {
        members(groupId).clear();
        members(groupId).addAll(userNames);
        if (name != null && name.length() > 0) {
            NAMES.put(ConversationType.group + ":" + groupId, name);
        }
    }

    public static synchronized UserInfo signIn(String userName) {
        me = user(userName);
        return me;
    }

    public static synchronized void signOut() {
        me = null;
    }

    public static synchronized UserInfo me() {
        return me;
    }

    public static synchronized boolean updateMe(UserInfo.Field field, UserInfo info) {
        if (me == null || info == null) {
            return false;
        }
        if (field == UserInfo.Field.nickname) {
            me.setNickname(info.getNickname());
        }
        return true;
    }

    static synchronized Conversation conversation(ConversationType type, String targetId, boolean create) {
        if (me == null || targetId == null || targetId.length() == 0) {
            return null;
        }
        return conversationOf(me, type, targetId, create);
    }

    /** The signed-in user's conversations, the one with the latest message (or made last) first. */
    public static synchronized List<Conversation> conversations() {
        List<Conversation> list = new ArrayList<Conversation>();
        if (me != null && CONVERSATIONS.containsKey(me.getUserName())) {
            list.addAll(CONVERSATIONS.get(me.getUserName()).values());
        }
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return Long.compare(b.lastOrder, a.lastOrder);
            }
        });
        return list;
    }

    public static synchronized Conversation single(String userName) {
        return conversation(ConversationType.single, userName, false);
    }

    public static synchronized Conversation group(long groupId) {
        return conversation(ConversationType.group, String.valueOf(groupId), false);
    }

    static synchronized void name(Conversation conversation, String name) {
        if (name != null && name.length() > 0) {
            NAMES.put(conversation.type + ":" + conversation.targetId, name);
        }
    }

    static synchronized String titleOf(Conversation conversation) {
        if (conversation.type == ConversationType.single) {
            UserInfo user = USERS.get(conversation.targetId);
            if (user != null && user.getNickname().length() > 0) {
                return user.getNickname();
            }
        }
        String name = NAMES.get(conversation.type + ":" + conversation.targetId);
        return name != null ? name : conversation.targetId;
    }

    /** Sends the message from the signed-in user, then tells its callback the outcome. */
    public static void send(Message message) {
        int code = 0;
        String text = "Success";
        synchronized (ChatStore.class) {
            if (me == null || message.from != me) {
                code = NOT_SIGNED_IN;
                text = "not signed in as the sender";
            } else if (message.sent) {
                code = ALREADY_SENT;
                text = "message already sent";
            } else if (message.conversation.type == ConversationType.group
                    && !members(message.conversation.targetId).contains(me.getUserName())) {
                code = NOT_A_MEMBER;
                text = "the sender is not a member of the group";
            } else {
                deliver(message);
            }
        }
        if (message.onSendComplete != null) {
            message.onSendComplete.gotResult(code, text);
        }
    }

    private static void deliver(Message message) {
        Conversation from = message.conversation;
        message.sent = true;
        message.createTime = System.currentTimeMillis();
        from.messages.add(message);
        from.lastOrder = ++order;
        List<String> recipients = new ArrayList<String>();
        if (from.type == ConversationType.single) {
            recipients.add(from.targetId);
        } else {
            recipients.addAll(members(from.targetId));
        }
        recipients.remove(message.from.getUserName());
        String targetOfCopy = from.type == ConversationType.single ? message.from.getUserName() : from.targetId;
        for (String recipient : recipients) {
            Conversation to = conversationOf(user(recipient), from.type, targetOfCopy, true);
            to.messages.add(new Message(to, message.from, message.content, MessageDirect.receive, message.createTime));
            to.unread++;
            to.lastOrder = ++order;
        }
    }
}
