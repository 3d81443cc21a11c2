/*
 * Loads a Midlands XML configuration through Castor into either an MCRM or a DODO section, then
 * resolves and checks the model, config, import, export and work directories beneath a root
 * directory. The constructor fixes the order: validate arguments, make the root absolute,
 * unmarshal, then resolve folders, because folder resolution reads the parsed sections. All
 * accessors except getInflows try the MCRM section first and fall back to DODO. Parameter
 * accessors wrap the Castor objects in model-specific MidlandsParameters classes, and getTimeStep
 * converts the configured output time step, defaulting to one hour.
 */
package nl.ixvodex.fews.nffs.adapter.midlandsCommon;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import nl.ixvodex.fews.castor.DodoComplexType;
import nl.ixvodex.fews.castor.DodoParametersComplexType;
import nl.ixvodex.fews.castor.DodoStateParametersComplexType;
import nl.ixvodex.fews.castor.McrmComplexType;
import nl.ixvodex.fews.castor.McrmParametersComplexType;
import nl.ixvodex.fews.castor.McrmStateParametersComplexType;
import nl.ixvodex.fews.castor.MidlandsAdapterFileNamesComplextype;
import nl.ixvodex.fews.castor.MidlandsInflowComplexType;
import nl.ixvodex.fews.castor.MidlandsModelComplexType;
import nl.ixvodex.fews.castor.MidlandsModuleFileNamesComplexType;
import nl.ixvodex.fews.castor.MidlandsVariablesComplexType;
import nl.ixvodex.fews.castor.TimeStepComplexType;
import nl.ixvodex.fews.nffs.adapter.dodo.DodoParameters;
import nl.ixvodex.fews.nffs.adapter.dodo.DodoStateParameters;
import nl.ixvodex.fews.nffs.adapter.mcrm.McrmParameters;
import nl.ixvodex.fews.nffs.adapter.mcrm.McrmStateParameters;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

/**
 * Model-independent configuration data for Midlands module adapters.
 *
 * This configuration class is used for all Midlands module adapters. A adapter
 * or a plug-in can use this class to retrieve module(file) names, adapter(file)
 * names, adapter parameters, etc.
 */
public class MidlandsConfiguration
{
	/**
	 * Model names returned by getModelDescription to say which configuration section was loaded.
	 */
	public static final String DODO = "DODO";
	public static final String MCRM = "MCRM";
	public static final String INFO = "INFO";
	public static final String WARN = "WARN";
	public static final String DEBUG = "DEBUG";
	public static final String ERROR = "ERROR";
	public static final String FATAL = "FATAL";

	/**
	 * Missing-value sentinel that the Midlands CSV reader and writer both pass to the CSV library
	 * as their missing-value text.
	 */
	public static final float MISSINGVALUE = -9999.999f;

	/**
	 * If the file holds both sections, the MCRM one drives every accessor except getInflows, which
	 * reads only the DODO section.
	 */
	private McrmComplexType mcrmConfig;
	private DodoComplexType dodoConfig;
	/**
	 * Absolute root. The model directory resolves against it, and the other four directories
	 * resolve against the model directory.
	 */
	private File rootDir;
	private File configDir;
	private File importDir;
	private File exportDir;
	private File workDir;
	private File modelDir;

	/**
	 * A single static unmarshaller bound to the root XML type, shared by every instance; because
	 * the field is public and non-final, other code can replace it.
	 */
	public static Unmarshaller unmarshaller = new Unmarshaller(MidlandsModelComplexType.class);

	/**
	 * Throws IllegalArgumentException for null arguments, and MidlandsException when the root, the
	 * XML content or any resolved directory is unusable.
	 */
	public MidlandsConfiguration(File rootDirectory, File configurationFile) throws MidlandsException
	{
		if(rootDirectory == null)
			throw new IllegalArgumentException("Argument 'rootDirectory' missing");

		if(configurationFile == null)
			throw new IllegalArgumentException("Argument configurationFile missing");

		if(!rootDirectory.exists())
			throw new MidlandsException("Root directory does not exist" + rootDirectory.getPath());

		// The root is made absolute before initFolders runs, so every derived directory is
		// absolute and does not depend on the working directory at the time of later use.
		rootDir = rootDirectory.getAbsoluteFile();

		// Must precede initFolders, which reads mcrmConfig and dodoConfig set here.
		unmarshal(configurationFile);

		initFolders();
	}

