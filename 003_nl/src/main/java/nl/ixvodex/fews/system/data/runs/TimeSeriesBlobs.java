/*
 * Wraps a TimeSeriesBlobsImpl that holds the blob indices, caches and storage, and adds argument
 * checks, locking and change notification around each call. Most public methods take imp's lock
 * with lockWithoutStorage or lock, call the matching imp method, and release the lock in finally
 * with the same dispatch-thread flag. A second read-write lock guards compaction of the time
 * series groups: readers hold its read lock while reading indices or plural versions, and flush
 * only tries its write lock. Queries get their plural groups added once before and again inside
 * imp's lock. Several operations first try a non-blocking pass and then fall back to a blocking
 * lock, looping while imp returns null or false. Listeners fire after imp's lock has been
 * released, with the groups or task runs that changed.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.ExtendedReentrantReadWriteLock;
import nl.ixvodex.util.Filter;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeValueTimeSeriesModifier;

import org.apache.log4j.Logger;

/**
 * Maintains a list of TimeSeriesBlob objects.
 */
public final class TimeSeriesBlobs implements MemorySizeProvider {

	/**
	 * Logs failures of download request listeners, which notifyDownloadRequestListeners reports
	 * here instead of rethrowing.
	 */
	private static final Logger log = Logger.getLogger(TimeSeriesBlobs.class);

    /**
     * Size of this wrapper object alone; getMemorySize adds imp's reported size to it.
     */
    public static final long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(TimeSeriesBlobs.class);
    /**
     * 86400000 ms is 24 × 60 × 60 × 1000, one day.
     */
    public static final long DEFAULT_TEMPORARY_BLOB_EXPIRY_TIME_SPAN_MILLIS = 86400000L;

    /**
     * Does the indexing, caching and storage work; this class validates, locks and notifies around
     * it, and most imp calls here happen while holding imp's own lock taken through
     * lockWithoutStorage, lock or tryLock.
     */
    private final TimeSeriesBlobsImpl imp;

	/**
	 * Starts out null and is only stored and returned by this class.
	 */
	private ExternalDataIntegrationHook externalDataIntegrationHook = null;

    /**
     * Receive the groups whose blobs changed; add, addModifier, refresh, delete,
     * deleteTemporaryRuns, compactCacheFiles and afterStorageReplaced fire them after imp's lock
     * has been released.
     */
    private final Listeners<TimeSeriesGroup[]> changeListeners;
	/**
	 * Fired only through notifyDownloadRequestListeners, which logs listener failures instead of
	 * throwing.
	 */
	private final Listeners<TimeSeriesBlob[]> downloadRequestListeners;
    /**
     * Receives the task run of each non-temporary blob added through add, and the runs collected
     * by refresh.
     */
    private final Listeners<TaskRunDescriptor[]> taskRunBlobAddedListeners;
    /**
     * In add, receives a task run only when markTimeSeriesLocallyAvailable returns true; refresh
     * also feeds it the runs imp reports.
     */
    private final Listeners<TaskRunDescriptor[]> taskRunFirstBlobAddedListeners;
    /**
     * In add, receives a task run only for a simulated group when markSimulatedTimeSeriesAvailable
     * returns true; refresh also feeds it.
     */
    private final Listeners<TaskRunDescriptor[]> taskRunFirstSimulatedBlobAddedListeners;
    /**
     * Told to fire its own change event when refresh finds a modifier group among the changed
     * groups.
     */
    private final ModifierDescriptors modifierDescriptors;
    /**
     * While false, add rejects blobs whose task run is set and not mutable.
     */
    private boolean addBlobsForCompletedTaskRunsAllowed = false;
    /**
     * Guards compaction of the time series groups against readers of indices and plural versions;
     * the lock object itself is also passed into imp for iteration, availability checks,
     * forecast-time lookup and cache compaction.
     */
    private final ExtendedReentrantReadWriteLock groupCompactLock = new ExtendedReentrantReadWriteLock();
    private final Lock groupCompactReadLock = groupCompactLock.readLock();
    /**
     * Taken only with tryLock in flush while imp's lock is held, so flush skips compaction instead
     * of waiting for readers.
     */
    private final Lock groupCompactWriteLock = groupCompactLock.writeLock();

    /**
     * Reads from imp's groups without taking any lock.
     */
    public Ensemble getEnsemble(String ensembleId) {
        return imp.getTimeSeriesGroups().getEnsemble(ensembleId);
    }

    /**
     * Builds an iterator over the blobs of one registered, non-plural group, with an optional set
     * of referenced groups and a filter. Only the compaction read lock is held, and only while imp
     * builds the iterator; the compaction lock object is handed to imp with the other arguments.
     */
    public Iterator<TimeSeriesBlob> newToOldIterator(
        TimeSeriesGroup timeSeriesGroup, IntSet referencedTimeSeriesGroups, Filter<TimeSeriesBlob> filter)
    {
        if (timeSeriesGroup == null)
            throw new IllegalArgumentException("timeSeriesGroup == null");
        final int mainIndex = timeSeriesGroup.getIndex();
        // An index of -1 marks a group that is not registered, so there is nothing to iterate.
        if (mainIndex == -1)
            throw new IllegalArgumentException("timeSeriesGroup.getIndex() == -1");
        if (timeSeriesGroup.isPlural())
            throw new IllegalArgumentException("timeSeriesGroup.isPlural()");

        ThreadUtils.lockInterruptibly(groupCompactReadLock);
        try {
            return imp.newToOldIterator(timeSeriesGroup, referencedTimeSeriesGroups, filter, groupCompactLock);
        }
        finally {
            // Released in finally, so an exception from imp cannot leave the read lock held.
            groupCompactReadLock.unlock();
        }
    }

    /**
     * The getters from here on share one pattern: compute the dispatch-thread flag once,
     * lockWithoutStorage, read from imp, and unlock in finally with that same flag.
     */
    public int getReferencedBlobsCount() {
        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        imp.lockWithoutStorage(dispatchThread);
        try {
            return imp.getReferencedBlobsCount();
        }
        finally {
            imp.unlock(dispatchThread);
        }
    }

    public int getCachedLoadedCount() {
        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        imp.lockWithoutStorage(dispatchThread);
        try {
            return imp.getCachedLoadedCount();
        }
        finally {
            imp.unlock(dispatchThread);
        }
    }

    /**
     * Count and entry are read under separate lock holds, so another thread can change imp's cache
     * between a call to getCachedLoadedCount and this call.
     */
    public TimeSeriesBlob getCachedLoaded(int index) {
        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        imp.lockWithoutStorage(dispatchThread);
        try {
            return imp.getCachedLoaded(index);
        }
        finally {
            imp.unlock(dispatchThread);
        }
    }

    public TimeSeriesBlob[] getUnsaved() {
        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        imp.lockWithoutStorage(dispatchThread);
        try {
            return imp.getUnsaved();
        }
        finally {
            imp.unlock(dispatchThread);
        }
    }

    public int getCachedReferencedCount() {
        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        imp.lockWithoutStorage(dispatchThread);
        try {
            return imp.getCachedReferencedCount();
        }
        finally {
            imp.unlock(dispatchThread);
        }
    }

    /**
     * Returns the blob at the given position, read from imp under the same lock as the count
     * getter of the same name.
     */
    public TimeSeriesBlob getCachedReferencedCount(int index) {
        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        imp.lockWithoutStorage(dispatchThread);
        try {
            return imp.getCachedReferencedCount(index);
        }
        finally {
            imp.unlock(dispatchThread);
        }
    }

