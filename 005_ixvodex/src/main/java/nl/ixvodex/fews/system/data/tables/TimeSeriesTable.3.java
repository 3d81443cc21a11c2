/*
 * Keeps an on-disk index of time series blob rows with a compressed dictionary file, and serves
 * blob bytes from per-activity random access files, a shared cache file and in-memory caches.
 * readPoolIndexFile restores the dictionaries (groups, ensembles, task run id prefixes, module
 * instance ids, periods) and the row counters. scanIndexedRow then decodes each index record that
 * appendRowIndexFile wrote, turning its dictionary indexes back into values. createPoolIndexFile
 * writes the dictionary in exactly the order readPoolIndexFile reads it. Byte reads are routed by
 * activity type to one of three per-activity file maps or the shared file, and segment loads are
 * serialized per row and segment letter.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.Ensembles;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ConcurrentExtendOnlyHashSet;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SparseIntArray;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.AutoCloseOnFailure;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.io.FastDataOutputStream;
import nl.ixvodex.util.output.IntegerOutput;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("JavadocReference")
public class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter
{
    private static final Logger log = LogManager.getLogger();

    /**
     * Running total of blob sizes handed out by loadCachedBytes; reloadedBytes counts only the
     * part where markBytesLoaded reported true.
     */
    private long loadedCacheFileBytes = 0;
    private long reloadedBytes = 0;

    /**
     * Restored from the dictionary file. A stored value of 1 also sets modificationTime to 1, and
     * createPoolIndexFile then writes 1 back instead of the scan time, so that value survives a
     * rewrite.
     */
    private volatile long lastScanTime = DateUtils.YEAR1900;
    private long modificationTime = DateUtils.YEAR1900;

    /**
     * These dictionaries stay null until readPoolIndexFile assigns them. scanIndexedRow
     * dereferences the prefix and module instance lists, so it must only run after the dictionary
     * has been read.
     */
    private volatile ConcurrentExtendOnlyHashSet<Period> uniquePeriods = null;
    private volatile UniqueList<String> uniqueTaskRunIdPrefixes = null;
    private volatile UniqueList<String> uniqueModuleInstanceIds = null;
    /**
     * Created eagerly and always accessed under its own monitor, because lookups during scans and
     * interning during appends can run concurrently.
     */
    private volatile UniqueList<Ensemble> uniqueEnsembleMemberLists = Ensemble.clasz.newUniqueList();
    private final TimeSeriesGroups timeSeriesGroups;

    private final Ensembles ensembles;

    private final ExtendedDataSource dataSource;
    private final long schemaModificationTime;

    private final File indexFile;
    private final File dictionaryFile;

    /**
     * Per-activity byte files, one map per route chosen in getCacheFileBytes and getCachedSegment;
     * a missing entry makes those lookups return null.
     */
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> temporaryTimeSeriesFiles = new ConcurrentHashMap<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ifdTimeSeriesFiles = new ConcurrentHashMap<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ssdTimeSeriesFiles = new ConcurrentHashMap<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile>();
    
    /**
     * Fallback file for every blob not routed to the three maps; cache() also writes into it and
     * clears it when a save fails.
     */
    private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;

    /**
     * Whole blobs keyed by row id, filled by cache(); each entry is weighed by
     * MemorySizeUtils.sizeOf.
     */
    private final LongKeyCache<byte[][]> bytesMemoryCache;
    /**
     * One segment cache per segment letter, indexed by x - 'a', so letter 'a' uses slot 0 and 'c'
     * uses slot 2; each slot is synchronized on individually.
     */
    private final LongKeyCache<byte[][]>[] bytesSegmentsMemoryCache;

	/**
	 * Per (row id, segment letter) locks so only one thread reads a given segment from file;
	 * entries are removed when the load finishes, successful or not.
	 */
	private final ConcurrentHashMap<CompoundKey<Long, Character>, AutoLock> loadSegmentLocks = new ConcurrentHashMap<>();
	private final ConcurrentHashMap<CompoundKey<Long, Character>, Boolean> scheduled = new ConcurrentHashMap<>();

    /**
     * Passed to CacheFileUtils for both dictionary streams and index file truncation.
     */
    private final AutoLock indexFileLock = new AutoLock();
    /**
     * Row counts per time series group index; their sum must equal indexedRowsCount, which is
     * checked on both read and write.
     */
    private SparseIntArray rowIndexCounts = Clasz.ints.newSparseArray(0);
    /**
     * Length of the row index file as of the last dictionary write; readPoolIndexFile truncates
     * the index file back to it.
     */
    private long rowIndexFileSize = 0;
    private final AtomicInteger indexedRowsCount = new AtomicInteger();
    private int compressedRowCount = 0;

    /**
     * Compaction bookkeeping, persisted in the dictionary file alongside the row counts.
     */
    private long indexFileSizeAfterLastCompact = 0;
    private boolean rowIndexFileTruncated = false;
    private volatile int indexFileGroupCountAfterLastCompact = 0;
    private volatile long lastCompactIndexFilesTime = DateUtils.YEAR1900;

    /**
     * One index record as appendRowIndexFile serializes it; only the fields its group type needs
     * are written.
     */
    private static final class RowIndexRow
    {
        private final long rowId;
        private final TimeSeriesGroup timeSeriesGroup;
        private final String moduleInstanceId;
        private final Ensemble ensembleMembers;
        private final Period period;
        private final long externalForecastTime;
        private final SystemActivityDescriptor systemActivityDescriptor;

        private RowIndexRow(long rowId, TimeSeriesGroup timeSeriesGroup, String moduleInstanceId,
                            Ensemble ensembleMembers, Period period, long externalForecastTime, SystemActivityDescriptor systemActivityDescriptor)
        {
            this.rowId = rowId;
            this.timeSeriesGroup = timeSeriesGroup;
            this.moduleInstanceId = moduleInstanceId;
            this.ensembleMembers = ensembleMembers;
            this.period = period;
            this.externalForecastTime = externalForecastTime;
            this.systemActivityDescriptor = systemActivityDescriptor;
        }
    }

    /**
     * Decodes one record in the order appendRowIndexFile writes it: row id, group index, optional
     * module instance index, optional ensemble index, period index, optional external forecast
     * time, prefix index, main id, sub id. The returned descriptor is passed back as the lookup
     * hint for the next record; skipped rows return the previous hint unchanged.
     */
    private SystemActivityDescriptor scanIndexedRow(InternalScanCallBack callBack,
                                                    FastDataInputStream stream,
                                                    TimeSeriesGroup[] groups,
                                                    Period[] periods,
                                                    TaskRunDescriptors taskRunDescriptors,
                                                    RowIdSet rowIdSet,
                                                    SystemActivityDescriptor lastSystemActivityDescriptor) throws Exception {

        long rowId = stream.readLong();
        TimeSeriesGroup group = readGroup(stream, groups);
        String moduleInstanceId = group.isModuleInstance() ? uniqueModuleInstanceIds.get(stream.readUnsignedShort()) : null;
        Ensemble ensembleMembers = group.isEnsemble() ? readEnsembleMembers(stream) : Ensemble.ONLY_MAIN;
        Period period = periods[stream.readInt()];
        // Types without an external forecast time store nothing here, and Long.MIN_VALUE is used
        // as their value.
        long externalForecastTime = group.getTimeSeriesType().hasExternalForecastTime() ? stream.readLong() :
                Long.MIN_VALUE;
        int taskRunIdPrefixIndex = CacheFileUtils.readCompressedInt(stream);
        assert taskRunIdPrefixIndex != -1;
        String taskRunIdPrefix = uniqueTaskRunIdPrefixes.get(taskRunIdPrefixIndex);

        int taskRunId = stream.readInt();
        int compoundTaskRunId = CacheFileUtils.readCompressedInt(stream);

        // The filter is applied only after the whole record has been consumed, so a skipped row
        // still leaves the stream at the start of the next record.
        if (rowIdSet != null && !rowIdSet.contains(rowId))
            return lastSystemActivityDescriptor;

        // The previous descriptor is handed to the lookup as a hint, since consecutive rows often
        // belong to the same activity.
        SystemActivityDescriptor systemActivityDescriptor = taskRunDescriptors.getSystemActivityDescriptors().get(taskRunIdPrefix, taskRunId, compoundTaskRunId, lastSystemActivityDescriptor);
        if (systemActivityDescriptor == null)
        {
            // An unknown activity is skipped silently during a full scan and logged only when
            // specific rows were requested.
            if(rowIdSet == null)
                return lastSystemActivityDescriptor;
            String id = TaskRunIdDecorationUtils.getId(taskRunIdPrefix, taskRunId, compoundTaskRunId);
            log.warn("System activity %s not found", id);
            return lastSystemActivityDescriptor;
        }

        // A missing task run descriptor is replaced by NONE so the checks below never see null.
        TaskRunDescriptor taskRunDescriptor = ObjectUtils.defaultIfNull(taskRunDescriptors.get(systemActivityDescriptor), TaskRunDescriptor.NONE);

        // Groups that require a module run drop rows without one, but the descriptor is still
        // returned as the hint for the next record.
        if (group.isModuleRunRequired() && taskRunDescriptor.isNone())
            return systemActivityDescriptor;

        // Index records carry no blob size or blob data, so the last two arguments are always
        // Long.MIN_VALUE and null.
        callBack.found(rowId, group, moduleInstanceId, ensembleMembers, period, externalForecastTime,
                systemActivityDescriptor, taskRunDescriptor, Long.MIN_VALUE, null);

        return systemActivityDescriptor;
    }

    /**
     * The compressed index points into uniqueEnsembleMemberLists, read under the same lock
     * appendRowIndexFile holds while interning.
     */
    private Ensemble readEnsembleMembers(FastDataInputStream inputStream) throws Exception {
        int ensembleIndex = CacheFileUtils.readCompressedInt(inputStream);
        synchronized (uniqueEnsembleMemberLists) {
            return uniqueEnsembleMemberLists.get(ensembleIndex);
        }
    }

    /**
     * Rejects indexes outside the array and empty slots. For example, with 10 groups an index of
     * 10 or -1 throws IOException instead of ArrayIndexOutOfBoundsException or a null group.
     */
    private static TimeSeriesGroup readGroup(FastDataInputStream stream, TimeSeriesGroup[] groups) throws IOException {
        int groupIndex = stream.readInt();
        if (groupIndex < 0 || groupIndex >= groups.length)
            throw new IOException(String.format("Invalid reference to time series group %d", groupIndex));
        TimeSeriesGroup group = groups[groupIndex];
        if (group == null)
            throw new IOException("Invalid reference to time series group");
        return group;
    }

    /**
     * The stream is opened with the same cache name, format tag and schema modification time as
     * createPoolIndexFile uses. Reads must follow the write order field for field, or every later
     * value is misread.
     */
    private void readPoolIndexFile() throws Exception
    {
        try (FastDataInputStream inputStream = CacheFileUtils.createCompressedInputStream(indexFileLock, dictionaryFile, "TimeSeriesTablePoolCache", "8.1", schemaModificationTime))
        {
            timeSeriesGroups.read(inputStream);
            ensembles.read(inputStream);
            uniqueTaskRunIdPrefixes = CacheFileUtils.readUniqueStrings(inputStream);
            uniqueModuleInstanceIds = CacheFileUtils.readUniqueStrings(inputStream);
            uniquePeriods = readUniquePeriods(inputStream);
            rowIndexFileSize = inputStream.readLong();
            indexFileSizeAfterLastCompact = inputStream.readLong();
            indexedRowsCount.set(inputStream.readInt());
            compressedRowCount = inputStream.readInt();
            indexFileGroupCountAfterLastCompact = inputStream.readInt();
            lastCompactIndexFilesTime = inputStream.readLong();

            rowIndexCounts = CacheFileUtils.readIntArray(inputStream);
            // A mismatch means the counters and per-group counts were not written together, so the
            // file is rejected as corrupt.
            if(indexedRowsCount.get() != rowIndexCounts.sum())
                throw new IOException("count != rowIndexCounts.sum()");

            lastScanTime = inputStream.readLong();

            // Trailing bytes after the last field also count as a corrupt file.
            IOUtils.ensureEndReached(dictionaryFile, inputStream);
        }

        log.debug("Pool index statistics : blob count = %s, time series group count = %d", indexedRowsCount, rowIndexCounts.length());

        if(lastScanTime == 1)
        {
            modificationTime = 1;
        }

        // Index rows appended after the dictionary was last written are cut off, so the index file
        // only holds rows the dictionary knows about; the result is recorded in
        // rowIndexFileTruncated.
        rowIndexFileTruncated = CacheFileUtils.truncateCacheFile(indexFileLock, indexFile, rowIndexFileSize);
    }

    /**
     * Writes the dictionary from the values passed in rather than from the fields, except
     * timeSeriesGroups and modificationTime. It refuses to write counters that disagree, which
     * keeps the check in readPoolIndexFile satisfiable.
     */
    private void createPoolIndexFile(ConcurrentExtendOnlyHashSet<Period> periods,
                                     UniqueList<String> taskRunIdPrefixes,
                                     UniqueList<String> moduleInstanceIds,
                                     UniqueList<Ensemble> ensembleMemberLists,
                                     long lastScanTime, SparseIntArray rowIndexCounts,
                                     int indexedRowsCount, int compressedRowCount, long rowIndexFileSize,
                                     long indexFileSizeAfterLastCompact, int indexFileGroupCountAfterLastCompact,
                                     long lastCompactIndexFilesTime) throws Exception
    {
        if(indexedRowsCount != rowIndexCounts.sum())
            throw new DataStoreException("indexedRowsCount != rowIndexCounts.sum()");

        // Output goes through a Transaction whose commit is the last step, reached only after
        // every field has been written.
        try(Transaction transaction = new Transaction();
            FastDataOutputStream outputStream = CacheFileUtils.createCompressedOutputStream(indexFileLock, dictionaryFile, transaction, "TimeSeriesTablePoolCache", "8.1", schemaModificationTime))
        {
            timeSeriesGroups.write(outputStream, rowIndexCounts);
            // Held for the whole write so no ensemble is interned while the list is being
            // serialized.
            synchronized(ensembleMemberLists)
            {
                Ensembles.write(outputStream, ensembleMemberLists);
            }
            CacheFileUtils.writeUniqueStrings(outputStream, taskRunIdPrefixes);
            CacheFileUtils.writeUniqueStrings(outputStream, moduleInstanceIds);
            writePeriodPool(outputStream, periods);
            outputStream.writeLong(rowIndexFileSize);
            outputStream.writeLong(indexFileSizeAfterLastCompact);
            outputStream.writeInt(indexedRowsCount);
            outputStream.writeInt(compressedRowCount);
            outputStream.writeInt(indexFileGroupCountAfterLastCompact);
            outputStream.writeLong(lastCompactIndexFilesTime);

            //noinspection ConstantConditions
            rowIndexCounts.ensureLength(timeSeriesGroups.getMaxIndex() + 1);
            CacheFileUtils.writeIntArray(outputStream, rowIndexCounts);

            // Keeps the stored marker value 1 once it has been read, instead of replacing it with
            // the scan time.
            outputStream.writeLong(modificationTime == 1 ? 1 : lastScanTime);

            transaction.commit();
        }
    }

    /**
     * Routing is checked in order: temporary blobs first, then temporary IFD activities, then SSD
     * activities, and otherwise the shared file. A temporary IFD blob therefore goes to the
     * temporary map. A route whose file is not registered returns null rather than falling back.
     */
    private InputStream getCacheFileBytes(TimeSeriesBlob blob) throws Exception {
        if (blob.isTemporary())
        {
            TimeSeriesBlobsRandomAccessFile temporaryTimeSeriesRandomAccessFile = temporaryTimeSeriesFiles.get(blob.getSystemActivityDescriptor());
            if (temporaryTimeSeriesRandomAccessFile == null)
                return null;
            
            return loadCachedBytes(temporaryTimeSeriesRandomAccessFile, blob);
        }
        else if (blob.getSystemActivityDescriptor().getType() == SystemActivityType.IFD && blob.getSystemActivityDescriptor().isTemporary())
        {
            TimeSeriesBlobsRandomAccessFile ifdTimeSeriesRandomAccessFile = ifdTimeSeriesFiles.get(blob.getSystemActivityDescriptor());
            if (ifdTimeSeriesRandomAccessFile == null)
                return null;
            
            return loadCachedBytes(ifdTimeSeriesRandomAccessFile, blob);
        }
        else if (blob.getSystemActivityDescriptor().getType() == SystemActivityType.SSD)
        {
            assert blob.getSystemActivityDescriptor().isTemporary();
            
            TimeSeriesBlobsRandomAccessFile ssdTimeSeriesRandomAccessFile = ssdTimeSeriesFiles.get(blob.getSystemActivityDescriptor());
            if (ssdTimeSeriesRandomAccessFile == null)
                return null;
            
            return loadCachedBytes(ssdTimeSeriesRandomAccessFile, blob);
        }
        else
        {
            return loadCachedBytes(directDatabaseAndArchiveIntegrationCacheFile, blob);
        }
    }

    /**
     * Checks the letter's memory cache first and returns a hit without touching any file.
     * Otherwise it uses the same routing as getCacheFileBytes, but takes temporariness from the
     * isTemporary argument rather than from a blob.
     */
    private byte[][] getCachedSegment(SystemActivityDescriptor systemActivityDescriptor, boolean isTemporary, long rowId, char x, int segment) throws Exception
    {
        LongKeyCache<byte[][]> cache = bytesSegmentsMemoryCache[x - 'a'];
        synchronized (cache) {
            byte[][] segments = cache.get(rowId);
            if (segments != null)
                return segments;
        }

        if(isTemporary) {
            TimeSeriesBlobsRandomAccessFile temporaryTimeSeriesRandomAccessFile = temporaryTimeSeriesFiles.get(systemActivityDescriptor);
            if (temporaryTimeSeriesRandomAccessFile == null)
                return null;
            return loadCachedBytesSegment(temporaryTimeSeriesRandomAccessFile, rowId, x, segment);
        } else if(systemActivityDescriptor.getType() == SystemActivityType.IFD && systemActivityDescriptor.isTemporary()) {
            TimeSeriesBlobsRandomAccessFile ifdTimeSeriesRandomAccessFile = ifdTimeSeriesFiles.get(systemActivityDescriptor);
            if (ifdTimeSeriesRandomAccessFile == null)
                return null;
            return loadCachedBytesSegment(ifdTimeSeriesRandomAccessFile, rowId, x, segment);
        } else if(systemActivityDescriptor.getType() == SystemActivityType.SSD) {
            assert systemActivityDescriptor.isTemporary();
            TimeSeriesBlobsRandomAccessFile ssdTimeSeriesRandomAccessFile = ssdTimeSeriesFiles.get(systemActivityDescriptor);
            if (ssdTimeSeriesRandomAccessFile == null)
                return null;
            return loadCachedBytesSegment(ssdTimeSeriesRandomAccessFile, rowId, x, segment);
        } else {
            return loadCachedBytesSegment(directDatabaseAndArchiveIntegrationCacheFile, rowId, x, segment);
        }
    }

    /**
     * A closed file is reopened before reading, and the assertions expect this only for ifd files.
     * A null stream gives a null result with no byte accounting; otherwise the blob size is added
     * to loadedCacheFileBytes, and also to reloadedBytes when markBytesLoaded returns true.
     */
    private InputStream loadCachedBytes(TimeSeriesBlobsRandomAccessFile timeSeriesRandomAccessFile, TimeSeriesBlob blob) throws Exception
    {
        if(timeSeriesRandomAccessFile.isClosed()) {
            //noinspection deprecation
            assert timeSeriesRandomAccessFile.contains(blob.getRowId());
            assert timeSeriesRandomAccessFile.getBytesFile().getName().startsWith("ifd");
            incrementOpenIfdFilesCount();
            timeSeriesRandomAccessFile.reopen();
        }

        AutoCloseOnFailure autoCloseOnFailure = new AutoCloseOnFailure(timeSeriesRandomAccessFile.createInputStream(blob));
        try
        {
            if(autoCloseOnFailure.isNull())
                return null;

            long size = blob.getSize();
            loadedCacheFileBytes = loadedCacheFileBytes + size;
            if(markBytesLoaded(blob))
                reloadedBytes += size;
            //noinspection resource
            return autoCloseOnFailure.markSuccessful();
        }
        finally
        {
            autoCloseOnFailure.close();
        }
    }

    /**
     * Double-checked load: the per-key lock is taken, the segment cache is checked again because
     * another thread may have filled it while this one waited, and only then is the segment read
     * from file and cached. A null segment is returned without being cached.
     */
    private byte[][] loadCachedBytesSegment(TimeSeriesBlobsRandomAccessFile timeSeriesRandomAccessFile, long rowId, char x, int segmentNumber) throws Exception
    {
        if(timeSeriesRandomAccessFile.isClosed()) {
            assert timeSeriesRandomAccessFile.getBytesFile().getName().startsWith("ifd");
            incrementOpenIfdFilesCount();
            timeSeriesRandomAccessFile.reopen();
        }

        CompoundKey<Long, Character> key = new CompoundKey<Long, Character>(rowId, x);

        // computeIfAbsent gives all threads asking for the same row and letter the same lock
        // object.
        AutoLock lock = loadSegmentLocks.computeIfAbsent(key, k -> new AutoLock());

        LongKeyCache<byte[][]> cache = bytesSegmentsMemoryCache[x - 'a'];
        try (AutoLock autoLock = lock.tryLock(Timeout.start(5000)))
        {
            byte[][] bytes;
            synchronized (cache) {
                bytes = cache.get(rowId);
            }
            if(bytes != null)
                return bytes;
            bytes = timeSeriesRandomAccessFile.readSegment(rowId, x, segmentNumber);
            if(bytes == null)
                return null;

            synchronized (cache) {
                cache.cache(rowId, bytes, MemorySizeUtils.sizeOf(bytes));
            }

           return bytes;
        }
        finally
        {
            // Runs after every attempt, including early returns and failures, so lock and schedule
            // entries for a key never accumulate.
            loadSegmentLocks.remove(key);
            scheduled.remove(key);
        }
    }

    /**
     * Stores a blob's bytes in memory and, for a non-embedded data source, in the shared cache
     * file. A size of -1 skips the size check. For example, a declared size of 100 with 96 bytes
     * present is logged and nothing is cached.
     */
    private void cache(TimeSeriesBlob blob, final byte[][] blobBytes, boolean checkInterruption, IntegerOutput indexCount) throws Exception
    {
        if (blob.getRowId() < 0)
            throw new IllegalArgumentException("blob.getRowId() < 0");

        assert blob.getRowId() >= 0;
        assert ByteArrayUtils.countElements(blobBytes) == blob.getSize();

        if (checkInterruption)
            ThreadUtils.checkInterrupted();

        if (ByteArrayUtils.countElements(blobBytes) != blob.getSize() && blob.getSize() != -1)
        {
            log.error("Blob size (%d) not equal to size (%d) specified in blobSize column: global row id %d", ByteArrayUtils.countElements(blobBytes), blob.getSize(), blob.getRowId());
            return;
        }

        // Only non-embedded data sources keep a file copy. If saving fails the whole shared file
        // is cleared, and the blob is still put in the memory cache below.
        if(!dataSource.getLocal().isEmbedded())
        {
            try
            {
                directDatabaseAndArchiveIntegrationCacheFile.save(blob, blobBytes);
            }
            catch (DataStoreException e)
            {
                log.error(e);
                directDatabaseAndArchiveIntegrationCacheFile.clear();
            }
        }

        bytesMemoryCache.cache(blob.getRowId(), blobBytes, MemorySizeUtils.sizeOf(blobBytes), indexCount);
    }

    /**
     * Serializes one row in the exact order scanIndexedRow reads it. Strings, ensembles and
     * periods are replaced by their dictionary indexes, interning any new value, so the dictionary
     * must be written after the rows it covers.
     */
    @SuppressWarnings({"deprecation", "EmptyTryBlock"})
    private static void appendRowIndexFile(FastDataOutputStream outputStream, RowIndexRow row,
                                           ConcurrentExtendOnlyHashSet<Period> uniquePeriods, UniqueList<String> uniqueTaskRunIdPrefixes,
                                           UniqueList<String> uniqueModuleInstanceIds, UniqueList<Ensemble> uniqueEnsembleMemberLists) throws Exception
    {
        assert row.timeSeriesGroup.isResolved();

        outputStream.writeLong(row.rowId);
        outputStream.writeInt(row.timeSeriesGroup.getIndex());

        // Written as an unsigned short, so at most 65536 distinct module instance ids can be
        // referenced.
        if (row.timeSeriesGroup.isModuleInstance())
            outputStream.writeUnsignedShort(uniqueModuleInstanceIds.internIndexOf(row.moduleInstanceId));
        if(row.timeSeriesGroup.isEnsemble()) {
            int ensembleMembersId;
            synchronized(uniqueEnsembleMemberLists) {
                ensembleMembersId = uniqueEnsembleMemberLists.internIndexOf(row.ensembleMembers);
            }
            CacheFileUtils.writeCompressedInt(outputStream, ensembleMembersId);
        }

		// Equal periods share one index, and scanIndexedRow resolves that index through the
		// periods array.
		Period internedPeriod = internPeriod(uniquePeriods, row.period);
		outputStream.writeInt(internedPeriod.getIndex());

        if (row.timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime())
            outputStream.writeLong(row.externalForecastTime);

        SystemActivityDescriptor systemActivityDescriptor = row.systemActivityDescriptor;

        // The activity is stored as prefix index, main id and sub id, the same triple
        // scanIndexedRow passes to the descriptor lookup.
        CacheFileUtils.writeCompressedInt(outputStream, uniqueTaskRunIdPrefixes.internIndexOf(systemActivityDescriptor.getIdPrefix()));
        outputStream.writeInt(systemActivityDescriptor.getMainIntId());
        CacheFileUtils.writeCompressedInt(outputStream, systemActivityDescriptor.getSubIntId());
    }

    /**
     * A period not yet in the set gets an index taken from the set's size when the callback runs,
     * and the instance in the set is returned, so equal periods end up with one index.
     */
    private static Period internPeriod(ConcurrentExtendOnlyHashSet<Period> uniquePeriods, Period period) {
		return uniquePeriods.intern(period, (p) -> {
			p.setIndex(uniquePeriods.size());
			return p;
		});
    }
}
