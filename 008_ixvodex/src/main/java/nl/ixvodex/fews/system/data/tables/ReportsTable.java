/*
 * Stores report contents for task runs, either as rows of the Reports table or in temporary files
 * on local disk, one file per task run. Reports that are temporary themselves, or whose run
 * belongs to a temporary IFD activity or to an SSD activity, go to one of three maps of temporary
 * files; all others are batch-inserted and committed through the committer. continueScan and
 * forEach share lastScanTime, so that forEach can skip rows the next scan will pick up anyway.
 * consume streams a report from whichever place holds it: its temporary file, a blob handle, or a
 * SELECT on the table.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.FssPartitionedRun;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.Report;
import nl.ixvodex.fews.system.data.runs.Reports;
import nl.ixvodex.fews.system.data.runs.ReportsStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.TemporaryRandomAccessFile;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReportsTable implements ReportsStorage {
	private static final Logger log = LogManager.getLogger();

	private final ExtendedDataSource dataSource;
	private final Committer committer;
	/**
	 * Local maximum modification time passed to the previous continueScan; the next scan starts at
	 * this value minus the tolerance.
	 */
	private volatile long lastScanTime = DateUtils.YEAR1900;
	/**
	 * Table modification time seen by the previous scan; while the database still reports this
	 * value, continueScan can skip its query.
	 */
	private long modificationTime = DateUtils.YEAR1900;
	/**
	 * Set by readRow when a row's task run could not be resolved; it forces the next continueScan
	 * to query again so those rows are retried.
	 */
	private boolean lastScanForeignKeyMissing = false;
	/**
	 * Each of the three maps is accessed under its own monitor in getTemporaryFile and
	 * deleteTemporaryFiles.
	 */
	private final Map<TaskRunDescriptor, TemporaryRandomAccessFile> temporaryFiles = new HashMap<>();
	private final Map<TaskRunDescriptor, TemporaryRandomAccessFile> ifdTemporaryFiles = new HashMap<>();
	private final Map<TaskRunDescriptor, TemporaryRandomAccessFile> ssdTemporaryFiles = new HashMap<>();

	ReportsTable(ExtendedDataSource dataSource) {
		Arguments.require.notNull(dataSource);
		this.dataSource = dataSource;
		this.committer = new Committer("Reports", "taskRunId", "reportId");
	}

	public void checkKeysAndIndices() throws SQLException {
		FewsSqlUtils.checkPrimaryKey(dataSource, "Reports", "taskRunId", "moduleInstanceId", "reportId");
		FewsSqlUtils.checkIndex(dataSource, "Reports", true, "globalRowId");
		FewsSqlUtils.checkIndex(dataSource, "Reports", false, "localModificationTime");
		FewsSqlUtils.checkIndex(dataSource, "Reports", false, "expiryTime");
		FewsSqlUtils.checkForeignKey(dataSource, "Reports", "ModuleInstanceRuns", "taskRunId", "moduleInstanceId");
	}

	@Override
	public Report[] continueScan(TaskRunDescriptors taskRunDescriptors, ModuleRunDescriptors moduleRunDescriptors,
			long localMaxModificationTime, boolean validateAll)
			throws Exception {
		long dataBaseModificationTime = dataSource.getLocal().getTableModificationTime("Reports");
		// The query is skipped only if the table is unchanged, no row was dropped for a missing
		// task run last time, and no full validation is asked for.
		if (!lastScanForeignKeyMissing && modificationTime == dataBaseModificationTime && !validateAll)
			return Report.clasz.emptyArray();

		// validateAll scans all rows, not only those modified since the last scan
		long startTimeExcluding = validateAll ? DateUtils.YEAR1900 : lastScanTime - dataSource.getToleranceMillis();
		// The blob column is selected only where blob handles are supported, so readRow can keep
		// the handle and consume can read through it later.
		String sqlSelect = dataSource.getLocal().isBlobHandleSupported()
				? "SELECT reportId, taskRunId, moduleInstanceId, creationTime, blob, expiryTime, [localModificationTime][localAvailableTime] " +
				"FROM Reports WHERE [localModificationTime][localAvailableTime]>=?"
				: "SELECT reportId, taskRunId, moduleInstanceId, creationTime, expiryTime, [localModificationTime][localAvailableTime] " +
				"FROM Reports WHERE [localModificationTime][localAvailableTime]>=?";
		// The cutoff for resolving task runs comes from the new localMaxModificationTime, not from
		// the previous scan time.
		long toleranceCutoff = localMaxModificationTime - dataSource.getLocal().getToleranceMillis();
		// Reset before parsing; readRow sets it again for any row whose run is not found.
		lastScanForeignKeyMissing = false;
		// Rows for which readRow returns null are dropped by the Objects::nonNull filter.
		Report[] reports = dataSource.getLocal().parse(FewsSqlUtils.decorateSqlWithTimeSpan(sqlSelect, startTimeExcluding), statement -> {
			statement.setTimestamp(1, startTimeExcluding);
		}, set -> (Report[]) set.toArray(Report.clasz, set::error,
				() -> {
					try {
						return readRow(set, taskRunDescriptors, toleranceCutoff);
					} catch (Throwable t) {
						// Lets the checked SQLException or DataStoreException of readRow leave the
						// supplier lambda without being wrapped.
						throw rethrow(t);
					}
				},
				Objects::nonNull));
		// Scan state is updated only after the parse succeeded; if it throws, the next call
		// repeats the same time window.
		lastScanTime = localMaxModificationTime;
		modificationTime = dataBaseModificationTime;
		return reports;
	}

	private Report readRow(ExtendedResultSet set, TaskRunDescriptors taskRunDescriptors, long cutoffTime) throws SQLException, DataStoreException {
		String moduleInstanceId = set.getString("moduleInstanceId");
		long creationTime = set.getTimeStampAsMillis("creationTime");
		// A missing expiry time is read as Long.MAX_VALUE.
		long expiryTime = set.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE);
		// -1 marks a report without a blob handle; consume then falls back to a query.
		long blobHandle = set.isBlobHandleSupported() ? set.getBlobHandle("blob") : -1;
		int reportId = FewsSqlUtils.readStringAsInt(set, "reportId");
		TaskRunDescriptor taskRunDescriptor = TableUtils.readTaskRunDescriptor(set, taskRunDescriptors, cutoffTime);
		if (taskRunDescriptor == null) {
			lastScanForeignKeyMissing = true;
			return null;
		}
		assert !taskRunDescriptor.isTemporary();
		return new Report(taskRunDescriptor, moduleInstanceId, reportId, creationTime, expiryTime, this, blobHandle);
	}

	@Override
	public void addAll(Report[] reports) throws Exception {
		// All reports must share one task run, because the commit below uses the id of reports[0]
		// for the whole batch.
		Arguments.require.allEquals(reports, Report::getTaskRunDescriptor);
		// Reports that belong in temporary files are written there first; if that covers all of
		// them, the database is not touched.
		int storedCount = addTemporary(reports);
		if (storedCount == reports.length) return;
		// A partitioned run cannot insert into the database, so any report left over here throws.
		if (FssPartitionedRun.isPartitioned()) throw new IllegalStateException("FssPartitionedRun.isPartitioned()");
		// One connection is reserved for this thread and always released in the finally block.
		dataSource.allocateConnectionsToCurrentThread(1, true, "upload report");
		try {
			dataSource.execute("INSERT INTO Reports (subjectTaskRunId, blob, subdirname, expiryTime, reportId, " +
					"taskRunId, moduleInstanceId)", statement -> {
				for (Report report : reports) {
					// Skips the reports already written to temporary files by addTemporary.
					if (getTemporaryFiles(report) == null) {
						setParameters(statement, report);
						FewsSqlUtils.addInsertBatch(statement, report.getCreationTime());
					}
				}
				statement.executeBatch();
				committer.commitAndDownload(statement, reports[0].getTaskRunDescriptor().getId());
			});
		} finally {
			dataSource.deallocateConnectionsFromCurrentThread();
		}
	}

	private int addTemporary(Report[] reports) throws Exception {
		int storedCount = 0;
		for (Report report : reports) {
			TemporaryRandomAccessFile temporaryFile = getTemporaryFile(report, true);
			if (temporaryFile != null) {
				++storedCount;
				// The report's content is copied into the run's temporary file, stored under that
				// report.
				report.consume(inputStream -> temporaryFile.write(report, inputStream));
			}
		}
		return storedCount;
	}

	private TemporaryRandomAccessFile getTemporaryFile(Report report, boolean createIfNotFound) throws Exception {
		Map<TaskRunDescriptor, TemporaryRandomAccessFile> taskRunToTemporaryFileMap = getTemporaryFiles(report);
		if (taskRunToTemporaryFileMap == null) return null;
		TaskRunDescriptor taskRunDescriptor = report.getTaskRunDescriptor();
		// Holding the map's monitor keeps two threads from creating separate files for the same
		// run.
		synchronized (taskRunToTemporaryFileMap) {
			TemporaryRandomAccessFile temporaryFile = taskRunToTemporaryFileMap.get(taskRunDescriptor);
			if (temporaryFile != null) return temporaryFile;
			if (!createIfNotFound)
				throw new DataStoreException(report + " is deleted");
			// The file name joins the prefix and the task run id, with characters invalid in a
			// file name replaced by '_'.
			temporaryFile = new TemporaryRandomAccessFile("fewsTempReports_" + getPrefix(report) + "_" +
					FileUtils.replaceInvalidFileNameChars(taskRunDescriptor.getId(), '_'));
			CollectionUtils.extend(taskRunToTemporaryFileMap, taskRunDescriptor, temporaryFile);
			return temporaryFile;
		}
	}

	/**
	 * Returns null for reports that live in the database; the checks must stay in the same order
	 * as in getPrefix so a file's name matches the map it sits in.
	 */
	private Map<TaskRunDescriptor, TemporaryRandomAccessFile> getTemporaryFiles(
			Report report) {
		if (report.isTemporary()) return temporaryFiles;
		SystemActivityDescriptor sad = report.getTaskRunDescriptor().getSystemActivityDescriptor();
		SystemActivityType type = sad.getType();
		if (type == SystemActivityType.IFD && sad.isTemporary()) return ifdTemporaryFiles;
		if (type == SystemActivityType.SSD) return ssdTemporaryFiles;
		return null;
	}

	/**
	 * Returns null only in the case where getTemporaryFiles also returns null, and
	 * getTemporaryFile never reaches this call then.
	 */
	private static String getPrefix(Report report) {
		if (report.isTemporary()) return "temp";
		SystemActivityDescriptor sad = report.getTaskRunDescriptor().getSystemActivityDescriptor();
		SystemActivityType type = sad.getType();
		if (type == SystemActivityType.IFD && sad.isTemporary()) return "ifd";
		if (type == SystemActivityType.SSD) return "ssd";
		return null;
	}

	private static void setParameters(ExtendedPreparedStatement statement, Report row) throws Exception {
		TaskRunDescriptor taskRunDescriptor = row.getTaskRunDescriptor();
		assert !row.isTemporary();
		if (log.isDebugEnabled()) log.debug("Add ReportRow:" + row);
		statement.setString("taskRunId", taskRunDescriptor.getId());
		statement.setString("moduleInstanceId", row.getModuleInstanceId());
		statement.setInt("reportId", row.getId());
		// subjectTaskRunId and subDirName are filled with the fixed value "none"; creationTime is
		// bound by addInsertBatch instead.
		statement.setString("subjectTaskRunId", "none");
		statement.setBlob("blob", row.getUnsavedBlob());
		statement.setTimestamp("expiryTime", row.getExpiryTime());
		statement.setString("subDirName", "none");
	}

	@Override
	public <E extends Throwable> void consume(Report row, Consumer<InputStream, E> consumer)
			throws E, Exception {
		// Tries the temporary file first, then the blob handle from the scan, and only then a
		// database query.
		TemporaryRandomAccessFile temporaryFile = getTemporaryFile(row, false);
		if (temporaryFile != null) {
			try (InputStream inputStream = temporaryFile.read(row)) {
				consumer.accept(inputStream);
			}
			return;
		}
		if (row.getBlobHandle() != -1) {
			try (BlobInputStream inputStream = dataSource.getLocal().getBlobInputStream(row.getBlobHandle())) {
				consumer.accept(inputStream);
			}
			return;
		}
		dataSource.allocateConnectionsToCurrentThread(1, true, "download report");
		try {
			dataSource.getLocal().consumeBlob("SELECT blob FROM Reports WHERE taskRunId=? AND reportId=?", statement -> {
				statement.setString("taskRunId", row.getTaskRunDescriptor().getId());
				statement.setInt("reportId", row.getId());
			}, consumer::accept);
		} finally {
			dataSource.deallocateConnectionsFromCurrentThread();
		}
	}

	@Override
	public boolean deleteTemporary(TaskRunDescriptor taskRunDescriptor) throws Exception {
		// Only the map for temporary reports is cleared; the result is true if a file was removed
		// and closed.
		return deleteTemporaryFiles(temporaryFiles, taskRunDescriptor);
	}

	@Override
	public boolean deleteTemporaryRun(TaskRunDescriptor taskRunDescriptor) throws Exception {
		Arguments.require.notNullAnd(TaskRunDescriptor::isTemporary, taskRunDescriptor);
		// The non-short-circuit | ensures all three maps are cleared even when an earlier one
		// already returned true.
		return deleteTemporaryFiles(temporaryFiles, taskRunDescriptor)
				| deleteTemporaryFiles(ifdTemporaryFiles, taskRunDescriptor)
				| deleteTemporaryFiles(ssdTemporaryFiles, taskRunDescriptor);
	}

	private static boolean deleteTemporaryFiles(Map<TaskRunDescriptor, TemporaryRandomAccessFile> taskRunToTemporaryFileMap, TaskRunDescriptor taskRunDescriptor) throws Exception {
		synchronized (taskRunToTemporaryFileMap) {
			TemporaryRandomAccessFile temporaryFile = taskRunToTemporaryFileMap.remove(taskRunDescriptor);
			if (temporaryFile == null) return false;
			temporaryFile.close();
			return true;
		}
	}

	@Override
	public void delete(Report[] rows) throws Exception {
		dataSource.execute("DELETE FROM Reports WHERE taskRunId = ? AND reportId = ?", (c, s) -> {
			for (Report row : rows) {
				// Rows that were never written to the table are skipped: temporary reports,
				// reports of temporary runs, and unsaved reports.
				if (row.isTemporary()
						|| row.getTaskRunDescriptor().isTemporary()
						|| !row.isSaved()) continue;
				s.setString("taskRunId", row.getTaskRunDescriptor().getId());
				s.setInt("reportId", row.getId());
				int modifications = s.executeUpdate();
				// A count of 0 or above 1 is logged but does not stop the loop; all deletes are
				// committed together afterwards.
				if (modifications == 0) {
					log.error("Can not delete " + row);
				}
				if (modifications > 1)
					log.error("Multiple report deleted," +
							" multiple reports share the same id " + row);
			}
			FewsSqlUtils.commit(s);
		});
	}

	@Override
	public void close() {
		close(temporaryFiles);
		close(ifdTemporaryFiles);
		close(ssdTemporaryFiles);
	}

	/**
	 * Files stay in the map after closing; the first IOException is logged and ends the loop for
	 * this map, while close() still handles the other maps.
	 */
	private static void close(Map<TaskRunDescriptor, TemporaryRandomAccessFile> taskRunToTemporaryFileMap) {
		try {
			for (TemporaryRandomAccessFile swapFile : taskRunToTemporaryFileMap.values())
				swapFile.close();
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
	}

	@Override
	public void updateExpiryTime(TaskRunDescriptor taskRunDescriptor, long expiryTime) throws Exception {
		// One UPDATE is run and committed for each decorated form of the run's task run id.
		taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated((t) -> {
			dataSource.execute("UPDATE Reports SET expiryTime = ? WHERE taskRunId = ?",
					s -> {
						s.setTimestamp("expiryTime", expiryTime);
						s.setString("taskRunId", t);
						committer.tryCommitUpdateAndDownload(s, t);
					});
		});
	}

	@Override
	public boolean forEach(Reports indexReports, TaskRunDescriptors taskRunDescriptors,
			Consumer<Report, Exception> consumePersistedRow, boolean validateAll, boolean logSuccess)
			throws Exception {
		if (validateAll)
			log.info("Validate reports table index started");

		return dataSource.getLocal().parse("SELECT reportId, taskRunId, moduleInstanceId, [localModificationTime][localAvailableTime]" +
				" FROM Reports", set -> {
			// Rows missing from the index but visible on the next continueScan are skipped below,
			// as the scan will add them; with validateAll the cutoff becomes Long.MAX_VALUE.
			long cutoffTime = validateAll ? Long.MAX_VALUE : lastScanTime - dataSource.getLocal().getToleranceMillis();

			int missingCount = 0;
			int rowCount = 0;
			String firstReportTaskRunId = null;
			int firstReportId = -1;

			while (set.next()) {
				try {
					// The stored id is undecorated before lookup; rows of unknown task runs are
					// neither counted nor reported.
					String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(set.getString("taskRunId"));
					TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(taskRunId);
					if (taskRunDescriptor == null) continue;
					int reportId = FewsSqlUtils.readStringAsInt(set, "reportId");
					Report report = indexReports.get(taskRunDescriptor, reportId, set.getString("moduleInstanceId"));
					FewsSqlUtils.markLocalModificationTimeUsed(set);
					// Only rows that count toward rowCount reach the consumer or the missing
					// count.
					if (report == null && FewsSqlUtils.isVisibleOnNextContinueScan(set, cutoffTime))
						continue;

					++rowCount;
					if (report == null) {
						++missingCount;
						if (firstReportTaskRunId == null) {
							firstReportTaskRunId = taskRunId;
							firstReportId = reportId;
						}
					} else consumePersistedRow.accept(report);
				} catch (Exception e) {
					// A failing row is handed to set.error and the loop continues with the next
					// row.
					set.error(e);
				}
			}

			// The result is true only when every counted row was found in the index; otherwise the
			// first missing row is named in the error log.
			if (missingCount == 0) {
				if (logSuccess) {
					if (log.isInfoEnabled())
						log.info("All " + rowCount + " reports are available in the index");
				}
				return true;
			} else {
				log.error("DataStore.Error: " + missingCount + " of " + rowCount + " database reports are missing in the index (first missing "
						+ firstReportTaskRunId
						+ " " + firstReportId + ")");
				return false;
			}
		});
	}

	// Rethrows a checked exception from inside a lambda without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast is unchecked and erased, so the original throwable is thrown as is; the
		// RuntimeException return type lets callers write throw rethrow(t).
		throw (T) thrown;
	}
}
