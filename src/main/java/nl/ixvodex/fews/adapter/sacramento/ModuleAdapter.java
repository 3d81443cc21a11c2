package nl.ixvodex.fews.adapter.sacramento;

import java.io.File;
import java.io.IOException;

import nl.ixvodex.fews.pi.PiDiagnostics;
import nl.ixvodex.fews.pi.PiStateDescriptor;
import nl.ixvodex.fews.pi.StateLocation;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TimeZoneUtils;

/**
 * ModuleAdapter. Base class implementing the basic functionality of an adapter. 
 * 
 */
@Deprecated
public class ModuleAdapter {
	protected final String INSTANTANEOUS = "instantaneous";
	private ModuleAdapterConfiguration config = null;
    private File rootDir = null;
	/**
	 * The level is handed to the log file inside initialize, so setDebugLevel only has an effect
	 * when called before initialize.
	 */
	private int debugLevel = 1;
	private File logFile = null;
	private LogMessage logMessage = new LogMessage();
	private PiDiagnostics diagnostics = null;
	private PiDiagnostics defaultDiagnostics;
	private String[] args;
	
	/**
	 * Derived classes should implement their program logic inside the <code>run</code> method.
	 * 
	 * @param args The arguments passed by the <code>main</code> class.
	 * @return the status of the execution (0 for success, 1 for failure).
	 * @throws Exception
	 */
	@Deprecated
	protected int run(String[] args) throws Exception {
		// The base version always throws, so every adapter must override run.
		throw new RuntimeException("Run function to be implemented in extending Class");
	}
	
	/**
	 * Derived classes can read the configuration file, as specified by the command line
	 * argument, by overriding this method. The type of the returned object determines
	 * the configuration file classes to use and should typically cast to an application-specific
	 * subtype of <code>ModuleAdapterConfiguration</code>.
	 * 
	 * @param configurationFile The file containing the module configuration.
	 * @return The read <code>ModuleAdapterConfiguration</code> instance.
	 * @throws AdapterException
	 */ 
	@Deprecated
	protected ModuleAdapterConfiguration initConfigurationFile(File configurationFile) throws AdapterException {
		// The base version always throws, so subclasses must supply the configuration reader.
		throw new RuntimeException("Run function to be implemented in extending Class");
	}
	
	/**
	 * Method invoked just after the configuration file has been read to allow Derived Adapters to delete all files
	 * from previous executions of the module adapter.
	 * @param config
	 * @throws AdapterException
	 */
	@Deprecated
	protected void deleteFiles(ModuleAdapterConfiguration config) throws AdapterException {}
	
