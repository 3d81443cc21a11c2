/*
 * Keeps the in-memory administration of time series blobs on top of a TimeSeriesBlobsStorage. It
 * holds per-group indices of row ids, a set of referenced blob objects with reference counters, a
 * row-id cache of unreferenced saved blobs, a load cache that keeps blob bytes in memory, and a
 * buffer of unsaved blobs with generated negative row ids. Callers take `lock` through one of the
 * lock methods, which may allocate storage connections and always record the plural group version.
 * They then resolve queries to row ids, call incrementReferenceCounter to get blob objects, load
 * bytes with tryLoad, and release every blob with decrementReferenceCounter. Writes enter through
 * addWithoutFlush or addModifier, pass through merge steps, and are written by flush, which swaps
 * the generated row ids for the stored ones. memoryIndexVersion is bumped on index changes and
 * invalidates the memoized lookups kept in the last* fields.
 */
package nl.ixvodex.fews.system.data.runs;

import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.IdsCompressUtils;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceUtils;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.AtomicSparseArray;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundSortedIterator;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.LongMap;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SparseArray;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.io.AutoCloseOnFailure;
import nl.ixvodex.util.swing.ProgressMonitorPlus;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reports its own footprint through getMemorySize, which adds the shallow object size to the cache
 * and index estimates computed further down.
 */
final class TimeSeriesBlobsImpl implements MemorySizeProvider {

    /**
     * Class descriptor used for the shallow memory size in getMemorySize.
     */
    public static final Clasz<TimeSeriesBlobsImpl> clasz = Clasz.get(TimeSeriesBlobsImpl.class);
    private static final Logger log = LogManager.getLogger();
    /**
     * Estimated cost of one per-group sorted map; added when addSortedReferencedBlobsIfAbsent
     * creates a map and subtracted when removeBlobFromMemory empties one.
     */
    private static final long BASIC_TREE_MAP_MEM_SIZE = 32L;
    /**
     * Estimated cost of one entry in a sorted referenced-blob map, six references per entry.
     */
    private static final long TREE_SET_ENTRY_MEM_SIZE = 6 * MemorySizeUtils.REFERENCE_SIZE;
    /**
     * Estimated cost of one LongMap or unsaved-set entry, counted both for referencedBlobs and for
     * each unsaved blob.
     */
    private static final long INT_MAP_ENTRY_MEM_SIZE = 4 * MemorySizeUtils.REFERENCE_SIZE;
    /**
     * Estimated cost of one slot in cachedReferencedBlobs; keepBlobInMemory counts it for every
     * registered blob whether or not it lands in that list.
     */
    private static final long ARRAY_LIST_ENTRY_MEM_SIZE = MemorySizeUtils.REFERENCE_SIZE;
    /**
     * Combined per-blob bookkeeping cost of being in both referencedBlobs and a sorted map; also
     * charged to unsavedBlobsMemorySize for each unsaved blob.
     */
    static final long BLOB_REFERENCE_MEM_SIZE = TREE_SET_ENTRY_MEM_SIZE + INT_MAP_ENTRY_MEM_SIZE;
    /**
     * When a single group holds more than this many referenced blobs, the reference cache and the
     * load cache are cleared on their next use so the sorted maps shrink.
     */
    private static final int MAX_REFERENCED_BLOBS_PER_GROUP = 1000;
    /**
     * Lock guarding the in memory administration, releases the dispatch thread state and allocated connections on unlock.
     */
    private final AutoLock lock = new AutoLock() {
        // beforeUnlock runs while the lock is still held, so the dispatch-thread flag, connection
        // state and progress monitor are reset before another thread can take the lock.
        @Override
        public void unlock() {
            beforeUnlock();
            super.unlock();
        }
    };
    /**
     * Lets only one background thread at a time run the connection-allocating acquire loop in
     * lock(boolean); the others wait here instead of also holding storage connections while
     * spinning.
     */
    private final AutoLock allocateConnectionToCurrentThreadLock = new AutoLock();
    private final TimeSeriesBlobsStorage storage;
    private final TimeSeriesGroups timeSeriesGroups;
    private final SystemActivityDescriptors systemActivityDescriptors;
    private final TaskRunDescriptors taskRunDescriptors;
    private final ModuleRunDescriptors moduleRunDescriptors;
    private final ModifierDescriptors modifierDescriptors;
    private final ExternalTables externalTables;
    /**
     * Blobs not yet written to storage, in insertion order. Each entry holds one reference, taken
     * in addToUnsaved and given back when the blob is flushed, cancelled or dropped as deleted.
     */
    private final Set<TimeSeriesBlob> unsavedBlobs = new LinkedHashSet<>();
    /**
     * For each time series key (group, module instance, ensemble, forecast time, system activity)
     * the most recently added unsaved blob; used to find a blob that can be cancelled or merged.
     */
    private final ConcurrentEntrySet<LastBlobEntry> lastUnsavedBlobs = new ConcurrentEntrySet<>(LastBlobEntry.clasz, 10000);
    /**
     * Source of generated row ids for unsaved blobs. Starting at -2 and counting down keeps them
     * negative and distinct from -1, which keepNewBlobInMemory treats as no row id yet; the first
     * three blobs get -2, -3 and -4.
     */
    private final AtomicLong unsavedRowId = new AtomicLong(-2);
    /**
     * Blobs holding an extra reference only so they stay in memory after callers release them;
     * cleared as a whole by clearReferenceCache once the size or per-group limits are exceeded.
     */
    private final List<TimeSeriesBlob> cachedReferencedBlobs = new ArrayList<>(10000);
    /**
     * Saved blobs with a zero reference counter, keyed by row id and sized by blob memory; taken
     * out again by findBlobsInMemoryAndBlobsToFetch. The cache is not thread safe, so it is only
     * touched under `lock`.
     */
    private final LongKeyCache<TimeSeriesBlob> cache;
    /**
     * Module instance bit sets keyed by the identity key of a ModuleInstanceDescriptors object,
     * built by getModuleInstanceBitSet.
     */
    private final LongKeyCache<long[]> moduleInstanceBitSetCache;
    /**
     * Blobs whose load counters were raised to keep their bytes in memory; bounded by
     * loadCacheSize and released through decrementLoadCounter.
     */
    private final TimeSeriesBlobsCache cachedLoadedBlobs = new TimeSeriesBlobsCache(10000);
    /**
     * Returned as is by getDefaultExpiryTimeSpanMillis.
     */
    private final long defaultExpiryTimeSpanMillis;
    /**
     * Size limit of the direct database and archive integration cache file; reaching it triggers
     * clearDirectDatabaseAndArchiveIntegrationCacheFileWhenFull, and a value under 500 MiB is
     * logged as a configuration error.
     */
    private final long directDatabaseAndArchiveIntegrationCacheFileMaxSize;
    /**
     * Row id to blob for every blob registered by keepBlobInMemory; entries with a zero reference
     * counter are treated as errors when looked up.
     */
    private final LongMap<TimeSeriesBlob> referencedBlobs = new LongMap<>();
    /**
     * Per group index, the same registered blobs held in a sorted map (value always TRUE); read
     * under another lock by newToOldIterator, which is why a concurrent map is used.
     */
    private final AtomicSparseArray<ConcurrentSkipListMap<TimeSeriesBlob, Boolean>> sortedReferencedBlobs = //
            Clasz.get(ConcurrentSkipListMap.class).<Boolean>clasz().newAtomicSparseArray(0);
    /**
     * Per group index, the TimeSeriesIndex of that group; slots are nulled when an index becomes
     * empty or is dropped, and getIndex rejects a slot whose index belongs to another group
     * object.
     */
    private final SparseArray<TimeSeriesIndex> indices = TimeSeriesIndex.clasz.newSparseArray(0);
    /**
     * Interns periods of unsaved blobs that storage does not already know, so equal periods share
     * one instance until the next flush clears the list.
     */
    private final UniqueList<Period> unflushedPeriods = Period.clasz.newUniqueList(100);
    /**
     * Interned module instance ids; the indices and bit sets store positions in this list instead
     * of the strings.
     */
    private final UniqueList<String> moduleInstanceIds = Clasz.strings.newUniqueList(100);
    /**
     * Shared arrays handed to every index put call together with moduleInstanceIds.
     */
    private final IntMap<short[]> constantModuleInstanceIndexArrays = new IntMap<>();
    /**
     * Nesting depth of markDatabaseReading calls; the timer and byte baseline are only reset when
     * it goes from 0 to 1.
     */
    private final AtomicInteger databaseReadCounter = new AtomicInteger();
    /**
     * Storage read-byte total when the outermost read started; subtracted in
     * getDatabaseReadProgress.
     */
    private final AtomicLong databaseReadBytesAtStartRead = new AtomicLong();
    /**
     * Sum of not-yet-cached blob sizes referenced since the read started; the denominator of
     * getDatabaseReadProgress.
     */
    private final AtomicLong totalBlobSizeToReadFromDatabase = new AtomicLong();
    /**
     * Plural group version captured each time the lock is acquired; queries assert against it, and
     * addPluralsInsideLock passes it so plural groups added since are included.
     */
    private long pluralGroupVersionAfterAcquiringLock = -1;
    /**
     * Bumped on every index change; findNeededIndices and getModuleInstanceDescriptors only reuse
     * their memoized result while it is unchanged.
     */
    private long memoryIndexVersion = 0;
    /**
     * Estimated bookkeeping memory of registered blobs and their sorted maps; compared with
     * referenceCacheSize in incrementReferenceCounter.
     */
    private long shallowMemorySize = 0;
    /**
     * 20 MiB default limit for bytes held by the load cache and by a single tryLoad.
     */
    private long loadCacheSize = 20 * 1048576L;
    /**
     * Estimated memory of the unsaved buffer (entries, bookkeeping, blob sizes and first-row index
     * usage); reset to zero by flush.
     */
    private long unsavedBlobsMemorySize = 0;
    /**
     * Write cache limit in MiB from the global property, default 10 MiB, beyond which
     * isFlushRequired and addModifier ask for a flush.
     */
    private long unsavedBlobsMaxMemorySizeBeforeFlush = GlobalProperties.getInt("timeSeriesWriteCacheSizeMB", 10) * 1048576L;
    /**
     * 10 MiB default limit for shallowMemorySize; above it the reference cache is cleared and no
     * new entries are added.
     */
    private long referenceCacheSize = 10 * 1048576L;
    /**
     * Largest sorted map size seen; grows in keepBlobInMemory and is recomputed by
     * updateMaxReferencedBlobsPerGroup after cache clears.
     */
    private int maxReferencedBlobsPerGroup = 0;
    /**
     * While set, deleteMultiPartitionTemporary and removeAllTemporaryIndices return without doing
     * anything.
     */
    private boolean savingTemporaryBlobs = false;
    /**
     * Modifier descriptor of the previous addModifier call; a change of descriptor triggers a
     * merge of the buffered modifier blobs.
     */
    private ModifierDescriptor lastWrittenModifier = null;
    private volatile ElapsedTime databaseReadElapsedTime = null;
    /**
     * False until the first refresh finishes; before that the scan callback fills no caller sets
     * and extendIndex does no new time series detection.
     */
    private boolean refreshed = false;
    /**
     * Region config system activities whose stored SSD blobs are subtracted from size().
     */
    private SystemActivityDescriptor regionConfigRatingCurveDescriptor = null;
    private SystemActivityDescriptor regionConfigLookupTableDescriptor = null;
    private SystemActivityDescriptor regionConfigHistoricalEventDescriptor = null;
    /**
     * Set while the event dispatch thread wants or holds the lock; background acquire loops sleep
     * and retry while it is true.
     */
    private volatile boolean eventDispatchThreadRunning = false;
    /**
     * Non-null only during compactIndexFiles; collects row ids added by scans or flushes meanwhile
     * so they are kept by the retain step.
     */
    private RowIdSet addedBlobsAfterCompactStarted = null;
    /**
     * Makes validateCacheFileSizeForArchiveIntegration check the cache size only for the first
     * archive integration blob.
     */
    private boolean archiveIntegrationBlobAdded = false;
    /**
     * Wait dialog shown by lockForDispatchThread while a background thread holds the lock.
     */
    private volatile ProgressMonitorPlus progressMonitor = null;
    /**
     * Tells beforeUnlock which state to undo: the dispatch-thread flags, or the connections and
     * progress monitor.
     */
    private boolean lockedForDispatchThread = false;
    /**
     * True when the current holder allocated storage connections in lock(boolean), so beforeUnlock
     * releases them.
     */
    private boolean connectionAllocated = false;
    /**
     * Memo for getSingleModuleInstanceIndex, keyed by descriptor identity.
     */
    private ModuleInstanceDescriptor lastModuleInstanceDescriptor = null;
    private int lastModuleInstanceIndex = -1;
    /**
     * When false, lock(boolean) throws an Error instead of acquiring.
     */
    private boolean accessAllowed = true;
    /**
     * Memo of findNeededIndices(group, ensembleId), valid while group, ensemble id and
     * memoryIndexVersion match.
     */
    private TimeSeriesIndex[] lastNeededIndices = null;
    private TimeSeriesGroup lastNeededTimeSeriesGroups = null;
    private String lastNeededEnsembleId = null;
    private long lastNeededMemoryIndexVersion = -1;
    /**
     * Memo of getModuleInstanceDescriptors; the inputs, the needed indices and the index version
     * form the key and resLastModuleInstanceDescriptors the result.
     */
    private ModuleInstanceDescriptors lastModuleInstanceDescriptors = null;
    private TimeSeriesIndex[] lastModuleInstanceIndices = null;
    private String lastModuleInstanceEnsembleId = null;
    private boolean lastModuleInstanceOnlyLast = false;
    private long lastModuleInstanceMemoryIndexVersion = -1;
    private ModuleInstanceDescriptors resLastModuleInstanceDescriptors = null;
    /**
     * Lazily computed for ensemble groups: whether the memoized result has the same size when the
     * ensemble member is ignored, allowing reuse across members.
     */
    private Boolean lastModuleInstanceValidForAllEnsembleMembers = null;

    /**
     * Fills the given compound iterator with the sorted referenced blobs of the group itself and
     * of each of its plural groups whose index is in groupIndices, then prepares it. It reads the
     * concurrent sorted maps under otherLock rather than `lock`; the iterator is reset first so a
     * reused instance carries nothing from an earlier call.
     */
    Iterator<TimeSeriesBlob> newToOldIterator(TimeSeriesGroup timeSeriesGroup, IntSet groupIndices,
                                              CompoundSortedIterator iterator, AutoLock otherLock) {
        assert otherLock.isLocked();
        int groupIndex = timeSeriesGroup.getIndex();
        iterator.reset();
        // A group index beyond the sparse array has never had a sorted map.
        ConcurrentSkipListMap<TimeSeriesBlob, Boolean> sortedTimeSeriesBlobs = groupIndex < sortedReferencedBlobs.length() ?
                sortedReferencedBlobs.get(groupIndex) : null;
        if (sortedTimeSeriesBlobs != null && groupIndices.contains(groupIndex)) {
            iterator.add(sortedTimeSeriesBlobs.navigableKeySet().iterator());
        }
        int length = sortedReferencedBlobs.length();
        TimeSeriesGroup[] pluralGroups = timeSeriesGroup.getGroups();
        for (int i = 0, n = timeSeriesGroup.getPluralGroupsSize(); i < n; i++) {
            TimeSeriesGroup pluralGroup = pluralGroups[i];
            int pluralGroupIndex = pluralGroup.getIndex();
            // An index of -1 marks a removed plural group, which has no slot.
            if (pluralGroupIndex == -1) {
                assert pluralGroup == TimeSeriesGroup.REMOVED;
                continue;
            }
            if (pluralGroupIndex >= length) {
                continue;
            }
            ConcurrentSkipListMap<TimeSeriesBlob, Boolean> pluralBlobs = sortedReferencedBlobs.get(pluralGroupIndex);
            if (pluralBlobs == null) {
                continue;
            }
            Map.Entry<TimeSeriesBlob, Boolean> firstEntry = pluralBlobs.firstEntry();
            if (firstEntry == null) {
                continue;
            }
            // The slot was reused for another group object, so these blobs do not belong to this
            // plural group.
            if (firstEntry.getKey().getTimeSeriesGroup() != pluralGroup) {
                assert pluralGroup.isRemoved();
                continue;
            }
            if (groupIndices.contains(pluralGroupIndex)) {
                iterator.add(pluralBlobs.navigableKeySet().iterator());
            }
        }
        // Must run after every sub-iterator has been added.
        iterator.prepare();
        return iterator;
    }

    /**
     * Number of registered (referenced) blobs.
     */
    int getReferencedBlobsCount() {
        return referencedBlobs.size();
    }

    int getCachedLoadedCount() {
        return cachedLoadedBlobs.size();
    }

    /**
     * Returns the i-th entry of the load cache.
     */
    TimeSeriesBlob getCachedLoaded(int i) {
        return cachedLoadedBlobs.getBlob(i);
    }

    /**
     * Snapshot array of the unsaved buffer.
     */
    TimeSeriesBlob[] getUnsaved() {
        return TimeSeriesBlob.clasz.newArrayFrom(unsavedBlobs);
    }

    int getCachedReferencedCount() {
        return cachedReferencedBlobs.size();
    }

    /**
     * Returns the i-th blob of cachedReferencedBlobs.
     */
    TimeSeriesBlob getCachedReferencedCount(int i) {
        return cachedReferencedBlobs.get(i);
    }

    /**
     * Adds one row to the index of the group, creating the index on first use. The version is
     * bumped before the change so any memoized lookup is invalidated. Which of three put variants
     * is used depends on the group: external forecast time, plain row-and-period, or
     * system-activity storage.
     */
    private void extendIndex(
            TimeSeriesGroup timeSeriesGroup,
            String moduleInstanceId,
            Ensemble ensemble,
            long rowId,
            Period period,
            long externalForecastingStartTime,
            SystemActivityDescriptor systemActivityDescriptor,
            TaskRunDescriptor taskRunDescriptor,
            Set<TimeSeriesGroup> newTimeSeries) {
        assert lock.isHeldByCurrentThread();
        assert rowId != -1;
        memoryIndexVersion++;
        TimeSeriesIndex index = getIndex(timeSeriesGroup);
        if (index == null) {
            index = createNewIndex(timeSeriesGroup);
        }
        // Detection must run before the put, because afterwards the index already contains the
        // module instance and ensemble. It only runs after the first refresh and while the
        // caller's set stays under 1 MiB shallow size.
        if (newTimeSeries != null && refreshed && MemorySizeUtils.getShallowSizeOf(newTimeSeries) < 1048576L &&
                !index.contains(moduleInstanceIds, moduleInstanceId, ensemble)) {
            detectNewTimeSeries(timeSeriesGroup, moduleInstanceId, ensemble, newTimeSeries);
        }
        // The duplicate-row check only runs while the index has at most 100 rows.
        assert index.size() > 100 || !index.contains(rowId);
        if (timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime()) {
            // A run is what-if when it has a task run whose task has a what-if scenario; e.g. a
            // NONE task run is never what-if.
            boolean whatIf = !taskRunDescriptor.isNone() &&
                    !taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor().isNone();
            // the system activity is only stored for what if and temporary time series
            SystemActivityDescriptor descriptor = whatIf || timeSeriesGroup.getTimeSeriesType().isTemporary() ?
                    systemActivityDescriptor : null;
            index.putLocalIntPeriodExternalForecastTime(rowId, moduleInstanceId, ensemble, period,
                    externalForecastingStartTime, descriptor, moduleInstanceIds, constantModuleInstanceIndexArrays);
        } else if (!timeSeriesGroup.isModuleRunRequired() && !timeSeriesGroup.getTimeSeriesType().isTemporary()) {
            index.putRowIdPeriod(rowId, moduleInstanceId, ensemble, period, moduleInstanceIds, constantModuleInstanceIndexArrays);
        } else {
            // Module-run or temporary groups also keep the system activity so later lookups can
            // filter by run.
            index.putLocalIntPeriodSystemActivityDescriptor(rowId, moduleInstanceId, ensemble, period,
                    systemActivityDescriptor, moduleInstanceIds, constantModuleInstanceIndexArrays);
        }
    }

    /**
     * Adds every singular group that has no blob yet for the module instance and any member of the
     * ensemble. AutoLock.NONE is passed because the caller already holds `lock`, which satisfies
     * the assertion in isAnyBlobAvailable. It stops once the set reaches 1 MiB shallow size.
     */
    private void detectNewTimeSeries(TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, Ensemble ensemble,
                                     Set<TimeSeriesGroup> newTimeSeries) {
        if (MemorySizeUtils.getShallowSizeOf(newTimeSeries) >= 1048576L) {
            return;
        }
        for (int i = 0, size = ensemble.size(); i < size; i++) {
            EnsembleMember ensembleMember = ensemble.get(i);
            for (int j = 0, n = timeSeriesGroup.size(); j < n; j++) {
                TimeSeriesGroup singularTimeSeriesGroup = timeSeriesGroup.get(j);
                if (isAnyBlobAvailable(singularTimeSeriesGroup, moduleInstanceId, ensembleMember, AutoLock.NONE)) {
                    continue;
                }
                newTimeSeries.add(singularTimeSeriesGroup);
                if (MemorySizeUtils.getShallowSizeOf(newTimeSeries) >= 1048576L) {
                    return;
                }
            }
        }
    }

    /**
     * Sizes the new index from the stored blob count of the group, at least 1, and places it in
     * the group's slot, which must be empty.
     */
    private TimeSeriesIndex createNewIndex(TimeSeriesGroup timeSeriesGroup) {
        assert lock.isHeldByCurrentThread();
        int groupIndex = timeSeriesGroup.getIndex();
        assert groupIndex != -1;
        TimeSeriesIndex index = new TimeSeriesIndex(timeSeriesGroup, Math.max(1, storage.countBlobs(timeSeriesGroup)), lock);
        assert groupIndex >= indices.length() || indices.get(groupIndex) == null;
        indices.set(groupIndex, index);
        return index;
    }

