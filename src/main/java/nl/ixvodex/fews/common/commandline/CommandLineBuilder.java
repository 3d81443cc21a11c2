/*
 * Collects option definitions and grows a usage line, then produces a CommandLine. Definitions
 * arrive through CommandLineOptionBuilder.build. Parsed instances arrive through add(args, offset,
 * option, length). Both pass the duplicate check in add(option). build appends each supported
 * option's usage name to the initial usage text, in the order flags, options, arguments, and
 * passes the result as the CommandLine header.
 */
package nl.ixvodex.fews.common.commandline;

import java.util.ArrayList;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class CommandLineBuilder<T extends CommandLineTool<T>> {
    private static final Logger log = LogManager.getLogger();

    private final ArrayList<CommandLineOption<T>> options = new ArrayList<>();
    private final StringBuilder usage;
    private final boolean brackets;
    private final String footer;

    public CommandLineBuilder(
            final String usage,
            final String footer,
            final boolean brackets) {
        this.usage = new StringBuilder(usage);
        this.footer = footer;
        this.brackets = brackets;
    }

    /**
     * With brackets on, flags and options are written as ' [name]' while arguments are written as
     * ' name'. Unsupported options are left out.
     */
    public void addUsage(final CommandLineOption<T> clOption) {
        if (!clOption.isSupported())
            return;
        if (brackets && !clOption.isArgument())
            usage.append(" [");
        else
            usage.append(' ');
        usage.append(clOption.getUsageName());
        if (brackets && !clOption.isArgument())
            usage.append(']');
    }

    /**
     * Too many values are only logged; the option is still added, so the count error surfaces
     * later in validate. A length of zero or less gives null argument values rather than an empty
     * array.
     */
    public void add(final String[] args, final int offset, final CommandLineOption<T> clOption, final int length) {
        if (length > clOption.getMaxArgumentCount())
            log.error("Illegal argument starting at {} {}", clOption::getName, () -> TextUtils.join(args, offset, length));
        add(clOption.forArgumentValues(length <= 0 ? null : Clasz.strings.copyOfArrayRange(args, offset, length)));
    }

    public String getUsage() {
        if (options.isEmpty())
            return usage.toString();

        options.forEach(option -> {
            if (!option.isFlag())
                return;
            addUsage(option);
        });
        options.forEach(option -> {
            if (!option.isOption())
                return;
            addUsage(option);
        });
        options.forEach(option -> {
            if (!option.isArgument())
                return;
            addUsage(option);
        });

        return usage.toString();
    }

    public CommandLineOptionBuilder<T> add(
            final String name,
            final String description) {
        return new CommandLineOptionBuilder<>(this, name, description);
    }

    public CommandLineOptionBuilder<T> add(
            final String name,
            final String description,
            final String... arguments) {
        return new CommandLineOptionBuilder<>(this, name, description, arguments);
    }

    /**
     * Unless the new option allows multiples, it is dropped with a warning when an existing option
     * already answers to its name, so the first occurrence wins.
     */
    protected void add(final CommandLineOption<T> option) {
        if (!option.isAllowMultiple())
            for (final CommandLineOption<T> option1 : options)
                if (option1.matches(option.getName())) {
                    log.warn("Ignoring duplicate option {}", option.getName());
                    return;
                }
        options.add(option);
    }

    public CommandLine<T> build() {
        return new CommandLine<>(getUsage(), footer, options.toArray(CommandLineOption[]::new));
    }
}
