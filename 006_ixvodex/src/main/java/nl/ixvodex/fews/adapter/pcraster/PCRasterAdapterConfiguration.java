/*
 * Builds and checks the run configuration for a PCRaster model adapter from an XML file read with
 * Castor. The constructor works in a fixed order: reset the defaults, unmarshal the directory,
 * adapter-file and model-file sections, resolve the directories against the root, then build the
 * input/output file descriptors, read the parameters, state and map-stack timing, and finally
 * choose the model script. Each step reads fields set by the ones before it. After that, the
 * object supplies paths and timing for the run, with ensemble variants that move files into a
 * subfolder named after the ensemble id. updateStates rewrites the state descriptor with the
 * period's end time.
 */
package nl.ixvodex.fews.adapter.pcraster;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.PCRasterAdapterFilesComplexType;
import nl.ixvodex.fews.castor.PCRasterComplexType;
import nl.ixvodex.fews.castor.PCRasterDirectoriesCompexType;
import nl.ixvodex.fews.castor.PCRasterFileComplexType;
import nl.ixvodex.fews.castor.PCRasterModelFilesComplexType;
import nl.ixvodex.fews.castor.pi.MapStackComplexType;
import nl.ixvodex.fews.castor.pi.MapStacksComplexType;
import nl.ixvodex.fews.castor.types.PCRasterFileTypeEnumStringType;
import nl.ixvodex.fews.pi.PiCastorUtils;
import nl.ixvodex.fews.pi.PiDiagnostics;
import nl.ixvodex.fews.pi.PiParameters;
import nl.ixvodex.fews.pi.PiParametersReader;
import nl.ixvodex.fews.pi.PiStateDescriptor;
import nl.ixvodex.fews.pi.StateLocation;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.timeseries.TimeStep;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

public class PCRasterAdapterConfiguration extends ModuleAdapterConfiguration {
	private File rootDir;

	private String description;

	private File workingDir;

	private File inputDir;

	private File outputDir;
	
	private File stateDir;

	private File longTermAverageInputDir;

	private File pcRasterScriptFile;

	/**
	 * True when the script came from the XML-file choice of the model files rather than the
	 * mod-file choice.
	 */
	private boolean isScriptXML;

	private PCRasterDirectoriesCompexType directories;

	private PCRasterModelFilesComplexType modelFiles;

	private PCRasterAdapterFilesComplexType adapterFiles;

	private int nrPCRasterOutputFiles;

	private ArrayList<PCRasterFile> pcRasterOutputFiles;

	private TimeStep timeStep;

	private Period period;

	private PiParameters piParameters;

	private File readStateFile;

	private File writeStateFile;

	private File diagnosticsFile;

	/**
	 * Zero-based month (0 is January) taken from the configured month minus one; together with
	 * timeShiftDay the default is January 1st.
	 */
	private int timeShiftMonth;

	private int timeShiftDay;

	private int nrPCRasterInputFiles;

	private ArrayList<PCRasterFile> pcRasterInputFiles;

	/**
	 * Stays null unless setDefaultTimeZone is called; getTimeZone then falls back to GMT.
	 */
	private TimeZone timeZone;

	private GeoDatum geoDatum;

	public PCRasterAdapterConfiguration(File rootDirectory, File configurationFile) throws AdapterException {
		if(rootDirectory == null) throw new IllegalArgumentException("Argument 'rootDirectory' missing");
		if(configurationFile == null) throw new IllegalArgumentException("Argument configurationFile missing");

		// The root is checked before it is made absolute, and every configured directory is later
		// resolved against it.
		if(!rootDirectory.exists()) throw new AdapterException("Root directory does not exist" + rootDirectory.getPath());
		rootDir = rootDirectory.getAbsoluteFile();

		// Defaults must be set before unmarshal, which then overwrites the description and the
		// three configuration sections.
		initVariables();

		unmarshal(configurationFile);

		// Directories are resolved here because the later steps build every file path from
		// workingDir, inputDir and outputDir.
		initDirectories();

		initAdapterVariables();

		initModelVariables();
	}

