package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.CPSAdapterBean;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

/** 推广赚钱(CPS)的产品列表: 图片, 名称, 价格, 佣金. 点击图片交给 clickListener (tag_bean 为产品). */
public class CPSAdapter extends AbstractBaseAdapter<CPSAdapterBean> {

    public View.OnClickListener clickListener;

    public CPSAdapter(Context context, View listView) {
        super(context, listView);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_cps, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CPSAdapterBean bean = getItem(position);
        FrescoUtils.setImageUrl(holder.image, bean.mPic);
        holder.name.setText(bean.mProductName);
        holder.price.setText(mContext.getString(R.string.adapter_price, StringUtils.doubleTrans(bean.mPrice)));
        holder.commission.setText(mContext.getString(R.string.adapter_commission, StringUtils.doubleTrans(bean.mCommission)));
        holder.image.setTag(R.id.tag_bean, bean);
        holder.image.setOnClickListener(clickListener);
        return convertView;
    }

    static class ViewHolder {
        final SimpleDraweeView image;
        final TextView name, price, commission;

        ViewHolder(View view) {
            image = (SimpleDraweeView) view.findViewById(R.id.item_image);
            name = (TextView) view.findViewById(R.id.item_name);
            price = (TextView) view.findViewById(R.id.item_price);
            commission = (TextView) view.findViewById(R.id.item_commission);
        }
    }
}
