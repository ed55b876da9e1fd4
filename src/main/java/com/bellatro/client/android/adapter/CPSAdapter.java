/*
 * Binds each CPSAdapterBean to an item_cps row through a ViewHolder kept in the row's default tag,
 * showing avatar, name, an action text and time. The action text depends on mType: praise uses a
 * fixed string, spread appends the content directly, and any other type is treated as a comment
 * with a colon before the content. The bean is also stored under tag_bean on the row so item-click
 * code can read it back.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.client.android.adapterbean.CPSAdapterBean;
import com.bellatro.client.android.analytics.DateFormatter;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

/**
 * 评论、赞、转发通知列表: 头像, 名字, 所做的事, 时间. 点击头像 (tag_user_uid) 交给 clickListener;
 * 整行的 tag_bean 为通知, 其 mTimelineId 指向那条动态.
 */
public class CPSAdapter extends AbstractBaseAdapter<CPSAdapterBean> {

    /**
     * Shared by every avatar; it tells rows apart by the tag_user_uid each avatar carries.
     */
    public View.OnClickListener clickListener;

    public CPSAdapter(Context context, View listView) {
        super(context, listView);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_cps, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CPSAdapterBean bean = getItem(position);
        FrescoUtils.setImageUrl(holder.avatar, bean.mAvatar);
        holder.name.setText(bean.mName);
        // Comparing from the literal avoids a NullPointerException when mType is null, which then
        // falls to the comment branch.
        if ("praise".equals(bean.mType)) {
            holder.content.setText(R.string.text_cps_praised);
        } else if ("spread".equals(bean.mType)) {
            holder.content.setText(mContext.getString(R.string.text_spread_it) + bean.mContent);
        } else {
            holder.content.setText(mContext.getString(R.string.text_comment_it) + ": " + bean.mContent);
        }
        // A zero or negative time shows blank instead of being formatted.
        holder.time.setText(bean.mCreateTime > 0 ? DateFormatter.formatDateTime(bean.mCreateTime) : "");
        holder.avatar.setTag(R.id.tag_user_uid, bean.mUid);
        // The listener is reassigned on each bind, so a recycled row picks up the current
        // clickListener.
        holder.avatar.setOnClickListener(clickListener);
        // Keyed tag, so it does not overwrite the ViewHolder stored in the default tag.
        convertView.setTag(R.id.tag_bean, bean);
        return convertView;
    }

    static class ViewHolder {
        final SimpleDraweeView avatar;
        final TextView name, content, time;

        ViewHolder(View view) {
            avatar = (SimpleDraweeView) view.findViewById(R.id.item_avatar);
            name = (TextView) view.findViewById(R.id.item_name);
            content = (TextView) view.findViewById(R.id.item_content);
            time = (TextView) view.findViewById(R.id.item_time);
        }
    }
}
