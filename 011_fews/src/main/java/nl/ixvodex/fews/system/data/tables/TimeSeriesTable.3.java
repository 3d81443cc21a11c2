/*
 * Caches time-series blob bytes for database rows and builds the index that records which rows
 * exist. Reads are routed by the blob's system activity descriptor to a per-activity cache file
 * (temporary, IFD or SSD) or to one shared file. Whole blobs and individual segments are also kept
 * in memory caches keyed by row id. Scanning turns each result-set row into resolved descriptors,
 * a time series group, an interned period and an external forecast time, then hands them to a
 * callback. Rows can be written to the index with appendRowIndexFile, and the pools they intern
 * into are written out by createPoolIndexFile.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.File;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.IdsCompressUtils;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMemberIdUtils;
import nl.ixvodex.fews.system.data.runs.Ensembles;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSetMetaData;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ConcurrentExtendOnlyHashSet;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SparseIntArray;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.AutoCloseOnFailure;
import nl.ixvodex.util.io.FastDataOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Serves cached blob bytes through TimeSeriesBlobsStorage and maintains the pool index file
 * through IndexFileSupporter.
 */
public class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter {
    private static final Logger log = LogManager.getLogger();

    /**
     * Running total of blob sizes served from cache files by loadCachedBytes; reloadedBytes holds
     * the part of it for which markBytesLoaded returned true.
     */
    private long loadedCacheFileBytes = 0L;
    private long reloadedBytes = 0L;
    /**
     * Period pool shared by readPeriod and the index writers; internPeriod dereferences it, so it
     * has to be assigned before rows are scanned.
     */
    private volatile ConcurrentExtendOnlyHashSet<Period> uniquePeriods = null;

    private final TimeSeriesGroups timeSeriesGroups;
    private final Ensembles ensembles;
    private final ExtendedDataSource dataSource;
    private final long schemaModificationTime;
    private final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter = new TimeSeriesGroup.TimeSeriesGroupFilter();

    private final File dictionaryFile;

    /**
     * Cache files per activity descriptor for temporary blobs, temporary IFD activities and SSD
     * activities; a missing entry makes the lookups return null instead of falling back to the
     * shared file.
     */
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> temporaryTimeSeriesFiles = new ConcurrentHashMap<>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ifdTimeSeriesFiles = new ConcurrentHashMap<>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ssdTimeSeriesFiles = new ConcurrentHashMap<>();
    /**
     * Shared cache file for every blob that none of the three maps covers; cache writes to it only
     * when the local data source is not embedded.
     */
    private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;

    private final LongKeyCache<byte[][]> bytesMemoryCache;
    /**
     * One segment cache per segment letter, indexed by segment - 'a', so segment 'a' uses slot 0
     * and 'c' uses slot 2.
     */
    private final LongKeyCache<byte[][]>[] bytesSegmentsMemoryCache;

    /**
     * Per (row id, segment) locks, so that concurrent requests for the same segment read the file
     * once; entries are removed as soon as a load attempt ends.
     */
    private final ConcurrentHashMap<CompoundKey<Long, Character>, AutoLock> loadSegmentLocks = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<CompoundKey<Long, Character>, Boolean> scheduled = new ConcurrentHashMap<>();

    /**
     * Passed to the compressed output stream so writes of the pool index file do not overlap.
     */
    private final AutoLock indexFileLock = new AutoLock();

    /**
     * Set by scanRow when a row refers to an activity, modifier or task run that cannot be
     * resolved.
     */
    private boolean lastScanForeignKeyMissing = false;

