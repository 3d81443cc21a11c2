/*
 * Wraps blocking JDK calls so that an InterruptedException becomes the unchecked Interruption, and
 * adds thread helpers built on that rule. The wrapped calls are sleep, join, wait, queue
 * put/take/poll, Future get, Process waitFor, WatchService take and Semaphore tryAcquire.
 * runWithinTime runs a callable on its own thread in a shared group and hands a late thread to
 * stop, which interrupts, joins within a grace period and then forces the thread to stop.
 * checkInterrupted limits real interrupt checks to one per 100 ms per thread through a
 * thread-local NanoBox. A per-thread time factor scales lock-acquire durations added to a global
 * counter, and getNonSystemThreads lists live threads not matched by a built-in ignore list.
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
import java.util.Iterator;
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
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

import nl.ixvodex.util.function.Supplier;

import org.apache.log4j.Logger;

public final class ThreadUtils {
    /**
     * Divisor set per thread by setTimeFactorForCurrentThread; a thread that never set one adds
     * nothing to ACQUIRE_NANOS and reports a factor of 1.
     */
    private static final ThreadLocal<Integer> TIME_FACTOR_PER_THREAD = new ThreadLocal<>();
    /**
     * Global sum of scaled lock-acquire durations shared by all threads; cleared only by
     * resetLockAcquireTime.
     */
    private static final AtomicLong ACQUIRE_NANOS = new AtomicLong(0);
    private static final Logger log = Logger.getLogger(ThreadUtils.class);
    /**
     * Started and joined in the static initializer, so it has normally ended before any caller
     * sees it.
     */
    public static final Thread DEAD_THREAD = new Thread("dead");
    public static final int BACKGROUND_PRIORITY = 4;
    /**
     * Caches per thread the result of EventQueue.isDispatchThread so the query runs once per
     * thread.
     */
    private static final ThreadLocal<Boolean> EVENT_DISPATCH_THREAD;
    /**
     * Lock that never blocks and always reports success; only lockInterruptibly reacts, to a
     * pending interrupt, and newCondition is unsupported.
     */
    public static final Lock NO_LOCK;
    /**
     * Group for threads created by runWithinTime; getNonSystemThreads skips it by its name.
     */
    public static final ThreadGroup RUN_WITHIN_TIME_THREAD_GROUP;
    /**
     * Holds, per thread, the nanoTime of the last real interrupt check made by checkInterrupted.
     */
    public static final ThreadLocal<ThreadUtils.NanoBox> LAST_INTERRUPTED_CHECK_NANOS_THREAD_LOCAL;

    private ThreadUtils() {
    }

    /**
     * Adds the duration divided by the calling thread's factor, using integer division: 2500 ns
     * with factor 2 adds 1250, and with factor 1000 adds 2. Calls from threads without a factor
     * are ignored.
     */
    public static void incrementLockAcquireTime(long nanoDuration) {
        Integer timeFactor = TIME_FACTOR_PER_THREAD.get();
        if (timeFactor == null) {
            return;
        }
        ACQUIRE_NANOS.addAndGet(nanoDuration / (long)timeFactor);
    }

    public static void setTimeFactorForCurrentThread(int timeFactor) {
        TIME_FACTOR_PER_THREAD.set(timeFactor);
    }

    public static void resetLockAcquireTime() {
        ACQUIRE_NANOS.set(0L);
    }

    public static long getLockAcquireNanos() {
        return ACQUIRE_NANOS.get();
    }

    /**
     * Never returns normally; it ends only by an exception from sleep, such as Interruption when
     * interrupted or IllegalStateException on the event dispatch thread.
     */
    public static void sleep() {
        while(true) {
            sleep(15000L);
        }
    }

    /**
     * Refuses to block the event dispatch thread; an interrupt surfaces as Interruption with the
     * flag already cleared by Thread.sleep.
     */
    public static void sleep(long time) {
        if(isEventDispatchThread()) {
            throw new IllegalStateException("isEventDispatchThread()");
        } else {
            try {
                Thread.sleep(time);
            } catch (InterruptedException e) {
                throw new Interruption();
            }
        }
    }

    public static void join(Thread t) {
        try {
            t.join();
        } catch (InterruptedException e) {
            throw new Interruption();
        }
    }

    /**
     * Joins in array order and skips null entries; an interrupt abandons the remaining joins.
     */
    public static void join(Thread... threads) {
        try {
            for (Thread thread : threads) {
                if (thread != null) {
                    thread.join();
                }
            }

        } catch (InterruptedException e) {
            throw new Interruption();
        }
    }

    /**
     * As with Thread.join, a timeout of 0 waits without limit.
     */
    public static void join(Thread t, long millis) {
        try {
            t.join(millis);
        } catch (InterruptedException e) {
            throw new Interruption();
        }
    }

    /**
     * Runs the callable on a new thread in RUN_WITHIN_TIME_THREAD_GROUP, named with a leading
     * underscore, and waits up to timeOutMs. Whatever the callable threw is rethrown: Errors,
     * runtime and checked exceptions as they are, and any other Throwable wrapped in Exception. A
     * thread still running gets a time-out Exception, and on every exit the finally block stops a
     * live thread with a one-second grace period. A timeout of 0 waits without limit.
     */
    public static <V extends Object> V runWithinTime(final String threadName, long timeOutMs, final Callable<V> callable) throws Exception {
        // Atomic holders carry the callable's result and failure from the worker thread back to
        // the caller.
        final AtomicReference<V> result = new AtomicReference(null);
        final AtomicReference<Throwable> thrownThrowable = new AtomicReference(null);
        final Thread thread = new Thread(RUN_WITHIN_TIME_THREAD_GROUP, new Runnable() {
            public void run() {
                try {
                    result.set(callable.call());
                } catch (Throwable e) {
                    thrownThrowable.set(e);
                }

            }
        }, '_' + threadName);
        thread.start();

        V value;
        try {
            join(thread, timeOutMs);
            // The failure is checked before liveness, so a callable that already threw is reported
            // with its own exception rather than as a time-out.
            Throwable t = thrownThrowable.get();
            if (t != null) {
                if (t instanceof Error) {
                    throw (Error)t;
                }

                if (t instanceof RuntimeException) {
                    throw (RuntimeException)t;
                }

                if (t instanceof Exception) {
                    throw (Exception)t;
                }

                throw new Exception(t.getMessage(), t);
            }

            // Still alive after the timed join means the callable did not finish within timeOutMs.
            if (thread.isAlive()) {
                throw new Exception("Time out " + threadName);
            }

            value = result.get();
        } finally {
            // Runs also when the join was interrupted or an exception is being rethrown, so a
            // worker that is still running is always handed to stop.
            if (thread.isAlive()) {
                stop(1000L, thread);
            }

        }

        return value;
    }

    public static boolean awaitTermination(ExecutorService service, int timeout, TimeUnit timeUnit) {
        try {
            return service.awaitTermination((long)timeout, timeUnit);
        } catch (InterruptedException e) {
            throw new Interruption();
        }
    }

    /**
     * The caller must hold the monitor of obj, as Object.wait requires.
     */
    public static void wait(Object obj, long timeoutMillis) {
        try {
            obj.wait(timeoutMillis);
        } catch (InterruptedException e) {
            throw new Interruption();
        }
    }

    public static WatchKey take(WatchService service) {
        try {
            return service.take();
        } catch (InterruptedException e) {
            throw new Interruption();
        }
    }

    public static void wait(Object obj) {
        try {
            obj.wait();
        } catch (InterruptedException e) {
            throw new Interruption();
        }
    }

    public static void waitFor(Process process) {
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            throw new Interruption();
        }
    }

    public static <T> void put(BlockingQueue<T> queue, T t) {
        try {
            queue.put(t);
        } catch (InterruptedException e) {
            throw new Interruption();
        }
    }

    /**
     * The boolean from Process.waitFor is dropped, so the caller must check whether the process
     * actually exited.
     */
    public static void waitFor(Process process, long timeoutMillis) {
        try {
            process.waitFor(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new Interruption();
        }
    }

    /**
     * Reruns the runnable each time it throws Interruption until one run completes, then throws
     * Interruption if any run was interrupted, so the interrupt is reported only after the work is
     * done. Other exceptions propagate at once. Example: run 1 is interrupted, run 2 completes,
     * then Interruption is thrown.
     */
    public static <E extends Throwable> void repeatOnInterruption(nl.ixvodex.util.function.Runnable<E> runnable) throws E {
        boolean interrupted = false;

        do {
            try {
                runnable.run();
                if (interrupted) {
                    throw new Interruption();
                }

                return;
            } catch (Interruption interruption) {
                interrupted = true;
            }
        } while(true);
    }

    /**
     * Same as repeatOnInterruption for a supplier; when any attempt was interrupted, the value of
     * the completed attempt is discarded and Interruption is thrown.
     */
    public static <T extends Object, E extends Throwable> T getRepeatOnInterruption(Supplier<T, E> supplier) throws E {
        boolean interrupted = false;

        do {
            try {
                T result = supplier.get();
                if (interrupted) {
                    throw new Interruption();
                }

                return result;
            } catch (Interruption interruption) {
                interrupted = true;
            }
        } while(true);
    }

    public static void putFirst(LinkedBlockingDeque deque, Object o) {
        try {
            deque.putFirst(o);
        } catch (InterruptedException e) {
            throw new Interruption();
        }
    }

    /**
     * The minimum long value marks that there was no previous check, so the per-thread throttle
     * decides.
     */
    public static long checkInterrupted() {
        return checkInterrupted(-9223372036854775808L);
    }

    /**
     * Reads and clears the interrupt flag at most once per 100 ms, throttled first by the caller's
     * timestamp and then by the per-thread NanoBox, and throws Interruption when the flag was set.
     * It returns the nanoTime of the last real check for the caller to pass back. Example: with
     * last = t, a call at t+40 ms returns t unchecked; at t+150 ms the box is consulted and, if it
     * is also older than 100 ms, the flag is tested and the new time returned.
     */
    public static long checkInterrupted(long lastCheckInterruptedNanos) {
        long nanos = System.nanoTime();
        // Subtracting nanoTime values rather than comparing them keeps the test correct across
        // numeric wrap-around.
        if (lastCheckInterruptedNanos != -9223372036854775808L && nanos - lastCheckInterruptedNanos < 100000000L) {
            return lastCheckInterruptedNanos;
        } else {
            ThreadUtils.NanoBox box = (NanoBox)LAST_INTERRUPTED_CHECK_NANOS_THREAD_LOCAL.get();
            if (box == null) {
                box = new NanoBox();
                LAST_INTERRUPTED_CHECK_NANOS_THREAD_LOCAL.set(box);
            } else if (nanos - box.nanoTime < 100000000L) {
                return box.nanoTime;
            }

            // The time is stored before the flag test, so a thrown Interruption also opens a new
            // 100 ms window.
            box.nanoTime = nanos;
            // Thread.interrupted clears the flag, so one interrupt raises Interruption once.
            if (Thread.interrupted()) {
                throw new Interruption();
            } else {
                return nanos;
            }
        }
    }

    /**
     * On interrupt, cancels the future with interruption of its task before throwing Interruption;
     * a task failure is rethrown as its cause through ExceptionUtils.
     */
    public static <T extends Object> void waitForOrCancelOnInterrupt(Future<T> future) throws Exception {
        try {
            future.get();
        } catch (InterruptedException e) {
            future.cancel(true);
            throw new Interruption();
        } catch (ExecutionException e) {
            ExceptionUtils.rethrowException(e.getCause());
        }

    }

    public static <T extends Object> T waitFor(Future<T> future) throws Exception {
        try {
            return future.get();
        } catch (InterruptedException e) {
            throw new Interruption();
        } catch (ExecutionException e) {
            ExceptionUtils.rethrowException(e.getCause());
            // Ends this path for the language's definite-return rule; it runs only if
            // rethrowException returns.
            throw new Error();
        }
    }

    /**
     * Keeps waiting through interrupts, then restores the interrupt flag in finally so callers
     * still see it; a task failure is rethrown as its cause.
     */
    public static <T extends Object> T getUninterruptibly(Future<T> future) throws Exception {
        boolean interrupted = false;

        try {
            while(true) {
                try {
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

    /**
     * Submits each callable wrapped so that it runs only while holding one of collection.size()
     * permits, waits for every future and keeps the first task failure in submission order. On
     * interrupt it cancels all futures. Afterwards it always takes back every permit, so callables
     * that have not started never run, and the method returns only once running ones finish. It
     * then throws Interruption if interrupted, otherwise rethrows the first failure's cause.
     */
    public static <T extends Object> void executeAllOrCancelAllOnInterrupt(ExecutorService service, Collection<? extends Callable<T>> collection) throws Exception {
        ExecutionException storedExecutionException = null;
        boolean interrupted = false;
        // One permit per callable; a wrapper that finds none left skips its callable and yields
        // null.
        final Semaphore semaphore = new Semaphore(collection.size());

        try {
            List<Future<T>> futures = new ArrayList();
            Iterator iterator = collection.iterator();

            while(iterator.hasNext()) {
                Callable<T> callable = (Callable)iterator.next();
                futures.add(service.submit(new Callable<T>() {
                    public T call() throws Exception {
                        if (!semaphore.tryAcquire()) {
                            return null;
                        } else {
                            T result;
                            try {
                                result = callable.call();
                            } finally {
                                // Released in finally so the closing acquire of all permits can
                                // complete even when the callable throws.
                                semaphore.release();
                            }

                            return result;
                        }
                    }
                }));
            }

            try {
                iterator = futures.iterator();

                while(iterator.hasNext()) {
                    Future future = (Future)iterator.next();

                    try {
                        // A task failure doesn't stop the wait for the others; only the first
                        // failure is kept.
                        future.get();
                    } catch (ExecutionException e) {
                        if (storedExecutionException == null) {
                            storedExecutionException = e;
                        }
                    }
                }
            } catch (InterruptedException e) {
                interrupted = true;

                for(int i = 0; i < futures.size(); ++i) {
                    Future<T> future1 = (Future)futures.get(i);
                    future1.cancel(true);
                }
            }
        } finally {
            // Blocks until every started callable has returned its permit, and keeps all permits
            // so wrappers that start later find none and skip their callable.
            semaphore.acquireUninterruptibly(collection.size());
        }

        if (interrupted) {
            throw new Interruption();
        } else {
            if (storedExecutionException != null) {
                ExceptionUtils.rethrowException(storedExecutionException.getCause());
            }

        }
    }

    /**
     * Thread names are baseThreadName followed by 1, 2, 3 … from a counter private to this
     * factory. Threads get the given priority and are daemons, so they don't keep the JVM running.
     */
    public static ThreadFactory createThreadFactory(final ThreadGroup threadGroup, final int priority, final String baseThreadName) {
        final AtomicInteger threadNumber = new AtomicInteger(1);
        return new ThreadFactory() {
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(threadGroup, runnable, baseThreadName + threadNumber.getAndIncrement());
                thread.setPriority(priority);
                thread.setDaemon(true);
                return thread;
            }
        };
    }

    /**
     * Returns live threads after dropping any whose group is missing, whose group or thread name
     * is in the ignore set or starts with a listed prefix, or whose runnable class or name is on
     * the skip list. Threads judged to be system threads are dropped too: a ReusableThread
     * reporting isSystem, or a thread whose runnable class came from the bootstrap loader, unless
     * it is a ThreadPoolExecutor worker whose name doesn't start with "RMI ".
     */
    public static Thread[] getNonSystemThreads(String... baseThreadNames) {
        // The given names are matched against both thread group names and thread names.
        Set<String> ignoreThreadNamesSet = new HashSet(Arrays.asList(baseThreadNames));
        ignoreThreadNamesSet.add("_ForceTimeHighResolution");
        ignoreThreadNamesSet.add("_pending delete temp dirs");
        ignoreThreadNamesSet.add("_Monitor database connections");
        ignoreThreadNamesSet.add("Monitor Ctrl-Break");
        ignoreThreadNamesSet.add("EMMA runtime thread group");
        ignoreThreadNamesSet.add("process reaper");
        ignoreThreadNamesSet.add("_changeLastModifiedLockFile");
        ignoreThreadNamesSet.add("_AsynchronousOutputStream");
        ignoreThreadNamesSet.add("_AsynchronousInputStream");
        ignoreThreadNamesSet.add("_Close on interrupt thread");
        ignoreThreadNamesSet.add("_Floats");
        ignoreThreadNamesSet.add("JavaFX Application Thread");
        ignoreThreadNamesSet.add("ICEpdf-thread-painter-pool");
        ignoreThreadNamesSet.add("Prism Font Disposer");
        ignoreThreadNamesSet.add("JFXMedia Player EventQueueThread");
        ignoreThreadNamesSet.add("Media Resource Disposer");
        ignoreThreadNamesSet.add("RMI Runtime");
        // Excludes runWithinTime workers by their group name.
        ignoreThreadNamesSet.add(RUN_WITHIN_TIME_THREAD_GROUP.getName());
        // A snapshot taken once; threads started later are not seen.
        Set<Thread> threads = Thread.getAllStackTraces().keySet();
        List<Thread> nonSystemThreads = new ArrayList(threads.size());
        Iterator iterator = threads.iterator();

        while(true) {
            while(true) {
                Thread thread;
                ThreadGroup group;
                String name;
                String threadName;
                // Each nested loop skips to the next thread on one test, innermost first: dead, no
                // group, ignored group name, group-name prefix, ignored thread name, thread-name
                // prefix. Only a thread passing all of them reaches the runnable checks.
                do {
                    do {
                        do {
                            do {
                                do {
                                    do {
                                        if (!iterator.hasNext()) {
                                            return (Thread[])Clasz.threads.newArrayFrom(nonSystemThreads);
                                        }

                                        thread = (Thread)iterator.next();
                                    } while(!thread.isAlive());
                                } while((group = thread.getThreadGroup()) == null);
                            } while(ignoreThreadNamesSet.contains(name = group.getName()) == true);
                        } while(name != null && name.startsWith("HornetQ-client-") == true);
                    } while(ignoreThreadNamesSet.contains(threadName = thread.getName()) == true);
                } while(threadName.startsWith("SwingWorker-") == true);

                // Null here means the runnable could not be read by reflection; such threads are
                // skipped.
                Object r = getRunnable(thread);
                if (r == null) {
                    continue;
                }

                // Threads whose runnable is one of these named classes, or whose names match the
                // patterns below, are skipped.
                if (r.getClass().getName().equals("com.passlogix.vgo.ho.WindowScanner")) {
                    continue;
                }

                if (r.getClass().getName().equals("com.sun.javafx.tk.quantum.QuantumRenderer$PipelineRunnable")) {
                    continue;
                }

                if (r.getClass().getName().equals("com.sun.webkit.Disposer")) {
                    continue;
                }

                if (r.getClass().getName().equals("com.sun.glass.ui.InvokeLaterDispatcher")) {
                    continue;
                }

                if (r.getClass().getName().equals("com.sun.webkit.WatchdogTimer")) {
                    continue;
                }

                if (thread.getName().equals("ICEpdf-thread-pool")) {
                    continue;
                }

                if (thread.getName().startsWith("URL-Loader-")) {
                    continue;
                }

                if (thread.getName().startsWith("Watchdog-Timer-")) {
                    continue;
                }

                boolean socalledUncompleted = r != null && r.getClass().getName().equals("java.util.concurrent.ThreadPoolExecutor$Worker") && !threadName.startsWith("RMI ");
                // Example: a thread with no target reports itself as its runnable, so an
                // application Thread subclass is kept while a bare java.lang.Thread, loaded by the
                // bootstrap loader, is dropped.
                if (!(thread instanceof ReusableThread && ((ReusableThread)thread).isSystem() || !socalledUncompleted && r.getClass().getClassLoader() == null)) {
                    nonSystemThreads.add(thread);
                }
            }
        }
    }

    /**
     * Joins the group name (when present), the thread name and the runnable's class name with
     * spaces, for log messages.
     */
    public static String toString(Thread thread) {
        List<String> parts = new ArrayList();
        ThreadGroup group = thread.getThreadGroup();
        if (group != null) {
            parts.add(group.getName());
        }

        parts.add(thread.getName());
        Object r = getRunnable(thread);
        if (r != null) {
            parts.add(r.getClass().getName());
        }

        return TextUtils.join(parts, ' ');
    }

    /**
     * Reads Thread's private target field by reflection; returns the thread itself when it has no
     * target, and null when the field is missing or can't be made accessible.
     */
    private static Object getRunnable(Thread thread) {
        try {
            Field f = Thread.class.getDeclaredField("target");
            f.setAccessible(true);
            Object r = f.get(thread);
            return r != null ? r : thread;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Stops with a five-second grace period.
     */
    public static void stop(Thread... threads) {
        stop(5000L, threads);
    }

    /**
     * Interrupts all threads first, then joins each against one shared deadline of tryNiceMs from
     * the start, so the total wait is bounded by tryNiceMs, not tryNiceMs per thread. Threads
     * still alive are forced with Thread.stop, given 100 ms to end, and logged with the stack
     * trace captured before stopping. Interrupts received while joining are restored at the end.
     */
    public static void stop(long tryNiceMs, Thread... threads) {
        boolean interrupted = false;
        long startMs = System.currentTimeMillis();
        int i = 0;

        Thread thread;
        for(int count = threads.length; i < count; ++i) {
            thread = threads[i];
            if (thread != null) {
                // Checked in the interrupt pass, so threads earlier in the array are already
                // interrupted when this throws.
                if (thread == Thread.currentThread()) {
                    throw new IllegalArgumentException("thread == Thread.currentThread()");
                }

                thread.interrupt();
            }
        }

        i = 0;

        int count;
        for(count = threads.length; i < count; ++i) {
            thread = threads[i];
            if (thread != null) {
                // An interrupt during join retries the join with the time left instead of giving
                // up on this thread.
                do {
                    try {
                        // Example: with tryNiceMs 5000 and a first join taking 3000 ms, 2000 ms
                        // remain for the next; once 5000 ms have passed, remaining threads are not
                        // joined.
                        long elapsedMs = System.currentTimeMillis() - startMs;
                        if (elapsedMs < tryNiceMs) {
                            thread.join(tryNiceMs - elapsedMs);
                        }
                        break;
                    } catch (InterruptedException e) {
                        interrupted = true;
                    }
                } while(true);
            }
        }

        i = 0;

        for(count = threads.length; i < count; ++i) {
            thread = threads[i];
            if (thread != null && thread.isAlive()) {
                StackTraceElement[] stackTrace = thread.getStackTrace();
                // Every thread here was interrupted in the first pass, so a live one without the
                // flag has cleared its own interrupt status.
                if (!thread.isInterrupted()) {
                    log.error("Thread has deleted its own interrupted status without stopping " + toString(thread));
                }

                thread.stop();

                try {
                    thread.join(100L);
                } catch (InterruptedException e) {
                    interrupted = true;
                }

                String dump = null;
                String errorMessage;
                // Still alive after stop means forcing failed; otherwise it ended only because it
                // was forced.
                if (thread.isAlive()) {
                    errorMessage = "Failed to kill thread " + toString(thread) + ' ' + dump;
                } else {
                    errorMessage = "Failed to stop thread nicely " + toString(thread) + ' ' + dump;
                }

                Exception rootCauseException = new Exception(errorMessage);
                // The logged exception carries the stack the thread had before stopping, showing
                // where it was stuck.
                rootCauseException.setStackTrace(stackTrace);
                log.error(errorMessage, rootCauseException);
            }
        }

        // Restores the caller's interrupt that was absorbed during the joins.
        if (interrupted) {
            Thread.currentThread().interrupt();
        }

    }

    /**
     * Finds the thread holding the monitor of lock by scanning every thread's locked monitors
     * through the management bean, matching identity hash code and class name. Returns null if
     * nothing matches or the owner ended before getThread looked it up.
     */
    public static Thread getSynchronizerLockOwner(Object lock) {
        int lockHashCode = System.identityHashCode(lock);
        ThreadMXBean threadMxBean = ManagementFactory.getThreadMXBean();
        ThreadInfo[] threadInfos = threadMxBean.getThreadInfo(threadMxBean.getAllThreadIds(), true, true);
        int threadInfoCount = threadInfos.length;

        for(int infoIndex = 0; infoIndex < threadInfoCount; ++infoIndex) {
            ThreadInfo threadInfo = threadInfos[infoIndex];
            // getThreadInfo gives null entries for threads that ended between listing ids and
            // reading their info.
            if (threadInfo == null) {
                continue;
            }
            MonitorInfo[] lockedMonitors = threadInfo.getLockedMonitors();
            int monitorCount = lockedMonitors.length;

            for(int monitorIndex = 0; monitorIndex < monitorCount; ++monitorIndex) {
                MonitorInfo lockedMonitor = lockedMonitors[monitorIndex];
                if (lockedMonitor.getIdentityHashCode() == lockHashCode && TextUtils.equals(lockedMonitor.getClassName(), lock.getClass().getName())) {
                    return getThread(threadInfo.getThreadId());
                }
            }
        }

        return null;
    }

    /**
     * Defaults to 1 for threads that never set a factor.
     */
    public static int getCurrentThreadTimeFactor() {
        Integer t = TIME_FACTOR_PER_THREAD.get();
        return t == null ? 1 : t;
    }

    /**
     * Linear search over all live threads by id; null if none matches.
     */
    public static Thread getThread(long threadId) {
        Iterator iterator = Thread.getAllStackTraces().keySet().iterator();

        Thread currentThread;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            currentThread = (Thread)iterator.next();
        } while(currentThread.getId() != threadId);

        return currentThread;
    }

    /**
     * Headless runs have no event dispatch thread. Otherwise the answer is cached per thread; a
     * NullPointerException from EventQueue.isDispatchThread counts as false and is not cached, so
     * the query repeats on the next call.
     */
    public static boolean isEventDispatchThread() {
        if (GraphicsEnvironment.isHeadless()) {
            return false;
        } else {
            Boolean result = (Boolean)EVENT_DISPATCH_THREAD.get();
            if (result != null) {
                return result;
            } else {
                try {
                    result = EventQueue.isDispatchThread();
                } catch (NullPointerException e) {
                    return false;
                }

                EVENT_DISPATCH_THREAD.set(result);
                return result;
            }
        }
    }

    /**
     * Tries a non-blocking poll first and blocks only on an empty queue, so an interrupted thread
     * still receives an available item without Interruption.
     */
    public static <T extends Object> T take(BlockingQueue<T> queue) {
        T item = queue.poll();
        if (item != null) {
            return item;
        } else {
            try {
                return queue.take();
            } catch (InterruptedException e) {
                throw new Interruption();
            }
        }
    }

    /**
     * Same non-blocking first try as take; a zero timeout then returns null at once without
     * blocking.
     */
    public static <T extends Object> T poll(BlockingQueue<T> queue, long timeout, TimeUnit timeUnit) {
        T item = queue.poll();
        if (item != null) {
            return item;
        } else if (timeout == 0L) {
            return null;
        } else {
            try {
                return queue.poll(timeout, timeUnit);
            } catch (InterruptedException e) {
                throw new Interruption();
            }
        }
    }

    /**
     * Compare-and-set loop that raises maxValue to value when larger, retrying only if another
     * thread changed it meanwhile. Example: max 7 and value 5 writes 7 back; value 9 sets 9.
     */
    public static void updateMaxValue(AtomicInteger maxValue, int value) {
        while(true) {
            int previousValue = maxValue.get();
            if (maxValue.compareAndSet(previousValue, Math.max(previousValue, value))) {
                return;
            }
        }
    }

    /**
     * True only if a permit was obtained within timeoutMs.
     */
    public static boolean tryAcquire(Semaphore semaphore, long timeoutMs) {
        try {
            return semaphore.tryAcquire(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new Interruption();
        }
    }

    static {
        // Starts DEAD_THREAD and waits for it; having no runnable, it ends at once.
        DEAD_THREAD.start();

        try {
            DEAD_THREAD.join();
        } catch (InterruptedException e) {
            ;
        }

        EVENT_DISPATCH_THREAD = new ThreadLocal();
        NO_LOCK = new Lock() {
            public void lock() {
            }

            public void lockInterruptibly() {
                // Clears a pending interrupt and reports it as Interruption; otherwise returns at
                // once without locking.
                if(Thread.interrupted()) {
                    throw new Interruption();
                }
            }

            public boolean tryLock() {
                return true;
            }

            public boolean tryLock(long time, TimeUnit unit) {
                return true;
            }

            public void unlock() {
            }

            public Condition newCondition() {
                throw new UnsupportedOperationException();
            }
        };
        RUN_WITHIN_TIME_THREAD_GROUP = new ThreadGroup("RunWithinTimeGroup");
        LAST_INTERRUPTED_CHECK_NANOS_THREAD_LOCAL = new ThreadLocal();
    }

    /**
     * Mutable holder so checkInterrupted updates the thread-local time in place instead of calling
     * set on every check.
     */
    private static class NanoBox {
        long nanoTime;

        private NanoBox() {
        }
    }
}
