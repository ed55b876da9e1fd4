/*
 * Binds purchase request rows with a ViewHolder kept in each row's tag. Each row shows the
 * picture, product name, quantity with unit, price ceiling, city with bid count, and time. Two
 * optional public listeners control the action buttons. callClickListener shows a call button
 * tagged with the phone number. evaluateClickListener shows an evaluate button, tagged with the
 * purchase, for purchases whose bid was accepted and that are not yet evaluated. addData,
 * clearData and getData work on the items held by the base adapter.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.analytics.DateFormatter;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 采购列表: 图片, 产品名, 数量, 最高价, 城市与报价数, 时间.
 * 给了 callClickListener 时显示打电话按钮 (tag 为电话号码); 给了 evaluateClickListener, 报价已被采纳
 * (mReviewStatus 1) 且未评价时显示评价按钮 (tag 为该采购).
 */
public class PurchaseListAdapter extends AbstractBaseAdapter<PurchaseAdapterBean> {

    public View.OnClickListener callClickListener;
    public View.OnClickListener evaluateClickListener;

    public PurchaseListAdapter(Context context, View listView) {
        super(context, listView);
    }

    public PurchaseAdapterBean getPurchase(int position) {
        return getItem(position);
    }

    public ArrayList<PurchaseAdapterBean> getData() {
        return getItems();
    }

    public void addData(Collection<? extends PurchaseAdapterBean> purchases) {
        addAll(purchases);
    }

    public void clearData() {
        clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_purchase, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PurchaseAdapterBean bean = getItem(position);
        // The picture is mPic when non-empty, otherwise the first entry of mPicList, otherwise the
        // empty string, which also hides the image view on the next line.
        String pic = StringUtils.isNotEmpty(bean.mPic) ? bean.mPic : (bean.mPicList.isEmpty() ? "" : bean.mPicList.get(0));
        holder.image.setVisibility(pic.length() > 0 ? View.VISIBLE : View.GONE);
        FrescoUtils.setImageUrl(holder.image, pic);
        holder.name.setText(bean.mProductName);
        // The quantity goes through StringUtils.doubleTrans and is followed by the unit in
        // adapter_purchase_count.
        holder.count.setText(mContext.getString(R.string.adapter_purchase_count,
                StringUtils.doubleTrans(bean.mPurchaseCount), bean.mUnit));
        holder.price.setText(priceText(bean.mPriceCeiling, bean.mUnit));
        // City and bid text are joined by two spaces. With no city only the bid text shows, and a
        // bid count of zero or less adds nothing.
        StringBuilder info = new StringBuilder(bean.mCity);
        if (bean.mBidCount > 0) {
            info.append(info.length() > 0 ? "  " : "").append(mContext.getString(R.string.adapter_bid_count, bean.mBidCount));
        }
        holder.info.setText(info);
        holder.time.setText(bean.mCreateTime > 0 ? DateFormatter.formatDateTime(bean.mCreateTime) : "");

        // Visibility, tag and listener are set on every bind because rows are reused, so a row
        // never keeps the previous purchase's phone number or button state.
        holder.call.setVisibility(callClickListener != null ? View.VISIBLE : View.GONE);
        holder.call.setTag(bean.mTel);
        holder.call.setOnClickListener(callClickListener);
        // All three conditions must hold: a listener is set, mReviewStatus is 1, and
        // mEvaluatePurchase is false.
        holder.evaluate.setVisibility(evaluateClickListener != null && bean.mReviewStatus == 1 && !bean.mEvaluatePurchase
                ? View.VISIBLE : View.GONE);
        holder.evaluate.setTag(bean);
        holder.evaluate.setOnClickListener(evaluateClickListener);
        return convertView;
    }

    static class ViewHolder {
        final SimpleDraweeView image;
        final TextView name, count, price, info, time;
        final Button call, evaluate;

        ViewHolder(View view) {
            image = (SimpleDraweeView) view.findViewById(R.id.purchase_image);
            name = (TextView) view.findViewById(R.id.purchase_name);
            count = (TextView) view.findViewById(R.id.purchase_count);
            price = (TextView) view.findViewById(R.id.purchase_price);
            info = (TextView) view.findViewById(R.id.purchase_info);
            time = (TextView) view.findViewById(R.id.purchase_time);
            call = (Button) view.findViewById(R.id.purchase_call);
            evaluate = (Button) view.findViewById(R.id.purchase_evaluate);
            // Button labels are fixed, so they are set once when the holder is created rather than
            // on each bind.
            call.setText(R.string.adapter_call);
            evaluate.setText(R.string.adapter_evaluate);
        }
    }
}
