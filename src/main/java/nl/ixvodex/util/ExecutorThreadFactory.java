package nl.ixvodex.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the daemon worker threads of an executor, all in one thread group, named
 * "name-1", "name-2" and so on. Subclasses can make their own kind of ExtendedThread.
 */
public class ExecutorThreadFactory implements ThreadFactory {
    private final ExtendedThreadGroup threadGroup;
    private final int priority;
    private final String name;
    private final AtomicInteger threadCount = new AtomicInteger(0);

    public ExecutorThreadFactory(ExtendedThreadGroup threadGroup, int priority, String name) {
        this.threadGroup = threadGroup;
        this.priority = priority;
        this.name = name;
    }

    public ExtendedThreadGroup getThreadGroup() {
        return threadGroup;
    }

    protected ExtendedThread newThread(Runnable runnable, String name) {
        return new ExtendedThread(threadGroup, runnable, name, 0L, this);
    }

    @Override
    public Thread newThread(Runnable runnable) {
        ExtendedThread res = newThread(runnable, name + '-' + threadCount.incrementAndGet());
        res.setDaemon(true);
        res.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
        return res;
    }
}
