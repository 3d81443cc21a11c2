package nl.ixvodex.fews.system.data.runs;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.AtomicSparseArray;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundSortedIterator;
import nl.ixvodex.util.ConcurrentEntrySet;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.LongMap;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SparseArray;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.swing.ProgressMonitorPlus;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Manages the in memory counterpart of the {@link nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage} containing
 * the time series data.
 * Keeps track of the blobs loaded in memory, and blobs changed keeping track of the added blobs
 * Keeps track of the available data and loads in a smart way data on demand.
 */
final class TimeSeriesBlobsImpl implements MemorySizeProvider {

	private static final Clasz<TimeSeriesBlobsImpl> clasz = Clasz.get(TimeSeriesBlobsImpl.class);

	private static final Logger log = LogManager.getLogger();
	/**
	 * Floored value of the max database period
	 */
	private static final Period FLOORED_MAX_DATABASE_PERIOD = new Period(Period.MAX_DATABASE_PERIOD.getStartTime(),
			DateUtils.floorTimeToWholeSeconds(Period.MAX_DATABASE_PERIOD.getEndTime()));

	// memory size provider constants
	private static final long BASIC_TREE_MAP_MEM_SIZE = 32L;
	private static final long TREE_SET_ENTRY_MEM_SIZE = 6L * MemorySizeUtils.REFERENCE_SIZE;
	private static final long INT_MAP_ENTRY_MEM_SIZE = 4L * MemorySizeUtils.REFERENCE_SIZE;
	/**
	 * Memory charged per referenced blob is a set entry plus an int map entry: 6 + 4 = 10
	 * references, for example 80 bytes with 8-byte references.
	 */
	static final long BLOB_REFERENCE_MEM_SIZE = TREE_SET_ENTRY_MEM_SIZE + INT_MAP_ENTRY_MEM_SIZE;


	/**
	 * Auto lock to be taken when executing operations on the memory index.
	 */
	private final AutoLock lock = new AutoLock("blobs") {
		// beforeUnlock runs inside try/finally so the lock is still released when it throws.
		// manuallyUnlock below does the same, so both ways of unlocking take the same steps.
		@Override
		public void close() {
			try {
				beforeUnlock();
			} finally {
				super.close();
			}
		}

        @Override
		public void manuallyUnlock() {
			try {
				beforeUnlock();
			} finally {
				super.manuallyUnlock();
			}
		}
	};

	/**
	 * Lock taken when allocating a connection to the current thread.
	 */
	private final AutoLock allocateConnectionToCurrentThreadLock = new AutoLock("allocateConnectionToCurrentThread");

	private long pluralGroupVersionAfterAcquiringLock = -1;

	/**
	 * Version number of the memory index
	 *
	 * Incremented whenever the {@link #indices} are changed.
	 */
	private long memoryIndexVersion = 0;

	/**
	 * The maximum size of the in memory cache for loaded blobs
	 */
	private long loadCacheSize = 100L * 1048576L;
	/**
	 * The property is in megabytes. Multiplying by a long avoids int overflow; the default of 10
	 * gives 10,485,760 bytes.
	 */
	private long unsavedBlobsMaxMemorySizeBeforeFlush = GlobalProperties.getInt("timeSeriesWriteCacheSizeMB", 10) * 1048576L;
	private long referenceCacheSize = 10L * 1048576L;
	private int maxReferencedBlobsPerGroup = 0;

	/**
	 * Time series blob storage.
	 */
	private final TimeSeriesBlobsStorage storage;

	/**
	 * The time series groups.
	 */
	private final TimeSeriesGroups timeSeriesGroups;

	/**
	 * System activity descriptors cache.
	 */
	private final SystemActivityDescriptors systemActivityDescriptors;

	/**
	 * Task run descriptors.
	 */
	private final TaskRunDescriptors taskRunDescriptors;

