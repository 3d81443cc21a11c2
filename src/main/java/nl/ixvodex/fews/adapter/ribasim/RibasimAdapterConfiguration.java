/*
 * Builds the Ribasim adapter settings from an XML model configuration. The constructor unmarshals
 * the file, then resolves and checks directories, then adapter files, model files and the timestep
 * code, in that order. Directories must be resolved first because state, input and output files
 * are resolved against them. The header map read during unmarshalling must exist before input
 * files look up their header text. Missing directories or input files fail construction with
 * AdapterException, and existing output files are deleted while the file lists are built.
 */
package nl.ixvodex.fews.adapter.ribasim;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.RibasimAdapterFilesComplexType;
import nl.ixvodex.fews.castor.RibasimFileComplexType;
import nl.ixvodex.fews.castor.RibasimFileHeaderComplexType;
import nl.ixvodex.fews.castor.RibasimFolderNamesComplexType;
import nl.ixvodex.fews.castor.RibasimModelComplexType;
import nl.ixvodex.fews.castor.RibasimModelFilesComplexType;
import nl.ixvodex.fews.castor.types.SimulationTimestepEnumStringType;
import nl.ixvodex.fews.pi.PiStateDescriptor;
import nl.ixvodex.fews.pi.StateLocation;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TimeZoneUtils;

import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.InputSource;

public class RibasimAdapterConfiguration extends ModuleAdapterConfiguration {


	/**
	 * Integer codes for the simulation timestep; day is the default when the configuration gives
	 * none or an unrecognized value.
	 */
	public final static int SIMULATION_TIMESTEP_DAY = 0;
	public final static int SIMULATION_TIMESTEP_MONTH  = 1;
	public final static int SIMULATION_TIMESTEP_HALF_MONTH  = 2;
	public final static int SIMULATION_TIMESTEP_DECADE  = 3;
	public final static int SIMULATION_TIMESTEP_WEEK = 4;


	private File rootDir;
	private String description;
	private SimulationTimestepEnumStringType simulationTimestepType;
	private RibasimFolderNamesComplexType directories;
	private RibasimModelFilesComplexType modelFiles;
	private RibasimAdapterFilesComplexType adapterFiles;

	private File workingDir;
	private File logFile;
	private ArrayList inputFiles = null;
	private ArrayList outputFiles = null;

	private File inputDir;
	private File outputDir;
	private File stateDir;
	private File xmlStateFile;
	private File readStateFile;
	private File writeStateFile;
	private File diagnosticsFile = null;
	private int simulationTimestep = SIMULATION_TIMESTEP_DAY;
	private int ribasimVersion;

	/**
	 * Header text per header id, in document order; it stays null when the configuration lists no
	 * file headers.
	 */
	private Map<String, String> tmsHeader;

	/**
	 * Null arguments throw IllegalArgumentException, while a root directory that does not exist is
	 * reported as AdapterException.
	 */
	public RibasimAdapterConfiguration(File rootDirectory, File configurationFile) throws AdapterException {

		if ( rootDirectory == null )
			throw new IllegalArgumentException("Argument 'rootDirectory' missing");

		if ( configurationFile == null )
			throw new IllegalArgumentException("Argument configurationFile missing");

		if ( !rootDirectory.exists() )
			throw new AdapterException("Root directory does not exist" + rootDirectory.getPath());

		this.rootDir = rootDirectory.getAbsoluteFile();

		unmarshal(configurationFile);

		initDirectories();

		initAdapterFiles();
		initModelFiles();
		initSimulationTimestep();

	}

	private void unmarshal(File configurationFile) throws AdapterException {

		if (configurationFile == null)
			return;

		String tempRibasimVersion = "7";

		try {
			try( BufferedReader reader = new BufferedReader(new FileReader(configurationFile)) ) {
				Unmarshaller unmarhaller = new Unmarshaller(RibasimModelComplexType.class);
				InputSource source = new InputSource(reader);
				source.setSystemId(configurationFile.toString());
				RibasimModelComplexType mdlConfig = (RibasimModelComplexType)unmarhaller.unmarshal(source);
				simulationTimestepType = mdlConfig.getSimulationTimestep();
				tempRibasimVersion = mdlConfig.getRibasimVersion();
				// A non-numeric version string such as "7.1" is caught below and reported with
				// that string in the message.
				ribasimVersion = Integer.parseInt(tempRibasimVersion);
				RibasimFileHeaderComplexType[] fileHeaders =  mdlConfig.getFileHeaders();
				
				if ( fileHeaders != null) {
					tmsHeader = new LinkedHashMap<String, String>((fileHeaders.length));
					for (int i=0; i<fileHeaders.length ; i++ ) {
						RibasimFileHeaderComplexType fileHeader = fileHeaders[i];
						// A repeated id keeps the text of its last occurrence.
						tmsHeader.put(fileHeader.getId(), fileHeader.getText());
					}
				}

				description = mdlConfig.getDescription();
				directories = mdlConfig.getDirectories();
				adapterFiles = mdlConfig.getAdapterfiles();
				modelFiles = mdlConfig.getModelFiles();
			}
		} catch (NumberFormatException e) {
			throw new AdapterException("Cannot read " + tempRibasimVersion + " as integer "  +e.getMessage(), e);
		} catch (Exception e) {
			throw new AdapterException(e.getMessage(), e);
		}
	}

