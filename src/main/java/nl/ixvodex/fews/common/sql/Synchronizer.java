/*
 * Runs one background thread that keeps copying rows changed in a source database to the
 * destination behind an UpsertExecutor, with one ChangeDetector and one Channel per filter of the
 * SynchProfile. Each loop pass waits while maintenance mode, a switch-off or a stale remote
 * rolling barrel block synchronization, checks that both databases share the same global row id
 * regeneration time, initializes once, and then validates, synchronizes all channels, or works
 * through queued task runs. Other threads wake the loop through queueTaskRun and startValidation,
 * which release a semaphore the loop otherwise waits on for up to three seconds. Channels copy
 * rows on a shared four-thread executor and report progress through the listener lists; dispose
 * stops the thread and executor and then saves channel statistics.
 */
package nl.ixvodex.fews.common.sql;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsTable;
import nl.ixvodex.fews.common.tables.RollingBarrelTimesTable;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.SQLForeignKeyConstraintViolationException;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExtendedThreadGroup;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.Scheduler;
import nl.ixvodex.util.Timeout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static java.lang.Thread.currentThread;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.getMcId;
import static nl.ixvodex.util.CollectionUtils.pollAll;
import static nl.ixvodex.util.ObjectArrayUtils.anyMatch;
import static nl.ixvodex.util.ObjectArrayUtils.forEach;
import static nl.ixvodex.util.ObjectArrayUtils.forEachReverse;
import static nl.ixvodex.util.ObjectArrayUtils.forEachReverseWhere;
import static nl.ixvodex.util.ObjectArrayUtils.forEachWhere;
import static nl.ixvodex.util.ThreadUtils.newExecutorThreadFactory;
import static nl.ixvodex.util.ThreadUtils.newThread;
import static nl.ixvodex.util.ThreadUtils.runWithinTime;
import static nl.ixvodex.util.ThreadUtils.sleep;
import static nl.ixvodex.util.ThreadUtils.stop;
import static nl.ixvodex.util.ThreadUtils.tryAcquire;
import static nl.ixvodex.util.TimeSpan.formatTimeSpanLazy;

public final class Synchronizer implements Disposable {
    private static final Logger log = LogManager.getLogger();
    /**
     * Shared by all instances; it holds both the detection thread and the executor's worker
     * threads.
     */
    private static final ExtendedThreadGroup THREAD_GROUP = new ExtendedThreadGroup("_synchronizer");

    private final ExtendedDataSource srcDataSource;
    private final SynchProfile profile;
    private final UpsertExecutor upsertExecutor;
    /**
     * Shared with the caller and with every Channel; readUnprocessedDeletedRows adds to it only
     * while synchronized on the set.
     */
    private final RowIdSet deletedRows;
    /**
     * Detectors and channels are looked up by filter.getIndex(), the same index used for
     * dstRowIdsWithModifications and wasChannelPending.
     */
    private final ChangeDetector[] changeDetectors;
    private final Channel[] channels;
    /**
     * Keeps the run order, while pendingTaskRuns removes duplicates: an id stays in the set until
     * its synchronization succeeds, so retries keep isPending true.
     */
    private final Queue<TaskRunId> taskRunQueue = new ConcurrentLinkedDeque<>();
    private final Set<TaskRunId> pendingTaskRuns = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Four fixed threads with an unbounded queue, shared by all channels, so extra copy tasks wait
     * in the queue rather than being rejected for capacity.
     */
    private final ExecutorService executorService =
            new ThreadPoolExecutor(4, 4, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<>(),
                    newExecutorThreadFactory(THREAD_GROUP, 4, "_synchronization_"));
    private final Thread thread;