	/**
	 * ModuleRun descriptors.
	 */
	private final ModuleRunDescriptors moduleRunDescriptors;

	/**
	 * ModifierDescriptors
	 */
	private final ModifierDescriptors modifierDescriptors;

	/**
	 * External internal tables, for asInternal attribute
	 */
	private final ExternalTables externalTables;

	/**
	 * Insertion order is kept, so getUnsaved returns blobs in the order they were added.
	 */
	private final Set<TimeSeriesBlob> unsavedBlobs = new LinkedHashSet<>();

	/**
	 * Queue containing all rows that need to be deserted after the write transaction
	 * in which they were made temporary.
	 */
	private final ConcurrentLinkedQueue<TimeSeriesBlob[]> pendingDecrementReferences = new ConcurrentLinkedQueue<>();

	/**
	 * Queue containing the caches in which blobs to be deserted should be cleared.
	 */
	private final ConcurrentLinkedQueue<TimeSeriesBlobsCache> pendingClearCaches = new ConcurrentLinkedQueue<>();

	/**
	 * Last unsaved blobs for time series group and quantity/unit
	 */
	private final ConcurrentEntrySet<LastBlobEntry> lastUnsavedBlobs = new ConcurrentEntrySet<>(LastBlobEntry.clasz, 10000);

	/**
	 * sequence identifier used to give negative rowIds to unsaved time series blobs
	 */
	private final AtomicLong unsavedRowId = new AtomicLong(-2L);

	/**
	 * Blob that should be set as referenced during next cache update.
	 */
	private TimeSeriesBlob[] cachedReferencedBlobs = TimeSeriesBlob.clasz.newArray(10000);

	/**
	 * number of blobs in cachedReferencedBlobs
	 */
	private int cachedReferencedBlobsSize = 0;

	/**
	 * Cache in which loaded blobs are kept.
	 */
	private final LongKeyCache<TimeSeriesBlob> cache;

	/**
	 * Cache for module instances bit set for blob too big to be added in a longKey cache.
	 *
	 * Each time a bitSet is added in the cache, it is possible that a lot of TimeSeriesBlob are no more referenced
	 * and will be drop by the cache and then will not match the bitSet
	 */
	private final LongKeyCache<long[]> moduleInstanceBitSetCache;
	private int moduleInstanceBitSetCacheCount = 0;

	private long shallowMemorySize = 0;

	/**
	 * Temporarily stored loaded blobs.
	 */
	private final TimeSeriesBlobsCache cachedLoadedBlobs = new TimeSeriesBlobsCache(10000);

	private final long defaultExpiryTimeSpanMillis;

	private final long directDatabaseAndArchiveIntegrationCacheFileMaxSize;


	/**
	 * Map containing the blobs currently referenced with a timer. Used only to
	 * avoid dropping referenced blobs from cache.
	 */
	private final LongMap<TimeSeriesBlob> referencedBlobs = new LongMap<>();
	private final AtomicSparseArray<ConcurrentSkipListMap<TimeSeriesBlob, Boolean>> sortedReferencedBlobs = Clasz.get(ConcurrentSkipListMap.class).clasz().newAtomicSparseArray(0);

	private final SparseArray<TimeSeriesIndex> indices = TimeSeriesIndex.clasz.newSparseArray(0);

	/**
	 * Memory size of unsaved blobs.
	 */
	private long unsavedBlobsMemorySize = 0;
	private boolean savingTemporaryBlobs = false;

	/**
	 * The last modifier descriptor that has updated time series.
	 */
	@Nullable
	private ModifierDescriptor lastWrittenModifier = null;

	/**
	 * Set with start time of unflushed time series blobs.
	 */
	private final UniqueList<Period> unflushedPeriods = Period.clasz.newUniqueList(100);

	private final ModuleInstanceIds moduleInstanceIds = new ModuleInstanceIds(100);

	/**
	 * Arrays of indices on the module instance ids of the constant module instances.
	 */
	private final IntMap<short[]> constantModuleInstanceIndexArrays = new IntMap<>();