	/**
	 * Matching ignores case, and both "half-month" and "halfmonth" are accepted. A value matching
	 * none of these, such as "day", keeps the default day code.
	 */
	private void initSimulationTimestep() {

		if (simulationTimestepType != null) {
			String ts = simulationTimestepType.toString();
			if (ts.compareToIgnoreCase("month") == 0)
				simulationTimestep = SIMULATION_TIMESTEP_MONTH;
			else if (ts.compareToIgnoreCase("half-month") == 0)
				simulationTimestep = SIMULATION_TIMESTEP_HALF_MONTH;
			else if (ts.compareToIgnoreCase("halfmonth") == 0)
				simulationTimestep = SIMULATION_TIMESTEP_HALF_MONTH;
			else if (ts.compareToIgnoreCase("decade") == 0)
				simulationTimestep = SIMULATION_TIMESTEP_DECADE;
			else if (ts.compareToIgnoreCase("week") == 0)
				simulationTimestep = SIMULATION_TIMESTEP_WEEK;
		} else
			simulationTimestep = SIMULATION_TIMESTEP_DAY;
	}

	/**
	 * The work directory is relative to the root. Input and output default to the work directory,
	 * but when set they are resolved against the root rather than the work directory. The state
	 * directory defaults to the root. Each resulting directory must exist.
	 */
	private void initDirectories() throws AdapterException {
		// working directory

		workingDir = rootDir;

		if (directories.getWorkDir() != null)
			workingDir = new File(rootDir, directories.getWorkDir());

		if ( ! workingDir.exists() )
			throw new AdapterException("Model directory does not exist" + workingDir.getPath());


		// input directory
		inputDir= workingDir;
		if (directories.getInputDir() != null)
			inputDir = new File(rootDir, directories.getInputDir());

		if ( ! inputDir.exists() )
			throw new AdapterException("InputDir directory does not exist" + inputDir.getPath());


		// output directory
		outputDir= workingDir;
		if (directories.getOutputDir() != null)
			outputDir = new File(rootDir, directories.getOutputDir());

		if ( ! outputDir.exists() )
			throw new AdapterException("Output directory does not exist" + outputDir.getPath());

		// State directory
		stateDir= rootDir;
		if (directories.getStateDir() != null)
			stateDir = new File(rootDir, directories.getStateDir());

		if ( ! stateDir.exists() )
			throw new AdapterException("State directory does not exist" + stateDir.getPath());

	}

	private void initAdapterFiles() throws AdapterException {

		// The state descriptor is looked up in the state directory and must exist; reading it sets
		// the read and write state files.
		if (adapterFiles.getStateFile() != null) {
			File stateFile = new File(stateDir, adapterFiles.getStateFile());
			if (! stateFile.exists() )
				throw new AdapterException("State XML File does not exist" + stateFile.getPath());

			xmlStateFile = stateFile;
			readStateXmlFile(stateFile);
		}

		// Input entries resolve against the input directory and output entries against the output
		// directory; the diagnostics file resolves against the work directory.
		inputFiles = iniAdapterFiles(inputDir, adapterFiles.getInputFile());
		outputFiles = iniAdapterFiles(outputDir, adapterFiles.getOutputFile());

		if (adapterFiles.getDiagnosticFile() != null)
			diagnosticsFile = new File(workingDir, adapterFiles.getDiagnosticFile());
	}

	private void initModelFiles() throws AdapterException {

		if (modelFiles.getLogFile() != null)
			logFile = new File(workingDir, modelFiles.getLogFile());

 	}

	 /**
	  * Uses only the first location of the descriptor, parsed in GMT. The read file is resolved
	  * against the input directory and stays null when no read location is given; the write file
	  * is resolved against the output directory.
	  */
	 private void readStateXmlFile(File stateFile) throws AdapterException{
		 try {
			 StateLocation oLocation = PiStateDescriptor.readFrom(stateFile, TimeZoneUtils.GMT).getLocation(0);
			 if (oLocation.getReadLocation() != null)
				 readStateFile = FileUtils.getAbsoluteFile(getInputDir(), oLocation.getReadLocation());

			 writeStateFile  = FileUtils.getAbsoluteFile(getOutputDir(), oLocation.getWriteLocation());
	   } catch (IOException e) {
		   throw new AdapterException(e.getMessage(), e);
	   }
	 }

