package nl.ixvodex.fews.adapter.pcraster;

import java.io.File;
import java.io.IOException;

import nl.ixvodex.fews.pi.PiDiagnostics;
import nl.ixvodex.fews.pi.PiStateDescriptor;
import nl.ixvodex.fews.pi.StateLocation;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TimeZoneUtils;

/**
 * Base for adapters. Messages go to a default diagnostics file, an optional configured one, and a
 * text log.
 */
@Deprecated
public class ModuleAdapter {
    protected final String INSTANTANEOUS = "instantaneous";
    private ModuleAdapterConfiguration config = null;
    private File rootDir = null;
    /**
     * initialize passes this to the log, so the default logs info but not debug. setDebugLevel
     * must be called before initialize to take effect.
     */
    private int debugLevel = 1;
    private File logFile = null;
    private LogMessage logMessage = new LogMessage();
    /**
     * Stays null when the configuration names no file or names the default file.
     */
    private PiDiagnostics diagnostics = null;
    private PiDiagnostics defaultDiagnostics;
    private String[] args;

    protected ModuleAdapter() {
    }

    /**
     * Subclasses must override this; the base version throws.
     */
    @Deprecated
    protected int run(String[] args) throws Exception {
        throw new RuntimeException("Run function to be implemented in extending Class");
    }

    @Deprecated
    protected ModuleAdapterConfiguration initConfigurationFile(File configFile) throws AdapterException {
        throw new RuntimeException("Run function to be implemented in extending Class");
    }

    @Deprecated
    protected void deleteFiles(ModuleAdapterConfiguration config) throws AdapterException {
    }

