/*
 * Keeps the TaskRuns database table and two local cache files in step: a dictionary file with scan
 * bookkeeping plus a pool of interned strings, and a row index file of serialized task run
 * descriptors. On the first continueScan the cache files are read back into descriptors through
 * the ScanCallBack. Each scan then queries rows modified since the last scan time minus a
 * tolerance and merges them. Descriptors changed by a scan or by the update methods are marked
 * pending and appended to the row index file under indexFileLock. That file has a compressed
 * prefix, written when it is rebuilt or compacted, and an uncompressed tail of later appends; the
 * dictionary records the row counts and byte sizes needed to split the two when reading.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.sql.Types;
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
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.io.FastDataOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Serves both as the storage behind the task run descriptors and as the owner of their cache
 * files. The getters at the end expose the files, the lock and the compressed prefix size through
 * IndexFileSupporter.
 */
public class TaskRunsTable implements TaskRunDescriptorsStorage, IndexFileSupporter {
    private static final Logger log = LogManager.getLogger();

    private final ExtendedDataSource dataSource;
    /**
     * Passed with a header tag and version into every create and read of the cache files, so the
     * writer and the reader of each file use the same value.
     */
    private final long schemaModificationTime;
    /**
     * Shared by the update methods for TaskRuns rows keyed by taskRunId; the other tables get a
     * Committer created per statement.
     */
    private final Committer committer;
    private final TaskRunCompletionsTable taskRunCompletionsTable;
    private final ArchiveMetaDataTable archiveMetaDataTable;
    private final File indexFile;
    private final File dictionaryFile;

    /**
     * Pool whose indexes are written into the row index file in place of repeated strings, so the
     * pool and the file must always be replaced together. compactIndexFiles swaps in a new pool,
     * hence volatile.
     */
    private volatile UniqueList<String> uniqueStrings = new UniqueList<>();
    /**
     * Time passed to the last successful database scan; YEAR1900 means no usable cache, which
     * makes continueScan query the whole table and write the file as one compressed block.
     */
    private volatile long lastScanTime = DateUtils.YEAR1900;

    /**
     * Table modification time seen at the last database query; when it is unchanged the query is
     * skipped unless a full scan or a missing reference forces it.
     */
    private long modificationTime = DateUtils.YEAR1900;
    /**
     * Both column checks run once at construction, so columns added while the instance lives are
     * not seen. They decide whether extendExpiryTimesRelatedRows touches those tables.
     */
    private final boolean systemActivityExpiryColumnExists;
    private final boolean moduleRunExpiryColumnExists;
    /**
     * Set by the first continueScan and reset if reading the cache files throws, so a later call
     * retries. addAll refuses to run while it is false.
     */
    private final AtomicBoolean initialScanPerformed = new AtomicBoolean(false);
    /**
     * Guards the row index stream, its transaction, the row counts and the file sizes; the methods
     * that write the files take it interruptibly.
     */
    private final AutoLock indexFileLock = new AutoLock();

    /**
     * Open append stream to the row index file. It is null while a rewrite is in progress or after
     * close, and close returns at once when it is null.
     */
    private FastDataOutputStream rowIndexOutputStream = null;
    /**
     * Non-null only while the row index file is being rebuilt from scratch after clearIndexFiles;
     * continueScan commits it and sets it back to null.
     */
    private Transaction rowIndexFileTransaction = null;
    /**
     * Total records in the row index file, compressed prefix plus appended tail. Duplicates count
     * too, since a descriptor saved twice adds two records.
     */
    private volatile int indexedRowsCount = 0;
    /**
     * Number of records in the compressed prefix; records from this number up to indexedRowsCount
     * are read from the uncompressed tail.
     */
    private int compressedRowCount = 0;
    /**
     * Byte length of the compressed prefix, used when reading to find where the uncompressed tail
     * starts.
     */
    private long indexFileSizeAfterLastCompact = 0;
    /**
     * Set by every append, so close knows to write a new dictionary describing the longer file.
     */
    private boolean rowIndexFileChanged = false;
    /**
     * Result of cutting the row index file back to the length recorded in the dictionary. When
     * true, the next continueScan closes the file and rewrites the dictionary.
     */
    private boolean rowIndexFileTruncated = false;

    /**
     * Set when a scanned row refers to a system activity or task that could not be resolved. The
     * next database scan then runs even if the table modification time did not change.
     */
    private boolean lastScanForeignKeyMissing = false;

    /**
     * Created only when TaskRuns has no globalRowId column; when null, every delegating method
     * skips it.
     */
    private final ObsoleteCurrentModuleRunsTable obsoleteCurrentModuleRunsTable;

    /**
     * Opens the two cache file paths, creates the helper tables and reads schema metadata once. No
     * cache content is read here; that waits for the first continueScan.
     */
    public TaskRunsTable(ExtendedDataSource dataSource, File cacheDirectory, ExecutorService executorService) throws Exception {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
        this.schemaModificationTime = FewsSqlUtils.getSchemaModificationTime(dataSource.getLocal());
        this.committer = new Committer("TaskRuns", "taskRunId");
        this.indexFile = CacheFileUtils.ensureWritableRenameObsolete(cacheDirectory, "taskRun_index.cbin");
        this.dictionaryFile = CacheFileUtils.ensureWritableRenameObsolete(cacheDirectory, "taskRun_dictionary.cbin");
        this.taskRunCompletionsTable = new TaskRunCompletionsTable(dataSource, executorService);
        this.archiveMetaDataTable = new ArchiveMetaDataTable(dataSource);
        this.systemActivityExpiryColumnExists = dataSource.getLocal().getTableMetaData("SystemActivities").containsColumn("expiryTime");
        this.moduleRunExpiryColumnExists = dataSource.getLocal().getTableMetaData("ModuleInstanceRuns").containsColumn("expiryTime");
        this.obsoleteCurrentModuleRunsTable = !dataSource.getLocal().getTableMetaData("TaskRuns").containsColumn("globalRowId") ? new ObsoleteCurrentModuleRunsTable(dataSource) : null;
    }

