/*
 * Carries only the id of the group whose details changed.
 */
package com.quadavik.event;

/** 群资料已变化 */
public class GroupChangedEvent {
    public final long groupId;

    public GroupChangedEvent(long groupId) {
        this.groupId = groupId;
    }
}
