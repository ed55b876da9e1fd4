/*
 * Shows group events or, for items with mViewType 1, a card with the no-event text. getView reuses
 * a recycled view only when it contains the child id of the layout it needs, and inflates a new
 * one otherwise. release and destroy both only clear the data.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.GroupEventAdapterBean;
import com.bellatro.client.android.analytics.DateFormatter;
import com.quadavik.R;

/** 群活动列表: 名称, 时间, 地点, 报名人数. mViewType 1 为"还没有活动"的提示卡片. */
public class GroupEventListAdapter extends AbstractBaseAdapter<GroupEventAdapterBean> {

    public GroupEventListAdapter(Context context, View listView) {
        super(context, listView);
    }

    public GroupEventAdapterBean getItemAt(int position) {
        return getItem(position);
    }

    /** 释放持有的数据. */
    public void release() {
        clear();
    }

    public void destroy() {
        release();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).mViewType == 1 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupEventAdapterBean bean = getItem(position);
        if (bean.mViewType == 1) {
            // The empty text is set only on inflate because it never changes; a reused card
            // already has it.
            if (convertView == null || convertView.findViewById(R.id.event_empty_text) == null) {
                convertView = mInflater.inflate(R.layout.item_group_event_empty, parent, false);
                ((TextView) convertView.findViewById(R.id.event_empty_text)).setText(R.string.adapter_no_event);
            }
            return convertView;
        }
        // Checking for event_name makes a recycled view of the other layout get replaced.
        if (convertView == null || convertView.findViewById(R.id.event_name) == null) {
            convertView = mInflater.inflate(R.layout.item_group_event, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.event_name)).setText(bean.name);
        ((TextView) convertView.findViewById(R.id.event_time)).setText(
                bean.eventTime > 0 ? DateFormatter.formatDateTime(bean.eventTime) : "");
        // The city is prefixed only when present and not already at the start of the address, e.g.
        // city "C" keeps "C Road 1" as is but turns "Road 1" into "C Road 1"; address must be
        // non-null.
        String place = StringUtils.isNotEmpty(bean.city) && !bean.address.startsWith(bean.city)
                ? bean.city + " " + bean.address : bean.address;
        ((TextView) convertView.findViewById(R.id.event_address)).setText(place);
        ((TextView) convertView.findViewById(R.id.event_member_count)).setText(
                mContext.getString(R.string.adapter_event_member_count, bean.memberCount));
        return convertView;
    }
}
