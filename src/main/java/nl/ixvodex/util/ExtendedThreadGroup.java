package nl.ixvodex.util;

/**
 * Thread group of the threads of one ExecutorThreadFactory.
 */
public class ExtendedThreadGroup extends ThreadGroup {
    public ExtendedThreadGroup(String name) {
        super(name);
    }
}