    /**
     * Writes the interned pools and row counters as one compressed record; a reader has to consume
     * the fields in exactly this order.
     */
    private void createPoolIndexFile(ConcurrentExtendOnlyHashSet<Period> uniquePeriods,
                                     UniqueList<String> uniqueStrings, UniqueList<String> uniqueModuleInstanceIds,
                                     UniqueList<Ensemble> uniqueEnsembles, long loadedLastRowId,
                                     SparseIntArray rowPerTimeSeriesGroupIndexCount, int loadedRowCount,
                                     int loadedTimeSeriesRowCount, long minRowId, long maxRowId,
                                     int loadedTimeSeriesGroupIndexCount, long loadedLastImportModificationId) throws Exception {
        // The per-group row counts must add up to the total row count, otherwise the file would
        // describe a different set of rows than it claims.
        if (loadedRowCount != rowPerTimeSeriesGroupIndexCount.sum()) {
            throw new DataStoreException("indexedRowsCount != rowIndexCounts.sum()");
        }
        // Nothing is made permanent until transaction.commit at the end, so an exception part-way
        // through leaves the transaction uncommitted.
        try (Transaction transaction = new Transaction(); FastDataOutputStream outputStream = CacheFileUtils
                .createCompressedOutputStream(indexFileLock, dictionaryFile, transaction, "TimeSeriesTablePoolCache",
                        "7.03", schemaModificationTime)) {
            timeSeriesGroups.write(outputStream, rowPerTimeSeriesGroupIndexCount);
            // Locks the same monitor that appendRowIndexFile holds while interning ensembles, so
            // the list cannot grow while it is being written.
            synchronized ((UniqueList<Ensemble>) ObjectUtils.unsafe(uniqueEnsembles)) {
                Ensembles.write(outputStream, uniqueEnsembles);
            }
            CacheFileUtils.writeUniqueStrings(outputStream, uniqueStrings);
            CacheFileUtils.writeUniqueStrings(outputStream, uniqueModuleInstanceIds);
            writePeriodPool(outputStream, uniquePeriods);

            outputStream.writeLong(minRowId);
            outputStream.writeLong(maxRowId);
            outputStream.writeInt(loadedRowCount);
            outputStream.writeInt(loadedTimeSeriesRowCount);
            outputStream.writeInt(loadedTimeSeriesGroupIndexCount);
            outputStream.writeLong(loadedLastImportModificationId);

            // Pads the counts to one entry per group index, e.g. a highest group index of 9 gives
            // 10 entries, even for groups that have no rows.
            rowPerTimeSeriesGroupIndexCount.ensureLength(timeSeriesGroups.getMaxIndex() + 1);
            CacheFileUtils.writeIntArray(outputStream, rowPerTimeSeriesGroupIndexCount);
            outputStream.writeLong(loadedLastRowId);

            transaction.commit();
        }
    }

    /**
     * Chooses the cache file by checking in a fixed order: a temporary blob, then a temporary IFD
     * activity, then an SSD activity, else the shared file; returns null when no file is
     * registered for the descriptor.
     */
    private InputStream getCacheFileBytes(TimeSeriesBlob timeSeriesBlob) throws Exception {
        if (timeSeriesBlob.isTemporary()) {
            TimeSeriesBlobsRandomAccessFile cacheFile = temporaryTimeSeriesFiles
                    .get(timeSeriesBlob.getSystemActivityDescriptor());
            if (cacheFile == null) return null;
            return loadCachedBytes(cacheFile, timeSeriesBlob);
        } else if (timeSeriesBlob.getSystemActivityDescriptor().getType() == SystemActivityType.IFD &&
                timeSeriesBlob.getSystemActivityDescriptor().isTemporary()) {
            TimeSeriesBlobsRandomAccessFile cacheFile = ifdTimeSeriesFiles
                    .get(timeSeriesBlob.getSystemActivityDescriptor());
            if (cacheFile == null) return null;
            return loadCachedBytes(cacheFile, timeSeriesBlob);
        } else if (timeSeriesBlob.getSystemActivityDescriptor().getType() == SystemActivityType.SSD) {
            // SSD activities are expected to be temporary; only assertions check this.
            assert timeSeriesBlob.getSystemActivityDescriptor().isTemporary();
            TimeSeriesBlobsRandomAccessFile cacheFile = ssdTimeSeriesFiles
                    .get(timeSeriesBlob.getSystemActivityDescriptor());
            if (cacheFile == null) return null;
            return loadCachedBytes(cacheFile, timeSeriesBlob);
        } else {
            return loadCachedBytes(directDatabaseAndArchiveIntegrationCacheFile, timeSeriesBlob);
        }
    }