    private volatile boolean started = false;
    private boolean initialized = false;
    private String srcMcId = null;
    private volatile boolean disposed = false;
    /**
     * Volatile because isSynchronizing and isRollingBarrelSuspendRequired read it from other
     * threads; only the detection thread writes it.
     */
    private volatile boolean synchronizing = false;
    /**
     * Starts with no permits; every release ends one wait early, and permits released while the
     * loop is busy let later waits return at once.
     */
    private final Semaphore sleepSemaphore = new Semaphore(0);
    private final ListenersFactory listenersFactory = new ListenersFactory();
    private final Listeners<Channel> channelStartedListeners = listenersFactory.get();
    private final Listeners<Channel> channelFinishedListeners = listenersFactory.get();
    private final Listeners<Channel> chunkFinishedListener = listenersFactory.get();
    private final Listeners<Synchronizer> synchFinishedListener = listenersFactory.get();
    private final Listeners<TaskRunId> taskRunFinishedListener = listenersFactory.get();
    /**
     * Stays Long.MIN_VALUE until a pass finishes with no channel left pending.
     */
    private long lastSuccessfulSynchronizationStartTime = Long.MIN_VALUE;
    private volatile boolean searchingForMissedRows = false;
    private final RowIdsWithModifications srcRowIdsWithModifications = new RowIdsWithModifications();
    private final RowIdsWithModifications[] dstRowIdsWithModifications;
    private volatile boolean onlySynchronizeConfiguration = false;
    private boolean onlySynchronizeStatus = false;
    private volatile boolean initialSynchFinished = false;
    /**
     * Per filter index, whether the channel was still pending after its previous copy round; read
     * in copyPendingRows.
     */
    private final boolean[] wasChannelPending;
    /**
     * Both flags are reset at the start of each copy round and accumulate over the channels in
     * profile order.
     */
    private boolean anyPreviousChannelPending = false;
    private boolean anyPreviousConfigChannelPending = false;
    /**
     * Holds the latest unconsumed validation request; run takes it with getAndSet(null), so a
     * second request before that replaces the first.
     */
    private final AtomicReference<TaskRunId[]> startValidation = new AtomicReference<>(null);
    /**
     * Cached so the remote rolling barrel table is read again only once the cached start time is
     * older than a day.
     */
    private long remoteRollingBarrelLastStartTime = Long.MIN_VALUE;
    /**
     * Started at construction, not at start(), so both the initial synch duration and the
     * first-minute rule in isRollingBarrelSuspendRequired count from construction.
     */
    private ElapsedTime elapsedTime = ElapsedTime.start();
    /**
     * Summed over every waitUntilSynchAllowed call and subtracted from the logged initial synch
     * duration.
     */
    private long suspendOrWaitDurationMillis = 0L;


    public Synchronizer(ExtendedDataSource srcDataSource,
                        SynchProfile profile,
                        UpsertExecutor upsertExecutor,
                        RowIdSet deletedRows) {
        // Created here but only started in start(); it runs the run loop.
        thread = newThread(THREAD_GROUP, this::run, "_detect_changes_and_updates_" + srcDataSource);
        this.srcDataSource = srcDataSource;
        this.upsertExecutor = upsertExecutor;
        this.profile = profile;
        this.deletedRows = deletedRows;
        // Must be filled before changeDetectors and channels, because createChangeDetector and
        // createChannel index into it.
        dstRowIdsWithModifications = RowIdsWithModifications.clasz.newArrayFromMapped(
                profile, filter -> new RowIdsWithModifications());
        changeDetectors = ChangeDetector.clasz.newArrayFromMapped(profile, this::createChangeDetector);
        channels = Channel.clasz.newArrayFromMapped(profile, this::createChannel);
        wasChannelPending = new boolean[profile.size()];
    }

    @Deprecated
    public Thread getThread() {
        return thread;
    }

    /**
     * Volatile so the detection thread sees it on its next detection or copy; while true only
     * config channels detect changes and the initial synch is never marked finished.
     */
    public void setOnlySynchronizeConfiguration(boolean onlySynchronizeConfiguration) {
        this.onlySynchronizeConfiguration = onlySynchronizeConfiguration;
    }

    private ChangeDetector createChangeDetector(ChannelFilter filter) {
        // All detectors share the one source tracker, but each gets the destination tracker of its
        // own filter, the same one its Channel gets.
        return new ChangeDetector(srcDataSource, upsertExecutor.getDstDataSource(), filter,
                srcRowIdsWithModifications, dstRowIdsWithModifications[filter.getIndex()], false);
    }

    private Channel createChannel(ChannelFilter filter) {
        // Every channel shares the executor and the three channel listener lists, so listeners
        // added later still receive events from every channel.
        return new Channel(srcDataSource, upsertExecutor, deletedRows, executorService,
                false, filter, dstRowIdsWithModifications[filter.getIndex()],
                channelStartedListeners, channelFinishedListeners, chunkFinishedListener);
    }

