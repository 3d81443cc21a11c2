/*
 * One unit of work with a title, a validity check and a test for whether there is anything to do.
 */
package nl.ixvodex.fews.common.commandline;

import nl.ixvodex.util.Clasz;

public interface CommandLineToolAction {
    Clasz<CommandLineToolAction> clasz = Clasz.get(CommandLineToolAction.class);

    String getTitle();

    void validate() throws Exception;

    boolean isActionable() throws Exception;

    void run() throws Exception;
}
