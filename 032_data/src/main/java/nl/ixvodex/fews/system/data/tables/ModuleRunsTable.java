/*
 * Keeps an in-memory set of module run descriptors in step with the ModuleInstanceRuns table,
 * backed by two local cache files: a row index file with one compact binary record per module run,
 * and a dictionary file with the string pool, the last scan time, row counts and file sizes. On
 * the first continueScan the dictionary is read and the index file is replayed into the callback;
 * any failure discards both and starts empty files. Each continueScan then queries rows changed
 * since the last scan, minus a tolerance, and hands them to the callback. Found, inserted and
 * status-updated descriptors are queued and appended to the index file under indexFileLock once
 * more than 100 are pending, and also at close, after a rebuild and during compaction.
 * compactIndexFiles rewrites the whole index from the current descriptors with a fresh string
 * pool.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.File;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.runs.FssPartitionedRun;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceIdDecorationUtils;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IntLongMap;
import nl.ixvodex.util.LongArrayBuilder;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UncheckedAutoCloseable;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.FastBufferedOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static java.lang.Math.min;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.checkForConflictingIndex;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.checkForeignKey;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.checkIndex;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.checkPrimaryKey;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.commit;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.decorateSqlWithTimeSpan;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.getSchemaModificationTime;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.markLocalModificationTimeUsed;
import static nl.ixvodex.fews.system.data.runs.ModuleInstanceIdDecorationUtils.decorate;
import static nl.ixvodex.fews.system.data.runs.ModuleInstanceIdDecorationUtils.getModuleInstanceOrPrefixedGroupId;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.closeCache;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.createCompressedInputStream;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.createCompressedOutputStream;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.ensureWritableRenameObsolete;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.getFileLength;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.handleException;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.openCacheForAppend;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.openPartiallyCompressedFile;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.readCompressedInt;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.readUniqueStrings;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.truncateCacheFile;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.writeCompressedInt;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.writeUniqueStrings;
import static nl.ixvodex.fews.system.data.tables.TableUtils.readTaskRunDescriptor;
import static nl.ixvodex.util.DateUtils.YEAR1900;
import static nl.ixvodex.util.FileUtils.deleteIfExists;
import static nl.ixvodex.util.FileUtils.move;
import static nl.ixvodex.util.TextUtils.getUtfLen;
import static nl.ixvodex.util.TextUtils.intern;
import static nl.ixvodex.util.TextUtils.startsWith;
import static nl.ixvodex.util.ThreadUtils.uninterruptible;

/**
 * The open, flush, close and compaction paths change the cache-file fields while indexFileLock is
 * held; the queue and the atomic row counter may be touched without it.
 */
final class ModuleRunsTable implements ModuleRunDescriptorsStorage, IndexFileSupporter {
    private static final Logger log = LogManager.getLogger();
    private final ExtendedDataSource dataSource;
    private final long schemaModificationTime;
    private final Committer committer;

    /**
     * Records in the index file hold indexes into this pool instead of strings, so the pool must
     * be saved in the dictionary together with any index content that refers to it; it is replaced
     * as a whole by readPoolIndexFile and compactIndexFiles, hence volatile.
     */
    private volatile UniqueList<String> uniqueStrings = Clasz.strings.newUniqueList(1000);
    private final File indexFile;
    private final File dictionaryFile;

    /**
     * Descriptors found by a scan, inserted or given a new status, but not yet written to the
     * index file; it is a concurrent queue so producers can offer without taking indexFileLock.
     */
    private final ConcurrentLinkedQueue<ModuleRunDescriptor> unflushedRowIndexRows = new ConcurrentLinkedQueue<ModuleRunDescriptor>();
    /**
     * YEAR1900 means no usable index files, either at startup or after clearIndexFiles;
     * continueScan treats that as building new files. The value is also stored in the dictionary
     * so a restart resumes scanning from it.
     */
    private volatile long lastScanTime = YEAR1900;
    /**
     * Table modification time seen at the last query; while it still matches the table,
     * continueScan skips the database. The value 1 is a sentinel restored from the dictionary that
     * never matches, so the next scan always queries.
     */
    private long modificationTime = YEAR1900;
    /**
     * Set when a scanned row referred to an unknown task run, so the next continueScan queries
     * again even when the table modification time has not changed.
     */
    private boolean lastScanForeignKeyMissing = false;
    /**
     * Guards the one-time replay of the index files; it is reset when that replay throws, so a
     * later call can try again.
     */
    private final AtomicBoolean initialScanPerformed = new AtomicBoolean(false);
    private final AutoLock indexFileLock = new AutoLock("indexFile");

    /**
     * Null before the first scan, after close and while compaction swaps files; addAll rejects
     * calls while it is null.
     */
    private @Nullable FastBufferedOutputStream rowIndexOutputStream = null;
    /**
     * Set only by clearIndexFiles for a newly created index file and reset to null once
     * continueScan has closed that file; close writes the dictionary only while this is null.
     */
    private @Nullable Transaction rowIndexTransaction = null;
    /**
     * Total records in the index file. The first compressedRowCount of them sit in the compressed
     * part and the rest follow as plain appended records.
     */
    private final AtomicInteger indexedRowCount = new AtomicInteger();
    private int compressedRowCount = 0;
    /**
     * Byte length of the compressed part of the index file; scanRowIndexFile uses it to find where
     * the appended plain records start.
     */
    private long rowIndexFileSizeAfterLastCompact = 0;
    /**
     * Set when readPoolIndexFile cut the index file back to the size recorded in the dictionary;
     * the next database scan then rewrites the dictionary.
     */
    private boolean rowIndexFileTruncated = false;
    /**
     * Set when records were appended since the dictionary was last written; close rewrites the
     * dictionary only when this is set.
     */
    private boolean rowIndexFileChanged = false;
    /**
     * Together with lastTaskRunDescriptor, this is a one-entry lookup cache used while replaying
     * the index file, where consecutive records often belong to the same run.
     */
    private @Nullable SystemActivityDescriptor lastPreviousSystemActivityDescriptor = null;
    private @Nullable TaskRunDescriptor lastTaskRunDescriptor = null;
    /**
     * True during a scan that builds new files; scanRow logs the start once at the first row and
     * clears it, so continueScan logs the end only when at least one row was seen.
     */
    private boolean logNewIndexFiles = false;

