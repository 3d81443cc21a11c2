/*
 * Does nothing: it ignores its option, has a null title, validates and runs nothing, and returns
 * false from isActionable.
 */
package nl.ixvodex.fews.master.util.mcrecoverytool.toolactions;

import nl.ixvodex.fews.common.commandline.CommandLineOption;
import nl.ixvodex.fews.common.commandline.CommandLineToolAction;
import nl.ixvodex.fews.master.util.mcrecoverytool.MCRecoveryTool;

public class DatabaseImportToolAction implements CommandLineToolAction {

    @SuppressWarnings("unused")
    public DatabaseImportToolAction(CommandLineOption<MCRecoveryTool> commandLineOption) throws Exception {
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void validate() {

    }

    /**
     * Always false, so the action never reports that it has work to do.
     */
    @Override
    public boolean isActionable() {
        return false;
    }

    @Override
    public void run() {
    }
}