	/**
	 * Variables for keeping track of elapsed time and nr of bytes read from database while refreshing.
	 */
	@Nullable
	private volatile ElapsedTime databaseReadElapsedTime = null;
	private final AtomicInteger databaseReadCounter = new AtomicInteger(0);
	private final AtomicLong databaseReadBytesAtStartRead = new AtomicLong(0);
	private final AtomicLong totalBlobSizeToReadFromDatabase = new AtomicLong(0);

	/**
	 * Set to true when refresh has been called.
	 * <p>
	 * This means that the cache has started accumulating new and updated series.
	 */
	private boolean refreshed = false;

	/**
	 * Current regions config ratingCurve descriptor.
	 */
	@Nullable
	private SystemActivityDescriptor regionConfigRatingCurveDescriptor = null;

	/**
	 * Current regions config lookupTable descriptor.
	 */
	@Nullable
	private SystemActivityDescriptor regionConfigLookupTableDescriptor = null;

	/**
	 * Current regions config historical event descriptor.
	 */
	@Nullable
	private SystemActivityDescriptor regionConfigHistoricalEventDescriptor = null;

	private volatile boolean eventDispatchThreadRunning = false;

	@Nullable
	private RowIdSet addedBlobsAfterCompactStarted = null;

	private boolean archiveIntegrationBlobAdded = false;

    @Nullable
    private volatile ProgressMonitorPlus progressMonitor = null;

	/**
	 * Is set to true when saving blobs.
	 */
	private boolean lockedForDispatchThread = false;

	/**
	 * When set to true the lock has been taken and released by allocating the reader connection to the current thread.
	 * This prevents that the flush of memory blobs will try to write blobs removed from cache.
	 */
	private boolean connectionAllocated = false;

	private boolean accessAllowed = true;

    private TimeSeriesIndex[] lastNeededIndices = TimeSeriesIndex.clasz.emptyArray();

	@Nullable
	private TimeSeriesGroup lastNeededTimeSeriesGroups = null;

	@Nullable
	private String lastNeededEnsembleId = null;

	private long lastNeededMemoryIndexVersion = -1;

	/**
	 * Cache for module instance descriptors, should not be modified.
	 */
	@Nullable
	private ModuleInstanceDescriptors lastModuleInstanceDescriptors = null;

	/**
	 * Cached indices for the last module instance descriptors.
	 */
	private TimeSeriesIndex[] lastModuleInstanceIndices = TimeSeriesIndex.clasz.emptyArray();

	/**
	 * Ensemble id for which {@link #lastModuleInstanceIndices} was cached.
	 */
	@Nullable
	private String lastModuleInstanceEnsembleId = null;

	/**
	 * Value of onlyLast for which {@link #lastModuleInstanceIndices} was cached.
	 */
	private boolean lastModuleInstanceOnlyLast = false;

	/**
	 * Memory index version for which {@link #lastModuleInstanceIndices} was cached.
	 */
	private long lastModuleInstanceMemoryIndexVersion = -1;

	/**
	 * Cache for module instance descriptors, should not be modified.
	 */
	@Nullable
	private ModuleInstanceDescriptors resLastModuleInstanceDescriptors = null;

	@Nullable
	private Boolean lastModuleInstanceValidForAllEnsembleMembers = null;

