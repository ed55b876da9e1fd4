/*
 * Lists the topics in a group and draws items with mViewType 1 as a load-more row. Topic rows show
 * the poster (avatar tagged with uid and name for onUserClickListener), the content, a last-reply
 * line and the later of the creation and last-reply times. They also show a reply button only for
 * the roles accepted in getView, using the role given to setGroupRole. getView reuses a recycled
 * view only when it holds the expected child id. destroy drops the three listeners and the items.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.GroupTopicAdapterBean;
import com.bellatro.client.android.analytics.DateFormatter;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.pojos.GroupRoleType;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

import java.util.List;

/**
 * 群话题列表: 发布人, 内容, 最后一条回复, 时间, 回复数.
 * 头像的 tag_user_uid / tag_uname 为发布人, 点击交给 onUserClickListener;
 * 群成员可见的"回复"的 tag_bean 为话题, 点击交给 onReplyClickListener.
 * mViewType 1 的项为"加载更多", 点击交给 onLoadMoreClickListener.
 */
public class GroupTopicListAdapter extends AbstractBaseAdapter<GroupTopicAdapterBean> {

    public View.OnClickListener onUserClickListener;
    public View.OnClickListener onReplyClickListener;
    public View.OnClickListener onLoadMoreClickListener;

    /**
     * Read on every bind, so after setGroupRole the list must redraw for the reply buttons to
     * change.
     */
    private int groupRole;

    public GroupTopicListAdapter(Context context, View listView) {
        super(context, listView);
    }

    /** 当前用户在群中的角色 (GroupRoleType), 决定能否回复. */
    public void setGroupRole(int groupRole) {
        this.groupRole = groupRole;
    }

    public List<GroupTopicAdapterBean> getAdapterBeans() {
        return getItems();
    }

    public void destroy() {
        onUserClickListener = null;
        onReplyClickListener = null;
        onLoadMoreClickListener = null;
        clear();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupTopicAdapterBean bean = getItem(position);
        if (bean.mViewType == 1) {
            // The text is set only on inflate, while the listener is set on every bind so a
            // listener assigned later still reaches reused rows.
            if (convertView == null || convertView.findViewById(R.id.load_more_text) == null) {
                convertView = mInflater.inflate(R.layout.item_load_more, parent, false);
                ((TextView) convertView.findViewById(R.id.load_more_text)).setText(R.string.adapter_load_more);
            }
            convertView.findViewById(R.id.load_more_text).setOnClickListener(onLoadMoreClickListener);
            return convertView;
        }
        if (convertView == null || convertView.findViewById(R.id.topic_content) == null) {
            convertView = mInflater.inflate(R.layout.item_group_topic, parent, false);
        }
        SimpleDraweeView avatar = (SimpleDraweeView) convertView.findViewById(R.id.topic_avatar);
        FrescoUtils.setImageUrl(avatar, bean.avatar);
        avatar.setTag(R.id.tag_user_uid, bean.uid);
        avatar.setTag(R.id.tag_uname, bean.uName);
        avatar.setOnClickListener(onUserClickListener);
        ((TextView) convertView.findViewById(R.id.topic_user_name)).setText(bean.uName);
        ((TextView) convertView.findViewById(R.id.topic_content)).setText(bean.content);
        TextView lastReply = (TextView) convertView.findViewById(R.id.topic_last_reply);
        // lastReplyText is preferred over lastReplyComment; when both are empty the line is
        // hidden.
        String replyText = StringUtils.isNotEmpty(bean.lastReplyText) ? bean.lastReplyText : bean.lastReplyComment;
        if (StringUtils.isNotEmpty(replyText)) {
            lastReply.setVisibility(View.VISIBLE);
            // When uName2 and lastReplyComment are both present, the formatted adapter_last_reply
            // text wins even if lastReplyText was picked; e.g. text "t", no uName2 shows "t", but
            // adding uName2 "u" and comment "c" formats "u" and "c".
            lastReply.setText(StringUtils.isNotEmpty(bean.uName2) && StringUtils.isNotEmpty(bean.lastReplyComment)
                    ? mContext.getString(R.string.adapter_last_reply, bean.uName2, bean.lastReplyComment) : replyText);
        } else {
            lastReply.setVisibility(View.GONE);
        }
        // The later of the two times is shown, e.g. creation 100 and last reply 250 show 250; if
        // both are 0 or less the time is empty.
        long time = Math.max(bean.createTime, bean.lastReplyTime);
        ((TextView) convertView.findViewById(R.id.topic_time)).setText(time > 0 ? DateFormatter.formatDateTime(time) : "");
        TextView reply = (TextView) convertView.findViewById(R.id.topic_reply);
        // A positive replyCount is formatted into adapter_reply_count; otherwise the plain reply
        // text is shown.
        reply.setText(bean.replyCount > 0 ? mContext.getString(R.string.adapter_reply_count, bean.replyCount)
                : mContext.getString(R.string.adapter_reply));
        // Only MEMBER, MANAGER and FOUNDER see the button; for other roles it is hidden but still
        // receives the tag and listener.
        boolean member = GroupRoleType.in(groupRole, GroupRoleType.MEMBER, GroupRoleType.MANAGER, GroupRoleType.FOUNDER);
        reply.setVisibility(member ? View.VISIBLE : View.GONE);
        reply.setTag(R.id.tag_bean, bean);
        reply.setOnClickListener(onReplyClickListener);
        return convertView;
    }
}
