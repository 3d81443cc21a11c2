/*
 * Runs one dispatch cycle for this master controller each time run() is called: it reads the
 * pending and running task runs and their tasks, terminates or unassigns runs whose forecasting
 * shell is gone or that were asked to terminate, creates runs for tasks that have become due, and
 * sorts them. It then assigns sorted runs to ready shells or wakes shells, manages which shells
 * are awake or asleep, terminates runs that waited too long, and writes changed runs back. The
 * per-cycle lists and maps are cleared at the start of run() and filled by
 * readPendingAndRunningTaskRuns, so every later step depends on that read. fssHeartbeats,
 * lastStatusMap, the message flags and taskRunDispatcherTime carry state from one cycle to the
 * next.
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
import nl.ixvodex.fews.master.common.util.McWorkflowDefs;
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
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.function.Predicate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TaskRunDispatcher implements McProcess {
	private static final Logger log                               			= LogManager.getLogger();
	/**
	 * After a request to update the encoded partition sequences, validateEncodedPartitionSequences
	 * waits this long before it asks a shell again.
	 */
	private static final long MC_UPDATE_FSS_WAIT_MILLIS            			= 60 * 1000L;
	private static final long MESSAGE_RECURRENCE_THRESHOLD         			= 10 * 60 * 1000L; // log only every 10 minutes
	/**
	 * Passed to fssStatusTable.getAll when checking whether a running run's shell is still
	 * RUNNING.
	 */
	private static final long STALE_CONFIG_THRESHOLD               			= 15 * 60 * 1000L; // 15 minutes

	private final String name;
	private final ExtendedDataSource dataSource;
	private final McDescriptor mc;
	/**
	 * An unassigned run whose scheduled dispatch time is at least this many milliseconds in the
	 * past is terminated by handleOverDueTime.
	 */
	private final long maxLateTimeMillis;
	private final FailoverStatusProvider failoverStatusProvider;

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
	 * Survives across cycles and is passed both to FssQueues.createSnapshot and to
	 * fssStatusTable.getAllWithHeartbeat, so both see the same heartbeat bookkeeping.
	 */
	private final Map<FssDescriptor, Box<Long, Timeout>> fssHeartbeats = new HashMap<>();

    /**
     * Tasks marked dead ('D') during readAndUpdatePendingTasks; their status is written at the end
     * of that method.
     */
    private final ArrayList<Task> deadTasks = new ArrayList<>(10);
    private final ArrayList<Task> dueTasks = new ArrayList<>(10);
	/**
	 * Keyed by task id. It holds the tasks of the runs read from the database plus the tasks of
	 * runs created this cycle, so every run in pendingAndRunningTaskRuns can look up its task.
	 */
	private final LinkedHashMap<String, Task> pendingAndRunningTasks = new LinkedHashMap<>(10);
	private final List<TaskRun> pendingAndRunningTaskRuns = new ArrayList<>();
    /**
     * Groups the same TaskRun objects as pendingAndRunningTaskRuns by workflow id; any run added
     * to one must be added to the other, as createNewTaskRuns does.
     */
    private final Map<String, List<TaskRun>> pendingAndRunningTaskRunsPerWorkflow = new HashMap<>();

    /**
     * These schedulers limit each repeated info message to once per MESSAGE_RECURRENCE_THRESHOLD
     * through runIfDue.
     */
    private final nl.ixvodex.util.Scheduler waitingForConfigUploadedMessageScheduler = new nl.ixvodex.util.Scheduler(MESSAGE_RECURRENCE_THRESHOLD, 0);
    private final nl.ixvodex.util.Scheduler waitingForAwakeOrWakeableFssMessageScheduler = new nl.ixvodex.util.Scheduler(MESSAGE_RECURRENCE_THRESHOLD, 0);
	private final nl.ixvodex.util.Scheduler waitingForAvailableFssEncodedPartitionSequencesMessageScheduler = new nl.ixvodex.util.Scheduler(MESSAGE_RECURRENCE_THRESHOLD, 0);
	private final nl.ixvodex.util.Scheduler waitingForFinishingUpdatingEncodedPartitionSequencesMessageScheduler = new nl.ixvodex.util.Scheduler(MESSAGE_RECURRENCE_THRESHOLD, 0);
    /**
     * Each "cannot wake a shell" message is logged once and stays silent until
     * wakeUpForecastingShell succeeds and clears the flags.
     */
    private boolean skipLimitedByMaxSlotCountMessage;
    private boolean skipLimitedByMaxAwakeCountMessage;
    private boolean skipAllGroupsDownMessage;

    /**
     * Shell statuses from the previous cycle. It is null until the first call to
     * checkAndLogFssStatusChanges, which only stores a baseline.
     */
    private Map<FssDescriptor, FssStatus> lastStatusMap = null;

	/**
	 * Starts at MIN_VALUE so the first run() sees the server time as advanced and always reads
	 * pending tasks.
	 */
	private long taskRunDispatcherTime = Long.MIN_VALUE;
	/**
	 * Volatile because close() may be called from a thread other than the dispatcher thread.
	 */
	private volatile boolean closed = false;

	public TaskRunDispatcher(final McDescriptor mc, final ExtendedDataSource dataSource, final long maxLateTimeMillis, final FailoverStatusProvider failoverStatusProvider) {
		name = String.format("TaskRunDispatcher%d", mc.getDatabaseIntId());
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
		// The thread is only created here; start() starts it.
		thread = createThread();
	}

    @Override public void start() { thread.start(); }
    @Override public boolean isAlive() { return thread.isAlive(); }
	@Override public String getName() { return name; }
	@Override public long getHeartBeatTime() { return 1000L; }

	@Override
	public void run() throws Exception {
		// The previous time is kept so pending tasks are only re-read when the server time has
		// moved past the last cycle.
		final long oldDispatcherTime = taskRunDispatcherTime;
		taskRunDispatcherTime = dataSource.getCurrentServerTime();
		dataSource.refreshTableModificationTimesNow();
        deadTasks.clear();
        dueTasks.clear();
		pendingAndRunningTasks.clear();
        pendingAndRunningTaskRuns.clear();
        pendingAndRunningTaskRunsPerWorkflow.clear();

		// Keyed by workflow id and may be null. Null blocks creation and dispatch of non-MC runs
		// and makes validateEncodedPartitionSequences drive an update.
		final Map<String,String> encodedPartitionSequences = configRevisionSetsTable.getEncodedPartitionSequences(configRevisionSetsTable.getLatestRevision());
		readPendingAndRunningTaskRuns(encodedPartitionSequences);

		// always execute these checks even when task dispatch time has not changed
		markRunningAssignedToNoLongerRunningFssAsTerminated();
		// These three cleanups write terminations and unassignments straight to the database
		// through taskRunsTable rather than through flushTaskRunsToDatabase.
		markUnassignedTerminateRequestedAsTerminated();
		unassignTaskRunsFromNoLongerPendingForecastingShells();

		if (oldDispatcherTime < taskRunDispatcherTime)
			readAndUpdatePendingTasks(encodedPartitionSequences);

		// New runs are added to the shared lists here, so they are sorted and can be dispatched in
		// this same cycle.
		CollectionUtils.forEach(dueTasks, task -> createNewTaskRuns(task, encodedPartitionSequences));

		// Required by the assertion in assignWorkToForecastingShells. The TaskRun natural order
		// decides which run gets a shell first.
		Collections.sort(pendingAndRunningTaskRuns);

		assignWorkToForecastingShells(encodedPartitionSequences);

		// Runs after assignment, so a run that just received a shell is not terminated as overdue.
		handleOverDueTime();
		// Runs last so that every status change and new run from this cycle is written in one
		// place.
		flushTaskRunsToDatabase();
	}

	private void readPendingAndRunningTaskRuns(final Map<String,String> encodedPartitionSequences) throws Exception {
		// Each run's priority is refreshed from its task's current priority, so a changed task
		// priority also reorders runs that are already queued.
		CollectionUtils.addAll(pendingAndRunningTaskRuns, taskRunsTable.getPendingAndRunningTaskRuns(mc));
		ObjectArrayUtils.forEach(tasksTable.getTasks(McUtils.getTaskIds(pendingAndRunningTaskRuns)), task -> {
			pendingAndRunningTasks.putIfAbsent(task.getTaskId(), task);
		});
		CollectionUtils.forEach(pendingAndRunningTaskRuns, taskRun -> {
			final Task task = pendingAndRunningTasks.get(taskRun.getTaskId());
			taskRun.setPriority(task.getTaskPriority());
			pendingAndRunningTaskRunsPerWorkflow.computeIfAbsent(task.getWorkflowId(), k -> new ArrayList<>() ).add(taskRun);
		});
	}

    /**
     * The counter starts at the current awake count and drops for each shell actually sent to
     * sleep, so the callback stops before fewer than one shell is awake.
     */
    private void bringExceedingMaxAwakeToSleep(final FssQueues queues) throws Exception {
		final AtomicInteger awakeCount = new AtomicInteger(queues.getAwakeCount());
		queues.bringExceedingMaxAwakeToSleep(fss -> bringExceedingMaxAwakeToSleep(awakeCount, fss));
	}

	private boolean bringExceedingMaxAwakeToSleep(final AtomicInteger awakeCount, final FssDescriptor fss) throws SQLException {
		if (awakeCount.get() <= 1)
			return false; // we dont want to decrement awake below 1

		// A group with a release delay of 0 releases its slots as it goes to sleep; otherwise the
		// slots are kept and later released by releaseSlots once the delay has passed.
		final FssStatus targetStatus = fss.getGroup().getReleaseSlotsMillis() == 0 ? FssStatus.PENDING_SLEEP_RELEASE_SLOTS : FssStatus.PENDING_SLEEP_KEEP_SLOTS;
		final boolean set = fssStatusTable.trySetCommand(fss, FssStatus.READY, targetStatus);
		log.info("Bring fss %s to sleep, exceeding max awake count %d", fss, fss.getGroup().getMaxAwakeCount());
		// The counter only drops when the command was actually set, so a failed command does not
		// count toward the awake limit.
		if (set)
			awakeCount.decrementAndGet();
		return set;
	}

	private void bringUnusedFssToSleepAndReleaseSlots(final FssQueues queues) throws Exception {
		final FssGroups fssGroups = fssGroupsTable.getFssGroups(mc);
		final FssDescriptors fssDescriptors = forecastingShellsTable.read(fssGroups);
		// The last status transition time of each shell serves as the start of its idle period for
		// sleeping and as the start of its sleep for releasing slots.
		final Map<FssDescriptor, Long> gotoSleepTimes = fssStatusTable.getLastFssStatusTransitionTimeLiving(fssDescriptors);
		final long now = dataSource.getCurrentServerTime();
		final AtomicInteger awakeCount = new AtomicInteger(queues.getAwakeCount());
		queues.bringUnusedReadyToSleep(fss -> bringUnusedToSleep(gotoSleepTimes, now, awakeCount, fss));
		final Set<FssDescriptor> claimedSlots = fssResourcesTable.getForecastingShellsWithClaimedSlots(fssDescriptors);
		queues.releaseSlotsSleeping(fss -> releaseSlots(fss, claimedSlots, gotoSleepTimes, now));
	}

	private boolean bringUnusedToSleep(final Map<FssDescriptor, Long> unusedToSleep, final long now, final AtomicInteger awakeCount, final FssDescriptor fss) throws SQLException {
		if (awakeCount.get() <= 1)
			return false; // we don't want to decrement awake below 1

		// Example: last transition at 1000 and gotoSleepMillis 300000 means the shell is put to
		// sleep only once now reaches 301000. A shell with no recorded transition defaults to
		// MIN_VALUE and counts as idle long enough.
		if (now < MathUtils.inc(unusedToSleep.getOrDefault(fss, Long.MIN_VALUE), fss.getGroup().getGotoSleepMillis()))
			return false;

		final FssStatus targetStatus = fss.getGroup().getReleaseSlotsMillis() == 0 ? FssStatus.PENDING_SLEEP_RELEASE_SLOTS : FssStatus.PENDING_SLEEP_KEEP_SLOTS;
		final boolean set = fssStatusTable.trySetCommand(fss, FssStatus.READY, targetStatus);
		log.info("Bring fss %s to sleep, not used for %s", fss, TimeSpan.formatTimeSpanLazy(fss.getGroup().getGotoSleepMillis()));
		if (set)
			awakeCount.decrementAndGet();
		return set;
	}

	@SuppressWarnings("UnusedReturnValue")
	private boolean releaseSlots(final FssDescriptor fss, final Set<FssDescriptor> claimedSlots,
			final Map<FssDescriptor, Long> gotoSleepTimes, final long now) throws SQLException {
		if (!claimedSlots.contains(fss))
			return false; // No slots claimed so no need to release slots

		// Same timing rule as bringUnusedToSleep, but measured with the group's
		// releaseSlotsMillis.
		if (now < MathUtils.inc(gotoSleepTimes.getOrDefault(fss, Long.MIN_VALUE), fss.getGroup().getReleaseSlotsMillis()))
			return false;

		// A result of MIN_VALUE from tryReleaseSlots means nothing was released.
		return fssStatusTable.tryReleaseSlots(fss) != Long.MIN_VALUE;
	}

	@Override
	public boolean isRestartPossible() {
		// Without a data source a restart is always allowed; otherwise the data source decides,
		// and each reason against a restart is logged as a warning.
		return dataSource == null || dataSource.isRestartPossible(e -> log.warn("No restart possible due to %s", e));
	}

	@Override
	public Logger getLogger() {
		return log;
	}

    @Override public boolean  heartBeat(final boolean commit) throws Exception {
        // Always reports success after the dispatcher-times heartbeat is written.
        taskRunDispatcherTimesTable.doHeartbeat(commit);
        return true;
    }

    private void flushTaskRunsToDatabase() throws SQLException {
		// Runs with a modification time already exist in the database and only get their status
		// updated.
		final TaskRun[] statusUpdates = TaskRun.clasz.newArrayFromWhere(pendingAndRunningTaskRuns,
				taskRun -> taskRun.isPendingFlush() && taskRun.getModificationTime() != Long.MIN_VALUE);
		if (statusUpdates.length > 0)
			taskRunsTable.setTaskRunStatus(statusUpdates);

		// Runs with a MIN_VALUE modification time are the in-memory runs from createNewTaskRuns
		// and are inserted. The system activities are added before the task runs themselves.
		final TaskRun inserts[] = TaskRun.clasz.newArrayFromWhere(pendingAndRunningTaskRuns,
				taskRun -> taskRun.isPendingFlush() && taskRun.getModificationTime() == Long.MIN_VALUE);
		if (inserts.length > 0) {
			systemActivitiesTable.addAll(inserts, "FS");
			taskRunsTable.addAll(inserts);
		}
	}

	private void assignWorkToForecastingShells(final Map<String,String> encodedPartitionSequences) throws Exception {
		assert ObjectArrayUtils.isAscending(TaskRun.clasz.newArrayFrom(pendingAndRunningTaskRuns));

        // Computed once per cycle from all pending and running runs, before any run is assigned.
        final Map<String, BitSet> partitionsTaskCompleteMapCache = calculateCompletedPartitionsBitSets();
        final FssGroups fssGroups = fssGroupsTable.getFssGroups(mc);
		final FssQueues queues = FssQueues.createSnapshot(mc, forecastingShellsTable, fssStatusTable, workflowTargetFsssTable, fssGroupsTable, fssHeartbeats);
        // If no shell is awake or can be woken, nothing can be dispatched, and the sleep and wake
        // management below is skipped as well.
        if (!queues.isAnyFssAwakeOrWakeable()) {
			waitingForAwakeOrWakeableFssMessageScheduler.runIfDue(() -> {
				log.info("TaskRunDispatcher.Info: Waiting for fss to become awake or wakeable");
			});
			return;
		}

		// Shells are first woken up to each group's minimum awake count, and then those beyond the
		// maximum are sent to sleep, before any run is placed.
		queues.preWakeUpForecastingShellsIfConfigured(this::preWakeUpForecastingShell);
		bringExceedingMaxAwakeToSleep(queues);

		// Dispatch needs the partition sequences. When they are missing,
		// validateEncodedPartitionSequences starts or waits for an update and returns false.
		if (!validateEncodedPartitionSequences(encodedPartitionSequences, queues))
			return;

		// For each run in sorted order, it tries a ready shell first. If none is found but a shell
		// for the workflow is already waking, that shell is taken from the queue for this run and
		// the run waits. Only otherwise is a new shell woken.
		for (final TaskRun taskRun : pendingAndRunningTaskRuns) {
			final Task task = pendingAndRunningTasks.get(taskRun.getTaskId());
			// MC workflow runs are created with the fss id "*synch" and are never sent to a shell
			// here.
			if (McWorkflowDefs.isMCWorkFlow(task.getWorkflowId()))
				continue; // skip MC workflows
			if (!isReadyForDispatch(partitionsTaskCompleteMapCache, taskRun, task, encodedPartitionSequences))
				continue;

			if (queues.consumeFirstSuitableReadyFss(task.getWorkflowId(), fss -> tryAssignFss(taskRun, fss, task.getWorkflowId())))
				continue;

			if (queues.removeFirstAwakeningFss(task.getWorkflowId()))
				continue;

			final boolean awake = queues.wakeUpFirstSuitableFss(task.getWorkflowId(), fss -> wakeUpForecastingShell(task, fss));
			// A workflow that no shell could be woken for, that has no mapping, and that no
			// configured group accepts as unmapped can never run, so the run is terminated at
			// once.
			if (!awake && !queues.isMappingConfigured(task.getWorkflowId()) && !fssGroups.isEmpty() && !fssGroups.anyAllowsUnmapped()) {
				taskRun.setTaskRunStatus('T');
				taskRun.markPendingFlush();
				log.error("Config.Error: Workflow %s is not mapped to any forecasting shell group", task.getWorkflowId());
				continue;
			}

			// The next three checks only explain, once, why no shell could be woken. They do not
			// change the run, which stays queued until it is dispatched or becomes overdue.
			if (!awake && !skipAllGroupsDownMessage && queues.areAllGroupsDown(task.getWorkflowId())) {
				skipAllGroupsDownMessage = true;
				log.info("All forecasting shell groups that can run workflow %s are down", task.getWorkflowId());
			}

			if (!awake && !skipLimitedByMaxSlotCountMessage && queues.isCurrentlyLimitedByMaxNumberOfSlots(task.getWorkflowId())) {
				skipLimitedByMaxSlotCountMessage = true;
				log.info("No fss available to wake up to run workflow %s because no free slots are available", task.getWorkflowId());
			}

			if (!awake && !skipLimitedByMaxAwakeCountMessage && queues.isCurrentlyLimitedByMaxAwakeCount(task.getWorkflowId())) {
				skipLimitedByMaxAwakeCountMessage = true;
				log.info("No fss available to wake up to run workflow %s because max awake count is reached", task.getWorkflowId());
			}
		}

		// If the loop left no shell awake, one is woken so that the MC always keeps at least one
		// shell awake.
		if (queues.getAwakeCount() == 0)
			queues.wakeUpFirst(fss -> {
				log.info("Wake up fss %s because at least one fss should be awake per MC", fss);
				return fssStatusTable.tryWakeUp(fss, 1);
			});

		// Sleep and slot release use the same snapshot of queues, after dispatch has finished with
		// it.
		bringUnusedFssToSleepAndReleaseSlots(queues);
	}

	/**
	 * Returns true only when the sequences are present. In every other path it returns false and
	 * moves the update forward: with no revision it waits for a config upload; with a request
	 * younger than MC_UPDATE_FSS_WAIT_MILLIS it waits; otherwise it asks a ready shell to update,
	 * or wakes one for that purpose. Example: a request at t and a check at t+30 s returns false
	 * with no action; at t+61 s a new request is made.
	 */
	private boolean validateEncodedPartitionSequences(final Map<String,String> encodedPartitionSequences, final FssQueues queues) throws Exception {
		if (encodedPartitionSequences != null)
			return true;

		final String latestRevision = configRevisionSetsTable.getLatestRevision();
		if (latestRevision == null) {
			waitingForConfigUploadedMessageScheduler.runIfDue(() -> {
				log.info("TaskRunDispatcher.Info: Waiting for OC/FSS configuration is uploaded (CM)");
			});
			return false;
		}

		final long updateRequestTime = configRevisionSetsTable.getMcUpdateRequestTime(latestRevision);
		// MIN_VALUE means no update request has been recorded for this revision yet.
		if (updateRequestTime != Long.MIN_VALUE && dataSource.getCurrentServerTime() - updateRequestTime < MC_UPDATE_FSS_WAIT_MILLIS)
			return false;

		if (!queues.consumeFirstSuitableReadyFss(null, fss -> fssStatusTable.trySetCommand(fss, FssStatus.READY, FssStatus.PENDING_UPDATE_ENCODED_PARTITION_SEQUENCES))) {
			if (!queues.wakeUpFirstSuitableFss(null, this::wakeUpForecastingForUpdatingEncodedPartitionSequences)) {
				waitingForAvailableFssEncodedPartitionSequencesMessageScheduler.runIfDue(() -> {
					log.info("dispatcher.info: Waiting for fss to become available for updating config encoded partition sequences");
				});
			}
			return false;
		}

		waitingForFinishingUpdatingEncodedPartitionSequencesMessageScheduler.runIfDue(() -> {
			log.info("dispatcher.info: Waiting for fss to finish updating the config encoded partition sequences");
		});
		// Touching the request time makes the next cycles wait MC_UPDATE_FSS_WAIT_MILLIS before
		// asking a shell again.
		configRevisionSetsTable.touchMcUpdateRequestTime(latestRevision);
		return false;
	}

	private boolean wakeUpForecastingForUpdatingEncodedPartitionSequences(final FssDescriptor fssDescriptor) throws SQLException
    {
        log.info("TaskRunDispatcher.Info: Pre wake up fss %s to update the encoded partition sequences", fssDescriptor);
        return fssStatusTable.tryWakeUp(fssDescriptor, 1);
    }

	private boolean preWakeUpForecastingShell(final FssDescriptor fssDescriptor) throws SQLException
	{
		log.info("TaskRunDispatcher.Info: Pre wake up fss %s because number of awake shells is less than the configured min awake count %s in the AI for group %s", fssDescriptor, fssDescriptor.getGroup().getMinAwakeCount(), fssDescriptor.getGroup().getName());
		return fssStatusTable.tryWakeUp(fssDescriptor, 1);
	}

    /**
     * Returns false without logging when the wake-up command could not be set.
     */
    private boolean wakeUpForecastingShell(final Task task, final FssDescriptor fss) throws SQLException
	{
		if (!fssStatusTable.tryWakeUp(fss, 1))
			return false;

		log.info("Wake up fss %s because no fss is available to run workflow %s", fss, task.getWorkflowId());
		// After a successful wake-up, the once-only messages in assignWorkToForecastingShells may
		// be logged again.
		skipLimitedByMaxSlotCountMessage = false;
		skipLimitedByMaxAwakeCountMessage = false;
		skipAllGroupsDownMessage = false;
		return true;
	}

	/**
	 * The checks run in order: sequences present, not blocked by another run of the same workflow,
	 * not yet assigned, not terminated, partition layout unchanged, and finally the sequence's own
	 * rule. A run whose layout no longer matches is terminated and marked for flush.
	 */
	private boolean isReadyForDispatch(final Map<String, BitSet> completedPartitions, final TaskRun run, final Task task, final Map<String,String> encodedPartitionSequences) throws ParseException {

		if (encodedPartitionSequences == null)
			return false;

        // Only a run of the same workflow that holds a shell and has a different base id blocks
        // this run. Partitions of the same base run never block each other.
        if (task.isWaitWhenAlreadyRunning() && CollectionUtils.isTrueForAny(pendingAndRunningTaskRunsPerWorkflow.get(task.getWorkflowId()),
			pending -> pending.getFssId() != null && !pending.getBaseTaskRunId().equals(run.getBaseTaskRunId())))
				return false;

		if (run.getFssId() != null)
			return false;

		if (run.getTaskRunStatus() == 'T')
			return false; // do not dispatch terminated runs

		final String encodedPartitionSequence = encodedPartitionSequences.get(task.getWorkflowId());
		if (encodedPartitionSequence == null) {
			// Without a sequence for the workflow, a single-partition run is always ready, and a
			// partitioned run is ready only while its partition count still equals the task's
			// ensembleParts.
			if (run.getPartitionCount() <= 1)
				return true;

			if (run.getPartitionCount() == task.getEnsembleParts())
				return true;

			log.error("Terminate run %s, Partition config of workflow %s changed", run.getTaskRunId(), task.getWorkflowId());
			run.setTaskRunStatus('T');
			run.markPendingFlush();
			return false;
		}

        final EncodedPartitionSequence sequence = new EncodedPartitionSequence(encodedPartitionSequence);
        if (run.getPartitionCount() != sequence.getPartitionCount()) {
			log.error("Terminate run %s, Partition config of workflow %s changed", run.getTaskRunId(), task.getWorkflowId());
			run.setTaskRunStatus('T');
			run.markPendingFlush();
			return false;
		}

        // The bit set holds the partitions of this base run that are no longer pending or running.
        // It is absent for a run whose partition is -1, because
        // calculateCompletedPartitionsBitSets skips those.
        return sequence.canRun(run.getPartition(), completedPartitions.get(run.getBaseTaskRunId()));
	}

	/**
	 * The shell's command is moved from READY to PENDING_RUN before the run is changed. If that
	 * fails, the run stays unassigned and the queue goes on to the next shell.
	 */
	private boolean tryAssignFss(final TaskRun taskRun, final FssDescriptor selected, final String workflowId) throws Exception {
		if (!fssStatusTable.trySetCommand(selected, FssStatus.READY, FssStatus.PENDING_RUN))
			return false;

		log.info("Dispatch run %s with workflow %s to forecasting shell %s", taskRun.getTaskRunId(), workflowId, selected);
		// The id is stored as a decimal string, and getStatus parses it back with tryParseLong.
		taskRun.setFssId(Long.toString(selected.getId()));
		taskRun.setTaskDispatchTime(dataSource.getCurrentServerTime());
		taskRun.markPendingFlush();
		return true;
	}

	private void createNewTaskRuns(final Task task, final Map<String,String> encodedPartitionSequences) throws Exception {
		// Tagged one-off tasks never get a run here.
		if (task.isOneOffTask() && TextUtils.trimToNull(task.getTaskTag()) != null)
			return; // skip tagged one off tasks

		final boolean mcWorkFlow = McWorkflowDefs.isMCWorkFlow(task.getWorkflowId());
		if (!mcWorkFlow && encodedPartitionSequences == null)
			return;

		final List<TaskRun> taskRuns = pendingAndRunningTaskRunsPerWorkflow.get(task.getWorkflowId());
		// These two flags record whether a run of this same task is already assigned a shell, or
		// is still queued without one.
		final boolean runningLegacyTaskTag = taskRuns != null && CollectionUtils.isTrueForAny(taskRuns, taskRun -> task.getTaskId().equals(taskRun.getTaskId()) && taskRun.getFssId() != null);
		final boolean runningTaskTag = taskRuns != null && CollectionUtils.isTrueForAny(taskRuns, taskRun -> task.getTaskId().equals(taskRun.getTaskId()) && taskRun.getFssId() == null);

		// A new run is skipped only when a run of this task is queued without a shell and no run
		// of it holds a shell. Example: one queued unassigned run gives a skip, while a queued run
		// plus a running run gives a new run.
		if (runningTaskTag && !runningLegacyTaskTag) {
			log.info("Silently skip task %s for scheduled dispatch time because it is still in the queue", task.getWorkflowId());
			return;
		}

		if (task.isCancelPendingOnDispatch()) {
			cancelPendingWorkflow(task.getWorkflowId());
		}

		// One base id is shared by all partitions of the new run.
		final String baseTaskRunId = Sequences.getNewTaskRunId(mc.getId(), dataSource);
		final int partitionCount = getPartitionCount(task, encodedPartitionSequences, mcWorkFlow);

		if (task.isOneOffTask())
			log.info("New manual task run %s for workflow %s added to the queue", baseTaskRunId, task.getWorkflowId());

		for (int partitionCountId = 1; partitionCountId <= partitionCount; ++partitionCountId) {


			final TaskRun taskRun = new TaskRun();

			// With more than one partition, each run id is the base id decorated with the
			// partition index and count; a single-partition run uses the base id as is.
			final String fullTaskRunId = partitionCount > 1 ? TaskRunIdDecorationUtils.decorate(baseTaskRunId, partitionCountId, partitionCount) : baseTaskRunId;

			taskRun.setTaskId(task.getTaskId());
			taskRun.setTaskRunId(fullTaskRunId);
			taskRun.setMcId(mc.getId());
			final long taskRepeatTime = task.calculateNextDueTime(taskRunDispatcherTime);

			taskRun.setScheduledDispatchTime(taskRepeatTime);
			taskRun.setTaskRunStatus('P');
			taskRun.setPriority(task.getTaskPriority());

			if (mcWorkFlow) {
				// This id makes MC workflow runs look assigned, so dispatch, the lost-shell checks
				// and handleOverDueTime all pass over them.
				taskRun.setFssId("*synch");
			}

			final long expiryPeriod = getExpiryPeriod(task);
			// The expiry time is based on the local clock, while the dispatch times come from the
			// server time.
			taskRun.setExpiryTime(System.currentTimeMillis() + expiryPeriod);

			// The task is registered so that later steps in this cycle can look it up by the run's
			// task id.
			pendingAndRunningTasks.put(task.getTaskId(), task);
			pendingAndRunningTaskRuns.add(taskRun);
			pendingAndRunningTaskRunsPerWorkflow.computeIfAbsent(task.getWorkflowId(), k -> new ArrayList<>()).add(taskRun);
			taskRun.markPendingFlush();
		}
	}

	/**
	 * MC workflows always use one partition, then the workflow's encoded sequence decides, and
	 * otherwise ensembleParts is used with a minimum of 1. Example: ensembleParts 0 gives 1
	 * partition.
	 */
	private static int getPartitionCount(final Task task, final Map<String,String> encodedPartitionSequences, final boolean mcWorkFlow) throws ParseException {
		if (mcWorkFlow)
			return 1;

		assert encodedPartitionSequences != null;

		final String encodedPartitionSequence = encodedPartitionSequences.get(task.getWorkflowId());
		if (encodedPartitionSequence != null) {
			final EncodedPartitionSequence sequence = new EncodedPartitionSequence(encodedPartitionSequence);
			return sequence.getPartitionCount();
		}

		return Math.max(1, task.getEnsembleParts());
	}

	/**
	 * Terminates every run of the workflow whose base run has no partition holding a shell.
	 * Example: base A with partition 1 assigned and partition 2 unassigned is kept whole, while
	 * base B with all partitions unassigned is terminated entirely. Runs marked "*synch" count as
	 * assigned.
	 */
	private void cancelPendingWorkflow(final String workflowId) {
		final List<TaskRun> taskRuns = pendingAndRunningTaskRunsPerWorkflow.get(workflowId);
		if (taskRuns == null)
			return;

		final HashSet<String> startedBaseTaskRunIds = new HashSet<>();
		CollectionUtils.forEachWhere(taskRuns, taskRun -> taskRun.getFssId() != null,
				taskRun -> startedBaseTaskRunIds.add(taskRun.getBaseTaskRunId()));

		CollectionUtils.forEachWhere(taskRuns, taskRun -> !startedBaseTaskRunIds.contains(taskRun.getBaseTaskRunId()),
				taskRun -> {
					taskRun.setTaskRunStatus('T');
					taskRun.markPendingFlush();
				});
	}

	/**
	 * Falls back to 864000000 ms, which is 10 days, when there are no task properties, no run
	 * expiry time, or the time span cannot be converted; a conversion error is logged.
	 */
	public static long getExpiryPeriod(final Task task) {
		final TaskPropertiesComplexType taskProperties = task.getTaskProperties();
		if ( taskProperties == null )
			return 864000000L; // 10 days

		final CalendarTimeSpanComplexType runExpiryTime = taskProperties.getRunExpiryTime();
		if ( runExpiryTime == null )
			return 864000000L;

		try {
			final TimeSpan timeSpan = CastorUtils.createTimeSpanObjectFromCastor(runExpiryTime, ConfigFile.NONE);
			return timeSpan.getMillis();
		}
		catch (Exception e) {
			log.error(e);
			return 864000000L;
		}
	}

	/**
	 * A running run whose shell is not reported RUNNING is terminated in the database, with the
	 * shell's status text as the reason. Each termination reads the task from the database again
	 * through tasksTable.getTask.
	 */
	private void markRunningAssignedToNoLongerRunningFssAsTerminated() throws Exception {
        final FssGroups fssGroups = fssGroupsTable.getFssGroups(mc);
        final FssDescriptors fssDescriptors = forecastingShellsTable.read(fssGroups);
		final Map<FssDescriptor,FssStatus> status = fssStatusTable.getAll(fssDescriptors, STALE_CONFIG_THRESHOLD, true);
		CollectionUtils.forEachWhere(pendingAndRunningTaskRuns, taskRun -> isFssLostForRunningTaskRun(fssDescriptors, status, taskRun),
			taskRun -> taskRunsTable.markTaskRunTerminated(taskRun, tasksTable.getTask(taskRun.getTaskId()), 'R',
				getStatus(fssDescriptors, status, taskRun.getFssId()).toString()));
	}

	private static boolean isFssLostForRunningTaskRun(final FssDescriptors descriptors, final Map<FssDescriptor, FssStatus> status, final TaskRun taskRun) {
		if (taskRun.getTaskRunStatus() != 'R')
			return false;

		// A run with status 'R' is expected to already hold a shell id.
		assert taskRun.getFssId() != null;

		if (TextUtils.equals(taskRun.getFssId(),"*synch"))
			return false;

		// An unknown or unparseable shell id resolves to NO_HEARTBEAT, so the run counts as lost.
		return getStatus(descriptors, status, taskRun.getFssId()) != FssStatus.RUNNING;
	}

	private void markUnassignedTerminateRequestedAsTerminated() throws Exception {
		// Only pending runs without a shell are handled here; an assigned run with a terminate
		// request is left alone by this step.
		final Predicate<TaskRun> condition = t -> t.isTerminateRequested() && t.getFssId() == null && t.getTaskRunStatus() == 'P';
		CollectionUtils.forEachWhere(pendingAndRunningTaskRuns, condition, taskRun -> {
			taskRunsTable.markTaskRunTerminated(taskRun, tasksTable.getTask(taskRun.getTaskId()), 'P', "terminate requested");
		});
	}

	private void unassignTaskRunsFromNoLongerPendingForecastingShells() throws Exception {
        final FssGroups fssGroups = fssGroupsTable.getFssGroups(mc);
        final FssDescriptors fssDescriptors = forecastingShellsTable.read(fssGroups);
		// Uses the heartbeat-aware statuses. The same map also drives the status-change logging
		// below.
		final Map<FssDescriptor,FssStatus> status = fssStatusTable.getAllWithHeartbeat(fssDescriptors, fssHeartbeats);
		CollectionUtils.forEachWhere(pendingAndRunningTaskRuns, taskRun -> isFssLostForPendingTaskRun(fssDescriptors, status, taskRun),
			taskRun -> taskRunsTable.unassignTaskRunFromNoLongerPendingForecastingShell(taskRun, getStatus(fssDescriptors, status, taskRun.getFssId())));
		checkAndLogFssStatusChanges(fssDescriptors, status);
	}

	private static boolean isFssLostForPendingTaskRun(final FssDescriptors descriptors, final Map<FssDescriptor, FssStatus> status, final TaskRun taskRun) {
		if (taskRun.getTaskRunStatus() != 'P')
			return false;

		if (taskRun.getFssId() == null)
			return false;

		if (TextUtils.equals(taskRun.getFssId(),"*synch"))
			return false;

		// A pending run already handed to a shell is unassigned once that shell is neither running
		// nor preparing to run, so it can be dispatched again.
		return !getStatus(descriptors, status, taskRun.getFssId()).isRunningOrPreparingToRun();
	}

	/**
	 * Compares each known shell's status with the previous cycle's and logs lost and found events,
	 * treating a shell missing from either map as NO_HEARTBEAT. The first call only stores a
	 * baseline, and the current map always becomes the next baseline.
	 */
	private void checkAndLogFssStatusChanges(final FssDescriptors fssDescriptors, final Map<FssDescriptor,FssStatus> status) throws Exception {
		if (lastStatusMap == null) {
			lastStatusMap = status;
			return;
		}

		fssDescriptors.forEach( fssDescriptor -> {

			final FssStatus newStatus = status.getOrDefault(fssDescriptor, FssStatus.NO_HEARTBEAT);
			final FssStatus oldStatus = lastStatusMap.getOrDefault(fssDescriptor, FssStatus.NO_HEARTBEAT);
			if (newStatus == oldStatus)
				return;

			//Log an error the first time a NO_HEARTBEAT status is observed for the forecasting shell
            if (newStatus == FssStatus.NO_HEARTBEAT) {
                // The status is read again without the heartbeat check to tell a replaced shell
                // id, an acknowledged shutdown and an unexplained loss apart.
                final FssStatus heartbeatStatus = fssStatusTable.getStatusSkipHeartbeatCheck(fssDescriptor);
                if (heartbeatStatus == FssStatus.FSS_ID_REPLACED) {
                    log.error(getTruncatedEventCode("SYSLOG.FSSLost", fssDescriptor) + ":  FSS id replaced: " + fssDescriptor.getId());
                } else if (heartbeatStatus.isDownAcknowledged()) {
                     /* acknowledged */
                    log.error(getTruncatedEventCode("SYSLOG.FSSLost", fssDescriptor) + ":  FSS is brought down : " + fssDescriptor.getId() + " due \"" + heartbeatStatus + "\"");
				} else {
                    log.error(getTruncatedEventCode("SYSLOG.FSSLost", fssDescriptor) + ": Failed to monitor FSS: " + fssDescriptor.getId());
                }
            }

            if (oldStatus.isDown()) {
                // A shell already present in the previous map is reported as reconnected; one that
                // was only defaulted to NO_HEARTBEAT is reported as a new id.
                if (lastStatusMap.containsKey(fssDescriptor))
					log.info(getTruncatedEventCode("SYSLOG.FSSFound", fssDescriptor) + ": Re-established connection with FSS: " + fssDescriptor.getId());
                else
					log.info(getTruncatedEventCode("SYSLOG.FSSFound", fssDescriptor) + ": Established connection with new FSS id: " + fssDescriptor.getId());
            }
		});

		lastStatusMap = status;
	}

	/**
	 * The code joins the event name, MC id and shell id and is cut to at most 64 characters.
	 */
	private String getTruncatedEventCode(final String eventCode, final FssDescriptor fss) {
		String result = eventCode + "." + mc.getId() + "." + fss.getId();
		if (result.length() > 64)
			result = TextUtils.left(result, 64);
		return result;
	}

	/**
	 * A null id, an id that does not parse (giving -1), and an id with no descriptor all resolve
	 * to NO_HEARTBEAT, as does a descriptor with no status.
	 */
	private static FssStatus getStatus(final FssDescriptors descriptors, final Map<FssDescriptor, FssStatus> status, final String fssId) {
		if (fssId == null)
			return FssStatus.NO_HEARTBEAT;

		final FssDescriptor fssDescriptor = descriptors.getById(TextUtils.tryParseLong(fssId, -1L));
		if (fssDescriptor == null)
			return FssStatus.NO_HEARTBEAT;

		return status.getOrDefault(fssDescriptor, FssStatus.NO_HEARTBEAT);
	}

	/**
	 * Returns true when the task gets no run this cycle: when it has no due time or is not yet
	 * due. It also marks the task dead ('D') when it has no due time, is past its repeat-until
	 * time, or is a one-off that is due, unless it is a triggered one-off.
	 */
	private boolean skipAllTogetherAndMarkTaskDeadWhenNeeded(final Task task, final long dueTime) {
        boolean skipThisTime = dueTime == Long.MIN_VALUE || taskRunDispatcherTime < dueTime;
        // && binds tighter than ||, so the one-off part only applies once the one-off task is due.
        if(dueTime == Long.MIN_VALUE || taskRunDispatcherTime >= task.getTaskRepeatUntilTime() || task.isOneOffTask() && taskRunDispatcherTime >= dueTime) { // if endtime has exceeded
            if(!task.isTriggeredOneOffTask()) {
				task.setTaskStatus('D');
				deadTasks.add(task);
			}
            if(skipThisTime || task.isOneOffTask() || task.getTaskRepeatUntilTime() == Long.MAX_VALUE)
                return skipThisTime;

            if(task.getTaskRepeatTimeMillis() != 0) {
                log.warn("TM.SkipTask Skipping task exceeding the end time " + DateUtils.toString(task.getTaskRepeatUntilTime())
                        + " at "+ DateUtils.toString(taskRunDispatcherTime)  + "  and interval" + DateUtils.formatTimeSpanMillis(task.getTaskRepeatTimeMillis()));
                // A repeating task past its end time still runs while it is within one interval
                // minus 1 s after the end. Example: end 12:00 with a 10-minute interval runs at
                // 12:05, but is skipped from 12:10 onward.
                skipThisTime = taskRunDispatcherTime > task.getTaskRepeatUntilTime() + task.getTaskRepeatTimeMillis() - 1000L;
            }
        }
        return skipThisTime;
    }

	/**
	 * Sorted pending tasks are checked for due time and failover policy, and then the
	 * run-on-failover tasks are checked as well. Non-MC workflows are only considered while the
	 * sequences are present.
	 */
	private void readAndUpdatePendingTasks(final Map<String,String> encodedPartitionSequences) throws Exception {
		final String mcId = mc.getId();
		final Task[] pendingTasks = tasksTable.getPendingTasks(mcId);
		Arrays.sort(pendingTasks);

		for (final Task task : pendingTasks) {
			if (McWorkflowDefs.isMCWorkFlow(task.getWorkflowId()) || encodedPartitionSequences != null) {
				final long dueTime = task.calculateNextDueTime(taskRunDispatcherTime);
				if (skipAllTogetherAndMarkTaskDeadWhenNeeded(task, dueTime))
					continue;

				if (task.canRunWithinFailoverPolicy(mcId, failoverStatusProvider.getMcFailoverStatus(task.getOwnerMcId())))
					dueTasks.add(task);
			}
		}

		final Task[] failoverTasks = tasksTable.getPendingRunOnFailoverTasks(mcId);
		Arrays.sort(failoverTasks);
		FailoverPriority[] failoverPriorities = null;
		for (final Task task : failoverTasks) {
			if (McWorkflowDefs.isMCWorkFlow(task.getWorkflowId()) || encodedPartitionSequences != null) {
				if (task.canRunWithinFailoverPolicy(mcId, failoverStatusProvider.getMcFailoverStatus(task.getOwnerMcId()))) {
					// The visible failover priorities are read once, and only when the first
					// failover task passes its policy check.
					if (failoverPriorities == null)
						failoverPriorities = failoverPrioritiesTable.getVisible();

					final FailoverPriority sendFailoverTasksTo = failoverStatusProvider.getNextAvailablePriority(failoverPriorities);
					// A failover task is left to another MC when the next available priority names
					// that MC; with no available priority it runs here.
					if (sendFailoverTasksTo != null && !TextUtils.equals(sendFailoverTasksTo.getMcId(), mcId))
						continue;

					final long dueTime = task.calculateNextDueTime(taskRunDispatcherTime);
					if (skipAllTogetherAndMarkTaskDeadWhenNeeded(task, dueTime))
						continue;

					dueTasks.add(task);
				}
			}
		}

		// Both the due tasks and the tasks marked dead have their status written.
		tasksTable.setTaskStatus(Task.clasz.newArrayFrom(dueTasks));
		tasksTable.setTaskStatus(Task.clasz.newArrayFrom(deadTasks));
	}

	/**
	 * For each base run id, it holds the partitions 1..count that are no longer pending or
	 * running. Example: a base run with 3 partitions and runs for partitions 2 and 3 still listed
	 * gives {1}.
	 */
	private Map<String, BitSet> calculateCompletedPartitionsBitSets() {
		final Map<String, BitSet> completedMap = new HashMap<>();
		for (final TaskRun taskRun : pendingAndRunningTaskRuns) {
			final Task task = pendingAndRunningTasks.get(taskRun.getTaskId());
			assert task != null;
			if (taskRun.getPartition() == -1)
				continue;

			final BitSet bits = completedMap.computeIfAbsent(taskRun.getBaseTaskRunId(), k -> createBitSet(taskRun.getPartitionCount()));
			bits.clear(taskRun.getPartition());
		}
		return completedMap;
	}

	private static BitSet createBitSet(final int ensembleParts) {
		// Bits 1..ensembleParts are set and bit 0 is unused, matching partition numbers that start
		// at 1.
		final BitSet set = new BitSet(ensembleParts + 1);
		set.set(1, ensembleParts + 1);
		return set;
	}

	private void handleOverDueTime() throws SQLException {
		CollectionUtils.forEach(pendingAndRunningTaskRuns, this::handleOverDueTime);
	}

	private void handleOverDueTime(final TaskRun taskRun) throws SQLException {
		final Task task = pendingAndRunningTasks.get(taskRun.getTaskId());
		// A run that holds a shell, or that belongs to a base run with a partition already taken
		// or finished, is never terminated as overdue.
		if (isFssAssignedToAnyPartition(task, taskRun))
			return;

		final long dueTime = taskRun.getScheduledDispatchTime();
		final long currentTime = dataSource.getCurrentServerTime();
		// Example: with maxLateTimeMillis 3600000, a run due at 10:00 that is still unassigned at
		// 11:00 is terminated, and the delay is logged as 3600 s.
		if (currentTime - dueTime < maxLateTimeMillis)
			return;

		taskRun.setTaskRunStatus('T');
		taskRun.markPendingFlush();

		final long delay = (currentTime - taskRun.getScheduledDispatchTime()) / 1000L;
        final String workflowId = task.getWorkflowId();
		final String waitIfRunning = task.isWaitWhenAlreadyRunning() ? " or blocked by other run of the same workflow" : "";

		log.error("Could not launch %s (TaskId: %s; WorkflowId: %s): TaskRun missed as no suitable FSS became available %s! (due time: %s overdue by %d s)",
				taskRun.getTaskRunId(), taskRun.getTaskId(),
				workflowId, waitIfRunning, DateUtils.toString(dueTime),
				delay
		);
	}

	private boolean isFssAssignedToAnyPartition(final Task task, final TaskRun taskRun) {
		if (taskRun.getFssId() != null)
			return true;

		if (taskRun.getPartitionCount() <= 1)
			return false;

		// For a partitioned run, it returns true when fewer unassigned runs of its base id are
		// listed than it has partitions. Example: with count 3, partitions 2 and 3 unassigned and
		// partition 1 finished, 2 differs from 3, so it returns true.
		return CollectionUtils.count(pendingAndRunningTaskRunsPerWorkflow.get(task.getWorkflowId()),
			t -> TextUtils.equals(t.getBaseTaskRunId(), taskRun.getBaseTaskRunId()) && t.getFssId() == null) != taskRun.getPartitionCount();
	}

	@Override public boolean isClosed() { return closed; }
	@Override
	public void close() {
		// Repeated calls do nothing after the first one.
		if (closed)
			return;
		closed = true;
        // From another thread it stops the dispatcher thread with a 10 s timeout; when called from
        // the dispatcher thread itself, it skips stopping and only closes the data source.
        if(thread != Thread.currentThread())
           ThreadUtils.stop(Timeout.start(10000L), thread);
		dataSource.close();
	}
}
