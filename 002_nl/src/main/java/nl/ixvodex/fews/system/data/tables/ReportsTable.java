/*
 * Stores the content of task-run reports either in the Reports table or in per-run temporary files
 * kept in three in-memory maps. continueScan queries rows changed since the previous scan and
 * turns each into a Report through readRow, dropping rows whose task run cannot be resolved.
 * addAll sends reports of temporary runs, temporary IFD runs and SSD runs to temporary files and
 * batch-inserts the rest. consume reads a report back from whichever store holds it. Each map is
 * locked on itself when files are looked up, created or removed, and deleteTemporary,
 * deleteTemporaryRun and close close those files.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.Report;
import nl.ixvodex.fews.system.data.runs.ReportsStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.TemporaryRandomAccessFile;

import org.apache.log4j.Logger;

public class ReportsTable implements ReportsStorage {
    private static final Logger log = Logger.getLogger(ReportsTable.class);
    private final ExtendedDataSource dataSource;
    private final Committer committer;
    /**
     * Scan time passed to the last scan that actually ran the query; the next incremental query
     * starts from this value minus the data source tolerance.
     */
    private volatile long lastScanTime = DateUtils.YEAR1900;
    /**
     * Table modification time seen by the last executed scan; if it is unchanged, no key was
     * missing and no full scan is asked for, continueScan returns an empty array without querying.
     */
    private long modificationTime = DateUtils.YEAR1900;
    /**
     * Set by readRow when a row's task run descriptor could not be resolved, which forces the next
     * continueScan to query again even if the table is unchanged.
     */
    private boolean lastScanForeignKeyMissing = false;
    /**
     * Each of the three maps holds one file per task run; getTemporaryFiles decides which map a
     * report belongs to.
     */
    private final Map<TaskRunDescriptor, TemporaryRandomAccessFile> temporaryFiles = new HashMap<TaskRunDescriptor, TemporaryRandomAccessFile>();
    private final Map<TaskRunDescriptor, TemporaryRandomAccessFile> ifdTemporaryFiles = new HashMap<TaskRunDescriptor, TemporaryRandomAccessFile>();
    private final Map<TaskRunDescriptor, TemporaryRandomAccessFile> ssdTemporaryFiles = new HashMap<TaskRunDescriptor, TemporaryRandomAccessFile>();

    ReportsTable(ExtendedDataSource dataSource) {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
        this.committer = new Committer("Reports", "taskRunId", "reportId");
    }

    /**
     * Checks the primary key on (taskRunId, moduleInstanceId, reportId), the indices on
     * globalRowId, localModificationTime and expiryTime, and the foreign key to
     * ModuleInstanceRuns.
     */
    public void checkKeysAndIndices() throws SQLException {
        FewsSqlUtils.checkPrimaryKey(dataSource, "Reports", "taskRunId", "moduleInstanceId", "reportId");
        FewsSqlUtils.checkIndex(dataSource, "Reports", true, "globalRowId");
        FewsSqlUtils.checkIndex(dataSource, "Reports", false, "localModificationTime");
        FewsSqlUtils.checkIndex(dataSource, "Reports", false, "expiryTime");
        FewsSqlUtils.checkForeignKey(dataSource, "Reports", "ModuleInstanceRuns", "taskRunId", "moduleInstanceId");
    }

    @Override
    public Report[] continueScan(final TaskRunDescriptors descriptors, ModuleRunDescriptors moduleDescriptors, long lastScanTime, boolean fullScan) throws Exception {
        long tableModificationTime = dataSource.getLocal().getTableModificationTime("Reports");
        if (lastScanForeignKeyMissing || modificationTime != tableModificationTime || fullScan) {
            // The parameter lastScanTime shadows the field, so this.lastScanTime is the previous
            // scan's time. Example: previous scan at 10:00:00.000 with a 2000 ms tolerance queries
            // from 09:59:58.000, and a full scan queries from 1900.
            long sqlFromTime = fullScan ? DateUtils.YEAR1900 : this.lastScanTime - dataSource.getToleranceMillis();
            // The blob column is selected only when blob handles are supported, so readRow can
            // keep a handle; otherwise consume must query the blob again.
            String sql = dataSource.getLocal().isBlobHandleSupported() ?
                    "SELECT reportId, taskRunId, moduleInstanceId, creationTime, blob, expiryTime, [localModificationTime][localAvailableTime]" +
                            " FROM Reports" + " WHERE [localModificationTime][localAvailableTime]>=?" :
                    "SELECT reportId, taskRunId, moduleInstanceId, creationTime, expiryTime, [localModificationTime][localAvailableTime]" +
                            " FROM Reports" + " WHERE [localModificationTime][localAvailableTime]>=?";
            final long descriptorFromTime = lastScanTime - dataSource.getLocal().getToleranceMillis();
            // Cleared before parsing so that only this scan's rows decide whether the flag is set
            // again.
            lastScanForeignKeyMissing = false;
            // readRow returns null for rows without a resolvable descriptor, and the
            // Objects::nonNull filter drops them from the result.
            Report[] newRows = dataSource.getLocal().parse(
                    FewsSqlUtils.decorateSqlWithTimeSpan(sql, sqlFromTime),
                    (ExtendedPreparedStatement statement) -> statement.setTimestamp(1, sqlFromTime),
                    (ExtendedResultSet resultSet) -> resultSet.toArray(Report.clasz,
                            resultSet::error,
                            () -> readRow(resultSet, descriptors, descriptorFromTime),
                            Objects::nonNull));
            // Both scan markers are updated only after parsing succeeds, so a failed scan leaves
            // them unchanged and the next call repeats the same range.
            this.lastScanTime = lastScanTime;
            modificationTime = tableModificationTime;
            return newRows;
        }
        return Report.clasz.emptyArray();
    }

    private Report readRow(ExtendedResultSet resultSet, TaskRunDescriptors descriptors, long descriptorFromTime) throws SQLException, DataStoreException {
        String reportIdText = resultSet.getString("reportId");
        String moduleInstanceId = resultSet.getString("moduleInstanceId");
        long creationTime = resultSet.getTimeStampAsMillis("creationTime");
        // A missing expiry time becomes Long.MAX_VALUE.
        long expiryTime = resultSet.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE);
        // -1 marks "no handle", which consume checks before falling back to a query.
        long blobHandle = resultSet.isBlobHandleSupported() ? resultSet.getBlobHandle("blob") : -1;
        // reportId is stored as text and parsed over its whole length, with -1 on failure; for
        // example "12a" gives -1 and the row fails with a DataStoreException.
        int reportId = TextUtils.tryParseInt(reportIdText, 0, reportIdText.length(), -1);
        if (reportId == -1) {
            throw new DataStoreException("Invalid report id " + reportIdText);
        }
        TaskRunDescriptor descriptor = TableUtils.readTaskRunDescriptor(resultSet, descriptors, descriptorFromTime);
        if (descriptor == null) {
            lastScanForeignKeyMissing = true;
            return null;
        }
        assert !descriptor.isTemporary();
        return new Report(descriptor, moduleInstanceId, reportId, creationTime, expiryTime, this, blobHandle);
    }

    @Override
    public void addAll(Report[] reports) throws Exception {
        // All reports must belong to one task run, because the commit below uses the first
        // report's run id.
        Arguments.require.allEquals(reports, Report::getTaskRunDescriptor);
        // When every report went to a temporary file the database is not touched; an empty array
        // also returns here, since 0 equals its length.
        if (addTemporary(reports) == reports.length) {
            return;
        }
        String sql = "INSERT INTO Reports (subjectTaskRunId, blob, subdirname, expiryTime, reportId, taskRunId, moduleInstanceId)";
        dataSource.execute(sql, (ExtendedPreparedStatement statement) -> {
            for (Report report : reports) {
                // Reports already written to temporary files by addTemporary are left out of the
                // batch.
                if (getTemporaryFiles(report) == null) {
                    setParameters(statement, report);
                    FewsSqlUtils.addInsertBatch(statement, report.getCreationTime());
                }
            }
            statement.executeBatch();
            committer.commitAndDownload(statement,
                    reports[0].getTaskRunDescriptor().getId());
        });
    }

    private int addTemporary(Report[] reports) throws Exception {
        int i = 0;
        for (Report report : reports) {
            // create is true, so the first report of a run creates that run's file.
            TemporaryRandomAccessFile temporaryFile = getTemporaryFile(report, true);
            if (temporaryFile != null) {
                i++;
                report.consume(stream -> temporaryFile.write(report, stream));
            }
        }
        return i;
    }

    private TemporaryRandomAccessFile getTemporaryFile(Report report, boolean create) throws Exception {
        Map<TaskRunDescriptor, TemporaryRandomAccessFile> temporaryFiles = getTemporaryFiles(report);
        if (temporaryFiles == null) {
            return null;
        }
        TaskRunDescriptor taskRunDescriptor = report.getTaskRunDescriptor();
        // Lookup and creation happen under the map's lock, so concurrent writers for the same run
        // share one file.
        synchronized (temporaryFiles) {
            TemporaryRandomAccessFile file = temporaryFiles.get(taskRunDescriptor);
            if (file != null) {
                return file;
            }
            // With create false, a routed report that has no file means its run's files were
            // deleted, so reading it fails.
            if (create) {
                // The file name combines getPrefix's value with the run id, in which characters
                // not allowed in file names are replaced by '_'.
                TemporaryRandomAccessFile temporaryRandomAccessFile = new TemporaryRandomAccessFile("fewsTempReports_" +
                        getPrefix(report) + '_' + FileUtils.replaceInvalidFileNameChars(taskRunDescriptor.getId(), '_'));
                CollectionUtils.extend(temporaryFiles, taskRunDescriptor, temporaryRandomAccessFile);
                return temporaryRandomAccessFile;
            } else {
                throw new DataStoreException(report + " is deleted");
            }
        }
    }

    /**
     * Returns null for reports that belong in the database. A temporary report is checked first
     * and goes to the general map whatever its activity type.
     */
    private Map<TaskRunDescriptor, TemporaryRandomAccessFile> getTemporaryFiles(Report report) {
        if (report.isTemporary()) {
            return temporaryFiles;
        } else { // reports of temporary IFD runs and SSD runs are also kept in temporary files
            SystemActivityDescriptor systemActivityDescriptor = report.getTaskRunDescriptor().getSystemActivityDescriptor();
            SystemActivityType type = systemActivityDescriptor.getType();
            if (type == SystemActivityType.IFD && systemActivityDescriptor.isTemporary()) {
                return ifdTemporaryFiles;
            }
            if (type == SystemActivityType.SSD) {
                return ssdTemporaryFiles;
            }
            return null;
        }
    }

    /**
     * Uses the same branch order as getTemporaryFiles, so the prefix in a file name matches the
     * map that holds the file; a change to one method must be made in both.
     */
    private static String getPrefix(Report report) {
        if (report.isTemporary()) {
            return "temp";
        } else {
            SystemActivityDescriptor systemActivityDescriptor = report.getTaskRunDescriptor().getSystemActivityDescriptor();
            SystemActivityType type = systemActivityDescriptor.getType();
            if (type == SystemActivityType.IFD && systemActivityDescriptor.isTemporary()) {
                return "ifd";
            }
            if (type == SystemActivityType.SSD) {
                return "ssd";
            }
            return null;
        }
    }

    /**
     * Parameters are set by column name; subjectTaskRunId and subDirName are always "none", and
     * the blob comes from the report's unsaved content.
     */
    private static void setParameters(ExtendedPreparedStatement statement, Report report) throws Exception {
        TaskRunDescriptor taskRunDescriptor = report.getTaskRunDescriptor();
        assert !report.isTemporary();
        if (log.isDebugEnabled()) log.debug("Add ReportRow:" + report);
        statement.setString("taskRunId", taskRunDescriptor.getId());
        statement.setString("moduleInstanceId", report.getModuleInstanceId());
        statement.setInt("reportId", report.getId());
        statement.setString("subjectTaskRunId", "none");
        statement.setBlob("blob", report.getUnsavedBlob());
        statement.setTimestamp("expiryTime", report.getExpiryTime());
        statement.setString("subDirName", "none");
    }

    /**
     * Sources are tried in order: the temporary file, then the blob handle from the scan, then a
     * query by taskRunId and reportId. getTemporaryFile returns null for database reports and
     * throws if a routed run's file is gone.
     */
    public <E extends Throwable> void consume(Report report, Consumer<InputStream, E> consumer) throws E, Exception {
        TemporaryRandomAccessFile temporaryFile = getTemporaryFile(report, false);
        if (temporaryFile != null) {
            try (InputStream stream = temporaryFile.read(report)) {
                consumer.accept(stream);
            }
        } else if (report.getBlobHandle() != -1) {
            try (BlobInputStream blobInputStream = dataSource.getLocal().getBlobInputStream(report.getBlobHandle())) {
                consumer.accept(blobInputStream);
            }
        } else {
            dataSource.getLocal().consumeBlob("SELECT blob FROM Reports WHERE taskRunId=? AND reportId=?",
                    statement -> {
                        statement.setString("taskRunId", report.getTaskRunDescriptor().getId());
                        statement.setInt("reportId", report.getId());
                    },
                    consumer::accept);
        }
    }

    @Override
    public boolean deleteTemporary(TaskRunDescriptor descriptor) throws Exception {
        return deleteTemporaryFiles(temporaryFiles, descriptor);
    }

    @Override
    public boolean deleteTemporaryRun(TaskRunDescriptor descriptor) throws Exception {
        // descriptor must be non-null and temporary.
        Arguments.require.notNullAnd(TaskRunDescriptor::isTemporary, descriptor);
        // The non-short-circuit | makes all three maps get cleaned; the result is true if any of
        // them held a file for the run.
        return deleteTemporaryFiles(temporaryFiles, descriptor) |
                deleteTemporaryFiles(ifdTemporaryFiles, descriptor) |
                deleteTemporaryFiles(ssdTemporaryFiles, descriptor);
    }

    private static boolean deleteTemporaryFiles(final Map<TaskRunDescriptor, TemporaryRandomAccessFile> map, TaskRunDescriptor descriptor) throws Exception {
        synchronized (map) {
            // The entry is removed and closed under the lock, so a later getTemporaryFile with
            // create false throws instead of returning a closed file.
            TemporaryRandomAccessFile file = map.remove(descriptor);
            if (file == null) {
                return false;
            }
            file.close();
            return true;
        }
    }

    @Override
    public void delete(Report[] reports) throws Exception {
        dataSource.execute("DELETE FROM Reports WHERE taskRunId = ? AND reportId = ?", (ExtendedConnection connection, ExtendedPreparedStatement statement) -> {
            for (Report report : reports) {
                // Only saved, non-temporary reports of non-temporary runs get a DELETE; the rest
                // are skipped.
                if (!report.isTemporary() && !report.getTaskRunDescriptor().isTemporary() && report.isSaved()) {
                    statement.setString("taskRunId", report.getTaskRunDescriptor().getId());
                    statement.setInt("reportId", report.getId());
                    int executeUpdate = statement.executeUpdate();
                    // A count of 0 or more than 1 is only logged, and a single commit follows the
                    // loop.
                    if (executeUpdate == 0) {
                        log.error("Can not delete " + report);
                    }
                    if (executeUpdate > 1) {
                        log.error("Multiple report deleted, multiple reports share the same id " + report);
                    }
                }
            }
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
    public void updateExpiryTime(TaskRunDescriptor descriptor, long expiryTime) throws Exception {
        // One UPDATE runs for each id produced by forEachDecorated, and each is committed through
        // the committer with that id.
        descriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(taskRunId ->
                dataSource.execute("UPDATE Reports SET expiryTime = ? WHERE taskRunId = ?", (ExtendedPreparedStatement statement) -> {
                    statement.setTimestamp("expiryTime", expiryTime);
                    statement.setString("taskRunId", taskRunId);
                    committer.tryCommitUpdateAndDownload(statement, taskRunId);
                }));
    }

    /**
     * The first IOException is logged and ends the loop for that map; close() still goes on to the
     * other maps, and the map entries are not removed.
     */
    private static void close(Map<TaskRunDescriptor, TemporaryRandomAccessFile> map) {
        try {
            for (TemporaryRandomAccessFile file : map.values()) {
                file.close();
            }
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
    }
}
