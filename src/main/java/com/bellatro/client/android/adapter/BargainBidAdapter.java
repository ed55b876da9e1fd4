/*
 * Binds each BargainBidAdapterBean to an item_bargain_bid row: product name, a formatted price
 * line, a counterpart line, creation time and a state label. A row is inflated only when no
 * recycled view is given, and each child is looked up with findViewById on every bind. mInflater,
 * mContext and getItem come from AbstractBaseAdapter.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.BargainBidAdapterBean;
import com.bellatro.client.android.analytics.DateFormatter;
import com.quadavik.R;

/**
 * 询价列表: 产品, 报价与数量, 卖家 (没有时为询价人的电话), 时间, 状态 (3 为已回复, 其它为等待回复).
 */
public class BargainBidAdapter extends AbstractBaseAdapter<BargainBidAdapterBean> {

    public BargainBidAdapter(Context context, View listView) {
        super(context, listView);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_bargain_bid, parent, false);
        }
        // The price line fills the format string with price, purchase count and unit, in that
        // order.
        BargainBidAdapterBean bean = getItem(position);
        ((TextView) convertView.findViewById(R.id.bargain_product_name)).setText(bean.mProductName);
        ((TextView) convertView.findViewById(R.id.bargain_price)).setText(mContext.getString(R.string.adapter_bargain_price,
                bean.mPrice, bean.mPurchaseCount, bean.mUnit));
        TextView user = (TextView) convertView.findViewById(R.id.bargain_user);
        // With an owner name the line is addressed to that owner; otherwise it falls back to the
        // mobile phone.
        user.setText(StringUtils.isNotEmpty(bean.mProductOwnerName)
                ? mContext.getString(R.string.adapter_bargain_to, bean.mProductOwnerName)
                : mContext.getString(R.string.adapter_bargain_from, bean.mMobilePhone));
        // Hidden only when both owner name and phone are empty; below, time stays blank unless
        // mCreateTime is positive, and state 3 shows replied while any other value shows waiting.
        user.setVisibility(StringUtils.isNotEmpty(bean.mProductOwnerName) || StringUtils.isNotEmpty(bean.mMobilePhone)
                ? View.VISIBLE : View.GONE);
        ((TextView) convertView.findViewById(R.id.bargain_time)).setText(
                bean.mCreateTime > 0 ? DateFormatter.formatDateTime(bean.mCreateTime) : "");
        ((TextView) convertView.findViewById(R.id.bargain_state)).setText(
                bean.mState == 3 ? R.string.adapter_bargain_replied : R.string.adapter_bargain_waiting);
        return convertView;
    }
}
