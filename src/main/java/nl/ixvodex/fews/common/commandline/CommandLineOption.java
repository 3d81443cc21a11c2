package nl.ixvodex.fews.common.commandline;

/**
 * Contract for one command-line option, both as a definition and as a parsed instance carrying
 * argument values. It reports its kind, names and usage, matches keys, checks its value count, and
 * creates a tool action for a CommandLineTool.
 */
public interface CommandLineOption<T extends CommandLineTool<T>> {
    String[] getAlternatives();

    String getUsage(int maxNameLength);

    String getName();

    boolean isFlag();

    boolean isOption();

    boolean isArgument();

    boolean isSupported();

    boolean isAllowMultiple();

    boolean matches(final String key);

    String getUsageName();

    int getMaxArgumentCount();

    String[] getArgumentValues();

    String getArgumentValuesAsText();

    CommandLineOption<T> forArgumentValues(final String[] argumentValues);

    CommandLineOption<T> forCommandLineTool(final T commandLineTool);

    void validate();

    boolean hasToolAction();

    CommandLineToolAction createToolAction(final T commandLineTool) throws Exception;

    T getCommandLineTool();
}
