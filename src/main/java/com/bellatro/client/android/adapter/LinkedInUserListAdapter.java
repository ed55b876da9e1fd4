/*
 * Shows LinkedIn contacts with an avatar, a name, company and job, and a right-hand action button.
 * For LinkedInUserAdapterBean rows, the button's text and enabled state come from friend, app-user
 * and invite-sent flags; any other bean shows only its Chinese name and hides the button. The
 * button carries the row bean and its position as tags for onInviteClickListener.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.LinkedInUserAdapterBean;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

/**
 * LinkedIn 联系人列表: 头像, 名字, 右侧按钮 (已是好友 / 加好友 / 邀请). 按钮的 tag_bean 为该行,
 * 点击交给 onInviteClickListener.
 */
public class LinkedInUserListAdapter extends WeiboUserListAdapter {

    public LinkedInUserListAdapter(Context context, View listView) {
        super(context, listView);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_third_party_user, parent, false);
        }
        UserAdapterBean item = getItem(position);
        FrescoUtils.setImageUrl((SimpleDraweeView) convertView.findViewById(R.id.third_avatar), item.mAvatar);
        Button action = (Button) convertView.findViewById(R.id.third_action);
        // The tags are set before the type check, so even a hidden button holds the current row
        // rather than the row of a recycled view.
        action.setTag(R.id.tag_bean, item);
        action.setTag(R.id.tag_position, position);
        action.setOnClickListener(onInviteClickListener);
        if (!(item instanceof LinkedInUserAdapterBean)) {
            ((TextView) convertView.findViewById(R.id.third_name)).setText(item.mChineseName);
            ((TextView) convertView.findViewById(R.id.third_info)).setText("");
            action.setVisibility(View.GONE);
            return convertView;
        }
        LinkedInUserAdapterBean bean = (LinkedInUserAdapterBean) item;
        ((TextView) convertView.findViewById(R.id.third_name)).setText(
                StringUtils.isNotEmpty(bean.mName) ? bean.mName : bean.mChineseName);
        String company = bean.mCompany;
        // Joins the fields the same way as in the friend list: "Acme" and "Sales" give "Acme
        // Sales", and an empty company gives just the job.
        if (StringUtils.isNotEmpty(bean.mJob)) company = company.length() > 0 ? company + " " + bean.mJob : bean.mJob;
        ((TextView) convertView.findViewById(R.id.third_info)).setText(company);
        action.setVisibility(View.VISIBLE);
        // Precedence is friend, then app user, then everyone else; in each case the button is
        // disabled once nothing is left to send.
        if (bean.mIsRMTFriend) {
            action.setText(R.string.adapter_is_friend);
            action.setEnabled(false);
        } else if (bean.mIsRMTUser) {
            action.setText(bean.mIsRMTUserInviteSent ? R.string.adapter_invite_sent : R.string.adapter_add_friend);
            action.setEnabled(!bean.mIsRMTUserInviteSent);
        } else {
            action.setText(bean.mIsThirdPartUserInviteSent ? R.string.adapter_invited : R.string.adapter_invite);
            action.setEnabled(!bean.mIsThirdPartUserInviteSent);
        }
        return convertView;
    }
}
