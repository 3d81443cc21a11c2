/*
 * Builds a plain-text machine report in memory and returns it as one string. It writes four kinds
 * of section in a fixed order: host name and address, system time and the directories to zip, then
 * a free/total space table for each file-system root, then a bordered section for each configured
 * command with its output. On Windows it also copies taskman.vbs from the classpath into the
 * working directory if the file is not already there, before any command runs. Each section has
 * its own try block, so a failure is logged to log4j and the next section is still written.
 */
package nl.ixvodex.fews.master.common.logcollector;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.util.MCDefs;

import org.apache.log4j.Logger;

public class MachineStatisticsWriter
{
    private static final Logger log = Logger.getLogger(MachineStatisticsWriter.class);
    private final MCLogFileCollectorImpl mcLogFileCollector;

    /**
     * Reads a child process stream on its own thread, so the process cannot stall on a full error
     * pipe while the calling thread is still reading standard output.
     */
    private static class StreamWriter extends Thread
    {
        private final InputStream inputStream;
        private final String      prefix;
        private final PrintWriter writer;

        StreamWriter(InputStream inputStream, PrintWriter writer, String prefix)
        {
            this.inputStream = inputStream;
            this.prefix      = prefix;
            this.writer      = writer;
        }

        @Override
        public void run()
        {
            try (BufferedReader br =  new BufferedReader(new InputStreamReader(inputStream));)
            {
                String line;
                while ((line = br.readLine()) != null)
                {
                    writer.println(prefix + line);
                }
                // The flush pushes all buffered lines into the target writer before the thread
                // ends, so a caller that joins this thread sees the complete text.
                writer.println("");
                writer.flush();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Timer task that ends the process when the timeout expires, so waitFor in writeOutput can
     * return instead of blocking forever.
     */
    private static class InterruptScheduler extends TimerTask
    {
        private final Process process;
        private final String command;
        private final long timeout;

        InterruptScheduler(final Process process, final String command, final long timeout)
        {
            this.process = process;
            this.command = command;
            this.timeout = timeout;
        }

        @Override
        public void run()
        {
            // The timeout is in milliseconds and integer division gives whole seconds: 30000 is
            // reported as "30 s".
            log.error("LogCollectorService MachineStatistics. " + command + " timed out after " + timeout / 1000L + " s");
            process.destroy();
        }
    }

    public MachineStatisticsWriter(final MCLogFileCollectorImpl mcLogFileCollector)
    {
        this.mcLogFileCollector = mcLogFileCollector;
    }

    /**
     * Closing the PrintWriter also closes the StringWriter, which has no effect on a StringWriter,
     * so output.toString() still returns everything written.
     */
    public String write() throws MCException
    {

        StringWriter output = new StringWriter();
        try (PrintWriter writer = new PrintWriter(output))
        {
            try
            {
                writer.println("================================================================================");
                writer.println("  SYSTEM INFO");
                writer.println("================================================================================");
                writer.println("Machine name : " + mcLogFileCollector.getWebServiceAddress().getHost().getHostName() +
                               "  (" + mcLogFileCollector.getWebServiceAddress().getHost().getHostAddress() + ')');
                // "SS" prints milliseconds padded to at least two digits: 7 ms prints as "07" and
                // 123 ms prints as "123".
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss:SS (z)");
                writer.println("System time  : " + dateFormat.format(System.currentTimeMillis()));
                writer.println("Directories included in ZIP : ");
                for (File dir : mcLogFileCollector.getDirsToZip())
                {
                    writer.println(dir.getPath());
                }
                writer.println();
            }
            catch (Exception ex)
            {
                // This catch covers the whole system-info block, including the host lookup and the
                // directory list, not only the time.
                log.error("LogCollectorService MachineStatistics Error getting system time", ex);
            }
            try
            {
                writer.println("================================================================================");
                writer.println("  DISK USAGE");
                writer.println("================================================================================");
                writer.println("Volume                Free space(kB)      Total space(kB)   Usage(%)");
                for (File path : File.listRoots())
                {
                    // Byte counts are divided by 1024 with integer division, so any remainder
                    // below one kB is dropped.
                    long   total = path.getTotalSpace()/1024;
                    long   free  = path.getFreeSpace()/1024;
                    double use   = 0.0;
                    // A root that reports zero total space, such as an empty drive, would cause a
                    // division by zero, so its usage stays 0.0. For example, total 1000 and free
                    // 250 give 75.0.
                    if (total > 0)
                    {
                      use = 100. * (total - free) / total;
                    }
                    // The name is left-aligned in 15 columns and the numbers are right-aligned.
                    // The literal "\n" is used here rather than the platform line separator.
                    writer.format("%-15s %20d %20d %10.1f\n", path, free, total, use);
                }
                writer.println();
            }
            catch (Exception ex)
            {
                log.error("LogCollectorService MachineStatistics. Error running disk usage", ex);
            }
            if (MCDefs.IS_MS_WINDOWS)
            {
                try
                {
                    String currentDir = new File(".").getCanonicalPath();
                    File   vbScript   = new File(currentDir, "taskman.vbs");
                    // The copy happens only if the file is missing, so an existing taskman.vbs is
                    // kept as it is.
                    if (!vbScript.exists())
                    {
                        // The resource is looked up relative to this class's package.
                        try  (BufferedInputStream inputStream = new BufferedInputStream(getClass().getResourceAsStream("taskman.vbs"));
                              BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(vbScript)))
                        {
                            int oneByte;
                            while ((oneByte = inputStream.read()) != -1)
                            {
                                outputStream.write(oneByte);
                            }
                            outputStream.flush();
                        }
                    }
                }
                catch (Exception ex)
                {
                    log.error("LogCollectorService MachineStatistics. Error copying vbscript from jar to homeDir", ex);
                }
            }
            // The header is written before the command starts, so a command that fails to start
            // still leaves its header, followed only by the logged error.
            for (String command : mcLogFileCollector.getCommandsToRun())
            {
                try
                {
                    writer.println("================================================================================");
                    writer.println("  " + command);
                    writer.println("================================================================================");
                    SystemCommand cmd = new SystemCommand(command);
                    // The limit is 30000 ms, that is 30 seconds per command.
                    cmd.writeOutput(writer, 30000L);
                    writer.println();
                }
                catch (Exception ex)
                {
                    log.error("LogCollectorService MachineStatistics. Error running system command " + command + ". ", ex);
                }
            }
        }
        return output.toString();
    }

    /**
     * Starts the process as soon as it is constructed. Runtime.exec(String) splits the command on
     * whitespace, so arguments that contain spaces cannot be passed this way.
     */
    private static class SystemCommand
    {
        private final Process process;
        private final String  command;

        SystemCommand(final String command) throws IOException
        {
            this.command = command;
            process = Runtime.getRuntime().exec(command);

        }

        /**
         * The steps run in this order: arm the timeout, start draining stderr, copy stdout, wait
         * for the process, join the stderr thread, cancel the timer, and only then append the
         * collected stderr text after stdout.
         */
        void writeOutput(final PrintWriter writer,final long timeout) throws Exception
        {
            Timer timer = new Timer();
            timer.schedule(new InterruptScheduler(process, command, timeout), timeout);
            // error output is collected separately and appended after the standard output
            StringWriter errors = new StringWriter();
            PrintWriter errorPrintWriter = new PrintWriter(errors);
            StreamWriter errorWriter = new StreamWriter(process.getErrorStream(), errorPrintWriter, "ERROR> ");
            errorWriter.start();
            try
            (
                BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            )
            {
                String line;
                while ((line = br.readLine()) != null)
                {
                    // Blank stdout lines are dropped. Stderr lines are kept as they are and each
                    // gets the "ERROR> " prefix.
                    if (!line.isEmpty())
                    {
                        writer.println(line);
                    }
                }
                writer.println("");
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
            process.waitFor();
            // The join comes after waitFor, so errors.toString() below reads the fully written
            // stderr text.
            errorWriter.join();
            // Cancelling ends the timer's non-daemon thread, and it also stops the destroy task if
            // the process finished in time.
            timer.cancel();
            writer.println(errors.toString());
            writer.flush();
        }
    }
}
