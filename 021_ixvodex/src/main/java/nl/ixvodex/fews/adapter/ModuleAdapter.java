/*
 * Gives Java PI module adapters a shared lifecycle. initialize checks the root directory and
 * configuration-file arguments, opens a per-class diagnostics file and a log file, and has the
 * subclass parse the configuration. The write methods then send each message to the configured
 * diagnostics, the per-class diagnostics and the log. close flushes both diagnostics files and
 * closes the log. The configuration, root directory, arguments and both PiDiagnostics are instance
 * state set by initialize and read by the other methods, so initialize must be called first.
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
 * The ModuleAdapter class implements support methods intended to be used by PI module adapters written in Java. This
 * abstracts many of the interactions through files between the module and the PI system.
 * 
 * <p>
 * How to use this class: create a new class derived from ModuleAdapter that implements initConfigurationFile, call
 * initialize, report through writeDebug, writeInfo, writeMsg, writeWarn, writeError and writeFatal, and finish with
 * close.
 */
@Deprecated
public class ModuleAdapter
{
	protected final String INSTANTANEOUS = "instantaneous";

	private ModuleAdapterConfiguration config = null;
	private File rootDir = null;

	/**
	 * Passed to the log only when initialize opens it, so setDebugLevel must be called before
	 * initialize for a new level to take effect.
	 */
	private int debugLevel = 1;
	private File logFile = null;
	private LogMessage logMessage = new LogMessage();
	/**
	 * Diagnostics file named by the configuration; stays null unless the configuration names one
	 * that differs from the per-class file.
	 */
	private PiDiagnostics diagnostics = null;
	/**
	 * Per-class diagnostics file under rootDir/diagnostics, opened before the configuration is
	 * read so configuration errors can already be recorded in it.
	 */
	private PiDiagnostics defaultDiagnostics;
	private String args[];

	// Constuctor
	protected ModuleAdapter()
	{
	}

	@Deprecated
	protected int run(String[] args) throws Exception
	{
		throw new RuntimeException("Run function to be implemented in extending Class");
	}

	/**
	 * Subclasses override this to parse configFile; the base version throws, and an
	 * AdapterException from an override makes initialize return 1.
	 */
	@Deprecated
	protected ModuleAdapterConfiguration initConfigurationFile(File configFile) throws AdapterException
	{
		throw new RuntimeException("Run function to be implemented in extending Class");
	}

	/**
	 * Hook called by initialize right after a successful configuration parse; it does nothing
	 * unless overridden.
	 */
	@Deprecated
	protected void deleteFiles(ModuleAdapterConfiguration config)
	{
	}

// Public methods

