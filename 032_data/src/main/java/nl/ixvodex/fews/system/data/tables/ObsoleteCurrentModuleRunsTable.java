/*
 * Keeps the CurrentModuleInstanceRuns table, which links a module instance id to the task run
 * currently in force for it. scanCurrents reads rows changed since the previous scan and reports
 * each known run to a callback. setCurrents marks saved runs as current by upserting rows, one for
 * each partition that exists. delete removes the rows of current runs. The only state kept between
 * calls is the time of the last scan.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.SQLException;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.FssPartitionedRun;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceIdDecorationUtils;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorsStorage;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class ObsoleteCurrentModuleRunsTable {

    private static final Logger log = LogManager.getLogger();

    private final ExtendedDataSource dataSource;

    /**
     * Starts at 1900, so the first incremental scan reads every row.
     */
    private long lastScanTime = DateUtils.YEAR1900;

    ObsoleteCurrentModuleRunsTable(ExtendedDataSource dataSource) {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
    }

    void scanCurrents(TaskRunDescriptorsStorage.ScanCallBack callBack, SystemActivityDescriptors systemActivityDescriptors,
                      long startTime, boolean allCurrent) throws Exception {
        dataSource.getLocal().executeQuery("SELECT modificationTime, taskRunId" +
                " FROM CurrentModuleInstanceRuns" +
                " WHERE [localModificationTime][localAvailableTime]>=?", s -> {
            // A full scan reads from 1900; otherwise it reaches back from the last scan by the
            // data source's tolerance, so rows stamped just before that scan are read again.
            s.setTimestamp(1, allCurrent ? DateUtils.YEAR1900 : lastScanTime - dataSource.getToleranceMillis());
        }, rs -> rs.forEach(rs::error, () -> scanRow(rs, callBack, systemActivityDescriptors)));
        // Set to the caller's start time, not to the end of the query, so rows changed while the
        // scan ran fall inside the next scan; if the query throws, the old time is kept.
        lastScanTime = startTime;
    }

    /**
     * Strips the decoration from the row's task run id to find the descriptor, skipping rows for
     * unknown runs or runs the callback has no descriptor for; only the modification time comes
     * from the row, while status and completion time are passed on unchanged.
     */
    private static void scanRow(ExtendedResultSet rs, TaskRunDescriptorsStorage.ScanCallBack callBack,
                                SystemActivityDescriptors systemActivityDescriptors) throws SQLException, DataStoreException {
        long modificationTime = rs.getRequiredTimeStampAsMillis("modificationTime");
        String decoratedTaskRunId = rs.getRequiredString("taskRunId");
        if (decoratedTaskRunId == null) throw new DataStoreException("taskRunId is NULL");
        String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);
        SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(taskRunId);
        if (systemActivityDescriptor == null) return;
        TaskRunDescriptor taskRunDescriptor = callBack.get(systemActivityDescriptor);
        if (taskRunDescriptor == null) return;
        // The partition is read from the decorated id, which still holds it.
        short partition = TaskRunIdDecorationUtils.getPartition(decoratedTaskRunId, taskRunId);
        callBack.updateStatus(taskRunDescriptor, partition,
                taskRunDescriptor.getStatus(partition), taskRunDescriptor.getCompletionTime(), modificationTime);
    }

    /**
     * Requires every descriptor to be saved and none temporary. All rows are written on one
     * connection and committed once at the end, so the exception for a missing run is thrown
     * before any of the batch is committed.
     */
    void setCurrents(ModuleRunDescriptor[] moduleRunDescriptors) throws Exception {
        Arguments.require
                .notForEach(ModuleRunDescriptor::isTemporary, moduleRunDescriptors)
                .isTrueForEach(ModuleRunDescriptor::isSaved, moduleRunDescriptors);

        dataSource.getLocal().execute(connection -> {
            for (ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptors) {

                assert !moduleRunDescriptor.isTemporary();
                TaskRunDescriptor taskRunDescriptor = moduleRunDescriptor.getTaskRunDescriptor();
                String taskRunId = taskRunDescriptor.getId();
                if (!taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun()) {
                    // A run without partitions is decorated with partition -1 and count 0, and its
                    // row is written without first checking that the run exists.
                    updateOrInsert(taskRunId, ModuleInstanceIdDecorationUtils.decorate(moduleRunDescriptor.getId(), -1, 0),
                            taskRunDescriptor.getExpiryTime(), connection);

                } else if (FssPartitionedRun.isPartitioned()) {
                    // This process runs a single partition, so only its own partition's row is
                    // written, and only when that module run exists.
                    assert taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount() == FssPartitionedRun.getPartitionCount();
                    String partitionedTaskRunId = TaskRunIdDecorationUtils.decorate(taskRunId, FssPartitionedRun.getPartition(), FssPartitionedRun.getPartitionCount());
                    String partitionedModuleInstanceId = ModuleInstanceIdDecorationUtils.decorate(moduleRunDescriptor.getId(),
                            FssPartitionedRun.getPartition(), FssPartitionedRun.getPartitionCount());
                    if (moduleRunExists(partitionedTaskRunId, partitionedModuleInstanceId, connection))
                        updateOrInsert(partitionedTaskRunId, partitionedModuleInstanceId, taskRunDescriptor.getExpiryTime(), connection);

                } else {
                    // Otherwise every partition from 1 to the count is tried, and at least one of
                    // them must exist or the whole call fails.
                    boolean expectedParition = false;
                    short partitionCount = taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount();
                    for (int partition = 1; partition <= partitionCount; partition++) { // note partition is 1 based
                        String partitionedTaskRunId = TaskRunIdDecorationUtils.decorate(taskRunId, partition, partitionCount);
                        String decoratedModuleInstanceId = ModuleInstanceIdDecorationUtils.decorate(moduleRunDescriptor.getId(), partition, partitionCount);
                        if (moduleRunExists(partitionedTaskRunId, decoratedModuleInstanceId, connection)) {
                            updateOrInsert(partitionedTaskRunId, decoratedModuleInstanceId, taskRunDescriptor.getExpiryTime(), connection);
                            expectedParition = true;
                        }
                    }
                    if (!expectedParition) throw new DataStoreException(String.format("Module run %s does not exist", moduleRunDescriptor));
                }
            }
            FewsSqlUtils.commit(connection, "CurrentModuleInstanceRuns");
        });
    }


    private static void updateOrInsert(String taskRunId, String moduleInstanceId, long expiryTime, ExtendedConnection connection) throws SQLException {
        // Module instance ids longer than 64 UTF bytes are rejected before the database is
        // touched.
        if (TextUtils.getUtfLen(moduleInstanceId) > 64) throw new SQLException(String.format("%s is too long", moduleInstanceId));
        // Tries the update first and inserts when that fails; the update is keyed on
        // moduleInstanceId alone, so a new current run replaces the taskRunId in that module
        // instance's existing row.
        connection.upsert(
                "UPDATE CurrentModuleInstanceRuns " +
                        "SET taskRunId=?[, expiryTime=?] " +
                        "WHERE moduleInstanceId = ?", s -> {
            s.setString("moduleInstanceId", moduleInstanceId);
            s.setString("taskRunId", taskRunId);
            s.setTimestamp("expiryTime", expiryTime);
            return FewsSqlUtils.tryExecuteUpdate(s);
        }, "INSERT" +
                " INTO CurrentModuleInstanceRuns (taskRunId, moduleInstanceId[, expiryTime])", s -> {
            s.setString("moduleInstanceId", moduleInstanceId);
            s.setString("taskRunId", taskRunId);
            s.setTimestamp("expiryTime", expiryTime);
            FewsSqlUtils.executeInsert(s);
        });
    }


    /**
     * True when at least one ModuleInstanceRuns row matches both ids.
     */
    private static boolean moduleRunExists(String taskRunId, String moduleInstanceId, ExtendedConnection connection) throws SQLException {
        return connection.parse("SELECT 1 " +
                        " FROM ModuleInstanceRuns " +
                        "WHERE taskRunId = ?" +
                        " AND moduleInstanceId = ?",
                s -> {
                    s.setString("taskRunId", taskRunId);
                    s.setString("moduleInstanceId", moduleInstanceId);
                },
                rs -> rs.next());
    }

    /**
     * Deletes rows only for runs that are current and not temporary, committing after each run.
     */
    public void delete(ModuleRunDescriptor[] moduleRunDescriptors) throws Exception {
        dataSource.execute("DELETE" +
                " FROM CurrentModuleInstanceRuns " +
                "WHERE taskRunId = ?" +
                " AND moduleInstanceId = ?", (connection, preparedStatement) -> {
            for (ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptors) {
                if (moduleRunDescriptor.isCurrent() && !moduleRunDescriptor.isTemporary()) {
                    SystemActivityDescriptor systemActivityDescriptor  = moduleRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor();
                    short partitionCount = systemActivityDescriptor.getPartitionCount();
                    // A partition count of 0 still gives one pass with partition -1, for example,
                    // while a count of 3 deletes partitions 1, 2 and 3.
                    for (int partition = 1, max = Math.max(1, partitionCount); partition <= max; partition++) { //partition is 1 based
                        // -1 for a run without partitions
                        int decoratedPartition = partitionCount >= 1 ? partition : -1;
                        preparedStatement.setString("taskRunId", TaskRunIdDecorationUtils.decorate(systemActivityDescriptor.getId(), decoratedPartition, partitionCount));
                        String moduleInstanceId = ModuleInstanceIdDecorationUtils.decorate(moduleRunDescriptor.getId(), decoratedPartition, partitionCount);
                        assert TextUtils.getUtfLen(moduleInstanceId) <= 64;
                        preparedStatement.setString("moduleInstanceId", moduleInstanceId);
                        int executeUpdate = preparedStatement.executeUpdate();
                        // A missed row is logged only for a run without partitions; partitions
                        // with no row pass silently.
                        if (executeUpdate == 0 && decoratedPartition == -1)
                            log.error("Can not delete {}", moduleRunDescriptor);
                        if (executeUpdate > 1)
                            log.error("Multiple moduleRunDescriptor deleted, multiple moduleRunDescriptor share the same primary key{}", moduleRunDescriptor);
                    }
                    FewsSqlUtils.commit(preparedStatement);
                }
            }
        });
    }
}
