package nl.ixvodex.fews.adapter.ribasim;

import java.io.File;
import java.io.IOException;

import nl.ixvodex.fews.pi.PiDiagnostics;
import nl.ixvodex.fews.pi.PiStateDescriptor;
import nl.ixvodex.fews.pi.StateLocation;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TimeZoneUtils;

/**
 * FEWS Module Adapter base class. <p> The class is intended for fast track
 * development within FEWS. It generalised the general module adapter
 * functionality like command line inputs and creating diagnostics.
 *
 * @deprecated
 */
@Deprecated
public class ModuleAdapter {

    /**
     * Base for command-line adapters. initialize must succeed before any other method relies on
     * config, args or the diagnostics.
     */
    protected final String INSTANTANEOUS = "instantaneous";

    private ModuleAdapterConfiguration config;
    private File rootDir = null;
    private int debugLevel;
    private File logFile;   // debugging file ...
    private LogMessage logMessage;
    private PiDiagnostics diagnostics;
    private PiDiagnostics defaultDiagnostics;
    private String[] args;

    /**
     * Default constructor.
     */
    protected ModuleAdapter() {
        config = null;
        // This default is read by initialize when it opens the log. A subclass must call
        // setDebugLevel before initialize for a different level to take effect.
        debugLevel = 1;
        logFile = null;  // debugging file ..
        logMessage = new LogMessage();
        diagnostics = null;
    }

    /**
     * Run the adapter.
     *
     * @param args the <class>ModuleAdapter</class> arguments
     * @return exit code <code>0</code> when OK, <code>&gt; 0</code> when there
     * was an error
     * @throws Exception when a problem occured.
     * @deprecated
     */
    @Deprecated
    protected int run(String[] args) throws Exception {
        // Subclasses must override this; the base always throws.
        throw new RuntimeException("Run function to be implemented in extending Class");
    }

    /**
     * Initialise the configuration file.
     *
     * @param configurationFile the configuration file to initialise
     * @return the configuration
     * @throws AdapterException say if there's an error with the configuration
     * file
     */
    @Deprecated
    protected ModuleAdapterConfiguration initConfigurationFile(File configurationFile) throws AdapterException {
        // Subclasses must override this. initialize calls it and needs a non-null result, because
        // it dereferences config afterwards.
        throw new RuntimeException("Run function to be implemented in extending Class");
    }

    /**
     * Delete files.
     *
     * @param config the Configuration containing the files to delete
     * @throws AdapterException
     */
    @Deprecated
    protected void deleteFiles(ModuleAdapterConfiguration config) throws AdapterException {
    }