    /**
     * Looks in the in-memory segment cache first, then routes to a cache file in the same order as
     * getCacheFileBytes, except that the temporary flag is passed in because no blob object is
     * available.
     */
    private byte[][] getCachedSegment(SystemActivityDescriptor systemActivityDescriptor, boolean temporary, long blobRowId, char segment,
                                      int numberOfSegments) throws Exception {
        LongKeyCache<byte[][]> segmentsCache = bytesSegmentsMemoryCache[segment - 'a'];
        synchronized (segmentsCache) {
            byte[][] segmentBytes = segmentsCache.get(blobRowId);
            if (segmentBytes != null) return segmentBytes;
        }
        if (temporary) {
            TimeSeriesBlobsRandomAccessFile cacheFile = temporaryTimeSeriesFiles.get(systemActivityDescriptor);
            if (cacheFile == null) return null;
            return loadCachedBytesSegment(cacheFile, blobRowId, segment, numberOfSegments);
        } else if (systemActivityDescriptor.getType() == SystemActivityType.IFD && systemActivityDescriptor.isTemporary()) {
            TimeSeriesBlobsRandomAccessFile cacheFile = ifdTimeSeriesFiles.get(systemActivityDescriptor);
            if (cacheFile == null) return null;
            return loadCachedBytesSegment(cacheFile, blobRowId, segment, numberOfSegments);
        } else if (systemActivityDescriptor.getType() == SystemActivityType.SSD) {
            assert systemActivityDescriptor.isTemporary();
            TimeSeriesBlobsRandomAccessFile cacheFile = ssdTimeSeriesFiles.get(systemActivityDescriptor);
            if (cacheFile == null) return null;
            return loadCachedBytesSegment(cacheFile, blobRowId, segment, numberOfSegments);
        } else {
            return loadCachedBytesSegment(directDatabaseAndArchiveIntegrationCacheFile, blobRowId, segment, numberOfSegments);
        }
    }

    /**
     * Opens a stream on the blob's bytes in the given file and adds the blob size to the byte
     * counters; returns null when the file has nothing for the blob.
     */
    private InputStream loadCachedBytes(TimeSeriesBlobsRandomAccessFile cacheFile, TimeSeriesBlob timeSeriesBlob) throws Exception {
        // A closed file is reopened on demand; the assertions expect only IFD files to be closed,
        // and each reopen is counted as an open IFD file.
        if (cacheFile.isClosed()) {
            assert cacheFile.contains(timeSeriesBlob.getRowId());
            assert cacheFile.getBytesFile().getName().startsWith("ifd");
            incrementOpenIfdFilesCount();
            cacheFile.reopen();
        }
        // The wrapper keeps the stream open only along the success path, which hands it to the
        // caller through markSuccessful.
        try (AutoCloseOnFailure inputStream = new AutoCloseOnFailure(cacheFile.createInputStream(timeSeriesBlob))) {
            if (!inputStream.isNull()) {
                long size = timeSeriesBlob.getSize();
                loadedCacheFileBytes += size;
                if (markBytesLoaded(timeSeriesBlob)) reloadedBytes += size;
                return (InputStream) inputStream.markSuccessful();
            } else {
                return null;
            }
        }
    }

