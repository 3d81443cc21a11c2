/*
 * Provides the base flow for an adapter run: a subclass overrides initConfigurationFile, and
 * optionally deleteFiles and run, and then calls initialize with a root directory and a
 * configuration path. initialize checks the arguments and opens a diagnostics XML under
 * root/diagnostics and a log file in the root, both named after the class. It then loads the
 * configuration, calls deleteFiles, and opens a second diagnostics file if the configuration names
 * another one. The write methods send each message to both diagnostics and the log, and close
 * writes both diagnostics, closes the log and folds any failure into the exit code.
 */
package nl.ixvodex.fews.adapter;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import nl.ixvodex.fews.pi.PiDiagnostics;
import nl.ixvodex.fews.pi.PiStateDescriptorReader;
import nl.ixvodex.fews.pi.PiStateDescriptorWriter;
import nl.ixvodex.fews.pi.StateLocation;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;

/**
 * ModuleAdapter is basic class for converting data from/to FEWS-PI to/from a external module requires for it's running data from a XML file and writes it's data in a XML file.
 * It calls the following methods:
 * - initConfigurationFile() to read the configuration file
 * - deleteFiles(): to delete FEWS-PI source files
 * 
 * Apart from that the following methods are available:
 * - writeDebug(): writes FEWS-PI diagnostic
 * - writeMsg(): writes FEWS-PI diagnostic
 * - close(): closes the FEWS-PI diagnostic system
 * - getConfig(): returns the configuration class
 * - getRootDir(): returns the root directory of FEWS-PI
 */
@Deprecated
public class ModuleAdapter  {
	protected final String INSTANTANEOUS= "instantaneous";
    private ModuleAdapterConfiguration config = null;
    private File rootDir = null;
    /**
     * Starts at 1, so info lines are logged but debug lines are not; setDebugLevel changes the log
     * filter only if it is called before initialize, because initialize passes the level to
     * LogMessage.
     */
    private int debugLevel = 1;
    private File logFile = null;
    /**
     * Created up front so the write methods can be called before initialize; their log lines are
     * dropped until the log file is opened.
     */
    private LogMessage logMessage = new LogMessage();
    /**
     * Diagnostics named by the configuration; stays null when the configuration names none, or
     * names the same path as defaultDiagnostics, so one file is not written twice.
     */
    private PiDiagnostics diagnostics = null;
    private PiDiagnostics defaultDiagnostics;

    /**
     * Set in initialize only after the configuration file is found; argumentCount and getArgument
     * throw NullPointerException before that.
     */
    private String[] args;

    @Deprecated
    protected ModuleAdapter() {
    }

    @Deprecated
    protected int run(String[] args) throws Exception {
        // Placeholder that subclasses override to do the adapter's work.
        throw new RuntimeException("Run function to be implemented in extending Class");
    }

    /**
     * Must be overridden: the base version throws a RuntimeException, which initialize does not
     * catch because it only handles AdapterException.
     */
    @Deprecated
    protected ModuleAdapterConfiguration initConfigurationFile(File configFile) throws AdapterException {
        throw new RuntimeException("Run function to be implemented in extending Class");
    }

    /**
     * Hook that initialize calls after the configuration is loaded; the base version does nothing.
     */
    @Deprecated
    protected void deleteFiles(ModuleAdapterConfiguration config) throws AdapterException {
    }

