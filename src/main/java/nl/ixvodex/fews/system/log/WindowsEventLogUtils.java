/*
 * Writes entries to the Windows application event log by running the EVENTCREATE command. Log4j
 * levels map to EVENTCREATE types through WindowLogLevel; null, TRACE, DEBUG and unlisted levels
 * are skipped, so no process is started for them. Source, message and the optional server, user
 * and password are escaped before being passed as arguments. The child's output and error streams
 * are read by daemon threads that echo lines only when debug logging is on, and the call waits on
 * the process through ThreadUtils before returning.
 */
package nl.ixvodex.fews.system.log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.util.ThreadUtils;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class WindowsEventLogUtils
{
    private static final Logger log = LogManager.getLogger();

    public enum WindowLogLevel
    {
        ERROR, WARNING, INFORMATION, SKIP;

        /**
         * For example WARN gives WARNING and FATAL gives ERROR; a custom level falls through to
         * SKIP whatever its severity.
         */
        public static WindowLogLevel forLog4jLevel(Level level)
        {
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

    /**
     * Reads one stream of the child process to its end so its output is consumed.
     */
    private static class ProcessInputStreamThread extends Thread
    {

        private final InputStream inputStream;
        private final boolean redirectOutput;

        ProcessInputStreamThread(String name, InputStream inputStream, boolean redirectOutput)
        {
            super("_ProcessInputStreamThread - " + name);
            // Daemon threads do not keep the JVM running if a stream never ends.
            setDaemon(true);
            this.inputStream = inputStream;
            this.redirectOutput = redirectOutput;
        }

        @Override
        public void run()
        {
            try (InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader reader = new BufferedReader(inputStreamReader))
            {
                String line;
                // Each line is read and dropped unless redirection is on; an IOException ends
                // reading without a report.
                while ((line = reader.readLine()) != null)
                {
                    // Redirect the output to System.out if required
                    if (redirectOutput)
                    {
                        System.out.println(line);
                    }
                }
            }
            catch (IOException ignored)
            {
            }
        }
    }

    private WindowsEventLogUtils()
    {
    }
    
    private static String escape(String in)
    {
        if (in == null)
            return null;
        // Quotes become "_", newlines become spaces and carriage returns are removed, so "a
        // \"b\"\r\nc" becomes "a _b_ c".
        return in.replaceAll("\"", "_").replaceAll("\n", " ").replaceAll("\r", "");
    }

    public static void createWindowsEventLogEntry(Level level, String source, String message) throws IOException
    {

        // Local machine, current user and no password.
        createWindowsEventLogEntry(level, source, message, null, null, null);
    }

    public static void createWindowsEventLogEntry(Level level, String source, String message, String server, String username, String password) throws IOException
    {

        WindowLogLevel windowLevel = WindowLogLevel.forLog4jLevel(level);
        if (windowLevel == WindowLogLevel.SKIP)
        {
            return;
        }
        // Only checked when assertions are enabled; otherwise EVENTCREATE is attempted on any
        // system.
        assert System.getProperty("os.name").startsWith("Windows");
        source = escape(source);
        // Only a null source falls back; an empty source is passed as it is.
        if (source == null)
        {
            source = "Delft-FEWS";
        }
        message = escape(message);

        List<String> command = new ArrayList<>();
        command.add("EVENTCREATE");
        command.add("/L");
        command.add("APPLICATION");
        command.add("/SO");
        command.add(source);
        command.add("/ID");
        // Every entry gets event id 1, whatever the level.
        command.add("1");
        command.add("/T");
        // The enum name is the type, for example WARNING.
        command.add(windowLevel.toString());
        command.add("/D");
        // A null message becomes an empty description.
        command.add(message == null ? "" : message);
        // Each optional switch is added only with a non-null value.
        if (server != null)
        {
            command.add("/S");
            command.add(escape(server));
        }
        if (username != null)
        {
            command.add("/U");
            command.add(escape(username));
        }
        if (password != null)
        {
            command.add("/P");
            command.add(escape(password));
        }

        // Debug state is read once, so both reader threads echo or discard for the whole run.
        boolean isDebugEnabled = log.isDebugEnabled();
        final ProcessBuilder processBuilder = new ProcessBuilder(command);
        // The command runs in the JVM's working directory.
        processBuilder.directory(new File(System.getProperty("user.dir")));
        final Process process = processBuilder.start();
        final ProcessInputStreamThread inputStreamThread = new ProcessInputStreamThread("InputStream",
            process.getInputStream(), isDebugEnabled);
        final ProcessInputStreamThread errorStreamThread = new ProcessInputStreamThread("ErrorStream",
            process.getErrorStream(), isDebugEnabled);
        inputStreamThread.start();
        errorStreamThread.start();
        {
            ThreadUtils.waitFor(process);
        }
    }

}
