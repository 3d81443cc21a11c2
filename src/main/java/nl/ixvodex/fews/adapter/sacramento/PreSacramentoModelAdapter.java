/*
 * Prepares inputs for a Sacramento model run from PI XML time series. For each configured pre
 * activity, readTimeSeries loads every listed PI file from the import directory into one
 * collection, and writeAdapterFile lays those series out as columns of one space-separated file in
 * the work directory, placed by the activity's column mapping. After all activities, readStateXml
 * checks that each state read location in the configured state descriptor exists. Any exception is
 * logged and makes the exit status 1, and close always runs to write out diagnostics and the log.
 */
package nl.ixvodex.fews.adapter.sacramento;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

import nl.ixvodex.fews.castor.AdapterActivityComplexType;
import nl.ixvodex.fews.pi.PiStateDescriptor;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.fews.pi.PiTimeSeriesReader;
import nl.ixvodex.fews.pi.StateLocation;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

/**
 * 
 * "Pre" adapter for the Sacramento model 
 */
public class PreSacramentoModelAdapter extends SacramentoAdapter {

	public static void main(String[] args) throws Exception {
		// A non-zero status becomes an uncaught exception so the calling process sees the failure.
		int result = new PreSacramentoModelAdapter().run(args);
		if (result != 0) throw new Exception("PreSacramentoModelAdapter failed");
	}
	
	/**
	 * Run adapter activity
	 * @return the status of the execution (0 for success, 1 for failure)
	 */
	@Override
	public int run(String[] args)  {
			
		// Set before initialize, which opens the log file with this level.
		setDebugLevel(2);
		int result  = super.initialize(getClass().getCanonicalName(), args);
		
		if (result != 0) {
			// close is still called after a failed initialization so whatever was logged is
			// written out.
			result = close(result);
			return result;
		}       
		
		try {
			writeMsg("INFO\tStarted Sacramento Adapter Preprocessor run " + new Date());
            AdapterActivityComplexType[] preActivities = getConfig().getPreAdapterActivities();
            
            // A missing activity list is a failure, logged only as a warning; the state check and
            // completion message are then skipped.
            if (preActivities == null) {
            	result = 1;
            	writeWarn("No Pre adapter activities defined.");
            } else {
                for (int i = 0; i < preActivities.length; i++) {
                    AdapterActivityComplexType activity = preActivities[i];
                    // Each activity reads its own input files, so series are not shared between
                    // activities.
                    TimeSeriesArrays inputData = readTimeSeries(activity.getInput());
                    writeAdapterFile(activity, inputData);
                }
            	// Runs only after all adapter files are written, so a missing state file fails the
            	// run even though those files already exist.
            	readStateXml();
            	result = 0;
            	writeMsg("INFO\tCompleted Sacramento Adapter Preprocessor run " + new Date());
            }
        } catch (Exception e) {
        	writeError(e.getMessage());
        	result = 1;
		}
		
		result = close(result);
		return result;
	}

    /**
     * initialize calls this after reading the configuration; as a no-op it leaves earlier files in
     * the work directory.
     */
    @Override
	protected void deleteFiles(ModuleAdapterConfiguration config) {
	//default do nothing
	}	
	/**
	 * writeAdapterFile Write the adapter input files for the Sacramento Model.
	 * @param activity AdapterActivityComplexType Information describing the Global Values Types, File names and File Locations.
	 * @param timeSeries TimeSeriesArrays containing the Input Data for the Sacramento Model.
	 * @throws AdapterException
	 */
	private void writeAdapterFile(final AdapterActivityComplexType activity, TimeSeriesArrays timeSeries) throws AdapterException {
		String[] output = activity.getOutput();
        // Exactly one output file per activity; zero or several abort the run.
        if(output.length != 1) throw new AdapterException("Pre Sacramento adapter activity expects single output file.");
        File adapterFile = new File(getConfig().getWorkDir(), output[0]);
        writeInfo(" Writing TimeSeries data to " + adapterFile.getName());
        AdapterMapping map = AdapterMapping.createFromCastor(activity.getMapping());
        try {
			CsvTimeSeriesWriter writer = new CsvTimeSeriesWriter(adapterFile);
			try {
				writer.setColumnSeparatorChar(COLUMN_SEPARATOR);
				// Missing values are written as the text of the configured number, the same number
				// the post adapter treats as missing when reading.
				writer.setMissingValueText(String.valueOf(getConfig().getMissingVaule()));
				writer.setTimeFormat(FastDateFormat.getInstance(activity.getDateFormat(), TimeZoneUtils.GMT, Locale.US, null));
				writer.setTimePrinted(true);
				// Starts with MAX_COLUMNS (40) columns, each filled with missing values at the
				// first series' times, so columns without a mapped series are written as missing.
				// get(0) cannot fail because readTimeSeries never returns an empty collection.
				TimeSeriesArray[] outputTSASet = generateEmptyArrays(timeSeries.get(0));
				for (int j = 0; j < timeSeries.size(); j++) {
					TimeSeriesArray currentTSA = timeSeries.get(j);
					// Only the number of values is compared with the first series, not the times.
					if (currentTSA.size() != timeSeries.get(0).size()) {
						throw new AdapterException("Timeseries arrays must have the same length.");
					}
					TimeSeriesHeader currentTimeSeriesHeader = currentTSA.getHeader();
					// Mapping columns are 1-based while slots are 0-based: mapping column 3 goes
					// to slot 2. A result below 0 means no column matched this header.
					int adapterFileIndex = map.getColumnIndex(currentTimeSeriesHeader) - 1;
					if (adapterFileIndex < 0) throw new AdapterException("Can not find column mapping for timeseries: " + currentTimeSeriesHeader);
					if (adapterFileIndex >= MAX_COLUMNS) {
						throw new AdapterException("Column index is larger than maximum allowed for timeseries: " + currentTimeSeriesHeader);
					}
					// A second series mapped to the same column replaces the first without error.
					outputTSASet[adapterFileIndex] = currentTSA;
				}				
				writer.write(outputTSASet);
			} finally {
				writer.close();
			}
        } catch (IOException e) {
			throw new AdapterException(e.getMessage(), e);
		}	
	}
	
