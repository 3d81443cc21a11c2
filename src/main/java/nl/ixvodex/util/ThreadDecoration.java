package nl.ixvodex.util;

/**
 * What ThreadUtils.registerThread hands back: closing it (try-with-resources in the callers) ends the
 * registration of the thread. Closing throws nothing.
 */
public interface ThreadDecoration extends AutoCloseable {
    @Override
    void close();
}
