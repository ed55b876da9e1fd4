package com.bellatro.client.android.jmessage.chat.event;

/** 用户资料已变化; uid 是该用户, infoChanged 表示资料(头像、名字)有改动 */
public class UserChangeEvent {
    public final long uid;
    public final boolean infoChanged;

    public UserChangeEvent(long uid, boolean infoChanged) {
        this.uid = uid;
        this.infoChanged = infoChanged;
    }
}
