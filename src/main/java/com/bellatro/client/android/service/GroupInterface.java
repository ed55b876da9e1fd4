/*
 * Declares how the current user's role in each group is looked up and stored, and how joined group
 * events are checked and recorded, each keyed by id.
 */
package com.bellatro.client.android.service;

/**
 * 当前用户在各群组中的角色与已参加的群活动
 */
public interface GroupInterface {

    /** 在群组中的角色，未知时为 0 */
    int getGroupRole(long groupId);

    void setGroupRole(long groupId, int role);

    /** 已报名该活动，或当前用户在给出的签到用户之中 */
    boolean hasJoinedGroupEvent(long eventId, long... checkinUids);

    void addJoinedGroupEvent(long eventId);
}