	/**
	 * Method to be invoked by derived classes. It reads the command line arguments and
	 * sets up diagnostics and logging.
	 * @param className Class Name of derived adapter.
	 * @param args The command line arguments. 
	 * @return The status of the execution (0 on success, 1 on failure).
	 */
	@Deprecated
	public int initialize(final String className, final String[]args) {
		if (args == null) {
			throw new IllegalArgumentException("Arguments missing");
		} else if (args.length < 2) {
			throw new IllegalArgumentException("Incorrect number of arguments expected atleast 2");
		} else if (args[0] == null) {
			throw new IllegalArgumentException("Argument 'rootDirectory' missing");
		} else if (args[1] == null) {
			throw new IllegalArgumentException("Argument configurationFile missing");
		}
		
		rootDir = new File(args[0]);
        // This check runs before any diagnostics or log file exist, so the error reaches only the
        // LogMessage as it stands.
        if (!rootDir.exists() || !rootDir.isDirectory()) {
        	writeError("Root directory does not exist" + rootDir.getPath());
            return 1;
        }
        
		// The base name is the simple class name in lower case. For example,
		// "a.b.PreSacramentoModelAdapter" gives "presacramentomodeladapter.xml" and
		// "presacramentomodeladapter.log".
		String name = className.substring(className.lastIndexOf('.') + 1).toLowerCase();
		String diaFileName = name + ".xml";
		String logFileName = name + ".log";
		
		File tmpDir = new File(rootDir, "diagnostics");
		if (!tmpDir.exists())
			tmpDir.mkdir();
		
		// An old default diagnostics file is removed so that each run starts a new one.
		File defaultDiagnosticFile = new File(tmpDir, diaFileName);
		if (defaultDiagnosticFile.exists())
			defaultDiagnosticFile.delete();
		
		// If the default diagnostics file cannot be created, this is reported but initialization
		// goes on with defaultDiagnostics null, and the write methods skip it.
		try {
			defaultDiagnostics = initDiagnosticFile(defaultDiagnosticFile);
		} catch (AdapterException e) {
			writeError(ExceptionUtils.getMessage(e));
		} 
		
		logFile = new File(rootDir, logFileName);
		logMessage.initLogFile(logFile, debugLevel);
		
        String configurationFileName = args[1];
		File configurationFile = FileUtils.getAbsoluteFile(rootDir, configurationFileName);
        if (!configurationFile.exists() || !configurationFile.isFile()) {
        	writeError("Configuration file does not exist:" + configurationFile.getAbsolutePath());
        	return 1;
        }
		
		// The arguments are kept only once the configuration file is found. argumentCount and
		// getArgument depend on this step having run.
		this.args = args;
		
        // Initiate Configuration file and delete old files
		try {
			// The configuration is read first because deleteFiles receives it.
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
		
		// Create diagnostics to be used for run if present and different to the default file requested
        if (config.getDiagnosticsFile() != null && !config.getDiagnosticsFile().getPath().equalsIgnoreCase(defaultDiagnosticFile.getPath())) {
        	// A second diagnostics file is opened only when the configuration names one whose path
        	// differs, ignoring case, from the default file. This keeps one file from being held
        	// by two instances.
        	try { diagnostics = initDiagnosticFile(config.getDiagnosticsFile()); }
            catch (AdapterException e) {writeError(ExceptionUtils.getMessage(e));return 1;}
        }		
		return 0;
	}
	
	@Deprecated
	public void writeDebug(final String message){
		// Debug text goes only to the default diagnostics, never to the configured one.
		if (defaultDiagnostics != null) defaultDiagnostics.debug(message);
		logMessage.setDebugMessage(message);
	}
	
	@Deprecated
	public void writeMsg(final String message) {
		if (diagnostics != null) diagnostics.info(message);
		if (defaultDiagnostics != null) defaultDiagnostics.info(message);
		logMessage.setMessage(message);
	}
	
	@Deprecated
	public void writeInfo(final String message) {
		if (diagnostics != null) diagnostics.info(message);
		if (defaultDiagnostics != null) defaultDiagnostics.info(message);
		logMessage.setInfoMessage(message);
	}
	
	@Deprecated
	public void writeError(final String message) {
		if (diagnostics != null) diagnostics.error(message);
		if (defaultDiagnostics != null) defaultDiagnostics.error(message);
		logMessage.setErrorMessage(message);
	}
	
	@Deprecated
	public void writeWarn(final String message) {
		if (diagnostics != null) diagnostics.warn(message);
		if (defaultDiagnostics != null) defaultDiagnostics.warn(message);
		logMessage.setWarnMessage(message);
	}

	@Deprecated
	public void writeFatal(final String message){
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
		// A null diagnostics object is a no-op returning 0. A write failure is logged only to the
		// log file and returns 1.
		int result = 0;
		try {
			if (diag != null) diag.write();
		} catch (IOException e) {
			logMessage.setErrorMessage(ExceptionUtils.getMessage(e));
			result = 1;
		}	
		return result;
	}
	
	@Deprecated
	public int close( int error) {
		// The status passed in is returned unless an exception escapes the close steps, in which
		// case 1 is returned.
		int result = error;
		try {
			closeDiagnostics(defaultDiagnostics);
			closeDiagnostics(diagnostics);
			closeLog();
		} catch (Exception e) {
			result = 1;
			writeError(ExceptionUtils.getMessage(e));
		}
		return result;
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
	public String getArgument(final int index) {
		String result = null;
		// An index past the end returns null, while a negative index throws.
		if(index >= args.length ) {
			result = null;
		} else {
			result = args[index];
		}
		return result;
	}
	
	@Deprecated
	public void setDebugLevel(int level) {
		// Negative levels are clamped to 0.
		if (level < 0) level = 0;
		debugLevel = level;
	}
	
	@Deprecated
	public PiDiagnostics initDiagnosticFile(File diaFile) throws AdapterException {
		PiDiagnostics diag = null;
		try {
			// A null file yields null diagnostics rather than an exception.
			if (diaFile != null)
				diag = new PiDiagnostics(diaFile);
		} catch (IOException e) {
			throw new AdapterException(ExceptionUtils.getMessage(e), e);
		}
		return diag;
	}
	
	@Deprecated
	public void writeStateFile(File stateXmlLocation, File outputFile, long time) throws AdapterException, IOException {

        if (!stateXmlLocation.exists())
            throw new AdapterException("State XML file/folder does not exist: " + stateXmlLocation.getPath());

        // The state descriptor is read in GMT and written back in GMT.
        PiStateDescriptor inDesc = PiStateDescriptor.readFrom(stateXmlLocation, TimeZoneUtils.GMT);
        String id = inDesc.getId();

		PiStateDescriptor.Builder outDescBuilder = new PiStateDescriptor.Builder();
		outDescBuilder.setId(id);
		outDescBuilder.setTime(time);
		int count = inDesc.getLocationCount();
		for (int i = 0; i < count; i++) {
			StateLocation loc = inDesc.getLocation(i);
			File outputStateFile = loc.getWriteLocation();
			// Relative write locations are resolved against the root directory before the
			// existence check.
			if (!outputStateFile.isAbsolute())
				outputStateFile = FileUtils.getAbsoluteFile(rootDir, outputStateFile);
			// One missing write location aborts the whole method. The output descriptor is only
			// written after every location has passed.
			if (outputStateFile == null || !outputStateFile.exists()) {
				writeError("Output state location (file) does not exist for state id: " + id + " - file: " + (outputStateFile == null ? loc.getWriteLocation().getPath() : outputStateFile.getAbsolutePath()));
				throw new AdapterException("Output state location (file) does not exist for state id: " + id);
			}
			outDescBuilder.addLocation(loc);
		}

		outDescBuilder.build().writeTo(outputFile, TimeZoneUtils.GMT);
	}
}