	private void unmarshal(File configurationFile) throws MidlandsException
	{
		BufferedReader reader = null;
		try
		{
			// FileReader decodes with the platform default charset, not with the encoding declared
			// inside the XML document.
			reader = new BufferedReader(new FileReader(configurationFile));
			InputSource is = new InputSource(reader);

			MidlandsModelComplexType midlands = (MidlandsModelComplexType)unmarshaller.unmarshal(is);

			if(midlands == null)
				throw new MidlandsException("Could not unmarshal configuration file: " + configurationFile);

			mcrmConfig = midlands.getMcrm();
			dodoConfig = midlands.getDodo();

			// Rejecting a document with neither section means a constructed instance always has at
			// least one non-null section, so the accessors' final null branches are not reached
			// after successful construction.
			if(mcrmConfig == null && dodoConfig == null)
				throw new MidlandsException("Configuration file does not contain an instance of MCRM or DODO");

		}
		catch(FileNotFoundException e)
		{
			throw new MidlandsException(e.getMessage(), e);
		}
		catch(MarshalException e)
		{
			throw new MidlandsException(e.getMessage(), e);
		}
		catch(ValidationException e)
		{
			throw new MidlandsException(e.getMessage(), e);
		}
		finally
		{
			// Closing in finally releases the file on both success and failure. A close error is
			// swallowed so it cannot replace the result or the exception already being thrown.
			if(reader != null)
			{
				try
				{
					reader.close();
				}
				catch(IOException e)
				{
					// ignore: the configuration has already been read
				}
			}
		}
	}

	private void initFolders() throws MidlandsException
	{

		// MCRM takes priority, so only one set of directories is ever resolved.
		if(mcrmConfig != null)
			initMcrmFolders();
		else if(dodoConfig != null)
			initDodoFolders();
	}

	/**
	 * Same resolution and existence checks as initMcrmFolders, driven by the DODO directory
	 * settings.
	 */
	private void initDodoFolders() throws MidlandsException
	{
		modelDir = new File(rootDir, dodoConfig.getDirectories().getModuleDir());

		if(!modelDir.exists())
			throw new MidlandsException("Model directory does not exist" + modelDir.getPath());

		configDir = new File(modelDir, dodoConfig.getDirectories().getConfigDir());

		if(!configDir.exists())
			throw new MidlandsException("Configuration directory does not exist" + configDir.getPath());

		importDir = new File(modelDir, dodoConfig.getDirectories().getImportDir());

		if(!importDir.exists())
			throw new MidlandsException("Import directory does not exist" + importDir.getPath());

		exportDir = new File(modelDir, dodoConfig.getDirectories().getExportDir());

		if(!exportDir.exists())
			throw new MidlandsException("Export directory does not exist" + exportDir.getPath());

		workDir = new File(modelDir, dodoConfig.getDirectories().getWorkDir());

		if(!workDir.exists())
			throw new MidlandsException("Work directory does not exist" + workDir.getPath());
	}

	private void initMcrmFolders() throws MidlandsException
	{
		// Example: root /data, moduleDir "mcrm" and configDir "config" give /data/mcrm/config.
		// Each directory is checked only for existence, in the order model, config, import,
		// export, work, and the first one absent stops construction.
		modelDir = new File(rootDir, mcrmConfig.getDirectories().getModuleDir());

		if(!modelDir.exists())
			throw new MidlandsException("Model directory does not exist" + modelDir.getPath());

		configDir = new File(modelDir, mcrmConfig.getDirectories().getConfigDir());

		if(!configDir.exists())
			throw new MidlandsException("Configuration directory does not exist" + configDir.getPath());

		importDir = new File(modelDir, mcrmConfig.getDirectories().getImportDir());

		if(!importDir.exists())
			throw new MidlandsException("Import directory does not exist" + importDir.getPath());

		exportDir = new File(modelDir, mcrmConfig.getDirectories().getExportDir());

		if(!exportDir.exists())
			throw new MidlandsException("Export directory does not exist" + exportDir.getPath());

		workDir = new File(modelDir, mcrmConfig.getDirectories().getWorkDir());

		if(!workDir.exists())
			throw new MidlandsException("Work directory does not exist" + workDir.getPath());
	}