	/**
	 * Checks the root directory and configuration file arguments, prepares the diagnostics and log files and reads the
	 * configuration. Returns 0 on success and 1 on error.
	 */
	@Deprecated
	public int initialize(String fullClassName, String args[])
	{
		String rootDirName;

		if (args == null)
		{
			throw new IllegalArgumentException("Arguments missing");
		}

		if (args.length < 2)
		{
			throw new IllegalArgumentException("Incorrect number of arguments expected atleast 2");
		}

		if (!App.isInitialized())
		{
			App.init(ModuleAdapter.class);
		}

		// Check Arguments

		if (args[0] == null)
			throw new IllegalArgumentException("Argument 'rootDirectory' missing");
		else
			rootDirName = args[0];
		if (args[1] == null)
			throw new IllegalArgumentException("Argument configurationFile missing");

		// Check root directory exist
		rootDir = new File(rootDirName);
		if (!rootDir.exists() || !rootDir.isDirectory())
		{
			writeError("Root directory does not exist" + rootDir.getPath());
			return 1;
		}

		// Prepare diagnostics
		String className = fullClassName.substring(fullClassName.lastIndexOf('.') + 1).toLowerCase();
		String diagnosticFilename = className + ".xml";
		String logFileName = className + ".log";
		File diagnosticDir = new File(rootDir, "diagnostics");
		if (!diagnosticDir.exists())
			diagnosticDir.mkdir();
		File adapterDiagnosticFile = new File(diagnosticDir, diagnosticFilename);
		// A diagnostics file left from an earlier run is removed so the new PiDiagnostics starts
		// from an empty file.
		if (adapterDiagnosticFile.exists())
			adapterDiagnosticFile.delete();
		// A failure here is only reported; defaultDiagnostics then stays null and the write
		// methods skip it.
		try
		{
			defaultDiagnostics = initDiagnosticFile(adapterDiagnosticFile);
		}
		catch (AdapterException e)
		{
			writeError(ExceptionUtils.getMessage(e));
		}

		// Prepare logfile
		logFile = new File(rootDir, logFileName);
		logMessage.initLogFile(logFile, debugLevel);

		// Check config file
		String configText = args[1];
		// The configuration argument is resolved through FileUtils.getAbsoluteFile with rootDir as
		// the base.
		File configFile = FileUtils.getAbsoluteFile(rootDir, configText);
		if (!configFile.exists() || !configFile.isFile())
		{
			writeError("Configuration file does not exist:" + configFile.getAbsolutePath());
			return 1;
		}

		// The arguments are stored only once the configuration file is found; argumentCount and
		// getArgument depend on this.
		this.args = args;

		try
		{
			config = initConfigurationFile(configFile);
		}
		catch (AdapterException e)
		{
			writeError(ExceptionUtils.getMessage(e));
			return 1;
		}

		deleteFiles(config);

		// Paths are compared ignoring case, so a configured diagnostics file that names the
		// per-class file is not opened a second time.
		if ((config.getDiagnosticsFile() != null) && !config.getDiagnosticsFile().getPath().equalsIgnoreCase(adapterDiagnosticFile.getPath()))
		{
			try
			{
				diagnostics = initDiagnosticFile(config.getDiagnosticsFile());
			}
			catch (AdapterException e)
			{
				writeError(ExceptionUtils.getMessage(e));
				return 1;
			}
		}

		return 0;
	}

// Writes to Diagnostic file

	@Deprecated
	public void writeDebug(String msg)
	{
		// Debug messages go only to the per-class diagnostics and the log, never to the configured
		// diagnostics file.
		if (defaultDiagnostics != null)
			defaultDiagnostics.debug(msg);
		logMessage.setDebugMessage(msg);
	};

	@Deprecated
	public void writeMsg(String msg)
	{
		if (diagnostics != null)
			diagnostics.info(msg);
		if (defaultDiagnostics != null)
			defaultDiagnostics.info(msg);
		logMessage.setMessage(msg);
	};

	@Deprecated
	public void writeInfo(String msg)
	{
		if (diagnostics != null)
			diagnostics.info(msg);
		if (defaultDiagnostics != null)
			defaultDiagnostics.info(msg);
		logMessage.setInfoMessage(msg);
	};

	@Deprecated
	public void writeError(String msg)
	{
		if (diagnostics != null)
			diagnostics.error(msg);
		if (defaultDiagnostics != null)
			defaultDiagnostics.error(msg);
		logMessage.setErrorMessage(msg);
	};

	@Deprecated
	public void writeWarn(String msg)
	{
		if (diagnostics != null)
			diagnostics.warn(msg);
		if (defaultDiagnostics != null)
			defaultDiagnostics.warn(msg);
		logMessage.setWarnMessage(msg);
	};

	@Deprecated
	public void writeFatal(String msg)
	{
		if (diagnostics != null)
			diagnostics.fatal(msg);
		if (defaultDiagnostics != null)
			defaultDiagnostics.fatal(msg);
		logMessage.setFatalMessage(msg);
	};

	@Deprecated
	public int closeLog()
	{
		logMessage.closeLog();
		return 0;
	};

