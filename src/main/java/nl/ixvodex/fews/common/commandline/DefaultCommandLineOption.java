/*
 * Immutable option implementation used both as a definition and as a parsed instance. Definitions
 * carry every name and the argument names. forArgumentValues and forCommandLineTool copy a
 * definition into an instance that keeps only the primary name, puts the joined values in the
 * description, and adds values or a tool. The usage name is built from names plus argument names
 * or values. It feeds the help text, the alternatives used for column width, and
 * CommandLineBuilder's usage line.
 */
package nl.ixvodex.fews.common.commandline;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.regex.Pattern;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Function;

public final class DefaultCommandLineOption<T extends CommandLineTool<T>> implements CommandLineOption<T> {
    /**
     * Matches the ' | ' separator that getUsageName puts between names, so usage names can be
     * split back into alternatives.
     */
    private static final Pattern LINEFEED_PATTERN = Pattern.compile(" \\| ");
    private final T commandLineTool;

    private final String name;
    private final String[] names;
    private final boolean flag;
    private final boolean option;
    private final boolean argument;
    private final boolean supported;
    private final boolean allowMultiple;
    private final int minArgumentCount;
    private final int maxArgumentCount;
    private final String[] argumentNames;
    private final String description;

    private final String[] argumentValues;
    private final Function<CommandLineOption<T>, CommandLineToolAction, Exception> function;

