/*
 * Loads the generator's XML configuration with a Castor unmarshaller and turns it into the values
 * the generator reads: working directory, date format, output files, time step, period, and pre-
 * and post-activities. The constructor's order matters. unmarshal fills the raw Castor objects,
 * and initGeneral sets workDir. initOutputFiles and readExecuteActivity resolve paths against
 * workDir. createPeriod anchors the relative period at time0, and getTimes combines timeStep with
 * period. Two inner classes hold the prepared data: PiFileOutputFile describes one output, and
 * RunActivity describes a command with its arguments, environment, timeout and, after launch, its
 * process.
 */
package nl.ixvodex.fews.adapter.piFileGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;

import nl.ixvodex.fews.adapter.AdapterException;
import nl.ixvodex.fews.adapter.ModuleAdapterConfiguration;
import nl.ixvodex.fews.castor.EnvironmentVariableComplexType;
import nl.ixvodex.fews.castor.ExecuteActivityComplexType;
import nl.ixvodex.fews.castor.PiFileGeneratorActivityComplexType;
import nl.ixvodex.fews.castor.PiFileGeneratorComplexType;
import nl.ixvodex.fews.castor.PiFileGeneratorGeneralComplexType;
import nl.ixvodex.fews.castor.PiMapStackFileComplexType;
import nl.ixvodex.fews.castor.types.GridFileEnumStringType;
import nl.ixvodex.fews.pi.PiGridFileType;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.fews.system.data.config.region.TimeSteps;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.timeseries.TimeStep;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

public class PiFileGeneratorConfiguration extends ModuleAdapterConfiguration
{
  private File rootDir;
	private PiFileGeneratorGeneralComplexType general;
	private PiFileGeneratorActivityComplexType activity;
  private ExecuteActivityComplexType preActivity;
  private ExecuteActivityComplexType postActivity;
  private RunActivity preRunActivity;
  private RunActivity postRunActivity;

  // definition of internal storage of xml file information
  private File diagnosticsFile = null;
	private ArrayList outputFileList;
	/**
	 * Reference time passed in by the caller; createPeriod resolves the relative period against
	 * it.
	 */
	private long time0;
	private TimeStep timeStep;
	private Period period;
	private File workDir;
  private DateFormat dateFormat;

	// output file type
	private final int MAPSTACKFILE = 0;

  /**
   * Null arguments throw IllegalArgumentException, a missing root directory throws
   * AdapterException, and any failure in the steps below aborts construction.
   */
  public PiFileGeneratorConfiguration(File rootDir, File configFile, long time0) throws AdapterException
  {
    if (rootDir == null)
      throw new IllegalArgumentException("Argument 'rootDirectory' missing");
    if (configFile == null)
      throw new IllegalArgumentException("Argument configurationFile missing");

    if(!rootDir.exists())
      throw new AdapterException("Root directory does not exist" + rootDir.getPath());

    this.rootDir = rootDir.getAbsoluteFile();
    workDir = rootDir;	// replaced in initGeneral
    this.time0 = time0;
    unmarshal(configFile);
    initGeneral();
	  outputFileList = initOutputFiles();
	  timeStep = createTimeStep();
	  period = createPeriod();
    // Pre- and post-activities both use workDir as the directory for resolving paths and as the
    // process working directory.
    if (preActivity != null)
      preRunActivity = readExecuteActivity(workDir, workDir, preActivity);

    if (postActivity != null)
      postRunActivity = readExecuteActivity(workDir, workDir, postActivity);
  }

