/*
 * Adds publisher data on top of SDRTimelineAdapter's rows. After the parent binds a row, the
 * publisher's uid is stored on the row view under tag_user_uid. When userActionListener is set, it
 * replaces the parent's user listener.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bellatro.client.android.adapterbean.SDRUserAdapterBean;
import com.quadavik.R;

/**
 * 供求发布人列表 (SDRUserAdapterBean, 见 SDRTimelineAdapter). 点头像与名字交给 userActionListener;
 * 每行带发布人的 tag_user_uid, 供点行打开其资料.
 */
public class SDRUserListAdapter extends SDRTimelineAdapter {

    public View.OnClickListener userActionListener;

    public SDRUserListAdapter(Context context, View listView, int mode) {
        super(context, listView, mode);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        Object item = getItem(position);
        // Rows without an SDRUserAdapterBean or without a user get a null tag, so a reused row
        // never keeps the uid of the item it showed before.
        if (item instanceof SDRUserAdapterBean && ((SDRUserAdapterBean) item).getUser() != null)
            view.setTag(R.id.tag_user_uid, ((SDRUserAdapterBean) item).getUser().uid);
        else
            view.setTag(R.id.tag_user_uid, null);
        return view;
    }

    @Override
    protected View.OnClickListener userListener() {
        return userActionListener != null ? userActionListener : super.userListener();
    }
}
