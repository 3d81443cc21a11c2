/*
 * Runs after the model: it first checks the model's log file in the work directory for errors,
 * then converts two model result files there into the PI output files named in the run file. The
 * main method checks the argument, the library build, the run file and its log level, and starts
 * the diagnostics appender. It then runs the adapter and closes the appender in a finally block,
 * so diagnostics are closed even when a step throws. Any failed check throws an exception, which
 * stops the remaining steps.
 */
package nl.ixvodex.fews.adapter.AlarmModelAdapter;

import java.io.File;

import nl.ixvodex.fews.pi.PiDiagnosticsLogAppender;
import nl.ixvodex.fews.pi.PiRunFileReader;
import nl.ixvodex.fews.pi.PiTimeSeriesSerializer;
import nl.ixvodex.fews.pi.PiUtils;
import nl.ixvodex.fews.pi.PiVersion;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.XManifest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AlarmModelPostAdapter {

    private static final Logger log = LogManager.getLogger();
    private static final String PROFILE_PROPERTY = "Profile";
    /**
     * Run-file settings shared by all steps: the work directory, the time zone, the output file
     * lists and the Profile property.
     */
    private final PiRunFileReader piRunFile;

    /**
     * Private, so instances are only made by main after the run file has been checked.
     */
    private AlarmModelPostAdapter(PiRunFileReader piRunFileReader) throws Exception {
        this.piRunFile = piRunFileReader;
    }

    private void writeHisToPi(String hisFileName, File outputTimeSeriesFile) throws Exception {
        File hisFile = new File(piRunFile.getWorkDir(), hisFileName);
        if (!hisFile.exists()) throw new Exception("His file does not exist: " + hisFile.getPath());
        // Tested after the input file, so a missing result file is reported before a missing
        // output entry; run passes null here when the run file lists no output time series file.
        if (outputTimeSeriesFile== null)
            throw new Exception("No outputTimeSeriesFile specified in pi-run file");
        // An output file that does not exist yet is allowed; only an existing read-only file is
        // rejected, and this happens before any parsing.
        if (outputTimeSeriesFile.exists() && !outputTimeSeriesFile.canWrite())
            throw new Exception("Cannot write output file " + outputTimeSeriesFile.getPath());
        // The parsed result is written in PI 1.8 format, with times expressed in the run file's
        // time zone.
        HisParser.readHisFile(hisFile).write(
                outputTimeSeriesFile,
                new PiTimeSeriesSerializer(PiVersion.VERSION_1_8),
                piRunFile.getTimeZone());
        if (log.isDebugEnabled()) log.debug("Finished writing " + outputTimeSeriesFile);
    }

    private void writeLongitudinalProfilesHisToPi(String logitudinalProfilesFileName,
            File outputLongitudinalProfilesFile) throws Exception {
        File hisFile = new File(piRunFile.getWorkDir(), logitudinalProfilesFileName);
        if (!hisFile.exists()) throw new Exception("His file does not exist: " + hisFile.getPath());
        if (outputLongitudinalProfilesFile == null)
            throw new Exception("No outputTimeSeriesFiles specified in pi-run file.");
        if (outputLongitudinalProfilesFile.exists() && !outputLongitudinalProfilesFile.canWrite())
            throw new Exception("Cannot write output file " + outputLongitudinalProfilesFile.getPath());
        // The Profile property holds the path of the branch file; with no default, a missing
        // property gives null and fails below.
        String branchFileName = piRunFile.getStringProperty(PROFILE_PROPERTY, null);
        if (branchFileName == null)
            throw new Exception("No branch file specified in the 'Profile' property of pi runfile.");
        // The path is used as given rather than joined to the work directory, so a relative path
        // resolves against the process's current directory.
        File branchFile = new File(branchFileName);
        if (!branchFile.exists()) throw new Exception("Branch file does not exist: " + branchFile.getPath());
        LongitudinalProfileSerializer longitudinalProfileSerializer = new LongitudinalProfileSerializer(branchFile, outputLongitudinalProfilesFile);
        // The finally block closes the serializer even when writing fails.
        try {
            longitudinalProfileSerializer.writeFromHisFile(hisFile);
            if (log.isDebugEnabled()) log.debug("Finished writing " + outputLongitudinalProfilesFile);
        } finally {
            longitudinalProfileSerializer.close();
        }
    }

    private void writeErrorLogFile(String fileName) throws Exception {
        File file = new File(piRunFile.getWorkDir(), fileName);
        if (!file.exists()) throw new Exception("Expected log file " + file.getCanonicalPath() + " missing");
        // Any line containing "error" in any case marks the run as failed, even when a "normal
        // end" line is also present.
        String[] lines = FileUtils.readAllLines(file);

        // Check for error messages
        boolean errorFound = false;
        boolean normalEndFound = false;
        for (String s : lines) {
            if (s.toLowerCase().contains("normal end")) normalEndFound = true;
            if (s.toLowerCase().contains("error")) errorFound = true;
        }

        // Copy relevant part of log file
        StringBuffer errorMessage = new StringBuffer();
        // Blank lines are skipped and kept lines are trimmed; kept lines after the first are
        // joined with CRLF, so the whole log travels in the exception or log entry.
        for (int i=0; i<lines.length; i++) {
            String s = lines[i];
            if (s != null && s.length() > 0) {
                if (i > 0) errorMessage.append("\r\n");
                errorMessage.append(s.trim());
            }
        }

        // Without errors, a log that contains "normal end" is only shown at DEBUG level.
        if (errorFound) {
            throw new Exception("Errors found in " + file.getCanonicalPath() + ": " + errorMessage);
        } else {
            if (normalEndFound) {
                if (log.isDebugEnabled()) log.debug(errorMessage.toString());
            } else {
                log.info(errorMessage.toString());    // Not a normal end, log at a higher level than DEBUG.
            }
        }
    }

    /**
     * The log check comes first, so a model error aborts the run before either output file is
     * written.
     */
    public void run() throws Exception {

        //Check log file
        writeErrorLogFile("DBAM.ERC");

        //Get respective output time series files
        File piLongitudinalProfilesFile = null;
        File piTimeSeriesFile = null;

        // Only the first file of each output list is used; a missing or empty list leaves null,
        // which the write methods reject.
        if (piRunFile.getOutputLongitudinalProfilesFiles() != null &&
                piRunFile.getOutputLongitudinalProfilesFiles().size() > 0) {
            piLongitudinalProfilesFile = piRunFile.getOutputLongitudinalProfilesFiles().get(0);
        }
        if (piRunFile.getOutputTimeSeriesFiles() != null &&
                piRunFile.getOutputTimeSeriesFiles().size() > 0) {
            piTimeSeriesFile = piRunFile.getOutputTimeSeriesFiles().get(0);
        }

        //Process His files
        writeLongitudinalProfilesHisToPi("DBAM.AOT", piLongitudinalProfilesFile);
        writeHisToPi("DBAM.DOT", piTimeSeriesFile);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) throw new Exception("Specify only the pi run file as argument");

        XManifest m = PiUtils.getManifest();
        // When no manifest is found the build check is skipped.
        if (m != null && m.getBuildNumber() < 25995) throw new Exception("Build number of Delft_PI.jar < 25995");

        File piRunFileName = new File(args[0]);
        if (!piRunFileName.exists())
            throw new Exception("Can not find pi run file specified as argument " + piRunFileName);

        PiRunFileReader piRunFile = new PiRunFileReader(piRunFileName);
        // A run file without a log level is rejected, because the diagnostics appender below needs
        // it.
        if (piRunFile.getLogLevel() == null)
            throw new Exception("Specify in the general adapter piVersion=1.8, so the log level is written to the piRunFile");
        PiDiagnosticsLogAppender.start(piRunFile.getOutputDiagnosticFile(), piRunFile.getLogLevel());
        try {
            log.info("AlarmModelPostAdapter started");
            if (log.isDebugEnabled()) log.debug("Create AlarmModelPostAdapter instance");
            new AlarmModelPostAdapter(piRunFile).run();
            log.info("AlarmModelPostAdapter run finished without exception");

        } finally {
            PiDiagnosticsLogAppender.close();
        }
    }
}
