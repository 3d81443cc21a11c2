/*
 * Passes forecast time series to a remote WTZ run. It reads the PI time series named in the run
 * info file and writes them as NOOS files into the NOOS output directory. It zips that directory
 * into a sibling transfer directory, creates a randomly named work directory on the remote host
 * over ssh and copies the zip there with scp. It then generates a shell script that unzips,
 * renames and runs the remote script once per series, and copies and runs that script. Finally it
 * writes "OK" or "error" into the remote exit file, and always writes the diagnostics file.
 */
package nl.ixvodex.fews.adapter.wtz;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.fews.pi.PiDiagnostics;
import nl.ixvodex.fews.pi.PiRunFileReader;
import nl.ixvodex.fews.pi.PiTimeSeriesParser;
import nl.ixvodex.fews.system.plugin.dataExport.NoosTimeSeriesSerializer;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContent;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.log4j.BasicConfigurator;

public class WtzExportAdapter
{
    /**
     * Created in run only after any old diagnostics file is gone, used by every later step
     * including runExternalCommand, and written to disk in run's finally block.
     */
    private PiDiagnostics piDiagnostics;
    /**
     * Filled from the run info file in run and read by readPiTimeSeries, so run must set it before
     * that call.
     */
    private List<File> inputTimeSeriesFiles;
    private File outputDirNoos;
    /**
     * Archive built beside the NOOS directory, in its sibling transfer directory, and copied as a
     * whole to the remote work directory.
     */
    private File zipFileName;

    static {
        // configure log4j
        BasicConfigurator.configure();
    }

    /**
     * Gets the full stack trace as text by printing it into an in-memory StringWriter through a
     * PrintWriter.
     */
    public static String getStackTrace(final Throwable aThrowable)
    {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        aThrowable.printStackTrace(printWriter);
        return result.toString();
    }

    /**
     * Wraps a value in single quotes for the remote shell. An embedded quote becomes '\'' so it's
     * turns into 'it'\''s'. An empty value becomes '', so it still adds one word to the command
     * line.
     */
    private static String shellQuote(final String value)
    {
        if (value.isEmpty())
            return "''";
        return "'" + value.replace("'", "'\\''") + "'";
    }

    public static void main(final String[] args)
            throws Exception
    {
        new WtzExportAdapter().run(args);
    }

