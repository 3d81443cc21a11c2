/*
 * Prepares the working files for an external model run. It reads an XML configuration, resolves
 * module folders under a root directory, clears the work and export folders and opens a PI
 * diagnostics file in the export folder. It then copies the CSV inputs and the PI XML into the
 * work folder, reads the time series and writes an INP file and a time0.dat file. Forecast
 * rainfall, found by a configured parameter id, shares one column with historic rainfall when both
 * are present, and it is left out of the header lines. run fixes the call order, because later
 * steps read fields that earlier steps set: folders, file names, series, time zone and the
 * event-cap flag.
 */
package nl.ixvodex.fews.nffs.adapter.stf;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import nl.ixvodex.fews.castor.SouthernTransferFunctionsArgumentComplexType;
import nl.ixvodex.fews.castor.SouthernTransferFunctionsConfigType;
import nl.ixvodex.fews.castor.SouthernTransferFunctionsFileNamesComplexType;
import nl.ixvodex.fews.castor.SouthernTransferFunctionsFolderNamesComplexType;
import nl.ixvodex.fews.pi.PiDiagnostics;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.fews.pi.PiTimeSeriesReader;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.io.CsvTimeSeriesWriter;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

/**
 * Fields are filled step by step during run, and each method below reads what earlier steps
 * stored.
 */
public class PreStfModuleAdapter {
	
	/**
	 * Shared by get_yyyyMMddHHmm_String, which resets its time and zone on each call.
	 */
	private final GregorianCalendar calendar = new GregorianCalendar();

	/**
	 * Absolute root from the first argument; the configuration file and the text log are resolved
	 * against it.
	 */
	private File rootDir;
	private File configDir;
	private File workDir;
	private File importDir;
	private File exportDir;
	
	/**
	 * Set by convertTimeSeriesFile; every INP header and data helper reads it, so they must run
	 * after it is filled.
	 */
	private TimeSeriesArrays xmlSeries;
	private SouthernTransferFunctionsFileNamesComplexType fileNames;
	private SouthernTransferFunctionsFolderNamesComplexType filePaths;
	private SouthernTransferFunctionsArgumentComplexType arguments;
	private PiDiagnostics diagnostic;
	/**
	 * Cap on the number of time points written to the INP file.
	 */
	private final int MAX_EVENTS = 450;
	
	/**
	 * Set by getNumberEvents and read by getTimeSeriesArrays, so the event count must be computed
	 * before the data is gathered.
	 */
	private boolean maxEventsExceded;
	/** Date format used for writing the INP file; its time zone is taken from the PI XML input. */
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat ("yyyy-MM-dd HH:mm");
		
	/**
	 * Castor unmarshaller bound to the configuration root type, shared through a public static
	 * field.
	 */
	public static Unmarshaller unmarshaller = new Unmarshaller(SouthernTransferFunctionsConfigType.class);
	
	/**
	 * A non-zero return code from run becomes an exception, so a failed run ends with an uncaught
	 * exception.
	 */
	public static void main(String[] args) throws Exception {
		PreStfModuleAdapter adapter = new PreStfModuleAdapter();
		int returnCode =  adapter.run(args);
		if (returnCode!=0) throw new Exception("PreStfModuleAdapter failed");
	}
	
