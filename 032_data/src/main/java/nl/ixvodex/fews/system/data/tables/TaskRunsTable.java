/*
 * Keeps an in-memory set of task run descriptors in step with the TaskRuns table and saves it to
 * two cache files. The row index file holds one appended record per saved run state. The
 * dictionary file holds the scan time, row counts, file sizes and the interned string table those
 * records refer to. On the first continueScan both files are read back through ScanCallBack, and
 * later scans re-query the table only when it has changed. Write methods update the database
 * through Committer and mark the descriptor pending, so the next flush appends it to the row index
 * file. compactIndexFiles rewrites the row index file from the current descriptors, and close
 * flushes pending records and the dictionary.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.runs.ArchiveMetaData;
import nl.ixvodex.fews.system.data.runs.FssPartitionedRun;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.TaskRunProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.system.data.runs.TaskType;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.states.UnexpectedColdState;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.LongArrayBuilder;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UncheckedAutoCloseable;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.FastBufferedOutputStream;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Besides the storage interface, exposes the cache files and their lock through
 * IndexFileSupporter. indexFileLock guards the output stream, its transaction and the row counters
 * while the row index file is read, appended, compacted or closed.
 */
@SuppressWarnings({"MapReplaceableByEnumMap", "AssignmentOrReturnOfFieldWithMutableType", "ReturnOfCollectionOrArrayField", "ImplicitCast", "unchecked"})
public final class TaskRunsTable implements TaskRunDescriptorsStorage, IndexFileSupporter {
    private static final Logger log = LogManager.getLogger();
    private final ExtendedDataSource dataSource;
    private final long schemaModificationTime;
    private final Committer committer;
    private final TaskRunCompletionsTable taskRunCompletionsTable;
    private final ArchiveMetaDataTable archiveMetaDataTable;
    private final File indexFile;
    private final File dictionaryFile;
    // String table shared by database scans, row index reading and writing, and the dictionary
    // file. Row records store indexes into it, so the table saved in the dictionary must cover
    // every record in the index file. It is volatile because compaction swaps in a new table.
    private volatile UniqueList<String> uniqueStrings = Clasz.strings.newUniqueList();
    // Time up to which the TaskRuns table has been scanned. YEAR1900 means no scan has happened
    // yet, and continueScan then treats the next scan as initial. It is restored from the
    // dictionary file and reset by clearIndexFiles.
    private volatile long lastScanTime = DateUtils.YEAR1900;
    // Table modification time seen at the last query. While it matches the current table time,
    // continueScanDatabase skips the query. The value 1 is carried into the dictionary in place of
    // the scan time and comes back through readPoolIndexFile.
    private long modificationTime = DateUtils.YEAR1900;
    // Detected once in the constructor, so extendExpiryTimesRelatedRows only updates expiryTime
    // columns that exist.
    private final boolean systemActivityExpiryColumnExists;
    private final boolean moduleRunExpiryColumnExists;
    // Set by the first continueScan, which reads the cache files, and cleared again if that read
    // throws. addAll refuses to run while it is false.
    private final AtomicBoolean initialScanPerformed = new AtomicBoolean(false);
    private final AutoLock indexFileLock = new AutoLock("indexFile");
    // Append stream into indexFile. It is null only while the cache is being closed, compacted or
    // replaced, and is always accessed under indexFileLock.
    @Nullable
    private FastBufferedOutputStream rowIndexOutputStream = null;
    // Non-null while the row index file is a new file created by clearIndexFiles. continueScan
    // clears it after closing that file, and close only rewrites the dictionary when it is null.
    @Nullable
    private Transaction rowIndexFileTransaction = null;
    // Number of records in the row index file, counting every appended record, including ones
    // superseded by later records for the same run. The first compressedRowCount records lie in
    // the compressed part and the rest follow as plain appended records.
    private final AtomicInteger indexedRowsCount = new AtomicInteger();
    // Number of records in the compressed leading part of the row index file, written by
    // compaction or by an initial build.
    private int compressedRowCount = 0;
    // Byte length of the compressed leading part. scanRowIndexFile uses it to bound the compressed
    // input stream before reading the appended records.
    private long indexFileSizeAfterLastCompact = 0;
    private boolean rowIndexFileChanged = false;
    // Set when readPoolIndexFile had to cut the row index file back to the size recorded in the
    // dictionary. The next continueScan then rewrites the dictionary so both files agree again.
    private boolean rowIndexFileTruncated = false;
    // Set when a scanned row referred to a system activity or task that could not be resolved.
    // This forces the next database scan to query again even if the table modification time has
    // not changed.
    private boolean lastScanForeignKeyMissing = false;
    // True only during an initial scan until the first database row arrives. scanRow logs
    // "Building" once, and continueScan logs "finished" only if that happened, so an initial scan
    // that finds no rows logs neither message.
    private boolean logNewIndexFiles = false;

    // Opens both cache files in cacheDir through CacheFileUtils.ensureWritableRenameObsolete. The
    // schema modification time read here is written into every cache file header and is passed
    // again when reading. Also creates the completion and archive child tables and checks once for
    // the optional expiryTime columns.
    public TaskRunsTable(ExtendedDataSource dataSource, File cacheDir, ExecutorService dbExecutor) throws Exception {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
        this.schemaModificationTime = FewsSqlUtils.getSchemaModificationTime(dataSource.getLocal());
        this.committer = new Committer("TaskRuns", "taskRunId");
        this.indexFile = CacheFileUtils.ensureWritableRenameObsolete(cacheDir, "taskRun_index.cbin");
        this.dictionaryFile = CacheFileUtils.ensureWritableRenameObsolete(cacheDir, "taskRun_dictionary.cbin");
        this.taskRunCompletionsTable = new TaskRunCompletionsTable(dataSource, dbExecutor);
        this.archiveMetaDataTable = new ArchiveMetaDataTable(dataSource);
        this.systemActivityExpiryColumnExists = dataSource.getLocal().getTableColumnNames("SystemActivities").contains("expiryTime");
        this.moduleRunExpiryColumnExists = dataSource.getLocal().getTableColumnNames("ModuleInstanceRuns").contains("expiryTime");
    }

    // Checks the primary key, indices and foreign keys of TaskRuns, including a check for an index
    // on expiryTime that could conflict, and then runs the same checks on both child tables.
    public void checkKeysAndIndices() throws SQLException {
        FewsSqlUtils.checkPrimaryKey(dataSource, "TaskRuns", "taskRunId");
        FewsSqlUtils.checkIndex(dataSource, "TaskRuns", true, "globalRowId");
        FewsSqlUtils.checkIndex(dataSource, "TaskRuns", false, "localModificationTime");
        FewsSqlUtils.checkForConflictingIndex(dataSource, "TaskRuns", "expiryTime");
        FewsSqlUtils.checkIndex(dataSource, "TaskRuns", false, "taskRunStatus");
        FewsSqlUtils.checkForeignKey(dataSource, "TaskRuns", "Tasks", "taskId");
        FewsSqlUtils.checkForeignKey(dataSource, "TaskRuns", "SystemActivities", "taskRunId");
        taskRunCompletionsTable.checkKeysAndIndices();
        archiveMetaDataTable.checkKeysAndIndices();
    }