	/**
	 * Builds one entry per map-stack element in document order, with the XML file placed under
	 * workDir and the grid file pattern stored as the file name. It returns an empty list when
	 * there are none. An unsupported grid type throws IllegalArgumentException from
	 * getPiMapStackType, which escapes the constructor.
	 */
	private ArrayList initOutputFiles()
	{
		ArrayList fileList = new ArrayList();
		if (activity.getPiFileGeneratorActivityComplexTypeChoice().getMapStackFileCount() > 0)
		{
			Enumeration enumeration =
		    activity.getPiFileGeneratorActivityComplexTypeChoice().enumerateMapStackFile();

			while (enumeration.hasMoreElements())
			{
				PiMapStackFileComplexType mapStackFileComplexType = (PiMapStackFileComplexType)enumeration.nextElement();
				String gridFilePattern = mapStackFileComplexType.getGridFilepattern();
				File xmlFile = new File(workDir, mapStackFileComplexType.getMapStackXMLFile());
				String parameterID = mapStackFileComplexType.getParameterID();
				String locationID =   mapStackFileComplexType.getLocationID();
				GridFileEnumStringType gridFileType = mapStackFileComplexType.getGridFileType();
        PiFileOutputFile piFileOutputFile = new PiFileOutputFile(MAPSTACKFILE, xmlFile,
                  getPiMapStackType(gridFileType), gridFilePattern, parameterID, locationID);
				fileList.add(piFileOutputFile);
			}
		}
		return fileList;
	}

	/**
	 * Maps ASCII to ASCII, PCRASTER to PCRGRID and USGS to USGS by identity comparison; null or
	 * any other value throws IllegalArgumentException with no message.
	 */
	private PiGridFileType getPiMapStackType(GridFileEnumStringType type)
	{
		if (type == GridFileEnumStringType.ASCII)
		{
			return PiGridFileType.ASCII;
		}
		else if (type == GridFileEnumStringType.PCRASTER)
		{
			return PiGridFileType.PCRGRID;
		}
    else
		if (type == GridFileEnumStringType.USGS)
    {
			return PiGridFileType.USGS;
    }
		else
		{
			throw new IllegalArgumentException();
		}
	}

	/**
	 * workDir is taken relative to rootDir. A configured date pattern is used as given, otherwise
	 * the JVM's default date-time format applies.
	 */
	private void initGeneral()
  {
	  workDir       = new File(rootDir, general.getWorkDir());
	  if(general.getDateFormat() != null){
		  dateFormat = new SimpleDateFormat(general.getDateFormat());
	  }else{
		  dateFormat = SimpleDateFormat.getDateTimeInstance();
	  }
  }

  // unmarshal the XML configuration file
  private void unmarshal(File configurationFile) throws AdapterException
  {
    // The constructor already rejects a null file, so this return is not reached from there; it
    // would leave all Castor fields null.
    if (configurationFile == null)
      return;

    try
    {
	    // try-with-resources closes the reader even when unmarshalling fails; the system id lets
	    // the parser report and resolve locations relative to the configuration file.
	    try (Reader reader = new BufferedReader(new FileReader(configurationFile));){
        Unmarshaller um = new Unmarshaller(PiFileGeneratorComplexType.class);
        InputSource is = new InputSource(reader);
        is.setSystemId(configurationFile.toString());
        PiFileGeneratorComplexType piFileGeneratorComplexType = (PiFileGeneratorComplexType)um.unmarshal(is);

	      this.preActivity = piFileGeneratorComplexType.getPreActivity();
	      this.postActivity = piFileGeneratorComplexType.getPostActivity();
	      this.activity = piFileGeneratorComplexType.getActivity();
	      this.general = piFileGeneratorComplexType.getGeneral();
			}
    }
    catch (MarshalException e)
    {
      throw new AdapterException(e.getMessage(), e);
    }
    catch (ValidationException e)
    {
      throw new AdapterException(e.getMessage(), e);
    }
    catch (IOException e)
    {
      throw new AdapterException(e.getMessage(), e);
    }
  }

	public int getOutputFileCount(){
		return outputFileList.size();
	}

	/**
	 * An index at or past the end returns null, but a negative index still throws from
	 * ArrayList.get.
	 */
	public PiFileOutputFile getPiFileOutputFile(int index)
	{
		if (index >= outputFileList.size())
			return null;

		return (PiFileOutputFile)outputFileList.get(index);
	}

	/**
	 * Looked up from the configuration string on every call rather than cached.
	 */
	public GeoDatum getGeoDatum(){
		return GeoDatum.get(general.getGeoDatum());
	}