    ModuleRunsTable(ExtendedDataSource dataSource, File indexDirectory) throws Exception {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
        // Stored and passed to every cache stream that is opened or created, so each cache file is
        // checked against the schema time of the local database.
        this.schemaModificationTime = getSchemaModificationTime(dataSource.getLocal());
        this.committer = new Committer("ModuleInstanceRuns", "taskRunId");
        this.indexFile = ensureWritableRenameObsolete(indexDirectory, "moduleRun_index.cbin");
        this.dictionaryFile = ensureWritableRenameObsolete(indexDirectory, "moduleRun_dictionary.cbin");
    }

    /**
     * Checks the expected table layout: a composite primary key on taskRunId and moduleInstanceId,
     * indexes on globalRowId and localModificationTime, a foreign key to TaskRuns, and a
     * conflicting-index check on synchLevel.
     */
    public void checkKeysAndIndices() throws SQLException {
        checkPrimaryKey(dataSource, "ModuleInstanceRuns", "taskRunId", "moduleInstanceId");
        checkIndex(dataSource, "ModuleInstanceRuns", true, "globalRowId");
        checkIndex(dataSource, "ModuleInstanceRuns", false, "localModificationTime");
        checkForConflictingIndex(dataSource, "ModuleInstanceRuns", "synchLevel");
        checkForeignKey(dataSource, "ModuleInstanceRuns", "TaskRuns", "taskRunId");
    }

    @Override
    public void continueScan(ScanCallBack callBack, TaskRunDescriptors taskRunDescriptors, long scanTime, boolean rebuild) throws Exception {
        boolean succeeded = false;
        // getAndSet lets only the first caller replay the files; a concurrent caller skips
        // straight to the database part below.
        if (!initialScanPerformed.getAndSet(true)) {
           try (AutoLock lock = indexFileLock.lock()) {
               openAndScanIndexFiles(callBack, taskRunDescriptors);
               // Both paths of openAndScanIndexFiles leave an open append or create stream behind,
               // either on the old file or on a new one.
               assert rowIndexOutputStream != null;
               succeeded = true;
           } finally {
               if (!succeeded) {
                   initialScanPerformed.set(false); // allow retry after failure
               }
           }
        }

        // After a failed or missing dictionary, clearIndexFiles reset this to YEAR1900, so the
        // whole table must be written into the new files.
        boolean newIndexFiles = lastScanTime == YEAR1900;
        logNewIndexFiles = newIndexFiles;

        long tableModificationTime = dataSource.getLocal().getTableModificationTime("ModuleInstanceRuns");
        // Example: when the recorded table time equals the current one, no foreign key was missing
        // and no rebuild is asked for, nothing is read from the database.
        if (lastScanForeignKeyMissing || modificationTime != tableModificationTime || rebuild) {
            lastScanForeignKeyMissing = false;
            // if rebuild requested must scan table from scratch
            final long fromTime = rebuild ? YEAR1900 : lastScanTime - dataSource.getToleranceMillis();
            dataSource.getLocal().executeQuery(decorateSqlWithTimeSpan(
                    "SELECT taskRunId, moduleInstanceId, previousTaskRunId[, runStatus], [localModificationTime][localAvailableTime]" +
                            " FROM ModuleInstanceRuns WHERE [localModificationTime][localAvailableTime]>=?", fromTime),
                    preparedStatement -> preparedStatement.setTimestamp(1, fromTime),
                    resultSet -> {
                        // Computed from this scan time, not the previous one, and passed to
                        // readTaskRunDescriptor for each row.
                        final long windowStart = scanTime - dataSource.getLocal().getToleranceMillis();
                        resultSet.forEach(resultSet::error, () -> scanRow(resultSet, callBack, taskRunDescriptors, windowStart));
                        // Both times are updated inside the result handler after the rows have
                        // been passed on, so an exception thrown before this point leaves the
                        // previous values and the next call starts from the same time.
                        lastScanTime = scanTime;
                        modificationTime = tableModificationTime;
                    }
            );

            // New files and a truncated file both need a dictionary that matches the index file's
            // current content, so pending rows are flushed and the dictionary is rewritten.
            if (newIndexFiles || rowIndexFileTruncated) {
                rowIndexFileTruncated = false;
                // append all rows that were not yet flushed
                try (AutoLock lock = indexFileLock.lock()) {
                    flushRowIndexFile();
                    // The stream is closed before the file length is taken, so the dictionary
                    // records the final size.
                    closeCache(indexFileLock, rowIndexOutputStream, rowIndexTransaction, true);
                    rowIndexOutputStream = null;
                    rowIndexTransaction = null;
                    if (newIndexFiles) {
                        if (!logNewIndexFiles) {
                            log.info("Build new module run index files finished");
                        }
                        // A newly built file is written entirely through the compressed stream, so
                        // its full length is the compressed part and every indexed row counts as
                        // compressed.
                        rowIndexFileSizeAfterLastCompact = getFileLength(indexFile);
                        compressedRowCount = indexedRowCount.get();
                    }
                    createPoolIndexFile(uniqueStrings, lastScanTime, indexedRowCount.get(), compressedRowCount, getFileLength(indexFile), rowIndexFileSizeAfterLastCompact);
                    // Reopened for append, so later records land in the plain tail after the
                    // compressed part.
                    rowIndexOutputStream = openCacheForAppend(indexFileLock, indexFile);
                }
            }
        }
    }

