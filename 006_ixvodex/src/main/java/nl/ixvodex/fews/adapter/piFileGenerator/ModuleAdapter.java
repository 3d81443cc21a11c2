/*
 * Base for command-line adapters that take a root directory and a configuration file, then report
 * progress to up to two XML diagnostics files and a plain log file. A subclass overrides run,
 * initConfigurationFile and optionally deleteFiles. Its run calls initialize first, which checks
 * the arguments, prepares the default diagnostics file and the log under the root directory,
 * builds the configuration and, if the configuration names another diagnostics file, opens that
 * one too. The write methods send each message to every diagnostics object that is set and to the
 * log. close must come last: it writes the diagnostics files and closes the log, and any write
 * failure makes the exit code nonzero.
 */
package nl.ixvodex.fews.adapter.piFileGenerator;

import java.io.File;
import java.io.IOException;

import nl.ixvodex.fews.pi.PiDiagnostics;
import nl.ixvodex.fews.pi.PiStateDescriptor;
import nl.ixvodex.fews.pi.StateLocation;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TimeZoneUtils;

/**Base Module class for built Adapters */


@Deprecated
public class ModuleAdapter {
    protected final String INSTANTANEOUS = "instantaneous";

    /**
     * Built by initConfigurationFile during initialize; null until then.
     */
    private ModuleAdapterConfiguration config;
    private File rootDir;
    /**
     * Read only when initialize opens the log, so setDebugLevel must be called before initialize
     * to matter; the constructor's default of 1 keeps info lines.
     */
    private int debugLevel;
    private File logFile;
    private LogMessage logMessage;
    /**
     * Optional second target taken from the configuration; stays null when the configuration names
     * no file or names the default file.
     */
    private PiDiagnostics diagnostics;
    /**
     * Created at diagnostics/<module>.xml under the root directory; null if creation failed.
     */
    private PiDiagnostics defaultDiagnostics;
    /**
     * Set only once the configuration file is found, so argumentCount and getArgument need
     * initialize to have got that far.
     */
    private String[] args = null;

    protected ModuleAdapter() {
        this.config = null;
        this.rootDir = null;
        this.debugLevel = 1;
        this.logFile = null;
        this.logMessage = new LogMessage();
        this.diagnostics = null;
    }

    /**
     * PiFileGenerator's override calls initialize first and returns through close; the base
     * version only throws.
     */
    @Deprecated
    protected int run(String [] args) throws Exception {
        throw new RuntimeException("Run function to be implemented in extending Class");
    }

    /**
     * Called by initialize with the resolved configuration file; the base version throws, so a
     * subclass has to override it.
     */
    @Deprecated
    protected ModuleAdapterConfiguration initConfigurationFile(File fileName) throws AdapterException {
        throw new RuntimeException("Run function to be implemented in extending Class");
    }

    /**
     * Called by initialize right after the configuration is built; the base version does nothing,
     * so overriding is optional.
     */
    @Deprecated
    protected void deleteFiles( ModuleAdapterConfiguration config ) throws AdapterException {
       //Do nothing for now
    }

