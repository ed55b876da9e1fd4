/*
 * Shows groups in a grid, each cell with the avatar, the name and an unread-count badge from
 * GroupAdapterBean, reusing convertView when one is given.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.client.android.adapterbean.GroupAdapterBean;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

/** 群组网格: 头像, 名称, 未读消息数. */
public class GroupGridAdapter extends AbstractBaseAdapter<GroupAdapterBean> {

    public GroupGridAdapter(Context context, View gridView) {
        super(context, gridView);
    }

    public GroupAdapterBean getGroupItem(int position) {
        return getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_group_grid, parent, false);
        }
        GroupAdapterBean bean = getItem(position);
        FrescoUtils.setImageUrl((SimpleDraweeView) convertView.findViewById(R.id.group_grid_image), bean.mAvatar);
        ((TextView) convertView.findViewById(R.id.group_grid_name)).setText(bean.mGroupName);
        TextView badge = (TextView) convertView.findViewById(R.id.group_grid_badge);
        badge.setText(String.valueOf(bean.mMessageNumber));
        // The count text is always set, but the badge is hidden at 0 or below.
        badge.setVisibility(bean.mMessageNumber > 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
