// Stand-in for the chat SDK's cn.jpush.im.android.api.enums.ContentType: the kinds of message content the app sends.
package cn.jpush.im.android.api.enums;

public enum ContentType {
    text, custom
}
