/*
 * Runs the shared start-up and shut-down steps of an adapter that subclasses drive from `run`.
 * `initialize` checks the root directory and configuration file arguments. It then opens a default
 * diagnostics XML and a log file named after the class, calls the subclass hooks
 * `initConfigurationFile` and `deleteFiles`, and may open a second diagnostics file that the
 * configuration names. Each `write*` method sends its message to whichever diagnostics objects
 * exist and to the log. `close` writes both diagnostics and closes the log, so call `initialize`
 * first, then the write methods, then `close`.
 */
package nl.ixvodex.fews.adapter.delft3d;

import java.io.File;
import java.io.IOException;

import nl.ixvodex.fews.pi.PiDiagnostics;
import nl.ixvodex.fews.pi.PiStateDescriptor;
import nl.ixvodex.fews.pi.StateLocation;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TimeZoneUtils;

@Deprecated
public class ModuleAdapter {
    protected final String INSTANTANEOUS = "instantaneous";
    private ModuleAdapterConfiguration config = null;
    private File rootDir = null;
    /**
     * Passed to the log only inside `initialize`, so `setDebugLevel` takes effect only when called
     * before `initialize`.
     */
    private int debugLevel = 1;
    private File logFile = null;
    private LogMessage logMessage = new LogMessage();
    /**
     * Holds the diagnostics file named by the configuration; stays null when the configuration
     * names none or names the same path as the default file.
     */
    private PiDiagnostics diagnostics = null;
    /**
     * Holds the diagnostics file at rootDir/diagnostics/<class>.xml, opened in every `initialize`
     * that gets past the root directory check.
     */
    private PiDiagnostics defaultDiagnostics = null;
    /**
     * Assigned just before `initConfigurationFile` runs, so subclasses can read extra arguments
     * from that hook.
     */
    private String[] args;

    protected ModuleAdapter() {
    }

    @Deprecated
    protected int run(String[] args) throws Exception {
        throw new RuntimeException("Run function to be implemented in extending Class");
    }

    @Deprecated
    protected ModuleAdapterConfiguration initConfigurationFile(File configurationFile) throws AdapterException {
        // Subclasses must override this; the result is stored as `config` and dereferenced right
        // after `deleteFiles`, so it must be non-null.
        throw new RuntimeException("Run function to be implemented in extending Class");
    }

    /**
     * Optional hook that runs once the configuration is loaded; an `AdapterException` from it
     * makes `initialize` return 1.
     */
    @Deprecated
    protected void deleteFiles(ModuleAdapterConfiguration config) throws AdapterException {
    }

    @Deprecated
    public int initialize(String className, String[] args) {
        // check for correct input of command arguments
        if (args == null)
            throw new IllegalArgumentException("Arguments missing");
        // Argument 0 is the root directory and argument 1 is the configuration file; any further
        // arguments are only reachable through `getArgument`.
        if (args.length < 2)
            throw new IllegalArgumentException("Incorrect number of arguments expected atleast 2");
        if (args[0] == null)
            throw new IllegalArgumentException("Argument 'rootDirectory' missing");
        if (args[1] == null)
            throw new IllegalArgumentException("Argument configurationFile missing");

        // set Root directory
        rootDir = new File(args[0]);
        if (!(rootDir.exists() && rootDir.isDirectory())) {
            // No diagnostics or log file exists yet, so this message reaches only the `LogMessage`
            // object.
            writeError("Root directory does not exist" + rootDir.getPath());
            return 1;
        }

        // initialise default diagnostics file FEWS
        String suffixName = className.substring(className.lastIndexOf('.') + 1).toLowerCase();
        String xmlFileName = suffixName + ".xml";
        String logFileName = suffixName + ".log";

        File diagDir = new File(rootDir, "diagnostics");
        if (!diagDir.exists())
            diagDir.mkdir();

        // delete existing diagnostics file, ignore result
        File fewsDiagnosticFile = new File(diagDir, xmlFileName); // the xml diagnostics
        if (fewsDiagnosticFile.exists())
            fewsDiagnosticFile.delete();

        try {
            // A failure here is reported but not fatal: `defaultDiagnostics` stays null and later
            // messages go only to the log and any configured diagnostics.
            defaultDiagnostics = initDiagnosticFile(fewsDiagnosticFile);
        } catch (AdapterException e) {
            writeError(ExceptionUtils.getMessage(e));
        }

        // set default log file
        logFile = new File(rootDir, logFileName);                  // the log
        logMessage.initLogFile(logFile, debugLevel);

        String configFile = args[1];
        // The path from the arguments is combined with rootDir through `FileUtils.getAbsoluteFile`
        // before the existence check.
        File configurationFile = FileUtils.getAbsoluteFile(rootDir, configFile);
        if (!(configurationFile.exists() && configurationFile.isFile())) {
            writeError("Configuration file does not exist:" + configurationFile.getAbsolutePath());
            return 1;
        }

        this.args = args;
        try {
            config = initConfigurationFile(configurationFile);
        } catch (AdapterException e) {
            writeError(ExceptionUtils.getMessage(e));
            return 1;
        }

        try {
            deleteFiles(config);
        } catch (AdapterException e) {
            writeError(ExceptionUtils.getMessage(e));
            return 1;
        }

        // initialise standard diagnostic file (if defined in config) PiDiagnostics
        if ((config.getDiagnosticsFile() != null)) {
            // only execute if defined and different from default path possible duplicate warnings
            if (!config.getDiagnosticsFile().getPath().equalsIgnoreCase(fewsDiagnosticFile.getPath())) {
                try {
                    diagnostics = initDiagnosticFile(config.getDiagnosticsFile());
                } catch (AdapterException e) {
                    writeError(ExceptionUtils.getMessage(e));
                    return 1;
                }
            }
        }

        // 0 signals success; callers pass their final code to `close`, which can only raise it to
        // 1.
        return 0;
    }

