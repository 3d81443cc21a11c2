/*
 * Runs one dispatch cycle per call of run: it rebuilds the in-memory lists of pending and running
 * task runs from the database, repairs runs whose forecasting shell was lost or whose termination
 * was requested, creates runs for due tasks, then assigns unassigned runs to ready shells or wakes
 * shells, terminates overdue runs and writes every changed run back. The task and run collections
 * are cleared at the start of each cycle and shared by all helpers within it, while fssHeartbeats,
 * lastStatusMap and the log-suppression flags carry over between cycles. The steps depend on
 * order: repairs need the runs already read, assignment asserts that the runs are sorted, and the
 * flush comes last so it sees every status change of the cycle. Shell transitions are requested
 * through status-table commands that pass READY as the expected status, and their boolean results
 * decide whether a shell counts as used.
 */
package nl.ixvodex.fews.master.mastercontroller.processes.taskrundispatcher;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import nl.ixvodex.fews.castor.CalendarTimeSpanComplexType;
import nl.ixvodex.fews.castor.TaskPropertiesComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.config.ConfigRevisionSetsTable;
import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.mc.EncodedPartitionSequence;
import nl.ixvodex.fews.common.mc.FailoverPriority;
import nl.ixvodex.fews.common.mc.FssDescriptor;
import nl.ixvodex.fews.common.mc.FssGroups;
import nl.ixvodex.fews.common.mc.FssQueues;
import nl.ixvodex.fews.common.mc.FssStatus;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.mc.Task;
import nl.ixvodex.fews.common.mc.TaskRun;
import nl.ixvodex.fews.common.tables.ForecastingShellsTable;
import nl.ixvodex.fews.common.tables.FssDescriptors;
import nl.ixvodex.fews.common.tables.FssGroupsTable;
import nl.ixvodex.fews.common.tables.FssResourcesTable;
import nl.ixvodex.fews.common.tables.FssStatusTable;
import nl.ixvodex.fews.common.tables.McFailoverPrioritiesTable;
import nl.ixvodex.fews.common.tables.Sequences;
import nl.ixvodex.fews.common.tables.SystemActivitiesTable;
import nl.ixvodex.fews.common.tables.TaskRunDispatcherTimesTable;
import nl.ixvodex.fews.common.tables.TaskRunsTable;
import nl.ixvodex.fews.common.tables.TasksTable;
import nl.ixvodex.fews.common.tables.WorkflowTargetFsssTable;
import nl.ixvodex.fews.master.common.util.MCWorkflowDefs;
import nl.ixvodex.fews.master.mastercontroller.FailoverStatusProvider;
import nl.ixvodex.fews.master.mastercontroller.McProcess;
import nl.ixvodex.fews.master.mastercontroller.McUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Scheduler;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.Timeout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads pending tasks from the tasks table and creates task runs for the tasks that are due.
 * Pending task runs are dispatched to ready forecasting shells; forecasting shells are woken up or brought to sleep when needed.
 *
 * Runs of synchronous (MC) workflows get the fss id "*synch" and are not dispatched to a forecasting shell.
 *
 * Runs of other workflows are created per partition. The partition count is taken from the encoded partition sequence of the workflow, or else from the ensemble parts of the task.
 *
 * @see EncodedPartitionSequence
 */
public class TaskRunDispatcher implements McProcess {
    private static final Logger log = LogManager.getLogger();
    private final String name;
    private final ExtendedDataSource dataSource;
    private final McDescriptor mc;
    /**
     * Unassigned runs whose scheduled dispatch time lies at least this many milliseconds in the
     * past are terminated by handleOverDueTime.
     */
    private final long maxLateTimeMillis;
    private final FailoverStatusProvider failoverStatusProvider;
    /**
     * Started by start and stopped by close, unless close is called from this thread itself.
     */
    private final Thread thread;
    private final SystemActivitiesTable systemActivitiesTable;
    private final TaskRunsTable taskRunsTable;
    private final TasksTable tasksTable;
    private final McFailoverPrioritiesTable failoverPrioritiesTable;
    private final ForecastingShellsTable forecastingShellsTable;
    private final FssResourcesTable fssResourcesTable;
    private final TaskRunDispatcherTimesTable taskRunDispatcherTimesTable;
    private final ConfigRevisionSetsTable configRevisionSetsTable;
    private final FssStatusTable fssStatusTable;
    private final FssGroupsTable fssGroupsTable;
    private final WorkflowTargetFsssTable workflowTargetFsssTable;
    /**
     * Survives between cycles and is handed to FssQueues.createSnapshot and getAllWithHeartbeat,
     * so heartbeat observations from earlier cycles are available to later ones.
     */
    private final Map<FssDescriptor, Box<Long, Timeout>> fssHeartbeats = new HashMap<>();
    /**
     * Filled by skipAllTogetherAndMarkTaskDeadWhenNeeded with status 'D' and written back at the
     * end of readAndUpdatePendingTasks.
     */
    private final ArrayList<Task> deadTasks = new ArrayList<>(10);
    private final ArrayList<Task> dueTasks = new ArrayList<>(10);
    /**
     * Keyed by task id; reading uses putIfAbsent while createNewTaskRuns uses put, so every run in
     * the lists below can look up its task here.
     */
    private final LinkedHashMap<String, Task> pendingAndRunningTasks = new LinkedHashMap<>(10);// tasks with pending or running runs
    private final List<TaskRun> pendingAndRunningTaskRuns = new ArrayList<>();// pending (assigned and not assigned to fs) or running runs
    /**
     * Keyed by workflow id; the lists hold the same TaskRun objects as pendingAndRunningTaskRuns,
     * so a status set through either view is seen by flushTaskRunsToDatabase.
     */
    private final Map<String, List<TaskRun>> pendingAndRunningTaskRunsPerWorkflow = new HashMap<>();// pending (assigned and not assigned to fs) or running runs indexed/grouped per workflow
    
    //  utility schedulers used to show messages at most once per 10 min
    private final Scheduler waitingForConfigUploadedMessageScheduler = new Scheduler(600000L, 0L);
    private final Scheduler waitingForAwakeOrWakeableFssMessageScheduler = new Scheduler(600000L, 0L);
    private final Scheduler waitingForAvailableFssEncodedPartitionSequencesMessageScheduler = new Scheduler(600000L, 0L);
    private final Scheduler waitingForFinishingUpdatingEncodedPartitionSequencesMessageScheduler = new Scheduler(600000L, 0L);

    // for optimization and reduction of loggings
    private boolean skipLimitedByMaxSlotCountMessage = false;
    private boolean skipLimitedByMaxAwakeCountMessage = false;
    private boolean skipAllGroupsDownMessage = false;
    /**
     * Null until the first cycle, which only stores the map; later cycles compare against it to
     * log lost and found shells.
     */
    private Map<FssDescriptor, FssStatus> lastStatusMap = null;

