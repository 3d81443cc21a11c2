/*
 * Builds a compound action that empties every existing table except five bookkeeping tables, then
 * updates schemaModificationTime in DatabaseSchemaInfo as its final step. The class itself is that
 * final step: create builds the whole action and appends a new instance after all delete steps.
 * With local MC deletion enabled, every remaining table, DeletedRows included, is cleared with a
 * plain DELETE. Otherwise DeletedRows is skipped and each other table goes through
 * deleteFromTable.
 */
package nl.ixvodex.fews.master.util.mcrecoverytool.toolactions;

import nl.ixvodex.fews.common.commandline.CommandLineOption;
import nl.ixvodex.fews.common.commandline.CommandLineToolAction;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.master.util.mcrecoverytool.MCRecoveryTool;
import nl.ixvodex.fews.master.util.mcrecoverytool.MCRecoveryToolActionBuilder;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.CollectionUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ClearDatabaseToolAction implements CommandLineToolAction {
    private static final Logger log = LogManager.getLogger();
    private final MCRecoveryTool mcRecoveryTool;

    public ClearDatabaseToolAction(final MCRecoveryTool mcRecoveryTool) {
        this.mcRecoveryTool = mcRecoveryTool;
    }

    public static CommandLineToolAction create(final CommandLineOption<MCRecoveryTool> commandLineToolOption) throws Exception {
        MCRecoveryTool mcRecoveryTool = commandLineToolOption.getCommandLineTool();
        MCRecoveryToolActionBuilder mcRecoveryToolActionBuilder = new MCRecoveryToolActionBuilder(
                mcRecoveryTool,
                "Deletion of all rows / records (except LocalMcId, DatabaseSchemaInfo, VersionManagement, LastIssuedTimestamp and TableLocalModificationTimes)");

        ExtendedDataSource dataSource = mcRecoveryTool.getDataSource();
        // Tables are visited through forEachReverse over ALL_TABLES, and that visiting order is
        // the order of the delete steps.
        CollectionUtils.forEachReverse(FewsSqlUtils.ALL_TABLES,
                (tableName) ->
                {
                    if (!dataSource.tableOrViewExists(tableName)) {
                        return;
                    }

                    // The five equalsIgnoreCase checks below keep these tables whatever the case
                    // of their names in ALL_TABLES.
                    if (tableName.equalsIgnoreCase("LocalMcId")) {
                        return;
                    }

                    if (tableName.equalsIgnoreCase("DatabaseSchemaInfo")) {
                        return;
                    }

                    if (tableName.equalsIgnoreCase("VersionManagement")) {
                        return;
                    }

                    if (tableName.equalsIgnoreCase("LastIssuedTimestamp")) {
                        return;
                    }

                    if (tableName.equalsIgnoreCase("TableLocalModificationTimes")) {
                        return;
                    }

                    // This check comes before the DeletedRows check, so in local mode DeletedRows
                    // itself is cleared as well.
                    if (mcRecoveryTool.isLocalMcDeletion()) {
                        mcRecoveryToolActionBuilder.deleteFromTableWithoutDeletedRows(tableName);
                        return;
                    }

                    if (tableName.equalsIgnoreCase("DeletedRows")) {
                        return;
                    }

                    mcRecoveryToolActionBuilder.deleteFromTable(tableName);
                });

        // Appended last, so the timestamp update follows every delete step in the compound action.
        mcRecoveryToolActionBuilder.add(new ClearDatabaseToolAction(mcRecoveryTool));

        return mcRecoveryToolActionBuilder.build();
    }

    @Override
    public String getTitle() {
        return "Update schemaModificationTime";
    }

    @Override
    public void validate() {
    }

    @Override
    public boolean isActionable() {
        // Logs the title and returns true unconditionally, so this step is always reported as
        // actionable.
        log.info(getTitle());
        return true;
    }

    @Override
    public void run() throws Exception {
        // Opens its own connection and commits inside the statement callback, so the update is
        // committed before the connection closes. The UPDATE has no WHERE, so every row of
        // DatabaseSchemaInfo gets the same current time.
        try (ExtendedConnection connection = mcRecoveryTool.getDataSource().getConnection()) {
            connection.execute("UPDATE DatabaseSchemaInfo SET schemaModificationTime = ?",
                    ps ->
                    {
                        ps.setTimestamp("schemaModificationTime", System.currentTimeMillis());
                        FewsSqlUtils.executeUpdate(ps);
                        ps.getConnection().commit();
                    });
        }
    }
}
