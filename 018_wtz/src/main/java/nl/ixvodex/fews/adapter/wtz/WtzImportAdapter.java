/*
 * Fetches WTZ results from a remote host and stores them as a PI XML file. It reads the PI time
 * series named in the run info file only for their headers and periods, and writes a shell script
 * with one remote script call per series asking for NOOS output. It creates a randomly named
 * remote work directory over ssh, copies the script there and runs it, then removes the script and
 * archives the rest as wtz.tgz. It copies the archive into the local NOOS directory, removes the
 * remote directory and parses the NOOS directory into wtz.xml in the XML directory. Diagnostics
 * are always written at the end.
 */
package nl.ixvodex.fews.adapter.wtz;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import nl.ixvodex.fews.pi.PiDiagnostics;
import nl.ixvodex.fews.pi.PiRunFileReader;
import nl.ixvodex.fews.pi.PiTimeSeriesParser;
import nl.ixvodex.fews.pi.PiTimeSeriesSerializer;
import nl.ixvodex.fews.system.plugin.dataImport.NoosTimeSeriesParser;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContent;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.log4j.BasicConfigurator;

/**
 * Runs as a standalone program through main, with one run per instance.
 */
public class WtzImportAdapter {
    private PiDiagnostics piDiagnostics;
    private List<File> inputTimeSeriesFiles;
    /**
     * Set to GMT only when the NOOS files are converted, and used as the parser's default time
     * zone.
     */
    private TimeZone timeZone;
    private File outputDirNoos;
    private File outputDirXML;
    /**
     * Default missing value given to the PI output written by writePiTimeSeriesFile.
     */
    private long missingValue = 9999999;

    static {
        // configure log4j
        BasicConfigurator.configure();
    }

    public static String getStackTrace(final Throwable aThrowable)
    {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        aThrowable.printStackTrace(printWriter);
        return result.toString();
    }

