package nl.ixvodex.fews.adapter.sobek;

import java.io.File;
import java.io.IOException;

import nl.ixvodex.fews.pi.PiDiagnostics;
import nl.ixvodex.fews.pi.PiStateDescriptor;
import nl.ixvodex.fews.pi.StateLocation;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TimeZoneUtils;

/**
 * Module adapter
 */
@Deprecated
public class ModuleAdapter {

    /**
     * To indicate instantanous PI state location
     */
    protected final String INSTANTANEOUS = "instantaneous";

    //Instance members
    private ModuleAdapterConfiguration config;  //adapter configuration
    private File rootDir = null;                //root directory

	private int debugLevel; 					//the debug level 1 = info, 2 = debug
	private File logFile;						//the log file
    private LogMessage logMessage;              //log writer
    private PiDiagnostics diagnostics;          //PI diagnostic file
    private PiDiagnostics defaultDiagnostics;   //PI default diagnostic file
    private String[] args;                      //arguments as passed on by PI

    /**
     * Initialize new instance.
     */
    protected ModuleAdapter() {
        config = null;
        // Default level 1 logs info but not debug. setDebugLevel changes only the log opened by a
        // later initialize, because the level is passed to LogMessage when the file is opened.
        debugLevel = 1;
        logFile = null;
        logMessage = new LogMessage();
        diagnostics = null;
	}

    /**
     * Method to be overridden by extending class
     * @param args arguments
     * @return exit status code
     * @throws Exception exception occurred
     */
    @Deprecated
    protected int run(String[] args) throws Exception {
        // Subclasses must override this; the base version always throws.
        throw new RuntimeException("Run function to be implemented in extending Class");
    }

	/**
	 * Method to be overridden by exetending class which that performs the specifieke configurationFile initialistion
	 * @param configurationFile configuration file
	 * @return module specific configuration
     * @throws AdapterException
	 */
    @Deprecated
	protected ModuleAdapterConfiguration initConfigurationFile(File configurationFile) throws AdapterException {
        throw new RuntimeException("Run function to be implemented in extending Class");
	}
	
	/**
	 * Method to be overridden by exetending class which deletes all files
	 * @param configuration configuration
	 */
    @Deprecated
	protected void deleteFiles(ModuleAdapterConfiguration configuration) throws AdapterException {
        //To be overwriten
    }

    /**
     * Initialize adapter
     *
     * @param moduleInstanceLabel module instance label. Normally the class name the class that extends this class
     * @param args arguments
     * @return exit status code
     */
    @Deprecated
    public int initialize(String moduleInstanceLabel, String[] args){

        //check for arguments
		if (args == null) {
			// args[0] is the root directory and args[1] the configuration file. All arguments are
			// kept for getArgument.
			throw new IllegalArgumentException("Arguments missing");
		}
        if (args.length < 2) {
			throw new IllegalArgumentException("Incorrect number of arguments expected atleast 2");
		}
        if (args[0] == null) {
			throw new IllegalArgumentException("Argument 'rootDirectory' missing");
		}
        if (args[1] == null) {
			throw new IllegalArgumentException("Argument configurationFile missing");
		}

        //init root directory
        rootDir = new File(args[0]);
        if (! rootDir.exists() ||  ! rootDir.isDirectory()) {
            // No diagnostics or log file is open yet, so this message is not written anywhere and
            // the failure shows only through exit code 1.
            writeError("Root directory does not exist" + rootDir.getPath());
            return 1;
		}

        //diagnostic file default is lower case classname.xml
        final String xml = ".xml";
        // Example: label "x.y.MyAdapter" gives "myadapter.xml" in rootDir/diagnostics and
        // "myadapter.log" in rootDir. Without a dot, lastIndexOf returns -1 and the whole label is
        // used.
        int baseClassNameTrace = moduleInstanceLabel.lastIndexOf('.');
        String baseClassName = moduleInstanceLabel.substring(baseClassNameTrace+1).toLowerCase();

        String defaultDiagFilen =baseClassName + xml;
        String logFilen = baseClassName + ".log";

        //delete/init diagnostic file if exist
        File diaDir = new File(rootDir, "diagnostics");
        if (!diaDir.exists()) {
            diaDir.mkdir();
        }
        File defaultDiagFile = new File(diaDir, defaultDiagFilen);
        if (defaultDiagFile.exists()) {
            defaultDiagFile.delete();
        }
        try {
            defaultDiagnostics = initDiagnosticFile(defaultDiagFile);
        } catch (AdapterException e) {
            // A failed default diagnostics file is reported but is not fatal; initialization
            // continues.
            writeError(ExceptionUtils.getMessage(e));
        }

        //delete/init log file if exist
        logFile = new File(rootDir, logFilen);
        // Before this point errors reach only the default diagnostics file. From here on they also
        // reach the log file.
        logMessage.initLogFile(logFile, debugLevel);

        //check if configuration file exist
        String configurationFilePath = args[1];
        File configurationFile = FileUtils.getAbsoluteFile(rootDir, configurationFilePath);

        if (! configurationFile.exists() || ! configurationFile.isFile()) {
            writeError("Configuration file does not exist:" + configurationFile.getAbsolutePath());
            return 1;
		}

        this.args = args;

        //init configuration file
        try {
			// Subclass hook. It runs before deleteFiles so that deleteFiles receives the parsed
			// configuration.
			config = initConfigurationFile(configurationFile);
        }catch (AdapterException e) {
            writeError(ExceptionUtils.getMessage(e));
            return 1;
        }

        //call module adapter to delete files defined in configuration file
        try {
            deleteFiles(config);
        } catch (AdapterException e) {
            writeError(ExceptionUtils.getMessage(e));
            return 1;
        }

        //delete/init diagnostic file
        if (config.getDiagnosticsFile() != null) {
            // When the configured file equals the default one, no second PiDiagnostics is opened
            // for the same file, so messages are not written to it twice. The path strings are
            // compared ignoring case.
            if (! config.getDiagnosticsFile().getPath().equalsIgnoreCase(defaultDiagFile.getPath())) {
                //delete/init new diagnostic file
                try {
                    diagnostics = initDiagnosticFile(config.getDiagnosticsFile());
                } catch (AdapterException e) {
                    writeError(ExceptionUtils.getMessage(e));
                    return 1;
                }
            }
        }

        return 0;
    }

