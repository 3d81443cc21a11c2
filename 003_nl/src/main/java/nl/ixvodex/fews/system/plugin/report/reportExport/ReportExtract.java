/*
 * Reads rows of the Reports table into lists of ReportExportDataItem and chooses, per module
 * instance, which reports to keep. Each public method opens a connection from the data source,
 * runs one or both queries, and passes each result set to extractReportsData. That method filters
 * by a case-insensitive id set in include or exclude mode and keeps, per module instance, only the
 * rows of the first task run it meets in creationTime-descending order. A SQLRecoverableException
 * makes a method start over with a new connection; any other SQLException is wrapped in a
 * DataStoreException.
 */
package nl.ixvodex.fews.system.plugin.report.reportExport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;

import org.apache.log4j.Logger;

public class ReportExtract {

    private static final Logger log = Logger.getLogger(ReportExtract.class);
    /**
     * Set once in the constructor and never null; every call takes a fresh connection from it.
     */
    private final ExtendedDataSource dataSource;

    /**
     * Keeps only reports whose task run and module instance pair appears in
     * CurrentModuleInstanceRuns. It is used for exclude mode, and it is sorted newest first so
     * that the first-run-per-module rule picks the latest run.
     */
    private static final String SQL_CUR_FORECAST = "" +
            "SELECT " +
            "Reports.reportId, " +
            "Reports.taskRunId, " +
            "Reports.moduleInstanceId, " +
            "Reports.subjectTaskRunId, " +
            "Reports.creationTime, " +
            "Reports.blob, " +
            "Reports.expiryTime, " +
            "Reports.localAvailableTime " +
            "FROM " +
            "Reports, " +
            "CurrentModuleInstanceRuns " +
            "WHERE Reports.taskRunId = CurrentModuleInstanceRuns.taskRunId " +
            "AND Reports.moduleInstanceId = CurrentModuleInstanceRuns.moduleInstanceId " +
            "ORDER BY Reports.creationTime DESC";

    /**
     * Reads every report, newest first; it is used for include mode, where the id list does all
     * the filtering.
     */
    private static final String SQL_EXPORT_FORECAST = "" +
            "SELECT * FROM Reports ORDER BY creationTime DESC";

    public ReportExtract(final ExtendedDataSource dataSource) throws DataStoreException {
        if (dataSource == null) throw new IllegalArgumentException("dataSource == null");
        this.dataSource = dataSource;
    }

    /**
     * Returns reports of only the given module instance ids, taken from all reports rather than
     * only current runs. The array must be non-null because extractReportsData reads its length.
     */
    public ArrayList extractReportsIncluding(String[] moduleInstanceIds) throws DataStoreException {
        // The loop only repeats after a SQLRecoverableException and has no retry limit, so a
        // failure that keeps recurring keeps this call looping.
        while (true) {
            try {
                final ExtendedConnection connection = dataSource.getConnection();
                try {
                    ExtendedPreparedStatement statement = connection.prepareStatement(SQL_EXPORT_FORECAST);
                    try {
                        ResultSet resultSet = statement.executeQuery();
                        try {
                            return extractReportsData(resultSet, moduleInstanceIds, true );//we only want moduleinstances then we should not get the other reports.
                        } finally {
                            resultSet.close();
                        } 
                    } finally {
                        statement.close();
                    }
                } finally {
                    // The nested finally blocks close the result set, then the statement, then the
                    // connection, even when extraction throws.
                    connection.close();
                }
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            } catch (SQLException e) {
                throw new DataStoreException(ExceptionUtils.getMessage(e) + " in Reports", e);
            }
        }
    }

    /**
     * Returns current-run reports whose module instance ids are not in the list; an empty array
     * keeps every current report.
     */
    public ArrayList extractReportsExcluding(String[] moduleInstanceIds) throws DataStoreException {
        while (true) {
            try {
                final ExtendedConnection connection = dataSource.getConnection();
                try {
                    ExtendedPreparedStatement statement = connection.prepareStatement(SQL_CUR_FORECAST);
                    try {
                        ResultSet resultSet = statement.executeQuery();
                        try {
                            return extractReportsData(resultSet, moduleInstanceIds, false );
                        } finally {
                            resultSet.close();
                        }
                    } finally {
                        statement.close();
                    }
                } finally {
                    connection.close();
                }
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            } catch (SQLException e) {
                throw new DataStoreException(ExceptionUtils.getMessage(e) + " in Reports", e);
            }
        }
    }

