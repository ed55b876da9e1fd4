/*
 * Shows seven fixed entries followed by the chat conversations. TITLES and SCREENS are parallel
 * arrays by position, unreadCountOf maps the same positions to MessageCentre counts, and
 * conversations is indexed from position minus seven. onResume reloads the conversations from
 * JMessageClient, and onEventMainThread redraws the rows on a MessageCountEvent. A tap starts the
 * matching screen or opens MessageListActivity for the conversation.
 */
package com.bellatro.client.android.jmessage.chat.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.event.MessageCountEvent;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.jmessage.chat.helper.ChatSessionInitializer;
import com.bellatro.client.android.message.MessageCentre;
import com.quadavik.CardExchangeReqeustMessageListActivity;
import com.quadavik.R;
import com.quadavik.SysNotifyMessageListActivity;
import com.quadavik.app.msg.CommentPraiseSpreadListActivity;
import com.quadavik.app.msg.purchase.NewBidMessageListActivity;
import com.quadavik.app.msg.purchase.PurchaseDemandMessageListActivity;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;

/**
 * 消息中心: 各类消息的入口 (系统消息, 名片交换请求, 评论赞与转发, 新报价, 采购需求, 订单消息, 新闻头条),
 * 每项显示未读数; 其后是有消息的即时聊天会话 (最新的在前), 每个显示对方 (或群), 最后一条消息与未读数, 点击进入聊天.
 */
public class ChatListActivity extends AbstractBaseActivity {

    /**
     * TITLES must keep the same length and order as SCREENS and as the cases of unreadCountOf.
     * getCount and getView offset by TITLES.length, while getItem and the click listener offset by
     * SCREENS.length.
     */
    private static final int[] TITLES = {
            R.string.text_system_message,
            R.string.text_card_exchange_request,
            R.string.text_comment_praise_spread,
            R.string.text_new_bid,
            R.string.text_purchase_demand,
            R.string.jmessage_chat_text_order_message,
            R.string.jmessage_chat_text_news_headlist };

    private static final Class<?>[] SCREENS = {
            SysNotifyMessageListActivity.class,
            CardExchangeReqeustMessageListActivity.class,
            CommentPraiseSpreadListActivity.class,
            NewBidMessageListActivity.class,
            PurchaseDemandMessageListActivity.class,
            OrderMessageListActivity.class,
            SqtNewsMessageListActivity.class };

    private EntryAdapter adapter;
    private final List<Conversation> conversations = new ArrayList<Conversation>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.chat_list);
        super.onCreate(savedInstanceState);
        final ListView listView = (ListView) findViewById(R.id.chat_entry_list);
        adapter = new EntryAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: with seven fixed entries, position 9 opens conversations.get(2).
                if (position < SCREENS.length) {
                    startActivity(new Intent(getMainActivity(), SCREENS[position]));
                    return;
                }
                final Conversation conversation = conversations.get(position - SCREENS.length);
                final Intent intent = new Intent(getMainActivity(), MessageListActivity.class);
                // Group conversations pass their target id as extra_longGroupId and single chats
                // as extra_longUid. The target id must parse as a long, or the tap throws
                // NumberFormatException.
                intent.putExtra(conversation.getType() == ConversationType.group ? "extra_longGroupId" : "extra_longUid",
                        Long.parseLong(conversation.getTargetId()));
                // The conversation title becomes the header of MessageListActivity.
                intent.putExtra("extra_chineseName", conversation.getTitle());
                startActivity(intent);
            }
        });

        getNavigationBarHelper().titleText.setText(R.string.lay_layout_message_centre_view);
        getNavigationBarHelper().showBackButton();
        // INVISIBLE hides the button but keeps the space it takes.
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is rebuilt on every resume, so conversations started or read elsewhere show up;
        // conversations without a latest message are left out.
        conversations.clear();
        for (Conversation conversation : JMessageClient.getConversationList()) {
            if (conversation.getLatestMessage() != null)
                conversations.add(conversation);
        }
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(MessageCountEvent event) {
        if (event != null) {
            // Only the badges change, so redrawing the existing rows is enough; the conversation
            // list is not reloaded here.
            adapter.notifyDataSetChanged();
        }
    }

    /** 第 position 项的未读数. */
    final int unreadCountOf(int position) {
        final MessageCentre centre = getMessageCentre();
        // Positions 0 to 5 follow the order of TITLES. Position 6, and any other value, falls to
        // the news headline count.
        switch (position) {
        case 0:
            return centre.getNewSystemMessageCount();
        case 1:
            return centre.getCardExchangeRequestCount();
        case 2:
            return centre.getNewPraiseCommentCount();
        case 3:
            return centre.getBidCount();
        case 4:
            return centre.getPurchaseMessageCount();
        case 5:
            return centre.getOrderMessageCount();
        default:
            return centre.getSqtNewsMessageCount();
        }
    }

    private final class EntryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The fixed entries always come first, so conversation rows start at index
            // TITLES.length.
            return TITLES.length + conversations.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the screen class for a fixed entry and the Conversation for the rows after
            // it.
            return position < SCREENS.length ? SCREENS[position] : conversations.get(position - SCREENS.length);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so both branches below set the preview visibility, and the badge
            // is set for every row.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_chat_entry, parent, false);
            }
            final TextView titleText = (TextView) convertView.findViewById(R.id.chat_entry_title);
            final TextView lastText = (TextView) convertView.findViewById(R.id.chat_entry_text);
            final int count;
            if (position < TITLES.length) {
                titleText.setText(TITLES[position]);
                // Fixed entries have no preview line. Hiding it matters because a recycled
                // conversation row may have shown one.
                lastText.setVisibility(View.GONE);
                count = unreadCountOf(position);
            } else {
                final Conversation conversation = conversations.get(position - TITLES.length);
                titleText.setText(conversation.getTitle());
                lastText.setText(ChatSessionInitializer.messageText(ChatListActivity.this, conversation.getLatestMessage()));
                lastText.setVisibility(View.VISIBLE);
                count = conversation.getUnReadMsgCnt();
            }
            final TextView countText = (TextView) convertView.findViewById(R.id.chat_entry_count);
            countText.setText(DialogClickListeners.formatUnreadCount(count));
            // A count of zero or less hides the badge; its text is still set first through
            // DialogClickListeners.formatUnreadCount.
            countText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }
}
