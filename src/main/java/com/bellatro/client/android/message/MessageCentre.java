package com.bellatro.client.android.message;

import android.app.NotificationManager;
import android.content.Context;

import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServerConfig;
import com.bellatro.client.android.service.ServiceCallback;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 当前用户的消息中心：各类未读/新消息的数量。
 * 数量由服务端的 requestMessageCount 应答给出（Result 中的键即下面各 getXxx 去掉 get、首字母小写，
 * 如 newSystemMessageCount；按对象计的键为 "group:ID"、"bid:ID"、"bargain:ID"），
 * 本地在用户看过之后用 setXxx 清零。数量变化时通知 {@link MessageCentreCallback} 的监听者。
 */
public class MessageCentre {

    private final Context context;
    private final Map<String, Integer> counts = new HashMap<String, Integer>();
    private final MessageCentreCallback callback = new MessageCentreCallback();
    private final MessageConnection connection = new MessageConnection();

    public MessageCentre(Context context) {
        this.context = context;
    }

    public MessageCentreCallback getCallback() {
        return callback;
    }

    public MessageConnection getMessageConnection() {
        return connection;
    }

    /**
     * 与服务端的消息连接：connect() 取一次消息数，成功后视为已连接
     */
    public final class MessageConnection {
        private volatile boolean connected;

        public boolean isConnected() {
            return connected;
        }

        public void connect() {
            ServerConfig service = ServerConfig.getInstance(context);
            service.requestMessageCount(new JsonCallback<JSONObject>() {
                @Override
                public void onFinish(JSONObject result, ResponseInfo info) throws Exception {
                    if (info.isSuccess) {
                        connected = true;
                        applyCounts(result.optJSONObject("Result"));
                    }
                }

                @Override
                public void onError(Exception e) {
                    connected = false;
                }
            });
        }

        public void disconnect() {
            connected = false;
        }
    }

