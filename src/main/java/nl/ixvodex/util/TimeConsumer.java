package nl.ixvodex.util;

/**
 * Something that shows the state at a time, for example a map layer whose shapes are visible
 * during a period; it is told when the time changes.
 */
public interface TimeConsumer {
    void setTime(long time);
}
