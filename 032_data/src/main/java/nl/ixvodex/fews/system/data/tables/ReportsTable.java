/*
 * Keeps reports in the database table Reports or, for some runs, in per-run temporary files held
 * in three in-memory maps. continueScan reads rows changed since the previous scan into Report
 * objects, linking each to a task run descriptor; a row whose parent descriptor is not found is
 * skipped, and the next scan is then forced to run. addAll writes reports of temporary runs,
 * temporary IFD activities and SSD activities to temporary files and batch-inserts the rest.
 * consume reads content from a temporary file, then a local blob handle, then a SELECT, in that
 * order. The file maps are guarded by synchronizing on this instance, and close() closes all
 * three.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.FssPartitionedRun;
import nl.ixvodex.fews.system.data.runs.Report;
import nl.ixvodex.fews.system.data.runs.Reports;
import nl.ixvodex.fews.system.data.runs.ReportsStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.TemporaryRandomAccessFile;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils.getTaskRunId;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.addInsertBatch;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.checkForConflictingIndex;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.checkForeignKey;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.checkIndex;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.checkPrimaryKey;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.decorateSqlWithTimeSpan;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.readRequiredStringAsInt;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.readStringAsInt;
import static nl.ixvodex.fews.system.data.runs.SystemActivityType.IFD;
import static nl.ixvodex.fews.system.data.runs.SystemActivityType.SSD;
import static nl.ixvodex.util.Arguments.require;
import static nl.ixvodex.util.CollectionUtils.extend;
import static nl.ixvodex.util.DateUtils.YEAR1900;
import static nl.ixvodex.util.ExceptionUtils.illegalStateWhen;
import static nl.ixvodex.util.FileUtils.replaceInvalidFileNameChars;
import static nl.ixvodex.util.ObjectUtils.ignoreCloseableNullable;

public final class ReportsTable implements ReportsStorage {
    private static final Logger log = LogManager.getLogger();

    private final ExtendedDataSource dataSource;
    private final Committer committer;

    /**
     * Last time that scan was finished
     */
    private volatile long lastScanTime = YEAR1900;
    /**
     * Last time (lastModificationTime local data source) reportsTaskRunDescriptors in this object were loaded from the
     * database
     */
    private long modificationTime = YEAR1900;
    /**
     * Set when a scanned row's task run was not found, so the next continueScan runs even if the
     * table modification time is unchanged.
     */
    private boolean lastScanForeignKeyMissing = false;
    /**
     * Files for reports that are themselves temporary, keyed by run descriptor; their file names
     * carry the prefix "temp".
     */
    private final Map<TaskRunDescriptor, TemporaryRandomAccessFile<Report>> temporaryFiles;
    /**
     * Files for reports of runs whose system activity is a temporary IFD; prefix "ifd".
     */
    private final Map<TaskRunDescriptor, TemporaryRandomAccessFile<Report>> ifdTemporaryFiles;
    /**
     * Files for reports of SSD runs, whether or not the activity is temporary; prefix "ssd".
     */
    private final Map<TaskRunDescriptor, TemporaryRandomAccessFile<Report>> ssdTemporaryFiles;

    ReportsTable(final ExtendedDataSource dataSource) {
        require.notNull(dataSource);
        this.dataSource = dataSource;
        temporaryFiles = new HashMap<>();
        ifdTemporaryFiles = new HashMap<>();
        ssdTemporaryFiles = new HashMap<>();
        committer = new Committer("Reports", "taskRunId", "reportId");
    }

    /**
     * Verifies the schema: a primary key over taskRunId, moduleInstanceId and reportId, indices on
     * globalRowId and localModificationTime, a check against a conflicting index on expiryTime,
     * and a foreign key to TaskRuns.
     */
    public void checkKeysAndIndices() throws SQLException {
        checkPrimaryKey(dataSource, "Reports", "taskRunId", "moduleInstanceId", "reportId");
        checkIndex(dataSource, "Reports", true, "globalRowId");
        checkIndex(dataSource, "Reports", false, "localModificationTime");
        checkForConflictingIndex(dataSource, "Reports", "expiryTime");
        checkForeignKey(dataSource, "Reports", "TaskRuns", "taskRunId");
    }

    @Override
    public Report[] continueScan(final TaskRunDescriptors descriptors, long scanStartTime, final boolean fullScan)
            throws Exception {
        long tableModificationTime = dataSource.getLocal().getTableModificationTime("Reports");
        // Returns an empty array when the table is unchanged since the last load, no parent was
        // missing last time, and no full scan is asked for.
        if (!lastScanForeignKeyMissing && modificationTime == tableModificationTime && !fullScan)
            return Report.clasz.emptyArray();

        // Re-reads a window before the previous scan. For example, lastScanTime 10:00:00 with a
        // tolerance of 5000 ms reads rows from 09:59:55 on; a full scan starts at YEAR1900 and so
        // reads every row.
        long scanFromTime = fullScan ? YEAR1900 : lastScanTime - dataSource.getToleranceMillis();
        // The blob column is only selected when blob handles are supported, so readRow can keep
        // the handle; otherwise consume fetches the content later with its own query.
        String sql = dataSource.getLocal().isBlobHandleSupported()
                ? "SELECT reportId, taskRunId, moduleInstanceId, creationTime, blob, expiryTime, [localModificationTime][localAvailableTime]" +
                " FROM Reports WHERE [localModificationTime][localAvailableTime]>=?"
                : "SELECT reportId, taskRunId, moduleInstanceId, creationTime, expiryTime, [localModificationTime][localAvailableTime]" +
                " FROM Reports WHERE [localModificationTime][localAvailableTime]>=?";
        // Passed to readTaskRunDescriptor for each row; it uses the local source's tolerance, not
        // the one used for scanFromTime.
        final long rowFromTime = scanStartTime - dataSource.getLocal().getToleranceMillis();
        // Reset before parsing; readRow sets it again for any row whose parent is not found.
        lastScanForeignKeyMissing = false;
        // Objects::nonNull drops the nulls readRow returns for skipped rows, so the result holds
        // only resolved reports.
        Report[] reports = dataSource.getLocal().parse(decorateSqlWithTimeSpan(sql, scanFromTime),
                set -> set.setTimestamp(1, scanFromTime),
                resultSet -> resultSet.toArray(Report.clasz, resultSet::error, () -> readRow(resultSet, descriptors, rowFromTime), Objects::nonNull));
        // Both times are updated only after the parse returns, so an exception leaves them as they
        // were and the next scan covers the same window again.
        lastScanTime = scanStartTime;
        modificationTime = tableModificationTime;
        return reports;
    }

    @Nullable
    private Report readRow(
            final ExtendedResultSet resultSet, final TaskRunDescriptors descriptors, long fromTime) throws Exception {
        // sql query should be modified in case other fields are required! Index with all fields is faster!
        String moduleInstanceId = resultSet.getRequiredString("moduleInstanceId");
        long creationTime = resultSet.getRequiredTimeStampAsMillis("creationTime");
        long expiryTime = resultSet.getRequiredTimeStampAsMillis("expiryTime");
        // -1 marks "no handle"; consume then reads the blob with a query.
        long blobHandleIfAvailable = resultSet.isBlobHandleSupported() ? resultSet.getBlobHandle("blob") : -1L;
        int id = readStringAsInt(resultSet, "reportId");

        // Lookup task run descriptor with server time
        TaskRunDescriptor temporaryRunDescriptor = TableUtils.readTaskRunDescriptor(resultSet, descriptors, fromTime);
        // The row is skipped and the flag is set, so the next continueScan runs and can pick the
        // row up once its task run is known.
        if (temporaryRunDescriptor == null) {
            lastScanForeignKeyMissing = true;
            return null; // parent no (yet) available; skip child
        }
        assert !temporaryRunDescriptor.isTemporary();

        return new Report(
                temporaryRunDescriptor, moduleInstanceId, id, creationTime, expiryTime, this, blobHandleIfAvailable);
    }

    @Override
    public void addAll(final Report[] reportRows) throws Exception {
        // All rows must share one run descriptor, because the commit below uses only the first
        // row's run id.
        require.allEquals(reportRows, Report::getTaskRunDescriptor);
        // Returns when every row went to a temporary file; an empty array also returns here, since
        // 0 equals its length.
        if (addTemporary(reportRows) == reportRows.length) return;
        // Reaching the database insert while FssPartitionedRun is partitioned is treated as an
        // illegal state.
        illegalStateWhen(FssPartitionedRun.isPartitioned(), "FssPartitionedRun.isPartitioned()");

        // One connection is allocated to this thread for the insert; the finally block releases it
        // even when the insert fails.
        dataSource.allocateConnectionsToCurrentThread(1, true, "upload report");
        try {
            dataSource.execute("INSERT INTO Reports" +
                    " ([subjectTaskRunId,] blob[, subdirname], expiryTime, reportId, taskRunId, moduleInstanceId)",
                    statement -> {
                        for (final Report reportRow : reportRows) {
                            // Rows already written to a temporary file by addTemporary are left
                            // out of the batch; each row is checked separately because isTemporary
                            // is a per-row property.
                            if (getTemporaryFiles(reportRow) != null) continue;
                            setParameters(statement, reportRow);
                            addInsertBatch(statement, reportRow.getCreationTime());
                        }
                        statement.executeBatch();
                        // The batch is committed in one step under the first row's run id.
                        committer.commitAndDownload(statement, reportRows[0].getTaskRunDescriptor().getId());
                    });
        } finally {
            dataSource.deallocateConnectionsFromCurrentThread();
        }
    }

    /**
     * Writes every report that belongs in a temporary file, creating the file if needed, and
     * returns how many were written so addAll can tell whether any rows remain for the database.
     */
    private int addTemporary(final Report[] reportRows) throws Exception {
        int result = 0;
        for (final Report reportRow : reportRows) {
            TemporaryRandomAccessFile randomAccessFile =
                    ignoreCloseableNullable(getTemporaryFile(reportRow, true));
            if (randomAccessFile != null) {
                result++;
                // The report's content is streamed into the file under the report as key.
                reportRow.consume(inputStream -> randomAccessFile.write(reportRow, inputStream));
            }
        }
        return result;
    }

    // returns null when not temporary
    @Nullable
    private TemporaryRandomAccessFile<Report> getTemporaryFile(
            final Report reportRow, final boolean createIfMissing) throws Exception {
        // Reports that belong in the database get null here and are left to the caller.
        Map<TaskRunDescriptor, TemporaryRandomAccessFile<Report>> temporaryFiles = getTemporaryFiles(reportRow);
        if (temporaryFiles == null) return null;

        TaskRunDescriptor taskRunDescriptor = reportRow.getTaskRunDescriptor();
        // The lookup and creation share one lock with deleteTemporaryFiles, so a file cannot be
        // created twice for one run or be added while it is being removed.
        synchronized (this) {
            TemporaryRandomAccessFile<Report> result = temporaryFiles.get(taskRunDescriptor);
            if (result != null) return result;
            // When reading, a missing file means the run's temporary files were already deleted,
            // so this fails instead of creating an empty file.
            if (!createIfMissing) throw new DataStoreException(reportRow + " is deleted");

            // The file name joins the prefix and the run id. For example, an SSD run with id 42
            // gives fewsTempReports_ssd_42.
            result = new TemporaryRandomAccessFile<>("fewsTempReports_" + getPrefix(reportRow) + "_" + replaceInvalidFileNameChars(taskRunDescriptor.getId(), '_'));
            extend(temporaryFiles, taskRunDescriptor, result);
            return result;
        }
    }

    // returns null when not temporary
    @Nullable
    private Map<TaskRunDescriptor, TemporaryRandomAccessFile<Report>> getTemporaryFiles(final Report reportRow) {
        // A temporary report goes to temporaryFiles before its activity type is checked; IFD needs
        // a temporary activity, while SSD is chosen for any SSD activity.
        if (reportRow.isTemporary()) return temporaryFiles;
        final SystemActivityDescriptor sad = reportRow.getTaskRunDescriptor().getSystemActivityDescriptor();
        final SystemActivityType sat = sad.getType();
        if (sat == IFD && sad.isTemporary()) return ifdTemporaryFiles;
        if (sat == SSD) return ssdTemporaryFiles;
        return null;
    }

    // returns null when not temporary
    @Nullable
    private static String getPrefix(final Report reportRow) {
        // Uses the same checks in the same order as getTemporaryFiles, so each file's prefix
        // matches the map that holds it; both methods have to be changed together.
        if (reportRow.isTemporary()) return "temp";
        final SystemActivityDescriptor systemActivityDescriptor = reportRow.getTaskRunDescriptor().getSystemActivityDescriptor();
        final SystemActivityType type = systemActivityDescriptor.getType();
        if (type == IFD && systemActivityDescriptor.isTemporary()) return "ifd";
        if (type == SSD) return "ssd";
        return null;
    }

    /**
     * Fills the named parameters of the insert for one database-bound report.
     */
    private static void setParameters(
            final ExtendedPreparedStatement statement, final Report reportRow) throws Exception {
        final TaskRunDescriptor taskRunDescriptor = reportRow.getTaskRunDescriptor();
        assert !reportRow.isTemporary();
        log.debug("Add ReportRow:%s", reportRow);

        statement.setString("taskRunId", taskRunDescriptor.getId());
        statement.setString("moduleInstanceId", reportRow.getModuleInstanceId());
        statement.setInt("reportId", reportRow.getId());
        // subjectTaskRunId and subDirName get the value "none" to satisfy their NOT NULL columns.
        statement.setString("subjectTaskRunId", "none"); // NOT NULL
        statement.setBlob("blob", reportRow.getUnsavedBlob()); // NOT NULL
        statement.setTimestamp("expiryTime", reportRow.getExpiryTime()); // NOT NULL
        statement.setString("subDirName", "none"); // NOT NULL
    }

    @Override
    public <E extends Throwable> void consume(
            final Report report, final Consumer<FastBufferedInputStream, E> consumer) throws E, Exception {
        TemporaryRandomAccessFile<Report> randomAccessFile =
                ignoreCloseableNullable(getTemporaryFile(report, false));
        // A temporary file is tried first. getTemporaryFile is called with createIfMissing false,
        // so a deleted temporary run throws DataStoreException here.
        if (randomAccessFile != null) {
            try (FastBufferedInputStream inputStream = randomAccessFile.read(report)) {
                consumer.accept(inputStream);
            }
        } else if (report.getBlobHandle() != -1) {
            try (FastBufferedInputStream inputStream = dataSource.getLocal().getBlobInputStream(report.getBlobHandle())) {
                 consumer.accept(inputStream);
            }
        } else {
            // Otherwise the blob is read by run id and report id using one connection allocated to
            // this thread, which is released in finally.
            dataSource.allocateConnectionsToCurrentThread(1, true, "download report");
            try {
                dataSource.getLocal().consumeBlob("SELECT blob FROM Reports WHERE taskRunId=? AND reportId=?",
                                                   st -> {
                                                       st.setString("taskRunId", report.getTaskRunDescriptor().getId());
                                                       st.setInt("reportId", report.getId());
                                                   }, consumer);
            } finally {
                dataSource.deallocateConnectionsFromCurrentThread();
            }
        }
    }

    @Override
    public boolean deleteTemporary(TaskRunDescriptor temporaryRunDescriptor) throws Exception {
        // Removes only the file for reports that are themselves temporary, keyed by this
        // descriptor.
        return deleteTemporaryFiles(temporaryFiles, temporaryRunDescriptor);
    }

    @Override
    public boolean deleteTemporaryRun(
            final TaskRunDescriptor systemActivityDescriptor) throws Exception {
        require.notNullAnd(TaskRunDescriptor::isTemporary, systemActivityDescriptor);
        // The non-short-circuit | makes all three maps get cleared even when an earlier one
        // already returned true.
        return deleteTemporaryFiles(temporaryFiles, systemActivityDescriptor) |
                deleteTemporaryFiles(ifdTemporaryFiles, systemActivityDescriptor) |
                deleteTemporaryFiles(ssdTemporaryFiles, systemActivityDescriptor);
    }

    private boolean deleteTemporaryFiles(final Map<TaskRunDescriptor, TemporaryRandomAccessFile<Report>> temporaryFiles,
            final TaskRunDescriptor temporaryRunDescriptor) throws Exception {
        synchronized (this) {
            // try-with-resources closes the removed file; when nothing was mapped the resource is
            // null, Java skips closing it, and false is returned.
            try (TemporaryRandomAccessFile<Report> file = temporaryFiles.remove(temporaryRunDescriptor)) {
                return file != null;
            }
        }
    }

    @Override
    public void delete(final Report[] reports) throws Exception {
        dataSource.execute("DELETE FROM Reports WHERE taskRunId = ? AND reportId = ?",
                (connection, statement) -> {
                    for (Report reportRow : reports) {
                        // Temporary reports, reports of temporary runs and unsaved reports are
                        // skipped, since they have no row to delete.
                        if (reportRow.isTemporary() || reportRow.getTaskRunDescriptor().isTemporary() ||
                                !reportRow.isSaved()) continue;
                        statement.setString("taskRunId", reportRow.getTaskRunDescriptor().getId());
                        statement.setInt("reportId", reportRow.getId());
                        final int deleted = statement.executeUpdate();
                        // Zero or several deleted rows are only logged; the loop continues with
                        // the next report.
                        if (deleted == 0) log.error("Can not delete %s", reportRow);
                        if (deleted > 1) log.error("Multiple report deleted, multiple reports share the same id %s", reportRow);
                    }
                    // One commit covers every delete in the loop.
                    FewsSqlUtils.commit(statement);
                });
    }

    @Override
    public void close() {
        close(temporaryFiles);
        close(ifdTemporaryFiles);
        close(ssdTemporaryFiles);
    }

    @Override
    public void updateExpiryTime(final TaskRunDescriptor systemActivityDescriptor, final long expiryTime) throws Exception {
        // For each id yielded by forEachDecorated, a separate UPDATE sets the expiry time and is
        // committed by the committer.
        systemActivityDescriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(
                id -> dataSource.execute("UPDATE Reports SET expiryTime = ? WHERE taskRunId = ?",
                        statement -> {
                            statement.setTimestamp("expiryTime", expiryTime);
                            statement.setString("taskRunId", id);
                            committer.tryCommitUpdateAndDownload(statement, id);
                        }));
    }

    /**
     * Checks that every database row is present in the given Reports index and passes each found
     * report to the consumer; it returns false when rows are missing.
     */
    @Override
    @SuppressWarnings("squid:S3776") // Cognitive Complexity of methods should not be too high
    public boolean forEach(final Reports reports, final TaskRunDescriptors descriptors,
            final Consumer<Report, Exception> consumer, final boolean verbose, final boolean fullScan) throws Exception {
        if(verbose) log.info("Validate reports table index started");

        return dataSource.getLocal().parse("SELECT reportId, taskRunId, moduleInstanceId, [localModificationTime][localAvailableTime] FROM Reports", set -> {
            // when full scan all reports are checked; otherwise rows that will become visible on the next continue scan are tolerated
            long tolerance = fullScan ? Long.MAX_VALUE : lastScanTime - dataSource.getLocal().getToleranceMillis();

            // when errors, statistics and one example are reported to the log
            int errors = 0;
            int checkedRecords = 0;
            String temporaryRunId = null;
            int reportId = -1;

            while (set.next()) {
                try {
                    // Lookup task run descriptor
                    String runId = getTaskRunId(set.getRequiredString("taskRunId"));
                    TaskRunDescriptor taskRunDescriptor = descriptors.get(runId);
                    // Rows whose task run is unknown are not counted, neither as checked nor as
                    // errors.
                    if (taskRunDescriptor == null) continue; // skip check, since parent no (yet) available

                    int id = readRequiredStringAsInt(set, "reportId");
                    Report reportRow = reports.get(taskRunDescriptor, id, set.getRequiredString("moduleInstanceId"));

                    FewsSqlUtils.markLocalModificationTimeUsed(set);
                    // A row is counted when the index has it, or when the next continueScan would
                    // not pick it up anyway; the second case counts as an error.
                    if (reportRow != null || !FewsSqlUtils.isVisibleOnNextContinueScan(set, tolerance)) {
                        ++checkedRecords;
                        if (reportRow == null) {
                            ++errors;
                            // Only the first missing run id and report id are kept, for the
                            // summary log line.
                            if (temporaryRunId == null) {
                                temporaryRunId = runId;
                                reportId = id;
                            }
                        } else {
                            consumer.accept(reportRow);
                        }
                    }
                } catch (Exception e) {
                    // A failure on one row is reported to the result set and the loop goes on with
                    // the next row.
                    set.error(e);
                }
            }
            // Returns true only when no checked row was missing from the index.
            if (errors == 0) {
                if (verbose) log.info("All %d reports are available in the index", checkedRecords);
                return true;
            } else {
                log.error("DataStore.Error: %d of %d database reports are missing in the index (first missing %s %d)", errors, checkedRecords, temporaryRunId, reportId);
                return false;
            }
        });
    }

    private static void close(
            final Map<TaskRunDescriptor, TemporaryRandomAccessFile<Report>> temporaryFiles) {
        // An IOException stops closing this map's remaining files and is only logged; close()
        // still goes on to the other maps.
        try {
            for (final TemporaryRandomAccessFile temporaryFile : temporaryFiles.values()) {
                temporaryFile.close();
            }
        } catch (final IOException e) {
            log.error(e);
        }
    }
}
