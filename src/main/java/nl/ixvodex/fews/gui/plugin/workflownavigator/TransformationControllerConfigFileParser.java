/*
 * Reads a transformation sets configuration file and models each transformation set as a
 * ModuleProcess with its input and output time series sets. parse unmarshals the file and gives
 * each set a label, either its transformation id or a generated one. It then passes the input
 * variables and then the output variables to addTimeSeriesSetsToProcess, which converts each
 * variable's time series set with the region config and default time step time zone from the
 * constructor. A file that cannot be unmarshalled is logged and rethrown as IOException. A
 * variable that fails validation is logged and only clears the valid flag, so parsing continues.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.TransformationSetComplexType;
import nl.ixvodex.fews.castor.TransformationSetsComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.util.ExceptionUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class TransformationControllerConfigFileParser implements ConfigFileParser
{
    private static final Logger log = Logger.getLogger(TransformationControllerConfigFileParser.class);
    private boolean valid = true;
    private final RegionConfig regionConfig;
    private ConfigFile configFile = null;
    /**
     * Rebuilt on every parse, so it only holds the processes of the latest file.
     */
    private ArrayList<ModuleProcess> moduleProcesses = new ArrayList<ModuleProcess>();
    private TimeZone defaultTimeStepTimeZone;

    /**
     * Only the region config is checked; the time zone is passed unchanged to every conversion.
     */
    public TransformationControllerConfigFileParser(final RegionConfig regionConfig,final TimeZone defaultTimeStepTimeZone)
    {
        if (regionConfig == null) throw new IllegalArgumentException("regionConfig == null");
        if (regionConfig == null) throw new IllegalArgumentException("regionConfig == null");

        this.regionConfig = regionConfig;
        this.defaultTimeStepTimeZone = defaultTimeStepTimeZone;
    }

    public void parse(final ConfigFile configFile) throws IOException
    {
        if (configFile == null)
            throw new IllegalArgumentException("configFile == null");

        this.configFile = configFile;
        moduleProcesses = new ArrayList<ModuleProcess>();

        TransformationSetsComplexType config = null;
        try
        {
            config = this.configFile.unmarshal(TransformationSetsComplexType.class);
        }
        catch (DataStoreException e)
        {
            log.error("Cannot parse " + this.configFile.getOriginalFileName() + ". Message was: " + ExceptionUtils.getMessage(e), e);
            valid = false;
            throw new IOException(e.getMessage(), e);
        }

        final TransformationSetComplexType[] sets = config.getTransformationSet();
        for (int i = 0, n = sets.length; i < n; i++)
        {
            String setId = sets[i].getTransformationId();
            // Sets without an id get a 1-based positional label; for example, the third set
            // becomes transformation3.
            if (setId == null)
                setId = "transformation" + String.valueOf(i + 1);
            final ModuleProcess process = new ModuleProcess(setId);

            // For each process, inputs are attached before outputs.
            addTimeSeriesSetsToProcess(process, sets[i].getInputVariable(), true);
            addTimeSeriesSetsToProcess(process, sets[i].getOutputVariable(), false);

            moduleProcesses.add(process);
        }
    }

    private void addTimeSeriesSetsToProcess(final ModuleProcess process, final VariableComplexType[] variables, boolean isInput)
    {
        for (int j = 0, m = variables.length; j < m; j++)
        {
            String varId = variables[j].getVariableId();
            // The generated label, such as variable2 for the second variable, is used only in the
            // error log.
            if (varId == null)
                varId = "variable" + String.valueOf(j + 1);

            try
            {
                // Variables without a time series set add nothing to the process.
                if (variables[j].getTimeSeriesSet() != null)
                {
                    TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(variables[j].getTimeSeriesSet(), regionConfig, defaultTimeStepTimeZone);
                    if (isInput)
                        process.addInput(timeSeriesSet);
                    else
                        process.addOutput(timeSeriesSet);
                }
            }
            catch (ValidationException e)
            {
                // Only ValidationException is caught; the variable is skipped and the remaining
                // variables are still converted.
                log.error("File " + configFile.getName() + ", setId " + process.getId() + ", variable " + varId, e);
                valid = false;
            }
        }
    }

    public void invalidate()
    {
        valid = false;
    }

    public ConfigFile getConfigFile()
    {
        return configFile;
    }

    public ArrayList<ModuleProcess> getModuleProcesses()
    {
        // Returns the live list rather than a copy.
        return moduleProcesses;
    }

    public ArrayList<String> getImportIdMaps()
    {
        return new ArrayList<String>(0);
    }

    public ArrayList<String> getExportIdMaps()
    {
        return new ArrayList<String>(0);
    }

    public ArrayList<String> getImportUnitConversions()
    {
        return new ArrayList<String>(0);
    }

    public ArrayList<String> getExportUnitConversions()
    {
        return new ArrayList<String>(0);
    }

    public ArrayList<NavigatorTimeSeriesSet> getTimeSeriesSets()
    {
        // Time series sets reach the navigator through each process's inputs and outputs instead,
        // so this list is always empty.
        return new ArrayList<NavigatorTimeSeriesSet>(0);
    }

    public NavigatorObjectType getType()
    {
        return NavigatorObjectType.TRANSFORMATION_OLD;
    }

    public boolean isValid()
    {
        return valid;  
    }
}
