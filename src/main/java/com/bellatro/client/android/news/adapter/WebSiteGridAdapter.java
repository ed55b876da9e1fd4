/*
 * Binds website beans to grid cells, reusing recycled cells and choosing a logo URL for each item.
 */
package com.bellatro.client.android.news.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.news.adapterbean.WebSiteGridAdapterBean;
import com.bellatro.client.android.news.imageloader.WebSiteNavLogoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

/** 行业资讯网站网格: 网站 logo (没有时取站点 logo 地址) 与名称. */
public class WebSiteGridAdapter extends AbstractBaseAdapter<WebSiteGridAdapterBean> {

    public WebSiteGridAdapter(Context context) {
        super(context, null);
    }

    /** 页面销毁时丢掉持有的网站. */
    public void recycleResouces() {
        // After clear, the grid must be told that the count is now zero, or it may still ask for
        // positions that no longer exist.
        clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.sqt_item_grid_website, parent, false);
        }
        WebSiteGridAdapterBean bean = getItem(position);
        // The beans trim their logo, so a blank or missing logo falls back to the site logo URL
        // built from the id. For example, id 12 with an empty logo gives serverUrl +
        // "/images/siteLogo/12".
        String logo = StringUtils.isNotEmpty(bean.mLogo) ? bean.mLogo : WebSiteNavLogoImageLoader.getWebSiteNavLogoUrl(bean.mId);
        FrescoUtils.setImageUrl((SimpleDraweeView) convertView.findViewById(R.id.website_logo), logo);
        ((TextView) convertView.findViewById(R.id.tv_site)).setText(bean.mName);
        return convertView;
    }
}
