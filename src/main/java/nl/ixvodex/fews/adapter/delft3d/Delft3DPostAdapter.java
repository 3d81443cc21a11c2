package nl.ixvodex.fews.adapter.delft3d;

import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.fews.adapter.AdapterException;
import nl.ixvodex.fews.castor.types.ModuleType;
import nl.ixvodex.fews.pi.PiGridFileType;
import nl.ixvodex.fews.pi.PiMapStackSerializer;
import nl.ixvodex.fews.pi.PiStateDescriptor;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.fews.pi.PiTimeSeriesSerializer;
import nl.ixvodex.fews.pi.StateLocation;
import nl.ixvodex.lib.ods.OdsLib;
import nl.ixvodex.lib.ods.OdsStore;
import nl.ixvodex.netcdf.NetcdfDomainTimeSeriesSerializer;
import nl.ixvodex.timeseriesparsers.SwanSpectrumTimeSeriesParser;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContent;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Post-processing adapter for transferring data from FEWS Delft3D modules
 * back to FEWS.
 */
public final class Delft3DPostAdapter extends Delft3DAdapter {
	private static final Logger log = LogManager.getLogger();
	/**
	 * Set in run from the -swapNorthSouth flag and applied to every map ODS store before its grid
	 * values are read.
	 */
	private boolean swapNorthSouth; 

	/**
	 * Start this program. The method calls the run(args) method. 
	 * @param args Program arguments (from command line)
	 * @throws Exception When the run is not successful.
	 */
	public static void main(String[] args) throws Exception{
		// A nonzero return code becomes an exception, so a failed run never ends quietly from
		// main.
		final int returnCode = new Delft3DPostAdapter().run(args);
		if (returnCode != 0) {
			throw new Exception("Delft3DPostAdapter failed, returnCode = " + returnCode);
		}
	}

	/**
	 * Returns the usage string for this class.
	 * @return usage string
	 */
	private static final String getUsage() {
		return  "\nUsage with netcdf run file: " + Delft3DPostAdapter.class.getSimpleName()
		+ " <rootDir> <netcdf run file pathname relative to rootDir or absolute pathname> " +
				"[<module>] [-swapNorthSouth]" +
				"\nUsage with adapter config file: " + Delft3DPostAdapter.class.getSimpleName()
		+ " <rootDir> <adapter config file pathname relative to rootDir or absolute pathname> [-swapNorthSouth]";
	}

	/**
	 * Run the Delft3D adapter
	 * Called from main.
	 * @param args Arguments: rootDir and config file path (relative to rootDir 
	 *        or absolute).
	 * @return Adapter return code (0 = success).
	 */
	@Override
	public int run(String[] args)  throws Exception{
		// check number of arguments
		if (args == null) {
			throw new IllegalArgumentException("Error: Arguments missing. " + getUsage());
		}else if (args.length < 2) {
			throw new IllegalArgumentException("Error: Incorrect number of arguments, expected at least 2. "
			+ getUsage());
		}
		// The flag may appear at any argument position and in any letter case.
		swapNorthSouth = Delft3DUtils.containsIgnoreCase(args, "-swapNorthSouth");
		setDebugLevel(2);
		int returnCode = super.initialize(this.getClass().getCanonicalName(), args);
		if (returnCode != 0) {
			// The early exit still passes through close with the initialization code.
			return close(returnCode);
		}
		
		Delft3DUtils.setError(false);

		// show warning for deprecation of old Flow_fm adapter:
		if (getConfig().getModule().equals(ModuleType.FLOW_FM.toString())) {
			writeWarn("This version of the DFLOW_FM adapter is deprecated, please use the new separate DFLOW_FM adapter instead.");
		}

		writeMsg("Started Delft3D Adapter Postprocessor run for module " + getConfig().getModule() +
				" for configuration file " + args[1] + " at " + new Date());
		File inputStateDescriptionFile = getConfig().getInputStateDescriptionFile();
		if (inputStateDescriptionFile == null || !inputStateDescriptionFile.exists()) {
			writeMsg("No input pi state description file found. " +
					"State file handling will be switched off in adapter.");
		}

		// Model log files are scanned before any conversion, so their warnings and errors are
		// reported even if conversion fails.
		parseLogFile();
		
		// Order matters: external commands, then conversion, then state files. An IOException in
		// an earlier step skips the later ones, including the state copy.
		try {
			runExternalCommands();

			// parse model results and write FEWS PI files
			convertModelDataToPi();

			// copy the state files from the module environment to FEWS.
			copyStateFiles();
            writeMsg("Completed Delft3D Adapter Postprocessor run for module " + getConfig().getModule() +
                               " for configuration file " + args[1] + " at " + new Date());
            returnCode = 0;

		} catch( IOException e ) {
			writeError("IOException occurred in the Delft3D Adapter Postprocessor for module " + getConfig().getModule() +
					" for configuration file " + args[1] + "\n" + e.getMessage());
			returnCode = 1;
		}

		return close(returnCode);
	}