	/**
	 * Merges the referenced blobs of the group and of its plural child groups into the reused
	 * result iterator. Only groups whose index is in requiredRowIds take part. The caller must
	 * hold the given lock.
	 */
	Iterator<TimeSeriesBlob> newToOldIterator(final TimeSeriesGroup timeSeriesGroup, final IntSet requiredRowIds, final CompoundSortedIterator<TimeSeriesBlob> result, final AutoLock lock) {
		assert lock.isLocked();

		int index = timeSeriesGroup.getIndex();

		result.reset();

		// A group whose index lies past the array length has no sorted map yet and is treated as
		// having none.
		final ConcurrentSkipListMap<TimeSeriesBlob, Boolean> timeSeriesGroupSortedMap = index < sortedReferencedBlobs.length() ? sortedReferencedBlobs.get(index) : null;
		if (timeSeriesGroupSortedMap != null && requiredRowIds.contains(index)) {
			result.add(timeSeriesGroupSortedMap.navigableKeySet().iterator());
		}

		// The length is read once, so every child in this pass is checked against the same bound.
		final int sortedReferencedBlobsLength = sortedReferencedBlobs.length();
		final TimeSeriesGroup[] pluralGroups = timeSeriesGroup.getGroups();
		final int pluralGroupsSize = timeSeriesGroup.getPluralGroupsSize();
		for (int i = 0; i < pluralGroupsSize; i++) {
			TimeSeriesGroup childTimeSeriesGroup = pluralGroups[i];
			index = childTimeSeriesGroup.getIndex();
			// An index of -1 marks a removed child group, which has no slot in the sorted arrays.
			if (index == -1) {
				assert childTimeSeriesGroup == TimeSeriesGroup.REMOVED;
				continue;
			}
			if (index >= sortedReferencedBlobsLength || !requiredRowIds.contains(index))
				continue;
			final ConcurrentSkipListMap<TimeSeriesBlob, Boolean> sortedMap = sortedReferencedBlobs.get(index);
			if (sortedMap != null) {
				final TimeSeriesBlob mostRecentlyUsedBlob = result.add(sortedMap.navigableKeySet().iterator());
				// The first blob of a child's map belongs to another group only when that child
				// group has been removed. Its iterator is then dropped from the merge, so blobs
				// are not listed under the wrong group.
				if (mostRecentlyUsedBlob != null && mostRecentlyUsedBlob.getTimeSeriesGroup() != childTimeSeriesGroup) {
					// blob.getTimeSeriesGroup() != timeSeriesGroup can only happen if timeSeriesGroup.isRemoved()
					assert childTimeSeriesGroup.isRemoved();
					result.removeLast();
				}
			}
		}

		result.prepare();
		return result;
	}

	int getReferencedBlobsCount() {
		return referencedBlobs.size();
	}

	int getCachedLoadedCount() {
		return cachedLoadedBlobs.size();
	}

	TimeSeriesBlob getCachedLoaded(int i) {
		return cachedLoadedBlobs.getBlob(i);
	}

	TimeSeriesBlob[] getUnsaved() {
		return TimeSeriesBlob.clasz.newArrayFrom(unsavedBlobs);
	}

	int getCachedReferencedCount() {
		return cachedReferencedBlobsSize;
	}

	/**
	 * i must be below getCachedReferencedCount(); slots beyond that count do not hold current
	 * entries.
	 */
	TimeSeriesBlob getCachedReferencedCount(int i) {
		return cachedReferencedBlobs[i];
	}

