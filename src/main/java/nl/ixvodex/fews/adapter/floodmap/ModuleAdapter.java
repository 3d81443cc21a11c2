package nl.ixvodex.fews.adapter.floodmap;

import java.io.File;
import java.io.IOException;

import nl.ixvodex.fews.pi.PiDiagnostics;
import nl.ixvodex.fews.pi.PiStateDescriptor;
import nl.ixvodex.fews.pi.StateLocation;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TimeZoneUtils;

/** 
 * The ModuleAdapter implements common functions which can be used by PI-related adapters(and/or modules). 
 */
@Deprecated
public class ModuleAdapter {
	
	protected final String INSTANTANEOUS = "instantaneous"; 
	private ModuleAdapterConfiguration config  = null;
	private File rootDir = null;
   private int debugLevel = 1;
   private File logFile = null;
   private LogMessage logMessage = new LogMessage();
   private PiDiagnostics diagnostics = null;	
   private PiDiagnostics defaultDiagnostics;
   private String[] args;
			   
	/**
	 * Initialisation of the ModuleAdapter.
	 */
	protected ModuleAdapter() {}
	
	/** 
	 * Run function. To be implemented in the sub class which extends this class.
	 * @param args array with arguments.
	 * @return exit code
	 */
	@Deprecated
	protected int run(String[] args) throws Exception
	{
		throw new RuntimeException("Run function to be implemented in extending Class");
	}
	
	/** 
	 * To be implemented in the sub class which extends this class.
	 * @param configurationFile
	 * @return ModuleAdapterConfiguration
	 * @throws AdapterException
	 */
	@Deprecated
	protected ModuleAdapterConfiguration initConfigurationFile(File configurationFile) throws AdapterException
	{
		throw new RuntimeException("Run function to be implemented in extending Class");
	}
	/** 
	 * This function can be implemented to delete files
	 * @param config
	 * @throws AdapterException
	 */
	
	@Deprecated
	protected void deleteFiles(ModuleAdapterConfiguration config) throws AdapterException
	{
	}
	
	/**
    * Initialises the ModuleAdapter (and/or its subclass). 
    * @param extClass name of the extending class, used for the default diagnostics and log file names.
    * @param args[0] (required) full qualifying path to the directory where the diagnostics XML 
                   files and general log to be stored. For example, d:\FEWS\Diagnostics.
                   This directory must exist
    * @param args[1] (required) Path to the XML configuration file.
    * @return return 0 for ok.                                             
    */
	@Deprecated
	public int initialize(String extClass, String[] args)
	{
		// Arguments are checked before any log or diagnostics exist, so bad arguments throw
		// instead of returning 1.
		if (args == null) throw new IllegalArgumentException("Arguments missing");
		int expectedArgs = 2;
		if (args.length < expectedArgs) throw new IllegalArgumentException("Incorrect number of arguments expected atleast " + expectedArgs);
		if (args[0] == null) throw new IllegalArgumentException("Argument 'rootDirectory' missing");
		if (args[1] == null) throw new IllegalArgumentException("Argument configurationFile missing");
		rootDir = new File(args[0]);  //Diagnostics
		if(rootDir.exists() == false || rootDir.isDirectory() == false)
		{
			// No diagnostics file is open yet, so this message reaches only logMessage.
			writeError("Root directory does not exist" + rootDir.getPath());
			return 1;
		}		
      // Only the simple class name is used, in lower case. For example "a.b.FloodMapAdapter" gives
      // "floodmapadapter.xml" and "floodmapadapter.log". A name without a dot is used whole,
      // because lastIndexOf returns -1.
      String className = extClass.substring(extClass.lastIndexOf('.') + 1).toLowerCase();
		String defaultDiagnosticsFileName = className + ".xml";
		String defaultLogFileName = className + ".log";
		File defaultDiagnosticsFolder = new File(rootDir, "diagnostics");					
		if(defaultDiagnosticsFolder.exists() == false)
		{
			// Only this last folder level is created; rootDir was checked above to exist.
			defaultDiagnosticsFolder.mkdir();
		}			
		File defaultDiagnosticsFile = new File(defaultDiagnosticsFolder, defaultDiagnosticsFileName);
		// Removing the old file means nothing from a previous run remains in the default
		// diagnostics.
		if(defaultDiagnosticsFile.exists())
		{
			defaultDiagnosticsFile.delete();
		}		   
		try {
			// A failure here is only reported and does not stop the run; defaultDiagnostics then
			// stays null and the write methods skip it.
			defaultDiagnostics = initDiagnosticFile(defaultDiagnosticsFile);
		} catch (AdapterException ade) {
			writeError(ExceptionUtils.getMessage(ade));
		}
		
		// init the log file
		logFile = new File(rootDir, defaultLogFileName);
		// The debug level is handed over only at this point, so setDebugLevel must be called
		// before initialize for it to reach the log.
		logMessage.initLogFile(logFile, debugLevel);
		// end init log file
		String configFilePath = args[1];
		// A relative configuration path is resolved against rootDir, not against the working
		// directory.
		File configFile = FileUtils.getAbsoluteFile(rootDir, configFilePath);
		if(configFile.exists() == false || configFile.isFile() == false)
		{
			writeError("Configuration file does not exist:"  +   configFile.getAbsolutePath());
			return  1;
		}
      // argumentCount and getArgument depend on a call of initialize that gets past this point.
      this.args = args;
		
		try {
			// Subclasses must override this hook. The base version throws a RuntimeException,
			// which is not caught here.
			config = initConfigurationFile(configFile);
		} catch (AdapterException e) {
			writeError(ExceptionUtils.getMessage(e));
			return 1;
		}	
    // optional delete function for surplus files	
	try {
	  	// Runs only after the configuration has loaded, because the hook receives it. The base
	  	// version does nothing.
	  	deleteFiles(config);
	  } catch (AdapterException e) {
	  	writeError(ExceptionUtils.getMessage(e));
			return 1;
	   }	
		//init diagnostics
		if ((config.getDiagnosticsFile() != null) && !config.getDiagnosticsFile().getPath().equalsIgnoreCase(defaultDiagnosticsFile.getPath()))
		{
			try {
				diagnostics = initDiagnosticFile(config.getDiagnosticsFile());
			} catch (AdapterException ade) {
				writeError(ExceptionUtils.getMessage(ade));
				return 1;
			}
		}
		
		return 0;		
	}

