/*
 * Fills each item_order_message row with a buy or sell order message's title, content and
 * formatted send time.
 */
package com.quadavik.app.product.ddcar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.adapterbean.BuySalesOrderMessageAdapterBean;
import com.bellatro.client.android.analytics.DateFormatter;
import com.quadavik.R;

/** 买卖订单消息列表: 标题, 内容, 时间. */
public class OrderMessageAdapter extends AbstractBaseAdapter<BuySalesOrderMessageAdapterBean> {

    public OrderMessageAdapter(Context context, View listView) {
        // listView is handed to the base adapter as given.
        super(context, listView);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_order_message, parent, false);
        }
        BuySalesOrderMessageAdapterBean bean = getItem(position);
        ((TextView) convertView.findViewById(R.id.item_title)).setText(bean.mTitle);
        ((TextView) convertView.findViewById(R.id.item_content)).setText(bean.mContent);
        ((TextView) convertView.findViewById(R.id.item_time)).setText(
                bean.mSendTime > 0 ? DateFormatter.formatDateTime(bean.mSendTime) : "");
        return convertView;
    }
}
