/*
 * Holds message counts and pending notification targets in static fields that any screen can read
 * or write. The service itself does no work and cannot be bound, so the fields last as long as the
 * process, not the service.
 */
package com.quadavik;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 消息中心服务：登录后由主页启动，保存各类消息数供各页面显示角标
 */
public class MessageCentreService extends Service {

    /** 好友动态数 */
    public static int jtdyMessageCount;
    /** 系统消息数 */
    public static int systemMessageCount;
    /** 未读系统消息数 */
    public static int unreadSystemMessageCount;
    /** 聊天消息数 */
    public static int chatMessageCount;
    /** 合计 */
    public static int totalMessageCount;

    /** 通知栏点进来时待打开的消息类型，-1 为无 */
    public static int pendingMessageType = -1;
    /** 通知栏点进来时待打开的动态通知类型，-1 为无 */
    public static int pendingNotifyType = -1;
    /** 推送状态，-1 为已处理 */
    public static int pushState;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }
}