    /**
     * Returns 0 on success and 1 when the root directory or configuration file is missing, or when
     * loading the configuration, deleteFiles or opening the configured diagnostics throws
     * AdapterException. Null or too few args throw IllegalArgumentException instead. args[0] is
     * the root directory and args[1] the configuration path.
     */
    @Deprecated
    public int initialize(String fullClassName, String[] args) {
        if (args == null) throw new IllegalArgumentException("Arguments missing");
        if (args.length < 2) throw new IllegalArgumentException("Incorrect number of arguments expected atleast 2");

        if (!App.isInitialized()) {
            App.init(ModuleAdapter.class);
        }

        if (args[0] == null) throw new IllegalArgumentException("Argument 'rootDirectory' missing");
        if (args[1] == null) throw new IllegalArgumentException("Argument configurationFile missing");

        rootDir = new File(args[0]);
        File diagnosticDir;
        File adapterDiagnosticFile;
        if (!rootDir.exists() || !rootDir.isDirectory()) {
            writeError("Root directory does not exist" + rootDir.getPath());
            return 1;
        }
        // For example "a.b.MyAdapter" gives "myadapter", so the files are
        // diagnostics/myadapter.xml and myadapter.log; a name with no dot is used whole, because
        // lastIndexOf returns -1.
        String className = fullClassName.substring(fullClassName.lastIndexOf('.') + 1).toLowerCase();

        String diagnosticFilename = className + ".xml";
        String logFileName = className + ".log";

        // Create diagnostic file
        diagnosticDir = new File(rootDir, "diagnostics");
        if (!diagnosticDir.exists()) diagnosticDir.mkdir();
        adapterDiagnosticFile = new File(diagnosticDir, diagnosticFilename);

        // Removes the previous run's diagnostics so the new file starts empty.
        if (adapterDiagnosticFile.exists()) adapterDiagnosticFile.delete();
        
        // A failure here is only reported; the run goes on with defaultDiagnostics left null.
        try {
            defaultDiagnostics = initDiagnosticFile(adapterDiagnosticFile);
        } catch (AdapterException e) {
            writeError(ExceptionUtils.getMessage(e));
        }

        logFile = new File(rootDir, logFileName);
        logMessage.initLogFile(logFile, debugLevel);

        // read configuration file
        String configText = args[1];
        File configFile = FileUtils.getAbsoluteFile(rootDir, configText);
        
        if (!configFile.exists() || !configFile.isFile()) {
            writeError("Configuration file does not exist:" + configFile.getAbsolutePath());
            return 1;
        }
        // args is stored only after both paths have been checked.
        this.args = args;
        try {
            config = initConfigurationFile(configFile);
        } catch (AdapterException e) {
            writeError(ExceptionUtils.getMessage(e));
            return 1;
        }

        // eventually remove fews files
        try {
            deleteFiles(config);
        } catch (AdapterException e) {
            writeError(ExceptionUtils.getMessage(e));
            return 1;
        }

        // Create diagnostic file for config
        if (config.getDiagnosticsFile() != null && !config.getDiagnosticsFile().getPath().equalsIgnoreCase(adapterDiagnosticFile.getPath())) {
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
    public void writeDebug(String msg) {
    	// Debug lines go only to the class diagnostics, not to the configured ones, and reach the
    	// log only at level 2 or above.
    	if (defaultDiagnostics != null) defaultDiagnostics.debug(msg);
        logMessage.setDebugMessage(msg);
    }

    @Deprecated
    public void writeMsg(String msg) {
        // Unlike writeInfo, the log line has no level tag and is written whatever the debug level.
        if (diagnostics != null) diagnostics.info(msg);
    	if (defaultDiagnostics != null) defaultDiagnostics.info(msg);
        logMessage.setMessage(msg);
    }

    @Deprecated
    public void writeInfo(String msg) {
    	if (diagnostics != null) diagnostics.info(msg);
    	if (defaultDiagnostics != null) defaultDiagnostics.info(msg);
        logMessage.setInfoMessage(msg);
    }

    @Deprecated
    public void writeError(String msg) {
    	if (diagnostics != null) diagnostics.error(msg);
    	if (defaultDiagnostics != null) defaultDiagnostics.error(msg);
        logMessage.setErrorMessage(msg);        
    }

    @Deprecated
    public void writeWarn(String msg) {
    	if (diagnostics != null) diagnostics.warn(msg);
    	if (defaultDiagnostics != null) defaultDiagnostics.warn(msg);
        logMessage.setWarnMessage(msg);
    }

    @Deprecated
    public void writeFatal(String msg) {
    	if (diagnostics != null) diagnostics.fatal(msg);
    	if (defaultDiagnostics != null) defaultDiagnostics.fatal(msg);
        logMessage.setFatalMessage(msg);
    }

    /**
     * Always returns 0; after this, later log lines are not written.
     */
    @Deprecated
    public int closeLog() {
    	logMessage.closeLog();
    	return 0;
    }

    /**
     * Writes the given diagnostics out and returns 1 if that fails, else 0; a null argument gives
     * 0. The failure goes only to the log file, since the diagnostics themselves could not be
     * written.
     */
    @Deprecated
    public int closeDiagnostics(PiDiagnostics diagnostics) {
    	int returnLevel = 0;
        try {
            if (diagnostics != null) {
                diagnostics.write();
            }
        } catch (IOException e) {
            logMessage.setErrorMessage(ExceptionUtils.getMessage(e));
            returnLevel = 1;
        }
        return returnLevel;
    }

    /**
     * Keeps the caller's non-zero returnLevel as it is; otherwise returns 1 if either diagnostics
     * write failed. For example, close(0) with a failed write returns 1, and close(2) returns 2
     * either way. Diagnostics are written before the log closes, so their errors can still be
     * logged.
     */
    @Deprecated
    public int close(int returnLevel) {
    	try {
    		int diagnosticsLevel = closeDiagnostics(defaultDiagnostics);
            // OR-ing keeps a failure from the first write even if the second one succeeds.
            diagnosticsLevel |= closeDiagnostics(diagnostics);
            closeLog();
    		return (diagnosticsLevel != 0 && returnLevel == 0) ? 1 : returnLevel;
    	} catch (Exception e) {
            writeError(ExceptionUtils.getMessage(e));
            return 1;
    	}
    }

    @Deprecated
    public ModuleAdapterConfiguration getConfig() {
        return config;
    }

    @Deprecated
    public File getRootDir() {
        return rootDir;
    }

    @Deprecated
    public int argumentCount() {
        return args.length;
    }

    @Deprecated
    public String getArgument(int index) {
    	// An index past the end gives null, while a negative index throws
    	// ArrayIndexOutOfBoundsException.
    	if(index >= args.length) {
    		return null;
    	}
    	return this.args[index];
    }
    
    @Deprecated
    public void setDebugLevel(int debugLevel) {
    	// Negative levels are raised to 0, as LogMessage also does.
    	if(debugLevel<0) debugLevel=0;
    	this.debugLevel=debugLevel;
    }

    /**
     * Returns null for a null file; an IOException while opening is wrapped in an AdapterException
     * that keeps the cause.
     */
    @Deprecated
    public PiDiagnostics initDiagnosticFile(File diagnosticFile) throws AdapterException {
        PiDiagnostics diagnostics = null;
        if (diagnosticFile != null) {
            try {
                diagnostics = new PiDiagnostics(diagnosticFile);
            } catch (IOException e) {
                throw new AdapterException(ExceptionUtils.getMessage(e), e);
            }
        }
        return diagnostics;
    }

    /**
     * Reads the state id and locations from the source descriptor, then writes a new descriptor
     * with the same id, startTime as its date in GMT, and each location in order. A relative write
     * location is first resolved against the root directory. A missing location logs an error and
     * throws, and the writer is still closed in the finally block.
     */
    @Deprecated
    public void writeStateFile(File srcStateXmlFile, File dstStateXmlFile, long startTime) throws AdapterException, IOException {
        if (!srcStateXmlFile.exists()) {
            throw new AdapterException("State XML file/folder does not exist: " + srcStateXmlFile.getPath());
        }
        PiStateDescriptorReader stateDescriptorReader = new PiStateDescriptorReader(srcStateXmlFile);
        String id;
        List stateLocations;
        // The reader is closed even if reading fails, and before the writer is opened.
        try {
            id = stateDescriptorReader.getStateId();
            stateLocations = stateDescriptorReader.getStateLocations();
        } finally {
            stateDescriptorReader.close();
        }
        PiStateDescriptorWriter stateDescriptorWriter = new PiStateDescriptorWriter(dstStateXmlFile);
        try {
            stateDescriptorWriter.writeId(id);
            stateDescriptorWriter.writeDateTime(startTime, TimeZone.getTimeZone("GMT"));
            for (Iterator iterator = stateLocations.iterator(); iterator.hasNext();) {
                StateLocation stateLocation = (StateLocation) iterator.next();
                File writeLocation = stateLocation.getWriteLocation();
                if (!writeLocation.isAbsolute()) {
                    writeLocation = FileUtils.getAbsoluteFile(rootDir, writeLocation);
                }
                if (writeLocation == null || !writeLocation.exists()) {
                    this.writeError("Output state location (file) does not exist for state id: " + id + " - file: " + writeLocation.getAbsolutePath());
                    throw new AdapterException("Output state location (file) does not exist for state id: " + id);
                }
                stateDescriptorWriter.writeStateLocation(stateLocation);
            }
        } finally {
            stateDescriptorWriter.close();
        }
    }
}
