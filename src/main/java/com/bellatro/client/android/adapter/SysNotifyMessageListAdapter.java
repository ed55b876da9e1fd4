/*
 * Binds a system notification list that holds both notifications and group join requests, using
 * two view types so each kind recycles its own layout. MESSAGE_COMPARATOR orders the newest
 * notifications first for callers that sort the items. A join request row stores the applicant's
 * uid, name and bean on the avatar and hands avatar clicks to clickListener, which can read those
 * tags.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.client.android.adapterbean.ApplyGroupMemberAdapterBean;
import com.bellatro.client.android.adapterbean.SysNotifyMessageAdapterBean;
import com.bellatro.client.android.analytics.DateFormatter;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

import java.util.Comparator;

/**
 * 系统通知列表: 通知 (SysNotifyMessageAdapterBean) 与入群申请 (ApplyGroupMemberAdapterBean).
 * 申请人的头像点击交给 clickListener (tag_user_uid, tag_uname, tag_bean).
 */
public class SysNotifyMessageListAdapter extends AbstractBaseAdapter<Object> {

    /** 新的通知在前 (按发送时间), 其它项在后. */
    public static final Comparator<Object> MESSAGE_COMPARATOR = new Comparator<Object>() {
        @Override
        public int compare(Object lhs, Object rhs) {
            long l = sendTime(lhs), r = sendTime(rhs);
            // Order is descending: send times 200 and 100 give -1, so 200 comes first. Anything
            // that is not a notification counts as time 0, so it sorts after every notification
            // with a positive time, and equal times compare as a tie.
            return l == r ? 0 : (l > r ? -1 : 1);
        }

        private long sendTime(Object bean) {
            return bean instanceof SysNotifyMessageAdapterBean ? ((SysNotifyMessageAdapterBean) bean).mSendTime : 0;
        }
    };

    public View.OnClickListener clickListener;

    public SysNotifyMessageListAdapter(Context context, View listView) {
        super(context, listView);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Join requests are type 1 and everything else is type 0, matching the two layouts chosen
        // in getView.
        return getItem(position) instanceof ApplyGroupMemberAdapterBean ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (item instanceof ApplyGroupMemberAdapterBean) {
            ApplyGroupMemberAdapterBean bean = (ApplyGroupMemberAdapterBean) item;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_apply_group_member, parent, false);
            }
            SimpleDraweeView avatar = (SimpleDraweeView) convertView.findViewById(R.id.item_avatar);
            FrescoUtils.setImageUrl(avatar, bean.avatar);
            ((TextView) convertView.findViewById(R.id.item_name)).setText(bean.name);
            TextView reason = (TextView) convertView.findViewById(R.id.item_reason);
            // An empty reason is replaced by the adapter_apply_join_group text.
            reason.setText(bean.reason.length() > 0 ? bean.reason : mContext.getString(R.string.adapter_apply_join_group));
            // Tags and listener are set on each bind so a reused row points at the current
            // applicant.
            avatar.setTag(R.id.tag_user_uid, bean.uid);
            avatar.setTag(R.id.tag_uname, bean.name);
            avatar.setTag(R.id.tag_bean, bean);
            avatar.setOnClickListener(clickListener);
            return convertView;
        }
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_sys_notify_message, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.item_title);
        TextView content = (TextView) convertView.findViewById(R.id.item_content);
        TextView time = (TextView) convertView.findViewById(R.id.item_time);
        if (item instanceof SysNotifyMessageAdapterBean) {
            SysNotifyMessageAdapterBean bean = (SysNotifyMessageAdapterBean) item;
            title.setText(bean.mTitle);
            // A notification without a title hides the title line.
            title.setVisibility(bean.mTitle.length() > 0 ? View.VISIBLE : View.GONE);
            content.setText(bean.mContent);
            time.setText(bean.mSendTime > 0 ? DateFormatter.formatDateTime(bean.mSendTime) : "");
        } else {
            title.setText("");
            content.setText(String.valueOf(item));
            time.setText("");
        }
        return convertView;
    }
}
