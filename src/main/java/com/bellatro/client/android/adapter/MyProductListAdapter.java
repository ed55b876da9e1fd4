/*
 * Lists the user's own products with an image, name, price, a state text and two action buttons. A
 * ViewHolder caches the row's views and sets the fixed button labels once. Both buttons share one
 * listener set through setOnButtonClickListener and carry the row position in tag_position, which
 * the listener can pass to getProductBean.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

import java.util.Collection;

/**
 * 我的商品列表. 每行有"推送潜在买家"(product_item_push)与"一键微营销"(product_item_spread)两个按钮,
 * 其 tag_position 为行号, 点击交给 setOnButtonClickListener 给的监听器.
 */
public class MyProductListAdapter extends AbstractBaseAdapter<ProductAdapterBean> {

    /**
     * This listener is applied during getView, so setting it after rows are shown only affects
     * rows bound from then on.
     */
    private View.OnClickListener buttonClickListener;

    public MyProductListAdapter(Context context, View listView) {
        super(context, listView);
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        buttonClickListener = listener;
    }

    public ProductAdapterBean getProductBean(int position) {
        return getItem(position);
    }

    public void addData(Collection<? extends ProductAdapterBean> products) {
        addAll(products);
    }

    public void clearData() {
        clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_my_product, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ProductAdapterBean bean = getItem(position);
        FrescoUtils.setImageUrl(holder.image, bean.mPicUrl);
        holder.name.setText(bean.mName);
        holder.price.setText(priceText(bean.mPrice, bean.mSupportUnit));
        // Deletion wins over review state: mIsDelete 1 with mReviewStatus -1 shows offline,
        // mIsDelete 0 with -1 shows review failed, and 0 with a status of 0 or above shows online.
        holder.state.setText(bean.mIsDelete != 0 ? R.string.adapter_product_offline
                : (bean.mReviewStatus < 0 ? R.string.adapter_product_review_failed : R.string.adapter_product_online));
        // Boxed positions let the shared listener tell rows apart; the push and spread buttons are
        // told apart by their own views.
        holder.push.setTag(R.id.tag_position, Integer.valueOf(position));
        holder.spread.setTag(R.id.tag_position, Integer.valueOf(position));
        holder.push.setOnClickListener(buttonClickListener);
        holder.spread.setOnClickListener(buttonClickListener);
        return convertView;
    }

    static class ViewHolder {
        final SimpleDraweeView image;
        final TextView name, price, state;
        final Button push, spread;

        ViewHolder(View view) {
            image = (SimpleDraweeView) view.findViewById(R.id.product_image);
            name = (TextView) view.findViewById(R.id.product_name);
            price = (TextView) view.findViewById(R.id.product_price);
            state = (TextView) view.findViewById(R.id.product_state);
            push = (Button) view.findViewById(R.id.product_item_push);
            spread = (Button) view.findViewById(R.id.product_item_spread);
            // The labels never change per row, so they are set only when a holder is created and
            // not on each bind.
            push.setText(R.string.adapter_push_to_buyers);
            spread.setText(R.string.adapter_spread);
        }
    }
}