    /**
     * Derives the task run and system activity descriptors through the module run descriptors, and
     * registers two not-thread-safe caches that are only accessed under `lock`.
     */
    TimeSeriesBlobsImpl(
            TimeSeriesBlobsStorage storage,
            ExternalTables externalTables,
            ModuleRunDescriptors moduleRunDescriptors,
            ModifierDescriptors modifierDescriptors,
            long defaultExpiryTimeSpanMillis,
            Caches caches,
            long directDatabaseAndArchiveIntegrationCacheFileMaxSize) {
        this.storage = storage;
        this.timeSeriesGroups = storage.getTimeSeriesGroups();
        this.externalTables = externalTables;
        this.moduleRunDescriptors = moduleRunDescriptors;
        this.taskRunDescriptors = moduleRunDescriptors.getTaskRunDescriptors();
        this.systemActivityDescriptors = taskRunDescriptors.getSystemActivityDescriptors();
        this.modifierDescriptors = modifierDescriptors;
        this.defaultExpiryTimeSpanMillis = defaultExpiryTimeSpanMillis;
        this.directDatabaseAndArchiveIntegrationCacheFileMaxSize = directDatabaseAndArchiveIntegrationCacheFileMaxSize;
        cache = caches.addNotThreadSafeIntKeyCache();
        moduleInstanceBitSetCache = caches.addNotThreadSafeIntKeyCache();
    }

    boolean isCompactIndexFilesRequired() throws Exception {
        return storage.isCompactIndexFilesRequired();
    }

    long getLastCompactCacheTime() {
        return storage.getLastCompactIndexFilesTime();
    }

    /**
     * Runs in three phases. First, under `lock` without storage, it snapshots statistics and
     * starts collecting row ids added meanwhile. Then, under otherLock, storage compacts and
     * returns a row id set; null means nothing was done and false is returned. Finally, under
     * `lock`, that set plus rows added meanwhile, temporary rows and unsaved rows is used as the
     * set to keep: every in-memory row outside it is dropped. Validation then runs without `lock`.
     * Must not be called with `lock` held or on the dispatch thread.
     */
    boolean compactIndexFiles(AutoLock otherLock, AutoLock localLock, List<TimeSeriesGroup> removedTimeSeriesGroups, boolean fullCheckRequired) throws Exception {
        assert !lock.isHeldByCurrentThread();
        assert !ThreadUtils.isEventDispatchThread();

        log.info("Validate and compact time series index files");
        final ElapsedTime start = ElapsedTime.start();
        long indexMemUsageBefore = getIndexMemUsage();
        TimeSeriesGroups.Statistics beforeStatistics;
        int beforeTimeSeriesGroupCount;
        long lastScanTime = storage.getLastScanTime();

        try (AutoLock localLocked = lockWithoutStorage()) {
            beforeStatistics = storage.getIndexFileStatistics();
            addedBlobsAfterCompactStarted = new RowIdSet();
            beforeTimeSeriesGroupCount = getIndexedTimeSeriesCount();
        }
        // Output periods and blob counts of all task runs are cleared before storage compaction,
        // which receives the same descriptors.
        taskRunDescriptors.forEach(TaskRunDescriptor::clearTimeSeriesOutputPeriod);
        taskRunDescriptors.forEach(TaskRunDescriptor::clearBlobCount);

        RowIdSet removedRowIds = null;
        try (AutoLock global = otherLock.lockInterruptibly()) {
            removedRowIds = storage.compactIndexFiles(taskRunDescriptors);
        } finally {
            // Stops collecting when storage failed or returned null, so scans do not keep feeding
            // the set.
            if (removedRowIds == null) {
                addedBlobsAfterCompactStarted = null;
            }
        }
        if (removedRowIds == null) {
            return false;
        }
        // Counted before the additions below, so only rows returned by storage are included.
        int totalRemovedRowIdCount = removedRowIds.size();

        TimeSeriesGroups.Statistics afterStatistics;
        int afterTimeSeriesGroupCount;
        try (AutoLock locked = lockWithoutStorage()) {
            // Without these additions, blobs found by a scan or flush during compaction would be
            // removed by the retain step.
            removedRowIds.addAll(addedBlobsAfterCompactStarted);
            storage.findTemporaryRowIds(removedRowIds);
            // Unsaved blobs have generated row ids and must not be dropped.
            for (TimeSeriesBlob blob : unsavedBlobs) {
                removedRowIds.add(blob.getRowId());
            }
            storage.remainInBytesCache(removedRowIds);
            // Groups whose index lost rows are reported back through the caller's list.
            CollectionUtils.addAll(removedTimeSeriesGroups, retain(removedRowIds));
            trimIndicesToSize();
            // Group compaction needs localLock on top of `lock`, taken in that order.
            try (AutoLock localGlobal = localLock.lockInterruptibly()) {
                timeSeriesGroups.compact(localLock);
            }

            afterStatistics = storage.getIndexFileStatistics();
            afterTimeSeriesGroupCount = getIndexedTimeSeriesCount();

            memoryIndexVersion++;
        } finally {
            // Collection ends whether or not the retain step succeeded.
            addedBlobsAfterCompactStarted = null;
        }
        // Runs after `lock` is released; it receives both locks and returns whether the caller
        // needs an update lock.
        boolean updateLockRequired = storage.validateIndex(taskRunDescriptors, modifierDescriptors, lock, otherLock, totalRemovedRowIdCount, removedRowIds, lastScanTime, fullCheckRequired);
        logCompactStatistics(start, beforeStatistics, afterStatistics, beforeTimeSeriesGroupCount, afterTimeSeriesGroupCount, indexMemUsageBefore);
        return updateLockRequired;
    }

    /**
     * Returns before computing getIndexMemUsage when info logging is off. The diff is after minus
     * before, so a shrink shows up as a negative count that removed turns positive.
     */
    private void logCompactStatistics(ElapsedTime start, TimeSeriesGroups.Statistics before, TimeSeriesGroups.Statistics after, int beforeTimeSeriesGroupCount, int afterTimeSeriesGroupCount, long indexMemUsageBefore) {
        if (!log.isInfoEnabled()) {
            return;
        }
        TimeSeriesGroups.Statistics diff = after.diff(before);
        Object reduced = ByteSize.toStringLazy(Math.max(indexMemUsageBefore - getIndexMemUsage(), 0));
        Object sizeBefore = ByteSize.toStringLazy(indexMemUsageBefore);
        log.info("TimeSeriesIndex.ValidateAndCompactFinished: %s, removed rows %d/%d, removed time series %d/%d, " +
                        "removed groups %d/%d, removed ids %d/%d, removed qualifier set ids %d/%d, removed id sequences %d/%d, " +
                        "released memory %s/%s",
                start,
                removed(diff.getBlobCount()), before.getBlobCount(),
                Math.max(beforeTimeSeriesGroupCount - afterTimeSeriesGroupCount, 0), beforeTimeSeriesGroupCount,
                removed(diff.getPluralGroupCount()), before.getPluralGroupCount(),
                removed(diff.getStringCount()), before.getStringCount(),
                removed(diff.getQualifierSetIdCount()), before.getQualifierSetIdCount(),
                removed(diff.getIdSequencesCount()), before.getIdSequencesCount(),
                reduced, sizeBefore);
    }

    /**
     * Turns a negative diff into a removed count: 120 blobs before and 100 after gives diff -20
     * and reports 20; a growth reports 0.
     */
    private static int removed(int diff) {
        return Math.max(-diff, 0);
    }

    void deleteTemporaryRunTempFiles(SystemActivityDescriptor descriptor) {
        assert lock.isHeldByCurrentThread();
        storage.deleteTemporaryRun(descriptor);
    }

    /**
     * For each descriptor collects its unsaved and stored row ids and deletes the stored temporary
     * run, then removes all collected rows from memory and returns the groups affected.
     */
    TimeSeriesGroup[] deleteTemporaryRuns(SystemActivityDescriptor[] descriptors) throws Exception {
        assert lock.isHeldByCurrentThread();
        RowIdSet rowIds = new RowIdSet(10);
        for (SystemActivityDescriptor descriptor : descriptors) {
            for (TimeSeriesBlob blob : unsavedBlobs) {
                if (blob.getSystemActivityDescriptor() == descriptor) {
                    rowIds.add(blob.getRowId());
                }
            }
            storage.findSystemActivityRowIds(descriptor, rowIds);
            storage.deleteTemporaryRun(descriptor);
        }
        return remove(rowIds);
    }

    /**
     * Collects the rows of every index whose group has the given type.
     */
    TimeSeriesGroup[] deleteTimeSeriesType(TimeSeriesType timeSeriesType) throws Exception {
        assert lock.isHeldByCurrentThread();
        final RowIdSet rowIds = new RowIdSet(10);
        indices.forEachNonNull(index -> {
            if (index.getTimeSeriesGroup().getTimeSeriesType() != timeSeriesType) {
                return;
            }
            index.scan(rowIds);
        });
        // Unsaved rows are all negative, so a non-negative maximum means at least one stored row
        // exists.
        if (rowIds.getMax() >= 0) { // only when saved blobs should be removed
            storage.deleteTimeSeriesType(timeSeriesType);
        }
        return remove(rowIds);
    }

    /**
     * Deletes temporary rows from storage and then drops the rows from every in-memory structure;
     * returns the groups whose index changed.
     */
    TimeSeriesGroup[] remove(RowIdSet rowIds) {
        assert lock.isHeldByCurrentThread();
        storage.deleteTemporary(rowIds);
        return removeOrRetain(rowIds, false);
    }

    private TimeSeriesGroup[] retain(RowIdSet rowIds) {
        return removeOrRetain(rowIds, true);
    }

    /**
     * With retain false the rows in the set are removed; with retain true every row not in the set
     * is removed. It cancels matching unsaved blobs, marks matching referenced blobs deleted,
     * drops matching cache entries, releases deleted blobs held by the load and reference caches,
     * and finally updates the indices.
     */
    private TimeSeriesGroup[] removeOrRetain(RowIdSet rowIds, boolean retain) {
        assert lock.isHeldByCurrentThread();
        // An empty remove set changes nothing; an empty retain set still removes everything.
        if (!retain && rowIds.isEmpty()) {
            return TimeSeriesGroup.clasz.emptyArray();
        }

        long minRowId = rowIds.getMin();
        long maxRowId = rowIds.getMax();

        // unsaved blobs
        TimeSeriesBlob[] unsavedBlobsArray = TimeSeriesBlob.clasz.newArrayFrom(unsavedBlobs);
        for (int i = unsavedBlobsArray.length - 1; i >= 0; i--) {
            TimeSeriesBlob blob = unsavedBlobsArray[i];
            // A blob is kept when membership equals retain: with retain false a row in the set is
            // cancelled, with retain true a row outside it is.
            if (contains(rowIds, minRowId, maxRowId, blob.getRowId()) == retain) {
                continue;
            }
            cancelUnsavedTimeSeriesBlob(blob);
        }

        // referenced blobs
        for (TimeSeriesBlob blob : referencedBlobs.values()) {
            if (contains(rowIds, minRowId, maxRowId, blob.getRowId()) == retain) {
                continue;
            }
            // Referenced blobs cannot be dropped while callers hold them, so they are only marked
            // deleted; the steps below release the cache-held references of deleted blobs.
            blob.markDeleted(lock);
        }

        // cache
        for (Iterator<TimeSeriesBlob> iterator = cache.iterator(); iterator.hasNext(); ) {
            TimeSeriesBlob blob = iterator.next();
            if (contains(rowIds, minRowId, maxRowId, blob.getRowId()) == retain) {
                continue;
            }
            iterator.remove();
        }

        // Load-cache entries of blobs just marked deleted are released here, which may remove them
        // from memory.
        decrementLoadCounterDeleted(cachedLoadedBlobs);

        removeDeletedFromReferenceCache();

        // Returns null only if the helper does; the helper as written always returns a set.
        Set<TimeSeriesGroup> removedTimeSeriesGroups = removeOrRetainFromIndices(rowIds, minRowId, maxRowId, retain);
        if (removedTimeSeriesGroups == null) {
            return TimeSeriesGroup.clasz.emptyArray();
        }
        return TimeSeriesGroup.clasz.newArrayFrom(removedTimeSeriesGroups);
    }

    /**
     * Applies the remove or retain to every index; the predicate returns true to null the slot.
     * Every changed index reports its group; an emptied index is dropped, and its plural group too
     * when no referenced blob or stored blob remains for it.
     */
    private Set<TimeSeriesGroup> removeOrRetainFromIndices(RowIdSet rowIds, long minRowId, long maxRowId, boolean retain) {
        assert lock.isHeldByCurrentThread();
        Set<TimeSeriesGroup> removedTimeSeriesGroups = new HashSet<>(16);
        indices.replaceNonNullWhere(null, index -> {
            if (retain ?
                    !index.retainRowIds(rowIds, minRowId, maxRowId) :
                    !index.removeRowIds(rowIds, minRowId, maxRowId)) {
                return false;
            }
            TimeSeriesGroup timeSeriesGroup = index.getTimeSeriesGroup();
            removedTimeSeriesGroups.add(timeSeriesGroup);
            if (!index.isEmpty()) {
                return false;
            }
            if (timeSeriesGroup.isPlural() &&
                    getSortedReferencedBlobs(timeSeriesGroup) == null &&
                    storage.countBlobs(timeSeriesGroup) == 0) {
                timeSeriesGroups.removePlural(timeSeriesGroup);
            }
            return true;
        });
        memoryIndexVersion++;
        return removedTimeSeriesGroups;
    }

    /**
     * Range check first so most row ids skip the set lookup. With a single-element set {7}, 7 is
     * inside [7,7] and returns true without lookup; 8 fails the range check.
     */
    private static boolean contains(RowIdSet rowIds, long minRowId, long maxRowId, long rowId) {
        if (rowId < minRowId) return false;
        if (rowId > maxRowId) return false;
        if (minRowId == maxRowId) return true;
        return rowIds.contains(rowId);
    }

    /**
     * Blob handles of every referenced or cached blob are reset when the rolling barrel starts;
     * nothing is reset when it stops.
     */
    void setRollingBarrelRunning(boolean value) {
        assert lock.isHeldByCurrentThread();

        // reset the blob handles of all blobs in memory when the rolling barrel starts
        if (value) {
            referencedBlobs.values().forEach(TimeSeriesBlob::resetBlobHandle);
            cache.forEach(TimeSeriesBlob::resetBlobHandle);
        }

        storage.setRollingBarrelRunning(value);
    }

    void trimIndicesToSize() {
        assert lock.isHeldByCurrentThread();
        // Non-empty indices are trimmed; empty ones are dropped along with a plural group that has
        // no referenced or stored blobs left.
        indices.replaceNonNullWhere(null, index -> {
            if (!index.isEmpty()) {
                index.trimToSize();
                return false;
            }
            if (index.getTimeSeriesGroup().isPlural() &&
                    getSortedReferencedBlobs(index.getTimeSeriesGroup()) == null &&
                    storage.countBlobs(index.getTimeSeriesGroup()) == 0) {
                timeSeriesGroups.removePlural(index.getTimeSeriesGroup());
            }
            return true;
        });
    }

    /**
     * Incrementally scans storage and extends the indices through the callback. Rows found also
     * update task run statistics and availability flags; once the first refresh has completed, the
     * caller's sets receive the groups, system activities and simulated task runs. After the scan,
     * groups from the external time series keys table are added.
     */
    void refresh(
            Set<TimeSeriesGroup> blobTimeSeriesGroups,
            Set<TimeSeriesGroup> newTimeSeries,
            Set<SystemActivityDescriptor> allSystemActivityDescriptors,
            Set<SystemActivityDescriptor> locallyAvailableSystemActivityDescriptors,
            Set<TaskRunDescriptor> simulatedTaskRunDescriptors,
            long appStartTime,
            boolean fullCheckRequired,
            TaskRunDescriptor appUtc,
            AutoLock auditLock) throws Exception {

        TimeSeriesBlobsStorage.ScanCallBack callBack = new TimeSeriesBlobsStorage.ScanCallBack() {
            @Override
            public boolean exists(long rowId, TimeSeriesGroup timeSeriesGroup) {
                assert lock.isHeldByCurrentThread();
                TimeSeriesIndex index = getIndex(timeSeriesGroup);
                return index != null && index.contains(rowId);
            }

            @Override
            public void found(
                    long rowId,
                    TimeSeriesGroup timeSeriesGroup,
                    String moduleInstanceId,
                    Ensemble ensemble,
                    Period period,
                    long externalForecastingStartTime,
                    SystemActivityDescriptor systemActivityDescriptor,
                    TaskRunDescriptor taskRunDescriptor) {
                assert lock.isHeldByCurrentThread();
                // Modifier rows and rows without a task run do not change task run statistics.
                if (!taskRunDescriptor.isNone() && !timeSeriesGroup.isModifier()) {
                    taskRunDescriptor.addTimeSeriesOutputPeriod(period);
                    taskRunDescriptor.incrementTimeSeriesBlobCount();
                    if (timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING) {
                        taskRunDescriptor.markExternalForecastTimeSeriesAvailable();
                    }
                    if (timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.HISTORICAL_EVENT) {
                        taskRunDescriptor.markHistoricalEventTimeSeriesAvailable();
                    }
                }
                // Done for every found row, so indices cover rows found both during and after the
                // first refresh.
                extendIndex(timeSeriesGroup, moduleInstanceId, ensemble, rowId, period, externalForecastingStartTime, systemActivityDescriptor, taskRunDescriptor, newTimeSeries);
                boolean taskTimeSeriesAvailable = systemActivityDescriptor.markTimeSeriesLocallyAvailable();
                // markSimulatedTimeSeriesAvailable is only called for groups that need a module
                // run because of short-circuit evaluation.
                boolean taskSimulatedTimeSeriesAvailable = timeSeriesGroup.isModuleRunRequired() && taskRunDescriptor.markSimulatedTimeSeriesAvailable();
                // Keeps rows found during compaction from being dropped by its retain step.
                if (addedBlobsAfterCompactStarted != null) {
                    addedBlobsAfterCompactStarted.add(rowId);
                }
                // During the initial refresh the caller's sets are left untouched.
                if (!refreshed) {
                    return;
                }
                // Group reporting stops once the set reaches 1 MiB shallow size.
                if (MemorySizeUtils.getShallowSizeOf(blobTimeSeriesGroups) < 1048576L) {
                    blobTimeSeriesGroups.add(timeSeriesGroup);
                }
                allSystemActivityDescriptors.add(systemActivityDescriptor);
                if (taskTimeSeriesAvailable) {
                    locallyAvailableSystemActivityDescriptors.add(systemActivityDescriptor);
                }
                if (taskSimulatedTimeSeriesAvailable) {
                    simulatedTaskRunDescriptors.add(taskRunDescriptor);
                }
            }

            @Override
            public void clearAll() {
                // Called by the scan to drop every index before a full rescan.
                indices.fill(null);
            }
        };

        storage.continueScan(taskRunDescriptors, modifierDescriptors, appUtc, callBack, lock, auditLock, appStartTime, fullCheckRequired);
        // Only set after the scan returns without an exception.
        refreshed = true;
        if (externalTables.getTimeSeriesKeysTable() != null) {
            Collections.addAll(blobTimeSeriesGroups, externalTables.getTimeSeriesKeysTable().refresh());
        }
    }