    private void openAndScanIndexFiles(ScanCallBack callBack, TaskRunDescriptors taskRunDescriptors) throws Exception {
        // Any failure, such as a missing, stale or inconsistent file, empties the callback so no
        // partly replayed rows remain, then creates empty files; clearIndexFiles resets
        // lastScanTime, so continueScan rebuilds from the full table.
        try {
            readPoolIndexFile();
            scanRowIndexFile(callBack, taskRunDescriptors);
            rowIndexOutputStream = openCacheForAppend(indexFileLock, indexFile);
        } catch (Exception e) {
            callBack.clearAll();
            handleException(e, dataSource, dictionaryFile);
            clearIndexFiles();
        }
    }

    @SuppressWarnings("resource")
    private void scanRowIndexFile(ScanCallBack callBack, TaskRunDescriptors taskRunDescriptors) throws Exception {
        // The count comes from the dictionary, which readPoolIndexFile has just read.
        callBack.ensureCapacity(indexedRowCount.get());
        try (FastBufferedInputStream fileInput = openPartiallyCompressedFile(indexFileLock, indexFile)) {
            // Example: after a compaction of 500 rows and 40 later appends, the dictionary holds
            // 540 and 500; the first loop reads 500 records from the compressed part and the
            // second reads the remaining 40 plain ones.
            try (FastBufferedInputStream cInput = CacheFileUtils.createInputStreamForCompressedPart(fileInput, "ModuleInstanceRunsTableRowCache", schemaModificationTime, rowIndexFileSizeAfterLastCompact)) {
                for (int i = 0; i < compressedRowCount; i++) {
                    readIndexedRow(cInput, callBack, taskRunDescriptors);
                }
                // Checks that the compressed part holds exactly compressedRowCount records; an
                // exception here leads to the rebuild in openAndScanIndexFiles.
                cInput.ensureEndReached();
            }
            for (int i = compressedRowCount; i < indexedRowCount.get(); i++) {
                readIndexedRow(fileInput, callBack, taskRunDescriptors);
            }
            fileInput.ensureEndReached();
        }
    }

    /**
     * Resets every counter and the string pool, deletes the dictionary and opens a new compressed
     * index file inside a fresh transaction; no dictionary exists again until continueScan writes
     * it.
     */
    private void clearIndexFiles() throws Exception {
        closeCache(indexFileLock, rowIndexOutputStream, rowIndexTransaction, false);
        lastScanTime = YEAR1900;
        rowIndexOutputStream = null;
        uniqueStrings.clear();
        indexedRowCount.set(0);
        compressedRowCount = 0;
        unflushedRowIndexRows.clear();
        rowIndexFileSizeAfterLastCompact = 0;
        deleteIfExists(dictionaryFile);
        rowIndexTransaction = new Transaction();
        rowIndexOutputStream = createCompressedOutputStream(indexFileLock, indexFile, rowIndexTransaction, "ModuleInstanceRunsTableRowCache", "8.1", schemaModificationTime);
    }

    private void scanRow(ExtendedResultSet resultSet, ScanCallBack back, TaskRunDescriptors taskRunDescriptors, long warmStateModificationTime) throws Exception {
        if (logNewIndexFiles) {
            log.info("Building new warm state index files");
        }
        logNewIndexFiles = false;
        // A null result means the row refers to a task run that is not known; the flag makes the
        // next continueScan query again.
        TaskRunDescriptor taskRunDescriptor = readTaskRunDescriptor(resultSet, taskRunDescriptors, warmStateModificationTime);
        if (taskRunDescriptor == null) {
            lastScanForeignKeyMissing = true;
            return; // foreign key violation
        }

        CharSequence moduleInstanceId = ModuleInstanceIdDecorationUtils.getId(resultSet.getRequiredString("moduleInstanceId"));
        String previousTaskRunId = resultSet.getString("previousTaskRunId");
        // Previous task run ids with the TEMP_ prefix are stored as having no previous run.
        if (previousTaskRunId != null && previousTaskRunId.startsWith("TEMP_")) {
            previousTaskRunId = null;
        }

        assert !taskRunDescriptor.isTemporary();
        SystemActivityDescriptor previousSystemActivityDescriptor = getPreviousSystemActivityDescriptor(taskRunDescriptors, previousTaskRunId);
        assert taskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.SSD;

        byte runStatus = resultSet.getByte("runStatus");
        // The callback returns null when this module instance is already known for the task run.
        ModuleRunDescriptor moduleRunDescriptor = back.found(taskRunDescriptor, moduleInstanceId, previousSystemActivityDescriptor, getFlags(runStatus));
        if (moduleRunDescriptor == null) {
            // The error is logged only during the first full scan, for non-partitioned runs with
            // status 0; during rescans within the tolerance window, re-reading known rows is
            // expected.
            if (lastScanTime == YEAR1900 && !taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun() && runStatus == 0) {
                log.error("Duplicate row found %s %s", taskRunDescriptor, moduleInstanceId);
            }
            return; // duplicate module instance id
        }
        // Queued so the new descriptor also reaches the index file.
        unflushedRowIndexRows.offer(moduleRunDescriptor);
        flushRowIndexFileWhenNeededAndPossible();
    }

    /**
     * The flags are cumulative: example runStatus 2 gives SAVED, STARTED and COMPLETED; 0 or a
     * negative value gives SAVED only. This is the inverse of getStatus.
     */
    private static short getFlags(byte runStatus) {
        short flags = ModuleRunDescriptor.SAVED;
        if (runStatus >= 1) flags |= ModuleRunDescriptor.STARTED;
        if (runStatus >= 2) flags |= ModuleRunDescriptor.COMPLETED;
        if (runStatus >= 3) flags |= ModuleRunDescriptor.COMPLETED_AUTO_APPROVED;
        return flags;
    }

