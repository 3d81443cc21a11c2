/*
 * Runs the tool actions of a parsed command line against one tool. The constructor already creates
 * the actions, so value-count errors throw there. run logs the command line and lets the tool
 * validate the whole set. It then runs each action in order. The finally block logs the duration
 * even when an action throws, and that exception stops the remaining actions.
 */
package nl.ixvodex.fews.common.commandline;

import nl.ixvodex.util.DateUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class CommandLineProcessor<T extends CommandLineTool<T>> {
    private static final Logger log = LogManager.getLogger();

    private final CommandLine<T> commandLine;
    private final CommandLineToolAction[] toolActions;
    private final T commandLineTool;

    public CommandLineProcessor(final CommandLine<T> commandLine, final T commandLineTool) throws Exception {
        this.commandLine = commandLine;
        this.toolActions = commandLine.createToolActions(commandLineTool);
        this.commandLineTool = commandLineTool;
    }

    public void run() throws Exception {
        log.info("Command-line: {}", commandLine.getHeader());
        commandLineTool.validate(toolActions);
        for (final CommandLineToolAction toolAction : toolActions) {
            log.info("Processing tool action {}", toolAction.getTitle());
            final long start = System.nanoTime();
            try {
                toolAction.run();
            } finally {
                log.info("Finished tool action {} in {}", toolAction::getTitle, () -> DateUtils.formatDurationNanos(start));
            }
        }
    }
}