	/**
	 * Returns 0 on success and 1 on failure; argument problems throw IllegalArgumentException
	 * before anything is logged, and only the first two arguments are read.
	 */
	public int run(String[] args) {
		if (args == null)
			throw new IllegalArgumentException("Arguments missing");
		if (args.length <2)
			throw new IllegalArgumentException("Incorrect number of arguments expected 2");
		
		if (args[0] == null) throw new IllegalArgumentException("Argument root directory missing");
		if (args[1] == null) throw new IllegalArgumentException("Argument configuration file missing");

		// App is initialised only when it is not already, so a caller's existing setup is kept.
		if (!App.isInitialized())
			App.init(PreStfModuleAdapter.class);		
		// Order matters: folders need the parsed directory names and root, and cleaning and the
		// diagnostics file need the resolved folders. diagnostic may not be set yet, so failures
		// here go to the text log.
		try {
			initConfigFile(args);
			initFolders();
			cleanFolders();
			initDiagnosticFile();
		} catch (IOException e) {
			writeTextLog(ExceptionUtils.getMessage(e));
			return 1;
		}			
		int returnLevel = 0;
		// copyFiles must come first because the conversion reads the configuration CSV and the PI
		// XML from the work folder.
		try {
			copyFiles();			
			convertTimeSeriesFile();
		} catch (IOException e) {
			diagnostic.error(e);
			returnLevel = 1;
		}
		// Diagnostics are written even after a failure, so the error recorded above reaches the
		// export folder; a write failure falls back to the text log and leaves the return code
		// unchanged.
		try {
			diagnostic.write();
		} catch (IOException e) {
			writeTextLog(ExceptionUtils.getMessage(e));
		}		
		return returnLevel;
	}
	


	/**
	 * Every folder is a child of moduleDir, which is resolved against rootDir, so initConfigFile
	 * must run first.
	 */
	private void initFolders() {
		File moduleDir = new File(rootDir, filePaths.getModuleDir());
		configDir = new File(moduleDir, filePaths.getConfigDir());
		importDir = new File(moduleDir, filePaths.getImportDir());
		exportDir = new File(moduleDir, filePaths.getExportDir());
		workDir = new File(moduleDir, filePaths.getWorkDir());
	}

	/**
	 * Writes the INP header line by line: a line read from the configuration CSV with '#' as
	 * comment prefix, the start date, the current date, the step in minutes, the event count,
	 * fixed range and flow lines, the column count and the location and parameter lines, followed
	 * by the data. Reader and writer are closed in finally blocks even on failure.
	 */
	private void convertTimeSeriesFile() throws IOException {
		xmlSeries = initTimeSeries();
		// A null result becomes an IOException so that run records it in the diagnostics.
		if (xmlSeries == null) {
			String msg = "No xmlSeries read from input XML file: " + fileNames.getInputXmlFile();
			throw new IOException(msg);
		}

		File configCsv = new File(workDir, fileNames.getConfigCsvFile());
		LineReader configReader = new LineReader(configCsv, Charset.defaultCharset());
		configReader.setCommentLinePrefix('#');
		try {
			File importInp = new File(workDir, fileNames.getInputInpFile());
			CsvTimeSeriesWriter inpWriter = new CsvTimeSeriesWriter(importInp);
			try {
				inpWriter.setDateFormat(new SimpleDateFormat("yyyy.dd.MM HH.mm", Locale.ENGLISH));
				inpWriter.setTimeFormat(new SimpleDateFormat("HH.mm", Locale.ENGLISH));
				inpWriter.setMissingValueText("-9999");
				diagnostic.info("Started writing input INP file");
				// Time zone
				inpWriter.println(configReader.readLine());
				// Start date
				inpWriter.println(getStartDateTime());
				// End date
				inpWriter.println(getNewDateTime());
				// Time step
				inpWriter.println(getTimeStep(0));
				// Number of time series Events
				inpWriter.println(String.valueOf(getNumberEvents()));
				
				// Min and max precipitation values
				inpWriter.println("10.0,0.0");
				
				// Flow rate values
				inpWriter.println("0.00");
				inpWriter.println(String.valueOf(getNumberSeries()));
				inpWriter.println(getLocationIds());
				inpWriter.println(getParameterIds());
				// From here on the data rows use dateTimeFormat, whose time zone came from the PI
				// XML.
				inpWriter.setDatePrinted(true);
				inpWriter.setDateFormat(dateTimeFormat);
				// getTimeSeriesArrays relies on maxEventsExceded from getNumberEvents above, so
				// this must stay after the event count line.
				inpWriter.writeInverted(getTimeSeriesArrays());
			} finally {
				inpWriter.close();
			}
		} finally {
			configReader.close();
		}
		// Written only after the INP file is closed; an exception above skips it.
		writeTime0ToFile();
		diagnostic.info("Finished writing input INP file");
	}

