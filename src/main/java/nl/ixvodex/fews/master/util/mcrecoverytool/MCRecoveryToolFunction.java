/*
 * Narrows the generic three-type Function to one that maps a parsed command-line option of the
 * recovery tool to the action to run, allowing any exception.
 */
package nl.ixvodex.fews.master.util.mcrecoverytool;

import nl.ixvodex.fews.common.commandline.CommandLineOption;
import nl.ixvodex.fews.common.commandline.CommandLineToolAction;
import nl.ixvodex.util.function.Function;

public interface MCRecoveryToolFunction
        extends Function<CommandLineOption<MCRecoveryTool>, CommandLineToolAction, Exception> {

    @Override
    CommandLineToolAction apply(CommandLineOption<MCRecoveryTool> commandLineToolOption) throws Exception;
}
