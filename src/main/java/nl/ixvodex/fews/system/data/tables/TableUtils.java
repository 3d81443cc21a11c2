/*
 * Static helpers that turn a reference column in the current result-set row into an already loaded
 * in-memory descriptor. Most of them follow one pattern: look the id up, mark the local
 * modification time column as used, and return the descriptor if it was found. If it is missing
 * and the row will be visible on the next continue scan, they return null quietly, because the
 * referenced row may simply not be loaded yet. Otherwise they log a missing foreign key and return
 * null. Some helpers instead return a NONE descriptor when the column is empty or holds the -1
 * marker.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.SQLException;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;

/**
 * Not instantiable; every helper is static and, apart from the class itself, package-private.
 */
public final class TableUtils {

	private TableUtils() {
	}

	/**
	 * The caller supplies the already extracted taskRunId; nothing is read from the row apart from
	 * marking the modification-time column.
	 */
	@Nullable
	static TaskDescriptor readTaskDescriptor(ExtendedResultSet resultSet, String taskRunId, TaskDescriptors taskDescriptors, long continueScanTime) throws SQLException {
		TaskDescriptor task = taskDescriptors.get(taskRunId);
		FewsSqlUtils.markLocalModificationTimeUsed(resultSet);
		if (task != null) return task;

		// A missing reference that the next continue scan may still resolve is not an error yet,
		// so nothing is logged.
		if (FewsSqlUtils.isVisibleOnNextContinueScan(resultSet, continueScanTime)) return null;

		FewsSqlUtils.logErrorForeignKeyMissing(resultSet, String.format("Task %s", taskRunId));
		return null;
	}

	/**
	 * Reads the required taskRunId column and splits it into the undecorated activity id and a
	 * partition count, both of which are passed on for lookup and validation.
	 */
	@Nullable
	static SystemActivityDescriptor readSystemActivityDescriptor(ExtendedResultSet resultSet, SystemActivityDescriptors systemActivityDescriptors, long continueScanTime) throws SQLException {
		String taskRunId = resultSet.getRequiredString("taskRunId");
		String systemActivityId = TaskRunIdDecorationUtils.getTaskRunId(taskRunId);
		return readSystemActivityDescriptor(resultSet, systemActivityDescriptors, systemActivityId, TaskRunIdDecorationUtils.getPartitionCount(taskRunId, systemActivityId), continueScanTime);
	}

	/**
	 * Same as the variant above but on the creatorTaskRunId column, which is read as optional.
	 */
	@Nullable
	static SystemActivityDescriptor readCreatorSystemActivityDescriptor(ExtendedResultSet resultSet, SystemActivityDescriptors systemActivityDescriptors, long continueScanTime) throws SQLException {
		String taskRunId = resultSet.getString("creatorTaskRunId");
		// These two creator ids are never looked up; the row gets a null activity and no error is
		// logged.
		if (TextUtils.equals(taskRunId, "regionConfigRatingCurveImport2")) return null;
		if (TextUtils.equals(taskRunId, "regionConfigRatingCurveImport")) return null;
		String systemActivityId = TaskRunIdDecorationUtils.getTaskRunId(taskRunId);
		return readSystemActivityDescriptor(resultSet, systemActivityDescriptors, systemActivityId, TaskRunIdDecorationUtils.getPartitionCount(taskRunId, systemActivityId), continueScanTime);
	}

	/**
	 * On a hit the stored partition count must equal partitionCount, otherwise
	 * validatePartitionCount throws, so a found descriptor can still fail the read.
	 */
	@Nullable
	static SystemActivityDescriptor readSystemActivityDescriptor(ExtendedResultSet resultSet, SystemActivityDescriptors systemActivityDescriptors,
																 String id, short partitionCount, long continueScanTime)
			throws SQLException {
		SystemActivityDescriptor descriptor = systemActivityDescriptors.get(id);
		FewsSqlUtils.markLocalModificationTimeUsed(resultSet);
		if (descriptor != null) return validatePartitionCount(descriptor, partitionCount);

		if (FewsSqlUtils.isVisibleOnNextContinueScan(resultSet, continueScanTime)) return null;

		// For partitioned activities the logged id is decorated as partition 1 of partitionCount.
		if (partitionCount > 1) id = TaskRunIdDecorationUtils.decorate(id, 1, partitionCount);
		FewsSqlUtils.logErrorForeignKeyMissing(resultSet, String.format("SystemActivity %s", id));
		return null;
	}

