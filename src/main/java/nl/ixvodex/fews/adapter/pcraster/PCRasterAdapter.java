/*
 * Runs a PCRaster model from FEWS, either once or once per ensemble member. run(String[]) reads an
 * optional forecast time zero from the third argument and initializes the configuration. It then
 * unzips saved states into the input directory and converts each configured PI XML time series
 * into a PCRaster text time series. Next it fills the script template's $ placeholders and
 * executes the script through the native calc library or the XML script library. Finally it
 * converts PCRaster text output back into PI time series or writes PI map stack descriptions, and
 * moves and zips the end states. Input conversion must come first because it stores the first
 * input series' geo datum, time zone, time step and period as configuration defaults.
 */
package nl.ixvodex.fews.adapter.pcraster;

import com.sun.jna.Pointer;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.fews.adapter.AdapterException;
import nl.ixvodex.fews.adapter.ModuleAdapter;
import nl.ixvodex.fews.adapter.ModuleAdapterConfiguration;
import nl.ixvodex.fews.pi.PiGridFileType;
import nl.ixvodex.fews.pi.PiMapStackWriter;
import nl.ixvodex.fews.pi.PiParameters;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.fews.pi.PiTimeSeriesParser;
import nl.ixvodex.fews.pi.PiTimeSeriesWriter;
import nl.ixvodex.lib.pcraster.PCRasterCalcLib;
import nl.ixvodex.lib.pcraster.PCRasterScriptLib;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Adapter for models which use PCRaster for the communication of data such as grids and time series between different
 * programs such as FEWS and the PCRaster program
 */
