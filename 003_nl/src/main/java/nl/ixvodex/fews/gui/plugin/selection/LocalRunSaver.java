/*
 * Saves temporary IFD task runs on a single background thread instead of the calling thread. offer
 * validates a run, starts the thread on first use and enqueues the run. The worker takes runs in
 * order, waits while repair and defrag is running, and saves each run with its temporary log
 * entries, approving it when it is a forecast. The queue and the running flag together let
 * isRunning and dispose tell whether work is pending, and dispose waits for that before stopping
 * the thread.
 */
package nl.ixvodex.fews.gui.plugin.selection;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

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
     * Unbounded FIFO of runs waiting to be saved; offer fills it and only the background thread
     * drains it.
     */
    private final BlockingQueue<TaskRunDescriptor> queue = new LinkedBlockingDeque<TaskRunDescriptor>();
    private final FewsEnvironment environment;

    /**
     * Set while the worker handles a taken run; volatile because isRunning reads it from other
     * threads.
     */
    private volatile boolean running = false;
    /**
     * Created when the saver is built but started only by the first offer.
     */
    private final Thread backgroundThread = ThreadUtils.newThread(this::runnable, "_LocalRunSaver");

    /**
     * The worker loop ends on interruption, which ThreadUtils reports as Interruption from take or
     * sleep. A run that is no longer temporary when it is taken is skipped and the flag is
     * cleared.
     */
    private void runnable() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                final TaskRunDescriptor taskRunDescriptor = ThreadUtils.take(queue);
                running = true;
                // if repair and defrag is running, wait until it is finished
                while(environment.isRepairAndDefragRunning()) {
                    // Polls once per second.
                    ThreadUtils.sleep(1000);
                }
                if(! taskRunDescriptor.getSystemActivityDescriptor().isTemporary()) {
                    running = false;
                    continue;
                }
                saveLocalRun(taskRunDescriptor);
            } catch (Interruption e) {
                break;
            }
        }
    }

    public LocalRunSaver(FewsEnvironment environment) {
        this.environment = environment;
    }

    /**
     * Flushes pending run data first, then measures the bytes written by the save to log
     * throughput. The IFD assert relies on the validation done in offer. Any exception, including
     * a failed approval wrapped as RuntimeException, is logged and swallowed so the worker keeps
     * going, and finally always clears running.
     */
    private void saveLocalRun(TaskRunDescriptor taskRunDescriptor) {
        assert taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.IFD;
        running = true;
        try {
            environment.getDataStore().getRuns().flush();
            final ElapsedTime elapsedTime = ElapsedTime.start();
            final long totalByteWritten = environment.getDataSource().getTotalWriteCount();
            environment.getDataStore().getRuns()
                    .saveIfdRun(environment.getSession(), taskRunDescriptor, environment.getRegionConfig().getLocations());

            final LogEntriesTableLogAppender logAppender = (LogEntriesTableLogAppender) LogUtils.getAppender(LogEntriesTableLogAppender.class);
            assert logAppender != null;
            logAppender.saveTemporary(taskRunDescriptor.getSystemActivityDescriptor().getId());

            final long byteWritten = environment.getDataSource().getTotalWriteCount() - totalByteWritten;
            log.info("{} saved in {} ({}, {}/s)", taskRunDescriptor, elapsedTime, ByteSize.toStringLazy(byteWritten),
                    ByteSize.toStringLazy(byteWritten / elapsedTime.toSeconds()));
            // Non-forecast runs are saved but not approved. A forecast is approved with the
            // workflow descriptor found by its task's workflow id.
            if(! taskRunDescriptor.isForecast()) {
                return;
            }

            try {
                environment.getDataStore().getRuns().approve(taskRunDescriptor,
                        environment.getRegionConfig().getWorkflowDescriptors().get(taskRunDescriptor.getTaskDescriptor().getWorkflowId()),
                        true,
                        true);
            } catch (DataStoreException e) {
                throw new RuntimeException(e);
            }
        } catch (Exception e) {
            log.error(e);
        } finally {
            running = false;
        }
    }

    /**
     * Before queueing, rejects a null run, a status other than fully or partly successful, a
     * non-IFD type and a non-temporary activity.
     */
    public void offer(TaskRunDescriptor taskRunDescriptor) {
        Arguments.require.notNull(taskRunDescriptor)
                .isTrue(TaskRunStatus::isFullyOrPartlySuccessful, taskRunDescriptor.getStatus())
                .same(SystemActivityType.IFD, taskRunDescriptor.getSystemActivityDescriptor().getType())
                .isTrue(SystemActivityDescriptor::isTemporary, taskRunDescriptor.getSystemActivityDescriptor());
        if (backgroundThread.getState() == Thread.State.NEW) {
            backgroundThread.start();
        }
        queue.add(taskRunDescriptor);
    }

    /**
     * True while anything is queued or a taken run is still being processed.
     */
    public boolean isRunning() {
        return !queue.isEmpty() || running;
    }

    /**
     * Blocks, polling every 100 ms, until all queued work is done, then stops the background
     * thread.
     */
    @Override
    public void dispose() {
        while(isRunning()) {
            ThreadUtils.sleep(100);
        }
        ThreadUtils.stop(backgroundThread);
    }
}
