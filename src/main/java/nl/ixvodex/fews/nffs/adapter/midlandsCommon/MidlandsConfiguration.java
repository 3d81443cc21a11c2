/*
 * Loads a Midlands model XML file with Castor into an MCRM and/or DODO section and resolves the
 * model's directories against a root directory. The constructor runs three steps in order: store
 * the absolute root, unmarshal the file, then build and check the folders, since folder paths come
 * from the parsed section and are anchored at the root. The getters then dispatch on which section
 * was loaded; when the file has both, MCRM wins everywhere except getInflows, which reads only
 * DODO. Failures from reading, parsing, validation or a missing directory surface as
 * MidlandsException.
 */
package nl.ixvodex.fews.nffs.adapter.midlandsCommon;

import java.io.BufferedReader;
import java.io.File;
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
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

/**
 * Configuration handler
 */
public class MidlandsConfiguration
{

    /**
     * Returned by getModelDescription to name the loaded section, as is MCRM below.
     */
    public static final String DODO = "DODO";

    public static final String MCRM = "MCRM";

    public static final String INFO = "INFO";
    public static final String WARN = "WARN";
    public static final String DEBUG = "DEBUG";
    public static final String ERROR = "ERROR";
    public static final String FATAL = "FATAL";

    /**
     * Float marker for missing data values.
     */
    public static final float MISSINGVALUE = -9999.999f;

    // XML configuration objects
    private McrmComplexType mcrmConfig;
    /**
     * Set only by unmarshal; after a successful constructor at least one of this and mcrmConfig is
     * non-null, and mcrmConfig takes precedence when both are.
     */
    private DodoComplexType dodoConfig;

    /**
     * Absolute root; modelDir is resolved against it and the other directories against modelDir.
     */
    private File rootDir;
    private File configDir;
    private File importDir;
    private File exportDir;
    private File workDir;
    private File modelDir;

    /**
     * One static unmarshaller bound to MidlandsModelComplexType is shared by all instances, so
     * settings changed on it apply to every later load.
     */
    static public Unmarshaller unmarshaller = new Unmarshaller(MidlandsModelComplexType.class);

    /**
     * Constructor for MidlandsConfiguration
     *
     * @param rootDirectory
     * @param configurationFile
     * @throws MidlandsException
     */
    public MidlandsConfiguration(File rootDirectory, File configurationFile) throws MidlandsException
    {
        // Null arguments throw the unchecked IllegalArgumentException, while a root missing on
        // disk throws the checked MidlandsException.
        if (rootDirectory == null)
        {
            throw new IllegalArgumentException("Argument 'rootDirectory' missing");
        }
        if (configurationFile == null)
        {
            throw new IllegalArgumentException("Argument configurationFile missing");
        }
        if (!rootDirectory.exists())
        {
            throw new MidlandsException("Root directory does not exist" + rootDirectory.getPath());
        }

        // Stored before unmarshal and initFolders because initFolders resolves the model directory
        // against it.
        this.rootDir = rootDirectory.getAbsoluteFile();

        // Unmarshal the configuration file
        unmarshal(configurationFile);

        // Initialise the work directories
        initFolders();
    }

    /**
     * Unmarshal the Midlands configuration file
     *
     * @param configFile Configuration file
     * @throws MidlandsException Exception thrown on any error
     */
    private void unmarshal(File configFile) throws MidlandsException
    {
        try
        {
            // try-with-resources closes the reader even when parsing or the checks below throw.
            try (BufferedReader reader = new BufferedReader(new FileReader(configFile)))
            {
                InputSource inputSource = new InputSource(reader);

                // xml data to java data
                MidlandsModelComplexType model = (MidlandsModelComplexType) unmarshaller.unmarshal(inputSource);

                // A null result is rejected so the section reads below do not operate on a missing
                // model.
                if (model == null)
                {
                    throw new MidlandsException("Could not unmarshal configuration file: " + configFile);
                }

                // Set the MCRM or the DODO configuration
                mcrmConfig = model.getMcrm();
                dodoConfig = model.getDodo();

                // At least one model section is required; a file with both is accepted.
                if (mcrmConfig == null && dodoConfig == null)
                {
                    throw new MidlandsException("Configuration file does not contain an instance of MCRM or DODO");
                }
            }
        }
        catch (IOException ioEx)
        {
            // Each checked failure is rewrapped with its message and cause kept, so callers handle
            // a single exception type.
            throw new MidlandsException(ioEx.getMessage(), ioEx);
        }
        catch (MarshalException marshalEx)
        {
            throw new MidlandsException(marshalEx.getMessage(), marshalEx);
        }
        catch (ValidationException valEx)
        {
            throw new MidlandsException(valEx.getMessage(), valEx);
        }
    }

