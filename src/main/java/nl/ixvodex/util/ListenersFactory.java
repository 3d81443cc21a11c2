package nl.ixvodex.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the Listeners objects of one owner (a data store, a dispatcher) and keeps them, so a
 * listening object can be removed from all of them at once.
 */
public class ListenersFactory {
    private final List<Listeners<?>> created = new ArrayList<>();

    public synchronized <T> Listeners<T> get() {
        Listeners<T> res = new Listeners<>();
        created.add(res);
        return res;
    }

    public <T> Listeners<T> create() {
        return get();
    }

    /**
     * Removes every listener registered with target (as target or as listener) from all the
     * Listeners this factory created; returns how many were removed.
     */
    public synchronized int removeListeners(Object target) {
        int res = 0;
        for (Listeners<?> listeners : created) res += listeners.remove(target);
        return res;
    }
}
