/*
 * Reads a Ribasim model configuration XML into an object and resolves every directory and file it
 * names. The constructor unmarshals the XML first, which fills the raw directories, adapterFiles
 * and modelFiles sections. It then resolves the directories, then the adapter files (state, input,
 * output, diagnostics), then the model log file, then the time-step code. That order matters
 * because each step reads directories set by the one before. A missing directory, state file,
 * input file or conversion file stops construction with an AdapterException, so a built object has
 * already checked that these paths exist.
 */
package nl.ixvodex.fews.adapter.ribasim;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import nl.ixvodex.fews.adapter.AdapterException;
import nl.ixvodex.fews.adapter.ModuleAdapterConfiguration;
import nl.ixvodex.fews.castor.RibasimAdapterFilesComplexType;
import nl.ixvodex.fews.castor.RibasimFileComplexType;
import nl.ixvodex.fews.castor.RibasimFolderNamesComplexType;
import nl.ixvodex.fews.castor.RibasimModelComplexType;
import nl.ixvodex.fews.castor.RibasimModelFilesComplexType;
import nl.ixvodex.fews.castor.types.SimulationTimestepEnumStringType;
import nl.ixvodex.fews.pi.PiStateDescriptorReader;
import nl.ixvodex.fews.pi.StateLocation;
import nl.ixvodex.util.FileUtils;

import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.InputSource;

public class RibasimAdapterConfiguration  extends ModuleAdapterConfiguration {
	
	/**
	 * Codes held in simulationTimestep; RibasimParFile and TmsFileWriter only treat MONTH and
	 * DECADE differently, and any other code is written as a month.
	 */
	public static final int SIMULATION_TIMESTEP_MONTH = 1;
	public static final int SIMULATION_TIMESTEP_HALF_MONTH = 2;
	public static final int SIMULATION_TIMESTEP_DECADE = 3;
	public static final int SIMULATION_TIMESTEP_WEEK = 4;

	private File rootDir;
	private String description;
	private SimulationTimestepEnumStringType simulationTimestepType;
	private RibasimFolderNamesComplexType directories;
	private RibasimModelFilesComplexType modelFiles;
	private RibasimAdapterFilesComplexType adapterFiles;

	private File workingDir;

	private File logFile;

	/**
	 * Null until initAdapterFiles runs; the count getters report 0 while null.
	 */
	private ArrayList inputFiles = null;
	private ArrayList outputFiles = null;

	private File inputDir;
	private File outputDir;
	private File stateDir;
	
	private File xmlStateFile;
		
	private File readStateFile;
	private File writeStateFile;
	private File diagnosticsFile = null;
	/**
	 * Stays MONTH when the XML gives no time step or one that initSimulationTimestep does not
	 * recognise.
	 */
	private int simulationTimestep = SIMULATION_TIMESTEP_MONTH;
	
	private int ribasimVersion;

	
	public RibasimAdapterConfiguration(File rootDir, File configFile) throws AdapterException{
		if (rootDir == null){
			throw new IllegalArgumentException("Argument 'rootDirectory' missing");
		}
		if (configFile == null){
			throw new IllegalArgumentException("Argument configurationFile missing");
		}			
		if (!rootDir.exists()){
			throw new AdapterException("Root directory does not exist" + rootDir.getPath());
		}
		
		// Made absolute so every directory and file resolved from it below is absolute as well.
		this.rootDir=rootDir.getAbsoluteFile();
						
		// Must run first because the init methods read directories, adapterFiles and modelFiles,
		// which only unmarshal sets; initDirectories must also precede initAdapterFiles and
		// initModelFiles, which resolve paths against inputDir, outputDir, stateDir and
		// workingDir.
		unmarshal(configFile);
		
		initDirectories();
		initAdapterFiles();
		initModelFiles();
		initSimulationTimestep();
	}	
	
	private void unmarshal(File configurationFile) throws AdapterException{
		
		
		if (configurationFile==null){
			return;
		}
		
		// Used only by the NumberFormatException message if parsing fails; once the XML is read it
		// holds the raw ribasimVersion text, e.g. "6.0", which then appears in that message.
		String version="7";
		BufferedReader reader = null;

		try {
				Unmarshaller unmarshaller = new Unmarshaller(RibasimModelComplexType.class);
	
				reader = new BufferedReader(new FileReader(configurationFile) );
				InputSource inputSource = new InputSource(reader);
				// The system id lets the SAX parser resolve relative references against the
				// configuration file and name it in parse errors.
				inputSource.setSystemId(configurationFile.toString());                    
				RibasimModelComplexType ribasimModelComplexType= (RibasimModelComplexType)unmarshaller.unmarshal( inputSource );
				
				simulationTimestepType=ribasimModelComplexType.getSimulationTimestep();
				
				version=ribasimModelComplexType.getRibasimVersion();
				
				ribasimVersion=Integer.parseInt(version);					
	
				description = ribasimModelComplexType.getDescription();
				directories = ribasimModelComplexType.getDirectories();
				adapterFiles = ribasimModelComplexType.getAdapterfiles();
				modelFiles=ribasimModelComplexType.getModelFiles();
	
		} 
		catch (NumberFormatException e) {
			throw new AdapterException("Cannot read " + version + " as integer " + e.getMessage(),e );
		}
		catch (Exception e) {
			throw new AdapterException(e.getMessage(),e );
		}
		finally {
			// Runs on success and failure alike; a failing close is ignored so it cannot hide the
			// result or an earlier exception.
			if (reader != null) {
				try {
					reader.close();
				}
				catch (IOException e) {
					// nothing more to do when closing fails
				}
			}
		}
	}
	
