/*
 * Keeps an index of database time series rows. Known global row ids are held in memory, and row
 * details are appended to a compressed row index file under indexFileLock, with rows waiting in a
 * queue until they are flushed. The scan methods read JDBC-style result sets and hand each row's
 * global row id to callbacks, skipping ids recorded as duplicates. Compaction rewrites the index
 * file from the rows still found in the database, then swaps in the new unique lists and counts.
 * compactIndexFiles and isCompactIndexFilesRequired both throw until initialScanFinished is set,
 * and close flushes and closes the index before it releases the executor and the temporary files.
 */
package nl.ixvodex.fews.system.data.tables;
import java.io.File;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.Ensembles;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.RowIdList;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.LongRange;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.FastDataOutputStream;
import nl.ixvodex.util.io.TempDirFactory;
import org.apache.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage {
    private static final Logger log = Logger.getLogger(TimeSeriesTable.class);

    /**
     * Source of the local connection, used for row id queries, server time and the schema
     * modification time.
     */
    private final  ExtendedDataSource dataSource;
    /**
     * Schema modification time read when the table was set up; it is written into the index file
     * header and compared again by validateSchemaModificationTime.
     */
    private final long schemaModificationTime;
    private final ThreadPoolExecutor readExecutorService;

    /**Set of unique global row ids.
    * Used to cleanup the cache file data when they are removed from database.*/
    private final RowIdSet rowIds = new RowIdSet();
    private final RowIdSet duplicateRowIds = new RowIdSet(); // rowIds reported as non unique
    private final File rowIndexFile;
    /**
     * Compaction and the compaction check both throw while this is false.
     */
    private boolean initialScanFinished = false;
    /**
     * These unique lists are replaced as whole objects after compaction rather than edited in
     * place, so volatile lets readers see the new list.
     */
    private volatile UniqueList<Period> uniquePeriods;
    private volatile UniqueList<String> uniqueTaskRunIdPrefixes;
    private volatile UniqueList<String> uniqueModuleInstanceIds;
    private volatile UniqueList<Ensemble> uniqueEnsembleMemberLists = new UniqueList<>();
    private final Ensembles ensembles;

    /** Global rowIds of missing blobs are added to this set*/
    private volatile RowIdSet missingBlobs = new RowIdSet();

    /**
     * Starts at DateUtils.YEAR1900, so before any scan every row counts as newer than the last
     * scan.
     */
    private volatile long lastScanTime = DateUtils.YEAR1900;
    /**
     * closeIndexFile truncates the file when this is at most 1000 and writes a pool index file
     * otherwise; compaction resets it to 0.
     */
    private volatile int flushedRowsIndexFileCount;
    /**
     * Counts rows scanned from result sets that are not MemoryResultSet instances.
     */
    private final AtomicInteger progressRowIndex = new AtomicInteger();

    private File tempDir;
    /**
     * These three maps of random access blob files are deleted through TimeSeriesTempFileUtils in
     * close, together with their entries in bytesMemoryCache.
     */
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> temporaryTimeSeriesFiles 
        = new HashMap<>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ifdTimeSeriesFiles
        = new HashMap<>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ssdTimeSeriesFiles
        = new HashMap<>();
    private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;
    private final LongKeyCache<byte[][]> bytesMemoryCache;
    private boolean closed = false;

    /**
     * Rows not yet written to the index file; compaction adds their ids to the surviving set so
     * they are not dropped from rowIds.
     */
    private final ConcurrentLinkedQueue<RowIndexRow> unflushedRowIndexRows = new ConcurrentLinkedQueue<>();


    /**
     * Guards the index output stream, the transaction and the size and count fields below;
     * closeIndexFile and compactIndexFiles hold it for their whole run.
     */
    private final AutoLock indexFileLock = new AutoLock();
    private Transaction rowIndexTransaction = null;
    private FastDataOutputStream rowIndexOutputStream = null;
    /**
     * Row count per time series group, indexed by TimeSeriesGroup.getIndex(); entries that are
     * zero are not counted as groups.
     */
    private int[] rowIndexCounts = Clasz.ints.emptyArray();
    /**
     * Size that closeIndexFile truncates the index file to when few rows were flushed.
     */
    private long rowIndexFileSize = 0;
    private int indexedRowsCount = 0, compressedRowCount;
    private long rowIndexFileSizeAfterLastCompact = 0;
    private volatile int indexFileGroupCountAfterLastCompact = 0;
    private volatile long lastCompactIndexFilesTime = DateUtils.YEAR1900;

    /**
     * Immutable holder for one row's index data, used both in the unflushed queue and when
     * appending during compaction.
     */
    private static final class RowIndexRow {

        private final long rowId;
        private final TimeSeriesGroup timeSeriesGroup;
        private final String moduleInstanceId;
        private final Ensemble ensembleMembers;
        private final Period period;
        private final long externalForecastTime;
        private final SystemActivityDescriptor systemActivityDescriptor;

        private RowIndexRow(long rowId, TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, Ensemble ensembleMembers, Period period, long externalForecastTime, SystemActivityDescriptor systemActivityDescriptor) {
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
     * CONTINUE_SCAN binds scan bounds as parameters, while the other kinds bind a list of row ids.
     */
    private enum Query {
        ONLY_BLOBS,
        ONLY_LOCAL_INT_ID,
        WITHOUT_BLOBS,
        INCLUDING_BLOBS,
        CONTINUE_SCAN
    }


    /**
     * Splits a list of ascending row ids into blocks of list indexes, not ids, for batched
     * queries. Negative ids and ids the callback excludes are skipped, but a block spans every
     * index from its start to its end, so putPreparedStatementRowIds filters again through the
     * callback. A block closes when it already holds 20 indexes or its total size is over
     * maxBlockSize. Example: 45 included rows and a large limit give [0,19], [20,39] and [40,44].
     */
    private LongRange[] getPreparedStatementRowIdListRanges(RowIdList rowIds, TimeSeriesBlob[] blobs, SearchCallBack callBack, long maxBlockSize) {
        long startId = rowIds.getRowId(0);
        long previousId = startId;
        long previousSize = -1;
        long endId = -1;
        int startIndex = -1;
        int endIndex = -1;

        LongRange[] longRanges = new LongRange[10];
        int blockCount = 0;
        int size = rowIds.size();
        for (int i = 0; i < size; i++) {
            long id = rowIds.getRowId(i);
            if (id < 0) continue;
            if (!callBack.include(rowIds, i)) continue;

            if (startIndex == -1) { // start a new block ..
                startIndex = i;
                endIndex = i;
                // With no blob array every row counts as 262144 bytes.
                previousSize = blobs == null ? 262144L : blobs[i].getSize();
            }
            else {
                assert id >= previousId;
                // The size test runs before the current row's size is added, so a block can exceed
                // maxBlockSize by its last row. Example with no blobs and a limit of 500000:
                // 262144 passes, 524288 does not, so blocks hold two rows.
                if (i - startIndex >= 20 || previousSize > maxBlockSize) { // create a range

                    assert previousId >= startId;
                    // The array starts with 10 slots and ensureCapacity grows it as needed.
                    longRanges = LongRange.clasz.ensureCapacity(longRanges, blockCount + 1);
                    longRanges[blockCount++] = LongRange.create(startIndex, i - 1);
                    // endId is set to the last id of the block just closed.
                    endId = previousId;
                    startId = id;

                    startIndex = i;
                    previousSize = 0L;
                }

                previousSize += blobs == null ? 262144L : blobs[i].getSize();
                previousId = id;
                endIndex = i;
            }
        }

        // Emits the block still open at the end of the loop; the result is trimmed to blockCount.
        if (startIndex != -1 && endId != previousId) {
            longRanges = LongRange.clasz.ensureCapacity(longRanges, blockCount + 1);
            longRanges[blockCount++] = LongRange.create(startIndex, endIndex);
        }
        return LongRange.clasz.resizeArray(longRanges, blockCount);
    }


    /* Puts the row ids of the range (or the given scan bounds) into the prepared statement parameters.*/
    private static void putPreparedStatementRowIds(Query query, RowIdList rowIds, LongRange range, long[] startAndEndInt, SearchCallBack callBack, ExtendedPreparedStatement statement)
        throws SQLException {
        assert range.getMinInt() >= 0;
        // For a continued scan no row list is used: either the range bounds become parameters 1
        // and 2, or each value of startAndEndInt is bound in order starting at parameter 1.
        if (query == Query.CONTINUE_SCAN) {
            assert rowIds == null;
            if (startAndEndInt == null) {
                statement.setLong(1, range.getMinInt());
                statement.setLong(2, range.getMaxInt());
            }
            else
                for (int j = 0; j < startAndEndInt.length; j++) {
                    statement.setLong(j + 1, startAndEndInt[j]);
                }
            return;
        }

        assert rowIds != null;
        assert range.getMaxInt() < rowIds.size();
        // Parameters are cleared and then bound from 1 for each included row, so the statement
        // needs exactly as many placeholders as the callback includes in the range.
        statement.clearParameters();
        int dbIndex = 1;
        for (int rangeIndex = (int)range.getMinInt(), rangeEndIndex = (int)range.getMaxInt();
             rangeIndex <= rangeEndIndex; rangeIndex++) {
            if (callBack.include(rowIds, rangeIndex)) {
                long rowId = rowIds.getRowId(rangeIndex);
                statement.setLong(dbIndex++, rowId);
            }
        }
    }

    /**
     * Matches each result row back to its position in rowIds and passes it to
     * searchCallBack.found. Only the previous id is remembered, so only duplicates on adjacent
     * rows are skipped. An id not in the list raises IllegalStateException, which, like other
     * failures, goes to rs.error. The method always returns true.
     */
    private static boolean scan(RowIdList rowIds, LongRange range, ExtendedResultSet rs,
                                SearchCallBack searchCallBack) throws SQLException {

        int rangeIndex = (int)range.getMinInt();
        int rangeEndIndex = (int)(range.getMaxInt() - range.getMinInt() + 1);

        long duplicateGlobalRowId = -1;
        while (rs.next()) {
            try {
                int globalRowIdIndex = rs.findColumn("globalRowId", "localIntId");
                long globalRowId = rs.getLong(globalRowIdIndex);

                assert !rs.wasNull();

                if (globalRowId == duplicateGlobalRowId) {
                    log.warn("duplicate global row id found " + globalRowId);
                    continue;
                }
                duplicateGlobalRowId = globalRowId;

                int index = rowIds.indexOf(rangeIndex, rangeEndIndex, globalRowId);
                if (index == -1)
                    throw new IllegalStateException("index == -1");

                searchCallBack.found(rowIds, index, rs);
            }
            // Catch element and continue.
            // rs.error(Exception) can decide what to do
            catch (Exception e) {
                // Failures whose message contains "Record is deleted" are skipped and never reach
                // rs.error.
                if (e.getMessage() != null &&
                    e.getMessage().contains("Record is deleted")) {
                    continue; // ignore concurrently deleted records
                }
                rs.error(e);
            }
        }
        return true;
    }

    /**
     * Returns the sorted ids of rows whose modification or available time is at or after
     * afterTime, minus ids already in rowIds. A null id throws SQLException. Duplicates stay in
     * the returned array; checkUnique only records them.
     */
    private long[] getNewSortedRowIds(long afterTime) throws SQLException {
        long[] preparedStatementRowIds = dataSource.getLocal().parse(
            FewsSqlUtils.decorateSqlWithTimeSpan("SELECT [globalRowId][localIntId] FROM TimeSeries WHERE [localModificationTime][localAvailableTime]>=?", afterTime),
            statement -> {
                statement.setLong(1, afterTime);
                if (log.isDebugEnabled())
                    log.debug(statement.getName() + ":1> " + afterTime);
            },
            rs -> {
                long[] newRowIds = Clasz.longs.newArray();
                int index = 1;
                while (rs.next()) {
                    int globalRowIdIndex = rs.findColumn("globalRowId", "localIntId");
                    long globalRowId = rs.getLong(globalRowIdIndex);
                    if (rs.wasNull())
                        throw new SQLException("Rowid was null");
                    newRowIds = Clasz.longs.append1(newRowIds, globalRowId);
                    if (log.isDebugEnabled())
                        log.debug(rs.getStatement().getName() + " added rowId: " + index++ + ":" + globalRowId);
                }
                return Clasz.longs.resizeArray(newRowIds);
            }
        );

        long[] newRowIds;
        // rowIds is read under its own monitor, the same one compaction takes when it prunes the
        // set.
        synchronized (rowIds) {
            newRowIds = Clasz.longs.remain(preparedStatementRowIds, value -> !rowIds.contains(value));
        }

        Arrays.sort(newRowIds);
        checkUnique(newRowIds);
        return newRowIds;
    }

    /**
     * Requires sorted input so that equal ids are adjacent. Example: [3, 5, 5, 8] logs 5 once and
     * adds it to duplicateRowIds, which the row scan then skips.
     */
    private void checkUnique(long[] newRowIds) {
        long previousRowId = Long.MIN_VALUE;
        for (long rowId : newRowIds) {
            if (rowId == previousRowId) {
                log.error("Non unique global row id found " + rowId);
                synchronized (duplicateRowIds) {
                    duplicateRowIds.add(rowId);
                }
            }
            previousRowId = rowId;
        }
    }

    /**
     * Feeds each result row to scanRow under the given lock, which is held for the whole pass and
     * taken interruptibly. Returns -1 for an empty result set and otherwise the largest global row
     * id seen. When groups is given, it runs in step with the result rows by position.
     */
    private long scan(ExtendedResultSet rs, TimeSeriesGroup[] groups, InternalScanCallBack callBack,
                      SystemActivityDescriptors systemActivities, TaskRunDescriptors taskRuns, ModifierDescriptors modifiers,
                      long lastImportTaskRunId, AutoLock lock) throws SQLException {

        if (!rs.next()) return -1;
        int index = -1;
        long lastGlobalRowId = -1;
        try (AutoLock lk = lock.lockInterruptibly()) {
            do {
                // The index is raised before any skip, so rows skipped as duplicates still use up
                // their groups entry and the positions stay aligned.
                index++;
                try {
                    long globalRowId = rs.getLong(rs.findColumn("globalRowId", "localIntId"));
                    if (globalRowId > lastGlobalRowId)
                        lastGlobalRowId = globalRowId;

                    if (rs.wasNull()) throw new SQLException("Int id was null");

                    synchronized (duplicateRowIds) {
                        // In this do-while loop, continue jumps to the rs.next() test, so the
                        // duplicate row is skipped without counting progress.
                        if (duplicateRowIds.contains(globalRowId))
                            continue;
                    }

                    if (!(rs instanceof MemoryResultSet))
                        progressRowIndex.incrementAndGet();

                    scanRow(rs, groups == null ? null : groups[index], systemActivities, taskRuns, modifiers, callBack, globalRowId, lastImportTaskRunId);
                }
                // Catch element and continue.
                // rs.error(Exception) can decide what to do
                catch (Exception e) {
                    // A failure on one row goes to rs.error and does not stop the loop unless
                    // rs.error throws.
                    rs.error(e);
                }
            } while (rs.next());
            // Checks that the result set had exactly as many rows as groups.
            assert groups == null || index == groups.length - 1;
        }
        return lastGlobalRowId;
    }

    @Override
    public void close() throws Exception {
        // Only the first call does anything; later calls return at once.
        if (closed) return;
        closed = true;
        // The index file is flushed and closed before the executor is shut down and the temporary
        // blob files are deleted.
        closeIndexFile();
        if (readExecutorService != null)
            readExecutorService.shutdown();

        if (directDatabaseAndArchiveIntegrationCacheFile != null) {
            directDatabaseAndArchiveIntegrationCacheFile.removeTemporary();
            directDatabaseAndArchiveIntegrationCacheFile.close();
        }

        TimeSeriesTempFileUtils.delete(temporaryTimeSeriesFiles.values(), bytesMemoryCache);
        TimeSeriesTempFileUtils.delete(ifdTimeSeriesFiles.values(), bytesMemoryCache);
        TimeSeriesTempFileUtils.delete(ssdTimeSeriesFiles.values(), bytesMemoryCache);
        if (tempDir != null) {
            TempDirFactory.deleteTempDirInBackground(tempDir);
        }
        temporaryTimeSeriesFiles.clear();
    }

    /**
     * Does nothing when no output stream is open. It flushes pending rows and closes the stream.
     * If a row index transaction is still set, the file is left as it is. Otherwise a file with at
     * most 1000 flushed rows is truncated to rowIndexFileSize, and larger ones get a pool index
     * file written from the current lists and counts.
     */
    private void closeIndexFile() throws Exception {
        try (AutoLock lock = indexFileLock.lockInterruptibly()) {
            if (rowIndexOutputStream == null) return;

            flushRowIndexFile();

            CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
            rowIndexOutputStream = null;
            if (rowIndexTransaction != null) return;
            if (flushedRowsIndexFileCount <= 1000)
                FileUtils.truncate(rowIndexFile, rowIndexFileSize);
            else
                createPoolIndexFile(
                    uniquePeriods, uniqueTaskRunIdPrefixes, uniqueModuleInstanceIds, uniqueEnsembleMemberLists,
                    lastScanTime,
                    rowIndexCounts, indexedRowsCount, compressedRowCount, CacheFileUtils.getFileLength(rowIndexFile), rowIndexFileSizeAfterLastCompact,
                    indexFileGroupCountAfterLastCompact, lastCompactIndexFilesTime);
        }
    }

    @Override
    public boolean isCompactIndexFilesRequired() throws Exception {
        if (!initialScanFinished)
            throw new IllegalStateException("!initialScanFinished");

        // Uses database server time: no compaction within one hour of the last one.
        if (dataSource.getLocal().getCurrentServerTime() - lastCompactIndexFilesTime < 3600000L) // 1h not often
            return false;

        if (indexedRowsCount == 0) return false;
        long fileLength = rowIndexFile.length();
        long newIndexedData = fileLength - rowIndexFileSizeAfterLastCompact;
        // Example: a 10 MiB file that was 6 MiB after the last compaction has 4 MiB of new data,
        // which is over both 2 MiB and a quarter of the file (2.5 MiB), so compaction is required.
        if (newIndexedData > 2048*1024 && newIndexedData > fileLength/4)
            return true;

        // Groups are counted as the non-zero entries of rowIndexCounts.
        int groupCount = rowIndexCounts.length - IntArrayUtils.count(rowIndexCounts, 0);
        return groupCount - indexFileGroupCountAfterLastCompact > 100 &&
            newIndexedData > groupCount/4;
    }

    @Override
    public long getLastCompactIndexFilesTime() {
        return lastCompactIndexFilesTime;
    }

    /**
     * Rebuilds the index file from the rows in the index and the row ids in the database while
     * holding indexFileLock throughout. It returns the database row ids plus the unflushed row
     * ids, and removes from rowIds every non-negative id outside that set. The append stream is
     * opened again in the finally block whether or not compaction succeeds.
     */
    @Override
    public RowIdSet compactIndexFiles(SystemActivityDescriptors svas, TaskRunDescriptors taskRuns) throws Exception  {
        if (!initialScanFinished)
            throw new IllegalStateException("!initialScanFinished");

        try (AutoLock lock = indexFileLock.lockInterruptibly()) {
            // Read before the flush and the database query; this value, not a later one, is stored
            // in the new pool index file.
            long compactLastScanTime = lastScanTime;
            flushRowIndexFile();
            RowIdSet allRowIds = new RowIdSet();
            // Collects every row id currently in the database; this set is passed to
            // scanRowIndexFile and becomes the returned set.
            findDatabaseRowIds(allRowIds);

            File newCompactedFile = new File(rowIndexFile + ".tmp");
            boolean compactSucceeded = false;
            try {
                // The append stream is closed before the file is read and replaced.
                CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
                rowIndexOutputStream = null;

                UniqueList<Period> periods = new UniqueList<>(uniquePeriods.size());
                UniqueList<String> taskRunIdPrefixes = new UniqueList<>(uniqueTaskRunIdPrefixes.size());
                UniqueList<String> moduleInstanceIds = new UniqueList<>(uniqueModuleInstanceIds.size());
                UniqueList<Ensemble> mups = new UniqueList<>(uniqueEnsembleMemberLists.size());
                // Local array sized like the field and filled during the rewrite; it replaces the
                // field only after the move.
                int[] rowIndexCounts = new int[this.rowIndexCounts.length];

                try (Transaction t = new Transaction();
                     FastDataOutputStream out = CacheFileUtils.createCompressedOutputStream(indexFileLock, newCompactedFile, t, "TimeSeriesTableCache", "7.01", schemaModificationTime)) {
                    // Only the index fields are carried over; the flag and localModificationTime
                    // given to the callback are dropped.
                    scanRowIndexFile((rowId, timeSeriesGroup, moduleInstanceId, ensembleMembers, period, externalForecastTime, systemActivityDescriptor, taskRunDescriptor, flag, localModificationTime) ->
                        compactIndexAppendRowIndexFile(out, periods, taskRunIdPrefixes, moduleInstanceIds, mups, rowIndexCounts,
                            rowId, timeSeriesGroup, moduleInstanceId, ensembleMembers, period, externalForecastTime, systemActivityDescriptor, taskRunDescriptor),
                        svas, taskRuns, allRowIds);
                    // The transaction commits only after every row is written; if writing throws,
                    // it closes without committing.
                    t.commit();
                }

                int groupCount = rowIndexCounts.length - IntArrayUtils.count(rowIndexCounts, 0);
                int rowCount = IntArrayUtils.sum(rowIndexCounts);
                long fileLength = CacheFileUtils.getFileLength(newCompactedFile);
                long currentServerTime = dataSource.getLocal().getCurrentServerTime();

                // The row count is passed as both the indexed and compressed counts, and the new
                // file length as both the current size and the size after compaction, so growth
                // since compaction starts again at zero.
                createPoolIndexFile(periods, taskRunIdPrefixes, moduleInstanceIds, mups, compactLastScanTime,
                    rowIndexCounts, rowCount, rowCount, fileLength, fileLength, groupCount, currentServerTime);

                // The compacted file replaces the index file only after the pool index file is
                // written.
                FileUtils.move(newCompactedFile, rowIndexFile, StandardCopyOption.REPLACE_EXISTING);
                uniqueTaskRunIdPrefixes = taskRunIdPrefixes;
                uniqueModuleInstanceIds = moduleInstanceIds;
                uniqueEnsembleMemberLists = mups;
                ensembles.setEnsembleMemberLists(mups);
                uniquePeriods = periods;
                missingBlobs = new RowIdSet();
                this.indexedRowsCount = rowCount;
                this.compressedRowCount = rowCount;
                this.rowIndexCounts = rowIndexCounts;
                this.rowIndexFileSizeAfterLastCompact = fileLength;
                this.rowIndexFileSize = fileLength;
                this.flushedRowsIndexFileCount = 0;
                this.lastCompactIndexFilesTime = currentServerTime;

                // Rows still in the queue may not be in the database result yet, and adding them
                // keeps their ids in rowIds.
                for (RowIndexRow rowIndexRow : unflushedRowIndexRows)
                    allRowIds.add(rowIndexRow.rowId);

                synchronized (rowIds) {
                    // Negative ids are always kept; only non-negative ids outside the surviving
                    // set are removed.
                    rowIds.removeAll(rowId -> rowId >= 0 && !allRowIds.contains(rowId));
                }


                compactSucceeded = true;
                return allRowIds;
            }
            finally {
                // On failure only the temporary file is deleted; the old index file and the
                // in-memory state stay as they were.
                if (!compactSucceeded) // new file is not needed
                    FileUtils.deleteIfExists(newCompactedFile);
                rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, rowIndexFile);
            }
        }
    }

    @Override
    public long getLastScanTime() {
        return lastScanTime;
    }

    @Override
    public long getCurrentTime() throws Exception {
        return dataSource.getLocal().getCurrentServerTime();
    }

    /**
     * Throws an Error rather than an Exception when the stored schema time differs from the
     * database's current one.
     */
    @Override
    public void validateSchemaModificationTime() throws Exception {
        if (schemaModificationTime == FewsSqlUtils.getSchemaModificationTime(dataSource.getLocal()))
            return;
        throw new Error("Schema modification time is changed, restart of FEWS is required");
    }

    private void validateSchemaModificationTime(ExtendedConnection connection) throws Exception {
        if (schemaModificationTime == FewsSqlUtils.getSchemaModificationTime(connection))
            return;
        throw new Error("Schema modification time is changed, restart of FEWS is required");
    }

    /**
     * Appends one row to the compacted file using the new unique lists, and raises that group's
     * count. For rows with a task run whose group is not a modifier, the row's period is added to
     * the task run descriptor and its blob count is raised, so these task run totals are built
     * again during compaction. The descriptor itself is not kept in the RowIndexRow.
     */
    private static void compactIndexAppendRowIndexFile(FastDataOutputStream out, UniqueList<Period> uniquePeriods,
                                                       UniqueList<String> uniqueTaskRunIdPrefixes,
                                                       UniqueList<String> uniqueModuleInstanceIds, UniqueList<Ensemble> uniqueEnsembles, int[] rowIndexCounts,
                                                       long globalRowId, TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, Ensemble ensembleMembers, Period period, long externalForecastTime,
                                                       SystemActivityDescriptor systemActivityDescriptor, TaskRunDescriptor taskRunDescriptor)
            throws Exception {
        if (taskRunDescriptor != TaskRunDescriptor.NONE && !timeSeriesGroup.isModifier()) {
            taskRunDescriptor.addTimeSeriesOutputPeriod(period);
            taskRunDescriptor.incrementTimeSeriesBlobCount();
        }
        appendRowIndexFile(out, new RowIndexRow(globalRowId, timeSeriesGroup, moduleInstanceId, ensembleMembers, period,
                externalForecastTime, systemActivityDescriptor), uniquePeriods, uniqueTaskRunIdPrefixes,
                uniqueModuleInstanceIds, uniqueEnsembles);
        rowIndexCounts[timeSeriesGroup.getIndex()]++;
    }
}
