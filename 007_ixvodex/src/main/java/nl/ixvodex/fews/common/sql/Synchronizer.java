/*
 * Runs a background loop that copies changed rows from a source data source to the destination of
 * an UpsertExecutor, with one Channel and one ChangeDetector per profile filter, sharing the
 * filter's index. Each loop pass first waits out maintenance mode, a switched-off state and a
 * stale remote rolling barrel run. It then initializes the channels once and does one of three
 * things: validates, synchronizes all channels, or synchronizes each queued task run. Changes are
 * detected in reverse channel order, then copied with high-priority channels first and the rest in
 * order. High-priority channels are re-run at most every 10 seconds between other channels. Other
 * threads steer the loop through the task-run queue, the validation flag and a semaphore that
 * wakes it, and are told of progress through five listener lists.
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
import java.util.concurrent.atomic.AtomicBoolean;

import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsTable;
import nl.ixvodex.fews.common.tables.RollingBarrelTimesTable;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.SQLForeignKeyConstraintViolationException;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.ThreadUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static java.lang.Long.MIN_VALUE;
import static java.lang.System.currentTimeMillis;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.getGlobalRowIdRegenerationTime;
import static nl.ixvodex.util.CollectionUtils.pollAll;
import static nl.ixvodex.util.ObjectArrayUtils.anyMatch;
import static nl.ixvodex.util.ObjectArrayUtils.forEach;
import static nl.ixvodex.util.ObjectArrayUtils.forEachReverse;
import static nl.ixvodex.util.ObjectArrayUtils.forEachReverseWhere;
import static nl.ixvodex.util.ObjectArrayUtils.forEachWhere;
import static nl.ixvodex.util.ThreadUtils.sleep;
import static nl.ixvodex.util.ThreadUtils.stop;
import static nl.ixvodex.util.ThreadUtils.tryAcquire;

public class Synchronizer implements Disposable {
    private static final Logger log = LogManager.getLogger();
    /**
     * Groups the loop thread and the four pool threads created below.
     */
    @SuppressWarnings("UnusedDeclaration")
    private static final ThreadGroup THREAD_GROUP = new ThreadGroup("_synchronizer");

    @SuppressWarnings("UnusedDeclaration")
    private final ExtendedDataSource srcDataSource;
    private final SynchProfile profile;
    private final UpsertExecutor upsertExecutor;
    private final RowIdSet deletedRows;

    /**
     * changeDetectors, channels and dstRowIdsWithModifications are all indexed by
     * ChannelFilter.getIndex(), so entry i of each belongs to the same filter.
     */
    private final ChangeDetector[] changeDetectors;
    private final Channel[] channels;
    /**
     * The queue holds the order of task runs; pendingTaskRuns holds the same ids until each run
     * completes, so a duplicate queueTaskRun is ignored and isPending answers without scanning the
     * queue.
     */
    private final Queue<TaskRunId> taskRunQueue = new ConcurrentLinkedDeque<>();
    private final Set<TaskRunId> pendingTaskRuns = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Fixed pool of four threads with an unbounded work queue, handed to every Channel for
     * copying.
     */
    private final ExecutorService executorService = new ThreadPoolExecutor(4, 4, 0, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(),
            ThreadUtils.createThreadFactory(THREAD_GROUP, 4, "_synchronization_"));
    private final Thread thread;

    private volatile boolean started = false;
    /**
     * Cleared when maintenance mode or switch-off is caught in run, so that init reads the MC id
     * and deleted rows again afterwards.
     */
    private boolean initialized = false;
    private String srcMcId = null;
    private boolean disposed = false;

    /**
     * True while work is outstanding: set by init and by detectChanges when a channel becomes
     * pending, cleared when no channel is pending or on errors. While it is true, the loop skips
     * its 3-second wait.
     */
    private volatile boolean synchronizing = false;
    /**
     * Starts with zero permits. queueTaskRun and startValidation release one permit each, which
     * ends the loop's timed wait early; unconsumed permits let later waits return at once.
     */
    private final Semaphore sleepSemaphore = new Semaphore(0);
    private final ListenersFactory listenersFactory = new ListenersFactory();
    private final Listeners<Channel> channelStartedListeners = listenersFactory.get();
    private final Listeners<Channel> channelFinishedListeners = listenersFactory.get();
    private final Listeners<Channel> chunkFinishedListener = listenersFactory.get();
    private final Listeners<Synchronizer> synchFinishedListener = listenersFactory.get();
    private final Listeners<TaskRunId> taskRunFinishedListener = listenersFactory.get();

    /**
     * MIN_VALUE means no pass has finished successfully yet.
     */
    private long lastSuccessfulSynchronizationStartTime = MIN_VALUE;
    /**
     * Wall-clock time of the last high-priority pass, used to throttle re-runs of high-priority
     * channels inside synchronizeAll.
     */
    private long lastSynchronizationHighPriorityStartTime = MIN_VALUE;
    /**
     * Set after a foreign key violation and cleared only by a pass in which no non-high-priority
     * channel was pending. While set, isRollingBarrelSuspendRequired returns true.
     */
    private volatile boolean searchingForMissedRows = false;

    /**
     * One source-side instance shared by all detectors; each destination-side instance is shared
     * by the detector and the channel of the same index.
     */
    private final RowIdsWithModifications srcRowIdsWithModifications = new RowIdsWithModifications();
    private final RowIdsWithModifications[] dstRowIdsWithModifications;

    private volatile boolean onlySynchronizeConfiguration = false;
    /**
     * Recomputed at the start of every loop pass; when set, detectChanges skips non-status
     * channels.
     */
    private boolean onlySynchronizeStatus = false;

    private volatile boolean initialSynchFinished = false;
    /**
     * Per channel index: whether the channel was still pending after the previous copy pass. The
     * two flags below accumulate over one pass of synchronizeAll.
     */
    private final boolean[] wasChannelPending;
    private boolean anyPreviousChannelPending = false;
    private boolean anyPreviousConfigChannelPending = false;
    /**
     * getAndSet in run consumes a validation request exactly once, even if startValidation is
     * called several times before the loop sees it.
     */
    private final AtomicBoolean startValidation = new AtomicBoolean(false);
    /**
     * Cached so the rolling barrel table is read only once the last known start is more than a day
     * old.
     */
    private long remoteRollingBarrelLastStartTime = MIN_VALUE;
    /**
     * Used to log how long the initial synch took and for the 60-second window in
     * isRollingBarrelSuspendRequired.
     */
    private long instanceCreationTime = System.currentTimeMillis();

    /**
     * Builds the per-filter arrays but does not start the thread. The destination row-id array
     * must exist before the detectors and channels, because their factories index into it.
     */
    public Synchronizer(ExtendedDataSource srcDataSource, SynchProfile profile,
                        UpsertExecutor upsertExecutor, RowIdSet deletedRows) {

        this.thread = new Thread(THREAD_GROUP, this::run, "_detect_changed_and_update_" + srcDataSource);

        this.srcDataSource = srcDataSource;
        this.upsertExecutor = upsertExecutor;
        this.profile = profile;
        this.deletedRows = deletedRows;

        this.dstRowIdsWithModifications = RowIdsWithModifications.clasz.newArrayFromMapped(profile, filter -> new RowIdsWithModifications());
        this.changeDetectors = ChangeDetector.clasz.newArrayFromMapped(profile, this::createChangeDetector);
        this.channels = Channel.clasz.newArrayFromMapped(profile, this::createChannel);
        this.wasChannelPending = new boolean[profile.size()];
    }

    @Deprecated
    public Thread getThread() {
        return thread;
    }

    /**
     * Volatile, so the loop picks it up at its next detection or copy step; it restricts detection
     * to config channels.
     */
    public void setOnlySynchronizeConfiguration(boolean onlySynchronizeConfiguration) {
        this.onlySynchronizeConfiguration = onlySynchronizeConfiguration;
    }

    /**
     * Pairs the detector with the same destination row-id set its channel gets in createChannel,
     * which is how detected rows reach that channel.
     */
    private ChangeDetector createChangeDetector(ChannelFilter filter) {
        return new ChangeDetector(srcDataSource, upsertExecutor.getDstDataSource(), filter,
                srcRowIdsWithModifications, dstRowIdsWithModifications[filter.getIndex()]);
    }

    private Channel createChannel(ChannelFilter filter) {
        return new Channel(srcDataSource, upsertExecutor, deletedRows, executorService, false, filter,
                dstRowIdsWithModifications[filter.getIndex()],
                channelStartedListeners, channelFinishedListeners, chunkFinishedListener);
    }

    public void start() {
        started = true;
        thread.start();
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Set.add returns false for an id that is already pending, so each id sits in the queue at
     * most once until it completes. The release wakes the loop.
     */
    public void queueTaskRun(TaskRunId id) {
        if (!pendingTaskRuns.add(id)) return;
        taskRunQueue.add(id);
        sleepSemaphore.release();
    }

    public void startValidation() {
        startValidation.set(true);
        sleepSemaphore.release(); // to wake up sleeping thread
    }

    /**
     * Stays true from queueTaskRun until the run completes, including while a failed run waits in
     * the queue again.
     */
    public boolean isPending(TaskRunId id) {
        return pendingTaskRuns.contains(id);
    }

    /**
     * Exceptions decide what happens next. Maintenance mode or switch-off forces a re-init. A
     * foreign key violation resets parent-table detection. Any other Exception is logged and
     * retried after 60 s. Interruption or ThreadDeath ends the thread quietly. Any other Throwable
     * is logged and ends the thread, including the Errors thrown here and in
     * validateGlobalRowIdRegeneration, since Error is not an Exception.
     */
    private void run() {
        while (true) {
            try {
                FewsSqlUtils.waitWhileMaintenanceMode(srcDataSource, upsertExecutor.getDstDataSource());
                FewsSqlUtils.waitWhileSwitchedOff(srcDataSource, upsertExecutor.getDstDataSource());

                if (FewsSqlUtils.is201902Database(srcDataSource))
                    throw new Error("Impossible to synchronize from a 2019.02 database " + srcDataSource);

                waitUntilTheRemoteRollingBarrelHasCompletedOnceInTheLastDay();

                onlySynchronizeStatus = FewsSqlUtils.detectAndLogForecastDataSynchronizationSuspended(srcDataSource, upsertExecutor.getDstDataSource());
                validateGlobalRowIdRegeneration();
                init();

                // A validation request takes precedence over synchronization; queued task runs
                // wait for the next pass.
                if (startValidation.getAndSet(false)) {
                    validate();
                } else if (taskRunQueue.isEmpty()) {
                    // A null decorated id means an untargeted full pass, the only kind that can
                    // mark the initial synch as finished.
                    synchronizeAll(null);
                } else {
                    // completed is set only after every decorated id has synchronized. If an
                    // exception escapes, finally puts the id back at the tail and the exception
                    // reaches the catches below, while pendingTaskRuns still holds it.
                    pollAll(taskRunQueue, id -> { // a task run that did not complete is queued again
                        boolean completed = false;
                        try {
                            id.forEachDecorated(this::synchronizeAll);
                            completed = true;
                            pendingTaskRuns.remove(id);
                            taskRunFinishedListener.fire(id);
                        } finally {
                            if (!completed) taskRunQueue.add(id);
                        }
                    });
                }
                // Waits up to 3000 ms only when idle; a released permit ends the wait sooner.
                if (!synchronizing) tryAcquire(sleepSemaphore, 3000);
                forEach(channels, channel -> channel.getStatistics().saveWhenNeeded());
            } catch (MaintenanceModeDetected | SynchSwitchedOff e) {
                initialized = false;
                synchronizing = false;
            } catch (SQLForeignKeyConstraintViolationException e) {
                log.warn("Foreign key error. Search for missed rows\n" + e.getMessage());
                resetParentTablesLastDetectTimes();
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                synchronizing = false;
                sleep(60000);
            } catch (Interruption | ThreadDeath e) {
                synchronizing = false;
                return;
            } catch (Throwable e) {
                synchronizing = false;
                log.error(e.getMessage(), e);
                return;
            }
        }
    }

    /**
     * Errors are logged and swallowed, so a failed validation does not enter the 60-second
     * back-off in run. Deleted rows are read first, before any detector validates.
     */
    private void validate() {
        try {
            log.info("Start validation synchronization channels");
            readUnprocessedDeletedRows();
            forEach(changeDetectors, detector -> detector.validate(upsertExecutor.getDeletedRows()));
            log.info("End validation synchronization channels");
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Only channels whose filter max age is Long.MAX_VALUE are affected: their detector's last
     * detect time is reset and their pending rows are cleared, so the next pass detects them
     * again.
     */
    private void resetParentTablesLastDetectTimes() {
        searchingForMissedRows = true;
        forEachWhere(channels, channel -> channel.getFilter().getMaxAge() == Long.MAX_VALUE,
                channel -> {
                    changeDetectors[channel.getFilter().getIndex()].resetLastDetectTime();
                    channel.clearPending();
                });
    }

    /**
     * On a mismatch, the two ensure checks run before the Error, giving a maintenance or
     * switched-off state the chance to end the call through its own exception, which run survives.
     * The diff is dst minus src; for example, a destination regenerated 1000 ms later gives a
     * positive diff of one second.
     */
    private void validateGlobalRowIdRegeneration() throws SQLException {
        long globalRowIdRegenerationTime = getGlobalRowIdRegenerationTime(srcDataSource);
        long dstGlobalRowIdRegenerationTime = getGlobalRowIdRegenerationTime(upsertExecutor.getDstDataSource());
        if (globalRowIdRegenerationTime == dstGlobalRowIdRegenerationTime) {
            return; //no error
        }
        FewsSqlUtils.ensureNoMaintenanceMode(srcDataSource);
        FewsSqlUtils.ensureSynchSwitchedOn(srcDataSource, upsertExecutor.getDstDataSource());

        throw new Error("Synchronization stopped due global row id regeneration time mismatch between both databases, " +
                "src=" + srcDataSource + ": " + DateUtils.toString(globalRowIdRegenerationTime) +
                " millis: " + DateUtils.getMillisPart(globalRowIdRegenerationTime) +
                ", dst=" + upsertExecutor.getDstDataSource() + ": " + DateUtils.toString(dstGlobalRowIdRegenerationTime) +
                " millis: " + DateUtils.getMillisPart(dstGlobalRowIdRegenerationTime) +
                ", diff=" + DateUtils.formatRelativeMillis(dstGlobalRowIdRegenerationTime - globalRowIdRegenerationTime));
    }

    /**
     * Runs once until initialized is cleared. For an embedded destination, each detector resumes
     * from its channel's last successful synch start time. Setting synchronizing makes the first
     * pass skip the wait.
     */
    private void init() throws Exception {
        if (initialized) return;

        srcMcId = FewsSqlUtils.getMcId(srcDataSource);

        waitUntilTheRemoteRollingBarrelHasCompletedOnceInTheLastDay();
        readUnprocessedDeletedRows();

        forEach(channels, channel -> {
            channel.init(srcMcId);
            if (upsertExecutor.getDstDataSource().isEmbedded())
                changeDetectors[channel.getFilter().getIndex()].setLastDetectTime(channel.getStatistics().getLastSuccessfulSynchStartTime());
        });
        initialized = true;
        synchronizing = true;
    }

    /**
     * Returns at once for an embedded destination or when the cached start lies within 86400000 ms
     * (24 h) of the source server time. Otherwise it polls every 30 s. For example, a start
     * 90000000 ms ago is older than a day and keeps it waiting; the info line is logged once,
     * after the first sleep.
     */
    private void waitUntilTheRemoteRollingBarrelHasCompletedOnceInTheLastDay() throws Exception {
        if (upsertExecutor.getDstDataSource().isEmbedded()) return;
        if (remoteRollingBarrelLastStartTime > srcDataSource.getCurrentServerTime() - 86400000L)
            return;

        RollingBarrelTimesTable table = new RollingBarrelTimesTable(srcDataSource);
        int waitCount = 0;
        while (true) {
            remoteRollingBarrelLastStartTime = table.readRollingBarrelStatistics().getLastStartTime();
            if (remoteRollingBarrelLastStartTime > srcDataSource.getCurrentServerTime() - 86400000L) return;
            sleep(30000L);
            if (waitCount == 0)
                log.info("The rolling barrel never completed in the last 24 hours on the remote MC " +
                        FewsSqlUtils.getMcId(srcDataSource) + ". Wait for the remote MC to complete the rolling barrel run.");
            waitCount++;
        }
    }

    /**
     * deletedRows is the set also handed to every Channel, so the merge is done while holding its
     * monitor.
     */
    private void readUnprocessedDeletedRows() throws Exception {
        long nanoTime = System.nanoTime();
        log.info("Read unprocessed deleted rows on server" + srcMcId);
        final RowIdSet deletedRowsSet = DeletedRowsTable.readUnprocessedDeletedRows(srcDataSource);
        log.info("Read unprocessed deleted rows on server from " + srcMcId + " done in " + DateUtils.formatDurationNanos(nanoTime));
        synchronized (deletedRows) {
            deletedRows.addAll(deletedRowsSet);
        }
    }


    /**
     * Both the previous synchronizing value and the server time are captured before detection. The
     * listener therefore fires only on a busy-to-idle transition, and the success time marks the
     * start of the pass, so changes made during it are picked up later.
     */
    private void synchronizeAll(String decoratedTaskRunId) throws Exception {
        long currentServerTime = srcDataSource.getCurrentServerTime();
        boolean synchronizing = this.synchronizing;

        srcDataSource.refreshTableModificationTimesNow();

        // changes are detected in reverse channel order
        forEachReverse(channels, channel -> detectChanges(channel, decoratedTaskRunId));

        // Nothing is pending after detection, so this pass finishes immediately as a success.
        if (!anyMatch(channels, Channel::isPending)) {
            this.synchronizing = false;
            lastSuccessfulSynchronizationStartTime = currentServerTime;
            if (synchronizing) synchFinishedListener.fire(this);
            if (!initialSynchFinished && !onlySynchronizeConfiguration && decoratedTaskRunId == null) {
                log.info("Initial synch from {} finished in {}", srcDataSource, DateUtils.formatTimeSpanMillis(System.currentTimeMillis() - instanceCreationTime));
                initialSynchFinished = true;
            }
            return;
        }
        // These flags cover one copy pass only; wasChannelPending carries state across passes.
        anyPreviousChannelPending = false;
        anyPreviousConfigChannelPending = false;
        lastSynchronizationHighPriorityStartTime = System.currentTimeMillis();

        // do copy of the high priority tables first
        forEachWhere(channels, channel -> channel.getFilter().isHighPriority() && channel.isPending(),
                channel -> channel.copyPendingRows(onlySynchronizeConfiguration));

        // After each non-high-priority channel, high-priority detection and copy are re-run if at
        // least 10000 ms have passed since the last such run. For example, a channel that copies
        // for 25 s triggers a re-run, while quick channels within 10 s do not.
        forEachWhere(channels, channel -> !channel.getFilter().isHighPriority(), channel -> {
            copyPendingRows(channel);
            if (currentTimeMillis() - lastSynchronizationHighPriorityStartTime < 10000) return;
            lastSynchronizationHighPriorityStartTime = currentTimeMillis();
            synchronizeHighPriority();
        });

        // Any channel pending now or in the previous pass keeps the success time and
        // searchingForMissedRows unchanged.
        if (anyPreviousChannelPending) return;

        lastSuccessfulSynchronizationStartTime = currentServerTime;
        searchingForMissedRows = false;
    }

    private void synchronizeHighPriority() throws Exception {
        // changes are detected in reverse channel order
        forEachReverseWhere(channels,
                channel -> channel.getFilter().isHighPriority(),
                channel -> detectChanges(channel, null)
        );

        forEachWhere(channels,
                channel -> channel.getFilter().isHighPriority() && channel.isPending(),
                channel -> channel.copyPendingRows(onlySynchronizeConfiguration));
    }


    /**
     * The maintenance, switch-off and row-id checks run per channel, so a long pass stops between
     * channels. Pending channels are skipped until their rows are copied. The detector's network
     * byte count is sampled before and after, so the channel statistics receive only this call's
     * bytes.
     */
    private void detectChanges(Channel channel, String decoratedTaskRunId) throws Exception {
        FewsSqlUtils.ensureNoMaintenanceMode(srcDataSource);
        FewsSqlUtils.ensureSynchSwitchedOn(srcDataSource, upsertExecutor.getDstDataSource());
        validateGlobalRowIdRegeneration();

        if (channel.isPending()) return;
        if (onlySynchronizeConfiguration && !channel.getFilter().isConfig()) return;
        if (onlySynchronizeStatus && !channel.getFilter().isStatus()) return;

        ChangeDetector detector = changeDetectors[channel.getFilter().getIndex()];
        detector.setDecoratedTaskRunId(decoratedTaskRunId);
        channel.setDecoratedTaskRunId(decoratedTaskRunId);

        long networkBytes = detector.getNetworkBytes();
        channel.updatePendingRowIds(onlySynchronizeConfiguration, detector::findModifiedRows);
        channel.getStatistics().incrementNetworkBytes(detector.getNetworkBytes() - networkBytes);

        // Nothing new is pending, so table modification times and the synchronizing flag are left
        // unchanged.
        if (!channel.isPending()) return;

        if (detector.isNewRowsFound()) {
            srcDataSource.refreshTableModificationTimesNow();
        }

        synchronizing = true;
    }

    /**
     * The copy is skipped when the filter waits for earlier pending channels and one is pending,
     * or waits for earlier config channels and one of those is pending. The bookkeeping still
     * runs. This channel's pending state from the previous pass is also counted; for example, a
     * channel pending last pass but done now still holds back later waiting channels for one more
     * pass.
     */
    private void copyPendingRows(Channel channel) throws Exception {
        if (!(anyPreviousChannelPending && channel.getFilter().isWaitForPendingInPreviousChannels() ||
                anyPreviousConfigChannelPending && channel.getFilter().isWaitForPendingInPreviousConfigChannels()))
            channel.copyPendingRows(onlySynchronizeConfiguration);
        boolean pending = channel.isPending();
        anyPreviousChannelPending |= pending;
        if (channel.getFilter().isConfig())
            anyPreviousConfigChannelPending |= pending;
        anyPreviousChannelPending |= wasChannelPending[channel.getFilter().getIndex()];
        wasChannelPending[channel.getFilter().getIndex()] = pending;
    }

    public boolean isDisposed() {
        return disposed;
    }

    /**
     * The disposed flag makes repeated calls return at once. shutdown lets tasks already queued in
     * the pool finish but accepts no new ones, and a failed statistics save is only logged.
     */
    @Override
    public void dispose() {
        if (disposed) return;
        disposed = true;

        stop(thread);
        executorService.shutdown();
        try {
            forEach(channels, channel -> channel.getStatistics().save());
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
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
        return channels[filter.getIndex()];
    }

    public boolean isTaskRunQueueEmpty() {
        return taskRunQueue.isEmpty();
    }

    public long getLastSuccessfulSynchronizationStartTime() {
        return lastSuccessfulSynchronizationStartTime;
    }

    /**
     * True during the first 60 s after construction. After that it is false while the source
     * reconnects or nothing is synchronizing, true until the initial synch has finished, and then
     * true only while missed rows are being searched.
     */
    public boolean isRollingBarrelSuspendRequired() {
        if (System.currentTimeMillis() - instanceCreationTime < 60000L) return true;
        if (srcDataSource.isReconnecting()) return false;
        if (!synchronizing) return false;
        if (!initialSynchFinished) return true;
        return searchingForMissedRows;
    }

    /**
     * The owner is the key that removeListeners uses to drop listeners again.
     */
    public void addChannelStartedListener(Object owner, Listener<Channel> channelStartedListener) {
        channelStartedListeners.add(owner, channelStartedListener);
    }

    public void addChannelFinishedListener(Object owner, Listener<Channel> channelFinishedListener) {
        channelFinishedListeners.add(owner, channelFinishedListener);
    }

    public void addChunkFinishedListener(Object owner, Listener<Channel> chunkFinishedListener) {
        this.chunkFinishedListener.add(owner, chunkFinishedListener);
    }

    public void addSynchFinishedListener(Object owner, Listener<Synchronizer> synchFinishedListener) {
        this.synchFinishedListener.add(owner, synchFinishedListener);
    }

    public void addTaskRunFinishedListener(Object owner, Listener<TaskRunId> taskRunFinishedListener) {
        this.taskRunFinishedListener.add(owner, taskRunFinishedListener);
    }

    /**
     * All five listener lists come from listenersFactory, so this removes the owner's listeners
     * from every one of them.
     */
    public int removeListeners(Object owner) {
        return listenersFactory.removeListeners(owner);
    }
}