    /**
     * Returns 0 on success and 1 when the root directory or configuration file is missing or when
     * building the configuration, cleanup or the second diagnostics file fails; absent or null
     * arguments throw IllegalArgumentException instead.
     */
    @Deprecated
    public int initialize(String className, String [] args ){
        if( args == null ) throw new IllegalArgumentException("Arguments missing");
        if( args.length < 2 ) throw new IllegalArgumentException("Incorrect number of arguments expected atleast 2");
        if( args[0] == null ) throw new IllegalArgumentException("Argument 'rootDirectory' missing");
        if( args[1] == null ) throw new IllegalArgumentException("Argument configurationFile missing");
        rootDir = new File(args[0]);
        if( !rootDir.exists() || !rootDir.isDirectory() ) {
            // Neither diagnostics nor log exist yet, so this message is not recorded anywhere.
            writeError("Root directory does not exist" + rootDir.getPath() );
            return 1;
        }
        // The module name is the simple class name in lower case:
        // nl.ixvodex.fews.adapter.piFileGenerator.PiFileGenerator gives pifilegenerator, so the
        // files are pifilegenerator.xml and pifilegenerator.log; a name with no dot gives index -1
        // and is used whole.
        int index = className.lastIndexOf('.');
        String module = className.substring( index + 1 );
        module = module.toLowerCase();

        String diagnosticsFileName = module + ".xml";
        String logFileName = module + ".log";

        File diagnosticFile = new File( rootDir, "diagnostics");
        if (!diagnosticFile.exists()) {
            diagnosticFile.mkdir();
        }

        //Now set defaultDiagnostics File
        File diagnostics = new File( diagnosticFile, diagnosticsFileName );
        // Removes an earlier run's file before a new diagnostics object is created for the same
        // path.
        if( diagnostics.exists() ){
            diagnostics.delete();
        }

        // A failure here does not stop initialization; defaultDiagnostics just stays null.
        try {
             defaultDiagnostics = initDiagnosticFile( diagnostics );
        } catch (AdapterException e) {
            writeError( ExceptionUtils.getMessage(e) );
        }

        logFile = new File( rootDir, logFileName );
        // The log opens after the default diagnostics, so errors from here on reach both.
        logMessage.initLogFile( logFile, debugLevel );

        File configurationFile = FileUtils.getAbsoluteFile(rootDir,args[1]);

        if( !configurationFile.exists() || !configurationFile.isFile() ) {
            writeError("Configuration file does not exist:" + configurationFile.getAbsolutePath() );
            return 1;
        }

        this.args = args;

        try {
            config = initConfigurationFile( configurationFile );
        } catch (AdapterException e) {
            writeError(ExceptionUtils.getMessage(e));
            return 1;
        }

        try {
            deleteFiles( config );     //Delete Previous Files
        } catch (AdapterException e) {
            writeError(ExceptionUtils.getMessage(e));
            return 1;
        }

        // A second file is opened only when it differs from the default path (compared
        // case-insensitively), so messages are not doubled into one file.
        if (config.getDiagnosticsFile() == null ||
            config.getDiagnosticsFile().getPath().equalsIgnoreCase( diagnostics.getPath()) ) {
            return 0;
        }

        try {
            this.diagnostics = initDiagnosticFile( config.getDiagnosticsFile() );
        } catch (AdapterException e) {
            writeError( ExceptionUtils.getMessage(e) );
            return 1;
        }

        return 0;
    }

    /**
     * Debug messages go only to the default diagnostics and the log, never to the configured
     * diagnostics file.
     */
    @Deprecated
    public void writeDebug(String message) {
        if (defaultDiagnostics != null) {
            defaultDiagnostics.debug(message);
        }
        logMessage.setDebugMessage(message);
    }

    /**
     * Recorded as info in the diagnostics files, but written to the log untagged and at every
     * debug level.
     */
    @Deprecated
    public void writeMsg(String message){
        if( diagnostics != null )  diagnostics.info(message);
        if( defaultDiagnostics != null ) defaultDiagnostics.info(message);
        logMessage.setMessage( message );

    }

    /**
     * Unlike writeMsg, the log line appears only at debug level 1 or more.
     */
    @Deprecated
    public void writeInfo(String message){
        if( diagnostics != null ) diagnostics.info(message);
        if( defaultDiagnostics != null ) defaultDiagnostics.info(message);
        logMessage.setInfoMessage( message );
    }

    @Deprecated
    public void writeError(String message){
        if( diagnostics != null )   diagnostics.error(message);
        if( defaultDiagnostics != null ) defaultDiagnostics.error(message);
        logMessage.setErrorMessage( message );
    }

    @Deprecated
    public void writeWarn(String message){
        if( diagnostics != null )  diagnostics.warn(message);
        if( defaultDiagnostics != null ) defaultDiagnostics.warn(message);
        logMessage.setWarnMessage( message );
    }

    @Deprecated
    public void writeFatal(String message){
        if( diagnostics != null ) diagnostics.fatal(message);
        if( defaultDiagnostics != null ) defaultDiagnostics.fatal(message);
        logMessage.setFatalMessage( message );
    }

    @Deprecated
    public int closeLog() {
        logMessage.closeLog();
        return 0;
    }