	private TimeSeriesArray[] generateEmptyArrays(TimeSeriesArray template) {
		TimeSeriesArray[] arrays = new TimeSeriesArray[MAX_COLUMNS];
		for (int i = 0; i < arrays.length; i++) {
			// Each placeholder uses the no-header marker and an irregular step, sized to the
			// template.
			arrays[i] = new TimeSeriesArray(TimeSeriesHeader.NONE, IrregularTimeStep.INSTANCE, template.size());
			int size = template.size();
			for (int j = 0; j < size; j++) {
				long time = template.getTime(j);
				arrays[i].putOriginalMissingValue(time);
			}
		}
		return arrays;
	}

	protected void deleteFiles() {
		//default do nothing		
	}
	
	/**
	 * Clean the Adapters work and Export Directories ready for new data.
	 * @throws AdapterException
	 */
	protected void cleanFolders() throws AdapterException {
        try {
			try {FileUtils.cleanDir(getConfig().getWorkDir());} catch (FileNotFoundException e) {}
			try {FileUtils.cleanDir(getConfig().getExportDir());} catch (FileNotFoundException e) {}
		} catch (IOException e) {
			throw new AdapterException(e.getMessage(), e);
		}
	}
	
    /**
     * Read the input timeseries files and return them as one timeSeries instance. Throw an exception
     * if no timeseries can be read.
     * @param input the names of the timeseries files in the import directory
     * @throws AdapterException
     * @throws InterruptedException 
     */
	private TimeSeriesArrays readTimeSeries(String[] input) throws AdapterException, InterruptedException {
        PiTimeSeriesReader tsReader = null;
        TimeSeriesArrays timeSeries = new TimeSeriesArrays(PiTimeSeriesHeader.class,0);
        for (int i = 0; i < input.length; i++) {
            try {
            	File inputTSFile = new File(getConfig().getImportDir(),  input[i]);
            	// A missing file raises AdapterException, which is not caught here and aborts the
            	// run, whereas an IOException while reading one file only logs a warning and moves
            	// on to the next.
            	if (!inputTSFile.exists()) throw new AdapterException("Can not find import timeseries file: " + inputTSFile.getPath());
                writeInfo(" Reading TimeSeries Data from " + inputTSFile.getName());
                tsReader = new PiTimeSeriesReader(inputTSFile);
                // The reader is closed in a finally even if read fails.
                try {timeSeries.addAll(tsReader.read());} finally {tsReader.close();}
            } catch (IOException e) {
                writeWarn(e.getMessage());
            }
        }
        // Fails when no file yielded any series, so callers can rely on at least one entry.
        if (timeSeries.size() == 0) throw new AdapterException("No TimeSeries to load");
		return timeSeries;
	}

	/**
     * Check that the read locations listed in the stateXml exist.
     */
	private void readStateXml() throws IOException, AdapterException{
        File stateFile = getConfig().getStateXml();
        if (!stateFile.exists()) throw new AdapterException("State XML file/folder does not exist: " + stateFile.getPath());
		// Times in the descriptor are read as GMT.
		PiStateDescriptor inDesc = PiStateDescriptor.readFrom(stateFile,TimeZoneUtils.GMT);
        File[] test = new File[inDesc.getLocationCount()];
		for (int i = 0; i < test.length; i++) {
			StateLocation loc = inDesc.getLocation(i);
			// Read locations are checked as java.io.File resolves them: a relative path is taken
			// against the process working directory, not the root directory.
			test[i] = loc.getReadLocation();
			if(!test[i].exists()) throw new AdapterException("Input state file does not exist: " + test[i].getAbsolutePath());
		}
		writeInfo("State files retrieved");
	}
	
}
