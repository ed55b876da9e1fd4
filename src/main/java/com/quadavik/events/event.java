package com.quadavik.events;

/** 关注/好友状态事件: refresh 表示列表需要刷新, uid 是状态变化的用户 */
public class event {
    public final boolean refresh;
    public final long uid;

    public event(boolean refresh, long uid) {
        this.refresh = refresh;
        this.uid = uid;
    }
}
