/*
 * Binds the to-be-evaluated list, where each item is either a purchase (mType 0) or a bid (mType
 * 1). The info line depends on the type, and the company line falls back to the user name. The
 * evaluate button carries the item under tag_wait_evaluate_bean, so onEvaluateClickListener can
 * tell which item was clicked.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.WaitEvaluateBean;
import com.bellatro.client.android.analytics.DateFormatter;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

/**
 * 待评价的采购(mType 0)与报价(mType 1). 评价按钮的 tag_wait_evaluate_bean 为该项,
 * 点击交给 onEvaluateClickListener.
 */
public class WaitEvaluateAdapter extends AbstractBaseAdapter<WaitEvaluateBean> {

    public View.OnClickListener onEvaluateClickListener;

    public WaitEvaluateAdapter(Context context, View listView) {
        super(context, listView);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_wait_evaluate, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WaitEvaluateBean bean = getItem(position);
        FrescoUtils.setImageUrl(holder.image, bean.mPic);
        holder.name.setText(bean.mProductName);
        // Only mType 1 shows the bid price; any other value, not just 0, takes the purchase-count
        // branch.
        if (bean.mType == 1) {
            holder.info.setText(mContext.getString(R.string.adapter_bid_price, priceText(bean.mBidPrice, bean.mUnit)));
        } else {
            holder.info.setText(mContext.getString(R.string.adapter_purchase_count, StringUtils.doubleTrans(bean.mPurchaseCount), bean.mUnit));
        }
        // Shows the company name when non-empty, otherwise mUName.
        holder.company.setText(StringUtils.isNotEmpty(bean.mCompany) ? bean.mCompany : bean.mUName);
        holder.time.setText(bean.mCreateTime > 0 ? DateFormatter.formatDateTime(bean.mCreateTime) : "");
        // Tag and listener are reset on every bind because rows are reused, so a button never
        // keeps a previous item.
        holder.evaluate.setTag(R.id.tag_wait_evaluate_bean, bean);
        holder.evaluate.setOnClickListener(onEvaluateClickListener);
        return convertView;
    }

    static class ViewHolder {
        final SimpleDraweeView image;
        final TextView name, info, company, time;
        final Button evaluate;

        ViewHolder(View view) {
            image = (SimpleDraweeView) view.findViewById(R.id.item_image);
            name = (TextView) view.findViewById(R.id.item_name);
            info = (TextView) view.findViewById(R.id.item_info);
            company = (TextView) view.findViewById(R.id.item_company);
            time = (TextView) view.findViewById(R.id.item_time);
            evaluate = (Button) view.findViewById(R.id.item_evaluate);
            // The label is fixed, so it is set once per holder.
            evaluate.setText(R.string.adapter_evaluate);
        }
    }
}