    /**
     * Reads one segment of a blob from a cache file and stores it in that segment's memory cache,
     * holding a per-key lock so that parallel callers wait for one read.
     */
    private byte[][] loadCachedBytesSegment(TimeSeriesBlobsRandomAccessFile cacheFile, long blobRowId, char segment,
                                            int segmentCount) throws Exception {
        if (cacheFile.isClosed()) {
            assert cacheFile.getBytesFile().getName().startsWith("ifd");
            incrementOpenIfdFilesCount();
            cacheFile.reopen();
        }
        CompoundKey<Long, Character> key = new CompoundKey<>(blobRowId, segment);
        AutoLock loadSegmentLock = loadSegmentLocks.computeIfAbsent(key, (k) -> new AutoLock());
        LongKeyCache<byte[][]> segmentCache = bytesSegmentsMemoryCache[segment - 'a'];
        // The lock is tried with a five second timeout.
        try (AutoLock ignore = loadSegmentLock.tryLock(Timeout.start(5000))) {
            // Checks the cache again after getting the lock: a thread that waited finds the bytes
            // the previous holder cached and does not read the file a second time.
            synchronized (segmentCache) {
                byte[][] segmentBytes = segmentCache.get(blobRowId);
                if (segmentBytes != null) return segmentBytes;
            }
            byte[][] segments = cacheFile.readSegment(blobRowId, segment, segmentCount);
            if (segments == null) return null;
            synchronized (segmentCache) {
                segmentCache.cache(blobRowId, segments, MemorySizeUtils.sizeOf(segments));
            }
            return segments;
        } finally {
            loadSegmentLocks.remove(key);
            scheduled.remove(key);
        }
    }

    /**
     * Stores a blob's bytes in the shared cache file (non-embedded only) and in the memory cache;
     * rowIds are passed through to the memory cache.
     */
    private void cache(TimeSeriesBlob timeSeriesBlob, byte[][] bytes, boolean forceFlush, int[] rowIds) throws Exception {
        if (timeSeriesBlob.getRowId() < 0) throw new IllegalArgumentException("blob.getRowId() < 0");
        assert timeSeriesBlob.getRowId() >= 0;
        if (forceFlush) ThreadUtils.checkInterrupted();
        // Accepts the bytes when their element count equals the blob size or the size is -1; e.g.
        // 120 bytes for a declared size of 100 is logged and nothing is cached.
        if (!(ByteArrayUtils.countElements(bytes) == timeSeriesBlob.getSize() || timeSeriesBlob.getSize() == -1L)) {
            log.error("Blob size ({}) not equal to size ({}) specified in blobSize column: global row id {}",
                    ByteArrayUtils.countElements(bytes), timeSeriesBlob.getSize(), timeSeriesBlob.getRowId());
            return;
        }

        if (!dataSource.getLocal().isEmbedded()) {
            try {
                directDatabaseAndArchiveIntegrationCacheFile.save(timeSeriesBlob, bytes);
            } catch (DataStoreException e) {
                log.error(e);
                // A failed save clears the whole shared file, and the bytes still go into the
                // memory cache below.
                directDatabaseAndArchiveIntegrationCacheFile.clear();
            }
        }
        bytesMemoryCache.cache(timeSeriesBlob.getRowId(), bytes, MemorySizeUtils.sizeOf(bytes), rowIds);
    }

    /**
     * Appends one row record: row id, group index, then fields present only when the group needs
     * them, the period index, and the creator activity ids; a reader must use the same group flags
     * to know which fields follow.
     */
    private static void appendRowIndexFile(FastDataOutputStream outputStream, RowIndexRow rowIndexRow, ConcurrentExtendOnlyHashSet<Period> uniquePeriods,
                                           UniqueList<String> uniqueStrings, UniqueList<String> uniqueModuleInstanceIds, UniqueList<Ensemble> uniqueEnsembles) throws Exception {
        assert (rowIndexRow.timeSeriesGroup.isResolved());
        outputStream.writeLong(rowIndexRow.rowId);
        outputStream.writeInt(rowIndexRow.timeSeriesGroup.getIndex());
        if (rowIndexRow.timeSeriesGroup.isModuleInstance()) {
            outputStream.writeUnsignedShort(uniqueModuleInstanceIds.internIndexOf(rowIndexRow.moduleInstanceId));
        }
        if (rowIndexRow.timeSeriesGroup.isEnsemble()) {
            final int ensembleIndex;
            // Interned under the list's monitor because ensembles are indexed by position, and
            // createPoolIndexFile writes the list under the same lock.
            synchronized (uniqueEnsembles) {
                ensembleIndex = uniqueEnsembles.internIndexOf(rowIndexRow.ensembleMembers);
            }
            CacheFileUtils.writeCompressedInt(outputStream, ensembleIndex);
        }
        outputStream.writeInt(internPeriod(uniquePeriods,  rowIndexRow.period).getIndex());
        if (rowIndexRow.timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime())
            outputStream.writeLong(rowIndexRow.externalForecastTime);
        SystemActivityDescriptor systemActivityDescriptor = rowIndexRow.systemActivityDescriptor;
        // The id prefix is stored as an index into the shared string pool, and the main and sub
        // ids as numbers.
        CacheFileUtils.writeCompressedInt(outputStream, uniqueStrings.internIndexOf(systemActivityDescriptor.getIdPrefix()));
        outputStream.writeInt(systemActivityDescriptor.getMainIntId());
        CacheFileUtils.writeCompressedInt(outputStream, systemActivityDescriptor.getSubIntId());
    }