    /**
     * Returns 1 and logs the error only when writing fails; a null argument or a successful write
     * gives 0.
     */
    @Deprecated
    public int closeDiagnostics(PiDiagnostics diagnostics) {
        int erron = 0;
        if (diagnostics != null) {
            try {
                diagnostics.write();
            } catch (IOException e) {
                logMessage.setErrorMessage( ExceptionUtils.getMessage(e) );
                erron = 1;
            }
        }
        return erron;
    }

    @Deprecated
    public int close(int errNo) {
        try {
            // A failure sets errNo to 1 only when it was 0, so a code already passed in is kept;
            // close(3) still returns 3 when a write fails.
            if (closeDiagnostics(defaultDiagnostics) != 0 && errNo == 0) errNo = 1;
            if (closeDiagnostics(diagnostics) != 0 && errNo == 0) errNo = 1;
            // The log closes after the diagnostics so that their write errors can still be logged.
            closeLog();
        } catch (Exception e) {
            writeError(ExceptionUtils.getMessage(e));
            errNo = 1;
        }
        return errNo;
    }

    @Deprecated
    public ModuleAdapterConfiguration getConfig() {
        return this.config;
    }

    @Deprecated
    public  File getRootDir(){
        return this.rootDir;
    }
    @Deprecated
    public int argumentCount() {
        return args.length;
    }

    @Deprecated
    public String getArgument(int i) {
        // Indices past the end give null rather than an exception; negative indices still throw.
        if (i >= args.length) return null;
        return args[i];
    }

    /**
     * Debug level 0 - only warnings, errors and fatal messages in the log file
     * Debug level 1 - info messages as well
     * Debug level 2 - debug messages as well
     */
    @Deprecated
    public void setDebugLevel(int debugLevel) {
        if (debugLevel < 0) debugLevel = 0;
        this.debugLevel = debugLevel;
    }

    @Deprecated
    public PiDiagnostics initDiagnosticFile( File diagnosticsFile ) throws AdapterException {
        PiDiagnostics diagnostic = null;
         // A null file yields null without error; an IOException from the constructor becomes an
         // AdapterException that keeps the original as its cause.
         if( diagnosticsFile != null )
        try {
            diagnostic = new PiDiagnostics( diagnosticsFile );
        } catch (IOException e) {
            throw new AdapterException( ExceptionUtils.getMessage(e), e);
        }
        return diagnostic;
    }

    /**
     * Copies the id and locations of an input state descriptor into a new descriptor stamped with
     * time, after checking that each location's file exists, and writes the result to the output
     * file in GMT.
     */
    @Deprecated
    public void writeStateFile( File inputFile, File outputStateFileName, long time ) throws AdapterException, IOException {

        if ( !inputFile.exists() ){
            throw new AdapterException("State XML file/folder does not exist: " + inputFile.getPath());
        }

        PiStateDescriptor inputStateDescriptor = PiStateDescriptor.readFrom(inputFile, TimeZoneUtils.GMT);
        String stateId = inputStateDescriptor.getId();
        PiStateDescriptor.Builder stateDescriptorBuilder = new PiStateDescriptor.Builder();

        stateDescriptorBuilder.setId(stateId);
        stateDescriptorBuilder.setTime(time);

        int numLocations = inputStateDescriptor.getLocationCount();
        for(int i = 0; i < numLocations; i++ ) {
            StateLocation currentLocation = inputStateDescriptor.getLocation(i);
            File outputFile = currentLocation.getWriteLocation();

            // Relative write locations are taken against the root directory.
            if( !outputFile.isAbsolute() ) outputFile = FileUtils.getAbsoluteFile(rootDir, outputFile);

            // The first missing location aborts the whole method, so no output descriptor is
            // written.
            if( outputFile == null  || !outputFile.exists() ) {
                writeError("Output state location (file) does not exist for state id: " + stateId + " - file: " + outputFile.getAbsolutePath());
                throw new AdapterException("Output state location (file) does not exist for state id: " + stateId);
            }
            stateDescriptorBuilder.addLocation(currentLocation);
        }

         stateDescriptorBuilder.build().writeTo( outputStateFileName, TimeZoneUtils.GMT );

    }
}