	/**
	 * Converts model output data (time series and maps) to PI output files.
	 * @throws Exception
	 */
	private void convertModelDataToPi() throws Exception {
		// logModelOutputMetaInfo reads files only when debug logging is on. Its result only
		// decides this debug note.
		if (!logModelOutputMetaInfo() && log.isDebugEnabled()) log.debug("Note: Not all output files available");
		
		// import time series: 
		DefaultTimeSeriesHeader[] modelHeaders = getConfig().getTimeSeriesOutputModelHeaders();
		DefaultTimeSeriesHeader[] fewsHeaders = getConfig().getTimeSeriesOutputFewsHeaders();
		// Model and FEWS headers are paired by index, so fewsHeaders[i] renames modelHeaders[i].
		// Both arrays must be set and of equal length.
		if (modelHeaders != null && fewsHeaders != null) {
			if (getConfig().getOutputTimeSeriesInOneFile()) {
				convertTimeSeriesAllInOneFile(modelHeaders, fewsHeaders);
			} else {
				convertTimeSeriesOnePerFile(modelHeaders, fewsHeaders);
			}
		}

		// import maps: 
		modelHeaders = getConfig().getMapOutputModelHeaders();
		fewsHeaders = getConfig().getMapOutputFewsHeaders();
		if (modelHeaders != null && fewsHeaders != null) {
			convertMapStacks(modelHeaders, fewsHeaders);
		}

		// Runs after both the time series and the map conversion, so all ODS reads above have
		// finished.
		OdsLib.closal(new String[]{"", "", ""}, new int[1]);
		
		// SP2 to Netcdf output for the Wave module with a netcdf run file
		if (getConfig().getModule().equals(ModuleType.WAVE.toString())
				&& getConfig() instanceof Delft3DAdapterNetcdfRunFileConfiguration) {
			convertSp2ToNetcdf();
		}
	}

