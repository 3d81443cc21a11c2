/*
 * Holds one area-selection intervention of a scenario: the scenario it belongs to, the locations
 * that may be chosen, a name, a description and whether the import button is hidden. All values
 * are set once in the constructor and only read afterwards.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.selection;

import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.InterventionInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.ScenarioInfo;
import nl.ixvodex.fews.system.data.config.region.Locations;

public final class AreaSelectionInfo extends InterventionInfo {

    private final ScenarioInfo scenarioInfo;
    private final Locations selectableLocations;
    private final String name;
    private final String description;
    private final boolean hideImportButton;


    public AreaSelectionInfo(ScenarioInfo scenarioInfo, Locations selectableLocations, String name, String description, boolean hideImportButton) {
        // The superclass gets the same scenario, and this class keeps its own reference to return
        // from getScenarioInfo.
        super(scenarioInfo);
        this.scenarioInfo = scenarioInfo;
        this.selectableLocations = selectableLocations;
        this.name = name;
        this.description = description;
        this.hideImportButton = hideImportButton;
    }

    public ScenarioInfo getScenarioInfo() {
        return scenarioInfo;
    }

    /**
     * The text form of this object is its name, not its locations.
     */
    public String toString() {
        return name;
    }

    /**
     * Trace text comes from the locations' own text form.
     */
    public String getTraceText() {
        return selectableLocations.toString();
    }

    public Locations getSelectableLocations() {
        return selectableLocations;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean hideImportButton() { return hideImportButton; }
}
