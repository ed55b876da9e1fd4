/*
 * Specialises AdapterHtmlConfig for the timeline. When set, actionListener and
 * secondaryActionListener replace the parent's content and reply listeners; when null, the
 * parent's own listeners are used.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;

import com.bellatro.client.android.adapterbean.timeline.TimelineAdapterBean;

/**
 * 动态列表 (见 AdapterHtmlConfig). 点内容交给 actionListener, 点"评论"交给 secondaryActionListener.
 */
public class TimelineListAdapter extends AdapterHtmlConfig {

    public View.OnClickListener actionListener;
    public View.OnClickListener secondaryActionListener;

    public TimelineListAdapter(Context context, View listView) {
        super(context, listView);
    }

    public TimelineAdapterBean getTimelineItem(int position) {
        return getItem(position);
    }

    /**
     * Delegates to the parent's removeByUid with the given uid.
     */
    public void removeItemsByUid(long uid) {
        removeByUid(uid);
    }

    @Override
    protected View.OnClickListener contentListener() {
        return actionListener != null ? actionListener : super.contentListener();
    }

    @Override
    protected View.OnClickListener replyListener() {
        return secondaryActionListener != null ? secondaryActionListener : super.replyListener();
    }
}
