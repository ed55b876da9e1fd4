/*
 * Carries the ids and paging for one request for a group topic's comments, plus two display flags.
 * The four request values are fixed when the object is built, while the two flags stay writable
 * afterwards.
 */
package com.bellatro.client.android.service;

/**
 * 取群话题评论列表的请求参数，以及列表页对加载视图与空视图的要求
 */
public class GetGroupTopicListAdapterBeanParameter {

    public final int mGroupTopicId;
    public final int mGroupId;
    public final int mPage;
    public final int mPageSize;

    /** 加载时显示加载视图 */
    public boolean mShowLoadingView = true;

    /** 没有数据时显示空视图 */
    public boolean mShowEmptyView = false;

    public GetGroupTopicListAdapterBeanParameter(int groupTopicId, int groupId, int page, int pageSize) {
        mGroupTopicId = groupTopicId;
        mGroupId = groupId;
        mPage = page;
        mPageSize = pageSize;
    }
}
