/*
 * Exports deleted rows to the file named by its single argument. run reads the set of processed
 * global row ids from ProcessedDeletedRowsTable. It then passes that set and the file to a
 * DeletedRowsTable opened under the name "MCRecoveryTool", which writes the export.
 */
package nl.ixvodex.fews.master.util.mcrecoverytool.toolactions;

import java.io.File;

import nl.ixvodex.fews.common.commandline.CommandLineOption;
import nl.ixvodex.fews.common.commandline.CommandLineToolAction;
import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsTable;
import nl.ixvodex.fews.common.rollingbarrel.ProcessedDeletedRowsTable;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.master.util.mcrecoverytool.MCRecoveryTool;
import nl.ixvodex.sql.ExtendedDataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExportDeletedRowsToolAction implements CommandLineToolAction {

    private static final Logger log = LogManager.getLogger();
    private final CommandLineOption<MCRecoveryTool> commandLineOption;

    public ExportDeletedRowsToolAction(CommandLineOption<MCRecoveryTool> commandLineOption) throws Exception {
        this.commandLineOption = commandLineOption;
    }

    @Override
    public String getTitle() {
        return "ExportDeletedRows";
    }

    @Override
    public void validate() throws Exception {
        // Accepts exactly one argument. Any other count fails validation.
        if (commandLineOption.getArgumentValues() == null || commandLineOption.getArgumentValues().length != 1)
            throw new Exception(String.format("Expected exactly one argument %s",  commandLineOption));
    }

    @Override
    public boolean isActionable() {
        return true;
    }

    @Override
    public void run() throws Exception {
        ExtendedDataSource ds = commandLineOption.getCommandLineTool().getDataSource();
        String arg = commandLineOption.getArgumentValues()[0];
        // The path is used as given, relative paths included.
        File file = new File(arg);
        try {
            RowIdSet globalRowIdsMarkedForDeletion = new ProcessedDeletedRowsTable(ds).readProcessedGlobalRowIds();
            new DeletedRowsTable(ds, "MCRecoveryTool").exportDeletedRows(globalRowIdsMarkedForDeletion, file);
        } catch (Exception e) {
            // Failures are logged, not rethrown, so run ends normally even when nothing was
            // written.
            log.error("Could not save deleted rows to {} {}", file, e);
        }
    }
}