	/**
	 * Read map (grid-based) output and write files in PI format
	 * 
	 * @throws Exception
	 */
	private void convertMapStacks(DefaultTimeSeriesHeader[] modelHeaders,
			DefaultTimeSeriesHeader[] fewsHeaders) throws Exception{
		//for each model map, read the data and write it to a separate PI xml file

		for (int i = 0; i < modelHeaders.length; i++) {
			DefaultTimeSeriesHeader modelHeader = modelHeaders[i];
			String modelParameterId = modelHeader.getParameterId();
			// The first qualifier is the map layer number and must parse as an int.
			int modelLayer = Integer.parseInt(modelHeader.getQualifierId(0)); // map layer nr
			
			DefaultTimeSeriesHeader fewsHeader = fewsHeaders[i];
			String fewsLocation = fewsHeader.getLocationId();			
			String fewsParameterId = fewsHeader.getParameterId();
			
			// find the file with the required modelParameterId
			boolean paramFound = false;
			// Result files are searched in order, and the first file that has times for the
			// parameter is used.
			for (File file: Delft3DUtils.getMapStackModuleResultsFile(getConfig())) {
				// get the times at which results are available for the current parameter
				OdsStore odsFile = new OdsStore(file);
				
				double[] gridTimes = odsFile.getTimes(modelParameterId);
				if (gridTimes == null) continue;// check next file
				paramFound = true;
				
				if (log.isDebugEnabled()) log.debug("Reading grid time series for parameter: " + modelParameterId +
					", layer: " + modelLayer + " times: " + gridTimes.length);
								
				// get the grid definition
				final OdsStore.GridDimensions gridDimensions = odsFile.getGridDimensions(modelParameterId);
	
				// set up the FEWS time series header
				PiTimeSeriesHeader mapHeader = new PiTimeSeriesHeader();
				mapHeader.setLocationId(fewsLocation);
				mapHeader.setParameterId(fewsParameterId);
	
				// The geometry is a placeholder: WGS 1984, corner (1, 1), cells of 1 by 1. Only
				// the row and column counts from the ODS grid are real, with ySteps passed before
				// xSteps.
				GeoDatum geoDatum = GeoDatum.WGS_1984;
				GeoPoint leftBottomLocation =
					geoDatum.createLatLongZ(1d, 1d, 2); // dummy location geo-datum
				RegularGridGeometry gridGeometry = RegularGridGeometry.create(
					geoDatum,
					leftBottomLocation,
					1, // dummy cellWidth
					1, // dummy cellHeight
					gridDimensions.ySteps,
					gridDimensions.xSteps
				);
				
				// create the folder for the results:
				String outputDir = getConfig().getMapOutputDir().getAbsolutePath();
				File out  = new File(outputDir);
	
				// create output dir if necessary:
				if (!out.exists()) {
					out.mkdirs();
				}

				// For each time fill the map geometry and values
				int layerNr = modelLayer;
				if (log.isDebugEnabled()) log.debug("Importing grid-based time series, parameter: " + mapHeader.getParameterId() +
					", location: " + mapHeader.getLocationId() + ", layer: " + layerNr + ", times: " + gridTimes.length);
				// getRawOffset ignores daylight saving, so every step shifts by the same amount.
				// For a GMT+1 default zone, 3,600,000 ms is subtracted from every grid time.
				long timeZoneOffsetMs = getConfig().getDefaultTimeZone().getRawOffset();
				// For swapping N & S:
				if (swapNorthSouth) odsFile.setSwapNorthSouth(swapNorthSouth);
				
				// Create time series array for the grid:
				TimeSeriesArray timeSeries = new TimeSeriesArray(
						TimeSeriesArray.Type.COVERAGE, // FEWS Map
						mapHeader,
						IrregularTimeStep.INSTANCE,
						gridTimes.length);
	
				int countTs = 0;
				boolean invertTimeStamp = getConfig().getInvertTimeStamp();
				for (double gridTime : gridTimes) {
					countTs += 1;
					float[] data = odsFile.getGridTimeSeriesValues(modelParameterId, gridTime, layerNr);
					double dateVal;
					if (!invertTimeStamp) {
						dateVal = gridTime;
					}else {
						// With inverted time stamps the values are still read in forward order but
						// stamped from the reversed time array. For gridTimes [t0, t1, t2], the
						// data read at t0 is stored at t2, t1 stays at t1, and t2 is stored at t0.
						dateVal = gridTimes[gridTimes.length - countTs];
					}
					timeSeries.putValue(DateUtils.toDate(dateVal).getTime() - timeZoneOffsetMs, data, gridGeometry);
				}
				
				if (!timeSeries.containsNonMissingValue()) {
					if (log.isDebugEnabled()) log.debug("Only missing values found in file " + file.getAbsolutePath() +
						" for grid-based time series, parameter: " + mapHeader.getParameterId() +
						", location: " + mapHeader.getLocationId() + ", layer: " + layerNr);
					// An all-missing map is never written. Because paramFound is already true, no
					// error is logged and no later result file is searched.
					break;
				}
				
				PiMapStackSerializer serializer = new PiMapStackSerializer(PiGridFileType.ASCII);
				Map<String, String> locationIdToGridFileMap = new HashMap<String, String>();
				// The grid file name for the FEWS location is the FEWS parameter id.
				locationIdToGridFileMap.put(timeSeries.getHeader().getLocationId(), fewsParameterId);
				serializer.setLocationGridFileNames(locationIdToGridFileMap);
	
				SimpleTimeSeriesContent timeSeriesContent =
						new SimpleTimeSeriesContent(new TimeSeriesArrays(timeSeries));
				timeSeriesContent.setDefaultMissingValue("-999.0");
				timeSeriesContent.setDefaultTimeZone(getConfig().getDefaultTimeZone());
	
				// The file is named after the FEWS parameter only. Two entries with the same FEWS
				// parameter but a different location or layer write the same file, and the last
				// one wins.
				FileUtils.write(new File(outputDir, fewsParameterId+".xml"), timeSeriesContent, serializer);
				// Only the first file that holds the parameter is converted.
				break; // parameter found, don't search other result files
			}
			if (!paramFound) {
				log.error("Can not find grid time series for parameter: " + modelParameterId + ", layer: " + modelLayer);
			}
		}
	}

