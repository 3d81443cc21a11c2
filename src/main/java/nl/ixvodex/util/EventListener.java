package nl.ixvodex.util;

/**
 * Listener that is told about an event that carries one value, for example the task runs that
 * just completed.
 */
public interface EventListener<T> extends java.util.EventListener {
    void performed(T value);
}
