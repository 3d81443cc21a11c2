/*
 * Wraps blocking JDK calls such as sleep, join, wait, queue put and take, future get, semaphore
 * acquire and process wait, so that an InterruptedException becomes the unchecked Interruption. It
 * also gives polling helpers for cooperative interrupt checks. invokeInNewThreadAndWait runs a
 * callable in a fresh thread while the caller joins it in one-second steps and hands the elapsed
 * time to a policy. stop interrupts threads, disconnects their registered HTTP connections, raises
 * their priority and joins them within one time budget; as a last resort it calls Thread.stop and
 * logs the stack it captured first. Static state shared by all callers includes weak maps of
 * registered threads and of HTTP connections per thread, a global lock-acquire counter and
 * per-thread caches.
 */
package nl.ixvodex.util;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Field;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

import nl.ixvodex.util.function.BooleanSupplier;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import sun.misc.Unsafe;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

public final class ThreadUtils {
    /**
     * Per-thread divisor for the lock acquire time this thread reports. While it is unset,
     * incrementLockAcquireTime ignores the thread's reports, but getCurrentThreadTimeFactor reads
     * it as 1.
     */
    private static final ThreadLocal<Integer> TIME_FACTOR_PER_THREAD = new ThreadLocal<>();
    /**
     * One sum shared by all threads; it is only reset by resetLockAcquireTime.
     */
    private static final AtomicLong ACQUIRE_NANOS = new AtomicLong();
    private static final Logger log = LogManager.getLogger();
    /**
     * The static block starts and joins this thread, so after class loading it has normally
     * terminated. An InterruptedException during that join is ignored and initialization goes on.
     */
    public static final ExtendedThread DEAD_THREAD = new ExtendedThread(null, null, "dead", 0, null);
    /**
     * Set once in the static block. getRunnable uses it to read Thread's private target field.
     */
    private static final Unsafe UNSAFE;

    static {
        // A thread that has already finished running
        DEAD_THREAD.start();
        try {
            DEAD_THREAD.join();
        } catch (InterruptedException e) {
        }
        try {
            // theUnsafe is the private static singleton field of sun.misc.Unsafe. setAccessible is
            // needed because the field is private, and get(null) works because the field is
            // static.
            Field unsafeField = Unsafe.class.getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            UNSAFE = (Unsafe) unsafeField.get(null);
        } catch (Throwable e) {
            // Because an Error from a static initializer fails class initialization, any failure
            // here makes every later use of ThreadUtils fail with NoClassDefFoundError.
            throw new Error(e);
        }
    }

    /**
     * One below Thread.NORM_PRIORITY (5). invokeInNewThreadAndWait gives it to its worker threads.
     */
    public static final int BACKGROUND_PRIORITY = 4;
    /**
     * Caches per thread the answer of EventQueue.isDispatchThread, so AWT is asked at most once
     * per thread when the call succeeds.
     */
    private static final ThreadLocal<Boolean> EVENT_DISPATCH_THREAD = new ThreadLocal<>();

    // A lock that never blocks
    public static final Lock NO_LOCK = new Lock() {
        @Override
        public void lock() {
        }

        @Override
        public void lockInterruptibly() {
        }

        @Override
        public boolean tryLock() {
            // Both tryLock forms always succeed and unlock does nothing, so code written against
            // Lock runs without any mutual exclusion and needs no balanced lock and unlock calls.
            return true;
        }

        @Override
        public boolean tryLock(long time, TimeUnit unit) {
            return true;
        }

        @Override
        public void unlock() {
        }

        @Override
        public Condition newCondition() {
            // No real lock stands behind this object, so there is nothing to await on; callers
            // must not ask it for a Condition.
            throw new UnsupportedOperationException();
        }
    };

    /**
     * getNonSystemThreads adds this group's name to its filter set, so threads in this group are
     * never reported as non-system.
     */
    public static final ThreadGroup RUN_WITHIN_TIME_THREAD_GROUP = new ThreadGroup("RunWithinTimeGroup");
    /**
     * Holds, per thread, the System.nanoTime of the last real interrupt check made by
     * checkInterrupted. It is a mutable box, so updates need no new set call.
     */
    public static final ThreadLocal<NanoBox> LAST_INTERRUPTED_CHECK_NANOS_THREAD_LOCAL = new ThreadLocal<>();

    /**
     * Only static members; the class is never instantiated.
     */
    private ThreadUtils() {
    }

    /**
     * Weak keys let a thread that ends without unregistering be collected. The synchronized
     * wrapper covers add and remove, but any iteration must synchronize on the set by hand.
     */
    private static final java.util.Set<Thread> REGISTERED_THREADS = java.util.Collections.synchronizedSet(java.util.Collections.newSetFromMap(new java.util.WeakHashMap<Thread, Boolean>()));

    /**
     * (used by the program's mains and request handlers): registers the current thread as one of the
     * program's own until the returned decoration is closed (mains never close it).
     */
    public static ThreadDecoration registerThread() {
        // The thread is captured here, so closing the decoration removes this thread even when
        // close runs on another thread. A second close is harmless because removing an absent
        // element does nothing.
        final Thread thread = Thread.currentThread();
        REGISTERED_THREADS.add(thread);
        return () -> REGISTERED_THREADS.remove(thread);
    }

    /**
     * Ends the registration of the current thread (for callers that register without keeping the
     * decoration).
     */
    public static void unregisterThread() {
        // Removing a thread that is not in the set does nothing.
        REGISTERED_THREADS.remove(Thread.currentThread());
    }