    /**
     * An embedded quote becomes '\'', and an empty value becomes '' so it still adds one word.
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
        new WtzImportAdapter().run(args);
    }

    private void run(final String[] args)
            throws Exception
    {
        // Unlike the export adapter there is no exit file argument; the third argument is the PI
        // XML output directory.
        if (args.length != 9)
            throw new IllegalArgumentException("WtzImportAdapter accepts only the nine arguments: " +
                    "run_info.xml, <outputDirNoos>, <outputDirXML>, <ssh>, <scp>, <host>, <user>, <script>,<temp dir>");

        String runInfoFilePath = args[0];
        outputDirNoos = new File(args[1]);
        if( !outputDirNoos.exists())
            throw new Exception("Directory" + outputDirNoos.getName() + " not found");
        outputDirXML = new File(args[2]);
        if( !outputDirXML.exists())
            throw new Exception("Directory" + outputDirXML.getName() + " not found");
        String sshCmd = args[3];
        String scpCmd = args[4];
        String hostName = args[5];
        String userName = args[6];
        String scriptName = args[7];
        String tempPath = args[8];

        File modelRunInfoFile = new File(runInfoFilePath).getCanonicalFile();
        PiRunFileReader runInfoReader = new PiRunFileReader(modelRunInfoFile);
        inputTimeSeriesFiles = runInfoReader.getInputTimeSeriesFiles();
        File diagnosticsFile = runInfoReader.getOutputDiagnosticFile();

        // Control if diagnostic file could be deleted.
        if (diagnosticsFile.exists())
            diagnosticsFile.delete();
        // File.delete reports failure only through its return value, so a second existence check
        // turns a failed delete into an error.
        if (diagnosticsFile.exists())
            throw new IOException("Can not delete " + diagnosticsFile);
        piDiagnostics = new PiDiagnostics(diagnosticsFile);

        String cmd = null;

        try {
            TimeSeriesArrays arrays = readPiTimeSeries();
            TimeSeriesContent content = new SimpleTimeSeriesContent(arrays);

            // determine random number for tmp dir name
            Random rand = new Random();
            // Gives 1 to 999999, so the work directory is for example /tmp/work42.
            final int randomInt = 1 + rand.nextInt(999999); // between 1 and 999999

            // random number for import
            final String tempDir = String.format("%s/work%s", tempPath, randomInt);

            // create tmp directory om remote machine
            String sshBase = sshCmd;
            if( !hostName.isEmpty())
                sshBase += String.format(" %s@%s", userName, hostName);
            // Ends with "user@host:" when a host is given, so a remote path can be appended
            // directly; without a host it is just the scp command and a space.
            String scpBase = scpCmd + " ";
            if( !hostName.isEmpty())
                scpBase += String.format("%s@%s:", userName, hostName);
            // The WTZ argument comes right after the script name, and NOOS is passed later as the
            // last fixed argument.
            String cmdScript = String.format("%s WTZ ", scriptName);

            // create dir and put scripts on the remote machine in working dir
            cmd = String.format("%s mkdir %s", sshBase, tempDir);
            piDiagnostics.info("command: " + cmd.trim());
            runExternalCommand(cmd.trim());

            // create a shell file
            String shellpath = String.format("%s/../transfer/wtz_import.sh", outputDirNoos);
            FileOutputStream shellFile = new FileOutputStream(shellpath);

            // The script starts by entering the work directory, so results of every call land
            // there and are picked up by the archive step.
            cmd = String.format("cd %s", tempDir); // enter working directory
            piDiagnostics.info("command: "+ cmd.trim());
            new PrintStream (shellFile).println(cmd.trim());

            int timeSeriesCount = content.getTimeSeriesCount();
            for (int i = 0; i < timeSeriesCount; i++){
                content.setTimeSeriesIndex(i);
                TimeSeriesHeader header = content.getTimeSeriesHeader();
                // The command is started before the qualifier checks; if a check throws, the
                // partial line is never written.
                cmd = String.format("%s %s %s", cmdScript, shellQuote(header.getLocationId()), shellQuote(header.getParameterId()) );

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
                    // Only a qualifier with exactly one '=' sets its value. For example "phase=x"
                    // gives "x", while "phase=" or "phase=a=b" leaves the value empty, and a later
                    // match overwrites an earlier one.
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
                // Stamps are formatted in the content's default time zone, to the minute, and
                // followed by the literal GMT label.
                dateFormat = FastDateFormat.getInstance("yyyyMMddHHmm",  content.getDefaultTimeZone(), Locale.US, dateFormat);
                String periodQuery = dateFormat.format(period.getStartTime()) + " " +
                        dateFormat.format(period.getEndTime()) + " GMT ";

                cmd += String.format(" %s %s %s NOOS", shellQuote(source), shellQuote(phase), periodQuery);
                 if( !options.isEmpty())
                    cmd += String.format(" %s", shellQuote(options));
                piDiagnostics.info("command: " + cmd.trim());
                new PrintStream (shellFile).println(cmd.trim());
            }

            // close stream
            shellFile.close();

            // copy shell file to remote machine
            cmd = String.format("%s %s/../transfer/wtz_import.sh ", scpCmd, outputDirNoos);
            if( !hostName.isEmpty())
                cmd += String.format(" %s@%s:", userName, hostName);
            cmd +=  String.format("%s/", tempDir);
            piDiagnostics.info("command: " + cmd.trim());
            runExternalCommand(cmd.trim());

            if( SystemUtils.IS_MS_WINDOWS )
            {
                // if we are on Windows: convert file to UNIX format
                cmd = String.format("%s cd %s; dos2unix wtz_import.sh",sshBase, tempDir);
                piDiagnostics.info("command: " + cmd.trim());
                runExternalCommand(cmd.trim());
            }

            // make the shell file executable
            cmd = String.format("%s \"cd %s; chmod +x wtz_import.sh\"",sshBase, tempDir);
            piDiagnostics.info("command: " + cmd.trim());
            runExternalCommand(cmd.trim());

            // The script's output comes back through ssh and is read and discarded by
            // runExternalCommand.
            cmd = String.format("%s \"cd %s; ./wtz_import.sh\"", sshBase, tempDir);
            piDiagnostics.info("command: " + cmd.trim());
            runExternalCommand(cmd.trim());

            // Removing the script first keeps it out of the archive built next.
            cmd = String.format("%s \"cd %s; rm wtz_import.sh\"", sshBase, tempDir);
            piDiagnostics.info("command: " + cmd.trim());
            runExternalCommand(cmd.trim());

            // The * is inside the double quotes, so it passes through the local shell and expands
            // on the remote side to every result file.
            cmd = String.format("%s \"cd %s; tar -zcvf wtz.tgz *\"", sshBase, tempDir); // archive results
            piDiagnostics.info("command: "+ cmd.trim());
            runExternalCommand(cmd.trim());

            // Copies wtz.tgz into outputDirNoos, which convertNoosFormatToPiXml parses next.
            cmd = String.format("%s%s/wtz.tgz %s", scpBase, tempDir, outputDirNoos);// transfer the results to local machine
            piDiagnostics.info("command: "+ cmd.trim());
            runExternalCommand(cmd.trim());

            cmd = String.format("%s rm -rf %s", sshBase, tempDir); // remove directory
            piDiagnostics.info("command: "+ cmd.trim());
            runExternalCommand(cmd.trim());

            // Runs only after every remote step has finished.
            convertNoosFormatToPiXml();

            piDiagnostics.info("WtzImportAdapter run has finished successfully.");

        } // try
        catch (Exception e) {
            piDiagnostics.error(e);
            throw e;
        }
        finally
        {
            // Diagnostics are written and the run info reader closed on every path.
            piDiagnostics.write();
            runInfoReader.close();
        }
    }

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
     * Parses the NOOS directory with a handler whose default time zone is GMT, and writes a PI
     * file when any series is found.
     */
    private void convertNoosFormatToPiXml() throws Exception
    {
        // parser is set to use timezone GMT
        final SimpleTimeSeriesContentHandler contentHandler = new SimpleTimeSeriesContentHandler();
        timeZone = TimeZone.getTimeZone("GMT");
        contentHandler.setDefaultTimeZone(timeZone);

        // parse files in path outputDirNoos
        NoosTimeSeriesParser parser = new NoosTimeSeriesParser();
        parseNoosFiles(contentHandler, parser);
    }