    /**
     * Returns the pooled instance equal to the period, creating an indexed entry through
     * createInternedPeriod when none exists yet; the index is what the row records store.
     */
    private static Period internPeriod(ConcurrentExtendOnlyHashSet<Period> uniquePeriods, Period period) {
        return uniquePeriods.intern( period, (p) -> createInternedPeriod(uniquePeriods, p));
    }

    /**
     * Resolves a row's descriptors in order and reports it to the callback only when all of them
     * resolve and no skip rule applies; missing references mark lastScanForeignKeyMissing rather
     * than throwing.
     */
    private void scanRow(ExtendedResultSet resultSet, final TimeSeriesGroup timeSeriesGroup,
                         TaskRunDescriptors taskRunDescriptors, ModifierDescriptors modifierDescriptors,
                         InternalScanCallBack callBack, final long rowId, final long systemActivityDescriptorId) throws Exception {
        // A positive task run id length means the row references a task run, which decides below
        // whether a missing task run is a broken reference.
        boolean hasTaskRunId = resultSet.getLong("taskRunIdLength") > 0;

        SystemActivityDescriptor systemActivityDescriptor = TableUtils.readCreatorSystemActivityDescriptor(
                resultSet, taskRunDescriptors.getSystemActivityDescriptors(), systemActivityDescriptorId);
        if (systemActivityDescriptor == null) {
            lastScanForeignKeyMissing = true;
            return;
        }
        ModifierDescriptor modifierDescriptor = TableUtils.readModifierDescriptor(dataSource.getLocal(), resultSet, modifierDescriptors,
                systemActivityDescriptor, systemActivityDescriptorId);
        // A missing modifier counts as a missing foreign key only when synchLevel is 5; either way
        // the row is skipped after every column is marked used.
        if (modifierDescriptor == null) {
            if (resultSet.getInt("synchLevel") == 5)
                lastScanForeignKeyMissing = true;
            // we have foreign keys to modifiers, therefore blob is used
            ((MemoryResultSetMetaData) resultSet.getMetaData()).forEachColumn(resultSet::markColumnUsed);
            return;
        }

        String moduleInstanceId = readModuleInstanceId(resultSet);
        Ensemble ensemble = readEnsembleMembers(resultSet);

        // A group supplied by the caller is used as is; otherwise it is resolved from the row's
        // columns, with the ensemble and modifier flags feeding into the group key.
        TimeSeriesGroup timeSeriesGroup1 = timeSeriesGroup;
        if (timeSeriesGroup1 == null) {
            timeSeriesGroup1 = readTimeSeriesGroup(resultSet, rowId, ensemble != Ensemble.ONLY_MAIN,
                modifierDescriptor != ModifierDescriptor.NONE, timeSeriesGroupFilter);
            // A null group (value type 6 in readTimeSeriesGroup) skips the row after every column
            // is marked used.
            if (timeSeriesGroup1 == null) {
                ((MemoryResultSetMetaData) resultSet.getMetaData()).forEachColumn(resultSet::markColumnUsed);
                return;
            }
        }

        TaskRunDescriptor taskRunDescriptor =
                TableUtils.readTaskRunDescriptor(resultSet, taskRunDescriptors, systemActivityDescriptor, hasTaskRunId, systemActivityDescriptorId);
        if (taskRunDescriptor == null) {
            if (hasTaskRunId) // we have foreign keys to a taskRun, therefore blob is used
                lastScanForeignKeyMissing = true;
            return;
        }
        // A group that requires a module run cannot be satisfied by a row without a task run, so
        // such rows are skipped.
        if (taskRunDescriptor == TaskRunDescriptor.NONE && timeSeriesGroup1.isModuleRunRequired()) {
            assert !hasTaskRunId; // could not have corresponding taskRun
            return; // ignore
        }

        // External time series written by a task run of a what-if scenario are skipped.
        if (timeSeriesGroup1.getTimeSeriesType().isExternal() && taskRunDescriptor != TaskRunDescriptor.NONE &&
            taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor() != WhatIfScenarioDescriptor.NONE) {

            return; // ignore
        }

        long externalForecastingStartTime = readExternalForecastTime(resultSet, timeSeriesGroup1);
        // The modification time passed on is Long.MIN_VALUE for an embedded local database, else
        // read from whichever column findColumn resolves from the two names.
        callBack.found(rowId, timeSeriesGroup1, moduleInstanceId, ensemble, readPeriod(resultSet),
            externalForecastingStartTime, systemActivityDescriptor, taskRunDescriptor,
            dataSource.getLocal().isEmbedded() ? Long.MIN_VALUE :
                    resultSet.getTimeStampAsMillis(resultSet.findColumn("localModificationTime",
                            "localAvailableTime")), modifierDescriptor);
    }

