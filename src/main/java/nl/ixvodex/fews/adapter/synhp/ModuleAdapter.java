/*
 * Gives command-line module adapters a shared startup, logging and shutdown sequence. initialize
 * checks the root directory and configuration-file arguments, opens a per-class diagnostics file
 * under the root's diagnostics folder and a log file in the root, and asks the
 * initConfigurationFile hook for the configuration. It then runs the deleteFiles hook and, when
 * the configuration names another diagnostics file, opens that one too. The write methods copy
 * each message to whichever diagnostics are open and to the log, and close writes both diagnostics
 * files before closing the log. A subclass overrides run and initConfigurationFile, calls
 * setDebugLevel before initialize, and finishes with close.
 */
package nl.ixvodex.fews.adapter.synhp;

import java.io.File;
import java.io.IOException;

import nl.ixvodex.fews.pi.PiDiagnostics;
import nl.ixvodex.fews.pi.PiStateDescriptor;
import nl.ixvodex.fews.pi.StateLocation;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TimeZoneUtils;

/**
 * The base module adapter class helps simplify connecting a general module implementation 
 * to the FEWS system.
 */
@Deprecated
@SuppressWarnings("deprecation")
public class ModuleAdapter
{
	protected final String INSTANTANEOUS = "instantaneous";
    /**
     * Set by initialize from initConfigurationFile and null until then, so getConfig returns null
     * before a successful initialize.
     */
    private ModuleAdapterConfiguration config = null;
    private File rootDir = null;
    /**
     * Handed to the log file inside initialize, so it must be set before that call; later changes
     * do not reach the log.
     */
    private int debugLevel = 1;
    private File logFile = null;
    private LogMessage logMessage = new LogMessage();
    /**
     * Diagnostics for the file the configuration names; stays null when none is named or when it
     * is the same path as the default file.
     */
    private PiDiagnostics diagnostics = null;
    
    /**
     * Diagnostics for the per-class file in rootDir/diagnostics; stays null if that file could not
     * be created.
     */
    private PiDiagnostics defaultDiagnostics;
    /**
     * Command-line arguments, stored only once the configuration file has been found.
     */
    private String[] args;

    protected ModuleAdapter()
    {
    }
    
    @Deprecated
    protected int run(final String[] args) throws Exception
    {
        // The base body only throws, so every runnable subclass must override it.
        throw new RuntimeException("Run function to be implemented in extending Class");
    }
    
    @Deprecated
    protected ModuleAdapterConfiguration initConfigurationFile(final File configFile) throws AdapterException
    {
        // initialize calls this and only catches AdapterException, so this RuntimeException passes
        // straight out of initialize unless a subclass overrides it.
        throw new RuntimeException("Run function to be implemented in extending Class");
    }
    
    @Deprecated
    protected void deleteFiles(final ModuleAdapterConfiguration config) throws AdapterException
    {
    }
    
