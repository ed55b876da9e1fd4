/*
 * Shows records of paid timeline pinning, one row per bean, with the content, the fee and a
 * start-to-end time range. Each line is built from string resources, and a ViewHolder is cached on
 * each recycled row.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.MyTimelineTopRecordAdapterBean;
import com.bellatro.client.android.analytics.DateFormatter;
import com.quadavik.R;

/** 我的动态置顶记录: 内容, 费用, 置顶起止时间. */
public class MyTimelineTopRecordAdapter extends AbstractBaseAdapter<MyTimelineTopRecordAdapterBean> {

    public MyTimelineTopRecordAdapter(Context context, View listView) {
        super(context, listView);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_my_timeline_top_record, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MyTimelineTopRecordAdapterBean bean = getItem(position);
        holder.content.setText(bean.mContent);
        // The price passes through StringUtils.doubleTrans before it is placed into the
        // adapter_top_price format string.
        holder.price.setText(mContext.getString(R.string.adapter_top_price, StringUtils.doubleTrans(bean.mPrice)));
        // Both times go through the same DateFormatter.formatDateTime, and the start time fills
        // the first placeholder.
        holder.time.setText(mContext.getString(R.string.adapter_top_time,
                DateFormatter.formatDateTime(bean.mTopTime), DateFormatter.formatDateTime(bean.mEndTime)));
        return convertView;
    }

    static class ViewHolder {
        /**
         * Looked up once per inflated row, so rebinding skips findViewById.
         */
        final TextView content, price, time;

        ViewHolder(View view) {
            content = (TextView) view.findViewById(R.id.item_content);
            price = (TextView) view.findViewById(R.id.item_price);
            time = (TextView) view.findViewById(R.id.item_time);
        }
    }
}