	/**
	 * Matching ignores case, so "Decade" and "DECADE" both give SIMULATION_TIMESTEP_DECADE (3); an
	 * unmatched text leaves the default MONTH.
	 */
	private void initSimulationTimestep(){
		if (simulationTimestepType!=null){
			String type=simulationTimestepType.toString();
			if (type.compareToIgnoreCase("month")==0){
				simulationTimestep=SIMULATION_TIMESTEP_MONTH;
			}
			else if (type.compareToIgnoreCase("half-month")==0){
				simulationTimestep=SIMULATION_TIMESTEP_HALF_MONTH;
			}
			else if (type.compareToIgnoreCase("decade")==0){
				simulationTimestep=SIMULATION_TIMESTEP_DECADE;
			}
			else if (type.compareToIgnoreCase("week")==0){
				simulationTimestep=SIMULATION_TIMESTEP_WEEK;
			}
		}
	}
	
	private void initDirectories() throws AdapterException{
		
		// Each configured subdirectory is resolved against rootDir, not against workingDir; the
		// work, input and output directories fall back to rootDir or workingDir when unset, and
		// the state directory falls back to rootDir.
		workingDir=rootDir;
		if  (directories.getWorkDir()!= null){
			workingDir=new File(rootDir,directories.getWorkDir());
		}
		if (!workingDir.exists()){
			throw new AdapterException("Model directory does not exist" + workingDir.getPath());
		}
		
		
		inputDir=workingDir;
		if  (directories.getInputDir()!= null){
			inputDir=new File(rootDir,directories.getInputDir());
		}
		if (!inputDir.exists()){
			throw new AdapterException("InputDir directory does not exist" + inputDir.getPath());
		}		
		
		
		outputDir=workingDir;
		if  (directories.getOutputDir()!= null){
			outputDir=new File(rootDir,directories.getOutputDir());
		}
		if (!outputDir.exists()){
			throw new AdapterException("Output directory does not exist" + outputDir.getPath());
		}			
	
		stateDir=rootDir;
		if  (directories.getStateDir()!= null){
			stateDir=new File(rootDir,directories.getStateDir());
		}
		if (!stateDir.exists()){
			throw new AdapterException("State directory does not exist" + stateDir.getPath());
		}		
}	
	
