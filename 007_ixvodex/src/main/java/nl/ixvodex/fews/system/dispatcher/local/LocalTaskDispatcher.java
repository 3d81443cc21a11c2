/*
 * Runs task runs one at a time on a single background thread inside this JVM. dispatch and
 * dispatchAll register task and task run descriptors in the data store under the session system
 * activity, wrap each in a TaskRun with the started and finished listeners, and enqueue it. The
 * worker thread takes runs in queue order, stamps the dispatch time, runs them and logs failures.
 * A session system activity descriptor must be set before anything is dispatched.
 * terminateRunningAndPending and dispose request termination of queued and running runs and fire
 * the terminated listeners for each.
 */
package nl.ixvodex.fews.system.dispatcher.local;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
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
import nl.ixvodex.fews.system.workflow.WorkflowFactory;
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
 * <p>TaskDispatcher that runs the queued tasks in a separate thread inside the JVM.
 */
public class LocalTaskDispatcher implements TaskDispatcher, Disposable {
    private static final Logger log = LogManager.getLogger();

    private final DataStore dataStore;

    /**
     * Unbounded FIFO filled by dispatching callers and drained only by the worker thread.
     */
    private final BlockingQueue<TaskRun> queue = new LinkedBlockingQueue<>();
    /**
     * All three listener lists come from one factory, so removeListeners(owner) drops an owner's
     * listeners from every list at once.
     */
    private final ListenersFactory listenersFactory = new ListenersFactory();
    private final Listeners<TaskRun> runStartedListeners = listenersFactory.get();
    private final Listeners<TaskRunDescriptor> runTerminatedListeners = listenersFactory.get();
    private final Listeners<TaskRun> runFinishedListeners = listenersFactory.get();
    /**
     * Volatile because dispatch calls on other threads read it; while it is NONE,
     * createTaskRunDescriptor throws IllegalStateException.
     */
    private volatile SystemActivityDescriptor sessionSystemActivityDescriptor = SystemActivityDescriptor.NONE;
    /**
     * The run the worker thread is executing, null between runs; isTaskRunning,
     * terminateRunningAndPending and getTaskRunDescriptors read it from other threads.
     */
    private volatile TaskRun runningTaskRun = null;
    /**
     * Loop condition for the worker thread; cleared only by dispose.
     */
    private volatile boolean alive = true;
    private final Thread thread = new Thread(this::runnable, "_LocalTaskDispatcher");
    private final File clientConfigFile;

    /**
     * Waits for the first refresh of the run data before taking any task. An Interruption while
     * waiting in take or while running ends that step, and the loop re-checks alive, so after
     * dispose the thread leaves the loop.
     */
    private void runnable() {
        dataStore.getRuns().waitForInitialRefresh();

        while (alive) {
            try {
                runningTaskRun = ThreadUtils.take(queue);
                try {
                    runningTaskRun.getTaskRunDescriptor().updateDispatchTime(VirtualTime.currentTimeMillis());
                    runningTaskRun.run();
                } catch (Exception e) {
                    // A failing run is only logged; the loop goes on to the next queued run.
                    log.error(e.getMessage(), e);
                } finally {
                    // Cleared in finally so isTaskRunning can turn false once the queue is empty,
                    // whether the run ended normally or not.
                    runningTaskRun = null;
                }
            } catch (Interruption ignored) {}
        }
    }

    public LocalTaskDispatcher(final DataStore dataStore, File clientConfigFile) {
        this.clientConfigFile = clientConfigFile;
        Arguments.require.notNull(dataStore);
        this.dataStore = dataStore;
        // The thread is started last, after every field it reads has been assigned.
        thread.start();
    }

    public SystemActivityDescriptor getSessionSystemActivityDescriptor() {
        return sessionSystemActivityDescriptor;
    }

    @Override
    public void setSessionSystemActivityDescriptor(SystemActivityDescriptor systemActivityDescriptor) {
        this.sessionSystemActivityDescriptor = systemActivityDescriptor;
    }

    @Override
    public TaskDescriptor dispatch(final TaskProperties taskProperties, SystemActivityType type,
                                   RegionConfig regionConfig) throws TaskDispatcherException {
        Arguments.require.notNull(taskProperties);
        return dispatchAll(new TaskProperties[]{taskProperties}, type, regionConfig)[0];
    }

    @Override
    public TaskDescriptor[] dispatchAll(final TaskProperties[] taskPropertieses, SystemActivityType type,
                                        RegionConfig regionConfig) throws TaskDispatcherException {
        // Entries are handled in order; an exception at entry i aborts the call, but the runs of
        // earlier entries are already queued and stay queued.
        Arguments.require.notNull(taskPropertieses);
        final TaskDescriptor[] taskDescriptors = new TaskDescriptor[taskPropertieses.length];
        for (int i = 0; i < taskPropertieses.length; ++i) {
            final TaskProperties taskProperties = taskPropertieses[i];
            TaskRunDescriptor taskRunDescriptor;
            final TaskRun taskRun;
            try {
                // A null or empty user id is replaced on the caller's TaskProperties object
                // itself.
                if(taskProperties.getUserId() == null || taskProperties.getUserId().isEmpty())
                    taskProperties.setUserId(FewsSqlUtils.getTruncatedUserId());

                taskRunDescriptor = createTaskRunDescriptor(taskProperties, type, regionConfig);
                taskRun = new TaskRun(dataStore, taskRunDescriptor, clientConfigFile);
            } catch (Exception e) {
                throw new TaskDispatcherException(e.getMessage(), e);
            }
            taskRun.setRunStartedListeners(runStartedListeners);
            taskRun.setRunFinishedListeners(runFinishedListeners);
            // Enqueued only after the listeners are attached, so the worker thread never picks up
            // a run without them.
            queue.add(taskRun);
            taskDescriptors[i] = taskRunDescriptor.getTaskDescriptor();
        }
        return taskDescriptors;
    }

