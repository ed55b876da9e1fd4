/*
 * Binds promotion record rows with view lookups cached in a ViewHolder kept in the row's tag. Each
 * row shows the product name, the promotion count and amount formatted into one string, and the
 * creation time.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.ProductPromotionBean;
import com.bellatro.client.android.analytics.DateFormatter;
import com.quadavik.R;

/** 产品推广记录: 产品名, 次数与金额, 时间. */
public class ProductPromotionRecordAdapter extends AbstractBaseAdapter<ProductPromotionBean> {

    public ProductPromotionRecordAdapter(Context context, View listView) {
        super(context, listView);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_product_promotion_record, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ProductPromotionBean bean = getItem(position);
        holder.name.setText(bean.mProductName);
        // The count fills the first placeholder of adapter_promotion_amount, and the amount,
        // formatted through StringUtils.doubleTrans, fills the second.
        holder.amount.setText(mContext.getString(R.string.adapter_promotion_amount, bean.mCount,
                StringUtils.doubleTrans(bean.mAmount)));
        // A time of zero or less shows as blank instead of being formatted.
        holder.time.setText(bean.mCreateTime > 0 ? DateFormatter.formatDateTime(bean.mCreateTime) : "");
        return convertView;
    }

    static class ViewHolder {
        final TextView name, amount, time;

        ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.item_name);
            amount = (TextView) view.findViewById(R.id.item_amount);
            time = (TextView) view.findViewById(R.id.item_time);
        }
    }
}
