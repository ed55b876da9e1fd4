/*
 * Carries the group id and event id that identify the removed event.
 */
package com.quadavik.event;

/** 群活动已删除 */
public class GroupEventDeletedEvent {
    public final int groupId;
    public final int eventId;

    public GroupEventDeletedEvent(int groupId, int eventId) {
        this.groupId = groupId;
        this.eventId = eventId;
    }
}