	/**
	 * Update index for specified newly saved blob.
	 */
	private void extendIndex(TimeSeriesGroup timeSeriesGroup, @Nullable String loadedBlobEnsembleId, Ensemble loadedBlobEnsembleMember, long loadedBlobRowId,
							 Period loadedBlobPeriod, long loadedBlobForecastTime, SystemActivityDescriptor loadedBlobSystemActivityDescriptor,
							 TaskRunDescriptor loadedBlobTaskRunDescriptor, @Nullable TimeSeriesGroupsEvent event) {
		assert lock.isHeldByCurrentThread();
		assert loadedBlobRowId != -1;
		// The version is bumped before the index changes, so any lookup cached against an older
		// memoryIndexVersion no longer matches and is recomputed.
		memoryIndexVersion++;

		TimeSeriesIndex index = getIndex(timeSeriesGroup);
		if (index == null)
			index = createNewIndex(timeSeriesGroup);
		// This runs only when an event is supplied, after refresh, and while the index does not
		// yet hold this ensemble member. It must come before the put below, because once the row
		// is indexed the member would already count as present.
		if (event != null && refreshed && !index.contains(moduleInstanceIds, loadedBlobEnsembleId, loadedBlobEnsembleMember))
			detectNewTimeSeries(timeSeriesGroup, loadedBlobEnsembleId, loadedBlobEnsembleMember, event);

		if (event != null)
			event.addChanged(timeSeriesGroup);

		// The duplicate row id check only applies to indexes of at most 100 entries.
		assert index.size() > 100 || !index.contains(loadedBlobRowId);
		if (timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime()) {
			// The system activity descriptor is stored only for temporary series or for task runs
			// with a what-if scenario; otherwise null is stored.
			index.putLocalIntPeriodExternalForecastTime(loadedBlobRowId, loadedBlobEnsembleId, loadedBlobEnsembleMember, loadedBlobPeriod, loadedBlobForecastTime,
					(loadedBlobTaskRunDescriptor.isNone() || loadedBlobTaskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor().isNone())
							&& !timeSeriesGroup.getTimeSeriesType().isTemporary() ? null : loadedBlobSystemActivityDescriptor,
					moduleInstanceIds, constantModuleInstanceIndexArrays);
		} else if (timeSeriesGroup.isModuleRunRequired() || timeSeriesGroup.getTimeSeriesType().isTemporary()) {
			index.putLocalIntPeriodSystemActivityDescriptor(loadedBlobRowId, loadedBlobEnsembleId, loadedBlobEnsembleMember, loadedBlobPeriod,
					loadedBlobSystemActivityDescriptor, moduleInstanceIds, constantModuleInstanceIndexArrays);
		} else {
			index.putRowIdPeriod(loadedBlobRowId, loadedBlobEnsembleId, loadedBlobEnsembleMember, loadedBlobPeriod, moduleInstanceIds,
					constantModuleInstanceIndexArrays);
		}
	}

	private void detectNewTimeSeries(TimeSeriesGroup loadedSeriesTimeSeriesGroup, @Nullable String loadedBlobEnsembleId, Ensemble loadedBlobEnsembleMember,
									 TimeSeriesGroupsEvent event) {
		// Every ensemble member is checked against every child group. A pair with no available
		// blob is reported as new. AutoLock.NONE is passed because the caller already holds the
		// lock.
		for (int memberIndex = 0, n = loadedBlobEnsembleMember.size(); memberIndex < n; memberIndex++) {
			final EnsembleMember ensembleMember = loadedBlobEnsembleMember.get(memberIndex);
			for (int i = 0, size = loadedSeriesTimeSeriesGroup.size(); i < size; i++) {
				final TimeSeriesGroup timeSeriesGroup = loadedSeriesTimeSeriesGroup.get(i);
				if (!isAnyBlobAvailable(timeSeriesGroup, loadedBlobEnsembleId, ensembleMember, AutoLock.NONE))
					event.addNew(timeSeriesGroup);
			}
		}
	}

	private TimeSeriesIndex createNewIndex(final TimeSeriesGroup timeSeriesGroup) {
		assert lock.isHeldByCurrentThread();
		final int index = timeSeriesGroup.getIndex();
		assert index != -1;
		// Capacity is at least 1, even when storage holds no blobs for this group yet.
		final TimeSeriesIndex timeSeriesIndex = new TimeSeriesIndex(timeSeriesGroup, Math.max(1, storage.countBlobs(timeSeriesGroup)), lock);
		// A slot may only be filled once; an existing index must be reused through getIndex.
		assert index >= indices.length() || indices.get(index) == null;
		indices.set(index, timeSeriesIndex);
		return timeSeriesIndex;
	}

