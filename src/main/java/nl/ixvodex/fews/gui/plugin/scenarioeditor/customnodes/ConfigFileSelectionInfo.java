/*
 * Wraps a configuration file selection for a scenario tree node and ties it to its owning
 * scenario. This link lets the selection's data set and parameter file names be matched against
 * the module files of that scenario's what-if data set. The node text is the selection's name. The
 * trace text puts the selection before the scenario's trace, which in turn ends with the
 * template's.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import nl.ixvodex.fews.castor.ConfigFileSelectionComplexType;
import nl.ixvodex.fews.castor.EditorModuleDataSetFileComplexType;
import nl.ixvodex.fews.castor.EditorModuleParameterFileComplexType;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioModuleFile;

public class ConfigFileSelectionInfo extends InterventionInfo {

    private ConfigFileSelectionComplexType configFileSelection;

    public ConfigFileSelectionInfo(ScenarioInfo scenarioInfo, ConfigFileSelectionComplexType configFileSelection) {
        super(scenarioInfo);
        this.configFileSelection = configFileSelection;
    }

    public ConfigFileSelectionComplexType getConfigFileSelection() {
        return configFileSelection;
    }

    public String getTraceText() {
        return "ConfigFileSelection with name: " + configFileSelection.getName() + " in: " + super.getTraceText();
    }

    public String toString() {
        return configFileSelection.getName();
    }

    /**
     * The module files of the scenario's data set whose names match (ignoring case) a data set or
     * parameter file of this selection; empty without a scenario. A file matching both kinds is
     * listed twice.
     */
    public Collection<WhatIfScenarioModuleFile> getWhatIfScenarioModuleFiles() {
        if (getScenarioInfo() == null) return Collections.emptyList();
        List<WhatIfScenarioModuleFile> moduleFiles = new ArrayList<>();
        // The module data set list has no element type, so each element is cast; an element of
        // another type would throw ClassCastException here.
        for (Object object : getScenarioInfo().getWhatIfScenarioDataSet().getModuleDataSetList()) {
            WhatIfScenarioModuleFile whatIfScenarioModuleFile = (WhatIfScenarioModuleFile) object;
            // equalsIgnoreCase is called on this name, so a null module file name throws
            // NullPointerException once either selection list is non-empty.
            String moduleFile = whatIfScenarioModuleFile.getModuleFile();
            for (EditorModuleDataSetFileComplexType moduleDataSetFile : configFileSelection.getModuleDataSetFiles()) {
                if (moduleFile.equalsIgnoreCase(moduleDataSetFile.getModuleDataSetFile().getName())) {
                    moduleFiles.add(whatIfScenarioModuleFile);
                    // The break limits additions to one per kind of file, but the parameter file
                    // loop below still runs for the same module file.
                    break;
                }
            }
            for (EditorModuleParameterFileComplexType moduleParameterFile : configFileSelection.getModuleParameterFiles()) {
                if (moduleFile.equalsIgnoreCase(moduleParameterFile.getModuleParameterFile().getName())) {
                    moduleFiles.add(whatIfScenarioModuleFile);
                    break;
                }
            }
        }
        // The list is built fresh on each call, so callers may change it without affecting this
        // node.
        return moduleFiles;
    }

}
