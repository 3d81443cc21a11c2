/*
 * Keeps the in-memory bookkeeping for time series blobs: unsaved blobs, cached and referenced
 * blobs keyed by row id, and one TimeSeriesIndex per group slot in a sparse array. refresh drives
 * a storage scan whose callback extends these indices and collects the changed groups, system
 * activities and task runs. Query methods then walk the indices to turn TimeSeriesQueries into row
 * id lists, and some of them resolve those rows to blobs through reference counting.
 * removeOrRetain prunes blobs and indices by a row id set and bumps memoryIndexVersion, which
 * invalidates the single-entry memo used by findNeededIndices. Most methods assert that lock is
 * held by the current thread, and query methods also assert that the queries' plural groups were
 * added for the version recorded after taking the lock.
 */
package nl.ixvodex.fews.system.data.runs;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.Nullable;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.LongMap;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SparseArray;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Consumer;

final class TimeSeriesBlobsImpl implements MemorySizeProvider {
    /**
     * Insertion ordered; removeOrRetain copies it to an array first, so blobs can be cancelled
     * without iterating the live set.
     */
    private final Set<TimeSeriesBlob> unsavedBlobs = new LinkedHashSet<TimeSeriesBlob>();
    private final LongKeyCache<TimeSeriesBlob> cache;
    private final TimeSeriesBlobsCache cachedLoadedBlobs = new TimeSeriesBlobsCache(10000);
    private final LongMap<TimeSeriesBlob> referencedBlobs = new LongMap<TimeSeriesBlob>();
    /**
     * Sparse array of per-group indices in which a null slot means the group has no index; the
     * scan callback's clearAll and the trimming and pruning passes set slots to null.
     */
    private final SparseArray<TimeSeriesIndex> indices = TimeSeriesIndex.clasz.newSparseArray(0);
    private final ModuleInstanceIds moduleInstanceIds = new ModuleInstanceIds(100);

    private final TimeSeriesBlobsStorage storage;
    private final TimeSeriesGroups timeSeriesGroups;
    private final TaskRunDescriptors taskRunDescriptors;
    private final ModifierDescriptors modifierDescriptors;
    private final ExternalTables externalTables;

    /**
     * Becomes true after the first continueScan finishes. Until then the scan callback only builds
     * indices and reports nothing to the event or descriptor sets.
     */
    private boolean refreshed = false;
    /**
     * Only read by the asserts that check queries.arePluralGroupsAdded before any index lookup.
     */
    private long pluralGroupVersionAfterAcquiringLock = -1;
    /**
     * Incremented on every removeOrRetainFromIndices call; findNeededIndices compares it with
     * lastNeededMemoryIndexVersion to decide whether its memo is stale.
     */
    private long memoryIndexVersion = 0;
    /**
     * While non-null, every row id reported by the scan callback's found is added to it.
     */
    @Nullable private RowIdSet addedBlobsAfterCompactStarted = null;

    /**
     * With retain false, drops every blob whose row id is in set; with retain true, drops every
     * blob whose row id is not in set. Unsaved blobs are cancelled, referenced blobs are only
     * marked deleted, and cached blobs are removed. Example with set {5, 7} and retain false: row
     * 5 gives contains true, which differs from retain, so it is dropped; row 6 gives false, equal
     * to retain, so it is kept.
     */
    private TimeSeriesGroup[] removeOrRetain(final RowIdSet set, final boolean retain) {
        assert lock.isHeldByCurrentThread();
        // Removing from an empty set changes nothing, so this returns early before getMin and
        // getMax are read.
        if (!retain && set.isEmpty()) {
	    return TimeSeriesGroup.clasz.emptyArray();
	}

        final long min = set.getMin();
        final long max = set.getMax();

        // Walks the copy from the newest insertion back to the oldest.
        final TimeSeriesBlob[] unsaved = TimeSeriesBlob.clasz.newArrayFrom(unsavedBlobs);
        for (int i = unsaved.length - 1; i >= 0; i--) {
            final TimeSeriesBlob blob = unsaved[i];
            if (contains(set, min, max, blob.getRowId()) != retain) {
                cancelUnsavedTimeSeriesBlob(blob);
            }
        }
        for (final TimeSeriesBlob info : referencedBlobs.values()) {
            if (contains(set, min, max, info.getRowId()) == retain) {
                continue;
            }
            // Referenced blobs stay in the map; they are marked deleted while holding lock rather
            // than removed.
            info.markDeleted(lock);
        }
        for (final Iterator<TimeSeriesBlob> blobIterator = cache.iterator(); blobIterator.hasNext();) {
            if (contains(set, min, max, blobIterator.next().getRowId()) == retain) {
                continue;
            }
            // Removes the entry through the iterator so the cache is not modified behind the loop.
            blobIterator.remove();
        }

        decrementLoadCounterDeleted(cachedLoadedBlobs);
        removeDeletedFromReferenceCache();
        // The result holds each group whose index was affected, as a fresh array.
        return TimeSeriesGroup.clasz.newArrayFrom(removeOrRetainFromIndices(set, min, max, retain));
    }

