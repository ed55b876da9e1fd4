package com.bellatro.client.android.jmessage.chat.app;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.quadavik.R;

import cn.jpush.im.android.api.JMessageClient;

/**
 * 与一位用户的聊天 (extra_longUid 为对方 uid). 聊天记录与收发都由即时聊天服务完成; 该服务未登录时,
 * 页面只提示聊天暂不可用, 输入框不可用.
 */
public class MessageListActivity extends AbstractBaseActivity {

    private long targetUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.chat_message_list);
        super.onCreate(savedInstanceState);
        targetUid = getIntent().getLongExtra("extra_longUid", -1L);

        final boolean chatSignedIn = JMessageClient.getMyInfo() != null;
        final TextView hintText = (TextView) findViewById(R.id.chat_message_hint);
        hintText.setVisibility(chatSignedIn ? View.GONE : View.VISIBLE);
        findViewById(R.id.chat_message_input).setEnabled(chatSignedIn && targetUid > 0);
        findViewById(R.id.chat_message_send).setEnabled(chatSignedIn && targetUid > 0);

        getNavigationBarHelper().titleText.setText(R.string.lay_layout_message_centre_view);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }
}