	public File getXmlStateFile() {
		return xmlStateFile;
	}

	/**
	 * Turns each configured entry into a RibasimFile whose paths resolve against rootPath. The
	 * input must exist, and so must a configured conversion file. A blank output name yields a
	 * null output, and an existing output file is deleted now, before any step writes it.
	 */
	private ArrayList iniAdapterFiles(File rootPath, RibasimFileComplexType[] rFilesType) throws AdapterException {

		ArrayList rList = new ArrayList();

		for (int i=0; i<rFilesType.length; i++) {
			RibasimFileComplexType oFileType = rFilesType[i];
			File fileIn = new File(rootPath, oFileType.getFileIn());

			if ( ! fileIn.exists() )
				throw new AdapterException("fileIn " + fileIn.getPath() + " does not exist" );

			File fileOut = null;
			if (oFileType.getFileOut().trim().length() > 0) {
				fileOut  = new File(rootPath, oFileType.getFileOut());
				if (fileOut.exists())
					fileOut.delete();
			}

			File conversionFile = null;
			if ( oFileType.getConversionfile() != null) {
				conversionFile = new File(rootPath, oFileType.getConversionfile());

				if ( ! conversionFile.exists() )
					throw new AdapterException("Conversion File " + conversionFile.getPath() + " does not exist" );
			}

			String fileType = oFileType.getType().toString();

			String headerId = oFileType.getHeaderId();
			String headerText = null;

			// A blank or absent header id leaves the header null. Otherwise the trimmed id is
			// looked up in the header map, and an unknown id also gives null.
			if (headerId != null && !headerId.trim().isEmpty()) {
				headerText = tmsHeader.get(headerId.trim());
			}

			// Unit defaults to 1 when the entry gives none.
			int tmsUnit = 1;
			if (oFileType.hasUnit())
				tmsUnit = oFileType.getUnit();

			rList.add(new RibasimFile(fileIn, fileOut, fileType, conversionFile, headerText, tmsUnit));
		}

		return rList;
	}


	public String getDescription() {
		return description;
	}

	/**
	 * An index at or past the end returns null rather than throwing; a negative index still throws
	 * from the list.
	 */
	public RibasimFile getInputFile(int index) {
		if (index < inputFiles.size() )
			return (RibasimFile) inputFiles.get(index);
		else
			return null;
	}

	/**
	 * Reports 0 while the list has not been built.
	 */
	public int getInputFileCount() {
		if (inputFiles != null)
			return inputFiles.size();
		else
			return 0;
	}

	public RibasimFile getOutputFile(int index) {
		if (index < outputFiles.size() )
			return (RibasimFile) outputFiles.get(index);
		else
			return null;
	}

	public int getOutputFileCount() {
		if (outputFiles != null)
			return outputFiles.size();
		else
			return 0;
	}

	public File getWorkingDir() {	return workingDir;	}

	public File getInputDir() {
		return inputDir;
	}
	public File getOutputDir() {
		return outputDir;
	}
	public File getStateDir() {
		return stateDir;
	}

	/**
	 * Getter for property readStateFile.
	 * A null object is allowed..
	 *
	 */
	public File getReadStateFile() {	return readStateFile;	}

	/**
	 * Getter for property writeStateFile.
	 *
	 */
	public File getWriteStateFile() {	return writeStateFile;	}

	public int getSimulationTimestep() {
		return simulationTimestep;
	}
	/**
	 * Getter for property diagnosticsFile.
	 *
	 */
	public File getDiagnosticsFile() {	return diagnosticsFile;}

	/**
	 * Getter for property debugLevel.
	 *
	 */
	public int getDebugLevel() {
		// Always 0, whatever the configuration says.
		return 0;
	}

	public int getRibasimVersion() {
		return ribasimVersion;
	}



	/**
	 * One configured file entry. Its fields are package-visible, so classes in this package read
	 * them directly as well as through the getters.
	 */
	public class RibasimFile {
		File fileIn;
		File fileOut;
		File conversionFile;
		String fileType;
		String header;
		int unit;


		public RibasimFile(File fileIn, File fileOut, String fileType, File conversionFile, String header, int unit) {
			this.fileIn = fileIn;
			this.fileOut= fileOut;
			this.fileType = fileType;
			this.conversionFile = conversionFile;
			this.header = header;
			this.unit = unit;
		}

		public File getFileIn() { return fileIn; }

		public File getFileOut() { return fileOut;	}

		public String getFileType() { return fileType; }

		public int getUnit() { return unit;	}

		public File getConversionFile() {	return conversionFile;	}

		public String getHeader() {
			return header;
		}

	}

}