    /**
     * A null id gives NONE and a known id gives that run's descriptor; an unknown id gives a
     * placeholder descriptor marked deleted, so the reference is kept without a live run.
     */
    private static SystemActivityDescriptor getPreviousSystemActivityDescriptor(TaskRunDescriptors taskRunDescriptors, @Nullable String previousTaskRunId) {
        if (previousTaskRunId == null) return SystemActivityDescriptor.NONE;
        TaskRunDescriptor previousTaskRunDescriptor = taskRunDescriptors.get(previousTaskRunId);
        if (previousTaskRunDescriptor != null) return previousTaskRunDescriptor.getSystemActivityDescriptor();
        SystemActivityDescriptor previousSystemActivityDescriptor = new SystemActivityDescriptor(previousTaskRunId, (short) 0, SystemActivityType.FS, false);
        previousSystemActivityDescriptor.markDeleted();
        return previousSystemActivityDescriptor;
    }

    /**
     * The record layout is the task run prefix index, a 4-byte main id, the compressed sub id, the
     * module id index, the ensemble index or -1, the previous activity, and a status byte; it must
     * match appendRowIndexFile field for field.
     */
    private void readIndexedRow(FastBufferedInputStream stream, ScanCallBack back, TaskRunDescriptors taskRunDescriptors) throws Exception {
        String taskRunIdPrefix = uniqueStrings.get(readCompressedInt(stream));
        int taskRunMainIntId = stream.readInt();
        int taskRunSubIntId = readCompressedInt(stream);

        String moduleRunId = uniqueStrings.get(readCompressedInt(stream));
        int ensembleRunIntId = readCompressedInt(stream);
        String ensembleRunId = ensembleRunIntId == -1 ? null : uniqueStrings.get(ensembleRunIntId);
        SystemActivityDescriptor previousSystemActivityDescriptor;
        previousSystemActivityDescriptor = readIndexedPreviousSystemActivityDescriptor(stream, taskRunDescriptors);
        byte runStatus = stream.readByte();

        TaskRunDescriptor taskRunDescriptor = lastTaskRunDescriptor;
        // The previous record's task run is reused when the id triple matches, which avoids a
        // lookup for runs of consecutive records.
        if (taskRunDescriptor == null || !taskRunDescriptor.getSystemActivityDescriptor().equals(taskRunIdPrefix, taskRunMainIntId, taskRunSubIntId)) {
            taskRunDescriptor = taskRunDescriptors.get(taskRunIdPrefix, taskRunMainIntId, taskRunSubIntId);
        }
        // Records of task runs that no longer exist are skipped; compactIndexFiles drops them from
        // the file.
        if (taskRunDescriptor == null) return; // task run not available anymore

        CharSequence moduleInstanceId = ModuleInstanceIdDecorationUtils.createId(moduleRunId, ensembleRunId);
        assert taskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.SSD;
        lastTaskRunDescriptor = taskRunDescriptor;
        if (back.found(taskRunDescriptor, moduleInstanceId, previousSystemActivityDescriptor, getFlags(runStatus)) != null) return; // successfully added module instance
        // updateStatus appends a descriptor again with its new status, so records with a nonzero
        // status may repeat; only a repeated record with status 0 is reported.
        if (runStatus != 0) return; // started and/or completed descriptors can be added twice
        log.warn("Duplicate row %s %s %s found in index file%n%s", taskRunDescriptor.getId(), moduleRunId, ensembleRunId, indexFile.getName());
    }

    private SystemActivityDescriptor readIndexedPreviousSystemActivityDescriptor(FastBufferedInputStream stream, TaskRunDescriptors taskRunDescriptors) throws Exception {
        int taskRunIdPrefixIndex = readCompressedInt(stream);
        // -1 is written by appendRowIndexFile for a descriptor without a previous run; in that
        // case no id fields follow.
        if (taskRunIdPrefixIndex == -1) return SystemActivityDescriptor.NONE;

        String taskRunIdPrefix = uniqueStrings.get(taskRunIdPrefixIndex);
        int taskRunMainIntId = stream.readInt();
        int taskRunSubIntId = readCompressedInt(stream);

        SystemActivityDescriptor previousSystemActivityDescriptor = lastPreviousSystemActivityDescriptor;
        // Consecutive records often point to the same previous run, so the last result is reused
        // when the triple matches.
        if (previousSystemActivityDescriptor != null && previousSystemActivityDescriptor.equals(taskRunIdPrefix, taskRunMainIntId, taskRunSubIntId)) return previousSystemActivityDescriptor;

        previousSystemActivityDescriptor = taskRunDescriptors.getSystemActivityDescriptors().get(taskRunIdPrefix, taskRunMainIntId, taskRunSubIntId);
        if (previousSystemActivityDescriptor != null) {
            lastPreviousSystemActivityDescriptor = previousSystemActivityDescriptor;
            return previousSystemActivityDescriptor;
        }
        // An unknown previous run becomes a placeholder marked deleted and is cached like a found
        // one.
        previousSystemActivityDescriptor = new SystemActivityDescriptor(taskRunIdPrefix, taskRunMainIntId, taskRunSubIntId, (short) 1, SystemActivityType.FS, false);
        previousSystemActivityDescriptor.markDeleted();
        lastPreviousSystemActivityDescriptor = previousSystemActivityDescriptor;
        return previousSystemActivityDescriptor;
    }

