package nl.ixvodex.util;

/**
 * Told when something was performed, with the object it was performed on or for.
 */
public interface Listener<T> {
    Clasz<Listener> clasz = Clasz.get(Listener.class);

    void performed(T argument);
}