	/**
	 * Counts data columns as all series minus one if any forecast rainfall series is present; the
	 * break means at most one is subtracted, e.g. four series including one forecast rainfall give
	 * 3.
	 */
	private int getNumberSeries() {
		int nrSeries = xmlSeries.size();
		for (int i = 0; i < xmlSeries.size(); i++) {
			TimeSeriesArray tsa = xmlSeries.get(i);
			String parId = tsa.getHeader().getParameterId();
			if (isForecastRainfall(parId)){
				nrSeries -= 1;
				break;
			}
		}
		return nrSeries;
	}

	/**
	 * Writes the end time in milliseconds of the first non-forecast series to time0.dat in the
	 * work folder; if every series is forecast rainfall, the end time of Period.NEVER is written.
	 */
	private void writeTime0ToFile() throws IOException {
		// Write time0 file
		Period period = Period.NEVER;
		for (int i = 0; i < xmlSeries.size(); i++) {
			TimeSeriesArray tsa = xmlSeries.get(i);
			String parId = tsa.getHeader().getParameterId();
			if (isForecastRainfall(parId) == false){
				period = tsa.getPeriod();
				break;
			}
		}

		File time0File = new File(workDir, "time0.dat");
		try{
			BufferedWriter writer = new BufferedWriter(new FileWriter(time0File));
			try {
				writer.write(String.valueOf(period.getEndTime()));
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			// Rewraps the failure with a message naming the T=0 file and keeps the cause.
			throw new IOException("Can not write T=0 file in work directory:"
					+ ExceptionUtils.getMessage(e), e);
		}
	}
	
	/**
	 * Builds the data columns over the common period of all series, cut to the last MAX_EVENTS
	 * points when the event count was capped. Historic and forecast rainfall are combined into
	 * whichever of the two arrives first; every other series gets its own column padded to the
	 * period.
	 */
	private TimeSeriesArray[] getTimeSeriesArrays() throws IOException {
		
		TimeSeriesArrays newArrays = new TimeSeriesArrays(PiTimeSeriesHeader.class,0);		
		Period period= xmlSeries.getPeriod();
		TimeStep timeStep = xmlSeries.getCommonTimeStep();
		// Without a regular common step, the run fails with an IOException that is recorded in the
		// diagnostics.
		if (!timeStep.isRegular())
			throw new IOException("Error: time step not regular");
		
		// Positions in newArrays of the first added historic and forecast rainfall columns; -1
		// means none yet.
		int indexOfHistoricRainFall = -1;
		int indexOfForcastRainFall = -1;
		
		for (int i = 0; i < xmlSeries.size(); i++) {
			// When the event count was capped, every series is cut to the last MAX_EVENTS time
			// points up to the common end. With a 15-minute step, that starts 449 × 15 min =
			// 112.25 hours before the end.
			if (maxEventsExceded) {
				long newStart = timeStep.previousTime(period.getEndTime(), MAX_EVENTS - 1);
				period = new Period(newStart,period.getEndTime());
			}
			// subArray limits each series to the shared, possibly trimmed, period.
			TimeSeriesArray array = xmlSeries.get(i).subArray(period);
			TimeSeriesHeader header = array.getHeader();

			//check historic and forecast rainfall
			if (isForecastRainfall(header.getParameterId())){
				// Historic rainfall already has a column, so the forecast values go into it and no
				// new column is added.
				if (indexOfHistoricRainFall >= 0){
					//forecast rainfall, and historic rainfall present
					newArrays.get(indexOfHistoricRainFall).putAll(array);
				} else {
					//forecast rainfall only -> start with forecast rainfall
					array.ensurePeriod(period);
					newArrays.add(array);					
					// Remembered so that a later historic rainfall series merges into this column.
					indexOfForcastRainFall = newArrays.indexOf(header);
				}
				continue;
			}
			//check historic rainfall
			if (isHistoricRainfall(header.getParameterId())) {
				if (indexOfForcastRainFall >= 0){
					//historic rainfall, and forecast rainfall present
					newArrays.get(indexOfForcastRainFall).putAll(array);
				} else {
					//historic rainfall only -> start with historic rainfall
					array.ensurePeriod(period);
					newArrays.add(array);					
					indexOfHistoricRainFall = newArrays.indexOf(header);
				}
				continue;
			} 
			
			//other series
			array.ensurePeriod(period);
			newArrays.add(array);					
		}		
		return newArrays.toArray();
	}

	/**
	 * Builds the parameter header line after a Date/Time label and skips every forecast rainfall
	 * series, e.g. ids Ph (historic), Pf (forecast) and Q give "Date/Time,Ph,Q".
	 */
	private String getParameterIds() {
		StringBuffer parIds = new StringBuffer();
		parIds.append("Date/Time");

		int n = xmlSeries.size();
		for (int i = 0; i < n; i++) {
			TimeSeriesArray tsa = xmlSeries.get(i);
			if (isForecastRainfall(tsa.getHeader().getParameterId()))
				continue;
			parIds.append(",");
			parIds.append(tsa.getHeader().getParameterId());
		}
		return parIds.toString();
	}

	/**
	 * Uses the same column order and forecast skipping as getParameterIds, so the two header lines
	 * line up.
	 */
	private String getLocationIds() {
		StringBuffer locIds = new StringBuffer();
		locIds.append("Sensor ID");
		int n = xmlSeries.size();
		for (int i = 0; i < n; i++) {
			TimeSeriesArray tsa = xmlSeries.get(i);
			TimeSeriesHeader header = tsa.getHeader();
			String parId = header.getParameterId();
			if (isForecastRainfall(parId))
				continue;
			locIds.append(",");
			locIds.append(header.getLocationId());
		}
		return locIds.toString();
	}

	/**
	 * True only when parId equals the configured forecast rainfall id; a null parId or a null
	 * configured id gives false.
	 */
	private boolean isForecastRainfall(String parId) {
		String inputParameterId = arguments.getInputForecastParameterId1();
		if (parId == null){
			return false;
		}
		return parId.equals(inputParameterId);	
	}

	/**
	 * Same rule as isForecastRainfall, applied to the configured historic rainfall id.
	 */
	private boolean isHistoricRainfall(String parId) {
		String inputParameterId = arguments.getInputHistoricParameterId1();
		if (parId == null){
			return false;
		}
		return parId.equals(inputParameterId);	
	}

	/**
	 * Reads the PI XML copied into the work folder. The finally block copies the reader's time
	 * zone into dateTimeFormat before closing, so later date strings use the input's zone; this
	 * happens even when reading fails.
	 */
	private TimeSeriesArrays initTimeSeries() throws IOException {
		File importXml = new File(workDir, fileNames.getInputXmlFile());
		PiTimeSeriesReader reader = new PiTimeSeriesReader(importXml);
		try {
			return reader.read();
		} finally {
			dateTimeFormat.setTimeZone(reader.getTimeZone());				
			reader.close();
		}		
	}

	
	/**
	 * For the configuration and parameter CSVs, a copy in the import folder first overwrites the
	 * one in the config folder, which is never cleaned; the config copy must then exist and is
	 * copied to the work folder. The ratings CSV is optional and the PI XML must exist in the
	 * import folder.
	 */
	private void copyFiles() throws IOException {
		String fileText = fileNames.getConfigCsvFile();
		File importFile = new File(importDir, fileText);
		File configFile = new File(configDir, fileText);
		if (importFile.exists()) {
			FileUtils.copy(importFile, configFile);
		}
		if (!configFile.exists()) {
			throw new IOException("Can not find configuration file: "
					+ configFile.getName());
		}
		File workFile = new File(workDir, fileText);
		FileUtils.copy(configFile, workFile);
		
		fileText = fileNames.getParameterCsvFile();
		importFile = new File(importDir, fileText);
		configFile = new File(configDir, fileText);
		if (importFile.exists()) {
			FileUtils.copy(importFile, configFile);
		}
		if (!configFile.exists()) {
			throw new IOException("Can not find parameter file: "
					+ configFile.getName());
		}
		workFile = new File(workDir, fileText);
		FileUtils.copy(configFile, workFile);

		fileText = fileNames.getRatingsCsvFile();
		// A null ratings name in the configuration skips this file entirely.
		if (fileText != null) {
			importFile = new File(importDir, fileText);
			workFile = new File(workDir, fileText);
			if (importFile.exists()) {
				FileUtils.copy(importFile, workFile);
			}
		}	
		
		fileText = fileNames.getInputXmlFile();
		importFile = new File(importDir, fileText);
		if (!importFile.exists()) {
			throw new IOException("Can not find import data file: "
					+ importFile.getName());
		}
		workFile = new File(workDir, fileText);
		FileUtils.copy(importFile, workFile);
	}

	/**
	 * The configuration path is relative to rootDir. The files, directories and arguments sections
	 * are all required; the first missing one raises an IOException that run writes to the text
	 * log.
	 */
	private void initConfigFile(String[] args) throws IOException {
		rootDir = new File(args[0]).getAbsoluteFile();
		String configText = args[1];
		File configFile = new File(rootDir, configText);
		if (!configFile.exists())
			throw new IOException("Could not find configuration file:"
					+ configFile.getAbsolutePath());

		SouthernTransferFunctionsConfigType stfConfig = unmarshal(configFile);
		fileNames = stfConfig.getFiles();
		filePaths = stfConfig.getDirectories();
		arguments = stfConfig.getArguments();
		if (fileNames == null) {
			throw new IOException("Could not read file names fromm configuration");
		}
		if (filePaths == null) {
			throw new IOException("Could not read file paths from configuration");
		}
		if (arguments == null) {
			throw new IOException("Could not read arguments from configuration");
		}
	}

	/**
	 * Empties the export and work folders if present. FileNotFoundException from cleanDir is
	 * ignored, and any other IOException ends the run with return code 1.
	 */
	private void cleanFolders() throws IOException {
		try {
			if (exportDir.exists()) {
				FileUtils.cleanDir(exportDir);
			}
		} catch (FileNotFoundException e) {
			// do nothing
		}
		try {
			if (workDir.exists()) {
				FileUtils.cleanDir(workDir);
			}
		} catch (FileNotFoundException e) {
			// do nothing
		}
	}

	/**
	 * Castor's MarshalException and ValidationException are rewrapped as IOException, so run
	 * handles every configuration failure the same way. Parsing goes through
	 * PostStfModuleAdapter's static unmarshaller, and try-with-resources closes the reader.
	 */
	private SouthernTransferFunctionsConfigType unmarshal(File readerFile) throws IOException {
		try {
			try (BufferedReader reader = new BufferedReader(new FileReader(readerFile))) {
				InputSource is = new InputSource(reader);
				SouthernTransferFunctionsConfigType o = (SouthernTransferFunctionsConfigType) PostStfModuleAdapter.unmarshaller.unmarshal(is);
				if (o == null) {
					throw new IOException("Could not unmarshal configuration file: " + readerFile.getAbsolutePath());
				} else {
					return o;
				}
			}
		} catch (MarshalException e) {
			throw new IOException(e.getMessage(), e);
		} catch (ValidationException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * The diagnostics file name is required; the file sits in the export folder, which
	 * cleanFolders has just emptied.
	 */
	private void initDiagnosticFile() throws IOException {
		String diagnosticFileText = fileNames.getDiagnosticFile();
		if (diagnosticFileText == null) {
			throw new IOException("Can not find diagnostics File name in configuration");
		}
		File diagnosticFile = new File(exportDir, diagnosticFileText);
		diagnostic = new PiDiagnostics(diagnosticFile);
	}

	/**
	 * Return date time string for the correspondent date and time on the INP file.
	 * "yyyy,MM,dd,HH,mm"
	 * @param date time in milliseconds
	 * @return the comma separated date time string
	 */
	private String get_yyyyMMddHHmm_String(long date){
		// Time is set first and the zone second; the calendar keeps the instant and computes its
		// fields in the PI XML time zone.
		calendar.setTimeInMillis(date);
		calendar.setTimeZone(dateTimeFormat.getTimeZone());
		// Create date/time string.
		StringBuffer datetime = new StringBuffer();
		// Fields are not zero-padded, e.g. hour 9 and minute 5 end in ",9,5".
		datetime.append(calendar.get(GregorianCalendar.YEAR));
		datetime.append(",");
		// Calendar months start at 0, so 1 is added.
		datetime.append(calendar.get(GregorianCalendar.MONTH)+1);
		datetime.append(",");
		datetime.append(calendar.get(GregorianCalendar.DAY_OF_MONTH));
		datetime.append(",");
		datetime.append(calendar.get(GregorianCalendar.HOUR_OF_DAY));
		datetime.append(",");
		datetime.append(calendar.get(GregorianCalendar.MINUTE));
		return datetime.toString();
	}
	
	/**
	 * The end date line is the current clock time, not a time taken from the input.
	 */
	private String getNewDateTime() {
		return get_yyyyMMddHHmm_String(new Date().getTime());
	}
	
	/**
	 * Uses the start of the first series that is not forecast rainfall; if every series is
	 * forecast rainfall, an IOException is thrown.
	 */
	private String getStartDateTime() throws IOException {
		int n = xmlSeries.size();
		for (int i = 0; i < n; i++) {
			TimeSeriesArray tsa = xmlSeries.get(i);	
			String parId = tsa.getHeader().getParameterId();
			if (isForecastRainfall(parId) == false) {
				Period period = xmlSeries.get(i).getPeriod();
				return get_yyyyMMddHHmm_String(period.getStartTime());
			}
		}
		throw new IOException("Can not find valid start date.");		
	}
	
	/**
	 * Gives the step in whole minutes, e.g. 900000 ms / 60000 = 15, and truncates any partial
	 * minute. It is only called with index 0, the first series.
	 */
	private String getTimeStep(int index) throws IOException {
		TimeStep timeStep = xmlSeries.get(index).getTimeStep();
		if (timeStep.isEquidistantMillis()) {
			long millis = timeStep.getStepMillis();
			long minutes = millis/60000; // 1 minute in milliseconds
			return String.valueOf(minutes);
		} else {
			throw new IOException("Error: time step not equidistant millis");
		}
	}
	
	/**
	 * Counts time points of the common period at the common step. Above MAX_EVENTS it sets the
	 * flag, logs an info message and returns 450, e.g. 481 points give 450. The flag is reset
	 * first so that only this count decides it.
	 */
	private int getNumberEvents() throws IOException {
		maxEventsExceded = false;
		Period period= xmlSeries.getPeriod();
		TimeStep timeStep = xmlSeries.getCommonTimeStep();
		if (!timeStep.isEquidistantMillis())
			throw new IOException("Error: time step not equidistant millis");

		int nrEvents = timeStep.getNrOfTimesInPeriod(period);
		if (nrEvents > MAX_EVENTS){
			maxEventsExceded = true;
			diagnostic.info("Info: Time serie length exceded maximum. New length equals " + String.valueOf(MAX_EVENTS));
			return MAX_EVENTS;	
		} 
		return nrEvents;
	}
	

	/**
	 * Overwrites PreStfModuleAdapter.log in the root folder with the message. It is used when the
	 * diagnostics file is unavailable or cannot be written, and write errors are ignored.
	 */
	private void writeTextLog(String exception) {
		File logFile = new File(rootDir, "PreStfModuleAdapter.log");
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(logFile));
			try {
				writer.write(exception);
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			//nothing to do for now.
		}
	}	
}
