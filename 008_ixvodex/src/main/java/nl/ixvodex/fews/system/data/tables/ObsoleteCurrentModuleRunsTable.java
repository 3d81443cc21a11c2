/*
 * Maintains the CurrentModuleInstanceRuns table, where each row ties a decorated module instance
 * id to the task run that is current for it. setCurrents upserts rows for saved, non-temporary
 * module runs, and expands partitioned runs into one row per partition that already exists in
 * ModuleInstanceRuns. delete removes those rows partition by partition. scanCurrents reads rows
 * changed since the previous scan and reports each one to a callback. lastScanTime holds the scan
 * watermark, so each later call only sees newer changes.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.ResultSet;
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
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.BiConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class ObsoleteCurrentModuleRunsTable {
	private static final Logger log = LogManager.getLogger();
	private final ExtendedDataSource dataSource;

	/**
	 * Scan watermark in epoch millis. It starts at YEAR1900, so the first ordinary scan reads
	 * every row (after the tolerance is subtracted). It moves only after a scan query returns
	 * without throwing.
	 */
	private long lastScanTime = DateUtils.YEAR1900;

	ObsoleteCurrentModuleRunsTable(ExtendedDataSource dataSource) {
		Arguments.require.notNull(dataSource);
		this.dataSource = dataSource;
	}

	void scanCurrents(final TaskRunDescriptorsStorage.ScanCallBack callBack, final SystemActivityDescriptors systemActivityDescriptors,
			final long scanTime, final boolean intializationPhase) throws Exception {
		// During initialization every row is read. Otherwise the lower bound is lastScanTime minus
		// the data source tolerance, so rows committed slightly late are read again. For example,
		// lastScanTime 10000 with a tolerance of 2000 reads rows stamped 8000 or later, so the
		// callback must tolerate seeing the same row twice.
		dataSource.getLocal().executeQuery("SELECT modificationTime, taskRunId FROM CurrentModuleInstanceRuns WHERE [localModificationTime][localAvailableTime]>=?", ps -> {
			ps.setTimestamp(1, intializationPhase ? DateUtils.YEAR1900 : lastScanTime - dataSource.getToleranceMillis());
		}, rs -> rs.forEach(rs::error, () -> scanRow(rs, callBack, systemActivityDescriptors)));
		// The watermark becomes the caller's scanTime, not the newest modificationTime seen. A
		// query that throws leaves the old watermark in place, so the next call covers the same
		// window.
		lastScanTime = scanTime;
	}

	/**
	 * Handles one row. A NULL taskRunId aborts the whole scan with an exception. A row whose
	 * undecorated id is not a known system activity, or for which the callback returns no
	 * descriptor, is skipped silently. Otherwise the row's modificationTime is reported together
	 * with the descriptor's existing status and completion time for that partition.
	 */
	private static void scanRow(ExtendedResultSet rs,
			TaskRunDescriptorsStorage.ScanCallBack callBack, SystemActivityDescriptors systemActivityDescriptors) throws SQLException, DataStoreException {
		final long modificationTime = rs.getTimeStampAsMillis("modificationTime");
		String decoratedTaskRunId = rs.getString("taskRunId");
		if (decoratedTaskRunId == null)
			throw new DataStoreException("taskRunId is NULL");
		final String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);
		final SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(taskRunId);
		if (systemActivityDescriptor == null)
			return;
		final TaskRunDescriptor taskRunDescriptor = callBack.get(systemActivityDescriptor);
		if (taskRunDescriptor == null)
			return;
		int partition = TaskRunIdDecorationUtils.getPartition(decoratedTaskRunId, taskRunId);//required for partitioned run - save completion times for ModuleInstanceRun
		callBack.updateStatus(taskRunDescriptor, partition, taskRunDescriptor.getStatus(partition), taskRunDescriptor.getCompletionTime(), modificationTime);
	}

	@SuppressWarnings("HardcodedFileSeparator")
	void setCurrents(final ModuleRunDescriptor[] descriptors) throws Exception {
		// Preconditions are checked before any connection is opened: no descriptor may be
		// temporary, and each must already be saved.
		Arguments.require.notForEach(ModuleRunDescriptor::isTemporary, descriptors).isTrueForEach(ModuleRunDescriptor::isSaved, descriptors);
		dataSource.getLocal().execute(connection -> {
			for (ModuleRunDescriptor descriptor : descriptors) {
				assert !descriptor.isTemporary();
				TaskRunDescriptor taskRunDescriptor = descriptor.getTaskRunDescriptor();
				String runId = taskRunDescriptor.getId();
				String instanceId = descriptor.getModuleInstanceIdOrPrefixedGroupId();
				String ensembleId = descriptor.getEnsembleId();
				if (!taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun()) {
					// A non-partitioned run uses partition key -1 and count 0. It is upserted
					// without first checking ModuleInstanceRuns.
					updateOrInsert(runId, ModuleInstanceIdDecorationUtils.decorate(instanceId, ensembleId, -1, 0), taskRunDescriptor.getExpiryTime(), connection);
				} else {
					if (FssPartitionedRun.isPartitioned()) {// FSS running a partitioned run -> only want matching partition
						assert taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount() == FssPartitionedRun.getPartitionCount();
						final int partition = FssPartitionedRun.getPartition();
						final int partitionCount = FssPartitionedRun.getPartitionCount();
						String decoratedRunId = TaskRunIdDecorationUtils.decorate(runId, partition, partitionCount);
						String decoratedInstanceId = ModuleInstanceIdDecorationUtils.decorate(instanceId, ensembleId, partition, partitionCount);
						// If this process's partition has no module run, nothing is written and no
						// error is raised.
						if (moduleRunExists(decoratedRunId, decoratedInstanceId, connection))
							updateOrInsert(decoratedRunId, decoratedInstanceId, taskRunDescriptor.getExpiryTime(), connection);
					} else {
						// success records whether at least one partition had a module run. If none
						// did, the exception below is thrown before the commit at the end is
						// reached.
						boolean success = false;
						int partitionCount = taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount();
						for (int partition = 1; partition <= partitionCount; partition++) {
							String decoratedRunId = TaskRunIdDecorationUtils.decorate(runId, partition, partitionCount);
							String decoratedInstanceId = ModuleInstanceIdDecorationUtils.decorate(instanceId, ensembleId, partition, partitionCount);
							if (moduleRunExists(decoratedRunId, decoratedInstanceId, connection)) {
								updateOrInsert(decoratedRunId, decoratedInstanceId, taskRunDescriptor.getExpiryTime(), connection);
								success = true;
							}
						}
						if (!success)
							throw new DataStoreException("Module run " + descriptor + " does not exist");
					}
				}
			}
			// A single commit covers the rows of all descriptors in this call.
			FewsSqlUtils.commit(connection, "CurrentModuleInstanceRuns");
		});
	}

	/**
	 * The decorated instance id is limited to 64 UTF units and rejected before any SQL runs. The
	 * UPDATE is keyed on moduleInstanceId, and the INSERT is passed as its alternative, so each
	 * instance id holds one current run.
	 */
	private static void updateOrInsert(String taskRunId, String moduleInstanceId, long expiryTime, ExtendedConnection connection) throws SQLException {
		if (TextUtils.getUtfLen(moduleInstanceId) > 64)
			throw new SQLException(moduleInstanceId + " is too long");
		connection.upsert("UPDATE CurrentModuleInstanceRuns SET taskRunId=?, [expiryTime=?] WHERE moduleInstanceId = ?", ps -> {
			ps.setString("moduleInstanceId", moduleInstanceId);
			ps.setString("taskRunId", taskRunId);
			ps.setTimestamp("expiryTime", expiryTime);
			return FewsSqlUtils.tryExecuteUpdate(ps);
		}, "INSERT INTO CurrentModuleInstanceRuns (taskRunId, moduleInstanceId[, expiryTime])", ps -> {
			ps.setString("moduleInstanceId", moduleInstanceId);
			ps.setString("taskRunId", taskRunId);
			ps.setTimestamp("expiryTime", expiryTime);
			FewsSqlUtils.executeInsert(ps);
		});
	}

	/**
	 * Returns true when ModuleInstanceRuns has at least one row with exactly this decorated task
	 * run id and instance id, since it just checks the first ResultSet::next.
	 */
	private static boolean moduleRunExists(String taskRunId, String moduleInstanceId, ExtendedConnection connection) throws SQLException {
		return connection.parse("SELECT 1  FROM ModuleInstanceRuns WHERE taskRunId = ? AND moduleInstanceId = ?", ps -> {
			ps.setString("taskRunId", taskRunId);
			ps.setString("moduleInstanceId", moduleInstanceId);
		}, ResultSet::next);
	}

	@SuppressWarnings("HardcodedFileSeparator")
	public void delete(final ModuleRunDescriptor[] moduleRunDescriptors) throws Exception {
		// One prepared statement is reused for every descriptor and partition. Runs that are not
		// current, and temporary runs, are skipped.
		dataSource.execute("DELETE FROM CurrentModuleInstanceRuns WHERE taskRunId = ? AND moduleInstanceId = ?", (BiConsumer<ExtendedConnection, ExtendedPreparedStatement>) (connection, ps) -> {
			for (final ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptors) {
				if (!moduleRunDescriptor.isCurrent() || moduleRunDescriptor.isTemporary())
					continue;// temporary runs can not be deleted
				final SystemActivityDescriptor systemActivityDescriptor = moduleRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor();
				final int partitionCount = systemActivityDescriptor.getPartitionCount();
				// A partition count of 0 still loops once, with key -1 (the non-partitioned form).
				// A count of 3 loops over partitions 1 to 3, using keys 1, 2 and 3.
				for (int partition = 1, partitionCountLimit = Math.max(1, partitionCount); partition <= partitionCountLimit; partition++) {
					final String instanceId = moduleRunDescriptor.getModuleInstanceIdOrPrefixedGroupId();
					final String ensembleId = moduleRunDescriptor.getEnsembleId();
					int decorationKey = partitionCount >= 1 ? partition : -1;
					// The task run id is decorated from the system activity id, with the same key
					// and count as the instance id.
					ps.setString("taskRunId", TaskRunIdDecorationUtils.decorate(systemActivityDescriptor.getId(), decorationKey, partitionCount));
					final String decoratedInstanceId = ModuleInstanceIdDecorationUtils.decorate(instanceId, ensembleId, decorationKey, partitionCount);
					assert TextUtils.getUtfLen(decoratedInstanceId) <= 64;
					ps.setString("moduleInstanceId", decoratedInstanceId);
					final int count = ps.executeUpdate();
					// A missing row is logged only for non-partitioned runs, because any single
					// partition may have no row of its own.
					if (count == 0 && decorationKey == -1)
						log.error("Can not delete " + moduleRunDescriptor);
					if (count > 1)
						log.error("Multiple moduleRunDescriptor deleted, multiple moduleRunDescriptor share the same primary key" + moduleRunDescriptor);
				}
				// Each descriptor's deletes are committed before the next descriptor is handled.
				FewsSqlUtils.commit(ps);
			}
		});
	}
}