	private void initVariables() {
		description = "PCRasterRun";

		directories = null;
		modelFiles = null;
		adapterFiles = null;

		diagnosticsFile = null;
		workingDir = null;
		inputDir = null;
		outputDir = null;
		stateDir = null;
		longTermAverageInputDir = null;

		pcRasterScriptFile = null;
		isScriptXML = false;

		pcRasterOutputFiles = null;
		nrPCRasterOutputFiles = 0;
		timeStep = null;
		period = null;
		piParameters = null;

		readStateFile = null;
		writeStateFile = null;

		timeShiftMonth = 0;
		timeShiftDay = 1;
	}

	private void initAdapterVariables() throws AdapterException {
		// State XML file
		if(adapterFiles.getStateFile() != null) {
			// The state XML file is resolved against the working directory, not against stateDir.
			File stateFile = new File(workingDir, adapterFiles.getStateFile());
			if(!stateFile.exists()) throw new AdapterException("State XML File does not exist" + stateFile.getPath());
			readStateXmlFile(stateFile);
		}
		
		// Input Files
		nrPCRasterInputFiles = adapterFiles.getInputFileCount();
		pcRasterInputFiles = new ArrayList<PCRasterFile>(nrPCRasterOutputFiles);
		for(int i=0; i<nrPCRasterInputFiles; i++) {
			PCRasterFileComplexType input = adapterFiles.getInputFile(i);
			String fileType = input.getFileType().toString();
			File inputFile = new File(inputDir, input.getFile());
			File xmlFile = new File(inputDir, input.getXmlFile());
			try {
				// Any file already at the input data path is removed before the run.
				FileUtils.deleteIfExists(inputFile);
			}
			catch(IOException e) {
				throw new AdapterException(e.getMessage(), e);
			}
			File locationParameterFile = null;
			if(input.getConversionFile() != null) {
				locationParameterFile = new File(inputDir, input.getConversionFile());
				// A configured conversion file must already exist; only its absence, not the
				// configuration entry, is optional.
				if(!locationParameterFile.exists()) throw new AdapterException("Location Parameter file  " + locationParameterFile.getPath() + " does not exist");
			}
			String parameterId = null;
			// Optional identifiers stay null when the configuration leaves them out.
			if(input.getParameterID() != null) parameterId = input.getParameterID();
			String locationIdPrefix = null;
			if(input.getLocationIdPrefix() != null) locationIdPrefix = input.getLocationIdPrefix();
			String locationId = null;
			if(input.getLocationID() != null) locationId = input.getLocationID();

			pcRasterInputFiles.add(new PCRasterFile(fileType, inputFile, xmlFile, locationParameterFile, parameterId, locationId, locationIdPrefix));
		}

		// Output Files
		nrPCRasterOutputFiles = adapterFiles.getOutputFileCount();
		pcRasterOutputFiles = new ArrayList<PCRasterFile>(nrPCRasterOutputFiles);
		for(int i=0; i<nrPCRasterOutputFiles; i++) {
			PCRasterFileComplexType output = adapterFiles.getOutputFile(i);
			String fileType = output.getFileType().toString();
			File outputFile = new File(outputDir, output.getFile());
			File xmlFile = new File(outputDir, output.getXmlFile());
			try {
				// For outputs it is the XML file that is removed, not the data file.
				FileUtils.deleteIfExists(xmlFile);
			}
			catch(IOException e) {
				throw new AdapterException(e.getMessage(), e);
			}
			File conversionFile = null;
			if(output.getConversionFile() != null) {
				conversionFile = new File(outputDir, output.getConversionFile());
				if(!conversionFile.exists()) throw new AdapterException("Location Parameter file  " + conversionFile.getPath() + " does not exist");
			}
			String parameterId = null;
			if(output.getParameterID() != null) parameterId = output.getParameterID();
			String locationIdPrefix = null;
			if(output.getLocationIdPrefix() != null) locationIdPrefix = output.getLocationIdPrefix();
			String locationId = null;
			if(output.getLocationID() != null) locationId = output.getLocationID();
			pcRasterOutputFiles.add(new PCRasterFile(fileType, outputFile, xmlFile, conversionFile, parameterId, locationId, locationIdPrefix));
		}

		// parameter file
		if(adapterFiles.getParameterFile() != null) {
			File file = new File(workingDir, adapterFiles.getParameterFile());
			if(!file.exists()) throw new AdapterException("Parameters File  " + file.getPath() + " does not exist");
			try {
				// The reader is closed in the finally block even when reading fails; any
				// IOException from reading or closing becomes an AdapterException.
				PiParametersReader reader = new PiParametersReader("PCRaster", file);
				try {
					piParameters = reader.read();
				}
				finally {
					reader.close();
				}
			}
			catch(IOException e) {
				throw new AdapterException("Problem reading Parameter file " + file.getPath());
			}
		}

		// Map Stack Input File
		for(int i=0; i<adapterFiles.getInputMapStackFileCount(); i++) {
			String mapstackFile = adapterFiles.getInputMapStackFile(i);
			File file = new File(inputDir, mapstackFile);
			if(!file.exists()) throw new AdapterException("Mapstack file  " + file.getPath() + " does not exist");
			try {
				MapStacksComplexType mapStacks = unmarshalPiMapStack(file);
				if(mapStacks.getMapStackCount() <= 0) throw new AdapterException("Mapstack file  " + file.getPath() + " is invalid ");
				MapStackComplexType mapStack = mapStacks.getMapStack(0);
				// Start and end dates are interpreted in GMT, and so is the time step built from
				// them.
				long startTime = PiCastorUtils.getDateTime(mapStack.getStartDate(), TimeZone.getTimeZone("GMT"));
				long endTime = PiCastorUtils.getDateTime(mapStack.getEndDate(), TimeZone.getTimeZone("GMT"));
				timeStep = PiCastorUtils.createTimeStepFromPiCastorAndStartTime(mapStacks.getMapStack(0).getTimeStep(), startTime, TimeZoneUtils.GMT);
				period = new Period(startTime, endTime);
				// The length of this array is the number of grids the map stack is expected to
				// supply for the period.
				long times[] = timeStep.createTimesArray(period);
				// The grid files are looked for in the directory of the map stack XML file. A
				// count below the expected number triggers filling from long-term averages.
				int nrOfFiles = checkPcrGridFiles(file.getParentFile(), mapStack.getFile().getPcrgrid().getFile(), times.length);
				if(nrOfFiles < times.length) getExtraLongTermAverageFiles(nrOfFiles, times, file);
			}
			catch(Exception e) {
				throw new AdapterException("Problem reading Mapstack file " + file.getPath());
			}
		}
		
		// Diagnostics file
		if(adapterFiles.getDiagnosticFile() != null) {
			diagnosticsFile = new File(workingDir, adapterFiles.getDiagnosticFile());
			// A diagnostics file already at this path is deleted, so the file getDiagnostics reads
			// is one written after configuration.
			if (diagnosticsFile.exists()) diagnosticsFile.delete();
		}
	}

