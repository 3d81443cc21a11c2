/*
 * Keeps the ModuleInstanceRuns database table and a local two-file cache of its rows in step. The
 * row index file holds compact integer records, and the dictionary file holds the shared string
 * list plus the counters needed to read and trust the row file. continueScan must run first: its
 * first call loads both files, and each call queries rows changed since the previous scan and
 * hands them to the ScanCallBack. Rows found by scans or stored by addAll wait in a concurrent
 * queue and are appended to the row file under indexFileLock in batches. compactIndexFiles
 * rewrites the row file from the in-memory descriptors, validateIndexFiles checks the database
 * against them, and close flushes the queue and records the final counters.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.sql.Types;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.runs.FssPartitionedRun;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceIdDecorationUtils;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.io.FastDataOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * indexFileLock guards the row file stream, the counters that are written to the dictionary, and
 * the draining of the queue. Scans and addAll can add rows to the queue without holding the lock.
 */
class ModuleRunsTable implements ModuleRunDescriptorsStorage, IndexFileSupporter {
    private static final Logger log = LogManager.getLogger();

    private final ExtendedDataSource dataSource;
    private final long schemaModificationTime;
    private final Committer committer;
    /**
     * Each row record stores indices into this list instead of strings, so the dictionary file
     * must be written after every row that uses a new index. It is volatile because
     * readPoolIndexFile and compactIndexFiles replace the whole list rather than changing it in
     * place.
     */
    private volatile UniqueList<String> uniqueStrings = new UniqueList<String>(1000);
    private final File indexFile;
    private final File dictionaryFile;
    /**
     * Descriptors that are known in memory but not yet written to the row file. The queue is
     * drained only in flushRowIndexFile, which needs indexFileLock.
     */
    private final ConcurrentLinkedQueue<ModuleRunDescriptor> unflushedRowIndexRows = new ConcurrentLinkedQueue<ModuleRunDescriptor>();
    /**
     * YEAR1900 means no scan has completed yet, and continueScan then treats the work as building
     * new index files from scratch.
     */
    private volatile long lastScanTime = DateUtils.YEAR1900;
    /**
     * Table modification time recorded by the last successful query. While the table still reports
     * this value, continueScan skips the query unless another condition forces it.
     */
    private long modificationTime = DateUtils.YEAR1900;
    /**
     * Set by scanRow when a row's task run could not be resolved, so the next continueScan queries
     * again even if the table did not change.
     */
    private boolean lastScanForeignKeyMissing = false;
    /**
     * Makes sure only one call loads the cache files; continueScan resets it when loading throws.
     */
    private final AtomicBoolean initialScanPerformed = new AtomicBoolean(false);
    private final AutoLock indexFileLock = new AutoLock();
    /**
     * Append stream of the row file. It is null before the first scan and while continueScan or
     * compactIndexFiles has the file closed, and addAll refuses to run while it is null.
     */
    private FastDataOutputStream rowIndexOutputStream = null;
    /**
     * Non-null only while a fresh compressed row file created by clearIndexFiles is still
     * uncommitted; continueScan commits it and sets it back to null.
     */
    private Transaction rowIndexTransaction = null;
    /**
     * Number of rows written to the row file, with both its parts counted; size() adds the queued
     * rows to it.
     */
    private volatile int indexedRowCount = 0;
    /**
     * The first compressedRowCount rows sit in the compressed part of the row file, and the rows
     * after them up to indexedRowCount sit in the appended uncompressed tail.
     */
    private int compressedRowCount = 0;
    /**
     * Byte length of the compressed part, passed when reading so that section can be read
     * separately from the tail; it is written to the dictionary and must not be zero there.
     */
    private long rowIndexFileSizeAfterLastCompact = 0;
    /**
     * True when reading the dictionary cut trailing bytes off the row file; the next scan then
     * writes a fresh dictionary that matches the shortened file.
     */
    private boolean rowIndexFileTruncated = false;
    /**
     * Rows were appended since the dictionary was last written; close writes a new dictionary only
     * when this is set.
     */
    private boolean rowIndexFileChanged = false;


    /**
     * The schema modification time is passed, together with a format name and version, to every
     * cache stream this class opens, which ties both cache files to the current schema.
     */
    ModuleRunsTable(ExtendedDataSource dataSource, File cacheDir) throws Exception {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
        schemaModificationTime = FewsSqlUtils.getSchemaModificationTime(dataSource.getLocal());
        committer = new Committer("ModuleInstanceRuns", "taskRunId");
        indexFile = CacheFileUtils.ensureWritableRenameObsolete(cacheDir, "moduleRun_index.cbin");
        dictionaryFile = CacheFileUtils.ensureWritableRenameObsolete(cacheDir, "moduleRun_dictionary.cbin");
    }

