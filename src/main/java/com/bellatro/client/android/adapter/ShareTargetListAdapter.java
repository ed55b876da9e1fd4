/*
 * Binds a share-target list that mixes group chats, contacts and section titles, where a title is
 * a UserAdapterBean with mViewType 1. getViewTypeCount, getItemViewType and isEnabled agree on two
 * types. The list therefore recycles title views only as titles and target views only as targets,
 * and titles cannot be clicked.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

/**
 * 选择分享对象: 群聊 (ImGroupBean) 与人脉 (UserAdapterBean), mViewType 1 的 UserAdapterBean 为分组标题.
 */
public class ShareTargetListAdapter extends AbstractBaseAdapter<AbstractBaseAdapter.AdapterBean> {

    public ShareTargetListAdapter(Context context, View listView) {
        super(context, listView);
    }

    private boolean isTitle(AdapterBean item) {
        return item instanceof UserAdapterBean && ((UserAdapterBean) item).mViewType == 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay in step with getItemViewType, which returns only 0 or 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isTitle(getItem(position)) ? 1 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only type 0, a group or a contact, is enabled, so section titles ignore clicks.
        return getItemViewType(position) == 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterBean item = getItem(position);
        if (isTitle(item)) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_letter_section, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.section_letter)).setText(((UserAdapterBean) item).mUserName);
            return convertView;
        }
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_share_target, parent, false);
        }
        SimpleDraweeView avatar = (SimpleDraweeView) convertView.findViewById(R.id.target_avatar);
        TextView name = (TextView) convertView.findViewById(R.id.target_name);
        TextView info = (TextView) convertView.findViewById(R.id.target_info);
        // Groups and contacts share the target layout. A group shows its member count through
        // adapter_group_member_count. A contact shows the Chinese name when non-empty, otherwise
        // the user name, with the company below.
        if (item instanceof ImGroupBean) {
            ImGroupBean group = (ImGroupBean) item;
            FrescoUtils.setImageUrl(avatar, group.mAvatar);
            name.setText(group.mGroupName);
            info.setText(mContext.getString(R.string.adapter_group_member_count, group.mMemberCount));
        } else if (item instanceof UserAdapterBean) {
            UserAdapterBean user = (UserAdapterBean) item;
            FrescoUtils.setImageUrl(avatar, user.mAvatar);
            name.setText(StringUtils.isNotEmpty(user.mChineseName) ? user.mChineseName : user.mUserName);
            info.setText(user.mCompany);
        }
        return convertView;
    }
}
