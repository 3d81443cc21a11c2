/*
 * Builds one compound action that deletes every row of each existing config table and then of
 * WorkflowTargetFsss. Tables missing from the database are skipped, so the same action works on
 * schemas that lack some of them. WorkflowTargetFsss is added after the loop without that
 * existence check, as the last step.
 */
package nl.ixvodex.fews.master.util.mcrecoverytool.toolactions;

import nl.ixvodex.fews.common.commandline.CommandLineOption;
import nl.ixvodex.fews.common.commandline.CommandLineToolAction;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.master.util.mcrecoverytool.MCRecoveryTool;
import nl.ixvodex.fews.master.util.mcrecoverytool.MCRecoveryToolActionBuilder;
import nl.ixvodex.fews.master.util.mcrecoverytool.MCRecoveryToolFunction;
import nl.ixvodex.sql.ExtendedDataSource;

public class ClearConfigAllToolAction implements MCRecoveryToolFunction {

    @Override
    public CommandLineToolAction apply(final CommandLineOption<MCRecoveryTool> commandLineToolOption) throws Exception {
        MCRecoveryTool mcRecoveryTool = commandLineToolOption.getCommandLineTool();
        MCRecoveryToolActionBuilder mcRecoveryToolActionBuilder = new MCRecoveryToolActionBuilder(
                mcRecoveryTool,
                "Delete all config files, workflow mappings and ConfigRevisionSets");
        ExtendedDataSource dataSource = mcRecoveryTool.getDataSource();
        // Step order follows the order of CONFIG_TABLES.
        for (String tableName : FewsSqlUtils.CONFIG_TABLES) {
            if (!dataSource.tableOrViewExists(tableName)) {
                continue;
            }

            mcRecoveryToolActionBuilder.deleteFromTable(tableName);
        }

        return mcRecoveryToolActionBuilder.deleteFromTable("WorkflowTargetFsss")
                .build();
    }
}
