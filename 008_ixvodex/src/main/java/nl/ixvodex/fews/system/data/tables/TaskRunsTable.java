/*
 * Keeps the in-memory task run descriptors in step with the TaskRuns database table and stores
 * them in two local cache files. The row index file holds appended descriptor records. The
 * dictionary file holds the scan time, row counts, file sizes and a shared string table. The first
 * continueScan call loads both files, rebuilding them from scratch if reading fails; every call
 * then feeds rows changed since the last scan through ScanCallBack, and addAll throws until that
 * first call has run. Methods that change the database commit through Committer and mark
 * descriptors pending; writePendingToRowIndexFile later appends them under indexFileLock, and
 * compactIndexFiles rewrites the row file. Completion properties and archive metadata go to two
 * companion tables.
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
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.LongArrayList;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.io.FastDataOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Through IndexFileSupporter the getters at the end expose the index file, the dictionary file,
 * their lock and the size after compaction.
 */
public class TaskRunsTable implements TaskRunDescriptorsStorage, IndexFileSupporter {
	private static final Logger log = LogManager.getLogger();
	private final ExtendedDataSource dataSource;
	/**
	 * Read once and passed to every cache stream this class creates or opens, so both files are
	 * tied to the schema state at construction.
	 */
	private final long schemaModificationTime;
	/**
	 * Commits updates to TaskRuns rows, keyed by taskRunId.
	 */
	private final Committer committer;

	private final TaskRunCompletionsTable taskRunCompletionsTable;
	private final ArchiveMetaDataTable archiveMetaDataTable;
	private final File indexFile;
	private final File dictionaryFile;
	/**
	 * String dictionary shared by all index records. Records store indices into it, so it must be
	 * saved to the dictionary file alongside the rows. It is replaced only together with a fully
	 * rewritten row file, as in compactIndexFiles.
	 */
	private volatile UniqueList<String> uniqueStrings = new UniqueList<>();
	/**
	 * YEAR1900 means there are no valid index files yet; continueScan then builds new ones and the
	 * database query starts from the beginning.
	 */
	private volatile long lastScanTime = DateUtils.YEAR1900;
	/**
	 * TaskRuns table modification time seen at the last database query; while it is unchanged,
	 * continueScanDatabase skips the query.
	 */
	private long modificationTime = DateUtils.YEAR1900;
	/**
	 * Probed once at construction; when a column is absent, the matching expiry update in
	 * extendExpiryTimesRelatedRows is skipped for the object's lifetime.
	 */
	private final boolean systemActivityExpiryColumnExists,moduleRunExpiryColumnExists;
	/**
	 * Claimed with getAndSet so the first continueScan loads the cache files; reset when loading
	 * throws, so a later call tries again.
	 */
	private final AtomicBoolean initialScanPerformed = new AtomicBoolean(false);

	private final AutoLock indexFileLock = new AutoLock();
	/**
	 * Append stream for the row index file; null before the initial load and while continueScan,
	 * compactIndexFiles or close are switching files.
	 */
	private FastDataOutputStream rowIndexOutputStream = null;
	/**
	 * Non-null only after clearIndexFiles started a fresh row file; continueScan commits it once
	 * the rebuilt file is complete.
	 */
	private Transaction rowIndexFileTransaction = null;
	/**
	 * Records in the row index file: the compressed head plus the appended tail.
	 */
	private volatile int indexedRowsCount = 0;
	/**
	 * Records in the compressed head; records from here up to indexedRowsCount are read from the
	 * uncompressed tail.
	 */
	private int compressedRowCount = 0;
	/**
	 * Byte length of the compressed head, used to find where the appended tail begins.
	 */
	private long indexFileSizeAfterLastCompact = 0;
	/**
	 * Set once any record is appended; close then rewrites the dictionary so its counts and size
	 * match the row file.
	 */
	private boolean rowIndexFileChanged = false;
	/**
	 * Holds the result of truncating the row file to the size the dictionary recorded; when set,
	 * continueScan rewrites the dictionary after its next scan.
	 */
	private boolean rowIndexFileTruncated = false;
	/**
	 * Set when a database row pointed to an unknown task or system activity; it forces the next
	 * query even if the table modification time has not changed.
	 */
	private boolean lastScanForeignKeyMissing = false;
	/**
	 * Created only when TaskRuns has no globalRowId column; while it is null, every method that
	 * uses it does nothing.
	 */
	private final ObsoleteCurrentModuleRunsTable obsoleteCurrentModuleRunsTable;

	/**
	 * Reads schema metadata and column presence once; the companion tables share the same data
	 * source.
	 */
	public TaskRunsTable(ExtendedDataSource dataSource, File cacheDir, ExecutorService executorService) throws Exception {
		Arguments.require.notNull(dataSource);
		this.dataSource = dataSource;
		schemaModificationTime = FewsSqlUtils.getSchemaModificationTime(dataSource.getLocal());
		committer = new Committer("TaskRuns", "taskRunId");
		indexFile = CacheFileUtils.ensureWritableRenameObsolete(cacheDir, "taskRun_index.cbin");
		dictionaryFile = CacheFileUtils.ensureWritableRenameObsolete(cacheDir, "taskRun_dictionary.cbin");
		taskRunCompletionsTable = new TaskRunCompletionsTable(dataSource, executorService);
		archiveMetaDataTable = new ArchiveMetaDataTable(dataSource);
		systemActivityExpiryColumnExists = dataSource.getLocal().getTableMetaData("SystemActivities").containsColumn("expiryTime");
		moduleRunExpiryColumnExists = dataSource.getLocal().getTableMetaData("ModuleInstanceRuns").containsColumn("expiryTime");
		obsoleteCurrentModuleRunsTable = dataSource.getLocal().getTableMetaData("TaskRuns").containsColumn("globalRowId") ? null : new ObsoleteCurrentModuleRunsTable(dataSource);
	}

	/**
	 * Checks the keys and indexes on the columns this class queries and joins on, then lets both
	 * companion tables check their own.
	 */
	public void checkKeysAndIndices() throws SQLException {
		FewsSqlUtils.checkPrimaryKey(dataSource,	"TaskRuns", "taskRunId");
		FewsSqlUtils.checkIndex(dataSource, 		"TaskRuns", true, "globalRowId");
		FewsSqlUtils.checkIndex(dataSource, 		"TaskRuns", false, "localModificationTime");
		FewsSqlUtils.checkIndex(dataSource, 		"TaskRuns", false, "expiryTime");
		FewsSqlUtils.checkIndex(dataSource, 		"TaskRuns", false, "taskRunStatus");
		FewsSqlUtils.checkForeignKey(dataSource,	"TaskRuns", "Tasks", "taskId");
		FewsSqlUtils.checkForeignKey(dataSource,	"TaskRuns", "SystemActivities", "taskRunId");

		taskRunCompletionsTable.checkKeysAndIndices();
		archiveMetaDataTable.checkKeysAndIndices();
	}

