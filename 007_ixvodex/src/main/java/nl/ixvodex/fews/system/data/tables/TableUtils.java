/*
 * Static helpers that resolve reference columns of the current result-set row (task, system
 * activity, task run, modifier and what-if scenario) to descriptors already held in lookup
 * collections. Most lookups first mark the local modification time column as used, then return the
 * found descriptor. When the descriptor is missing they return null, but first they ask
 * isVisibleOnNextContinueScan whether the referenced row may still arrive on a later scan for
 * queryTime; only if not is a missing-foreign-key error logged. Some variants return a NONE
 * descriptor instead of null for an absent reference, and the system activity path throws when
 * partition counts disagree.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.SQLException;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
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
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.readStringAsInt;

public final class TableUtils {

    private TableUtils() {
    }

    static TaskDescriptor readTaskDescriptor(ExtendedResultSet rs, TaskDescriptors taskDescriptors, long queryTime) throws SQLException {
        String taskId = rs.getString("taskId");
        TaskDescriptor taskDescriptor = taskDescriptors.get(taskId);
        // Marking happens before any return, so the column counts as used whether or not the task
        // is found.
        markLocalModificationTimeUsed(rs);
        if (taskDescriptor != null)
            return taskDescriptor;
        if (isVisibleOnNextContinueScan(rs, queryTime))
            return null;
        logErrorForeignKeyMissing(rs, "Task " + taskId);
        return null;
    }

    static SystemActivityDescriptor readSystemActivityDescriptor(ExtendedResultSet rs, SystemActivityDescriptors systemActivityDescriptors, long queryTime) throws SQLException {
        // The column holds a decorated task run id; it is split into the plain name and the
        // partition count before the lookup.
        String decoratedTaskRunId = rs.getString("taskRunId");
        String systemActivityName = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);
        int partitionCount = TaskRunIdDecorationUtils.getPartitionCount(decoratedTaskRunId, systemActivityName);
        return readSystemActivityDescriptor(rs, systemActivityDescriptors, systemActivityName, partitionCount, queryTime);
    }

    static SystemActivityDescriptor readCreatorSystemActivityDescriptor(ExtendedResultSet rs, SystemActivityDescriptors systemActivityDescriptors, long queryTime) throws SQLException {
        String decoratedTaskRunId = rs.getString("creatorTaskRunId");
        // These two fixed creator ids return null before any lookup, so no error is logged and the
        // modification time column is not marked on this path.
        if (TextUtils.equals(decoratedTaskRunId, "regionConfigRatingCurveImport2"))
            return null;
        if (TextUtils.equals(decoratedTaskRunId, "regionConfigRatingCurveImport"))
            return null;
        String systemActivityName = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);
        int partitionCount = TaskRunIdDecorationUtils.getPartitionCount(decoratedTaskRunId, systemActivityName);
        return readSystemActivityDescriptor(rs, systemActivityDescriptors, systemActivityName, partitionCount, queryTime);
    }

    /**
     * Shared by both decorated-id readers; a found descriptor whose partition count differs from
     * the decorated one causes an SQLException.
     */
    static SystemActivityDescriptor readSystemActivityDescriptor(ExtendedResultSet rs, SystemActivityDescriptors systemActivityDescriptors, String systemActivityName, int partitionCount, long queryTime) throws SQLException {
        SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(systemActivityName);
        markLocalModificationTimeUsed(rs);
        if (systemActivityDescriptor != null)
            return validatePartitionCount(systemActivityDescriptor, partitionCount);
        if (isVisibleOnNextContinueScan(rs, queryTime))
            return null;
        // For a partitioned activity the log shows the name decorated as partition 1 of the count,
        // e.g. count 3 gives decorate(name, 1, 3); an unpartitioned one is logged by its plain
        // name.
        logErrorForeignKeyMissing(rs, "SystemActivity " + (partitionCount > 1 ? TaskRunIdDecorationUtils.decorate(systemActivityName, 1, partitionCount) : systemActivityName));
        return null;
    }

    static TaskRunDescriptor readTaskRunDescriptor(ExtendedResultSet rs, TaskRunDescriptors taskRunDescriptors, long queryTime) throws SQLException {
        String decoratedTaskRunId = rs.getString("taskRunId");
        String systemActivityName = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);
        // Only the undecorated name is used, so every partition of one run resolves to the same
        // descriptor.
        return readTaskRunDescriptor(rs, taskRunDescriptors, systemActivityName, queryTime);
    }

    static TaskRunDescriptor readTaskRunDescriptor(ExtendedResultSet rs, TaskRunDescriptors taskRunDescriptors, String systemActivityName, long queryTime) throws SQLException {
        TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(systemActivityName);
        markLocalModificationTimeUsed(rs);
        if (taskRunDescriptor != null)
            return taskRunDescriptor;
        if (isVisibleOnNextContinueScan(rs, queryTime))
            return null;
        logErrorForeignKeyMissing(rs, "TaskRun " + systemActivityName);
        return null;
    }

    /**
     * With throwError false this never returns null: a missing run becomes TaskRunDescriptor.NONE
     * and nothing is logged.
     */
    static TaskRunDescriptor readTaskRunDescriptor(ExtendedResultSet rs, TaskRunDescriptors taskRunDescriptors, SystemActivityDescriptor systemActivityDescriptor, boolean throwError, long queryTime) throws SQLException {
        markLocalModificationTimeUsed(rs);
        TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(systemActivityDescriptor);
        if (!throwError)
            return ObjectUtils.defaultIfNull(taskRunDescriptor, TaskRunDescriptor.NONE);
        if (taskRunDescriptor != null)
            return taskRunDescriptor;
        if (isVisibleOnNextContinueScan(rs, queryTime))
            return null;
        logErrorForeignKeyMissing(rs, "TaskRun " + systemActivityDescriptor);
        return null;
    }

    static ModifierDescriptor readModifierDescriptor(ExtendedResultSet rs,
                                                     SystemActivityDescriptors systemActivityDescriptors,
                                                     ModifierDescriptors modifierDescriptors, long queryTime) throws SQLException {
        // A modifierId of -1 means no modifier; both used-markings happen before that early return
        // so they apply on every path.
        int modifierId = readStringAsInt(rs, "modifierId");
        markLocalModificationTimeUsed(rs);
        rs.markColumnUsed("synchLevel");
        if (modifierId == -1)
            return ModifierDescriptor.NONE;
        // The system activity comes from the same row's taskRunId; if it is unresolved, null is
        // returned without a separate modifier error, since the nested call already handled
        // logging.
        SystemActivityDescriptor systemActivityDescriptor = readSystemActivityDescriptor(rs, systemActivityDescriptors, queryTime);
        if (systemActivityDescriptor == null)
            return null;
        ModifierDescriptor descriptor = modifierDescriptors.get(systemActivityDescriptor, modifierId);
        if (descriptor != null)
            return descriptor;
        // A missing modifier is reported only for rows with synchLevel 5; any other level returns
        // null without logging.
        if (rs.getInt("synchLevel") != 5)
            return null;
        if (isVisibleOnNextContinueScan(rs, queryTime))
            return null;
        logErrorForeignKeyMissing(rs, "ModifierDescriptor " + systemActivityDescriptor + " " + modifierId);
        return null;
    }

    /**
     * The system activity is supplied by the caller; the modification time column is marked only
     * when queryTime is not Long.MAX_VALUE.
     */
    static ModifierDescriptor readModifierDescriptor(ExtendedDataSource dataSource,
                                                     ExtendedResultSet rs,
                                                     ModifierDescriptors modifierDescriptors,
                                                     SystemActivityDescriptor systemActivityDescriptor, long queryTime) throws SQLException {
        int modifierId = readStringAsInt(rs, "modifierId");
        rs.markColumnUsed("synchLevel");
        if (queryTime != Long.MAX_VALUE)
            markLocalModificationTimeUsed(rs);

        if (modifierId == -1)
            return ModifierDescriptor.NONE;
        ModifierDescriptor descriptor = modifierDescriptors.get(systemActivityDescriptor, modifierId);

        if (descriptor != null)
            return descriptor;
        // With an embedded local database the synchLevel filter is skipped, so a missing modifier
        // at any level can reach the checks below.
        if (!dataSource.getLocal().isEmbedded() && rs.getInt("synchLevel") != 5)
            return null;
        if (isVisibleOnNextContinueScan(rs, queryTime))
            return null;
        // When the data source is embedded and has no TimeSeries foreign key on creatorTaskRunId
        // and modifierId, a missing modifier returns null without an error.
        if (dataSource.isEmbedded() && dataSource.getForeignKey("TimeSeries", "creatorTaskRunId", "modifierId") == null)
            return null;
        logErrorForeignKeyMissing(rs, "ModifierDescriptor " + systemActivityDescriptor + " " + modifierId);
        return null;
    }


    /**
     * A null whatIfId maps to NONE. Otherwise the text before the first '$' is the scenario id and
     * the hash is computed from the text after it; e.g. "flood$2" has index 5, id "flood" and a
     * hash starting at position 6. Without '$', index + 1 is 0, so the whole string is used.
     */
    static WhatIfScenarioDescriptor readWhatIfScenarioDescriptor(ExtendedResultSet rs, WhatIfScenarioDescriptors whatIfScenarioDescriptors, long queryTime) throws SQLException {
        markLocalModificationTimeUsed(rs);
        final String whatIfId = rs.getString("whatIfId");
        if (whatIfId == null)
            return WhatIfScenarioDescriptor.NONE;
        final int index = whatIfId.indexOf('$');
        final String whatIfScenarioId = index == -1 ? whatIfId : whatIfId.substring(0, index);
        final int hashCode = WhatIfScenarioDescriptor.calculateHashCode(whatIfId, index + 1);
        WhatIfScenarioDescriptor whatIfScenarioDescriptor = whatIfScenarioDescriptors.get(hashCode, whatIfScenarioId);
        if (whatIfScenarioDescriptor != null)
            return whatIfScenarioDescriptor;
        if (isVisibleOnNextContinueScan(rs, queryTime))
            return null;
        logErrorForeignKeyMissing(rs, "WhatIf " + whatIfScenarioId);
        return null;
    }

    /**
     * Throws SQLException rather than returning null, so a count mismatch aborts the read instead
     * of skipping the row.
     */
    private static SystemActivityDescriptor validatePartitionCount(final SystemActivityDescriptor systemActivityDescriptor, final int partitionCount) throws SQLException {
        if (systemActivityDescriptor.getPartitionCount() != partitionCount)
            throw new SQLException("Inconsistent ensemble partition count " + systemActivityDescriptor);
        return systemActivityDescriptor;
    }
}
