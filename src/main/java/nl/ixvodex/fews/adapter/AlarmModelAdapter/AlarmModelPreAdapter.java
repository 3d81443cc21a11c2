/*
 * Prepares the model's input. It first updates the model parameter file from PI and keeps the
 * count it returns. It then reads every PI input time series file into one collection and writes
 * them all to dbam.hyd in the work directory using the hyd serializer. The main method does the
 * same run-file and build checks as the post adapter and closes the diagnostics appender in a
 * finally block.
 */
package nl.ixvodex.fews.adapter.AlarmModelAdapter;

import java.io.File;
import java.util.List;

import nl.ixvodex.fews.pi.PiDiagnosticsLogAppender;
import nl.ixvodex.fews.pi.PiRunFileReader;
import nl.ixvodex.fews.pi.PiTimeSeriesParser;
import nl.ixvodex.fews.pi.PiUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.XManifest;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AlarmModelPreAdapter {

    private static final Logger log = LogManager.getLogger();
    private PiRunFileReader piRunFileReader;
    /**
     * Stays 0 until run has called the parameter update.
     */
    private int updatedParameterCount;

    public int getUpdatedParameterCount() {
        return updatedParameterCount;
    }

    private void convertTimeSeries() throws Exception {
        TimeSeriesArrays inputTimeSeriesHeaders = new TimeSeriesArrays(TimeSeriesHeader.class, 10);
        List<File> files = piRunFileReader.getInputTimeSeriesFiles();
        // Headers from all files build up in one collection in file order; with an empty list
        // nothing is read, but dbam.hyd is still written.
        for (int i = 0, filesSize = files.size(); i < filesSize; i++) {
            File piFile = files.get(i);
            if (log.isDebugEnabled()) log.debug("Reading pi-file " + piFile + " into memory");
            inputTimeSeriesHeaders.addAll(TimeSeriesUtils.read(piFile, new PiTimeSeriesParser()));
        }

        File hydFile = new File(piRunFileReader.getWorkDir(), "dbam.hyd"); {
            SimpleTimeSeriesContent timeSeriesContent = new SimpleTimeSeriesContent(inputTimeSeriesHeaders);
            // The run file's time zone is set as the default time zone of the combined content
            // before it is serialized.
            timeSeriesContent.setDefaultTimeZone(piRunFileReader.getTimeZone());
            FileUtils.write(hydFile, timeSeriesContent, new HydSerializer());
        }

        if (log.isDebugEnabled()) log.debug("Finished writing " + hydFile);
    }

    public void run() throws Exception {
        // The parameters are updated before the conversion, so if the update throws, no dbam.hyd
        // is written.
        updatedParameterCount = new DBamParameterAdapter(piRunFileReader).updateParameterFile(); //updates parameters from PI
        convertTimeSeries();
    }

    public AlarmModelPreAdapter(PiRunFileReader piRunFileReader) throws Exception {
        this.piRunFileReader = piRunFileReader;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) throw new Exception("Specify only the pi run file as argument");

        XManifest m = PiUtils.getManifest();
        if (m != null && m.getBuildNumber() < 25995) throw new Exception("Build number of Delft_PI.jar < 25995");

        File piRunFileName = new File(args[0]);
        if (!piRunFileName.exists())
            throw new Exception("Can not find pi run file specified as argument " + piRunFileName);

        PiRunFileReader piRunFile = new PiRunFileReader(piRunFileName);
        if (piRunFile.getLogLevel() == null)
            throw new Exception("Specify in the general adapter piVersion=1.8, so the log level is written to the piRunFile");
        PiDiagnosticsLogAppender.start(piRunFile.getOutputDiagnosticFile(), piRunFile.getLogLevel());
        try {
            if (log.isDebugEnabled()) log.debug("AlarmModelPreAdapter started");
            // Logged only when a manifest was found, since the build number comes from it.
            if (m != null) log.info("Build number of Delft_PI.jar " + m.getBuildNumber());
            if (log.isDebugEnabled()) log.debug("Creating AlarmModelPreAdapter instance");
            new AlarmModelPreAdapter(piRunFile).run();
            log.info("AlarmModelPreAdapter run finished without exception");
        } finally {
            PiDiagnosticsLogAppender.close();
        }
    }
}