    @Deprecated
    public int initialize(final String className, final String[] args)
    {
		// Expects at least two arguments: the root directory, then the configuration file path,
		// which may be relative to the root.
		if(args ==null) throw new IllegalArgumentException("Arguments missing");
        int numOfRequiredArgs = 2;
		if( args.length < numOfRequiredArgs ) throw new IllegalArgumentException("Incorrect number of arguments expected atleast " + numOfRequiredArgs);
		if( args[0]==null ) throw new IllegalArgumentException("Argument 'rootDirectory' missing");
		if( args[1] ==null ) throw new IllegalArgumentException("Argument configurationFile missing");

        rootDir = new File(args[0]);
        if (!rootDir.exists() || !rootDir.isDirectory())
        {
            // Reported before any diagnostics or log file has been set up.
            writeError("Root directory does not exist" + rootDir.getPath());
            return 1;
        }
        
        // Uses the simple class name in lower case, e.g.
        // nl.ixvodex.fews.adapter.synhp.PreSynhpAdapter gives presynhpadapter, hence
        // presynhpadapter.xml and presynhpadapter.log.
        String classFileName = className.substring(className.lastIndexOf('.')+1).toLowerCase();
        String diagnosticsFileName = classFileName+".xml";
        String logFileName = classFileName+".log";
        File diagnosticsDirectory = new File(rootDir, "diagnostics");
        if (!diagnosticsDirectory.exists())
            diagnosticsDirectory.mkdir();
        
        File defaultDiagnostics = new File(diagnosticsDirectory, diagnosticsFileName);
        // The previous run's file is removed so the diagnostics start empty.
        if (defaultDiagnostics.exists())
            defaultDiagnostics.delete();
        try
        {
            this.defaultDiagnostics = initDiagnosticFile(defaultDiagnostics);
        }
        catch (AdapterException e)
        {
            // Not fatal: the field keeps its null value and later messages reach only the log.
            writeError(ExceptionUtils.getMessage(e));
        }
        
        logFile = new File(rootDir, logFileName);
        logMessage.initLogFile(logFile, debugLevel);
        
		final String configurationFile = args[1];
        // A relative configuration path is resolved against the root directory.
        File config = FileUtils.getAbsoluteFile(rootDir, configurationFile);
        
        if (!config.exists() || !config.isFile())
        {
            writeError("Configuration file does not exist:"+config.getAbsolutePath());
            return 1;
        }
        
		this.args = args;
		
		try
        {
			// Dispatches to the subclass; SynhpAdapter builds a SynhpConfiguration here.
			this.config = initConfigurationFile(config);
        }
        catch(AdapterException e)
        {
            writeError(ExceptionUtils.getMessage(e));
            return 1;
        }

		try
        {
			deleteFiles(this.config );
        }
        catch(AdapterException e)
        {
            writeError(ExceptionUtils.getMessage(e));
            return 1;
        }

        // The defaultDiagnostics used here is the local File, which shadows the field, so file
        // paths are compared case-insensitively and the default file is never opened a second
        // time.
        if( this.config.getDiagnosticsFile() != null &&
            !this.config.getDiagnosticsFile().getPath().equalsIgnoreCase(defaultDiagnostics.getPath()))
           try
           {
               diagnostics = initDiagnosticFile(this.config.getDiagnosticsFile());
           }
           catch (AdapterException e)
           {
               writeError(ExceptionUtils.getMessage(e));
               return 1;
           }
       return 0;
    }
    
    @Deprecated
    public void writeDebug(String message)
    {
        // Debug text goes only to the default diagnostics and the log, never to the configured
        // diagnostics file.
        if (defaultDiagnostics != null)
            defaultDiagnostics.debug(message);
        logMessage.setDebugMessage(message);
    }

    @Deprecated
    public void writeMsg(String message)
    {
        // Same fan-out as writeInfo; only the log call differs.
        if (diagnostics != null)
            diagnostics.info(message);
        if (defaultDiagnostics != null)
            defaultDiagnostics.info(message);
        logMessage.setMessage(message);
    }

    @Deprecated
    public void writeInfo(String message)
    {
        if (diagnostics != null)
            diagnostics.info(message);
        if (defaultDiagnostics != null)
            defaultDiagnostics.info(message);
        logMessage.setInfoMessage(message);
    }
    
    @Deprecated
    public void writeError(String message)
    {
        if (diagnostics != null)
            diagnostics.error(message);
        if(defaultDiagnostics != null)
            defaultDiagnostics.error(message);
        logMessage.setErrorMessage(message);
    }
    
    @Deprecated
    public void writeWarn(String message)
    {
        if (diagnostics != null)
            diagnostics.warn(message);
        if(defaultDiagnostics != null)
            defaultDiagnostics.warn(message);
        logMessage.setWarnMessage(message);
    }
    
    @Deprecated
    public void writeFatal(String message)
    {
        if (diagnostics != null)
            diagnostics.fatal(message);
        if(defaultDiagnostics != null)
            defaultDiagnostics.fatal(message);
        logMessage.setFatalMessage(message);
    }
    
    @Deprecated
    public int closeLog()
    {
        logMessage.closeLog();
        return 0;
    }
    
