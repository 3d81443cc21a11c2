/*
 * Holds the fixed details of a location-selection intervention: its scenario, the locations that
 * may be chosen, and a name and description, all set once in the constructor.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.selection;

import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.InterventionInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.ScenarioInfo;
import nl.ixvodex.fews.system.data.config.region.Locations;

public final class LocationSelectionInfo extends InterventionInfo {

	private final ScenarioInfo scenarioInfo;
	private final Locations selectableLocations;
	private final String name;
	private final String description;

	public LocationSelectionInfo(ScenarioInfo scenarioInfo, Locations selectableLocations, String name, String description) {
		super(scenarioInfo);
		this.scenarioInfo = scenarioInfo;
		this.selectableLocations = selectableLocations;
		this.name = name;
		this.description = description;
	}

	public ScenarioInfo getScenarioInfo() {
		return scenarioInfo;
	}

	/**
	 * Returns the name, so any view that renders this object through toString shows the name; a
	 * null name yields null.
	 */
	public String toString() {
		return name;
	}

	/**
	 * Trace text comes from the Locations object's own toString.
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
}