    // the http connections each thread has open (AutoCloseableHttpURLConnection registers them)
    private static final java.util.Map<Thread, java.util.Set<java.net.HttpURLConnection>> HTTP_URL_CONNECTIONS = new java.util.WeakHashMap<>();

    public static void addHttpUrlConnection(java.net.HttpURLConnection connection) {
        synchronized (HTTP_URL_CONNECTIONS) {
            // Connections are filed under the calling thread, so only a stop of that thread
            // disconnects them. Adding the same connection twice keeps one entry.
            HTTP_URL_CONNECTIONS.computeIfAbsent(Thread.currentThread(), t -> new java.util.HashSet<>()).add(connection);
        }
    }

    public static void removeHttpUrlConnection(java.net.HttpURLConnection connection) {
        synchronized (HTTP_URL_CONNECTIONS) {
            // Searches the sets of all threads, not only the current one's. The predicate drops a
            // set only when this removal emptied it, so no empty set stays behind.
            HTTP_URL_CONNECTIONS.values().removeIf(connections -> connections.remove(connection) && connections.isEmpty());
        }
    }

    /**
     * A read on a socket ignores interrupts: the open http connections of the thread are
     * disconnected so the read ends.
     */
    private static void disconnectHttpUrlConnections(Thread thread) {
        final java.net.HttpURLConnection[] connections;
        synchronized (HTTP_URL_CONNECTIONS) {
            final java.util.Set<java.net.HttpURLConnection> set = HTTP_URL_CONNECTIONS.get(thread);
            if (set == null) return;
            // A copy is taken under the lock, so the disconnect calls below run without holding
            // the map's monitor. The set stays in the map until removeHttpUrlConnection empties
            // it.
            connections = set.toArray(new java.net.HttpURLConnection[0]);
        }
        for (java.net.HttpURLConnection connection : connections) connection.disconnect();
    }

    public static void incrementLockAcquireTime(long nanoInterval) {
        Integer factor = TIME_FACTOR_PER_THREAD.get();
        if (factor == null)
            return;
        // Integer division by the thread's factor. With factor 4, an interval of 1_000_000 ns adds
        // 250_000, while 3 ns adds 0. A factor of 0 throws ArithmeticException.
        long inc = nanoInterval / factor;
        ACQUIRE_NANOS.addAndGet(inc);
    }

    public static void setTimeFactorForCurrentThread(int factor) {
        // Must be set before incrementLockAcquireTime counts anything for this thread; it lasts
        // for the thread's life.
        TIME_FACTOR_PER_THREAD.set(factor);
    }

    public static void resetLockAcquireTime() {
        // Clears the total for all threads at once, not only for the caller.
        ACQUIRE_NANOS.set(0);
    }

    public static long getLockAcquireNanos() {
        return ACQUIRE_NANOS.get();
    }

    /**
     * True inside a worker thread made by an ExecutorThreadFactory.
     */
    public static boolean isExecutorThread() {
        // The test is by type only: any ExtendedThread answers true, including those made by
        // newThread in this class.
        return Thread.currentThread() instanceof ExtendedThread;
    }

    /**
     * The number of worker threads running next to each other in the pool of the current thread,
     * 1 outside such a pool.
     */
    public static int getParallelThreadCount() {
        Thread thread = Thread.currentThread();
        if (!(thread instanceof ExtendedThread)) return 1;
        // activeCount is an estimate of the live threads in the group and its subgroups, clamped
        // to at least 1. A group reporting 3 gives 3, and one reporting 0 gives 1.
        return Math.max(1, thread.getThreadGroup() == null ? 1 : thread.getThreadGroup().activeCount());
    }

    /**
     * Clears the interrupt flag of the current thread until close, so the work inside the
     * try-with-resources block is not broken off; an interrupt that came before is restored on
     * close.
     */
    public static UncheckedAutoCloseable uninterruptible() {
        // Thread.interrupted reads and clears the flag together. The captured value decides
        // whether close sets it again. An interrupt that arrives inside the block stays set and is
        // not cleared by close.
        final boolean interrupted = Thread.interrupted();
        return () -> {
            if (interrupted) Thread.currentThread().interrupt();
        };
    }

    public static void sleep() {
        // Never returns normally; only an Interruption, or the IllegalStateException on the event
        // dispatch thread, ends it. It sleeps in 15 s slices.
        while (true)
            sleep(15000);
    }

