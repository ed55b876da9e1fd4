/*
 * Carries the edited group event bean and its group's int id, so receivers can find the copy to
 * replace.
 */
package com.quadavik.event;

import com.bellatro.client.android.adapterbean.GroupEventAdapterBean;

/** 群活动已修改 */
public class GroupEventUpdatedEvent {
    public final int groupId;
    public final GroupEventAdapterBean groupEvent;

    public GroupEventUpdatedEvent(int groupId, GroupEventAdapterBean groupEvent) {
        this.groupId = groupId;
        this.groupEvent = groupEvent;
    }
}