    /**
     * Merges both modes: reports of the included ids from all reports, plus current-run reports
     * whose ids are neither excluded nor included. Both queries share one connection, and a
     * recoverable failure at any step reruns both queries from the start.
     */
    public ArrayList extractReports(String[] includeModuleInstanceIds, String[] excludeModuleInstanceIds) throws DataStoreException {
        while (true) {
            try {
                final ExtendedConnection connection = dataSource.getConnection();
                ArrayList exportDataGroupList = null;
                ArrayList exportDataGroupListExcluding;
                try {
                    ExtendedPreparedStatement currentForecatStatement = connection.prepareStatement(SQL_CUR_FORECAST);
                    try {
                        ResultSet resultSet = currentForecatStatement.executeQuery();
                        try {
                            exportDataGroupListExcluding = extractReportsData(resultSet, excludeModuleInstanceIds, false );
                        } finally {
                            resultSet.close();
                        }
                    } finally {
                        currentForecatStatement.close();
                    }
                    // An empty include array skips the second query and leaves exportDataGroupList
                    // null, so only the exclude-mode list is returned; a null array would throw
                    // NullPointerException here.
                    if (includeModuleInstanceIds.length > 0 ) {
                        ExtendedPreparedStatement exportForecastStatement = connection.prepareStatement(SQL_EXPORT_FORECAST);
                        try {
                            ResultSet resultSet = exportForecastStatement.executeQuery();
                            try {
                                exportDataGroupList = extractReportsData(resultSet, includeModuleInstanceIds, true );//we only want moduleinstances then we should not get the other reports.
                            } finally {
                                resultSet.close();
                            }
                        } finally {
                            exportForecastStatement.close();
                        }
                    }
                } finally {
                    connection.close();
                }

                final ArrayList exportDataGroupListOutput = new ArrayList();
                boolean exclude;
                ReportExportDataItem reportExportDataItem;
                // Example: include {"B"}, exclude {}. The output first holds B's reports from all
                // reports; current-run items for "a" are then appended, and those for "b" are
                // dropped because B is already included, so B appears only once.
                if (exportDataGroupList != null && exportDataGroupList.size() > 0) {
                    exportDataGroupListOutput.addAll(exportDataGroupList);
                    if (exportDataGroupListExcluding.size() > 0) {
                        for (int i = 0; i < exportDataGroupListExcluding.size(); i++) {
                            reportExportDataItem = (ReportExportDataItem) (exportDataGroupListExcluding.get(i));
                            exclude = false;
                            for (int j = 0; j < includeModuleInstanceIds.length; j++) {
                                String includeModuleInstanceId = includeModuleInstanceIds[j];
                                // Item ids are already lowercased, and equalsIgnoreCase ignores
                                // the case of the include ids too.
                                if(reportExportDataItem.getModuleInstanceId().equalsIgnoreCase(includeModuleInstanceId)) {
                                    exclude = true;
                                    break;
                                } 
                            }
                            if (!exclude) exportDataGroupListOutput.add(reportExportDataItem);
                        }
                    }
                } else {
                    // Also reached when the include query matched no rows, so a non-empty include
                    // list that matches nothing yields the exclude-mode result alone.
                    exportDataGroupListOutput.addAll(exportDataGroupListExcluding);
                }
                return exportDataGroupListOutput;
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            } catch (SQLException e) {
                throw new DataStoreException(ExceptionUtils.getMessage(e) + " in Reports", e);
            }
        }
    }