	/**
	 * A failing listener is logged and not rethrown, so the caller goes on regardless.
	 */
	public void notifyDownloadRequestListeners(TimeSeriesBlob[] timeSeriesBlobs) {
		try {
			downloadRequestListeners.fire(timeSeriesBlobs);
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

    /**
     * Checks the required collaborators, builds imp from every argument except listenersFactory,
     * then creates one listener list per event kind from that factory.
     */
    public TimeSeriesBlobs(
        TimeSeriesBlobsStorage storage,
        ExternalTables externalTables,
        TaskRunDescriptors taskRunDescriptors,
        SystemActivityDescriptors systemActivityDescriptors,
        ModuleRunDescriptors moduleRunDescriptors,
        ModifierDescriptors modifierDescriptors,
        long defaultExpiryTimeSpanMillis,
		Caches caches,
		long directDatabaseAndArchiveIntegrationCacheFileMaxSize,
		ListenersFactory listenersFactory)
    {
        if (storage == null)
            throw new NullPointerException("argument storage");
        if (externalTables == null)
            throw new IllegalArgumentException("externalTables == null");
        if (systemActivityDescriptors == null)
            throw new NullPointerException("argument systemActivityDescriptors");
        if (moduleRunDescriptors == null)
            throw new NullPointerException("argument moduleRunDescriptors");
        // Kept here as well so refresh can fire the modifier change event itself.
        this.modifierDescriptors = modifierDescriptors;

        imp = new TimeSeriesBlobsImpl(
            storage,
            externalTables,
            taskRunDescriptors,
            systemActivityDescriptors,
            moduleRunDescriptors,
            modifierDescriptors,
            defaultExpiryTimeSpanMillis,
			caches,
			directDatabaseAndArchiveIntegrationCacheFileMaxSize);

		// All five lists come from the same factory; a null factory fails here with
		// NullPointerException after imp has been built.
		changeListeners= listenersFactory.create();
		downloadRequestListeners = listenersFactory.create();
        taskRunBlobAddedListeners = listenersFactory.create();
        taskRunFirstBlobAddedListeners = listenersFactory.create();
        taskRunFirstSimulatedBlobAddedListeners = listenersFactory.create();
	}

    public boolean isCompactCacheFilesRequired() {
        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        imp.lockWithoutStorage(dispatchThread);
        try {
            return imp.isCompactCacheFilesRequired();
        }
        finally {
            imp.unlock(dispatchThread);
        }
    }

    /**
     * Compaction runs inside imp with the compaction lock passed in; no imp lock is taken here.
     */
    public void compactCacheFiles() throws DataStoreException {
        final TimeSeriesGroup[] timeSeriesGroups = imp.compactCacheFiles(groupCompactLock);
        // Identity check: only the shared EMPTY_ARRAY instance suppresses the change event.
        if (timeSeriesGroups == TimeSeriesGroup.EMPTY_ARRAY)
            return;
        changeListeners.fire(timeSeriesGroups);
    }

    /**
     * All descriptors are checked before locking, so one non-temporary entry aborts without
     * deleting anything. Deletion happens under imp's lock for these descriptors; listeners hear
     * of it only after that lock is released.
     */
    public void deleteTemporaryRuns(SystemActivityDescriptor... systemActivityDescriptors) throws DataStoreException {
        for (int i = 0; i < systemActivityDescriptors.length; i ++) {
            if (!systemActivityDescriptors[i].isTemporary())
                throw new IllegalArgumentException("!systemActivityDescriptors[" + i + "].isTemporary()");
        }
		final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        imp.lock(systemActivityDescriptors, dispatchThread);
        final TimeSeriesGroup[] timeSeriesGroups ;
        try {
            timeSeriesGroups = imp.deleteTemporaryRuns(systemActivityDescriptors);
        }
        finally {
            imp.unlock(dispatchThread);
        }
        // Same identity test as in compactCacheFiles: the shared EMPTY_ARRAY means nothing
        // changed.
        if (timeSeriesGroups != TimeSeriesGroup.EMPTY_ARRAY)
            changeListeners.fire(timeSeriesGroups);
    }

    /**
     * Keeps retrying until the flag is set, even when the thread is interrupted while waiting.
     */
    public void setRollingBarrelRunning(boolean rollingBarrelRunning) {
        boolean interrupted = false;
        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();

        final TimeSeriesBlobsImpl imp = this.imp;
        while (true) {
            try {
                imp.lockWithoutStorage(dispatchThread);
                try {
                    imp.setRollingBarrelRunning(rollingBarrelRunning);
                }
                finally {
                    imp.unlock(dispatchThread);
                }
                // restore the interrupt flag only once the flag has been set
                if (interrupted)
                    Thread.currentThread().interrupt();
                return;
            }
            catch (Interruption e) {
                interrupted = true;
            }
        }
	}

    /**
     * Asks imp to shrink its index storage under the non-storage lock.
     */
    public void trimIndicesToSize() {
        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        imp.lockWithoutStorage(dispatchThread);
        try {
            imp.trimIndicesToSize();
        }
        finally {
            imp.unlock(dispatchThread);
        }
	}

    /**
     * Package-private. Lets imp pick up new blobs, filling four sets with the changed groups, the
     * runs that got blobs, the runs that got their first blob and the runs that got their first
     * simulated blob. Sets drop duplicates, so each group or run is reported once per refresh; a
     * list whose set stays empty is not fired.
     */
    void refresh(long onDemandDownloadedMinLocalAvailableTime) throws DataStoreException {
        // 10 is only the initial capacity; the sets grow as imp fills them.
        final Set<TimeSeriesGroup> blobTimeSeriesGroups = new HashSet<TimeSeriesGroup>(10);
        final Set<TaskRunDescriptor> blobTaskRunDescriptors = new HashSet<TaskRunDescriptor>(10);
        final Set<TaskRunDescriptor> firstBlobTaskRunDescriptors = new HashSet<TaskRunDescriptor>(10);
        final Set<TaskRunDescriptor> firstSimulatedBlobTaskRunDescriptors = new HashSet<TaskRunDescriptor>(10);
        imp.refresh(onDemandDownloadedMinLocalAvailableTime,
            blobTimeSeriesGroups,
            blobTaskRunDescriptors,
            firstBlobTaskRunDescriptors,
            firstSimulatedBlobTaskRunDescriptors);
        if (!blobTimeSeriesGroups.isEmpty()) {
            changeListeners.fire(blobTimeSeriesGroups.toArray(new TimeSeriesGroup[blobTimeSeriesGroups.size()]));
            // If any changed group is a modifier group, the modifier descriptors announce a change
            // too, after the group listeners.
            if (TimeSeriesGroup.containsModifier(blobTimeSeriesGroups.toArray(new TimeSeriesGroup[blobTimeSeriesGroups.size()])))
                modifierDescriptors.fireChangeEvent();
        }
        if (!blobTaskRunDescriptors.isEmpty())
            taskRunBlobAddedListeners.fire(blobTaskRunDescriptors.toArray(new TaskRunDescriptor[blobTaskRunDescriptors.size()]));
        if (!firstBlobTaskRunDescriptors.isEmpty())
            taskRunFirstBlobAddedListeners.fire(firstBlobTaskRunDescriptors.toArray(new TaskRunDescriptor[firstBlobTaskRunDescriptors.size()]));
        if (!firstSimulatedBlobTaskRunDescriptors.isEmpty())
            taskRunFirstSimulatedBlobAddedListeners.fire(firstSimulatedBlobTaskRunDescriptors.toArray(new TaskRunDescriptor[firstSimulatedBlobTaskRunDescriptors.size()]));
    }

    /**
     * Tells whether imp holds any blob for one non-plural group, read under the compaction read
     * lock.
     */
    public boolean isAnyBlobAvailable(TimeSeriesGroup timeSeriesGroup) {
        if (timeSeriesGroup == null)
            throw new IllegalArgumentException("timeSeriesGroup == null");
        if (timeSeriesGroup.isPlural())
            throw new IllegalArgumentException("timeSeriesGroup.isPlural()");
        // Acquires and immediately releases this object's monitor, so the call waits while another
        // thread is inside synchronized(this) and then sees the writes made there.
        synchronized (this) {}
        ThreadUtils.lockInterruptibly(groupCompactReadLock);
        try {
            return imp.isAnyBlobAvailable(timeSeriesGroup, groupCompactLock);
        }
        finally {
            groupCompactReadLock.unlock();
        }
    }

    /**
     * Takes the full lock rather than lockWithoutStorage; the descriptors must not be null.
     */
    public LocalIntIdList getSavedSystemActivityLocalIntIds(SystemActivityDescriptor[] systemActivityDescriptors, TimeSeriesQueries queries) throws DataStoreException {
        if (systemActivityDescriptors == null)
            throw new IllegalArgumentException("systemActivityDescriptors == null");
        // Pattern used wherever queries are passed: plurals are added first under only the
        // compaction read lock, then again inside imp's lock to bring the queries up to the plural
        // version current at that moment.
        addPluralsOutsideLock(queries);
		final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
		final TimeSeriesBlobsImpl imp = this.imp;
		imp.lock(dispatchThread);
		try {
            addPluralsInsideLock(queries);
            return imp.getSavedSystemActivityLocalIntIds(systemActivityDescriptors, queries);
		}
		finally {
			imp.unlock(dispatchThread);
		}
	}

    /**
     * Same shape as getSavedSystemActivityLocalIntIds but selects by the given local int id set
     * and takes only the non-storage lock.
     */
    @Deprecated
    public LocalIntIdList getLocalIntIdsByPassPrivateAccessForArchive(IntSet localIntIdSet, TimeSeriesQueries queries) {
        addPluralsOutsideLock(queries);
        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        imp.lockWithoutStorage(dispatchThread);
        try {
            addPluralsInsideLock(queries);
            return imp.getLocalIntIdsByPassPrivateAccessForArchive(localIntIdSet, queries);
        }
        finally {
            imp.unlock(dispatchThread);
        }
    }

    /**
     * Returns imp's groups object directly, with no lock.
     */
    public TimeSeriesGroups getTimeSeriesGroups() {
        return imp.getTimeSeriesGroups();
    }

    /**
     * Queries must not be null; the result is read under the non-storage lock.
     */
    public long getLastExternalForecastTime(TimeSeriesQueries timeSeriesQueries) {
        if (timeSeriesQueries == null)
            throw new IllegalArgumentException("timeSeriesQueries == null");
        addPluralsOutsideLock(timeSeriesQueries);
		final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        imp.lockWithoutStorage(dispatchThread);
		try {
            addPluralsInsideLock(timeSeriesQueries);
            return imp.getLastExternalForecastTime(timeSeriesQueries);
		}
		finally {
			imp.unlock(dispatchThread);
		}
	}

	/**
	 * Locks imp only for this system activity while reading the period it has written.
	 */
	public Period getWrittenPeriod(SystemActivityDescriptor systemActivityDescriptor) throws DataStoreException {
		final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        imp.lock(systemActivityDescriptor, dispatchThread);
        try {
            return imp.getWrittenPeriod(systemActivityDescriptor);
        }
        finally {
            imp.unlock(dispatchThread);
        }
    }

	/**
	 * Full lock; the queries must not be null and get their plurals added before and inside the
	 * lock.
	 */
	public TaskRunDescriptor getLastForecast(TimeSeriesQueries timeSeriesQueries) throws DataStoreException {
        if (timeSeriesQueries == null)
            throw new IllegalArgumentException("timeSeriesQueries == null");
        addPluralsOutsideLock(timeSeriesQueries);
		final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        imp.lock(dispatchThread);
        try {
            addPluralsInsideLock(timeSeriesQueries);
            return imp.getLastForecast(timeSeriesQueries);
        }
        finally {
			imp.unlock(dispatchThread);
		}
    }

	public ExternalForecastTimes getExternalForecastTimes(TimeSeriesGroup timeSeriesGroup) {
		if (timeSeriesGroup == null)
			throw new IllegalArgumentException("timeSeriesGroup == null");
		final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
		final TimeSeriesBlobsImpl imp = this.imp;
		imp.lockWithoutStorage(dispatchThread);
		try {
			return imp.getExternalForecastTimes(timeSeriesGroup);
		}
		finally {
			imp.unlock(dispatchThread);
		}
	}

	/**
	 * Both groups are optional, but each one given must be an external forecasting group with an
	 * index other than -1; the first must not be a modifier group and the second must be one. The
	 * compaction read lock is taken inside imp's lock.
	 */
	public long getLastExternalForecastTime(TimeSeriesGroup timeSeriesGroup, TimeSeriesGroup modifierTimeSeriesGroup, Period searchPeriod, TaskRunDescriptor whatIfTaskRunDescriptor) throws DataStoreException {
		if (timeSeriesGroup != null && timeSeriesGroup.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING)
			throw new IllegalArgumentException("timeSeriesGroup.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING");
		if (modifierTimeSeriesGroup != null && modifierTimeSeriesGroup.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING)
			throw new IllegalArgumentException("modifierTimeSeriesGroup.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING");
		if (timeSeriesGroup != null && timeSeriesGroup.getIndex() == -1)
			throw new IllegalArgumentException("timeSeriesGroup.getIndex() == -1");
		if (modifierTimeSeriesGroup != null && modifierTimeSeriesGroup.getIndex() == -1)
			throw new IllegalArgumentException("modifierTimeSeriesGroup.getIndex() == -1");
		if (timeSeriesGroup != null && timeSeriesGroup.isModifier())
			throw new IllegalArgumentException("timeSeriesGroup.isModifier()");
		if (modifierTimeSeriesGroup != null && !modifierTimeSeriesGroup.isModifier())
			throw new IllegalArgumentException("!modifierTimeSeriesGroup.isModifier()");
		final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
		final TimeSeriesBlobsImpl imp = this.imp;
		// The full lock is used only when a modifier group or a what-if run other than NONE is
		// given; with a null modifier group and NONE the non-storage lock is enough.
		if (modifierTimeSeriesGroup != null || whatIfTaskRunDescriptor != TaskRunDescriptor.NONE)
			imp.lock(dispatchThread);
		else
			imp.lockWithoutStorage(dispatchThread);
		try {
            ThreadUtils.lockInterruptibly(groupCompactReadLock);
            try {
                return imp.getLastExternalForecastTime(timeSeriesGroup, modifierTimeSeriesGroup, searchPeriod, whatIfTaskRunDescriptor);
            }
            finally {
                groupCompactReadLock.unlock();
            }
        }
		finally {
			imp.unlock(dispatchThread);
		}
	}

    /**
     * imp returns null when it could not finish under this lock; the finally releases the lock and
     * the loop tries again until an array comes back. An exception from imp ends the loop.
     */
    public TimeSeriesBlob[] incrementReferenceCounter(SystemActivityDescriptor[] systemActivityDescriptors, TimeSeriesQueries timeSeriesQueries) throws DataStoreException {
        if (systemActivityDescriptors == null)
            throw new IllegalArgumentException("systemActivityDescriptors == null");
        addPluralsOutsideLock(timeSeriesQueries);
        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        while (true) {
            imp.lock(systemActivityDescriptors, dispatchThread);
            try {
                addPluralsInsideLock(timeSeriesQueries);
                final TimeSeriesBlob[] res = imp.incrementReferenceCounter(systemActivityDescriptors, timeSeriesQueries);
                if (res != null)
                    return res;
            }
            finally {
                imp.unlock(dispatchThread);
            }
        }
    }

	/**
	 * Same retry loop, selecting blobs by series type and value type instead of queries, so no
	 * plurals are added.
	 */
	public TimeSeriesBlob[] incrementReferenceCounter(SystemActivityDescriptor[] systemActivityDescriptors, TimeSeriesType timeSeriesType, TimeSeriesValueType valueType) throws DataStoreException {
		if (systemActivityDescriptors == null)
			throw new IllegalArgumentException("systemActivityDescriptors == null");
		final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
		final TimeSeriesBlobsImpl imp = this.imp;
		while (true) {
			imp.lock(systemActivityDescriptors, dispatchThread);
			try {
				final TimeSeriesBlob[] res = imp.incrementReferenceCounter(systemActivityDescriptors, timeSeriesType, valueType);
				if (res != null)
					return res;
			}
			finally {
				imp.unlock(dispatchThread);
			}
		}
	}

	/**
	 * Each round tries the non-storage lock with the flag true, then the full lock with the flag
	 * false; a null from both starts another round. Plurals are re-added under each lock because
	 * the plural version can move while unlocked.
	 */
	public TimeSeriesBlob[] incrementReferenceCounter(TimeSeriesQueries timeSeriesQueries) throws DataStoreException
	{
        addPluralsOutsideLock(timeSeriesQueries);
        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
		final TimeSeriesBlobsImpl imp = this.imp;
        // First try without locking the storage
        while (true) {
            imp.lockWithoutStorage(dispatchThread);
            try {
                addPluralsInsideLock(timeSeriesQueries);
                final TimeSeriesBlob[] res = imp.incrementReferenceCounter(timeSeriesQueries, true);
                if (res != null)
                    return res;
            }
            finally {
                imp.unlock(dispatchThread);
            }
            // If that is not possible use a lock which keeps on blocking until lock is acquired
            imp.lock(dispatchThread);
            try {
                addPluralsInsideLock(timeSeriesQueries);
                final TimeSeriesBlob[] res = imp.incrementReferenceCounter(timeSeriesQueries, false);
                if (res != null)
                    return res;
            }
            finally {
                imp.unlock(dispatchThread);
            }
            // Try again from scratch.
        }
    }

	/**
	 * Retries under the full lock while imp returns null.
	 */
	public TimeSeriesBlob[] incrementReferenceCounterForAmalgamate(TimeSeriesQueries timeSeriesQueries) throws DataStoreException {
        addPluralsOutsideLock(timeSeriesQueries);
		final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
		final TimeSeriesBlobsImpl imp = this.imp;
		while (true) {
			imp.lock(dispatchThread);
			try {
				addPluralsInsideLock(timeSeriesQueries);
				final TimeSeriesBlob[] res = imp.incrementReferenceCounterForAmalgamate(timeSeriesQueries);
				if (res != null)
					return res;
			}
			finally {
				imp.unlock(dispatchThread);
			}
			// Try again from scratch.
		}
	}

	/**
	 * A null array is rejected, an empty one returns before the null-entry check, and any null
	 * entry is rejected before locking.
	 */
	public void decrementReferenceCounter(TimeSeriesBlob[] blobs)
	{
		if (blobs == null)
			throw new IllegalArgumentException("blobs == null");
		if (blobs.length == 0)
			return;
		if (ObjectArrayUtils.containsNull(blobs))
			throw new IllegalArgumentException("ArrayUtils.containsNull(blobs)");
		final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
		final TimeSeriesBlobsImpl imp = this.imp;
		imp.lockWithoutStorage(dispatchThread);
		try {
			imp.decrementReferenceCounter(blobs);
		}
		finally {
			imp.unlock(dispatchThread);
		}
	}

	/**
	 * Passed straight to imp without a lock.
	 */
	public long newCreationTime() {
		return imp.newCreationTime();
	}

	/**
	 * Adds a given TimeSeriesBlob, flushing the unsaved blobs first when required.
	 *
	 * @param blob the time series blob to add
	 * @param cancelBlob blob which was canceled by the new blob
	 * @throws nl.ixvodex.fews.system.data.DataStoreException the data could not be written or the connection to the data
	 *                                               store is broken.
	 */
    public boolean add(TimeSeriesBlob blob, TimeSeriesBlob cancelBlob, boolean maxSizeExceeded, boolean fireChangeEvent) throws DataStoreException {
        // Checks run in this order before any lock: blob set, cancelBlob's period inside the new
        // blob's, blob period inside the supported timestamp period, task run mutable unless
        // allowed, and group not a modifier, since modifier groups go through addModifier.
        if (blob == null)
            throw new IllegalArgumentException("timeSeriesBlob == null");
        // For example a new blob over 0..100 may cancel one over 20..80, but not one over 50..150.
        if (cancelBlob != null && !blob.getPeriod().contains(cancelBlob.getPeriod()))
            throw new IllegalArgumentException("New blob should shadow canceled blob");
        final TimeSeriesBlobsImpl imp = this.imp;
        if (!imp.getSupportedTimeStampPeriod().contains(blob.getPeriod()))
            throw new IllegalArgumentException("Period of time series " + blob.getPeriod() + " should be within " + imp.getSupportedTimeStampPeriod());
        final TaskRunDescriptor taskRunDescriptor = blob.getTaskRunDescriptor();
        // Blobs without a task run (NONE) are exempt, as are all runs while
        // addBlobsForCompletedTaskRunsAllowed is true.
        if (!addBlobsForCompletedTaskRunsAllowed &&
            taskRunDescriptor != TaskRunDescriptor.NONE && !taskRunDescriptor.isMutable())
        {
            throw new IllegalStateException("Can not write time series for an immutable task run");
        }
        if (blob.getTimeSeriesGroup().isModifier())
            throw new IllegalArgumentException("timeSeriesGroup.isModifier()");
        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        // The flush test and the add use two separate lock holds; flush is called between them
        // with imp's lock released and takes imp's locks itself.
        imp.lockWithoutStorage(dispatchThread);
        final boolean flushRequired;
        try {
            flushRequired = imp.isFlushRequired(blob);
        }
        finally {
			imp.unlock(dispatchThread);
		}
        if (flushRequired)
            flush();
        final boolean successful;
        imp.lockWithoutStorage(dispatchThread);
        try {
            successful = imp.addWithoutFlush(blob, cancelBlob, maxSizeExceeded);
        }
        finally {
            imp.unlock(dispatchThread);
        }
        // Task-run listeners hear only about non-temporary blobs with a run, and the result of
        // addWithoutFlush is not consulted for them.
        if (!blob.isTemporary() && taskRunDescriptor != TaskRunDescriptor.NONE) {
            taskRunBlobAddedListeners.fire(new TaskRunDescriptor[] { taskRunDescriptor });
            if (taskRunDescriptor.markTimeSeriesLocallyAvailable())
                taskRunFirstBlobAddedListeners.fire(new TaskRunDescriptor[] { taskRunDescriptor });

            // The && short-circuits, so markSimulatedTimeSeriesAvailable is only called for
            // simulated groups.
            if (blob.getTimeSeriesGroup().getTimeSeriesType().isSimulated() && taskRunDescriptor.markSimulatedTimeSeriesAvailable())
                taskRunFirstSimulatedBlobAddedListeners.fire(new TaskRunDescriptor[] { taskRunDescriptor });
        }
        // Group listeners fire only when the caller asks and imp reported success; the return
        // value is imp's.
        if (fireChangeEvent && successful)
            changeListeners.fire(new TimeSeriesGroup[] { blob.getTimeSeriesGroup() });
        return successful;
    }

    /**
     * Validates the modifier, group and creation time before taking the full lock; the group must
     * be a registered modifier group and the descriptor neither NONE nor a template.
     */
    public TimeSeriesBlob addModifier(
        ModifierDescriptor modifierDescriptor, TimeSeriesGroup timeSeriesGroup, long creationTime, TimeSeriesModifier timeSeriesModifier) throws DataStoreException
    {
        if (timeSeriesGroup == null)
            throw new IllegalArgumentException("timeSeriesGroup == null");
        if (modifierDescriptor == null)
            throw new IllegalArgumentException("modifierDescriptor == null");
        if (modifierDescriptor == ModifierDescriptor.NONE)
            throw new IllegalArgumentException("modifierDescriptor == ModifierDescriptor.NONE");
        if (modifierDescriptor.isTemplate())
            throw new IllegalArgumentException("modifierDescriptor.isTemplate()");
        if (timeSeriesModifier == null)
            throw new IllegalArgumentException("timeSeriesModifier == null");
        if (timeSeriesGroup.getIndex() == -1)
            throw new IllegalArgumentException("timeSeriesGroup.getIndex() == -1");
        if (!timeSeriesGroup.isModifier())
            throw new IllegalArgumentException("!timeSeriesGroup.isModifier()");
        // creationTime must be whole seconds in milliseconds: 12000 passes, 12345 fails since
        // 12345 % 1000 = 345. Java's % keeps the sign, so -2000 passes and -1500 (remainder -500)
        // fails.
        if (creationTime % 1000L != 0)
            throw new IllegalArgumentException("creationTime not rounded to whole seconds");
        // Exact class match, so subclasses of TimeValueTimeSeriesModifier skip this check; the
        // modifier's time step id must equal the group's.
        if (timeSeriesModifier.getClass() == TimeValueTimeSeriesModifier.class) {
            final TimeValueTimeSeriesModifier timeValueTimeSeriesModifier = (TimeValueTimeSeriesModifier) timeSeriesModifier;
            if (!timeValueTimeSeriesModifier.getTimeStep().getId().equals(timeSeriesGroup.getTimeStepId()))
                throw new IllegalArgumentException("!timeValueTimeSeriesModifier.getTimeStep().getId().equals(timeSeriesGroup.getTimeStepId())");
        }

        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        imp.lock(dispatchThread);
        final TimeSeriesBlob res;
        try {
            res = imp.addModifier(modifierDescriptor, timeSeriesGroup, creationTime, timeSeriesModifier);
        }
        finally {
			imp.unlock(dispatchThread);
		}
        // Fired after unlocking, for the one group, whatever imp returned.
        changeListeners.fire(new TimeSeriesGroup[] { timeSeriesGroup });
        return res;
	}

    /**
     * Adds into the caller's set under the full lock; res is filled, not replaced.
     */
    public void findModifierLocationIds(ModifierDescriptor modifierDescriptor, Set<String> res) throws DataStoreException {
        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        imp.lock(dispatchThread);
        try {
            imp.findModifierLocationIds(modifierDescriptor, res);
        }
        finally {
            imp.unlock(dispatchThread);
        }
    }

    /**
     * Full lock; the descriptors and level go straight to imp.
     */
    public void updateSynchLevel(ModifierDescriptor[] modifierDescriptors, int syncLevel) throws DataStoreException {
        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        imp.lock(dispatchThread);
        try {
            imp.updateSynchLevel(modifierDescriptors, syncLevel);
        }
        finally {
            imp.unlock(dispatchThread);
        }
    }

    /**
     * An empty array returns at once without locking; otherwise retries under the full lock until
     * imp returns non-null.
     */
    public TimeSeriesBlob[] incrementReferenceCounter(ModifierDescriptor[] modifierDescriptors) throws DataStoreException {
        if (modifierDescriptors.length == 0)
            return TimeSeriesBlob.EMPTY_ARRAY;
        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        while (true) {
            imp.lock(dispatchThread);
            try {
                final TimeSeriesBlob[] res = imp.incrementReferenceCounter(modifierDescriptors);
                if (res != null)
                    return res;
            }
            finally {
                imp.unlock(dispatchThread);
            }
        }
    }

    /**
     * NONE gives the shared empty array without locking.
     */
    public TimeSeriesGroup[] getModifierTimeSeriesGroups(ModifierDescriptor modifier) throws DataStoreException {
        if (modifier == ModifierDescriptor.NONE)
            return TimeSeriesGroup.EMPTY_ARRAY;
        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        imp.lock(dispatchThread);
        try {
            return imp.getModifierTimeSeriesGroups(modifier);
        }
        finally {
            imp.unlock(dispatchThread);
        }
    }

	/**
	 * Find time series blob in which a new value can be set
	 */
	public TimeSeriesBlob getTimeMergeableBlob(TimeSeriesGroup timeSeriesGroup, SystemActivityDescriptor creatorSystemActivityDescriptor, long externalForecastTime, boolean uncommitted) {
		// externalForecastTime must be Long.MIN_VALUE unless the group is external forecasting; no
		// lock is taken before calling imp.
		if (timeSeriesGroup.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING && externalForecastTime != Long.MIN_VALUE)
			throw new IllegalArgumentException("timeSeriesGroup.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING && externalForecastTime != Long.MIN_VALUE");
		return imp.getTimeMergeableBlob(timeSeriesGroup, creatorSystemActivityDescriptor, externalForecastTime, uncommitted);
	}

    /**
     * The unsaved check is made before locking, so an empty queue costs no lock. After saving, the
     * groups are compacted only when their unused plural reference memory reaches 1024*1024 =
     * 1,048,576, and only if the compaction write lock is free at once.
     */
    public void flush() throws DataStoreException {
        final TimeSeriesBlobsImpl imp = this.imp;
        if (!imp.hasUnsavedBlobs())
            return;
        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        boolean successful;
        // First try without locking the storage
        imp.lockWithoutStorage(dispatchThread);
        try {
            successful = imp.flush(true);
        }
        finally {
            imp.unlock(dispatchThread);
        }
        if (!successful) {
            // If that is not possible use a lock which keeps on blocking until lock is acquired
            imp.lock(dispatchThread);
            try {
                successful = imp.flush(false);
                // The blocking attempt is expected to succeed; with assertions enabled a false
                // result raises AssertionError.
                assert successful;
            }
            finally {
                imp.unlock(dispatchThread);
            }
        }
        final TimeSeriesGroups timeSeriesGroups = getTimeSeriesGroups();
        // For example 900,000 returns here without compaction, while 2,000,000 goes on to try the
        // write lock.
        if (timeSeriesGroups.getUnusedPluralReferenceMemorySize() < 1024*1024)
            return;
        imp.lockWithoutStorage(dispatchThread);
        try {
            // tryLock does not wait, so a thread holding the read lock makes flush skip compaction
            // this time instead of blocking while imp's lock is held.
            successful = groupCompactWriteLock.tryLock();
            if (!successful)
                return;
            try {
                timeSeriesGroups.compact(groupCompactLock);
            }
            finally {
                groupCompactWriteLock.unlock();
            }
        }
        finally {
            imp.unlock(dispatchThread);
        }
    }

    /**
     * All three arguments are required, and an empty blobs array returns before any locking. The
     * non-blocking pass runs once; the blocking pass loops until imp reports success.
     */
    public void load(TimeSeriesBlob[] blobs, TimeSeriesQueries timeSeriesQueries, TimeSeriesBlobsCache cache) throws DataStoreException {
        if (blobs == null)
            throw new IllegalArgumentException("blobs == null");
        if (timeSeriesQueries == null)
            throw new IllegalArgumentException("timeSeriesBlobQueries == null");
        if (cache == null)
            throw new IllegalArgumentException("cache == null");
        if (blobs.length == 0)
            return;
        addPluralsOutsideLock(timeSeriesQueries);
        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        // First try without locking the storage
        imp.lockWithoutStorage(dispatchThread);
        try {
            addPluralsInsideLock(timeSeriesQueries);
            final boolean successful = imp.tryLoad(blobs, timeSeriesQueries, cache, true);
            if (successful)
                return;
        }
        finally {
            imp.unlock(dispatchThread);
        }
        // If that is not possible use a lock which keeps on blocking until lock is acquired
        while (true) {
            imp.lock(dispatchThread);
            try {
                addPluralsInsideLock(timeSeriesQueries);
                final boolean successful = imp.tryLoad(blobs, timeSeriesQueries, cache, false);
                if (successful)
                    return;
            }
            finally {
                imp.unlock(dispatchThread);
            }
            // Try again from scratch.
        }
    }

    public int getDirectDatabaseAndArchiveIntegrationCacheFileClearCount() {
        return imp.getDirectDatabaseAndArchiveIntegrationCacheFileClearCount();
    }

    /**
     * An empty cache returns without locking.
     */
    public void clearCache(TimeSeriesBlobsCache cache) {
        if (cache.isEmpty())
            return;
        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        imp.lockWithoutStorage(dispatchThread);
        try {
            imp.clearCache(cache);
        }
        finally {
            imp.unlock(dispatchThread);
        }
    }

    /**
     * Refuses to load when the extra memory these blobs need for the queries exceeds the load
     * cache size: 80,000,000 needed against 64,000,000 returns false and loads nothing, while
     * equal values still load.
     */
    public boolean loadWhenNotExceedingCacheSize(TimeSeriesBlob[] blobs, TimeSeriesQueries timeSeriesQueries, TimeSeriesBlobsCache cache) throws DataStoreException {
		if (TimeSeriesBlob.getAdditionalLoadMemorySize(blobs, timeSeriesQueries) > imp.getLoadCacheSize())
			return false;
		load(blobs, timeSeriesQueries, cache);
		return true;
	}

    /**
     * The cache size getters and setters pass straight to imp without locking.
     */
    public long getLoadCacheSize() {
        return imp.getLoadCacheSize();
    }

    public void setLoadCacheSize(long loadCacheSize) {
        imp.setLoadCacheSize(loadCacheSize);
    }

    public long getReferenceCacheSize() {
        return imp.getReferenceCacheSize();
    }

    public void setReferenceCacheSize(long referenceCacheSize) {
        imp.setReferenceCacheSize(referenceCacheSize);
    }

    public long getUnsavedBlobsMaxMemorySizeBeforeFlush() {
        return imp.getUnsavedBlobsMaxMemorySizeBeforeFlush();
    }

    public void setUnsavedBlobsMaxMemorySizeBeforeFlush(long unsavedBlobsMaxMemorySizeBeforeFlush) {
        imp.setUnsavedBlobsMaxMemorySizeBeforeFlush(unsavedBlobsMaxMemorySizeBeforeFlush);
    }

    /**
     * Blocking variant: same as the four-argument form with nonBlocking false.
     */
    public byte[] getBytes(TimeSeriesBlob timeSeriesBlob, int subBlobIndex, boolean eventDispatchThread) throws DataStoreException {
        return getBytes(timeSeriesBlob, subBlobIndex, eventDispatchThread, false);
    }

    /**
     * Reads a sub-blob's bytes, trying the cheapest source first: the blob itself, then its
     * deepest merged blob, both without locks; then under imp's lock with a non-blocking attempt
     * and, unless nonBlocking is set, a blocking one. Returns null for blobs that failed to load
     * and for deleted blobs that are already saved.
     */
    public byte[] getBytes(TimeSeriesBlob timeSeriesBlob, int subBlobIndex, boolean eventDispatchThread, boolean nonBlocking) throws DataStoreException {
        if (timeSeriesBlob == null)
            throw new IllegalArgumentException("timeSeriesBlob == null");
        if (timeSeriesBlob.isLoadFailed())
            return null;

        // Check if we can read bytes without a lock on the indices
        byte[] res = timeSeriesBlob.getBytes(subBlobIndex);
        if (res != null)
            return res;
        if (timeSeriesBlob.isDeleted() && timeSeriesBlob.isSaved())
            return null;
        // After a merge the data lives in the deepest merged blob, so the sub-blob index is looked
        // up there by group, as it can differ from the index in the original blob.
        TimeSeriesBlob deepestMergedBlob = timeSeriesBlob.getDeepestMergedBlob();
        if (deepestMergedBlob != null) {
            // The group is read from the original blob before timeSeriesBlob is reassigned.
            final TimeSeriesGroup timeSeriesGroup = timeSeriesBlob.getTimeSeriesGroup().get(subBlobIndex);
            timeSeriesBlob = deepestMergedBlob;
            subBlobIndex = timeSeriesBlob.getIndex(timeSeriesGroup);
            res = timeSeriesBlob.getBytes(subBlobIndex);
            if (res != null)
                return res;
            if (timeSeriesBlob.isDeleted() && timeSeriesBlob.isSaved())
                return null;
        }

        // First try to acquire the lock without blocking, then (unless nonBlocking) with blocking
        for (int i = 0; i < 2; i ++) {
            res = getBytesAcquiringLock(timeSeriesBlob, subBlobIndex, eventDispatchThread, i == 0);
            if (res != null)
                return res;
            if (nonBlocking)
                return null;
        }
        // Reached only after the blocking pass also returned null.
        return res;
    }

    /**
     * Builds a one-entry query for the sub-blob's group over all time, locks imp for the blob's
     * system activity, and rechecks the bytes, since another thread may have loaded them while
     * this one waited. Otherwise it takes a reference to the blob, loads it into a private
     * one-blob cache, reads the bytes, then clears the cache before releasing the reference.
     * Returns null when the lock or the reference can't be had without blocking.
     */
    private byte[] getBytesAcquiringLock(TimeSeriesBlob timeSeriesBlob, int subBlobIndex, boolean eventDispatchThread, boolean nonBlocking) throws DataStoreException {
        final TimeSeriesQueries queries= new TimeSeriesQueries(1);
        final TimeSeriesGroup timeSeriesGroup = timeSeriesBlob.getTimeSeriesGroup().get(subBlobIndex);
        queries.add(timeSeriesGroup, Period.ANY_TIME);
        addPluralsOutsideLock(queries);
        final TimeSeriesBlobsImpl imp = this.imp;
        boolean successful = imp.tryLock(timeSeriesBlob.getSystemActivityDescriptor(), eventDispatchThread, nonBlocking);
        // In blocking mode a failed tryLock trips this assertion when assertions are enabled.
        assert nonBlocking || successful;
        if (!successful)
            return null;
        try {
            byte[] res = timeSeriesBlob.getBytes(subBlobIndex);
            if (res != null)
                return res;
            final TimeSeriesBlob deepestMergedBlob = timeSeriesBlob.getDeepestMergedBlob();
            if (deepestMergedBlob != null) {
                timeSeriesBlob = deepestMergedBlob;
                subBlobIndex = timeSeriesBlob.getIndex(timeSeriesGroup);
                res = timeSeriesBlob.getBytes(subBlobIndex);
                if (res != null)
                    return res;
            }
            // A deleted blob has nothing left to load.
            if (timeSeriesBlob.isDeleted())
                return null;

            addPluralsInsideLock(queries);
            // The returned blob is the one loaded and later released; null means no reference
            // could be taken without blocking.
            timeSeriesBlob = imp.incrementReferenceCounter(timeSeriesBlob, nonBlocking);
            if (timeSeriesBlob == null)
                return null;
            try {
                final TimeSeriesBlobsCache cache= new TimeSeriesBlobsCache(1);
                try {
                    successful = imp.tryLoad(new TimeSeriesBlob[] {timeSeriesBlob }, queries, cache, nonBlocking);
                    assert nonBlocking || successful;
                    return timeSeriesBlob.getBytes(subBlobIndex);
                }
                finally {
                    // Clearing in the inner finally and decrementing in the outer one keeps the
                    // order clear-then-release even when tryLoad throws.
                    imp.clearCache(cache);
                }
            }
            finally {
                imp.decrementReferenceCounter(new TimeSeriesBlob[] { timeSeriesBlob });
            }
        }
        finally {
            imp.unlock(eventDispatchThread);
        }
    }

    /**
     * Empty arrays are not passed to listeners.
     */
    public void fireChangeEvent(TimeSeriesGroup[] timeSeriesGroups) {
        if (timeSeriesGroups.length == 0)
            return;
        changeListeners.fire(timeSeriesGroups);
    }

	/**
	 * Fires once per descriptor with that descriptor's groups; each lookup takes the full lock,
	 * and an empty result fires nothing.
	 */
	public void fireChangeEvent(ModifierDescriptor[] modifierDescriptors) throws DataStoreException {
		for (ModifierDescriptor modifierDescriptor : modifierDescriptors)
			fireChangeEvent(getModifierTimeSeriesGroups(modifierDescriptor));
	}

    public void addChangeListener(Object owner, Listener<TimeSeriesGroup[]> listener) {
        changeListeners.add(owner, listener);
    }

    public void addDownloadRequestListener(Object owner, Listener<TimeSeriesBlob[]> listener) {
		downloadRequestListeners.add(owner, listener);
    }

    public void addTaskRunBlobAddedListener(Object owner, Listener<TaskRunDescriptor[]> listener) {
        taskRunBlobAddedListeners.add(owner, listener);
    }

    public void addTaskRunFirstBlobAddedListener(Object owner, Listener<TaskRunDescriptor[]> listener) {
        taskRunFirstBlobAddedListeners.add(owner, listener);
    }

    public void addTaskRunFirstSimulatedBlobAddedListener(Object owner, Listener<TaskRunDescriptor[]> listener) {
        taskRunFirstSimulatedBlobAddedListeners.add(owner, listener);
    }

	public void setExternalDataIntegrationHook(ExternalDataIntegrationHook externalDataIntegrationHook) {
        this.externalDataIntegrationHook = externalDataIntegrationHook;

	}
	public ExternalDataIntegrationHook getExternalDataIntegrationHook() {
		return externalDataIntegrationHook;
	}

	/**
	 * Counts under the full lock, unlike the indexed counters below, which read imp without one.
	 */
	public int size() throws DataStoreException {
        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        imp.lock(dispatchThread);
        try {
            return imp.size();
        }
        finally {
            imp.unlock(dispatchThread);
        }
    }

    public int getIndexedBlobCount() {
        return imp.getIndexedBlobCount();
    }

    public int getIndexedTimeSeriesCount() {
        return imp.getIndexedTimeSeriesCount();
    }

    public int getTimeSeriesArrayCount() {
        return imp.getTimeSeriesArrayCount();
    }

    /**
     * An unregistered group (index -1) is replaced by what imp's group registry returns for it; if
     * that still has index -1, the count is 0 without locking.
     */
    public int count(TimeSeriesGroup timeSeriesGroup) {
        if (timeSeriesGroup.getIndex() == -1)
            timeSeriesGroup = imp.getTimeSeriesGroups().get(timeSeriesGroup);
        if (timeSeriesGroup.getIndex() == -1)
            return 0;
        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        imp.lockWithoutStorage(dispatchThread);
        try {
            return imp.count(timeSeriesGroup);
        }
        finally {
            imp.unlock(dispatchThread);
        }
    }

    public void clearCaches() {
        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        imp.lockWithoutStorage(dispatchThread);
        try {
            imp.clearCaches();
        }
        finally {
            imp.unlock(dispatchThread);
        }
    }

    public long getAdditionalLoadedMemorySize() {
        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        imp.lockWithoutStorage(dispatchThread);
        try {
            return imp.getAdditionalLoadedMemorySize();
        }
        finally {
            imp.unlock(dispatchThread);
        }
    }

    /**
     * Takes only the non-storage lock and fires no listeners, unlike deleteTemporaryRuns.
     */
    public void deleteTemporaryTimeSeries(SystemActivityDescriptor systemActivityDescriptor) {
        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        imp.lockWithoutStorage(dispatchThread);
        try {
            imp.deleteTemporaryTimeSeries(systemActivityDescriptor);
        }
        finally {
            imp.unlock(dispatchThread);
        }
    }

	public void deleteTemporary(TimeSeriesBlob[] blobs) {
		// Each blob must be non-null and temporary; Arguments throws before any locking otherwise.
		Arguments.require.notNull(blobs).notContainsNull(blobs).isTrueForEach(TimeSeriesBlob::isTemporary, blobs);
        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        imp.lockWithoutStorage(dispatchThread);
        try {
            imp.deleteTemporary(blobs);
        }
        finally {
            imp.unlock(dispatchThread);
        }
    }

    /**
     * Removes all temporary blobs under the non-storage lock, without notifying listeners.
     */
    public void deleteTemporary() {
        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        imp.lockWithoutStorage(dispatchThread);
        try {
            imp.deleteTemporary();
        }
        finally {
            imp.unlock(dispatchThread);
        }
    }

    /**
     * Package-private. An empty array returns at once; the groups imp returns go to listeners as
     * returned, after unlocking.
     */
    void delete(ModifierDescriptor[] modifierDescriptors) throws DataStoreException {
        if (modifierDescriptors == null)
            throw new IllegalArgumentException("modifierDescriptors == null");
        if (modifierDescriptors.length == 0)
            return;
        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        imp.lock(dispatchThread);
        final TimeSeriesGroup[] timeSeriesGroups;
        try {
            timeSeriesGroups = imp.delete(modifierDescriptors);
        }
        finally {
            imp.unlock(dispatchThread);
        }
        changeListeners.fire(timeSeriesGroups);
    }

    /**
     * An empty id list returns without locking; imp's scan runs with the full lock held, so any
     * callback call made during the scan happens under that lock.
     */
    public void scanFull(LocalIntIdList localIntIds, TimeSeriesBlobsStorage.RowScanCallBack rowScanCallBack, boolean sendBlobs) throws DataStoreException {
        if (localIntIds.isEmpty())
            return;
        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        imp.lock(dispatchThread);
        try {
            imp.scanFull(localIntIds, rowScanCallBack, sendBlobs);
        }
        finally {
            imp.unlock(dispatchThread);
        }
    }

    /**
     * Same scan driven by queries; plurals are added outside and inside the lock.
     */
    public void scanFull(TimeSeriesQueries timeSeriesQueries, TimeSeriesBlobsStorage.RowScanCallBack rowScanCallBack, boolean sendBlobs) throws DataStoreException {
        addPluralsOutsideLock(timeSeriesQueries);
        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        imp.lock(dispatchThread);
        try {
            addPluralsInsideLock(timeSeriesQueries);
            imp.scanFull(timeSeriesQueries, rowScanCallBack, sendBlobs);
        }
        finally {
            imp.unlock(dispatchThread);
        }
    }

    /**
     * Full lock; plurals are added to the queries before and inside it.
     */
    public TaskRunDescriptor getLatestApprovedTaskRunDescriptor(TimeSeriesQueries queries) throws DataStoreException {
        addPluralsOutsideLock(queries);
        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        imp.lock(dispatchThread);
        try {
            addPluralsInsideLock(queries);
            return imp.getLatestApprovedTaskRunDescriptor(queries);
        }
        finally {
            imp.unlock(dispatchThread);
        }
    }

    public long getDefaultExpiryTimeSpanMillis() {
        return imp.getDefaultExpiryTimeSpanMillis();
    }

    public boolean isAddBlobsForCompletedTaskRunsAllowed() {
        return addBlobsForCompletedTaskRunsAllowed;
    }

    public void setAddBlobsForCompletedTaskRunsAllowed(boolean addBlobsForCompletedTaskRunsAllowed) {
        this.addBlobsForCompletedTaskRunsAllowed = addBlobsForCompletedTaskRunsAllowed;
    }

    /**
     * These memory statistics are read under the non-storage lock.
     */
    public long getIndexMemUsage() {
        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        imp.lockWithoutStorage(dispatchThread);
        try {
            return imp.getIndexMemUsage();
        }
        finally {
            imp.unlock(dispatchThread);
        }
    }

    public int getIndexedPeriodsCount() {
        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        imp.lockWithoutStorage(dispatchThread);
        try {
            return imp.getIndexedPeriodsCount();
        }
        finally {
            imp.unlock(dispatchThread);
        }
    }

    public long getIndexedPeriodsMemoryUsage() {
        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        imp.lockWithoutStorage(dispatchThread);
        try {
            return imp.getIndexedPeriodsMemoryUsage();
        }
        finally {
            imp.unlock(dispatchThread);
        }
    }

    public long getCacheMemUsage() {
        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        imp.lockWithoutStorage(dispatchThread);
        try {
            return imp.getCacheMemUsage();
        }
        finally {
            imp.unlock(dispatchThread);
        }
    }

    /**
     * Blobs given to add must lie inside this period.
     */
    public Period getSupportedTimeStampPeriod() {
        return imp.getSupportedTimeStampPeriod();
    }

    /**
     * After the storage is replaced, imp reports the affected groups; they are fired after
     * unlocking unless imp returns the shared empty array.
     */
    public void afterStorageReplaced() throws DataStoreException {
        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        final TimeSeriesGroup[] groups;
        imp.lock(dispatchThread);
        try {
            groups = imp.afterStorageReplaced();
        }
        finally {
            imp.unlock(dispatchThread);
        }
        if (groups != TimeSeriesGroup.EMPTY_ARRAY)
            changeListeners.fire(groups);
    }

    public boolean isSavingTemporaryBlobs() {
        return imp.isSavingTemporaryBlobs();
    }

    public void setSavingTemporaryBlobs(boolean savingTemporaryBlobs) {
        imp.setSavingTemporaryBlobs(savingTemporaryBlobs);
    }

    /**
     * Widens period for an irregular time step group using the group's indices; back and forward
     * choose the directions and are applied by TimeSeriesIndex. The what-if run must be NONE for
     * non-external groups, and externalForecastTime must be Long.MIN_VALUE unless the group is
     * external forecasting.
     */
    public Period extendIrregularTimeStepPeriod(Period period, boolean back, boolean forward,
        TimeSeriesGroup timeSeriesGroup, ModuleRunDescriptor moduleRunDescriptor,
        TaskRunDescriptor externalWhatIfTaskRunDescriptor, long externalForecastTime)
    {
        if (timeSeriesGroup == null)
            throw new IllegalArgumentException("timeSeriesGroup == null");
        if (period == null)
            throw new IllegalArgumentException("period == null");
        if (!timeSeriesGroup.getTimeSeriesType().isExternal() && externalWhatIfTaskRunDescriptor != TaskRunDescriptor.NONE)
            throw new IllegalArgumentException("!timeSeriesGroup.getTimeSeriesType().isExternal() && externalWhatIfTaskRunDescriptor != TaskRunDescriptor.NONE");
        if (timeSeriesGroup.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING && externalForecastTime != Long.MIN_VALUE)
            throw new IllegalArgumentException("timeSeriesGroup.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING && externalForecastTime != Long.MIN_VALUE");

        // Cases with nothing to look up return the input: an unregistered group, NEVER and
        // ANY_TIME (compared by identity), simulated groups without a module run, and external
        // forecasts without a forecast time.
        if (timeSeriesGroup.getIndex() == -1)
            return period;
        if (period == Period.NEVER)
            return Period.NEVER;
        if (period == Period.ANY_TIME)
            return Period.ANY_TIME;
        final TimeSeriesType timeSeriesType = timeSeriesGroup.getTimeSeriesType();
        if (timeSeriesType.isSimulated() && moduleRunDescriptor == ModuleRunDescriptor.NONE)
            return period;
        if (timeSeriesType == TimeSeriesType.EXTERNAL_FORECASTING && externalForecastTime == Long.MIN_VALUE)
            return period;

        // Byte hash codes are 0 when they do not apply: no what-if run, or a group that is not
        // simulated forecasting; the module run chain is only set for simulated historical groups.
        final byte externalWhatIfTaskRunByteHashCode =
            externalWhatIfTaskRunDescriptor == TaskRunDescriptor.NONE ? 0 :
            externalWhatIfTaskRunDescriptor.getSystemActivityDescriptor().byteHashCode();
        final boolean simulatedForecasting = timeSeriesType == TimeSeriesType.SIMULATED_FORECASTING;
        final boolean simulatedHistorical = timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL;
        final byte forecastTaskRunByteHashCode =  simulatedForecasting ?
            moduleRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor().byteHashCode() : 0;
        final ModuleRunChain moduleRunChain = simulatedHistorical ?
            moduleRunDescriptor.getChain() : null;

        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        imp.lockWithoutStorage(dispatchThread);
        try {
            final TimeSeriesIndex[] indices;
            // The indices are fetched under the compaction read lock, which is released before the
            // computation while imp's lock stays held.
            ThreadUtils.lockInterruptibly(groupCompactReadLock);
            try {
                indices = imp.getIndices(timeSeriesGroup);
            }
            finally {
                groupCompactReadLock.unlock();
            }
            return TimeSeriesIndex.extendIrregularTimeStepPeriod(
                indices, period, back, forward, externalForecastTime,
                externalWhatIfTaskRunByteHashCode, forecastTaskRunByteHashCode, moduleRunChain);
        }
        finally {
            imp.unlock(dispatchThread);
        }
    }

    /**
     * Latest time before time across all indices of the group, or Long.MIN_VALUE when the group is
     * unregistered, time is Long.MIN_VALUE, a simulated group has no module run, or no index has
     * an earlier time.
     */
    public long getLastTimeBefore(long time, TimeSeriesGroup timeSeriesGroup,
        ModuleRunDescriptor moduleRunDescriptor, SystemActivityDescriptor systemActivityDescriptor,
        TaskRunDescriptor externalWhatIfTaskRunDescriptor, long externalForecastTime)
    {
        if (timeSeriesGroup == null)
            throw new IllegalArgumentException("timeSeriesGroup == null");
        // A what-if run is only accepted for non-simulated groups.
        if (timeSeriesGroup.getTimeSeriesType().isSimulated() && externalWhatIfTaskRunDescriptor != TaskRunDescriptor.NONE)
            throw new IllegalArgumentException("timeSeriesGroup.getTimeSeriesType().isSimulated() && externalWhatIfTaskRunDescriptor != TaskRunDescriptor.NONE");

        if (timeSeriesGroup.getIndex() == -1)
            return Long.MIN_VALUE;
        if (time == Long.MIN_VALUE)
            return Long.MIN_VALUE;
        final TimeSeriesType timeSeriesType = timeSeriesGroup.getTimeSeriesType();
        if (timeSeriesType.isSimulated() && moduleRunDescriptor == ModuleRunDescriptor.NONE)
            return Long.MIN_VALUE;
        final boolean simulatedHistorical = timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL;
        final ModuleRunChain moduleRunChain = simulatedHistorical ?
            moduleRunDescriptor.getChain() : null;

        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        imp.lockWithoutStorage(dispatchThread);
        try {
            final TimeSeriesIndex[] indices;
            ThreadUtils.lockInterruptibly(groupCompactReadLock);
            try {
                indices = imp.getIndices(timeSeriesGroup);
            }
            finally {
                groupCompactReadLock.unlock();
            }
            long res = Long.MIN_VALUE;
            for (TimeSeriesIndex index : indices) {
                final long lastTime = index.getLastTimeBefore(
                    time, systemActivityDescriptor, moduleRunChain,
                    externalWhatIfTaskRunDescriptor, externalForecastTime);
                // Keeps the maximum: index results Long.MIN_VALUE, 5000 and 3000 give 5000.
                if (lastTime >= res)
                    res = lastTime;
            }
            return res;
        }
        finally {
            imp.unlock(dispatchThread);
        }
    }

    /**
     * Full lock while imp inspects the bytes and exception of the blob.
     */
    public void analyzeBlobCorruption(TimeSeriesBlob blob, TimeSeriesGroup timeSeriesGroup, byte[] bytes, Exception exception) throws DataStoreException {
        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        imp.lock(dispatchThread);
        try {
            imp.analyzeBlobCorruption(blob, timeSeriesGroup, bytes, exception);
        }
        finally {
            imp.unlock(dispatchThread);
        }
    }

    /**
     * Goes to imp without any lock taken by this class.
     */
    public void delete(TimeSeriesBlob blob) {
        imp.delete(blob);
	}

	/**
	 * Both view-period lookups take the full lock and return imp's map.
	 */
	public Map<TimeSeriesGroup, Period> getViewPeriodsForLocalAvailablePeriod(final Period blobCreationPeriod) throws DataStoreException {
		final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
		final TimeSeriesBlobsImpl imp = this.imp;
		imp.lock(dispatchThread);
		try {
			return imp.getViewPeriodsForLocalAvailablePeriod(blobCreationPeriod);
		}
		finally {
			imp.unlock(dispatchThread);
		}
    }

    public Map<TimeSeriesGroup, Period> getManualViewPeriodsForBlobCreationPeriod(final Period blobCreationPeriod) throws DataStoreException {
		final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
		final TimeSeriesBlobsImpl imp = this.imp;
		imp.lock(dispatchThread);
		try {
			return imp.getManualViewPeriodsForBlobCreationPeriod(blobCreationPeriod);
		}
		finally {
			imp.unlock(dispatchThread);
		}
    }

    /**
     * Database-read markers and progress counters go straight to imp, unlocked.
     */
    public void markDatabaseReading() {
        imp.markDatabaseReading();
    }

    public void markDatabaseReadingFinished() {
        imp.markDatabaseReadingFinished();
    }

    public long getDatabaseReadStartTime() {
        return imp.getDatabaseReadStartTime();
    }

    public long getTotalDatabaseReadBytes() {
        return imp.getTotalDatabaseReadBytes();
    }

    public double getDatabaseReadProgress() {
        return imp.getDatabaseReadProgress();
    }

    /**
     * Full lock while imp groups the earliest creation times by system activity.
     */
    public Map<SystemActivityDescriptor, Long> getEarliestCreationTimeOfExternalHistoricalGroupedBySystemActivity() throws DataStoreException {
        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        imp.lock(dispatchThread);
        try {
            return imp.getEarliestCreationTimeOfExternalHistoricalGroupedBySystemActivity();
        }
        finally {
            imp.unlock(dispatchThread);
        }
    }

    /**
     * Shallow size of this wrapper plus imp's reported size; the listener lists and locks are not
     * added here.
     */
    @Override
    public long getMemorySize() {
        long res = SHALLOW_MEMORY_SIZE;
        res += imp.getMemorySize();
        return res;
    }

    /**
     * Profiling switches and statistics pass through to imp.
     */
    public void startProfiling() {
        imp.startProfiling();
    }

    public void stopProfiling() {
        imp.stopProfiling();
    }

    public long getLoadedCacheFileBytes() {
		return imp.getLoadedCacheFileBytes();
	}

	// Statistic
	public long getLoadedCacheFileNanos() {
		return imp.getLoadedCacheFileNanos();
	}

	// Statistic
	public long getReloadedBytes() {
		return imp.getReloadedBytes();
	}

    /**
     * Brings queries up to the current plural version of the groups. NONE and ALL are shared
     * markers and are left untouched, and queries already at the current version need no work;
     * otherwise plurals are added while holding the compaction read lock.
     */
    private void addPluralsOutsideLock(TimeSeriesQueries queries) {
        if (queries == TimeSeriesQueries.NONE)
            return;
        if (queries == TimeSeriesQueries.ALL)
            return;
        if (queries.getPluralVersion() == getTimeSeriesGroups().getPluralVersion())
            return;
        // Plain lock(), so unlike lockInterruptibly this wait is not cut short by an interrupt.
        groupCompactReadLock.lock();
        try {
            queries.addPlurals(getTimeSeriesGroups().getPluralVersion());
        }
        finally {
            groupCompactReadLock.unlock();
        }
    }

    /**
     * Called with imp's lock held; adds plurals for the version current under that lock, without
     * the early returns or the compaction lock.
     */
    private void addPluralsInsideLock(TimeSeriesQueries queries) {
        queries.addPlurals(getTimeSeriesGroups().getPluralVersion());
    }

    /**
     * Writes imp's reference bookkeeping to the log under the non-storage lock.
     */
    public void logReferences() {
        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        imp.lockWithoutStorage(dispatchThread);
        try {
            imp.logReferences();
        }
        finally {
            imp.unlock(dispatchThread);
        }
    }

    /**
     * Both reference checks are answered by imp under the non-storage lock.
     */
    public boolean isReferenced(TimeSeriesBlob blob) {
        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        imp.lockWithoutStorage(dispatchThread);
        try {
            return imp.isReferenced(blob);
        }
        finally {
            imp.unlock(dispatchThread);
        }
    }

    public boolean isMerged(TimeSeriesBlob blob) {
        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        imp.lockWithoutStorage(dispatchThread);
        try {
            return imp.isMerged(blob);
        }
        finally {
            imp.unlock(dispatchThread);
        }
    }

    /**
     * The sample must be neither null nor NONE.
     */
    public TimeSeriesGroup[] getSampleTimeSeriesGroups(Sample sample) {
        if (sample == null)
            throw new IllegalArgumentException("sample == null");
        if (sample == Sample.NONE)
            throw new IllegalArgumentException("sample == Sample.NONE");

        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        imp.lockWithoutStorage(dispatchThread);
        try {
            return imp.getSampleTimeSeriesGroups(sample);
        }
        finally {
            imp.unlock(dispatchThread);
        }
    }

    /**
     * Package-private. Makes the blobs of a temporary IFD run permanent: references all of them
     * with the descriptor marked temporary, loads each one, saves it as permanent, flushes when
     * imp asks, then releases the cache and references and deletes the run's temporary files.
     */
    void saveIfdRun(TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
        if (taskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.IFD)
            throw new IllegalArgumentException("taskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.IFD");

        final SystemActivityDescriptor systemActivityDescriptor = taskRunDescriptor.getSystemActivityDescriptor();
        final TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(1);
        final TimeSeriesBlob[] timeSeriesBlobs;
        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        // The descriptor is temporary only during the lookup and each load, and reset in finally,
        // so an exception never leaves it marked temporary.
        systemActivityDescriptor.setTemporary(true);
        try {
            timeSeriesBlobs = incrementReferenceCounter(new SystemActivityDescriptor[] { systemActivityDescriptor }, TimeSeriesQueries.ALL);
        }
        finally {
            systemActivityDescriptor.setTemporary(false);
        }
        try {
            for (TimeSeriesBlob blob: timeSeriesBlobs) {
                boolean flushRequired;
                systemActivityDescriptor.setTemporary(true);
                try {
                    load(new TimeSeriesBlob[] { blob }, TimeSeriesQueries.ALL, cache);
                }
                finally {
                    systemActivityDescriptor.setTemporary(false);
                }
                imp.lockWithoutStorage(dispatchThread);
                try {
                    // saveAsPermanent runs with the flag back to false; the flush need is checked
                    // after each blob, and flush runs with imp's lock released.
                    imp.saveAsPermanent(blob);
                    flushRequired = imp.isFlushRequired(blob);
                }
                finally {
                    imp.unlock(dispatchThread);
                }
                if (flushRequired)
                    flush();
            }
        }
        finally {
            // Cleanup runs even if a load or flush fails: the cache first, then the references
            // taken above.
            clearCache(cache);
            decrementReferenceCounter(timeSeriesBlobs);
        }
        imp.lockWithoutStorage(dispatchThread);
        try {
            // The flag is set inside the lock and reset before unlocking, even if deleting the
            // temporary files throws.
            systemActivityDescriptor.setTemporary(true);
            imp.deleteTemporaryRunTempFiles(systemActivityDescriptor);
        }
        finally {
            systemActivityDescriptor.setTemporary(false);
            imp.unlock(dispatchThread);
        }
    }

	/**
	 * Runs in imp without any lock taken by this class.
	 */
	public void validateCacheFiles() throws DataStoreException {
		imp.validateCacheFiles();
	}

	/**
	 * Package-private; closes imp under the non-storage lock.
	 */
	void close() throws DataStoreException {
        final boolean dispatchThread = ThreadUtils.isEventDispatchThread();
        final TimeSeriesBlobsImpl imp = this.imp;
        imp.lockWithoutStorage(dispatchThread);
        try {
            imp.close();
        }
        finally {
            imp.unlock(dispatchThread);
        }
    }
}