    /**
     * Checks the primary key (taskRunId, moduleInstanceId), the indices on globalRowId and
     * localModificationTime, a conflicting index on synchLevel, and the foreign key to TaskRuns.
     */
    public void checkKeysAndIndices() throws SQLException {
        FewsSqlUtils.checkPrimaryKey(dataSource, "ModuleInstanceRuns", "taskRunId", "moduleInstanceId");
        FewsSqlUtils.checkIndex(dataSource, "ModuleInstanceRuns", true, "globalRowId");
        FewsSqlUtils.checkIndex(dataSource, "ModuleInstanceRuns", false, "localModificationTime");
        FewsSqlUtils.checkForConflictingIndex(dataSource, "ModuleInstanceRuns", "synchLevel");
        FewsSqlUtils.checkForeignKey(dataSource, "ModuleInstanceRuns", "TaskRuns", "taskRunId");
    }

    /**
     * Brings the callback up to date with the table. The first successful call loads the cache
     * files; each call then queries only rows changed since the previous scan, minus a tolerance.
     * After a fresh build or a truncated file, it rewrites the dictionary and reopens the row
     * file. resetIndexFile forces a query from YEAR1900.
     */
    @Override
    public void continueScan(final ScanCallBack callBack, final TaskRunDescriptors taskRunDescriptors, final long scanTime, final boolean resetIndexFile) throws Exception {
        // Only the first caller loads the files. If loading throws, the finally block clears the
        // flag so a later call tries again instead of running with a closed stream.
        if (!initialScanPerformed.getAndSet(true)) {
            boolean ok = false;
            try (AutoLock ignored = indexFileLock.lockInterruptibly()) {
                openAndScanIndexFiles(callBack, taskRunDescriptors);
                assert rowIndexOutputStream != null;
                ok = true;
            } finally {
                if (!ok)
                    initialScanPerformed.set(false);
            }
        }
        // This is read after loading on purpose. An empty or unreadable cache leaves lastScanTime
        // at YEAR1900, so the same call performs the full rebuild.
        final boolean resetIndex = lastScanTime == DateUtils.YEAR1900;
        if (resetIndex && log.isInfoEnabled()) {
            log.info("Building new module run index files");
        }
        final long tableModificationTime = dataSource.getLocal().getTableModificationTime("ModuleInstanceRuns");
        // A query runs if a task run was missing last time, if the table's modification time
        // differs from the one recorded, or if a reset is requested.
        if (lastScanForeignKeyMissing || modificationTime != tableModificationTime || resetIndexFile) {
            lastScanForeignKeyMissing = false;
            // The window is widened by the tolerance so rows whose timestamps lag are not missed.
            // For example, with lastScanTime at 10:00:00 and a tolerance of 5000 ms, the query
            // starts at 09:59:55. Rows seen again make callBack.found return null, and scanRow
            // drops them.
            final long fromTime = resetIndexFile ? DateUtils.YEAR1900 : lastScanTime - dataSource.getToleranceMillis();
            dataSource.getLocal().executeQuery(
                    FewsSqlUtils.decorateSqlWithTimeSpan(
                            "SELECT taskRunId, moduleInstanceId, previousTaskRunId, [localModificationTime][localAvailableTime] FROM ModuleInstanceRuns WHERE [localModificationTime][localAvailableTime]>=?",
                            fromTime),
                    s -> ((ExtendedPreparedStatement) s).setTimestamp(1, fromTime),
                    r -> {
                        // minTime lets readTaskRunDescriptor judge rows that are newer than this
                        // scan time minus the local tolerance.
                        final long minTime = scanTime - dataSource.getLocal().getToleranceMillis();
                        r.forEach(r::error, () ->
                                scanRow(r, callBack, taskRunDescriptors, minTime)
                        );
                        // These are updated only after every row has been handled. A failing query
                        // leaves both times unchanged, so the next call repeats the same window.
                        lastScanTime = scanTime;
                        modificationTime = tableModificationTime;
                    }
            );
            // After a fresh build or a truncated row file, the dictionary on disk no longer
            // describes the row file, so it is rewritten here rather than only in close.
            if (resetIndex || rowIndexFileTruncated) {
                rowIndexFileTruncated = false;
                try (AutoLock ignored = indexFileLock.lockInterruptibly()) {
                    flushRowIndexFile();
                    // Commits the compressed file started by clearIndexFiles. It is non-null only
                    // after a rebuild.
                    if (rowIndexTransaction != null) {
                        rowIndexTransaction.commit();
                    }
                    CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
                    rowIndexOutputStream = null;
                    rowIndexTransaction = null;

                    // For a fresh build, the whole file written so far is the compressed part. For
                    // example, 5000 rows make compressedRowCount 5000, and the part length becomes
                    // the current file length.
                    if (resetIndex) {
                        if (log.isInfoEnabled()) {
                            log.info("Build new module run index files finished");
                        }
                        rowIndexFileSizeAfterLastCompact = CacheFileUtils.getFileLength(indexFile);
                        compressedRowCount = indexedRowCount;
                    }
                    // Written after flushRowIndexFile, so every string index used by the appended
                    // rows is already in uniqueStrings.
                    createPoolIndexFile(uniqueStrings,
                            lastScanTime,
                            indexedRowCount,
                            compressedRowCount,
                            CacheFileUtils.getFileLength(indexFile),
                            rowIndexFileSizeAfterLastCompact);
                    // Reopened for appending, so rows added later go to the uncompressed tail
                    // after the part just recorded.
                    rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);
                }
            }
        }
    }

    /**
     * Reads the dictionary first, because the row reader needs its strings and counters. On any
     * failure, it empties the callback, reports the problem through handleException, and starts an
     * empty compressed row file. lastScanTime stays at YEAR1900, which makes continueScan rebuild.
     */
    private void openAndScanIndexFiles(final ScanCallBack callBack, final TaskRunDescriptors runDescriptors) throws Exception {
        try {
            readPoolIndexFile();
            scanRowIndexFile(callBack, runDescriptors);
            rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);
        } catch (Exception e) {
            callBack.clearAll();
            CacheFileUtils.handleException(e, dataSource, dictionaryFile);
            clearIndexFiles();
        }
    }

    /**
     * Reads compressedRowCount rows from the compressed part and the remaining rows from the tail.
     * For example, with indexedRowCount 150 and compressedRowCount 100, rows 0 to 99 come from the
     * first stream and rows 100 to 149 from the second. Either stream must end exactly after its
     * rows.
     */
    private void scanRowIndexFile(final ScanCallBack callBack, final TaskRunDescriptors runDescriptors) throws Exception {
        callBack.ensureCapacity(indexedRowCount);
        try (final InputStream stream = CacheFileUtils.openPartiallyCompressedFile(indexFileLock, indexFile)) {
            try (final FastDataInputStream input = CacheFileUtils.createInputStreamForCompressedPart(indexFile, stream,
                    "ModuleInstanceRunsTableRowCache", "2.08", schemaModificationTime, rowIndexFileSizeAfterLastCompact)) {
                for (int i = 0; i < compressedRowCount; i++)
                    readIndexedRow(input, callBack, runDescriptors);
                IOUtils.ensureEndReached(indexFile, input);
            }
            try (final FastDataInputStream input= CacheFileUtils.createInputStreamForUncompressedPart(stream)) {
                for (int i = compressedRowCount; i < indexedRowCount; i++)
                    readIndexedRow(input, callBack, runDescriptors);
                IOUtils.ensureEndReached(indexFile, input);
            }
        }
    }

    /**
     * Resets every counter and the dictionary in memory, deletes the dictionary file, and opens a
     * new compressed row file inside a Transaction. That transaction stays open until continueScan
     * commits it.
     */
    private void clearIndexFiles() throws Exception {
        CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
        lastScanTime = DateUtils.YEAR1900;
        rowIndexOutputStream = null;
        uniqueStrings.clear();
        indexedRowCount = 0;
        compressedRowCount = 0;
        unflushedRowIndexRows.clear();
        rowIndexFileSizeAfterLastCompact = 0;
        FileUtils.deleteIfExists(dictionaryFile);
        rowIndexTransaction = new Transaction();
        rowIndexOutputStream = CacheFileUtils.createCompressedOutputStream(indexFileLock, indexFile, rowIndexTransaction,
                "ModuleInstanceRunsTableRowCache", "2.08", schemaModificationTime);
    }

    /**
     * Includes queued rows that are not yet in the file.
     */
    public int size() {
        return indexedRowCount + unflushedRowIndexRows.size();
    }

    /**
     * Turns one database row into a descriptor through the callback and queues it for the row
     * file. Rows whose task run cannot be resolved are skipped, and the skip forces a later
     * rescan.
     */
    private void scanRow(final ExtendedResultSet rs, final ScanCallBack callBack, final TaskRunDescriptors runDescriptors, final long minTime) throws Exception {
        final TaskRunDescriptor taskRunDescriptor = TableUtils.readTaskRunDescriptor(rs, runDescriptors, minTime);
        if (taskRunDescriptor == null) {
            lastScanForeignKeyMissing = true; // forces a rescan on the next continueScan call
            return;
        }
        final String moduleInstanceId = rs.getString("moduleInstanceId");
        final String moduleInstanceIdOrPrefixedGroupId = TextUtils.intern(ModuleInstanceIdDecorationUtils.getModuleInstanceOrPrefixedGroupId(moduleInstanceId), uniqueStrings);
        final String ensembleId = TextUtils.intern(ModuleInstanceIdDecorationUtils.getEnsembleId(moduleInstanceId, moduleInstanceIdOrPrefixedGroupId), uniqueStrings);
        String previousTaskRunId = rs.getString("previousTaskRunId");
        // Temporary previous task run ids are stored as absent. Otherwise a row would refer to a
        // run that the index never holds.
        if (previousTaskRunId != null && previousTaskRunId.startsWith("TEMP_"))
            previousTaskRunId = null;
        assert !taskRunDescriptor.isTemporary();

        final String previousTaskRunIdPrefix;
        final int previousMainIntId;
        final int previousSubIntId;
        // The previous id is kept as an interned prefix plus two integers, with -1 for both
        // integers when there is none, which is the form the row file stores.
        if (previousTaskRunId == null) {
            previousTaskRunIdPrefix = null;
            previousMainIntId = -1;
            previousSubIntId = -1;
        } else {
            final int idPrefixLength = TaskRunIdDecorationUtils.getIdPrefixLength(previousTaskRunId);
            final int mainIntIdLength = TaskRunIdDecorationUtils.getMainIntIdLength(previousTaskRunId, idPrefixLength);
            previousTaskRunIdPrefix = TextUtils.intern(previousTaskRunId.substring(0, idPrefixLength), uniqueStrings);
            previousMainIntId = TaskRunIdDecorationUtils.getMainIntId(previousTaskRunId, idPrefixLength, mainIntIdLength);
            previousSubIntId = TaskRunIdDecorationUtils.getSubIntId(previousTaskRunId, idPrefixLength, mainIntIdLength);
        }

        assert taskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.SSD;
        final ModuleRunDescriptor moduleRunDescriptor = callBack.found(taskRunDescriptor, moduleInstanceIdOrPrefixedGroupId, ensembleId, previousTaskRunIdPrefix, previousMainIntId, previousSubIntId);
        // A null result means the callback already holds this row. It is logged only during the
        // first build and only for runs that are not partitioned, because delete shows that
        // partitioned runs keep one database row per partition.
        if (moduleRunDescriptor == null) {
            if (lastScanTime == DateUtils.YEAR1900 && !taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun())
                log.error("Duplicate row found " + taskRunDescriptor + " " + moduleInstanceIdOrPrefixedGroupId);
            return;
        }
        // Queued first, and written only when the queue is large enough and the lock is free.
        unflushedRowIndexRows.offer(moduleRunDescriptor);
        flushRowIndexFileWhenNeededAndPossible();
    }

    /**
     * Reads one record in the layout appendRowIndexFile writes: prefix index, main and sub int
     * ids, module instance index, then ensemble index or -1, then previous prefix index or -1.
     */
    private void readIndexedRow(final FastDataInputStream stream, final ScanCallBack callBack, final TaskRunDescriptors runDescriptors) throws Exception {
        final String idPrefix = uniqueStrings.get(CacheFileUtils.readCompressedInt(stream));
        final int mainIntId = CacheFileUtils.readCompressedInt(stream);
        final int subIntId = CacheFileUtils.readCompressedInt(stream);
        final String moduleInstanceIdOrPrefixedGroupId = uniqueStrings.get(CacheFileUtils.readCompressedInt(stream));
        final int ensembleIdIndex = CacheFileUtils.readCompressedInt(stream);
        final String ensembleId = ensembleIdIndex == -1 ? null : uniqueStrings.get(ensembleIdIndex);
        final int previousTaskRunIdPrefixIndex = CacheFileUtils.readCompressedInt(stream);
        final String previousTaskRunIdPrefix;
        final int previousMainIntId;
        final int previousSubIntId;
        // A previous prefix index of -1 means the writer stored no previous main and sub ids, so
        // none are read.
        if (previousTaskRunIdPrefixIndex == -1) {
            previousTaskRunIdPrefix = null;
            previousMainIntId = -1;
            previousSubIntId = -1;
        } else {
            previousTaskRunIdPrefix = uniqueStrings.get(previousTaskRunIdPrefixIndex);
            previousMainIntId = CacheFileUtils.readCompressedInt(stream);
            previousSubIntId = CacheFileUtils.readCompressedInt(stream);
        }
        TaskRunDescriptor taskRunDescriptor = runDescriptors.get(idPrefix, mainIntId, subIntId);
        // If no descriptor matches the three parts and the main id is -1, the descriptor is looked
        // up by its prefix alone.
        if (taskRunDescriptor == null && mainIntId == -1)
            taskRunDescriptor = runDescriptors.get(idPrefix);
        // Rows whose task run is no longer known are dropped without error and without counting as
        // a failure.
        if (taskRunDescriptor == null)
            return;
        assert taskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.SSD;

        // A duplicate inside the file throws. openAndScanIndexFiles catches it, discards the cache
        // and triggers a rebuild.
        if (callBack.found(taskRunDescriptor, moduleInstanceIdOrPrefixedGroupId, ensembleId, previousTaskRunIdPrefix, previousMainIntId, previousSubIntId) == null) {
            throw new IOException("Duplicated row found in the index file " + taskRunDescriptor.getId() + " " + moduleInstanceIdOrPrefixedGroupId);
        }
    }

    /**
     * Writes one record as compressed ints. internIndexOf adds unseen strings to the given list,
     * so that list must be written to the dictionary afterwards.
     */
    private static void appendRowIndexFile(final FastDataOutputStream stream, final ModuleRunDescriptor moduleRunDescriptor, final UniqueList<String> uniqueStrings) throws Exception {
        final TaskRunDescriptor taskRunDescriptor = moduleRunDescriptor.getTaskRunDescriptor();
        final String moduleInstanceIdOrPrefixedGroupId = moduleRunDescriptor.getModuleInstanceIdOrPrefixedGroupId();
        final String ensembleId = moduleRunDescriptor.getEnsembleId();
        assert taskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.SSD;
        final SystemActivityDescriptor systemActivityDescriptor = taskRunDescriptor.getSystemActivityDescriptor();
        CacheFileUtils.writeCompressedInt(stream, uniqueStrings.internIndexOf(systemActivityDescriptor.getIdPrefix()));
        CacheFileUtils.writeCompressedInt(stream, systemActivityDescriptor.getMainIntId());
        CacheFileUtils.writeCompressedInt(stream, systemActivityDescriptor.getSubIntId());
        CacheFileUtils.writeCompressedInt(stream, uniqueStrings.internIndexOf(moduleInstanceIdOrPrefixedGroupId));
        CacheFileUtils.writeCompressedInt(stream, ensembleId == null ? -1 : uniqueStrings.internIndexOf(ensembleId));
        final String previousTaskRunIdPrefix = moduleRunDescriptor.getPreviousTaskRunIdPrefix();
        if (previousTaskRunIdPrefix == null) {
            CacheFileUtils.writeCompressedInt(stream, -1);
        } else {
            CacheFileUtils.writeCompressedInt(stream, uniqueStrings.internIndexOf(previousTaskRunIdPrefix));
            CacheFileUtils.writeCompressedInt(stream, moduleRunDescriptor.getPreviousMainIntId());
            CacheFileUtils.writeCompressedInt(stream, moduleRunDescriptor.getPreviousSubIntId());
        }
    }

    /**
     * Stores the runs of one task run, all given descriptors sharing the same task run descriptor.
     * It inserts them in one batch and then queues the descriptors not yet saved for the row file.
     * continueScan must have opened the row file first.
     */
    @Override
    public void addAll(final ModuleRunDescriptor[] moduleRunDescriptors) throws Exception {
        Arguments.require.notNull(moduleRunDescriptors)
                .notForEach(ModuleRunDescriptor::isTemporary, moduleRunDescriptors)
                .allEquals(moduleRunDescriptors, ModuleRunDescriptor::getTaskRunDescriptor);
        if (rowIndexOutputStream == null)
            throw new IllegalStateException("First call getAll()");
        dataSource.execute(
                "INSERT INTO ModuleInstanceRuns (previousTaskRunId, taskRunId, moduleInstanceId[, expiryTime])",
                statement -> {
                    final ExtendedPreparedStatement s = (ExtendedPreparedStatement) statement;
                    for (ModuleRunDescriptor descriptor : moduleRunDescriptors) {
                        // Runs whose task run descriptor is temporary are neither inserted nor
                        // queued.
                        if (!descriptor.getTaskRunDescriptor().isTemporary()) {
                            setParameters(s, descriptor);
                            FewsSqlUtils.addInsertBatch(s);
                        }
                    }
                    s.executeBatch();
                    // Commits under the task run id decorated for the current partition of the
                    // first descriptor.
                    committer.commitAndDownload(s,
                            moduleRunDescriptors[0].getTaskRunDescriptor().getSystemActivityDescriptor().getDecoratedId(FssPartitionedRun.getPartition()));
                }
        );
        for (ModuleRunDescriptor descriptor : moduleRunDescriptors) {
            if (!descriptor.getTaskRunDescriptor().isTemporary()) {
                // An already saved descriptor is expected only for partitioned runs. It is not
                // queued again, which keeps duplicates out of the row file.
                if (descriptor.isSaved()) {
                    assert descriptor.getTaskRunDescriptor().getSystemActivityDescriptor().isPartitionedRun();
                } else {
                    unflushedRowIndexRows.offer(descriptor);
                    descriptor.markSaved();
                }
            }
        }
        flushRowIndexFileWhenNeededAndPossible();
    }

    /**
     * Fills the named parameters of one insert. The task run id and the module instance id are
     * both decorated with the running partition and the partition count. The previous task run id
     * is rebuilt from its stored parts, or set to SQL NULL.
     */
    private static void setParameters(final ExtendedPreparedStatement statement, final ModuleRunDescriptor moduleRunDescriptor) throws SQLException {
        final short runningFssPartition = moduleRunDescriptor.getRunningFssPartition();
        assert runningFssPartition != Short.MIN_VALUE;
        final SystemActivityDescriptor systemActivityDescriptor = moduleRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor();
        final int partitionCount = systemActivityDescriptor.getPartitionCount();
        statement.setString("taskRunId",
                TaskRunIdDecorationUtils.decorate(systemActivityDescriptor.getId(), runningFssPartition, partitionCount));
        final String moduleInstanceIdOrPrefixedGroupId = moduleRunDescriptor.getModuleInstanceIdOrPrefixedGroupId();
        final String ensembleId = moduleRunDescriptor.getEnsembleId();
        final String moduleInstanceId = ModuleInstanceIdDecorationUtils.decorate(moduleInstanceIdOrPrefixedGroupId, ensembleId, runningFssPartition, partitionCount);
        // The decorated module instance id must fit in 64 UTF bytes.
        assert TextUtils.getUtfLen(moduleInstanceId) <= 64;
        statement.setString("moduleInstanceId", moduleInstanceId);
        statement.setTimestamp("expiryTime", moduleRunDescriptor.getTaskRunDescriptor().getExpiryTime());
        final String previousTaskRunIdPrefix = moduleRunDescriptor.getPreviousTaskRunIdPrefix();
        if (previousTaskRunIdPrefix == null) {
            statement.setNull("previousTaskRunId", Types.VARCHAR);
        } else {
            assert !previousTaskRunIdPrefix.startsWith("TEMP_");
            statement.setString("previousTaskRunId",
                    TaskRunIdDecorationUtils.getId(previousTaskRunIdPrefix, moduleRunDescriptor.getPreviousMainIntId(), moduleRunDescriptor.getPreviousSubIntId()));
        }
    }

    /**
     * Writes the queue only when it holds more than 100 rows, so most calls only add to the queue.
     */
    private void flushRowIndexFileWhenNeededAndPossible() throws Exception {
        if (unflushedRowIndexRows.size() <= 100)
            return;
        // tryLock returns null instead of waiting. The rows stay queued and are written by a later
        // flush.
        try (final AutoLock ignored = indexFileLock.tryLock()) {
            if (ignored == null) // 2nd thread fails to acquire lock and continues
                return;
            flushRowIndexFile();
        }
    }

    /**
     * Caller must hold indexFileLock. Drains the whole queue, counting each written row in
     * indexedRowCount.
     */
    private void flushRowIndexFile() throws Exception {
        assert indexFileLock.isHeldByCurrentThread();
        ModuleRunDescriptor moduleRunDescriptor;
        while ((moduleRunDescriptor = unflushedRowIndexRows.poll()) != null) {
            appendRowIndexFile(rowIndexOutputStream, moduleRunDescriptor, uniqueStrings);
            rowIndexFileChanged = true;
            ++indexedRowCount;
        }
    }

    /**
     * Flushes, closes the stream and, when rows changed, writes a dictionary that matches the file
     * length. It does nothing if no stream is open.
     */
    @Override
    public void close() {
        try {
            try (final AutoLock ignored = indexFileLock.lockInterruptibly()) {
                if (rowIndexOutputStream == null)
                    return;
                flushRowIndexFile();
                CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
                rowIndexOutputStream = null;
                // No dictionary is written while a rebuilt row file's transaction is still
                // uncommitted.
                if (rowIndexFileChanged && rowIndexTransaction == null) {
                    createPoolIndexFile(uniqueStrings,
                            lastScanTime,
                            indexedRowCount,
                            compressedRowCount,
                            CacheFileUtils.getFileLength(indexFile),
                            rowIndexFileSizeAfterLastCompact);
                }
            }
        } catch(Exception e) {
            // Errors are only logged, so close never throws.
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Writes the strings and then the counters in exactly the order readPoolIndexFile reads them,
     * inside a Transaction that commits only after every field is written.
     */
    private void createPoolIndexFile(final UniqueList<String> uniqueStrings,
                                     final long lastScanTime,
                                     final int indexedRowCount,
                                     final int compressedRowCount,
                                     final long rowIndexFileSize,
                                     final long rowIndexFileSizeAfterLastCompact) throws Exception
    {
        try (final Transaction transaction = new Transaction();
             final FastDataOutputStream stream = CacheFileUtils.createCompressedOutputStream(indexFileLock, dictionaryFile, transaction,
                    "ModuleInstanceRunsTablePoolCache", "2.08", schemaModificationTime)) {
            CacheFileUtils.writeUniqueStrings(stream, uniqueStrings);
            stream.writeLong(lastScanTime);
            stream.writeInt(indexedRowCount);
            stream.writeInt(compressedRowCount);
            stream.writeLong(rowIndexFileSize);
            // A zero compressed length would make the row file unreadable. The callers pass a
            // length only after a build or a compaction.
            assert rowIndexFileSizeAfterLastCompact != 0;
            stream.writeLong(rowIndexFileSizeAfterLastCompact);
            transaction.commit();
        }
        rowIndexFileChanged = false;
    }

    /**
     * Loads the strings and counters. It then cuts the row file back to the length recorded with
     * them, because bytes written after that dictionary refer to strings and counts that were not
     * saved.
     */
    private void readPoolIndexFile() throws Exception {
        final long rowIndexFileSize;
        try (final FastDataInputStream stream = CacheFileUtils.createCompressedInputStream(indexFileLock, dictionaryFile,
                "ModuleInstanceRunsTablePoolCache", "2.08", schemaModificationTime)) {
            uniqueStrings = CacheFileUtils.readUniqueStrings(stream);
            lastScanTime = stream.readLong();
            indexedRowCount = stream.readInt();
            compressedRowCount = stream.readInt();
            rowIndexFileSize = stream.readLong();
            rowIndexFileSizeAfterLastCompact = stream.readLong();
        }
        // The cut rows are found again because the next query starts from the saved lastScanTime.
        rowIndexFileTruncated = CacheFileUtils.truncateCacheFile(indexFileLock, indexFile, rowIndexFileSize);
    }

    /**
     * Rewrites the row file from the in-memory descriptors into a temporary file, with a new
     * string list, and then replaces the old file with it. Deleted descriptors and temporary runs
     * are left out, and the whole new file is its compressed part.
     */
    @Override
    public void compactIndexFiles(final ModuleRunDescriptors moduleRunDescriptors) throws Exception {
        try (final AutoLock ignored = indexFileLock.lockInterruptibly()) {
            // The time is captured before work starts, so the dictionary cannot claim rows queued
            // during compaction.
            final long lastScanTimeWhenCompactStarted = lastScanTime;
            flushRowIndexFile();
            CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
            rowIndexOutputStream = null;
            boolean finished = false;
            final File tempIndexFile = new File(indexFile + ".tmp");
            try {
                int newRowIndexFileRowCount = 0;
                final UniqueList<String> newUniqueStrings = new UniqueList<String>(1000);
                try (Transaction transaction = new Transaction();
                     FastDataOutputStream stream = CacheFileUtils.createCompressedOutputStream(indexFileLock, tempIndexFile, transaction,
                            "ModuleInstanceRunsTableRowCache", "2.08", schemaModificationTime)) {
                    for (ModuleRunDescriptor moduleRun : (Iterable<ModuleRunDescriptor>) moduleRunDescriptors) {
                        if (moduleRun.getTaskRunDescriptor().getSystemActivityDescriptor().isTemporary())
                            continue;
                        assert moduleRun.getTaskRunDescriptor().getSystemActivityDescriptor().getType() != SystemActivityType.SSD;
                        if (!moduleRun.getTaskRunDescriptor().isDeleted()) { /* skip deleted rows */
                            appendRowIndexFile(stream, moduleRun, newUniqueStrings);
                            ++newRowIndexFileRowCount;
                        }
                    }
                    transaction.commit();
                }
                final long rowIndexFileLength = CacheFileUtils.getFileLength(tempIndexFile);
                // Both row counts are equal and both lengths are the file length, because the new
                // file has no uncompressed tail.
                createPoolIndexFile(newUniqueStrings, lastScanTimeWhenCompactStarted, newRowIndexFileRowCount, newRowIndexFileRowCount, rowIndexFileLength, rowIndexFileLength);
                // The dictionary for the new file is written before the file replaces the old one.
                FileUtils.move(tempIndexFile, indexFile, StandardCopyOption.REPLACE_EXISTING);
                indexedRowCount = newRowIndexFileRowCount;
                uniqueStrings = newUniqueStrings;
                rowIndexFileSizeAfterLastCompact = rowIndexFileLength;
                compressedRowCount = indexedRowCount;
                finished = true;
            } finally {
                // On failure only the temporary file is removed, and the previous row file and
                // counters stay in use.
                if (!finished)
                    FileUtils.deleteIfExists(tempIndexFile);
                // The stream is reopened whether compaction finished or not. Rows that scans
                // queued meanwhile could not be flushed, because this thread held the lock.
                rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);
                flushRowIndexFile(); // append rows queued while the file was closed
            }
        }
    }

    /**
     * Checks that every database row with a known task run has a descriptor. Rows missing from
     * memory but still inside the next scan window are not counted. Returns false when any row is
     * missing.
     */
    @Override
    public boolean validateIndexFiles(final TaskRunDescriptors taskRunDescriptors, final ModuleRunDescriptors moduleRunDescriptors,
                                      final boolean displayProgress) throws Exception {
        if (displayProgress)
            log.info("Validate module runs index started");
        return dataSource.getLocal().parse(
                "SELECT taskRunId, moduleInstanceId, [localModificationTime][localAvailableTime] FROM ModuleInstanceRuns",
                set -> {
                    // Uses the last scan time minus the tolerance, the window the next
                    // continueScan will query.
                    final long minTime = lastScanTime - dataSource.getLocal().getToleranceMillis();
                    int fixCount = 0;
                    int rowsInDatabaseCount = 0;
                    while (set.next()) {
                        try {
                            final String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(set.getString("taskRunId"));
                            final String moduleInstanceId = set.getString("moduleInstanceId");
                            final String moduleInstanceIdOrPrefixedGroupId = TextUtils.intern(ModuleInstanceIdDecorationUtils.getModuleInstanceOrPrefixedGroupId(moduleInstanceId), uniqueStrings);
                            final String ensembleId = TextUtils.intern(ModuleInstanceIdDecorationUtils.getEnsembleId(moduleInstanceId, moduleInstanceIdOrPrefixedGroupId), uniqueStrings);
                            final TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(taskRunId);
                            // Rows of task runs that are not loaded are skipped and not counted.
                            if (taskRunDescriptor == null)
                                continue;
                            ModuleRunDescriptor descriptor = moduleRunDescriptors.getByModuleInstanceIdOrPrefixedGroupId(taskRunDescriptor, moduleInstanceIdOrPrefixedGroupId, ensembleId);
                            FewsSqlUtils.markLocalModificationTimeUsed(set);
                            // rows that the next continueScan will pick up are not counted as missing
                            if (descriptor != null || !FewsSqlUtils.isVisibleOnNextContinueScan(set, minTime)) {
                                ++rowsInDatabaseCount;
                                // Counted as a missing row in the index.
                                if (descriptor == null) {
                                    ++fixCount;
                                }
                            }
                        } catch (Exception e) {
                            // A failing row is reported to the result set and the loop goes on
                            // with the next row.
                            set.error(e);
                        }
                    }
                    if (fixCount != 0) {
                        log.error("Datastore.Error: " + fixCount + " of " + rowsInDatabaseCount + " database module run rows are missing in the index file");
                        return false;
                    }
                    if (displayProgress && log.isInfoEnabled())
                        log.info("All " + rowsInDatabaseCount + " module run rows are available in the index");
                    return true;
                });
    }


    /**
     * Deletes the rows of saved, non-temporary descriptors, one delete per partition, and commits
     * once at the end.
     */
    @Override
    public void delete(final ModuleRunDescriptor[] moduleRunDescriptors) throws Exception {
        dataSource.execute(
                "DELETE FROM ModuleInstanceRuns WHERE taskRunId = ? AND moduleInstanceId = ?",
                (connection, statement) -> {
                    final ExtendedPreparedStatement s = (ExtendedPreparedStatement) statement;
                    for (ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptors) {
                        if (!moduleRunDescriptor.isTemporary() && moduleRunDescriptor.isSaved()) {
                            SystemActivityDescriptor systemActivityDescriptor = moduleRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor();
                            // Non-partitioned runs get one pass with partition -1. For example, a
                            // partitioned run with 3 partitions deletes partitions 0, 1 and 2,
                            // while a run with a partition count of 0 still gets one pass.
                            final int partitionCount = Math.max(systemActivityDescriptor.getPartitionCount(),1);
                            for (int p = 0; p < partitionCount; p++) {
                                final int partition = systemActivityDescriptor.isPartitionedRun() ? p : -1;
                                s.setString("taskRunId",
                                        TaskRunIdDecorationUtils.decorate(systemActivityDescriptor.getId(), partition, partitionCount));
                                final String moduleInstanceId = ModuleInstanceIdDecorationUtils.decorate(moduleRunDescriptor.getModuleInstanceIdOrPrefixedGroupId(), moduleRunDescriptor.getEnsembleId(), partition, partitionCount);
                                assert TextUtils.getUtfLen(moduleInstanceId) <= 64;
                                s.setString("moduleInstanceId", moduleInstanceId);
                                final int count = s.executeUpdate();
                                // A partitioned run may have no row for some partition, so an
                                // empty delete is logged only for runs that are not partitioned.
                                if (count == 0 && !systemActivityDescriptor.isPartitionedRun())
                                    log.error("Can not delete " + moduleRunDescriptor);
                                if (count > 1)
                                    log.error("Multiple moduleRunDescriptor deleted, multiple moduleRunDescriptor share the same id " + moduleRunDescriptor);
                            }
                        }
                    }
                    FewsSqlUtils.commit(s);
                }
        );
    }

    /**
     * Does nothing on databases whose table has no expiryTime column. Otherwise it runs one update
     * and commit per decorated task run id.
     */
    @Override
    public void updateExpiryTime(final TaskRunDescriptor taskRunDescriptor, final long updatedExpiryTime) throws Exception {
        if (!dataSource.getTableMetaData("ModuleInstanceRuns").containsColumn("expiryTime"))
            return;
        taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(
                taskRunId -> dataSource.execute(
                        "UPDATE ModuleInstanceRuns SET expiryTime = ? WHERE taskRunId = ?",
                        statement -> {
                            final ExtendedPreparedStatement s = (ExtendedPreparedStatement) statement;
                            s.setTimestamp("expiryTime", updatedExpiryTime);
                            s.setString("taskRunId", taskRunId);
                            committer.tryCommitUpdateAndDownload(s, taskRunId);
                        }
                )
        );
    }

    @Override
    public File getDictionaryFile() {
        return dictionaryFile;
    }

    @Override
    public File getIndexFile() {
        return indexFile;
    }

    @Override
    public AutoLock getIndexFileLock() {
        return indexFileLock;
    }

    /**
     * Zero after clearIndexFiles until continueScan finishes the rebuild.
     */
    @Override
    public long getIndexFileSizeAfterLastCompact() {
        return rowIndexFileSizeAfterLastCompact;
    }
}