    /**
     * Create the folder structure and check if it exists
     *
     * @throws MidlandsException on any error
     */
    private void initFolders() throws MidlandsException
    {
        // MCRM is checked first, so a file with both sections uses the MCRM folders and DODO's
        // directory settings are ignored.
        if (mcrmConfig != null)
        {
            initMcrmFolders();
        }
        else if (dodoConfig != null)
        {
            initDodoFolders();
        }
    }

    /**
     * Create the folder structure and check if it exists for DODO
     *
     * @throws MidlandsException on any error
     */
    private void initDodoFolders() throws MidlandsException
    {
        // Model directory
        modelDir = new File(rootDir, dodoConfig.getDirectories().getModuleDir());
        // Only existence is checked and nothing is created; with root /data and module dir dodo
        // this is /data/dodo, and an import dir of in below becomes /data/dodo/in.
        if (!modelDir.exists())
        {
            throw new MidlandsException("Model directory does not exist" + modelDir.getPath());
        }

        // Configuration dir
        configDir = new File(modelDir, dodoConfig.getDirectories().getConfigDir());
        if (!configDir.exists())
        {
            throw new MidlandsException("Configuration directory does not exist" + configDir.getPath());
        }

        // Import dir
        importDir = new File(modelDir, dodoConfig.getDirectories().getImportDir());
        if (!importDir.exists())
        {
            throw new MidlandsException("Import directory does not exist" + importDir.getPath());
        }

        // Export dir
        exportDir = new File(modelDir, dodoConfig.getDirectories().getExportDir());
        if (!exportDir.exists())
        {
            throw new MidlandsException("Export directory does not exist" + exportDir.getPath());
        }

        // Work dir
        workDir = new File(modelDir, dodoConfig.getDirectories().getWorkDir());
        if (!workDir.exists())
        {
            // Checks stop at the first missing directory, leaving later fields unset, but the
            // constructor then throws, so no object is returned.
            throw new MidlandsException("Work directory does not exist" + workDir.getPath());
        }
    }

    /**
     * Create the folder structure and check if it exists for MCRM
     *
     * @throws MidlandsException on any error
     */
    private void initMcrmFolders() throws MidlandsException
    {
        // Model directory
        modelDir = new File(rootDir, mcrmConfig.getDirectories().getModuleDir());
        // Same layout and checks as initDodoFolders, reading the MCRM section's directories.
        if (!modelDir.exists())
        {
            throw new MidlandsException("Model directory does not exist" + modelDir.getPath());
        }

        // Configuration dir
        configDir = new File(modelDir, mcrmConfig.getDirectories().getConfigDir());
        if (!configDir.exists())
        {
            throw new MidlandsException("Configuration directory does not exist" + configDir.getPath());
        }

        // Import dir
        importDir = new File(modelDir, mcrmConfig.getDirectories().getImportDir());
        if (!importDir.exists())
        {
            throw new MidlandsException("Import directory does not exist" + importDir.getPath());
        }

        // Export dir
        exportDir = new File(modelDir, mcrmConfig.getDirectories().getExportDir());
        if (!exportDir.exists())
        {
            throw new MidlandsException("Export directory does not exist" + exportDir.getPath());
        }

        // Work dir
        workDir = new File(modelDir, mcrmConfig.getDirectories().getWorkDir());
        if (!workDir.exists())
        {
            throw new MidlandsException("Work directory does not exist" + workDir.getPath());
        }
    }

    // ------------------- Getters