    /**
     * Verifies the TaskRuns primary key, the globalRowId index (checked with true where the other
     * indexes pass false), the other indexes and both foreign keys, then lets the two helper
     * tables check theirs.
     */
    public void checkKeysAndIndices() throws SQLException {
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


    /**
     * Call order is fixed: cache files first on the first call only, then the database, then a
     * file rewrite when a rebuild or truncation requires it. The scanTime argument becomes the new
     * lastScanTime once the database query succeeds.
     */
    @Override
    public void continueScan(SystemActivityDescriptors systemActivityDescriptors, TaskDescriptors taskDescriptors, TaskRunDescriptors taskRunDescriptors, ScanCallBack scanCallBack, long scanTime, boolean full) throws Exception {
        // getAndSet makes only the first caller read the cache files. If that read throws, the
        // finally block clears the flag so the next call tries again.
        boolean initialScan = !initialScanPerformed.getAndSet(true);
        if (initialScan) {
            boolean success = false;
            try (final AutoLock ignored = indexFileLock.lockInterruptibly()) {
                openAndScanIndexFiles(systemActivityDescriptors, taskDescriptors, scanCallBack);
                // openAndScanIndexFiles leaves a stream open either way: an append stream on
                // success, or a fresh compressed stream from clearIndexFiles on failure.
                assert rowIndexOutputStream != null;
                success = true;
            } finally {
                if (!success)
                    initialScanPerformed.set(false);
            }
        }

        // Still YEAR1900 here means the dictionary held no scan time or the files were just
        // cleared. The database scan below then returns every row, and everything pending is
        // written as the new compressed block.
        boolean compact = lastScanTime == DateUtils.YEAR1900;
        if (compact && log.isInfoEnabled())
            log.info("Building new task run index files");

        continueScanDatabase(systemActivityDescriptors, taskDescriptors, scanCallBack, scanTime, full);

        // Cleared before writing so a truncation is handled once; the branch closes the stream,
        // rewrites the dictionary and reopens the file for append.
        if (compact || rowIndexFileTruncated) {
            rowIndexFileTruncated = false;
            try (final AutoLock ignored = indexFileLock.lockInterruptibly()) {
                // Pending descriptors are written before the commit, so after a rebuild they land
                // inside the compressed block the transaction covers.
                writePendingToRowIndexFile(taskRunDescriptors);
                if (rowIndexFileTransaction != null)
                    rowIndexFileTransaction.commit();
                CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
                rowIndexOutputStream = null;
                rowIndexFileTransaction = null;

                // After a rebuild, the whole file just written is the compressed prefix. For
                // example, 500 records in 40000 bytes give compressedRowCount 500 and a prefix
                // size of 40000; later appends go past both.
                if (compact) {
                    if (log.isInfoEnabled())
                        log.info("Build new task run index files finished");
                    indexFileSizeAfterLastCompact = CacheFileUtils.getFileLength(indexFile);
                    compressedRowCount = indexedRowsCount;
                }

                // The dictionary stores the current file length, so a later open can cut off bytes
                // appended after this point that no dictionary describes.
                createPoolIndexFile(lastScanTime, indexedRowsCount, compressedRowCount, CacheFileUtils.getFileLength(indexFile), indexFileSizeAfterLastCompact, uniqueStrings);
                // Reopened for append so that update methods between scans can add records.
                rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);
            }
        }
    }

    /**
     * The parameter named lastScanTime carries the new scan time; the field this.lastScanTime
     * still holds the previous one until the query succeeds.
     */
    private void continueScanDatabase(SystemActivityDescriptors systemActivityDescriptors, TaskDescriptors taskDescriptors, ScanCallBack scanCallBack, long lastScanTime, boolean full) throws Exception {
        long tableModificationTime = dataSource.getLocal().getTableModificationTime("TaskRuns");
        // Skipped when nothing in TaskRuns changed, but the two helper scans below run on every
        // call regardless.
        if (lastScanForeignKeyMissing || modificationTime != tableModificationTime || full) {
            lastScanForeignKeyMissing = false;
            // Tolerance-adjusted scan time handed to scanRow, which passes it on when resolving
            // referenced descriptors.
            long scanTime = lastScanTime - dataSource.getLocal().getToleranceMillis();
            // The window overlaps the previous scan by the tolerance. For example, with a last
            // scan at 12:00:00 and a 5000 ms tolerance, rows from 11:59:55 on are read again;
            // scanRow merges them into existing descriptors instead of adding new ones.
            long fromTime = full ? DateUtils.YEAR1900 : this.lastScanTime - dataSource.getToleranceMillis();
            // Bracketed parts of the SQL are resolved by FewsSqlUtils and the data source,
            // including which of the two time columns is used. Each row goes to scanRow, and row
            // exceptions are handed to resultSet.error.
            dataSource.getLocal().executeQuery(FewsSqlUtils.decorateSqlWithTimeSpan("SELECT taskRunId, taskId, taskDispatchMcId, taskDispatchFssId, taskDispatchTime, taskRunStatus, scheduledDispatchTime, expiryTime[, taskRunCompletionTime], [localModificationTime][localAvailableTime] FROM TaskRuns WHERE [localModificationTime][localAvailableTime]>=?", fromTime),
                    statement -> statement.setTimestamp(1, fromTime),
                    resultSet -> resultSet.forEach(resultSet::error, () -> scanRow(resultSet, taskDescriptors, systemActivityDescriptors, scanCallBack, scanTime)));
            // Set only after the query returns, so a failing query leaves both times unchanged and
            // the next call repeats the same window.
            this.lastScanTime = lastScanTime;
            this.modificationTime = tableModificationTime;
        }
        // The completions table keeps its own scan state and is scanned on every call with the new
        // time and the full flag.
        taskRunCompletionsTable.continueScanCompletionInfo(lastScanTime, systemActivityDescriptors, scanCallBack, full);
        if (obsoleteCurrentModuleRunsTable != null)
            obsoleteCurrentModuleRunsTable.scanCurrents(scanCallBack, systemActivityDescriptors, lastScanTime, full);
    }