    /**
     * internIndexOf adds strings not yet in the pool, so appending can grow the pool; this is why
     * the dictionary has to be rewritten after appends.
     */
    private static void appendRowIndexFile(FastBufferedOutputStream stream, ModuleRunDescriptor descriptor, UniqueList<String> uniqueStrings) throws Exception {
        TaskRunDescriptor taskRunDescriptor = descriptor.getTaskRunDescriptor();
        String moduleRunId = descriptor.getModuleInstanceIdOrPrefixedGroupId();
        String ensembleRunId = descriptor.getEnsembleId();

        assert taskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.SSD;
        SystemActivityDescriptor systemActivityDescriptor = taskRunDescriptor.getSystemActivityDescriptor();

        writeCompressedInt(stream, uniqueStrings.internIndexOf(systemActivityDescriptor.getIdPrefix()));
        // The main id is written as a fixed 4-byte int while the other numbers use the compressed
        // format; readIndexedRow reads it back with readInt.
        stream.writeInt(systemActivityDescriptor.getMainIntId()); // 4 bytes
        writeCompressedInt(stream, systemActivityDescriptor.getSubIntId());
        writeCompressedInt(stream, uniqueStrings.internIndexOf(moduleRunId));
        writeCompressedInt(stream, ensembleRunId == null ? -1 : uniqueStrings.internIndexOf(ensembleRunId));

        SystemActivityDescriptor previousSystemActivityDescriptor = descriptor.getPreviousSystemActivityDescriptor();
        if (previousSystemActivityDescriptor.isNone()) {
            writeCompressedInt(stream, -1);
        } else {
            writeCompressedInt(stream, uniqueStrings.internIndexOf(previousSystemActivityDescriptor.getIdPrefix()));
            stream.writeInt(previousSystemActivityDescriptor.getMainIntId()); // 4 bytes
            writeCompressedInt(stream, previousSystemActivityDescriptor.getSubIntId());
        }

        stream.writeByte(getStatus(descriptor));
    }

    @Override
    public void addAll(ModuleRunDescriptor[] descriptors) throws Exception {
        Arguments.require.notNull(descriptors)
                .notForEach(ModuleRunDescriptor::isTemporary, descriptors)
                .allEquals(descriptors, ModuleRunDescriptor::getTaskRunDescriptor);

        ExceptionUtils.illegalStateWhen(rowIndexOutputStream == null, "First call getAll()");
        dataSource.execute("INSERT INTO ModuleInstanceRuns (previousTaskRunId, taskRunId, moduleInstanceId[, runStatus][, expiryTime])",
                (ExtendedConnection connection, ExtendedPreparedStatement statement) -> {
                    for (ModuleRunDescriptor descriptor : descriptors) {
                        TaskRunDescriptor taskRunDescriptor = descriptor.getTaskRunDescriptor();
                        if (taskRunDescriptor.isTemporary()) continue;
                        setParameters(statement, descriptor);
                        long startTime = connection.getTransactionStartTime();
                        SystemActivityType type = taskRunDescriptor.getSystemActivityDescriptor().getType();
                        // Archived, SSD and completed or terminated runs get the transaction start
                        // time as creation time; the others get their module instance start time
                        // from the run time.
                        statement.setTimestamp("creationTime", type.isFromArchive() || type == SystemActivityType.SSD || taskRunDescriptor.getStatus().isCompletedOrTerminated()
                                ? startTime  // warm state workflow and archived situations
                                : taskRunDescriptor.getRunTime().getModuleInstanceStartTime(descriptor));
                        statement.setTimestamp("modificationTime", startTime);
                        // Whichever of the two column names the table has gets the transaction
                        // start time.
                        statement.setTimestamp(statement.findParameter("localModificationTime", "localAvailableTime"), startTime);
                        statement.addBatch();
                        // Rows go out in batches when the buffer fills; executeBatch below sends
                        // the remainder before the commit.
                        statement.executeBatchWhenBufferFull();
                    }
                    statement.executeBatch();
                    committer.commitAndDownload(statement, descriptors[0].getTaskRunDescriptor().getSystemActivityDescriptor().getDecoratedId(FssPartitionedRun.getPartition()));
                });
        for (ModuleRunDescriptor moduleRunDescriptor : descriptors) {
            if (moduleRunDescriptor.getTaskRunDescriptor().isTemporary()) continue; // do not save to indexes
            // Descriptors that are already saved are not queued again; the assertion expects this
            // only for partitioned runs.
            if (moduleRunDescriptor.isSaved()) {
                assert moduleRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor().isPartitionedRun();
            } else {
                unflushedRowIndexRows.offer(moduleRunDescriptor); // append in background
                // Marked saved after the insert, so delete later knows a row exists for it.
                moduleRunDescriptor.markSaved();
            }
        }
        flushRowIndexFileWhenNeededAndPossible(); // flush when not too busy
    }

    private static void setParameters(ExtendedPreparedStatement statement, ModuleRunDescriptor descriptor) throws SQLException {
        short partition = descriptor.getRunningFssPartition();
        assert partition != Short.MIN_VALUE;

        SystemActivityDescriptor runDescriptor = descriptor.getTaskRunDescriptor().getSystemActivityDescriptor();
        short partitionCount = runDescriptor.getPartitionCount();
        // Both ids are decorated with the running partition and the partition count, so each
        // partition of a run has its own row key.
        statement.setString("taskRunId", TaskRunIdDecorationUtils.decorate(runDescriptor.getId(), partition, partitionCount));

        String moduleInstanceIdOrPrefixedGroupId = decorate(descriptor.getId(), partition, partitionCount);
        // The assertion keeps the decorated module instance id within 64 UTF bytes.
        assert getUtfLen(moduleInstanceIdOrPrefixedGroupId) <= 64;

        statement.setString("moduleInstanceId", moduleInstanceIdOrPrefixedGroupId);
        statement.setTimestamp("expiryTime", descriptor.getTaskRunDescriptor().getExpiryTime());

        SystemActivityDescriptor previousSystemActivityDescriptor = descriptor.getPreviousSystemActivityDescriptor();
        if (previousSystemActivityDescriptor.isNone()) {
            statement.setNull("previousTaskRunId", java.sql.Types.VARCHAR);
        } else {
            statement.setString("previousTaskRunId", previousSystemActivityDescriptor.getId());
        }

        statement.setByte("runStatus", getStatus(descriptor));
    }

    /**
     * The highest state wins: example a completed but not auto-approved descriptor gives 2. Status
     * 0 is only valid for an uncompletable descriptor, which the assertion checks.
     */
    private static byte getStatus(ModuleRunDescriptor descriptor) {
        if (descriptor.isCompletedAutoApproved()) return 3;
        if (descriptor.isCompleted()) return 2;
        if (descriptor.isStarted()) return 1;
        assert descriptor.isUncompletable();
        return 0;
    }

