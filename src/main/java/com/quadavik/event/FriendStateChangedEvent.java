/*
 * Carries the new friend state; changed is true for every instance.
 */
package com.quadavik.event;

/** 与某人的好友关系已变化 */
public class FriendStateChangedEvent {
    public final boolean isFriend;
    public final boolean changed = true;

    public FriendStateChangedEvent(boolean isFriend) {
        this.isFriend = isFriend;
    }
}
