/*
 * News list adapter with two layouts: mViewType 0 is an article row and every other value shares
 * one ad row. An ad row uses the bean's inserted ad if it has one, otherwise the first banner ad,
 * and an empty image URL and hidden text when neither exists. An article row shows its picture
 * only when a URL is present, along with the title, the source and a yyyy-MM-dd date.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.IndustryNewsAdapterBean;
import com.bellatro.client.android.analytics.DateFormatter;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.pojos.MarketAdBeans;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

/**
 * 行业资讯列表: mViewType 0 为文章 (图片, 标题, 来源, 时间); 其它为广告行, 显示广告图与说明
 * (2 取横幅广告的第一条, 1 与 3 取插入的广告).
 */
public class IndustryNewsListAdapter extends AbstractBaseAdapter<IndustryNewsAdapterBean> {

    public IndustryNewsListAdapter(Context context, View listView) {
        super(context, listView);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Every non-zero mViewType falls into the ad type, so ad layouts are recycled only among
        // ad rows.
        return getItem(position).mViewType == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IndustryNewsAdapterBean bean = getItem(position);
        if (bean.mViewType != 0) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_industry_news_ad, parent, false);
            }
            // The inserted ad wins; an empty or null banner list leaves ad null.
            MarketAdBeans.MarketAdBean ad = bean.mInsertMarketAdBean;
            if (ad == null && bean.mBannerMarketAdBeans != null) {
                ad = bean.mBannerMarketAdBeans.isEmpty() ? null : bean.mBannerMarketAdBeans.get(0);
            }
            // An empty URL is passed when there is no ad, so a recycled row does not keep the
            // previous ad's image.
            FrescoUtils.setImageUrl((SimpleDraweeView) convertView.findViewById(R.id.ad_image), ad != null ? ad.imgHref : "");
            TextView text = (TextView) convertView.findViewById(R.id.ad_text);
            text.setText(ad != null ? ad.description : "");
            // The caption is hidden when there is no ad or its description is empty.
            text.setVisibility(ad != null && StringUtils.isNotEmpty(ad.description) ? View.VISIBLE : View.GONE);
            return convertView;
        }
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_industry_news, parent, false);
        }
        // The time is formatted as yyyy-MM-dd only when publishTime is positive; otherwise it is
        // blank.
        SimpleDraweeView image = (SimpleDraweeView) convertView.findViewById(R.id.news_image);
        // Hidden when there is no picture, but the URL is still set so a recycled row drops its
        // old image.
        image.setVisibility(StringUtils.isNotEmpty(bean.pic) ? View.VISIBLE : View.GONE);
        FrescoUtils.setImageUrl(image, bean.pic);
        ((TextView) convertView.findViewById(R.id.news_title)).setText(bean.articleName);
        ((TextView) convertView.findViewById(R.id.news_source)).setText(bean.source);
        ((TextView) convertView.findViewById(R.id.news_time)).setText(
                bean.publishTime > 0 ? DateFormatter.formatDate("yyyy-MM-dd", bean.publishTime) : "");
        return convertView;
    }
}