    public void start() {
        // Calling start twice makes Thread.start throw IllegalThreadStateException.
        started = true;
        thread.start();
    }

    public boolean isStarted() {
        return started;
    }

    public void queueTaskRun(TaskRunId taskRunId) {
        // An id already pending is ignored, so repeated requests neither queue it twice nor
        // release extra permits.
        if (!pendingTaskRuns.add(taskRunId))
            return;
        taskRunQueue.add(taskRunId);
        sleepSemaphore.release();
    }

    public void startValidation(TaskRunId[] taskRunIds) {
        // Validation runs in place of synchronization on the next loop pass.
        startValidation.set(taskRunIds);
        sleepSemaphore.release();
    }

    public boolean isPending(TaskRunId taskRunId) {
        return pendingTaskRuns.contains(taskRunId);
    }

    private void waitUntilSynchAllowed() throws Exception {
        // The waits run in this order, and their time is added to suspendOrWaitDurationMillis even
        // when one of them throws.
        ElapsedTime elapsedTime = ElapsedTime.start();
        try {
            FewsSqlUtils.waitWhileMaintenanceMode(srcDataSource, upsertExecutor.getDstDataSource());
            FewsSqlUtils.waitWhileSwitchedOff(srcDataSource, upsertExecutor.getDstDataSource());
            waitUntilTheRemoteRollingBarrelHasCompletedOnceInTheLastDay();
        } finally {
            suspendOrWaitDurationMillis += elapsedTime.toMillis();
        }
    }

    private void run() {
        try {
            while (!currentThread().isInterrupted()) {
                try {
                    waitUntilSynchAllowed();
                    // Recomputed every pass; when true, detectChanges skips every channel that is
                    // not a status channel.
                    onlySynchronizeStatus = FewsSqlUtils.detectAndLogForecastDataSynchronizationSuspended(srcDataSource, upsertExecutor.getDstDataSource());
                    // A mismatch throws an Error that reaches the Throwable catch below; its
                    // message does not start with "Fatal", so the loop stops.
                    validateGlobalRowIdRegeneration();
                    // Does work only on the first pass or after maintenance mode or a switch-off
                    // cleared initialized.
                    init();

                    // A validation request takes priority over queued task runs, which wait for
                    // the next pass.
                    TaskRunId[] taskRunIds = startValidation.getAndSet(null);
                    if (taskRunIds != null)
                        validate(taskRunIds);
                    else if (taskRunQueue.isEmpty())
                        synchronizeAll(null);
                    else
                        pollAll(taskRunQueue, taskRunId -> {
                            // Each queued run is synchronized once per decorated id, followed by
                            // regular passes until no forecast-triggered channel is pending, so
                            // its forecast data has been copied before the run counts as finished.
                            boolean synchronized_ = false;
                            try {
                                taskRunId.forEachDecorated(decoratedTaskRunId -> {
                                    synchronizeAll(decoratedTaskRunId);
                                    while (anyMatch(channels, c -> c.getFilter().isForecastTriggered() && c.isPending()))
                                        synchronizeAll(null);
                                });
                                synchronized_ = true;
                                pendingTaskRuns.remove(taskRunId);
                                taskRunFinishedListener.fire(taskRunId);
                            } finally {
                                // On any failure the id goes back to the tail of the queue while
                                // staying in pendingTaskRuns, so a later pass retries it and
                                // queueTaskRun still treats it as a duplicate.
                                if (!synchronized_)
                                    taskRunQueue.add(taskRunId);
                            }
                        });

                    // While work remains the loop goes straight to the next pass; otherwise it
                    // waits up to 3000 ms or until a release.
                    if (!synchronizing)
                        tryAcquire(sleepSemaphore, Timeout.start(3000L));

                    forEach(channels, c -> c.getStatistics().saveWhenNeeded());
                } catch (MaintenanceModeDetected | SynchSwitchedOff e) {
                    // Clearing initialized makes init re-read the source id and the deleted rows
                    // and initialize the channels again once synchronization is allowed.
                    initialized = false;
                    synchronizing = false;
                    // Try again after rolling barrel and maintenance mode may have been finished
                } catch (SQLForeignKeyConstraintViolationException e) {
                    log.warn("Foreign key error. Search for missed rows\n" + e.getMessage());
                    // A foreign key violation usually means a referenced row has not been copied
                    // yet; the retry happens on the next pass without sleeping.
                    resetParentTablesLastDetectTimes();
                } catch (Exception e) {
                    // Other exceptions keep initialized as it is and retry the whole pass after a
                    // minute.
                    log.error(e);
                    synchronizing = false;
                    sleep(60000L); // We just try again after sleeping for a minute
                } catch (Interruption e) {
                    synchronizing = false;
                    break;
                } catch (ThreadDeath e) {
                    synchronizing = false;
                    throw e;
                } catch (Throwable e) {
                    synchronizing = false;
                    log.error(e);
                    // Only errors with a message starting with "Fatal" are retried, all others stop the synchronisation
                    if (e.getMessage() != null && e.getMessage().startsWith("Fatal"))
                        sleep(60000L); // We just try again after sleeping for a minute
                    else {
                        log.error("SYSLOG.SynchError: Stopping synchronisation from %s due to %s", srcMcId, e.getMessage());
                        break;
                    }
                }
            }
        } finally {
            // Ensures isSynchronizing reports false however the thread ends.
            synchronizing = false;
            log.info("Stopped synchronisation from %s", srcMcId);
        }
    }

