/*
 * Runs one background thread that keeps a destination database in step with a source database,
 * channel by channel. Each loop pass waits out maintenance, switched-off and failover states,
 * checks that both databases agree on the global row id regeneration time, initializes once, and
 * then validates, runs a full pass, or works through queued task runs. A pass first asks every
 * channel's change detector for modified rows, in reverse channel order, and then copies the
 * pending rows, high-priority channels first. The loop sleeps only while nothing is pending, and
 * queueTaskRun and startValidation wake it early through a semaphore.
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

import nl.ixvodex.fews.common.synchronization.DeletedRowsTable;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.SQLForeignKeyConstraintViolationException;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ThreadUtils;

import org.apache.log4j.Logger;

public class Synchronizer implements Disposable {
	private static final Logger log = Logger.getLogger(Synchronizer.class);
	/**
	 * Holds the loop thread and the four pool threads under one group.
	 */
	private static final ThreadGroup THREAD_GROUP = new ThreadGroup("_synchronizer");
	private final ExtendedDataSource srcDataSource;
	private final SynchProfile profile;
	private final UpsertExecutor upsertExecutor;
	private final RowIdSet synchDisabledRows;
	private final ChangeDetector[] changeDetectors;
	private final Channel[] channels;
	/**
	 * The set mirrors the queue so that an id is queued at most once; an id leaves the set only
	 * after its synchronization completes.
	 */
	private final Queue<TaskRunId> taskRunQueue = new ConcurrentLinkedDeque<>();
	private final Set<TaskRunId> pendingTaskRuns = Collections.newSetFromMap(new ConcurrentHashMap<>());

	/**
	 * A fixed pool of four threads with an unbounded queue, shared by every channel for its copy
	 * work.
	 */
	private final ExecutorService executorService = new ThreadPoolExecutor(4, 4,
			0L, TimeUnit.MILLISECONDS,
			new LinkedBlockingQueue<Runnable>(),
			ThreadUtils.createThreadFactory(THREAD_GROUP, 4, "_synchronization_"));

	private final Thread thread = new Thread(THREAD_GROUP, this::run, "_ detect_changed_and_update");
	private volatile boolean started = false;
	/**
	 * Cleared when maintenance mode or switch-off is caught, so that init runs again afterwards.
	 */
	private boolean initialized = false;
	private String srcMcId = null;
	private boolean disposed;
	private volatile boolean synchronizing = false;
	/**
	 * Starts with no permits, so the loop's timed wait lasts the full timeout unless a release
	 * arrives first.
	 */
	private final Semaphore sleepSemaphore = new Semaphore(0);

	private final ListenersFactory listenersFactory = new ListenersFactory();
	private final Listeners<Channel> channelStartedListeners = listenersFactory.get();
	private final Listeners<Channel> channelFinishedListeners = listenersFactory.get();
	private final Listeners<Channel> chunkFinishedListener = listenersFactory.get();
	private final Listeners<Synchronizer> synchFinishedListener = listenersFactory.get();
	private final Listeners<TaskRunId> taskRunFinishedListener = listenersFactory.get();

	/**
	 * Source server time at the start of the last pass that left nothing pending; Long.MIN_VALUE
	 * until such a pass.
	 */
	private long lastSuccessfulSynchronizationStartTime = Long.MIN_VALUE;
	private long lastSynchronizationHighPriorityStartTime = Long.MIN_VALUE;
	private final RowIdSet srcRowIds = new RowIdSet();
	private final RowIdsWithModifications srcRowIdsWithModifications = new RowIdsWithModifications();
	private final RowIdsWithModifications dstRowIdsWithModifications = new RowIdsWithModifications();
	private volatile boolean onlySynchronizeConfiguration = false;
	private volatile boolean initialSynchFinished = false;
	/**
	 * Indexed by filter index; records whether each channel was still pending after the previous
	 * copy pass.
	 */
	private final boolean[] wasChannelPending;
	private boolean anyPreviousChannelPending = false;
	private boolean anyPreviousConfigChannelPending = false;
	private final AtomicBoolean startValidation = new AtomicBoolean(false);

	public Synchronizer(
			ExtendedDataSource srcDataSource,
			SynchProfile profile,
			UpsertExecutor upsertExecutor,
			RowIdSet synchDisabledRows) {

		this.srcDataSource = srcDataSource;
		this.upsertExecutor = upsertExecutor;
		this.profile = profile;
		this.synchDisabledRows = synchDisabledRows;
		// Both arrays are indexed by ChannelFilter.getIndex(), which is how detectors, channels
		// and wasChannelPending are matched up.
		this.changeDetectors = ChangeDetector.clasz.newArrayFromMapped(profile, this::createChangeDetector);
		this.channels = Channel.clasz.newArrayFromMapped(profile, this::createChannel);
		wasChannelPending = new boolean[profile.size()];
	}

	@Deprecated
	public Thread getThread() {
		return thread;
	}


	public void setOnlySynchronizeConfiguration(boolean onlySynchronizeConfiguration) {
		this.onlySynchronizeConfiguration = onlySynchronizeConfiguration;
	}

	private ChangeDetector createChangeDetector(ChannelFilter filter) {
		return new ChangeDetector(srcDataSource, upsertExecutor.getDstDataSource(), filter, srcRowIds, srcRowIdsWithModifications, dstRowIdsWithModifications);
	}

	private Channel createChannel(ChannelFilter filter) {
		return new Channel(srcDataSource, upsertExecutor, synchDisabledRows, executorService,
				false, filter, channelStartedListeners, channelFinishedListeners, chunkFinishedListener);
	}

	public void start() {
		started = true;
		thread.start();
	}

	public boolean isStarted() {
		return started;
	}

	public void queueTaskRun(TaskRunId id) {
		// A duplicate id is ignored and does not wake the loop.
		if (!pendingTaskRuns.add(id)) return;
		taskRunQueue.add(id);
		sleepSemaphore.release();
	}

	public void startValidation() {
		startValidation.set(true);
		sleepSemaphore.release();
	}

	public boolean isPending(TaskRunId id) {
		return pendingTaskRuns.contains(id);
	}

	private void run() {
		// The outer loop restarts the inner loop after every handled exception; only Interruption
		// and Error end the thread.
		while (true) {
			try {
				//noinspection InfiniteLoopStatement
				while (true) {
					FewsSqlUtils.waitWhileMaintenanceMode(srcDataSource, upsertExecutor.getDstDataSource());
					FewsSqlUtils.waitWhileSwitchedOff(srcDataSource, upsertExecutor.getDstDataSource());
					FewsSqlUtils.waitWhileFailover(srcDataSource, upsertExecutor.getDstDataSource());

					// A mismatch throws an Error, which the catch below turns into a permanent
					// stop of the thread.
					validateGlobalRowIdRegeneration();
					init();
					// A validation request takes precedence over queued task runs, and a full pass
					// with no task run id runs only when the queue is empty.
					if (startValidation.getAndSet(false))
						validate();
					else if (taskRunQueue.isEmpty())
						synchronizeAll(null);
					else
						CollectionUtils.pollAll(taskRunQueue, id -> {
							boolean completed = false;
							try {
								// If a synchronization throws, completed stays false and the
								// finally block requeues the id, which is still in
								// pendingTaskRuns, so it is retried on a later iteration.
								id.forEachDecorated(this::synchronizeAll);
								completed = true;
								pendingTaskRuns.remove(id);
								taskRunFinishedListener.fire(id);
							} finally {
								if (!completed)
									taskRunQueue.add(id);
							}
						});

					// While channels are still pending the loop goes round again at once;
					// otherwise it waits up to 3000 ms or until a release.
					if (!synchronizing)
						ThreadUtils.tryAcquire(sleepSemaphore, 3_000);

					ObjectArrayUtils.forEach(channels, c -> c.getStatistics().saveWhenNeeded());
				}
			} catch (MaintenanceModeDetected | SynchSwitchedOff e) {
				initialized = false;
				//will wait before next loop iteration
			} catch (SQLForeignKeyConstraintViolationException e) {
				log.error("Foreign key error. Search for missed rows\n" + e.getMessage());
				// Resets the detect time of every channel whose filter has an unlimited max age
				// and drops its pending rows, so that these channels are detected again.
				resetParentTablesLastDetectTimes();
			} catch (Exception e) {
				//catch here, and wait before next loop iteration
				log.error(e.getMessage(), e);
				// Any other failure is logged and the thread backs off for 60 seconds before
				// retrying.
				ThreadUtils.sleep(60_000);
			} catch (Interruption i) {
				return;
			} catch (Error e) {
				//log and stop the synchronization thread
				log.error(e.getMessage(), e);
				return;
			}
		}
	}

	private void validate() throws Exception {
		log.info("Start validation synchronization channels");
		ObjectArrayUtils.forEach(changeDetectors, d -> d.validate(upsertExecutor.getSynchDisabledRows()));
		log.info("End validation synchronization channels");
	}

	private void resetParentTablesLastDetectTimes() {
		ObjectArrayUtils.forEachWhere(channels,
				c -> c.getFilter().getMaxAge() == Long.MAX_VALUE,
				c -> {
					changeDetectors[c.getFilter().getIndex()].resetLastDetectTime();
					c.clearPending();
				});
	}

	private void validateGlobalRowIdRegeneration() throws SQLException {
		final long srcTime = FewsSqlUtils.getGlobalRowIdRegenerationTime(srcDataSource);
		final long dstTime = FewsSqlUtils.getGlobalRowIdRegenerationTime(upsertExecutor.getDstDataSource());
		if (srcTime == dstTime) return;
		// The two ensure checks run before the Error is thrown, so a maintenance or switched-off
		// state is checked first.
		FewsSqlUtils.ensureNoMaintenanceMode(srcDataSource);
		FewsSqlUtils.ensureSynchSwitchedOn(srcDataSource, upsertExecutor.getDstDataSource());
		throw new Error("Synchronization stopped due global row id regeneration time mismatch between both databases," +
				" src=" + srcDataSource + ": " + DateUtils.toString(srcTime) +
				" millis: " + DateUtils.getMillisPart(srcTime) +
				", dst=" + upsertExecutor.getDstDataSource() + ": " + DateUtils.toString(dstTime) +
				" millis: " + DateUtils.getMillisPart(dstTime) +
				", diff=" + DateUtils.formatRelativeMillis(dstTime - srcTime));
	}

	private void init() throws Exception {
		// Runs once per initialized cycle, since run resets the flag after maintenance or
		// switch-off.
		if (initialized) return;

		srcMcId = FewsSqlUtils.getMcId(srcDataSource);
		log.info("Read unprocessed deleted rows on server");
		final RowIdSet deletedRowsOnServer = DeletedRowsTable.readUnprocessedDeletedRows(srcDataSource);
		// synchDisabledRows is shared with the upsert side, so the lock guards the bulk add.
		synchronized (synchDisabledRows) {
			synchDisabledRows.addAll(deletedRowsOnServer);
		}
		ObjectArrayUtils.forEach(channels, c -> {
			c.init(srcMcId);
			// For an embedded destination, each detector resumes from the last successful
			// synchronization start time stored in the channel statistics.
			if (upsertExecutor.getDstDataSource().isEmbedded())
				changeDetectors[c.getFilter().getIndex()].setLastDetectTime(c.getStatistics().getLastSuccessfulSynchStartTime());
		});

		initialized = true;
		// Marks the thread busy so that the first pass after init does not sleep.
		synchronizing = true;
	}

	private void synchronizeAll(String decoratedTaskRunId) throws Exception {
		// Captured before detection starts, so the recorded success time is never later than any
		// change picked up in this pass.
		final long srcServerTimeAtHighPriorityStart = srcDataSource.getCurrentServerTime();
		final boolean synchronizingBefore = synchronizing;

		srcDataSource.refreshTableModificationTimesNow();
		ObjectArrayUtils.forEachReverse(channels, c -> detectChanges(c, decoratedTaskRunId));

		// Nothing pending: synchronizing is cleared, and the finished listeners fire only on the
		// change from busy to idle. Only a full pass, with no task run id and not limited to
		// configuration, marks the initial synchronization finished.
		if (!ObjectArrayUtils.anyMatch(channels, Channel::isPending)) {
			synchronizing = false;
			if (synchronizingBefore) synchFinishedListener.fire(this);
			if (!onlySynchronizeConfiguration && decoratedTaskRunId == null) initialSynchFinished = true;
			lastSuccessfulSynchronizationStartTime = srcServerTimeAtHighPriorityStart;
			return; //nothing to do
		}

		// These flags collect pending state across the non-high-priority channels of this pass, in
		// channel order.
		anyPreviousChannelPending = false;
		anyPreviousConfigChannelPending = false;

		lastSynchronizationHighPriorityStartTime = System.currentTimeMillis();
		ObjectArrayUtils.forEachWhere(channels, c -> c.getFilter().isHighPriority() && c.isPending(), c -> c.copyPendingRows(onlySynchronizeConfiguration));
		// Non-high-priority channels are copied in order, and after any channel that ends 10
		// seconds or more after the last high-priority round, detection and copying run again for
		// the high-priority channels. For example, a 25-second channel followed by short ones
		// triggers one such round after it.
		ObjectArrayUtils.forEachWhere(channels,
				c -> !c.getFilter().isHighPriority(),
				c -> {
					copyPendingRows(c);
					//todo: start thread to avoid delay long channel
					if (System.currentTimeMillis() - lastSynchronizationHighPriorityStartTime < 10_000)
						return;
					lastSynchronizationHighPriorityStartTime = System.currentTimeMillis();
					synchronizeHighPriority();
				});

		// The success time advances only if no non-high-priority channel is pending now or was
		// pending after the previous pass.
		if (anyPreviousChannelPending)
			return;
		lastSuccessfulSynchronizationStartTime = srcServerTimeAtHighPriorityStart;
	}

	private void synchronizeHighPriority() throws Exception {
		ObjectArrayUtils.forEachReverseWhere(channels, c -> c.getFilter().isHighPriority(), c -> detectChanges(c, null));
		ObjectArrayUtils.forEachWhere(channels, c -> c.getFilter().isHighPriority() && c.isPending(), c -> c.copyPendingRows(onlySynchronizeConfiguration));
	}

	private void detectChanges(Channel channel, String decoratedTaskRunId) throws Exception {
		FewsSqlUtils.ensureNoMaintenanceMode(srcDataSource);
		FewsSqlUtils.ensureSynchSwitchedOn(srcDataSource, upsertExecutor.getDstDataSource());
		validateGlobalRowIdRegeneration();
		// A channel still pending from an earlier pass keeps its rows and is not detected again
		// until they are copied.
		if (channel.isPending()) return; //already in queue
		if (onlySynchronizeConfiguration && !channel.getFilter().isConfig()) return; //do not add pending rows

		final ChangeDetector changeDetector = changeDetectors[channel.getFilter().getIndex()];
		changeDetector.setDecoratedTaskRunId(decoratedTaskRunId);
		channel.setDecoratedTaskRunId(decoratedTaskRunId);

		// The detector's byte counter is cumulative, so only the difference from this call is
		// added to the channel statistics.
		final long networkBytesBefore = changeDetector.getNetworkBytes();
		channel.updatePendingRowIds(onlySynchronizeConfiguration, changeDetector::findModifiedRows);
		channel.getStatistics().incrementNetworkBytes(changeDetector.getNetworkBytes() - networkBytesBefore);

		if (!channel.isPending()) return;
		// Found new rows cause the table modification times to be refreshed before later channels
		// are detected.
		if (changeDetector.isNewRowsFound()) srcDataSource.refreshTableModificationTimesNow();
		synchronizing = true;
	}

	private void copyPendingRows(Channel c) throws Exception {
		// A channel holds back its copy when it must wait for earlier pending channels. For
		// example, if channel 0 is still pending, a later channel with
		// isWaitForPendingInPreviousChannels skips copying this pass but still reports its own
		// pending state.
		final boolean mustWait = (anyPreviousChannelPending && c.getFilter().isWaitForPendingInPreviousChannels()) ||
				(anyPreviousConfigChannelPending && c.getFilter().isWaitForPendingInPreviousConfigChannels());
		if (!mustWait) c.copyPendingRows(onlySynchronizeConfiguration);
		final boolean isPending = c.isPending();
		anyPreviousChannelPending |= isPending;
		if (c.getFilter().isConfig())
			anyPreviousConfigChannelPending |= isPending;
		// A channel's pending state from the previous pass also counts as pending for the channels
		// after it, and the current state is then stored for the next pass.
		anyPreviousChannelPending |= wasChannelPending[c.getFilter().getIndex()];
		wasChannelPending[c.getFilter().getIndex()] = isPending;
	}

	public boolean isDisposed() {
		return disposed;
	}

	@Override
	public void dispose() {
		// Disposal runs once. shutdown lets tasks already queued on the pool finish but accepts no
		// new ones, and then the statistics of every channel are saved.
		if (disposed) return;
		disposed = true;

		ThreadUtils.stop(thread);
		executorService.shutdown();
		try {
			ObjectArrayUtils.forEach(channels, c -> c.getStatistics().save());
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

}
