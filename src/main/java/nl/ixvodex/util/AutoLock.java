package nl.ixvodex.util;

import nl.ixvodex.util.function.Runnable;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

/**
 * A purely convenience wrapper for ReentrantLock which encourages 'AutoCloseable' usage.
 */
public class AutoLock implements AutoCloseable {

    /**
     * Empty lock; operations have no effect.
     */
    public static final AutoLock NONE = new AutoLock();

    private static final class OwnerReentrantLock extends ReentrantLock {
        // made public
        @Override
        public Thread getOwner() {
            return super.getOwner();
        }

        private OwnerReentrantLock(final boolean fair) {
            super(fair);
        }
    }

    private final Lock lock;
    /**
     * Counts holds across all threads, including reentrant ones, so isLocked works even for a
     * supplied Lock.
     */
    private final AtomicInteger holdCount = new AtomicInteger();

    public AutoLock() {
        this(false);
    }

    public AutoLock(final boolean fair) {
        this.lock = new OwnerReentrantLock(fair);
    }

    public AutoLock(final Lock lock) {
        this.lock = lock;
    }

    /**
     * name only tells the lock apart when debugging (a thread dump shows the owner class).
     */
    public AutoLock(final String name) {
        this(false);
    }

    public AutoLock(final String name, final boolean fair) {
        this(fair);
    }

    // (used by runs.WarmStatesIndex): a named wrapper of a given lock, e.g. one side of a ReadWriteLock
    public AutoLock(final String name, final Lock lock) {
        this(lock);
    }

    public <E extends Throwable> void lockInterruptibly(final Runnable<E> runnable) throws E {
        // try-with-resources releases the lock even when the runnable throws.
        try (final AutoLock lock = lockInterruptibly()) {
            runnable.run();
        }
    }

    public <E extends Throwable> void lock(final Runnable<E> runnable) throws E {
        try (final AutoLock lock = lock()) {
            runnable.run();
        }
    }

    public AutoLock lockInterruptibly() {
        // NONE never locks, and close and manuallyUnlock skip it too, so lock and unlock calls
        // stay balanced.
        if (this == NONE)
            return this;

        // Try without blocking first so that uncontended acquisitions skip the timing and add
        // nothing to the recorded lock acquire time.
        if (lock.tryLock()) {
            holdCount.incrementAndGet();
            return this;
        }

        final long start = System.nanoTime();
        try {
            lock.lockInterruptibly();
            holdCount.incrementAndGet();
            return this;
        } catch (final InterruptedException e) {
            // Interruption is thrown in place of the checked InterruptedException so callers need
            // no throws clause.
            throw new Interruption();
        }
        finally {
            ThreadUtils.incrementLockAcquireTime(System.nanoTime() - start);
        }
    }

    public AutoLock lock() {
        if (this == NONE)
            return this;

        final long start = System.nanoTime();
        try {
            lock.lock();
            holdCount.incrementAndGet();
            return this;
        } finally {
            ThreadUtils.incrementLockAcquireTime(System.nanoTime() - start);
        }
    }

    public AutoLock tryLock() {
        if (this == NONE)
            return this;

        // Returns null when the lock is busy; try-with-resources skips close on a null resource.
        if (!lock.tryLock())
            return null;

        holdCount.incrementAndGet();
        return this;
    }

    public AutoLock tryLock(final Timeout timeout) {
        return tryLock(timeout.getRemainingMillis());
    }

    public AutoLock tryLock(final long milliseconds) {
        if (this == NONE)
            return this;

        if (lock.tryLock()) {
            holdCount.incrementAndGet();
            return this;
        }

        final long start = System.nanoTime();
        try {
            if (!lock.tryLock(milliseconds, MILLISECONDS))
                return null;

            holdCount.incrementAndGet();
            return this;
        } catch (final InterruptedException e) {
            throw new Interruption();
        }
        finally {
            ThreadUtils.incrementLockAcquireTime(System.nanoTime() - start);
        }
    }

    /**
     * Exposure of {@link java.util.concurrent.locks.ReentrantLock#getOwner()} method. Returns the thread that currently
     * owns this lock, or null if not owned. When this method is called by a thread that is not the owner, the return
     * value reflects a best-effort approximation of current lock status. For example, the owner may be momentarily null
     * even if there are threads trying to acquire the lock but have not yet done so.
     *
     * @return the owner, or null if not owned
     */
    public Thread getOwner() {
        // Only valid for locks created by the no-arg or boolean constructors; any other Lock gives
        // a ClassCastException.
        return ((OwnerReentrantLock) lock).getOwner();
    }

    public boolean isHeldByCurrentThread() {
        return ((OwnerReentrantLock) lock).isHeldByCurrentThread();
    }

    public boolean isLocked() {
        return holdCount.get() > 0;
    }

    @Override
    public void close() {
        if (this == NONE)
            return;

        // Unlock before decrementing, so a failed unlock leaves the count unchanged.
        lock.unlock();
        holdCount.decrementAndGet();
    }

    public void manuallyUnlock() {
        if (this == NONE)
            return;

        lock.unlock();
        final int holdCount = this.holdCount.decrementAndGet();
        assert holdCount >= 0;
    }
}