    /**
     * With include true, keeps rows whose lowercased moduleInstanceId is in the set; with include
     * false, keeps rows not in it. Rows must arrive newest first for the kept run to be the
     * latest, and moduleInstanceIds must be non-null.
     */
    private ArrayList extractReportsData(ResultSet resultSet, String[] moduleInstanceIds, final boolean include) throws SQLException {
        // Lowercasing both the ids and each row's id makes matching case-insensitive; duplicate
        // ids collapse into one set entry.
        final HashSet lowerCaseModeInstanceIdsSet = new HashSet(moduleInstanceIds.length);
        for (int i = 0; i < moduleInstanceIds.length; i++) lowerCaseModeInstanceIdsSet.add(moduleInstanceIds[i].toLowerCase());
        Map exportingModuleInstanceRuns = new HashMap();
        final ArrayList exportDataList = new ArrayList();
        while (resultSet.next()) {
            final String reportId = resultSet.getString("reportId");
            final String taskRunId = resultSet.getString("taskRunId");
            final String moduleInstanceId = resultSet.getString("moduleInstanceId");
            final String lowerCaseModuleInstanceId = moduleInstanceId.toLowerCase();
            // Example: with the set {"a"}, a row with id "A" gives contains true; it is kept when
            // include is true and skipped when include is false.
            if (lowerCaseModeInstanceIdsSet.contains(lowerCaseModuleInstanceId) != include) continue;
            // Records the taskRunId of the first kept row for each module instance, and later rows
            // with a different taskRunId are dropped. Each module instance thus yields reports
            // from one task run only, though that run may have several reports.
            String exportingTaskRunId = (String)exportingModuleInstanceRuns.get(lowerCaseModuleInstanceId);
            if (exportingTaskRunId == null) {
                exportingModuleInstanceRuns.put(lowerCaseModuleInstanceId, taskRunId);
            } else if (!exportingTaskRunId.equals(taskRunId)) {
                continue;
            }
            String subjectTaskRunId = resultSet.getString("subjectTaskRunId");
            // The literal "none" is replaced by the report's own taskRunId.
            if (subjectTaskRunId.equals("none")) subjectTaskRunId = taskRunId;
            // creationTime is read without a null check, unlike the two columns read through
            // getTime.
            final Timestamp creationTimestamp = resultSet.getTimestamp("creationTime");
            final long creationTime = creationTimestamp.getTime();
            final long expiryTime = getTime(resultSet, "expiryTime");
            final long localAvailableTime = getTime(resultSet, "localAvailableTime");
            final byte[] bytes;
            // If the blob cannot be read, only this row is skipped, after a warning that lists its
            // fields.
            try {
                bytes = resultSet.getBytes("blob");
            } catch (SQLException e) {
                try {
                    Object object = null;
                    try {
                        object = resultSet.getObject("blob");
                    } catch (SQLException e1) {
                        // If getObject also fails, its exception replaces the first one in the
                        // message, and object stays null.
                        e = e1;
                    }
                    final String msg =
                            "reading blob column failed, " +
                            ExceptionUtils.getMessage(e) + ";" +
                            "blob" + ";" +
                            reportId + ';' +
                            taskRunId + ';' +
                            lowerCaseModuleInstanceId + ';' +
                            subjectTaskRunId + ';' +
                            new Date(creationTime) + ';' +
                            new Date(expiryTime) + ';' +
                            new Date(localAvailableTime) + ';' +
                            object;
                    log.warn("ReportExport.Warning: " + msg, e);
                } catch (Exception e1) {
                    log.warn("ReportExport.Warning: reading blob column failed, building log message failed", e1);
                }
                // The module instance's taskRunId stays recorded from above, so its other rows
                // from the same run are still read.
                continue;
            }

            ReportExportDataItem reportExportDataItem = new ReportExportDataItem (
                    reportId,
                    taskRunId,
                    lowerCaseModuleInstanceId,
                    subjectTaskRunId,
                    creationTime,
                    expiryTime,
                    localAvailableTime,
                    bytes);
            exportDataList.add( reportExportDataItem );
        }
        return exportDataList;
    }

    /**
     * Returns milliseconds since the epoch, or Long.MIN_VALUE when the column is SQL NULL, which
     * keeps a missing time apart from any real one.
     */
    private static long getTime(final ResultSet resultSet, final String columnName) throws SQLException {
        final Timestamp res = resultSet.getTimestamp(columnName);
        if (res == null) return Long.MIN_VALUE;
        return res.getTime();
    }
}
