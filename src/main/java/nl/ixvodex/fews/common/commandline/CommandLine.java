/*
 * Holds a fixed list of option definitions and turns them into help text, parsed option instances
 * and tool actions. The class serves two roles. As a definition it is built by CommandLineBuilder.
 * As a parsed result it comes from createCommandLineTool, which pairs each recognised option with
 * the values that follow it. The parsed result's header is the usage line rebuilt from those
 * instances, which CommandLineProcessor logs. createToolActions then validates each parsed option
 * that has an action and asks it for an action bound to the given tool.
 */
package nl.ixvodex.fews.common.commandline;

import java.io.PrintWriter;
import java.io.StringWriter;

import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.function.Consumer;

public final class CommandLine<T extends CommandLineTool<T>> {
    private final String header;
    private final String footer;
    private final CommandLineOption<T>[] options;
    private final String fullHelpText;

    public static <T extends CommandLineTool<T>> CommandLineBuilder<T> newBuilder(
            final String header,
            final String footer,
            final boolean brackets) {
        return new CommandLineBuilder<>(header, footer, brackets);
    }

    CommandLine(final String header, final String footer, final CommandLineOption<T>[] options) {
        this.header = header;
        this.footer = footer;
        this.options = options.clone();
        this.fullHelpText = createFullHelpText();
    }

    public String getHeader() {
        return header;
    }

    public String getFullHelpText() {
        return fullHelpText;
    }

    /**
     * Writes the header, a blank line, the usage block of every supported option, then the footer.
     * Unsupported options are left out of both the width measurement and the listing. The first
     * pass finds the longest alternative so all names are padded to one column. For example,
     * alternatives of length 2 and 9 give maxLen 9.
     */
    private String createFullHelpText() {
        final StringWriter sw = new StringWriter();
        try (final PrintWriter writer = new PrintWriter(sw)) {
            writer.println(header);
            writer.println();
            int maxLen = 0;
            for (final CommandLineOption<?> clOption : options)
                if (clOption.isSupported())
                    for (final String alternative : clOption.getAlternatives()) {
                        final int len = alternative.length();
                        if (maxLen < len)
                            maxLen = len;
                    }
            for (final CommandLineOption<?> clOption : options)
                if (clOption.isSupported())
                    writer.println(clOption.getUsage(maxLen));
            sw.append(footer);
            return sw.toString();
        }
    }

    private CommandLineOption<T> commandLineOptionForArg(final String arg) {
        for (final CommandLineOption<T> clOption : options)
            if (clOption.matches(arg))
                return clOption;
        return null;
    }

    /**
     * An argument that matches an option name (trimmed, case-insensitively) opens a group, and the
     * arguments up to the next match become its values. Arguments before the first match are
     * dropped, because optionOffset stays -1 until then. For {-a, x, y, -b}, -a gets offset 1 and
     * length 3 - 1 = 2, i.e. {x, y}. -b gets length 4 - 4 = 0, i.e. null values.
     */
    public CommandLine<T> createCommandLineTool(final String[] args) {
        final CommandLineBuilder<T> builder = new CommandLineBuilder<>("", "", false);
        int optionOffset = -1;
        CommandLineOption<T> lastOption = null;
        for (int i = 0; i < args.length; i++) {
            final CommandLineOption<T> option = commandLineOptionForArg(args[i].trim());
            if (option != null) {
                if (optionOffset != -1)
                    builder.add(args, optionOffset, lastOption, i - optionOffset);
                lastOption = option;
                optionOffset = i + 1;
            }
        }
        // The last group runs to the end of args and is added here because no later match closes
        // it.
        if (lastOption != null)
            builder.add(args, optionOffset, lastOption, args.length - optionOffset);
        return builder.build();
    }

    public CommandLineOption<T> get(final String key) {
        for (final CommandLineOption<T> clOption : options)
            if (clOption.matches(key))
                return clOption;
        return null;
    }

    public boolean contains(final String key) {
        return get(key) != null;
    }

    public boolean isEmpty() {
        return options.length == 0;
    }

    public boolean hasOptions() {
        for (final CommandLineOption<T> option : options)
            if (option.isOption())
                return true;
        return false;
    }

    public void forEach(final Consumer<CommandLineOption<T>, Exception> consumer) throws Exception {
        for (final CommandLineOption<T> option : options)
            consumer.accept(option);
    }

    public void validate() throws Exception {
        forEach(CommandLineOption::validate);
    }

    /**
     * Options without a function are skipped. The others are validated first, so a value count
     * outside the declared range throws before any action is created. Actions keep option order.
     */
    public CommandLineToolAction[] createToolActions(final T commandLineTool) throws Exception {
        final ArrayBuilder<CommandLineToolAction> actions = CommandLineToolAction.clasz.newArrayBuilder();
        forEach((final CommandLineOption<T> option) -> {
            if (!option.hasToolAction())
                return;
            option.validate();
            actions.add(option.createToolAction(commandLineTool));
        });
        return actions.build();
    }
}