    /**
     * Main-only ensembles are returned as the constant; any other is registered through
     * ensembles.addIfAbsent, and the instance it returns is used.
     */
    private Ensemble readEnsembleMembers(ExtendedResultSet resultSet) throws SQLException {
        Ensemble ensemble = EnsembleMemberIdUtils.getEnsemble(resultSet.getString("ensembleMemberId"));
        return ensemble == Ensemble.ONLY_MAIN ? Ensemble.ONLY_MAIN : ensembles.addIfAbsent(ensemble);
    }

    /**
     * Both null and the literal "none" mean the row has no module instance; other ids are
     * interned.
     */
    private static String readModuleInstanceId(ExtendedResultSet resultSet) throws SQLException {
        String moduleInstanceId = resultSet.getString("moduleInstanceId");
        if (moduleInstanceId == null) return null;
        if (TextUtils.equals(moduleInstanceId, "none")) return null;
        return TextUtils.intern(moduleInstanceId);
    }

    /**
     * Builds the group key from the row's id columns and finds or creates the matching group;
     * returns null only for value type 6 and throws on required or unknown values.
     */
    private TimeSeriesGroup readTimeSeriesGroup(ExtendedResultSet resultSet, long rowId, boolean hasEnsembles,
                                                boolean hasModifier, TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter) throws Exception {
        CharSequence moduleInstanceParameterId;
        String[] suffixes;
        String parameterIdAndSuffixes = resultSet.getString("parameterId");
        // "none" means no parameter; a value without '~' is a plain id; otherwise it is split on
        // '~', the first piece is the id and the suffixes are copied from the pieces starting at
        // index 1.
        if (TextUtils.equals(parameterIdAndSuffixes, "none")) {
            moduleInstanceParameterId = null;
            suffixes = Clasz.strings.emptyArray();
        } else if (parameterIdAndSuffixes.indexOf('~') == -1) {
            moduleInstanceParameterId = IdsCompressUtils.expand(TextUtils.trimToNull(parameterIdAndSuffixes), false);
            suffixes = Clasz.strings.emptyArray();
        } else {
            String[] parameterIdAndSuffixesArray = TextUtils.split(parameterIdAndSuffixes, '~');
            moduleInstanceParameterId = IdsCompressUtils.expand(TextUtils.trimToNull(parameterIdAndSuffixesArray[0]), false);
            suffixes = Clasz.strings.copyOfArrayRange(parameterIdAndSuffixesArray, 1, parameterIdAndSuffixesArray.length - 1);
        }
        CharSequence moduleInstanceQualifierSetId = IdsCompressUtils.expand(TextUtils.trimToNull(resultSet.getString("qualifierSetId")), true);
        CharSequence moduleInstanceLocationId = IdsCompressUtils.expand(resultSet.getString("locationId"), false);
        // Location and time step are required, and a missing one is reported as a corrupt script
        // rather than skipping the row.
        if (moduleInstanceLocationId == null) throw new DataStoreException("SQL script corrupt, locationId is required");
        String timeStepId = InvalidEncodedTimeStepFixer.fix(resultSet.getString("timeStepId"));
        if (timeStepId == null) throw new DataStoreException("SQL script corrupt, timeStepId is required");

        String aggregationPeriodId = InvalidEncodedAggregationPeriodFixer.fix(TextUtils.trimToNull(resultSet.getString("aggregationPeriod")));
        String repeatCycleId = TextUtils.trimToNull(resultSet.getString("repeatCycleId"));
        int timeSeriesValueTypeId = resultSet.getInt("valueType");
        if (timeSeriesValueTypeId == 6) return null;
        TimeSeriesValueType valueType = TimeSeriesValueType.getByIntId(timeSeriesValueTypeId);
        if (valueType == null)
            throw new DataStoreException(String.format("Unknown value type :%d:%d", timeSeriesValueTypeId, rowId));
        int timeSeriesTypeId = resultSet.getInt("timeSeriesType");
        TimeSeriesType timeSeriesType = TimeSeriesType.getByIntId(timeSeriesTypeId);
        if (timeSeriesType == null)
            throw new DataStoreException(String.format("Unknown timeSeriesType :%d:%d", timeSeriesTypeId, rowId));
        // The filter is filled in place and then used as the lookup key, so the same instance must
        // not be refilled between apply and the lookup.
        timeSeriesGroupFilter.apply(moduleInstanceParameterId, suffixes, moduleInstanceQualifierSetId, moduleInstanceLocationId,
            timeStepId, aggregationPeriodId, repeatCycleId, timeSeriesType,
            valueType, hasEnsembles, hasModifier);

        return timeSeriesGroups.getNewOrExistingTimeSeriesGroup(timeSeriesGroupFilter);
    }