    public static void sleep(long millis) {
        // Refuses to block the AWT event dispatch thread, which would freeze the user interface.
        if (isEventDispatchThread())
            throw new IllegalStateException("isEventDispatchThread()");
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Throwing InterruptedException clears the thread's interrupt flag. The flag is not
            // set again, so callers learn of the interrupt only through the Interruption.
            throw new Interruption();
        }
    }

    public static void join(Thread t) {
        try {
            // Waits with no time limit.
            t.join();
        } catch (InterruptedException e) {
            throw new Interruption();
        }
    }

    public static void join(Thread... t) {
        try {
            // Null entries are skipped and the rest are joined in array order, each without a
            // limit. An interrupt stops the joining of the remaining threads.
            for (Thread thread : t)
                if (thread != null)
                    thread.join();
        } catch (InterruptedException e) {
            throw new Interruption();
        }
    }

    public static void join(Thread[] threads, long timeOut) {
        long startTime = System.currentTimeMillis();
        try {
            for (Thread thread : threads) {
                if (thread != null) {
                    long currentTime = System.currentTimeMillis();
                    // Despite its name, this is the time elapsed since the start, so all joins
                    // share one deadline. With timeOut 1000, if the first join takes 700 ms, the
                    // next gets 300. A timeOut of 0 breaks before any join, unlike Thread.join(0),
                    // which waits forever.
                    long localTimeOut = currentTime - startTime;
                    if (localTimeOut >= timeOut) {
                        break;
                    }
                    thread.join(timeOut - localTimeOut);
                }
            }
        } catch (InterruptedException e) {
            throw new Interruption();
        }
    }

    public static void join(Thread thread, long timeOut) {
        try {
            // Thread.join(0) waits forever, and a negative timeOut throws
            // IllegalArgumentException.
            thread.join(timeOut);
        } catch (InterruptedException e) {
            throw new Interruption();
        }
    }

    public static <V> V runWithinTime(final String name, final Timeout timeout, Callable<V> callable) throws Exception {
        // The Timeout's remaining millis at the time of the call become the fixed budget.
        return runWithinTime(name, timeout.getRemainingMillis(), callable);
    }

    public static <V> V runWithinTime(final String name, final long timeoutMillis, Callable<V> callable) throws Exception {
        // Checked only after each join step of up to a second, so the budget can be overrun by up
        // to about a second. With 2500 ms, the checks come near 1000, 2000 and 3000, and the
        // TimeoutException comes at about 3000. The finally block then stops the worker.
        return invokeInNewThreadAndWait(name, callable, totalTime -> {
            if (totalTime >= timeoutMillis)
                throw new TimeoutException("Time out " + name);
        }, BooleanSupplier.alwaysTrue(), nl.ixvodex.util.function.Runnable.none());
    }

    public static void runInNewThreadAndWait(final String name, nl.ixvodex.util.function.Runnable<Exception> runnable, LongConsumer<Exception> interruptedPolicy) throws Exception {
        runInNewThreadAndWait(name, runnable, interruptedPolicy, BooleanSupplier.alwaysTrue(), nl.ixvodex.util.function.Runnable.none());
    }

    public static void runInNewThreadAndWait(final String name, nl.ixvodex.util.function.Runnable<Exception> runnable, LongConsumer<Exception> interruptedPolicy,
                                             BooleanSupplier<Exception> continueWaiting, nl.ixvodex.util.function.Runnable<Exception> onContinueWaitingFalse) throws Exception {
        // Adapts the runnable into a Callable that returns null.
        invokeInNewThreadAndWait(name, () -> {
            runnable.run();
            return null;
        }, interruptedPolicy, continueWaiting, onContinueWaitingFalse);
    }

    public static <V> V invokeInNewThreadAndWait(final String name, Callable<V> callable, LongConsumer<Exception> interruptedPolicy) throws Exception {
        return invokeInNewThreadAndWait(name, callable, interruptedPolicy, BooleanSupplier.alwaysTrue(), nl.ixvodex.util.function.Runnable.none());
    }

    /**
     * @param interruptedPolicy on each iteration, take action according to the total
     *                          time the thread has been running.  Can throw a {@link TimeoutException} or {@link Interruption}
     * @param continueWaiting   on each iteration, check if the thread should continue.  Use this for a external stop signal.
     * @param onContinueWaitingFalse run when this method exits while the thread is still alive, before the thread is stopped.
     *                               For example to set an external signal to quit the given thread.
     */

    public static <V> V invokeInNewThreadAndWait(final String name, Callable<V> callable, LongConsumer<Exception> interruptedPolicy,
                                                 BooleanSupplier<Exception> continueWaiting, nl.ixvodex.util.function.Runnable<Exception> onContinueWaitingFalse)
            throws Exception {
        // Only one of ret and error is set by the worker. The join establishes a happens-before
        // edge, so the caller sees the value once the worker has ended.
        final AtomicReference<V> ret = new AtomicReference<>(null);
        final AtomicReference<Throwable> error = new AtomicReference<>(null);
        // Catches Throwable so that Errors are also carried back and rethrown in the caller's
        // thread.
        Thread run = new Thread(() -> {
            try {
                ret.set(callable.call());
            } catch (Throwable e) {
                error.set(e);
            }
        }, "_" + name);
        long startTime = System.currentTimeMillis();
        run.setPriority(BACKGROUND_PRIORITY);
        run.start();
        try {
            // continueWaiting is checked before each join step. When it turns false while the
            // worker runs, the loop falls through and returns whatever ret holds, usually null,
            // and the finally block stops the worker.
            while (run.isAlive() && continueWaiting.getAsBoolean()) {
                try {
                    // An interrupt of the caller ends the wait with an Interruption. The finally
                    // block then stops the worker.
                    join(run, 1000);
                } catch (Interruption e) {
                    throw e;
                }
                // The policy gets the milliseconds elapsed since the start; if it throws, the wait
                // ends and the worker is stopped.
                interruptedPolicy.accept(System.currentTimeMillis() - startTime);
            }
            Throwable throwable = error.get();
            if (throwable != null) {
                // The worker's throwable keeps its type. Only a direct Throwable subclass that is
                // neither an Error nor an Exception is wrapped in a new Exception.
                if (throwable instanceof Error)
                    throw (Error) throwable;
                else if (throwable instanceof RuntimeException)
                    throw (RuntimeException) throwable;
                else if (throwable instanceof Exception)
                    throw (Exception) throwable;
                else
                    throw new Exception(throwable.getMessage(), throwable);
            }
            return ret.get();
        } finally {
            // A live worker here means an early exit: the policy threw, continueWaiting turned
            // false, or the caller was interrupted. The callback signals the worker before stop
            // gives it 5 s. If the callback throws, stop is not reached.
            if (run.isAlive()) {
                onContinueWaitingFalse.run();
                stop(5000, run);
            }
        }
    }

    public static boolean awaitTermination(ExecutorService executor, int timeOut, TimeUnit unit) {
        try {
            // Returns false when the timeout passes before the executor terminates.
            return executor.awaitTermination(timeOut, unit);
        } catch (InterruptedException e) {
            throw new Interruption();
        }
    }

    public static void wait(Object o, long timeout) {
        try {
            // The caller must hold o's monitor, or IllegalMonitorStateException is thrown. A
            // timeout of 0 waits until a notify.
            o.wait(timeout);
        } catch (InterruptedException e) {
            throw new Interruption();
        }
    }

    public static WatchKey take(WatchService watchService) {
        try {
            // Blocks until a key is signalled.
            return  watchService.take();
        } catch (InterruptedException e) {
            throw new Interruption();
        }
    }

    public static void wait(Object o) {
        try {
            o.wait();
        } catch (InterruptedException e) {
            throw new Interruption();
        }
    }

    public static void waitFor(Process process) {
        try {
            // Waits with no limit, and the exit value is dropped.
            process.waitFor();
        } catch (InterruptedException e) {
            throw new Interruption();
        }
    }

    public static <T> void put(BlockingQueue<T> queue, T element) {
        try {
            queue.put(element);
        } catch (InterruptedException e) {
            throw new Interruption();
        }
    }

    public static void waitFor(Process process, long timeOut) {
        try {
            // Returns whether or not the process exited in time. Callers check isAlive or
            // exitValue afterwards to learn which.
            process.waitFor(timeOut, MILLISECONDS);
        } catch (InterruptedException e) {
            throw new Interruption();
        }
    }

    public static void waitFor(ProcessHandle processHandle, Timeout timeout) {
        waitFor(processHandle, timeout.getRemainingMillis());
    }

    public static void waitFor(ProcessHandle processHandle, long timeOutMillis) {
        try {
            // A timeout or a failed onExit future both return silently, so callers check isAlive
            // afterwards. A timeout of 0 returns at once unless the process has already ended.
            processHandle.onExit().get(timeOutMillis, MILLISECONDS);
        } catch (InterruptedException e) {
            throw new Interruption();
        } catch (ExecutionException | TimeoutException e) {
            // ignore
        }
    }

    public static <E extends Throwable> void repeatOnInterruption(nl.ixvodex.util.function.Runnable<E> runnable) throws E {
        boolean interrupted = false;
        // Reruns the runnable from the start after each Interruption until one run completes, so
        // it must tolerate restarting. Any other exception propagates at once. A single
        // Interruption is then thrown to report that an interrupt happened.
        while (true) {
            try {
                runnable.run();
                break;
            } catch (Interruption e) {
                interrupted = true;
            }
        }
        if (interrupted) throw new Interruption();
    }

    public static <T, E extends Throwable> T getRepeatOnInterruption(Supplier<T, E> supplier) throws E {
        boolean interrupted = false;
        T result;
        while (true) {
            try {
                // Once any attempt was interrupted, even a later successful result is dropped,
                // because the Interruption below is thrown instead of returning it.
                result = supplier.get();
                break;
            } catch (Interruption ignored) {
                interrupted = true;
            }
        }
        if (interrupted) throw new Interruption();
        return result;
    }

    public static void putFirst(LinkedBlockingDeque queue, Object element) {
        try {
            // Inserts at the head, blocking while a bounded deque is full, so this element is
            // taken before those already queued.
            queue.putFirst(element);
        } catch (InterruptedException e) {
            throw new Interruption();
        }
    }

    private static class NanoBox {
        long nanoTime;
    }

    public static long checkInterrupted() {
        // With Long.MIN_VALUE as the sentinel there is no caller-side cache, so only the
        // per-thread throttle applies.
        return checkInterrupted(Long.MIN_VALUE);
    }

    public static long checkInterrupted(long lastInterruptedCheckNanos) {
        long nanoTime = System.nanoTime();
        // Two throttles keep real checks to at most one per 100 ms (100_000_000 ns): one on the
        // value the caller passes back, one in the thread-local. Typical use is last =
        // checkInterrupted(last) in a loop; 40 ms after the stored value, it returns that value
        // unchanged. Subtracting nanoTime values keeps the comparison correct across wraparound.
        if (lastInterruptedCheckNanos != Long.MIN_VALUE && nanoTime - lastInterruptedCheckNanos < 100_000_000)
            return lastInterruptedCheckNanos;
        NanoBox nanoBox = LAST_INTERRUPTED_CHECK_NANOS_THREAD_LOCAL.get();
        if (nanoBox == null) {
            // On a thread's first call, the new box skips the else-if test, so a first call always
            // checks the flag.
            nanoBox = new NanoBox();
            LAST_INTERRUPTED_CHECK_NANOS_THREAD_LOCAL.set(nanoBox);
        } else if (nanoTime - nanoBox.nanoTime < 100_000_000)
            return nanoBox.nanoTime;
        nanoBox.nanoTime = nanoTime;
        // Thread.interrupted clears the flag before the Interruption is thrown.
        if (Thread.interrupted())
            throw new Interruption();
        // The caller feeds this timestamp back in on its next call.
        return nanoTime;
    }

    public static <T> void waitForOrCancelOnInterrupt(Future<T> future) throws Exception {
        try {
            future.get();
        } catch (InterruptedException e) {
            // cancel(true) interrupts the task's thread if the task is running. A future that was
            // cancelled elsewhere makes get throw CancellationException, which passes through
            // unchanged.
            future.cancel(true);
            throw new Interruption();
        } catch (ExecutionException e) {
            // The task's own exception, not the ExecutionException wrapper, goes to
            // ExceptionUtils.rethrowException.
            ExceptionUtils.rethrowException(e.getCause());
        }
    }

    public static <T> T waitFor(Future<T> future) throws Exception {
        try {
            return future.get();
        } catch (InterruptedException e) {
            throw new Interruption();
        } catch (ExecutionException e) {
            ExceptionUtils.rethrowException(e.getCause());
            // Reached only if rethrowException returns normally; it gives this branch an end,
            // since the method must return or throw here.
            throw new Error();
        }
    }

    public static <T> T getUninterruptibly(Future<T> future) throws Exception {
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    // Keeps waiting through interrupts. The finally block sets the flag again on
                    // every exit, including when the task's exception is rethrown.
                    return future.get();
                } catch (InterruptedException e) {
                    interrupted = true;
                } catch (ExecutionException e) {
                    ExceptionUtils.rethrowException(e.getCause());
                    throw new Error();
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static <T> void executeAllOrCancelAllOnInterrupt(ExecutorService executor, Collection<? extends Callable<T>> tasks) throws Exception {
        // Each task holds a permit of the semaphore while it runs.
        // Acquiring all permits at the end waits for the running tasks and keeps tasks that start later from running.
        int total = tasks.size();
        ExecutionException exception = null;
        boolean interrupted = false;
        // Each task takes at most one of the n permits, so a task's tryAcquire can only fail after
        // the final acquire has taken all of them. For example, with 3 tasks where A runs and B
        // and C are cancelled before starting, acquire(3) waits until A releases. An empty
        // collection makes a 0-permit semaphore, and acquire(0) returns at once.
        Semaphore onlyExecuteIfPermit = new Semaphore(tasks.size());
        try {
            List<Future<T>> futures = new ArrayList<>();
            for (Callable<T> task : tasks) {
                futures.add(executor.submit(() -> {
                    if (!onlyExecuteIfPermit.tryAcquire())
                        return null;
                    try {
                        return task.call();
                    } finally {
                        onlyExecuteIfPermit.release();
                    }
                }));
            }
            try {
                for (Future<T> future : futures) {
                    try {
                        // Every future is waited for, even after a failure; only the first
                        // ExecutionException is kept for the rethrow below.
                        future.get();
                    } catch (ExecutionException e) {
                        if (exception == null)
                            exception = e;
                    }
                }
            } catch (InterruptedException e) {
                interrupted = true;
                // cancel(true) interrupts the running tasks. The Interruption is thrown only after
                // the finally block's acquire, so the method never returns while one of its tasks
                // still runs.
                for (int i = 0, futureCount = futures.size(); i < futureCount; i++)
                    futures.get(i).cancel(true);
            }
        } finally {
            // Does not give way to interrupts; an interrupt arriving here is set again on the
            // thread once the permits are acquired.
            onlyExecuteIfPermit.acquireUninterruptibly(total);
        }
        if (interrupted)
            throw new Interruption();
        if (exception != null)
            ExceptionUtils.rethrowException(exception.getCause());
    }

    public static ThreadFactory newExecutorThreadFactory(ThreadGroup threadGroup, int priority, String name) {
        // Same as createThreadFactory.
        return createThreadFactory(threadGroup, priority, name);
    }

    public static ThreadFactory createThreadFactory(ThreadGroup threadGroup, int priority, String name) {
        // The counter starts at 1 for each factory, so threads are named name1, name2, and so on.
        // They are plain Threads, so isExecutorThread answers false in them. Being daemons, they
        // do not keep the JVM alive.
        AtomicInteger count = new AtomicInteger(1);
        return runnable -> {
            Thread thread = new Thread(threadGroup, runnable, name + count.getAndIncrement());
            thread.setPriority(priority);
            thread.setDaemon(true);
            return thread;
        };
    }

    public static Thread[] getNonSystemThreads(String... whitelist) {
        // One set serves both as group names and as thread names to skip, and the caller's
        // whitelist extends it.
        Set<String> systemThreadGroupNames = new HashSet<>(Arrays.asList(whitelist));
        systemThreadGroupNames.add("_ForceTimeHighResolution");
        systemThreadGroupNames.add("_pending delete temp dirs");
        systemThreadGroupNames.add("_Monitor database connections");
        systemThreadGroupNames.add("Monitor Ctrl-Break");
        systemThreadGroupNames.add("EMMA runtime thread group");
        systemThreadGroupNames.add("process reaper");
        systemThreadGroupNames.add("_changeLastModifiedLockFile");
        systemThreadGroupNames.add("_AsynchronousOutputStream");
        systemThreadGroupNames.add("_AsynchronousInputStream");
        systemThreadGroupNames.add("_Close on interrupt thread");
        systemThreadGroupNames.add("_Floats");
        systemThreadGroupNames.add("JavaFX Application Thread");
        systemThreadGroupNames.add("ICEpdf-thread-painter-pool");
        systemThreadGroupNames.add("Prism Font Disposer");
        systemThreadGroupNames.add("JFXMedia Player EventQueueThread");
        systemThreadGroupNames.add("Media Resource Disposer");
        systemThreadGroupNames.add("RMI Runtime");
        systemThreadGroupNames.add(RUN_WITHIN_TIME_THREAD_GROUP.getName());

        // A snapshot of live threads taken while collecting every stack, which is costly. Its
        // iteration order is unspecified, so the result's order is too.
        Set<Thread> allThreads = Thread.getAllStackTraces().keySet();
        List<Thread> nonSystemThreads = new ArrayList<>(allThreads.size());

        for (Thread thread : allThreads) {
            if (!thread.isAlive())
                continue;

            ThreadGroup threadGroup = thread.getThreadGroup();
            if (threadGroup == null)
                continue; // Filter zombie running threads (alive but without threadgroup).

            // Filter system threads by group name.
            String name = threadGroup.getName();
            if (systemThreadGroupNames.contains(name))
                continue;

            if (name != null && name.startsWith("HornetQ-client-"))
                continue;

            // Filter system threads by name.
            name = thread.getName();
            // The same name set is matched again, now against the thread's own name.
            if (systemThreadGroupNames.contains(name))
                continue;
            if (name.startsWith("SwingWorker-"))
                continue;


            // Get thread code (if none then continue)
            Object runnable = getRunnable(thread);
            if (runnable == null)
                continue;

            // Get class of the runnable code.
            Class<? extends Object> clasz = runnable.getClass();
            String className = clasz.getName();

            // Filter system threads that we can not get rid of with the above patterns.
            if (runnable.getClass().getName().equals("com.passlogix.vgo.ho.WindowScanner"))
                continue;
            // Exclude: JavaFX threads
            if (runnable.getClass().getName().equals("com.sun.javafx.tk.quantum.QuantumRenderer$PipelineRunnable"))
                continue;
            if (runnable.getClass().getName().equals("com.sun.webkit.Disposer"))
                continue;
            if (runnable.getClass().getName().equals("com.sun.glass.ui.InvokeLaterDispatcher"))
                continue;
            if (runnable.getClass().getName().equals("com.sun.webkit.WatchdogTimer"))
                continue;
            // Exclude: PDF viewer
            if (thread.getName().equals("ICEpdf-thread-pool"))
                continue;
            if (thread.getName().startsWith("URL-Loader-"))
                continue;
            if (thread.getName().startsWith("Watchdog-Timer-"))
                continue;

            // Pool workers count as non-system even though the Worker class is a JDK class, except
            // in threads whose names start with "RMI ".
            boolean isPool = className.equals("java.util.concurrent.ThreadPoolExecutor$Worker") && !name.startsWith("RMI ");

            // A ReusableThread that reports itself as system is skipped before the class loader
            // test.
            if (thread instanceof ReusableThread && ((ReusableThread) thread).isSystem()) {
                // Exclude: Thread pools for system threads.
                continue;
            } else if (isPool || runnable.getClass().getClassLoader() != null) {
                nonSystemThreads.add(thread);
            } else {
                // Exclude: Threads that run only system classes.
            }
        }
        // The collected list is returned as an array.
        return Clasz.threads.newArrayFrom(nonSystemThreads);
    }

    public static String toString(Thread thread) {
        List<String> parts = new ArrayList<>();
        // When the group is null, it is left out of the text.
        ThreadGroup threadGroup = thread.getThreadGroup();
        if (threadGroup != null)
            parts.add(threadGroup.getName());
        parts.add(thread.getName());
        Object runnable = getRunnable(thread);
        if (runnable != null) {
            parts.add(runnable.getClass().getName());
        }
        // Group name, thread name and runnable class, joined with single spaces.
        return TextUtils.join(parts, ' ');
    }

    private static Object getRunnable(Thread thread) {
        try {
            // Reads Thread's private target field directly through Unsafe rather than through
            // reflection. If Thread declares no such field, the exception leads to null.
            Runnable runnable = (Runnable) UNSAFE.getObject(thread, UNSAFE.objectFieldOffset(Thread.class.getDeclaredField("target")));
            // With no target, the thread itself is returned, so a Thread subclass that overrides
            // run is reported under its own class.
            return runnable != null ? runnable : thread;
        } catch (Exception e) {
            return null;
        }
    }

    /** As stop(long, Thread...) within the time left of the timeout. */
    public static void stop(Timeout timeout, Thread... threads) {
        // The Timeout's remaining millis become the budget for all the listed threads.
        stop(timeout.getRemainingMillis(), threads);
    }

    public static void stop(Thread... threads) {
        // Gives the threads 5 s in total.
        stop(5000L, threads);
    }

    /**
     * Interrupts the running tasks of the executor and waits up to 5 s for its threads to end. An
     * interrupt of the caller while waiting is restored.
     */
    public static void stop(ExecutorService executor) {
        // Interrupts running tasks and drops queued ones; the list of dropped tasks is discarded.
        // Nothing is forced after the 5 s wait.
        executor.shutdownNow();
        try {
            executor.awaitTermination(5000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void stop(long timeOut, Thread... threads) {
        // One startTime covers every phase: interrupt all, join for 100 ms, boost priority and
        // disconnect, join until timeOut, then force. With timeOut 5000, the first phase ends near
        // 100 ms and the second near 5000 ms, not 5100. A timeOut under 100 leaves the second join
        // nothing to do.
        long startTime = System.currentTimeMillis();
        for (Thread thread : threads)
            if (thread != null) {
                // The check runs inside the interrupt loop, so threads listed before the current
                // one have already been interrupted when this throws.
                if (thread == Thread.currentThread())
                    throw new IllegalArgumentException("thread == Thread.currentThread()");
                thread.interrupt();
            }

        // Wait briefly, remembering interrupts of the current thread
        boolean interrupted = join(threads, startTime, 100);

        // Make sure the thread get a portion of the CPU
        for (Thread thread : threads)
            if (thread != null) {
                if (thread.isAlive()) {
                    // Interrupts do not end a blocking socket read, but closing its connections
                    // does.
                    disconnectHttpUrlConnections(thread);
                    // NORM_PRIORITY + 5 is 10, the maximum; setPriority lowers it to the thread
                    // group's maximum if that is smaller.
                    thread.setPriority(Thread.NORM_PRIORITY + 5);
                }
            }

        // Give the threads the rest of the time out to stop.
        interrupted |= join(threads, startTime, timeOut);

        // Force the thread to stop with all risk.
        for (Thread thread : threads)
            if (thread != null) {
                if (thread.isAlive()) {
                    // Thread.stop looses information, so print a warning and the stack trace
                    StackTraceElement[] trace = thread.getStackTrace();

                    // Make sure other people know that the status is deleted. (One often forgets to check interrupted).
                    if (!thread.isInterrupted()) {
                        log.error("Thread has deleted its own interrupted status without stopping " + ThreadUtils.toString(thread));
                    }

                    // Kill
                    thread.stop();
                    try {
                        // A short wait to see whether the forced stop worked. An interrupt here is
                        // remembered and restored at the end.
                        thread.join(100);
                    } catch (InterruptedException e) {
                        interrupted = true;
                    }

                    String details = null;
                    String message;

                    // Last warning to user
                    if (thread.isAlive()) {
                        message = "Failed to kill thread " + toString(thread) + ' ' + details;
                    } else {
                        message = String.format("Failed to stop thread nicely %s %s within %d ms", toString(thread), details, timeOut);
                    }
                    Exception exception = new Exception(message);
                    // The logged exception carries the stack captured before the stop, not the
                    // stack of the stopping thread.
                    exception.setStackTrace(trace);
                    log.error(message, exception);
                }
            }

        // Interrupts caught in every phase are restored once, at the end, so the caller's
        // interrupt survives the joins.
        if (interrupted)
            Thread.currentThread().interrupt();
    }

    /**
     * Each thread is joined until startTime plus timeOut. An interrupted join retries the same
     * thread with the remaining time, so an interrupt does not shorten the wait. For example, with
     * start 0, timeOut 100 and now 30, it joins for 70; once the time has passed, no further joins
     * happen.
     */
    private static boolean join(Thread[] threads, long startTime, long timeOut) {
        // Returns true if one of the join operations is interrupted before finishing.
        boolean interrupted = false;
        for (Thread thread : threads)
            if (thread != null)
                while (true)
                    try {
                        long elapsed = System.currentTimeMillis() - startTime;
                        if (elapsed < timeOut)
                            thread.join(timeOut - elapsed);
                        break;
                    } catch (InterruptedException e) {
                        interrupted = true;
                    }
        return interrupted;
    }

    public static Thread getSynchronizerLockOwner(Object o) {
        int identityHashCode = System.identityHashCode(o);
        ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
        // Locks taken by synchronized are found through the locked monitors, which
        // java.util.concurrent locks are not. JVMs that do not support locked-monitor usage make
        // getThreadInfo throw UnsupportedOperationException.
        for (ThreadInfo threadInfo : threadMXBean.getThreadInfo(threadMXBean.getAllThreadIds(), true, true)) {
            // A null entry stands for a thread that ended between getAllThreadIds and
            // getThreadInfo.
            if (threadInfo == null) continue;
            for (MonitorInfo monitorInfo : threadInfo.getLockedMonitors()) {
                // Identity hash codes can collide, so the class name also has to match. Returns
                // null when no thread holds the monitor, or when its owner has ended since the
                // snapshot.
                if (monitorInfo.getIdentityHashCode() == identityHashCode && TextUtils.equals(monitorInfo.getClassName(), o.getClass().getName())) {
                    return getThread(threadInfo.getThreadId());
                }
            }
        }
        return null;
    }

    public static int getCurrentThreadTimeFactor() {
        Integer factor = ThreadUtils.TIME_FACTOR_PER_THREAD.get();
        // An unset factor reads as 1 here, while incrementLockAcquireTime ignores the thread
        // instead.
        return factor == null ? 1 : factor;
    }

    public static Thread getThread(long threadId) {
        // A linear scan over a snapshot of all live threads. Null when no live thread has that id.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getId() != threadId)
                continue;
            return thread;
        }
        return null;
    }

    public static boolean isEventDispatchThread() {
        // Headless JVMs answer false without touching AWT.
        if (GraphicsEnvironment.isHeadless())
            return false;
        Boolean eventDispatchThread = EVENT_DISPATCH_THREAD.get();
        if (eventDispatchThread != null)
            return eventDispatchThread;
        try {
            eventDispatchThread = EventQueue.isDispatchThread();
        } catch (NullPointerException e) {
            return false;
        } catch (UnsatisfiedLinkError e) {
            return false;
        } catch (NoClassDefFoundError e) {
            return false;
        }
        EVENT_DISPATCH_THREAD.set(eventDispatchThread);
        return eventDispatchThread;
    }

    public static <T> T take(BlockingQueue<T> blockingQueue) {
        // With an element ready, poll returns it even on an interrupted thread, whereas take may
        // throw at once when the flag is set.
        T value = blockingQueue.poll();
        if (value != null)
            return value;
        try {
            return blockingQueue.take();
        } catch (InterruptedException e) {
            throw new Interruption();
        }
    }

    public static <T> T poll(BlockingQueue<T> blockingQueue, long timeout, TimeUnit timeUnit) {
        T value = blockingQueue.poll();
        if (value != null)
            return value;
        // A timeout of 0 answers null without the timed poll, so an interrupted thread gets null
        // rather than an Interruption.
        if (timeout == 0)
            return null;
        try {
            return blockingQueue.poll(timeout, timeUnit);
        } catch (InterruptedException e) {
            throw new Interruption();
        }
    }

    public static void updateMaxValue(AtomicInteger atomicInteger, int value) {
        while (true) {
            int oldValue = atomicInteger.get();
            int newValue = Math.max(oldValue, value);
            // Retries only when another thread changed the value between get and compareAndSet.
            // With 7 stored, a value of 5 leaves 7 and a value of 9 sets 9.
            if (atomicInteger.compareAndSet(oldValue, newValue))
                break;
        }
    }

    public static boolean tryAcquire(Semaphore semaphore, long timeout) {
        try {
            // The timeout is in milliseconds; the result is false when it passes without a permit.
            return semaphore.tryAcquire(timeout, MILLISECONDS);
        } catch (InterruptedException e) {
            throw new Interruption();
        }
    }

    public static void acquire(Semaphore semaphore) {
        try {
            // Blocks until a permit is free.
            semaphore.acquire();
        } catch (InterruptedException e) {
            throw new Interruption();
        }
    }

    /** (used by UnitTestJavaProcess): joins the threads within the time left of the timeout. */
    public static void join(Thread[] threads, Timeout timeout) {
        join(threads, timeout.getRemainingMillis());
    }

    /** (used by ProgressMonitorPlus): joins the thread for the time left of the timeout; returns at once when it has passed. */
    public static void join(Thread thread, Timeout timeout) {
        final long millis = timeout.getRemainingMillis();
        // A remaining time of 0 returns at once, because join(thread, 0) would wait forever.
        if (millis == 0) return;
        join(thread, millis);
    }

    /** (used by ProgressMonitorPlus): a thread of that name that runs the runnable; not started. */
    public static ExtendedThread newThread(Runnable runnable, String name) {
        // The thread is not started; the caller must call start.
        return new ExtendedThread(null, runnable, name, 0, null);
    }

    /**
     * A thread of that name in the group that runs the runnable; not started. An Interruption ends
     * the thread quietly: it is how stop ends such a worker.
     */
    public static ExtendedThread newThread(ExtendedThreadGroup group, Runnable runnable, String name) {
        // Only Interruption is caught, so the thread ends normally. Any other throwable goes to
        // the thread's uncaught-exception handling.
        return new ExtendedThread(group, () -> {
            try {
                runnable.run();
            } catch (Interruption ignored) {
            }
        }, name, 0, null);
    }

    /** (used by chart's SpatialThumbnailsPanel): as newThread(runnable, name). */
    public static Thread newThread(String name, Runnable runnable) {
        // The same as newThread(runnable, name), with the arguments in the other order.
        return newThread(runnable, name);
    }

    /** (used by chart's SpatialThumbnailsPanel): tryAcquire for the time left of the timeout. */
    public static boolean tryAcquire(Semaphore semaphore, Timeout timeout) {
        // The Timeout's remaining millis at the time of the call are the whole wait.
        return tryAcquire(semaphore, timeout.getRemainingMillis());
    }

    /**
     * (used by the forecasting shell) Waits for a permit within the timeout in steps of at most a
     * second; after each step the policy gets the milliseconds waited so far (it may throw to end
     * the wait). False when the timeout expires or continueWaiting turns false first.
     */
    public static <E extends Throwable> boolean tryAcquire(Semaphore semaphore, Timeout timeout, LongConsumer<E> interruptedPolicy, BooleanSupplier<E> continueWaiting) throws E {
        // continueWaiting is checked before each step, so false at the start returns false without
        // trying to acquire. The policy runs only after a failed step while time remains.
        long startTime = System.currentTimeMillis();
        while (continueWaiting.getAsBoolean()) {
            if (tryAcquire(semaphore, timeout.limitMillis(1000L))) return true;
            if (timeout.isExpired()) return false;
            interruptedPolicy.accept(System.currentTimeMillis() - startTime);
        }
        return false;
    }

    /**
     * (used by the forecasting shell) As stop(Timeout, Thread...), but while the threads are given
     * the time to end the policy gets the milliseconds waited so far every second.
     */
    public static <E extends Throwable> void stop(Timeout timeout, LongConsumer<E> interruptedPolicy, Thread... threads) throws E {
        // Interrupts the threads first, then waits for each in steps, calling the policy after
        // every step. If the policy throws, the threads stay interrupted but are not forced.
        long startTime = System.currentTimeMillis();
        for (Thread thread : threads)
            if (thread != null) {
                if (thread == Thread.currentThread())
                    throw new IllegalArgumentException("thread == Thread.currentThread()");
                thread.interrupt();
            }
        for (Thread thread : threads) {
            if (thread == null) continue;
            while (thread.isAlive() && timeout.isTimeLeft()) {
                join(thread, timeout.limitMillis(1000L));
                interruptedPolicy.accept(System.currentTimeMillis() - startTime);
            }
        }
        // Uses what is left of the timeout: it interrupts again, disconnects and boosts the
        // threads, then forces them. With no time left, its joins wait for nothing and it goes
        // straight to forcing the survivors.
        stop(timeout, threads);
    }

    /** (used by chart's SpatialThumbnailsPanel): interrupts the thread (the thread throws Interruption at its next check). */
    public static void interrupt(Thread thread) {
        // Only sets the flag; the thread reacts at its next interrupt check or blocking call.
        thread.interrupt();
    }
}
