/*
 * onCreate resolves the conversation once through ChatSessionInitializer.conversationWith and sets
 * up the screen around whether the result is null; every later step checks that field. refresh
 * runs on each resume and after each successful send. It marks the conversation read and reloads
 * all its messages into the list the adapter draws. send hands a TextContent message to
 * JMessageClient and handles the result on the UI thread. A tap on a custom-content message opens
 * WebNewsActivity.
 */
package com.bellatro.client.android.jmessage.chat.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.helper.ChatSessionInitializer;
import com.bellatro.client.android.news.WebNewsActivity;
import com.quadavik.R;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.BasicCallback;
import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

/**
 * 与一位用户 (extra_longUid 为对方 uid) 或一个群 (extra_longGroupId) 的聊天, extra_chineseName 为标题 (可无).
 * 显示会话的消息并发送输入的文字 (空的不发), 点转发的资讯打开文章; 聊天服务未登录时只提示聊天暂不可用, 输入框不可用.
 */
public class MessageListActivity extends AbstractBaseActivity {

    /**
     * Null when conversationWith returned none; then the hint shows and the input and send button
     * stay disabled.
     */
    private Conversation conversation;
    private final List<Message> messages = new ArrayList<Message>();
    private MessageAdapter adapter;
    private ListView listView;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.chat_message_list);
        super.onCreate(savedInstanceState);
        // Either extra may be missing, and a missing one reads as -1.
        final long targetUid = getIntent().getLongExtra("extra_longUid", -1L);
        final long groupId = getIntent().getLongExtra("extra_longGroupId", -1L);
        // no chat with oneself
        final String name = getIntent().getStringExtra("extra_chineseName");
        // When the target is the current user, -1 is passed instead of the uid, so
        // conversationWith is never asked for a chat with oneself. The group id and the name pass
        // unchanged.
        conversation = ChatSessionInitializer.conversationWith(targetUid != getCurrentUser().uid ? targetUid : -1L, groupId, name);

        // The hint, the input box and the send button all depend on the same null check, so the
        // screen cannot send when no conversation exists.
        findViewById(R.id.chat_message_hint).setVisibility(conversation == null ? View.VISIBLE : View.GONE);
        input = (EditText) findViewById(R.id.chat_message_input);
        input.setEnabled(conversation != null);
        final View sendButton = findViewById(R.id.chat_message_send);
        sendButton.setEnabled(conversation != null);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        listView = (ListView) findViewById(R.id.chat_message_list);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row click goes to openArticle, which ignores anything but custom content.
                openArticle(messages.get(position));
            }
        });

        // The title comes from the name extra if present, then the conversation's own title, then
        // the message centre title.
        if (StringUtils.isNotEmpty(name))
            getNavigationBarHelper().titleText.setText(name);
        else if (conversation != null)
            getNavigationBarHelper().titleText.setText(conversation.getTitle());
        else
            getNavigationBarHelper().titleText.setText(R.string.lay_layout_message_centre_view);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume picks up messages that arrived while the screen was paused and
        // marks them read.
        refresh();
    }

    /** 重新读取会话的消息, 并记为已读 */
    private void refresh() {
        if (conversation == null)
            return;
        // The count is reset before reloading, so opening the chat clears its badge in
        // ChatListActivity.
        conversation.resetUnreadCount();
        messages.clear();
        messages.addAll(conversation.getAllMessage());
        adapter.notifyDataSetChanged();
        // Scrolls to the newest message at the bottom.
        listView.setSelection(messages.size() - 1);
    }

    /** 发送输入的文字; 只有空白时不发 */
    private void send() {
        final String text = input.getText().toString();
        // Text that is only whitespace is refused, but other text is sent untrimmed: "  hi " goes
        // out as typed.
        if (conversation == null || text.trim().length() == 0)
            return;
        final Message message = conversation.createSendMessage(new TextContent(text));
        message.setOnSendCompleteCallback(new BasicCallback() {
            @Override
            public void gotResult(final int responseCode, String responseMessage) {
                // The send result is handled through runOnUiThread because it updates views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Response code 0 means success: the box is cleared and the list reloaded
                        // so the sent message appears. On any other code the text stays in the box
                        // and a toast says chat is unavailable.
                        if (responseCode == 0) {
                            input.setText("");
                            refresh();
                        } else {
                            getActivityHelper().showToast(R.string.core_text_chat_unavailable);
                        }
                    }
                });
            }
        });
        JMessageClient.sendMessage(message);
    }

    /** 转发的资讯: 以卡片带的 newsId, industryId, siteId, plateId 打开文章 */
    private void openArticle(Message message) {
        // Plain text and other content types do nothing when tapped.
        if (message.getContentType() != ContentType.custom)
            return;
        final CustomContent card = (CustomContent) message.getContent();
        final Intent intent = new Intent(this, WebNewsActivity.class);
        // Each id is read from a string field of the card, with -1 as the default passed to
        // NumberUtils.getInt.
        intent.putExtra(WebNewsActivity.EXTRA_NEWS_ID, NumberUtils.getInt(card.getStringValue("newsId"), -1));
        intent.putExtra(WebNewsActivity.EXTRA_INDUSTRY_ID, NumberUtils.getInt(card.getStringValue("industryId"), -1));
        intent.putExtra(WebNewsActivity.EXTRA_SITE_ID, NumberUtils.getInt(card.getStringValue("siteId"), -1));
        intent.putExtra(WebNewsActivity.EXTRA_PLATE_ID, NumberUtils.getInt(card.getStringValue("plateId"), -1));
        startActivity(intent);
    }

    private final class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_chat_message, parent, false);
            }
            final Message message = messages.get(position);
            // Sent messages align to the end with the sent colour; received ones align to the
            // start with the received colour.
            final boolean sent = message.getDirect() == MessageDirect.send;
            ((LinearLayout) convertView).setGravity(sent ? Gravity.END : Gravity.START);
            // The sender line shows the nickname, or the user name when the nickname is empty.
            final UserInfo from = message.getFromUser();
            ((TextView) convertView.findViewById(R.id.chat_message_from)).setText(
                    StringUtils.isNotEmpty(from.getNickname()) ? from.getNickname() : from.getUserName());
            final TextView text = (TextView) convertView.findViewById(R.id.chat_message_text);
            text.setText(ChatSessionInitializer.messageText(MessageListActivity.this, message));
            text.setBackgroundResource(sent ? R.color.chat_message_sent : R.color.chat_message_received);
            return convertView;
        }
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }
}
