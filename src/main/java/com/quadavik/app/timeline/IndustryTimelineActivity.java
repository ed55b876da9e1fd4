package com.quadavik.app.timeline;

/**
 * 首页 "行业动态" tab: 与人脉动态同一列表, 按当前行业取动态 (feed 类型 0).
 * <p>类型 0 使用欢迎页预加载的数据, 并显示可切换行业的列表头.
 */
public class IndustryTimelineActivity extends FriendTimelineListActivity {

    @Override
    protected int getFeedType() {
        return 0;
    }
}
