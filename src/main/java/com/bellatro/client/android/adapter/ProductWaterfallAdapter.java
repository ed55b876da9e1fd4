/*
 * Binds waterfall cards that mix products with news items of type WaterfallNewsBean. News cards
 * take their picture and title from the news fields and show no price or favourite count. Picture
 * loading depends on the public scrollState, which the list's scroll listener updates. The address
 * last loaded is kept on the image view under tag_image_url, so rebinding a card with the same
 * picture does not reload it.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.adapterbean.WaterfallNewsBean;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

/**
 * 瀑布流的产品 (及插入其中的资讯 WaterfallNewsBean) 卡片: 大图, 名称, 价格, 收藏数.
 * 快速滑动 (scrollState 2) 时不加载新图片, 停下后由列表刷新可见项.
 */
public class ProductWaterfallAdapter extends AbstractBaseAdapter<ProductAdapterBean> {

    /** 列表的滑动状态, 由列表的 OnScrollListener 设置. */
    public int scrollState;

    public ProductWaterfallAdapter(Context context, View listView) {
        super(context, listView);
    }

    public ProductAdapterBean getListItem(int position) {
        return getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_product_waterfall, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ProductAdapterBean bean = getItem(position);
        boolean news = bean instanceof WaterfallNewsBean;
        String picUrl = news ? ((WaterfallNewsBean) bean).mImage : bean.mPicUrl;
        // Only a changed address touches the image, so a row rebound with the same picture keeps
        // what it already shows.
        if (!picUrl.equals(holder.image.getTag(R.id.tag_image_url))) {
            // In state 2, a fling, the image is cleared and the tag set to null instead of
            // loading. The null tag then mismatches on the next bind after scrolling settles, so
            // that bind loads the picture.
            if (scrollState != 2) {
                FrescoUtils.setImageUrl(holder.image, picUrl);
                holder.image.setTag(R.id.tag_image_url, picUrl);
            } else {
                holder.image.setImageURI(null);
                holder.image.setTag(R.id.tag_image_url, null);
            }
        }
        holder.name.setText(news ? ((WaterfallNewsBean) bean).mTitle : bean.mName);
        holder.price.setText(news ? "" : priceText(bean.mPrice, bean.mSupportUnit));
        holder.favoriteCount.setText(!news && bean.mFavoriteCount > 0 ? "♥ " + bean.mFavoriteCount : "");
        return convertView;
    }

    static class ViewHolder {
        final SimpleDraweeView image;
        final TextView name, price, favoriteCount;

        ViewHolder(View view) {
            image = (SimpleDraweeView) view.findViewById(R.id.product_image);
            name = (TextView) view.findViewById(R.id.product_name);
            price = (TextView) view.findViewById(R.id.product_price);
            favoriteCount = (TextView) view.findViewById(R.id.product_favorite_count);
        }
    }
}
