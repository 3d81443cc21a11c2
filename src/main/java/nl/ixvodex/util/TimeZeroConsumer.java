package nl.ixvodex.util;

/**
 * Implemented by classes that receive the time zero of the run they work for.
 */
public interface TimeZeroConsumer {
    void setTimeZero(long timeZero);
}
