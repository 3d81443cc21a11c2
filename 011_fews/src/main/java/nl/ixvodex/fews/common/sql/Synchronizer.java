/*
 * Runs one background loop that finds changed rows in a source database and copies them to the
 * destination behind the upsert executor. Each profile entry gets a change detector and a channel,
 * and the two share that index's destination RowIdsWithModifications. Detectors supply row ids
 * through updatePendingRowIds, and channels copy them with copyPendingRows using a four-thread
 * pool. Callers queue task runs or request validation, and both wake the loop through a semaphore.
 * Each pass waits out maintenance mode and switch-off, initializes when needed, then validates,
 * synchronizes everything, or drains the task run queue, firing listeners as work finishes. Call
 * start once; dispose stops the thread and pool and saves channel statistics.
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

public class Synchronizer implements Disposable
{
	private static final Logger log = LogManager.getLogger();
	/**
	 * Static, so the loop threads and pool threads of every instance share this group.
	 */
	private static final ExtendedThreadGroup THREAD_GROUP = new ExtendedThreadGroup( "_synchronizer");

	private final ExtendedDataSource srcDataSource;
	private final SynchProfile profile;
	private final UpsertExecutor upsertExecutor;
	/**
	 * Filled from the source's unprocessed deleted rows while holding this set's monitor, and
	 * handed to every channel.
	 */
	private final RowIdSet deletedRows;
	private final ChangeDetector[] changeDetectors;
	private final Channel[] channels;
	/**
	 * Works together with pendingTaskRuns: an id stays in the set from queueTaskRun until all its
	 * decorated runs have synchronized, so queuing it again meanwhile does nothing.
	 */
	private final Queue<TaskRunId> taskRunQueue = new ConcurrentLinkedDeque<>();
	private final Set<TaskRunId> pendingTaskRuns = Collections.newSetFromMap( new ConcurrentHashMap<>());
	/**
	 * Fixed at four threads with an unbounded work queue; every channel receives this pool for its
	 * copying.
	 */
	private final ExecutorService executorService = new ThreadPoolExecutor(
		4, 4, 0L, TimeUnit.MILLISECONDS,
		new LinkedBlockingQueue(),
		ThreadUtils.createThreadFactory( THREAD_GROUP, 4, "_synchronization_")
	);
	/**
	 * Created in the constructor to run run(), and started only by start().
	 */
	private final Thread thread;

	private volatile boolean started = false;
	/**
	 * Cleared when maintenance mode or switch-off is detected, so the next pass runs init again.
	 */
	private boolean initialized = false;
	private String srcMcId = null;
	private boolean disposed = false;
	/**
	 * Set by init and by detectChanges when a channel becomes pending. Cleared when nothing is
	 * pending and no task run is queued, or on failure. While true the loop does not pause between
	 * passes.
	 */
	private volatile boolean synchronizing = false;

	/**
	 * Starts with no permits. Each release lets one later wait return at once, so a wake-up given
	 * before the loop waits is not lost.
	 */
	private final Semaphore sleepSemaphore = new Semaphore( 0 );
	private final ListenersFactory listenersFactory = new ListenersFactory();
	private final Listeners<Channel> channelStartedListeners = listenersFactory.get();
	private final Listeners<Channel> channelFinishedListeners = listenersFactory.get();
	private final Listeners<Channel> chunkFinishedListener = listenersFactory.get();
	private final Listeners<Synchronizer> synchFinishedListener = listenersFactory.get();
	private final Listeners<TaskRunId> taskRunFinishedListener = listenersFactory.get();

	/**
	 * Stays Long.MIN_VALUE until a pass copies rows and leaves no channel pending. A pass that
	 * finds nothing pending at all does not update it.
	 */
	private long lastSuccessfulSynchronizationStartTime = Long.MIN_VALUE;
	/**
	 * Set after a foreign key violation and cleared by the next successful pass. While set,
	 * isRollingBarrelSuspendRequired returns true.
	 */
	private volatile boolean searchingForMissedRows = false;
	private final RowIdsWithModifications srcRowIdsWithModifications = new RowIdsWithModifications();
 	/**
 	 * One per profile index, shared between the detector and the channel of that index;
 	 * srcRowIdsWithModifications is shared by all detectors.
 	 */
 	private final RowIdsWithModifications[] dstRowIdsWithModifications;
	private volatile boolean onlySynchronizeConfiguration = false;
	private boolean onlySynchronizeStatus = false;
	private volatile boolean initialSynchFinished = false;
	/**
	 * Per index, whether the channel was still pending after its last copy attempt. It makes a
	 * channel left pending in the previous pass keep blocking later channels for one more pass.
	 */
	private final boolean[] wasChannelPending;
	private boolean anyPreviousChannelPending = false;
	private boolean anyPreviousConfigChannelPending = false;

	/**
	 * Holds only the latest request; a second call before the loop reads it replaces the first.
	 */
	private final AtomicReference<TaskRunId[]> startValidation = new AtomicReference<>( null );
	/**
	 * Cached so the rolling barrel table is read only when the cached start is older than a day.
	 */
	private long remoteRollingBarrelLastStartTime = Long.MIN_VALUE;
	private ElapsedTime elapsedTime = ElapsedTime.start();
	/**
	 * Total time spent in waitUntilSynchAllowed, subtracted from the logged initial synch
	 * duration.
	 */
	private long suspendOrWaitDurationMillis = 0;

	public Synchronizer( ExtendedDataSource srcDataSource, SynchProfile profile, UpsertExecutor upsertExecutor, RowIdSet deletedRows ) {
		this.thread = ThreadUtils.newThread( THREAD_GROUP, this::run, "_detect_changes_and_updates_" + srcDataSource );
		this.srcDataSource = srcDataSource;
		this.upsertExecutor = upsertExecutor;
		this.profile = profile;
		this.deletedRows = deletedRows;
		// Must be built before the detectors and channels, because their factory methods index
		// into this array by filter index.
		dstRowIdsWithModifications = RowIdsWithModifications.clasz.newArrayFromMapped(profile, filter -> new RowIdsWithModifications() );
		changeDetectors = ChangeDetector.clasz.newArrayFromMapped( profile, this::createChangeDetector );
		channels = Channel.clasz.newArrayFromMapped( profile, this::createChannel );
		wasChannelPending = new boolean[profile.size()];
	}

	@Deprecated
	public Thread getThread(){
		return thread;
	}

	public void setOnlySynchronizeConfiguration( boolean onlySynchronizeConfiguration ) {
		this.onlySynchronizeConfiguration = onlySynchronizeConfiguration;
	}

	private ChangeDetector createChangeDetector( ChannelFilter filter ) {
		return new ChangeDetector( srcDataSource, upsertExecutor.getDstDataSource(), filter, srcRowIdsWithModifications, dstRowIdsWithModifications[filter.getIndex()] );
	}

	private Channel createChannel( ChannelFilter filter ) {
		return new Channel( srcDataSource, upsertExecutor, deletedRows, executorService, false, filter, dstRowIdsWithModifications[filter.getIndex()]
		, channelStartedListeners, channelFinishedListeners, chunkFinishedListener );
	}

	public void start() {
		// Thread.start throws if called a second time, so start must be called only once.
		started = true;
		thread.start();
	}

	public boolean isStarted() {
		return started;
	}

	public void queueTaskRun( TaskRunId id ) {
		// A duplicate id is neither queued again nor wakes the loop.
		if ( !pendingTaskRuns.add( id )){
			return;
		}
		taskRunQueue.add( id );

		sleepSemaphore.release();
	}

	public void startValidation( TaskRunId[] ids ) {
		startValidation.set(ids);
		sleepSemaphore.release();
	}

	public boolean isPending( TaskRunId id ) {
		return pendingTaskRuns.contains( id );
	}

	private void waitUntilSynchAllowed() throws Exception {
		ElapsedTime time = ElapsedTime.start();
		try	{
			FewsSqlUtils.waitWhileMaintenanceMode( srcDataSource, upsertExecutor.getDstDataSource() );
			FewsSqlUtils.waitWhileSwitchedOff( srcDataSource, upsertExecutor.getDstDataSource() );
			waitUntilTheRemoteRollingBarrelHasCompletedOnceInTheLastDay();
		}
		finally {
			// Added in finally, so waits that end by exception are counted too.
			suspendOrWaitDurationMillis = suspendOrWaitDurationMillis + time.toMillis();
		}
	}

	private void run(){
		// The loop body is the try statement; each failure is handled and the loop continues,
		// except the two catches that return.
		while ( !Thread.currentThread().isInterrupted() ) try {
			waitUntilSynchAllowed();
			// When true, detectChanges skips every channel whose filter is not a status channel.
			onlySynchronizeStatus = FewsSqlUtils.detectAndLogForecastDataSynchronizationSuspended( srcDataSource, upsertExecutor.getDstDataSource() );

			// A mismatch ends in an Error that reaches the Throwable catch and stops this thread,
			// unless maintenance mode or switch-off is detected first.
			validateGlobalRowIdRegeneration();

			init();

			// Consumes the request, and validation replaces synchronization for this pass.
			TaskRunId[] validationTaskRunIds = startValidation.getAndSet( null );
			if ( validationTaskRunIds != null ){
				validate( validationTaskRunIds );
			}
			else if ( taskRunQueue.isEmpty() ){
				// A null decorated id means a general pass not tied to any task run.
				synchronizeAll( null);
			} else {
				CollectionUtils.pollAll( taskRunQueue, taskRunId -> {
					boolean completed = false;
					try {
						taskRunId.forEachDecorated( decoratedTaskRunId -> synchronizeAll( decoratedTaskRunId));
						completed = true;
						pendingTaskRuns.remove( taskRunId );
						taskRunFinishedListener.fire( taskRunId );
					} finally {
						// A failed task run goes back to the queue and stays in pendingTaskRuns,
						// so it is retried in a later pass.
						if ( !completed ){
							taskRunQueue.add( taskRunId );
						}
					}
				});
			}


			// Pauses at most 3 seconds only when no work remains; queueTaskRun and startValidation
			// end the pause early.
			if ( !synchronizing ){
				ThreadUtils.tryAcquire( sleepSemaphore, Timeout.start( 3000));
			}
			ObjectArrayUtils.forEach( channels, channel -> channel.getStatistics().saveWhenNeeded());
		}
		catch ( MaintenanceModeDetected | SynchSwitchedOff e ){
			// Forces init to run again, which rereads the mc id and the deleted rows.
			initialized = false;
			synchronizing = false;
		}
		catch ( SQLForeignKeyConstraintViolationException e ){
			log.warn( "Foreign key error. Search for missed rows\n" + e.getMessage() );
			// Lets the non-interruptible channels detect again from scratch, so parent rows that
			// were missed get copied.
			resetParentTablesLastDetectTimes(  );
		}
		catch ( Exception e ){
			log.error(e);
			synchronizing = false;
			// Other exceptions pause the loop for a minute before the next pass.
			ThreadUtils.sleep( 60_000 );
		}
		catch ( Interruption|ThreadDeath e ){
			synchronizing = false;
			return;
		}
		catch ( Throwable e ){
			synchronizing = false;
			log.error(e);
			return;
		}
		// Reached only when the loop ends because the thread's interrupt flag is set.
		synchronizing = false;
	}

	/**
	 * Errors are logged and not rethrown, so the loop carries on. Forecast-triggered detectors are
	 * validated once per decorated id of every task run; other detectors are validated once.
	 */
	private void validate( TaskRunId[] taskRunIds ) {
		try {
			log.info( "Start validation synchronization channels");
			readUnprocessedDeletedRows();
			ObjectArrayUtils.forEach( changeDetectors, detector -> {
				if ( detector.getFilter().isForecastTriggered() ){
					for ( TaskRunId id : taskRunIds) {
						id.forEachDecorated( decoratedTaskRunId -> {
							detector.setDecoratedTaskRunId( decoratedTaskRunId );
							detector.validate( upsertExecutor.getDeletedRows());
						});
					}
				} else {
					detector.validate( upsertExecutor.getDeletedRows() );
				}
			});
			log.info( "End validation synchronization channels");
		}
		catch ( Exception e ){
			log.error(e);
		}
	}

	/**
	 * Clearing pending matters: detectChanges skips pending channels, so without it the reset
	 * detectors would not run.
	 */
	private void resetParentTablesLastDetectTimes() {
		searchingForMissedRows = true;
		ObjectArrayUtils.forEachWhere( channels, channel -> !channel.getFilter().isInterruptible(), channel -> {
			changeDetectors[channel.getFilter().getIndex()].resetLastDetectTime();
			channel.clearPending();
		});
	}

	/**
	 * Equal times let synchronization continue. On a mismatch, maintenance mode and switch-off are
	 * checked first so they can throw their retryable exceptions; only otherwise does the fatal
	 * Error follow.
	 */
	private void validateGlobalRowIdRegeneration() throws SQLException {
		long globalRowIdRegenerationTime = FewsSqlUtils.getGlobalRowIdRegenerationTime( srcDataSource );
		long globalRowIdRegenerationTime1 = FewsSqlUtils.getGlobalRowIdRegenerationTime( upsertExecutor.getDstDataSource() );

		if ( globalRowIdRegenerationTime == globalRowIdRegenerationTime1 ){
			return;
		}

		FewsSqlUtils.ensureNoMaintenanceMode( srcDataSource );
		FewsSqlUtils.ensureSynchSwitchedOn( srcDataSource, upsertExecutor.getDstDataSource() );

		throw new Error(
			"Synchronization stopped due global row id regeneration time mismatch between both databases, "
			+ "src=" + srcDataSource + ": " + DateUtils.toString( globalRowIdRegenerationTime  ) + " millis: " + DateUtils.getMillisPart( globalRowIdRegenerationTime )
			+ ", dst=" + upsertExecutor.getDstDataSource() + ": " + DateUtils.toString( globalRowIdRegenerationTime1 ) + " millis: " + DateUtils.getMillisPart( globalRowIdRegenerationTime1 )
			+ ", diff=" + DateUtils.formatRelativeMillis( globalRowIdRegenerationTime1 - globalRowIdRegenerationTime)
		);
	}

	/**
	 * Runs once per initialized cycle: reads the source mc id, waits for the remote rolling
	 * barrel, loads deleted rows and initializes every channel.
	 */
	private void init() throws Exception {
		if ( initialized ){
			return;
		}

		srcMcId = FewsSqlUtils.getMcId( srcDataSource );

		waitUntilTheRemoteRollingBarrelHasCompletedOnceInTheLastDay();

		readUnprocessedDeletedRows();

		ObjectArrayUtils.forEach( channels, channel -> {
			channel.init( srcMcId );
			if ( upsertExecutor.getDstDataSource().isEmbedded() ){
				// in embedded mode the last detect time is taken from the last successful synch start time
				changeDetectors[channel.getFilter().getIndex()].setLastDetectTime( channel.getStatistics().getLastSuccessfulSynchStartTime() );
			}
		});

		initialized = true;
		// Marks work as ongoing, so the loop does not pause after the first pass.
		synchronizing = true;
	}

	/**
	 * Not needed for an embedded destination. Otherwise a start newer than server time minus
	 * 86,400,000 ms is required. For example, a start 25 hours ago fails, so the table is polled
	 * every 30 seconds until a newer start appears.
	 */
	private void waitUntilTheRemoteRollingBarrelHasCompletedOnceInTheLastDay() throws Exception {
		if ( upsertExecutor.getDstDataSource().isEmbedded() ){
			return;
		}
		if ( remoteRollingBarrelLastStartTime > srcDataSource.getCurrentServerTime() - 86_400_000L ){
			return;
		}

		RollingBarrelTimesTable table = new RollingBarrelTimesTable(srcDataSource);
		for ( int iteration = 0; ; iteration++ ) {
			remoteRollingBarrelLastStartTime = table.readRollingBarrelStatistics().getLastStartTime();
			if ( remoteRollingBarrelLastStartTime > srcDataSource.getCurrentServerTime() - 86_400_000L ){
				return;
			}
			ThreadUtils.sleep( 30_000 );
			// Logs only once, after the first 30-second wait.
			if ( iteration == 0 ){
				log.info( "The rolling barrel never completed in the last 24 hours on the remote MC " + FewsSqlUtils.getMcId( srcDataSource) + ". Wait for the remote MC to complete the rolling barrel run." );
			}
		}
	}

	private void readUnprocessedDeletedRows() throws Exception {
		ElapsedTime time = ElapsedTime.start();
		log.info( "Read unprocessed deleted rows on server" + srcMcId);
		RowIdSet set = DeletedRowsTable.readUnprocessedDeletedRows( srcDataSource );
		log.info( "Read unprocessed deleted rows on server from %s done in %s", srcMcId, time);
		// The set is locked while adding because other code using it may run on other threads.
		synchronized ( deletedRows ) {
			deletedRows.addAll( set );
		}
	}

	/**
	 * Detects changes in every channel in reverse order. If none is pending it ends the work state
	 * and returns; otherwise it copies high priority channels first, then the others with high
	 * priority rounds in between.
	 */
	private void synchronizeAll( String decoratedTaskRunId ) throws Exception {
		// Read before detection, so a success records when this pass began.
		long currentServerTime = srcDataSource.getCurrentServerTime();
		// This local keeps the value at entry, so the finished listeners fire only if the pass
		// started while work was ongoing.
		boolean synchronizing = this.synchronizing;

		srcDataSource.refreshTableModificationTimesNow();
		ObjectArrayUtils.forEachReverse( channels, channel -> detectChanges( channel, decoratedTaskRunId ));
		if( !ObjectArrayUtils.anyMatch( channels, Channel::isPending ) ){
			// Work stays flagged while task runs are still queued.
			if ( taskRunQueue.isEmpty() ){
				this.synchronizing = false;
			}
			if ( synchronizing ){
				synchFinishedListener.fire( this  );
			}
			// The first pass with nothing pending that is neither config-only nor tied to a task
			// run counts as the initial synch; its duration excludes waiting time.
			if ( !initialSynchFinished && !onlySynchronizeConfiguration && decoratedTaskRunId == null ) {
				log.info( "Initial synch from %s finished in %s", srcDataSource, TimeSpan.formatTimeSpanLazy( elapsedTime.toMillis() - suspendOrWaitDurationMillis ));
				initialSynchFinished = true;
			}
			return;
		}

		// Reset each pass; copyPendingRows accumulates them channel by channel.
		anyPreviousChannelPending = false;
		anyPreviousConfigChannelPending = false;
		// high priority channels are synchronized in between, at most once per interval
		Scheduler scheduler = new Scheduler( 10_000 );
		ObjectArrayUtils.forEachWhere( channels, channel -> channel.getFilter().isHighPriority() && channel.isPending(), channel -> channel.copyPendingRows( onlySynchronizeConfiguration) );
		ObjectArrayUtils.forEachWhere( channels, channel -> !channel.getFilter().isHighPriority(), channel -> {
			copyPendingRows( channel );
			scheduler.runIfDue( this::synchronizeHighPriority );
		});
		// Any channel still pending, now or after the previous pass, withholds the success time
		// and keeps searchingForMissedRows set.
		if ( anyPreviousChannelPending ){
			return;
		}
		lastSuccessfulSynchronizationStartTime = currentServerTime;
		searchingForMissedRows = false;
	}

	private void synchronizeHighPriority() throws Exception {
		// Uses the same reverse order as synchronizeAll, and is always a general pass with no task
		// run id.
		ObjectArrayUtils.forEachReverseWhere( channels, channel -> channel.getFilter().isHighPriority(), channel -> detectChanges( channel, null ) );
		ObjectArrayUtils.forEachWhere( channels, channel -> channel.getFilter().isHighPriority() && channel.isPending(), channel -> channel.copyPendingRows( onlySynchronizeConfiguration) );
	}

	/**
	 * The first three checks throw to abort the whole pass. The later ones skip a channel that is
	 * already pending, filtered out by the current mode, or disabled.
	 */
	private void detectChanges( Channel channel, String decoratedTaskRunId ) throws Exception {
		FewsSqlUtils.ensureNoMaintenanceMode( srcDataSource );
		FewsSqlUtils.ensureSynchSwitchedOn( srcDataSource, upsertExecutor.getDstDataSource() );
		validateGlobalRowIdRegeneration();

		if ( channel.isPending() ) {
			// skip if already added pending rows
			return;
		}
		if ( onlySynchronizeConfiguration && !channel.getFilter().isConfig() )	{
			return;
		}
		if ( onlySynchronizeStatus && !channel.getFilter().isStatus() ){
			return;
		}
		if ( !channel.getFilter().isEnabled() ){
			return;
		}

		ChangeDetector detector = changeDetectors[channel.getFilter().getIndex()];
		detector.setDecoratedTaskRunId( decoratedTaskRunId );
		channel.setDecoratedTaskRunId( decoratedTaskRunId );
		// The detector's byte counter is cumulative, so only the difference is credited. For
		// example, 1,000 bytes before and 1,500 after adds 500 to this channel.
		long networkBytes = detector.getNetworkBytes();
		channel.updatePendingRowIds( onlySynchronizeConfiguration, () -> {
			RowIdSet set = new RowIdSet();
			detector.findModifiedRows( set, null );
			return set;
		});
		channel.getStatistics().incrementNetworkBytes( detector.getNetworkBytes() - networkBytes );
		if ( channel.isPending() ) {
			if ( detector.isNewRowsFound() ){
				// if new rows are found refresh the table modification times
				srcDataSource.refreshTableModificationTimesNow();
			}
			synchronizing = true;
		}
	}

	private void copyPendingRows( Channel channel ) throws Exception {
		// Parsed as (a && b) || (c && d): a channel waits if it asks to wait on any earlier
		// pending channel, or on earlier pending config channels. A skipped channel stays pending.
		boolean skipCopyPendingRowsBecausePriorChannelStillPending = anyPreviousChannelPending && channel.getFilter().isWaitForPendingInPreviousChannels()
			|| anyPreviousConfigChannelPending && channel.getFilter().isWaitForPendingInPreviousConfigChannels();
		if ( !skipCopyPendingRowsBecausePriorChannelStillPending ){
			channel.copyPendingRows( onlySynchronizeConfiguration);
		}
		boolean pending = channel.isPending();
		anyPreviousChannelPending |= pending;
		if ( channel.getFilter().isConfig() ){
			anyPreviousConfigChannelPending |= pending;
		}
		// Reads the previous pass's flag before overwriting it, so a channel pending last time
		// still blocks later waiting channels this pass.
		anyPreviousChannelPending |= wasChannelPending[channel.getFilter().getIndex()];
		wasChannelPending[channel.getFilter().getIndex()] = pending;
	}

	public boolean isDisposed() {
		return disposed;
	}

	/**
	 * Repeated calls return at once. The loop thread stops first, then the pool is interrupted
	 * with up to 10 seconds to finish, and statistics are saved within another 10 seconds.
	 */
	public void dispose() {
		if ( disposed ) {
			return;
		}
		disposed = true;

		ThreadUtils.stop( new Thread[]{thread} );

		executorService.shutdownNow();
		if ( !ThreadUtils.awaitTermination( executorService, Timeout.start( 10_000 ) ) ) {
			log.error( "Failed to stop synchronization" );
		}
		try {
			ThreadUtils.runWithinTime( "save channel  statistics", Timeout.start( 10_000 ), () -> {
				try {
					ObjectArrayUtils.forEach( channels, channel -> channel.getStatistics().save() );
				}
				catch ( SQLException e ) {
					log.error( e );
				}
				return null;
			} );
		}
		catch ( Exception e ) {
			log.error( e );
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

	public Channel getChannel( ChannelFilter filter ) {
		return channels[filter.getIndex()];
	}

	public boolean isTaskRunQueueEmpty() {
		return taskRunQueue.isEmpty();
	}

	public long getLastSuccessfulSynchronizationStartTime() {
		return lastSuccessfulSynchronizationStartTime;
	}

	/**
	 * The checks run in order. The first minute after construction always returns true, even while
	 * reconnecting; afterwards suspension is needed only during ongoing work before the initial
	 * synch or while searching for missed rows.
	 */
	public boolean isRollingBarrelSuspendRequired() {
		if ( elapsedTime.toMillis() < 60_000 ) {
			return true;
		}
		if ( srcDataSource.isReconnecting() ) {
			return false; // allow rolling barrel while reconnecting
		}
		if ( !synchronizing ) {
			return false;
		}
		if ( !initialSynchFinished ) {
			return true;
		}
		if ( searchingForMissedRows ) {
			return true;
		}
		return false;
	}
	/**
	 * Every listener is registered under an owner, so removeListeners can drop all of that owner's
	 * listeners in one call.
	 */
	public void addChannelStartedListener( Object owner, Listener<Channel> listener ) {
		channelStartedListeners.add( owner, listener);
	}

	public void addChannelFinishedListener( Object owner, Listener<Channel> listener ) {
		channelFinishedListeners.add( owner, listener);
	}

	public void addChunkFinishedListener( Object owner, Listener<Channel> listener ) {
		chunkFinishedListener.add( owner, listener);
	}

	public void addSynchFinishedListener( Object owner, Listener<Synchronizer> listener ) {
		synchFinishedListener.add( owner, listener);
	}

	public void addTaskRunFinishedListener( Object owner, Listener<TaskRunId> listener ) {
		taskRunFinishedListener.add( owner, listener);
	}

	public int removeListeners( Object owner ) {
		return listenersFactory.removeListeners( owner );
	}
}
