/*
 * Keeps one mutable list of beans and picks a view type for each item from its class: market ads,
 * special banners, and everything else as a product card. onBindViewHolder repeats the same class
 * checks to fill the inflated layout, then tags the view with the bean and sets a click listener
 * that passes the holder's current position and the bean. The add and clear methods change the
 * list without notifying, so callers must refresh the list afterwards, for example through
 * notifyDataChanged in the list activity.
 */
package com.quadavik.view.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.adapterbean.WaterfallNewsBean;
import com.bellatro.client.android.adapterbean.timeline.SpecialBean;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.pojos.MarketAdBeans;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 产品网格 (RecyclerView): 产品与资讯卡片 (ProductAdapterBean / WaterfallNewsBean),
 * 插入的图片广告 (MarketAdBean) 与专题横幅 (SpecialBean). 点击一项交给 OnItemClickListener.
 * 专题模式 (specialTopicMode) 下专题横幅下方显示标题.
 */
public class RecyclerListAdapter extends RecyclerView.Adapter<RecyclerListAdapter.ItemHolder> {

    private static final int TYPE_PRODUCT = 0;
    private static final int TYPE_AD = 1;
    private static final int TYPE_SPECIAL = 2;

    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Only decides whether special banners show their title.
     */
    private final boolean specialTopicMode;
    private final ArrayList<AbstractBaseAdapter.AdapterBean> mItems = new ArrayList<AbstractBaseAdapter.AdapterBean>();
    private RecyclerItemEvents.OnItemClickListener onItemClickListener;

    public RecyclerListAdapter(Context context, RecyclerView recyclerView) {
        this(context, recyclerView, false);
    }

    public RecyclerListAdapter(Context context, RecyclerView recyclerView, boolean specialTopicMode) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.specialTopicMode = specialTopicMode;
    }

    public void setOnItemClickListener(RecyclerItemEvents.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** 列表本身 (不是副本). */
    public List<AbstractBaseAdapter.AdapterBean> getData() {
        return mItems;
    }

    public void addItem(int position, AbstractBaseAdapter.AdapterBean item) {
        // Clamps the index into 0..size, so an out-of-range position inserts at the nearest end,
        // e.g. position 10 on a 3-item list appends; null items are dropped.
        if (item != null) mItems.add(Math.max(0, Math.min(position, mItems.size())), item);
    }

    public void addAll(Collection<? extends AbstractBaseAdapter.AdapterBean> items) {
        // Appends in the collection's iteration order; a null collection is ignored and nothing is
        // announced to observers.
        if (items != null) mItems.addAll(items);
    }

    public void addItems(Collection<? extends AbstractBaseAdapter.AdapterBean> items) {
        addAll(items);
    }

    public void clear() {
        mItems.clear();
    }

    public void clearItems() {
        clear();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Order matters: the ad and special checks come first, and any other bean becomes a
        // product card.
        AbstractBaseAdapter.AdapterBean item = mItems.get(position);
        if (item instanceof MarketAdBeans.MarketAdBean) return TYPE_AD;
        if (item instanceof SpecialBean) return TYPE_SPECIAL;
        return TYPE_PRODUCT;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each type maps to one layout, and the ids looked up in onBindViewHolder must exist in
        // the matching layout.
        int layout = viewType == TYPE_AD ? R.layout.item_industry_news_ad
                : (viewType == TYPE_SPECIAL ? R.layout.item_special : R.layout.item_product_waterfall);
        return new ItemHolder(mInflater.inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        final AbstractBaseAdapter.AdapterBean item = mItems.get(position);
        // Binding tests the bean class again rather than the view type; both follow the same
        // order, so the holder's layout matches the branch taken.
        if (item instanceof MarketAdBeans.MarketAdBean) {
            MarketAdBeans.MarketAdBean ad = (MarketAdBeans.MarketAdBean) item;
            FrescoUtils.setImageUrl((SimpleDraweeView) holder.itemView.findViewById(R.id.ad_image), ad.imgHref);
            TextView text = (TextView) holder.itemView.findViewById(R.id.ad_text);
            text.setText(ad.description);
            // The description line is hidden when empty, leaving only the image.
            text.setVisibility(StringUtils.isNotEmpty(ad.description) ? View.VISIBLE : View.GONE);
        } else if (item instanceof SpecialBean) {
            SpecialBean special = (SpecialBean) item;
            FrescoUtils.setImageUrl((SimpleDraweeView) holder.itemView.findViewById(R.id.special_image), special.mSpecialPic);
            TextView title = (TextView) holder.itemView.findViewById(R.id.special_title);
            title.setText(special.mSpecialTitle);
            // Both visibility states are set on every bind because recycled holders may carry the
            // other state.
            title.setVisibility(specialTopicMode ? View.VISIBLE : View.GONE);
        } else if (item instanceof ProductAdapterBean) {
            ProductAdapterBean product = (ProductAdapterBean) item;
            // News beans are product beans with their own image and title fields; they never show
            // a price or favourite count.
            boolean news = product instanceof WaterfallNewsBean;
            FrescoUtils.setImageUrl((SimpleDraweeView) holder.itemView.findViewById(R.id.product_image),
                    news ? ((WaterfallNewsBean) product).mImage : product.mPicUrl);
            ((TextView) holder.itemView.findViewById(R.id.product_name)).setText(
                    news ? ((WaterfallNewsBean) product).mTitle : product.mName);
            // Starts empty so a recycled card never keeps an old price when this item is news or
            // has no price.
            String price = "";
            // A price of zero or less shows nothing; with a support unit the format taking both
            // price and unit is used, otherwise the price-only format.
            if (!news && product.mPrice > 0) {
                price = StringUtils.isEmpty(product.mSupportUnit)
                        ? mContext.getString(R.string.adapter_price, StringUtils.doubleTrans(product.mPrice))
                        : mContext.getString(R.string.adapter_price_unit, StringUtils.doubleTrans(product.mPrice), product.mSupportUnit);
            }
            ((TextView) holder.itemView.findViewById(R.id.product_price)).setText(price);
            ((TextView) holder.itemView.findViewById(R.id.product_favorite_count)).setText(
                    !news && product.mFavoriteCount > 0 ? "♥ " + product.mFavoriteCount : "");
        }
        // The bean is stored under tag_bean so code holding only the view can reach its data.
        holder.itemView.setTag(R.id.tag_bean, item);
        // A new listener replaces the old one on every bind. The position is read at click time
        // through getAdapterPosition, which follows inserts and moves but is NO_POSITION while a
        // change is pending; when wrapped by HeaderRecyclerView it counts the headers.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until a listener is set.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition(), item);
                }
            }
        });
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        ItemHolder(View itemView) {
            super(itemView);
        }
    }
}