	public TimeStep getTimeStep() throws AdapterException
  {
    return timeStep;
	}

	private TimeStep createTimeStep() throws AdapterException
	{
		try{
			// Unspecified time steps fall back to TimeSteps.NONE, and the step is interpreted in
			// GMT.
			TimeStep timeStepFromCastor = CastorUtils.createTimeStepFromCastor(activity.getTimeStep(), TimeSteps.NONE, TimeZoneUtils.GMT);
			return timeStepFromCastor;
		}catch (ValidationException e){
			throw new AdapterException(e.getMessage(), e);
		}
	}

	public Period getPeriod()
  {
    return period;
  }

  private Period createPeriod() throws AdapterException
	{
		RelativePeriod relativePeriod;
		try{
			relativePeriod = CastorUtils.createRelativePeriodFromCastor(activity.getRelativePeriod());
		}catch (ValidationException e){
			throw new AdapterException(e.getMessage(), e);
		}
		// Turns the relative period into absolute start and end times at time0.
		return relativePeriod.getPeriod(time0);
	}

  public long[] getTimes()
  {
    // Returns a new array on each call, holding the times that timeStep places within period.
    return timeStep.createTimesArray(period);
  }

  public RunActivity getPreActivity() {return preRunActivity;}
  public RunActivity getPostActivity() {return postRunActivity;}
  public DateFormat getDateFormat() {return dateFormat;}

  /**
   * Relative arguments that name an existing file under workingDir are replaced by its canonical
   * path, and all others stay verbatim. For example, `data/in.txt` with `workDir/data/in.txt`
   * present becomes that file's full path, while `-v` or `$starttime$` is unchanged. Environment
   * variables become `name=value` strings. The executable, if given, is resolved against
   * workingDir and must exist. Otherwise a class name is used, and if neither is present the
   * result is null.
   */
  public RunActivity readExecuteActivity(File workingDir, File startUpDir, ExecuteActivityComplexType activityComplexType) throws AdapterException
  {
    ArrayList arguments = new ArrayList();
    if (activityComplexType.getArguments() != null)
    {
      Enumeration enumerateArgument = activityComplexType.getArguments().enumerateArgument();
      while (enumerateArgument.hasMoreElements())
      {
        String argument = (String)enumerateArgument.nextElement();
        if (!new File(argument).isAbsolute())
        {
			    // may be relative path to a file (which needs to be expressed as canonical path)
					// this path should not be associated with the exectuable directory but be relative
		      // to the working dorectory
			    File file = new File(workingDir, argument);

					if (file.isFile()) {
					  try{
							argument = file.getCanonicalPath();
					  } catch (IOException e) {
						  throw new AdapterException(e.getMessage());
					  }
					}
        }
        arguments.add(argument);
      }
    }

	  ArrayList environmentVariables = new ArrayList();
		if (activityComplexType.getEnvironmentVariables() != null)
		{
			Enumeration enumerateVariable = activityComplexType.getEnvironmentVariables().enumerateEnvironmentVariable();
			while (enumerateVariable.hasMoreElements())
			{
				EnvironmentVariableComplexType evct = (EnvironmentVariableComplexType)enumerateVariable.nextElement();
				String name = evct.getName();
				String value  = evct.getValue();
				environmentVariables.add(name + "=" + value);
			}
		}

	  // Default limit of 1,000,000 ms, about 16.7 minutes. The configured text is trimmed and
	  // parsed, so non-numeric text throws NumberFormatException, and zero or a negative value
	  // means no limit in the generator.
	  long timeOut = 1000000L;
		if(activityComplexType.getTimeOut() != null) {
			timeOut = Long.parseLong(activityComplexType.getTimeOut().trim());
		}

    RunActivity modelActivity = null;

	  if (activityComplexType.getCommand().getExecutable() != null)
    {
	    String file = activityComplexType.getCommand().getExecutable();
      File module = makeAbsoluteFile(workingDir, file);
		  if ( !module.exists()) {
			  throw new AdapterException(" Module " + module.getAbsolutePath() + " not found ");
	      }

	    modelActivity = new RunActivity(module, startUpDir, arguments, environmentVariables, timeOut);
    }
    else if (activityComplexType.getCommand().getCommandComplexTypeSequence() != null)
    {
      String className = activityComplexType.getCommand().getCommandComplexTypeSequence().getClassName();
	    modelActivity = new RunActivity(className, startUpDir, arguments, environmentVariables, timeOut);
    }

    return modelActivity;
  }

