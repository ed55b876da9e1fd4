/*
 * Binds earnings leaderboard rows with a ViewHolder in each row's tag, showing the avatar, the
 * name, the earnings formatted through StringUtils.doubleTrans, and a rank.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.TopEarningRankAdapterBean;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

/** 收益排行榜: 名次, 头像, 名字, 收益. */
public class TopEarningRankAdapter extends AbstractBaseAdapter<TopEarningRankAdapterBean> {

    public TopEarningRankAdapter(Context context, View listView) {
        super(context, listView);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_top_earning_rank, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TopEarningRankAdapterBean bean = getItem(position);
        FrescoUtils.setImageUrl(holder.avatar, bean.mAvatar);
        holder.name.setText(bean.mUserName);
        // The earning fills adapter_earning after doubleTrans formatting.
        holder.earning.setText(mContext.getString(R.string.adapter_earning, StringUtils.doubleTrans(bean.mEarning)));
        // A positive mRank is shown as given; otherwise the rank is the list position plus one, so
        // the third row with mRank 0 shows 3.
        holder.rank.setText(mContext.getString(R.string.adapter_rank, bean.mRank > 0 ? bean.mRank : position + 1));
        return convertView;
    }

    static class ViewHolder {
        final SimpleDraweeView avatar;
        final TextView name, earning, rank;

        ViewHolder(View view) {
            avatar = (SimpleDraweeView) view.findViewById(R.id.item_avatar);
            name = (TextView) view.findViewById(R.id.item_name);
            earning = (TextView) view.findViewById(R.id.item_earning);
            rank = (TextView) view.findViewById(R.id.item_rank);
        }
    }
}
