/*
 * Keeps the bytes of time series blobs that are read from a database in a row index file, a
 * dictionary file and several random access cache files, with in-memory caches in front of them.
 * readRowDictionaryFile restores the shared pools and counters that createDictionaryFile writes,
 * in the same field order. Blob and segment reads go through a router that picks a cache file by
 * system activity descriptor, then through loaders that count bytes and fill the memory caches.
 * scanRow filters database rows and passes accepted ones to a callback. appendRowIndexFile
 * serializes such rows, using indexes from the same pools that the dictionary file stores.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.File;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;
import nl.ixvodex.fews.system.data.DataStoreException;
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
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ConcurrentExtendOnlyHashSet;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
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
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.FastBufferedOutputStream;
import nl.ixvodex.util.output.IntegerOutput;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter {
    private static final Logger log = LogManager.getLogger();
    /**
     * Running total of the sizes of the streams returned by loadCachedBytes.
     */
    private long loadedCacheFileBytes = 0;
    /**
     * Part of loadedCacheFileBytes that comes from blobs markBytesLoaded reports as already
     * loaded, for example 400 after a 400-byte blob is loaded twice.
     */
    private long reloadedBytes = 0;
    /**
     * Restored from the dictionary file; the value 1 is a marker that readRowDictionaryFile copies
     * into modificationTime.
     */
    private volatile long lastScanTime = DateUtils.YEAR1900;
    /**
     * When this is 1, createDictionaryFile writes 1 as the scan time instead of the maximum
     * modification time, so the marker survives a rewrite.
     */
    private long modificationTime = DateUtils.YEAR1900;
    /**
     * Volatile because readRowDictionaryFile replaces the whole pool reference, and other threads
     * must see the new one.
     */
    private volatile ConcurrentExtendOnlyHashSet<Period> uniquePeriods = new ConcurrentExtendOnlyHashSet<>(Period.clasz);
    private volatile UniqueList<String> uniqueTaskRunIdPrefixes = Clasz.strings.newUniqueList(0);
    private volatile UniqueList<String> uniqueModuleInstanceIds = Clasz.strings.newUniqueList(0);
    private final TimeSeriesGroups timeSeriesGroups;
    private final Ensembles ensembles;
    private final ExtendedDataSource dataSource;
    private final long schemaModificationTime;
    private final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter = new TimeSeriesGroup.TimeSeriesGroupFilter();
    private final File indexFile;
    private final File dictionaryFile;
    /**
     * Cache files for temporary blobs, keyed by their system activity descriptor; a missing entry
     * makes the readers return null.
     */
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> temporaryTimeSeriesFiles = new ConcurrentHashMap<>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ifdTimeSeriesFiles = new ConcurrentHashMap<>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ssdTimeSeriesFiles = new ConcurrentHashMap<>();
    /**
     * Fallback file for blobs that match none of the maps; cache also writes to it when the data
     * source is not embedded.
     */
    private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;
    private final LongKeyCache<byte[][]> bytesMemoryCache;
    /**
     * Indexed by segment - 'a', so segment 'a' uses slot 0 and 'c' uses slot 2; segment chars must
     * stay within the array length.
     */
    private final LongKeyCache<byte[][]>[] bytesSegmentsMemoryCache;
    /**
     * One lock per (offset, segment) pair, so a segment is read from disk by one thread at a time;
     * entries are removed when the load finishes.
     */
    private final ConcurrentHashMap<CompoundKey<Long, Character>, AutoLock> loadSegmentLocks = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<CompoundKey<Long, Character>, Boolean> scheduled = new ConcurrentHashMap<>();
    private final AutoLock indexFileLock = new AutoLock("indexFile");
    /**
     * Row counts per time series group index; their sum must equal indexedRowsCount, which both
     * dictionary methods check.
     */
    private SparseIntArray rowIndexCounts = Clasz.ints.newSparseArray(0);
    /**
     * Index file length recorded in the dictionary; on reading, the index file is passed to
     * truncateCacheFile with this size.
     */
    private long rowIndexFileSize = 0;
    private final AtomicInteger indexedRowsCount = new AtomicInteger();
    private int compressedRowCount = 0;
    private long indexFileSizeAfterLastCompact = 0;
    private boolean rowIndexFileTruncated = false;
    private volatile int indexFileGroupCountAfterLastCompact = 0;
    private volatile long lastCompactIndexFilesTime = DateUtils.YEAR1900;
    /**
     * Set when a scanned row refers to a creator, modifier or task run descriptor that cannot be
     * resolved.
     */
    private boolean lastScanForeignKeyMissing = false;
    /**
     * scanRow clears this only after a row passes the modification time filter, so the info
     * message is logged again for each row skipped before that.
     */
    private boolean logNewIndexFiles = false;
    /**
     * One row's attributes in the form appendRowIndexFile writes them to the row index file.
     */
    private record RowIndexRow(long rowId, TimeSeriesGroup timeSeriesGroup, @Nullable String moduleInstanceId,
                               Ensemble ensembleMembers, Period period, long externalForecastTime,
                               SystemActivityDescriptor systemActivityDescriptor) {
    }
    /**
     * Receives each row that scanRow accepts, together with the task run and modifier descriptors
     * resolved for it.
     */
    private interface InternalScanCallBack {
        void found(long rowId, TimeSeriesGroup timeSeriesGroup, @Nullable String moduleInstanceId,
                   Ensemble ensembleMembers, Period period, long externalForecastTime,
                   SystemActivityDescriptor systemActivityDescriptor,
                   TaskRunDescriptor taskRunDescriptor,
                   ModifierDescriptor modifierDescriptor) throws Exception;
    }

    /**
     * Fields are read in exactly the order createDictionaryFile writes them, so a change to either
     * side must be made to both. Otherwise the stream is misread, and the count check or
     * ensureEndReached fails.
     */
    private void readRowDictionaryFile() throws Exception {
        // Uses the same header name, version and schema modification time as createDictionaryFile,
        // so the two methods stay compatible.
        try (FastBufferedInputStream stream = CacheFileUtils.createCompressedInputStream(indexFileLock, dictionaryFile,
                "TimeSeriesTablePoolCache", "8.1", schemaModificationTime)) {
            timeSeriesGroups.read(stream);
            ensembles.read(stream);
            uniqueTaskRunIdPrefixes = CacheFileUtils.readUniqueStrings(stream);
            uniqueModuleInstanceIds = CacheFileUtils.readUniqueStrings(stream);
            uniquePeriods = readUniquePeriods(stream);
            rowIndexFileSize = stream.readLong();
            indexFileSizeAfterLastCompact = stream.readLong();
            indexedRowsCount.set(stream.readInt());
            compressedRowCount = stream.readInt();
            indexFileGroupCountAfterLastCompact = stream.readInt();
            lastCompactIndexFilesTime = stream.readLong();
            rowIndexCounts = CacheFileUtils.readIntArray(stream);
            // The stored count must match the per-group counts; for example, counts {3, 0, 5} need
            // a stored count of 8, otherwise an IO exception is thrown.
            ExceptionUtils.ioExceptionWhen(indexedRowsCount.get() != rowIndexCounts.sum(), "count != rowIndexCounts.sum()");
            lastScanTime = stream.readLong();
            // Trailing bytes after the last field also count as a read failure.
            stream.ensureEndReached();
        }
        log.debug("Pool index statistics : blob count = {}, time series group count = {}", indexedRowsCount, rowIndexCounts.length());
        // Carries the marker value 1 into modificationTime, which createDictionaryFile then writes
        // back as 1.
        if (lastScanTime == 1) {
            modificationTime = 1;
        }
        // Brings the index file to the size recorded in the dictionary; the returned flag is kept
        // as rowIndexFileTruncated.
        rowIndexFileTruncated = CacheFileUtils.truncateCacheFile(indexFileLock, indexFile, rowIndexFileSize);
    }

    /**
     * Writes the snapshot given as parameters rather than the fields, except for timeSeriesGroups
     * and modificationTime. It fails before opening the file if count differs from the sum of
     * rowIndexCounts.
     */
    private void createDictionaryFile(ConcurrentExtendOnlyHashSet<Period> uniquePeriods,
                                      UniqueList<String> uniqueTaskRunIdPrefixes,
                                      UniqueList<String> uniqueModuleInstanceIds, UniqueList<Ensemble> ensembles,
                                      long maxTimeSeriesModificationTime,
                                      SparseIntArray rowIndexCounts,
                                      int count,
                                      int compressedRowCount,
                                      long indexFileSize,
                                      long indexFileSizeAfterLastCompact,
                                      int indexFileGroupCountAfterLastCompact,
                                      long lastCompactIndexFilesTime) throws Exception {
        if (count != rowIndexCounts.sum()) {
            throw new DataStoreException("indexedRowsCount != rowIndexCounts.sum()");
        }
        // The transaction is committed only after every field is written; if a write throws first,
        // commit is never reached.
        try (Transaction transaction = new Transaction();
             FastBufferedOutputStream stream = CacheFileUtils.createCompressedOutputStream(indexFileLock, dictionaryFile, transaction,
                     "TimeSeriesTablePoolCache", "8.1", schemaModificationTime)) {
            timeSeriesGroups.write(stream, rowIndexCounts);
            // Locks the ensembles list, which is the monitor appendRowIndexFile holds while
            // interning ensembles into the same list. This keeps the list from growing while it is
            // written.
            synchronized ((UniqueList<?>) ObjectUtils.unsafe(ensembles)) {
                Ensembles.write(stream, ensembles);
            }
            CacheFileUtils.writeUniqueStrings(stream, uniqueTaskRunIdPrefixes);
            CacheFileUtils.writeUniqueStrings(stream, uniqueModuleInstanceIds);
            writePeriodPool(stream, uniquePeriods);
            stream.writeLong(indexFileSize);
            stream.writeLong(indexFileSizeAfterLastCompact);
            stream.writeInt(count);
            stream.writeInt(compressedRowCount);
            stream.writeInt(indexFileGroupCountAfterLastCompact);
            stream.writeLong(lastCompactIndexFilesTime);
            // Extends the counts to cover every group index, so groups with no rows are also
            // written; this happens after the sum check.
            rowIndexCounts.ensureLength(timeSeriesGroups.getMaxIndex() + 1);
            CacheFileUtils.writeIntArray(stream, rowIndexCounts);
            // Read back as lastScanTime by readRowDictionaryFile.
            stream.writeLong(modificationTime == 1 ? 1L : maxTimeSeriesModificationTime);
            transaction.commit();
        }
    }

    /**
     * Picks the cache file by testing, in order: a temporary blob, a temporary IFD descriptor, an
     * SSD descriptor, and otherwise the shared file. Because the blob test comes first, a
     * temporary blob always uses temporaryTimeSeriesFiles. Returns null when the chosen map has no
     * file for the descriptor.
     */
    @Nullable
    private FastBufferedInputStream getCacheFileBytes(TimeSeriesBlob tsBlob) throws Exception {
        if (tsBlob.isTemporary()) {
            TimeSeriesBlobsRandomAccessFile randomAccessFile = temporaryTimeSeriesFiles.get(tsBlob.getSystemActivityDescriptor());
            if (randomAccessFile == null) {
                return null;
            }
            return loadCachedBytes(randomAccessFile, tsBlob);
        }
        if (tsBlob.getSystemActivityDescriptor().getType() == SystemActivityType.IFD && tsBlob.getSystemActivityDescriptor().isTemporary()) {
            TimeSeriesBlobsRandomAccessFile randomAccessFile = ifdTimeSeriesFiles.get(tsBlob.getSystemActivityDescriptor());
            if (randomAccessFile == null) {
                return null;
            }
            return loadCachedBytes(randomAccessFile, tsBlob);
        }
        if (tsBlob.getSystemActivityDescriptor().getType() == SystemActivityType.SSD) {
            assert tsBlob.getSystemActivityDescriptor().isTemporary();
            TimeSeriesBlobsRandomAccessFile randomAccessFile = ssdTimeSeriesFiles.get(tsBlob.getSystemActivityDescriptor());
            if (randomAccessFile == null) {
                return null;
            }
            return loadCachedBytes(randomAccessFile, tsBlob);
        }
        return loadCachedBytes(directDatabaseAndArchiveIntegrationCacheFile, tsBlob);
    }

    /**
     * Same routing as getCacheFileBytes, but the temporary flag is passed in, and a segment of the
     * given length is returned instead of a stream. Returns null when the map has no file.
     */
    @Nullable
    private byte[][] getRandomAccessFileSegment(SystemActivityDescriptor descriptor, boolean isTemporary, long offset,
                                                char segment, int length) throws Exception {
        if (isTemporary) {
            TimeSeriesBlobsRandomAccessFile randomAccessFile = temporaryTimeSeriesFiles.get(descriptor);
            if (randomAccessFile == null) {
                return (byte[][]) ObjectUtils.ignoreSonarNullable(null);
            }
            return loadCachedBytesSegment(randomAccessFile, offset, segment, length);
        }
        if (descriptor.getType() == SystemActivityType.IFD && descriptor.isTemporary()) {
            TimeSeriesBlobsRandomAccessFile randomAccessFile = ifdTimeSeriesFiles.get(descriptor);
            if (randomAccessFile == null) {
                return (byte[][]) ObjectUtils.ignoreSonarNullable(null);
            }
            return loadCachedBytesSegment(randomAccessFile, offset, segment, length);
        }
        if (descriptor.getType() == SystemActivityType.SSD) {
            assert descriptor.isTemporary();
            TimeSeriesBlobsRandomAccessFile randomAccessFile = ssdTimeSeriesFiles.get(descriptor);
            if (randomAccessFile == null) {
                return (byte[][]) ObjectUtils.ignoreSonarNullable(null);
            }
            return loadCachedBytesSegment(randomAccessFile, offset, segment, length);
        }
        return loadCachedBytesSegment(directDatabaseAndArchiveIntegrationCacheFile, offset, segment, length);
    }

    /**
     * Reopens a closed file first; only files named "ifd…" are expected to be closed. Records the
     * blob size and the byte counters before returning the stream.
     */
    @Nullable
    private FastBufferedInputStream loadCachedBytes(TimeSeriesBlobsRandomAccessFile randomAccessFile,
                                                    TimeSeriesBlob tsBlob) throws Exception {
        if (randomAccessFile.isClosed()) {
            assert randomAccessFile.contains(tsBlob.getRowId());
            assert randomAccessFile.getBytesFile().getName().startsWith("ifd");
            incrementOpenIfdFilesCount();
            randomAccessFile.reopen();
        }
        // If anything throws before markSuccessful, AutoCloseOnFailure closes the stream; on
        // success the caller owns the stream and must close it.
        try (AutoCloseOnFailure input = new AutoCloseOnFailure(randomAccessFile.createInputStream(tsBlob))) {
            if (input.isNull()) {
                return null;
            }
            long size = ((FastBufferedInputStream) input.get()).size();
            tsBlob.setSize(size);
            loadedCacheFileBytes += size;
            boolean wasLoadedBefore = markBytesLoaded(tsBlob);
            if (wasLoadedBefore) {
                reloadedBytes += size;
            }
            return (FastBufferedInputStream) input.markSuccessful();
        }
    }

    /**
     * Loads a segment through its per-key lock: it checks the segment cache, reads from the file
     * on a miss and then caches the result, so threads waiting on the same key find the cached
     * copy.
     */
    @Nullable
    private byte[][] loadCachedBytesSegment(TimeSeriesBlobsRandomAccessFile randomAccessFile,
                                            long offset, char segment, int length) throws Exception {
        if (randomAccessFile.isClosed()) {
            assert randomAccessFile.getBytesFile().getName().startsWith("ifd");
            incrementOpenIfdFilesCount();
            randomAccessFile.reopen();
        }
        CompoundKey<Long, Character> cacheKey = new CompoundKey<>(offset, segment);
        // computeIfAbsent gives concurrent callers with the same offset and segment the same lock
        // instance.
        AutoLock loadSegmentToCache = loadSegmentLocks.computeIfAbsent(cacheKey, key -> new AutoLock("loadSegment " + segment));
        LongKeyCache<byte[][]> bytesSegmentCache = bytesSegmentsMemoryCache[segment - 'a'];

        // Waits up to 5000 ms for the per-key lock.
        try (AutoLock ignored = loadSegmentToCache.tryLock(Timeout.start(5000L))) {
            // The cache monitor is held only around cache access, not around the file read, so
            // loads of other keys are not blocked by disk I/O.
            synchronized (bytesSegmentCache) {
                byte[][] cachedBytes = bytesSegmentCache.get(offset);
                if (cachedBytes != null) {
                    return cachedBytes;
                }
            }

            byte[][] segmentBytes = randomAccessFile.readSegment(offset, segment, length);
            // A null read is returned as is and is not cached.
            if (segmentBytes == null) {
                return (byte[][]) ObjectUtils.ignoreSonarNullable(null);
            }

            synchronized (bytesSegmentCache) {
                bytesSegmentCache.cache(offset, segmentBytes, MemorySizeUtils.sizeOf(segmentBytes));
            }
            return segmentBytes;
        } finally {
            loadSegmentLocks.remove(cacheKey);
            scheduled.remove(cacheKey);
        }
    }

    /**
     * Stores blob bytes in memory, and for a non-embedded data source also in the shared cache
     * file. A DataStoreException from that save clears the whole file, but the bytes are still
     * cached in memory.
     */
    private void cache(TimeSeriesBlob tsBlob, byte[][] bytes, boolean isMeta,
                       @Nullable IntegerOutput totalCachedBytes) throws Exception {
        if (tsBlob.getRowId() < 0) {
            throw new IllegalArgumentException("blob.getRowId() < 0");
        }
        // A size of -1 means the blob size is not yet known, so the byte count is not compared.
        assert ByteArrayUtils.countElements(bytes) == tsBlob.getSize() || tsBlob.getSize() == -1;

        // Lets an interrupted thread stop before meta bytes are stored.
        if (isMeta) {
            ThreadUtils.checkInterrupted();
        }

        assert ByteArrayUtils.countElements(bytes) == tsBlob.getSize() || tsBlob.getSize() == -1;

        if (!dataSource.getLocal().isEmbedded()) {
            try {
                directDatabaseAndArchiveIntegrationCacheFile.save(tsBlob, bytes);
            } catch (DataStoreException e) {
                log.error(e);
                directDatabaseAndArchiveIntegrationCacheFile.clear();
            }
        }
        // The cached size counts the outer array shallowly plus the memory of the blob's loaded
        // sub-blobs.
        bytesMemoryCache.cache(tsBlob.getRowId(), bytes,
                MemorySizeUtils.getShallowSizeOf(bytes) + tsBlob.getLoadedSubBlobsMemorySize(), totalCachedBytes);
    }

    /**
     * Row layout: long row id, int group index, then an unsigned short module instance index for
     * module-instance groups and a compressed ensemble index for ensemble groups. Next come an int
     * period index, a long forecast time if the series type has one, a compressed task run id
     * prefix index, an int main id and a compressed sub id. A reader must apply the same group
     * conditions to know which fields are present.
     */
    private static void appendRowIndexFile(FastBufferedOutputStream rowsIndexOutputStream,
                                           RowIndexRow rowIndexRow,
                                           ConcurrentExtendOnlyHashSet<Period> uniquePeriods,
                                           UniqueList<String> uniqueTaskRunIdPrefixes1,
                                           UniqueList<String> uniqueModuleInstanceIds,
                                           UniqueList<Ensemble> ensembles) throws Exception {
        // Only a resolved group has a valid index to write.
        assert rowIndexRow.timeSeriesGroup.isResolved();
        SystemActivityDescriptor systemActivityDescriptor = rowIndexRow.systemActivityDescriptor;
        rowsIndexOutputStream.writeLong(rowIndexRow.rowId);
        rowsIndexOutputStream.writeInt(rowIndexRow.timeSeriesGroup.getIndex());
        if (rowIndexRow.timeSeriesGroup.isModuleInstance()) {
            // Written as an unsigned short, so the module instance pool index must fit in
            // 0..65535.
            rowsIndexOutputStream.writeUnsignedShort(uniqueModuleInstanceIds.internIndexOf(rowIndexRow.moduleInstanceId));
        }
        if (rowIndexRow.timeSeriesGroup.isEnsemble()) {
            int ensembleIndex;
            synchronized (ensembles) {
                ensembleIndex = ensembles.internIndexOf(rowIndexRow.ensembleMembers);
            }
            CacheFileUtils.writeCompressedInt(rowsIndexOutputStream, ensembleIndex);
        }
        rowsIndexOutputStream.writeInt(internPeriod(uniquePeriods, rowIndexRow.period).getIndex());
        if (rowIndexRow.timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime()) {
            rowsIndexOutputStream.writeLong(rowIndexRow.externalForecastTime);
        }
        CacheFileUtils.writeCompressedInt(rowsIndexOutputStream, uniqueTaskRunIdPrefixes1.internIndexOf(systemActivityDescriptor.getIdPrefix()));
        rowsIndexOutputStream.writeInt(systemActivityDescriptor.getMainIntId());
        CacheFileUtils.writeCompressedInt(rowsIndexOutputStream, systemActivityDescriptor.getSubIntId());
    }

    /**
     * Returns the pooled Period equal to the argument, creating it through the lambda when absent;
     * the pooled instance supplies the index stored in the row.
     */
    private static Period internPeriod(ConcurrentExtendOnlyHashSet<Period> uniquePeriods, Period period) {
        return uniquePeriods.intern(period, p -> _lambda$internPeriod$18(uniquePeriods, p));
    }

    /**
     * Each reject case returns without calling the callback, in this order: too recent, unknown
     * creator, unknown modifier, unreadable group, unknown task run, missing module run, external
     * series of a what-if scenario. Missing references also set lastScanForeignKeyMissing, except
     * for a modifier with a synchLevel other than 5, or a task run when the row has no task run
     * id.
     */
    private void scanRow(ExtendedResultSet tsRS, @Nullable TimeSeriesGroup timeSeriesGroup,
                         TaskRunDescriptors taskRunDescriptors, ModifierDescriptors modifierDescriptors,
                         InternalScanCallBack callBack,
                         long rowId, long userId, long maxScanTime) throws Exception {
        if (logNewIndexFiles) {
            log.info("Building new time series index files");
        }
        // Long.MAX_VALUE disables the modification time filter.
        if (maxScanTime != Long.MAX_VALUE) {
            // skip series that have been modified after the maximum scan time
            int index = tsRS.findColumn("localModificationTime", "localAvailableTime");
            long modificationTime = tsRS.getRequiredTimeStampAsMillis(index);
            if (modificationTime > maxScanTime) {
                return;
            }
        }

        logNewIndexFiles = false;
        long taskRunIdLength = tsRS.getLong("taskRunIdLength");
        // A positive length means the row refers to a task run, which decides below whether a
        // missing task run counts as a missing reference.
        boolean hasTaskRunId = taskRunIdLength > 0;

        SystemActivityDescriptor creatorSystemActivityDescriptor = TableUtils.readCreatorSystemActivityDescriptor(tsRS, taskRunDescriptors.getSystemActivityDescriptors(), userId);
        if (creatorSystemActivityDescriptor == null) {
            lastScanForeignKeyMissing = true;
            return;
        }
        // read all relevant series attributes
        ModifierDescriptor modifierDescriptor = TableUtils.readModifierDescriptor(dataSource.getLocal(), tsRS, modifierDescriptors, creatorSystemActivityDescriptor, userId);
        if (modifierDescriptor == null) {
            // A missing modifier counts as a missing reference only when synchLevel is 5.
            if (tsRS.getRequiredInt("synchLevel") == 5) {
                lastScanForeignKeyMissing = true;
            }
            tsRS.getMetaData().forEachColumn(tsRS::markColumnUsed);
            return;
        }

        String moduleInstanceId = readModuleInstanceId(tsRS);
        Ensemble ensembleMembers = readEnsembleMembers(tsRS);
        // A group supplied by the caller is used as is; otherwise it is read from the row, using
        // the ensemble and modifier flags of this row.
        if (timeSeriesGroup == null) {
            timeSeriesGroup = readTimeSeriesGroup(tsRS, rowId,
                    ensembleMembers != Ensemble.ONLY_MAIN, !modifierDescriptor.isNone(), timeSeriesGroupFilter);
            if (timeSeriesGroup == null) {
                // no readable group, mark all columns as used and skip the row
                tsRS.getMetaData().forEachColumn(tsRS::markColumnUsed);
                return;
            }
        }

        TaskRunDescriptor taskRunDescriptor = TableUtils.readTaskRunDescriptor(tsRS, taskRunDescriptors,
                creatorSystemActivityDescriptor, hasTaskRunId, userId);
        if (taskRunDescriptor == null) {
            if (hasTaskRunId) {
                lastScanForeignKeyMissing = true;
            }
            return;
        }

        // Rows without a task run are dropped for groups that need a module run; the assert relies
        // on readTaskRunDescriptor giving none only when the row has no task run id.
        if (taskRunDescriptor.isNone() && timeSeriesGroup.isModuleRunRequired()) {
            assert !hasTaskRunId;
            return;
        }

        if (timeSeriesGroup.getTimeSeriesType().isExternal() &&
                !taskRunDescriptor.isNone() &&
                !taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor().isNone()) {
            return; // ignore imported series for what-if scenarios
        }

        long externalForecastTime = readExternalForecastTime(tsRS, timeSeriesGroup);

        Period period = readPeriod(tsRS);
        callBack.found(rowId, timeSeriesGroup, moduleInstanceId, ensembleMembers, period, externalForecastTime, creatorSystemActivityDescriptor,
                taskRunDescriptor, modifierDescriptor);
    }

    /**
     * The main-only ensemble is returned directly without touching the pool; other ensembles go
     * through addIfAbsent on the ensembles list, and its result is returned.
     */
    private Ensemble readEnsembleMembers(ExtendedResultSet tsRS) throws SQLException {
        String ensembleMemberId = tsRS.getString("ensembleMemberId");
        Ensemble potentialEnsemble = EnsembleMemberIdUtils.getEnsemble(ensembleMemberId);
        if (potentialEnsemble == Ensemble.ONLY_MAIN) {
            return Ensemble.ONLY_MAIN;
        } else {
            return ensembles.addIfAbsent(potentialEnsemble);
        }
    }

    /**
     * Both a null column and the text "none" give null; other ids are interned so equal ids share
     * one string.
     */
    @Nullable
    private static String readModuleInstanceId(ExtendedResultSet tsRS) throws SQLException {
        String moduleInstanceId = tsRS.getString("moduleInstanceId");
        if (moduleInstanceId == null) {
            return null;
        }
        if (TextUtils.equals(moduleInstanceId, "none")) {
            return null;
        }
        return TextUtils.intern(moduleInstanceId);
    }
}