    private void validate(TaskRunId[] taskRunIds) {
        // Reads the deleted rows first; forecast-triggered detectors are validated once per
        // decorated id of each requested task run, all others once. Exceptions are only logged, so
        // a failed request is not repeated.
        try {
            log.info("Start validation synchronization channels");
            readUnprocessedDeletedRows();
            forEach(changeDetectors, validator -> {
                if (validator.getFilter().isForecastTriggered()) {
                    for (TaskRunId taskRunId : taskRunIds)
                        taskRunId.forEachDecorated(decoratedTaskRunId -> {
                            validator.setDecoratedTaskRunId(decoratedTaskRunId);
                            validator.validate(upsertExecutor.getDeletedRows());
                        });
                } else
                    validator.validate(upsertExecutor.getDeletedRows());
            });
            log.info("End validation synchronization channels");
        } catch (Exception e) {
            log.error(e);
        }
    }

    private void resetParentTablesLastDetectTimes() {
        // Enabled non-interruptible channels restart detection from scratch and drop their pending
        // rows; interruptible channels keep their pending rows but are also marked as searching.
        // synchFinished clears the flag once no channel is still searching.
        forEachWhere(channels, channel -> channel.getFilter().isEnabled(),
                channel -> {
                    if (!channel.getFilter().isInterruptible()) {
                        changeDetectors[channel.getFilter().getIndex()].resetLastDetectTime();
                        channel.clearPending(); // Pending rows are discarded so they are detected again from scratch
                    }
                    channel.markSearchingForMissedRows();
                });
        searchingForMissedRows = true;
    }

    private void validateGlobalRowIdRegeneration() throws SQLException {
        long srcTime = FewsSqlUtils.getGlobalRowIdRegenerationTime(srcDataSource);
        long dstTime = FewsSqlUtils.getGlobalRowIdRegenerationTime(upsertExecutor.getDstDataSource());
        if (srcTime != dstTime) {
            // The two ensure calls run before the Error is thrown, so their outcome comes first
            // when the times differ.
            FewsSqlUtils.ensureNoMaintenanceMode(srcDataSource);
            FewsSqlUtils.ensureSynchSwitchedOn(srcDataSource, upsertExecutor.getDstDataSource());
            throw new Error("Synchronization stopped due global row id regeneration time mismatch between both databases"
                    + ", src=" + srcDataSource + ": " + DateUtils.toString(srcTime) + " millis: " + DateUtils.getMillisPart(srcTime)
                    + ", dst=" + upsertExecutor.getDstDataSource() + ": " + DateUtils.toString(dstTime) + " millis: " + DateUtils.getMillisPart(dstTime)
                    + ", diff=" + DateUtils.formatRelativeMillis(dstTime - srcTime));
        }
    }

