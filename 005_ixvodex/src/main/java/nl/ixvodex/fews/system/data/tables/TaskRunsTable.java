/*
 * Keeps an in-memory set of task run descriptors in step with the TaskRuns database table and
 * persists them to two cache files. The row index file holds one appended record per saved
 * descriptor state; the dictionary file holds the last scan time, row counts, file sizes and the
 * pool of strings that records refer to by index. The first continueScan reads both files back and
 * reopens the row file for append. Each scan then queries rows changed since the last scan time
 * and feeds them through the ScanCallBack. Mutating methods write to TaskRuns and related tables
 * and mark descriptors pending; writePendingToRowIndexFile appends those, compactIndexFiles
 * rewrites the whole row file, and indexFileLock guards the stream and the file counters.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.File;
import java.io.IOException;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.sql.Types;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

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
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.LongArrayBuilder;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.io.FastDataOutputStream;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Serves as the descriptor storage by writing to the database and delegating completion and
 * archive rows to helper tables, and as the index file supporter by exposing the two cache files
 * and their lock.
 */
public class TaskRunsTable implements TaskRunDescriptorsStorage, IndexFileSupporter {
	private static final Logger log = LogManager.getLogger();

	private final ExtendedDataSource dataSource;
	/**
	 * Passed with a format name and version string each time a cache file is created or opened for
	 * reading, so the files are written and read against the same schema time.
	 */
	private final long schemaModificationTime;

	/**
	 * Shared by every update of TaskRuns rows keyed by taskRunId; other tables get their own
	 * Committer per call.
	 */
	private final Committer committer;
	private final TaskRunCompletionsTable taskRunCompletionsTable;
	private final ArchiveMetaDataTable archiveMetaDataTable;

	// index file stuff
	private final File indexFile;
	/**
	 * Records in the row index file store pool indexes rather than strings, so this file must be
	 * written with the same pool the records were appended with.
	 */
	private final File dictionaryFile;
	/**
	 * Replaced as a whole by readPoolIndexFile and compactIndexFiles while other threads may
	 * intern into it, hence volatile.
	 */
	private volatile UniqueList<String> uniqueStrings = Clasz.strings.newUniqueList(); // for this cache
	/**
	 * YEAR1900 means nothing has been scanned yet; continueScan treats that as the signal to
	 * rebuild the index files.
	 */
	private volatile long lastScanTime = DateUtils.YEAR1900;
	/**
	 * Table modification time of TaskRuns seen at the last query; when it is unchanged the next
	 * scan skips the query unless rescan is requested or a row could not be resolved.
	 */
	private long modificationTime = DateUtils.YEAR1900;
	/**
	 * Both flags are probed once at construction, so later expiry updates skip tables that lack
	 * the column.
	 */
	private final boolean systemActivityExpiryColumnExists;
	private final boolean moduleRunExpiryColumnExists;
	/**
	 * Set before the files are opened and reset to false when opening fails, so a later
	 * continueScan retries the opening.
	 */
	private final AtomicBoolean initialScanPerformed = new AtomicBoolean(false); // avoid operations which work on the index files before the initial refresh
	private final AutoLock indexFileLock = new AutoLock();
	/**
	 * Null while the row file is closed, such as during compaction or a dictionary rewrite; it is
	 * only used while indexFileLock is held.
	 */
	private FastDataOutputStream rowIndexOutputStream = null;
	/**
	 * Only non-null after clearIndexFiles started a fresh row file; continueScan commits it and
	 * sets it back to null.
	 */
	private Transaction rowIndexFileTransaction = null; // for compaction to temp
	/**
	 * Number of records in the row file: the compressed part written by the last compaction or
	 * rebuild plus everything appended since.
	 */
	private final AtomicInteger indexedRowsCount = new AtomicInteger(); // for current file up to and including main output stream appends
	/**
	 * The first compressedRowCount records are read from the compressed part and the rest from the
	 * appended part; for example 120 indexed and 100 compressed means 100 compressed records
	 * followed by 20 appended ones.
	 */
	private int compressedRowCount = 0; // for current file
	/**
	 * Byte length of the compressed part, used when reading to bound it and find where the
	 * appended records start.
	 */
	private long indexFileSizeAfterLastCompact = 0; // for current file
	/**
	 * Set by each append; close uses it to decide whether the dictionary must be rewritten.
	 */
	private boolean rowIndexFileChanged = false;
	/**
	 * Set when readPoolIndexFile cut the row file back to the size recorded in the dictionary;
	 * continueScan then rewrites the dictionary.
	 */
	private boolean rowIndexFileTruncated = false;
	/**
	 * Set when a scanned row's system activity or task could not be resolved, so the next scan
	 * queries again even if the table modification time did not change.
	 */
	private boolean lastScanForeignKeyMissing = false;

	/**
	 * Null when TaskRuns has a globalRowId column; every use checks for null first.
	 */
	private final ObsoleteCurrentModuleRunsTable obsoleteCurrentModuleRunsTable;

	/**
	 * True during a rebuild scan until the first row is scanned, so the building message is logged
	 * once and the finished message only when rows were scanned.
	 */
	private boolean logNewIndexFiles = false;

	/**
	 * Creates or takes over the two cache files in indexFileDir, builds the completion and archive
	 * helper tables and reads the schema time once; the index files themselves are opened later by
	 * the first continueScan.
	 */
	public TaskRunsTable(ExtendedDataSource dataSource, File indexFileDir, ExecutorService executorService) throws Exception {
		Arguments.require.notNull(dataSource);
		this.dataSource = dataSource;
		this.schemaModificationTime = FewsSqlUtils.getSchemaModificationTime(dataSource.getLocal());
		this.committer = new Committer("TaskRuns", "taskRunId");
		this.indexFile = CacheFileUtils.ensureWritableRenameObsolete(indexFileDir, "taskRun_index.cbin");
		this.dictionaryFile = CacheFileUtils.ensureWritableRenameObsolete(indexFileDir, "taskRun_dictionary.cbin");
		this.taskRunCompletionsTable = new TaskRunCompletionsTable(dataSource, executorService);
		this.archiveMetaDataTable = new ArchiveMetaDataTable(dataSource);
		this.systemActivityExpiryColumnExists = dataSource.getLocal().getTableMetaData("SystemActivities").containsColumn("expiryTime");
		this.moduleRunExpiryColumnExists = dataSource.getLocal().getTableMetaData("ModuleInstanceRuns").containsColumn("expiryTime");
		// The obsolete currents table is used only for schemas whose TaskRuns table has no
		// globalRowId column.
		this.obsoleteCurrentModuleRunsTable = dataSource.getLocal().getTableMetaData("TaskRuns").containsColumn("globalRowId")
			? null
			: new ObsoleteCurrentModuleRunsTable(dataSource);

	}