    public File getExportDir()
    {
        // Not null after construction, since initFolders assigns every directory or throws.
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
     * Get the filenames from the Midlands module
     *
     * @return MidlandsModuleFileNamesComplexType object
     */
    public MidlandsModuleFileNamesComplexType getModuleFileNames()
    {
        // After construction one section is always present, so the null branch here and in the
        // similar getters is not reached.
        if (mcrmConfig != null)
        {
            return mcrmConfig.getModulefiles();
        }
        else if (dodoConfig != null)
        {
            return dodoConfig.getModulefiles();
        }
        else
        {
            return null;
        }
    }

    /**
     * Get the generic Midlands file names
     *
     * @return MidlandsAdapterFileNamesComplextype object
     */
    public MidlandsAdapterFileNamesComplextype getAdapterFileNames()
    {
        if (mcrmConfig != null)
        {
            return mcrmConfig.getAdapterfiles();
        }
        else if (dodoConfig != null)
        {
            return dodoConfig.getAdapterfiles();
        }
        else
        {
            return null;
        }
    }

    /**
     * Get the Midlands parameters
     *
     * @return Either Dodo or Mcrm Parameters
     */
    public MidlandsParameters getParameters()
    {
        if (mcrmConfig != null)
        {
            McrmParametersComplexType param = mcrmConfig.getParameters();
            // A new parameters wrapper is built on every call, so separate calls return separate
            // objects.
            return new McrmParameters(param);
        }
        else if (dodoConfig != null)
        {
            DodoParametersComplexType param = dodoConfig.getParameters();
            return new DodoParameters(param);
        }
        else
        {
            return null;
        }
    }

    /**
     * Get the Midlands variables
     *
     * @return Either Dodo or Mcrm variable complex types
     */
    public MidlandsVariablesComplexType getVariables()
    {
        if (mcrmConfig != null)
        {
            return mcrmConfig.getVariables();
        }
        else if (dodoConfig != null)
        {
            return dodoConfig.getVariables();
        }
        else
        {
            return null;
        }
    }

    public MidlandsInflowComplexType[] getInflows()
    {
        // Reads only the DODO section, so a file with both sections returns DODO inflows and an
        // MCRM-only file returns null.
        if (dodoConfig != null)
        {
            return dodoConfig.getInflows();
        }
        else
        {
            return null;
        }
    }

    /**
     * Get the model description
     *
     * @return 'DODO' or 'MCRM'
     */
    public String getModelDescription()
    {
        if (mcrmConfig != null)
        {
            return MCRM;
        }
        else if (dodoConfig != null)
        {
            return DODO;
        }
        else
        {
            return "";
        }
    }

    /**
     * Get the Midlands State Parameters
     *
     * @return Either DodoStateParameters or McrmStateParameters
     */
    public MidlandsParameters getStateParameters()
    {
        if (mcrmConfig != null)
        {
            McrmStateParametersComplexType stateParam = mcrmConfig.getStateParameters();
            // Null when the chosen section has no state parameters; with both sections present
            // DODO is not consulted even if only DODO has state parameters.
            if (stateParam == null)
            {
                return null;
            }
            else
            {
                return new McrmStateParameters(stateParam);
            }
        }
        else if (dodoConfig != null)
        {
            DodoStateParametersComplexType stateParam = dodoConfig.getStateParameters();
            if (stateParam == null)
            {
                return null;
            }
            else
            {
                return new DodoStateParameters(stateParam);
            }
        }
        return null;
    }

    /**
     * Get the Midlands timeStep
     *
     * @return the configured output time step, hourly if none is configured or it can not be created
     */
    public TimeStep getTimeStep()
    {
        try
        {
            // Any exception, such as a missing variables element or a failed time step conversion,
            // falls back to HOUR; the configured step is built in GMT.
            if (mcrmConfig != null)
            {
                TimeStepComplexType timeStep = mcrmConfig.getVariables().getOutputTimeStep();
                if (timeStep != null)
                    return DataStoreCastorUtils.createTimeStepFromCastor(timeStep, null, TimeZoneUtils.GMT, ConfigFile.NONE);
            }
            else if (dodoConfig != null)
            {
                TimeStepComplexType timeStep = dodoConfig.getVariables().getOutputTimeStep();
                if (timeStep != null)
                    return DataStoreCastorUtils.createTimeStepFromCastor(timeStep, null, TimeZoneUtils.GMT, ConfigFile.NONE);
            }
            // Reached when the chosen section has no output time step.
            return SimpleEquidistantTimeStep.HOUR;
        }
        catch (Exception e)
        {
            return SimpleEquidistantTimeStep.HOUR;
        }
    }
}
