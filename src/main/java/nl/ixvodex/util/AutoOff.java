package nl.ixvodex.util;

/**
 * A switch that is on while a try-with-resources block holds it:
 * <pre>try (AutoOff off = disableEvents.set()) { ... }</pre>
 * Nested sets are counted; the switch is off again when the outermost block closes. Meant for one
 * thread (the event dispatch thread).
 */
public final class AutoOff implements AutoCloseable {
    private int count = 0;

    public AutoOff set() {
        count++;
        return this;
    }

    public boolean isSet() {
        return count > 0;
    }

    @Override
    public void close() {
        if (count == 0) throw new IllegalStateException("close without set");
        count--;
    }
}
