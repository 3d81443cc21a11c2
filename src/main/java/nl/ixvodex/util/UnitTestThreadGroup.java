package nl.ixvodex.util;

/**
 * Thread group of one unit test, so state that is global in a running program can be kept per
 * test when tests run in parallel.
 */
public class UnitTestThreadGroup extends ThreadGroup {

    public UnitTestThreadGroup(String name) {
        super(name);
    }

    /**
     * The unit test thread group the current thread runs in, directly or through a parent group;
     * null outside unit tests.
     */
    public static UnitTestThreadGroup getCurrent() {
        for (ThreadGroup group = Thread.currentThread().getThreadGroup(); group != null; group = group.getParent()) {
            if (group instanceof UnitTestThreadGroup) return (UnitTestThreadGroup) group;
        }
        return null;
    }
}