    /**
     * args[0] is the root directory and args[1] the configuration file, relative to the root.
     * Returns 0 on success and 1 after reporting a failure. Missing arguments throw instead.
     */
    @Deprecated
    public int initialize(String nameUpper, String[] args) {
        if (args == null)
            throw new IllegalArgumentException("Arguments missing");
        if (args.length < 2)
            throw new IllegalArgumentException("Incorrect number of arguments expected atleast 2");
        if (args[0] == null)
            throw new IllegalArgumentException("Argument 'rootDirectory' missing");
        if (args[1] == null)
            throw new IllegalArgumentException("Argument configurationFile missing");

        rootDir = new File(args[0]);

        if (!rootDir.exists() || !rootDir.isDirectory()) {
            writeError("Root directory does not exist" + rootDir.getPath());
            return 1;
        }

        // Example: "a.b.MyAdapter" gives "myadapter.xml" and "myadapter.log".
        String diagnosticName = nameUpper.substring(nameUpper.lastIndexOf('.') + 1).toLowerCase() + ".xml";
        String logFileName = nameUpper.substring(nameUpper.lastIndexOf('.') + 1).toLowerCase() + ".log";

        File diagnosticsDir = new File(rootDir, "diagnostics");
        if (!diagnosticsDir.exists())
            diagnosticsDir.mkdir();
        File defaultDiagnosticFile = new File(diagnosticsDir, diagnosticName);
        if (defaultDiagnosticFile.exists())
            defaultDiagnosticFile.delete();
        try {
            defaultDiagnostics = initDiagnosticFile(defaultDiagnosticFile);
        } catch (AdapterException ex) {
            writeError(ExceptionUtils.getMessage(ex));
        }
        logFile = new File(rootDir, logFileName);
        logMessage.initLogFile(logFile, debugLevel);

        String configFileName = args[1];
        File configFile = FileUtils.getAbsoluteFile(rootDir, configFileName);

        if (!configFile.exists() || !configFile.isFile()) {
            writeError("Configuration file does not exist:" + configFile.getAbsolutePath());
            return 1;
        }

        // Stored before initConfigurationFile so subclasses can read the arguments there.
        this.args = args;

        try {
            this.config = this.initConfigurationFile(configFile);
        } catch (AdapterException ex) {
            writeError(ExceptionUtils.getMessage(ex));
            return 1;
        }

        try {
            // Runs after the configuration is loaded because it receives it.
            this.deleteFiles(this.config);
        } catch (AdapterException ex) {
            writeError(ExceptionUtils.getMessage(ex));
            return 1;
        }

        // A second file is opened only when its path differs, ignoring case, from the default.
        // This keeps messages from being written twice to one file.
        if (config.getDiagnosticsFile() != null) {
            if (!config.getDiagnosticsFile().getPath().equalsIgnoreCase(defaultDiagnosticFile.getPath())) {
                try {
                    diagnostics = this.initDiagnosticFile(config.getDiagnosticsFile());
                } catch (AdapterException ex) {
                    writeError(ExceptionUtils.getMessage(ex));
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * Debug goes to the default diagnostics only, never to the configured file.
     */
    @Deprecated
    public void writeDebug(String msg) {
        if (defaultDiagnostics != null)
            defaultDiagnostics.debug(msg);
        this.logMessage.setDebugMessage(msg);
    }

    /**
     * Written to the text log regardless of debug level.
     */
    @Deprecated
    public void writeMsg(String msg) {
        if (diagnostics != null)
            diagnostics.info(msg);
        if (defaultDiagnostics != null)
            defaultDiagnostics.info(msg);
        this.logMessage.setMessage(msg);
    }

    @Deprecated
    public void writeInfo(String msg) {
        if (diagnostics != null)
            diagnostics.info(msg);
        if (defaultDiagnostics != null)
            defaultDiagnostics.info(msg);
        this.logMessage.setInfoMessage(msg);
    }

    @Deprecated
    public void writeError(String msg) {
        if (diagnostics != null)
            diagnostics.error(msg);
        if (defaultDiagnostics != null)
            defaultDiagnostics.error(msg);
        this.logMessage.setErrorMessage(msg);
    }

    @Deprecated
    public void writeWarn(String msg) {
        if (diagnostics != null)
            diagnostics.warn(msg);
        if (defaultDiagnostics != null)
            defaultDiagnostics.warn(msg);
        this.logMessage.setWarnMessage(msg);
    }

    @Deprecated
    public void writeFatal(String msg) {
        if (diagnostics != null)
            diagnostics.fatal(msg);
        if (defaultDiagnostics != null)
            defaultDiagnostics.fatal(msg);
        this.logMessage.setFatalMessage(msg);
    }

    @Deprecated
    public int closeLog() {
        this.logMessage.closeLog();
        return 0;
    }

    /**
     * Returns 1 when writing fails, and that failure is logged to the text log only.
     */
    @Deprecated
    public int closeDiagnostics(PiDiagnostics oDiags) {
        int statuscode = 0;
        try {
            if (oDiags != null)
                oDiags.write();
        } catch (java.io.IOException ex) {
            logMessage.setErrorMessage(ExceptionUtils.getMessage(ex));
            statuscode = 1;
        }
        return statuscode;
    }

    /**
     * The given status code is returned unless an unexpected exception occurs, in which case 1 is
     * returned.
     */
    @Deprecated
    public int close(int statuscode) {
        try {
            this.closeDiagnostics(this.defaultDiagnostics);
            this.closeDiagnostics(this.diagnostics);
            this.closeLog();
        } catch (Exception ex) {
            writeError(ExceptionUtils.getMessage(ex));
            return 1;
        }
        return statuscode;
    }

    @Deprecated
    public ModuleAdapterConfiguration getConfig() {
        return this.config;
    }

    @Deprecated
    public File getRootDir() {
        return this.rootDir;
    }

    @Deprecated
    public int argumentCount() {
        return args.length;
    }

    /**
     * Returns null for an index past the end.
     */
    @Deprecated
    public String getArgument(int index) {
        if (index >= args.length)
            return null;
        return args[index];
    }

    @Deprecated
    public void setDebugLevel(int iVal) {
        if (iVal < 0)
            iVal = 0;
        this.debugLevel = iVal;
    }

    /**
     * A null file gives null diagnostics.
     */
    @Deprecated
    public PiDiagnostics initDiagnosticFile(File diagnosticFile) throws AdapterException {
        PiDiagnostics oDiags = null;
        if (diagnosticFile != null) {
            try {
                oDiags = new PiDiagnostics(diagnosticFile);
            } catch (IOException ex) {
                throw new AdapterException(ExceptionUtils.getMessage(ex), ex);
            }
        }
        return oDiags;
    }

    /**
     * Copies the state descriptor with its time set to iNewTime, with times in GMT. Relative write
     * locations are checked against rootDir, but the location is added unchanged. If any location
     * is missing, it throws before outputFile is written.
     */
    @Deprecated
    public void writeStateFile(File inputFile, File outputFile, long iNewTime) throws AdapterException, IOException {
        if (!inputFile.exists()) // Check in file
            throw new AdapterException("State XML file/folder does not exist: " + inputFile.getPath());
        PiStateDescriptor stateDescriptor = PiStateDescriptor.readFrom(inputFile, TimeZoneUtils.GMT);

        //Create a state descriptor based on the given state descriptor (build allows for easy changing of single fields)
        String stateID = stateDescriptor.getId();
        PiStateDescriptor.Builder stateDescriptorBuilder = new PiStateDescriptor.Builder();
        stateDescriptorBuilder.setId(stateID);
        //Adjust time/date and write locations.
        stateDescriptorBuilder.setTime(iNewTime);
        File stateFileLocation;
        StateLocation location;
        int nCount1 = stateDescriptor.getLocationCount();
        for (int i = 0; i < nCount1; i++) {
            location = stateDescriptor.getLocation(i);
            stateFileLocation = location.getWriteLocation();
            if (!stateFileLocation.isAbsolute()) {
                stateFileLocation = FileUtils.getAbsoluteFile(this.rootDir, stateFileLocation);
            }
            if (stateFileLocation == null || !stateFileLocation.exists()) {
                writeError("Output state location (file) does not exist for state id: " + stateID + " - file: " + stateFileLocation.getAbsolutePath());
                throw new AdapterException("Output state location (file) does not exist for state id: " + stateID);
            }
            stateDescriptorBuilder.addLocation(location);
        }
        PiStateDescriptor stateDesciptorWrite = stateDescriptorBuilder.build();
        //Write the new PiSateDescription file.
        stateDesciptorWrite.writeTo(outputFile, TimeZoneUtils.GMT);

    }
}
