/*
 * Shows the store's items in three row kinds chosen from each bean's mViewType: products with a
 * preview button, group headers showing mTitle, and special-topic rows showing the image and title
 * from mSpecialBean. getItemViewType folds the bean values into adapter types 0 to 2, so a
 * recycled convertView always comes from the matching layout.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bellatro.client.android.adapterbean.MyStoreProductAdapterBean;
import com.bellatro.client.android.adapterbean.timeline.SpecialBean;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

/**
 * 我的店铺的商品列表. mViewType 0 为商品 (预览按钮的 tag_bean 为商品, 点击交给 previewClickListener),
 * 1 为分组标题 (mTitle), 2 与 3 为专题 (mSpecialBean 的图片与标题).
 */
public class MyStoreProductAdapter extends AbstractBaseAdapter<MyStoreProductAdapterBean> {

    /**
     * Read during getView, so it should be set before rows are bound.
     */
    public View.OnClickListener previewClickListener;

    public MyStoreProductAdapter(Context context, View listView) {
        super(context, listView);
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns (0, 1 and 2), or the list would hand a
        // row a view from another layout.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = getItem(position).mViewType;
        // Bean types 2 and 3 share the special layout and 1 is the header; 0 and any other value
        // fall through to the product row.
        return viewType == 2 || viewType == 3 ? 2 : (viewType == 1 ? 1 : 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyStoreProductAdapterBean bean = getItem(position);
        switch (getItemViewType(position)) {
        case 1:
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_my_store_header, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.header_title)).setText(bean.mTitle);
            return convertView;
        case 2:
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_special, parent, false);
            }
            SpecialBean special = bean.mSpecialBean;
            // A missing mSpecialBean shows an empty image URL and an empty title instead of
            // failing.
            FrescoUtils.setImageUrl((SimpleDraweeView) convertView.findViewById(R.id.special_image),
                    special != null ? special.mSpecialPic : "");
            ((TextView) convertView.findViewById(R.id.special_title)).setText(special != null ? special.mSpecialTitle : "");
            return convertView;
        default:
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_my_store_product, parent, false);
            }
            FrescoUtils.setImageUrl((SimpleDraweeView) convertView.findViewById(R.id.product_image), bean.mPicUrl);
            ((TextView) convertView.findViewById(R.id.product_name)).setText(bean.mName);
            ((TextView) convertView.findViewById(R.id.product_price)).setText(priceText(bean.mPrice, bean.mSupportUnit));
            ((TextView) convertView.findViewById(R.id.product_info)).setText(
                    bean.mIsMyProduct ? R.string.adapter_my_product : R.string.adapter_proxy_product);
            Button preview = (Button) convertView.findViewById(R.id.product_preview);
            preview.setText(R.string.adapter_preview);
            // The preview listener reads the product from this tag.
            preview.setTag(R.id.tag_bean, bean);
            preview.setOnClickListener(previewClickListener);
            return convertView;
        }
    }
}