    /**
     * Lets every non-null index drop or keep its rows and gather the groups it changed. The lambda
     * returns true for an index that was touched and is now empty, and replaceNonNullWhere(null,
     * ...) sets that slot to null.
     */
    private Set<TimeSeriesGroup> removeOrRetainFromIndices(final RowIdSet set,
                                                           final long min,
                                                           final long max,
                                                           final boolean retain) {
        assert lock.isHeldByCurrentThread();
        final Set<TimeSeriesGroup> changedGroups = new HashSet<TimeSeriesGroup>(16);
        indices.replaceNonNullWhere(null, (TimeSeriesIndex index) -> {
            index.removeOrRetain(moduleInstanceIds, set, min, max, retain, changedGroups);
            return index.isTouched() && index.isEmpty();
        });
        // Bumped even when nothing changed, so the next findNeededIndices call always rebuilds its
        // result.
        memoryIndexVersion++;
        return changedGroups;
    }

    /**
     * Decides membership cheaply: anything outside [min, max] is rejected without a lookup. When
     * min equals max the set holds a single id, so any n that passed the range checks equals it.
     * Example with set {42}: n = 42 returns true with no set.contains call, and n = 41 fails the
     * first check.
     */
    private static boolean contains(final RowIdSet set, final long min, final long max, final long n) {
        // Check boundaries separately
        if (n < min) {
            return false;
        }
        if (n > max) {
            return false;
        }
        if (min == max) {
            return true;
        }
        return set.contains(n);
    }

    /**
     * During rolling barrel, don't use Blob open file handles of the input database
     */
    void setRollingBarrelRunning(final boolean rollingBarrelRunning) {
        assert lock.isHeldByCurrentThread();
        if (rollingBarrelRunning) {
            referencedBlobs.values().forEach(TimeSeriesBlob::resetBlobHandle);
            cache.forEach(TimeSeriesBlob::resetBlobHandle);
        }
        storage.setRollingBarrelRunning(rollingBarrelRunning);
    }

    /**
     * Trims every index and sets each empty one to null, whether or not it was touched.
     * removeOrRetainFromIndices, by contrast, only drops indices that are touched and empty.
     */
    void trimIndicesToSize() {
        assert lock.isHeldByCurrentThread();
        indices.replaceNonNullWhere(null, (TimeSeriesIndex index) -> {
            index.trimToSize();
            return index.isEmpty();
        });
    }

