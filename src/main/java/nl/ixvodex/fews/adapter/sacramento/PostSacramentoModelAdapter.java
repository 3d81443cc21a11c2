/*
 * Converts Sacramento model result files back into PI XML time series after a model run. run
 * initializes the base adapter, then for each configured post activity reads one space-separated
 * result file from the work directory with readSacramentoTimeSeries and writes it with
 * writeXmlTimeSeriesFile as one PI file in the export directory. Finally writeStateFile writes a
 * state descriptor to the export directory, stamped with the end time of the last activity's
 * series. Any exception is logged and makes the exit status 1, and close always runs so
 * diagnostics and the log are written out.
 */
package nl.ixvodex.fews.adapter.sacramento;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import nl.ixvodex.fews.castor.AdapterActivityComplexType;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.fews.pi.PiTimeSeriesWriter;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Post adapter for the Sacramento model
 *
 */
public class PostSacramentoModelAdapter extends SacramentoAdapter {

    /**
     * A non-zero status from run is turned into an uncaught exception, so the calling process sees
     * the failure instead of a return code.
     */
    public static void main(String[] args) throws Exception {
        if (new PostSacramentoModelAdapter().run(args) != 0)
            throw new Exception("PostSacramentoModelAdapter failed");
    }

    @Override
    public int run(String[] args) {

        // Must come before initialize, which passes the debug level to the log file when it opens
        // it.
        setDebugLevel(2);
        int result = super.initialize(getClass().getCanonicalName(), args);
        if (result != 0) {
            // close still runs after a failed initialization so the diagnostics and log written so
            // far are flushed; it keeps the given status unless closing itself fails.
            result = close(result);
            return result;
        }

        try {
            writeMsg("INFO\tStarted Sacramento Adapter Postprocessor run " + new Date());
            AdapterActivityComplexType[] postActivities = getConfig().getPostAdapterActivities();
            TimeSeriesArrays outputData;

            // A missing activity list counts as failure but is logged only as a warning, and no
            // state file is written.
            if (postActivities == null) {
                result = 1;
                writeWarn("No Post adapter activities defined.");
            }
            else {
                outputData = new TimeSeriesArrays(PiTimeSeriesHeader.class, 0);
                for (int i = 0; i < postActivities.length; i++) {
                    // outputData is replaced on each pass, so the state time below comes only from
                    // the period of the last activity's series.
                    outputData = readSacramentoTimeSeries(postActivities[i]);
                    writeXmlTimeSeriesFile(postActivities[i],outputData);
                }
                writeStateFile(outputData.getPeriod().getEndTime());
           }
            writeMsg("INFO\tCompleted Sacramento Adapter Postprocessor run " + new Date());

        } catch (Exception e) {
            // Every failure in reading, writing or the state file ends here; the message goes to
            // both diagnostics files and the log.
            writeError(e.getMessage());
            result = 1;
        }

        result = close(result);
        return result;
    }

/**
 * initialize calls this right after reading the configuration; as a no-op it leaves files from
 * earlier runs in place.
 */
@Override
    protected void deleteFiles(ModuleAdapterConfiguration config) {
//default do nothing
}

    private void writeXmlTimeSeriesFile(AdapterActivityComplexType activity, TimeSeriesArrays outputData) throws AdapterException {
        String[] outputFiles = activity.getOutput();
        // Exactly one output name is allowed; zero or several abort the whole run.
        if(outputFiles.length != 1) throw new AdapterException("Post Sacramento adapter activity expects single output file.");
        File outputFile = new File(getConfig().getExportDir(), outputFiles[0]);
        writeInfo(" Writing Sacramento Results to " + outputFile.getName());
        PiTimeSeriesWriter writer = null;
        try {
            writer = new PiTimeSeriesWriter(outputFile);
            writer.setMissingValue(getConfig().getMissingVaule());
            try {
                writer.write(outputData);
            } finally {
				// Closed in a finally so the file is released even when writing fails; an
				// IOException from either step is rethrown as AdapterException.
				writer.close();
            }
        } catch (IOException e) {
			throw new AdapterException(e.getMessage(), e);
		}
    }

