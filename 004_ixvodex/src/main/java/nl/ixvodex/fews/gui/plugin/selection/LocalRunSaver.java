/*
 * Saves temporary IFD task runs on one background thread so that callers of offer are not blocked
 * by the write. offer checks the run, starts the thread on first use, raises the pending counter
 * and enqueues the run. The thread takes each run, waits while repair/defrag or index compaction
 * is active, saves it and lowers the counter in a finally block. saveLocalRun flushes runs, stores
 * the run and its log entries, logs throughput and approves forecast runs. dispose polls isRunning
 * until the counter, the queue and the running flag are all clear, then stops the thread.
 */
package nl.ixvodex.fews.gui.plugin.selection;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;

import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.ThreadUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LocalRunSaver implements Disposable {
    private static final Logger log = LogManager.getLogger();

    /**
     * Unbounded queue, so add in offer never blocks the caller.
     */
    private final BlockingQueue<TaskRunDescriptor> queue = new LinkedBlockingDeque<>();
    private final FewsEnvironment environment;

    /**
     * Volatile because it is written on the background thread and read by isRunning on other
     * threads.
     */
    private volatile boolean running = false;
    /**
     * Counts runs offered but not yet finished. isRunning stays true after take has emptied the
     * queue, up to the moment that run's save completes.
     */
    private final AtomicInteger pending = new AtomicInteger();
    /**
     * Created with the saver but started lazily by the first offer.
     */
    private final Thread backgroundThread = ThreadUtils.newThread(this::runnable, '_' + LocalRunSaver.class.getSimpleName());

    /**
     * run in background thread
     */
    private void runnable() {
        // The loop ends on an interrupt flag or on an Interruption thrown from take or sleep.
        while (!Thread.currentThread().isInterrupted()) {
            try {
                TaskRunDescriptor taskRunDescriptor = ThreadUtils.take(queue);
                try {
                // Polls once a second; saving is held back until both maintenance operations
                // report they are finished.
                while (environment.isRepairAndDefragRunning() || environment.getDataStore().getRuns().isCompactIndexFilesRunning()) {
                    ThreadUtils.sleep(1000);
                }
                // A run that is not temporary at this point is skipped without saving, but it
                // still lowers pending.
                if (taskRunDescriptor.getSystemActivityDescriptor().isTemporary()) {
                    saveLocalRun(taskRunDescriptor);
                }
                } finally {
                    // Lowering the counter in finally means a failed or interrupted save cannot
                    // leave pending above zero, which would make dispose wait forever.
                    pending.decrementAndGet();
                }
            } catch (Interruption e) {
                // An Interruption from take or sleep ends the background thread.
                return;
            }
        }
    }

    public LocalRunSaver(FewsEnvironment environment) {
        this.environment = environment;
    }

    private void saveLocalRun(TaskRunDescriptor taskRunDescriptor) {
        assert taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.IFD;

        // Marks an active save for isRunning; it is reset in finally whatever the outcome.
        running = true;
        try {
            // Flushing before the write-count snapshot keeps earlier buffered run writes out of
            // the measured difference.
            environment.getDataStore().getRuns().flush();

            ElapsedTime elapsedTime = ElapsedTime.start();
            long totalWriteCount = environment.getDataSource().getTotalWriteCount();

            environment.getDataStore().getRuns().saveIfdRun(environment.getSession(), taskRunDescriptor, environment.getRegionConfig().getLocations());

            LogEntriesTableLogAppender appender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
            assert appender != null;
            appender.saveTemporary(taskRunDescriptor.getSystemActivityDescriptor().getId());

            // Bytes written during this save alone, e.g. counter 1000 before and 5000 after with 2
            // s elapsed gives 4000 bytes at 2000 bytes/s.
            long written = environment.getDataSource().getTotalWriteCount() - totalWriteCount;
            log.info("%s saved in %s (%s, %s/s)", taskRunDescriptor, elapsedTime, ByteSize.toStringLazy(written), ByteSize.toStringLazy(written / elapsedTime.toSeconds()));

            // Only forecast runs go on to approval; other runs are finished once saved and logged.
            if (!taskRunDescriptor.isForecast()) {
                return;
            }
            try {
                environment.getDataStore().getRuns().approve(taskRunDescriptor, environment.getRegionConfig().getWorkflowDescriptors().get(taskRunDescriptor.getTaskDescriptor().getWorkflowId()), true, true);
            } catch (DataStoreException e) {
                // Wrapped so that the outer catch logs it like any other failure.
                throw new RuntimeException(e);
            }

        } catch (Exception e) {
            // Failures are logged and swallowed, so one bad run does not stop the thread from
            // taking the next.
            log.error(e);
        } finally {
            running = false;
        }
    }

    /**
     * Accepts only non-null, fully or partly successful, temporary IFD runs; the Arguments chain
     * rejects anything else before the run reaches the queue.
     */
    public void offer(TaskRunDescriptor taskRunDescriptor) {
        Arguments.require.notNull(taskRunDescriptor)
                .isTrue(TaskRunStatus::isFullyOrPartlySuccessful, taskRunDescriptor.getStatus())
                .same(SystemActivityType.IFD, taskRunDescriptor.getSystemActivityDescriptor().getType())
                .isTrue(SystemActivityDescriptor::isTemporary, taskRunDescriptor.getSystemActivityDescriptor());

        // The NEW state check makes sure start is called only the first time.
        if (backgroundThread.getState() == Thread.State.NEW) backgroundThread.start();
        // Incremented before the add so that isRunning never sees an empty queue and a zero
        // counter while a run is being handed over.
        pending.incrementAndGet();
        queue.add(taskRunDescriptor);
    }

    public boolean isRunning() {
        // True while any run is counted, queued or being saved.
        return pending.get() > 0 || !queue.isEmpty() || running;
    }

    @Override
    public void dispose() {
        // Blocks the caller, polling every 100 ms, until all offered runs have been handled.
        while (isRunning()) {
            ThreadUtils.sleep(100);
        }
        ThreadUtils.stop(backgroundThread);
    }
}
