/*
 * Extends the timeline list with a mode fixed at construction. In mode 1, rows built by the parent
 * have their praise, spread and reply views hidden.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 供求动态列表 (见 TimelineListAdapter). mode 0 为动态样式; mode 1 为供求发布人列表样式,
 * 只显示发布人与供求内容, 不显示赞, 评论等.
 */
public class SDRTimelineAdapter extends TimelineListAdapter {

    protected final int mode;

    public SDRTimelineAdapter(Context context, View listView, int mode) {
        super(context, listView);
        this.mode = mode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Hiding runs after the parent has bound the row, so it overrides whatever the parent set
        // on these views. Rows whose tag is not a ViewHolder are left as built.
        if (mode == 1 && view.getTag() instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.praise.setVisibility(View.GONE);
            holder.spread.setVisibility(View.GONE);
            holder.replyView.setVisibility(View.GONE);
            holder.replies.setVisibility(View.GONE);
        }
        return view;
    }
}