    private void init() throws Exception {
        // Only the first call, or the first after a reset in run, does the work below.
        if (initialized)
            return;
        // Set first so the following log lines show the source id.
        srcMcId = FewsSqlUtils.getMcId(srcDataSource);
        waitUntilTheRemoteRollingBarrelHasCompletedOnceInTheLastDay();
        readUnprocessedDeletedRows();
        forEach(channels, c -> {
            c.init(srcMcId);
            // For an embedded destination each detector resumes from its channel's last successful
            // synch start time, so only rows changed since then are detected.
            if (upsertExecutor.getDstDataSource().isEmbedded())
                changeDetectors[c.getFilter().getIndex()].setLastDetectTime(c.getStatistics().getLastSuccessfulSynchStartTime());
        });
        initialized = true;
        // Set so the first pass after initialization goes on without waiting on the semaphore.
        synchronizing = true;
    }

    private void waitUntilTheRemoteRollingBarrelHasCompletedOnceInTheLastDay() throws Exception {
        // An embedded destination never waits for the remote rolling barrel.
        if (upsertExecutor.getDstDataSource().isEmbedded())
            return;
        // 86400000 ms is 24 hours on the source server clock; a barrel that started 25 hours
        // before the server time makes the loop below poll.
        if (remoteRollingBarrelLastStartTime > srcDataSource.getCurrentServerTime() - 86400000L)
            return; // Already fine
        RollingBarrelTimesTable rollingBarrelTimesTable = new RollingBarrelTimesTable(srcDataSource);
        // Polls every 30 seconds without limit; the message is logged only once, after the first
        // sleep.
        for (int i = 0; ; i++) {
            remoteRollingBarrelLastStartTime = rollingBarrelTimesTable.readRollingBarrelStatistics().getLastStartTime();
            if (remoteRollingBarrelLastStartTime > srcDataSource.getCurrentServerTime() - 86400000L)
                return;
            sleep(30000L);
            if (i == 0) {
                log.info(
                        "The rolling barrel never completed in the last 24 hours on the remote MC " +
                                getMcId(srcDataSource) + ". Wait for the remote MC to complete the rolling barrel run.");
            }
        }
    }

    private void readUnprocessedDeletedRows() throws Exception {
        ElapsedTime elapsedTime = ElapsedTime.start();
        log.info("Read unprocessed deleted rows on server" + srcMcId);
        // Read into a local set first so the database read does not hold the lock on the shared
        // set.
        RowIdSet unprocessedDeletedRows = DeletedRowsTable.readUnprocessedDeletedRows(srcDataSource);
        log.info("Read unprocessed deleted rows on server from %s done in %s", srcMcId, elapsedTime);

        synchronized (deletedRows) {
            deletedRows.addAll(unprocessedDeletedRows);
        }
    }

    private void synchronizeAll(String decoratedTaskRunId) throws Exception {
        // Taken from the source server clock before detection, so rows modified during the pass
        // lie after the recorded start time.
        long synchStartTime = srcDataSource.getCurrentServerTime();
        boolean wasSynchronizing = synchronizing;

        srcDataSource.refreshTableModificationTimesNow();
        // Modification times are refreshed once for the whole pass; detection then goes from the
        // last channel to the first, while copying below goes from the first to the last.
        forEachReverse(channels, channel -> detectChanges(channel, decoratedTaskRunId));

        if (!anyMatch(channels, Channel::isPending)) {
            // Stays synchronizing while task runs are queued; the listener fires only when this
            // pass ends a synchronizing phase.
            if (taskRunQueue.isEmpty())
                synchronizing = false;
            forEach(channels, Channel::markNonePending);
            synchFinished(decoratedTaskRunId);
            lastSuccessfulSynchronizationStartTime = synchStartTime;
            if (wasSynchronizing)
                synchFinishedListener.fire(this);
            return;
        }

        anyPreviousChannelPending = false;
        anyPreviousConfigChannelPending = false;
        // High-priority channels are copied first, outside the waiting rules of copyPendingRows,
        // and are detected and copied again through this scheduler between the other channels.
        Scheduler highPriorityScheduler = new Scheduler(10000L);
        forEachWhere(channels, channel -> channel.getFilter().isHighPriority(),
                channel -> channel.copyPendingRows(onlySynchronizeConfiguration));
        forEachWhere(channels, channel -> !channel.getFilter().isHighPriority(),
                channel -> {
                    copyPendingRows(channel);
                    highPriorityScheduler.runIfDue(this::synchronizeHighPriority);
                });
        synchFinished(decoratedTaskRunId);

        // Advanced only when no other channel was pending now or in the previous round; a channel
        // pending last round but clear now still holds the time back.
        if (!anyPreviousChannelPending)
            lastSuccessfulSynchronizationStartTime = synchStartTime;
    }

