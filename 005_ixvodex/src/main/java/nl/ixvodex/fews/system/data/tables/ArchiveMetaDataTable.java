/*
 * Keeps the compressed archive metadata of task runs, split by whether the creating run is
 * temporary. Metadata of a temporary run goes into a temporary random-access file keyed by its
 * descriptor, and all other metadata goes into the ArchiveMetaData table keyed by a task run id
 * string. Loading follows the same split. Expiry updates and globalRowId lookups run once per
 * decorated task run id of the run. The temporary file lives as long as this object and is
 * released by close.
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
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.LongArrayBuilder;
import nl.ixvodex.util.io.TemporaryRandomAccessFile;

class ArchiveMetaDataTable {
	private final ExtendedDataSource dataSource;
	private final Committer committer;
	/**
	 * Holds the compressed XML of temporary runs only, keyed by descriptor. Entries stay until
	 * deleteTemporaryRun removes them or close releases the file.
	 */
	private final TemporaryRandomAccessFile<TaskRunDescriptor> temporaryArchiveMetaData;

	ArchiveMetaDataTable(final ExtendedDataSource dataSource) {
		Arguments.require.notNull(dataSource);
		this.dataSource = dataSource;
		temporaryArchiveMetaData = new TemporaryRandomAccessFile<>("fewsTempArchiveMetaData");
		// Built with the table name and its key column, and used only for the expiry updates,
		// where it commits each row by its task run id.
		committer = new Committer("ArchiveMetaData", "taskRunId");
	}

	public void checkKeysAndIndices() throws SQLException {
		// Index checks are skipped entirely on a table that lacks the globalRowId column.
		if (!dataSource.getTableMetaData("ArchiveMetaData").containsColumn("globalRowId")) return;
		FewsSqlUtils.checkIndex(dataSource, "ArchiveMetaData", true, "globalRowId");
		FewsSqlUtils.checkIndex(dataSource, "ArchiveMetaData", false, "localModificationTime");
		FewsSqlUtils.checkIndex(dataSource, "ArchiveMetaData", false, "expiryTime");
	}

	public void add(final ArchiveMetaData archiveMetaData) throws Exception {
		if (archiveMetaData.getCreatorTaskRunDescriptor().isTemporary()) {
			addTemporary(archiveMetaData);
		} else {
			// setParameters can throw for a running or non-forecast run before commitInsert is
			// reached, so no row is inserted in that case.
			dataSource.execute("INSERT INTO ArchiveMetaData (blob, expiryTime, taskRunId)", statement -> {
				setParameters(statement, archiveMetaData);
				FewsSqlUtils.commitInsert(statement);
			});
		}
	}

	private void addTemporary(final ArchiveMetaData archiveMetaData) throws Exception {
		assert archiveMetaData.getCreatorTaskRunDescriptor().isTemporary();
		temporaryArchiveMetaData.write(archiveMetaData.getCreatorTaskRunDescriptor(), archiveMetaData.getCompressedXmlText());
	}

	private static void setParameters(final ExtendedPreparedStatement statement, final ArchiveMetaData archiveMetaData) throws SQLException, DataStoreException {
		final TaskRunDescriptor taskRunDescriptor = archiveMetaData.getCreatorTaskRunDescriptor();
		assert FssPartitionedRun.getPartitionCount() == taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount();
		// A running descriptor is stored under the decorated id from its run time. Any other
		// descriptor is stored under the plain id of its task run descriptor.
		statement.setString("taskRunId", taskRunDescriptor.isRunning() ? taskRunDescriptor.getRunTime().getDecoratedTaskRunId() : taskRunDescriptor.getTaskRunDescriptor().getId());
		// The status is read at the current partition index, so only this partition's status
		// blocks the insert.
		if (taskRunDescriptor.getStatus(TaskRunTime.getPartitionIndex()) == TaskRunStatus.RUNNING)
			throw new IllegalArgumentException("It is not allowed to store the archive meta data during run");
		if (!taskRunDescriptor.isForecast())
			throw new IllegalArgumentException("!taskRunDescriptor.isForecast()");
		statement.setBlob("blob", archiveMetaData.getCompressedXmlText());
		statement.setTimestamp("expiryTime", taskRunDescriptor.getExpiryTime());

	}

	ArchiveMetaData loadArchiveMetaData(final TaskRunDescriptor taskRunDescriptor, final Runs runs) throws Exception {
		if (taskRunDescriptor.isTemporary()) {
			try (final InputStream inputStream = temporaryArchiveMetaData.read(taskRunDescriptor)) {
				// A temporary run with nothing written yields null instead of an error, unlike the
				// table lookup below.
				if (inputStream == null) return null;
				return ArchiveMetaData.createFromCompressedXmlText (inputStream, runs);
			}
		}
		final String taskRunId;
		// partitioned runs are looked up by the task run id decorated with the first partition
		if (taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun())
			taskRunId = TaskRunIdDecorationUtils.decorate(taskRunDescriptor.getId(), 1, taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount());
		else
			taskRunId = taskRunDescriptor.getId();
		return dataSource.getLocal().parseBlob("SELECT blob FROM ArchiveMetaData WHERE taskRunId=?", statement ->
				statement.setString("taskRunId", taskRunId)
		, inputStream -> {
			// For stored runs a missing row is an error, reported with the undecorated id even
			// when the lookup used a decorated one.
			if (inputStream == null) throw new DataStoreException(String.format("Cannot find row in ArchiveMetaData table for taskRun %s", taskRunDescriptor.getId()));
			return ArchiveMetaData.createFromCompressedXmlText(inputStream, runs);
		});
	}

	public void deleteTemporaryRun(final TaskRunDescriptor taskRunDescriptor) {
		// Only non-null temporary descriptors are accepted, since stored rows are not touched
		// here.
		Arguments.require.notNullAnd(TaskRunDescriptor::isTemporary, taskRunDescriptor);

		temporaryArchiveMetaData.remove(taskRunDescriptor);
	}

	public void updateExpiryTime(final TaskRunDescriptor taskRunDescriptor, final long runningExpiryTime) throws Exception {
		// On a table without an expiryTime column this is a no-op.
		if (!dataSource.getTableMetaData("ArchiveMetaData").containsColumn("expiryTime")) return;
		// Each decorated id gets its own UPDATE and commit, so a partitioned run has one row
		// updated per partition.
		taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(taskRunId -> {
			dataSource.execute("UPDATE ArchiveMetaData SET expiryTime = ? WHERE taskRunId = ?", statement -> {
				statement.setTimestamp("expiryTime", runningExpiryTime);
				statement.setString("taskRunId", taskRunId);
				committer.tryCommitUpdateAndDownload(statement, taskRunId);
			});
		});
	}

	public long[] getGlobalRowIds(final TaskRunDescriptor taskRunDescriptor) throws Exception {
		// Runs without any properties summary return an empty array without querying the table.
		if (!taskRunDescriptor.isAnyPropertiesSummaryAvailable())
			return Clasz.longs.emptyArray();
		final LongArrayBuilder result = Clasz.longs.newArrayBuilder();
		taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(taskRunId -> {
			// -1 is returned when no row matches; those ids are skipped. For example, three
			// decorated ids with one missing row give an array of two.
			final long propertiesGlobalRowId = dataSource.parseSingleRow("SELECT globalRowId FROM ArchiveMetaData WHERE taskRunId = ?", statement -> statement.setString("taskRunId", taskRunId), resultSet -> resultSet.getLong( 1 ), -1L);
			if (propertiesGlobalRowId != -1L)
				result.add(propertiesGlobalRowId);
		});
		return result.build();
	}
	
	public void close() {
		ExceptionUtils.close(temporaryArchiveMetaData);
	}
}