    /**
     * Continues the storage scan. Storage asks exists to skip rows that are already indexed and
     * calls found for each new row. The three descriptor sets and the event are outputs filled by
     * found, but only once refreshed is true.
     */
    void refresh(final TimeSeriesGroupsEvent timeSeriesGroupsEvent,
                 final Set<SystemActivityDescriptor> blobSystemActivityDescriptors,
                 final Set<SystemActivityDescriptor> firstBlobSystemActivityDescriptor,
                 final Set<TaskRunDescriptor> firstSimulatedBlobTaskRunDescriptors,
                 final long scanLimit,
                 final boolean absoluteScanLimit,
                 final TaskRunDescriptor currentTaskRunDescriptor,
                 final AutoLock databaseLock) throws Exception {

        final TimeSeriesBlobsStorage.ScanCallBack callBack = new TimeSeriesBlobsStorage.ScanCallBack() {
            // A group with no index yet cannot contain the row, so the row is reported as new.
            @Override public boolean exists(final long rowId, final TimeSeriesGroup timeSeriesGroup) {
                assert lock.isHeldByCurrentThread();
                final TimeSeriesIndex index = getIndex(timeSeriesGroup);
                if (index == null) {
	            return false;
	        }
                return index.contains(rowId);
            }

            @Override public void found(
                    final long rowId,
                    final TimeSeriesGroup timeSeriesGroup,
                    @Nullable final String ensembleId,
                    final Ensemble ensemble,
                    final Period period,
                    final long entryTime,
                    final SystemActivityDescriptor systemActivityDescriptor,
                    final TaskRunDescriptor taskRunDescriptor) {

                assert lock.isHeldByCurrentThread();

                final TimeSeriesType timeSeriesType = timeSeriesGroup.getTimeSeriesType();
                // Because of &&, a mark call runs only for a matching series type. Its boolean
                // result decides whether the task run is added to
                // firstSimulatedBlobTaskRunDescriptors further down.
                final boolean firstSimulatedHistorical = timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL
                        && taskRunDescriptor.markSimulatedHistoricalTimeSeriesAvailable();
                final boolean firstSimulatedForecasting = timeSeriesType == TimeSeriesType.SIMULATED_FORECASTING
                        && taskRunDescriptor.markSimulatedForecastTimeSeriesAvailable();

                // The NONE task run gets no period, count or availability bookkeeping.
                if (!taskRunDescriptor.isNone()) {
                    taskRunDescriptor.addTimeSeriesOutputPeriod(period);
                    taskRunDescriptor.incrementTimeSeriesBlobCount();
                    taskRunDescriptor.markLocallyPersistentAvailable(timeSeriesGroup);
                }

                if (timeSeriesType == TimeSeriesType.EXTERNAL_HISTORICAL && timeSeriesGroup.isScalarOrSample()) {
                    systemActivityDescriptor.markExternalHistoricalScalarOrSampleTimeSeriesLocallyAvailable();
                }

                // Runs before the refreshed check, so indices are also built during the first
                // scan, when no changes are reported.
                extendIndex(timeSeriesGroup, ensembleId, ensemble, rowId, period, entryTime, systemActivityDescriptor, taskRunDescriptor, timeSeriesGroupsEvent);

                // For modifier groups markTimeSeriesLocallyAvailable is never called, so a
                // modifier blob never counts as a first blob.
                final boolean firstBlob = !timeSeriesGroup.isModifier() && systemActivityDescriptor.markTimeSeriesLocallyAvailable();

                if (addedBlobsAfterCompactStarted != null) {
                    addedBlobsAfterCompactStarted.add(rowId);
                }
                // During the first scan the indices are filled silently; the remaining steps only
                // report changes.
                if (!refreshed) {
	            return;
	        }
                
                timeSeriesGroupsEvent.addChanged(timeSeriesGroup);
                blobSystemActivityDescriptors.add(systemActivityDescriptor);
                if (firstBlob) {
                    firstBlobSystemActivityDescriptor.add(systemActivityDescriptor);
                }
                if (firstSimulatedHistorical || firstSimulatedForecasting) {
                    firstSimulatedBlobTaskRunDescriptors.add(taskRunDescriptor);
                }
            }

            @Override
            public void clearAll() {
                // Sets every index slot to null, so exists answers false for all rows afterwards.
                indices.fill(null);
            }
        };

        storage.continueScan(taskRunDescriptors, modifierDescriptors, currentTaskRunDescriptor, callBack, lock,
                databaseLock, scanLimit, absoluteScanLimit);
        // Set only after continueScan returns, so the found calls made during the first scan skip
        // the reporting steps.
        refreshed = true;
        if (externalTables.getTimeSeriesKeysTable() != null) {
	    timeSeriesGroupsEvent.addChanged(externalTables.getTimeSeriesKeysTable().refresh());
	}
    }

