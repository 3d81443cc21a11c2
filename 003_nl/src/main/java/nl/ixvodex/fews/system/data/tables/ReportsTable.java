/*
 * Stores and reads run reports, keeping some of them in temporary files and the rest as rows of
 * the Reports database table. Reports of temporary runs, of temporary IFD activities and of SSD
 * activities go to per-task-run temporary files; all others are batch-inserted by addAll and read
 * back from the blob column. continueScan reads rows made locally available since the previous
 * scan and advances the lastScanTime watermark; afterStorageReplaced resets it. The three file
 * maps are shared state, each guarded by synchronizing on the map itself. Database work retries in
 * a loop on SQLRecoverableException.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.Report;
import nl.ixvodex.fews.system.data.runs.ReportsStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.TemporaryRandomAccessFile;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;
import nl.ixvodex.util.sql.ResultSetInputStream;

import org.apache.log4j.Logger;

public class ReportsTable implements ReportsStorage {

    private static final Logger log = Logger.getLogger(ReportsTable.class);

    private final ExtendedDataSource dataSource;
    /**
     * Lower bound in epoch millis for the next incremental scan; volatile so a reset by
     * afterStorageReplaced is seen by a scanning thread. Starting at YEAR1900 makes the first scan
     * read every row.
     */
    private volatile long lastScanTime = DateUtils.YEAR1900;
    /**
     * One temporary file per task run for reports that are themselves temporary; keyed by
     * descriptor and guarded by synchronizing on this map.
     */
    private final Map<TaskRunDescriptor, TemporaryRandomAccessFile> temporaryFiles = new HashMap<TaskRunDescriptor, TemporaryRandomAccessFile>();
    /**
     * Same as above, for non-temporary reports whose task run belongs to a temporary IFD system
     * activity.
     */
    private final Map<TaskRunDescriptor, TemporaryRandomAccessFile> ifdTemporaryFiles = new HashMap<TaskRunDescriptor, TemporaryRandomAccessFile>();
    /**
     * Same as above, for reports whose task run belongs to an SSD system activity, whether
     * temporary or not.
     */
    private final Map<TaskRunDescriptor, TemporaryRandomAccessFile> ssdTemporaryFiles = new HashMap<TaskRunDescriptor, TemporaryRandomAccessFile>();

    ReportsTable(final ExtendedDataSource dataSource) {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
    }

    /**
     * Verifies the composite key (taskRunId, moduleInstanceId, reportId) and the indices on
     * localAvailableTime, which continueScan filters on, and on expiryTime.
     */
    public void checkPrimaryKeysAndIndices() throws SQLException {
        TableUtils.checkPrimaryKey(dataSource, "Reports", new String[]{"taskRunId", "moduleInstanceId", "reportId"});
        TableUtils.checkIndex(dataSource, "Reports", "localAvailableTime", false);
        TableUtils.checkIndex(dataSource, "Reports", "expiryTime", false);
    }

    /**
     * Returns reports whose rows became available since about the last scan. A recoverable error
     * restarts the whole query; any other SQLException is logged and yields an empty array without
     * moving lastScanTime.
     */
    @Override
    public Report[] continueScan(final TaskRunDescriptors allTaskRunDescriptors, final ModuleRunDescriptors allModuleRunDescriptors) {
        while (true) {
            try {
                final ArrayList<Report> res = new ArrayList<Report>();
                try (final ExtendedConnection connection = dataSource.getConnection()) {
                    // The blob column is selected only when blob handles are supported, because
                    // readRow then reads a handle from it; otherwise the blob is later fetched by
                    // key in createDatabaseInputStream.
                    try (final ExtendedPreparedStatement statement = connection.prepareStatement(dataSource.isBlobHandleSupported() ?
                            "SELECT reportId, taskRunId, moduleInstanceId, creationTime, blob, subDirName, expiryTime FROM Reports WHERE localAvailableTime >= ?" :
                            "SELECT reportId, taskRunId, moduleInstanceId, creationTime, subDirName, expiryTime FROM Reports WHERE localAvailableTime >= ?")) {
                        // One minute of overlap is subtracted so rows committed around the
                        // previous scan are not missed, e.g. lastScanTime 1,000,000 queries from
                        // 940,000; rows in that overlap are returned again.
                        statement.setTimestamp("localAvailableTime", lastScanTime - 60000);
                        try (final ExtendedResultSet resultSet = statement.executeQuery()) {
                            while (resultSet.next()) {
                                // Per-row failures are handed to resultSet.error instead of
                                // aborting the scan, but a recoverable one is rethrown so the
                                // outer loop restarts the scan.
                                try {
                                    final Report report = readRow(resultSet, allTaskRunDescriptors);
                                    if (report != null)
                                        res.add(report);
                                } catch (SQLRecoverableException e) {
                                    throw e;
                                } catch (final Exception e) {
                                    resultSet.error(e);
                                }
                            }
                            // The watermark moves to the connection's creation time only after
                            // every row was read, so a failed scan keeps the old lower bound.
                            lastScanTime = connection.getCreationTime();
                        }
                    }
                }

                return res.toArray(new Report[res.size()]);
            } catch (final SQLRecoverableException e) {
                if (log.isDebugEnabled())
                    log.debug("Retry on SQLRecoverableException " + e.getMessage());
            } catch (final SQLException e) {
                log.error("Error during read reports table " + e.getMessage(), e);
                return new Report[0];
            }
        }
    }

    /**
     * Builds a Report from the current row. An unknown task run makes the row skipped (null) on a
     * non-embedded data source, but is an error on an embedded one.
     */
    private Report readRow(final ExtendedResultSet resultSet, final TaskRunDescriptors allTaskRunDescriptors) throws SQLException, DataStoreException {
        final String taskRunId = resultSet.getString("taskRunId");
        final String idText = resultSet.getString("reportId");
        final String moduleInstanceId = resultSet.getString("moduleInstanceId");
        final long creationTime = resultSet.getTimeStampAsMillis("creationTime");
        final TaskRunDescriptor taskRunDescriptor = allTaskRunDescriptors.get(taskRunId);
        if (taskRunDescriptor == null) {
            if (!dataSource.isEmbedded())
                return null;
            throw new DataStoreException("Could not find the task run '" + taskRunId + "' while constructing the report descriptor '" + moduleInstanceId + '\'' +
                    "\nThis can be caused by an inconsistent database if the constraints between the tables are not enforced.");
        }
        // Checked only when assertions are enabled.
        assert !taskRunDescriptor.isTemporary();

        // A missing expiryTime means no expiry of its own; the effective expiry is the earlier of
        // the report's and its run's, e.g. null and a run expiry of 5000 give 5000.
        long expiryTime = resultSet.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE);
        expiryTime = Math.min(expiryTime, taskRunDescriptor.getExpiryTime());
        // -1 marks a missing handle; createDatabaseInputStream then queries the blob by key
        // instead.
        final long blobHandle = resultSet.isBlobHandleSupported() ? resultSet.getBlobHandle("blob") : (long) -1;
        // reportId is stored as text and parsed with fallback -1, e.g. "12" gives 12 and "x" gives
        // -1, which is rejected below.
        int id = TextUtils.tryParseInt(idText, 0, idText.length(), -1);

        if (id == -1)
            throw new DataStoreException("Invalid report id " + idText);
        return new Report(taskRunDescriptor, moduleInstanceId, id, creationTime, expiryTime, this, blobHandle);
    }

    /**
     * Reports routed to temporary files are written first; if all were routed, no connection is
     * opened. The rest go in one transaction, flushed whenever the batch buffer fills and once at
     * the end. A recoverable error retries the whole insert, while the temporary writes are not
     * repeated; other exceptions are wrapped in DataStoreException.
     */
    @Override
    public void addAll(final Report[] reports) throws DataStoreException {
        final int count = addTemporary(reports);
        if (count == reports.length)
            return;

        while (true) { // return when insert succeeded or throw exception if not
            try {
                try (final ExtendedConnection connection = dataSource.getConnection()) {
                    try (final ExtendedPreparedStatement insertStatement = connection.prepareStatement("INSERT INTO Reports (subjectTaskRunId, creationTime, blob, subdirname, expiryTime, localAvailableTime, reportId, taskRunId, moduleInstanceId) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
                        // One availability time, rounded to whole seconds, is shared by all rows
                        // of this attempt and also serves to detect a slow insert.
                        final long localAvailableTime = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
                        for (final Report report : reports) {
                            // Uses the same routing test as addTemporary, so reports already
                            // written to a temporary file are not inserted as well.
                            if (getTemporaryFiles(report) != null) {
                                continue;
                            }
                            setParameters(insertStatement, report, localAvailableTime);
                            insertStatement.addBatch();
                            insertStatement.executeBatchWhenBufferFull();
                        }
                        insertStatement.executeBatch();
                        connection.commit();

                        // Measured from the start of this attempt only, not from the first retry.
                        if (localAvailableTime < System.currentTimeMillis() - 60000)
                            log.error("Datastore.Error: Inserting reports took longer than 1 minute");
                    }
                }

                return;
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled())
                    log.debug("Retry on SQLRecoverableException " + e.getMessage());
            } catch (final Exception e) {
                throw new DataStoreException(e);
            }
        }
    }

    /**
     * Writes each routed report to its task run's temporary file, creating the file on first use,
     * and returns how many were routed so addAll can tell whether anything is left to insert.
     */
    private int addTemporary(final Report[] reports) throws DataStoreException {
        int res = 0;
        for (Report report : reports) {
            final TemporaryRandomAccessFile temporaryFile = getTemporaryFile(report, true);
            if (temporaryFile != null) {
                res++;
                try {
                    temporaryFile.write(report, report.createInputStream());
                } catch (IOException e) {
                    throw new DataStoreException(e);
                }
            }
        }
        return res;
    }

    /**
     * Returns null for reports kept in the database. For routed reports it returns the run's file,
     * creating and registering it under the map's lock when createIfAbsent; otherwise a missing
     * file means the run's files were deleted, so it throws.
     */
    private TemporaryRandomAccessFile getTemporaryFile(final Report report, final boolean createIfAbsent) throws DataStoreException {
        final Map<TaskRunDescriptor, TemporaryRandomAccessFile> temporaryFiles = getTemporaryFiles(report);
        if (temporaryFiles == null)
            return null;

        final TaskRunDescriptor taskRunDescriptor = report.getTaskRunDescriptor();
        synchronized (temporaryFiles) {
            TemporaryRandomAccessFile res = temporaryFiles.get(taskRunDescriptor);
            if (res != null)
                return res;
            if (!createIfAbsent)
                throw new DataStoreException(report + " is deleted");

            // The name joins the kind prefix with the task run id, characters invalid in file
            // names replaced by '_'.
            res = new TemporaryRandomAccessFile("fewsTempReports_" + getPrefix(report) + '_' + FileUtils.replaceInvalidFileNameChars(taskRunDescriptor.getId(), '_'));
            temporaryFiles.put(taskRunDescriptor, res);
            return res;
        }
    }

    /**
     * Routing rule: a temporary report goes to temporaryFiles, a temporary IFD activity to
     * ifdTemporaryFiles, an SSD activity to ssdTemporaryFiles, anything else to the database
     * (null).
     */
    private Map<TaskRunDescriptor, TemporaryRandomAccessFile> getTemporaryFiles(final Report report) {
        if (report.isTemporary())
            return temporaryFiles;

        final SystemActivityDescriptor systemActivityDescriptor = report.getTaskRunDescriptor().getSystemActivityDescriptor();
        final SystemActivityType type = systemActivityDescriptor.getType();
        if (type == SystemActivityType.IFD && systemActivityDescriptor.isTemporary())
            return ifdTemporaryFiles;
        if (type == SystemActivityType.SSD)
            return ssdTemporaryFiles;
        return null;
    }

    /**
     * Mirrors the tests of getTemporaryFiles so each map's files get their own name prefix; both
     * must change together.
     */
    private static String getPrefix(final Report report) {
        if (report.isTemporary())
            return "temp";

        final SystemActivityDescriptor systemActivityDescriptor = report.getTaskRunDescriptor().getSystemActivityDescriptor();
        final SystemActivityType type = systemActivityDescriptor.getType();
        if (type == SystemActivityType.IFD && systemActivityDescriptor.isTemporary())
            return "ifd";
        if (type == SystemActivityType.SSD)
            return "ssd";
        return null;
    }

    /**
     * Fills the insert by column name; subjectTaskRunId and subDirName always get the constant
     * "none".
     */
    private static void setParameters(final ExtendedPreparedStatement statement, final Report report, final long localAvailableTime) throws Exception {
        final TaskRunDescriptor taskRunDescriptor = report.getTaskRunDescriptor();
        assert !report.isTemporary();
        if (log.isDebugEnabled())
            log.debug("Add ReportRow:" + report);

        statement.setString("taskRunId", taskRunDescriptor.getId());
        statement.setString("moduleInstanceId", report.getModuleInstanceId());
        statement.setString("reportId", TextUtils.toString(report.getId()));
        statement.setString("subjectTaskRunId", "none");
        statement.setBlob("blob", report.getUnsavedBlob());
        statement.setTimestamp("creationTime", report.getCreationTime());
        statement.setTimestamp("expiryTime", report.getExpiryTime());
        statement.setTimestamp("localAvailableTime", localAvailableTime);
        statement.setString("subDirName", "none");
    }

    /**
     * A routed report is read only from its temporary file; if that file was removed,
     * getTemporaryFile throws instead of falling back to the database.
     */
    public InputStream createInputStream(final Report report) throws DataStoreException {
        final TemporaryRandomAccessFile temporaryFile = getTemporaryFile(report, false);
        if (temporaryFile != null) {
            try {
                return temporaryFile.read(report);
            } catch (IOException e) {
                throw new DataStoreException(e);
            }
        }
        return createDatabaseInputStream(report);
    }

    /**
     * Without a blob handle, the blob is queried by taskRunId and reportId, returning null when
     * there is no row or the blob is null; on success the open connection, statement and result
     * set pass to the ResultSetInputStream. With a handle, the data source opens the stream.
     * Recoverable errors retry; other SQLExceptions are wrapped together with the report.
     */
    private InputStream createDatabaseInputStream(final Report report) throws DataStoreException {
        while (true) { // return when read succeeded or throw exception if not
            try {
                if (report.getBlobHandle() == -1) {
                    // Each finally block closes its resource only if no stream was handed out,
                    // e.g. after no row, a null blob or an exception.
                    boolean successful = false;
                    final ExtendedConnection connection = dataSource.getConnection();
                    try {
                        final ExtendedPreparedStatement statement = connection.prepareStatement("SELECT blob FROM Reports WHERE taskRunId=? AND reportId=?");
                        try {
                            statement.setString("taskRunId", report.getTaskRunDescriptor().getId());
                            statement.setString("reportId", TextUtils.toString(report.getId()));
                            final ExtendedResultSet resultSet = statement.executeQuery();
                            try {
                                final boolean hasRow = resultSet.next();
                                if (!hasRow)
                                    return null;
                                final InputStream blob = resultSet.getBinaryStream("blob");
                                if (blob == null)
                                    return null;
                                final ResultSetInputStream res = new ResultSetInputStream(connection, statement, resultSet, blob);
                                successful = true;
                                return res;
                            } finally {
                                if (!successful)
                                    resultSet.close();
                            }
                        } finally {
                            if (!successful)
                                statement.close();
                        }
                    } finally {
                        if (!successful)
                            connection.close();
                    }
                }
                // Any exception here, recoverable SQL ones included, is wrapped at once and not
                // retried.
                try {
                    return dataSource.getBlobInputStream(report.getBlobHandle());
                } catch (Exception e) {
                    throw new DataStoreException(e);
                }
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled())
                    log.debug("Retry on SQLRecoverableException " + e.getMessage());

            } catch (final SQLException e) {
                throw new DataStoreException("Error during read report blob:" + e.getMessage() + ':' + report, e);
            }
        }
    }

    /**
     * Releases only the file of temporary reports for the run; returns whether one existed.
     */
    @Override
    public boolean deleteTemporary(final TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
        return deleteTemporaryFiles(temporaryFiles, taskRunDescriptor);
    }

    /**
     * Requires a temporary run and releases its files in all three maps; |= keeps processing every
     * map after a true, and the result is true if any file was closed.
     */
    @Override
    public boolean deleteTemporaryRun(final TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
        Arguments.require.isTrue(taskRunDescriptor.isTemporary());
        boolean res = deleteTemporaryFiles(temporaryFiles, taskRunDescriptor);
        res |= deleteTemporaryFiles(ifdTemporaryFiles, taskRunDescriptor);
        res |= deleteTemporaryFiles(ssdTemporaryFiles, taskRunDescriptor);
        return res;
    }

    /**
     * Removing under the map's lock means a later read of that run's reports throws rather than
     * reopening a file.
     */
    private static boolean deleteTemporaryFiles(Map<TaskRunDescriptor, TemporaryRandomAccessFile> temporaryFiles, final TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
        synchronized (temporaryFiles) {
            final TemporaryRandomAccessFile temporaryRandomAccessFile = temporaryFiles.remove(taskRunDescriptor);
            if (temporaryRandomAccessFile == null)
                return false;
            try {
                temporaryRandomAccessFile.close();
                return true;
            } catch (IOException e) {
                throw new DataStoreException(e);
            }
        }
    }

    /**
     * Closes every temporary file in all three maps; the first IOException stops the loop and is
     * wrapped.
     */
    @Override
    public void close() throws DataStoreException {
        try {
            close(temporaryFiles);
            close(ifdTemporaryFiles);
            close(ssdTemporaryFiles);
        } catch (IOException e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * The next continueScan then rereads every row of the new storage.
     */
    @Override
    public void afterStorageReplaced() {
        this.lastScanTime = DateUtils.YEAR1900;
    }

    private static void close(final Map<TaskRunDescriptor, TemporaryRandomAccessFile> temporaryFiles) throws IOException {
        for (final TemporaryRandomAccessFile temporaryRandomAccessFile : temporaryFiles.values()) {
            temporaryRandomAccessFile.close();
        }
    }
}