	/**
	 * Read individual time series ods files and convert them to a single
	 * FEWS PI XML output file
	 * @param modelHeaders parameter and location description from the input file
	 * @param fewsHeaders parameter and location description this is put into the FEWS PI file
	 * @throws Exception
	 */
	private void convertTimeSeriesAllInOneFile(
			DefaultTimeSeriesHeader[] modelHeaders,
			DefaultTimeSeriesHeader[] fewsHeaders) throws Exception {
		
		// parser that reads one or more ods files into a TimeSeriesArrays object
		OdsStoreTimeSeriesParser odsTs = new OdsStoreTimeSeriesParser();
		// A single parser gets all model headers, and every result file feeds the same handler, so
		// all series end up in one set of arrays.
		odsTs.setTimeSeriesHeaders(modelHeaders);

		// Now create the content handler
		SimpleTimeSeriesContentHandler fewsTimeSeriesContentHandler = new SimpleTimeSeriesContentHandler();
		fewsTimeSeriesContentHandler.setDefaultTimeZone(getConfig().getDefaultTimeZone());
		
		// treat possibly multiple result files:
		for (File odsFile: Delft3DUtils.getTimeSeriesModuleResultsFile(getConfig())) {
			// parse the file
			odsTs.parse(odsFile, fewsTimeSeriesContentHandler);
		}

		// get the resulting TimeSeriesArrays
		TimeSeriesArrays wqTimeSeriesArrays = fewsTimeSeriesContentHandler.getTimeSeriesArrays();

		// Loop through them to replace the model parameter and location ids with the FEWS ids
		int numTimeSeries = wqTimeSeriesArrays.size();
		for (int i = 0; i < numTimeSeries; i++) {
			DefaultTimeSeriesHeader timeSeriesHeader =
				(DefaultTimeSeriesHeader) wqTimeSeriesArrays.get(i).getHeader();
			String odsLocation = timeSeriesHeader.getLocationId();
			String odsParameter = timeSeriesHeader.getParameterId();
			// The layer is compared as an int, so qualifiers "01" and "1" match. A qualifier that
			// is not an integer throws NumberFormatException.
			int odsLayer = Integer.parseInt(timeSeriesHeader.getQualifierId(0)); // treat as int for comparison with input
			
			// There is no break here. If several model headers match the same series, the FEWS ids
			// of the last match win.
			for (int k = 0; k < modelHeaders.length; k++) {
				DefaultTimeSeriesHeader modelHeader = modelHeaders[k];
				String modelLocation = modelHeader.getLocationId();
				String modelParameter = modelHeader.getParameterId();
				int modelLayer = Integer.parseInt(modelHeader.getQualifierId(0)); // treat as int for comparison with output
				
				// Only the configured ids are trimmed, so padded ids in the configuration still
				// match the ids read from the ODS file.
				if (odsLocation.equals(modelLocation.trim()) &&
						odsParameter.equals(modelParameter.trim()) &&
							odsLayer == modelLayer) {
					DefaultTimeSeriesHeader fewsHeader = fewsHeaders[k];
					
					//Now replace the ids in the time series header:
					String fewsLocation = fewsHeader.getLocationId();
					String fewsParameter = fewsHeader.getParameterId();
					timeSeriesHeader.setLocationId(fewsLocation);
					timeSeriesHeader.setParameterId(fewsParameter);
				}
			}
		}

		SimpleTimeSeriesContent content = new SimpleTimeSeriesContent(wqTimeSeriesArrays);
		content.setDefaultTimeZone(getConfig().getDefaultTimeZone());
		// Here missing values are kept and written as -999.0. The one-file-per-series path omits
		// them instead.
		content.setOmitMissingValues(false);
		content.setDefaultMissingValue("-999.0");
		
		// create output (Map) dir if necessary:
		File out  = getConfig().getMapOutputDir();
		if (!out.exists()) {
			out.mkdirs();
		}

		// All series go into a single file, timeseries_<runId>.xml, in the map output dir.
		FileUtils.write(new File(out, "timeseries_" + getConfig().getRunId() + ".xml"),
						content, new PiTimeSeriesSerializer());

	}

	/**
	 * Read individual time series ods files and convert each time series to a separate
	 * FEWS PI XML output file.
	 * @param modelHeaders parameter and location description from the input file
	 * @param fewsHeaders parameter and location description this is put into the FEWS PI file
	 * @throws Exception
	 */

	private void convertTimeSeriesOnePerFile(DefaultTimeSeriesHeader[] modelHeaders,
											 DefaultTimeSeriesHeader[] fewsHeaders) throws Exception{
		for (int i = 0; i < modelHeaders.length; i++) {
			DefaultTimeSeriesHeader modelHeader = modelHeaders[i];
			String modelLocation = modelHeader.getLocationId();
			String modelParameter = modelHeader.getParameterId();
			int modelLayer = Integer.parseInt(modelHeader.getQualifierId(0));
			
			DefaultTimeSeriesHeader fewsHeader = fewsHeaders[i];
			String location = fewsHeader.getLocationId();			
			String parameter = fewsHeader.getParameterId();
			// A fresh handler for each header keeps series from earlier headers out of this file.
			SimpleTimeSeriesContentHandler fewsTimeSeriesContentHandler = new SimpleTimeSeriesContentHandler();
			fewsTimeSeriesContentHandler.setDefaultTimeZone(getConfig().getDefaultTimeZone());
	
			OdsStoreTimeSeriesParser odsTs = new OdsStoreTimeSeriesParser();			
			// only the matching location/parameter combination is parsed:
			odsTs.setTimeSeriesHeaders(new DefaultTimeSeriesHeader[] {
					modelHeader});
			boolean found = false;
	
			// treat possibly multiple result files:
			for (File odsFile: Delft3DUtils.getTimeSeriesModuleResultsFile(getConfig())) {
				// The handler is shared across result files, so a file that yields nothing leaves
				// it empty and the next file is tried.
				odsTs.parse(odsFile, fewsTimeSeriesContentHandler);
				TimeSeriesArrays wqTimeSeriesArrays = fewsTimeSeriesContentHandler.getTimeSeriesArrays();
	
				// only one time series header is specified, so take the first time series
				if (wqTimeSeriesArrays.size() > 0) {
					found = true;
					TimeSeriesArray wqTimeSeries = wqTimeSeriesArrays.get(0);
					DefaultTimeSeriesHeader wqHeader = (DefaultTimeSeriesHeader) wqTimeSeries.getHeader();
					wqHeader.setParameterId(parameter);
					wqHeader.setLocationId(location);
					
					if (log.isDebugEnabled())
						log.debug("Reading time series for location: " + modelLocation +
						", parameter: " + modelParameter + ", layer: " + modelLayer + ", times: " + wqTimeSeries.size());
					
					SimpleTimeSeriesContent content = new SimpleTimeSeriesContent(wqTimeSeriesArrays);
					content.setDefaultTimeZone(getConfig().getDefaultTimeZone());
					// Missing values are omitted in this per-series output.
					content.setOmitMissingValues(true);
					content.setDefaultMissingValue("-999.0");
	
					// create output (Map) dir if necessary:
					File out  = getConfig().getMapOutputDir();
					if (!out.exists()) {
						out.mkdirs();
					}
	
					// The file name is <FEWS parameter>-<FEWS location>.xml.
					FileUtils.write(new File(out, parameter + "-" + location + ".xml"),
									content, new PiTimeSeriesSerializer());
					break; // time series found, don't search other result files
				}
			}
			if (!found) {
				log.error("Can not find time series for location: " + modelLocation + 
						", parameter: " + modelParameter + ", layer: " + modelLayer);
			}
		} // next timeSeriesHeader
	}