	/**
	 * Writes debug message to log and/or diagnostics.
	 * @param s message to write.
	 */
	@Deprecated
	public void writeDebug(String s)
	{
		// Debug messages go only to the default diagnostics, never to the configured one.
		if(defaultDiagnostics != null){ defaultDiagnostics.debug(s);}
      logMessage.setDebugMessage(s);
	}
	/**
	 * Writes message to log and/or diagnostics.
	 * @param s message to write.
	 */
	@Deprecated
	public void writeMsg(String s)
	{
		if(diagnostics != null){ diagnostics.info(s);}
		if(defaultDiagnostics != null){ defaultDiagnostics.info(s);}
		logMessage.setMessage(s);
	}

	/**
	 * Writes info message to log and/or diagnostics.
	 * @param s message to write.
	 */
	@Deprecated
	public void writeInfo(String s)
	{
		if(diagnostics != null){ diagnostics.info(s);}
		if(defaultDiagnostics != null){ defaultDiagnostics.info(s);}
		logMessage.setInfoMessage(s);
	}

	/**
	 * Writes error message to log and/or diagnostics.
	 * @param s message to write.
	 */
	@Deprecated
	public void writeError(String s)
	{
		if(diagnostics != null){ diagnostics.error(s);}
		if(defaultDiagnostics != null){ defaultDiagnostics.error(s);}
		logMessage.setErrorMessage(s);
	}

	/**
	 * Writes warning message to the log and/or diagnostics.
	 * @param s message to write.
	 */
	@Deprecated
	public void writeWarn(String s)
	{
		if(diagnostics != null){ diagnostics.warn(s);}
		if(defaultDiagnostics != null){ defaultDiagnostics.warn(s);}
		logMessage.setWarnMessage(s);
	}

	/**
	 * Writes fatal message to the log and/or diagnostics.
	 * @param s message to write.
	 */
	@Deprecated
	public void writeFatal(String s)
	{
		if(diagnostics != null){ diagnostics.fatal(s);}
		if(defaultDiagnostics != null){ defaultDiagnostics.fatal(s);}
		logMessage.setFatalMessage(s);
	}

	/**
	 *  closes the opened generic logfile.
	 * @return 0
	 */
	@Deprecated
	public int closeLog()
	{
		logMessage.closeLog();
		return 0;
	}

	/**
	 * closes the diagnostic file.
	 * @param diagnostics, the diagnostic file
	 * @return the error code; 0 no error; otherwise error
	 */
	@Deprecated
	public int closeDiagnostics(PiDiagnostics diagnostics) 
   {
		// A null diagnostics object counts as success and returns 0.
		int errorCode = 0;
		if(diagnostics!=null)
		{
			try 
			{
				diagnostics.write();
			}
			catch (IOException e) 
			{
				logMessage.setErrorMessage(ExceptionUtils.getMessage(e));
				errorCode = 1;
         }
		}
      return errorCode;
	}

