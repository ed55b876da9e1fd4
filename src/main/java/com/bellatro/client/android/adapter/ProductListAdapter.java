/*
 * Binds product rows for a list, reusing a ViewHolder stored in each row's tag. Each row loads the
 * picture through FrescoUtils and fills the name, the price and a one-line info text. The info
 * line joins brand and origin area, plus the sales area only while search mode is on. appendData
 * and clearData change the items held by the base adapter.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

import java.util.Collection;

/** 产品列表: 图片, 名称, 价格, 品牌/产地, 收藏数. 搜索模式下另显示销售区域. */
public class ProductListAdapter extends AbstractBaseAdapter<ProductAdapterBean> {

    private boolean searchMode;

    public ProductListAdapter(Context context, View listView) {
        super(context, listView);
    }

    /**
     * Only read in getView, so rows already on screen keep the old info line until they are
     * rebound; this setter does not call notifyDataSetChanged.
     */
    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    public void appendData(Collection<? extends ProductAdapterBean> products) {
        addAll(products);
    }

    public void clearData() {
        clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_product, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ProductAdapterBean bean = getItem(position);
        FrescoUtils.setImageUrl(holder.image, bean.mPicUrl);
        holder.name.setText(bean.mName);
        holder.price.setText(priceText(bean.mPrice, bean.mSupportUnit));
        // Pieces are joined by two spaces with none before the first: brand "" and area "A" give
        // "A", while brand "B" and area "A" give "B  A".
        StringBuilder info = new StringBuilder(bean.mBrand);
        if (StringUtils.isNotEmpty(bean.mProductArea)) {
            info.append(info.length() > 0 ? "  " : "").append(bean.mProductArea);
        }
        if (searchMode && StringUtils.isNotEmpty(bean.mSalesArea)) {
            info.append(info.length() > 0 ? "  " : "").append(bean.mSalesArea);
        }
        holder.info.setText(info);
        // When brand, area and any shown sales area are all empty, the info line is set to GONE.
        holder.info.setVisibility(info.length() > 0 ? View.VISIBLE : View.GONE);
        // The count appears only when positive, so 12 gives "♥ 12", and zero or below leaves the
        // text blank.
        holder.favoriteCount.setText(bean.mFavoriteCount > 0 ? "♥ " + bean.mFavoriteCount : "");
        return convertView;
    }

    static class ViewHolder {
        final SimpleDraweeView image;
        final TextView name, price, info, favoriteCount;

        ViewHolder(View view) {
            image = (SimpleDraweeView) view.findViewById(R.id.product_image);
            name = (TextView) view.findViewById(R.id.product_name);
            price = (TextView) view.findViewById(R.id.product_price);
            info = (TextView) view.findViewById(R.id.product_info);
            favoriteCount = (TextView) view.findViewById(R.id.product_favorite_count);
        }
    }
}
