/*
 * Carries the bean of the newly published group topic.
 */
package com.quadavik.event;

import com.bellatro.client.android.adapterbean.GroupTopicAdapterBean;

/** 群话题已发布 */
public class TopicAddedEvent {
    public final GroupTopicAdapterBean topic;

    public TopicAddedEvent(GroupTopicAdapterBean topic) {
        this.topic = topic;
    }
}