   /**
	 * finish the run
	 * @param exitCode exit code to return when closing succeeds
	 * @return exit code
	 */
   @Deprecated
   public int close(int exitCode)
	{
		// A non-zero code returned by closeDiagnostics, or an exception raised here, sets
		// exitCode to 1.
		try 
      {
         if (closeDiagnostics(defaultDiagnostics) != 0) exitCode = 1;
         if (closeDiagnostics(diagnostics) != 0) exitCode = 1;
			closeLog();
		} 
      catch (Exception e) 
		{
			writeError(ExceptionUtils.getMessage(e));
			exitCode = 1;
		}
		return exitCode;
	}

   /**
    * @return configuration of a Module
    */
   @Deprecated
   public ModuleAdapterConfiguration getConfig()
   {
      return config;
   }

   /**
    * @return root directory or working directory
    */
   @Deprecated
   public File getRootDir()
   {
      return rootDir;
   }

   /**
    * @return argument count from main program
    */
   @Deprecated
   public int argumentCount()
   {
      return args.length;
   }
   /**
    * @param index giving the index of the argument
    * @return the argument or null if there is no argument at that index
    */
   @Deprecated
   public String getArgument(int index)
   {
      // Only an index past the end gives null; a negative index throws.
      if (index >= args.length) return null;
      return args[index];
   }

   /**
    * Method to set the debug level.
    * @param debugLevel
    */
   @Deprecated
   public void setDebugLevel(int debugLevel)
   {
      // Negative levels are clamped to 0.
      if (debugLevel < 0) debugLevel = 0;
      this.debugLevel = debugLevel;
   }

	/**
	 * Init the diagnostic file.
	 * @param diagnosticsFile
	 * @return PiDiagnostics, or null if no file is given
	 * @throws AdapterException
	 */
	@Deprecated
	public PiDiagnostics initDiagnosticFile(File diagnosticsFile) throws AdapterException
	{
		// check if the diagnostic file is provided
		PiDiagnostics diagnostic = null;
		// A null file gives a null result rather than an exception.
		if (diagnosticsFile != null)
		{
			try 
			{
				diagnostic =  new PiDiagnostics(diagnosticsFile);
			} 
			catch (IOException e)
			{
				throw new AdapterException(ExceptionUtils.getMessage(e), e);
			}
		}
		return diagnostic;
	}

	/** 
	 * Writes XML file of state.
	 * @param inputStateFile input state descriptor file
	 * @param outputStateFile output state descriptor file
	 * @param runEnd , time in milliseconds (since January 1, 1970, 00:00:00 GMT) to set as 
    *                 state end time
	 * @throws AdapterException
	 * @throws IOException
	 */
	@Deprecated
	public void writeStateFile(File inputStateFile, File outputStateFile, long runEnd) throws AdapterException, IOException
	{
		//Write state
		if (inputStateFile.exists())
		{
         // The descriptor is read in GMT, matching runEnd in milliseconds since the epoch.
         PiStateDescriptor descriptor = PiStateDescriptor.readFrom(inputStateFile, TimeZoneUtils.GMT);
         String stateId = descriptor.getId();
         PiStateDescriptor.Builder builder = new PiStateDescriptor.Builder();
         // The state id is kept and the time is replaced by runEnd.
         builder.setId(stateId);
         builder.setTime(runEnd);
			int count = descriptor.getLocationCount();
			for(int i=0;i<count;i++)
			{
				StateLocation loc = descriptor.getLocation(i);
				File file = loc.getWriteLocation();
				// Relative write locations are resolved against rootDir.
				if (!file.isAbsolute())
					file = FileUtils.getAbsoluteFile(rootDir, file);
				if((file != null) && file.exists())
					builder.addLocation(loc);
				else
				{
					// The first missing location aborts the method, so the output descriptor is
					// not written at all.
					writeError("Output state location (file) does not exist for state id: " + stateId + " - file: " + file.getAbsolutePath());
					throw new AdapterException("Output state location (file) does not exist for state id: " + stateId);
				}
			}
         //Write output state
         builder.build().writeTo(outputStateFile, TimeZoneUtils.GMT);
		}
		else
		{
			throw new AdapterException("State XML file/folder does not exist: " + inputStateFile.getPath());
		}		
	}
}