    /**
     * Starts at Long.MIN_VALUE so the first cycle's check that the server time moved forward
     * always passes and pending tasks are read.
     */
    private long taskRunDispatcherTime = Long.MIN_VALUE;
    /**
     * Volatile because close can run on a thread other than the dispatcher thread.
     */
    private volatile boolean closed = false;

    /**
     * All table accessors share the given data source; the name carries the database int id, so id
     * 3 gives "TaskRunDispatcher3".
     */
    public TaskRunDispatcher(McDescriptor mc, ExtendedDataSource dataSource, long maxLateTimeMillis, FailoverStatusProvider failoverStatusProvider) {
        this.name = String.format("TaskRunDispatcher%d", mc.getDatabaseIntId());
        this.mc = mc;
        this.dataSource = dataSource;
        this.maxLateTimeMillis = maxLateTimeMillis;
        this.failoverStatusProvider = failoverStatusProvider;
        taskRunsTable = new TaskRunsTable(dataSource);
        systemActivitiesTable = new SystemActivitiesTable(dataSource);
        tasksTable = new TasksTable(dataSource);
        forecastingShellsTable = new ForecastingShellsTable(dataSource);
        fssResourcesTable = new FssResourcesTable(dataSource);
        fssStatusTable = new FssStatusTable(dataSource);
        fssGroupsTable = new FssGroupsTable(dataSource);
        workflowTargetFsssTable = new WorkflowTargetFsssTable(dataSource);
        taskRunDispatcherTimesTable = new TaskRunDispatcherTimesTable(dataSource);
        configRevisionSetsTable = new ConfigRevisionSetsTable(dataSource);
        failoverPrioritiesTable = new McFailoverPrioritiesTable(dataSource);

        thread = createThread();
    }

    @Override
    public void start() {
        thread.start();
    }

