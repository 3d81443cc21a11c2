/*
 * Reads and writes the CurrentModuleInstanceRuns table, where each row maps a decorated module
 * instance id to the decorated task run id that is current for it. scanCurrents polls for rows
 * whose localAvailableTime falls inside a window. It decodes each row, resolves the task run and
 * module run, and passes matches to the callback. lastScanTime is the only state kept between
 * scans. setCurrents writes one row for each module run, or one row for each ensemble partition,
 * inside one connection that is committed at the end. Both methods retry without limit on
 * SQLRecoverableException and turn any other SQLException into a DataStoreException.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.SQLException;
import java.sql.SQLRecoverableException;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.FssEnsembleRun;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceIdDecorationUtils;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunIdDecorationUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

import org.apache.log4j.Logger;

class CurrentModuleRunsTable {

    private static final Logger log = Logger.getLogger(CurrentModuleRunsTable.class);
    private final ExtendedDataSource dataSource;
    /**
     * Starts at YEAR1900 so the first scan reads every row. After each complete scan it holds the
     * creation time of the connection that scan used.
     */
    private long lastScanTime = DateUtils.YEAR1900;

    CurrentModuleRunsTable(ExtendedDataSource dataSource) {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
    }

    /**
     * The localAvailableTime index serves the WHERE clause of scanCurrents, and moduleInstanceId
     * must be the key that updateOrInsert matches on.
     */
    public void checkPrimaryKeysAndIndices() throws SQLException {
        TableUtils.checkPrimaryKey(dataSource, "CurrentModuleInstanceRuns", "moduleInstanceId");
        TableUtils.checkIndex(dataSource, "CurrentModuleInstanceRuns", "localAvailableTime", false);
        TableUtils.checkIndex(dataSource, "CurrentModuleInstanceRuns", "modificationTime", false);
    }

    void scanCurrents(ModuleRunDescriptorsStorage.ScanCallBack scanCallBack, TaskRunDescriptors taskRunDescriptors) throws DataStoreException {
        // Each pass opens a fresh connection. The return ends the loop on success, a recoverable
        // exception logs and falls through to another pass, and any other SQLException ends the
        // loop with a DataStoreException.
        do try {
            try (ExtendedConnection connection = dataSource.getConnection();
                 ExtendedPreparedStatement statement = connection.prepareStatement("SELECT moduleInstanceId, modificationTime, taskRunId"
                         + " FROM CurrentModuleInstanceRuns"
                         + " WHERE localAvailableTime >= ?")) {
                // The window reaches back one minute before the previous scan. setCurrents stamps
                // localAvailableTime before it writes and commits, so a row can become visible
                // after a scan even though its time is earlier than that scan. Such rows are
                // caught on the next pass. Rows already seen inside the overlap are reported to
                // the callback again.
                statement.setTimestamp("localAvailableTime", lastScanTime - 60000L);
                try (ExtendedResultSet resultSet = statement.executeQuery()) {
                    while (resultSet.next()) {
                        try {
                            scanRow(resultSet, scanCallBack, taskRunDescriptors);
                        } catch (SQLRecoverableException e) {
                            throw e;
                        } catch (Exception e) {
                            resultSet.error(e);
                        }
                    }
                }
                // The window advances only after every row was read. It uses the connection's
                // creation time rather than the time the reading finished.
                lastScanTime = connection.getCreationTime();
            }
            return; //done
        } catch (SQLRecoverableException e) {
            if (log.isDebugEnabled()) {
                log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
        } catch (SQLException e) {
            throw new DataStoreException("Error during scanning module run descriptors", e);

        }
        while (true);
    }

    /**
     * Decodes one row and reports it to the callback only when its partition is consistent and
     * both the task run and the module run can be resolved. Exceptions thrown here are handled per
     * row by scanCurrents.
     */
    private void scanRow(ExtendedResultSet resultSet, ModuleRunDescriptorsStorage.ScanCallBack scanCallBack, TaskRunDescriptors taskRunDescriptors) throws SQLException, DataStoreException {

        String decoratedModuleInstanceId = resultSet.getString("moduleInstanceId");
        if (decoratedModuleInstanceId == null) {
            throw new DataStoreException("moduleInstanceId is NULL, sql script is corrupt");
        }
        // Each decode step depends on the results of the previous one: the plain id first, then
        // the ensemble id, then the partition.
        String moduleInstanceIdOrPrefixedGroupId = ModuleInstanceIdDecorationUtils.getModuleInstanceOrPrefixedGroupId(decoratedModuleInstanceId);
        String ensembleId = ModuleInstanceIdDecorationUtils.getEnsembleId(decoratedModuleInstanceId, moduleInstanceIdOrPrefixedGroupId);
        int ensemblePartition = ModuleInstanceIdDecorationUtils.getEnsemblePartition(decoratedModuleInstanceId, moduleInstanceIdOrPrefixedGroupId, ensembleId);
        long modificationTime = resultSet.getTimeStampAsMillis("modificationTime");
        String decoratedTaskRunId = resultSet.getString("taskRunId");
        if (decoratedTaskRunId == null) {
            throw new DataStoreException("taskRunId is NULL");
        }
        String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);
        // The partition encoded in taskRunId must equal the one encoded in moduleInstanceId,
        // otherwise the row is rejected.
        if (ensemblePartition != TaskRunIdDecorationUtils.getEnsemblePartition(decoratedTaskRunId, taskRunId)) {
            throw new DataStoreException("Ensemble partition in taskRunId differs from ensemble partition in moduleInstanceId");
        }
        TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(taskRunId);
        // An unknown task run is silently skipped on a non-embedded data source. Only an embedded
        // data source treats it as an error.
        if (taskRunDescriptor == null) {
            if (!dataSource.isEmbedded()) {
                return;
            }
            throw new DataStoreException("Could not find the task run '" + taskRunId + " in the CurrentModuleRuns"
                    + "\nThis can be caused by an inconsistent database if the constraints between the tables are not enforced.");
        }

        // For a partitioned ensemble run, only the row whose partition equals the partition count
        // is reported. With a count of 3, the rows for partitions 1 and 2 are skipped and only
        // partition 3 reaches the callback.
        if (taskRunDescriptor.getSystemActivityDescriptor().isPartitionedEnsembleRun()
                && ensemblePartition != taskRunDescriptor.getSystemActivityDescriptor().getEnsemblePartitionCount()) {
            return; //this is a 'regular' use of this table
        }
        ModuleRunDescriptor moduleRunDescriptor = scanCallBack.get(taskRunDescriptor, moduleInstanceIdOrPrefixedGroupId, ensembleId);
        // A missing module run is never an error. A non-embedded source skips it silently, and an
        // embedded one logs it at info level and skips it.
        if (moduleRunDescriptor == null) {
            if (!dataSource.isEmbedded()) {
                return;
            }
            log.info("Could not find the module run for task run '" + taskRunId + " and moduleInstance (with ensemble id) "
                    + decoratedModuleInstanceId + " in table CurrentModuleInstanceRuns"
                    + "\nThis can be caused by an inconsistent database if the constraints between the tables are not enforced.");
            return;
        }

        scanCallBack.currentFound(moduleRunDescriptor, ensembleId, modificationTime);
    }

    // ---------------------------------------------------------------------
    // -- Synchronize
    // ---------------------------------------------------------------------

    void setCurrents(ModuleRunDescriptor[] moduleRunDescriptors) throws DataStoreException {
        // All descriptors are checked before any connection is opened, so a temporary or unsaved
        // descriptor writes nothing.
        for (ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptors) {
            if (moduleRunDescriptor.isTemporary()) {
                throw new IllegalArgumentException("moduleRunDescriptor.isTemporary()");
            }
            if (!moduleRunDescriptor.isSaved()) {
                throw new IllegalArgumentException("moduleRunDescriptor.isSaved()");
            }
        }

        do {
            // The stamp is recomputed on every retry and rounded to whole seconds; for example,
            // 12:00:05.789 becomes 12:00:05.000. The same value is written to both time columns of
            // every row in this pass.
            long localAvailableTime = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());

            try (ExtendedConnection connection = dataSource.getConnection()) {
                for (ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptors) {
                    assert !moduleRunDescriptor.isTemporary();
                    TaskRunDescriptor taskRunDescriptor = moduleRunDescriptor.getTaskRunDescriptor();
                    String taskRunId = taskRunDescriptor.getId();
                    String moduleInstanceIdOrPrefixedGroupId = moduleRunDescriptor.getModuleInstanceIdOrPrefixedGroupId();
                    String ensembleId = moduleRunDescriptor.getEnsembleId();
                    // A non-partitioned run gets a single row with partition -1 and count 0 in the
                    // module instance id, and its taskRunId is stored undecorated.
                    if (!taskRunDescriptor.getSystemActivityDescriptor().isPartitionedEnsembleRun()) {
                        //there is only one entry in this table for every run
                        String decoratedModuleInstanceId = ModuleInstanceIdDecorationUtils.decorate(moduleInstanceIdOrPrefixedGroupId, ensembleId, -1, 0);
                        updateOrInsert(taskRunId, decoratedModuleInstanceId, localAvailableTime, connection);
                    } else {
                        // When this process runs one partition of an FSS ensemble, it writes only
                        // its own partition's row.
                        if (FssEnsembleRun.isPartitioned()) {
                            assert taskRunDescriptor.getSystemActivityDescriptor().getEnsemblePartitionCount() == FssEnsembleRun.getPartitionCount();
                            //if this is a partitioned ensemble only one entry
                            String decoratedTaskRunId = TaskRunIdDecorationUtils.decorate(taskRunId, FssEnsembleRun.getPartition(), FssEnsembleRun.getPartitionCount());
                            String decoratedModuleInstanceId = ModuleInstanceIdDecorationUtils.decorate(moduleInstanceIdOrPrefixedGroupId, ensembleId, FssEnsembleRun.getPartition(), FssEnsembleRun.getPartitionCount());
                            updateOrInsert(decoratedTaskRunId, decoratedModuleInstanceId, localAvailableTime, connection);
                        } else {
                            // Otherwise one row is written for each partition from 1 to
                            // partitionCount inclusive; a count of 3 gives three rows.
                            int partitionCount = taskRunDescriptor.getSystemActivityDescriptor().getEnsemblePartitionCount();
                            for (int partition1 = 1; partition1 <= partitionCount; partition1++) {
                                //there is an entry for every partition
                                String decoratedTaskRunId = TaskRunIdDecorationUtils.decorate(taskRunId, partition1, partitionCount);
                                String decoratedModuleInstanceId = ModuleInstanceIdDecorationUtils.decorate(moduleInstanceIdOrPrefixedGroupId, ensembleId, partition1, partitionCount);
                                updateOrInsert(decoratedTaskRunId, decoratedModuleInstanceId, localAvailableTime, connection);
                            }
                        }
                    }
                }
                connection.commit();
                // Warns when the time from stamping to commit exceeded the one-minute overlap that
                // scanCurrents relies on to pick up late-committed rows.
                if (localAvailableTime < System.currentTimeMillis() - 60000L) {
                    log.error("Datastore.Error: Inserting current module runs took longer than 1 minute");
                }
                return; //done
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) {
                    log.debug("Retry on SQLRecoverableException " + e.getMessage());
                }
            } catch (SQLException e) {
                throw new DataStoreException(e);
            }
        }
        while (true);
    }

    /**
     * Overwrites the row for decoratedModuleInstanceId, or inserts it when no row was updated.
     * Parameters are bound by column name, so the order of the set calls differs from the
     * placeholder order. The length guard throws a plain SQLException, which setCurrents does not
     * retry and wraps in a DataStoreException.
     */
    private static void updateOrInsert(String decoratedTaskRunId, String decoratedModuleInstanceId, long localAvailableTime, ExtendedConnection connection) throws SQLException {
        if (TextUtils.getUtfLen(decoratedModuleInstanceId) > 64) {
            throw new SQLException(decoratedModuleInstanceId + " is too long");
        }

        try (ExtendedPreparedStatement statement = connection.prepareStatement("UPDATE CurrentModuleInstanceRuns"
                + " SET taskRunId=?, localAvailableTime=?, modificationTime=? "
                + " WHERE moduleInstanceId = ?")) {
            assert !connection.isClosed();
            statement.setString("moduleInstanceId", decoratedModuleInstanceId);
            statement.setString("taskRunId", decoratedTaskRunId);
            statement.setTimestamp("localAvailableTime", localAvailableTime);
            statement.setTimestamp("modificationTime", localAvailableTime);
            // Only an update count of exactly one ends the method. Zero affected rows falls
            // through to the INSERT.
            if (statement.executeUpdate() == 1) {
                return;
            }
        }

        try (ExtendedPreparedStatement statement = connection.prepareStatement("INSERT INTO CurrentModuleInstanceRuns"
                + " (taskRunId, modificationTime, localAvailableTime, moduleInstanceId)"
                + " VALUES (?, ?, ?, ?)")) {
            statement.setString("moduleInstanceId", decoratedModuleInstanceId);
            statement.setString("taskRunId", decoratedTaskRunId);
            statement.setTimestamp("modificationTime", localAvailableTime);
            statement.setTimestamp("localAvailableTime", localAvailableTime);
            statement.executeUpdate();
        }
    }

}
