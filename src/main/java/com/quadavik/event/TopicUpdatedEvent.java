/*
 * Pairs the topic's info with its newest comment bean; receivers must handle a null comment.
 */
package com.quadavik.event;

import com.bellatro.client.android.adapterbean.GroupTopicCommentAdapterBean;
import com.bellatro.client.android.pojos.GroupTopicInfo;

/** 群话题的赞/评论数已变化; comment 是最新一条评论(可为空) */
public class TopicUpdatedEvent {
    public final GroupTopicInfo topic;
    public final GroupTopicCommentAdapterBean comment;

    public TopicUpdatedEvent(GroupTopicInfo topic, GroupTopicCommentAdapterBean comment) {
        this.topic = topic;
        this.comment = comment;
    }
}