    private void run(final String[] args)
            throws Exception
    {
        // Arguments are positional: run info file, NOOS dir, ssh command, scp command, host, user,
        // remote script, remote exit file, remote temp path.
        if (args.length != 9)
            throw new IllegalArgumentException("WtzExportAdapter accepts only the nine arguments: " +
                    "run_info.xml, <outputdirNoos>, <ssh>, <scp>, <host>, <user>, <script>,<exit file>,<temp dir>");
        String runInfoFilePath = args[0];
        outputDirNoos = new File(args[1]);
        if( !outputDirNoos.exists())
            throw new Exception("Directory" + outputDirNoos.getName() + " not found");
        String sshCmd = args[2];
        String scpCmd = args[3];
        String hostName = args[4];
        String userName = args[5];
        String scriptName = args[6];
        String exitFile = args[7];
        String tempPath = args[8];
        String cmd = null;
        OutputStream shellFile = null;
        boolean succeeded = false;

        // Canonical form resolves a relative run info path against the current directory before
        // the reader opens it.
        File modelRunInfoFile = new File(runInfoFilePath).getCanonicalFile();
        PiRunFileReader runInfoReader = new PiRunFileReader(modelRunInfoFile);
        inputTimeSeriesFiles = runInfoReader.getInputTimeSeriesFiles();
        File diagnosticsFile = runInfoReader.getOutputDiagnosticFile();

        // Control if diagnostic file could be deleted.
        if (diagnosticsFile.exists())
            diagnosticsFile.delete();
        // File.delete reports failure only through its return value, so the file is checked a
        // second time to stop with a clear error when it is still there.
        if (diagnosticsFile.exists())
            throw new IOException("Can not delete " + diagnosticsFile);
        piDiagnostics = new PiDiagnostics(diagnosticsFile);

        try
        {
            TimeSeriesArrays arrays = readPiTimeSeries();
            NoosTimeSeriesSerializer noosTimeSeriesSerializer = new NoosTimeSeriesSerializer();
            TimeSeriesContent content = new SimpleTimeSeriesContent(arrays);
            // The serializer writes one NOOS text file per series into outputDirNoos; the script
            // commands below expect these files to be named location_parameter.txt.
            noosTimeSeriesSerializer.serialize(content, outputDirNoos);

            // determine random number for tmp dir name
            Random rand = new Random();
            // nextInt(999999) yields 0 to 999998, so adding 1 gives 1 to 999999; with temp path
            // /tmp and 42 the work directory is /tmp/work42.
            final int randomInt = 1 + rand.nextInt(999999); // between 1 and 999999

            // working directory on remote machine
            final String tempDir = String.format("%s/work%s", tempPath, randomInt);


            // create tmp dir om remote machine
            String sshBase = sshCmd;
            // With an empty host name no user@host target is added, so sshBase is just the ssh
            // command, for example "ssh" rather than "ssh user@host".
            if( !hostName.isEmpty())
                sshBase += String.format(" %s@%s", userName, hostName);
            // create dir and put scripts on the remote machine in working dir
            String cmdScript = String.format("%s NOOS ", scriptName);
            // The work directory must exist before scp can copy files into it.
            cmd = String.format("%s mkdir %s", sshBase, tempDir);
            piDiagnostics.info("command: " + cmd.trim());
            runExternalCommand(cmd.trim());

            // zip all files in transfer dir
            String zippath = String.format("%s/../transfer/wtz_export.zip", outputDirNoos);
            zipFileName = new File(zippath);
            // Try-with-resources closes the archive, writing its central directory, before the scp
            // step below copies it.
            try (ZipOutputStream zipOutputStream = new ZipOutputStream(FileUtils.newBufferedOutputStream(zipFileName)))
            {
                ZipUtils.zipFiles(outputDirNoos, zipOutputStream);
            }

            // copy zip file to remote
            cmd = String.format("%s %s/../transfer/wtz_export.zip ", scpCmd, outputDirNoos);
            // With a host, the destination becomes user@host:/tmp/work42/; without one, scp copies
            // to the plain path /tmp/work42/.
            if( !hostName.isEmpty())
                cmd += String.format(" %s@%s:", userName, hostName);
            cmd +=  String.format("%s/", tempDir);
            piDiagnostics.info("command: " + cmd.trim());
            runExternalCommand(cmd.trim());

            // create a shell file with commands to execute on remote machine

            // create a shell file
            String shellpath = String.format("%s/../transfer/wtz_export.sh", outputDirNoos);
            // Closed after the last script line on the normal path, and again in finally in case
            // an exception leaves it open.
            shellFile = FileUtils.newOutputStream(new File(shellpath));

            // The script is started from inside the work directory, so unzip unpacks the NOOS
            // files right there.
            cmd = String.format("unzip -q wtz_export.zip;");
            piDiagnostics.info("command: "+ cmd.trim());
            new PrintStream (shellFile).println(cmd.trim());

            int n = content.getTimeSeriesCount();
            for (int i = 0; i < n; i++){
                content.setTimeSeriesIndex(i);
                TimeSeriesHeader header = content.getTimeSeriesHeader();
                // An empty series gets no commands at all, only an info message.
                if(content.isTimeSeriesEmpty())
                {
                    piDiagnostics.info("Timeseries is empty for " + header);
                    continue;
                }
                // ensure that there are one to three qualifiers
                if( header.getQualifierCount() == 0)
                    throw new IllegalArgumentException("Qualifier is missing for " + header);
                if( header.getQualifierCount() > 3)
                    throw new IllegalArgumentException("Maximum three qualifiers are allowed for " + header);

                String source = "";
                String phase = "";
                String options = "";

                int q = header.getQualifierCount();
                for( int j = 0; j < q; ++j)
                {
                    String qual = header.getQualifierId(j);
                    // The prefix check is case-insensitive on the trimmed qualifier, but split
                    // runs on the raw text. "source=abc" gives "abc", while "source=a=b" (three
                    // parts) and "source=" (one part) leave the value empty. A later qualifier of
                    // the same kind overwrites an earlier one.
                    if( qual.trim().toLowerCase().startsWith("source"))
                    {
                        String[] parts = qual.split("=",0);
                        if( parts.length == 2)
                            source = parts[1];
                    }
                    else if( qual.trim().toLowerCase().startsWith("phase"))
                    {
                        String[] parts = qual.split("=",0);
                        if( parts.length == 2)
                            phase = parts[1];
                    }
                    else if (qual.trim().toLowerCase().startsWith("options"))
                    {
                        String[] parts = qual.split("=",0);
                        if( parts.length == 2)
                            options = parts[1];
                    }
                }

                // format period
                FastDateFormat dateFormat = null;
                Period period = content.getTimeSeriesPeriod();
                // The period is formatted to the minute in GMT, so periodQuery is two 12-digit
                // stamps, then "GMT" and a trailing space.
                dateFormat = FastDateFormat.getInstance("yyyyMMddHHmm", TimeZone.getTimeZone("GMT"), Locale.US, dateFormat);
                String periodQuery = dateFormat.format(period.getStartTime()) + " " +
                        dateFormat.format(period.getEndTime()) + " GMT ";

                // On Windows the NOOS text was written with CRLF line ends, so it is converted
                // before the remote tools read it.
                if( SystemUtils.IS_MS_WINDOWS )
                {
                    // if we are on Windows: convert file to UNIX format
                    cmd = String.format("dos2unix %s", shellQuote(header.getLocationId() + "_" + header.getParameterId() + ".txt"));
                    piDiagnostics.info("command: "+ cmd.trim());
                    new PrintStream (shellFile).println(cmd.trim());
                }

                // rename time series file to [location id].[parameter id]
                cmd = String.format("mv -f %s %s", shellQuote(header.getLocationId() + "_" + header.getParameterId() + ".txt"),
                        shellQuote(header.getLocationId() + "." + header.getParameterId()));
                piDiagnostics.info("command: "+ cmd.trim());
                new PrintStream (shellFile).println(cmd.trim());

                // command
                cmd = String.format("%s %s %s", cmdScript, shellQuote(header.getLocationId()), shellQuote(header.getParameterId()) );
                cmd += String.format(" %s %s %s WTZ 'inputdir=>.'", shellQuote(source), shellQuote(phase), periodQuery);
                if( !options.isEmpty())
                    cmd += String.format(" %s", shellQuote(options));
                piDiagnostics.info("command: "+ cmd.trim());
                new PrintStream (shellFile).println(cmd.trim());
            }

            // leave the working directory
            cmd = String.format("cd ..");
            piDiagnostics.info("command: "+ cmd.trim());
            new PrintStream (shellFile).println(cmd.trim());

            // remove directory
            cmd = String.format("rm -rf %s",tempDir);
            piDiagnostics.info("command: "+ cmd.trim());
            new PrintStream (shellFile).println(cmd.trim());

            // add exit as last command
            cmd = String.format("exit");
            piDiagnostics.info("command: "+ cmd.trim());
            new PrintStream (shellFile).println(cmd.trim());

            // close stream
            shellFile.close();

            // copy and run shell file
            cmd = String.format("%s %s/../transfer/wtz_export.sh ", scpCmd, outputDirNoos);
            if( !hostName.isEmpty())
                cmd += String.format(" %s@%s:", userName, hostName);
            cmd +=  String.format("%s/", tempDir);
            piDiagnostics.info("command: " + cmd.trim());
            runExternalCommand(cmd.trim());

            // On Windows the generated script itself has CRLF line ends and is converted on the
            // remote side before it is run.
            if( SystemUtils.IS_MS_WINDOWS )
            {
                // if we are on Windows: convert file to UNIX format
                cmd = String.format("%s cd %s; dos2unix wtz_export.sh; exit",sshBase, tempDir);
                piDiagnostics.info("command: " + cmd.trim());
                runExternalCommand(cmd.trim());
            }

            // make the shell file executable
            cmd = String.format("%s \"cd %s; chmod +x wtz_export.sh\"; exit",sshBase, tempDir);
            piDiagnostics.info("command: " + cmd.trim());
            runExternalCommand(cmd.trim());

            // All script output goes to wtz.log in the remote work directory, not back through
            // ssh.
            cmd = String.format("%s \"cd %s; ./wtz_export.sh > wtz.log 2>&1\"; exit",sshBase, tempDir);
            piDiagnostics.info("command: " + cmd.trim());
            runExternalCommand(cmd.trim());

            // exit ssh session
            cmd = String.format("%s exit",sshBase);
            piDiagnostics.info("command: " + cmd.trim());
            runExternalCommand(cmd.trim());

            piDiagnostics.info("WtzExportAdapter run has finished successfully.");
            // Set only after every step has passed; finally uses it to decide whether to write OK.
            succeeded = true;

        } // try
        catch (Exception e)
        {
           // report error
            String sshBase = sshCmd;
            if( !hostName.isEmpty())
                sshBase += String.format(" %s@%s", userName, hostName);
            // Writes "error" into the remote exit file, then logs and rethrows the original
            // exception.
            cmd = String.format("%s \"echo error > %s\"; exit",sshBase, exitFile);
            piDiagnostics.info("command: "+ cmd.trim());
            runExternalCommand(cmd.trim());

            piDiagnostics.error(e);
            throw e;
        }
        finally
        {
            // Closes the script file if an exception struck before its normal close.
            if (shellFile != null)
                shellFile.close();
            String sshBase = sshCmd;
            if( !hostName.isEmpty())
                sshBase += String.format(" %s@%s", userName, hostName);
            // "OK" is written only on success; on failure the catch block has already written
            // "error".
            if (succeeded)
            {
                cmd = String.format("%s \"echo OK > %s\"; exit",sshBase, exitFile);
                piDiagnostics.info("command: "+ cmd.trim());
                runExternalCommand(cmd.trim());
            }

            // Diagnostics are written on every path, success or failure.
            piDiagnostics.write();
        }
    } //run