    private void flushRowIndexFileWhenNeededAndPossible() throws Exception {
        // flush when more than 100 rows are pending, but do not wait for the index lock
        if (unflushedRowIndexRows.size() <= 100) return;
        try (AutoLock lock = indexFileLock.tryLock()) {
            if (lock == null) return;
            flushRowIndexFile();
        }
    }

    /**
     * The caller must hold indexFileLock. Records are written in an uninterruptible section, and
     * each one raises indexedRowCount so the count stays equal to the records written.
     */
    private void flushRowIndexFile() throws Exception {
        assert indexFileLock.isHeldByCurrentThread();
        try (UncheckedAutoCloseable restore = uninterruptible()) {
            ModuleRunDescriptor moduleRunDescriptor;
            while ((moduleRunDescriptor = unflushedRowIndexRows.poll()) != null) {
                appendRowIndexFile(rowIndexOutputStream, moduleRunDescriptor, uniqueStrings);
                rowIndexFileChanged = true;
                indexedRowCount.getAndIncrement();
            }
        }
    }

    @Override
    public void close() {
        // Flushes pending rows and closes the index stream, then rewrites the dictionary if
        // records were appended. It returns early when the stream was never opened or is already
        // closed, and exceptions are logged instead of thrown.
        try (UncheckedAutoCloseable restore = uninterruptible()) {
            // close module run index files
            try (AutoLock lock = indexFileLock.lock()) {
                if (rowIndexOutputStream == null) return; // not initialized yet or already closed
                flushRowIndexFile();
                closeCache(indexFileLock, rowIndexOutputStream, rowIndexTransaction, true);
                rowIndexOutputStream = null;
                if (rowIndexFileChanged && rowIndexTransaction == null) {
                    createPoolIndexFile(uniqueStrings, lastScanTime, indexedRowCount.get(), compressedRowCount, getFileLength(indexFile), rowIndexFileSizeAfterLastCompact);
                }
            }
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * The dictionary holds the string pool, scan time, row count, compressed row count, index file
     * size and compressed part size, in the order readPoolIndexFile reads them; commit is called
     * only after every field is written.
     */
    private void createPoolIndexFile(UniqueList<String> uniqueStrings, long lastScanTime, int indexedRowCount, int compressedRowCount, long indexFileSize, long indexFileSizeAfterLastCompact) throws Exception {
        try (Transaction transaction = new Transaction(); FastBufferedOutputStream output = createCompressedOutputStream(indexFileLock, dictionaryFile, transaction, "ModuleInstanceRunsTablePoolCache", "8.1", schemaModificationTime)) {
            writeUniqueStrings(output, uniqueStrings);
            // Example: after a restart that read scan time 1, modificationTime is 1 and stays so
            // until a query succeeds; writing 1 again keeps a restart forcing a database scan
            // instead of trusting the counts.
            output.writeLong(modificationTime == 1 ? 1 : lastScanTime); // keep time 1 to restart scan
            output.writeInt(indexedRowCount);
            output.writeInt(compressedRowCount);
            output.writeLong(indexFileSize);
            assert indexFileSizeAfterLastCompact != 0;
            output.writeLong(indexFileSizeAfterLastCompact);
            transaction.commit();
        }
        // Cleared after the write, so close skips the dictionary until new records are appended.
        rowIndexFileChanged = false;
    }

    private void readPoolIndexFile() throws Exception {
        long indexFileSize;
        try (FastBufferedInputStream input = createCompressedInputStream(indexFileLock, dictionaryFile, "ModuleInstanceRunsTablePoolCache", "8.1", schemaModificationTime)) {
            // Replaces the pool, since every index record read next refers to these string
            // positions.
            uniqueStrings = readUniqueStrings(input);
            lastScanTime = input.readLong();
            indexedRowCount.set(input.readInt());
            compressedRowCount = input.readInt();
            indexFileSize = input.readLong();
            rowIndexFileSizeAfterLastCompact = input.readLong();
        }
        if (lastScanTime == 1) modificationTime = 1; // restarted scans keep time 1 else database scan will be skipped
        // Records appended after the dictionary was last written are not counted in
        // indexedRowCount, so the file is cut back to the recorded size; the flag makes
        // continueScan rewrite the dictionary.
        rowIndexFileTruncated = truncateCacheFile(indexFileLock, indexFile, indexFileSize);
    }

    @Override
    public void compactIndexFiles(ModuleRunDescriptors moduleRunDescriptors) throws Exception {
        try (AutoLock lock = indexFileLock.lock()) {
            // A local copy of the scan time is taken while the lock is held, for the dictionary
            // written below.
            long lastScanTime = this.lastScanTime;
            flushRowIndexFile(); // append module run descriptors not yet saved
            closeCache(indexFileLock, rowIndexOutputStream, rowIndexTransaction, true);
            rowIndexOutputStream = null;
            boolean succeeded = false;
            File newIndexFile = new File(indexFile + ".tmp");
            try {
                int indexedRowCount = 0;
                UniqueList<String> newUniqueStrings = Clasz.strings.newUniqueList(1000);
                try (Transaction transaction = new Transaction(); FastBufferedOutputStream out = createCompressedOutputStream(indexFileLock, newIndexFile, transaction, "ModuleInstanceRunsTableRowCache", "8.1", schemaModificationTime)) {
                    ModuleRunDescriptor[] sortedModuleRuns = moduleRunDescriptors.toArray();
                    // Sorting by main id groups the records of each task run, which lets the
                    // one-entry caches in readIndexedRow hit during replay.
                    Arrays.sort(sortedModuleRuns, Comparator.comparingInt(moduleRun -> moduleRun.getTaskRunDescriptor().getSystemActivityDescriptor().getMainIntId()));
                    for (ModuleRunDescriptor moduleRunDescriptor : sortedModuleRuns) {
                        if (moduleRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor().isTemporary()) continue; // do not save to indexes
                        assert moduleRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor().getType() != SystemActivityType.SSD;
                        if (!moduleRunDescriptor.getTaskRunDescriptor().isDeleted()) {
                            appendRowIndexFile(out, moduleRunDescriptor, newUniqueStrings);
                            indexedRowCount++;
                        }
                    }
                    transaction.commit();
                }
                long rowIndexFileSize = getFileLength(newIndexFile);
                // Row count and compressed count are equal, and so are the two sizes, because the
                // whole new file is compressed.
                createPoolIndexFile(newUniqueStrings, lastScanTime, indexedRowCount, indexedRowCount, rowIndexFileSize, rowIndexFileSize);
                move(newIndexFile, indexFile, StandardCopyOption.REPLACE_EXISTING);
                this.indexedRowCount.set(indexedRowCount);
                this.uniqueStrings = newUniqueStrings;
                this.rowIndexFileSizeAfterLastCompact = rowIndexFileSize;
                this.compressedRowCount = this.indexedRowCount.get();
                succeeded = true;
            } finally {
                if (!succeeded) {
                    // On failure only the temporary file is removed; the old index file and the
                    // in-memory state stay as they were.
                    deleteIfExists(newIndexFile);
                }
                // The index is reopened in both outcomes so later appends have a stream, and rows
                // queued without the lock during compaction are written now.
                rowIndexOutputStream = openCacheForAppend(indexFileLock, indexFile);
                flushRowIndexFile();
            }
        }
    }

    @Override
    public boolean validateIndexFiles(ModuleRunDescriptors moduleRunDescriptors, boolean logResult) throws Exception {
        if (logResult) {
            log.info("Validate module runs index started");
        }
        return dataSource.getLocal().parse("SELECT taskRunId, moduleInstanceId, [localModificationTime][localAvailableTime] FROM ModuleInstanceRuns", (ExtendedResultSet resultSet) -> {
            long windowStart = lastScanTime - dataSource.getLocal().getToleranceMillis();
            int missingRows = 0, rowCount = 0;
            TaskRunDescriptors taskRunDescriptors = moduleRunDescriptors.getTaskRunDescriptors();
            while (resultSet.next()) {
                try {
                    String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(resultSet.getRequiredString("taskRunId"));
                    String decoratedModuleInstanceId = resultSet.getRequiredString("moduleInstanceId");
                    // Both ids are interned against the index string pool so the lookup by
                    // interned id below can match the stored descriptors.
                    String moduleInstanceId = intern(ModuleInstanceIdDecorationUtils.getModuleInstanceOrPrefixedGroupId(decoratedModuleInstanceId), uniqueStrings);
                    String ensembleId = intern(ModuleInstanceIdDecorationUtils.getEnsembleId(decoratedModuleInstanceId, moduleInstanceId), uniqueStrings);
                    TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(taskRunId);
                    if (taskRunDescriptor == null) {
                        continue; // task run not available
                    }
                    ModuleRunDescriptor moduleRunDescriptor = moduleRunDescriptors.getByInternModuleInstanceIdOrPrefixedGroupId(taskRunDescriptor, moduleInstanceId, ensembleId);
                    markLocalModificationTimeUsed(resultSet);
                    // The window starts at the last scan time minus the tolerance, which mirrors
                    // the start time the next continueScan will query from.
                    if (moduleRunDescriptor == null && FewsSqlUtils.isVisibleOnNextContinueScan(resultSet, windowStart)) {
                        continue; // row will be picked up by the next scan
                    }
                    rowCount++;
                    if (moduleRunDescriptor == null) {
                        missingRows++;
                    }
                } catch (Exception e) {
                    resultSet.error(e);
                }
            }
            if (missingRows == 0) {
                if (logResult) {
                    log.info("All %d module run rows are available in the index", rowCount);
                }
                return true;
            } else {
                log.error("DataStore.Error: %d of %d database module run rows are missing in the index file", missingRows, rowCount);
                return false;
            }
        });
    }

    @Override
    public void delete(ModuleRunDescriptor[] moduleRunDescriptors) throws Exception {
        dataSource.execute("DELETE FROM ModuleInstanceRuns WHERE " +
                        "taskRunId = ? AND moduleInstanceId = ?",
                (ExtendedConnection connection, ExtendedPreparedStatement statement) -> {
                    for (ModuleRunDescriptor descriptor : moduleRunDescriptors) {
                        if (descriptor.isTemporary()) continue; // temporary descriptors are not saved
                        if (!descriptor.isSaved()) continue;
                        SystemActivityDescriptor runDescriptor = descriptor.getTaskRunDescriptor().getSystemActivityDescriptor();
                        // max with 1 makes a partition count of 0 still run the loop once.
                        short partitionCount = MathUtils.max(runDescriptor.getPartitionCount(), (short) 1);
                        for (short partition = 0; partition < partitionCount; partition++) {
                            short deleteFromPartition = runDescriptor.isPartitionedRun() ? partition : (short) -1;
                            statement.setString("taskRunId", TaskRunIdDecorationUtils.decorate(runDescriptor.getId(), deleteFromPartition, partitionCount));
                            String moduleInstanceIdOrPrefixedGroupId = decorate(descriptor.getId(), deleteFromPartition, partitionCount);
                            assert getUtfLen(moduleInstanceIdOrPrefixedGroupId) <= 64;
                            statement.setString("moduleInstanceId", moduleInstanceIdOrPrefixedGroupId);
                            int deleted = statement.executeUpdate();
                            if (deleted == 0 && !runDescriptor.isPartitionedRun()) {
                                log.error("Can not delete %s", descriptor);
                            }
                            if (deleted > 1) {
                                log.error("Multiple moduleRunDescriptor deleted, multiple moduleRunDescriptor share the same id %s", descriptor);
                            }
                        }
                    }
                    commit(statement);
                }
        );
    }

    @Override
    public void updateStatus(ModuleRunDescriptor moduleRunDescriptor) throws Exception {
        if (!dataSource.getTableColumnNames("ModuleInstanceRuns").contains("runStatus")) return;
        // An uncompletable descriptor would map to status 0, which is never written by an update.
        Arguments.require.not(moduleRunDescriptor.isUncompletable());
        byte status = getStatus(moduleRunDescriptor);
        SystemActivityDescriptor systemActivityDescriptor = moduleRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor();
        systemActivityDescriptor.getTaskRunId().forEachDecorated(taskRunId ->
                dataSource.execute("UPDATE ModuleInstanceRuns SET runStatus = ? WHERE taskRunId = ? AND moduleInstanceId=?",
                        (ExtendedPreparedStatement statement) -> {
                            short partitionCount = systemActivityDescriptor.getPartitionCount();
                            short partition = TaskRunIdDecorationUtils.getPartition(taskRunId, systemActivityDescriptor.getId());
                            statement.setString("taskRunId", TaskRunIdDecorationUtils.decorate(systemActivityDescriptor.getId(), partition, partitionCount));
                            String moduleInstanceIdOrPrefixedGroupId = decorate(moduleRunDescriptor.getId(), partition, partitionCount);
                            assert getUtfLen(moduleInstanceIdOrPrefixedGroupId) <= 64;
                            statement.setByte("runStatus", status);
                            statement.setString("taskRunId", taskRunId);
                            statement.setString("moduleInstanceId", moduleInstanceIdOrPrefixedGroupId);
                            committer.tryCommitUpdateAndDownload(statement, taskRunId);
                        }));
        unflushedRowIndexRows.offer(moduleRunDescriptor); // append in background
        flushRowIndexFileWhenNeededAndPossible(); // flush when not too busy
    }

    @Override
    public void updateExpiryTime(TaskRunDescriptor taskRunDescriptor, long expiryTime) throws Exception {
        if (!dataSource.getTableColumnNames("ModuleInstanceRuns").contains("expiryTime")) return;
        SystemActivityDescriptor systemActivityDescriptor = taskRunDescriptor.getSystemActivityDescriptor();
        systemActivityDescriptor.getTaskRunId().forEachDecorated(taskRunId ->
                dataSource.execute("UPDATE ModuleInstanceRuns SET expiryTime = ? WHERE taskRunId = ?",
                        (ExtendedPreparedStatement statement) -> {
                            statement.setTimestamp("expiryTime", expiryTime);
                            statement.setString("taskRunId", taskRunId);
                            committer.tryCommitUpdateAndDownload(statement, taskRunId);
                        }));
    }

    @Override
    public long[] getGlobalRowsIds(TaskRunDescriptor taskRunDescriptor) throws Exception {
        // Returns an empty array when the run's module runs are not available locally; otherwise
        // it collects ids from the rows of every decorated task run id.
        if (!taskRunDescriptor.isModuleRunDescriptorLocallyAvailable()) return Clasz.longs.emptyArray();
        LongArrayBuilder result = Clasz.longs.newArrayBuilder();
        taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(taskRunId -> {
            dataSource.executeQuery("SELECT globalRowId FROM ModuleInstanceRuns WHERE taskRunId = ?",
                    (ExtendedPreparedStatement statement) -> statement.setString("taskRunId", taskRunId),
                    (ExtendedResultSet resultSet) -> resultSet.forEach(() -> result.add(resultSet.getRequiredLong("globalRowId"))));
        });
        return result.build();
    }

    @Override
    public IntLongMap getSavedEarliestCreationTimes(TaskRunDescriptor taskRunDescriptor, RegionModuleInstanceDescriptors moduleInstanceDescriptors) throws Exception {
        IntLongMap earliestCreationTimes = new IntLongMap();
        taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(taskRunId -> {
            dataSource.executeQuery("SELECT creationTime, moduleInstanceId FROM ModuleInstanceRuns WHERE taskRunId = ?",
                    (ExtendedPreparedStatement statement) -> statement.setString("taskRunId", taskRunId),
                    (ExtendedResultSet resultSet) -> resultSet.forEach(() -> {
                        String moduleInstanceIdOrPrefixedGroupId = intern(getModuleInstanceOrPrefixedGroupId(resultSet.getRequiredString("moduleInstanceId")), uniqueStrings);
                        long creationTime = resultSet.getRequiredTimeStampAsMillis("creationTime");
                        if (startsWith(moduleInstanceIdOrPrefixedGroupId, "GROUP_")) {
                            String groupId = moduleInstanceIdOrPrefixedGroupId.substring("GROUP_".length());
                            moduleInstanceDescriptors.forEachWhere(moduleInstanceDescriptor -> TextUtils.equals(moduleInstanceDescriptor.getGroup().getId(), groupId), (ModuleInstanceDescriptor moduleInstanceDescriptor) -> earliestCreationTimes.put(moduleInstanceDescriptor.getIndex(), min(earliestCreationTimes.get(moduleInstanceDescriptor.getIndex(), Long.MAX_VALUE), creationTime), Long.MIN_VALUE));
                            return;
                        }
                        ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceDescriptors.get(moduleInstanceIdOrPrefixedGroupId);
                        // Ids not found in the region's descriptors are ignored.
                        if (moduleInstanceDescriptor == null) return; // safeguard against inconsistencies in the database
                        earliestCreationTimes.put(moduleInstanceDescriptor.getIndex(), min(earliestCreationTimes.get(moduleInstanceDescriptor.getIndex(), Long.MAX_VALUE), creationTime), Long.MIN_VALUE);
                    }));
        });
        return earliestCreationTimes;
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

    @Override
    public long getIndexFileSizeAfterLastCompact() {
        // Read without taking indexFileLock.
        return rowIndexFileSizeAfterLastCompact;
    }
}
