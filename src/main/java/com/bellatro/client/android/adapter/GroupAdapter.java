/*
 * Draws group rows and section header rows (mViewType 1) as two view types, so recycled views
 * always match the item's layout. Headers show mGroupName in the letter-section layout and are
 * made unclickable by isEnabled. Group rows combine the avatar, name, new marker, a member-count
 * line with an optional joined suffix, an optional description and an unread badge.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.GroupAdapterBean;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

/**
 * 群组列表 (item_group): 头像, 名称 (新群有"新"字), 成员数与是否已加入, 简介, 未读消息数.
 * mViewType 1 的项为分组标题.
 */
public class GroupAdapter extends AbstractBaseAdapter<GroupAdapterBean> {

    public GroupAdapter(Context context, View listView) {
        super(context, listView);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).mViewType == 1 ? 1 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupAdapterBean bean = getItem(position);
        if (bean.mViewType == 1) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_letter_section, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.section_letter)).setText(bean.mGroupName);
            return convertView;
        }
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_group, parent, false);
        }
        FrescoUtils.setImageUrl((SimpleDraweeView) convertView.findViewById(R.id.image), bean.mAvatar);
        ((TextView) convertView.findViewById(R.id.text_name)).setText(bean.mGroupName);
        convertView.findViewById(R.id.ic_new).setVisibility(bean.mIsNew ? View.VISIBLE : View.GONE);
        // The member count is formatted into adapter_group_member_count; mState 1 appends the
        // joined text after two spaces.
        String state = mContext.getString(R.string.adapter_group_member_count, bean.mMemberCount);
        if (bean.mState == 1) state += "  " + mContext.getString(R.string.adapter_group_joined);
        ((TextView) convertView.findViewById(R.id.text_state)).setText(state);
        TextView description = (TextView) convertView.findViewById(R.id.text_state_2);
        description.setText(bean.mDescription);
        // An empty description is hidden so that it takes no space.
        description.setVisibility(StringUtils.isNotEmpty(bean.mDescription) ? View.VISIBLE : View.GONE);
        TextView number = (TextView) convertView.findViewById(R.id.text_num);
        number.setText(String.valueOf(bean.mMessageNumber));
        // The unread badge is hidden at 0 or below.
        number.setVisibility(bean.mMessageNumber > 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
