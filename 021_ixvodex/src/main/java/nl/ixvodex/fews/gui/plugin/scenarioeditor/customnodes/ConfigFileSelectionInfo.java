package nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes;

import nl.ixvodex.fews.castor.ConfigFileSelectionComplexType;

/**
 * Tree node for one config file selection within a scenario. It is displayed by the selection's
 * name.
 */
public class ConfigFileSelectionInfo extends InterventionInfo {

    private ConfigFileSelectionComplexType configFileSelection;

    public ConfigFileSelectionInfo(ScenarioInfo scenarioInfo, ConfigFileSelectionComplexType configFileSelection) {
        super(scenarioInfo);
        this.configFileSelection = configFileSelection;
    }

    public ConfigFileSelectionComplexType getConfigFileSelection() {
        return configFileSelection;
    }

    /**
     * Adds this selection's name in front of the owning scenario's trace, so the scenario and the
     * selection must both be non-null.
     */
    public String getTraceText() {
        return "ConfigFileSelection with name: " + configFileSelection.getName() + " in: " + super.getTraceText();
    }

    public String toString() {
        return configFileSelection.getName();
    }

}
