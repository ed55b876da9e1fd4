// Stand-in for the chat SDK's cn.jpush.im.android.eventbus.EventBus: hands every call on to greenrobot EventBus 2.4.0 (same onEvent* conventions).
package cn.jpush.im.android.eventbus;

/**
 * The process-wide event bus. Subscribers declare public onEvent, onEventMainThread,
 * onEventBackgroundThread or onEventAsync methods taking one event argument.
 */
public final class EventBus {

    private static final EventBus DEFAULT = new EventBus(de.greenrobot.event.EventBus.getDefault());

    private final de.greenrobot.event.EventBus bus;

    private EventBus(de.greenrobot.event.EventBus bus) {
        this.bus = bus;
    }

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }
}
