package nl.ixvodex.fews.adapter.common;

import java.io.File;
import java.io.IOException;

import nl.ixvodex.fews.pi.PiDiagnostics;
import nl.ixvodex.fews.pi.PiStateDescriptor;
import nl.ixvodex.fews.pi.StateLocation;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TimeZoneUtils;

/**
 * ModuleAdapter supports most required functions for FEWS module adapter implementation.
 * 
 * For each new Module that needs to be implemented:
 * - Create new class java file that extends this ModuleAdapter class.
 * - In constructor of new class check minimal argument count and show help if required.
 * - In the constructor, call initialise function of this ModuleAdapter class to handle creating diagnostics, loading config file and get module configuration specific data based in the argument array.
 * - Call  setDebugLevel(debugLevel); to set the debug level.
 * - Implement check if new data needs run or not.
 * - Implement the data import.
 * - Each time a message or error is closed call  writeDebug, writeMsg or writeError.
 * - When the module adapter finishes a call to closeDiagnostics() is required to write the diagnostics file to disk.
 */

@Deprecated
public class ModuleAdapter
{
	// constants
	protected final String INSTANTANEOUS = "instantaneous";
	
	/**
	 * config is null until initialize loads it.
	 */
	private ModuleAdapterConfiguration config=null;
	private File rootDir = null;
	/**
	 * The log file takes this level only when initialize opens it. Calling setDebugLevel
	 * afterwards changes this field but not the filtering already set in logMessage.
	 */
	private int debugLevel = 1;
	private File logFile=null;
	private LogMessage logMessage =  new LogMessage();
	/**
	 * Optional second diagnostics file, created only when the configuration names a path different
	 * from the default one.
	 */
	private PiDiagnostics diagnostics = null;
	/**
	 * Always at rootDir/diagnostics/<simple class name>.xml when its creation succeeds.
	 */
	private PiDiagnostics defaultDiagnostics;

    private String[] args;

	//---------------------------------------------------------
	// CONSTRUCTORS
	//---------------------------------------------------------
	  protected ModuleAdapter()
	{
	}

	
	// ---------------------------------------------------------
	//  METHODS TO BE IMPLEMENTED BY SUB CLASS
	//---------------------------------------------------------

	@Deprecated
	protected int run(String[] args)throws Exception
	{
		throw new RuntimeException("Run function to be implemented in extending Class");
	}
	
	@Deprecated
	protected ModuleAdapterConfiguration initConfigurationFile(File configFile)throws AdapterException
	{
		throw new RuntimeException("Run function to be implemented in extending Class");
	}
	
	@Deprecated
	 protected void deleteFiles(ModuleAdapterConfiguration configuration)throws AdapterException
	{
	}

	
	// ---------------------------------------------------------
	//  PUBLIC METHODS
	//---------------------------------------------------------
    