    /**
     * Initialise the log file and diagnostics file. Should only be called on
     * command line argument check.
     *
     * @return an integer:<p> <code>0</code> if initialisation succeeded,
     * <code>1</code> when an error occured.
     * @deprecated
     */
    @Deprecated
    public int initialize(String className, String[] args) {

        // Argument errors throw instead of returning 1, because no log or diagnostics file is open
        // yet to record them.
        if (args == null) {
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

        rootDir = new File(args[0]);

        /*** check the root directory ***/
        if (!rootDir.exists() || rootDir.isDirectory() == false) {
            // Neither the log nor the diagnostics file is open here, so this message is not
            // recorded in any file.
            writeError("Root directory does not exist" + rootDir.getPath());
            return 1;
        }
        // Both file names come from the simple class name in lower case. For example,
        // nl.ixvodex.fews.adapter.ribasim.PostRibasimAdapter gives postribasimadapter.xml and
        // postribasimadapter.log.
        String moduleName = className.substring(className.lastIndexOf('.') + 1);
        moduleName = moduleName.toLowerCase();
        String diagFileName = moduleName + ".xml";
        String logFileName = moduleName + ".log";
        File diagnosticDir = new File(rootDir, "diagnostics");
        if (!diagnosticDir.exists()) {
            // This creates one level only; the root directory was already checked to exist.
            diagnosticDir.mkdir();
        }
        File diagnosticFile = new File(diagnosticDir, diagFileName);
        if (diagnosticFile.exists()) {
            diagnosticFile.delete();
        }

        // Always init default diagnostics
        try {
            defaultDiagnostics = initDiagnosticFile(diagnosticFile);
        }
        catch (AdapterException e) {
            // A failure here is only reported and does not stop initialisation. defaultDiagnostics
            // then stays null and every write* method skips it.
            writeError(nl.ixvodex.util.ExceptionUtils.getMessage(e));
        }

        logFile = new File(rootDir, logFileName);
        // The log level is fixed at this point. Later setDebugLevel calls do not change what this
        // log file filters.
        logMessage.initLogFile(logFile, debugLevel);


        String configName = args[1];
        File configFile;

        // A relative configuration name is resolved against the root directory.
        configFile = nl.ixvodex.util.FileUtils.getAbsoluteFile(rootDir, configName);

        if (!configFile.exists() || configFile.isFile() == false) {
            writeError("Configuration file does not exist:" + configFile.getAbsolutePath());
            return 1;
        }

        /**
         * check the properties file.
         */
        this.args = args;

        try {
            // args is stored before this call so that a subclass can use getArgument while it
            // builds its configuration.
            config = initConfigurationFile(configFile);
        }
        catch (AdapterException e) {
            writeError(nl.ixvodex.util.ExceptionUtils.getMessage(e));
            return 1;
        }

        try {
            // This runs only after the configuration has loaded, because the configuration decides
            // which files to delete.
            deleteFiles(config);
        }
        catch (AdapterException e) {
            writeError(nl.ixvodex.util.ExceptionUtils.getMessage(e));
            return 1;
        }

        // When a specific diagnosticsFile is set, also init those diagnostics
        if (config.getDiagnosticsFile() != null) {
            // A second diagnostics object is created only when the configured path differs from
            // the default one (compared case-insensitively). This keeps the same file from being
            // opened twice.
            if (!config.getDiagnosticsFile().getPath().equalsIgnoreCase(diagnosticFile.getPath())) {
                try {
                    diagnostics = initDiagnosticFile(config.getDiagnosticsFile());
                }
                catch (AdapterException ex) {
                    writeError(nl.ixvodex.util.ExceptionUtils.getMessage(ex));
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * write a debugging message
     *
     * @param line : a message
     * @deprecated
     */
    @Deprecated
    public void writeDebug(String line) {
        // Debug lines go only to the default diagnostics, never to the configured diagnostics
        // file.
        if (defaultDiagnostics != null) {
            defaultDiagnostics.debug(line);
        }
        logMessage.setDebugMessage(line);
    }

    /**
     * write a message to the diagnostics and log file
     *
     * @param line : the message ..
     * @deprecated
     */
    @Deprecated
    public void writeMsg(String line) {
        if (diagnostics != null) {
            diagnostics.info(line);
        }
        if (defaultDiagnostics != null) {
            defaultDiagnostics.info(line);
        }
        // Written whatever the debug level and with no level prefix, so callers add their own
        // prefix.
        logMessage.setMessage(line);
    }

    /**
     * write an information message to the diagnostics and log file
     *
     * @param line : the message ..
     * @deprecated
     */
    @Deprecated
    public void writeInfo(String line) {
        if (diagnostics != null) {
            diagnostics.info(line);
        }
        if (defaultDiagnostics != null) {
            defaultDiagnostics.info(line);
        }
        logMessage.setInfoMessage(line);
    }

    /**
     * write an error message to the diagnostics and log file
     *
     * @param line : the message ..
     * @deprecated
     */
    @Deprecated
    public void writeError(String line) {
        if (diagnostics != null) {
            diagnostics.error(line);
        }
        if (defaultDiagnostics != null) {
            defaultDiagnostics.error(line);
        }
        logMessage.setErrorMessage(line);
    }

    /**
     * write an warn message to the diagnostics and log file
     *
     * @param line : the message ..
     * @deprecated
     */
    @Deprecated
    public void writeWarn(String line) {
        if (diagnostics != null) {
            diagnostics.warn(line);
        }
        if (defaultDiagnostics != null) {
            defaultDiagnostics.warn(line);
        }
        logMessage.setWarnMessage(line);
    }

    @Deprecated
    public void writeFatal(String line) {
        if (diagnostics != null) {
            diagnostics.fatal(line);
        }
        if (defaultDiagnostics != null) {
            defaultDiagnostics.fatal(line);
        }
        logMessage.setFatalMessage(line);
    }

    /**
     * Close the log file and return 0.
     *
     * @deprecated
     */
    @Deprecated
    public int closeLog() {

        logMessage.closeLog();
        return 0;
    }

    /**
     * Close diagnostics
     *
     * @param diag the diagnostics to write
     * @deprecated
     */
    @Deprecated
    public int closeDiagnostics(PiDiagnostics diag) {
        // Returns 1 when writing fails. The failure goes only to the log file, not back into
        // diagnostics.
        int exitCode = 0;
        if (diag != null) {
            try {
                diag.write();
            }
            catch (IOException e) {
                logMessage.setErrorMessage(nl.ixvodex.util.ExceptionUtils.getMessage(e));
                exitCode = 1;
            }
        }
        return exitCode;
    }

    /**
     * Close the module Adapter and return the exit code.
     *
     * @param exitCode
     * @deprecated
     */
    @Deprecated
    public int close(int exitCode) {

        try {
            // Diagnostics are written before the log closes, so that write failures can still
            // reach the log.
            if (closeDiagnostics(defaultDiagnostics) != 0) exitCode = 1;
            if (closeDiagnostics(diagnostics) != 0) exitCode = 1;

            /**
             * write the log file from the module adapter
             */
            closeLog();
        }
        catch (Exception e) {
            writeError(nl.ixvodex.util.ExceptionUtils.getMessage(e));
            return 1;
        }
        // A non-zero code from closeDiagnostics, or an exception, makes the exit code 1.
        return exitCode;
    }

    /**
     * Get the module adapter configuration.
     *
     * @deprecated
     */
    @Deprecated
    public ModuleAdapterConfiguration getConfig() {
        return config;
    }

    /**
     * Get the root directory.
     *
     * @return the root directory
     * @deprecated
     */
    @Deprecated
    public File getRootDir() {
        return rootDir;
    }

    /**
     * Get the number of command line arguments.
     *
     * @deprecated
     */
    @Deprecated
    public int argumentCount() {
        // Only valid after initialize has stored the arguments.
        return args.length;
    }

    /**
     * Get an command line argument. Null will be returned when the index is
     * outside the range of the argument list.
     *
     * @param index the index of the argument, starting from 0.
     * @deprecated
     */
    @Deprecated
    public String getArgument(int index) {
        // Indices at or past the end give null; there is no check for negative indices.
        if (index >= args.length) {
            return null;
        }
        return args[index];
    }

    /**
     * Set the debug level.
     *
     * @param debug <p> :code:`0` don't put any message in the log file. Only put
     * messages in the diagnostics file.<p> :code:`1` put the information
     * messages in the log file<p> :code:`2` put all messages in the log file
     * @deprecated
     */
    @Deprecated
    public void setDebugLevel(int debug) {
        // Clamped like LogMessage, so negative values act as 0.
        if (debug < 0) {
            debug = 0;
        }
        this.debugLevel = debug;
    }

    /**
     * Initialise the diagnostics file. Returns null when the argument is null.
     *
     * @param diagnosticsFile the output diagnostics file
     * @deprecated
     */
    @Deprecated
    public PiDiagnostics initDiagnosticFile(File diagnosticsFile) throws AdapterException {

        // A null file gives null, which the write* methods treat as "no diagnostics".
        PiDiagnostics pd = null;
        if (diagnosticsFile != null) {
            try {
                pd = new PiDiagnostics(diagnosticsFile);
            }
            catch (IOException e) {
                throw new AdapterException(nl.ixvodex.util.ExceptionUtils.getMessage(e), e);
            }
        }
        return pd;
    }

    @Deprecated
    public void writeStateFile(File inputStateXmlFileOrFolder, File outputStateXmlFile, long time) throws AdapterException, IOException {
        if (!inputStateXmlFileOrFolder.exists()) {
            // The state descriptor is rebuilt with the same id and locations but a new time. Every
            // write location must exist on disk.
            throw new AdapterException("State XML file/folder does not exist: " + inputStateXmlFileOrFolder.getPath());
        }
        // Read a state descriptor from a piStateFile:
        PiStateDescriptor piStateDescriptor = PiStateDescriptor.readFrom(inputStateXmlFileOrFolder, TimeZoneUtils.GMT);
        String stateId = piStateDescriptor.getId();
        // create new builder ...
        PiStateDescriptor.Builder builder = new PiStateDescriptor.Builder();
        builder.setId(stateId);
        builder.setTime(time);
        int nbLocations = piStateDescriptor.getLocationCount();
        for (int i = 0; i < nbLocations; i++) {
            StateLocation stateLocation = piStateDescriptor.getLocation(i);
            File locationFile = stateLocation.getWriteLocation();
            // Only relative write locations are resolved, and they are resolved against the root
            // directory.
            if (locationFile != null && !locationFile.isAbsolute()) {
                locationFile = FileUtils.getAbsoluteFile(rootDir, locationFile);
            }
            if (locationFile == null || !locationFile.exists()) {
                // The error is written to diagnostics before throwing, so it is recorded even if
                // the caller only checks the exception.
                writeError("Output state location (file) does not exist for state id: " + stateId
                        + " - file: " + (locationFile == null ? null : locationFile.getAbsolutePath()));
                throw new AdapterException("Output state location (file) does not exist for state id: " + stateId);
            }
            builder.addLocation(stateLocation);
        }
        // Construct a new, complete state descriptor:
        PiStateDescriptor newStateDesc = builder.build();
        // Write the complete state descriptor to a new piStateFile:
        newStateDesc.writeTo(outputStateXmlFile, TimeZoneUtils.GMT);
    }
}
