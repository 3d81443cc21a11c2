/*
 * Finds the model parameter file for the current time series sets and workflow, and turns its
 * double-valued parameters into slider maximums for the supported state parameters.
 * getModuleParameterConfigFile picks the first file found, or returns null when none exists.
 * getParameterMaximumValue parses that file into parameter groups and, for each supported
 * parameter, adds up the positive values of the model parameters its name lists. Problems are
 * logged and skipped rather than thrown, so callers get either null or a map that may be partial.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.statemodeditor;

import java.io.IOException;
import java.util.HashMap;

import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.pi.modelparameters.PiModelParameter;
import nl.ixvodex.fews.pi.modelparameters.PiModelParameterGroups;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.util.modifiers.ModifiersUtil;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;

public class ModStatesUtils {

    private static final Logger log = Logger.getLogger(ModStatesUtils.class.getName());

    public static ConfigFile getModuleParameterConfigFile(final TimeSeriesSets timeSeriesSets, final WorkflowDescriptor workflowDescriptor) {

        final ConfigFile[] configFiles = ModifiersUtil.getModuleParameterFiles(timeSeriesSets, workflowDescriptor);
        // An empty result is recognised by identity with the shared EMPTY_ARRAY constant; after
        // logging what was searched, null is returned.
        if (configFiles == ConfigFile.EMPTY_ARRAY) {
            log.warn("No maximum values for state parameters available, because no model parameter file found in the workflow-tree starting with workflow " + workflowDescriptor.getId()
                    + ", for locations " + timeSeriesSets.getLocations() + "," +
                    "  parameters " + timeSeriesSets.getParameters() + ", " +
                    " moduleInst " + timeSeriesSets.getModuleInstanceDescriptors());
            return null;
        }
        // When several files are found, only a warning is logged, and the order in which
        // ModifiersUtil returns them decides which one is used.
        if (configFiles.length > 1) {
            log.warn("Searching maximum values for state parameters: more model parameter files found in the workflow-tree starting with workflow "
                    + workflowDescriptor.getId() + ": " + configFilesToString(configFiles) + "  the FIRST one wil be used.");
        }
        return configFiles[0];
    }

    /** Sums, per supported state parameter, the positive dblValues of its pi model parameters; these are the slider maximums */
    public static HashMap<String, Double> getParameterMaximumValue(final ConfigFile moduleParFile, final SupportedStateParameter[] supportedParams) {

        // Any unmarshalling or group-building failure has already been logged inside the helper,
        // and here it yields an empty map.
        final PiModelParameterGroups paramGroups = getPiModelParameterGroups(moduleParFile);
        if (paramGroups == null) {
            return new HashMap<String, Double>(0);
        }

        final HashMap<String, Double> map = new HashMap<String, Double>(); // map  supported parameter name - max value of slider = sum of multiple pi model par dblvalues

        final int n = supportedParams.length;
        for (int i = 0; i < n; i++) {
            final SupportedStateParameter supportedPar = supportedParams[i];
            // Starts at zero for each supported parameter, so skipped model parameters add
            // nothing.
            double parameterMax = 0;
            // For example, a name of A+B with A at 2.5 and B at 1.5 gives a maximum of 4.0; if B
            // is not found, the maximum is 2.5.
            final String[] modelParNames = TextUtils.split(supportedPar.getModelParameterName(), '+');   // may contain a sum of more than one moduleParameterIds 
            final int nn = modelParNames.length;
            for (int ii = 0; ii < nn; ii++) {
                final String modelParameterName = modelParNames[ii];
                final PiModelParameter piModelPar = paramGroups.getFirstOccuranceIgnoreCase(modelParameterName);
                if (piModelPar == null) {
                    log.error("Parameter " + modelParameterName + " not found in " + moduleParFile.getUrl());
                    continue;
                }
                // Values that are not doubles, or are not positive, are logged and skipped, so
                // they never lower the sum.
                if (piModelPar.getValueType() != PiModelParameter.Type.DOUBLE) {
                    log.error("Pi model parameter " + piModelPar.getId() + " from " + moduleParFile.getUrl() + " has no dblValue, so it cannot be used as maximum"
                            + " for the slider in the Sacco mod.editor !");
                    continue;
                }
                final double max = piModelPar.getDblValue();
                if (max <= 0) {
                    log.error("Pi model parameter " + piModelPar.getId() + " from " + moduleParFile.getUrl() + " has value " + max
                            + ", so it cannot be used as maximum  for the slider in the Sacco mod.editor !");
                    continue;
                }
                parameterMax += max;
            }
            // A parameter whose parts were all skipped is stored with 0.0; an empty
            // supportedParams array gives an empty map.
            map.put(supportedPar.getName(), parameterMax); // even if parameterMax == 0
        }
        return map;
    }


    private static String configFilesToString(final ConfigFile[] configFiles) {
        // Each short URL is followed by a comma, so two files print as a,b, with a trailing comma.
        final StringBuffer buffer = new StringBuffer();
        final int n = configFiles.length;
        for (int i = 0; i < n; i++) {
            buffer.append(configFiles[i].getShortUrl());
            buffer.append(",");
        }
        return buffer.toString();
    }

    private static PiModelParameterGroups getPiModelParameterGroups(final ConfigFile moduleParFile) {
        // Works in two stages: it unmarshals the file into ModelParametersComplexType and then
        // builds the groups from it. Either failure is logged with the file's URL and returns
        // null.
        final ModelParametersComplexType parametersComplexType;
        try {
            parametersComplexType = moduleParFile.unmarshal(ModelParametersComplexType.class);
        } catch (DataStoreException e) {
            log.error("Cannot unmarshal " + moduleParFile.getUrl());
            return null;
        }
        try {
            return new PiModelParameterGroups(parametersComplexType, moduleParFile.getUrl());
        } catch (IOException e) {
            log.error("Cannot create PiModelParameterGroups from from " + moduleParFile.getUrl());
            return null;
        }
    }
}