    private TimeSeriesArrays readSacramentoTimeSeries(AdapterActivityComplexType activity) throws AdapterException {
        String[] inputFiles = activity.getInput();
        if(inputFiles.length != 1) throw new AdapterException("Post Sacramento adapter activity expects single input file.");
        File inputFile = new File(getConfig().getWorkDir(), inputFiles[0]);

        if (!inputFile.exists()) throw new AdapterException("Input adapter file does not exist: " + inputFile.getPath());

        FastDateFormat dateFormat;
        AdapterMapping adapterMapping = AdapterMapping.createFromCastor(activity.getMapping());
        // Each mapped column gets one series at the same position, so outputData[i] ends up
        // holding file column indices[i].
        int[] indices = adapterMapping.getColumnIndices();
        TimeSeriesArray[] outputData = new TimeSeriesArray[indices.length];
        TimeSeriesArrays rtnTimeSeriesArrays = new TimeSeriesArrays(PiTimeSeriesHeader.class, outputData.length);
        // Initialise Output data
        for (int i=0;i<indices.length; i++) {
            // Placeholder series of size zero whose header text is only its position; a PI header
            // replaces it after reading.
            outputData[i] = new TimeSeriesArray(new TextHeader(String.valueOf(i)),IrregularTimeStep.INSTANCE, 0);
        }
        writeInfo(" Reading Sacramento Results from " + inputFile.getName());
        SacramentoReader tsReader = null;
        try {
            tsReader = new SacramentoReader(inputFile);
            try {
				tsReader.setDateTimeColumnIndex(0);
				// Column 0 of each row is parsed as the date/time, leniently, in GMT with US
				// locale, using the activity's pattern.
				dateFormat = FastDateFormat.getInstance(activity.getDateFormat(), TimeZoneUtils.GMT, Locale.US, null);
				dateFormat.setLenient(true);
				tsReader.setDateTimeFormat(dateFormat);
				tsReader.setColumnSeparatorChar(COLUMN_SEPARATOR);
                tsReader.setMissingValue(getConfig().getMissingVaule());
                tsReader.read(outputData, indices);
            } finally {
                tsReader.close();
            }
        } catch (IOException e) {
			throw new AdapterException(e.getMessage(), e);
		} catch (ParseException e) {
			throw new AdapterException(e.getMessage(), e);
		}

// Build TimeSeriesArrays to be returned
    	for (int i=0;i<outputData.length;i++){
            indices = adapterMapping.getColumnIndices();
            // Parameter and location are looked up by the file column number, not by the position
            // i.
            String parameterId = adapterMapping.getParameterId(indices[i]);
            String locationId = adapterMapping.getLocationId(indices[i]);
            TimeSeriesArray currentTsa = outputData[i];
            TimeStep ts = IrregularTimeStep.INSTANCE;
            // With two or more values the step is taken as equidistant from the gap between the
            // first two times, anchored at the first: times 0 and 3600000 ms give a one-hour step
            // starting at 0. Later gaps are not checked.
            if (currentTsa.size() > 1) {
            	long tm = currentTsa.getTime(0);
            	ts = SimpleEquidistantTimeStep.getInstanceFromStepMillisAndStartTime(currentTsa.getTime(1)-tm, tm);
        	}
        	else if (currentTsa.size() == 1){
        		ts = IrregularTimeStep.INSTANCE;
        	}
        	else { // 0 elements
        		// An empty column is skipped with a warning instead of failing the activity.
        		writeWarn("No data to write, Empty TimeSeries " + currentTsa);
        		continue;
        	}
            PiTimeSeriesHeader header = new PiTimeSeriesHeader();
            header.setParameterType(ParameterType.INSTANTANEOUS);
            header.setLocationId(locationId);
            header.setParameterId(parameterId);
            header.setTimeStep(ts);
            TimeSeriesArray outputTimeSeriesArray = new TimeSeriesArray(header,outputData[i]);
            rtnTimeSeriesArrays.add(outputTimeSeriesArray);
        }
       	// Fails only when every mapped column came back empty.
       	if (rtnTimeSeriesArrays.size() == 0 || rtnTimeSeriesArrays.isEmpty()) throw new AdapterException("No TimeSeries to read");
        return rtnTimeSeriesArrays;
    }

    protected void cleanFolders() {
    }

    protected void deleteFiles() {
    //default do nothing
    }

    private void writeStateFile(long time) throws AdapterException {
        File inState = getConfig().getStateXml();
        File outState;
        writeInfo("Writing State Xml File - " + inState.getName());
        if (!inState.exists())
            throw new AdapterException("State XML file/folder does not exist: " + inState.getPath());
        // The output descriptor keeps the input file name but is placed in the export directory.
        outState = new File(getConfig().getExportDir(),inState.getName());
        try {
			// The inherited overload checks that each state write location exists, resolving
			// relative ones against the root directory, and writes a descriptor with the given
			// time in GMT.
			writeStateFile(inState, outState, time);
		} catch (IOException e) {
			throw new AdapterException(e.getMessage(), e);
		}
    }

}