    @Deprecated
    public int closeDiagnostics(PiDiagnostics diagnostics)
    {
        // Null diagnostics count as success. A write failure returns 1 and is recorded only in the
        // log, since the diagnostics themselves could not be written.
        int status=0;
        if (diagnostics != null)
        {
            try
            {
                diagnostics.write();
            }
            catch (IOException e1)
            {
                status=1;
                logMessage.setErrorMessage(ExceptionUtils.getMessage(e1));
            }
        }
        
        return status;
    }
    
    @Deprecated
    public int close(int status)
    {
        // A non-zero code from closeDiagnostics, or an exception, makes the status 1.
        try
        {
            // Both diagnostics are written before the log is closed, so a write failure can still
            // be logged; a non-zero status passed in is kept.
            if (closeDiagnostics(defaultDiagnostics) != 0) status = 1;
            if (closeDiagnostics(diagnostics) != 0) status = 1;
            closeLog();
        }
        catch(Exception e1)
        {
            writeError(ExceptionUtils.getMessage(e1));
            status = 1;
        }
        
        return status;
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
   		// args is set only after initialize passes the configuration-file check, so call these
   		// after a successful initialize.
   		return args.length;
   	}
    
    @Deprecated
    public String getArgument(int index)
    {
    	// An index past the end gives null, e.g. with two arguments getArgument(2) returns null.
    	return index >=  args.length ? null : args[index];
    }

    @Deprecated
    public void setDebugLevel(int debugLevel)
    {
        // Negative levels are clamped, e.g. -3 becomes 0.
        if(debugLevel < 0)debugLevel = 0;
        this.debugLevel = debugLevel;
    }
    
    @Deprecated
    public PiDiagnostics initDiagnosticFile(File diagnosticsFile) throws AdapterException
    {
        PiDiagnostics diagnostics = null;
        // A null file yields null diagnostics rather than an error; IO failures are wrapped in
        // AdapterException.
        if( diagnosticsFile != null )
        {
            try
            {
                diagnostics = new PiDiagnostics(diagnosticsFile);
            }
            catch(IOException e)
            {
                throw new AdapterException(ExceptionUtils.getMessage(e), e);
        
            }
        }
        
        return diagnostics;
    }
    

	@Deprecated
	public void writeStateFile(File inputStateFile, File outputStateFile, long time) throws AdapterException, IOException {
		if (!inputStateFile.exists())
		{
			throw new AdapterException("State XML file/folder does not exist: " + inputStateFile.getPath());
		}
		// Rebuilds the descriptor with the same id and the new time, copying every location; both
		// reading and writing use GMT.
		PiStateDescriptor stateDescriptor = PiStateDescriptor.readFrom(inputStateFile, TimeZoneUtils.GMT);
		String stateId = stateDescriptor.getId();
		PiStateDescriptor.Builder stateDescriptorBuilder = new PiStateDescriptor.Builder();
		stateDescriptorBuilder.setId(stateId);
		stateDescriptorBuilder.setTime(time);
		int locationCount = stateDescriptor.getLocationCount();
		for (int i=0;i<locationCount;i++)
		{
			StateLocation stateLocation = stateDescriptor.getLocation(i);
			File outputLocation = stateLocation.getWriteLocation();
			// Relative write locations resolve against rootDir, so initialize must have run first.
			if (!outputLocation.isAbsolute())
				outputLocation = FileUtils.getAbsoluteFile(rootDir, outputLocation);
			if (outputLocation == null || !outputLocation.exists())
			{
				// Any missing location aborts before the output file is touched, because writing
				// happens only after the loop.
				writeError("Output state location (file) does not exist for state id: "+ stateId + " - file: " + outputLocation.getAbsolutePath());
				throw new AdapterException("Output state location (file) does not exist for state id: "+ stateId);
			}
			stateDescriptorBuilder.addLocation(stateLocation);
		}
		stateDescriptorBuilder.build().writeTo(outputStateFile, TimeZoneUtils.GMT);
	}
	
 	
}
