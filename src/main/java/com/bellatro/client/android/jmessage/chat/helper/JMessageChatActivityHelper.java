package com.bellatro.client.android.jmessage.chat.helper;

import android.app.Activity;
import android.view.View;

import com.bellatro.android.util.NumberUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.quadavik.R;

/**
 * 页面的聊天助手：聊天入口的点击监听。即时聊天服务在此环境中处于未登录状态，点击时提示聊天暂不可用
 */
public class JMessageChatActivityHelper {

    public final AbstractBaseActivity activity;
    public final Activity mainActivity;
    public final DialogClickListeners activityHelper;

    /** 是否已为进入聊天做好准备 */
    private boolean prepared;

    /** 聊天入口：对方 uid 取自控件的 tag_user_uid 或列表项的 uid 字段 */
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
                startChat(v == null ? -1L : NumberUtils.getLong(v.getTag(R.id.tag_user_uid), -1L));
            }
        };
        chatActionListener = chatClickListener;
        chatCallback = chatClickListener;
        sendMessageClickListener = chatClickListener;
        startChatClickListener = chatClickListener;
    }

    /** 登录用户进入页面时调用，为聊天做准备（force 为 true 时重新准备） */
    public void prepareChat(boolean force) {
        if (prepared && !force)
            return;
        prepared = activity.getCurrentUser().isLoggedIn();
    }

    /** 与某用户聊天；聊天服务未登录时提示 */
    public void startChat(long uid) {
        if (uid > 0 && uid == activity.getCurrentUser().uid)
            return;
        activityHelper.showToast(R.string.core_text_chat_unavailable);
    }
}
