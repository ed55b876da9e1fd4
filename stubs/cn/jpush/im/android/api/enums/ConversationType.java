// Stand-in for the chat SDK's cn.jpush.im.android.api.enums.ConversationType: a chat with one user or with a group.
package cn.jpush.im.android.api.enums;

public enum ConversationType {
    single, group
}
