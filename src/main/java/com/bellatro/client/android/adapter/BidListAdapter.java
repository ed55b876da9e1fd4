/*
 * Binds each BidAdapterBean to an item_bid row through a ViewHolder cached in the row's tag, so
 * findViewById runs only when a row is first inflated. getView fills the text fields, hides
 * company and description when empty, then shows up to four images and four action buttons.
 * Listeners are public fields the caller sets before the list binds; each button is shown only
 * when its listener is non-null, and the tags it carries tell the shared listener which bid or
 * phone number was clicked.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.BidAdapterBean;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

import java.util.ArrayList;

/**
 * 一个采购收到的报价: 报价人, 公司, 价格, 说明, 至多 4 张图片.
 * 图片的 tag_click_bid_image_url / tag_click_bid_image_bean 为地址与报价, 点击交给图片监听器;
 * 打电话按钮的 tag 为电话; 评价, 加入购物车, 购买按钮的 tag 为报价 (加入购物车另有 tag_position).
 * 没有给监听器的按钮不显示.
 */
public class BidListAdapter extends AbstractBaseAdapter<BidAdapterBean> {

    /** 所属采购的 id */
    public int purchaseId;

    /**
     * Fallback image listener, used only when onBidImageClickListener is null.
     */
    public View.OnClickListener imageClickListener;
    public View.OnClickListener callClickListener;
    /**
     * Preferred over callClickListener when both are set.
     */
    public View.OnClickListener onCallClickListener;
    public View.OnClickListener onEvaluateClickListener;
    public View.OnClickListener onBidImageClickListener;
    public View.OnClickListener onAddToCartClickListener;
    public View.OnClickListener onBuyClickListener;

    public BidListAdapter(Context context, View listView) {
        super(context, listView);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_bid, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BidAdapterBean bean = getItem(position);
        holder.userName.setText(bean.mUName);
        holder.company.setText(bean.mCompany);
        holder.company.setVisibility(StringUtils.isNotEmpty(bean.mCompany) ? View.VISIBLE : View.GONE);
        holder.price.setText(priceText(bean.mBidPrice, bean.mUnit));
        holder.description.setText(bean.mDescription);
        holder.description.setVisibility(StringUtils.isNotEmpty(bean.mDescription) ? View.VISIBLE : View.GONE);

        // Collect non-empty picture URLs in list order; only the first four are shown because
        // there are four image views.
        ArrayList<String> pics = new ArrayList<String>();
        for (String pic : bean.mPicList) {
            if (StringUtils.isNotEmpty(pic)) pics.add(pic);
        }
        // The single mPic is used only when mPicList yields no usable URL, e.g. two empty entries
        // plus a non-empty mPic show one image.
        if (pics.isEmpty() && StringUtils.isNotEmpty(bean.mPic)) pics.add(bean.mPic);
        View.OnClickListener imageListener = onBidImageClickListener != null ? onBidImageClickListener : imageClickListener;
        holder.images.setVisibility(pics.isEmpty() ? View.GONE : View.VISIBLE);
        // Every slot is reset on each bind, so a recycled row that showed four images hides the
        // extras when this bid has fewer.
        for (int i = 0; i < holder.imageViews.length; i++) {
            SimpleDraweeView imageView = holder.imageViews[i];
            if (i < pics.size()) {
                imageView.setVisibility(View.VISIBLE);
                FrescoUtils.setImageUrl(imageView, pics.get(i));
                imageView.setTag(R.id.tag_click_bid_image_url, pics.get(i));
                imageView.setTag(R.id.tag_click_bid_image_bean, bean);
                imageView.setOnClickListener(imageListener);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }

        View.OnClickListener callListener = onCallClickListener != null ? onCallClickListener : callClickListener;
        bind(holder.call, callListener, bean.mContactTel);
        // An already evaluated bid (mEvaluateBid true) gets a null listener, which hides the
        // evaluate button.
        bind(holder.evaluate, bean.mEvaluateBid ? null : onEvaluateClickListener, bean);
        bind(holder.addCart, onAddToCartClickListener, bean);
        // The keyed tag is stored apart from the default tag that bind sets, so the button carries
        // both the bean and its position.
        holder.addCart.setTag(R.id.tag_position, Integer.valueOf(position));
        bind(holder.buy, onBuyClickListener, bean);
        return convertView;
    }

    /**
     * Visibility, tag and listener are written together so a recycled button never keeps a
     * previous bid's tag or listener; a null listener both hides the button and clears its
     * handler.
     */
    private static void bind(Button button, View.OnClickListener listener, Object tag) {
        button.setVisibility(listener != null ? View.VISIBLE : View.GONE);
        button.setTag(tag);
        button.setOnClickListener(listener);
    }

    /**
     * Holds a row's child views so recycling skips repeated lookups; the four image views are kept
     * in display order.
     */
    static class ViewHolder {
        final TextView userName, company, price, description;
        final View images;
        final SimpleDraweeView[] imageViews;
        final Button call, evaluate, addCart, buy;

        ViewHolder(View view) {
            userName = (TextView) view.findViewById(R.id.bid_user_name);
            company = (TextView) view.findViewById(R.id.bid_company);
            price = (TextView) view.findViewById(R.id.bid_price);
            description = (TextView) view.findViewById(R.id.bid_description);
            images = view.findViewById(R.id.bid_images);
            imageViews = new SimpleDraweeView[] {
                    (SimpleDraweeView) view.findViewById(R.id.bid_image_1),
                    (SimpleDraweeView) view.findViewById(R.id.bid_image_2),
                    (SimpleDraweeView) view.findViewById(R.id.bid_image_3),
                    (SimpleDraweeView) view.findViewById(R.id.bid_image_4) };
            call = (Button) view.findViewById(R.id.bid_call);
            evaluate = (Button) view.findViewById(R.id.bid_evaluate);
            addCart = (Button) view.findViewById(R.id.bid_add_cart);
            buy = (Button) view.findViewById(R.id.bid_buy);
        }
    }
}
