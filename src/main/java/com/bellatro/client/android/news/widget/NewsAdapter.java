/*
 * Turns article JSON into NewsAdapterBean rows and draws each row in one of two layouts, with or
 * without a picture. NewsAdapterBean.convert builds beans from a JSONArray and stamps each one
 * with industry, plate and, when needed, site IDs. add then gives the bean a context and loads its
 * read state from the news_state preferences before handing it to the base adapter. getView greys
 * titles whose state is 1. The preference key is built from the industry, site, plate and article
 * IDs, so those fields must be set before add is called, as convert does.
 */
package com.bellatro.client.android.news.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.analytics.DateFormatter;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.news.service.NewsAppService;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 资讯列表: 标题, 来源网站, 发布时间, 有图片时另显示图片. 读过的资讯标题为灰色.
 */
public class NewsAdapter extends AbstractBaseAdapter<NewsAdapter.NewsAdapterBean> {

    /** 一条资讯 */
    public static class NewsAdapterBean implements AbstractBaseAdapter.AdapterBean {
        /**
         * -1 when the JSON has no "id".
         */
        public int mId;
        public int mSiteId;
        /**
         * Starts as a copy of mSiteId; convert changes both together so they stay equal.
         */
        public int mWebSiteId;
        public int mIndustryId;
        public int mPlateId;
        public String mTitle = "";
        public String mSiteName = "";
        public String mPic = "";
        public String mPublishTime = "";
        /** 阅读状态, 1 为读过 */
        public int mState;
        /**
         * Set by NewsAdapter.add; while it is null, reReadNewsState does nothing and mState stays
         * 0.
         */
        Context mContext;

        public NewsAdapterBean(JSONObject json) {
            mId = JSONUtils.getInt(json, "id", -1);
            // The JSON key is spelled "websitId". A missing key gives -1, which convert treats as
            // no site.
            mSiteId = JSONUtils.getInt(json, "websitId", -1);
            mWebSiteId = mSiteId;
            mTitle = JSONUtils.getString(json, "articleName", "").trim();
            mSiteName = JSONUtils.getString(json, "websitName", "").trim();
            mPic = JSONUtils.getString(json, "pic", "").trim();
            // Only a positive parsed time is formatted as yyyy-MM-dd; zero or a negative value
            // leaves the date text empty.
            final long publishTime = DateFormatter.parseNewsDate(JSONUtils.getString(json, "publishTime", ""));
            mPublishTime = publishTime > 0 ? DateFormatter.formatDate("yyyy-MM-dd", publishTime) : "";
        }

        /** 把 links 数组转成资讯列表; siteId 大于 0 时用它作为来源网站. */
        public static Collection<NewsAdapterBean> convert(NewsAppService service, int industryId, int siteId, int plateId,
                JSONArray links) {
            ArrayList<NewsAdapterBean> list = new ArrayList<NewsAdapterBean>();
            if (links != null) {
                for (int i = 0; i < links.length(); i++) {
                    JSONObject json = links.optJSONObject(i);
                    // Entries that are not JSON objects are skipped, so the list can be shorter
                    // than links.
                    if (json == null) continue;
                    NewsAdapterBean bean = new NewsAdapterBean(json);
                    bean.mIndustryId = industryId;
                    bean.mPlateId = plateId;
                    // Example: an article without websitId (-1) and siteId 5 gets 5 in both site
                    // fields. An article that has its own site ID 3 keeps 3 even when siteId is 5.
                    if (bean.mSiteId <= 0 && siteId > 0) {
                        bean.mSiteId = siteId;
                        bean.mWebSiteId = siteId;
                    }
                    list.add(bean);
                }
            }
            // A null links array gives an empty list, never null.
            return list;
        }

        /** 重新读取阅读状态 (NewsAppService.storeNewsState 记下的, 在 news_state 中). */
        public void reReadNewsState() {
            if (mContext != null) {
                // Example key: industry 2, site 5, plate 7, article 100 gives "2-5-7-100". The
                // default is the current mState, so a missing key keeps the value already held.
                mState = mContext.getSharedPreferences("news_state", Context.MODE_PRIVATE)
                        .getInt(mIndustryId + "-" + mSiteId + "-" + mPlateId + "-" + mId, mState);
            }
        }
    }

    public NewsAdapter(Context context) {
        super(context, null);
    }

    @Override
    public void add(NewsAdapterBean item) {
        // Null items are ignored rather than added.
        if (item == null) return;
        // The bean holds the application context when there is one, not the adapter's own context.
        item.mContext = mContext.getApplicationContext() != null ? mContext.getApplicationContext() : mContext;
        // The state is read before the row is added, so the row is drawn in its read colour the
        // first time.
        item.reReadNewsState();
        super.add(item);
    }

    public void removeAll(Collection<? extends NewsAdapterBean> items) {
        removeItems(items);
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the ListView recycle a row only into a row of the same type. That is
        // why getView can reuse convertView without checking which layout it has.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a row with a picture and type 1 is a text-only row. An empty mPic chooses type
        // 1.
        return StringUtils.isNotEmpty(getItem(position).mPic) ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsAdapterBean bean = getItem(position);
        boolean withPic = getItemViewType(position) == 0;
        if (convertView == null) {
            convertView = mInflater.inflate(withPic ? R.layout.sqt_item_news_2 : R.layout.sqt_item_news_3, parent, false);
        }
        if (withPic) {
            // Only the picture layout has news_pic, so the image is set only for type 0 rows.
            FrescoUtils.setImageUrl((SimpleDraweeView) convertView.findViewById(R.id.news_pic), bean.mPic);
        }
        TextView title = (TextView) convertView.findViewById(R.id.tv_title);
        title.setText(bean.mTitle);
        // State 1 shows grey 0xFF999999; any other value counts as unread and shows 0xFF333333.
        title.setTextColor(bean.mState == 1 ? 0xFF999999 : 0xFF333333);
        ((TextView) convertView.findViewById(R.id.tv_site)).setText(bean.mSiteName);
        ((TextView) convertView.findViewById(R.id.time)).setText(bean.mPublishTime);
        return convertView;
    }
}