    /**
     * Parses every existing input file into one shared handler, so all series end up in one
     * TimeSeriesArrays. Missing files only log a warning, but having no series at all throws.
     */
    private TimeSeriesArrays readPiTimeSeries()
            throws Exception
    {
        final SimpleTimeSeriesContentHandler contentHandler = new SimpleTimeSeriesContentHandler();
        final PiTimeSeriesParser piTimeSeriesParser = new PiTimeSeriesParser();

        for (File file : inputTimeSeriesFiles)
        {
            if (file.exists())
                FileUtils.parse(file, piTimeSeriesParser, contentHandler);
            else
                piDiagnostics.warn("Can't find file: " + file.getPath());
        }

        final TimeSeriesArrays timeSeries = contentHandler.getTimeSeriesArrays();
        if (timeSeries.size() == 0)
            throw new Exception("No time series found in file in the model input files");

        piDiagnostics.debug(timeSeries.size() + " time series read from pi file");
        return timeSeries;
    }

    /**
     * Runs a command line through the platform shell, cmd.exe /C on Windows and /bin/sh -c
     * elsewhere, and waits for it. An exception comes only from starting, reading or waiting, and
     * it is logged and rethrown.
     */
    protected void runExternalCommand(final String cmd)
            throws Exception
    {
        try
        {
            final String cmdarray[] = new String[3];
            if (SystemUtils.IS_MS_WINDOWS)
            {
                cmdarray[0] = "cmd.exe";
                cmdarray[1] = "/C";
                cmdarray[2] = cmd;
            }
            else
            {
                cmdarray[0] = "/bin/sh";
                cmdarray[1] = "-c";
                cmdarray[2] = cmd;
            }

            // Merging stderr into stdout leaves one stream to drain, so neither pipe can fill up
            // and stall the child.
            final Process process = new ProcessBuilder(cmdarray).redirectErrorStream(true).start();
            try
            {
                // discard child output so the child never blocks on a full pipe
                process.getInputStream().transferTo(OutputStream.nullOutputStream());
                process.waitFor();
            } finally
            {
                // Ensures the child is released even if reading or waiting throws.
                process.destroy();
            }
        } catch (Exception e)
        {
            piDiagnostics.error(e);
            throw e;
        }
    }
} //WtzExportAdapter
