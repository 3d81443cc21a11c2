/*
 * Wraps an ExecutorCompletionService so that submitted tasks can be taken in completion order, and
 * all of them can be cancelled and waited out on close. A Semaphore that starts at zero tracks the
 * tasks: submit adds one permit, and a task body holds a permit only while it runs, returning it
 * in finally. close cancels the tracked futures and then acquires submitCount permits, which
 * blocks until no task body is still running. The futures set holds each submitted future until
 * take or poll removes it, and takeAll loops until that set is empty.
 */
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

public class CloseableCompletionService<T> implements AutoCloseable {
    private final ExecutorCompletionService<T> executorCompletionService;
    /**
     * Permits equal the number of submitted tasks minus those currently running their body.
     */
    private final Semaphore semaphore = new Semaphore(0);
    private final HashSet<Future<T>> futures = new HashSet<>();
    private int submitCount = 0;
    /**
     * Passed to ThreadUtils.checkInterrupted and replaced by its result on each take and timed
     * poll.
     */
    private long checkInterruptedTime = Long.MIN_VALUE;
    private final boolean mayInterruptIfRunning;
    private volatile boolean closed = false;

    public CloseableCompletionService(Executor executor, boolean mayInterruptIfRunning) {
        this.executorCompletionService = new ExecutorCompletionService<>(executor);
        this.mayInterruptIfRunning = mayInterruptIfRunning;
    }

    public CloseableCompletionService(Executor executor, BlockingQueue<Future<T>> queue, boolean mayInterruptIfRunning) {
        this.executorCompletionService = new ExecutorCompletionService<>(executor, queue);
        this.mayInterruptIfRunning = mayInterruptIfRunning;
    }

    @SuppressWarnings("ReturnOfInnerClass")
    public Future<T> submit(final Callable<T> task) {
        if (closed) throw new IllegalStateException("closed");
        this.semaphore.release();

        final Future<T> future = executorCompletionService.submit(() -> {
            if (closed) return null;
            if (!semaphore.tryAcquire()) return null;
            try {
                return task.call();
            } finally {
                semaphore.release();
            }
        });

        futures.add(future);
        submitCount++;

        return future;
    }

    @SuppressWarnings("ReturnOfInnerClass")
    public Future<T> submit(final Runnable task, final T result) {
        if (closed) throw new IllegalStateException("closed");
        this.semaphore.release();

        final Future<T> future = executorCompletionService.submit(() -> {
            if (!semaphore.tryAcquire()) return;
            try {
                task.run();
            } finally {
                semaphore.release();
            }
        }, result);

        futures.add(future);
        submitCount++;

        return future;
    }

    /**
     * Blocks until some task completes, removes its future from the tracked set and returns its
     * outcome through ThreadUtils.waitFor; an InterruptedException while waiting becomes an
     * Interruption.
     */
    public T take() throws Exception {
        if (closed) throw new IllegalStateException("closed");
        checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);
        final Future<T> future;
        try {
            future = executorCompletionService.take();
        } catch (final InterruptedException ex) {
            throw new Interruption();
        }
        futures.remove(future);
        return ThreadUtils.waitFor(future);
    }

    /**
     * Calls take until every tracked future is consumed and collects the results in completion
     * order. A failure does not stop the loop; each one overwrites firstException, so once all
     * futures are drained the last caught exception is thrown and the collected results are
     * dropped.
     */
    public List<T> takeAll() throws Exception {
        if (closed) throw new IllegalStateException("closed");
        if (futures.isEmpty()) return Collections.emptyList();

        Exception firstException = null;
        final List<T> results = new ArrayList<>();
        while (!futures.isEmpty()) {
            try {
                results.add(take());
            } catch (final Exception ex) {
                firstException = ex;
            }
        }
        if (firstException != null) throw firstException;
        return results;
    }

    /**
     * Returns null at once when no task has completed yet.
     */
    public T poll() throws Exception {
        if (closed) throw new IllegalStateException("closed");

        final Future<T> future = executorCompletionService.poll();
        if (future == null) return null;
        futures.remove(future);

        return ThreadUtils.waitFor(future);
    }

    /**
     * The timeout is in milliseconds, and null means no task completed in time. When the service
     * is already closed, a pending interrupt is reported as Interruption, which clears the flag,
     * before the closed state is reported.
     */
    public T poll(long timeout) throws Exception {
        if (closed) {
            if (Thread.interrupted()) throw new Interruption();
            throw new IllegalStateException("closed");
        }
        checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);
        final Future<T> future;
        try {
            future = executorCompletionService.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (final InterruptedException ex) {
            throw new Interruption();
        }
        if (future == null) return null;
        futures.remove(future);

        return ThreadUtils.waitFor(future);
    }

    public int submitCount() {
        if (closed) throw new IllegalStateException("closed");
        return submitCount;
    }

    public int getPendingCount() {
        // Counts futures not yet returned by take or poll, including cancelled ones.
        return futures.size();
    }

    /**
     * Cancels without removing, so cancelled futures still count as pending.
     */
    public void cancelAll() {
        if (!futures.isEmpty()) //noinspection Convert2MethodRef
            futures.forEach(future -> future.cancel(mayInterruptIfRunning));
    }

    @Override
    public void close() {
        if (closed) return;
        closed = true;

        cancelAll();
        semaphore.acquireUninterruptibly(submitCount); // needed to ensure that all canceled or done tasks surely are done/completed
        futures.clear();
    }
}
