/*
 * Builds every row from one layout, whether it is a news item or an ad. For a view type 2 bean the
 * row shows the first banner ad, and for type 3 it shows the inserted ad: the ad's image and
 * description, with the ad label as the info line. Otherwise the row shows the bean's picture, its
 * article name, and its source plus publish date. The two click listeners are only stored here.
 * The page sets them and whoever builds the header reads them back through the getters.
 */
package com.quadavik.app.timeline;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.adapterbean.IndustryNewsAdapterBean;
import com.bellatro.client.android.analytics.DateFormatter;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.pojos.MarketAdBeans;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

/**
 * 行业资讯时间线的列表: 资讯 (图片, 标题, 来源和时间), 顶部横幅广告 (view type 2) 和插入的广告 (view type 3).
 * <p>"最新展会" 与 "今日报价" 两个入口的点击由页面通过 set...ClickListener 交给本 Adapter, 列表头中的按钮再转给它们.
 */
public class IndustryNewsTimeLineAdapter extends AbstractBaseAdapter<IndustryNewsAdapterBean> {

    /**
     * Null until the page calls the setter, and the getters then return null.
     */
    private View.OnClickListener exhibitionClickListener;
    private View.OnClickListener quoteClickListener;

    public IndustryNewsTimeLineAdapter(Context context, View listView) {
        super(context, listView);
    }

    public void setOnExhibitionClickListener(View.OnClickListener listener) {
        exhibitionClickListener = listener;
    }

    public void setOnQuoteClickListener(View.OnClickListener listener) {
        quoteClickListener = listener;
    }

    public View.OnClickListener getOnExhibitionClickListener() {
        return exhibitionClickListener;
    }

    public View.OnClickListener getOnQuoteClickListener() {
        return quoteClickListener;
    }

    public IndustryNewsAdapterBean getItemBean(int position) {
        return getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused as is. Image visibility, texts and tag are therefore
        // all set again below, so nothing from the row it showed before stays.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_industry_news_timeline, parent, false);
        }
        final IndustryNewsAdapterBean bean = getItem(position);
        final SimpleDraweeView image = (SimpleDraweeView) convertView.findViewById(R.id.item_image);
        final TextView title = (TextView) convertView.findViewById(R.id.item_title);
        final TextView info = (TextView) convertView.findViewById(R.id.item_info);

        String picUrl = bean.pic;
        String titleText = bean.articleName;
        String infoText;
        MarketAdBeans.MarketAdBean ad = null;
        // A type 2 bean whose banner list is null or empty falls through with ad still null, so it
        // shows as a news row with its own pic and articleName.
        if (bean.mViewType == 2 && bean.mBannerMarketAdBeans != null && !bean.mBannerMarketAdBeans.isEmpty()) {
            ad = bean.mBannerMarketAdBeans.get(0);
        } else if (bean.mViewType == 3) {
            // A null mInsertMarketAdBean also leaves ad null, so that row shows as news.
            ad = bean.mInsertMarketAdBean;
        }
        if (ad != null) {
            picUrl = ad.imgHref;
            titleText = ad.description;
            infoText = mContext.getString(R.string.screens_text_ad);
        } else {
            // A publishTime of 0 or less gives an empty date. A source "X" with no time then shows
            // as "X" followed by two spaces.
            final String time = bean.publishTime > 0 ? DateFormatter.formatDate("yyyy-MM-dd", bean.publishTime) : "";
            infoText = StringUtils.isNotEmpty(bean.source) ? bean.source + "  " + time : time;
        }
        // A row with no picture URL hides the image, so the text takes its place.
        image.setVisibility(StringUtils.isNotEmpty(picUrl) ? View.VISIBLE : View.GONE);
        FrescoUtils.setImageUrl(image, picUrl);
        title.setText(titleText);
        info.setText(infoText);
        // A click handler reading R.id.tag_bean gets the ad for ad rows and the bean for news
        // rows, so it must check which type it got.
        convertView.setTag(R.id.tag_bean, ad != null ? ad : bean);
        return convertView;
    }
}
