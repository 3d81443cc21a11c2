/*
 * Stores and reloads the compressed archive meta data of a task run. Runs flagged temporary go to
 * a temporary random-access file keyed by their descriptor, and all other runs go to the
 * ArchiveMetaData table keyed by a task run id string. add picks the store from the creator
 * descriptor, and loadArchiveMetaData reads from the same store, rebuilding the object with
 * ArchiveMetaData.createFromCompressedXmlText. checkKeysAndIndices and updateExpiryTime first
 * check the table's columns and do nothing when the column they need is absent.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.InputStream;
import java.sql.SQLException;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.ArchiveMetaData;
import nl.ixvodex.fews.system.data.runs.FssPartitionedRun;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.TemporaryRandomAccessFile;

class ArchiveMetaDataTable {
    private final ExtendedDataSource dataSource;
    private final Committer committer;
    /**
     * Holds the compressed XML of temporary runs only: addTemporary writes to it,
     * loadArchiveMetaData reads from it, and deleteTemporaryRun removes from it.
     */
    private final TemporaryRandomAccessFile<TaskRunDescriptor> temporaryArchiveMetaData = new
            TemporaryRandomAccessFile<>("fewsTempArchiveMetaData");

    ArchiveMetaDataTable(ExtendedDataSource dataSource) {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
        // Updates are committed keyed on the taskRunId column, the same key that setParameters
        // binds and the SELECT filters on.
        committer = new Committer("ArchiveMetaData", "taskRunId");
    }

    public void checkKeysAndIndices() throws SQLException {
        // A table without a globalRowId column skips every index check; only the globalRowId index
        // is checked as unique.
        if (!dataSource.getTableMetaData("ArchiveMetaData").containsColumn("globalRowId")) return;

        FewsSqlUtils.checkIndex(dataSource, "ArchiveMetaData", true, "globalRowId");
        FewsSqlUtils.checkIndex(dataSource, "ArchiveMetaData", false, "localModificationTime");
        FewsSqlUtils.checkIndex(dataSource, "ArchiveMetaData", false, "expiryTime");
    }

    /**
     * Temporary runs never reach the database, while other runs become one inserted row;
     * setParameters can throw IllegalArgumentException before commitInsert runs.
     */
    public void add(final ArchiveMetaData archiveMetaData) throws Exception {
        if (archiveMetaData.getCreatorTaskRunDescriptor().isTemporary()) {
            addTemporary(archiveMetaData);
        } else {
            // The statement names only columns, and setParameters binds each value by column name.
            dataSource.execute("INSERT INTO ArchiveMetaData (blob, expiryTime, taskRunId)", (Consumer)
                    parameter -> {
                        ExtendedPreparedStatement ps = (ExtendedPreparedStatement) parameter;
                        setParameters(ps, archiveMetaData);
                        FewsSqlUtils.commitInsert(ps);
                    });
        }
    }

    private void addTemporary(ArchiveMetaData archiveMetaData) throws Exception {
        assert archiveMetaData.getCreatorTaskRunDescriptor().isTemporary();
        temporaryArchiveMetaData.write(archiveMetaData.getCreatorTaskRunDescriptor(),
                archiveMetaData.getCompressedXmlText());
    }

    private static void setParameters(final ExtendedPreparedStatement ps,
                                      final ArchiveMetaData archiveMetaData) throws SQLException, DataStoreException {
        final TaskRunDescriptor creatorTaskRunDescriptor = archiveMetaData.getCreatorTaskRunDescriptor();
        // The global partition count must equal the one on the descriptor's system activity,
        // because the decorated key below depends on it.
        assert FssPartitionedRun.getPartitionCount() == creatorTaskRunDescriptor.getSystemActivityDescriptor().getPartitionCount();

        // A running descriptor is keyed by the decorated id of its run time, a partitioned run by the
        // id decorated for partition 1 of its partition count, any other by the plain task run id.
        ps.setString("taskRunId", creatorTaskRunDescriptor.isRunning() ? creatorTaskRunDescriptor.getRunTime()
                .getDecoratedTaskRunId() : creatorTaskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun()
                ? TaskRunIdDecorationUtils.decorate(creatorTaskRunDescriptor.getId(), 1,
                creatorTaskRunDescriptor.getSystemActivityDescriptor().getPartitionCount())
                : creatorTaskRunDescriptor.getTaskRunDescriptor().getId());
        // The status is read for the partition index that TaskRunTime currently reports; a running
        // partition, or a run that is not a forecast, is rejected.
        TaskRunStatus status = creatorTaskRunDescriptor.getStatus(TaskRunTime.getPartitionIndex());
        if (status == TaskRunStatus.RUNNING)
            throw new IllegalArgumentException("It is not allowed to store the archive meta data during run");
        if (!creatorTaskRunDescriptor.isForecast())
            throw new IllegalArgumentException("!taskRunDescriptor.isForecast()");

        ps.setBlob("blob", archiveMetaData.getCompressedXmlText());
        ps.setTimestamp("expiryTime", creatorTaskRunDescriptor.getExpiryTime());
    }

    /**
     * A temporary run with no entry yields null, but a stored run with no row throws
     * DataStoreException. A partitioned run is looked up by its id decorated for partition 1 of
     * its partition count, and any other run by its plain id.
     */
    ArchiveMetaData loadArchiveMetaData(TaskRunDescriptor creatorTaskRunDescriptor, final Runs runs)
            throws Exception {

        if (creatorTaskRunDescriptor.isTemporary()) {
            try (InputStream stream = temporaryArchiveMetaData.read(creatorTaskRunDescriptor)) {
                if (stream == null) {
                    return null;
                }
                return ArchiveMetaData.createFromCompressedXmlText(stream, runs);
            }
        } else {
            final String taskRunId;
            if (creatorTaskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun()) {
                taskRunId = TaskRunIdDecorationUtils.decorate(creatorTaskRunDescriptor.getId(),
                        1, creatorTaskRunDescriptor.getSystemActivityDescriptor().getPartitionCount());
            } else {
                taskRunId = creatorTaskRunDescriptor.getId();
            }

            try (final InputStream in = dataSource.getLocal().getBlobInputStream
                    ("SELECT blob FROM ArchiveMetaData WHERE taskRunId=?", (ps) -> {
                        ((ExtendedPreparedStatement) ps).setString("taskRunId", taskRunId);
                    })) {
                if (in == null) {
                    throw new DataStoreException("Cannot find row in ArchiveMetaData table for taskRun " +
                            creatorTaskRunDescriptor.getId());
                }
                return ArchiveMetaData.createFromCompressedXmlText(in, runs);
            }
        }
    }

    /**
     * The descriptor must be non-null and temporary, because only the temporary file is touched
     * here.
     */
    public void deleteTemporaryRun(TaskRunDescriptor taskRunDescriptor) {
        Arguments.require.notNullAnd(TaskRunDescriptor::isTemporary, taskRunDescriptor);
        temporaryArchiveMetaData.remove(taskRunDescriptor);
    }

    public void updateExpiryTime(final TaskRunDescriptor taskRunDescriptor, final long expiryTime) throws Exception {
        // On schemas without an expiryTime column this method does nothing.
        if (!dataSource.getTableMetaData("ArchiveMetaData").containsColumn("expiryTime")) return;

        // Runs one UPDATE for each decorated id that forEachDecorated yields, and commits each
        // through the committer under that id.
        taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(taskRunId ->
                dataSource.execute("UPDATE ArchiveMetaData SET expiryTime = ? WHERE taskRunId = ?",
                        (Consumer) o -> {
                            final ExtendedPreparedStatement ps = (ExtendedPreparedStatement) o;
                            ps.setTimestamp("expiryTime", expiryTime);
                            ps.setString("taskRunId", taskRunId);
                            committer.tryCommitUpdateAndDownload(ps, taskRunId);
                        }));
    }

    public void close() {
        ExceptionUtils.close(temporaryArchiveMetaData);
    }
}