    /**
     * Accepts either this object's lock held by the caller or the passed lock being locked. For
     * each singular part it checks its own index and then the indices of its plural groups, and
     * returns true on the first index that holds the ensemble member.
     */
    boolean isAnyBlobAvailable(final TimeSeriesGroup timeSeriesGroup,
                               @Nullable final String ensembleId,
                               final EnsembleMember ensembleMember,
                               final AutoLock lock) {
        assert this.lock.isHeldByCurrentThread() || lock.isLocked();
        final int groupCount = timeSeriesGroup.size();
        for (int i = 0; i < groupCount; i++) {
            final TimeSeriesGroup singular = timeSeriesGroup.get(i);
            final TimeSeriesIndex index = getIndex(singular);
            if (index != null && index.contains(moduleInstanceIds, ensembleId, ensembleMember, lock)) {
                return true;
            }

            // Look for plural parts.
            final TimeSeriesGroup[] groups = singular.getGroups();
            // Only the first ng entries of groups are examined.
            final int ng = singular.getPluralGroupsSize();
            for (int g = 0; g < ng; g++) {
                final TimeSeriesGroup group = groups[g];
                final TimeSeriesIndex index2 = getIndex(group);
                if (index2 != null && index2.contains(moduleInstanceIds, ensembleId, ensembleMember, lock)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Appends matching rows to rows. The ALL query set scans every index instead of going group by
     * group.
     */
    private void scanRows(final TimeSeriesQueries queries, final RowIdList rows) {
        assert lock.isHeldByCurrentThread();
        assert queries.arePluralGroupsAdded(pluralGroupVersionAfterAcquiringLock);
        if (queries == TimeSeriesQueries.ALL) {
            scanAllRow(false, rows);
            return;
        }

        final int size = queries.getTimeSeriesGroupCount();
        for (int i = 0; i < size; i++) {
            final TimeSeriesGroup group = queries.getTimeSeriesGroups(i);
            assert group.isResolved();
            // Each group is scanned with its own query bit set from the same position i.
            scanGroup(group, queries.getTimeSeriesGroupQueryBitSet(i), queries, rows);
        }
    }

    /**
     * Merges saved rows for the given activities with rows of unsaved blobs whose descriptor is in
     * the array, then filters the union through the indices with queries.
     */
    private RowIdList getSystemActivityRowIds(SystemActivityDescriptor[] systemActivityDescriptors, final TimeSeriesQueries queries) throws Exception {
        assert lock.isHeldByCurrentThread();
        assert queries.arePluralGroupsAdded(pluralGroupVersionAfterAcquiringLock);
        final RowIdSet rowIdSet = new RowIdSet(100);
        for (final SystemActivityDescriptor systemActivityDescriptor : systemActivityDescriptors) {
            storage.findSystemActivityRowIds(systemActivityDescriptor, rowIdSet);
        }
        for (final TimeSeriesBlob timeSeriesBlob : unsavedBlobs) {
            if (!ObjectArrayUtils.contains(systemActivityDescriptors, timeSeriesBlob.getSystemActivityDescriptor())) {
	        continue;
	    }

            rowIdSet.add(timeSeriesBlob.getRowId());
        }
        return getRowIds(rowIdSet, queries);
    }

    /**
     * Reads storage only, so unsaved blobs are never included. It asserts no lock.
     */
    RowIdSet getSavedSystemActivityRowIds(SystemActivityDescriptor[] systemActivityDescriptors) throws Exception {
        final RowIdSet rowIdSet = new RowIdSet(100);
        for (final SystemActivityDescriptor systemActivityDescriptor : systemActivityDescriptors) {
            storage.findSystemActivityRowIds(systemActivityDescriptor, rowIdSet);
        }
        return rowIdSet;
    }

    /**
     * Each call fills a new set from storage only.
     */
    RowIdSet getLocalModificationPeriodSavedRowIdsForManual(final Period period) throws Exception {
        final RowIdSet rowIdSet = new RowIdSet(100);
        storage.findLocalModificationPeriodRowIdsForManual(period, rowIdSet);
        return rowIdSet;
    }

    RowIdSet getLocalModificationSavedRowIds(final Period period) throws Exception {
        final RowIdSet rowIdSet = new RowIdSet(100);
        storage.findLocalModificationPeriodRowIds(period, rowIdSet);
        return rowIdSet;
    }

    /**
     * Runs scanAllRow on every non-null index with the same flag.
     */
    private void scanAllRow(final boolean isBackFlag, final RowIdList rows) {
        assert lock.isHeldByCurrentThread();
        indices.forEachNonNull(index -> index.scanAllRow(isBackFlag, rows));
    }

    private RowIdSet getAllGridRowIds() {
        assert lock.isHeldByCurrentThread();
        final RowIdSet rowIds = new RowIdSet();
        indices.forEachNonNull(index -> rowIds.addAll(index.getMinRowId(), index.getMaxRowId()));
        return rowIds;
    }

    /**
     * Runs the same lock and plural-group asserts as other queries, then delegates to getRowIds.
     */
    @Deprecated
    RowIdList getRowIdsByPassPrivateAccessForArchive(final RowIdSet rowIdSet, final TimeSeriesQueries queries) {
        assert queries.arePluralGroupsAdded(pluralGroupVersionAfterAcquiringLock);
        assert lock.isHeldByCurrentThread();
        return getRowIds(rowIdSet, queries);
    }

    /**
     * Returns rows that appear both in rowIdSet and in an index matching queries.
     */
    private RowIdList getRowIds(final RowIdSet rowIdSet, final TimeSeriesQueries queries) {
        assert lock.isHeldByCurrentThread();
        assert queries.arePluralGroupsAdded(pluralGroupVersionAfterAcquiringLock);
        final RowIdList rowIdList = new RowIdList(rowIdSet.size());
        // The empty case returns before getMin and getMax are read; the list was sized to 0.
        if (rowIdSet.isEmpty()) {
		return rowIdList;

	}

        final long min = rowIdSet.getMin();
        final long max = rowIdSet.getMax();
        assert max >= min;
        indices.forEachNonNull(index -> index.scan(queries, rowIdSet, min, max, moduleInstanceIds, rowIdList));
        return rowIdList;
    }

    /**
     * Appends rows of the group that match its queries to minimumValues.
     */
    private void scanGroup(
            final TimeSeriesGroup group,
            final long queryBitSet,
            final TimeSeriesQueries queries,
            final RowIdList minimumValues) {
        assert lock.isHeldByCurrentThread();
        assert queries.arePluralGroupsAdded(pluralGroupVersionAfterAcquiringLock);
        assert group != null;
        assert queries != null;
        assert minimumValues != null;


        // Fills the search result held in queries, which index.scan reads from position 0 up to
        // getSearchResultSize.
        queries.findQueries(group, queryBitSet);
        assert queries.getSearchResultSize() > 0;

        final TimeSeriesIndex index = getIndex(group);
        // A group without an index contributes no rows.
        if (index == null) {
	    return;
	}
        index.scan(queries.getSearchResult(), 0, queries.getSearchResultSize(), moduleInstanceIds, minimumValues);
    }

    TimeSeriesGroups getTimeSeriesGroups() {
        return storage.getTimeSeriesGroups();
    }

    Ensembles getEnsembles() {
        return storage.getEnsembles();
    }

    /**
     * Returns the latest such time over non-modifier external forecasting groups that have an
     * index, or Long.MIN_VALUE when no group qualifies. Example: if the indices return 100, 300
     * and 200, the result is 300.
     */
    long getLastNonWhatIfNonModifierNonTemporaryExternalForecastTime(TimeSeriesQueries queries) {
        assert lock.isHeldByCurrentThread();
        assert queries.arePluralGroupsAdded(pluralGroupVersionAfterAcquiringLock);

        long latestEntryTime = Long.MIN_VALUE;
        for (int i = 0; i < queries.getTimeSeriesGroupCount(); i++) {
            final TimeSeriesGroup group = queries.getTimeSeriesGroups(i);
            if (group.isModifier()) {
                // Skip modifiers and loop to next series group
                continue;
            }
            if (group.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING) {
                // Skip non external forecasting time series groups and loop to next series group
                continue;
            }
            final TimeSeriesIndex index = getIndex(group);
            if (index == null) {
                continue;
            }
            queries.findQueries(group, queries.getTimeSeriesGroupQueryBitSet(i));
            final TimeSeriesQuery[] searchResult = queries.getSearchResult();
            for (int j = 0, size = queries.getSearchResultSize(); j < size; j++) {
                final TimeSeriesQuery timeSeriesQuery = searchResult[j];
                final long lastNonWhatIfNonModifierExternalForecastTime =
                        index.getLastNonWhatIfNonModifierExternalForecastTime(
                                moduleInstanceIds,
                                timeSeriesQuery.getModuleInstanceId(),
                                timeSeriesQuery.getEnsembleMember());
                if (lastNonWhatIfNonModifierExternalForecastTime >= latestEntryTime) {
                    latestEntryTime = lastNonWhatIfNonModifierExternalForecastTime;
                }
            }
        }
        return latestEntryTime;
    }

    /**
     * Takes references to the blobs of one activity, joins their periods, and releases the
     * references in finally even when joining throws.
     */
    Period getWrittenPeriod(SystemActivityDescriptor systemActivityDescriptor) throws Exception {
        assert lock.isHeldByCurrentThread();
        final TimeSeriesBlob[] timeSeriesBlobs = incrementReferenceCounter(new SystemActivityDescriptor[] { systemActivityDescriptor }, null, null, new RowIdSet());
        try {
            return TimeSeriesBlob.getJoinedPeriod(timeSeriesBlobs);
        } finally {
            decrementReferenceCounter(timeSeriesBlobs);
        }
    }

    /**
     * Only groups that require a module run and have at least one matching query take part. The
     * loop bound is the singular group count, while groups are read with getTimeSeriesGroups(i).
     * Each needed index adds its last matching rows to ids, which are then resolved to task runs.
     */
    TaskRunDescriptor getLastForecast(final TimeSeriesQueries queries) throws Exception {
        assert lock.isHeldByCurrentThread();
        assert queries.arePluralGroupsAdded(pluralGroupVersionAfterAcquiringLock);

        final RowIdList ids = new RowIdList(1);

        final int size = queries.getSingularTimeSeriesGroupCount();
        for (int i = 0; i < size; i++) {
            final TimeSeriesGroup query = queries.getTimeSeriesGroups(i);
            if (!query.isModuleRunRequired()) {
	        continue;
	    }
            queries.findQueries(query, queries.getTimeSeriesGroupQueryBitSet(i));
            final int searchResultSize = queries.getSearchResultSize();
            if (searchResultSize == 0) {
		continue;
	    }
            final TimeSeriesQuery[] searchResult = queries.getSearchResult();
            findNeededIndices(query, null, (TimeSeriesIndex index) -> {
                index.scanLast(searchResult, 0, searchResultSize, moduleInstanceIds, ids);
            });
        }
        return getLastForecast(ids);
    }

    /**
     * Picks the completed task run with the highest dispatch time, or NONE when there is none.
     * Because of >=, a later blob wins a tie. Example: completed at 100, not completed at 200,
     * completed at 150 gives the run at 150.
     */
    private TaskRunDescriptor getLastForecast(final RowIdList rowIds) throws Exception {
        TimeSeriesBlob[] timeSeriesBlobs = incrementReferenceCounter(rowIds);
        try {
            long latestDispatchTime = Long.MIN_VALUE;
            TaskRunDescriptor latestTaskRunDescriptor = TaskRunDescriptor.NONE;
            for (final TimeSeriesBlob blob : timeSeriesBlobs) {
                TaskRunDescriptor taskRunDescriptor = blob.getTaskRunDescriptor();
                if (!taskRunDescriptor.isNone() && taskRunDescriptor.getStatus().isCompleted() && taskRunDescriptor.getDispatchTime() >= latestDispatchTime) {
                    latestDispatchTime = taskRunDescriptor.getDispatchTime();
                    latestTaskRunDescriptor = taskRunDescriptor;
                }
            }
            return latestTaskRunDescriptor;
        } finally {
            // Releases every reference taken above, on both the normal and the exception path.
            decrementReferenceCounter(timeSeriesBlobs);
        }
    }

    /**
     * Calls consumer for every index that one of the group's singular parts needs.
     */
    private void findNeededIndices(final TimeSeriesGroup timeSeriesGroup,
                                   @Nullable final EnsembleMember ensembleMember,
                                   final Consumer<TimeSeriesIndex,Error> consumer) {
        assert lock.isHeldByCurrentThread();
        assert timeSeriesGroup.isResolved();
        final int size = timeSeriesGroup.size();
        for (int i = 0; i < size; i++) {
	    findIndicesSingular(ensembleMember, consumer, timeSeriesGroup.get(i));
	}
    }

    /**
     * The singular part's own index is always passed on. A plural index is passed on when no
     * member is given or the singular is not an ensemble; otherwise only when it contains
     * ensembleMember.
     */
    private void findIndicesSingular(final @Nullable EnsembleMember ensembleMember,
                                     final Consumer<TimeSeriesIndex,Error> consumer,
                                     final TimeSeriesGroup singular) {
        final TimeSeriesIndex index = getIndex(singular);
        if (index != null) {
	    consumer.accept(index);
	}
        final boolean traceEnsembleMemberCheck = ensembleMember == null || !singular.isEnsemble();

        // Look for plural parts.
        final TimeSeriesGroup[] groups = singular.getGroups();
        final int ng = singular.getPluralGroupsSize();
        for (int g = 0; g < ng; g++) {
            final TimeSeriesGroup group = groups[g];
            final TimeSeriesIndex pluralIndex = getIndex(group);
            if (pluralIndex == null) {
		continue;
		
	    }

            if (traceEnsembleMemberCheck || pluralIndex.contains(ensembleMember)) {
                consumer.accept(pluralIndex);
            }
        }
    }

    /**
     * A single-entry memo of the last findNeededIndices result, keyed by group, ensemble id and
     * memoryIndexVersion.
     */
    @Nullable
    private TimeSeriesGroup lastNeededTimeSeriesGroups = null;
    @Nullable
    private String lastNeededEnsembleId = null;
    private TimeSeriesIndex[] lastNeededIndices = TimeSeriesIndex.clasz.emptyArray();
    private long lastNeededMemoryIndexVersion = -1;

    /**
     * Returns the memoized array itself on a hit, so repeated callers share one array instance.
     * Otherwise it collects the indices of each singular part and stores the result with its key.
     */
    private TimeSeriesIndex[] findNeededIndices(final TimeSeriesGroup timeSeriesGroup,
                                                @Nullable final String ensembleId) {
        if (isLastResultStillValid(timeSeriesGroup, ensembleId)) {
	    return lastNeededIndices;
	}
        assert lock.isHeldByCurrentThread();

        // Create builder to collect indices.
        final ArrayBuilder<TimeSeriesIndex> builder = TimeSeriesIndex.clasz.newArrayBuilder();
        assert timeSeriesGroup.isResolved();
        for (int i = 0, size = timeSeriesGroup.size(); i < size; i++) {
            findNeededIndicesSingular(timeSeriesGroup.get(i), ensembleId, builder);
        }
        final TimeSeriesIndex[] timeSeriesIndices = builder.build();

        lastNeededIndices = timeSeriesIndices;
        lastNeededTimeSeriesGroups = timeSeriesGroup;
        lastNeededEnsembleId = ensembleId;
        lastNeededMemoryIndexVersion = memoryIndexVersion;
        return timeSeriesIndices;
    }

    /**
     * The memo matches on the same group object. It also matches on a different group when both
     * are singular, neither has its own index, and their plural groups are guaranteed equal; for
     * such a group the result is made only of plural indices. A version or ensemble id mismatch
     * always rejects the memo.
     */
    private boolean isLastResultStillValid(final TimeSeriesGroup timeSeriesGroup, @Nullable final String ensembleId) {
        if (lastNeededMemoryIndexVersion != memoryIndexVersion) {
            return false;
        }
        if (!TextUtils.internEquals(lastNeededEnsembleId, ensembleId)) {
            return false;
        }

        if (lastNeededTimeSeriesGroups == timeSeriesGroup) {
            return true;
        }
        if (lastNeededTimeSeriesGroups == null) {
            return false;
        }
        if (!lastNeededTimeSeriesGroups.isSingular()) {
            return false;
        }
        if (!timeSeriesGroup.isSingular()) {
            return false;
        }

        if (getIndex(timeSeriesGroup) != null) {
            return false;
        }
        if (getIndex(lastNeededTimeSeriesGroups) != null) {
            return false;
        }

        return timeSeriesGroup.pluralGroupsGuaranteedEquals(lastNeededTimeSeriesGroups);
    }

    /**
     * Works like findIndicesSingular, but filters plural indices by ensemble id via
     * containsEnsembleId instead of by member.
     */
    private void findNeededIndicesSingular(final TimeSeriesGroup singular, final @Nullable String ensembleId, final ArrayBuilder<TimeSeriesIndex> builder) {
        assert singular.isSingular();
        final TimeSeriesIndex index = getIndex(singular);
        if (index != null) {
            builder.add(index);
        }
        final boolean traceEnsembleCheck = ensembleId == null || !singular.isEnsemble();

        // Look for plural parts.
        final TimeSeriesGroup[] groups = singular.getGroups();
        final int ng = singular.getPluralGroupsSize();
        for (int g = 0; g < ng; g++) {
            final TimeSeriesGroup group = groups[g];
            final TimeSeriesIndex indexPlural = getIndex(group);
            if (indexPlural == null) {
                continue;
            }

            if (traceEnsembleCheck || indexPlural.containsEnsembleId(ensembleId)) {
                builder.add(indexPlural);
            }
        }
    }
}
