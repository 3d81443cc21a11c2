/*
 * Keeps task run descriptors in step with the TaskRuns database table and caches them in two local
 * files: a row index file of serialized descriptor rows (a compressed part followed by an
 * uncompressed appended tail) and a pool index file holding the last scan time, row counts, file
 * sizes and the interned string dictionary the rows refer to. The first continueScan tries to load
 * both files; if that fails it clears them, and the database scan then rebuilds them. Later scans
 * query only rows changed since the last scan and report them through ScanCallBack. Write methods
 * update the database and mark descriptors pending, and pending descriptors are appended to the
 * row file under indexFileLock. addAll requires continueScan to have run first.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.sql.Types;
import java.util.UnknownFormatConversionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.runs.ArchiveMetaData;
import nl.ixvodex.fews.system.data.runs.FssPartitionedRun;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.TaskRunProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.states.UnexpectedColdState;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.io.FastDataOutputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class TaskRunsTable implements TaskRunDescriptorsStorage {

    private static final Logger log = Logger.getLogger(TaskRunsTable.class);

    private final ExtendedDataSource dataSource;
    /**
     * Passed with the format name and version to every cache stream create and open call, so the
     * cache files are tied to this schema modification time.
     */
    private final long schemaModificationTime;
    /**
     * Shared committer for TaskRuns rows keyed by taskRunId, used by complete and
     * updateAmalgamateStatus; the other tables get a fresh Committer per update.
     */
    private final Committer committer;
    private final TaskRunCompletionsTable taskRunCompletionsTable;
    private final ArchiveMetaDataTable archiveMetaDataTable;

    /**
     * Serialized descriptor rows; updated descriptors are appended as new rows, so one descriptor
     * can occupy several rows until compactIndexFiles rewrites the file.
     */
    private final File rowIndexFile;
    /**
     * Holds the header for rowIndexFile (scan time, counts, sizes) and the string dictionary;
     * without a readable pool file the row file cannot be parsed and everything is rebuilt.
     */
    private final File poolIndexFile;
    /**
     * Dictionary of interned strings whose indices are stored in the row file, so it must always
     * match that file; compactIndexFiles swaps in a fresh list built together with the new file.
     */
    private volatile UniqueList<String> uniqueStrings = new UniqueList<String>();
    /**
     * YEAR1900 means no usable scan exists yet; continueScan then treats the scan as a full
     * rebuild of the index files.
     */
    private volatile long lastScanTime = DateUtils.YEAR1900;
    /**
     * TaskRuns table modification time seen at the last database scan; an unchanged value lets
     * continueScanDatabase skip the query.
     */
    private long modificationTime = DateUtils.YEAR1900;
    /**
     * Checked once at construction; extendExpiryTimesRelatedRows skips the SystemActivities and
     * ModuleInstanceRuns updates when the column is absent.
     */
    private final boolean systemActivityExpiryColumnExists;
    private final boolean moduleRunExpiryColumnExists;
    /**
     * Guarantees the index files are opened and read only on the first continueScan; addAll
     * refuses to run until it is set.
     */
    private final AtomicBoolean initialScanPerformed = new AtomicBoolean(false);
    /**
     * Guards the row output stream, the transaction and the row counters and sizes below, and is
     * passed to every CacheFileUtils file call.
     */
    private final AutoLock indexFileLock = new AutoLock();
    /**
     * Append stream on rowIndexFile; null only while it is being closed and reopened, and after
     * close.
     */
    private FastDataOutputStream rowIndexOutputStream = null;
    /**
     * Non-null only after clearIndexFiles started a new row file; continueScan commits it, and
     * close writes no pool file while it is still pending.
     */
    private Transaction rowIndexFileTransaction = null;
    /**
     * Total rows in the row file, including rows superseded by later rows for the same descriptor.
     */
    private volatile int indexedRowsCount = 0;
    /**
     * Number of leading rows inside the compressed part; rows from this count up to
     * indexedRowsCount are in the uncompressed tail.
     */
    private int compressedRowCount = 0;
    /**
     * Byte length of the compressed part, used as the boundary when the row file is read back.
     */
    private long rowIndexFileSizeAfterLastCompact = 0;
    /**
     * Set once any row is appended, so close rewrites the pool file only when the row file grew.
     */
    private boolean rowIndexFileChanged = false;
    /**
     * Set when readPoolIndexFile cut trailing bytes off the row file; it makes continueScan
     * rewrite the pool file even when no rebuild happened.
     */
    private boolean rowIndexFileTruncated = false;
    /**
     * Set when a scanned row referenced an activity or task that could not be resolved; it forces
     * the next continueScan to query again even if the table is unchanged.
     */
    private boolean lastScanForeignKeyMissing = false;
    /**
     * Created only when TaskRuns has no globalRowId column; otherwise null and the
     * obsolete-currents methods do nothing.
     */
    private final ObsoleteCurrentModuleRunsTable obsoleteCurrentModuleRunsTable;

    public TaskRunsTable(final ExtendedDataSource dataSource,
                         final File dataStoreCacheDir,
                         final ExecutorService threadPool) throws Exception {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
        schemaModificationTime = FewsSqlUtils.getSchemaModificationTime(dataSource.getLocal());
        committer = new Committer("TaskRuns", "taskRunId");
        // Both cache files live in dataStoreCacheDir and are checked for writability before use.
        rowIndexFile = CacheFileUtils.ensureWritableRenameObsolete(dataStoreCacheDir, "taskRun_index.cbin");
        poolIndexFile = CacheFileUtils.ensureWritableRenameObsolete(dataStoreCacheDir, "taskRun_dictionary.cbin");

        taskRunCompletionsTable = new TaskRunCompletionsTable(dataSource, threadPool);
        archiveMetaDataTable = new ArchiveMetaDataTable(dataSource);
        // Column existence is read once here, so a schema change needs a new instance to take
        // effect.
        systemActivityExpiryColumnExists = dataSource.getLocal().getTableMetaData("SystemActivities").containsColumn("expiryTime");
        moduleRunExpiryColumnExists = dataSource.getLocal().getTableMetaData("ModuleInstanceRuns").containsColumn("expiryTime");
        // The presence of globalRowId decides whether the separate obsolete current module runs
        // table is used at all.
        obsoleteCurrentModuleRunsTable = dataSource.getLocal().getTableMetaData("TaskRuns").containsColumn("globalRowId") ? null : new ObsoleteCurrentModuleRunsTable(dataSource);
    }

    public void checkKeysAndIndices() throws SQLException {
        // Verifies the primary key, the unique globalRowId index, the non-unique scan and expiry
        // indices and the two foreign keys, then lets both helper tables check their own keys.
        FewsSqlUtils.checkPrimaryKey(dataSource, "TaskRuns", "taskRunId");
        FewsSqlUtils.checkIndex(dataSource, "TaskRuns", true, "globalRowId");
        FewsSqlUtils.checkIndex(dataSource, "TaskRuns", false, "localModificationTime");
        FewsSqlUtils.checkIndex(dataSource, "TaskRuns", false, "expiryTime");
        FewsSqlUtils.checkIndex(dataSource, "TaskRuns", false, "taskRunStatus");
        FewsSqlUtils.checkForeignKey(dataSource, "TaskRuns", "Tasks", "taskId");
        FewsSqlUtils.checkForeignKey(dataSource, "TaskRuns", "SystemActivities", "taskRunId");
        taskRunCompletionsTable.checkKeysAndIndices();
        archiveMetaDataTable.checkKeysAndIndices();
    }

    @Override
    public void continueScan(final SystemActivityDescriptors systemActivityDescriptors,
                             final TaskDescriptors taskDescriptors,
                             final TaskRunDescriptors taskRunDescriptors,
                             final ScanCallBack scanCallBack,
                             final long runningTime,
                             final boolean ensureScan) throws Exception {
        // getAndSet makes only the first caller load the cache files, even if several threads call
        // concurrently.
        if (!initialScanPerformed.getAndSet(true)) {
            //see if cache files are reusable, read unique strings
            try (AutoLock lock = indexFileLock.lockInterruptibly()) {
                openAndScanIndexFiles(systemActivityDescriptors, taskDescriptors, scanCallBack);
                // Both success and failure paths leave an open row output stream behind.
                assert rowIndexOutputStream != null;
            }
        }

        // Read before the database scan, because continueScanDatabase overwrites lastScanTime with
        // runningTime when it queries.
        boolean alsoBuildIndexFiles = lastScanTime == DateUtils.YEAR1900;
        if (alsoBuildIndexFiles && log.isInfoEnabled()) {
            log.info("Building new task run index files");
        }
        continueScanDatabase(systemActivityDescriptors, taskDescriptors, scanCallBack, runningTime, ensureScan);
        // In the usual case pending descriptors stay in memory; they are appended later on a
        // rebuild, a truncation or close.
        if (!alsoBuildIndexFiles && !rowIndexFileTruncated) { //typical continue scan case
            return;
        }
        // Cleared first so the next call returns early unless another truncation or rebuild
        // happens.
        rowIndexFileTruncated = false;

        try (AutoLock lock = indexFileLock.lockInterruptibly()) {
            // Appends the descriptors found by the database scan before the transaction is
            // committed, so a rebuilt file already contains them.
            writePendingToRowIndexFile(taskRunDescriptors);
            if (rowIndexFileTransaction != null) {
                // Commits the transaction opened by clearIndexFiles for the new row file.
                rowIndexFileTransaction.commit();
            }
            // The stream is closed before the pool file records the file length, so the recorded
            // length includes all buffered rows.
            CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
            rowIndexOutputStream = null;
            rowIndexFileTransaction = null;
            if (alsoBuildIndexFiles) {
                if (log.isInfoEnabled()) {
                    log.info("Build new task run index files finished");
                }
                // After a rebuild the whole file was written through the compressed stream, so
                // everything counts as compressed: e.g. 500 rows written give compressedRowCount
                // 500 and a boundary equal to the full file length.
                rowIndexFileSizeAfterLastCompact = CacheFileUtils.getFileLength(rowIndexFile);
                compressedRowCount = indexedRowsCount;
            }
            // The recorded file length lets readPoolIndexFile later drop any bytes appended after
            // this point.
            createPoolIndexFile(lastScanTime, indexedRowsCount, compressedRowCount, CacheFileUtils.getFileLength(rowIndexFile), rowIndexFileSizeAfterLastCompact, uniqueStrings);
            // Rows appended from now on go to the uncompressed tail.
            rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, rowIndexFile);
        }
    }

    private void continueScanDatabase(final SystemActivityDescriptors systemActivityDescriptors,
                                      final TaskDescriptors taskDescriptors,
                                      final ScanCallBack scanCallBack,
                                      final long runningTime,
                                      final boolean ensureScan) throws Exception {
        // Taken before the query, so changes made while scanning give a different value next time
        // and trigger another scan.
        final long newModificationTime = dataSource.getLocal().getTableModificationTime("TaskRuns");
        //if table TaskRuns has not been modified, ensure scan of task runs table is bypassed
        if (lastScanForeignKeyMissing || modificationTime != newModificationTime || ensureScan) {
            lastScanForeignKeyMissing = false; //try again
            // Passed to the row readers as the reference time for resolving activities and tasks,
            // moved back by the local tolerance.
            final long runningTimeMinusTolerance = runningTime - dataSource.getLocal().getToleranceMillis();
            // Moves the query start back by the tolerance to catch rows whose modification times
            // lag; if lastScanTime were 10:00:00 and the tolerance 60000 ms, rows from 09:59:00
            // are read again. ensureScan reads every row from YEAR1900.
            final long scanTime = ensureScan ? DateUtils.YEAR1900 : lastScanTime - dataSource.getToleranceMillis();
            // The bracketed parts of the SQL are resolved by FewsSqlUtils.decorateSqlWithTimeSpan
            // for the given scan time.
            dataSource.getLocal().executeQuery(FewsSqlUtils.decorateSqlWithTimeSpan("SELECT taskRunId, taskId, taskDispatchMcId, taskDispatchFssId, taskDispatchTime, taskRunStatus, scheduledDispatchTime, expiryTime[, completionTime], [localModificationTime][localAvailableTime] FROM TaskRuns WHERE [localModificationTime][localAvailableTime]>=?", scanTime),
                    given -> ((ExtendedPreparedStatement) given).setTimestamp(1, scanTime),
                    given -> {
                        final ExtendedResultSet resultSet = (ExtendedResultSet) given;
                        // Row errors go to resultSet.error; the SQLException from scanRow is
                        // rethrown unchecked through sneakyThrow because the lambda cannot declare
                        // it.
                        resultSet.forEach(resultSet::error, () -> {
                            try {
                                scanRow(resultSet, taskDescriptors, systemActivityDescriptors, scanCallBack, runningTimeMinusTolerance);
                            } catch (SQLException e) {
                                throw sneakyThrow(e);
                            }
                        });
                    });
            // Uses runningTime rather than the current time, so the next query starts from the
            // time the caller passed in, minus the tolerance.
            lastScanTime = runningTime;
            modificationTime = newModificationTime;
        }
        // Completion info and obsolete currents are scanned on every call, even when the TaskRuns
        // query was skipped.
        taskRunCompletionsTable.continueScanCompletionInfo(runningTime, systemActivityDescriptors, scanCallBack, ensureScan);
        if (obsoleteCurrentModuleRunsTable != null) {
            obsoleteCurrentModuleRunsTable.scanCurrents(scanCallBack, systemActivityDescriptors, runningTime, ensureScan);
        }
    }

    // rethrows a checked exception unchanged from code that may not declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable throwable) throws T {
        throw (T) throwable;
    }

    private void openAndScanIndexFiles(final SystemActivityDescriptors systemActivityDescriptors,
                                       final TaskDescriptors taskDescriptors,
                                       final ScanCallBack scanCallBack) throws Exception {
        try {
            // The pool file must be read first because it supplies the row counts, the
            // compressed-part boundary and the dictionary needed to parse the row file.
            readPoolIndexFile();
            scanRowIndexFile(systemActivityDescriptors, taskDescriptors, scanCallBack);
            rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, rowIndexFile);
            // On success the cached state is kept and only later database changes need scanning.
            return;
        } catch (final UnknownFormatConversionException exception) {
            if (log.isInfoEnabled()) {
                log.info(exception.getMessage());
            }
        } catch (final Exception exception) {
            // Other failures are logged as warnings only when a pool file exists, so a missing
            // pool file produces no warning.
            if (poolIndexFile.exists() && log.isEnabledFor(Level.WARN)) {
                log.warn(exception.getMessage(), exception);
            }
        }
        // Anything read from partly valid files is discarded, and clearIndexFiles resets
        // lastScanTime so the next database scan rebuilds both files from scratch.
        scanCallBack.clearAll();
        clearIndexFiles();
    }

    private void scanRow(final ExtendedResultSet resultSet,
                         final TaskDescriptors taskDescriptors,
                         final SystemActivityDescriptors systemActivityDescriptors,
                         final ScanCallBack scanCallBack,
                         final long runningTimeMinusTolerance) throws SQLException {
        // The stored id is decorated with partition information; the plain id and the partition
        // number are derived from it below.
        final String decoratedTaskRunId = resultSet.getString("taskRunId");
        // Interning through uniqueStrings shares string instances and keeps the dictionary filled
        // with values the row file will refer to.
        final String taskDispatchFssId = uniqueStrings.intern(resultSet.getString("taskDispatchFssId"));
        String taskDispatchMcId = uniqueStrings.intern(resultSet.getString("taskDispatchMcId"));
        final long taskDispatchTime = resultSet.getTimeStampAsMillis("taskDispatchTime");
        final long scheduledDispatchTime = resultSet.getTimeStampAsMillis("scheduledDispatchTime");
        // A null completion time becomes Long.MIN_VALUE and a null expiry time becomes
        // Long.MAX_VALUE.
        long completionTime = resultSet.getTimeStampAsMillis("completionTime", Long.MIN_VALUE);
        final long expiryTime = resultSet.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE);
        final String taskRunStatusString = resultSet.getString("taskRunStatus");

        final String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);
        // Returns null when the activity row cannot be resolved yet, for example when the related
        // SystemActivities row has not been seen.
        final SystemActivityDescriptor systemActivityDescriptor = TableUtils.readSystemActivityDescriptor(resultSet, systemActivityDescriptors, taskRunId,
                TaskRunIdDecorationUtils.getPartitionCount(decoratedTaskRunId, taskRunId), runningTimeMinusTolerance);
        if (systemActivityDescriptor == null) {
            // The row is skipped and the flag forces the next continueScan to query again instead
            // of relying on the unchanged table time.
            lastScanForeignKeyMissing = true;
            return;
        }
        // On a non-embedded data source a missing or "none" master controller id is logged and
        // replaced by the activity's own id.
        if (!dataSource.isEmbedded() && (taskDispatchMcId == null || taskDispatchMcId.equals("none"))) {
            log.error("taskDispatchMcId is missing" + decoratedTaskRunId);
            taskDispatchMcId = systemActivityDescriptor.getMcId();
        }

        final TaskDescriptor taskDescriptor = TableUtils.readTaskDescriptor(resultSet, taskDescriptors, runningTimeMinusTolerance);
        if (taskDescriptor == null) {
            lastScanForeignKeyMissing = true;
            return;
        }

        // Decoded from the decorated id, so each partition row of one run updates its own
        // partition of the same descriptor.
        final int partitionNr = TaskRunIdDecorationUtils.getPartition(decoratedTaskRunId, taskRunId);
        TaskRunDescriptor taskRunDescriptor = scanCallBack.get(systemActivityDescriptor);
        // The first row of a run creates the descriptor; later partition rows reuse it through
        // scanCallBack.get.
        if (taskRunDescriptor == null) {
            taskRunDescriptor = scanCallBack.found(systemActivityDescriptor, taskDescriptor, taskDispatchMcId, expiryTime);
            taskRunDescriptor.markPendingForRowIndexFile();
        }
        // update returns true only when something changed, so only changed descriptors are
        // appended to the row file again.
        if (scanCallBack.update(taskRunDescriptor, partitionNr, taskDispatchFssId, taskDispatchTime, scheduledDispatchTime, expiryTime)) {
            taskRunDescriptor.markPendingForRowIndexFile();
        }
        // The status column is only applied to partitions whose properties summary is not yet
        // available.
        if (!taskRunDescriptor.isPropertiesSummaryAvailable(partitionNr)) {
            TaskRunStatus taskRunStatus = TaskRunStatus.get(taskRunStatusString);
            // An unknown status string is treated as INVALID instead of failing the scan.
            if (taskRunStatus == null) {
                taskRunStatus = TaskRunStatus.INVALID;
            }
            // Approved statuses are not applied from this table; approval is handled through
            // taskRunCompletionsTable.
            if (!taskRunStatus.isApproved()) {
                // E.g. a completed row with a null completionTime and a dispatch time of 08:00 is
                // reported as completed at 08:00.
                if (taskRunStatus.isCompleted() && completionTime == Long.MIN_VALUE) {
                    //completion time missing, fall back to the dispatch time
                    completionTime = taskDispatchTime;
                }
                // Long.MIN_VALUE is passed as approved time because approval never comes from this
                // path.
                if (scanCallBack.updateStatus(taskRunDescriptor, partitionNr, taskRunStatus, completionTime, Long.MIN_VALUE)) {
                    taskRunDescriptor.markPendingForRowIndexFile();
                }
            }
        }
    }

    @Override
    public void complete(final TaskRunDescriptor taskRunDescriptor,
                         final TaskRunProperties runProperties,
                         final ArchiveMetaData archiveMetaData) throws Exception {

        // The status checked is that of the partition returned by TaskRunTime.getPartitionIndex.
        Arguments.require.notNull(taskRunDescriptor).
                notNull(runProperties).
                notNull(archiveMetaData).
                isTrue(TaskRunStatus::isCompleted, taskRunDescriptor.getStatus(TaskRunTime.getPartitionIndex()));

        // Run properties, and archive metadata only together with them, are stored even for
        // temporary runs.
        if (runProperties != TaskRunProperties.NONE) {
            taskRunCompletionsTable.addAll(runProperties);
            if (archiveMetaData != ArchiveMetaData.NONE) {
                archiveMetaDataTable.add(archiveMetaData);
            }
        }
        // Temporary runs have no TaskRuns row, so nothing else is written for them.
        if (taskRunDescriptor.isTemporary()) {
            return;
        }

        // Only the row of the current FSS partition is updated; other partitions complete through
        // their own calls.
        final String decoratedId = TaskRunIdDecorationUtils.decorate(taskRunDescriptor.getId(), FssPartitionedRun.getPartition(), FssPartitionedRun.getPartitionCount());
        // The bracketed completionTime assignment is part of the statement template handled by the
        // data source.
        dataSource.execute("UPDATE TaskRuns SET taskRunStatus = ?, expiryTime = ?[, completionTime = ?] WHERE taskRunId = ?",
                (BiConsumer<ExtendedConnection, ExtendedPreparedStatement>) (connection, preparedStatement) -> {
                    preparedStatement.setString("taskRunId", decoratedId);
                    preparedStatement.setString("taskRunStatus", taskRunDescriptor.getStatus().getId());
                    preparedStatement.setTimestamp("expiryTime", taskRunDescriptor.getExpiryTime());
                    preparedStatement.setTimestamp("completionTime", taskRunDescriptor.getCompletionTime());
                    committer.tryCommitUpdateAndDownload(preparedStatement, decoratedId);
                    // Marked inside the callback, after the commit attempt, so the new status and
                    // expiry reach the row file on the next write of pending rows.
                    taskRunDescriptor.markPendingForRowIndexFile();
                });
        // When a running task's expiry differs from its original expiry, warm states written by it
        // are moved along too.
        if (taskRunDescriptor.isRunning() && taskRunDescriptor.getExpiryTime() != taskRunDescriptor.getRunTime().getOriginalExpiryTime()) {
            // The extra condition on the old expiry time limits the update to warm states that
            // still carry the original expiry.
            dataSource.execute("UPDATE WarmStates SET expiryTime = ? WHERE taskRunId = ? AND expiryTime = ?",
                    (BiConsumer<ExtendedConnection, ExtendedPreparedStatement>) (connection, preparedStatement) -> {
                        preparedStatement.setString("taskRunId", decoratedId);
                        preparedStatement.setTimestamp("expiryTime", taskRunDescriptor.getExpiryTime());
                        preparedStatement.setTimestamp("expiryTime_2", taskRunDescriptor.getRunTime().getOriginalExpiryTime());
                        new Committer("WarmStates", "taskRunId").tryCommitUpdateAndDownload(preparedStatement, decoratedId);
                    });
        }
        // Applies the descriptor's expiry to the rows of the activity, module runs, task and
        // what-if scenario.
        extendExpiryTimesRelatedRows(taskRunDescriptor, decoratedId, taskRunDescriptor.getExpiryTime());
    }

    /**
     * Used by complete and, once per decorated id, by updateExpiryTime to carry a run's expiry
     * time over to related tables.
     */
    private void extendExpiryTimesRelatedRows(final TaskRunDescriptor taskRunDescriptor,
                                              final String decoratedId,
                                              final long expiryTime) throws Exception {
        // Activity and module run rows get the new expiry time unconditionally, so it can also
        // become earlier there.
        if (systemActivityExpiryColumnExists) {
            dataSource.execute("UPDATE SystemActivities SET expiryTime = ? WHERE taskRunId = ?"
                    , (BiConsumer<ExtendedConnection, ExtendedPreparedStatement>) (connection, preparedStatement) -> {
                        preparedStatement.setString("taskRunId", decoratedId);
                        preparedStatement.setTimestamp("expiryTime", expiryTime);
                        new Committer("SystemActivities", "taskRunId").tryCommitUpdateAndDownload(preparedStatement, decoratedId);
                    });
        }
        if (moduleRunExpiryColumnExists) {
            dataSource.execute("UPDATE ModuleInstanceRuns SET expiryTime = ? WHERE taskRunId = ?"
                    , (BiConsumer<ExtendedConnection, ExtendedPreparedStatement>) (connection, preparedStatement) -> {
                        preparedStatement.setString("taskRunId", decoratedId);
                        preparedStatement.setTimestamp("expiryTime", expiryTime);
                        new Committer("ModuleInstanceRuns", "taskRunId").tryCommitUpdateAndDownload(preparedStatement, decoratedId);
                    });
        }
        // Tasks rows are only ever extended: with a task expiring in 5 days, a new expiry of 3
        // days changes nothing and one of 10 days sets it to 10.
        dataSource.execute("UPDATE Tasks SET expiryTime = ? WHERE taskId = ? AND expiryTime < ?",
                (BiConsumer<ExtendedConnection, ExtendedPreparedStatement>) (connection, preparedStatement) -> {
                    preparedStatement.setString("taskId", taskRunDescriptor.getTaskDescriptor().getId());
                    preparedStatement.setTimestamp("expiryTime", expiryTime);
                    preparedStatement.setTimestamp("expiryTime_2", expiryTime);
                    new Committer("Tasks", "taskId").tryCommitUpdateAndDownload(preparedStatement, taskRunDescriptor.getTaskDescriptor().getId());
                });
        // What-if scenarios are only touched for tasks that have one, and likewise only extended.
        if (taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor() != WhatIfScenarioDescriptor.NONE) {
            dataSource.execute("UPDATE WhatIfScenarios SET expiryTime = ? WHERE whatIfId =? AND expiryTime < ?",
                    (BiConsumer<ExtendedConnection, ExtendedPreparedStatement>) (connection, preparedStatement) -> {
                        // The decorated scenario id is computed inside the callback, once per
                        // statement execution.
                        final String decoratedIdWhatIf = WhatIfScenariosTable.getDecoratedId(taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor());
                        preparedStatement.setString("whatIfId", decoratedIdWhatIf);
                        preparedStatement.setTimestamp("expiryTime", expiryTime);
                        preparedStatement.setTimestamp("expiryTime_2", expiryTime);
                        new Committer("WhatIfScenarios", "whatIfId").tryCommitUpdateAndDownload(preparedStatement, decoratedIdWhatIf);
                    });
        }
    }

    @Override
    public void approve(final TaskRunDescriptor taskRunDescriptor) throws Exception {
        if (taskRunDescriptor.isTemporary()) return;
        // Runs of SSD activities are never approved here.
        if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.SSD) {
            return; //just ignore the call to approve
        }
        if (taskRunDescriptor.isTemporary()) return;
        // Approval is stored by the completions table; marking the descriptor pending lets its
        // approved time reach the row file.
        taskRunCompletionsTable.approve(taskRunDescriptor);
        taskRunDescriptor.markPendingForRowIndexFile();
    }

    @Override
    public void updateAmalgamateStatus(final TaskRunDescriptor taskRunDescriptor,
                                       final TaskRunStatus amalgamateStatus) throws Exception {
        // The given status must be an amalgamated one.
        Arguments.require.notNull(taskRunDescriptor).notNull(amalgamateStatus).isTrue(amalgamateStatus.isAmalgamated());
        // The update runs once per decorated id, so every partition row of the run gets the
        // status.
        taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(given -> {
            final String decoratedId = given;
            dataSource.execute("UPDATE TaskRuns SET taskRunStatus = ? WHERE taskRunId = ?",
                    (BiConsumer<ExtendedConnection, ExtendedPreparedStatement>) (connection, preparedStatement) -> {
                        preparedStatement.setString("taskRunId", decoratedId);
                        // The status written is read from the descriptor, not from
                        // amalgamateStatus.
                        preparedStatement.setString("taskRunStatus", taskRunDescriptor.getStatus().getId());
                        committer.tryCommitUpdateAndDownload(preparedStatement, decoratedId);
                        taskRunDescriptor.markPendingForRowIndexFile();
                    });
        });
        if (amalgamateStatus.isAmalgamated()) {
            taskRunCompletionsTable.tryMarkAmalgamated(taskRunDescriptor);
        }
    }

    @Override
    public void deleteTemporaryRun(final TaskRunDescriptor taskRunDescriptor) {
        // Only temporary runs are accepted; they have no TaskRuns row, so only completions and
        // archive metadata are deleted.
        Arguments.require.notNullAnd(TaskRunDescriptor::isTemporary, taskRunDescriptor);
        taskRunCompletionsTable.deleteTemporaryRun(taskRunDescriptor);
        archiveMetaDataTable.deleteTemporaryRun(taskRunDescriptor);
    }

    @Override
    public void compactIndexFiles(final TaskRunDescriptors taskRunDescriptors) throws Exception {
        try (AutoLock lock = indexFileLock.lockInterruptibly()) {
            // Captured while holding the lock, so the new pool file records the scan time that
            // matches the rows being written.
            long scanTime = lastScanTime;
            // The append stream must be closed before the file is replaced and is reopened in the
            // finally block.
            CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
            rowIndexOutputStream = null;
            boolean savedToTempRowIndex = false;
            // The compacted rows go to a temporary file first, so a failure leaves the current row
            // file untouched.
            final File tempRowIndexFile = new File(rowIndexFile + ".tmp");
            try {
                int newRowCount = 0;
                // A new dictionary keeps only strings used by the remaining rows, dropping entries
                // of superseded or deleted rows.
                UniqueList<String> newUniqueStrings = new UniqueList<String>();
                try (Transaction trans = new Transaction()) {
                    try (FastDataOutputStream outputStream = CacheFileUtils.createCompressedOutputStream(indexFileLock, tempRowIndexFile, trans, "TaskRunTableRowCache", "2.03", schemaModificationTime)) {
                        for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
                            // Temporary runs are never cached and deleted runs are dropped, so
                            // each kept descriptor leaves exactly one row.
                            if (taskRunDescriptor.isTemporary()) {
                                continue;
                            }
                            if (taskRunDescriptor.isDeleted()) {
                                continue; //toss out on compact
                            }
                            appendRowIndexFile(outputStream, taskRunDescriptor, newUniqueStrings);
                            // Records that this descriptor is in the temporary file; the finally
                            // block settles the flag.
                            taskRunDescriptor.markPendingSavedToTempRowIndexFile();
                            newRowCount++;
                        }
                        trans.commit();
                    }
                }
                long size = CacheFileUtils.getFileLength(tempRowIndexFile);
                // Row count and compressed count are equal, and so are the two sizes, because the
                // whole new file is compressed.
                createPoolIndexFile(scanTime, newRowCount, newRowCount, size, size, newUniqueStrings);
                // Replaces the row file only after the pool file for it has been written.
                FileUtils.move(tempRowIndexFile, rowIndexFile, StandardCopyOption.REPLACE_EXISTING);
                // In-memory state is switched to the new file only after the move succeeded.
                uniqueStrings = newUniqueStrings;
                indexedRowsCount = newRowCount;
                compressedRowCount = newRowCount;
                rowIndexFileSizeAfterLastCompact = size;
                savedToTempRowIndex = true;
            } finally {
                // Passes whether the compacted file was installed, so every descriptor can settle
                // its pending flags for either outcome.
                for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
                    taskRunDescriptor.resetPendingSavedToTempRowIndexFile(savedToTempRowIndex);
                }
                if (!savedToTempRowIndex) {
                    FileUtils.deleteIfExists(tempRowIndexFile);
                }
                // The append stream is reopened even after a failure, on whichever row file is in
                // place.
                rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, rowIndexFile);
            }
        }
    }

    @Override
    public boolean forEach(TaskRunDescriptors taskRunDescriptors,
                           java.util.function.BiConsumer<TaskRunDescriptor, Long> taskRunProcessor,
                           boolean showProgress,
                           boolean validateAll,
                           boolean forceCheckAll) throws Exception {
        // Completion index validation runs only when validateAll is set; its result is combined at
        // the end.
        final boolean ok = !validateAll || taskRunCompletionsTable.validateIndexFiles(taskRunDescriptors, showProgress, forceCheckAll);

        if (showProgress) {
            log.info("Validate task runs index started");
        }
        // Reads every TaskRuns row, not just recently changed ones, to compare them with the
        // loaded descriptors.
        return dataSource.getLocal().parse("SELECT taskRunId, expiryTime, [localModificationTime][localAvailableTime], modificationTime FROM TaskRuns", resultSetObj -> {
            ExtendedResultSet resultSet = (ExtendedResultSet) resultSetObj;

            // With forceCheckAll every row must have a descriptor; otherwise rows new enough for
            // the next continueScan to pick up are excused.
            long toleranceTime = forceCheckAll ? Long.MAX_VALUE : lastScanTime - dataSource.getLocal().getToleranceMillis();
            int nrWithoutDescr = 0;
            int totalNr = 0;
            String firstTaskRunId = null;

            while (resultSet.next()) {
                try {
                    String id = TaskRunIdDecorationUtils.getTaskRunId(resultSet.getString("taskRunId"));
                    final TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(id);
                    FewsSqlUtils.markLocalModificationTimeUsed(resultSet);
                    long expiryTime = resultSet.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE);
                    // A missing descriptor is not counted when the next continueScan would still
                    // read that row.
                    if (taskRunDescriptor == null && FewsSqlUtils.isVisibleOnNextContinueScan(resultSet, toleranceTime)) {
                        continue;
                    }
                    totalNr++;
                    if (taskRunDescriptor == null) {
                        nrWithoutDescr++;
                        if (firstTaskRunId == null) {
                            firstTaskRunId = id;
                        }
                    } else {
                        // Known runs are passed to the processor together with the expiry time
                        // stored in the database.
                        taskRunProcessor.accept(taskRunDescriptor, expiryTime);
                    }
                } catch (Exception ex) {
                    // Errors for one row are reported and the loop continues with the next row.
                    resultSet.error(ex);
                }
            }
            // Any row without a descriptor fails the check whatever the completion validation
            // returned; the first missing id is logged as an example.
            if (nrWithoutDescr != 0) {
                log.error("DataStore.Error: " + nrWithoutDescr + " of " + totalNr + " database task run rows are missing in the index  (first missing " + firstTaskRunId + ')');
                return false;
            } else {
                if (showProgress && log.isInfoEnabled()) {
                    log.info("All " + totalNr + " task run rows are available in the index");
                }
            }
            return ok;
        });
    }

    @Override
    public TaskRunProperties loadTaskRunProperties(final TaskRunDescriptor taskRunDescriptor,
                                                   final Runs runs
    ) throws Exception {
        Arguments.require.notNull(taskRunDescriptor);
        // Loaded by the completions table, which stores the run properties written by complete.
        return taskRunCompletionsTable.loadTaskRunProperties(taskRunDescriptor, runs);
    }

    @Override
    public ArchiveMetaData loadArchiveMetaData(final TaskRunDescriptor taskRunDescriptor,
                                               final Runs runs) throws Exception {
        Arguments.require.notNull(taskRunDescriptor).notNull(runs);
        // Loaded by the archive metadata table, which stores the archive metadata written by
        // complete.
        return archiveMetaDataTable.loadArchiveMetaData(taskRunDescriptor, runs);
    }

    @Override
    public void addAll(final TaskRunDescriptor[] taskRunDescriptors) throws Exception {
        // Inserting before the first scan would mark rows pending before any row output stream
        // exists.
        if (!initialScanPerformed.get()) {
            throw new IllegalStateException("First call continueScan()");
        }

        // Nothing is written when every run is temporary.
        if (!TaskRunDescriptor.containsNonTemporary(taskRunDescriptors)) {
            return;
        }

        dataSource.execute("INSERT INTO TaskRuns (taskId, taskDispatchMcId, taskDispatchFssId, taskDispatchTime, taskRunStatus, scheduledDispatchTime, expiryTime, taskRunId, terminateRequested)",
                (Consumer<ExtendedPreparedStatement>) preparedStatement -> {
                    for (final TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
                        if (!taskRunDescriptor.isTemporary()) {
                            // Without FSS partitioning one row is written with partition -1 and
                            // count 1; with a partition count of 3, three rows decorated for
                            // partitions 1, 2 and 3 are inserted for each run.
                            if (FssPartitionedRun.getPartitionCount() == 0) {
                                setParameters(preparedStatement, taskRunDescriptor, -1, 1);
                                FewsSqlUtils.addInsertBatch(preparedStatement);
                            } else {
                                int partitionCount = FssPartitionedRun.getPartitionCount();
                                for (int partition = 1; partition <= partitionCount; partition++) {
                                    setParameters(preparedStatement, taskRunDescriptor, partition, partitionCount);
                                    FewsSqlUtils.addInsertBatch(preparedStatement);
                                }
                            }
                        }
                    }
                    // All runs and partitions go to the database in one batch and one commit.
                    preparedStatement.executeBatch();
                    FewsSqlUtils.commit(preparedStatement);
                    // mark pending so the inserted runs get written to the row index file
                    for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
                        if (!taskRunDescriptor.isTemporary()) {
                            taskRunDescriptor.markPendingForRowIndexFile();
                        }
                    }
                });
    }

    private static void setParameters(final ExtendedPreparedStatement preparedStatement,
                                      final TaskRunDescriptor taskRunDescriptor,
                                      final int partition,
                                      final int partitionCount) throws SQLException {
        preparedStatement.setString("taskRunId", TaskRunIdDecorationUtils.decorate(taskRunDescriptor.getId(), partition, partitionCount));
        preparedStatement.setString("taskId", taskRunDescriptor.getTaskDescriptor().getId());
        preparedStatement.setString("taskDispatchMcId", taskRunDescriptor.getMasterControllerId());
        // The dispatching forecasting shell is not known at insert time and is written as NULL.
        preparedStatement.setNull("taskDispatchFssId", Types.VARCHAR);
        // Stored as "C" for a completed status and "I" for every other status.
        preparedStatement.setString("taskRunStatus", taskRunDescriptor.getStatus().isCompleted() ? "C" : "I");
        // Uses virtual time floored to whole seconds, e.g. 12:00:05.750 becomes 12:00:05.000.
        preparedStatement.setTimestamp("scheduledDispatchTime", DateUtils.floorTimeToWholeSeconds(VirtualTime.currentTimeMillis()));
        preparedStatement.setTimestamp("expiryTime", taskRunDescriptor.getExpiryTime());
        preparedStatement.setTimestamp("taskDispatchTime", taskRunDescriptor.getDispatchTime());
        // New runs always start with no termination requested.
        preparedStatement.setInt("terminateRequested", 0);
    }

    /**
     * Writes the fields in the exact order readPoolIndexFile reads them; changing one side
     * requires changing the other and the format version.
     */
    private void createPoolIndexFile(final long newLastScanTime,
                                     final int newIndexedRowsCount,
                                     final int newCompressedRowCount,
                                     final long rowIndexFileSize,
                                     final long newRowIndexFileSizeAfterLastCompact,
                                     final UniqueList<String> newUniqueStrings
    ) throws Exception {
        assert FileUtils.ensureWritable(poolIndexFile);
        try (Transaction trans = new Transaction()) {
            try (FastDataOutputStream outputStream = CacheFileUtils.createCompressedOutputStream(indexFileLock, poolIndexFile, trans, "TaskRunTablePoolCache", "2.03", schemaModificationTime)) {
                outputStream.writeLong(newLastScanTime);
                outputStream.writeInt(newIndexedRowsCount);
                outputStream.writeInt(newCompressedRowCount);
                outputStream.writeLong(rowIndexFileSize);
                outputStream.writeLong(newRowIndexFileSizeAfterLastCompact);
                CacheFileUtils.writeUniqueStrings(outputStream, newUniqueStrings);
                // Committed inside the stream block, so a failure during writing leaves the
                // transaction uncommitted.
                trans.commit();
            }
        }
    }

    private void readPoolIndexFile() throws Exception {
        long rowIndexFileSize;
        try (FastDataInputStream inputStream = CacheFileUtils.createCompressedInputStream(indexFileLock, poolIndexFile, "TaskRunTablePoolCache", "2.03", schemaModificationTime)) {
            lastScanTime = inputStream.readLong();
            indexedRowsCount = inputStream.readInt();
            compressedRowCount = inputStream.readInt();
            rowIndexFileSize = inputStream.readLong();
            rowIndexFileSizeAfterLastCompact = inputStream.readLong();
            uniqueStrings = CacheFileUtils.readUniqueStrings(inputStream);
            // Trailing bytes make the file invalid, which leads to a full rebuild.
            IOUtils.ensureEndReached(poolIndexFile, inputStream);
        }
        // Cuts off rows appended after this pool file was written; those changes are found again
        // because the database scan restarts from the stored lastScanTime.
        rowIndexFileTruncated = CacheFileUtils.truncateCacheFile(indexFileLock, rowIndexFile, rowIndexFileSize);
    }

    private void scanRowIndexFile(final SystemActivityDescriptors systemActivityDescriptors,
                                  final TaskDescriptors taskDescriptors,
                                  final ScanCallBack scanCallBack) throws Exception {
        // indexedRowsCount includes superseded rows, so the capacity can exceed the number of
        // distinct runs.
        scanCallBack.ensureCapacity(indexedRowsCount);
        // The file is read in two parts: compressedRowCount rows from the compressed part ending
        // at rowIndexFileSizeAfterLastCompact, then the rest from the uncompressed tail; e.g.
        // counts 500 and 520 give 500 compressed and 20 tail rows.
        try (InputStream inputStream = CacheFileUtils.openPartiallyCompressedFile(indexFileLock, rowIndexFile)) {
            try (FastDataInputStream inputStreamCompressed = CacheFileUtils.createInputStreamForCompressedPart(rowIndexFile, inputStream, "TaskRunTableRowCache", "2.03", schemaModificationTime, rowIndexFileSizeAfterLastCompact)) {
                for (int row = 0; row < compressedRowCount; row++) {
                    scanRowFromIndexFile(inputStreamCompressed, systemActivityDescriptors, taskDescriptors, scanCallBack);
                }
                // Each part must be consumed exactly; leftover bytes throw and cause a rebuild.
                IOUtils.ensureEndReached(rowIndexFile, inputStreamCompressed);
            }
            try (FastDataInputStream inputStreamUncompressed = CacheFileUtils.createInputStreamForUncompressedPart(inputStream)) {
                for (int row = compressedRowCount; row < indexedRowsCount; row++) {
                    scanRowFromIndexFile(inputStreamUncompressed, systemActivityDescriptors, taskDescriptors, scanCallBack);
                }
                IOUtils.ensureEndReached(rowIndexFile, inputStreamUncompressed);
            }
        }
    }

    /**
     * Writes one row in the exact field order scanRowFromIndexFile reads it.
     */
    private static void appendRowIndexFile(final FastDataOutputStream outputStream, final TaskRunDescriptor taskRunDescriptor, final UniqueList<String> newUniqueStrings) throws Exception {
        assert !taskRunDescriptor.isTemporary();
        final SystemActivityDescriptor systemActivityDescriptor = taskRunDescriptor.getSystemActivityDescriptor();
        // The activity is stored as its id prefix, via a dictionary index, plus its numeric ids
        // and partition count.
        CacheFileUtils.writeCompressedInt(outputStream, newUniqueStrings.internIndexOf(systemActivityDescriptor.getIdPrefix()));
        outputStream.writeInt(systemActivityDescriptor.getMainIntId());
        CacheFileUtils.writeCompressedInt(outputStream, systemActivityDescriptor.getSubIntId());
        CacheFileUtils.writeCompressedInt(outputStream, systemActivityDescriptor.getPartitionCount());

        outputStream.writeUTF(taskRunDescriptor.getTaskDescriptor().getId());

        CacheFileUtils.writeString(outputStream, newUniqueStrings, taskRunDescriptor.getMasterControllerId());
        // Computed once before the per-partition loop, which takes one character per partition
        // from it.
        final String concatenatedStatusForAllPartitions = getConcatenatedStatusForAllPartitions(taskRunDescriptor);
        outputStream.writeLong(taskRunDescriptor.getApprovedTime());
        outputStream.writeLong(taskRunDescriptor.getDispatchTime());

        outputStream.writeLong(taskRunDescriptor.getScheduledDispatchTime());
        outputStream.writeLong(taskRunDescriptor.getCompletionTime());

        outputStream.writeLong(taskRunDescriptor.getExpiryTime());
        outputStream.writeLong(taskRunDescriptor.getTime0());
        final UnexpectedColdState unexpectedColdState = taskRunDescriptor.getUnexpectedColdState();
        // The cold state is written as an entry count of 0 or 1 followed by that single entry.
        if (unexpectedColdState == UnexpectedColdState.NONE) {
            outputStream.writeInt(0);
        } else {
            outputStream.writeInt(1);
            outputStream.writeInt(newUniqueStrings.internIndexOf(unexpectedColdState.getModuleInstanceId()));
            final RelativePeriod stateSearchRelativePeriod = unexpectedColdState.getStateSearchRelativePeriod();
            outputStream.writeLong(stateSearchRelativePeriod.getRelativeStartTime());
            outputStream.writeLong(stateSearchRelativePeriod.getRelativeEndTime());
        }

        // At least one partition entry is written: unpartitioned runs write a single entry whose
        // summary flag uses partition -1.
        for (int partitionNr = 1, n = Math.max(systemActivityDescriptor.getPartitionCount(), 1); partitionNr <= n; partitionNr++) {
            outputStream.writeBoolean(taskRunDescriptor.isPropertiesSummaryAvailable(systemActivityDescriptor.getPartitionCount() == 0 ? -1 : partitionNr));
            outputStream.writeChar(concatenatedStatusForAllPartitions.charAt(partitionNr - 1));
            // The forecasting shell id is requested with the 1-based loop number, also for
            // unpartitioned runs.
            CacheFileUtils.writeString(outputStream, newUniqueStrings, taskRunDescriptor.getForecastingShellId(partitionNr));
        }
    }

    /**
     * Returns one status character per partition; the reader maps each character back through
     * TaskRunStatus.get.
     */
    private static String getConcatenatedStatusForAllPartitions(final TaskRunDescriptor taskRunDescriptor) {
        if (!taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun()) {
            return taskRunDescriptor.getStatus().toString();
        } else {
            final char[] statuses = new char[taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount()];
            for (int i = 0; i < statuses.length; i++) {
                statuses[i] = taskRunDescriptor.getStatus(i + 1).toString().charAt(0);
            }
            return new String(statuses);
        }
    }

    private void scanRowFromIndexFile(final FastDataInputStream stream,
                                      final SystemActivityDescriptors systemActivityDescriptors,
                                      final TaskDescriptors taskDescriptors,
                                      final ScanCallBack scanCallBack) throws Exception {
        // The activity key is read as dictionary index, main id and sub id; an unknown activity
        // gives null but the whole row is still read so the stream stays aligned.
        final SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(uniqueStrings.get(CacheFileUtils.readCompressedInt(stream)), stream.readInt(), CacheFileUtils.readCompressedInt(stream));
        final int partitionCount = CacheFileUtils.readCompressedInt(stream);
        // A cached partition count that differs from the known activity makes the file invalid and
        // forces a rebuild.
        if (systemActivityDescriptor != null && (systemActivityDescriptor.getPartitionCount() != partitionCount)) {
            throw new IOException("systemActivityDescriptor != null && systemActivityDescriptor.getPartitionCount() != partitionCount");
        }

        // The task id is stored as plain UTF, not as a dictionary index; an unknown task gives
        // null.
        final TaskDescriptor taskDescriptor = taskDescriptors.get(stream.readUTF());

        final String masterControllerId = CacheFileUtils.readString(stream, uniqueStrings);
        final long approvedTime = stream.readLong();
        final long dispatchTime = stream.readLong();

        final long scheduledTime = stream.readLong();
        final long completionTime = stream.readLong();

        final long expiryTime = stream.readLong();
        final long time0 = stream.readLong();
        TaskRunDescriptor taskRunDescriptor = null;
        // A descriptor is created or reused only when both the task and the activity are known;
        // otherwise the rest of the row is read and ignored.
        if (taskDescriptor != null && systemActivityDescriptor != null) {
            taskRunDescriptor = scanCallBack.get(systemActivityDescriptor);
            // Repeated rows of the same run reuse the descriptor, so later rows in the file
            // overwrite earlier values.
            if (taskRunDescriptor == null) {
                taskRunDescriptor = scanCallBack.found(systemActivityDescriptor, taskDescriptor, masterControllerId, expiryTime);
            }
        }

        // Must be read even without a descriptor, because its bytes come next in the row.
        final UnexpectedColdState unexpectedColdState = readUnexpectedColdState(stream, taskRunDescriptor);

        for (int partitionNr = 1, n = Math.max(partitionCount, 1); partitionNr <= n; partitionNr++) {
            // Unpartitioned runs use partition -1 for the summary and status, matching how
            // appendRowIndexFile stored them.
            final int realPartitionNr = partitionCount == 0 ? -1 : partitionNr;
            final boolean propertiesSummaryAvailable = stream.readBoolean();
            final TaskRunStatus taskRunStatus = TaskRunStatus.get(Character.toString(stream.readChar()));
            if (taskRunStatus == null) {
                // An unknown status character makes the file invalid and leads to a rebuild.
                throw new IOException("Illegal status char");
            }
            final String forecastingShellId = CacheFileUtils.readString(stream, uniqueStrings);

            if (taskRunDescriptor != null) { //if taskRunDescriptor!=null then systemActivityDescriptor!=null
                // Replays the cached fields through the same callbacks the database scan uses,
                // including the stored approved time.
                scanCallBack.update(taskRunDescriptor, partitionNr, forecastingShellId, dispatchTime, scheduledTime, expiryTime);
                if (propertiesSummaryAvailable) {
                    scanCallBack.setPropertiesSummary(taskRunDescriptor, realPartitionNr, time0, unexpectedColdState);
                }
                scanCallBack.updateStatus(taskRunDescriptor, realPartitionNr, taskRunStatus, completionTime, approvedTime);
            }
        }
    }

    /**
     * Consumes the cold state entries and returns the stored state only if the descriptor exists
     * and has none yet; in every other case it returns NONE.
     */
    private UnexpectedColdState readUnexpectedColdState(final FastDataInputStream stream,
                                                        final TaskRunDescriptor taskRunDescriptor) throws IOException {
        final UnexpectedColdState unexpectedColdState = taskRunDescriptor == null ? UnexpectedColdState.NONE : taskRunDescriptor.getUnexpectedColdState();
        // appendRowIndexFile writes a count of 0 or 1, so at most one entry is read.
        final int n = stream.readInt();
        for (int i = 0; i < n; i++) {
            String moduleInstanceId = uniqueStrings.get(stream.readInt());
            final long startTime = stream.readLong();
            final long endTime = stream.readLong();
            if (taskRunDescriptor != null && unexpectedColdState == UnexpectedColdState.NONE) {
                return new UnexpectedColdState(moduleInstanceId, RelativePeriod.create(startTime, endTime));
            }
        }
        return UnexpectedColdState.NONE;
    }

    @Override
    public void updateExpiryTime(final TaskRunDescriptor taskRunDescriptor, final long expiryTime) throws Exception {
        // Both helper tables get the new expiry before the TaskRuns rows are changed.
        taskRunCompletionsTable.updateExpiryTime(taskRunDescriptor, expiryTime);
        archiveMetaDataTable.updateExpiryTime(taskRunDescriptor, expiryTime);

        // Each partition row of the run is updated and its related rows are extended, one
        // decorated id at a time.
        taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(given -> {
            final String decoratedId = given;
            dataSource.execute("UPDATE TaskRuns SET expiryTime = ? WHERE taskRunId = ?",
                    (Consumer<ExtendedPreparedStatement>) preparedStatement -> {
                        preparedStatement.setTimestamp("expiryTime", expiryTime);
                        preparedStatement.setString("taskRunId", decoratedId);
                        committer.tryCommitUpdateAndDownload(preparedStatement, decoratedId);
                    });
            extendExpiryTimesRelatedRows(taskRunDescriptor, decoratedId, expiryTime);
        });
    }

    private void clearIndexFiles() throws Exception {
        // Callers must hold indexFileLock, because this replaces the shared output stream and
        // counters.
        assert indexFileLock.isHeldByCurrentThread();

        CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
        rowIndexOutputStream = null;
        assert FileUtils.ensureWritable(rowIndexFile);
        assert FileUtils.ensureWritable(poolIndexFile);
        // Resetting both scan times makes the next continueScan query every row and rebuild the
        // cache files.
        lastScanTime = DateUtils.YEAR1900;
        taskRunCompletionsTable.resetLastScanTime();
        indexedRowsCount = 0;
        uniqueStrings.clear();
        // Deleting the pool file means an interrupted rebuild cannot be reused on the next start
        // and is redone.
        FileUtils.deleteIfExists(poolIndexFile);

        // The new row file is created inside a transaction that continueScan commits after the
        // rebuild completes.
        rowIndexFileTransaction = new Transaction();
        rowIndexOutputStream = CacheFileUtils.createCompressedOutputStream(indexFileLock, rowIndexFile, rowIndexFileTransaction, "TaskRunTableRowCache", "2.03", schemaModificationTime);
    }

    @Override
    public void close(final TaskRunDescriptors taskRunDescriptors) throws Exception {
        try (AutoLock lock = indexFileLock.lockInterruptibly()) {
            // A store that was never opened or is already closed returns here, without closing the
            // helper tables.
            if (rowIndexOutputStream == null) {
                return;
            }
            // Pending descriptors are flushed first so nothing in memory is lost on close.
            writePendingToRowIndexFile(taskRunDescriptors);
            CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
            rowIndexOutputStream = null;
            // A rebuild whose transaction was never committed gets no pool file, so the next start
            // rebuilds again.
            if (rowIndexFileChanged && rowIndexFileTransaction == null) {
                createPoolIndexFile(lastScanTime, indexedRowsCount, compressedRowCount, CacheFileUtils.getFileLength(rowIndexFile), rowIndexFileSizeAfterLastCompact, uniqueStrings);
            }
        }
        taskRunCompletionsTable.close();
        archiveMetaDataTable.close();
    }

    /**
     * Appends a new row for each pending descriptor; earlier rows for it stay in the file until
     * compaction, and the reader lets the later row win.
     */
    private void writePendingToRowIndexFile(final TaskRunDescriptors taskRunDescriptors) throws Exception {
        assert indexFileLock.isHeldByCurrentThread();
        for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
            if (!taskRunDescriptor.isPendingForRowIndexFile()) {
                continue;
            }
            assert !taskRunDescriptor.isTemporary();
            // Clears the pending mark before appending.
            taskRunDescriptor.markSavedToRowIndexFile();
            appendRowIndexFile(rowIndexOutputStream, taskRunDescriptor, uniqueStrings);
            indexedRowsCount++;
            rowIndexFileChanged = true;
        }
    }

    @Override
    public void updateObsoleteCurrentsTable(final ModuleRunDescriptor[] moduleRunDescriptors) throws Exception {
        // With a globalRowId column this call does nothing.
        if (obsoleteCurrentModuleRunsTable != null) {
            obsoleteCurrentModuleRunsTable.setCurrents(moduleRunDescriptors);
        }
    }

    @Override
    public void deleteFromObsoleteCurrentsTable(final ModuleRunDescriptor[] moduleRunDescriptors) throws Exception {
        // With a globalRowId column this call does nothing.
        if (obsoleteCurrentModuleRunsTable != null) {
            obsoleteCurrentModuleRunsTable.delete(moduleRunDescriptors);
        }
    }
}
