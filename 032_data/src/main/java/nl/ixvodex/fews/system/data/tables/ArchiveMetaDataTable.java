/*
 * Stores and reads the compressed XML archive metadata of task runs. Temporary runs keep their
 * blob in a temporary random-access file keyed by descriptor, and all other runs go into the
 * ArchiveMetaData database table keyed by task run id. Adding, loading and deleting follow this
 * split. Updating the expiry time and collecting global row ids work on the table only, visiting
 * every decorated form of the run's task run id. close releases the temporary file, so it belongs
 * after the last temporary read or write.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.SQLException;

import javax.annotation.Nullable;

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
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.LongArrayBuilder;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.TemporaryRandomAccessFile;

final class ArchiveMetaDataTable {
    private final ExtendedDataSource dataSource;
    private final Committer committer;
    /**
     * Holds the blobs of temporary runs only; these never reach the database table.
     */
    private final TemporaryRandomAccessFile<TaskRunDescriptor> temporaryArchiveMetaData;

    ArchiveMetaDataTable(ExtendedDataSource dataSource) {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
        this.temporaryArchiveMetaData = new TemporaryRandomAccessFile<>("fewsTempArchiveMetaData");
        // Used only by updateExpiryTime, with taskRunId as the key column of each committed
        // update.
        committer = new Committer("ArchiveMetaData", "taskRunId");
    }

    public void checkKeysAndIndices() throws SQLException {
        // Tables without a globalRowId column skip every index check. Otherwise globalRowId needs
        // a unique index and localModificationTime a non-unique one, and expiryTime is checked for
        // a conflicting index.
        if (!dataSource.getTableColumnNames("ArchiveMetaData").contains("globalRowId")) return;
        FewsSqlUtils.checkIndex(dataSource, "ArchiveMetaData", true, new String[]{"globalRowId"});
        FewsSqlUtils.checkIndex(dataSource, "ArchiveMetaData", false, new String[]{"localModificationTime"});
        FewsSqlUtils.checkForConflictingIndex(dataSource, "ArchiveMetaData", new String[]{"expiryTime"});
    }

    public void add(final ArchiveMetaData archiveMetaData) throws Exception {
        final byte[] INcompressedXml = archiveMetaData.getCompressedXmlText();
        // The creator descriptor decides the store: temporary runs go to the file, the rest to the
        // table.
        if (archiveMetaData.getCreatorTaskRunDescriptor().isTemporary()) {
            temporaryArchiveMetaData.write(archiveMetaData.getCreatorTaskRunDescriptor(), INcompressedXml);
        } else {
            dataSource.execute("INSERT INTO ArchiveMetaData (blob, expiryTime, taskRunId)",
                    statement -> {
                        setParameters(statement, archiveMetaData.getCreatorTaskRunDescriptor(), INcompressedXml);
                        FewsSqlUtils.commitInsert(statement);
                    });
        }
    }

    /**
     * The taskRunId is bound before the checks, but a rejected descriptor throws out of the
     * execute callback, so commitInsert in add is never reached. The id is the decorated run-time
     * id while isRunning holds, otherwise the id of the nested descriptor.
     */
    private static void setParameters(ExtendedPreparedStatement statement, TaskRunDescriptor taskRunDescriptor, byte[] INcompressedXml) throws Exception {
        // This holds only when assertions are enabled and compares the global partition count with
        // the run's own.
        assert FssPartitionedRun.getPartitionCount() == taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount();
        statement.setString("taskRunId", taskRunDescriptor.isRunning() ? taskRunDescriptor.getRunTime().getDecoratedTaskRunId() : taskRunDescriptor.getTaskRunDescriptor().getId());
        // The status is read for the partition index of the current TaskRunTime, not for every
        // partition.
        if (taskRunDescriptor.getStatus(TaskRunTime.getPartitionIndex()) == TaskRunStatus.RUNNING)
            throw new IllegalArgumentException("It is not allowed to store the archive meta data during run");
        if (!taskRunDescriptor.isForecast()) throw new IllegalArgumentException("!taskRunDescriptor.isForecast()");
        statement.setBlob("blob", INcompressedXml);
        statement.setTimestamp("expiryTime", taskRunDescriptor.getExpiryTime());
    }

    @Nullable
    ArchiveMetaData loadArchiveMetaData(TaskRunDescriptor taskRunDescriptor, Runs runs) throws Exception {
        if (taskRunDescriptor.isTemporary()) {
            // A null stream means nothing was stored for this descriptor, which is why the method
            // is @Nullable. Try-with-resources closes the stream after parsing.
            try (FastBufferedInputStream inputStream = temporaryArchiveMetaData.read(taskRunDescriptor)) {
                if (inputStream == null) return null;
                return ArchiveMetaData.createFromCompressedXmlText(inputStream, runs, taskRunDescriptor);
            }
        } else {
            final String taskRunId;
            // partitioned runs are looked up by the id decorated for partition 1
            if (taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun())
                taskRunId = TaskRunIdDecorationUtils.decorate(taskRunDescriptor.getId(), 1, taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount());
            else
                taskRunId = taskRunDescriptor.getId();
            // The read goes through the local data source.
            return dataSource.getLocal().parseBlob("SELECT blob FROM ArchiveMetaData WHERE taskRunId=?", s -> s.setString("taskRunId", taskRunId),
                    (FastBufferedInputStream resultSet) -> {
                        // Unlike the temporary branch, a missing table row is an error rather than
                        // a null result.
                        if (resultSet == null)
                            throw new DataStoreException("Cannot find row in ArchiveMetaData table for taskRun " + taskRunDescriptor.getId());
                        return ArchiveMetaData.createFromCompressedXmlText(resultSet, runs, taskRunDescriptor);
                    });
        }
    }

    void deleteTemporaryRun(TaskRunDescriptor taskRunDescriptor) {
        // The descriptor must be non-null and temporary. Table rows are never removed here.
        Arguments.require.notNullAnd(TaskRunDescriptor::isTemporary, taskRunDescriptor);
        temporaryArchiveMetaData.remove(taskRunDescriptor);
    }

    public void updateExpiryTime(TaskRunDescriptor taskRunDescriptor, final long expiryTime) throws Exception {
        // Tables without an expiryTime column are left unchanged, with no error.
        if (!dataSource.getTableColumnNames("ArchiveMetaData").contains("expiryTime")) return;
        // Issues one UPDATE per decorated id, and each is committed on its own through the
        // committer.
        taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(decoratedTaskRunId ->
                dataSource.execute("UPDATE ArchiveMetaData SET expiryTime = ? WHERE taskRunId = ?",
                        statement -> {
                            statement.setTimestamp("expiryTime", expiryTime);
                            statement.setString("taskRunId", decoratedTaskRunId);
                            committer.tryCommitUpdateAndDownload(statement, decoratedTaskRunId);
                        }));
    }

    long[] getGlobalRowIds(TaskRunDescriptor taskRunDescriptor) throws Exception {
        final LongArrayBuilder rowIds = Clasz.longs.newArrayBuilder();
        taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(
                decoratedTaskRunId -> {
                    // The -1 default marks a missing row. Ids without a row are skipped, so with
                    // three decorated ids and two stored rows the result holds two ids.
                    final Long rowId = dataSource.parseSingleRow("SELECT globalRowId FROM ArchiveMetaData WHERE taskRunId = ?",
                            s -> s.setString("taskRunId", decoratedTaskRunId), resultSet -> resultSet.getLong(1), -1L);
                    if (rowId != -1) {
                        rowIds.add(rowId);
                    }
                });
        return rowIds.build();
    }

    public void close() {
        // Closes the temporary file, which holds the blobs of every temporary run.
        ExceptionUtils.close(temporaryArchiveMetaData);
    }
}
