/*
 * Keeps a lock-guarded list of ServiceCallback listeners and broadcasts one data object to all of
 * them. Listeners may be added or removed from any thread, and each broadcast works on a snapshot,
 * so listeners run outside the lock.
 */
package com.bellatro.client.android.message;

import com.bellatro.client.android.service.ServiceCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心的监听者列表。收到新消息或消息数变化时，每个监听者的 onFinish 收到对应的数据
 * （消息数变化时为服务端给出的数量对象，本地变化时可以为 null）。
 */
public class MessageCentreCallback {

    private final List<ServiceCallback<?>> listeners = new ArrayList<ServiceCallback<?>>();

    public void addListener(ServiceCallback<?> listener) {
        synchronized (listeners) {
            // Null listeners and listeners already in the list (by equals) are ignored, so
            // registering twice still gives one notification.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(ServiceCallback<?> listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void addCallback(ServiceCallback<?> callback) {
        addListener(callback);
    }

    public void removeCallback(ServiceCallback<?> callback) {
        removeListener(callback);
    }

    /** 把 data 交给每个监听者 */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void notifyMessageCountChanged(Object data) {
        List<ServiceCallback<?>> copy;
        synchronized (listeners) {
            // The snapshot is taken under the lock, so a listener can register or unregister
            // during the loop without a ConcurrentModificationException.
            copy = new ArrayList<ServiceCallback<?>>(listeners);
        }
        for (ServiceCallback listener : copy) {
            try {
                listener.onFinish(data, ServiceCallback.ResponseInfo.CACHE);
            } catch (Exception e) {
                // A listener whose onFinish throws receives that exception in its own onError, and
                // then the loop moves on to the next listener.
                listener.onError(e);
            }
        }
    }
}
