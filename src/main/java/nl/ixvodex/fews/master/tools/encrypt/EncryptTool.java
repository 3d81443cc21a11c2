/*
 * Command-line tool that encrypts its single argument with a fixed key and prints the result. main
 * sets GMT as the default time zone and installs an uncaught-exception handler, then shows usage,
 * reports an argument error or prints the encrypted text. The finally block ends every run with
 * System.exit and the exit code reached so far.
 */
package nl.ixvodex.fews.master.tools.encrypt;

import java.util.TimeZone;

import nl.ixvodex.util.EncryptionUtils;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TimeZoneUtils;

public final class EncryptTool {
    private EncryptTool() {
    }

    @SuppressWarnings({"StaticMethodOnlyUsedInOneClass"})
    public static final String newline = System.getProperty("line.separator");

    @SuppressWarnings({"StringConcatenationMissingWhitespace"})
    private static String getUsage() {
        // The usage text names the command without an extension on Linux and with .exe on other
        // platforms.
        final String command = SystemUtils.IS_LINUX ? "mctools" : "mctools.exe";
        return
                "Usage:" + newline +
                        "  " + command + " encrypttool text" + newline +
                        newline +
                        "Encrypt the text that is passed as an argument." +
                        " If the text contains spaces, double quotes should be used around the text to encode." +
                        " Typically used to get the encrypted database password that is used in Delft-FEWS configurations."
                        + newline +
                        "-help, --help, -h, /?" + newline +
                        "    Displays the usage of the tool." + newline;
    }

    public static void main(final String[] args) throws Exception {
        // Starts at -1, so the too-many-arguments return and any caught Throwable both exit with
        // -1 through the finally block.
        int exitCode = -1;
        try {
            TimeZone.setDefault(TimeZoneUtils.GMT);
            Thread.setDefaultUncaughtExceptionHandler((thread, exception) ->
                    System.err.printf("Uncaught exception in thread %s %s%n", thread.getName(), exception));

            if (isHelpRequested(args)) {
                System.out.println(getUsage());
                exitCode = 0;
                // The return still runs the finally block, which exits with 0.
                return;
            }

            if (args.length > 1) {
                System.err.println("encrypttool only expects one argument.");
                return;
            }

            // Exactly one argument is present here, because a null or empty array is treated as a
            // help request.
            final String encrypted = EncryptionUtils.encrypt(args[0], "ENCRYPTION_KEY_PLACEHOLDER");
            // print rather than println, so the output carries no trailing line separator.
            System.out.print(encrypted);

            exitCode = 0;
        } catch (final Throwable e) {
            System.err.printf("Error while running encrypttool, %s", e);
        } finally {
            System.exit(exitCode);
        }

    }

    private static boolean isHelpRequested(final String[] args) {
        // Treating a missing argument list as a help request is what makes args[0] in main always
        // exist.
        if (args == null || args.length == 0) return true;
        return StringArrayUtils.contains(args, "-h") ||
                StringArrayUtils.contains(args, "/?") ||
                StringArrayUtils.contains(args, "-help") ||
                StringArrayUtils.contains(args, "--help");
    }
}