	// create an absolute pathname for the file given the parent directory name
  public File makeAbsoluteFile(File parentDir, String filepath) throws AdapterException
  {
    File file = new File(filepath);
    if (!file.isAbsolute())
      file = new File(parentDir, filepath);
    try
    {
      file = file.getCanonicalFile();
    }
    catch (IOException e)
    {
      throw new AdapterException(" Problem getting file " + file.getAbsolutePath());
    }
    return file;
  }


  @Override
  public File getDiagnosticsFile()
  {
    return diagnosticsFile;
  }

  @Override
  public int getDebugLevel()
  {
    // Always 0, whatever the configuration says.
    return 0;
  }

  /**
   * Read-only description of one output file; MAPSTACKFILE is the only type the configuration
   * assigns, so isMapStackFile is true for every entry built here.
   */
  protected class PiFileOutputFile
  {
		private int xmlFileType;
	  private String fileName;
		private File xmlFileName;
	  private String parameterId;
	  private String locationId;
		private PiGridFileType fileType;

	  public PiFileOutputFile(int xmlFileType, File xmlFileName, PiGridFileType fileType, String fileName,
			  String parameterId, String locationId)
	  {
		  this.xmlFileType = xmlFileType;
		  this.xmlFileName = xmlFileName;
		  this.fileName = fileName;
			this.fileType = fileType;

		  this.parameterId = parameterId;
		  this.locationId = locationId;
	  }

	  public String getFileName() {return fileName;}
	  public File   getXmlFileName() {return xmlFileName;}
	  public String getParameterId() {return parameterId;}
	  public String getLocationId() {return locationId;}
	  public boolean isMapStackFile() {return xmlFileType == MAPSTACKFILE;}
		public PiGridFileType getFileType() {return fileType;}
  }

	/**
	 * Each constructor sets exactly one of executable or className, which isExecutable and
	 * isJavaClass test. The arguments list is replaced once placeholders are substituted, and the
	 * process handle is stored after launch.
	 */
	public class RunActivity
  {
    private ArrayList arguments;
    private ArrayList environmentVariables;
    private File executable=null;
    private String className=null;
    private File workingDir;
    private Process processHandle;
	  private long timeOut;

    public RunActivity(File executable, File workingDir, ArrayList arguments, ArrayList environmentVariables, long timeOut)
    {
      this.arguments = arguments;
      this.environmentVariables = environmentVariables;
      this.executable = executable;
      this.workingDir = workingDir;
	    this.timeOut = timeOut;
    }

    public RunActivity(String className, File workingDir, ArrayList arguments, ArrayList environmentVariables, long timeOut)
    {
      this.arguments = arguments;
      this.environmentVariables = environmentVariables;
      this.className = className;
      this.workingDir = workingDir;
	    this.timeOut = timeOut;
    }

    public boolean isExecutable() {return (executable!=null)&&(className==null);}
    public boolean isJavaClass() {return (executable==null)&&(className!=null);}
    public File getWorkingDir() {return workingDir;}
    public ArrayList getArguments() {return arguments;}

	  public void setArguments(ArrayList arguments) {
      this.arguments = arguments;
	  }

	  public ArrayList getEnvironmentVariables() {return environmentVariables;}
    public File getExecutable() {return executable;}
    public String getClassName() {return className;}
    public void setProcessHandle(Process process) {processHandle = process;}
    public Process getProcessHandle() {return processHandle;}
	  public long getTimeOut() {return timeOut;}
  }
}