    @Deprecated
    public void writeDebug(String message) {
        // Debug messages skip the configured diagnostics and go only to the default file and the
        // log.
        if (defaultDiagnostics != null) defaultDiagnostics.debug(message);
        logMessage.setDebugMessage(message);
    }

    @Deprecated
    public void writeMsg(String message) {
        // Same diagnostics routing as `writeInfo`; the two differ only in the `LogMessage` method
        // they call.
        if (diagnostics != null) diagnostics.info(message);
        if (defaultDiagnostics != null) defaultDiagnostics.info(message);
        logMessage.setMessage(message);
    }

    @Deprecated
    public void writeInfo(String message) {
        if (diagnostics != null) diagnostics.info(message);
        if (defaultDiagnostics != null) defaultDiagnostics.info(message);
        logMessage.setInfoMessage(message);
    }

    @Deprecated
    public void writeError(String message) {
        if (diagnostics != null) diagnostics.error(message);
        if (defaultDiagnostics != null) defaultDiagnostics.error(message);
        logMessage.setErrorMessage(message);
    }

    @Deprecated
    public void writeWarn(String message) {
        if (diagnostics != null) diagnostics.warn(message);
        if (defaultDiagnostics != null) defaultDiagnostics.warn(message);
        logMessage.setWarnMessage(message);
    }

    @Deprecated
    public void writeFatal(String message) {
        if (diagnostics != null) diagnostics.fatal(message);
        if (defaultDiagnostics != null) defaultDiagnostics.fatal(message);
        logMessage.setFatalMessage(message);
    }

    @Deprecated
    public int closeLog() {
        logMessage.closeLog();
        return 0;
    }

    @Deprecated
    public int closeDiagnostics(PiDiagnostics diag) {
        int exitCode = 0;
        // A null argument counts as success, so `close` can pass both fields whether or not they
        // were opened.
        if (diag != null) {
            try {
                diag.write();
            } catch (IOException e) {
                // The failure goes to the log only, because the diagnostics are what failed to
                // write.
                logMessage.setErrorMessage(ExceptionUtils.getMessage(e));
                exitCode = 1;
            }
        }
        return exitCode;
    }

    @Deprecated
    public int close(int exitCode) {

        try {
            // Both files are written even if the first fails. A nonzero code passed in is kept
            // unless a failure forces it to 1: close(2) returns 2 when all writes succeed and 1
            // otherwise.
            if (closeDiagnostics(defaultDiagnostics) != 0) exitCode = 1;
            if (closeDiagnostics(diagnostics) != 0) exitCode = 1;
            closeLog();
        } catch (Exception e) {
            writeError(ExceptionUtils.getMessage(e));
            exitCode = 1;
        }
        return exitCode;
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
    public String getArgument(int i) {
        // An index at or past the argument count gives null rather than an exception.
        if (i >= args.length) return null;
        return args[i];
    }

    @Deprecated
    public void setDebugLevel(int debugLevel) {
        // Negative levels are clamped to 0.
        if (debugLevel < 0) debugLevel = 0;
        this.debugLevel = debugLevel;
    }

    @Deprecated
    public PiDiagnostics initDiagnosticFile(File diagnosticsFile) throws AdapterException {
        PiDiagnostics diagnostics = null;
        // A null file gives a null result without error; an `IOException` from opening is
        // rewrapped as `AdapterException`.
        if (diagnosticsFile != null) {
            try {
                diagnostics = new PiDiagnostics(diagnosticsFile);
            } catch (IOException e) {
                throw new AdapterException(ExceptionUtils.getMessage(e), e);
            }
        }
        return diagnostics;
    }

    @Deprecated
    public void writeStateFile(File stateFile, File outFile, long stateTime) throws AdapterException, IOException {
        if (!stateFile.exists()) {
            throw new AdapterException("State XML file/folder does not exist: " + stateFile.getPath());
        }

        // The descriptor is read in GMT and written back in GMT below, so times keep the same
        // meaning.
        PiStateDescriptor stateDescriptor = PiStateDescriptor.readFrom(stateFile, TimeZoneUtils.GMT);
        String stateId = stateDescriptor.getId();

        PiStateDescriptor.Builder stateWriterBuilder = new PiStateDescriptor.Builder();
        stateWriterBuilder.setId(stateId);
        // The state id is copied unchanged and only the time is replaced by `stateTime`.
        stateWriterBuilder.setTime(stateTime);

        // Check there for any files
        int stateLocationsCount = stateDescriptor.getLocationCount();
        for (int i = 0; i < stateLocationsCount; i++) {
            StateLocation stateLocation = stateDescriptor.getLocation(i);
            File locationFile = stateLocation.getWriteLocation();
            // Relative write locations are resolved against rootDir, but only for the existence
            // check; the builder gets the original `StateLocation`.
            if (!locationFile.isAbsolute()) locationFile = FileUtils.getAbsoluteFile(rootDir, locationFile);

            // Any missing location aborts before `outFile` is written, so no partial descriptor is
            // produced.
            if (locationFile == null || !locationFile.exists()) {
                writeError("Output state location (file) does not exist for state id: " + stateId + " - file: " + locationFile.getAbsolutePath());
                throw new AdapterException("Output state location (file) does not exist for state id: " + stateId);
            }

            stateWriterBuilder.addLocation(stateLocation);
        }

        PiStateDescriptor outStateDescriptor = stateWriterBuilder.build();
        outStateDescriptor.writeTo(outFile, TimeZoneUtils.GMT);
    }
}
