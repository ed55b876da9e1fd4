/*
 * Lists comments on a group topic with their nested replies, and wires reply taps only when
 * canComment is set. Each bind picks the reply listener once and applies it, together with the
 * clickable state, to the content and to every reply view. Tags tell the listener which comment
 * (tag_bean) and which reply (tag_data, null for the comment itself) was tapped. setBeans appends
 * a page, optionally clearing first, stores the server total in totalCount and refreshes unless
 * notifyOnChange is off; clear follows the same flag.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatro.client.android.adapterbean.GroupTopicCommentAdapterBean;
import com.bellatro.client.android.analytics.DateFormatter;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

import java.util.List;

/**
 * 群话题的评论列表. 头像的 tag_user_uid / tag_uname 为评论人, 点击交给 userIconClickListener.
 * 能评论 (canComment) 时, 评论内容与其下每条回复可点: tag_bean 为评论, 回复另有 tag_data,
 * 点击交给 replyClickListener.
 */
public class GroupTopicCommentAdapter extends AbstractBaseAdapter<GroupTopicCommentAdapterBean> {

    public View.OnClickListener userIconClickListener;
    public View.OnClickListener replyClickListener;
    /** 当前用户能否评论 */
    public boolean canComment;
    /** 当前用户是否为群管理者 */
    public boolean canManage;
    public int groupId;
    public int groupTopicId;
    /** 服务器上的评论总数 */
    public int totalCount;

    /**
     * Defaults to true, so clear and setBeans refresh immediately unless turned off.
     */
    private boolean notifyOnChange = true;

    public GroupTopicCommentAdapter(Context context, View listView) {
        super(context, listView);
    }

    /** 为 true 时 clear / setBeans 之后立即刷新列表. */
    public void setNotifyOnChange(boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
    }

    @Override
    public void clear() {
        super.clear();
        // With notifyOnChange off, the caller has to call notifyDataSetChanged itself once the
        // changes are done.
        if (notifyOnChange) notifyDataSetChanged();
    }

    /** 放入一页评论; refreshing 时先清空. count 为评论总数. */
    public void setBeans(List<? extends GroupTopicCommentAdapterBean> beans, boolean refreshing, int count) {
        // Clearing mItems directly instead of calling the overridden clear avoids an extra refresh
        // before the new page is added.
        if (refreshing) mItems.clear();
        addAll(beans);
        // Overwritten on each page and independent of the items held; e.g. after two pages of 20
        // with count 55 there are 40 items and totalCount is 55.
        totalCount = count;
        if (notifyOnChange) notifyDataSetChanged();
    }

    public GroupTopicCommentAdapterBean getAdapterBean(int position) {
        return getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_group_topic_comment, parent, false);
        }
        GroupTopicCommentAdapterBean bean = getItem(position);
        // Null when commenting is off; the setClickable calls that follow are needed because
        // Android's setOnClickListener makes a view clickable even when given null.
        View.OnClickListener reply = canComment ? replyClickListener : null;
        SimpleDraweeView avatar = (SimpleDraweeView) convertView.findViewById(R.id.comment_avatar);
        FrescoUtils.setImageUrl(avatar, bean.avatar);
        avatar.setTag(R.id.tag_user_uid, bean.uid);
        avatar.setTag(R.id.tag_uname, bean.uName);
        avatar.setOnClickListener(userIconClickListener);
        ((TextView) convertView.findViewById(R.id.comment_user_name)).setText(bean.uName);
        TextView content = (TextView) convertView.findViewById(R.id.comment_content);
        content.setText(bean.content);
        content.setTag(R.id.tag_bean, bean);
        // tag_data is cleared because the row may be recycled, and null marks a tap on the comment
        // itself.
        content.setTag(R.id.tag_data, null);
        content.setOnClickListener(reply);
        content.setClickable(reply != null);
        ((TextView) convertView.findViewById(R.id.comment_time)).setText(
                bean.mCreateTimeMillis > 0 ? DateFormatter.formatDateTime(bean.mCreateTimeMillis) : "");

        LinearLayout replies = (LinearLayout) convertView.findViewById(R.id.comment_replies);
        // Old reply views are removed first since the row may have shown another comment.
        replies.removeAllViews();
        for (GroupTopicCommentAdapterBean.ReplyItem item : bean.replies) {
            TextView replyView = new TextView(mContext);
            replyView.setPadding(8, 4, 8, 4);
            // Names and content are escaped before Html.fromHtml, so characters such as < or &
            // show as text instead of being parsed as markup.
            String text = "<font color='#3B5998'>" + Html.escapeHtml(item.replyUserName) + "</font>";
            // toUserName must be non-null; when it is empty the "reply to" part is dropped, giving
            // "name: content".
            if (item.toUserName.length() > 0) {
                text += mContext.getString(R.string.adapter_reply_to) + "<font color='#3B5998'>"
                        + Html.escapeHtml(item.toUserName) + "</font>";
            }
            text += ": " + Html.escapeHtml(item.content);
            replyView.setText(Html.fromHtml(text));
            replyView.setTag(R.id.tag_bean, bean);
            replyView.setTag(R.id.tag_data, item);
            replyView.setOnClickListener(reply);
            replyView.setClickable(reply != null);
            replies.addView(replyView);
        }
        // The reply area takes no space when there are no replies.
        replies.setVisibility(bean.replies.isEmpty() ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