    @Override
    public boolean isAlive() {
        return thread.isAlive();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getHeartBeatTime() {
        return 1000L;
    }

    @Override
    public void run() throws Exception {
        // The previous cycle's server time; if the new reading is not later, no pending tasks are
        // read, dueTasks stays empty and only existing runs are dispatched.
        final long lastTaskRunDispatcherTime = taskRunDispatcherTime;
        taskRunDispatcherTime = dataSource.getCurrentServerTime();
        dataSource.refreshTableModificationTimesNow();

        deadTasks.clear();
        dueTasks.clear();
        pendingAndRunningTasks.clear();
        pendingAndRunningTaskRuns.clear();
        pendingAndRunningTaskRunsPerWorkflow.clear();

        // read initial data
        final String encodedColumnsConfigRevision = configRevisionSetsTable.getLatestRevisionId();
        // Maps workflow id to its encoded partition sequence; a null map means config is not
        // ready, so only MC workflows get runs and validateEncodedPartitionSequences blocks all
        // assignment.
        final Map<String, String> encodedPartitionSequences = configRevisionSetsTable.getEncodedPartitionSequences(encodedColumnsConfigRevision);
        // The three repair steps below filter the run list, so the runs must be read first.
        readPendingAndRunningTaskRuns(encodedPartitionSequences);
        markRunningAssignedToNoLongerRunningFssAsTerminated();
        markUnassignedTerminateRequestedAsTerminated();
        unassignTaskRunsFromNoLongerPendingForecastingShells();
        final FssGroups fssGroups = fssGroupsTable.getFssGroups(mc);
        // The snapshot is taken after the repairs, so shells from which runs were just unassigned
        // are seen in their current status.
        final FssQueues fssQueues = FssQueues.createSnapshot(mc, forecastingShellsTable, fssStatusTable, workflowTargetFsssTable, fssGroupsTable, fssHeartbeats);

        // read tasks and create too be dispatched task runs (with pending status and fss_id=null)
        if (lastTaskRunDispatcherTime < taskRunDispatcherTime) {
            readAndUpdatePendingTasks(fssGroups, fssQueues, encodedPartitionSequences);
        }
        // dueTasks was filled by readAndUpdatePendingTasks and stays empty when that step was
        // skipped.
        CollectionUtils.forEach(dueTasks, task -> createNewTaskRuns(task, encodedPartitionSequences));
        // Puts existing and newly created runs into TaskRun's natural order, which
        // assignWorkToForecastingShells asserts and uses as the order in which runs get shells.
        Collections.sort(pendingAndRunningTaskRuns);

        // assign work to forecasting shells and flush
        assignWorkToForecastingShells(fssGroups, fssQueues, encodedPartitionSequences);
        // Runs after assignment so runs that just got a shell are not terminated as overdue.
        handleOverDueTime();
        // Last step, so terminations, assignments and new runs from this cycle are all persisted
        // together.
        flushTaskRunsToDatabase();
    }

    private void readPendingAndRunningTaskRuns(Map<String, String> encodedPartitionSequences) throws Exception {
        //read pending and running task that are assigned or not assigned to FSS
        CollectionUtils.addAll(this.pendingAndRunningTaskRuns, taskRunsTable.getPendingAndRunningTaskRuns(mc));
        // Loads only the tasks referenced by the runs; each run then takes its task's priority and
        // is grouped under the task's workflow id.
        ObjectArrayUtils.forEach(tasksTable.getTasks(McUtils.getTaskIds(this.pendingAndRunningTaskRuns)), task -> pendingAndRunningTasks.putIfAbsent(task.getTaskId(), task));
        CollectionUtils.forEach(this.pendingAndRunningTaskRuns, run -> {
            final Task task = pendingAndRunningTasks.get(run.getTaskId());
            // assign the priority of the task to the run
            run.setPriority(task.getTaskPriority());
            pendingAndRunningTaskRunsPerWorkflow.computeIfAbsent(task.getWorkflowId(), taskId -> new ArrayList<>()).add(run);// group runs per workflow id
        });
    }

    // bring awake fss exceeding the max awake count to sleep, one by one
    private void bringExceedingMaxAwakeToSleep(FssQueues fssQueues) throws Exception {
        // An AtomicInteger lets the callback lower the awake count as shells are put to sleep one
        // by one.
        final AtomicInteger awakeCount = new AtomicInteger(fssQueues.getAwakeCount());
        fssQueues.bringExceedingMaxAwakeToSleep(fssDescriptor -> bringExceedingMaxAwakeToSleep(awakeCount, fssDescriptor));
    }

    private boolean bringExceedingMaxAwakeToSleep(AtomicInteger awakeCount, FssDescriptor fssDescriptor) throws SQLException {
        // Never brings the last awake shell to sleep: with three awake shells at most two can be
        // put to sleep in one pass.
        if (awakeCount.get() <= 1) {
            return false;
        }

        // A group with releaseSlotsMillis 0 releases slots at once; otherwise slots are kept and
        // later freed by releaseSlots after that delay.
        final FssStatus command = fssDescriptor.getGroup().getReleaseSlotsMillis() == 0 ? FssStatus.PENDING_SLEEP_RELEASE_SLOTS : FssStatus.PENDING_SLEEP_KEEP_SLOTS;
        final boolean success = fssStatusTable.trySetCommand(fssDescriptor, FssStatus.READY, command);
        // Logged whether or not the command was accepted; only an accepted command lowers the
        // count and is reported back as true.
        log.info("Bring fss %s to sleep, exceeding max awake count %d", fssDescriptor, fssDescriptor.getGroup().getMaxAwakeCount());
        if (success) {
            awakeCount.decrementAndGet();
        }
        return success;
    }

    /**
     * Groups and descriptors are read again here rather than reusing the cycle's fssGroups, so the
     * sleep decision uses current shell definitions.
     */
    private void bringUnusedFssToSleepAndReleaseSlots(FssQueues fssQueues) throws Exception {
        final FssGroups fssGroups = fssGroupsTable.getFssGroups(mc);
        final FssDescriptors fssDescriptors = forecastingShellsTable.read(fssGroups);
        final Map<FssDescriptor, Long> lastTransitionTimes = fssStatusTable.getLastFssStatusTransitionTimeLiving(fssDescriptors);
        final long currentTime = dataSource.getCurrentServerTime();
        
        final AtomicInteger awakeCount = new AtomicInteger(fssQueues.getAwakeCount()); 
        // Idle ready shells are put to sleep first; then sleeping shells that still claim slots
        // are checked for slot release.
        fssQueues.bringUnusedReadyToSleepOrDownForHibernation(item -> bringUnusedToSleep(lastTransitionTimes, currentTime, awakeCount, item));

        final Set<FssDescriptor> fssWithClaimedSlots = fssResourcesTable.getForecastingShellsWithClaimedSlots(fssDescriptors);
        fssQueues.releaseSlotsSleeping(item -> releaseSlots(item, fssWithClaimedSlots, lastTransitionTimes, currentTime));
    }

    private boolean bringUnusedToSleep(Map<FssDescriptor, Long> lastTransitionTimes, long currentTime, AtomicInteger awakeCount, FssDescriptor fssDescriptor) throws SQLException {
        // Like bringExceedingMaxAwakeToSleep, keeps at least one shell awake.
        if (awakeCount.get() <= 1) {
            return false;
        }

        // A shell with no known transition time uses Long.MIN_VALUE as base; otherwise, with a
        // transition at 10:00 and a 15 minute goto-sleep delay, it may sleep from 10:15 on.
        final long lastTransitionTime = lastTransitionTimes.getOrDefault(fssDescriptor, Long.MIN_VALUE);
        if (currentTime < MathUtils.inc(lastTransitionTime, fssDescriptor.getGroup().getGotoSleepMillis())) {
            return false;
        }

        FssStatus command = fssDescriptor.getGroup().getReleaseSlotsMillis() == 0 ? FssStatus.PENDING_SLEEP_RELEASE_SLOTS : FssStatus.PENDING_SLEEP_KEEP_SLOTS;
        final boolean success = fssStatusTable.trySetCommand(fssDescriptor, FssStatus.READY, command);
        log.info("Bring fss %s to sleep, not used for %s", fssDescriptor, TimeSpan.formatTimeSpanLazy(fssDescriptor.getGroup().getGotoSleepMillis()));
        if (success) {
            awakeCount.decrementAndGet();
        }
        return success;
    }

    /**
     * Frees slots only for shells listed with claimed slots and only once releaseSlotsMillis has
     * passed since their last status transition.
     */
    private boolean releaseSlots(FssDescriptor fssDescriptor, Set<FssDescriptor> fssDescriptorsWithClaimedSlots, Map<FssDescriptor, Long> lastTransitionTimes, long currentTime) throws SQLException {
        if (!fssDescriptorsWithClaimedSlots.contains(fssDescriptor)) {
            return false;
        }

        final long lastTransitionTime = lastTransitionTimes.getOrDefault(fssDescriptor, Long.MIN_VALUE);
        if (currentTime < MathUtils.inc(lastTransitionTime, fssDescriptor.getGroup().getReleaseSlotsMillis())) {
            return false;
        }

        // tryReleaseSlots reports failure as Long.MIN_VALUE.
        return fssStatusTable.tryReleaseSlots(fssDescriptor) != Long.MIN_VALUE;
    }

    @Override
    public boolean isRestartPossible() {
        // With no data source there is nothing to check, so restart is allowed.
        return dataSource == null || dataSource.isRestartPossible(e -> log.warn("No restart possible due to %s", e));
    }

    @Override
    public Logger getLogger() {
        return log;
    }

    @Override
    public boolean heartBeat(boolean restartPossible) throws Exception {
        // Records this dispatcher's heartbeat in the dispatcher times table; always reports
        // success.
        taskRunDispatcherTimesTable.doHeartbeat(restartPossible);
        return true;
    }

    private void flushTaskRunsToDatabase() throws SQLException {
        // first update existing runs that are pending flush, then insert the newly created runs
        TaskRun[] updatedTaskRuns = TaskRun.clasz.newArrayFromWhere(pendingAndRunningTaskRuns, taskRun -> taskRun.isPendingFlush() && taskRun.getModificationTime() != Long.MIN_VALUE);
        if (updatedTaskRuns.length > 0) {
            taskRunsTable.setTaskRunStatus(updatedTaskRuns);
        }
        // A modification time of Long.MIN_VALUE marks a run created in this cycle; those are
        // logged as system activities with "FS" and inserted.
        TaskRun[] createdTaskRuns = TaskRun.clasz.newArrayFromWhere(pendingAndRunningTaskRuns, taskRun -> taskRun.isPendingFlush() && taskRun.getModificationTime() == Long.MIN_VALUE);
        if (createdTaskRuns.length > 0) {
            systemActivitiesTable.addAll(createdTaskRuns, "FS");
            taskRunsTable.addAll(createdTaskRuns);
        }

    }

    private void assignWorkToForecastingShells(FssGroups fssGroups, FssQueues fssQueues, Map<String, String> encodedPartitionSequences) throws Exception {
        assert ObjectArrayUtils.isAscending(TaskRun.clasz.newArrayFrom(pendingAndRunningTaskRuns));// runs must be sorted
        // Computed once before the loop, from the run list as it stands, so assignments made in
        // this loop do not change it.
        final Map<String, BitSet> completedPartitionBitSet = calculateCompletedPartitionsBitSets();

        // Returning here also skips the one-shell wake-up and the sleep and slot release at the
        // end of the method.
        if (!fssQueues.isAnyFssAwakeOrWakeable()) {
            waitingForAwakeOrWakeableFssMessageScheduler.runIfDue(() -> log.info("TaskRunDispatcher.Info: Waiting for fss to become awake or wakeable"));
            return;// leave waiting if no fss is awake or wakeable
        }

        // Pre-wake and max-awake trimming run before the config check, so shell counts are kept in
        // line even while config is missing.
        fssQueues.preWakeUpForecastingShellsIfConfigured(this::preWakeUpForecastingShell);
        bringExceedingMaxAwakeToSleep(fssQueues);

        // While sequences are missing, a shell is asked to compute them and no run is assigned
        // this cycle.
        if (!validateEncodedPartitionSequences(encodedPartitionSequences, fssQueues)) {
            return;
        }

        for (TaskRun pendingAndRunningTaskRun : pendingAndRunningTaskRuns) {
            Task task = pendingAndRunningTasks.get(pendingAndRunningTaskRun.getTaskId());

            // MC workflows run synchronously under fss id "*synch" and never need a shell.
            if (MCWorkflowDefs.isMCWorkFlow(task.getWorkflowId()) || !isReadyForDispatch(completedPartitionBitSet, pendingAndRunningTaskRun, task, encodedPartitionSequences)) {
                continue;
            }

            // try assigning to ready fss
            boolean assignedOrAwakening = fssQueues.consumeFirstSuitableReadyFss(task.getWorkflowId(), fssDescriptor -> tryAssignFss(pendingAndRunningTaskRun, fssDescriptor, task.getWorkflowId()));
            if (assignedOrAwakening) {
                continue;
            }

            assignedOrAwakening = fssQueues.removeFirstAwakeningFss(task.getWorkflowId());
            if (assignedOrAwakening) {
                continue;
            }

            assignedOrAwakening = fssQueues.wakeUpFirstSuitableFss(task.getWorkflowId(), fssDescriptor -> wakeUpForecastingShell(task, fssDescriptor));
            if (assignedOrAwakening) {
                continue;
            }

            // report reason why no waking up forecasting shell
            if (!fssQueues.isMappingConfigured(task.getWorkflowId()) && !fssGroups.isEmpty() && !fssGroups.anyAllowsUnmapped()) {
                pendingAndRunningTaskRun.setTaskRunStatus('T');
                pendingAndRunningTaskRun.markPendingFlush();
                log.error("Config.Error: Workflow %s is not mapped to any forecasting shell group", task.getWorkflowId());
                continue;
            }
            // Each of these three messages is logged once until a wake-up succeeds and clears the
            // flags.
            if (!skipAllGroupsDownMessage && fssQueues.areAllGroupsDown(task.getWorkflowId())) {
                skipAllGroupsDownMessage = true;
                log.info("All forecasting shell groups that can run workflow %s are down", task.getWorkflowId());
            }
            if (!skipLimitedByMaxSlotCountMessage && fssQueues.isCurrentlyLimitedByMaxNumberOfSlots(task.getWorkflowId())) {
                skipLimitedByMaxSlotCountMessage = true;
                log.info("No fss available to wake up to run workflow %s because no free slots are available", task.getWorkflowId());
            }
            if (!skipLimitedByMaxAwakeCountMessage && fssQueues.isCurrentlyLimitedByMaxAwakeCount(task.getWorkflowId())) {
                skipLimitedByMaxAwakeCountMessage = true;
                log.info("No fss available to wake up to run workflow %s because max awake count is reached", task.getWorkflowId());
            }
        }

        // wake up one fss when none is awake
        if (fssQueues.getAwakeCount() == 0) {
            fssQueues.wakeUpFirst(fssDescriptor -> {
                log.info("Wake up fss %s because at least one fss should be awake per MC", fssDescriptor);
                return fssStatusTable.tryWakeUp(fssDescriptor, 1);
            });
        }

        // bring idle fss to sleep and release their slots
        bringUnusedFssToSleepAndReleaseSlots(fssQueues);
    }

    /**
     * Returns true only when sequences are known; otherwise it starts their computation on a shell
     * and returns false, so assignment waits for a later cycle.
     */
    private boolean validateEncodedPartitionSequences(Map<String, String> encodedPartitionSequences, FssQueues fssQueues) throws Exception {
        if (encodedPartitionSequences != null) {
            return true;
        }

        final String latestRevision = configRevisionSetsTable.getLatestRevisionId();
        if (latestRevision == null) {
            waitingForConfigUploadedMessageScheduler.runIfDue(() -> log.info("TaskRunDispatcher.Info: No ConfigRevision detected. Waiting for OC/FSS configuration to be uploaded by the ConfigManager"));
            return false;
        }

        final long latestRequestTime = configRevisionSetsTable.getMcUpdateRequestTime(latestRevision);
        // Throttles requests: a request made 30 s ago returns false without asking a shell again,
        // one made 60 s or more ago allows a new request.
        if (latestRequestTime != Long.MIN_VALUE && dataSource.getCurrentServerTime() - latestRequestTime < 60000L) {
            return false;// an update was already requested less than a minute ago
        }

        // A null workflow id lets any suitable ready shell take the update command.
        boolean success = fssQueues.consumeFirstSuitableReadyFss(null, fssDescriptor -> fssStatusTable.trySetCommand(fssDescriptor, FssStatus.READY, FssStatus.PENDING_UPDATE_ENCODED_PARTITION_SEQUENCES));
        if (!success) {
            success = fssQueues.wakeUpFirstSuitableFss(null, fssDescriptor -> wakeUpForecastingForUpdatingEncodedPartitionSequences(fssDescriptor));
            if (!success) {
                waitingForAvailableFssEncodedPartitionSequencesMessageScheduler.runIfDue(() -> log.info("dispatcher.info: Waiting for fss to become available for updating config encoded partition sequences"));
            }
            // The wake-up path does not record a request time, so the next cycle may ask again,
            // for instance once the woken shell is ready.
            return false;
        }

        waitingForFinishingUpdatingEncodedPartitionSequencesMessageScheduler.runIfDue(() -> log.info("dispatcher.info: Waiting for fss to finish updating the config encoded partition sequences"));
        // Recorded only after a ready shell accepted the command, which starts the 60 s throttle.
        configRevisionSetsTable.touchMcUpdateRequestTime(latestRevision);
        return false;
    }

    private boolean wakeUpForecastingForUpdatingEncodedPartitionSequences(FssDescriptor fssDescriptor) throws SQLException {
        log.info("TaskRunDispatcher.Info: Pre wake up fss %s to update the encoded partition sequences", fssDescriptor);
        return fssStatusTable.tryWakeUp(fssDescriptor, 1);
    }

    private boolean preWakeUpForecastingShell(FssDescriptor fssDescriptor) throws SQLException {
        log.info("TaskRunDispatcher.Info: Pre wake up fss %s because number of awake shells is less than the configured min awake count %s in the AI for group %s", fssDescriptor, fssDescriptor.getGroup().getMinAwakeCount(), fssDescriptor.getGroup().getName());
        return fssStatusTable.tryWakeUp(fssDescriptor, 1);
    }

    /**
     * On success the one-shot log flags are cleared so the limit messages can appear again.
     */
    private boolean wakeUpForecastingShell(Task task, FssDescriptor fssDescriptor) throws SQLException {
        if (!fssStatusTable.tryWakeUp(fssDescriptor, 1)) {
            return false;
        }
        log.info("Wake up fss %s because no fss is available to run workflow %s", fssDescriptor, task.getWorkflowId());
        skipLimitedByMaxSlotCountMessage = false;
        skipLimitedByMaxAwakeCountMessage = false;
        skipAllGroupsDownMessage = false;
        return true;
    }

    /**
     * If the partition config of the workflow no longer matches the partition count of the run, the run is terminated.
     */
    private boolean isReadyForDispatch(Map<String, BitSet> completedPartitionBitSet, TaskRun pendingAndRunningTaskRun, Task task, Map<String, String> encodedPartitionSequences) throws ParseException {
        if (encodedPartitionSequences == null) {
            return false;
        }

        // Other partitions of the same base run do not block; only an assigned run with a
        // different base run id of the same workflow does.
        if (task.isWaitWhenAlreadyRunning() && CollectionUtils.isTrueForAny(pendingAndRunningTaskRunsPerWorkflow.get(task.getWorkflowId()), r -> r.getFssId() != null && !r.getBaseTaskRunId().equals(pendingAndRunningTaskRun.getBaseTaskRunId()))) {
            return false;// wait while another run of the same workflow is assigned to an fss
        }


        // already assigned to an fss
        if (pendingAndRunningTaskRun.getFssId() != null) {
            return false;
        }

        // skip terminated runs
        if (pendingAndRunningTaskRun.getTaskRunStatus() == 'T') {
            return false;
        }

        final String encodedPartitionSequence = encodedPartitionSequences.get(task.getWorkflowId());
        if (encodedPartitionSequence == null) {
            // A run with at most one partition and no sequence config is dispatchable.
            if (pendingAndRunningTaskRun.getPartitionCount() <= 1) {
                return true;// no partition sequence config
            }

            // Ensemble runs without a sequence are dispatchable when their count still matches the
            // task's ensemble parts, for example 5 partitions and 5 parts.
            if (pendingAndRunningTaskRun.getPartitionCount() == task.getEnsembleParts()) {
                return true;// asynchronous run
            }

            log.error("Terminate run %s, Partition config of workflow %s changed", pendingAndRunningTaskRun.getTaskRunId(), task.getWorkflowId());
            pendingAndRunningTaskRun.setTaskRunStatus('T');
            pendingAndRunningTaskRun.markPendingFlush();
            return false;
        }

        // A sequence whose partition count differs from the run's means the config changed after
        // the run was created, so the run is terminated.
        final EncodedPartitionSequence encodedPartitionSequenceDecoder = new EncodedPartitionSequence(encodedPartitionSequence);
        if (pendingAndRunningTaskRun.getPartitionCount() != encodedPartitionSequenceDecoder.getPartitionCount()) {
            log.error("Terminate run %s, Partition config of workflow %s changed", pendingAndRunningTaskRun.getTaskRunId(), task.getWorkflowId());
            pendingAndRunningTaskRun.setTaskRunStatus('T');
            pendingAndRunningTaskRun.markPendingFlush();
            return false;
        }
        // The decoder decides from the base run's completed-partition set whether this partition
        // may start now.
        return encodedPartitionSequenceDecoder.canRun(pendingAndRunningTaskRun.getPartition(), completedPartitionBitSet.get(pendingAndRunningTaskRun.getBaseTaskRunId()));
    }

    /**
     * The run is changed only after the shell accepted the PENDING_RUN command; the fss id is
     * stored as the shell's decimal id.
     */
    private boolean tryAssignFss(TaskRun taskRun, FssDescriptor fssDescriptor, String workflowId) throws Exception {
        final boolean success = fssStatusTable.trySetCommand(fssDescriptor, FssStatus.READY, FssStatus.PENDING_RUN);
        if (!success) {
            return false;
        }

        log.info("Dispatch run %s with workflow %s to forecasting shell %s", taskRun.getTaskRunId(), workflowId, fssDescriptor);
        taskRun.setFssId(Long.toString(fssDescriptor.getId()));
        taskRun.setTaskDispatchTime(dataSource.getCurrentServerTime());
        taskRun.markPendingFlush();
        return true;
    }

    private void createNewTaskRuns(Task task, Map<String, String> encodedPartitionSequences) throws Exception {
        // One-off tasks with a non-blank task tag never get runs here.
        if (task.isOneOffTask() && TextUtils.trimToNull(task.getTaskTag()) != null) {
            return; // skip one-off tasks with a task tag
        }

        final boolean synchronousWorkflow = MCWorkflowDefs.isMCWorkFlow(task.getWorkflowId());
        // Without sequences the partition count of a non-MC workflow is unknown, so creation
        // waits.
        if (!synchronousWorkflow && encodedPartitionSequences == null) {
            return;
        }

        // check running
        final List<TaskRun> pendingAndRunningTaskRunsOfWorkflow = pendingAndRunningTaskRunsPerWorkflow.get(task.getWorkflowId());
        // Both checks look only at runs of this task within its workflow's list; a workflow
        // without runs gives false for both.
        final boolean hasRunWithFss = pendingAndRunningTaskRunsOfWorkflow != null && CollectionUtils.isTrueForAny(pendingAndRunningTaskRunsOfWorkflow, run -> task.getTaskId().equals(run.getTaskId()) && run.getFssId() != null);
        final boolean hasRunWithoutFss = pendingAndRunningTaskRunsOfWorkflow != null && CollectionUtils.isTrueForAny(pendingAndRunningTaskRunsOfWorkflow, run -> task.getTaskId().equals(run.getTaskId()) && run.getFssId() == null);

        // skip when a run of this task is still waiting in the queue and none of its runs is assigned
        if (hasRunWithoutFss && !hasRunWithFss) {
            log.info("Silently skip task %s for scheduled dispatch time because it is still in the queue", task.getWorkflowId());
            return;
        }

        // terminate pending runs of the workflow of which no partition is assigned to an fss
        if (task.isCancelPendingOnDispatch()) {
            // Done before the new runs are added, so only older unassigned runs of the workflow
            // are terminated.
            cancelPendingWorkflow(task.getWorkflowId());
        }

        // create task runs
        final String baseTaskRunId = Sequences.getNewTaskRunId(mc.getId(), dataSource);
        // For example, a sequence with 4 partitions creates four runs, decorated as partitions 1
        // to 4 of 4; a single partition keeps the plain base id.
        final int partitionCount = getPartitionCount(task, encodedPartitionSequences, synchronousWorkflow);

        if (task.isOneOffTask()) {
            log.info("New manual task run %s for workflow %s added to the queue", baseTaskRunId, task.getWorkflowId());
        }

        for (int partition = 1; partition <= partitionCount; partition++) {
            final String taskRunId = partitionCount > 1 ? TaskRunIdDecorationUtils.decorate(baseTaskRunId, partition, partitionCount) : baseTaskRunId;
            final TaskRun taskRun = new TaskRun();
            taskRun.setTaskId(task.getTaskId());
            taskRun.setTaskRunId(taskRunId);
            taskRun.setMcId(mc.getId());
            // Every partition gets the same scheduled time, the task's next due time at this
            // cycle's server time.
            taskRun.setScheduledDispatchTime(task.calculateNextDueTime(taskRunDispatcherTime));
            taskRun.setTaskRunStatus('P');
            taskRun.setPriority(task.getTaskPriority());
            if (synchronousWorkflow) {
                taskRun.setFssId("*synch");
            }
            final long expiryTimeSpan = getExpiryPeriod(task);
            // Expiry is based on local clock time, not on the server time used elsewhere.
            taskRun.setExpiryTime(System.currentTimeMillis() + expiryTimeSpan);
            // update data
            pendingAndRunningTasks.put(task.getTaskId(), task);
            pendingAndRunningTaskRuns.add(taskRun);
            pendingAndRunningTaskRunsPerWorkflow.computeIfAbsent(task.getWorkflowId(), taskId -> new ArrayList<>()).add(taskRun);
            taskRun.markPendingFlush();
        }
    }

    /**
     * Order of precedence: synchronous workflows get 1, then the sequence's count, then ensemble
     * parts, with 0 or negative parts giving 1.
     */
    private static int getPartitionCount(Task task, Map<String, String> encodedPartitionSequences, boolean synchronousWorkflow) throws ParseException {
        if (synchronousWorkflow) {
            return 1;
        }
        assert encodedPartitionSequences != null;
        final String encodedPartitionSequence = encodedPartitionSequences.get(task.getWorkflowId());
        if (encodedPartitionSequence != null) {
            return new EncodedPartitionSequence(encodedPartitionSequence).getPartitionCount();
        }
        return Math.max(1, task.getEnsembleParts());// async workflows
    }

    private void cancelPendingWorkflow(String workflowId) {
        final List<TaskRun> taskRuns = pendingAndRunningTaskRunsPerWorkflow.get(workflowId);
        if (taskRuns == null) {
            return;
        }

        // cancel (terminate) only the runs of which no partition is assigned to an fs
        HashSet<String> baseRunIds = new HashSet<>();
        // Collects base runs with any assigned partition; if base A has partition 1 assigned and 2
        // unassigned, all of A is kept, while base B with only unassigned partitions is terminated
        // entirely.
        CollectionUtils.forEachWhere(taskRuns, run -> run.getFssId() != null, run -> baseRunIds.add(run.getBaseTaskRunId()));
        CollectionUtils.forEachWhere(taskRuns, run -> !baseRunIds.contains(run.getBaseTaskRunId()), todo -> {
            todo.setTaskRunStatus('T');
            todo.markPendingFlush();
        });
    }

    // default 10 days
    public static long getExpiryPeriod(Task task) {
        // Uses the task's configured run expiry time when present; a missing property or failing
        // conversion falls back to the default.
        final TaskPropertiesComplexType taskProperties = task.getTaskProperties();
        if (taskProperties == null) {
            return 864000000L;
        }

        final CalendarTimeSpanComplexType expiryTimeSpan = taskProperties.getRunExpiryTime();
        if (expiryTimeSpan == null) {
            return 864000000L;
        }
        try {
            return CastorUtils.createTimeSpanObjectFromCastor(expiryTimeSpan, ConfigFile.NONE).getMillis();
        } catch (Exception e) {
            log.error(e);
        }
        return 864000000L;
    }

    /**
     * A running run whose shell is no longer RUNNING is terminated with the shell's current status
     * as reason.
     */
    private void markRunningAssignedToNoLongerRunningFssAsTerminated() throws Exception {
        final FssGroups fssGroups = fssGroupsTable.getFssGroups(mc);
        final FssDescriptors fssDescriptors = forecastingShellsTable.read(fssGroups);
        final Map<FssDescriptor, FssStatus> fssStatuses = fssStatusTable.getAll(fssDescriptors, 900000L, true);
        CollectionUtils.forEachWhere(pendingAndRunningTaskRuns, t -> isFssLostForRunningTaskRun(fssDescriptors, fssStatuses, t), t -> taskRunsTable.markTaskRunTerminated(t, tasksTable.getTask(t.getTaskId()), 'R', getStatus(fssDescriptors, fssStatuses, t.getFssId()).toString()));
    }

    private static boolean isFssLostForRunningTaskRun(FssDescriptors fssDescriptors, Map<FssDescriptor, FssStatus> fssStatuses, TaskRun taskRun) {
        if (taskRun.getTaskRunStatus() != 'R') {
            return false;
        }
        // A running run is expected to always have a shell id.
        assert taskRun.getFssId() != null; // this should be a running process
        // Synchronous runs have no shell to lose.
        if (TextUtils.equals(taskRun.getFssId(), "*synch")) {
            return false;
        }
        final FssStatus status = getStatus(fssDescriptors, fssStatuses, taskRun.getFssId());
        return status != FssStatus.RUNNING;
    }

    private void markUnassignedTerminateRequestedAsTerminated() throws Exception {
        // Only unassigned pending runs are terminated directly; assigned runs with a terminate
        // request are not handled here.
        CollectionUtils.forEachWhere(pendingAndRunningTaskRuns, t -> t.isTerminateRequested() && t.getFssId() == null && t.getTaskRunStatus() == 'P', t -> taskRunsTable.markTaskRunTerminated(t, tasksTable.getTask(t.getTaskId()), 'P', "terminate requested"));
    }

    private void unassignTaskRunsFromNoLongerPendingForecastingShells() throws Exception {
        final FssGroups fssGroups = fssGroupsTable.getFssGroups(mc);
        final FssDescriptors fssDescriptors = forecastingShellsTable.read(fssGroups);
        final Map<FssDescriptor, FssStatus> fssStatuses = fssStatusTable.getAllWithHeartbeat(fssDescriptors, fssHeartbeats);
        // A pending run assigned to a shell that is neither running nor preparing to run loses its
        // assignment so it can be dispatched again.
        CollectionUtils.forEachWhere(
                pendingAndRunningTaskRuns,
                t -> isFssLostForPendingTaskRun(fssDescriptors, fssStatuses, t),
                t -> taskRunsTable.unassignTaskRunFromNoLongerPendingForecastingShell(t, getStatus(fssDescriptors, fssStatuses, t.getFssId())));
        // log the fss status changes compared to the previous run
        checkAndLogFssStatusChanges(fssDescriptors, fssStatuses);
    }

    private static boolean isFssLostForPendingTaskRun(FssDescriptors fssDescriptors, Map<FssDescriptor, FssStatus> fssStatuses, TaskRun taskRun) {
        if (taskRun.getTaskRunStatus() != 'P') {
            return false;
        }
        if (taskRun.getFssId() == null) {
            return false;
        }
        if (TextUtils.equals(taskRun.getFssId(), "*synch")) {
            return false;
        }

        final FssStatus status = getStatus(fssDescriptors, fssStatuses, taskRun.getFssId());
        return !status.isRunningOrPreparingToRun();
    }

    private void checkAndLogFssStatusChanges(FssDescriptors fssDescriptors,  Map<FssDescriptor, FssStatus> fssStatuses) throws Exception {
        // The first call has nothing to compare with, so it only stores the map.
        if (lastStatusMap == null) {
            lastStatusMap = fssStatuses;
            return;
        }

        fssDescriptors.forEach(fssDescriptor -> {
            // Shells missing from either map count as NO_HEARTBEAT, so a shell absent in both
            // cycles logs nothing.
            final FssStatus status = fssStatuses.getOrDefault(fssDescriptor, FssStatus.NO_HEARTBEAT);
            final FssStatus lastStatus = lastStatusMap.getOrDefault(fssDescriptor, FssStatus.NO_HEARTBEAT);
            if (status == lastStatus) {
                return;
            }

            // no heartbeat: read the status without heartbeat check to log why the fss was lost
            if (status == FssStatus.NO_HEARTBEAT) {
                // The heartbeat-based status hides why the shell was lost, so the raw status picks
                // the message: id replaced, brought down, or monitoring failure.
                final FssStatus statusNoCheck = fssStatusTable.getStatusSkipHeartbeatCheck(fssDescriptor);
                if (statusNoCheck == FssStatus.FSS_ID_REPLACED) {
                    log.error(getTruncatedEventCode("SYSLOG.FSSLost", fssDescriptor) + ":  FSS id replaced: " + fssDescriptor.getId());
                } else if (statusNoCheck.isDownAcknowledged()) {
                    log.error(getTruncatedEventCode("SYSLOG.FSSLost", fssDescriptor) + ":  FSS is brought down : " + fssDescriptor.getId() + " due \"" + statusNoCheck + "\"");
                } else {
                    log.error(getTruncatedEventCode("SYSLOG.FSSLost", fssDescriptor) + ": Failed to monitor FSS: " + fssDescriptor.getId());
                }
            }

            if (lastStatus.isDown() && !status.isDown()) {
                // A shell missing from the previous map got its last status from the default, so
                // it is reported as a new id rather than a reconnection.
                if (lastStatusMap.containsKey(fssDescriptor)) {
                    log.info(getTruncatedEventCode("SYSLOG.FSSFound", fssDescriptor) + ": Re-established connection with FSS: " + fssDescriptor.getId());
                } else {
                    log.info(getTruncatedEventCode("SYSLOG.FSSFound", fssDescriptor) + ": Established connection with new FSS id: " + fssDescriptor.getId());
                }
            }
        });
        lastStatusMap = fssStatuses;
    }

    // return string that does not exceed 64 characters
    private String getTruncatedEventCode(String eventCodePrefix, FssDescriptor fssDescriptor) {
        // Built as prefix, mc id and shell id joined by dots, then cut to its first 64 characters
        // when longer.
        final String eventCode = eventCodePrefix + "." + mc.getId() + "." + fssDescriptor.getId();
        if (eventCode.length() > 64) {
            return TextUtils.left(eventCode, 64);
        }
        return eventCode;
    }

    private static FssStatus getStatus(FssDescriptors fssDescriptors, Map<FssDescriptor, FssStatus> fssStatuses, String fssId) {
        if (fssId == null) {
            return FssStatus.NO_HEARTBEAT;
        }
        // A null, unparsable or unknown shell id all map to NO_HEARTBEAT; callers exclude "*synch"
        // before calling.
        final FssDescriptor fssDescriptor = fssDescriptors.getById(TextUtils.tryParseLong(fssId, -1));
        if (fssDescriptor == null) {
            return FssStatus.NO_HEARTBEAT;
        }
        return fssStatuses.getOrDefault(fssDescriptor, FssStatus.NO_HEARTBEAT);
    }

    /**
     * Returns true when the task should not be dispatched now.
     * Tasks without next due time, past their repeat end time, or one-off tasks that are due are marked dead, unless they are triggered one-off tasks.
     */
    private boolean skipAllTogetherAndMarkTaskDeadWhenNeeded(Task task, long nextDueTime) {
        // Skips when there is no next due time or it is still in the future.
        boolean skip = nextDueTime == Long.MIN_VALUE || taskRunDispatcherTime < nextDueTime;
        // A task is dead when it has no next due time, its repeat end has been reached, or it is a
        // due one-off task; a non-triggered due one-off task is marked dead yet still dispatched
        // once.
        if (nextDueTime == Long.MIN_VALUE || taskRunDispatcherTime >= task.getTaskRepeatUntilTime() || task.isOneOffTask() && taskRunDispatcherTime >= nextDueTime) {
            if (!task.isTriggeredOneOffTask()) {
                task.setTaskStatus('D');
                deadTasks.add(task);
            }
            // Already skipped, one-off, or never-ending tasks keep the skip decision computed
            // above.
            if (skip || task.isOneOffTask() || task.getTaskRepeatUntilTime() == Long.MAX_VALUE) {
                return skip;
            }
            // Grace window: with end time 12:00 and a one hour interval, a cycle at 12:30 still
            // dispatches, while one at 13:30 skips; a zero interval keeps skip false, so one last
            // run is made.
            if (task.getTaskRepeatTimeMillis() != 0) {
                log.warn("TM.SkipTask Skipping task exceeding the end time " + DateUtils.toString(task.getTaskRepeatUntilTime()) + " at " + DateUtils.toString(taskRunDispatcherTime) + "  and interval" + DateUtils.formatTimeSpanMillis(task.getTaskRepeatTimeMillis()));
                // still dispatch when the end time was passed by less than one repeat interval
                skip = taskRunDispatcherTime > task.getTaskRepeatUntilTime() + task.getTaskRepeatTimeMillis() - 1000L;
            }
        }
        return skip;
    }

    private void readAndUpdatePendingTasks(FssGroups fssGroups, FssQueues fssQueues, Map<String, String> encodedPartitionSequences) throws Exception {
        final String mcId = mc.getId();
        // read pending tasks and collect the due ones
        final Task[] tasks = tasksTable.getPendingTasks(mcId);
        Arrays.sort(tasks);
        for (Task task : tasks) {
            // Non-MC workflows need sequences before they can become due.
            boolean runnable = MCWorkflowDefs.isMCWorkFlow(task.getWorkflowId()) || encodedPartitionSequences != null;
            if (runnable) {
                final long nextDueTime = task.calculateNextDueTime(taskRunDispatcherTime);
                runnable = !skipAllTogetherAndMarkTaskDeadWhenNeeded(task, nextDueTime);
                // The owner MC's failover status decides whether this MC may run the task.
                runnable = runnable && task.canRunWithinFailoverPolicy(mcId, failoverStatusProvider.getMcFailoverStatus(task.getOwnerMcId()));
                if (runnable) {
                    dueTasks.add(task); //  ignore failover priority
                }
            }
        }

        // fail over tasks
        Task[] failOverTasks = Task.clasz.newArrayFromWhere(tasksTable.getPendingRunOnFailoverTasks(mcId), task -> fssQueues.isAllowFailoverConfigured(task.getWorkflowId()));// opt: ignore tasks that can not run on this type of fss
        Arrays.sort(failOverTasks);
        FailoverPriority[] priorities = null;
        for (Task task : failOverTasks) {
            String workflowId = task.getWorkflowId();
            boolean runnable = MCWorkflowDefs.isMCWorkFlow(workflowId) || encodedPartitionSequences != null;
            runnable = runnable && task.canRunWithinFailoverPolicy(mcId, failoverStatusProvider.getMcFailoverStatus(task.getOwnerMcId()));
            runnable = runnable && fssQueues.isAllowFailoverConfigured(workflowId);
            if (runnable) {
                // Priorities are read at most once per call and only when some failover task is
                // runnable.
                if (priorities == null) {
                    priorities = failoverPrioritiesTable.getVisible();
                }
                final FailoverPriority nextAvailablePriority = failoverStatusProvider.getNextAvailablePriority(priorities);
                // This MC takes the failover task when no priority is available or it is next in
                // priority.
                if (nextAvailablePriority == null || TextUtils.equals(nextAvailablePriority.getMcId(), mcId)) {
                    final long nextDueTime = task.calculateNextDueTime(taskRunDispatcherTime);
                    runnable = !skipAllTogetherAndMarkTaskDeadWhenNeeded(task, nextDueTime);
                    if (runnable) {
                        dueTasks.add(task);
                    }
                }
            }
        }

        // A task can be in both lists, so its dead status may be written twice.
        tasksTable.setTaskStatus(Task.clasz.newArrayFrom(dueTasks));
        tasksTable.setTaskStatus(Task.clasz.newArrayFrom(deadTasks));
    }

    /**
     * Per base task run id a bit set of the partitions (1 based) that are no longer pending or running.
     *
     * @return map of base task run id to the set of completed partitions
     */
    private Map<String, BitSet> calculateCompletedPartitionsBitSets() {
        final Map<String, BitSet> parallelRunPartitionsMap = new HashMap<>();
        for (TaskRun taskRun : pendingAndRunningTaskRuns) {
            final Task task = pendingAndRunningTasks.get(taskRun.getTaskId());
            assert task != null;
            // A partition of -1 marks a run without partitions, which needs no set.
            if (taskRun.getPartition() == -1) {
                continue;// run without partition
            }
            final String baseTaskRunId = taskRun.getBaseTaskRunId();
            parallelRunPartitionsMap.computeIfAbsent(baseTaskRunId, baseRunId -> createBitSet(taskRun.getPartitionCount())).clear(taskRun.getPartition());
        }
        return parallelRunPartitionsMap;
    }

    private static BitSet createBitSet(int partitionCount) {
        // Partitions are 1 based, so bit 0 stays unused and the size is one more than the count.
        BitSet completedPartitions = new BitSet(partitionCount + 1);
        completedPartitions.set(1, partitionCount + 1);// mark all partitions as completed
        return completedPartitions;
    }

    private void handleOverDueTime() throws SQLException {
        CollectionUtils.forEach(pendingAndRunningTaskRuns, this::handleOverDueTime);
    }

    /**
     * Overdue runs are only terminated in memory; flushTaskRunsToDatabase persists them later in
     * the same cycle.
     */
    private void handleOverDueTime(TaskRun runOrPartition) throws SQLException {
        Task task = pendingAndRunningTasks.get(runOrPartition.getTaskId());
        if (isFssAssignedToAnyPartition(task, runOrPartition)) {
            return;
        }
        long dueTime = runOrPartition.getScheduledDispatchTime();
        long currentServerTime = dataSource.getCurrentServerTime();
        // With maxLateTimeMillis of one hour, a run due at 10:00 is terminated from 11:00 on if no
        // partition of its base run has a shell.
        if (currentServerTime - dueTime < maxLateTimeMillis) {
            return;
        }

        runOrPartition.setTaskRunStatus('T');
        runOrPartition.markPendingFlush();
        dueTime = runOrPartition.getScheduledDispatchTime();
        // The delay is logged in whole seconds.
        long overdue = (currentServerTime - dueTime) / 1000;
        String message = task.isWaitWhenAlreadyRunning() ? " or blocked by other run of the same workflow" : "";
        log.error("Could not launch %s (TaskId: %s; WorkflowId: %s): TaskRun missed as no suitable FSS became available %s! (due time: %s overdue by %d s)", runOrPartition.getTaskRunId(), runOrPartition.getTaskId(), task.getWorkflowId(), message, DateUtils.toString(dueTime), overdue);
    }

    /**
     * Compares the number of unassigned runs of the same base run with the partition count; with 4
     * partitions and 3 unassigned runs left, the base run counts as assigned, including when the
     * fourth partition has already finished.
     */
    private boolean isFssAssignedToAnyPartition(Task task, TaskRun runOrPartition) {
        if (runOrPartition.getFssId() != null) {
            return true;
        }
        final int partitionCount = runOrPartition.getPartitionCount();
        if (partitionCount <= 1) {
            return false;
        }
        final int notAssignedPartitionCount = CollectionUtils.count(pendingAndRunningTaskRunsPerWorkflow.get(task.getWorkflowId()), t -> TextUtils.equals(t.getBaseTaskRunId(), runOrPartition.getBaseTaskRunId()) && t.getFssId() == null);
        return notAssignedPartitionCount != partitionCount;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        // Repeated calls do nothing after the first.
        if (closed) {
            return;
        }
        closed = true;

        // The dispatcher thread cannot stop itself, so it is only stopped, with a ten second
        // timeout, from another thread.
        if (thread != Thread.currentThread()) {
            ThreadUtils.stop(Timeout.start(10000L), thread);
        }

        dataSource.close();
    }
}