	/**
	 * Reads the required taskRunId column, strips its decoration, and delegates to the id-based
	 * lookup.
	 */
	@Nullable
	static TaskRunDescriptor readTaskRunDescriptor(ExtendedResultSet resultSet, TaskRunDescriptors taskRunDescriptors, long continueScanTime) throws SQLException {
		String taskId = resultSet.getRequiredString("taskRunId");
		String descriptorId = TaskRunIdDecorationUtils.getTaskRunId(taskId);
		return readTaskRunDescriptor(resultSet, taskRunDescriptors, descriptorId, continueScanTime);
	}

	@Nullable
	static TaskRunDescriptor readTaskRunDescriptor(ExtendedResultSet resultSet, TaskRunDescriptors taskRunDescriptors, String taskRunId, long continueScanTime)
			throws SQLException {
		TaskRunDescriptor taskRun = taskRunDescriptors.get(taskRunId);
		FewsSqlUtils.markLocalModificationTimeUsed(resultSet);
		if (taskRun != null) return taskRun;

		if (FewsSqlUtils.isVisibleOnNextContinueScan(resultSet, continueScanTime)) return null;

		FewsSqlUtils.logErrorForeignKeyMissing(resultSet, String.format("TaskRun %s", taskRunId));
		return null;
	}

	/**
	 * Lookup is keyed by the owning system activity rather than by a column value.
	 */
	@Nullable
	static TaskRunDescriptor readTaskRunDescriptor(ExtendedResultSet resultSet, TaskRunDescriptors taskRunDescriptors, SystemActivityDescriptor systemActivityDescriptor,
												   boolean returnAlways, long continueScanTime)
			throws SQLException {
		FewsSqlUtils.markLocalModificationTimeUsed(resultSet);
		TaskRunDescriptor taskRun = taskRunDescriptors.get(systemActivityDescriptor);
		// When returnAlways is false this never returns null: a missing task run becomes
		// TaskRunDescriptor.NONE without any visibility check or logging.
		if (!returnAlways) return ObjectUtils.defaultIfNull(taskRun, TaskRunDescriptor.NONE);
		if (taskRun != null) return taskRun;

		if (FewsSqlUtils.isVisibleOnNextContinueScan(resultSet, continueScanTime)) return null;

		FewsSqlUtils.logErrorForeignKeyMissing(resultSet, String.format("TaskRun %s", systemActivityDescriptor));
		return null;
	}

	/**
	 * Resolves the modifier through the row's own system activity, so a missing activity already
	 * yields null and may already have been logged.
	 */
	@Nullable
	static ModifierDescriptor readModifierDescriptor(ExtendedResultSet resultSet, SystemActivityDescriptors systemActivityDescriptors,
													 ModifierDescriptors modifierDescriptors, long continueScanTime) throws SQLException {
		int id = FewsSqlUtils.readStringAsInt(resultSet, "modifierId");
		FewsSqlUtils.markLocalModificationTimeUsed(resultSet);
		resultSet.markColumnUsed("synchLevel");
		// The synchLevel column is marked used before this early return, so it counts as consumed
		// even when no modifier is referenced.
		if (id == -1) return ModifierDescriptor.NONE;

		SystemActivityDescriptor systemActivityDescriptor = readSystemActivityDescriptor(resultSet, systemActivityDescriptors, continueScanTime);
		if (systemActivityDescriptor == null) return null;

		ModifierDescriptor modifierDescriptor = modifierDescriptors.get(systemActivityDescriptor, id);
		if (modifierDescriptor != null) return modifierDescriptor;

		// A missing modifier is reported only when the row's synchLevel is 5; at any other level
		// null is returned silently.
		if (resultSet.getRequiredInt("synchLevel") != 5) return null;

		if (FewsSqlUtils.isVisibleOnNextContinueScan(resultSet, continueScanTime)) return null;

		FewsSqlUtils.logErrorForeignKeyMissing(resultSet, String.format("ModifierDescriptor %s %d", systemActivityDescriptor, id));
		return null;
	}