    private void synchFinished(String decoratedTaskRunId) {
        // Only regular passes, without a task run, update the missed-row search and the initial
        // synch state.
        if (decoratedTaskRunId != null)
            return;
        if (searchingForMissedRows && !anyMatch(channels, Channel::isSearchingForMissedRows)) {
            searchingForMissedRows = false;
            log.info("Search for missed rows finished");
        }
        if (initialSynchFinished)
            return;
        if (onlySynchronizeConfiguration)
            return;
        // The initial synch counts as finished once every enabled channel has finished its own;
        // for an embedded destination the flag is set but nothing is logged.
        if (anyMatch(channels, channel -> channel.getFilter().isEnabled() && !channel.isInitialSynchFinished()))
            return;
        initialSynchFinished = true;
        if (upsertExecutor.getDstDataSource().isEmbedded())
            return;
        // Time spent waiting for maintenance mode, switch off or the remote rolling barrel is excluded
        log.info("Initial synch from %s finished in %s",
                srcDataSource,
                formatTimeSpanLazy(elapsedTime.toMillis() - suspendOrWaitDurationMillis));
    }

    private void synchronizeHighPriority() throws Exception {
        // Same order as synchronizeAll: detection from last to first, then copying from first to
        // last, for high-priority channels only.
        forEachReverseWhere(channels,
                channel -> channel.getFilter().isHighPriority(),
                channel -> detectChanges(channel, null));

        forEachWhere(channels,
                channel -> channel.getFilter().isHighPriority(),
                channel -> channel.copyPendingRows(onlySynchronizeConfiguration));
    }

    private void detectChanges(Channel channel, String decoratedTaskRunId) throws Exception {
        // These checks run on every call, before the early returns, so each channel's detection
        // step checks maintenance mode, the switch and the regeneration time.
        FewsSqlUtils.ensureNoMaintenanceMode(srcDataSource);
        FewsSqlUtils.ensureSynchSwitchedOn(srcDataSource, upsertExecutor.getDstDataSource());
        validateGlobalRowIdRegeneration();
        // A pending channel keeps its rows and gets no new detection until they are copied.
        if (channel.isPending())
            return;
        if (onlySynchronizeConfiguration && !channel.getFilter().isConfig())
            return;
        if (onlySynchronizeStatus && !channel.getFilter().isStatus())
            return;
        if (!channel.getFilter().isEnabled())
            return;

        ChangeDetector changeDetector = changeDetectors[channel.getFilter().getIndex()];
        changeDetector.setDecoratedTaskRunId(decoratedTaskRunId);
        channel.setDecoratedTaskRunId(decoratedTaskRunId);
        long oldNetworkBytes = changeDetector.getNetworkBytes();
        // The supplier fills a fresh set per call; checked exceptions from the detector are
        // rethrown unchanged through sneakyThrow.
        channel.updatePendingRowIds(onlySynchronizeConfiguration, () -> {
                    try {
                        RowIdSet pendingRowIds = new RowIdSet();
                        changeDetector.findModifiedRows(pendingRowIds, null);
                        return pendingRowIds;
                    } catch (Throwable e) {
                        throw sneakyThrow(e);
                    }
                }
        );
        // The detector counts bytes cumulatively, so the channel is credited with the difference:
        // 1000 before and 1500 after adds 500.
        channel.getStatistics().incrementNetworkBytes(changeDetector.getNetworkBytes() - oldNetworkBytes);

        if (!channel.isPending())
            return;

        // Refreshing again lets the channels detected later in the same pass see current
        // modification times.
        if (changeDetector.isNewRowsFound())
            srcDataSource.refreshTableModificationTimesNow();
        synchronizing = true;
    }