	private void initModelVariables() throws AdapterException {
		// PCRaster Script
		String scriptFileName = modelFiles.getPCRasterModelFilesComplexTypeChoice().getPcrasterModFile();
		if(scriptFileName != null) {
			pcRasterScriptFile = new File(workingDir, scriptFileName);
			if(!pcRasterScriptFile.exists()) throw new AdapterException("PCRaster script file " + pcRasterScriptFile.getPath() + " does not exist");
		}
		else {
			scriptFileName = modelFiles.getPCRasterModelFilesComplexTypeChoice().getPcrasterXMLFile();
			pcRasterScriptFile = new File(workingDir, scriptFileName);
			if(!pcRasterScriptFile.exists()) throw new AdapterException("PCRaster script file " + pcRasterScriptFile.getPath() + " does not exist");
			isScriptXML = true;
		}
		// Time Shift
		if(modelFiles.getTimeShiftFromMonthDay() != null) {
			// Converts the configured 1-based month to a Calendar month. For example, month 4 and
			// day 15 become timeShiftMonth 3 and timeShiftDay 15.
			timeShiftMonth = modelFiles.getTimeShiftFromMonthDay().getMonth() - 1;
			timeShiftDay = modelFiles.getTimeShiftFromMonthDay().getDay();
		}
	}