    // Runs in a fixed order: on the first call only, load the cache files under the lock; then
    // scan the database; then, on an initial scan or after truncation, flush pending records,
    // close the index file, rewrite the dictionary and reopen the index file for append.
    @Override
    public void continueScan(TaskRunDescriptors descriptors, ScanCallBack scanCallBack, long scanTime,
            boolean afterPurgeRuns)
            throws Exception {
        // getAndSet lets only the first call read the cache files. If that read throws, the
        // finally block clears the flag so the next call tries again.
        if (!initialScanPerformed.getAndSet(true)) {
            boolean success = false;
            try (AutoLock ignored = indexFileLock.lock()) {
                openAndScanIndexFiles(descriptors.getSystemActivityDescriptors(), descriptors.getTaskDescriptors(), scanCallBack);
                assert rowIndexOutputStream != null;
                success = true;
            } finally {
                if (!success) {
                    initialScanPerformed.set(false);
                }
            }
        }

        // Read after the cache load, so it is true when the dictionary was missing or unreadable
        // and clearIndexFiles reset the scan time.
        boolean initialScan = lastScanTime == DateUtils.YEAR1900;
        logNewIndexFiles = initialScan;

        continueScanDatabase(descriptors.getSystemActivityDescriptors(), descriptors.getTaskDescriptors(), scanCallBack, scanTime, afterPurgeRuns);

        if (initialScan || rowIndexFileTruncated) {
            rowIndexFileTruncated = false;

            // Pending descriptors are appended and the file is closed before its length is read,
            // so the size stored in the dictionary matches the bytes on disk. readPoolIndexFile
            // truncates back to that size.
            try (AutoLock ignored = indexFileLock.lock()) {
                writePendingToRowIndexFile(descriptors);
                CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream, rowIndexFileTransaction, true);
                rowIndexOutputStream = null;
                rowIndexFileTransaction = null;
                if (initialScan) {
                    if (!logNewIndexFiles)
                        log.info("Build new task run index files finished");
                    logNewIndexFiles = false;
                    // After an initial build the whole file counts as the compressed part: both
                    // the compact size and the compressed row count are taken from what was just
                    // written.
                    indexFileSizeAfterLastCompact = CacheFileUtils.getFileLength(indexFile);
                    compressedRowCount = indexedRowsCount.get();
                }
                createPoolIndexFile(lastScanTime, indexedRowsCount.get(), compressedRowCount, CacheFileUtils.getFileLength(indexFile),
                        indexFileSizeAfterLastCompact, uniqueStrings);
                // Reopened so that later writes from write methods and close append after the
                // recorded size.
                rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);
            }
        }
    }

    // The scan time from continueScan arrives here as lastCompletedEndTime and becomes the new
    // lastScanTime. The completion info scan and the time zero write-back run on every call, even
    // when the TaskRuns query itself is skipped.
    private void continueScanDatabase(SystemActivityDescriptors systemActivityDescriptors,
            TaskDescriptors taskDescriptors,
            ScanCallBack scanCallBack,
            long lastCompletedEndTime,
            boolean afterPurgeRuns)
            throws Exception {

        long currentModificationTime = dataSource.getLocal().getTableModificationTime("TaskRuns");

        // Collects descriptors whose time zero had to be computed because the row had none. The
        // same set is passed to the completion table scan before the write-back.
        Set<TaskRunDescriptor> updates = Collections.newSetFromMap(new ConcurrentHashMap<TaskRunDescriptor, Boolean>(0));

        if (lastScanForeignKeyMissing || modificationTime != currentModificationTime || afterPurgeRuns) {
            lastScanForeignKeyMissing = false;

            // Example: with lastScanTime 100000 and a tolerance of 5000, rows modified at 95000 or
            // later are read again, so rows committed late within the tolerance are not missed.
            // After purging runs the scan restarts from YEAR1900 and reads every row.
            long modificationTimeTolerance = lastCompletedEndTime - dataSource.getLocal().getToleranceMillis();
            long modifiedSince = afterPurgeRuns ? DateUtils.YEAR1900 : this.lastScanTime - dataSource.getToleranceMillis();
            // Per-scan cache, so the properties of each task are read at most once while computing
            // missing time zeros.
            Map<TaskDescriptor, TaskType> taskTypes = new HashMap<>();

            // Bracketed parts of the SQL are resolved by FewsSqlUtils.decorateSqlWithTimeSpan. The
            // parameter is the modifiedSince bound, and every returned row is handed to scanRow,
            // with row failures passed to rs.error.
            dataSource.getLocal().executeQuery(FewsSqlUtils.decorateSqlWithTimeSpan("SELECT taskRunId, taskId, taskDispatchMcId, taskDispatchFssId, taskDispatchTime, taskRunStatus, scheduledDispatchTime, expiryTime[, timeZero][, taskRunCompletionTime], [localModificationTime][localAvailableTime] FROM TaskRuns WHERE [localModificationTime][localAvailableTime]>=?",
                    modifiedSince),
                    statement -> {
                        ExtendedConnection connection = ObjectUtils.ignoreCloseable(statement.getConnection());
                        connection.setAutoCommit(false);
                        statement.setTimestamp(1, modifiedSince);
                    },
                    (ExtendedResultSet rs) -> rs
                            .forEach(rs::error, () -> scanRow(rs, taskDescriptors, systemActivityDescriptors, scanCallBack, modificationTimeTolerance, taskTypes, updates)
                    ));

            // Updated only after the query has completed. A query that throws leaves both values
            // unchanged, so the next scan covers the same span again.
            this.lastScanTime = lastCompletedEndTime;
            this.modificationTime = currentModificationTime;
        }

        taskRunCompletionsTable.continueScanCompletionInfo(lastCompletedEndTime, systemActivityDescriptors, scanCallBack, afterPurgeRuns, updates);

        updateMissingTimeZeros(TaskRunDescriptor.clasz.newArrayFrom(updates));

    }

    // Writes computed time zeros back to TaskRuns. It does nothing when the set is empty, when the
    // table has no timeZero column, or when the data source is not its own local data source.
    private void updateMissingTimeZeros(TaskRunDescriptor[] descriptors) throws Exception {
        if (descriptors.length == 0) return;
        if (!dataSource.getLocal().getTableColumnNames("TaskRuns").contains("timeZero")) {
            assert !dataSource.getLocal().isEmbedded();
            return;
        }

        if (dataSource.getLocal() != dataSource) return;

        dataSource.execute("UPDATE TaskRuns SET timeZero=? WHERE taskRunId = ?", (ExtendedPreparedStatement s) -> {
            for (TaskRunDescriptor descriptor : descriptors) {
                // only for runs that are finished or were scheduled more than a day ago
                if (descriptor.getStatus().isCompletedOrTerminated() || descriptor.getScheduledDispatchTime() <= System.currentTimeMillis() - 86400000L) {
                    s.setTimestamp("timeZero", descriptor.getTime0());
                    // One batch entry is added for every decorated partition id of the run, and
                    // the whole batch is executed and committed once after the loop.
                    descriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(id -> {
                        s.setString("taskRunId", id);
                        FewsSqlUtils.addUpdateBatch(s);
                    });
                }
            }
            s.executeBatch();
            FewsSqlUtils.commit(s);
        });

    }

    // On any failure the runs collected so far are dropped from the callback and the exception
    // goes to CacheFileUtils.handleException. clearIndexFiles then starts an empty index, so the
    // following database scan rebuilds everything from YEAR1900.
    private void openAndScanIndexFiles(SystemActivityDescriptors systemActivityDescriptors, TaskDescriptors taskDescriptors, ScanCallBack scanCallBack) throws Exception {
        try {
            readPoolIndexFile();
            scanRowIndexFile(systemActivityDescriptors, taskDescriptors, scanCallBack);
            rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);
        } catch (Exception e) {
            scanCallBack.clearAll();
            CacheFileUtils.handleException(e, dataSource, dictionaryFile);
            clearIndexFiles();
        }
    }

    // Turns one TaskRuns row into descriptor updates. It normalises missing times, resolves the
    // system activity and task, fills the scheduled dispatch time and time zero, and finds or
    // creates the descriptor. It then applies partition fields and the status under the rules
    // below, marking the descriptor pending whenever the callback reports a change.
    private void scanRow(ExtendedResultSet rs,
            TaskDescriptors taskDescriptors,
            SystemActivityDescriptors systemActivityDescriptors,
            ScanCallBack scanCallBack,
            long modificationTimeTolerance,
            Map<TaskDescriptor, TaskType> taskTypes,
            Set<TaskRunDescriptor> updates) throws Exception {
        if (logNewIndexFiles) log.info("Building new task run index files");
        logNewIndexFiles = false;
        String taskRunId = rs.getRequiredString("taskRunId");
        // Interning lets repeated ids share one string and gives them the index that
        // appendRowIndexFile stores.
        String taskDispatchFssId = uniqueStrings.intern(rs.getString("taskDispatchFssId"));
        String taskDispatchMcId = uniqueStrings.intern(rs.getRequiredString("taskDispatchMcId"));
        long taskDispatchTime = rs.getTimeStampAsMillis("taskDispatchTime");
        // Zero is normalised to Long.MIN_VALUE, the value this class uses for an unset time.
        // setParameters stores an unset dispatch time as 0, so the two steps round-trip.
        if (taskDispatchTime == 0) taskDispatchTime = Long.MIN_VALUE;
        long scheduledDispatchTime = rs.getRequiredTimeStampAsMillis("scheduledDispatchTime");
        long time0 = rs.getTimeStampAsMillis("timeZero");
        long taskRunCompletionTime = rs.getTimeStampAsMillis("taskRunCompletionTime");
        long expiryTime = rs.getTimeStampAsMillis("expiryTime");
        String statusId = rs.getRequiredString("taskRunStatus");
        String taskId = rs.getRequiredString("taskId");
        String decoratedTaskRunId = TaskRunIdDecorationUtils.getTaskRunId(taskRunId);

        // The partition count and the partition further on are both derived from the raw row id
        // together with the id returned by getTaskRunId.
        SystemActivityDescriptor systemActivityDescriptor = TableUtils.readSystemActivityDescriptor(rs, systemActivityDescriptors, decoratedTaskRunId, TaskRunIdDecorationUtils.getPartitionCount(taskRunId, decoratedTaskRunId), modificationTimeTolerance);

        // The row is skipped, and the flag forces the next continueScanDatabase to query again
        // even if the table has not changed. That gives the missing system activity a chance to
        // appear first.
        if (systemActivityDescriptor == null) {
            lastScanForeignKeyMissing = true;
            return;
        }

        // Decided only by the URL prefix. Together with the embedded check below, it limits the
        // dispatch controller id repair to other database connections.
        boolean taskIsLocallyAvailable = dataSource.getUrl().startsWith("jdbc:vjdbc:rmi:");

        if (!dataSource.isEmbedded()
                && !taskIsLocallyAvailable
                && (taskDispatchMcId == null || taskDispatchMcId.equals("none"))) {
            log.error("taskDispatchMcId is missing%s", taskRunId);
            taskDispatchMcId = systemActivityDescriptor.getMcId();
        }

        TaskDescriptor taskDescriptor = TableUtils.readTaskDescriptor(rs, taskId, taskDescriptors, modificationTimeTolerance);
        if (taskDescriptor == null) {
            lastScanForeignKeyMissing = true;
            return;
        }

        // Fallback chain for a missing scheduled dispatch time: first the dispatch time; if that
        // is also unset, the row's local modification or availability time, whichever column the
        // query returned.
        if (scheduledDispatchTime == Long.MIN_VALUE || scheduledDispatchTime == 0) {
            log.warn("scheduledDispatchTime is required for task run %s %s", taskRunId, taskDescriptor);
            scheduledDispatchTime = taskDispatchTime;
            if (scheduledDispatchTime == Long.MIN_VALUE) {
                scheduledDispatchTime = rs.getTimeStampAsMillis(rs.findColumn("localModificationTime", "localAvailableTime"));
            }
        }

        short partition = TaskRunIdDecorationUtils.getPartition(taskRunId, decoratedTaskRunId);
        boolean time0Missing = time0 == Long.MIN_VALUE;
        // Only rows without a stored time zero get one computed. Those descriptors are later
        // queued for the write-back in updateMissingTimeZeros.
        if (time0Missing) time0 = computeTime0(scheduledDispatchTime, taskDescriptor, rs.getStatement().getConnection(), taskTypes);

        // Reusing the existing descriptor makes repeated scans update a run rather than add it
        // twice. A newly found run is marked pending so it reaches the row index file.
        TaskRunDescriptor taskRunDescriptor = scanCallBack.get(systemActivityDescriptor);
        if (taskRunDescriptor == null) {
            taskRunDescriptor = scanCallBack.found(systemActivityDescriptor, taskDescriptor, taskDispatchMcId, scheduledDispatchTime, time0, expiryTime);
            taskRunDescriptor.markPendingForRowIndexFile();
        }

        TaskRunStatus status = TaskRunStatus.get(statusId);
        // A status id that TaskRunStatus does not recognise is kept as INVALID rather than
        // dropped.
        if (status == null) status = TaskRunStatus.INVALID;

        // Completed runs that are not amalgamated, and running runs, need a dispatch time. When
        // the row has none, the scheduled dispatch time is used instead.
        if (((status.isCompleted() && !status.isAmalgamatedOrPartlyAmalgamated()) || status == TaskRunStatus.RUNNING)
                && taskDispatchTime == Long.MIN_VALUE) {
            log.warn("dispatch time is required for task run %s %s", taskRunId, taskDescriptor);
            taskDispatchTime = scheduledDispatchTime;
        }

        if (scanCallBack.update(taskRunDescriptor, partition, taskDispatchFssId, taskDispatchTime, time0, expiryTime)) {
            taskRunDescriptor.markPendingForRowIndexFile();
        }

        // Once the properties summary of this partition is loaded, the database status is ignored
        // unless it is TERMINATED.
        if (taskRunDescriptor.isPropertiesSummaryAvailable(partition) && status != TaskRunStatus.TERMINATED) return;

        // never downgrade a completed, terminated or approved status
        TaskRunStatus currentStatus = taskRunDescriptor.getStatus(partition);
        if (currentStatus.isCompletedOrTerminated() && !status.isCompletedOrTerminated()) return;
        // Example: a partition already held as COMPLETED_FULLY_SUCCESSFUL keeps that status when
        // the row still says RUNNING. Any approved status is never changed by a scan.
        if (currentStatus.isApproved()) return;

        // an approved status is mapped to the matching completed status
        if (status.isApproved()) status = (status == TaskRunStatus.APPROVED_PARTLY_SUCCESSFUL) ? TaskRunStatus.COMPLETED_PARTLY_SUCCESSFUL : TaskRunStatus.COMPLETED_FULLY_SUCCESSFUL;

        if (status.isCompleted() && scheduledDispatchTime == Long.MIN_VALUE)
            scheduledDispatchTime = rs.getRequiredTimeStampAsMillis("localModificationTime");
        // Example: scheduled at 1000 and dispatched at 1200 with no stored completion time gives a
        // completion time of 1200.
        if (status.isCompleted() && taskRunCompletionTime == Long.MIN_VALUE)
            taskRunCompletionTime = Math.max(scheduledDispatchTime, taskDispatchTime);

        // Reached only when none of the status checks above returned. Descriptors skipped there
        // are not queued for the time zero write-back in this scan.
        if (time0Missing) updates.add(taskRunDescriptor);

        // The row carries no approved time, so Long.MIN_VALUE is passed. A change reported by the
        // callback marks the run pending again.
        if (scanCallBack.updateStatus(taskRunDescriptor, partition, status, taskRunCompletionTime, Long.MIN_VALUE)) {
            taskRunDescriptor.markPendingForRowIndexFile();
        }
    }

    // Derives a time zero for a row without one. Controller tasks use the scheduled dispatch time.
    // Triggered tasks use the scheduled time when it lies on the trigger time step, which defaults
    // to SECOND, and otherwise the step's previous time. All other tasks ask the TaskType built
    // from the task's stored properties.
    private static long computeTime0(long scheduledDispatchTime, TaskDescriptor taskDescriptor, ExtendedConnection connection, Map<TaskDescriptor, TaskType> taskTypes) throws Exception {

        if (taskDescriptor.isMCTask()) return scheduledDispatchTime;

        if (taskDescriptor.isTriggered()) {
            SimpleEquidistantTimeStep timeStep = ObjectUtils.defaultIfNull(taskDescriptor.getTriggerCardinalTimeStep(), SimpleEquidistantTimeStep.SECOND);
            return timeStep.isValidTime(scheduledDispatchTime) ? scheduledDispatchTime : timeStep.previousTime(scheduledDispatchTime);
        }

        // The task type is looked up once per task within a scan, using the scheduled dispatch
        // time of the first row that needs it.
        TaskType taskType = CollectionUtils.computeIfAbsent(taskTypes, taskDescriptor, (TaskDescriptor td) -> getTaskType(td, connection, scheduledDispatchTime));

        long time0 = taskType.computeTime0(scheduledDispatchTime);

        assert time0 != Long.MIN_VALUE;
        assert time0 != -1;

        return time0;
    }

    // Reads the taskProperties clob of the task. When the clob is absent the task is treated as a
    // SingleTask at the given scheduled dispatch time; otherwise the XML is parsed with no what-if
    // scenario.
    private static TaskType getTaskType(TaskDescriptor taskDescriptor, ExtendedConnection connection, long scheduledDispatchTime) throws Exception {
        try (Reader propertiesReader = connection.getClobReader("SELECT taskProperties FROM Tasks WHERE taskId=?", (ExtendedPreparedStatement s) -> {
            s.setString("taskId", taskDescriptor.getId());
        })) {
            return (propertiesReader == null)
                    ? new SingleTask(scheduledDispatchTime)
                    : TaskProperties.createFromXmlText(IOUtils.readAll(propertiesReader), WhatIfScenarioDescriptor.NONE).getTaskType();
        }
    }

    // Requires the run to be completed or terminated in the current partition. The summary and
    // archive metadata are stored even for temporary runs. Only non-temporary runs then update
    // their TaskRuns row for the current partition, record the last completed run on the task,
    // move warm state expiry times and extend related expiry times.
    @Override
    public void complete(TaskRunDescriptor taskRun, TaskRunProperties summary, ArchiveMetaData archiveMetaData, long oldExpiryTime) throws Exception {
        Arguments.require.notNull(taskRun).notNull(summary).notNull(archiveMetaData)
                .isTrue(TaskRunStatus::isCompletedOrTerminated, taskRun.getStatus(TaskRunTime.getPartitionIndex()));

        // Archive metadata is stored only together with a summary that is not none.
        if (!summary.isNone()) {
            taskRunCompletionsTable.addAll(summary);
            if (!archiveMetaData.isNone()) archiveMetaDataTable.add(archiveMetaData);
        }

        // Temporary runs never get TaskRuns rows, because addAll skips them, so there is nothing
        // further to update.
        if (taskRun.isTemporary()) return;

        String taskRunId = TaskRunIdDecorationUtils.decorate(taskRun.getId(), FssPartitionedRun.getPartition(), FssPartitionedRun.getPartitionCount());

        dataSource.execute("UPDATE TaskRuns SET taskRunStatus = ?, expiryTime = ?[, taskRunCompletionTime=?] WHERE taskRunId = ?", (ExtendedPreparedStatement statement) -> {
            statement.setString("taskRunId", taskRunId);
            statement.setString("taskRunStatus", taskRun.getStatus(FssPartitionedRun.getPartition()).getId());
            statement.setTimestamp("expiryTime", taskRun.getExpiryTime());
            statement.setTimestamp("taskRunCompletionTime", taskRun.getCompletionTime());
            committer.tryCommitUpdateAndDownload(statement, taskRunId);
            taskRun.markPendingForRowIndexFile();
        });

        // Only fully or partly successful runs are recorded as the task's last completed run, and
        // only when the Tasks table has that column.
        if (taskRun.getStatus().isFullyOrPartlySuccessful() && dataSource.getTableColumnNames("Tasks").contains("lastCompletedTaskRunId")) {
            dataSource.execute("UPDATE Tasks SET lastCompletedTaskRunId=?, lastCompletedDurationMillis = ? WHERE taskId = ?",
                    (ExtendedPreparedStatement statement) -> {
                        statement.setString("taskId", taskRun.getTaskDescriptor().getId());
                        statement.setString("lastCompletedTaskRunId", taskRunId);
                        statement.setLong("lastCompletedDurationMillis", taskRun.getCompletionDurationMillis());
                        committer.tryCommitUpdateAndDownload(statement, taskRun.getTaskDescriptor().getId());
                        taskRun.markPendingForRowIndexFile();
                    });
        }

        // Runs only when the expiry time really changed. Only warm states that still carry the
        // run's original expiry time are moved, so warm states with a different expiry time keep
        // it.
        if (oldExpiryTime != Long.MIN_VALUE && taskRun.getExpiryTime() != oldExpiryTime) {
            dataSource.execute("UPDATE WarmStates SET expiryTime = ? WHERE taskRunId = ? AND expiryTime = ?", (ExtendedPreparedStatement s) -> {
                s.setString("taskRunId", taskRunId);
                s.setTimestamp("expiryTime", taskRun.getExpiryTime());
                s.setTimestamp("expiryTime_2", taskRun.getRunTime().getOriginalExpiryTime());
                new Committer("WarmStates", "taskRunId").tryCommitUpdateAndDownload(s, taskRunId);
            });
        }

        extendExpiryTimesRelatedRows(taskRun, taskRunId, taskRun.getExpiryTime());
    }

    // Every update runs only when its column or row applies. SystemActivities and
    // ModuleInstanceRuns are set to the given time when their column exists, the latter only when
    // the run says it needs it. Tasks and what-if scenarios are only extended, never shortened.
    private void extendExpiryTimesRelatedRows(TaskRunDescriptor taskRun, String taskRunId, long expiryTime) throws Exception {
        if (systemActivityExpiryColumnExists) {
            dataSource.execute("UPDATE SystemActivities SET expiryTime = ? WHERE taskRunId = ?", (ExtendedPreparedStatement ps) -> {
                ps.setString("taskRunId", taskRunId);
                ps.setTimestamp("expiryTime", expiryTime);
                new Committer("SystemActivities", "taskRunId").tryCommitUpdateAndDownload(ps, taskRunId);
            });
        }
        if (moduleRunExpiryColumnExists && taskRun.isModuleRunExpiryTimeNeedsUpdate()) {
            dataSource.execute("UPDATE ModuleInstanceRuns SET expiryTime = ? WHERE taskRunId = ?", (ExtendedPreparedStatement s) -> {
                s.setString("taskRunId", taskRunId);
                s.setTimestamp("expiryTime", expiryTime);
                new Committer("ModuleInstanceRuns", "taskRunId").tryCommitUpdateAndDownload(s, taskRunId);
            });
        }
        // Example: a task expiry of 100 and a run expiry of 200 sets the task to 200. A run expiry
        // of 50 would leave the task at 100.
        if (taskRun.getTaskDescriptor().getExpiryTime() < expiryTime) {
            dataSource.execute("UPDATE Tasks SET expiryTime = ? WHERE taskId = ?", (ExtendedPreparedStatement statement) -> {
                statement.setString("taskId", taskRun.getTaskDescriptor().getId());
                statement.setTimestamp("expiryTime", expiryTime);
                new Committer("Tasks", "taskId").tryCommitUpdateAndDownload(statement, taskRun.getTaskDescriptor().getId());
            });
        }
        WhatIfScenarioDescriptor whatIfScenarioDescriptor = taskRun.getTaskDescriptor().getWhatIfScenarioDescriptor();
        if (!whatIfScenarioDescriptor.isNone() && whatIfScenarioDescriptor.getExpiryTime() < expiryTime) {
            dataSource.execute("UPDATE WhatIfScenarios SET expiryTime = ? WHERE whatIfId =?", (ExtendedPreparedStatement statement) -> {
                String whatIfId = whatIfScenarioDescriptor.getDecoratedId();
                statement.setString("whatIfId", whatIfId);
                statement.setTimestamp("expiryTime", expiryTime);
                new Committer("WhatIfScenarios", "whatIfId").tryCommitUpdateAndDownload(statement, whatIfId);
            });
        }
    }

    // Takes the maximum expiry time over every decorated partition id and over only those child
    // tables the run reports as locally available. Each query defaults to Long.MIN_VALUE when it
    // finds no row, so the result is Long.MIN_VALUE when nothing was found.
    @Override
    public long getMaxChildrenExpiryTime(TaskRunDescriptor taskRun) throws Exception {
        AtomicLong expiryTimeHolder = new AtomicLong(Long.MIN_VALUE);
        taskRun.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(taskRunId -> {
            boolean timeSeriesLocallyAvailable = taskRun.getSystemActivityDescriptor().isTimeSeriesLocallyAvailable();
            boolean warmStateLocallyAvailable = taskRun.isWarmStateLocallyAvailable();
            boolean reportLocallyAvailable = taskRun.isReportLocallyAvailable();
            boolean moduleRunTableLocallyAvailable = taskRun.isModuleRunTableLocallyAvailable();
            if (timeSeriesLocallyAvailable) {
                expiryTimeHolder.accumulateAndGet(dataSource.parseSingleRow("SELECT MAX(expiryTime) FROM TimeSeries WHERE creatorTaskRunId=? AND (timeSeriesType<>0 OR synchLevel=5)",
                        s -> s.setString("creatorTaskRunId", taskRunId),
                        rs -> rs.getTimeStampAsMillis(1), Long.MIN_VALUE), Math::max);
            }
            if (warmStateLocallyAvailable) {
                expiryTimeHolder.accumulateAndGet(dataSource.parseSingleRow("SELECT MAX(expiryTime) FROM WarmStates WHERE taskRunId=?",
                        s -> s.setString("taskRunId", taskRunId),
                        rs -> rs.getTimeStampAsMillis(1), Long.MIN_VALUE), Math::max);
            }
            if (reportLocallyAvailable) {
                expiryTimeHolder.accumulateAndGet(dataSource.parseSingleRow("SELECT MAX(expiryTime) FROM Reports WHERE taskRunId=?",
                        s -> s.setString("taskRunId", taskRunId),
                        rs -> rs.getTimeStampAsMillis(1), Long.MIN_VALUE), Math::max);
            }
            if (moduleRunTableLocallyAvailable) {
                expiryTimeHolder.accumulateAndGet(dataSource.parseSingleRow("SELECT MAX(expiryTime) FROM ModuleRunTables WHERE taskRunId=?",
                        s -> s.setString("taskRunId", taskRunId),
                        rs -> rs.getTimeStampAsMillis(1), Long.MIN_VALUE), Math::max);
            }
        });
        return expiryTimeHolder.get();
    }

    // Queries one global row id per decorated partition id. The default -1 marks a partition
    // without a row, and such partitions are left out of the result.
    @Override
    public long[] getGlobalRowIds(TaskRunDescriptor taskRun) throws Exception {
        LongArrayBuilder globalRowIds = Clasz.longs.newArrayBuilder();
        taskRun.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(taskRunId -> {
            Long globalRowId = dataSource.parseSingleRow("SELECT globalRowId FROM TaskRuns WHERE taskRunId = ?",
                    s -> s.setString("taskRunId", taskRunId), r -> r.getLong(1), -1L);
            if (globalRowId != -1) globalRowIds.add(globalRowId);
        });
        return globalRowIds.build();
    }

    @Override
    public long[] getCompletionGlobalRowIds(TaskRunDescriptor taskRun)
            throws Exception {
        return taskRunCompletionsTable.getGlobalRowIds(taskRun);
    }

    @Override
    public long[] getArchiveMetaDataGlobalRowIds(TaskRunDescriptor taskRun)
            throws Exception {
        return archiveMetaDataTable.getGlobalRowIds(taskRun);
    }

    // Takes the earliest dispatch time over the inclusive partition range. Missing rows default to
    // Long.MAX_VALUE, so they never win the minimum. Example: partitions 1..3 with times 5, 3 and
    // no row give 3. If no partition has a row, the result is Long.MIN_VALUE.
    @Override
    public long getMinDispatchTime(TaskRunDescriptor taskRun, IntRange range) throws Exception {
        long dispatchTime = Long.MAX_VALUE;
        int minPartition = range.getMinInt();
        int maxPartition = range.getMaxInt();
        for (int partition = minPartition; partition <= maxPartition; partition++) {
            String taskRunId = TaskRunIdDecorationUtils.decorate(taskRun.getId(), partition, taskRun.getSystemActivityDescriptor().getPartitionCount());
            dispatchTime = Math.min(dispatchTime, dataSource.parseSingleRow("SELECT taskDispatchTime FROM TaskRuns WHERE taskRunId=?",
                    statement -> statement.setString("taskRunId", taskRunId),
                    resultSet -> resultSet.getTimeStampAsMillis("taskDispatchTime"), Long.MAX_VALUE));
        }
        return dispatchTime == Long.MAX_VALUE ? Long.MIN_VALUE : dispatchTime;
    }

    // Takes the latest completion time over the inclusive partition range. Missing rows default to
    // Long.MIN_VALUE, which is also the result when no partition has a row.
    @Override
    public long getMaxCompletionTime(TaskRunDescriptor taskRun, IntRange range) throws Exception {
        long completionTime = Long.MIN_VALUE;
        int minPartition = range.getMinInt();
        int maxPartition = range.getMaxInt();
        for (int partition = minPartition; partition <= maxPartition; partition++) {
            String taskRunId = TaskRunIdDecorationUtils.decorate(taskRun.getId(), partition, taskRun.getSystemActivityDescriptor().getPartitionCount());
            completionTime = Math.max(completionTime, dataSource.parseSingleRow("SELECT taskRunCompletionTime FROM TaskRuns WHERE taskRunId=?",
                    statement -> statement.setString("taskRunId", taskRunId),
                    resultSet -> resultSet.getTimeStampAsMillis("taskRunCompletionTime"), Long.MIN_VALUE));
        }
        return completionTime;
    }

    // Temporary runs and SSD system activities are not approved in the database. For other runs
    // the approval is stored through the completions table, and the run is marked pending so its
    // index record is rewritten.
    @Override
    public void approve(TaskRunDescriptor taskRun, short partition) throws Exception {
        if (taskRun.isTemporary()) return;
        if (taskRun.getSystemActivityDescriptor().getType() == SystemActivityType.SSD) return;
        if (taskRun.isTemporary()) return;
        taskRunCompletionsTable.approve(taskRun, partition);
        taskRun.markPendingForRowIndexFile();
    }

    // Updates the status of one partition row. The run is marked pending only when the commit
    // succeeds. The return inside the lambda leaves only the lambda, so amalgamated statuses are
    // still passed to the completions table when the commit fails.
    @Override
    public void updateStatus(TaskRunDescriptor taskRun, short partition, TaskRunStatus status) throws Exception {
        Arguments.require.notNull(taskRun).notNull(status);
        if (taskRun.isTemporary())
            return;
        String taskRunId = TaskRunIdDecorationUtils.decorate(taskRun.getId(), partition, taskRun.getSystemActivityDescriptor().getPartitionCount());
        dataSource.execute("UPDATE TaskRuns SET taskRunStatus = ? WHERE taskRunId = ?",
                (ExtendedPreparedStatement statement) -> {
                    statement.setString("taskRunId", taskRunId);
                    statement.setString("taskRunStatus", status.getId());
                    if (!committer.tryCommitUpdateAndDownload(statement, taskRunId)) {
                        log.debug("Failed to update %s with %s", taskRunId, status);
                        return;
                    }
                    taskRun.markPendingForRowIndexFile();
                });
        if (status.isAmalgamatedOrPartlyAmalgamated()) {
            taskRunCompletionsTable.tryMarkAmalgamated(taskRun);
        }
    }

    @Override
    public void requestTerminate(TaskRunDescriptor taskRun) throws Exception {
        if (taskRun.isTemporary()) return;
        // The terminate request is set on the row of every decorated partition id of the run.
        taskRun.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(decoratedTaskRunId -> dataSource.execute(
                "UPDATE TaskRuns SET terminateRequested = 1 WHERE taskRunId = ?", (ExtendedPreparedStatement statement) -> {
                    statement.setString("taskRunId", decoratedTaskRunId);
                    committer.tryCommitUpdateAndDownload(statement, decoratedTaskRunId);
                    taskRun.markPendingForRowIndexFile();
                }));
    }

    // Only the row of the current FSS partition gets the new dispatch time, and the run is marked
    // pending whatever the commit result.
    @Override
    public void updateDispatchTime(TaskRunDescriptor taskRun, long dispatchTime) throws Exception {
        if (taskRun.isTemporary()) return;
        String taskRunId = TaskRunIdDecorationUtils.decorate(taskRun.getId(), FssPartitionedRun.getPartition(), FssPartitionedRun.getPartitionCount());
        dataSource.execute("UPDATE TaskRuns SET taskDispatchTime = ? WHERE taskRunId = ?", (ExtendedPreparedStatement statement) -> {
            statement.setTimestamp("taskDispatchTime", dispatchTime);
            statement.setString("taskRunId", taskRunId);
            committer.tryCommitUpdateAndDownload(statement, taskRunId);
        });
        taskRun.markPendingForRowIndexFile();
    }

    // Requires a temporary run. Only the child tables hold data for it, because addAll never
    // inserts temporary runs into TaskRuns.
    @Override
    public void deleteTemporaryRun(TaskRunDescriptor taskRun) {
        Arguments.require.notNullAnd(TaskRunDescriptor::isTemporary, taskRun);
        taskRunCompletionsTable.deleteTemporaryRun(taskRun);
        archiveMetaDataTable.deleteTemporaryRun(taskRun);
    }

    // Under the lock, closes the append stream and writes every non-temporary, non-deleted run
    // exactly once into a temporary compressed file with a fresh string table. It then writes a
    // dictionary describing that file as fully compressed, moves it over the index file and adopts
    // the new counts and strings. The finally block settles each run's temporary flag by the
    // outcome and reopens the index for append.
    @Override
    public void compactIndexFiles(TaskRunDescriptors taskRuns) throws Exception {
        try (AutoLock ignored = indexFileLock.lock()) {
            // The scan time is captured under the lock so the dictionary written below matches the
            // scan state at compaction time.
            long scanTime = lastScanTime;
            CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream, rowIndexFileTransaction, true);
            rowIndexOutputStream = null;

            boolean success = false;
            File tempRowIndexFile = new File(indexFile + ".tmp");

            try {
                int rowCount = 0;
                // A fresh table keeps only the strings that surviving records use, dropping
                // strings referenced only by superseded records.
                UniqueList<String> tempUniqueStrings = Clasz.strings.newUniqueList();

                try (Transaction transaction = new Transaction();
                        FastBufferedOutputStream out = CacheFileUtils.createCompressedOutputStream(indexFileLock, tempRowIndexFile, transaction, "TaskRunTableRowCache", "8.1", schemaModificationTime)) {
                    for (TaskRunDescriptor taskRun : taskRuns) {
                        if (taskRun.isTemporary() || taskRun.isDeleted())
                            continue;
                        appendRowIndexFile(out, taskRun, tempUniqueStrings);
                        // Each written run is flagged so that the finally block can settle its
                        // pending state according to whether the whole compaction succeeded.
                        taskRun.markPendingSavedToTempRowIndexFile();
                        rowCount++;
                    }
                    transaction.commit();
                }

                long fileLength = CacheFileUtils.getFileLength(tempRowIndexFile);
                // Both row counts equal rowCount and both sizes equal the file length, because the
                // rewritten file consists of the compressed part only.
                createPoolIndexFile(scanTime, rowCount, rowCount, fileLength, fileLength, tempUniqueStrings);
                FileUtils.move(tempRowIndexFile, indexFile, StandardCopyOption.REPLACE_EXISTING);
                uniqueStrings = tempUniqueStrings;
                indexedRowsCount.set(rowCount);
                compressedRowCount = rowCount;
                indexFileSizeAfterLastCompact = fileLength;
                success = true;

            } finally {
                for (TaskRunDescriptor taskRun : taskRuns) {
                    taskRun.resetPendingSavedToTempRowIndexFile(success);
                }
                // On failure the temporary file is removed and the existing index file is reopened
                // unchanged, so appends continue where they were.
                if (!success) FileUtils.deleteIfExists(tempRowIndexFile);
                rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);
            }
        }
    }

    // Compares the rows of the TaskRuns table with the descriptors in memory and passes each
    // matched descriptor to the consumer. It returns false when a row has no descriptor, or when a
    // row is completed or terminated in the database but not in memory. When all is set, the
    // completion index is validated first and its result is returned if this check passes.
    @Override
    public boolean forEach(TaskRunDescriptors taskRuns, Consumer<TaskRunDescriptor, Exception> consumer, boolean validateIndex, boolean all, boolean checkVisibleRows)
            throws Exception {
        boolean valid = !all || taskRunCompletionsTable.validateIndexFiles(taskRuns, validateIndex, checkVisibleRows);
        if (validateIndex) {
            log.info("Validate task runs index started");
        }
        return dataSource.getLocal().parse(
                "SELECT taskRunId, taskRunStatus, [localModificationTime][localAvailableTime] FROM TaskRuns",
                (ExtendedResultSet rs) -> {
                    // This local value shadows the field. With checkVisibleRows it is
                    // Long.MAX_VALUE; otherwise it is the last scan time minus the local
                    // tolerance, the same bound the next database scan would use.
                    long lastScanTime = checkVisibleRows ? Long.MAX_VALUE
                            : TaskRunsTable.this.lastScanTime - dataSource.getLocal().getToleranceMillis();

                    int missingCount = 0;
                    int invalidCount = 0;
                    int rowCount = 0;
                    String firstMissingTaskRunId = null;
                    String firstInvalidTaskRunId = null;
                    TaskRunStatus firstInvalidTaskRunStatus = null;
                    TaskRunStatus firstInvalidDbTaskRunStatus = null;

                    while (rs.next()) {
                        try {
                            String taskRunId = rs.getRequiredString("taskRunId");
                            TaskRunStatus dbTaskRunStatus = TaskRunStatus.get(rs.getRequiredString("taskRunStatus"));
                            String decoratedTaskRunId = TaskRunIdDecorationUtils.getTaskRunId(taskRunId);
                            short partition = TaskRunIdDecorationUtils.getPartition(taskRunId, decoratedTaskRunId);
                            TaskRunDescriptor taskRun = taskRuns.get(decoratedTaskRunId);
                            FewsSqlUtils.markLocalModificationTimeUsed(rs);
                            // A row with no descriptor that the next continueScan would still pick
                            // up is neither counted nor reported.
                            if (taskRun == null && FewsSqlUtils.isVisibleOnNextContinueScan(rs, lastScanTime))
                                continue;
                            rowCount++;

                            if (taskRun == null) {
                                missingCount++;
                                if (firstMissingTaskRunId == null)
                                    firstMissingTaskRunId = decoratedTaskRunId;
                                continue;
                            }
                            TaskRunStatus taskRunStatus = taskRun.getStatus(partition);
                            if (dbTaskRunStatus != null && dbTaskRunStatus.isCompletedOrTerminated()
                                    && !taskRunStatus.isCompletedOrTerminated()
                                    && !FewsSqlUtils.isVisibleOnNextContinueScan(rs, lastScanTime)) {
                                invalidCount++;
                                if (invalidCount == 1) {
                                    firstInvalidTaskRunId = decoratedTaskRunId;
                                    firstInvalidTaskRunStatus = taskRunStatus;
                                    firstInvalidDbTaskRunStatus = dbTaskRunStatus;
                                }
                            }
                            consumer.accept(taskRun);
                        } catch (Exception e) {
                            // A failing row is reported to the result set and the loop moves on to
                            // the next row.
                            rs.error(e);
                        }
                    }

                    // Missing rows are reported before status mismatches. Each message names only
                    // the first offending run together with the counts.
                    if (missingCount != 0) {
                        log.error("DataStore.Error: %d of %d database task run rows are missing in the index  " +
                                        "(first missing %s)",
                                missingCount, rowCount, firstMissingTaskRunId);
                        return false;
                    }
                    if (invalidCount != 0) {
                        log.warn("DataStore.Warn: %d of %d database task run rows have incorrect status in the index  " +
                                        "(first incorrect status %s instead of %s for %s)",
                                invalidCount, rowCount, firstInvalidTaskRunStatus, firstInvalidDbTaskRunStatus, firstInvalidTaskRunId);
                        return false;
                    }

                    if (validateIndex)
                        log.info("All %d task run rows are available in the index", rowCount);

                    return valid;
                });
    }

    @Override
    @Nullable
    public TaskRunProperties loadTaskRunProperties(TaskRunDescriptor taskRun, Runs taskRuns) throws Exception {
        Arguments.require.notNull(taskRun);
        return taskRunCompletionsTable.loadTaskRunProperties(taskRun, taskRuns);
    }

    @Override
    @Nullable
    public ArchiveMetaData loadArchiveMetaData(TaskRunDescriptor taskRun, Runs taskRuns) throws Exception {
        Arguments.require.notNull(taskRun).notNull(taskRuns);
        return archiveMetaDataTable.loadArchiveMetaData(taskRun, taskRuns);
    }

    // Requires the initial scan to be finished. Inserts one row per partition for every
    // non-temporary run, or a single row with partition -1 and count 1 when there is no FSS
    // partitioning; example: a partition count of 3 gives three rows decorated 1 to 3. Everything
    // is committed in one batch before the runs are marked pending.
    @Override
    public void addAll(TaskRunDescriptor[] taskRuns) throws Exception {
        ExceptionUtils.illegalStateWhen(!initialScanPerformed.get(), "Not allowed before the initial refresh (indexing) is finished");
        if (!TaskRunDescriptor.containsNonTemporary(taskRuns))
            return;
        dataSource.execute(
                "INSERT INTO TaskRuns (taskId, taskDispatchMcId, taskDispatchFssId, taskDispatchTime, taskRunStatus, scheduledDispatchTime[, timeZero], expiryTime, taskRunId, terminateRequested)",
                (ExtendedPreparedStatement statement) -> {
                    for (TaskRunDescriptor taskRun : taskRuns) {
                        if (taskRun.isTemporary())
                            continue;
                        if (FssPartitionedRun.getPartitionCount() == 0) {
                            setParameters(statement, taskRun, (short) -1, (short) 1);
                            FewsSqlUtils.addInsertBatch(statement);
                        } else {
                            short partitionCount = FssPartitionedRun.getPartitionCount();
                            for (short partition = 1; partition <= partitionCount; partition++) {
                                setParameters(statement, taskRun, partition, partitionCount);
                                FewsSqlUtils.addInsertBatch(statement);
                            }
                        }
                    }
                    statement.executeBatch();
                    FewsSqlUtils.commit(statement);
                    for (TaskRunDescriptor taskRun : taskRuns) {
                        if (taskRun.isTemporary())
                            continue;
                        taskRun.markPendingForRowIndexFile();
                    }
                });
    }

    // Fills one insert row. The status is stored as "C" for completed runs and "I" for all others.
    // The scheduled dispatch time is the current virtual time floored to whole seconds, not the
    // descriptor's value. An unset dispatch time is clamped to 0, which scanRow reads back as
    // unset.
    private static void setParameters(ExtendedPreparedStatement statement, TaskRunDescriptor taskRun, short partition, short partitionCount) throws SQLException {
        statement.setString("taskRunId", TaskRunIdDecorationUtils.decorate(taskRun.getId(), partition, partitionCount));
        statement.setString("taskId", taskRun.getTaskDescriptor().getId());
        statement.setString("taskDispatchMcId", taskRun.getMasterControllerId());
        statement.setNull("taskDispatchFssId", Types.VARCHAR);
        statement.setString("taskRunStatus", taskRun.getStatus().isCompleted() ? "C" : "I");
        statement.setTimestamp("scheduledDispatchTime", DateUtils.floorTimeToWholeSeconds(VirtualTime.currentTimeMillis()));
        statement.setTimestamp("timeZero", taskRun.getTime0());
        statement.setTimestamp("expiryTime", taskRun.getExpiryTime());
        statement.setTimestamp("taskDispatchTime", Math.max(taskRun.getDispatchTime(), 0));
        statement.setInt("terminateRequested", 0);
    }

    // Writes the dictionary in the order readPoolIndexFile expects: scan time, row count,
    // compacted row count, index file size, compacted size, then the string table. The file is
    // only replaced when the transaction commits.
    private void createPoolIndexFile(long scanTime, int rowCount, int compactedRowCount, long rowIndexFileSize, long rowIndexFileSizeAfterCompact, UniqueList<String> uniqueStrings)
            throws Exception {
        assert FileUtils.ensureWritable(dictionaryFile);
        try (Transaction transaction = new Transaction();
                FastBufferedOutputStream out = CacheFileUtils.createCompressedOutputStream(indexFileLock, dictionaryFile, transaction, "TaskRunTablePoolCache", "8.1", schemaModificationTime)) {
            // While modificationTime is 1, the value 1 is written in place of the scan time.
            // readPoolIndexFile turns it back into modificationTime 1 on the next start.
            out.writeLong(this.modificationTime == 1 ? 1 : scanTime);
            out.writeInt(rowCount);
            out.writeInt(compactedRowCount);
            out.writeLong(rowIndexFileSize);
            out.writeLong(rowIndexFileSizeAfterCompact);
            CacheFileUtils.writeUniqueStrings(out, uniqueStrings);
            transaction.commit();
        }
    }

    // Reads the dictionary in the order createPoolIndexFile writes it, passes the scan time on to
    // the completions table and requires the end of the stream. It then truncates the row index
    // file to the recorded size, dropping bytes appended after the last dictionary write. The next
    // database scan starts from the restored scan time, so it re-reads those changes.
    private void readPoolIndexFile() throws Exception {
        final long rowIndexFileSize;
        try (FastBufferedInputStream in = CacheFileUtils.createCompressedInputStream(indexFileLock, dictionaryFile, "TaskRunTablePoolCache", "8.1", schemaModificationTime)) {
            lastScanTime = in.readLong();
            taskRunCompletionsTable.setLastScanTime(lastScanTime);
            indexedRowsCount.set(in.readInt());
            compressedRowCount = in.readInt();
            rowIndexFileSize = in.readLong();
            indexFileSizeAfterLastCompact = in.readLong();
            uniqueStrings = CacheFileUtils.readUniqueStrings(in);
            in.ensureEndReached();
        }
        if (lastScanTime == 1) {
            modificationTime = 1;
        }
        rowIndexFileTruncated = CacheFileUtils.truncateCacheFile(indexFileLock, indexFile, rowIndexFileSize);
    }

    // Reads the compressed part first, bounded by the compact size, and then the plain appended
    // records up to indexedRowsCount. A later record for the same run updates the descriptor that
    // an earlier record created, because scanRowFromIndexFile reuses existing descriptors.
    private void scanRowIndexFile(SystemActivityDescriptors systemActivityDescriptors, TaskDescriptors taskDescriptors, ScanCallBack scanCallBack) throws Exception {
        scanCallBack.ensureCapacity(indexedRowsCount.get());
        try (FastBufferedInputStream in = CacheFileUtils.openPartiallyCompressedFile(indexFileLock, this.indexFile)) {
            try (FastBufferedInputStream compressedIn = CacheFileUtils.createInputStreamForCompressedPart(in, "TaskRunTableRowCache", schemaModificationTime, indexFileSizeAfterLastCompact)) {
                for (int i = 0; i < compressedRowCount; i++) {
                    scanRowFromIndexFile(compressedIn, systemActivityDescriptors, taskDescriptors, scanCallBack);
                }
                compressedIn.ensureEndReached();
            }
            for (int i = compressedRowCount; i < indexedRowsCount.get(); i++) {
                scanRowFromIndexFile(in, systemActivityDescriptors, taskDescriptors, scanCallBack);
            }
            in.ensureEndReached();
        }
    }

    // Writes one record for a run, in exactly the field order scanRowFromIndexFile reads. The
    // mutable fields are copied inside a block synchronized on the run, so one record never mixes
    // two states of the run.
    private static void appendRowIndexFile(FastBufferedOutputStream out, TaskRunDescriptor taskRun, UniqueList<String> uniqueStrings) throws Exception {
        assert !taskRun.isTemporary();
        assert !taskRun.isNone();
        assert !taskRun.getTaskDescriptor().isNone();
        SystemActivityDescriptor systemActivityDescriptor = taskRun.getSystemActivityDescriptor();
        CacheFileUtils.writeCompressedInt(out, uniqueStrings.internIndexOf(systemActivityDescriptor.getIdPrefix()));
        out.writeInt(systemActivityDescriptor.getMainIntId());
        CacheFileUtils.writeCompressedInt(out, systemActivityDescriptor.getSubIntId());
        CacheFileUtils.writeCompressedInt(out, systemActivityDescriptor.getPartitionCount());
        out.writeUTF(taskRun.getTaskDescriptor().getId());
        CacheFileUtils.writeString(out, uniqueStrings, taskRun.getMasterControllerId());
        // There is always at least one partition slot. A partition count of 0 gives one slot for
        // partition -1; a count of 3 gives slots for partitions 1 to 3.
        short partitions = MathUtils.max(systemActivityDescriptor.getPartitionCount(), (short) 1);
        TaskRunStatus[] taskRunStatus = new TaskRunStatus[partitions];
        boolean[] propertiesSummaryAvailable = new boolean[partitions];
        String[] forecastingShellId = new String[partitions];
        long approvedTime;
        long taskRunDispatchedTime;
        long taskRunScheduledDispatchTime;
        long completionTime;
        long expiryTime;
        long time0;
        long exportedStateEarliestTime;
        long exportedStateLatestTime;
        boolean backupWarmStateUsed;
        UnexpectedColdState unexpectedColdState;
        synchronized (taskRun) {
            approvedTime = taskRun.getApprovedTime();
            taskRunDispatchedTime = taskRun.getDispatchTime();
            taskRunScheduledDispatchTime = taskRun.getScheduledDispatchTime();
            completionTime = taskRun.getCompletionTime();
            expiryTime = taskRun.getExpiryTime();
            time0 = taskRun.getTime0();
            assert time0 != Long.MIN_VALUE;
            exportedStateEarliestTime = taskRun.getEarliestExportedStateTime();
            exportedStateLatestTime = taskRun.getLatestExportedStateTime();
            backupWarmStateUsed = taskRun.isBackupWarmStateUsed();
            unexpectedColdState = taskRun.getUnexpectedColdState();
            for (short i = 0; i < partitions; i++) {
                short partition = systemActivityDescriptor.getPartitionCount() == 0 ? -1 : (short) (i + 1);
                TaskRunStatus status = taskRun.getStatus(partition);
                assert !status.isCompleted() || completionTime != Long.MIN_VALUE;
                assert !status.isApproved() || approvedTime != Long.MIN_VALUE;
                taskRunStatus[i] = status;
                propertiesSummaryAvailable[i] = taskRun.isPropertiesSummaryAvailable(partition);
                forecastingShellId[i] = taskRun.getForecastingShellId(partition);
            }
            // A completed run that is not amalgamated is repaired before writing: a missing
            // dispatch time becomes the scheduled time, and a missing completion time becomes the
            // dispatch time, so the record never holds a completed status without these times.
            TaskRunStatus status = taskRun.getStatus();
            boolean primaryStateOfAmalgamatedRun = status.isCompleted() && !status.isAmalgamatedOrPartlyAmalgamated();
            if (primaryStateOfAmalgamatedRun && taskRunDispatchedTime == Long.MIN_VALUE) {
                log.error("Illegal state, dispatch time not set while run is completed %s", taskRun.getId());
                taskRunDispatchedTime = taskRunScheduledDispatchTime;
            }
            if (primaryStateOfAmalgamatedRun && completionTime == Long.MIN_VALUE) {
                log.error("Illegal state, completion time not set while status is completed %s", taskRun.getId());
                completionTime = taskRunDispatchedTime;
            }
        }
        out.writeLong(approvedTime);
        out.writeLong(taskRunDispatchedTime);
        out.writeLong(taskRunScheduledDispatchTime);
        out.writeLong(completionTime);
        out.writeLong(expiryTime);
        out.writeLong(time0);
        out.writeLong(exportedStateEarliestTime);
        out.writeLong(exportedStateLatestTime);
        out.writeBoolean(backupWarmStateUsed);
        // The unexpected cold state is written as a count of 0 or 1, followed by the interned
        // module instance id and the relative search period.
        if (unexpectedColdState.isNone()) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeInt(uniqueStrings.internIndexOf(unexpectedColdState.getModuleInstanceId()));
            RelativePeriod relativePeriod = unexpectedColdState.getStateSearchRelativePeriod();
            out.writeLong(relativePeriod.getRelativeStartTime());
            out.writeLong(relativePeriod.getRelativeEndTime());
        }
        for (int i = 0; i < partitions; i++) {
            out.writeBoolean(propertiesSummaryAvailable[i]);
            // The status is stored as the first character of its string form. Reading maps it back
            // with TaskRunStatus.get and throws an IOException when no status matches.
            out.writeChar(taskRunStatus[i].toString().charAt(0));
            CacheFileUtils.writeString(out, uniqueStrings, forecastingShellId[i]);
        }
    }

    // Reads one record in the order appendRowIndexFile writes it. When the system activity or task
    // cannot be resolved, the record is still read in full so the stream stays aligned, but no
    // descriptor is created or updated.
    private void scanRowFromIndexFile(FastBufferedInputStream in, SystemActivityDescriptors systemActivityDescriptors, TaskDescriptors taskDescriptors, ScanCallBack scanCallBack)
            throws Exception {
        SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(uniqueStrings.get(CacheFileUtils.readCompressedInt(in)), in.readInt(), CacheFileUtils.readCompressedInt(in));
        short partitions = MathUtils.toShortExact(CacheFileUtils.readCompressedInt(in));
        // A partition count that differs from the known system activity raises an IOException.
        // openAndScanIndexFiles then clears the cache files and a full rebuild follows.
        ExceptionUtils.ioExceptionWhen(systemActivityDescriptor != null && systemActivityDescriptor.getPartitionCount() != partitions, "systemActivityDescriptor != null && systemActivityDescriptor.getPartitionCount() != partitionCount");
        String taskDescriptorId = in.readUTF();
        ExceptionUtils.ioExceptionWhen(taskDescriptorId.isEmpty(), "task id is empty");
        TaskDescriptor taskDescriptor = taskDescriptors.get(taskDescriptorId);
        String dispatchedMasterControllerId = CacheFileUtils.readString(in, uniqueStrings);
        assert dispatchedMasterControllerId != null;
        long approvedTime = in.readLong();
        long taskRunDispatchedTime = in.readLong();
        long taskRunScheduledDispatchTime = in.readLong();
        long completionTime = in.readLong();
        long expiryTime = in.readLong();
        long time0 = in.readLong();
        if (time0 == Long.MIN_VALUE) {
            assert false;
            time0 = taskRunScheduledDispatchTime;
        }
        long exportedStateEarliestTime = in.readLong();
        long exportedStateLatestTime = in.readLong();
        boolean backupWarmStateUsed = in.readBoolean();
        // Fallback chain for a missing scheduled time: the dispatch time, then time zero, then the
        // current system time.
        if (taskRunScheduledDispatchTime == Long.MIN_VALUE || taskRunScheduledDispatchTime == 0) {
            log.warn("scheduledDispatchTime is required for task run %s for task %s", systemActivityDescriptor, taskDescriptor);
            taskRunScheduledDispatchTime = taskRunDispatchedTime;
            if (taskRunScheduledDispatchTime == Long.MIN_VALUE || taskRunScheduledDispatchTime == 0)
                taskRunScheduledDispatchTime = time0;
            if (taskRunScheduledDispatchTime == 0)
                taskRunScheduledDispatchTime = System.currentTimeMillis();
        }

        TaskRunDescriptor taskRun = null;
        if (taskDescriptor != null && systemActivityDescriptor != null) {
            taskRun = scanCallBack.get(systemActivityDescriptor);
            if (taskRun == null)
                taskRun = scanCallBack.found(systemActivityDescriptor, taskDescriptor, dispatchedMasterControllerId, taskRunScheduledDispatchTime, time0, expiryTime);
        }
        UnexpectedColdState unexpectedColdState = readUnexpectedColdState(in, taskRun);

        // Reads the same number of partition slots the writer produced: one slot for partition -1
        // when the count is 0, otherwise slots 1 to the count.
        for (short i = 1; i <= MathUtils.max(partitions, (short) 1); i++) {
            short partition = partitions == 0 ? -1 : i;
            boolean propertiesSummaryAvailable = in.readBoolean();
            TaskRunStatus status = TaskRunStatus.get(Character.toString(in.readChar()));
            ExceptionUtils.ioExceptionWhen(status == null, "Illegal status char");
            String forecastingShellId = CacheFileUtils.readString(in, uniqueStrings);
            if (taskRun != null) {
                // A completed status without a completion time, or an approved status without an
                // approved time, cannot be trusted and is replaced by INVALID.
                if (completionTime == Long.MIN_VALUE && status.isCompleted()) {
                    log.error("Invalid task run row index for %s", systemActivityDescriptor);
                    status = TaskRunStatus.INVALID;
                }
                if (approvedTime == Long.MIN_VALUE && status.isApproved()) {
                    log.error("Invalid task run row index for %s", systemActivityDescriptor);
                    status = TaskRunStatus.INVALID;
                }
                scanCallBack.update(taskRun, partition, forecastingShellId, taskRunDispatchedTime, time0, expiryTime);
                if (propertiesSummaryAvailable)
                    scanCallBack.setPropertiesSummary(taskRun, partition, time0, unexpectedColdState, exportedStateEarliestTime, exportedStateLatestTime, backupWarmStateUsed);
                scanCallBack.updateStatus(taskRun, partition, status, completionTime, approvedTime);
            }
        }
    }

    // Always reads all entries so the stream stays aligned. It returns the first stored entry only
    // when the run exists and currently has no cold state; in every other case it returns NONE.
    private UnexpectedColdState readUnexpectedColdState(FastBufferedInputStream in, @Nullable TaskRunDescriptor taskRun) throws IOException {
        UnexpectedColdState unexpectedColdState = taskRun == null ? UnexpectedColdState.NONE : taskRun.getUnexpectedColdState();
        int count = in.readInt();
        for (int j = 0; j < count; j++) {
            String moduleInstanceId = uniqueStrings.get(in.readInt());
            long stateSearchRelativePeriodStart = in.readLong();
            long stateSearchRelativePeriodEnd = in.readLong();
            if (taskRun != null && unexpectedColdState.isNone()) {
                return new UnexpectedColdState(moduleInstanceId, RelativePeriod.create(stateSearchRelativePeriodStart, stateSearchRelativePeriodEnd));
            }
        }
        return UnexpectedColdState.NONE;
    }

    // Updates the child tables first. Then, for each decorated partition id, it updates that
    // TaskRuns row and extends the related rows with the same expiry time.
    @Override
    public void updateExpiryTime(TaskRunDescriptor taskRun, long expiryTime) throws Exception {
        taskRunCompletionsTable.updateExpiryTime(taskRun, expiryTime);
        archiveMetaDataTable.updateExpiryTime(taskRun, expiryTime);

        taskRun.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(decoratedTaskRunId -> {

            dataSource.execute("UPDATE TaskRuns SET expiryTime = ? WHERE taskRunId = ?", (ExtendedPreparedStatement s) -> {
                s.setTimestamp("expiryTime", expiryTime);
                s.setString("taskRunId", decoratedTaskRunId);
                committer.tryCommitUpdateAndDownload(s, decoratedTaskRunId);
            });

            extendExpiryTimesRelatedRows(taskRun, decoratedTaskRunId, expiryTime);

        });
    }

    @Override
    public void updateApprovedTime(TaskRunDescriptor taskRun, long approvedTime) throws Exception {
        if (taskRun.isTemporary()) return;
        taskRunCompletionsTable.updateApprovedTime(taskRun, approvedTime);
        taskRun.markPendingForRowIndexFile();
    }

    // Does nothing for temporary runs or when TaskRuns has no timeZero column. Otherwise every
    // partition row is updated and the run is marked pending.
    @Override
    public void updateTime0(TaskRunDescriptor taskRun, long time0) throws Exception {
        if (taskRun.isTemporary()) return;
        if (!dataSource.getTableColumnNames("TaskRuns").contains("timeZero")) return;
        taskRun.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(decoratedTaskRunId -> {
            dataSource.execute("UPDATE TaskRuns SET timeZero = ? WHERE taskRunId = ?", (ExtendedPreparedStatement s) -> {
                s.setTimestamp("timeZero", time0);
                s.setString("taskRunId", decoratedTaskRunId);
                committer.tryCommitUpdateAndDownload(s, decoratedTaskRunId);
            });
        });
        taskRun.markPendingForRowIndexFile();
    }

    // Only the current FSS partition's row gets the run's expiry time, followed by the related
    // rows for that same id.
    @Override
    public void updateExpiryTimeRunning(TaskRunDescriptor taskRun) throws Exception {
        if (taskRun.isTemporary()) return;
        String taskRunId = TaskRunIdDecorationUtils.decorate(taskRun.getId(), FssPartitionedRun.getPartition(), FssPartitionedRun.getPartitionCount());
        dataSource.execute("UPDATE TaskRuns SET expiryTime = ? WHERE taskRunId = ?", (ExtendedPreparedStatement s) -> {
            s.setTimestamp("expiryTime", taskRun.getExpiryTime());
            s.setString("taskRunId", taskRunId);
            committer.tryCommitUpdateAndDownload(s, taskRunId);
        });
        extendExpiryTimesRelatedRows(taskRun, taskRunId, taskRun.getExpiryTime());
    }

    // Requires the lock. Resets the scan state so the next continueScan runs as an initial, full
    // scan. It deletes the dictionary and starts a new compressed index file inside a fresh
    // transaction. The string table is cleared because indexes from the old file no longer apply.
    private void clearIndexFiles() throws Exception {
        assert indexFileLock.isHeldByCurrentThread();
        CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream, rowIndexFileTransaction, false);
        rowIndexOutputStream = null;


        assert FileUtils.ensureWritable(indexFile);
        assert FileUtils.ensureWritable(dictionaryFile);

        lastScanTime = DateUtils.YEAR1900;
        taskRunCompletionsTable.resetLastScanTime();
        indexedRowsCount.set(0);
        uniqueStrings.clear();

        FileUtils.deleteIfExists(dictionaryFile);
        rowIndexFileTransaction = new Transaction();
        rowIndexOutputStream = CacheFileUtils.createCompressedOutputStream(indexFileLock, indexFile, rowIndexFileTransaction, "TaskRunTableRowCache", "8.1", schemaModificationTime);
    }

    // Runs uninterruptibly under the lock. When no stream is open it returns at once. Otherwise it
    // flushes pending runs, closes the index file and rewrites the dictionary only when records
    // were appended and no new-file transaction is pending, then closes both child tables.
    @Override
    public void close(TaskRunDescriptors descriptors) throws Exception {
        try (UncheckedAutoCloseable ignored = ThreadUtils.uninterruptible();
             AutoLock ignored2 = indexFileLock.lock()) {
            if (rowIndexOutputStream == null) {
                return;
            }

            writePendingToRowIndexFile(descriptors);

            CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream, rowIndexFileTransaction, true);
            rowIndexOutputStream = null;
            if (rowIndexFileChanged && rowIndexFileTransaction == null) {
                createPoolIndexFile(lastScanTime, indexedRowsCount.get(), compressedRowCount,
                        CacheFileUtils.getFileLength(indexFile), indexFileSizeAfterLastCompact, uniqueStrings);
            }
        }

        taskRunCompletionsTable.close();
        archiveMetaDataTable.close();
    }

    // Requires the lock. Appends one record for each run marked pending and marks it saved first,
    // with interrupts suppressed through ThreadUtils.uninterruptible. Each record raises
    // indexedRowsCount and sets rowIndexFileChanged, which close uses to decide on the dictionary
    // rewrite.
    private void writePendingToRowIndexFile(TaskRunDescriptors taskRuns) throws Exception {
        assert indexFileLock.isHeldByCurrentThread();
        try (UncheckedAutoCloseable ignored = ThreadUtils.uninterruptible()) {
            for (TaskRunDescriptor taskRun : taskRuns) {
                if (!taskRun.isPendingForRowIndexFile()) {
                    continue;
                }

                assert !taskRun.isTemporary();
                taskRun.markSavedToRowIndexFile();
                assert rowIndexOutputStream != null;
                appendRowIndexFile(rowIndexOutputStream, taskRun, uniqueStrings);
                indexedRowsCount.getAndIncrement();
                rowIndexFileChanged = true;
            }
        }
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
        return indexFileSizeAfterLastCompact;
    }
}
