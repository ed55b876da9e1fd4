package com.bellatro.client.android.jmessage.chat.util;

import android.app.Activity;
import android.content.Intent;

/**
 * 进入聊天界面的导航：外部入口（通知、链接）要打开的聊天页先记为待打开，主界面就绪后再打开
 */
public final class ChatNavigator {

    private static Intent pendingIntent;
    private static boolean opened;

    private ChatNavigator() {
    }

    /** 记下一个待打开的聊天页 */
    public static synchronized void setPending(Intent intent) {
        pendingIntent = intent;
    }

    /** 开屏结束：此后可以打开待打开的聊天页 */
    public static synchronized void start(Activity activity) {
        opened = false;
    }

    /** 主界面已就绪 */
    public static synchronized void open() {
        opened = true;
    }

    /** 主界面已就绪且有待打开的聊天页时打开它并返回 true */
    public static synchronized boolean tryNavigate(Activity activity) {
        if (pendingIntent == null || !opened)
            return false;
        Intent intent = pendingIntent;
        pendingIntent = null;
        activity.startActivity(intent);
        return true;
    }
}
