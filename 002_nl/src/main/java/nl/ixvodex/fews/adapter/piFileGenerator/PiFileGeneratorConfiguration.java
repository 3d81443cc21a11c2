/*
 * Reads a PI file generator XML configuration through Castor and turns it into values that are
 * ready to use: working directory, date format, map stack output files, time step, output period
 * and optional pre and post run activities. The constructor relies on call order: unmarshal fills
 * general, activity, preActivity and postActivity, and initGeneral then resets workDir relative to
 * the root directory before initOutputFiles and readExecuteActivity use it. The period is anchored
 * at time0, and getTimes combines it with the time step. The inner classes PiFileOutputFile and
 * RunActivity carry the output file descriptions and the commands to run.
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

import nl.ixvodex.fews.castor.EnvironmentVariableComplexType;
import nl.ixvodex.fews.castor.ExecuteActivityComplexType;
import nl.ixvodex.fews.castor.PiFileGeneratorActivityComplexType;
import nl.ixvodex.fews.castor.PiFileGeneratorComplexType;
import nl.ixvodex.fews.castor.PiFileGeneratorGeneralComplexType;
import nl.ixvodex.fews.castor.PiMapStackFileComplexType;
import nl.ixvodex.fews.castor.types.GridFileEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.pi.PiGridFileType;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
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

	private File diagnosticsFile = null;

	/**
	 * Raw list whose elements are PiFileOutputFile instances built by initOutputFiles.
	 */
	private ArrayList outputFileList;

	private long time0;
	private TimeStep timeStep;

	private Period period;

	private File workDir;
	private DateFormat dateFormat;

	/**
	 * Type code given to every output file created here; PiFileOutputFile.isMapStackFile compares
	 * against it.
	 */
	private final int MAPSTACKFILE = 0;

	public PiFileGeneratorConfiguration(File rootDirectory, File configurationFile, long time0) throws AdapterException
	{

		if (rootDirectory == null)
		{
			throw new IllegalArgumentException("Argument 'rootDirectory' missing");
		}
		if (configurationFile == null)
		{
			throw new IllegalArgumentException("Argument configurationFile missing");
		}
		if (!rootDirectory.exists())
		{
			throw new AdapterException("Root directory does not exist" + rootDirectory.getPath());
		}

		this.rootDir = rootDirectory.getAbsoluteFile();
		// A provisional value that initGeneral replaces with the configured working directory
		// under rootDir.
		this.workDir = rootDirectory;
		this.time0 = time0;

		// Read XML configuration file
		unmarshal(configurationFile);
		// Must come after unmarshal, which sets general, and before initOutputFiles and the
		// activity readers, which resolve paths against workDir.
		initGeneral();
		outputFileList = initOutputFiles();
		timeStep = createTimeStep();
		// Requires activity from unmarshal and time0 from above.
		period = createPeriod();

		// Pre and post activities are optional, so the matching getters return null when they are
		// absent.
		if (preActivity != null)
		{
			preRunActivity = readExecuteActivity(workDir, workDir, preActivity);
		}
		if (postActivity != null)
		{
			postRunActivity = readExecuteActivity(workDir, workDir, postActivity);
		}
	}

	private ArrayList initOutputFiles()
	{
		ArrayList outputFiles = new ArrayList();

		// Only map stack entries of the activity choice produce output files; each map stack XML
		// file is resolved against workDir.
		if (activity.getPiFileGeneratorActivityComplexTypeChoice().getMapStackFileCount() > 0)
		{
			Enumeration enumMapStackFile = activity.getPiFileGeneratorActivityComplexTypeChoice().enumerateMapStackFile();
			while (enumMapStackFile.hasMoreElements())
			{
				PiMapStackFileComplexType mapStackFile = (PiMapStackFileComplexType)enumMapStackFile.nextElement();
				String gridFilePattern = mapStackFile.getGridFilepattern();
				File xmlFile = new File(workDir, mapStackFile.getMapStackXMLFile());
				String parameterId = mapStackFile.getParameterID();
				String locationId = mapStackFile.getLocationID();
				final GridFileEnumStringType gridFileEnumStringType = mapStackFile.getGridFileType();
				final PiGridFileType fileType = getPiMapStackType(gridFileEnumStringType);
				// The grid file pattern goes into the fileName slot of PiFileOutputFile.
				PiFileOutputFile outputMapStack = new PiFileOutputFile(MAPSTACKFILE, xmlFile, fileType, gridFilePattern, parameterId, locationId);
				outputFiles.add(outputMapStack);
			}
		}

		return outputFiles;
	}

	/**
	 * Maps the configured grid file type to the PI grid type (PCRASTER becomes PCRGRID); any other
	 * value throws IllegalArgumentException.
	 */
	private PiGridFileType getPiMapStackType(final GridFileEnumStringType fileType)
	{
		if (fileType==GridFileEnumStringType.ASCII)
		{
			return PiGridFileType.ASCII;
		}
		else if (fileType==GridFileEnumStringType.PCRASTER)
		{
			return PiGridFileType.PCRGRID;
		}
		else if (fileType==GridFileEnumStringType.USGS)
		{
			return PiGridFileType.USGS;
		}
		else
		{
			throw new IllegalArgumentException();
		}
	}

	private void initGeneral()
	{
		// The configured work directory is always placed under rootDir, for example root
		// "/fews/mod" and "work" give "/fews/mod/work".
		workDir = new File(rootDir, general.getWorkDir());

		if (general.getDateFormat() != null)
		{
			// Uses the configured SimpleDateFormat pattern if given, otherwise the default
			// date-time format of the default locale.
			dateFormat = new SimpleDateFormat(general.getDateFormat());
		}
		else
		{
			dateFormat = SimpleDateFormat.getDateTimeInstance();
		}
	}

	/**
	 * Reads the file through a buffered reader that try-with-resources closes, and turns Castor
	 * marshal, validation and I/O errors into AdapterException while keeping the cause.
	 */
	private void unmarshal(File configurationFile) throws AdapterException
	{
		PiFileGeneratorComplexType configuration;
		if (configurationFile == null)
		{
			return;
		}
		try
		{
			try( Reader reader = new BufferedReader(new FileReader(configurationFile)))
			{
				final Unmarshaller unmarshaller = new Unmarshaller(PiFileGeneratorComplexType.class);
				InputSource inputSource = new InputSource(reader);
				// The system id lets the parser resolve relative references and name the file in
				// its error messages.
				inputSource.setSystemId(configurationFile.toString());
				configuration = (PiFileGeneratorComplexType)unmarshaller.unmarshal(inputSource);
				preActivity = configuration.getPreActivity();
				postActivity = configuration.getPostActivity();
				activity = configuration.getActivity();
				general = configuration.getGeneral();
			}
		}
		catch(MarshalException e)
		{
			throw new AdapterException(e.getMessage(), e);
		}
		catch(ValidationException e)
		{
			throw new AdapterException(e.getMessage(), e);
		}
		catch(IOException e)
		{
			throw new AdapterException(e.getMessage(), e);
		}
	}

	public int getOutputFileCount()
	{
		return outputFileList.size();
	}

	/**
	 * An index at or past the end returns null instead of throwing; a negative index still makes
	 * the list throw.
	 */
	public PiFileOutputFile getPiFileOutputFile(int fileNum)
	{
		if (fileNum >= outputFileList.size())
		{
			return null;
		}
		else
		{
			return (PiFileOutputFile)outputFileList.get(fileNum);
		}
	}

	public GeoDatum getGeoDatum()
	{
		return GeoDatum.get(general.getGeoDatum());
	}

	public TimeStep getTimeStep() throws AdapterException
	{
		return timeStep;
	}

	/**
	 * Built once during construction, in GMT, from the activity's time step element.
	 */
	private TimeStep createTimeStep() throws AdapterException
	{
		try
		{
			return DataStoreCastorUtils.createTimeStepFromCastor(activity.getTimeStep(),
					TimeSteps.NONE, TimeZoneUtils.GMT);
		}
		catch(ValidationException e)
		{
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

		try
		{
			relativePeriod = CastorUtils.createRelativePeriodFromCastor(activity.getRelativePeriod());
		}
		catch(ValidationException e)
		{
			throw new AdapterException(e.getMessage(), e);
		}
		// Turns the relative period into an absolute period around time0.
		return relativePeriod.getPeriod(time0);
	}

	/**
	 * Computes the times again on every call from the stored time step and period.
	 */
	public long[] getTimes()
	{
		return timeStep.createTimesArray(period);
	}

	public RunActivity getPreActivity()
	{
		return preRunActivity;
	}

	public RunActivity getPostActivity()
	{
		return postRunActivity;
	}

	public DateFormat getDateFormat()
	{
		return dateFormat;
	}

	/**
	 * Builds a RunActivity from a Castor execute element; the executable takes precedence over a
	 * Java class name, and if neither is set the method returns null.
	 */
	public RunActivity readExecuteActivity(File adapterDirectory,
		File workingDirectory, ExecuteActivityComplexType executeActivity) throws AdapterException
	{
		ArrayList arguments = new ArrayList();
		if (executeActivity.getArguments() != null)
		{
			Enumeration enum2 = executeActivity.getArguments().enumerateArgument();
			String argument;

			while (enum2.hasMoreElements())
			{
				argument = (String)enum2.nextElement();
				// A relative argument is replaced by its canonical path only if it names an
				// existing file in adapterDirectory, so "input.xml" present there becomes absolute
				// while "-v" stays as written.
				if (!new File(argument).isAbsolute())
				{
					File potentialArgument = new File(adapterDirectory, argument);
					if (potentialArgument.isFile())
					{
						try
						{
							argument = potentialArgument.getCanonicalPath();
						}
						catch(IOException e)
						{
							throw new AdapterException(e.getMessage());
						}
					}
				}
				arguments.add(argument);
			}
		}
		ArrayList environmentVariables = new ArrayList();
		if (executeActivity.getEnvironmentVariables() != null)
		{
			Enumeration enum3 = executeActivity.getEnvironmentVariables().enumerateEnvironmentVariable();
			while (enum3.hasMoreElements())
			{
				EnvironmentVariableComplexType environmentVariable = (EnvironmentVariableComplexType)enum3
																		 .nextElement();
				String name = environmentVariable.getName();
				String value = environmentVariable.getValue();
				// Stored as "name=value" strings.
				environmentVariables.add(name + '=' + value);
			}
		}
		long timeOut;
		try
		{
			// The timeout must parse as a non-negative integer; a validation failure becomes an
			// AdapterException.
			timeOut = CastorUtils.parseNonNegativeInt(executeActivity.getTimeOut(), 1000000, "timeOut");
		}
		catch(ValidationException e)
		{
			throw new AdapterException(e.getMessage(), e);
		}
		RunActivity runActivity = null;
		if (executeActivity.getCommand().getExecutable() != null)
		{
			File exeFile = makeAbsoluteFile(adapterDirectory, executeActivity.getCommand().getExecutable());
			// A configured executable must exist after it is resolved, otherwise configuration
			// fails right away.
			if (!exeFile.exists())
			{
				throw new AdapterException(" Module " + exeFile.getAbsolutePath() + " not found ");
			}
			runActivity = new RunActivity(exeFile, workingDirectory, arguments, environmentVariables, timeOut);
		}
		else if (executeActivity.getCommand().getCommandComplexTypeSequence() != null)
		{
			String className = executeActivity.getCommand().getCommandComplexTypeSequence().getClassName();
			runActivity = new RunActivity(className, workingDirectory, arguments, environmentVariables, timeOut);
		}
		return runActivity;
	}

	/**
	 * Resolves a relative name against adapterDirectory and returns the canonical file, so
	 * "bin/../run.exe" becomes "<adapterDirectory>/run.exe".
	 */
	public File makeAbsoluteFile(File adapterDirectory, String configurationFileName) throws AdapterException
	{
		File file = new File(configurationFileName);
		if (!file.isAbsolute())
		{
			file = new File(adapterDirectory, configurationFileName);
		}
		try
		{
			file = file.getCanonicalFile();
		}
		catch(IOException e)
		{
			throw new AdapterException(" Problem getting file " + file.getAbsolutePath());
		}
		return file;
	}

	public File getDiagnosticsFile()
	{
		return diagnosticsFile;
	}

	public int getDebugLevel()
	{
		return 0;
	}

	/**
	 * Describes one output file: its XML file, grid file type, grid file name pattern, parameter
	 * and location; as an inner class it reads the outer MAPSTACKFILE code.
	 */
	protected class PiFileOutputFile
	{
		private int xmlFileType;
		private String fileName;
		private File xmlFileName;
		private String parameterId;
		private String locationId;
		private PiGridFileType fileType;

		public PiFileOutputFile(int xmlFileType, File xmlFileName, final PiGridFileType fileType, String fileName, String parameterId,
			String locationId)
		{
			this.xmlFileType = xmlFileType;
			this.xmlFileName = xmlFileName;
			this.fileName = fileName;
			this.fileType = fileType;
			this.parameterId = parameterId;
			this.locationId = locationId;
		}

		public String getFileName()
		{
			return fileName;
		}

		public File getXmlFileName()
		{
			return xmlFileName;
		}

		public String getParameterId()
		{
			return parameterId;
		}

		public String getLocationId()
		{
			return locationId;
		}

		public boolean isMapStackFile()
		{
			return xmlFileType == MAPSTACKFILE;
		}

		public PiGridFileType getFileType()
		{
			return fileType;
		}
	}

	/**
	 * Describes one command to run, either an executable file or a Java class name, with its
	 * working directory, arguments, "name=value" environment entries and timeout.
	 */
	public class RunActivity
	{
		private ArrayList arguments;
		private ArrayList environmentVariables;
		private File executable = null;
		private String className = null;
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

      /**
       * Each constructor sets only one of executable and className, so exactly one of isExecutable
       * and isJavaClass is true for instances created here.
       */
      public boolean isExecutable()
		{
			return executable != null && className == null;
		}

		public boolean isJavaClass()
		{
			return executable == null && className != null;
		}

		public File getWorkingDir()
		{
			return workingDir;
		}

		public ArrayList getArguments()
		{
			return arguments;
		}

		public void setArguments(ArrayList arguments)
		{
			this.arguments = arguments;
		}

		public ArrayList getEnvironmentVariables()
		{
			return environmentVariables;
		}

		public File getExecutable()
		{
			return executable;
		}

		public String getClassName()
		{
			return className;
		}

		/**
		 * Holds the process that the caller registers after starting it; it stays null until set.
		 */
		public void setProcessHandle(Process processHandle)
		{
			this.processHandle = processHandle;
		}

		public Process getProcessHandle()
		{
			return processHandle;
		}

		public long getTimeOut()
		{
			return timeOut;
		}

	}
}
