/*
 * Renders comments together with their replies and routes taps to listeners assigned by the
 * screen. Each row's views are cached in a ViewHolder stored as the row's tag, and the reply area
 * is rebuilt from mReplies on every bind. Tags on the avatar, the content and each reply carry the
 * commenter, the comment and the reply (null for the comment itself), so a single listener can
 * tell what was tapped. destroy drops the listeners, refreshRunnable and the data.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatro.client.android.adapterbean.CommentAdapterBean;
import com.bellatro.client.android.analytics.DateFormatter;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

import java.util.Collection;

/**
 * 评论列表: 头像, 名字, 内容, 时间, 以及评论下的回复.
 * 头像的 tag_user_uid / tag_uname 为评论人, 点击交给 viewClickListener;
 * 评论内容与每条回复的 tag_bean 为评论 (回复另有 tag_reply), 点击交给 itemClickListener.
 */
public class CommentListAdapter extends AbstractBaseAdapter<CommentAdapterBean> {

    /**
     * Read in getView at bind time and set on the content and on every reply view, so a change
     * applies only to rows drawn afterwards.
     */
    public View.OnClickListener itemClickListener;
    /**
     * Set on each avatar when its row is bound.
     */
    public View.OnClickListener viewClickListener;
    /** 列表需要重新显示时执行 (由界面给出). */
    public Runnable refreshRunnable;

    public CommentListAdapter(Context context, View listView) {
        super(context, listView);
    }

    public void addComments(Collection<? extends CommentAdapterBean> comments) {
        addAll(comments);
    }

    public void clearComments() {
        clear();
    }

    /** 界面销毁时放开监听器与数据. */
    public void destroy() {
        itemClickListener = null;
        viewClickListener = null;
        refreshRunnable = null;
        clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_comment, parent, false);
            holder = new ViewHolder(convertView);
            // The holder is kept as the view's tag so reused rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CommentAdapterBean bean = getItem(position);
        FrescoUtils.setImageUrl(holder.avatar, bean.mAvatar);
        holder.avatar.setTag(R.id.tag_user_uid, bean.mUID);
        holder.avatar.setTag(R.id.tag_uname, bean.mUName);
        holder.avatar.setOnClickListener(viewClickListener);
        holder.userName.setText(bean.mUName);
        holder.content.setText(bean.mContent);
        holder.content.setTag(R.id.tag_bean, bean);
        // tag_reply is set to null so a listener sees that the comment itself, not a reply, was
        // tapped.
        holder.content.setTag(R.id.tag_reply, null);
        holder.content.setOnClickListener(itemClickListener);
        // A creation time of 0 or less shows an empty time.
        holder.time.setText(bean.mCreateTime > 0 ? DateFormatter.formatDateTime(bean.mCreateTime) : "");

        // Old reply views are removed first because the row may be recycled from another comment.
        holder.replies.removeAllViews();
        for (CommentAdapterBean.ReplyBean reply : bean.mReplies) {
            TextView replyView = new TextView(mContext);
            replyView.setPadding(8, 4, 8, 4);
            // Names and content are escaped before Html.fromHtml, so characters such as < or &
            // show as text instead of being parsed as markup.
            String text = "<font color='#3B5998'>" + Html.escapeHtml(reply.mUName) + "</font>";
            // mToUName must be non-null; when it is empty the "reply to" part is dropped, giving
            // "name: content".
            if (reply.mToUName.length() > 0) {
                text += mContext.getString(R.string.adapter_reply_to) + "<font color='#3B5998'>"
                        + Html.escapeHtml(reply.mToUName) + "</font>";
            }
            text += ": " + Html.escapeHtml(reply.mContent);
            replyView.setText(Html.fromHtml(text));
            replyView.setTag(R.id.tag_bean, bean);
            replyView.setTag(R.id.tag_reply, reply);
            replyView.setOnClickListener(itemClickListener);
            holder.replies.addView(replyView);
        }
        // The reply area takes no space when there are no replies.
        holder.replies.setVisibility(bean.mReplies.isEmpty() ? View.GONE : View.VISIBLE);
        return convertView;
    }

    static class ViewHolder {
        final SimpleDraweeView avatar;
        final TextView userName, content, time;
        final LinearLayout replies;

        ViewHolder(View view) {
            avatar = (SimpleDraweeView) view.findViewById(R.id.comment_avatar);
            userName = (TextView) view.findViewById(R.id.comment_user_name);
            content = (TextView) view.findViewById(R.id.comment_content);
            time = (TextView) view.findViewById(R.id.comment_time);
            replies = (LinearLayout) view.findViewById(R.id.comment_replies);
        }
    }
}
