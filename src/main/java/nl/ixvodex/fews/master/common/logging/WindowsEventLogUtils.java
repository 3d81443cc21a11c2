/*
 * Writes a Windows application event log entry by running the EVENTCREATE command in a child
 * process. A log4j level is first mapped to an event type, and levels that map to SKIP produce no
 * entry. Source, message and any remote system and credentials are escaped and added as command
 * arguments. Two daemon threads then drain the process's standard output and error streams while
 * the caller waits for it to exit.
 */
package nl.ixvodex.fews.master.common.logging;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;

final class WindowsEventLogUtils {

    private static final org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(WindowsEventLogUtils.class);

    /**
     * Reads a child process stream to its end so the process is not blocked on a full pipe; lines
     * are echoed to standard output only when requested.
     */
    private static class ProcessInputStreamThread extends Thread {

        private final InputStream inputStream;
        private final boolean redirectOutput;

        ProcessInputStreamThread(String name, InputStream inputStream, boolean printOutput) {
            super("_ProcessInputStreamThread - " + name);
            // Daemon status keeps a reader that is still blocked on its stream from holding the
            // JVM open.
            setDaemon(true);
            this.inputStream = inputStream;
            this.redirectOutput = printOutput;
        }

        @Override
        public void run() {
            try (InputStreamReader inputStream = new InputStreamReader(this.inputStream);
                 BufferedReader br = new BufferedReader(inputStream)) {
                String line;
                while ((line = br.readLine()) != null) {
                    if (redirectOutput)
                        System.out.println(line);
                }
            } catch (IOException e) {
                // the main thread could have already finished waiting for our process
                // and we actually don't need to read our entire output
            }
        }
    }

    /**
     * Constant names double as EVENTCREATE type arguments through toString; SKIP means no entry is
     * written.
     */
    @SuppressWarnings("EnumeratedConstantNamingConvention")

    public enum WindowLogLevel {
        ERROR, WARNING, INFORMATION, SKIP;

        /**
         * Levels are compared by identity against the standard log4j levels, so custom Level
         * instances map to SKIP, as do null, TRACE and DEBUG.
         */
        public static WindowLogLevel forLog4jLevel(final Level level) {
            if (level == null)
                return SKIP;
            if (level == Level.TRACE)
                return SKIP;
            if (level == Level.DEBUG)
                return SKIP;
            if (level == Level.INFO)
                return INFORMATION;
            if (level == Level.WARN)
                return WARNING;
            if (level == Level.ERROR || level == Level.FATAL)
                return ERROR;
            return SKIP;
        }
    }


    private WindowsEventLogUtils() {
    }

    /**
     * Keeps each value on one line without double quotes: a, a double quote, b, then CR LF and c
     * becomes a_b c; null stays null.
     */
    private static String escape(String s) {
        if (s == null)
            return null;
        return s.replaceAll("\"", "_").replaceAll("\n", " ").replaceAll("\r", "");
    }

    public static void createWindowsEventLogEntry(Level level,
                                                  String source,
                                                  String message)
            throws IOException, InterruptedException {
        createWindowsEventLogEntry(level, source, message, null, null, null);
    }

    public static void createWindowsEventLogEntry(Level level,
                                                  String source,
                                                  String message,
                                                  String system,
                                                  String user,
                                                  String password
    )
            throws IOException, InterruptedException {
        final WindowLogLevel windowLogLevel = WindowLogLevel.forLog4jLevel(level);
        if (windowLogLevel == WindowLogLevel.SKIP) {
            return;
        }
        // Checked only when the JVM runs with assertions enabled.
        assert (System.getProperty("os.name").startsWith("Windows"));
        source = escape(source);
        if (source == null)
            source = "Delft-FEWS";
        message = escape(message);
        // Every entry uses event identifier 1.
        final int id = 1;
        final List<String> commands = new ArrayList<>();
        commands.add("EVENTCREATE");
        commands.add("/L");
        commands.add("APPLICATION");
        commands.add("/SO");
        commands.add(source);
        commands.add("/ID");
        commands.add(String.valueOf(id));
        commands.add("/T");
        commands.add(windowLogLevel.toString());
        commands.add("/D");
        // A null message becomes an empty description argument.
        commands.add(message == null ? "" : message);
        // Remote system, user and password arguments are added only when given, each after
        // escaping.
        if (system != null) {
            commands.add("/S");
            commands.add(escape(system));
        }
        if (user != null) {
            commands.add("/U");
            commands.add(escape(user));
        }
        if (password != null) {
            commands.add("/P");
            commands.add(escape(password));
        }

        // Process output is echoed only while this class's logger has debug enabled; otherwise it
        // is read and discarded.
        boolean printOutput = log.isDebugEnabled();

        ProcessBuilder processBuilder = new ProcessBuilder(commands);
        processBuilder.directory(new File(System.getProperty("user.dir")));
        Process process = processBuilder.start();
        // Both streams are drained concurrently, so waitFor cannot hang on a child that is blocked
        // writing output.
        ProcessInputStreamThread flushInputStream = new ProcessInputStreamThread("InputStream", process.getInputStream(), printOutput);
        ProcessInputStreamThread flushErrorStream = new ProcessInputStreamThread("ErrorStream", process.getErrorStream(), printOutput);
        flushInputStream.start();
        flushErrorStream.start();
        // Blocks until EVENTCREATE exits and may throw InterruptedException; the reader threads
        // are daemons and are not joined.
        process.waitFor();
    }

}
