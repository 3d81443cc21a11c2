/*
 * Runs a background thread that keeps a destination database in step with a source database: per
 * filter, a change detector finds modified source rows and a channel copies them through the
 * upsert executor. Each loop iteration waits until maintenance mode, switch-off and the remote
 * rolling barrel allow synching, initializes once, then either runs a requested validation,
 * synchronizes every channel, or works through queued task runs. The detector, the channel and the
 * destination modification set for a filter share that filter's index in their arrays. Callers
 * call start() once, feed work through queueTaskRun or startValidation, which wake the thread
 * through a semaphore, and end it with dispose().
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
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExtendedThreadGroup;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Scheduler;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.Timeout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Synchronizer implements Disposable {

	private static final Logger log = LogManager.getLogger();
	/**
	 * Shared by every instance, for both the detection thread and the copy executor threads.
	 */
	private static final ExtendedThreadGroup THREAD_GROUP = new ExtendedThreadGroup("_synchronizer");
	private final ExtendedDataSource srcDataSource;
	private final SynchProfile profile;
	private final UpsertExecutor upsertExecutor;
	private final RowIdSet deletedRows;
	private final ChangeDetector[] changeDetectors;
	private final Channel[] channels;
	/**
	 * Together with pendingTaskRuns: the set rejects duplicates, and an id stays in it until its
	 * run completes, so queuing an id that is still pending does nothing.
	 */
	private final Queue<TaskRunId> taskRunQueue = new ConcurrentLinkedDeque<TaskRunId>();
	private final Set<TaskRunId> pendingTaskRuns = Collections.newSetFromMap(new ConcurrentHashMap<TaskRunId, Boolean>());
	/**
	 * Fixed pool of four threads with an unbounded work queue, handed to every channel for
	 * copying.
	 */
	private final ExecutorService executorService = new ThreadPoolExecutor(4, 4, 0, TimeUnit.MILLISECONDS,
			new LinkedBlockingQueue<>(), ThreadUtils.newExecutorThreadFactory(THREAD_GROUP, 4, "_synchronization_"));
	private final Thread thread;
	private volatile boolean started = false;
	/**
	 * Reset when maintenance mode or switch-off is caught, so init() runs again afterwards.
	 */
	private boolean initialized = false;
	private String srcMcId = null;
	private boolean disposed = false;
	private volatile boolean synchronizing = false;
	/**
	 * Starts with no permits, so the loop's idle wait lasts its full timeout unless queueTaskRun
	 * or startValidation releases a permit.
	 */
	private final Semaphore sleepSemaphore = new Semaphore(0);
	private final ListenersFactory listenersFactory = new ListenersFactory();
	private final Listeners<Channel> channelStartedListeners = listenersFactory.get();
	private final Listeners<Channel> channelFinishedListeners = listenersFactory.get();
	private final Listeners<Channel> chunkFinishedListener = listenersFactory.get();
	private final Listeners<Synchronizer> synchFinishedListener = listenersFactory.get();
	private final Listeners<TaskRunId> taskRunFinishedListener = listenersFactory.get();
	/**
	 * Stays Long.MIN_VALUE until a pass ends with no channel pending, either in this pass or in
	 * the previous one.
	 */
	private long lastSuccessfulSynchronizationStartTime = Long.MIN_VALUE;
	private volatile boolean searchingForMissedRows = false;
	/**
	 * One source modification set shared by all detectors; the destination sets below are one per
	 * filter, each shared by that filter's detector and channel.
	 */
	private final RowIdsWithModifications srcRowIdsWithModifications = new RowIdsWithModifications();
	private final RowIdsWithModifications[] dstRowIdsWithModifications;
	private volatile boolean onlySynchronizeConfiguration = false;
	/**
	 * Recomputed at the start of every loop iteration; when true, only status channels are
	 * detected.
	 */
	private boolean onlySynchronizeStatus = false;
	private volatile boolean initialSynchFinished = false;
	/**
	 * Indexed by filter index; holds each channel's pending state from the previous copy pass,
	 * read by copyPendingRows.
	 */
	private final boolean[] wasChannelPending;
	private boolean anyPreviousChannelPending = false;
	private boolean anyPreviousConfigChannelPending = false;
	/**
	 * Consumed with getAndSet(null), so each request is validated once; a newer request replaces
	 * one not yet taken.
	 */
	private final AtomicReference<TaskRunId[]> startValidation = new AtomicReference<>(null);
	private long remoteRollingBarrelLastStartTime = Long.MIN_VALUE;
	private ElapsedTime elapsedTime = ElapsedTime.start();
	/**
	 * Time spent in waitUntilSynchAllowed, subtracted from elapsedTime when the initial synch
	 * duration is logged.
	 */
	private long suspendOrWaitDurationMillis = 0;

	public Synchronizer(ExtendedDataSource srcDataSource, SynchProfile profile,
			UpsertExecutor upsertExecutor, RowIdSet deletedRows) {
		this.thread = ThreadUtils.newThread(THREAD_GROUP, this::run, "_detect_changes_and_updates_" + srcDataSource);
		this.srcDataSource = srcDataSource;
		this.upsertExecutor = upsertExecutor;
		this.profile = profile;
		this.deletedRows = deletedRows;
		// The destination sets must exist before the detectors and channels are built, because
		// both factories read them by filter index.
		this.dstRowIdsWithModifications = RowIdsWithModifications.clasz.newArrayFromMapped(profile,
				filter -> new RowIdsWithModifications());
		this.changeDetectors = ChangeDetector.clasz.newArrayFromMapped(profile,
				filter -> createChangeDetector(filter));
		this.channels = Channel.clasz.newArrayFromMapped(profile, filter -> createChannel(filter));
		this.wasChannelPending = new boolean[profile.size()];
	}

	@Deprecated
	public Thread getThread() { return thread; }

	public void setOnlySynchronizeConfiguration(boolean onlySynchronizeConfiguration) {
		this.onlySynchronizeConfiguration = onlySynchronizeConfiguration;
	}

	private ChangeDetector createChangeDetector(ChannelFilter filter) {
		return new ChangeDetector(//
			srcDataSource, upsertExecutor.getDstDataSource(), filter, //
			srcRowIdsWithModifications, dstRowIdsWithModifications[filter.getIndex()], false);
	}

	private Channel createChannel(ChannelFilter filter) {
		return new Channel(srcDataSource, upsertExecutor, deletedRows, executorService, //
			false, filter, dstRowIdsWithModifications[filter.getIndex()], //
			channelStartedListeners, channelFinishedListeners, chunkFinishedListener);
	}

	/**
	 * The flag is set before the thread starts; a second call makes Thread.start throw
	 * IllegalThreadStateException.
	 */
	public void start() {
		started = true;
		thread.start();
	}

	public boolean isStarted() { return started; }

	public void queueTaskRun(TaskRunId id) {
		if (!pendingTaskRuns.add(id)) return;
		taskRunQueue.add(id);
		// Wakes the loop from its idle wait so the task run is handled without waiting for the
		// timeout.
		sleepSemaphore.release();
	}

	/** Starts a validation. */
	public void startValidation(TaskRunId[] startIds) {
		// The loop picks this up at its next iteration, before any queued task runs.
		startValidation.set(startIds);
		sleepSemaphore.release();
	}

	/**
	 * True from queueTaskRun until the run for that id completes without throwing.
	 */
	public boolean isPending(TaskRunId id) {
		return pendingTaskRuns.contains(id);
	}

	private void waitUntilSynchAllowed() throws Exception {
		ElapsedTime time = ElapsedTime.start();
		try {
			FewsSqlUtils.waitWhileMaintenanceMode(srcDataSource, upsertExecutor.getDstDataSource());
			FewsSqlUtils.waitWhileSwitchedOff(srcDataSource, upsertExecutor.getDstDataSource());
			waitUntilTheRemoteRollingBarrelHasCompletedOnceInTheLastDay();
		}
		finally {
			// Added in finally, so time spent before an exception also counts as waiting.
			suspendOrWaitDurationMillis += time.toMillis();
		}
	}

	private void run() {
		try {
			// Exceptions decide what happens next: maintenance or switch-off forces a new init, a
			// foreign key violation starts a search for missed rows, other exceptions pause for 60
			// s, interruption stops the thread, and any other throwable stops it unless its
			// message starts with "Fatal".
			while (!Thread.currentThread().isInterrupted()) {
				try {
					waitUntilSynchAllowed();
					onlySynchronizeStatus = FewsSqlUtils.detectAndLogForecastDataSynchronizationSuspended(
							srcDataSource, upsertExecutor.getDstDataSource());
					validateGlobalRowIdRegeneration();
					init();
					// A pending validation wins over task runs and over a normal synchronization
					// pass.
					TaskRunId[] startIds = startValidation.getAndSet(null);
					if (startIds != null) validate(startIds);
					else if (taskRunQueue.isEmpty()) synchronizeAll(null);
					else CollectionUtils.pollAll(taskRunQueue, id -> {
						boolean completed = false;
						try {
							// For each decorated string, first synchronize for it, then repeat
							// full passes while any forecast-triggered channel is still pending.
							id.forEachDecorated(s -> {
								synchronizeAll(s);
								while (ObjectArrayUtils.isTrueForAny(channels,
										channel -> channel.getFilter().isForecastTriggered()
												&& channel.isPending())) synchronizeAll(null);
							});
							completed = true;
							pendingTaskRuns.remove(id);
							taskRunFinishedListener.fire(id);
						}
						finally {
							// A run that threw goes back on the queue and stays in
							// pendingTaskRuns, so it is retried later.
							if (!completed) taskRunQueue.add(id);
						}
					});
					// Idles only when nothing is pending, for at most 3000 ms unless a permit
					// arrives.
					if (!synchronizing) ThreadUtils.tryAcquire(sleepSemaphore, Timeout.start(3000));
					ObjectArrayUtils.forEach(channels,
							channel -> channel.getStatistics().saveWhenNeeded());
				}
				catch (MaintenanceModeDetected | SynchSwitchedOff e) {
					initialized = false;
					synchronizing = false;
				}
				catch (SQLForeignKeyConstraintViolationException e) {
					log.warn("Foreign key error. Search for missed rows\n" + e.getMessage());
					resetParentTablesLastDetectTimes();
				}
				catch (Exception e) {
					log.error(e);
					synchronizing = false;
					ThreadUtils.sleep(60000);
				}
				catch (Interruption | ThreadDeath e) {
					synchronizing = false;
					return;
				}
				catch (Throwable e) {
					synchronizing = false;
					log.error(e);
					if (e.getMessage() != null && e.getMessage().startsWith("Fatal")) {
						ThreadUtils.sleep(60000);
						continue;
					}
					log.error("SYSLOG.SynchError: Stopping synchronisation from %s due to %s", srcMcId, e.getMessage());
					return;
				}
			}
			synchronizing = false;
		}
		finally {
			log.info("Stopped synchronisation from %s", srcMcId);
		}
	}

	/**
	 * Forecast-triggered detectors validate once per decorated string of every given id; the
	 * others validate once. Exceptions are only logged, so the loop carries on.
	 */
	private void validate(TaskRunId[] ids) {
		try {
			log.info("Start validation synchronization channels");
			readUnprocessedDeletedRows();
			ObjectArrayUtils.forEach(changeDetectors, detector -> {
				if (detector.getFilter().isForecastTriggered()) {
					for (TaskRunId id : ids)
						id.forEachDecorated(s -> {
							detector.setDecoratedTaskRunId(s);
							detector.validate(upsertExecutor.getDeletedRows());
						});
				}
				else detector.validate(upsertExecutor.getDeletedRows());
			});
			log.info("End validation synchronization channels");
		}
		catch (Exception e) {
			log.error(e);
		}
	}

	private void resetParentTablesLastDetectTimes() {
		// Only enabled channels; non-interruptible ones lose their last detect time and pending
		// rows so their rows are detected again from the start.
		ObjectArrayUtils.forEachWhere(channels, channel -> {
			if (!channel.getFilter().isInterruptible()) {
				ChangeDetector detector = changeDetectors[channel.getFilter().getIndex()];
				detector.resetLastDetectTime();
				channel.clearPending();
			}
			channel.markSearchingForMissedRows();
		}, channel -> channel.getFilter().isEnabled());
		// Cleared again by synchFinished once no channel is searching for missed rows.
		searchingForMissedRows = true;
	}

	private void validateGlobalRowIdRegeneration() throws SQLException {
		long globalRowIdRegenerationTime = FewsSqlUtils.getGlobalRowIdRegenerationTime(srcDataSource);
		long globalRowIdRegenerationTime1 = FewsSqlUtils.getGlobalRowIdRegenerationTime(upsertExecutor.getDstDataSource());
		// Equal regeneration times mean row ids match on both sides and synching may go on.
		if (globalRowIdRegenerationTime == globalRowIdRegenerationTime1) return;
		FewsSqlUtils.ensureNoMaintenanceMode(srcDataSource);
		FewsSqlUtils.ensureSynchSwitchedOn(srcDataSource, upsertExecutor.getDstDataSource());
		// The ensure calls above run first, so maintenance mode or switch-off is handled by run as
		// usual; otherwise this Error reaches the Throwable handler, whose "Fatal" check fails for
		// this message, so synchronisation stops.
		throw new Error("Synchronization stopped due global row id regeneration time mismatch between both databases, src="
				+ srcDataSource + ": " + DateUtils.toString(globalRowIdRegenerationTime) + " millis: "
				+ DateUtils.getMillisPart(globalRowIdRegenerationTime) + ", dst=" + upsertExecutor.getDstDataSource() + ": "
				+ DateUtils.toString(globalRowIdRegenerationTime1) + " millis: " + DateUtils.getMillisPart(globalRowIdRegenerationTime1)
				+ ", diff=" + DateUtils.formatRelativeMillis(globalRowIdRegenerationTime1 - globalRowIdRegenerationTime));
	}

	/**
	 * Runs once per initialization; for an embedded destination each detector resumes from its
	 * channel's last successful synch start time.
	 */
	private void init() throws Exception {
		if (initialized) return;
		srcMcId = FewsSqlUtils.getMcId(srcDataSource);
		waitUntilTheRemoteRollingBarrelHasCompletedOnceInTheLastDay();
		readUnprocessedDeletedRows();
		ObjectArrayUtils.forEach(channels, channel -> {
			channel.init(srcMcId);
			if (upsertExecutor.getDstDataSource().isEmbedded()) {
				ChangeDetector detector = changeDetectors[channel.getFilter().getIndex()];
				detector.setLastDetectTime(channel.getStatistics().getLastSuccessfulSynchStartTime());
			}
		});
		initialized = true;
		synchronizing = true;
	}

	/**
	 * Waits until the rolling barrel on the remote MC has started within the last day.
	 * Not needed for an embedded destination.
	 */
	private void waitUntilTheRemoteRollingBarrelHasCompletedOnceInTheLastDay() throws Exception {
		if (upsertExecutor.getDstDataSource().isEmbedded()) return;
		// Uses the cached start time first, so the table is read only when that time is more than
		// a day old.
		if (remoteRollingBarrelLastStartTime > srcDataSource.getCurrentServerTime() - DateUtils.MILLIS_PER_DAY) return;
		RollingBarrelTimesTable table = new RollingBarrelTimesTable(srcDataSource);
		int waitCount = 0;
		while (true) {
			remoteRollingBarrelLastStartTime = table.readRollingBarrelStatistics().getLastStartTime();
			if (remoteRollingBarrelLastStartTime > srcDataSource.getCurrentServerTime() - DateUtils.MILLIS_PER_DAY) return;
			// Polls every 30 s without limit and logs only before the second poll, so a long wait
			// produces one message.
			ThreadUtils.sleep(30_000);
			if (waitCount == 0)
				log.info("The rolling barrel never completed in the last 24 hours on the remote MC "
						+ FewsSqlUtils.getMcId(srcDataSource) + ". Wait for the remote MC to complete the rolling barrel run.");
			waitCount++;
		}
	}

	private void readUnprocessedDeletedRows() throws Exception {
		ElapsedTime time = ElapsedTime.start();
		log.info("Read unprocessed deleted rows on server" + srcMcId);
		RowIdSet set = DeletedRowsTable.readUnprocessedDeletedRows(srcDataSource);
		log.info("Read unprocessed deleted rows on server from %s done in %s", srcMcId, time);
		// Locked because the same set is handed to every channel.
		synchronized (deletedRows) {
			deletedRows.addAll(set);
		}
	}

	private void synchronizeAll(String s) throws Exception {
		long currentServerTime = srcDataSource.getCurrentServerTime();
		// Captured before detectChanges can set the field, so the finished listener fires only if
		// a synch was running when this pass began.
		boolean synchronizing = this.synchronizing;
		srcDataSource.refreshTableModificationTimesNow();
		// Detection runs over channels from last to first; copying below runs from first to last.
		ObjectArrayUtils.forEachReverse(channels, channel -> detectChanges(channel, s));
		if (!ObjectArrayUtils.anyMatch(channels, Channel::isPending)) {
			// Synchronizing stays true while task runs wait, so the loop does not idle.
			if (taskRunQueue.isEmpty()) this.synchronizing = false;
			ObjectArrayUtils.forEach(channels, channel -> channel.markNonePending());
			synchFinished(s);
			if (synchronizing) synchFinishedListener.fire(this);
			return;
		}
		anyPreviousChannelPending = false;
		anyPreviousConfigChannelPending = false;
		Scheduler scheduler = new Scheduler(10_000);
		// High-priority channels copy first; the scheduler then repeats their detection and
		// copying between the other channels.
		ObjectArrayUtils.forEachWhere(channels, channel -> channel.copyPendingRows(onlySynchronizeConfiguration),
				channel -> channel.getFilter().isHighPriority());
		ObjectArrayUtils.forEachWhere(channels, channel -> {
			copyPendingRows(channel);
			scheduler.runIfDue(this::synchronizeHighPriority);
		}, channel -> !channel.getFilter().isHighPriority());
		synchFinished(s);
		// Also false when a channel was pending in the previous pass, since copyPendingRows merges
		// wasChannelPending into the flag.
		if (!anyPreviousChannelPending) lastSuccessfulSynchronizationStartTime = currentServerTime;
	}

	/**
	 * Only passes without a decorated string count. Initial synch is marked finished once every
	 * enabled channel has finished its own, never in configuration-only mode, and the logged time
	 * leaves out waiting time.
	 */
	private void synchFinished(String s) {
		if (s != null) return;
		if (searchingForMissedRows)
			if (!ObjectArrayUtils.isTrueForAny(channels, Channel::isSearchingForMissedRows)) {
				searchingForMissedRows = false;
				log.info("Search for missed rows finished");
			}
		if (initialSynchFinished) return;
		if (onlySynchronizeConfiguration) return;
		if (ObjectArrayUtils.isTrueForAny(channels, channel -> channel.getFilter().isEnabled()
				&& !channel.isInitialSynchFinished())) return;
		initialSynchFinished = true;
		if (upsertExecutor.getDstDataSource().isEmbedded()) return;
		log.info("Initial synch from %s finished in %s", srcDataSource,
				TimeSpan.formatTimeSpanLazy(elapsedTime.toMillis() - suspendOrWaitDurationMillis));
	}

	private void synchronizeHighPriority() throws Exception {
		// Same detection and copy as a full pass, limited to high-priority channels.
		ObjectArrayUtils.forEachReverseWhere(channels, channel -> detectChanges(channel, null),
				channel -> channel.getFilter().isHighPriority());
		ObjectArrayUtils.forEachWhere(channels, channel -> channel.copyPendingRows(onlySynchronizeConfiguration),
				channel -> channel.getFilter().isHighPriority());
	}

	private void detectChanges(Channel channel, String s) throws Exception {
		// Checked for every channel, so maintenance mode, switch-off or a regeneration mismatch
		// stops a pass between channels by an exception.
		FewsSqlUtils.ensureNoMaintenanceMode(srcDataSource);
		FewsSqlUtils.ensureSynchSwitchedOn(srcDataSource, upsertExecutor.getDstDataSource());
		validateGlobalRowIdRegeneration();
		// A pending channel keeps its detected rows until they are copied; detecting again is
		// skipped.
		if (channel.isPending()) return;
		if (onlySynchronizeConfiguration) {
			if (!channel.getFilter().isConfig()) return;
		}
		if (onlySynchronizeStatus) {
			if (!channel.getFilter().isStatus()) return;
		}
		if (!channel.getFilter().isEnabled()) return;
		ChangeDetector detector = changeDetectors[channel.getFilter().getIndex()];
		detector.setDecoratedTaskRunId(s);
		channel.setDecoratedTaskRunId(s);
		long networkBytes = detector.getNetworkBytes();
		// The supplier cannot throw checked exceptions, so sneakyThrow rethrows them unchanged to
		// the loop's handlers.
		channel.updatePendingRowIds(onlySynchronizeConfiguration, () -> {
			try {
				RowIdSet set = new RowIdSet();
				detector.findModifiedRows(set, null);
				return set;
			}
			catch (Throwable e) {
				throw sneakyThrow(e);
			}
		});
		// Adds only this detection's traffic: for example 1000 bytes before and 1500 after adds
		// 500.
		channel.getStatistics().incrementNetworkBytes(detector.getNetworkBytes() - networkBytes);
		if (!channel.isPending()) return;
		if (detector.isNewRowsFound()) srcDataSource.refreshTableModificationTimesNow();
		synchronizing = true;
	}

	private void copyPendingRows(Channel channel) throws Exception {
		// A channel that must wait for earlier channels is skipped this pass but still updates the
		// flags below.
		if ((anyPreviousChannelPending && channel.getFilter().isWaitForPendingInPreviousChannels()) ||
				(anyPreviousConfigChannelPending && channel.getFilter().isWaitForPendingInPreviousConfigChannels())) ;
		else channel.copyPendingRows(onlySynchronizeConfiguration);
		boolean pending = channel.isPending();
		anyPreviousChannelPending |= pending;
		if (channel.getFilter().isConfig()) anyPreviousConfigChannelPending |= pending;
		// Ordered after this channel's own state but before overwriting its previous one: if
		// channel A was pending last pass and is clear now, a later channel B that waits for
		// previous channels still waits one more pass.
		anyPreviousChannelPending |= wasChannelPending[channel.getFilter().getIndex()];
		wasChannelPending[channel.getFilter().getIndex()] = pending;
	}

	public boolean isDisposed() { return disposed; }

	@Override
	public void dispose() {
		// Repeated calls return at once; statistics are saved with a 10 s limit, and failures are
		// only logged.
		if (disposed) return;
		disposed = true;
		ThreadUtils.stop(thread);
		ThreadUtils.stop(executorService);
		try {
			ThreadUtils.runWithinTime("save channel  statistics", Timeout.start(10_000), () -> {
				try {
					ObjectArrayUtils.forEach(channels, channel -> channel.getStatistics().save());
				}
				catch (SQLException e) {
					log.error(e);
				}
				return null;
			});
		}
		catch (Exception e) {
			log.error(e);
		}
	}

	public boolean isSynchronizing() { return synchronizing; }
	public boolean isInitialSynchFinished() { return initialSynchFinished; }
	public UpsertExecutor getUpsertExecutor() { return upsertExecutor; }
	public SynchProfile getProfile() { return profile; }
	public Channel getChannel(ChannelFilter filter) { return this.channels[filter.getIndex()]; }
	public boolean isTaskRunQueueEmpty() { return taskRunQueue.isEmpty(); }

	public long getLastSuccessfulSynchronizationStartTime() {
		return lastSuccessfulSynchronizationStartTime;
	}

	/**
	 * Always true during the first 60 s; afterwards false while reconnecting or idle, otherwise
	 * true until the initial synch is done, then only while searching for missed rows.
	 */
	public boolean isRollingBarrelSuspendRequired() {
		if (elapsedTime.toMillis() < 60_000) return true;
		if (srcDataSource.isReconnecting()) return false;
		if (!synchronizing) return false;
		if (!initialSynchFinished) return true;
		return searchingForMissedRows;
	}

	public void addChannelStartedListener(Object referenceObject, Listener<Channel> listener) {
		channelStartedListeners.add(referenceObject, listener);
	}

	public void addChannelFinishedListener(Object referenceObject, Listener<Channel> listener) {
		channelFinishedListeners.add(referenceObject, listener);
	}

	public void addChunkFinishedListener(Object referenceObject, Listener<Channel> listener) {
		chunkFinishedListener.add(referenceObject, listener);
	}

	public void addSynchFinishedListener(Object referenceObject, Listener<Synchronizer> listener) {
		synchFinishedListener.add(referenceObject, listener);
	}

	public void addTaskRunFinishedListener(Object referenceObject, Listener<TaskRunId> listener) {
		taskRunFinishedListener.add(referenceObject, listener);
	}

	public int removeListeners(Object referenceObject) {
		return listenersFactory.removeListeners(referenceObject);
	}

	public String getFilterNamesNotInitialSynchFinished() {
		// Each unfinished channel adds a space and its filter name; the result is empty when every
		// channel has finished.
		StringBuffer sb = new StringBuffer();
		ObjectArrayUtils.forEach(channels, channel -> {
			if (!channel.isInitialSynchFinished()) sb.append(' ').append(channel.getFilter().getName());
		});
		return sb.toString();
	}

	/** Rethrows any throwable unchecked, so checked exceptions can pass through lambdas that don't declare them. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is unchecked after erasure, so the throwable passes through unchanged; the
		// declared return type lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
}
