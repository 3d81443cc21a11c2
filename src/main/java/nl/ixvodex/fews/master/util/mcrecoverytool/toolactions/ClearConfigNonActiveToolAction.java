/*
 * Builds a compound action that removes config rows not belonging to the latest ConfigRevisionSet,
 * followed by the ConfigRevisionSets rows other than the latest. Both row-id sets are read from
 * the database once, when apply runs, and captured by the filter lambdas. The steps therefore use
 * those snapshots rather than rereading them when they run.
 */
package nl.ixvodex.fews.master.util.mcrecoverytool.toolactions;

import nl.ixvodex.fews.common.commandline.CommandLineOption;
import nl.ixvodex.fews.common.commandline.CommandLineToolAction;
import nl.ixvodex.fews.common.config.ConfigRevisionSetsTable;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.master.util.mcrecoverytool.MCRecoveryTool;
import nl.ixvodex.fews.master.util.mcrecoverytool.MCRecoveryToolActionBuilder;
import nl.ixvodex.fews.master.util.mcrecoverytool.MCRecoveryToolFunction;
import nl.ixvodex.sql.ExtendedDataSource;

public class ClearConfigNonActiveToolAction implements MCRecoveryToolFunction {

    @Override
    public CommandLineToolAction apply(final CommandLineOption<MCRecoveryTool> commandLineToolOption) throws Exception {
        MCRecoveryTool mcRecoveryTool = commandLineToolOption.getCommandLineTool();
        ExtendedDataSource dataSource = mcRecoveryTool.getDataSource();
        ConfigRevisionSetsTable configRevisionSetsTable = new ConfigRevisionSetsTable(dataSource);

        // Global row ids that belong to the latest config revision set; a versioned config row is
        // selected for deletion only if its globalRowId is not in here.
        RowIdSet activeConfigRowIds = configRevisionSetsTable.getGlobalRowIdsForConfigRevisionSet(configRevisionSetsTable.getLatestConfigRevisionComplexType());
        MCRecoveryToolActionBuilder actionBuilder = new MCRecoveryToolActionBuilder(mcRecoveryTool, "Deletion of all non active config files");

        for (String tableName : FewsSqlUtils.VERSIONED_CONFIG_TABLES) {
            if (!dataSource.tableOrViewExists(tableName)) {
                continue;
            }

            // Tables missing from the database get no step.
            actionBuilder.deleteFromTableForGlobalRowIdsFilter(tableName, rs -> !activeConfigRowIds.contains(rs.getLong("globalRowId")), "not belonging to currently active ConfigRevisionSet");
        }

        RowIdSet globalRowIdsNonActiveConfigRevisionSets = configRevisionSetsTable.getNonLatestConfigRevisionSetGlobalRowIds();
        // Added after the loop, so the revision-set rows come after all config-table steps. This
        // filter selects rows that are in the non-latest set, the opposite sense of the loop's
        // filter.
        actionBuilder.deleteFromTableForGlobalRowIdsFilter("ConfigRevisionSets", rs -> globalRowIdsNonActiveConfigRevisionSets.contains(rs.getLong("globalRowId")), "not belonging to currently active ConfigRevisionSet");
        return actionBuilder.build();
    }
}