	private void initAdapterFiles() throws AdapterException{		
	
		
		//StateFile
		if (adapterFiles.getStateFile()!=null){
			// The state descriptor is looked up in stateDir, which initDirectories must already
			// have set.
			File stateXMLFile=new File(stateDir, adapterFiles.getStateFile());
			
			if (!stateXMLFile.exists()){
				throw new AdapterException("State XML File does not exist" + stateXMLFile.getPath());
			}
			xmlStateFile=stateXMLFile;
			
			// Fills readStateFile and writeStateFile; both stay null when no state file is
			// configured.
			readStateXmlFile(stateXMLFile);
		}		
		// Input entries resolve against inputDir and output entries against outputDir, so the same
		// relative name in each list can point to different files.
		inputFiles = iniAdapterFiles(inputDir, adapterFiles.getInputFile());
		outputFiles = iniAdapterFiles(outputDir, adapterFiles.getOutputFile());

		if (adapterFiles.getDiagnosticFile() != null)
		{
			// Resolved against workingDir and not checked for existence, unlike the input and
			// conversion files.
			diagnosticsFile = new File(workingDir,adapterFiles.getDiagnosticFile());
		}
		
	}

	
	private void initModelFiles() throws AdapterException{	
		
		if  (modelFiles.getLogFile()!= null){
			// Left null when no log file is configured; existence is not checked.
			logFile=new File(workingDir,modelFiles.getLogFile());
		}
	}
	
	
	
	
	private void readStateXmlFile(File stateXMLFile) throws AdapterException {
					
		try {
			PiStateDescriptorReader piStateDescriptorReader = new PiStateDescriptorReader(stateXMLFile);
			
			try {
				// Only the first state location in the descriptor is used; any further ones are
				// ignored.
				StateLocation stateLocation = (StateLocation)piStateDescriptorReader.getStateLocations().get(0);
					
				if (stateLocation.getReadLocation() != null) 
				{
					// The read location is optional and is resolved against the input directory,
					// while the write location is always resolved against the output directory.
					readStateFile = FileUtils.getAbsoluteFile(getInputDir(), stateLocation.getReadLocation());
				}

				writeStateFile = FileUtils.getAbsoluteFile(getOutputDir(), stateLocation.getWriteLocation());
			}
			finally {
				// Closed in a finally block so the descriptor reader is released even when reading
				// a location fails.
				piStateDescriptorReader.close();
			}
		}
		catch (IOException e )  {
			throw new AdapterException(e.getMessage(), e);
		}
	}
	
	
	public File getXmlStateFile() {
		return xmlStateFile;
	}	
		
	
	/**
	 * Turns each XML file entry into a RibasimFile, in document order, with all three paths
	 * resolved against the same directory.
	 */
	private ArrayList iniAdapterFiles (File directory, RibasimFileComplexType[] fileComplexType) throws AdapterException {
		
		ArrayList files= new ArrayList();
		
		RibasimFile ribasimFile;
			
		for(int iFile=0; iFile< fileComplexType.length;iFile++){
			
			RibasimFileComplexType ribasimFileComplexType = fileComplexType[iFile];
			
			
			File fileIn = new File(directory,ribasimFileComplexType.getFileIn());
			// The input file must already exist; the first missing one aborts the whole
			// configuration.
			if (!fileIn.exists()){
				throw new AdapterException("fileIn " + fileIn.getPath() + " does not exist");
			}
			
			 File fileOut=null;
			
			 String strFileOut=ribasimFileComplexType.getFileOut(); 
					 
			 // A blank fileOut leaves fileOut null; a non-blank one that already exists is deleted
			 // here, while the configuration is built.
			 if(strFileOut.trim().length() >0){
				 fileOut = new File(directory,ribasimFileComplexType.getFileOut());
				
				if (fileOut.exists()){
					fileOut.delete();
				}
			 }
			 
			 File conversionFile=null;
			 
			 // The conversion file is optional, but when given it must exist.
			 if (ribasimFileComplexType.getConversionfile()!=null){
				 conversionFile = new File(directory,ribasimFileComplexType.getConversionfile());
					if (!conversionFile.exists()){
						throw new AdapterException("Conversion File " + conversionFile.getPath() + " does not exist");
					}
			 }
			 
			 String inputFileType= ribasimFileComplexType.getType().toString();
			 
			 ribasimFile=new RibasimFile(fileIn, fileOut,inputFileType,conversionFile);  
			 files.add(ribasimFile);
		}
		
		return files;
	}
	
	
	
	
	public String getDescription() {
		return description;
	}
	
	/**
	 * An index at or past the end returns null instead of throwing.
	 */
	public RibasimFile getInputFile(int index){
		if (index<inputFiles.size()){
			return (RibasimFile)inputFiles.get(index);
		}
		else{
			return null;
		}	
	}
	
	public int getInputFileCount() {
		if (inputFiles !=null){
			return inputFiles.size();
		}
		else{
			return 0;
		}
	}
	
	public RibasimFile getOutputFile(int index){
		if (index<outputFiles.size()){
			return (RibasimFile)outputFiles.get(index);
		}
		else{
			return null;
		}		
	}

	public int getOutputFileCount() {
		if (outputFiles !=null){
			return outputFiles.size();
		}
		else{
			return 0;
		}
	}
	
	

	public File  getWorkingDir(){
		return workingDir;
	}
	

	public File getInputDir() {
		return inputDir;
	}


	public File getOutputDir() {
		return outputDir;
	}


	public File getStateDir() {
		return stateDir;
	}
	
	public File getReadStateFile() {
		return readStateFile;
	}
	
	public File getWriteStateFile() {
			return writeStateFile;
	}	
	
	public int getSimulationTimestep() {
		return simulationTimestep;
	}	
	
	@Override
	public File getDiagnosticsFile() {
		return diagnosticsFile;
	}	
	
	@Override
	public int getDebugLevel() {
		return 0; // XXX Not implemented
	}
	

	public int getRibasimVersion() {
			return ribasimVersion;
	}	
	
	
	/**
	 * Inner (non-static) holder for one resolved file entry: input path, optional output path,
	 * type text from the XML and optional conversion file.
	 */
	public class RibasimFile{
		
		File fileIn;
		File fileOut;
		File conversionFile;
		String fileType;
		

		public RibasimFile(File fileIn, File fileOut, String fileType,File conversionFile){
			this.fileIn=fileIn;
			this.fileOut=fileOut;
			this.fileType=fileType;
			this.conversionFile=conversionFile;
		}
		
		public File getFileIn() {
			return fileIn;
		}
		
		public File getFileOut() {
			return fileOut;
		}
			
		public String getFileType(){
			return fileType;
		}
		
		public File getConversionFile(){
			return conversionFile;
		}	
	}
}