    @Deprecated
    public int initialize(String className, String[] args)
    {
    	// 1) Check arguments
         
        if (args==null)
        {
             throw new IllegalArgumentException("Arguments missing");
        }
        
        // args[0] is the root directory and args[1] the configuration file path; further arguments
        // are kept for getArgument.
        if (args.length<2)
        {
             throw new IllegalArgumentException("Incorrect number of arguments expected atleast 2");
        }

        if (args[0]==null) 
        {   
        	throw new IllegalArgumentException("Argument 'rootDirectory' missing");
        }          
        if (args[1]==null) 
        {   
        	throw new IllegalArgumentException("Argument configurationFile missing");
        }           
        rootDir = new File(args[0]);
        if (!rootDir.exists() || !rootDir.isDirectory())
        {
        	writeError("Root directory does not exist"+rootDir.getPath());
        	return 1;
        }
        
        // 2) Create diagnostics file
        
        String diagClassName = className.substring(className.lastIndexOf('.') + 1).toLowerCase();
            	String diagFileName = diagClassName+".xml";
            	String logFileName = diagClassName+".log";
            
        File  diagRootDir = new File(rootDir, "diagnostics");
            if (!diagRootDir.exists()) {
                // mkdir creates one level only, which is enough because rootDir was checked to
                // exist above.
                diagRootDir.mkdir();
            }

            File diagFile = new File(diagRootDir, diagFileName);
            if (diagFile.exists())
            {
			// A diagnostics file from an earlier run is removed so this run's messages are not
			// mixed with it.
			diagFile.delete();
            }
            	try {
            		// A failure here does not stop initialization; messages then go only to the
            		// log and the optional diagnostics.
            		defaultDiagnostics = initDiagnosticFile(diagFile);
            	} catch (AdapterException e) {
            		writeError(ExceptionUtils.getMessage(e));
            	}
     
            	
        // 3) Create log file 	
        
        logFile = new File(rootDir, logFileName);
        logMessage.initLogFile(logFile, debugLevel);
          
		

        // 4) Open config file
          String configFileName = args[1];
        File configFile = FileUtils.getAbsoluteFile(rootDir, configFileName);
        if (!configFile.exists() || !configFile.isFile())
        {
        	writeError("Configuration file does not exist:"+configFile.getAbsolutePath());
        	return 1;
        }

        // 5) get Configuration
        
            this.args = args;
            try {
            // The base implementation throws a RuntimeException that is not caught here, so
            // subclasses must override it.
            config = initConfigurationFile(configFile);
            } catch (AdapterException e) {
                writeError(ExceptionUtils.getMessage(e));
            return 1;
              }
              
            // delete any old input files of file patterns
              
              try {
            	 // Runs only after the configuration loads, because the file patterns come from
            	 // it. The base version does nothing.
            	 deleteFiles(config);
              } catch (AdapterException e) {
            	  writeError(ExceptionUtils.getMessage(e));
            	  return 1;
              } 
              
            // Create diagnosic file
                
            if (config.getDiagnosticsFile()!=null && !config.getDiagnosticsFile().getPath().equalsIgnoreCase(diagFile.getPath()))
            {
	            try {
	            	diagnostics = initDiagnosticFile(config.getDiagnosticsFile());
	            } catch (AdapterException e) {
	                writeError(ExceptionUtils.getMessage(e));
	              	return 1;
	            }
            }
			return 0;
    }

	@Deprecated
	public void writeDebug(String msg)
	{
		// Debug messages go only to the default diagnostics and the log, never to the configured
		// diagnostics file.
		if (defaultDiagnostics!=null) defaultDiagnostics.debug(msg);
		logMessage.setDebugMessage(msg);
	}

	@Deprecated
	public void writeMsg(String msg)
	{
		if(diagnostics!=null) diagnostics.info(msg);
		if(defaultDiagnostics!=null) defaultDiagnostics.info(msg);
		// Written to the log without a level prefix and regardless of debug level.
		logMessage.setMessage(msg);
	}
	
	@Deprecated
	public void writeInfo(String msg)
	{
		if(diagnostics!=null) diagnostics.info(msg);
		if(defaultDiagnostics!=null) defaultDiagnostics.info(msg);
		// Reaches the log only at debug level 1 or higher, while both diagnostics files always get
		// it.
		logMessage.setInfoMessage(msg);
	}
	
	@Deprecated
	public void writeError(String msg)
	{
		if(diagnostics!=null) diagnostics.error(msg);
		if(defaultDiagnostics!=null) defaultDiagnostics.error(msg);
		logMessage.setErrorMessage(msg);
	}

	@Deprecated
	public void writeWarn(String msg)
	{
		if(diagnostics!=null) diagnostics.warn(msg);
		if(defaultDiagnostics!=null) defaultDiagnostics.warn(msg);
		logMessage.setWarnMessage(msg);
	}
	
	@Deprecated
	public void writeFatal(String msg)
	{
		if(diagnostics!=null) diagnostics.fatal(msg);
		if(defaultDiagnostics!=null) defaultDiagnostics.fatal(msg);
		logMessage.setFatalMessage(msg);
	}
	
	@Deprecated
	public int closeLog()
	{
		logMessage.closeLog();
		return 0;
	}
	