	public File getExportDir()
	{
		return exportDir;
	}

	public File getWorkDir()
	{
		return workDir;
	}

	public File getImportDir()
	{
		return importDir;
	}

	public File getConfigDir()
	{
		return configDir;
	}

	/**
	 * Same MCRM-then-DODO priority as the other accessors.
	 */
	public MidlandsModuleFileNamesComplexType getModuleFileNames()
	{
		if(mcrmConfig != null)
			return mcrmConfig.getModulefiles();
		else if(dodoConfig != null)
			return dodoConfig.getModulefiles();
		else
			return null;
	}

	public MidlandsAdapterFileNamesComplextype getAdapterFileNames()
	{
		if(mcrmConfig != null)
			return mcrmConfig.getAdapterfiles();
		else if(dodoConfig != null)
			return dodoConfig.getAdapterfiles();
		else
			return null;
	}

	/**
	 * Builds a new wrapper on every call, passing the Castor parameters object to it unchecked, so
	 * callers get distinct objects each time.
	 */
	public MidlandsParameters getParameters()
	{
		if(mcrmConfig != null)
		{
			McrmParametersComplexType mcrmParameters = mcrmConfig.getParameters();
			return new McrmParameters(mcrmParameters);
		}
		else if(dodoConfig != null)
		{
			DodoParametersComplexType dodoParameters = dodoConfig.getParameters();
			return new DodoParameters(dodoParameters);
		}
		else
			return null;
	}

	public MidlandsVariablesComplexType getVariables()
	{
		if(mcrmConfig != null)
			return mcrmConfig.getVariables();
		else if(dodoConfig != null)
			return dodoConfig.getVariables();
		else
			return null;
	}

	/**
	 * Only DODO carries inflows. With an MCRM-only file this returns null. With both sections
	 * present it returns the DODO inflows while the other accessors report MCRM.
	 */
	public MidlandsInflowComplexType[] getInflows()
	{
		if(dodoConfig != null)
			return dodoConfig.getInflows();
		else
			return null;
	}

	/**
	 * Returns the DODO or MCRM constant by the same priority, so callers can branch on the loaded
	 * model.
	 */
	public String getModelDescription()
	{
		if(mcrmConfig != null)
			return MCRM;
		else if(dodoConfig != null)
			return DODO;
		else
			return "";
	}

	/**
	 * Unlike getParameters, an absent state-parameter section gives null, not a wrapper. When MCRM
	 * is present without state parameters, the method returns null without looking at DODO.
	 */
	public MidlandsParameters getStateParameters()
	{
		if(mcrmConfig != null)
		{
			McrmStateParametersComplexType stateParameters = mcrmConfig.getStateParameters();
			if(stateParameters == null)
				return null;
			return new McrmStateParameters(stateParameters);
		}

		if(dodoConfig != null)
		{
			DodoStateParametersComplexType stateParameters = dodoConfig.getStateParameters();
			if(stateParameters == null)
				return null;
			return new DodoStateParameters(stateParameters);
		}
		return null;
	}

	/**
	 * Converts the configured output time step in GMT. If it is absent or fails Castor validation,
	 * the method returns SimpleEquidistantTimeStep.HOUR, so a configuration without outputTimeStep
	 * runs hourly.
	 */
	public TimeStep getTimeStep()
	{
		try
		{
			if(mcrmConfig != null)
			{
				TimeStepComplexType timeStepComplexType = mcrmConfig.getVariables().getOutputTimeStep();
				if(timeStepComplexType != null)
					return CastorUtils.createTimeStepFromCastor(timeStepComplexType, null, DateUtils.GMT);
			}
			else if(dodoConfig != null)
			{
				TimeStepComplexType timeStepComplexType = dodoConfig.getVariables().getOutputTimeStep();
				if(timeStepComplexType != null)
					return CastorUtils.createTimeStepFromCastor(timeStepComplexType, null, DateUtils.GMT);
			}
		}
		catch(ValidationException e)
		{
			return SimpleEquidistantTimeStep.HOUR;
		}

		return SimpleEquidistantTimeStep.HOUR;
	}

}
