package com.bellatro.client.android.jmessage.chat.helper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.bellatro.android.util.NumberUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.jmessage.chat.app.MessageListActivity;
import com.quadavik.R;

/**
 * 页面的聊天助手：聊天入口的点击监听，打开与对方的聊天页
 */
public class JMessageChatActivityHelper {

    public final AbstractBaseActivity activity;
    public final Activity mainActivity;
    public final DialogClickListeners activityHelper;

    /** 是否已为进入聊天做好准备 */
    private boolean prepared;

    /** 聊天入口：对方 uid 取自控件的 tag_user_uid，名字取自 tag_uname */
    public final DialogClickListeners.Action chatClickListener;
    public final DialogClickListeners.Action chatActionListener;
    public final DialogClickListeners.Action chatCallback;
    public final DialogClickListeners.Action sendMessageClickListener;
    public final DialogClickListeners.Action startChatClickListener;

    /** 本助手（供适配器回调） */
    public final JMessageChatActivityHelper chatHost = this;

    public JMessageChatActivityHelper(AbstractBaseActivity activity, Activity mainActivity,
            DialogClickListeners activityHelper) {
        this.activity = activity;
        this.mainActivity = mainActivity == null ? activity : mainActivity;
        this.activityHelper = activityHelper;
        chatClickListener = activityHelper.new Action() {
            @Override
            public void onClick(View v) {
                if (v == null)
                    return;
                final Object name = v.getTag(R.id.tag_uname);
                startChat(NumberUtils.getLong(v.getTag(R.id.tag_user_uid), -1L), name == null ? null : name.toString());
            }
        };
        chatActionListener = chatClickListener;
        chatCallback = chatClickListener;
        sendMessageClickListener = chatClickListener;
        startChatClickListener = chatClickListener;
    }

    /** 登录用户进入页面时调用，以该用户登录聊天（force 为 true 时重新准备） */
    public void prepareChat(boolean force) {
        if (prepared && !force)
            return;
        prepared = activity.getCurrentUser().isLoggedIn();
        if (prepared)
            ChatSessionInitializer.signIn(activity.getCurrentUser());
    }

    /** 打开与某用户（name 为其名字，可为 null）的聊天页；聊天服务未登录时提示 */
    public void startChat(long uid, String name) {
        if (uid <= 0 || uid == activity.getCurrentUser().uid)
            return;
        if (!ChatSessionInitializer.isChatAvailable()) {
            activityHelper.showToast(R.string.core_text_chat_unavailable);
            return;
        }
        final Intent intent = new Intent(mainActivity, MessageListActivity.class);
        intent.putExtra("extra_longUid", uid);
        if (name != null)
            intent.putExtra("extra_chineseName", name);
        activity.startActivity(intent);
    }
}