    /**
     * Write debug message to the default PI diagnostics and log file.
     *
     * @param message debug message
     */
    @Deprecated
    public void writeDebug(String message) {
        if (defaultDiagnostics != null) {
            defaultDiagnostics.debug(message);
        }
        logMessage.setDebugMessage(message);
    }

    /**
     * Write message PI log file.
     *
     * @param message info message
     */
    @Deprecated
    public void writeMsg(String message){
        if (diagnostics != null) {
            diagnostics.info(message);
        }
        if (defaultDiagnostics != null) {
            defaultDiagnostics.info(message);
        }
        logMessage.setMessage(message);
    }

    /**
     * Write info message to PI log file.
     *
     * @param message info message
     */
    @Deprecated
    public void writeInfo(String message) {
        if (diagnostics != null) {
            diagnostics.info(message);
        }
        if (defaultDiagnostics != null) {
            defaultDiagnostics.info(message);
        }
        logMessage.setInfoMessage(message);
    }

    /**
     * Write error message to PI log file.
     *
     * @param message error message
     */
    @Deprecated
    public void writeError(String message) {
        if (diagnostics != null) {
            diagnostics.error(message);
        }
        if (defaultDiagnostics != null) {
            defaultDiagnostics.error(message);
        }
        logMessage.setErrorMessage(message);
    }

    /**
     * Write warn message to PI log file.
     *
     * @param message warn message
     */
    @Deprecated
    public void writeWarn(String message) {
        if (diagnostics != null) {
            diagnostics.warn(message);
        }
        if (defaultDiagnostics != null) {
            defaultDiagnostics.warn(message);
        }
        logMessage.setWarnMessage(message);
    }

    /**
     * Write fatal message to PI log file.
     *
     * @param message fatal message
     */
    @Deprecated
    public void writeFatal(String message) {
        if (diagnostics != null) {
            diagnostics.fatal(message);
        }
        if (defaultDiagnostics != null) {
            defaultDiagnostics.fatal(message);
        }
        logMessage.setFatalMessage(message);
    }

    /**
     * @return exit code
     */
    @Deprecated
    public int closeLog() {
        logMessage.closeLog();
        return 0;
    }

    /**
	 * Function to close diagnostics, return exit code
	 * 
	 * @param pid	diagnostics to close and save
	 * @return exit code
	 */
	@Deprecated
    public int closeDiagnostics(PiDiagnostics pid) {
		int exit=0;
		if (pid != null ) {
			try {
                pid.write();
            } catch (IOException e) {
                logMessage.setErrorMessage(ExceptionUtils.getMessage(e));
                exit = 1;
            }
		}
		return exit;
	}