	/**
	 * Differs from the variant above: the system activity is supplied by the caller, and the
	 * synch-level and foreign-key checks depend on whether the data sources are embedded.
	 */
	@Nullable
	static ModifierDescriptor readModifierDescriptor(ExtendedDataSource dataSource, ExtendedResultSet resultSet, ModifierDescriptors modifierDescriptors,
													 SystemActivityDescriptor systemActivityDescriptor, long continueScanTime) throws SQLException {
		int id = FewsSqlUtils.readStringAsInt(resultSet, "modifierId");
		resultSet.markColumnUsed("synchLevel");
		// With continueScanTime equal to Long.MAX_VALUE the local modification time column is left
		// unmarked.
		if (continueScanTime != Long.MAX_VALUE) FewsSqlUtils.markLocalModificationTimeUsed(resultSet);
		if (id == -1) return ModifierDescriptor.NONE;

		ModifierDescriptor modifierDescriptor = modifierDescriptors.get(systemActivityDescriptor, id);
		if (modifierDescriptor != null) return modifierDescriptor;

		// The synch level restriction only applies to non-embedded databases.
		if (!dataSource.isEmbedded() && resultSet.getRequiredInt("synchLevel") != 5) return null;

		if (FewsSqlUtils.isVisibleOnNextContinueScan(resultSet, continueScanTime)) return null;

		// Without the foreign key in an embedded local database a missing modifier is not reported.
		if (dataSource.getLocal().isEmbedded() && dataSource.getForeignKey("TimeSeries", new String[]{"creatorTaskRunId", "modifierId"}) == null) return null;

		FewsSqlUtils.logErrorForeignKeyMissing(resultSet, String.format("ModifierDescriptor %s %d", systemActivityDescriptor, id));
		return null;
	}

	/**
	 * A null whatIfId means the row has no scenario and yields WhatIfScenarioDescriptor.NONE, not
	 * null.
	 */
	@Nullable
	static WhatIfScenarioDescriptor readWhatIfScenarioDescriptor(ExtendedResultSet resultSet, WhatIfScenarioDescriptors whatIfScenarioDescriptors,
																 long continueScanTime) throws SQLException {
		FewsSqlUtils.markLocalModificationTimeUsed(resultSet);
		String whatIfId = resultSet.getString("whatIfId");
		if (whatIfId == null) return WhatIfScenarioDescriptor.NONE;

		// Only the part before the first '$' is used as the key, so "scen$2" is looked up as
		// "scen" and a value without '$' is used whole.
		int ix = whatIfId.indexOf('$');
		String id = ix == -1 ? whatIfId : whatIfId.substring(0, ix);
		WhatIfScenarioDescriptor descriptor = whatIfScenarioDescriptors.get(id);
		if (descriptor != null) return descriptor;

		if (FewsSqlUtils.isVisibleOnNextContinueScan(resultSet, continueScanTime)) return null;

		FewsSqlUtils.logErrorForeignKeyMissing(resultSet, String.format("WhatIf %s", id));
		return null;
	}

	/**
	 * Any mismatch is treated as corrupt data: a descriptor stored with partition count 3 read
	 * from a row whose id gives count 1 throws an SQLException instead of returning null.
	 */
	private static SystemActivityDescriptor validatePartitionCount(SystemActivityDescriptor descriptor, short partitionCount) throws SQLException {
		if (descriptor.getPartitionCount() == partitionCount) return descriptor;

		throw new SQLException(String.format("Inconsistent ensemble partition count %s", descriptor));
	}
}
