/*
 * Fluent builder for one option definition, obtained from CommandLineBuilder.add and finished with
 * build. build registers the option with that builder and returns the builder, so definitions can
 * be chained. By default an option is of kind OPTION, supported and single. It takes exactly as
 * many values as argument names were given. The setters override these defaults before build.
 */
package nl.ixvodex.fews.common.commandline;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.function.Function;

public final class CommandLineOptionBuilder<T extends CommandLineTool<T>> {
    /**
     * The built option gets exactly one of flag, option and argument set, chosen from this kind.
     */
    private static final int FLAG = 1;
    private static final int OPTION = 2;
    private static final int ARGUMENT = 3;

    private final CommandLineBuilder<T> builder;
    private final String name;
    private final String description;
    private final String[] argumentNames;
    private int parameterType = OPTION;

    boolean allowMultiple = false;

    private int minArgumentCount;
    private int maxArgumentCount;

    private String[] alternatives = null;
    private Function<CommandLineOption<T>, CommandLineToolAction, Exception> function = null;
    private boolean supported = true;

    public CommandLineOptionBuilder(
            final CommandLineBuilder<T> builder,
            final String name,
            final String description,
            final String... arguments) {
        this.builder = builder;
        this.name = name;
        this.description = description;
        this.argumentNames = arguments.clone();

        minArgumentCount = arguments.length;
        maxArgumentCount = arguments.length;
    }

    public CommandLineOptionBuilder<T> setAllowMultiple() {
        allowMultiple = true;
        return this;
    }

    public CommandLineOptionBuilder<T> asFlag() {
        parameterType = FLAG;
        return this;
    }

    /**
     * Marks the option unsupported, which hides it from help text and the usage line. It still
     * gets a tool action, so it can run when used.
     */
    public CommandLineOptionBuilder<T> setUnsupportedToolAction(
            final Function<CommandLineOption<T>, CommandLineToolAction, Exception> function) {
        this.supported = false;
        this.function = function;
        return this;
    }

    public CommandLineOptionBuilder<T> asArgument() {
        parameterType = ARGUMENT;
        return this;
    }

    /**
     * Overrides the count taken from the argument names. For example, one argument name with range
     * 0 to 1 makes the value optional.
     */
    public CommandLineOptionBuilder<T> setArgumentCountRange(final int minArgumentCount, final int maxArgumentCount) {
        this.minArgumentCount = minArgumentCount;
        this.maxArgumentCount = maxArgumentCount;
        return this;
    }

    public CommandLineOptionBuilder<T> setToolAction(
            final Function<CommandLineOption<T>, CommandLineToolAction, Exception> function) {
        this.function = function;
        return this;
    }

    public CommandLineOptionBuilder<T> setAlternatives(final String... alternatives) {
        this.alternatives = alternatives.clone();
        return this;
    }

    /**
     * The primary name comes first so it stays names[0], the only name parsed instances keep. The
     * option has no tool and no argument values yet.
     */
    public CommandLineBuilder<T> build() {
        String[] names = {name};
        if (alternatives != null)
            names = Clasz.strings.join(names, alternatives);
        builder.add(new DefaultCommandLineOption<>(null, names,
                parameterType == FLAG,
                parameterType == OPTION,
                parameterType == ARGUMENT,
                description, supported, allowMultiple,
                minArgumentCount,
                maxArgumentCount,
                argumentNames,
                Clasz.strings.emptyArray(),
                function));
        return builder;
    }
}
