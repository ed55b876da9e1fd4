// Stand-in for the chat SDK's cn.jpush.im.android.api.model.UserInfo: the type JMessageClient.getMyInfo answers with.
package cn.jpush.im.android.api.model;

/**
 * A chat user. No instance exists while the chat service answers as signed out.
 */
public abstract class UserInfo {
}
