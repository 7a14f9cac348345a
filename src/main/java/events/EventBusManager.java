/*
 * Wraps the library's default EventBus behind one shared instance, so every caller registers,
 * unregisters and posts on the same bus. The wrapper holds no state of its own.
 */
package events;

import org.greenrobot.eventbus.EventBus;

/**
 * The event bus between the anti-interference fragments.
 */
public class EventBusManager {
    private static final EventBusManager INSTANCE = new EventBusManager();

    public static EventBusManager getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public boolean isRegistered(Object subscriber) {
        return EventBus.getDefault().isRegistered(subscriber);
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }

    /** Posts the state as an Integer event. */
    public void updateState(int state) {
        // Subscribers get it through a method whose event parameter is Integer.
        post(Integer.valueOf(state));
    }
}