    /**
     * True when the index of any singular group in the group, or of any of its plural groups,
     * contains the module instance and ensemble member. Callable either under `lock` or with
     * auditLock held.
     */
    boolean isAnyBlobAvailable(
            TimeSeriesGroup timeSeriesGroup,
            String moduleInstanceId,
            EnsembleMember ensembleMember,
            AutoLock auditLock) {
        assert lock.isHeldByCurrentThread() || auditLock.isLocked();
        for (int i = 0, size = timeSeriesGroup.size(); i < size; i++) {
            TimeSeriesGroup singularTimeSeriesGroup = timeSeriesGroup.get(i);
            TimeSeriesIndex index = getIndex(singularTimeSeriesGroup);
            if (index != null && index.contains(moduleInstanceIds, moduleInstanceId, ensembleMember, auditLock)) {
                return true;
            }
            TimeSeriesGroup[] pluralTimeSeriesGroups = singularTimeSeriesGroup.getGroups();
            for (int j = 0, count = singularTimeSeriesGroup.getPluralGroupsSize(); j < count; j++) {
                index = getIndex(pluralTimeSeriesGroups[j]);
                if (index != null && index.contains(moduleInstanceIds, moduleInstanceId, ensembleMember, auditLock)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * ALL short-circuits to every indexed row; otherwise each group of the queries is scanned with
     * its query bit set.
     */
    private RowIdList getRowIds(TimeSeriesQueries queries) throws Exception {
        assert lock.isHeldByCurrentThread();
        assert queries.arePluralGroupsAdded(pluralGroupVersionAfterAcquiringLock);
        if (queries == TimeSeriesQueries.ALL) {
            return getAllRowIds();
        }
        RowIdList rowIds = new RowIdList(100);
        for (int i = 0, size = queries.getTimeSeriesGroupCount(); i < size; i++) {
            TimeSeriesGroup timeSeriesGroup = queries.getTimeSeriesGroups(i);
            assert timeSeriesGroup.isResolved();
            scanGroup(timeSeriesGroup, queries.getTimeSeriesGroupQueryBitSet(i), queries, rowIds);
        }
        return rowIds;
    }

    /**
     * Collects stored and unsaved rows of the given system activities, then narrows them to the
     * rows covered by the queries.
     */
    private RowIdList getSystemActivityRowIds(SystemActivityDescriptor[] descriptors, TimeSeriesQueries queries) throws Exception {
        assert lock.isHeldByCurrentThread();
        assert queries.arePluralGroupsAdded(pluralGroupVersionAfterAcquiringLock);
        assert descriptors != null;
        RowIdSet rowIds = new RowIdSet(100);
        for (SystemActivityDescriptor descriptor : descriptors) {
            storage.findSystemActivityRowIds(descriptor, rowIds);
        }
        for (TimeSeriesBlob blob : unsavedBlobs) {
            if (!ObjectArrayUtils.contains(descriptors, blob.getSystemActivityDescriptor())) {
                continue;
            }
            rowIds.add(blob.getRowId());
        }
        return getRowIds(rowIds, queries);
    }

    /**
     * Stored rows only; unsaved blobs are not included.
     */
    RowIdSet getSavedSystemActivityRowIds(SystemActivityDescriptor[] descriptors) throws Exception {
        RowIdSet rowIds = new RowIdSet(100);
        for (SystemActivityDescriptor descriptor : descriptors) {
            storage.findSystemActivityRowIds(descriptor, rowIds);
        }
        return rowIds;
    }

    RowIdSet getLocalModificationPeriodSavedRowIdsForManual(Period period) throws Exception {
        RowIdSet rowIds = new RowIdSet(100);
        storage.findLocalModificationPeriodRowIdsForManual(period, rowIds);
        return rowIds;
    }

    RowIdSet getLocalModificationSavedRowIds(Period period) throws Exception {
        RowIdSet rowIds = new RowIdSet(100);
        storage.findLocalModificationPeriodRowIds(period, rowIds);
        return rowIds;
    }

    /**
     * Sized by size(), which may differ from the number of indexed rows.
     */
    private RowIdList getAllRowIds() throws Exception {
        assert lock.isHeldByCurrentThread();
        final RowIdList rowIds = new RowIdList(size());
        indices.forEachNonNull(index -> index.scan(moduleInstanceIds, rowIds));
        return rowIds;
    }

    /**
     * Rows of all grid-valued groups, used to clear archive integration grids.
     */
    private RowIdSet getAllGridRowIds() {
        assert lock.isHeldByCurrentThread();
        final RowIdSet rowIds = new RowIdSet();
        indices.forEachNonNull(index -> {
            if (index.getTimeSeriesGroup().getValueType() != TimeSeriesValueType.GRID) {
                return;
            }
            index.scan(rowIds);
        });
        return rowIds;
    }

    @Deprecated
    RowIdList getRowIdsByPassPrivateAccessForArchive(RowIdSet rowIds, TimeSeriesQueries queries) {
        assert queries.arePluralGroupsAdded(pluralGroupVersionAfterAcquiringLock);
        assert lock.isHeldByCurrentThread();
        return getRowIds(rowIds, queries);
    }

    /**
     * Turns a row id set into a row id list carrying the index details, by scanning only the
     * indices of groups in the queries. An empty set returns an empty list before getMin or getMax
     * are read.
     */
    private RowIdList getRowIds(RowIdSet rowIds, final TimeSeriesQueries queries) {
        assert lock.isHeldByCurrentThread();
        assert queries.arePluralGroupsAdded(pluralGroupVersionAfterAcquiringLock);
        RowIdList result = new RowIdList(rowIds.size());
        if (rowIds.isEmpty()) {
            return result;
        }

        long minRowId = rowIds.getMin();
        long maxRowId = rowIds.getMax();
        assert maxRowId >= minRowId;

        indices.forEachNonNull(index -> {
            if (queries != TimeSeriesQueries.ALL && !queries.contains(index.getTimeSeriesGroup())) {
                return;
            }
            index.scan(rowIds, minRowId, maxRowId, moduleInstanceIds, result);
        });
        return result;
    }

    /**
     * findQueries fills the shared search result of the queries for this group, which must be
     * non-empty; a group without an index adds nothing.
     */
    private void scanGroup(TimeSeriesGroup timeSeriesGroup, long timeSeriesGroupsQueryBitSet, TimeSeriesQueries queries, RowIdList rowIds) {
        assert lock.isHeldByCurrentThread();
        assert queries.arePluralGroupsAdded(pluralGroupVersionAfterAcquiringLock);
        assert timeSeriesGroup != null;
        assert queries != null;
        assert rowIds != null;
        queries.findQueries(timeSeriesGroup, timeSeriesGroupsQueryBitSet);
        assert queries.getSearchResultSize() > 0;
        TimeSeriesIndex index = getIndex(timeSeriesGroup);
        if (index == null) {
            return;
        }
        index.scan(queries.getSearchResult(), 0, queries.getSearchResultSize(), moduleInstanceIds, rowIds);
    }

    TimeSeriesGroups getTimeSeriesGroups() {
        return storage.getTimeSeriesGroups();
    }

    Ensembles getEnsembles() {
        return storage.getEnsembles();
    }

    /**
     * Maximum over all queried external forecasting non-modifier groups and their queries;
     * Long.MIN_VALUE when none has an index or a time.
     */
    long getLastNonWhatIfNonModifierNonTemporaryExternalForecastTime(TimeSeriesQueries queries) {
        assert lock.isHeldByCurrentThread();
        assert queries.arePluralGroupsAdded(pluralGroupVersionAfterAcquiringLock);
        long last = Long.MIN_VALUE;
        for (int i = 0, size = queries.getTimeSeriesGroupCount(); i < size; i++) {
            TimeSeriesGroup timeSeriesGroup = queries.getTimeSeriesGroups(i);
            if (timeSeriesGroup.isModifier() || timeSeriesGroup.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING) {
                continue;
            }
            TimeSeriesIndex index = getIndex(timeSeriesGroup);
            if (index == null) {
                continue;
            }
            queries.findQueries(timeSeriesGroup, queries.getTimeSeriesGroupQueryBitSet(i));
            TimeSeriesQuery[] scanResult = queries.getSearchResult();
            for (int j = 0, n = queries.getSearchResultSize(); j < n; j++) {
                TimeSeriesQuery query = scanResult[j];
                long time = index.getLastNonWhatIfNonModifierExternalForecastTime(
                        moduleInstanceIds, query.getModuleInstanceId(), query.getEnsembleMember());
                if (time >= last) {
                    last = time;
                }
            }
        }
        return last;
    }

    /**
     * References every blob of the activity, joins their periods and releases them again in
     * finally.
     */
    Period getWrittenPeriod(SystemActivityDescriptor real) throws Exception {
        assert lock.isHeldByCurrentThread();
        TimeSeriesBlob[] result = incrementReferenceCounter(new SystemActivityDescriptor[]{real}, null, null);
        try {
            return TimeSeriesBlob.getJoinedPeriod(result);
        } finally {
            decrementReferenceCounter(result);
        }
    }

    /**
     * Collects the last row per query of every module-run singular group, loads those blobs, and
     * picks the completed task run with the highest dispatch time; with >= an equal later blob
     * wins. Returns TaskRunDescriptor.NONE when no completed run is found.
     */
    TaskRunDescriptor getLastForecast(TimeSeriesQueries queries) throws Exception {
        assert lock.isHeldByCurrentThread();
        assert queries.arePluralGroupsAdded(pluralGroupVersionAfterAcquiringLock);
        RowIdList rowIds = new RowIdList(1);

        for (int i = 0, size = queries.getSingularTimeSeriesGroupCount(); i < size; i++) {
            TimeSeriesGroup singularTimeSeriesGroup = queries.getTimeSeriesGroups(i);
            if (!singularTimeSeriesGroup.isModuleRunRequired()) {
                continue;
            }

            queries.findQueries(singularTimeSeriesGroup, queries.getTimeSeriesGroupQueryBitSet(i));

            int resultCount = queries.getSearchResultSize();
            if (resultCount == 0) {
                continue;
            }
            TimeSeriesQuery[] result = queries.getSearchResult();

            findNeededIndices(singularTimeSeriesGroup, null, index -> //
                    index.scanLast(result, 0, resultCount, moduleInstanceIds, rowIds));
        }

        TimeSeriesBlob[] blobs = incrementReferenceCounter(rowIds);
        try {
            long maxDispatchTime = Long.MIN_VALUE;
            TaskRunDescriptor taskRunDescriptor = TaskRunDescriptor.NONE;
            for (TimeSeriesBlob blob : blobs) {
                TaskRunDescriptor curDescriptor = blob.getTaskRunDescriptor();
                if (curDescriptor.isNone() || !curDescriptor.getStatus().isCompleted()) {
                    continue;
                }
                if (curDescriptor.getDispatchTime() >= maxDispatchTime) {
                    maxDispatchTime = curDescriptor.getDispatchTime();
                    taskRunDescriptor = curDescriptor;
                }
            }
            return taskRunDescriptor;
        } finally {
            decrementReferenceCounter(blobs);
        }
    }

    /**
     * Visits the index of each singular group and of its plural groups. When a member is given and
     * the singular group is an ensemble, plural indices that do not contain the member are
     * skipped.
     */
    private void findNeededIndices(TimeSeriesGroup group, EnsembleMember member, Consumer<TimeSeriesIndex, Error> consumer) {
        assert lock.isHeldByCurrentThread();
        assert group.isResolved();
        for (int i = 0, size = group.size(); i < size; i++) {
            findIndicesSingular(member, consumer, group.get(i));
        }
    }

    private void findIndicesSingular(EnsembleMember member, Consumer<TimeSeriesIndex, Error> consumer, TimeSeriesGroup singularGroup) {
        TimeSeriesIndex index = getIndex(singularGroup);
        if (index != null) {
            consumer.accept(index);
        }

        boolean containsEnsembleMember = member != null && singularGroup.isEnsemble();

        TimeSeriesGroup[] pluralGroups = singularGroup.getGroups();
        for (int j = 0, n = singularGroup.getPluralGroupsSize(); j < n; j++) {
            index = getIndex(pluralGroups[j]);
            if (index != null) {
                if (!containsEnsembleMember || index.contains(member)) {
                    consumer.accept(index);
                }
            }
        }
    }

    /**
     * Array variant of the search above, memoized in the lastNeeded fields and reused while
     * isLastResultStillValid holds.
     */
    private TimeSeriesIndex[] findNeededIndices(TimeSeriesGroup timeSeriesGroup, String ensembleId) {
        if (isLastResultStillValid(timeSeriesGroup, ensembleId)) {
            return lastNeededIndices;
        }
        assert lock.isHeldByCurrentThread();
        ArrayBuilder<TimeSeriesIndex> result = TimeSeriesIndex.clasz.newArrayBuilder();
        assert timeSeriesGroup.isResolved();
        for (int i = 0, size = timeSeriesGroup.size(); i < size; i++) {
            TimeSeriesGroup singularTimeSeriesGroup = timeSeriesGroup.get(i);
            findNeededIndicesSingular(singularTimeSeriesGroup, ensembleId, result);
        }
        TimeSeriesIndex[] lastNeededIndices = result.build();
        this.lastNeededIndices = lastNeededIndices;
        lastNeededTimeSeriesGroups = timeSeriesGroup;
        lastNeededEnsembleId = ensembleId;
        lastNeededMemoryIndexVersion = memoryIndexVersion;
        return lastNeededIndices;
    }

    /**
     * Reuses the last result when the index version and ensemble id match and either the group is
     * the same object, or both groups are singular, neither has its own index and their plural
     * groups are guaranteed equal, in which case both would yield the same plural indices.
     */
    private boolean isLastResultStillValid(TimeSeriesGroup singularTimeSeriesGroup, String ensembleId) {
        if (lastNeededMemoryIndexVersion != memoryIndexVersion) {
            return false;
        }
        if (!TextUtils.internEquals(lastNeededEnsembleId, ensembleId)) {
            return false;
        }
        if (lastNeededTimeSeriesGroups == singularTimeSeriesGroup) {
            return true;
        }
        if (lastNeededTimeSeriesGroups == null) {
            return false;
        }
        if (!lastNeededTimeSeriesGroups.isSingular()) {
            return false;
        }
        if (!singularTimeSeriesGroup.isSingular()) {
            return false;
        }
        if (getIndex(singularTimeSeriesGroup) != null) {
            return false;
        }
        if (getIndex(lastNeededTimeSeriesGroups) != null) {
            return false;
        }
        return singularTimeSeriesGroup.pluralGroupsGuaranteedEquals(lastNeededTimeSeriesGroups);
    }

    /**
     * Adds the singular group's own index and each plural index; for an ensemble group with an
     * ensemble id, plural indices must contain that id.
     */
    private void findNeededIndicesSingular(TimeSeriesGroup singularTimeSeriesGroup, String ensembleId, ArrayBuilder<TimeSeriesIndex> result) {
        assert singularTimeSeriesGroup.isSingular();
        TimeSeriesIndex index = getIndex(singularTimeSeriesGroup);
        if (index != null) {
            result.add(index);
        }

        // add plural indices that contain this member id
        boolean containsEnsembleId = ensembleId != null && singularTimeSeriesGroup.isEnsemble();

        TimeSeriesGroup[] pluralGroups = singularTimeSeriesGroup.getGroups();
        for (int j = 0, n = singularTimeSeriesGroup.getPluralGroupsSize(); j < n; j++) {
            index = getIndex(pluralGroups[j]);
            if (index == null) {
                continue;
            }
            if (!containsEnsembleId || index.containsEnsembleId(ensembleId)) {
                result.add(index);
            }
        }
    }

    /**
     * Null when the group has no map; a non-empty map must belong to this exact group object.
     */
    private ConcurrentSkipListMap<TimeSeriesBlob, Boolean> getSortedReferencedBlobs(TimeSeriesGroup timeSeriesGroup) {
        assert !timeSeriesGroup.isRemoved();
        if (timeSeriesGroup.getIndex() >= sortedReferencedBlobs.length()) {
            return null;
        }
        ConcurrentSkipListMap<TimeSeriesBlob, Boolean> sortedTimeSeriesBlobs = sortedReferencedBlobs.get(timeSeriesGroup.getIndex());
        if (sortedTimeSeriesBlobs == null) {
            return null;
        }
        assert sortedTimeSeriesBlobs.isEmpty() || sortedTimeSeriesBlobs.firstKey().getTimeSeriesGroup() == timeSeriesGroup;
        return sortedTimeSeriesBlobs;
    }

    /**
     * Returns null for removed groups (index -1), for slots beyond the array, empty slots, and
     * slots reused by another group object.
     */
    private TimeSeriesIndex getIndex(TimeSeriesGroup timeSeriesGroup) {
        int index = timeSeriesGroup.getIndex();
        if (index == -1) return null;
        if (index >= indices.length()) return null;
        TimeSeriesIndex timeSeriesIndex = indices.get(index);
        if (timeSeriesIndex == null) return null;
        if (timeSeriesIndex.getTimeSeriesGroup() != timeSeriesGroup) return null;
        return timeSeriesIndex;
    }

    /**
     * Requires a non-null resolved group; null when the group has no index.
     */
    ExternalForecastTimes getExternalForecastTimes(TimeSeriesGroup timeSeriesGroup) {
        Arguments.require.notNull(timeSeriesGroup).isTrue(timeSeriesGroup.isResolved());
        TimeSeriesIndex index = getIndex(timeSeriesGroup);
        if (index == null) {
            return null;
        }
        return index.getExternalForecastTimes();
    }

    /**
     * Combines two searches per singular group: an index-based search of non-temporary groups,
     * then, for modifiers, temporary groups or when a next forecast task run is given, a
     * blob-based search that only looks after the time already found. The loop stops after the
     * first hit when the reconciliation period has zero duration.
     */
    long getLastExternalForecastTime(
            TimeSeriesGroup timeSeriesGroup,
            String moduleInstanceId,
            EnsembleMember ensembleMember,
            Period reconciliationPeriod,
            TimeSet timeSet,
            SystemActivityDescriptor systemActivityDescriptor,
            TaskRunDescriptor nextForecastTaskRunDescriptor,
            boolean searchForFutureForecasts,
            boolean includeModifiers,
            RowIdSet rowIds) throws Exception {
        assert lock.isHeldByCurrentThread();
        long lastTime = Long.MIN_VALUE;
        // With a zero-duration reconciliation period the first time found ends the loop.
        for (int i = 0, size = timeSeriesGroup.size(); i < size && (lastTime == Long.MIN_VALUE || reconciliationPeriod.getDuration() > 0); i++) {
            TimeSeriesGroup singularTimeSeriesGroup = timeSeriesGroup.get(i);
            assert singularTimeSeriesGroup.isSingular();
            if (!includeModifiers && singularTimeSeriesGroup.isModifier()) {
                continue;
            }

            if (!singularTimeSeriesGroup.getTimeSeriesType().isTemporary()) {
                lastTime = Math.max(lastTime, getLastExternalForecastTimeNonWhatIfNonModifierNonTemporary( //
                        singularTimeSeriesGroup,
                        moduleInstanceId,
                        ensembleMember,
                        reconciliationPeriod,
                        timeSet,
                        rowIds));
            }
            if (singularTimeSeriesGroup.isModifier() || singularTimeSeriesGroup.getTimeSeriesType().isTemporary() || //
                    !nextForecastTaskRunDescriptor.isNone()) {
                // The second search starts one millisecond after the time already found: for a
                // period 0..100 and a last time of 40 it searches 41..100, and with 100 the start
                // 101 exceeds the end and the search is skipped.
                long start = lastTime == Long.MIN_VALUE ?//
                        reconciliationPeriod.getStartTime() : //
                        Math.max(lastTime + 1, reconciliationPeriod.getStartTime());
                if (start <= reconciliationPeriod.getEndTime()) {
                    lastTime = Math.max(lastTime,
                            getLastExternalForecastTimeWhatIfOrModifierOrTemporary(
                                    singularTimeSeriesGroup,
                                    moduleInstanceId,
                                    ensembleMember,
                                    new Period(start, reconciliationPeriod.getEndTime()),
                                    systemActivityDescriptor,
                                    nextForecastTaskRunDescriptor,
                                    searchForFutureForecasts));
                }
            }
        }
        return lastTime;
    }

    /**
     * Uses the system activity of the task run, or the given one when the task run has none, to
     * scan matching rows, then references the blobs to read their forecast times. Returns
     * Long.MIN_VALUE when no row matches.
     */
    private long getLastExternalForecastTimeWhatIfOrModifierOrTemporary(
            TimeSeriesGroup timeSeriesGroup,
            String moduleInstanceId,
            EnsembleMember ensembleMember,
            Period reconciliationPeriod,
            SystemActivityDescriptor systemActivityDescriptor,
            TaskRunDescriptor taskRunDescriptor,
            boolean searchForFutureForecasts) throws Exception {
        assert lock.isHeldByCurrentThread();
        SystemActivityDescriptor descriptor = taskRunDescriptor.getSystemActivityDescriptor();
        if (descriptor.isNone()) {
            descriptor = systemActivityDescriptor;
        }
        RowIdList result = new RowIdList(0);
        // Effectively final copy so the lambda can capture the chosen descriptor.
        SystemActivityDescriptor descriptor1 = descriptor;
        findNeededIndices(timeSeriesGroup, ensembleMember, index -> index.scanExternalForecasts(result, reconciliationPeriod, descriptor1, searchForFutureForecasts, moduleInstanceIds, moduleInstanceId, ensembleMember));

        if (result.isEmpty()) {
            return Long.MIN_VALUE;
        }

        TimeSeriesBlob[] blobs = incrementReferenceCounter(result);
        try {
            return TimeSeriesBlob.getLastExternalForecastTime(blobs, descriptor, searchForFutureForecasts);
        } finally {
            decrementReferenceCounter(blobs);
        }
    }

    /**
     * AtomicLong is only a mutable holder for the maximum inside the lambda; a null module
     * instance id is passed as index -1.
     */
    private long getLastExternalForecastTimeNonWhatIfNonModifierNonTemporary(
            TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, EnsembleMember ensembleMember,
            Period reconciliationPeriod, TimeSet timeSet, RowIdSet rowIds) {
        assert lock.isHeldByCurrentThread();
        AtomicLong lastTime = new AtomicLong(Long.MIN_VALUE);
        int moduleInstanceIndex = moduleInstanceId == null ? -1 : moduleInstanceIds.indexOf(moduleInstanceId);

        findNeededIndices(timeSeriesGroup, ensembleMember, index -> {
            if (index.getTimeSeriesGroup().isModifier()) {
                return;
            }
            if (index.getTimeSeriesGroup().getTimeSeriesType().isTemporary()) {
                return;
            }
            long lastTimePerSingularGroup = index.getLastExternalForecastTimeNonWhatIfNonModifierNonTemporary(//
                    reconciliationPeriod, timeSet, moduleInstanceIndex, ensembleMember, rowIds);
            if (lastTimePerSingularGroup > lastTime.get()) {
                lastTime.set(lastTimePerSingularGroup);
            }
        });
        return lastTime.get();
    }

    /**
     * Null rowIds is passed with the full long range as bounds; modifier indices are skipped.
     */
    void findExternalForecastTimesNonWhatIfNonModifierNonTemporary(
            TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, EnsembleMember ensembleMember,
            TimeSet timeSet, RowIdSet rowIds, LongConsumer<Error> consumer) {
        assert timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING;
        assert lock.isHeldByCurrentThread();
        int moduleInstanceIndex = moduleInstanceId == null ? -1 : moduleInstanceIds.indexOf(moduleInstanceId);
        long rowIdsMin = rowIds == null ? Long.MIN_VALUE : rowIds.getMin();
        long rowIdsMax = rowIds == null ? Long.MAX_VALUE : rowIds.getMax();

        findNeededIndices(timeSeriesGroup, ensembleMember, index -> {
            if (index.getTimeSeriesGroup().isModifier()) {
                return;
            }
            index.findExternalForecastTimeNonWhatIfNonModifierNonTemporary(//
                    timeSet, moduleInstanceIndex, ensembleMember, rowIds, rowIdsMin, rowIdsMax, consumer);
        });
    }

    /**
     * Same shape as the search above for simulated groups, reporting system activities instead of
     * forecast times.
     */
    void findSystemActivityDescriptors(
            TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, EnsembleMember ensembleMember,
            RowIdSet rowIds, Consumer<SystemActivityDescriptor, Error> consumer) {
        assert timeSeriesGroup.getTimeSeriesType().isSimulated();
        assert lock.isHeldByCurrentThread();
        int moduleInstanceIndex = moduleInstanceId == null ? -1 : moduleInstanceIds.indexOf(moduleInstanceId);
        long rowIdsMin = rowIds == null ? Long.MIN_VALUE : rowIds.getMin();
        long rowIdsMax = rowIds == null ? Long.MAX_VALUE : rowIds.getMax();

        findNeededIndices(timeSeriesGroup, ensembleMember, index -> {
            if (index.getTimeSeriesGroup().isModifier()) {
                return;
            }
            index.findSystemActivityDescriptors(
                    moduleInstanceIndex, ensembleMember, rowIds, rowIdsMin, rowIdsMax, consumer);
        });
    }

    /**
     * Joins the max periods of the singular indices and their plural indices, starting from
     * Period.NEVER so an empty search yields NEVER.
     */
    Period getMaxPeriod(final TimeSeriesGroup timeSeriesGroup, String moduleInstanceId,
                        EnsembleMember ensembleMember, RowIdSet rowIds) {
        assert lock.isHeldByCurrentThread();
        int moduleInstanceIndex = moduleInstanceId == null ? -1 : moduleInstanceIds.indexOf(moduleInstanceId);
        assert lock.isHeldByCurrentThread();
        assert timeSeriesGroup.isResolved();
        long rowIdsMin = rowIds == null ? Long.MIN_VALUE : rowIds.getMin();
        long rowIdsMax = rowIds == null ? Long.MAX_VALUE : rowIds.getMax();
        Period result = Period.NEVER;
        for (int i = 0, size = timeSeriesGroup.size(); i < size; i++) {
            TimeSeriesGroup singularTimeSeriesGroup = timeSeriesGroup.get(i);
            TimeSeriesIndex index = getIndex(singularTimeSeriesGroup);
            if (index != null) {
                result = result.join(index.getMaxPeriod(ensembleMember, moduleInstanceIndex, rowIds, rowIdsMin, rowIdsMax
                ));
            }
            TimeSeriesGroup[] pluralTimeSeriesGroup = singularTimeSeriesGroup.getGroups();
            for (int j = 0; j < singularTimeSeriesGroup.getPluralGroupsSize(); j++) {
                index = getIndex(pluralTimeSeriesGroup[j]);
                if (index != null) {
                    result = result.join(index.getMaxPeriod(ensembleMember, moduleInstanceIndex, rowIds, rowIdsMin, rowIdsMax
                    ));
                }
            }
        }
        return result;
    }

    /**
     * References the rows of the given system activities narrowed by the queries.
     */
    TimeSeriesBlob[] incrementReferenceCounter(SystemActivityDescriptor[] descriptors, TimeSeriesQueries queries) throws Exception {
        assert lock.isHeldByCurrentThread();
        assert queries.arePluralGroupsAdded(pluralGroupVersionAfterAcquiringLock);
        return incrementReferenceCounter(getSystemActivityRowIds(descriptors, queries), false, false);
    }

    /**
     * Uses all queries and then keeps only rows matching the type and value type filters.
     */
    TimeSeriesBlob[] incrementReferenceCounter(SystemActivityDescriptor[] descriptors, TimeSeriesType timeSeriesType, TimeSeriesValueType timeSeriesValueType) throws Exception {
        assert lock.isHeldByCurrentThread();
        RowIdList rowIds = getSystemActivityRowIds(descriptors, TimeSeriesQueries.ALL);
        rowIds.remain(timeSeriesType, timeSeriesValueType);
        return incrementReferenceCounter(rowIds, false, false);
    }

    TimeSeriesBlob[] incrementReferenceCounter(TimeSeriesQueries queries, boolean incrementLoadCounter) throws Exception {
        assert lock.isHeldByCurrentThread();
        assert queries.arePluralGroupsAdded(pluralGroupVersionAfterAcquiringLock);
        return incrementReferenceCounter(getRowIds(queries), false, incrementLoadCounter);
    }

    /**
     * Only saved blobs are returned for amalgamate; unsaved blobs in memory are skipped.
     */
    TimeSeriesBlob[] incrementReferenceCounterForAmalgamate(TimeSeriesQueries queries) throws Exception {
        assert lock.isHeldByCurrentThread();
        assert queries.arePluralGroupsAdded(pluralGroupVersionAfterAcquiringLock);
        return incrementReferenceCounter(getRowIds(queries), true, false);
    }

    AutoLock lock() throws Exception {
        return lock(ThreadUtils.isEventDispatchThread());
    }

    /**
     * Acquire loop for the lock. The dispatch thread uses its own path. Other threads wait their
     * turn on the allocation lock, sleep while the dispatch thread is running, allocate storage
     * connections, try the lock for 100 ms and recheck the dispatch flag; every failed round
     * releases the connections again.
     */
    AutoLock lock(boolean eventDispatchThread) throws Exception {
        if (!accessAllowed) {
            throw new Error(String.format("Thread %s refused to shutdown", Thread.currentThread().getName()));
        }

        assert eventDispatchThread == EventQueue.isDispatchThread();
        assert !lock.isHeldByCurrentThread();
        if (eventDispatchThread) {
            return lockForDispatchThread();
        }
        try (AutoLock locked = allocateConnectionToCurrentThreadLock.lockInterruptibly()) {
            while (true) {
                // Background threads back off in 10 ms steps so the dispatch thread is not
                // starved.
                if (eventDispatchThreadRunning) { // give way to the event dispatch thread
                    ThreadUtils.sleep(10);
                    continue;
                }
                // Local flag shadowing the field; the finally block releases connections unless it
                // was set.
                boolean connectionAllocated = false;
                storage.allocateConnectionsToCurrentThread();
                try {
                    // Rechecked after allocation because the dispatch thread may have started in
                    // the meantime.
                    if (eventDispatchThreadRunning) {
                        continue;
                    }
                    try (AutoCloseOnFailure result = new AutoCloseOnFailure(//
                            lock.tryLock(Timeout.start(100)))) {
                        if (result.isNull()) {
                            continue;
                        }
                        // Rechecked after acquiring; continuing from here leaves the result
                        // unmarked.
                        if (eventDispatchThreadRunning) {
                            continue;
                        }
                        lockedForDispatchThread = false;
                        // Recorded on every acquire so plural groups added later can be detected
                        // by the query asserts.
                        pluralGroupVersionAfterAcquiringLock = timeSeriesGroups.getPluralVersion();
                        connectionAllocated = true;
                        this.connectionAllocated = connectionAllocated;
                        // markSuccessful is only reached after all checks pass; every earlier exit
                        // leaves the result unmarked.
                        return (AutoLock) result.markSuccessful();
                    }
                } finally {
                    if (!connectionAllocated) {
                        storage.deallocateConnectionsFromCurrentThread();
                    }
                }
            }
        }
    }

    /**
     * Single non-blocking attempt without connections; null when the lock is busy. Records whether
     * the caller is the dispatch thread so beforeUnlock undoes the matching state.
     */
    private AutoLock tryLockWithoutStorage(boolean eventDispatchThread) {
        assert eventDispatchThread == EventQueue.isDispatchThread();
        boolean result = lock.tryLock() != null;
        if (!result) {
            return null;
        }

        lockedForDispatchThread = eventDispatchThread;
        pluralGroupVersionAfterAcquiringLock = timeSeriesGroups.getPluralVersion();
        return lock;
    }

    /**
     * With pluralGroupsTriggerFirstWithoutLock only a non-blocking attempt is made; otherwise the
     * lock is taken as for the given system activity.
     */
    AutoLock tryLock(
            SystemActivityDescriptor pluralGroupsTriggerSystemActivityDescriptor,
            boolean pluralGroupsTriggerEventDispatchThread,
            boolean pluralGroupsTriggerFirstWithoutLock) throws Exception {
        assert pluralGroupsTriggerEventDispatchThread == EventQueue.isDispatchThread();
        assert !lock.isHeldByCurrentThread();
        if (pluralGroupsTriggerFirstWithoutLock) {
            return tryLockWithoutStorage(pluralGroupsTriggerEventDispatchThread);
        }
        return lock(pluralGroupsTriggerSystemActivityDescriptor, pluralGroupsTriggerEventDispatchThread);
    }

    AutoLock lock(SystemActivityDescriptor systemActivityDescriptor) throws Exception {
        return lock(systemActivityDescriptor, ThreadUtils.isEventDispatchThread());
    }

    /**
     * Temporary system activities take the lock without storage connections.
     */
    AutoLock lock(SystemActivityDescriptor systemActivityDescriptor, boolean eventDispatchThread) throws Exception {
        assert eventDispatchThread == EventQueue.isDispatchThread();
        assert !lock.isHeldByCurrentThread();
        if (systemActivityDescriptor.isTemporary()) {
            return lockWithoutStorage();
        }
        return lock(eventDispatchThread);
    }

    AutoLock lock(SystemActivityDescriptor[] systemActivityDescriptors) throws Exception {
        return lock(systemActivityDescriptors, ThreadUtils.isEventDispatchThread());
    }

    /**
     * Connections are allocated as soon as any descriptor is non-temporary.
     */
    AutoLock lock(SystemActivityDescriptor[] systemActivityDescriptors, boolean eventDispatchThread) throws Exception {
        assert eventDispatchThread == EventQueue.isDispatchThread();
        assert !lock.isHeldByCurrentThread();
        if (SystemActivityDescriptor.containsNonTemporary(systemActivityDescriptors)) {
            return lock();
        }
        return lockWithoutStorage(eventDispatchThread);
    }

    AutoLock lockWithoutStorage() {
        return lockWithoutStorage(ThreadUtils.isEventDispatchThread());
    }

    /**
     * Like lock(boolean) but without connections, and blocking interruptibly on the lock instead
     * of using a timeout; the dispatch flag is still checked before and after acquiring.
     */
    AutoLock lockWithoutStorage(boolean eventDispatchThread) {
        assert eventDispatchThread == EventQueue.isDispatchThread();
        assert !lock.isHeldByCurrentThread();
        if (eventDispatchThread) {
            return lockForDispatchThread();
        }
        while (true) {
            if (eventDispatchThreadRunning) { // give way to the event dispatch thread
                ThreadUtils.sleep(10);
                continue;
            }
            try (AutoCloseOnFailure result = new AutoCloseOnFailure(lock.lockInterruptibly())) {
                if (eventDispatchThreadRunning) {
                    continue;
                }
                lockedForDispatchThread = false;
                pluralGroupVersionAfterAcquiringLock = timeSeriesGroups.getPluralVersion();
                return (AutoLock) result.markSuccessful();
            }
        }
    }

    /**
     * Blocks without interruption and without yielding to the dispatch thread; the dispatch thread
     * still uses its own path.
     */
    AutoLock lockWithoutStorageUninterruptible() {
        if (ThreadUtils.isEventDispatchThread()) {
            return lockForDispatchThread();
        }
        return lock.lock();
    }

    boolean isLockHeldByCurrentThread() {
        return lock.isHeldByCurrentThread();
    }

    /**
     * Raises the dispatch flag first so background threads back off, then retries the lock every 2
     * seconds. Between attempts a modal, cancelable wait dialog names the owning thread;
     * cancelling it throws with the stack traces of both threads. On failure the finally block
     * lowers the flags again; on success they stay set until unlock.
     */
    private AutoLock lockForDispatchThread() {
        if (eventDispatchThreadRunning) {
            // Only one dispatch-thread acquisition may be pending or held at a time.
            throw new IllegalStateException("Lock is already acquired for dispatch thread");
        }
        assert ThreadUtils.isEventDispatchThread();
        assert !lock.isHeldByCurrentThread();
        storage.setEventDispatchRequestRunning(true);
        eventDispatchThreadRunning = true;
        boolean success = false;
        try {
            for (; ; ) {
                success = lock.tryLock(Timeout.start(2000)) != null;
                if (success) {
                    lockedForDispatchThread = true;
                    pluralGroupVersionAfterAcquiringLock = timeSeriesGroups.getPluralVersion();
                    return lock;
                } else {
                    Thread owner = lock.getOwner();
                    progressMonitor = new ProgressMonitorPlus(
                            KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
                            String.format("Wait for background thread %s", owner));
                    progressMonitor.setModal(true);
                    progressMonitor.setBlock(true);
                    progressMonitor.setCancelable(true);
                    progressMonitor.setIndeterminate(true);

                    // Queued before the dialog is shown; it closes the dialog when the lock is no
                    // longer held and does nothing while it is still locked or the dialog is gone.
                    EventQueue.invokeLater(() -> {
                        if (lock.isLocked()) {
                            return;
                        }
                        ProgressMonitorPlus progressMonitor = this.progressMonitor;
                        if (progressMonitor == null) {
                            return;
                        }
                        progressMonitor.close();
                    });
                    progressMonitor.show();
                    success = lock.tryLock() != null;
                    if (success) {
                        lockedForDispatchThread = true;
                        pluralGroupVersionAfterAcquiringLock = timeSeriesGroups.getPluralVersion();
                        return lock;
                    }
                    if (progressMonitor != null && progressMonitor.isCanceled()) {
                        RuntimeException exc = new RuntimeException("Datastore locked by background thread  " + owner);
                        // The thrown stack trace contains both the dispatch thread's and the
                        // owner's frames.
                        exc.setStackTrace(Clasz.stackTraceElements.join(Thread.currentThread().getStackTrace(), owner.getStackTrace()));
                        throw exc;
                    }
                }
            }
        } finally {
            if (progressMonitor != null) {
                progressMonitor.close();
            }
            progressMonitor = null;
            if (!success) {
                storage.setEventDispatchRequestRunning(false);
                eventDispatchThreadRunning = false;
            }
        }
    }

    /**
     * Dispatch-thread holders only lower the dispatch flags; other holders release their storage
     * connections and close any wait dialog.
     */
    private void beforeUnlock() {
        if (lockedForDispatchThread) {
            storage.setEventDispatchRequestRunning(false);
            eventDispatchThreadRunning = false;
        } else {
            if (connectionAllocated) {
                storage.deallocateConnectionsFromCurrentThread();
            }
            connectionAllocated = false;
            if (progressMonitor != null) {
                progressMonitor.close();
            }
        }
    }

    private TimeSeriesBlob[] incrementReferenceCounter(RowIdList rowIds) throws Exception {
        return incrementReferenceCounter(rowIds, false, false);
    }

    /**
     * Resolves row ids to referenced blob objects. Blobs are taken from referencedBlobs or the
     * cache, the rest fetched from storage and appended after them. Null is returned if a fetch
     * yielded null. The unreferenced ones are then registered in memory and every result gets one
     * more reference, which the caller must give back with decrementReferenceCounter. An empty
     * list returns an empty array.
     */
    private TimeSeriesBlob[] incrementReferenceCounter(RowIdList rowIds, boolean savedOnly, //
                                                       boolean incrementLoadCounter) throws Exception {
        assert lock.isHeldByCurrentThread();
        Arguments.require.notNull(rowIds);
        if (rowIds.isEmpty()) {
            return TimeSeriesBlob.clasz.emptyArray();
        }

        TimeSeriesBlob[] blobs = TimeSeriesBlob.clasz.newArray(rowIds.size());
        int n;
        int toInsert;
        boolean success = false;
        try {
            RowIdList toFetch = new RowIdList();
            n = findBlobsInMemoryAndBlobsToFetch(rowIds, savedOnly, blobs, toFetch);
            toInsert = fetchNewBlobs(blobs, n, toFetch, incrementLoadCounter);
            // Only the freshly fetched range is checked, since blobs found in memory are never
            // null.
            if (ObjectArrayUtils.containsNull(blobs, n, toInsert)) {
                return null;
            }
            success = true;
        } finally {
            if (!success) {
                // On failure, blobs taken from the cache or fetched without a reference are put
                // back into the cache so they are not lost.
                addUnreferencedBlobsToCache(blobs);
            }
        }

        // Drops unreferenced blobs that cannot be registered, so the returned array may be shorter
        // than the row id list.
        TimeSeriesBlob[] resultArray = keepUnreferencedBlobsInMemory(blobs, n + toInsert);
        success = false;
        try {
            incrementReferenceCounter(resultArray);
            success = true;
        } finally {
            assert success; // should not happen
        }

        for (TimeSeriesBlob blob : resultArray) {
            assert blob.getReferenceCounter(lock) > 0;
        }

        // Accumulates the not-yet-cached bytes for getDatabaseReadProgress.
        totalBlobSizeToReadFromDatabase.addAndGet(storage.getNonCachedTotalBlobSize(resultArray, lock));
        return resultArray;
    }

    /**
     * Only blobs nobody references go back to the cache; null slots are skipped.
     */
    private void addUnreferencedBlobsToCache(TimeSeriesBlob[] blobs) {
        for (TimeSeriesBlob blob : blobs) {
            if (blob == null) {
                continue;
            }
            if (blob.getReferenceCounter(lock) > 0) {
                continue;
            }
            cache.cache(blob.getRowId(), blob, blob.getMemorySize());
        }
    }

    /**
     * Compacts the first n entries in place, keeping blobs that are already referenced and
     * unreferenced blobs keepBlobInMemory registers. For [A referenced, B rejected, C registered]
     * the result is [A, C].
     */
    private TimeSeriesBlob[] keepUnreferencedBlobsInMemory(TimeSeriesBlob[] blobs, int n) {
        if (TimeSeriesBlob.containsDuplicateRowIds(blobs, 0, n)) {
            log.error("Duplicate global row ids detected in keepUnreferencedBlobsInMemory_");
        }

        int resultSize = 0;
        for (int i = 0; i < n; i++) {
            TimeSeriesBlob blob = blobs[i];
            if (blob.getReferenceCounter(lock) == 0 && !keepBlobInMemory(blob)) {
                continue;
            }
            if (resultSize != i) {
                blobs[resultSize] = blob;
            }
            resultSize++;
        }
        return (TimeSeriesBlob[]) TimeSeriesBlob.clasz.resizeArray(blobs, resultSize);
    }

    /**
     * For each row id, duplicates logged and skipped, looks first in referencedBlobs and then
     * takes the blob out of the cache. Rejected entries (unreferenced, mapped to another row id,
     * or of a removed group) count as absent, and absent rows are queued for fetching. Returns how
     * many blobs were placed at the front of the array.
     */
    private int findBlobsInMemoryAndBlobsToFetch(RowIdList rowIds, boolean savedOnly,
                                                 TimeSeriesBlob[] blobs, RowIdList toFetch) {
        assert lock.isHeldByCurrentThread();
        RowIdSet keptRowIds = new RowIdSet(rowIds.size());
        int n = 0;
        for (int i = 0, l = rowIds.size(); i < l; i++) {
            long globalRowId = rowIds.getRowId(i);
            if (!keptRowIds.add(globalRowId)) {
                log.error("Duplicate global row id %d", globalRowId);
                continue;
            }

            //  - referencedBlobs
            //  - cachedBlobs / sortedCache
            TimeSeriesBlob result;

            // referenced blobs
            result = referencedBlobs.get(globalRowId);
            if (result != null && result.getReferenceCounter(lock) == 0) {
                log.error("Unreferenced blob in memory %s", result);
                result = null;
            }
            if (result != null && result.getRowId() != globalRowId) {
                log.error("Wrong mapping referencedBlobs %d mapped to %d", globalRowId, result.getRowId());
                result = null;
            }
            assert result == null || result.getReferenceCounter(lock) > 0;

            // cache
            if (result == null) {
                // Removing from the cache moves ownership to the caller; a rejected cached blob is
                // dropped.
                result = cache.remove(globalRowId);
                assert result == null || result.getReferenceCounter(lock) == 0;
                assert result == null || result.isSaved();
                if (result != null && result.getTimeSeriesGroup().isRemoved()) {
                    log.debug("Blob with deleted time series group in memory");
                    result = null;
                }
                if (result != null && result.getRowId() != globalRowId) {
                    log.error("Wrong mapping in cache %d mapped to %d", globalRowId, result.getRowId());
                    result = null;
                }
            }

            if (result == null) { //blob is not in memory, fetch from database
                toFetch.add(rowIds, i);
            } else if (savedOnly && !result.isSaved()) {
                //unsaved blob is skipped when only saved blobs are requested
            } else { //blob is in memory
                blobs[n++] = result;
            }
        }
        return n;
    }

    /**
     * Fetches the rows from storage and appends them after the first n slots; duplicates and rows
     * not requested are only logged. Returns the number of fetched slots, which may contain null
     * entries.
     */
    private int fetchNewBlobs(TimeSeriesBlob[] blobs, int n, RowIdList rowIds, boolean incrementLoadCounter) throws Exception {
        assert lock.isHeldByCurrentThread();
        if (rowIds.isEmpty()) {
            return 0;
        }

        TimeSeriesBlob[] toInsert = storage.get(moduleRunDescriptors, modifierDescriptors, rowIds, lock, incrementLoadCounter);
        if (TimeSeriesBlob.containsDuplicateRowIds(toInsert, 0, toInsert.length)) {
            log.error("Duplicate global row id detected in fetched blobs");
        }
        // Sorted before the membership checks below, which search the list over its full range.
        rowIds.sort();
        for (TimeSeriesBlob blob : toInsert) {
            if (blob != null && rowIds.indexOf(0, rowIds.size(), blob.getRowId()) == -1) {
                log.error("Wrong blob fetched %s", blob);
            }
        }
        ObjectArrayUtils.arraycopy(toInsert, 0, blobs, n, toInsert.length);
        return toInsert.length;
    }

    /**
     * Takes one more reference on a blob the caller already knows. A referenced blob is
     * incremented in place. An unreferenced blob must be saved and is matched by row id in
     * referencedBlobs or reloaded from storage, and blob id and system activity must agree. With
     * unsavedBuffersOnly no reload is attempted and null is returned.
     */
    TimeSeriesBlob incrementReferenceCounter(TimeSeriesBlob referenceBlob, boolean unsavedBuffersOnly) throws Exception {
        assert lock.isHeldByCurrentThread();
        if (referenceBlob.getMergedBlob(lock) != null) {
            throw new IllegalStateException("blob.getMergedBlob(lock) != null");
        }
        if (referenceBlob.getReferenceCounter(lock) > 0) {
            referenceBlob.incrementReferenceCounter(lock);
            return referenceBlob;
        }
        if (!referenceBlob.isSaved()) {
            throw new IllegalStateException("An unsaved blob should still be a valid reference");
        }
        TimeSeriesBlob res = referencedBlobs.get(referenceBlob.getRowId());
        if (res != null) {
            assert res.getReferenceCounter(lock) > 0;
            if (res.getBlobId() != referenceBlob.getBlobId()) {
                throw new IllegalStateException("res.getBlobId() != blob.getBlobId()");
            }
            if (res.getSystemActivityDescriptor() != referenceBlob.getSystemActivityDescriptor()) {
                throw new IllegalStateException("res.getSystemActivityDescriptor() != blob.getSystemActivityDescriptor()");
            }
            res.incrementReferenceCounter(lock);
            return res;
        }
        if (unsavedBuffersOnly) {
            return null;
        }
        RowIdList rowIds = new RowIdList(1);
        rowIds.add(referenceBlob.getRowId(), referenceBlob.getTimeSeriesGroup(), referenceBlob.getModuleInstanceId(), referenceBlob.getEnsembleMembers(), referenceBlob.getPeriod());
        TimeSeriesBlob[] blobs = incrementReferenceCounter(rowIds);
        if (blobs == null) {
            return null;
        }
        if (blobs.length == 0) {
            return null;
        }
        TimeSeriesBlob blob = blobs[0];
        if (blob.getBlobId() != referenceBlob.getBlobId()) {
            // The reference taken by the reload is given back before throwing.
            decrementReferenceCounter(blobs);
            throw new IllegalStateException("res.getBlobId() != blob.getBlobId()");
        }
        if (blob.getSystemActivityDescriptor() != referenceBlob.getSystemActivityDescriptor()) {
            decrementReferenceCounter(blobs);
            throw new IllegalStateException("res.getSystemActivityDescriptor() != blob.getSystemActivityDescriptor()");
        }
        return blob;
    }

    /**
     * Adds one reference to every blob. If any blob went from 0 to 1, newly referenced saved blobs
     * also get an extra reference held by cachedReferencedBlobs, so they survive the caller's
     * release. When the size or per-group limit is exceeded the reference cache is emptied first,
     * and if the size is still too large no new entries are added.
     */
    private void incrementReferenceCounter(TimeSeriesBlob[] blobs) {
        assert lock.isHeldByCurrentThread();
        boolean incremented = false;
        for (TimeSeriesBlob blob : blobs) {
            if (blob.incrementReferenceCounter(lock) == 1) {
                incremented = true;
            }
        }
        if (!incremented) return;

        if (shallowMemorySize > referenceCacheSize || maxReferencedBlobsPerGroup > MAX_REFERENCED_BLOBS_PER_GROUP) {
            clearReferenceCache();
        }
        if (shallowMemorySize > referenceCacheSize) { // cache entries are still referenced
            return;
        }
        for (TimeSeriesBlob blob : blobs) {
            // A counter above 1 means the blob was already referenced before this call or is
            // already held by the cache.
            if (blob.getReferenceCounter(lock) > 1) { // incremented 1 time above
                continue;
            }
            // Unsaved blobs are already held by the unsaved buffer.
            if (!blob.isSaved()) { // an unsaved blob should always remain in memory
                continue;
            }
            blob.incrementReferenceCounter(lock);
            cachedReferencedBlobs.add(blob);
        }
    }

    /**
     * The list is emptied before the releases, which may remove blobs from memory; the per-group
     * maximum is then recomputed.
     */
    private void clearReferenceCache() {
        assert lock.isHeldByCurrentThread();
        TimeSeriesBlob[] blobs = TimeSeriesBlob.clasz.newArrayFrom(cachedReferencedBlobs);
        cachedReferencedBlobs.clear();
        decrementReferenceCounter(blobs);
        updateMaxReferencedBlobsPerGroup();
    }

    /**
     * Releases the cache reference of deleted blobs and compacts the rest in place. For [A, B
     * deleted, C] the list becomes [A, C, C] after the first loop and the tail is then cut to [A,
     * C].
     */
    private void removeDeletedFromReferenceCache() {
        assert lock.isHeldByCurrentThread();
        int i, n;
        for (i = 0, n = 0; i < cachedReferencedBlobs.size(); i++) {
            TimeSeriesBlob blob = cachedReferencedBlobs.get(i);
            if (blob.isDeleted()) { // remove only deleted blobs
                decrementReferenceCounter(blob);
                continue;
            }
            if (i != n) {
                cachedReferencedBlobs.set(n, blob);
            }
            n++;
        }
        for (i = cachedReferencedBlobs.size(); i > n; i--) {
            cachedReferencedBlobs.remove(i - 1);
        }
    }

    /**
     * Releases every load-cache entry and recomputes the per-group maximum.
     */
    private void clearLoadCache() {
        decrementLoadCounter(cachedLoadedBlobs);
        updateMaxReferencedBlobsPerGroup();
    }

    /**
     * Releases one reference per array entry; duplicated blobs are released once per occurrence.
     */
    void decrementReferenceCounter(TimeSeriesBlob[] blobs) {
        for (TimeSeriesBlob blob : blobs) {
            decrementReferenceCounter(blob);
        }
    }

    /**
     * A zero counter is only logged. When the count reaches zero the blob leaves referencedBlobs
     * and its sorted map and, if saved and not deleted, goes into the cache.
     */
    private void decrementReferenceCounter(TimeSeriesBlob blob) {
        assert lock.isHeldByCurrentThread();
        if (blob.getReferenceCounter(lock) == 0) {
            log.warn("LocalDataStore.Warn: Internal data store problem, blob reference counter is 0");
            return;
        }
        blob.decrementReferenceCounter(lock);
        if (blob.getReferenceCounter(lock) == 0) {
            removeBlobFromMemory(blob);
        }
    }

    /**
     * Registers an unreferenced blob in referencedBlobs and in its group's sorted map and charges
     * its bookkeeping to shallowMemorySize. If either insert meets an existing entry, the
     * successful insert is undone, the storage schema is validated and the kind of conflict is
     * logged; false is returned in every such case.
     */
    private boolean keepBlobInMemory(TimeSeriesBlob blob) {
        assert blob != null;
        assert blob.getReferenceCounter(lock) == 0;
        assert blob.getLoadCounter(lock) == 0;
        ConcurrentSkipListMap<TimeSeriesBlob, Boolean> sortedTimeSeriesBlobs = addSortedReferencedBlobsIfAbsent(blob.getTimeSeriesGroup());
        TimeSeriesBlob result = referencedBlobs.putIfAbsent(blob.getRowId(), blob);
        // The sorted map compares with the blob ordering, so an equal blob with another row id
        // also blocks the insert.
        boolean sortedTimeSeriesBlob = sortedTimeSeriesBlobs.putIfAbsent(blob, Boolean.TRUE) == null;
        if (result == null && sortedTimeSeriesBlob) {
            shallowMemorySize += ARRAY_LIST_ENTRY_MEM_SIZE;
            shallowMemorySize += BLOB_REFERENCE_MEM_SIZE;
            shallowMemorySize += TimeSeriesBlob.clasz.getShallowMemorySize();
            maxReferencedBlobsPerGroup = Math.max(maxReferencedBlobsPerGroup, sortedTimeSeriesBlobs.size());
            return true;
        }

        if (result == null) referencedBlobs.remove(blob.getRowId());
        if (sortedTimeSeriesBlob) sortedTimeSeriesBlobs.remove(blob);
        try {
            storage.validateSchemaModificationTime();
        } catch (Exception exc) {
            log.error(exc);
            return false;
        }

        if (result == blob) {
            log.error("Program error, identity blob already exists in referencedBlobs %s", blob);
            return false;
        }
        if (result != null && result.equals(blob)) {
            log.error("Program error, equal blob already exists in referencedBlobs %s", blob);
            return false;
        }
        if (result != null) {
            log.error("Program error, two different blobs with same global row id%n%s%n%s", blob, result);
            return false;
        }

        // Found to tell which kind of equal entry blocked the sorted insert.
        TimeSeriesBlob resultEqualValue = CollectionUtils.getEqualValue(sortedTimeSeriesBlobs.keySet(), blob);
        assert resultEqualValue != null;
        if (resultEqualValue == blob) {
            log.error("Program error, identity blob already exists in sortedReferencedBlobs %s", blob);
            return false;
        } else if (blob.getRowId() == resultEqualValue.getRowId()) {
            log.error("Program error, equal blob already exists in sortedReferencedBlobs %s", blob);
            return false;
        } else {
            log.error("Program error, two equal blobs with different global row id%n%s%n%s", blob, resultEqualValue);
            return false;
        }
    }

    /**
     * Creates and charges an empty map for the group when none exists.
     */
    private ConcurrentSkipListMap<TimeSeriesBlob, Boolean> addSortedReferencedBlobsIfAbsent(TimeSeriesGroup timeSeriesGroup) {
        ConcurrentSkipListMap<TimeSeriesBlob, Boolean> sortedTimeSeriesBlobs = getSortedReferencedBlobs(timeSeriesGroup);
        if (sortedTimeSeriesBlobs != null) {
            return sortedTimeSeriesBlobs;
        }
        shallowMemorySize += BASIC_TREE_MAP_MEM_SIZE;
        sortedTimeSeriesBlobs = new ConcurrentSkipListMap<>();
        sortedReferencedBlobs.set(timeSeriesGroup.getIndex(), sortedTimeSeriesBlobs);
        return sortedTimeSeriesBlobs;
    }

    /**
     * Reverses keepBlobInMemory for a blob with zero reference and load counters. A blob missing
     * under its row id is searched by identity to tell a stale key apart from a missing entry. An
     * emptied sorted map frees its slot and can drop an orphaned plural group. Saved, non-deleted
     * blobs end up in the cache.
     */
    private void removeBlobFromMemory(TimeSeriesBlob blob) {
        assert blob.getLoadCounter(lock) == 0;
        assert blob.getReferenceCounter(lock) == 0;

        long globalRowId = blob.getRowId();

        //  - referencedBlobs
        //  - sortedReferencedBlobs
        //  - cachedBlobs / sortedCache
        TimeSeriesBlob removed = referencedBlobs.remove(globalRowId);
        if (removed == null) {
            if (removeByReference(referencedBlobs.values(), blob)) {
                log.error("Key not updated after global row id update %d", globalRowId);
            } else {
                log.error("Failed to remove blob by global row id %d", globalRowId);
            }
        }
        assert removed != null;
        assert blob == removed;

        TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
        ConcurrentSkipListMap<TimeSeriesBlob, Boolean> sortedTimeSeriesBlobs = getSortedReferencedBlobs(timeSeriesGroup);
        assert sortedTimeSeriesBlobs != null;
        Boolean sortedResult = sortedTimeSeriesBlobs.remove(blob);
        if (sortedResult == null) {
            if (removeByReference(sortedTimeSeriesBlobs.keySet(), blob)) {
                log.error("Blob comparator violates contract %d", globalRowId);
            } else {
                log.error("Failed to remove blob from sorted set %d", globalRowId);
            }
        }
        assert sortedResult != null && sortedResult;
        if (sortedTimeSeriesBlobs.isEmpty()) {
            shallowMemorySize -= BASIC_TREE_MAP_MEM_SIZE;
            sortedReferencedBlobs.set(timeSeriesGroup.getIndex(), null);
            if (timeSeriesGroup.isPlural() &&
                    getIndex(timeSeriesGroup) == null &&
                    storage.countBlobs(timeSeriesGroup) == 0) {
                timeSeriesGroups.removePlural(timeSeriesGroup);
            }
        }
        //memory reduction of cache objects
        shallowMemorySize -= ARRAY_LIST_ENTRY_MEM_SIZE;

        shallowMemorySize -= BLOB_REFERENCE_MEM_SIZE;
        shallowMemorySize -= TimeSeriesBlob.clasz.getShallowMemorySize();

        if (blob.isSaved() && !blob.isDeleted()) {
            cache.cache(globalRowId, blob, blob.getMemorySize());
        }
    }

    /**
     * Identity search used only for diagnostics when a keyed removal fails.
     */
    private static boolean removeByReference(Collection<TimeSeriesBlob> collection, TimeSeriesBlob blob) {
        for (Iterator<TimeSeriesBlob> iterator = collection.iterator(); iterator.hasNext(); ) {
            TimeSeriesBlob test = iterator.next();
            if (test == blob) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * Adds a new blob to the unsaved buffer. Given a keepBlob, it returns false unless keepBlob is
     * still the latest unsaved blob for the new blob's series, and otherwise cancels keepBlob so
     * the new blob replaces it. Without a keepBlob, buffered small blobs of the same series are
     * merged first. Returns true once the blob is added.
     */
    boolean addWithoutFlush(
            TimeSeriesBlob blob,
            TimeSeriesBlob keepBlob,
            boolean skipUpdatesForRegionConfig,
            Set<TimeSeriesGroup> newTimeSeries) throws Exception {
        // Runs before the lock assertion and only acts on the first archive integration blob.
        validateCacheFileSizeForArchiveIntegration(blob);

        assert lock.isHeldByCurrentThread();
        if (keepBlob != null) {
            if (keepBlob != getCancelableBlob(blob)) {
                return false;
            }
            TimeSeriesArray.Type type = keepBlob.getTimeSeriesGroup().getArrayType();
            // Coverage and scalar map blobs with no unsaved byte segments are marked time merged
            // before they are cancelled.
            if (type == TimeSeriesArray.Type.COVERAGE || type == TimeSeriesArray.Type.SCALAR_MAP) {
                if (keepBlob.getUnsavedBytesSegmentsSize() == 0) {
                    keepBlob.markTimeMerged(lock);
                }
            }
            cancelUnsavedTimeSeriesBlob(keepBlob);
        } else if (!skipUpdatesForRegionConfig &&
                isMergeParametersQualifiersLocationsEnsembleMembersPossible(//
                        getCancelableBlob(blob))) {
            mergeParametersQualifiersLocationsEnsembleMembers(
                    blob.getTimeSeriesGroup(),
                    blob.getModuleInstanceId(),
                    blob.getEnsembleMembers().getEnsembleId(),
                    blob.getExternalForecastingStartTime());
        }

        // Blob ids must keep increasing per system activity; with a last id of 50 and a blob id of
        // 40 the blob is copied with a fresh id.
        if (storage.getLastNewBlobId(blob.getSystemActivityDescriptor()) > blob.getBlobId()) { // keep blob ids increasing
            blob = blob.newBlobId(newBlobId(blob.getSystemActivityDescriptor()));
        }

        // The region config descriptors recorded here are used by size() to subtract their SSD
        // blobs.
        if (blob.isRegionConfigBlob() && blob.getTimeSeriesGroup().getValueType() == TimeSeriesValueType.RATING_CURVE) {
            regionConfigRatingCurveDescriptor = blob.getSystemActivityDescriptor();
        }
        if (blob.isRegionConfigBlob() && blob.getTimeSeriesGroup().getValueType() == TimeSeriesValueType.LOOKUP_TABLE) {
            regionConfigLookupTableDescriptor = blob.getSystemActivityDescriptor();
        }
        if (blob.isRegionConfigBlob() && blob.getTimeSeriesGroup().getTimeSeriesType() == TimeSeriesType.HISTORICAL_EVENT) {
            regionConfigHistoricalEventDescriptor = blob.getSystemActivityDescriptor();
        }
        keepNewBlobInMemory(blob, newTimeSeries);
        return true;
    }

    /**
     * Merging applies only to a buffered blob of a group without an encoded cycle, with a size
     * under 128 KiB and half its unsaved segment size under 3.25 MiB.
     */
    private static boolean isMergeParametersQualifiersLocationsEnsembleMembersPossible(TimeSeriesBlob cancelableBlob) {
        if (cancelableBlob == null) {
            return false;
        }
        if (cancelableBlob.getTimeSeriesGroup().getEncodedCycle() != null) {
            return false;
        }

        return cancelableBlob.getSize() < 131072L &&
                cancelableBlob.getUnsavedBytesSegmentsSize() / 2 < 3407872L;
    }

    /**
     * Checks once per instance, at the first archive integration blob, that the cache file limit
     * is at least 500 MiB, and logs a configuration error otherwise.
     */
    private void validateCacheFileSizeForArchiveIntegration(TimeSeriesBlob blob) {
        if (archiveIntegrationBlobAdded) {
            return;
        }
        if (blob.getSystemActivityDescriptor().getType() != SystemActivityType.ARCHIVE_INTEGRATION) {
            return;
        }
        archiveIntegrationBlobAdded = true;
        if (directDatabaseAndArchiveIntegrationCacheFileMaxSize >= 524288000L) {
            return;
        }
        log.error("Config.Error: A minimum of 500MB should be configured in the clientConfig.xml to let work 'seamless archive integration' properly");
    }

    /**
     * SSD activities use at most 20 MiB; with the default 10 MiB limit the minimum keeps 10 MiB. A
     * flush is required only once the buffer is strictly above the limit.
     */
    boolean isFlushRequired(TimeSeriesBlob blob) {
        long maxSize = unsavedBlobsMaxMemorySizeBeforeFlush;
        if (blob.getSystemActivityDescriptor().getType() == SystemActivityType.SSD) { // smaller write cache for SSD activities
            maxSize = Math.min(maxSize, 20971520L);
        }
        return unsavedBlobsMemorySize > maxSize;
    }

    /**
     * Prefers the period instance storage already knows; otherwise interns it among unflushed
     * periods.
     */
    private Period addUnflushedPeriodIfAbsent(Period period) {
        Period savedPeriod = storage.getInternalPeriod(period);
        if (savedPeriod != null) {
            return savedPeriod;
        }
        return unflushedPeriods.intern(period);
    }

    /**
     * Adds a modifier blob to the unsaved buffer and returns it with one reference for the caller.
     * The buffer is flushed when over its limit; otherwise a change of modifier descriptor first
     * merges the previous descriptor's blobs and flushes when more than 1000 remain. A second
     * modifier for the same series and descriptor is rejected.
     */
    TimeSeriesBlob addModifier(
            ModifierDescriptor descriptor, TimeSeriesGroup modifierGroup, String moduleInstanceId, EnsembleMember ensembleMember,
            long externalForecastingStartTime,
            TimeSeriesModifier modifier, Set<TimeSeriesGroup> newTimeSeries) throws Exception {
        assert lock.isHeldByCurrentThread();
        if (unsavedBlobsMemorySize > unsavedBlobsMaxMemorySizeBeforeFlush) {
            flush(false, null);
        }
        // merge the unsaved blobs of the previous modifier descriptor
        else if (lastWrittenModifier != null) {
            if (lastWrittenModifier != descriptor) {
                // Null arguments merge every eligible buffered blob; ensemble members are not
                // merged here.
                mergeParameters(null, null, null, Long.MIN_VALUE);
                mergeQualifiers(null, null, null, Long.MIN_VALUE);
                mergeLocations(null, null, null, Long.MIN_VALUE);
                lastWrittenModifier = null;
                if (unsavedBlobs.size() > 1000) {
                    flush(false, null);
                }
            }
        }
        // two modifiers for the same time series and modifier descriptor are not allowed
        TimeSeriesIndex index = modifierGroup.isResolved() ? getIndex(modifierGroup) : null;
        // Only a referenced last blob is found, because the lookup goes through referencedBlobs.
        TimeSeriesBlob lastBlob = index == null || index.isEmpty() ? null :
                referencedBlobs.get(index.getLastRowId(moduleInstanceId, ensembleMember.asList(), moduleInstanceIds));
        if (lastBlob != null && lastBlob.getModifierDescriptor() == descriptor) {
            throw new IllegalStateException("It is not allowed to add two time series modifiers " + //
                    "for the same time series and modifier descriptor");
        }

        // Partition index -1 when the descriptor's system activity has no task run.
        short partitionIndex = this.taskRunDescriptors.get(descriptor.getSystemActivityDescriptor()) == null ? (short) -1 :
                TaskRunTime.getPartitionIndex();
        SystemActivityDescriptor systemActivityDescriptor = descriptor.getSystemActivityDescriptor();
        Period modifierPeriod = modifier.getPeriod();
        // Rounded outward to whole seconds, so 10.4 s to 20.2 s becomes 10 s to 21 s.
        long startTime = DateUtils.floorTimeToWholeSeconds(modifierPeriod.getStartTime());
        long endTime = DateUtils.ceilTimeToWholeSeconds(modifierPeriod.getEndTime());
        Period period1 = addUnflushedPeriodIfAbsent(new Period(startTime, endTime));

        // The main member maps to the shared ONLY_MAIN ensemble; other members are interned
        // through the storage ensembles.
        Ensemble ensemble1 = ensembleMember == EnsembleMember.MAIN ? Ensemble.ONLY_MAIN : //
                storage.getEnsembles().addIfAbsent(new Ensemble(ensembleMember));
        TimeSeriesBlob blob = new TimeSeriesBlob(
                systemActivityDescriptor,
                newBlobId(systemActivityDescriptor),
                TaskRunDescriptor.NONE,
                partitionIndex,
                descriptor,
                modifier,
                period1,
                modifierGroup,
                moduleInstanceId,
                ensemble1,
                externalForecastingStartTime);
        keepNewBlobInMemory(blob, newTimeSeries);
        // This reference belongs to the caller, on top of the one the unsaved buffer holds.
        blob.incrementReferenceCounter(lock);
        lastWrittenModifier = descriptor;
        return blob;
    }

    /**
     * References the modifier blobs only to read their row ids and releases them in finally.
     */
    RowIdSet getGlobalRowIds(ModifierDescriptor[] descriptors) throws Exception {
        TimeSeriesBlob[] blobs = incrementReferenceCounter(descriptors);
        try {
            RowIdSet result = new RowIdSet();
            for (TimeSeriesBlob blob : blobs) {
                result.add(blob.getRowId());
            }
            return result;
        } finally {
            decrementReferenceCounter(blobs);
        }
    }

    /**
     * Sets the filter synch level on every modifier blob that differs. A saved, non-temporary blob
     * leaving level 98 is also appended to the row index file. Storage is then updated per system
     * activity for all blobs.
     */
    void updateSynchLevel(ModifierDescriptor[] descriptors, int filterSynchLevel) throws Exception {
        assert lock.isHeldByCurrentThread();
        TimeSeriesBlob[] blobs = incrementReferenceCounter(descriptors);
        try {
            for (TimeSeriesBlob blob : blobs) {
                int outSynchLevel = blob.getSynchLevel();
                if (blob.getSynchLevel() != filterSynchLevel) {
                    blob.setSynchLevel(filterSynchLevel);
                    if (outSynchLevel == 98 && blob.isSaved() && !blob.getTimeSeriesGroup().getTimeSeriesType().isTemporary()) {
                        storage.appendRowIndexFile(new TimeSeriesBlob[]{blob});
                    }
                }
            }
            TimeSeriesBlob.clasz.groupBy(blobs,
                    TimeSeriesBlob::getSystemActivityDescriptor,
                    blobArray -> storage.updateSynchLevel(blobArray, filterSynchLevel));
        } finally {
            decrementReferenceCounter(blobs);
        }
    }

    void updateExpiryTime(SystemActivityDescriptor descriptor, long expiryTime) throws Exception {
        storage.updateExpiryTime(descriptor, expiryTime);
    }

    /**
     * Stored and unsaved rows of the descriptors, enriched through all indices and then
     * referenced.
     */
    TimeSeriesBlob[] incrementReferenceCounter(ModifierDescriptor[] descriptors) throws Exception {
        assert lock.isHeldByCurrentThread();
        RowIdSet rowIds = new RowIdSet(descriptors.length);
        for (ModifierDescriptor descriptor : descriptors) {
            storage.findModifierRowIds(descriptor, rowIds);
        }
        for (TimeSeriesBlob blob : unsavedBlobs) {
            if (!ObjectArrayUtils.containsReference(descriptors, blob.getModifierDescriptor())) {
                continue;
            }
            rowIds.add(blob.getRowId());
        }
        return incrementReferenceCounter(getRowIds(rowIds, TimeSeriesQueries.ALL));
    }

    /**
     * Collects stored and unsaved rows of the descriptor and reports their keys from modifier
     * indices only; nothing is done when there are none.
     */
    void findModifierTimeSeriesKeys(ModifierDescriptor modifierDescriptor, final TimeSeriesKeys timeSeriesKeys) throws Exception {
        assert lock.isHeldByCurrentThread();
        RowIdSet rowIds = new RowIdSet(10);
        storage.findModifierRowIds(modifierDescriptor, rowIds);
        for (TimeSeriesBlob blob : unsavedBlobs) {
            if (blob.getModifierDescriptor() != modifierDescriptor) {
                continue;
            }
            rowIds.add(blob.getRowId());
        }
        if (rowIds.isEmpty()) {
            return;
        }
        long minRowId = rowIds.getMin();
        long maxRowId = rowIds.getMax();

        indices.forEachNonNull(index -> {
            if (!index.getTimeSeriesGroup().isModifier()) {
                return;
            }
            index.findTimeSeriesKeys(rowIds, minRowId, maxRowId, //
                    moduleInstanceIds, timeSeriesKeys);
        });
    }

    /**
     * Reports the ensembles of every indexed row of the task run's system activity, stored or
     * unsaved.
     */
    public void findEnsembleMembers(TaskRunDescriptor taskRunDescriptor, Consumer<Ensemble, Error> consumer) throws Exception {
        assert lock.isHeldByCurrentThread();
        RowIdSet rowIds = new RowIdSet(10);
        SystemActivityDescriptor descriptor = taskRunDescriptor.getSystemActivityDescriptor();
        storage.findSystemActivityRowIds(descriptor, rowIds);
        for (TimeSeriesBlob blob : unsavedBlobs) {
            if (blob.getSystemActivityDescriptor() != descriptor) {
                continue;
            }
            rowIds.add(blob.getRowId());
        }
        if (rowIds.isEmpty()) {
            return;
        }
        indices.forEachNonNull(index -> {
            index.findEnsembleMembers(rowIds, rowIds.getMin(), rowIds.getMax(), consumer);
        });
    }

    /**
     * Passes the group the caller asked for, not the singular group, to each index.
     */
    void findTimeSeriesKeys(TimeSeriesGroup timeSeriesGroup, final TimeSeriesKeys timeSeriesKeys) {
        for (int i = 0, size = timeSeriesGroup.size(); i < size; i++) {
            TimeSeriesGroup singularTimeSeriesGroup = timeSeriesGroup.get(i);
            TimeSeriesIndex index = getIndex(singularTimeSeriesGroup);
            if (index != null) {
                index.findTimeSeriesKeys(timeSeriesGroup, moduleInstanceIds, timeSeriesKeys);
            }
            TimeSeriesGroup[] pluralTimeSeriesGroup = singularTimeSeriesGroup.getGroups();
            for (int j = 0, n = singularTimeSeriesGroup.getPluralGroupsSize(); j < n; j++) {
                index = getIndex(pluralTimeSeriesGroup[j]);
                if (index != null) {
                    index.findTimeSeriesKeys(timeSeriesGroup, moduleInstanceIds, timeSeriesKeys);
                }
            }
        }
    }

    /**
     * The module instance filter is a bit set only for two or more descriptors; for zero or one
     * descriptor getSingleModuleInstanceIndex supplies an index instead. Null rowIdSet searches
     * the full long range.
     */
    void findTimeSeriesKeys(TimeSeriesGroup timeSeriesGroup,
                            ModuleInstanceDescriptors lastModuleInstanceDescriptors,
                            String locationId,
                            String ensembleId,
                            RowIdSet rowIdSet,
                            final TimeSeriesKeys timeSeriesKeys) {
        long rowsIdMin = rowIdSet == null ? Long.MIN_VALUE : rowIdSet.getMin();
        long rowIdMax = rowIdSet == null ? Long.MAX_VALUE : rowIdSet.getMax();
        long[] moduleInstanceIdBitSet = lastModuleInstanceDescriptors == null || lastModuleInstanceDescriptors.size() == 1 ? null :
                getModuleInstanceBitSet(lastModuleInstanceDescriptors);
        int singleModuleInstanceDescriptorIndex = getSingleModuleInstanceIndex(lastModuleInstanceDescriptors);

        assert lock.isHeldByCurrentThread();
        assert timeSeriesGroup.isResolved();
        for (int i = 0, size = timeSeriesGroup.size(); i < size; i++) {
            TimeSeriesGroup singularTimeSeriesGroup = timeSeriesGroup.get(i);
            TimeSeriesIndex index = getIndex(singularTimeSeriesGroup);
            if (index != null) {
                index.findTimeSeriesKeys(
                        singularTimeSeriesGroup,
                        moduleInstanceIds,
                        moduleInstanceIdBitSet,
                        singleModuleInstanceDescriptorIndex,
                        locationId,
                        ensembleId,
                        rowIdSet,
                        rowsIdMin,
                        rowIdMax,
                        timeSeriesKeys);
            }
            TimeSeriesGroup[] pluralTimeSeriesGroup = singularTimeSeriesGroup.getGroups();
            for (int j = 0, n = singularTimeSeriesGroup.getPluralGroupsSize(); j < n; j++) {
                index = getIndex(pluralTimeSeriesGroup[j]);
                if (index != null) {
                    index.findTimeSeriesKeys(
                            singularTimeSeriesGroup,
                            moduleInstanceIds,
                            moduleInstanceIdBitSet,
                            singleModuleInstanceDescriptorIndex,
                            locationId,
                            ensembleId,
                            rowIdSet,
                            rowsIdMin,
                            rowIdMax,
                            timeSeriesKeys);
                }
            }
        }
    }

    /**
     * Returns -1 for null or several descriptors, -2 for an empty collection, and otherwise the
     * interned index of the single descriptor, memoized by descriptor identity.
     */
    private int getSingleModuleInstanceIndex(ModuleInstanceDescriptors lastModuleInstanceDescriptors) {
        if (lastModuleInstanceDescriptors == null) {
            return -1;
        }
        if (lastModuleInstanceDescriptors.size() > 1) {
            return -1;
        }
        if (lastModuleInstanceDescriptors.isEmpty()) {
            return -2;
        }
        //else lastModuleInstanceDescriptors.size() == 1
        ModuleInstanceDescriptor descriptor = lastModuleInstanceDescriptors.get(0);
        if (lastModuleInstanceDescriptor == descriptor) {
            return lastModuleInstanceIndex;
        }
        int index = moduleInstanceIds.internIndexOf(descriptor.getPersistentId());
        lastModuleInstanceDescriptor = descriptor;
        lastModuleInstanceIndex = index;
        return index;
    }

    /**
     * Finds the module instance descriptors that have indexed rows for the group and ensemble
     * member. With lastOnly only the descriptor of the newest row is returned. The result is
     * memoized and reused while inputs, needed indices and index version match. For ensemble
     * groups it is only reused when its size matches the result computed while ignoring the
     * member.
     */
    ModuleInstanceDescriptors getModuleInstanceDescriptors(//
                                                           TimeSeriesGroup timeSeriesGroup,
                                                           ModuleInstanceDescriptors moduleInstanceDescriptors,
                                                           EnsembleMember ensembleMember, TimeSeriesType filterTimeSeriesType,
                                                           RegionModuleInstanceDescriptors regionModuleInstanceDescriptors,
                                                           boolean lastOnly) {
        assert timeSeriesGroup.isModuleInstance();
        TimeSeriesIndex[] neededIndices = findNeededIndices(
                timeSeriesGroup,
                ensembleMember == EnsembleMember.MAIN ? null : ensembleMember.getEnsembleId());
        if (neededIndices.length == 0) { //no records
            // Clearing the memo key makes the next call recompute.
            lastModuleInstanceDescriptors = null;
            return null;
        }

        // test moduleInstanceDescriptors
        if (this.lastModuleInstanceDescriptors == moduleInstanceDescriptors &&
                ObjectArrayUtils.referencesEquals(lastModuleInstanceIndices, neededIndices) &&
                lastModuleInstanceOnlyLast == lastOnly &&
                TextUtils.internEquals(lastModuleInstanceEnsembleId, ensembleMember.getEnsembleId()) &&
                lastModuleInstanceMemoryIndexVersion == memoryIndexVersion) //
        {
            if (!timeSeriesGroup.isEnsemble()) {
                return resLastModuleInstanceDescriptors;
            }
            if (lastModuleInstanceValidForAllEnsembleMembers == null) {
                // Evaluated once per memo: the member-independent result decides whether the
                // memoized result holds for every member.
                ModuleInstanceDescriptors sizeCheck = getModuleInstanceDescriptors(moduleInstanceDescriptors, ensembleMember, true, regionModuleInstanceDescriptors, neededIndices, getModuleInstanceBitSet(moduleInstanceDescriptors));
                lastModuleInstanceValidForAllEnsembleMembers = sizeEquals(resLastModuleInstanceDescriptors, sizeCheck);
            }
            if (lastModuleInstanceValidForAllEnsembleMembers) {
                return resLastModuleInstanceDescriptors;
            }
        }

        long[] moduleInstanceBitSet = getModuleInstanceBitSet(moduleInstanceDescriptors);
        this.lastModuleInstanceDescriptors = moduleInstanceDescriptors;
        this.lastModuleInstanceIndices = neededIndices;
        this.lastModuleInstanceOnlyLast = lastOnly;
        this.lastModuleInstanceEnsembleId = ensembleMember.getEnsembleId();
        this.lastModuleInstanceMemoryIndexVersion = memoryIndexVersion;
        this.lastModuleInstanceValidForAllEnsembleMembers = null;

        if (lastOnly) {
            int lastModuleInstanceDescriptorIndex = neededIndices.length == 1 ?
                    getLastModuleInstanceSingleGroup(moduleInstanceBitSet, ensembleMember, filterTimeSeriesType, neededIndices[0]) :
                    getLastModuleInstanceMultipleGroups(moduleInstanceBitSet, ensembleMember, filterTimeSeriesType, neededIndices);

            //check first if a record exists
            if (lastModuleInstanceDescriptorIndex == -1) {
                // Null is memoized as the result when no row matches.
                return resLastModuleInstanceDescriptors = null;
            }
            ModuleInstanceDescriptor result = regionModuleInstanceDescriptors.getByPersistentId(//
                    moduleInstanceIds.get(lastModuleInstanceDescriptorIndex));
            return resLastModuleInstanceDescriptors = result;
        } else {
            ModuleInstanceDescriptors result = getModuleInstanceDescriptors(//
                    moduleInstanceDescriptors, ensembleMember, false, //
                    regionModuleInstanceDescriptors, neededIndices, moduleInstanceBitSet);
            return resLastModuleInstanceDescriptors = result;
        }
    }

    private static boolean sizeEquals(ModuleInstanceDescriptors descriptors1, ModuleInstanceDescriptors descriptors2) {
        if (descriptors1 == descriptors2) return true;
        if (descriptors1 == null) return false;
        if (descriptors2 == null) return false;
        return descriptors1.size() == descriptors2.size();
    }

    /**
     * Collects module instance indices from every needed index. None yields null, one yields that
     * descriptor from the region, and several yield the subset of the given descriptors.
     */
    private ModuleInstanceDescriptors getModuleInstanceDescriptors(//
                                                                   ModuleInstanceDescriptors moduleInstanceDescriptors,
                                                                   EnsembleMember ensembleMember, boolean ignoreEnsembleMember,
                                                                   RegionModuleInstanceDescriptors regionModuleInstanceDescriptors,
                                                                   TimeSeriesIndex[] neededIndices,
                                                                   long[] moduleInstanceBitSet) {
        IntSet moduleInstanceDescriptorIndices = new IntSet();
        for (TimeSeriesIndex index : neededIndices) {
            index.findModuleInstances(ensembleMember, ignoreEnsembleMember, moduleInstanceBitSet, moduleInstanceDescriptorIndices);
        }

        if (moduleInstanceDescriptorIndices.isEmpty()) {
            return null;
        }
        if (moduleInstanceDescriptorIndices.size() == 1) {
            return regionModuleInstanceDescriptors.getByPersistentId(moduleInstanceIds.get(moduleInstanceDescriptorIndices.getMin()));
        } else {
            // This local set shadows the field, so the field is reached through
            // TimeSeriesBlobsImpl.this.
            Set<String> moduleInstanceIds = new HashSet<>();
            moduleInstanceDescriptorIndices.forEach(index -> moduleInstanceIds.add(TimeSeriesBlobsImpl.this.moduleInstanceIds.get(index)));
            return ModuleInstanceUtils.remain(moduleInstanceDescriptors, moduleInstanceIds);
        }
    }

    /**
     * Returns -1 when the group type differs from the filter or no row matches.
     */
    private static int getLastModuleInstanceSingleGroup(long[] moduleInstanceBitSet, EnsembleMember ensembleMember, TimeSeriesType filterTimeSeriesType, TimeSeriesIndex index) {
        if (index.getTimeSeriesGroup().getTimeSeriesType() != filterTimeSeriesType) {
            return -1;
        }
        int lastIndex = index.getLastIndex(ensembleMember, moduleInstanceBitSet);
        if (lastIndex == -1) {
            return -1;
        }
        return index.getModuleInstanceIndex(lastIndex);
    }

    /**
     * Negative row ids belong to unsaved blobs and take precedence. Among them the most negative
     * is the most recently generated, since generated ids count down; among saved rows the largest
     * wins. With rows -5 (A), -9 (B) and 120 (C) the result is B.
     */
    private static int getLastModuleInstanceMultipleGroups(long[] moduleInstanceBitSet, EnsembleMember ensembleMember, TimeSeriesType filterTimeSeriesType, TimeSeriesIndex[] neededIndices) {
        int lastNegativeModuleInstanceDescriptorIndex = -1;
        int lastPositiveModuleInstanceDescriptorIndex = -1;
        long lastPositiveRowId = Long.MIN_VALUE;
        long lastNegativeRowId = Long.MAX_VALUE;
        for (TimeSeriesIndex index : neededIndices) {
            if (index.getTimeSeriesGroup().getTimeSeriesType() != filterTimeSeriesType) {
                continue;
            }
            int lastIndex = index.getLastIndex(ensembleMember, moduleInstanceBitSet);
            if (lastIndex == -1) {
                continue;
            }

            long lastRowId = index.getRowId(lastIndex);
            int lastModuleInstanceDescriptorIndex = index.getModuleInstanceIndex(lastIndex);
            if (lastRowId < 0) {
                if (lastRowId < lastNegativeRowId) {
                    lastNegativeModuleInstanceDescriptorIndex = lastModuleInstanceDescriptorIndex;
                    lastNegativeRowId = lastRowId;
                }
                continue;
            }
            if (lastRowId > lastPositiveRowId) {
                lastPositiveModuleInstanceDescriptorIndex = lastModuleInstanceDescriptorIndex;
                lastPositiveRowId = lastRowId;
            }
        }
        return lastNegativeModuleInstanceDescriptorIndex != -1 ?//
                lastNegativeModuleInstanceDescriptorIndex : lastPositiveModuleInstanceDescriptorIndex;
    }

    /**
     * Returns a bit per module instance id index for the descriptors, cached by identity key. A
     * cached array is reused while it is long enough for the current id count. Unknown ids are
     * interned on the fly and the array grown: index 70 needs (70 >> 6) + 1 = 2 longs.
     */
    private long[] getModuleInstanceBitSet(ModuleInstanceDescriptors moduleInstanceDescriptors) {
        long[] result = moduleInstanceBitSetCache.get(moduleInstanceDescriptors.getIdentityKey());
        int required = BinaryUtils.getBitSetArrayLength(moduleInstanceIds.size());
        if (result != null && result.length >= required) {
            return result;
        }
        if (result != null) {
            moduleInstanceBitSetCache.remove(moduleInstanceDescriptors.getIdentityKey());
        }
        result = new long[required];

        for (int i = 0, n = moduleInstanceDescriptors.size(); i < n; i++) {
            ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceDescriptors.get(i);
            int index = moduleInstanceIds.indexOf(moduleInstanceDescriptor.getPersistentId());
            if (index == -1) {
                index = moduleInstanceIds.internIndexOf(moduleInstanceDescriptor.getPersistentId());
                result = Clasz.longs.resizeArray(result, (index >> 6) + 1);
            }
            BinaryUtils.setBit(result, index);
        }

        moduleInstanceBitSetCache.cache(moduleInstanceDescriptors.getIdentityKey(), result, MemorySizeUtils.sizeOf(result));
        return result;
    }

    /**
     * Latest unsaved blob for the series key, found by hash and then by series equality; null when
     * none is buffered.
     */
    TimeSeriesBlob getCancelableBlob(TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, Ensemble ensembleMembers,
                                     long externalForecastingStartTime, SystemActivityDescriptor systemActivityDescriptor) {
        LastBlobEntry result = lastUnsavedBlobs.get(
                LastBlobEntry.hash(timeSeriesGroup, moduleInstanceId, ensembleMembers, externalForecastingStartTime, systemActivityDescriptor),
                entry -> entry.blob.timeSeriesEquals(timeSeriesGroup, moduleInstanceId, ensembleMembers, externalForecastingStartTime, systemActivityDescriptor));
        if (result == null) {
            return null;
        }
        return result.blob;
    }

    private TimeSeriesBlob getCancelableBlob(TimeSeriesBlob cancelableBlob) {
        LastBlobEntry result = lastUnsavedBlobs.getEqualValue(new LastBlobEntry(cancelableBlob));
        if (result == null) {
            return null;
        }
        return result.blob;
    }

    /**
     * Input blobs that are deleted after a merge are taken out of the buffer.
     */
    private void cancelDeletedUnsavedBlobs(TimeSeriesBlob[] blobs) {
        assert lock.isHeldByCurrentThread();
        for (TimeSeriesBlob blob : blobs) {
            if (blob.isDeleted()) {
                cancelUnsavedTimeSeriesBlob(blob);
            }
        }
    }

    /**
     * Reverses addToUnsaved: removes the accounting, marks the blob deleted, releases the buffer
     * reference, drops its last-blob entry only if that entry points at this blob, and removes the
     * row from its index.
     */
    private void cancelUnsavedTimeSeriesBlob(TimeSeriesBlob blob) {
        assert lock.isHeldByCurrentThread();
        assert blob != null;
        unsavedBlobsMemorySize -= INT_MAP_ENTRY_MEM_SIZE;
        boolean removed = unsavedBlobs.remove(blob);
        assert removed;
        TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
        assert !blob.isSaved();
        unsavedBlobsMemorySize -= blob.getMemorySize();
        unsavedBlobsMemorySize -= BLOB_REFERENCE_MEM_SIZE;
        blob.markDeleted(lock);
        decrementReferenceCounter(blob);

        LastBlobEntry entry = lastUnsavedBlobs.getEqualValue(new LastBlobEntry(blob));
        if (entry != null && entry.blob == blob) {
            removed = lastUnsavedBlobs.remove(entry);
            assert removed;
            unsavedBlobsMemorySize -= LastBlobEntry.clasz.getShallowMemorySize();
        }

        removeRowIdFromIndex(timeSeriesGroup, blob.getRowId());
    }

    /**
     * Only when the index becomes empty is its memory usage subtracted, its slot freed, an
     * orphaned plural group dropped and the index version bumped.
     */
    private void removeRowIdFromIndex(TimeSeriesGroup timeSeriesGroup, long rowId) {
        assert lock.isHeldByCurrentThread();
        TimeSeriesIndex timeSeriesIndex = getIndex(timeSeriesGroup);
        assert timeSeriesIndex != null;
        timeSeriesIndex.removeRowId(rowId);
        if (!timeSeriesIndex.isEmpty()) {
            return;
        }

        unsavedBlobsMemorySize -= timeSeriesIndex.getMemUsage();
        indices.set(timeSeriesGroup.getIndex(), null);
        if (timeSeriesGroup.isPlural() &&
                getSortedReferencedBlobs(timeSeriesGroup) == null &&
                storage.countBlobs(timeSeriesGroup) == 0) {
            timeSeriesGroups.removePlural(timeSeriesGroup);
        }
        memoryIndexVersion++;
    }

    /**
     * Writes the unsaved buffer to storage. It returns true when the buffer is or becomes empty,
     * and false without writing when temporaryOnly is set and a non-temporary blob is buffered.
     * Blobs are merged, deleted ones dropped, and the rest written in chunks of at most 10 MiB. If
     * a chunk fails, the finally block rebuilds the buffer from the chunks not yet written.
     */
    boolean flush(boolean temporaryOnly, List<TimeSeriesBlob> flushedBlobs) throws Exception {
        assert lock.isHeldByCurrentThread();

        if (unsavedBlobs.isEmpty()) {
            return true;
        }
        if (temporaryOnly && unsavedBlobsContainsNonTemporary()) {
            return false;
        }
        mergeParametersQualifiersLocationsEnsembleMembers(null, null, null, Long.MIN_VALUE);

        removeDeletedFromFlushBuffer();
        if (unsavedBlobs.isEmpty()) {
            return true;
        }

        // Module run descriptors are flushed before the blobs.
        moduleRunDescriptors.flush();//flush descriptors

        TimeSeriesBlob[] unsavedBlobsArray = TimeSeriesBlob.clasz.newArrayFrom(unsavedBlobs);
        clearDirectDatabaseAndArchiveIntegrationCacheFileWhenFull();
        final ElapsedTime time = ElapsedTime.start();
        TimeSeriesBlob[][] chunks = TimeSeriesBlob.toDatabaseChunks(unsavedBlobsArray, 10485760L);
        int chunkCount = 0;
        try {
            for (TimeSeriesBlob[] chunk : chunks) {
                // Generated row ids are read before addAll, which may assign the stored ones.
                long[] rowIds = TimeSeriesBlob.getRowIds(chunk);
                storage.addAll(chunk);
                updateAdministrationForGeneratedRowId(chunk, rowIds);
                cacheSavedBlobs(chunk);
                // Gives back the buffer's reference; cacheSavedBlobs added its own reference
                // first.
                decrementReferenceCounter(chunk);
                chunkCount++;
            }
            if (flushedBlobs != null) {
                ObjectArrayUtils.forEach(unsavedBlobsArray, flushedBlobs::add);
            }
        } finally {
            unsavedBlobs.clear();
            lastUnsavedBlobs.clear();
            unsavedBlobsMemorySize = 0;
            // chunks that were not saved remain unsaved
            for (int j = chunkCount; j < chunks.length; j++) {
                for (TimeSeriesBlob blob : chunks[j]) {
                    unsavedBlobs.add(blob);
                    LastBlobEntry entry = new LastBlobEntry(blob);
                    if (!lastUnsavedBlobs.remove(entry)) {
                        unsavedBlobsMemorySize += LastBlobEntry.clasz.getShallowMemorySize();
                    }
                    lastUnsavedBlobs.add(entry);
                    unsavedBlobsMemorySize += INT_MAP_ENTRY_MEM_SIZE;
                    unsavedBlobsMemorySize += BLOB_REFERENCE_MEM_SIZE;
                    unsavedBlobsMemorySize += blob.getMemorySize();
                }
            }
        }
        log.debug("%s used for flushing %d", time, unsavedBlobsArray.length);
        // Only reached after every chunk was written.
        unflushedPeriods.clear();
        return true;
    }

    /**
     * Cancels every buffered blob of the system activity, using a snapshot because cancelling
     * edits the buffer.
     */
    void cancelUnflushed(final SystemActivityDescriptor systemActivityDescriptor) {
        assert lock.isHeldByCurrentThread();
        ObjectArrayUtils.forEachWhere(//
                TimeSeriesBlob.clasz.newArrayFrom(unsavedBlobs),
                blob -> blob.getSystemActivityDescriptor() == systemActivityDescriptor,
                blob -> cancelUnsavedTimeSeriesBlob(blob));
    }

    /**
     * Marks each written blob saved and, when storage gave it a new row id, rekeys the index row
     * and the referencedBlobs entry and records the id for a running compaction.
     */
    private void updateAdministrationForGeneratedRowId(TimeSeriesBlob[] blobs, long[] rowIds) {
        assert lock.isHeldByCurrentThread();
        for (int i = 0; i < blobs.length; i++) {
            TimeSeriesBlob blob = blobs[i];
            blob.markSaved(lock);
            long generatedRowId = rowIds[i];
            assert generatedRowId < 0; // unsaved blobs have negative row ids
            long newRowId = blob.getRowId();
            if (generatedRowId == newRowId) {
                continue;
            }
            assert newRowId >= 0;
            TimeSeriesIndex timeSeriesIndex = getIndex(blob.getTimeSeriesGroup());
            assert timeSeriesIndex != null;
            timeSeriesIndex.replaceRowId(generatedRowId, newRowId);

            TimeSeriesBlob removedBlob = referencedBlobs.remove(generatedRowId);
            assert removedBlob == blob;

            assert blob.getReferenceCounter(lock) > 0;
            referencedBlobs.extend(newRowId, blob);

            if (addedBlobsAfterCompactStarted != null) {
                addedBlobsAfterCompactStarted.add(newRowId);
            }
        }
    }

    /**
     * Keeps freshly written blobs loaded and referenced. The load cache is cleared first when the
     * chunk would not fit or a group holds too many blobs: with 18 MiB cached, a 3 MiB chunk and a
     * 20 MiB limit it is cleared.
     */
    private void cacheSavedBlobs(TimeSeriesBlob[] blobs) {
        // clear the load cache when the saved blobs do not fit
        if (cachedLoadedBlobs.getMemorySize() + TimeSeriesBlob.getMemorySize(blobs) > loadCacheSize ||
                maxReferencedBlobsPerGroup > MAX_REFERENCED_BLOBS_PER_GROUP) {
            clearLoadCache();
        }
        TimeSeriesBlob.incrementLoadCounter(blobs, TimeSeriesQueries.ALL, cachedLoadedBlobs, null, lock);
        for (TimeSeriesBlob blob : blobs) {
            blob.incrementReferenceCounter(lock);
            cachedReferencedBlobs.add(blob);
        }
    }

    /**
     * When the download cache file reaches its limit, every archive integration row is removed
     * from memory before the file is cleared.
     */
    private void clearDirectDatabaseAndArchiveIntegrationCacheFileWhenFull() throws Exception {
        assert lock.isHeldByCurrentThread();
        if (storage.getDirectDatabaseAndArchiveIntegrationCacheFileSize() < directDatabaseAndArchiveIntegrationCacheFileMaxSize) {
            return;
        }
        RowIdSet rowIds = new RowIdSet();
        storage.findArchiveIntegrationRowIds(rowIds);
        remove(rowIds);

        // clear files
        Object maxSizeToLog = ByteSize.toStringLazy(directDatabaseAndArchiveIntegrationCacheFileMaxSize);
        log.info("Time series download cache cleared after reaching %s", maxSizeToLog);
        storage.clearDirectDatabaseAndArchiveIntegrationCacheFile();
    }

    private boolean unsavedBlobsContainsNonTemporary() {
        assert lock.isHeldByCurrentThread();
        for (TimeSeriesBlob blob : unsavedBlobs) {
            if (!blob.getSystemActivityDescriptor().isTemporary()) return true;
        }
        return false;
    }

    boolean hasUnsavedBlobs() {
        return !unsavedBlobs.isEmpty();
    }

    /**
     * Runs the four merge passes in this order; null arguments make every eligible buffered blob a
     * candidate.
     */
    private void mergeParametersQualifiersLocationsEnsembleMembers(TimeSeriesGroup timeSeriesGroup,
                                                                   String moduleInstanceId,
                                                                   String ensembleId,
                                                                   long externalForecastingStartTime) throws Exception {
        mergeParameters(timeSeriesGroup, moduleInstanceId, ensembleId, externalForecastingStartTime);
        mergeQualifiers(timeSeriesGroup, moduleInstanceId, ensembleId, externalForecastingStartTime);
        mergeLocations(timeSeriesGroup, moduleInstanceId, ensembleId, externalForecastingStartTime);
        mergeEnsembleMembers(timeSeriesGroup, moduleInstanceId, ensembleId, externalForecastingStartTime);
    }

    /**
     * Releases the buffer reference of deleted blobs and keeps the others in their original order.
     */
    private void removeDeletedFromFlushBuffer() {
        assert lock.isHeldByCurrentThread();
        TimeSeriesBlob[] blobs = TimeSeriesBlob.clasz.newArrayFrom(unsavedBlobs);
        unsavedBlobs.clear();
        for (TimeSeriesBlob blob : blobs) {
            if (blob.isDeleted()) {
                decrementReferenceCounter(blob);
                continue;
            }
            unsavedBlobs.add(blob);
        }
    }

    /**
     * Merges the eligible blobs by ensemble member; the results are added before the deleted
     * inputs are cancelled.
     */
    private void mergeEnsembleMembers(TimeSeriesGroup timeSeriesGroup,
                                      String moduleInstanceId,
                                      String ensembleId,
                                      long externalForecastingStartTime) throws Exception {
        TimeSeriesBlob[] blobs = getLastUnsavedBlobsMergeableWith(timeSeriesGroup, moduleInstanceId, ensembleId, externalForecastingStartTime);
        TimeSeriesBlob[] result = TimeSeriesBlobMergeUtils.mergeEnsembleMembers(blobs, storage, unflushedPeriods, storage.getMaxIdUtfLength(), lock);
        keepNewBlobsInMemory(result);
        cancelDeletedUnsavedBlobs(blobs);
    }

    private void mergeLocations(TimeSeriesGroup timeSeriesGroup,
                                String moduleInstanceId,
                                String ensembleId,
                                long externalForecastingStartTime) throws Exception {
        TimeSeriesBlob[] blobs = getLastUnsavedBlobsMergeableWith(timeSeriesGroup, moduleInstanceId, ensembleId, externalForecastingStartTime);
        TimeSeriesBlob[] result = TimeSeriesBlobMergeUtils.mergeLocations(blobs, storage, unflushedPeriods, storage.getMaxIdUtfLength(), lock);
        cancelDeletedUnsavedBlobs(blobs);
        keepNewBlobsInMemory(result);
    }

    private void mergeParameters(TimeSeriesGroup timeSeriesGroup,
                                 String moduleInstanceId,
                                 String ensembleId,
                                 long externalForecastingStartTime) throws Exception {
        TimeSeriesBlob[] blobs = getLastUnsavedBlobsMergeableWith(timeSeriesGroup, moduleInstanceId, ensembleId, externalForecastingStartTime);
        TimeSeriesBlob[] result = TimeSeriesBlobMergeUtils.mergeParameters(blobs, storage, unflushedPeriods, storage.getMaxIdUtfLength(), lock);
        cancelDeletedUnsavedBlobs(blobs);
        keepNewBlobsInMemory(result);
    }

    private void mergeQualifiers(TimeSeriesGroup timeSeriesGroup,
                                 String moduleInstanceId,
                                 String ensembleId,
                                 long externalForecastingStartTime) throws Exception {
        // Skipped when no buffered series has a qualifier set id.
        if (!hasQualifier(lastUnsavedBlobs)) {
            return;
        }
        TimeSeriesBlob[] blobs = getLastUnsavedBlobsMergeableWith(timeSeriesGroup, moduleInstanceId, ensembleId, externalForecastingStartTime);
        TimeSeriesBlob[] result = TimeSeriesBlobMergeUtils.mergeQualifiers(blobs, storage, unflushedPeriods, storage.getMaxIdUtfLength(), lock);
        cancelDeletedUnsavedBlobs(blobs);
        keepNewBlobsInMemory(result);
    }

    private static boolean hasQualifier(Collection<LastBlobEntry> lastUnsavedBlobs) {
        for (LastBlobEntry entry : lastUnsavedBlobs) {
            if (entry.blob.getTimeSeriesGroup().getQualifierSetId() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Candidates are buffered blobs held only by the buffer. For a given group the blob must also
     * match the group ignoring parameter, qualifier and location, the module instance, the
     * ensemble id for ensemble groups, and the forecast time unless Long.MIN_VALUE is passed.
     */
    private TimeSeriesBlob[] getLastUnsavedBlobsMergeableWith(TimeSeriesGroup group, String moduleInstanceId, String ensembleId,
                                                              long externalForecastingStartTime) {
        assert group == null || group.isSingular();
        int count = 0;
        TimeSeriesBlob[] result = TimeSeriesBlob.clasz.emptyArray();
        for (LastBlobEntry entry : lastUnsavedBlobs) {
            TimeSeriesBlob blob = entry.blob;
            assert !blob.isSaved();
            if (!isOnlyReferencedBySaveCache(blob)) {
                continue;
            }
            //if a group is filled, it must match
            if (group != null) {
                if (!blob.getTimeSeriesGroup().equalsIgnoringParameterQualifierLocation(group)) {
                    continue;
                }
                if (!TextUtils.equals(blob.getModuleInstanceId(), moduleInstanceId)) {
                    continue;
                }
                if (group.isEnsemble() && !TextUtils.equals(blob.getEnsembleMembers().getEnsembleId(), ensembleId)) {
                    continue;
                }
                if (externalForecastingStartTime != Long.MIN_VALUE && externalForecastingStartTime != blob.getExternalForecastingStartTime()) {
                    continue;
                }
            }
            result = TimeSeriesBlob.clasz.ensureCapacity(result, count + 1);
            result[count++] = blob;
        }
        return TimeSeriesBlob.clasz.resizeArray(result, count);
    }

    private boolean isOnlyReferencedBySaveCache(TimeSeriesBlob blob) {
        assert !blob.isSaved();
        // A counter of one means the buffer's reference is the only one.
        return blob.getReferenceCounter(lock) == 1;
    }

    private void keepNewBlobsInMemory(TimeSeriesBlob[] blobs) throws Exception {
        for (TimeSeriesBlob blob : blobs) {
            keepNewBlobInMemory(blob, null);
        }
    }

    /**
     * Gives the new blob the next negative row id and an interned period, then indexes, registers
     * and buffers it. The row id must be set first because the index and maps are keyed by it.
     */
    private void keepNewBlobInMemory(TimeSeriesBlob blob, Set<TimeSeriesGroup> newTimeSeriesGroups) throws Exception {
        assert lock.isHeldByCurrentThread();
        assert blob.getRowId() == -1;
        long globalRowId = unsavedRowId.getAndDecrement();
        blob.setRowId(globalRowId);

        blob.setPeriod(addUnflushedPeriodIfAbsent(blob.getPeriod()));
        extendIndex(
                blob.getTimeSeriesGroup(),
                blob.getModuleInstanceId(), blob.getEnsembleMembers(),
                blob.getRowId(), blob.getPeriod(), blob.getExternalForecastingStartTime(), blob.getSystemActivityDescriptor(), blob.getTaskRunDescriptor(),
                newTimeSeriesGroups);
        boolean keep = keepBlobInMemory(blob);
        assert keep;
        addToUnsaved(blob);
    }

    /**
     * Marks the blob unsaved and buffers it again with its current row id, so the next flush
     * writes it.
     */
    void saveAsPermanent(TimeSeriesBlob blob) {
        blob.markUnsaved(lock);
        addToUnsaved(blob);
    }

    /**
     * The buffer takes its own reference. The newest blob replaces any earlier last-blob entry for
     * the series, and the entry size is only charged when there was none; index memory is charged
     * when this is the index's first row.
     */
    private void addToUnsaved(TimeSeriesBlob blob) {
        assert lock.isHeldByCurrentThread();
        blob.incrementReferenceCounter(lock);
        assert !blob.isLoadRequired(TimeSeriesQueries.ALL);
        assert !blob.isSaved();

        unsavedBlobsMemorySize += INT_MAP_ENTRY_MEM_SIZE;
        unsavedBlobs.add(blob);

        LastBlobEntry entry = new LastBlobEntry(blob);
        if (!lastUnsavedBlobs.remove(entry)) {
            unsavedBlobsMemorySize += LastBlobEntry.clasz.getShallowMemorySize();
        }
        lastUnsavedBlobs.add(entry);

        TimeSeriesIndex index = getIndex(blob.getTimeSeriesGroup());
        assert index != null;
        if (index.size() == 1) {
            unsavedBlobsMemorySize += index.getMemUsage();
        }
        unsavedBlobsMemorySize += BLOB_REFERENCE_MEM_SIZE;
        unsavedBlobsMemorySize += blob.getMemorySize();
    }

    /**
     * Releases every load counter held by the given cache.
     */
    void clearCache(TimeSeriesBlobsCache cacheToClear) {
        decrementLoadCounter(cacheToClear);
    }

    /**
     * Loads the bytes of referenced, unmerged blobs for the queries. Load counters go first into a
     * temporary cache, the caller's previous cache is released, missing bytes are loaded, and in
     * finally the counters are moved into the caller's cache and the temporary one released.
     * Returns the storage load result.
     */
    boolean tryLoad(
            TimeSeriesBlob[] blobs,
            TimeSeriesQueries queries,
            TimeSeriesBlobsCache cacheToClear,
            boolean forceLoad) throws Exception {
        assert queries.arePluralGroupsAdded(pluralGroupVersionAfterAcquiringLock);
        assert lock.isHeldByCurrentThread();
        assert blobs.length > 0;
        for (TimeSeriesBlob blob : blobs) {
            if (blob.getReferenceCounter(lock) == 0) {
                throw new IllegalArgumentException(String.format("Invalid reference to blob object:%s", blob));
            }
            if (blob.getMergedBlob(lock) != null) {
                throw new IllegalArgumentException(String.format("blob.getMergedBlob(lock) != null %s", blob));
            }
        }
        TimeSeriesBlobsCache toBeCleared = new TimeSeriesBlobsCache(blobs.length);
        TimeSeriesBlob.incrementLoadCounter(blobs, queries, cachedLoadedBlobs, toBeCleared, lock);
        decrementLoadCounter(cacheToClear);
        TimeSeriesBlob[] toLoad = TimeSeriesBlob.getLoadRequiredBlobs(blobs, queries);
        try {
            return loadFromStorage(toLoad, queries, forceLoad, toBeCleared);
        } finally {
            TimeSeriesBlob.incrementLoadCounter(blobs, queries, cachedLoadedBlobs, cacheToClear, lock);
            decrementLoadCounter(toBeCleared);
        }
    }

    /**
     * Tries cheaper loads first. All queried and unqueried bytes are loaded when they fit;
     * otherwise the load cache is cleared and the check repeated; then only queried bytes; and
     * finally only the prefix that fits loadCacheSize. With 15 MiB cached, 8 MiB missing and a 20
     * MiB limit, the cache is cleared and all 8 MiB load if the temporary cache is small.
     */
    private boolean loadFromStorage(TimeSeriesBlob[] blobs, final TimeSeriesQueries queries, boolean forceLoad, TimeSeriesBlobsCache toBeCleared) throws Exception {
        assert lock.isHeldByCurrentThread();
        if (blobs.length == 0) {
            return true;
        }
        clearDirectDatabaseAndArchiveIntegrationCacheFileWhenFull();
        assert queries.arePluralGroupsAdded(pluralGroupVersionAfterAcquiringLock);
        long missingBytes = TimeSeriesBlob.getAdditionalLoadMemorySizeStillToLoad(blobs, TimeSeriesQueries.ALL, loadCacheSize);
        if (Math.max(toBeCleared.getMemorySize(), cachedLoadedBlobs.getMemorySize()) + missingBytes < loadCacheSize) {
            return storage.loadBytes(blobs, TimeSeriesQueries.ALL, forceLoad, lock);
        }

        decrementLoadCounter(cachedLoadedBlobs);
        if (toBeCleared.getMemorySize() + missingBytes < loadCacheSize) {
            return storage.loadBytes(blobs, TimeSeriesQueries.ALL, forceLoad, lock);
        }

        missingBytes = TimeSeriesBlob.getAdditionalLoadMemorySizeStillToLoad(blobs, queries, loadCacheSize);
        if (toBeCleared.getMemorySize() + missingBytes < loadCacheSize) {
            return storage.loadBytes(blobs, queries, forceLoad, lock);
        }
        return storage.loadBytes(TimeSeriesBlob.getLoadableTillByteCount(blobs, queries, loadCacheSize), queries, forceLoad, lock);
    }

    /**
     * A null cache is ignored; the cache is emptied after its entries are released.
     */
    private void decrementLoadCounter(TimeSeriesBlobsCache cache) {
        assert lock.isHeldByCurrentThread();
        if (cache == null) {
            return;
        }
        for (int i = 0, n = cache.size(); i < n; i++) {
            decrementLoadCounter(cache.getBlob(i), cache.getSubBlobIndex(i));
        }
        cache.clear();
    }

    /**
     * Releases load-cache entries of deleted blobs and compacts the cache.
     */
    private void decrementLoadCounterDeleted(TimeSeriesBlobsCache cachedLoadedBlobs) {
        assert lock.isHeldByCurrentThread();
        if (cachedLoadedBlobs == null) {
            return;
        }
        for (int i = 0, n = cachedLoadedBlobs.size(); i < n; i++) {
            TimeSeriesBlob blob = cachedLoadedBlobs.getBlob(i);
            if (!blob.isDeleted()) {
                continue;
            }
            cachedLoadedBlobs.remove(i, lock);
            decrementLoadCounter(blob, cachedLoadedBlobs.getSubBlobIndex(i));
        }
        cachedLoadedBlobs.compact();
    }

    /**
     * Measures the loaded memory before and after the release and reports any difference to
     * storage's soft cache. A blob whose reference counter reaches zero leaves memory.
     */
    private void decrementLoadCounter(TimeSeriesBlob blob, int subBlobIndex) {
        long memSize = blob.getLoadedSubBlobsMemorySize() + blob.getLoadedHeaderMemorySize();
        if (subBlobIndex == 65535) { // all sub blobs
            blob.decrementLoadCounterAll(lock);
            blob.decrementReferenceCounterAll(lock);

        } else {
            blob.decrementLoadCounter(subBlobIndex, lock);
            blob.decrementReferenceCounter(lock);
        }
        memSize -= blob.getLoadedSubBlobsMemorySize();
        memSize -= blob.getLoadedHeaderMemorySize();
        if (memSize != 0) {
            storage.addSoftCacheMemorySize(blob.getCacheClearCount(), memSize);
        }
        if (blob.getReferenceCounter(lock) == 0) removeBlobFromMemory(blob);
    }

    TimeSeriesBlobsStorage getStorage() {
        return storage;
    }

    long getLoadCacheSize() {
        return loadCacheSize;
    }

    /**
     * Read by tryLoad and cacheSavedBlobs on their next call.
     */
    void setLoadCacheSize(long loadCacheSize) {
        this.loadCacheSize = loadCacheSize;
    }

    long getReferenceCacheSize() {
        return referenceCacheSize;
    }

    /**
     * Read by incrementReferenceCounter on its next call.
     */
    void setReferenceCacheSize(long referenceCacheSize) {
        this.referenceCacheSize = referenceCacheSize;
    }

    long getUnsavedBlobsMaxMemorySizeBeforeFlush() {
        return unsavedBlobsMaxMemorySizeBeforeFlush;
    }

    /**
     * Read by isFlushRequired and addModifier on their next call.
     */
    void setUnsavedBlobsMaxMemorySizeBeforeFlush(long unsavedBlobsMaxMemorySizeBeforeFlush) {
        this.unsavedBlobsMaxMemorySizeBeforeFlush = unsavedBlobsMaxMemorySizeBeforeFlush;
    }

    /**
     * Adds unsaved blobs to the stored count, or sums index sizes when storage returns -1, then
     * subtracts unsaved region config blobs and the stored SSD blobs of the recorded region config
     * activities.
     */
    int size() throws Exception {
        int result = storage.countBlobs();
        if (result == -1) {
            result = indices.sumIntSkipNull(TimeSeriesIndex::size);
        } else {
            result += unsavedBlobs.size(); // add unsaved they are not written to disk yet
        }
        result -= getUnsavedRegionConfigBlobsCount(); //correct for region config unsaved blobs
        if (regionConfigRatingCurveDescriptor != null) {
            result -= storage.countSsdBlobs(regionConfigRatingCurveDescriptor);
        }
        if (regionConfigLookupTableDescriptor != null) {
            result -= storage.countSsdBlobs(regionConfigLookupTableDescriptor);
        }
        if (regionConfigHistoricalEventDescriptor != null) {
            result -= storage.countSsdBlobs(regionConfigHistoricalEventDescriptor);
        }
        return result;
    }

    int getIndexedBlobCount() {
        return indices.sumIntSkipNull(TimeSeriesIndex::size);
    }

    /**
     * Expensive, only for diagnostic purpose
     */
    int getIndexedTimeSeriesCount() {
        TimeSeriesKeys timeSeriesKeys = new TimeSeriesKeys();
        // Capacity hint of one key per singular group.
        timeSeriesKeys.ensureCapacity(timeSeriesGroups.singularCount());
        indices.forEachNonNull(index -> index.findTimeSeriesKeys(moduleInstanceIds, timeSeriesKeys));
        return timeSeriesKeys.size();
    }

    private int getUnsavedRegionConfigBlobsCount() {
        int result = 0;
        for (TimeSeriesBlob blob : unsavedBlobs) {
            if (!blob.isRegionConfigBlob()) {
                continue;
            }
            result++;
        }
        return result;
    }

    int getTimeSeriesArrayCount() {
        return indices.sumIntSkipNull(TimeSeriesIndex::getTimeSeriesArrayCount);
    }

    int getTimeSeriesIndexCount() {
        return indices.countNonNull();
    }

    /**
     * Zero when the group has no index.
     */
    int count(TimeSeriesGroup timeSeriesGroup) {
        TimeSeriesIndex timeSeriesIndex = getIndex(timeSeriesGroup);
        if (timeSeriesIndex == null) {
            return 0;
        }
        return timeSeriesIndex.size();
    }

    /**
     * Load and reference caches are released first because blobs leaving memory may enter the
     * cache, which is then cleared as well.
     */
    void clearCaches() {
        clearLoadCache();
        clearReferenceCache();
        cache.clear();
        storage.clearMemoryCache();
    }

    void clearDirectDatabaseAndArchiveIntegrationCacheFile() throws Exception {
        storage.clearDirectDatabaseAndArchiveIntegrationCacheFile();
    }

    void clearArchiveIntegrationGrids() {
        storage.clearArchiveIntegrationGrids(getAllGridRowIds());
    }

    /**
     * Scans only slots up to the highest group index.
     */
    private void updateMaxReferencedBlobsPerGroup() {
        int max = 0;
        for (int i = 0, n = Math.min(sortedReferencedBlobs.length(), timeSeriesGroups.getMaxIndex() + 1); i < n; i++) {
            ConcurrentSkipListMap<TimeSeriesBlob, Boolean> blobs = sortedReferencedBlobs.get(i);
            if (blobs == null) continue;
            max = Math.max(max, blobs.size());
        }
        maxReferencedBlobsPerGroup = max;
    }

    /**
     * Removes stored temporary rows of the descriptor plus its unsaved temporary blobs from
     * memory.
     */
    void deleteTemporaryTimeSeries(SystemActivityDescriptor descriptor) {
        assert lock.isHeldByCurrentThread();
        long[] toDeleteRowIds = storage.deleteTemporaryTimeSeries(descriptor);
        RowIdSet rowIds = new RowIdSet(toDeleteRowIds);
        for (TimeSeriesBlob blob : unsavedBlobs) {
            if (!blob.isTemporary()) {
                continue;
            }
            if (blob.getSystemActivityDescriptor() != descriptor) {
                continue;
            }
            rowIds.add(blob.getRowId());
        }
        remove(rowIds);
    }

    void deleteTemporary(TimeSeriesBlob[] timeSeriesBlobs) {
        assert lock.isHeldByCurrentThread();
        RowIdSet rowIds = new RowIdSet(timeSeriesBlobs.length);
        for (TimeSeriesBlob blob : timeSeriesBlobs) {
            rowIds.add(blob.getRowId());
        }
        remove(rowIds);
    }

    /**
     * Same as above for every temporary blob, stored or unsaved.
     */
    void deleteTemporary() {
        assert lock.isHeldByCurrentThread();
        long[] toDeleteRowIds = storage.deleteTemporary();
        RowIdSet rowIds = new RowIdSet(toDeleteRowIds);
        for (TimeSeriesBlob blob : unsavedBlobs) {
            if (!blob.isTemporary()) {
                continue;
            }
            rowIds.add(blob.getRowId());
        }
        remove(rowIds);
    }

    /**
     * Storage deletion only applies to partitioned runs; index entries of temporary groups are
     * removed for the run's module instances, where ids never interned are skipped.
     */
    void deleteMultiPartitionTemporary(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptors moduleInstanceDescriptors, RegionModuleInstanceDescriptors regionModuleInstanceDescriptors) throws Exception {
        if (savingTemporaryBlobs) {
            return;
        }
        RowIdSet rowIds = new RowIdSet();
        if (taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun()) {
            storage.deleteMultiPartitionTemporary(taskRunDescriptor, moduleInstanceDescriptors, regionModuleInstanceDescriptors, rowIds);
        }
        IntSet moduleInstanceIndices = new IntSet();
        moduleInstanceDescriptors.forEach(descr -> {
            int index = moduleInstanceIds.indexOf(descr.getPersistentId());
            if (index == -1) {
                return;
            }
            moduleInstanceIndices.add(index);
        });
        indices.forEachNonNull(index -> {
            if (!index.getTimeSeriesGroup().getTimeSeriesType().isTemporary()) {
                return;
            }
            index.removeTemporary(taskRunDescriptor.getSystemActivityDescriptor(), moduleInstanceIndices);
        });
        remove(rowIds);
    }

    /**
     * Requires an empty unsaved buffer and clears the caches before dropping every temporary
     * index.
     */
    void removeAllTemporaryIndices() {
        if (savingTemporaryBlobs) {
            return;
        }
        if (!unsavedBlobs.isEmpty()) {
            throw new IllegalStateException();
        }
        clearCaches();
        indices.forEachNonNull(index -> {
            TimeSeriesGroup timeSeriesGroup = index.getTimeSeriesGroup();
            if (!timeSeriesGroup.getTimeSeriesType().isTemporary()) {
                return;
            }
            indices.set(timeSeriesGroup.getIndex(), null);
        });
    }

    /**
     * Storage deletion only happens when at least one row matched.
     */
    TimeSeriesGroup[] delete(ModifierDescriptor[] modifierDescriptors) throws Exception {
        assert lock.isHeldByCurrentThread();
        RowIdSet rowIds = new RowIdSet(10);
        for (TimeSeriesBlob blob : unsavedBlobs) {
            if (!ObjectArrayUtils.containsReference(modifierDescriptors, blob.getModifierDescriptor())) {
                continue;
            }
            rowIds.add(blob.getRowId());
        }
        for (ModifierDescriptor descriptor : modifierDescriptors) {
            storage.findModifierRowIds(descriptor, rowIds);
        }
        if (!rowIds.isEmpty()) {
            storage.delete(modifierDescriptors);
        }
        return remove(rowIds);
    }

    void scanFull(RowIdList rowIds, TimeSeriesBlobsStorage.RowScanCallBack rowScanCallBack, boolean verifyCrc) throws Exception {
        storage.scanFull(moduleRunDescriptors, modifierDescriptors, rowIds, rowScanCallBack, verifyCrc, lock);
    }

    /**
     * Row ids are resolved under `lock`, but the scan runs after releasing it with a private lock,
     * so other threads can use the store meanwhile.
     */
    void scanFull(TimeSeriesQueries queries, TimeSeriesBlobsStorage.RowScanCallBack rowScanCallBack, boolean verifyCrc, AutoLock otherLock) throws Exception {
        try (AutoLock global = otherLock.lockInterruptibly()) {
            RowIdList rowIds;
            try (AutoLock locked = lock()) {
                addPluralsInsideLock(queries);
                rowIds = getRowIds(queries);
            } catch (Exception e) {
                throw DataStoreException.convert(e);
            }
            try (AutoLock multiThreaded = new AutoLock().lock()) {
                storage.scanFull(moduleRunDescriptors, modifierDescriptors, rowIds, rowScanCallBack, verifyCrc, multiThreaded);
            }
        }
    }

    /**
     * Takes `lock` itself, without storage, to drop the deleted rows from memory.
     */
    TimeSeriesGroup[] deleteDetectedCorruptBlobs() throws Exception {
        RowIdSet removed = storage.deleteDetectedCorruptBlobs();
        if (removed == null) {
            return TimeSeriesGroup.clasz.emptyArray();
        }
        try (AutoLock locked = lockWithoutStorage()) {
            return remove(removed);
        }
    }

    /**
     * Returns the approved task run with the latest approval time; with > the first blob wins
     * ties, and null when no approved run is referenced.
     */
    TaskRunDescriptor getLatestApprovedTaskRunDescriptor(TimeSeriesQueries queries) throws Exception {
        assert queries.arePluralGroupsAdded(pluralGroupVersionAfterAcquiringLock);
        RowIdList rowIds = getRowIds(queries);
        TimeSeriesBlob[] blobs = incrementReferenceCounter(rowIds);
        TaskRunDescriptor result = null;
        try {
            long maxApprovedTime = Long.MIN_VALUE;
            for (TimeSeriesBlob blob : blobs) {
                TaskRunDescriptor taskRunDescriptor = blob.getTaskRunDescriptor();
                if (taskRunDescriptor.isNone()) {
                    continue;
                }
                if (!taskRunDescriptor.getStatus().isApproved()) {
                    continue;
                }
                if (taskRunDescriptor.getApprovedTime() > maxApprovedTime) {
                    result = taskRunDescriptor;
                    maxApprovedTime = result.getApprovedTime();
                }
            }
        } finally {
            decrementReferenceCounter(blobs);
        }
        return result;
    }

    /**
     * Extends the period in two passes; the second starts from the first result with the final
     * flag set to true.
     */
    Period extendIrregularTimeStepPeriod(
            Period period,
            boolean enableBackwardExtension, boolean enableForwardExtension,
            TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, EnsembleMember ensembleMember, long referenceTime,
            SystemActivityDescriptor systemActivityDescriptor, ModuleRunChain moduleInput) {
        TimeSeriesIndex[] indices = findNeededIndices(
                timeSeriesGroup,
                ensembleMember == EnsembleMember.MAIN ? null : ensembleMember.getEnsembleId());
        Period initialExtended = TimeSeriesIndex.extendIrregularTimeStepPeriod(indices, 0, indices.length, moduleInstanceIds, moduleInstanceId, ensembleMember, period, enableBackwardExtension, enableForwardExtension, referenceTime, systemActivityDescriptor, moduleInput, false);
        return TimeSeriesIndex.extendIrregularTimeStepPeriod(indices, 0, indices.length, moduleInstanceIds, moduleInstanceId, ensembleMember, initialExtended, enableBackwardExtension, enableForwardExtension, referenceTime, systemActivityDescriptor, moduleInput, true);
    }

    /**
     * Maximum over all needed indices; Long.MIN_VALUE when none has a time before the filter.
     */
    long getLastTimeBefore(long filterTime, TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, EnsembleMember ensembleMember, SystemActivityDescriptor systemActivityDescriptor, TaskRunDescriptor excludeTaskRunDescriptor, long referenceTime, ModuleRunChain moduleInput) {
        AtomicLong max = new AtomicLong(Long.MIN_VALUE);
        findNeededIndices(timeSeriesGroup, ensembleMember, index -> {
            long lastTime = index.getLastTimeBefore(filterTime, moduleInstanceIds, moduleInstanceId, ensembleMember, systemActivityDescriptor, moduleInput, excludeTaskRunDescriptor, referenceTime);
            if (lastTime > max.get()) {
                max.set(lastTime);
            }
        });
        return max.get();
    }

    long getDefaultExpiryTimeSpanMillis() {
        return defaultExpiryTimeSpanMillis;
    }

    /**
     * Index memory plus the interned id list, shared arrays and storage index usage.
     */
    long getIndexMemUsage() {
        return indices.getShallowMemorySize() +
                indices.sumLongSkipNull(TimeSeriesIndex::getMemUsage) +
                moduleInstanceIds.getShallowMemorySize() +
                constantModuleInstanceIndexArrays.getMemorySize() +
                storage.getIndexMemoryUsage();
    }

    int getIndexedPeriodsCount() {
        return storage.getPeriodsCount();
    }

    long getIndexedPeriodsMemoryUsage() {
        return storage.getPeriodsMemUsage();
    }

    /**
     * Sorted maps with their entries and blob sizes, the LongMap, the load cache and the
     * reference-cache list.
     */
    long getCacheMemUsage() {
        return sortedReferencedBlobs.getShallowMemorySize() + referencedBlobs.getShallowMemUsage() +
                sortedReferencedBlobs.sumLongSkipNull(timeSeriesBlobs -> {
                    long result = BASIC_TREE_MAP_MEM_SIZE + timeSeriesBlobs.size() * TREE_SET_ENTRY_MEM_SIZE;
                    for (TimeSeriesBlob blob : timeSeriesBlobs.keySet()) {
                        result += blob.getMemorySize();
                    }
                    return result;
                }) +
                cachedLoadedBlobs.getShallowMemorySize() + //
                ARRAY_LIST_ENTRY_MEM_SIZE * cachedReferencedBlobs.size();
    }

    Period getSupportedTimeStampPeriod() {
        return storage.getSupportedTimeStampPeriod();
    }

    boolean isSegmentedBlobAndGzSupported() {
        return storage.isSegmentedBlobAndGzSupported();
    }

    void setSegmentedBlobAndGzSupportedForUnitTest(boolean value) throws Exception {
        storage.setSegmentedBlobAndGzSupportedForUnitTest(value);
    }

    boolean isSavingTemporaryBlobs() {
        return savingTemporaryBlobs;
    }

    void setSavingTemporaryBlobs(boolean savingTemporaryBlobs) {
        this.savingTemporaryBlobs = savingTemporaryBlobs;
    }

    void analyzeBlobCorruption(TimeSeriesBlob blob, TimeSeriesGroup timeSeriesGroup, EnsembleMember ensembleMember, byte[] actualCrc, Exception exception) {
        storage.analyzeBlobCorruption(blob, timeSeriesGroup, ensembleMember, actualCrc, exception, lock);
    }

    TimeSeriesGroup[] delete(TimeSeriesBlob[] blobs) throws Exception {
        storage.delete(blobs);
        long[] rowIds = TimeSeriesBlob.getRowIds(blobs);
        return remove(new RowIdSet(rowIds));
    }

    void moveGridTimeSeriesBlobsToGridBinFile(File exportDir) throws Exception {
        storage.moveGridTimeSeriesBlobsToGridBinFile(exportDir);
    }

    int repairGridSynchLevels() throws Exception {
        int result = storage.repairGridSynchLevels();
        clearCaches();
        storage.clearDirectDatabaseAndArchiveIntegrationCacheFile();
        return result;
    }

    /**
     * Only the outermost call starts the timer and captures the byte baseline.
     */
    void markDatabaseReading() {
        if (databaseReadCounter.incrementAndGet() != 1) {
            return;
        }
        databaseReadElapsedTime = ElapsedTime.start();
        totalBlobSizeToReadFromDatabase.set(0);
        databaseReadBytesAtStartRead.set(storage.getTotalDatabaseReadBytes());
    }

    /**
     * Resets the storage rate only when the outermost read finishes.
     */
    void markDatabaseReadingFinished() {
        if (databaseReadCounter.decrementAndGet() != 0) {
            return;
        }
        storage.resetAverageBytesPerSecond();
    }

    ElapsedTime getDatabaseReadElapsedTime() {
        if (databaseReadCounter.get() == 0) {
            return null;
        }
        return databaseReadElapsedTime;
    }

    long getTotalDatabaseReadBytes() {
        return storage.getTotalDatabaseReadBytes();
    }

    /**
     * @return 1 if task is complete
     */
    double getDatabaseReadProgress() {
        // Scan progress until the first refresh and while the scan is incomplete. Otherwise bytes
        // read since the start divided by the bytes to read, capped just below 1: with 200 MB to
        // read and 50 MB read it returns 0.25.
        float scannedProgress = storage.getScanProgress();
        if (!refreshed) {
            return scannedProgress;
        }
        if (databaseReadCounter.get() == 0) {
            return 1;
        }
        if (scannedProgress != 1) {
            return scannedProgress;
        }
        long totalSizeToReadFromDatabase = totalBlobSizeToReadFromDatabase.get();
        if (totalSizeToReadFromDatabase == 0) {
            return 1;
        }
        long bytesRead = databaseReadBytesAtStartRead.get();
        long currentlyReadBytes = storage.getTotalDatabaseReadBytes() - bytesRead;
        assert currentlyReadBytes >= 0;
        if (currentlyReadBytes >= totalSizeToReadFromDatabase) {
            return 0.999; // 99.9
        }
        return (double) currentlyReadBytes / totalSizeToReadFromDatabase;
    }

    /**
     * Overlays unsaved blobs on the stored earliest creation times, keeping the smaller: with a
     * stored 100, a blob of 150 is put and then 100 restored, while a blob of 80 stays.
     */
    Map<SystemActivityDescriptor, Long> getEarliestCreationTimeOfExternalHistoricalGroupedBySystemActivity() throws Exception {
        Map<SystemActivityDescriptor, Long> result = storage.getEarliestCreationTimeOfExternalHistoricalGroupedBySystemActivity(systemActivityDescriptors);
        for (TimeSeriesBlob blob : unsavedBlobs) {
            Long creationTime = result.put(blob.getSystemActivityDescriptor(), blob.getCreationTime());
            if (creationTime == null) {
                continue;
            }
            if (creationTime <= blob.getCreationTime()) {
                CollectionUtils.replace(result, blob.getSystemActivityDescriptor(), creationTime);
            }
        }
        return result;
    }

    @Override
    public long getMemorySize() {
        return clasz.getShallowMemorySize() + getCacheMemUsage() + getIndexMemUsage();
    }

    void startProfiling() {
        storage.startProfiling();
    }

    void stopProfiling() {
        storage.stopProfiling();
    }

    long getLoadedCacheFileBytes() {
        return storage.getLoadedCacheFileBytes();
    }

    long getLoadedCacheFileNanos() {
        return storage.getLoadedCacheFileNanos();
    }

    long getReloadedBytes() {
        return storage.getReloadedBytes();
    }

    /**
     * Logs every registered blob as loaded or only referenced.
     */
    void logReferences() {
        assert lock.isHeldByCurrentThread();
        for (LongMap.Entry<TimeSeriesBlob> entry : referencedBlobs.entrySet()) {
            TimeSeriesBlob blob = entry.getValue();
            String type = blob.getLoadCounter(lock) == 0 ? "Referenced" : "Loaded";
            log.info("%s blob %s", type, blob);
        }
    }

    boolean isReferenced(TimeSeriesBlob blob) {
        return blob.getReferenceCounter(lock) > 0;
    }

    boolean isMerged(TimeSeriesBlob blob) {
        return blob.getMergedBlob(lock) != null;
    }

    /**
     * Reports sample keys of indices whose location id sequence contains the location.
     */
    void findSampleTimeSeriesKeys(final Location location, final Period filterPeriod,
                                  final TimeSeriesKeys keys) {
        indices.forEachNonNull(index -> {
            TimeSeriesGroup timeSeriesGroup = index.getTimeSeriesGroup();
            if (timeSeriesGroup == TimeSeriesGroup.REMOVED) {
                return;
            }
            if (timeSeriesGroup.getValueType() != TimeSeriesValueType.SAMPLE) {
                return;
            }
            if (!IdsCompressUtils.containsId(timeSeriesGroup.getLocationIdSequence(), location.getPersistentId())) {
                return;
            }
            index.findTimeSeriesKeys(location, filterPeriod, moduleInstanceIds, keys);
        });
    }

    public int getDirectDatabaseAndArchiveIntegrationCacheFileClearCount() {
        return storage.getDirectDatabaseAndArchiveIntegrationCacheFileClearCount();
    }

    void close() throws Exception {
        storage.close();
    }

    public int newBlobId(SystemActivityDescriptor systemActivityDescriptor) throws Exception {
        return storage.newBlobId(systemActivityDescriptor);
    }

    long newCreationTime() throws Exception {
        return storage.getCurrentTime();
    }

    /**
     * Uses the version recorded at lock time, which is what the arePluralGroupsAdded assertions
     * check.
     */
    void addPluralsInsideLock(TimeSeriesQueries queries) {
        assert lock.isHeldByCurrentThread();
        queries.addPlurals(pluralGroupVersionAfterAcquiringLock, this.getTimeSeriesGroups().getMaxIndex() + 1, lock);
    }

    void findInvisibleExternalForecastRowIds(TaskRunDescriptor task, RowIdSet rowIds) throws Exception {
        storage.findInvisibleExternalForecastRowIds(task, rowIds);
    }

    boolean isAccessAllowed() {
        return accessAllowed;
    }

    void setAccessAllowed(boolean accessAllowed) {
        this.accessAllowed = accessAllowed;
    }

    /**
     * Identifies a series by group, module instance, ensemble, forecast time and system activity,
     * so lastUnsavedBlobs keeps one blob per series.
     */
    private static final class LastBlobEntry extends Entry<LastBlobEntry> {

        public static final Clasz<LastBlobEntry> clasz = Clasz.get(LastBlobEntry.class);
        private final TimeSeriesBlob blob;

        private LastBlobEntry(TimeSeriesBlob blob) {
            super(hash(blob.getTimeSeriesGroup(), blob.getModuleInstanceId(), //
                    blob.getEnsembleMembers(), blob.getExternalForecastingStartTime(), //
                    blob.getSystemActivityDescriptor()));
            this.blob = blob;
        }

        /**
         * The module instance, a non-main ensemble and a set forecast time only enter the hash
         * when present; the result is passed through the inherited hash function.
         */
        private static int hash(TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, //
                                Ensemble ensembleMembers, long externalForecastingStartTime, //
                                SystemActivityDescriptor systemActivityDescriptor) {
            int result = timeSeriesGroup.hashCode();

            if (moduleInstanceId != null) {
                result = 31 * result + moduleInstanceId.hashCode();
            }
            if (ensembleMembers != Ensemble.ONLY_MAIN) {
                result = 31 * result + ensembleMembers.hashCode();
            }
            if (externalForecastingStartTime != Long.MIN_VALUE) {
                result = 31 * result + Long.hashCode(externalForecastingStartTime);
            }

            result = 31 * result + systemActivityDescriptor.hashCode();
            return hash(result);
        }

        @Override
        public boolean fastEquals(LastBlobEntry other) {
            if (other == null) {
                return false;
            }
            return blob.timeSeriesEquals(other.blob);
        }

    }
}
