/*
 * List adapter for news industries with two row kinds chosen by mViewType: 1 is a non-clickable
 * group title and any other value is a clickable industry row with an icon and name. Each kind
 * inflates its own layout, and releaseResources empties the list and redraws it.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.client.android.adapterbean.IndustryMiddleIconListAdapterBean;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

/** 资讯的行业列表: mViewType 0 为行业 (图标与名称), 1 为分组标题. */
public class IndustryListAdapter extends AbstractBaseAdapter<IndustryMiddleIconListAdapterBean> {

    public IndustryListAdapter(Context context, View listView) {
        super(context, listView);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any mViewType other than 1, not just 0, is drawn as an industry row.
        return getItem(position).mViewType == 1 ? 1 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Titles cannot be clicked.
        return getItemViewType(position) == 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IndustryMiddleIconListAdapterBean bean = getItem(position);
        if (getItemViewType(position) == 1) {
            if (convertView == null) {
                // The list recycles views per type, so a convertView arriving here always carries
                // the title layout.
                convertView = mInflater.inflate(R.layout.item_news_industry_title, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.item_title)).setText(bean.mName);
            return convertView;
        }
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.sqt_item_list_industry, parent, false);
        }
        FrescoUtils.setImageUrl((SimpleDraweeView) convertView.findViewById(R.id.item_icon), bean.mIcon);
        ((TextView) convertView.findViewById(R.id.item_name)).setText(bean.mName);
        return convertView;
    }

    /** 离开界面时丢掉持有的列表. */
    public void releaseResources() {
        // Notifying after the clear makes the list redraw as empty instead of reading rows that
        // are gone.
        clear();
        notifyDataSetChanged();
    }
}
