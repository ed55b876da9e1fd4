package com.quadavik;

/**
 * 展会论坛: 近期 (即将举行) 的活动, 即活动类型 0; 列表, 缓存与筛选同历届活动.
 */
public class RecentMeetingListActivity extends PastMeetingListActivity {

    @Override
    protected int getMeetingType() {
        return 0;
    }
}