	/**
	 * Loads the cache files on the first call, then queries the database. Incremental calls return
	 * after the query and leave pending descriptors in memory. When the files were just built, or
	 * the row file was truncated on load, the method also writes the pending records, commits the
	 * new-file transaction, closes the stream, rewrites the dictionary and reopens the file for
	 * append.
	 */
	@Override
	public void continueScan(SystemActivityDescriptors systemActivityDescriptors, TaskDescriptors taskDescriptors, TaskRunDescriptors taskRunDescriptors, ScanCallBack scanCallBack, long scanTime, boolean recreate) throws Exception {
		// The success flag resets the claim when loading throws, so initialScanPerformed is true
		// only after a completed load.
		if (!initialScanPerformed.getAndSet(true)) {
			boolean success = false;
			try (AutoLock lock = indexFileLock.lockInterruptibly()) {
				openAndScanIndexFiles(systemActivityDescriptors, taskDescriptors, scanCallBack);
				assert rowIndexOutputStream != null;
				success = true;
			} finally {
				if (!success)
					initialScanPerformed.set(false);
			}
		}
		// Evaluated before continueScanDatabase moves lastScanTime forward; it is true after a
		// fresh start or after clearIndexFiles reset the scan time.
		boolean newIndexFiles = lastScanTime == DateUtils.YEAR1900;
		if (newIndexFiles && log.isInfoEnabled()) log.info("Building new task run index files");

		continueScanDatabase(systemActivityDescriptors, taskDescriptors, scanCallBack, scanTime, recreate);

		// Most calls end here; pending descriptors are written later, by close or by a rebuild.
		if (!newIndexFiles && !rowIndexFileTruncated)
			return;

		rowIndexFileTruncated = false;
		try (AutoLock lock = indexFileLock.lockInterruptibly()) {
			writePendingToRowIndexFile(taskRunDescriptors);

			// Commits the fresh file that clearIndexFiles created; until then that file is not
			// finalised.
			if (rowIndexFileTransaction != null)
				rowIndexFileTransaction.commit();

			CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
			rowIndexOutputStream = null;
			rowIndexFileTransaction = null;

			// A freshly built file is one compressed stream, so the compressed head covers every
			// row and its size equals the whole file length.
			if (newIndexFiles) {
				if (log.isInfoEnabled()) log.info("Build new task run index files finished");
				indexFileSizeAfterLastCompact = CacheFileUtils.getFileLength(indexFile);
				compressedRowCount = indexedRowsCount;
			}
			// The dictionary records the current file length, and readPoolIndexFile truncates the
			// row file back to it on the next start.
			createPoolIndexFile(lastScanTime, indexedRowsCount, compressedRowCount, CacheFileUtils.getFileLength(indexFile), indexFileSizeAfterLastCompact, uniqueStrings);

			// Reopened for append, so later records go into the uncompressed tail.
			rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);
		}
	}

	/**
	 * Queries only when the table changed, the last scan missed a referenced row, or recreate is
	 * set. The lower bound is moved back by the tolerance so rows with lagging timestamps are
	 * still seen; for example, a last scan at 100000 ms with a tolerance of 2000 ms selects rows
	 * from 98000 ms. With recreate, the bound is YEAR1900 and every row is scanned again.
	 */
	private void continueScanDatabase(SystemActivityDescriptors systemActivityDescriptors, final TaskDescriptors taskDescriptors,	ScanCallBack scanCallBack, long scanTime, boolean recreate) throws Exception {
		final long newModificationTime = dataSource.getLocal().getTableModificationTime("TaskRuns");
		if (lastScanForeignKeyMissing || modificationTime != newModificationTime || recreate) {
			lastScanForeignKeyMissing = false;
			// Passed to the descriptor lookups in scanRow; it uses the local source's tolerance,
			// while the query bound below uses dataSource.getToleranceMillis().
			long newVisibleSince = scanTime - dataSource.getLocal().getToleranceMillis();
			final long lastScanTimeCorrected = recreate ? DateUtils.YEAR1900 : lastScanTime - dataSource.getToleranceMillis();
			// The bracketed fragments are left to decorateSqlWithTimeSpan to resolve for this time
			// span before execution.
			String sql = FewsSqlUtils.decorateSqlWithTimeSpan("SELECT taskRunId, taskId, taskDispatchMcId, taskDispatchFssId, taskDispatchTime, taskRunStatus, scheduledDispatchTime, expiryTime" +
					"[, taskRunCompletionTime], [localModificationTime][localAvailableTime] " +
					"FROM TaskRuns WHERE [localModificationTime][localAvailableTime]>=?", lastScanTimeCorrected);
			// Each row goes through scanRow; an exception on a row is handed to rs::error.
			dataSource.getLocal().executeQuery(sql, (ExtendedPreparedStatement ps ) -> ps.setTimestamp(1, lastScanTimeCorrected),
					(ExtendedResultSet rs) -> rs.forEach(rs::error, () -> scanRow(rs, taskDescriptors, systemActivityDescriptors, scanCallBack, newVisibleSince)));
			// Advanced only after the whole query has run, so a failed query is repeated from the
			// same point on the next call.
			lastScanTime = scanTime;
			modificationTime = newModificationTime;
		}
		// Completion info and obsolete currents are scanned on every call, even when the TaskRuns
		// query was skipped.
		taskRunCompletionsTable.continueScanCompletionInfo(scanTime, systemActivityDescriptors, scanCallBack, recreate);
		if (obsoleteCurrentModuleRunsTable != null)
			obsoleteCurrentModuleRunsTable.scanCurrents(scanCallBack, systemActivityDescriptors, scanTime, recreate);
	}

	/**
	 * A failure reading either file clears everything given to the callback and starts empty
	 * files. lastScanTime is reset to YEAR1900, so continueScan treats the files as new and
	 * queries the whole table.
	 */
	private void openAndScanIndexFiles(SystemActivityDescriptors systemActivityDescriptors, final TaskDescriptors taskDescriptors, ScanCallBack scanCallBack) throws Exception {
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

	/**
	 * Turns one database row into descriptor updates. A descriptor is marked pending whenever it
	 * is created or a callback reports a change, so the index file picks it up. The row's status
	 * is applied under ordering rules: it never moves a completed or terminated status back, never
	 * overrides an approved one, and is ignored once the partition has a properties summary.
	 */
	private void scanRow(ExtendedResultSet rs, TaskDescriptors taskDescriptors, SystemActivityDescriptors systemActivityDescriptors, ScanCallBack scanCallBack, long visibleSince) throws Exception {
		final String decoratedId = rs.getString("taskRunId");
		// Interning through the dictionary shares one instance per distinct string and keeps these
		// values indexable when records are written.
		String dispatchFssId = uniqueStrings.intern(rs.getString("taskDispatchFssId"));
		String masterControllerId = uniqueStrings.intern(rs.getString("taskDispatchMcId"));
		long dispatchTime = rs.getTimeStampAsMillis("taskDispatchTime");
		// A zero timestamp means no dispatch time; setParameters stores Long.MIN_VALUE as 0, and
		// this maps it back.
		if (dispatchTime==0L) dispatchTime = Long.MIN_VALUE;
		long scheduledDispatchTime = rs.getTimeStampAsMillis("scheduledDispatchTime");
		// Missing values become Long.MIN_VALUE for completion and Long.MAX_VALUE for expiry.
		long completionTime = rs.getTimeStampAsMillis("taskRunCompletionTime", Long.MIN_VALUE);
		long expiryTime = rs.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE);
		String statusChar = rs.getString("taskRunStatus");

		// The decorated id carries partition information; the undecorated id is used for lookups
		// and the partition is taken separately.
		String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(decoratedId);
		SystemActivityDescriptor systemActivityDescriptor = TableUtils.readSystemActivityDescriptor(rs, systemActivityDescriptors, taskRunId, TaskRunIdDecorationUtils.getPartitionCount(decoratedId,taskRunId), visibleSince);
		// The row is skipped and the flag forces a new query on the next call, even if the table
		// modification time is unchanged.
		if (systemActivityDescriptor==null) { lastScanForeignKeyMissing=true; return; }

		boolean isVjdbc = dataSource.getUrl().startsWith("jdbc:vjdbc:rmi:");
		// Only for non-embedded sources that are not reached over vjdbc RMI: a missing or "none"
		// dispatch MC id is logged and replaced by the system activity's MC id.
		if(!dataSource.isEmbedded() && !isVjdbc && (masterControllerId == null || masterControllerId.equals("none"))) {
			log.error("taskDispatchMcId is missing" + decoratedId);
			masterControllerId = systemActivityDescriptor.getMcId();
		}
		TaskDescriptor taskDescriptor = TableUtils.readTaskDescriptor(rs, taskDescriptors, visibleSince);
		// Same handling as a missing system activity: the row is skipped until a later query finds
		// the task.
		if (taskDescriptor==null) { lastScanForeignKeyMissing=true; return; }
		// scheduledDispatchTime required field
		if (scheduledDispatchTime == Long.MIN_VALUE || scheduledDispatchTime == 0L) {
			log.warn("scheduledDispatchTime is required for task run %s %s", decoratedId, taskDescriptor);
			// Falls back to the dispatch time first; if there is none, it uses the row's
			// modification or availability time.
			scheduledDispatchTime = dispatchTime;
			if (scheduledDispatchTime == Long.MIN_VALUE)
				scheduledDispatchTime = rs.getTimeStampAsMillis(rs.findColumn("localModificationTime", "localAvailableTime"));
		}
		int partition = TaskRunIdDecorationUtils.getPartition(decoratedId, taskRunId);
		// An existing descriptor is reused; a new one is created and marked pending so it reaches
		// the index file.
		TaskRunDescriptor taskRunDescriptor = scanCallBack.get(systemActivityDescriptor);
		if (taskRunDescriptor==null) {
			taskRunDescriptor = scanCallBack.found(systemActivityDescriptor, taskDescriptor, masterControllerId, scheduledDispatchTime, expiryTime);
			taskRunDescriptor.markPendingForRowIndexFile();
		}
		// update returns true only when something changed; only then is a new record needed.
		if (scanCallBack.update(taskRunDescriptor, partition, dispatchFssId, dispatchTime, expiryTime)) {
			taskRunDescriptor.markPendingForRowIndexFile();
		}
		// For a partition that already has a properties summary, the status in this row is
		// ignored.
		if (taskRunDescriptor.isPropertiesSummaryAvailable(partition)) return;

		TaskRunStatus newTaskRunStatus = TaskRunStatus.get(statusChar);
		if (newTaskRunStatus==null) newTaskRunStatus = TaskRunStatus.INVALID;
		TaskRunStatus oldTaskRunStatus = taskRunDescriptor.getStatus(partition);
		if (oldTaskRunStatus.isCompletedOrTerminated() && !newTaskRunStatus.isCompletedOrTerminated()) return; // do not revert to less complete value
		// A status that is already approved is never overwritten from a database row.
		if (oldTaskRunStatus.isApproved()) return;
		// Approved statuses from the database are mapped to completed ones: partly successful
		// stays partly successful, any other approved status becomes fully successful.
		if (newTaskRunStatus.isApproved()) {
			newTaskRunStatus = newTaskRunStatus==TaskRunStatus.APPROVED_PARTLY_SUCCESSFUL? TaskRunStatus.COMPLETED_PARTLY_SUCCESSFUL : TaskRunStatus.COMPLETED_FULLY_SUCCESSFUL;
		}
		if (newTaskRunStatus.isCompleted() && scheduledDispatchTime == Long.MIN_VALUE) {
			scheduledDispatchTime = rs.getTimeStampAsMillis("localModificationTime");
		}
		// Estimates the completion time as the later of the scheduled and dispatch times. For
		// example, scheduled 5000 and dispatch 7000 give 7000. An unset dispatch time is
		// Long.MIN_VALUE, so max then returns the scheduled time.
		if (newTaskRunStatus.isCompleted() && completionTime == Long.MIN_VALUE) {
			completionTime = Math.max(scheduledDispatchTime, dispatchTime);
		}
		// The database row carries no approval time, so Long.MIN_VALUE is passed.
		if (scanCallBack.updateStatus(taskRunDescriptor, partition, newTaskRunStatus, completionTime, Long.MIN_VALUE)) {
			taskRunDescriptor.markPendingForRowIndexFile();
		}
	}

	/**
	 * Precondition: the status of the current partition is completed or terminated. Properties are
	 * stored first; archive metadata is stored only when properties are present. A temporary run
	 * stops there. Otherwise the TaskRuns row for this partition is updated. Warm states are moved
	 * only when the expiry changed since the run started. Finally the expiry of related rows is
	 * extended.
	 */
	@Override
	public void complete(TaskRunDescriptor taskRunDescriptor, TaskRunProperties taskRunProperties, ArchiveMetaData archiveMetaData, long preRunExpiryTime) throws Exception {
		Arguments.require.notNull(taskRunDescriptor)
				.notNull(taskRunProperties)
				.notNull(archiveMetaData)
				.isTrue(TaskRunStatus::isCompletedOrTerminated, taskRunDescriptor.getStatus(TaskRunTime.getPartitionIndex()));
		if (taskRunProperties != TaskRunProperties.NONE) {
			taskRunCompletionsTable.addAll(taskRunProperties);
			if (archiveMetaData != ArchiveMetaData.NONE)
				archiveMetaDataTable.add(archiveMetaData);
		}

		if (taskRunDescriptor.isTemporary()) return;

		// The id is decorated with the partition and partition count reported by
		// FssPartitionedRun, not those of the descriptor.
		String partitionedTaskRunId = TaskRunIdDecorationUtils.decorate(taskRunDescriptor.getId(), FssPartitionedRun.getPartition(), FssPartitionedRun.getPartitionCount());

		dataSource.execute("UPDATE TaskRuns SET taskRunStatus = ?, expiryTime = ?[, taskRunCompletionTime=?] WHERE taskRunId = ?", ps -> {
			ps.setString("taskRunId", partitionedTaskRunId);
			ps.setString("taskRunStatus", taskRunDescriptor.getStatus(FssPartitionedRun.getPartition()).getId());
			ps.setTimestamp("expiryTime", taskRunDescriptor.getExpiryTime());
			ps.setTimestamp("taskRunCompletionTime", taskRunDescriptor.getCompletionTime());
			committer.tryCommitUpdateAndDownload(ps, partitionedTaskRunId);
			// Marked pending inside the callback, so the index record follows the database write.
			taskRunDescriptor.markPendingForRowIndexFile();
		});
		// A preRunExpiryTime of Long.MIN_VALUE means no earlier expiry is known, so warm states
		// are left alone.
		if (preRunExpiryTime != Long.MIN_VALUE && taskRunDescriptor.getExpiryTime() != preRunExpiryTime) {
			// The extra expiryTime condition moves only warm states that still carry the run's
			// original expiry; expiryTime_2 names the second placeholder.
			dataSource.execute("UPDATE WarmStates SET expiryTime = ? WHERE taskRunId = ? AND expiryTime = ?", ps -> {
				ps.setString("taskRunId", partitionedTaskRunId);
				ps.setTimestamp("expiryTime", taskRunDescriptor.getExpiryTime());
				ps.setTimestamp("expiryTime_2", taskRunDescriptor.getRunTime().getOriginalExpiryTime());
				new Committer("WarmStates", "taskRunId")
						.tryCommitUpdateAndDownload(ps, partitionedTaskRunId);
			});
		}

		extendExpiryTimesRelatedRows(taskRunDescriptor, partitionedTaskRunId, taskRunDescriptor.getExpiryTime());
	}

	/**
	 * SystemActivities and ModuleInstanceRuns get the new expiry outright when their column
	 * exists. Tasks and WhatIfScenarios are only raised, through the expiryTime < ? condition. For
	 * example, a task expiring at 500 with a new expiry of 800 becomes 800, while one expiring at
	 * 900 stays 900.
	 */
	private void extendExpiryTimesRelatedRows(TaskRunDescriptor taskRunDescriptor, String partitionedTaskRunId, long expiryTime) throws Exception {
		if (systemActivityExpiryColumnExists)
			dataSource.execute("UPDATE SystemActivities SET expiryTime = ? WHERE taskRunId = ?", ps -> {
				ps.setString("taskRunId", partitionedTaskRunId);
				ps.setTimestamp("expiryTime", expiryTime);
				new Committer("SystemActivities", "taskRunId")
					.tryCommitUpdateAndDownload(ps, partitionedTaskRunId);
			});
		if (moduleRunExpiryColumnExists)
			dataSource.execute("UPDATE ModuleInstanceRuns SET expiryTime = ? WHERE taskRunId = ?", ps -> {
				ps.setString("taskRunId", partitionedTaskRunId);
				ps.setTimestamp("expiryTime", expiryTime);
				new Committer("ModuleInstanceRuns", "taskRunId").
						tryCommitUpdateAndDownload(ps, partitionedTaskRunId);
			});

		// Both placeholders get the same value: set to it, but only where the current expiry is
		// lower.
		dataSource.execute("UPDATE Tasks SET expiryTime = ? WHERE taskId = ? AND expiryTime < ?", ps -> {
			ps.setString("taskId", taskRunDescriptor.getTaskDescriptor().getId());
			ps.setTimestamp("expiryTime", expiryTime);
			ps.setTimestamp("expiryTime_2", expiryTime);
			new Committer("Tasks", "taskId")
					.tryCommitUpdateAndDownload(ps, taskRunDescriptor.getTaskDescriptor().getId());
		});

		// Only runs whose task belongs to a what-if scenario; the row is found by the scenario's
		// decorated id.
		if (taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor() != WhatIfScenarioDescriptor.NONE) {
			dataSource.execute("UPDATE WhatIfScenarios SET expiryTime = ? WHERE whatIfId =? AND expiryTime < ?", ps -> {
				String scenarioId = WhatIfScenariosTable.getDecoratedId(taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor());
				ps.setString("whatIfId", scenarioId);
				ps.setTimestamp("expiryTime", expiryTime);
				ps.setTimestamp("expiryTime_2", expiryTime);
				new Committer("WhatIfScenarios", "whatIfId")
						.tryCommitUpdateAndDownload(ps, scenarioId);
			});
		}
	}

	/**
	 * For each decorated id of the run, it queries the highest expiry in each child table whose
	 * locally-available flag is set and keeps the maximum through an AtomicLong, because the
	 * lambda cannot assign a local. If none of the four flags is set, it returns Long.MIN_VALUE.
	 */
	@Override
	public long getMaxChildrenExpiryTime(TaskRunDescriptor taskRunDescriptor) throws Exception {
		AtomicLong expiryTime = new AtomicLong(Long.MIN_VALUE);
		taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(taskRunId -> {
			final boolean timeSeriesLocallyAvailable = taskRunDescriptor.getSystemActivityDescriptor().isTimeSeriesLocallyAvailable();
			final boolean warmStateLocallyAvailable = taskRunDescriptor.isWarmStateLocallyAvailable();
			final boolean reportLocallyAvailable = taskRunDescriptor.isReportLocallyAvailable();
			final boolean moduleRunTableLocallyAvailable = taskRunDescriptor.isModuleRunTableLocallyAvailable();
			if (timeSeriesLocallyAvailable) {
				long timeSeriesMaxExpirTime = (long) dataSource.parseSingleRow("SELECT MAX(expiryTime) FROM TimeSeries WHERE creatorTaskRunId=?", ps -> ps.setString("creatorTaskRunId", taskRunId), rs -> rs.getTimeStampAsMillis(1), Long.MIN_VALUE);
				expiryTime.accumulateAndGet(timeSeriesMaxExpirTime, Math::max);
			}
			if (warmStateLocallyAvailable) {
				long warmStatesMaxExpirTime = (long) dataSource.parseSingleRow("SELECT MAX(expiryTime) FROM WarmStates WHERE taskRunId=?", ps -> ps.setString("taskRunId", taskRunId), rs -> rs.getTimeStampAsMillis(1), Long.MIN_VALUE);
				expiryTime.accumulateAndGet(warmStatesMaxExpirTime, Math::max);
			}
			if (reportLocallyAvailable) {
				long reportsMaxExpirTime = (long) dataSource.parseSingleRow("SELECT MAX(expiryTime) FROM Reports WHERE taskRunId=?", ps -> ps.setString("taskRunId", taskRunId), rs -> rs.getTimeStampAsMillis(1), Long.MIN_VALUE);
				expiryTime.accumulateAndGet(reportsMaxExpirTime, Math::max);
			}
			if (moduleRunTableLocallyAvailable) {
				long moduleRunTableMaxExpirTime = (long) dataSource.parseSingleRow("SELECT MAX(expiryTime) FROM ModuleRunTables WHERE taskRunId=?", ps -> ps.setString("taskRunId", taskRunId), rs -> rs.getTimeStampAsMillis(1), Long.MIN_VALUE);
				expiryTime.accumulateAndGet(moduleRunTableMaxExpirTime, Math::max);
			}
		});
		return expiryTime.get();
	}

	/**
	 * One lookup per decorated id. The default -1 marks a missing row, which is left out, so the
	 * array may be shorter than the number of partitions.
	 */
	@Override
	public long[] getGlobalRowIds(TaskRunDescriptor taskRunDescriptor) throws Exception {
		LongArrayList tableRowIdsToBeRemoved = new LongArrayList();
		taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(taskRunId -> {
			long taskRunGlobalRowId = (Long) dataSource.parseSingleRow("SELECT globalRowId FROM TaskRuns WHERE taskRunId = ?", st -> st.setString("taskRunId", taskRunId), rs -> rs.getLong(1), -1l);
			if (taskRunGlobalRowId != -1) tableRowIdsToBeRemoved.add(taskRunGlobalRowId);
		});
		return tableRowIdsToBeRemoved.toArray();
	}

	@Override
	public long[] getCompletionGlobalRowIds(TaskRunDescriptor taskRunDescriptor) throws Exception {
		return taskRunCompletionsTable.getGlobalRowIds(taskRunDescriptor);
	}

	@Override
	public long[] getArchiveMetaDataGlobalRowIds(TaskRunDescriptor taskRunDescriptor) throws Exception {
		return archiveMetaDataTable.getGlobalRowIds(taskRunDescriptor);
	}

	/**
	 * Does nothing for temporary runs and for SSD system activities; otherwise approval is
	 * recorded in the completions table and the descriptor is marked pending.
	 */
	@Override
	public void approve(TaskRunDescriptor taskRunDescriptor, int partition) throws Exception {
		if (taskRunDescriptor.isTemporary()) return;
		if (taskRunDescriptor.getSystemActivityDescriptor().getType()==SystemActivityType.SSD) return;
		if (taskRunDescriptor.isTemporary()) return;
		taskRunCompletionsTable.approve(taskRunDescriptor, partition);
		taskRunDescriptor.markPendingForRowIndexFile();
	}

	/**
	 * Updates the row of a single partition, decorated with the descriptor's own partition count.
	 * If the commit fails, it logs at debug and does not mark the descriptor. Amalgamated statuses
	 * are still passed to the completions table either way.
	 */
	@Override
	public void updateStatus(TaskRunDescriptor taskRunDescriptor, int partition, TaskRunStatus taskRunStatus) throws Exception {
		Arguments.require.notNull(taskRunDescriptor).notNull(taskRunStatus);
		if (taskRunDescriptor.isTemporary()) return;
		String partitionedTaskRunId = TaskRunIdDecorationUtils.decorate(taskRunDescriptor.getId(), partition, taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount());
		dataSource.execute("UPDATE TaskRuns SET taskRunStatus = ? WHERE taskRunId = ?", ps -> {
			ps.setString("taskRunId", partitionedTaskRunId);
			ps.setString("taskRunStatus", taskRunStatus.getId());
			if (!committer.tryCommitUpdateAndDownload(ps, partitionedTaskRunId)) {
				log.debug("Failed to update %s with %s", partitionedTaskRunId, taskRunStatus);
				return;
			}
			taskRunDescriptor.markPendingForRowIndexFile();
		});
		if (taskRunStatus.isAmalgamated())
			taskRunCompletionsTable.tryMarkAmalgamated(taskRunDescriptor);
	}

	/**
	 * Sets terminateRequested on every partition row of the run; each commit marks the descriptor
	 * pending again, which has no further effect.
	 */
	@Override
	public void requestTerminate(TaskRunDescriptor taskRunDescriptor) throws Exception {
		if (taskRunDescriptor.isTemporary()) return;
		taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(taskRunId ->
			dataSource.execute("UPDATE TaskRuns SET terminateRequested = 1 WHERE taskRunId = ?", ps -> {
				ps.setString("taskRunId", taskRunId);
				committer.tryCommitUpdateAndDownload(ps, taskRunId);
				taskRunDescriptor.markPendingForRowIndexFile();
			})
		);
	}

	/**
	 * Uses the partition from FssPartitionedRun. The descriptor is marked pending whatever the
	 * commit result.
	 */
	@Override
	public void updateDispatchTime(TaskRunDescriptor taskRunDescriptor, long dispatchTime) throws Exception {
		if (taskRunDescriptor.isTemporary()) return;
		String partitionedTaskRunId = TaskRunIdDecorationUtils.decorate(taskRunDescriptor.getId(), FssPartitionedRun.getPartition(), FssPartitionedRun.getPartitionCount());
		dataSource.execute("UPDATE TaskRuns SET taskDispatchTime = ? WHERE taskRunId = ?", ps -> {
			ps.setTimestamp("taskDispatchTime", dispatchTime);
			ps.setString("taskRunId", partitionedTaskRunId);
			committer.tryCommitUpdateAndDownload(ps, partitionedTaskRunId);
		});
		taskRunDescriptor.markPendingForRowIndexFile();
	}

	/**
	 * Only companion table rows are removed; addAll and complete never write TaskRuns rows for
	 * temporary runs.
	 */
	@Override
	public void deleteTemporaryRun(TaskRunDescriptor taskRunDescriptor) {
		Arguments.require.notNullAnd(TaskRunDescriptor::isTemporary, taskRunDescriptor);
		taskRunCompletionsTable.deleteTemporaryRun(taskRunDescriptor);
		archiveMetaDataTable.deleteTemporaryRun(taskRunDescriptor);
	}

	/**
	 * Rewrites the row file from the current descriptors. It writes a temp file as one compressed
	 * stream with a fresh dictionary, leaving out temporary and deleted runs. The dictionary file
	 * is written before the temp file replaces the index file. The append stream is reopened in
	 * the finally block, even after a failure.
	 */
	@Override
	public void compactIndexFiles(TaskRunDescriptors taskRunDescriptors) throws Exception {
		try (AutoLock lock = indexFileLock.lockInterruptibly()) {
			// The rewritten files describe the same scan point as before.
			long newScanTime = lastScanTime;
			CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
			rowIndexOutputStream = null;
			boolean success = false;
			File tempFile = new File(indexFile + ".tmp");
			try {
				// A fresh dictionary drops strings that no surviving record refers to.
				UniqueList<String> newUniqueStrings  = new UniqueList<>();
				int newIndexedRowsCount = 0;
				try (Transaction transaction = new Transaction();
					 FastDataOutputStream stream = CacheFileUtils.createCompressedOutputStream(indexFileLock, tempFile, transaction, "TaskRunTableRowCache", "7.03", schemaModificationTime)) {
					for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
						if (taskRunDescriptor.isTemporary() || taskRunDescriptor.isDeleted()) continue;
						appendRowIndexFile(stream, taskRunDescriptor, newUniqueStrings);
						// Descriptors are marked only provisionally here; the finally block
						// confirms or undoes the mark through
						// resetPendingSavedToTempRowIndexFile(success).
						taskRunDescriptor.markPendingSavedToTempRowIndexFile();
						newIndexedRowsCount += 1;
					}
					transaction.commit();
				}
				long newIndexFileSize = CacheFileUtils.getFileLength(tempFile);
				// Nothing has been appended yet, so the compressed count equals the total and both
				// sizes equal the temp file length.
				createPoolIndexFile(newScanTime, newIndexedRowsCount, newIndexedRowsCount, newIndexFileSize, newIndexFileSize, newUniqueStrings);
				FileUtils.move(tempFile, indexFile, StandardCopyOption.REPLACE_EXISTING);
				// In-memory state is switched only after the move succeeded, so a failure keeps
				// the old dictionary and counts consistent with the old file.
				uniqueStrings = newUniqueStrings;
				indexedRowsCount = newIndexedRowsCount;
				compressedRowCount = newIndexedRowsCount;
				indexFileSizeAfterLastCompact = newIndexFileSize;
				success = true;
			} finally {
				for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors)
					taskRunDescriptor.resetPendingSavedToTempRowIndexFile(success);
				if (!success)
					FileUtils.deleteIfExists(tempFile);
				rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);
			}
		}
	}

	/**
	 * Checks the index against the database and calls action for each row that has a descriptor,
	 * so a partitioned run is passed once per partition row. It returns false when any row is
	 * missing or has a wrong status. Otherwise it returns the result of the completions check, or
	 * true when complete is false.
	 */
	@Override
	public boolean forEach(TaskRunDescriptors taskRunDescriptors, Consumer<TaskRunDescriptor,Exception> action, boolean verbose, boolean complete, boolean equals) throws Exception {
		boolean success = !complete || taskRunCompletionsTable.validateIndexFiles(taskRunDescriptors, verbose, equals);
		if (verbose) log.info("Validate task runs index started");
		return (Boolean) dataSource.getLocal().parse("SELECT taskRunId, taskRunStatus, [localModificationTime][localAvailableTime] FROM TaskRuns", (ExtendedResultSet rs) -> {
			// When equals is true the visibility threshold is Long.MAX_VALUE; otherwise it is the
			// last scan time minus the local tolerance.
			long visibleSince = equals ? Long.MAX_VALUE : lastScanTime - dataSource.getLocal().getToleranceMillis();
			int missing = 0;
			int incorrect = 0;
			int count = 0;
			String missingTaskRunId = null;
			String incorrectTaskRunId = null;
			TaskRunStatus incorrectTaskRunStatus = null;
			TaskRunStatus incorrectDatabaseStatus = null;
			while (rs.next()) {
				try {
					String taskRunId = rs.getString("taskRunId");
					TaskRunStatus databaseStatus = TaskRunStatus.get(rs.getString("taskRunStatus"));
					String taskRunIdWithoutPartion = TaskRunIdDecorationUtils.getTaskRunId(taskRunId);
					int partitionIndex = TaskRunIdDecorationUtils.getPartition(taskRunId, taskRunIdWithoutPartion);
					TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(taskRunIdWithoutPartion);
					FewsSqlUtils.markLocalModificationTimeUsed(rs);
					if (taskRunDescriptor == null && FewsSqlUtils.isVisibleOnNextContinueScan(rs, visibleSince)) continue;	// row is only expected in the index after the next scan
					count += 1;
					if (taskRunDescriptor == null) {
						++missing;
						if (missingTaskRunId==null) missingTaskRunId = taskRunIdWithoutPartion;
						continue;
					}
					TaskRunStatus indexStatus = taskRunDescriptor.getStatus(partitionIndex);
					// A row counts as incorrect only when the database shows completed or
					// terminated, the index does not, and the row is not due on the next scan;
					// only the first case is kept for the log message.
					if (databaseStatus!=null && databaseStatus.isCompletedOrTerminated() && !indexStatus.isCompletedOrTerminated() && !FewsSqlUtils.isVisibleOnNextContinueScan(rs, visibleSince)) {
						if (incorrect==0) { incorrectTaskRunId=taskRunIdWithoutPartion; incorrectTaskRunStatus=indexStatus; incorrectDatabaseStatus=databaseStatus;}
						++incorrect;
					}
					action.accept(taskRunDescriptor);
				} catch (Exception e) {
					// A failure on one row is reported through rs.error and the loop goes on with
					// the next row.
					rs.error(e);
				}
			}
			// Missing rows take precedence: when both kinds occur, only the missing count is
			// logged.
			if (missing!=0) { log.error("DataStore.Error: " + missing + " of " + count + " database task run rows are missing in the index  (first missing " + missingTaskRunId +")"); return false; }
			else if (incorrect!=0) { log.warn("DataStore.Warn: %d of %d database task run rows have incorrect status in the index  (first incorrect status %s instead of %s for %s)",incorrect,count,incorrectTaskRunStatus,incorrectDatabaseStatus,incorrectTaskRunId);	return false; }
			else if (verbose && log.isInfoEnabled()) log.info("All " + count + " task run rows are available in the index");
			return success;
		});
	}

	/**
	 * Requires a descriptor and reads the properties from the completions table.
	 */
	@Override
	public TaskRunProperties loadTaskRunProperties(TaskRunDescriptor taskRunDescriptor, Runs runs) throws Exception {
		Arguments.require.notNull(taskRunDescriptor);
		return taskRunCompletionsTable.loadTaskRunProperties(taskRunDescriptor, runs);
	}

	/**
	 * Requires both arguments and reads the metadata from the archive table.
	 */
	@Override
	public ArchiveMetaData loadArchiveMetaData(TaskRunDescriptor taskRunDescriptor, Runs runs) throws Exception {
		Arguments.require.notNull(taskRunDescriptor).notNull(runs);
		return archiveMetaDataTable.loadArchiveMetaData(taskRunDescriptor, runs);
	}

	/**
	 * Throws until continueScan has loaded the index, and does nothing when every descriptor is
	 * temporary. An unpartitioned run gives one row with partition -1 and count 1. A partition
	 * count of 3 gives rows for partitions 1, 2 and 3. Descriptors are marked pending only after
	 * the batch is committed.
	 */
	@Override
	public void addAll(TaskRunDescriptor[] taskRunDescriptors) throws Exception {
		if (!initialScanPerformed.get())
			throw new IllegalStateException("First call continueScan()");
		if (!TaskRunDescriptor.containsNonTemporary(taskRunDescriptors)) return;
		dataSource.execute("INSERT INTO TaskRuns (taskId, taskDispatchMcId, taskDispatchFssId, taskDispatchTime, taskRunStatus, scheduledDispatchTime, expiryTime, taskRunId, terminateRequested)", ps -> {
			for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors ) {
				if (taskRunDescriptor.isTemporary()) continue;
				if (FssPartitionedRun.getPartitionCount()==0) {
					setParameters(ps, taskRunDescriptor, -1, 1);
					FewsSqlUtils.addInsertBatch(ps);
				} else {
					int partitionCount = FssPartitionedRun.getPartitionCount();
					for (int partition=1; partition <= partitionCount; partition++) {
						setParameters(ps, taskRunDescriptor, partition, partitionCount);
						FewsSqlUtils.addInsertBatch(ps);
					}
				}
			}
			ps.executeBatch();
			FewsSqlUtils.commit(ps);

			for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors ) {
				if (taskRunDescriptor.isTemporary())
					continue;
				taskRunDescriptor.markPendingForRowIndexFile();
			}
		});
	}

	/**
	 * The status is stored as "C" when completed and "I" otherwise. The scheduled dispatch time is
	 * the virtual current time floored to whole seconds. An unset dispatch time (Long.MIN_VALUE)
	 * is stored as 0, which scanRow turns back into Long.MIN_VALUE.
	 */
	private static void setParameters(ExtendedPreparedStatement ps, TaskRunDescriptor taskRunDescriptor, int partition, int partitionCount) throws SQLException {
		ps.setString("taskRunId", TaskRunIdDecorationUtils.decorate(taskRunDescriptor.getId(), partition, partitionCount));
		ps.setString("taskId", taskRunDescriptor.getTaskDescriptor().getId());
		ps.setString("taskDispatchMcId", taskRunDescriptor.getMasterControllerId());
		ps.setNull("taskDispatchFssId", Types.VARCHAR);
		ps.setString("taskRunStatus", taskRunDescriptor.getStatus().isCompleted() ? "C" : "I");
		ps.setTimestamp("scheduledDispatchTime", DateUtils.floorTimeToWholeSeconds(VirtualTime.currentTimeMillis()));
		ps.setTimestamp("expiryTime", taskRunDescriptor.getExpiryTime());
		ps.setTimestamp("taskDispatchTime", Math.max(taskRunDescriptor.getDispatchTime(), 0));
		ps.setInt("terminateRequested", 0);
	}

	/**
	 * Writes a long scan time, the int row count, the int compressed row count, the long current
	 * row file size, the long size after compaction, then the string table. readPoolIndexFile
	 * reads the same order. The transaction is committed only after every field is written.
	 */
	private void createPoolIndexFile(long lastScanTime, int rowCount, int compressedRowCount, long indexFileSizeOnScanTime, long indexFileSizeAfterLastCompact, UniqueList<String> uniqueStrings) throws Exception {
		assert FileUtils.ensureWritable(dictionaryFile);

		try (Transaction transaction = new Transaction();
			 FastDataOutputStream stream = CacheFileUtils.createCompressedOutputStream(indexFileLock, dictionaryFile, transaction, "TaskRunTablePoolCache", "7.03", schemaModificationTime)){
			stream.writeLong(lastScanTime);
			stream.writeInt(rowCount);
			stream.writeInt(compressedRowCount);
			stream.writeLong(indexFileSizeOnScanTime);
			stream.writeLong(indexFileSizeAfterLastCompact);
			CacheFileUtils.writeUniqueStrings(stream, uniqueStrings);
			transaction.commit();
		}
	}

	/**
	 * Reads the fields in the order createPoolIndexFile wrote them and requires the stream to end
	 * there. The row file is then truncated back to the recorded size, which drops records
	 * appended after the last dictionary write. The truncation result sets rowIndexFileTruncated.
	 */
	private void readPoolIndexFile() throws Exception {
		long indexFileSize;
		try (FastDataInputStream stream = CacheFileUtils.createCompressedInputStream(indexFileLock, dictionaryFile, "TaskRunTablePoolCache", "7.03", schemaModificationTime)) {
			lastScanTime = stream.readLong();
			indexedRowsCount = stream.readInt();
			compressedRowCount = stream.readInt();
			indexFileSize = stream.readLong();
			indexFileSizeAfterLastCompact = stream.readLong();
			uniqueStrings = CacheFileUtils.readUniqueStrings(stream);
			IOUtils.ensureEndReached(dictionaryFile, stream);
		}
		rowIndexFileTruncated = CacheFileUtils.truncateCacheFile(indexFileLock, indexFile, indexFileSize);
	}

	/**
	 * Reads compressedRowCount records from the compressed head, which ends at
	 * indexFileSizeAfterLastCompact, and the remaining records from the uncompressed tail; each
	 * part must be used up exactly. For example, 120 indexed and 100 compressed gives 100 records
	 * from the head and 20 from the tail.
	 */
	private void scanRowIndexFile(SystemActivityDescriptors systemActivityDescriptors, final TaskDescriptors taskDescriptors, ScanCallBack scanCallBack) throws Exception {
		scanCallBack.ensureCapacity(indexedRowsCount);
		try (InputStream indexStream = CacheFileUtils.openPartiallyCompressedFile(indexFileLock, indexFile)) {
			try (FastDataInputStream inputStream = CacheFileUtils.createInputStreamForCompressedPart(indexFile, indexStream, "TaskRunTableRowCache", "7.03", schemaModificationTime, indexFileSizeAfterLastCompact)) {
				for (int i = 0; i < compressedRowCount; i++) scanRowFromIndexFile(inputStream, systemActivityDescriptors, taskDescriptors, scanCallBack);
				IOUtils.ensureEndReached(indexFile, inputStream);
			}
			try (FastDataInputStream inputStream = CacheFileUtils.createInputStreamForUncompressedPart(indexStream)) {
				for (int i = compressedRowCount; i < indexedRowsCount; i++) scanRowFromIndexFile(inputStream, systemActivityDescriptors, taskDescriptors, scanCallBack);
				IOUtils.ensureEndReached(indexFile, inputStream);
			}
		}
	}

	/**
	 * Writes one record per run. Ids and times are snapshotted under the descriptor's monitor so
	 * they are consistent, then written after the lock is released. A partition count of 0 still
	 * gets one slot, looked up as partition -1; a count of 3 gets slots for partitions 1 to 3.
	 */
	private static void appendRowIndexFile(FastDataOutputStream stream, TaskRunDescriptor taskRunDescriptor, UniqueList<String> uniqueStrings) throws Exception {
		assert !taskRunDescriptor.isTemporary();
		SystemActivityDescriptor systemActivityDescriptor = taskRunDescriptor.getSystemActivityDescriptor();
		// internIndexOf adds new strings to the dictionary, so the dictionary must be saved after
		// the records that use it.
		CacheFileUtils.writeCompressedInt(stream, uniqueStrings.internIndexOf(systemActivityDescriptor.getIdPrefix()));
		stream.writeInt(systemActivityDescriptor.getMainIntId());
		CacheFileUtils.writeCompressedInt(stream, systemActivityDescriptor.getSubIntId());
		CacheFileUtils.writeCompressedInt(stream, systemActivityDescriptor.getPartitionCount());
		stream.writeUTF(taskRunDescriptor.getTaskDescriptor().getId());
		CacheFileUtils.writeString(stream, uniqueStrings, taskRunDescriptor.getMasterControllerId());
		int partitionCount = Math.max(systemActivityDescriptor.getPartitionCount(), 1);
		final TaskRunStatus[] statuses = new TaskRunStatus[partitionCount];
		final boolean[] propertiesSummaryAvailable = new boolean[partitionCount];
		final String[] forecastingShellIds = new String[partitionCount];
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
			for (int partition = 0; partition < partitionCount; partition ++) {
				int correctedPartition = systemActivityDescriptor.getPartitionCount()==0 ? -1 : partition + 1;
				statuses[partition] = taskRunDescriptor.getStatus(correctedPartition);
				propertiesSummaryAvailable[partition] = taskRunDescriptor.isPropertiesSummaryAvailable(correctedPartition);
				forecastingShellIds[partition] = taskRunDescriptor.getForecastingShellId(correctedPartition);
			}
		}
		stream.writeLong(approvedTime);
		stream.writeLong(dispatchTime);
		stream.writeLong(scheduledDispatchTime);
		stream.writeLong(completionTime);
		stream.writeLong(expiryTime);
		stream.writeLong(time0);
		stream.writeLong(earliestExportedStateTime);
		stream.writeLong(latestExportedStateTime);
		stream.writeBoolean(backupWarmStateUsed);
		// The cold state is written as a count of 0 or 1, followed when present by the module id
		// index and the relative start and end times.
		if (unexpectedColdState == UnexpectedColdState.NONE)
			stream.writeInt(0);
		else {
			stream.writeInt(1);
			stream.writeInt(uniqueStrings.internIndexOf(unexpectedColdState.getModuleInstanceId()));
			long relativeStartTime = unexpectedColdState.getStateSearchRelativePeriod().getRelativeStartTime();
			stream.writeLong(relativeStartTime);
			long relativeEndTime = unexpectedColdState.getStateSearchRelativePeriod().getRelativeEndTime();
			stream.writeLong(relativeEndTime);
		}
		for (int partition = 0; partition < partitionCount; partition ++) {
			stream.writeBoolean(propertiesSummaryAvailable[partition]);
			// Only the first character of the status is stored; the reader maps it back with
			// TaskRunStatus.get and throws on an unknown character.
			stream.writeChar(statuses[partition].toString().charAt(0));
			CacheFileUtils.writeString(stream, uniqueStrings, forecastingShellIds[partition]);
		}
	}

	/**
	 * Reads a record in the order appendRowIndexFile wrote it. All fields are read even when the
	 * task or system activity is unknown, to keep the stream aligned; such records update nothing.
	 * A partition count that differs from the known descriptor's throws IOException, which makes
	 * openAndScanIndexFiles rebuild the files.
	 */
	private void scanRowFromIndexFile(FastDataInputStream stream, SystemActivityDescriptors systemActivityDescriptors, TaskDescriptors taskDescriptors, ScanCallBack scanCallBack) throws Exception {
		String type = uniqueStrings.get(CacheFileUtils.readCompressedInt(stream));
		int mainIntId = stream.readInt();
		int subIntId = CacheFileUtils.readCompressedInt(stream);
		int partitionCount = CacheFileUtils.readCompressedInt(stream);
		SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(type, mainIntId, subIntId);
		if (systemActivityDescriptor != null && systemActivityDescriptor.getPartitionCount() != partitionCount)
			throw new IOException("systemActivityDescriptor != null && systemActivityDescriptor.getPartitionCount() != partitionCount");
		TaskDescriptor taskDescriptor = taskDescriptors.get(stream.readUTF());
		String dispatchMcId = CacheFileUtils.readString(stream, uniqueStrings);
		long approvedTime = stream.readLong();
		long dispatchTime = stream.readLong();
		long scheduledDispatchTime = stream.readLong();
		long completionTime = stream.readLong();
		long expiryTime = stream.readLong();
		long time0 = stream.readLong();
		long earliestExportedStateTime = stream.readLong();
		long latestExportedStateTime = stream.readLong();
		boolean backupWarmStateUsed = stream.readBoolean();

		// The fallback order is dispatch time, then time0, then the wall clock. Zero and
		// Long.MIN_VALUE both count as unset.
		if (scheduledDispatchTime == Long.MIN_VALUE || scheduledDispatchTime == 0L) {
			log.warn("scheduledDispatchTime is required for task run %s for task %s", systemActivityDescriptor, taskDescriptor);
			scheduledDispatchTime = dispatchTime;
			if (scheduledDispatchTime == Long.MIN_VALUE || scheduledDispatchTime == 0L)
				scheduledDispatchTime = time0;
			if (scheduledDispatchTime == Long.MIN_VALUE || scheduledDispatchTime == 0L)
				scheduledDispatchTime = System.currentTimeMillis();
		}

		TaskRunDescriptor taskRunDescriptor = null;
		if (taskDescriptor!=null && systemActivityDescriptor!=null) {
			taskRunDescriptor = scanCallBack.get(systemActivityDescriptor);
			if (taskRunDescriptor == null)
				taskRunDescriptor = scanCallBack.found(systemActivityDescriptor, taskDescriptor, dispatchMcId, scheduledDispatchTime, expiryTime);
		}
		// Read even without a descriptor, to move the stream past the cold state entries.
		UnexpectedColdState unexpectedColdState = readUnexpectedColdState(stream, taskRunDescriptor);
		for (int i = 1; i <= Math.max(partitionCount, 1); i++) {
			int correctedPartition = partitionCount==0 ? -1 : i;
			boolean propertiesSummaryAvailable = stream.readBoolean();
			TaskRunStatus status = TaskRunStatus.get(Character.toString(stream.readChar()));
			if (status == null) throw new IOException("Illegal status char");
			String forecastingShellId = CacheFileUtils.readString(stream, uniqueStrings);
			if (taskRunDescriptor!=null) {
				// The stored forecasting shell id goes into the same update argument that scanRow
				// fills with taskDispatchFssId.
				scanCallBack.update(taskRunDescriptor, correctedPartition, forecastingShellId, dispatchTime, expiryTime);
				if (propertiesSummaryAvailable)
					scanCallBack.setPropertiesSummary(taskRunDescriptor, correctedPartition, time0, unexpectedColdState, earliestExportedStateTime, latestExportedStateTime, backupWarmStateUsed);
				scanCallBack.updateStatus(taskRunDescriptor, correctedPartition, status, completionTime, approvedTime);
			}
		}
	}

	/**
	 * Reads all count entries. It returns the first entry only when a descriptor exists and has no
	 * cold state yet; in every other case it returns NONE.
	 */
	private UnexpectedColdState readUnexpectedColdState(FastDataInputStream stream, TaskRunDescriptor descriptor) throws IOException {
		UnexpectedColdState unexpectedColdState = descriptor == null ? UnexpectedColdState.NONE : descriptor.getUnexpectedColdState();
		int count = stream.readInt();
		for (int i = 0; i < count; i++) {
			String moduleId = uniqueStrings.get(stream.readInt());
			long startTime = stream.readLong();
			long endTime = stream.readLong();

			if (descriptor != null && unexpectedColdState == UnexpectedColdState.NONE)
				return new UnexpectedColdState(moduleId, RelativePeriod.create(startTime, endTime));
		}

		return UnexpectedColdState.NONE;
	}

	/**
	 * Updates the companion tables first, then, for each decorated id, the TaskRuns row and the
	 * related rows. The Tasks and WhatIfScenarios updates repeat per partition, but after the
	 * first pass their "<" condition matches nothing.
	 */
	@Override
	public void updateExpiryTime(TaskRunDescriptor taskRunDescriptor, long expiryTime) throws Exception {
		taskRunCompletionsTable.updateExpiryTime(taskRunDescriptor, expiryTime);
		archiveMetaDataTable.updateExpiryTime(taskRunDescriptor, expiryTime);

		taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(taskRunId -> {
			dataSource.execute("UPDATE TaskRuns SET expiryTime = ? WHERE taskRunId = ?", ps -> {
				ps.setTimestamp("expiryTime", expiryTime);
				ps.setString("taskRunId", taskRunId);
				committer.tryCommitUpdateAndDownload(ps, taskRunId);
			});

			extendExpiryTimesRelatedRows(taskRunDescriptor, taskRunId, expiryTime);
		});
	}

	/**
	 * Caller must hold indexFileLock. Resets the scan state, including that of the completions
	 * table, and the string table, then deletes the dictionary. It opens a new compressed row file
	 * under a transaction that continueScan commits. The compressed count and compacted size are
	 * set by continueScan once the new file is built.
	 */
	private void clearIndexFiles() throws Exception {
		assert indexFileLock.isHeldByCurrentThread();
		CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
		rowIndexOutputStream = null;
		assert FileUtils.ensureWritable(indexFile);
		assert FileUtils.ensureWritable(dictionaryFile);
		lastScanTime = DateUtils.YEAR1900;
		taskRunCompletionsTable.resetLastScanTime();
		indexedRowsCount = 0;
		uniqueStrings.clear();
		FileUtils.deleteIfExists(dictionaryFile);
		rowIndexFileTransaction = new Transaction();
		rowIndexOutputStream = CacheFileUtils.createCompressedOutputStream(indexFileLock, indexFile, rowIndexFileTransaction, "TaskRunTableRowCache", "7.03", schemaModificationTime);
	}

	/**
	 * Under the lock, writes pending records and closes the row file. The dictionary is rewritten
	 * only when records were appended and no new-file transaction is still open, so a rebuilt file
	 * that was never committed gets no dictionary. The companion tables are closed afterwards.
	 */
	@Override
	public void close(TaskRunDescriptors taskRunDescriptors) throws Exception {
		try(AutoLock lock = indexFileLock.lockInterruptibly()) {
			// A null stream means the files were never opened; the method then returns without
			// closing the companion tables either.
			if (rowIndexOutputStream == null) return;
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
	 * Caller must hold the lock and have an open stream. Records are only appended, so a run can
	 * appear several times. On reading, each record is applied to the same descriptor in file
	 * order, and compactIndexFiles writes one record per run.
	 */
	private void writePendingToRowIndexFile(TaskRunDescriptors taskRunDescriptors) throws Exception {
		assert indexFileLock.isHeldByCurrentThread();
		for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
			if (!taskRunDescriptor.isPendingForRowIndexFile()) continue;
			assert !taskRunDescriptor.isTemporary();
			// Marked as saved before the record is written, while the lock is held.
			taskRunDescriptor.markSavedToRowIndexFile();
			appendRowIndexFile(rowIndexOutputStream, taskRunDescriptor, uniqueStrings);
			indexedRowsCount += 1;
			rowIndexFileChanged = true;
		}
	}

	/**
	 * Does nothing when the table does not exist for this schema.
	 */
	@Override
	public void updateObsoleteCurrentsTable(ModuleRunDescriptor[] moduleRunDescriptors) throws Exception {
		if (obsoleteCurrentModuleRunsTable != null)
			obsoleteCurrentModuleRunsTable.setCurrents(moduleRunDescriptors);
	}

	/**
	 * Does nothing when the table does not exist for this schema.
	 */
	@Override
	public void deleteFromObsoleteCurrentsTable(ModuleRunDescriptor[] moduleRunDescriptors) throws Exception {
		if (obsoleteCurrentModuleRunsTable != null)
			obsoleteCurrentModuleRunsTable.delete(moduleRunDescriptors);
	}

	/**
	 * Exposes the dictionary file through IndexFileSupporter.
	 */
	@Override
	public File getDictionaryFile() {
		return dictionaryFile;
	}

	/**
	 * Exposes the row index file through IndexFileSupporter.
	 */
	@Override
	public File getIndexFile() {
		return indexFile;
	}

	/**
	 * The lock guarding both cache files; callers outside this class share it through
	 * IndexFileSupporter.
	 */
	@Override
	public AutoLock getIndexFileLock() {
		return indexFileLock;
	}

	/**
	 * The byte length of the compressed head, updated by continueScan when new files are built and
	 * by compactIndexFiles.
	 */
	@Override
	public long getIndexFileSizeAfterLastCompact() { return indexFileSizeAfterLastCompact; }
}
