/*
 * Runs dispatched tasks on a single background worker thread, one at a time in dispatch order.
 * dispatch and dispatchAll turn each TaskProperties into descriptors in the data store, wrap them
 * in a TaskRun and append it to a queue. The worker takes runs from that queue, stamps their
 * dispatch time and runs them. The session activity descriptor must be set before anything is
 * dispatched. Termination and dispose clear the queue, ask each run to stop and interrupt the
 * worker.
 */
package nl.ixvodex.fews.system.dispatcher.local;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import nl.ixvodex.fews.castor.ClientConfigComplexType;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcherException;
import nl.ixvodex.fews.system.workflow.WorkflowException;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.ThreadUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class executes tasks in a separate thread.<br />
 * All tasks are executed in the order they are dispatched and one at a time.
 */
public class LocalTaskDispatcher implements TaskDispatcher, Disposable {
    private static final Logger log = LogManager.getLogger();

    private final DataStore dataStore;
    /**
     * Holds runs waiting to execute, in FIFO order. A run is removed when the worker takes it, so
     * the current run is tracked in runningTaskRun instead.
     */
    private final BlockingQueue<TaskRun> queue = new LinkedBlockingQueue<>();
    private final ListenersFactory listenersFactory = new ListenersFactory();
    private final Listeners<TaskRun> runStartedListeners = listenersFactory.get();
    private final Listeners<TaskRunDescriptor> runTerminatedListeners = listenersFactory.get();
    private final Listeners<TaskRun> runFinishedListeners = listenersFactory.get();

    private final File clientConfigFile;

    /**
     * Starts as NONE, and createTaskRunDescriptor throws IllegalStateException until a real
     * descriptor is set.
     */
    private volatile SystemActivityDescriptor sessionSystemActivityDescriptor = SystemActivityDescriptor.NONE;

    /**
     * Written only by the worker thread. Other threads copy it into a local before testing it,
     * because the worker may null it at any moment.
     */
    private volatile TaskRun runningTaskRun = null;
    /**
     * Checked only between runs, so clearing it takes effect once the blocking take returns or is
     * interrupted.
     */
    private volatile boolean alive = true;

    /**
     * Created with the instance and started at the end of the constructor.
     */
    private final Thread thread = new Thread(this::runnable, "_LocalTaskDispatcher");

    /**
     * Waits for the data store's initial run refresh before taking anything, so runs dispatched
     * earlier simply stay queued until then. Any Exception from a run is logged and the loop
     * continues with the next run. An Interruption, raised by terminateRunningAndPending or
     * dispose, just sends control back to the alive check.
     */
    private void runnable() {
        dataStore.getRuns().waitForInitialRefresh();

        while (alive) {
            try {
                runningTaskRun = ThreadUtils.take(queue);
                try {
                    // The dispatch time is the virtual time at which the worker picks the run up,
                    // not the time it was queued.
                    runningTaskRun.getTaskRunDescriptor().updateDispatchTime(VirtualTime.currentTimeMillis());
                    runningTaskRun.run();
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                } finally {
                    // Cleared in finally, so isTaskRunning reports false again even after a run
                    // fails.
                    runningTaskRun = null;
                }
            } catch (Interruption e) {
                // ignore
            }
        }
    }

    /**
     * The thread is started last, so the worker already sees dataStore assigned when it calls
     * getRuns.
     */
    public LocalTaskDispatcher(final DataStore dataStore, File clientConfigFile) {
        this.clientConfigFile = clientConfigFile;
        Arguments.require.notNull(dataStore);
        this.dataStore = dataStore;
        // Priority 4 is one below Thread.NORM_PRIORITY (5), so task runs yield to normal-priority
        // threads.
        thread.setPriority(4);
        thread.start();
    }

    public SystemActivityDescriptor getSessionSystemActivityDescriptor() {
        return sessionSystemActivityDescriptor;
    }

    @Override
    public void setSessionSystemActivityDescriptor(SystemActivityDescriptor sessionSystemActivityDescriptor) {
        this.sessionSystemActivityDescriptor = sessionSystemActivityDescriptor;
    }

    @Override
    public TaskDescriptor dispatch(
        final TaskProperties properties,
        final SystemActivityType systemActivityType,
        final RegionConfig regionConfig
    ) throws TaskDispatcherException {
        Arguments.require.notNull(properties);

        // Delegates with a one-element array and returns its only descriptor.
        return dispatchAll(new TaskProperties[] { properties }, systemActivityType, regionConfig)[0];
    }

    @Override
    public TaskDescriptor[] dispatchAll(
        final TaskProperties[] propertiesArray,
        final SystemActivityType systemActivityType,
        final RegionConfig regionConfig
    ) throws TaskDispatcherException {
        Arguments.require.notNull(propertiesArray);

        // Results line up by index with propertiesArray.
        TaskDescriptor[] taskDescriptors = new TaskDescriptor[propertiesArray.length];
        for (int i = 0; i < propertiesArray.length; i++) {
            TaskProperties properties = propertiesArray[i];
            TaskRunDescriptor taskRunDescriptor;
            TaskRun taskRun;
            try {
                // A null or empty user id is replaced in place on the caller's properties object.
                if (properties.getUserId() == null || properties.getUserId().isEmpty()) {
                    properties.setUserId(FewsSqlUtils.getTruncatedUserId());
                }
                taskRunDescriptor = createTaskRunDescriptor(properties, systemActivityType, regionConfig);
                ClientConfigComplexType clientConfig = FewsInstance.getClientComplexType();
                // True only when a client config and its logging section both exist and the flag
                // is set in them.
                final boolean logFileEntryIncludesTaskRunId = clientConfig != null && clientConfig.getLogging() != null
                        && clientConfig.getLogging().getLogFileEntryIncludesTaskRunId();
                taskRun = new TaskRun(dataStore, taskRunDescriptor, clientConfigFile, logFileEntryIncludesTaskRunId);
            } catch (Exception e) {
                throw new TaskDispatcherException(e.getMessage(), e);
            }
            // Listeners are attached before the run is queued, so the worker never picks up a run
            // without them.
            taskRun.setRunStartedListeners(runStartedListeners);
            taskRun.setRunFinishedListeners(runFinishedListeners);
            queue.add(taskRun);
            taskDescriptors[i] = taskRunDescriptor.getTaskDescriptor();
        }
        return taskDescriptors;
    }

