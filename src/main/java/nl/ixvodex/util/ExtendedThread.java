package nl.ixvodex.util;

/**
 * A worker thread made by an ExecutorThreadFactory; ThreadUtils.isExecutorThread() is true inside
 * it.
 */
public class ExtendedThread extends Thread {
    private final ExecutorThreadFactory factory;

    public ExtendedThread(ExtendedThreadGroup group, Runnable runnable, String name, long stackSize, ExecutorThreadFactory factory) {
        super(group, runnable, name, stackSize);
        this.factory = factory;
    }

    /** (used by UnitTestJavaProcess): the thread has run and ended. */
    public boolean isStopped() {
        return getState() == State.TERMINATED;
    }

    public ExecutorThreadFactory getFactory() {
        return factory;
    }
}