    public DefaultCommandLineOption(
            final T commandLineTool,
            final String[] names,
            final boolean flag,
            final boolean option,
            final boolean argument,
            final String description,
            final boolean supported,
            final boolean allowMultiple,
            final int minArgumentCount,
            final int maxArgumentCount,
            final String[] argumentNames,
            final String[] argumentValues,
            final Function<CommandLineOption<T>, CommandLineToolAction, Exception> function) {
        this.flag = flag;
        this.option = option;
        this.argument = argument;
        this.supported = supported;
        this.allowMultiple = allowMultiple;
        // names[0] is the primary name used by getName, toString and the parsed copies; an empty
        // names array throws here.
        this.name = names[0];
        this.names = names.clone();
        this.minArgumentCount = minArgumentCount;
        this.maxArgumentCount = maxArgumentCount;
        this.argumentNames = argumentNames.clone();
        this.description = description;
        this.argumentValues = argumentValues == null ? null : argumentValues.clone();
        this.function = function;
        this.commandLineTool = commandLineTool;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public CommandLineOption<T> forArgumentValues(final String[] argumentValues) {
        // The copy's description holds the values joined by spaces, or an empty string when there
        // are none.
        return new DefaultCommandLineOption<>(commandLineTool,
                new String[]{names[0]},
                flag, option, argument,
                argumentValues == null ? "" : TextUtils.join(argumentValues, ' '),
                supported,
                allowMultiple,
                minArgumentCount,
                maxArgumentCount,
                argumentNames,
                argumentValues,
                function);
    }

    @Override
    public CommandLineOption<T> forCommandLineTool(final T commandLineTool) {
        return new DefaultCommandLineOption<>(commandLineTool,
                new String[]{names[0]},
                flag, option, argument,
                argumentValues == null ? "" : TextUtils.join(argumentValues, ' '),
                supported,
                allowMultiple,
                minArgumentCount,
                maxArgumentCount,
                argumentNames,
                argumentValues,
                function);
    }

    @Override
    public String[] getAlternatives() {
        // splits the usage name at the " | " separators between the names
        return LINEFEED_PATTERN.matcher(getUsageName())
                .replaceAll("\0")
                .split("\0");
    }

    /**
     * Prints each alternative on its own line, padded to maxNameLength; the description starts
     * after the last one and a space. The description wraps at the first space at or after index
     * 60. The text before it goes on the line, and the rest continues indented by maxNameLength +
     * 1, because each segment is padded to its own length plus that indent. For example, a
     * 70-character description whose first space from 60 is at 63 prints 63 characters, then the
     * last 6 on an indented line.
     */
    @Override
    public String getUsage(final int maxNameLength) {
        final StringWriter sw = new StringWriter();
        try (PrintWriter writer = new PrintWriter(sw)) {
            final String usageName = getUsageName();
            final String[] split = LINEFEED_PATTERN.matcher(usageName)
                    .replaceAll("\0")
                    .split("\0");
            for (int i = 0; i < split.length; i++) {
                writer.print(TextUtils.padLeft(split[i], maxNameLength));
                if (i == split.length - 1)
                    writer.print(' ');
                else
                    writer.println();
            }
            String string = description;
            boolean first = true;
            do {
                final int separatorIndex = string.indexOf(' ', 60);
                // No space is left from index 60 on, so the rest goes on one line. Continuation
                // lines get the indent first.
                if (separatorIndex == -1) {
                    if (!first)
                        writer.print(TextUtils.padLeft("", maxNameLength + 1));
                    writer.println(string);
                    break;
                }
                final String substring = string.substring(0, separatorIndex);
                if (first)
                    writer.println(substring);
                else
                    writer.println(TextUtils.padLeft(substring, separatorIndex + maxNameLength + 1));
                first = false;
                string = string.substring(separatorIndex + 1);
            } while (!string.isEmpty());
        }
        return sw.toString();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isFlag() {
        return flag;
    }

    @Override
    public boolean isOption() {
        return option;
    }

    @Override
    public boolean isArgument() {
        return argument;
    }

    @Override
    public boolean isSupported() {
        return supported;
    }

    @Override
    public boolean isAllowMultiple() {
        return allowMultiple;
    }

    /**
     * Compares case-insensitively against every name. Parsed copies keep only the primary name, so
     * only that name matches them.
     */
    @Override
    public boolean matches(final String key) {
        for (final String name : names)
            if (name.equalsIgnoreCase(key))
                return true;
        return false;
    }

    /**
     * Each name is followed by the argument names, or by the values once set, and names are joined
     * by ' | '. For names {-o, --out} and argument names {file} this gives '-o file | --out file'.
     * getAlternatives splits that into entries of length 7 and 10.
     */
    @Override
    public String getUsageName() {
        final StringBuilder sb = new StringBuilder(100);
        for (int i = 0; i < names.length; i++) {
            if (i > 0)
                sb.append(" | ");
            sb.append(names[i]);
            if (argumentValues == null || argumentValues.length == 0) {
                if (argumentNames != null)
                    for (final String argumentName : argumentNames)
                        sb.append(' ').append(argumentName);
            } else
                for (final String argumentValue : argumentValues)
                    sb.append(' ').append(argumentValue);
        }
        return sb.toString();
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int getMaxArgumentCount() {
        return maxArgumentCount;
    }

    public String[] getArgumentNames() {
        return argumentNames.clone();
    }

    @Override
    public String[] getArgumentValues() {
        return argumentValues == null ? null : argumentValues.clone();
    }

    @Override
    public String getArgumentValuesAsText() {
        return argumentValues == null ? "" : TextUtils.join(argumentValues, ", ");
    }

    /**
     * Null values count as zero, and the count must lie within min and max inclusive. For min 1,
     * max 1 and no values the message ends with '1 < 0 < 1'.
     */
    @Override
    public void validate() {
        final int length = argumentValues == null ? 0 : argumentValues.length;
        if (minArgumentCount <= length && length <= maxArgumentCount)
            return;
        throw new IllegalArgumentException(String.format("Wrong amount of arguments for option %s %s < %s < %s", name, minArgumentCount, length, maxArgumentCount));
    }

    @Override
    public boolean hasToolAction() {
        return function != null;
    }

    /**
     * The function receives a copy bound to the tool rather than this option, so the action can
     * read getCommandLineTool. hasToolAction must be true, or calling the null function throws.
     */
    @Override
    public CommandLineToolAction createToolAction(final T commandLineTool) throws Exception {
        return function.apply(forCommandLineTool(commandLineTool));
    }

    @Override
    public T getCommandLineTool() {
        return commandLineTool;
    }
}
