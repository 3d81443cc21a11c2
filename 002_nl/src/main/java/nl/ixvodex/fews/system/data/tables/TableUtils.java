/*
 * Resolves the id columns of the current result set row to descriptors already loaded in memory:
 * tasks, system activities, task runs, modifiers and what-if scenarios. Most lookups follow one
 * pattern. Read the id, look it up in the given descriptor collection, mark the local modification
 * time column used, and return the match. On a miss, return null silently when
 * FewsSqlUtils.isVisibleOnNextContinueScan says a later scan will see the row again for the given
 * dataExpiredTime; otherwise log a missing foreign key and return null. Decorated task run ids are
 * split by TaskRunIdDecorationUtils into the plain id and a partition count, and a found system
 * activity must agree on that count.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.SQLException;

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

import static nl.ixvodex.fews.common.sql.FewsSqlUtils.isVisibleOnNextContinueScan;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.logErrorForeignKeyMissing;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.markLocalModificationTimeUsed;

public final class TableUtils {
    private TableUtils() {
    }

	/**
	 * Looks up the task named in the taskId column. A null result covers both a row deferred to a
	 * later scan and a broken reference, and the return value does not tell them apart.
	 */
	static TaskDescriptor readTaskDescriptor(final ExtendedResultSet resultSet, final TaskDescriptors taskDescriptors, final long dataExpiredTime) throws SQLException {
		final String taskId = resultSet.getString("taskId");
		final TaskDescriptor taskDescriptor = taskDescriptors.get(taskId);
		// Marking happens before the null check, so the local modification time column counts as
		// used on both the found and the not-found paths.
		markLocalModificationTimeUsed(resultSet);
		if (taskDescriptor != null)
            return taskDescriptor;

		// A miss that a later continue scan will pick up again is expected, so it returns null
		// without logging.
		if (isVisibleOnNextContinueScan(resultSet, dataExpiredTime))
			return null;

		logErrorForeignKeyMissing(resultSet, "Task " + taskId);
		return null;
	}

	/**
	 * Reads the decorated taskRunId column and passes the plain id and the partition count decoded
	 * from it to the general overload below, which enforces that count.
	 */
	static SystemActivityDescriptor readSystemActivityDescriptor(final ExtendedResultSet resultSet, final SystemActivityDescriptors systemActivityDescriptors, final long dataExpiredTime) throws SQLException {
		final String decoratedTaskRunId = resultSet.getString("taskRunId");
		final String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);
		return readSystemActivityDescriptor(resultSet, systemActivityDescriptors,
            taskRunId, TaskRunIdDecorationUtils.getPartitionCount(decoratedTaskRunId, taskRunId), dataExpiredTime);
	}

	static SystemActivityDescriptor readCreatorSystemActivityDescriptor(final ExtendedResultSet resultSet,
        final SystemActivityDescriptors systemActivityDescriptors, final long dataExpiredTime) throws SQLException {
		final String decoratedCreatorTaskRunId = resultSet.getString("creatorTaskRunId");
        // These two literal creator ids return null at once, with no lookup, no marking of the
        // local modification time column and no error log.
        if (TextUtils.equals(decoratedCreatorTaskRunId, "regionConfigRatingCurveImport2"))
            return null;
        if (TextUtils.equals(decoratedCreatorTaskRunId, "regionConfigRatingCurveImport"))
            return null;
		final String creatorTaskRunId = TaskRunIdDecorationUtils.getTaskRunId(decoratedCreatorTaskRunId);
		return readSystemActivityDescriptor(resultSet, systemActivityDescriptors,
            creatorTaskRunId, TaskRunIdDecorationUtils.getPartitionCount(decoratedCreatorTaskRunId, creatorTaskRunId), dataExpiredTime);
	}

	/**
	 * Shared lookup for both the taskRunId and the creatorTaskRunId paths; taskRunId must already
	 * be undecorated here.
	 */
	static SystemActivityDescriptor readSystemActivityDescriptor(final ExtendedResultSet resultSet,
	    final SystemActivityDescriptors systemActivityDescriptors, final String taskRunId, final int partitionCount, final long dataExpiredTime) throws SQLException {
		final SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(taskRunId);
		markLocalModificationTimeUsed(resultSet);
		// A found descriptor whose partition count differs from the decoded one raises an
		// SQLException instead of returning null, so an inconsistent ensemble aborts the read.
		if (systemActivityDescriptor != null)
            return validatePartitionCount(systemActivityDescriptor, partitionCount);

		if (isVisibleOnNextContinueScan(resultSet, dataExpiredTime))
			return null;

		logErrorForeignKeyMissing(resultSet, "SystemActivity " + taskRunId);
		return null;
	}

	/**
	 * Works like the task lookup but on the taskRunId column with the decoration stripped; this
	 * path does not check the partition count.
	 */
	static TaskRunDescriptor readTaskRunDescriptor(final ExtendedResultSet resultSet, final TaskRunDescriptors taskDescriptors, final long dataExpiredTime) throws SQLException {
		final String decoratedTaskRunId = resultSet.getString("taskRunId");
		final String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);
		return readTaskRunDescriptor(resultSet, taskDescriptors, taskRunId, dataExpiredTime);
	}

	static TaskRunDescriptor readTaskRunDescriptor(final ExtendedResultSet resultSet, final TaskRunDescriptors taskDescriptors, final String taskRunId, final long dataExpiredTime) throws SQLException {
		final TaskRunDescriptor taskRunDescriptor = taskDescriptors.get(taskRunId);
		markLocalModificationTimeUsed(resultSet);
		if (taskRunDescriptor != null)
            return taskRunDescriptor;

		if (isVisibleOnNextContinueScan(resultSet, dataExpiredTime))
			return null;

		logErrorForeignKeyMissing(resultSet, "TaskRun " + taskRunId);
		return null;
	}

	/**
	 * Finds the task run through an already resolved system activity rather than through an id
	 * column.
	 */
	static TaskRunDescriptor readTaskRunDescriptor(ExtendedResultSet resultSet, TaskRunDescriptors descriptors, SystemActivityDescriptor systemActivityDescriptor, boolean nullable, long dataExpiredTime) throws SQLException {
		markLocalModificationTimeUsed(resultSet);
		final TaskRunDescriptor taskRunDescriptor = descriptors.get(systemActivityDescriptor);
		// When nullable is false the result is never null: a miss yields TaskRunDescriptor.NONE
		// and skips both the continue-scan check and the error log.
		if (!nullable)
			return ObjectUtils.defaultIfNull(taskRunDescriptor, TaskRunDescriptor.NONE);
		if (taskRunDescriptor != null)
            return taskRunDescriptor;
		if (isVisibleOnNextContinueScan(resultSet, dataExpiredTime))
			return null;
		logErrorForeignKeyMissing(resultSet, "TaskRun" + ' ' + systemActivityDescriptor);
		return null;
	}

	/**
	 * Resolves a modifier in two steps: first the system activity from the taskRunId column, then
	 * the modifier by that activity and modifierId.
	 */
	static ModifierDescriptor readModifierDescriptor(final ExtendedResultSet resultSet, final SystemActivityDescriptors systemActivityDescriptors, final ModifierDescriptors modifierDescriptors, final long dataExpiredTime) throws SQLException {
		final int modifierId = FewsSqlUtils.readStringAsInt(resultSet, "modifierId");
		markLocalModificationTimeUsed(resultSet);
		// synchLevel is marked used up front because the early returns below may never read it.
		resultSet.markColumnUsed("synchLevel");
		// A modifierId of -1 yields ModifierDescriptor.NONE without resolving the system activity
		// at all.
		if (modifierId == -1)
            return ModifierDescriptor.NONE;

		final SystemActivityDescriptor systemActivityDescriptor = readSystemActivityDescriptor(resultSet, systemActivityDescriptors, dataExpiredTime);
		// The call above has already logged or deferred the missing system activity, so null is
		// passed on without a second log.
		if (systemActivityDescriptor == null)
            return null;

		final ModifierDescriptor modifierDescriptor = modifierDescriptors.get(systemActivityDescriptor, modifierId);
		if (modifierDescriptor != null)
            return modifierDescriptor;

        // A missing modifier on a row whose synchLevel is anything other than 5 returns null
        // silently; only rows with synchLevel 5 go on to the continue-scan check and the error
        // log.
        if (resultSet.getInt("synchLevel") != 5)
            return null;

		if (isVisibleOnNextContinueScan(resultSet, dataExpiredTime))
			return null;

		logErrorForeignKeyMissing(resultSet, "ModifierDescriptor " + systemActivityDescriptor + ' ' + modifierId);
		return null;
	}

	/**
	 * Variant for callers that already hold the system activity; it also consults the data source
	 * to decide whether a miss gets logged.
	 */
	static ModifierDescriptor readModifierDescriptor(final ExtendedDataSource dataSource, final ExtendedResultSet resultSet, final ModifierDescriptors modifierDescriptors, final SystemActivityDescriptor systemActivityDescriptor, final long dataExpiredTime) throws SQLException {
		final int modifierId = FewsSqlUtils.readStringAsInt(resultSet, "modifierId");
		resultSet.markColumnUsed("synchLevel");
		// With dataExpiredTime equal to Long.MAX_VALUE the local modification time column is left
		// unmarked.
		if (dataExpiredTime != Long.MAX_VALUE)
			markLocalModificationTimeUsed(resultSet);
		if (modifierId == -1)
            return ModifierDescriptor.NONE;

		final ModifierDescriptor modifierDescriptor = modifierDescriptors.get(systemActivityDescriptor, modifierId);
		if (modifierDescriptor != null)
            return modifierDescriptor;

        // The synchLevel filter applies only when the local data source is not embedded; with an
        // embedded local source a miss always continues to the checks below.
        if (!dataSource.getLocal().isEmbedded() && resultSet.getInt("synchLevel") != 5)
            return null;

		if (isVisibleOnNextContinueScan(resultSet, dataExpiredTime))
			return null;

		// On an embedded data source where getForeignKey finds nothing for TimeSeries over
		// creatorTaskRunId and modifierId, a miss returns null without logging.
		if (dataSource.isEmbedded() && dataSource.getForeignKey("TimeSeries", "creatorTaskRunId", "modifierId") == null)
			return null;

		logErrorForeignKeyMissing(resultSet, "ModifierDescriptor " + systemActivityDescriptor + ' ' + modifierId);
		return null;
	}

	static WhatIfScenarioDescriptor readWhatIfScenarioDescriptor(final ExtendedResultSet resultSet, final WhatIfScenarioDescriptors whatIfScenarioDescriptors, final long dataExpiredTime) throws SQLException {
		markLocalModificationTimeUsed(resultSet);
		final String id = resultSet.getString("whatIfId");
		// A null whatIfId returns WhatIfScenarioDescriptor.NONE; the modification time column was
		// already marked above.
		if (id == null)
			return WhatIfScenarioDescriptor.NONE;

		// For "storm$12", indexOf gives 4, so the name is "storm" and the hash starts at offset 5;
		// for plain "storm", indexOf gives -1, so the name is the whole id and the offset is 0.
		final int i = id.indexOf('$');
		final String name = (i == -1) ? id : id.substring(0, i);
		final int hashCode = WhatIfScenarioDescriptor.calculateHashCode(id, i + 1);

		// Lookup needs both the hash and the name.
		final WhatIfScenarioDescriptor descriptor = whatIfScenarioDescriptors.get(hashCode, name);
		if (descriptor != null)
            return descriptor;

		if (isVisibleOnNextContinueScan(resultSet, dataExpiredTime))
			return null;

		logErrorForeignKeyMissing(resultSet, "WhatIf " + name);
		return null;
	}

	/**
	 * Returns the descriptor unchanged when its partition count equals the decoded one and throws
	 * otherwise; it never returns null.
	 */
	private static SystemActivityDescriptor validatePartitionCount(final SystemActivityDescriptor descriptor, final int partitionCount) throws SQLException {
		if (descriptor.getPartitionCount() == partitionCount)
            return descriptor;

        throw new SQLException("Inconsistent ensemble partition count " + descriptor);
	}
}
