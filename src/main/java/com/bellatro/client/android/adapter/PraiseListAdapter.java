/*
 * Lists the users who liked an item, each with an avatar, a name and a time. A cached ViewHolder
 * serves each recycled row, and each avatar carries its user's uid, name and bean as tags for the
 * shared clickListener.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.client.android.adapterbean.PraiseAdapterBean;
import com.bellatro.client.android.analytics.DateFormatter;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

/** 点赞的用户列表. 点击头像交给 clickListener (tag_user_uid, tag_uname, tag_bean). */
public class PraiseListAdapter extends AbstractBaseAdapter<PraiseAdapterBean> {

    /**
     * Applied during getView, so it should be set before rows are bound.
     */
    public View.OnClickListener clickListener;

    public PraiseListAdapter(Context context, View listView) {
        super(context, listView);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_praise, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PraiseAdapterBean bean = getItem(position);
        FrescoUtils.setImageUrl(holder.avatar, bean.mAvatar);
        holder.name.setText(bean.mName);
        // A create time of zero or less shows no time instead of a formatted epoch value.
        holder.time.setText(bean.mCreateTime > 0 ? DateFormatter.formatDateTime(bean.mCreateTime) : "");
        // Setting every tag on each bind keeps a recycled avatar from reporting the previous row's
        // user.
        holder.avatar.setTag(R.id.tag_user_uid, bean.mUid);
        holder.avatar.setTag(R.id.tag_uname, bean.mName);
        holder.avatar.setTag(R.id.tag_bean, bean);
        holder.avatar.setOnClickListener(clickListener);
        return convertView;
    }

    static class ViewHolder {
        final SimpleDraweeView avatar;
        final TextView name, time;

        ViewHolder(View view) {
            avatar = (SimpleDraweeView) view.findViewById(R.id.item_avatar);
            name = (TextView) view.findViewById(R.id.item_name);
            time = (TextView) view.findViewById(R.id.item_time);
        }
    }
}