	/**
	 * Initialize blobs with specified blob storage.
	 */
	TimeSeriesBlobsImpl(
			final TimeSeriesBlobsStorage storage,
			final ExternalTables externalTables,
			final ModuleRunDescriptors moduleRunDescriptors,
			final ModifierDescriptors modifierDescriptors,
			final long defaultExpiryTimeSpanMillis,
			final Caches caches,
			final long directDatabaseAndArchiveIntegrationCacheFileMaxSize) {
		this.storage = storage;
		this.timeSeriesGroups = storage.getTimeSeriesGroups();
		this.externalTables = externalTables;
		this.moduleRunDescriptors = moduleRunDescriptors;
		this.taskRunDescriptors = moduleRunDescriptors.getTaskRunDescriptors();
		this.systemActivityDescriptors = taskRunDescriptors.getSystemActivityDescriptors();
		this.modifierDescriptors = modifierDescriptors;
		this.defaultExpiryTimeSpanMillis = defaultExpiryTimeSpanMillis;
		this.directDatabaseAndArchiveIntegrationCacheFileMaxSize = directDatabaseAndArchiveIntegrationCacheFileMaxSize;
		// Both caches are taken from the same registry and are not thread safe.
		this.cache = caches.addNotThreadSafeIntKeyCache();
		this.moduleInstanceBitSetCache = caches.addNotThreadSafeIntKeyCache();
	}

	boolean isCompactIndexFilesRequired() {
		return storage.isCompactIndexFilesRequired();
	}

	long getLastCompactCacheTime() {
		return storage.getLastCompactIndexFilesTime();
	}

	/**
	 * @param fullValidation <code>true</code> if index files and database have to be compared as well
	 * @return <code>true</code> if a data cache recreation is required
	 */
	boolean compactIndexFiles(final AutoLock connectionToWriteIntoAllocation, final AutoLock createTimeSeriesGroupLock, final TimeSeriesGroupsEvent event, boolean fullValidation) throws Exception {
		// This must not be called with the memory lock held or on the event dispatch thread. The
		// memory lock is taken only for the short bookkeeping steps, and the file compaction runs
		// under the write connection lock.
		assert !lock.isHeldByCurrentThread();
        assert !ThreadUtils.isEventDispatchThread();
		log.info("Validate and compact time series index files");
		ElapsedTime elapsedTime = ElapsedTime.start();
		final long memorySizeBeforeCompacting = getIndexMemUsage();
		final long lastScanTime = storage.getLastScanTime();

		final TimeSeriesGroups.Statistics statisticsBefore;
		final int timeSeriesCountBefore;
		try (final AutoLock ignored = lockWithoutStorage()) {
			statisticsBefore = storage.getIndexFileStatistics();
			// Created under the lock so blobs added while the index files are compacted without
			// the memory lock are recorded and kept. It is reset to null in the finally block, so
			// later additions are no longer collected.
			addedBlobsAfterCompactStarted = new RowIdSet();
			timeSeriesCountBefore = getIndexedTimeSeriesCount();
		}

		// For the task runs selected by the predicates, the output period and blob count are
		// cleared before compaction recounts them.
		CollectionUtils.forEachWhere(taskRunDescriptors, TimeSeriesBlobsImpl::_lambda$compactIndexFiles$0, TaskRunDescriptor::clearTimeSeriesOutputPeriod);
		CollectionUtils.forEachWhere(taskRunDescriptors, TimeSeriesBlobsImpl::_lambda$compactIndexFiles$1, TaskRunDescriptor::clearBlobCount);

		final RowIdSet unusedRowIds;
		try (AutoLock ignored = connectionToWriteIntoAllocation.lock()) {
			unusedRowIds = storage.compactIndexFiles(taskRunDescriptors);
		}
		// The count is taken before rows added during compaction, temporary rows and unsaved rows
		// join the set, so validation gets the size the compaction itself produced.
		final int blobsBeforeValidateAndCompact = unusedRowIds.size();
		final TimeSeriesGroups.Statistics statisticsAfter;
		final int timeSeriesCountAfter;
		try (final AutoLock ignored = lockWithoutStorage()) {
			// The set returned by compaction is passed to retain below, which keeps only these
			// rows in the memory index and caches and drops the rest. Rows added while compaction
			// ran unlocked, temporary rows and unsaved blobs are therefore added here; leaving any
			// of them out would remove them from memory.
			unusedRowIds.addAll(addedBlobsAfterCompactStarted);
			storage.findTemporaryRowIds(unusedRowIds);
			for (final TimeSeriesBlob unsavedBlob : unsavedBlobs)
				unusedRowIds.add(unsavedBlob.getRowId());
			storage.remainInBytesCache(unusedRowIds);
			event.addChanged(this.retain(unusedRowIds));
			trimIndicesToSize();
			try (final AutoLock ignored2 = createTimeSeriesGroupLock.lock()) {
				timeSeriesGroups.compact(createTimeSeriesGroupLock);
			}
			statisticsAfter = storage.getIndexFileStatistics();
			timeSeriesCountAfter = getIndexedTimeSeriesCount();
			// Retain and the group compaction changed the index, so the version is bumped to
			// invalidate cached lookups.
			++memoryIndexVersion;
		} finally {
			addedBlobsAfterCompactStarted = null;
		}

		// Validation runs without the memory lock held; it gets the lock and the write connection
		// lock to take them itself where needed.
		final boolean cacheRecreationRequired = storage.validateIndex(taskRunDescriptors, modifierDescriptors, lock, connectionToWriteIntoAllocation, blobsBeforeValidateAndCompact, unusedRowIds, lastScanTime, fullValidation);
		logCompactStatistics(elapsedTime, statisticsBefore, statisticsAfter, timeSeriesCountBefore, timeSeriesCountAfter, memorySizeBeforeCompacting);
		return cacheRecreationRequired;
	}