    /**
     * Returns Long.MIN_VALUE for types without an external forecast time, after marking the column
     * used; otherwise the time is required except for modifier groups, which may return
     * Long.MIN_VALUE.
     */
    private static long readExternalForecastTime(ExtendedResultSet resultSet, TimeSeriesGroup timeSeriesGroup) throws SQLException {
        if (!timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime()) {
            resultSet.markColumnUsed("externalForecastingStartTime");
            return Long.MIN_VALUE;
        }
        long externalForecastTime = resultSet.getTimeStampAsMillis("externalForecastingStartTime");
        if (timeSeriesGroup.isModifier()) return externalForecastTime;
        if (externalForecastTime == Long.MIN_VALUE)
            throw new SQLException("ExternalForecastingStartTime is required for external forecast blobs");
        // Valid times are asserted to lie after DateUtils.YEAR1000 and no later than
        // DateUtils.YEAR3000.
        assert externalForecastTime > DateUtils.YEAR1000;
        assert externalForecastTime <= DateUtils.YEAR3000;
        return externalForecastTime;
    }

    /**
     * Both times are required and begin may equal end but not exceed it; e.g. begin 100 and end 50
     * throw, while begin 100 and end 100 give a one-instant period taken from the shared pool.
     */
    private Period readPeriod(ExtendedResultSet resultSet) throws Exception {
        long beginTime = resultSet.getTimeStampAsMillis("beginTime");
        if (beginTime == Long.MIN_VALUE) throw new DataStoreException("SQL script corrupt, beginTime is required");
        long endTime = resultSet.getTimeStampAsMillis("endTime");
        if (endTime == Long.MIN_VALUE) throw new DataStoreException("SQL script corrupt, endTime is required");

        if (beginTime > endTime)
            throw new DataStoreException(String.format("Begin time > end time %tc > %tc", beginTime, endTime));
        return internPeriod( uniquePeriods,  new Period(beginTime, endTime));

    }
}