    /**
     * Any failure reading the dictionary or the row index file throws away everything loaded from
     * them and starts empty files. The next database scan then rebuilds the cache from YEAR1900.
     */
    private void openAndScanIndexFiles(SystemActivityDescriptors systemActivityDescriptors, TaskDescriptors taskDescriptors, ScanCallBack scanCallBack) throws Exception {
        try {
            readPoolIndexFile();
            scanRowIndexFile(systemActivityDescriptors, taskDescriptors, scanCallBack);
            rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);
        } catch (Exception e) {
            // Clears the descriptors already collected from a half-read file before the files are
            // cleared, so no partial cache content survives.
            scanCallBack.clearAll();
            CacheFileUtils.handleException(e, dataSource, dictionaryFile);
            clearIndexFiles();
        }
    }

    /**
     * Merges one TaskRuns row into the descriptors. Rows whose references cannot be resolved yet
     * are skipped and flag a rescan, while existing descriptors are updated and marked pending
     * only when something changed.
     */
    private void scanRow(ExtendedResultSet resultSet, TaskDescriptors taskDescriptors, SystemActivityDescriptors systemActivityDescriptors, ScanCallBack scanCallBack, long scanTime) throws Exception {
        String decoratedTaskRunId = resultSet.getString("taskRunId");
        // Interned through the pool so equal ids share one instance and later one pool index in
        // the row index file.
        String fssId = uniqueStrings.intern(resultSet.getString("taskDispatchFssId"));
        String mcId = uniqueStrings.intern(resultSet.getString("taskDispatchMcId"));
        long taskDispatchTime = resultSet.getTimeStampAsMillis("taskDispatchTime");
        // A zero timestamp counts as unset and becomes Long.MIN_VALUE; setParameters writes 0 for
        // an unset dispatch time, so the value round-trips.
        if (taskDispatchTime == 0)
            taskDispatchTime = Long.MIN_VALUE;
        long scheduledDispatchTime = resultSet.getTimeStampAsMillis("scheduledDispatchTime");
        // A missing completion time becomes Long.MIN_VALUE and a missing expiry time becomes
        // Long.MAX_VALUE, meaning the run never expires.
        long taskRunCompletionTime = resultSet.getTimeStampAsMillis("taskRunCompletionTime", Long.MIN_VALUE);
        long expiryTime = resultSet.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE);
        String taskRunStatusId = resultSet.getString("taskRunStatus");

        // Strips the partition decoration; the decorated form still supplies the partition count
        // and partition below.
        String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);

        // A null result means the matching system activity is not known yet. The row is dropped,
        // and the flag makes the next continueScan query again even if the table did not change.
        SystemActivityDescriptor systemActivityDescriptor = TableUtils.readSystemActivityDescriptor(resultSet, systemActivityDescriptors, taskRunId, TaskRunIdDecorationUtils.getPartitionCount(decoratedTaskRunId, taskRunId), scanTime);
        if (systemActivityDescriptor == null) {
            lastScanForeignKeyMissing = true;
            return;
        }
        // The check is only enforced for non-embedded sources that are not reached over the vjdbc
        // RMI URL; there a missing or "none" id is logged and replaced by the system activity's
        // id.
        boolean rmi = dataSource.getUrl().startsWith("jdbc:vjdbc:rmi:");
        if (!dataSource.isEmbedded() && !rmi && (mcId == null || mcId.equals("none"))) {
            log.error("taskDispatchMcId is missing" + decoratedTaskRunId);
            mcId = systemActivityDescriptor.getMcId();
        }

        TaskDescriptor taskDescriptor = TableUtils.readTaskDescriptor(resultSet, taskDescriptors, scanTime);
        if (taskDescriptor == null) {
            lastScanForeignKeyMissing = true;
            return;
        }

        // Fallback chain for the scheduled time: the dispatch time, then the row's modification or
        // availability column. For example, a scheduled time of 0 with an unset dispatch time
        // takes the row time.
        if (scheduledDispatchTime == Long.MIN_VALUE || scheduledDispatchTime == 0) {
            log.warn("scheduledDispatchTime is required for task run %s %s", decoratedTaskRunId, taskDescriptor);
            scheduledDispatchTime = taskDispatchTime;
            if (scheduledDispatchTime == Long.MIN_VALUE) {
                scheduledDispatchTime = resultSet.getTimeStampAsMillis(resultSet.findColumn("localModificationTime", "localAvailableTime"));
            }
        }

        int partition = TaskRunIdDecorationUtils.getPartition(decoratedTaskRunId, taskRunId);
        // Looking up first keeps rows re-read by the overlap window from creating a second
        // descriptor. A new descriptor is always pending because the file has no record of it yet.
        TaskRunDescriptor taskRunDescriptor = scanCallBack.get(systemActivityDescriptor);
        if (taskRunDescriptor == null) {
            taskRunDescriptor = scanCallBack.found(systemActivityDescriptor, taskDescriptor, mcId, scheduledDispatchTime, expiryTime);
            taskRunDescriptor.markPendingForRowIndexFile();
        }

        // update returns true when it changed something, and only then is another record written.
        if (scanCallBack.update(taskRunDescriptor, partition, fssId, taskDispatchTime, expiryTime))
            taskRunDescriptor.markPendingForRowIndexFile();

        // Once the properties summary for this partition is known, the row's status and completion
        // time are not applied.
        if (taskRunDescriptor.isPropertiesSummaryAvailable(partition))
            return;

        // Unknown status ids are mapped to INVALID instead of being dropped.
        TaskRunStatus taskRunStatus = TaskRunStatus.get(taskRunStatusId);
        if (taskRunStatus == null)
            taskRunStatus = TaskRunStatus.INVALID;

        // Approved rows leave the status held by the descriptor untouched.
        if (taskRunStatus.isApproved())
            return;

        if (taskRunStatus.isCompleted() && scheduledDispatchTime == Long.MIN_VALUE)
            scheduledDispatchTime = resultSet.getTimeStampAsMillis("localModificationTime");
        // A completed row without a completion time gets the later of scheduled and dispatch time.
        // For example, scheduled 10:00 and dispatched 10:02 gives 10:02. The approved time is
        // passed as Long.MIN_VALUE.
        if (taskRunStatus.isCompleted() && taskRunCompletionTime == Long.MIN_VALUE)
            taskRunCompletionTime = Math.max(scheduledDispatchTime, taskDispatchTime);
        if (scanCallBack.updateStatus(taskRunDescriptor, partition, taskRunStatus, taskRunCompletionTime, Long.MIN_VALUE))
            taskRunDescriptor.markPendingForRowIndexFile();
    }

    /**
     * Requires a completed or terminated status for the current partition index. Properties and
     * archive metadata are stored even for temporary runs; the TaskRuns row and related expiry
     * times are updated only for non-temporary runs.
     */
    @Override
    public void complete(final TaskRunDescriptor taskRunDescriptor, TaskRunProperties taskRunProperties, ArchiveMetaData archiveMetaData, long previousExpiryTime) throws Exception {
        Arguments.require.notNull(taskRunDescriptor).notNull(taskRunProperties).notNull(archiveMetaData)
                .isTrue(TaskRunStatus::isCompletedOrTerminated, taskRunDescriptor.getStatus(TaskRunTime.getPartitionIndex()));

        // Archive metadata is only written together with properties; with TaskRuns Properties NONE
        // both are skipped.
        if (taskRunProperties != TaskRunProperties.NONE) {
            taskRunCompletionsTable.addAll(taskRunProperties);
            if (archiveMetaData != ArchiveMetaData.NONE)
                this.archiveMetaDataTable.add(archiveMetaData);
        }

        if (taskRunDescriptor.isTemporary())
            return;

        // Decorates the id with this process's partition and partition count, so only that
        // partition's row is updated.
        String decoratedId = TaskRunIdDecorationUtils.decorate(taskRunDescriptor.getId(), FssPartitionedRun.getPartition(), FssPartitionedRun.getPartitionCount());
        dataSource.execute("UPDATE TaskRuns SET taskRunStatus = ?, expiryTime = ?[, taskRunCompletionTime=?] WHERE taskRunId = ?", statement -> {
            statement.setString("taskRunId", decoratedId);
            statement.setString("taskRunStatus", taskRunDescriptor.getStatus(FssPartitionedRun.getPartition()).getId());
            statement.setTimestamp("expiryTime", taskRunDescriptor.getExpiryTime());
            statement.setTimestamp("taskRunCompletionTime", taskRunDescriptor.getCompletionTime());
            committer.tryCommitUpdateAndDownload(statement, decoratedId);
            // Marked pending inside the statement callback, after the commit attempt, whatever its
            // result.
            taskRunDescriptor.markPendingForRowIndexFile();
        });

        // Runs only when a previous expiry time is known and it changed. The WHERE clause matches
        // warm states still at the run's original expiry time; the second expiryTime parameter is
        // addressed as expiryTime_2.
        if (previousExpiryTime != Long.MIN_VALUE && taskRunDescriptor.getExpiryTime() != previousExpiryTime) {
            dataSource.execute("UPDATE WarmStates SET expiryTime = ? WHERE taskRunId = ? AND expiryTime = ?", statement -> {
                statement.setString("taskRunId", decoratedId);
                statement.setTimestamp("expiryTime", taskRunDescriptor.getExpiryTime());
                statement.setTimestamp("expiryTime_2", taskRunDescriptor.getRunTime().getOriginalExpiryTime());
                new Committer("WarmStates", "taskRunId").tryCommitUpdateAndDownload(statement, decoratedId);
            });
        }
        // Related tables get the new expiry time every time, even when it did not change.
        extendExpiryTimesRelatedRows(taskRunDescriptor, decoratedId, taskRunDescriptor.getExpiryTime());
    }

    /**
     * SystemActivities and ModuleInstanceRuns get the expiry time as given, when their column
     * exists. Tasks and WhatIfScenarios are only raised: with a task expiring later than the new
     * time, the expiryTime < ? test leaves that row alone.
     */
    private void extendExpiryTimesRelatedRows(TaskRunDescriptor taskRunDescriptor, String decoratedId, long expiryTime) throws Exception {
        if (systemActivityExpiryColumnExists) {
            dataSource.execute("UPDATE SystemActivities SET expiryTime = ? WHERE taskRunId = ?", statement -> {
                statement.setTimestamp("expiryTime", expiryTime);
                statement.setString("taskRunId", decoratedId);
                new Committer("SystemActivities", "taskRunId").tryCommitUpdateAndDownload(statement, decoratedId);
            });
        }

        if (moduleRunExpiryColumnExists) {
            dataSource.execute("UPDATE ModuleInstanceRuns SET expiryTime = ? WHERE taskRunId = ?", statement -> {
                statement.setString("taskRunId", decoratedId);
                statement.setTimestamp("expiryTime", expiryTime);
                new Committer("ModuleInstanceRuns", "taskRunId").tryCommitUpdateAndDownload(statement, decoratedId);
            });
        }

        dataSource.execute("UPDATE Tasks SET expiryTime = ? WHERE taskId = ? AND expiryTime < ?", statement -> {
            statement.setString("taskId", taskRunDescriptor.getTaskDescriptor().getId());
            statement.setTimestamp("expiryTime", expiryTime);
            statement.setTimestamp("expiryTime_2", expiryTime);
            new Committer("Tasks", "taskId").tryCommitUpdateAndDownload(statement, taskRunDescriptor.getTaskDescriptor().getId());
        });

        // What-if rows are only touched when the task carries a scenario, using the decorated
        // what-if id as the key.
        if (taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor() != WhatIfScenarioDescriptor.NONE) {
            dataSource.execute("UPDATE WhatIfScenarios SET expiryTime = ? WHERE whatIfId =? AND expiryTime < ?", statement -> {
                String decoratedWhatIfId = WhatIfScenariosTable.getDecoratedId(taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor());
                statement.setString("whatIfId", decoratedWhatIfId);
                statement.setTimestamp("expiryTime", expiryTime);
                statement.setTimestamp("expiryTime_2", expiryTime);
                new Committer("WhatIfScenarios", "whatIfId").tryCommitUpdateAndDownload(statement, decoratedWhatIfId);
            });
        }
    }

    /**
     * Returns without any effect for temporary runs and SSD system activities; otherwise the
     * completions table records the approval and a new record is queued.
     */
    @Override
    public void approve(TaskRunDescriptor taskRunDescriptor) throws Exception {
        if (taskRunDescriptor.isTemporary())
            return;
        if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.SSD)
            return;
        if (taskRunDescriptor.isTemporary())
            return;
        taskRunCompletionsTable.approve(taskRunDescriptor);
        taskRunDescriptor.markPendingForRowIndexFile();
    }

    /**
     * Updates only this process's partition row. The descriptor is marked pending only when the
     * commit succeeded, while an amalgamated status is also passed to the completions table
     * whatever the commit result.
     */
    @Override
    public void updateStatus(final TaskRunDescriptor taskRunDescriptor, final TaskRunStatus taskRunStatus) throws Exception {
        Arguments.require.notNull(taskRunDescriptor).notNull(taskRunStatus);
        if (taskRunDescriptor.isTemporary())
            return;
        String decoratedId = TaskRunIdDecorationUtils.decorate(taskRunDescriptor.getId(), FssPartitionedRun.getPartition(), FssPartitionedRun.getPartitionCount());
        dataSource.execute("UPDATE TaskRuns SET taskRunStatus = ? WHERE taskRunId = ?", statement -> {
            statement.setString("taskRunId", decoratedId);
            statement.setString("taskRunStatus", taskRunStatus.getId());
            if (!committer.tryCommitUpdateAndDownload(statement, decoratedId)) {
                log.debug("Failed to update %s with %s", decoratedId, taskRunStatus);
                return;
            }
            taskRunDescriptor.markPendingForRowIndexFile();
        });
        if (taskRunStatus.isAmalgamated()) {
            taskRunCompletionsTable.tryMarkAmalgamated(taskRunDescriptor);
        }
    }

    /**
     * Unlike updateStatus, sets the flag on the row of every decorated id of the run, and has no
     * check for temporary runs.
     */
    @Override
    public void requestTerminate(final TaskRunDescriptor taskRunDescriptor) throws Exception {
        taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(decoratedId -> {
            dataSource.execute("UPDATE TaskRuns SET terminateRequested = 1 WHERE taskRunId = ?", statement -> {
                statement.setString("taskRunId", decoratedId);
                committer.tryCommitUpdateAndDownload(statement, decoratedId);
                taskRunDescriptor.markPendingForRowIndexFile();
            });
        });
    }

    /**
     * The descriptor is marked pending after the statement whatever the commit result.
     */
    @Override
    public void updateDispatchTime(final TaskRunDescriptor taskRunDescriptor, long dispatchTime) throws Exception {
        if (taskRunDescriptor.isTemporary())
            return;
        String decoratedId = TaskRunIdDecorationUtils.decorate(taskRunDescriptor.getId(), FssPartitionedRun.getPartition(), FssPartitionedRun.getPartitionCount());
        dataSource.execute("UPDATE TaskRuns SET taskDispatchTime = ? WHERE taskRunId = ?", statement -> {
            statement.setTimestamp("taskDispatchTime", dispatchTime);
            statement.setString("taskRunId", decoratedId);
            committer.tryCommitUpdateAndDownload(statement, decoratedId);
        });
        taskRunDescriptor.markPendingForRowIndexFile();
    }

    /**
     * Requires a temporary descriptor. Only completion and archive rows are removed, since addAll
     * inserts no TaskRuns rows for temporary runs.
     */
    @Override
    public void deleteTemporaryRun(TaskRunDescriptor taskRunDescriptor) {
        Arguments.require.notNullAnd(TaskRunDescriptor::isTemporary, taskRunDescriptor);
        taskRunCompletionsTable.deleteTemporaryRun(taskRunDescriptor);
        archiveMetaDataTable.deleteTemporaryRun(taskRunDescriptor);
    }

    /**
     * Rewrites the row index file as one compressed block holding one record per live descriptor,
     * so duplicate records and the uncompressed tail disappear. It writes a temporary file first,
     * then the dictionary, then moves the file into place.
     */
    @Override
    public void compactIndexFiles(TaskRunDescriptors taskRunDescriptors) throws Exception {
        try (final AutoLock ignored = indexFileLock.lockInterruptibly()) {
            // Captured under the lock so the dictionary records the scan time that matches the
            // descriptors written.
            final long scanTime = lastScanTime;
            CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
            rowIndexOutputStream = null;
            boolean successful = false;
            final File tmpFile = new File(indexFile + ".tmp");
            try {
                int rowCount = 0;
                final UniqueList<String> newUniqueStrings = new UniqueList<>();
                try (Transaction transaction = new Transaction();
                     FastDataOutputStream tmpOutputStream = CacheFileUtils.createCompressedOutputStream(indexFileLock, tmpFile, transaction, "TaskRunTableRowCache", "2.04", schemaModificationTime)) {
                    for (TaskRunDescriptor runDescriptor : taskRunDescriptors) {
                        // Temporary and deleted descriptors are left out, so they vanish from the
                        // cache after compaction.
                        if (runDescriptor.isTemporary() || runDescriptor.isDeleted())
                            continue;
                        appendRowIndexFile(tmpOutputStream, runDescriptor, newUniqueStrings);
                        // Each written descriptor is tagged here; the finally block gives every
                        // descriptor the outcome through resetPendingSavedToTempRowIndexFile.
                        runDescriptor.markPendingSavedToTempRowIndexFile();
                        rowCount++;
                    }
                    transaction.commit();
                }
                final long rowIndexFileSize = CacheFileUtils.getFileLength(tmpFile);
                // Both row counts equal rowCount and both sizes equal the new file length, because
                // the new file has no uncompressed tail.
                createPoolIndexFile(scanTime, rowCount, rowCount, rowIndexFileSize, rowIndexFileSize, newUniqueStrings);

                FileUtils.move(tmpFile, indexFile, StandardCopyOption.REPLACE_EXISTING);
                // The new pool is swapped in only after the move, because the moved file's indexes
                // refer to newUniqueStrings and not to the old pool.
                uniqueStrings = newUniqueStrings;
                compressedRowCount = indexedRowsCount = rowCount;
                indexFileSizeAfterLastCompact = rowIndexFileSize;
                successful = true;
            } finally {
                for (final TaskRunDescriptor runDescriptor : taskRunDescriptors) {
                    runDescriptor.resetPendingSavedToTempRowIndexFile(successful);
                }
                // On failure the temporary file is removed, and the old file, dictionary and pool
                // stay as they were.
                if (!successful)
                    FileUtils.deleteIfExists(tmpFile);
                // Reopened for append whether or not compaction succeeded.
                rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);
            }
        }
    }

    /**
     * Walks every TaskRuns row, passes descriptors found in the index to the consumer and counts
     * rows missing from it. It returns false if any row is missing, and otherwise the completions
     * table's validation result, or true when validate is false.
     */
    @Override
    public boolean forEach(TaskRunDescriptors taskRunDescriptors, Consumer<TaskRunDescriptor, Exception> taskRunDescriptorConsumer, boolean full, boolean validate, boolean termOnInvalid) throws Exception {
        boolean valid = !validate || taskRunCompletionsTable.validateIndexFiles(taskRunDescriptors, full, termOnInvalid);
        if (full)
            log.info("Validate task runs index started");
        return dataSource.getLocal().parse("SELECT taskRunId, [localModificationTime][localAvailableTime] FROM TaskRuns", resultSet -> {
            // With termOnInvalid the cutoff is Long.MAX_VALUE; otherwise it is the last scan time
            // minus the tolerance.
            long fromTime = termOnInvalid ? Long.MAX_VALUE : lastScanTime - dataSource.getLocal().getToleranceMillis();
            int errorCount = 0;
            int totalCount = 0;
            String firstMissingRunId = null;
            while (resultSet.next()) {
                try {
                    final String runId = TaskRunIdDecorationUtils.getTaskRunId(resultSet.getString("taskRunId"));
                    final TaskRunDescriptor runDescriptor = taskRunDescriptors.get(runId);
                    FewsSqlUtils.markLocalModificationTimeUsed(resultSet);
                    // A missing row that the next continueScan will still pick up is skipped, and
                    // counted neither as an error nor in the total.
                    if (runDescriptor == null && FewsSqlUtils.isVisibleOnNextContinueScan(resultSet, fromTime))
                        continue;
                    totalCount++;
                    if (runDescriptor == null) {
                        errorCount++;
                        // Only the first missing id is kept, for the log message.
                        if (firstMissingRunId == null)
                            firstMissingRunId = runId;
                        continue;
                    }
                    taskRunDescriptorConsumer.accept(runDescriptor);
                } catch (Exception e) {
                    // A row exception is handed to resultSet.error and the loop goes on with the
                    // next row.
                    resultSet.error(e);
                }
            }
            if (errorCount == 0) {
                if (full && log.isInfoEnabled()) {
                    log.info("All " + totalCount + " task run rows are available in the index");
                }
                return valid;
            } else {
                log.error("Datastore.Error: " + errorCount + " of " + totalCount + " database task run rows are missing in the index  (first missing " + firstMissingRunId + ")");
                return false;
            }
        });
    }

    @Override
    public TaskRunProperties loadTaskRunProperties(TaskRunDescriptor taskRunDescriptor, Runs runs) throws Exception {
        Arguments.require.notNull(taskRunDescriptor);
        return taskRunCompletionsTable.loadTaskRunProperties(taskRunDescriptor, runs);
    }

    @Override
    public ArchiveMetaData loadArchiveMetaData(TaskRunDescriptor taskRunDescriptor, Runs runs) throws Exception {
        Arguments.require.notNull(taskRunDescriptor).notNull(runs);
        return archiveMetaDataTable.loadArchiveMetaData(taskRunDescriptor, runs);
    }

    /**
     * Throws until continueScan has run. With FSS partitioning off, each non-temporary run gets
     * one row decorated with partition -1 of 1; otherwise one row per partition, so a count of 3
     * inserts ids decorated 1, 2 and 3 of 3.
     */
    @Override
    public void addAll(TaskRunDescriptor[] taskRunDescriptors) throws Exception {
        if (!initialScanPerformed.get())
            throw new IllegalStateException("First call continueScan()");
        // Returns before touching the database when every descriptor is temporary.
        if (!TaskRunDescriptor.containsNonTemporary(taskRunDescriptors))
            return;

        dataSource.execute("INSERT INTO TaskRuns (taskId, taskDispatchMcId, taskDispatchFssId, taskDispatchTime, taskRunStatus, scheduledDispatchTime, expiryTime, taskRunId, terminateRequested)", statement -> {
            for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
                if (!taskRunDescriptor.isTemporary()) {
                    if (FssPartitionedRun.getPartitionCount() == 0) {
                        setParameters(statement, taskRunDescriptor, -1, 1);
                        FewsSqlUtils.addInsertBatch(statement);
                    } else {
                        final int partitionCount = FssPartitionedRun.getPartitionCount();
                        for (int p = 1; p <= partitionCount; p++) {
                            setParameters(statement, taskRunDescriptor, p, partitionCount);
                            FewsSqlUtils.addInsertBatch(statement);
                        }
                    }
                }
            }
            // All rows go in one batch and one commit, and descriptors are marked pending only
            // after both succeed.
            statement.executeBatch();
            FewsSqlUtils.commit(statement);
            for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
                if (!taskRunDescriptor.isTemporary()) {
                    taskRunDescriptor.markPendingForRowIndexFile();
                }
            }
        });
    }

    private static void setParameters(ExtendedPreparedStatement statement, TaskRunDescriptor taskRunDescriptor, int partition, int partitionCount) throws SQLException {
        statement.setString("taskRunId", TaskRunIdDecorationUtils.decorate(taskRunDescriptor.getId(), partition, partitionCount));
        statement.setString("taskId", taskRunDescriptor.getTaskDescriptor().getId());
        statement.setString("taskDispatchMcId", taskRunDescriptor.getMasterControllerId());
        statement.setNull("taskDispatchFssId", Types.VARCHAR);
        statement.setString("taskRunStatus", taskRunDescriptor.getStatus().isCompleted() ? "C" : "I");
        // The scheduled time is the current virtual time floored to whole seconds, not a value
        // from the descriptor.
        statement.setTimestamp("scheduledDispatchTime", DateUtils.floorTimeToWholeSeconds(VirtualTime.currentTimeMillis()));
        statement.setTimestamp("expiryTime", taskRunDescriptor.getExpiryTime());
        // Negative dispatch times such as Long.MIN_VALUE are stored as 0, which scanRow reads back
        // as Long.MIN_VALUE.
        statement.setTimestamp("taskDispatchTime", Math.max(taskRunDescriptor.getDispatchTime(), 0));
        statement.setInt("terminateRequested", 0);
    }

    /**
     * Field order here is the dictionary format: scan time, row count, compressed row count, file
     * size, compressed prefix size, then the string pool. readPoolIndexFile must read it in the
     * same order.
     */
    private void createPoolIndexFile(long lastScanTime, int rowCount, int compressedRowCount, long indexFileSizeAtCompact, long indexFileSizeAfterLastCompact, UniqueList<String> uniqueStrings) throws Exception {
        // ensureWritable runs only when assertions are enabled.
        assert FileUtils.ensureWritable(dictionaryFile);
        try (Transaction transaction = new Transaction();
             FastDataOutputStream outputStream = CacheFileUtils.createCompressedOutputStream(indexFileLock, dictionaryFile, transaction, "TaskRunTablePoolCache", "2.04", schemaModificationTime)) {
            outputStream.writeLong(lastScanTime);
            outputStream.writeInt(rowCount);
            outputStream.writeInt(compressedRowCount);
            outputStream.writeLong(indexFileSizeAtCompact);
            outputStream.writeLong(indexFileSizeAfterLastCompact);

            CacheFileUtils.writeUniqueStrings(outputStream, uniqueStrings);
            // The commit follows the last write, so the dictionary is only kept once it is
            // complete.
            transaction.commit();
        }
    }

    /**
     * Reads the dictionary in the order createPoolIndexFile wrote it and rejects trailing bytes.
     * It then cuts the row index file back to the recorded size and keeps whether that happened.
     */
    private void readPoolIndexFile() throws Exception {
        final long indexFileSize;
        try (final FastDataInputStream dataInputStream = CacheFileUtils.createCompressedInputStream(indexFileLock, dictionaryFile, "TaskRunTablePoolCache", "2.04", schemaModificationTime)) {
            lastScanTime = dataInputStream.readLong();
            indexedRowsCount = dataInputStream.readInt();
            compressedRowCount = dataInputStream.readInt();
            indexFileSize = dataInputStream.readLong();
            indexFileSizeAfterLastCompact = dataInputStream.readLong();
            uniqueStrings = CacheFileUtils.readUniqueStrings(dataInputStream);
            IOUtils.ensureEndReached(dictionaryFile, dataInputStream);
        }
        rowIndexFileTruncated = CacheFileUtils.truncateCacheFile(indexFileLock, indexFile, indexFileSize);
    }

    /**
     * Reads compressedRowCount records from the compressed prefix, then the rest up to
     * indexedRowsCount from the tail; each part must end exactly. For example, counts 520 and 500
     * read 500 compressed records, then 20 appended ones.
     */
    private void scanRowIndexFile(SystemActivityDescriptors scanner, TaskDescriptors taskDescriptors, ScanCallBack scanCallBack) throws Exception {
        // Sized by the record count, which may exceed the number of distinct runs when duplicates
        // exist.
        scanCallBack.ensureCapacity(indexedRowsCount);
        try (InputStream inputStream = CacheFileUtils.openPartiallyCompressedFile(indexFileLock, indexFile)) {
            try (FastDataInputStream compressedInputStream = CacheFileUtils.createInputStreamForCompressedPart(indexFile, inputStream, "TaskRunTableRowCache", "2.04", schemaModificationTime, indexFileSizeAfterLastCompact)) {
                for (int i = 0; i < compressedRowCount; i++)
                    scanRowFromIndexFile(compressedInputStream, scanner, taskDescriptors, scanCallBack);
                IOUtils.ensureEndReached(indexFile, compressedInputStream);
            }
            try (FastDataInputStream uncompressedInputStream = CacheFileUtils.createInputStreamForUncompressedPart(inputStream)) {
                for (int i = compressedRowCount; i < indexedRowsCount; i++)
                    scanRowFromIndexFile(uncompressedInputStream, scanner, taskDescriptors, scanCallBack);
                IOUtils.ensureEndReached(indexFile, uncompressedInputStream);
            }
        }
    }

    /**
     * Record layout must match scanRowFromIndexFile field for field. The system activity id is
     * written as a pool index plus numeric parts, followed by the task id, times, an optional cold
     * state, and one slot per partition.
     */
    private static void appendRowIndexFile(final FastDataOutputStream fastDataOutputStream, final TaskRunDescriptor taskRunDescriptor, UniqueList<String> uniqueStrings) throws Exception {
        assert !taskRunDescriptor.isTemporary();
        final SystemActivityDescriptor systemActivityDescriptor = taskRunDescriptor.getSystemActivityDescriptor();

        CacheFileUtils.writeCompressedInt(fastDataOutputStream, uniqueStrings.internIndexOf(systemActivityDescriptor.getIdPrefix()));
        fastDataOutputStream.writeInt(systemActivityDescriptor.getMainIntId());
        CacheFileUtils.writeCompressedInt(fastDataOutputStream, systemActivityDescriptor.getSubIntId());
        CacheFileUtils.writeCompressedInt(fastDataOutputStream, systemActivityDescriptor.getPartitionCount());
        fastDataOutputStream.writeUTF(taskRunDescriptor.getTaskDescriptor().getId());
        CacheFileUtils.writeString(fastDataOutputStream, uniqueStrings, taskRunDescriptor.getMasterControllerId());
        // Unpartitioned runs still get one slot, so the slot loop runs at least once.
        final int length = Math.max(systemActivityDescriptor.getPartitionCount(), 1);
        final TaskRunStatus[] statuses;
        final boolean[] partitionSummaryAvailable;
        final String[] fssIds;
        final long approvedTime;
        final long dispatchTime;
        final long startTime;
        final long endTime;
        final long expiryTime;
        final long eventTime;
        final long earliestExportedStateTime;
        final long exportLatestStateTime;
        final UnexpectedColdState unexpectedColdState;
        // Fields are copied under the descriptor's monitor so the written record reflects one
        // consistent moment; the stream writes happen after the monitor is released.
        synchronized (taskRunDescriptor) {
            approvedTime = taskRunDescriptor.getApprovedTime();
            dispatchTime = taskRunDescriptor.getDispatchTime();
            startTime = taskRunDescriptor.getScheduledDispatchTime();
            endTime = taskRunDescriptor.getCompletionTime();
            expiryTime = taskRunDescriptor.getExpiryTime();
            eventTime = taskRunDescriptor.getTime0();
            earliestExportedStateTime = taskRunDescriptor.getEarliestExportedStateTime();
            exportLatestStateTime = taskRunDescriptor.getLatestExportedStateTime();
            unexpectedColdState = taskRunDescriptor.getUnexpectedColdState();
            statuses = new TaskRunStatus[length];
            partitionSummaryAvailable = new boolean[length];
            fssIds = new String[length];
            for (int i = 0; i < length; i++) {
                // Unpartitioned runs are read with partition index -1, partitioned ones with
                // 1-based partitions.
                int partition = systemActivityDescriptor.getPartitionCount() == 0 ? -1 : i + 1;
                statuses[i] = taskRunDescriptor.getStatus(partition);
                partitionSummaryAvailable[i] = taskRunDescriptor.isPropertiesSummaryAvailable(partition);
                fssIds[i] = taskRunDescriptor.getForecastingShellId(partition);
            }
        }
        fastDataOutputStream.writeLong(approvedTime);
        fastDataOutputStream.writeLong(dispatchTime);
        fastDataOutputStream.writeLong(startTime);
        fastDataOutputStream.writeLong(endTime);
        fastDataOutputStream.writeLong(expiryTime);
        fastDataOutputStream.writeLong(eventTime);
        fastDataOutputStream.writeLong(earliestExportedStateTime);
        fastDataOutputStream.writeLong(exportLatestStateTime);
        // A count of 0 or 1 precedes the cold state. The module instance index is written as a
        // plain int, not a compressed one, and readUnexpectedColdState reads it that way.
        if (unexpectedColdState == UnexpectedColdState.NONE) {
            fastDataOutputStream.writeInt(0);
        } else {
            fastDataOutputStream.writeInt(1);
            fastDataOutputStream.writeInt(uniqueStrings.internIndexOf(unexpectedColdState.getModuleInstanceId()));
            final RelativePeriod stateSearchRelativePeriod = unexpectedColdState.getStateSearchRelativePeriod();
            fastDataOutputStream.writeLong(stateSearchRelativePeriod.getRelativeStartTime());
            fastDataOutputStream.writeLong(stateSearchRelativePeriod.getRelativeEndTime());
        }
        for (int i = 0; i < length; i++) {
            fastDataOutputStream.writeBoolean(partitionSummaryAvailable[i]);
            // Only the first character of the status name is kept; the reader maps it back through
            // TaskRunStatus.get and throws on an unknown character.
            fastDataOutputStream.writeChar(statuses[i].toString().charAt(0));
            CacheFileUtils.writeString(fastDataOutputStream, uniqueStrings, fssIds[i]);
        }
    }

    /**
     * Reads one record written by appendRowIndexFile. When its system activity or task is unknown,
     * all fields are still read to keep the stream aligned, but nothing is applied.
     */
    private void scanRowFromIndexFile(FastDataInputStream fastDataInputStream, SystemActivityDescriptors systemActivityDescriptors, TaskDescriptors taskDescriptors, ScanCallBack scanCallBack) throws Exception {
        final SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(uniqueStrings.get(CacheFileUtils.readCompressedInt(fastDataInputStream)), fastDataInputStream.readInt(), CacheFileUtils.readCompressedInt(fastDataInputStream));
        final int partitionCount = CacheFileUtils.readCompressedInt(fastDataInputStream);
        // A partition count that differs from the known descriptor throws, and
        // openAndScanIndexFiles then discards the whole cache.
        if (systemActivityDescriptor != null && systemActivityDescriptor.getPartitionCount() != partitionCount)
            throw new IOException("systemActivityDescriptor != null && systemActivityDescriptor.getPartitionCount() != partitionCount");
        final TaskDescriptor taskDescriptor = taskDescriptors.get(fastDataInputStream.readUTF());
        final String masterControllerId = CacheFileUtils.readString(fastDataInputStream, uniqueStrings);
        final long approvedTime = fastDataInputStream.readLong();
        final long dispatchTime = fastDataInputStream.readLong();
        long startTime = fastDataInputStream.readLong();
        final long endTime = fastDataInputStream.readLong();
        final long expiryTime = fastDataInputStream.readLong();
        final long eventTime = fastDataInputStream.readLong();
        final long earliestExportedStateTime = fastDataInputStream.readLong();
        final long latestExportedStateTime = fastDataInputStream.readLong();

        // Fallback chain: dispatch time, then event time, then the current wall clock from System
        // rather than VirtualTime.
        if (startTime == Long.MIN_VALUE || startTime == 0) {
            log.warn("scheduledDispatchTime is required for task run %s for task %s", systemActivityDescriptor, taskDescriptor);
            startTime = dispatchTime;
            if (startTime == Long.MIN_VALUE || startTime == 0)
                startTime = eventTime;
            if (startTime == Long.MIN_VALUE || startTime == 0)
                startTime = System.currentTimeMillis();
        }
        TaskRunDescriptor taskRunDescriptor = null;
        if (taskDescriptor != null && systemActivityDescriptor != null) {
            taskRunDescriptor = scanCallBack.get(systemActivityDescriptor);
            if (taskRunDescriptor == null)
                taskRunDescriptor = scanCallBack.found(systemActivityDescriptor, taskDescriptor, masterControllerId, startTime, expiryTime);
        }
        // Read before the slot loop because the writer stores the cold state ahead of the
        // partition slots.
        final UnexpectedColdState unexpectedColdState = readUnexpectedColdState(fastDataInputStream, taskRunDescriptor);
        // Unpartitioned runs still store one slot. The update, the summary and the status use
        // index -1.
        for (int partition = 1; partition <= Math.max(partitionCount, 1); partition++) {
            final int partitionIndex = partitionCount == 0 ? -1 : partition;
            boolean partitionSummaryAvailable = fastDataInputStream.readBoolean();
            final TaskRunStatus status = TaskRunStatus.get(Character.toString(fastDataInputStream.readChar()));
            if (status == null)
                throw new IOException("Illegal status char");
            final String fssId = CacheFileUtils.readString(fastDataInputStream, uniqueStrings);
            if (taskRunDescriptor != null) {
                scanCallBack.update(taskRunDescriptor, partitionIndex, fssId, dispatchTime, expiryTime);
                if (partitionSummaryAvailable)
                    scanCallBack.setPropertiesSummary(taskRunDescriptor, partitionIndex, eventTime, unexpectedColdState, earliestExportedStateTime, latestExportedStateTime);
                // The stored end time and approved time are applied with each slot's status.
                scanCallBack.updateStatus(taskRunDescriptor, partitionIndex, status, endTime, approvedTime);
            }
        }
    }

    /**
     * Reads every stored cold state entry to keep the stream aligned; the writer stores at most
     * one. The stored state is returned only when the descriptor exists and has no cold state yet;
     * in every other case NONE is returned.
     */
    private UnexpectedColdState readUnexpectedColdState(FastDataInputStream fastDataInputStream, TaskRunDescriptor taskRunDescriptor) throws IOException {
        UnexpectedColdState unexpectedColdState = taskRunDescriptor == null ? UnexpectedColdState.NONE : taskRunDescriptor.getUnexpectedColdState();
        int unexpectedColdStates = fastDataInputStream.readInt();
        for (int i = 0; i < unexpectedColdStates; i++) {
            String moduleInstanceId = uniqueStrings.get(fastDataInputStream.readInt());
            long startTime = fastDataInputStream.readLong();
            long endTime = fastDataInputStream.readLong();
            if (taskRunDescriptor != null && unexpectedColdState == UnexpectedColdState.NONE)
                return new UnexpectedColdState(moduleInstanceId, RelativePeriod.create(startTime, endTime));
        }
        return UnexpectedColdState.NONE;
    }

    /**
     * Updates the helper tables, then the TaskRuns row and related rows for every decorated id of
     * the run. The Tasks and what-if updates therefore repeat once per partition, and the
     * descriptor is not marked pending here.
     */
    @Override
    public void updateExpiryTime(TaskRunDescriptor taskRunDescriptor, long expiryTime) throws Exception {
        taskRunCompletionsTable.updateExpiryTime(taskRunDescriptor, expiryTime);
        archiveMetaDataTable.updateExpiryTime(taskRunDescriptor, expiryTime);
        taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(decoratedId -> {
            dataSource.execute("UPDATE TaskRuns SET expiryTime = ? WHERE taskRunId = ?", statement -> {
                statement.setTimestamp("expiryTime", expiryTime);
                statement.setString("taskRunId", decoratedId);
                committer.tryCommitUpdateAndDownload(statement, decoratedId);
            });
            extendExpiryTimesRelatedRows(taskRunDescriptor, decoratedId, expiryTime);
        });
    }

    /**
     * Must be called with the lock held. It resets the scan times so the next continueScan rescans
     * everything, deletes the dictionary and starts a new compressed file inside a transaction
     * that continueScan commits.
     */
    private void clearIndexFiles() throws Exception {
        assert indexFileLock.isHeldByCurrentThread();
        CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
        rowIndexOutputStream = null;
        assert FileUtils.ensureWritable(indexFile);
        assert FileUtils.ensureWritable(dictionaryFile);
        lastScanTime = DateUtils.YEAR1900;
        // The completions table is reset too, so its cache is rebuilt from the same full scan.
        taskRunCompletionsTable.resetLastScanTime();
        indexedRowsCount = 0;
        uniqueStrings.clear();
        FileUtils.deleteIfExists(dictionaryFile);
        rowIndexFileTransaction = new Transaction();
        rowIndexOutputStream = CacheFileUtils.createCompressedOutputStream(indexFileLock, indexFile, rowIndexFileTransaction, "TaskRunTableRowCache", "2.04", schemaModificationTime);
    }

    /**
     * Writes the pending records and closes the stream, then writes a dictionary only when records
     * were appended and no rebuild transaction is open. When the stream is already null it returns
     * before the two helper tables are closed.
     */
    @Override
    public void close(TaskRunDescriptors taskRunDescriptors) throws Exception {
        try (final AutoLock ignored = indexFileLock.lockInterruptibly()) {
            if (rowIndexOutputStream == null)
                return;
            writePendingToRowIndexFile(taskRunDescriptors);
            CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
            rowIndexOutputStream = null;

            if (rowIndexFileChanged && rowIndexFileTransaction == null)
                createPoolIndexFile(lastScanTime, indexedRowsCount, compressedRowCount, CacheFileUtils.getFileLength(indexFile), indexFileSizeAfterLastCompact, uniqueStrings);
        }
        taskRunCompletionsTable.close();
        archiveMetaDataTable.close();
    }

    /**
     * Appends a new record for every pending descriptor and marks it saved. A descriptor saved
     * again adds another record; on reading the later record updates the descriptor found earlier,
     * and compaction removes the extras.
     */
    private void writePendingToRowIndexFile(TaskRunDescriptors taskRunDescriptors) throws Exception {
        assert indexFileLock.isHeldByCurrentThread();
        for (TaskRunDescriptor descriptor : taskRunDescriptors) {
            if (descriptor.isPendingForRowIndexFile()) {
                assert !descriptor.isTemporary();
                appendRowIndexFile(rowIndexOutputStream, descriptor, uniqueStrings);
                descriptor.markSavedToRowIndexFile();
                indexedRowsCount++;
                rowIndexFileChanged = true;
            }
        }
    }

    /**
     * Forwards to the obsolete currents table only when it exists, that is, when TaskRuns has no
     * globalRowId column.
     */
    @Override
    public void updateObsoleteCurrentsTable(ModuleRunDescriptor[] moduleRunDescriptors) throws Exception {
        if (obsoleteCurrentModuleRunsTable != null)
            obsoleteCurrentModuleRunsTable.setCurrents(moduleRunDescriptors);
    }

    @Override
    public void deleteFromObsoleteCurrentsTable(ModuleRunDescriptor[] moduleRunDescriptors) throws Exception {
        if (obsoleteCurrentModuleRunsTable != null)
            obsoleteCurrentModuleRunsTable.delete(moduleRunDescriptors);
    }

    /**
     * The getters below expose the files, lock and compressed prefix size that IndexFileSupporter
     * callers need; they should hold getIndexFileLock while using the files.
     */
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
