// Stand-in for the chat SDK's cn.jpush.im.android.api.model.Message: one message of a conversation, sent by JMessageClient.sendMessage.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.callback.BasicCallback;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.MessageDirect;

public class Message {

    final Conversation conversation;
    final UserInfo from;
    final MessageContent content;
    final MessageDirect direct;
    long createTime;
    boolean sent;
    BasicCallback onSendComplete;

    Message(Conversation conversation, UserInfo from, MessageContent content, MessageDirect direct, long createTime) {
        this.conversation = conversation;
        this.from = from;
        this.content = content;
        this.direct = direct;
        this.createTime = createTime;
    }

    public MessageContent getContent() {
        return content;
    }

    public ContentType getContentType() {
        return content.getContentType();
    }

    public UserInfo getFromUser() {
        return from;
    }

    public long getCreateTime() {
        return createTime;
    }

    public MessageDirect getDirect() {
        return direct;
    }

    /** Told the outcome when JMessageClient.sendMessage has sent (0) or refused this message. */
    public void setOnSendCompleteCallback(BasicCallback callback) {
        onSendComplete = callback;
    }
}
