/*
 * Friend timeline list that adds nothing to TimelineListAdapter beyond passing the context and
 * list view to its constructor.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;

/** 人脉动态列表 (见 TimelineListAdapter). */
public class FriendTimelineAdapter extends TimelineListAdapter {

    public FriendTimelineAdapter(Context context, View listView) {
        super(context, listView);
    }
}
