package nl.ixvodex.util;

/**
 * Runs a task at most once per interval, from the calls that happen to come along: runIfDue runs
 * the task when the interval has passed since the last run (and, the first time, when the first
 * delay has passed since the scheduler was made). When several threads call at the same time,
 * only one of them runs the task.
 */
public final class Scheduler {
    private final long intervalMillis;
    private long nextTime;

    /**
     * The first run is due one interval after this scheduler is made.
     */
    public Scheduler(long intervalMillis) {
        this(intervalMillis, intervalMillis);
    }

    /**
     * The first run is due firstDelayMillis after this scheduler is made, e.g. 0 for at once.
     */
    public Scheduler(long intervalMillis, long firstDelayMillis) {
        if (intervalMillis < 0) throw new IllegalArgumentException("intervalMillis < 0");
        this.intervalMillis = intervalMillis;
        this.nextTime = System.currentTimeMillis() + firstDelayMillis;
    }

    /**
     * Runs the task when it is due. Returns whether it ran.
     */
    public <E extends Throwable> boolean runIfDue(nl.ixvodex.util.function.Runnable<E> task) throws E {
        synchronized (this) {
            long now = System.currentTimeMillis();
            if (now < nextTime) return false;
            nextTime = now + intervalMillis;
        }
        task.run();
        return true;
    }

    /**
     * Runs the task now, due or not; the next run is due one interval later.
     */
    public <E extends Throwable> void runAnyhow(nl.ixvodex.util.function.Runnable<E> task) throws E {
        synchronized (this) {
            nextTime = System.currentTimeMillis() + intervalMillis;
        }
        task.run();
    }

    /**
     * The next run is due one interval from now.
     */
    public synchronized void reset() {
        nextTime = System.currentTimeMillis() + intervalMillis;
    }

    public synchronized boolean isDue() {
        return System.currentTimeMillis() >= nextTime;
    }
}
