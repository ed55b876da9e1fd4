/*
 * Binds headline beans to gallery cells. A cell is inflated only when the gallery offers no
 * recycled view, and its image and title are filled on every call.
 */
package com.bellatro.client.android.news.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.news.adapterbean.TopAticleGalleryAdapterBean;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

/** 头条幻灯: 图片与标题. */
public class TopAticleGalleryAdapter extends AbstractBaseAdapter<TopAticleGalleryAdapterBean> {

    public TopAticleGalleryAdapter(Context context) {
        super(context, null);
    }

    /** 页面销毁时丢掉持有的头条. */
    public void recycleResouces() {
        // Clearing alone would leave the gallery showing old cells; notifyDataSetChanged makes it
        // redraw with zero items.
        clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.sqt_item_top_aticle, parent, false);
        }
        // A recycled view keeps its previous image and title, so both are set on every call.
        TopAticleGalleryAdapterBean bean = getItem(position);
        FrescoUtils.setImageUrl((SimpleDraweeView) convertView.findViewById(R.id.top_aticle_image), bean.mPic);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(bean.mTitle);
        return convertView;
    }
}