	@Deprecated
	public int closeDiagnostics(PiDiagnostics diagnostics)
	{
		int returnLevel = 0;

		// A null diagnostics, such as one that was never opened, is skipped and counts as success.
		if (diagnostics != null)
		{
			try
			{
				diagnostics.write();
			}
			catch (IOException e)
			{
				logMessage.setErrorMessage(ExceptionUtils.getMessage(e));
				returnLevel = 1;
			}
		}
		return returnLevel;
	};

	@Deprecated
	public int close(int returnLevel)
	{
		// Writes both diagnostics files and then closes the log. A write failure is logged by
		// closeDiagnostics, but returnLevel is still passed back; 1 is returned only if something
		// else throws.
		try
		{
			closeDiagnostics(defaultDiagnostics);
			closeDiagnostics(diagnostics);
			closeLog();
			return returnLevel;
		}
		catch (Exception e)
		{
			writeError(ExceptionUtils.getMessage(e));
			return 1;
		}
	};

	// Accessors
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
	public String getArgument(int index)
	{
		// Indexes at or past the end give null instead of an exception.
		if (index>=args.length)
			return null;
		else
		return args[index];
	}

	// Modifiers
	@Deprecated
	public void setDebugLevel(int debugLevel)
	{
		if (debugLevel < 0)
			debugLevel = 0;
		this.debugLevel = debugLevel;
	}

	// Public utility methods

	@Deprecated
	public PiDiagnostics initDiagnosticFile(File diagnosticFile) throws AdapterException
	{
		PiDiagnostics diagnostics = null;
		// A null file gives a null PiDiagnostics, which the write methods treat as absent. An
		// IOException from opening the file is wrapped in AdapterException.
		if (diagnosticFile != null)
		{
			try
			{
				diagnostics = new PiDiagnostics(diagnosticFile);
			}
			catch (IOException e)
			{
				throw new AdapterException(ExceptionUtils.getMessage(e), e);
			}
		}
		return diagnostics;
	}

	@Deprecated
	public void writeStateFile(File srcStateXmlFile, File dstStateXmlFile, long startTime) throws AdapterException, IOException
	{
		if (!srcStateXmlFile.exists())
			throw new AdapterException("State XML file/folder does not exist: " + srcStateXmlFile.getPath());

		PiStateDescriptorReader stateDescriptorReader = new PiStateDescriptorReader(srcStateXmlFile);
		String id;
		List<StateLocation> stateLocations;
		// The reader is closed even if reading fails, and both the id and the locations are read
		// before the writer is created.
		try
		{
			id = stateDescriptorReader.getStateId();
			stateLocations = stateDescriptorReader.getStateLocations();
		}
		finally
		{
			stateDescriptorReader.close();
		}
		PiStateDescriptorWriter stateDescriptorWriter = new PiStateDescriptorWriter(dstStateXmlFile);
		try
		{
			stateDescriptorWriter.writeId(id);
			// The start time is written using the GMT time zone.
			stateDescriptorWriter.writeDateTime(startTime, TimeZone.getTimeZone("GMT"));
			for (Iterator<StateLocation> iterator = stateLocations.iterator(); iterator.hasNext();)
			{
				StateLocation stateLocation = iterator.next();
				File writeLocation = stateLocation.getWriteLocation();
				// Each location's write target must already exist. The first missing one is logged
				// and stops the loop with an AdapterException; the writer is still closed, holding
				// only the locations written so far.
				if ((writeLocation == null) || !writeLocation.exists())
				{
					writeError("Output state location (file) does not exist for state id: " + id + " - file: "
							+ (writeLocation == null ? "null" : writeLocation.getAbsolutePath()));
					throw new AdapterException("Output state location (file) does not exist for state id: " + id);
				}
				stateDescriptorWriter.writeStateLocation(stateLocation);
			}
		}
		finally
		{
			stateDescriptorWriter.close();
		}
	}
}