    private void copyPendingRows(Channel channel) throws Exception {
        // A channel set to wait is skipped while an earlier channel in this round, or an earlier
        // config channel, is pending; for example, channel A pending makes a waiting channel B
        // skip its copy this round.
        if (!(anyPreviousChannelPending && channel.getFilter().isWaitForPendingInPreviousChannels())
                && !(anyPreviousConfigChannelPending && channel.getFilter().isWaitForPendingInPreviousConfigChannels()))
            channel.copyPendingRows(onlySynchronizeConfiguration);
        boolean isPending = channel.isPending();
        anyPreviousChannelPending |= isPending;
        if (channel.getFilter().isConfig())
            anyPreviousConfigChannelPending |= isPending;
        // Also counts the channel's state from the previous round, so a channel that just finished
        // still blocks later waiting channels for one more round; the config flag uses only the
        // current state.
        anyPreviousChannelPending |= wasChannelPending[channel.getFilter().getIndex()];
        wasChannelPending[channel.getFilter().getIndex()] = isPending;
    }

    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void dispose() {
        // The volatile flag makes repeated calls return; statistics are saved after the thread and
        // executor are stopped, within 10 seconds, and errors are only logged.
        if (disposed)
            return;
        disposed = true;
        stop(new Thread[]{thread});
        stop(executorService);
        try {
            Timeout timeout = Timeout.start(10000);
            runWithinTime("save channel  statistics", timeout, () -> {
                try {
                    forEach(channels, c -> c.getStatistics().save());
                } catch (SQLException e) {
                    log.error(e);
                }
                return null;
            });
        } catch (Exception e) {
            log.error(e);
        }
    }

    public boolean isSynchronizing() {
        return synchronizing;
    }

    public boolean isInitialSynchFinished() {
        return initialSynchFinished;
    }

    public UpsertExecutor getUpsertExecutor() {
        return upsertExecutor;
    }

    public SynchProfile getProfile() {
        return profile;
    }

    public Channel getChannel(ChannelFilter filter) {
        // Indexed by filter.getIndex(), so the filter must come from this synchronizer's profile.
        return channels[filter.getIndex()];
    }

    public boolean isTaskRunQueueEmpty() {
        return taskRunQueue.isEmpty();
    }

    public long getLastSuccessfulSynchronizationStartTime() {
        return lastSuccessfulSynchronizationStartTime;
    }

    public boolean isRollingBarrelSuspendRequired() {
        // Always true during the first minute after construction; after that, false while
        // reconnecting or idle, true until the initial synch finishes, then true only while missed
        // rows are searched.
        if (elapsedTime.toMillis() < 60000L)
            return true;
        if (srcDataSource.isReconnecting())
            return false; // Rolling barrel should not be suspended when the server is reconnecting
        if (!synchronizing)
            return false;
        if (!initialSynchFinished)
            return true;
        return searchingForMissedRows;
    }

    public void addChannelStartedListener(Object key, Listener<Channel> listener) {
        channelStartedListeners.add(key, listener);
    }

    public void addChannelFinishedListener(Object key, Listener<Channel> listener) {
        channelFinishedListeners.add(key, listener);
    }

    public void addChunkFinishedListener(Object key, Listener<Channel> listener) {
        chunkFinishedListener.add(key, listener);
    }

    public void addSynchFinishedListener(Object key, Listener<Synchronizer> listener) {
        synchFinishedListener.add(key, listener);
    }

    public void addTaskRunFinishedListener(Object key, Listener<TaskRunId> listener) {
        taskRunFinishedListener.add(key, listener);
    }

    public int removeListeners(Object key) {
        return listenersFactory.removeListeners(key);
    }

    public String getFilterNamesNotInitialSynchFinished() {
        // Each unfinished channel, enabled or not, adds a space and its name, giving " a b"; an
        // empty string means every channel has finished.
        StringBuffer names = new StringBuffer();
        forEach(channels, channel -> {
            if (!channel.isInitialSynchFinished()) {
                names.append(' ').append(channel.getFilter().getName());
            }
        });
        return names.toString();
    }

    // Rethrows any throwable without declaring it, so checked exceptions pass through lambdas
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