	/**
	 * A null diag is allowed and returns 0. A write failure is logged and returns 1.
	 */
	@Deprecated
	public int closeDiagnostics(PiDiagnostics diag)
	{
		int exitCode = 0;
		if (diag != null)
		{
		    try
		    {
                diag.write();
            }
            catch (IOException e)
            {
            	logMessage.setErrorMessage(ExceptionUtils.getMessage(e));
                exitCode = 1;
            }
		}
        return exitCode;
	}
	
	@Deprecated
	public int close(int errorCode)
	{
	    try
	    {
			// Diagnostics are written before the log closes so that their write errors can still
			// reach the log. Their return codes are ignored, so errorCode is returned unchanged.
			closeDiagnostics(defaultDiagnostics);
		    closeDiagnostics(diagnostics);
		    closeLog();
            return errorCode;
        }
        catch (Exception e)
        {
            writeError(ExceptionUtils.getMessage(e));
            return 1;
        }
		
	}

    @Deprecated
    public ModuleAdapterConfiguration getConfig()
    {
        return config;
    }

    @Deprecated
    public File getRootDir()
    {
        return rootDir;
    }
	
	@Deprecated
	public int argumentCount()
	{
		return args.length;
	}
	
	@Deprecated
	public String getArgument(int i)
	{
		// An index past the end gives null; a negative index throws.
		if (i >= args.length) return null;
		return args[i];
	}
	

	/**
	 * Sets the debug level; negative levels are set to 0.
	 */
	@Deprecated
	public void setDebugLevel(int level)
	{
	    if(level<0)
	    {
	    	level=0;
	    }
        this.debugLevel = level;
	}	

	/**
	 * Returns null for a null file instead of throwing.
	 */
	@Deprecated
	public PiDiagnostics initDiagnosticFile(File diagFile)throws AdapterException
	{
		PiDiagnostics diag=null;
		if (diagFile != null)
		{
		    try {
        diag = new PiDiagnostics(diagFile);
        } catch (IOException e) {
        throw new AdapterException(ExceptionUtils.getMessage(e),e);
        }
		}
        return diag;
	}
	
	/**
	 * Copies the input state descriptor's id and locations into a new descriptor stamped with
	 * stateDateTime. Every write location must exist; the first missing one aborts before anything
	 * is written.
	 */
	@Deprecated
	  public void writeStateFile(File iStateFile, File oStateFile, long stateDateTime) throws AdapterException, IOException
    {
          if (!iStateFile.exists())
          {
            throw new AdapterException("State XML file/folder does not exist: " + iStateFile.getPath());
          }

          PiStateDescriptor inputStateDescriptor = PiStateDescriptor.readFrom(iStateFile, TimeZoneUtils.GMT);
          String stateId=inputStateDescriptor.getId();
          
          PiStateDescriptor.Builder builder = new PiStateDescriptor.Builder();
          builder.setId(stateId);
          builder.setTime(stateDateTime);
          
          int numberOfStates = inputStateDescriptor.getLocationCount();
          for (int i = 0; i < numberOfStates; i++)
          {
              StateLocation stateLocation = inputStateDescriptor.getLocation(i);
              File stateFile = stateLocation.getWriteLocation();
              
              // relative write locations are resolved against the root directory
              
              if (!stateFile.isAbsolute())
              {
                  stateFile=FileUtils.getAbsoluteFile(rootDir,stateFile);
              }
              
              if (stateFile==null || !stateFile.exists())
              {
              	writeError("Output state location (file) does not exist for state id: " + stateId+ " - file: "+stateFile.getAbsolutePath());
                throw new AdapterException("Output state location (file) does not exist for state id: " + stateId);
              }
              // The original location is added, so relative write locations stay relative in the
              // output descriptor.
              builder.addLocation(stateLocation);
          }
          PiStateDescriptor outputStateDescriptor = builder.build();
          outputStateDescriptor.writeTo(oStateFile,TimeZoneUtils.GMT);
    }



}