	/**
	 * Convert all spectral time series SP2 files within the work dir to one wave_spectra_output.nc
	 * netcdf file
	 */
	private void convertSp2ToNetcdf() throws Exception {
		FilenameFilter sp2FileFilter;
		sp2FileFilter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// Only the exact suffixes .SP2 and .sp2 are accepted. A mixed-case suffix such as
				// .Sp2 is skipped.
				return name != null && (name.endsWith(".SP2") || name.endsWith(".sp2"));
			}
		};
		
		Delft3DModuleAdapterConfiguration config = getConfig();
		File workDir = config.getWorkDir();
		File[] listOfFiles = workDir.listFiles(sp2FileFilter);

		// With no SP2 files, no netcdf file is written.
		if (listOfFiles == null || listOfFiles.length == 0) return;

		SimpleTimeSeriesContentHandler contentHandler = new SimpleTimeSeriesContentHandler();
		// Overrule the geoDatum with the one from the config file:
		if (config instanceof Delft3DAdapterNetcdfRunFileConfiguration) {
			Delft3DAdapterNetcdfRunFileConfiguration netcdfRunFileConfig =
			( Delft3DAdapterNetcdfRunFileConfiguration) config;
			// The geo datum is replaced only when the configuration sets one.
			if (netcdfRunFileConfig.getOverrulingGeoDatum() != null) {
				contentHandler.setDefaultGeoDatum(netcdfRunFileConfig.getOverrulingGeoDatum());
			}
		}
		contentHandler.setDefaultTimeZone(config.getDefaultTimeZone());
		contentHandler.setTimeSeriesType(TimeSeriesArray.Type.SCALAR_MAP);

		// Read SP2 files
		for (File file : listOfFiles) {
			// A directory with an SP2 name aborts the whole conversion with an exception that is
			// not an IOException.
			if (!file.isFile()) {
				throw new Exception("Spectral time series output file is a directory: " +
						file.getAbsolutePath());
			}
			
			readSwanAsciiSpectraTimeSeries(file, contentHandler);
		}
		TimeSeriesArrays timeSeriesArrays = contentHandler.getTimeSeriesArrays();

		// Write spectra output netcdf file
		writeNetcdfSpectraTimeSeries(new File(workDir, "wave_spectra_output.nc"), timeSeriesArrays, config.getDefaultTimeZone());
	}

	/**
	 * Read SWAN ascii spectral output files
	 */
	private static void readSwanAsciiSpectraTimeSeries(File file, SimpleTimeSeriesContentHandler contentHandler) throws Exception {
		FileUtils.parse(file, new SwanSpectrumTimeSeriesParser(), contentHandler);
	}
	/**
	 * Write Netcdf spectral output file
	 */
	private static void writeNetcdfSpectraTimeSeries(File file, TimeSeriesArrays timeSeriesArrays, TimeZone defaultTimeZone) throws Exception {

		NetcdfDomainTimeSeriesSerializer formatter = new NetcdfDomainTimeSeriesSerializer(false);
		SimpleTimeSeriesContent content = new SimpleTimeSeriesContent(timeSeriesArrays);
		content.setDefaultTimeZone(defaultTimeZone);
		FileUtils.write(file, content, formatter);
	}


	/**
	 * Writes information about the parameters and locations contained
	 * in the module output files to the debug log. Only the first time series
	 * results file and the first map results file are inspected.
	 *
	 * @return false if a results file could not be read in debug mode, true otherwise
	 * @throws Exception
	 */
	private boolean logModelOutputMetaInfo() throws Exception {
		// Stays true when debug logging is off, since nothing is read then. It becomes false only
		// on an IOException.
		boolean allFilesContained = true;
		if (log.isDebugEnabled()) {
			log.debug("Parameter and locations available in the model output files:");
			// note: in case of time series data, pick one file from the potentially multiple output ods files
			File[] odsFiles = Delft3DUtils.getTimeSeriesModuleResultsFile(getConfig());
			
			OdsStore hasSingleTimeSeries = null;
			
			if (odsFiles != null) {
				try {
					// Only the first time series result file is inspected.
					hasSingleTimeSeries = new OdsStore(odsFiles[0]);
					String[] parameters = hasSingleTimeSeries.getParameters();
					log.debug("1. Location-based data.");
					log.debug("parameter, locations, times count");
					for (String param : parameters) {
						for (String location: hasSingleTimeSeries.getLocations(param)) {
							double[] times = hasSingleTimeSeries.getTimes(param);
							log.debug(param + ", " + location + ", " + times.length);
						}
					}
				}catch(IOException e) {
					allFilesContained = false;
				}
			}

			// read the first map results file:
			odsFiles = Delft3DUtils.getMapStackModuleResultsFile(getConfig());

			hasSingleTimeSeries = null;

			try {
				hasSingleTimeSeries = new OdsStore(odsFiles[0]);
				String[] parameters = hasSingleTimeSeries.getParameters();
				
				// The grid size logged is that of the first parameter in the first map file.
				final OdsStore.GridDimensions gridDimensions = hasSingleTimeSeries.getGridDimensions(parameters[0]);
				log.debug("2. Grid-based data");
				log.debug("Grid definition nx: " + gridDimensions.xSteps +
					", ny: " + gridDimensions.ySteps);
				
				log.debug("parameter, times count");
				for (String param : parameters) {
					double[] times = hasSingleTimeSeries.getTimes(param);
					log.debug(param + ", " + times.length);
				}
			}catch (IOException e) {
				allFilesContained = false;
			}
		}	


		return allFilesContained;
	}

	/**
	 * Three model logs are looked for in the work dir: tri-diag.<runId>, <runId>.lst and
	 * <runId>.lsp. Each missing log is skipped without a message.
	 */
	private void parseLogFile() {
		String runId = getConfig().getRunId();

		File logfile = new File(getConfig().getWorkDir(), "tri-diag." + runId);
		if (logfile.exists()) parseFlowLogFile(logfile);

		logfile = new File(getConfig().getWorkDir(), runId + ".lst");
		if (logfile.exists()) parseWaqLogFile(logfile);

		logfile = new File(getConfig().getWorkDir(), runId + ".lsp");
		if (logfile.exists()) parseWaqLogFile(logfile);
	}
	
	private void parseFlowLogFile(File logfile) {
		try {
			LineNumberReader reader = new LineNumberReader(new FileReader(logfile));
			try {
				String line = null;
				while((line = reader.readLine()) != null) {
					// matches needs the whole line, so only lines that start with the marker are
					// reported. A single line is checked for both warning and error.
					if (line.matches("\\*\\*\\* WARNING .*")) {
						writeWarn(line);
					}
					if (line.matches("\\*\\*\\* ERROR .*")) {
						writeError(line);
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			log.error("Error reading log file " + logfile.getName() + ": " + ExceptionUtils.getMessage(e), e);
		}
	}

	/**
	 * WAQ log lines go only to the logger, not through writeWarn or writeError as the flow log
	 * lines do.
	 */
	private static void parseWaqLogFile(File logfile) {
		try {
			LineNumberReader reader = new LineNumberReader(new FileReader(logfile));
			try {
				String line = null;
				while((line = reader.readLine()) != null) {
					if (line.matches("WARNING: .*")) {
						log.warn(line);
					}
					if (line.matches("ERROR: .*")) {
						log.error(line);
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			log.error("Error reading log file " + logfile.getName() + ": " + ExceptionUtils.getMessage(e), e);
		}
	}

	/**
	 * Copies the state files from the working directory of the external module
	 * to FEWS.
	 *
	 * @throws Exception if the end of the simulation can not be determined.
	 */  
	private void copyStateFiles() throws Exception {
		
		File xmlFile = getConfig().getInputStateDescriptionFile();
		// Without an input state description, state handling is switched off, as run already
		// reported.
		if (xmlFile == null || !xmlFile.exists()) return;
		
		try {
			Delft3DModuleAdapterConfiguration config = getConfig();
			String module = config.getModule();
			String runId = config.getRunId();
			String stateFileId = config.getStateFileId(); // for wave: config item mandatory
			File flowDir = config.getWorkDir();
			File outputDir = config.getOutputStateDir();
			// The end time is determined before copying and becomes the time of the output state.
			long endOfSimulationMillis = getEndOfSimulation();

			// Copy the state files to the output dir
			if (module.equals(ModuleType.FLOW.toString())) {
				copyMostRecentFlowFile(flowDir, runId, outputDir);
				if (config.hasOnlineMorphology()) copyOnlineMorphologyDepFiles(flowDir, outputDir);

			} else if (module.equals(ModuleType.WAQ.toString())) {
				if (config.getUseWaqMapFilesForInitialConditions()) {
					// The map-file variant renames <runId>_res.map to <runId>.res. The other
					// branches copy <runId>.res into the output dir.
					FileUtils.copy(flowDir + "/" + runId + "_res.map", outputDir.getAbsolutePath() + "/" + runId + ".res");
				}else {
					FileUtils.copy(flowDir + "/" + runId + ".res", outputDir.getAbsolutePath());
				}

			} else if (module.equals(ModuleType.PART.toString())) {
				FileUtils.copy(flowDir + "/" + runId + ".res", outputDir.getAbsolutePath());

			} else if (module.equals(ModuleType.WAVE.toString())) {
				copyMostRecentWaveFile(flowDir, stateFileId, outputDir);

			} else {
				log.error("Output state file is unknown for module: " + module);
			}
			
			// Update the state files
			updateStateFile(endOfSimulationMillis);
		} catch (IOException e) {
			// State problems are logged rather than rethrown, so they never change the return
			// code.
			log.error("Error reading output state XML file: " + ExceptionUtils.getMessage(e), e);
		} catch (AdapterException e) {
			log.error("Error reading output state XML file: " + ExceptionUtils.getMessage(e), e);
		}
	}

	private static void copyMostRecentFlowFile(File flowDir, String runId, File outputDir) {
		// Candidates are files whose names start with tri-rst.<runId>.
		File[] workDirFiles = FileUtils.searchDirectoryStructure(flowDir.getAbsolutePath(), FileUtils.getNameStartWithFilter("tri-rst." + runId));
		
		// Copy the most recent tri-rst.<runId> file, skipping earlier files
		// Note: if there would be an old tri-rst.<sameRunId> file with a later time stamp (for
		// example by copying old versions of files), the wrong file could be selected...
		long mostRecentTime = -1;
		File mostRecentFile = null;
		for (File workDirFile : workDirFiles) {
			// The -1 sentinel makes the first file always count, even if lastModified reports 0.
			// The strict comparison keeps the earlier listed file when two times are equal.
			if (mostRecentTime == -1 || mostRecentTime < workDirFile.lastModified()) {
				mostRecentFile = workDirFile;
				mostRecentTime = workDirFile.lastModified();
			}
		}
		if (mostRecentFile != null) {
			try {
				// Copied as <runId>.res, the name writeStateFile expects.
				FileUtils.copy(mostRecentFile, new File(outputDir, runId + ".res"));
			} catch (IOException e) {
				log.error("Error copying output state file: " + ExceptionUtils.getMessage(e), e);
			}
		} else {
			log.error("Error copying output state file: there are no state files to copy (tri-rst." + runId + "*.*)");
		}
	}
	
	private static void copyOnlineMorphologyDepFiles(File flowDir, File outputDir) {
		// Every .dep file is copied under its own name. A failed copy is logged and the remaining
		// files are still copied.
		File[] workDirFiles = FileUtils.searchDirectoryStructure(flowDir.getAbsolutePath(), FileUtils.getExtFilter("dep"));
		for (File workDirFile : workDirFiles) {
			try {
				FileUtils.copy(workDirFile, new File(outputDir, workDirFile.getName()));
			} catch (IOException e) {
				log.error("Error copying output dep file: " + ExceptionUtils.getMessage(e), e);
			}
		}
	}

	private static void copyMostRecentWaveFile(File flowDir, String stateFileId, File outputDir) {
		
		// A missing stateFileId is logged, but the search goes on with it anyway.
		if (stateFileId == null) log.error("No stateFileId specified in delft3d general section");
		
		File[] workDirFiles = FileUtils.searchDirectoryStructure(flowDir.getAbsolutePath(), FileUtils.getNameStartWithFilter(stateFileId));

		// Copy the most recent state file for the given state fileId
		// Note: if there would be an old state file named <stateFileId> with a later time stamp (for
		// example by copying old versions of files), the wrong file could be selected...
		long mostRecentTime = -1;
		File mostRecentFile = null;
		for (File workDirFile : workDirFiles) {
			if (mostRecentTime == -1 || mostRecentTime < workDirFile.lastModified()) {
				mostRecentFile = workDirFile;
				mostRecentTime = workDirFile.lastModified();
			}
		}
		if (mostRecentFile != null) {
			try {
				// The wave state is stored as <stateFileId>.res.
				FileUtils.copy(mostRecentFile, new File(outputDir, stateFileId + ".res"));
			} catch (IOException e) {
				log.error("Error copying output state file: " + ExceptionUtils.getMessage(e), e);
			}
		} else {
			log.error("Error copying output state file: there are no state files to copy (" + stateFileId + "*.*)");
		}
	}

	/**
	 * Update the input state xml file with the output state file information.
	 * @throws AdapterException If the state file can not be written.
	 */
	private void updateStateFile(long endOfSimulationMillis) throws AdapterException {
		writeDebug("Started writing State xml file to output folder");
		File inputStateFile = getConfig().getInputStateDescriptionFile();
		File outputStateFile = getConfig().getOutputStateDescriptionFile();
		try {
			writeStateFile(inputStateFile, outputStateFile, endOfSimulationMillis);
		} catch (IOException e) {
			throw new AdapterException(e.getMessage(), e);
		}
		if (log.isDebugEnabled()) log.debug("Finished writing State xml file to output folder");
	}

	/**
	 * Get the end of simulation (stop time):
	 * for netcdf run files from the simulation period in the configuration,
	 * else from the endperiod.txt file in the output state dir.
	 * @return (Stop) time for the end of simulation, 0 if the file can not be read.
	 * @throws Exception User exception reading the simulation period.
	 */
	private long getEndOfSimulation() throws Exception {
		
		if (getConfig() instanceof Delft3DAdapterNetcdfRunFileConfiguration) {
			// For netcdf run files the end time comes from the configured simulation period, not
			// from endperiod.txt.
			return getConfig().getSimulationPeriod(null).getEndTime();
		} else {
			try {
				File endPeriodFile = new File(getConfig().getOutputStateDir(), "endperiod.txt");
				FileReader reader = new FileReader(endPeriodFile);
				try {
					// The whole file is read as one number, using its length as the character
					// count. Any whitespace or newline makes parseLong throw
					// NumberFormatException, which this catch does not handle.
					char[] endPeriodChars = new char[(int) endPeriodFile.length()];
					reader.read(endPeriodChars);
					long endTimeUnix = Long.parseLong(String.valueOf(endPeriodChars));
					return endTimeUnix;
				} finally {
					try {
						reader.close();
					} catch (IOException e) {
					}
				}
			} catch (IOException e) {
				writeError("Could not read end time of simulation: " +
						ExceptionUtils.getMessage(e));
				// When the file cannot be read, the state time becomes 0 and the run carries on.
				return 0;
			}
        }
	}

	/**
	 * Helper method to automate writeStateFile.
	 *
	 * @param inputStateFile Input State file.
	 * @param outputStateFile Output State file.
	 * @param endOfSimulationMillis Time of the output state.
	 * @throws AdapterException If the state file can not be written.
	 * @throws IOException If the state file can not be read.
	 */
	@Override
	public void writeStateFile(
			File inputStateFile,
			File outputStateFile,
			long endOfSimulationMillis) throws AdapterException, IOException {
		if (!inputStateFile.exists()) {
			throw new AdapterException("State XML file/folder does not exist: " + inputStateFile.getPath());
		}

		// The state id is taken from the input state descriptor.
		String stateId = PiStateDescriptor.readFrom(inputStateFile, TimeZoneUtils.GMT).getId();

		String runId = getConfig().getRunId();
		File stateDir = getConfig().getOutputStateDir();
		File stateFile = new File(stateDir, runId + ".res");
		StateLocation stateLocation = new StateLocation(stateFile, stateFile, "file");

		PiStateDescriptor outputStateDescriptor = null;
		if (outputStateFile.exists()) {
			outputStateDescriptor = PiStateDescriptor.readFrom(outputStateFile, TimeZoneUtils.GMT);
		}

		PiStateDescriptor.Builder piStateDescriptorBuilder = new PiStateDescriptor.Builder();
		piStateDescriptorBuilder.setId(stateId);
		piStateDescriptorBuilder.setTime(endOfSimulationMillis);

		// Read and write locations are the same file, so this checks the <runId>.res copied by
		// copyStateFiles.
		File stateLocationFile = stateLocation.getWriteLocation();
		if (stateLocationFile != null && stateLocationFile.exists()) {
			piStateDescriptorBuilder.addLocation(stateLocation);
			// add the locations of an existing output state, all of which must exist
			if (outputStateDescriptor != null) {
				int size = outputStateDescriptor.getLocationCount();
				for (int n = 0; n < size; n++) {
					StateLocation existingStateLocation = outputStateDescriptor.getLocation(n);
					File existingStateLocationFile = existingStateLocation.getWriteLocation();
					if (existingStateLocationFile == null || !existingStateLocationFile.exists()) {
						throw new AdapterException("Output state location (file) does " +
								"not exist for state id: " + stateId);
					} else {
						piStateDescriptorBuilder.addLocation(existingStateLocation);
					}
				}
			}
			// This overwrites any existing output descriptor, always with GMT times.
			piStateDescriptorBuilder.build().writeTo(outputStateFile, TimeZoneUtils.GMT);
		} else {
			throw new AdapterException("Output state location (file) does " +
					"not exist for state id: " + stateId);
		}
	}

	/**
	 * Run the post adapter run commands and wait for the processes
	 * to exit.
	 * @throws InterruptedException When the process is interrupted while waiting for
	 *         the process to exit
	 * @throws IOException When there is a problem starting the process or reading
	 *         from the output streams
	 */
	private void runExternalCommands() throws InterruptedException, IOException {

		// External post commands exist only in the XML configuration.
		if (!(getConfig() instanceof Delft3DAdapterConfiguration)) return;
		
		String[] externalPostCommands = ((Delft3DAdapterConfiguration) getConfig()).getPostAdapterRunCommands();
		// Commands run one after another in the configured order. An IOException stops the
		// remaining ones.
		for (String externalPostCommand : externalPostCommands) {
			runExternalCommand(externalPostCommand);
		}
	}
}
