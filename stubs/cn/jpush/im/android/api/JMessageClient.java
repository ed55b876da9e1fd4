// Stand-in for the chat SDK's cn.jpush.im.android.api.JMessageClient: the chat service answers as signed out.
package cn.jpush.im.android.api;

import cn.jpush.im.android.api.model.UserInfo;

public final class JMessageClient {

    private JMessageClient() {
    }

    /** The signed-in chat user; none, since the chat service is not served. */
    public static UserInfo getMyInfo() {
        return null;
    }
}
