/*
 * Carries the deleted timeline bean; bean, timeline and timelineBean all refer to the same object,
 * so receivers may read any.
 */
package com.quadavik.event;

import com.bellatro.client.android.adapterbean.timeline.TimelineAdapterBean;

/** 动态已删除 */
public class TimelineDeleteEvent {
    public final TimelineAdapterBean bean;
    public final TimelineAdapterBean timeline;
    public final TimelineAdapterBean timelineBean;

    public TimelineDeleteEvent(TimelineAdapterBean bean) {
        this.bean = bean;
        this.timeline = bean;
        this.timelineBean = bean;
    }
}