	/**
	 * Checks the primary key, the indexes and both foreign keys of TaskRuns, then lets the two
	 * helper tables check their own.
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
	 * Must run before addAll, which throws until the initial scan has completed. The first call
	 * opens the files under the lock; later calls only scan the database and, after a rebuild or
	 * truncation, flush pending records and rewrite the dictionary.
	 */
	public void continueScan(TaskRunDescriptors taskRunDescriptors, ScanCallBack taskRunSaver, long scanTime, boolean rescan)
		throws Exception {
		// getAndSet lets only one caller open the files; the finally clears the flag again when
		// opening threw so the next call retries.
		if (!initialScanPerformed.getAndSet(true)) {
			boolean success = false;
			try (AutoLock ignored = indexFileLock.lockInterruptibly()) {
				openAndScanIndexFiles(taskRunDescriptors.getSystemActivityDescriptors(), taskRunDescriptors.getTaskDescriptors(), taskRunSaver);
				assert rowIndexOutputStream!=null;
				success = true;
			} finally {
				if (!success)
					initialScanPerformed.set(false);
			}
		}
		// Evaluated after the files were opened because readPoolIndexFile restores lastScanTime
		// and clearIndexFiles resets it to YEAR1900; still YEAR1900 here means the index is being
		// built from the database.
		final boolean rebuildIndex = lastScanTime == DateUtils.YEAR1900;
		logNewIndexFiles = rebuildIndex;
		continueScanDatabase(taskRunDescriptors.getSystemActivityDescriptors(), taskRunDescriptors.getTaskDescriptors(), taskRunSaver, scanTime, rescan);

		// The lock keeps compaction from running while pending records are flushed, the stream is
		// closed, the dictionary is rewritten and the file is reopened for append.
		if (rebuildIndex || rowIndexFileTruncated) {
			rowIndexFileTruncated = false;
			try (AutoLock ignored = indexFileLock.lockInterruptibly()) { // make sure no concurrent compaction
				writePendingToRowIndexFile(taskRunDescriptors);
				// Commits the transaction under which clearIndexFiles created the fresh row file.
				if (rowIndexFileTransaction!=null)
					rowIndexFileTransaction.commit();

				// save the modified strings and stream positions after appends, so we can do soft restart
				CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
				rowIndexOutputStream = null;
				rowIndexFileTransaction = null;
				if (rebuildIndex) {
					// logNewIndexFiles is false here only when scanRow ran and logged the building
					// message, so the two messages come in pairs.
					if (!logNewIndexFiles)
						log.info("Build new task run index files finished");
					logNewIndexFiles = false;
					// note: we will set compressedRowCount = uncompressedRowCount since we have use that for viewing before and also compacting did not run in the mean
					indexFileSizeAfterLastCompact = CacheFileUtils.getFileLength(this.indexFile);
					compressedRowCount = indexedRowsCount.get();
				}
				// Written after the flush so the dictionary's row count and file length cover
				// every record just appended.
				createPoolIndexFile(lastScanTime, indexedRowsCount.get(), compressedRowCount, CacheFileUtils.getFileLength(this.indexFile), indexFileSizeAfterLastCompact, uniqueStrings);

				// Reopened so that later writePendingToRowIndexFile calls append after the records
				// just saved.
				rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);
			}
		}
	}

	/**
	 * The lastScanTime parameter is the new scan time and shadows the field, which still holds the
	 * previous scan time until the query has finished.
	 */
	private void continueScanDatabase(final SystemActivityDescriptors systemActivityDescriptors,
		final TaskDescriptors taskDescriptors,
		final ScanCallBack taskRunSaver,
		final long lastScanTime,
		final boolean rescan)
		throws Exception {

		long newModificationTime = dataSource.getLocal().getTableModificationTime("TaskRuns");
		// The query is skipped when the table modification time is unchanged, unless a rescan was
		// requested or the previous scan left rows it could not resolve.
		if (lastScanForeignKeyMissing || this.modificationTime != newModificationTime || rescan) {
			lastScanForeignKeyMissing = false;
			// Scan time minus tolerance is handed to scanRow for looking up related descriptors.
			final long scanTime = lastScanTime - dataSource.getLocal().getToleranceMillis();
			// Rows changed since the previous scan minus tolerance are queried again, for example
			// a previous scan at 10:00:00 with a tolerance of 2000 ms selects rows with a time at
			// or after 09:59:58; a rescan starts at YEAR1900 and so reads every row.
			final long fromTime = rescan ? DateUtils.YEAR1900 : this.lastScanTime - dataSource.getToleranceMillis();
			dataSource.getLocal().executeQuery(FewsSqlUtils.decorateSqlWithTimeSpan("SELECT taskRunId, taskId, taskDispatchMcId, taskDispatchFssId, taskDispatchTime, taskRunStatus, " +
					"scheduledDispatchTime, expiryTime[, timeZero][, taskRunCompletionTime], [localModificationTime][localAvailableTime] " +
					"FROM TaskRuns WHERE [localModificationTime][localAvailableTime]>=?", fromTime),
				statement -> statement.setTimestamp(1, fromTime),
				(ExtendedResultSet rs) -> rs.forEach(
					rs::error,
					() -> scanRow(rs, taskDescriptors, systemActivityDescriptors, taskRunSaver, scanTime)));
			// The fields advance only after the query returned, so a query that throws leaves the
			// next call to repeat the same time window.
			this.lastScanTime = lastScanTime;
			this.modificationTime = newModificationTime;
		}
		// Completion info is scanned on every call, also when the TaskRuns query was skipped.
		taskRunCompletionsTable.continueScanCompletionInfo(lastScanTime, systemActivityDescriptors, taskRunSaver, rescan);

		if (obsoleteCurrentModuleRunsTable != null)
			obsoleteCurrentModuleRunsTable.scanCurrents(taskRunSaver, systemActivityDescriptors, lastScanTime, rescan);
	}

	/**
	 * Any failure while reading the files clears all descriptors read so far and resets the files,
	 * which leaves lastScanTime at YEAR1900 so the following database scan rebuilds everything.
	 */
	private void openAndScanIndexFiles(SystemActivityDescriptors systemActivityDescriptors, TaskDescriptors taskDescriptors, ScanCallBack taskRunSaver) throws Exception {
		try {
			readPoolIndexFile();
			scanRowIndexFile(systemActivityDescriptors, taskDescriptors, taskRunSaver);
			rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);
		} catch (Exception e) {
			taskRunSaver.clearAll(); // restart from scratch filling the memory table from the database
			CacheFileUtils.handleException(e, dataSource, dictionaryFile);
			clearIndexFiles();
		}
	}

	/**
	 * Turns one TaskRuns row into a descriptor, or updates the existing one, and marks it pending
	 * whenever the saver reports a change. It returns early, setting lastScanForeignKeyMissing,
	 * when the system activity or task cannot be resolved.
	 */
	private void scanRow(ExtendedResultSet rs, TaskDescriptors taskDescriptors, SystemActivityDescriptors systemActivityDescriptors, ScanCallBack taskRunSaver, long scanTime) throws Exception {
		if (logNewIndexFiles)
			log.info("Building new task run index files");
		logNewIndexFiles = false;

		String decoratedTaskRunId = rs.getString("taskRunId");
		// Interning shares one instance per id and puts the id into the pool that row records
		// refer to.
		String fewsWebServicesId = uniqueStrings.intern(rs.getString("taskDispatchFssId"));
		String masterControllerId = uniqueStrings.intern(rs.getString("taskDispatchMcId"));
		long dispatchTime = rs.getTimeStampAsMillis("taskDispatchTime");
		// A stored dispatch time of 0 means not dispatched: setParameters writes max(dispatchTime,
		// 0), so an unset MIN_VALUE is stored as 0 and comes back here as MIN_VALUE.
		if (dispatchTime == 0)
			dispatchTime = Long.MIN_VALUE;
		long scheduledDispatchTime = rs.getTimeStampAsMillis("scheduledDispatchTime");
		long time0 = rs.getTimeStampAsMillis("timeZero", Long.MIN_VALUE);
		long taskRunCompletionTime = rs.getTimeStampAsMillis("taskRunCompletionTime", Long.MIN_VALUE);
		long expiryTime = rs.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE); // if null then use the max to ensure it gets not cleaned up
		String statusId = rs.getString("taskRunStatus");

		String baseTaskRunId = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);
		// The decorated id carries the base id plus partition information, from which the
		// partition count is derived for the lookup.
		SystemActivityDescriptor systemActivityDescriptor = TableUtils.readSystemActivityDescriptor(rs, systemActivityDescriptors, baseTaskRunId, TaskRunIdDecorationUtils.getPartitionCount(decoratedTaskRunId, baseTaskRunId), scanTime);
		// The row is retried on the next scan because the flag forces the query even when the
		// table has not changed.
		if (systemActivityDescriptor == null) {
			lastScanForeignKeyMissing = true;
			return;
		}
		final boolean remoteAccess = dataSource.getUrl().startsWith("jdbc:vjdbc:rmi:");
		// For a data source that is neither embedded nor reached through the RMI JDBC URL, a
		// missing or "none" controller id is replaced by the system activity's one.
		if (!dataSource.isEmbedded() && !remoteAccess && (masterControllerId == null || masterControllerId.equals("none"))) {
			log.error("taskDispatchMcId is missing%s", decoratedTaskRunId);
			masterControllerId = systemActivityDescriptor.getMcId();
		}

		TaskDescriptor taskDescriptor = TableUtils.readTaskDescriptor(rs, taskDescriptors, scanTime);
		if (taskDescriptor == null) {
			lastScanForeignKeyMissing = true;
			return;
		}
		// Fallback chain for a missing scheduled time: the dispatch time, and when that is
		// MIN_VALUE too, the row's modification or available timestamp.
		if (scheduledDispatchTime == Long.MIN_VALUE || scheduledDispatchTime == 0) {
			log.warn("scheduledDispatchTime is required for task run %s %s", decoratedTaskRunId, taskDescriptor);
			scheduledDispatchTime = dispatchTime;
			if (scheduledDispatchTime == Long.MIN_VALUE)
				scheduledDispatchTime = rs.getTimeStampAsMillis(rs.findColumn("localModificationTime", "localAvailableTime"));
		}

		// todo rewrite
		short partition = TaskRunIdDecorationUtils.getPartition(decoratedTaskRunId, baseTaskRunId);
		// A descriptor is created only the first time its system activity is seen; a new one is
		// pending because it has no record in the row file yet.
		TaskRunDescriptor taskRunDescriptor = taskRunSaver.get(systemActivityDescriptor);
		if (taskRunDescriptor == null) { // update both indexes
			taskRunDescriptor = taskRunSaver.found(systemActivityDescriptor, taskDescriptor, masterControllerId, scheduledDispatchTime, time0, expiryTime);
			taskRunDescriptor.markPendingForRowIndexFile();
		}
		// update returns true when something changed, and only then is another record appended.
		if (taskRunSaver.update(taskRunDescriptor, partition, fewsWebServicesId, dispatchTime, expiryTime))
			taskRunDescriptor.markPendingForRowIndexFile();
		TaskRunStatus taskRunStatus = TaskRunStatus.get(statusId);

		// first check the the index
		if (taskRunDescriptor.isPropertiesSummaryAvailable(partition) && taskRunStatus != TaskRunStatus.TERMINATED) // then we already looked at the completions table
			return;

		// check the db if needed
		// first check the status
		if (taskRunStatus == null) taskRunStatus = TaskRunStatus.INVALID;
		TaskRunStatus currentStatus = taskRunDescriptor.getStatus(partition);
		// A completed or terminated status in memory is never downgraded by an older in-progress
		// status from the database.
		if (currentStatus.isCompletedOrTerminated() && !taskRunStatus.isCompletedOrTerminated())
			return; // then do not overwrite it

		if (currentStatus.isApproved()) // the non-approved attributes are set again
			return;
		// Approval itself is not taken from this row: APPROVED_PARTLY_SUCCESSFUL becomes
		// COMPLETED_PARTLY_SUCCESSFUL and any other approved status becomes
		// COMPLETED_FULLY_SUCCESSFUL.
		if (taskRunStatus.isApproved()) // map an approved status to the corresponding completed status
			taskRunStatus = taskRunStatus == TaskRunStatus.APPROVED_PARTLY_SUCCESSFUL ? TaskRunStatus.COMPLETED_PARTLY_SUCCESSFUL : TaskRunStatus.COMPLETED_FULLY_SUCCESSFUL;

		// fix unavailable attributes
		if (taskRunStatus.isCompleted() && scheduledDispatchTime == Long.MIN_VALUE)
			scheduledDispatchTime = rs.getTimeStampAsMillis("localModificationTime");
		// A completed row without completion time gets the later of scheduled and dispatch time,
		// for example scheduled 10:00 and dispatched 10:05 gives 10:05; with no dispatch time the
		// scheduled time wins.
		if (taskRunStatus.isCompleted() && taskRunCompletionTime == Long.MIN_VALUE)
			taskRunCompletionTime = Math.max(scheduledDispatchTime, dispatchTime);

		// The approved time is passed as MIN_VALUE because this row does not carry it.
		if (taskRunSaver.updateStatus(taskRunDescriptor, partition, taskRunStatus, taskRunCompletionTime, Long.MIN_VALUE))
			taskRunDescriptor.markPendingForRowIndexFile();
	}

	/**
	 * Requires the status of the current partition to be completed or terminated. Properties and
	 * archive metadata are stored first, also for temporary runs; only non-temporary runs then
	 * update their TaskRuns row, the task's last completed run, warm state expiry and the expiry
	 * of related rows.
	 */
	@Override
	public void complete(TaskRunDescriptor taskRunDescriptor, TaskRunProperties taskRunProperties, ArchiveMetaData archiveMetaData, long oldExportedStateExpiryTime) throws Exception {
		Arguments.require.notNull(taskRunDescriptor)
			.notNull(taskRunProperties)
			.notNull(archiveMetaData)
			.isTrue(TaskRunStatus::isCompletedOrTerminated, taskRunDescriptor.getStatus(TaskRunTime.getPartitionIndex()));

		// Archive metadata is stored only together with properties that are not none.
		if (!taskRunProperties.isNone()) {
			taskRunCompletionsTable.addAll(taskRunProperties);
			if (!archiveMetaData.isNone())
				archiveMetaDataTable.add(archiveMetaData);
		}
		// Temporary runs have no TaskRuns row, since addAll skips them, so there is nothing
		// further to update.
		if (taskRunDescriptor.isTemporary())
			return;

		// Only the row of the partition this process runs as is updated.
		final String decoratedTaskRunId = TaskRunIdDecorationUtils.decorate(taskRunDescriptor.getId(), FssPartitionedRun.getPartition(), FssPartitionedRun.getPartitionCount());
		dataSource.execute(
			"UPDATE TaskRuns SET taskRunStatus = ?, expiryTime = ?[, taskRunCompletionTime=?] WHERE taskRunId = ?",
			ps -> {
				ps.setString("taskRunId", decoratedTaskRunId);
				ps.setString("taskRunStatus", taskRunDescriptor.getStatus(FssPartitionedRun.getPartition()).getId());
				ps.setTimestamp("expiryTime", taskRunDescriptor.getExpiryTime());
				ps.setTimestamp("taskRunCompletionTime", taskRunDescriptor.getCompletionTime());
				committer.tryCommitUpdateAndDownload(ps, decoratedTaskRunId);
				taskRunDescriptor.markPendingForRowIndexFile();
			}
		);
		// remember last completed?
		if (taskRunDescriptor.getStatus().isFullyOrPartlySuccessful() && dataSource.getTableMetaData("Tasks").containsColumn("lastCompletedTaskRunId"))
			dataSource.execute(
				"UPDATE Tasks SET lastCompletedTaskRunId=?, lastCompletedDurationMillis = ? WHERE taskId = ?",
				ps -> {
					ps.setString("taskId", taskRunDescriptor.getTaskDescriptor().getId());
					ps.setString("lastCompletedTaskRunId", decoratedTaskRunId);
					ps.setLong("lastCompletedDurationMillis", taskRunDescriptor.getCompletionDurationMillis());
					committer.tryCommitUpdateAndDownload(ps, taskRunDescriptor.getTaskDescriptor().getId());
					taskRunDescriptor.markPendingForRowIndexFile();
				}
			);

		// Runs only when an old exported-state expiry was passed and differs from the new expiry;
		// warm state rows are matched on the run time's original expiry time, bound as the second
		// expiryTime parameter.
		if (oldExportedStateExpiryTime != Long.MIN_VALUE && taskRunDescriptor.getExpiryTime() != oldExportedStateExpiryTime) {
			dataSource.execute(
				"UPDATE WarmStates SET expiryTime = ? WHERE taskRunId = ? AND expiryTime = ?",
				ps -> {
					ps.setString("taskRunId", decoratedTaskRunId);
					ps.setTimestamp("expiryTime", taskRunDescriptor.getExpiryTime());
					ps.setTimestamp("expiryTime_2", taskRunDescriptor.getRunTime().getOriginalExpiryTime());
					new Committer("WarmStates", "taskRunId").tryCommitUpdateAndDownload(ps, decoratedTaskRunId);
				}
			);
		}
		// Runs even when no exported state was involved, so related rows follow the run's expiry.
		extendExpiryTimesRelatedRows(taskRunDescriptor, decoratedTaskRunId, taskRunDescriptor.getExpiryTime());
	}

	/**
	 * SystemActivities and ModuleInstanceRuns rows are set to the given expiry whenever the column
	 * exists, so they can move either way. Tasks and what-if scenarios are only extended: a task
	 * expiring on day 10 is moved to day 12 when expiryTime is day 12, but left alone when
	 * expiryTime is day 8.
	 */
	private void extendExpiryTimesRelatedRows(TaskRunDescriptor taskRunDescriptor, final String decoratedTaskRunId, final long expiryTime) throws Exception {
		if (systemActivityExpiryColumnExists)
			dataSource.execute(
				"UPDATE SystemActivities SET expiryTime = ? WHERE taskRunId = ?",
				ps -> {
					ps.setString("taskRunId", decoratedTaskRunId);
					ps.setTimestamp("expiryTime", expiryTime);
					new Committer("SystemActivities", "taskRunId").tryCommitUpdateAndDownload(ps, decoratedTaskRunId);
				}
			);
		if (moduleRunExpiryColumnExists)
			dataSource.execute(
				"UPDATE ModuleInstanceRuns SET expiryTime = ? WHERE taskRunId = ?",
				ps -> {
					ps.setString("taskRunId", decoratedTaskRunId);
					ps.setTimestamp("expiryTime", expiryTime);
					new Committer("ModuleInstanceRuns", "taskRunId").tryCommitUpdateAndDownload(ps, decoratedTaskRunId);
				});
		if (taskRunDescriptor.getTaskDescriptor().getExpiryTime() < expiryTime)
			dataSource.execute(
				"UPDATE Tasks SET expiryTime = ? WHERE taskId = ?",
				ps -> {
					ps.setString("taskId", taskRunDescriptor.getTaskDescriptor().getId());
					ps.setTimestamp("expiryTime", expiryTime);
					new Committer("Tasks", "taskId").tryCommitUpdateAndDownload(ps, taskRunDescriptor.getTaskDescriptor().getId());
				}
			);
		final WhatIfScenarioDescriptor whatIfScenarioDescriptor = taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();
		if (!whatIfScenarioDescriptor.isNone() && whatIfScenarioDescriptor.getExpiryTime() < expiryTime)
			dataSource.execute(
				"UPDATE WhatIfScenarios SET expiryTime = ? WHERE whatIfId =?",
				ps -> {
					// Rows are keyed by the decorated scenario id, not the plain one.
					String whatIfId = WhatIfScenariosTable.getDecoratedId(whatIfScenarioDescriptor);
					ps.setString("whatIfId", whatIfId);
					ps.setTimestamp("expiryTime", expiryTime);
					new Committer("WhatIfScenarios", "whatIfId").tryCommitUpdateAndDownload(ps, whatIfId);
				});
	}

	/**
	 * Returns the latest expiry among child rows of every partition, querying only the tables the
	 * descriptor reports as locally available; MIN_VALUE when none applies or none has rows. An
	 * AtomicLong is used because the lambda cannot assign a captured local.
	 */
	@Override
	public long getMaxChildrenExpiryTime(TaskRunDescriptor taskRunDescriptor) throws Exception {
		final AtomicLong childrenExpiryTime = new AtomicLong(Long.MIN_VALUE);
		taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(decoratedTaskRunId -> {
			final boolean isNormalRun = taskRunDescriptor.getSystemActivityDescriptor().isTimeSeriesLocallyAvailable();
			final boolean isHotRun = taskRunDescriptor.isWarmStateLocallyAvailable();
			final boolean isReportRun = taskRunDescriptor.isReportLocallyAvailable();
			final boolean isModuleRunTableRun = taskRunDescriptor.isModuleRunTableLocallyAvailable();

			// check in relations
			if (isNormalRun) {
				// For time series only rows with a nonzero type or synch level 5 count.
				Long runMaxExpiryTime = dataSource.parseSingleRow(
					"SELECT MAX(expiryTime) FROM TimeSeries WHERE creatorTaskRunId=? AND (timeSeriesType<>0 OR synchLevel=5)",
					ps -> ps.setString("creatorTaskRunId", decoratedTaskRunId),
					rs -> rs.getTimeStampAsMillis(1),
					Long.MIN_VALUE);
				childrenExpiryTime.accumulateAndGet(runMaxExpiryTime, Math::max);
			}
			if (isHotRun) {
				Long runMaxExpiryTime = dataSource.parseSingleRow(
					"SELECT MAX(expiryTime) FROM WarmStates WHERE taskRunId=?",
					ps -> ps.setString("taskRunId", decoratedTaskRunId),
					rs -> rs.getTimeStampAsMillis(1),
					Long.MIN_VALUE);
				childrenExpiryTime.accumulateAndGet(runMaxExpiryTime, Math::max);
			}
			if (isReportRun) {
				Long runMaxExpiryTime = dataSource.parseSingleRow(
					"SELECT MAX(expiryTime) FROM Reports WHERE taskRunId=?",
					ps -> ps.setString("taskRunId", decoratedTaskRunId),
					rs -> rs.getTimeStampAsMillis(1),
					Long.MIN_VALUE);
				childrenExpiryTime.accumulateAndGet(runMaxExpiryTime, Math::max);
			}
			if (isModuleRunTableRun) {
				Long runMaxExpiryTime = dataSource.parseSingleRow(
					"SELECT MAX(expiryTime) FROM ModuleRunTables WHERE taskRunId=?",
					ps -> ps.setString("taskRunId", decoratedTaskRunId),
					rs -> rs.getTimeStampAsMillis(1),
					Long.MIN_VALUE);
				childrenExpiryTime.accumulateAndGet(runMaxExpiryTime, Math::max);
			}
		});

		return childrenExpiryTime.get();
	}

	@Override
	public long[] getGlobalRowIds(TaskRunDescriptor taskRunDescriptor) throws Exception {
		final LongArrayBuilder builder = Clasz.longs.newArrayBuilder();
		taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(decoratedTaskRunId -> {
			final Long rowId = dataSource.parseSingleRow("SELECT globalRowId FROM TaskRuns WHERE taskRunId = ?",
				ps -> ps.setString("taskRunId", decoratedTaskRunId),
				rs -> rs.getLong(1),
				-1L);
			if (rowId != -1)
				builder.add(rowId);
		});
		return builder.build();
	}

	@Override
	public long[] getCompletionGlobalRowIds(TaskRunDescriptor taskRunDescriptor) throws Exception {
		return taskRunCompletionsTable.getGlobalRowIds(taskRunDescriptor);
	}

	@Override
	public long[] getArchiveMetaDataGlobalRowIds(TaskRunDescriptor taskRunDescriptor) throws Exception {
		return archiveMetaDataTable.getGlobalRowIds(taskRunDescriptor);
	}

	// todo move out
	public long getMinDispatchTime(TaskRunDescriptor taskRunDescriptor, IntRange partitions) throws Exception {
		// Missing rows yield MAX_VALUE and so never win the minimum; for partitions 1..3 with
		// 10:02, none and 10:01 the result is 10:01. When no row is found the result is MIN_VALUE.
		long dispatchTime = Long.MAX_VALUE;
		// Both bounds of the partition range are inclusive.
		for (int partition = partitions.getMinInt(); partition <= partitions.getMaxInt(); partition++) {
			final String decoratedTaskRunId = TaskRunIdDecorationUtils.decorate(taskRunDescriptor.getId(), partition, taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount());
			dispatchTime = Math.min(
				dispatchTime,
				dataSource.parseSingleRow(
					"SELECT taskDispatchTime FROM TaskRuns WHERE taskRunId=?",
					ps -> ps.setString("taskRunId", decoratedTaskRunId),
					rs -> rs.getTimeStampAsMillis("taskDispatchTime"),
					Long.MAX_VALUE)
			);
		}
		if (dispatchTime == Long.MAX_VALUE)
			dispatchTime = Long.MIN_VALUE;

		return dispatchTime;
	}

	public long getMaxCompletionTime(TaskRunDescriptor taskRunDescriptor, IntRange partitions) throws Exception {
		// Missing rows yield MIN_VALUE, which is also the result when no partition has a row.
		long completionTime = Long.MIN_VALUE;
		for (int partition = partitions.getMinInt(); partition <= partitions.getMaxInt(); partition++) {
			final String decoratedTaskRunId = TaskRunIdDecorationUtils.decorate(taskRunDescriptor.getId(), partition, taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount());
			completionTime = Math.max(
				completionTime,
				dataSource.parseSingleRow(
					"SELECT taskRunCompletionTime FROM TaskRuns WHERE taskRunId=?",
					ps -> ps.setString("taskRunId", decoratedTaskRunId),
					rs -> rs.getTimeStampAsMillis("taskRunCompletionTime"),
					Long.MIN_VALUE)
			);
		}
		return completionTime;
	}

	@Override
	public void approve(TaskRunDescriptor taskRunDescriptor, int partition) throws Exception {
		if (taskRunDescriptor.isTemporary())
			return;
		if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.SSD)
			return;
		if (taskRunDescriptor.isTemporary())
			return;
		taskRunCompletionsTable.approve(taskRunDescriptor, partition);
		taskRunDescriptor.markPendingForRowIndexFile();
	}

	@Override
	public void updateStatus(TaskRunDescriptor taskRunDescriptor, int partition, TaskRunStatus status) throws Exception {
		Arguments.require.notNull(taskRunDescriptor).notNull(status);
		if (taskRunDescriptor.isTemporary())
			return;
		final String taskRunId = TaskRunIdDecorationUtils.decorate(taskRunDescriptor.getId(), partition, taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount());
		dataSource.execute(
			"UPDATE TaskRuns SET taskRunStatus = ? WHERE taskRunId = ?",
			ps -> {
				ps.setString("taskRunId", taskRunId);
				ps.setString("taskRunStatus", status.getId());
				if (committer.tryCommitUpdateAndDownload(ps, taskRunId))
					taskRunDescriptor.markPendingForRowIndexFile();
				else
					log.debug("Failed to update %s with %s", taskRunId, status);
			}
		);
		if (status.isAmalgamated())
			taskRunCompletionsTable.tryMarkAmalgamated(taskRunDescriptor);
	}

	@Override
	public void requestTerminate(TaskRunDescriptor taskRunDescriptor) throws Exception {
		if (taskRunDescriptor.isTemporary())
			return;
		taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(decoratedTaskRunId ->
			dataSource.execute(
				"UPDATE TaskRuns SET terminateRequested = 1 WHERE taskRunId = ?",
				ps -> {
					ps.setString("taskRunId", decoratedTaskRunId);
					committer.tryCommitUpdateAndDownload(ps, decoratedTaskRunId);
					taskRunDescriptor.markPendingForRowIndexFile();
				}
			)
		);
	}

	@Override
	public void updateDispatchTime(TaskRunDescriptor taskRunDescriptor, final long dispatchTime) throws Exception {
		if (taskRunDescriptor.isTemporary())
			return;
		final String decoratedTaskRunId = TaskRunIdDecorationUtils.decorate(taskRunDescriptor.getId(), FssPartitionedRun.getPartition(), FssPartitionedRun.getPartitionCount());
		dataSource.execute(
			"UPDATE TaskRuns SET taskDispatchTime = ? WHERE taskRunId = ?",
			ps -> {
				ps.setTimestamp("taskDispatchTime", dispatchTime);
				ps.setString("taskRunId", decoratedTaskRunId);
				committer.tryCommitUpdateAndDownload(ps, decoratedTaskRunId);
			}
		);
		taskRunDescriptor.markPendingForRowIndexFile();
	}

	public void deleteTemporaryRun(TaskRunDescriptor taskRunDescriptor) {
		// Only temporary runs are accepted; they have only completion and archive rows, so
		// TaskRuns is not touched.
		Arguments.require.notNullAnd(TaskRunDescriptor::isTemporary, taskRunDescriptor);
		taskRunCompletionsTable.deleteTemporaryRun(taskRunDescriptor);
		archiveMetaDataTable.deleteTemporaryRun(taskRunDescriptor);
	}

	/**
	 * Under the lock, closes the append stream and writes every saved descriptor into a temp file
	 * with a fresh string pool, so strings no longer used are dropped. The dictionary is then
	 * written with equal counts and sizes, meaning the whole file is compressed, and the temp file
	 * replaces the index file. The finally resets the per-descriptor temp flags, deletes the temp
	 * file on failure and reopens the append stream in both cases.
	 */
	public void compactIndexFiles(TaskRunDescriptors taskRunDescriptors) throws Exception {
		try (AutoLock ignored = indexFileLock.lockInterruptibly()) {
			// Captured at the start so the dictionary records the scan time the descriptors were
			// read at.
			final long scanTime = lastScanTime;
			CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
			rowIndexOutputStream = null;

			boolean success = false;
			final File tempIndexFile = new File(indexFile + ".tmp");
			try {
				int uncompressedCount = 0;
				final UniqueList<String> uncompressedUniqueStrings = Clasz.strings.newUniqueList();
				try (
					Transaction transaction = new Transaction();
					FastDataOutputStream outputStream =  CacheFileUtils.createCompressedOutputStream(indexFileLock, tempIndexFile, transaction, "TaskRunTableRowCache", "8.1", schemaModificationTime)
				) {
					// TODO buffers, until you hit a temporary, or resize of parameters
					for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
						// Temporary and deleted descriptors are left out, which is what shrinks
						// the file.
						if (taskRunDescriptor.isTemporary() || taskRunDescriptor.isDeleted())
							continue;
						appendRowIndexFile(outputStream, taskRunDescriptor, uncompressedUniqueStrings);
						// The flag is reset in the finally with success, so a failed compaction
						// leaves the descriptors' state for the existing file.
						taskRunDescriptor.markPendingSavedToTempRowIndexFile();
						uncompressedCount++;
					}
					transaction.commit();
				}
				// rewrite the dictionary file
				final long rowIndexFileSize = CacheFileUtils.getFileLength(tempIndexFile);
				createPoolIndexFile(scanTime, uncompressedCount, uncompressedCount, rowIndexFileSize, rowIndexFileSize, uncompressedUniqueStrings);
				FileUtils.move(tempIndexFile, indexFile, StandardCopyOption.REPLACE_EXISTING);

				// The in-memory pool and counters are swapped only after the new file is in place.
				uniqueStrings = uncompressedUniqueStrings;
				indexedRowsCount.set(uncompressedCount);
				this.compressedRowCount = uncompressedCount;
				this.indexFileSizeAfterLastCompact = rowIndexFileSize;
				success = true;
			} finally {
				// if temporaries available in current id prefixes, those TaskRunCacheDescriptors may remain degraded until their restart
				for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors)
					taskRunDescriptor.resetPendingSavedToTempRowIndexFile(success);
				if (!success)
					FileUtils.deleteIfExists(tempIndexFile);
				rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);
				// note: if a new unique string was intern()-ed in the meantime, then there is no harm
			}
		}
	}

	/**
	 * Compares every TaskRuns row with the descriptors, passing each found descriptor to the
	 * consumer. Returns false when rows are missing from the index or when the database says
	 * completed or terminated but the index does not; otherwise returns the completions validation
	 * result, or true when not all system activities are validated.
	 */
	public boolean forEach(TaskRunDescriptors taskRunDescriptors, Consumer<TaskRunDescriptor, Exception> forEachTaskRunDescriptor, boolean validateIndex, boolean validateAllSystemActivities, boolean lastResult) throws Exception {
		boolean result = !validateAllSystemActivities ||  taskRunCompletionsTable.validateIndexFiles(taskRunDescriptors, validateIndex, lastResult);

		if (validateIndex) log.info("Validate task runs index started");
		return dataSource.getLocal().parse(
			"SELECT taskRunId, taskRunStatus, [localModificationTime][localAvailableTime] FROM TaskRuns",
			rs -> {
				// Rows recent enough to be picked up by the next continueScan are not held against
				// the index; when lastResult is true visibleSince is MAX_VALUE instead of the last
				// scan time minus tolerance.
				long visibleSince =  lastResult ? Long.MAX_VALUE : (lastScanTime - dataSource.getLocal().getToleranceMillis());
				int missing = 0;
				int incorrect = 0;
				int total = 0;
				String firstMissingTaskRunId = null;
				String firstIncorrectTaskRunId = null;
				TaskRunStatus firstIndexTaskRunStatus = null;
				TaskRunStatus firstDatabaseTaskRunStatus = null;
				while (rs.next()) {
					try {
						String decoratedTaskRunId = rs.getString("taskRunId");
						TaskRunStatus databaseTaskRunStatus = TaskRunStatus.get(rs.getString("taskRunStatus"));
						String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);
						short partition = TaskRunIdDecorationUtils.getPartition(decoratedTaskRunId, taskRunId);
						TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(taskRunId);

						FewsSqlUtils.markLocalModificationTimeUsed(rs);
						// A row whose descriptor is absent but that the next scan will pick up is
						// skipped and not counted in the total.
						if (taskRunDescriptor == null && FewsSqlUtils.isVisibleOnNextContinueScan(rs, visibleSince))
							continue; // too recent changed, so assume it exists in index
						total++;
						if (taskRunDescriptor == null) {
							missing++;
							if (firstMissingTaskRunId == null)
								firstMissingTaskRunId = taskRunId;
						} else {
							TaskRunStatus status = taskRunDescriptor.getStatus(partition);
							if (databaseTaskRunStatus != null
								&& databaseTaskRunStatus.isCompletedOrTerminated()
								&& !status.isCompletedOrTerminated()
								&& !FewsSqlUtils.isVisibleOnNextContinueScan(rs, visibleSince)) {
								if (incorrect == 0) {
									firstIncorrectTaskRunId = taskRunId;
									firstIndexTaskRunStatus = status;
									firstDatabaseTaskRunStatus = databaseTaskRunStatus;
								}
								incorrect++;
							}
							forEachTaskRunDescriptor.accept(taskRunDescriptor);
						}
					} catch(Exception e) {
						rs.error(e);
					}
				}
				// Missing rows are reported in preference to incorrect statuses; only the first
				// offender of each kind is named.
				if (missing!=0) {
					log.error("DataStore.Error: %d of %d database task run rows are missing in the index  (first missing %s)", missing, total, firstMissingTaskRunId);
					return false;
				} else if (incorrect!=0) {
					log.warn("DataStore.Warn: %d of %d database task run rows have incorrect status in the index  (first incorrect status %s instead of %s for %s)", incorrect, total, firstIndexTaskRunStatus, firstDatabaseTaskRunStatus, firstIncorrectTaskRunId);
					return false;
				}
				else {
					if (validateIndex) log.info("All %d task run rows are available in the index", total);
					return result;
				}
			});
	}

	public TaskRunProperties loadTaskRunProperties(TaskRunDescriptor taskRunDescriptor, Runs runs) throws Exception {
		Arguments.require.notNull(taskRunDescriptor);
		return taskRunCompletionsTable.loadTaskRunProperties(taskRunDescriptor, runs);
	}

	public ArchiveMetaData loadArchiveMetaData(TaskRunDescriptor taskRunDescriptor, Runs runs) throws Exception {
		Arguments.require.notNull(taskRunDescriptor).notNull(runs);
		return  archiveMetaDataTable.loadArchiveMetaData(taskRunDescriptor, runs);
	}

	/**
	 * Inserts one TaskRuns row per partition for each non-temporary descriptor in a single batch,
	 * then marks those descriptors pending once the batch has been committed.
	 */
	public void addAll(final TaskRunDescriptor[] taskRunDescriptors) throws Exception {
		if (!initialScanPerformed.get())
			throw new IllegalStateException("Not allowed before the initial refresh (indexing) is finished");

		if (!TaskRunDescriptor.containsNonTemporary(taskRunDescriptors))
			return;

		dataSource.execute(
			"INSERT INTO TaskRuns (taskId, taskDispatchMcId, taskDispatchFssId, taskDispatchTime, taskRunStatus, " +
				"scheduledDispatchTime[, timeZero], expiryTime, taskRunId, terminateRequested)",
			ps -> {
				for (final TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
					if (taskRunDescriptor.isTemporary())
						continue;
					// With a partition count of 0 a single row decorated with partition -1 and
					// count 1 is inserted; with count 3, rows for partitions 1, 2 and 3.
					if (FssPartitionedRun.getPartitionCount() == 0) {
						setParameters(ps, taskRunDescriptor, -1, 1);
						FewsSqlUtils.addInsertBatch(ps);
					} else
						for (int partition = 1; partition <= FssPartitionedRun.getPartitionCount(); ++partition) {
							setParameters(ps, taskRunDescriptor, partition, FssPartitionedRun.getPartitionCount());
							FewsSqlUtils.addInsertBatch(ps);
						}
				}
				ps.executeBatch();
				FewsSqlUtils.commit(ps);
				for (final TaskRunDescriptor taskRunDescriptor : taskRunDescriptors)
					if (!taskRunDescriptor.isTemporary())
						taskRunDescriptor.markPendingForRowIndexFile();
			});
	}

	/**
	 * The scheduled dispatch time is the current virtual time floored to whole seconds, not the
	 * descriptor's value, and the dispatch time is clamped to 0 so an unset MIN_VALUE is stored as
	 * 0.
	 */
	private static void setParameters(ExtendedPreparedStatement ps, TaskRunDescriptor taskRunDescriptor, int partition, int partitionCount) throws SQLException {
		ps.setString("taskRunId", TaskRunIdDecorationUtils.decorate(taskRunDescriptor.getId(), partition, partitionCount));
		ps.setString("taskId", taskRunDescriptor.getTaskDescriptor().getId());
		ps.setString("taskDispatchMcId", taskRunDescriptor.getMasterControllerId());
		ps.setNull("taskDispatchFssId", Types.VARCHAR);
		ps.setString("taskRunStatus", taskRunDescriptor.getStatus().isCompleted() ? "C" : "I"); // I is set without distinguishing between Invalid or Incomplete
		ps.setTimestamp("scheduledDispatchTime", DateUtils.floorTimeToWholeSeconds(VirtualTime.currentTimeMillis()));
		ps.setTimestamp("timeZero", taskRunDescriptor.getTime0());
		ps.setTimestamp("expiryTime", taskRunDescriptor.getExpiryTime());
		ps.setTimestamp("taskDispatchTime", Math.max(taskRunDescriptor.getDispatchTime(), 0));
		ps.setInt("terminateRequested", 0);
	}

	/**
	 * Field order must match readPoolIndexFile: scan time, indexed count, compressed count, row
	 * file size, compacted size, then the string pool.
	 */
	private void createPoolIndexFile(long scanTime, int uncompressedCount, int compressedCount, long rowIndexFileSize, long rowIndexFileSizeAfterLastCompact, UniqueList<String> uniqueStrings) throws Exception {
		assert FileUtils.ensureWritable(dictionaryFile);
		try (
			Transaction transaction = new Transaction();
			FastDataOutputStream outputStream = CacheFileUtils.createCompressedOutputStream(indexFileLock, dictionaryFile, transaction, "TaskRunTablePoolCache", "8.1", schemaModificationTime)
		) {
			// When modificationTime is 1 the value 1 is written instead of the scan time, and
			// readPoolIndexFile sets modificationTime back to 1 on reading it.
			outputStream.writeLong(modificationTime == 1 ? 1 : scanTime);
			outputStream.writeInt(uncompressedCount);
			outputStream.writeInt(compressedCount);
			outputStream.writeLong(rowIndexFileSize);
			outputStream.writeLong(rowIndexFileSizeAfterLastCompact);
			CacheFileUtils.writeUniqueStrings(outputStream, uniqueStrings);
			transaction.commit();
		}
	}

	/**
	 * Restores lastScanTime from the dictionary so the first database scan continues from there
	 * instead of rebuilding. ensureEndReached rejects trailing bytes, and any failure sends
	 * openAndScanIndexFiles down the rebuild path.
	 */
	private void readPoolIndexFile() throws Exception {
		long rowIndexFileSize;
		try (FastDataInputStream inputStream = CacheFileUtils.createCompressedInputStream(indexFileLock, dictionaryFile, "TaskRunTablePoolCache", "8.1", schemaModificationTime)) {
			lastScanTime = inputStream.readLong();
			indexedRowsCount.set(inputStream.readInt());
			compressedRowCount = inputStream.readInt();
			rowIndexFileSize = inputStream.readLong();
			indexFileSizeAfterLastCompact = inputStream.readLong();
			uniqueStrings = CacheFileUtils.readUniqueStrings(inputStream);
			IOUtils.ensureEndReached(dictionaryFile, inputStream);
		}
		if (lastScanTime == 1) {
			modificationTime = 1;
		}
		// The row file is cut back to the size recorded here, dropping bytes appended after the
		// dictionary was last written; the returned flag makes continueScan rewrite the
		// dictionary.
		rowIndexFileTruncated = CacheFileUtils.truncateCacheFile(indexFileLock, indexFile, rowIndexFileSize);
	}

	/**
	 * Reads compressedRowCount records from the compressed part, bounded by the compacted size,
	 * and the remaining records up to indexedRowsCount from the appended part. ensureEndReached
	 * after each part makes a mismatch between counts and bytes throw, which triggers a rebuild.
	 */
	private void scanRowIndexFile(SystemActivityDescriptors systemActivityDescriptors, TaskDescriptors taskDescriptors, ScanCallBack saver) throws Exception {
		saver.ensureCapacity(indexedRowsCount.get());
		try (UnsyncBufferedInputStream fileInputStream = CacheFileUtils.openPartiallyCompressedFile(indexFileLock, indexFile)) {
			try (FastDataInputStream inputStream = CacheFileUtils.createInputStreamForCompressedPart(indexFile, fileInputStream, "TaskRunTableRowCache", "8.1", schemaModificationTime, indexFileSizeAfterLastCompact)) {
				for (int i = 0; i < compressedRowCount; i++)
					scanRowFromIndexFile(inputStream, systemActivityDescriptors, taskDescriptors, saver);
				IOUtils.ensureEndReached(indexFile, inputStream);
			}
			try (FastDataInputStream inputStream = CacheFileUtils.createInputStreamForUncompressedPart(fileInputStream)) {
				for (int i = compressedRowCount; i < indexedRowsCount.get(); i++)
					scanRowFromIndexFile(inputStream, systemActivityDescriptors, taskDescriptors, saver);
				IOUtils.ensureEndReached(indexFile, inputStream);
			}
		}
	}

	/**
	 * Field order must match scanRowFromIndexFile. Activity prefix, master controller id,
	 * cold-state module and shell ids go through the string pool, while the task id is written in
	 * full.
	 */
	private static void appendRowIndexFile(FastDataOutputStream outputStream, TaskRunDescriptor taskRunDescriptor, UniqueList<String> uniqueStrings) throws Exception {
		assert !taskRunDescriptor.isTemporary(); // temporaries are not saved to disk
		SystemActivityDescriptor systemActivityDescriptor = taskRunDescriptor.getSystemActivityDescriptor();

		CacheFileUtils.writeCompressedInt(outputStream, uniqueStrings.internIndexOf(systemActivityDescriptor.getIdPrefix()));
		outputStream.writeInt(systemActivityDescriptor.getMainIntId());
		CacheFileUtils.writeCompressedInt(outputStream, systemActivityDescriptor.getSubIntId());
		CacheFileUtils.writeCompressedInt(outputStream, systemActivityDescriptor.getPartitionCount());
		outputStream.writeUTF(taskRunDescriptor.getTaskDescriptor().getId());
		CacheFileUtils.writeString(outputStream, uniqueStrings, taskRunDescriptor.getMasterControllerId());

		// One block per partition, at least one: partition count 0 gives a single block for
		// partition -1, and count 3 gives blocks for partitions 1, 2 and 3.
		int count = Math.max(systemActivityDescriptor.getPartitionCount(), 1);
		final TaskRunStatus[] statuses = new TaskRunStatus[count];
		final boolean[] propertiesSummaryAvailables = new boolean[count];
		final String[] forecastingShellIds = new String[count];
		long approvedTime;
		long dispatchTime;
		long scheduledDispatchTime;
		long completionTime;
		long expiryTime;
		long time0;
		long earliestExportedStateTime;
		long latestExportedStateTime;
		boolean backupWarmStateUsed;
		UnexpectedColdState unexpectedColdState;
		// read the attributes consistently while holding the descriptor lock
		synchronized (taskRunDescriptor) {
			approvedTime = taskRunDescriptor.getApprovedTime();
			dispatchTime = taskRunDescriptor.getDispatchTime();
			scheduledDispatchTime = taskRunDescriptor.getScheduledDispatchTime();
			completionTime = taskRunDescriptor.getCompletionTime();
			expiryTime = taskRunDescriptor.getExpiryTime();
			time0 = taskRunDescriptor.getTime0();
			earliestExportedStateTime = taskRunDescriptor.getEarliestExportedStateTime();
			latestExportedStateTime = taskRunDescriptor.getLatestExportedStateTime();
			backupWarmStateUsed = taskRunDescriptor.isBackupWarmStateUsed();
			unexpectedColdState = taskRunDescriptor.getUnexpectedColdState();
			for (int i = 0; i < count; i++) {
				int partition = systemActivityDescriptor.getPartitionCount() == 0 ? -1 : i + 1;
				TaskRunStatus taskRunStatus = taskRunDescriptor.getStatus(partition);
				// A completed status needs a completion time and an approved one an approved time,
				// matching the checks made when reading back.
				assert !taskRunStatus.isCompleted() || completionTime != Long.MIN_VALUE;
				assert !taskRunStatus.isApproved() || approvedTime != Long.MIN_VALUE;
				statuses[i] = taskRunStatus;
				propertiesSummaryAvailables[i] = taskRunDescriptor.isPropertiesSummaryAvailable(partition);
				forecastingShellIds[i] = taskRunDescriptor.getForecastingShellId(partition);
			}
		}

		// The time fields are copied under the descriptor lock above and written afterwards, so
		// the stream writes happen outside that lock.
		outputStream.writeLong(approvedTime); // compression does not help much here
		outputStream.writeLong(dispatchTime);
		outputStream.writeLong(scheduledDispatchTime);
		outputStream.writeLong(completionTime);
		outputStream.writeLong(expiryTime);
		outputStream.writeLong(time0);
		outputStream.writeLong(earliestExportedStateTime);
		outputStream.writeLong(latestExportedStateTime);
		outputStream.writeBoolean(backupWarmStateUsed);
		// The cold state is written as a count of 0 or 1 followed by module index and relative
		// start and end; the reader loops over that count.
		if (unexpectedColdState.isNone())
			outputStream.writeInt(0);
		else {
			outputStream.writeInt(1);
			outputStream.writeInt(uniqueStrings.internIndexOf(unexpectedColdState.getModuleInstanceId()));
			RelativePeriod stateSearchRelativePeriod = unexpectedColdState.getStateSearchRelativePeriod();
			outputStream.writeLong(stateSearchRelativePeriod.getRelativeStartTime());
			outputStream.writeLong(stateSearchRelativePeriod.getRelativeEndTime());
		}
		for (int i = 0; i < count; i++) {
			outputStream.writeBoolean(propertiesSummaryAvailables[i]);
			// Only the first character of the status name is stored; reading maps it back through
			// TaskRunStatus.get and rejects an unknown character.
			outputStream.writeChar(statuses[i].toString().charAt(0));
			CacheFileUtils.writeString(outputStream, uniqueStrings, forecastingShellIds[i]);
		}
	}

	/**
	 * Reads one record in write order. Every field is read even when the activity or task can no
	 * longer be resolved, so the stream stays aligned for the next record; such records are read
	 * and dropped.
	 */
	private void scanRowFromIndexFile(FastDataInputStream inputStream, SystemActivityDescriptors systemActivityDescriptors, TaskDescriptors taskDescriptors, ScanCallBack taskRunSaver) throws Exception {
		SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(uniqueStrings.get(CacheFileUtils.readCompressedInt(inputStream)), inputStream.readInt(), CacheFileUtils.readCompressedInt(inputStream));
		int partitionCount = CacheFileUtils.readCompressedInt(inputStream);
		// no chance to update Id.getPartitionCount() for existing activity or else we need access to the database (instead we raised an exception)
		if (systemActivityDescriptor != null && systemActivityDescriptor.getPartitionCount() != partitionCount)
			throw new IOException("systemActivityDescriptor != null && systemActivityDescriptor.getPartitionCount() != partitionCount");

		TaskDescriptor taskDescriptor = taskDescriptors.get(inputStream.readUTF());

		String masterControllerId = CacheFileUtils.readString(inputStream, uniqueStrings);
		long approvedTime = inputStream.readLong();
		long dispatchTime = inputStream.readLong();
		long scheduledDispatchTime = inputStream.readLong();
		long completionTime = inputStream.readLong();
		long expiryTime = inputStream.readLong();
		long time0 = inputStream.readLong();
		long earliestExportedStateTime = inputStream.readLong();
		long latestExportedStateTime = inputStream.readLong();
		boolean backupWarmStateUsed = inputStream.readBoolean();

		// Fallback chain for a missing scheduled time: dispatch time, then time zero, then the
		// wall clock.
		if (scheduledDispatchTime == Long.MIN_VALUE || scheduledDispatchTime == 0) {
			log.warn("scheduledDispatchTime is required for task run %s for task %s", systemActivityDescriptor, taskDescriptor);
			scheduledDispatchTime = dispatchTime;
			if (scheduledDispatchTime == Long.MIN_VALUE || scheduledDispatchTime == 0)
				scheduledDispatchTime = time0;
			if (scheduledDispatchTime == Long.MIN_VALUE || scheduledDispatchTime == 0)
				scheduledDispatchTime = System.currentTimeMillis();
		}
		TaskRunDescriptor taskRunDescriptor = null;
		// A descriptor is looked up or created only when both the task and the system activity are
		// known.
		if (taskDescriptor != null && systemActivityDescriptor != null) {
			taskRunDescriptor = taskRunSaver.get(systemActivityDescriptor);
			if (taskRunDescriptor == null)
				taskRunDescriptor = taskRunSaver.found(systemActivityDescriptor, taskDescriptor, masterControllerId, scheduledDispatchTime, time0, expiryTime);
		}

		UnexpectedColdState unexpectedColdState = readUnexpectedColdState(inputStream, taskRunDescriptor);

		for (int i = 1; i <= Math.max(partitionCount, 1); i++) {
			int partition = (partitionCount == 0) ? -1 : i;
			boolean isPropertiesSummaryAvailable = inputStream.readBoolean(); // here the properties are partial too
			char statusChar = inputStream.readChar(); // status
			TaskRunStatus taskRunStatus = TaskRunStatus.get(Character.toString(statusChar));
			if (taskRunStatus == null)
				throw new IOException("Illegal status char");
			String forecastingShellId = CacheFileUtils.readString(inputStream, uniqueStrings);

			// Partition fields are still consumed before skipping an unresolved record.
			if (taskRunDescriptor == null)
				continue;
			// A completed status without completion time, or an approved one without approved
			// time, is downgraded to INVALID.
			if (completionTime == Long.MIN_VALUE && taskRunStatus.isCompleted()) {
				log.error("Invalid task run row index for %s", systemActivityDescriptor);
				taskRunStatus = TaskRunStatus.INVALID;
			}
			if (approvedTime == Long.MIN_VALUE && taskRunStatus.isApproved()) {
				log.error("Invalid task run row index for %s", systemActivityDescriptor);
				taskRunStatus = TaskRunStatus.INVALID;
			}
			taskRunSaver.update(taskRunDescriptor, partition, forecastingShellId, dispatchTime, expiryTime);
			if (isPropertiesSummaryAvailable) // now earlierExported and lastExported better reflect the situation
				taskRunSaver.setPropertiesSummary(taskRunDescriptor,  partition, time0, unexpectedColdState,  earliestExportedStateTime, latestExportedStateTime, backupWarmStateUsed);
			// The status is applied last, after dispatch data and the properties summary of the
			// partition are set.
			taskRunSaver.updateStatus(taskRunDescriptor, partition, taskRunStatus, completionTime, approvedTime);
		}
	}

	/**
	 * Reads every stored entry so the stream stays aligned, but returns the first entry only when
	 * the descriptor exists and has no cold state yet; in all other cases it returns NONE.
	 */
	private UnexpectedColdState readUnexpectedColdState(FastDataInputStream inputStream, TaskRunDescriptor taskRunDescriptor) throws IOException {
		UnexpectedColdState taskRunDescriptorUnexpectedColdState = taskRunDescriptor == null ? UnexpectedColdState.NONE : taskRunDescriptor.getUnexpectedColdState();
		int coldColdStateInfoCount = inputStream.readInt();
		for (int c=0; c < coldColdStateInfoCount; c++) {
			final String moduleId = uniqueStrings.get(inputStream.readInt());
			long relativeStartTime = inputStream.readLong();
			long relativeEndTime = inputStream.readLong();
			if (taskRunDescriptor != null && taskRunDescriptorUnexpectedColdState.isNone()) // only read the first relative period
				return new UnexpectedColdState(moduleId, RelativePeriod.create(relativeStartTime, relativeEndTime));
		}
		return UnexpectedColdState.NONE;
	}

	@Override
	public void updateExpiryTime(TaskRunDescriptor taskRunDescriptor, long expiryTime) throws Exception {
		taskRunCompletionsTable.updateExpiryTime(taskRunDescriptor, expiryTime);
		archiveMetaDataTable.updateExpiryTime(taskRunDescriptor, expiryTime);
		taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(decoratedTaskRunId -> {
			dataSource.execute(
				"UPDATE TaskRuns SET expiryTime = ? WHERE taskRunId = ?",
				ps -> {
					ps.setTimestamp("expiryTime", expiryTime);
					ps.setString("taskRunId", decoratedTaskRunId);
					committer.tryCommitUpdateAndDownload(ps, decoratedTaskRunId);
				}
			);
			extendExpiryTimesRelatedRows(taskRunDescriptor, decoratedTaskRunId, expiryTime);
		});
	}

	@Override
	public void updateApprovedTime(TaskRunDescriptor taskRunDescriptor, final long approvedTime) throws Exception {
		if (taskRunDescriptor.isTemporary())
			return;
		taskRunCompletionsTable.updateApprovedTime(taskRunDescriptor, approvedTime);
		taskRunDescriptor.markPendingForRowIndexFile();
	}

	@Override
	public void updateTime0(TaskRunDescriptor taskRunDescriptor, final long timeZero) throws Exception {
		if (taskRunDescriptor.isTemporary())
			return;
		if (!dataSource.getTableMetaData("TaskRuns").containsColumn("timeZero"))
			return;
		taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(decoratedTaskRunId -> {
			dataSource.execute("UPDATE TaskRuns SET timeZero = ? WHERE taskRunId = ?", ps -> {
				ps.setTimestamp("timeZero", timeZero);
				ps.setString("taskRunId", decoratedTaskRunId);
				committer.tryCommitUpdateAndDownload(ps, decoratedTaskRunId);
			});
		});
		taskRunDescriptor.markPendingForRowIndexFile();
	}

	@Override
	public void updateExpiryTimeRunning(TaskRunDescriptor taskRunDescriptor) throws Exception {
		if (taskRunDescriptor.isTemporary())
			return;
		final String decoratedTaskRunId = TaskRunIdDecorationUtils.decorate(taskRunDescriptor.getId(), FssPartitionedRun.getPartition(), FssPartitionedRun.getPartitionCount());
		dataSource.execute(
			"UPDATE TaskRuns SET expiryTime = ? WHERE taskRunId = ?",
			ps -> {
				ps.setTimestamp("expiryTime", taskRunDescriptor.getExpiryTime());
				ps.setString("taskRunId", decoratedTaskRunId);
				committer.tryCommitUpdateAndDownload(ps, decoratedTaskRunId);
			}
		);
		extendExpiryTimesRelatedRows(taskRunDescriptor, decoratedTaskRunId, taskRunDescriptor.getExpiryTime());
	}

	/**
	 * Must run under the lock. Resets the scan time of this table and of the completions table so
	 * continueScan rebuilds, deletes the dictionary and starts a fresh row file under a new
	 * transaction that continueScan commits; compressedRowCount and the compacted size are set by
	 * continueScan after that rebuild.
	 */
	private void clearIndexFiles() throws Exception {
		assert indexFileLock.isHeldByCurrentThread();
		CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
		rowIndexOutputStream = null;

		assert FileUtils.ensureWritable(indexFile);
		assert FileUtils.ensureWritable(dictionaryFile);
		lastScanTime = DateUtils.YEAR1900;
		taskRunCompletionsTable.resetLastScanTime();
		indexedRowsCount.set(0);
		uniqueStrings.clear();     // this will make the pool cache on disk totally useless

		FileUtils.deleteIfExists(dictionaryFile);
		rowIndexFileTransaction = new Transaction();
		rowIndexOutputStream = CacheFileUtils.createCompressedOutputStream(indexFileLock, indexFile, rowIndexFileTransaction, "TaskRunTableRowCache", "8.1", schemaModificationTime);
	}

	/**
	 * Returns without action when no append stream is open; otherwise flushes pending records,
	 * closes the stream and closes the helper tables.
	 */
	public void close(TaskRunDescriptors taskRunDescriptors) throws Exception {
		try (AutoLock ignored = indexFileLock.lockInterruptibly()) {
			if (rowIndexOutputStream == null)
				return;
			writePendingToRowIndexFile(taskRunDescriptors);
			CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
			rowIndexOutputStream = null;
			// With no fresh-file transaction open, continueScan has not yet written the dictionary
			// for the latest appends, so it is written here.
			if (rowIndexFileChanged && rowIndexFileTransaction == null) // meaning that the strings are maybe not yet saved
				createPoolIndexFile(lastScanTime, indexedRowsCount.get(), compressedRowCount, CacheFileUtils.getFileLength(indexFile), indexFileSizeAfterLastCompact, uniqueStrings);
		}
		taskRunCompletionsTable.close();
		archiveMetaDataTable.close();
	}

	/**
	 * Appends one record per pending descriptor and counts it; must run under the lock with the
	 * append stream open.
	 */
	private void writePendingToRowIndexFile(TaskRunDescriptors taskRunDescriptors) throws Exception {
		assert indexFileLock.isHeldByCurrentThread();
		for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
			if (!taskRunDescriptor.isPendingForRowIndexFile())
				continue;
			assert !taskRunDescriptor.isTemporary();
			taskRunDescriptor.markSavedToRowIndexFile();  // beware of countdown semaphore count 0 issue
			appendRowIndexFile(rowIndexOutputStream, taskRunDescriptor, uniqueStrings); // note that if a new unique string is intern()-ed we don't bother about that (as pool file is anyway not updated)
			indexedRowsCount.getAndIncrement();
			rowIndexFileChanged = true;
		}
	}

	/**
	 * Does nothing when the schema has no obsolete currents table.
	 */
	public void updateObsoleteCurrentsTable(ModuleRunDescriptor[] moduleRunDescriptors) throws Exception {
		if (obsoleteCurrentModuleRunsTable != null)
			obsoleteCurrentModuleRunsTable.setCurrents(moduleRunDescriptors);
	}

	/**
	 * Does nothing when the schema has no obsolete currents table.
	 */
	public void deleteFromObsoleteCurrentsTable(ModuleRunDescriptor[] moduleRunDescriptors) throws Exception {
		if (obsoleteCurrentModuleRunsTable != null)
			obsoleteCurrentModuleRunsTable.delete(moduleRunDescriptors);
	}

	public File getDictionaryFile() {
		return dictionaryFile;
	}

	public File getIndexFile() {
		return indexFile;
	}

	/**
	 * Callers reading the files must hold this lock so they do not overlap with appends or
	 * compaction.
	 */
	public AutoLock getIndexFileLock() {
		return indexFileLock;
	}

	/**
	 * Byte length of the compressed part of the row file, set by compaction or a rebuild and
	 * restored from the dictionary.
	 */
	public long getIndexFileSizeAfterLastCompact() {
		return indexFileSizeAfterLastCompact;
	}
}
