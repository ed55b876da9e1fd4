/*
 * Binds pushed news message rows showing a picture, title and send time. The views are looked up
 * on every bind, since no holder is kept.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.ChatSqtNewsMessageAdapterBean;
import com.bellatro.client.android.analytics.DateFormatter;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

/** 推送给用户的资讯消息: 图片, 标题, 时间. */
public class SqtNewsMessageAdapter extends AbstractBaseAdapter<ChatSqtNewsMessageAdapterBean> {

    public SqtNewsMessageAdapter(Context context, View listView) {
        super(context, listView);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_sqt_news_message, parent, false);
        }
        // Fields come straight from the bean, and a send time of zero or less later leaves the
        // time text blank.
        ChatSqtNewsMessageAdapterBean bean = getItem(position);
        SimpleDraweeView pic = (SimpleDraweeView) convertView.findViewById(R.id.news_pic);
        // An empty picture address hides the image view, though the address is still passed to
        // FrescoUtils.
        pic.setVisibility(StringUtils.isNotEmpty(bean.mPic) ? View.VISIBLE : View.GONE);
        FrescoUtils.setImageUrl(pic, bean.mPic);
        ((TextView) convertView.findViewById(R.id.news_title)).setText(bean.mTitle);
        ((TextView) convertView.findViewById(R.id.news_time)).setText(
                bean.mSendTime > 0 ? DateFormatter.formatDateTime(bean.mSendTime) : "");
        return convertView;
    }
}
