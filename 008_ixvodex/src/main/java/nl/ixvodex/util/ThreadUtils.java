/*
 * Provides blocking, waiting and thread-control helpers that turn InterruptedException into the
 * unchecked Interruption. It also runs work on a separate thread with a polling wait, stops
 * threads by interrupting them and then forcing them, and lists non-system threads. The timed
 * waits in join and tryAcquire wake at least once a second, so a caller's LongConsumer sees the
 * elapsed time and may throw to abort, and a BooleanSupplier can end the wait early. Per-thread
 * state is kept in thread locals: a time factor that scales the shared lock-acquire counter, a
 * cached event-dispatch flag, a throttle timestamp for interruption checks and an optional
 * AtomicBoolean that acts as an extra interrupt signal.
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
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

import nl.ixvodex.util.function.BooleanSupplier;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.function.Runnable;
import nl.ixvodex.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import sun.misc.Unsafe;

public final class ThreadUtils {

  /**
   * Per-thread divisor used by incrementLockAcquireTime; threads that never called
   * setTimeFactorForCurrentThread add nothing to the total.
   */
  private static final ThreadLocal<Integer> TIME_FACTOR_PER_THREAD = new ThreadLocal<Integer>();
  /**
   * Total shared by all threads; resetLockAcquireTime sets it back to zero.
   */
  private static final AtomicLong ACQUIRE_NANOS = new AtomicLong(0);
  /**
   * Optional per-thread signal flag that interrupted() reads and clears, installed through
   * setInterruptedAtomicBoolean.
   */
  private static final ThreadLocal<AtomicBoolean> INTERRUPTED_THREAD_LOCAL = new ThreadLocal<>();

  private static final Logger log = LogManager.getLogger();

  public static final Thread DEAD_THREAD = new Thread("dead");

  // Run the thread to completion so DEAD_THREAD is always a terminated thread
  static {
    DEAD_THREAD.start();
    try {
      DEAD_THREAD.join();
    } catch (InterruptedException e) {
    }
  }

  private static final Unsafe UNSAFE;

  static {
    try {
      // Unsafe is read from its private static singleton field; any failure becomes an Error, so
      // initialising this class fails.
      Field singleoneInstanceField = Unsafe.class.getDeclaredField("theUnsafe");
      singleoneInstanceField.setAccessible(true);
      UNSAFE = (Unsafe) singleoneInstanceField.get(null);
    } catch (Throwable e) {
      throw new Error(e);
    }
  }

  /**
   * Priority given to the worker threads of invokeInNewThreadAndWait; it lies between
   * Thread.MIN_PRIORITY (1) and Thread.NORM_PRIORITY (5).
   */
  public static final int BACKGROUND_PRIORITY = 4;
  /**
   * Caches per thread the result of EventQueue.isDispatchThread, so AWT is asked at most once per
   * thread.
   */
  private static final ThreadLocal<Boolean> EVENT_DISPATCH_THREAD = new ThreadLocal<>();

  /**
   * Lock that never blocks: lock and unlock do nothing and tryLock always succeeds, so code that
   * takes a Lock can run unguarded; only newCondition is refused.
   */
  public static final Lock NO_LOCK = new Lock() {

    @Override
    public void lock() {
    }

    @Override
    public void lockInterruptibly() {
    }

    @Override
    public boolean tryLock() {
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
      throw new UnsupportedOperationException();
    }
  };

  /**
   * Threads in a group with this name are left out by getNonSystemThreads.
   */
  public static final ThreadGroup RUN_WITHIN_TIME_THREAD_GROUP = new ThreadGroup("RunWithinTimeGroup");

  private ThreadUtils() {
  }

  /**
   * Adds nanos divided by the calling thread's factor to the shared total. For example, factor 4
   * and 1,000,000 ns adds 250,000. With no factor set nothing is added, and a factor of 0 makes
   * the integer division throw ArithmeticException.
   */
  public static void incrementLockAcquireTime(long nanos) {
    Integer factor = TIME_FACTOR_PER_THREAD.get();
    if (factor == null) return;
    long adjustedNanos = nanos / factor;
    ACQUIRE_NANOS.addAndGet(adjustedNanos);
  }

  public static void setTimeFactorForCurrentThread(int timeFactor) {
    TIME_FACTOR_PER_THREAD.set(timeFactor);
  }

  public static void resetLockAcquireTime() {
    ACQUIRE_NANOS.set(0);
  }

  public static long getLockAcquireNanos() {
    return ACQUIRE_NANOS.get();
  }

  /**
   * Sleeps forever in 15-second steps; only an exception such as Interruption leaves the loop.
   */
  public static void sleep() {
    while (true) {
      sleep(15_000);
    }
  }

  /**
   * Refuses to block the AWT event dispatch thread; an interrupt during the sleep surfaces as
   * Interruption, and Thread.sleep has already cleared the interrupted status.
   */
  public static void sleep(final long millis) {
    if (isEventDispatchThread()) throw new IllegalStateException("isEventDispatchThread()");
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      throw new Interruption();
    }
  }

  public static void join(Thread thread) {
    join(thread, Long.MAX_VALUE);
  }

  public static void join(Thread... threads) {
    join(threads, Long.MAX_VALUE);
  }

  public static void join(Thread[] threads, long millis) {
    join(threads, millis, LongConsumer.NULL, BooleanSupplier.TRUE);
  }

  /**
   * All threads share one time budget: each join gets what is left. For example, with millis 3000
   * and a first join that took 1200 ms, the next thread gets 1800 ms. Null entries are skipped,
   * and once the budget is spent the method returns without waiting on the remaining threads or
   * reporting which ones are still alive.
   */
  public static <E extends Throwable> void join(Thread[] threads, long millis, LongConsumer<E> timedOut, BooleanSupplier<E> joined) throws E {
    long startEpochNano = System.nanoTime();
    for (Thread thread : threads) {
      if (thread == null) continue;
      long elapsedJoinMillis = (System.nanoTime() - startEpochNano) / 1_000_000L;
      if (elapsedJoinMillis >= millis) return;
      join(thread, millis - elapsedJoinMillis, timedOut, joined);
    }
  }

  public static void join(Thread thread, long millis) {
    join(thread, millis, LongConsumer.NULL, BooleanSupplier.TRUE);
  }

  /**
   * Waits on the thread's own monitor, which the JVM notifies when the thread terminates. Each
   * wait lasts at most 1000 ms, so the loop can ask joined (false stops waiting) and pass the
   * elapsed milliseconds to timedOut, which may throw E. It returns quietly when the thread is
   * dead, joined says false or millis has passed; the caller must check isAlive to tell these
   * apart.
   */
  public static <E extends Throwable> void join(Thread thread, long millis, LongConsumer<E> timedOut, BooleanSupplier<E> joined) throws E {
    long startEpochNano = System.nanoTime();
    synchronized (thread) {
      // Taking the monitor for more than a second means another thread held it, which is logged as
      // an error.
      if ((System.nanoTime() - startEpochNano) > 1_000_000_000L)
        log.error("join should only be called by one thread at the same time");
      while (true) {
        if (!thread.isAlive()) return;
        if (!joined.getAsBoolean()) return;
        long startEpochNanoSub = System.nanoTime();
        long elapsedJoinMillis = (startEpochNanoSub - startEpochNano) / 1000000;
        if (elapsedJoinMillis >= millis) return;
        try {
          // Object.wait releases the monitor while waiting; the cap makes the slices short, for
          // example millis 2500 with 2000 elapsed waits 500 ms.
          thread.wait(Math.min(1000, millis - elapsedJoinMillis));
        } catch (InterruptedException e) {
          throw new Interruption();
        }
        long elapsedPauseMillis = (System.nanoTime() - startEpochNanoSub) / 1000000;
        // A slice far longer than its 1000 ms maximum points to the whole process having been
        // paused, so it is only logged.
        if (elapsedPauseMillis > 5000)
          log.warn("Thread %s was suspended by OS for %s", Thread.currentThread(), TimeSpan.formatTimeSpan(elapsedPauseMillis, new ArrayList<>()));
        // Reported after every slice, even one that ended because the thread finished; the next
        // iteration then sees the thread dead and returns.
        timedOut.accept(elapsedJoinMillis);
      }
    }
  }

  /**
   * Polling counterpart of join for a semaphore, trying in slices of at most one second. It
   * returns true once a permit is taken, and false if acquired says false or millis has elapsed
   * before a slice begins. Between failed slices timedOut receives the elapsed time measured
   * before that slice and may throw. With Long.MAX_VALUE only a permit, acquired or a throw from
   * timedOut ends it.
   */
  public static <E extends Throwable> boolean tryAcquire(Semaphore semaphore, long millis, LongConsumer<E> timedOut, BooleanSupplier<E> acquired) throws E {
    long startEpochNano = System.nanoTime();
    while (true) {
      if (!acquired.getAsBoolean()) return false;
      long startEpochNanoSub = System.nanoTime();
      long elapsedJoinMillis = (startEpochNanoSub - startEpochNano) / 1_000_000L;
      if (elapsedJoinMillis >= millis) return false;
      boolean valid;
      try {
        valid = semaphore.tryAcquire(Math.min(1000, millis - elapsedJoinMillis), TimeUnit.MILLISECONDS);
      } catch (InterruptedException e) {
        throw new Interruption();
      }
      long elapsedPauseMillis = (System.nanoTime() - startEpochNanoSub) / 1_000_000L;
      // The pause warning threshold here is 20 s, against 5 s in join.
      if (elapsedPauseMillis > 20_000)
        log.warn("Thread %s was suspended by OS for %s", Thread.currentThread(), TimeSpan.formatTimeSpan(elapsedPauseMillis, new ArrayList<>()));
      if (valid) return true;
      timedOut.accept(elapsedJoinMillis);
    }
  }

  /**
   * The consumer throws TimeoutException once the reported elapsed time reaches maxTimeMillis, and
   * invokeInNewThreadAndWait then stops the worker. Because the reported value is the elapsed time
   * before the slice that just ended, with 1500 ms the throw comes at accept(2000), after about 3
   * s in total.
   */
  public static <V> V runWithinTime(String id, long maxTimeMillis, Callable<V> action) throws Exception {
    return invokeInNewThreadAndWait(id, action, elapsedMillis -> {
      if (elapsedMillis < maxTimeMillis) return;
      throw new TimeoutException("Time out " + id);
    }, BooleanSupplier.alwaysTrue(), Runnable.none());
  }

  public static void runInNewThreadAndWait(String name, Runnable<Exception> action, LongConsumer<Exception> processing) throws Exception {
    runInNewThreadAndWait(name, action, processing, BooleanSupplier.alwaysTrue(), Runnable.none());
  }

  public static void runInNewThreadAndWait(String name, Runnable<Exception> action, LongConsumer<Exception> processing, BooleanSupplier<Exception> acquired, Runnable<Exception> process) throws Exception {
    // Adapts the Runnable to a Callable that returns null.
    invokeInNewThreadAndWait(name, () -> {
      action.run();
      return null;
    }, processing, acquired, process);
  }

  public static <V> V invokeInNewThreadAndWait(String name, Callable<V> action, LongConsumer<Exception> processing) throws Exception {
    return invokeInNewThreadAndWait(name, action, processing, BooleanSupplier.alwaysTrue(), Runnable.none());
  }

  /**
   * The worker stores its result or throwable, then releases the semaphore in finally, so the
   * caller's tryAcquire succeeds however the action ends. A captured Error, RuntimeException or
   * checked Exception is rethrown as is, and any other Throwable is wrapped in Exception. If no
   * permit was taken, because acquired said false, processing threw or the wait was interrupted,
   * process runs and the worker is interrupted and then forcibly stopped.
   */
  public static <V> V invokeInNewThreadAndWait(String name, Callable<V> action, LongConsumer<Exception> processing, BooleanSupplier<Exception> acquired, Runnable<Exception> process) throws Exception {
    AtomicReference<V> value = new AtomicReference<>(null);
    AtomicReference<Throwable> ex = new AtomicReference<>(null);
    // Starts with no permits, so only the worker's release can satisfy the wait.
    Semaphore lock = new Semaphore(0);
    Thread thread = new Thread(() -> {
      try {
        value.set(action.call());
      } catch (Throwable e) {
        ex.set(e);
        return;
      } finally {
        lock.release();
      }
    }, "_" + name);

    System.currentTimeMillis();
    thread.setPriority(BACKGROUND_PRIORITY);
    thread.start();
    boolean ok = false;
    try {
      // Long.MAX_VALUE leaves completion, acquired and processing as the only ways out of the
      // wait.
      ok = tryAcquire(lock, Long.MAX_VALUE, processing, acquired);
      Throwable throwable = ex.get();
      if (throwable != null) {
        if (throwable instanceof Error) throw (Error) throwable;
        if (throwable instanceof RuntimeException) throw (RuntimeException) throwable;
        if (throwable instanceof Exception) throw (Exception) throwable;
        throw new Exception(throwable.getMessage(), throwable);
      }
      // Null for the Runnable-based variants.
      return value.get();
    } catch (Interruption e) {
      log.info("Thread %s is interrupted", Thread.currentThread());
      throw e;
    } catch (ThreadDeath e) {
      log.info("Thread %s is killed", Thread.currentThread());
      throw e;
    } finally {
      if (!ok) {
        process.run();
        // processing is passed on, so the same callback keeps seeing elapsed time while stop waits
        // up to 5 s for the worker, and it may throw during this cleanup.
        stop(5000, processing, thread);
      }
    }
  }

  public static boolean awaitTermination(ExecutorService executor, int timeout, TimeUnit unit) {
    try {
      return executor.awaitTermination(timeout, unit);
    } catch (InterruptedException e) {
      throw new Interruption();
    }
  }

  /**
   * As with Object.wait, the caller must hold the object's monitor, or
   * IllegalMonitorStateException is thrown.
   */
  public static void wait(Object object, long millis) {
    try {
      object.wait(millis);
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

  public static void wait(Object object) {
    try {
      object.wait();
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

  public static <T> void put(BlockingQueue<T> queue, T e) {
    try {
      queue.put(e);
    } catch (InterruptedException e1) {
      throw new Interruption();
    }
  }

  public static boolean waitFor(Process process, long millis) {
    try {
      return process.waitFor(millis, TimeUnit.MILLISECONDS);
    } catch (InterruptedException e) {
      throw new Interruption();
    }
  }

  /**
   * Timeouts and failures of the exit future are swallowed, so on return the process may still be
   * running.
   */
  public static void waitFor(ProcessHandle process, long millis) {
    try {
      process.onExit().get(millis, TimeUnit.MILLISECONDS);
    } catch (InterruptedException e) {
      throw new Interruption();
    } catch (ExecutionException | TimeoutException ignored) {
    } catch (IllegalStateException e) {
      // onExit of the JVM's own process throws IllegalStateException, which is replaced here by a
      // message naming that case.
      if (process.equals(ProcessHandle.current())) throw new IllegalStateException("waitFor for current process not allowed");
      throw e;
    }
  }

  /**
   * Runs runnable again after each Interruption until it completes, then throws a single
   * Interruption, so the interrupt is reported only after the work has finished. For example, two
   * interruptions followed by success run it three times and then throw. Other exceptions
   * propagate at once, and without an interruption the method returns normally.
   */
  public static <E extends Throwable> void repeatOnInterruption(Runnable<E> runnable) throws E {
    boolean interrupted = false;
    while (true)
      try {
        runnable.run();
        if (interrupted) throw new Interruption();
        return;
      } catch (Interruption ignored) {
        interrupted = true;
      }
  }

  /**
   * Same as repeatOnInterruption; when any interruption occurred, the supplier's final result is
   * dropped in favour of the Interruption.
   */
  public static <T, E extends Throwable> T getRepeatOnInterruption(Supplier<T, E> supplier) throws E {
    boolean interrupted = false;
    while (true)
      try {
        T result = supplier.get();
        if (interrupted) throw new Interruption();
        return result;
      } catch (Interruption ignored) {
        interrupted = true;
      }
  }

  public static void putFirst(LinkedBlockingDeque deque, Object event) {
    try {
      deque.putFirst(event);
    } catch (InterruptedException e) {
      throw new Interruption();
    }
  }

  /**
   * Long.MIN_VALUE stands for no caller timestamp, so only the per-thread throttle applies.
   */
  public static long checkInterrupted() {
    return checkInterrupted(Long.MIN_VALUE);
  }

  /**
   * Mutable holder, so the thread-local value is updated in place without a new set call.
   */
  private static class NanoBox {
    long nanoTime;
  }

  public static final ThreadLocal<NanoBox> LAST_INTERRUPTED_CHECK_NANOS_THREAD_LOCAL = new ThreadLocal<>();

  // Checks the interrupted status at most once per 100 ms per thread
  public static long checkInterrupted(long lastEpochNano) {
    // Two throttles apply in turn: the caller's lastEpochNano, then this thread's last check. The
    // return value is the time of the last real check, for callers to pass back in. Called with
    // last T at T+50 ms, it returns T without checking; at T+120 ms it checks and returns the
    // current time. A newly created box skips the second throttle.
    long epochNano = System.nanoTime();
    if (lastEpochNano != Long.MIN_VALUE && (epochNano - lastEpochNano) < 100_000_000L)
      return lastEpochNano;
    NanoBox nanoBox = LAST_INTERRUPTED_CHECK_NANOS_THREAD_LOCAL.get();
    if (nanoBox == null) {
      nanoBox = new NanoBox();
      LAST_INTERRUPTED_CHECK_NANOS_THREAD_LOCAL.set(nanoBox);
    } else if ((epochNano - nanoBox.nanoTime) < 100_000_000L)
      return nanoBox.nanoTime;
    nanoBox.nanoTime = epochNano;
    // interrupted() clears both signals, so each interrupt raises Interruption once.
    if (interrupted()) {
      throw new Interruption();
    }
    return epochNano;
  }

  /**
   * Both the thread status and the per-thread flag are read and cleared before they are combined,
   * so neither one survives when the other is already true.
   */
  public static boolean interrupted() {
    boolean interrupted = Thread.interrupted();
    AtomicBoolean atomicBoolean = INTERRUPTED_THREAD_LOCAL.get();
    boolean signalled = atomicBoolean != null && atomicBoolean.getAndSet(false);
    return interrupted || signalled;
  }

  /**
   * When the waiting thread is interrupted, the task is cancelled with interruption before
   * Interruption is thrown; a task failure is rethrown through its cause.
   */
  public static <T> void waitForOrCancelOnInterrupt(Future<T> future) throws Exception {
    try {
      future.get();
    } catch (InterruptedException e) {
      future.cancel(true);
      throw new Interruption();
    } catch (ExecutionException e) {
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
      // Satisfies the compiler's return requirement; it is reached only if rethrowException
      // returns normally.
      throw new Error();
    }
  }

  /**
   * Keeps waiting through interrupts and restores the interrupted status in finally, so the caller
   * still sees any interrupt that arrived.
   */
  public static <T> T getUninterruptibly(Future<T> future) throws Exception {
    boolean interrupted = false;
    try {
      while (true) {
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
      if (interrupted) Thread.currentThread().interrupt();
    }
  }

  /**
   * Submits every task, waits for all of them and keeps the first ExecutionException; an interrupt
   * cancels every future. The semaphore holds one permit per task, each running task holds one,
   * and a task that finds none skips its body. The finally takes all permits, blocking until
   * running tasks return, and keeps them, so tasks that have not started yet do nothing. An
   * interruption then takes precedence over any task failure.
   */
  public static <T> void executeAllOrCancelAllOnInterrupt(ExecutorService executor, Collection<? extends Callable<T>> tasks) throws Exception {
    ExecutionException exeption = null;
    List<Future<T>> futures = new ArrayList<>();
    boolean interrupted = false;
    Semaphore active = new Semaphore(tasks.size());
    try {
      for (final Callable<T> task : tasks) {
        futures.add(executor.submit(() -> {
          // Fails only once the finally block has taken every permit, that is, after the wait was
          // abandoned.
          if (!active.tryAcquire()) return null;
          try {
            return task.call();
          } finally {
            active.release();
          }
        }));
      }

      try {
        for (Future<T> future : futures) {
          try {
            future.get();
          } catch (ExecutionException e) {
            if (exeption == null) exeption = e;
          }
        }
      } catch (InterruptedException e) {
        interrupted = true;
        // A cancelled task that is still running keeps its permit until its call returns, and the
        // finally waits for that.
        for (int i = 0, n = futures.size(); i < n; i++) {
          futures.get(i).cancel(true);
        }
      }
    } finally {
      // Uninterruptible, so the method cannot return while a task body is still running.
      active.acquireUninterruptibly(tasks.size());
    }
    if (interrupted) throw new Interruption();

    if (exeption != null) ExceptionUtils.rethrowException(exeption.getCause());
  }

  /**
   * Names threads with the prefix plus a counter starting at 1, for example prefix "worker-" gives
   * "worker-1", "worker-2"; daemon threads do not keep the JVM alive.
   */
  public static ThreadFactory createThreadFactory(final ThreadGroup group, final int priority, final String prefix) {
    final AtomicInteger nr = new AtomicInteger(1);
    return runnable -> {
      Thread thread = new Thread(group, runnable, prefix + nr.getAndIncrement());
      thread.setPriority(priority);
      thread.setDaemon(true);
      return thread;
    };
  }

  /**
   * Returns live threads not counted as system threads. Threads are excluded by the caller's names
   * plus a fixed set of group or thread names, by name prefixes, by the class of their runnable
   * target, by being a ReusableThread marked as system, or by a target (the thread itself when
   * there is none) loaded by the bootstrap loader. Pool workers are the exception to that last
   * test.
   */
  public static Thread[] getNonSystemThreads(String... excludeGroupOrThreadNames) {
    Set<String> names = new HashSet<>(Arrays.asList(excludeGroupOrThreadNames));
    names.add("_ForceTimeHighResolution");
    names.add("_pending delete temp dirs");
    names.add("_Monitor database connections");
    names.add("Monitor Ctrl-Break");
    names.add("EMMA runtime thread group");
    names.add("process reaper");
    names.add("_changeLastModifiedLockFile");
    names.add("_AsynchronousOutputStream");
    names.add("_AsynchronousInputStream");
    names.add("_Close on interrupt thread");
    names.add("_Floats");
    names.add("JavaFX Application Thread");
    names.add("ICEpdf-thread-painter-pool");
    names.add("Prism Font Disposer");
    names.add("JFXMedia Player EventQueueThread");
    names.add("Media Resource Disposer");
    names.add("RMI Runtime");
    names.add(RUN_WITHIN_TIME_THREAD_GROUP.getName());

    // Snapshot from getAllStackTraces; threads can end between the snapshot and the checks, hence
    // the isAlive test.
    Set<Thread> threads = Thread.getAllStackTraces().keySet();
    ArrayList<Thread> nonSystemThreads = new ArrayList<>(threads.size());
    for (Thread thread : threads) {
      if (!thread.isAlive()) continue;
      ThreadGroup group = thread.getThreadGroup();
      // The group is null once a thread has terminated.
      if (group == null) continue;
      String threadGroupName = group.getName();
      if (names.contains(threadGroupName) || threadGroupName != null && threadGroupName.startsWith("HornetQ-client-"))
        continue;
      String threadName = thread.getName();
      if (names.contains(threadName) || threadName.startsWith("SwingWorker-"))
        continue;

      Object runnableOrThread = getRunnable(thread);
      // Null means the target field could not be read, and such threads are skipped.
      if (runnableOrThread == null) continue;
      if (runnableOrThread.getClass().getName().equals("com.passlogix.vgo.ho.WindowScanner"))
        continue;
      if (runnableOrThread.getClass().getName().equals("com.sun.javafx.tk.quantum.QuantumRenderer$PipelineRunnable"))
        continue;
      if (runnableOrThread.getClass().getName().equals("com.sun.webkit.Disposer"))
        continue;
      if (runnableOrThread.getClass().getName().equals("com.sun.glass.ui.InvokeLaterDispatcher"))
        continue;
      if (runnableOrThread.getClass().getName().equals("com.sun.webkit.WatchdogTimer"))
        continue;
      if (thread.getName().equals("ICEpdf-thread-pool"))
        continue;
      if (thread.getName().startsWith("URL-Loader-"))
        continue;
      if (thread.getName().startsWith("Watchdog-Timer-"))
        continue;
      // ThreadPoolExecutor workers are platform classes, so without this flag every pool thread
      // would fail the class-loader test, except those named starting with "RMI ".
      boolean threadPool = runnableOrThread.getClass().getName().equals("java.util.concurrent.ThreadPoolExecutor$Worker")
          && !threadName.startsWith("RMI ");

      if ((thread instanceof ReusableThread && ((ReusableThread) thread).isSystem()) ||
          !threadPool && runnableOrThread.getClass().getClassLoader() == null) continue;
      nonSystemThreads.add(thread);
    }
    return Clasz.threads.newArrayFrom(nonSystemThreads);
  }

  /**
   * Joins the group name (when present), the thread name and the class name of the target, or of
   * the thread when it has no target, using TextUtils.join with a space.
   */
  public static String toString(Thread thread) {
    List<String> strings = new ArrayList<>();
    ThreadGroup group = thread.getThreadGroup();
    if (group != null) strings.add(group.getName());
    strings.add(thread.getName());
    Object runnableOrThread = getRunnable(thread);
    if (runnableOrThread != null) strings.add(runnableOrThread.getClass().getName());
    return TextUtils.join(strings, ' ');
  }

  /**
   * Reads Thread's private target field through Unsafe, bypassing access checks. It returns the
   * Runnable given to the constructor, the thread itself when there is none, or null when the
   * field lookup throws, for example if Thread has no field named target.
   */
  private static Object getRunnable(Thread thread) {
    try {
      Object runnableOrThread = UNSAFE.getObject(thread,
          UNSAFE.objectFieldOffset(Thread.class.getDeclaredField("target")));
      if (runnableOrThread != null) return runnableOrThread;
      return thread;
    } catch (Exception e) {
      return null;
    }
  }

  public static void stop(Thread... threads) {
    stop(5_000, LongConsumer.NULL, threads);
  }

  public static void stop(long timeoutMillis, Thread... threads) {
    stop(timeoutMillis, LongConsumer.NULL, threads);
  }

  /**
   * Escalates step by step: interrupt all threads, wait up to timeoutMillis in total, capture the
   * stack traces of survivors and force them to stop, wait one more second, then log every thread
   * that had to be forced. When the current thread is in the array, IllegalArgumentException is
   * thrown and the threads before it have already been interrupted.
   */
  @SuppressWarnings("deprecation")
  public static <E extends Throwable> void stop(long timeoutMillis, LongConsumer<E> processing, Thread... threads) throws E {
    interrupt(threads);
    join(threads, timeoutMillis, processing, BooleanSupplier.TRUE);
    // Traces are taken before Thread.stop, so the log shows where each thread was stuck.
    StackTraceElement[][] stackTraceElements = privateStop(threads);
    join(threads, 1_000, processing, BooleanSupplier.TRUE);
    logStoppedThreads(timeoutMillis, stackTraceElements, threads);
  }

  public static void interrupt(Thread[] threads) {
    for (final Thread thread : threads) {
      if (thread == null) continue;
      if (thread == Thread.currentThread()) throw new IllegalArgumentException("thread == Thread.currentThread()");
      thread.interrupt();
    }
  }

  @SuppressWarnings("deprecation")
  private static StackTraceElement[][] privateStop(Thread[] threads) {
    StackTraceElement[][] stackTraceElements = new StackTraceElement[threads.length][];
    for (int i = 0; i < threads.length; i++) {
      final Thread thread = threads[i];
      if (thread != null && thread.isAlive()) {
        stackTraceElements[i] = thread.getStackTrace();
        // After interrupt, a live thread with a cleared status has consumed the interrupt without
        // finishing.
        if (!thread.isInterrupted())
          log.error("Thread has deleted its own interrupted status without stopping " + toString(thread));
        thread.stop();
      }
    }
    return stackTraceElements;
  }

  /**
   * Logs only threads that were forced, those with a captured trace. One still alive after
   * Thread.stop and the extra second is dropped to minimum priority. The logged exception carries
   * the captured trace, not the logging thread's stack.
   */
  private static void logStoppedThreads(long timeoutMillis, StackTraceElement[][] stackTraceElements, Thread[] threads) {
    for (int i = 0; i < threads.length; i++) {
      if (stackTraceElements[i] != null) {
        String heap = null;
        final Thread thread = threads[i];
        String message;
        if (thread.isAlive()) {
          message = "Failed to kill thread " + toString(thread) + " " + heap;
          thread.setPriority(Thread.MIN_PRIORITY);
        } else {
          message = String.format("Failed to stop thread nicely %s %s within %d ms", toString(thread), heap, timeoutMillis);
        }
        Exception e = new Exception(message);
        e.setStackTrace(stackTraceElements[i]);
        log.error(message, e);
      }
    }
  }

  /**
   * Finds the thread holding the object's monitor through synchronized, by matching identity hash
   * code and class name among every thread's locked monitors; identity hashes are not unique, so
   * the class name narrows the match. It returns null if no match is found, and ThreadInfo entries
   * are null for threads that have ended.
   */
  public static Thread getSynchronizerLockOwner(Object lock) {
    final int hash = System.identityHashCode(lock);
    ThreadMXBean threadMxBean = ManagementFactory.getThreadMXBean();
    for (ThreadInfo threadInfo : threadMxBean.getThreadInfo(threadMxBean.getAllThreadIds(), true, true)) {
      if (threadInfo == null) continue;
      for (MonitorInfo monitorInfo : threadInfo.getLockedMonitors()) {
        if (monitorInfo.getIdentityHashCode() == hash
            && TextUtils.equals(monitorInfo.getClassName(), lock.getClass().getName()))
          return getThread(threadInfo.getThreadId());
      }
    }
    return null;
  }

  /**
   * Threads without a factor count as 1.
   */
  public static int getCurrentThreadTimeFactor() {
    Integer factor = TIME_FACTOR_PER_THREAD.get();
    if (factor == null) return 1;
    return factor;
  }

  /**
   * Linear scan of live threads; null if no live thread has that id.
   */
  public static Thread getThread(long threadId) {
    for (final Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread.getId() != threadId) continue;
      return thread;
    }
    return null;
  }

  /**
   * Headless environments answer false without touching AWT. Load failures also give false and,
   * unlike real answers, are not cached.
   */
  public static boolean isEventDispatchThread() {
    if (GraphicsEnvironment.isHeadless()) return false;
    Boolean eventDispatchThread = EVENT_DISPATCH_THREAD.get();
    if (eventDispatchThread != null) return eventDispatchThread;
    boolean isEventDispatchThread;
    try {
      isEventDispatchThread = EventQueue.isDispatchThread();
    } catch (NullPointerException | UnsatisfiedLinkError | NoClassDefFoundError e) {
      return false;
    }
    EVENT_DISPATCH_THREAD.set(isEventDispatchThread);
    return isEventDispatchThread;
  }

  public static <T> T take(BlockingQueue<T> queue) {
    // A non-blocking poll first returns a ready element without entering the interruptible take.
    T next = queue.poll();
    if (next != null) return next;
    try {
      return queue.take();
    } catch (InterruptedException e) {
      throw new Interruption();
    }
  }

  public static <T> T poll(BlockingQueue<T> queue, long timeout, TimeUnit unit) {
    T next = queue.poll();
    if (next != null) return next;
    // A zero timeout returns right away and never calls the interruptible poll, so a pending
    // interrupt goes unnoticed here.
    if (timeout == 0) return null;
    try {
      return queue.poll(timeout, unit);
    } catch (InterruptedException e) {
      throw new Interruption();
    }
  }

  /**
   * Raises the counter to candidate but never lowers it, retrying when another thread changed the
   * value between get and compareAndSet. Counter 7 with candidate 5 stays 7; with candidate 9 it
   * becomes 9.
   */
  public static void updateMaxValue(AtomicInteger counter, int candidate) {
    int oldValue;
    int newValue;
    do {
      oldValue = counter.get();
      newValue = Math.max(oldValue, candidate);
    } while (!counter.compareAndSet(oldValue, newValue));
  }

  public static boolean tryAcquire(Semaphore semaphore, long timeoutMillis) {
    try {
      // Long.MAX_VALUE means waiting without limit and ignoring interrupts; any other timeout is
      // an interruptible wait.
      if (timeoutMillis == Long.MAX_VALUE) {
        semaphore.acquireUninterruptibly();
        return true;
      }
      return semaphore.tryAcquire(timeoutMillis, TimeUnit.MILLISECONDS);
    } catch (InterruptedException e) {
      throw new Interruption();
    }
  }

  public static void acquire(Semaphore semaphore) {
    try {
      semaphore.acquire();
    } catch (InterruptedException e) {
      throw new Interruption();
    }
  }

  public static void acquire(Semaphore semaphore, int permits) {
    try {
      semaphore.acquire(permits);
    } catch (InterruptedException e) {
      throw new Interruption();
    }
  }

  public static void setInterruptedAtomicBoolean(AtomicBoolean ab) {
    // Another thread setting this flag to true makes the current thread's next interrupted()
    // return true; null removes the signal.
    INTERRUPTED_THREAD_LOCAL.set(ab);
  }
}
