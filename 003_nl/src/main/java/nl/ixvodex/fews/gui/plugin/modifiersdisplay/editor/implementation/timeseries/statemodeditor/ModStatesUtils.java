/*
 * Helpers that find a model parameters configuration file for a workflow and read slider maximums
 * from it. getModuleParameterConfigFile picks one file from those found in the workflow tree.
 * getParameterMaximumValue unmarshals that file, looks up each '+'-separated parameter id across
 * all groups, fills location attributes into each value and sums the positive results. Most
 * failures are logged and become a null file or a zero contribution instead of an exception; a
 * value that does not parse as a number still throws.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.statemodeditor;

import nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexTypeChoice;
import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersUtil;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.generaladapter.TemplateFillerUtil;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ModStatesUtils 
{
    private static final Logger log = LogManager.getLogger();
    
    private ModStatesUtils()
    {}
    
    

    public static ConfigFile getModuleParameterConfigFile(DataStore dataStore, RegionConfig regionConfig,  
        long mainKey, TimeSeriesSets timeSeriesSets, Properties properties, 
        WorkflowDescriptor startWorkflow, ModuleInstanceDescriptors moduleInstanceDescriptors)
    {
        ConfigFile[] files = 
            ModifiersUtil.getModuleParameterFiles(dataStore, regionConfig, mainKey, timeSeriesSets, properties, startWorkflow, moduleInstanceDescriptors);
            
        if (files == ConfigFile.clasz.emptyArray())
        {
            return null; 
        }
           
        // When several files are found, a warning lists their short urls and the first file is
        // still returned.
        if (files.length > 1)
        {
            String tet = "Searching maximum values for state parameters: more model parameter files found in the workflow-tree starting with workflow " + startWorkflow.getId() + ": ";
            tet += configFilesToString(files);
            tet += "  the FIRST one wil be used.";
            log.warn(tet);
        } 
        
        return files[0]; 
    }
    
    
    public static double getParameterMaximumValue(ConfigFile modelParametersFile, String parameters, 
        Location location, RegionConfig regionConfig)
    {
        // A file that cannot be unmarshalled gives a maximum of 0.0.
        ModelParametersComplexType modelParametersComplexType = getPiModelParameterGroups(modelParametersFile);
        if (modelParametersComplexType == null)
        {
            return 0.0;
        }
            
        double maximum = 0.0;
        // For example, "A+B" with A resolving to 2.5 and B to -1 returns 2.5, because B is logged
        // and skipped. An id that is not found is logged and adds nothing.
        String[] parts = TextUtils.split(parameters, '+');
        for (String part : parts)
        {
            String value = getValue(modelParametersComplexType, part);
            if (value == null)
            {
                log.error("Parameter " + part + " not found in " + modelParametersFile.getUrl());
            }
            else
            {
                // Location attributes are filled in before parsing, so the stored text may be a
                // template rather than a plain number. Double.valueOf throws NumberFormatException
                // if the result is not numeric.
                value = TemplateFillerUtil.injectLocationAttribute(value, location, regionConfig, TaskRunDescriptor.NONE);
                double doubleValue = Double.valueOf(value);
                if (doubleValue <= 0.0)
                {
                    String T = "Pi model parameter ";
                    T += part + " from " + modelParametersFile.getUrl() + " has value " + doubleValue;
                    T += ", so it cannot be used as maximum  for the slider in the Sacco mod.editor !";
                    log.error(T);
                }
                else
                {
                    maximum += doubleValue;
                }
            }
        }
        
        return maximum;
    }
    
    
    private static String getValue(ModelParametersComplexType modelParametersComplexType, String parameterid)
    {
        // Groups and parameters are scanned in order and the first parameter with an equal id
        // wins. Null means no group holds that id.
        for (int i = 0; i < modelParametersComplexType.getGroupCount(); i++)
        {
           ModelParameterGroupComplexTypeChoice choice= modelParametersComplexType.getGroup(i).getModelParameterGroupComplexTypeChoice();
           for (int j = 0; j < choice.getParameterCount(); j++)
           {
               if (TextUtils.equals(choice.getParameter(j).getId(), parameterid))
               {
                   return choice.getParameter(j).getModelParameterComplexTypeChoice().getDblValue();
               }
           }
        }
        
        return null;
    }
    
    
    private static String configFilesToString(ConfigFile[] confFiles)
    {
       // Each url is followed by a comma, including the last one.
       StringBuilder sb = new StringBuilder();
       for (ConfigFile file : confFiles)
       {
           sb.append(file.getShortUrl()).append(",");
       }
       
       return sb.toString();
    }

    private static ModelParametersComplexType getPiModelParameterGroups(ConfigFile modelParameterFile)
    {
        try
        {
            return (ModelParametersComplexType)modelParameterFile.unmarshal(ModelParametersComplexType.class);
        }
        catch (DataStoreException e)
        {
            log.error("Cannot unmarshal {} {}", modelParameterFile.getUrl(), e);
        }
        
        return null;
    }
}