	boolean validateIndexFiles(final AutoLock connectionToWriteIntoAllocation, final boolean fullValidation) throws Exception {
		assert !lock.isHeldByCurrentThread();
		assert !ThreadUtils.isEventDispatchThread();
		final long lastScanTime = storage.getLastScanTime();
		log.info("Validate time series index files");
		final RowIdSet databaseRowIds = new RowIdSet();
		storage.findDatabaseRowIds(databaseRowIds);
		// The count is taken before the indices are visited under the lock.
		final int rowIdCountBeforeCompacting = databaseRowIds.size();

		try (final AutoLock ignored = lockWithoutStorage()) {
			indices.forEachNonNull(index -> _lambda$validateIndexFiles$2(databaseRowIds, index));
		}
		return storage.validateIndex(taskRunDescriptors, modifierDescriptors, lock, connectionToWriteIntoAllocation, rowIdCountBeforeCompacting, databaseRowIds, lastScanTime, fullValidation);

	}

	private void logCompactStatistics(final ElapsedTime elapsedTime, final TimeSeriesGroups.Statistics statisticsBefore, final TimeSeriesGroups.Statistics statisticsAfter, final int timeSeriesCountBefore, final int timeSeriesCountAfter, final long memorySizeBeforeCompacting) {
		// Returns early so index memory usage is not computed when nothing would be logged.
		if (!log.isInfoEnabled())
			return;
		final TimeSeriesGroups.Statistics diff = statisticsAfter.diff(statisticsBefore);
		// Clamped at zero because index memory may have grown while compaction ran.
		final Object timeSeriesMemorySizeReleased = ByteSize.toStringLazy(Math.max(memorySizeBeforeCompacting - getIndexMemUsage(), 0L));
		final Object timeSeriesMemorySizeBefore = ByteSize.toStringLazy(memorySizeBeforeCompacting);
		log.info("TimeSeriesIndex.ValidateAndCompactFinished: %s, " +
						"removed rows %d/%d, " +
						"removed time series %d/%d, " +
						"removed groups %d/%d, " +
						"removed ids %d/%d, " +
						"removed qualifier set ids %d/%d, " +
						"removed id sequences %d/%d, " +
						"released memory %s/%s",
				elapsedTime,
				removed(diff.getBlobCount()),
				statisticsBefore.getBlobCount(),
				Math.max(timeSeriesCountBefore - timeSeriesCountAfter, 0),
				timeSeriesCountBefore,
				removed(diff.getPluralGroupCount()),
				statisticsBefore.getPluralGroupCount(),
				removed(diff.getStringCount()),
				statisticsBefore.getStringCount(),
				removed(diff.getQualifierSetIdCount()),
				statisticsBefore.getQualifierSetIdCount(),
				removed(diff.getIdSequencesCount()),
				statisticsBefore.getIdSequencesCount(),
				timeSeriesMemorySizeReleased,
				timeSeriesMemorySizeBefore);
	}