    /**
     * Close the log and diagnostics.
     *
     * @param exitCode  exit code
     * @return exitCode
     */
    @Deprecated
    public int close(int exitCode){
        try {
            // Writes the default diagnostics, then the configured diagnostics, then closes the
            // log. The exit codes returned by closeDiagnostics are not used, so a write failure
            // still returns the caller's exitCode.
            closeDiagnostics(defaultDiagnostics);
            closeDiagnostics(diagnostics);
            closeLog();
        } catch (Exception e) {
            writeError(ExceptionUtils.getMessage(e));
            return 1;
        }
        return exitCode;
    }
    
    /**
	 * Function returns the config
	 * 
	 * @return	config
	 */
	@Deprecated
    public ModuleAdapterConfiguration getConfig() {
		return config;
	}
	
	/**
	 * Get the root directory
	 * 
	 * @return	root directory as File object
	 */
	@Deprecated
    public File getRootDir() {
		return rootDir;
	}

    /**
     * Get number of arguments.
     *
     * @return number of arguments
     */
    @Deprecated
    public int argumentCount(){
        // Valid only after initialize got past the configuration file check; before that, args is
        // null.
        return args.length;
    }

    /**
     * Get argument.
     *
     * @param argNumber argument number
     * @return argument on given number
     */
    @Deprecated
    public String getArgument(int argNumber){
        // A high index gives null, but a negative index throws ArrayIndexOutOfBoundsException.
        if (argNumber >= args.length) return null;
        return args[argNumber];
    }

    /**
     * Set debug level.
     *
     * @param debugLevel debug level. 0 = no info or debug messages 1 = info 2= debug
     */
    @Deprecated
    public void setDebugLevel(int debugLevel){
        if (debugLevel < 0){
            debugLevel = 0;
        }
        this.debugLevel = debugLevel;
    }


    /**
	 * Initialise diagnostics
	 *
	 * @param diagFile	diagnostics file
	 * @return diagnostics
	 * @throws AdapterException
	 */
	@Deprecated
    public PiDiagnostics initDiagnosticFile(File diagFile) throws AdapterException {
		PiDiagnostics diagnostics = null;
		// A null file gives null diagnostics, which the write methods skip.
		if (diagFile != null) {
			try {
				diagnostics = new PiDiagnostics(diagFile);
			} catch (IOException e) {
                throw new AdapterException(ExceptionUtils.getMessage(e), e);
			}
		}
		return diagnostics;
	}

    /**
     * Generate correct PI state XML-file.
     *
     * @param stateFile input state file 
     * @param outputFile output location
     * @param timeStamp time stamp
     * @throws AdapterException
     * @throws IOException in case of file IO error
     */
    @Deprecated
    public void writeStateFile(File stateFile, File outputFile, long timeStamp)
		throws AdapterException, IOException {

        if (! stateFile.exists()) {
            throw new AdapterException("State XML file/folder does not exist: " + stateFile.getPath());
        }

        // State times are read and written in GMT.
        PiStateDescriptor stateDescriptorIn = PiStateDescriptor.readFrom(stateFile, TimeZoneUtils.GMT);
        String id = stateDescriptorIn.getId();

        PiStateDescriptor.Builder builder = new PiStateDescriptor.Builder();
        builder.setId(id);
        // The output keeps the input id but uses the given time stamp.
        builder.setTime(timeStamp);

        int locationCount = stateDescriptorIn.getLocationCount();

        for (int i = 0; i < locationCount; i++) {

            //Get read location and check if write location is set
            StateLocation stateLocation = stateDescriptorIn.getLocation(i);
            File writeLocation = stateLocation.getWriteLocation();
            // A relative write location is resolved against the root directory before the
            // existence check. Every location must exist, otherwise nothing is written and an
            // AdapterException is thrown.
            if (writeLocation != null && !writeLocation.isAbsolute()) {
                File writeLocationAbsolute = FileUtils.getAbsoluteFile(this.rootDir, writeLocation);
                writeLocation = writeLocationAbsolute;
            }
            if (writeLocation == null  || (!writeLocation.exists())) {
                writeError("Output state location (file) does not exist for state id: " + id + " - file: "
                        + (writeLocation == null ? null : writeLocation.getAbsolutePath()));
                throw new AdapterException("Output state location (file) does not exist for state id: " + id);
            }

            // The original location is added, not the resolved path, so relative paths stay
            // relative in the written file.
            builder.addLocation(stateLocation);
        }

        PiStateDescriptor stateDescriptorOut = builder.build();
        stateDescriptorOut.writeTo(outputFile, TimeZoneUtils.GMT);
	}
}