    public BlockingQueue<TaskRun> getQueue() {
        return queue;
    }

    /**
     * Builds a run without queueing it or attaching listeners, so the caller must run it; here the
     * given directory takes the place of the client config file.
     */
    public TaskRun createTaskRun(final TaskProperties taskProperties, SystemActivityType type,
                                 RegionConfig regionConfig, File runtimeDirectory)
            throws TaskDispatcherException, DataStoreException, WorkflowException {
        return new TaskRun(dataStore, createTaskRunDescriptor(taskProperties, type, regionConfig), runtimeDirectory);
    }

    public TaskRunDescriptor createTaskRunDescriptor(TaskProperties taskProperties, SystemActivityType type,
                                                     RegionConfig regionConfig)
            throws TaskDispatcherException, DataStoreException, WorkflowException {
        // FS type is rejected; a null type is allowed and defaults below.
        Arguments.require.notSame(SystemActivityType.FS, type);
        if (sessionSystemActivityDescriptor == SystemActivityDescriptor.NONE) {
            throw new IllegalStateException("sessionSystemActivityDescriptor == SystemActivityDescriptor.NONE");
        }
        if (type == null) {
            // A null type becomes IFD when the session activity is OC and SO otherwise.
            type = sessionSystemActivityDescriptor.getType() == SystemActivityType.OC ? SystemActivityType.IFD : SystemActivityType.SO;
        }
        // The lambda turns each partition sequence name into an encoded sequence from the region
        // config, the default config files and this task's properties; one TaskProperties in gives
        // one descriptor, hence index 0 below.
        final TaskDescriptor[] taskDescriptors = dataStore.getRuns().getTaskDescriptors().addAll(
                sessionSystemActivityDescriptor, type, new TaskProperties[]{taskProperties},
                partitionSequenceName -> WorkflowFactory.getEncodedPartitionSequence(
                        regionConfig, dataStore.getConfig().getDefaultConfigFiles(),
                        partitionSequenceName, taskProperties.getProperties()));

        return dataStore.getRuns().getTaskRunDescriptors().add(
                sessionSystemActivityDescriptor, type, taskDescriptors[0],
                VirtualTime.currentTimeMillis(), Long.MIN_VALUE);
    }

    public boolean isTaskRunning() {
        return !queue.isEmpty() || runningTaskRun != null;
    }

    public void addTaskRunStartedListener(final Object owner, final Listener<TaskRun> taskRunStartedListener) {
        runStartedListeners.add(owner, taskRunStartedListener);
    }

    public void addTaskRunTerminatedListener(final Object owner, final Listener<TaskRunDescriptor> taskRunFinishedErrorListener) {
        runTerminatedListeners.add(owner, taskRunFinishedErrorListener);
    }

    public void addTaskRunFinishedListener(final Object owner, final Listener<TaskRun> taskRunFinishedListener) {
        runFinishedListeners.add(owner, taskRunFinishedListener);
    }

    public void removeListeners(final Object owner) {
        listenersFactory.removeListeners(owner);
    }

    /**
     * Queued runs are terminated and the queue is cleared before the running run is terminated;
     * the final interrupt wakes the worker thread whether it is blocked in take or inside a run.
     */
    public void terminateRunningAndPending() {
        for (TaskRun taskRun : queue) terminate(taskRun);
        queue.clear();
        final TaskRun taskRun = runningTaskRun;
        if (taskRun != null) terminate(taskRun);
        thread.interrupt();
    }

    /**
     * Terminated listeners fire before termination is requested. The worker thread is interrupted
     * only for a run whose status is RUNNING, and exceptions from requestTerminate are dropped so
     * the remaining runs are still handled.
     */
    private void terminate(TaskRun taskRun) {
        final TaskRunDescriptor descriptor = taskRun.getTaskRunDescriptor();
        runTerminatedListeners.fire(descriptor);
        if (descriptor.getStatus() == TaskRunStatus.RUNNING) thread.interrupt();
        try {
            descriptor.requestTerminate();
        } catch (Exception e) { /*ignore*/ }
    }

    /**
     * Snapshot of the queued descriptors followed by the running one; the volatile field is read
     * once so a run finishing meanwhile cannot cause a null dereference.
     */
    public TaskRunDescriptorSelection getTaskRunDescriptors() {
        final List<TaskRunDescriptor> taskRunDescriptors = new ArrayList<>();
        for (TaskRun taskRun : queue) taskRunDescriptors.add(taskRun.getTaskRunDescriptor());
        final TaskRun runningTaskRun = this.runningTaskRun;
        if (runningTaskRun != null) taskRunDescriptors.add(runningTaskRun.getTaskRunDescriptor());
        return TaskRunDescriptorSelection.asSelection(taskRunDescriptors);
    }

    @Override
    public void dispose() {
        // alive is cleared before the interrupt, so the interrupted loop exits instead of taking
        // another run; ThreadUtils.stop then handles the thread itself.
        alive = false;
        terminateRunningAndPending();
        ThreadUtils.stop(thread);
    }
}
