package nl.ixvodex.util;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Thread safe list of listeners. A listener added twice is told twice; fire may be called while
 * listeners are added or removed.
 */
public class EventListeners<T> {
    private final CopyOnWriteArrayList<EventListener<T>> listeners = new CopyOnWriteArrayList<>();

    public void add(EventListener<T> listener) {
        if (listener == null) throw new IllegalArgumentException("listener == null");
        listeners.add(listener);
    }

    public void remove(EventListener<T> listener) {
        listeners.remove(listener);
    }

    public int size() {
        return listeners.size();
    }

    public void fire(T value) {
        for (EventListener<T> listener : listeners) {
            listener.performed(value);
        }
    }
}
