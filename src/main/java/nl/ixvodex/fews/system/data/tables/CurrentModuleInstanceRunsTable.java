/*
 * Maintains the CurrentModuleInstanceRuns table, which maps a key (a module instance id or
 * prefixed group id, optionally joined to an ensemble id with '$') to the task run that is current
 * for it. scanCurrents reads the rows changed since the previous scan and reports each one through
 * a callback, resolving task run ids against descriptors the caller has already loaded.
 * setCurrents updates or inserts the row for each given run, and removeCurrents clears the task
 * run from rows that still point at the given run. Every write stamps localAvailableTime, which is
 * the column the incremental scan filters on, and lastScanTime is the only state kept between
 * calls.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

import org.apache.log4j.Logger;

public class CurrentModuleInstanceRunsTable {
    private static final Logger log = Logger.getLogger(CurrentModuleInstanceRunsTable.class);

    private final ExtendedDataSource dataSource;

    /**
     * Start of the next scan window in epoch milliseconds. It begins at DateUtils.YEAR1000, so the
     * first scan's filter starts far in the past, and it moves forward only after a scan has read
     * all its rows.
     */
    private long lastScanTime = DateUtils.YEAR1000;

    CurrentModuleInstanceRunsTable(ExtendedDataSource dataSource) throws DataStoreException {
        if (dataSource == null) {
            throw new IllegalArgumentException("dataSource == null");
        }
        this.dataSource = dataSource;
    }

    /**
     * Reads rows with localAvailableTime at or after lastScanTime minus one minute. Example: with
     * lastScanTime = 1,000,000 ms the filter is 940,000 ms, so a row near a boundary can be
     * reported by two consecutive scans and the callback must accept repeats.
     */
    void scanCurrents(ModuleRunDescriptorsStorage.ScanCallBack scanCallBack, TaskRunDescriptors taskRunDescriptors, ModuleInstanceRunDescriptors
            moduleInstanceRunDescriptors) throws DataStoreException {
        try {
            ExtendedConnection connection = dataSource.getConnection();
            try {
                ExtendedPreparedStatement statement = connection.prepareStatement(
                    "SELECT * FROM CurrentModuleInstanceRuns WHERE localAvailableTime >= ?"
                );
                try {
                    // one minute overlap with the previous scan
                    statement.setTimestamp(1, new Timestamp(lastScanTime - 60000L));

                    // The time is taken before the query runs, so rows written while it executes
                    // fall inside the next window instead of being skipped.
                    long scanTime = System.currentTimeMillis();

                    ExtendedResultSet resultSet = statement.executeQuery();
                    try {
                        while (resultSet.next()) {
                            try {
                                scanRow(resultSet, taskRunDescriptors, moduleInstanceRunDescriptors, scanCallBack);
                            } catch (Exception e) {
                                // A row that fails is passed to resultSet.error instead of ending
                                // the loop, so the rows after it are still reported.
                                resultSet.error(e);
                            }
                        }
                        // Reached only when the loop finishes; a SQLException from next() leaves
                        // lastScanTime as it was, so the same window is read again on the next
                        // scan.
                        lastScanTime = scanTime;
                    } finally {
                        resultSet.close();
                    }
                } finally {
                    statement.close();
                }
            } finally {
                connection.close();
            }
        } catch (SQLException e) {
            throw new DataStoreException("Error during scanning module instance run descriptors", e);
        }
    }

    /**
     * The stored key is split at its first '$': 'A$B' gives id 'A' and ensemble 'B', and 'A' gives
     * ensemble null.
     */
    private void scanRow(ExtendedResultSet resultSet, TaskRunDescriptors taskRunDescriptors, ModuleInstanceRunDescriptors all, ModuleRunDescriptorsStorage.ScanCallBack scanCallBack) throws SQLException, DataStoreException {

        String moduleInstanceIdOrPrefixedGroupIdWithEnsembleId = resultSet.getString("moduleInstanceId");
        if (moduleInstanceIdOrPrefixedGroupIdWithEnsembleId == null)
            throw new DataStoreException("moduleInstanceId is NULL, sql script is corrupt");

        int pos = moduleInstanceIdOrPrefixedGroupIdWithEnsembleId.indexOf('$');
        String moduleInstanceIdOrPrefixedGroupId = pos == -1 ? moduleInstanceIdOrPrefixedGroupIdWithEnsembleId : moduleInstanceIdOrPrefixedGroupIdWithEnsembleId.substring(0, pos);
        String ensembleId = pos == -1 ? null : moduleInstanceIdOrPrefixedGroupIdWithEnsembleId.substring(pos + 1);

        String systemActivityId = resultSet.getString("taskRunId");
        // A null taskRunId is what removeCurrents leaves behind; the key is reported with a null
        // descriptor to show that nothing is current for it.
        if (systemActivityId == null) {
            scanCallBack.found(moduleInstanceIdOrPrefixedGroupId, ensembleId, null);
            return;
        }

        // The task run has to be among the descriptors passed in; if it is missing, the exception
        // is handled per row in scanCurrents.
        TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(systemActivityId);
        if (taskRunDescriptor == null)
            throw new DataStoreException("Could not find the task run '" + systemActivityId + " in the CurrentModuleInstanceRuns" +
                    "\nThis can be caused by an inconsistent database if the constraints between the tables are not enforced.");

        ModuleInstanceRunDescriptor moduleInstanceRunDescriptor =
            all.getByModuleInstanceIdOrPrefixedGroupId(taskRunDescriptor, moduleInstanceIdOrPrefixedGroupId, ensembleId);

        if (moduleInstanceRunDescriptor == null) {
            throw new DataStoreException("Could not find the module instance run for task run '" + systemActivityId + " and moduleInstance (with ensemble id) " + moduleInstanceIdOrPrefixedGroupIdWithEnsembleId + "in table CurrentModuleInstanceRuns" + "\nThis can be caused by an inconsistent database if the constraints between the tables are not enforced.");
        } else {
            scanCallBack.found(moduleInstanceIdOrPrefixedGroupId, ensembleId, moduleInstanceRunDescriptor);
        }
    }

    /**
     * Upsert per descriptor: an updatable query on the joined key updates the row when one exists,
     * and otherwise execution falls through to the insert. Each descriptor opens and closes its
     * own connection.
     */
    void setCurrents(ModuleInstanceRunDescriptor[] moduleInstanceRunDescriptors) throws DataStoreException {
        // All rows written in one call share this single whole-second timestamp.
        long now = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
        try {
            for (int i = 0; i < moduleInstanceRunDescriptors.length; i++) {
                ModuleInstanceRunDescriptor moduleInstanceRunDescriptor = moduleInstanceRunDescriptors[i];

                String systemActivityId = moduleInstanceRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor().getId();

                String moduleInstanceIdOrPrefixedGroupId = moduleInstanceRunDescriptor.getModuleInstanceIdOrPrefixedGroupId();
                String ensembleId = moduleInstanceRunDescriptor.getEnsembleId();

                ExtendedConnection connection = dataSource.getConnection();
                try {
                    ExtendedPreparedStatement updateRowStatement = connection.prepareStatement(
                        "SELECT * FROM CurrentModuleInstanceRuns WHERE moduleInstanceId = ?",
                        ResultSet.TYPE_FORWARD_ONLY,
                        ResultSet.CONCUR_UPDATABLE
                    );
                    try {
                        // TextUtils.join with '$' builds the key that scanRow later splits at '$'.
                        updateRowStatement.setString(1, TextUtils.join(moduleInstanceIdOrPrefixedGroupId, ensembleId, '$'));
                        ExtendedResultSet resultSet = updateRowStatement.executeQuery();
                        try {
                            // existing row is updated, otherwise a new row is inserted below
                            if (resultSet.next()) {
                                resultSet.updateString("taskRunId", systemActivityId);
                                resultSet.updateTimestamp("localAvailableTime", now);
                                resultSet.updateTimestamp("modificationTime", now);
                                resultSet.updateRow();
                                // continue skips the insert; the finally blocks still close the
                                // result set, the statement and the connection before the next
                                // iteration.
                                continue;
                            }
                        } finally {
                            resultSet.close();
                        }
                    } finally {
                        updateRowStatement.close();
                    }

                    ExtendedPreparedStatement insertRowStatement = connection.prepareStatement(
                        "SELECT * FROM CurrentModuleInstanceRuns",
                        ResultSet.TYPE_FORWARD_ONLY,
                        ResultSet.CONCUR_UPDATABLE
                    );
                    try {
                        // Limits the fetch to one row; this result set is opened only to reach its
                        // insert row, not to read data.
                        insertRowStatement.setMaxRows(1);
                        ExtendedResultSet resultSet = insertRowStatement.executeQuery();
                        try {
                            resultSet.moveToInsertRow();
                            // localAvailableTime is set to now so that the next scanCurrents picks
                            // up the new row.
                            resultSet.updateString("moduleInstanceId", TextUtils.join(moduleInstanceIdOrPrefixedGroupId, ensembleId, '$'));
                            resultSet.updateString("taskRunId", systemActivityId);
                            resultSet.updateTimestamp("modificationTime", now);
                            resultSet.updateTimestamp("localAvailableTime", now);
                            resultSet.insertRow();
                        } finally {
                            resultSet.close();
                        }
                    } finally {
                        insertRowStatement.close();
                    }
                } finally {
                    connection.close();
                }
            }
        } catch (SQLException e) {
            throw new DataStoreException(e);
        }
    }


    /**
     * Clears rows rather than deleting them: taskRunId becomes NULL and localAvailableTime moves
     * to now, so a later scan reports the key with a null descriptor. The taskRunId condition
     * leaves alone any row that a newer run has already taken over.
     */
    void removeCurrents(ModuleInstanceRunDescriptor[] moduleInstanceRunDescriptors) throws DataStoreException {

        long now = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());

        try {
            ExtendedConnection connection = dataSource.getConnection();
            try {
                // One statement is prepared and reused for every descriptor on a single
                // connection.
                ExtendedPreparedStatement clearRowStatement = connection.prepareStatement(
                    "UPDATE CurrentModuleInstanceRuns" +
                        " SET taskRunId = NULL, " +
                        " localAvailableTime = ?" +
                        " WHERE moduleInstanceId = ? AND taskRunId = ?",
                    ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_UPDATABLE
                );
                try {
                    for (int i = 0; i < moduleInstanceRunDescriptors.length; i++) {
                        ModuleInstanceRunDescriptor moduleInstanceRunDescriptor = moduleInstanceRunDescriptors[i];

                        clearRowStatement.setTimestamp(1, new Timestamp(now));
                        clearRowStatement.setString(2, TextUtils.join(moduleInstanceRunDescriptor.getModuleInstanceIdOrPrefixedGroupId(), moduleInstanceRunDescriptor.getEnsembleId(), '$'));
                        clearRowStatement.setString(3, moduleInstanceRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor().getId());
                        int count = clearRowStatement.executeUpdate();
                        // Assumes each run is still current for its key; the check runs only when
                        // assertions are enabled, and otherwise a count of zero passes silently.
                        assert count > 0;
                    }
                } finally {
                    clearRowStatement.close();
                }
            } finally {
                connection.close();
            }
        } catch (SQLException e) {
            throw new DataStoreException(e);
        }
    }
}