	private void initDirectories() throws AdapterException {
		// Working Directory
		workingDir = rootDir;
		if(directories.getWorkDir() != null ) workingDir = new File(rootDir, directories.getWorkDir());
		if(!workingDir.exists()) throw new AdapterException("Working directory does not exist" + workingDir.getPath());
		// Input Directory
		if(directories.getInputDir() != null ) inputDir = new File(rootDir, directories.getInputDir());
		if(!inputDir.exists()) throw new AdapterException("InputDir directory does not exist" + inputDir.getPath());
		// Output Directory
		if(directories.getOutputDir() != null) outputDir = new File(rootDir, directories.getOutputDir());
		if(!outputDir.exists()) throw new AdapterException("Output directory does not exist" + outputDir.getPath());
		// State Directory
		stateDir = rootDir;
		if(directories.getStateDir() != null) stateDir = new File(rootDir, directories.getStateDir());
		if(!stateDir.exists()) throw new AdapterException("State directory does not exist" + stateDir.getPath());
		// Long term average input directory
		if(directories.getLongTermAverageInputDir() != null) {
			longTermAverageInputDir = new File(rootDir, directories.getLongTermAverageInputDir());
			if(!longTermAverageInputDir.exists()) throw new AdapterException("Long Term Average Input directory does not exist" + longTermAverageInputDir.getPath());
		}
	}
	
