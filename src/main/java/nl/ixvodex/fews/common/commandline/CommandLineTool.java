/*
 * Tool that validates its full set of actions and can run.
 */
package nl.ixvodex.fews.common.commandline;

public interface CommandLineTool<T extends CommandLineTool<T>> {
    void validate(final CommandLineToolAction[] toolActions) throws Exception;

    void run() throws Exception;
}
