package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;

/**
 * 供求发布人列表 (SDRUserAdapterBean, 见 SDRTimelineAdapter). 点头像与名字交给 userActionListener.
 */
public class SDRUserListAdapter extends SDRTimelineAdapter {

    public View.OnClickListener userActionListener;

    public SDRUserListAdapter(Context context, View listView, int mode) {
        super(context, listView, mode);
    }

    @Override
    protected View.OnClickListener userListener() {
        return userActionListener != null ? userActionListener : super.userListener();
    }
}