    /** 用服务端给出的数量替换本地的，并通知监听者 */
    public void applyCounts(JSONObject result) {
        if (result == null) {
            return;
        }
        synchronized (counts) {
            Iterator<String> keys = result.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                Object v = result.opt(k);
                if (v instanceof Number) {
                    counts.put(k, ((Number) v).intValue());
                }
            }
        }
        callback.notifyMessageCountChanged(result);
    }

    int count(String key) {
        synchronized (counts) {
            Integer n = counts.get(key);
            return n != null ? n : 0;
        }
    }

    void setCount(String key, int count) {
        synchronized (counts) {
            counts.put(key, Math.max(0, count));
        }
    }

    // ---------------------------------------------------------------- 按对象的数量

    public int getGroupMessageNumber(long groupId) {
        return count("group:" + groupId);
    }

    public int getGroupUnreadCount(long groupId) {
        return count("group:" + groupId);
    }

    public void setGroupMessageNumber(long groupId, int count) {
        setCount("group:" + groupId, count);
    }

    public void setNewBidCount(long purchaseId, int count) {
        setCount("bid:" + purchaseId, count);
    }

    public void setBargainUnreadCount(long bargainId, int count) {
        setCount("bargain:" + bargainId, count);
    }

    /** 清除某条竞价的通知栏提示，并把它的数量设为 count */
    public void clearNotification(long bidId, int count) {
        setCount("bid:" + bidId, count);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel((int) bidId);
        }
    }

    public void clearNewBidMessageCount() {
        setCount("bidCount", 0);
        setCount("newBidMessageCount", 0);
    }

    public void reduceCardExchangeRequestCount(int count) {
        setCount("cardExchangeRequestCount", count("cardExchangeRequestCount") - count);
    }

    public int getCardExchangeRequestCount() {
        return count("cardExchangeRequestCount");
    }

    public void resetUnreadCount(int count) {
        setCount("unreadCount", count);
    }

    public void setRedPointState(int state) {
        setCount("redPointCount", state);
    }

    // ---------------------------------------------------------------- 各类数量

    public int getBargainUnreadCount() {
        return count("bargainUnreadCount");
    }

    public int getBidCount() {
        return count("bidCount");
    }

    public int getCommentNoticeCount() {
        return count("commentNoticeCount");
    }

    public int getGroupApplyCount() {
        return count("groupApplyCount");
    }

    public int getMessageCount() {
        return count("messageCount");
    }

    public int getNewChatMessageCount() {
        return count("newChatMessageCount");
    }

    public int getNewGroupChatMessageCount() {
        return count("newGroupChatMessageCount");
    }

    public int getNewCommentCount() {
        return count("newCommentCount");
    }

    public int getNewJMessageChatMessageCount() {
        return count("newJMessageChatMessageCount");
    }

    public int getNewJtdyMessageCount() {
        return count("newJtdyMessageCount");
    }

    public int getNewNoticeCount() {
        return count("newNoticeCount");
    }

    public int getNewPraiseCount() {
        return count("newPraiseCount");
    }

    public int getNewPraiseCommentCount() {
        return count("newPraiseCommentCount");
    }

    public int getNewSystemMessageCount() {
        return count("newSystemMessageCount");
    }

    public int getNoticeCount() {
        return count("noticeCount");
    }

    public int getOrderMessageCount() {
        return count("orderMessageCount");
    }

    public int getPendingNoticeCount() {
        return count("pendingNoticeCount");
    }

    public int getPraiseNoticeCount() {
        return count("praiseNoticeCount");
    }

    public int getPurchaseCount() {
        return count("purchaseCount");
    }

    public int getPurchaseMessageCount() {
        return count("purchaseMessageCount");
    }

    public int getRecommendCount() {
        return count("recommendCount");
    }

    public int getRedPointCount() {
        return count("redPointCount");
    }

    public int getSqtNewsMessageCount() {
        return count("sqtNewsMessageCount");
    }

    public int getUnreadAtCount() {
        return count("unreadAtCount");
    }

    public int getUnreadCommentCount() {
        return count("unreadCommentCount");
    }

    public int getUnreadCount() {
        return count("unreadCount");
    }

    public int getUnreadInviteCount() {
        return count("unreadInviteCount");
    }

    public int getUnreadLikeCount() {
        return count("unreadLikeCount");
    }

    public int getUnreadMessageCount() {
        return count("unreadMessageCount");
    }

    public int getUnreadNewsCount() {
        return count("unreadNewsCount");
    }

    public int getUnreadNoticeCount() {
        return count("unreadNoticeCount");
    }

    public int getUnreadOrderCount() {
        return count("unreadOrderCount");
    }

    public int getUnreadTotal() {
        return count("unreadTotal");
    }

    public int getUnreadVisitCount() {
        return count("unreadVisitCount");
    }

    public void setBidPriceCount(int count) {
        setCount("bidPriceCount", count);
    }

    public void setCardExchangeRequestCount(int count) {
        setCount("cardExchangeRequestCount", count);
    }

    public void setCommentCount(int count) {
        setCount("commentCount", count);
    }

    public void setMessageCount(int count) {
        setCount("messageCount", count);
    }

    public void setNewCommentCount(int count) {
        setCount("newCommentCount", count);
    }

    public void setNewPraiseCommentCount(int count) {
        setCount("newPraiseCommentCount", count);
    }

    public void setNewPraiseCount(int count) {
        setCount("newPraiseCount", count);
    }

    public void setNewPurchaseCount(int count) {
        setCount("purchaseCount", count);
    }

    public void setPraiseCount(int count) {
        setCount("praiseCount", count);
    }

    public void setPurchaseDemandMessageCount(int count) {
        setCount("purchaseDemandMessageCount", count);
    }

    public void setSpreadCount(int count) {
        setCount("spreadCount", count);
    }

    public void setSqtNewsMessageCount(int count) {
        setCount("sqtNewsMessageCount", count);
    }

    public void setSysNotifyMessageCount(int count) {
        setCount("sysNotifyMessageCount", count);
    }

    public void setUnreadMessageCount(int count) {
        setCount("unreadMessageCount", count);
    }

    public void setUnreadNoticeCount(int count) {
        setCount("unreadNoticeCount", count);
    }
}