public class
        PCRasterAdapter extends ModuleAdapter
{
    /**
     * Number of ensemble members; run(String[]) takes the per-member path only when
     * getEnsembleCount returns more than zero, otherwise the single run path.
     */
    private int ensembles = 0;
    /**
     * Values in PCRaster text output get three decimals with US symbols, so the separator is a
     * point whatever the default locale; for example 1.5 becomes "1.500".
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("#0.000", new DecimalFormatSymbols(Locale.US));
    /**
     * Formats the 1-based row number in the first column of each PCRaster time series data line,
     * for example 12 becomes "12".
     */
    private final DecimalFormat integerFormat = new DecimalFormat("#0", new DecimalFormatSymbols(Locale.US));

    //Constants used as Parameter File Types
    public static final int PCRASTERMAPFILETYPE = 1;

    /**
     * Size of the argument array built in runPcrscript; slots 0 to 16 are read one by one by
     * updateScriptFile, so a new placeholder needs a larger value here.
     */
    private int NOARGS = 17;

    /**
     * Stays null until a time zero argument is parsed; the current value is handed back to
     * FastDateFormat.getInstance.
     */
    private FastDateFormat dateFormat = null;
    /**
     * Forecast time zero in milliseconds; Long.MIN_VALUE means no time zero was given, and then
     * script slots 14 to 16 stay null.
     */
    private long time0;

    /**
 * Runs the PCRaster adapter .
 *
 @param args String[] arguments.
 arguments[2] = forecast time zero (yyyyMMddHHmm, GMT)</br>
     *
     */
    public static void main(final String[] args) throws Exception {
        // Turns a non-zero result of run into an exception so that a failed run ends the process
        // abnormally.
        final PCRasterAdapter modelAdapter = new PCRasterAdapter();
       	int returnCode = modelAdapter.run(args);
       	if(returnCode != 0){
        	throw new Exception("PCRasterAdapter failed");
        }
    }

	@Override
	public int run(String[] args){
        this.setDebugLevel(2);
        int returnLevel = 0;

        // Set before parsing so that runPcrscript can tell a missing time zero from a parsed one.
        time0 = Long.MIN_VALUE; // To signal no time zero given
        // Time zero is only read when at least three arguments are present; it must be a
        // twelve-digit yyyyMMddHHmm value in GMT.
        if(args.length > 2) {
            try {
                dateFormat = FastDateFormat.getInstance("yyyyMMddHHmm",
                                                        TimeZoneUtils.GMT,
                                                        Locale.US,
                                                        dateFormat);

                time0 = dateFormat.parseToMillis(args[2]);
            } catch (ParseException e) {
                // A bad time zero is logged and marks the run as failed, but initialize is still
                // called before the run stops.
                writeError(ExceptionUtils.getMessage(e));
                returnLevel = 1;
            }
        }

        // A non-zero result of initialize replaces the return level set above.
        final int initLevel = super.initialize(getClass().getCanonicalName(), args);
        if (initLevel != 0) {
            returnLevel = initLevel;
        }

        // Any failure from time zero parsing or initialization skips the model run entirely and
        // only closes with that level.
        if (returnLevel != 0) {
        	return close(returnLevel);
        }

        try
        {
            // A positive ensemble count processes every member in turn; otherwise one run uses the
            // configuration without member ids.
            if (this.getEnsembleCount() > 0)
            {
                runEnsembles();
            }
            else
            {
                run();
            }
            // Reached only when every step finished without throwing.
            returnLevel = 0;
            writeMsg("INFO\t" + "Completed PCRaster Adapter run " + new Date());
        }
        catch(Exception e)
        {
            // Any exception from the model run, including runtime ones, is logged and becomes
            // return level 1 instead of propagating.
            writeError(ExceptionUtils.getMessage(e));
            returnLevel = 1;
        }

        return close(returnLevel);
    }


    @Override
    protected ModuleAdapterConfiguration initConfigurationFile( File configFile ) throws AdapterException
    {
        // Called by the base class during initialize, so the configuration returned by getConfig
        // is of the PCRaster type.
        return new PCRasterAdapterConfiguration(getRootDir(), configFile);
    }

    @Override
    public PCRasterAdapterConfiguration getConfig()
    {
        // Narrows the base configuration to the type built by initConfigurationFile.
        return (PCRasterAdapterConfiguration) super.getConfig();
    }

    /**
     * Unzips the states once for all members, then for each member i writes its inputs, runs the
     * script with id i, writes its outputs, stores its end states, and updates the configured
     * states before the next member.
     */
    private void runEnsembles() throws AdapterException, InterruptedException {

        //copy the PCRaster State files from the workflow to the local state dir
        copyStatesToInputDir();

        //runs the PCRCalc for all the Ensemble Members and publishes the Output PI Files.
        int n = getEnsembleCount();
        for(int i = 0; i < n; i ++){
            writeMsg("INFO\t" + "Running PCRaster Adapter for Ensemble Member: " + String.valueOf(i));
            writeInputFiles(getConfig().getNrPCRasterInputFiles(), i);
            boolean isScriptXML = getConfig().isScriptXML();
            runPcrscript(getConfig().getPcRasterScriptFile(),
                                   isScriptXML,
                                   String.valueOf(i));
			writeOutputFiles(getConfig().getNrPCRasterOutputFiles(), i);
            //copy the end states of this ensemble member into its state archive
            copyStatesFromOutputDir(i);
            getConfig().updateStates();
        }
    }


	/**
	 * Same sequence as the ensemble path but without a member id, so the script is written
	 * directly in the working directory.
	 */
	private void run() throws AdapterException, InterruptedException{
        //run the PCRaster Adapter when there are no Ensembles
        writeMsg("INFO\t" + "Started PCRaster Adapter run " + new Date());
        copyStatesToInputDir();
        writeInputFiles(getConfig().getNrPCRasterInputFiles());
        final boolean isScriptXML = this.getConfig().isScriptXML();
        runPcrscript(getConfig().getPcRasterScriptFile(),
                               isScriptXML,
                               null);
        writeOutputFiles(getConfig().getNrPCRasterOutputFiles());
        copyStatesFromOutputDir();
        getConfig().updateStates();
    }

	/**
 * If an input ZIP file with state file has been configured then the states are copied
 * from the input ZIP file into the model directory. This should be done before starting
 * PCRaster.
 */
	private void copyStatesToInputDir() throws AdapterException{
        // Without a configured state archive there is nothing to restore, and the model starts
        // from whatever is already in the input directory.
        if ( getConfig().getReadStateFile() == null ) {
            return;
        }

        try {
			// I/O failures are wrapped so that run(String[]) reports them as a failed run.
			ZipUtils.unzipFiles(getConfig().getReadStateFile(), getConfig().getInputDir());
        } catch (final IOException e) {
            throw new AdapterException(e.getMessage(), e);
        }
    }

    /**
 * If an output ZIP file with state file has been configured then the states are copied
 * from the model directory into the ZIP file. **Only for ensemble
 */
	 private void copyStatesFromOutputDir(final int ensembleId) throws AdapterException{
        // Without a configured output archive, end states are left where the model wrote them.
        if ( getConfig().getWriteStateFile() == null ) {
            return;
        }

        // Each member writes its end states under outputDir/<member id>/endstates; when that
        // directory is absent the method returns without logging.
        final File outputSubDir = new File(getConfig().getOutputDir(), String.valueOf(ensembleId));
        final File endStateDirectory = new File(outputSubDir, "endstates");
        if (endStateDirectory.exists() == false){
            return;
        }

        // Every file found under the end state directory is moved into stateDir/initstates with
        // its extension replaced by ".000"; for example "soil.map" becomes "initstates/soil.000".
        final File[] files = FileUtils.searchDirectoryStructure(endStateDirectory);
        writeInfo(" Writing States for ensemble " + ensembleId + "to " +
                  endStateDirectory.getAbsolutePath());
        final File[] filesNew = new File[files.length];
        for ( int iFile = 0; iFile < files.length; iFile++ ) {
            final File file = files[iFile];
            filesNew[iFile] = new File(getConfig().getStateDir(),
                                         "initstates" + "/" +
                                         FileUtils.getNameWithoutExt(file.getName()) +
                                         ".000");
            file.renameTo(filesNew[iFile]);
        }

        // An empty end state directory only produces an info message, and the member archive is
        // neither created nor changed.
        if (filesNew.length < 1) {
            writeInfo(" No states found in " + new File(getConfig().getOutputDir(), "endstates").
                      getAbsolutePath() + " archive " +
                      getConfig().getWriteStateFile().getAbsolutePath() +
                      " will not be updated or created.");
        } else {
            try {
				// The moved files are zipped into the archive that getWriteStateFile(ensembleId)
				// gives for this member.
				ZipUtils.zipFiles(filesNew,
                                    getConfig().getStateDir(),
                                    getConfig().getWriteStateFile(ensembleId));
            } catch (final IOException e) {
                throw new AdapterException(e.getMessage(), e);
            }
        }
    }

    /**
 * The model has placed the states which should be read during the next run in the initstates
 sub-directory
 */
	private void copyStatesFromOutputDir() throws AdapterException{
        // Single run counterpart of the member version; it reads outputDir/endstates directly
        // without first checking that the directory exists.
        if (getConfig().getWriteStateFile() == null) {
            return;
        }

        writeInfo(" Writing States to " + getConfig().getOutputDir().getAbsolutePath());

        // Files are moved into stateDir/initstates with a ".000" extension, the same naming as in
        // the member version.
        final File[] files = FileUtils.searchDirectoryStructure(new File(getConfig().getOutputDir(), "endstates"));
        final File[] filesNew = new File[files.length];
        for(int iFile = 0; iFile < files.length; iFile++ ) {
            final File file = files[iFile];
            filesNew[iFile] = new File(getConfig().getStateDir(),
                                         "initstates" + "/" + FileUtils.getNameWithoutExt(file.getName()) + ".000");
            file.renameTo(filesNew[iFile]);
        }

        // With no end states found the archive is left untouched.
        if (filesNew.length < 1) {
            writeInfo(" No states found in " + new File(getConfig().getOutputDir(), "endstates").
                      getAbsolutePath() + " archive " + getConfig().getWriteStateFile().getAbsolutePath() + " will not be updated or created.");
        } else {
            try {
				// The moved files are zipped into the single configured state archive.
				ZipUtils.zipFiles(filesNew, getConfig().getStateDir(), getConfig().getWriteStateFile());
            } catch (final IOException e) {
                throw new AdapterException(e.getMessage(), e);
            }
        }
    }

    /**
 * writeInputFiles
 * Writes the PCRaster Input Files and PI Files if any.
 */
	private void writeInputFiles(final int nrPCRasterInputFiles) throws AdapterException, InterruptedException{
        // Input file descriptions are fetched by index from 0 to the configured count minus 1.
        for ( int iFile = 0; iFile < nrPCRasterInputFiles; iFile++ ) {
            PCRasterAdapterConfiguration.PCRasterFile pcRasterFile =
            getConfig().getPcRasterInputFiles(iFile);
            writeInputFile(pcRasterFile);
        }
    }
     //method overloading
    /**
 * writeInputFiles
 * Writes the PCRaster Input Files and PI Files if any.
 */
	private void writeInputFiles(int nrPCRasterInputFiles, int ensembleId)throws AdapterException, InterruptedException {
        // The member variant asks the configuration for the file description that belongs to this
        // member id.
        for( int iFile = 0;iFile < nrPCRasterInputFiles;iFile++ ) {
            PCRasterAdapterConfiguration.PCRasterFile pcRasterFile =
            getConfig().getPcRasterInputFiles(iFile, ensembleId);
            writeInputFile(pcRasterFile);
        }
    }

    //Write PCRasterFile Input

	private void writeInputFile(final PCRasterAdapterConfiguration.PCRasterFile pcRasterFile) throws AdapterException, InterruptedException{
        // PCRaster and PI time series types are both converted from PI XML into PCRaster text; the
        // XML name is the source and the plain file name is the target.
        if (pcRasterFile.isPCRasterTimeSeriesFile() ||
            pcRasterFile.isPITimeSeriesFile()) {
            copyPiTimeSeriesToTxtTimeSeries(pcRasterFile.getXmlFileName(),
                                      pcRasterFile.getFileName(),
                                      pcRasterFile.getConversionFile(),
                                      pcRasterFile.getParameterId(),
                                      pcRasterFile.getLocationId(),
									  pcRasterFile.getLocationIdPrefix());
        } else {
            // Other input types are only logged as errors, so the run continues without that
            // input.
            writeError(pcRasterFile.getFileType() +
                       " not supported for file " +
                       pcRasterFile.getFileName());
        }
    }

    /**
 * writeOutputFiles
 * writes the PCRaster Output Files.
 * Writes the Output PI Mapstack and PI TimeSeries Files if any.
 */
	private void writeOutputFiles(final int nrPCRasterOutputFiles) throws AdapterException{
        for (int iFile = 0; iFile < nrPCRasterOutputFiles; iFile ++) {
            final PCRasterAdapterConfiguration.PCRasterFile pcRasterFile =
                getConfig().getPcRasterOutputFiles(iFile);
            writeOutputFile(pcRasterFile);
        }
    }

    //Method overloading
    /**
 * writeOutputFiles
 * writes the PCRaster Output Files.
 * Writes the Output PI Mapstack and PI TimeSeries Files if any.
 */
	private void writeOutputFiles(int nrPCRasterOutputFiles, int ensembleId) throws AdapterException {
        for (int iFile = 0; iFile < nrPCRasterOutputFiles; iFile ++) {
            PCRasterAdapterConfiguration.PCRasterFile pcRasterFile =
            getConfig().getPcRasterOutputFiles(iFile, ensembleId);
            writeOutputFile(pcRasterFile);
        }
    }

	 //#### Write PCRaster Output Files ###
	 private void writeOutputFile( final PCRasterAdapterConfiguration.PCRasterFile pcRasterFile ) throws AdapterException {
        // Time series outputs are converted from PCRaster text back into PI XML; the plain file
        // name is the source here.
        if ( pcRasterFile.isPCRasterTimeSeriesFile() || pcRasterFile.isPITimeSeriesFile() ) {
            copyTxtTimeSeriesToPITimeSeries(pcRasterFile.getFileName(),
                                      pcRasterFile.getXmlFileName(),
                                      pcRasterFile.getConversionFile(),
                                      pcRasterFile.getParameterId(),
                                      pcRasterFile.getLocationIdPrefix(),
                                      pcRasterFile.isSkipFirstTimeStepPITimeSeriesFile());
		} else
        /**writes a PI mapstack file describing the PCRaster map stack */
        if ( pcRasterFile.isPCRasterMapFile() || pcRasterFile.isPIMapStackFile() ) {
            // Map outputs are not converted; only a PI map stack file that points to the PCRaster
            // map files is written.
            writeMapStackFile(pcRasterFile.getFileName(),
                                    pcRasterFile.getXmlFileName(),
                                    pcRasterFile.getConversionFile(),
                                    pcRasterFile.getParameterId(),
                                    pcRasterFile.getLocationId());
        } else {
		    // Unsupported output types are logged and skipped; the run is not aborted.
		    writeError(pcRasterFile.getFileType() + " not supported for file " +  pcRasterFile.getFileName());
        }
    }

    //Write the PI MapStack file for a PCRaster map stack
	private void writeMapStackFile(final File fileName,
                                         final File xmlFileName,
                                         final File conversionFile,
                                         final String parameterId,
                                         final String locationId) throws AdapterException {
        // Builds a PI map stack description with one entry per time step of the configured period,
        // referring to the maps by file name only.
        writeInfo(" Writing PI MapStack file" + xmlFileName.getAbsoluteFile());

        try {
            final PiMapStackWriter piMapStackWriter = new PiMapStackWriter( xmlFileName);
            try {
                piMapStackWriter.setGeoDatum(getConfig().getGeoDatum());
                piMapStackWriter.setTimeZone(getConfig().getTimeZone());
                final TimeStep step = getConfig().getTimeStep();
                // All times from the period start to its end at the configured step; these are the
                // times listed for the map stack.
                final long[] longs = step.createTimesArray(getConfig().getPeriod());
                final DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
                header.setParameterId(parameterId);
                header.setLocationId(locationId);
                header.setTimeStep(step);
                piMapStackWriter.addMap(fileName.getName(),
                                        PiGridFileType.PCRGRID,
                                        header, getConfig().getPeriod(), longs);
            } finally {
                // Closed in finally so that the XML file is finished or released even when adding
                // the map fails.
                piMapStackWriter.close();
            }
        } catch (final IOException e) {
            throw new AdapterException(e.getMessage(), e);
        }
    }


	/**
	 * Reads a PCRaster text time series, gives each column a location and parameter, and writes
	 * all columns as instantaneous series into one PI XML file.
	 */
	private void copyTxtTimeSeriesToPITimeSeries(final File inputFile,
												 final File outputFile,
                                                 final File conversionFile,
                                                 final String parameterName,
                                                 final String locationIdPrefix,
												 final boolean skipWritingMissingatFirstTimeStep) throws AdapterException{

        writeInfo(" Writing PI TimeSeries file" + outputFile.getAbsoluteFile());

        String[] resSeriesIDs = null;
	    // The conversion file gives one "location-parameter" id per column, in column order; it
	    // needs at least as many entries as the file has data columns.
	    if (conversionFile != null) {
			resSeriesIDs = getSeriesIds(conversionFile);  //get the ids from the conversion file
		}

		// Row times are derived purely from step counts, so an irregular time step cannot be
		// mapped onto rows.
		if(getConfig().getTimeStep().isRegular() == false){
			throw new AdapterException("TimeStep is not regular");
		}

		String[] strings;
        try {
            strings = FileUtils.readAllLines(inputFile);
        } catch (final IOException e) {
            throw new AdapterException(e.getMessage(), e);
        }
		// Column names in the PCRaster header become the default location ids.
		final String[] locations = readLocations(strings);
		// The file holds no row for the period start, so one fewer row than the number of step
		// times in the period is read; a period holding 11 step times gives 10 rows.
		final float[][] seriesArrays = readTimeSeries(strings, getConfig().getTimeStep().getNrOfTimesInPeriod(getConfig().getPeriod()) - 1 );
        final TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(
            PiTimeSeriesHeader.class, 10);
        for (int i = 0; i < seriesArrays.length; i++) {
            final float[] seriesArray = seriesArrays[i];
            String locationId = locations[i];
            String parameterId = parameterName;


			// The prefix is only applied to header-derived ids; a conversion file entry below
			// replaces the location id completely.
			if (locationIdPrefix != null)
				locationId = locationIdPrefix + locationId;
            //Write Location Ids from the TimeSeriesLocation Id File if any.
            if (resSeriesIDs != null) {
                // Splits at the last hyphen so a location id may contain hyphens; "A-B-Q" gives
                // location "A-B" and parameter "Q".
                locationId =resSeriesIDs[i].substring(0,resSeriesIDs[i].lastIndexOf("-"));
                parameterId =  resSeriesIDs[i].substring(resSeriesIDs[i].lastIndexOf("-")+1);
            }

            //Write TimeSeries Header
            final PiTimeSeriesHeader header = new PiTimeSeriesHeader();
            header.setParameterType(ParameterType.INSTANTANEOUS);
            header.setLocationId(locationId);
            header.setParameterId(parameterId);
            header.setTimeStep(getConfig().getTimeStep());
            final TimeSeriesArray seriesFloatArray = new TimeSeriesArray(
                header, getConfig().getTimeStep(), seriesArray.length);
			// By default the full period is kept, the start time at index 0 gets the missing value
			// -999, and the values fill indexes 1 to n; with 10 rows the series holds 11 entries.
			int startIndex = 1;
			Period period = getConfig().getPeriod();
			if(skipWritingMissingatFirstTimeStep == false) {
				seriesFloatArray.ensurePeriod(period);
				seriesFloatArray.setValue(0, -999.0F);
			} else {
				// When the first step is skipped, the series starts one step after the period
				// start and the values fill indexes 0 to n-1.
				period = new Period(getConfig().getTimeStep().nextTime(period.getStartTime()), period.getEndTime());
				seriesFloatArray.ensurePeriod(period);
				startIndex = 0;
			}
            for ( int j = 0; j < seriesArray.length; j ++) {
                final float value = seriesArray [ j ];
                seriesFloatArray.setValue(j + startIndex, value);
            }
            timeSeriesArrays.add(seriesFloatArray);
        }

		try {
            final PiTimeSeriesWriter piTimeSeriesWriter = new PiTimeSeriesWriter(outputFile);
            //-999 is written as missing value
            piTimeSeriesWriter.setMissingValue(-999.0F);
            try{
			    piTimeSeriesWriter.write(timeSeriesArrays);
            } finally {
                // Closed in finally so that the output file is released even when writing fails.
                piTimeSeriesWriter.close();
            }
        } catch (final IOException e) {
            throw new AdapterException(e.getMessage(), e);
        }
    }

	 /**Reads the PI Timeseries and copies them into a PCRaster Timeseries file
 * puts -999 into place of missing data
 * Offers the possibility to select the location id's by a prefix.
 * Also allows to copy the data in different PI Files together
 * In such case one needs to use a conversion file to put correct locationid/parameter of the different timeseries (one line per timeseries and the format is 'location-parameter')
  */
	 protected void copyPiTimeSeriesToTxtTimeSeries(final File inputFile,
                                                   final File outputFile,
                                                   final File conversionFile,
                                                   final String parameterId,
												   final String locationId,
												   final String locationIdPrefix) throws AdapterException, InterruptedException {

		 // Reads PI XML series, selects which ones to export as "location-parameter" ids, and
		 // writes them as columns of a PCRaster text time series.
		 String[] resSeriesIDs = null;
		 if (conversionFile != null) {
			 resSeriesIDs = getSeriesIds(conversionFile); // get location ids from the conversion file
		 }
        writeInfo(" Writing PCRaster TimeSeries file" + outputFile.getAbsoluteFile());

        //Read the time series file
        final SimpleTimeSeriesContentHandler contentHandler = new SimpleTimeSeriesContentHandler();
        try {
            // All series of the PI file are loaded into memory by the simple content handler
            // before any selection is made.
            FileUtils.parse(inputFile, new PiTimeSeriesParser(), contentHandler);
        } catch (final IOException e) {
            throw new AdapterException(e.getMessage() , e);
        }
        final TimeSeriesArrays timeSeriesArrays = contentHandler.getTimeSeriesArrays();
	    //location ids are needed
        if (resSeriesIDs == null) {
            final ArrayList<String> selectedIds = new ArrayList<String>();
            for (int i = 0, n = timeSeriesArrays.size();i < n; i++) {
                final TimeSeriesHeader header = timeSeriesArrays.get(i).getHeader();
                final String locId = header.getLocationId();
                final String parId = header.getParameterId();
                if ( (locationIdPrefix == null || locId.startsWith(locationIdPrefix)) &&
		            (locationId ==  null || locId.equalsIgnoreCase(locationId)) &&
		            (parameterId == null || parId.equalsIgnoreCase(parameterId))) {
                    selectedIds.add(locId + "-" + parId);
				}
            }
            // Ids keep the order of the series in the PI file, which becomes the column order of
            // the PCRaster file.
            resSeriesIDs = selectedIds.toArray(new String[selectedIds.size()]);
        }

        // The first input series' geo datum, time zone, time step and period are stored as
        // configuration defaults for the later script and output steps.
        getConfig().setDefaultGeoDatum(contentHandler.getDefaultGeoDatum());
        getConfig().setDefaultTimeZone(contentHandler.getDefaultTimeZone());
        getConfig().setDefaultTimeStep(timeSeriesArrays.get(0).getTimeStep());
        getConfig().setDefaultPeriod(timeSeriesArrays.get(0).getPeriod());

        try {
            // PrintStream does not throw on write failures, so checkError is needed to turn a
            // failed write into an IOException.
            final PrintStream printStream = new PrintStream(FileUtils.newBufferedOutputStream(outputFile));
            try{
			    writeTimeSeries(printStream, resSeriesIDs, timeSeriesArrays);
                if (printStream.checkError())
                    throw new IOException("Error writing " + outputFile.getPath());
            } finally {
                if (printStream != null)
                    printStream.close();
            }
        } catch (final IOException e) {
            throw new AdapterException("Writing PCRaster TimeSeries file" + ExceptionUtils.getMessage(e), e);
        }
    }

     /**Fills in the script template and runs it with the PCRaster calc or script library */
	private void runPcrscript( final File scriptfile,
                                     final boolean isScriptXML,
                                     final String ensembleId) throws AdapterException{
		// Copies the script template into the working directory, substitutes run-specific values,
		// and executes it natively.
		final String[] args = new String[NOARGS];
		File tmpscriptfile;
        // Each member gets its own subdirectory named by its id, so members do not overwrite each
        // other's filled script.
        if (ensembleId != null) {
            File subDir = new File(getConfig().getWorkingDir(), ensembleId);
            if (subDir.exists() == false)
                subDir.mkdir();

            tmpscriptfile = new File(subDir,  "pcrscript.mod");
        } else {
			tmpscriptfile = new File(getConfig().getWorkingDir(), "pcrscript.mod");
		}
        // XML scripts keep the same base name with an ".xml" extension, so the script library gets
        // a file it can parse as XML.
        if (isScriptXML) {
            tmpscriptfile = FileUtils.getFileWithOtherExtension(tmpscriptfile,
                "xml");
			   }

		try {
			// A leftover filled script from an earlier run is removed first; a failure here is
			// rethrown unchecked and ends up as return level 1 in run(String[]).
			FileUtils.deleteIfExists(tmpscriptfile);
           } catch (final IOException e) {
			throw new RuntimeException(e);
		}

        args[0] = tmpscriptfile.getAbsolutePath();
        args[1] = scriptfile.getAbsolutePath();
        args[2] = getConfig().getWorkingDir().getAbsolutePath();
        final TimeStep timeStep = getConfig().getTimeStep();
	    final Period period = getConfig().getPeriod();
        // Slots 3 to 6 are only filled for a regular time step; otherwise their placeholders get
        // null values.
        if (timeStep != null && timeStep.isRegular()){
			// Step count of the last time, counting the period start as step 0; a period holding
			// 11 step times gives end time 10.
			args[3] = String.valueOf(timeStep.getNrOfTimesInPeriod(period) - 1);
            //args[4] contains the last ten day period end_time relative to the first time argument
            args[4] = getDaysPerDecade(period, timeStep);
		    //args[5] contains all the end dates of each month relative to the first time argument
		    args[5] = getDaysPerMonth(period, timeStep);

			//number of time steps between the configured time shift date and the start time
            args[6] = getTimeShift(period, timeStep);
        }

		//args[7] contains the ensemble Ids
		args[7] = ensembleId;

		//Add the day, month, year of startime and end date
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone( "GMT" ));
        calendar.setTimeInMillis(period.getStartTime());
		args[8] = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		args[9] = String.valueOf(calendar.get(Calendar.MONTH) + 1);
		args[10] = String.valueOf(calendar.get(Calendar.YEAR));
		calendar.setTimeInMillis(period.getEndTime());
		args[11] = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		args[12] = String.valueOf(calendar.get(Calendar.MONTH) + 1);
		args[13] = String.valueOf(calendar.get(Calendar.YEAR));

		//Time zero Date
		if(time0 != Long.MIN_VALUE) {
            calendar.setTimeInMillis(time0);
			args[14] = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
			args[15] = String.valueOf(calendar.get(Calendar.MONTH) + 1);
			args[16] = String.valueOf(calendar.get(Calendar.YEAR));
		}

		try {
            // The template is read from args[1] and the filled text is written to args[0].
            updateScriptFile(tmpscriptfile, args, getConfig().getPiParameters());
        } catch (final IOException e) {
            throw new AdapterException("Error whil updating Script File " + ExceptionUtils.getMessage(e),e);
		}

        writeInfo("Running PCRaster Script " + tmpscriptfile.getAbsolutePath());
		// Non-XML scripts are created, checked, executed and checked again through the calc
		// library; a non-empty error message after any step aborts the run.
		if (isScriptXML == false) {
			//use calclib to execute the script
            Pointer handle = PCRasterCalcLib.createScript(tmpscriptfile.getPath());

			String msg = "";
			// A null handle means the script could not be created.
			if(Pointer.nativeValue(handle) <= 0){
				msg = "error in creating PC Raster Script";
			}
			if(!msg.equalsIgnoreCase("")){
                throw new AdapterException(msg);
            }

			try {
			msg = PCRasterCalcLib.scriptErrorMsg(handle);
			if (!msg.equalsIgnoreCase(""))
                throw new AdapterException(msg);

            //now we've got a handle to the script - we may run it
            PCRasterCalcLib.scriptExecute(handle);

			msg = PCRasterCalcLib.scriptErrorMsg(handle);
            if (!msg.equalsIgnoreCase(""))
                throw new AdapterException(msg);
			} finally {
            // The handle is destroyed only after it was validated above, so an invalid handle
            // never reaches this call.
            PCRasterCalcLib.detroyScript(handle);
			}
		} else {
			// XML scripts run one initial step and one next time step through the script library,
			// with an error check after creation and after each step.
			Pointer handle = PCRasterScriptLib.createScriptFromXMLFile(tmpscriptfile.getAbsolutePath());

			try {
            String msg = PCRasterScriptLib.scriptErrorMessage(handle);
			if (!msg.equalsIgnoreCase("") )
                throw new AdapterException(msg);
			PCRasterScriptLib.scriptExecuteInitialStepMemory(handle, new Pointer[0]);
			msg = PCRasterScriptLib.scriptErrorMessage(handle);
            if (!msg.equalsIgnoreCase("") )
                throw new AdapterException(msg);

			PCRasterScriptLib.scriptExecuteNextTimeStepMemory(handle, new Pointer[0]);
            msg = PCRasterScriptLib.scriptErrorMessage(handle);
            if (!msg.equalsIgnoreCase("") )
                throw new AdapterException(msg);
			} finally {
            PCRasterScriptLib.destroyScript(handle);
			}
        }

	}

	/**
	 * Counts the steps from the most recent configured shift date at or before the period start up
	 * to that start, at midnight GMT.
	 */
	private String getTimeShift(final Period period, final TimeStep timestep){
		//Add the month and day of timeShift with Start Date Year
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone( "GMT" ));
        calendar.setTimeInMillis(period.getStartTime());
		// The configured month goes directly into Calendar.MONTH, which counts January as 0.
		calendar.set(Calendar.MONTH, getConfig().getTimeShiftMonth());
        calendar.set(Calendar.DAY_OF_MONTH, getConfig().getTimeShiftDayofMonth());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // When the shift date in the start year lies after the start, the previous year's
        // occurrence is used, so the result is never negative.
        if(period.getStartTime() < calendar.getTimeInMillis()) {
			calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
		}

		//Period P(specified time shift, start_Date)
        final Period periodnew = new Period(calendar.getTimeInMillis(), period.getStartTime());

        // One less than the number of step times in the shift period, so a shift date equal to the
        // start gives 0.
        return String.valueOf( timestep.getNrOfTimesInPeriod(periodnew)-1);


	}

    //returns a String that has the last day of every month
    private String getDaysPerMonth(final Period period, final TimeStep timestep){
		//get the start date and start the calendar
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone( "GMT" ));
		// Counting begins at the first step after the start, matching the PCRaster rows, which
		// have no row for the start itself.
		calendar.setTimeInMillis(timestep.nextTime(period.getStartTime()));
		int daysCounter = 0;
        int currentMonth = calendar.get(Calendar.MONTH);
        final StringBuffer s = new StringBuffer();
        do {
			// month of the current point in the Calendar
			final int month = calendar.get(Calendar.MONTH);
			daysCounter += 1;
			calendar.setTimeInMillis(timestep.nextTime(calendar.getTimeInMillis()));
            // A month change is noticed at the first step of the new month, so counter minus 1 is
            // the last step of the previous month. With daily steps starting on the 29th of a
            // 30-day month, day 1 of the next month is step 3 and "2" is appended.
            if (currentMonth != month){
                currentMonth = month;
                if (s.length() > 0){
					s.append(", " + String.valueOf(daysCounter - 1));
				}
                if (s.length() == 0){
					s.append(String.valueOf(daysCounter - 1));
				}
			}
		} while (calendar.getTime().before(period.getEndDate()));

		if (s.length() > 0) {
			s.append(", ");
		}
        // The last entry is one more than the number of loop steps, closing the list at the step
        // where the period end is reached.
        s.append(String.valueOf(daysCounter + 1));
        return s.toString();


	}

    //Returns a String that has all the end dates of every ten day period relative to the first time argument

    /**Calculates the day number at the end of all 10 days period */
    private String getDaysPerDecade(final Period period, final TimeStep timestep){
		//get the startdate and start time calendar
		final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone( "GMT" ));
        calendar.setTimeInMillis(timestep.nextTime(period.getStartTime()));
        int daysCounter = 0;
        int currentMonth = calendar.get(Calendar.MONTH);
		final StringBuffer s = new StringBuffer();
		do {
			int dayofmonth = calendar.get(Calendar.DAY_OF_MONTH);
			final int month = calendar.get(Calendar.MONTH);
			daysCounter += 1;
			// Days 21 to 31 map to 1 and days 11 to 20 to 1 to 10, so only days 10 and 20 hit a
			// multiple of 10, and the third part of a month ends only at the month change.
			if (dayofmonth > 20){
				dayofmonth = 1;
			} else {
                if(dayofmonth > 10){
					dayofmonth = dayofmonth - 10;
				}
			}

			calendar.setTimeInMillis(timestep.nextTime(calendar.getTimeInMillis()));
            // With daily steps starting on the 8th, day 10 gives "3" and day 20 gives "13"; at a
            // month change counter minus 1 is used because the current step already belongs to the
            // new month.
            if (dayofmonth % 10 == 0 || currentMonth != month) {
				int printDays = daysCounter;
				if(currentMonth != month)
					printDays = printDays - 1;

                currentMonth = month;
                if (s.length() > 0){
					s.append(", " + String.valueOf(printDays));
				}
                if (s.length() == 0){
					s.append(String.valueOf(printDays));
				}
			}

		} while (calendar.getTime().before(period.getEndDate()));

        if (s.length() > 0){
			s.append(", ");
		}
		// The list ends with one more than the number of loop steps, as in getDaysPerMonth.
		s.append(String.valueOf(daysCounter + 1));

        return s.toString();
	}

    /**
     * Replaces every placeholder in the template text with its argument slot and writes the
     * result; no placeholder is a prefix of another, so a new one that is a prefix of an existing
     * name must be replaced after it.
     */
    private void updateScriptFile(final File updatedScriptFile,
			final String[] args, final PiParameters piParameters) throws IOException{
        final File scriptfile = new File(args[1]);
		String s = FileUtils.readText(scriptfile);

        String pathArg = args[2];
        if (SystemUtils.IS_MS_WINDOWS == false) {
            pathArg = TextUtils.replaceAll(pathArg, "/", "\\");
        }
        s = TextUtils.replaceAll(s, "$path", pathArg);
		s = TextUtils.replaceAll(s, "$endtime", args[3]);

		s = TextUtils.replaceAll(s, "$tendayrep", args[4]);
		s = TextUtils.replaceAll(s, "$monthrep", args[5]);
		s = TextUtils.replaceAll(s, "$timeshift", args[6]);
        s = TextUtils.replaceAll(s, "$ensembleid", args[7]);

        s = TextUtils.replaceAll(s, "$bday", args[8]);
        s = TextUtils.replaceAll(s, "$bmonth", args[9]);
        s = TextUtils.replaceAll(s, "$byear", args[10]);
        s = TextUtils.replaceAll(s, "$eday", args[11]);
		s = TextUtils.replaceAll(s, "$emonth", args[12]);
        s = TextUtils.replaceAll(s, "$eyear", args[13]);

		s = TextUtils.replaceAll(s, "$timezeroday", args[14]);
		s = TextUtils.replaceAll(s, "$timezeromonth", args[15]);
		s = TextUtils.replaceAll(s, "$timezeroyear", args[16]);

		FileUtils.writeText(updatedScriptFile, s);


   }
    //Different methods of pcr to Pi Files
    private String[] readLocations(final String[] strings){
        String[] locations = null;
        int nCols = 0;
        int ilocation = 0;
        for (int iLine = 0; iLine < strings.length; iLine++) {
            if (iLine == 0) {
                continue;
            }

            if (iLine == 1) {
                nCols = Integer.parseInt(strings[iLine]);
			    locations = new String[nCols - 1];
		    } else if (iLine == 2) {

            } else if (iLine >= (nCols + 2)) {
                // Stops at the first data line, which comes right after the last column name.
                return locations;
            } else {
			    locations[ilocation] = strings[iLine];
                ilocation++;
		    }
	    }
        return locations;
    }




    /**
     * Fills one array per data column, skipping the header lines and the step number in the first
     * word of each data line; rowCount must be at least the number of data lines.
     */
    private float[][] readTimeSeries(final String[] strings, final int rowCount){
        float[][] seriesArray = null;
        int nCols = 0;
		int iRow = 0;
		for (int iLine = 0; iLine < strings.length; iLine++) {
			if (iLine == 0) {
				continue;
			}
			if (iLine == 1) {
				nCols = Integer.parseInt(strings[iLine]);
				seriesArray = new float[nCols - 1][rowCount];
			} else if (iLine < (nCols + 2)) {

			} else {
				final String[] s = TextUtils.splitToWords(strings[iLine]);

				for (int iCol = 1; iCol < nCols; iCol++) {
					// Column iCol of a data line goes into series iCol-1, matching the order of
					// the names returned by readLocations.
					seriesArray[iCol-1][iRow] = TextUtils.parseFloat(s[iCol]);
				}
				iRow++;
			}
		}
        return seriesArray;
    }


    /**
     * Writes the PCRaster header; the column count is one for the time column plus every id that
     * matches a loaded series, so ids without a series do not get a column.
     */
    private void writeHeader(final PrintStream printStream,
                             final String[] resSeriesIDs,
                             final TimeSeriesArrays timeSeriesArrays) {
        //Write the File Header
		printStream.println("timeseries scalar");
        int total = resSeriesIDs.length + 1;

		for (int iLoc = 0; iLoc < resSeriesIDs.length; iLoc++) {
            String locationId = resSeriesIDs[iLoc].substring(0,resSeriesIDs[iLoc].lastIndexOf("-"));
			String parameterId = resSeriesIDs[iLoc].substring(resSeriesIDs[iLoc].lastIndexOf("-")+1);

            boolean found = false;
            for (int i = 0, n = timeSeriesArrays.size();i < n; i++) {
                final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
                final String tsLocationId = timeSeriesArray.getHeader().getLocationId();
                final String tsParameterId = timeSeriesArray.getHeader().getParameterId();
			    if (tsLocationId.equals(locationId) && tsParameterId.equals(parameterId)) {
                    found = true;
                    break; // break 'i' loop
				}
		    }

			if (found == false) {
				total = total - 1;
			}

		}
		// Ids without a series are also skipped in writeTimeSeries, so the header count and the
		// data columns stay equal.
		printStream.println(total);
		printStream.println("timestep");
        // Column names are written as indexes 0..n-1 for every matched id.
        for (int iLoc = 0; iLoc < total - 1; iLoc++) {
            printStream.println( iLoc);
        }
    }

    /**writes the time series as a PCRaster timeseries text file*/
	private void writeTimeSeries(final PrintStream printStream,
                                 final String[] resSeriesIDs,
                                 final TimeSeriesArrays timeSeriesArrays){

		writeHeader(printStream, resSeriesIDs, timeSeriesArrays);
        // Rows cover the combined times of all series, and each row is numbered from 1.
        final long[] longs = timeSeriesArrays.toAllTimesArray();
		final int totalTimes = longs.length;
        for ( int iTime = 0; iTime < totalTimes; iTime ++ ){
			final StringBuffer rowline = new StringBuffer(iTime);
            rowline.append(" " + this.integerFormat.format(iTime+1));
            for (int iLoc = 0; iLoc < resSeriesIDs.length; iLoc++) {
                final String locationId = resSeriesIDs[iLoc].substring(0,resSeriesIDs[iLoc].lastIndexOf("-"));
                final String parameterId = resSeriesIDs[iLoc].substring(resSeriesIDs[iLoc].lastIndexOf("-") + 1);
				for (int i = 0, n = timeSeriesArrays.size();i < n; i++) {
					final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
					final String tsLocationId = timeSeriesArray.getHeader().getLocationId();
                    final String tsParameterId = timeSeriesArray.getHeader().getParameterId();
					if (tsLocationId.equals(locationId) && tsParameterId.equals(parameterId)) {
						float value = timeSeriesArray.getValue(iTime);
                        // NaN marks a missing value in the loaded series and is written as -999,
                        // the value PCRaster files use here for missing data.
                        if (Float.isNaN(value)) {
                            value = -999;
                        }

                        rowline.append(" " + decimalFormat.format(value));
                        break; // break 'i' loop
					}
				}
			}
            printStream.println(rowline);
		}
   }



    /**
     * Reads one id per non-comment line of the key file; lines starting with '#' are skipped, only
     * the first comma separated field (quoted with ') is kept, and I/O errors become unchecked
     * exceptions.
     */
    protected String[] getSeriesIds(final File keyFile) {
        final ArrayList<String> res = new ArrayList<String>();
        try {
            final LineReader reader = new LineReader(keyFile, Charset.defaultCharset());
            try{
                reader.setCommentLinePrefix( '#' );
                final String[] buffer = new String[1];
                while(reader.readLine(',', '\'', buffer) != -1)
                        res.add(buffer[0]);
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        return res.toArray(new String[res.size()]);
    }

    /**
     * Read by run(String[]) to choose between the ensemble path and the single run path.
     */
    public int getEnsembleCount(){
        return this.ensembles;
    }


}
