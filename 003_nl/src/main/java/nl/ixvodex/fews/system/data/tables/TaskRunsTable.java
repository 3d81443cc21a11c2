/*
 * Keeps task runs in the database table TaskRuns and mirrors them in two local cache files, so
 * that a restart can restore descriptors without reading the whole table. The row cache holds
 * serialized descriptor records: a compressed part written when the cache is built or compacted,
 * followed by uncompressed records appended later. The pool cache holds the last scan time, record
 * counts, byte sizes and the shared string pool. continueScan first replays both files once, then
 * queries only the rows changed since the previous scan and passes every result to a ScanCallBack.
 * Changed descriptors are flagged as pending and appended to the row cache later. All file state
 * is guarded by cacheLock, and addAll refuses to run until continueScan has opened the row cache.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Types;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UnknownFormatConversionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.runs.ArchiveMetaData;
import nl.ixvodex.fews.system.data.runs.FssEnsembleRun;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.system.data.runs.TaskRunProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.states.UnexpectedColdState;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExtendedReentrantLock;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.io.FastDataOutputStream;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class TaskRunsTable implements TaskRunDescriptorsStorage {
    private static final Logger log = Logger.getLogger(TaskRunsTable.class);

    /**
     * Single-character codes for the taskRunStatus column; setParameters writes the completed
     * code, or the literal "I" for any run that is not completed.
     */
    public static final String TASK_RUN_STATUS_RUNNING = "R";
    public static final String TASK_RUN_STATUS_FAILED = "F";
    public static final String TASK_RUN_STATUS_COMPLETED = "C";
    public static final String TASK_RUN_STATUS_TERMINATED = "T";
    public static final String TASK_RUN_STATUS_PENDING = "P";

    private final ExtendedDataSource dataSource;
    /**
     * Passed with the format name and version "1.06" to every cache stream create and open call,
     * for both cache files.
     */
    private final long databaseCreationTime;
    private final TaskRunCompletionsTable taskRunCompletionsTable;
    private final ArchiveMetaDataTable archiveMetaDataTable;
    /**
     * Append-only file of descriptor records; a descriptor that changes is appended again rather
     * than rewritten, so the file can hold several records for one run until compaction.
     */
    private final File rowCacheFile;
    private final File poolCacheFile;
    /**
     * Shared string pool: scanRow interns controller and shell ids through it, and cold-state
     * module ids are stored in the row cache as indices into it, so it must be persisted in the
     * pool cache alongside the rows.
     */
    private volatile UniqueList<String> uniqueStrings = new UniqueList<String>();
    /**
     * YEAR1900 means no usable cache, so the next continueScan reads the whole table and builds
     * new cache files.
     */
    private volatile long lastScanTime = DateUtils.YEAR1900;
    /**
     * Makes sure the cache files are replayed only by the first continueScan call, even if several
     * threads call it.
     */
    private final AtomicBoolean initialScanPerformed = new AtomicBoolean(false);
    private final ExtendedReentrantLock cacheLock = new ExtendedReentrantLock();
    /**
     * Null until continueScan has opened or created the row cache; addAll and close check this to
     * detect that no scan has run.
     */
    private FastDataOutputStream rowCacheOutputStream = null;
    /**
     * Non-null only while a freshly created row cache is being built and not yet committed; close
     * rewrites the pool cache only when this is null.
     */
    private Transaction rowCacheTransaction = null;
    /**
     * Number of records in the row cache, superseded duplicates included; records from index
     * compressedRowCount onward are in the uncompressed tail.
     */
    private volatile int cachedRowsCount = 0;
    private int compressedRowCount = 0;
    /**
     * Byte length of the compressed part, used to split the file into its compressed and
     * uncompressed parts when reading it.
     */
    private long rowCacheSizeAfterLastCompact = 0;
    /**
     * Set once any record has been appended, so close only rewrites the pool cache when the row
     * cache actually grew.
     */
    private boolean cacheChanged = false;
    /**
     * Set when readPoolCache cut the row cache back to the size recorded in the pool cache; it
     * forces the next scan to flush and rewrite the pool cache.
     */
    private boolean rowCacheTruncated = false;

    public TaskRunsTable(ExtendedDataSource dataSource, long databaseCreationTime, File cacheDir, ExecutorService executorsService) throws DataStoreException {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
        this.databaseCreationTime = databaseCreationTime;
        rowCacheFile = new File(cacheDir, "taskRun_rowCache.cbin");
        poolCacheFile = new File(cacheDir, "taskRun_poolCache.cbin");
        // Refuses to start if another handle still holds either cache file, since both files are
        // rewritten and truncated through this object.
        if (FileUtils.isInUse(rowCacheFile)) {
            throw new DataStoreException("Cache file is in use:" + rowCacheFile);
        }
        if (FileUtils.isInUse(poolCacheFile)) {
            throw new DataStoreException("Cache file is in use:" + poolCacheFile);
        }
        taskRunCompletionsTable = new TaskRunCompletionsTable(dataSource, executorsService);
        archiveMetaDataTable = new ArchiveMetaDataTable(dataSource);
    }

    /**
     * The primary key is the decorated task run id, so each ensemble partition has its own row.
     * The two time indices back the WHERE clause of the continueScan query.
     */
    public void checkPrimaryKeysAndIndices() throws SQLException {
        TableUtils.checkPrimaryKey(dataSource, "TaskRuns", new String[]{
            "taskRunId",
        });
        TableUtils.checkIndex(dataSource, "TaskRuns", "localAvailableTime", false);
        TableUtils.checkIndex(dataSource, "TaskRuns", "modificationTime", false);
        TableUtils.checkIndex(dataSource, "TaskRuns", "expiryTime", false);
        taskRunCompletionsTable.checkPrimaryKeysAndIndices();
        archiveMetaDataTable.checkPrimaryKeysAndIndices();
    }

    @Override
    public void continueScan(SystemActivityDescriptors systemActivityDescriptors, TaskDescriptors taskDescriptors, TaskRunDescriptors taskRunDescriptors, ScanCallBack callBack) throws DataStoreException {
        // getAndSet lets only the first caller replay the cache files; that replay either opens
        // the row cache for append or starts a new one, so the stream is non-null afterwards.
        if (!initialScanPerformed.getAndSet(true)) {
            ThreadUtils.lockInterruptibly(cacheLock);
            try {
                openAndScanCacheFiles(systemActivityDescriptors, taskDescriptors, callBack);
                assert rowCacheOutputStream != null;
            } catch (Exception e) {
                throw DataStoreException.convert(e);
            } finally {
                cacheLock.unlock();
            }
        }
        // After a missing or unreadable cache, clearCacheFiles has reset lastScanTime to YEAR1900,
        // so this scan covers the whole table and finishes building new files.
        final boolean newCacheFiles = lastScanTime == DateUtils.YEAR1900;
        if (newCacheFiles) {
            if (log.isInfoEnabled())
                log.info("Building new task run cache files");
        }
        // A recoverable SQL failure restarts the whole query from the same lastScanTime, so rows
        // may be delivered twice; scanRow tolerates that through callBack.get.
        SCAN_STORE:
        while (true) {
            try {
                ExtendedConnection connection = dataSource.getConnection();
                try {
                    String sql = "SELECT taskRunId, taskId, taskDispatchMcId, taskDispatchFssId, taskDispatchTime, taskRunStatus, scheduledDispatchTime, expiryTime, modificationTime FROM TaskRuns" +
                        " WHERE localAvailableTime >= ? OR modificationTime >= ?";
                    try (ExtendedPreparedStatement statement = connection.prepareStatement(sql)) {
                        // The window reaches one minute before the previous scan, e.g.
                        // lastScanTime 10:00:00 queries from 09:59:00. addAll stamps its rows
                        // before the insert starts and logs an error when an insert takes longer
                        // than this minute.
                        statement.setTimestamp("localAvailableTime", lastScanTime - 60000L);
                        statement.setTimestamp("modificationTime", lastScanTime - 60000L);
                        try (ExtendedResultSet resultSet = statement.executeQuery()) {
                            while (resultSet.next()) {
                                try {
                                    scanRow(resultSet, taskDescriptors, systemActivityDescriptors, callBack);
                                } catch (SQLRecoverableException e) {
                                    // A recoverable error is rethrown so the outer loop retries;
                                    // any other per-row failure is passed to resultSet.error.
                                    throw e;
                                } catch (Exception e) {
                                    resultSet.error(e);
                                }
                            }
                        }
                    }
                    // Completion info is scanned on the same connection and with the same
                    // lastScanTime before that time is advanced.
                    taskRunCompletionsTable.continueScanCompletionInfo(connection, lastScanTime, systemActivityDescriptors, callBack);
                } finally {
                    connection.close();
                }
                // The next window starts at the connection's creation time, which cannot be later
                // than this query, so rows changed while the scan ran fall into the next window.
                // The time is only advanced after a scan that succeeded.
                lastScanTime = connection.getCreationTime();
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled())
                    log.debug("Retry on SQLRecoverableException " + e.getMessage());
                continue SCAN_STORE;
            } catch (Exception e) {
                throw DataStoreException.convert(e);
            }
            break;
        }
        // In the normal incremental case the pending descriptors stay in memory and are written by
        // close; the files are only finished here after a new build or a truncation.
        if (!newCacheFiles && !rowCacheTruncated) {
            return;
        }
        rowCacheTruncated = false;
        ThreadUtils.lockInterruptibly(cacheLock);
        try {
            writePendingToRowCache(taskRunDescriptors);
            // Commits the build of a new row cache. From here on rowCacheTransaction is null,
            // which lets close rewrite the pool cache later.
            if (rowCacheTransaction != null) {
                rowCacheTransaction.commit();
            }
            CacheFileUtils.closeCache(cacheLock, rowCacheFile, rowCacheOutputStream);
            rowCacheOutputStream = null;
            rowCacheTransaction = null;
            // A new build wrote everything compressed, so the whole file becomes the compressed
            // part and every record so far is counted as compressed.
            if (newCacheFiles) {
                if (log.isInfoEnabled())
                    log.info("Build new task run cache files finished");
                rowCacheSizeAfterLastCompact = CacheFileUtils.getFileLength(rowCacheFile);
                compressedRowCount = cachedRowsCount;
            }
            createPoolCache(lastScanTime, cachedRowsCount, compressedRowCount, CacheFileUtils.getFileLength(rowCacheFile), rowCacheSizeAfterLastCompact, uniqueStrings);
            // Reopened for append, so records written from now on form the uncompressed tail.
            rowCacheOutputStream = CacheFileUtils.openCacheForAppend(cacheLock, rowCacheFile);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        } finally {
            cacheLock.unlock();
        }
    }

    /**
     * Replays the pool cache and then the row cache. Any failure falls through to a reset: an
     * UnknownFormatConversionException is logged at info level, and other errors are only warned
     * about when a pool cache existed, so a first start with no cache does not warn.
     */
    private void openAndScanCacheFiles(SystemActivityDescriptors systemActivityDescriptors, TaskDescriptors taskDescriptors, ScanCallBack callBack) throws Exception {
        try {
            readPoolCache();
            scanRowCache(systemActivityDescriptors, taskDescriptors, callBack);
            rowCacheOutputStream = CacheFileUtils.openCacheForAppend(cacheLock, rowCacheFile);
            return;
        } catch (UnknownFormatConversionException e) {
            if (log.isInfoEnabled())
                log.info(e.getMessage());
        } catch (Exception e) {
            if (poolCacheFile.exists() && log.isEnabledFor(Level.WARN)) {
                log.warn(e.getMessage(), e);
            }
        }
        // Drops descriptors already delivered from a partly read cache before a new cache is
        // started.
        callBack.clearAll();
        clearCacheFiles();
    }

    /**
     * Turns one TaskRuns row into a descriptor update through the callback. The decorated id
     * carries the ensemble partition and partition count, and its base id selects the system
     * activity.
     */
    private void scanRow(ExtendedResultSet resultSet, TaskDescriptors taskDescriptors, SystemActivityDescriptors systemActivityDescriptors, ScanCallBack callBack) throws SQLException, DataStoreException {
        // Most important:
        String decoratedTaskRunId = resultSet.getString("taskRunId");
        String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);
        SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(taskRunId);
        if (systemActivityDescriptor == null) {
            // With an external database, rows whose activity or task is missing are skipped; with
            // an embedded database the same situation is an error.
            if (!dataSource.isEmbedded()) { // silently ignore absence of systemActivity
                return;
            } else {
                throw new DataStoreException("Could not find the systemActivity '" + taskRunId + "' while constructing the task run descriptor '" + taskRunId + '\'' +
                        "\nThis can be caused by an inconsistent database if the constraints between the tables are not enforced.");
            }
        }

        // Less important:
        String forecastingShellId = resultSet.getString("taskDispatchFssId");
        if (forecastingShellId != null) {
            forecastingShellId = uniqueStrings.addIfAbsent(forecastingShellId);
        }
        String taskId = resultSet.getString("taskId");

        String masterControllerId = resultSet.getString("taskDispatchMcId");
        if (masterControllerId != null) {
            masterControllerId = uniqueStrings.addIfAbsent(masterControllerId);
        }
        long dispatchTime = resultSet.getTimeStampAsMillis("taskDispatchTime");
        long scheduledDispatchTime = resultSet.getTimeStampAsMillis("scheduledDispatchTime");
        // A null expiry is read as Long.MAX_VALUE and then capped by the task's own expiry time.
        long expiryTime = resultSet.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE);

        TaskDescriptor taskDescriptor = taskDescriptors.get(taskId);
        if (taskDescriptor == null) {
            if (!dataSource.isEmbedded()) { // silently ignore absence of task
                return;
            } else {
                throw new DataStoreException("Could not find the task '" + taskId + "' while constructing the task run descriptor '" + taskRunId + '\'' +
                        "\nThis can be caused by an inconsistent database if the constraints between the tables are not enforced.");
            }
        }
        long creationTime = dispatchTime;
        expiryTime = Math.min(expiryTime, taskDescriptor.getExpiryTime());

        int ensemblePartitionCount = TaskRunIdDecorationUtils.getEnsemblePartitionCount(decoratedTaskRunId, taskRunId);
        // A partition count in the decorated id that differs from the activity's count fails the
        // row through resultSet.error.
        if (ensemblePartitionCount != systemActivityDescriptor.getEnsemblePartitionCount()) {
            throw new DataStoreException("ensemblePartitionCount != systemActivityDescriptor.getPartitionCount()");
        }
        int ensemblePartition = TaskRunIdDecorationUtils.getEnsemblePartition(decoratedTaskRunId, taskRunId);

        TaskRunDescriptor taskRunDescriptor = callBack.get(systemActivityDescriptor);
        // Always update existing task run once with last read values
        if (taskRunDescriptor != null && ensemblePartition < 2) {
            boolean changed = callBack.update(taskRunDescriptor, masterControllerId, forecastingShellId, dispatchTime, scheduledDispatchTime, expiryTime);
            if (changed) {
                taskRunDescriptor.markPendingForRowCache();
            }
        }
        // Once a partition has completion info, its status is owned by the completion data and is
        // not overwritten from this table.
        if (taskRunDescriptor != null && taskRunDescriptor.isCompletionInfoAvailable(ensemblePartition)) { // taskRunDescriptor already completed
            return;
        }
        if (taskRunDescriptor == null) {
            // A run seen for the first time is created and flagged, so it is appended to the row
            // cache on the next flush.
            taskRunDescriptor = callBack.found(systemActivityDescriptor, taskDescriptor, masterControllerId, forecastingShellId, creationTime, dispatchTime, scheduledDispatchTime, expiryTime);
            taskRunDescriptor.markPendingForRowCache();
        }
        String taskRunStatus = resultSet.getString("taskRunStatus");
        TaskRunStatus status = TaskRunStatus.get(taskRunStatus);
        // Unknown status codes are mapped to INVALID instead of failing the row.
        if (status == null) {
            status = TaskRunStatus.INVALID;
        }
        boolean changed = callBack.setNonCompletionInfoStatus(taskRunDescriptor, ensemblePartition, status);
        if (changed) {
            taskRunDescriptor.markPendingForRowCache();
        }
    }

    @Override
    public void addTaskRunCompletion(TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
        // Only frozen, completed forecast runs may be stored. Temporary runs are saved to the
        // completions table but are never flagged, because the row cache never holds temporary
        // runs.
        Arguments.require.notNull(taskRunDescriptor).isTrue(taskRunDescriptor.isForecast()).isTrue(taskRunDescriptor.getStatus(FssEnsembleRun.getPartition()).isCompleted()).isTrue(taskRunDescriptor.getTaskRunProperties().isFrozen());
        taskRunCompletionsTable.addAll(new TaskRunDescriptor[]{taskRunDescriptor});
        if (!taskRunDescriptor.isTemporary()) {
            taskRunDescriptor.markPendingForRowCache();
        }
    }

    /**
     * Only writes the archive sub-table; the row cache record has no archive fields, so the
     * descriptor is not flagged.
     */
    @Override
    public void addArchiveMetaData(TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
        Arguments.require.notNull(taskRunDescriptor).isTrue(taskRunDescriptor.isForecast()).isTrue(taskRunDescriptor.getStatus(FssEnsembleRun.getPartition()).isCompleted()).isTrue(taskRunDescriptor.getTaskRunProperties().isFrozen());
        archiveMetaDataTable.addAll(new TaskRunDescriptor[]{taskRunDescriptor});
    }

    @Override
    public void approve(TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
        assert !taskRunDescriptor.isTemporary();
        SystemActivityType type = taskRunDescriptor.getSystemActivityDescriptor().getType();
        // SSD activities are returned unchanged: nothing is written and no flag is set.
        if (type == SystemActivityType.SSD)
            return;
        taskRunCompletionsTable.approve(taskRunDescriptor);
        taskRunDescriptor.markPendingForRowCache();
    }

    @Override
    public void deleteTemporaryRun(TaskRunDescriptor taskRunDescriptor) {
        // Clears only the sub-tables; addAll never inserts temporary runs into TaskRuns, so there
        // is no row to delete there.
        Arguments.require.notNull(taskRunDescriptor).isTrue(taskRunDescriptor.isTemporary());
        taskRunCompletionsTable.deleteTemporaryRun(taskRunDescriptor);
        archiveMetaDataTable.deleteTemporaryRun(taskRunDescriptor);
    }

    /**
     * Rewrites the row cache as one compressed file with a single record per non-temporary
     * descriptor, dropping superseded records and unused pool strings. The new file is built
     * beside the old one and moved over it only after its pool cache has been written.
     */
    @Override
    public void compactCacheFiles(TaskRunDescriptors taskRunDescriptors) throws DataStoreException {
        ThreadUtils.lockInterruptibly(cacheLock);
        try {
            // Captured under the lock so the new pool cache records the scan time that matches the
            // rows being written.
            long lastScanTimeBeforeCompact = lastScanTime;
            CacheFileUtils.closeCache(cacheLock, rowCacheFile, rowCacheOutputStream);
            rowCacheOutputStream = null;
            boolean successful = false;
            File tmpRowCacheFile = new File(rowCacheFile + ".tmp");
            try {
                int newCachedRowsCount = 0;
                UniqueList<String> newUniqueStrings = new UniqueList<String>();
                Transaction transaction = new Transaction();
                // Uses its own transaction and a new string pool; the shared pool is not replaced
                // until the move has succeeded.
                try (FastDataOutputStream rowCacheOutputStream = CacheFileUtils.createCompressedOutputStream(cacheLock, tmpRowCacheFile, transaction, "TaskRunTableRowCache", "1.06", databaseCreationTime)) {
                    for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
                        if (taskRunDescriptor.isTemporary()) {
                            continue;
                        }
                        appendRowCache(rowCacheOutputStream, taskRunDescriptor, newUniqueStrings);
                        taskRunDescriptor.markPendingSavedToTempRowCache();
                        newCachedRowsCount++;
                    }
                    transaction.commit();
                }
                long length = CacheFileUtils.getFileLength(tmpRowCacheFile);
                createPoolCache(lastScanTimeBeforeCompact, newCachedRowsCount, newCachedRowsCount, length, length, newUniqueStrings);
                FileUtils.move(tmpRowCacheFile, rowCacheFile, StandardCopyOption.REPLACE_EXISTING);
                // In-memory state changes only after a successful move, so a failure leaves counts
                // and strings consistent with the old file.
                uniqueStrings = newUniqueStrings;
                cachedRowsCount = newCachedRowsCount;
                compressedRowCount = newCachedRowsCount;
                rowCacheSizeAfterLastCompact = length;
                successful = true;
            } finally {
                // Every descriptor's temporary save flag is settled with the outcome, whether the
                // compaction succeeded or not.
                for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
                    taskRunDescriptor.resetPendingSavedToTempRowCache(successful);
                }
                if (!successful) {
                    FileUtils.deleteIfExists(tmpRowCacheFile);
                }
                // Reopened in finally so later appends go to whichever row cache file now exists.
                rowCacheOutputStream = CacheFileUtils.openCacheForAppend(cacheLock, rowCacheFile);
            }
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        } finally {
            cacheLock.unlock();
        }
    }

    /**
     * Reads the whole TaskRuns table and returns the stored expiry time of each requested run.
     * Temporary runs are never inserted and so never appear. For a run with several partition
     * rows, the last row read wins. A null expiry becomes Long.MAX_VALUE.
     */
    @Override
    public Map<TaskRunDescriptor, Long> getNonTemporaryExpiryTimes(TaskRunDescriptors taskRunDescriptors) throws DataStoreException {
        if (taskRunDescriptors.isEmpty()) {
            return Collections.emptyMap();
        }
        // On a retry the map is kept; rows read again just overwrite their entries.
        Map<TaskRunDescriptor, Long> res = new HashMap<TaskRunDescriptor, Long>(taskRunDescriptors.size());
        SCAN_STORE:
        while (true) {
            try (ExtendedConnection connection = dataSource.getConnection()) {
                try (ExtendedPreparedStatement statement = connection.prepareStatement("SELECT taskRunId, expiryTime FROM TaskRuns")) {
                    try (ExtendedResultSet resultSet = statement.executeQuery()) {
                        while (resultSet.next()) {
                            try {
                                String decoratedTaskRunId = resultSet.getString("taskRunId");
                                String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);
                                TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(taskRunId);
                                if (taskRunDescriptor == null) {
                                    continue;
                                }
                                long expiryTime = resultSet.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE);
                                res.put(taskRunDescriptor, expiryTime);
                            } catch (SQLRecoverableException e) {
                                throw e;
                            } catch (Exception e) {
                                resultSet.error(e);
                            }
                        }
                    }
                }
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled())
                    log.debug("Retry on SQLRecoverableException " + e.getMessage());
                continue SCAN_STORE;
            } catch (Exception e) {
                throw DataStoreException.convert(e);
            }
            break;
        }
        return res;
    }

    @Override
    public TaskRunProperties loadTaskRunProperties(TaskRunDescriptor taskRunDescriptor, Runs runs) throws DataStoreException {
        // Checks its argument by hand; the properties themselves come from the completions table.
        if (taskRunDescriptor == null) {
            throw new NullPointerException("argument taskRunDescriptor");
        }
        return taskRunCompletionsTable.loadTaskRunProperties(taskRunDescriptor, runs);
    }

    @Override
    public ArchiveMetaData loadArchiveMetaData(TaskRunDescriptor taskRunDescriptor, Runs runs) throws DataStoreException {
        Arguments.require.notNull(taskRunDescriptor).notNull(runs);
        return archiveMetaDataTable.loadArchiveMetaData(taskRunDescriptor, runs);
    }

    /**
     * Inserts one TaskRuns row per ensemble partition for every non-temporary descriptor, in a
     * single batch and commit. The partition count comes from FssEnsembleRun, not from the
     * descriptor. A recoverable failure re-runs the whole batch on a new connection.
     */
    @Override
    public void addAll(TaskRunDescriptor[] taskRunDescriptors) throws DataStoreException {
        if (rowCacheOutputStream == null) {
            throw new IllegalStateException("First call continueScan()");
        }
        if (!TaskRunDescriptor.containsNonTemporary(taskRunDescriptors)) {
            return;
        }
        INSERT:
        while (true) {
            try (ExtendedConnection connection = dataSource.getConnection()) {
                String sql = "INSERT INTO TaskRuns (taskId, taskDispatchMcId, taskDispatchFssId, taskDispatchTime, taskRunStatus, scheduledDispatchTime," +
                    " expiryTime, modificationTime, localAvailableTime, taskRunId)" +
                    " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                try (ExtendedPreparedStatement insertStatement = connection.prepareStatement(sql)) {
                    // One timestamp, rounded to whole seconds, is used for both time columns of
                    // every row in the batch, so continueScan's one-minute overlap is measured
                    // from when the insert started.
                    long localAvailableTime = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
                    for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
                        if (taskRunDescriptor.isTemporary()) {
                            continue;
                        }
                        // Ensemble partition runs
                        if (FssEnsembleRun.getPartitionCount() == 0) {
                            setParameters(insertStatement, taskRunDescriptor, -1, 1, localAvailableTime);
                            insertStatement.addBatch();
                            insertStatement.executeBatchWhenBufferFull();
                        } else {
                            for (int partitionCount = FssEnsembleRun.getPartitionCount(), j = 1; j <= partitionCount; j++) {
                                setParameters(insertStatement, taskRunDescriptor, j, partitionCount, localAvailableTime);
                                insertStatement.addBatch();
                                insertStatement.executeBatchWhenBufferFull();
                            }
                        }
                    }
                    insertStatement.executeBatch();
                    connection.commit();
                    // Taking longer than a minute exceeds the overlap window used by continueScan.
                    if (localAvailableTime < System.currentTimeMillis() - 60000L) {
                        log.error("Datastore.Error: Inserting task runs took longer than 1 minute");
                    }
                }
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled())
                    log.debug("Retry on SQLRecoverableException " + e.getMessage());
                continue INSERT;
            } catch (Exception e) {
                throw DataStoreException.convert(e);
            }
            break;
        }
        // Descriptors are flagged only after the commit, so the row cache is never asked to hold
        // runs whose insert failed.
        for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
            if (!taskRunDescriptor.isTemporary()) {
                taskRunDescriptor.markPendingForRowCache();
            }
        }
    }

    /**
     * Fills one insert row. The shell id is always stored as NULL, and the status is the completed
     * code or "I".
     */
    private static void setParameters(ExtendedPreparedStatement statement, TaskRunDescriptor taskRunDescriptor, int ensemblePartition, int ensemblePartitionCount, long localAvailableTime) throws SQLException {
        String decoratedTaskRunId = TaskRunIdDecorationUtils.decorate(taskRunDescriptor.getId(), ensemblePartition, ensemblePartitionCount);
        statement.setString("taskRunId", decoratedTaskRunId);
        statement.setString("taskId", taskRunDescriptor.getTaskDescriptor().getId());
        statement.setString("taskDispatchMcId", taskRunDescriptor.getMasterControllerId());
        statement.setNull("taskDispatchFssId", Types.VARCHAR);
        statement.setTimestamp("taskDispatchTime", taskRunDescriptor.getCreationTime());
        statement.setString("taskRunStatus", taskRunDescriptor.getStatus().isCompleted() ? TASK_RUN_STATUS_COMPLETED : "I");
        statement.setTimestamp("scheduledDispatchTime", taskRunDescriptor.getScheduledDispatchTime());
        statement.setTimestamp("expiryTime", taskRunDescriptor.getExpiryTime());
        statement.setTimestamp("modificationTime", localAvailableTime);
        statement.setTimestamp("localAvailableTime", localAvailableTime);
    }

    /**
     * Writes the pool cache header in exactly the order readPoolCache reads it: scan time, record
     * count, compressed record count, row cache size, compressed part size, then the string pool.
     * The transaction is committed before the stream closes.
     */
    private void createPoolCache(long lastScanTime, int cachedRowsCount, int compressedRowCount, long rowCacheSize, long rowCacheSizeAfterLastCompact, UniqueList<String> uniqueStrings) throws Exception {
        Transaction transaction = new Transaction();
        assert !FileUtils.isInUse(poolCacheFile);
        try (FastDataOutputStream dataOutputStream = CacheFileUtils.createCompressedOutputStream(cacheLock, poolCacheFile, transaction, "TaskRunTablePoolCache", "1.06", databaseCreationTime)) {
            dataOutputStream.writeLong(lastScanTime);
            dataOutputStream.writeInt(cachedRowsCount);
            dataOutputStream.writeInt(compressedRowCount);
            dataOutputStream.writeLong(rowCacheSize);
            dataOutputStream.writeLong(rowCacheSizeAfterLastCompact);
            CacheFileUtils.writeUniqueStrings(dataOutputStream, uniqueStrings);
            transaction.commit();
        }
    }

    /**
     * Restores the header fields and insists on no trailing bytes. It then truncates the row cache
     * to the recorded size, which discards records appended after the pool cache was last written,
     * since the stored counts do not include them.
     */
    private void readPoolCache() throws Exception {
        long rowCacheSize;
        try (FastDataInputStream dataInputStream = CacheFileUtils.createCompressedInputStream(cacheLock, poolCacheFile, "TaskRunTablePoolCache", "1.06", databaseCreationTime)) {
            lastScanTime = dataInputStream.readLong();
            cachedRowsCount = dataInputStream.readInt();
            compressedRowCount = dataInputStream.readInt();
            rowCacheSize = dataInputStream.readLong();
            rowCacheSizeAfterLastCompact = dataInputStream.readLong();
            uniqueStrings = CacheFileUtils.readUniqueStrings(dataInputStream);
            IOUtils.ensureEndReached(poolCacheFile, dataInputStream);
        }
        rowCacheTruncated = CacheFileUtils.truncateCacheFile(cacheLock, rowCacheFile, rowCacheSize);
    }

    /**
     * Reads compressedRowCount records from the compressed part, whose length is
     * rowCacheSizeAfterLastCompact, then the remaining records up to cachedRowsCount from the
     * uncompressed tail. Each part must end exactly where its records end.
     */
    private void scanRowCache(SystemActivityDescriptors systemActivityDescriptors, TaskDescriptors taskDescriptors, ScanCallBack callBack) throws Exception {
        callBack.ensureCapacity(cachedRowsCount);
        try (InputStream inputStream = CacheFileUtils.openPartiallyCompressedFile(cacheLock, rowCacheFile)) {
            try (FastDataInputStream dataInputStream = CacheFileUtils.createInputStreamForCompressedPart(rowCacheFile, inputStream, "TaskRunTableRowCache", "1.06", databaseCreationTime, rowCacheSizeAfterLastCompact)) {
                for (int i = 0; i < compressedRowCount; ++i) {
                    scanRowFromCache(dataInputStream, systemActivityDescriptors, taskDescriptors, callBack);
                }
                IOUtils.ensureEndReached(rowCacheFile, dataInputStream);
            }
            try (FastDataInputStream dataInputStream = CacheFileUtils.createInputStreamForUncompressedPart(inputStream)) {
                for (int i = compressedRowCount; i < cachedRowsCount; ++i) {
                    scanRowFromCache(dataInputStream, systemActivityDescriptors, taskDescriptors, callBack);
                }
                IOUtils.ensureEndReached(rowCacheFile, dataInputStream);
            }
        }
    }

    /**
     * Writes one record, whose layout must match scanRowFromCache field for field. Controller and
     * shell ids go through the string pool, and cold-state module ids are written as pool indices.
     */
    private static void appendRowCache(FastDataOutputStream rowCacheOutputStream, TaskRunDescriptor descriptor, UniqueList<String> uniqueStrings) throws Exception {
        assert !descriptor.isTemporary();
        rowCacheOutputStream.writeUTF(descriptor.getId());
        rowCacheOutputStream.writeInt(descriptor.getSystemActivityDescriptor().getEnsemblePartitionCount());
        rowCacheOutputStream.writeUTF(descriptor.getTaskDescriptor().getId());
        CacheFileUtils.writeString(rowCacheOutputStream, uniqueStrings, descriptor.getMasterControllerId());
        CacheFileUtils.writeString(rowCacheOutputStream, uniqueStrings, descriptor.getForecastingShellId());
        rowCacheOutputStream.writeLong(descriptor.getCreationTime());
        rowCacheOutputStream.writeLong(descriptor.getCompletionInfoModificationTime());
        rowCacheOutputStream.writeLong(descriptor.getDispatchTime());
        rowCacheOutputStream.writeLong(descriptor.getScheduledDispatchTime());
        rowCacheOutputStream.writeLong(descriptor.getCompletionTime());
        rowCacheOutputStream.writeLong(descriptor.getExpiryTime());
        rowCacheOutputStream.writeLong(descriptor.getTime0());
        rowCacheOutputStream.writeInt(descriptor.getUnexpectedColdStateCount());
        for (int i = 0, unexpectedColdStateCount = descriptor.getUnexpectedColdStateCount(); i < unexpectedColdStateCount; i++) {
            UnexpectedColdState unexpectedColdState = descriptor.getUnexpectedColdState(i);
            rowCacheOutputStream.writeInt(uniqueStrings.addIfAbsentIndexOf(unexpectedColdState.getModuleInstanceId()));
            RelativePeriod period = unexpectedColdState.getStateSearchRelativePeriod();
            rowCacheOutputStream.writeLong(period.getRelativeStartTime());
            rowCacheOutputStream.writeLong(period.getRelativeEndTime());
        }
        // One completion flag and one status per partition. A count of 0 writes a single entry for
        // partition -1; a count of 3 writes entries for partitions 1 to 3. Each status is stored
        // as the first character of its toString.
        int ensemblePartitionLoopCount = Math.max(descriptor.getSystemActivityDescriptor().getEnsemblePartitionCount(), 1);
        for (int i = 1; i <= ensemblePartitionLoopCount; i++) {
            int ensemblePartitionIndex = descriptor.getSystemActivityDescriptor().getEnsemblePartitionCount() == 0 ? -1 : i;
            rowCacheOutputStream.writeBoolean(descriptor.isCompletionInfoAvailable(ensemblePartitionIndex));
            rowCacheOutputStream.writeChar(descriptor.getStatus(ensemblePartitionIndex).toString().charAt(0));
        }
    }

    /**
     * Reads a complete record even when its activity or task is unknown, so the stream stays
     * aligned. A known run is created on first sight and updated by later duplicate records, so
     * the last record read supplies the shared fields.
     */
    private void scanRowFromCache(FastDataInputStream in, SystemActivityDescriptors systemActivityDescriptors, TaskDescriptors taskDescriptors, ScanCallBack callBack) throws Exception {
        // Most important:
        String taskRunId = in.readUTF();
        SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(taskRunId);
        int ensemblePartitionCount = in.readInt();
        // A mismatched partition count throws IOException, which makes openAndScanCacheFiles
        // discard the cache and rebuild it.
        if (systemActivityDescriptor != null && systemActivityDescriptor.getEnsemblePartitionCount() != ensemblePartitionCount) {
            throw new IOException("systemActivityDescriptor != null && systemActivityDescriptor.getPartitionCount() != ensemblePartitionCount");
        }

        // Less important:
        String taskId = in.readUTF();
        TaskDescriptor taskDescriptor = taskDescriptors.get(taskId);

        String mcId = CacheFileUtils.readString(in, uniqueStrings);
        String fsId = CacheFileUtils.readString(in, uniqueStrings);

        long creationTime = in.readLong();
        long modificationTime = in.readLong();
        long dispatchTime = in.readLong();
        long scheduledDispatchTime = in.readLong();
        long completionTime = in.readLong();
        long expiryTime = in.readLong();
        long time0 = in.readLong();

        TaskRunDescriptor res = null;
        if (taskDescriptor != null && systemActivityDescriptor != null) {
            res = callBack.get(systemActivityDescriptor);
            if (res == null) {
                res = callBack.found(systemActivityDescriptor, taskDescriptor, mcId, fsId, creationTime, dispatchTime, scheduledDispatchTime, expiryTime);
            } else {
                callBack.update(res, mcId, fsId, dispatchTime, scheduledDispatchTime, expiryTime);
            }
        }
        if (res != null) {
            callBack.setTimeZero(res, time0);
        }
        readUnexpectedColdState(in, res, callBack);
        for (int i = 1; i <= Math.max(ensemblePartitionCount, 1); i++) {
            int ensemblePartitionIndex = ensemblePartitionCount == 0 ? -1 : i;
            boolean completionInfoAvailable = in.readBoolean();
            TaskRunStatus status = TaskRunStatus.get(Character.toString(in.readChar()));
            if (status == null) {
                throw new IOException("Illegal status char");
            }
            if (res != null) {
                // Completed partitions with completion info take their times from the record.
                // Other statuses are applied only if no earlier record already supplied completion
                // info for that partition.
                if (completionInfoAvailable && status.isCompleted()) {
                    callBack.setTaskRunCompletionInfo(res, ensemblePartitionIndex, status, completionTime, modificationTime);
                } else if (!res.isCompletionInfoAvailable(ensemblePartitionIndex)) {
                    callBack.setNonCompletionInfoStatus(res, ensemblePartitionIndex, status);
                }
            }
        }
    }

    /**
     * Always consumes every cold-state entry, but adds them only when the descriptor had none
     * before, so repeated records for one run do not duplicate its cold states.
     */
    private void readUnexpectedColdState(FastDataInputStream in, TaskRunDescriptor taskRunDescriptor, ScanCallBack callBack) throws IOException {
        int oldUnexpectedColdStateCount = taskRunDescriptor == null ? 0 : taskRunDescriptor.getUnexpectedColdStateCount();
        int unexpectedColdStateCount = in.readInt();
        for (int i = 0; i < unexpectedColdStateCount; i++) {
            String moduleInstanceId = uniqueStrings.get(in.readInt());
            long startTime = in.readLong();
            long endTime = in.readLong();
            if (taskRunDescriptor == null || oldUnexpectedColdStateCount > 0) {
                continue;
            }
            callBack.addUnexpectedColdState(taskRunDescriptor, new UnexpectedColdState(moduleInstanceId, RelativePeriod.create(startTime, endTime)));
        }
    }

    /**
     * Called when the underlying storage changes; it resets the cache files so the next
     * continueScan rebuilds them from the table.
     */
    @Override
    public void afterStorageReplaced() throws DataStoreException {
        ThreadUtils.lockInterruptibly(cacheLock);
        try {
            clearCacheFiles();
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        } finally {
            cacheLock.unlock();
        }
    }

    /**
     * The caller must hold cacheLock. The pool cache is deleted and a new compressed row cache is
     * opened under a fresh transaction, which stays uncommitted until continueScan finishes the
     * build. compressedRowCount and rowCacheSizeAfterLastCompact are set only when that build
     * finishes.
     */
    private void clearCacheFiles() throws Exception {
        assert cacheLock.isHeldByCurrentThread();
        CacheFileUtils.closeCache(cacheLock, rowCacheFile, rowCacheOutputStream);
        rowCacheOutputStream = null;
        assert !FileUtils.isInUse(rowCacheFile);
        assert !FileUtils.isInUse(poolCacheFile);
        lastScanTime = DateUtils.YEAR1900;
        cachedRowsCount = 0;
        uniqueStrings.clear();
        FileUtils.deleteIfExists(poolCacheFile);
        rowCacheTransaction = new Transaction();
        rowCacheOutputStream = CacheFileUtils.createCompressedOutputStream(cacheLock, rowCacheFile, rowCacheTransaction, "TaskRunTableRowCache", "1.06", databaseCreationTime);
    }

    @Override
    public void close(TaskRunDescriptors taskRunDescriptors) throws DataStoreException {
        ThreadUtils.lockInterruptibly(cacheLock);
        try {
            // When the row cache was never opened, the method returns here, before the sub-tables
            // are closed.
            if (rowCacheOutputStream == null) {
                return;
            }
            writePendingToRowCache(taskRunDescriptors);
            CacheFileUtils.closeCache(cacheLock, rowCacheFile, rowCacheOutputStream);
            rowCacheOutputStream = null;
            // The pool cache is rewritten only when records were appended and no new build is left
            // uncommitted, so it always describes a committed row cache.
            if (cacheChanged && rowCacheTransaction == null) {
                createPoolCache(lastScanTime, cachedRowsCount, compressedRowCount, CacheFileUtils.getFileLength(rowCacheFile), rowCacheSizeAfterLastCompact, uniqueStrings);
            }
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        } finally {
            cacheLock.unlock();
        }
        taskRunCompletionsTable.close();
        archiveMetaDataTable.close();
    }

    /**
     * The caller must hold cacheLock. Appends a new record for each flagged descriptor and counts
     * it, leaving older records of the same run in place until the next compaction.
     */
    private void writePendingToRowCache(TaskRunDescriptors taskRunDescriptors) throws Exception {
        assert cacheLock.isHeldByCurrentThread();
        for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
            if (!taskRunDescriptor.isPendingForRowCache()) {
                continue;
            }
            assert !taskRunDescriptor.isTemporary();
            appendRowCache(rowCacheOutputStream, taskRunDescriptor, uniqueStrings);
            taskRunDescriptor.markSavedToRowCache();
            cachedRowsCount++;
            cacheChanged = true;
        }
    }
}
