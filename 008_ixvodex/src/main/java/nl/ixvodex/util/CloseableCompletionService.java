package nl.ixvodex.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Wraps an ExecutorCompletionService so that close() can cancel outstanding tasks and wait until
 * every task that started has finished. futures and submitCount are unsynchronized, so submit,
 * take, poll and close have to be called from one thread at a time.
 */
public class CloseableCompletionService<T> implements AutoCloseable {

    private final ExecutorCompletionService<T> executorCompletionService;
    /**
     * Starts at zero. Each submit adds one permit and a running task holds one while it runs, so
     * the free permits equal the submitted tasks minus the running ones.
     */
    private final Semaphore semaphore = new Semaphore(0);
    private final HashSet<Future<T>> futures = new HashSet<>();
    private int submitCount = 0;
    private long checkInterruptedTime = Long.MIN_VALUE;
    private final boolean mayInterruptIfRunning;
    private volatile boolean closed = false;

    public CloseableCompletionService(final Executor executor, final boolean mayInterruptIfRunning) {
        this.executorCompletionService = new ExecutorCompletionService<>(executor);
        this.mayInterruptIfRunning = mayInterruptIfRunning;
    }

    public CloseableCompletionService(final Executor executor, final BlockingQueue<Future<T>> completionQueue, final boolean mayInterruptIfRunning) {
        this.executorCompletionService = new ExecutorCompletionService<>(executor, completionQueue);
        this.mayInterruptIfRunning = mayInterruptIfRunning;
    }

    public Future<T> submit(final Callable<T> task) {
        if (closed) throw new IllegalStateException("closed");
        // Released before the task reaches the executor, so the permit already exists when the
        // task tries to take it.
        semaphore.release();
        final Callable<T> callable = () -> {
            if (closed) return null;
            // Fails once close has taken all permits, and the task then returns null without
            // running.
            if (!semaphore.tryAcquire()) return null;
            try {
                return task.call();
            } finally {
                // Returning the permit is what lets close finish; without it close would block
                // forever.
                semaphore.release();
            }
        };
        final Future<T> future = executorCompletionService.submit(callable);
        futures.add(future);
        submitCount++;
        return future;
    }

    public Future<T> submit(final Runnable task, final T result) {
        if (closed) throw new IllegalStateException("closed");
        semaphore.release();
        final Runnable runnable = () -> {
            // Unlike the Callable variant there is no closed check, so only the permit decides
            // whether the task runs.
            if (!semaphore.tryAcquire()) return;
            try {
                task.run();
            } finally {
                semaphore.release();
            }
        };
        final Future<T> future = executorCompletionService.submit(runnable, result);
        futures.add(future);
        submitCount++;
        return future;
    }

    /**
     * @return one of the finished tasks, throwing an execution exception if the task has thrown an exception
     * @throws Exception
     */
    public T take() throws Exception {
        if (closed) throw new IllegalStateException("closed");
        checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);
        final Future<T> future;
        try {
            future = executorCompletionService.take();
        } catch (InterruptedException e) {
            throw new Interruption(); // swallow interrupt flag
        }
        // Removed before waitFor, so a failed task still counts as taken.
        futures.remove(future);
        return ThreadUtils.waitFor(future);
    }

    /**
     * @return A list of all tasks results. If any tasks threw an exception no partial results are promised and
     * all submitted tasks are awaited for completion and only then the exception is rethrown.
     * @throws Exception
     */
    public List<T> takeAll() throws Exception {
        if (closed) throw new IllegalStateException("closed");
        if (futures.isEmpty()) return Collections.emptyList();
        Exception exception = null;
        final List<T> result = new ArrayList<>();
        // Keeps taking until no future is pending, so every task has finished before an exception
        // escapes. When several tasks fail, only the last exception is rethrown.
        while (!futures.isEmpty()) try {
            result.add(take());
        } catch (final Exception e) {
            exception = e;
        }
        if (exception != null) throw exception;
        return result;
    }

    /**
     * @return one of the finished tasks, or null if the next one is not finished, throwing an execution exception if the task has thrown an exception
     * @throws Exception
     */
    public T poll() throws Exception {
        if (closed) throw new IllegalStateException("closed");
        final Future<T> future = executorCompletionService.poll();
        if (future == null) return null;
        futures.remove(future);
        return ThreadUtils.waitFor(future);
    }

    public T poll(final long millis) throws Exception {
        if (closed) {
            // An interrupt takes precedence over the closed state.
            if (ThreadUtils.interrupted()) throw new Interruption();
            throw new IllegalStateException("closed");
        }
        checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);
        final Future<T> future;
        try {
            future = executorCompletionService.poll(millis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new Interruption(); // swallow interrupt flag
        }
        if (future == null) return null;
        futures.remove(future);
        return ThreadUtils.waitFor(future);
    }

    /**
     * Counts every submission and is never decremented; close uses it as the number of permits to
     * reclaim.
     */
    public int submitCount() {
        if (closed) throw new IllegalStateException("closed");
        return submitCount;
    }

    public int getPendingCount() {
        return futures.size();
    }

    public void cancelAll() {
        // Cancelled futures stay in futures until they are taken or close clears them.
        if (!futures.isEmpty()) futures.forEach(future -> future.cancel(mayInterruptIfRunning));
    }

    @Override
    public void close() {
        // Repeated calls do nothing.
        if (closed) return;
        // Set first so that tasks starting from now on return without running.
        closed = true;
        cancelAll(); // ensures all pending tasks terminate quickly
        // Example: with 3 submitted and one running, 2 permits are free, and the third arrives
        // when the running task's finally releases it.
        semaphore.acquireUninterruptibly(submitCount); // guarantees that all tasks which started complete before return so that thread-interruption can be cleared
        futures.clear(); // breaks link to results so that we don't unnecessarily hold on the memory
    }

}