	/**
	 * Parses a PI map stacks XML file with Castor. Castor marshal and validation errors, and a
	 * null result, are all reported as IOException, and the reader is closed in every case.
	 */
	private MapStacksComplexType unmarshalPiMapStack(File file) throws IOException {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			try {
				InputSource is = new InputSource(reader);
				Unmarshaller unmarshaller = new Unmarshaller(MapStacksComplexType.class);
				Object mapstack = unmarshaller.unmarshal(is);
				if(mapstack == null) throw new IOException("Could not unmarshal mapstacks file: " + file.getPath());
				return (MapStacksComplexType)mapstack;
			} finally {
				reader.close();
			}
		}
		catch(MarshalException e) {
			throw new IOException(e.getMessage(), e);
		}
		catch(ValidationException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Copies the description and the three sections from the parsed root element. Any failure,
	 * including a failed cast, becomes an AdapterException.
	 */
	private void unmarshal(File adapterFile) throws AdapterException {
		if(adapterFile == null) return;
		try {
			Unmarshaller unmarshaller = new Unmarshaller(PCRasterComplexType.class);
			Reader reader = new BufferedReader(new FileReader(adapterFile));
			try {
				InputSource is = new InputSource(reader);
				// The system id lets the SAX parser resolve relative references and name the file
				// in its error messages.
				is.setSystemId(adapterFile.toString());
				PCRasterComplexType adapterConfig = (PCRasterComplexType)unmarshaller.unmarshal(is);
				description = adapterConfig.getDescription();
				directories = adapterConfig.getDirectories();
				adapterFiles = adapterConfig.getAdapterfiles();
				modelFiles = adapterConfig.getModelFiles();
			}
			finally {
				reader.close();
			}
		}
		catch(Exception e) {
			throw new AdapterException(e.getMessage(), e);
		}
	}

	/**
	 * Only the first location in the descriptor is used. The parent directories of the read and
	 * write files must exist, but the files themselves need not.
	 */
	private void readStateXmlFile(File stateXmlFile) throws AdapterException {
		try {
			PiStateDescriptor stateDescriptor = PiStateDescriptor.readFrom(stateXmlFile, TimeZoneUtils.GMT);

			StateLocation location = stateDescriptor.getLocation(0);

			readStateFile = location.getReadLocation();
			if(!readStateFile.getParentFile().exists()) throw new AdapterException("State Directory " + readStateFile.getParent() + " does not exit ");

			writeStateFile = location.getWriteLocation();
			if(!writeStateFile.getParentFile().exists()) throw new AdapterException("State Directory " + writeStateFile.getParent() + " does not exit ");

		}
		catch(IOException e) {
			throw new AdapterException(e.getMessage(), e);
		}
	}

	/**
	 * Meant to run after the model run. It needs a period, set either from a map stack or through
	 * setDefaultPeriod, and does nothing when no state file is configured.
	 */
	public void updateStates() throws AdapterException {
		if(adapterFiles.getStateFile() != null) {
			File stateFile = new File(workingDir, adapterFiles.getStateFile());
			if(!stateFile.exists()) throw new AdapterException("State XML File does not exist" + stateFile.getPath());
			writeStateXmlFile(stateFile, period.getEndDate());
		}
	}

	/**
	 * Keeps the old id and the first location but replaces the time with the end date; any further
	 * locations are not carried over.
	 */
	private void writeStateXmlFile(File stateXmlFile, Date endDate) throws AdapterException {
		try {
			 PiStateDescriptor oldStateDescriptor = PiStateDescriptor.readFrom(stateXmlFile, TimeZoneUtils.GMT);
			 String stateId = oldStateDescriptor.getId();
			 StateLocation oldStateLocation = oldStateDescriptor.getLocation(0);
			 PiStateDescriptor newStateDescriptor = new PiStateDescriptor.Builder()
			    .setId(stateId)
			    .setTime(endDate.getTime())
			    .addLocation(oldStateLocation)
			    .build();

			 newStateDescriptor.writeTo(stateXmlFile, TimeZoneUtils.GMT);
		}
		catch(IOException e) {
			throw new AdapterException(e.getMessage(), e);
		}
	   
	}

	/**
	 * Fills in missing map stack steps by copying grids from the long-term average directory,
	 * chosen by the GMT day of year of each step. For example, if step 5 falls on Feb 1 (day 32),
	 * input "ltap" and output "prec" copy ltap.032 to prec.005.
	 */
	private void getExtraLongTermAverageFiles(int nrOfFiles, long times[], File mapstackFile) throws IOException, AdapterException {
		// Both the long-term average directory and at least one map stack input are needed;
		// otherwise the map stack is reported as invalid.
		if(longTermAverageInputDir != null && adapterFiles.getInputMapStackFileCount() > 0) {
			int nrOfLongTermAverageFiles = adapterFiles.getLongTermAverageInputFileCount();
			for(int i=0; i<nrOfLongTermAverageFiles; i++) {
				String textInputFile = adapterFiles.getLongTermAverageInputFile(i).getInputFile();
				String textOutputFile = adapterFiles.getLongTermAverageInputFile(i).getOutputFile();
				// nrOfFiles + 1 is the first missing step number returned by checkPcrGridFiles. If
				// grids 1 to 4 exist, copying starts at step 5.
				for(int j=nrOfFiles+1; j<times.length; j++) {
					File newOutputFile = new File(inputDir, getGridName(textOutputFile + ".000", j));
					FastGregorianCalendar gc = FastGregorianCalendar.getInstance(TimeZoneUtils.GMT, Locale.US, null);
					gc.setTimeInMillis(times[j]);
					int dayOfYear = gc.get(Calendar.DAY_OF_YEAR);
					File secularFile = new File(longTermAverageInputDir, getGridName(textInputFile + ".000", dayOfYear));
					FileUtils.copy(secularFile, newOutputFile);
				}
			}
		}
		else {
			throw new AdapterException("Mapstack file  " + mapstackFile.getPath() + " is invalid ");
		}
	}

	/**
	 * Only the file name part of pcrGridFile is used, with each '?' replaced by '0', so
	 * "prec????.???" becomes "prec0000.000". Steps 1 to nrOfTimes-1 are checked. The result is the
	 * step before the first missing one: with 10 times and step 5 missing it returns 4. If all are
	 * present it returns nrOfTimes.
	 */
	private int checkPcrGridFiles(File path, String pcrGridFile, int nrOfTimes) throws IOException {
		File pcrGridFileName = new File(pcrGridFile);
		String pcrGrid = pcrGridFileName.getName();
		if(path == null) throw new IOException("MapStack input directory is null ");
		if(!path.exists()) throw new IOException("MapStack input directory does not exit: " + path.getPath());
		String mapName = pcrGrid.replace('?', '0');
		for(int fileNr=1; fileNr<nrOfTimes; fileNr++) {
			String f = getGridName(mapName, fileNr);
			File file = new File(path, f);
			if(!file.exists()) return fileNr - 1;
		}
		return nrOfTimes;
	}

	/**
	 * The step number overwrites the same number of trailing characters, so the name needs enough
	 * trailing zeros. Example: "prec0000.000" with step 12 gives "prec0000.012". The
	 * step number is written with plain digits and no grouping separators.
	 */
	private String getGridName(String mapName, int i) {
		NumberFormat numberFormat = NumberFormat.getIntegerInstance(Locale.US);
		numberFormat.setGroupingUsed(false);
		String stepNr = numberFormat.format((long)i);
		// A step number longer than the name makes substring throw. Step 1000 on "prec0000.000"
		// overwrites the dot and gives "prec00001000".
		mapName = mapName.substring(0, mapName.length() - stepNr.length());
		mapName = mapName + stepNr;		
		return mapName;
	}
	
	/**
	 * Returns null when no diagnostics file is configured. A failure while building PiDiagnostics
	 * becomes an AdapterException.
	 */
	public PiDiagnostics getDiagnostics() throws AdapterException {
		try {
			if(diagnosticsFile != null) return new PiDiagnostics(diagnosticsFile);
		}
		catch(IOException e) {
			throw new AdapterException(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Reads the diagnostics from a subfolder named after the ensemble id; insertEnsembleFolder
	 * creates that subfolder if it is missing.
	 */
	public PiDiagnostics getDiagnostics(int ensembleRunId) throws AdapterException {
		try {
		    if(diagnosticsFile != null) return new PiDiagnostics(insertEnsembleFolder(diagnosticsFile, String.valueOf(ensembleRunId)));
		}
		catch(IOException e) {
		    throw new AdapterException(e.getMessage(), e);
		}
		    return null;
		}

	public File getRootDir() {
		return rootDir;
	}

	public File getWorkingDir() {
		return workingDir;
	}

	public File getOutputDir() {
		return outputDir;
	}
	
	public File getInputDir() {
		return inputDir;
	}

	public File getLongTermAverageInputDir() {
		return longTermAverageInputDir;
	}	

	public String getDescription() {
		return description;
	}

	public File getPcRasterScriptFile() {
		return pcRasterScriptFile;
	}

	public boolean isScriptXML() {
		return isScriptXML;
	}

	/**
	 * An index at or beyond the list size gives null; a negative index makes ArrayList.get throw.
	 */
	public PCRasterFile getPcRasterOutputFiles(int i) {
		if (i < pcRasterOutputFiles.size() ) return pcRasterOutputFiles.get(i);
		return null;
	}
	
	/**
	 * Builds a new descriptor on each call, with its paths moved into the ensemble subfolder.
	 */
	public PCRasterFile getPcRasterOutputFiles(int i, int ensembleId) {
		PCRasterFile pcRasterFile = getPcRasterOutputFiles(i);
		if (pcRasterFile != null) {
			return getEnsembleFile(ensembleId, pcRasterFile);
		} 
		return null;
	}

	public int getNrPCRasterOutputFiles() {
		return nrPCRasterOutputFiles;
	}

	/**
	 * timeStep is set only by a map stack input or by setDefaultTimeStep; otherwise this throws.
	 */
	public TimeStep getTimeStep() throws AdapterException {
		if(timeStep != null) return timeStep;
		throw new AdapterException("timeStep not initialised");
	}

	public Period getPeriod() throws AdapterException {
		if(period != null) return period;
		throw new AdapterException("period not initialised");
	}

	public PiParameters getPiParameters() {
		return piParameters;
	}

	public File getReadStateFile() {
		return readStateFile;
	}

	/**
	 * Side effect: the ensemble subfolder next to the write state file is created if missing.
	 */
	public File getWriteStateFile(int ensembleId) {
		return insertEnsembleFolder(writeStateFile, String.valueOf(ensembleId));
	}

	public File getWriteStateFile() {
		return writeStateFile;
	}
	
	public File getStateDir() {
		return stateDir;
	}

	public int getTimeShiftMonth() {
		return timeShiftMonth;
	}

	public int getTimeShiftDayofMonth() {
		return timeShiftDay;
	}

	public int getNrPCRasterInputFiles() {
		return nrPCRasterInputFiles;
	}

	public PCRasterFile getPcRasterInputFiles(int i) {
		if (i < pcRasterInputFiles.size() ) return pcRasterInputFiles.get(i);
		return null;
	}

	public PCRasterFile getPcRasterInputFiles(int i, int ensembleId) {
		PCRasterFile pcRasterFile = getPcRasterInputFiles(i);
		if (pcRasterFile != null) {
			return getEnsembleFile(ensembleId, pcRasterFile);
		} 
		return null;
	}

	/**
	 * Falls back to GMT when no default time zone has been set.
	 */
	public TimeZone getTimeZone() throws AdapterException {
		if(timeZone != null) return timeZone;
		return TimeZone.getTimeZone("GMT");
	}

	public GeoDatum getGeoDatum() {
		return geoDatum;
	}
	
	/**
	 * File type and identifiers are copied unchanged. A null conversion file stays null because
	 * insertEnsembleFolder passes null through.
	 */
	private PCRasterFile getEnsembleFile(int ensembleId, PCRasterFile pcRasterFile) {
		String id = String.valueOf(ensembleId);
		return new PCRasterFile(pcRasterFile.getFileType(),
			insertEnsembleFolder(pcRasterFile.getFileName(), id),
			insertEnsembleFolder(pcRasterFile.getXmlFileName(), id),
			insertEnsembleFolder(pcRasterFile.getConversionFile(), id),
			pcRasterFile.getParameterId(),
			pcRasterFile.getLocationId(),
			pcRasterFile.getLocationIdPrefix());
	}

	public void setDefaultGeoDatum(GeoDatum geoDatum) {
		this.geoDatum = geoDatum;
	}

	public void setDefaultTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	/**
	 * Setting this replaces any time step taken from a map stack during construction;
	 * setDefaultPeriod does the same for the period.
	 */
	public void setDefaultTimeStep(TimeStep timeStep) {
		this.timeStep = timeStep;
	}

	public void setDefaultPeriod(Period period) {
		this.period = period;
	}

	/**
	 * Holds the settings of one input or output file. The file type is kept as the string form of
	 * the enum, and the predicates compare against those strings.
	 */
	protected class PCRasterFile {
		private String fileType;
		private File fileName;
		private File xmlFileName;
		private File conversionFile;
		private String parameterId;
		private String locationIdPrefix;
		private String locationId;

		public PCRasterFile(String fileType, File fileName, File xmlFileName, File conversionFile, String parameterId, String locationId, String locationIdPrefix) {
			this.fileType = fileType;
			this.fileName = fileName;
			this.xmlFileName = xmlFileName;
			this.parameterId = parameterId;
			this.conversionFile = conversionFile;
			this.locationId = locationId;
			this.locationIdPrefix = locationIdPrefix;
		}

		public String getFileType() {
			return fileType;
		}

		public File getFileName() {
			return fileName;
		}

		public File getXmlFileName() {
			return xmlFileName;
		}

		public File getConversionFile() {
			return conversionFile;
		}

		public String getParameterId() {
			return parameterId;
		}

		public String getLocationIdPrefix() {
			return locationIdPrefix;
		}

		public String getLocationId() {
			return locationId;
		}

		public boolean isPCRasterTimeSeriesFile() {
			return fileType.equals(PCRasterFileTypeEnumStringType.PCRASTERTIMESERIES.toString());
		}

		public boolean isPIMapStackFile() {
			return fileType.equals(PCRasterFileTypeEnumStringType.PIMAPSTACK.toString());
		}

		public boolean isPCRasterMapFile() {
			return fileType.equals(PCRasterFileTypeEnumStringType.PCRASTERMAPS.toString());
		}

		/**
		 * The skip-first-time-step variant also counts as a PI time series, so both predicates are
		 * true for it.
		 */
		public boolean isPITimeSeriesFile() {
			return ( fileType.equals(PCRasterFileTypeEnumStringType.PITIMESERIES.toString()) ||
				fileType.equals(PCRasterFileTypeEnumStringType.PITIMESERIESSKIPFIRSTTIMESTEP.toString()) );
		}

		public boolean isSkipFirstTimeStepPITimeSeriesFile() {
			return fileType.equals(PCRasterFileTypeEnumStringType.PITIMESERIESSKIPFIRSTTIMESTEP.toString());
		}
	}

	protected class PCRasterLongTermAverageInputFile {
		File inputFile;
		File outputFile;

		public PCRasterLongTermAverageInputFile(File inputFile, File outputFile) {
			this.inputFile = inputFile;
			this.outputFile = outputFile;
		}

		public File getInputFile() {
			return inputFile;
		}

		public File getOutputFile() {
			return outputFile;
		}
	}

	/**
	 * Places the file in a subfolder named after the id within its own directory: /run/out/q.xml
	 * with id "3" becomes /run/out/3/q.xml. A null file gives null and a null id leaves the file
	 * unchanged. mkdir creates only one level, so the parent directory must already exist.
	 */
	private File insertEnsembleFolder(File file, String ensembleId) {
		if(file == null ) return null;
		if(ensembleId == null) return file;
		    
		File dir = file.getParentFile();
		File ensembleDirectory = new File(dir, "/" + ensembleId + "/");
		if (!ensembleDirectory.exists()) {
            		ensembleDirectory.mkdir();
		}
		String fileName = file.getName();
		return new File(ensembleDirectory, fileName);
	}
	
	@Override
	public File getDiagnosticsFile() {
		return diagnosticsFile;
	}
}