	/**
	 * A negative difference means items were removed: -5 gives 5, while +3 gives 0.
	 */
	private static int removed(final int n) {
		return Math.max(-n, 0);
	}

	/**
	 * Delete temporary run files for specified system activity.
	 */
	void deleteTemporaryRunTempFiles(final SystemActivityDescriptor systemActivityDescriptor) {
		assert lock.isHeldByCurrentThread();
		storage.deleteTemporaryRun(systemActivityDescriptor);
	}

	/**
	 * Delete specified tasks and return all affected time series groups for event building.
	 */
	TimeSeriesGroup[] deleteTemporaryRuns(final SystemActivityDescriptor[] systemActivityDescriptors) throws Exception {
		assert lock.isHeldByCurrentThread();

		// find all temporary rowIds to delete
		final RowIdSet rowIds = new RowIdSet(10);
		// For each run, unsaved blobs are collected from memory and stored rows from storage. The
		// row ids must be gathered before deleteTemporaryRun removes the run.
		for (final SystemActivityDescriptor systemActivityDescriptor : systemActivityDescriptors) {
			// include the unsaved blobs of the run
			for (final TimeSeriesBlob blob : unsavedBlobs)
				if (blob.getSystemActivityDescriptor() == systemActivityDescriptor)
					rowIds.add(blob.getRowId());
			storage.findSystemActivityRowIds(systemActivityDescriptor, rowIds);
			storage.deleteTemporaryRun(systemActivityDescriptor);
		}
		return remove(rowIds);
	}

	/**
	 * Delete all time series of series type and return all affected time series groups for event building.
	 */
	TimeSeriesGroup[] deleteTimeSeriesType(TimeSeriesType timeSeriesType) throws Exception {
		assert lock.isHeldByCurrentThread();
		final RowIdSet rowIds = new RowIdSet(10);
		// find all rowIds to delete
		indices.forEachNonNull((index) -> _lambda$deleteTimeSeriesType$3(timeSeriesType, rowIds, index));
		// Storage is touched only when at least one row id of 0 or more was found.
		if (rowIds.getMax() >= 0)
			storage.deleteTimeSeriesType(timeSeriesType);
		return remove(rowIds);
	}

	/**
	 * Remove specified time series and related blobs from memory index and all cached blobs.
	 * Return affected time series groups for event building.
	 */
	TimeSeriesGroup[] remove(final RowIdSet rowIds) {
		// Temporary rows are deleted from storage first, then from the memory index and caches.
		assert lock.isHeldByCurrentThread();
		storage.deleteTemporary(rowIds);
		return removeOrRetain(rowIds, false);
	}

	/**
	 * Remove all indexed time series and related blobs from memory index and all cached blobs,
	 * except those with specified rowIds.
	 * Return affected time series groups for event building.
	 */
	private TimeSeriesGroup[] retain(final RowIdSet rowIds) {
		// Unlike remove, nothing is deleted from storage.
		return removeOrRetain(rowIds, true);
	}

}
