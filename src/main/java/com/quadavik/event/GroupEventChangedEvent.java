/*
 * Carries a newly created group event bean together with the int id of the group it belongs to.
 */
package com.quadavik.event;

import com.bellatro.client.android.adapterbean.GroupEventAdapterBean;

/** 群活动已创建 */
public class GroupEventChangedEvent {
    public final int groupId;
    public final GroupEventAdapterBean groupEvent;

    public GroupEventChangedEvent(int groupId, GroupEventAdapterBean groupEvent) {
        this.groupId = groupId;
        this.groupEvent = groupEvent;
    }
}
