package com.bellatro.client.android.jmessage.chat.controller;

import com.bellatro.client.android.event.MessageCountEvent;

import cn.jpush.im.android.eventbus.EventBus;

/**
 * 聊天界面的控制
 */
public final class ChatController {

    private ChatController() {
    }

    /** 通知聊天与消息界面重新读取消息数并刷新（如充值消息条数之后） */
    public static void refresh() {
        EventBus.getDefault().post(new MessageCountEvent());
    }
}