    public BlockingQueue<TaskRun> getQueue() {
        return queue;
    }

    public TaskRun createTaskRun(
        final TaskProperties properties,
        final SystemActivityType systemActivityType,
        final RegionConfig regionConfig,
        final File clientConfigFile
    ) throws TaskDispatcherException, DataStoreException, WorkflowException {
        // Builds a run without queueing it. It gets no started or finished listeners and does not
        // include task run ids in log entries.
        return new TaskRun(dataStore, createTaskRunDescriptor(properties, systemActivityType, regionConfig), clientConfigFile, false);
    }

    public TaskRunDescriptor createTaskRunDescriptor(
        final TaskProperties properties,
        final SystemActivityType systemActivityType,
        final RegionConfig regionConfig
    ) throws TaskDispatcherException, DataStoreException, WorkflowException {
        // FS is rejected here; RemoteTaskDispatcher is the one that stores tasks under FS.
        Arguments.require.notSame(SystemActivityType.FS, systemActivityType);
        if (sessionSystemActivityDescriptor == SystemActivityDescriptor.NONE) {
            throw new IllegalStateException("sessionSystemActivityDescriptor == SystemActivityDescriptor.NONE");
        }
        // When no type is given it comes from the session: an OC session gives IFD, and any other
        // session gives SO.
        final SystemActivityType activityType = systemActivityType == null? //
            (sessionSystemActivityDescriptor.getType() == SystemActivityType.OC ? SystemActivityType.IFD : SystemActivityType.SO) : //
            systemActivityType;

        // Registers a task descriptor first, then a run descriptor for it, stamped with the
        // current virtual time.
        final TaskDescriptor taskDescriptor = dataStore.getRuns().getTaskDescriptors().addAll(sessionSystemActivityDescriptor, activityType,
            new TaskProperties[] { properties })[0];
        return dataStore.getRuns().getTaskRunDescriptors().add(sessionSystemActivityDescriptor, activityType, taskDescriptor, VirtualTime.currentTimeMillis(), Long.MIN_VALUE);
    }

    /**
     * @return True if there are any pending or running tasks.
     */
    public boolean isTaskRunning() {
        // Counts both pending and running work, so it stays true from dispatch until the last run
        // finishes.
        return !queue.isEmpty() || runningTaskRun != null;
    }

    public void addTaskRunStartedListener(
        final Object owner,
        final Listener<TaskRun> listener
    ) {
        runStartedListeners.add(owner, listener);
    }

    public void addTaskRunTerminatedListener(
        final Object owner,
        final Listener<TaskRunDescriptor> listener
    ) {
        runTerminatedListeners.add(owner, listener);
    }

    public void addTaskRunFinishedListener(
        final Object owner,
        final Listener<TaskRun> listener
    ) {
        runFinishedListeners.add(owner, listener);
    }

    public void removeListeners(final Object owner) {
        listenersFactory.removeListeners(owner);
    }

    /**
     * Terminates every pending run, then clears the queue, then terminates the current run. The
     * final interrupt wakes the worker whether it is blocked in take or inside a run.
     */
    public void terminateRunningAndPending() {
        for (final TaskRun taskRun : queue) {
            terminate(taskRun);
        }
        queue.clear();
        // Local copy, because the worker can set the field to null between the check and the use.
        final TaskRun runningTaskRun = this.runningTaskRun;
        if (runningTaskRun != null) {
            terminate(runningTaskRun);
        }
        thread.interrupt();
    }

    private void terminate(final TaskRun taskRun) {
        final TaskRunDescriptor taskRunDescriptor = taskRun.getTaskRunDescriptor();
        // Terminated listeners fire for every run this method touches, pending ones included, and
        // they fire before termination is requested.
        runTerminatedListeners.fire(taskRunDescriptor);
        // Only a run whose status is RUNNING gets the worker interrupted.
        if (taskRunDescriptor.getStatus() == TaskRunStatus.RUNNING) {
            thread.interrupt();
        }
        try {
            // Failures are swallowed, so one bad run does not stop the remaining runs from being
            // terminated.
            taskRunDescriptor.requestTerminate();
        } catch (Exception ignored) {}
    }

    /**
     * Pending runs come first in queue order, with the running one appended last.
     */
    public TaskRunDescriptorSelection getTaskRunDescriptors() {
        final List<TaskRunDescriptor> descriptors = new ArrayList<>();
        for (final TaskRun runnable : queue) {
            descriptors.add(runnable.getTaskRunDescriptor());
        }
        final TaskRun runningTaskRun = this.runningTaskRun;
        if (runningTaskRun != null) {
            descriptors.add(runningTaskRun.getTaskRunDescriptor());
        }
        return TaskRunDescriptorSelection.asSelection(descriptors);
    }

    @Override
    public void dispose() {
        // alive is cleared before the interrupt, so the loop exits instead of blocking on take
        // again.
        alive = false;
        terminateRunningAndPending();
        ThreadUtils.stop(new Thread[] { thread });
    }
}
