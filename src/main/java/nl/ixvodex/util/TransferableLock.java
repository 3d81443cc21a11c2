package nl.ixvodex.util;

import java.util.concurrent.TimeUnit;

/**
 * A lock that is not reentrant and whose ownership can be handed to another thread, so a lock
 * taken by one thread can be released by another (after transferOwnerThread).
 */
public final class TransferableLock {
    private Thread owner = null;

    public synchronized boolean tryLock() {
        if (owner != null) return false;
        owner = Thread.currentThread();
        return true;
    }

    public synchronized boolean tryLock(long timeout, TimeUnit unit) throws InterruptedException {
        final long deadline = System.nanoTime() + unit.toNanos(timeout);
        while (owner != null) {
            final long waitNanos = deadline - System.nanoTime();
            if (waitNanos <= 0) return false;
            TimeUnit.NANOSECONDS.timedWait(this, waitNanos);
        }
        owner = Thread.currentThread();
        return true;
    }

    /**
     * Only the owner may unlock.
     */
    public synchronized void unlock() {
        if (owner != Thread.currentThread()) throw new IllegalMonitorStateException("Lock owned by " + owner);
        owner = null;
        notifyAll();
    }

    /**
     * Makes thread the owner of the held lock.
     */
    public synchronized void transferOwnerThread(Thread thread) {
        if (owner == null) throw new IllegalMonitorStateException("Lock not held");
        owner = thread;
    }

    /**
     * The owning thread, null when the lock is free.
     */
    public synchronized Thread getOwner() {
        return owner;
    }
}