    /**
     * Parses the whole outputDirNoos directory in one call. With zero series no XML file is
     * written and no error is raised; only a debug message is logged.
     */
    private void parseNoosFiles(SimpleTimeSeriesContentHandler contentHandler, NoosTimeSeriesParser parser) throws Exception
    {
        piDiagnostics.debug("parsing content of directory:" + outputDirNoos);
        parser.parse(outputDirNoos, contentHandler);
        TimeSeriesArrays timeSeriesArrays = contentHandler.getTimeSeriesArrays();
        if (timeSeriesArrays.size() > 0)
        {
            piDiagnostics.debug(timeSeriesArrays.size() + " time series parsed");
            writePiTimeSeriesFile(timeSeriesArrays);
        }
        else
        {
            piDiagnostics.debug("No time series to be parsed.");
        }
    }

    /**
     * Wraps the parsed arrays with the class's missing value as default and serializes them as PI
     * XML to wtz.xml inside outputDirXML.
     */
    private void writePiTimeSeriesFile(TimeSeriesArrays arrays) throws Exception
    {
        SimpleTimeSeriesContent content = new SimpleTimeSeriesContent(arrays);
        content.setDefaultMissingValue(missingValue);
        PiTimeSeriesSerializer serializer = new PiTimeSeriesSerializer();
        File file = new File(outputDirXML, "wtz.xml");
        piDiagnostics.debug("Writing NOOS TimeSeries to "+outputDirXML.getName());
        FileUtils.write(file, content, serializer);
    }

    /**
     * Runs a command line through cmd.exe /C on Windows or /bin/sh -c elsewhere, with stderr
     * merged into stdout. It reads the output in 4096-byte chunks until end of stream, then waits
     * for the process. An exception comes only from starting, reading or waiting; it is logged and
     * rethrown, and destroy always runs.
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

            final Process process = new ProcessBuilder(cmdarray).redirectErrorStream(true).start();
            try
            {
                final InputStream output = process.getInputStream();
                final byte[] buffer = new byte[4096];
                while (output.read(buffer) != -1)
                {
                    // discard child output so the child never blocks on a full pipe
                }
                process.waitFor();
            } finally
            {
                process.destroy();
            }
        } catch (Exception e)
        {
            piDiagnostics.error(e);
            throw e;
        }
    }
}
